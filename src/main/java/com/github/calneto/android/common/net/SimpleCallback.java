package com.github.calneto.android.common.net;

import android.app.Activity;

/**
 * The result of a task run by ThreadUtils.executeUI, delivered on the UI thread.
 */
public class SimpleCallback<T> {

    public final Activity activity;

    public SimpleCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * The task's result; code is 0.
     */
    public void onSuccess(int code, T data) {
    }

    /**
     * What the task handed on through its tag before it ended.
     */
    public void onSendData(String key, Object data) {
    }

    public void onCatchException(Exception e) {
        e.printStackTrace();
    }

    /**
     * After every outcome.
     */
    public void onFinally() {
    }
}
