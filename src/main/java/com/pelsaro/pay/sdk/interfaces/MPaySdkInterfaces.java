/*
 * Declares three callback methods, each handed a PayResult, for implementers to handle.
 */
package com.pelsaro.pay.sdk.interfaces;

import com.pelsaro.pay.sdk.base.PayResult;

public interface MPaySdkInterfaces {
    void AliPayInterfaces(PayResult payResult);

    //WeChatPay callback
    void WeChatPayInterfaces(PayResult payResult);

    void MPayInterfaces(PayResult payResult);
}
