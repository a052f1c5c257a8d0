/*
 * Shows one gallery picture given by fragment arguments: a drawable resource, a photo URL loaded
 * with the shared ImageLoader, or both. It credits the author once a remote load succeeds. Tapping
 * the content view opens the gallery screen with the same URL.
 */
package com.callafen.wegrow.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.wegrow.GalleryActivity_;
import com.callafen.wegrow.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_gallery)
public class MainGalleryFragment extends Fragment {
    @ViewById
    ImageView image;
    @ViewById
    View content;
    @ViewById
    TextView authorTv;

    @FragmentArg
    String photoUrl = null;
    /**
     * -1 means no resource was given.
     */
    @FragmentArg
    int imgResource = -1;
    @FragmentArg
    String author;

    @AfterViews
    void afterviews() {
        // The resource is set first and a URL then loads over it. With both arguments, the remote
        // image replaces the local one on success, and bg_empty replaces it on failure.
        if (imgResource != -1)
            image.setImageResource(imgResource);
        if (photoUrl != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            }
            imageLoader.displayImage(photoUrl, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    image.setImageResource(R.drawable.bg_empty);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.i("LOG", "------ " + author);
                    // The author appears only after a successful remote load. With no URL, or
                    // after a failed load, authorTv keeps its layout text.
                    if (author != null) {
                        authorTv.setText(author);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Click(R.id.content)
    void contentClick() {
        // photoUrl is passed as it is, including null when only a resource was given.
        GalleryActivity_.intent(getContext())
                .photoUrl(photoUrl)
                .start();
    }
}
