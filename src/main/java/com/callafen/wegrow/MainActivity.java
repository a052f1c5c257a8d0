/*
 * Runs the home screen, where the same seven sections can be reached two ways. Tapping a grid cell
 * starts a separate activity through openSection. Picking a drawer row builds a fragment in
 * showSection, puts it in the container and hides the grid. A back-stack listener undoes that swap
 * once the last fragment is popped, restoring the grid, the app title and the primary bar colours.
 * The toolbar's filter item stays hidden until visibilityOfFilters turns it on, and its click goes
 * to whichever fragment sits in the container.
 */
package com.callafen.wegrow;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.wegrow.adapter.MenuAdapter;
import com.callafen.wegrow.adapter.NavigationDrawerAdapter;
import com.callafen.wegrow.fragment.AboutFragment_;
import com.callafen.wegrow.fragment.MainPlaceFragment_;
import com.callafen.wegrow.fragment.PlannerFragment_;
import com.callafen.wegrow.fragment.RouteListFragment_;
import com.callafen.wegrow.model.list.MenuDataSet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Home screen: a grid of the seven sections, each opening its own screen, and a drawer with the
 * same sections shown as fragments here. Back from a fragment returns to the grid.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Implemented by the fragment that reacts to the toolbar's filter item.
     */
    public interface OnFilterClick {
        /**
         * Called from onOptionsItemSelected only when the implementing fragment is the one
         * currently in the container.
         */
        void onFilterClick();
    }

    /**
     * Grid cells and drawer rows share this order.
     */
    static final int[] IMAGES = {R.mipmap.img_menu_attractions, R.mipmap.img_menu_accommodation,
            R.mipmap.img_menu_info, R.mipmap.img_menu_routes, R.mipmap.img_menu_events,
            R.mipmap.img_menu_planner, R.mipmap.img_menu_about};
    /**
     * Index i of IMAGES and TITLES makes grid cell i, and openSection and showSection branch on
     * that same index, so reordering one array means reordering the other and both dispatchers.
     */
    static final int[] TITLES = {R.string.menu_attractions, R.string.menu_accommodation, R.string.menu_info,
            R.string.menu_routes, R.string.menu_events, R.string.menu_planer, R.string.menu_about};
    /**
     * Main place categories for positions 0 to 2: attractions open category 1, accommodation 2 and
     * info 18; positions from 3 on fall through to the other sections.
     */
    static final int[] CATEGORIES = {1, 2, 18};

    /**
     * Bound by AndroidAnnotations to the views whose ids match these field names, before
     * afterViews runs.
     */
    @ViewById
    Toolbar toolbar;
    @ViewById
    DrawerLayout drawerLayout;
    @ViewById
    ListView drawerList;
    @ViewById
    RecyclerView menuGrid;
    @ViewById
    View container;

    /**
     * Read by onCreateOptionsMenu, so the filter item stays hidden until a fragment calls
     * visibilityOfFilters(true).
     */
    boolean filtersVisible = false;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that the toolbar's own title TextView, which changeTitle
        // writes, is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
        changeTitle(getString(R.string.app_name));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Brings the toggle's icon in line with the drawer's current open or closed state.
        toggle.syncState();

        // The drawer menu is inflated into a detached MenuBuilder only to hand its items to the
        // list adapter; it never becomes the action bar menu.
        Menu menu = new MenuBuilder(this);
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        drawerList.setAdapter(new NavigationDrawerAdapter(this, menu));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                showSection(position);
            }
        });

        List<MenuDataSet> cells = new ArrayList<>();
        for (int i = 0; i < IMAGES.length; i++) {
            cells.add(new MenuDataSet(IMAGES[i], getString(TITLES[i])));
        }
        // Two columns; the seven cells fill four rows of the screen below the toolbar.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        menuGrid.setLayoutManager(new GridLayoutManager(this, 2));
        // On a 1920 px tall screen at density 3, dpToPx(80) is 240, so each cell is (1920 - 240) /
        // 4 = 420 px high; on a 1080 px wide screen each cell is 540 px wide.
        menuGrid.setAdapter(new MenuAdapter(cells, this, (metrics.heightPixels - dpToPx(80)) / 4,
                metrics.widthPixels / 2, new MenuAdapter.OnClick() {
            @Override
            public void onClick(int position) {
                openSection(position);
            }
        }));

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack restores the home look, so a shown fragment may change the
                // title and bar colours freely.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    container.setVisibility(View.GONE);
                    menuGrid.setVisibility(View.VISIBLE);
                    changeTitle(getString(R.string.app_name));
                    changeBarColors(R.color.colorPrimary, R.color.colorPrimaryDark);
                }
            }
        });
    }

    void openSection(int position) {
        // Positions below CATEGORIES.length all go to the place list with that category, and any
        // position above 5 opens About.
        if (position < CATEGORIES.length) {
            PlaceListActivity_.intent(this).mainCategory(CATEGORIES[position]).start();
        } else if (position == 3) {
            RouteCategoriesActivity_.intent(this).start();
        } else if (position == 4) {
            CalendarActivity_.intent(this).start();
        } else if (position == 5) {
            PlannerActivity_.intent(this).start();
        } else {
            AboutActivity_.intent(this).start();
        }
    }

    void showSection(int position) {
        Fragment fragment;
        if (position < CATEGORIES.length) {
            fragment = MainPlaceFragment_.builder().mainCategory(CATEGORIES[position]).build();
        } else if (position == 3) {
            fragment = RouteListFragment_.builder().build();
        } else if (position == 4) {
            // Events have no fragment here: the calendar starts as its own activity, and the grid
            // and container are left as they were.
            CalendarActivity_.intent(this).start();
            return;
        } else if (position == 5) {
            fragment = PlannerFragment_.builder().build();
        } else {
            fragment = AboutFragment_.builder().build();
        }
        FragmentManager manager = getSupportFragmentManager();
        // The whole back stack is cleared before the new entry is added, so back from a drawer
        // section returns straight to the grid and not to an earlier section.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        menuGrid.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    public void changeTitle(String title) {
        ((TextView) toolbar.findViewById(R.id.title)).setText(title);
    }

    public void changeBarColors(int colorRes, int statusBarColorRes) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set from Lollipop on; older devices get only the
            // toolbar colour change.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColorRes));
        }
    }

    /**
     * Shows or hides the toolbar's filter item.
     */
    public void visibilityOfFilters(boolean visible) {
        filtersVisible = visible;
        // Makes the framework rebuild the options menu, which reapplies filtersVisible in
        // onCreateOptionsMenu.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        menu.findItem(R.id.action_filter).setVisible(filtersVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // A fragment that doesn't implement OnFilterClick simply swallows the click, since
            // true is returned either way.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof OnFilterClick) {
                ((OnFilterClick) shown).onFilterClick();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
