package com.callafen.wegrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.map.MapView;
import com.callafen.wegrow.model.db.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mobeta.android.dslv.DragSortListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RoutesAndPlannerTest extends AppTest {

    /**
     * fix() writes these exact doubles as the last known location, and navigation() compares a
     * line's first point to them with ==, so both must stay in step.
     */
    static final double LAT = 53.02, LNG = 18.59;

    @Test
    public void aRouteCategoryLeadsToTheRouteMapWithItsLineAndFoundPlaces() {
        MainActivity_ main = loadData();
        RouteCategoriesActivity_ categories = fromHome(main, 3, RouteCategoriesActivity_.class);
        ViewGroup shown = (ViewGroup) categories.findViewById(R.id.containerCategories);
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        // The progress view must already be gone once the categories container is visible.
        assertEquals(View.GONE, categories.findViewById(R.id.progressView).getVisibility());
        shown.getChildAt(2).performClick();
        RouteListActivity_ list = next(categories, RouteListActivity_.class);
        RouteActivity_ route = openRoute(list, (ListView) list.findViewById(R.id.list), "Along the Vistula");
        assertNotNull(find(route.getWindow().getDecorView(), "Cruise times: river cruises."));
        // The gallery pager is inside the first fragment's view, not the activity's own layout.
        ViewPager gallery = (ViewPager) route.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.viewPager);
        assertEquals(2, gallery.getAdapter().getCount());

        // "nope" names no place: three markers for the four codes.
        GoogleMap map = map(route, m -> m.markers.size() == 3);
        // The order of titles is the order the markers were added to the stub map's list.
        assertEquals("[Leaning Tower, Vistula Boulevard, Hotel Copernicus]", titles(map));
        assertEquals(1, map.polylines.size());
        List<LatLng> line = map.polylines.get(0).getPoints();
        assertEquals(4, line.size());
        assertPoint(53.0081, 18.6010, line.get(0));
        assertPoint(53.0070, 18.6120, line.get(3));

        // This calls the listener directly instead of tapping the canvas, so the stub's 24dp hit
        // test is not exercised; index 1 is "Vistula Boulevard" by the order above.
        map.onInfoWindowClickListener.onInfoWindowClick(map.markers.get(1));
        // The start is posted, so peek until it appears; getNextStartedActivity then consumes it.
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        assertEquals("Vistula Boulevard", ((Place) shadowOf(route).getNextStartedActivity().getSerializableExtra("place")).getName());
    }

    @Test
    public void routeNavigationNeedsAFixAndWaypoints() {
        MainActivity_ main = loadData();
        drawer(main, 3);
        ListView list = (ListView) main.findViewById(R.id.list);
        RouteActivity_ route = openRoute(main, list, "Along the Vistula");
        GoogleMap map = map(route, m -> m.polylines.size() == 1);
        MapView mapView = (MapView) route.findViewById(R.id.mapView);

        // With no last known location, navigation only shows the dialog: the route's single line
        // stays and the walking mode button stays hidden.
        route.findViewById(R.id.btNavigation).performClick();
        waitFor(() -> shownDialog() != null);
        assertNotNull(find(shownDialog().getWindow().getDecorView(), "Location unavailable"));
        shownDialog().dismiss();
        assertEquals(1, map.polylines.size());
        assertEquals(View.GONE, mapView.getWalkingModeButton().getVisibility());

        fix(route);
        route.findViewById(R.id.btNavigation).performClick();
        // Once a position exists, navigation switches the pager to page 1 and adds a second line
        // that starts at the position.
        assertEquals(1, ((ViewPager) route.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor(() -> map.polylines.size() == 2);
        // Walking from (53.02, 18.59) to the route's first point (53.0081, 18.6010) turns at
        // (53.02, 18.6010).
        assertCorner(map, LAT, 18.6010, 53.0081, 18.6010);
        assertEquals(View.VISIBLE, mapView.getWalkingModeButton().getVisibility());
        mapView.getDrivingModeButton().performClick();
        // Driving moves the corner to (53.0081, 18.59). The exact == works because the corner
        // longitude is copied from the same LNG value.
        waitFor(() -> map.polylines.size() == 2 && navigation(map).getPoints().get(1).longitude == LNG);
        assertCorner(map, 53.0081, LNG, 53.0081, 18.6010);
        mapView.getWalkingModeButton().performClick();
        waitFor(() -> map.polylines.size() == 2 && navigation(map).getPoints().get(1).latitude == LAT);

        // A route reached from the same list that has markers but no waypoints: navigation must
        // neither open a dialog nor draw a line.
        RouteActivity_ noWaypoints = openRoute(main, list, "Museums for a rainy day");
        GoogleMap empty = map(noWaypoints, m -> m.markers.size() == 2);
        noWaypoints.findViewById(R.id.btNavigation).performClick();
        // Idling the main looper runs any posted work before the test asserts that nothing was
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertEquals(0, empty.polylines.size());
        assertEquals(View.GONE, ((MapView) noWaypoints.findViewById(R.id.mapView)).getWalkingModeButton().getVisibility());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void placesSavedOnTheirPagesAppearInThePlannerListAndMap() {
        MainActivity_ main = loadData();
        // "nope" names no place: the planner skips it.
        prefs().edit().putString("locationsUuid", "nope,").commit();
        drawer(main, 5);
        // The view is null until the planner page is built, hence the null check before isShown.
        waitFor(() -> main.findViewById(R.id.emptyPlanerTv) != null && main.findViewById(R.id.emptyPlanerTv).isShown());
        main.findViewById(R.id.btAdd).performClick();
        PlaceListActivity_ attractions = next(main, PlaceListActivity_.class);
        for (String name : new String[]{"Copernicus House", "Leaning Tower"}) {
            waitFor(() -> find(attractions.getWindow().getDecorView(), name) != null);
            View row = find(attractions.getWindow().getDecorView(), name);
            // The matched TextView is not itself clickable, so climb to the nearest ancestor that
            // has a click listener.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
            next(attractions, PlaceActivity_.class).findViewById(R.id.btPlanner).performClick();
        }
        // Pausing and resuming the activity makes the planner reload, so the two places saved from
        // their own pages show up numbered in the order they were saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> rows(main).equals("1 Copernicus House|2 Leaning Tower|"));

        main.findViewById(R.id.ll_nav).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // No position was set, so the dialog appears, yet one line is still drawn; it runs from
        // (53.0087, 18.603) to (53.0081, 18.601).
        GoogleMap map = map(main, m -> m.polylines.size() == 1);
        assertNotNull(find(shownDialog().getWindow().getDecorView(), "Location unavailable"));
        assertEquals("[Leaning Tower]", titles(map));
        List<LatLng> line = map.polylines.get(0).getPoints();
        assertPoint(53.0087, 18.603, line.get(0));
        assertPoint(53.0081, 18.601, line.get(line.size() - 1));
    }

    @Test
    public void plannerActivityNavigatesAndStoresReorderAndRemoval() {
        MainActivity_ main = loadData();
        // The "nope" id is skipped when loading. The row order that follows maps e042, c4c6 and
        // 8a58 to Copernicus House, Leaning Tower and Old Town Hall.
        prefs().edit().putString("locationsUuid", "e042,nope,c4c6,8a58,").commit();
        fix(main);
        PlannerActivity_ planner = fromHome(main, 5, PlannerActivity_.class);
        waitFor(() -> rows(planner).equals("1 Copernicus House|2 Leaning Tower|3 Old Town Hall|"));

        planner.findViewById(R.id.ll_nav).performClick();
        assertEquals(1, ((ViewPager) planner.findViewById(R.id.viewPager)).getCurrentItem());
        GoogleMap map = map(planner, m -> m.polylines.size() == 3);
        assertEquals("[Copernicus House, Leaning Tower, Old Town Hall]", titles(map));
        // The walking corner toward the first place (53.0087, 18.603) is (53.02, 18.603).
        assertCorner(map, LAT, 18.603, 53.0087, 18.603);
        MapView mapView = (MapView) planner.findViewById(R.id.mapView);
        mapView.getDrivingModeButton().performClick();
        waitFor(() -> map.polylines.size() == 3 && navigation(map).getPoints().get(1).longitude == LNG);
        assertCorner(map, 53.0087, LNG, 53.0087, 18.603);

        DragSortListView list = (DragSortListView) planner.findViewById(R.id.listView);
        // A reorder is stored at once, since it is read back without waiting, and the rewritten
        // list no longer holds "nope"; the removal below is stored later and must be polled.
        list.moveItem(0, 2);
        assertEquals("c4c6,8a58,e042,", prefs().getString("locationsUuid", ""));
        assertEquals("1 Leaning Tower|2 Old Town Hall|3 Copernicus House|", rows(planner));
        list.removeItem(1);
        waitFor(() -> prefs().getString("locationsUuid", "").equals("c4c6,e042,"));
        assertEquals("1 Leaning Tower|2 Copernicus House|", rows(planner));
        // Position 1 after the removal is Copernicus House; a null view is accepted here.
        list.performItemClick(null, 1, 1);
        assertEquals("Copernicus House", ((Place) shadowOf(planner).getNextStartedActivity().getSerializableExtra("place")).getName());
    }


    /** Every route is listed; taps the named one. */
    static RouteActivity_ openRoute(Activity from, ListView list, String name) {
        // This expects exactly four routes. Each row is built fresh with no convertView; a name
        // that matches no row leads to no click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.routeName)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
            }
        }
        return next(from, RouteActivity_.class);
    }

    static GoogleMap map(Activity activity, Predicate<GoogleMap> ready) {
        // The map is looked up again on every poll because it does not exist until the map page is
        // created.
        waitFor(() -> shownMap(activity) != null && ready.test(shownMap(activity)));
        return shownMap(activity);
    }

    /** None while the map page does not exist yet: the planner builds its pager after a background load. */
    static GoogleMap shownMap(Activity activity) {
        MapView view = (MapView) activity.findViewById(R.id.mapView);
        return view == null ? null : view.getMap();
    }

    /** The navigation line: the one starting at the fix. */
    static Polyline navigation(GoogleMap map) {
        for (Polyline line : map.polylines) {
            // This returns null when no line starts at the position, and assertCorner would then
            // fail with a NullPointerException.
            if (line.getPoints().get(0).latitude == LAT && line.getPoints().get(0).longitude == LNG) {
                return line;
            }
        }
        return null;
    }

    /** The stub directions turn at (fix lat, target lng) walking and (target lat, fix lng) driving. */
    static void assertCorner(GoogleMap map, double lat, double lng, double toLat, double toLng) {
        List<LatLng> points = navigation(map).getPoints();
        // Point 0 is the position, 1 is the corner and 2 is the target.
        assertPoint(lat, lng, points.get(1));
        assertPoint(toLat, toLng, points.get(2));
    }

    static void assertPoint(double lat, double lng, LatLng point) {
        // The tolerance is 1e-6 degrees on each axis.
        assertEquals(lat, point.latitude, 1e-6);
        assertEquals(lng, point.longitude, 1e-6);
    }

    static String titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) {
            titles.add(marker.getTitle());
        }
        // List.toString gives the "[a, b]" form that the tests compare against.
        return titles.toString();
    }

    /** The planner rows as shown: "number name|"; none while the list page does not exist yet. */
    static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        String rows = "";
        // Guarding a null list or adapter yields "" instead of throwing, so waitFor can keep
        // polling.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // pseudoDate holds the row's number, for example "1 Copernicus House|".
            rows += ((TextView) row.findViewById(R.id.pseudoDate)).getText() + " " + ((TextView) row.findViewById(R.id.title)).getText() + "|";
        }
        return rows;
    }

    static View find(View view, String text) {
        // This is a substring match, searched depth-first in child order; the first hit wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void fix(Activity activity) {
        ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider is enabled and given a last known location through Robolectric's shadow
        // of this activity's location service.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

}
