package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The seed data: stubs/server/data/NAME.json, read once from the class path (the build copies the
 * folder beside the server's classes) and then changed in memory by the calls.
 */
public final class Seed {
    static final Gson GSON = new Gson();
    private static final Map<String, JsonElement> CACHE = new ConcurrentHashMap<>();

    public static synchronized JsonElement get(String name) {
        JsonElement element = CACHE.get(name);
        if (element == null) {
            try (InputStream in = Seed.class.getResourceAsStream("/data/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("no seed file data/" + name + ".json");
                }
                element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CACHE.put(name, element);
        }
        return element;
    }

    public static JsonArray array(String name) {
        return get(name).getAsJsonArray();
    }

    public static JsonObject object(String name) {
        return get(name).getAsJsonObject();
    }

    /** The first object of the array whose field key has the given value (compared as text), or null. */
    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Items [ (page-1)*rows, page*rows ) of the array; page counts from 1. */
    public static JsonArray page(JsonArray array, int page, int rows) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * rows);
        for (int i = from; i < array.size() && i < from + rows; i++) {
            out.add(array.get(i));
        }
        return out;
    }
}
