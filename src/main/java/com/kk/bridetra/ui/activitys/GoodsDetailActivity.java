/*
 * Shows a product detail web page in a WebView under a title bar with back, close and share
 * controls. onCreate runs fixed steps in order: report any pending browse task, read the intent
 * extras, bind views, attach click listeners, then configure and load the WebView. The share
 * button's visibility depends on skuId, so readIntentExtras must come before bindViews, and
 * setupWebView must come after bindViews because its callbacks use the layouts. The WebView
 * callbacks switch between the loading, page and network-error layouts and share the isPageFail
 * flag. Links that are not web pages go to other apps through ACTION_VIEW intents, and back
 * navigation walks the page history before finishing.
 */
package com.kk.bridetra.ui.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.google.gson.JsonObject;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class GoodsDetailActivity extends KanWanBaseActivity implements
        View.OnClickListener {

    private View titleBar;
    private View shareButton;
    private View leftTitleView;
    private View closeButton;
    private TextView titleText;
    private String contentUrl;
    private WebView webView;
    private RelativeLayout loadingLayout, netErrorLayout;
    /**
     * isPageFail is set by either onReceivedError and is never cleared here, so after a failure
     * the 100% progress branch no longer hides the error layout. paused becomes true on the first
     * onPause and stays true.
     */
    private boolean isPageFail = false, paused = false;
    private String skuId; // 商品id
    private int sourceType; // 来源类型
    private String failUrl = null; // 错误链接

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after creation; after any pause, every resume calls the
        // page's own onResume() JavaScript function.
        if (paused && webView != null) {
            webView.loadUrl("javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @SuppressLint("SetJavaScriptEnabled") @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true,AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(true,this);
        setContentView(R.layout.kk_activity_goodsdetail);
        reportTaskBrowse();
        readIntentExtras();
        bindViews();
        setClickListeners();
        setupWebView();
    }

    /**
     * 上报浏览商品任务的taskId
     */
    private void reportTaskBrowse() {
        // A stored taskId of 0 means no browse task is pending, so nothing is sent.
        int taskId = SharedPrefs.getInstance(this).getInt("taskId");
        LogUtil.logDebug("requestTaskBrowse->" + taskId);
        if (taskId == 0) {
            return;
        }
        // Success resets the stored taskId to 0 so the task is reported only once. Failure leaves
        // the taskId stored, so the next time this screen opens it sends the report again.
        RequestFacade.getRequestManager().sendRequest(AppConstants.H5_TASK_BROWSE_URL,
                79, AdParamFactory.getInstance().buildTaskBrowseParams(this, taskId),
                new RequestCallback() {

                    @Override
                    public void onSuccess(int dataType, String result, int methodID) {
                        LogUtil.logDebug("浏览任意商品Id上报成功了");
                        // 缓存taskId重置
                        SharedPrefs.getInstance(GoodsDetailActivity.this).putInt("taskId", 0);
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String error) {
                        LogUtil.logDebug("浏览任意商品Id上报出错了");
                    }
                });
    }

    private void readIntentExtras() {
        contentUrl = getIntent().getStringExtra("contentUrl");
        skuId = getIntent().getStringExtra("skuid");
        // sourceType defaults to 1 when the extra is absent and is only passed on to the share
        // screen.
        sourceType = getIntent().getIntExtra("sourceType", 1);
    }

    private void bindViews() {
        titleBar = findViewById(R.id.kk_title_bar);
        titleText = titleBar.findViewById(R.id.kk_tv_title);
        leftTitleView = titleBar.findViewById(R.id.iv_left_title);
        closeButton = titleBar.findViewById(R.id.iv_left_close);
        shareButton = titleBar.findViewById(R.id.iv_right_title);
        shareButton.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.kk_webview);
        loadingLayout = findViewById(R.id.kk_webview_loading_ll);
        netErrorLayout = findViewById(R.id.kk_webview_net_error);
        // The back arrow starts hidden; onProgressChanged shows it once the WebView has history to
        // go back to.
        leftTitleView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        // There is no product to share when skuId is null, empty or "0", so the share button that
        // was just made visible is hidden again.
        if (TextUtils.isEmpty(skuId) || "0".equals(skuId)) {
            shareButton.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        leftTitleView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        netErrorLayout.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled") private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        // File URLs may not reach other origins or other files, but setAllowFileAccess(true) below
        // still lets the WebView open file content.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        // LOAD_NO_CACHE makes every load go to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Remote debugging of the page is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.e("discount", "contentUrl--->" + contentUrl);
        // With no URL there is nothing to load, so the error layout is shown at once; tapping it
        // calls reload.
        if (!TextUtils.isEmpty(contentUrl)) {
            webView.loadUrl(contentUrl);
        } else {
            if (webView != null) {
                webView.clearCache(true);
            }
            netErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                return super.onJsAlert(webView, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    titleText.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Above 80% the page is revealed before loading finishes, and the back arrow is
                // synced with canGoBack. For example, at 81% on the second page of a session the
                // arrow appears; on the first page it stays hidden.
                if (newProgress > 80) {
                    LogUtil.logDebug("newProgress > 80");
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if (webView.canGoBack() && leftTitleView != null) {
                        leftTitleView.setVisibility(View.VISIBLE);
                    } else {
                        leftTitleView.setVisibility(View.GONE);
                    }
                }
                // 页面完全加载出来
                if (newProgress == 100
                        && !isPageFail) {
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    netErrorLayout.setVisibility(View.GONE);
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A null title becomes an empty string, so the previous page's title is cleared
                // rather than kept.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleText.setText(title);

            }

            @SuppressWarnings("deprecation") @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M on, this legacy callback returns at once and the request-based overload
                // below handles errors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    return;
                }


                failUrl = failingUrl;
                // Failures for non-web URLs, such as app deep links, are ignored so they do not
                // replace the page with the error layout.
                if (!failUrl.startsWith("http") && !failUrl.startsWith("https")) {
                    return;
                }

                isPageFail = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                netErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // From M on, ERROR_UNKNOWN and failures of subresources such as images or scripts
                // are ignored; only a main-frame error switches to the error layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN || !request.isForMainFrame())) {

                    return;
                }


                isPageFail = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                netErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("discount", "goodsDetail-->shouldOverrideUrlLoading-->" + url);
                // http(s) links stay in the WebView (return false); any other scheme, or any URL
                // ending in ".apk", is offered to outside apps.
                if ((!url.startsWith("http") && !url.startsWith("https"))
                        || url.endsWith(".apk")) {

                    // For these two deep-link schemes the URL is swallowed (return true) when the
                    // named package is not installed, so the page stays put; when it is installed,
                    // the code falls through to launching the intent.
                    if (url.startsWith("openapp.jdmobile://virtual")) {
                        if (!PackageUtils.isPackageInstalled(GoodsDetailActivity.this,
                                "com.jingdong.app.mall")) {
                            return true;
                        }
                    } else if (url.startsWith("openapp.jdpingou://virtual")) {
                        if (!PackageUtils.isPackageInstalled(GoodsDetailActivity.this,
                                "com.jd.pingou")) {
                            return true;
                        }
                    } else if (url.startsWith("pinduoduo://com.xunmeng.pinduoduo")) {
                        return true;
                    } else if (url.startsWith("weixin://dl")) {
                        return true;
                    }

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // When no activity can handle the URL, or parsing or launching throws, the
                        // method returns false and the WebView tries to load the URL itself.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.animator.kk_push_right_in,
                                    R.animator.kk_push_right_out);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }

            @SuppressLint("NewApi") @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Cancelling means a page with a certificate error is not loaded; the WebView
                    // reports it through onReceivedError.
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // Tells the handler to use the credentials the WebView has stored for this host.
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_close: // 关闭按钮
                finish();
                break;
            case R.id.iv_left_title: // 返回按钮
                goBackOrFinish();
                break;
            case R.id.iv_right_title:
                // A second quick tap on share is dropped, so only one report and one share screen
                // are started.
                if (ClickFilter.isFastClick(v)) {
                    return;
                }
                reportGoodsEvent("goods_share", skuId);
                // 去分享
                IntentLauncher.shareGoods(this, 1, skuId, sourceType);
                break;
            case R.id.kk_webview_net_error: // 重新刷新网页
                // Retry puts the loading layout (white background) back over the content and
                // reloads the current page.
                loadingLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                loadingLayout.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.GONE);
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden on every result, before the request code is checked.
        hideKeyboard();
        // Only request code 1 carries a share outcome. A missing extra defaults to 1, which shows
        // the success toast. Codes outside 0–4 show nothing.
        if (requestCode == 1 && data != null) {
            int shareCode = data.getIntExtra("shareresultcode", 1);
            switch (shareCode) {
                case 0:
                    ToastUtils.show(this, "取消分享");
                    break;
                case 1:
                    ToastUtils.show(this, "分享成功");
                    break;
                case 2:
                    ToastUtils.show(this, "分享失败");
                    break;
                case 3:
                    ToastUtils.show(this, getString(R.string.kk_string_not_install_wechat_share));
                    break;
                case 4:
                    ToastUtils.show(this, getString(R.string.kk_string_not_install_qq_share));
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes to the previous page and only finishes the activity
        // when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBackOrFinish() {
        // If the WebView is null, neither history navigation nor finish happens.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs both a focused view and its window token; without either, nothing is done.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void reportGoodsEvent(String event, String skuId) {

        // The event payload is a JSON object holding only skuId. It is built into the event
        // parameters with an empty second string and sent through BiReporter.
        JsonObject datas = new JsonObject();
        try {
            datas.addProperty("skuId", skuId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String params = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(),event, "",datas);
        BiReporter.getInstance().reportBi(params);
    }
}
