/*
 * Stand-in for the Google Maps Android API (play-services-maps). That library is served but only
 * draws through Google Play services, which these machines lack, so this is a plain stand-in that
 * keeps markers and lines and calls back when ready. Only the members the app uses are here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Its view is a plain canvas that draws the lines and markers scaled into its bounds. The map
 * exists from onCreateView until the view is destroyed; callbacks asked for earlier wait for it.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas canvas = new MapCanvas(inflater.getContext());
        map = new GoogleMap(canvas);
        canvas.map = map;
        return canvas;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    static class MapCanvas extends View {

        GoogleMap map;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float density = getResources().getDisplayMetrics().density;
        double minLat, minLng, latSpan, lngSpan;

        MapCanvas(Context context) {
            super(context);
            setBackgroundColor(0xffe8e4d8);
        }

        /** Fits the bounds of every point, with a margin, before drawing or hit testing. */
        void fit() {
            double maxLat = -90, maxLng = -180;
            minLat = 90;
            minLng = 180;
            List<LatLng> points = new ArrayList<>();
            for (Polyline line : map.polylines) points.addAll(line.getPoints());
            for (Marker marker : map.markers) points.add(marker.getPosition());
            for (LatLng p : points) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
            latSpan = Math.max(maxLat - minLat, 0.001) * 1.2;
            lngSpan = Math.max(maxLng - minLng, 0.001) * 1.2;
            minLat = (minLat + maxLat - latSpan) / 2;
            minLng = (minLng + maxLng - lngSpan) / 2;
        }

        float x(LatLng p) {
            return (float) ((p.longitude - minLng) / lngSpan * getWidth());
        }

        float y(LatLng p) {
            return (float) ((1 - (p.latitude - minLat) / latSpan) * getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            fit();
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : map.polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> p = line.getPoints();
                for (int i = 1; i < p.size(); i++) {
                    canvas.drawLine(x(p.get(i - 1)), y(p.get(i - 1)), x(p.get(i)), y(p.get(i)), paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(12 * density);
            for (Marker marker : map.markers) {
                float x = x(marker.getPosition()), y = y(marker.getPosition());
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 6 * density, paint);
                paint.setColor(Color.BLACK);
                if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), x + 8 * density, y, paint);
            }
        }

        /** A tap within 24dp of a marker opens its "info window", i.e. calls the listener. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            fit();
            for (Marker marker : map.markers) {
                float dx = x(marker.getPosition()) - event.getX(), dy = y(marker.getPosition()) - event.getY();
                if (dx * dx + dy * dy < 576 * density * density && map.onInfoWindowClickListener != null) {
                    map.onInfoWindowClickListener.onInfoWindowClick(marker);
                    return true;
                }
            }
            return true;
        }
    }
}
