// Part of the backend stand-in: users, sign-in, verification codes, profile, notices, messages and feedback.
package com.garlanex.server;

import com.garlanex.server.StandInServer.Request;
import com.garlanex.server.StandInServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garlanex.server.StandInServer.ok;
import static com.garlanex.server.StandInServer.refuse;

/**
 * Users sign up with a mobile and a code the server makes per request (printed where an SMS would
 * go), and sign in with the password they chose. The app sends MD5(password) on register, reset,
 * bind and change, and the plain password on login: the server keeps the MD5 and compares both.
 */
final class Accounts {

    static final String[] FLAGS = {"enable_maka", "enable_danye", "enable_poster", "enable_video", "enable_font"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        final String uid;
        String mobile = "";
        String contact = "";
        String email = "";
        String password = "";
        String token;
        String nickname = "";
        String thumb = "";
        String username = "";
        String company = "";
        String truename = "";
        String province = "";
        String city = "";
        String industry = "";
        String notice = "open";
        String noticeType = "0";
        String thirdParty = "";
        int platform;
        long balance;
        final Map<String, String> flags = new LinkedHashMap<>();
        final Set<String> boughtTemplates = new LinkedHashSet<>();
        final Set<String> leasedTemplates = new LinkedHashSet<>();
        final Set<String> ownedFonts = new LinkedHashSet<>();
        final Set<String> enterpriseFonts = new LinkedHashSet<>();
        final Set<String> leasedFonts = new LinkedHashSet<>();
        final Set<String> follows = new LinkedHashSet<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> images = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
            for (String flag : FLAGS) {
                flags.put(flag, "0");
            }
        }

