/*
 * Drives the profile screens of a signed-in user under Robolectric against the stub server. The
 * tests cover binding and changing a phone with a code, the profile tab's rows and balances, error
 * and loading views on bad replies, and editing and saving the profile. They also cover the avatar
 * crop and upload, and logging out. setUp gives every test a new server user whose authorization
 * is known both to the server and to UserManager, so the screens' requests act on that user. Tests
 * act on views, then wait with idleUntil for a change on the server or on screen. Tests that swap
 * a route put the old one back in a finally block.
 */
package com.kk.bridetra.ui.activitys;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ConfirmDialog;
import com.bridetra.alone.ssp.ads.MyselfFragment;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AccountRoutes;
import com.kk.bridetra.server.StubServer;
import com.kk.bridetra.ui.KanWanBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The stub server from TestSupport; tests read and change its routes, recorded calls and users
     * directly.
     */
    private StubServer server;
    /**
     * The server-side user of this test; assertions read its fields after the screens have talked
     * to the server.
     */
    private StubServer.User user;

    /** Signs a new user in, as a finished login leaves the session. */
    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.newUser();
        // The id and token are joined with "_&&_". The same string keys usersByToken and is saved
        // in UserManager, so requests carrying it resolve to this user.
        String authorization = user.id + "_&&_" + user.token;
        server.usersByToken.put(authorization, user);
        UserManager.getInstance().saveAuthorization(authorization);
        UserManager.getInstance().saveUserId(String.valueOf(user.id));
    }

    /** Drops the answers still due to the screens of this test, so that none reaches them in a later test. */
    @After
    public void tearDown() {
        RequestFacade.getRequestManager().cancelAll();
    }

    /** Guarded rows ignore a second click within half a second. */
    private static void click(Activity activity, int id) {
        TestSupport.clickPastGuard(activity.findViewById(id));
    }

    /**
     * Returns the editor already through setup(), started with the user's nickname, sex "0" and an
     * empty intro, birthday and avatar URL.
     */
    private ModifyUserInfoActivity openProfileEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class)
                .putExtra("username", user.nickname).putExtra("userintro", "").putExtra("sex", "0")
                .putExtra("birthday", "").putExtra("head_url", "");
        return Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void bindingAPhoneNeedsItsCode() {
        // With isbind false, one code round binds the phone and finishes the screen; no old number
        // is checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("isbind", false);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        String phone = "13700000002";
        ((EditText) bind.findViewById(R.id.edt_Phone)).setText(phone);
        bind.findViewById(R.id.btnGetVerifycode).performClick();
        // AccountRoutes records each sent code under its phone, so the key appearing proves the
        // code request reached the server before the code is read back.
        idleUntil(() -> AccountRoutes.codes.containsKey(phone));
        ((EditText) bind.findViewById(R.id.edt_Verifycode)).setText(AccountRoutes.codes.get(phone));
        bind.findViewById(R.id.btn_bind).performClick();
        // The bind is checked on the server-side user and through the RESULT_OK the screen
        // returns.
        idleUntil(bind::isFinishing);
        assertEquals(phone, user.phone);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    @Test
    public void changingThePhoneFirstProvesTheOldOne() {
        // The user already owns this number, so the first code round proves the old phone.
        user.phone = "13700000003";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("isbind", true);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        EditText phone = bind.findViewById(R.id.edt_Phone);
        EditText code = bind.findViewById(R.id.edt_Verifycode);
        phone.setText("13700000003");
        // Both buttons are clicked twice in this test, so each click goes past the half-second
        // guard.
        click(bind, R.id.btnGetVerifycode);
        idleUntil(() -> AccountRoutes.codes.containsKey("13700000003"));
        code.setText(AccountRoutes.codes.get("13700000003"));
        click(bind, R.id.btn_bind);
        // Passing the old-number check empties the phone field and switches the prompt to asking
        // for the new phone; the empty field is the signal to go on.
        idleUntil(() -> phone.getText().length() == 0);
        assertEquals(bind.getString(R.string.kk_string_input_new_phone), ((TextView) bind.findViewById(R.id.tv_input_phone)).getText().toString());

        phone.setText("13700000004");
        click(bind, R.id.btnGetVerifycode);
        idleUntil(() -> AccountRoutes.codes.containsKey("13700000004"));
        code.setText(AccountRoutes.codes.get("13700000004"));
        click(bind, R.id.btn_bind);
        // The second round with the new number finishes the screen and stores that number on the
        // user.
        idleUntil(bind::isFinishing);
        assertEquals("13700000004", user.phone);
    }

    /**
     * Adds MyselfFragment to the base activity's content view with commitNow, so its views can be
     * found as soon as this returns.
     */
    private static KanWanBaseActivity showProfileTab() {
        KanWanBaseActivity host = Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyselfFragment.newInstance()).commitNow();
        return host;
    }

    /**
     * Counts recorded calls whose path is the tail of the user-info URL. The stream runs under the
     * lock on server.received so the list is not changed while it is counted.
     */
    private long userInfoCalls() {
        synchronized (server.received) {
            return server.received.stream().filter(c -> AppConstants.USER_INFO_URL.endsWith(c.path)).count();
        }
    }

    @Test
    public void profileRowsOpenAboutAndDownloadsAndABoundQqAccountReloadsTheUser() {
        // Marks the package the bind-account login looks for as installed, so the login button
        // goes ahead.
        TestSupport.installApp("com.tencent.mobileqq");
        KanWanBaseActivity host = showProfileTab();
        host.findViewById(R.id.cl_myself_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.cl_myself_download).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.cl_myself_bind_account).performClick();
        // The bind row starts its screen for a result; that intent is built into a real activity
        // so its result can be handed back to the host.
        Intent toBind = shadowOf(host).getNextStartedActivityForResult().intent;
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, toBind).setup().get();
        bind.findViewById(R.id.btn_qq_login).performClick();
        idleUntil(bind::isFinishing);
        // A non-empty qqOpenId on the server-side user shows the bind reached the server.
        assertTrue(!user.qqOpenId.isEmpty());
        // The tab's first load already fetches the user, so the count is taken only after that
        // call is seen. Delivering the bind result must then add at least one more user-info call.
        idleUntil(() -> userInfoCalls() > 0);
        long before = userInfoCalls();
        shadowOf(host).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        idleUntil(() -> userInfoCalls() > before);
    }

    @Test
    public void profileTabShowsTheUserAndBalances() {
        user.nickname = "小明";
        user.coins = 12345;
        // 678 cents must show as "6.78", that is divided by one hundred with two decimals; the
        // 12345 coins show as a plain integer.
        user.cashCents = 678;
        KanWanBaseActivity host = showProfileTab();
        TextView name = host.findViewById(R.id.tv_myself_user_name);
        TextView money = host.findViewById(R.id.tv_myself_money_count);
        idleUntil(() -> "小明".equals(name.getText().toString()) && "6.78".equals(money.getText().toString()));
        // The signature line shows "ID:" and two spaces before the user's id.
        assertEquals("ID:  " + user.id, ((TextView) host.findViewById(R.id.tv_myself_user_signature)).getText().toString());
        assertEquals("12345", ((TextView) host.findViewById(R.id.tv_myself_gold_count)).getText().toString());
        // A fresh user shows the unbound label.
        assertEquals("未绑定", ((TextView) host.findViewById(R.id.tv_myself_bind)).getText().toString());
    }

    @Test
    public void aMalformedOrRefusedUserReplyOffersTheRetry() {
        // Route keys are URL paths, so the full URL is cut to its path to find and replace the
        // user-info route.
        String info = URI.create(AppConstants.USER_INFO_URL).getPath();
        StubServer.Route served = server.routes.get(info);
        // The plain text "no user" is a malformed reply; the first load must bring up the
        // network-error layout.
        server.routes.put(info, call -> "no user");
        try {
            KanWanBaseActivity host = showProfileTab();
            View retry = host.findViewById(R.id.kk_layout_net_error);
            idleUntil(retry::isShown);
            // The retry then meets a refusal through ApiError, and the error layout must still be
            // shown afterwards.
            server.routes.put(info, call -> {
                throw new StubServer.ApiError("500", "busy");
            });
            retry.performClick();
            idleUntil(retry::isShown);
        } finally {
            // Put back even when an assertion fails, so later tests get the normal user route.
            server.routes.put(info, served);
        }
    }

    /** Has the server answer the path with an HTML error page; returns the route it had. */
    private StubServer.Route answerWithAnErrorPage(String path) {
        // The old route is returned for the caller to restore in a finally block.
        StubServer.Route served = server.routes.get(path);
        server.routes.put(path, call -> {
            // The route answers with the raw bytes of an HTML page instead of a structured reply.
            StubServer.Raw raw = new StubServer.Raw();
            raw.body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            return raw;
        });
        return served;
    }

    @Test
    public void aClaimLostOnTheWayTakesTheLoadingViewAway() {
        String claim = URI.create(AppConstants.GET_COIN_URL).getPath();
        StubServer.Route served = answerWithAnErrorPage(claim);
        try {
            KanWanBaseActivity host = showProfileTab();
            TextView claimFirst = host.findViewById(R.id.tv_myself_order_get_one);
            // Waits until the first order row shows its claim label before clicking it.
            idleUntil(() -> "领取奖励".equals(claimFirst.getText().toString()));
            claimFirst.performClick();
            // The unreadable claim reply ends in the "receive data error" toast. The loading view
            // shown for the claim must be gone by then.
            idleUntil(() -> "receive data error".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, host.findViewById(R.id.kk_loading_view).getVisibility());
        } finally {
            server.routes.put(claim, served);
        }
    }

    @Test
    public void confirmDialogKeepsTheNegativeButtonsVisibility() {
        KanWanBaseActivity host = Robolectric.buildActivity(KanWanBaseActivity.class).setup().get();
        // The third argument sets the button's visibility; show() must not turn the hidden button
        // visible again.
        ConfirmDialog dialog = new ConfirmDialog(host).setNegativeButton("确定", v -> { }, View.GONE);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnB).getVisibility());
    }

    @Test
    public void editedProfileIsSavedWithAPaddedBirthday() {
        ModifyUserInfoActivity editor = openProfileEditor();
        ((EditText) editor.findViewById(R.id.edt_username)).setText("新名字");
        ((EditText) editor.findViewById(R.id.edt_user_intro)).setText("你好");
        // The sex and birthday rows are guarded, so these clicks go past the guard. Picking female
        // must save sex 2.
        click(editor, R.id.ll_user_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_female).performClick();
        click(editor, R.id.ll_user_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months count from zero, so (2024, 2, 5) is March 5th. It must be saved as
        // "2024-03-05", with month and day padded to two digits.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback posted by the positive button before saving.
        shadowOf(Looper.getMainLooper()).idle();
        click(editor, R.id.btn_save);
        idleUntil(() -> "新名字".equals(user.nickname));
        assertEquals("你好", user.intro);
        assertEquals(2, user.sex);
        assertEquals("2024-03-05", user.birthday);
    }

    @Test
    public void croppedAvatarIsUploadedAndServed() throws Exception {
        uploadCroppedAvatar();
        // The upload leaves a URL on the user. Opening it and reading one byte shows the server
        // serves the stored file.
        idleUntil(() -> !user.avatar.isEmpty());
        try (InputStream in = new URL(user.avatar).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void anAvatarUploadAnsweredWithAnErrorPageLeavesTheEditorOpen() throws Exception {
        String upload = URI.create(AppConstants.UPLOAD_PICTURE_URL).getPath();
        StubServer.Route served = answerWithAnErrorPage(upload);
        try {
            ModifyUserInfoActivity editor = uploadCroppedAvatar();
            // Once the upload call is seen, the main looper is idled for a full second of wall
            // time, so late handling of the error page has run before the editor is checked.
            idleUntil(() -> server.received.stream().anyMatch(c -> c.path.equals(upload)));
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(editor.isFinishing());
        } finally {
            server.routes.put(upload, served);
        }
    }

    private ModifyUserInfoActivity uploadCroppedAvatar() throws Exception {
        // Writes a 400 by 200 PNG into the app cache as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ModifyUserInfoActivity editor = openProfileEditor();
        editor.cropHeaderImage(Uri.fromFile(picture));
        // peek reads the crop intent without taking it off the started-activity queue.
        Intent toCrop = shadowOf(editor).peekNextStartedActivityForResult().intent;
        ClipHeaderImageActivity crop = Robolectric.buildActivity(ClipHeaderImageActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.tv_clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Handing the crop's result back to the editor is what starts the upload.
        shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return editor;
    }

    @Test
    public void logoutEndsTheSession() {
        ModifyUserInfoActivity editor = openProfileEditor();
        // The right title opens the logout confirmation. Its btnB confirms, which finishes the
        // editor and leaves UserManager logged out.
        click(editor, R.id.tv_right_title);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnB).performClick();
        idleUntil(editor::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedOut());
    }
}
