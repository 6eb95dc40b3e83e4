/*
 * Walks the app from its launch intent to the main screen, one activity per step, and records each
 * screen it reaches. Each round builds the activity named by the current intent and runs the
 * looper for one second of app time. It then prints the visible texts of the window and of any
 * shown dialogs, and saves a drawing of the window as a numbered PNG. The next intent is the one
 * that screen started, taken from the application's shadow. The walk ends at the main screen, or
 * when no further screen starts within the wait. Native graphics mode makes drawing into a Bitmap
 * produce real pixels.
 */
package com.kk.bridetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does, with the server stand-in in this process: it opens the
 * launcher activity, lets the splash reach the main screen (through the first run's guide pages), and for each screen it reaches prints
 * the texts it shows and writes a picture of it to target/app-launcher/.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Compared by fully qualified name, so the test needs no compile-time reference to these
     * activity classes.
     */
    private static final String MAIN_SCREEN = "com.kk.bridetra.ui.activitys.MainActivity";
    private static final String GUIDE_SCREEN = "com.kk.bridetra.ui.activitys.GuideActivity";

    @Test
    public void launch() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Null if the package declares no launcher activity, in which case the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File out = new File("target/app-launcher");
        out.mkdirs();
        // step numbers the PNG files so their names sort in the order the screens appeared, for
        // example 1-<screen>.png, then 2-<screen>.png.
        for (int step = 1; intent != null; step++) {
            Activity screen = open(intent);
            settle(Duration.ofSeconds(1));
            show(screen, new File(out, step + "-" + screen.getClass().getSimpleName() + ".png"));
            if (screen.getClass().getName().equals(GUIDE_SCREEN)) {
                // The first run's guide pages: tap their start button, as on the last page.
                screen.findViewById(R.id.btn_start_rl).performClick();
            }
            // Reaching the main screen ends the walk; any other screen waits for the activity it
            // starts next.
            intent = screen.getClass().getName().equals(MAIN_SCREEN) ? null : nextScreen(app);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent's component names the class; Class.forName loads it so buildActivity can
        // create it with that same intent.
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume and makes its window visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, with the clock, while replies from the server stand-in come in. */
    private static void settle(Duration time) throws InterruptedException {
        // Advances in 100 ms steps, so a one-second call idles ten times.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets replies from the server's own threads arrive between
            // looper steps, because the looper's clock only moves when it is idled.
            Thread.sleep(20);
        }
    }

    /** The screen the current one opens, waiting up to ten seconds of app time for it. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        // 100 rounds of 100 ms of looper time give the ten-second wait.
        for (int i = 0; i < 100; i++) {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // taken only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(Duration.ofMillis(100));
        }
        System.out.println("(no further screen)");
        return null;
    }

    private static void show(Activity screen, File png) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list can still hold dialogs that were dismissed later, so only
            // those still showing are printed.
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // The bitmap takes the laid-out size of the decor view, which the settle before this call
        // gives time to finish.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("-> " + png.getPath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its descendants; isShown is also false for
        // any view under a hidden parent.
        if (!view.isShown()) {
            return;
        }
        // Only text views with non-empty text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
