/*
 * On its first creation the activity puts a new DashboardFragment into R.id.fragment_container and
 * then, if the launch intent names an ACTION_TYPE, opens the matching screen on top of it. All
 * later work goes through the dashboard: the options menu passes the selected item's ID to that
 * same fragment, and the Up/home item falls through to BaseActivity, which finishes the screen.
 * Both first-creation steps sit behind the savedInstanceState check.
 */
package com.belbevo.plicker.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbevo.plicker.R;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.utils.AppUtil;
import com.belbevo.plicker.utils.Listeners;

/**
 * The launcher: hosts the dashboard, with an options menu to switch it between grid and list.
 * Notification taps open it too (extras type, ID, ACTION_TYPE, ...): it opens the screen of the
 * ACTION_TYPE over the dashboard, or shows a Cheque Bounce message in a dialog.
 */
public class MainActivity extends BaseNavigationActivity {

    private static final int MENU_GRID = 0;
    private static final int MENU_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // savedInstanceState is null only on a fresh start; after a rotation the fragment manager
        // restores the dashboard itself, so adding it again would stack a second one, and
        // reopening the notification screen would open it twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DashboardFragment.newInstance())
                    .commit();
            // A plain launcher start has no such extra, so getStringExtra gives null and only the
            // dashboard shows.
            String actionType = getIntent().getStringExtra("ACTION_TYPE");
            if (actionType != null) {
                openActionType(actionType);
            }
        }
    }

    /** Opens the screen that the dashboard opens for a notification's type, with the tap's extras. */
    private void openActionType(String actionType) {
        Intent intent = null;
        // A String switch compares with equals, so the match is exact and case-sensitive: "student
        // circular" matches no case, intent stays null and nothing opens. The caller only passes a
        // non-null type, which this switch needs.
        switch (actionType) {
            case "Student Circular":
                intent = new Intent(this, CircularActivity.class);
                break;
            case "Student Homework":
                intent = new Intent(this, HomeworkActivity.class);
                break;
            case "Remarks":
                intent = new Intent(this, RemarkActivity.class);
                break;
            case "Student Leave":
                intent = new Intent(this, StudentLeaveActivity.class);
                break;
            case "Transport Alert":
                intent = new Intent(this, TransportDetailActivity.class);
                break;
            case "Student Event":
                intent = new Intent(this, CalendarActivity.class);
                break;
            case "Communication":
                intent = new Intent(this, CommunicationInboxActivity.class);
                break;
            case "Issue Book":
                intent = new Intent(this, LibraryInfoActivity.class);
                break;
            case "News":
                intent = new Intent(this, NewsActivity.class);
                break;
            case "EmployeeLeave":
                intent = new Intent(this, AdminLeaveRecordsActivity.class);
                break;
            case "E-Resource":
                intent = new Intent(this, DownloadsActivity.class);
                break;
            case "Infirmary Visit":
                intent = new Intent(this, InfirmaryVisitsActivity.class);
                break;
            case "Syllabus":
                intent = new Intent(this, SyllabusActivity.class);
                break;
            // Both buttons do nothing beyond closing the dialog, and the return skips
            // startActivity, so this type never leaves the dashboard.
            case "Cheque Bounce":
                AppUtil.showAlertDialog(this, new Listeners.DialogListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {

                    }
                }, getIntent().getStringExtra("NOTIFICATION_MESSAGE"), false);
                return;
        }
        // Other types (UpdateStudentApp, Requisitions) stay on the dashboard.
        if (intent != null) {
            // putExtras copies every extra of the notification's intent, such as ID or
            // NOTIFICATION_MESSAGE, into the new screen's intent.
            startActivity(intent.putExtras(getIntent()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs 0 and 1 are also the modes handed to the fragment, so changing these constants
        // changes what setViewMode receives.
        menu.add(Menu.NONE, MENU_GRID, Menu.NONE, R.string.menu_grid);
        menu.add(Menu.NONE, MENU_LIST, Menu.NONE, R.string.menu_list);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The container only ever holds the DashboardFragment added in onCreate, so the cast
        // holds; the result can still be null.
        DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Any other item, such as android.R.id.home, goes to BaseActivity, which finishes the
        // screen on home.
        if (fragment != null && (item.getItemId() == MENU_GRID || item.getItemId() == MENU_LIST)) {
            fragment.setViewMode(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
