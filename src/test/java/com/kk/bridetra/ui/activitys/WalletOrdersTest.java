/*
 * Robolectric tests that run the wallet, the cash and coin withdrawal sheets and the order list
 * against the shared StubServer, and check both the screens and the stub user's record. Each test
 * signs in a new stub user holding 25300 coins and 1234 cash cents. Before that it empties the
 * server's request log, so calls() counts only this test's requests. Screens load their data
 * through server requests, so the tests wait with idleUntil for the expected text instead of
 * asserting straight after setup. The user's coins and cashCents fields are read directly to prove
 * what the server itself recorded.
 */
package com.kk.bridetra.ui.activitys;

import static com.kk.bridetra.TestSupport.clickPastGuard;
import static com.kk.bridetra.TestSupport.idleUntil;
import static com.kk.bridetra.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.UserManager;
import com.google.gson.Gson;
import com.kk.bridetra.R;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.model.WithDrawModel;
import com.kk.bridetra.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletOrdersTest {

    private StubServer server;
    private StubServer.User user;

    @Before
    public void signIn() {
        server = TestSupport.server();
        // calls() counts this test's requests only: other screens' tests ask for orders too.
        server.received.clear();
        user = server.newUser();
        // With 25300 coins and 1234 cents, the wallet reads "12.34" yuan. At 10000 coins per yuan
        // the exchange can move 2 whole yuan and leave 5300 coins.
        user.coins = 25300;
        user.cashCents = 1234;
        // Both token and id go into the UserManager singleton, so every app request in the test is
        // made as this user; signOut clears them for the next test.
        UserManager.getInstance().saveAuthorization(user.token);
        UserManager.getInstance().saveUserId(String.valueOf(user.id));
    }

    @After
    public void signOut() {
        UserManager.getInstance().clearSession();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int calls(String url) {
        String path = URI.create(url).getPath();
        synchronized (server.received) {
            return (int) server.received.stream().filter(c -> c.path.equals(path)).count();
        }
    }

    @Test
    public void walletShowsBalancesAndTheCashWithdrawalShowsAFreshCodeEachCountdown() {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The cash value comes from a server reply, so the test waits for it; 1234 cents shows as
        // "12.34".
        idleUntil(() -> text(wallet, R.id.cash_value).equals("12.34"));
        assertEquals("25300", text(wallet, R.id.coin_value));
        assertEquals("10000金币=1元", text(wallet, R.id.coin_tips));

        clickPastGuard(wallet.findViewById(R.id.cash_withdraw));
        Intent intent = nextStartedActivity(wallet);
        assertEquals(WithdrawCashActivity.class.getName(), intent.getComponent().getClassName());
        // The wallet hands the fetched account to the sheet as the serializable extra
        // "withdraw_object". The expected nickname and code are read from it rather than
        // hard-coded.
        WithDrawModel.WechatInfo account = ((WithDrawModel) intent.getSerializableExtra("withdraw_object")).getResult();
        WithdrawCashActivity sheet = Robolectric.buildActivity(WithdrawCashActivity.class, intent).setup().get();
        assertTrue(text(sheet, R.id.withdraw_tips).contains(account.getWechatNickname()));
        // Either 59 or 60 is accepted because the first one-second tick may or may not have run by
        // the time setup returns.
        assertTrue(text(sheet, R.id.withdraw_timer).matches("验证码：" + account.getVcode() + "（(59|60)秒后刷新）"));

        // The baseline is taken before the clock moves, so the wait below needs exactly one new
        // account request.
        int before = calls(AppConstants.WITHDRAW_ACCOUNT_URL);
        // Sixty-one seconds of main-looper time is one second past the 60-second life of the code,
        // which ends the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The countdown's end fetches a new code and counts its time to live again.
        idleUntil(() -> calls(AppConstants.WITHDRAW_ACCOUNT_URL) == before + 1
                && text(sheet, R.id.withdraw_timer).matches("验证码：\\d{6}（(59|60)秒后刷新）"));
    }

    @Test
    public void aClosedCashWithdrawalKeepsNoCountdownAndTakesNoNewCode() throws InterruptedException {
        // The account is built from JSON by hand, so the sheet opens without a server fetch. A
        // 60-second life and code 123456 let the timer text be matched exactly.
        WithDrawModel account = new Gson().fromJson(
                "{code:'200',result:{vcodeTtl:60,vcode:'123456',wechatQrcode:'',wechatNickname:'n'}}", WithDrawModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity.class).putExtra("withdraw_object", account);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Destroyed by the system (as on a rotation), not closed by the user: its countdown ends with it.
        ActivityController<WithdrawCashActivity> rotated = Robolectric.buildActivity(WithdrawCashActivity.class, intent).setup();
        rotated.pause().stop().destroy();
        // The 61 seconds pass only after destroy. The timer still reads the first code at 59 or
        // 60, which shows that no tick and no refresh ran after destroy.
        looper.idleFor(Duration.ofSeconds(61));
        assertTrue(text(rotated.get(), R.id.withdraw_timer).matches("验证码：123456（(59|60)秒后刷新）"));

        // Closed while the countdown's request for a new code is on its way: the reply starts nothing.
        WithdrawCashActivity sheet = Robolectric.buildActivity(WithdrawCashActivity.class, intent).setup().get();
        TestSupport.waitPastClickGuard();
        // This time the countdown ends while the sheet is open, which sends the request for a new
        // code.
        looper.idleFor(Duration.ofSeconds(61));
        // The sheet is cancelled while that request is still on its way.
        sheet.findViewById(R.id.withdraw_cash_cancel).performClick();
        // Real time is polled for up to 10 s while the main looper has nothing queued. The reply,
        // posted from the network side, makes the looper busy and ends the loop; idle() then runs
        // it.
        for (long end = System.currentTimeMillis() + 10_000; looper.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until the reply is queued
        }
        looper.idle();
        // The old code is still shown, so the late reply changed nothing on the closed sheet.
        assertTrue(text(sheet, R.id.withdraw_timer).contains("123456"));
    }

    @Test
    public void coinExchangeMovesWholeYuanToCashAndTheWalletShowsItOnReturn() {
        // The controller is kept so the wallet can be paused and resumed later, as on returning
        // from the sheet.
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = controller.get();
        idleUntil(() -> text(wallet, R.id.coin_value).equals("25300"));

        clickPastGuard(wallet.findViewById(R.id.coin_withdraw));
        WithdrawCoinActivity sheet = Robolectric.buildActivity(WithdrawCoinActivity.class, nextStartedActivity(wallet)).setup().get();
        // 25300 coins / 10000 per yuan gives 2 whole yuan; the remaining 5300 coins are not
        // exchangeable.
        assertEquals("您现在有25300金币，可兑换人民币2元", text(sheet, R.id.withdraw_tips));
        clickPastGuard(sheet.findViewById(R.id.to_charge));
        idleUntil(sheet::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // On the server, 25300 − 20000 = 5300 coins and 1234 + 200 = 1434 cents.
        assertEquals(5300, user.coins);
        assertEquals(1434, user.cashCents);

        // Resuming makes the wallet show the new server values, 14.34 yuan and 5300 coins.
        controller.pause().resume();
        idleUntil(() -> text(wallet, R.id.cash_value).equals("14.34"));
        assertEquals("5300", text(wallet, R.id.coin_value));
    }

    private static RecyclerView list(OrderListActivity activity) {
        return activity.findViewById(R.id.rv_order_list);
    }

    /** A row's view, scrolled on screen. */
    private static TextView rowView(OrderListActivity activity, int position, int id) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        // A holder exists only for a row the scroll has laid out, so the test waits for the layout
        // pass.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static TextView claimButton(OrderListActivity activity, int position) {
        return rowView(activity, position, R.id.tv_order_get);
    }

    @Test
    public void ordersComeInPagesOfTwelveAndAnOrderPaysItsCoinsOnce() {
        // Baseline for the two page requests counted below.
        int pagesBefore = calls(AppConstants.ORDER_LIST_URL);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // More than 12 items means the first 12 orders plus the footer row.
        idleUntil(() -> list(orders).getAdapter().getItemCount() > 12);
        RecyclerView list = list(orders);
        list.scrollToPosition(12);
        // The footer's coming into view asks for page 2, whose 3 orders follow the first 12.
        idleUntil(() -> list.getAdapter().getItemCount() == 15 + 1);
        // One request for page 1 and one for page 2.
        assertEquals(pagesBefore + 2, calls(AppConstants.ORDER_LIST_URL));
        // Row 14 is the last of page 2's three orders.
        assertEquals("收纳盒", rowView(orders, 14, R.id.tv_order_goods_name).getText().toString());

        // A second list, opened before the claim, still offers the same order.
        OrderListActivity stale = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        idleUntil(() -> list(stale).getAdapter().getItemCount() >= 12);

        TextView claim = claimButton(orders, 0);
        assertEquals("领取奖励", claim.getText().toString());
        clickPastGuard(claim);
        // The claim credits 3000 coins on the server and relabels the row "已领取".
        idleUntil(() -> user.coins == 25300 + 3000 && claimButton(orders, 0).getText().toString().equals("已领取"));

        TextView staleClaim = claimButton(stale, 0);
        assertEquals("领取奖励", staleClaim.getText().toString());
        // The stale list still offers the claim, and its click does reach the server (one more
        // request). The server answers with the "已领取" toast and pays nothing, so the total stays
        // at 28300.
        int before = calls(AppConstants.GET_COIN_URL);
        clickPastGuard(staleClaim);
        idleUntil(() -> calls(AppConstants.GET_COIN_URL) == before + 1 && "已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25300 + 3000, user.coins);
    }
}
