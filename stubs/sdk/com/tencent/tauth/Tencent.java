/*
 * Stand-in for the QQ Open SDK's entry point (com.tencent.tauth.Tencent), a sign-in and share service
 * that is not served and can't be had here. It keeps the SDK's calls and answers each one through the
 * caller's IUiListener on the main thread, as the QQ app would after it returns:
 * - login: the QQ account of this device (an openid kept per app id) with a fresh access token;
 * - shareToQQ / shareToQzone / publishToQzone: complete when the request names what it shares
 *   (a page with its target URL, or a local image that exists), an error otherwise.
 * Answers come straight back, so onActivityResultData has nothing pending and returns false.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class Tencent {
    /** req_type of a page share (title, summary, targetUrl, imageUrl). */
    private static final int SHARE_PAGE = 1;
    /** req_type of a publish of local images to Qzone. */
    private static final int PUBLISH_IMAGES = 3;
    /** req_type of a local image share (imageLocalUrl). */
    private static final int SHARE_IMAGE = 5;
    private static final int ERROR_PARAM = -6;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Unlike the QQ SDK, which starts the QQ app or an authorization web page from this activity
     * for the user to approve, this login shows nothing and never uses the activity, and the scope
     * is only echoed back in the answer.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE);
        String key = "openid_" + appId;
        if (!prefs.contains(key)) {
            prefs.edit().putString(key, UUID.randomUUID().toString().replace("-", "").toUpperCase()).apply();
        }
        openId = prefs.getString(key, null);
        accessToken = UUID.randomUUID().toString().replace("-", "");
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", 7776000);
            response.put("scope", scope);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response, null);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    /**
     * No QQ app or share screen opens here, unlike the SDK; only targetUrl, or the image file for
     * an image share, is checked, so title, summary and other keys are never looked at.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", SHARE_PAGE);
        String missing = null;
        if (type == SHARE_IMAGE) {
            String path = params.getString("imageLocalUrl");
            missing = path != null && new File(path).isFile() ? null : "imageLocalUrl";
        } else if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            missing = "targetUrl";
        }
        answerShare(listener, missing);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener, TextUtils.isEmpty(params.getString("targetUrl")) ? "targetUrl" : null);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        String missing = params.getInt("req_type") != PUBLISH_IMAGES || images == null || images.isEmpty() ? "imageUrl" : null;
        for (int i = 0; missing == null && i < images.size(); i++) {
            missing = new File(images.get(i)).isFile() ? null : "imageUrl";
        }
        answerShare(listener, missing);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        return false;
    }

    private static void answerShare(IUiListener listener, String missing) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response, missing == null ? null : new UiError(ERROR_PARAM, "missing " + missing, null));
    }

    private static void answer(final IUiListener listener, final JSONObject response, final UiError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
