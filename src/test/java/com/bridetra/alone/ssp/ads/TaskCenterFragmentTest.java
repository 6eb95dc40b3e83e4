/*
 * Hosts TaskCenterFragment in a base activity and checks its WebView: which load failures switch
 * to the error view, how a retry or a tap on the error view brings back or fetches the page, and
 * that the discountJsBridge interface exists only on pages from the app's server. ConfigManager
 * holds the task page URL as static state that each test sets before showing the tab. tearDown
 * resets that state and cancels requests, so a pending config fetch cannot reach the next test.
 */
package com.bridetra.alone.ssp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.kk.bridetra.Jsbridge.HtmlJavascriptInterface;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/** The task tab: the configured task page in a WebView with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterFragmentTest {

    @After
    public void tearDown() {
        ConfigManager.reset();
        RequestFacade.getRequestManager().cancelAll();
    }

    private static View showTab() {
        // commitNow adds the fragment synchronously, so its view can be returned and searched
        // right away.
        KanWanBaseActivity host = Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();
        TaskCenterFragment tab = new TaskCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    @Test
    public void onlyAFailedMainPageShowsTheErrorView() {
        ConfigManager.setTaskPageUrl(AppConstants.BASE_URL + "page/task.html");
        View tab = showTab();
        WebView page = tab.findViewById(R.id.task_webview);
        // A failure flagged false leaves the page showing; only a failure flagged true, the main
        // page, hides it and shows the error view.
        TestSupport.failLoad(page, false);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.kk_webview_net_error).getVisibility());
        TestSupport.failLoad(page, true);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.kk_webview_net_error).getVisibility());
    }

    @Test
    public void aFailedMainPageKeepsTheErrorViewUntilARetryLoads() {
        ConfigManager.setTaskPageUrl(AppConstants.BASE_URL + "page/task.html");
        View tab = showTab();
        WebView page = tab.findViewById(R.id.task_webview);
        View error = tab.findViewById(R.id.kk_webview_net_error);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        TestSupport.failLoad(page, true);
        // Full progress after a main-page failure must not hide the error view; only after the tap
        // does the next full progress bring the page back.
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        chrome.onProgressChanged(page, 100);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void onlyTheAppServersPagesGetTheBridge() {
        ConfigManager.setTaskPageUrl(AppConstants.BASE_URL + "page/task.html");
        WebView page = showTab().findViewById(R.id.task_webview);
        // Mixed content is refused outright.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // After a navigation to an outside host the bridge is gone, and a URL under BASE_URL, even
        // with a query, brings it back.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://outside.test/page.html");
        assertNull(shadowOf(page).getJavascriptInterface("discountJsBridge"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppConstants.BASE_URL + "page/task.html?back=1");
        assertNotNull(shadowOf(page).getJavascriptInterface("discountJsBridge"));
    }

    @Test
    public void pageAsksForTheRewardDialogWithItsReward() {
        ConfigManager.setTaskPageUrl(AppConstants.BASE_URL + "page/task.html");
        WebView page = showTab().findViewById(R.id.task_webview);
        HtmlJavascriptInterface bridge = (HtmlJavascriptInterface) shadowOf(page).getJavascriptInterface("discountJsBridge");
        // The reward of 35 from the JSON must appear in the text of the dialog the host shows;
        // rewardType, kkGid and gamePkg are passed but not checked.
        bridge.alertRewardDialog("{\"reward\":35,\"rewardType\":1,\"message\":\"m\",\"kkGid\":7,\"gamePkg\":\"p\"}");
        assertEquals("恭喜您获得35金币", TestSupport.rewardShown((FragmentActivity) page.getContext()));
    }

    @Test
    public void showsTheConfiguredPage() {
        ConfigManager.setTaskPageUrl(AppConstants.BASE_URL + "page/task.html?from=config");
        WebView page = showTab().findViewById(R.id.task_webview);
        // The URL is loaded exactly as configured, query included.
        assertEquals(AppConstants.BASE_URL + "page/task.html?from=config", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("discountJsBridge"));
    }

    @Test
    public void withoutAPageTheErrorTapFetchesTheConfigAndLoadsIt() {
        TestSupport.server();
        // With no configured page the tab opens on the error view; tapping it requests the config
        // list, which serves page/task.html, and that URL is both loaded and stored back in
        // ConfigManager.
        ConfigManager.reset();
        View tab = showTab();
        View error = tab.findViewById(R.id.kk_webview_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        WebView page = tab.findViewById(R.id.task_webview);
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(AppConstants.BASE_URL + "page/task.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(AppConstants.BASE_URL + "page/task.html", ConfigManager.getTaskPageUrl());
    }

    @Test
    public void aRefusedConfigAfterTheErrorTapShowsTheErrorViewAgain() {
        StubServer server = TestSupport.server();
        ConfigManager.reset();
        String config = URI.create(AppConstants.CONFIG_LIST_URL).getPath();
        StubServer.Route served = server.routes.get(config);
        // Every config request now fails with an ApiError 500, so the tap's fetch is refused and
        // the error view comes back with the loading view hidden.
        server.routes.put(config, call -> {
            throw new StubServer.ApiError("500", "busy");
        });
        try {
            View tab = showTab();
            View error = tab.findViewById(R.id.kk_webview_net_error);
            error.performClick();
            TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tab.findViewById(R.id.kk_webview_loading_ll).getVisibility());
        } finally {
            // The server's routes outlive this test, so the original config route is put back even
            // if an assertion fails.
            server.routes.put(config, served);
        }
    }
}
