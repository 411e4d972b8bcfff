// Stand-in for the Eyou SDK server's calls (see StandInServer): answers under /eyou/.
// Each answer is {"code":0,"data":{..}}, or {"code":..,"msg":".."} when the server refuses; it is
// worked out from what was sent and from what earlier calls stored here (accounts, bound phones,
// payments, roles, unread messages). Every numeric game id is a game whose features are all on.
package com.valrovan.standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class EyouRoutes {
    static final String NO_FIELD = "1002", WRONG_PASSWORD = "1003", BAD_PHONE = "1004", PHONE_TAKEN = "1005",
            EMAIL_TAKEN = "1006", CREDITED = "1007", UNKNOWN_GAME = "1001";
    /** Payments a user may start within 6 minutes before they are locked. */
    private static final int PAY_STARTS = 5;

    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // email -> password, uid
    private static final Set<String> boundUids = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> phones = new ConcurrentHashMap<>(); // phone -> uid
    private static final Map<String, Double> paid = new ConcurrentHashMap<>(); // uid -> amount
    private static final Set<String> credited = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<Long>> payStarts = new ConcurrentHashMap<>();
    private static final Map<String, Integer> activations = new ConcurrentHashMap<>(); // uid -> count
    private static final Set<String> roles = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> lastRole = new ConcurrentHashMap<>();
    private static final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private static final Map<String, Integer> tracked = new ConcurrentHashMap<>();

    private EyouRoutes() {
    }

    static void register() {
        eyou("init", p -> ok("isShowFloat", "1", "isShowContact", "1", "isShowBBS", "1", "fbflag", "1",
                "appurl", "com.zalbezo.app", "onestorepayflag", "onestore".equals(p.get("channel")) ? "1" : "2"));
        eyou("device", p -> ok("android_device_id", "D" + hex(p.get("androidid") + "|" + p.get("package") + "|" + p.get("model"))));
        eyou("initlogin", p -> ok());
        eyou("login/google", p -> social("g:", p.get("googleid"), p.get("email")));
        eyou("login/facebook", p -> social("f:", p.get("fbid"), ""));
        eyou("login/account", p -> {
            String email = p.get("email"), password = p.get("password");
            if (empty(email) || empty(password)) {
                return refuse(NO_FIELD, "email and password are required");
            }
            String[] account = accounts.computeIfAbsent(email, e -> new String[]{password, uid("e:" + e)});
            if (!account[0].equals(password)) {
                return refuse(WRONG_PASSWORD, "wrong password");
            }
            boundUids.add(account[1]);
            return login(account[1], email);
        });
        eyou("login/native", p -> ok());
        eyou("userinfo", p -> ok());
        eyou("payinfo", p -> {
            long now = System.currentTimeMillis();
            List<Long> starts = payStarts.computeIfAbsent(p.get("uid"), u -> new CopyOnWriteArrayList<>());
            starts.removeIf(t -> now - t > 6 * 60 * 1000);
            starts.add(now);
            return ok("lock", starts.size() > PAY_STARTS ? "1" : "0");
        });
        eyou("activate", p -> {
            String uid = p.get("uid");
            if (empty(uid) || empty(p.get("roleid"))) {
                return refuse(NO_FIELD, "uid and roleid are required");
            }
            boolean newRole = roles.add(roleKey(p));
            if (newRole) {
                unread.merge(roleKey(p), 1, Integer::sum); // the greeting of customer service
            }
            lastRole.put(uid, p.get("roleid"));
            int count = activations.merge(uid, 1, Integer::sum);
            return ok("isShowFb", "1", "isMorePay", paid.containsKey(uid) ? "1" : "0", "isFbEffect", newRole ? "1" : "0",
                    "isShowEval", count >= 3 ? "1" : "0", "isShowTv", "1");
        });
        eyou("checkbindphone", p -> ok("isbind", phones.containsValue(String.valueOf(p.get("uid"))) ? "1" : "0"));
        eyou("bindphone", p -> {
            String phone = p.get("phone"), uid = p.get("uid");
            if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) {
                return refuse(BAD_PHONE, "invalid phone number");
            }
            if (!uid.equals(phones.getOrDefault(phone, uid))) {
                return refuse(PHONE_TAKEN, "this number is bound to another account");
            }
            phones.put(phone, uid);
            return ok("phone", phone);
        });
        eyou("bindaccount", p -> {
            String uid = p.get("uid"), email = p.get("email"), password = p.get("password");
            if (empty(uid) || empty(email) || empty(password)) {
                return refuse(NO_FIELD, "uid, email and password are required");
            }
            if (accounts.putIfAbsent(email, new String[]{password, uid}) != null) {
                return refuse(EMAIL_TAKEN, "this email is already used");
            }
            boundUids.add(uid);
            return ok("uid", uid, "email", email);
        });
        eyou("user", p -> {
            String uid = p.get("uid");
            if (empty(uid)) {
                return refuse(NO_FIELD, "not logged in");
            }
            Double amount = paid.get(uid);
            return ok("status", amount == null ? "0" : "1", "roleid", lastRole.getOrDefault(uid, ""),
                    "amount", amount == null ? "0" : String.valueOf(amount), "app", "com.zalbezo.app");
        });
        eyou("contact", p -> ok("sdkuid", uid("c:" + p.get("serverid") + "|" + p.get("roleid") + "|" + p.get("uid"))));
        eyou("im", p -> {
            unread.put(roleKey(p), 0);
            return ok();
        });
        eyou("message", p -> ok("unread", String.valueOf(unread.getOrDefault(roleKey(p), 0))));
        eyou("role", p -> {
            if (!empty(p.get("uid"))) {
                lastRole.put(p.get("uid"), String.valueOf(p.get("roleid")));
            }
            return ok();
        });
        eyou("track", p -> ok("event", p.get("event"), "count", String.valueOf(tracked.merge(p.get("event"), 1, Integer::sum))));
        eyou("googlepay", p -> {
            String token = p.get("purchaseToken");
            if (empty(token) || empty(p.get("userid")) || empty(p.get("amount"))) {
                return refuse(NO_FIELD, "purchase, user and amount are required");
            }
            if (!credited.add("google:" + token)) {
                return refuse(CREDITED, "purchase already credited");
            }
            credit(p.get("userid"), p.get("amount"));
            return ok("orderId", "E" + hex(token), "cpOrderId", p.get("cpOrderId"));
        });
        // ONE store purchases report to the old-style callback, answered {"Status":"1"} or a Code.
        StandInServer.route("/eyou/onestore_callback_v5.php", p -> {
            JsonObject answer = new JsonObject();
            String purchaseId = p.get("purchaseId");
            String code = empty(purchaseId) || empty(p.get("userid")) || empty(p.get("amount")) ? NO_FIELD
                    : !credited.add("onestore:" + purchaseId) ? CREDITED : null;
            if (code == null) {
                credit(p.get("userid"), p.get("amount"));
            }
            answer.addProperty("Status", code == null ? "1" : "0");
            answer.addProperty("Code", code == null ? "0" : code);
            return answer.toString();
        });
    }

    private static void eyou(String path, StandInServer.Route route) {
        StandInServer.route("/eyou/" + path, p -> {
            String game = p.get("gameid");
            return game == null || !game.matches("[0-9]+") ? refuse(UNKNOWN_GAME, "unknown game") : route.answer(p);
        });
    }

    /** Google and Facebook accounts are guests ("istour" 1) until email and password are bound. */
    private static String social(String kind, String id, String email) {
        return empty(id) ? refuse(NO_FIELD, "no account id") : login(uid(kind + id), email);
    }

    private static String login(String uid, String email) {
        return ok("uid", uid, "token", hex(uid + "|" + System.nanoTime()), "email", email == null ? "" : email,
                "istour", boundUids.contains(uid) ? "0" : "1");
    }

    private static void credit(String uid, String amount) {
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        paid.merge(uid, value, Double::sum);
    }

    private static String roleKey(Map<String, String> p) {
        return p.get("serverid") + "/" + p.get("roleid") + "/" + p.get("uid");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String uid(String seed) {
        return String.valueOf(10000000 + Math.floorMod(seed.hashCode(), 90000000));
    }

    private static String hex(String seed) {
        return Integer.toHexString(seed.hashCode());
    }

    private static String ok(String... keyValues) {
        JsonObject data = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.addProperty(keyValues[i], keyValues[i + 1]);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String refuse(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", Integer.parseInt(code));
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
