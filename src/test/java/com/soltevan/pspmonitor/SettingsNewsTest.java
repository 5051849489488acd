/*
 * Robolectric tests that reach each screen the way a user does, starting from Screens.home() while
 * the server started once in server() answers the network calls. menuRowsOpenTheirScreensAndPages
 * checks which rows each home tile's menu shows and where each shown row leads.
 * webPageGoesBackForwardRefreshesAndOpensOutside drives the page screen by firing the
 * WebViewClient's onPageFinished itself and reading the ShadowWebView's counters. The settings
 * test taps preferences through tap(), checks the intents they start, and follows the server's
 * client record while push and language change. The last test pages the news list with a synthetic
 * drag from pullUp and opens an item's detail.
 */
package com.soltevan.pspmonitor;

import static com.soltevan.pspmonitor.HomeScreenTest.assertPage;
import static com.soltevan.pspmonitor.HomeScreenTest.click;
import static com.soltevan.pspmonitor.HomeScreenTest.find;
import static com.soltevan.pspmonitor.HomeScreenTest.label;
import static com.soltevan.pspmonitor.HomeScreenTest.page;
import static com.soltevan.pspmonitor.HomeScreenTest.started;
import static com.soltevan.pspmonitor.HomeScreenTest.text;
import static com.soltevan.pspmonitor.Screens.home;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.github.calneto.android.common.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltevan.pspmonitor.acitvity.*;
import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;

