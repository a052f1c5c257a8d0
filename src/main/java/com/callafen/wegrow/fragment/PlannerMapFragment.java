/*
 * Shows the planner's places on a map. afterViews gives MapView a child SupportMapFragment with
 * this fragment as callback, and onMapReady starts load, which goes straight on to afterload on
 * the UI thread. If there is at least one place and a device location, afterload marks the first
 * place and draws a navigation line to it, with driving and walking buttons that redraw that line.
 * Otherwise it shows a dialog and re-initialises the GPS helper. In both cases consecutive places
 * are then joined and marked, and tapping a marker's info window opens the place with that title.
 */
package com.callafen.wegrow.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.callafen.map.MapCallback;
import com.callafen.map.MapView;
import com.callafen.wegrow.PlaceActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.GpsHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_map)

public class PlannerMapFragment extends Fragment implements MapCallback {

    int i = 0;
    /**
     * Latest info dialog; it is dismissed by its OK button and on pause.
     */
    AlertDialog ad = null;

    @Bean
    GpsHelper gpsHelper;

    /**
     * Filled by PlannerFragment in saved order; index 0 is the stop the navigation line leads to.
     */
    @FragmentArg
    ArrayList<Place>places;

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
        // The background step does no work itself; it only passes on to afterload on the UI
        // thread.
        afterload();
    }

    @UiThread
    void afterload() {
        // Read once; the button listeners below capture this fix, so each redraw starts from the
        // same position.
        final Location mLoc = gpsHelper.getLocation();

        // A missing map or settings object throws NullPointerException here; catching it skips
        // only the zoom controls.
        try {
            GoogleMap googleMap = mapView.getMap();
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The else branch runs when the list is empty as well as when no location is known.
        if (places.size() != 0 && mLoc != null) {

            try {
                final Double lat = places.get(0).getLat();
                final Double lng = places.get(0).getLng();

                mapView.setMarker(lat, lng, places.get(0).getName(), R.mipmap.pin);
                // Mode 1 is the value the walking button passes; the driving button passes 0.
                mapView.drawNavigationPolyline(mLoc, lat, lng, R.color.colorAccentLight, 10, 1);

                mapView.getDrivingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redraws the route to the first stop with width 5 and then redraws the
                        // stop-to-stop lines with the same mode.
                        mapView.drawNavigationPolyline(mLoc, lat, lng, R.color.colorAccent, 5, 0);
                        drawPolyline(0);
                    }
                });

                mapView.getWalkingModeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapView.drawNavigationPolyline(mLoc, lat, lng, R.color.colorAccent, 5, 1);
                        drawPolyline(1);
                    }
                });

                mapView.getWalkingModeButton().setVisibility(View.VISIBLE);
                mapView.getDrivingModeButton().setVisibility(View.VISIBLE);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else { //else location is null

            showInfoDialog(getContext());

            gpsHelper.reinit();
        }

        // With three places this draws segments 0 to 1 and 1 to 2 and marks places 1 and 2; place
        // 0 gets a marker only from the branch above.
        drawPolyline(0);

        mapView.setOnMarkerInfoClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The progress bar is shown before the lookup starts on a background thread.
                mapView.getProgressBar().setVisibility(View.VISIBLE);
                findLoc(marker.getTitle());
            }
        });
    }

    @UiThread
    void drawPolyline(int mode) {
        // The bound is size minus one because each step joins place i to place i + 1; with zero or
        // one place the loop does not run.
        for (int i = 0; i < places.size() - 1; i++) {
            Place loc1 = places.get(i);
            Place loc2 = places.get(i + 1);

            Double lat1 = loc1.getLat();
            Double lng1 = loc1.getLng();

            Double lat2 =  loc2.getLat();
            Double lng2 =  loc2.getLng();

            mapView.drawPolylineBetweenMarkers(lat1, lng1, lat2, lng2, R.color.colorAccent, 10, mode);
            mapView.setMarker(lat2, lng2, loc2.getName(), R.mipmap.pin);
        }
    }

    @Override
    public void onMapReady() {
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying on screen after the fragment pauses.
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

        // Each call replaces ad, so onPause and the OK button act only on the most recent dialog.
        ad = builder.create();

        if (!ad.isShowing()) {
            ad.show();
        }
    }

}
