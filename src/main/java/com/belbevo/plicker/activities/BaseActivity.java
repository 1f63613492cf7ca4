package com.belbevo.plicker.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.belbevo.plicker.R;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.LogUtils;

/**
 * Base of the app's screens: messages, the progress dialog, the network check and the framework
 * action bar (title from the manifest label, home as up).
 */
public abstract class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dashboard's onResume reads which screen was opened last.
        DashboardFragment.lastOpenedActivity = getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(Context context) {
        showProgressDialog(context, getString(R.string.base_please_wait));
    }

    /**
     * One dialog per screen: a second call only changes the message.
     */
    public void showProgressDialog(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isNetworkAvailable() {
        return AppUtil.isInternetAvailable(this);
    }

    public void setupToolbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void initBaseViews() {
        setupToolbar();
    }

    /**
     * Records a failed request in the log; the caller shows its own message.
     */
    public void handleError(Throwable t, Context context) {
        LogUtils.debug(context.getClass().getSimpleName(), String.valueOf(t));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
