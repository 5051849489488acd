package com.soltevan.pspmonitor.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.soltevan.pspmonitor.api.DataUtils;

/**
 * Sends the app-open log (Lopen): the type of the active network (Nw) and the phone number (Pn),
 * each empty when it cannot be read.
 */
public class OpenThread extends Thread {

    private final Context context;

    public OpenThread(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        DataUtils.sendLopenUrl(getNetworkType(), getPhoneNumber());
    }

    private String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    private String getPhoneNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            // READ_PHONE_STATE, which IndexActivity asks for, was not granted
            return "";
        }
    }
}
