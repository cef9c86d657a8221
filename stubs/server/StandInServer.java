// Stand-in for the servers the app talks to (tests, README start): an Xtream-style IPTV provider (+ M3U,
// media), the maker's config, VPN list, login portal, analytics sink and update APK. Data: stubs/server/data.json
// (relative to the working directory; "{base}"/"{port}" become url()/port). Nothing is stored.
// API: start() (127.0.0.1, free port), url() = "http://127.0.0.1:<port>", requests() = "METHOD path?query" per
// request in order (bodies not recorded), config() = the served config (changeable), stop(). Parameters: query or
// form-encoded POST body. Else 404.
// IPTV (data "users"; u/p = username/password):
//   /player_api.php?username=&password= → {user_info:<data user (status "Active", or "Expired" for user "expired";
//     exp_date/created_at epoch s strings; is_trial,active_cons,max_connections)>+auth:1, server_info:{url,port,
//     https_port,server_protocol,rtmp_port,timezone,timestamp_now,time_now}}; wrong credentials, any action → {user_info:{auth:0}}
//   &action=get_live_categories|get_vod_categories|get_series_categories → [{category_id,category_name}]
//   &action=get_live_streams[&category_id=] → [{num,name,stream_id,stream_icon,epg_channel_id,category_id,tv_archive}]
//   &action=get_vod_streams[&category_id=] → [{num,name,stream_id,stream_icon,rating,category_id,container_extension}]
//   &action=get_series[&category_id=] → [{num,name,series_id,cover,plot,genre,releaseDate,rating,backdrop_path:[url],
//     youtube_trailer,category_id}]
//   &action=get_vod_info&vod_id= → {info:{name,plot,genre,duration,rating,releasedate,youtube_trailer,backdrop_path:[url]},
//     movie_data:<vod stream>}; unknown → {info:[],movie_data:[]}
//   &action=get_series_info&series_id= → {seasons:[{air_date,episode_count,id,name,overview,season_number,cover,cover_big}],
//     episodes:{"1":[{id,episode_num,title,container_extension,season,info:{plot,duration}}],"2":[…]}, info:<series entry>};
//     no episodes → [] / {}; unknown id → info {} too
//   &action=get_short_epg&stream_id=[&limit=] (or get_simple_data_table) → {epg_listings:[{id,epg_id,title,description
//     (base64),lang,start,end (UTC "yyyy-MM-dd HH:mm:ss"),start_timestamp,stop_timestamp (epoch s strings),channel_id,
//     now_playing,has_archive}]}: 3 one-hour shows from the last full hour - 1 h (the 2nd is on now); unknown → []
//   other action → []
//   /live|movie|series/u/p/{id}.{ext}, /timeshift/u/p/{min}/{start}/{id}.ts, /streaming/timeshift.php?username=&password=
//     &stream=&start=&duration= → a few bytes (video/mp2t); wrong credentials → 401
//   /get.php?username=&password=[&type=m3u_plus] → #EXTM3U + per live channel, movie, series episode
//     `#EXTINF:-1 tvg-id="" tvg-name="" tvg-logo="" group-title="<category>",<name>` and its /live|movie|series/ URL
//     (episodes named "<series> S01 E01"); wrong credentials → 401. /playlist.m3u → same, first user's credentials
//   /img/* → a 1x1 PNG; /privacy.html (config web_privacy_policy) → the config legal_msg as HTML
// Maker's (the SDK rewrites https://endpoint.player.example to url()):
//   /player_duplex/v1/main.json, /player_duplex/rb/v1.json → data "config" (ConfigModel field names; vpn_url;
//     app_version:{version_code:int,version_name,version_url_apk → /apk/app.apk})
//   /vpn/list.json → [{country,city,url → /vpn/<name>.ovpn,username,password}]; .ovpn → text; /apk/app.apk → a few bytes
//   /analytics/* (GET/POST) → {"result":"Success"} (put event data in the query)
// Portal (data "portal" + "connections"): {"status":true,"connection":C[,"remainingTime":s]} or {"status":false,"code":N};
//   C = {domainUrl (url(), or url()/playlist.m3u),username,password,playlistType XSTREAM|M3U,loginType,playlistName,
//        codeLoginData:{user_info:{status,exp_date}} (an object: store its JSON text)}
//   /portal/code?code=            → C (loginType CODELOGIN) + remainingTime; unknown → 3
//   /portal/mac?mac=&key=[&app=]  → C (MAC_KEY) if key is an activated device key; else (or no mac) → 3
//   /portal/activate?code=[&app=] → C (ACTIVATE_DEVICE); unknown → 10
//   /portal/login?id=&pin=        → C (USER_ID_PIN); no playlist → 8; wrong id/pin → 1
//   /portal/register?id=&pin=     → {"status":true}; known id or empty id/pin → 2
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    private static final byte[] MEDIA = {0x47, 0x40, 0x11, 0x10, 0, 0x42, 0, 0};
    private static final byte[] APK = {'P', 'K', 3, 4, 0, 0, 0, 0};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    private final String url;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = http.getAddress().getPort();
        url = "http://127.0.0.1:" + port;
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8);
        data = JsonParser.parseString(text.replace("{base}", url).replace("{port}", "" + port)).getAsJsonObject();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return url; }

    /** The maker's config it serves; a test may change it. */
    public JsonObject config() { return data.getAsJsonObject("config"); }

    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q));
        try {
            route(ex, ex.getRequestURI().getPath(), params(ex));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String[] seg = path.split("/");
        JsonElement out = null;
        switch (path) {
            case "/player_api.php": out = api(p); break;
            // The type parameter is ignored, so every playlist carries tvg attributes, whereas
            // Xtream servers add them only for type=m3u_plus.
            case "/get.php": m3u(ex, p.get("username"), p.get("password")); return;
            case "/playlist.m3u": {
                JsonObject u = data.getAsJsonArray("users").get(0).getAsJsonObject();
                m3u(ex, str(u, "username"), str(u, "password"));
                return;
            }
            case "/player_duplex/v1/main.json": case "/player_duplex/rb/v1.json": out = data.get("config"); break;
            case "/vpn/list.json": out = data.get("vpn"); break;
            case "/privacy.html": send(ex, 200, "text/html", str(data.getAsJsonObject("config"), "legal_msg")); return;
            case "/apk/app.apk": send(ex, 200, "application/vnd.android.package-archive", APK); return;
            case "/streaming/timeshift.php": media(ex, p.get("username"), p.get("password")); return;
            default:
                if (path.startsWith("/portal/")) out = portal(path.substring(8), p);
                else if (path.startsWith("/analytics/")) out = obj("result", "Success");
                else if (path.startsWith("/img/")) { send(ex, 200, "image/png", PNG); return; }
                else if (seg.length >= 5 && Set.of("live", "movie", "series", "timeshift").contains(seg[1])) {
                    media(ex, seg[2], seg[3]);
                    return;
                } else if (path.endsWith(".ovpn") && find(data, "vpn", "url", url + path) != null) {
                    send(ex, 200, "text/plain", str(data, "ovpn"));
                    return;
                }
        }
        if (out == null) send(ex, 404, "text/plain", "Not found");
        else send(ex, 200, "application/json", out);
    }

    // Xtream player_api.php.
    private JsonElement api(Map<String, String> p) {
        JsonObject user = user(p.get("username"), p.get("password")), s;
        if (user == null) return obj("user_info", obj("auth", 0));
        switch (p.getOrDefault("action", "")) {
            case "": {
                JsonObject si = data.getAsJsonObject("server_info").deepCopy();
                long now = Instant.now().getEpochSecond();
                si.addProperty("timestamp_now", now);
                si.addProperty("time_now", TIME.format(Instant.ofEpochSecond(now)));
                JsonObject ui = user.deepCopy();
                ui.addProperty("auth", 1);
                return obj("user_info", ui, "server_info", si);
            }
            case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                return data.get(p.get("action").substring(4));
            case "get_live_streams": return filter("live_streams", p.get("category_id"));
            case "get_vod_streams": return filter("vod_streams", p.get("category_id"));
            case "get_series": return filter("series", p.get("category_id"));
            case "get_vod_info":
                s = find(data, "vod_streams", "stream_id", p.get("vod_id"));
                return s == null ? obj("info", new JsonArray(), "movie_data", new JsonArray())
                        : obj("info", data.getAsJsonObject("vod_info").get(str(s, "stream_id")), "movie_data", s);
            case "get_series_info": {
                s = find(data, "series", "series_id", p.get("series_id"));
                JsonElement known = s == null ? null : data.getAsJsonObject("series_info").get(str(s, "series_id"));
                JsonObject r = known == null ? obj("seasons", new JsonArray(), "episodes", new JsonObject()) : known.getAsJsonObject().deepCopy();
                r.add("info", s == null ? new JsonObject() : s);
                return r;
            }
            case "get_short_epg": case "get_simple_data_table": return epg(p.get("stream_id"), p.get("limit"));
            default: return new JsonArray();
        }
    }

    private JsonObject epg(String streamId, String limit) {
        JsonArray list = new JsonArray(), shows = data.getAsJsonArray("epg");
        JsonObject ch = find(data, "live_streams", "stream_id", streamId);
        int n = limit == null || limit.isEmpty() ? shows.size() : Math.min(shows.size(), Integer.parseInt(limit));
        long now = Instant.now().getEpochSecond(), first = now / 3600 * 3600 - 3600;
        for (int i = 0; ch != null && i < n; i++) {
            JsonObject show = shows.get(i).getAsJsonObject();
            long start = first + i * 3600L, stop = start + 3600;
            list.add(obj("id", streamId + i, "epg_id", streamId, "title", b64(str(show, "title")),
                    "description", b64(str(show, "description")), "lang", "en",
                    "start", TIME.format(Instant.ofEpochSecond(start)), "end", TIME.format(Instant.ofEpochSecond(stop)),
                    "start_timestamp", "" + start, "stop_timestamp", "" + stop, "channel_id", ch.get("epg_channel_id"),
                    "now_playing", start <= now && now < stop ? 1 : 0,
                    "has_archive", stop <= now && ch.get("tv_archive").getAsInt() == 1 ? 1 : 0));
        }
        return obj("epg_listings", list);
    }

    private void m3u(HttpExchange ex, String u, String pw) throws IOException {
        if (user(u, pw) == null) {
            send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        Map<String, String> cats = new HashMap<>();
        for (String t : new String[] {"live_categories", "vod_categories", "series_categories"})
            for (JsonElement c : data.getAsJsonArray(t)) cats.put(str(c.getAsJsonObject(), "category_id"), str(c.getAsJsonObject(), "category_name"));
        String media = url + "/%s/" + u + "/" + pw + "/%s.%s\n";
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (String t : new String[] {"live", "movie"})
            for (JsonElement e : data.getAsJsonArray(t.equals("live") ? "live_streams" : "vod_streams")) {
                JsonObject s = e.getAsJsonObject();
                extinf(b, str(s, "epg_channel_id"), str(s, "name"), str(s, "stream_icon"), cats.get(str(s, "category_id")));
                b.append(String.format(media, t, str(s, "stream_id"), t.equals("live") ? "ts" : str(s, "container_extension")));
            }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject(), info = data.getAsJsonObject("series_info").getAsJsonObject(str(s, "series_id"));
            if (info == null) continue;
            for (Map.Entry<String, JsonElement> season : info.getAsJsonObject("episodes").entrySet())
                for (JsonElement ep : season.getValue().getAsJsonArray()) {
                    JsonObject o = ep.getAsJsonObject();
                    extinf(b, "", str(o, "title"), str(s, "cover"), cats.get(str(s, "category_id")));
                    b.append(String.format(media, "series", str(o, "id"), str(o, "container_extension")));
                }
        }
        send(ex, 200, "audio/x-mpegurl", b.toString());
    }

    private static void extinf(StringBuilder b, String id, String name, String logo, String group) {
        b.append(String.format("#EXTINF:-1 tvg-id=\"%s\" tvg-name=\"%s\" tvg-logo=\"%s\" group-title=\"%s\",%s\n", id, name, logo, group, name));
    }

    private void media(HttpExchange ex, String u, String pw) throws IOException {
        if (user(u, pw) == null) send(ex, 401, "text/plain", "Unauthorized");
        else send(ex, 200, "video/mp2t", MEDIA);
    }

    // Maker's login portal: lookups in data.json only.
    private JsonObject portal(String op, Map<String, String> p) {
        JsonObject portal = data.getAsJsonObject("portal"), e;
        switch (op) {
            case "code":
                if ((e = find(portal, "login_codes", "code", p.get("code"))) == null) return fail(3);
                JsonObject r = ok(e, "CODELOGIN");
                r.add("remainingTime", e.get("remainingTime"));
                return r;
            case "mac":
                e = find(portal, "mac_keys", "key", p.get("key"));
                return e == null || p.getOrDefault("mac", "").isEmpty() ? fail(3) : ok(e, "MAC_KEY");
            case "activate":
                return (e = find(portal, "activation_codes", "code", p.get("code"))) == null ? fail(10) : ok(e, "ACTIVATE_DEVICE");
            case "login":
                e = find(portal, "pin_users", "id", p.get("id"));
                if (e == null || !str(e, "pin").equals(p.get("pin"))) return fail(1);
                return e.has("connection") ? ok(e, "USER_ID_PIN") : fail(8);
            case "register":
                boolean bad = p.getOrDefault("id", "").isEmpty() || p.getOrDefault("pin", "").isEmpty();
                return bad || find(portal, "pin_users", "id", p.get("id")) != null ? fail(2) : obj("status", true);
            default: return null;
        }
    }

    private JsonObject ok(JsonObject entry, String loginType) {
        JsonObject c = data.getAsJsonObject("connections").getAsJsonObject(str(entry, "connection")).deepCopy();
        c.addProperty("loginType", loginType);
        return obj("status", true, "connection", c);
    }

    private static JsonObject fail(int code) { return obj("status", false, "code", code); }

    private JsonObject user(String u, String pw) {
        JsonObject e = find(data, "users", "username", u);
        return e != null && str(e, "password").equals(pw) ? e : null;
    }

    private JsonArray filter(String list, String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list))
            if (categoryId == null || categoryId.isEmpty() || categoryId.equals(str(e.getAsJsonObject(), "category_id"))) out.add(e);
        return out;
    }

    private static JsonObject find(JsonObject in, String list, String key, String value) {
        for (JsonElement e : in.getAsJsonArray(list))
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF_8)); }

    // obj(key1, value1, key2, value2, ...)
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("form")) form(new String(ex.getRequestBody().readAllBytes(), UTF_8).trim(), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object content) throws IOException {
        byte[] body = content instanceof byte[] ? (byte[]) content : content.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
