/*
 * Stand-in routes of the app's server for the task tab: the treasure box (random task, open box,
 * finish reward), the goods-browse task, the task page itself and the reward for a rewarded video
 * watched from that page, whose data comes encrypted with the app's cipher setting
 * (src/main/res/raw/aes_cipher.properties). Coins are added to StubServer.User.
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TaskRoutes {

    /** Seconds a new box stays closed. */
    public static volatile int boxWaitSeconds = 300;
    /** Boxes a user can open; after that the random task answers status 2 (none left). */
    public static volatile int boxesPerUser = 5;
    public static volatile int boxReward = 20;
    public static volatile int boxVideoReward = 10;
    public static volatile int browseReward = 5;
    public static volatile int videoReward = 15;

    /** The code the app reads as "this box can't be opened (yet)". */
    static final String NOT_AVAILABLE = "40073";

    /** One box of one user. */
    static class Box {
        int id;
        long start;
        boolean opened;
        boolean finishRewarded;

        int remainSeconds() {
            long left = start + boxWaitSeconds * 1000L - System.currentTimeMillis();
            return left <= 0 ? 0 : (int) ((left + 999) / 1000);
        }
    }

    /** Per user id: the boxes by id, the one now current, how many were opened, tasks browsed. */
    private static final Map<Long, Map<Integer, Box>> boxes = new HashMap<>();
    private static final Map<Long, Box> current = new HashMap<>();
    private static final Map<Long, Integer> opened = new HashMap<>();
    private static final Map<Long, Set<Integer>> browsed = new HashMap<>();
    private static final Map<Long, Set<String>> videosRewarded = new HashMap<>();

    static void register(StubServer s) {
        s.routes.put(StubServer.path(AppConstants.RANDOM_TASK_URL), call -> {
            StubServer.User u = call.requireUser();
            synchronized (TaskRoutes.class) {
                Box box = current.get(u.id);
                if (box == null) {
                    box = newBox(s, u);
                }
                return task(u, box);
            }
        });
        s.routes.put(StubServer.path(AppConstants.OPEN_BOX_URL), call -> {
            StubServer.User u = call.requireUser();
            synchronized (TaskRoutes.class) {
                Box box = boxOf(u, call.intParam("taskId", 0));
                if (box == null || box.opened || box.remainSeconds() > 0 || opened.getOrDefault(u.id, 0) >= boxesPerUser) {
                    throw new StubServer.ApiError(NOT_AVAILABLE, "宝箱暂不可开启");
                }
                box.opened = true;
                u.coins += boxReward;
                opened.merge(u.id, 1, Integer::sum);
                // The answer carries the coins of this box and the state of the next one.
                Map<String, Object> result = task(u, newBox(s, u));
                result.put("reward", boxReward);
                result.put("finalRewardAdd", boxVideoReward);
                return result;
            }
        });
        s.routes.put(StubServer.path(AppConstants.FINISH_REWARD_URL), call -> {
            StubServer.User u = call.requireUser();
            synchronized (TaskRoutes.class) {
                Box box = boxOf(u, call.intParam("taskId", 0));
                if (box == null || !box.opened || box.finishRewarded) {
                    throw new StubServer.ApiError(NOT_AVAILABLE, "奖励已领取或宝箱未开启");
                }
                box.finishRewarded = true;
                u.coins += boxVideoReward;
                return coins(u, boxVideoReward);
            }
        });
        s.routes.put(StubServer.path(AppConstants.H5_TASK_BROWSE_URL), call -> {
            StubServer.User u = call.requireUser();
            int taskId = call.intParam("taskId", 0);
            if (taskId <= 0) {
                throw new StubServer.ApiError("400", "no taskId");
            }
            synchronized (TaskRoutes.class) {
                boolean first = browsed.computeIfAbsent(u.id, k -> new HashSet<>()).add(taskId);
                if (first) {
                    u.coins += browseReward;
                }
                return coins(u, first ? browseReward : 0);
            }
        });
        s.routes.put("/api/task/video", call -> {
            StubServer.User u = call.requireUser();
            String data = call.param("data");
            String text;
            try {
                text = decrypt(data);
            } catch (Exception e) {
                throw new StubServer.ApiError("400", "bad video data");
            }
            synchronized (TaskRoutes.class) {
                boolean first = videosRewarded.computeIfAbsent(u.id, k -> new HashSet<>()).add(text);
                if (first) {
                    u.coins += videoReward;
                }
                Map<String, Object> result = coins(u, first ? videoReward : 0);
                result.put("data", text);
                return result;
            }
        });
        s.routes.put("/page/task.html", call -> StubServer.dataFile("task.html", "text/html; charset=utf-8"));
    }

    private static Box newBox(StubServer s, StubServer.User u) {
        Box box = new Box();
        box.id = (int) s.nextId();
        box.start = System.currentTimeMillis();
        boxes.computeIfAbsent(u.id, k -> new HashMap<>()).put(box.id, box);
        current.put(u.id, box);
        return box;
    }

    private static Box boxOf(StubServer.User u, int id) {
        Map<Integer, Box> mine = boxes.get(u.id);
        return mine == null ? null : mine.get(id);
    }

    private static Map<String, Object> task(StubServer.User u, Box box) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", box.id);
        if (opened.getOrDefault(u.id, 0) >= boxesPerUser) {
            result.put("taskStatus", 2);
            result.put("remainTime", 0);
        } else {
            int remain = box.remainSeconds();
            result.put("taskStatus", remain > 0 ? 0 : 1);
            result.put("remainTime", remain);
        }
        return result;
    }

    private static Map<String, Object> coins(StubServer.User u, int added) {
        Map<String, Object> result = new HashMap<>();
        result.put("reward", added);
        result.put("coins", u.coins);
        return result;
    }

    /** Reads what AesCipher wrote, with the app's own cipher setting. */
    static String decrypt(String data) throws Exception {
        Properties setting = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/res/raw/aes_cipher.properties"))) {
            setting.load(in);
        }
        byte[] all = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance(setting.getProperty("transformation"));
        int n = cipher.getBlockSize();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(setting.getProperty("key")), "AES"),
                new IvParameterSpec(Arrays.copyOf(all, n)));
        return new String(cipher.doFinal(all, n, all.length - n), StandardCharsets.UTF_8);
    }
}
