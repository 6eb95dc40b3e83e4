/*
 * Part of the server stand-in (see StubServer): the APK download routes and the app-update check.
 * Downloads serve the real APK files of stubs/server/data/apk/ under /download/<file>, with HTTP
 * Range support (206 and Content-Range), as the download engine asks for byte ranges. The update
 * check compares the caller's version code with the latest one in stubs/server/data/app_update.json.
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadRoutes {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** While set, download answers wait until it is counted down (lets a caller pause a download). */
    public static volatile CountDownLatch hold;

    static void register(StubServer s) throws java.io.IOException {
        File[] apks = StubServer.dataPath("apk").toFile().listFiles();
        if (apks != null) {
            for (final File apk : apks) {
                s.routes.put("/download/" + apk.getName(), call -> serveFile(call, StubServer.readData("apk/" + apk.getName())));
            }
        }
        s.routes.put(StubServer.path(AppConstants.APP_UPDATE_URL), DownloadRoutes::update);
    }

    static StubServer.Raw serveFile(StubServer.Call call, byte[] data) throws InterruptedException {
        CountDownLatch gate = hold;
        if (gate != null) {
            gate.await();
        }
        StubServer.Raw raw = new StubServer.Raw();
        raw.contentType = "application/vnd.android.package-archive";
        raw.headers.put("Accept-Ranges", "bytes");
        String range = call.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            raw.body = data;
            return raw;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (start >= data.length || start > end) {
            raw.status = 416;
            raw.headers.put("Content-Range", "bytes */" + data.length);
            return raw;
        }
        raw.status = 206;
        raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        raw.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        return raw;
    }

    /**
     * result: updateFlag 0 (up to date), 1 (optional) or 2 (forced: below the oldest supported
     * version), from the caller's appVersion, with the new version's APK as gameInfo.
     */
    static Object update(StubServer.Call call) throws Exception {
        JsonObject latest = StubServer.readJson("app_update.json");
        String current = call.param("appVersion");
        String latestVersion = latest.get("appVersion").getAsString();
        byte[] apk = StubServer.readData("apk/" + latest.get("apk").getAsString());
        Map<String, Object> result = new HashMap<>();
        result.put("updateFlag", compareVersions(current, latestVersion) >= 0 ? 0
                : compareVersions(current, latest.get("forcedBelowVersion").getAsString()) < 0 ? 2 : 1);
        result.put("title", latest.get("title").getAsString());
        result.put("message", latest.get("message").getAsString());
        result.put("appVersion", latestVersion);
        result.put("appSize", String.format(Locale.US, "%.2f", Math.max(0.01, apk.length / 1048576.0)));
        Map<String, Object> gameInfo = new HashMap<>();
        gameInfo.put("gameId", latest.get("gameId").getAsLong());
        gameInfo.put("gameName", latest.get("gameName").getAsString());
        gameInfo.put("packageName", latest.get("packageName").getAsString());
        gameInfo.put("versionCode", latest.get("versionCode").getAsLong());
        gameInfo.put("versionName", latestVersion);
        String downloadUrl = AppConstants.BASE_URL + "download/" + latest.get("apk").getAsString();
        result.put("url", downloadUrl);
        gameInfo.put("downloadUrl", downloadUrl);
        gameInfo.put("fileSize", apk.length);
        gameInfo.put("fileSizeStr", result.get("appSize") + "M");
        result.put("gameInfo", gameInfo);
        return result;
    }

    /** Compares dotted version names part by part ("1.0.10" is above "1.0.9"); a missing one is lowest. */
    static int compareVersions(String a, String b) {
        String[] x = a == null || a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return x.length == 0 ? -1 : 0;
    }
}
