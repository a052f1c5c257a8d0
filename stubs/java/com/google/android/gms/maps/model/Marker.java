/*
 * Stand-in for the Google Maps Android API (play-services-maps). That library is served but only
 * draws through Google Play services, which these machines lack, so this is a plain stand-in that
 * keeps markers and lines and calls back when ready. Only the members the app uses are here.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> owner;
    private final View view;

    /**
     * Made by GoogleMap.addMarker: owner is the map's marker list and view the map view to redraw.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.owner = owner;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
