/*
 * Robolectric tests for RewardFloatView, which is set as the content of a bare KanWanBaseActivity
 * host, and for the RewardDialogFragment it opens, found under the tag "RewardDialogFragment". The
 * stub server's static TaskRoutes fields set how long a box waits and how many boxes a user gets.
 * tearDown puts back 300 and 5 because static fields outlive the test. login() registers a new
 * stub user and makes it the session. Waits run through TestSupport.idleUntil because the box and
 * dialog change only after server replies.
 */
package com.kk.bridetra.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.BusRecorder;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.server.TaskRoutes;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.RewardDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The treasure box over the main screen and the reward dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class RewardBoxTest {

    /**
     * JUnit creates a test instance per test, so each test gets a new host activity.
     */
    private final KanWanBaseActivity host = Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();

    @After
    public void tearDown() {
        UserManager.getInstance().clearSession();
        TaskRoutes.boxWaitSeconds = 300;
        TaskRoutes.boxesPerUser = 5;
    }

    private static StubServer.User login() {
        StubServer.User user = TestSupport.server().newUser();
        UserManager.getInstance().saveAuthorization(user.token);
        return user;
    }

    private RewardFloatView showBox() {
        RewardFloatView box = new RewardFloatView(host);
        host.setContentView(box);
        return box;
    }

    private static String timer(View box) {
        return ((TextView) box.findViewById(R.id.view_box_timer)).getText().toString();
    }

    private static int art(View box) {
        // Returns the resource id the box's drawable was made from, which tells box_close from
        // box_open.
        return shadowOf(((ImageView) box.findViewById(R.id.view_box_bg)).getDrawable()).getCreatedFromResId();
    }

    private RewardDialogFragment dialog() {
        // Null before the dialog is added and again after it is dismissed.
        return (RewardDialogFragment) host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");
    }

    /** A box whose countdown ran, now open. */
    private RewardFloatView openableBox() {
        // First a 125-second wait, so a countdown ending in "秒" appears. Then the wait is set to 0
        // and refreshTask asks again, so the box reads "开宝箱得金币".
        TaskRoutes.boxWaitSeconds = 125;
        RewardFloatView box = showBox();
        TestSupport.idleUntil(() -> timer(box).endsWith("秒"));
        TaskRoutes.boxWaitSeconds = 0;
        box.refreshTask();
        TestSupport.idleUntil(() -> timer(box).equals("开宝箱得金币"));
        return box;
    }

    @Test
    public void boxIsClosedWithItsCountdownThenOpenThenGone() {
        login();
        TaskRoutes.boxWaitSeconds = 125;
        RewardFloatView box = showBox();
        TestSupport.idleUntil(() -> timer(box).endsWith("秒"));
        assertEquals(R.drawable.box_close, art(box));
        // 125 s is 2 min 5 s, so the text begins "2分".
        assertTrue(timer(box).startsWith("2分"));
        box.performClick();
        // A click on a closed box opens no dialog.
        assertNull(dialog());

        TaskRoutes.boxWaitSeconds = 0;
        login();
        box.refreshTask();
        TestSupport.idleUntil(() -> timer(box).equals("开宝箱得金币"));
        assertEquals(R.drawable.box_open, art(box));

        // With no boxes left for the user, the refreshed box is hidden.
        TaskRoutes.boxesPerUser = 0;
        login();
        box.refreshTask();
        TestSupport.idleUntil(() -> box.getVisibility() == View.GONE);
    }

    @Test
    public void openBoxThenWatchTheVideoForTheFinishReward() {
        StubServer.User user = login();
        RewardFloatView box = openableBox();
        box.performClick();
        // Opening the box pays 20 coins, and the dialog offers 10 more for a video. After
        // watching, the server holds 30 coins, the dialog is gone and the toast shows the total of
        // 30.
        TestSupport.idleUntil(() -> user.coins == 20 && dialog() != null && dialog().getDialog() != null
                && dialog().getDialog().findViewById(R.id.reward_ui).getVisibility() == View.VISIBLE);
        Dialog d = dialog().getDialog();
        assertEquals("恭喜您获得20金币", ((TextView) d.findViewById(R.id.tv_coin_sum)).getText().toString());
        assertEquals("10000金币=1元", ((TextView) d.findViewById(R.id.tv_coin_tips)).getText().toString());
        TextView watch = d.findViewById(R.id.tv_show_ad);
        assertEquals("看视频再领10金币", watch.getText().toString());

        watch.performClick();
        TestSupport.idleUntil(() -> user.coins == 30 && dialog() == null);
        assertEquals("共获取30金币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogClosedBeforeTheBoxOpensLeavesTheAnswerToTheBox() {
        login();
        RewardFloatView box = openableBox();
        // The server answers the opening only once the dialog is closed.
        String path = URI.create(AppConstants.OPEN_BOX_URL).getPath();
        StubServer.Route open = TestSupport.server().routes.get(path);
        CountDownLatch closed = new CountDownLatch(1);
        // The real route is wrapped to hold its answer until the latch opens, or to return null
        // after 10 s. The finally block restores it because the routes map belongs to the shared
        // server.
        TestSupport.server().routes.put(path, call -> closed.await(10, TimeUnit.SECONDS) ? open.handle(call) : null);
        BusRecorder bus = new BusRecorder(BroadcastAction.UPDATE_REWARD_FLOAT_UI);
        try {
            box.performClick();
            TestSupport.idleUntil(() -> dialog() != null);
            dialog().dismiss();
            // Completing the dismissal before the latch opens makes the reply find no dialog. The
            // test then expects the UPDATE_REWARD_FLOAT_UI broadcast meant for the box.
            host.getSupportFragmentManager().executePendingTransactions();
            closed.countDown();
            bus.await(BroadcastAction.UPDATE_REWARD_FLOAT_UI);
        } finally {
            TestSupport.server().routes.put(path, open);
            bus.unregister();
        }
    }

    @Test
    public void boxThatCannotBeOpenedIsToldAndTheDialogCloses() {
        login();
        new RewardDialogFragment().showForActivity(host, 12345, 0);
        // The server refuses this box: the toast "宝箱暂不可开启" appears and the dialog is removed.
        TestSupport.idleUntil(() -> "宝箱暂不可开启".equals(ShadowToast.getTextOfLatestToast()) && dialog() == null);
    }

    @Test
    public void showingTheSameDialogTwiceAddsItOnce() {
        RewardDialogFragment dialog = new RewardDialogFragment();
        dialog.showRewardDialog(host.getSupportFragmentManager(), "10000金币=1元", "50", 0, 1);
        dialog.showRewardDialog(host.getSupportFragmentManager(), "10000金币=1元", "50", 0, 1);
        // Both calls use one instance, and the tag lookup finds that same instance.
        TestSupport.idleUntil(() -> dialog() == dialog);
    }

    @Test
    public void givenCoinsAreShownWithoutAVideoOffer() {
        IntentLauncher.showRewardDialog(host, "10000金币=1元", "50", 0, 1);
        TestSupport.idleUntil(() -> dialog() != null && dialog().getDialog() != null);
        Dialog d = dialog().getDialog();
        assertEquals("恭喜您获得50金币", ((TextView) d.findViewById(R.id.tv_coin_sum)).getText().toString());
        // Coins given through IntentLauncher come with no video offer, and closing the dialog
        // toasts the total of 50.
        assertEquals(View.GONE, d.findViewById(R.id.tv_show_ad).getVisibility());
        d.findViewById(R.id.iv_close).performClick();
        assertEquals("共获取50金币", ShadowToast.getTextOfLatestToast());
    }
}
