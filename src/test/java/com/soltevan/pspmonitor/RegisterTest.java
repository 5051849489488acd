/*
 * Tests SMS registration, from the terms page through the vehicle type, the plate and body-number
 * step and the owner and phone step, to the results screen with the server's answer. The server
 * keeps registrations while it runs, so each test draws a random phone number, and one test relies
 * on registering the same plate twice to get the repeat refusal. submit returns the results intent
 * without starting it, so tests can read its extras re and ms or open the screen. The Portuguese
 * check switches the app language and restores English afterwards.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.calneto.android.common.LocalizationUtils;
import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.register.Step1Activity;
import com.soltevan.pspmonitor.acitvity.register.Step3Activity;

import java.util.Locale;
import java.util.Random;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SMS register: terms, vehicle type, plate and body number, owner and phone, the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** A phone not registered before: the server keeps registrations for as long as it runs. */
    private static String phone() {
        // The result is "6" followed by a number from 1000000 to 9999999, always eight digits. For
        // example, nextInt returning 234567 gives "61234567". Repeats are unlikely but possible.
        return "6" + (1000000 + new Random().nextInt(9000000));
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Step 3 as step 2 starts it. */
    private static Activity step3(String type, String plate, String last8) {
        // These three extras are the ones step 2 passes on.
        return start(new Intent(RuntimeEnvironment.getApplication(), Step3Activity.class)
                .putExtra("type", type).putExtra("number", plate).putExtra("last8char", last8));
    }

    /** Fills step 3 and sends it; the results screen it starts. */
    private static Intent submit(Activity step3, String tel, String confirm) throws InterruptedException {
        fill(step3, R.id.register_name, "陳大文");
        fill(step3, R.id.register_id, "1234567(8)");
        fill(step3, R.id.register_tel, tel);
        fill(step3, R.id.confirm_tel, confirm);
        // After agree, the screen sends the form in the background; the loop waits for the intent
        // it then starts.
        step3.findViewById(R.id.agree).performClick();
        Intent[] results = new Intent[1];
        waitFor(() -> results[0] != null || (results[0] = nextIntent(step3)) != null);
        return results[0];
    }

    @Test
    public void registerFromHomeMenu() throws Exception {
        Activity home = home();
        home.findViewById(R.id.main_fun0).performClick();
        Activity menu = next(home);
        menu.findViewById(R.id.title_smsregister).performClick();
        Activity terms = next(menu);
        // The terms page comes from the app's assets; the Portuguese test later expects the _p
        // file instead of _c.
        assertEquals("file:///android_asset/sms_terms_c.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        terms.findViewById(R.id.agree).performClick();
        Activity step1 = next(terms);
        step1.findViewById(R.id.cat).performClick();
        Activity step2 = next(step1);
        assertEquals(step2.getString(R.string.carbodynum), text(step2, R.id.title));
        fill(step2, R.id.number, "MB-56-78");
        fill(step2, R.id.last8char, "3W654321");
        step2.findViewById(R.id.agree).performClick();
        Activity step3 = next(step2);
        String tel = phone();
        Activity results = start(submit(step3, tel, tel));
        assertEquals(results.getString(R.string.register_ok), text(results, R.id.msg));
        assertEquals("MB-56-78", text(results, R.id.number));
        results.findViewById(R.id.agree).performClick();
        // Confirming on the results screen closes it along with steps 3 and 2, but not step 1.
        assertTrue(results.isFinishing() && step3.isFinishing() && step2.isFinishing());
        assertFalse(step1.isFinishing());
    }

    @Test
    public void missingFieldsAndDifferentPhonesSendNothing() throws Exception {
        Activity step1 = start(new Intent(RuntimeEnvironment.getApplication(), Step1Activity.class));
        step1.findViewById(R.id.moto).performClick();
        Activity step2 = next(step1);
        // Both labels are read from resources, so the test holds in any language.
        String plate = step2.getString(R.string.motorbodynum), last8 = step2.getString(R.string.bodylast8char);
        assertEquals(plate, text(step2, R.id.title));
        step2.findViewById(R.id.agree).performClick();
        // With both fields empty, the toast lists every missing label, one per line.
        assertEquals(plate + "\n" + last8, ShadowToast.getTextOfLatestToast());
        fill(step2, R.id.number, "CM-123456");
        step2.findViewById(R.id.agree).performClick();
        assertEquals(last8, ShadowToast.getTextOfLatestToast());
        // An incomplete form starts no further screen.
        assertNull(nextIntent(step2));
        fill(step2, R.id.last8char, "00123456");
        step2.findViewById(R.id.agree).performClick();

        Activity step3 = next(step2);
        step3.findViewById(R.id.agree).performClick();
        // Three missing fields on step 3 are named in the order name, id, phone.
        assertEquals(step3.getString(R.string.register_name) + "\n" + step3.getString(R.string.register_id) + "\n"
                + step3.getString(R.string.register_tel), ShadowToast.getTextOfLatestToast());
        String tel = phone();
        fill(step3, R.id.register_name, "陳大文");
        fill(step3, R.id.register_id, "1234567(8)");
        fill(step3, R.id.register_tel, tel);
        // This shifts the digits left and appends 0. "61234567" becomes "12345670", which can
        // never equal a number that starts with 6 and ends with any digit.
        fill(step3, R.id.confirm_tel, tel.substring(1) + "0");
        step3.findViewById(R.id.agree).performClick();
        assertEquals(step3.getString(R.string.must_same_tel), ShadowToast.getTextOfLatestToast());
        // nothing was sent: the first answer is the one for the mended form, and this motorbike was not yet registered to the phone
        assertEquals(step3.getString(R.string.register_ok), submit(step3, tel, tel).getStringExtra("ms"));
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        String tel = phone();
        // The first registration of this plate and phone returns re 0.
        assertEquals(0, submit(step3("L", "MA-12-34", "20012345"), tel, tel).getIntExtra("re", -1));
        Activity step3 = step3("L", "MA-12-34", "20012345");
        Intent again = submit(step3, tel, tel);
        // The same registration again returns re 11, shown as rerrormsg_11.
        assertEquals(11, again.getIntExtra("re", 0));
        Activity results = start(again);
        assertEquals(results.getString(R.string.rerrormsg_11), text(results, R.id.msg));
        results.findViewById(R.id.image_title_right2).performClick();
        // This title button also closes both the results screen and step 3.
        assertTrue(results.isFinishing() && step3.isFinishing());

        // Each row holds type, plate, body number, phone and the message expected for it.
        Object[][] refusals = {{"L", "MA-12-34", "99999999", tel, R.string.rerrormsg_7}, {"L", "ZZ-00-00", "20012345", tel, R.string.rerrormsg_8},
                {"L", "MA-12-34", "20012345", "51234567", R.string.rerrormsg_9}, {"C", "MA-12-34", "20012345", phone(), R.string.rerrormsg_10}};
        for (Object[] r : refusals) {
            Activity screen = step3((String) r[0], (String) r[1], (String) r[2]);
            assertEquals(screen.getString((Integer) r[4]), submit(screen, (String) r[3], (String) r[3]).getStringExtra("ms"));
        }

        // in Portuguese: the Portuguese terms and messages
        LocalizationUtils.setLanguage(LocalizationUtils.PT_LOCALE);
        try {
            Activity terms = start(new Intent(RuntimeEnvironment.getApplication(), RegisterIndexActivity.class).putExtra("isBack", true));
            assertEquals("file:///android_asset/sms_terms_p.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
            Activity screen = step3("L", "ZZ-00-00", "20012345");
            String ms = submit(screen, tel, tel).getStringExtra("ms");
            assertEquals(screen.getString(R.string.rerrormsg_8), ms);
            assertEquals("pt", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // English is restored even if an assertion fails, so later tests read English strings.
            LocalizationUtils.setLanguage(Locale.ENGLISH);
        }
    }
}
