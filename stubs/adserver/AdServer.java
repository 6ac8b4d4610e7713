// Stand-in for the ad and tracking servers the SDKs talk to (not rebuilt here): a small HTTP
// server on this machine (127.0.0.1).
// - GET /<folder>/v6/<type> (interstitial, video, panel, playable) answers the VAST of the campaign
//   file <campaigns>/<folder>/<type>.xml, with ${adserver} replaced by this server's URL, or an
//   empty VAST (no fill) when there is none. campaigns is the folder given to it; <folder> may be
//   empty (GET /v6/<type>).
// - GET /media/<name> serves the placeholder media in stubs/adserver/media.
// - Every request is recorded and printed; any other one is answered 200 with an empty body.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    private static final Path MEDIA = Paths.get("stubs", "adserver", "media");

    private final HttpServer server;
    private final Path campaigns;
    /** Every request, as "METHOD /path?query" and, when it had one, " body". */
    public final List<String> requests = new ArrayList<>();

    public AdServer(String campaigns) throws IOException {
        this.campaigns = Paths.get(campaigns);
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
            String path = exchange.getRequestURI().getPath();
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            synchronized (requests) {
                requests.add(request);
            }
            System.out.println("[adserver] " + request);
            byte[] answer = new byte[0];
            if (path.matches(".*/v6/[a-z]+")) {
                Path campaign = campaigns.resolve(path.substring(1, path.lastIndexOf("v6/")) + path.substring(path.lastIndexOf('/') + 1) + ".xml");
                String vast = Files.isRegularFile(campaign) ? Files.readString(campaign).replace("${adserver}", url()) : "<VAST version=\"3.0\"/>";
                answer = vast.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            } else if (path.startsWith("/media/") && Files.isRegularFile(MEDIA.resolve(path.substring(7)))) {
                answer = Files.readAllBytes(MEDIA.resolve(path.substring(7)));
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) exchange.getResponseBody().write(answer);
        } finally {
            exchange.close();
        }
    }
}
