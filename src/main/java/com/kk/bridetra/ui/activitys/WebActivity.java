/*
 * Hosts one web page in a WebView, with a title bar, a loading overlay and a network-error panel,
 * for a URL taken from the launching intent. onCreate runs initData, initView, bindListeners and
 * initWebView in that order, and the last one loads the page and attaches the two clients. The
 * page drives the native side through the JsBridgeListener callbacks (title, right icon, loading
 * overlay, reward dialog), and each one posts its view change to the UI thread. The native side
 * answers through javascript: URLs: onResume() after a pause and shareResult after a share. The
 * clients switch among the WebView, the overlay and the error panel, sharing the mNetError flag.
 */
package com.kk.bridetra.ui.activitys;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.MyselfFragment;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.Jsbridge.HtmlJavascriptInterface;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class WebActivity extends KanWanBaseActivity implements View.OnClickListener, HtmlJavascriptInterface.JsBridgeListener {

    private WebView kk_webview;
    /**
     * Page to load. It is set from the "web_url" extra, then replaced by the deep link's "kkurl"
     * query parameter whenever the intent carries a data URI.
     */
    private String url;

    /**
     * Reward amounts read from the intent extras in initData; 0 when the extra is absent.
     */
    private int downloadAward = 0;
    private int openAward = 0;
    private int finalAward = 0;

    private ImageView kk_title_iv_close;
    private ImageView kk_title_iv_back;
    private LinearLayout kk_title_ll_right;
    private ImageView kk_title_iv_right;
    private TextView kk_title_tv;

    /**
     * Loading overlay and network-error panel; the clients and onClick decide which of these and
     * the WebView is visible.
     */
    private RelativeLayout kk_webview_loading_ll, kk_webview_net_error;

    /**
     * Set by either onReceivedError when a page-level load fails; while true, reaching 100%
     * progress returns early instead of hiding the error panel.
     */
    private boolean mNetError = false;
    private String mFailUrl = null; // 加载错误的页面地址


    /**
     * Last icon type the page passed to switchIconType.
     */
    private int currentImageViewType = 0;


    @Override
    public void alertRewardDialog(int reward, int rewardType, String message, long kkGid, String gamePkg) {
        // The bridge calls in on its own thread; the dialog is shown from the main one.
        String exchange = (MyselfFragment.coinRate == 0 ? 10000 : MyselfFragment.coinRate) + "金币=1元";
        runOnUiThread(() -> IntentLauncher.showRewardDialog(this, exchange, reward + "", 0, 1));
    }

    /**
     * Becomes true at the first onPause and is never cleared, so the first onResume after onCreate
     * skips the JavaScript call and every later one makes it.
     */
    private boolean isPaused = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isPaused && kk_webview != null) {
            // Calls the page's global onResume() function through a javascript: URL, letting the
            // page react when the activity returns to the front.
            kk_webview.loadUrl("javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha)
                .init();
        ImmersiveHelper.setStatusBarMode(true, this);
        setContentView(R.layout.kk_activity_webview);
        // The order matters: initData sets url, initView finds the views, and bindListeners and
        // initWebView then use both; running either of those first would dereference null views.
        initData();
        initView();
        bindListeners();
        initWebView();
    }

    private void initData() {
        // These extra keys must match the keys the launching side writes exactly, or the defaults
        // (null and 0) are used.
        url = getIntent().getStringExtra("web_url");
        downloadAward = getIntent().getIntExtra("download_awrad", 0);
        openAward = getIntent().getIntExtra("open_award", 0);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The deep link takes precedence: if the URI has no kkurl parameter, url becomes
                // null even when web_url was set.
                url = data.getQueryParameter("kkurl");
            }
        }
    }

    private void initView() {
        // The view with id kk_title_iv_left is the close icon, which finishes at once in onClick;
        // kk_title_iv_back walks the history instead.
        kk_title_iv_close = findViewById(R.id.kk_title_iv_left);
        kk_title_iv_back = findViewById(R.id.kk_title_iv_back);
        kk_title_tv = findViewById(R.id.kk_title_tv);
        kk_title_ll_right = findViewById(R.id.kk_title_ll_right);
        kk_title_iv_right = findViewById(R.id.kk_title_iv_right);

        kk_webview = findViewById(R.id.kk_webview);

        kk_webview_loading_ll = findViewById(R.id.kk_webview_loading_ll);
        kk_webview_net_error = findViewById(R.id.kk_webview_net_error);
    }

    private void bindListeners() {
        kk_title_iv_close.setOnClickListener(this);
        kk_title_iv_back.setOnClickListener(this);
        kk_title_ll_right.setOnClickListener(this);
        kk_title_iv_right.setOnClickListener(this);
        kk_webview_net_error.setOnClickListener(this);
    }

    private void initWebView() {
        WebSettings webSettings = kk_webview.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新窗口
        webSettings.setLoadsImagesAutomatically(true);  // 支持自动加载图片

        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);// 自适应分辨率
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);             //设置可以访问文件
        // Every load goes to the network instead of the cache, so a retry from the error panel
        // fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);          // 开启 DOM storage
        webSettings.setDatabaseEnabled(true);            // 开启 database storage API 功能

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, an https page is not allowed to load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 开启 Chrome 调试，设置 4.4 以上才生效，只在可调试的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of page contents is turned on only when the app is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Only the app's own server's pages get the bridge; links from other apps may name any page.
        final HtmlJavascriptInterface bridge = new HtmlJavascriptInterface(this, kk_webview, this);
        // Called before the first loadUrl, so the first page goes through exposeFor in the same
        // way as the later pages in shouldOverrideUrlLoading.
        bridge.exposeFor(kk_webview, url);
        kk_webview.loadUrl(url);
        kk_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is ignored here; onPageFinished sets the final title once the load
                // ends.
                if (title != null) {
                    kk_title_tv.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.logError("onProgressChanged--->" + newProgress);
                // Above 80% the overlay is hidden and the page is shown before the load completes.
                // The back icon is shown only when there is history: on the first page canGoBack
                // is false, so only the close icon remains.
                if (newProgress > 80) {
                    LogUtil.logError("newProgress > 80");
                    kk_webview_loading_ll.setVisibility(View.GONE);
                    kk_webview.setVisibility(View.VISIBLE);
                    if (kk_webview.canGoBack() && kk_title_iv_back != null) {
                        kk_title_iv_back.setVisibility(View.VISIBLE);
                    } else {
                        kk_title_iv_back.setVisibility(View.GONE);
                    }
                }
                if (newProgress == 100) {
                    // An error reported during this load keeps the error panel up instead of
                    // hiding it.
                    if (mNetError)
                        return;
                    kk_webview_loading_ll.setVisibility(View.GONE);
                    kk_webview.setVisibility(View.VISIBLE);
                    kk_webview_net_error.setVisibility(View.GONE);
                }

            }
        });

        kk_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This runs after onReceivedTitle and overwrites its title; a null title becomes
                // "", which blanks the bar.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                kk_title_tv.setText(title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 处理错误结果时，还需要考虑加载的资源是否为主页。api 23上直接提供了，具体见下个版本的重载
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                mFailUrl = failingUrl;
                // Any URL starting with "http" (which includes "https") switches to the error
                // panel; failures on other schemes are ignored.
                if (mFailUrl.startsWith("http") || mFailUrl.startsWith("https")) {
                    mNetError = true;
                    if (kk_webview != null) {
                        // The true argument also deletes the disk cache files, not only the
                        // in-memory cache.
                        kk_webview.clearCache(true);
                    }
                    kk_webview_net_error.setVisibility(View.VISIBLE);
                    kk_webview.setVisibility(View.GONE);
                    kk_webview_loading_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only main-frame failures with a known error code show the error panel, so a
                    // failed image or iframe, or ERROR_UNKNOWN, leaves the page as it is.
                    if (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN || !request.isForMainFrame()) {
                        return;
                    }
                }
                mNetError = true;
                if (kk_webview != null) {
                    kk_webview.clearCache(true);
                }
                kk_webview_net_error.setVisibility(View.VISIBLE);
                kk_webview.setVisibility(View.GONE);
                kk_webview_loading_ll.setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // http and https links are loaded in this same WebView, and returning true stops
                // WebView's own handling. Other schemes, such as tel: or market:, are handed to an
                // app that handles ACTION_VIEW.
                if (url.startsWith("http") || url.startsWith("https")) {
                    // The bridge changes with the next page, as in the task tab.
                    bridge.exposeFor(view, url);
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // When no activity can take the URI, or when parsing or starting throws,
                        // returning false leaves the URL to the WebView itself.
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            return false;
                        }
                        // NEW_TASK starts the target activity in its own task rather than on this
                        // activity's back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

            }

            @Override
            @SuppressLint("NewApi")
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
    }

    @Override
    public void setTitle(String content) {
        // Null or empty titles are dropped and the current one is kept; only onPageFinished can
        // clear the bar.
        if (!TextUtils.isEmpty(content) && kk_title_tv != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    kk_title_tv.setText(content);
                }
            });
        }
    }

    @Override
    public void switchIconType(final int imageViewType) {
        // Stored on the calling thread before the UI change runs. Type 0 makes the icon INVISIBLE,
        // so it keeps its space; type 1 shows the gift drawable; any other value leaves the icon
        // as it was.
        currentImageViewType = imageViewType;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (imageViewType) {
                    case 0:
                        kk_title_iv_right.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        kk_title_iv_right.setVisibility(View.VISIBLE);
                        kk_title_iv_right.setImageDrawable(getResources().getDrawable(R.drawable.kk_title_iv_right_gift));
                        break;
                    default:

                        break;
                }
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A transparent background keeps the page visible under the overlay, unlike the
                // retry path in onClick, which uses opaque white.
                kk_webview_loading_ll.setBackgroundColor(Color.parseColor("#00000000"));
                kk_webview_loading_ll.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void dissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kk_webview_loading_ll.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result code, before the share result is checked.
        hideKeyboard();

        // Request code 1 is the share result. A missing "shareresultcode" extra defaults to 1
        // (success), but a null data intent skips the whole block. For example, res 2 shows the
        // failure toast and calls shareResult('0'); only res 1 gives '1'.
        if (requestCode == 1) {//分享结果
            if (null != data) {
                final int res = data.getIntExtra("shareresultcode", 1);
                switch (res) {
                    case 0:
                        ToastUtils.show(this, "取消分享");
                        break;
                    case 1:
                        ToastUtils.show(this, "分享成功");
                        break;
                    case 2:
                        ToastUtils.show(this, "分享失败");
                        break;
                    default:
                        break;
                }
                if (kk_webview != null) {
                    int shareres = res == 1 ? 1 : 0;
                    kk_webview.loadUrl("javascript:shareResult('" + shareres + "')");
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_title_iv_left:
                finish();
                break;
            case R.id.kk_title_iv_back:
                back();
                break;
            // Taps on the right icon and its container are taken but do nothing.
            case R.id.kk_title_iv_right:
            case R.id.kk_title_ll_right:
                break;
            case R.id.kk_webview_net_error:
                // Retrying covers the blank area with an opaque white overlay and hides the error
                // panel before reload; the progress callbacks then take over the views.
                kk_webview_loading_ll.setBackgroundColor(Color.parseColor("#ffffffff"));
                kk_webview_loading_ll.setVisibility(View.VISIBLE);
                kk_webview_net_error.setVisibility(View.GONE);
                kk_webview.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: back() steps back through the page history or finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void back() {
        // With a null WebView, back() does nothing, and the key is still consumed.
        if (kk_webview != null) {
            if (kk_webview.canGoBack()) {
                kk_webview.goBack();
            } else {
                finish();
            }
        }
    }

    public void hideKeyboard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
