/*
 * Lists the places saved in the planner and lets the user reorder them by dragging or remove them.
 * They are stored in preferences as one string of place codes, each followed by a comma. afterView
 * hides the list and navigation and starts load, which on a background thread splits the string,
 * looks up each code and then posts afterLoad, emptyPlaner or errorLoad. Each drop or remove
 * rewrites the stored string from the list's new order, so the preference follows the list.
 */
package com.callafen.wegrow.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.mobeta.android.dslv.DragSortListView;
import com.callafen.wegrow.PlaceActivity_;
import com.callafen.wegrow.PlannerActivity;
import com.callafen.wegrow.R;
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

@EFragment(R.layout.fragment_planner_list)
public class PlanerListFragment extends Fragment  {

    @ViewById
    DragSortListView listView;

    @ViewById
    View navigation;

    @ViewById
    View emptyPlanerTv;

    @ViewById
    ProgressBar progressBar;

    @Pref
    Preferences_ prefs;

    PlannerAdapter adapter;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> locationDao;

    /**
     * Backs the adapter and row clicks, so positions from the list view index into it.
     */
    ArrayList<Place> list=new ArrayList<>();
    List<String> uuids=new ArrayList<>();

    @AfterViews
    void afterView(){
        navigation.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        load();
    }

    @Click(R.id.ll_nav)
    void navClick(){
        // Inside PlannerActivity there is no parent fragment; otherwise the parent is a PlannerFragment.
        if (getParentFragment() == null) {
            ((PlannerActivity) getActivity()).changePage();
            return;
        }
        PlannerFragment plannerFragment=(PlannerFragment) getParentFragment();
        plannerFragment.changePage();
    }

    @Background
    void load(){

      try{
          list.clear();
          // split drops trailing empty strings, so "a,b," yields a and b.
          if(!prefs.locationsUuid().get().equals(""))
          {
              String[] id=prefs.locationsUuid().get().split(",");
              for(String s:id){
                  uuids.add(s);
                  // One query per code keeps the stored order; a code with no place is skipped.
                  Place place=locationDao.queryBuilder().where().eq("code",s).queryForFirst();
                  if(place!=null) list.add(place);
              }
          }
          // If no stored code matched a place, the empty view is shown instead of the list.
          if(list.size()!=0)
          {
              afterLoad();
          }else {
             emptyPlaner();
          }


      }catch (SQLException e){
          e.printStackTrace();
          // errorLoad hides the progress bar and list but does not show the empty view.
          errorLoad();
      }


    }

    @UiThread
    void emptyPlaner(){
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyPlanerTv.setVisibility(View.VISIBLE);
    }
    @UiThread
    void afterLoad(){

        adapter=new PlannerAdapter(getContext(),list);
        listView.setAdapter(adapter);

        listView.setVisibility(View.VISIBLE);
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        progressBar.setVisibility(View.GONE);
        navigation.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The place screen opens without a main category here.
                PlaceActivity_.intent(getContext()).place(list.get(i)).start();

            }
        });
    }

    @UiThread
    void errorLoad(){
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping an item where it started changes nothing and skips the rewrite.
                    if (from != to) {
                        Place item = adapter.getItem(from);
                        list.remove(item);
                        try {
                            // If inserting at to fails, the item is appended so it is not lost
                            // from the list.
                            list.add(to, item);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                            list.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // The stored string is emptied, then each code is appended with a comma
                        // and read back before the next. For [a,b] this writes "", then "a,", then
                        // "a,b,".
                        prefs.edit().locationsUuid().put("").apply();
                        for (Place p:list)
                            prefs.edit().locationsUuid().put(prefs.locationsUuid().get()+p.getCode()+",").apply();
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removes the place, redraws and rewrites the stored string the same way as a
                    // drop, so a removed code is gone on the next load.
                    Place item = adapter.getItem(which);
                    list.remove(item);
                    adapter.notifyDataSetChanged();
                        prefs.edit().locationsUuid().put("").apply();
                    for (Place p:list)
                        prefs.edit().locationsUuid().put(prefs.locationsUuid().get()+p.getCode()+",").apply();


                }
            };

}
