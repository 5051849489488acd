/*
 * Stand-in for the MPay payment SDK (com.pelsaro.pay.sdk.MPaySdk), a billing service that is not
 * rebuilt: no wallet takes the order, so every payment answers unpaid. mPay reports status "4000"
 * (the order was not paid) to the caller's MPayInterfaces on the main thread's next turn, as the
 * real SDK reports after the wallet returns.
 */
package com.pelsaro.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;

public final class MPaySdk {
    private static final String STATUS_NOT_PAID = "4000";

    private MPaySdk() {
    }

    /** Chooses the wallet's environment (0 production, 1 SIT, 2 UAT); the stand-in reaches none. */
    public static void setEnvironmentType(int type) {
    }

    public static void mPay(Activity activity, String order, final MPaySdkInterfaces callback) {
        final PayResult result = new PayResult();
        result.setResultStatus(STATUS_NOT_PAID);
        new Handler(Looper.getMainLooper()).post(() -> callback.MPayInterfaces(result));
    }
}
