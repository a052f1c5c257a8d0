/*
 * Shows one route passed as a fragment argument. It builds a swipeable gallery, the title and an
 * HTML description. The navigation button forwards the click to the host activity. Sharing sends
 * the route name and, when the route has a big thumbnail URL, loads that image asynchronously. The
 * image is written as a PNG file in the public Pictures directory and attached. If loading or
 * writing fails, the share falls back to text only.
 */
package com.callafen.wegrow.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.wegrow.R;
import com.callafen.wegrow.RouteActivity;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.model.db.Media;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.SlidingTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_route)

public class RouteFragment extends Fragment {

    /**
     * RouteMapFragment implements this, so navigation clicks can be passed on to the map page.
     */
    public interface OnNavigationClick{
        void onClick();
    }

    /**
     * Must be non-null, because afterView dereferences it straight away.
     */
    @FragmentArg
    Route route;

    @ViewById
    SlidingTabLayout slidingTabLayout;

    @ViewById
    ViewPager viewPager;

    @ViewById
    TextView title;

    @ViewById
    TextView desc;

    @ViewById
    ImageView btPlanner;

    @AfterViews
    void afterView() {
        btPlanner.setVisibility(View.GONE);
        List<Fragment> fragmentList = new ArrayList<>();

        // Page 0 is the big thumbnail, and each media item adds a page after it; a route with two
        // media items gives three pages.
        fragmentList.add(MainGalleryFragment_
                .builder()
                .photoUrl(route.getBigThumb())
                .build());

        // An empty media array leaves just the thumbnail page.
        for (int i = 0; i < route.getMedia().length; i++) {
            Media m = route.getMedia()[i];
            fragmentList.add(MainGalleryFragment_.builder().photoUrl(m.normal()).build());
        }

        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragmentList));

        // A transparent indicator colour hides the selection underline of the tabs.
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.transparent));
        slidingTabLayout.setCustomTabView(R.layout.view_tab, R.id.textViewXYZ);

        slidingTabLayout.setViewPager(viewPager);

        title.setText(route.getName());
        // The route content is rendered as HTML, not as plain text.
        desc.setText(Html.fromHtml(route.getContent()));
    }

    @Click(R.id.btNavigation)
    void btNavigationClick() {
        ((RouteActivity) getActivity()).onClick();
    }

    @Click(R.id.btShare)
    void btShareClick() {
        final String img = route.getBigThumb();
        Log.i("LOG", "------" + img);

        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The type starts as text/plain and becomes image/png only after the image file has been
        // written.
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name));

        if (img != null){

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, route.getName());
            // Loading is asynchronous, so the chooser opens from the callbacks, not from this
            // method.
            ImageLoader.getInstance().loadImage(img, new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load falls back to a text-only share.
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try
                    {
                        File path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);
                        // The file is named after the current time in milliseconds, so each share
                        // writes a new file.
                        File imageFile = new File(path, System.currentTimeMillis() + ".png");

                        // try-with-resources closes the stream before the file is referenced in
                        // the intent.
                        try (FileOutputStream outPutStream = new FileOutputStream(imageFile)) {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, outPutStream);
                            outPutStream.flush();
                        }

                        sharingIntent.setType("image/png");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + imageFile.getAbsolutePath()));

                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));

                    }
                    catch (Exception e)
                    {
                        // Any exception while writing or attaching the image still opens the
                        // chooser with the intent as it stands.
                        e.printStackTrace();
                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                    }
                }

                // A cancelled load opens no chooser, so nothing is shared.
                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        else {

            // Without a thumbnail URL, only the route name is shared, and the chooser opens
            // straight away.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, route.getName());

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
        }

    }

}
