/*
 * Shows one product from a JdGoodsVOModel (name, image, price and coin reward) in a dialog sized
 * to 74% of the screen width, and reports a show event when its views are bound. Tapping the
 * detail control does one of two things. For a logged-out user it starts login and requests
 * dismissal. Otherwise it reports a click event, requests a converted short link for the product
 * and opens the goods detail with the result. The close controls, the logged-out path and any
 * successful link response all end by calling DismissCallback.onDismiss when a callback is set, so
 * closing is left to that callback.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.ConvertUrlModel;
import com.kk.bridetra.model.JdGoodsVOModel;

public class CopyUrlDialog extends BaseDialog {

    /**
     * Kept for the login start, the image load, the link-conversion parameters, the detail launch
     * and resizeDialog; onSuccess checks it before parsing the response.
     */
    private Activity activity;
    private JdGoodsVOModel goods;

    /**
     * Optional; every use below is null-checked.
     */
    private DismissCallback callback;
    private ImageView closeIcon;
    private TextView detailView;
    private TextView storeNameView;
    private TextView goodNameView;
    private ImageView goodIcon;
    private TextView discountView;
    private TextView discountCoinView;
    private TextView discountPriceView;
    private TextView priceView;
    private View closeView;

    public CopyUrlDialog(Activity activity, JdGoodsVOModel goods) {
        super(activity);
        this.activity = activity;
        this.goods = goods;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.view_custom_copyurl_dialog, null);
        setContentView(contentView);
        // bindViews also fills in the product fields and reports the show event; setupData runs
        // after it.
        bindViews(contentView);
        setupData();
        return contentView;
    }

    private void bindViews(View view) {
        closeIcon = (ImageView) view.findViewById(R.id.kk_custom_dialog_close);
        detailView = (TextView) view.findViewById(R.id.kk_custom_detail);
        storeNameView = (TextView) view.findViewById(R.id.tv_store_name);
        goodNameView = (TextView) view.findViewById(R.id.tv_good_name);
        goodIcon = (ImageView) view.findViewById(R.id.iv_good_icon);
        discountView = (TextView) view.findViewById(R.id.tv_discount);
        discountCoinView = (TextView) view.findViewById(R.id.tv_discount_coin);
        discountPriceView = (TextView) view.findViewById(R.id.tv_discount_price);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        closeView = view.findViewById(R.id.dialog_close);
        closeIcon.setOnClickListener(new CloseClickListener());
        closeView.setOnClickListener(new CloseClickListener());
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that ClickFilter reports as fast is dropped, so no event or request is
                // sent for it.
                if (ClickFilter.isFastClick(view)) {
                    return;
                }
                // Logged-out users go to login and the callback is told to dismiss. No click event
                // is reported and no link is requested.
                if (UserManager.getInstance().isLoggedOut()) {
                    UserManager.getInstance().startLogin(activity, null);
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    return;
                }
                JsonObject jo = new JsonObject();
                // If adding skuId throws, the error is printed and the event is still built and
                // reported with whatever the object holds.
                try {
                    jo.addProperty("skuId", goods.getSkuId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String str_bi = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "home_copyurl_dialog_CLICK", "page_main", jo);
                BiReporter.getInstance().reportBi(str_bi);

                // The request is asynchronous; the callback is told to dismiss only once a success
                // response arrives.
                openShortLink(goods.getMaterialUrl(), goods.getSkuId(), goods.getSourceType());
            }
        });
        // Source types 1 and 2 get different price labels; any other value leaves the layout's
        // label text.
        if (goods.getSourceType() == 1) {
            storeNameView.setText("京东价:");
        } else if (goods.getSourceType() == 2) {
            storeNameView.setText("拼团价:");
        }
        goodNameView.setText(goods.getSkuName());
        discountView.setText("约" + goods.getCoinMoney() + "元");
        discountCoinView.setText("返" + goods.getCoin() + "金币");
        priceView.setText("￥" + goods.getPrice());
        // priceView and discountPriceView both receive the same getPrice value.
        discountPriceView.setText("￥" + goods.getPrice());
        //加载图片
        ImageLoader.loadImage(activity, goods.getImgUrl(), goodIcon);
        //上报一个bi 上报曝光事件
        JsonObject jo = new JsonObject();
        try {
            jo.addProperty("skuId", goods.getSkuId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The show event is reported each time the views are bound, which is once per creation of
        // the content view.
        String str_bi = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "home_copyurl_dialog_show", "page_main", jo);
        BiReporter.getInstance().reportBi(str_bi);

    }

    private void setupData() {

    }

    @Override
    public void resizeDialog() {
        super.resizeDialog();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//         设置宽度
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.74);
        // The width is 74% of the screen's pixel width, truncated, so a 1080 px screen gives 799
        // px (1080 × 0.74 = 799.2).
        dialogWindow.setAttributes(lp);
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }


    public interface DismissCallback {
        void onDismiss();
    }


    class CloseClickListener implements View.OnClickListener {

        private CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // Both close ids lead only to the callback; any other id does nothing.
            switch (vId) {
                case R.id.kk_custom_dialog_close:
                case R.id.dialog_close:
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void openShortLink(final String pageUrl, String skuId, final int sourceType) {

        // Sends the conversion parameters built from the page URL, skuId and source type to
        // SAVE_MONEY_FEE_URL, with the result delivered to the callback below.
        RequestFacade.getRequestManager().sendRequest(AppConstants.SAVE_MONEY_FEE_URL, 3, AdParamFactory.getInstance().buildConvertUrlParams(activity, pageUrl, skuId, sourceType), new RequestCallback() {

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String message) {
            }

            @Override
            public void onSuccess(int dataType, String message, int methodID) {
                if (activity == null) {
                    return;
                }
                ConvertUrlModel model = ModelParser.fromJson(message, ConvertUrlModel.class);
                if (model != null) {
                    // Only a code of "200" opens the detail with the short link. Another code, or
                    // a body that parses to null, skips navigation but still reaches the dismiss
                    // callback.
                    if (TextUtils.equals(model.getCode(), "200")) {
                        IntentLauncher.openGoodsDetailWithSource(activity, model.getResult().getShortLink(), skuId, sourceType);
                    }
                }
                if (callback != null) {
                    callback.onDismiss();
                }

            }
        });
    }
}
