package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** An answer that is not an envelope: a file, a page, an update text. */
public class Raw {
    private final String type;
    private final byte[] body;

    public Raw(String type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    public void send(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 200, type, body);
    }
}
