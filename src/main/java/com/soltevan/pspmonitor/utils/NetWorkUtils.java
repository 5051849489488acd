/*
 * Reports the device's IPv4 address as text. It returns null straight away unless the connectivity
 * service has an active network that is connected. Otherwise it walks the network interfaces and
 * takes the first IPv4 address that is not loopback.
 */
package com.soltevan.pspmonitor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {

    /**
     * The device's IPv4 address, or null when no network is connected or none has an address.
     */
    public static String getIPAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback and IPv6 addresses are passed over; with several interfaces up,
                    // enumeration order decides which address wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure listing the interfaces is printed and ends in null, the same result as
            // finding no address at all.
            e.printStackTrace();
        }
        return null;
    }
}
