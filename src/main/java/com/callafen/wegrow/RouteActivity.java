/*
 * Shows one Route, received as an extra, on two pages: a description and a map. afterViews builds
 * both fragments from the same route, keeps the map fragment and sets custom tabs whose icons and
 * colours swap on page change. As the RouteFragment.OnNavigationClick implementation, onClick
 * forwards the click to the map fragment and then scrolls the pager to the map page.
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

import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.fragment.RouteFragment;
import com.callafen.wegrow.fragment.RouteFragment_;
import com.callafen.wegrow.fragment.RouteMapFragment;
import com.callafen.wegrow.fragment.RouteMapFragment_;
import com.callafen.wegrow.model.db.Route;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_route)
public class RouteActivity extends BaseActivity implements RouteFragment.OnNavigationClick {

    /**
     * Passed unchanged to both the description and the map fragment builders.
     */
    @Extra
    Route route;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    ViewPager viewPager;

    @Extra
    String code;

    /**
     * Kept so navigation clicks can be forwarded.
     */
    RouteMapFragment mapFragment;

    @AfterViews
    void afterViews() {
        toolbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.menu_routes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Fragment> list = new ArrayList<>();
        // The map fragment is built first so it can be stored for onClick. It is still added
        // second, so it sits at page index 1.
        mapFragment = RouteMapFragment_.builder().route(route).build();
        list.add(RouteFragment_.builder().route(route).build());
        list.add(mapFragment);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);
        // Creates one tab per page, which makes getTabAt(0) and getTabAt(1) valid below.
        tabLayout.setupWithViewPager(viewPager);

        final View tabView1 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);
        final View tabView2 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);

        final ImageView tabIc1 = tabView1.findViewById(R.id.tabIcon);
        final ImageView tabIc2 = tabView2.findViewById(R.id.tabIcon);

        final TextView tabName1 = tabView1.findViewById(R.id.tabName);
        final TextView tabName2 = tabView2.findViewById(R.id.tabName);

        // The starting look matches page 0, the description, being selected.
        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
        tabIc2.setImageResource(R.mipmap.ic_tab_map);
        // The first tab is labelled as a description, not a list, because page 0 is a
        // RouteFragment.
        tabName1.setText(getString(R.string.description_title));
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
                // Two pages give only positions 0 and 1. The selected tab gets the pressed icon
                // and textPrimary, and the other gets colorAccent.
                switch (position) {
                    case 0:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map);
                        tabName1.setTextColor(ContextCompat.getColor(RouteActivity.this, R.color.textPrimary));
                        tabName2.setTextColor(ContextCompat.getColor(RouteActivity.this, R.color.colorAccent));
                        break;
                    case 1:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map_press);
                        tabName1.setTextColor(ContextCompat.getColor(RouteActivity.this, R.color.colorAccent));
                        tabName2.setTextColor(ContextCompat.getColor(RouteActivity.this, R.color.textPrimary));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implements RouteFragment.OnNavigationClick.
     */
    @Override
    public void onClick() {
        // This is null only before afterViews has run.
        if (mapFragment != null) {
            // The map fragment is notified first, then the pager scrolls smoothly to index 1,
            // which is the map page.
            mapFragment.onClick();
            viewPager.setCurrentItem(1, true);
        }
    }
}
