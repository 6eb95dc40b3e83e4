/*
 * Keeps the session in a private preferences file that is read fresh on each call; the last
 * login's user object is held only in memory. Login goes through LoginActivity, and its result
 * returns through a headless fragment to the caller's callback; logout only clears local state.
 * Third-party sign-in branches on the platform string: WeChat answers through a one-shot
 * broadcast, QQ through the Tencent SDK's listener. Whether someone is logged in rests solely on
 * the stored authorization being non-empty.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.dk.discount.wxapi.WXEntryActivity;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.model.UserJson;
import com.kk.bridetra.ui.activitys.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The signed-in session: the Authorization value ("kkuserid_&&_accessToken") and the user id,
 * kept in the app's preferences. The login, logout and third-party flows start here.
 */
public class UserManager {

    /**
     * This one file holds both keys, so clearSession's clear wipes the token and the id together.
     */
    private static final String PREFS = "kk_user_session";
    private static final String KEY_AUTHORIZATION = "authorization";
    private static final String KEY_USER_ID = "user_id";
    private static final UserManager instance = new UserManager();
    /** The placeholders the share screen uses too: the app's ids at WeChat and QQ. */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Kept in memory only: it is never written to preferences, and clearSession drops it.
     */
    private UserJson.ResultBean userBean;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // Goes through the application instance, so the session can be read without any activity
        // context.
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
        // Returns exactly what getAuthorization returns, so the web token and the request header
        // always agree.
        return getAuthorization();
    }

    /** The user the last login answered with (id and token). */
    public void setUserBean(UserJson.ResultBean userBean) {
        this.userBean = userBean;
    }

    public void saveUserId(String userId) {
        prefs().edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserId() {
        return prefs().getString(KEY_USER_ID, "");
    }

    /** The signed-in user's id, or null while logged out. */
    public String getSignedInUserId() {
        // For example, if an id is stored but the authorization was cleared, this answers null
        // while getUserId still answers the id.
        return isLoggedOut() ? null : getUserId();
    }

    public boolean isLoggedOut() {
        return getAuthorization().isEmpty();
    }

    /** Forgets the user and the token (logout, or the server's account-expired answer). */
    public void clearSession() {
        userBean = null;
        // Removes every key in the session file. apply updates the in-memory values at once, so
        // isLoggedOut is true right after this returns.
        prefs().edit().clear().apply();
    }

    /**
     * Opens the login screen; when it closes, the callback gets 0 and the user id after a login,
     * or the screen's cancel code (-1) and text. The screen answers RESULT_OK either way: only
     * its extra tells a cancel apart.
     */
    public void startLogin(Activity activity, LoginCallback callback) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Without a callback nobody needs the result, so the screen starts plainly and no fragment
        // is added.
        if (callback == null) {
            activity.startActivity(intent);
            return;
        }
        LoginResultFragment fragment = new LoginResultFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss avoids an exception when the activity's state has already been
        // saved.
        activity.getFragmentManager().beginTransaction().add(fragment, LoginResultFragment.TAG).commitAllowingStateLoss();
        // Runs the add now, so the fragment is attached before it starts an activity; an
        // unattached fragment cannot call startActivityForResult.
        activity.getFragmentManager().executePendingTransactions();
        // Started from the fragment so that the result arrives in the fragment's onActivityResult.
        fragment.startActivityForResult(intent, LoginResultFragment.REQUEST_LOGIN);
    }

    /** A fragment without a view that receives the login screen's result for startLogin. */
    public static class LoginResultFragment extends Fragment {
        static final String TAG = "kk_login_result";
        static final int REQUEST_LOGIN = 0x4c47;
        LoginCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_LOGIN) {
                return;
            }
            // The fragment removes itself before answering, so each login leaves no fragment
            // behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // RESULT_OK with data yields the extra, which defaults to 0. Any other result, or
            // missing data, yields -1; for example, a back press with no data answers -1 and a
            // null text.
            int code = resultCode == Activity.RESULT_OK && data != null
                    ? data.getIntExtra("intent_key_callback_result_code", 0) : -1;
            String desc = data == null ? null : data.getStringExtra("intent_key_callback_result_desc");
            if (callback != null) {
                // The user id is read only on code 0, through getSignedInUserId, so it is null if
                // no token was stored.
                callback.onCallback(code, desc, code == 0 ? getInstance().getSignedInUserId() : null);
            }
        }
    }

    /** Ends the session here and answers 0 (success). */
    public void logout(Activity activity, LoginCallback callback) {
        // Only local state is cleared: no request reaches the server.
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

    /**
     * Third-party sign-in: "wx" sends WeChat an authorization request, whose answer comes back
     * through WXEntryActivity's broadcast as (status, "", code, null); "qq" signs in with the QQ
     * SDK and answers (0, "", openid, access token). Status 0 is success, 1 another failure,
     * 2 failed or denied, 3 cancelled.
     */
    public void authorize(Activity activity, String platform, final AuthCallback callback) {
        if ("wx".equals(platform)) {
            authorizeWeChat(activity, callback);
        } else if ("qq".equals(platform)) {
            Tencent.createInstance(QQ_APP_ID, activity).login(activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // The QQ SDK's success response is cast to a JSONObject; a missing openid or
                    // token comes out as an empty string.
                    JSONObject json = (JSONObject) response;
                    callback.onAuthResult(0, "", json.optString("openid"), json.optString("access_token"));
                }

                @Override
                public void onError(UiError error) {
                    callback.onAuthResult(2, error.errorMessage, null, null);
                }

                @Override
                public void onCancel() {
                    callback.onAuthResult(3, "", null, null);
                }
            });
        } else {
            // Any other platform, null included, answers status 1 with the platform named in the
            // text.
            callback.onAuthResult(1, platform + " sign-in is not available", null, null);
        }
    }

    private void authorizeWeChat(Activity activity, final AuthCallback callback) {
        // Registering on the application context lets the receiver outlive the calling activity
        // until the answer arrives.
        final Context app = activity.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first broadcast, so each request gets exactly one answer.
                app.unregisterReceiver(this);
                // A broadcast without a status extra answers 1.
                callback.onAuthResult(intent.getIntExtra(WXEntryActivity.EXTRA_RESULT_STATUS, 1), "",
                        intent.getStringExtra(WXEntryActivity.EXTRA_AUTH_CODE), null);
            }
        };
        IntentFilter filter = new IntentFilter(WXEntryActivity.ACTION_AUTH_RESULT);
        // From API 33 on, the flag keeps other apps from delivering this broadcast; older versions
        // lack the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        IWXAPI api = WXAPIFactory.createWXAPI(app, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The fixed state value travels with the request to WeChat.
        req.state = "kk_login";
        // When the request is not sent, no broadcast will come back, so the receiver is removed
        // here and the caller gets status 2.
        if (!api.sendReq(req)) {
            app.unregisterReceiver(receiver);
            callback.onAuthResult(2, "WeChat request not sent", null, null);
        }
    }
}
