/*
 * Drives the app's start, disclaimer and home screens under Robolectric against the test server,
 * and checks what each action starts or shows. Small static helpers do the plumbing: started() and
 * click() read the intents the app launched while skipping permission requests, get() and find()
 * read the server's debug lists, and assertPage() checks a launch of the in-app web page. The
 * queue of started intents is shared application state, so helpers drain it before an action;
 * otherwise an older intent would be read as that action's result. The update test changes the
 * version the server reports and sets it back to 102 in a finally block.
 */
package com.soltevan.pspmonitor;

import static com.soltevan.pspmonitor.Screens.home;
import static com.soltevan.pspmonitor.Screens.launch;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.dialog.LoadingDialog;
import com.bj.utls.LanguageUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soltevan.pspmonitor.acitvity.*;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.ComplaintORPraiseMenuActivity;
import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The disclaimer languages, update check, banners, push and open log, tiles and side menu, complaint/praise buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Runs once before any test of the class, so all tests read from the same running server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** The next intent the app started, permission requests aside. */
    static Intent started() {
        // Permission requests also arrive as started intents, with an action ending in
        // REQUEST_PERMISSIONS; the loop drops them until it reaches a real intent or null, meaning
        // the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && String.valueOf(intent.getAction()).endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    /**
     * Empties the queue first, so the intent returned is the one this click started; returns null
     * if the click started nothing.
     */
    static Intent click(Activity activity, int id) {
        while (started() != null) ;
        activity.findViewById(id).performClick();
        return started();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The label of a tile or menu row: its second child. */
    static String label(View row) {
        // Needs row to be a ViewGroup whose child at index 1 is a TextView; any other layout fails
        // with a ClassCastException.
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    static String get(String path) throws IOException {
        // Reads the whole response as UTF-8; paths under /debug read or set the server's state,
        // such as the version it reports.
        return new String(new URL("https://www.agency.example" + path).openStream().readAllBytes(), "UTF-8");
    }

    /** The entry of the server's list at path whose key has value, or null. */
    static JSONObject find(String path, String key, String value) {
        // An I/O error counts as not found, so a waitFor around this keeps polling instead of
        // failing on the first error.
        try {
            // Entries without key give null from getString, and value.equals(null) is false, so
            // they never match; the first match wins.
            return JSON.parseArray(get(path)).toJavaList(JSONObject.class).stream()
                    .filter(o -> value.equals(o.getString(key))).findFirst().orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Comparing through String.valueOf lets a null expected title match an absent extra, since
     * both become "null".
     */
    static void assertPage(Intent intent, String url, CharSequence title) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(String.valueOf(title), String.valueOf(intent.getCharSequenceExtra("title")));
    }

    static String page(Activity activity, int id) {
        // The last URL the WebView loaded, as recorded by its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void disclaimerLanguageButtonsSwitchTheLanguage() throws Exception {
        Activity disclaimer = next(launch());
        assertEquals("c", LanguageUtils.getLanguageKey(disclaimer)); // stored before any choice
        disclaimer.findViewById(R.id.ivbtnP).performClick();
        // A language button finishes the disclaimer, and next() then picks up the disclaimer
        // restarted in that language.
        assertTrue(disclaimer.isFinishing());
        Activity pt = next(disclaimer);
        assertEquals("Concordo", text(pt, R.id.btnAgree));
        assertEquals("file:///android_asset/disclaimerp.html", page(pt, R.id.webView));
        pt.findViewById(R.id.ivbtnC).performClick();
        Activity zh = next(pt);
        assertEquals("同 意", text(zh, R.id.btnAgree));
        assertEquals("file:///android_asset/disclaimerc.html", page(zh, R.id.webView));
        zh.findViewById(R.id.ivbtnP).performClick();
        Activity again = next(zh);
        again.findViewById(R.id.btnAgree).performClick();
        // The last choice, ivbtnP, holds after agreeing: the home tile and the complaint button
        // read in Portuguese.
        IndexActivity home = (IndexActivity) next(again);
        assertEquals("Serviços para Viajantes", label(home.findViewById(R.id.main_fun0)));
        // The complaint button's text arrives later, from the server's index menu, so the test
        // waits until it is non-empty.
        waitFor(() -> text(home, R.id.question_query_text).length() > 0);
        assertEquals("Queixa", text(home, R.id.question_query_text));
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a user who agreed to the disclaimer before: each start is one home screen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IsDisclaimer_" + IndexActivity.getVersionCode(app), true).commit();
        // With 103 served an offer appears, while 102, served last, brings none; so 103 counts as
        // newer and 102 does not.
        try {
            get("/debug/version?Version=103&ForceUpdate=0");
            launch();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.update_message_1), shadowOf(offer).getTitle());
            while (started() != null) ;
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted to the main looper before the intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://www.agency.example/pspappsservices/cpsp.apk", started().getDataString());

            get("/debug/version?ForceUpdate=1");
            launch();
            // The earlier offer stays the latest alert until the new check shows its dialog, so
            // the wait is for any other dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.update_message_2), shadowOf(forced).getTitle());
            // A forced update cannot be dismissed.
            assertFalse(shadowOf(forced).isCancelable());

            get("/debug/version?Version=102&ForceUpdate=0");
            launch();
            // the check ends (its loading dialog closes) with no new dialog
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
            // The latest alert is still the forced one from the run before, so serving 102 raised
            // nothing.
            assertEquals(forced, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            get("/debug/version?Version=102&ForceUpdate=0");
        }
    }

    static int dot(ViewGroup dots, int i) {
        // The drawable resource the dot's image came from; each child of dots is a group whose
        // first child is that ImageView.
        return shadowOf(((ImageView) ((ViewGroup) dots.getChildAt(i)).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bannersTurnAndOpenTheirPage() throws Exception {
        IndexActivity home = home();
        ViewPager pager = home.findViewById(R.id.adViewPager);
        ViewGroup dots = home.findViewById(R.id.pageContent);
        // The adapter is set only once the banners have loaded.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(R.drawable.dot_selected, dot(dots, 0));
        // The pager turns by itself, and the selected dot follows the page.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.dot, dot(dots, 0));
        assertEquals(R.drawable.dot_selected, dot(dots, 1));
        waitFor(() -> pager.getCurrentItem() == 0); // from the last back to the first
        while (started() != null) ;
        pager.getChildAt(1).findViewById(R.id.image).performClick(); // the second banner
        // Banner pages carry no title, which assertPage matches against null.
        assertPage(started(), "https://www.agency.example/psp/por/mobileApps/Faq.aspx", null);
    }

    @Test
    public void pushRegistrationAndOpenLogReachTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A random seven-digit tail after 6 keeps each run's number distinct in the server's open
        // log; for example, nextInt returning 42 gives 61000042.
        String number = "6" + (1000000 + new Random().nextInt(9000000));
        // Without this permission the app could not read the line number set next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        home();
        // The app stores its push token under CPSP_TOKEN, and the client registration is then
        // looked up on the server by that token.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("CPSP_TOKEN", null) != null);
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("CPSP_TOKEN", null);
        waitFor(() -> find("/debug/clients", "device_token", token) != null);
        JSONObject client = find("/debug/clients", "device_token", token);
        // With no language chosen, the client registers as zh_TW with push on and subscribes to
        // exactly the one topic cpsp_chn.
        assertEquals("zh_TW", client.getString("language"));
        assertEquals("1", client.getString("open_push"));
        assertEquals(Set.of("cpsp_chn"), FirebaseMessaging.getInstance().getTopics());
        waitFor(() -> find("/debug/opens", "Pn", number) != null); // the open log, with the phone's number
    }

    @Test
    public void homeAsksForLocationAndPhoneStateAtOnce() throws Exception {
        // notifications allowed, so nothing else is asked first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        home();
        Set<String> asked = new HashSet<>();
        // Reads the raw queue rather than started(), because here the permission requests are the
        // thing under test; the loop drains the queue.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (String.valueOf(i.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                // Gathers the names from every request; the assertEquals below then requires
                // exactly these three and nothing more.
                asked.addAll(Arrays.asList(i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            }
        }
        assertEquals(Set.of(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE), asked);
    }

    @Test
    public void tilesAndSideMenuOpenTheirScreens() throws Exception {
        IndexActivity home = home();
        // The lost-items tile opens the in-app page at LoseLink, titled with the tile's title
        // string.
        assertPage(click(home, R.id.main_fun2), home.getString(R.string.LoseLink), home.getString(R.string.main_fun2_title));
        assertEquals("smsto:+000 5550 1234", click(home, R.id.main_fun4).getDataString());
        Intent map = click(home, R.id.main_fun5);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("isBack", false));
        assertEquals(Intent.ACTION_DIAL, click(home, R.id.main_fun7_l).getAction());
        assertEquals("tel:55501234", click(home, R.id.main_fun7_r).getDataString());
        assertEquals(SettingActivity.class.getName(), click(home, R.id.image_title_right2).getComponent().getClassName());
        // This tile opens a popup of phone rows instead of starting a screen, so it is clicked
        // directly.
        home.findViewById(R.id.main_fun6).performClick();
        PopupWindow phones = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(phones.isShowing());
        ViewGroup rows = phones.getContentView().findViewById(R.id.tel_list);
        assertEquals(4, rows.getChildCount());
        // Tapping a row closes the popup and dials that row's number.
        rows.getChildAt(0).performClick();
        assertFalse(phones.isShowing());
        assertEquals("tel:999", started().getDataString());

        // The side menu starts hidden; the left title image opens it, and tapping a row closes it
        // again.
        View first = home.findViewById(R.id.menu_title_home);
        assertFalse(first.isShown());
        home.findViewById(R.id.image_title_left1).performClick();
        assertTrue(first.isShown());
        first.performClick();
        assertFalse(first.isShown());
        // Each entry pairs a menu row with what it must start: a Class for a screen, a string
        // resource for a web page titled with the row's label, or a String for the exact intent
        // data.
        Object[][] entries = {{R.id.menu_title_cam, CamActivity.class}, {R.id.menu_title_servicepoint, MapActivity.class},
                {R.id.menu_title_smsregister, RegisterIndexActivity.class}, {R.id.menu_title_checkrecord, FindActivity.class},
                {R.id.menu_title_news, NewsListActivity.class}, {R.id.menu_title_hzm, R.string.HZMLink},
                {R.id.menu_title_booking, R.string.BookingLink}, {R.id.menu_title_sorting, R.string.SortInfoLink},
                {R.id.menu_title_register_car_international_plate, R.string.link_register_car_international_plate},
                {R.id.menu_title_vehicle_move, R.string.link_vehicle_move}, {R.id.menu_title_sorting1, R.string.SortInfoLink},
                {R.id.menu_title_lose, R.string.LoseLink}, {R.id.menu_title_notification, R.string.Messagelink},
                {R.id.menu_title_linktitle, R.string.Websitelink}, {R.id.menu_title_tellist, R.string.TelListLink},
                {R.id.menu_title_dumb, "smsto:+853 6330 9999"}, {R.id.menu_title_999, "tel:999"}};
        for (Object[] entry : entries) {
            // The menu is reopened every round, because each tap closes it.
            home.findViewById(R.id.image_title_left1).performClick();
            View row = home.findViewById((int) entry[0]);
            Intent intent = click(home, row.getId());
            // SMS and dial rows are checked only by their data; whether the menu closed is not
            // asserted for them.
            if (entry[1] instanceof String) {
                assertEquals(entry[1], intent.getDataString());
                continue;
            }
            assertFalse(row.isShown()); // the menu closes
            if (entry[1] instanceof Class) {
                assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            } else {
                assertPage(intent, home.getString((int) entry[1]), label(row));
            }
        }
        // The e-police row asks first: item 0 opens the YouTube address and item 1 opens the
        // website page with the row's label.
        View police = home.findViewById(R.id.menu_title_epolice);
        police.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(home.getString(R.string.youtube), started().getDataString());
        police.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertPage(started(), home.getString(R.string.Websitelink), label(police));
    }

    /**
     * cc is the same for every item, so only the id decides where an item goes.
     */
    static ItemMenu item(String id, String name) {
        ItemMenu item = new ItemMenu();
        item.setId(id);
        item.setCh(name);
        item.setCc("777777");
        return item;
    }

    @Test
    public void complaintPraiseButtonsFollowTheIndexMenu() throws Exception {
        IndexActivity home = home();
        waitFor(() -> text(home, R.id.question_query_text).length() > 0);
        int[] buttons = {R.id.question_query, R.id.feedback, R.id.report};
        // The server menu's defaults in button order: complaint, praise, enquiry.
        String[] names = {"投訴", "讚賞", "查詢"};
        String[] colours = {"#D9534F", "#5CB85C", "#337AB7"};
        for (int i = 0; i < 3; i++) {
            ViewGroup button = home.findViewById(buttons[i]);
            TextView name = (TextView) button.getChildAt(0);
            assertEquals(View.GONE, button.getVisibility()); // questionVisibility
            assertEquals(names[i], name.getText().toString());
            // Each name's background is a plain ColorDrawable of the menu colour.
            assertEquals(Color.parseColor(colours[i]), ((ColorDrawable) name.getBackground()).getColor());
        }
        Intent menu = click(home, R.id.feedback);
        assertEquals(ComplaintORPraiseMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The praise button passes its whole menu item, whose id is 200.
        assertEquals("200", ((ItemMenu) menu.getSerializableExtra("basicItemMenu")).getId());
        // only ids holding 100, 200 or 300 fill the buttons, in order, three at most
        home.initViewButton(Arrays.asList(item("110", "甲"), item("1001", "乙"), item("300", "丙"), item("250", "丁"),
                item("200", "戊"), item("100", "己")));
        // Traced: 110 and 250 hold none of the three ids, so they are skipped; 1001 holds 100 and
        // fills the first button, 300 fills the second, 200 the third, and 100 comes after all
        // three are full.
        assertEquals("乙", text(home, R.id.question_query_text));
        assertEquals("丙", text(home, R.id.feedback_text));
        assertEquals("戊", text(home, R.id.report_text));
    }
}
