// Stands in for the app's GraphQL backend (BuildConfig.GRAPH_URL) and its reporting service
// (the report URL that SaveArticle posts to, path /api/report/add): a small working server on
// 127.0.0.1 that keeps accounts, tokens, articles, collections, tags and reports in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Treats every request outside the report path as GraphQL, but picks the operation by the first
 * known operation name found anywhere in the query text and ignores the selection set. Each
 * response therefore carries every field the handler builds. A GraphQL server instead parses the
 * document and returns only the selected fields. Tokens issued by refreshToken are added alongside
 * earlier ones, so older tokens for a user keep working here.
 */
public final class BackendServer {

    public static final class Collection {
        public final String id, userId, title, description, createdAt;
        public final boolean isDefault;
        Collection(String userId, String title, String description, boolean isDefault) {
            this.id = UUID.randomUUID().toString();
            this.userId = userId;
            this.title = title;
            this.description = description;
            this.isDefault = isDefault;
            this.createdAt = Instant.now().toString();
        }
    }

    public static final class Article {
        public final String id, userId, url, doi;
        public String collectionId;
        public final Set<String> tags = new LinkedHashSet<>();
        Article(String userId, JsonObject variables, String collectionId) {
            this.id = UUID.randomUUID().toString();
            this.userId = userId;
            this.url = str(variables, "url");
            this.doi = str(variables, "doi");
            this.collectionId = collectionId;
        }
    }

    public static final class Report {
        public final String userId;
        public final JsonObject body;
        Report(String userId, JsonObject body) {
            this.userId = userId;
            this.body = body;
        }
    }

