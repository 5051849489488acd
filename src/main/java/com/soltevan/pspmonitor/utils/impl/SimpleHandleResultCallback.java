/*
 * A base HandleResultCallback whose success, failure and finally methods do nothing, so subclasses
 * override only what they need. onCatchException alone does something: it shows a long toast on
 * the given activity's UI thread.
 */
package com.soltevan.pspmonitor.utils.impl;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.widget.Toast;

import gov.fsm.cpsp.R;

public class SimpleHandleResultCallback implements HandleResultCallback {

    /**
     * When null, onCatchException shows nothing.
     */
    Activity activity = null;

    public SimpleHandleResultCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinally() {

    }

    @Override
    public void onFail(String errorMsg, Object obj) {

    }

    @Override
    public void onCatchException(final Exception e) {
        if (activity != null) {
            // A NetworkErrorException shows network_error; any other exception shows the generic
            // system_remain message.
            if (e instanceof NetworkErrorException) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                R.string.network_error, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                R.string.system_remain, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(String successMsg, Object obj) {

    }
}
