/*
 * Drives the online fee payment screen against a local school server seeded for a student. start
 * builds the activity; rows waits until the installment list has settled at an expected count;
 * tick taps a row's check box; click idles before and after a view click so ButterKnife's debounce
 * lets it through. Before calling start, tests change preferences (server code, template mode,
 * terms URL, server URL) or the user table's academic year. They then check totals, fine sections,
 * dialogs, toasts and the intent sent to PaymentDetailActivity. The view helpers read the activity
 * field, so start must run first.
 */
package com.belbevo.plicker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbevo.plicker.activities.OnlineFeePaymentActivity;
import com.belbevo.plicker.activities.PaymentDetailActivity;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.PaymentSubData;
import com.belbevo.plicker.utils.PreferenceService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online fee payment, started by its intent on the seeded user against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFeePaymentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    /**
     * Set by start. The helpers that read views depend on it.
     */
    private OnlineFeePaymentActivity activity;

    @Before
    public void setUp() {
        // A new server is started for each test, and tearDown stops it.
        server = Seed.serve(app, "student");
    }

    @After
    public void tearDown() throws Exception {
        Seed.idleUntil(() -> true); // lets ButterKnife's click debounce end with the test
        server.stop();
    }

    private void start() {
        // setup() runs the lifecycle through resume, so the fee request is already sent by the
        // time this returns.
        activity = Robolectric.buildActivity(OnlineFeePaymentActivity.class,
                new Intent(app, OnlineFeePaymentActivity.class)).setup().get();
    }

    /** Idles until the installment list holds and shows n rows (not the rows of an earlier fetch). */
    private RecyclerView rows(int n) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.rvFeeInstallment);
        // All three conditions must hold: the adapter holds n items, n child views are laid out,
        // and the last position has a bound holder. This way a list from an earlier fetch with the
        // same count, but not yet relaid out, is not accepted too early.
        Seed.idleUntil(() -> rows.getAdapter().getItemCount() == n && rows.getChildCount() == n
                && rows.findViewHolderForAdapterPosition(n - 1) != null);
        assertEquals(n, rows.getChildCount());
        return rows;
    }

    /** Taps the check box of installment row i, as the user does. */
    private void tick(int i) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.rvFeeInstallment);
        // The holder only exists once the list has laid out row i.
        Seed.idleUntil(() -> rows.findViewHolderForAdapterPosition(i) != null);
        // Clicking the check box goes through its listener, just as a user's tap does, so the
        // totals update as they would on a device.
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_installment).performClick();
    }

    /** Clicks a view of the screen (idling first, so ButterKnife's debounce lets the click through). */
    private View click(int id) throws Exception {
        Seed.idleUntil(() -> true);
        View view = activity.findViewById(id);
        view.performClick();
        Seed.idleUntil(() -> true);
        return view;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The template picker once it shows (not the one given, if any). */
    private Dialog picker(Dialog previous) throws Exception {
        // The dialog must differ from previous, be showing, and contain btnOk. Progress dialogs
        // have no btnOk, so they are not mistaken for the picker.
        Seed.idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both years in these tests that show a picker offer two templates.
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        return dialog;
    }

    private void choose(Dialog picker, int row) throws Exception {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Seed.idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        // Selects the row first, then confirms with OK. OK pressed with no selection is tested
        // separately.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        picker.findViewById(R.id.btnOk).performClick();
    }

    private static String param(String request, String key) throws Exception {
        // The request is a JSON object string. getString throws if the key is missing, which fails
        // the test.
        return new JSONObject(request).getString(key);
    }

    @Test
    public void proceedsWithTwoInstallmentsFromServer() throws Exception {
        start();
        rows(3);
        // The first request carries the seeded student and profile ids and academic year 6.
        String request = server.posted("getFeeDetails").get(0);
        assertEquals("2207", param(request, "studentid"));
        assertEquals("3307", param(request, "studentprofileid"));
        assertEquals("6", param(request, "academicyearid"));
        // Ticks Term 1 and Term 2, the first two rows.
        tick(0);
        tick(1);
        click(R.id.rbAgree);
        click(R.id.btnProceed);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), next.getComponent().getClassName());
        List<PaymentSubData> fees = next.getParcelableArrayListExtra(PaymentDetailActivity.EXTRA_SELECTED_FEES);
        List<PaymentSubData> fines = next.getParcelableArrayListExtra(PaymentDetailActivity.EXTRA_FINE_ITEMS);
        assertEquals(4, fees.size()); // Term 1 and Term 2 fee cycles
        assertEquals("42", fees.get(3).getInstallmentId());
        assertEquals(4, fines.size()); // their fines, the earlier installment's fine, the fine without installment
        assertEquals("500", next.getStringExtra(PaymentDetailActivity.EXTRA_ADVANCE_AMOUNT));
        // This total matches the one the totals test reaches with the same two rows ticked.
        assertEquals(30500f, next.getFloatExtra(PaymentDetailActivity.EXTRA_TOTAL_AMOUNT, 0), 0);
        // Outside template mode no template id is passed on.
        assertNull(next.getStringExtra(PaymentDetailActivity.EXTRA_TEMPLATE_ID));
        // The screen finishes once it has started the detail screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void totalsFineSectionAndDisclaimerFollowTheUser() throws Exception {
        start();
        rows(3);
        // The fine section stays hidden until an installment is ticked.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fineLayout).getVisibility());
        // fines 250 + 100 + 500 - advance 500 + Term 1 15000
        tick(0);
        assertEquals("15350.0", text(R.id.tvTotalAmountData));
        assertEquals("500", text(R.id.tvAdvanceAmountData));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fineLayout).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvFineInfo)).getAdapter().getItemCount());
        tick(1);
        // Ticking Term 2 as well adds 15150, bringing the total to 30500.
        assertEquals("30500.0", text(R.id.tvTotalAmountData));
        tick(0);
        // Ticks toggle: unticking Term 1 leaves Term 2's share, 30500 - 15250 = 15250.
        assertEquals("15250.0", text(R.id.tvTotalAmountData));
        tick(1);
        // With nothing ticked the total is 0.0, formatted like the others as a float.
        assertEquals("0.0", text(R.id.tvTotalAmountData));

        View fines = activity.findViewById(R.id.ll_fineData);
        // Each click on tvFeeInfo toggles the fine details between shown and hidden.
        click(R.id.tvFeeInfo);
        assertEquals(View.VISIBLE, fines.getVisibility());
        click(R.id.tvFeeInfo);
        assertEquals(View.GONE, fines.getVisibility());

        click(R.id.tvDisclaimerData);
        // With no terms URL in preferences, a toast appears instead of a link being opened.
        assertEquals("Link not available", ShadowToast.getTextOfLatestToast());
        PreferenceService.getInstance().putString("onlinepayTncUrl", "https://www.greenvalley.example/online-payment-terms");
        click(R.id.tvDisclaimerData);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.greenvalley.example/online-payment-terms", terms.getDataString());
    }

    @Test
    public void server158AsksForTheInstallmentsThatShareADate() throws Exception {
        PreferenceService preferences = PreferenceService.getInstance();
        // Parses the stored domain JSON, sets serverCode to 158, and stores it back before start
        // reads it.
        preferences.putString("SelectedDomain",
                new JSONObject(preferences.getString("SelectedDomain")).put("serverCode", 158).toString());
        start();
        rows(3);
        tick(1); // Term 2, due with Term 3
        click(R.id.rbAgree);
        click(R.id.btnProceed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the installment that shares the date, and no screen is started.
        assertEquals("Please select 'Term 3' to proceed to payment page.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once Term 3 is ticked too, proceed goes through with three selected fee entries.
        tick(2);
        click(R.id.btnProceed);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getParcelableArrayListExtra(PaymentDetailActivity.EXTRA_SELECTED_FEES).size());
    }

    @Test
    public void proceedChecksSelectionTermsPendingAndAmount() throws Exception {
        // Turns on template mode before start.
        PreferenceService.getInstance().putString("FeeTemplateForPayment", "1");
        // Changes the stored user's academic year to 5, which the template request then carries.
        DatabaseOperations.getDatabase().execSQL("UPDATE user SET academicYearId = ?", new Object[]{"5"});
        start();
        rows(1); // year 5 has one template: it loads at once
        assertEquals("5", param(server.posted("getTemplateFeeDetails").get(0), "academicyearid"));
        // On load, the screen warns about a fee still pending from before.
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.previous_pending_fee), shadowOf(pending).getMessage().toString());
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(R.id.rbAgree);
        click(R.id.btnProceed);
        // Proceed with nothing ticked stops at the selection check.
        assertEquals("Please select installment.", ShadowToast.getTextOfLatestToast());
        tick(0);
        assertEquals("2000.0", text(R.id.tvTotalAmountData));
        click(R.id.rbDisAgree);
        // While Disagree is selected, the proceed button is disabled after the click, and a toast
        // asks for agreement.
        assertFalse(click(R.id.btnProceed).isEnabled());
        assertEquals("Please agree to our terms & conditions.", ShadowToast.getTextOfLatestToast());
        click(R.id.rbAgree);
        assertTrue(click(R.id.btnProceed).isEnabled());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog(); // the pending amount blocks payment
        // Each blocked proceed raises a new dialog instance.
        assertNotSame(pending, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another year fetches again; year 6 has two templates: the picker. The transport fee is paid in advance.
        ((Spinner) activity.findViewById(R.id.academic_year_spinner)).setSelection(1, false); // one selection event
        // Any showing picker is accepted here. Row 1 picks the second template.
        choose(picker(null), 1);
        assertEquals("6", param(server.posted("getTemplateFeeDetails").get(1), "academicyearid"));
        rows(1);
        tick(0);
        // The advance amount for year 6 is 6000.
        assertEquals("6000", text(R.id.tvAdvanceAmountData));
        click(R.id.btnProceed);
        // Proceed is refused with an amount toast, and no screen is started.
        assertEquals("Invalid Amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void yearChangeListsEveryInstallmentWithThatYearsFinesAlone() throws Exception {
        start();
        rows(3);
        Spinner years = activity.findViewById(R.id.academic_year_spinner);
        // The count before the change lets the wait below recognise a new request.
        int fetched = server.posted("getFeeDetails").size();
        years.setSelection(1, false); // year 6 again (one selection event, as a user's pick gives)
        // Waits for the new request and for its progress dialog to close.
        Seed.idleUntil(() -> server.posted("getFeeDetails").size() > fetched && !ShadowDialog.getLatestDialog().isShowing());
        rows(3);
        years.setSelection(0, false); // year 5: four installments, one fine of 300 (Admission's, paid "300.00", is not)
        rows(4);
        for (int i = 0; i < 4; i++) {
            tick(i);
        }
        // Ticking all four of year 5's installments gives 8300.0.
        assertEquals("8300.0", text(R.id.tvTotalAmountData));
        // Only year 5's one fine is listed.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvFineInfo)).getAdapter().getItemCount());
    }

    @Test
    public void errorStatusLeavesTheScreenEmpty() throws Exception {
        PreferenceService preferences = PreferenceService.getInstance();
        preferences.putString("SelectedDomain", new JSONObject(preferences.getString("SelectedDomain"))
                .put("serverUrl", server.url() + "missing/").toString()); // every endpoint answers 404
        start();
        // Waits until the request has reached the missing path and the progress dialog has closed.
        Seed.idleUntil(() -> !server.posted("missing/getFeeDetails").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the error no installment rows are shown.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvFeeInstallment)).getChildCount());
    }

    @Test
    public void templatePickerLoadsTheChosenTemplate() throws Exception {
        PreferenceService.getInstance().putString("FeeTemplateForPayment", "1");
        start();
        // In template mode with year 6's two templates, the picker appears before any rows are
        // loaded.
        Dialog picker = picker(null);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvFeeInstallment)).getChildCount());
        // OK with no row chosen shows a toast and keeps the picker open.
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.alert_select_template), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        // Choosing the first template closes the picker and loads its two installments.
        choose(picker, 0);
        assertFalse(picker.isShowing());
        RecyclerView rows = rows(2);
        assertEquals("Term 2", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_installmentName)).getText().toString());
        tick(0);
        assertEquals("12200.0", text(R.id.tvTotalAmountData)); // fine 200 + Term 1 12000
        click(R.id.rbAgree);
        click(R.id.btnProceed);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The chosen template's id and name are passed on to the detail screen.
        assertEquals("1", next.getStringExtra(PaymentDetailActivity.EXTRA_TEMPLATE_ID));
        assertEquals("Tuition Fee", next.getStringExtra(PaymentDetailActivity.EXTRA_TEMPLATE_NAME));
        assertEquals(12200f, next.getFloatExtra(PaymentDetailActivity.EXTRA_TOTAL_AMOUNT, 0), 0);
    }
}
