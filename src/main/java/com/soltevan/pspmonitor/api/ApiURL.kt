/*
 * Holds the server endpoints as mutable companion fields, most exposed to Java as static fields
 * through @JvmField. Each URL is built once, when the companion is first initialized, by joining
 * basicURL with a path. For most service calls this is followed by a request query holding a JSON
 * object with Tag, ID, Enc and Body keys. Markers such as #ANDROID_ID#, #Body# and #PhotoID# stay
 * as literal text, and nothing in this class fills them in. Because the strings are fixed at
 * initialization, assigning basicURL or enc later does not change URLs already built.
 */
package com.soltevan.pspmonitor.api

/**
 * API URL static class
 */
class ApiURL {
    companion object {
        @JvmField
        var basicURL = "https://www.agency.example"
        var test_basicURL = "http://203.0.113.10"
        @JvmField
        var enc = true;

        /**
         * Unlike the #Body# URLs, this one and qPortOTimeUrl carry a fixed Body value and always
         * write Enc as true.
         */
        @JvmField
        var qPortStatusUrl = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qPortStatus4\",\"ID\":\"" + "#ANDROID_ID#" + "\",\"Enc\":" + true + ",\"Body\":\"FqzCnORu=" + "0KCTWS8tDo8" + "\"}"
        @JvmField
        var qPortOTimeUrl = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qPortOTime\",\"ID\":\"" + "#ANDROID_ID#" + "\",\"Enc\":" + true + ",\"Body\":\"FqzCnORu=" + "0KCTWS8tDo8" + "\"}"
        @JvmField
        var qTicketUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qTicket\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var qPayTicket: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qPayTicket\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var qTicketList: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qTicketList2\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var lGpsUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"LGps\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}"
        @JvmField
        var installLogUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"Linstall\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}"
        @JvmField
        var LopenUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"Lopen\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}"
        /**
         * A plain query-string URL rather than a JSON request; its four # markers sit in place of
         * parameter values.
         */
        @JvmField
        var qTicketIMGUrl: String = basicURL+"/webticket/ShowImage.aspx?PhotoID=#PhotoID#&m=#m#&k=#k#&c=#c#"
        /**
         * A direct text file path, with no request query.
         */
        @JvmField
        var versionUrl: String = basicURL+"/pspappsservices/version_android.txt"
        /**
         * The qMap, qsms, qpspnews and qpspnewsdtl requests put the literal Tocken in ID instead
         * of #ANDROID_ID#. This one also carries a fixed Body.
         */
        @JvmField
        var qMapUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qMap\",\"ID\":\"" + "Tocken" + "\",\"Enc\":true,\"Body\":\"FFu9=" + "wLCxCoZwDo8" + "\"}"
        @JvmField
        var qsms: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qsms\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}"
        @JvmField
        var qpspnews: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qpspnews\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}"
        @JvmField
        var qpspnewsdtl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qpspnewsdtl\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}"
        @JvmField
        var qVehicleUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qVehicle\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var qPayTicketsUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qPayTickets\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var qDupTxUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qDupTx\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var qGetTxIDUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qgetgovpaytxid\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        /**
         * Enc is written as false here, whatever enc holds.
         */
        @JvmField
        var qePayStsUrl: String = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qePaySts\",\"ID\":\"#ANDROID_ID#\",\"Enc\":false,\"Body\":\"#Body#\"}"


        /**
         * Three %s format slots, filled in order: a path segment, the page name, and the CaseType
         * value.
         */
        @JvmField
        var TERMS_API: String = basicURL+"/psp/%s/mobileApps/%s?CaseType=%s"
        /**
         * The first %s is a path segment; the next two fill CaseID and CaseType.
         */
        @JvmField
        var CASE_SUCCESS_API:String = basicURL+"/psp/%s/mobileApps/CaseUploaded.aspx?CaseID=%s&CaseType=%s"
        @JvmField
        var PUSH_URL = basicURL+"/pspappsservices/saveClient.aspx"
        /**
         * The G01, G02 and C02 requests put a space after each comma in their JSON, unlike the
         * other requests.
         */
        @JvmField
        var G01_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"G01\", \"ID\":\"#ANDROID_ID#\", \"Enc\":" + enc + ", \"Body\":\"#Body#\"}"
        @JvmField
        var G02_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"G02\", \"ID\":\"#ANDROID_ID#\", \"Enc\":" + enc + ", \"Body\":\"#Body#\"}"
        @JvmField
        var G03_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"G03\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var SMS_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"C02\", \"ID\":\"#ANDROID_ID#\", \"Enc\":" + enc + ", \"Body\":\"#Body#\"}"
        /**
         * The same endpoint as the defaultcss requests, but with no request query attached.
         */
        @JvmField
        var UPLOAD_IMAGE_API = basicURL + "/pspappsservices/defaultcss.aspx"
        /**
         * Holds only the JSON request, with no host or path, and Enc fixed at false. It does not
         * use basicURL.
         */
        @JvmField
        var COMPLAINT_OR_PRAISE_API_S02 = "{\"Tag\":\"S02\",\"ID\":\"#ANDROID_ID#\",\"Enc\":false,\"Body\":\"#Body#\"}"
        @JvmField
        var COMPLAINT_OR_PRAISE_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"S01\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var VERIFY_SMS_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"C01\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var QUERY_CASE_MOBILE_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"Q02\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        @JvmField
        var QUERY_CASE_FID_API = basicURL+"/pspappsservices/defaultcss.aspx?request={\"Tag\":\"Q01\",\"ID\":\"#ANDROID_ID#\",\"Enc\":" + enc + ",\"Body\":\"#Body#\"}"
        /**
         * Lives under webticketVCI rather than pspappsservices.
         */
        @JvmField
        var CREATE_BOC_CASHIER_API = basicURL+ "/webticketVCI/govboc/CreateBocCashier.aspx"
        /**
         * Written out in full rather than built from basicURL, so it keeps its host whatever
         * basicURL holds.
         */
        @JvmField
        var CAM_STAT_PREFIX_API = "https://www.agency.example/psp/pspmonitor/statistic/"
        /**
         * Sends a fixed all-digit ID in place of the #ANDROID_ID# marker.
         */
        @JvmField
        var QUERY_INDICTMENT_First_API = basicURL+"/pspappsservices/default.aspx?request={\"Tag\":\"qTicketType\", \"ID\":\"0000000000\", \"Enc\":" +enc + ", \"Body\":\"#Body#\"}"
    }
}
