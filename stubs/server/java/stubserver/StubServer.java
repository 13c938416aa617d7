/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that serves the
 * endpoints of the REST clients that can reach a server here (the readable clients and the ones written from
 * their callers). State lives in memory, seeded from stubs/server/seed.json; each call works on that state.
 *
 * Start: java stubserver.StubServer [port] [seed.json]   (README gives the Maven command)
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is handled under the server's own lock, so route and the handlers it calls never
 * change the shared JSON state at the same time. route reads a multipart body into fields and
 * files, or a JSON body into a tree, then takes the token from the query, the JSON body or the
 * form, in that order, using the first that is not empty. Facebook and Twitter sign-in are the
 * only calls that need no token; any other call with an unknown token gets 401. A RuntimeException
 * thrown while routing becomes a 400 reply carrying its message. Users, shelves, copies and
 * uploaded catalog entries all take their ids from one counter that starts at 9000.
 */
public final class StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String ROOT = "/api";

    private final HttpServer server;
    private final ObjectNode state;
    private int nextId = 9000;

    public StubServer(int port, File seed) throws IOException {
        state = (ObjectNode) JSON.readTree(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer stub = new StubServer(port, seed);
        stub.start();
        System.out.println("stub server on http://127.0.0.1:" + stub.port() + ROOT);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A reply: status and JSON body (null for none). */
    private static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply reply(int status, JsonNode body) {
        return new Reply(status, body);
    }

    private static Reply error(int status, String message) {
        return reply(status, JSON.createObjectNode().put("error", message));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply result;
        try {
            synchronized (this) {
                result = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath().substring(ROOT.length()),
                        query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()));
            }
        } catch (RuntimeException e) {
            result = error(400, String.valueOf(e.getMessage()));
        }
        byte[] out = result.body == null ? new byte[0] : JSON.writeValueAsBytes(result.body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String contentType, byte[] raw)
            throws IOException {
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/form-data")
                ? new HashMap<String, String>() : null;
        Map<String, byte[]> files = new HashMap<>();
        JsonNode body = JSON.createObjectNode();
        if (form != null) {
            parseMultipart(contentType, raw, form, files);
        } else if (raw.length > 0 && contentType != null && contentType.contains("json")) {
            body = JSON.readTree(raw);
        }
        String token = firstOf(query.get("token"), text(body, "token"), form == null ? null : form.get("token"));
        Matcher m;

        if ("POST".equals(method) && (m = match("/v3/auth/(facebook|twitter)\\.json", path)) != null) {
            return socialSignIn(m.group(1), body);
        }
        ObjectNode user = userByToken(token);
        if (user == null) {
            return error(401, "Invalid token");
        }
        String uid = user.get("id").asText();

        if ("GET".equals(method) && "/v3/library/books".equals(path)) {
            return reply(200, listBooks(uid, query));
        }
        if ("POST".equals(method) && "/v3/library/books/bulk_update".equals(path)) {
            return bulkUpdate(uid, body);
        }
        if ("POST".equals(method) && "/v3/library/books/upload.json".equals(path)) {
            return upload(uid, files);
        }
        if ("GET".equals(method) && (m = match("/v3/library/books/(\\d+)/reading_position", path)) != null) {
            ObjectNode copy = copyByNumber(uid, Integer.parseInt(m.group(1)));
            return copy == null || !copy.hasNonNull("reading_position") ? error(404, "No reading position")
                    : reply(200, copy.get("reading_position"));
        }
        if ("POST".equals(method) && (m = match("/v1/library/books/(\\d+)/track_time\\.json", path)) != null) {
            ObjectNode copy = copyByNumber(uid, Integer.parseInt(m.group(1)));
            if (copy == null) {
                return error(404, "Book not found");
            }
            copy.put("read_time", copy.path("read_time").asInt() + body.path("duration").asInt());
            copy.put("last_read_at", Instant.now().toString());
            return reply(200, null);
        }
        if ("POST".equals(method) && (m = match("/v3/library/books/(\\d+)", path)) != null) {
            ObjectNode copy = copyByNumber(uid, Integer.parseInt(m.group(1)));
            if (copy == null) {
                return error(404, "Book not found");
            }
            copy.set("bookshelves", ids(text(body, "bookshelf_ids")));
            return reply(200, null);
        }
        if ("/v3/library/bookshelves".equals(path)) {
            if ("GET".equals(method)) {
                // A deleted shelf is kept (for its deleted_at) but no longer listed.
                ArrayNode live = JSON.createArrayNode();
                for (JsonNode s : shelves(uid)) {
                    if (s.path("deleted_at").isNull()) {
                        live.add(s);
                    }
                }
                return reply(200, live);
            }
            ObjectNode shelf = JSON.createObjectNode().put("id", nextId++).put("name", text(body, "name"))
                    .put("updated_at", Instant.now().toString()).putNull("deleted_at");
            shelves(uid).add(shelf);
            return reply(201, shelf);
        }
        if ("POST".equals(method) && (m = match("/v3/library/bookshelves/(\\d+)(/delete)?", path)) != null) {
            ObjectNode shelf = shelf(uid, Integer.parseInt(m.group(1)));
            if (shelf == null) {
                return error(404, "Bookshelf not found");
            }
            if (m.group(2) != null) {
                shelf.put("deleted_at", Instant.now().toString());
                for (JsonNode copy : library(uid)) {
                    ((ObjectNode) copy).set("bookshelves", without(copy.path("bookshelves"), shelf.get("id").asInt()));
                }
            } else {
                shelf.put("name", text(body, "name"));
            }
            shelf.put("updated_at", Instant.now().toString());
            return reply(200, null);
        }
        if ("POST".equals(method) && (m = match("/v3/store/books/(\\d+)/(buy|add_to_library)\\.json", path)) != null) {
            return getStoreBook(uid, Integer.parseInt(m.group(1)), "buy".equals(m.group(2)));
        }
        if ((m = match("/v3/libraries/([\\w-]+)/(join|leave)\\.json", path)) != null) {
            return membership(user, m.group(1), "join".equals(m.group(2)));
        }
        if ((m = match("/v3/libraries/([\\w-]+)/books/(\\d+)/(borrow|can_borrow)\\.json", path)) != null) {
            return borrow(user, m.group(1), Integer.parseInt(m.group(2)), "borrow".equals(m.group(3)));
        }
        if ("POST".equals(method) && "/v3/coupons/redeem.json".equals(path)) {
            return redeem(uid, text(body, "code"));
        }
        return error(404, "No such endpoint: " + method + " " + path);
    }

    // --- sign-in -------------------------------------------------------------------------------

    private Reply socialSignIn(String network, JsonNode body) {
        String networkToken = text(body, "facebook".equals(network) ? "fb_token" : "twitter_token");
        if (networkToken == null || networkToken.isEmpty()) {
            return error(422, "Missing " + network + " token");
        }
        for (JsonNode u : state.withArray("users")) {
            if (networkToken.equals(u.path(network + "_token").asText())) {
                return reply(200, JSON.createObjectNode().put("token", u.get("token").asText()));
            }
        }
        // An unknown account signs up, which needs an email and a date of birth.
        ObjectNode errors = JSON.createObjectNode();
        if (text(body, "email") == null || text(body, "email").isEmpty()) {
            errors.putArray("email").add("can't be blank");
        }
        if (text(body, "date_of_birth") == null || text(body, "date_of_birth").isEmpty()) {
            errors.putArray("profile.date_of_birth").add("can't be blank");
        }
        if (errors.size() > 0) {
            return reply(422, errors);
        }
        int id = nextId++;
        ObjectNode u = state.withArray("users").addObject().put("id", id).put("email", text(body, "email"))
                .put("token", "token-" + id).put(network + "_token", networkToken);
        u.putArray("memberships");
        return reply(201, JSON.createObjectNode().put("token", u.get("token").asText()));
    }

    // --- the user's books ----------------------------------------------------------------------

    private ArrayNode listBooks(String uid, Map<String, String> q) {
        Set<String> ids = new HashSet<>(splitList(q.get("ids"), ","));
        String text = lower(q.get("query"));
        List<String> categories = splitList(q.get("categories"), "\\|");
        List<String> tags = splitList(q.get("tags"), "\\|");
        String shelf = q.get("bookshelf_id");
        List<ObjectNode> books = new ArrayList<>();
        for (JsonNode copy : library(uid)) {
            ObjectNode book = bookJson((ObjectNode) copy);
            if (!ids.isEmpty() && !ids.contains(book.get("id").asText()) && !ids.contains(book.get("number").asText())) {
                continue;
            }
            if (!text.isEmpty() && !lower(book.path("title").asText()).contains(text)
                    && !lower(book.path("authors").toString()).contains(text)) {
                continue;
            }
            if (!categories.isEmpty() && !containsAny(book.path("categories"), "name", categories)) {
                continue;
            }
            if (!tags.isEmpty() && !containsAny(book.path("tags"), null, tags)) {
                continue;
            }
            if (shelf != null && !shelf.isEmpty() && !containsAny(book.path("bookshelves"), "id", Arrays.asList(shelf))) {
                continue;
            }
            books.add(book);
        }
        String sort = q.get("sort");
        if (sort != null && !sort.isEmpty()) {
            String[] parts = sort.split("-");
            Comparator<ObjectNode> order = Comparator.comparing(b -> b.path(parts[0]).asText(""));
            books.sort(parts.length > 1 && "desc".equals(parts[1]) ? order.reversed() : order);
        }
        int page = Math.max(1, intOr(q.get("page"), 1));
        int perPage = Math.max(1, intOr(q.get("per_page"), 20));
        ArrayNode out = JSON.createArrayNode();
        for (int i = (page - 1) * perPage; i < Math.min(books.size(), page * perPage); i++) {
            out.add(books.get(i));
        }
        return out;
    }

    /** A copy in the user's library joined with its catalog entry, in the shape the app reads. */
    private ObjectNode bookJson(ObjectNode copy) {
        ObjectNode book = catalog(copy.get("number").asInt()).deepCopy();
        book.remove("price");
        book.setAll(copy.deepCopy());
        ArrayNode shelves = JSON.createArrayNode();
        for (JsonNode id : copy.path("bookshelves")) {
            for (JsonNode owners : state.withObjectProperty("bookshelves")) {
                for (JsonNode s : owners) {
                    if (s.get("id").asInt() == id.asInt()) {
                        shelves.add(s);
                    }
                }
            }
        }
        book.set("bookshelves", shelves);
        // The app keys a book's file by book_id: a copy that is no loan has the catalog book's.
        if (!book.has("book_id")) {
            book.put("book_id", book.get("number").asInt());
        }
        if (!book.has("updated_at")) {
            book.put("updated_at", "2026-10-01T09:00:00Z");
        }
        return book;
    }

    private Reply bulkUpdate(String uid, JsonNode body) {
        ArrayNode wanted = ids(text(body, "ids"));
        ArrayNode add = ids(text(body, "add_bookshelf_ids"));
        ArrayNode remove = ids(text(body, "remove_bookshelf_ids"));
        for (JsonNode copy : library(uid)) {
            if (!contains(wanted, copy.get("id").asInt()) && !contains(wanted, copy.get("number").asInt())) {
                continue;
            }
            ArrayNode shelves = JSON.createArrayNode();
            for (JsonNode s : copy.path("bookshelves")) {
                if (!contains(remove, s.asInt())) {
                    shelves.add(s.asInt());
                }
            }
            for (JsonNode s : add) {
                if (!contains(shelves, s.asInt())) {
                    shelves.add(s.asInt());
                }
            }
            ((ObjectNode) copy).set("bookshelves", shelves);
        }
        return reply(200, null);
    }

    private Reply upload(String uid, Map<String, byte[]> files) {
        byte[] file = files.get("resource");
        String name = files.containsKey("resource.name") ? new String(files.get("resource.name"), StandardCharsets.UTF_8)
                : "upload";
        if (file == null || file.length == 0) {
            return error(422, "No file uploaded");
        }
        int number = nextId++;
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        ObjectNode entry = state.withArray("catalog").addObject().put("number", number).put("title", title)
                .put("format", ext.isEmpty() ? "unknown" : ext).put("price", 0).put("download_size", file.length);
        entry.putArray("authors");
        entry.putArray("categories");
        entry.putArray("tags");
        ObjectNode copy = library(uid).addObject().put("id", nextId++).put("number", number).put("read_time", 0);
        copy.putArray("bookshelves");
        return reply(201, bookJson(copy));
    }

    // --- store, libraries, coupons -------------------------------------------------------------

    private Reply getStoreBook(String uid, int number, boolean buy) {
        ObjectNode entry = catalog(number);
        if (entry == null) {
            return error(404, "Book not found");
        }
        if (copyByNumber(uid, number) != null) {
            return error(422, "The book is already in your library");
        }
        boolean paid = entry.path("price").asInt() > 0;
        if (buy && paid) {
            // Billing is a stand-in that never takes a payment.
            return error(422, "The payment was not completed");
        }
        ObjectNode copy = addCopy(uid, number);
        if (paid) {
            copy.put("preview_for_id", number);
        }
        return reply(201, null);
    }

    private Reply membership(ObjectNode user, String slug, boolean join) {
        if (libraryBySlug(slug) == null) {
            return error(404, "Library not found");
        }
        ArrayNode memberships = user.withArray("memberships");
        boolean member = contains(memberships, slug);
        if (join == member) {
            return error(422, join ? "You are already a member" : "You are not a member");
        }
        if (join) {
            memberships.add(slug);
        } else {
            user.set("memberships", without(memberships, slug));
        }
        return reply(201, null);
    }

    private Reply borrow(ObjectNode user, String slug, int bookId, boolean borrow) {
        JsonNode library = libraryBySlug(slug);
        ObjectNode held = null;
        for (JsonNode b : library == null ? JSON.createArrayNode() : library.path("books")) {
            if (b.path("book_id").asInt() == bookId) {
                held = (ObjectNode) b;
            }
        }
        String uid = user.get("id").asText();
        String refusal = library == null || held == null ? "Book not found"
                : !contains(user.withArray("memberships"), slug) ? "Join the library to borrow its books"
                : copyByNumber(uid, held.get("number").asInt()) != null ? "You already have this book"
                : held.path("copies").asInt() <= 0 ? "No copies are available" : null;
        if (!borrow) {
            return reply(200, JSON.createObjectNode().put("can_borrow", refusal == null)
                    .put("message", refusal == null ? "" : refusal));
        }
        if (refusal != null) {
            return error(422, refusal);
        }
        held.put("copies", held.get("copies").asInt() - 1);
        addCopy(uid, held.get("number").asInt()).put("loaned", true).put("organization_slug", slug)
                .put("book_id", bookId).put("expires_at", Instant.now().plusSeconds(14 * 24 * 3600).toString());
        return reply(201, null);
    }

    private Reply redeem(String uid, String code) {
        if (code == null || code.trim().isEmpty()) {
            return error(422, "Enter a coupon code");
        }
        for (JsonNode c : state.withArray("coupons")) {
            if (c.path("code").asText().equalsIgnoreCase(code.trim())) {
                if (c.path("redeemed").asBoolean()) {
                    return error(422, "This coupon has already been redeemed");
                }
                ((ObjectNode) c).put("redeemed", true);
                if (copyByNumber(uid, c.get("number").asInt()) == null) {
                    addCopy(uid, c.get("number").asInt());
                }
                return reply(201, null);
            }
        }
        return error(422, "Invalid coupon code");
    }

    // --- state helpers -------------------------------------------------------------------------

    private ObjectNode userByToken(String token) {
        for (JsonNode u : state.withArray("users")) {
            if (token != null && token.equals(u.path("token").asText())) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    private ArrayNode library(String uid) {
        return state.withObjectProperty("library").withArray(uid);
    }

    private ArrayNode shelves(String uid) {
        return state.withObjectProperty("bookshelves").withArray(uid);
    }

    private ObjectNode shelf(String uid, int id) {
        for (JsonNode s : shelves(uid)) {
            if (s.get("id").asInt() == id) {
                return (ObjectNode) s;
            }
        }
        return null;
    }

    private ObjectNode catalog(int number) {
        for (JsonNode b : state.withArray("catalog")) {
            if (b.get("number").asInt() == number) {
                return (ObjectNode) b;
            }
        }
        return null;
    }

    private ObjectNode copyByNumber(String uid, int number) {
        for (JsonNode c : library(uid)) {
            if (c.get("number").asInt() == number) {
                return (ObjectNode) c;
            }
        }
        return null;
    }

    private ObjectNode addCopy(String uid, int number) {
        ObjectNode copy = library(uid).addObject().put("id", nextId++).put("number", number).put("read_time", 0);
        copy.putArray("bookshelves");
        return copy;
    }

    private JsonNode libraryBySlug(String slug) {
        for (JsonNode l : state.withArray("libraries")) {
            if (l.path("slug").asText().equals(slug)) {
                return l;
            }
        }
        return null;
    }

    // --- small JSON and HTTP helpers -----------------------------------------------------------

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<String> splitList(String s, String separator) {
        List<String> out = new ArrayList<>();
        for (String part : s == null ? new String[0] : s.split(separator)) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static ArrayNode ids(String commaSeparated) {
        ArrayNode out = JSON.createArrayNode();
        for (String id : splitList(commaSeparated, ",")) {
            out.add(Integer.parseInt(id));
        }
        return out;
    }

    private static boolean contains(JsonNode array, int value) {
        for (JsonNode v : array) {
            if (v.asInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static ArrayNode without(JsonNode array, Object value) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode v : array) {
            if (!v.asText().equals(String.valueOf(value))) {
                out.add(v);
            }
        }
        return out;
    }

    /** Whether any element (or its field, when given) equals one of the wanted values, ignoring case. */
    private static boolean containsAny(JsonNode array, String field, List<String> wanted) {
        for (JsonNode v : array) {
            String s = field == null ? v.asText() : v.path(field).asText();
            for (String w : wanted) {
                if (s.equalsIgnoreCase(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into text fields and files (a file's name under "field.name"). */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), content);
                    files.put(name.group(1) + ".name", filename.group(1).getBytes(StandardCharsets.UTF_8));
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
