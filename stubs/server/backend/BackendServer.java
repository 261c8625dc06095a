// Stand-in for the app's backend (the HTTP API at GlobalUrl.HTTP_BASE_URL): a local server on
// 127.0.0.1 answering every path the app calls, with its data in backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prinenor.trafficlaw.data.enforce.EnforcePostParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Gson GSON = new Gson();
    private static final Map<String, Function<Req, JsonElement>> API = new HashMap<>();
    private static final Set<String> NO_TOKEN = Set.of("/", "/api/login/getuserlogin", "/api/login/appupdate");
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static HttpServer server;
    private static String base;
    private static JsonObject db;

    static {
        api("/", r -> null);
        api("/api/login/GetUserLogin", BackendServer::login);
        api("/api/login/AppUpdate", r -> {
            r.integer("version");
            return db.get("version");
        });
        api("/api/Login/UserUpdatePwd", BackendServer::updatePwd);
        api("/api/DataDict/Query", BackendServer::dict);
        api("/api/Stats/Query", r -> stats());
        api("/api/Vehicle/Query", BackendServer::vehicles);
        api("/api/Vehicle/GetModelByVehNo", r -> known(BackendData.find(db, "vehicles", "VehicleNo", r.need("vehNo"))));
        api("/api/Vehicle/QueryCircle", BackendServer::circle);
        api("/api/Vehicle/QueryAlarm", BackendServer::alarms);
        api("/api/Vehicle/QueryHisLoc", BackendServer::history);
        api("/api/Vehicle/QueryTraceStatus", BackendServer::trips);
        api("/api/Vehicle/QueryCircleByTime", BackendServer::seen);
        api("/api/vehicle/alarmveh", BackendServer::abnormal);
        api("/api/vehicle/setlight", BackendServer::setLight);
        api("/api/site/querynearby", r -> near(r, "sites"));
        api("/api/unload/querynearby", r -> near(r, "unloads"));
        api("/api/site/getinfo", BackendServer::site);
        api("/api/Enterprise/Query", r -> page(r, filter("enterprises", e -> has(e, "EnterpriseName", known(r.s("EnterpriseName"))))));
        api("/api/Driver/Query", r -> page(r, filter("drivers", d -> has(d, "Name", known(r.s("Name"))))));
        api("/api/Enforce/Query", BackendServer::reports);
        api("/api/Enforce/Add", BackendServer::addReport);
        api("/api/Enforce/AddAttachmentAlone", BackendServer::addAttachment);
        api("/api/File/UploadFile", r -> new JsonPrimitive(store(known(r.parts.get("file")))));
    }

    /** Starts the server once, points the app at it (system property trafficlaw.base_url) and returns its address. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", BackendServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("trafficlaw.base_url", base);
            load();
        }
        return base;
    }

    /** Fresh state from the data file; tokens and uploads dropped. */
    public static synchronized void reset() {
        start();
        load();
    }

    /** The live state. */
    public static JsonObject db() {
        return db;
    }

    private static void load() {
        db = BackendData.load(base);
        tokens.clear();
        files.clear();
    }

    private static void api(String path, Function<Req, JsonElement> handler) {
        API.put(path.toLowerCase(Locale.ROOT), handler);
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (BackendServer.class) {
                if (path.startsWith("/files/")) {
                    out = file(path);
                    type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
                } else {
                    JsonObject reply = answer(ex, path.toLowerCase(Locale.ROOT), body);
                    out = reply == null ? null : ascii(GSON.toJson(reply));
                }
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    /** JSON with non-ASCII escaped: CommonHttpTask reads replies in the platform charset. */
    private static byte[] ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString().getBytes(UTF_8);
    }

    private static JsonObject answer(HttpExchange ex, String path, byte[] body) {
        Function<Req, JsonElement> handler = API.get(path);
        if (handler == null) return null;
        try {
            String user = tokens.get(ex.getRequestHeaders().getFirst("AppToken"));
            if (user == null && !NO_TOKEN.contains(path)) throw new Fail("Muck_Error_Session", "登录TOKEN过期!");
            Req r = new Req(ex, body);
            r.user = user;
            return envelope(true, "1000", "操作成功", handler.apply(r));
        } catch (Fail f) {
            return envelope(false, f.code, f.getMessage(), null);
        } catch (NumberFormatException | JsonParseException | DateTimeException | IllegalStateException e) {
            return envelope(false, "Muck_Error_InvalidParam", "参数输入错误!", null);
        }
    }

    private static JsonObject envelope(boolean ok, String code, String msg, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        o.addProperty("ReturnCode", code);
        o.addProperty("Msg", msg);
        o.add("ReturnValue", value);
        return o;
    }

    private static JsonElement login(Req r) {
        JsonObject u = BackendData.user(db, r.need("username"));
        if (u == null || !u.get("Password").getAsString().equals(r.need("userpwd"))) throw new Fail("Muck_Error_Login", "用户名或密码错误!");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getAsJsonObject("User").get("Username").getAsString());
        JsonObject value = u.deepCopy();
        value.remove("Password");
        value.addProperty("AppToken", token);
        return value;
    }

    private static JsonElement updatePwd(Req r) {
        String name = r.need("username"), old = r.need("olduserpwd"), pwd = r.need("newuserpwd");
        JsonObject u = BackendData.user(db, name);
        if (u == null || !name.equalsIgnoreCase(r.user)) throw invalid();
        if (!u.get("Password").getAsString().equals(old)) throw new Fail("Muck_Error_UpdatePwd", "原密码错误!");
        u.addProperty("Password", pwd);
        return null;
    }

    private static JsonElement dict(Req r) {
        Set<String> types = strings(r.list("Value"));
        if (types.isEmpty()) throw invalid();
        JsonArray out = new JsonArray();
        for (JsonObject d : BackendData.all(db, "dict")) if (types.contains(d.get("DataType").getAsString())) out.add(d);
        return out;
    }

    /** Counts per day from the trips, track points and alarms in the data. */
    private static JsonElement stats() {
        JsonObject o = new JsonObject();
        JsonArray totals = new JsonArray();
        totals.add(stat("车辆总数", db.getAsJsonArray("vehicles").size(), "辆"));
        totals.add(stat("工地总数", db.getAsJsonArray("sites").size(), "个"));
        o.add("BaseData", totals);
        o.add("TodayData", day(0));
        o.add("YesdayData", day(-1));
        return o;
    }

    private static JsonObject day(int days) {
        long from = BackendData.dayStart(days), to = BackendData.dayStart(days + 1);
        int cube = 0, trips = 0, alarms = 0;
        Set<String> sites = new HashSet<>(), unloads = new HashSet<>(), working = new HashSet<>(), suspectSites = new HashSet<>(), suspects = new HashSet<>();
        List<Set<String>> byType = new ArrayList<>();
        for (int i = 0; i <= 6; i++) byType.add(new HashSet<>());
        for (JsonObject s : BackendData.all(db, "sites"))
            for (JsonObject t : BackendData.all(s, "Trips"))
                if (within(t.get("Time").getAsLong(), from, to - 1)) {
                    trips++;
                    cube += t.get("Cube").getAsInt();
                    sites.add(s.get("SID").getAsString());
                    unloads.add(t.get("XID").getAsString());
                    working.add(t.get("PhoneNum").getAsString());
                }
        for (String phone : db.getAsJsonObject("points").keySet())
            if (!points(phone, from, to - 1).isEmpty()) working.add(phone);
        for (JsonObject a : BackendData.all(db, "alarms"))
            if (within(a.get("AlarmStartTimeStamp").getAsLong(), from, to - 1)) {
                alarms++;
                int type = a.get("AlarmType").getAsInt();
                byType.get(type).add(a.get("PhoneNum").getAsString());
                if (type == 4 || type == 5) suspects.add(a.get("PhoneNum").getAsString());
                if (a.has("SID")) suspectSites.add(a.get("SID").getAsString());
            }
        JsonArray data = new JsonArray();
        data.add(stat("出土量", cube, "方"));
        data.add(stat("施工工地", sites.size(), "个"));
        data.add(stat("运输车次", trips, "次"));
        data.add(stat("营运车辆", working.size(), "辆"));
        data.add(stat("未密闭车辆", byType.get(1).size(), "辆"));
        data.add(stat("超载车辆", byType.get(2).size(), "辆"));
        data.add(stat("超速车辆", byType.get(3).size(), "辆"));
        data.add(stat("消纳点", unloads.size(), "个"));
        data.add(stat("可疑车辆", suspects.size(), "辆"));
        data.add(stat("可疑工地", suspectSites.size(), "个"));
        data.add(stat("报警次数", alarms, "次"));
        JsonObject o = new JsonObject();
        o.addProperty("StatsTime", days == 0 ? BackendData.format(System.currentTimeMillis() / 1000, BackendData.MIN) : BackendData.format(from, BackendData.MIN).substring(0, 10));
        o.add("StatsData", data);
        return o;
    }

    private static JsonObject stat(String name, int count, String unit) {
        JsonObject o = new JsonObject();
        o.addProperty("TypeName", name);
        o.addProperty("Count", count);
        o.addProperty("Unit", unit);
        return o;
    }

    private static JsonElement vehicles(Req r) {
        String no = r.s("VehicleNo");
        Set<String> departments = strings(r.list("DepartmentIds"));
        if (no == null && departments.isEmpty()) throw invalid();
        return page(r, filter("vehicles", v -> (no == null || has(v, "VehicleNo", no))
                && (departments.isEmpty() || departments.contains(v.getAsJsonObject("Vehicle").get("DepartmentId").getAsString()))));
    }

    private static JsonElement circle(Req r) {
        double lat = r.dbl("Lat"), lon = r.dbl("Lon"), radius = r.dbl("Radius");
        JsonArray out = new JsonArray();
        for (JsonObject v : BackendData.all(db, "vehicles")) {
            JsonObject rt = v.getAsJsonObject("RealTimeStatus");
            if (BackendData.dist(lat, lon, rt.get("Lat").getAsDouble(), rt.get("Lon").getAsDouble()) <= radius) out.add(flat(v));
        }
        return out;
    }

    /** Real-time status with its door, light and weight flags also at top level (RangeVehicleDataModel, SiteDataList). */
    private static JsonObject flat(JsonObject v) {
        JsonObject rt = v.getAsJsonObject("RealTimeStatus"), o = rt.deepCopy();
        rt.getAsJsonObject("Status").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        JsonObject weight = weight(rt);
        if (weight != null) weight.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("IsIllegal", !current(rt.get("PhoneNum").getAsString(), 0).isEmpty());
        return o;
    }

    private static JsonObject weight(JsonObject rt) {
        for (JsonObject a : BackendData.all(rt, "Attach")) if (a.get("AttachId").getAsInt() == 232) return a.getAsJsonObject("AttachObject");
        return null;
    }

    /** Open alarms (IsOver 0) of a vehicle, of one type or (0) of any. */
    private static List<JsonObject> current(String phone, int type) {
        return filter("alarms", a -> a.get("IsOver").getAsInt() == 0 && a.get("PhoneNum").getAsString().equals(phone)
                && (type == 0 || a.get("AlarmType").getAsInt() == type));
    }

    private static JsonElement abnormal(Req r) {
        int type = r.integer("alarmType");
        if (type < 1 || type > 6) throw invalid();
        JsonArray out = new JsonArray();
        for (JsonObject v : BackendData.all(db, "vehicles")) {
            JsonObject rt = v.getAsJsonObject("RealTimeStatus");
            if (current(v.get("DeviceNo").getAsString(), type).isEmpty()) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"VehicleNo", "PhoneNum", "PoiInfo", "GpsTime", "GpsDateTime", "Direction"}) o.add(k, rt.get(k));
            o.add("FontDoor", rt.getAsJsonObject("Status").get("FrontDoor"));
            o.add("VehStatus", rt.get("VehicleStatus"));
            o.add("EntName", v.getAsJsonObject("Vehicle").get("DepartmentName"));
            out.add(o);
        }
        return out;
    }

    private static JsonElement alarms(Req r) {
        String phone = r.need("PhoneNum");
        long from = r.time("BeginTime"), to = r.time("EndTime");
        List<JsonObject> list = filter("alarms", a -> a.get("PhoneNum").getAsString().equals(phone) && within(a.get("AlarmStartTimeStamp").getAsLong(), from, to));
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("AlarmStartTimeStamp").getAsLong()).reversed());
        return page(r, list);
    }

    private static JsonElement history(Req r) {
        String phone = device(r);
        int minSpeed = r.integer("MinSpeed", 0);
        List<JsonObject> list = points(phone, r.time("StartTime"), r.time("EndTime"));
        list.removeIf(p -> p.get("Speed").getAsInt() < minSpeed);
        if (r.integer("IsGpsTimeDesc", 0) == 1) list.sort(Comparator.comparingLong((JsonObject p) -> p.get("GpsTime").getAsLong()).reversed());
        return page(r, list);
    }

    /** The vehicle's points in the window cut into trips: each run of moving points up to the stop that ends it. */
    private static JsonElement trips(Req r) {
        List<JsonObject> pts = points(device(r), r.time("StartTime"), r.time("EndTime"));
        JsonArray ranges = new JsonArray();
        int mileage = 0, seconds = 0;
        for (int i = 0; i < pts.size(); ) {
            if (pts.get(i).get("Speed").getAsInt() == 0) {
                i++;
                continue;
            }
            int start = i;
            while (i < pts.size() && pts.get(i).get("Speed").getAsInt() > 0) i++;
            int end = Math.min(i, pts.size() - 1);
            if (end == start) break;
            double metres = 0;
            for (int k = start + 1; k <= end; k++) metres += BackendData.dist(pts.get(k - 1), pts.get(k), "Lat", "Lon");
            JsonObject range = new JsonObject();
            range.add("StartGps", pts.get(start));
            range.add("EndGps", pts.get(end));
            range.addProperty("Mileage", Math.round(metres));
            range.addProperty("TimeSpanSec", pts.get(end).get("GpsTime").getAsInt() - pts.get(start).get("GpsTime").getAsInt());
            ranges.add(range);
            mileage += Math.round(metres);
            seconds += range.get("TimeSpanSec").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.addProperty("AverageSpeed", seconds == 0 ? 0 : Math.round(mileage * 36.0 / seconds) / 10.0);
        o.addProperty("Mileage", mileage);
        o.addProperty("RunTimeSec", seconds);
        o.addProperty("TraceCount", ranges.size());
        o.add("DataRange", ranges);
        return o;
    }

    /** Each vehicle's last track point inside the circle within the window. */
    private static JsonElement seen(Req r) {
        long from = r.time("BeginTime"), to = r.time("EndTime");
        double lat = r.dbl("Lat"), lon = r.dbl("Lon"), radius = r.dbl("Radius");
        JsonArray out = new JsonArray();
        for (String phone : db.getAsJsonObject("points").keySet()) {
            JsonObject last = null;
            for (JsonObject p : points(phone, from, to))
                if (BackendData.dist(lat, lon, p.get("Lat").getAsDouble(), p.get("Lon").getAsDouble()) <= radius) last = p;
            if (last != null) out.add(last);
        }
        return out;
    }

    private static JsonElement setLight(Req r) {
        String[] phones = r.need("PhoneNum").split(",");
        int type = r.integer("LightType"), minutes = r.integer("LightTime");
        String flashed = r.need("IsFlashed");
        if (type < 1 || type > 3 || !List.of(1, 5, 10, 30, 60, 120).contains(minutes) || !flashed.matches("true|false")) throw invalid();
        for (String phone : phones) known(BackendData.find(db, "vehicles", "DeviceNo", phone.trim()));
        for (String phone : phones) {
            JsonObject v = BackendData.find(db, "vehicles", "DeviceNo", phone.trim()), command = new JsonObject();
            command.add("PhoneNum", v.get("DeviceNo"));
            command.add("VehicleNo", v.get("VehicleNo"));
            command.addProperty("LightType", type);
            command.addProperty("LightTime", minutes);
            command.addProperty("IsFlashed", Boolean.parseBoolean(flashed));
            command.addProperty("Time", System.currentTimeMillis() / 1000);
            db.getAsJsonArray("lights").add(command);
            JsonObject weight = weight(v.getAsJsonObject("RealTimeStatus"));
            if (weight != null) {
                weight.addProperty("LeightRedOn", type == 1);
                weight.addProperty("LeightYelloOn", type == 2);
                weight.addProperty("LeightGreenOn", type == 3);
            }
        }
        return null;
    }

    private static JsonElement near(Req r, String coll) {
        double lat = r.dbl("Lat"), lon = r.dbl("Lon"), radius = r.dbl("Radius");
        JsonArray out = new JsonArray();
        for (JsonObject o : BackendData.all(db, coll))
            if (BackendData.dist(lat, lon, o.get("CenterLat").getAsDouble(), o.get("CenterLon").getAsDouble()) <= radius) out.add(o);
        return out;
    }

    /** A site with today's earth moved, trips and the vehicles that made them. */
    private static JsonElement site(Req r) {
        JsonObject s = known(BackendData.find(db, "sites", "SID", String.valueOf(r.integer("id")))), o = s.deepCopy();
        int cube = 0, trips = 0;
        Set<String> phones = new LinkedHashSet<>();
        for (JsonObject t : BackendData.all(s, "Trips"))
            if (within(t.get("Time").getAsLong(), BackendData.dayStart(0), Long.MAX_VALUE)) {
                trips++;
                cube += t.get("Cube").getAsInt();
                phones.add(t.get("PhoneNum").getAsString());
            }
        JsonArray list = new JsonArray();
        for (String phone : phones) list.add(flat(BackendData.find(db, "vehicles", "DeviceNo", phone)));
        o.remove("Trips");
        o.addProperty("SoilCube", cube);
        o.addProperty("TripCount", trips);
        o.addProperty("VehCount", phones.size());
        o.add("VehList", list);
        return o;
    }

    private static JsonElement reports(Req r) {
        String user = r.s("CreateUser"), plate = r.s("VehNo"), start = r.s("EventStartTime"), end = r.s("EventEndTime");
        long from = start == null ? Long.MIN_VALUE : BackendData.parseTime(start), to = end == null ? Long.MAX_VALUE : BackendData.parseTime(end);
        // A report without an event time is outside every time window and listed last.
        List<JsonObject> list = filter("reports", e -> (user == null || user.equals(e.get("CreateUser").getAsString()))
                && (plate == null || plate.equalsIgnoreCase(e.get("vehicleNo").getAsString()))
                && (e.has("eventTime") ? within(BackendData.parseTime(e.get("eventTime").getAsString()), from, to) : start == null && end == null));
        list.sort(Comparator.comparing((JsonObject e) -> e.has("eventTime") ? e.get("eventTime").getAsString() : "").reversed());
        return page(r, list);
    }

    /** A report from the EnforcePostParam JSON or the same fields as a form; enfattList items that are URLs are attached. */
    private static JsonElement addReport(Req r) {
        JsonObject in = new JsonObject();
        for (String k : r.p.keySet()) {
            String v = r.s(k);
            if (v != null && !v.isEmpty() && !k.equals("enfattList")) in.addProperty(k, v);
        }
        EnforcePostParam param = GSON.fromJson(in, EnforcePostParam.class);
        if (param.vehicleNo.isEmpty()) throw invalid();
        JsonObject report = GSON.toJsonTree(param).getAsJsonObject();
        report.addProperty("eventTime", BackendData.format(BackendData.parseTime(param.eventTime), BackendData.ISO));
        int id = 0;
        for (JsonObject e : BackendData.all(db, "reports")) id = Math.max(id, e.get("id").getAsInt());
        report.addProperty("id", id + 1);
        report.addProperty("status", r.integer("status", 1));
        report.addProperty("isDel", 0);
        report.addProperty("enforceSrc", 0);
        JsonObject ent = BackendData.find(db, "enterprises", "EnterpriseName", param.Enterprise);
        if (ent != null) report.add("entId", ent.get("BEID"));
        report.add("Enterprise", ent != null ? ent.deepCopy() : GSON.toJsonTree(Map.of("EnterpriseName", param.Enterprise)));
        BackendData.describe(db, report);
        report.add("enfattList", new JsonArray());
        List<String> urls = new ArrayList<>();
        urls(r.p.get("enfattList"), urls);
        for (String url : urls) BackendData.attach(base, report, url);
        db.getAsJsonArray("reports").add(report);
        return report;
    }

    /** URLs from enfattList items: URL strings, {"attachmentUrl": ...} objects, or either as JSON text. */
    private static void urls(JsonElement item, List<String> out) {
        if (item == null || item.isJsonNull()) return;
        if (item.isJsonArray()) for (JsonElement e : item.getAsJsonArray()) urls(e, out);
        else if (item.isJsonObject()) urls(item.getAsJsonObject().get("attachmentUrl"), out);
        else if (item.getAsString().startsWith("{") || item.getAsString().startsWith("[")) urls(JsonParser.parseString(item.getAsString()), out);
        else if (item.getAsString().startsWith("http") || item.getAsString().startsWith("/")) out.add(item.getAsString());
    }

    /** attachmentUrl comes as a URL (the upload service) or as the file itself (TakeEvidenceActivity). */
    private static JsonElement addAttachment(Req r) {
        JsonObject report = known(BackendData.find(db, "reports", "id", String.valueOf(r.integer("enforceId"))));
        Part file = r.parts.get("attachmentUrl");
        String url = file != null ? store(file) : r.need("attachmentUrl");
        BackendData.attach(base, report, url);
        return new JsonPrimitive(url);
    }

    private static String store(Part file) {
        String path = "/files/up" + (files.size() + 1) + "_" + file.name().replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, file.data());
        return base + path;
    }

    /** Uploaded files as stored; other .png paths (user photos, seeded attachments) as a generated picture. */
    private static byte[] file(String path) {
        if (files.containsKey(path)) return files.get(path);
        if (path.endsWith(".apk")) return "stand-in apk".getBytes(UTF_8);
        if (!path.endsWith(".png")) return null;
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, y > 36 ? 0x555555 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String device(Req r) {
        return known(BackendData.find(db, "vehicles", "DeviceNo", r.need("PhoneNum"))).get("DeviceNo").getAsString();
    }

    private static List<JsonObject> points(String phone, long from, long to) {
        JsonObject all = db.getAsJsonObject("points");
        List<JsonObject> list = new ArrayList<>();
        if (all.has(phone)) for (JsonObject p : BackendData.all(all, phone)) if (within(p.get("GpsTime").getAsLong(), from, to)) list.add(p);
        return list;
    }

    /** A page as the app's lists read it: PageIndex asked from 1 (below 1 = first), answered zero-based. */
    private static JsonElement page(Req r, List<JsonObject> items) {
        int size = r.integer("PageSize", 15), index = Math.max(r.integer("PageIndex", 1), 1) - 1;
        if (size < 1) throw invalid();
        JsonArray list = new JsonArray();
        for (int i = index * size; i < Math.min(items.size(), index * size + size); i++) list.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("PageIndex", index);
        o.addProperty("PageSize", size);
        o.addProperty("TotalCount", items.size());
        o.addProperty("TotalPages", (items.size() + size - 1) / size);
        o.add("DataList", list);
        return o;
    }

    private static List<JsonObject> filter(String coll, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : BackendData.all(db, coll)) if (test.test(o)) list.add(o);
        return list;
    }

    private static boolean has(JsonObject o, String key, String word) {
        return o.get(key).getAsString().toUpperCase(Locale.ROOT).contains(word.trim().toUpperCase(Locale.ROOT));
    }

    private static boolean within(long time, long from, long to) {
        return time >= from && time <= to;
    }

    private static Set<String> strings(JsonArray list) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : list) set.add(e.getAsString());
        return set;
    }

    private static <T> T known(T value) {
        if (value == null) throw invalid();
        return value;
    }

    private static Fail invalid() {
        return new Fail("Muck_Error_InvalidParam", "参数输入错误!");
    }

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private record Part(String name, byte[] data) {
    }

    /** A request's parameters from the query string and the body (form, JSON or multipart); "a[0]=" and repeated keys become arrays. */
    private static final class Req {
        final JsonObject p = new JsonObject();
        final Map<String, Part> parts = new HashMap<>();
        String user;

        Req(HttpExchange ex, byte[] body) {
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) multipart(new String(body, ISO_8859_1), boundary.group(1));
            else if (type.toLowerCase(Locale.ROOT).contains("json")) {
                String text = new String(body, UTF_8);
                if (!text.isBlank()) JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            } else form(new String(body, UTF_8));
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) add(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head), data = part.substring(head + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                if (file.find()) parts.put(name.group(1), new Part(file.group(1), data.getBytes(ISO_8859_1)));
                else add(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }

        private void add(String key, String value) {
            int bracket = key.indexOf('[');
            String name = bracket > 0 ? key.substring(0, bracket) : key;
            JsonElement old = p.get(name);
            if (old == null && bracket < 0) {
                p.addProperty(name, value);
                return;
            }
            JsonArray list = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
            if (old != null && !old.isJsonArray()) list.add(old);
            list.add(value);
            p.add(name, list);
        }

        /** The value as text; of a repeated key the last non-empty one. */
        String s(String key) {
            JsonElement e = p.get(key);
            if (e != null && e.isJsonArray()) {
                String last = null;
                for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive() && !x.getAsString().isEmpty()) last = x.getAsString();
                return last;
            }
            return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        }

        String need(String key) {
            String v = s(key);
            if (v == null || v.isBlank()) throw invalid();
            return v.trim();
        }

        int integer(String key) {
            return Integer.parseInt(need(key));
        }

        int integer(String key, int def) {
            String v = s(key);
            return v == null || v.isBlank() ? def : Integer.parseInt(v.trim());
        }

        double dbl(String key) {
            return Double.parseDouble(need(key));
        }

        long time(String key) {
            return BackendData.parseTime(need(key));
        }

        JsonArray list(String key) {
            JsonElement e = p.get(key);
            JsonArray list = new JsonArray();
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
            if (e != null) list.add(e);
            return list;
        }
    }
}
