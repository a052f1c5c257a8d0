/*
 * Draws a route on a map. Once MapView reports the map ready, load looks up each of the route's
 * place codes on a background thread. afterload then draws the waypoint polyline and a marker per
 * place on the UI thread. Drawing the waypoints sets routeStart and rdy. Only then does a
 * navigation click through OnNavigationClick draw a line from the device location to the route
 * start, with walking and driving buttons that redraw it. Without a location it re-initialises GPS
 * and shows a dialog.
 */
package com.callafen.wegrow.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.dao.Dao;
import com.callafen.map.MapCallback;
import com.callafen.map.MapView;
import com.callafen.wegrow.PlaceActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.callafen.wegrow.utils.GpsHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_map)

public class RouteMapFragment extends Fragment implements MapCallback, RouteFragment.OnNavigationClick {

    int i = 0;
    /**
     * Becomes true only after a non-empty waypoint string was drawn; onClick checks it because
     * routeStart is set only at that point.
     */
    boolean rdy = false;
    /**
     * Start point returned by drawPolylineFromWaypoints; stays null while rdy is false.
     */
    LatLng routeStart = null;
    AlertDialog ad = null;

    @FragmentArg
    Route route;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> placesDao;

    /**
     * Appended to by load, which does not clear it first.
     */
    List<Place>places = new ArrayList<>();

    @Bean
    GpsHelper gpsHelper;

    @ViewById
    MapView mapView;

    @AfterViews
    void afterViews() {
        FragmentManager fragmentManager = getChildFragmentManager();

        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();

        mapView.mapInit(fragmentManager, supportMapFragment, this);

    }

    @Background
    void load() {
        // Codes are looked up in route order. A code with no match, or an SQLException on one
        // code, skips that code and moves on to the next.
        for (String s : route.getPlaces()) {
            Place p = null;

            try {
                p = placesDao.queryBuilder().where().eq("code", s).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (p != null) {
                places.add(p);
            }
        }
        // Posted to the UI thread after every lookup has finished.
        afterload();
    }

    @UiThread
    void afterload() {
        try {
            GoogleMap googleMap = mapView.getMap();
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (route != null) {
            // An empty waypoint string draws no line and leaves rdy false, so navigation clicks
            // then do nothing.
            if (!route.getWaypoints().equals("")) {
                Log.i("LOG"," ---------------- ");
                routeStart = mapView.drawPolylineFromWaypoints(route.getWaypoints(), R.color.colorAccent, 10);
                rdy = true;
            }

            for (Place loc : places) {
                Double lat = loc.getLat();
                Double lng = loc.getLng();

                mapView.setMarker(lat, lng, loc.getName(), R.mipmap.pin);

                // Set again on each pass with an equivalent listener; with no places, no
                // info-window listener is set.
                mapView.setOnMarkerInfoClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        mapView.getProgressBar().setVisibility(View.VISIBLE);
                        findLoc(marker.getTitle());
                    }
                });
            }
        }

    }

    @Override
    public void onMapReady() {
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ad != null) {
            ad.dismiss();
        }
    }

    @Background
    void findLoc(final String title) {
        PlaceActivity.openByName(getContext(), mapView, places, title, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @UiThread
    void showInfoDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setMessage(R.string.location_null);
        builder.setTitle(R.string.location_null_title);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ad != null) {
                    ad.dismiss();
                }
            }
        });

        ad = builder.create();

        if (!ad.isShowing()) {
            ad.show();
        }
    }

    @Override
    public void onClick() {
        // Before the route line exists the click is ignored, since routeStart would still be null.
        if (rdy) {
            Log.i("HOP HOP HOP","L");

            // Read at click time; both button listeners capture this location.
            final Location loc = gpsHelper.getLocation();
            if (loc != null) {
                // Mode 1 matches the walking button; the driving button passes 0, and both draw
                // with width 10.
                mapView.drawNavigationPolyline(loc, routeStart.latitude, routeStart.longitude, R.color.colorAccent, 10, 1);

                mapView.getWalkingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapView.drawNavigationPolyline(loc, routeStart.latitude, routeStart.longitude, R.color.colorAccent, 10, 1);
                    }
                });

                mapView.getDrivingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapView.drawNavigationPolyline(loc, routeStart.latitude, routeStart.longitude, R.color.colorAccent, 10, 0);
                    }
                });

                mapView.getDrivingModeButton().setVisibility(View.VISIBLE);
                mapView.getWalkingModeButton().setVisibility(View.VISIBLE);

            } else {
                // With no location, GPS is re-initialised and the user is told through the dialog.
                gpsHelper.reinit();
                showInfoDialog(getContext());
            }
        }
    }
}
