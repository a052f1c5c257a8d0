package com.callafen.wegrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.callafen.stub.StubServer;
import com.callafen.wegrow.utils.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.SQLException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stub data server, as a user would: from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static StubServer server;

    @Before
    public void pointAtStubServer() throws Exception {
        // ORMLite keeps one helper per JVM; a fresh one opens this test's database.
        OpenHelperManager.setHelper(null);
        if (server == null) {
            server = StubServer.start();
        }
        server.setVersion(1f);
        System.setProperty("wegrow.server", server.base());
    }

    /**
     * Runs the main looper, while the background threads work, until done holds.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void answer(int button) {
        ((AlertDialog) shownDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app from the launcher and waits for its first question.
     */
    static LoaderActivity_ launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoaderActivity_ loader = Robolectric.buildActivity(LoaderActivity_.class, launcher).setup().get();
        waitFor(() -> shownDialog() != null);
        return loader;
    }

    /**
     * A first run that answers no to "download images?": the data is stored, the home screen is
     * next.
     */
    static MainActivity_ loadData() {
        LoaderActivity_ loader = launch();
        answer(DialogInterface.BUTTON_NEGATIVE);
        return next(loader, MainActivity_.class);
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Opens the activity that from started last, which must be of the given class.
     */
    static <T extends Activity> T next(Activity from, Class<T> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return open(activity, intent);
    }

    static <T> Dao<T, Long> dao(Class<T> model) throws SQLException {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getDao(model);
    }

    /**
     * Shows the drawer's section in MainActivity once its rows are read.
     */
    static Fragment drawer(MainActivity_ main, int position) {
        main.drawerList.performItemClick(main.drawerList.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The section's rows are read in the background.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Taps the home grid's cell and opens the section it starts.
     */
    static <T extends Activity> T fromHome(MainActivity_ main, int cell, Class<T> section) {
        main.menuGrid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        return next(main, section);
    }
}
