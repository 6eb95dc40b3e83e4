/*
 * Every screen a test builds goes through open(). open() keeps the controller so tearDown can
 * pause, stop and destroy it. tearDown also cancels pending requests, clears the session, the
 * installed-package list and the server's maintenance text, and resets the static local broadcast
 * manager. Screens often open only after a server reply, and Robolectric queues started activities
 * on the application. started() therefore polls that queue, idling the main looper and sleeping
 * between tries. Most checks combine what is on screen with the stub server's state: its recorded
 * calls and events, its users and its maintenance text.
 */
package com.kk.bridetra.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AppRoutes;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.PermissDialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start of the app: splash, the main screen's tabs, back and exit, deep link, expired session,
 * maintenance, the guide pages, the agreement dialog and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The stub server from TestSupport, whose users, recorded calls and maintenance text the tests
     * set and read.
     */
    private StubServer server;
    /**
     * Controllers of every screen built by open(), taken down in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = TestSupport.server();
        // Reset before each test as well as after, so this class never starts with a manager bound
        // to another application.
        freshLocalBroadcasts();
    }

    /** Closes every screen a test opened and ends its session, so that the next test starts clean. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // A test that sets maintenance would otherwise leave every later request answered with it.
        server.maintenance = null;
        // Drops the answers still due to these screens, so that none reaches them in a later test.
        RequestFacade.getRequestManager().cancelAll();
        for (ActivityController<?> c : opened) {
            // Each controller went through setup(), so it is taken down in lifecycle order.
            c.pause().stop().destroy();
        }
        UserManager.getInstance().clearSession();
        // The main screen fills the static list of installed packages; later tests install their own.
        KanWanApplication.installedPackages.clear();
        freshLocalBroadcasts();
    }

    /**
     * The local broadcast manager is a static kept across tests and bound to the application of the
     * test that first used it: drop it, so that the next user binds a fresh one to its own.
     */
    private static void freshLocalBroadcasts() throws ReflectiveOperationException {
        // Reads the library's private static mInstance by reflection and sets it to null; if the
        // field name differs, getDeclaredField throws and the test fails.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c;
    }

    /** The next screen started whose class is the given one, waiting up to ten seconds for it. */
    private static Intent started(Class<?> screen) {
        // Up to 200 polls, each waiting 50 ms of looper time and 50 ms of real time when nothing
        // was started. An intent for another class is dropped and the next one read at once.
        // Returns null when no match turns up.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
            if (next == null) {
                // Advancing the looper's clock runs delayed posts, and the real sleep gives work
                // off the main thread time to post its results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                sleep();
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /**
     * A plain click followed by an idle, so whatever the click posts has run before the next
     * assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashLoadsTheConfigAndOpensTheGuideOnceThenTheMainScreen() {
        // ConfigManager keeps its values statically; reset forces the splash to load them again.
        ConfigManager.reset();
        // The preferences are a static kept across tests: start from a first run.
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("kk_guideflag", false);
        WelcomeActivity welcome = open(WelcomeActivity.class, null).get();
        // On a first run the splash opens the guide and finishes. The task page URL built from
        // BASE_URL and the recorded "app_load" event show the config load and the event report
        // happened.
        assertNotNull(started(GuideActivity.class));
        assertTrue(welcome.isFinishing());
        assertEquals(AppConstants.BASE_URL + "page/task.html", ConfigManager.getTaskPageUrl());
        assertTrue(AppRoutes.biEvents.stream().anyMatch(e -> "app_load".equals(e.get("event").getAsString())));

        // Once the guide flag is true, a second splash goes straight to MainActivity.
        SharedPrefs.getInstance(welcome).putBoolean("kk_guideflag", true);
        open(WelcomeActivity.class, null);
        assertNotNull(started(MainActivity.class));

        // Started again while the app is already up, the splash closes at once.
        Intent again = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, because the brought-to-front flag makes onCreate finish the screen
        // at once.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class, again).create().get();
        assertTrue(second.isFinishing());
    }

    @Test
    public void tabsShowTheirPagesAndProfileAsksForLogin() {
        MainActivity main = open(MainActivity.class, null).get();
        // Game is the tab selected on start.
        assertTrue(main.findViewById(R.id.ll_game).isSelected());
        assertTrue(main.getGameFragment().isVisible());

        click(main, R.id.ll_task);
        assertTrue(main.findViewById(R.id.ll_task).isSelected());
        assertTrue(main.getTaskFragment().isVisible());
        assertTrue(main.getGameFragment().isHidden());

        // Without a session the mine tab does not switch. It starts LoginActivity for a result,
        // and its fragment is not created yet.
        click(main, R.id.ll_mine);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(main.getMineFragment());

        // Acts out a finished login: the user is known to the server and saved in the session,
        // then RESULT_OK with callback code 0 is delivered. The main screen must then select the
        // mine tab, show its fragment and hide the task page.
        StubServer.User user = server.newUser();
        UserManager.getInstance().saveAuthorization(user.id + "_&&_" + user.token);
        server.usersByToken.put(user.id + "_&&_" + user.token, user);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("intent_key_callback_result_code", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ll_mine).isSelected());
        assertTrue(main.getMineFragment().isVisible());
        assertTrue(main.getTaskFragment().isHidden());
    }

    @Test
    public void backGoesHomeThenTwoPressesExit() {
        MainActivity main = open(MainActivity.class, null).get();
        // isReady is a static the exit clears; it is set here so the last assertion proves the
        // exit cleared it.
        KanWanApplication.isReady = true;
        click(main, R.id.ll_task);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Back on a non-home tab returns to the game tab without finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ll_game).isSelected());
        assertFalse(main.isFinishing());

        // Back on the home tab first only shows the exit toast. The third press right after
        // finishes the screen and clears isReady.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.kk_string_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertFalse(KanWanApplication.isReady);
    }

    @Test
    public void deepLinkOpensThePageKeepsTheTaskAndShowsHome() {
        ActivityController<MainActivity> c = open(MainActivity.class, null);
        click(c.get(), R.id.ll_task);
        // kkurl is percent-encoded and must reach WebActivity decoded. taskId 7 must be kept for
        // the later browse report.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bridetra://main?kkurl=http%3A%2F%2Fexample.test%2Fp&taskId=7&tabview=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks the manifest sends this scheme link to MainActivity before delivering it as a new
        // intent.
        assertEquals(MainActivity.class.getName(), c.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        c.newIntent(link);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://example.test/p", started(WebActivity.class).getStringExtra("web_url"));
        // The game tab ends up selected, although the task tab was open before the link.
        assertTrue(c.get().findViewById(R.id.ll_game).isSelected());
        // Browsing a goods detail page must report a browse carrying task id 7 from the link.
        open(GoodsDetailActivity.class, new Intent().putExtra("contentUrl", "http://example.test/g"));
        TestSupport.idleUntil(() -> browseReported("7"));
    }

    /**
     * Same lock on server.received as the other scans; matches by URL tail and by the taskId
     * parameter.
     */
    private boolean browseReported(String taskId) {
        synchronized (server.received) {
            return server.received.stream().anyMatch(call -> AppConstants.H5_TASK_BROWSE_URL.endsWith(call.path)
                    && taskId.equals(call.param("taskId")));
        }
    }

    @Test
    public void expiredSessionEndsItAndAsksForLogin() {
        // A session the server does not know any more: the logged-in main screen's calls get 30003.
        UserManager.getInstance().saveAuthorization("1_&&_stale");
        UserManager.getInstance().saveUserId("1");
        ActivityController<MainActivity> c = open(MainActivity.class, null);

        // The expiry restarts MainActivity with account_expired 1, logs the user out and shows the
        // expired toast.
        Intent expired = started(MainActivity.class);
        assertEquals(1, expired.getIntExtra("account_expired", 0));
        assertTrue(UserManager.getInstance().isLoggedOut());
        assertEquals(c.get().getString(R.string.kk_string_account_expired), ShadowToast.getTextOfLatestToast());

        // An update dialog on screen holds the login back: close the one the update check opened.
        TestSupport.idleUntil(() -> c.get().updateModel != null);
        if (c.get().updateDialog != null) {
            c.get().updateDialog.dismiss();
        }
        // Delivering the expired intent again, with no update dialog up, now opens the login
        // screen.
        c.newIntent(expired);
        assertNotNull(started(LoginActivity.class));
    }

    @Test
    public void maintenanceClosesTheScreensAndShowsTheMessage() {
        server.maintenance = "系统升级中，请稍后再来";
        MainActivity main = open(MainActivity.class, null).get();

        // A maintenance text on the server makes the main screen start MaintenanceActivity and
        // finish.
        Intent intent = started(MaintenanceActivity.class);
        assertTrue(main.isFinishing());
        // Cleared before the maintenance screen opens. That screen still shows the text it was
        // started with.
        server.maintenance = null;
        MaintenanceActivity screen = open(MaintenanceActivity.class, intent).get();
        assertEquals("系统升级中，请稍后再来", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        // The exit button finishes the maintenance screen.
        click(screen, R.id.tv_exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guidePagesEndInTheMainScreen() {
        GuideActivity guide = open(GuideActivity.class, null).get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View start = guide.findViewById(R.id.btn_start_rl);
        // Three pages. The start button stays invisible until the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, start.getVisibility());

        // The next button of the first page moves the pager one page on.
        pager.findViewById(R.id.guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());

        click(guide, R.id.btn_start_rl);
        // Starting saves the guide flag, so the next splash skips the guide.
        assertTrue(SharedPrefs.getInstance(guide).getBoolean("kk_guideflag"));
        assertNotNull(started(MainActivity.class));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstRunAgreementLinksOpenTheirPagesAndAgreeingAsksForThePermissions() {
        // A false start flag counts as a first run, which shows the agreement dialog under the tag
        // looked up below.
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("kk_start_flag", false);
        MainActivity main = open(MainActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        PermissDialogFragment dialog = (PermissDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("PermissDialogFragment");
        boolean[] agreed = {false};
        dialog.setListener(() -> agreed[0] = true);
        // The flag is saved as soon as the dialog is shown, before the user agrees.
        assertTrue(SharedPrefs.getInstance(main).getBoolean("kk_start_flag"));

        TextView text = dialog.getDialog().findViewById(R.id.tv_agreement);
        Spanned hint = (Spanned) text.getText();
        // The character ranges 25–29 and 30–34 hold the two links in the agreement text. getSpans
        // returns the spans overlapping each range, and the first span found is clicked.
        hint.getSpans(25, 29, ClickableSpan.class)[0].onClick(text);
        assertEquals(AppConstants.serviceAgreementUrl, started(WebActivity.class).getStringExtra("web_url"));
        hint.getSpans(30, 34, ClickableSpan.class)[0].onClick(text);
        assertEquals(AppConstants.privacyPolicyUrl, started(WebActivity.class).getStringExtra("web_url"));

        // Agreeing calls the listener, removes the dialog and asks for these three permissions in
        // this order.
        dialog.getDialog().findViewById(R.id.btn_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreed[0]);
        assertFalse(dialog.isAdded());
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        AboutActivity about = open(AboutActivity.class, null).get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.kk_tv_title)).getText().toString());
        // The about screen shows its title and "V1.0.4" after the version label.
        assertEquals("版本号：V1.0.4", ((TextView) about.findViewById(R.id.kk_about_version)).getText().toString());
        // The left title button finishes the about screen.
        click(about, R.id.iv_left_title);
        assertTrue(about.isFinishing());
    }
}
