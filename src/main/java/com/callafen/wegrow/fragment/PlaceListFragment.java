/*
 * Shows the places of one main category in a RecyclerView and lets a filter narrow them. After the
 * views are bound, load reads all places and category rows on a background thread. It keeps those
 * matching mainCategory, puts them in a fixed display order and posts afterLoad, which builds the
 * adapter over filteredPlaces on the UI thread. onFilter then rebuilds filteredPlaces from
 * categorizedPlaces and asks the adapter to redraw, so a filter works only once afterLoad has run.
 */
package com.callafen.wegrow.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.PlaceActivity_;
import com.callafen.wegrow.PlaceListActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.adapter.PlaceAdaper;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_place_list)
public class PlaceListFragment extends Fragment implements PlaceListActivity.FilterCallback {

    @ViewById
    RecyclerView recyclerView;

    /**
     * Null until afterLoad runs; onFilter calls notifyDataSetChanged on it.
     */
    PlaceAdaper adaper;

    /**
     * places holds every row and categorizedPlaces the rows of mainCategory that load shows.
     * filteredPlaces is what the adapter shows, and onFilter rebuilds only that list.
     */
    List<Place> places = new ArrayList<>();
    List<Place> categorizedPlaces = new ArrayList<>();
    List<Place> filteredPlaces = new ArrayList<>();
    /**
     * catMain holds the top-level rows (parent 0) and catSub all others; only catSub is used when
     * matching places.
     */
    List<CategoryTree> catMain=new ArrayList<>();
    List<CategoryTree> catSub=new ArrayList<>();

    /**
     * Id of the top-level category to show. The value 1 also takes places with no category or
     * tagged with 1.
     */
    @FragmentArg
    int mainCategory;


    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> placeDao;

    @OrmLiteDao(helper = DatabaseHelper.class, model = CategoryTree.class)
    Dao<CategoryTree, Long> categoryTreeDao;

    /**
     * Filter codes per main category, where filter position i selects element i. With mainCategory
     * 2, a filter of {0,1} selects code 68.
     */
    static int[] fAttraction=new int[]{5,4,6,64,65,66};
    static int[] fAccomodation=new int[]{67,68};
    static int[] fInfrastructure=new int[]{28,19,20,27,31,22,24,30};

    /**
     * The codes of mainCategory's filter entries, for the list and the map alike.
     */
    static int[] filterCodes(int mainCategory){
        // Any main category not listed falls back to the accommodation codes, so 7 returns
        // {67,68}.
        switch (mainCategory){
            case 2: return fAccomodation;
            case 18: return fInfrastructure;
            case 1: return fAttraction;
            default: return fAccomodation;
        }
    }


    /**
     * Display order for every main category except 18. A place whose code is not listed here is
     * left out of the list.
     */
    String[] codeOrder=new String[]{"ed71","e042","8a58","6f6d","c4c6","7785","4d83","1fe6","76f7","7a29","383d",
            "7922","e320","ba39","88fc","8db6","21fb"};

    @AfterViews
    void afterview(){
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        load();

    }

    /**
     * Runs off the UI thread. afterLoad is still posted after an SQLException, so the list then
     * shows whatever was collected before the failure. A repeated load starts from empty lists.
     */
    @Background
    void load(){
        try{
            categorizedPlaces.clear();
            filteredPlaces.clear();

            places=placeDao.queryForAll();
            catMain=categoryTreeDao.queryBuilder().where().eq("parent",0).query();
            catSub=categoryTreeDao.queryBuilder().where().not().eq("parent",0).query();


            // A place's category ids are walked in order. An id of 1 ends the walk and keeps the
            // place only under main category 1. Otherwise the first id that is a child of
            // mainCategory adds the place once. So {1,40} is never kept under category 2, even if
            // 40 is a child of 2.
            for(Place p:places){
                boolean isAdded=false;
                //if category of place in not set, it will be add to attractions
                if(p.getCategory()==null||p.getCategory().length==0){
                        if(mainCategory==1){
                            categorizedPlaces.add(p);
                        }
                }else 
                {
                    for(int cat:p.getCategory())
                    {
                        if(cat==1)
                        {
                                if(mainCategory==1){
                                    categorizedPlaces.add(p);
                                }
                            break;
                        }

                        // Only non-top-level rows are checked, so a place tagged only with
                        // top-level ids other than 1 matches no main category.
                        for(CategoryTree c:catSub){
                            if(c.getId()==cat && c.getParent()==mainCategory){
                                categorizedPlaces.add(p);
                                isAdded=true;
                                break;
                            }
                        }
                        if(isAdded)
                            break;
                    }
                }

            }
            // Places are grouped by their first category id in fInfrastructure order, with names
            // sorted within a group, and a place whose first id is not in that array is left out.
            // Index 0 exists here because places without categories are kept only under main
            // category 1.
            if(mainCategory==18) {

                for (int cat : fInfrastructure) {
                    List<Place> temp = new ArrayList<>();

                    for (Place p : categorizedPlaces) {

                        if (p.getCategory()[0] == cat)
                            temp.add(p);

                    }
                    Collections.sort(temp, new Comparator<Place>() {
                        @Override
                        public int compare(Place o1, Place o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    filteredPlaces.addAll(temp);
                }
            }else{

                for(String s:codeOrder){
                    for (Place p : categorizedPlaces) {
                        if (p.getCode().equals(s)) {
                            filteredPlaces.add(p);
                        }
                    }
                }

            }
            // Filters narrow, and none or all restore, the list as shown now: in its order and
            // without the places left out above.
            categorizedPlaces.clear();
            categorizedPlaces.addAll(filteredPlaces);


        }catch (SQLException e){
            e.printStackTrace();
        }
        afterLoad();
    }


    int findMainCat(int cat){
        return 0;
    }

    @UiThread
    void afterLoad(){
        adaper=new PlaceAdaper(getContext(), filteredPlaces, new PlaceAdaper.OnItemClick() {
            @Override
            public void onItemClick(Place p) {
                PlaceActivity_.intent(getContext()).place(p).mainCategory(mainCategory).start();
            }
        },mainCategory);
        recyclerView.setAdapter(adaper);

    }

    public void setFilterCallback(){

    }

    @Override
    public void onFilter(int[] filter) {
        int c=0;
        for (int i=0;i<filter.length;i++){
            if(filter[i]==1){c++;}
        }

        // No boxes or every box selected both mean no narrowing: {0,0} and {1,1} restore the same
        // list.
        if(c==0||c==filter.length)
        {
            filteredPlaces.clear();
            filteredPlaces.addAll(categorizedPlaces);

        }
        else {
            filteredPlaces.clear();
            // Each selected position picks the code at that position, so filter must be no longer
            // than the code array. Groups follow filter order, with names sorted within each, and
            // only a place's first category id counts. Under category 1, {0,1,0,0,0,0} shows
            // places whose first id is 4.
            int[] filtersForCategory=filterCodes(mainCategory);

            for (int i=0;i<filter.length;i++){
                if(filter[i]==1){
                    List<Place> temp=new ArrayList<>();

                    for (Place p:categorizedPlaces){

                        // A place with an empty category array matches no code, so a partial
                        // filter hides it.
                        if(p.getCategory().length>0 && p.getCategory()[0]==filtersForCategory[i])
                            temp.add(p);

                    }
                    Collections.sort(temp, new Comparator<Place>() {
                        @Override
                        public int compare(Place o1, Place o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    filteredPlaces.addAll(temp);
                }

            }


        }

        adaper.notifyDataSetChanged();
    }
}
