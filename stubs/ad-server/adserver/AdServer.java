// Stand-in for the ad services (mediation config, bidding, notices, creatives): a small local HTTP
// server on 127.0.0.1 for the example and the tests, not the real service.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {

    /**
     * The highest price it bids: an imp whose floor is above it gets no bid.
     */
    public static final double MAX_PRICE = 10.0;

    /**
     * The win, billing and loss notices received, as "kind query", in the order they came.
     */
    public final List<String> notices = Collections.synchronizedList(new ArrayList<>());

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
                // A config names this server's own endpoints as {{server}}.
                respond(exchange, 200, "application/json",
                        Files.readString(file).replace("{{server}}", url("")));
            }
            return;
        }
        if (path.equals("/bid")) {
            bid(exchange);
            return;
        }
        if (path.equals("/maticoo/bid")) {
            maticooBid(exchange);
            return;
        }
        if (path.startsWith("/notice/")) {
            String query = exchange.getRequestURI().getRawQuery();
            notices.add(path.substring("/notice/".length()) + " " + (query == null ? "" : query));
            respond(exchange, 200, "text/plain", "");
            return;
        }
        respond(exchange, 404, "text/plain", "Not found");
    }

    /**
     * Answers an OpenRTB request with one bid on its first imp at twice its floor (at least 0.5),
     * or 204 when the floor is above MAX_PRICE. A request of the SDK's server-side auction gets
     * the bid for the first network source it lists.
     */
    private void bid(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
            double floor = imp.optDouble("bidfloor", 0.0);
            if (floor > MAX_PRICE) {
                respond(exchange, 204, "text/plain", "");
                return;
            }
            JSONObject bid = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("impid", imp.optString("id"))
                    .put("price", Math.max(0.5, Math.round(floor * 200) / 100.0))
                    // An MRAID creative, as the SDK's exchange renders it: a tap opens the advertiser's page.
                    .put("adm", "<html><head><script src=\"mraid.js\"></script></head><body style=\"margin:0\">"
                            + "<div style=\"height:100vh\" onclick=\"mraid.open('https://advertiser.example/')\">"
                            + "<h1>Ad</h1></div></body></html>")
                    .put("crid", "stand-in-creative")
                    .put("nurl", url("/notice/win?price=${AUCTION_PRICE}&auction=${AUCTION_ID}"))
                    .put("burl", url("/notice/bill?price=${AUCTION_PRICE}&auction=${AUCTION_ID}"))
                    .put("lurl", url("/notice/loss?reason=${AUCTION_LOSS}&price=${AUCTION_PRICE}"));
            JSONArray sources = request.optJSONObject("cas") == null ? null
                    : request.getJSONObject("cas").optJSONArray("sources");
            if (sources != null && sources.length() > 0) {
                JSONObject source = sources.getJSONObject(0);
                bid.put("ext", new JSONObject()
                        .put("cas_sid", source.optInt("id"))
                        .put("cas_tagid", source.optString("tagid")));
            }
            JSONObject response = new JSONObject()
                    .put("id", request.optString("id"))
                    .put("cur", "USD")
                    .put("seatbid", new JSONArray().put(new JSONObject()
                            .put("seat", "stand-in")
                            .put("bid", new JSONArray().put(bid))));
            respond(exchange, 200, "application/json", response.toString());
        } catch (JSONException e) {
            respond(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /**
     * Answers a Maticoo bid request (a flat JSON body) with code 1 and a bid at twice its
     * bid_floor (at least 0.5) under a new request id, or code 1006 when the floor is above
     * MAX_PRICE.
     */
    private void maticooBid(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            double floor = request.optDouble("bid_floor", 0.0);
            JSONObject response = new JSONObject();
            if (floor > MAX_PRICE) {
                response.put("code", 1006).put("msg", "No ADs Available");
            } else {
                response.put("code", 1).put("bid_result", new JSONObject()
                        .put("ecpm", Math.max(0.5, Math.round(floor * 200) / 100.0))
                        .put("request_id", "mtc-" + UUID.randomUUID()));
            }
            respond(exchange, 200, "application/json", response.toString());
        } catch (JSONException e) {
            respond(exchange, 400, "text/plain", e.getMessage());
        }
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
