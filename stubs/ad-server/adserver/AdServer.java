// Stand-in for the ad services (mediation config, bidding, notices, creatives): a small local HTTP
// server on 127.0.0.1 for the example and the tests, not the real service.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdServer {

    private final HttpServer server;
    private final Path dataDir;

    private AdServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port with the data files of stubs/ad-server/data.
     */
    public static AdServer start() throws IOException {
        return new AdServer(Paths.get("stubs", "ad-server", "data"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/config/")) {
            // The mediation config of a CAS id is its data file; an id without one is unknown.
            Path file = dataDir.resolve(path.substring("/config/".length()) + ".json");
            if (!file.normalize().startsWith(dataDir) || !Files.isRegularFile(file)) {
                respond(exchange, 404, "text/plain", "Not registered ID");
            } else {
                respond(exchange, 200, "application/json", Files.readString(file));
            }
            return;
        }
        respond(exchange, 404, "text/plain", "Not found");
    }

    private static void respond(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
