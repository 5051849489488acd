/*
 * Turns a payment SDK PayResult into a user-facing message by matching its result status against
 * fixed codes and loading the matching Android string resource.
 */
package com.soltevan.pspmonitor.utils;

import android.content.Context;

import com.pelsaro.pay.sdk.base.PayResult;

import gov.fsm.cpsp.R;

public class StringUtils {
    public static String getMpayResultToString(Context context, PayResult resultInfo) {
        String msg;
        // A null status throws NullPointerException in a String switch; a status of "9000", equal
        // to KEY_MPAY_PAYMENT_SUCCESS, yields the pay_success text.
        switch (resultInfo.getResultStatus()) {
            case ConstValue.KEY_MPAY_PAYMENT_SUCCESS:
                msg = context.getString(R.string.pay_success);
                break;
            case "0001":
                msg = context.getString(R.string.pay_large_amt);
                break;
            case "1000":
                msg = context.getString(R.string.sign_fail);
                break;
            case "4000":
                msg = context.getString(R.string.order_pay_fail);
                break;
            case "4004":
                msg = context.getString(R.string.order_pay_invalid);
                break;
            case "4044":
                msg = context.getString(R.string.order_amt_invalid);
                break;
            case "5000":
                msg = context.getString(R.string.order_pay_error);
                break;
            case "6001":
                msg = context.getString(R.string.user_cancel_payment);
                break;
            case "6002":
                msg = context.getString(R.string.network_error);
                break;
            // Any unlisted status returns an empty string rather than null, so an unknown code
            // shows up as empty text.
            default:
                msg = "";
                break;
        }
        return msg;
    }
}
