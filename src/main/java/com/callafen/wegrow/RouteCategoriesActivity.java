/*
 * Shows the route categories: each child of containerCategories opens RouteListActivity with its
 * child index as the category. It sizes four right-hand containers from the screen height and
 * loads eight images through Universal Image Loader. Each image's completion or failure calls
 * setProgress, and when the count reaches eight the progress view is hidden and the categories are
 * shown.
 */
package com.callafen.wegrow;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_route_categories)
public class RouteCategoriesActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    FrameLayout containerRight1;

    @ViewById
    FrameLayout containerRight2;

    @ViewById
    FrameLayout containerRight3;

    @ViewById
    FrameLayout containerRight4;

    @ViewById
    ImageView img1;

    @ViewById
    ImageView img1B;

    @ViewById
    ImageView img2;

    @ViewById
    ImageView img2B;

    @ViewById
    ImageView img3;

    @ViewById
    ImageView img3B;

    @ViewById
    ImageView img4;

    @ViewById
    ImageView img4B;

    @ViewById
    LinearLayout containerCategories;

    @ViewById
    View progressView;

    /**
     * Counts finished and failed image loads. The categories appear when it reaches 8.
     */
    int progress = 0;

    @AfterViews
    void afterView() {
        toolbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.menu_routes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The screen height, less 76dp, is split into four by integer division. With a height of
        // 1920 px and dpToPx(76) returning 228, that gives 1692 / 4 = 423 px, used as each
        // container's width.
        int len = size.y - dpToPx(76);
        int width = len / 4;

        // One params object is shared by all four containers, so they get the same size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        containerRight1.setLayoutParams(params);
        containerRight2.setLayoutParams(params);
        containerRight3.setLayoutParams(params);
        containerRight4.setLayoutParams(params);

        for (int i = 0; i < containerCategories.getChildCount(); i ++) {
            // The final copy lets the listener capture the index: the third child, for example,
            // opens category 2.
            final int categoryIndex = i;
            containerCategories.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouteListActivity_.intent(RouteCategoriesActivity.this).category(categoryIndex).start();
                }
            });
        }

        ImageLoader imageLoader = ImageLoader.getInstance();

        // The loader is a singleton and is configured only when nothing has initialised it yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        // imgvs and images are parallel arrays, so index i pairs each view with its resource.
        ImageView[] imgvs = new ImageView[] { img1, img2, img3, img4, img1B, img2B, img3B, img4B };

        int[] images = new int[] { R.mipmap.img_route_1, R.mipmap.img_route_2, R.mipmap.img_route_3, R.mipmap.img_route_4,
                R.mipmap.img_route_1b, R.mipmap.img_route_2b, R.mipmap.img_route_3b, R.mipmap.img_route_4b };

        for (int i = 0; i < imgvs.length; i ++) {
            // Each finished or failed image counts towards the eight that setProgress waits for.
            imageLoader.displayImage("drawable://" + images[i], imgvs[i], new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setProgress();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgress();
                }
            });
        }

    }

    /**
     * Called once for each image callback. Only the count of exactly 8 swaps the views, so later
     * calls change nothing.
     */
    public void setProgress() {
        progress ++;

        if (progress == 8) {
            progressView.setVisibility(View.GONE);
            containerCategories.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
