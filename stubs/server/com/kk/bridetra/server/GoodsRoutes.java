/*
 * Stand-in for the app server's goods routes (home tab, goods grids, goods quick view, converted links,
 * sharing), part of the server stand-in StubServer. The catalogue (categories, banners, goods) is the
 * plain data file stubs/server/data/goods.json; its pictures are the files in stubs/server/data/img.
 * Every answer is computed from the request: pages of a category, lookup by code or link, a link per
 * goods item and user.
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoodsRoutes {
    /** Goods items on one page of a category. */
    public static final int PAGE_SIZE = 10;

    private final JsonObject catalogue;
    /** The skuIds each list (by listId) showed on its first page, to count what changed on a refresh. */
    private final Map<String, List<String>> firstPages = new ConcurrentHashMap<>();

    private GoodsRoutes(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    static void register(StubServer s) throws java.io.IOException {
        JsonObject catalogue = StubServer.readJson("goods.json");
        GoodsRoutes g = new GoodsRoutes(catalogue);
        s.routes.put(StubServer.path(AppConstants.SAVE_MONEY_LIST_URL), g::list);
        s.routes.put(StubServer.path(AppConstants.SAVE_MONEY_DETAIL_URL), g::detail);
        s.routes.put(StubServer.path(AppConstants.SAVE_MONEY_FEE_URL), g::convert);
        s.routes.put(StubServer.path(AppConstants.H5_SHARE_URL), g::share);
        s.routes.put(StubServer.path(AppConstants.BASE_URL + "goods/item"), g::page);
        for (String dir : new String[]{"banners", "goods"}) {
            for (JsonElement e : catalogue.getAsJsonArray(dir)) {
                for (String field : new String[]{"icon", "imgUrl"}) {
                    if (e.getAsJsonObject().has(field)) {
                        String file = e.getAsJsonObject().get(field).getAsString();
                        s.routes.put("/" + file, call -> StubServer.dataFile(file, "image/png"));
                    }
                }
            }
        }
    }

    /** A path of the data file made absolute on this server. */
    private static String absolute(String link) {
        return link.startsWith("http") ? link : AppConstants.BASE_URL + link;
    }

    private static JsonObject withAbsoluteLinks(JsonObject item) {
        JsonObject copy = item.deepCopy();
        for (String field : new String[]{"icon", "imgUrl", "activityContent"}) {
            if (copy.has(field)) {
                copy.addProperty(field, absolute(copy.get(field).getAsString()));
            }
        }
        return copy;
    }

    /** Without a category: the tabs and banners; with one: a page of its goods. */
    private Object list(StubServer.Call call) {
        String categoryId = call.param("categoryId");
        JsonObject result = new JsonObject();
        if (categoryId == null) {
            result.add("goodsCatalogs", catalogue.get("categories"));
            JsonArray banners = new JsonArray();
            for (JsonElement b : catalogue.getAsJsonArray("banners")) {
                banners.add(withAbsoluteLinks(b.getAsJsonObject()));
            }
            result.add("banners", banners);
            return result;
        }
        int page = Math.max(1, call.intParam("page", 1));
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                inCategory.add(e.getAsJsonObject());
            }
        }
        JsonArray goods = new JsonArray();
        List<String> skuIds = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(inCategory.size(), page * PAGE_SIZE); i++) {
            goods.add(withAbsoluteLinks(inCategory.get(i)));
            skuIds.add(inCategory.get(i).get("skuId").getAsString());
        }
        String listId = call.param("listId");
        int changed = 0;
        if (page == 1) {
            List<String> before = listId == null ? null : firstPages.get(listId);
            if (before != null) {
                for (String sku : skuIds) {
                    changed += before.contains(sku) ? 0 : 1;
                }
            }
            listId = "L" + StubServer.get().nextId();
            firstPages.put(listId, skuIds);
        }
        result.addProperty("listId", listId);
        result.addProperty("changedNum", changed);
        result.add("goods", goods);
        return result;
    }

    /** The goods item named by a copied code: its skuId, or a link that holds it. */
    private Object detail(StubServer.Call call) throws StubServer.ApiError {
        String code = call.param("code");
        JsonObject goods = code == null ? null : find(code.trim());
        if (goods == null) {
            throw new StubServer.ApiError("40004", "no goods for this code");
        }
        return withAbsoluteLinks(goods);
    }

    private JsonObject find(String code) {
        for (JsonElement e : catalogue.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            String sku = g.get("skuId").getAsString();
            if (code.equals(sku) || code.contains(g.get("materialUrl").getAsString()) || code.contains("/" + sku + ".")) {
                return g;
            }
        }
        return null;
    }

    /** The signed-in user's own link to the goods item at a material URL. */
    private Object convert(StubServer.Call call) throws StubServer.ApiError {
        String url = call.param("url");
        JsonObject goods = url == null ? null : find(url);
        if (goods == null) {
            throw new StubServer.ApiError("40004", "no goods for this link");
        }
        StubServer.User user = call.user();
        JsonObject result = new JsonObject();
        result.addProperty("shortLink", goodsPage(goods, "u", user == null ? 0 : user.id));
        result.addProperty("needAuth", 0);
        return result;
    }

    private static String goodsPage(JsonObject goods, String key, long userId) {
        return AppConstants.BASE_URL + "goods/item?sku=" + goods.get("skuId").getAsString() + "&" + key + "=" + userId;
    }

    /** The goods item to share and the page its share points to, carrying the sharing user. */
    private Object share(StubServer.Call call) throws StubServer.ApiError {
        String skuId = call.param("skuId");
        JsonObject goods = skuId == null ? null : find(skuId);
        if (goods == null) {
            throw new StubServer.ApiError("40004", "no goods " + skuId);
        }
        StubServer.User user = call.user();
        JsonObject result = new JsonObject();
        result.addProperty("shareUrl", goodsPage(goods, "share", user == null ? 0 : user.id));
        result.add("goodsVO", withAbsoluteLinks(goods));
        return result;
    }

    /** The goods page a WebView shows. */
    private Object page(StubServer.Call call) {
        String sku = call.query.get("sku");
        JsonObject goods = sku == null ? null : find(sku);
        StubServer.Raw raw = new StubServer.Raw();
        raw.contentType = "text/html; charset=utf-8";
        if (goods == null) {
            raw.status = 404;
            raw.body = "<html><body>no such goods</body></html>".getBytes(StandardCharsets.UTF_8);
            return raw;
        }
        String html = "<html><head><title>" + goods.get("skuName").getAsString() + "</title></head><body><img src=\""
                + absolute(goods.get("imgUrl").getAsString()) + "\"><h1>" + goods.get("skuName").getAsString()
                + "</h1><p>￥" + goods.get("price").getAsString() + "</p></body></html>";
        raw.body = html.getBytes(StandardCharsets.UTF_8);
        return raw;
    }
}
