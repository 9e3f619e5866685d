package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.Req;
import stub.Seed;
import stub.Sessions;
import stub.StubServer;

/** Calls of the app's login and account screens. */
public final class AccountRoutes {

    /** The seed record of an account, or null. */
    public static JsonObject user(String account) {
        return account == null ? null : Seed.find(Seed.array("users"), "UserAccount", account);
    }

    /** The record without its password, as the app reads a profile. */
    static JsonObject profile(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        copy.addProperty("Result", "1");
        return copy;
    }

    public static void register() {
        StubServer.route("/api/mobile/ValidateUser", req -> {
            String account = req.param("Account").trim();
            JsonObject user = user(account);
            if (account.isEmpty() || req.param("Password").isEmpty()) {
                return Req.refuse("请输入账号和密码");
            }
            if (user == null || !user.get("Password").getAsString().equals(req.param("Password"))) {
                return Req.refuse("账号或密码错误");
            }
            req.setResponseHead("ASPXAUTH", Sessions.open(account));
            return Req.ok(profile(user));
        });
        StubServer.route("/api/mobile/LoginOut", req -> {
            Sessions.close(req.header("ASPXAUTH"));
            return Req.ok(null);
        });
        StubServer.routeAuth("/api/mobile/CheckLoginStatus", req -> Req.ok(profile(user(req.account()))));
        StubServer.routeAuth("/api/mobile/GetUserInfo", req -> Req.ok(profile(user(req.account()))));
        registerProfileRoutes();
    }
    // ---- registration, forgot password, profile changes, feedback, discussion (seed data/account.json) ----

    /** The SMS codes sent: per mobile number (/api/mobile/SendMsg), per account (/api/APPUserInfo/SendMsg). */
    public static final Map<String, String> SMS_BY_MOBILE = new ConcurrentHashMap<>();
    public static final Map<String, String> SMS_BY_ACCOUNT = new ConcurrentHashMap<>();
    /** Accounts that passed CheckUserPhone and may now set a new password with ChangePwd. */
    static final Set<String> VERIFIED = ConcurrentHashMap.newKeySet();
    /** Feedback (AddMessage) and discussion comments (AddDiscuss) received. */
    public static final JsonArray MESSAGES = new JsonArray();
    public static final JsonArray DISCUSSIONS = new JsonArray();
    private static final Random RANDOM = new Random();