    /**
     * find() takes whichever listed name comes first in the query text, wherever it appears, so a
     * field or comment that mentions an earlier name changes the operation. A GraphQL server would
     * run the named operation of the parsed document.
     */
    private static final Pattern OPERATION = Pattern.compile(
            "\\b(refreshToken|addArticleTags|addArticle|getCollections|addCollection|editArticleCollection)\\b");
    /**
     * Sorting reads only an order argument written inline in the query text as field_ASC or
     * field_DESC. An order passed through variables is not seen, and any field other than title
     * sorts by creation time. Unlike a GraphQL server, no enum value is checked.
     */
    private static final Pattern ORDER = Pattern.compile("order:\\s*(\\w+)_(ASC|DESC)");

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();          // token -> userId
    private final Map<String, String> lastTokens = new HashMap<>();      // userId -> newest token
    private final List<Collection> collections = new ArrayList<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/report/add", ex -> {
            try {
                respond(ex, 200, report(ex));
            } catch (RuntimeException e) {
                respond(ex, 400, "{\"success\":false,\"msg\":\"Bad request\"}");
            }
        });
        server.createContext("/", ex -> {
            try {
                respond(ex, 200, graphql(ex));
            } catch (RuntimeException e) {
                respond(ex, 400, error(new JsonObject(), "Bad request: " + e.getMessage(), "BAD_REQUEST"));
            }
        });
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the GraphQL endpoint; reports go to url() + "/api/report/add". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An account as the app's login would have left it: the user, its default collection and its token. */
    public synchronized BackendServer addAccount(String userId, String token) {
        tokens.put(token, userId);
        lastTokens.put(userId, token);
        collections.add(new Collection(userId, "My Articles", "", true));
        return this;
    }

    public synchronized String lastToken(String userId) { return lastTokens.get(userId); }
    public synchronized List<Article> articles() { return new ArrayList<>(articles.values()); }
    public synchronized List<String> tagsOf(String articleId) { return new ArrayList<>(articles.get(articleId).tags); }
    public synchronized Collection collectionOf(String articleId) { return collection(articles.get(articleId).collectionId); }
    public synchronized List<Report> reports() { return new ArrayList<>(reports); }
    /** The operation names received, in order ("refreshToken", "addArticle", ...). */
    public synchronized List<String> operations() { return new ArrayList<>(operations); }

    public synchronized List<Collection> collections(String userId) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections) if (c.userId.equals(userId)) list.add(c);
        return list;
    }

    private Collection collection(String id) {
        for (Collection c : collections) if (c.id.equals(id)) return c;
        return null;
    }

    /** The user of the request's "Authorization: Bearer <token>" header, or null. */
    private String userOf(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    private synchronized String report(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(read(ex)).getAsJsonObject();
        reports.add(new Report(userOf(ex), body));
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("msg", "Report added");
        out.addProperty("count", reports.size());
        return out.toString();
    }

    private synchronized String graphql(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(read(ex)).getAsJsonObject();
        String query = str(body, "query");
        JsonObject vars = body.has("variables") && body.get("variables").isJsonObject()
                ? body.getAsJsonObject("variables") : new JsonObject();
        Matcher m = OPERATION.matcher(query == null ? "" : query);
        JsonObject data = new JsonObject();
        if (!m.find()) return error(data, "Unknown operation", "BAD_REQUEST");
        String op = m.group(1);
        operations.add(op);
        String userId = userOf(ex);
        if (op.equals("refreshToken")) {
            JsonObject result = new JsonObject();
            if (userId == null) {
                result.add("token", null);
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, userId);
                lastTokens.put(userId, token);
                result.addProperty("token", token);
            }
            data.add(op, result);
            return wrap(data);
        }
        if (userId == null) {
            data.add(op, null);
            return error(data, "You must be logged in", "UNAUTHENTICATED");
        }
        switch (op) {
            case "addArticle": data.add(op, addArticle(userId, vars)); break;
            case "addArticleTags": data.add(op, addArticleTags(userId, vars)); break;
            case "getCollections": data.add(op, getCollections(userId, query)); break;
            case "addCollection": data.add(op, addCollection(userId, vars)); break;
            default: data.add(op, editArticleCollection(userId, vars)); break;
        }
        return wrap(data);
    }

    private JsonObject addArticle(String userId, JsonObject vars) {
        String url = str(vars, "url");
        for (Article a : articles.values()) {
            if (a.userId.equals(userId) && a.url != null && a.url.equals(url)) {
                return result(false, "Article already exists", "ARTICLEADD004", idOf(a.id));
            }
        }
        Collection def = null;
        for (Collection c : collections(userId)) if (c.isDefault) def = c;
        Article a = new Article(userId, vars, def == null ? null : def.id);
        articles.put(a.id, a);
        return result(true, "Article added successfully", "ARTICLEADD001", idOf(a.id));
    }

    private JsonObject addArticleTags(String userId, JsonObject vars) {
        Article a = articles.get(str(vars, "articleId"));
        if (a == null || !a.userId.equals(userId)) {
            return result(false, "Article not found", "ARTICLETAG002", null);
        }
        if (vars.has("tagNames") && vars.get("tagNames").isJsonArray()) {
            for (JsonElement tag : vars.getAsJsonArray("tagNames")) a.tags.add(tag.getAsString());
        }
        return result(true, "Tags added successfully", "ARTICLETAG001", idOf(a.id));
    }

    private JsonObject getCollections(String userId, String query) {
        List<Collection> list = collections(userId);
        Matcher order = ORDER.matcher(query);
        if (order.find()) {
            Comparator<Collection> by = order.group(1).equals("title")
                    ? Comparator.comparing(c -> c.title.toLowerCase())
                    : Comparator.comparing(c -> c.createdAt);
            list.sort(order.group(2).equals("ASC") ? by : by.reversed());
        }
        JsonArray array = new JsonArray();
        for (Collection c : list) array.add(json(c));
        JsonObject result = result(true, "Collections fetched", "COLLECTIONGET001", null);
        result.add("data", array);
        return result;
    }

    private JsonObject addCollection(String userId, JsonObject vars) {
        String title = str(vars, "title");
        for (Collection c : collections(userId)) {
            if (c.title.equalsIgnoreCase(title)) {
                return result(false, "Collection already exists", "COLLECTIONADD002", null);
            }
        }
        Collection c = new Collection(userId, title, str(vars, "description"), false);
        collections.add(c);
        return result(true, "Collection added successfully", "COLLECTIONADD001", json(c));
    }

    private JsonObject editArticleCollection(String userId, JsonObject vars) {
        Article a = articles.get(str(vars, "id"));
        Collection target = collection(str(vars, "newCollectionID"));
        if (a == null || !a.userId.equals(userId) || target == null || !target.userId.equals(userId)) {
            return result(false, "Article or collection not found", "COLLECTIONEDIT002", null);
        }
        a.collectionId = target.id;
        return result(true, "Article moved", "COLLECTIONEDIT001", idOf(a.id));
    }

    private static JsonObject json(Collection c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("description", c.description);
        o.addProperty("isDefault", c.isDefault);
        o.addProperty("createdAt", c.createdAt);
        o.addProperty("updatedAt", c.createdAt);
        return o;
    }

    private static JsonObject idOf(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject result(boolean success, String msg, String msgId, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        o.addProperty("msgId", msgId);
        o.add("data", data);
        return o;
    }

    private static String wrap(JsonObject data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return GSON.toJson(out);
    }

    private static String error(JsonObject data, String message, String code) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        JsonObject ext = new JsonObject();
        ext.addProperty("code", code);
        err.add("extensions", ext);
        JsonArray errors = new JsonArray();
        errors.add(err);
        out.add("errors", errors);
        return GSON.toJson(out);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
