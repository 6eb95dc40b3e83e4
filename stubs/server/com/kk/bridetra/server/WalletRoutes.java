/*
 * Part of the server stand-in (see StubServer): the wallet and rebate-order routes. Balances come from
 * the user's coins and cash; the withdraw account answers the customer-service WeChat contact with a
 * fresh code and its time to live on every request; the coin exchange moves whole multiples of the
 * rate from coins to cash; each user gets their own copy of the orders in data/orders.json, served in
 * pages (with the goods pictures that GoodsRoutes serves), and an order's coins can be claimed once,
 * when it is claimable.
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WalletRoutes {

    /** How long a withdraw code lives, in seconds. */
    static final int VCODE_TTL = 60;
    static final String SERVICE_NICKNAME = "bridetra_kefu";
    static final String QRCODE_URL = AppConstants.BASE_URL + "api/account/qrcode.png";

    /** An order as the server keeps and answers it. */
    static class Order {
        String id;
        String imageUrl;
        String skuName;
        int coin;
        int coinStatus;
        /** Seconds until a settling order (status 4) becomes claimable; absent when not counting. */
        String countDown;
        String validCodeDesc;
        /** When a counting order becomes claimable, in epoch millis. */
        transient long settleAt;
    }

    private final Map<Long, List<Order>> ordersByUser = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public static void register(StubServer s) {
        WalletRoutes w = new WalletRoutes();
        s.routes.put(StubServer.path(AppConstants.ACCOUNT_INFO_URL), w::balance);
        s.routes.put(StubServer.path(AppConstants.WITHDRAW_ACCOUNT_URL), w::withdrawAccount);
        s.routes.put(StubServer.path(AppConstants.WITHDRAW_COIN_URL), w::exchange);
        s.routes.put(StubServer.path(AppConstants.WITHDRAW_URL), call -> contact());
        s.routes.put(StubServer.path(QRCODE_URL), call -> StubServer.dataFile("service_qrcode.png", "image/png"));
        s.routes.put(StubServer.path(AppConstants.ORDER_LIST_URL), w::orders);
        s.routes.put(StubServer.path(AppConstants.GET_COIN_URL), w::claim);
    }

    /** Cash (type 1, in cents) and coins (type 2) with the exchange rate. */
    private Object balance(StubServer.Call call) throws StubServer.ApiError {
        StubServer.User u = call.requireUser();
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (u) {
            result.add(balanceEntry(1, u.cashCents));
            result.add(balanceEntry(2, u.coins));
        }
        return result;
    }

    private static Map<String, Object> balanceEntry(int typeId, long balance) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("typeId", typeId);
        m.put("balance", balance);
        m.put("exchangeRate", AppRoutes.exchangeRate);
        return m;
    }

    private static Map<String, Object> contact() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("wechatQrcode", QRCODE_URL);
        m.put("wechatNickname", SERVICE_NICKNAME);
        return m;
    }

    /** The contact plus a new code that the user sends to customer service. */
    private Object withdrawAccount(StubServer.Call call) throws StubServer.ApiError {
        call.requireUser();
        Map<String, Object> m = contact();
        m.put("vcode", String.format("%06d", random.nextInt(1000000)));
        m.put("vcodeTtl", VCODE_TTL);
        return m;
    }

    private Object exchange(StubServer.Call call) throws StubServer.ApiError {
        StubServer.User u = call.requireUser();
        int coins = call.intParam("coin", 0);
        int rate = AppRoutes.exchangeRate;
        if (coins <= 0 || coins % rate != 0) {
            throw new StubServer.ApiError("400", "兑换金币须为" + rate + "的整数倍");
        }
        synchronized (u) {
            if (coins > u.coins) {
                throw new StubServer.ApiError("400", "金币不足");
            }
            u.coins -= coins;
            u.cashCents += coins / rate * 100L;
        }
        return null;
    }

    private Object orders(StubServer.Call call) throws StubServer.ApiError {
        StubServer.User u = call.requireUser();
        List<Order> all = ordersOf(u);
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("pageSize", 12));
        int from = Math.min(all.size(), (page - 1) * size);
        List<Order> result = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        synchronized (u) {
            for (Order o : result) {
                settle(o);
            }
        }
        return result;
    }

    private Object claim(StubServer.Call call) throws StubServer.ApiError {
        StubServer.User u = call.requireUser();
        String orderId = call.param("orderId");
        for (Order o : ordersOf(u)) {
            if (o.id.equals(orderId)) {
                synchronized (u) {
                    settle(o);
                    if (o.coinStatus != 0) {
                        throw new StubServer.ApiError("400", o.coinStatus == 1 ? "已领取" : "订单不可领取");
                    }
                    o.coinStatus = 1;
                    u.coins += o.coin;
                }
                return null;
            }
        }
        throw new StubServer.ApiError("404", "订单不存在");
    }

    /** A settling order with less than a minute left becomes claimable, as the app shows it. */
    private static void settle(Order o) {
        if (o.coinStatus != 4 || o.settleAt == 0) {
            return;
        }
        long left = (o.settleAt - System.currentTimeMillis()) / 1000;
        if (left < 60) {
            o.coinStatus = 0;
            o.countDown = null;
            o.settleAt = 0;
        } else {
            o.countDown = Long.toString(left);
        }
    }

    private List<Order> ordersOf(StubServer.User u) {
        return ordersByUser.computeIfAbsent(u.id, id -> {
            try {
                String text = StubServer.readText("orders.json");
                List<Order> list = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (Order o : StubServer.GSON.fromJson(text, Order[].class)) {
                    // The goods pictures that GoodsRoutes serves.
                    o.imageUrl = AppConstants.BASE_URL + o.imageUrl;
                    if (o.countDown != null) {
                        o.settleAt = now + Long.parseLong(o.countDown) * 1000;
                    }
                    list.add(o);
                }
                return list;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
