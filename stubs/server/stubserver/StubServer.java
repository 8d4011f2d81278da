// Stand-in for the app's JSON server, which can't be had here (not part of the app). It loads a
// JSON data file, keeps the state in memory, answers each endpoint the app calls from that state and
// the request, and serves the image files the data names from the data file's folder.
// Start: java -cp <gson jar> stubs/server/stubserver/StubServer.java [data.json] [port]
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final Path filesDir;
    private JsonObject data;

    public StubServer(JsonObject data, Path filesDir, int port) throws IOException {
        this.data = data;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        StubServer stub = new StubServer(data, file.toAbsolutePath().getParent(), port);
        System.out.println("Server stand-in at " + stub.baseUrl());
    }

    /** The address the app's ApiConfig.BASE_URL takes to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Replaces the whole state. */
    public synchronized void setData(JsonObject data) {
        this.data = data;
    }

    public synchronized JsonObject getData() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/api/") ? path.substring("/api/".length()) : path;
            if (!name.endsWith(".php") || name.contains("/")) {
                Path file = filesDir.resolve(name).normalize();
                if (!name.isEmpty() && file.startsWith(filesDir) && Files.isRegularFile(file)) {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> p = params(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/";
            Reply reply;
            synchronized (this) {
                reply = answer(name, p, base);
            }
            send(ex, reply.code, reply.html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    reply.body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json", error("success", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply answer(String endpoint, Map<String, String> p, String base) {
        JsonObject user = user(p.get("user_id"), p.containsKey("phone") ? p.get("phone") : p.get("user_phone"));
        switch (endpoint) {
            case "login.php": {
                JsonObject u = user(null, p.get("phone"));
                if (u == null || !str(u, "password").equals(p.get("password")) || "deleted".equals(str(u, "status"))) {
                    return ok(error("status", "Invalid phone number or password"));
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "phone", "full_name", "balance"}) info.add(key, u.get(key));
                JsonObject r = status("success");
                r.add("user", info);
                return ok(r);
            }
            case "check_user_status.php": {
                if (user == null) return new Reply(404, error("status", "User not found").toString());
                JsonObject r = status(str(user, "status").isEmpty() ? "active" : str(user, "status"));
                r.addProperty("ban_message", str(user, "ban_message"));
                return ok(r);
            }
            case "get_user.php": {
                if (user == null) return ok(error("status", "User not found"));
                JsonObject r = status("success");
                r.add("full_name", user.get("full_name"));
                r.add("balance", user.get("balance"));
                return ok(r);
            }
            case "get_pending_reward.php": {
                List<JsonObject> pending = list("rewards", r -> same(r, "user_id", p.get("user_id")) && !bool(r, "is_viewed"));
                pending.sort(Comparator.comparingInt(r -> r.get("id").getAsInt()));
                JsonObject r = success(true);
                r.addProperty("has_reward", !pending.isEmpty());
                if (!pending.isEmpty()) r.add("reward", reward(pending.get(0), base));
                return ok(r);
            }
            case "mark_reward_viewed.php": {
                List<JsonObject> found = list("rewards", r -> same(r, "id", p.get("reward_id"))
                        && (!p.containsKey("user_id") || same(r, "user_id", p.get("user_id"))));
                if (found.isEmpty()) return new Reply(404, error("success", "Reward not found").toString());
                found.get(0).addProperty("is_viewed", true);
                found.get(0).addProperty("viewed_at", now());
                return ok(success(true));
            }
            case "get_user_reward_history.php": {
                if (user == null) return ok(error("success", "User not found"));
                JsonArray rewards = new JsonArray();
                for (JsonObject r : newestFirst(list("rewards", r -> same(r, "user_id", p.get("user_id"))))) {
                    JsonObject item = reward(r, base);
                    item.addProperty("is_viewed", bool(r, "is_viewed"));
                    item.addProperty("created_at", str(r, "created_at"));
                    item.add("viewed_at", r.has("viewed_at") ? r.get("viewed_at") : null);
                    rewards.add(item);
                }
                JsonObject r = success(true);
                r.add("rewards", rewards);
                return ok(r);
            }
            case "get_user_notifications.php": {
                JsonArray items = new JsonArray();
                newestFirst(list("notifications", n -> same(n, "user_id", p.get("user_id")))).forEach(items::add);
                JsonObject r = success(true);
                r.add("notifications", items);
                return ok(r);
            }
            case "get_countdown.php":
                return ok(countdown());
            case "get_results.php": {
                JsonObject latest = latestResults();
                if (latest == null) return ok(error("success", "No results published"));
                JsonObject r = success(true);
                r.add("results", latest);
                return ok(r);
            }
            case "results.php":
                return resultsPage();
            case "get_user_payment_history.php": {
                JsonArray history = new JsonArray();
                for (JsonObject pay : newestFirst(list("payments", x -> str(x, "user_phone").equals(p.get("user_phone"))))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "payment_method", "total_amount", "big_amount", "small_amount",
                            "transaction_id", "sender_address", "status", "admin_notes", "lucky_number", "updated_at"}) {
                        if (pay.has(key) && !pay.get(key).isJsonNull()) item.add(key, pay.get(key));
                        else item.addProperty(key, "");
                    }
                    item.addProperty("formatted_date", str(pay, "created_at"));
                    history.add(item);
                }
                JsonObject d = new JsonObject();
                d.add("payment_history", history);
                JsonObject r = status("success");
                r.add("data", d);
                return ok(r);
            }
            case "get_ticket_image.php": {
                List<JsonObject> found = p.containsKey("request_id")
                        ? list("payments", x -> same(x, "id", p.get("request_id")) && !str(x, "ticket_image").isEmpty())
                        : newestFirst(list("payments", x -> str(x, "user_phone").equals(p.get("user_phone"))
                                && "approved".equals(str(x, "status")) && !str(x, "ticket_image").isEmpty()));
                if (found.isEmpty()) return ok(error("status", "No ticket image found"));
                JsonObject d = new JsonObject();
                d.addProperty("ticket_image_url", url(str(found.get(0), "ticket_image"), base));
                JsonObject r = status("success");
                r.add("data", d);
                return ok(r);
            }
            case "get_user_amounts.php": {
                if (user == null) return ok(error("success", "User not found", "error"));
                JsonObject d = new JsonObject();
                d.addProperty("big_amount", num(user, "big_amount"));
                d.addProperty("small_amount", num(user, "small_amount"));
                JsonObject r = success(true);
                r.add("data", d);
                return ok(r);
            }
            case "get_user_packages.php": {
                JsonObject r = success(true);
                r.add("packages", data.has("packages") ? data.get("packages") : new JsonArray());
                return ok(r);
            }
            case "set_user_amount_package.php": {
                if (user == null) return ok(error("success", "User not found"));
                user.addProperty("big_amount", Double.parseDouble(p.get("big_amount")));
                user.addProperty("small_amount", Double.parseDouble(p.get("small_amount")));
                user.addProperty("package_name", p.get("package_name"));
                JsonObject r = success(true);
                r.addProperty("message", "Package " + p.get("package_name") + " set");
                return ok(r);
            }
            case "get_payment_settings.php": {
                JsonObject d = new JsonObject();
                d.add("payment_methods", data.has("payment_methods") ? data.get("payment_methods") : new JsonArray());
                d.addProperty("user_specific_pay", user != null ? str(user, "specific_pay") : "");
                JsonObject r = status("success");
                r.add("data", d);
                return ok(r);
            }
            case "get_user_admin_amount.php": {
                if (user == null) return ok(error("status", "User not found"));
                JsonObject r = status("success");
                r.addProperty("admin_set_amount", num(user, "admin_set_amount"));
                return ok(r);
            }
            case "submit_payment_request.php": {
                for (String key : new String[]{"payment_method", "transaction_id", "sender_address"}) {
                    if (p.getOrDefault(key, "").trim().isEmpty()) return ok(error("status", "Missing " + key));
                }
                if (user == null) return ok(error("status", "User not found"));
                JsonObject pay = new JsonObject();
                pay.addProperty("id", nextId("payments"));
                pay.addProperty("user_phone", str(user, "phone"));
                for (String key : new String[]{"payment_method", "transaction_id", "sender_address"}) pay.addProperty(key, p.get(key));
                for (String key : new String[]{"total_amount", "big_amount", "small_amount"}) {
                    pay.addProperty(key, Double.parseDouble(p.getOrDefault(key, "0")));
                }
                pay.addProperty("status", "pending");
                pay.addProperty("created_at", now());
                pay.addProperty("updated_at", now());
                array("payments").add(pay);
                return ok(status("success"));
            }
            case "get_withdraw_settings.php": {
                JsonObject r = success(true);
                r.add("methods", data.has("withdraw_methods") ? data.get("withdraw_methods") : new JsonArray());
                return ok(r);
            }
            case "submit_withdraw_request.php": {
                if (user == null) return new Reply(404, error("success", "User not found").toString());
                double amount;
                try {
                    amount = Double.parseDouble(p.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                String method = p.getOrDefault("method", "");
                if (amount <= 0) return new Reply(400, error("success", "Invalid amount").toString());
                if (amount > num(user, "balance")) return new Reply(400, error("success", "Insufficient balance").toString());
                if (!data.has("withdraw_methods") || !data.getAsJsonArray("withdraw_methods").toString().contains("\"" + method + "\"")) {
                    return new Reply(400, error("success", "Withdrawal method not allowed").toString());
                }
                JsonObject w = new JsonObject();
                w.addProperty("id", nextId("withdraw_requests"));
                w.add("user_id", user.get("id"));
                w.addProperty("method", method);
                w.addProperty("amount", amount);
                w.addProperty("note", p.getOrDefault("note", ""));
                w.addProperty("status", "pending");
                w.addProperty("created_at", now());
                array("withdraw_requests").add(w);
                JsonObject r = success(true);
                r.addProperty("message", "Withdrawal request submitted");
                return ok(r);
            }
            case "get_withdraw_history.php": {
                JsonArray items = new JsonArray();
                int limit = Integer.parseInt(p.getOrDefault("limit", "30"));
                for (JsonObject w : newestFirst(list("withdraw_requests", w -> user != null && same(w, "user_id", str(user, "id"))))) {
                    if (items.size() < limit) items.add(w);
                }
                JsonObject r = success(true);
                r.add("data", items);
                return ok(r);
            }
            default:
                return new Reply(404, error("success", "Unknown endpoint " + endpoint).toString());
        }
    }

    private JsonObject countdown() {
        JsonObject next = data.has("next_draw") && data.get("next_draw").isJsonObject() ? data.getAsJsonObject("next_draw") : null;
        if (next == null) return error("success", "No draw scheduled");
        OffsetDateTime drawTime = OffsetDateTime.parse(str(next, "draw_time"));
        long remaining = Duration.between(OffsetDateTime.now(), drawTime).getSeconds();
        long left = Math.max(0, remaining);
        JsonObject c = new JsonObject();
        c.addProperty("is_active", !next.has("is_active") || bool(next, "is_active"));
        c.addProperty("is_expired", remaining <= 0);
        c.addProperty("time_remaining", left);
        c.addProperty("draw_date", drawTime.toLocalDate().toString());
        c.addProperty("countdown_time", drawTime.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        c.addProperty("draw_id", str(next, "draw_id"));
        c.addProperty("days", left / 86400);
        c.addProperty("hours", left % 86400 / 3600);
        c.addProperty("minutes", left % 3600 / 60);
        c.addProperty("seconds", left % 60);
        JsonObject r = success(true);
        r.add("countdown", c);
        return r;
    }

    private JsonObject latestResults() {
        List<JsonObject> results = list("results", r -> true);
        results.sort(Comparator.comparing((JsonObject r) -> str(r, "draw_date")).reversed());
        return results.isEmpty() ? null : results.get(0);
    }

    private Reply resultsPage() {
        JsonObject r = latestResults();
        StringBuilder html = new StringBuilder("<html><body><h1>Results</h1>");
        if (r == null) {
            html.append("<p>No results published</p>");
        } else {
            html.append("<p>Draw ").append(str(r, "draw_date")).append("</p><table>");
            for (String key : new String[]{"first_prize", "second_prize", "third_prize"}) {
                html.append("<tr><th>").append(key.replace('_', ' ')).append("</th><td>").append(str(r, key)).append("</td></tr>");
            }
            for (String key : new String[]{"special_numbers", "consolation_numbers"}) {
                html.append("<tr><th>").append(key.replace('_', ' ')).append("</th><td>");
                r.getAsJsonArray(key).forEach(n -> html.append(n.getAsString()).append(' '));
                html.append("</td></tr>");
            }
            html.append("</table>");
        }
        Reply reply = new Reply(200, html.append("</body></html>").toString());
        reply.html = true;
        return reply;
    }

    private JsonObject reward(JsonObject r, String base) {
        JsonObject item = new JsonObject();
        item.add("id", r.get("id"));
        item.addProperty("title", str(r, "title"));
        item.addProperty("message", str(r, "message"));
        item.add("number", r.has("number") ? r.get("number") : null);
        item.addProperty("image", r.has("image") && !r.get("image").isJsonNull() ? url(str(r, "image"), base) : null);
        return item;
    }

    private JsonObject user(String id, String phone) {
        for (JsonObject u : list("users", u -> true)) {
            if ((id != null && !id.isEmpty() && same(u, "id", id)) || (phone != null && str(u, "phone").equals(phone))) return u;
        }
        return null;
    }

    private JsonArray array(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        items.sort(Comparator.comparingInt((JsonObject x) -> x.get("id").getAsInt()).reversed());
        return items;
    }

    private int nextId(String name) {
        int max = 0;
        for (JsonObject x : list(name, x -> true)) max = Math.max(max, x.get("id").getAsInt());
        return max + 1;
    }

    private static String url(String file, String base) {
        return file.startsWith("http") ? file : base + file;
    }

    private static boolean same(JsonObject o, String key, String value) {
        return value != null && str(o, key).equals(value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JsonObject status(String status) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return r;
    }

    private static JsonObject success(boolean success) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        return r;
    }

    /** An error in the shape the endpoint uses: "status":"error" or "success":false, with its message. */
    private static JsonObject error(String flag, String message, String... messageKey) {
        JsonObject r = "status".equals(flag) ? status("error") : success(false);
        r.addProperty(messageKey.length > 0 ? messageKey[0] : "message", message);
        return r;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body.toString());
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !body.isBlank()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Reply {
        final int code;
        final String body;
        boolean html;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
