/*
 * Exposes methods to a WebView page under the JavaScript name "discountJsBridge" so the page can
 * share, copy text, read login tokens, trigger login, drive game downloads and installs, play a
 * rewarded video ad and control the hosting activity. Results that arrive later (login outcome, ad
 * events, and download or package broadcasts received through a MessageDispatcher) go back to the
 * page by calling the global functions loginResult, adVideoResult and checkProgress through
 * loadUrl. Three Boolean flags shared by cacheAd, playAd and the ad listener let a page cache an
 * ad first and play it later, or ask to play and have it shown once caching finishes. The pull
 * path (getAppState) and the push path (updateDownloadState) map download records to the same
 * integer state codes.
 */
package com.kk.bridetra.Jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.download.DownloadService;
import com.download.bean.GameInfo;
import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.LoginCallback;
import com.bridetra.alone.ssp.ads.UserManager;
import com.bridetra.alone.ssp.ads.AesCipher;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.AppInfoUtils;
import com.kk.bridetra.KanWanApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageListener so that the download and package events subscribed in
 * registerCallback arrive at onReceiveMessage.
 */
public class HtmlJavascriptInterface implements MessageListener {

    private Activity mActivity;
    private ViewEntity viewEntity;
    /**
     * String form of the parameters built by AdParamFactory; it stays null if building fails, and
     * getPublicParameter then retries.
     */
    private String publicParameter;
    /**
     * Data passed to the last adVideo call; it is encrypted and sent back only when the ad is
     * closed after playing to the end.
     */
    private String adVideoResultData;
    private MessageDispatcher messageHelper;
    private DownloadService mDownloadService;
    private WebView webView;
    /**
     * Set by onComplete and cleared at the start of each cache or play; it decides whether closing
     * the ad reports code 2 or code 3.
     */
    private Boolean videoCompleted;
    /**
     * True from onReady until the video completes or a new cache starts; while true, playAd shows
     * the ad at once instead of caching again.
     */
    private Boolean cacheSuccess;
    /**
     * Set by playAd when nothing is cached, so that onReady shows the ad as soon as it is ready;
     * onReady clears it after showing.
     */
    private Boolean showWhenReady;
    private JsBridgeListener mJsBridgeListener;


