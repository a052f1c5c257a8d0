/*
 * Tests of a place's detail screen, reached the way a user reaches it: stored data, a home-grid
 * section, then a row of that section's place list. The description page is the first fragment in
 * the manager. The tests check its contact rows, gallery, planner button, links, audio button,
 * share action and navigation map. Clicks are checked through the intents Robolectric records
 * rather than by running the activities. Network and location come from the shadow
 * ConnectivityManager and LocationManager.
 */
package com.callafen.wegrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.map.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaceActivityTest extends AppTest {

    /**
     * From the launcher: the home grid's section, then the row of its place list.
     */
    static PlaceActivity_ openPlace(int section, int row) {
        MainActivity_ main = loadData();
        PlaceListActivity_ list = fromHome(main, section, PlaceListActivity_.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The scroll
        // is repeated inside the wait until the RecyclerView has a holder for that row.
        waitFor(() -> {
            rows.scrollToPosition(row);
            return rows.findViewHolderForAdapterPosition(row) != null;
        });
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(list, PlaceActivity_.class);
    }

    /**
     * The description page.
     */
    static View page(PlaceActivity_ place) {
        // Depends on the description page being the first fragment the manager lists.
        return place.getSupportFragmentManager().getFragments().get(0).getView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    static View row(View page, int container, int i) {
        return ((ViewGroup) page.findViewById(container)).getChildAt(i);
    }

    static Intent tap(Activity activity, View view) {
        view.performClick();
        // getNextStartedActivity removes the recorded intent, so each tap uses up one intent. It
        // returns null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String planned() {
        // The planner's selection is kept as one string in preferences. It is null until first
        // written and becomes an empty string after the last removal.
        return prefs().getString("locationsUuid", null);
    }

    static String dialogText() {
        return text(shownDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void anAttractionFromItsListShowsItsDetailsAndGoesIntoThePlanner() {
        PlaceActivity_ place = openPlace(0, 1);
        View page = page(place);
        assertEquals("Attractions", text(place.findViewById(R.id.toolbar), R.id.title));
        assertEquals("Copernicus House", text(page, R.id.title));
        assertEquals("ul. Kopernika 15/17", text(page.findViewById(R.id.containerAddress), R.id.text));
        // In the email container, row 0 carries an icon and row 1 holds the second address without
        // one.
        assertEquals("tickets@example.org", text(row(page, R.id.containerEmail, 1), R.id.text));
        assertNotNull(((ImageView) row(page, R.id.containerEmail, 0).findViewById(R.id.icon)).getDrawable());
        assertNull(((ImageView) row(page, R.id.containerEmail, 1).findViewById(R.id.icon)).getDrawable());
        assertEquals("A burgher house with an exhibition on the astronomer's life.", text(page, R.id.desc));
        ViewPager gallery = (ViewPager) page.findViewById(R.id.viewPager);
        assertEquals(3, gallery.getAdapter().getCount());
        // The gallery's author caption fills in asynchronously, so the test polls for it.
        waitFor(() -> text(gallery, R.id.authorTv).equals("Piotr Wiśniewski"));

        View planner = page.findViewById(R.id.btPlanner);
        planner.performClick();
        // Adding writes the value shown here and gives the button a background. The second tap
        // empties the string and removes the background.
        assertEquals("e042,", planned());
        assertEquals(place.getString(R.string.added_to_planer), ShadowToast.getTextOfLatestToast());
        assertNotNull(planner.getBackground());
        planner.performClick();
        assertEquals("", planned());
        assertEquals(place.getString(R.string.removed_from_planer), ShadowToast.getTextOfLatestToast());
        assertNull(planner.getBackground());
    }

    @Test
    public void contactRowsAndDescriptionLinksSendTheirIntents() {
        // Row 5 of the attractions list is Artus Court.
        PlaceActivity_ place = openPlace(0, 5);
        View page = page(place);
        // Artus Court's first category is 65, not 1.
        assertEquals(View.GONE, page.findViewById(R.id.btPlanner).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btPlay).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.endcap).getVisibility());

        // When the description has links, the plain desc view is hidden. The text is split into
        // one TextView per run in containerDesc, and the fourth run, "tickets", is the link.
        assertEquals(View.GONE, page.findViewById(R.id.desc).getVisibility());
        String[] parts = {"Programme:", "events", "and", "tickets", ". Box office opens at 10:00."};
        for (int i = 0; i < parts.length; i++) {
            assertEquals(parts[i], ((TextView) row(page, R.id.containerDesc, i)).getText().toString().trim());
        }
        assertEquals(parts.length, ((ViewGroup) page.findViewById(R.id.containerDesc)).getChildCount());
        Intent link = tap(place, row(page, R.id.containerDesc, 3));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.org/tickets", link.getDataString());

        assertEquals("http://www.example.org/tickets", tap(place, row(page, R.id.containerWebsite, 1)).getDataString());
        Intent dial = tap(place, row(page, R.id.containerPhone, 0));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48 56 655 49 29", dial.getDataString());
        // Email goes through a chooser, and the actual ACTION_SEND intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = tap(place, row(page, R.id.containerEmail, 0));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"artus@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void audioPlaysAndStopsWhenOnlineElseTellsTheUserAndShareSendsTheThumbnail() {
        PlaceActivity_ place = openPlace(0, 1);
        page(place).findViewById(R.id.btShare).performClick();
        // A one-element array lets the lambda hand back the intent it found, because locals
        // captured by a lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(place).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Copernicus House", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream points to a file written for the share, and a non-empty file proves
        // that the thumbnail was saved.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // ShadowMediaPlayer needs MediaInfo registered for the exact source URL, or preparing that
        // source fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/media/audio1.wav"), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created, so the test can count players and read
        // their states.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View play = page(place).findViewById(R.id.btPlay);
        play.performClick();
        // The source is prepared off the UI thread, which goes on meanwhile.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // Idling delivers the prepared callback, and playback then starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertNotNull(play.getBackground());
        // The second tap stops and releases the player, which leaves it in END.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNull(play.getBackground());

        // With no active network, the tap creates no new player (the count stays 1) and shows the
        // multimedia no-internet dialog instead.
        shadowOf((ConnectivityManager) place.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play.performClick();
        assertEquals(1, players.size());
        assertEquals(place.getString(R.string.no_internet_multimedia), dialogText());
    }

    @Test
    public void navigationDrawsTheRouteFromTheFixElseAsksForALocation() {
        PlaceActivity_ place = openPlace(0, 0);
        LocationManager locations = (LocationManager) place.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled but has no fix yet, so the first tap can only ask for a location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View navigation = page(place).findViewById(R.id.btNavigation);
        navigation.performClick();
        // Navigation switches the pager to page 1, the map, even without a fix.
        assertEquals(1, ((ViewPager) place.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor(() -> shownDialog() != null);
        assertEquals(place.getString(R.string.location_null), dialogText());
        // A GPS listener stays registered, waiting for a fix.
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shownDialog().dismiss();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.02);
        fix.setLongitude(18.59);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix at 53.02, 18.59 to the registered listener, so the
        // next tap has an origin.
        shadowOf(locations).simulateLocation(fix);
        navigation.performClick();
        MapView map = (MapView) place.findViewById(R.id.mapView);
        // The marker is set after a background load.
        waitFor(() -> !map.getMap().markers.isEmpty());
        assertEquals("Cathedral of St. John", map.getMap().markers.get(0).getTitle());
        // The stub walks via (origin lat, destination lng) and drives via (destination lat, origin lng).
        waitFor(() -> corner(map, 53.02, 18.6068));
        assertEquals(View.VISIBLE, map.getWalkingModeButton().getVisibility());
        assertEquals(View.VISIBLE, map.getDrivingModeButton().getVisibility());
        map.getDrivingModeButton().performClick();
        waitFor(() -> corner(map, 53.0083, 18.59));
        map.getWalkingModeButton().performClick();
        waitFor(() -> corner(map, 53.02, 18.6068));
        // Switching modes replaces the route line, so there is still exactly one polyline.
        assertEquals(1, map.getMap().polylines.size());
    }

    static boolean corner(MapView map, double lat, double lng) {
        // Returns false while there is no route or more than one route, so waitFor keeps polling
        // through a redraw. It then compares point 1 of the single polyline within 1e-6.
        if (map.getMap().polylines.size() != 1) {
            return false;
        }
        LatLng corner = map.getMap().polylines.get(0).getPoints().get(1);
        return Math.abs(corner.latitude - lat) < 1e-6 && Math.abs(corner.longitude - lng) < 1e-6;
    }
}
