/*
 * Tests of the home screen. Each cell of the menu grid must start its own activity with the
 * expected mainCategory extra. A drawer entry either starts an activity or swaps in a fragment
 * that hides the grid, and the filter menu item shows only for the information section. The main
 * looper is idled after back presses and before menu checks, so that queued fragment transactions
 * and menu updates run before the assertions read the views.
 */
package com.callafen.wegrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.wegrow.fragment.RouteListFragment;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.FilterDialog;

import org.junit.Test;


public class MainActivityTest extends AppTest {

    @Test
    public void gridCellsOpenTheirScreensAndDrawerShowsSections() throws Exception {
        MainActivity_ main = loadData();
        // Cells 0 to 6 in grid order. Only the first three (the place lists) carry a category, 1,
        // 2 and 18. The rest have no extra, which reads back as the default 0.
        Class<?>[] screens = {PlaceListActivity_.class, PlaceListActivity_.class, PlaceListActivity_.class,
                RouteCategoriesActivity_.class, CalendarActivity_.class, PlannerActivity_.class, AboutActivity_.class};
        int[] categories = {1, 2, 18};
        for (int i = 0; i < screens.length; i++) {
            main.menuGrid.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(i < 3 ? categories[i] : 0, intent.getIntExtra("mainCategory", 0));
        }
        // Drawer entry 4 starts the calendar activity rather than showing a fragment.
        drawer(main, 4);
        assertEquals(CalendarActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Fragment routes = drawer(main, 3);
        assertTrue(routes instanceof RouteListFragment);
        assertEquals(View.GONE, main.menuGrid.getVisibility());
        assertEquals("Routes", title(main));
        // The embedded route list uses the main toolbar and has no toolbar of its own.
        assertNull(routes.getView().findViewById(R.id.toolbar));
        assertEquals(dao(Route.class).countOf(), ((ListView) routes.getView().findViewById(R.id.list)).getCount());
        main.onBackPressed();
        // Idling runs the queued back-stack pop, which shows the grid again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.menuGrid.getVisibility());
        assertEquals("City Guide", title(main));
    }

    @Test
    public void filterItemOnlyForInfo() {
        MainActivity_ main = loadData();
        assertFalse(filterShown(main));
        // Entering the information section opens the filter dialog at once, so each entry into it
        // is followed by a dismiss.
        drawer(main, 2);
        assertTrue(filterShown(main));
        shownDialog().dismiss();
        // Invoking the menu action directly shows that the item, once visible, opens a
        // FilterDialog.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        assertTrue(shownDialog() instanceof FilterDialog);
        shownDialog().dismiss();
        drawer(main, 0);
        assertFalse(filterShown(main));
        drawer(main, 2);
        shownDialog().dismiss();
        // Back from the information section hides the filter item again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(filterShown(main));
    }


    static String title(MainActivity_ main) {
        return ((TextView) main.toolbar.findViewById(R.id.title)).getText().toString();
    }

    static boolean filterShown(MainActivity_ main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.toolbar.getMenu().findItem(R.id.action_filter).isVisible();
    }
}
