package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A file answer that honours "Range: bytes=N-[M]" (206 with Content-Range; 416 past the end), always
 * sends Content-Length and Accept-Ranges, and no Content-Disposition (a file name there would make
 * xUtils rename the download). It is sent at most bytesPerSecond fast (0 = unthrottled), as a real
 * media host would, so a download can be watched and paused while it runs.
 */
public class RangeFile extends Raw {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final String type;
    private final byte[] body;
    private final int bytesPerSecond;

    public RangeFile(String type, byte[] body, int bytesPerSecond) {
        super(type, body);
        this.type = type;
        this.body = body;
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public void send(HttpExchange exchange) throws IOException {
        Headers heads = exchange.getResponseHeaders();
        heads.set("Content-Type", type);
        heads.set("Accept-Ranges", "bytes");
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) { // bytes=-N: the last N bytes
                from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from >= body.length || from > to) {
                heads.set("Content-Range", "bytes */" + body.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            heads.set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int length = to - from + 1;
        exchange.sendResponseHeaders(status, length);
        if ("HEAD".equals(exchange.getRequestMethod())) return;
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = bytesPerSecond > 0 ? Math.max(1024, bytesPerSecond / 10) : length;
            for (int pos = from; pos <= to; pos += chunk) {
                out.write(body, pos, Math.min(chunk, to + 1 - pos));
                out.flush();
                if (bytesPerSecond > 0) Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a paused download): nothing more to send
        }
    }
}
