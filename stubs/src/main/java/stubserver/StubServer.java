// Stand-in for the two servers the app talks to that cannot be reached here: the photo-search API
// (GET /search/photos, answered in the shape the app's PicInfo reads) with its photo files, and
// the app-wall config server (GET apps/matrix/<package>.json, read by the app-wall StoreLoader).
// A small JDK com.sun.net.httpserver server on 127.0.0.1; the manifest meta-data
// (APP_MAIN_DOMAIN, PHOTO_API_BASE_URL) points the app at it. Its data is under
// src/main/resources/stubserver/: photos/ (placeholder PNGs), photos.properties (the searchable
// photos, in order, with the user credited for each) and apps/matrix/*.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

    private static final String ROOT = "/stubserver/";

    private final HttpServer server;
    // photo file name -> name of the user credited for it, in search order
    private final Map<String, String> photos;

    private StubServer(HttpServer server, Map<String, String> photos) {
        this.server = server;
        this.photos = photos;
    }

    /** Starts a server on 127.0.0.1:port and returns it running. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http, readPhotoIndex());
        http.createContext("/search/photos", stub::searchPhotos);
        http.createContext("/photos/", stub::photo);
        http.createContext("/apps/matrix/", stub::appWall);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * GET /search/photos?query=WORDS&amp;client_id=..&amp;per_page=..&amp;page=.. : every indexed
     * photo whose file name contains one of the query's non-empty words (case-insensitive), all on one page.
     */
    private void searchPhotos(HttpExchange ex) throws IOException {
        String query = "";
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("query=")) {
                query = URLDecoder.decode(pair.substring("query=".length()), "UTF-8").toLowerCase(Locale.ROOT);
            }
        }
        List<String> results = new ArrayList<>();
        for (Map.Entry<String, String> photo : photos.entrySet()) {
            for (String word : query.split(" ")) {
                if (!word.isEmpty() && photo.getKey().contains(word)) {
                    results.add("{\"urls\":{\"raw\":\"" + baseUrl() + "photos/" + photo.getKey()
                            + "\"},\"user\":{\"name\":\"" + photo.getValue() + "\"}}");
                    break;
                }
            }
        }
        String json = "{\"results\":[" + String.join(",", results) + "]}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /photos/FILE.png. The app appends its size options to the raw URL with "&amp;" (no "?"),
     * so everything from the first "&amp;" on is not part of the file name.
     */
    private void photo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/photos/".length());
        int amp = name.indexOf('&');
        if (amp >= 0) name = name.substring(0, amp);
        byte[] data = readResource("photos/" + name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/png", data);
        }
    }

    /**
     * GET /apps/matrix/&lt;package&gt;.json: the app-wall config of that package. "${BASE}" in the
     * file becomes this server's address, so its image URLs point back here.
     */
    private void appWall(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apps/matrix/".length());
        byte[] data = readResource("apps/matrix/" + name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = new String(data, StandardCharsets.UTF_8).replace("${BASE}", baseUrl());
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readResource(String path) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(ROOT + path)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Reads photos.properties in file order ("file=user" lines; "#" starts a comment). */
    private static Map<String, String> readPhotoIndex() throws IOException {
        Map<String, String> index = new LinkedHashMap<>();
        byte[] data = readResource("photos.properties");
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            index.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return index;
    }
}
