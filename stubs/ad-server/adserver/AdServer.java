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
     * The win, billing and loss notices and the creatives' tracking calls received, as "kind
     * query", in the order they came.
     */
    public final List<String> notices = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Path dataDir;
    private final Path mediaDir;

    private AdServer(Path dataDir, Path mediaDir) throws IOException {
        this.dataDir = dataDir;
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port with the data files of stubs/ad-server/data and the media
     * files of stubs/ad-server/media.
     */
    public static AdServer start() throws IOException {
        return new AdServer(Paths.get("stubs", "ad-server", "data"), Paths.get("stubs", "ad-server", "media"));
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
        if (path.equals("/vast")) {
            respond(exchange, 200, "application/xml", vast());
            return;
        }
        if (path.equals("/native")) {
            respond(exchange, 200, "application/json", nativeAd());
            return;
        }
        if (path.startsWith("/media/")) {
            // The media files of the creatives: a video and an image.
            Path file = mediaDir.resolve(path.substring("/media/".length()));
            if (!file.normalize().startsWith(mediaDir) || !Files.isRegularFile(file)) {
                respond(exchange, 404, "text/plain", "Not found");
            } else {
                byte[] bytes = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".mp4") ? "video/mp4" : "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            return;
        }
        // Win, billing and loss notices, and the tracking URLs of the exchange's creatives.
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
     * the bid for the first network source it lists. The creative follows the imp: a native ad
     * for a native imp, a VAST video (a wrapper of /vast) for a video imp whose tag id names video,
     * and an MRAID creative otherwise.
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
                    .put("adm", creative(imp))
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

    private String creative(JSONObject imp) {
        if (imp.has("video") && imp.optString("tagid").contains("video")) {
            return "<VAST version=\"3.0\"><Ad id=\"stand-in-wrapper\"><Wrapper><AdSystem>stand-in</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[" + url("/vast") + "]]></VASTAdTagURI>"
                    + "<Impression><![CDATA[" + url("/notice/wrapper-impression?t=[TIMESTAMP]") + "]]></Impression>"
                    + "</Wrapper></Ad></VAST>";
        }
        // An MRAID creative, as the SDK's exchange renders it: a tap opens the advertiser's page.
        return "<html><head><script src=\"mraid.js\"></script></head><body style=\"margin:0\">"
                + "<div style=\"height:100vh\" onclick=\"mraid.open('https://advertiser.example/')\">"
                + "<h1>Ad</h1></div></body></html>";
    }

    /**
     * A 10-second VAST video, skippable after 5 seconds, whose tracking URLs are this server's
     * notices with VAST macros in them.
     */
    private String vast() {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "skip", "pause", "resume", "mute", "unmute"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[")
                    .append(url("/notice/" + event + "?t=[TIMESTAMP]&cb=[CACHEBUSTING]")).append("]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"stand-in-video\"><InLine><AdSystem>stand-in</AdSystem>"
                + "<AdTitle>Stand-in video</AdTitle>"
                + "<Impression><![CDATA[" + url("/notice/impression?t=[TIMESTAMP]") + "]]></Impression>"
                + "<Error><![CDATA[" + url("/notice/error?code=[ERRORCODE]") + "]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:10</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[https://advertiser.example/]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + url("/notice/click?cb=[CACHEBUSTING]") + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"180\">"
                + "<![CDATA[" + url("/media/ad.mp4") + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * An OpenRTB Native 1.2 ad: title, text, call to action and main image, opening the
     * advertiser's page, with impression and click trackers.
     */
    private String nativeAd() {
        try {
            JSONArray assets = new JSONArray()
                    .put(new JSONObject().put("id", 1).put("title", new JSONObject().put("text", "Stand-in native ad")))
                    .put(new JSONObject().put("id", 2).put("img", new JSONObject()
                            .put("type", 3).put("url", url("/media/image.png")).put("w", 600).put("h", 314)))
                    .put(new JSONObject().put("id", 3).put("data", new JSONObject().put("type", 2).put("value", "An ad of the stand-in server")))
                    .put(new JSONObject().put("id", 4).put("data", new JSONObject().put("type", 12).put("value", "Open")));
            return new JSONObject().put("native", new JSONObject()
                    .put("ver", "1.2")
                    .put("assets", assets)
                    .put("link", new JSONObject().put("url", "https://advertiser.example/")
                            .put("clicktrackers", new JSONArray().put(url("/notice/native-click"))))
                    .put("imptrackers", new JSONArray().put(url("/notice/native-impression")))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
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
