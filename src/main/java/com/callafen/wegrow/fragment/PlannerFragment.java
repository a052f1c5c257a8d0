/*
 * Reads a comma-separated list of place codes from shared preferences, looks each code up in the
 * database on a background thread, and then on the UI thread builds a two-page pager with a list
 * page and a map page. The found places are collected in the list field, which load fills and
 * afterLoad hands to the map page builder. afterView starts the first load. onResume reloads only
 * after onPause has run at least once, and it clears both collections first. Custom tab views
 * switch their icon and text colour to follow the selected page.
 */
package com.callafen.wegrow.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.MainActivity;
import com.callafen.wegrow.PlaceListActivity_;
import com.callafen.wegrow.R;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.adapter.PlannerAdapter;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.callafen.wegrow.utils.Preferences_;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_planner)
public class PlannerFragment extends Fragment {

    @ViewById
    ViewPager viewPager;

    @ViewById
    TabLayout tabLayout;

    /**
     * Places found for the saved codes, in saved order; codes with no matching place are left out.
     */
    ArrayList<Place> list = new ArrayList<>();

    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> locationDao;

    /**
     * Every code read from preferences, including codes that matched no place; load clears only
     * list, so onResume clears this before reloading.
     */
    List<String> uuids = new ArrayList<>();

    @Pref
    Preferences_ prefs;

    MainActivity activity;
    PlannerAdapter adapter;
    /**
     * Stays false until the first onPause, so the first onResume does not repeat the load that
     * afterView already started; it is never reset, so every later resume reloads.
     */
    boolean wasPaused = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.i("LOG","---- res");

        if (wasPaused) {
            // Both collections are emptied before load appends to them again; otherwise the codes
            // from the previous pass would be added a second time.
            uuids.clear();
            list.clear();
            load();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        Log.i("LOG","---- pause");

    }

    @AfterViews
    void afterView() {
        ((MainActivity)getActivity()).changeTitle(getString(R.string.menu_planer));
        ((MainActivity)getActivity()).changeBarColors(R.color.colorPrimary, R.color.colorPrimaryDark);

        load();

    }

    @Click
    void btAdd() {
        // Starts the place list activity with mainCategory 1; leaving for it pauses this fragment,
        // so coming back triggers the reload in onResume.
        PlaceListActivity_.intent(getContext()).mainCategory(1).start();
    }

    @UiThread
    void afterLoad() {
        // This local list of pages hides the field of the same name; this.list on the next line
        // still refers to the loaded places.
        List<Fragment> list = new ArrayList<>();
        PlanerListFragment listFragment = PlanerListFragment_.builder().build();
        PlannerMapFragment mapFragment = PlannerMapFragment_.builder().places(this.list).build();

        list.add(listFragment);
        list.add(mapFragment);

        // Page 0 is the list and page 1 is the map; changePage and onPageSelected depend on this
        // order.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(), list);
        // A reload after a pause builds the tabs again; the listeners of the last ones go.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(adapter);
        // setupWithViewPager makes one tab per adapter page, so tabs 0 and 1 exist when their
        // custom views are set below.
        tabLayout.setupWithViewPager(viewPager);

        View tabView1 = LayoutInflater.from(getContext()).inflate(R.layout.view_special_tab, null);
        View tabView2 = LayoutInflater.from(getContext()).inflate(R.layout.view_special_tab, null);

        final ImageView tabIc1 = tabView1.findViewById(R.id.tabIcon);
        final ImageView tabIc2 = tabView2.findViewById(R.id.tabIcon);

        final TextView tabName1 = tabView1.findViewById(R.id.tabName);
        final TextView tabName2 = tabView2.findViewById(R.id.tabName);

        // The starting look matches case 0 in onPageSelected: the selected tab gets the pressed
        // icon and textPrimary, and the other tab gets colorAccent.
        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
        tabIc2.setImageResource(R.mipmap.ic_tab_map);

        tabName1.setText(getString(R.string.list_title));
        tabName2.setText(getString(R.string.map_title));

        tabName1.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        tabName2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        tabLayout.getTabAt(0).setCustomView(tabView1);
        tabLayout.getTabAt(1).setCustomView(tabView2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:

                        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map);

                        tabName1.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
                        tabName2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

                        break;
                    case 1:

                        tabIc1.setImageResource(R.mipmap.ic_tab_desc);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map_press);

                        tabName1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                        tabName2.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));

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
            list.clear();

            // An empty preference means nothing is queried. For example, "A1,B2" gives two
            // lookups, and if B2 matches no place, uuids holds both codes while list holds only
            // A1.
            if (!prefs.locationsUuid().get().equals("")) {
                for (String s : prefs.locationsUuid().get().split(",")) {
                    uuids.add(s);
                    // queryForFirst returns null when no place has that code; that code is
                    // skipped.
                    Place place = locationDao.queryBuilder().where().eq("code", s).queryForFirst();
                    if (place != null) list.add(place);
                }
            }

            // afterLoad is posted to the UI thread; an SQLException skips it, so the pager is not
            // rebuilt.
            afterLoad();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 1 is the map page set up in afterLoad.
     */
    public void changePage() {
        viewPager.setCurrentItem(1);
    }

}
