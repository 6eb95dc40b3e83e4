/*
 * Builds JSON request bodies as text. Every builder starts from common, which reads the app
 * version, channel, OS, model, user id and current time afresh on each call, then adds its own
 * fields. The with method turns alternating name and value arguments into properties, and
 * buildEventParams instead nests the caller's data under "data".
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;

/**
 * Builds the JSON bodies of the app's requests: the common fields (app, device, user) plus each
 * call's own fields, and the BI event bodies sent to AppConstants.stateLogUrl.
 */
public class AdParamFactory {

    /**
     * Eager singleton; the private constructor prevents other instances.
     */
    private static final AdParamFactory instance = new AdParamFactory();

    private AdParamFactory() {
    }

    public static AdParamFactory getInstance() {
        return instance;
    }

    private JsonObject common(Context context) {
        JsonObject o = new JsonObject();
        o.addProperty("appVersion", AppInfoUtils.getVersionName(context));
        o.addProperty("channel", AppConstants.defaultChannel);
        o.addProperty("os", "android");
        o.addProperty("osVersion", Build.VERSION.RELEASE);
        o.addProperty("model", Build.MODEL);
        o.addProperty("userId", UserManager.getInstance().getUserId());
        // Set on every call, so two bodies built one after another carry different timestamps.
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    /** The common fields plus the given name/value pairs. */
    private String with(Context context, Object... pairs) {
        JsonObject o = common(context);
        // Arguments must alternate a String name with a value: an odd count throws
        // ArrayIndexOutOfBoundsException, and a value that is neither a Number nor a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            // Numbers keep their JSON type, so ("page", 2, "pageSize", 20) adds page:2 and
            // pageSize:20, not strings; a null value takes the String branch and is added as JSON
            // null.
            if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else {
                o.addProperty((String) pairs[i], (String) v);
            }
        }
        return o.toString();
    }

    /** The common fields only. */
    public String buildParams(Context context) {
        return common(context).toString();
    }

    /** A BI event: its name, the page it happened on and its own data. */
    public String buildEventParams(Context context, String event, String page, JsonObject extra) {
        JsonObject o = common(context);
        o.addProperty("event", event);
        // A null page becomes "" and a null extra becomes an empty object, so both keys are always
        // present.
        o.addProperty("page", page == null ? "" : page);
        o.add("data", extra == null ? new JsonObject() : extra);
        return o.toString();
    }

    public String buildVerifyCodeParams(Context context, String phone) {
        return with(context, "phone", phone);
    }

    public String buildPhoneLoginParams(Context context, String phone, String code) {
        return with(context, "phone", phone, "code", code);
    }

    /** loginType 3 is WeChat, 5 is QQ; thirdData is the platform's answer as JSON text. */
    public String buildThirdLoginParams(Context context, int loginType, String thirdData) {
        return with(context, "loginType", loginType, "thirdData", thirdData);
    }

    public String buildSendCode(Context context, String phone, int type) {
        return with(context, "phone", phone, "type", type);
    }

    public String buildBindPhone(Context context, String phone, String code, int type) {
        return with(context, "phone", phone, "code", code, "type", type);
    }

    public String buildChangePhone(Context context, String phone, String code, int step) {
        return with(context, "phone", phone, "code", code, "step", step);
    }

    public String buildBindRequest(Context context, int type, int bindType, String thirdData) {
        return with(context, "type", type, "bindType", bindType, "thirdData", thirdData);
    }

    public String buildUpdateUserInfoParams(Context context, String nickname, String intro, int sex,
                                            String birthday) {
        return with(context, "nickname", nickname, "intro", intro, "sex", sex, "birthday", birthday);
    }

    /**
     * The long coin is boxed to a Long, which is a Number, so it is sent as a JSON number.
     */
    public String buildExchangeParams(Context context, long coin) {
        return with(context, "coin", coin);
    }

    public String buildAwardParams(Context context, String orderId) {
        return with(context, "orderId", orderId);
    }

    public String buildOrderListParams(Context context, int page, int pageSize) {
        return with(context, "page", page, "pageSize", pageSize);
    }

    public String buildTaskBrowseParams(Context context, int taskId) {
        return with(context, "taskId", taskId);
    }

    /** The share data of one product. */
    public String buildShareParams(Context context, String skuId, int sourceType) {
        return with(context, "skuId", skuId, "sourceType", sourceType);
    }

    /**
     * page and categoryId go out as numbers and listId as a string.
     */
    public String buildGoodsListParams(Context context, int page, int categoryId, String listId) {
        return with(context, "page", page, "categoryId", categoryId, "listId", listId);
    }

    /** The shopping link of a product page (url), its title or sku id and its source type. */
    public String buildConvertUrlParams(Context context, String url, String title, int type) {
        // The type argument is sent under the name sourceType.
        return with(context, "url", url, "title", title, "sourceType", type);
    }

    /** The product named by a copied code (or sku id) and its source type. */
    public String buildGoodDetailParams(Context context, String code, String skuId, int type) {
        // Both code and skuId are always added, and a null one is added as JSON null.
        return with(context, "code", code, "skuId", skuId, "sourceType", type);
    }
}
