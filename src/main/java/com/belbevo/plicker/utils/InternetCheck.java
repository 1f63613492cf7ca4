package com.belbevo.plicker.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belbevo.plicker.R;

/**
 * Checks the connection off the main thread as soon as it is made, and reports the result on the
 * main thread. showMessage also toasts the message when there is no connection.
 */
public class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    public interface InternetStatus {
        void onResult(Boolean isInternet, String message);
    }

    private final Context context;
    private final boolean showMessage;
    private final InternetStatus status;

    public InternetCheck(Context context, boolean showMessage, InternetStatus status) {
        this.context = context.getApplicationContext();
        this.showMessage = showMessage;
        this.status = status;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return AppUtil.isInternetAvailable(context);
    }

    @Override
    protected void onPostExecute(Boolean isInternet) {
        String message = isInternet ? "" : context.getString(R.string.noInternet);
        if (!isInternet && showMessage) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        status.onResult(isInternet, message);
    }
}
