/*
 * Runs the app once on a 360x640 dp xhdpi configuration with native graphics, so the drawn picture
 * has real pixels. The server is started before the activity so that the first screen's requests
 * can reach it, and the finally block stops it even when the launch or the drawing throws. After
 * setup, the main looper is run in timed passes, then the shown text is gathered by a recursive
 * walk and the decor view is drawn into a bitmap.
 */
package com.telreza.econnect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.econnect.view.activity.start.MainActivity;

import econnect.stub.EConnectStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric hosts the app. Starts the stand-in API server, launches the
 * manifest's launcher activity, runs the main looper until the screen settles, prints the
 * screen's visible text and saves a picture of it to target/start-screen.png.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // AppTest's per-test server uses the same port and SIM data file.
        EConnectStubServer server = new EConnectStubServer(18080, Paths.get("stubs/server/sims.json"));
        server.start();
        try {
            // setup() takes the activity through create, start and resume, so its views exist
            // before the looper is run.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each pass runs the tasks due on the main looper, then sleeps so work on other
            // threads can post back. 100 passes of 20 ms come to about two seconds, with no check
            // that anything has arrived.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("=== Screen: " + activity.getClass().getSimpleName() + " ===");
            System.out.print(text);

            // The size is fixed at 720x1280 px, which is 360x640 dp at xhdpi's factor of 2, so the
            // layout exactly fills the bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Picture: target/start-screen.png ===");
        } finally {
            server.stop();
        }
    }

    /**
     * Skips a view and its whole subtree when it is not shown. Unlike AppTest's collect, it leaves
     * out empty TextViews, so blank labels add no empty lines. Buttons and edit fields are
     * TextViews too, so their text is included.
     */
    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
