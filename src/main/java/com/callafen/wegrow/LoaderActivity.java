/*
 * Shows a splash screen that decides whether local data must be refreshed from the server, then
 * downloads it, optionally prefetches images and opens MainActivity. After the fade-in, a stored
 * data version and matching device country lead to a "versionCheck" call, and a reload only when
 * the server version differs; offline, the app goes straight on. With no stored version or a
 * changed country, the data is always reloaded. load fills the shared request map, startDownload
 * stores each model through a shared ConnectionSource, and setProgress counts stored models until
 * all are in. Only then are the version and country saved and images prefetched one by one.
 */
package com.callafen.wegrow;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.furiash.requestutils.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.model.db.Media;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.model.db.Route;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.callafen.wegrow.utils.Preferences_;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The generated LoaderActivity_ subclass inflates this layout and injects the views, preferences
 * and DAOs below before start runs.
 */
@EActivity(R.layout.activity_loader)
public class LoaderActivity extends BaseActivity {
    @ViewById
    TextView progress, title;
    @ViewById
    ProgressBar progressBar;
    /**
     * Maps each JSON-RPC request to the model class its result is stored as; rebuilt by load and
     * read by startDownload on each attempt and retry.
     */
    HashMap<RequestUtils.JsonRpcRequest, Class> requests = new HashMap<>();
    /**
     * Divisor in setProgress, so it is set in load before any download callback can arrive.
     */
    int requestsAmount = 0;
    /**
     * Models stored so far in the current attempt; btTryAgain resets it to 0.
     */
    int current = 0;
    /**
     * Index into the media list of the image currently loading, advanced by the image callbacks.
     */
    int photoIndex = 0;
    /**
     * Created on the first background download, reused by retries and closed in downloadComplete.
     */
    ConnectionSource connectionSource;
    @ViewById
    View content, btTryAgain;
    @Pref
    Preferences_ prefs;
    /**
     * Server data version from versionCheck, held until every model is stored and only then saved
     * to preferences.
     */
    float version;

