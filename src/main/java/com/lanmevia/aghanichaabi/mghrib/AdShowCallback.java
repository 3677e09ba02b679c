package com.lanmevia.aghanichaabi.mghrib;

/**
 * Told by an ad network how showing an ad went.
 */
public interface AdShowCallback {
}
