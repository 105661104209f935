// Stand-in for the app's story server: the billing service "billing.php" (subs, donate, history,
// my_history, top) that the VIP and donation screens call, written for tests and the start
// command. It verifies nothing: purchases are only recorded. Seed donations come from
// data/donations.json; what the app posts is kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.server.StoryServer.Reply;
import stubs.server.StoryServer.Request;

import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Donations {
    static final class Donation {
        String token, owner, productId, name, message, purchaseData = "";
        long time;
        int quantity = 1;
    }

    private final List<Donation> donations = new ArrayList<>();
    private final Map<String, String> subscriptions = new HashMap<>();

    Donations(Path data) throws IOException {
        long now = System.currentTimeMillis();
        int n = 0;
        for (JsonElement e : StoryServer.readJson(data.resolve("donations.json")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Donation d = new Donation();
            d.token = "seed-" + (++n);
            d.owner = "seed-" + o.get("name").getAsString();
            d.productId = o.get("productId").getAsString();
            d.name = o.get("name").getAsString();
            d.message = o.get("message").getAsString();
            d.time = now - o.get("ago").getAsLong() * 1000;
            donations.add(d);
        }
    }

    synchronized Reply handle(String action, Request r, JsonObject config) {
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonElement p : config.getAsJsonObject("donate").getAsJsonArray("arrProduct"))
            products.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
        return switch (action) {
            case "" -> Reply.json(Map.of("status", "success"));
            case "subs" -> {
                subscriptions.put(r.user(), r.get("purchaseData"));
                yield Reply.json(Map.of("status", "success", "vip", false));
            }
            case "donate" -> donate(r);
            case "history" -> history(r);
            case "my_history" -> Reply.json(Map.of("arrHistoryDonate",
                    newest().stream().filter(d -> d.owner.equals(r.user())).map(this::json).toList()));
            case "top" -> top(r, products);
            default -> Reply.notFound("billing action " + action);
        };
    }

    private Reply donate(Request r) {
        String token = r.get("donateId");
        if (token.isEmpty() || r.get("productId").isEmpty()) return Reply.error(400, "Thiếu mã giao dịch");
        if (donations.stream().noneMatch(d -> d.token.equals(token))) {
            Donation d = new Donation();
            d.token = token;
            d.owner = r.user();
            d.productId = r.get("productId");
            d.name = r.get("name").isBlank() ? "Ẩn danh" : r.get("name").trim();
            d.message = r.get("message").trim();
            d.purchaseData = r.get("purchaseData");
            d.time = System.currentTimeMillis();
            donations.add(d);
        }
        return Reply.json(Map.of("status", "success", "message", "Cảm ơn bạn đã ủng hộ!"));
    }

    /** Everyone's donations; with "data" (the app's purchase history) those rows, named from what was posted. */
    private Reply history(Request r) {
        if (r.get("data").isBlank()) return Reply.json(Map.of("arrHistoryDonate", newest().stream().map(this::json).toList()));
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.get("data")).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            Donation d = new Donation();
            d.token = row.has("token") ? row.get("token").getAsString() : "";
            d.time = row.has("time") ? row.get("time").getAsLong() : System.currentTimeMillis();
            d.quantity = row.has("quantity") ? row.get("quantity").getAsInt() : 1;
            d.productId = row.has("productId") && !row.get("productId").getAsString().isEmpty() ? row.get("productId").getAsString()
                    : row.has("product") ? row.getAsJsonObject("product").get("id").getAsString() : "";
            Donation known = donations.stream().filter(x -> x.token.equals(d.token)).findFirst().orElse(null);
            d.name = known == null ? "Bạn" : known.name;
            d.message = known == null ? "" : known.message;
            out.add(StoryServer.GSON.toJsonTree(json(d)));
        }
        JsonObject o = new JsonObject();
        o.add("arrHistoryDonate", out);
        return Reply.json(o);
    }

    /** Donors ranked by the sum of their donations' prices; "your" marks the caller. */
    private Reply top(Request r, Map<String, JsonObject> products) {
        Map<String, long[]> sums = new LinkedHashMap<>();
        Map<String, Donation> last = new HashMap<>();
        for (Donation d : newest()) {
            JsonObject p = products.get(d.productId);
            String key = d.owner + "|" + d.name;
            sums.computeIfAbsent(key, k -> new long[2])[0] += p == null ? 0 : price(p) * d.quantity;
            sums.get(key)[1]++;
            last.putIfAbsent(key, d);
        }
        JsonArray out = new JsonArray();
        sums.entrySet().stream().sorted(Comparator.comparingLong((Map.Entry<String, long[]> e) -> e.getValue()[0]).reversed())
                .forEach(e -> {
                    Donation d = last.get(e.getKey());
                    JsonObject p = products.getOrDefault(d.productId, new JsonObject());
                    JsonObject t = new JsonObject();
                    t.addProperty("your", d.owner.equals(r.user()));
                    t.addProperty("title", d.name);
                    t.addProperty("desc", e.getValue()[1] + " lần ủng hộ" + (d.message.isEmpty() ? "" : " · " + d.message));
                    t.addProperty("price", String.format("%,d", e.getValue()[0]).replace(',', '.') + "đ");
                    t.addProperty("image", p.has("image") ? p.get("image").getAsString() : "");
                    t.addProperty("background", p.has("background") ? p.get("background").getAsString() : "");
                    out.add(t);
                });
        JsonObject o = new JsonObject();
        o.add("arrTopDonate", out);
        return Reply.json(o);
    }

    private List<Donation> newest() {
        return donations.stream().sorted(Comparator.comparingLong((Donation d) -> d.time).reversed()).toList();
    }

    private static long price(JsonObject product) {
        String digits = product.get("price").getAsString().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Map<String, Object> json(Donation d) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("token", d.token);
        o.put("time", d.time);
        o.put("quantity", d.quantity);
        o.put("timeStr", new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(d.time)));
        o.put("name", d.name);
        o.put("message", d.message);
        o.put("productId", d.productId);
        return o;
    }
}
