package com.kk.bridetra.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.UserManager;
import com.download.DownloadTesting;
import com.download.bean.GameInfo;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.Jsbridge.HtmlJavascriptInterface;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The in-app web page and the page's calls on its bridge, answered through javascript: URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The page lies under BASE_URL, the app's own server, which is what makes it get the bridge.
     */
    private static final String PAGE = AppConstants.BASE_URL + "page/task.html";

    /**
     * Set by each open, so pause and resume act on the activity opened last.
     */
    private ActivityController<WebActivity> controller;

    @After
    public void tearDown() {
        // Tests that save a token would otherwise leave later tests logged in.
        UserManager.getInstance().clearSession();
    }

    private WebActivity open(Intent intent) {
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        return controller.get();
    }

    private WebActivity open() {
        return open(new Intent().putExtra("web_url", PAGE));
    }

    private static WebView webView(WebActivity a) {
        return a.findViewById(R.id.kk_webview);
    }

    private static HtmlJavascriptInterface bridge(WebActivity a) {
        // Null when no interface of that name is registered, which is how the tests see that a
        // page has no bridge.
        return (HtmlJavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("discountJsBridge");
    }

    private static String answer(WebActivity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheGivenPageOrTheDeepLinksAndTellsThePageOfResumeAndItsShareResult() {
        WebActivity a = open();
        assertEquals(PAGE, answer(a));
        // A resume is passed on to the page as the call onResume().
        controller.pause().resume();
        assertEquals("javascript:onResume()", answer(a));
        // The share JSON starts an activity for result with request code 1, and targetUrl travels
        // as "shareurl" inside the bundle extra "bundle".
        bridge(a).share("{\"contentType\":1,\"title\":\"t\",\"desc\":\"d\",\"targetUrl\":\"" + PAGE + "\",\"imageUrl\":\"\"}");
        ShadowActivity.IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, share.requestCode);
        assertEquals(PAGE, share.intent.getBundleExtra("bundle").getString("shareurl"));
        // A result carrying 1 in "shareresultcode" is passed to the page as shareResult('1') and
        // also toasted as "分享成功".
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("shareresultcode", 1));
        assertEquals("javascript:shareResult('1')", answer(a));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Uri.encode keeps "?a=1" inside the kkurl parameter; the activity loads the decoded value
        // as it is.
        WebActivity linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse("bridetra://web?kkurl=" + Uri.encode(PAGE + "?a=1"))));
        assertEquals(PAGE + "?a=1", answer(linked));
    }

    @Test
    public void onlyTheAppServersPagesGetTheBridge() {
        WebActivity outside = open(new Intent(Intent.ACTION_VIEW, Uri.parse("bridetra://web?kkurl=" + Uri.encode("http://outside.test/page.html"))));
        // Mixed content is never allowed on this WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(outside).getSettings().getMixedContentMode());
        assertNull(bridge(outside));
        // Calling the client directly imitates the WebView navigating. Moving onto the app's
        // server adds the bridge, and moving off it removes the bridge again.
        shadowOf(webView(outside)).getWebViewClient().shouldOverrideUrlLoading(webView(outside), PAGE);
        assertNotNull(bridge(outside));
        shadowOf(webView(outside)).getWebViewClient().shouldOverrideUrlLoading(webView(outside), "http://outside.test/next.html");
        assertNull(bridge(outside));
    }

    @Test
    public void sessionCopyToastAndPublicParameters() throws Exception {
        WebActivity a = open();
        HtmlJavascriptInterface js = bridge(a);
        // isLogin reads the session at call time: saving a token after the page opened turns it
        // true.
        assertFalse(js.isLogin());
        StubServer.User user = TestSupport.server().newUser();
        UserManager.getInstance().saveAuthorization(user.token);
        assertTrue(js.isLogin());
        assertEquals(user.token, js.getAuthorization());
        assertEquals(user.token, js.getAccessToken());
        js.login();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        // Result code 0 in "intent_key_callback_result_code" is answered to the page as
        // loginResult('1').
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("intent_key_callback_result_code", 0));
        assertEquals("javascript:loginResult('1')", answer(a));

        js.copy("K123");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("K123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        js.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // getPublicParameter returns a JSON string whose "os" is "android".
        assertEquals("android", new JSONObject(js.getPublicParameter()).getString("os"));
    }

    @Test
    public void pageDrivesTitleIconLoadingAndClose() {
        WebActivity a = open();
        HtmlJavascriptInterface js = bridge(a);
        js.setTitle("任务");
        // Icon type 1 makes the right title icon visible.
        js.iconType(1);
        js.dissLoading();
        // The UI effect is waited for rather than asserted at once.
        TestSupport.idleUntil(() -> a.findViewById(R.id.kk_webview_loading_ll).getVisibility() == View.GONE);
        assertEquals("任务", ((TextView) a.findViewById(R.id.kk_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.kk_title_iv_right).getVisibility());
        js.showLoading();
        TestSupport.idleUntil(() -> a.findViewById(R.id.kk_webview_loading_ll).getVisibility() == View.VISIBLE);

        Intent[] got = new Intent[1];
        // exchangePrizeCallback sends a local broadcast with action "update.prizecount.action"
        // that carries the JSON's prizeId, "3" here.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("update.prizecount.action"));
        js.exchangePrizeCallback("{\"kkGid\":\"7\",\"prizeId\":\"3\",\"count\":\"2\"}");
        TestSupport.idleUntil(() -> got[0] != null);
        assertEquals("3", got[0].getStringExtra("prizeId"));

        js.close();
        TestSupport.idleUntil(a::isFinishing);
    }

    @Test
    public void onlyAFailedMainPageShowsTheErrorOverlay() {
        WebActivity a = open();
        WebView web = a.findViewById(R.id.kk_webview);
        // A failure marked false leaves the error overlay hidden. Only the failure marked true
        // shows the overlay and hides the WebView.
        TestSupport.failLoad(web, false);
        assertEquals(View.GONE, a.findViewById(R.id.kk_webview_net_error).getVisibility());
        TestSupport.failLoad(web, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.kk_webview_net_error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void pageAsksForTheRewardDialogWithItsReward() {
        WebActivity a = open();
        // A reward of 120 with rewardType 1 is shown as "恭喜您获得120金币".
        bridge(a).alertRewardDialog("{\"reward\":120,\"rewardType\":1,\"message\":\"m\",\"kkGid\":7,\"gamePkg\":\"p\"}");
        assertEquals("恭喜您获得120金币", TestSupport.rewardShown(a));
    }

    @Test
    public void pageDownloadsAGameAndReadsItsStateAndProgress() throws Exception {
        // The download service is bound, storage permissions are granted and mobileDataAccepted is
        // set before the page opens, so the download can start here.
        DownloadTesting.bindDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        KanWanApplication.mobileDataAccepted = true;
        WebActivity a = open();
        GameInfo game = DownloadTesting.sampleGame();
        JSONObject json = new JSONObject().put("gameName", game.getGameName()).put("gameIconUrl", "")
                .put("downloadUrl", game.getDownloadUrl()).put("packageName", game.getPackageName())
                .put("gameId", game.getGameId()).put("gameSize", game.getFileSizeStr()).put("versionCode", "3");
        HtmlJavascriptInterface js = bridge(a);
        // Before the download the state is 0, and once the download finishes it is 3. The progress
        // is then 100, and the app pushes checkProgress for the package at 100 to the page.
        assertEquals(0, js.getAppState(json.toString()));
        js.startDownload(json.toString());
        TestSupport.idleUntil(() -> js.getAppState(json.toString()) == 3);
        assertEquals(100, js.checkInitProgress(json.toString()));
        TestSupport.idleUntil(() -> answer(a).startsWith("javascript:checkProgress('" + game.getPackageName() + "',100,"));
    }

    @Test
    public void installedPackageIsPushedToThePageAsItsProgress() {
        WebActivity a = open();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionCode = 3;
        // Version 3 of the package is installed, then PACKAGE_INSTALL is posted on the app's
        // message pump. The page is told checkProgress('com.example.game',0,4).
        shadowOf(a.getPackageManager()).installPackage(info);
        KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.PACKAGE_INSTALL, "com.example.game");
        TestSupport.idleUntil(() -> answer(a).startsWith("javascript:checkProgress"));
        assertEquals("javascript:checkProgress('com.example.game',0,4)", answer(a));
    }

    @Test
    public void watchedVideoAnswersWithDataOnlyTheServerReads() throws Exception {
        WebActivity a = open();
        StubServer.User user = TestSupport.server().newUser();
        bridge(a).adVideo("{\"task\":\"v1\"}");
        TestSupport.idleUntil(() -> answer(a).startsWith("javascript:adVideoResult(3,"));
        // The regex keeps only the quoted second argument of adVideoResult(3,'…').
        String data = answer(a).replaceAll("^javascript:adVideoResult\\(3,'(.*)'\\)$", "$1");
        // The task name is not readable in the data the page receives.
        assertFalse(data.contains("v1"));

        // What the page then does: post the data to the server, which decrypts it and pays once.
        JSONObject reply = new JSONObject(post("api/task/video", user.token, new JSONObject().put("data", data)));
        assertEquals("{\"task\":\"v1\"}", reply.getJSONObject("result").getString("data"));
        // The stub server decodes the data back to the task and credits this user 15 coins.
        assertEquals(15, user.coins);
    }

    /**
     * Posts JSON as UTF-8 with the token in the Authorization header. The "\A" delimiter makes
     * Scanner return the whole reply as one token. For an error status, getInputStream throws
     * instead of returning a body.
     */
    private static String post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
