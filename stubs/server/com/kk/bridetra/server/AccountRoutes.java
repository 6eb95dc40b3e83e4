/*
 * Stand-in for the app server's account routes: SMS codes (a code per phone, kept here instead of
 * sent by SMS; only that code is accepted), login by phone and code or by a WeChat / QQ identity,
 * binding a phone or a third-party account, changing the bound phone, user info, profile update,
 * and avatar upload (the file is stored and served back from the URL the answer gives).
 */
package com.kk.bridetra.server;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.bridetra.server.StubServer.User;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

    static final String SEPARATOR = "_&&_";

    /** The last code sent to each phone. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Users who proved their old phone (step 2) and may now bind a new one (step 3). */
    private static final Map<Long, Boolean> oldPhoneVerified = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static void register(StubServer s) {
        s.routes.put(StubServer.path(AppConstants.SEND_CODE_URL), call -> sendCode(call.param("phone")));
        s.routes.put(StubServer.path(AppConstants.USER_SEND_CODE_URL), AccountRoutes::sendUserCode);
        s.routes.put(StubServer.path(AppConstants.MOBILE_LOGIN_URL), call -> {
            String phone = checkCode(call);
            User u = findUser(s, x -> phone.equals(x.phone));
            if (u == null) {
                u = s.newUser();
                u.phone = phone;
            }
            return session(s, u);
        });
        s.routes.put(StubServer.path(AppConstants.THIRD_LOGIN_URL), call -> {
            int type = call.intParam("loginType", 0);
            String id = thirdId(type, call.param("thirdData"));
            User u = findUser(s, x -> id.equals(type == 3 ? x.wxOpenId : x.qqOpenId));
            if (u == null) {
                u = s.newUser();
                setThirdId(u, type, id);
            }
            return session(s, u);
        });
        s.routes.put(StubServer.path(AppConstants.BIND_ACCOUNT_URL), call -> {
            User u = call.requireUser();
            if (call.intParam("type", 0) == 2) {
                bindPhone(s, u, checkCode(call));
                return null;
            }
            int type = call.intParam("bindType", 0);
            String id = thirdId(type, call.param("thirdData"));
            if (findUser(s, x -> x != u && id.equals(type == 3 ? x.wxOpenId : x.qqOpenId)) != null) {
                throw new StubServer.ApiError("403", "该账号已绑定其他用户");
            }
            setThirdId(u, type, id);
            return null;
        });
        s.routes.put(StubServer.path(AppConstants.EXCHANGE_BIND_MOBILE_URL), call -> {
            User u = call.requireUser();
            String phone = checkCode(call);
            if (call.intParam("step", 0) == 2) {
                if (!phone.equals(u.phone)) {
                    throw new StubServer.ApiError("400", "原手机号不正确");
                }
                oldPhoneVerified.put(u.id, true);
            } else if (oldPhoneVerified.remove(u.id) != null) {
                bindPhone(s, u, phone);
            } else {
                throw new StubServer.ApiError("400", "请先验证原手机号");
            }
            return null;
        });
        s.routes.put(StubServer.path(AppConstants.USER_INFO_URL), call -> info(call.requireUser()));
        s.routes.put(StubServer.path(AppConstants.USER_UPDATE_URL), call -> {
            User u = call.requireUser();
            String name = call.param("nickname");
            if (name == null || name.trim().isEmpty()) {
                throw new StubServer.ApiError("400", "昵称不能为空");
            }
            u.nickname = name;
            u.intro = call.param("intro") == null ? "" : call.param("intro");
            u.sex = call.intParam("sex", u.sex);
            u.birthday = call.param("birthday") == null ? "" : call.param("birthday");
            return null;
        });
        s.routes.put(StubServer.path(AppConstants.UPLOAD_PICTURE_URL), call -> {
            User u = call.requireUser();
            byte[] file = filePart(call);
            if (file == null || file.length == 0) {
                throw new StubServer.ApiError("400", "no file");
            }
            String filePath = "/files/avatar/" + u.id + "_" + s.nextId() + ".png";
            StubServer.Raw raw = new StubServer.Raw();
            raw.contentType = "image/png";
            raw.body = file;
            s.routes.put(filePath, c -> raw);
            u.avatar = AppConstants.BASE_URL + filePath.substring(1);
            Map<String, String> result = new HashMap<>();
            result.put("url", u.avatar);
            return result;
        });
    }

    private interface Match {
        boolean test(User u);
    }

    private static Object sendCode(String phone) throws StubServer.ApiError {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StubServer.ApiError("400", "手机号不正确");
        }
        codes.put(phone, String.format("%04d", random.nextInt(10000)));
        return null;
    }

    /** A code for a signed-in user: type 2 only to the bound phone, types 3 and 4 to any phone. */
    private static Object sendUserCode(StubServer.Call call) throws StubServer.ApiError {
        User u = call.requireUser();
        String phone = call.param("phone");
        if (call.intParam("type", 0) == 2 && !String.valueOf(phone).equals(u.phone)) {
            throw new StubServer.ApiError("400", "原手机号不正确");
        }
        return sendCode(phone);
    }

    /** The phone whose code the call carries; the code is used up. */
    private static String checkCode(StubServer.Call call) throws StubServer.ApiError {
        String phone = call.param("phone");
        String code = call.param("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            throw new StubServer.ApiError("400", "验证码错误");
        }
        codes.remove(phone);
        return phone;
    }

    private static void bindPhone(StubServer s, User u, String phone) throws StubServer.ApiError {
        if (findUser(s, x -> x != u && phone.equals(x.phone)) != null) {
            throw new StubServer.ApiError("403", "该手机号已绑定其他用户");
        }
        u.phone = phone;
    }

    /**
     * The WeChat (3) or QQ (5) identity in the app's JSON: QQ gives its openid; WeChat gives an
     * authorization code, which WeChat's own server would turn into an openid: here the code
     * stands for it.
     */
    private static String thirdId(int type, String json) throws StubServer.ApiError {
        JsonObject o;
        try {
            o = JsonParser.parseString(String.valueOf(json)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError("400", "bad params");
        }
        String key = type == 3 ? "code" : type == 5 ? "openid" : null;
        if (key == null || !o.has(key) || o.get(key).isJsonNull() || o.get(key).getAsString().isEmpty()) {
            throw new StubServer.ApiError("400", "授权失败");
        }
        return o.get(key).getAsString();
    }

    private static void setThirdId(User u, int type, String id) {
        if (type == 3) {
            u.wxOpenId = id;
        } else {
            u.qqOpenId = id;
        }
    }

    private static User findUser(StubServer s, Match match) {
        synchronized (s.users) {
            for (User u : s.users) {
                if (match.test(u)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The login answer; the app sends back "kkuserid_&&_accessToken" as its Authorization. */
    private static Object session(StubServer s, User u) {
        s.usersByToken.put(u.id + SEPARATOR + u.token, u);
        Map<String, String> result = new HashMap<>();
        result.put("kkuserid", String.valueOf(u.id));
        result.put("accessToken", u.token);
        return result;
    }

    private static Object info(User u) {
        Map<String, String> result = new HashMap<>();
        result.put("kkuserid", String.valueOf(u.id));
        result.put("author", u.nickname);
        result.put("description", u.intro);
        result.put("userPicUrl", u.avatar);
        result.put("sex", String.valueOf(u.sex));
        result.put("birthday", u.birthday);
        result.put("mobile", u.phone);
        return result;
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    private static byte[] filePart(StubServer.Call call) {
        String type = String.valueOf(call.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0 || call.body == null) {
            return null;
        }
        byte[] body = call.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        int part = text.indexOf(boundary);
        while (part >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", part);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(part, headEnd).contains("filename=")) {
                byte[] out = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            part = text.indexOf(boundary, next);
        }
        return null;
    }

    private AccountRoutes() {
    }
}
