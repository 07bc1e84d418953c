// Stands in for the manga site that MangaScraper reads (Config.BaseUrl) and for the remote config
// JSON the splash downloads: a small local web server serving the catalogue in catalog.json.
package site;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Pages: / (popular, genres, latest), /latest, /genre[/slug], /search, /manga/slug,
 * /manga/slug/sN/cN[/page], /cover/slug.png, /img/slug/sN/cN/P.png and /config.json.
 * Lists take page=N; /genre and /search take orderby (views, rating, votes, latest, alpha), and
 * /search also q, autart, genres (comma-joined slugs) and status (completed or ongoing).
 */
public final class SiteServer {
    static final int PAGE_SIZE = 3;

    static class Genre { String slug, title; }
    static class Chapter { int n, pages; String title, date; }
    static class Stream { int id; List<Chapter> chapters; }
    static class Manga {
        String slug, title, author, status, color, summary;
        List<String> genres;
        double rating;
        int votes, views;
        List<Stream> streams;

        String updated() { return streams.get(0).chapters.get(streams.get(0).chapters.size() - 1).date; }
        Chapter latest() { return streams.get(0).chapters.get(streams.get(0).chapters.size() - 1); }
    }
    static class Catalog { JsonObject config; List<Genre> genres; List<Manga> mangas; }

    private final Catalog catalog;
    private final Map<String, JsonElement> configOverrides = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SiteServer(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port); the catalogue path is optional. */
    public static SiteServer start(int port, Path catalogFile) throws IOException {
        try (Reader reader = catalogFile != null ? Files.newBufferedReader(catalogFile) : openCatalog()) {
            return new SiteServer(port, new Gson().fromJson(reader, Catalog.class));
        }
    }

