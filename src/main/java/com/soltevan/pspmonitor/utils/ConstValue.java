/*
 * Shared constants: int result codes, String keys, the app ID and notify URL, the parameter names
 * passed to the payment SDK, and three payment URLs that GlobalStore picks from by mode.
 */
package com.soltevan.pspmonitor.utils;

public class ConstValue {

    public static final String APPID = "YOUR_MPAY_APP_ID";
    /**
     * The int codes defined here, -1, 0, 1, 99, 100, 101 and 102, all differ, so one value names
     * one outcome.
     */
    public static final int KEY_GET_QPAY_TICKETS_SUCCESS = 100;
    public static final int KEY_GET_DUP_TICKETS_SUCCESS = 101;
    //获得的qTxId
    public static final int KEY_GET_QTxId_SUCCESS = 102;

    public static final int KEY_GET_REPEAT_SUCCESS = 99;

    //获得info的，成功返回1
    public static final int KEY_GET_INFO_SUCCESS = 1;
    public static final int KEY_NETWORK_ERROR = -1;
    /**
     * The String keys below are each distinct, so none shadows another.
     */
    public static final String KEY_REPEAT_NO_RECORD = "key_repeat_no_record";

    public static final String KEY_HAS_REPEAT = "key_has_repeat";

    public static final String KEY_REPEAT_CAR_INFO = "key_repeat_car_info";

    //待支付tickets
    public static final String KEY_PAY_TICKET_INFO = "key_pay_ticket_info_list";

    public static final String KEY_DUP_TICKET_REPEAT = "key_dup_ticket_repeat";

    public static final String KEY_QueryTicket_Indictment_HKCar = "key_queryticket_indictment_hkcar";
    public static final String KEY_QueryTicket_Indictment_Pedestrian = "key_queryticket_indictment_pedestrian";
    public static final String KEY_QueryTicket_CarMoto = "key_queryticket_carmoto";

    public static final String KEY_PAYMENT_TIME = "key_payment_time";

    public static final String KEY_PAYMENT_RESULT = "key_payment_result";
    public static final String KEY_COUNT = "key_count";

    //自己服务器后台
    public static final String NOTIFY_URL = "https://203.0.113.3/WebticketMPay/notify.aspx";

    //sdk返回的参数
    public static final String KEY_MPAY_PAYMENT_SUCCESS = "9000";
    public static final int KEY_REQUEST_MPAY_SUCCESS = 0;

    //传入sdk的参数
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_NOTIFY_URL = "notify_url";
    public static final String KEY_OUT_TRADE_NO = "out_trade_no";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_TOTAL_AMOUNT = "total_amount";

    /**
     * GlobalStore.getInstance copies one of these three into mpay_url: SIT for mode "sit", UAT for
     * "uat" and PROD otherwise.
     */
    public static final String MPAY_URL_PROD = "https://pay.macaupass.com/macaupay_sdk3/MerchantmerchantPayApp";
    public static final String MPAY_URL_UAT = "https://203.0.113.2/macaupay_sdk3/MerchantmerchantPayApp";
    public static final String MPAY_URL_SIT = "https://203.0.113.1:40001/macaupay_sdk3/MerchantmerchantPayApp";

    public static final String KEY_TXID = "TXID";
    public static final String KEY_AMT = "AMT";
}
