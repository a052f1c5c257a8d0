package com.callafen.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callafen.wegrow.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's map: a map fragment with a progress bar and walking / driving buttons on top. Markers
 * and lines are drawn once the map is ready; routes come from the Google Directions service.
 */
public class MapView extends FrameLayout {

    private static final String DIRECTIONS_HOST = "https://maps.googleapis.com";

    private GoogleMap map;
    private ProgressBar progressBar;
    private Button walkingModeButton, drivingModeButton;

    /**
     * The line drawn by drawNavigationPolyline, replaced by the next one.
     */
    private Polyline navigationPolyline;

    /**
     * Lines drawn by drawPolylineBetweenMarkers, keyed by their two points.
     */
    private final Map<String, Polyline> markerPolylines = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_map, this, true);
        progressBar = findViewById(R.id.mapProgress);
        walkingModeButton = findViewById(R.id.btWalking);
        drivingModeButton = findViewById(R.id.btDriving);
    }

    /**
     * Puts the map fragment into this view and calls back once its map is ready.
     */
    public void mapInit(FragmentManager fragmentManager, SupportMapFragment mapFragment, final MapCallback callback) {
        fragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (callback != null) {
                    callback.onMapReady();
                }
            }
        });
    }

    /**
     * Null until the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    public void setMarker(double lat, double lng, String title, int iconRes) {
        if (map == null) {
            return;
        }
        map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    public void setOnMarkerInfoClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        if (map != null) {
            map.setOnInfoWindowClickListener(listener);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Button getWalkingModeButton() {
        return walkingModeButton;
    }

    public Button getDrivingModeButton() {
        return drivingModeButton;
    }

    /**
     * Draws one line through waypoints given as "lat,lng" points separated by ";", for example
     * "53.01,18.60;53.02,18.61". Returns the first point, or null when there is none.
     */
    public LatLng drawPolylineFromWaypoints(String waypoints, int colorRes, int width) {
        List<LatLng> points = new ArrayList<>();
        for (String point : waypoints.split(";")) {
            String[] latLng = point.split(",");
            if (latLng.length == 2) {
                try {
                    points.add(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        if (map != null) {
            map.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .color(ContextCompat.getColor(getContext(), colorRes))
                    .width(width));
        }
        return points.get(0);
    }

    /**
     * Draws the route from the given location to lat/lng, replacing the previous one. Mode 1 is
     * walking, 0 driving. The progress bar shows while the route is asked for.
     */
    public void drawNavigationPolyline(Location from, double lat, double lng, int colorRes, int width, int mode) {
        progressBar.setVisibility(View.VISIBLE);
        drawRoute(from.getLatitude(), from.getLongitude(), lat, lng, colorRes, width, mode, null);
    }

    /**
     * Draws the route from point 1 to point 2; drawing the same pair again replaces its line.
     */
    public void drawPolylineBetweenMarkers(double lat1, double lng1, double lat2, double lng2, int colorRes, int width, int mode) {
        String key = String.format(Locale.US, "%f,%f;%f,%f", lat1, lng1, lat2, lng2);
        drawRoute(lat1, lng1, lat2, lng2, colorRes, width, mode, key);
    }

    /**
     * Asks for the route in a background thread and draws it on the main thread. A null key marks
     * the navigation line, which also hides the progress bar when done, found or not.
     */
    private void drawRoute(final double lat1, final double lng1, final double lat2, final double lng2,
                           int colorRes, final int width, final int mode, final String key) {
        final int color = ContextCompat.getColor(getContext(), colorRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLng> route = null;
                try {
                    route = requestRoute(lat1, lng1, lat2, lng2, mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<LatLng> points = route;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key == null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (points == null || points.size() < 2 || map == null) {
                            return;
                        }
                        Polyline previous = key == null ? navigationPolyline : markerPolylines.get(key);
                        if (previous != null) {
                            previous.remove();
                        }
                        Polyline line = map.addPolyline(new PolylineOptions().addAll(points).color(color).width(width));
                        if (key == null) {
                            navigationPolyline = line;
                        } else {
                            markerPolylines.put(key, line);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Route points from the Directions service: the first step's start and every step's end. The
     * system property "wegrow.server" sends the request to that server instead, same path and query.
     */
    private static List<LatLng> requestRoute(double lat1, double lng1, double lat2, double lng2, int mode) throws IOException {
        String path = String.format(Locale.US, "/maps/api/directions/json?origin=%f,%f&destination=%f,%f&mode=%s",
                lat1, lng1, lat2, lng2, mode == 1 ? "walking" : "driving");
        String server = System.getProperty("wegrow.server");
        URL url = new URL((server != null ? server : DIRECTIONS_HOST) + path);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Directions: HTTP " + connection.getResponseCode());
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
            List<LatLng> points = new ArrayList<>();
            if (!"OK".equals(response.get("status").getAsString())) {
                return points;
            }
            JsonObject route = response.getAsJsonArray("routes").get(0).getAsJsonObject();
            for (JsonElement leg : route.getAsJsonArray("legs")) {
                for (JsonElement step : leg.getAsJsonObject().getAsJsonArray("steps")) {
                    if (points.isEmpty()) {
                        points.add(latLng(step.getAsJsonObject().getAsJsonObject("start_location")));
                    }
                    points.add(latLng(step.getAsJsonObject().getAsJsonObject("end_location")));
                }
            }
            return points;
        } finally {
            connection.disconnect();
        }
    }

    private static LatLng latLng(JsonObject location) {
        return new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
    }
}