    /**
     * The bridge is not attached to any WebView here; exposeFor does that. The download service is
     * fetched before registerCallback, so broadcast handling can query it, and initAd fills the ad
     * slot that later cache and play calls use.
     */
    public HtmlJavascriptInterface(Activity activity, WebView webView, JsBridgeListener listener) {
        viewEntity=new ViewEntity();
        videoCompleted = false;
        cacheSuccess = false;
        showWhenReady = false;
        this.mActivity = activity;
        this.webView = webView;
        this.mJsBridgeListener = listener;
        this.mDownloadService = KanWanApplication.getInstance().getDownloadService();
        try {
            // If this throws, publicParameter stays null and getPublicParameter builds it again on
            // demand.
            publicParameter = AdParamFactory.getInstance().buildParams(mActivity).toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        registerCallback();
        initAd();
    }

    /**
     * Every event of the six download types and the two package install and uninstall types
     * reaches onReceiveMessage and from there updateDownloadState.
     */
    private void registerCallback() {
        messageHelper = new MessageDispatcher();
        messageHelper.setListener(this);

        messageHelper.addType(BroadcastAction.DOWNLOAD_PAREPARE);
        messageHelper.addType(BroadcastAction.DOWNLOAD_CANCEL);
        messageHelper.addType(BroadcastAction.DOWNLOAD_DOWNLOADING);
        messageHelper.addType(BroadcastAction.DOWNLOAD_PAUSE);
        messageHelper.addType(BroadcastAction.DOWNLOAD_ERROR);
        messageHelper.addType(BroadcastAction.DOWNLOAD_COMPLETE);

        messageHelper.addType(BroadcastAction.PACKAGE_INSTALL);
        messageHelper.addType(BroadcastAction.PACKAGE_UNINSTALL);

        messageHelper.register();
    }

    /** Gives this bridge to the view for a page of the app's own server, and takes it away for any other page. */
    public void exposeFor(WebView view, String url) {
        // The check is a plain prefix match on AppConstants.BASE_URL, and a null url removes the
        // bridge. Android makes an added interface visible to JavaScript only after the next page
        // load, so this should run before the page at url starts loading.
        if (url != null && url.startsWith(AppConstants.BASE_URL)) {
            view.addJavascriptInterface(this, "discountJsBridge");
        } else {
            view.removeJavascriptInterface("discountJsBridge");
        }
    }

    @JavascriptInterface
    public void share(String jsonStr) {
        // All five keys are required: bad JSON or any missing key throws, and the exception is
        // swallowed, so nothing is shared.
        LogUtil.logDebug("webJs:share->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            int contentType = jsonObj.getInt("contentType");
            String title = jsonObj.getString("title");
            String description = jsonObj.getString("desc");
            String targetUrl = jsonObj.getString("targetUrl");
            String imageUrl = jsonObj.getString("imageUrl");
            IntentLauncher.share(mActivity, contentType, title, description, targetUrl, imageUrl);

        } catch (Exception e) {
        }
    }

    /**
     * 获取用户登录状态
     *
     * @return 是否已登录
     */
    @JavascriptInterface
    public boolean isLogin() {
        // Returns the inverse of isLoggedOut from the shared UserManager.
        return !UserManager.getInstance().isLoggedOut();
    }

    /**
     * 复制到剪切板
     *
     * @param content
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void copy(String content) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The service is cast to the older android.text.ClipboardManager, whose setText stores
        // plain text; a toast then confirms the copy.
        cm.setText(content);
        ToastUtils.show(mActivity, "复制成功");
    }

    /**
     * 获取签名Token
     */
    @JavascriptInterface
    public String getAuthorization() {
        return UserManager.getInstance().getAuthorization();
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    public String getAccessToken() {
        // The value the page receives as the access token comes from getAuthExtra, not from a
        // separate token accessor.
        return UserManager.getInstance().getAuthExtra();
    }

    /**
     * 启动登录界面 登录完成后回调web页面 loginResult 登录结果: 1 登录成功, 0 登录失败
     */
    @JavascriptInterface
    public void login() {
        // A LoginCallback code of 0 becomes loginResult('1'); any other code becomes
        // loginResult('0').
        UserManager.getInstance().startLogin(mActivity, new LoginCallback() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                if(code == 0){
                    loginCallback(1);
                }else{
                    loginCallback(0);
                }
            }
        });
    }

