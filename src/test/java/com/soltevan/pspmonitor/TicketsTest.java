/*
 * Tests the ticket lookups that start at FindActivity. The helpers chain as the app does: find()
 * opens FindActivity from home; plate() uses a type button and the entry screen to reach
 * ResultActivity; details() enters a body number to reach the detailed screen. submit types a
 * value, presses OK and starts the next screen if one was requested. Answers come back from the
 * server in the background, so each helper waits until a view that only an answer shows becomes
 * visible. The indictment tests stay on one entry screen across several submits, since its prompt
 * changes in place between steps.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.soltevan.pspmonitor.Screens.home;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.calneto.android.common.LocalizationUtils;
import com.soltevan.pspmonitor.acitvity.IndexActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ResultActivity;
import com.soltevan.pspmonitor.api.ApiURL;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Traffic tickets by plate and by indictment number (violationQuery), from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Starts the server before the first test, or reuses the one already running.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** FindActivity as the home screen's first tile and its "check record" row open it. */
    static Activity find() throws Exception {
        IndexActivity home = home();
        home.findViewById(R.id.main_fun0).performClick();
        Activity menu = next(home);
        menu.findViewById(R.id.title_checkrecord).performClick();
        return next(menu);
    }

    /** Types value into field and presses OK: the screen that opens, or null. */
    static Activity submit(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(R.id.ok).performClick();
        // No screen is started when the entry is refused or the screen answers in place; an empty
        // plate and a three-digit body number both return null below.
        Intent intent = nextIntent(screen);
        return intent == null ? null : start(intent);
    }

    /** The ResultActivity of a plate entered after the type button, once it has its answer. */
    static Activity plate(Activity find, int type, String number) throws Exception {
        find.findViewById(type).performClick();
        Activity result = submit(next(find), R.id.number, number);
        // Either outcome ends the wait: a result text, or the grid shown when several vehicles
        // share the plate (MC-11-22).
        waitFor(() -> shown(result, R.id.resultText) || shown(result, R.id.ll_repeat_layout));
        return result;
    }

    /** The DetailedResultActivity of the result's details button and the body number, once it has its answer. */
    static Activity details(Activity result, String body) throws Exception {
        result.findViewById(R.id.details).performClick();
        return answered(submit(next(result), R.id.number, body));
    }

    static Activity answered(Activity detail) throws Exception {
        // count appears when tickets are found and resultText when the lookup fails, so either one
        // means the answer is in.
        waitFor(() -> shown(detail, R.id.count) || shown(detail, R.id.resultText));
        return detail;
    }

    static void photoShows(Activity detail, int row) throws Exception {
        // row indexes the children of scrollLayout. The photo view is visible at once, but its
        // drawable is set only after the image loads.
        ImageView photo = ((ViewGroup) detail.findViewById(R.id.scrollLayout)).getChildAt(row).findViewById(R.id.ivIMG);
        assertTrue(photo.getVisibility() == View.VISIBLE);
        waitFor(() -> photo.getDrawable() != null);
    }

    /**
     * The payment notice on FindActivity comes from the server in the language in use. After
     * LocalizationUtils switches to Portuguese, a second home opens FindActivity through the left
     * title button and its menu_title_checkrecord entry, and the notice arrives in Portuguese.
     */
    @Test
    public void paymentNoticeInTheLanguageInUse() throws Exception {
        Activity find = find();
        waitFor(() -> text(find, R.id.tv_qe_pay_sts_info).length() > 0);
        assertEquals("\t\t網上繳付罰款服務時間為每日 08:00 至 23:00。", text(find, R.id.tv_qe_pay_sts_info));

        IndexActivity home = home();
        LocalizationUtils.setLanguage(LocalizationUtils.PT_LOCALE);
        home.findViewById(R.id.image_title_left1).performClick();
        home.findViewById(R.id.menu_title_checkrecord).performClick();
        Activity pt = next(home);
        assertTrue(pt instanceof FindActivity);
        waitFor(() -> text(pt, R.id.tv_qe_pay_sts_info).length() > 0);
        assertEquals("\t\tO pagamento de multas online funciona diariamente das 08:00 às 23:00.", text(pt, R.id.tv_qe_pay_sts_info));
    }

    @Test
    public void carTicketsByPlate() throws Exception {
        // MA-12-34 as a car gives result4. Body number 2345 then lists 3 tickets totalling MOP
        // 1900.0.
        Activity result = plate(find(), R.id.cat, "MA-12-34");
        assertEquals(result.getString(R.string.result4), text(result, R.id.resultText));
        Activity detail = details(result, "2345");
        assertEquals(detail.getString(R.string.cat), text(detail, R.id.typeText));
        assertEquals("3", text(detail, R.id.count));
        assertEquals("MOP $1900.0", text(detail, R.id.sum));
        ViewGroup rows = detail.findViewById(R.id.scrollLayout);
        // Row 2's number carries the Tp2 label and the in-person message. Rows 0 and 2 load
        // photos, and row 1 has none (GONE).
        assertEquals("T240002001   " + detail.getString(R.string.Tp2), ((TextView) rows.getChildAt(2).findViewById(R.id.no)).getText().toString());
        assertEquals("此罰單須親臨交通廳辦理。", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_msg)).getText().toString());
        photoShows(detail, 0);
        photoShows(detail, 2);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ivIMG).getVisibility());
        // The pay button becomes clickable only after the screen's later work; it then reads
        // lb_pay_online.
        waitFor(() -> detail.findViewById(R.id.btn_choose_pay_tickets).isClickable());
        assertEquals(detail.getString(R.string.lb_pay_online), text(detail, R.id.btn_choose_pay_tickets));
    }

    @Test
    public void plateAnswersAndRememberedNumbers() throws Exception {
        Activity find = find();
        // MB-56-78 gives result1 and no details button.
        Activity none = plate(find, R.id.cat, "MB-56-78");
        assertEquals(none.getString(R.string.result1), text(none, R.id.resultText));
        assertFalse(shown(none, R.id.details));

        // The car entry screen comes back filled with the last car plate. The motorbike screen
        // opens empty, and submitting it empty starts nothing.
        find.findViewById(R.id.cat).performClick();
        assertEquals("MB-56-78", text(next(find), R.id.number));
        find.findViewById(R.id.moto).performClick();
        Activity moto = next(find);
        assertEquals(moto.getString(R.string.moto_enter_title), text(moto, R.id.cat_title));
        assertEquals("", text(moto, R.id.number));
        assertNull(submit(moto, R.id.number, ""));

        // ZZ-99-99 gives error_msg_8, a car plate looked up as a motorbike gives error_msg_10, and
        // "--" gives error_msg_9.
        assertEquals(find.getString(R.string.error_msg_8), text(plate(find, R.id.cat, "ZZ-99-99"), R.id.resultText));
        assertEquals(find.getString(R.string.error_msg_10), text(plate(find, R.id.moto, "MA-12-34"), R.id.resultText));
        assertEquals(find.getString(R.string.error_msg_9), text(plate(find, R.id.cat, "--"), R.id.resultText));
        // ApiURL.enc is static, so the finally block restores it for the tests that follow in this
        // JVM.
        ApiURL.enc = false; // a body the server cannot read: it answers -1
        try {
            assertEquals(find.getString(R.string.error_msg_f1), text(plate(find, R.id.cat, "MA-12-34"), R.id.resultText));
        } finally {
            ApiURL.enc = true;
        }
    }

    @Test
    public void sharedPlateMotorbikeAndBodyNumbers() throws Exception {
        Activity find = find();
        Activity result = plate(find, R.id.cat, "MC-11-22");
        // With two vehicles on one plate, the record layout stays hidden and the grid shows both.
        // Picking the second shows its result and the details button, and body number 0002 gives
        // one ticket.
        assertFalse(shown(result, R.id.ll_record_layout));
        GridView grid = result.findViewById(R.id.gv_repeat_car);
        assertEquals(2, grid.getAdapter().getCount());
        View audi = grid.getAdapter().getView(1, null, grid);
        assertEquals("MC-11-22(輕型汽車)\nAUDI\nA4\n黑色 Preto\n", ((TextView) audi.findViewById(R.id.tv_repeat_car_info)).getText().toString());
        grid.performItemClick(audi, 1, 1);
        waitFor(() -> shown(result, R.id.details));
        assertEquals(result.getString(R.string.result4), text(result, R.id.resultText));
        Activity detail = details(result, "0002");
        assertEquals("1", text(detail, R.id.count));
        assertEquals("T240003002   " + detail.getString(R.string.Tp2), ((TextView) ((ViewGroup) detail.findViewById(R.id.scrollLayout)).getChildAt(0).findViewById(R.id.no)).getText().toString());

        // The body entry screen comes back filled with 0002. "002" is refused with a
        // detailed_enter_title toast and no new screen.
        result.findViewById(R.id.details).performClick();
        Activity body = next(result);
        assertEquals("0002", text(body, R.id.number));
        assertNull(submit(body, R.id.number, "002"));
        assertEquals(body.getString(R.string.detailed_enter_title), ShadowToast.getTextOfLatestToast());
        // 9999 gives error_msg_7. Its button reads last_step, starts FindActivity and finishes the
        // screen.
        Activity wrong = answered(submit(body, R.id.number, "9999"));
        assertEquals(wrong.getString(R.string.error_msg_7), text(wrong, R.id.resultText));
        assertEquals(wrong.getString(R.string.last_step), text(wrong, R.id.btn_choose_pay_tickets));
        wrong.findViewById(R.id.btn_choose_pay_tickets).performClick();
        assertTrue(nextIntent(wrong).getComponent().getClassName().equals(FindActivity.class.getName()) && wrong.isFinishing());

        // CM-123456 as a motorbike with 3456 gives the moto type and MOP 600.0, with a photo in
        // the first row.
        Activity moto = details(plate(find, R.id.moto, "CM-123456"), "3456");
        assertEquals(moto.getString(R.string.moto), text(moto, R.id.typeText));
        assertEquals("MOP $600.0", text(moto, R.id.sum));
        photoShows(moto, 0);
    }

    @Test
    public void leavingTheResultWhileItAsksStopsIt() throws Exception {
        // The result screen is destroyed while the vehicle lookup runs. Once that thread ends and
        // its messages are handled, details is still not shown.
        assertFalse(shown(Screens.leftWhileAsking(ResultActivity.class), R.id.details));
    }

    @Test
    public void byIndictmentNumber() throws Exception {
        Activity find = find();
        find.findViewById(R.id.indictment).performClick();
        Activity step = next(find);
        // The first submit starts nothing: the same screen turns to asking for an ID number and
        // shows the indictment number entered.
        assertNull(submit(step, R.id.user_input, "P240000001"));
        waitFor(() -> text(step, R.id.input_indictment_title).equals(step.getString(R.string.indictment_input_id_no)));
        assertEquals(step.getString(R.string.indictment_no) + " P240000001", text(step, R.id.indictment_no_title));
        assertEquals(step.getString(R.string.indictment_id_explain), text(step, R.id.hints1));
        // ID 1234567(8) completes the lookup. The type line shows the indictment number,
        // numberText is hidden, and one ticket totals MOP 300.0.
        Activity detail = answered(submit(step, R.id.user_input, "1234567(8)"));
        assertEquals("P240000001", text(detail, R.id.typeText));
        assertFalse(shown(detail, R.id.numberText));
        assertEquals("1", text(detail, R.id.count));
        assertEquals("MOP $300.0", text(detail, R.id.sum));
    }

    @Test
    public void indictmentAnswers() throws Exception {
        Activity find = find();
        find.findViewById(R.id.indictment).performClick();
        Activity step = next(find);
        // X000000000 gives errmsg_indictment_0 and clears the field; "--" gives rerrormsg.
        submit(step, R.id.user_input, "X000000000");
        waitFor(() -> text(step, R.id.resultText).equals(step.getString(R.string.errmsg_indictment_0)));
        assertEquals("", text(step, R.id.user_input));
        submit(step, R.id.user_input, "--");
        waitFor(() -> text(step, R.id.resultText).equals(step.getString(R.string.rerrormsg)));

        // H240000001 makes the screen ask for a car number. ZZ0000 then opens an error screen, and
        // AB1234 a detail with that number, MOP 600.0 and a photo.
        submit(step, R.id.user_input, "H240000001");
        waitFor(() -> text(step, R.id.input_indictment_title).equals(step.getString(R.string.indictment_input_car_no)));
        Activity wrong = answered(submit(step, R.id.user_input, "ZZ0000"));
        assertEquals(wrong.getString(R.string.errmsg_indictment_key2_rs_m2), text(wrong, R.id.resultText));
        Activity car = answered(submit(step, R.id.user_input, "AB1234"));
        assertEquals("AB1234", text(car, R.id.numberText));
        assertEquals("MOP $600.0", text(car, R.id.sum));
        photoShows(car, 0);

        find.findViewById(R.id.indictment).performClick();
        Activity inPerson = next(find);
        // T240002001 gives errmsg_indictment_m1 and shows the back button. A further ID submit
        // starts nothing, and the back button starts FindActivity.
        submit(inPerson, R.id.user_input, "T240002001");
        waitFor(() -> shown(inPerson, R.id.btn_back_cartype));
        assertEquals(inPerson.getString(R.string.errmsg_indictment_m1), text(inPerson, R.id.resultText));
        assertNull(submit(inPerson, R.id.user_input, "1234567(8)"));
        inPerson.findViewById(R.id.btn_back_cartype).performClick();
        assertEquals(FindActivity.class.getName(), nextIntent(inPerson).getComponent().getClassName());
    }
}
