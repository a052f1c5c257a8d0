/*
 * Tests of place lists opened from the home grid or the drawer. Rows are read by creating and
 * binding fresh view holders from the list's adapter. Markers are read from the markers list of
 * the map stub and compared as sorted sets, because their order is not checked. The filter helpers
 * tick rows of the dialog's ListView, lay it out again when a row is off screen, and confirm with
 * OK. Most readers idle the main looper first, so pending list and map updates land before they
 * read.
 */
package com.callafen.wegrow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.map.MapView;
import com.callafen.wegrow.model.db.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Places of a category (list and map), their filters and the map's info windows.
 */
public class PlaceListTest extends AppTest {

    /**
     * Rows of the information section (index 2), in list order, with no filter applied.
     */
    static final List<String> INFO = asList("Tourist Information Centre", "Bistro Nova", "Riverside Café",
            "Main Railway Station", "Jordanki Car Park", "City Hospital");

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /** Opens the section of the home grid's cell. */
    static PlaceListActivity_ fromHome(int cell) {
        return fromHome(loadData(), cell, PlaceListActivity_.class);
    }


    static PlaceActivity_ openRow(Activity a, int i) {
        // Needs row i to be laid out already. An off-screen row has no holder, and the click
        // throws a NullPointerException.
        list(a).findViewHolderForAdapterPosition(i).itemView.performClick();
        return next(a, PlaceActivity_.class);
    }

    static String place(Activity a) {
        // Reads the name from the Place serialized into the started activity's "place" extra.
        return ((Place) a.getIntent().getSerializableExtra("place")).getName();
    }


    static RecyclerView list(Activity a) {
        // The list and its adapter appear only after loading, so the test waits for both before it
        // uses either.
        waitFor(() -> view(a, R.id.recyclerView) != null && ((RecyclerView) view(a, R.id.recyclerView)).getAdapter() != null);
        return view(a, R.id.recyclerView);
    }

