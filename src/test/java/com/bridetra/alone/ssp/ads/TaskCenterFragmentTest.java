package com.bridetra.alone.ssp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.kk.bridetra.Jsbridge.HtmlJavascriptInterface;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The task tab: the configured task page in a WebView with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterFragmentTest {

    @After
    public void tearDown() {
        ConfigManager.reset();
        RequestFacade.getRequestManager().cancelAll();
    }

    private static View showTab() {
        KanWanBaseActivity host = Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();
        TaskCenterFragment tab = new TaskCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    @Test
    public void onlyAFailedMainPageShowsTheErrorView() {
        ConfigManager.setTag(AppConstants.BASE_URL + "page/task.html");
        View tab = showTab();
        WebView page = tab.findViewById(R.id.task_webview);
        TestSupport.failLoad(page, false);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.kk_webview_net_error).getVisibility());
        TestSupport.failLoad(page, true);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.kk_webview_net_error).getVisibility());
    }

    @Test
    public void pageAsksForTheRewardDialogWithItsReward() {
        ConfigManager.setTag(AppConstants.BASE_URL + "page/task.html");
        WebView page = showTab().findViewById(R.id.task_webview);
        HtmlJavascriptInterface bridge = (HtmlJavascriptInterface) shadowOf(page).getJavascriptInterface("discountJsBridge");
        bridge.alertRewardDialog("{\"reward\":35,\"rewardType\":1,\"message\":\"m\",\"kkGid\":7,\"gamePkg\":\"p\"}");
        assertEquals("恭喜您获得35金币", TestSupport.rewardShown((FragmentActivity) page.getContext()));
    }

    @Test
    public void showsTheConfiguredPage() {
        ConfigManager.setTag(AppConstants.BASE_URL + "page/task.html?from=config");
        WebView page = showTab().findViewById(R.id.task_webview);
        assertEquals(AppConstants.BASE_URL + "page/task.html?from=config", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("discountJsBridge"));
    }

    @Test
    public void withoutAPageTheErrorTapFetchesTheConfigAndLoadsIt() {
        TestSupport.server();
        ConfigManager.reset();
        View tab = showTab();
        View error = tab.findViewById(R.id.kk_webview_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        WebView page = tab.findViewById(R.id.task_webview);
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(AppConstants.BASE_URL + "page/task.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(AppConstants.BASE_URL + "page/task.html", ConfigManager.getTag());
    }
}
