/*
 * Stand-in for the Google Maps Android API (play-services-maps). That library is served but only
 * draws through Google Play services, which these machines lack, so this is a plain stand-in that
 * keeps markers and lines and calls back when ready. Only the members the app uses are here.
 */
package com.google.android.gms.maps.model;

/**
 * Only remembers which resource the icon comes from; the stand-in map draws markers as dots.
 */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
