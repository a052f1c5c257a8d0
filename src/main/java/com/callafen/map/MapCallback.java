package com.callafen.map;

/**
 * Told by MapView once its map exists, so callers can start adding markers and lines.
 */
public interface MapCallback {
    void onMapReady();
}