    /**
     * These DAOs are read only in loadImgs, to collect image URLs from the stored data.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = Place.class)
    Dao<Place, Long> placeDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Route.class)
    Dao<Route, Long> routeDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Long> articleDao;

    /**
     * Runs once the views are injected, and again from the retry button of showDialog, which
     * replays the fade and the version check.
     */
    @AfterViews
    void start() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "krnr.otf");
        title.setTypeface(tf);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        }

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.progress_drawable);
        progressBar.setProgressDrawable(drawable);

        // The content starts transparent and fades in over 1.5 seconds, and the decision below
        // runs only in the end action.
        content.setAlpha(0);
        content.animate().alpha(1).setDuration(1500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // dataVersion stays 0 until a full download has completed once, and lastLang holds
                // the country of that download. A changed country therefore forces a reload in the
                // other language.
                if (prefs.dataVersion().get() != 0f && prefs.lastLang().get().equals(Locale.getDefault().getCountry())) {
                    // Offline with complete stored data, the app opens MainActivity on the old
                    // data instead of blocking.
                    if (isOnline()) {
                        sendRequest(new RequestUtils.JsonRpcRequest("versionCheck"), new RequestUtils.RequestCallback() {
                            @Override
                            public void onSucces(String response) {
                                Gson gson = new Gson();
                                JsonObject result = gson.fromJson(response, JsonObject.class);
                                // The response must be a JSON object with a numeric "version"
                                // field.
                                version = result.get("version").getAsFloat();
                                // An equal version means the stored data is current, so nothing is
                                // downloaded.
                                if (prefs.dataVersion().get() != version) {
                                    load();
                                }else{
                                    progressBar.setProgress(100);
                                    MainActivity_.intent(LoaderActivity.this).start();
                                    finish();
                                }
                            }

                            @Override
                            public void onError() {
                                showDialog();
                            }
                        });
                    }else{
                        progressBar.setProgress(100);
                        MainActivity_.intent(LoaderActivity.this).start();
                        finish();
                    }
                }else{
                    // No usable stored data, so after the check the data is loaded whatever
                    // version the server reports.
                    sendRequest(new RequestUtils.JsonRpcRequest("versionCheck"), new RequestUtils.RequestCallback() {
                        @Override
                        public void onSucces(String response) {
                            Gson gson = new Gson();
                            JsonObject result = gson.fromJson(response, JsonObject.class);
                            version = result.get("version").getAsFloat();
                            load();
                        }

                        @Override
                        public void onError() {
                            showDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the request map for the current language and starts the background download, or shows
     * the retry dialog when offline.
     */
    void load(){
        if(isOnline()) {
            HashMap<String, Object> params = new HashMap<>();
            // Only the country "PL" selects Polish; any other, for example "DE" or "US", asks for
            // English.
            if(!Locale.getDefault().getCountry().equals("PL")) {
                params.put("lang", "en");
            }else{
                params.put("lang", "pl");
            }
            // Clearing first keeps requests from an earlier attempt out of the new count.
            requests.clear();
            requests.put(new RequestUtils.JsonRpcRequest("routeGetAll", params), Route.class);
            requests.put(new RequestUtils.JsonRpcRequest("eventGetAll", params), Event.class);
            // The category request carries no parameters, unlike the four language-dependent ones.
            requests.put(new RequestUtils.JsonRpcRequest("categoryGetAll", null), CategoryTree.class);
            requests.put(new RequestUtils.JsonRpcRequest("placeGetAll", params), Place.class);
            requests.put(new RequestUtils.JsonRpcRequest("articleGetAll", params), Article.class);
            // With five distinct requests this is 5, so each stored model moves the bar by 20
            // percent.
            requestsAmount = requests.size();
            Log.i("LOG", " --------- reqA:" + requestsAmount);
            startDownload();
        }else{
            showDialog();
        }
    }

    /**
     * Posts to the UI thread because it is called from request callbacks and from load, which may
     * run off it.
     */
    void showDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(LoaderActivity.this)
                        .setMessage(getString(R.string.no_internet))
                        .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The retry button reruns start, which fades the content in again
                                // and repeats the version check.
                                start();
                            }
                        })
                        .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            }
        });
    }

    @Background
    public void startDownload() {
        if (connectionSource == null)
            connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

        // Showing the retry button must happen on the UI thread; the same runnable serves both
        // failure paths below.
        final Runnable offerRetry = new Runnable() {
            @Override
            public void run() {
                btTryAgain.setVisibility(View.VISIBLE);
            }
        };
        try {
            // Downloads every request in the map and stores the results through the shared
            // connection, reporting each stored model or each failure through the callback.
            RequestUtils.downloadAndCreateData("https://data.example/api/app-data", requests, connectionSource, new RequestUtils.DBCallback() {
                @Override
                public void onSucces(Class model) {
                    // setProgress is a @UiThread method, so calling it from the download thread is
                    // allowed.
                    setProgress();
                }

                @Override
                public void onError() {
                    // A model that failed to download or store offers the retry, as a thrown
                    // failure does below.
                    runOnUiThread(offerRetry);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(offerRetry);
        }

    }

    /**
     * Hides the button and restarts the count from 0, reusing the same request map and connection.
     */
    @Click
    void btTryAgain() {
        btTryAgain.setVisibility(View.GONE);
        current = 0;
        startDownload();
    }

    /**
     * Counts one more stored model; for example, with 5 requests the third call sets 3 * 100 / 5 =
     * 60 percent.
     */
    @UiThread
    void setProgress() {
        current++;
        progressBar.setProgress(current * 100 / requestsAmount);
        progress.setText(progressBar.getProgress() + "%");
        // The version and country are saved only when the last model is stored. An attempt that
        // ends short of that leaves dataVersion unchanged, so the next launch loads the data
        // again.
        if (current == requestsAmount) {
            prefs.edit().dataVersion().put(version).apply();
            prefs.edit().lastLang().put(Locale.getDefault().getCountry()).apply();
            // The dialog cannot be cancelled, so the user must choose between prefetching images
            // and going straight to MainActivity.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.loader_additional_download))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same bar and label are reused for the image phase, starting
                            // again from 0.
                            progressBar.setProgress(0);
                            progress.setText("0%");
                            loadImgs();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadComplete();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        }
    }

    /**
     * The parameter current shadows the field; for example, image index 3 of 12 gives 3 * 100 / 12
     * = 25 percent.
     */
    @UiThread
    void setMediaProgress(int current, int size) {
        Log.i("LOG", "==== " + size);
        progressBar.setProgress(current * 100 / size);
        progress.setText(progressBar.getProgress() + "%");

    }

    /**
     * Collects image URLs from the stored places, routes and articles, then loads them one by one
     * through the image loader.
     */
    @UiThread
    void loadImgs() {
        final List<String> media = new ArrayList<>();
        try {
            for (Place place : placeDao.queryForAll()) {
                // The place thumbnail URL is the path, a fixed size prefix and the file name,
                // added only when both path and file are non-empty.
                if(place.getPath() != null && !place.getPath().equals("") && place.getFile() != null && !place.getFile().equals("")) {
                    media.add(place.getPath() + "350x0xor_" + place.getFile());
                }
                // Each place media item adds two URLs, its normal() form and the prefixed variant.
                if(place.getMedia() != null) {
                    for (Media m : place.getMedia()) {
                        media.add(m.normal());
                        media.add(m.getPath() + "350x0xor_" + m.getFile());
                    }
                }
            }
            for (Route r : routeDao.queryForAll()) {
                if(r.getBigThumb() != null) {
                    media.add(r.getBigThumb());
                }
                if(r.getMedia() != null) {
                    for (Media m : r.getMedia()) {
                        media.add(m.normal());
                    }
                }
            }

            for (Article a : articleDao.queryForAll()) {
                // An article's own path and file are added only when its media list is non-null.
                if(a.getMedia() != null) {
                    for (Media m : a.getMedia()) {
                        media.add(m.normal());
                    }
                    media.add(a.getPath() + a.getFile());
                }
            }

        } catch (SQLException e) {
            // After a query failure the list keeps whatever was collected before it, and an empty
            // list ends the phase below.
            e.printStackTrace();
        }

        // nothing to prefetch
        if (media.isEmpty()) {
            downloadComplete();
            return;
        }

        // Images are cached in memory and on disk, and RGB_565 with in-sample scaling lowers the
        // memory each bitmap takes.
        DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder();
        defaultOptions.cacheInMemory(true);
        defaultOptions.cacheOnDisc(true);
        defaultOptions.showImageOnFail(R.drawable.bg_empty);
        defaultOptions.showImageForEmptyUri(R.drawable.bg_empty);
        defaultOptions.showImageOnLoading(R.drawable.bg_empty);
        defaultOptions.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions.bitmapConfig(Bitmap.Config.RGB_565);

        // The pool allows four threads at lowered priority, but the chain below only ever has one
        // load running.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.defaultDisplayImageOptions(defaultOptions.build());
        config.denyCacheImageMultipleSizesInMemory();
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.threadPoolSize(4);
        config.memoryCache(new WeakMemoryCache());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is configured before the first load.
        imageLoader.init(config.build());
        // images are fetched one after another, each callback starts the next one
        imageLoader.loadImage(media.get(photoIndex), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed image advances the chain just like a loaded one, so one bad URL does
                // not stop the rest; the last index ends the phase.
                if (photoIndex + 1 >= media.size()) {
                    downloadComplete();
                } else {
                    photoIndex++;
                    imageLoader.loadImage(media.get(photoIndex), this);
                    // Progress is reported after the next load starts, so it shows how many images
                    // have already finished.
                    setMediaProgress(photoIndex, media.size());
                }
                Log.d("imageFail", "fail: " + imageUri);
                // This short toast is shown once for every failed image, not once per phase.
                Toast.makeText(LoaderActivity.this, "Nie udało się pobrać wszystkich plików, część multimediów może być niedostępna", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (photoIndex + 1 >= media.size()) {
                    downloadComplete();
                } else {
                    photoIndex++;
                    imageLoader.loadImage(media.get(photoIndex), this);
                    setMediaProgress(photoIndex, media.size());
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Reached when the user declines the image prefetch, when there is nothing to prefetch, and
     * after the last image finishes or fails.
     */
    void downloadComplete() {
        // Every model is stored, so the download's own connection is done with.
        connectionSource.closeQuietly();
        // finish removes the loader from the back stack, so Back from MainActivity does not return
        // to it.
        MainActivity_.intent(this).start();
        finish();
    }

}
