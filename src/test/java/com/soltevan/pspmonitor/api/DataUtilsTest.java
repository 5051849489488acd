/*
 * Runs DataUtils' network calls under Robolectric against the TestServer, which is started once
 * before every test. Calls that return a Map or List are checked directly. Callback calls go
 * through Screens.await, which returns the callback's values as an array, and the tests read index
 * 0 (and index 1 for a message). Some tests chain calls in order: in paying the ticket row ids and
 * then the TXID feed the next call, and in complaintOrPraise an SMS is sent before its code is
 * read back and used.
 */
package com.soltevan.pspmonitor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.pspmonitor.Banner;
import com.soltevan.pspmonitor.MarkInfo;
import com.soltevan.pspmonitor.News;
import com.soltevan.pspmonitor.Screens;
import com.soltevan.pspmonitor.TestServer;
import com.soltevan.pspmonitor.beans.QueryItem;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;

import java.net.URL;
import java.util.List;
import java.util.Map;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote calls of api.DataUtils against the server replacement, one test per family. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    /**
     * Runs once for the class, so every test shares the one server and whatever state it keeps
     * between calls.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Each caller gets a fresh activity that Robolectric has created, started and resumed, for
     * calls that need a Context and for Screens.await.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ticketQueries() throws Exception {
        // With suffix "L", the same plate gives different results depending on its ticket data,
        // and an unknown plate gives action "0" with its own errorMsg; suffix "M" on a known plate
        // fails with a different errorMsg.
        Map withTickets = DataUtils.getQTicketUrl("MA-12-34", "L");
        assertEquals("3", withTickets.get("action"));
        assertEquals("3", withTickets.get("st"));
        assertEquals("2", DataUtils.getQTicketUrl("MB-56-78", "L").get("action"));
        Map unknown = DataUtils.getQTicketUrl("ZZ-99-99", "L");
        assertEquals("0", unknown.get("action"));
        assertEquals("8", unknown.get("errorMsg"));
        assertEquals("10", DataUtils.getQTicketUrl("MA-12-34", "M").get("errorMsg"));

        // The second argument picks the ticket set: "2345" lists three tickets, while "9999" gives
        // an errorMsg instead of a list.
        Map list = DataUtils.getQTicketListUrl("MA-12-34", "2345", "L", null);
        assertEquals("1", list.get("action"));
        assertEquals(3, ((List) list.get("list")).size());
        assertEquals("7", DataUtils.getQTicketListUrl("MA-12-34", "9999", "L", null).get("errorMsg"));

        Map shared = DataUtils.getRepeatCarInfo("MC-11-22", "L");
        assertEquals(2, ((List) shared.get("key_repeat_car_info")).size());

        // The result depends on the number's first letter in the test data: H gives "2", P gives
        // "1", and an unmatched number gives "0".
        assertEquals("2", DataUtils.getQIndictmentFirst("H240000001"));
        assertEquals("1", DataUtils.getQIndictmentFirst("P240000001"));
        assertEquals("0", DataUtils.getQIndictmentFirst("X000000000"));
        // The three-argument overload with a number and true gives errorMsg "rs2" for this pair.
        assertEquals("rs2", DataUtils.getQPayTicketUrl("P240000001", "0000000(0)", true).get("errorMsg"));
    }

    @Test
    public void paying() throws Exception {
        Activity activity = activity();
        Map payable = DataUtils.getQPayTicketUrl("MA-12-34", "2345", "L", null);
        List<RpPayTicketBean> tickets = (List<RpPayTicketBean>) payable.get("key_pay_ticket_info_list");
        assertEquals(2, tickets.size());
        // Joins the row ids with "|" and no leading bar, because the separator is skipped while
        // the builder is empty; ids A and B give "A|B".
        StringBuilder rowIds = new StringBuilder();
        for (RpPayTicketBean t : tickets) {
            rowIds.append(rowIds.length() == 0 ? "" : "|").append(t.getRowID());
        }
        // Uses the session key held in GlobalStore, and the server answers with action "102" and
        // the total AMT for the two tickets.
        Map tx = (Map) Screens.await(activity, cb -> DataUtils.getQGetTxIDUrl("", "61234567", "C",
                GlobalStore.getInstance().sessionKey, rowIds.toString(), "a@b.example", cb))[0];
        assertEquals("102", tx.get("action"));
        assertEquals("900", tx.get("AMT"));
        // A session key the server does not hold fails with errorMsg "10" instead of creating a
        // transaction.
        Map badKey = (Map) Screens.await(activity, cb -> DataUtils.getQGetTxIDUrl("", "61234567", "C", "nokey", "1", "", cb))[0];
        assertEquals("10", badKey.get("errorMsg"));

        // The cashier call takes the TXID from the call above; with the matching amount "900" it
        // gives Re "0".
        JSONObject cashier = (JSONObject) Screens.await(activity, cb -> DataUtils.createBocCashier((String) tx.get("TXID"), "900", cb))[0];
        assertEquals("0", cashier.getString("Re"));
        // Amount "1" does not match the transaction's AMT, so Re is anything but "0".
        JSONObject wrongAmount = (JSONObject) Screens.await(activity, cb -> DataUtils.createBocCashier((String) tx.get("TXID"), "1", cb))[0];
        assertTrue(!"0".equals(wrongAmount.getString("Re")));
    }

    @Test
    public void news() throws Exception {
        List<News> page = DataUtils.getNews(1, 10, "C");
        assertEquals(10, page.size());
        assertEquals("3", page.get(0).Id);
        // The bounds are inclusive. A full page for 1 to 10 followed by 2 items for 11 to 20 means
        // the data ends at 12, so 13 to 22 gives an empty list, not null.
        assertEquals(2, DataUtils.getNews(11, 20, "C").size());
        assertEquals(0, DataUtils.getNews(13, 22, "C").size());
        assertTrue(DataUtils.getNewsDetail(page.get(0).Id, "P").size() > 0);
        // An unknown id gives null, unlike getNews, which gives an empty list past the end.
        assertNull(DataUtils.getNewsDetail("999", "C"));
    }

    @Test
    public void mapBannersVersion() throws Exception {
        Activity activity = activity();
        List<MarkInfo> points = DataUtils.getMarkInfo(activity);
        assertEquals(4, points.size());
        assertTrue(points.get(0).La > 0);
        List<Banner> banners = DataUtils.getBanner(activity);
        assertEquals(2, banners.size());
        assertNotNull(DataUtils.getBitmapByUrl(banners.get(0).image));
        // Compared exactly, with a delta of 0.
        assertEquals(102f, DataUtils.getVersion().getVersion(), 0f);
    }

    @Test
    public void cameras() throws Exception {
        List<Map<String, String>> status = DataUtils.getQPortStatus();
        assertEquals(37, status.size());
        assertNotNull(DataUtils.getBitmapByUrl("https://cam.example/psp/pspmonitor/CamCapture/image11.jpg"));
    }

    @Test
    public void register() throws Exception {
        Activity activity = activity();
        DataUtils.RegisterResponse ok = DataUtils.registerCat(activity, "L", "MB-56-78", "4321", "61234567", "Chan", "1234567(8)", "C");
        assertEquals(0, ok.re);
        assertEquals(activity.getString(R.string.register_ok), ok.ms);
        // Registering the same car a second time gives the duplicate message in ms instead of
        // register_ok.
        DataUtils.RegisterResponse again = DataUtils.registerCat(activity, "L", "MB-56-78", "4321", "61234567", "Chan", "1234567(8)", "C");
        assertEquals(activity.getString(R.string.rerrormsg_11), again.ms);
        // An unknown plate gives code 8 in re, which matches the errorMsg the ticket query gives
        // for that plate.
        assertEquals(8, DataUtils.registerCat(activity, "L", "ZZ-99-99", "5678", "61234567", "Chan", "1234567(8)", "C").re);
    }

    @Test
    public void complaintOrPraise() throws Exception {
        Activity activity = activity();
        List<ItemMenu> top = (List<ItemMenu>) Screens.await(activity, cb -> DataUtils.getIndexMenu("000", cb))[0];
        assertEquals(3, top.size());
        assertEquals("900", top.get(0).getAc());
        // The argument selects the menu level; "100" returns children whose third id is "130".
        assertEquals("130", ((List<ItemMenu>) Screens.await(activity, cb -> DataUtils.getIndexMenu("100", cb))[0]).get(2).getId());

        assertEquals("0", ((JSONObject) Screens.await(activity, cb -> DataUtils.sendSMS("61112222", cb))[0]).getString("Re"));
        assertEquals("9", ((JSONObject) Screens.await(activity, cb -> DataUtils.sendSMS("51112222", cb))[0]).getString("Re"));
        // An unknown code comes back as a localized message in the second element of the array,
        // rather than as a list.
        Object[] wrongCode = Screens.await(activity, cb -> DataUtils.queryCase("61112222", "000000x", cb));
        assertEquals(activity.getString(R.string.form_validated_code_error), wrongCode[1]);
        // Reads the code that the sendSMS call above produced for this phone from the server's
        // debug address, so the next query uses a valid code.
        String code = new String(new URL("https://www.agency.example/debug/lastsms?phone=61112222").openStream().readAllBytes()).trim();
        assertEquals(0, ((List) Screens.await(activity, cb -> DataUtils.queryCase("61112222", code, cb))[0]).size());

        // The one-argument overload looks a case up by file number; a number that is not found
        // still gives a List.
        List<QueryItem> byFile = (List<QueryItem>) Screens.await(activity, cb -> DataUtils.queryCase("F202401020001", cb))[0];
        assertEquals(1, byFile.size());
        assertTrue(Screens.await(activity, cb -> DataUtils.queryCase("F000", cb))[0] instanceof List);
    }
}