import java.time.Duration;
import java.util.List;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The service menus, the web page screen, the settings and the news. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsTest {

    /**
     * Runs once before any test in the class; TestServer.start returns at once when the server is
     * already up.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, delayed posts
     * included; idle(0) runs only what is due now.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each tile in tiles opens a menu, and the menu shows or hides rows by its position in rows.
     * For example, main_fun0 hides rows 2 to 5 (title_cam, title_sorting_cam, latest_news,
     * title_epolice), so its menu shows title_smsregister, title_sorting, title_checkrecord and
     * the rows after it. A Class in rows is the screen that row starts; an Integer is a string
     * resource holding a link.
     */
    @Test
    public void menuRowsOpenTheirScreensAndPages() throws Exception {
        IndexActivity home = home();
        Object[][] rows = {{R.id.title_smsregister, RegisterIndexActivity.class}, {R.id.title_sorting, R.string.SortInfoLink},
                {R.id.title_cam, CamActivity.class}, {R.id.title_sorting_cam, R.string.SortInfoLink},
                {R.id.latest_news, NewsListActivity.class}, {R.id.title_epolice, R.string.ePolicelink},
                {R.id.title_checkrecord, FindActivity.class}, {R.id.title_notification, R.string.Messagelink},
                {R.id.title_HZM, R.string.HZMLink}, {R.id.title_booking, R.string.BookingLink},
                {R.id.title_register_car_international_plate, R.string.link_register_car_international_plate},
                {R.id.title_vehicle_move, R.string.link_vehicle_move}, {R.id.title_police_website, R.string.Websitelink}};
        // each home tile's menu type, with the rows it hides
        Object[][] tiles = {{R.id.main_fun0, List.of(2, 3, 4, 5)}, {R.id.main_fun1, List.of(0, 1, 4, 5)}, {R.id.main_fun3, List.of(0, 1, 2, 3)}};
        for (Object[] tile : tiles) {
            home.findViewById((int) tile[0]).performClick();
            Activity menu = next(home);
            // The menu's title repeats the label of the tile that opened it.
            assertEquals(label(home.findViewById((int) tile[0])), text(menu, R.id.text_title));
            for (int r = 0; r < rows.length; r++) {
                View row = menu.findViewById((int) rows[r][0]);
                // A row is visible exactly when its index is not in the tile's hidden list.
                assertEquals(!((List<?>) tile[1]).contains(r), row.isShown());
                if (!row.isShown()) {
                    continue;
                }
                Intent intent = click(menu, row.getId());
                // Every intent a row starts carries isBack set to true.
                assertTrue(intent.getBooleanExtra("isBack", false));
                // Screen rows are matched by component class name; link rows pass the resolved
                // link and the row's displayed name to assertPage.
                if (rows[r][1] instanceof Class) {
                    assertEquals(((Class<?>) rows[r][1]).getName(), intent.getComponent().getClassName());
                } else {
                    assertPage(intent, menu.getString((int) rows[r][1]), name(row));
                }
            }
        }
    }

    /**
     * The page screen first loads LoseLink. Its buttons do nothing until the WebViewClient reports
     * a finished page. The test builds the history itself and calls onPageFinished after each
     * move, because the shadow engine never loads anything.
     */
    @Test
    public void webPageGoesBackForwardRefreshesAndOpensOutside() throws Exception {
        IndexActivity home = home();
        home.findViewById(R.id.main_fun2).performClick();
        Activity page = next(home);
        WebView web = page.findViewById(R.id.web);
        ShadowWebView engine = shadowOf(web);
        WebViewClient client = engine.getWebViewClient();
        String lost = home.getString(R.string.LoseLink);
        // A second URL that plays the link followed inside the page.
        String faq = "https://www.agency.example/psp/cht/mobileApps/Faq.aspx";
        assertEquals(lost, engine.getLastLoadedUrl());
        assertEquals(home.getString(R.string.main_fun2_title), text(page, R.id.text_title));
        // nothing acts before the page has loaded
        assertEquals(null, click(page, R.id.but_web_open));
        // Before any page has finished, refresh leaves the reload count at zero.
        page.findViewById(R.id.but_web_refresh).performClick();
        assertEquals(0, engine.getReloadInvocations());
        // the page loads and a link in it is followed
        engine.pushEntryToHistory(lost);
        engine.pushEntryToHistory(faq);
        client.onPageFinished(web, faq);
        // With faq last in the history, but_web_before is disabled, and but_web_after calls goBack
        // once.
        assertFalse(page.findViewById(R.id.but_web_before).isEnabled());
        page.findViewById(R.id.but_web_after).performClick();
        assertEquals(1, engine.getGoBackInvocations());
        // With lost reported as loaded, but_web_after is disabled, and but_web_before calls
        // goForward.
        client.onPageFinished(web, lost);
        assertFalse(page.findViewById(R.id.but_web_after).isEnabled());
        page.findViewById(R.id.but_web_before).performClick();
        assertEquals(1, engine.getGoForwardInvocations());
        client.onPageFinished(web, faq);
        page.findViewById(R.id.but_web_refresh).performClick();
        assertEquals(1, engine.getReloadInvocations());
        // Once a page has loaded, the open button starts ACTION_VIEW on the URL of the last
        // finished page.
        Intent outside = click(page, R.id.but_web_open);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(faq, outside.getDataString());
        // The title's left image finishes the screen.
        page.findViewById(R.id.image_title_left1).performClick();
        assertTrue(page.isFinishing());
    }

    /** Clicks the preference's row, then (unless item is -1) that item of its dialog. */
    static void tap(PreferenceActivity settings, String key, int item) {
        // The preference's row index is found by identity, comparing each adapter item to
        // findPreference(key).
        ListView list = settings.getListView();
        int row = 0;
        while (list.getAdapter().getItem(row) != settings.findPreference(key)) {
            row++;
        }
        // The click goes through the ListView with no child view, which is enough to open the
        // preference's action or dialog.
        list.performItemClick(null, row, row);
        if (item >= 0) {
            // The first idle lets the dialog appear so getLatestAlertDialog finds it. The second
            // runs whatever the item click posted.
            idle(0); // the dialog is laid out
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            idle(0);
        }
    }

    static String subject() {
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; this reads
        // that inner intent's subject.
        return ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    /** Chooses the language (0 Chinese, 1 Portuguese): the home screen the task restarts at. */
    static IndexActivity language(PreferenceActivity settings, int item) {
        // After the item is picked, the restart runs within the next 500 ms of looper time. The
        // settings screen finishes, and home is started again in a new task that clears the old
        // one (both flags exactly).
        tap(settings, "setLanguage", item);
        idle(500);
        assertTrue(settings.isFinishing());
        Intent restart = nextIntent(settings);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        return (IndexActivity) start(restart);
    }

    /**
     * Waits for CPSP_TOKEN because the server's /debug/clients records are found by that device
     * token. The version title, mail subjects, phone number and terms page are checked while the
     * language is still Chinese.
     */
    @Test
    public void settingsLanguagePushMailsContactTermsAndVersion() throws Exception {
        IndexActivity home = home();
        waitFor(() -> SPUtils.newInstance().getString("CPSP_TOKEN") != null);
        String token = SPUtils.newInstance().getString("CPSP_TOKEN");
        home.findViewById(R.id.image_title_right2).performClick();
        PreferenceActivity settings = (PreferenceActivity) next(home);
        assertEquals("軟件版本 1.0.2", settings.findPreference("set_version").getTitle().toString());
        // Row set2_1 starts a send intent to the support address. Its subject is the app's mail
        // text, then " v1.0.2 ", then the report label.
        tap(settings, "set2_1", -1);
        Intent report = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertEquals("contact@support.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(home.getString(R.string.cpsp_email_text) + " v1.0.2 " + home.getString(R.string.Set_Report), report.getStringExtra(Intent.EXTRA_SUBJECT));
        tap(settings, "set2_2", -1);
        assertTrue(subject().endsWith(":" + home.getString(R.string.Set_Suggestion)));
        // Row set2_3 opens a dialog. Item 0 dials the contact number, and item 1 starts a mail
        // whose subject ends with the contact label.
        tap(settings, "set2_3", 0);
        assertEquals("tel:(853) 0000 0000", started().getDataString());
        tap(settings, "set2_3", 1);
        assertTrue(subject().endsWith(" " + home.getString(R.string.Set_Contact)));
        // The terms row opens PrivacyActivity, which loads the asset c.html while Chinese is in
        // use.
        tap(settings, "set3_1", -1);
        Activity terms = next(settings);
        assertTrue(terms instanceof PrivacyActivity);
        assertEquals(home.getString(R.string.Set_Term), text(terms, R.id.text_title));
        assertEquals("file:///android_asset/c.html", page(terms, R.id.web));

        // Item 1 of the push dialog turns push off. The choice is kept as "disabled" in PrefsFile,
        // shown in the summary, and sent to the server, whose record is polled until open_push is
        // "0".
        tap(settings, "setPushMsg", 1);
        assertEquals("disabled", settings.getSharedPreferences("PrefsFile", 0).getString("pushenable", null));
        assertEquals("關閉", settings.findPreference("setPushMsg").getSummary().toString());
        waitFor(() -> find("/debug/clients", "device_token", token).getString("open_push").equals("0"));

        // Item 1 is Portuguese. The restarted home shows Portuguese tile labels, and the client's
        // language on the server becomes "pt".
        IndexActivity pt = language(settings, 1);
        assertEquals("Serviços para Viajantes", label(pt.findViewById(R.id.main_fun0)));
        waitFor(() -> find("/debug/clients", "device_token", token).getString("language").equals("pt"));
        pt.findViewById(R.id.main_fun1).performClick();
        Activity menu = next(pt); // it reads the setLanguage preference itself
        assertEquals("Ponte Hong Kong-Zhuhai-Macau", name(menu.findViewById(R.id.title_HZM)));
        pt.findViewById(R.id.image_title_right2).performClick();
        settings = (PreferenceActivity) next(pt);
        assertEquals("Definições", text(settings, R.id.text_title));
        assertEquals("Português", settings.findPreference("setLanguage").getSummary().toString());
        // In Portuguese the terms row names p.html in the intent's html extra.
        tap(settings, "set3_1", -1);
        assertEquals("file:///android_asset/p.html", nextIntent(settings).getStringExtra("html"));
        // Picking item 0 brings back Chinese labels on the restarted home.
        assertEquals("旅客服務", label(language(settings, 0).findViewById(R.id.main_fun0)));
    }

    /** Drags up on the list once it is scrolled to its end. */
    static void pullUp(PullToRefreshListView pull) {
        // Selects the last row and idles so the list scrolls. The assert checks that the list
        // cannot scroll further down, the state in which the widget treats an upward drag as a
        // request for more.
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
        assertFalse(list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the view's height and ends at a quarter of that, so it moves
        // up by 60% of the height; on a 1000 px view, from 800 to 200. The events share downTime t
        // and are 50 ms apart.
        float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.8f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y / 4, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y / 4, 0));
    }

    /**
     * The text of the row's R.id.name child, the label used for menu rows, news images and news
     * links.
     */
    static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Fetched rows arrive in the background, hence the waits on the adapter's count. The pull-up
     * loads the last row. The first row then opens a detail whose images and links are filled in
     * after it appears.
     */
    @Test
    public void newsListPagesAndOpensTheDetail() throws Exception {
        IndexActivity home = home();
        home.findViewById(R.id.menu_title_news).performClick();
        Activity news = next(home);
        PullToRefreshListView pull = news.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 11); // rows 1 to 11 of the server's 12
        pullUp(pull);
        waitFor(() -> list.getAdapter().getCount() == 12);
        list.setSelection(0);
        idle(100);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity item = next(news);
        ViewGroup images = item.findViewById(R.id.imageContent);
        ViewGroup links = item.findViewById(R.id.linkContent);
        // The detail's links are added after its request returns; the image count is asserted only
        // after this wait.
        waitFor(() -> links.getChildCount() == 1);
        assertEquals("交通新措施", text(item, R.id.title));
        assertEquals("由五月一日起，市區多條街道實施新的泊車規定，請駕駛者留意路牌。", text(item, R.id.detailed));
        assertEquals(1, images.getChildCount());
        assertEquals("新泊車區示意圖", name(images.getChildAt(0)));
        assertEquals("詳細規定", name(links.getChildAt(0)));
        while (started() != null) ;
        // Tapping the link row starts an intent for the link's address.
        links.getChildAt(0).performClick();
        assertEquals("https://www.agency.example/psp/cht/mobileApps/Notice.aspx", started().getDataString());
    }
}
