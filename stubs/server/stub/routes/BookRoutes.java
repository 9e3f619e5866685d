package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's book screens: e-books and their chapters, the gifts, the user's award and
 * delivery address, the award receivers and the rankings (computed from the users' credits).
 * Data: data/books.json; addresses and chosen gifts are kept in memory.
 */
public final class BookRoutes {

    static JsonObject data() {
        return Seed.object("books");
    }

    /** The user's award, or null: it entitles the user to choose one gift. */
    public static JsonObject award(String account) {
        return account == null ? null : Seed.find(data().getAsJsonArray("awards"), "Account", account);
    }

    /** Marks the user's award as seen (the award dialog shows it once). */
    public static synchronized boolean markChecked(String account, int id) {
        JsonObject award = award(account);
        if (award == null || award.get("Id").getAsInt() != id) {
            return false;
        }
        award.addProperty("Checked", true);
        return true;
    }

    private static String userName(JsonObject award) {
        if (award.has("UserName")) {
            return award.get("UserName").getAsString();
        }
        JsonObject user = AccountRoutes.user(award.get("Account").getAsString());
        return user == null ? "" : user.get("Username").getAsString();
    }

    private static boolean contains(JsonObject o, String key, String keyword) {
        return o.get(key).getAsString().contains(keyword);
    }

    private static JsonObject list(JsonArray items, int total) {
        JsonObject out = new JsonObject();
        out.add("List", items);
        out.addProperty("TotalCount", total);
        return out;
    }

    /** All learners: the accounts and the seed's other learners, each {Username, GroupName, TotalCredit, NeedCredit}. */
    private static List<JsonObject> learners() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : Seed.array("users")) {
            all.add(e.getAsJsonObject());
        }
        for (JsonElement e : data().getAsJsonArray("learners")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static BigDecimal credit(JsonObject learner, String key) {
        return learner.has(key) ? new BigDecimal(learner.get(key).getAsString()) : BigDecimal.ZERO;
    }

    /** RankType 1: learners by credit; 3: units by their learners' credit; 4: units by credit completed (up to each learner's requirement). */
    private static JsonArray rank(int type, int count) {
        Map<String, BigDecimal> values = new LinkedHashMap<>();
        for (JsonObject learner : learners()) {
            BigDecimal credit = credit(learner, "TotalCredit");
            if (type == 1) {
                values.put(learner.get("Username").getAsString(), credit);
            } else {
                if (type == 4) {
                    credit = credit.min(credit(learner, "NeedCredit"));
                }
                String group = learner.get("GroupName").getAsString();
                values.put(group, values.containsKey(group) ? values.get(group).add(credit) : credit);
            }
        }
        List<Map.Entry<String, BigDecimal>> sorted = new ArrayList<>(values.entrySet());
        sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, BigDecimal> entry : sorted.subList(0, Math.min(count, sorted.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("Name", entry.getKey());
            row.addProperty("Value", entry.getValue().stripTrailingZeros().toPlainString());
            out.add(row);
        }
        return out;
    }

    public static void register() {
        StubServer.route("/api/mobile/GetBookInfoList", req -> {
            String keyword = req.param("Keyword").trim();
            String typeId = req.param("bookTypeId").trim();
            JsonArray found = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("books")) {
                JsonObject book = e.getAsJsonObject();
                if ((typeId.isEmpty() || book.get("BookTypeId").getAsString().equals(typeId))
                        && (contains(book, "BookName", keyword) || contains(book, "AutoName", keyword))) {
                    JsonObject row = book.deepCopy();
                    row.remove("Chapters");
                    found.add(row);
                }
            }
            return Req.ok(list(Seed.page(found, req.intParam("page", 1), req.intParam("pageCount", 10)), found.size()));
        });
        StubServer.route("/api/mobile/GetBookChapterInfoList", req -> {
            JsonObject book = Seed.find(data().getAsJsonArray("books"), "BookNameId", req.param("BookNameId").trim());
            if (book == null) {
                return Req.refuse("图书不存在");
            }
            JsonArray chapters = book.getAsJsonArray("Chapters");
            return Req.ok(list(chapters, chapters.size()));
        });
        StubServer.routeAuth("/api/APPNetBook/GetGiftInfoList", req -> {
            String keyword = req.param("Keyword").trim();
            String typeId = req.param("TypeId").trim();
            JsonArray found = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("gifts")) {
                JsonObject gift = e.getAsJsonObject();
                if ((typeId.isEmpty() || gift.get("TypeId").getAsString().equals(typeId)) && contains(gift, "Name", keyword)) {
                    found.add(gift);
                }
            }
            return Req.ok(Seed.page(found, req.intParam("page", 1), req.intParam("Rows", 20)));
        });
        StubServer.routeAuth("/api/APPNetBook/CheckUserGift", req -> award(req.account()) != null
                ? Req.ok(null) : Req.envelope(3, "您本月暂未获奖，不能领取奖品", null));
        StubServer.routeAuth("/api/APPNetBook/GetUserAddress", req -> {
            JsonObject address = data().getAsJsonObject("addresses").getAsJsonObject(req.account());
            if (address == null) {
                // Nothing stored yet: the profile's name and phone, the address left to fill in.
                JsonObject user = AccountRoutes.user(req.account());
                address = new JsonObject();
                address.addProperty("Name", user.get("Username").getAsString());
                address.addProperty("Location", "");
                address.addProperty("PhoneNum", user.has("Mobile") ? user.get("Mobile").getAsString() : "");
            }
            return Req.ok(address);
        });
        StubServer.routeAuth("/api/APPNetBook/UpdateUserAddress", req -> {
            JsonObject award = award(req.account());
            if (award == null) {
                return Req.envelope(3, "您本月暂未获奖，不能领取奖品", null);
            }
            JsonObject gift = Seed.find(data().getAsJsonArray("gifts"), "Id", req.param("GiftId").trim());
            if (gift == null) {
                return Req.refuse("请选择奖品");
            }
            String name = req.param("Name").trim();
            String location = req.param("Location").trim();
            String phone = req.param("PhoneNum").trim();
            if (name.isEmpty() || location.isEmpty() || !phone.matches("1\\d{10}")) {
                return Req.refuse("请填写正确的收件人、地址和手机号");
            }
            JsonObject address = new JsonObject();
            address.addProperty("Name", name);
            address.addProperty("Location", location);
            address.addProperty("PhoneNum", phone);
            synchronized (BookRoutes.class) {
                data().getAsJsonObject("addresses").add(req.account(), address);
                award.addProperty("GiftId", gift.get("Id").getAsInt());
            }
            return Req.ok(null);
        });
        StubServer.routeAuth("/api/APPNetBook/GetAwardUserMonthList", req -> {
            String month = req.param("month").trim();
            JsonArray out = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("awards")) {
                JsonObject award = e.getAsJsonObject();
                if (month.isEmpty() || award.get("Month").getAsString().equals(month)) {
                    JsonObject gift = Seed.find(data().getAsJsonArray("gifts"), "Id", award.get("GiftId").getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("UserName", userName(award));
                    row.addProperty("GiftName", gift == null ? "待领取" : gift.get("Name").getAsString());
                    out.add(row);
                }
            }
            return Req.ok(out);
        });
        StubServer.routeAuth("/api/mobile/GetRankInfoList", req -> {
            int type = req.intParam("RankType", 0);
            if (type != 1 && type != 3 && type != 4) {
                return Req.refuse("未知的排行类型");
            }
            JsonArray rows = rank(type, req.intParam("TotalCount", 20));
            return Req.ok(list(rows, rows.size()));
        });
    }
}
