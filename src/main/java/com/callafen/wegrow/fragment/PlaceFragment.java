/*
 * Shows one Place passed as an argument. It builds a media gallery pager, a title, rows of phone
 * numbers, websites and emails, an address row, and a description whose HTML anchors become
 * separate tappable link rows. It also handles the planner, navigation, audio and share buttons.
 * Planner membership is kept in a single comma-joined preference string: afterView reads it to
 * highlight the button and btPlannerClick rewrites it to toggle this place. Audio state lives in
 * mp and isPLAYING; play toggles it, stopPlaying releases it, and onPause always stops it. Sharing
 * loads the small thumbnail, saves it as a PNG in the public Pictures directory and attaches it.
 */
package com.callafen.wegrow.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.wegrow.BaseActivity;
import com.callafen.wegrow.PlaceActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.model.db.Media;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.utils.Preferences_;
import com.callafen.wegrow.utils.RalewayTextView;
import com.callafen.wegrow.utils.SlidingTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_place)
public class PlaceFragment extends Fragment {
    @Pref
    Preferences_ prefs;
    @FragmentArg
    Place place;
    @ViewById
    TextView title;
    @ViewById
    TextView desc;
    @ViewById
    LinearLayout containerPhone;
    @ViewById
    LinearLayout containerWebsite;
    @ViewById
    LinearLayout containerEmail;
    @ViewById
    LinearLayout containerDesc;
    @ViewById
    LinearLayout containerAddress;
    @ViewById
    View btPlanner;
    @ViewById
    ViewPager viewPager;
    @ViewById
    SlidingTabLayout slidingTabLayout;
    @ViewById
    ImageView endcap;
    @ViewById
    ImageView btPlay;

    /**
     * mp is non-null only while audio is loading or playing. onPause resets both mp and isPLAYING.
     */
    boolean isPLAYING = false;
    MediaPlayer mp = null;


