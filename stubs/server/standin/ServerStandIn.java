// A stand-in for the app's server, for runs and tests on this machine: accounts, password reset, journal, bookmarks, feedback, content and images, all kept in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {
    private static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray content;
    private final JsonArray devotionals;
    private final SecureRandom random = new SecureRandom();

    // All kept data; every access holds the lock on this object.
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();   // by lower-cased email
    private final Map<String, String> codes = new HashMap<>();                // lower-cased email -> last code
    private final Map<String, JsonObject> journals = new LinkedHashMap<>();   // by uniqueID
    private final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();  // by userID|source|day
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> accessLog = new ArrayList<>();                 // "METHOD uri" of each request
    private int nextUserId = 1, nextJournalId = 1, nextBookmarkId = 1, nextFeedbackId = 1;

    private ServerStandIn(JsonObject data) throws IOException {
        content = data.has("content") ? data.getAsJsonArray("content") : new JsonArray();
        devotionals = data.has("devotionals") ? data.getAsJsonArray("devotionals") : new JsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/api/", this::handle);
    }

    public static ServerStandIn start(File contentJson) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(contentJson.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        ServerStandIn s = new ServerStandIn(data);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- for tests ----

    public synchronized String verificationCode(String email) {
        return codes.get(key(email));
    }

    public synchronized List<JsonObject> journals() {
        return copies(journals.values());
    }

    public synchronized List<JsonObject> bookmarks() {
        return copies(bookmarks.values());
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    public synchronized boolean hasImage(String fileName) {
        return images.containsKey(fileName);
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String route = ex.getRequestMethod() + " " + path;
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI()); }
            switch (route) {
                case "POST User/RegisterAccount": json(ex, 200, register(jsonBody(body))); break;
                case "GET User/GetUserAccount": {
                    JsonObject user = getAccount(q.get("email"));
                    if (user == null) empty(ex, 404); else json(ex, 200, user);
                    break;
                }
                case "POST User/Login": json(ex, 200, login(jsonBody(body))); break;
                case "POST User/RequestPasswordRequest": json(ex, 200, requestCode(q.get("emailAddress"))); break;
                case "POST User/VerifyCode":
                    json(ex, 200, loginResponse(codeMatches(q.get("emailAddress"), q.get("verificationCode")), ""));
                    break;
                case "POST User/ResetPassword":
                    json(ex, 200, resetPassword(q.get("emailAddress"), q.get("verificationCode"), str(jsonBody(body), "password")));
                    break;
                case "POST Journal": json(ex, 200, saveJournal(jsonBody(body))); break;
                case "GET Journal": json(ex, 200, journalsOf(q.get("userID"))); break;
                case "POST BookMark": json(ex, 200, saveBookmark(jsonBody(body))); break;
                case "GET BookMark": json(ex, 200, bookmarksOf(q.get("userID"))); break;
                case "POST Feedback": json(ex, 200, saveFeedback(jsonBody(body))); break;
                case "GET MainContent": json(ex, 200, content); break;
                case "GET Devotional": json(ex, 200, devotionals); break;
                case "POST Images/UploadFile":
                    json(ex, 200, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
                    break;
                case "GET Images/DownloadFile": {
                    byte[] img;
                    synchronized (this) { img = images.get(q.getOrDefault("filename", "")); }
                    if (img == null) empty(ex, 404); else send(ex, 200, "image/png", img);
                    break;
                }
                default: empty(ex, 404);
            }
        } catch (Exception e) {
            e.printStackTrace();
            empty(ex, 500);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject register(JsonObject b) {
        String email = str(b, "email");
        JsonObject user = accounts.get(key(email));
        if (user != null && !str(user, "password").equalsIgnoreCase(str(b, "password"))) {
            return postResponse("The email " + email + " is already taken.", 0);
        }
        boolean created = user == null;
        if (created) {
            user = new JsonObject();
            user.addProperty("id", nextUserId++);
            user.addProperty("email", email);
            user.addProperty("hasJournal", false);
            user.addProperty("hasDevotional", false);
            accounts.put(key(email), user);
        }
        for (String f : new String[]{"firstName", "surname", "phone", "currentPregnancyDay",
                "dateOfConception", "expectedBirthDate", "password"}) {
            user.addProperty(f, str(b, f));
        }
        return postResponse(created ? "Account created." : "Account updated.", 1);
    }

    private synchronized JsonObject getAccount(String email) {
        JsonObject user = accounts.get(key(email));
        return user == null ? null : user.deepCopy();
    }

    private synchronized JsonObject login(JsonObject b) {
        JsonObject user = accounts.get(key(str(b, "userName")));
        boolean ok = user != null && str(user, "password").equalsIgnoreCase(str(b, "password"));
        return loginResponse(ok, ok ? UUID.randomUUID().toString() : "");
    }

    private synchronized JsonObject requestCode(String email) {
        if (!accounts.containsKey(key(email))) return postResponse("No account with that email.", 0);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key(email), code);
        System.out.println("[server stand-in] verification code for " + email + ": " + code);
        return postResponse("A verification code was sent.", 1);
    }

    private synchronized boolean codeMatches(String email, String code) {
        String sent = codes.get(key(email));
        return sent != null && sent.equals(code);
    }

    private synchronized JsonObject resetPassword(String email, String code, String password) {
        JsonObject user = accounts.get(key(email));
        if (user == null || password.isEmpty() || !codeMatches(email, code)) return loginResponse(false, "");
        user.addProperty("password", password);
        return loginResponse(true, "");
    }

    private synchronized JsonObject saveJournal(JsonObject b) {
        String uniqueID = str(b, "uniqueID");
        JsonObject old = journals.get(uniqueID);
        JsonObject j = new JsonObject();
        j.addProperty("id", old != null ? old.get("id").getAsInt() : nextJournalId++);
        j.addProperty("userID", Integer.parseInt(str(b, "userID").trim()));
        j.addProperty("date", str(b, "date"));
        j.addProperty("pregnancyDay", str(b, "pregnancyPrayer"));
        j.addProperty("topic", str(b, "topic"));
        j.addProperty("notes", str(b, "notes"));
        j.addProperty("attachments", str(b, "attachments"));
        j.addProperty("prayer", Integer.parseInt(str(b, "prayer").trim()));
        j.addProperty("timeStamp", str(b, "timeStamp"));
        j.addProperty("source", str(b, "source"));
        j.addProperty("firebaseDownloadUrl", str(b, "firebaseDownloadUrl"));
        j.addProperty("uniqueID", uniqueID);
        journals.put(uniqueID, j);
        return postResponse(uniqueID, 1);
    }

    private synchronized JsonArray journalsOf(String userID) {
        JsonArray out = new JsonArray();
        int id = Integer.parseInt(userID == null ? "" : userID.trim());
        for (JsonObject j : journals.values()) {
            if (j.get("userID").getAsInt() == id) out.add(j.deepCopy());
        }
        return out;
    }

    private synchronized JsonObject saveBookmark(JsonObject b) {
        String k = str(b, "userID") + "|" + str(b, "source") + "|" + str(b, "day");
        JsonObject old = bookmarks.get(k);
        int id = old != null ? old.get("id").getAsInt() : nextBookmarkId++;
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        for (String f : new String[]{"day", "prayer", "timeStamp", "source", "userID"}) {
            m.addProperty(f, str(b, f));
        }
        m.addProperty("content", "");
        bookmarks.put(k, m);
        return postResponse(String.valueOf(id), 1);
    }

    private synchronized JsonArray bookmarksOf(String userID) {
        JsonArray out = new JsonArray();
        for (JsonObject m : bookmarks.values()) {
            if (str(m, "userID").equals(userID)) out.add(m.deepCopy());
        }
        return out;
    }

    private synchronized JsonObject saveFeedback(JsonObject b) {
        JsonObject f = new JsonObject();
        f.addProperty("id", nextFeedbackId++);
        f.addProperty("userId", Integer.parseInt(str(b, "userId").trim()));
        f.addProperty("sentDate", str(b, "sentDate"));
        f.addProperty("message", str(b, "message"));
        f.addProperty("feedbackType", str(b, "feedbackType"));
        f.addProperty("seen", Boolean.parseBoolean(str(b, "seen")));
        feedback.add(f);
        return postResponse("Feedback received.", 1);
    }

    /** Takes the multipart part named "picture" and keeps its bytes under its filename. */
    private JsonObject upload(String contentType, byte[] body) {
        String boundary = null;
        for (String p : (contentType == null ? "" : contentType).split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return postResponse("Not a multipart request.", 0);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int partStart = at + delim.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (headersEnd < 0) break;
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelim, dataStart);
            if (dataEnd < 0) break;
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                String disposition = line.substring(line.indexOf(':') + 1);
                Matcher name = PART_NAME.matcher(disposition);
                Matcher file = PART_FILENAME.matcher(disposition);
                if (name.find() && name.group(1).equals("picture") && file.find()) {
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    synchronized (this) { images.put(file.group(1), data); }
                    return postResponse(file.group(1), 1);
                }
            }
            at = dataEnd + 2; // skip the CRLF before the next delimiter
        }
        return postResponse("No picture part.", 0);
    }

    // ---- helpers ----

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject jsonBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject postResponse(String message, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject loginResponse(boolean ok, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("code", ok ? "1" : "0");
        o.addProperty("token", ok ? token : "");
        return o;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) out.add(o.deepCopy());
        return out;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void empty(HttpExchange ex, int status) throws IOException {
        ex.sendResponseHeaders(status, -1);
    }
}
