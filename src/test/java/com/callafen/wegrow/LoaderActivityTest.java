/*
 * Tests of the loader screen under Robolectric. A first run stores the downloaded data and records
 * the data version and country in preferences, then asks whether to prefetch images before it
 * opens the home screen. Later runs go straight on unless the server's version or the default
 * locale's country has changed. Failures show a Try again button or a no-internet dialog. The
 * "wegrow.server" system property chooses which HTTP server the loader calls, and the static
 * helpers start the activity, switch connectivity on the shadow ConnectivityManager and read the
 * message of the dialog that is shown.
 */
package com.callafen.wegrow;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.model.db.Media;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.model.db.Route;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoaderActivityTest extends AppTest {
    /**
     * Keeps the active NetworkInfo that online(false) removes, so that online(true) can put it
     * back. Because the field is static and shared, online(false) has to run before online(true),
     * or the restore sets null and the device stays offline.
     */
    static NetworkInfo network;

    @Test
    public void firstRunStoresTheDataAndOpensTheHomeScreen() throws Exception {
        // The UK locale is what makes the loader store "GB" as lastLang, which is checked below.
        Locale.setDefault(Locale.UK);
        LoaderActivity_ loader = launch();
        // The text already reads 100%, so the data load has finished before launch() returns.
        assertEquals("100%", ((TextView) loader.findViewById(R.id.progress)).getText().toString());
        assertEquals("Old Town Hall", dao(Place.class).queryForId(101L).getName());
        assertTrue(dao(Route.class).countOf() > 1);
        assertTrue(dao(Event.class).countOf() > 1);
        assertTrue(dao(CategoryTree.class).countOf() > 1);
        assertTrue(dao(Article.class).countOf() > 3);
        assertEquals(1f, prefs().getFloat("dataVersion", 0), 0);
        assertEquals("GB", prefs().getString("lastLang", ""));
        // Declining the prefetch question finishes the loader, and it moves on to the main screen
        // without fetching images.
        answer(BUTTON_NEGATIVE);
        assertTrue(loader.isFinishing());
        next(loader, MainActivity_.class);
    }

    @Test
    public void laterRunsReloadOnlyForAnotherVersionOrCountry() throws Exception {
        Locale.setDefault(Locale.UK);
        // Preset to the server's default version 1 and to the UK locale, so the first start finds
        // nothing to reload and shows no dialog.
        prefs().edit().putFloat("dataVersion", 1f).putString("lastLang", "GB").commit();
        straightOn(start());
        // Being offline with matching stored data still goes straight on to the home screen.
        online(false);
        straightOn(start());
        online(true);
        // A newer server version forces a reload. The new version is already saved by the time the
        // prefetch question appears.
        server.setVersion(2f);
        assertEquals(getString(R.string.loader_additional_download), asked(start()));
        assertEquals(2f, prefs().getFloat("dataVersion", 0), 0);
        answer(BUTTON_NEGATIVE);
        // A new country at the same version also reloads: place 101 gets its Polish name and
        // lastLang becomes "PL".
        Locale.setDefault(new Locale("pl", "PL"));
        asked(start());
        assertEquals("Ratusz Staromiejski", dao(Place.class).queryForId(101L).getName());
        assertEquals("PL", prefs().getString("lastLang", ""));
    }

    @Test
    public void failuresOfferTryAgainOrExit() throws Exception {
        // Answers every call with a version: versionCheck passes, the get-all requests fail.
        HttpServer versionOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        versionOnly.createContext("/", ex -> {
            byte[] body = "{\"result\":{\"version\":1}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        versionOnly.start();
        String other = "http://127.0.0.1:" + versionOnly.getAddress().getPort();
        System.setProperty("wegrow.server", other);
        LoaderActivity_ loader = start();
        // Try again shows only after a failure, and dataVersion still at 0 proves that nothing was
        // stored.
        waitFor(() -> loader.btTryAgain.getVisibility() == View.VISIBLE);
        assertEquals(0f, prefs().getFloat("dataVersion", 0), 0);
        // The property points back at the working server before the click, so the retry succeeds.
        System.setProperty("wegrow.server", server.base());
        loader.btTryAgain.performClick();
        assertEquals(getString(R.string.loader_additional_download), asked(loader));
        assertEquals(1f, prefs().getFloat("dataVersion", 0), 0);
        answer(BUTTON_NEGATIVE);
        next(loader, MainActivity_.class);

        // Cleared preferences turn the next start back into a first run. The stopped server leaves
        // its port closed, so the loader reaches no server at all.
        prefs().edit().clear().commit();
        versionOnly.stop(0);
        System.setProperty("wegrow.server", other);
        LoaderActivity_ unreachable = start();
        assertEquals(getString(R.string.no_internet), asked(unreachable));
        // Declining the no-internet dialog exits without starting any activity.
        answer(BUTTON_NEGATIVE);
        assertTrue(unreachable.isFinishing());
        assertNull(shadowOf(unreachable).getNextStartedActivity());

        System.setProperty("wegrow.server", server.base());
        // Offline with no stored data gives the same dialog. Going online before the positive
        // answer lets the retry reach the server and ask the prefetch question.
        online(false);
        LoaderActivity_ offline = start();
        assertEquals(getString(R.string.no_internet), asked(offline));
        online(true);
        answer(BUTTON_POSITIVE);
        assertEquals(getString(R.string.loader_additional_download), asked(offline));
    }

    @Test
    public void yesPrefetchesEveryImageThenOpensTheHomeScreen() throws Exception {
        // The ImageLoader singleton lives for the whole process, so one left over from an earlier
        // test is destroyed before this run.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        LoaderActivity_ loader = launch();
        answer(BUTTON_POSITIVE);
        waitFor(loader::isFinishing);
        assertTrue(loader.progressBar.getProgress() > 50);
        next(loader, MainActivity_.class);
        // Gathers every image the app shows (the normal size of each place medium, each route's
        // big thumbnail, each article's path plus file). The URL is the assertion message, so a
        // cache miss names the missing image.
        List<String> images = new ArrayList<>();
        for (Place place : dao(Place.class)) {
            for (Media m : place.getMedia()) {
                images.add(m.normal());
            }
        }
        for (Route route : dao(Route.class)) {
            images.add(route.getBigThumb());
        }
        for (Article article : dao(Article.class)) {
            images.add(article.getPath() + article.getFile());
        }
        for (String image : images) {
            assertNotNull(image, DiskCacheUtils.findInCache(image, ImageLoader.getInstance().getDiskCache()));
        }
    }


    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static LoaderActivity_ start() {
        // setup() runs create, start and resume, and then returns without waiting for the loader's
        // background work.
        return Robolectric.buildActivity(LoaderActivity_.class).setup().get();
    }

    static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Waits for the loader's question and returns it.
     */
    static String asked(LoaderActivity_ loader) {
        waitFor(() -> shownDialog() != null);
        // The message is read from the standard android.R.id.message view of the shown dialog.
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void straightOn(LoaderActivity_ loader) {
        // Passes only if the loader finishes without ever showing a dialog and then opens
        // MainActivity.
        waitFor(loader::isFinishing);
        assertNull(shownDialog());
        next(loader, MainActivity_.class);
    }
}
