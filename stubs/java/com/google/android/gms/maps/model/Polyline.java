/*
 * Stand-in for the Google Maps Android API (play-services-maps). That library is served but only
 * draws through Google Play services, which these machines lack, so this is a plain stand-in that
 * keeps markers and lines and calls back when ready. Only the members the app uses are here.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Polyline> owner;
    private final View view;

    /**
     * Made by GoogleMap.addPolyline: owner is the map's line list and view the map view to redraw.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.owner = owner;
        this.view = view;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
