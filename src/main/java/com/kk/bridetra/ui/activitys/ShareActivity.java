/*
 * Shows a bottom share sheet and sends a goods webpage or a single image to WeChat chat, WeChat
 * Moments, QQ or Qzone, then finishes and reports the outcome to the caller. onCreate reads the
 * launch bundle through initData. When a skuId is present, loadShareData first fetches the goods
 * details from the server and only then reveals the sheet. Both paths start downloading the share
 * image. onClick will not share until that image file exists in CacheStorage.cacheDir. WeChat
 * requests finish the activity as soon as they are sent, while QQ and Qzone outcomes come back
 * through onActivityResult into uiListener. Every exit goes through finishWithResult.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.CacheStorage;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.gyf.immersionbar.ImmersionBar;
import com.kk.bridetra.R;
import com.kk.bridetra.model.GoodsShareDataJson;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.view.LoadingView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends KanWanBaseActivity implements View.OnClickListener {
    /**
     * finishWithResult writes the outcome into this intent, so initData must have stored it before
     * any exit path runs.
     */
    private Intent intent;//上个activity传递来的意图，需要将此意图通过setResult(resultCode, intent);返回

    private   Bundle bundle;


    private LinearLayout shareTypeContainer;

    private LinearLayout weixinLayout;

    private LinearLayout pyqLayout;

    private LinearLayout qqLayout;

    private LinearLayout qqZoneLayout;

    private TextView cancelView;

    /**
     * The value 3 selects the image-only share on every target; any other value shares a webpage
     * built from the title, text and URL fields.
     */
    private int shareType;
    private String skuId;//商品id
    /**
     * Passed unchanged to buildShareParams when goods data is fetched.
     */
    private int sourceType;
    private String shareTitle;//分享标题
    private String shareText;//分享描述
    private String shareImageUrl;//分享图片网络地址
    private String shareUrl;//分享网页地址

    /**
     * Both stay empty until a share image URL is known; onClick rebuilds the full path from
     * localImageName on every tap.
     */
    private String localImagePath = "";//本地缓存图片路径
    private String localImageName = "";//本地缓存图片文件名


    /**
     * 此action为分享返回Action
     */
    public static final int RESULT_SUCCESS = 1;
    /**
     * Values 0 (cancel), 2 (failure) and 4 (QQ missing) are passed as literals, so these constants
     * do not cover every outcome.
     */
    public static final int RESULT_NOT_INSTALLED = 3;//该分享目标应用程序没有安装；
    /**
     * Thumbnails are scaled to exactly 150 by 150 pixels, so non-square images get stretched.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * These are internal flags that the WeChat share methods map onto the SDK's session and
     * timeline scenes.
     */
    private static final int SCENE_SESSION = 1;
    private static final int SCENE_TIMELINE = 2;

    private IWXAPI wxApi;//微信分享依赖
    private Tencent tencent;//qq分享依赖

    private LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the skuId check below and the image
        // download depend on the bundle fields it fills.
        initData();
        ImmersionBar.with(this)
                .fullScreen(true)
                .statusBarColor(R.color.kk_color_trans)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_share_vertical);
        initViews();
        // With a skuId, the title, text, URL and image all come from the server, so the sheet
        // stays hidden until loadShareData succeeds.
        if(!TextUtils.isEmpty(skuId)){
            loadShareData();
        }else{
            // A share without a goods item has all its data already: the sheet shows at once.
            loadingView.hide();
            shareTypeContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initData(){
        // The app must be registered with the WeChat API before sendReq is called in any WeChat
        // share method.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
                true);
        // 将应用的appid注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");
        tencent=Tencent.createInstance("YOUR_QQ_APP_ID", this);


        intent = getIntent();
        if(intent != null){
            bundle=intent.getBundleExtra("bundle");
            shareType=bundle.getInt("sharetype");//3：分享图片
            skuId=bundle.getString("skuid");
            sourceType=bundle.getInt("sourceType");
            shareTitle=bundle.getString("sharetitle");
            shareText=bundle.getString("sharetext");
            shareImageUrl=bundle.getString("shareimageurl");
            shareUrl=bundle.getString("shareurl");
            localImagePath="";
            localImageName="";
            if(!TextUtils.isEmpty(shareImageUrl)){
                // The cache file name is the text after the last slash, so "p/q/b.jpg" yields
                // "b.jpg". A URL with no slash leaves the name empty, and the lookup then points
                // at the cache directory itself.
                int startIndex=shareImageUrl.lastIndexOf("/");
                if(startIndex != -1){
                    localImageName = shareImageUrl.substring(startIndex+1);
                }
                // The downloaded file is expected at CacheStorage.cacheDir plus localImageName,
                // and onClick checks for it there.
                ImageLoader.downloadResource(this,shareImageUrl);
            }
        }
    }

    private void initViews(){
        shareTypeContainer=findViewById(R.id.sharetype_content);
        weixinLayout=findViewById(R.id.kk_share_weixin);
        pyqLayout=findViewById(R.id.kk_share_pyq);
        qqLayout=findViewById(R.id.kk_share_qq);
        qqZoneLayout=findViewById(R.id.kk_share_qqkj);
        cancelView=findViewById(R.id.kk_share_cancel);
        loadingView=findViewById(R.id.share_loading);

        weixinLayout.setOnClickListener(this);
        pyqLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the filter's window are dropped, so one share request is not sent
        // twice.
        if(ClickFilter.isFastClick(v)) return;

        // The cached file is the last path segment of shareImageUrl under CacheStorage.cacheDir,
        // so ".../img/a.png" is looked up as cacheDir + "a.png". If the download has not
        // finished, the activity ends with 2 before any button, including cancel, is handled.
        localImagePath= CacheStorage.cacheDir+localImageName;
        LogUtil.logError("========="+localImagePath);
        if(!new File(localImagePath).exists()){
            finishWithResult(2);
            return;
        }


        switch (v.getId()){
            case R.id.kk_share_weixin:
                if(!PackageUtils.isWeChatInstalled(this)){
                    finishWithResult(RESULT_NOT_INSTALLED);//未安装微信
                    return;
                }
                // The image share needs only the cached file, while the webpage share below also
                // uses the title, text and URL.
                if(
                        shareType==3){//分享图片
                    shareImageToWeixin(SCENE_SESSION, localImagePath);
                }else {//分享商品
                    shareWebpageToWeixin(SCENE_SESSION,shareTitle,shareText,shareUrl,localImagePath);
                }
                break;
            case R.id.kk_share_pyq:
                if(!PackageUtils.isWeChatInstalled(this)){
                    finishWithResult(RESULT_NOT_INSTALLED);//未安装微信
                    return;
                }

                if(
                        shareType==3){//分享图片
                    shareImageToWeixin(SCENE_TIMELINE, localImagePath);
                }else {//分享商品
                    shareWebpageToWeixin(SCENE_TIMELINE,shareTitle,shareText,shareUrl,localImagePath);
                }
                break;
            case R.id.kk_share_qq:
                if(!PackageUtils.isQqInstalled(this)){
                    finishWithResult(4);//未安装qq
                    return;
                }

                if(
                        shareType==3){//分享图片
                    shareImageToQQ(localImagePath);
                }else {//分享商品
                    // QQ webpage shares pass the remote image URL, not the cached file, because
                    // the QQ SDK takes the image by address here.
                    shareWebpageToQQ(shareTitle,shareText,shareUrl,shareImageUrl);
                }
                break;
            case R.id.kk_share_qqkj:
                if(!PackageUtils.isQqInstalled(this)){
                    finishWithResult(4);//未安装qq
                    return;
                }

                if(
                        shareType==3){//分享图片
                    publishImageToQzone(localImagePath);
                }else {//分享商品
                    shareWebpageToQzone(shareTitle,shareText,shareUrl,shareImageUrl);
                }
                break;
            case R.id.kk_share_cancel:
                finishWithResult(0);//取消
                break;
            default:
                break;
        }
    }

    /**
     * Builds a WeChat link card whose thumbnail comes from the cached image. If the file cannot be
     * decoded into a bitmap, the activity finishes with 2 and nothing is sent.
     */
    private void shareWebpageToWeixin(int sceneFlag,String title,String desc,String webpageUrl,String imagePath){
        WXWebpageObject wxwebpage = new WXWebpageObject();
        wxwebpage.webpageUrl = webpageUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxwebpage);
        wxMediaMessage.title = title;
        wxMediaMessage.description = desc;
        LogUtil.logError("===---==="+"---"+(new File(imagePath)).exists());
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (bmp == null) {
            finishWithResult(2);//没有可用的图片
            return;
        }
        // The full-size bitmap is recycled at once after scaling, and bitmapToBytes recycles the
        // thumbnail after compressing it, so neither is reused.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
                true);
        bmp.recycle();
        wxMediaMessage.thumbData = bitmapToBytes(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = wxMediaMessage;
        // Session is the default, so any flag other than SCENE_TIMELINE goes to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if(sceneFlag == SCENE_SESSION){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(sceneFlag == SCENE_TIMELINE){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wxApi.sendReq(req);
        // WeChat gives no callback in this class, so success means only that the request was
        // handed to WeChat.
        finishWithResult(RESULT_SUCCESS);//分享成功
    }

    /**
     * Sends the decoded bitmap itself plus a 150-pixel thumbnail. The empty-URL check ends with 2
     * even though the pixels come from imagePath.
     */
    private void shareImageToWeixin(int sceneFlag,String imagePath){
        if(TextUtils.isEmpty(shareImageUrl)){
            finishWithResult(2);//图片地址为空
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(imagePath);

        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
                true);
        bmp.recycle();
        wxMediaMessage.thumbData = bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if(sceneFlag == SCENE_SESSION){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(sceneFlag == SCENE_TIMELINE){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wxApi.sendReq(req);
        finishWithResult(RESULT_SUCCESS);//分享成功
    }

    /**
     * Uses req_type 1 for a link share, with the title, summary, target URL and remote image. The
     * activity stays open until uiListener receives the QQ result.
     */
    private void shareWebpageToQQ(String title,String desc,String webpageUrl,String imageUrl){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary",  desc);
        params.putString("targetUrl",  webpageUrl);
        params.putString("imageUrl",  imageUrl);
        params.putString("appName",  getString(R.string.app_name));
        tencent.shareToQQ(this, params, uiListener);
    }

    /**
     * Uses req_type 5 for an image-only share from a local file path.
     */
    private void shareImageToQQ(String imagePath){
        if(TextUtils.isEmpty(shareImageUrl)){
            finishWithResult(2);//图片地址为空
            return;
        }
        Bundle params = new Bundle();
        params.putString("imageLocalUrl",imagePath);
        params.putString("appName",  getString(R.string.app_name));
        params.putInt("req_type", 5);
        tencent.shareToQQ(this, params, uiListener);
    }

    /**
     * Uses req_type 1 for a link share with a one-item image list holding the localImagePath
     * field.
     */
    private void shareWebpageToQzone(String title,String desc,String webpageUrl,String imageUrl){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", webpageUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(localImagePath);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(this, params, uiListener);
    }

    /**
     * Uses req_type 3 through publishToQzone, passing the cached file as the only entry of the
     * image list.
     */
    private void publishImageToQzone(String imagePath){
        if(TextUtils.isEmpty(shareImageUrl)){
            finishWithResult(2);//图片地址为空
            return;
        }
        final Bundle params = new Bundle();
        ArrayList<String> imageLocalUrl = new ArrayList<String>();
        imageLocalUrl.add(imagePath);
        params.putStringArrayList("imageUrl", imageLocalUrl);
        params.putInt("req_type", 3);
        tencent.publishToQzone(this, params, uiListener);
    }



    /**
     * Encodes the bitmap as PNG; the quality argument 100 has no effect because PNG is lossless.
     * Recycling before toByteArray is fine, because compress has already written every byte to the
     * stream.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Tags each WeChat request with a unique transaction, for example "img" followed by the
     * current milliseconds. A null type gives only the digits.
     */
    private String buildTransactionId(String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis());
    }

    //分享qq活动结果返回监听
    public IUiListener uiListener= new IUiListener() {
        // Maps QQ and Qzone outcomes onto the sheet's result codes: completion gives 1, error
        // gives 2 and cancel gives 0.
        @Override
        public void onComplete(Object o) {
            LogUtil.logError("onComplete");
            finishWithResult(RESULT_SUCCESS);//分享成功
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.logError("onError"+"-->"+uiError.errorCode+"-->"+uiError.errorMessage+"--->"+uiError.errorDetail);
            finishWithResult(2);//分享失败
        }

        @Override
        public void onCancel() {
            LogUtil.logError("onCancel");
            finishWithResult(0);//取消
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK reports share results through the activity result. Without this forwarding,
        // uiListener would never fire and the sheet would stay open.
        Tencent.onActivityResultData(requestCode,resultCode,data,uiListener);
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Back is reported as a cancel (0), never as a failure.
        finishWithResult(0);
    }

    /**
     * Posts the skuId and sourceType to the share endpoint and replaces the bundle's share fields
     * with the server's goods data before showing the sheet.
     */
    private void loadShareData(){
        // Any call before initViews has set loadingView ends as a cancel, not as a crash.
        if(loadingView==null){
            finishWithResult(0);//出错，返回取消
            return;
        }
        loadingView.showLoading();//加载中
        String post_data= AdParamFactory.getInstance().
                buildShareParams(this, TextUtils.isEmpty(skuId)?"0":skuId,sourceType);
        RequestFacade.getRequestManager().sendRequest(AppConstants.H5_SHARE_URL,
                80,post_data, new RequestCallback() {

                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        GoodsShareDataJson parsedData=ModelParser.fromJson(data, GoodsShareDataJson.class);
                        // A response counts as usable only when it parses, has code "200", and
                        // holds both a result and a goodsVO; anything else ends with 2.
                        if(parsedData!=null && "200".equals(parsedData.getCode())
                                && parsedData.getResult()!=null && parsedData.getResult().getGoodsVO()!=null){
                            GoodsShareDataJson.ResultBean.GoodsVOBean bean=parsedData.getResult().getGoodsVO();
                            // A price "9.9" and name "Cup" give the title "9.9特价Cup". The fixed
                            // text starts with a newline.
                            shareTitle=bean.getPrice()+"特价"+bean.getSkuName();
                            shareImageUrl=bean.getImgUrl();
                            shareText="\n购买成功还有返利拿";
                            shareUrl=parsedData.getResult().getShareUrl();
                            // Resetting the name stops a new URL without a slash from reusing the
                            // image name from the launch bundle.
                            localImagePath="";
                            localImageName="";
                            if(!TextUtils.isEmpty(shareImageUrl)){
                                int startIndex=shareImageUrl.lastIndexOf("/");
                                if(startIndex != -1){
                                    localImageName = shareImageUrl.substring(startIndex+1);
                                }
                                // The goods image replaces any image from the bundle, and onClick
                                // waits for this file.
                                ImageLoader.downloadResource(ShareActivity.this,shareImageUrl);
                            }
                            loadingView.hide();//成功隐藏LoadingView
                            shareTypeContainer.setVisibility(View.VISIBLE);

                        }else{
                            finishWithResult(2);//返回数据无效
                        }

                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String msg) {

                        // Network or server failures are reported as 2, the same code as invalid
                        // data.
                        finishWithResult(2);//请求失败
                    }
                });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finishWithResult(0);//用户手动关闭界面，默认为取消
        return true;
    }

    /**
     * 对结果进行返回
     * @param resultCode
     */
    private void finishWithResult(int resultCode){
        // The caller must read "shareresultcode" for the real outcome, because the activity result
        // code below is always RESULT_SUCCESS. The codes are 0 cancel, 1 success, 2 failure, 3
        // WeChat missing and 4 QQ missing.
        intent.putExtra("shareresultcode",resultCode);
        setResult(RESULT_SUCCESS, intent);
        finish();
        // This runs after finish so the slide-down exit replaces the default transition.
        applyExitAnimation();
    }

    //以退出动画方式结束
    private void applyExitAnimation() {
        // The 0 means no enter animation for the activity revealed underneath.
        overridePendingTransition(0, R.animator.kk_push_bottom_out);
    }
}
