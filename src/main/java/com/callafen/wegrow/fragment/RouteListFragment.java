/*
 * Sets the screen title and bar colours, queries every route on a background thread, and then
 * binds them to the list on the UI thread. Tapping a row opens RouteActivity with the route at
 * that position.
 */
package com.callafen.wegrow.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.MainActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.RouteActivity_;
import com.callafen.wegrow.adapter.RouteAdapter;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_route_list)

public class RouteListFragment extends Fragment {

    @ViewById
    ListView list;

    @FragmentArg
    int category;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Route.class)
    Dao<Route, Long> mRouteDao;
    /**
     * Starts empty, so a failed query leaves an empty list rather than null.
     */
    List<Route> routes = new ArrayList<>();

    @AfterViews
    void afterViews() {

        ((MainActivity)getActivity()).changeTitle(getString(R.string.menu_routes));
        ((MainActivity)getActivity()).changeBarColors(R.color.colorPrimary, R.color.colorPrimaryDark);

        load();

    }

    @Background
    void load() {
        try {

            // Replaces the list reference with the query result instead of filling the existing
            // list.
            routes = mRouteDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even after an SQLException, in which case the adapter shows the empty starting
        // list.
        afterLoad();
    }

    @UiThread
    void afterLoad() {
        RouteAdapter adapter = new RouteAdapter(routes, getContext());

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes routes directly, because the adapter was built from
                // this same list.
                RouteActivity_.intent(getContext()).route(routes.get(i)).start();
            }
        });
    }


}
