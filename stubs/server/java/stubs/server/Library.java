// Stand-in for the app's story server: the story APIs that the config's "api" block names
// (home, lists, search, chapters, content, download, views, online, subscriptions, regex),
// written for tests and the start command. Stories and chapters come from the data folder.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.StoryServer.Reply;
import stubs.server.StoryServer.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubs.server.StoryServer.fold;

final class Library {
    static final String END_MARK = "\n~~~ Hết Chương ~~~";
    /** Users seen by "online" within this window count as listening now. */
    private static final long ONLINE_WINDOW_MS = 120_000;
    private static final int DOWNLOAD_PAGE = 2;

    static final class Chapter {
        String title, text;
    }

    static final class Story {
        String id, link, title, author, status, label, updated, rate, palette, desc, information;
        List<String> genre = List.of();
        boolean audio;
        int view, online, ratingCount;
        transient List<Chapter> chapters = new ArrayList<>();

        boolean is(String status) {
            return this.status.toLowerCase().contains(status);
        }
    }

    private final Path data;
    private final long audioBytes;
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final List<Story> stories = new ArrayList<>();
    private final JsonObject home;
    private final Map<String, Map<String, Long>> listeners = new HashMap<>();
    private final Set<String> subscriptions = new HashSet<>();

    Library(Path data, JsonArray arrCategory) throws IOException {
        this.data = data;
        this.audioBytes = Files.size(data.resolve("files/audio.wav"));
        for (JsonElement c : arrCategory) {
            String id = c.getAsJsonObject().get("id").getAsString();
            if (!id.isEmpty()) categories.put(id, c.getAsJsonObject().get("title").getAsString());
        }
        for (JsonElement e : StoryServer.readJson(data.resolve("stories.json")).getAsJsonArray()) {
            Story s = StoryServer.GSON.fromJson(e, Story.class);
            Path dir = data.resolve("chapters");
            for (JsonElement c : StoryServer.readJson(dir.resolve(s.link + ".json")).getAsJsonArray()) {
                Chapter ch = new Chapter();
                ch.title = c.getAsJsonObject().get("title").getAsString();
                ch.text = Files.readString(dir.resolve(s.link).resolve(c.getAsJsonObject().get("file").getAsString()),
                        StandardCharsets.UTF_8).strip();
                s.chapters.add(ch);
            }
            stories.add(s);
        }
        home = StoryServer.readJson(data.resolve("home.json")).getAsJsonObject();
    }

    synchronized Reply api(String name, Request r) throws IOException {
        Story story = find(r.get("id"));
        return switch (name) {
            case "home" -> home(r);
            case "news", "homeMore" -> list(group(r.get("id")), r);
            case "search" -> search(r);
            case "story" -> list(story == null ? List.of() : List.of(story), r);
            case "arrChap" -> story == null ? Reply.notFound("story " + r.get("id")) : Reply.json(chapters(story, r.base));
            case "content" -> text(r.get("id"));
            case "download" -> story == null ? Reply.notFound("story " + r.get("id")) : download(story, r);
            case "view" -> {
                if (story == null) yield Reply.notFound("story " + r.get("id"));
                story.view++;
                yield Reply.json(Map.of("status", "success", "view", story.view));
            }
            case "online" -> {
                if (story == null) yield Reply.notFound("story " + r.get("id"));
                listeners.computeIfAbsent(story.link, k -> new HashMap<>()).put(r.user(), System.currentTimeMillis());
                yield Reply.json(Map.of("status", "success", "online", online(story)));
            }
            case "onlineAll" -> {
                Map<String, String> counts = new LinkedHashMap<>();
                for (Story s : stories) if (online(s) > 0) counts.put(s.link, String.valueOf(online(s)));
                yield Reply.json(Map.of("data", counts));
            }
            case "subsNewChap" -> subscribe(story, r);
            case "regex" -> Reply.json(StoryServer.readJson(data.resolve("regex.json")));
            case "block" -> Reply.json(Map.of("status", "success", "arrBlock", List.of()));
            case "deleteData" -> {
                subscriptions.removeIf(k -> k.startsWith(r.user() + "|"));
                listeners.values().forEach(m -> m.remove(r.user()));
                yield Reply.json(Map.of("status", "success", "message", "Đã xóa dữ liệu của bạn trên máy chủ"));
            }
            default -> Reply.notFound("api " + name);
        };
    }

    // ---------------------------------------------------------------- lists

