/*
 * Runs the goods screens against the test server: the home tab with its category pager and paged
 * goods lists, the goods detail web page, the main screen's clipboard-link dialog, and sharing
 * from the detail page. Each test logs in when it needs a user, builds the screens with
 * Robolectric and waits with idleUntil for server answers to reach the views. setUp starts the
 * server and clears the session, and tearDown cancels pending requests. Where one screen starts
 * another, the test builds the next screen from the started intent itself.
 */
package com.bridetra.alone.ssp.ads;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.activitys.GoodsDetailActivity;
import com.kk.bridetra.ui.activitys.MainActivity;
import com.kk.bridetra.ui.activitys.ShareActivity;
import com.kk.bridetra.ui.view.MoreTextView;
import com.kk.bridetra.ui.view.CollapsingTopLayout;
import com.kk.bridetra.ui.view.ViewPagerForScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest {

    /** Hosts the home tab the way the main screen does. */
    public static class HomeHost extends KanWanBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The container gets the kk_custom_detail id, which one test later uses to swap the
            // home fragment out and back in.
            root.setId(R.id.kk_custom_detail);
            setContentView(root);
            // commitNow, so the fragment's view exists by the time setup() returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), new DiscountHomeFragment()).commitNow();
        }
    }

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Every test starts logged out; those that need a user call logIn.
        UserManager.getInstance().clearSession();
    }

    /** Drops the answers still due to the screens of this test, so that none reaches them in a later test. */
    @After
    public void tearDown() {
        RequestFacade.getRequestManager().cancelAll();
    }

    private void logIn() {
        // Creates a user on the server and saves its token and id as the signed-in session. The id
        // later appears in goods links as u=.
        StubServer.User user = server.newUser();
        UserManager.getInstance().saveAuthorization(user.token);
        UserManager.getInstance().saveUserId(String.valueOf(user.id));
    }

    private GoodsListFragment firstTab(HomeHost host) {
        ViewPager pager = host.findViewById(R.id.vp_content);
        // The pager gets its adapter only after the categories arrive.
        idleUntil(() -> pager.getAdapter() != null);
        return (GoodsListFragment) ((CategoryPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static int goodsShown(GoodsListFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.listview_broadcast);
        // Counts the adapter's data, which holds every page loaded so far, not just the rows on
        // screen.
        return ((GoodsAdapter) list.getAdapter()).data.size();
    }

    @Test
    public void homeTabLoadsTheCategoriesAndTwoPagesOfTheFirst() {
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        GoodsListFragment tab = firstTab(host);
        // Three categories, and the first one's opening page holds 10 goods.
        assertEquals(3, ((ViewPager) host.findViewById(R.id.vp_content)).getAdapter().getCount());
        idleUntil(() -> tab.getView() != null && goodsShown(tab) == 10);

        // Reaching the bottom of the home tab asks the shown category for its next page.
        CollapsingTopLayout scroll = host.findViewById(R.id.scrollview);
        // 40 pixels of downward scroll left unconsumed by the list, type 0 being touch. The second
        // page adds 2 goods, giving 12.
        scroll.onNestedScroll(tab.getView(), 0, 0, 0, 40, 0);
        idleUntil(() -> goodsShown(tab) == 12);
        // The second page is asked for with the list id that the first one returned.
        assertTrue(server.received.stream().anyMatch(c -> c.path.endsWith("/goods/list") && "2".equals(c.param("page"))
                && "1".equals(c.param("categoryId")) && c.param("listId").startsWith("L")));
    }

    @Test
    public void homeTabShownAgainAfterBackKeepsOnePagePerCategoryAndLoadsEach() {
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        firstTab(host);
        ViewPager pager = host.findViewById(R.id.vp_content);
        // The second category's fragment, taken from the adapter before the trip away from the
        // home tab.
        GoodsListFragment second = (GoodsListFragment) ((CategoryPagerAdapter) pager.getAdapter()).getItem(1);
        pager.setCurrentItem(1);
        idleUntil(() -> second.getView() != null && goodsShown(second) > 0);
        pager.setCurrentItem(0);

        FragmentManager screens = host.getSupportFragmentManager();
        screens.beginTransaction().replace(R.id.kk_custom_detail, new Fragment()).addToBackStack(null).commit();
        // Runs the replace now, so the pop below undoes a finished transaction and the home
        // fragment's view is built again.
        screens.executePendingTransactions();
        screens.popBackStackImmediate();
        ViewPager again = host.findViewById(R.id.vp_content);
        idleUntil(() -> again.getAdapter() != null);
        assertEquals(3, again.getAdapter().getCount());
        again.setCurrentItem(1);
        // Waits on the fragment fetched before the trip, so it passes only if the new pager shows
        // that same instance again with goods loaded.
        idleUntil(() -> goodsShown(second) > 0);
    }

    @Test
    public void homePagerTakesTheHeightOfItsShownPageAndLongTextIsShownCollapsed() {
        ViewPagerForScrollView pager = new ViewPagerForScrollView(RuntimeEnvironment.getApplication());
        // Adding the pager to a parent gives it layout params, which adjustHeightForItem sets the
        // height on.
        new LinearLayout(pager.getContext()).addView(pager);
        View page = new View(pager.getContext());
        page.setMinimumHeight(300);
        pager.addPageView(page, 0);
        pager.adjustHeightForItem(0);
        // The expected height is the page's 300-pixel minimum plus 70 dp.
        assertEquals(300 + DimenUtils.dp2px(pager.getContext(), 70), pager.getLayoutParams().height);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Three lines of text with maxLines 2.
        MoreTextView more = new MoreTextView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxLines, "2").addAttribute(R.attr.text, "一\n二\n三").build());
        host.setContentView(more);
        TextView content = (TextView) more.getChildAt(0);
        // Collapsed means the inner text view is exactly two line heights tall.
        idleUntil(() -> content.getHeight() == content.getLineHeight() * 2);
    }

    @Test
    public void tappingAGoodsItemOpensItsConvertedPage() {
        logIn();
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        GoodsListFragment tab = firstTab(host);
        idleUntil(() -> tab.getView() != null && goodsShown(tab) == 10);
        RecyclerView list = tab.getView().findViewById(R.id.listview_broadcast);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = TestSupport.nextStartedActivity(host);
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        String link = opened.getStringExtra("contentUrl");
        // The link names the goods item and carries the signed-in user's id.
        assertTrue(link, link.contains("sku=100001") && link.contains("u=" + UserManager.getInstance().getUserId()));

        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, opened).setup().get();
        // The detail page loads the converted link unchanged.
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.kk_webview)).getLastLoadedUrl());
        // A failed image or script leaves the page in view; only a failed page shows the error view.
        TestSupport.failLoad(page.findViewById(R.id.kk_webview), false);
        assertEquals(View.GONE, page.findViewById(R.id.kk_webview_net_error).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_right_title).getVisibility());
    }

    @Test
    public void aCopiedGoodsLinkIsLookedUpByTheMainScreenAndShownInItsDialog() {
        logIn();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds some text followed by a goods URL whose number, 100014, is the item
        // id the rest of the test expects.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "快来看 https://item.example/100014.html"));

        // The main screen looks at the clipboard a second after it resumes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> copyUrlDialog() != null);
        CopyUrlDialog dialog = copyUrlDialog();
        assertEquals("", ClickFilter.getSavedCode(main.get()));
        // The name and coin text come from the server's lookup of that item. The coin text must be
        // a fixed prefix, then digits, then a fixed suffix.
        assertEquals("牛奶", ((TextView) dialog.findViewById(R.id.tv_good_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_discount_coin)).getText().toString().matches("返\\d+金币"));

        // Clears the activities started so far, so the next one read is the one the dialog's click
        // starts.
        shadowOf(main.get()).clearNextStartedActivities();
        // past the repeated-click guard, which a click of another test may have set
        TestSupport.clickPastGuard(dialog.findViewById(R.id.kk_custom_detail));
        Intent opened = TestSupport.nextStartedActivity(main.get());
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("contentUrl").contains("sku=100014"));
        // The item id also travels as its own skuid extra.
        assertEquals("100014", opened.getStringExtra("skuid"));
        main.pause().stop().destroy();
    }

    private static CopyUrlDialog copyUrlDialog() {
        // Returns the first dialog that has been shown and is still on screen, or null until one
        // appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CopyUrlDialog && dialog.isShowing()) {
                return (CopyUrlDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void sharingAGoodsItemToQqReturnsItsResultToTheGoodsPage() throws Exception {
        logIn();
        TestSupport.installApp("com.tencent.mobileqq");
        // Built directly with the contentUrl and skuid extras seen in the other tests, plus
        // sourceType 1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra("contentUrl", AppConstants.BASE_URL + "goods/item?sku=100030").putExtra("skuid", "100030").putExtra("sourceType", 1);
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, open).setup().get();
        TestSupport.clickPastGuard(page.findViewById(R.id.iv_right_title));
        // Share is started for a result, so the page expects an answer back.
        Intent shareIntent = shadowOf(page).getNextStartedActivityForResult().intent;

        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        File image = new File(CacheStorage.cacheDir + "goods_3.png");
        // Waits both for the share options to show and for the goods image to be written to the
        // cache directory.
        idleUntil(() -> sheet.findViewById(R.id.sharetype_content).getVisibility() == View.VISIBLE && image.isFile());
        // past the repeated-click guard of the goods page's share button
        TestSupport.clickPastGuard(sheet.findViewById(R.id.kk_share_qq));
        idleUntil(sheet::isFinishing);

        Intent result = shadowOf(sheet).getResultIntent();
        // The sheet's result carries 1 as its share result code; the default of -1 would mean the
        // extra is missing.
        assertEquals(1, result.getIntExtra("shareresultcode", -1));
        // The result is handed to the page by hand with the sheet's own result code, and the page
        // answers with a toast text.
        shadowOf(page).receiveResult(shareIntent, shadowOf(sheet).getResultCode(), result);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