    @AfterViews
    void afterView() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Each media entry becomes one gallery page showing its normal-size URL and author.
        for (int i = 0; i < place.getMedia().length; i++) {
            Media m = place.getMedia()[i];
            fragmentList.add(MainGalleryFragment_.builder().photoUrl(m.normal()).author(m.getAuthor()).build());
        }
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragmentList));
        // A transparent indicator colour hides the sliding tab underline.
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.transparent));
        slidingTabLayout.setCustomTabView(R.layout.view_tab, R.id.textViewXYZ);
        slidingTabLayout.setViewPager(viewPager);


        title.setText(place.getName());

        // Only the first category is checked. Any value other than 1 hides the planner and play
        // buttons and shows an endcap; for example, a first category of 19 shows the gastronomy
        // image.
        if (place.getCategory() != null && place.getCategory().length != 0) {
            if (place.getCategory()[0] != 1) {
                btPlanner.setVisibility(View.GONE);
                btPlay.setVisibility(View.GONE);
                setEndcap(place.getCategory()[0], endcap);
                endcap.setVisibility(View.VISIBLE);
            }
        }

        // The planner is stored as comma-joined codes with a trailing comma, e.g. "a,b,". split
        // drops the trailing empty string, so only the codes are compared.
        for (String uuid : prefs.locationsUuid().get().split(",")) {
            if (uuid.equals(place.getCode())) {
                btPlanner.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_accent));
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());


        // Each field holds comma-separated values, and each value becomes one clickable row.
        if (!place.getPhone().isEmpty()) {
            for (final String s : place.getPhone().split(",")) {
                View v = inflater.inflate(R.layout.item_description, null);
                TextView tv = v.findViewById(R.id.text);
                tv.setText(s);
                // Only the first row in each group gets an icon, so the icon appears once, at the
                // top of the group.
                if (containerPhone.getChildCount() == 0) {
                    ImageView icon = v.findViewById(R.id.icon);
                    icon.setImageResource(R.mipmap.ic_phone);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimming drops the space after a comma; for example, "123, 456" dials
                        // "tel:456" for the second row.
                        String uri = "tel:" + s.trim();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });
                containerPhone.addView(v);
            }
        } else {
            containerPhone.setVisibility(View.GONE);
        }
        if (!place.getWww().isEmpty()) {
            for (final String s : place.getWww().split(",")) {
                View v = inflater.inflate(R.layout.item_description, null);
                TextView tv = v.findViewById(R.id.text);
                tv.setText(s);
                if (containerWebsite.getChildCount() == 0) {
                    ImageView icon = v.findViewById(R.id.icon);
                    icon.setImageResource(R.mipmap.ic_www);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url;
                        if (s.contains("http")) {
                            url = s.trim();
                        } else {
                            url = "http://" + s.trim();
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                containerWebsite.addView(v);
            }
        } else {
            containerWebsite.setVisibility(View.GONE);
        }
        if (!place.getEmail().isEmpty()) {
            for (final String s : place.getEmail().split(",")) {
                View v = inflater.inflate(R.layout.item_description, null);
                TextView tv = v.findViewById(R.id.text);
                tv.setText(s);
                if (containerEmail.getChildCount() == 0) {
                    ImageView icon = v.findViewById(R.id.icon);
                    icon.setImageResource(R.mipmap.ic_email);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");
                        // EXTRA_EMAIL expects an array of addresses, which is why a one-element
                        // array is used.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{s.trim()});
                        startActivity(Intent.createChooser(intent, "Send Email"));
                    }
                });
                containerEmail.addView(v);
            }
        } else {
            containerEmail.setVisibility(View.GONE);
        }
        if (!place.getAddress().isEmpty()) {
            // Because the container is passed as the root, the row is attached to it and the
            // container itself is returned, so the findViewById calls search the container.
            View v = inflater.inflate(R.layout.item_description, containerAddress);
            TextView tv = v.findViewById(R.id.text);
            tv.setText(place.getAddress());
            ImageView icon = v.findViewById(R.id.icon);
            icon.setImageResource(R.mipmap.location_tab);
        } else {
            containerAddress.setVisibility(View.GONE);
        }


        // Empty content also splits into one part, so the next branch sets empty text and hides
        // containerDesc too.
        if (place.getContent().isEmpty()) {
            desc.setVisibility(View.GONE);
        }
        // The split happens at each anchor opening, up to and including the href quote. For
        // example, 'See <a href="x.org">site</a> now' splits into "See " and 'x.org">site</a>
        // now'.
        String[] descParts = place.getContent().split("<a.*?href=\"");
        if (descParts.length == 1) {
            desc.setText(Html.fromHtml(place.getContent()));
            containerDesc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.GONE);
            RalewayTextView tv = new RalewayTextView(getContext());
            tv.setText(Html.fromHtml(descParts[0]));
            containerDesc.addView(tv);
            for (int i = 1; i < descParts.length; i++) {
                try {
                    // For the part 'x.org">site</a> now', splitting at the quote through the next
                    // '>' gives the URL "x.org" before it and the name "site" before "</a>". The
                    // URL is kept in a one-element array so the click listener can prefix it in
                    // place.
                    final String[] url = {descParts[i].split("\".*?>")[0]};
                    String name = descParts[i].split("\".*?>")[1].split("</a>")[0];
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.item_link, null);
                    TextView tvv = v.findViewById(R.id.linkTv);
                    // An anchor with empty link text shows its URL instead.
                    if (!name.equals(""))
                        tvv.setText(Html.fromHtml("<u>" + name + "</u>"));
                    else
                        tvv.setText(Html.fromHtml("<u>" + url[0] + "</u>"));

                    tvv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The prefix is written back into the array, so repeated taps do not
                            // add it twice.
                            if (!url[0].contains("http"))
                                url[0] = "http://" + url[0];
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url[0]));
                            startActivity(i);
                        }
                    });
                    containerDesc.addView(v);
                    RalewayTextView ralewayTextView = new RalewayTextView(getContext());
                    // Any text after "</a>" is added as plain text if it is non-empty. If nothing
                    // follows "</a>", split drops the trailing empty string, index 1 throws, and
                    // the catch skips only this trailing text because the link row has already
                    // been added.
                    ralewayTextView.setText(Html.fromHtml(descParts[i].split("\".*?>")[1].split("</a>")[1]));
                    if (ralewayTextView.getText().length() != 0)
                        containerDesc.addView(ralewayTextView);
                } catch (Exception e) {
                    // A part that does not match the anchor pattern is logged and skipped, and the
                    // remaining parts still render.
                    e.printStackTrace();
                }
            }
        }


    }


    @Click(R.id.btPlanner)
    void btPlannerClick() {
        // When the code is found, temp rebuilds the list without it and keeps the trailing-comma
        // format; for example, removing b from "a,b,c," gives "a,c,".
        String temp = "";

        String code = place.getCode();
        boolean added = false;
        // Here added means the code was found and removed, which prevents the append below from
        // running.
        for (String s : prefs.locationsUuid().get().split(",")) {
            if (code.equals(s)) {
                for (String uuid : prefs.locationsUuid().get().split(",")) {
                    if (!code.equals(uuid)) {
                        temp += uuid + ",";
                    }
                }
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.removed_from_planer), Toast.LENGTH_SHORT).show();
                btPlanner.setBackground(null);
                prefs.edit().locationsUuid().put(temp).apply();
                added = true;
                break;
            }
        }
        if (!added) {
            // The code is appended with a trailing comma; for example, "" becomes "x," and "a,"
            // becomes "a,x,".
            prefs.edit().locationsUuid().put(prefs.locationsUuid().get() + code + ",").apply();
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.added_to_planer), Toast.LENGTH_SHORT).show();
            btPlanner.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_accent));
        }
    }

    @Click(R.id.btNavigation)
    void btNavigationClick() {

        ((PlaceActivity) getActivity()).onClick();
    }

    @Click(R.id.btPlay)
    void btPlayClick() {

        // The highlight is set from the state before play() toggles it: if audio was stopped the
        // button is highlighted, and if it was playing the highlight is cleared.
        if (((BaseActivity) getActivity()).isOnline()) {
            if (isPLAYING) {
                btPlay.setBackground(null);
            } else {
                btPlay.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_accent));
            }
            play();
        } else {
            ((BaseActivity) getActivity()).showInfoDialog(getString(R.string.no_internet_multimedia));
        }
    }


    @Click(R.id.btShare)
    void btShareClick() {
        // A null thumbnail leads to a text-only share.
        final String img = place.getSmallThumb();
        //create the send Intent
        Log.i("LOG", "------" + img);
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name));

        if (img != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, place.getName());
            // The chooser is started from the loader callbacks. A failed load shares text only,
            // and a cancelled load opens no chooser.
            ImageLoader.getInstance().loadImage(img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    startActivity(Intent.createChooser(sharingIntent, PlaceFragment.this.getResources().getString(R.string.share)));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The timestamp file name means each share writes a new file.
                        File imageFile = new File(path, System.currentTimeMillis() + ".png");
                        try (FileOutputStream fileOutPutStream = new FileOutputStream(imageFile)) {
                            // PNG is lossless, so the quality value of 80 has no effect on the
                            // output.
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 80, fileOutPutStream);
                            fileOutPutStream.flush();
                        }
                        // The type changes only once the file has been written. If writing throws,
                        // the catch opens the chooser with the text/plain intent.
                        sharingIntent.setType("image/png");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                Uri.parse("file://" + imageFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(sharingIntent, PlaceFragment.this.getResources().getString(R.string.share)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(Intent.createChooser(sharingIntent, PlaceFragment.this.getResources().getString(R.string.share)));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, place.getName());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));

        }
    }


    /**
     * Maps a category to a placeholder image. Categories 28 and 30 share the info image, and any
     * unlisted category leaves the view's current image unchanged.
     */
    void setEndcap(int category, ImageView view) {
        int id = -1;
        switch (category) {
            case 19:
                id = R.mipmap.img_blank_gastronomy;
                break;
            case 20:
                id = R.mipmap.img_blank_accomodation;
                break;
            case 22:
                id = R.mipmap.img_blank_petrol_station;
                break;
            case 24:
                id = R.mipmap.img_blank_doctor_24h;
                break;
            case 27:
                id = R.mipmap.img_blank_railwaystation;
                break;
            case 28:
                id = R.mipmap.img_blank_info;
                break;
            case 30:
                id = R.mipmap.img_blank_info;
                break;
            case 31:
                id = R.mipmap.img_blank_toilets;
                break;
        }
        if (id != -1)
            view.setImageResource(id);
    }

    /**
     * Each call toggles playback. The source is prepared off the UI thread and starts once ready;
     * a source that fails resets the flag, the highlight and the player.
     */
    public void play() {

        // The flag is set before the asynchronous prepare, so a second tap while preparing takes
        // the stop branch and releases the player.
        if (!isPLAYING) {
            isPLAYING = true;
            MediaPlayer.OnErrorListener broken = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.e("er----", "prepare() failed");
                    isPLAYING = false;
                    Toast.makeText(getContext(), getString(R.string.audio_broken), Toast.LENGTH_SHORT).show();
                    stopPlaying();
                    // Returning true marks the error as handled.
                    return true;
                }
            };
            try {
                mp = new MediaPlayer();
                // The data source is the place's path with the audio content name appended
                // directly.
                mp.setDataSource(place.getPath() + place.getAudiocontent());
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Playback starts only once prepareAsync reports that the player is ready.
                        player.start();
                    }
                });
                mp.setOnErrorListener(broken);
                mp.prepareAsync();
            } catch (IOException e) {
                // An IOException from setDataSource goes through the same handler, which resets
                // the flag, shows the toast and releases the player created above.
                broken.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        } else {
            isPLAYING = false;
            stopPlaying();

        }

    }

    private void stopPlaying() {
        // The null check lets onPause call this when nothing is loaded.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // The highlight is cleared on every stop, including a stop caused by an error.
        btPlay.setBackground(null);
    }

    @Override
    public void onPause() {
        // Audio is released before the fragment leaves the foreground, so playback never continues
        // after the screen is left.
        isPLAYING = false;
        stopPlaying();
        super.onPause();
    }
}
