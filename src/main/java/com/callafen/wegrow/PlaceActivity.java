/*
 * Shows one place as two swipeable pages, its description and its map, under a toolbar titled by
 * main category. afterViews builds both fragments from the place extra and wires them to the pager
 * and the tab strip. It also gives each tab a custom icon-and-label view, which selectTab
 * recolours on every page change. A navigation click from the description page is passed to the
 * map fragment kept in a field, and then the pager scrolls to the map. openByName is a static
 * entry point that finds a place by name and starts this activity from a map.
 */
package com.callafen.wegrow;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.map.MapView;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.fragment.PlaceFragment_;
import com.callafen.wegrow.fragment.PlaceMapFragment;
import com.callafen.wegrow.fragment.PlaceMapFragment_;
import com.callafen.wegrow.fragment.RouteFragment;
import com.callafen.wegrow.model.db.Place;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * One place as a description page and a map page; PlaceFragment's navigation button lands here.
 */
@EActivity(R.layout.activity_route)
public class PlaceActivity extends BaseActivity implements RouteFragment.OnNavigationClick {

    /**
     * Passed in the starting intent and handed to both page fragments.
     */
    @Extra
    Place place;

    /**
     * Picks the toolbar title the way PlaceListActivity does.
     */
    @Extra
    int mainCategory;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    ViewPager viewPager;

    PlaceMapFragment mapFragment;
    ImageView[] tabIcons = new ImageView[2];
    TextView[] tabNames = new TextView[2];

    @AfterViews
    void afterViews() {
        TextView title = toolbar.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        // Same codes as MainActivity.CATEGORIES; any other value leaves the title text as the
        // layout has it.
        if (mainCategory == 1) {
            title.setText(R.string.menu_attractions);
        } else if (mainCategory == 2) {
            title.setText(R.string.menu_accommodation);
        } else if (mainCategory == 18) {
            title.setText(R.string.menu_info);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Fragment> list = new ArrayList<>();
        // Kept in a field because onClick must reach this page's fragment directly.
        mapFragment = PlaceMapFragment_.builder().place(place).build();
        list.add(PlaceFragment_.builder().place(place).build());
        list.add(mapFragment);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), list));
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager has already made one tab for each adapter page, so getTabAt returns a
        // tab for both indexes here.
        for (int i = 0; i < 2; i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);
            tabIcons[i] = tab.findViewById(R.id.tabIcon);
            tabNames[i] = tab.findViewById(R.id.tabName);
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        tabNames[0].setText(R.string.description_title);
        tabNames[1].setText(R.string.map_title);
        // The page listener fires only on changes, so the first page's look is set by hand.
        selectTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * The selected tab gets the pressed icon and textPrimary, the other the plain icon and
     * colorAccent.
     */
    void selectTab(int position) {
        tabIcons[0].setImageResource(position == 0 ? R.mipmap.ic_tab_desc_press : R.mipmap.ic_tab_desc);
        tabIcons[1].setImageResource(position == 1 ? R.mipmap.ic_tab_map_press : R.mipmap.ic_tab_map);
        for (int i = 0; i < 2; i++) {
            tabNames[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.textPrimary : R.color.colorAccent));
        }
    }

    /**
     * Opens the place named title among places, after hiding the map's progress bar on the UI
     * thread; a title that matches none only hides the bar.
     */
    public static void openByName(final Context context, final MapView mapView, List<Place> places, String title, final int mainCategory) {
        Place found = null;
        for (Place p : places) {
            // Exact, case-sensitive match; the first place with that name wins, and null entries
            // are skipped.
            if (p != null && p.getName().equals(title)) {
                found = p;
                break;
            }
        }
        final Place place = found;
        // View.post runs the block on the UI thread, so the search may run on a worker thread
        // while the progress bar and the activity start still happen on the UI thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.getProgressBar().setVisibility(View.GONE);
                if (place != null) {
                    PlaceActivity_.intent(context).place(place).mainCategory(mainCategory).start();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, the up arrow included, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick() {
        mapFragment.onClick();
        // Page 1 is the map; true animates the scroll.
        viewPager.setCurrentItem(1, true);
    }
}
