/*
 * Stand-in for the MPay payment SDK (com.pelsaro.pay.sdk.base.PayResult): the outcome of a
 * payment, a status code such as "9000" (paid). A bean for fastjson.
 */
package com.pelsaro.pay.sdk.base;

public class PayResult {
    private String resultStatus;

    public PayResult() {
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}
