package com.belbevo.plicker.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbevo.plicker.R;
import com.belbevo.plicker.fragments.DashboardFragment;

/**
 * The launcher: hosts the dashboard, with an options menu to switch it between grid and list.
 * Notification taps open it too (extras type, ID, ACTION_TYPE, ...); it shows the dashboard.
 */
public class MainActivity extends BaseNavigationActivity {

    private static final int MENU_GRID = 0;
    private static final int MENU_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DashboardFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_GRID, Menu.NONE, R.string.menu_grid);
        menu.add(Menu.NONE, MENU_LIST, Menu.NONE, R.string.menu_list);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment != null && (item.getItemId() == MENU_GRID || item.getItemId() == MENU_LIST)) {
            fragment.setViewMode(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
