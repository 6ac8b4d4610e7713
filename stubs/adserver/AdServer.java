// Stand-in for the ad and tracking servers the SDKs talk to (not rebuilt here): a small HTTP
// server on this machine (127.0.0.1) that records and prints every request it gets and answers
// 200 with an empty body.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    private final HttpServer server;
    /** Every request, as "METHOD /path?query" and, when it had one, " body". */
    public final List<String> requests = new ArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            synchronized (requests) {
                requests.add(request);
            }
            System.out.println("[adserver] " + request);
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }
}
