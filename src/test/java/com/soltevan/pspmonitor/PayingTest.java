/*
 * Covers paying tickets with the violationQuery screens against the test server: choosing tickets,
 * the confirm screen and its contact checks, the repeat-risk dialog, the cashier page and the
 * payment-way screen with its result. The helpers chain in order: listed waits for a loaded choice
 * screen, confirm passes any risk dialog, pay fills contacts and submits, hint waits for the
 * cashier dialog, and started follows whatever that dialog launches. The field helper is also used
 * by OlderVersionTest to read private state. Some steps depend on earlier ones: once a plate has a
 * transaction, the later choice screens for it show the risk dialog.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;
import static com.soltevan.pspmonitor.TicketsTest.details;
import static com.soltevan.pspmonitor.TicketsTest.find;
import static com.soltevan.pspmonitor.TicketsTest.plate;
import static com.soltevan.pspmonitor.TicketsTest.shown;
import static com.soltevan.pspmonitor.TicketsTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltevan.pspmonitor.acitvity.PaymentResultActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ChoosePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ChoosePaymentWayActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ComfirePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.PaySuccessActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying tickets: choosing them, the contact details, the cashier, the MPay way and its result. */
@RunWith(RobolectricTestRunner.class)
public class PayingTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The next screen that a starts, once it has (a dialog button starts it on the looper's next turn). */
    static Activity started(Activity a) throws Exception {
        Intent[] found = {null};
        // Polling with nextIntent covers a screen that is started only after the dialog's click
        // has been handled.
        waitFor(() -> found[0] != null || (found[0] = nextIntent(a)) != null);
        return start(found[0]);
    }

    /** ChoosePayTicketActivity with its list, once the repeat-risk check is done. */
    static Activity listed(Activity choose) throws Exception {
        waitFor(() -> shown(choose, R.id.count));
        ((Thread) field(choose, "grrThread")).join();
        return choose;
    }

    /** Next on the chosen tickets: the confirm screen, past the repeat-risk dialog if this plate has a payment already. */
    static Activity confirm(Activity choose) {
        choose.findViewById(R.id.btn_next_step).performClick();
        Dialog risk = ShadowDialog.getLatestDialog();
        // A dialog from an earlier step may still be the latest one but no longer showing; only a
        // showing dialog is answered.
        if (risk != null && risk.isShowing()) {
            risk.findViewById(R.id.btn_sure).performClick();
        }
        return next(choose);
    }

    /** Fills in the contact details and presses pay. */
    static void pay(Activity confirm, String phone, String email) {
        ((EditText) confirm.findViewById(R.id.ed_contact_tel)).setText(phone);
        ((EditText) confirm.findViewById(R.id.ed_contact_email)).setText(email);
        confirm.findViewById(R.id.btn_next_step).performClick();
    }

    /** The cashier hint dialog, once the transaction and the cashier exist. */
    static AlertDialog hint() throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms, so delayed posts that create the
            // dialog get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void payingTicketsOfAPlate() throws Exception {
        Activity detail = details(plate(find(), R.id.cat, "MA-12-34"), "2345");
        waitFor(() -> detail.findViewById(R.id.btn_choose_pay_tickets).isClickable());
        detail.findViewById(R.id.btn_choose_pay_tickets).performClick();
        // The choice screen is started from the details screen's intent and waited on until it is
        // loaded.
        Activity choose = listed(next(detail));
        assertEquals("0 / 2", text(choose, R.id.count));
        // Before any choice the sum reads 0 out of the total 900.
        assertEquals("MOP $0.0 / 900.0", text(choose, R.id.sum));
        ViewGroup rows = choose.findViewById(R.id.scrollLayout);
        CheckBox first = rows.getChildAt(0).findViewById(R.id.cb_choose_pay_ticket);
        assertFalse(choose.findViewById(R.id.btn_next_step).isClickable());
        first.performClick();
        assertEquals("1 / 2", text(choose, R.id.count));
        // The first ticket is 300, so the second is 900 - 300 = 600.
        assertEquals("MOP $300.0 / 900.0", text(choose, R.id.sum));
        assertTrue(choose.findViewById(R.id.btn_next_step).isClickable());
        first.performClick();
        // Unchecking subtracts the amount again, back to 0.
        assertEquals("MOP $0.0 / 900.0", text(choose, R.id.sum));
        choose.findViewById(R.id.btn_check_all).performClick();
        assertEquals("2 / 2", text(choose, R.id.count));
        assertEquals("MOP $900.0 / 900.0", text(choose, R.id.sum));

        Activity confirm = confirm(choose);
        assertEquals("2", text(confirm, R.id.count));
        assertEquals("MOP $900.0", text(confirm, R.id.sum));
        // Pay stays disabled until the contact details are filled in.
        assertFalse(confirm.findViewById(R.id.btn_next_step).isClickable());
        pay(confirm, "61234567", "chan@mail.mo");
        AlertDialog hint = hint();
        assertEquals(confirm.getString(R.string.play_hint), ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        // The negative button leads to the cashier screen.
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity cashier = started(confirm);
        String url = shadowOf((WebView) cashier.findViewById(R.id.webView)).getLastLoadedUrl();
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        // The cashier page lists the chosen ticket numbers joined by ", " and the total.
        assertTrue(page, page.contains("MOP $900") && page.contains("T240001234, T240001235"));
    }

    @Test
    public void contactChecksMpayWayAndRepeatRisk() throws Exception {
        Intent asDetailsStartIt = new Intent(RuntimeEnvironment.getApplication(), ChoosePayTicketActivity.class)
                .putExtra("type", "M").putExtra("number", "CM-123456").putExtra("bodyNumber", "3456")
                .putExtra("queryType", "key_queryticket_carmoto");
        // The intent is built as the details screen would build it, with a motorbike plate, so the
        // confirm screen shows the moto label.
        Activity choose = listed(start(asDetailsStartIt));
        choose.findViewById(R.id.btn_check_all).performClick();
        Activity confirm = confirm(choose);
        assertEquals(confirm.getString(R.string.moto), text(confirm, R.id.typeText));
        ((EditText) confirm.findViewById(R.id.ed_contact_email)).setText("chan@mail");
        ((EditText) confirm.findViewById(R.id.ed_contact_tel)).setText("61234567");
        confirm.findViewById(R.id.btn_next_step).performClick();
        // A malformed email is refused with a toast before anything is sent.
        assertEquals(confirm.getString(R.string.please_input_email), ShadowToast.getTextOfLatestToast());
        pay(confirm, "6123456x", "");
        // A phone number with a letter in it gets the error text, set once the request answers;
        // hence the wait.
        waitFor(() -> text(confirm, R.id.resultText).equals(confirm.getString(R.string.error_msg_9)));
        // An empty email is accepted.
        pay(confirm, "61234567", "");
        // The positive button does not start the cashier, so the payment-way screen is reached
        // through the confirm screen's own method, called with its txId and ticketAmount.
        hint().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // ChoosePaymentWayActivity as ComfirePayTicketActivity's own code starts it
        Method way = ComfirePayTicketActivity.class.getDeclaredMethod("gotoChoosePaymentWayActivity", String.class, String.class);
        way.setAccessible(true);
        way.invoke(confirm, field(confirm, "txId"), field(confirm, "ticketAmount"));
        Activity payWay = next(confirm);
        assertTrue(payWay instanceof ChoosePaymentWayActivity);
        // One ticket of 600 is payable on this plate.
        assertEquals("1" + payWay.getString(R.string.article), text(payWay, R.id.ticket_counts));
        assertEquals("MOP $600.0", text(payWay, R.id.ticket_payment_amount));
        payWay.findViewById(R.id.rl_choose_postage).performClick();
        payWay.findViewById(R.id.btn_sure_payment).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(payWay).getNextStartedActivity().getAction());
        // Eleven seconds of looper time stand in for a stay in the browser. The popup must be
        // closed by then, and no timeout toast may have been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // back from the browser
        assertFalse(((PopupWindow) field(payWay, "shelfPop")).isShowing());
        assertFalse(ShadowToast.showedToast(payWay.getString(R.string.request_timeout)));
        payWay.findViewById(R.id.rl_choose_mpay).performClick();
        assertTrue(((CheckBox) payWay.findViewById(R.id.cb_mpay_check)).isChecked());
        payWay.findViewById(R.id.btn_sure_payment).performClick();
        // MPay goes through its pre-order, and the result screen reports the failure code.
        Activity result = started(payWay);
        assertTrue(result instanceof PaymentResultActivity);
        assertTrue(shown(result, R.id.bodyView_fail) && !shown(result, R.id.bodyView));
        assertEquals(result.getString(R.string.pay_failure_number) + "-4000", text(result, R.id.tv_payment_fail_reason));

        Activity noTickets = start(new Intent(RuntimeEnvironment.getApplication(), ComfirePayTicketActivity.class)
                .putExtra("queryType", "key_queryticket_carmoto").putExtra("type", "M").putExtra("number", "CM-123456"));
        // Without tickets in the intent, the count stays hidden.
        assertFalse(shown(noTickets, R.id.count));

        Activity success = start(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class));
        success.findViewById(R.id.btn_success_sure_payment).performClick();
        assertTrue(success.isFinishing());

        // this plate now has a payment: the repeat-risk dialog asks first, and cancel goes back to the query
        Activity again = listed(start(asDetailsStartIt));
        // a ticket of 600.5 (the server replacement's amounts are whole)
        ((List<RpPayTicketBean>) field(again, "payTickets")).get(0).setTa("600.5");
        again.findViewById(R.id.btn_check_all).performClick();
        assertTrue(text(again, R.id.sum).startsWith("MOP $600.5 /"));
        again.findViewById(R.id.btn_next_step).performClick();
        Dialog risk = ShadowDialog.getLatestDialog();
        assertTrue(risk.isShowing());
        // Cancel leaves the payment and goes to the query screen.
        risk.findViewById(R.id.btn_cancel).performClick();
        assertEquals(FindActivity.class.getName(), nextIntent(again).getComponent().getClassName());
    }
}
