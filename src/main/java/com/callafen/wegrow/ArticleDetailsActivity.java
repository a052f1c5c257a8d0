/*
 * Shows one article passed in as an extra: a toolbar title, a one-page photo pager built from the
 * article's path plus file name, the article name, and its HTML content. When the content has
 * anchor tags, it is cut apart around them and rebuilt in containerDesc as a vertical run of text
 * views and tappable link rows, each opening the link in a viewer. Otherwise the whole content
 * goes into desc and containerDesc is hidden. All of this happens once, in setupViews, after the
 * views are bound.
 */
package com.callafen.wegrow;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.fragment.MainGalleryFragment_;
import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.utils.RalewayTextView;
import com.callafen.wegrow.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.acticity_article)
public class ArticleDetailsActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView articleTitle;
    @ViewById
    TextView desc;
    @ViewById
    ViewPager viewPager;
    @ViewById
    SlidingTabLayout slidingTabLayout;
    @ViewById
    LinearLayout containerDesc;

    @Extra
    String toolbarTitle;
    /**
     * setupViews dereferences article straight away, so callers must supply it.
     */
    @Extra
    Article article;

    List<Article> articles = new ArrayList<>();

    @AfterViews
    void setupViews() {
        TextView titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(toolbarTitle);
        titleTv.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(MainGalleryFragment_.builder().photoUrl(article.getPath() + article.getFile()).build());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragmentList));
        // The indicator colour is transparent, so no selection underline shows for the single tab.
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.transparent));
        slidingTabLayout.setCustomTabView(R.layout.view_tab, R.id.textViewXYZ);
        slidingTabLayout.setViewPager(viewPager);
        articleTitle.setText(article.getName());

         // The split happens at each anchor opening up to and including href=", so part 0 is the
         // text before the first link and each later part begins with a URL. For example, 'See <a
         // href="x.com">site</a> now' gives 'See ' and 'x.com">site</a> now'.
         String[] descParts = article.getContent().split("<a.*?href=\"");
        if (descParts.length == 1) {
            desc.setText(Html.fromHtml(article.getContent()));
            containerDesc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.GONE);
            RalewayTextView tv = new RalewayTextView(this);
            tv.setText(Html.fromHtml(descParts[0]));
            containerDesc.addView(tv);
            for (int i = 1; i < descParts.length; i++) {
                try {
                    // Splitting on a quote through the next '>' separates the URL from the rest;
                    // in the example this gives x.com, and the name is site. The URL sits in a
                    // one-element array so the anonymous listener can both read it and rewrite it.
                    final String[] url = {descParts[i].split("\".*?>")[0]};
                    String name = descParts[i].split("\".*?>")[1].split("</a>")[0];
                    View v = LayoutInflater.from(this).inflate(R.layout.item_link, null);
                    TextView tvv = v.findViewById(R.id.linkTv);
                    // An empty link text falls back to showing the URL itself, underlined.
                    if (!name.equals(""))
                        tvv.setText(Html.fromHtml("<u>" + name + "</u>"));
                    else
                        tvv.setText(Html.fromHtml("<u>" + url[0] + "</u>"));
                    tvv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!url[0].contains("http://") && !url[0].contains("https://")) {
                                url[0] = "http://" + url[0];
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url[0]));
                            startActivity(i);
                        }
                    });
                    containerDesc.addView(v);
                    RalewayTextView ralewayTextView = new RalewayTextView(this);
                    // The text after </a>, ' now' in the example, gets its own view after the
                    // link. If nothing follows </a>, split returns one element and index 1 throws;
                    // the link row above is already added.
                    ralewayTextView.setText(Html.fromHtml(descParts[i].split("\".*?>")[1].split("</a>")[1]));
                    containerDesc.addView(ralewayTextView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
