/*
 * Static helpers shared by the Robolectric tests. Several of them work through the main looper's
 * shadow: idleUntil runs queued main-thread work and polls a condition against the wall clock, and
 * the started-activity and reward helpers are built on it. The others act in place of the system
 * or of other apps. They install a package into the shadow package manager, report a failed load
 * to a WebView's client, start the stub server, and wait out the click guard.
 */
package com.kk.bridetra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridetra.alone.ssp.ads.ChannelHelper;

import com.kk.bridetra.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in, waiting on the main looper, clicks, started screens, installed apps,
 * failed web loads, the reward dialog.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in once per sandbox and returns it. */
    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The ten-second limit is wall-clock time, not looper time, because the results being
        // waited for come from other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs the tasks already due on the main looper; it does not move the looper's
            // clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after the condition, so the last round before the limit
            // still counts.
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // The short sleep between rounds gives background threads time to post their
                // results to the main looper.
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
            // Idling the looper would not move the wall clock, so only a real sleep gets past the
            // guard.
            Thread.sleep(CLICK_GUARD_WAIT_MS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks as a user would, past the repeated-click guard that an earlier click may have set, then idles. */
    public static void clickPastGuard(View view) {
        waitPastClickGuard();
        view.performClick();
        // Idling afterwards runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity started from this context (an activity or the application) and takes it. */
    public static Intent nextStartedActivity(ContextWrapper context) {
        // peek leaves the intent in place while waiting; the get below then takes it, so the next
        // call sees the intent after it.
        idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
        return shadowOf(context).getNextStartedActivity();
    }

    /** Installs a package, as the login and share channels look for it, and re-reads the channels. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package gets only its name and an ApplicationInfo carrying the same name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The channels keep their own view of installed packages, so it is re-read after the
        // shadow package manager changes.
        ChannelHelper.refreshInstalledPackages();
    }

    /** Tells the page's WebView client that loading the page (mainFrame) or one of its resources failed. */
    public static void failLoad(WebView web, boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                // Every answer of this request is fixed except isForMainFrame, which decides
                // whether the failure is for the page itself or for a resource.
                return Uri.parse("http://example.test/a.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceError lost = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        // The error goes straight to the client set on the WebView, as a failed host lookup;
        // nothing is actually loaded.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, lost);
    }

    /** Waits for the reward dialog on this screen and gives its coin text. */
    public static String rewardShown(FragmentActivity screen) {
        // The dialog is found by its fragment tag, and its coin text is read only once that
        // fragment is present.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");
        return ((TextView) dialog.getDialog().findViewById(R.id.tv_coin_sum)).getText().toString();
    }
}
