/*
 * Stand-in for the SDK's platform server, the one com.zenratec.herow talks to
 * (token, SDK config, zone cache, realtime content, live events, user info, logs, demo login,
 * images). That server can't be had here, so this small program plays its part on loopback,
 * at the paths and methods the SDK's URL classes build (herow/url, analytics/upload), from a
 * data file the user gives (see stubs/server/sample-data.json). Every answer is computed from
 * the request; logs, events and user info are kept in memory and printed, one line each.
 *
 *   java stubs/server/HerowServerStandIn.java <port> <data file>      (port 0 = any free port)
 *
 * The SDK reaches it through its own URL setting: UrlManager.INSTANCE.associate(type,
 * new UrlRootHerow(base64("http://127.0.0.1:<port>"), new TokenLogin(clientId, clientSecret,
 * redirectUri, false))) and initUrlType(type), with the data file's credentials.
 * In the data file, the text {root} stands for this server's address (for image links).
 * Only the JDK is used: a small JSON reader/writer is at the end of this file.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class HerowServerStandIn {

    /** The date format of the SDK (GsonProvider, ServerTimeProvider, X-Ref-Date). */
    static final String SDK_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    static final long START = System.currentTimeMillis();

    static Map<String, Object> data;
    static Path dataDir;
    static final Map<String, Object[]> tokens = new ConcurrentHashMap<>();            // token -> {project, expiry ms}
    static final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>(); // device id -> user info
    static final List<Object> logs = Collections.synchronizedList(new ArrayList<>());
    static final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    interface Handler { Reply run(Req r) throws Exception; }

    record Route(String tag, String method, boolean auth, Handler handler) {}

    /** Paths as the SDK builds them: root + "/" + segments. */
    static final Map<String, Route> ROUTES = Map.of(
            "/auth/authorize/token", new Route("TOKEN", "POST", false, HerowServerStandIn::token),   // UrlAdmin.token
            "/mobileSdk/config", new Route("CONFIG", "GET", true, HerowServerStandIn::config),         // UrlMobileSdk.getSdkConfig
            "/sdk/cache/content", new Route("CACHE", "POST", true, HerowServerStandIn::cache),         // UrlMobileSdk.findCacheContents
            "/v2/sdk/content", new Route("CONTENT", "POST", true, HerowServerStandIn::content),        // UrlMobileSdk.findContents
            "/v2/sdk/event", new Route("EVENTS", "POST", true, HerowServerStandIn::events),           // UrlMobileSdk.liveEvent
            "/v2/sdk/userinfo", new Route("USERINFO", "PUT", true, HerowServerStandIn::userInfo),      // UrlUserInfo.postOptinsState
            "/stat/queue", new Route("LOGS", "POST", true, HerowServerStandIn::logs),                 // UrlLogs.getSaveActionLogs
            "/v2/sdk/appdemo", new Route("APPDEMO", "GET", true, HerowServerStandIn::appDemo));       // UrlUser.loginUrl
    /** UrlMultimedia.download: GET {root}/images/<name> (or the absolute link given in the content). */
    static final Route IMAGES = new Route("IMAGE", "GET", false, HerowServerStandIn::image);

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/HerowServerStandIn.java <port> <data file>");
            System.exit(2);
        }
        Path file = Path.of(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        data = obj(Json.parse(Files.readString(file).replace("{root}", root)));
        dataDir = file.getParent();
        Map<String, Object> c = obj(data.get("credentials"));
        if (c == null) throw new IllegalArgumentException("the data file has no \"credentials\"");
        server.createContext("/", HerowServerStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        say("START", "SDK server stand-in on " + root + " data=" + file + " project=" + c.get("projectId")
                + " client=" + c.get("clientId") + " zones=" + list(data.get("zones")).size()
                + " campaigns=" + list(data.get("campaigns")).size() + " contents=" + list(data.get("contents")).size()
                + " images=" + (data.get("images") == null ? 0 : obj(data.get("images")).size()));
    }

    // ---------------------------------------------------------------- requests and replies

    static final class Req {
        final HttpExchange x;
        final String method, path, body;
        String project;

        Req(HttpExchange x, String method, String path, String body) {
            this.x = x; this.method = method; this.path = path; this.body = body;
        }

        String header(String name) { return x.getRequestHeaders().getFirst(name); }

        /** Form parameters (body of a POST/PUT without JSON body file, or the query string). */
        Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>();
            String q = x.getRequestURI().getRawQuery();
            for (String src : new String[]{q, body.trim().startsWith("{") ? null : body})
                if (src != null && !src.isEmpty())
                    for (String kv : src.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                    }
            return m;
        }

        /** The JSON body (the SDK's DataWriter file), whatever Content-Type says; null if the body is not JSON. */
        Object json() {
            String b = body.trim();
            return b.startsWith("{") || b.startsWith("[") ? Json.parse(b) : null;
        }

        /** The identity headers the SDK adds (quota headers and X-HEROW-ID), for the printed line. */
        String who() {
            StringBuilder s = new StringBuilder();
            if (project != null) s.append("project=").append(project).append(' ');
            for (String h : new String[]{"X-DEVICE-ID", "X-HEROW-ID", "ADTAG_FORCOMPANY"})
                if (header(h) != null) s.append(h.toLowerCase(Locale.ROOT)).append('=').append(header(h)).append(' ');
            return s.toString();
        }
    }

    record Reply(int status, String type, byte[] body, String note, Map<String, String> headers, List<String[]> lines) {
        Reply header(String k, String v) { headers.put(k, v); return this; }
        Reply line(String tag, String text) { lines.add(new String[]{tag, text}); return this; }
    }

    static Reply json(int status, Object o, String note) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8),
                note, new LinkedHashMap<>(), new ArrayList<>());
    }

    static Reply error(int status, String error, String note) {
        return json(status, map("error", error, "message", note), error + " (" + note + ")");
    }

    static void handle(HttpExchange x) {
        String tag = "HTTP";
        Reply reply;
        Req r = null;
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            r = new Req(x, x.getRequestMethod(), path, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Route route = path.startsWith("/images/") ? IMAGES : ROUTES.get(path);
            if (route == null) {
                reply = error(404, "not_found", "no such endpoint");
            } else {
                tag = route.tag();
                if (!route.method().equals(r.method)) {
                    reply = error(405, "method_not_allowed", "use " + route.method());
                } else if (route.auth() && (reply = authorize(r)) != null) {
                    // reply holds the refusal
                } else {
                    reply = route.handler().run(r);
                }
            }
        } catch (Json.Error e) {
            reply = error(400, "bad_request", "body is not valid JSON: " + e.getMessage());
        } catch (Exception e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        try {
            Headers h = x.getResponseHeaders();
            h.set("Content-Type", reply.type());
            for (Map.Entry<String, String> e : reply.headers().entrySet()) exactHeader(h, e.getKey(), e.getValue());
            x.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) x.getResponseBody().write(reply.body());
        } catch (IOException e) {
            reply = error(0, "write_failed", String.valueOf(e));
        } finally {
            x.close();
        }
        synchronized (System.out) {
            say(tag, x.getRequestMethod() + " " + x.getRequestURI().getPath() + " -> " + reply.status() + " "
                    + (r == null ? "" : r.who()) + reply.note());
            reply.lines().forEach(l -> say(l[0], l[1]));
        }
    }

    /** Authorization: OAuth <token> (HerowUserToken); X-SDK, when sent, must name the token's project. */
    static Reply authorize(Req r) {
        String a = r.header("Authorization");
        Object[] t = a != null && a.startsWith("OAuth ") ? tokens.get(a.substring(6).trim()) : null;
        if (t == null || (long) t[1] < System.currentTimeMillis())
            return error(401, "invalid_token", a == null ? "no Authorization header" : "unknown or expired token");
        r.project = (String) t[0];
        String sdk = r.header("X-SDK");
        if (sdk != null && !sdk.equals(r.project)) return error(403, "forbidden", "X-SDK " + sdk + " is not the token's project");
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    /** POST auth/authorize/token, form: grant_type=password, username, password, code, client_id, client_secret, redirect_uri. */
    static Reply token(Req r) {
        Map<String, String> f = r.form();
        Map<String, Object> c = obj(data.get("credentials"));
        if (!"password".equals(f.get("grant_type")))
            return error(400, "unsupported_grant_type", "grant_type=" + f.get("grant_type"));
        if (!same(c.get("clientId"), f.get("client_id")) || !same(c.get("clientSecret"), f.get("client_secret"))
                || (c.get("redirectUri") != null && !same(c.get("redirectUri"), f.get("redirect_uri"))))
            return error(401, "invalid_client", "client_id=" + f.get("client_id"));
        // A bad project login/token is a 400: the code the SDK reports as "not authorized" (HerowSynchroErrorGroupListener).
        if (!same(c.get("projectId"), f.get("username")) || !same(c.get("projectToken"), f.get("password")))
            return error(400, "invalid_grant", "project=" + f.get("username") + " with a wrong login or token");
        long life = c.get("tokenLifetime") instanceof Number n ? n.longValue() : 3600;
        String token = id(32);
        tokens.put(token, new Object[]{f.get("username"), System.currentTimeMillis() + life * 1000});
        return json(200, map("accessToken", token, "expiresIn", life, "refreshToken", id(32)),
                "project=" + f.get("username") + " accessToken=" + token.substring(0, 8) + "... expiresIn=" + life + "s");
    }

    /** GET mobileSdk/config: the data file's config; setup.referenceDate is now (server time), never a 304. */
    static Reply config(Req r) {
        Map<String, Object> cfg = obj(copy(data.get("config")));
        Map<String, Object> setup = obj(cfg.computeIfAbsent("setup", k -> new LinkedHashMap<>()));
        setup.putIfAbsent("modifiedDate", date(START));
        setup.put("referenceDate", date(System.currentTimeMillis()));
        return json(200, cfg, "setup=\"" + setup.get("name") + "\" modifiedDate=" + setup.get("modifiedDate")
                + " referenceDate=" + setup.get("referenceDate") + " if-modified-since=" + r.header("If-Modified-Since"));
    }

    /** POST sdk/cache/content {radius: km, loc: {lat, lng, ...}}: the zones within radius of loc, and their campaigns. */
    static Reply cache(Req r) {
        Map<String, Object> b = obj(r.json());
        Map<String, Object> loc = b == null ? null : obj(b.get("loc"));
        if (loc == null || !(loc.get("lat") instanceof Number) || !(loc.get("lng") instanceof Number) || !(b.get("radius") instanceof Number))
            return error(400, "bad_request", "expected {\"radius\":km,\"loc\":{\"lat\",\"lng\"}}");
        double lat = num(loc.get("lat")), lng = num(loc.get("lng")), radius = num(b.get("radius")) * 1000;
        List<Object> zones = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        StringBuilder seen = new StringBuilder();
        for (Object o : list(data.get("zones"))) {
            Map<String, Object> z = obj(o);
            double d = distance(lat, lng, num(z.get("lat")), num(z.get("lng")));
            if (d <= radius) {
                zones.add(z);
                for (Object id : list(z.get("campaigns"))) ids.add(String.valueOf(id));
                seen.append(' ').append(z.get("hash")).append('@').append(Math.round(d)).append('m');
            }
        }
        long now = System.currentTimeMillis();
        List<Object> campaigns = new ArrayList<>();
        for (Object o : list(data.get("campaigns"))) {
            Map<String, Object> cp = obj(o);
            long end = cp.get("end") instanceof Number n ? n.longValue() : 0;
            if (ids.contains(String.valueOf(cp.get("id"))) && !Boolean.TRUE.equals(cp.get("deleted")) && (end == 0 || end >= now))
                campaigns.add(cp);
        }
        return json(200, map("zones", zones, "campaigns", campaigns), String.format(Locale.ROOT,
                "loc=%.5f,%.5f radius=%.0fm -> %d zones%s, %d campaigns", lat, lng, radius, zones.size(), seen, campaigns.size()));
    }

    /** POST v2/sdk/content {technos: [{hash, type: GEOFENCE_ZONE} | {uuid, major, minor, type: BEACON}]}: the matching contents. */
    static Reply content(Req r) {
        Map<String, Object> b = obj(r.json());
        if (b == null || !(b.get("technos") instanceof List)) return error(400, "bad_request", "expected {\"technos\":[...]}");
        List<Object> out = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (Object o : list(b.get("technos"))) {
            Map<String, Object> t = obj(o);
            asked.add("BEACON".equals(t.get("type")) ? t.get("uuid") + "/" + str(t.get("major")) + "/" + str(t.get("minor")) : String.valueOf(t.get("hash")));
            for (Object co : list(data.get("contents"))) {
                Map<String, Object> content = obj(co), access = obj(content.get("access"));
                if (access != null && list(access.get("technologies")).stream().anyMatch(te -> matches(t, obj(te)))) {
                    Map<String, Object> answer = obj(copy(content));
                    answer.put("type", t.get("type")); // the technology the SDK asked by
                    if (!out.contains(answer)) out.add(answer);
                }
            }
        }
        return json(200, out, "x-tz=" + r.header("X-TZ") + " asked=" + asked + " -> " + out.size() + " contents");
    }

    static boolean matches(Map<String, Object> asked, Map<String, Object> tech) {
        if (tech == null || !Objects.equals(asked.get("type"), tech.get("type"))) return false;
        if ("BEACON".equals(asked.get("type"))) {
            Map<String, Object> bt = obj(tech.get("beacon"));
            return bt != null && String.valueOf(asked.get("uuid")).equalsIgnoreCase(String.valueOf(bt.get("uuid")))
                    && str(asked.get("major")).equals(str(bt.get("major"))) && str(asked.get("minor")).equals(str(bt.get("minor")));
        }
        return asked.get("hash") != null && asked.get("hash").equals(tech.get("hash"));
    }

    /** POST v2/sdk/event {events: [{zone, ts, lat, lng, type, accuracy, app_state?, motion_context?}]}. */
    static Reply events(Req r) {
        Map<String, Object> b = obj(r.json());
        if (b == null || !(b.get("events") instanceof List)) return error(400, "bad_request", "expected {\"events\":[...]}");
        List<Object> list = list(b.get("events"));
        Reply reply = json(200, map("received", list.size()), list.size() + " events");
        for (Object o : list) {
            Map<String, Object> e = obj(o);
            events.add(map("project", r.project, "device", r.header("X-DEVICE-ID"), "event", e));
            boolean known = list(data.get("zones")).stream().anyMatch(z -> Objects.equals(obj(z).get("hash"), e.get("zone")));
            reply.line("EVENT", "#" + events.size() + " zone=" + e.get("zone") + (known ? "" : " (unknown zone)") + " type=" + e.get("type")
                    + " ts=" + str(e.get("ts")) + " at=" + e.get("lat") + "," + e.get("lng") + " " + Json.write(e));
        }
        return reply;
    }

    /** PUT v2/sdk/userinfo {customId, pushId, lang, offset, adId, adStatus, optins}: keeps one herow id per device (X-DEVICE-ID). */
    static Reply userInfo(Req r) {
        Map<String, Object> b = obj(r.json());
        if (b == null) return error(400, "bad_request", "expected a JSON user info");
        String device = r.header("X-DEVICE-ID"), herowId = r.header("X-HEROW-ID");
        String key = device != null ? device : herowId != null ? "herow:" + herowId : null;
        if (key == null) return error(400, "bad_request", "no X-DEVICE-ID header");
        Map<String, Object> info = devices.computeIfAbsent(key, k -> new LinkedHashMap<>(map("herowId", herowId != null ? herowId : id(24))));
        long now = System.currentTimeMillis();
        synchronized (info) { // the body is the whole user info: it replaces the last one, the herow id stays
            info.keySet().retainAll(Set.of("herowId"));
            info.putAll(b);
            info.put("project", r.project);
            info.put("modifiedDate", now);
        }
        StringBuilder optins = new StringBuilder();
        for (Object o : list(b.get("optins"))) optins.append(optins.length() == 0 ? "" : ",").append(obj(o).get("type")).append(':').append(obj(o).get("value"));
        return json(200, map("herowId", info.get("herowId"), "modifiedDate", now), "-> herowId=" + info.get("herowId")
                + " customId=" + b.get("customId") + " pushId=" + b.get("pushId") + " lang=" + b.get("lang") + " offset=" + str(b.get("offset"))
                + " adStatus=" + b.get("adStatus") + " optins=" + optins + " (" + devices.size() + " devices)");
    }

    /** POST stat/queue {list: [{t, d, data: {subtype, ...}}]}: stores the logs; X-Ref-Date gives the server time. */
    static Reply logs(Req r) {
        Object body = r.json(); // no JSON when the SDK had no log to write: the form parameters are the body then
        List<Object> list = body == null ? List.of() : list(obj(body).get("list"));
        if (body != null && !(obj(body).get("list") instanceof List)) return error(400, "bad_request", "expected {\"list\":[...]}");
        Reply reply = json(200, map("received", list.size()), list.size() + " logs").header("X-Ref-Date", date(System.currentTimeMillis()));
        for (Object o : list) {
            Map<String, Object> l = obj(o), d = obj(l.get("data"));
            logs.add(map("project", r.project, "device", r.header("X-DEVICE-ID"), "log", l));
            reply.line("LOG", "#" + logs.size() + " t=" + l.get("t") + " subtype=" + (d == null ? null : d.get("subtype"))
                    + " herow_id=" + (d == null ? null : d.get("herow_id")) + " app_state=" + (d == null ? null : d.get("app_state")) + " " + Json.write(l));
        }
        return reply;
    }

    /** GET v2/sdk/appdemo: the demo user of the token's project. */
    static Reply appDemo(Req r) {
        Map<String, Object> user = data.get("demoUser") == null ? new LinkedHashMap<>() : obj(copy(data.get("demoUser")));
        user.put("login", r.project);
        return json(200, user, "-> " + Json.write(user));
    }

    /** GET images/<name>: an image of the data file (base64, or {"file": path beside the data file}). */
    static Reply image(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Object v = data.get("images") == null ? null : obj(data.get("images")).get(name);
        if (v == null) return error(404, "not_found", "no image " + name);
        byte[] bytes = v instanceof Map<?, ?> m ? Files.readAllBytes(dataDir.resolve(String.valueOf(m.get("file"))))
                : Base64.getMimeDecoder().decode(String.valueOf(v).replaceFirst("^data:[^,]*,", ""));
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes, name + " " + bytes.length + " bytes",
                new LinkedHashMap<>(), new ArrayList<>());
    }

    // ---------------------------------------------------------------- helpers

    static void say(String tag, String text) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + String.format("%-8s", tag) + " " + text);
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(SDK_DATE, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * The JDK server writes header names as "X-ref-date", but the SDK looks up exactly "X-Ref-Date" in the
     * header map of its HttpURLConnection. So the name is put, unchanged, in the Headers' own map.
     */
    static void exactHeader(Headers h, String name, String value) {
        try {
            java.lang.reflect.Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
            @SuppressWarnings("unchecked") Map<String, List<String>> m =
                    (Map<String, List<String>>) u.getObject(h, u.objectFieldOffset(Headers.class.getDeclaredField("map")));
            m.put(name, new ArrayList<>(List.of(value)));
        } catch (Exception | Error e) {
            h.set(name, value); // sent as the JDK spells it
        }
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static boolean same(Object expected, String given) { return expected != null && String.valueOf(expected).equals(given); }

    static String id(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(UUID.randomUUID().toString().replace("-", ""));
        return s.substring(0, length);
    }

    /** A number or text as the SDK writes it: integral numbers without ".0". */
    static String str(Object o) {
        return o instanceof Double d && d == Math.rint(d) && !d.isInfinite() ? String.valueOf(d.longValue()) : String.valueOf(o);
    }

    static double num(Object o) { return o instanceof Number n ? n.doubleValue() : Double.parseDouble(String.valueOf(o)); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : null; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : List.of(); }

    static Object copy(Object o) { return Json.parse(Json.write(o)); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- JSON (objects: LinkedHashMap, arrays: ArrayList, numbers: Long or Double)

    static final class Json {
        static final class Error extends RuntimeException { Error(String m) { super(m); } }

        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.ws() < s.length()) throw j.error("text after the value");
            return v;
        }

        private int ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private Error error(String m) { return new Error(m + " at " + i); }

        private boolean eat(char c) {
            if (ws() < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw error("expected '" + c + "'"); }

        private Object value() {
            if (ws() >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                i = start;
                throw error("unexpected character");
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw error("expected a string");
            StringBuilder b = new StringBuilder();
            for (i++; ; i++) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i);
                if (c == '"') { i++; return b.toString(); }
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(++i);
                switch (e) {
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null || o instanceof Boolean || o instanceof Long || o instanceof Integer) {
                b.append(o);
            } else if (o instanceof Number n) {
                double d = n.doubleValue();
                b.append(Double.isFinite(d) ? str(d) : "null");
            } else if (o instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection<?> c) {
                b.append('[');
                String sep = "";
                for (Object e : c) { b.append(sep); write(e, b); sep = ","; }
                b.append(']');
            } else {
                b.append('"');
                for (char c : String.valueOf(o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
