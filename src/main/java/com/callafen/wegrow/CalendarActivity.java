/*
 * Lists stored events in date order and narrows them by calendar day or by category.
 * backgroundLoad queries events ordered by date on a worker thread and copies them into events,
 * the full set, and selectedEvents, the shown rows. afterLoad then, on the UI thread, builds a
 * CalendarAdapter around selectedEvents when none exists, and otherwise only notifies it. Category
 * choices arrive from FilterDialog as a local "filter" broadcast, received only between onResume
 * and onPause; the receiver turns checked positions into category ids, update matches events in
 * the background, and show swaps the rows on the UI thread. reset clears filters and reloads
 * everything.
 */
package com.callafen.wegrow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.callafen.wegrow.adapter.CalendarAdapter;
import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.callafen.wegrow.utils.FilterDialog;
import com.callafen.wegrow.utils.Preferences_;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_calendar)
public class CalendarActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    View progressBar;
    @ViewById
    FrameLayout calendarCont;
    @ViewById
    FrameLayout reset;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Event.class)
    Dao<Event, Long> eventDao;

    CalendarDay lastSelectedDay = null;

    /**
     * A null adapter makes the next afterLoad build a new one around the current selectedEvents
     * instance.
     */
    CalendarAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /** Empty until a load finds events, so a filter before that shows an empty list. */
    List<Event> events = new ArrayList<>(), selectedEvents = new ArrayList<>();

    MainActivity activity;

    @Pref
    Preferences_ prefs;

    /**
     * Holds the category ids picked from fEvent by the last filter broadcast; an empty list means
     * no category filter.
     */
    List<Integer> selectedFilters = new ArrayList<>();
    /**
     * Maps dialog positions to category ids: a checked position i selects fEvent[i], so this array
     * must be at least as long as the flags array the dialog sends.
     */
    int[] fEvent =
            new int[]{773, 774, 775, 776, 777, 772};
    boolean isShown = false;
    /**
     * Holds the raw flags of the last broadcast, handed back to FilterDialog when it opens; it is
     * null before any broadcast and after reset.
     */
    int[] lastFilters;

    @Click(R.id.reset)
    public void reset() {
        selectedFilters.clear();
        lastFilters = null;
        backgroundLoad();
        // backgroundLoad creates new list instances, so the old adapter is dropped here; its
        // replacement is built around the new selectedEvents.
        adapter = null;
    }

    @AfterViews
    void setupViews() {
        TextView titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getString(R.string.menu_events));
        titleTv.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // events starts empty, so a new activity always takes the load path.
        if (events == null || events.size() == 0)
            load();
        else
            afterLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters the receiver, so a broadcast sent while paused is not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("filter"));
    }

    @UiThread
    void load() {
        // The list is hidden and its adapter detached while the query runs, so the old rows are
        // not shown in the meantime.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(null);
        backgroundLoad();
    }

    @Background
    void backgroundLoad() {
        try {
            // ORMLite sorts by the date column in SQL. An empty result reaches the throw below and
            // goes to errorLoad, the same as a query failure.
            List<Event> localevents = eventDao.queryBuilder().orderBy("date", true).query();
            if (localevents != null && localevents.size() != 0) {
                // Fresh lists are built off the UI thread. Only a newly built adapter, as on first
                // load or after reset, picks up this selectedEvents instance.
                events = new ArrayList<>();
                selectedEvents = new ArrayList<>();
                events.addAll(localevents);
                selectedEvents.addAll(events);
                try {
                    // Sorting events
                    Collections.sort(selectedEvents, new Comparator<Event>() {
                        @Override
                        public int compare(Event lhs, Event rhs) {
                            int i = 0;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                long lDate = sdf.parse(lhs.getDate()).getTime();
                                long rDate = sdf.parse(rhs.getDate()).getTime();
                                if (lDate > rDate) i = 1;
                                else if (lDate < rDate) i = -1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return i;
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Because afterLoad is annotated @UiThread, calling it from this worker thread
                // posts it to the UI thread.
                afterLoad();
            } else
                throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    /**
     * With REUSE, a call made on the UI thread, as from show, runs directly instead of being
     * posted.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void afterLoad() {
        // The adapter keeps the list instance it was built with. show() and onDateSelected()
        // change that instance in place on the UI thread, and notifying follows at once.
        if (adapter == null) {
            // The three callbacks handle a row tap, a day picked on the calendar and the header's
            // clear.
            adapter = new CalendarAdapter(CalendarActivity.this,
                    selectedEvents, new CalendarAdapter.ItemClickListener() {
                @Override
                public void onClick(int position, View view) {
                    try {
                        if (view.getAlpha() == 1) {
                            Event event = selectedEvents.get(position - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new CalendarAdapter.CalendarDateSelection() {
                @Override
                public void onDateSelected(String dateS, CalendarDay day) {
                    // Events are matched from the full events list, so picking a day ignores any
                    // category filter already applied. The matches replace the shown rows in
                    // place.
                    List<Event> temp = new ArrayList<>();

                    for (int i = 0; i < events.size(); i++) {
                        if (events.get(i).isInRange(day.getDate()))
                            temp.add(events.get(i));
                    }
                    selectedEvents.clear();
                    selectedEvents.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
            }, new CalendarAdapter.ItemClickListener() {
                @Override
                public void onClick(int position, View view) {
                    // The header's clear clears the chosen date and filters, as reset does.
                    reset();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        calendarCont.setVisibility(View.VISIBLE);
    }

    @UiThread
    void errorLoad() {
        // On a failed or empty load both the list and the progress bar are hidden, and
        // calendarCont is left unchanged.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LOG", "LOG ---------> A jednak się kręci !");
            selectedFilters.clear();
            // Each flag stands for one dialog position, with 1 meaning checked; for example,
            // {0,1,0,0,0,1} selects fEvent[1] and fEvent[5]. The sender in onOptionsItemSelected
            // broadcasts only a non-null array.
            final int[] filters = intent.getIntArrayExtra("filters");
            lastFilters = filters;
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] == 1) {
                    selectedFilters.add(fEvent[i]);
                }
            }
            update();
        }
    };

    @Background
    void update() {
        List<Event> found = new ArrayList<>();
        try {
            // Filtering reads the database again, not the events field, and matches each event's
            // category ids against the selection.
            if (selectedFilters.size() != 0) {
                List<Event> temp = eventDao.queryBuilder().orderBy("date", true).query();
                // Reads fresh from the database, sorted by date like the full list.
                for (Event event : temp) {
                    // An event is added at most once: the inner break stops at the first matching
                    // category and eventAdded ends the filter loop, so an event in two chosen
                    // categories is not added twice.
                    for (Integer f : selectedFilters) {
                        boolean eventAdded = false;
                        for (Integer id : event.getCategories()) {
                            if (f.intValue() == id.intValue()) {
                                found.add(event);
                                eventAdded = true;
                                break;
                            }
                        }
                        if(eventAdded) break;
                    }
                }
            } else {
                // events is sorted by the query, so clearing filters restores date order.
                found.addAll(events);
            }
        } catch (SQLException e) {
            // A failed query leaves found empty, so show then clears the list.
            e.printStackTrace();
        }
        show(found);
    }

    /** The list reads selectedEvents while it lays out, so the rows change only on the UI thread. */
    @UiThread
    void show(List<Event> found) {
        // The list is cleared and refilled in place so that the instance the adapter holds stays
        // the same and afterLoad only has to notify it.
        selectedEvents.clear();
        selectedEvents.addAll(found);
        afterLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The event categories' dialog; a choice reaches broadcastReceiver as "filter".
            final FilterDialog dialog = new FilterDialog(this, 0, lastFilters);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // When getFilters is null nothing is sent and the current filter stays.
                    if (dialog.getFilters() != null) {
                        LocalBroadcastManager.getInstance(CalendarActivity.this)
                                .sendBroadcast(new Intent("filter").putExtra("filters", dialog.getFilters()));
                    }
                }
            });
            dialog.show();
            return true;
        }
        // Any other item, including Up, leaves the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
