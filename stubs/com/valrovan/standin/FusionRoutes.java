// Stand-in for the fusion server's calls (see StandInServer): answers under /valrovan/.
// login: the fusion account for a channel uid; order: an order for the game's purchase;
// sendcode / checkcode: mobile verification (the code is printed as the SMS would carry it).
package com.valrovan.standin;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FusionRoutes {

    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private FusionRoutes() {
    }

    static void register() {
        StandInServer.route("/valrovan/login", p -> {
            String appId = p.getOrDefault("app_id", "");
            String uid = p.getOrDefault("uid", "");
            if (appId.isEmpty() || uid.isEmpty()) {
                return refuse(1001, "app_id and uid are required");
            }
            String unionUid = hash(appId + "/" + uid).substring(0, 16);
            JsonObject data = new JsonObject();
            data.addProperty("account", "vv_" + unionUid);
            data.addProperty("unionUid", unionUid);
            data.addProperty("token", hash(unionUid + "/" + appId + "/" + uid));
            return ok(data);
        });
        StandInServer.route("/valrovan/order", p -> {
            String cpOrderId = p.getOrDefault("cp_order_id", "");
            String goodsName = p.getOrDefault("goods_name", "");
            if (cpOrderId.isEmpty()) {
                return refuse(1001, "cp_order_id is required");
            }
            JsonObject config = new JsonObject();
            config.addProperty("ext", p.getOrDefault("ext", ""));
            JsonObject data = new JsonObject();
            data.addProperty("order_id", "VV" + hash(p.getOrDefault("app_id", "") + "/" + cpOrderId).substring(0, 20));
            data.addProperty("order_name", URLEncoder.encode(goodsName, StandardCharsets.UTF_8));
            data.addProperty("cp_goodName", goodsName);
            data.addProperty("gold", p.getOrDefault("amount", "0"));
            data.add("config", config);
            return ok(data);
        });
        StandInServer.route("/valrovan/sendcode", p -> {
            String mobile = p.getOrDefault("mobile", "");
            if (mobile.isEmpty()) {
                return refuse(1001, "mobile is required");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("SMS to " + mobile + ": your verification code is " + code);
            return ok(new JsonObject(), "The code was sent to " + mobile);
        });
        StandInServer.route("/valrovan/checkcode", p -> {
            String mobile = p.getOrDefault("mobile", "");
            String code = codes.get(mobile);
            if (code == null || !code.equals(p.get("code"))) {
                return refuse(1002, "wrong verification code");
            }
            codes.remove(mobile);
            return ok(new JsonObject());
        });
    }

    private static String ok(JsonObject data) {
        return ok(data, "ok");
    }

    private static String ok(JsonObject data, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer.toString();
    }

    private static String refuse(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