    /** Row i as the list's adapter makes and fills it. */
    static View row(Activity a, int i) {
        RecyclerView list = list(a);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder bound to position i reads any row, on screen or not, without touching the
        // RecyclerView's own children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int image(View row) {
        // getCreatedFromResId returns the resource id the drawable was loaded from, so rows can be
        // compared against R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    static List<String> rows(Activity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) {
            names.add(text(row(a, i), R.id.title));
        }
        return names;
    }

    static GoogleMap map(Activity a) {
        // Waits until the map has at least one marker, so readers never see an empty map that is
        // still loading.
        return RoutesAndPlannerTest.map(a, m -> !m.markers.isEmpty());
    }

    static TreeSet<String> markers(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // A TreeSet sorts the titles and merges duplicates, so markers match in any order.
        TreeSet<String> titles = new TreeSet<>();
        for (Marker marker : map(a).markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static TreeSet<String> set(List<String> names) {
        return new TreeSet<>(names);
    }

    /** The rows of the shown filter dialog. */
    static ListView filterRows() {
        shadowOf(Looper.getMainLooper()).idle();
        return shownDialog().findViewById(R.id.filterList);
    }

    static ListView openFilters(Activity a) {
        // Clicking the menu item through the activity shadow fires the filter action as if it had
        // been tapped in the toolbar.
        shadowOf(a).clickMenuItem(R.id.action_filter);
        return filterRows();
    }

    static View check(ListView rows, int i) {
        // A ListView has children only for visible positions. For row i out of view, setSelection
        // followed by measure and layout at the current size brings it in. The child index is then
        // offset: with first visible 2 and i = 7, the child is 5.
        if (i > rows.getLastVisiblePosition() || i < rows.getFirstVisiblePosition()) {
            rows.setSelection(i);
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        }
        return rows.getChildAt(i - rows.getFirstVisiblePosition());
    }

    static void tick(ListView rows, int... positions) {
        for (int i : positions) {
            // Each click on a row's background toggles it, so ticking the same position twice
            // leaves it unticked.
            check(rows, i).findViewById(R.id.background).performClick();
        }
    }

    static boolean ticked(ListView rows, int i) {
        // A row counts as ticked when its check image has a drawable.
        return ((ImageView) check(rows, i).findViewById(R.id.checkIv)).getDrawable() != null;
    }

    static void ok() {
        shownDialog().findViewById(R.id.btOk).performClick();
        // Idling after OK lets the list and the map apply the new filter before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the info window of the marker with that title, adding one where none has it. */
    static void tapInfo(Activity a, String title) {
        GoogleMap map = map(a);
        Marker tapped = null;
        // If several markers share the title, the last one found is tapped.
        for (Marker marker : map.markers) {
            if (marker.getTitle().equals(title)) {
                tapped = marker;
            }
        }
        if (tapped == null) {
            // A title with no marker gets a new one at 53, 18.6, so the info-window path also runs
            // for a place that cannot be found.
            tapped = map.addMarker(new MarkerOptions().position(new LatLng(53, 18.6)).title(title));
        }
        map.onInfoWindowClickListener.onInfoWindowClick(tapped);
        MapView mapView = view(a, R.id.mapView);
        // The progress bar must show right after the tap and then go, so each tap starts and
        // finishes a lookup.
        assertEquals(View.VISIBLE, mapView.getProgressBar().getVisibility());
        waitFor(() -> mapView.getProgressBar().getVisibility() == View.GONE);
    }

    @Test
    public void attractionsListShowsItsPlacesInCodeOrderAndARowOpensThePlace() {
        PlaceListActivity_ a = fromHome(0);
        assertEquals(asList("Cathedral of St. John", "Copernicus House", "Old Town Hall", "Ethnographic Museum Park",
                "Leaning Tower", "Artus Court", "Vistula Boulevard"), rows(a));
        assertEquals("A Gothic town hall in the middle of the market square.", text(row(a, 2), R.id.intro));
        // Attractions have no filter, so the filter item stays hidden.
        assertFalse(((Toolbar) view(a, R.id.toolbar)).getMenu().findItem(R.id.action_filter).isVisible());

        PlaceActivity_ place = openRow(a, 2);
        assertEquals("Old Town Hall", place(place));
        assertEquals(1, place.getIntent().getIntExtra("mainCategory", 0));
    }

    @Test
    public void attractionsMapHasAMarkerPerPlaceAndAnInfoWindowOpensThePlace() {
        PlaceListActivity_ a = fromHome(0);
        ((ViewPager) view(a, R.id.viewPager)).setCurrentItem(1);
        TextView mapTab = ((TabLayout) view(a, R.id.tabLayout)).getTabAt(1).getCustomView().findViewById(R.id.tabName);
        assertEquals(ContextCompat.getColor(a, R.color.textPrimary), mapTab.getCurrentTextColor());
        // The map has Gingerbread Museum, which the list above does not show.
        assertEquals(set(asList("Cathedral of St. John", "Copernicus House", "Old Town Hall", "Ethnographic Museum Park",
                "Leaning Tower", "Gingerbread Museum", "Artus Court", "Vistula Boulevard")), markers(a));

        tapInfo(a, "Nowhere");
        // A tap on a marker for an unknown place starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        tapInfo(a, "Artus Court");
        PlaceActivity_ place = next(a, PlaceActivity_.class);
        assertEquals("Artus Court", place(place));
        assertEquals(1, place.getIntent().getIntExtra("mainCategory", 0));
    }

    @Test
    public void plannerMapInfoWindowOpensThePlace() {
        MainActivity_ main = loadData();
        PlaceListActivity_ attractions = fromHome(main, 0, PlaceListActivity_.class);
        // Rows 2 and 3, Old Town Hall and Ethnographic Museum Park, go into the planner before it
        // is opened from cell 5.
        openRow(attractions, 2).findViewById(R.id.btPlanner).performClick();
        openRow(attractions, 3).findViewById(R.id.btPlanner).performClick();
        PlannerActivity_ planner = fromHome(main, 5, PlannerActivity_.class);
        tapInfo(planner, "Ethnographic Museum Park");
        assertEquals("Ethnographic Museum Park", place(next(planner, PlaceActivity_.class)));
    }

    @Test
    public void placesJoinByTheirFirstMatchingCategoryAndAreOrderedPerType() throws Exception {
        MainActivity_ main = loadData();
        // A place with no categories joins the attractions only.
        JsonObject json = new Gson().toJsonTree(dao(Place.class).queryForId(101L)).getAsJsonObject();
        json.remove("category");
        json.addProperty("id", 999);
        json.addProperty("code", "1fe6");
        json.addProperty("name", "Mill Island");
        Place mill = new Gson().fromJson(json, Place.class);
        dao(Place.class).create(mill);
        drawer(main, 1);
        List<String> accommodation = asList("Riverside Hostel", "Hotel Gotyk", "Hotel Copernicus", "Guesthouse Under the Angel");
        // The accommodation list does not include the category-less place, so the list is exactly
        // these four.
        assertEquals(accommodation, rows(main));
        assertEquals(set(accommodation), markers(main));
        View gotyk = row(main, 1);
        assertEquals("ul. Piekary 20", text(gotyk, R.id.address));
        LinearLayout stars = gotyk.findViewById(R.id.containerStars);
        // Every row gets five star views, and the fifth here uses the ic_star image.
        assertEquals(5, stars.getChildCount());
        assertEquals(R.mipmap.ic_star, shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.img_blank_info, image(row(main, 3)));

        drawer(main, 2);
        // The information section opens the filter dialog on entry. Cancelling it leaves every row
        // shown.
        shownDialog().cancel();
        assertEquals(INFO, rows(main));
        assertEquals(set(INFO), markers(main));
        View cafe = row(main, 2);
        assertEquals("Gastronomy", text(cafe, R.id.typeName));
        assertEquals("Coffee, cakes and tourist leaflets.", text(cafe, R.id.intro));
        assertEquals(R.mipmap.img_blank_gastronomy, image(cafe));

        drawer(main, 0);
        List<String> attractions = rows(main);
        // The category-less place appears last in the attractions and on their map.
        assertEquals("Mill Island", attractions.get(attractions.size() - 1));
        assertTrue(markers(main).contains("Mill Island"));
        // Opened directly with mainCategory 1, the planner button shows for it.
        PlaceActivity_ place = open(PlaceActivity_.class, PlaceActivity_.intent(main).place(mill).mainCategory(1).get());
        assertEquals(View.VISIBLE, PlaceActivityTest.page(place).findViewById(R.id.btPlanner).getVisibility());
    }

    @Test
    public void twoFiltersNarrowListAndMapAndNoneOrAllShowEverything() {
        PlaceListActivity_ a = fromHome(2);
        assertTrue(((Toolbar) view(a, R.id.toolbar)).getMenu().findItem(R.id.action_filter).isVisible());
        map(a);
        // Filters 3 and 0 are ticked. The list narrows to two rows, while the map also keeps
        // Riverside Café.
        tick(openFilters(a), 3, 0);
        ok();
        assertEquals(asList("Tourist Information Centre", "Main Railway Station"), rows(a));
        assertEquals(set(asList("Tourist Information Centre", "Riverside Café", "Main Railway Station")), markers(a));

        // Ticking 0 and 3 again unticks them, and no filter shows every place.
        tick(openFilters(a), 0, 3);
        ok();
        assertEquals(set(INFO), set(rows(a)));
        assertEquals(set(INFO), markers(a));

        // All eight ticked shows every place too. Rows are compared as a set here, since only
        // membership is asserted.
        tick(openFilters(a), 0, 1, 2, 3, 4, 5, 6, 7);
        ok();
        assertEquals(set(INFO), set(rows(a)));
        assertEquals(set(INFO), markers(a));
    }

    @Test
    public void filterDialogTogglesRowsAndComesBackWithTheLastChoice() {
        MainActivity_ main = loadData();
        drawer(main, 2);
        ListView rows = filterRows();
        // The dialog has eight filter rows, row 4 is "Parking", and row 7 has its filter icon.
        assertEquals(8, rows.getCount());
        assertEquals("Parking", rows.getAdapter().getItem(4));
        assertNotNull(((ImageView) check(rows, 7).findViewById(R.id.filterIv)).getDrawable());
        shownDialog().cancel();
        assertEquals(set(INFO), set(rows(main)));

        rows = openFilters(main);
        assertFalse(ticked(rows, 4));
        tick(rows, 4);
        assertTrue(ticked(rows, 4));
        tick(rows, 4);
        assertFalse(ticked(rows, 4));
        // The result comes out in list order (station, then car park) whatever order the filters
        // were ticked in.
        tick(rows, 4, 3);
        ok();
        assertEquals(asList("Main Railway Station", "Jordanki Car Park"), rows(main));
        assertEquals(set(asList("Main Railway Station", "Jordanki Car Park")), markers(main));

        rows = openFilters(main);
        // Reopening the dialog shows the last confirmed choice ticked and the other rows clear.
        assertTrue(ticked(rows, 3) && ticked(rows, 4));
        assertFalse(ticked(rows, 0) || ticked(rows, 5));
    }
}