        boolean member(String type) {
            return "1".equals(flags.get("poster".equals(type) ? "enable_poster" : "enable_maka"));
        }
    }

    private final StandInServer server;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JsonObject> suggestions = new ArrayList<>();
    private int nextUid = 10001;

    Accounts(StandInServer server) {
        this.server = server;
        server.post("api/v1/sessions", this::login);
        server.delete("api/v1/users/([^/]+)/sessions", r -> {
            me(r, r.group(1)).token = null;
            return ok("已退出", new JsonObject());
        });
        server.post("app/verifycode/(reg|reset)/?", this::sendCode);
        server.post("app/user/bind_verify", r -> {
            User me = me(r);
            String mobile = mobile(r);
            User other = byMobile(mobile);
            if (other != null && other != me) {
                throw refuse(409, "该手机号已绑定其他账号");
            }
            return code(mobile);
        });
        server.post("app/v4/user/register", this::register);
        server.post("app/v4/user/password", r -> {
            if (r.params.containsKey("oldPassword")) {
                return changePassword(r);
            }
            String mobile = r.arg("mobile");
            User user = byMobile(mobile);
            if (user == null) {
                throw refuse(404, "该手机号未注册");
            }
            checkCode(mobile, r.arg("code"));
            user.password = hashOf(password(r, "password"));
            user.token = null;
            return ok("密码已重置", new JsonObject());
        });
        server.post("app/user/bind_phone", r -> {
            User me = me(r);
            String mobile = mobile(r);
            User other = byMobile(mobile);
            if (other != null && other != me) {
                throw refuse(409, "该手机号已绑定其他账号");
            }
            checkCode(mobile, r.arg("code"));
            me.mobile = mobile;
            me.password = hashOf(password(r, "password"));
            signIn(me);
            return ok("绑定成功", json(me, true));
        });
        server.post("app/user/resetPassword", r -> {
            User user = byAccount(r.arg("email"));
            if (user == null || user.email.isEmpty()) {
                throw refuse(404, "该邮箱未注册");
            }
            // The reset link is only printed to standard output and no mail is sent, although the
            // reply says a mail was sent.
            System.out.println("[mail] to " + user.email + ": reset your password at " + server.abs("appfs/reset?uid=" + user.uid));
            return ok("重置密码邮件已发送至 " + user.email, new JsonObject());
        });
        server.post("app/user/password/?", this::changePassword);
        server.get("app/user/([^/]+)", r -> ok(json(me(r, r.group(1)), false)));
        server.put("app/user/([^/]+)", r -> ok("修改成功", edit(me(r, r.group(1)), r)));
        server.post("app/user/([^/]+)", r -> ok("修改成功", edit(me(r, r.group(1)), r)));
        server.get("api/v1/users/([^/]+)", r -> ok(json(me(r, r.group(1)), false)));
        server.post("api/v1/users/([^/]+)", r -> ok(json(me(r, r.group(1)), false)));
        server.post("app/umengNotice", r -> {
            User me = me(r);
            String notice = r.arg("notice");
            if (!notice.equals("open") && !notice.equals("close")) {
                throw refuse(400, "notice 只能是 open 或 close");
            }
            me.notice = notice;
            me.noticeType = r.arg("type").isEmpty() ? me.noticeType : r.arg("type");
            return ok("设置成功", new JsonObject());
        });
        server.post("app/suggestion/?", r -> {
            if (r.arg("comment").trim().isEmpty()) {
                throw refuse(400, "反馈内容不能为空");
            }
            JsonObject suggestion = new JsonObject();
            User user = user(r);
            suggestion.addProperty("uid", user == null ? "" : user.uid);
            suggestion.addProperty("comment", r.arg("comment"));
            suggestion.addProperty("type", r.arg("type"));
            suggestion.addProperty("account", r.arg("account"));
            suggestion.addProperty("datetime", now());
            suggestions.add(suggestion);
            return ok("感谢您的反馈", suggestion);
        });
        server.get("api/v1/users/([^/]+)/messages", this::messages);
        server.get("app/hasNotice", r -> {
            User me = me(r);
            JsonObject notice = new JsonObject();
            JsonObject red = new JsonObject();
            JsonObject latest = me.messages.isEmpty() ? null : me.messages.get(me.messages.size() - 1);
            red.addProperty("id", latest == null ? "" : latest.get("id").getAsString());
            red.addProperty("status", unread(me) ? 1 : 0);
            notice.addProperty("userRed", unread(me) ? 1 : 0);
            notice.add("noticeRed", red);
            return ok(notice);
        });
    }

    // ---- who is asking ----

    /** The user whose token the request carries, or null. */
    User user(Request r) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** The signed-in user; a missing or wrong token is refused with 402 (token expired). */
    User me(Request r) {
        User user = user(r);
        if (user == null) {
            throw refuse(402, "登录已过期，请重新登录");
        }
        return user;
    }

    /** The signed-in user, who must be the user named in the path. */
    User me(Request r, String uid) {
        User user = me(r);
        if (!user.uid.equals(uid)) {
            throw refuse(402, "登录已过期，请重新登录");
        }
        return user;
    }

    User byUid(String uid) {
        User user = users.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return user;
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private User byAccount(String account) {
        for (User user : users.values()) {
            if (!account.isEmpty() && (account.equals(user.mobile) || account.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    // ---- sign-up and sign-in ----

    User create(String account, String password) {
        if (byAccount(account) != null) {
            throw refuse(409, "该账号已注册");
        }
        User user = new User(String.valueOf(nextUid++));
        if (account.contains("@")) {
            user.email = account;
            user.nickname = account.substring(0, account.indexOf('@'));
        } else {
            user.mobile = account;
            user.nickname = "用户" + account.substring(Math.max(0, account.length() - 4));
        }
        user.username = account;
        user.password = hashOf(password);
        welcome(user);
        users.put(user.uid, user);
        return user;
    }

    /** A new token for the user, or the one it has. */
    String signIn(User user) {
        if (user.token == null) {
            user.token = new BigInteger(128, RANDOM).toString(16);
        }
        return user.token;
    }

    private Response login(Request r) {
        String type = r.arg("type");
        String username = r.arg("username").trim();
        if (type.equals("app_third")) {
            String source = r.arg("source");
            if (username.isEmpty() || source.isEmpty()) {
                throw refuse(400, "第三方账号信息不全");
            }
            User user = null;
            for (User u : users.values()) {
                if (u.thirdParty.equals(source + ":" + username)) {
                    user = u;
                }
            }
            if (user == null) {
                user = new User(String.valueOf(nextUid++));
                user.thirdParty = source + ":" + username;
                user.platform = 1;
                user.nickname = r.arg("nickname").isEmpty() ? source + "用户" : r.arg("nickname");
                user.thumb = r.arg("thumb");
                welcome(user);
                users.put(user.uid, user);
            }
            signIn(user);
            return ok("登录成功", json(user, true));
        }
        User user = byAccount(username);
        if (user == null) {
            throw refuse(404, "账号不存在");
        }
        if (!matches(user, r.arg("password"))) {
            throw refuse(401, "密码错误");
        }
        signIn(user);
        return ok("登录成功", json(user, true));
    }

    private Response register(Request r) {
        String mobile = r.arg("username").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw refuse(400, "手机号格式不正确");
        }
        if (byAccount(mobile) != null) {
            throw refuse(409, "该手机号已注册");
        }
        checkCode(mobile, r.arg("code"));
        User user = create(mobile, password(r, "password"));
        signIn(user);
        return ok("注册成功", json(user, true));
    }

    /** oldPassword as typed, newPassword as MD5 (as the app sends them). */
    private Response changePassword(Request r) {
        User me = me(r);
        if (!matches(me, r.arg("oldPassword"))) {
            throw refuse(401, "原密码错误");
        }
        me.password = hashOf(password(r, "newPassword"));
        return ok("密码已修改", new JsonObject());
    }

    private Response sendCode(Request r) {
        String mobile = mobile(r);
        boolean registered = byMobile(mobile) != null;
        if (r.group(1).equals("reg") && registered) {
            throw refuse(409, "该手机号已注册");
        }
        if (r.group(1).equals("reset") && !registered) {
            throw refuse(404, "该手机号未注册");
        }
        return code(mobile);
    }

    private Response code(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": your verification code is " + code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return ok("验证码已发送", data);
    }

    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw refuse(403, "验证码错误");
        }
        codes.remove(mobile);
    }

    private static String mobile(Request r) {
        String mobile = r.arg("mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw refuse(400, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Request r, String name) {
        String password = r.arg(name);
        if (password.isEmpty()) {
            throw refuse(400, "密码不能为空");
        }
        return password;
    }

    /** What is stored: the MD5 hex the app sends, or the MD5 of a plain password. */
    static String hashOf(String password) {
        return password.matches("[0-9a-f]{32}") ? password : md5(password);
    }

    /** The login password as typed (or already as MD5) against the stored MD5. */
    static boolean matches(User user, String given) {
        return !given.isEmpty() && (user.password.equals(md5(given)) || user.password.equals(given));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- profile ----

    JsonObject json(User user, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", user.uid);
        o.addProperty("email", user.email);
        o.addProperty("nickname", user.nickname);
        o.addProperty("thumb", user.thumb);
        o.addProperty("level", 1);
        if (withToken) {
            o.addProperty("token", user.token);
        }
        o.addProperty("notice", user.notice);
        o.addProperty("type", user.noticeType);
        o.addProperty("acountBalance", String.format("%.2f", user.balance / 100.0));
        o.addProperty("check_tel", user.mobile.isEmpty() ? 0 : 1);
        o.addProperty("safe_mobile", user.mobile.isEmpty() ? user.contact : user.mobile);
        o.addProperty("platform", user.platform);
        o.addProperty("mobile", user.contact.isEmpty() ? user.mobile : user.contact);
        o.addProperty("username", user.username);
        o.addProperty("company", user.company);
        o.addProperty("truename", user.truename);
        o.addProperty("province", user.province);
        o.addProperty("city", user.city);
        o.addProperty("industry", user.industry);
        o.addProperty("mFollowDesignerCount", user.follows.size());
        return o;
    }

    private JsonObject edit(User user, Request r) {
        if (r.params.containsKey("nickname") && r.arg("nickname").trim().isEmpty()) {
            throw refuse(400, "昵称不能为空");
        }
        if (r.params.containsKey("mobile") && !r.arg("mobile").isEmpty() && !r.arg("mobile").matches("1\\d{10}")) {
            throw refuse(400, "手机号格式不正确");
        }
        user.contact = r.params.getOrDefault("mobile", user.contact);
        user.nickname = r.params.getOrDefault("nickname", user.nickname);
        user.company = r.params.getOrDefault("company", user.company);
        user.truename = r.params.getOrDefault("truename", user.truename);
        user.username = r.params.getOrDefault("username", user.username);
        user.industry = r.params.getOrDefault("industry", user.industry);
        user.province = r.params.getOrDefault("province", user.province);
        user.city = r.params.getOrDefault("city", user.city);
        user.thumb = r.params.containsKey("thumb") ? server.works.key(r.arg("thumb")) : user.thumb;
        return json(user, false);
    }

    // ---- messages ----

    /** Every new user gets the catalogue's welcome messages. */
    private void welcome(User user) {
        int id = 1;
        for (JsonElement message : server.catalogue.getAsJsonArray("messages")) {
            JsonObject copy = message.getAsJsonObject().deepCopy();
            copy.addProperty("id", user.uid + "-" + id++);
            copy.addProperty("datetime", now());
            copy.addProperty("read", false);
            user.messages.add(copy);
        }
    }

    private static boolean unread(User user) {
        for (JsonObject message : user.messages) {
            if (!message.get("read").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** action=check answers {status: any unread}; action=list answers the messages (newest first) and marks them read. */
    private Response messages(Request r) {
        User me = me(r, r.group(1));
        if (r.arg("action").equals("check")) {
            JsonObject status = new JsonObject();
            status.addProperty("status", unread(me));
            return ok(status);
        }
        List<JsonObject> newest = new ArrayList<>(me.messages);
        java.util.Collections.reverse(newest);
        JsonArray page = StandInServer.page(newest, r).getAsJsonArray("dataList");
        JsonArray list = server.absolute(page).getAsJsonArray();
        for (JsonObject message : me.messages) {
            message.addProperty("read", true);
        }
        return ok(list);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
