/*
 * Loads every Route from the database on a background thread, then on the UI thread binds them to
 * the ListView through RouteAdapter. Tapping a row opens RouteActivity with that route as an
 * extra.
 */
package com.callafen.wegrow;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.adapter.RouteAdapter;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_route_list)
public class RouteListActivity extends BaseActivity {

    @Extra
    int category;

    @ViewById
    ListView list;

    @ViewById
    Toolbar toolbar;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Route.class)
    Dao<Route, Long> mRouteDao;

    /**
     * Starts empty and is replaced by the query result. If the query fails it stays empty and an
     * empty list is shown.
     */
    List<Route> routes = new ArrayList<>();

    @AfterViews
    void afterViews() {
        toolbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.menu_routes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs asynchronously, so the ListView has no adapter until afterLoad.
        load();
    }

    @Background
    void load() {
        try {
            routes = mRouteDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Called even after an SQLException, so the screen always gets an adapter.
        afterLoad();
    }

    @UiThread
    void afterLoad() {
        RouteAdapter adapter = new RouteAdapter(routes, this);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, which indexes the same routes list the adapter was built
                // from.
                RouteActivity_.intent(RouteListActivity.this).route(routes.get(i)).start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, returns to the previous screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
