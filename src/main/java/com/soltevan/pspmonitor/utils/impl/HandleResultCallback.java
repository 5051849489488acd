/*
 * Receives a request's outcome: success, failure, caught exception, and a final hook.
 */
package com.soltevan.pspmonitor.utils.impl;

public interface HandleResultCallback {
    void onFinally();

    void onFail(String errorMsg, Object obj);

    void onCatchException(Exception e);

    void onSuccess(String successMsg, Object obj);
}
