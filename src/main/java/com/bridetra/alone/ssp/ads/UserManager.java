package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kk.bridetra.KanWanApplication;

/**
 * The signed-in session: the Authorization value ("kkuserid_&&_accessToken") and the user id,
 * kept in the app's preferences. The login, logout and third-party flows start here.
 */
public class UserManager {

    private static final String PREFS = "kk_user_session";
    private static final String KEY_AUTHORIZATION = "authorization";
    private static final String KEY_USER_ID = "user_id";
    private static final UserManager instance = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return KanWanApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveAuthorization(String authorization) {
        prefs().edit().putString(KEY_AUTHORIZATION, authorization).apply();
    }

    /** The Authorization header value; "" while logged out, since a request can't carry null. */
    public String getAuthorization() {
        return prefs().getString(KEY_AUTHORIZATION, "");
    }

    /** The session token that web pages ask for. */
    public String getAuthExtra() {
        return getAuthorization();
    }

    public void saveUserId(String userId) {
        prefs().edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserId() {
        return prefs().getString(KEY_USER_ID, "");
    }

    /** The signed-in user's id, or null while logged out. */
    public String getUserInfo() {
        return isLoggedOut() ? null : getUserId();
    }

    public boolean isLoggedOut() {
        return getAuthorization().isEmpty();
    }

    /** Forgets the user and the token (logout, or the server's account-expired answer). */
    public void clearSession() {
        prefs().edit().clear().apply();
    }

    /** Opens the login screen. Answering the callback when it closes is the login flow's part. */
    public void startLogin(Activity activity, LoginCallback callback) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.kk.bridetra.ui.activitys.LoginActivity");
        activity.startActivity(intent);
    }

    /** Ends the session here and answers 0 (success). */
    public void logout(Activity activity, LoginCallback callback) {
        clearSession();
        if (callback != null) {
            callback.onCallback(0, "", null);
        }
    }

    /**
     * Fetches the signed-in user's info; the callback (may be null) gets 0 and the raw reply, or
     * the failure code and message.
     */
    public void refreshUserInfo(Context context, final LoginCallback callback) {
        RequestFacade.getRequestManager().sendRequest(AppConstants.USER_INFO_URL, 13,
                AdParamFactory.getInstance().buildParams(context), new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        if (callback != null) {
                            callback.onCallback(0, "", data);
                        }
                    }

                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onCallback(errorCode, errorMsg, null);
                        }
                    }
                });
    }

    /** Third-party sign-in ("wx" or "qq"); with no such service present it answers failure 1. */
    public void authorize(Activity activity, String platform, AuthCallback callback) {
        callback.onAuthResult(1, platform + " sign-in is not available", null, null);
    }
}
