package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's exam and questionnaire screens. Data: data/exams.json holds the questions
 * (exam questions with their correct Answer and Target points), the exams (PassScore, QuestionIds),
 * the questionnaires (TypeId = banner channel) and the users' stored answers (Results). A user's
 * exam state and score are computed from the stored answers; a submit replaces them.
 */
public final class ExamRoutes {

    private static JsonObject data() {
        return Seed.object("exams");
    }

    private static JsonObject question(int id) {
        return Seed.find(data().getAsJsonArray("Questions"), "Id", String.valueOf(id));
    }

    /** The exam or questionnaire with this id, or null. */
    private static JsonObject paper(String id) {
        JsonObject exam = Seed.find(data().getAsJsonArray("Exams"), "ExamId", id.trim());
        return exam != null ? exam : Seed.find(data().getAsJsonArray("QuestionNaires"), "ExamId", id.trim());
    }

    private static JsonObject result(String account, String examId) {
        for (JsonElement e : data().getAsJsonArray("Results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("UserAccount").getAsString().equals(account) && r.get("ExamId").getAsString().equals(examId)) {
                return r;
            }
        }
        return null;
    }

    private static String sorted(String answer) {
        char[] chars = answer.trim().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Score, RightCount, TotalCount, TotalScore and PassFlag of the given answers to an exam. */
    private static JsonObject score(JsonObject exam, JsonArray answers) {
        double score = 0;
        double total = 0;
        int right = 0;
        JsonArray ids = exam.getAsJsonArray("QuestionIds");
        for (JsonElement id : ids) {
            JsonObject q = question(id.getAsInt());
            total += q.get("Target").getAsDouble();
            JsonObject given = Seed.find(answers, "QuestionId", id.getAsString());
            if (given != null && given.has("Answer") && sorted(given.get("Answer").getAsString()).equals(sorted(q.get("Answer").getAsString()))) {
                score += q.get("Target").getAsDouble();
                right++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("Score", number(score));
        out.addProperty("TotalScore", number(total));
        out.addProperty("RightCount", right);
        out.addProperty("TotalCount", ids.size());
        out.addProperty("PassFlag", score >= exam.get("PassScore").getAsDouble());
        return out;
    }

    /** A list row for this user: the paper without its questions, plus ThemeCount, Status and Score. */
    private static JsonObject row(JsonObject paper, String account) {
        JsonObject row = paper.deepCopy();
        row.remove("QuestionIds");
        row.remove("PassScore");
        row.addProperty("ThemeCount", paper.getAsJsonArray("QuestionIds").size());
        JsonObject result = result(account, paper.get("ExamId").getAsString());
        String status = "UnJoin";
        String score = "";
        if (result != null && paper.has("PassScore")) {
            JsonObject s = score(paper, result.getAsJsonArray("Data"));
            status = s.get("PassFlag").getAsBoolean() ? "Finish" : "UnFinish";
            score = s.get("Score").getAsString();
        } else if (result != null) {
            status = "Finish";
        }
        row.addProperty("Status", status);
        row.addProperty("Score", score);
        return row;
    }

    private static JsonObject page(JsonArray rows, int page, int size) {
        JsonObject out = new JsonObject();
        out.add("List", Seed.page(rows, page, size));
        out.addProperty("TotalCount", rows.size());
        return out;
    }

    public static void register() {
        // ExamType "" (all), Finish (passed), UnFinish (failed), UnJoin (not taken); Keyword from the search screen.
        StubServer.routeAuth("/api/mobile/GetExamList", req -> {
            String type = req.param("ExamType");
            String keyword = req.param("Keyword").trim();
            JsonArray rows = new JsonArray();
            synchronized (ExamRoutes.class) {
                for (JsonElement e : data().getAsJsonArray("Exams")) {
                    JsonObject row = row(e.getAsJsonObject(), req.account());
                    if ((type.isEmpty() || type.equals(row.get("Status").getAsString()))
                            && row.get("ExamTitle").getAsString().contains(keyword)) {
                        rows.add(row);
                    }
                }
            }
            return Req.ok(page(rows, req.intParam("page", 1), req.intParam("pageCount", 10)));
        });
        StubServer.routeAuth("/api/mobile/GetQuestionNaires", req -> {
            String typeId = req.param("TypeId").trim();
            JsonArray rows = new JsonArray();
            synchronized (ExamRoutes.class) {
                for (JsonElement e : data().getAsJsonArray("QuestionNaires")) {
                    JsonObject paper = e.getAsJsonObject();
                    if (typeId.isEmpty() || typeId.equals(paper.get("TypeId").getAsString())) {
                        rows.add(row(paper, req.account()));
                    }
                }
            }
            return Req.ok(page(rows, req.intParam("Page", 1), req.intParam("Rows", 10)));
        });
        // The questions without their correct answers.
        StubServer.routeAuth("/api/mobile/GetQuestionNaireQuestions", req -> {
            JsonObject paper = paper(req.param("Id"));
            if (paper == null) {
                return Req.refuse("该问卷不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement id : paper.getAsJsonArray("QuestionIds")) {
                JsonObject q = question(id.getAsInt()).deepCopy();
                q.remove("Answer");
                list.add(q);
            }
            JsonObject out = new JsonObject();
            out.add("List", list);
            return Req.ok(out);
        });
        // Body {"ExamId": .., "Data": [{"QuestionId", "Answer", "Content"}]}: stored for the user;
        // an exam answers with the score computed from its correct answers.
        StubServer.routeAuth("/api/mobile/InsertQuestionNaireResults", req -> {
            JsonObject paper = paper(req.param("ExamId"));
            if (paper == null) {
                return Req.refuse("该问卷不存在");
            }
            JsonArray answers = req.json() != null && req.json().has("Data")
                    ? req.json().getAsJsonArray("Data") : JsonParser.parseString("[]").getAsJsonArray();
            String examId = paper.get("ExamId").getAsString();
            synchronized (ExamRoutes.class) {
                JsonObject stored = result(req.account(), examId);
                if (stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("UserAccount", req.account());
                    stored.addProperty("ExamId", paper.get("ExamId").getAsInt());
                    data().getAsJsonArray("Results").add(stored);
                }
                stored.add("Data", answers);
            }
            if (paper.has("PassScore")) {
                return Req.ok(score(paper, answers));
            }
            JsonObject out = new JsonObject();
            out.addProperty("Count", answers.size());
            return Req.ok(out);
        });
    }
}
