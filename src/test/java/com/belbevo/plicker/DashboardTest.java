/*
 * Robolectric tests of MainActivity's dashboard with no reachable server. The sample data is
 * seeded once per test, pointing at a closed local port. Each start then sets the user type,
 * builds the activity and waits for a marker database query. Tiles are read by binding every
 * adapter position into a fresh holder, so tiles off screen count too. started turns the next
 * started intent into one string, or returns the latest toast when nothing started.
 * EnteredSchoolCode and SelectedDomain fields are changed between starts to check which tiles and
 * links appear.
 */
package com.belbevo.plicker;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belbevo.plicker.activities.MainActivity;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.utils.PreferenceService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard and its items that need no school server, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceService prefs = PreferenceService.getInstance();
    private MainActivity host;
    private DashboardFragment dashboard;

    /** Boots the launcher as user (the sample seeded first), until the database rows are applied. */
    private void start(String user) throws Exception {
        // Seeding happens only on the first start of a test, while no user type is stored yet.
        // Later starts reuse the same data and only switch the user type.
        if (prefs.getString("UserType") == null) {
            Seed.seed(app, user, "http://127.0.0.1:1/");    // no server: its requests fail at once
        }
        // Set on every start, so one set of seeded rows drives each user type's dashboard.
        prefs.putString("UserType", user);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        dashboard = (DashboardFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // the database answers in order: this row comes after the dashboard's own
        final boolean[] done = {false};
        // getUser is only a marker here; its rows are ignored and the callback just sets the flag
        // that idleUntil waits on.
        DatabaseOperations.performOperation((rows, type) -> done[0] = true, R.string.getUser, "");
        Seed.idleUntil(() -> done[0]);
    }

    private void domain(String key, Object value) throws Exception {
        JSONObject domain = new JSONObject(prefs.getString("SelectedDomain"));
        // Unlike the server-jobs helper, every key goes at the top level, so passing schoolDetail
        // replaces the whole school detail object.
        domain.put(key, value);
        prefs.putString("SelectedDomain", domain.toString());
    }

    /** Tile name to its badge ("" when none shown), as the adapter binds them. */
    private Map<String, String> tiles() {
        // Each position is bound into a new holder of view type 0, so the result does not depend
        // on which tiles are laid out. The LinkedHashMap keeps adapter order, which the keySet
        // comparison relies on; tiles with the same name would merge into one entry.
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        Map<String, String> tiles = new LinkedHashMap<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            TextView badge = holder.itemView.findViewById(R.id.tv_dashboardBadge);
            tiles.put(((TextView) holder.itemView.findViewById(R.id.tv_dashboardName)).getText().toString(),
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
        }
        return tiles;
    }

    private boolean has(String tile) {
        return tiles().containsKey(tile);
    }

    /** What was started: "Screen extras" or the link, else the toast shown. */
    private String started() {
        // Taking the intent off the queue means each call reports a new start. For example, a
        // screen gives "HomeworkActivity Bundle[{screen=Homework}]", a link gives its URI, and
        // nothing at all gives the latest toast or null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return intent.getData() != null ? intent.getData().toString()
                : intent.getComponent().getShortClassName().replace(".activities.", "") + " " + intent.getExtras();
    }

    private String open(String appId) {
        // Clearing old toasts keeps started from reporting a toast left by an earlier open.
        ShadowToast.reset();
        // Every item is opened with the name "Screen", which is why screens that pass their title
        // show screen=Screen in their extras.
        dashboard.openDashboardItem(appId, "Screen");
        return started();
    }

    /** Clicks the view of the given id in the dialog shown last. */
    private String choose(int id) {
        // Only the newest dialog is searched, so the click must follow the open that showed it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return started();
    }

    @Test
    public void teacherDashboardFromItsListWithTheDatabaseRows() throws Exception {
        start("teacher");

        assertEquals("Asha Verma", ((TextView) host.findViewById(R.id.tv_userName)).getText().toString());
        Map<String, String> tiles = tiles();
        assertEquals(30, tiles.size());                     // the teacher list, "Downloads" hidden
        assertFalse(tiles.containsKey("Downloads"));
        assertEquals("3", tiles.get("Homework"));           // value copied from its row
        // The transport trip panel stays hidden for a teacher.
        assertEquals(View.GONE, host.findViewById(R.id.rl_container_transport).getVisibility());
    }

    @Test
    public void tappingATileOpensItsScreenWithItsExtras() throws Exception {
        start("teacher");
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // Only laid-out children are searched, so the Homework tile must be on screen for the
        // click to happen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_dashboardName);
            if (name.getText().toString().equals("Homework")) {
                grid.getChildAt(i).performClick();
            }
        }
        assertEquals("HomeworkActivity Bundle[{screen=Homework}]", started());
    }

    @Test
    public void eachUserTypeGetsItsOwnDashboard() throws Exception {
        start("parent");                                    // the student list, its own rows
        // A parent gets the student list of tiles plus its own database rows, which gives 31 tiles
        // and the same Homework count.
        assertEquals(31, tiles().size());
        assertEquals("3", tiles().get("Homework"));
        start("alumni");
        assertEquals("[Profile, My Batchmates, Jobs, Event Registration, Gallery, Website]", tiles().keySet().toString());
        assertEquals("AlumniProfileActivity Bundle[{screen=Screen}]", open("my_profile"));
        start("transport_incharge");                        // the trip panel instead of a grid
        // A transport user's adapter has no items at all; the grid is made invisible and the trip
        // panel is shown instead.
        assertEquals(0, tiles().size());
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_container_transport).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void serverAndSchoolCodesPruneTheDashboard() throws Exception {
        // On server 1 the entered school code decides the extra tiles: "wbs" adds one and removes
        // Consent Form, "genesis" adds two, and "vchf" gives the admin Imprest Account.
        start("student");                                   // server 1, school 15001
        assertFalse(has("Britannica") || has("Toddle") || has("IB Portal"));
        assertTrue(has("Consent Form"));
        prefs.putString("EnteredSchoolCode", "wbs");
        start("student");
        assertTrue(has("Britannica"));
        assertFalse(has("Consent Form"));
        prefs.putString("EnteredSchoolCode", "genesis");
        start("student");
        assertTrue(has("Toddle") && has("IB Portal"));
        start("admin");
        assertFalse(has("Imprest Account"));
        assertTrue(has("Manage Website"));
        prefs.putString("EnteredSchoolCode", "vchf");
        start("admin");
        assertTrue(has("Imprest Account"));

        // EnteredSchoolCode is still "vchf" here, yet Manage Website disappears, because the
        // server code now decides.
        domain("serverCode", 67);                           // other servers: by server code
        start("admin");
        assertTrue(has("Imprest Account"));
        assertFalse(has("Manage Website"));
        domain("serverCode", 162);
        start("student");
        assertTrue(has("Britannica"));
        assertFalse(has("Toddle") || has("Consent Form"));
        domain("serverCode", 165);
        start("student");
        assertTrue(has("Toddle") && has("IB Portal"));
        assertFalse(has("Britannica"));
    }

    @Test
    public void feePendingBlockLinkAndSwipeRefresh() throws Exception {
        start("student");
        TextView block = host.findViewById(R.id.tv_feePendingBlock);
        assertEquals(View.GONE, block.getVisibility());

        // swipe refresh: host handleAction("", "REFRESH") reloads name, rows and fee block
        prefs.putString("pendingFee", "true");
        prefs.putString("Name", "ravi kumar");
        SwipeRefreshLayout swipe = host.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh must end with the spinner off, while the name shows in title case, the fee
        // block is shown and the grid is hidden.
        assertFalse(swipe.isRefreshing());
        assertEquals("Ravi Kumar", ((TextView) host.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.recyclerView).getVisibility());

        ClickableSpan[] links = ((Spanned) block.getText()).getSpans(0, block.length(), ClickableSpan.class);
        assertEquals(1, links.length);                      // one link after the refresh, not two
        // The link covers characters 127 to 136 of the block text, ten characters in all.
        assertEquals("Click here", block.getText().subSequence(127, 137).toString());
        links[0].onClick(block);
        // The fee payment screen is opened without extras, so the bundle part reads null.
        assertEquals("OnlineFeePaymentActivity null", started());

        start("teacher");                                   // staff never see the block
        assertEquals(View.GONE, host.findViewById(R.id.tv_feePendingBlock).getVisibility());
    }

    @Test
    public void hostMenuSwitchesListAndGrid() throws Exception {
        start("teacher");
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // The menu item with id 1 switches to a plain list; id 0 brings back a grid of 3 columns.
        shadowOf(host).clickMenuItem(1);
        assertFalse(grid.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(host).clickMenuItem(0);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void choosersOpenTheChosenScreen() throws Exception {
        start("teacher");
        // The teacher timetable item only shows a chooser dialog, so nothing starts and no toast
        // appears.
        assertNull(open("teacher_timetable"));
        assertEquals("TeacherTimeTableActivity Bundle[{TYPE=MY_CLASS_TIME_TABLE}]", choose(R.id.tvMyClass));
        open("teacher_attendance");
        assertEquals("TeacherAttendanceActivity Bundle[{screen=Screen}]", choose(R.id.btn_stuSms));
        // The class-wise choice also stores its type in the type preference before the attendance
        // screen opens.
        assertEquals("Class Wise Attendance", prefs.getString("type"));
        assertEquals("MyStudentActivity Bundle[{screen=Screen}]", open("tch_mystudent"));

        start("admin");
        open("admin_timetable");
        assertEquals("AdminTimeTableActivity Bundle[{TYPE=TEACHER_WISE_TIME_TABLE}]", choose(R.id.tvMyClass));
        open("admin_manage_website");
        assertEquals("SchoolAddNewsCircularActivity Bundle[{TYPE=NEWS}]", choose(R.id.tvNews));
        open("admin_smsportal");
        assertEquals("SendSmsActivity Bundle[{CHECK_VALUE=STAFF_SMS}]", choose(R.id.btn_staffSms));
        // an admin has no class of their own
        assertEquals("It seems you have been not assigned any class or there are no student in your class.",
                open("tch_mystudent"));
    }

    @Test
    public void schoolLinksAndTheirFallbacks() throws Exception {
        // Social and website items open the URLs from schoolDetail. Blank URLs fall back to fixed
        // defaults, except the website item, which shows a toast. An empty schoolDetail gives the
        // same fallbacks as blank fields.
        start("student");
        assertEquals("https://www.facebook.com/greenvalleypublicschool", open("facebook"));
        assertEquals("https://www.greenvalley.example/", open("web"));
        assertEquals("https://play.google.com/store/apps/details?id=com.toddle.family", open("PYP"));

        domain("schoolDetail", new JSONObject("{facebookUrl:'', instagramUrl:'', twitterUrl:'', youtubeUrl:'',"
                + " websiteUrl:'', britannicaUrl:''}"));
        start("student");
        assertEquals("https://www.facebook.com/", open("facebook"));
        assertEquals("https://www.instagram.com/", open("instagram"));
        assertEquals("https://twitter.com", open("twitter"));
        assertEquals("https://www.youtube.com/watch?v=apqQHv5Zz1s", open("youtube_url"));
        assertEquals("https://school.ebonline.in", open("britannica"));
        assertEquals("Webpage not available", open("web"));
        // With the fields missing rather than blank, the fallbacks are the same.
        domain("schoolDetail", new JSONObject());             // no links at all
        start("student");
        assertEquals("https://school.ebonline.in", open("britannica"));
        assertEquals("Webpage not available", open("web"));
    }
}
