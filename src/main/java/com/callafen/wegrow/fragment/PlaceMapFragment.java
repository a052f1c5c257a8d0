/*
 * Shows one place, passed as a fragment argument, as a pin on a map and draws a route to it on
 * request. afterViews starts the map with this fragment as callback, and onMapReady runs load,
 * which posts afterload to set the pin. A route request arrives through onClick from
 * RouteFragment.OnNavigationClick. With a known location it draws the route and wires the walking
 * and driving buttons; without one it restarts GPS and shows a dialog.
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
import com.google.android.gms.maps.model.Marker;
import com.callafen.map.MapCallback;
import com.callafen.map.MapView;
import com.callafen.wegrow.PlaceActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.GpsHelper;

import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_map)
public class PlaceMapFragment extends Fragment implements MapCallback, RouteFragment.OnNavigationClick {


    int i = 0;

    @ViewById
    MapView mapView;

    /**
     * Must be set before the map is ready, since afterload reads it without a null check; onClick
     * ignores a null place.
     */
    @FragmentArg
    Place place;
    AlertDialog ad = null;

    @Bean
    GpsHelper gpsHelper;

    @AfterViews
    void afterViews() {
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        mapView.mapInit(fragmentManager, supportMapFragment, this);


    }

    /**
     * Does no work of its own on the background thread; it only hands over to afterload.
     */
    @Background
    void load(){


        afterload();
    }

    @UiThread
    void afterload() {
        try {
            GoogleMap googleMap = mapView.getMap();
            // Unlike the list map, the map is not cleared before the pin is set.
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

            Double lat = place.getLat();
            Double lng = place.getLng();
            mapView.setMarker(lat, lng, place.getName(), R.mipmap.pin);
            mapView.setOnMarkerInfoClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    mapView.getProgressBar().setVisibility(View.VISIBLE);
                    findLoc(marker.getTitle());

                }
            });


    }

    @Override
    public void onMapReady() {
        load();

    }
    @Override
    public void onPause() {
        super.onPause();
        if (ad != null)
            ad.dismiss();


    }

    @Background
    void findLoc(String title) {
        // The lookup searches a one-element list, and 0 is passed where the list map passes its
        // main category.
        PlaceActivity.openByName(getContext(), mapView, Collections.singletonList(place), title, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @UiThread
    void showInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.location_null);
        builder.setTitle(R.string.location_null_title);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ad != null)
                    ad.dismiss();
            }
        });

        ad = builder.create();
        if (!ad.isShowing())
            ad.show();
    }



    @Override
    public void onClick() {
        if(place!=null) {

            Log.i("HOP HOP HOP","L");
            // Read once and captured, so the mode buttons route from where the device was at this
            // click, not where it is later.
            final Location loc = gpsHelper.getLocation();
            if (loc != null) {
                // The last argument is 1 for this first draw and for the walking button, and 0 for
                // the driving button.
                mapView.drawNavigationPolyline(loc, place.getLat(), place.getLng(), R.color.colorAccent, 10, 1);
                mapView.getWalkingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mapView.drawNavigationPolyline(loc, place.getLat(), place.getLng(), R.color.colorAccent, 10, 1);
                    }
                });

                mapView.getDrivingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            mapView.drawNavigationPolyline(loc, place.getLat(), place.getLng(), R.color.colorAccent, 10, 0);

                    }
                });

                // The mode buttons are shown only once a route exists.
                mapView.getDrivingModeButton().setVisibility(View.VISIBLE);
                mapView.getWalkingModeButton().setVisibility(View.VISIBLE);
            } else
            {
                // Without a location, GPS is restarted and the user is told; no route is drawn
                // until a later click finds one.
                gpsHelper.reinit();
                showInfoDialog(getContext());
            }
        }
    }
}
