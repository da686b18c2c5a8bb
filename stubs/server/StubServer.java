/*
 * Replacement of the app's backend (port 3547) and push server (port 3537) for running and testing
 * here, where the real ones can't be had. JDK only (com.sun.net.httpserver), state in memory, seeded
 * from seed.txt beside this file (the Facebook sign-in accounts, the reference lists, the schools and
 * employers that Graph search finds). It serves the app's HTTP API and, for the stand-ins in stubs/,
 * Facebook Graph answers (/graph/login, /graph/me, /graph/search) and conference membership
 * (/conference/join, /leave, /members). The push server keeps, for each message sent to a subscribed
 * user, the data message that would be pushed; GET /pushed?token=T hands them out once.
 * Start alone with main(); tests and the launcher call ensureStarted() and reset() (re-seeds; when
 * another class loader or process runs the server, through POST /reset).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final int BACKEND_PORT = Integer.getInteger("stubserver.port", 3547);
    static final int PUSH_PORT = Integer.getInteger("stubserver.pushPort", 3537);
    private static final File DIR = new File("stubs/server");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter FB_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final Pattern FILTER_VALUE = Pattern.compile("filters\\[(\\w+)\\]");
    private static final Pattern FILTER_NAME = Pattern.compile("filters(\\[\\d*\\])?");
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("GET /data/genders",
            "GET /data/religions", "GET /data/organizations", "GET /Share_Laid.png", "POST /authenticate", "POST /reset"));
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("POST /user/setonlineflag",
            "GET /user/getinfo", "POST /user/setgender", "POST /user/setinvited", "POST /user/setautoaddfriends",
            "POST /user/setlocationcoords", "POST /user/syncfriends", "POST /user/avatar", "DELETE /user/avatar",
            "POST /user/video", "DELETE /user/video", "GET /friends/get", "POST /friends/add",
            "DELETE /friends/remove", "GET /filters/get", "POST /filters/set", "POST /messages/send",
            "GET /messages/chats", "GET /messages/thread", "GET /sessions/matching", "POST /sessions/create",
            "POST /sessions/connect", "GET /sessions/connectedinfo", "DELETE /sessions/remove", "GET /videoprofiles"));
    private static final List<String> GRAPH_FIELDS = Arrays.asList("id", "name", "first_name", "locale", "link",
            "gender", "birthday", "email", "timezone", "updated_time", "work", "education");

    private static StubServer running;

    private final Map<String, List<String>> lists = new HashMap<>();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();  // Facebook token -> facebook id, kept over reset
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, byte[]> videos = new HashMap<>();
    private final Map<String, String> pushUsers = new HashMap<>();  // push token -> user id
    private final Map<String, List<Object>> pushed = new HashMap<>();
    private final Map<String, Map<String, String>> conferences = new HashMap<>();
    private long seq;

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("StubServer: backend on http://127.0.0.1:" + BACKEND_PORT
                + ", push server on http://127.0.0.1:" + PUSH_PORT);
        Thread.currentThread().join();
    }

    /** Starts both servers once; if a port is already bound, assumes they run. */
    public static synchronized void ensureStarted() {
        if (running != null) {
            return;
        }
        StubServer s = new StubServer();
        s.seed();
        try {
            s.start();
            running = s;
        } catch (BindException e) {
            // already running, in this process under another class loader or in another one
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Re-seeds the state from seed.txt. */
    public static void reset() {
        StubServer s;
        synchronized (StubServer.class) {
            s = running;
        }
        if (s != null) {
            synchronized (s) {
                s.seed();
            }
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BACKEND_PORT + "/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("reset: " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("stub server not running", e);
        }
    }

    private void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        final HttpServer backend = HttpServer.create(new InetSocketAddress(lo, BACKEND_PORT), 0);
        final HttpServer push;
        try {
            push = HttpServer.create(new InetSocketAddress(lo, PUSH_PORT), 0);
        } catch (IOException e) {
            backend.stop(0);
            throw e;
        }
        backend.createContext("/", ex -> serve(ex, false));
        push.createContext("/", ex -> serve(ex, true));
        for (HttpServer h : new HttpServer[]{backend, push}) {
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
        }
        // started from a daemon thread, so that their dispatcher threads are daemons too
        Thread starter = new Thread(() -> {
            backend.start();
            push.start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void seed() {
        lists.clear();
        accounts.clear();
        users.clear();
        messages.clear();
        sessions.clear();
        avatars.clear();
        videos.clear();
        pushUsers.clear();
        pushed.clear();
        conferences.clear();
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(DIR, "seed.txt").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + new File(DIR, "seed.txt").getAbsolutePath(), e);
        }
        Map<String, String> account = null;
        Pattern head = Pattern.compile("\\[account (\\d+)\\]");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Matcher m = head.matcher(line);
            int eq = line.indexOf('=');
            if (m.matches()) {
                account = new LinkedHashMap<>();
                account.put("id", m.group(1));
                accounts.put(m.group(1), account);
            } else if (eq < 0) {
                throw new IllegalStateException("seed.txt: " + line);
            } else if (account != null) {
                account.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else {
                lists.put(line.substring(0, eq).trim(), split(line.substring(eq + 1), "\\|"));
            }
        }
        tokens.values().retainAll(accounts.keySet());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex, boolean pushPort) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            synchronized (this) {
                r = pushPort ? push(q) : backend(q);
            }
        } catch (RuntimeException e) {
            r = error(400, String.valueOf(e.getMessage()));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                ex.getResponseBody().write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply push(Req q) {
        String token = q.p("token");
        switch (q.route()) {
            case "POST /subscribe":
                if (token == null || q.p("user") == null) {
                    return error(400, "token and user needed");
                }
                pushUsers.put(token, q.p("user"));
                return ok("success", true);
            case "POST /unsubscribe":
                if (token == null) {
                    return error(400, "token needed");
                }
                pushUsers.remove(token);
                pushed.remove(token);
                return ok("success", true);
            case "GET /pushed":
                List<Object> l = pushed.remove(token);
                return json(200, l == null ? Collections.emptyList() : l);
            default:
                return error(404, "Not found");
        }
    }

    private Reply backend(Req q) {
        String path = q.path;
        if (q.method.equals("GET") && path.startsWith("/avatars/")) {
            return media(avatars.get(path.substring(9)), "image/jpeg", q);
        }
        if (q.method.equals("GET") && path.startsWith("/videos/")) {
            return media(videos.get(path.substring(8)), "video/mp4", q);
        }
        if (path.startsWith("/graph/")) {
            return graph(q);
        }
        if (path.startsWith("/conference/")) {
            return conference(q);
        }
        String route = q.route();
        if (!OPEN.contains(route) && !ROUTES.contains(route)) {
            return error(404, "Not found");
        }
        User u = users.get("fb-" + tokens.get(q.p("access_token")));
        if (u == null && !OPEN.contains(route)) {
            // refused: 401, which the loaders hand on as {code} alone (a 400 would give the chat
            // screen a map without its "lines"); the callers that read success or error get them
            if (route.equals("POST /user/syncfriends")) {
                return ok("success", false, "error", "Invalid access token");
            }
            return route.equals("POST /sessions/connect") ? ok("error", "Invalid access token")
                    : error(401, "Invalid access token");
        }
        switch (route) {
            case "POST /reset":
                seed();
                return ok("success", true);
            case "GET /Share_Laid.png":
                return media(file("Share_Laid.png"), "image/png", q);
            case "GET /data/genders":
                return json(200, list("genders"));
            case "GET /data/religions":
                return json(200, list("religions"));
            case "GET /data/organizations":
                return json(200, list("organizations"));
            case "POST /authenticate":
                return authenticate(q);
            case "GET /user/getinfo":
                return json(200, map("id", u.id, "name", u.get("name"), "firstname", u.get("first_name"),
                        "picture", u.picture, "likes", u.likedBy.size(), "gender", u.gender, "birthday", u.get("birthday"),
                        "age", age(u), "country", u.get("country"), "location", u.get("location"), "online", u.online,
                        "auto_add_friends", u.autoAdd, "invited_friends", u.invited, "video", u.video,
                        "parameters", u.filters, "friends", new ArrayList<>(u.friends)));
            case "POST /user/setonlineflag":
                u.online = "1".equals(q.p("online")) ? "1" : "0";
                return ok("success", true);
            case "POST /user/setgender":
                if (q.p("gender") == null) {
                    return error(400, "gender needed");
                }
                u.gender = q.p("gender");
                return ok("success", true);
            case "POST /user/setinvited":
                if ("1".equals(q.p("invited_friends"))) {
                    u.invited = "1";
                }
                return ok("success", true, "invited_friends", u.invited);
            case "POST /user/setautoaddfriends":
                u.autoAdd = "1".equals(q.p("auto_add_friends")) ? "1" : "0";
                if (u.autoAdd.equals("1")) {
                    syncFriends(u);
                }
                return ok("success", true);
            case "POST /user/setlocationcoords":
                u.coords = coords(q.p("coords"));
                return ok("success", true);
            case "POST /user/syncfriends":
                return ok("success", true, "added", syncFriends(u));
            case "POST /user/avatar":
                if (q.files.get("file") == null) {
                    return error(400, "file needed");
                }
                u.picture = u.id + ".jpg";
                avatars.put(u.picture, q.files.get("file"));
                return ok("success", true, "picture", u.picture);
            case "DELETE /user/avatar":
                if (u.picture != null) {
                    avatars.remove(u.picture);
                }
                u.picture = null;
                return ok("success", true);
            case "POST /user/video":
                if (q.files.get("file") == null) {
                    return error(400, "file needed");
                }
                String name = q.fileNames.get("file"), ext = name.substring(name.lastIndexOf('.') + 1);
                if (u.video != null) {
                    videos.remove(u.video);
                }
                u.video = u.id + "-" + (++seq) + "." + (ext.matches("[A-Za-z0-9]{1,5}") ? ext : "mp4");
                videos.put(u.video, q.files.get("file"));
                return ok("success", true, "video", u.video);
            case "DELETE /user/video":
                if (u.video != null) {
                    videos.remove(u.video);
                }
                u.video = null;
                return ok("success", true);
            case "GET /friends/get":
                List<Object> friends = new ArrayList<>();
                for (String id : u.friends) {
                    User f = users.get(id);
                    friends.add(map("id", f.id, "name", nz(f.get("name")), "gender", nz(f.gender),
                            "birthday", nz(f.get("birthday")), "country", nz(f.get("country")), "online", f.online,
                            "fbFriend", fbFriends(u.fbId, f.fbId), "picture", f.picture, "school", filter(f, "school"),
                            "work", filter(f, "work"), "religion", filter(f, "religion"),
                            "organization", filter(f, "organization")));
                }
                return ok("friends", friends);
            case "POST /friends/add": {
                User f = users.get(q.p("friendId"));
                if (f == null || f == u) {
                    return error(404, "No such user");
                }
                u.friends.add(f.id);
                f.likedBy.add(u.id);
                return ok("success", true, "likes", f.likedBy.size());
            }
            case "DELETE /friends/remove": {
                User f = users.get(q.p("friendId"));
                u.friends.remove(q.p("friendId"));
                if (f != null) {
                    f.likedBy.remove(u.id);
                }
                return ok("success", true);
            }
            case "GET /filters/get":
                return ok("parameters", u.filters);
            case "POST /filters/set":
                for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
                    Matcher m = FILTER_VALUE.matcher(e.getKey());
                    if (m.matches()) {
                        u.filters.put(m.group(1), e.getValue().get(0));
                    }
                }
                return ok("success", true, "parameters", u.filters);
            case "POST /messages/send":
                return send(u, users.get(q.p("recipient")), q.p("text"));
            case "GET /messages/chats":
                return chats(u);
            case "GET /messages/thread":
                return thread(u, q);
            case "GET /sessions/matching":
                return matching(u, q);
            case "POST /sessions/create": {
                if (q.p("qb_id") == null) {
                    return error(400, "qb_id needed");
                }
                removeSessions(u);
                Session s = new Session();
                s.id = "session-" + (++seq);
                s.qbId = q.p("qb_id");
                s.creator = u.id;
                s.filters = filterNames(q);
                sessions.add(s);
                return ok("sessionId", s.id, "token", random(), "qb_id", s.qbId);
            }
            case "POST /sessions/connect":
                for (Session s : sessions) {
                    if (s.qbId.equals(q.p("qb_id")) && !s.creator.equals(u.id) && (s.partner == null || s.partner.equals(u.id))) {
                        s.partner = u.id;
                        return ok("sessionId", s.id, "token", random(), "name", users.get(s.creator).get("name"));
                    }
                }
                return ok("error", "Session is gone");
            case "GET /sessions/connectedinfo":
                for (Session s : sessions) {
                    if (s.qbId.equals(q.p("qb_id")) && s.partner != null && (s.creator.equals(u.id) || s.partner.equals(u.id))) {
                        User o = users.get(s.creator.equals(u.id) ? s.partner : s.creator);
                        return ok("user", map("id", o.id, "name", o.get("name"), "gender", o.gender,
                                "birthday", o.get("birthday"), "likes", o.likedBy.size(), "picture", o.picture,
                                "parameters", o.filters));
                    }
                }
                return error(404, "Nobody connected");
            case "DELETE /sessions/remove":
                removeSessions(u);
                return ok("success", true);
            default: // GET /videoprofiles
                List<Object> profiles = new ArrayList<>();
                List<String> names = filterNames(q);
                for (User v : users.values()) {
                    if (v != u && v.video != null && accepts(u, names, v)) {
                        profiles.add(profile(v));
                    }
                }
                return json(200, profiles);
        }
    }

    private Reply authenticate(Req q) {
        String fbId = tokens.get(q.p("access_token"));
        if (fbId == null || !"facebook".equals(q.p("type"))) {
            return ok("success", false, "error", "Invalid access token");
        }
        User u = users.get("fb-" + fbId);
        boolean first = u == null;
        if (first) {
            u = new User(accounts.get(fbId));
            users.put(u.id, u);
            for (User f : users.values()) {
                if (f.autoAdd.equals("1") && fbFriends(u.fbId, f.fbId)) {
                    befriend(u, f);
                }
            }
        }
        u.online = "1";
        if (u.autoAdd.equals("1")) {
            syncFriends(u);
        }
        return ok("success", true, "apikey", u.apikey, "secret", u.secret, "id", u.id, "picture", u.picture,
                "firstname", u.get("first_name"), "name", u.get("name"), "location", u.get("location"),
                "country", u.get("country"), "online", u.online, "invited_friends", u.invited,
                "firsttime", first ? "1" : "0");
    }

    private Reply send(User u, User to, String text) {
        if (to == null || to == u) {
            return error(404, "No such recipient");
        }
        if (text == null) {
            return error(400, "text needed");
        }
        Message m = new Message();
        m.seq = ++seq;
        m.from = u.id;
        m.to = to.id;
        m.text = text;
        m.date = ISO.format(Instant.now());
        messages.add(m);
        for (Map.Entry<String, String> t : pushUsers.entrySet()) {
            if (t.getValue().equals(to.id)) {
                if (!pushed.containsKey(t.getKey())) {
                    pushed.put(t.getKey(), new ArrayList<>());
                }
                pushed.get(t.getKey()).add(map("message", text, "user_id", u.id,
                        "user_avatar", u.picture == null ? "" : u.picture, "user_name", nz(u.get("name"))));
            }
        }
        return ok("success", true, "date", m.date);
    }

    private Reply chats(User u) {
        Map<String, List<Message>> byPeer = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            String peer = m.from.equals(u.id) ? m.to : m.to.equals(u.id) ? m.from : null;
            if (peer != null) {
                if (!byPeer.containsKey(peer)) {
                    byPeer.put(peer, new ArrayList<>());
                }
                byPeer.get(peer).add(m);
            }
        }
        List<Object> chats = new ArrayList<>();
        for (List<Message> l : byPeer.values()) {
            Message last = l.get(0);
            int unread = 0;
            for (Message m : l) {
                if (m.to.equals(u.id) && !m.read) {
                    unread++;
                }
            }
            chats.add(map("sender", party(last.from), "recipient", party(last.to), "text", last.text,
                    "date", last.date, "read", last.read, "unread", unread, "messages", l.size()));
        }
        return json(200, chats);
    }

    private Reply thread(User u, Req q) {
        String peer = q.p("companion");
        int limit = number(q.p("limit"), 100);
        int offset = Math.max(0, number(q.p("offset"), 0));
        List<Object> page = new ArrayList<>();
        int n = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if ((m.from.equals(u.id) && m.to.equals(peer)) || (m.to.equals(u.id) && m.from.equals(peer))) {
                if (n >= offset && page.size() < limit) {
                    page.add(map("id", m.seq, "senderId", m.from, "recipientId", m.to, "text", m.text,
                            "date", m.date, "read", m.read));
                }
                n++;
                if (m.to.equals(u.id)) {
                    m.read = true;
                }
            }
        }
        return json(200, page);
    }

    /** The oldest waiting session whose creator passes the caller's filters and whose filters pass the caller. */
    private Reply matching(User u, Req q) {
        List<String> names = filterNames(q);
        for (Session s : sessions) {
            User c = users.get(s.creator);
            if (s.partner == null && c != u && accepts(u, names, c) && accepts(c, s.filters, u)) {
                Map<String, Object> m = profile(c);
                m.put("qb_id", s.qbId);
                return json(200, m);
            }
        }
        return error(404, "Nobody is waiting");
    }

    private Reply graph(Req q) {
        if (q.route().equals("POST /graph/login")) {
            String id = q.p("account");
            if (!accounts.containsKey(id)) {
                return json(404, map("error", map("message", "Unknown account " + id)));
            }
            String token = random();
            tokens.put(token, id);
            return ok("access_token", token, "user_id", id);
        }
        Map<String, String> a = accounts.get(tokens.get(q.p("access_token")));
        if (a == null) {
            // Unlike Facebook's Graph API, whose error object for an invalid token also carries
            // the type "OAuthException" and the code 190, this error holds only a message.
            return json(400, map("error", map("message", "Invalid OAuth access token.")));
        }
        if (q.route().equals("GET /graph/me")) {
            Map<String, Object> me = new LinkedHashMap<>();
            // Unlike the Graph API, which answers /me with the id even when the fields list leaves
            // it out, this stub returns only the fields that are asked for and present in the
            // seeded account. An unknown field is skipped without an error, and without a fields
            // parameter only id and name come back.
            for (String f : split(q.p("fields") == null ? "id,name" : q.p("fields"), ",")) {
                if (f.equals("work") && a.containsKey("employer")) {
                    // The work list has at most one entry, holding only the employer's name from
                    // the account. The Graph API lists each of the user's jobs as its own entry.
                    me.put(f, Collections.singletonList(map("employer", map("name", a.get("employer")))));
                } else if (f.equals("education") && a.containsKey("school")) {
                    // The education list has at most one entry, always typed "High School" and
                    // holding the account's single school. The Graph API lists each school as its
                    // own entry with its own type, such as "College".
                    me.put(f, Collections.singletonList(map("type", "High School", "school", map("name", a.get("school")))));
                } else if (f.equals("timezone") && a.containsKey(f)) {
                    me.put(f, new java.math.BigDecimal(a.get(f)));  // a number, 5.5 in a half-hour zone
                } else if (GRAPH_FIELDS.contains(f) && a.containsKey(f)) {
                    me.put(f, a.get(f));
                }
            }
            return json(200, me);
        }
        if (q.route().equals("GET /graph/search")) {
            List<Object> found = new ArrayList<>();
            String text = q.p("q") == null ? "" : q.p("q").toLowerCase();
            for (String name : list("adeducationschool".equals(q.p("type")) ? "schools" : "employers")) {
                if (name.toLowerCase().contains(text)) {
                    found.add(map("name", name));
                }
            }
            return ok("data", found);
        }
        return error(404, "Not found");
    }

    private Reply conference(Req q) {
        String id = q.p("id");
        if (id == null) {
            return error(400, "id needed");
        }
        Map<String, String> members = conferences.get(id);
        if (members == null) {
            members = new LinkedHashMap<>();
        }
        switch (q.route()) {
            case "POST /conference/join":
                if (q.p("user") == null) {
                    return error(400, "user needed");
                }
                members.put(q.p("user"), nz(q.p("name")));
                conferences.put(id, members);
                break;
            case "POST /conference/leave":
                members.remove(q.p("user"));
                if (members.isEmpty()) {
                    conferences.remove(id);
                }
                break;
            case "GET /conference/members":
                break;
            default:
                return error(404, "Not found");
        }
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, String> e : members.entrySet()) {
            l.add(map("id", e.getKey(), "name", e.getValue()));
        }
        return ok("members", l);
    }

    // ---------------------------------------------------------------- rules

    /**
     * Whether candidate c passes the named filters as the owner stored them: school, work, religion
     * and organization equal (case aside), or "any school"/"any work" for any value; age "min,max"
     * holds c's age; gender equals c's gender; location "N miles" holds the distance between both
     * coordinates (both needed). A missing, empty or "0" value filters nothing.
     */
    private boolean accepts(User owner, List<String> names, User c) {
        for (String n : names) {
            String want = owner.filters.get(n);
            if (none(want)) {
                continue;
            }
            if (n.equals("age")) {
                String[] r = want.split(",");
                Integer age = age(c);
                if (r.length == 2 && !want.equals("0,0")
                        && (age == null || age < number(r[0], 0) || age > number(r[1], 999))) {
                    return false;
                }
            } else if (n.equals("gender")) {
                if (!want.equalsIgnoreCase(c.gender)) {
                    return false;
                }
            } else if (n.startsWith("location")) {
                Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(want);
                if (m.find() && (owner.coords == null || c.coords == null
                        || miles(owner.coords, c.coords) > Double.parseDouble(m.group()))) {
                    return false;
                }
            } else {
                String have = c.filters.get(n);
                if (want.toLowerCase().startsWith("any ")) {
                    if (none(have) || have.toLowerCase().startsWith("any ")) {
                        return false;
                    }
                } else if (!want.equalsIgnoreCase(have)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static double miles(double[] a, double[] b) {  // {longitude, latitude}
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private int syncFriends(User u) {
        int added = 0;
        for (User f : users.values()) {
            if (f != u && fbFriends(u.fbId, f.fbId) && !u.friends.contains(f.id)) {
                befriend(u, f);
                added++;
            }
        }
        return added;
    }

    private static void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    private boolean fbFriends(String a, String b) {
        return split(nz(accounts.get(a).get("friends")), ",").contains(b)
                || split(nz(accounts.get(b).get("friends")), ",").contains(a);
    }

    private void removeSessions(User u) {
        for (Iterator<Session> it = sessions.iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.creator.equals(u.id) || u.id.equals(s.partner)) {
                it.remove();
            }
        }
    }

    private List<String> filterNames(Req q) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
            if (FILTER_NAME.matcher(e.getKey()).matches()) {
                names.addAll(e.getValue());
            }
        }
        return names;
    }

    private Map<String, Object> profile(User v) {
        return map("id", v.id, "name", nz(v.get("name")), "gender", nz(v.gender), "birthday", nz(v.get("birthday")),
                "age", nz(age(v)), "likes", v.likedBy.size(), "picture", v.picture, "video", v.video,
                "user_filters", v.filters);
    }

    private Map<String, Object> party(String id) {
        User p = users.get(id);
        return map("id", id, "name", p == null ? "" : nz(p.get("name")));
    }

    private static String filter(User u, String key) {
        String v = u.filters.get(key);
        return none(v) ? null : v;
    }

    private static Integer age(User u) {
        try {
            return Period.between(LocalDate.parse(u.get("birthday"), FB_DATE), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] coords(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<String> list(String name) {
        return lists.containsKey(name) ? lists.get(name) : Collections.<String>emptyList();
    }

    private static boolean none(String v) {
        return v == null || v.isEmpty() || v.equals("0");
    }

    private static String nz(Object s) {
        return s == null ? "" : s.toString();
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static List<String> split(String s, String sep) {
        List<String> l = new ArrayList<>();
        for (String p : s.split(sep)) {
            if (!p.trim().isEmpty()) {
                l.add(p.trim());
            }
        }
        return l;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] file(String name) {
        try {
            return Files.readAllBytes(new File(DIR, name).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** A map of the pairs whose value isn't null, in order. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Reply ok(Object... kv) {
        return json(200, map(kv));
    }

    private static Reply error(int status, String message) {
        return json(status, map("error", message));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes, or the byte range the request asks for. */
    private static Reply media(byte[] b, String type, Req q) {
        if (b == null) {
            return error(404, "Not found");
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(nz(q.range));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from = m.group(1).isEmpty() ? Math.max(0, b.length - number(m.group(2), 0)) : number(m.group(1), 0);
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, number(m.group(2), 0));
            if (from > to) {
                Reply r = new Reply(416, type, new byte[0]);
                r.headers.put("Content-Range", "bytes */" + b.length);
                return r;
            }
            Reply r = new Reply(206, type, Arrays.copyOfRange(b, from, to + 1));
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
        Reply r = new Reply(200, type, b);
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    // ---------------------------------------------------------------- state and exchange

    private static final class User {
        final Map<String, String> account;
        final String id, fbId, apikey = random(), secret = random();
        String picture, video, gender, online = "1", invited = "0", autoAdd = "0";
        double[] coords;
        final Map<String, String> filters = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> likedBy = new HashSet<>();

        User(Map<String, String> account) {
            this.account = account;
            fbId = account.get("id");
            id = "fb-" + fbId;
            gender = account.get("gender");
        }

        String get(String field) {
            return account.get(field);
        }
    }

    private static final class Message {
        long seq;
        String from, to, text, date;
        boolean read;
    }

    private static final class Session {
        String id, qbId, creator, partner;
        List<String> filters;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Parameters from the query string and a form, multipart or JSON body; multipart files apart. */
    private static final class Req {
        final String method, path, range;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            range = ex.getRequestHeaders().getFirst("Range");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
            } else if (type.toLowerCase().contains("json") || text.trim().startsWith("{")) {
                Object o = Json.read(text);
                if (o instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        for (Object v : e.getValue() instanceof List ? (List<?>) e.getValue() : Collections.singletonList(e.getValue())) {
                            add(e.getKey().toString(), v instanceof String ? (String) v : Json.write(v));
                        }
                    }
                }
            } else {
                form(text);
            }
        }

        String route() {
            return method + " " + path;
        }

        String p(String key) {
            List<String> v = params.get(key);
            return v == null ? null : v.get(0);
        }

        private void add(String k, String v) {
            if (!params.containsKey(k)) {
                params.put(k, new ArrayList<>());
            }
            params.get(k).add(v);
        }

        /** Values may arrive not URL-encoded: one that doesn't decode is taken as it is. */
        private void form(String s) {
            for (String pair : nz(s).split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return s;
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(sep, 2, sep.length), 0);
            while (pos >= 0) {
                int start = pos + sep.length - 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, sep, headEnd + 4);
                if (next < 0) {
                    return;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(head);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                if (name.find()) {
                    if (file.find()) {
                        files.put(name.group(1), content);
                        fileNames.put(name.group(1), file.group(1));
                    } else {
                        add(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next + 2;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
