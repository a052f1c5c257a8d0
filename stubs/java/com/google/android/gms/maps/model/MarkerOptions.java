/*
 * Stand-in for the Google Maps Android API (play-services-maps). That library is served but only
 * draws through Google Play services, which these machines lack, so this is a plain stand-in that
 * keeps markers and lines and calls back when ready. Only the members the app uses are here.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