    static boolean isMobile(String s) {
        return s.matches("1[3-9]\\d{9}");
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject groupInfoList(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("GroupInfoList", list);
        return data;
    }

    static JsonObject one(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return data;
    }

    static void registerProfileRoutes() {
        final JsonObject seed = Seed.object("account");
        StubServer.route("/api/mobile/SendMsg", req -> {
            String mobile = req.param("MobileNo").trim();
            if (!isMobile(mobile)) {
                return Req.refuse("手机号格式不正确");
            }
            SMS_BY_MOBILE.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return Req.ok(null);
        });
        // Stands in for the user's phone: the tests read here the code sent to a number or an account.
        StubServer.route("/stub/SmsCode", req -> {
            String code = SMS_BY_MOBILE.containsKey(req.param("Key")) ? SMS_BY_MOBILE.get(req.param("Key")) : SMS_BY_ACCOUNT.get(req.param("Key"));
            return code == null ? Req.refuse("没有发送过验证码") : Req.ok(one("Code", code));
        });
        StubServer.route("/api/mobile/GetGradeList", req -> Req.ok(groupInfoList(seed.getAsJsonArray("grades"))));
        StubServer.route("/api/common/GetUserEnumList", req -> {
            JsonArray list = seed.getAsJsonObject("enums").getAsJsonArray(req.param("enumType"));
            return list == null ? Req.refuse("未知的类型") : Req.ok(groupInfoList(list));
        });
        StubServer.route("/api/mobile/GetGroupList", req -> {
            JsonArray children = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("groups")) {
                if (e.getAsJsonObject().get("ParentId").getAsInt() == req.intParam("ParentId", -1)) {
                    children.add(e);
                }
            }
            return Req.ok(groupInfoList(children));
        });
        StubServer.route("/api/mobile/Register", req -> {
            String account = req.param("Account").trim();
            String mobile = req.param("Mobile").trim();
            JsonObject group = Seed.find(seed.getAsJsonArray("groups"), "UserGroupId", req.param("GroupId"));
            JsonObject grade = Seed.find(seed.getAsJsonArray("grades"), "Id", req.param("Grade"));
            if (account.isEmpty() || req.param("Password").isEmpty() || req.param("Name").trim().isEmpty()) {
                return Req.refuse("请填写完整的注册信息");
            }
            if (user(account) != null) {
                return Req.refuse("该账号已注册");
            }
            if (group == null || grade == null) {
                return Req.refuse("请选择单位和职级");
            }
            if (!isMobile(mobile) || !req.param("smgCode").equals(SMS_BY_MOBILE.get(mobile))) {
                return Req.refuse("短信验证码错误");
            }
            SMS_BY_MOBILE.remove(mobile);
            JsonArray users = Seed.array("users");
            JsonObject u = new JsonObject();
            u.addProperty("UserAccount", account);
            u.addProperty("Password", req.param("Password"));
            u.addProperty("Username", req.param("Name").trim());
            u.addProperty("Roles", "Student");
            u.addProperty("IsFaceRegister", Boolean.parseBoolean(req.param("isFaceRegister")));
            for (String zero : new String[]{"TotalCredit", "NeedCredit", "NeedRequiredCredit", "RequiredCredit", "ElectiveCredit",
                    "PcCredit", "MobileCredit", "ExamCredit", "Learncount", "MonthCredit", "TodayCredit", "MonthRequiredCredit", "WeChatCredit"}) {
                u.addProperty(zero, "0");
            }
            u.addProperty("ScoreRank", String.valueOf(users.size() + 1));
            u.addProperty("IsFirstLogin", "true");
            u.addProperty("TotalUserCount", users.size() + 1);
            u.addProperty("TrainningCredit", 0.0);
            u.addProperty("Grade", req.param("Grade"));
            u.addProperty("GradeName", text(grade, "Name"));
            u.addProperty("UserZW", "");
            u.addProperty("Mobile", mobile);
            u.addProperty("Tel", "");
            u.addProperty("Email", "");
            u.addProperty("PortalName", "重庆干部网络学院");
            u.addProperty("GroupName", text(group, "UserGroupName"));
            u.addProperty("DepartmentName", "");
            u.addProperty("GroupId", group.get("UserGroupId").getAsInt());
            u.addProperty("Portal", "cq");
            u.addProperty("Birthday", req.param("Birthy"));
            u.addProperty("Sex", req.param("Sex"));
            u.addProperty("Nation", text(Seed.find(seed.getAsJsonObject("enums").getAsJsonArray("Nation"), "Id", req.param("nation")), "Name"));
            u.addProperty("Party", text(Seed.find(seed.getAsJsonObject("enums").getAsJsonArray("Party"), "Id", req.param("partytv")), "Name"));
            u.addProperty("Degree", "");
            u.addProperty("DegreeName", "");
            u.addProperty("IdCard", req.param("IdCard"));
            u.addProperty("PassFlag", false);
            synchronized (users) {
                users.add(u);
            }
            return Req.envelope(1, "注册成功", null);
        });
        StubServer.route("/api/APPUserInfo/CheckUserAccount", req -> {
            JsonObject u = user(req.param("Account").trim());
            String mobile = text(u, "Mobile");
            if (u == null) {
                return Req.refuse("该账号不存在");
            }
            if (!isMobile(mobile)) {
                return Req.refuse("该账号未绑定手机号");
            }
            return Req.ok(one("PhoneNum", mobile.substring(0, 3) + "****" + mobile.substring(7)));
        });
        StubServer.route("/api/APPUserInfo/SendMsg", req -> {
            String account = req.param("Account").trim();
            if (!isMobile(text(user(account), "Mobile"))) {
                return Req.refuse("该账号未绑定手机号");
            }
            SMS_BY_ACCOUNT.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
            return Req.ok(null);
        });
        StubServer.route("/api/APPUserInfo/CheckUserPhone", req -> {
            String account = req.param("Account").trim();
            String code = SMS_BY_ACCOUNT.get(account);
            if (code == null || !code.equals(req.param("SmgCode").trim())) {
                return Req.refuse("验证码错误");
            }
            SMS_BY_ACCOUNT.remove(account);
            VERIFIED.add(account);
            return Req.ok(one("Name", text(user(account), "Username")));
        });
        StubServer.route("/api/APPUserInfo/ChangePwd", req -> {
            String account = req.param("Account").trim();
            if (req.param("Pwd").isEmpty()) {
                return Req.refuse("请输入新密码");
            }
            if (!VERIFIED.remove(account)) {
                return Req.refuse("请先完成手机验证");
            }
            user(account).addProperty("Password", req.param("Pwd"));
            return Req.ok(null);
        });
        StubServer.routeAuth("/api/mobile/SetUserPassword", req -> {
            JsonObject u = user(req.account());
            if (!text(u, "Password").equals(req.param("OldPassword"))) {
                return Req.refuse("原始密码错误");
            }
            if (req.param("Password").isEmpty()) {
                return Req.refuse("请输入新密码");
            }
            u.addProperty("Password", req.param("Password"));
            return Req.ok(null);
        });
        StubServer.routeAuth("/api/mobile/UpdateMobile", req -> {
            JsonObject u = user(req.account());
            String mobile = req.param("NewMobile").trim();
            if (isMobile(text(u, "Mobile")) && !text(u, "Mobile").equals(req.param("OldMobile").trim())) {
                return Req.refuse("原始手机号不正确");
            }
            if (!isMobile(mobile) || !req.param("SmgCode").trim().equals(SMS_BY_MOBILE.get(mobile))) {
                return Req.refuse("短信验证码错误");
            }
            SMS_BY_MOBILE.remove(mobile);
            u.addProperty("Mobile", mobile);
            return Req.ok(null);
        });
        StubServer.routeAuth("/api/APPUserInfo/ChangeEmail", req -> {
            String email = req.param("NewEmail").trim();
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return Req.refuse("电子邮箱格式不正确");
            }
            user(req.account()).addProperty("Email", email);
            return Req.ok(null);
        });
        StubServer.route("/api/mobile/CommentType", req -> {
            JsonObject data = new JsonObject();
            data.add("List", seed.getAsJsonArray("commentTypes"));
            return Req.ok(data);
        });
        StubServer.routeAuth("/api/mobile/AddMessage", req -> {
            if (req.param("Title").trim().isEmpty() || req.param("Content").trim().isEmpty()) {
                return Req.refuse("请输入反馈标题和内容");
            }
            JsonObject m = one("Account", req.account());
            m.addProperty("Title", req.param("Title"));
            m.addProperty("Content", req.param("Content"));
            m.addProperty("ClassCode", req.param("ClassCode"));
            synchronized (MESSAGES) {
                MESSAGES.add(m);
            }
            return Req.envelope(1, "提交成功", null);
        });
        StubServer.routeAuth("/api/mobile/AddDiscuss", req -> {
            if (req.param("Content").trim().isEmpty()) {
                return Req.refuse("请输入内容");
            }
            JsonObject d;
            synchronized (DISCUSSIONS) {
                d = one("Id", String.valueOf(DISCUSSIONS.size() + 1));
                d.addProperty("Account", req.account());
                d.addProperty("Username", text(user(req.account()), "Username"));
                d.addProperty("Content", req.param("Content"));
                d.addProperty("ParentId", req.param("ParentId"));
                d.addProperty("MainId", req.param("mainId"));
                DISCUSSIONS.add(d);
            }
            return Req.envelope(1, "发表成功", d);
        });
    }
}
