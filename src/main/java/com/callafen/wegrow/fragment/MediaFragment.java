/*
 * Shows a single photo, loaded either from photoUrl through the shared ImageLoader or from the
 * drawable resource photoRes, and adds pinch-zoom with a PhotoViewAttacher once the image is in
 * place. Unless isPreview is set, the progress bar takes the image's place while loading, and the
 * image is shown again when loading completes, fails or is cancelled. In preview mode a URL image
 * gets no progress handling and no zoom. A resource image always gets zoom.
 */
package com.callafen.wegrow.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EFragment(resName = "fragment_gallery")
public class MediaFragment extends Fragment {
    @ViewById
    ImageView imageView;
    @ViewById
    View progressBar;
    @ViewById
    TextView authorTv;
    @FragmentArg
    String photoUrl;
    @FragmentArg
    int photoRes;
    @FragmentArg
    String author;
    @FragmentArg
    boolean isPreview;
    ArrayList<String> images;
    ImageLoader imageLoader=ImageLoader.getInstance();
    int page=0;
    PhotoViewAttacher attacher;

    @AfterViews
    void afterViews() {
        // A null URL skips the loader entirely.
        if (photoUrl != null) {
            imageLoader.displayImage(photoUrl, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if(!isPreview) {
                        progressBar.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(!isPreview) {
                        // The attacher is created only after the bitmap has been set on the view,
                        // so zoom works on the loaded image.
                        attacher= new PhotoViewAttacher((ImageView) view);
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if(!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // A value of -1 means no resource was given. When a resource is given, it is set
        // synchronously and zoom is attached straight away.
        if (photoRes != -1) {
            imageView.setImageResource(photoRes);
            attacher= new PhotoViewAttacher(imageView);

        }
    }

}