    private Reply home(Request r) {
        int limit = r.getInt("limit", 6);
        JsonArray quotes = new JsonArray();
        for (JsonElement link : home.getAsJsonArray("quotes")) {
            Story s = find(link.getAsString());
            if (s == null) continue;
            JsonObject q = new JsonObject();
            q.addProperty("img", r.base + "/files/cover.png");
            q.addProperty("link", "");
            q.add("story", json(s, r.base));
            quotes.add(q);
        }
        JsonArray groups = new JsonArray();
        for (JsonElement g : home.getAsJsonArray("groups")) {
            String id = g.getAsJsonObject().get("id").getAsString();
            List<Story> list = group(id);
            if (list.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", g.getAsJsonObject().get("title").getAsString());
            o.add("arrStory", jsonList(StoryServer.page(list, 1, limit), r.base));
            groups.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("arrQuote", quotes);
        out.add("arrData", groups);
        return Reply.json(out);
    }

    /** A home group or hot tab: hot, new, full, audio, online, top, or a category id. */
    private List<Story> group(String id) {
        return switch (id) {
            case "hot" -> sorted(s -> true, "view");
            case "new" -> sorted(s -> true, "new");
            case "full" -> sorted(s -> s.is("full"), "view");
            case "audio" -> sorted(s -> s.audio, "view");
            case "top" -> sorted(s -> true, "rate");
            case "online" -> stories.stream().filter(s -> online(s) > 0)
                    .sorted(Comparator.comparingInt(this::online).reversed()).collect(Collectors.toList());
            default -> sorted(s -> s.genre.contains(id), "new");
        };
    }

    private Reply search(Request r) {
        String key = fold(r.get("id")), title = fold(r.get("title")), author = fold(r.get("author"));
        String category = r.get("category"), status = r.get("status");
        Predicate<Story> p = s -> (key.isEmpty() || fold(s.title).contains(key) || fold(s.author).contains(key))
                && (title.isEmpty() || fold(s.title).contains(title))
                && (author.isEmpty() || fold(s.author).contains(author))
                && (category.isEmpty() || s.genre.contains(category) || s.genre.stream().anyMatch(g -> fold(categories.get(g)).equals(fold(category))))
                && (status.isEmpty() || ("ongoing".equals(status) ? !s.is("full") : s.is(status.toLowerCase())));
        String suggestTitle = fold(r.get("suggest_title")), suggestAuthor = fold(r.get("suggest_author"));
        if (!suggestTitle.isEmpty() || !suggestAuthor.isEmpty()) {
            p = s -> (suggestTitle.isEmpty() || fold(s.title).contains(suggestTitle))
                    && (suggestAuthor.isEmpty() || fold(s.author).contains(suggestAuthor));
            List<Story> found = sorted(p, "view");
            return list(found.subList(0, Math.min(10, found.size())), r);
        }
        return list(sorted(p, r.get("sort").isEmpty() ? "new" : r.get("sort")), r);
    }

    private List<Story> sorted(Predicate<Story> filter, String sort) {
        Comparator<Story> by = switch (sort) {
            case "view" -> Comparator.comparingInt((Story s) -> s.view).reversed();
            case "rate" -> Comparator.comparingDouble((Story s) -> Double.parseDouble(s.rate)).reversed();
            case "chap" -> Comparator.comparingInt((Story s) -> s.chapters.size()).reversed();
            case "title" -> Comparator.comparing((Story s) -> fold(s.title));
            default -> Comparator.comparing((Story s) -> s.updated).reversed();
        };
        return stories.stream().filter(filter).sorted(by).collect(Collectors.toList());
    }

    /** {arrStory, message, page, total}: one page of the list; a page past the end is empty. */
    private Reply list(List<Story> all, Request r) {
        int page = r.getInt("page", 1), limit = r.getInt("limit", 20);
        List<Story> part = StoryServer.page(all, page, limit);
        JsonObject out = new JsonObject();
        out.add("arrStory", jsonList(part, r.base));
        out.addProperty("message", !part.isEmpty() ? "" : all.isEmpty() ? "Không có truyện nào" : "Hết truyện");
        out.addProperty("page", Math.max(page, 1));
        out.addProperty("total", all.size());
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- chapters

    private JsonArray chapters(Story s, String base) {
        JsonArray out = new JsonArray();
        for (int n = 1; n <= s.chapters.size(); n++) {
            JsonObject c = new JsonObject();
            String link = chapLink(s, n, base);
            c.addProperty("title", s.chapters.get(n - 1).title);
            c.addProperty("link", link);
            c.addProperty("linkDownload", s.audio ? link : base + "/text/" + s.link + "/" + n + ".txt");
            c.addProperty("linkOnline", link);
            c.addProperty("isDownload", false);
            out.add(c);
        }
        return out;
    }

    /** Audio chapters are played from their link; text chapters are keyed "story/n". */
    private static String chapLink(Story s, int n, String base) {
        return s.audio ? base + "/audio/" + s.link + "/" + n + ".wav" : s.link + "/" + n;
    }

    /** Any form of a chapter link ("slug/2", ".../audio/slug/2.wav", ".../text/slug/2.txt") to its chapter. */
    synchronized Chapter chapter(String link) {
        String[] seg = link.replaceAll("[?#].*$", "").replaceAll("\\.(wav|txt|mp3)$", "").split("/");
        if (seg.length < 2) return null;
        Story s = find(seg[seg.length - 2]);
        try {
            int n = Integer.parseInt(seg[seg.length - 1]);
            return s == null || n < 1 || n > s.chapters.size() ? null : s.chapters.get(n - 1);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The chapter's raw text, paragraphs on their own lines, ending with the end-of-chapter mark. */
    synchronized Reply text(String link) {
        Chapter c = chapter(link);
        return c == null ? Reply.notFound("chapter " + link) : Reply.text(c.text + END_MARK);
    }

    private Reply download(Story s, Request r) {
        int page = r.getInt("page", 1), limit = r.getInt("limit", DOWNLOAD_PAGE);
        JsonArray rows = new JsonArray();
        int from = (Math.max(page, 1) - 1) * limit;
        for (int n = from + 1; n <= Math.min(s.chapters.size(), from + limit); n++) {
            JsonObject row = new JsonObject();
            row.addProperty("link", chapLink(s, n, r.base));
            row.addProperty("content", s.chapters.get(n - 1).text + END_MARK);
            row.addProperty("title", s.chapters.get(n - 1).title);
            row.addProperty("story_id", s.link);
            rows.add(row);
        }
        return Reply.json(rows);
    }

    // ---------------------------------------------------------------- state kept while running

    private Reply subscribe(Story s, Request r) {
        JsonObject out = new JsonObject();
        if (s == null) {
            out.addProperty("subs", false);
            out.addProperty("status", "error");
            out.addProperty("message", "Không tìm thấy truyện");
            return Reply.json(404, out);
        }
        boolean on = "true".equals(r.get("subs"));
        if (on) subscriptions.add(r.user() + "|" + s.link);
        else subscriptions.remove(r.user() + "|" + s.link);
        out.addProperty("subs", on);
        out.addProperty("status", "success");
        out.addProperty("message", on ? "Đã bật thông báo chương mới của " + s.title : "Đã tắt thông báo chương mới của " + s.title);
        return Reply.json(out);
    }

    private int online(Story s) {
        long now = System.currentTimeMillis();
        Map<String, Long> seen = listeners.getOrDefault(s.link, Map.of());
        return s.online + (int) seen.values().stream().filter(t -> now - t < ONLINE_WINDOW_MS).count();
    }

    /** A story by link, id or comment id; a URL is taken by its last path segment. */
    private Story find(String key) {
        String k = key.replaceAll("[?#].*$", "").replaceAll("/+$", "");
        String last = k.substring(k.lastIndexOf('/') + 1);
        for (Story s : stories) if (s.link.equals(k) || s.link.equals(last) || s.id.equals(k)) return s;
        return null;
    }

    // ---------------------------------------------------------------- JSON of a story

    private JsonArray jsonList(List<Story> list, String base) {
        JsonArray a = new JsonArray();
        list.forEach(s -> a.add(json(s, base)));
        return a;
    }

    private JsonObject json(Story s, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("title", s.title);
        o.addProperty("link", s.link);
        o.addProperty("comment", s.link);
        o.addProperty("avatar", base + "/files/cover.png");
        o.addProperty("avatar_palette", s.palette);
        o.addProperty("author", s.author);
        o.addProperty("status", s.status);
        o.addProperty("label", s.label);
        o.addProperty("desc", s.desc);
        o.addProperty("information", s.information);
        o.addProperty("rate", s.rate);
        o.addProperty("ratingCount", String.valueOf(s.ratingCount));
        long bytes = s.audio ? audioBytes * s.chapters.size() : s.chapters.stream().mapToInt(c -> c.text.length()).sum();
        o.addProperty("size", (bytes + 1023) / 1024 + " KB");
        JsonArray genre = new JsonArray();
        s.genre.forEach(g -> genre.add(categories.getOrDefault(g, g)));
        o.add("genre", genre);
        o.addProperty("view", String.valueOf(s.view));
        o.addProperty("online", online(s) > 0 ? String.valueOf(online(s)) : "");
        o.addProperty("total_chap", s.chapters.size());
        o.addProperty("isAudio", s.audio);
        o.addProperty("isStory", true);
        return o;
    }
}
