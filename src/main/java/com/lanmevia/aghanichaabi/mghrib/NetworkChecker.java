/*
 * Answers whether any network interface is up by walking the device's interface list.
 */
package com.lanmevia.aghanichaabi.mghrib;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

final class NetworkChecker {
    private NetworkChecker() {
    }

    /**
     * True when some network interface of the device is up.
     */
    static boolean isNetworkAvailable() {
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration, which the library returns when no interfaces exist, yields
            // false.
            while (interfaces != null && interfaces.hasMoreElements()) {
                if (interfaces.nextElement().isUp()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is printed and then treated as no network.
            e.printStackTrace();
        }
        return false;
    }
}
