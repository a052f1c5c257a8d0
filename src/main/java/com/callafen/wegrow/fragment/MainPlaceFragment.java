/*
 * Builds a two-page pager, a list page and a map page of places for the category in mainCategory,
 * and sets the host activity's title and bar colours. Each tab uses a custom view whose icon and
 * text colour swap when the selected page changes. The fragment also handles the activity's filter
 * click: it opens a FilterDialog seeded with the previous selection and, on dismiss, sends any
 * non-null result to both pages through their callbacks. Those callbacks are only assigned in
 * afterview, so a filter click needs the views to be built first. For category 18 the dialog opens
 * at once, and the activity's filter control is shown only while the fragment is resumed.
 */
package com.callafen.wegrow.fragment;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.wegrow.MainActivity;
import com.callafen.wegrow.PlaceListActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.utils.FilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_place_main)
public class MainPlaceFragment extends Fragment implements MainActivity.OnFilterClick {
    @ViewById
    TabLayout tabLayout;
    @ViewById
    ViewPager viewPager;

    @FragmentArg
    int mainCategory;
    /**
     * Stays null until a dialog is dismissed, then holds that dialog's result and is passed into
     * the next dialog so the previous choices reappear.
     */
    int[] lastFilters = null;
    FilterDialog dialog=null;

    /**
     * These point at the same two fragment instances that are placed in the pager, so a filter
     * reaches the pages the user actually sees.
     */
    PlaceListActivity.FilterCallback listCallback;
    PlaceListActivity.FilterCallback mapCallback;


    @AfterViews
    void afterview() {
        // Any category other than 2, 1 or 18 keeps this empty title.
        String title = "";
        if (mainCategory == 2) {
            title = getString(R.string.menu_accommodation);
        } else if (mainCategory == 1) {
            title = getString(R.string.menu_attractions);
        } else if (mainCategory == 18) {
            title = getString(R.string.menu_info);
        }

        ((MainActivity) getActivity()).changeTitle(title);
        ((MainActivity) getActivity()).changeBarColors(R.color.colorPrimary, R.color.colorPrimaryDark);

        List<Fragment> list = new ArrayList<>();
        PlaceListFragment placeListFragment = PlaceListFragment_.builder().mainCategory(mainCategory).build();
        PlaceListMapFragment placeListMapFragment = PlaceListMapFragment_.builder().mainCategory(mainCategory).build();
        listCallback=placeListFragment;
        mapCallback=placeListMapFragment;
        list.add(placeListFragment);
        list.add(placeListMapFragment);

        // The child fragment manager is used because the two pages are nested inside this
        // fragment.
        final MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Tabs are created from the adapter's pages here, so the getTabAt(0) and getTabAt(1) calls
        // below depend on this call and on the list holding exactly two fragments.
        tabLayout.setupWithViewPager(viewPager);
        final View tabView1 = LayoutInflater.from(getContext()).inflate(R.layout.view_special_tab, null);
        final View tabView2 = LayoutInflater.from(getContext()).inflate(R.layout.view_special_tab, null);

        final ImageView tabIc1 = tabView1.findViewById(R.id.tabIcon);
        final ImageView tabIc2 = tabView2.findViewById(R.id.tabIcon);
        final TextView tabName1 = tabView1.findViewById(R.id.tabName);
        final TextView tabName2 = tabView2.findViewById(R.id.tabName);

        // The starting state marks page 0 as selected: the pressed icon and textPrimary colour go
        // on the list tab, and the plain icon and accent colour go on the map tab.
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
            public void onPageSelected(int position) {
                // Each case is the mirror of the other, so whichever page is selected gets the
                // pressed icon and the textPrimary colour.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // For this category the filter dialog is shown immediately, after the callbacks above have
        // been assigned.
        if (mainCategory == 18) {
            onFilterClick();
        }
    }

    @Override
    public void onFilterClick() {
        // Every click creates a new dialog, seeded with the last result so the user's earlier
        // choices carry over.
        dialog=new FilterDialog(getContext(),mainCategory,lastFilters);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A null result overwrites lastFilters and leaves both pages unchanged, so the
                    // next dialog opens with no earlier selection.
                    lastFilters=dialog.getFilters();
                    if(lastFilters!=null){
                        listCallback.onFilter(lastFilters);
                        mapCallback.onFilter(lastFilters);
                    }

                }
            });
            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shown here and hidden again in onPause, so the activity's filter control is visible only
        // while this fragment is in front.
        if (mainCategory == 18) {
            ((MainActivity) getActivity()).visibilityOfFilters(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainCategory == 18) {
            ((MainActivity) getActivity()).visibilityOfFilters(false);
        }
    }

}
