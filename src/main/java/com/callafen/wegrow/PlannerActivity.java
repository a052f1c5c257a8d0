/*
 * Shows the planner's saved places as a list page and a map page. afterView sets up the toolbar
 * and calls load. load runs on a background thread, splits a comma-separated preference string
 * into codes and looks up the Place for each code. It then calls afterLoad on the UI thread, which
 * builds the pager, hands the loaded places to the map fragment and sets the custom tabs.
 * changePage lets other code jump to the map page once the pager is set.
 */
package com.callafen.wegrow;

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

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.adapter.PlannerAdapter;
import com.callafen.wegrow.fragment.PlanerListFragment;
import com.callafen.wegrow.fragment.PlanerListFragment_;
import com.callafen.wegrow.fragment.PlannerMapFragment;
import com.callafen.wegrow.fragment.PlannerMapFragment_;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.callafen.wegrow.utils.Preferences_;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_planner)
public class PlannerActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    ViewPager viewPager;

    MainActivity activity;
    PlannerAdapter adapter;

    @Pref
    Preferences_ prefs;

    /**
     * Injected DAO for Place rows keyed by Long, and queried by the code column in load.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> locationDao;

    /**
     * Filled by load in the same order as the stored codes, and passed to the map fragment.
     */
    ArrayList<Place> list = new ArrayList<>();
    /**
     * Collects every code from the preference, including codes that match no row.
     */
    List<String> uuids = new ArrayList<>();

    @AfterViews
    void afterView() {
        toolbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.menu_planer));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // load is asynchronous, so the pager stays empty until afterLoad runs.
        load();
    }

    @UiThread
    void afterLoad() {
        // This local list of fragments shadows the Place field, which is why the field is reached
        // through this.list below.
        List<Fragment> list = new ArrayList<>();
        PlanerListFragment listFragment = PlanerListFragment_.builder().build();
        // Only the map fragment receives the places. The list fragment is built without arguments.
        PlannerMapFragment mapFragment = PlannerMapFragment_.builder().places(this.list).build();

        list.add(listFragment);
        list.add(mapFragment);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, so getTabAt(0) and getTabAt(1) below need
        // this call and the two-page adapter.
        tabLayout.setupWithViewPager(viewPager);

        final View tabView1 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);
        final View tabView2 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);

        final ImageView tabIc1 = tabView1.findViewById(R.id.tabIcon);
        final ImageView tabIc2 = tabView2.findViewById(R.id.tabIcon);

        final TextView tabName1 = tabView1.findViewById(R.id.tabName);
        final TextView tabName2 = tabView2.findViewById(R.id.tabName);

        // The initial look matches page 0 being selected, before any page change fires.
        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
        tabIc2.setImageResource(R.mipmap.ic_tab_map);
        tabName1.setText(getString(R.string.list_title));
        tabName2.setText(getString(R.string.map_title));

        tabName1.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        tabName2.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        tabLayout.getTabAt(0).setCustomView(tabView1);
        tabLayout.getTabAt(1).setCustomView(tabView2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 occur with two pages. The selected tab gets the pressed
                // icon and textPrimary, and the other gets colorAccent.
                switch (position) {
                    case 0:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map);
                        tabName1.setTextColor(ContextCompat.getColor(PlannerActivity.this, R.color.textPrimary));
                        tabName2.setTextColor(ContextCompat.getColor(PlannerActivity.this, R.color.colorAccent));
                        break;
                    case 1:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map_press);
                        tabName1.setTextColor(ContextCompat.getColor(PlannerActivity.this, R.color.colorAccent));
                        tabName2.setTextColor(ContextCompat.getColor(PlannerActivity.this, R.color.textPrimary));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Background
    void load() {
        try {
            // Cleared so that a repeated load does not duplicate places.
            list.clear();

            // The empty check matters because "".split(",") yields one empty code. "A,B," splits
            // into A and B, since split drops trailing empty strings.
            if (!prefs.locationsUuid().get().equals("")) {
                String[] uuidsArray = prefs.locationsUuid().get().split(",");

                for (String s : uuidsArray) {
                    uuids.add(s);

                    // queryForFirst returns null when no row has that code; that code is skipped.
                    Place place = locationDao.queryBuilder().where().eq("code", s).queryForFirst();
                    if (place != null) list.add(place);
                }
            }

            // Reached only when no SQLException was thrown. On failure the pager is never set up.
            afterLoad();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, returns to the previous screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void changePage() {
        // Index 1 is the map fragment, as added in afterLoad.
        viewPager.setCurrentItem(1);
    }
}
