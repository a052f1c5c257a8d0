/*
 * Shows the places of one main category as pins on a map and applies the same filter as the list.
 * afterViews starts the map with this fragment as its callback, and onMapReady then runs load.
 * load picks places on a background thread by the list's category rule and posts afterload, which
 * clears the map and pins each place in filteredPlaces. onFilter rebuilds filteredPlaces and draws
 * again. While resumed, the fragment listens for local "change" broadcasts and, once pins are
 * drawn, shows a dialog if no location is known.
 */
package com.callafen.wegrow.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.dao.Dao;
import com.callafen.map.MapCallback;
import com.callafen.map.MapView;
import com.callafen.wegrow.PlaceListActivity;
import com.callafen.wegrow.PlaceActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Place;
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
public class PlaceListMapFragment extends Fragment implements MapCallback, PlaceListActivity.FilterCallback  {


    int i = 0;
    /**
     * Set at the end of afterload and never reset here; broadcasts that arrive before the first
     * drawing are ignored.
     */
    boolean rdy=false;
    @ViewById
    MapView mapView;

    List<CategoryTree> catMain = new ArrayList<>();
    List<CategoryTree> catSub = new ArrayList<>();
    @FragmentArg
    int mainCategory;
    /**
     * Latest location dialog; onPause dismisses it.
     */
    AlertDialog ad = null;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> placesDao;
    @Bean
    GpsHelper gpsHelper;
    List<Place> places=new ArrayList<>();
    /**
     * categorizedPlaces keeps every place of the main category; filteredPlaces is the subset that
     * gets pins.
     */
    List<Place> categorizedPlaces = new ArrayList<>();
    List<Place> filteredPlaces = new ArrayList<>();

    @OrmLiteDao(helper = DatabaseHelper.class, model = CategoryTree.class)
    Dao<CategoryTree, Long> categoryTreeDao;


    @AfterViews
    void afterViews() {
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        mapView.mapInit(fragmentManager, supportMapFragment, this);




    }

    @Background
    void load(){

        try{
            // A repeated load, with the map made again, starts from empty lists.
            categorizedPlaces.clear();
            filteredPlaces.clear();
            places=placesDao.queryForAll();
            catMain=categoryTreeDao.queryBuilder().where().eq("parent",0).query();
            catSub=categoryTreeDao.queryBuilder().where().not().eq("parent",0).query();


            // Same matching rule as the list, but nothing is reordered or dropped by code
            // afterwards, so every matched place gets a pin.
            for(Place p:places){
                boolean isAdded=false;
                //if category of place in not set, it will be add to attractions
                if(p.getCategory()==null||p.getCategory().length==0){
                    if(mainCategory==1){
                        categorizedPlaces.add(p);
                    }
                }else
                {
                    for(int cat:p.getCategory())
                    {
                        if(cat==1)
                        {
                            if(mainCategory==1){
                                categorizedPlaces.add(p);
                            }
                            break;
                        }

                        for(CategoryTree c:catSub){
                            if(c.getId()==cat && c.getParent()==mainCategory){
                                categorizedPlaces.add(p);
                                isAdded=true;
                                break;
                            }
                        }
                        if(isAdded)
                            break;
                    }
                }

            }

        // This is inside the try, so after an SQLException filteredPlaces stays empty and
        // afterload leaves a cleared map.
        filteredPlaces.addAll(categorizedPlaces);

        }catch (SQLException e){
            e.printStackTrace();
        }


        afterload();
    }
    @UiThread
    void afterload() {
        try {
            GoogleMap googleMap = mapView.getMap();
            // Clearing first keeps pins from piling up when a filter redraws. If getMap returns
            // null, the exception is caught and the pins are still placed through mapView.
            googleMap.clear();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        for (Place loc : filteredPlaces) {
            Double lat = loc.getLat();
            Double lng = loc.getLng();
            mapView.setMarker(lat, lng, loc.getName(), R.mipmap.pin);
            // The same listener is set on every pass. It finds the place by the tapped marker's
            // title, which is the place name.
            mapView.setOnMarkerInfoClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Shown right away on the UI thread while findLoc does the lookup on a
                    // background thread.
                    mapView.getProgressBar().setVisibility(View.VISIBLE);
                    findLoc(marker.getTitle());

                }
            });

        }
        rdy = true;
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
        // Pairs with the registration in onResume, so broadcasts reach the fragment only while it
        // is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);

    }

    @Background
    void findLoc(String title) {
        PlaceActivity.openByName(getContext(), mapView, filteredPlaces, title, mainCategory);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("change"));

    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(rdy) {
                Log.i("HOP HOP HOP", "L");
                // Only a missing location raises the dialog; a known one does nothing here.
                Location loc = gpsHelper.getLocation();
                if (loc == null) {
                    showInfoDialog(getContext());
                }
            }


        }
    };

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

        // Each call builds a new dialog and overwrites ad, so onPause dismisses only the latest.
        ad = builder.create();
        if (!ad.isShowing())
            ad.show();
    }

    @Override
    public void onFilter(int[] filter) {
        int i,c=0;
        // Filter index i selects the code at position i of the main category's codes, the
        // list's own arrays.
        for (i=0;i<filter.length;i++){
            if(filter[i]==1){c++;}
        }

        // No boxes or every box selected both restore all places of the main category.
        if(c==0||c==filter.length)
        {
            filteredPlaces.clear();
            filteredPlaces.addAll(categorizedPlaces);



        }else {
            filteredPlaces.clear();
            // Unlike the list, any of a place's category ids can match, pins keep database order
            // and nothing is sorted; a place is added at most once. A category 1 place with ids
            // {6,5} and the filter selecting code 5 gets a pin here. The list checks only the
            // first id, so it leaves that place out.
            int[] filtersForCategory = PlaceListFragment.filterCodes(mainCategory);

                for (Place p : categorizedPlaces) {
                    boolean isAdded=false;
                    // A place with an empty category array is never matched.
                    for (int cat:p.getCategory()){
                        for (i = 0; i < filter.length; i++) {
                            if (filter[i] == 1) {

                                if (filtersForCategory[i] == cat) {
                                    filteredPlaces.add(p);

                                    isAdded=true;
                                    break;
                                }
                            }
                        }
                        if(isAdded)
                            break;
                    }


            }

        }
        // afterload clears the map and pins the new filteredPlaces.
        afterload();
    }
}
