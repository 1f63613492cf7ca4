package com.belbevo.plicker.activities;

/**
 * Host of the dashboard for the other user types. It extends the transport host, so one
 * activity (MainActivity) serves both casts in DashboardFragment.
 */
public abstract class BaseNavigationActivity extends BaseNavigationTransportActivity {
}
