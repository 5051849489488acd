/*
 * Robolectric tests, drawn with native graphics, that walk the complaint-or-praise flow against
 * the test server. Helpers open the menu from the home screen, tap rows by their text and read
 * back the toast a click raises. They also fetch debug paths with HttpURLConnection, which is how
 * smsCode learns the verification code and how a submitted case is checked as stored. Screens are
 * started one at a time through Screens, and the street screen's result is handed back to the form
 * with receiveResult. OneImageMediaStore gives the photo picker a single image, which the form
 * test writes into a static field before registering the provider.
 */
package com.soltevan.pspmonitor;

import static com.soltevan.pspmonitor.Screens.awaitIntent;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.start;
import static com.soltevan.pspmonitor.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.soltevan.pspmonitor.acitvity.IndexActivity;
import com.soltevan.pspmonitor.acitvity.WebActivity;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.*;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Complaint or praise from the home screen's buttons: the menu tree, terms and form, case query. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintOrPraiseTest {

    /**
     * Once for the class, before any helper or test talks to the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** The menu screen as home's first complaint/praise button opens it (the complaint item, 100). */
    private static ComplaintORPraiseMenuActivity menu() throws Exception {
        // The button is clicked only once it carries a tag. The return then waits for rows, so
        // callers can tap straight away.
        IndexActivity home = Screens.home();
        View button = home.findViewById(R.id.question_query);
        waitFor(() -> button.getTag() != null);
        button.performClick();
        ComplaintORPraiseMenuActivity menu = (ComplaintORPraiseMenuActivity) next(home);
        waitFor(() -> rows(menu).getChildCount() > 0);
        return menu;
    }

    private static ViewGroup rows(Activity a) {
        // Every menu level draws its rows into this one container, so a ViewGroup fetched once
        // still shows later levels.
        return a.findViewById(R.id.menu_content);
    }

    private static String texts(ViewGroup rows) {
        // Joins each row's text with "|" and no leading separator, so rows A, B and C give
        // "A|B|C"; each child must be a TextView.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) b.append(i == 0 ? "" : "|").append(((TextView) rows.getChildAt(i)).getText());
        return b.toString();
    }

    /** Taps the row that shows text; at a level change, waits for the next level's count rows. */
    private static void tap(Activity menu, String text, int count) throws InterruptedException {
        // Text must match exactly, and a later row with the same text overrides an earlier one; no
        // match leaves row null, so performClick throws. A count of 0 is for taps that leave the
        // level, such as opening a screen or popup or closing. With a count, tap(menu, "交通違規", 3)
        // returns only once the second level's three rows are shown.
        ViewGroup rows = rows(menu);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) row = rows.getChildAt(i);
        row.performClick();
        if (count > 0) waitFor(() -> rows.getChildCount() == count);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text in one step rather than by key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks id and returns the toast that follows. */
    private static String click(Activity a, int id) throws InterruptedException {
        // Cleared first so that a toast left from an earlier step is not taken for this click's;
        // the wait ends at the first toast after the click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The background must be a GradientDrawable; its default fill color is what the tests compare
     * with the expected colors.
     */
    private static int color(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    /** What the server replacement answers at path, or null for a 404. */
    private static String server(String path) throws IOException {
        // A 404 reads as null and any other readable answer as UTF-8 text. Other error codes make
        // getInputStream throw IOException.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.agency.example" + path).openConnection();
        if (c.getResponseCode() == 404) return null;
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Asks for a code on a's get-code button and returns the one the server sent. */
    private static String smsCode(Activity a, String phone) throws Exception {
        // The last code sent before the click is remembered, so an older code for the same phone
        // is not mistaken for the new one. Polling stops once the value differs, including a
        // change from null to a code.
        String before = server("/debug/lastsms?phone=" + phone);
        a.findViewById(R.id.get_sms_code).performClick();
        String[] code = new String[1];
        waitFor(() -> {
            try {
                // The assignment inside the comparison keeps each polled value, so code[0] holds
                // the new code when the wait ends; the one-element array lets the lambda write it.
                return !Objects.equals(before, code[0] = server("/debug/lastsms?phone=" + phone));
            } catch (IOException e) {
                // The poll's lambda cannot throw a checked exception, so IOException is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        // Returning only after the countdown shows lets callers rely on the button already
        // counting, as the test that taps it a second time does.
        waitFor(() -> text(a, R.id.get_sms_code).endsWith(a.getString(R.string.form_second)));   // the countdown
        return code[0];
    }

    @Test
    public void menuTreeActsByEachRowsAction() throws Exception {
        ComplaintORPraiseMenuActivity menu = menu();
        // The bar and header show the complaint item that home opened.
        assertEquals("投訴", text(menu, R.id.public_bar_text));
        assertEquals("投訴類別", text(menu, R.id.text_content));
        assertEquals("交通違規|警員服務|投訴須知|個案查詢|熱線|關閉", texts(rows(menu)));
        // The first and third rows are told apart by different background colors.
        assertEquals(Color.parseColor("#F0AD4E"), color(rows(menu).getChildAt(0)));
        assertEquals(Color.parseColor("#5BC0DE"), color(rows(menu).getChildAt(2)));

        tap(menu, "交通違規", 3);                      // 900: the next level
        assertEquals("交通違規", text(menu, R.id.public_bar_text));
        assertEquals("違例泊車|噪音|返回", texts(rows(menu)));
        // Going up restores all six top rows, which the later taps in this test look for.
        tap(menu, "返回", 6);                          // 901: up

        tap(menu, "投訴須知", 0);                      // 902: the page G02 names
        // The guide row opens a web screen with the page's URL and the row's own text as title.
        Intent web = awaitIntent(menu);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.agency.example/psp/cht/mobileApps/Guide.aspx", web.getStringExtra("url"));
        assertEquals("投訴須知", web.getStringExtra("title"));

        tap(menu, "個案查詢", 0);                      // 903
        Intent query = nextIntent(menu);
        assertEquals(ComplaintORPraiseQueryActivity.class.getName(), query.getComponent().getClassName());
        // The query row passes its own item, 140, not the menu's item.
        assertEquals("140", ((ItemMenu) query.getSerializableExtra("itemMenu")).getId());

        tap(menu, "警員服務", 0);                      // 904
        Intent terms = nextIntent(menu);
        assertEquals(ComplaintORPraiseTermsActivity.class.getName(), terms.getComponent().getClassName());
        // The police-service row sends both its own item and the top-level item, 100, that the
        // menu came from.
        assertEquals("120", ((ItemMenu) terms.getSerializableExtra("itemMenu")).getId());
        assertEquals("100", ((ItemMenu) terms.getSerializableExtra("basicItemMenu")).getId());

        tap(menu, "熱線", 0);                          // 906
        // The hotline row opens a popup and dims the window to half alpha; cancel closes it and
        // restores full alpha.
        PopupWindow popup = menu.getMPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.5f, menu.getWindow().getAttributes().alpha, 0f);
        assertEquals(4, ((ViewGroup) popup.getContentView().findViewById(R.id.tel_list)).getChildCount());
        popup.getContentView().findViewById(R.id.tel_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, menu.getWindow().getAttributes().alpha, 0f);

        // Closing is left to last because it finishes the menu.
        tap(menu, "關閉", 0);                          // 905
        assertTrue(menu.isFinishing());
    }

    @Test
    public void termsThenFormSubmitsTheCase() throws Exception {
        ComplaintORPraiseMenuActivity menu = menu();
        tap(menu, "交通違規", 3);
        tap(menu, "違例泊車", 0);
        Activity terms = next(menu);
        WebView page = terms.findViewById(R.id.webView);
        // The terms page arrives as HTML data loaded with a base URL rather than as a URL, so the
        // wait is on the last loadDataWithBaseURL call.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>違例泊車</h3><p>提交前請細閱"));
        assertEquals("違例泊車", text(terms, R.id.text_title));
        View proceed = terms.findViewById(R.id.continueText);
        // Until the agree box is ticked, the continue button shows the disabled color and a tap on
        // it starts nothing.
        assertEquals(ContextCompat.getColor(terms, R.color.button_disable), color(proceed));
        proceed.performClick();
        assertNull(nextIntent(terms));
        terms.findViewById(R.id.agree).performClick();
        assertEquals(ContextCompat.getColor(terms, R.color.button_enabled), color(proceed));
        proceed.performClick();
        // Continuing swaps the terms screen for the form and finishes terms.
        ComplaintORPraiseFormActivity form = (ComplaintORPraiseFormActivity) next(terms);
        assertTrue(terms.isFinishing());
        assertEquals("違例泊車", text(form, R.id.text_title));

        type(form, R.id.text_mobile, "68880001");
        // The mobile number is typed first because smsCode taps the form's own get-code button.
        type(form, R.id.text_vocde, smsCode(form, "68880001"));
        form.findViewById(R.id.reply_yes).performClick();
        form.findViewById(R.id.area_macau).performClick();
        form.findViewById(R.id.text_street).performClick();
        // Robolectric records started activities instead of running them, so the street screen is
        // started from the recorded intent and its result is passed back with receiveResult.
        Intent streetIntent = nextIntent(form);
        ComplaintORPraiseStreetActivity streets = (ComplaintORPraiseStreetActivity) start(streetIntent);
        ListView cn = streets.getTwFragment().requireView().findViewById(R.id.listView);
        assertEquals("南灣大馬路", row(cn, 1));
        // Row 1 of the Chinese list puts its street into the address field, and the house number
        // is then appended to it.
        cn.performItemClick(cn.getAdapter().getView(1, null, cn), 1, 1);
        EditText address = streets.findViewById(R.id.edit_address);
        address.append(" 10號");
        streets.findViewById(R.id.submit).performClick();
        shadowOf(form).receiveResult(streetIntent, shadowOf(streets).getResultCode(), shadowOf(streets).getResultIntent());
        assertEquals("南灣大馬路 10號", text(form, R.id.text_street));
        type(form, R.id.text_content, "路口經常有車輛阻塞。");
        type(form, R.id.text_name, "李小明");

        // a photo picked in the gallery from a media store of one image, compressed by the form's engine
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The picker's image read permissions must all be declared in the manifest; they are
        // granted up front on the shadow application.
        String[] asked = PermissionConfig.getReadPermissionArray(form, SelectMimeType.ofImage());
        assertTrue(Arrays.asList(form.getPackageManager().getPackageInfo(form.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(asked)));
        shadowOf(form.getApplication()).grantPermissions(asked);
        OneImageMediaStore.image = photo(form);
        // external storage laid out as a device's (the picker keeps compressed files only from under Android/data/)
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(form.getCacheDir().toPath().resolve("sdcard/Android/data")));
        // Registered under the media store's authority, the one-image provider answers the
        // picker's media queries and file opens.
        Robolectric.setupContentProvider(OneImageMediaStore.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.add_photo).performClick();
        Activity gallery = next(form);
        assertTrue(gallery instanceof PictureSelectorSupporterActivity);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The wait also needs both tiles laid out, since the check button is looked up on a child
        // view.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);   // camera, image
        // Child 1 is the image; child 0 is the camera tile.
        grid.getChildAt(1).findViewById(R.id.btnCheck).performClick();
        gallery.findViewById(R.id.ps_complete_select).performClick();
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.photo_content)).getChildCount() == 1);
        assertTrue(gallery.isFinishing());
        LocalMedia photo = form.getPhotos().get(0);
        // The engine's output must be smaller than the noisy source file.
        assertTrue(new File(photo.getCompressPath()).length() < OneImageMediaStore.image.length());

        form.findViewById(R.id.submit).performClick();
        Activity result = start(awaitIntent(form));
        assertTrue(result instanceof ComplaintORPraiseFormResultActivity);
        // The result screen's file number names the case in the page URL and in the server's
        // stored copy.
        String fid = result.getIntent().getStringExtra("FID");
        String url = shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://www.agency.example/psp/cht/mobileApps/CaseUploaded.aspx?CaseID=" + fid + "&CaseType=111", url);
        // From /psp on, the URL is passed as a path to server(), and the page must show the same
        // file number.
        assertTrue(server(url.substring(url.indexOf("/psp"))).contains("檔案編號：" + fid));
        String kept = server("/debug/case?fid=" + fid);
        // These are substring checks, so key order in the stored text does not matter, but quoting
        // and spacing must match; the Pu field is checked by its start only.
        for (String field : new String[] {"\"Ph\":\"68880001\"", "\"Nr\":\"Y\"", "\"Na\":\"李小明\"", "\"Ar\":\"macau\"",
                "\"St\":\"南灣大馬路 10號\"", "\"Tx\":\"路口經常有車輛阻塞。\"", "\"NOPS\":1", "\"Pu\":\"PK"}) {
            assertTrue(field + " in " + kept, kept.contains(field));
        }
    }

    @Test
    public void formSendsNothingUntilEachFieldIsRightAndShowsAWrongCode() throws Exception {
        // A bare activity gives Screens.await a context; the two items are the first entries of
        // the 000 and 110 menus.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        ItemMenu top = ((List<ItemMenu>) Screens.await(any, cb -> DataUtils.getIndexMenu("000", cb))[0]).get(0);
        ItemMenu item = ((List<ItemMenu>) Screens.await(any, cb -> DataUtils.getIndexMenu("110", cb))[0]).get(0);
        Activity form = start(new Intent(any, ComplaintORPraiseFormActivity.class).putExtra("basicItemMenu", top).putExtra("itemMenu", item));
        // Each submit shows only the message for the first field still wrong, in this order:
        // phone, code, reply, area, street and content.
        assertEquals(form.getString(R.string.form_verify_enter_correct_phone), click(form, R.id.submit));
        type(form, R.id.text_mobile, "5888000");
        // A seven-digit number is refused by the get-code button as well as by submit.
        assertEquals(form.getString(R.string.form_verify_enter_correct_phone), click(form, R.id.get_sms_code));
        type(form, R.id.text_mobile, "68880001");
        String code = smsCode(form, "68880001");
        form.findViewById(R.id.get_sms_code).performClick();       // ignored while counting down
        assertEquals(form.getString(R.string.form_verify_enter_vcode), click(form, R.id.submit));
        // A wrong code passes the local checks and is reported only after every other field is
        // right.
        type(form, R.id.text_vocde, code + "1");
        assertEquals(form.getString(R.string.form_verify_choose_reply), click(form, R.id.submit));
        form.findViewById(R.id.reply_no).performClick();
        assertEquals(form.getString(R.string.form_verify_choose_area), click(form, R.id.submit));
        // Picking a street before an area is refused with the same message submit gives.
        assertEquals(form.getString(R.string.form_verify_choose_area), click(form, R.id.text_street));
        form.findViewById(R.id.area_other).performClick();
        assertEquals(form.getString(R.string.form_verify_choose_street), click(form, R.id.submit));
        form.findViewById(R.id.text_street).performClick();
        Intent streetIntent = nextIntent(form);
        // The street screen is told which area to list.
        assertEquals("other", streetIntent.getStringExtra("area"));
        shadowOf(form).receiveResult(streetIntent, Activity.RESULT_OK, new Intent().putExtra("street", "氹仔廣東大馬路"));
        form.findViewById(R.id.area_macau).performClick();          // a street of the other area is dropped
        assertEquals("", text(form, R.id.text_street));
        assertEquals(form.getString(R.string.form_verify_choose_street), click(form, R.id.submit));
        shadowOf(form).receiveResult(streetIntent, Activity.RESULT_OK, new Intent().putExtra("street", "新馬路"));
        assertEquals(form.getString(R.string.form_verify_enter_content), click(form, R.id.submit));
        type(form, R.id.text_content, "噪音");
        // The ignored tap sent no second code: the server's last code for the number is still the
        // one read earlier.
        assertEquals(code, server("/debug/lastsms?phone=68880001"));
        assertEquals(form.getString(R.string.form_validated_code_error), click(form, R.id.submit));
        assertNull(nextIntent(form));
    }

    @Test
    public void streetScreenListsBothLanguagesSearchesAndTakesACustomAddress() throws Exception {
        ComplaintORPraiseStreetActivity streets = (ComplaintORPraiseStreetActivity) start(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ComplaintORPraiseStreetActivity.class).putExtra("area", "macau"));
        ListView cn = streets.getTwFragment().requireView().findViewById(R.id.listView);
        ListView pt = streets.getPtFragment().requireView().findViewById(R.id.listView);
        // The macau area lists 32 streets, and each street is shown in both languages.
        assertEquals(32, cn.getAdapter().getCount());
        assertEquals("新馬路", row(cn, 0));
        assertEquals("Avenida de Almeida Ribeiro", row(pt, 0));
        // A Portuguese keyword filters both lists, so the Chinese list keeps only the matching
        // street's Chinese name.
        type(streets, R.id.editTxtKeys, "Praia");
        streets.findViewById(R.id.btnSearch).performClick();
        assertEquals("南灣大馬路", row(cn, 0));
        assertEquals(1, cn.getAdapter().getCount());
        assertEquals(1, pt.getAdapter().getCount());
        // Clearing the search restores the full list.
        streets.findViewById(R.id.clear).performClick();
        assertEquals(32, pt.getAdapter().getCount());
        type(streets, R.id.editTxtKeys, "大馬路");
        streets.findViewById(R.id.btnSearch).performClick();
        // A Chinese keyword filters too, here down to 15 streets.
        assertEquals(15, cn.getAdapter().getCount());
        // Choosing from the Portuguese list moves to the third page, hides the tabs and fills the
        // address with the Portuguese name.
        pt.performItemClick(pt.getAdapter().getView(0, null, pt), 0, 0);
        assertEquals(2, ((ViewPager) streets.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, streets.findViewById(R.id.tabLayout).getVisibility());
        EditText address = streets.findViewById(R.id.edit_address);
        assertEquals("Avenida da Praia Grande", address.getText().toString());
        // An address of only a space is refused, and the screen stays open.
        address.setText(" ");
        assertEquals(streets.getString(R.string.form_verify_enter_address), click(streets, R.id.submit));
        assertFalse(streets.isFinishing());
        // Cancel returns to the first page with the search box showing.
        streets.findViewById(R.id.cancel).performClick();
        assertEquals(0, ((ViewPager) streets.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, streets.findViewById(R.id.searchLayout).getVisibility());
        ((ViewPager) streets.findViewById(R.id.viewPager)).setCurrentItem(2);
        // An address typed freely on the third page comes back as the street with RESULT_OK.
        address.setText("澳門某處 1號");
        streets.findViewById(R.id.submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(streets).getResultCode());
        assertEquals("澳門某處 1號", shadowOf(streets).getResultIntent().getStringExtra("street"));

        // turned: the fragment manager makes the street pages again, with their language and area, and they search
        ComplaintORPraiseStreetActivity turned = Robolectric.buildActivity(ComplaintORPraiseStreetActivity.class,
                new Intent(streets, ComplaintORPraiseStreetActivity.class).putExtra("area", "macau")).setup().recreate().get();
        // The getters return the rebuilt fragments, so the same lookups work on the recreated
        // screen.
        ListView turnedPt = turned.getPtFragment().requireView().findViewById(R.id.listView);
        assertEquals(32, turnedPt.getAdapter().getCount());
        assertEquals("Avenida de Almeida Ribeiro", row(turnedPt, 0));
        type(turned, R.id.editTxtKeys, "Praia");
        turned.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, turnedPt.getAdapter().getCount());
    }

    /** A media store that holds one image: its row for each query, its bytes for each open. */
    public static class OneImageMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the form test sets the file
         * before registering the provider and opening the picker.
         */
        static File image;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The older query form carries no bundle, so no limit applies and the row is always
            // returned.
            return query(uri, projection, (Bundle) null, null);
        }

        /** The one row on the first page; none after it. */
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            // Each requested column is filled from this map, and any column it lacks reads as
            // null; width and height match the 1200 by 900 photo.
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.MediaColumns._ID, 1L);
            row.put(MediaStore.MediaColumns.DATA, image.getPath());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, image.getName());
            row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.MediaColumns.SIZE, image.length());
            row.put(MediaStore.MediaColumns.WIDTH, 1200);
            row.put(MediaStore.MediaColumns.HEIGHT, 900);
            row.put(MediaStore.MediaColumns.BUCKET_ID, 1L);
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.MediaColumns.DATE_ADDED, image.lastModified() / 1000);
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, image.lastModified() / 1000);
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            // Only the first page gets the row: an offset of 0 matches, while a limit such as "60
            // offset 60" yields an empty cursor.
            String limit = queryArgs == null ? null : queryArgs.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);   // "60 offset 0"
            if (limit == null || limit.matches("\\d+ offset 0")) cursor.addRow(values);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any uri opens the same file, read only.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String row(ListView list, int i) {
        // Builds the row view fresh with no view to recycle; the row must be a TextView.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    /** A camera-sized JPEG of noise, large enough for the compress engine to shrink. */
    private static File photo(Activity a) throws IOException {
        // Seed 1 gives the same pixels on each run. Each pixel is forced opaque with random color
        // bits, and JPEG compresses such noise poorly, so the file stays large enough to shrink.
        int[] pixels = new int[1200 * 900];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        File file = new File(a.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void caseQueryByFileOrByMobileListsTheCases() throws Exception {
        ComplaintORPraiseMenuActivity menu = menu();
        tap(menu, "個案查詢", 0);
        Intent queryIntent = nextIntent(menu);
        Activity query = start(queryIntent);
        type(query, R.id.text_archives_no, "F202401020001");                // Q01
        query.findViewById(R.id.submit).performClick();
        // The query screen finishes once it has opened the results.
        Activity result = start(awaitIntent(query));
        assertTrue(query.isFinishing());
        assertEquals("個案查詢", text(result, R.id.text_title));
        ListView cases = result.findViewById(R.id.archives_listview);
        assertEquals(1, cases.getAdapter().getCount());
        // A row holds label-and-value pairs; values() reads the value of each of the seven.
        ViewGroup row = (ViewGroup) cases.getAdapter().getView(0, null, cases);
        assertEquals("F202401020001|陳大文|2024-01-02 09:30|違例泊車|路口經常有車輛違例泊車。|處理中|需要回覆", values(row));
        // The sixth pair's label is the status label followed by a full-width colon and a space.
        assertEquals(query.getString(R.string.lb_case_status) + "： ", ((TextView) ((ViewGroup) row.getChildAt(5)).getChildAt(0)).getText());

        query = start(new Intent(queryIntent));                              // the seeded case's number
        type(query, R.id.text_mobile, "60000000");
        // The code is asked for on the same screen that will submit it.
        String code = smsCode(query, "60000000");
        type(query, R.id.text_vocde, "x" + code);                           // no number is let through without its code
        assertEquals(query.getString(R.string.form_validated_code_error), click(query, R.id.submit));
        type(query, R.id.text_vocde, code);
        query.findViewById(R.id.submit).performClick();
        cases = start(awaitIntent(query)).findViewById(R.id.archives_listview);
        // Only the first case's file number is compared.
        assertEquals("F202401020001", values((ViewGroup) cases.getAdapter().getView(0, null, cases)).split("\\|")[0]);
    }

    @Test
    public void caseQueryChecksInputAndCodeAndTellsOfNoCase() throws Exception {
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 3 of the 100 menu is the case query item, the fourth row of the top menu.
        ItemMenu item = ((List<ItemMenu>) Screens.await(any, cb -> DataUtils.getIndexMenu("100", cb))[0]).get(3);
        Activity query = start(new Intent(any, ComplaintORPraiseQueryActivity.class).putExtra("itemMenu", item));
        // With nothing typed, submit is refused with the prompt string.
        assertEquals(query.getString(R.string.complaint_or_praise_form_result_prompt), click(query, R.id.submit));
        type(query, R.id.text_archives_no, "F000");
        // An unknown file number ends in the no-data toast.
        assertEquals(query.getString(R.string.form_not_data), click(query, R.id.submit));
        // A four-digit number is refused by the get-code button and by submit.
        type(query, R.id.text_mobile, "6123");
        assertEquals(query.getString(R.string.form_verify_enter_correct_phone), click(query, R.id.get_sms_code));
        assertEquals(query.getString(R.string.form_verify_enter_correct_phone), click(query, R.id.submit));
        type(query, R.id.text_mobile, "69990802");
        assertEquals(query.getString(R.string.form_verify_enter_vcode), click(query, R.id.submit));
        String code = smsCode(query, "69990802");                            // C02, then C01 and Q02
        type(query, R.id.text_vocde, "x" + code);
        assertEquals(query.getString(R.string.form_validated_code_error), click(query, R.id.submit));
        type(query, R.id.text_vocde, code);
        // The right code for a number with no cases ends in the same no-data toast, and no screen
        // opens.
        assertEquals(query.getString(R.string.form_not_data), click(query, R.id.submit));
        assertNull(nextIntent(query));
    }

    private static String values(ViewGroup row) {
        // Each row child is a pair whose child 0 is the label and child 1 the value; the values
        // are joined with "|" as in texts().
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) b.append(i == 0 ? "" : "|").append(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText());
        return b.toString();
    }
}
