/*
 * Robolectric tests for the events calendar reached from the home grid. They read the list rows by
 * binding them off screen and tap days in the header calendar. They also drive the filter dialog
 * and compare the list with ALL, which holds every stored event in date order. The tests cover
 * narrowing by date, by category, reset, reopening with the last choice, and an empty table.
 */
package com.callafen.wegrow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.utils.FilterDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivityTest extends AppTest {

    /**
     * Multi-day events show their first and last day split over two lines; single-day events show
     * one day.
     */
    static final List<String> ALL = asList("1 Dec - \n15 Dec Photo Exhibition: Old Town",
            "4 Dec - \n23 Dec Christmas Fair", "17 Dec The Nutcracker", "20 Dec Christmas Carol Concert",
            "28 Dec - \n3 Jan Winter Lights Festival", "31 Dec New Year's Eve on the Market Square",
            "8 Jan - \n31 Jan Gingerbread Moulds Exhibition", "9 Jan Ice Hockey Match", "17 Jan Winter Run",
            "24 Jan Charity Orchestra Finale");

    static CalendarActivity_ calendar() {
        MainActivity_ main = loadData();
        // Home cell 4 opens the calendar.
        CalendarActivity_ cal = fromHome(main, 4, CalendarActivity_.class);
        expect(cal, ALL);
        return cal;
    }

    /** The rows as the adapter binds them: label and title. */
    static List<String> rows(CalendarActivity_ cal) {
        RecyclerView list = (RecyclerView) cal.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Position 0 is the header calendar, so event rows start at 1.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            // Creating and binding a fresh holder reads each row's text without the list laying it
            // out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.eventDay)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.eventTitle)).getText());
        }
        return rows;
    }

    static void expect(CalendarActivity_ cal, List<String> rows) {
        RecyclerView list = (RecyclerView) cal.findViewById(R.id.recyclerView);
        // The list counts one more item than there are events because of the header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows.size() + 1);
        assertEquals(rows, rows(cal));
        // Lets the posted afterLoad() run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the day in the header calendar, paging from today's month to it. */
    static void choose(CalendarActivity_ cal, int year, int month, int day) {
        RecyclerView list = (RecyclerView) cal.findViewById(R.id.recyclerView);
        // The header exists only after the list has laid out position 0.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ViewGroup calendar = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        // The month pager is the second child of the header's first child.
        ViewPager pager = (ViewPager) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1);
        Calendar now = Calendar.getInstance();
        // The target item is 2400 plus the months from today, so a month three ahead of now goes
        // to item 2403.
        pager.setCurrentItem(2400 + (year - now.get(Calendar.YEAR)) * 12 + month - now.get(Calendar.MONTH), false);
        // Dates are compared as year * 10000 + month * 100 + day on both sides, so the two keys
        // match only for the same day.
        find(pager, year * 10000 + month * 100 + day).performClick();
    }

    /**
     * A depth-first search returns the first view tagged with that day, or null.
     */
    static View find(View v, int date) {
        if (v.getTag() instanceof CalendarDay) {
            CalendarDay day = (CalendarDay) v.getTag();
            return day.getYear() * 10000 + day.getMonth() * 100 + day.getDay() == date ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the filter dialog, taps the given rows and OK; returns the dialog. */
    static FilterDialog filter(CalendarActivity_ cal, int... rows) {
        shadowOf(cal).clickMenuItem(R.id.action_filter);
        FilterDialog dialog = (FilterDialog) shownDialog();
        ListView list = (ListView) dialog.findViewById(R.id.filterList);
        for (int row : rows) {
            // getView gives a fresh row for that position, and tapping its background runs the
            // dialog's click listener.
            list.getAdapter().getView(row, null, list).findViewById(R.id.background).performClick();
        }
        dialog.findViewById(R.id.btOk).performClick();
        // Lets the list reload that follows dismissal run before the caller checks rows.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eventsInDateOrderAndByChosenDate() {
        CalendarActivity_ cal = calendar();
        // On 31 Dec only Winter Lights, which runs 28 Dec to 3 Jan, and the New Year's Eve event
        // fall on the day.
        choose(cal, 2026, Calendar.DECEMBER, 31);
        assertEquals(asList(ALL.get(4), ALL.get(5)), rows(cal));
        // On 3 Jan only Winter Lights, whose last day it is, remains.
        choose(cal, 2027, Calendar.JANUARY, 3);
        assertEquals(asList(ALL.get(4)), rows(cal));
        // The header's month title clears the chosen date.
        RecyclerView list = (RecyclerView) cal.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ViewGroup header = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        ((ViewGroup) ((ViewGroup) header.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        expect(cal, ALL);
    }

    @Test
    public void categoryFilterNarrowsAndResetRestores() throws Exception {
        CalendarActivity_ cal = calendar();
        // Concerts and festivals: fEvent 773 and 774; an event in both is listed once.
        filter(cal, 0, 1);
        expect(cal, asList(ALL.get(1), ALL.get(2), ALL.get(3), ALL.get(4), ALL.get(5), ALL.get(9)));
        // The last choice comes back; unticking it all shows everything.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0}, filter(cal, 0, 1).getFilters());
        expect(cal, ALL);
        filter(cal, 4);
        // Row 4 alone leaves only The Nutcracker.
        expect(cal, asList(ALL.get(2)));
        cal.findViewById(R.id.reset).performClick();
        expect(cal, ALL);
        // After reset the dialog opens with no earlier filters, so closing it untouched returns
        // null.
        assertNull(filter(cal).getFilters());
        shadowOf(cal).clickMenuItem(android.R.id.home);
        assertTrue(cal.isFinishing());

        // With no events stored, a filter shows an empty list.
        dao(Event.class).deleteBuilder().delete();
        CalendarActivity_ none = open(CalendarActivity_.class, cal.getIntent());
        // The test waits for loading to end before filtering.
        waitFor(() -> none.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        filter(none, 0);
        expect(none, asList());
    }
}
