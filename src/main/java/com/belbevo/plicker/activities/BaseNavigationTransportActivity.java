package com.belbevo.plicker.activities;

import android.support.v4.app.Fragment;

import com.belbevo.plicker.R;
import com.belbevo.plicker.fragments.DashboardFragment;

/**
 * Host of the dashboard for transport in-charge users (and when no user type is stored).
 * The dashboard lives in R.id.fragment_container.
 */
public abstract class BaseNavigationTransportActivity extends BaseActivity {

    /**
     * Called by the hosted DashboardFragment; "REFRESH" reloads it.
     */
    public void handleAction(String data, String action) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if ("REFRESH".equals(action) && fragment instanceof DashboardFragment) {
            ((DashboardFragment) fragment).refreshAll();
        }
    }
}
