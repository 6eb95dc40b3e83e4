/*
 * Receives the WeChat Open SDK callback after an authorization request and passes the outcome to
 * the rest of the app through a broadcast limited to this package. onCreate and onNewIntent both
 * hand the current intent to the SDK, which then calls onResp on this activity. onResp turns the
 * SDK error code into an app status with toAuthStatus and sends it with the auth code. The
 * activity then closes, whatever kind of response arrived.
 */
package com.dk.discount.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Receivers must listen for this action and read the two extras below; the status is one of
     * the values returned by toAuthStatus.
     */
    public static final String ACTION_AUTH_RESULT = "com.dk.discount.weixin_auth.action";

    public static final String EXTRA_RESULT_STATUS = "RESULT_STATUS";

    public static final String EXTRA_AUTH_CODE = "authCode";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, null);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent in step with the newest launch, so a callback that reuses this
        // activity is parsed from the new intent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信授权结果返回
            Log.i(WXEntryActivity.class.getSimpleName(),
                    resp.errCode + ", " + resp.errStr);
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;

            // 发广播通知结果
            Intent intent = new Intent();
            // Setting the package means the broadcast reaches only receivers inside this app.
            intent.setPackage(this.getPackageName());
            intent.setAction(ACTION_AUTH_RESULT);
            intent.putExtra(EXTRA_RESULT_STATUS, toAuthStatus(resp.errCode));
            intent.putExtra(EXTRA_AUTH_CODE, code);
            sendBroadcast(intent);

            // 结束界面
            finish();
        } else {
            // Responses of any other type bring no data, so the activity just closes.
            finish();
        }
    }

    /**
     * Maps SDK error codes to app statuses: ERR_OK gives 0; a failed send, denied auth or
     * unsupported request gives 2; a user cancel gives 3; any other code falls to 1.
     */
    private int toAuthStatus(int errorCode) {
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_OK:
                return 0;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                return 2;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return 3;
            default:
                return 1;
        }
    }
}
