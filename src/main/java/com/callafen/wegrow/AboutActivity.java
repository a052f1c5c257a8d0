/*
 * Shows four intro texts taken from stored articles and opens the matching article's details on a
 * tap. setupViews sets up the toolbar and calls load, which reads every Article on a background
 * thread and then hands off to afterload on the UI thread. afterload fills the intro views from
 * fixed list positions, and the click handlers use the same mapping: container1 uses index 1,
 * container2 uses 3, container3 uses 2 and container4 uses 0. The order returned by queryForAll
 * therefore decides which article each tile shows.
 */
package com.callafen.wegrow;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    View container1;
    @ViewById
    TextView intro1;
    @ViewById
    View container2;
    @ViewById
    TextView intro2;
    @ViewById
    View container3;
    @ViewById
    TextView intro3;
    @ViewById
    View container4;
    @ViewById
    TextView intro4;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Long> articleDao;

    /**
     * The list starts empty and is replaced only by a successful query, so until then the size
     * guards in the click handlers see zero articles.
     */
    List<Article> articles = new ArrayList<>();

    @AfterViews
    void setupViews() {
        TextView titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getString(R.string.menu_about));
        titleTv.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled above, leaves the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Background
    void load() {
        try {
            // This runs off the UI thread because of @Background. On SQLException the previous
            // list, which is empty at first, stays in place.
            articles = articleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // afterload is called even after a failed query, so the views are filled from whatever
        // list is current.
        afterload();
    }

    @UiThread
    void afterload() {
        try {
            intro1.setText(articles.get(1).getIntro());
            intro2.setText(articles.get(3).getIntro());
            intro3.setText(articles.get(2).getIntro());
            intro4.setText(articles.get(0).getIntro());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.container1)
    void click1(){
        // Each guard requires the size to exceed the index used, so a tap before loading ends, or
        // with too few articles, does nothing.
        if (articles.size() <= 1) return;
        ArticleDetailsActivity_.intent(this)
                .toolbarTitle(getString(R.string.about_city))
                .article(articles.get(1))
                .start();
    }

    @Click(R.id.container2)
    void click2(){
        if (articles.size() <= 3) return;
        ArticleDetailsActivity_.intent(this)
                .toolbarTitle(getString(R.string.about_gov))
                .article(articles.get(3))
                .start();
    }

    @Click(R.id.container3)
    void click3(){
        if (articles.size() <= 2) return;
        ArticleDetailsActivity_.intent(this)
                .toolbarTitle(getString(R.string.about_history))
                .article(articles.get(2))
                .start();
    }

    @Click(R.id.container4)
    void click4(){
        if (articles.isEmpty()) return;
        ArticleDetailsActivity_.intent(this)
                .toolbarTitle(getString(R.string.about_legends))
                .article(articles.get(0))
                .start();
    }
}
