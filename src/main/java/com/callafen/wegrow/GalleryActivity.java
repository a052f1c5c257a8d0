/*
 * Shows one photo by placing a non-preview MediaFragment, given the resource id and URL from the
 * intent extras, into the content container. Back simply finishes the activity.
 */
package com.callafen.wegrow;

import android.support.v4.app.FragmentTransaction;

import com.callafen.wegrow.fragment.MediaFragment;
import com.callafen.wegrow.fragment.MediaFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_gallery)
public class GalleryActivity extends BaseActivity {

    @Extra
    String photoUrl = null, author;
    @Extra
    int photoRes = -1;

    @AfterViews
    void afterView() {
        MediaFragment fragment = MediaFragment_
                .builder()
                .isPreview(false)
                .photoRes(photoRes)
                .photoUrl(photoUrl)
                .build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Nothing is committed once the activity is finishing.
        if (fragment != null && !isFinishing()) {
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
