/*
 * Starts the app the way the launcher would and follows its chain of screens under Robolectric,
 * then saves a picture of the screen it stops on. Each activity is built from the intent it was
 * started with, and the loop moves on only while the current activity has both started another one
 * and is finishing. Once the chain stops, the main looper runs on for four seconds, and the
 * window's decor view is drawn into a bitmap and written as a PNG. AppTestCase sets up the
 * permissions, packages and services first.
 */
package co.prirovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not part of the test suite): the backend stand-in on 127.0.0.1,
 * then the app as the launcher opens it, from ActivitySplash to the screen it reaches, whose picture
 * is saved to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the launch intent's component, so the first screen is
        // whatever the manifest names as the launcher entry, not a fixed class.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        while (true) {
            Activity current = activity;
            Intent[] next = new Intent[1];
            // getNextStartedActivity takes the intent off the queue, so once next[0] is set it is
            // kept rather than asked for again. The one-element array lets the lambda store it.
            waitUntil(() -> next[0] != null || (next[0] = shadowOf(current).getNextStartedActivity()) != null
                    || !current.isFinishing());
            // The chain goes on only when another screen was started and the current one is
            // finishing; otherwise the current activity is the one pictured.
            if (next[0] == null || !current.isFinishing()) break;
            activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                    .setup().get();
        }
        // Four seconds of the looper's clock let delayed posts and animations finish before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app reached " + activity.getClass().getSimpleName() + "; picture: target/start-screen.png");
    }
}
