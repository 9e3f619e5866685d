package stub.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stub.RangeFile;
import stub.Seed;
import stub.StubServer;

/**
 * The course video files the app downloads (xUtils GET, no login) and streams: every ".mp4" path
 * named in the seed files (a course's OnlineUrl, a chapter's Mp4) is served with Content-Length and
 * byte ranges, DefaultSize bytes long unless data/downloads.json gives its Size. A file's bytes are
 * made from its path, so every request (and every resumed range) sees the same file.
 */
public final class DownloadRoutes {
    public static void register() {
        JsonObject seed = Seed.object("downloads");
        final int rate = seed.get("Rate").getAsInt();
        Map<String, Integer> videos = new LinkedHashMap<>();
        try {
            File[] files = new File(Seed.class.getResource("/data/downloads.json").toURI()).getParentFile().listFiles();
            for (File f : files) {
                if (f.getName().endsWith(".json")) {
                    try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                        collect(JsonParser.parseReader(in), videos, seed.get("DefaultSize").getAsInt());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed folder", e);
        }
        for (JsonElement e : seed.getAsJsonArray("Videos")) {
            videos.put(e.getAsJsonObject().get("Path").getAsString(), e.getAsJsonObject().get("Size").getAsInt());
        }
        for (Map.Entry<String, Integer> v : videos.entrySet()) {
            final byte[] body = new byte[v.getValue()];
            new Random(v.getKey().hashCode()).nextBytes(body);
            StubServer.route(v.getKey(), req -> new RangeFile("video/mp4", body, rate));
        }
    }

    private static void collect(JsonElement e, Map<String, Integer> videos, int size) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : e.getAsJsonObject().entrySet()) collect(child.getValue(), videos, size);
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) collect(child, videos, size);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().toLowerCase().endsWith(".mp4")) {
            String path = URI.create(e.getAsString().replace(" ", "%20")).getPath();
            if (path != null && path.startsWith("/")) videos.put(path, size);
        }
    }
}