    /**
     * 返回应用的下载状态
     *
     * @param jsonParams
     */
    @JavascriptInterface
    public int getAppState(String jsonParams) {
        // Returns 0 for bad JSON, a missing key, an empty downloadUrl, or an app that is neither
        // recorded nor installed. It returns 1 for waiting, 2 for running and 5 for paused, and
        // for a completed record or an installed app it returns whatever checkUpdateState reports
        // for the page's version. For example, a paused download found by URL returns 5.
        LogUtil.logDebug("webJs:getAppState->" + jsonParams);
        int state = 0;
        try {
            JSONObject obj = new JSONObject(jsonParams);
            String downloadUrl = obj.getString("downloadUrl");
            String versionCode = obj.getString("versionCode");
            String packageName = obj.getString("packageName");

            // An empty or literal "null" version becomes 0; a non-numeric value such as "1.2"
            // makes parseLong throw, and the method returns 0.
            long kanwanVersionCode = Long.parseLong(TextUtils.isEmpty(versionCode) || "null".equals(versionCode) ? "0" : versionCode);
            if (!TextUtils.isEmpty(downloadUrl)) {
                DownloadRecord downloadRecord = mDownloadService.getRecordByUrl(downloadUrl);
                if (downloadRecord != null) {
                    // Attaches the page's version code to the record found by URL before its
                    // status is read.
                    downloadRecord.setVersionCode(kanwanVersionCode);
                    // Any status other than the four listed leaves state at 0.
                    switch (downloadRecord.getStatus()) {
                        case DownloadRecord.STATUS_WAITING:
                            state = 1;
                            break;
                        case DownloadRecord.STATUS_RUNNING:
                            state = 2;
                            break;
                        case DownloadRecord.STATUS_PAUSED:
                            state = 5;
                            break;
                        case DownloadRecord.STATUS_COMPLETED:
                            state = AppInfoUtils.checkUpdateState(mActivity, downloadRecord.getPackageName(), kanwanVersionCode);
                            break;
                    }
                } else {
                    if (AppInfoUtils.isInstalled(mActivity, packageName)) {
                        state = AppInfoUtils.checkUpdateState(mActivity, packageName, kanwanVersionCode);
                    } else {
                        state = 0;
                    }

                }
            }
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * 开始下载游戏
     *
     * @param jsonStr { gameName:..., gameIconUrl:..., downloadUrl:....,packageName:.....,gameId:.....,gameSize:..... }
     */
    @JavascriptInterface
    public void startDownload(String jsonStr) {
        // All six keys must be present, and gameId must parse as a long. Any failure drops the
        // request silently. The version code and version name are fixed values and are not read
        // from the JSON.
        LogUtil.logDebug("webJs:startDownload->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String downloadUrl = jsonObj.getString("downloadUrl");
            String packageName = jsonObj.getString("packageName");
            String gameName = jsonObj.getString("gameName");
            long gameId = jsonObj.getLong("gameId");
            String gameSize = jsonObj.getString("gameSize");
            String icon = jsonObj.getString("gameIconUrl");

            GameInfo gameInfo = new GameInfo();
            gameInfo.setGameId(gameId);
            gameInfo.setIconUrl(icon);
            gameInfo.setPackageName(packageName);
            gameInfo.setGameName(gameName);
            gameInfo.setVersionCode(1000L);
            gameInfo.setVersionName("1000");
            gameInfo.setDownloadUrl(downloadUrl);
            gameInfo.setFileSizeStr(gameSize);
            mDownloadService.startDownload(mActivity, gameInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 暂停下载游戏
     *
     * @param jsonStr { downloadUrl:....,packageName:.....,gameId:..... }
     */
    @JavascriptInterface
    public void pauseDownload(String jsonStr) {
        // Only gameId is read; a gameId of 0 is ignored.
        LogUtil.logDebug("webJs:pauseDownload->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            long gameId = jsonObj.getLong("gameId");

            if (gameId != 0) {
                mDownloadService.pauseTask(gameId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 继续下载游戏
     *
     * @param jsonStr { downloadUrl":...."packageName":...,"gameId":...,}
     */
    @JavascriptInterface
    public void resumeDownload(String jsonStr) {
        // The task resumes only if the service holds a record for the non-zero gameId; otherwise
        // nothing happens.
        LogUtil.logDebug("webJs:resumeDownload->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            long gameId = jsonObj.getLong("gameId");

            if (gameId != 0) {
                DownloadRecord downloadRecord = mDownloadService.getRecordById(gameId);
                if (downloadRecord != null) {
                    mDownloadService.resumeTask(mActivity, downloadRecord);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 安装游戏
     *
     * @param jsonStr { downloadUrl":...."packageName":...,"gameId":...,}
     */
    @JavascriptInterface
    public void installApk(String jsonStr) {
        // Installs from the file path of the record matched by downloadUrl; an unknown URL or an
        // empty URL does nothing.
        LogUtil.logDebug("webJs:installApk->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String downloadUrl = jsonObj.getString("downloadUrl");
            if (!TextUtils.isEmpty(downloadUrl)) {
                DownloadRecord downloadRecord = mDownloadService.getRecordByUrl(downloadUrl);
                if (downloadRecord != null) {
                    PackageUtils.installApk(mActivity, downloadRecord.getFilePath());
                }
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void launchApp(String packageName) {
        // A null or empty package name shows an error toast instead of launching anything.
        if (!TextUtils.isEmpty(packageName)) {
            PackageUtils.launchApp(mActivity, packageName);
        } else {
            ToastUtils.show(mActivity, "包名错误，请重试");
        }
    }

    @JavascriptInterface
    public void toast(String message) {
        ToastUtils.show(mActivity, message);
    }

    @JavascriptInterface
    public void iconType(int style) {
        // Forwarded only when a listener was supplied; the style value is passed through
        // unchanged.
        if (mJsBridgeListener != null) {
            mJsBridgeListener.switchIconType(style);
        }
    }

    /**
     * 返回应用的下载进度
     *
     * @param jsonStr { downloadUrl":...."packageName":...,"gameId":...,}
     */
    @JavascriptInterface
    public int checkInitProgress(String jsonStr) {
        // Returns a whole percentage rounded down. For example, 2,500,000 of 10,000,000 bytes
        // gives 25. A total size of 0, an unknown URL or bad JSON gives 0.
        LogUtil.logDebug("webJs:checkInitProgress->" + jsonStr);
        int progress = 0;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String downloadUrl = jsonObj.getString("downloadUrl");
            if (!TextUtils.isEmpty(downloadUrl) && mDownloadService != null) {
                DownloadRecord downloadRecord = mDownloadService.getRecordByUrl(downloadUrl);
                if (downloadRecord != null) {
                    long totalSize = downloadRecord.getTotalSize();
                    long completedSize = downloadRecord.getDownloadedSize();
                    // Multiplying by 100 in long arithmetic before dividing keeps the percentage
                    // exact and avoids dividing by zero.
                    progress = (totalSize == 0) ? 0 : (int) (completedSize * 100 / totalSize);
                }
            }
        } catch (Exception e) {
        }
        return progress;

    }


    /**
     * 展示Loading对话框
     */
    @JavascriptInterface
    public void showLoading() {
        LogUtil.logDebug("showLoading");
        if (mJsBridgeListener != null) {
            mJsBridgeListener.showLoading();
        }
    }

    /**
     * 关闭Loading对话框
     */
    @JavascriptInterface
    public void dissLoading() {
        LogUtil.logDebug("dissLoading");
        if (mJsBridgeListener != null) {
            mJsBridgeListener.dissLoading();
        }
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(String title) {
        if (mJsBridgeListener != null) {
            mJsBridgeListener.setTitle(title);
        }
    }

    /**
     * 获取视频广告
     */
    @JavascriptInterface
    public void adVideo(String resultData) {
        // An empty result string is ignored and no ad plays. JavaScript interface calls run off
        // the main thread, so playAd is posted to the UI thread.
        if (TextUtils.isEmpty(resultData)) {
            return;
        }
        adVideoResultData = resultData;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                playAd();
            }
        });

    }
    /**
     * 预缓存视频广告
     */
    @JavascriptInterface
    public void cacheVideo() {
        // Posts cacheAd to the UI thread; success is reported later as adVideoResult(0,'').
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                cacheAd();
            }
        });

    }
    /**
     * 返回上一级页面
     */
    @JavascriptInterface
    public void back() {
        // Goes back only when the WebView has history; otherwise the call has no effect.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });

    }

    @JavascriptInterface
    public void close() {
        // Finishes the hosting activity on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.finish();
            }
        });

    }

    @JavascriptInterface
    public String getPublicParameter() {
        // Returns the cached string if one exists; otherwise it tries to build it once more and
        // can still return null if that fails.
        if (!TextUtils.isEmpty(publicParameter)) {
            return publicParameter;
        }
        try {
            publicParameter = AdParamFactory.getInstance().buildParams(mActivity).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicParameter;

    }

    @JavascriptInterface
    public void exchangePrizeCallback(String jsonStr) {
        // Sends the three values as string extras in a local broadcast, so only receivers in this
        // app process see the action. JSONObject.getString also accepts numeric values and returns
        // their text.
        LogUtil.logDebug("webJs:exchangePrizeCallback->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String kkGid = jsonObj.getString("kkGid");
            String prizeId = jsonObj.getString("prizeId");
            String count = jsonObj.getString("count");

            Intent intent = new Intent("update.prizecount.action");
            intent.putExtra("kkGid", kkGid);
            intent.putExtra("prizeId", prizeId);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(KanWanApplication.getInstance().getBaseContext()).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 打开奖励弹窗
     * @param jsonStr { kkGid:..., gamePkg:..., reward:...,rewardType:....,message:.....}
     */
    @JavascriptInterface
    public void alertRewardDialog(String jsonStr) {
        // reward and rewardType must be ints and kkGid a long; a missing or mistyped key drops the
        // dialog silently.
        LogUtil.logDebug("webJs:alertRewardDialog->" + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            int reward = jsonObj.getInt("reward");
            int rewardType = jsonObj.getInt("rewardType");
            String message = jsonObj.getString("message");
            long kkGid = jsonObj.getLong("kkGid");
            String gamePkg = jsonObj.getString("gamePkg");
            if (mJsBridgeListener != null) {
                mJsBridgeListener.alertRewardDialog(reward, rewardType, message, kkGid, gamePkg);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Implemented by the host screen. Every call site checks for null, so the bridge also works
     * without a listener.
     */
    public interface JsBridgeListener {
        /**
         * 切换活动图标
         */
        public void switchIconType(int style);

        void showLoading();

        void dissLoading();

        void setTitle(String title);

        void alertRewardDialog(int reward, int rewardType, String message, long kkGid, String gamePkg);

    }

    /**
     * Fixed type, direction and seat id for the rewarded video slot that every cache and play
     * request uses.
     */
    private void  initAd(){       
        viewEntity.setType(4);
        viewEntity.setDirection(1);
        viewEntity.setSeatId(2053058);
    }

    /**
     * Resets all three flags so that each cache request starts a fresh cycle; onReady then sets
     * cacheSuccess and reports code 0.
     */
    private void cacheAd() {

        if (viewEntity == null) {
            return;
        }
        videoCompleted = false;
        cacheSuccess = false;
        showWhenReady = false;
        BrideTraAdSDK.getInstance().cacheVideo(mActivity, viewEntity, adListener);
    }

    /**
     * Example: the page calls cacheVideo, onReady sets cacheSuccess, and a later adVideo shows the
     * ad immediately. Without a prior cache, adVideo caches with showWhenReady set, and onReady
     * shows the ad.
     */
    private void playAd() {
        if (viewEntity == null) {
            return;
        }
        videoCompleted = false;

        if (cacheSuccess) {
            BrideTraAdSDK.getInstance().showVideoImmediate(mActivity, viewEntity);
        } else {
            cacheSuccess = false;
            showWhenReady = true;
            BrideTraAdSDK.getInstance().cacheVideo(mActivity, viewEntity, adListener);
        }
    }

    /**
     * Receives SDK events for both cacheAd and playAd and turns them into adVideoResult codes: 0
     * ready, 1 failure, 2 closed early, 3 closed after completion.
     */
    CallBackListener adListener =new CallBackListener() {

        @Override
        public void onReady() {

            // Shows the ad only when playAd asked for it while nothing was cached, then clears the
            // request so it fires once.
            if (showWhenReady) {
                BrideTraAdSDK.getInstance().showVideoImmediate(mActivity, viewEntity);
                showWhenReady = false;
            }
            cacheSuccess = true;
            adVideoCallback(0,"");
        }

        @Override
        public void onClick(int type) {
            // Only type 1 is treated as closing the ad; other types are just logged.
            Log.i("AD", type == 1 ? "关闭" : "点击广告");
            if (type == 1) {

                // Closing before onComplete reports code 2 with no data; closing after it reports
                // code 3 with the stored adVideo data, encrypted.
                if (!videoCompleted) {
                    adVideoCallback(2,"");
                } else {
                    adVideoCallback(3,adVideoResultData);
                }
            }

        }

        @Override
        public void onFailMsg(String failMsg) {
            // Any failure reports code 1; the flags are left as they were.
            adVideoCallback(1,"");
        }

        @Override
        public void onComplete() {

            Log.i("AD", "视频播放完成,可以获取奖励");
            // Marks the reward as earned and clears cacheSuccess because the cached ad has been
            // used, so the next adVideo caches again.
            videoCompleted = true;
            cacheSuccess = false;
            showWhenReady = false;

        }
    };

    /**
     * Non-empty data is encrypted with AesCipher and passed as a single-quoted string argument.
     * For example, adVideoCallback(2,"") loads javascript:adVideoResult(2,'').
     */
    public void adVideoCallback(int code,String resultData) {
        if (webView != null) {
            AesCipher aesCipher=new AesCipher();
            if(!TextUtils.isEmpty(resultData)){
                resultData= aesCipher.encrypt(resultData);
            }
            webView.loadUrl("javascript:adVideoResult(" + code + ",'"+resultData+"')");
        }
    }


    /**
     * The code is wrapped in quotes, so the page receives '1' or '0' as a string.
     */
    public void loginCallback(int code) {
        if (webView != null) {
            webView.loadUrl("javascript:loginResult('" + code + "')");
        }
    }


    @Override
    public void onReceiveMessage(BusMessage message) {

        updateDownloadState(message);
    }

    /**
     * Synchronized on this bridge, so events are handled one at a time. Each event type supplies a
     * game id or a package name and a provisional state. The record is then fetched again, by game
     * id if it is non-zero or else by package name, and reported through checkProgress. For
     * example, a running download of 3 of 12 MB gives checkProgress('pkg',25,2).
     */
    public synchronized void updateDownloadState(BusMessage message) {
        long gameId = 0;
        int state = 0;
        String packageName = "";
        DownloadRecord downloadRecord = null;
        switch (message.type) {
            // For the prepare and pause types, message.obj holds a Long game id; the other
            // download types carry a DownloadRecord.
            case DOWNLOAD_PAREPARE:
                gameId = (Long) message.obj;
                state = 1;
                break;

            case DOWNLOAD_DOWNLOADING:
                downloadRecord = (DownloadRecord) message.obj;
                gameId = downloadRecord.getGameId();
                state = 2;
                break;

            case DOWNLOAD_PAUSE:
                gameId = (Long) message.obj;
                state = 5;
                break;
            case DOWNLOAD_ERROR:
                gameId = ((DownloadRecord) message.obj).getGameId();
                state = 5;
                break;
            case DOWNLOAD_CANCEL:
                downloadRecord = (DownloadRecord) message.obj;
                gameId = downloadRecord.getGameId();
                packageName = downloadRecord.getPackageName();
                // A cancelled download of an installed app reports checkUpdateState against the
                // record's version code; if the app is not installed, state is 7.
                if (AppInfoUtils.isInstalled(mActivity, downloadRecord.getPackageName())) {
                    state = AppInfoUtils.checkUpdateState(mActivity, downloadRecord.getPackageName(), downloadRecord.getVersionCode());
                } else {
                    state = 7;
                }
                break;
            case DOWNLOAD_COMPLETE:
                downloadRecord = (DownloadRecord) message.obj;
                gameId = downloadRecord.getGameId();
                // Unlike the cancel case, completion checks the update state with a version code
                // of 0.
                state = AppInfoUtils.checkUpdateState(mActivity, downloadRecord.getPackageName(), 0L);
                break;
            case PACKAGE_INSTALL:
                packageName = (String) message.obj;
                if (AppInfoUtils.isInstalled(mActivity, packageName)) {
                    state = AppInfoUtils.checkUpdateState(mActivity, packageName, 0L);
                }
                break;
            // Uninstall leaves state at 0. The record found here is looked up again below by the
            // same package name.
            case PACKAGE_UNINSTALL:
                packageName = (String) message.obj;
                downloadRecord = mDownloadService.getRecordByPackage(packageName);
                break;
        }
        // The lookup below replaces any record taken from the message, so the report reflects the
        // service's current record.
        if (mDownloadService != null) {
            if (gameId != 0) {
                downloadRecord = mDownloadService.getRecordById(gameId);
            } else if (!TextUtils.isEmpty(packageName)) {
                downloadRecord = mDownloadService.getRecordByPackage(packageName);
            }
        }
        if (webView != null) {
            if (downloadRecord != null) {
                String pkg = downloadRecord.getPackageName();
                long completedSize = downloadRecord.getDownloadedSize();
                int progress = 0;

                long totalSize = downloadRecord.getTotalSize();
                if (totalSize != 0) {
                    completedSize = downloadRecord.getDownloadedSize();
                    progress = (int) (completedSize * 100 / totalSize);
                } else {
                    // A record with a total size of 0 always reports progress 0 and state 1,
                    // whatever state the event set.
                    state = 1;
                }
                LogUtil.logDebug("downloadRecord != null ====== javascript:checkProgress('" + pkg + "'," + progress + "," + state + ")");
                webView.loadUrl("javascript:checkProgress('" + pkg + "'," + progress + "," + state + ")");
            } else {
                LogUtil.logDebug("downloadRecord == null ====== javascript:checkProgress('" + packageName + "',0," + state + ")");
                // Without a record, the package name comes from the event; it is empty for events
                // that carry only a game id, and progress is 0.
                webView.loadUrl("javascript:checkProgress('" + packageName + "',0," + state + ")");
            }
        }
    }

}
