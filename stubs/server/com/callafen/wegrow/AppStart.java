/*
 * The start command: runs the app the way its host here, Robolectric, runs it. It starts the stub
 * data server (StubServer), points the app at it with the system property "wegrow.server",
 * launches LoaderActivity_ as the launcher does, runs the main looper through the fade-in and the
 * requests until the loader asks "download images?", and writes the screen to target/start.png.
 * Answering is the user's. Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.callafen.wegrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callafen.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("wegrow.server", server.base());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoaderActivity_ activity = Robolectric.buildActivity(LoaderActivity_.class, launcher).setup().get();
        long end = System.currentTimeMillis() + 60000;
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) == null || !dialog.isShowing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the loader asked nothing within a minute");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        View box = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.drawARGB(100, 0, 0, 0);
        canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Loader shows " + ((TextView) activity.findViewById(R.id.progress)).getText()
                + " and asks: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        System.out.println("Screen written to target/start.png");
        server.stop();
    }
}
