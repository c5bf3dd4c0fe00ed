// Stand-in for the app's catalog server (https://catalog.example) and backend (https://backend.example):
// a local HTTP server on 127.0.0.1 that serves the catalog files of stubs/catalog, station streams and
// logos, and answers the backend's complaint and VK sign-in calls from stubs/backend.
package example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StandInServer {
    /** The catalog files, station files and the backend's users, as kept in the repository. */
    public static final File DATA = new File("stubs");

    private static final String[] STREAM_FIELDS = {"stream", "stream_lo", "stream_hi"};
    /** One silent MPEG-1 Layer III frame, 128 kbit/s at 44.1 kHz: 417 bytes, about 26 ms of sound. */
    private static final byte[] SILENT_FRAME = new byte[417];

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x90;
    }

    private final File catalog;
    private final File backend;
    private final String secret;
    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Long> complaints = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /**
     * @param data   folder holding catalog/ and backend/
     * @param secret the app's secret: stream urls are XOR-encoded and complaints signed with it
     */
    public StandInServer(File data, String secret) {
        this.catalog = new File(data, "catalog");
        this.backend = new File(data, "backend");
        this.secret = secret;
    }

    /** Starts listening on a free port of 127.0.0.1 and gives the base url, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on the named catalog file or stream (e.g. "stream/202") answers 500, until {@link #heal}. */
    public void fail(String file) {
        failing.add(file);
    }

    public void heal(String file) {
        failing.remove(file);
    }

    /** The paths requested so far, e.g. "GET /ru.dat". */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The station ids of the complaints whose signature was right. */
    public List<Long> getComplaints() {
        return new ArrayList<>(complaints);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            if (failing.contains(path.substring(1))) {
                send(exchange, 500, "text/plain", "failed on purpose".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/hashes.dat")) {
                hashes(exchange);
            } else if (path.startsWith("/stream/")) {
                stream(exchange, path.substring("/stream/".length()));
            } else if (path.startsWith("/logo/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(catalog, "logo.png").toPath()));
            } else if (path.equals("/api/app/v1/complaint")) {
                complaint(exchange, form(exchange));
            } else if (path.equals("/api/app/v1/auth/vk")) {
                authVk(exchange, form(exchange));
            } else if (path.endsWith(".dat") && new File(catalog, path.substring(1)).isFile()) {
                catalogFile(exchange, path.substring(1));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The client went away, e.g. a player that stopped reading its stream.
        } finally {
            exchange.close();
        }
    }

    /** The SHA-1 of each catalog file; 304 when If-Modified-Since is not older than the newest file. */
    private void hashes(HttpExchange exchange) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long lastModified = 0;
        Map<String, String> hashes = new LinkedHashMap<>();
        File[] files = catalog.listFiles((dir, name) -> name.endsWith(".dat"));
        Arrays.sort(files);
        for (File file : files) {
            lastModified = Math.max(lastModified, file.lastModified() / 1000 * 1000);
            hashes.put(file.getName(), sha1Hex(Files.readAllBytes(file.toPath())));
        }
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (http.parse(since.trim() + (since.trim().endsWith("GMT") ? "" : " GMT")).getTime() >= lastModified) {
                    exchange.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (ParseException e) {
                // An unreadable date asks for everything.
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", http.format(lastModified));
        send(exchange, 200, "application/json", json.writeValueAsBytes(hashes));
    }

    /** A catalog file, gzipped; a station file gets full logo urls and encoded stream urls. */
    private void catalogFile(HttpExchange exchange, String name) throws IOException {
        JsonNode root = json.readTree(new File(catalog, name));
        if (root.isArray() && root.size() > 0 && root.get(0).has("stream")) {
            for (JsonNode station : root) {
                ObjectNode fields = (ObjectNode) station;
                for (String field : STREAM_FIELDS) {
                    if (fields.hasNonNull(field)) {
                        fields.put(field, xor(getUrl() + fields.get(field).asText()));
                    }
                }
                if (fields.hasNonNull("logo")) {
                    fields.put("logo", getUrl() + fields.get("logo").asText());
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            json.writeValue(gzip, root);
        }
        send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /**
     * Silent MP3 frames at the pace of playback, for as long as the client reads. When the client
     * asks for Icy-MetaData, the station's track titles (catalog/tracks.json; "101-hi" is a stream
     * of station 101) follow each other in
     * the metadata blocks, a new title every 64 blocks (about half a minute).
     */
    private void stream(HttpExchange exchange, String station) throws IOException {
        JsonNode titles = json.readTree(new File(catalog, "tracks.json")).path(station.split("-")[0]);
        int metaInt = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")) ? 8192 : 0;
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station);
        exchange.getResponseHeaders().set("icy-br", "128");
        if (metaInt > 0) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(metaInt));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long untilMeta = metaInt;
        for (long block = 0, frame = 0; ; frame++) {
            for (int i = 0; i < SILENT_FRAME.length; i++) {
                out.write(SILENT_FRAME[i]);
                if (metaInt > 0 && --untilMeta == 0) {
                    String title = titles.size() == 0 ? "" : titles.get((int) (block++ / 64 % titles.size())).asText();
                    byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    int length = (meta.length + 15) / 16;
                    out.write(length);
                    out.write(meta);
                    out.write(new byte[length * 16 - meta.length]);
                    untilMeta = metaInt;
                }
            }
            if (frame % 4 == 3) {
                out.flush();
                try {
                    Thread.sleep(104);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** radioId, deviceId and sign = Base64(SHA-1(radioId + deviceId + secret)): 200 when it checks, else 403. */
    private void complaint(HttpExchange exchange, Map<String, String> form) throws IOException {
        String sign = Base64.getEncoder().encodeToString(
                sha1((form.get("radioId") + form.get("deviceId") + secret).getBytes(StandardCharsets.UTF_8)));
        if (form.get("radioId") == null || form.get("deviceId") == null || !sign.equals(form.get("sign"))) {
            send(exchange, 403, "text/plain", "bad sign".getBytes(StandardCharsets.UTF_8));
            return;
        }
        complaints.add(Long.parseLong(form.get("radioId")));
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /** A VK user of backend/vk-users.json with a token gets a custom sign-in token and the profile. */
    private void authVk(HttpExchange exchange, Map<String, String> form) throws IOException {
        String userId = form.get("vkUserId");
        JsonNode user = json.readTree(new File(backend, "vk-users.json")).get(String.valueOf(userId));
        ObjectNode answer = json.createObjectNode();
        String token = form.get("vkAccessToken");
        answer.put("ok", user != null && token != null && !token.isEmpty());
        if (answer.get("ok").asBoolean()) {
            answer.put("result", "vk:" + userId);
            answer.setAll((ObjectNode) user);
        }
        send(exchange, 200, "application/json", json.writeValueAsBytes(answer));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private String xor(String text) {
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append((char) (text.charAt(i) ^ key[i % key.length]));
        }
        return result.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1Hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
