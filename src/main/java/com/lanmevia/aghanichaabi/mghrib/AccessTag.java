/*
 * Token type that code outside this package cannot construct.
 */
package com.lanmevia.aghanichaabi.mghrib;

public final class AccessTag {
    private AccessTag() {
    }

    AccessTag(byte marker) {
        this();
    }
}
