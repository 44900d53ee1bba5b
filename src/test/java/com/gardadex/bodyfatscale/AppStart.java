/*
 * Drives the app from its launcher activity through up to five screens under Robolectric with
 * native graphics. For each screen, show lets queued main-thread work run and prints the activity
 * class. It then draws the decor view into a PNG named by the screen number and simple class name.
 * AppTests.waitForNextActivity gives the activity up to 10 seconds to start another, and that
 * Intent is built into the next screen. The walk stops when nothing new is started.
 */
package com.gardadex.bodyfatscale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, under Robolectric (TestMyApplication does the host's part:
 * the API server stand-in, the proxy, the permissions). Each screen that opens is printed and drawn
 * to target/screens/. Not a *Test: run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = launchIntent();
        // setup() creates, starts, resumes and shows the activity, so its decor view has been laid
        // out before it is drawn.
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            show(activity, screen);
            Intent next = AppTests.waitForNextActivity(activity, 10);
            activity = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    private static Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.gardadex.bodyfatscale");
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0);
        // The resolved component is filled in because activityClass reads the class name from it.
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The unchecked cast holds only when the named component is an Activity subclass;
        // otherwise building the activity fails.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(Activity activity, int screen) throws Exception {
        // Lets 100 ms of looper time pass so posted layout and drawing work runs before the
        // snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        String name = activity.getClass().getSimpleName();
        System.out.println("screen " + screen + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that was never laid out is drawn
        // onto a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, screen + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
