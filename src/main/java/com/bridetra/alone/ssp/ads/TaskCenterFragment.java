/*
 * Task-center screen that shows a web page in a WebView and gives it a JavaScript bridge. The page
 * address comes from ConfigManager. When it is empty, the error layout shows at once, and tapping
 * it fetches the config from the server, stores the new URL and loads it; otherwise a tap reloads.
 * Loading, error and WebView views share the screen, and the loadFailed flag stops progress
 * updates from revealing the WebView after an error until a retry clears it. Each time the
 * fragment becomes visible again, the page's JavaScript onResume() is called.
 */
package com.bridetra.alone.ssp.ads;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.bridetra.Jsbridge.HtmlJavascriptInterface;
import com.kk.bridetra.R;
import com.kk.bridetra.model.ConfigModel;

public class TaskCenterFragment extends BaseFragment implements HtmlJavascriptInterface.JsBridgeListener {
    private View rootView;
    private WebView webView;

    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    /**
     * Set by the error callbacks and cleared only by a retry tap. While it is true, progress
     * updates leave the error layout in place.
     */
    private boolean loadFailed = false;
    private String failingUrl = null;

    /**
     * Set in onPause and consumed in onResume, so the page is notified only when resuming after a
     * pause, not on the first resume.
     */
    private boolean pendingResume = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            reloadOnResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pendingResume) {
            reloadOnResume();
        }
        pendingResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingResume = true;
    }

    public void reloadOnResume() {
        if(webView != null) {
            // Calls the page's global onResume function through a javascript: URL; it does
            // something only if the page defines that function.
            webView.loadUrl("javascript:onResume()");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_center, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: configureWebView and bindRetry use the fields that findViews assigns.
        findViews();
        configureWebView();
        bindRetry();
    }

    private void findViews() {
        // rootView is assigned in onCreateView, which runs before onViewCreated.
        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.task_webview);
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.kk_webview_loading_ll);
            errorLayout = (RelativeLayout) rootView.findViewById(R.id.kk_webview_net_error);
        }
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        // Fixed at 100 so the system font-size setting does not rescale the page text.
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        // With file access off and mixed content refused below, the page can load neither local
        // files nor plain-http resources inside an https page.
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Debugging of page contents is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final HtmlJavascriptInterface bridge = new HtmlJavascriptInterface(getActivity(), webView, this);
        // Page scripts reach the bridge as the global discountJsBridge. Its callbacks are the
        // JsBridgeListener methods at the end of this class.
        webView.addJavascriptInterface(bridge, "discountJsBridge");
        // With no configured URL nothing is loaded. The error view appears straight away, and a
        // tap on it fetches the config.
        if(TextUtils.isEmpty(ConfigManager.getTaskPageUrl())){
            if (webView != null) {
                webView.clearCache(true);
            }
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }else {
            webView.loadUrl(ConfigManager.getTaskPageUrl());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.logError("onProgressChanged--->" + newProgress);
                // The WebView is revealed once progress passes 80, before the load completes,
                // unless an error was seen. At 100 the error layout is hidden too. For example,
                // progress 85 shows the page but leaves errorLayout as it is.
                if (newProgress > 80 && !loadFailed) {
                    LogUtil.logError("newProgress > 80");
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100 && !loadFailed) {
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String url) {

                super.onReceivedError(view, errorCode, description, url);
                // From API 23 the request-based overload below handles errors, so this older
                // callback ignores them there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                failingUrl = url;

                // Only failures of http or https URLs count; errors for other schemes are ignored.
                if (failingUrl.startsWith("http")
                        || failingUrl.startsWith("https")) {

                } else {
                    return;
                }
                // Marks the failure so later progress updates do not bring the WebView back, then
                // shows the error layout.
                loadFailed = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
                // Errors with code ERROR_UNKNOWN and errors for subresources are ignored, so only
                // a main-frame failure replaces the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (error.getErrorCode() == ERROR_UNKNOWN || !request.isForMainFrame())) {
                    return;
                }

                loadFailed = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web schemes go to an installed app through ACTION_VIEW. When no app resolves
                // the intent, or launching throws, returning false lets the WebView handle the URL
                // itself.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        if (intent.resolveActivity(getActivity()
                                .getPackageManager()) != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(
                                    R.animator.kk_push_right_in,
                                    R.animator.kk_push_right_out);
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                }
                // Only the app's own server's pages get the bridge; it changes with the next page.
                bridge.exposeFor(view, url);
                // Loading the URL here and returning true keeps web navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;

            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Any certificate error cancels that load.
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
    }

    private void bindRetry() {
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry brings back the loader with a white background and clears loadFailed, so
                // progress updates may reveal the WebView again.
                loadingLayout.setBackgroundColor(Color.WHITE);
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadFailed = false;
                // Without a URL there is nothing to reload, so the config is fetched first.
                if(TextUtils.isEmpty(ConfigManager.getTaskPageUrl())){
                    fetchTaskConfig();
                }else {
                    webView.reload();
                }
            }
        });
    }

    /**
     * On a "200" response that has a result, it saves the task-page URL and exchange rate in
     * ConfigManager and loads the page. Every other response, including one that does not parse,
     * goes to onFailure, which shows the error layout again.
     */
    private void fetchTaskConfig() {
        String param = AdParamFactory.getInstance().buildParams(getActivity());
        RequestFacade.getRequestManager().sendRequest(AppConstants.CONFIG_LIST_URL,
                54, param, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        Log.i("Res=======","===="+data);
                        ConfigModel model = ModelParser.fromJson(data, ConfigModel.class);
                        if (model != null) {
                            ConfigModel.ResultBean result = model.getResult();
                            if (TextUtils.equals(model.getCode(), "200") && result != null) {
                                ConfigManager.getInstance(getActivity()).setTaskPageUrl(result.getTaskPageUrl());
                                ConfigManager.getInstance(getActivity()).setExchangeRate((result.getExchangeRate()));
                                webView.loadUrl(result.getTaskPageUrl());
                                return;
                            }
                        }
                        // Passing data as errMsg makes the failure log show the raw response body.
                        onFailure(dataType, 0, 0, data);
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errMsg) {
                        Log.i("Res=======","===="+errMsg+"errorCode....."+errorCode);
                        if (webView != null) {
                            webView.clearCache(true);
                        }
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }

                }
        );
    }


    @Override
    public void setTitle(String title) {

    }

    @Override
    public void switchIconType(int type) {

    }

    @Override
    public void showLoading() {
        // Bridge callbacks can arrive off the UI thread, hence runOnUiThread. The transparent
        // background lets the page show through, unlike the white loader used by a retry.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void dissLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void alertRewardDialog(int reward, int rewardType, String message, long kkGid, String gamePkg) {
        // The label uses MyselfFragment.coinRate, falling back to 10000 while it is 0. With
        // coinRate 5000 the text reads "5000金币=1元".
        String exchange = (MyselfFragment.coinRate == 0 ? 10000 : MyselfFragment.coinRate) + "金币=1元";
        getActivity().runOnUiThread(() -> IntentLauncher.showRewardDialog(getActivity(), exchange, reward + "", 0, 1));
    }
}
