/*
 * Gives fragments a reusable progress dialog, toasts that are dropped once the fragment is
 * detached, and an internet check handed to AppUtil.
 */
package com.belbevo.plicker.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belbevo.plicker.R;
import com.belbevo.plicker.utils.AppUtil;

/**
 * Base of the app's fragments: the progress dialog, messages and the network check.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    /**
     * One dialog per fragment: a second call only changes the message.
     */
    public void showProgress(Context context, String message) {
        // The dialog is created with the first context passed and reused afterwards, so contexts
        // given in later calls are ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showLoader(Context context) {
        showProgress(context, context.getString(R.string.base_please_wait));
    }

    public void hideProgress() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        // getActivity is null while the fragment is not attached, and the message is dropped then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isConnected(Context context) {
        return AppUtil.isInternetAvailable(context);
    }
}
