package com.kk.bridetra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.bridetra.alone.ssp.ads.ChannelHelper;

import com.kk.bridetra.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, waiting on the main looper, clicks, started screens, installed apps. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in once per sandbox and returns it. */
    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Longer than ClickFilter's half-second repeated-click guard, which runs on the wall clock. */
    private static final long CLICK_GUARD_WAIT_MS = 600;

    /** Waits out the repeated-click guard that an earlier click, in this test or one before, may have set. */
    public static void waitPastClickGuard() {
        try {
            Thread.sleep(CLICK_GUARD_WAIT_MS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks as a user would, past the repeated-click guard that an earlier click may have set, then idles. */
    public static void clickPastGuard(View view) {
        waitPastClickGuard();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity started from this context (an activity or the application) and takes it. */
    public static Intent nextStartedActivity(ContextWrapper context) {
        idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
        return shadowOf(context).getNextStartedActivity();
    }

    /** Installs a package, as the login and share channels look for it, and re-reads the channels. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ChannelHelper.initChannel();
    }
}
