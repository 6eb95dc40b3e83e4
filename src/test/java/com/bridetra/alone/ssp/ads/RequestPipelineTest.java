/*
 * Sends requests through RequestFacade's request manager to the TestSupport server, then checks
 * what reaches the server and what the RequestCallback receives. The cases are a parsed success on
 * the main thread, a failure code for an unparsable reply, and, for an expired session, a local
 * broadcast plus a logout bus event with no callback at all. Recorder captures the callback, and
 * lastCall finds the matching request on the server side. The session and the exchange rate are
 * static, so tearDown resets both after each test.
 */
package com.bridetra.alone.ssp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kk.bridetra.BusRecorder;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.model.BaseModel;
import com.kk.bridetra.server.AppRoutes;
import com.kk.bridetra.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    /** Records what a request's callback got, and on which thread. */
    static class Recorder implements RequestCallback {
        /**
         * One "success" or "failure" per callback, so a second callback or a missing one shows in
         * the list's text.
         */
        final List<String> events = new ArrayList<>();
        String data;
        int dataType;
        int errorCode;
        boolean onMainThread;

        @Override
        public void onSuccess(int dataType, String data, int methodID) {
            this.dataType = dataType;
            this.data = data;
            // Compares loopers to record whether the callback was delivered on the main thread,
            // whatever thread made the request.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            events.add("success");
        }

        @Override
        public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
            this.dataType = dataType;
            this.errorCode = errorCode;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            events.add("failure");
        }
    }

    private final KanWanApplication app = (KanWanApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UserManager.getInstance().clearSession();
        // The served exchange rate is static on AppRoutes; putting back 10000 keeps the 5000 set
        // by the first test from leaking into later tests.
        AppRoutes.exchangeRate = 10000;
    }

    private static String path(String url) {
        // Only the path is kept, so lastCall matches a URL whatever its host, port or query
        // string.
        return URI.create(url).getPath();
    }

    @Test
    public void requestGoesOutWithTheParamBodyAndComesBackParsedOnTheMainThread() {
        StubServer server = TestSupport.server();
        StubServer.User user = server.newUser();
        UserManager.getInstance().saveAuthorization(user.token);
        UserManager.getInstance().saveUserId(String.valueOf(user.id));
        // The reply must contain 5000, tying the parsed data to this server state.
        AppRoutes.exchangeRate = 5000;
        Recorder rec = new Recorder();

        // The dataType passed here must come back unchanged in onSuccess.
        RequestFacade.getRequestManager().sendRequest(AppConstants.CONFIG_LIST_URL, 54,
                AdParamFactory.getInstance().buildParams(app), rec);
        TestSupport.idleUntil(() -> !rec.events.isEmpty());

        assertEquals("[success]", rec.events.toString());
        assertEquals(54, rec.dataType);
        assertTrue(rec.onMainThread);
        assertEquals("200", ModelParser.fromJson(rec.data, BaseModel.class).getCode());
        assertTrue(rec.data.contains("\"exchangeRate\":5000"));
        StubServer.Call call = lastCall(server, AppConstants.CONFIG_LIST_URL);
        // The token goes out as the Authorization header and the user id as a parameter, along
        // with os set to android by the param factory.
        assertEquals(user.token, call.header("Authorization"));
        assertEquals(String.valueOf(user.id), call.param("userId"));
        assertEquals("android", call.param("os"));
    }

    @Test
    public void requestBeforeLoginStillGoesOut() {
        StubServer server = TestSupport.server();
        assertTrue(UserManager.getInstance().isLoggedOut());
        Recorder rec = new Recorder();

        RequestFacade.getRequestManager().sendRequest(AppConstants.stateLogUrl, 27,
                AdParamFactory.getInstance().buildEventParams(app, "app_load", null, null), rec);
        TestSupport.idleUntil(() -> !rec.events.isEmpty());

        assertEquals("[success]", rec.events.toString());
        assertEquals("app_load", lastCall(server, AppConstants.stateLogUrl).param("event"));
        // The event name must reach both the request parameters and the server's recorded BI
        // events.
        assertEquals("app_load", AppRoutes.biEvents.get(AppRoutes.biEvents.size() - 1).get("event").getAsString());
    }

    @Test
    public void replyThatIsNoJsonFailsWith1000() {
        StubServer server = TestSupport.server();
        // This route answers with an HTML body instead of JSON, so parsing the reply fails.
        server.routes.put("/test/garbage", call -> {
            StubServer.Raw raw = new StubServer.Raw();
            raw.body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            return raw;
        });
        Recorder rec = new Recorder();

        RequestFacade.getRequestManager().sendRequest(AppConstants.BASE_URL + "test/garbage", 3, "{}", rec);
        TestSupport.idleUntil(() -> !rec.events.isEmpty());

        assertEquals("[failure]", rec.events.toString());
        // An unparsable reply gives error code 1000, and ModelParser returns null for the same
        // text rather than throwing.
        assertEquals(1000, rec.errorCode);
        assertNull(ModelParser.fromJson("<html>busy</html>", BaseModel.class));
    }

    @Test
    public void expiredAccountBroadcastsAndPostsLogoutOnTheBus() {
        StubServer server = TestSupport.server();
        // The route demands a user, and the stale token matches none, so the server refuses the
        // call.
        server.routes.put("/test/private", call -> call.requireUser());
        UserManager.getInstance().saveAuthorization("stale-token");
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("account.expired.action"));
        BusRecorder bus = new BusRecorder(BroadcastAction.LOGOUT_ACTION);
        Recorder rec = new Recorder();

        RequestFacade.getRequestManager().sendRequest(AppConstants.BASE_URL + "test/private", 3, "{}", rec);
        TestSupport.idleUntil(() -> !broadcasts.isEmpty() && !bus.types.isEmpty());

        assertEquals("[account.expired.action]", broadcasts.toString());
        assertEquals("[LOGOUT_ACTION]", bus.types.toString());
        // An expired account is handled only through the broadcast and the bus; neither onSuccess
        // nor onFailure is called.
        assertTrue(rec.events.isEmpty());
        bus.unregister();
    }

    @Test
    public void viewClicksAndRawTouchesKeepSeparateClocks() {
        // Waits out the guard so clicks made earlier in the run do not count as recent.
        TestSupport.waitPastClickGuard();
        assertFalse(ClickFilter.isFastClick());
        assertFalse(ClickFilter.isFastClick(null));
        // The no-argument check did not start the clock that the argument check uses, so the first
        // isFastClick(null) is not fast but the second, right after it, is.
        assertTrue(ClickFilter.isFastClick(null));
    }

    private static StubServer.Call lastCall(StubServer server, String url) {
        // The server records calls on its own thread, so the list is searched under its lock,
        // newest first, to get the latest request to the path.
        synchronized (server.received) {
            for (int i = server.received.size() - 1; i >= 0; i--) {
                if (server.received.get(i).path.equals(path(url))) {
                    return server.received.get(i);
                }
            }
        }
        throw new AssertionError("no call to " + url);
    }
}
