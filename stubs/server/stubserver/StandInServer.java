// Stand-in for the app's own server (which can't be had), for tests and the start command.
// Plain JDK: com.sun.net.httpserver on a free loopback port. It serves the API the app posts to
// (one form field "param", see ApiActions), the files it stores (plain GETs, with Range), the
// S3 object PUTs of the S3 upload route, and the web pages the settings it hands out name.
//
//     StandInServer server = StandInServer.start();
//     System.setProperty("app.server.url", server.url());
//     ...
//     server.stop();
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Model.Batch;
import stubserver.Model.Item;
import stubserver.Model.Pack;
import stubserver.Model.Part;
import stubserver.Model.User;

public final class StandInServer {
    // The links the app's web views intercept (config.RequestCodes holds the same values).
    public static final String MENU_URL = "movieshare://shop/";      // + 0..5
    public static final String CLOSE_URL = "movieshare://close";
    public static final String TOGGLE_URL = "movieshare://toggle";
    public static final String TRANSFER_PREFIX = "movieshare://transfer/";
    public static final String DECODE_PREFIX = "movieshare://decode/";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ApiActions api;
    private final Map<String, Integer> failures = new HashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api = new ApiActions("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort());
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return api.url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // --- what tests may set or read ---

    /** Sets (or, with null, removes) a setting handed out by NEW_USER and GET_PARA. */
    public StandInServer para(String key, String value) {
        synchronized (api) {
            if (value == null) {
                api.settings.remove(key);
            } else {
                api.settings.put(key, value);
            }
        }
        return this;
    }

    public void setPurchaseVerified(boolean verified) {
        synchronized (api) {
            api.purchaseVerified = verified;
        }
    }

    public void setInitialBalance(int keys, int points) {
        synchronized (api) {
            api.initialKeys = keys;
            api.initialPoints = points;
        }
    }

    public void setBalance(String hid, int keys, int points) {
        synchronized (api) {
            User user = api.usersByHid.get(hid);
            user.keys = keys;
            user.points = points;
        }
    }

    public int keys(String hid) {
        synchronized (api) {
            return api.usersByHid.get(hid).keys;
        }
    }

    public int points(String hid) {
        synchronized (api) {
            return api.usersByHid.get(hid).points;
        }
    }

    /** Requests from an app older than this version get status 100. Null lifts it. */
    public void setRequiredVersion(String version) {
        synchronized (api) {
            api.requiredVersion = version;
        }
    }

    /** While set, every request gets status 101 with this message. Null lifts it. */
    public void setNotice(String message) {
        synchronized (api) {
            api.notice = message;
        }
    }

    /** Denies the user until the epoch second given (0: for good, -1: lifts it); status 102. */
    public void deny(String hid, long until) {
        synchronized (api) {
            api.usersByHid.get(hid).deniedUntil = until;
        }
    }

    /** Points a download costs during a share's free period (0 by default). */
    public void setDownloadPointCost(int points) {
        synchronized (api) {
            api.downloadPointCost = points;
        }
    }

    public void setGuide(int version, String title, String message) {
        synchronized (api) {
            api.guideVersion = version;
            api.guideTitle = title;
            api.guideMessage = message;
        }
    }

    /**
     * Shares files as another user would have uploaded them. File names follow the app's form
     * base_type_size_duration.ext (type 1 = video); thumbs maps base.jpg to its bytes.
     * Returns the share's hid.
     */
    public String addPack(String password, Map<String, byte[]> files, Map<String, byte[]> thumbs) {
        synchronized (api) {
            Map<String, String> p = new HashMap<>();
            p.put("ACT", "NEW_USER");
            p.put("uid", "standin-uploader");
            p.put("locale", "en");
            api.handle(p, new HashMap<>());
            String hid = api.usersByUid.get("standin-uploader").hid;
            // an empty field would end a "\t"-joined record early ("\t\t" joins records)
            api.usersByUid.get("standin-uploader").nickname = "uploader";
            p.clear();
            p.put("hid", hid);
            p.put("ACT", "UPLOAD_START");
            p.put("password", password);
            p.put("key_time", String.valueOf(api.setting("para4", 432000)));
            p.put("limit_time", String.valueOf(api.setting("para5", 1296000)));
            p.put("msg_flag", "1");
            String packHid = api.handle(p, new HashMap<>()).split("\t\t\t")[1];
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String base = file.getKey().substring(0, file.getKey().lastIndexOf('.'));
                Map<String, Part> parts = new HashMap<>();
                parts.put("data", part(file.getKey(), file.getValue()));
                parts.put("data_sum", part(base + ".jpg", thumbs.get(base + ".jpg")));
                p.put("ACT", "UPLOAD_ITEM");
                p.put("pwd_hid", packHid);
                api.handle(p, parts);
            }
            p.put("ACT", "UPLOAD_END");
            api.handle(p, new HashMap<>());
            return packHid;
        }
    }

