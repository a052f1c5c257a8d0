/*
 * Shows four intro texts taken from the article table, and opens the matching article when its box
 * is tapped. Once the views are bound, it sets the activity's title and bar colours. It then reads
 * all articles off the UI thread and fills in the intros back on the UI thread. The articles list
 * is shared between that load and the click handlers, which check its size before indexing.
 */
package com.callafen.wegrow.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.wegrow.ArticleDetailsActivity_;
import com.callafen.wegrow.MainActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.utils.DatabaseHelper;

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

@EFragment(R.layout.fragment_about)
public class AboutFragment extends Fragment {
    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Long> articleDao;
    @ViewById
    Toolbar toolbar;

    /**
     * Starts empty, so a click before the load finishes opens nothing. The query result replaces
     * the list as a whole.
     */
    List<Article> articles = new ArrayList<>();

    @ViewById
    View container1, container2, container3, container4;
    @ViewById
    TextView intro1, intro2, intro3, intro4;

    @AfterViews
    void afterViews() {
        ((MainActivity) getActivity()).changeTitle(getString(R.string.menu_about));
        ((MainActivity) getActivity()).changeBarColors(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Returns at once; the data arrives later through afterload.
        load();
    }

    @Background
    void load() {
        try {
            // If the query fails, the list keeps its previous contents, which are empty on the
            // first load.
            articles = articleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        afterload();
    }

    @UiThread
    void afterload() {
        try {
            // Boxes map to articles out of order: box 1 shows index 1, box 2 index 3, box 3 index
            // 2 and box 4 index 0. The first missing index stops the rest. For example, with two
            // articles intro1 gets index 1, while intros 2 to 4 keep their layout text.
            intro1.setText(articles.get(1).getIntro());
            intro2.setText(articles.get(3).getIntro());
            intro3.setText(articles.get(2).getIntro());
            intro4.setText(articles.get(0).getIntro());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each click opens the article at the same index its intro shows, under a fixed title string.
     * A slot whose article is not loaded, or does not exist, opens nothing.
     */
    @Click(R.id.container1)
    void click1() {
        if (articles.size() <= 1) return;
        ArticleDetailsActivity_.intent(this).toolbarTitle(getString(R.string.about_city))
                .article(articles.get(1)).start();
    }

    @Click(R.id.container2)
    void click2() {
        if (articles.size() <= 3) return;
        ArticleDetailsActivity_.intent(this).toolbarTitle(getString(R.string.about_gov))
                .article(articles.get(3)).start();
    }

    @Click(R.id.container3)
    void click3() {
        if (articles.size() <= 2) return;
        ArticleDetailsActivity_.intent(this).toolbarTitle(getString(R.string.about_history))
                .article(articles.get(2)).start();
    }

    @Click(R.id.container4)
    void click4() {
        if (articles.isEmpty()) return;
        ArticleDetailsActivity_.intent(this).toolbarTitle(getString(R.string.about_legends))
                .article(articles.get(0)).start();
    }
}
