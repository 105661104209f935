// Stand-in for the app's story server: the comment service "comment.php" (get, put, like,
// delete, report, countComment) that CommentView calls, written for tests and the start command.
// Seed comments come from data/comments.json; what the app posts is kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.StoryServer.Reply;
import stubs.server.StoryServer.Request;

import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class CommentBoard {
    /** A comment reported by this many users is no longer shown. */
    private static final int HIDE_AFTER_REPORTS = 3;

    static final class Entry {
        String id, idComment, titleComment, owner, name, avatar, message, reply = "";
        long time;
        boolean vip;
        final Set<String> likes = new HashSet<>(), reporters = new HashSet<>();
        final List<Entry> replies = new ArrayList<>();

        boolean visible() {
            return reporters.size() < HIDE_AFTER_REPORTS;
        }
    }

    /** A "someone answered you" notice for the owner of the answered comment. */
    record Notice(String id, String owner, String title, String idComment, String titleComment, String image, long time) {
    }

    private final JsonObject settings;
    private final List<Entry> threads = new ArrayList<>();
    private final Map<String, Entry> byId = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private int seq;

    CommentBoard(Path data) throws IOException {
        settings = StoryServer.readJson(data.resolve("comments.json")).getAsJsonObject();
        long now = now();
        for (JsonElement e : settings.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Entry top = seed(o, null, now);
            if (o.has("replies")) for (JsonElement x : o.getAsJsonArray("replies")) top.replies.add(seed(x.getAsJsonObject(), top, now));
            threads.add(top);
        }
    }

    private Entry seed(JsonObject o, Entry parent, long now) {
        Entry c = add(parent, parent == null ? o.get("idComment").getAsString() : parent.idComment,
                parent == null ? o.get("titleComment").getAsString() : parent.titleComment, "seed");
        c.name = o.get("name").getAsString();
        c.avatar = o.get("avatar").getAsString();
        c.message = o.get("message").getAsString();
        c.time = now - o.get("ago").getAsLong();
        for (int i = 0; o.has("likes") && i < o.get("likes").getAsInt(); i++) c.likes.add("seed-" + i);
        return c;
    }

    private Entry add(Entry parent, String idComment, String titleComment, String owner) {
        Entry c = new Entry();
        c.id = "c" + (++seq);
        c.idComment = idComment;
        c.titleComment = titleComment;
        c.owner = owner;
        c.reply = parent == null ? "" : parent.id;
        c.time = now();
        byId.put(c.id, c);
        return c;
    }

    synchronized Reply handle(String action, Request r) {
        return switch (action) {
            case "get" -> get(r);
            case "put" -> put(r);
            case "like" -> like(r);
            case "delete" -> delete(r);
            case "report" -> report(r);
            case "countComment" -> Reply.text(String.valueOf(thread(r.get("idComment"))
                    .mapToInt(c -> 1 + (int) c.replies.stream().filter(Entry::visible).count()).sum()));
            default -> Reply.notFound("comment action " + action);
        };
    }

    private Stream<Entry> thread(String idComment) {
        return threads.stream().filter(c -> c.visible() && c.idComment.equals(idComment));
    }

    /** One page of a channel: new (this story, newest first), hot (most liked), mine, or global (every story). */
    private Reply get(Request r) {
        String user = r.user(), channel = r.get("channel");
        // Newest first; of two posted in the same second, the later one (higher id) first.
        Comparator<Entry> newest = Comparator.comparingLong((Entry c) -> c.time)
                .thenComparingInt(c -> Integer.parseInt(c.id.substring(1))).reversed();
        List<Entry> list = switch (channel) {
            case "global" -> threads.stream().filter(Entry::visible).sorted(newest).collect(Collectors.toList());
            case "hot" -> thread(r.get("idComment")).sorted(Comparator.comparingInt((Entry c) -> c.likes.size()).reversed()
                    .thenComparing(newest)).collect(Collectors.toList());
            case "mine" -> thread(r.get("idComment")).filter(c -> c.owner.equals(user)
                    || c.replies.stream().anyMatch(x -> x.owner.equals(user))).sorted(newest).collect(Collectors.toList());
            default -> thread(r.get("idComment")).sorted(newest).collect(Collectors.toList());
        };
        int offset, limit = Math.max(1, r.getInt("limit", 10));
        try {
            offset = Math.max(0, Integer.parseInt(r.get("nextPageToken")));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        JsonArray arr = new JsonArray();
        list.stream().skip(offset).limit(limit).forEach(c -> arr.add(json(c, user, r.base, "global".equals(channel))));
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("message", !arr.isEmpty() ? "" : offset == 0 ? "Chưa có bình luận nào, hãy là người đầu tiên!" : "Đã hết bình luận");
        out.add("arrComment", arr);
        out.addProperty("nextPageToken", offset + limit < list.size() ? String.valueOf(offset + limit) : "");
        out.addProperty("time", now());
        if (offset == 0) out.add("configs", configs(user, r.base));
        return Reply.json(out);
    }

    private JsonObject configs(String user, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("time", now());
        JsonArray avatars = new JsonArray();
        for (JsonElement a : settings.getAsJsonArray("avatars")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", a.getAsString().replaceAll("\\..*$", ""));
            x.addProperty("url", base + "/files/" + a.getAsString());
            avatars.add(x);
        }
        o.add("avatar", avatars);
        o.add("name", settings.get("names").deepCopy());
        o.add("channel", settings.get("channels").deepCopy());
        JsonArray notes = new JsonArray();
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        for (int i = notices.size() - 1; i >= 0 && notes.size() < 20; i--) {
            Notice n = notices.get(i);
            if (!n.owner().equals(user)) continue;
            JsonObject x = new JsonObject();
            x.addProperty("id", n.id());
            x.addProperty("title", n.title());
            x.addProperty("idComment", n.idComment());
            x.addProperty("titleComment", n.titleComment());
            x.addProperty("image", avatarUrl(n.image(), base));
            x.addProperty("time", fmt.format(new Date(n.time() * 1000)));
            x.addProperty("seen", true);
            notes.add(x);
        }
        o.add("notification", notes);
        return o;
    }

    private Reply put(Request r) {
        String user = r.user(), text = r.get("message").trim();
        if (text.isEmpty() || text.length() > 2000)
            return Reply.json(Map.of("status", "error", "message", text.isEmpty() ? "Bình luận trống" : "Bình luận quá dài"));
        Entry target = byId.get(r.get("reply"));
        Entry parent = byId.get(r.get("replySupper").isEmpty() ? r.get("reply") : r.get("replySupper"));
        while (parent != null && !parent.reply.isEmpty()) parent = byId.get(parent.reply);
        if (!r.get("reply").isEmpty() && parent == null) return Reply.error(404, "Bình luận đã bị xóa");
        Entry c = add(parent, parent == null ? r.get("idComment") : parent.idComment,
                parent == null ? r.get("titleComment") : parent.titleComment, user);
        String name = r.get("name").trim();
        c.name = escape(name.isEmpty() || "none".equals(name) ? "Ẩn danh" : name);
        c.avatar = r.get("avatar_url").startsWith("http") ? r.get("avatar_url") : "avatar1.png";
        c.vip = !r.get("vip").isEmpty();
        boolean toReply = target != null && target != parent && !r.get("replyName").isEmpty();
        c.message = (toReply ? "<b>@" + escape(r.get("replyName")) + "</b> " : "") + escape(text).replace("\n", "<br>");
        if (parent == null) threads.add(c);
        else parent.replies.add(c);
        for (String owner : new LinkedHashSet<>(Stream.of(target, parent).filter(x -> x != null).map(x -> x.owner).toList())) {
            if (!owner.equals(user)) notices.add(new Notice("n" + (++seq), owner, "<b>" + c.name + "</b> đã trả lời bình luận của bạn: "
                    + escape(text.length() > 60 ? text.substring(0, 60) + "…" : text), c.idComment, c.titleComment, c.avatar, c.time));
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("message", "Đã gửi bình luận");
        out.add("comment", json(c, user, r.base, false));
        out.addProperty("time", now());
        return Reply.json(out);
    }

    private Reply like(Request r) {
        Entry c = byId.get(r.get("commentId"));
        if (c == null) return Reply.error(404, "Bình luận đã bị xóa");
        if ("true".equals(r.get("like"))) c.likes.add(r.user());
        else c.likes.remove(r.user());
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("message", "");
        out.add("comment", json(c, r.user(), r.base, false));
        return Reply.json(out);
    }

    private Reply delete(Request r) {
        Entry c = byId.get(r.get("commentId"));
        if (c == null) return Reply.error(404, "Bình luận đã bị xóa");
        if (!c.owner.equals(r.user())) return Reply.error(403, "Bạn chỉ xóa được bình luận của mình");
        if (c.reply.isEmpty()) threads.remove(c);
        else byId.get(c.reply).replies.remove(c);
        byId.remove(c.id);
        c.replies.forEach(x -> byId.remove(x.id));
        return Reply.json(Map.of("status", "success", "message", "Đã xóa"));
    }

    private Reply report(Request r) {
        Entry c = byId.get(r.get("id"));
        if (c == null) return Reply.error(404, "Bình luận đã bị xóa");
        c.reporters.add(r.user());
        return Reply.json(Map.of("status", "success", "message", "Đã báo cáo cho quản trị viên"));
    }

    private JsonObject json(Entry c, String user, String base, boolean forward) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("avatar", avatarUrl(c.avatar, base));
        o.addProperty("name", c.name);
        o.addProperty("forward", forward ? " ➜ <i>" + escape(c.titleComment) + "</i>" : "");
        o.addProperty("message", c.message);
        o.addProperty("reply", c.reply);
        o.addProperty("like", c.likes.size());
        o.addProperty("time", c.time);
        o.addProperty("yourLike", c.likes.contains(user));
        o.addProperty("yourComment", c.owner.equals(user));
        o.addProperty("vip", c.vip);
        List<Entry> replies = c.replies.stream().filter(Entry::visible).toList();
        o.addProperty("replyType", !c.reply.isEmpty() ? "REPLY_ONE" : replies.isEmpty() ? "NONE" : "SUPER");
        JsonArray arr = new JsonArray();
        for (int i = 0; i < replies.size(); i++) {
            JsonObject x = json(replies.get(i), user, base, false);
            x.addProperty("replyType", i < replies.size() - 1 ? "REPLY_MULTI" : "REPLY_ONE");
            arr.add(x);
        }
        o.add("replyData", arr);
        o.addProperty("canReply", true);
        o.addProperty("canLike", true);
        return o;
    }

    private static String avatarUrl(String avatar, String base) {
        return avatar.startsWith("http") ? avatar : base + "/files/" + avatar;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
