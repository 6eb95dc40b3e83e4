/*
 * Drives LoginActivity the way the app starts it and checks both the session and the answer the
 * caller receives. startLogin asks UserManager to log in from a bare host activity, then builds
 * the login screen from the intent the host started for a result. finishLogin hands the closed
 * screen's result code and intent back to the host, which runs the callback that fills answer and
 * answerText. Server state is read directly from the stub server: generated verification codes,
 * users by token, and the list of received calls.
 */
package com.kk.bridetra.ui.activitys;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bridetra.alone.ssp.ads.UserManager;
import com.dk.discount.wxapi.WXEntryActivity;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AccountRoutes;
import com.kk.bridetra.server.StubServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private Application app;
    private Activity host;
    /**
     * Set by the login callback; both stay null until finishLogin delivers a result.
     */
    private Integer answer;
    private String answerText;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // UserManager is a shared singleton, so clearing its session makes every test start logged
        // out.
        UserManager.getInstance().clearSession();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the login screen the way the app does, from a screen that waits for the answer. */
    private LoginActivity startLogin() {
        UserManager.getInstance().startLogin(host, (code, msg, data) -> {
            answer = code;
            answerText = msg;
        });
        // peek keeps the started intent in place, because finishLogin takes it later to match the
        // result to its request.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Hands the closed login screen's result back to the screen that started it. */
    private void finishLogin(LoginActivity login) {
        ShadowActivity shadow = shadowOf(login);
        // receiveResult needs the original request intent to find its request; the result code and
        // data are what the login screen set when it finished.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    private StubServer.User signedInUser() {
        // The stub server keys users by the token the app now holds, so this finds the account the
        // app signed into.
        return server.usersByToken.get(UserManager.getInstance().getAuthorization());
    }

    @Test
    public void phoneLoginRefusesAWrongCodeThenSignsInAndAnswersTheCaller() {
        LoginActivity login = startLogin();
        String phone = "13900000001";
        ((EditText) login.findViewById(R.id.edt_Phone)).setText(phone);
        login.findViewById(R.id.btnGetVerifycode).performClick();
        // The real code is read from what the server generated for this phone number.
        idleUntil(() -> AccountRoutes.codes.containsKey(phone));
        String code = AccountRoutes.codes.get(phone);
        EditText codeInput = login.findViewById(R.id.edt_Verifycode);

        // Any code other than the real one: 1111 if the real code is 0000, otherwise 0000. For
        // example, a real code of 4821 gives 0000.
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login_regist).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().isLoggedOut());
        // A refused code must leave the screen open and the user still logged out.
        assertFalse(login.isFinishing());

        codeInput.setText(code);
        login.findViewById(R.id.btn_login_regist).performClick();
        idleUntil(login::isFinishing);
        assertEquals(phone, signedInUser().phone);
        // UserManager keeps the server's numeric user id as a string, so an id of 5 is stored as
        // "5".
        assertEquals(String.valueOf(signedInUser().id), UserManager.getInstance().getUserId());

        finishLogin(login);
        // 0 is the code the callback gets for a successful login.
        assertEquals(Integer.valueOf(0), answer);
    }

    @Test
    public void closingTheLoginScreenAnswersTheCallerWithCancel() {
        LoginActivity login = startLogin();
        login.onBackPressed();
        finishLogin(login);
        // Backing out gives the caller code -1 and the cancel text.
        assertEquals(Integer.valueOf(-1), answer);
        assertEquals("登录取消", answerText);
        assertTrue(UserManager.getInstance().isLoggedOut());
    }

    @Test
    public void loginReplyOfAnotherShapeLeavesTheScreenOpen() {
        // The original routes are saved so the finally block can restore them for later tests on
        // the same server.
        StubServer.Route phone = server.routes.get("/api/login/mobile");
        StubServer.Route third = server.routes.get("/api/login/third");
        StubServer.Route odd = call -> {
            StubServer.Raw raw = new StubServer.Raw();
            raw.contentType = "application/json";
            // Both login paths get this same reply: code "500" as a string, with an empty string
            // as result.
            raw.body = "{\"code\":\"500\",\"message\":\"busy\",\"result\":\"\"}".getBytes(StandardCharsets.UTF_8);
            return raw;
        };
        server.routes.put("/api/login/mobile", odd);
        server.routes.put("/api/login/third", odd);
        // Existing calls are counted first, so each wait below looks for exactly one new call on
        // its path.
        long phoneCalls = calls("/api/login/mobile");
        long thirdCalls = calls("/api/login/third");
        try {
            // QQ is made to look installed so that the QQ button goes on to its login request.
            TestSupport.installApp("com.tencent.mobileqq");
            LoginActivity login = startLogin();
            ((EditText) login.findViewById(R.id.edt_Phone)).setText("13900000002");
            ((EditText) login.findViewById(R.id.edt_Verifycode)).setText("1234");
            login.findViewById(R.id.btn_login_regist).performClick();
            // Waits until the request has reached the server and the latest dialog has closed, so
            // the screen has dealt with the reply.
            idleUntil(() -> calls("/api/login/mobile") == phoneCalls + 1 && !ShadowDialog.getLatestDialog().isShowing());
            login.findViewById(R.id.btn_qq_login).performClick();
            idleUntil(() -> calls("/api/login/third") == thirdCalls + 1 && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        } finally {
            server.routes.put("/api/login/mobile", phone);
            server.routes.put("/api/login/third", third);
        }
    }

    private long calls(String path) {
        // The list is read while holding its lock, since server threads add to it while the test
        // runs.
        synchronized (server.received) {
            return server.received.stream().filter(c -> c.path.equals(path)).count();
        }
    }

    @Test
    public void weChatLoginSignsInWithTheCodeWeChatDelivers() {
        TestSupport.installApp("com.tencent.mm");
        LoginActivity login = startLogin();
        login.findViewById(R.id.btn_wx_login).performClick();
        // The WeChat button starts an activity in the WeChat package, taken here from the
        // application's started activities.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        // WeChat's answer, in the form the SDK reads: a SendAuth response sent to WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresponse?appid=YOUR_WX_APP_ID";
        // assertTrue checks that send went through and started the intent aimed at
        // WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        // Building WXEntryActivity from that intent, as the system would, lets it read the
        // response and pass the code on.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        idleUntil(login::isFinishing);
        // The stub server stores the delivered auth code as the user's WeChat open id.
        assertEquals("wx-auth-code-1", signedInUser().wxOpenId);
        // The WeChat path finishes with a result intent that carries no extras.
        assertNull(shadowOf(login).getResultIntent().getExtras());
    }

    @Test
    public void qqLoginSignsInWithTheQqAccount() {
        TestSupport.installApp("com.tencent.mobileqq");
        LoginActivity login = startLogin();
        login.findViewById(R.id.btn_qq_login).performClick();
        idleUntil(login::isFinishing);
        // No response is faked here; the QQ button alone must end in an account whose QQ open id
        // is not empty.
        assertFalse(signedInUser().qqOpenId.isEmpty());
    }
}
