/*
 * Shows the places of one main category as two swipeable pages, a list and a map, under a toolbar
 * whose title is picked from the category extra. afterview builds both fragments, keeps them as
 * FilterCallback references and sets custom tab views whose icons and colours swap on every page
 * change. The filter menu item stays visible only for category 18. Picking it opens a FilterDialog
 * that is given lastFilters, and when the dialog is dismissed its filters are stored and pushed to
 * both fragments.
 */
package com.callafen.wegrow;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.fragment.PlaceListFragment;
import com.callafen.wegrow.fragment.PlaceListFragment_;
import com.callafen.wegrow.fragment.PlaceListMapFragment;
import com.callafen.wegrow.fragment.PlaceListMapFragment_;
import com.callafen.wegrow.utils.FilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_place_list)
public class PlaceListActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    ViewPager viewPager;

    /**
     * The code recognises the values 1, 2 and 18. Any other value leaves the title empty and gives
     * no filter dialog.
     */
    @Extra
    int mainCategory;

    /**
     * Assigned in afterview. The dismiss listener in onOptionsItemSelected calls both, so both
     * must be set before a filter is applied.
     */
    FilterCallback listCallback;
    FilterCallback mapCallback;

    /**
     * Holds whatever the last dismissed dialog returned, and is handed to the next FilterDialog. A
     * dismiss that returns null overwrites it with null, and the fragments are then not notified.
     */
    int[] lastFilters = null;
    /**
     * A field rather than a local so that the dismiss listener can read the filters back from the
     * same dialog instance.
     */
    FilterDialog dialog = null;

    @AfterViews
    void afterview() {
        TextView tv = toolbar.findViewById(R.id.title);

        String title = "";
        // 2 gives the accommodation title, 1 the attractions title and 18 the info title. Every
        // other value keeps the empty string.
        if (mainCategory == 2) {
            title = getString(R.string.menu_accommodation);
        } else {
            if (mainCategory == 1) {
                // Only category 1 replaces the title view's layout params: it fills its parent,
                // with a 46dp right margin. The other categories keep the params from the layout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, dpToPx(46), 0);

                tv.setLayoutParams(params);
                title = getString(R.string.menu_attractions);
            } else if (mainCategory == 18) {
                title = getString(R.string.menu_info);
            }
        }
        tv.setText(title);

        // The toolbar must be installed first, or getSupportActionBar has no action bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Fragment> list = new ArrayList<>();
        // Both fragments are built with the same mainCategory, so the list and the map show one
        // category.
        PlaceListFragment listFragment = PlaceListFragment_.builder().mainCategory(mainCategory).build();
        PlaceListMapFragment mapFragment = PlaceListMapFragment_.builder().mainCategory(mainCategory).build();

        // Storing the fragments as FilterCallback requires both fragment classes to implement that
        // interface.
        listCallback = listFragment;
        mapCallback = mapFragment;

        // The order fixes the page indices, list at 0 and map at 1. The tab views and the
        // onPageSelected switch rely on that order.
        list.add(listFragment);
        list.add(mapFragment);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
        // below exist only after this call, with a two-page adapter.
        tabLayout.setupWithViewPager(viewPager);

        final View tabView1 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);
        final View tabView2 = LayoutInflater.from(this).inflate(R.layout.view_special_tab, null);

        final ImageView tabIc1 = tabView1.findViewById(R.id.tabIcon);
        final ImageView tabIc2 = tabView2.findViewById(R.id.tabIcon);

        final TextView tabName1 = tabView1.findViewById(R.id.tabName);
        final TextView tabName2 = tabView2.findViewById(R.id.tabName);

        // The starting look matches page 0 being selected: a pressed icon and textPrimary for the
        // active tab, and colorAccent for the inactive one.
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
                // With two pages only positions 0 and 1 arrive. Each case gives the pressed icon
                // and textPrimary to the selected tab and resets the other tab.
                switch (position) {
                    case 0:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc_press);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map);
                        tabName1.setTextColor(ContextCompat.getColor(PlaceListActivity.this, R.color.textPrimary));
                        tabName2.setTextColor(ContextCompat.getColor(PlaceListActivity.this, R.color.colorAccent));
                        break;
                    case 1:
                        tabIc1.setImageResource(R.mipmap.ic_tab_desc);
                        tabIc2.setImageResource(R.mipmap.ic_tab_map_press);
                        tabName1.setTextColor(ContextCompat.getColor(PlaceListActivity.this, R.color.colorAccent));
                        tabName2.setTextColor(ContextCompat.getColor(PlaceListActivity.this, R.color.textPrimary));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        MenuItem mi = menu.findItem(R.id.action_filter);
        // findItem returns null when the inflated menu has no action_filter item, and the catch
        // covers that case.
        if (mainCategory != 18) {
            try {
                mi.setVisible(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than the filter, including the home/up arrow, leads to onBackPressed.
        if (item.getItemId() == R.id.action_filter) {
            switch (mainCategory) {
                case 1:
                    dialog = new FilterDialog(this, 1, lastFilters);
                    break;
                case 2:
                    dialog = new FilterDialog(this, 2, lastFilters);
                    break;
                case 18:
                    dialog = new FilterDialog(this, 18, lastFilters);
                    break;
            }

            // dialog is still null here only when mainCategory is not 1, 2 or 18 and no dialog was
            // built earlier.
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The filters are read at dismiss time, so the dialog's state when it
                        // closes is what gets stored.
                        lastFilters = dialog.getFilters();

                        // Both fragments receive the same array, so the list and the map filter
                        // identically.
                        if (lastFilters != null) {
                            listCallback.onFilter(lastFilters);
                            mapCallback.onFilter(lastFilters);
                        }
                    }
                });

                dialog.show();
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The contract between this activity and its two page fragments for applying filter results.
     */
    public interface FilterCallback {

        /**
         * Receives the non-null int array from FilterDialog.getFilters after the dialog is
         * dismissed.
         */
        void onFilter(int[] filters);
    }
}
