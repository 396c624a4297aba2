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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final String ROOT = "/stubserver/";

    private final HttpServer server;
    private final ExecutorService executor;
    // photo file name -> name of the user credited for it, in search order
    private final Map<String, String> photos;

    private StubServer(HttpServer server, ExecutorService executor, Map<String, String> photos) {
        this.server = server;
        this.executor = executor;
        this.photos = photos;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, executor, readPhotoIndex());
        http.createContext("/search/photos", stub::searchPhotos);
        http.createContext("/photos/", stub::photo);
        http.createContext("/apps/matrix/", stub::appWall);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer stub = start(port);
        System.out.println("Stub server on http://127.0.0.1:" + stub.getPort() + "/");
    }

    /**
     * GET /search/photos?query=WORD&amp;client_id=..&amp;per_page=..&amp;page=.. : every indexed
     * photo whose file name contains WORD (case-insensitive), all on one page. A query of several
     * words ("Drink water") also finds the photos whose tag, the file name before "-", is one of them.
     */
    private void searchPhotos(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String word = queryParam(ex.getRequestURI().getRawQuery(), "query").trim().toLowerCase(Locale.ROOT);
        String base = baseUrl(ex);
        List<String> results = new ArrayList<>();
        if (!word.isEmpty()) {
            for (Map.Entry<String, String> photo : photos.entrySet()) {
                String file = photo.getKey().toLowerCase(Locale.ROOT);
                String tag = file.contains("-") ? file.substring(0, file.indexOf('-')) : file;
                if (file.contains(word) || Arrays.asList(word.split("\\s+")).contains(tag)) {
                    results.add("{\"urls\":{\"raw\":\"" + escape(base + "photos/" + photo.getKey())
                            + "\"},\"user\":{\"name\":\"" + escape(photo.getValue()) + "\"}}");
                }
            }
        }
        String json = "{\"total\":" + results.size() + ",\"total_pages\":1,\"results\":["
                + String.join(",", results) + "]}";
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
        byte[] data = isPlainName(name) ? readResource("photos/" + name) : null;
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
        byte[] data = isPlainName(name) && name.endsWith(".json") ? readResource("apps/matrix/" + name) : null;
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = new String(data, StandardCharsets.UTF_8).replace("${BASE}", baseUrl(ex));
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    /** "http://host:port/" as the client addressed this server. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + getPort();
        return "http://" + host + "/";
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(key)) {
                try {
                    return URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
                } catch (IllegalArgumentException | IOException e) {
                    return "";
                }
            }
        }
        return "";
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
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
        if (data == null) return index;
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq <= 0) continue;
            index.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return index;
    }
}
