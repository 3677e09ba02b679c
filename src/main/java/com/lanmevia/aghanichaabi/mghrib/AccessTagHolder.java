/*
 * Holds one shared AccessTag, created once when the class loads.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class AccessTagHolder {
    public static final AccessTag TAG = new AccessTag((byte) 0);
}
