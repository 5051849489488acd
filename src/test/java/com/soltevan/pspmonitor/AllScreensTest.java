/*
 * A Robolectric smoke test that opens every screen in turn with the extras its caller would send.
 * The test server is started once for the class, and the test then builds one intent per screen,
 * some with values fetched through DataUtils. Each screen is launched through create, start and
 * resume and must have a content view; if it is a LifecycleOwner, it must also have reached
 * RESUMED. It is then torn down before the next one starts.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.soltevan.pspmonitor.acitvity.*;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.*;
import com.soltevan.pspmonitor.acitvity.register.*;
import com.soltevan.pspmonitor.acitvity.violationQuery.*;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every screen of the build opens with the extras its caller gives it. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    /**
     * Runs once, before the only test and the DataUtils calls it makes while building intents.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Takes extras as alternating key and value, with each key a String. The value's runtime type
     * picks the bundle method: Integer, Boolean and String each get their own putter, and anything
     * else is cast to Serializable. A non-serializable value therefore throws ClassCastException,
     * and an odd count throws ArrayIndexOutOfBoundsException on the missing value. So "key_count",
     * 2 stores an int, while "key_count", "2" stores a string.
     */
    private static Intent intent(Class<? extends Activity> screen, Object... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString((String) extras[i], (String) value);
            } else {
                bundle.putSerializable((String) extras[i], (Serializable) value);
            }
        }
        // The class name in this intent's component is what the test later loads to build the
        // activity, so intent and launched screen always match.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // One menu item serves every complaint-or-praise screen below, both as itemMenu and as
        // basicItemMenu.
        ItemMenu item = new ItemMenu();
        item.setId("120");
        item.setCh("投訴");
        item.setPt("Queixa");
        item.setUft("Terms.aspx");
        // An empty ArrayList is Serializable, so it passes the cast in intent() as the query
        // result screen's list.
        ArrayList<Object> none = new ArrayList<>();
        // Copied into an ArrayList so the value is Serializable whatever list DataUtils returns,
        // since intent() casts anything that is not Integer, Boolean or String.
        ArrayList<MarkInfo> points = new ArrayList<>(DataUtils.getMarkInfo(org.robolectric.RuntimeEnvironment.getApplication()));
        String plate = "MA-12-34";
        // List.of builds every intent up front, in the order the screens open. The news screen's
        // extra is the first item DataUtils returns, so an empty news list throws here before any
        // screen opens.
        List<Intent> intents = List.of(
                intent(disclaimerActivity.class),
                intent(MenuActivity.class, "menu", 0, "text", "menu"),
                intent(SettingActivity.class),
                intent(PrivacyActivity.class, "html", "c.html", "title", "terms"),
                intent(WebActivity.class, "url", "https://www.agency.example/psp/cht/mobileApps/Guide.aspx", "title", "web", "isBack", true),
                intent(MessageWebActivity.class, "url", "https://www.agency.example/psp/cht/mobileApps/Notice.aspx", "title", "push"),
                intent(MessageInfoPSPActivity.class, "message", "text"),
                intent(NewsListActivity.class, "isBack", true),
                intent(NewsActivity.class, "news", DataUtils.getNews(1, 1, "C").get(0)),
                intent(MapActivity.class, "isBack", true),
                intent(MapInfoActivity.class, "markInfo", points),
                intent(CamActivity.class, "isBack", true),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity.class, "isBack", true),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.EnterNumbersActivity.class, "type", "L"),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.ResultActivity.class, "type", "L", "number", plate),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.FindDetailedActivity.class, "type", "L", "number", plate),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.DetailedResultActivity.class, "type", "L", "number", plate,
                        "bodyNumber", "2345", "queryType", "key_queryticket_carmoto", "firstKey", "", "secondKey", ""),
                intent(IndictmentNoActivity.class, "type", "key_queryticket_indictment"),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.ChoosePayTicketActivity.class, "type", "L", "number", plate,
                        "bodyNumber", "2345", "queryType", "key_queryticket_carmoto", "firstKey", "", "secondKey", ""),
                intent(com.soltevan.pspmonitor.acitvity.violationQuery.ComfirePayTicketActivity.class, "type", "L", "number", plate,
                        "bodyNumber", "2345", "queryType", "key_queryticket_carmoto", "firstKey", "", "secondKey", "", "datas", "[]"),
                intent(PlayWebActivity.class, "url", "https://www.agency.example/psp/cht/mobileApps/PayDetail.aspx"),
                intent(ChoosePaymentWayActivity.class, "type", "L", "number", plate, "bodyNumber", "2345", "TXID", "TX1", "AMT", "900", "key_count", 2),
                intent(PaymentResultActivity.class, "type", "L", "number", plate, "bodyNumber", "2345", "TXID", "TX1", "AMT", "900",
                        "key_count", "2", "out_trade_no", "TX1", "key_payment_time", "2026-12-17 10:00", "key_payment_result", "{\"resultStatus\":\"4000\"}"),
                intent(PaySuccessActivity.class),
                intent(RegisterIndexActivity.class, "isBack", true),
                intent(Step1Activity.class),
                intent(Step2Activity.class, "type", "L"),
                intent(Step3Activity.class, "type", "L", "number", plate),
                intent(ResultsActivity.class, "re", 0, "ms", "ok", "number", plate),
                intent(ComplaintORPraiseMenuActivity.class, "basicItemMenu", item),
                intent(ComplaintORPraiseTermsActivity.class, "basicItemMenu", item, "itemMenu", item),
                intent(ComplaintORPraiseFormActivity.class, "itemMenu", item),
                intent(ComplaintORPraiseFormResultActivity.class, "itemMenu", item, "FID", "F202401020001"),
                intent(ComplaintORPraiseStreetActivity.class, "area", "macau"),
                intent(ComplaintORPraiseQueryActivity.class, "itemMenu", item),
                intent(ComplaintORPraiseQueryResultActivity.class, "itemMenu", item, "queryItems", none));
        for (Intent intent : intents) {
            // The activity class is recovered from the component name; setup drives the screen
            // through create, start and resume before the checks.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity screen = controller.get();
            // The short class name is the assertion message, so a failure names the screen that
            // broke.
            assertNotNull(intent.getComponent().getShortClassName(), screen.getWindow().getDecorView().findViewById(android.R.id.content));
            // Only LifecycleOwner screens expose a lifecycle to check; other screens pass on the
            // content-view check alone.
            if (screen instanceof LifecycleOwner) {
                assertEquals(intent.getComponent().getShortClassName(), Lifecycle.State.RESUMED,
                        ((LifecycleOwner) screen).getLifecycle().getCurrentState());
            }
            controller.pause().stop().destroy();          // left, as a user leaves it: the camera screen's thread stops
        }
    }
}