    /** The uploader adds files (named as for addPack) to its share; its revision goes up. */
    public void addToPack(String packHid, Map<String, byte[]> files, Map<String, byte[]> thumbs) {
        synchronized (api) {
            Map<String, String> p = new HashMap<>();
            p.put("hid", api.usersByUid.get("standin-uploader").hid);
            p.put("ACT", "ADD_START");
            p.put("pwd_hid", packHid);
            p.put("new_pwd_hid", api.handle(p, new HashMap<>()).split("\t\t\t")[1]);
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String base = file.getKey().substring(0, file.getKey().lastIndexOf('.'));
                Map<String, Part> parts = new HashMap<>();
                parts.put("data", part(file.getKey(), file.getValue()));
                parts.put("data_sum", part(base + ".jpg", thumbs.get(base + ".jpg")));
                p.put("ACT", "ADD_ITEM");
                api.handle(p, parts);
            }
            p.put("ACT", "ADD_END");
            api.handle(p, new HashMap<>());
        }
    }

    /** Moves a share's clock: seconds left of its free period and of its validity. */
    public void setPackTimes(String password, long keySecondsLeft, long limitSecondsLeft) {
        synchronized (api) {
            long now = ApiActions.now();
            for (Pack pack : api.packs.values()) {
                if (pack.password.equals(password)) {
                    pack.keyDeadline = now + keySecondsLeft;
                    pack.limitDeadline = now + limitSecondsLeft;
                }
            }
        }
    }

    /** The files of the live share with this password, name to bytes (empty if none). */
    public Map<String, byte[]> files(String password) {
        return items(password, false);
    }

    /** The thumbnails of the live share with this password, file name to thumbnail bytes. */
    public Map<String, byte[]> thumbs(String password) {
        return items(password, true);
    }

    private Map<String, byte[]> items(String password, boolean thumbs) {
        synchronized (api) {
            Map<String, byte[]> items = new LinkedHashMap<>();
            Pack pack = api.packByPassword(password, ApiActions.now());
            if (pack != null) {
                for (Item item : pack.items()) {
                    items.put(item.name, thumbs ? item.thumb : item.data);
                }
            }
            return items;
        }
    }

    /** The S3 objects put and not yet taken into a share, each "bucket/key". */
    public List<String> objects() {
        synchronized (api) {
            return new ArrayList<>(api.objects.keySet());
        }
    }

    /** Reports (SEND_NOTICE), each "reporter\tpack\titem\ttext". */
    public List<String> reports() {
        synchronized (api) {
            return new ArrayList<>(api.reports);
        }
    }

    /** The ACT of every API request, in order of arrival. */
    public List<String> actions() {
        synchronized (api) {
            return new ArrayList<>(api.actions);
        }
    }

    /** Test hook: the next GET of "file/NAME" or "thumb/NAME" is answered with this HTTP status. */
    public void failNext(String name, int code) {
        synchronized (failures) {
            failures.put(name, code);
        }
    }

    // --- HTTP ---

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("PUT".equals(method) && path.startsWith("/" + ApiActions.BUCKET + "/")) {
                putObject(exchange, path.substring(1), body);
            } else if (path.startsWith("/file/") || path.startsWith("/thumb/")) {
                sendFile(exchange, path);
            } else if (path.startsWith("/page/")) {
                send(exchange, 200, "text/html; charset=UTF-8", page(path.substring(6), body).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                Map<String, Part> parts = new HashMap<>();
                String param = formField(exchange.getRequestHeaders().getFirst("Content-Type"), body, parts);
                String reply = param == null ? ApiActions.reply(ApiActions.BAD_REQUEST) : api.handle(decodeFields(param), parts);
                send(exchange, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        boolean thumb = path.startsWith("/thumb/");
        String[] parts = path.substring(thumb ? 7 : 6).split("/", 2);
        Integer failure;
        synchronized (failures) {
            failure = parts.length == 2 ? failures.remove((thumb ? "thumb/" : "file/") + parts[1]) : null;
        }
        if (failure != null) {
            send(exchange, failure, "text/plain", new byte[0]);
            return;
        }
        byte[] data = null;
        synchronized (api) {
            Batch batch = api.batches.get(parts[0]);
            if (batch != null && parts.length == 2 && !batch.pack.deleted && ApiActions.now() < batch.pack.limitDeadline) {
                for (Item item : batch.items) {
                    if (parts[1].equals(thumb ? item.thumbName : item.name)) {
                        data = thumb ? item.thumb : item.data;
                    }
                }
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = parts[1].endsWith(".mp4") ? "video/mp4" : parts[1].endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, data);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        long from = bounds[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
        long to = bounds[0].isEmpty() || bounds[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(bounds[1]), data.length - 1);
        if (from >= data.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        byte[] slice = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, slice, 0, slice.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(exchange, 206, type, slice);
    }

    /** S3 PutObject, path-style; the SDK's signed streaming form is "size;chunk-signature=..." chunks. */
    private void putObject(HttpExchange exchange, String key, byte[] body) throws IOException {
        // The Authorization header, the x-amz-content-sha256 value and the chunk signatures are
        // never checked in this stub, unlike S3, which rejects a PutObject with a bad signature or
        // with a payload hash that does not match the body.
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            body = decodeChunks(body);
        }
        synchronized (api) {
            api.objects.put(key, body);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        send(exchange, 200, "application/xml", new byte[0]);
    }

    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), at);
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            // Only the hex size before the ";" is read and the chunk-signature is dropped, and
            // reading stops at the zero-size chunk, so any trailing headers are ignored, whereas
            // S3 verifies each chunk's signature.
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The "param" field of a url-encoded or multipart form; file parts go into parts by field
     * name, with the file name they were sent under.
     */
    private static String formField(String contentType, byte[] body, Map<String, Part> parts) {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;          // past the delimiter and its CRLF
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                Part part = new Part();
                part.fileName = attribute(headers, "filename");
                part.data = data;
                parts.put(attribute(headers, "name"), part);
                at = next;
            }
            Part param = parts.remove("param");
            return param == null ? null : new String(param.data, StandardCharsets.UTF_8);
        }
        return decodeFields(new String(body, StandardCharsets.UTF_8)).get("param");
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** k=v&k=v with each key and value URL-encoded (UTF-8). */
    static Map<String, String> decodeFields(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    // --- web pages ---

    /**
     * The web views post "param=" + URL-encoded "para1=hid&para2=region&version=..."; a page
     * opened by a plain GET has no user.
     */
    private String page(String name, byte[] body) {
        User user = null;
        try {
            String form = new String(body, StandardCharsets.UTF_8);
            String param = decodeFields(form).get("param");
            if (param != null) {
                synchronized (api) {
                    user = api.usersByHid.get(decodeFields(param).get("para1"));
                }
            }
        } catch (IllegalArgumentException e) {
            user = null;
        }
        StringBuilder html = new StringBuilder();
        String page = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
        synchronized (api) {
            switch (page) {
                case "shop":
                    html.append(user == null ? "" : "<p>Keys: " + user.keys + " Points: " + user.points + "</p>");
                    String[] tiers = {"1", "6", "10", "30", "50", "100"};
                    for (int i = 0; i < tiers.length; i++) {
                        html.append("<p><a href=\"").append(MENU_URL).append(i).append("\">").append(tiers[i]).append(" keys</a></p>");
                    }
                    break;
                case "ad":
                    html.append("<p><a href=\"").append(TOGGLE_URL).append("\">Don't show again</a></p>")
                            .append("<p><a href=\"").append(CLOSE_URL).append("\">Close</a></p>");
                    break;
                case "notice":
                    html.append("<p><a href=\"").append(CLOSE_URL).append("\">Close</a></p>");
                    break;
                case "copy-code":
                    html.append(user == null ? "" : "<p><a href=\"" + TRANSFER_PREFIX + user.hid + "\">" + user.hid + "</a></p>");
                    break;
                case "sync":
                    for (Pack pack : api.packs.values()) {
                        if (pack.owner == user && pack.alive(ApiActions.now())) {
                            html.append("<p><a href=\"").append(DECODE_PREFIX).append(urlEncode(pack.password)).append("\">")
                                    .append(escape(pack.password)).append("</a></p>");
                        }
                    }
                    break;
                case "guide":
                    html.append("<p>").append(escape(api.guideMessage)).append("</p>");
                    break;
                default:
                    break;
            }
        }
        return "<html><head><title>" + escape(page) + "</title></head><body><h1>" + escape(page) + "</h1>" + html + "</body></html>";
    }

    private static String urlEncode(String text) {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Part part(String fileName, byte[] data) {
        Part part = new Part();
        part.fileName = fileName;
        part.data = data;
        return part;
    }
}
