/*
 * Drives the older screens, the ones in the acitvity package and the complaint screens, against a
 * local test server by filling their views, tapping as a user would and following each intent a
 * screen starts. The helpers build intents from alternating extra keys and values, read text
 * views, tap only views that accept taps, and check which screen class each step leads to. Screens
 * supplies starting, waiting and the lookup of the next activity. Most steps block in waitFor
 * until a background request's answer reaches the view. The last test calls DataUtils directly and
 * waits on a latch that the request's callback releases.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soltevan.pspmonitor.PayingTest.field;
import static com.soltevan.pspmonitor.Screens.awaitIntent;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevan.pspmonitor.acitvity.ChoosePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.ChoosePaymentWay2Activity;
import com.soltevan.pspmonitor.acitvity.ComfirePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.DetailedResultActivity;
import com.soltevan.pspmonitor.acitvity.EnterNumbersActivity;
import com.soltevan.pspmonitor.acitvity.FindActivity;
import com.soltevan.pspmonitor.acitvity.FindDetailedActivity;
import com.soltevan.pspmonitor.acitvity.PaymentResultActivity;
import com.soltevan.pspmonitor.acitvity.ResultActivity;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.ComplaintORPraiseFormActivity;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.ComplaintORPraiseIndexActivity;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.ComplaintORPraiseQueryActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.impl.HandleResultCallback;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screens of the older version (acitvity/, on com.soltevan.pspmonitor.DataUtils), started as their own code starts them. */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

    /**
     * The server starts once for the class, so every test shares what it keeps. An earlier test's
     * transaction for a plate can change later screens, which is why the repeat-risk dialog is
     * handled only when it shows.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Extras come as alternating key and value pairs. For example, intent(ResultActivity.class,
     * "type", "L", "number", "MC-11-22") puts type=L and number=MC-11-22. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static String text(Activity a, int id) {
        // The cast requires a TextView or a subclass such as EditText or Button at that id; any
        // other view throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap as a user makes it: only on a view that takes taps. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the listener even on a disabled or non-clickable view, so this
        // assertion makes the test fail where a real user could not have tapped.
        assertTrue(v.isClickable() && v.isEnabled());
        v.performClick();
    }

    private static Activity nextOf(Activity a, Class<? extends Activity> screen) {
        Activity n = next(a);
        // Checking the class here makes a wrong turn fail at the step where it happens, not at a
        // later lookup of a missing view.
        assertEquals(screen, n.getClass());
        return n;
    }

    @Test
    public void ticketChainPaysThroughMpayToUnpaidResult() throws Exception {
        // ChoosePayTicketActivity and ComfirePayTicketActivity start it so ("check again")
        Activity find = start(intent(FindActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The pay-status line is filled by a request, so the test waits for that answer before
        // tapping on.
        waitFor(() -> text(find, R.id.tv_qe_pay_sts_info).contains("08:00"));
        tap(find, R.id.cat);
        Activity enter = nextOf(find, EnterNumbersActivity.class);
        ((EditText) enter.findViewById(R.id.number)).setText("ma-12-34");
        tap(enter, R.id.ok);
        Activity result = nextOf(enter, ResultActivity.class);
        // The plate was typed as "ma-12-34" and is shown as "MA-12-34", so the lookup upper-cases
        // its input.
        assertEquals("MA-12-34", text(result, R.id.numberText));
        // The details button becomes visible only once the query's answer has arrived.
        waitFor(() -> result.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.result4), text(result, R.id.resultText));
        tap(result, R.id.details);
        Activity detailed = nextOf(result, FindDetailedActivity.class);
        ((EditText) detailed.findViewById(R.id.number)).setText("2345");
        tap(detailed, R.id.ok);
        Activity list = nextOf(detailed, DetailedResultActivity.class);
        // three tickets, one to be dealt with in person; paying opens once the pay system answers
        waitFor(() -> list.findViewById(R.id.btn_choose_pay_tickets).isClickable());
        // Three tickets are listed with a total of 1900, but only two are offered for payment
        // later ("0 / 2", 900). The ticket dealt with in person therefore accounts for the
        // remaining 1000.
        assertEquals("3", text(list, R.id.count));
        assertEquals("MOP $1900.0", text(list, R.id.sum));
        assertEquals(3, ((ViewGroup) list.findViewById(R.id.scrollLayout)).getChildCount());
        tap(list, R.id.btn_choose_pay_tickets);
        Activity way = nextOf(list, ChoosePaymentWay2Activity.class);
        tap(way, R.id.rl_choose_mpay);
        assertTrue(((CheckBox) way.findViewById(R.id.cb_mpay_check)).isChecked());
        tap(way, R.id.btn_sure);
        Activity choose = nextOf(way, ChoosePayTicketActivity.class);
        waitFor(() -> "0 / 2".equals(text(choose, R.id.count)));
        // With nothing chosen, the next step cannot be taken.
        assertTrue(!choose.findViewById(R.id.btn_next_step).isClickable());
        tap(choose, R.id.btn_check_all);
        assertEquals("2 / 2", text(choose, R.id.count));
        assertEquals("MOP $900.0 / 900.0", text(choose, R.id.sum));
        tap(choose, R.id.btn_next_step);
        // a transaction of an earlier run for this plate makes it warn first
        Dialog risk = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older one that is no longer showing, so it is dismissed only
        // while it is visible.
        if (risk != null && risk.isShowing()) {
            risk.findViewById(R.id.btn_sure).performClick();
        }
        Activity confirm = nextOf(choose, ComfirePayTicketActivity.class);
        assertEquals("2", text(confirm, R.id.count));
        assertEquals("MOP $900.0", text(confirm, R.id.sum));
        ((EditText) confirm.findViewById(R.id.ed_contact_tel)).setText("66123456");
        tap(confirm, R.id.btn_next_step);
        // qGetTxID, the MPay pre-order, then the billing stand-in, which answers unpaid
        Intent[] paid = new Intent[1];
        // The one-element array lets the lambda keep the intent once it is found. The || stops
        // further lookups after that, so the found intent is not replaced by a later null.
        waitFor(() -> paid[0] != null || (paid[0] = nextIntent(confirm)) != null);
        // The payment result screen is started by hand from the captured intent, because the test
        // drives each screen itself.
        Activity end = start(paid[0]);
        assertEquals(PaymentResultActivity.class, end.getClass());
        assertEquals(View.VISIBLE, end.findViewById(R.id.bodyView_fail).getVisibility());
        // The failure text is the failure label joined to the code from the server's answer.
        assertEquals(end.getString(R.string.pay_failure_number) + "-4000", text(end, R.id.tv_payment_fail_reason));
    }

    @Test
    public void resultPicksAmongVehiclesOfOnePlateAndNamesErrors() throws Exception {
        // two cars share this plate: the grid (qVehicle), then the chosen one's query with its HZMB
        Activity result = start(intent(ResultActivity.class, "type", "L", "number", "MC-11-22"));
        GridView grid = result.findViewById(R.id.gv_repeat_car);
        // The grid gets its adapter only when the vehicle lookup answers, and it lists two entries
        // for this plate.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The record area stays hidden until one of the vehicles is picked.
        assertEquals(View.GONE, result.findViewById(R.id.ll_record_layout).getVisibility());
        // Position 1 picks the second car, whose own ticket is the only one listed later.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor(() -> result.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.result4), text(result, R.id.resultText));
        tap(result, R.id.details);
        Activity detailed = nextOf(result, FindDetailedActivity.class);
        ((EditText) detailed.findViewById(R.id.number)).setText("0002");
        tap(detailed, R.id.ok);
        Activity list = nextOf(detailed, DetailedResultActivity.class);
        waitFor(() -> "1".equals(text(list, R.id.count)));
        // only the second car's ticket
        assertTrue(((TextView) list.findViewById(R.id.no)).getText().toString().startsWith("T240003002"));

        // A plate the server does not know ends in the error text and not in a details button.
        Activity unknown = start(intent(ResultActivity.class, "type", "L", "number", "ZZ-00-00"));
        waitFor(() -> unknown.findViewById(R.id.resultText).getVisibility() == View.VISIBLE);
        assertEquals(unknown.getString(R.string.error_msg_8), text(unknown, R.id.resultText));
    }

    @Test
    public void leavingTheResultWhileItAsksStopsIt() throws Exception {
        // The screen is left while its request is still open; the details button stays hidden, so
        // the late answer was not applied.
        ResultActivity result = Screens.leftWhileAsking(ResultActivity.class);
        assertEquals(View.GONE, result.findViewById(R.id.details).getVisibility());
    }

    @Test
    public void choosingCountsAmountsWithCents() throws Exception {
        GlobalStore.getInstance().clearValueCache(); // as the lookup before it does
        Activity choose = start(intent(ChoosePayTicketActivity.class, "type", "M", "number", "CM-123456", "bodyNumber", "3456"));
        waitFor(() -> "0 / 1".equals(text(choose, R.id.count)));
        // a ticket of 600.5 (the server replacement's amounts are whole)
        ((List<RpPayTicketBean>) field(choose, "payTickets")).get(0).setTa("600.5");
        tap(choose, R.id.btn_check_all);
        assertTrue(text(choose, R.id.sum).startsWith("MOP $600.5 /"));
    }

    @Test
    public void confirmTakesTicketsAsGivenAndStopsWhenLeft() throws Exception {
        // Without a datas extra there are no tickets, and the count stays hidden.
        Activity none = start(intent(ComfirePayTicketActivity.class, "type", "L", "number", "MA-12-34"));
        assertEquals(View.GONE, none.findViewById(R.id.count).getVisibility());
        ActivityController<ComfirePayTicketActivity> c = Robolectric.buildActivity(ComfirePayTicketActivity.class,
                intent(ComfirePayTicketActivity.class, "type", "L", "number", "MA-12-34", "datas", "[{\"no\":\"T240001234\",\"rowID\":1,\"tf\":\"600\"}]")).setup();
        ComfirePayTicketActivity confirm = c.get();
        assertEquals("1", text(confirm, R.id.count)); // listed, though it has no amount
        ((EditText) confirm.findViewById(R.id.ed_contact_tel)).setText("6612345x");
        tap(confirm, R.id.btn_next_step);
        // The lookup thread is read before the screen is destroyed, so the test can wait for it to
        // end.
        Thread lookup = (Thread) field(confirm, "getGetTxIDThread");
        c.pause().stop().destroy();
        // Joining the thread and then idling the main looper runs everything the thread posted.
        // The hidden resultText then shows that nothing was applied to the destroyed screen.
        lookup.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, confirm.findViewById(R.id.resultText).getVisibility());
    }

    @Test
    public void paymentWayOtherThanMpayOpensTheWebPayment() throws Exception {
        Activity way = start(intent(ChoosePaymentWay2Activity.class, "type", "L", "number", "MA-12-34", "bodyNumber", "2345"));
        // Choosing postage instead of MPay leads to an external view intent and not to another
        // screen of the app.
        tap(way, R.id.rl_choose_postage);
        tap(way, R.id.btn_sure);
        Intent web = org.robolectric.Shadows.shadowOf(way).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The address is built from the online_payment_web resource with "/default.aspx" added.
        assertEquals("https://" + way.getString(R.string.online_payment_web) + "/default.aspx", web.getDataString());
    }

    @Test
    public void complaintIndexListsTheCategoriesOfTheOlderService() throws Exception {
        // The screen is started with the isBack flag, which is how it is opened from elsewhere.
        Activity index = start(intent(ComplaintORPraiseIndexActivity.class).putExtra("isBack", true));
        ViewGroup body = index.findViewById(R.id.bodyView);
        // Rows appear only after the category request answers.
        waitFor(() -> body.getChildCount() > 0);
        // the rows under the first-level menus (Up "000") of G03, in the service's order; those menus themselves not
        View praise = null;
        for (int i = 0; i < body.getChildCount(); i++) {
            String name = ((TextView) body.getChildAt(i)).getText().toString();
            assertTrue(!name.equals("投訴") && !name.equals("讚賞"));
            // The row named 讚賞警員 is kept for the tap below. If it is missing, praise stays null
            // and performClick throws.
            praise = name.equals("讚賞警員") ? body.getChildAt(i) : praise;
        }
        assertEquals("交通違規", ((TextView) body.getChildAt(0)).getText().toString());
        praise.performClick();
        Intent form = nextIntent(index);
        assertEquals(ComplaintORPraiseFormActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the category's Id and name as extras, and its title shows that name.
        assertEquals("210", form.getStringExtra("Id"));
        assertEquals("讚賞警員", form.getStringExtra("name"));
        assertEquals("讚賞警員", ((TextView) start(form).findViewById(R.id.text_title)).getText().toString());
        tap(index, R.id.case_inquiry);                     // the current query screen, titled by the button
        Activity query = start(nextIntent(index));
        assertEquals(ComplaintORPraiseQueryActivity.class, query.getClass());
        assertEquals(text(index, R.id.case_inquiry), text(query, R.id.text_title));
        ((EditText) query.findViewById(R.id.text_archives_no)).setText("F202401020001");
        tap(query, R.id.submit);
        // awaitIntent waits for the result screen that the query starts once the server answers.
        ListView cases = start(awaitIntent(query)).findViewById(R.id.archives_listview);
        assertEquals(1, cases.getAdapter().getCount());
        // In the first row of the list, the second child of its first child group holds the
        // archive number.
        assertEquals("F202401020001", ((TextView) ((ViewGroup) ((ViewGroup) cases.getAdapter().getView(0, null, cases)).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /** How one request of the older DataUtils ends: "fail", "exception" or "success" with its object. */
    private static final class Outcome implements HandleResultCallback {
        /**
         * onFinally counts down, so await returns after the request has ended in any of the three
         * ways.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * how and obj are written on the request's thread; the latch's countDown and await make
         * those writes visible to the test thread.
         */
        String how;
        Object obj;

        public void onFinally() { done.countDown(); }
        public void onFail(String errorMsg, Object o) { how = "fail"; }
        public void onCatchException(Exception e) { how = "exception"; }
        public void onSuccess(String successMsg, Object o) { how = "success"; obj = o; }

        Outcome await() throws InterruptedException {
            // If onFinally is not called within 20 seconds, the test fails here instead of
            // hanging.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void itemProgressByMobileNeedsTheCodeSentToTheNumber() throws Exception {
        Outcome sent = new Outcome();
        DataUtils.sendSMS("60000000", sent);                                 // C02
        assertEquals("success", sent.await().how);
        String code;
        // The server's debug endpoint returns the last code it sent to this phone, so the test can
        // use the code a user would have received.
        try (InputStream in = new URL("https://www.agency.example/debug/lastsms?phone=60000000").openStream()) {
            code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Outcome wrong = new Outcome();
        // Prefixing "x" guarantees a code that differs from the one sent.
        DataUtils.getItemProgressByMobile("60000000", "x" + code, wrong);   // C01 refuses: no items
        assertEquals("fail", wrong.await().how);
        Outcome right = new Outcome();
        DataUtils.getItemProgressByMobile("60000000", code, right);        // C01, then Q02
        assertEquals("success", right.await().how);
        // The accepted code yields a list with one item.
        assertEquals(1, ((List) right.obj).size());
    }
}