    public static SiteServer start(int port) throws IOException {
        return start(port, null);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets a key of the served config JSON, e.g. setConfig("IsDataOn", false); a BaseUrl set here replaces its own. */
    public void setConfig(String key, Object value) {
        configOverrides.put(key, new Gson().toJsonTree(value));
    }

    /** Publishes one more chapter in a manga's stream, as the site does when a chapter comes out. */
    public void addChapter(String slug, int stream, String title) {
        for (Stream s : manga(slug).streams) {
            if (s.id != stream) continue;
            Chapter c = new Chapter();
            c.n = s.chapters.size() + 1;
            c.title = title;
            // A chapter added here always gets the same fixed date and exactly two pages, whatever
            // its title, whereas a site's new chapter carries its own date and length.
            c.date = "2024-06-01";
            c.pages = 2;
            s.chapters.add(c);
        }
    }

    public static void main(String[] args) throws IOException {
        SiteServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Serving " + s.baseUrl());
    }

    private static Reader openCatalog() throws IOException {
        InputStream in = SiteServer.class.getResourceAsStream("catalog.json");
        if (in != null) return new InputStreamReader(in, StandardCharsets.UTF_8);
        List<Path> candidates = new ArrayList<>();
        if (System.getProperty("site.catalog") != null) candidates.add(Paths.get(System.getProperty("site.catalog")));
        candidates.add(Paths.get("stubs", "site", "catalog.json"));
        try {
            Path classes = Paths.get(SiteServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(classes.getParent().getParent().resolve("stubs/site/catalog.json"));
        } catch (Exception ignored) {
        }
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) return Files.newBufferedReader(p);
        }
        throw new IOException("stubs/site/catalog.json not found");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/")) {
                html(ex, home());
            } else if (path.equals("/latest")) {
                List<Manga> list = sorted(catalog.mangas, "latest");
                html(ex, listPage(list, q, "/latest", false));
            } else if ((m = Pattern.compile("/genre(?:/([\\w-]+))?/?").matcher(path)).matches()) {
                String slug = m.group(1);
                List<Manga> list = catalog.mangas.stream()
                        .filter(x -> slug == null || x.genres.contains(slug)).collect(Collectors.toList());
                html(ex, listPage(sorted(list, q.get("orderby")), q, path, true));
            } else if (path.equals("/search")) {
                html(ex, searchPage(q));
            } else if ((m = Pattern.compile("/manga/([\\w-]+)/?").matcher(path)).matches() && manga(m.group(1)) != null) {
                html(ex, mangaPage(manga(m.group(1))));
            } else if ((m = Pattern.compile("/manga/([\\w-]+)/s(\\d+)/c(\\d+)(?:/\\d+)?/?").matcher(path)).matches()
                    && chapter(m.group(1), m.group(2), m.group(3)) != null) {
                html(ex, chapterPage(manga(m.group(1)), Integer.parseInt(m.group(2)), chapter(m.group(1), m.group(2), m.group(3))));
            } else if ((m = Pattern.compile("/cover/([\\w-]+)\\.png").matcher(path)).matches() && manga(m.group(1)) != null) {
                // Covers are solid 60 by 90 PNGs in the manga's catalogue colour, read from its
                // hex string, rather than the cover artwork the imitated site serves.
                send(ex, 200, "image/png", png(60, 90, Integer.parseInt(manga(m.group(1)).color, 16)));
            } else if ((m = Pattern.compile("/img/([\\w-]+)/s(\\d+)/c(\\d+)/(\\d+)\\.png").matcher(path)).matches()
                    && chapter(m.group(1), m.group(2), m.group(3)) != null) {
                int shade = Integer.parseInt(m.group(4)) * 0x101010;
                // Page images are likewise solid 80 by 120 PNGs instead of scanned pages; each
                // page number adds 0x101010 to the manga colour, masked to 24 bits, so colour
                // 0x336699 on page 2 becomes 0x336699 + 0x202020 = 0x5386B9.
                send(ex, 200, "image/png", png(80, 120, (Integer.parseInt(manga(m.group(1)).color, 16) + shade) & 0xFFFFFF));
            } else if (path.equals("/config.json")) {
                send(ex, 200, "application/json; charset=utf-8", config(q).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String config(Map<String, String> q) {
        JsonObject json = catalog.config.deepCopy();
        configOverrides.forEach(json::add);
        q.forEach((k, v) -> json.add(k, new JsonParser().parse(v.matches("true|false|-?\\d+") ? v : new Gson().toJson(v))));
        if (!configOverrides.containsKey("BaseUrl")) json.addProperty("BaseUrl", baseUrl());
        return json.toString();
    }

    private String home() {
        StringBuilder b = new StringBuilder("<div id=\"switch-cnt\"><ul class=\"screen thm-list\">");
        for (Manga x : sorted(catalog.mangas, "views").subList(0, Math.min(6, catalog.mangas.size()))) {
            b.append("<li><a title=\"").append(esc(x.title)).append("\" href=\"").append(url(x)).append("\"><img src=\"")
                    .append(cover(x)).append("\"></a></li>");
        }
        b.append("</ul></div><div class=\"genres\"><ul>");
        for (Genre g : catalog.genres) {
            long count = catalog.mangas.stream().filter(x -> x.genres.contains(g.slug)).count();
            b.append("<li><a href=\"").append(baseUrl()).append("/genre/").append(g.slug).append("\">").append(esc(g.title))
                    .append("</a><span class=\"count\">").append(count).append("</span></li>");
        }
        b.append("</ul></div><div class=\"bd ls1\">");
        for (Manga x : sorted(catalog.mangas, "latest")) {
            b.append("<div><a class=\"cover\" title=\"").append(esc(x.title)).append("\" href=\"").append(url(x))
                    .append("\"><img src=\"").append(cover(x)).append("\"></a><ul><li>").append(chapterTitle(x.latest()))
                    .append("</li></ul></div>");
        }
        return b.append("</div>").toString();
    }

    private String listPage(List<Manga> all, Map<String, String> q, String path, boolean detailed) {
        int page = Math.max(1, parseInt(q.get("page")));
        StringBuilder b = new StringBuilder("<div class=\"ls1\">");
        for (Manga x : pageOf(all, page)) {
            b.append("<div class=\"item\"><a class=\"cover\" href=\"").append(url(x)).append("\"><img src=\"")
                    .append(cover(x)).append("\"></a>");
            if (detailed) {
                b.append("<div class=\"pl-2\"><h3><a href=\"").append(url(x)).append("\">").append(esc(x.title))
                        .append("</a></h3><span><small class=\"ml-1\">").append(x.rating).append("</small></span><div class=\"g\">")
                        .append(esc(genreTitles(x))).append("</div><span class=\"small\">").append(x.status).append("</span></div>");
            } else {
                b.append("<ul><h3><a href=\"").append(url(x)).append("\">").append(esc(x.title)).append("</a><i>")
                        .append(x.updated()).append("</i></h3><li>").append(chapterTitle(x.latest())).append("</li></ul>");
            }
            b.append("</div>");
        }
        b.append("</div>");
        Map<String, String> next = new LinkedHashMap<>(q);
        next.put("page", String.valueOf(page + 1));
        return b.append(pagingBar(all.size(), page, baseUrl() + path + "?" + join(next))).toString();
    }

    private String searchPage(Map<String, String> q) {
        String title = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        String author = q.getOrDefault("autart", "").toLowerCase(Locale.ROOT).trim();
        List<String> genres = q.getOrDefault("genres", "").isEmpty() ? new ArrayList<>() : Arrays.asList(q.get("genres").split(","));
        String status = q.getOrDefault("status", "");
        List<Manga> found = catalog.mangas.stream()
                .filter(x -> x.title.toLowerCase(Locale.ROOT).contains(title))
                .filter(x -> x.author.toLowerCase(Locale.ROOT).contains(author))
                .filter(x -> x.genres.containsAll(genres))
                .filter(x -> status.isEmpty() || x.status.equalsIgnoreCase(status))
                .collect(Collectors.toList());
        found = sorted(found, q.get("orderby"));
        int page = Math.max(1, parseInt(q.get("page")));
        StringBuilder b = new StringBuilder("<div class=\"manga-list\">");
        for (Manga x : pageOf(found, page)) {
            b.append("<div class=\"item\"><table><tbody><tr><td><a class=\"cover\" href=\"").append(url(x))
                    .append("\"><img class=\"radius\" src=\"").append(cover(x)).append("\"></a></td><td><h2><a href=\"")
                    .append(url(x)).append("\" title=\"").append(esc(x.title)).append("\">").append(esc(x.title))
                    .append("</a></h2><div class=\"rate\" title=\"").append(x.votes).append(" votes\"><i>").append(x.rating)
                    .append("</i></div><div class=\"info radius\"><div class=\"field\">").append(esc(x.author))
                    .append("</div><div class=\"field\">").append(esc(genreTitles(x))).append("</div><div class=\"field\">")
                    .append(x.status).append("</div></div></td></tr></tbody></table></div>");
        }
        Map<String, String> next = new LinkedHashMap<>(q);
        next.put("page", String.valueOf(page + 1));
        return b.append("</div>").append(pagingBar(found.size(), page, baseUrl() + "/search?" + join(next))).toString();
    }

    private String mangaPage(Manga x) {
        StringBuilder b = new StringBuilder("<h1>").append(esc(x.title)).append("</h1><div class=\"cover\"><img src=\"")
                .append(cover(x)).append("\"></div><table class=\"attr\"><tbody><tr><th></th><td>").append(x.rating)
                .append("</td></tr><tr><th>Author(s)</th><td>").append(esc(x.author)).append("</td></tr><tr><th>Genre(s)</th><td>")
                .append(esc(genreTitles(x))).append("</td></tr><tr><th>Status</th><td>").append(x.status)
                .append("</td></tr><tr><th>Latest</th><td>").append(chapterTitle(x.latest())).append("</td></tr></tbody></table>")
                .append("<p class=\"summary\">").append(esc(x.summary)).append("</p>");
        for (Stream s : x.streams) {
            b.append("<div id=\"stream_").append(s.id).append("\" class=\"stream\"><div class=\"volume\"><ul class=\"chapter\">");
            for (int i = s.chapters.size() - 1; i >= 0; i--) {
                Chapter c = s.chapters.get(i);
                String link = url(x) + "/s" + s.id + "/c" + c.n;
                b.append("<li><div><a href=\"").append(link).append("\">").append(chapterTitle(c)).append("</a></div><em>");
                for (String p : new String[]{"1", "3", "6", "10"}) {
                    b.append("<a href=\"").append(link).append("/").append(p).append("\">").append(p).append("</a>");
                }
                b.append("<a href=\"").append(link).append("\">all</a></em><span>").append(c.date).append("</span></li>");
            }
            b.append("</ul></div></div>");
        }
        return b.toString();
    }

    private String chapterPage(Manga x, int stream, Chapter c) {
        List<Map<String, Object>> pages = new ArrayList<>();
        for (int p = 1; p <= c.pages; p++) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("n", p);
            page.put("u", baseUrl() + "/img/" + x.slug + "/s" + stream + "/c" + c.n + "/" + p + ".png");
            pages.add(page);
        }
        return "<h1>" + esc(x.title) + " " + chapterTitle(c) + "</h1><script>var _load_pages = "
                + new Gson().toJson(pages) + ";</script>";
    }

    private String pagingBar(int total, int page, String nextUrl) {
        StringBuilder b = new StringBuilder("<div id=\"paging-bar\" class=\"paging-bar\"><ul class=\"paging\"><li><span>Page ")
                .append(page).append("</span></li>");
        if (page * PAGE_SIZE < total) b.append("<li><a href=\"").append(nextUrl).append("\">Next</a></li>");
        return b.append("</ul></div>").toString();
    }

    private static List<Manga> pageOf(List<Manga> all, int page) {
        return all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
    }

    private static List<Manga> sorted(List<Manga> list, String orderBy) {
        String o = orderBy == null ? "views" : orderBy.toLowerCase(Locale.ROOT);
        Comparator<Manga> c;
        if (o.contains("rat")) c = Comparator.comparingDouble((Manga x) -> x.rating).reversed();
        else if (o.contains("vote")) c = Comparator.comparingInt((Manga x) -> x.votes).reversed();
        else if (o.contains("lat") || o.contains("upd") || o.contains("new")) c = Comparator.comparing((Manga x) -> x.updated()).reversed();
        else if (o.contains("alpha") || o.contains("name") || o.contains("title") || o.contains("az") || o.contains("a-z")) c = Comparator.comparing((Manga x) -> x.title);
        else c = Comparator.comparingInt((Manga x) -> x.views).reversed();
        return list.stream().sorted(c).collect(Collectors.toList());
    }

    private Manga manga(String slug) {
        return catalog.mangas.stream().filter(x -> x.slug.equals(slug)).findFirst().orElse(null);
    }

    private Chapter chapter(String slug, String stream, String n) {
        Manga x = manga(slug);
        if (x == null) return null;
        return x.streams.stream().filter(s -> s.id == Integer.parseInt(stream)).flatMap(s -> s.chapters.stream())
                .filter(c -> c.n == Integer.parseInt(n)).findFirst().orElse(null);
    }

    private String url(Manga x) {
        return baseUrl() + "/manga/" + x.slug;
    }

    private String cover(Manga x) {
        return baseUrl() + "/cover/" + x.slug + ".png";
    }

    private String genreTitles(Manga x) {
        return catalog.genres.stream().filter(g -> x.genres.contains(g.slug)).map(g -> g.title).collect(Collectors.joining(", "));
    }

    private static String chapterTitle(Chapter c) {
        return esc("Ch." + c.n + ": " + c.title);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** A bare value with no "=" (e.g. "/genre?views") is read as orderby. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) q.put("orderby", URLDecoder.decode(part, "UTF-8"));
            else q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String join(Map<String, String> q) {
        return q.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().replace(" ", "+")).collect(Collectors.joining("&"));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Manga site</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
