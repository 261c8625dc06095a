// Part of the backend stand-in: turns backend-data.json into the live state (positions given in
// metres from the device location, times given relative to now, track points generated).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BackendData {
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double LAT0 = 30.58, LON0 = 114.27, EARTH = 6371000, M_PER_DEG = EARTH * Math.PI / 180;
    /** "Minutes ago" times reach this far back at most; early in the day they are squeezed after midnight. */
    private static final int TODAY_MINUTES = 360;

    private final String base;
    private final JsonObject db;
    private final long now = System.currentTimeMillis() / 1000;
    private final double squeeze = Math.max(0, Math.min(1, (now - dayStart(0) - 60) / (TODAY_MINUTES * 60.0)));

    private BackendData(String base, JsonObject db) {
        this.base = base;
        this.db = db;
    }

    static JsonObject load(String base) {
        try (Reader in = new InputStreamReader(BackendData.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            JsonObject db = JsonParser.parseReader(in).getAsJsonObject();
            new BackendData(base, db).expand();
            return db;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void expand() {
        for (JsonObject u : all(db, "users")) {
            JsonObject user = u.getAsJsonObject("User");
            user.addProperty("UserPic", base + user.get("UserPic").getAsString());
        }
        JsonObject version = db.getAsJsonObject("version");
        version.addProperty("Url", base + version.get("Url").getAsString());
        List<JsonObject> vehicles = all(db, "vehicles");
        for (int i = 0; i < vehicles.size(); i++) vehicle(vehicles.get(i), i + 1);
        for (JsonObject s : all(db, "sites")) {
            place(s, s.remove("CenterAt"), "CenterLat", "CenterLon");
            JsonArray trips = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("Trips")) {
                JsonArray a = e.getAsJsonArray();
                JsonObject trip = new JsonObject();
                trip.add("PhoneNum", a.get(0));
                trip.addProperty("Time", time(a.get(1), 0));
                trip.add("Cube", a.get(2));
                trip.add("XID", a.get(3));
                trips.add(trip);
            }
            s.add("Trips", trips);
        }
        for (JsonObject x : all(db, "unloads")) {
            place(x, x.remove("CenterAt"), "CenterLat", "CenterLon");
            long t = time(x.remove("T"), 0);
            x.addProperty("ModifiedTime", format(t, ISO));
            x.addProperty("ModifiedTimeStr", format(t, MIN));
        }
        int id = 0;
        for (JsonObject a : all(db, "alarms")) {
            long t = time(a.remove("T"), 0);
            a.addProperty("ID", String.valueOf(++id));
            a.add("VehicleNo", find(db, "vehicles", "DeviceNo", a.get("PhoneNum").getAsString()).get("VehicleNo"));
            a.add("AlarmTypeName", db.getAsJsonArray("alarmTypes").get(a.get("AlarmType").getAsInt() - 1));
            a.addProperty("AlarmStartTimeStamp", t);
            a.addProperty("LastUpdateTimeStamp", t + 60 * a.get("ContinueTime").getAsLong());
        }
        id = 0;
        for (JsonObject r : all(db, "reports")) report(r, ++id);
        JsonObject points = new JsonObject();
        for (JsonObject t : all(db, "tracks")) points.add(t.get("PhoneNum").getAsString(), track(t));
        db.add("points", points);
    }

    /** Model from vehicleModel, real-time status from statusModel, each overridden by the vehicle's own fields. */
    private void vehicle(JsonObject v, int id) {
        JsonObject m = merge(db.getAsJsonObject("vehicleModel").deepCopy(), v.getAsJsonObject("Vehicle"));
        m.addProperty("Id", id);
        m.add("VehicleNo", v.get("VehicleNo"));
        m.add("DepartmentName", find(db, "enterprises", "BEID", m.get("DepartmentId").getAsString()).get("EnterpriseName"));
        JsonObject rt = merge(db.getAsJsonObject("statusModel").deepCopy(), v.getAsJsonObject("RealTimeStatus"));
        rt.add("PhoneNum", v.get("DeviceNo"));
        rt.add("VehicleNo", v.get("VehicleNo"));
        place(rt, v.remove("At"), "Lat", "Lon");
        stamp(rt, time(v.remove("T"), 0));
        v.addProperty("VehicleId", id);
        v.addProperty("DevId", id);
        v.add("Vehicle", m);
        v.add("RealTimeStatus", rt);
    }

    private void report(JsonObject r, int id) {
        JsonObject m = find(db, "vehicles", "VehicleNo", r.get("vehicleNo").getAsString()).getAsJsonObject("Vehicle");
        JsonObject user = user(db, r.get("CreateUser").getAsString());
        JsonObject district = user.getAsJsonArray("Districts").get(0).getAsJsonObject();
        JsonObject ent = find(db, "enterprises", "BEID", m.get("DepartmentId").getAsString());
        String time = format(time(r.remove("T"), 0), ISO);
        int files = r.remove("att").getAsInt();
        r.addProperty("id", id);
        r.add("entId", ent.get("BEID"));
        r.add("Enterprise", ent.deepCopy());
        r.add("regionId", district.get("Key"));
        r.add("regionName", district.get("Value"));
        r.add("vehicleColor", m.getAsJsonObject("VehicleColorType").get("Name"));
        r.add("vehicleOwner", m.get("VehicleMaster"));
        r.add("vehicleType", m.getAsJsonObject("DeviceBrandType").get("Name"));
        r.add("eventPerson", m.get("VehicleMaster"));
        r.add("eventAddrGps", r.get("eventAddr"));
        r.add("remark", r.get("eventDesc"));
        for (String k : new String[]{"eventTime", "resolvedTime", "modifyTime"}) r.addProperty(k, time);
        for (String k : new String[]{"enforcePerson", "modifyUser"}) r.add(k, user.getAsJsonObject("User").get("Name"));
        r.addProperty("pulishAmout", r.get("pulishType").getAsInt() == 2 ? 200 : 0);
        r.addProperty("discoverer", "");
        r.addProperty("status", 1);
        r.addProperty("isDel", 0);
        r.addProperty("enforceSrc", 0);
        describe(db, r);
        r.add("enfattList", new JsonArray());
        for (int k = 1; k <= files; k++) attach(base, r, "/files/enf_" + id + "_" + k + ".png");
    }

    private JsonArray track(JsonObject t) {
        JsonObject rt = find(db, "vehicles", "DeviceNo", t.get("PhoneNum").getAsString()).getAsJsonObject("RealTimeStatus");
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject run : all(t, "runs")) run(run, rt, points);
        points.sort(Comparator.comparingLong(p -> p.get("GpsTime").getAsLong()));
        double[] odo = new double[points.size()];
        for (int i = 1; i < odo.length; i++) odo[i] = odo[i - 1] + dist(points.get(i - 1), points.get(i), "Lat", "Lon");
        JsonArray out = new JsonArray();
        for (int i = 0; i < odo.length; i++) {
            points.get(i).addProperty("Mileage", Math.round(rt.get("Mileage").getAsDouble() - odo[odo.length - 1] + odo[i]));
            out.add(points.get(i));
        }
        return out;
    }

    /** One drive along the run's path at its speed, a point every "every" seconds, then "stop" minutes standing. */
    private void run(JsonObject run, JsonObject rt, List<JsonObject> out) {
        JsonArray path = run.getAsJsonArray("path"), poi = run.getAsJsonArray("poi");
        double speed = num(run, "speed", 36), every = num(run, "every", 15);
        boolean door = run.has("door") && run.get("door").getAsBoolean();
        double[] at = new double[path.size()];
        for (int i = 1; i < at.length; i++) at[i] = at[i - 1] + Math.hypot(ne(path, i, 0) - ne(path, i - 1, 0), ne(path, i, 1) - ne(path, i - 1, 1));
        int seg = 1, k = 0;
        for (double d = 0; ; d = Math.min(++k * speed / 3.6 * every, at[at.length - 1])) {
            while (seg < at.length - 1 && d > at[seg]) seg++;
            double f = (d - at[seg - 1]) / (at[seg] - at[seg - 1]);
            double dn = ne(path, seg, 0) - ne(path, seg - 1, 0), de = ne(path, seg, 1) - ne(path, seg - 1, 1);
            double n = ne(path, seg - 1, 0) + f * dn, e = ne(path, seg - 1, 1) + f * de;
            int dir = (int) ((Math.toDegrees(Math.atan2(de, dn)) + 360) % 360);
            boolean end = d >= at[at.length - 1];
            out.add(point(rt, n, e, dir, end ? 0 : (int) speed + k * 7 % 11 - 5, time(run.get("T"), k * every), poi.get(end ? 2 : k == 0 ? 0 : 1), door));
            if (end) {
                for (int j = 1; j <= num(run, "stop", 20); j++) out.add(point(rt, n, e, dir, 0, time(run.get("T"), k * every + j * 60), poi.get(2), door));
                return;
            }
        }
    }

    private JsonObject point(JsonObject rt, double n, double e, int dir, int speed, long t, JsonElement poi, boolean door) {
        JsonObject p = new JsonObject();
        p.add("PhoneNum", rt.get("PhoneNum"));
        p.add("VehicleNo", rt.get("VehicleNo"));
        place(p, n, e, "Lat", "Lon");
        stamp(p, t);
        p.addProperty("Speed", speed);
        p.addProperty("Direction", dir);
        p.add("Oil", rt.get("Oil"));
        p.add("PoiInfo", poi);
        p.addProperty("VehicleStatus", speed > 0 ? "行驶" : "停车");
        JsonObject status = new JsonObject();
        status.addProperty("ACC", speed > 0);
        status.addProperty("Located", true);
        status.addProperty("FrontDoor", door);
        p.add("Status", status);
        return p;
    }

    /** A number is minutes before now (today); a text "D HH:mm" is that clock time D days from today. */
    private long time(JsonElement t, double plusSeconds) {
        if (t.getAsJsonPrimitive().isNumber()) return now - Math.round((t.getAsDouble() * 60 - plusSeconds) * squeeze);
        String[] s = t.getAsString().split(" ");
        return dayStart(Integer.parseInt(s[0])) + LocalTime.parse(s[1]).toSecondOfDay() + Math.round(plusSeconds);
    }

    private static void stamp(JsonObject o, long t) {
        o.addProperty("GpsTime", t);
        o.addProperty("GpsDateTime", format(t, ISO));
    }

    private static void place(JsonObject o, JsonElement northEast, String lat, String lon) {
        place(o, northEast.getAsJsonArray().get(0).getAsDouble(), northEast.getAsJsonArray().get(1).getAsDouble(), lat, lon);
    }

    private static void place(JsonObject o, double north, double east, String lat, String lon) {
        o.addProperty(lat, Math.round((LAT0 + north / M_PER_DEG) * 1e6) / 1e6);
        o.addProperty(lon, Math.round((LON0 + east / (M_PER_DEG * Math.cos(Math.toRadians(LAT0)))) * 1e6) / 1e6);
    }

    private static double ne(JsonArray path, int i, int axis) {
        return path.get(i).getAsJsonArray().get(axis).getAsDouble();
    }

    private static double num(JsonObject o, String key, double def) {
        return o.has(key) ? o.get(key).getAsDouble() : def;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue().deepCopy());
        }
        return into;
    }

    static List<JsonObject> all(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject find(JsonObject db, String coll, String key, String value) {
        for (JsonObject o : all(db, coll)) if (o.get(key).getAsString().equalsIgnoreCase(value)) return o;
        return null;
    }

    static JsonObject user(JsonObject db, String name) {
        for (JsonObject u : all(db, "users")) if (u.getAsJsonObject("User").get("Username").getAsString().equalsIgnoreCase(name)) return u;
        return null;
    }

    /** Fills a report's *Str fields from the dictionary. */
    static void describe(JsonObject db, JsonObject report) {
        String[][] types = {{"eventType", "10"}, {"pulishType", "4"}, {"eventRank", "15"}, {"unclosedType", "16"}};
        for (String[] t : types) {
            String text = "";
            for (JsonObject d : all(db, "dict"))
                if (d.get("DataType").getAsString().equals(t[1]) && d.get("DID").getAsString().equals(report.get(t[0]).getAsString())) text = d.get("DataValue").getAsString();
            report.addProperty(t[0] + "Str", text);
        }
    }

    static void attach(String base, JsonObject report, String url) {
        JsonArray list = report.getAsJsonArray("enfattList");
        JsonObject a = new JsonObject();
        a.addProperty("id", report.get("id").getAsInt() * 100 + list.size() + 1);
        a.addProperty("attachmentUrl", url);
        a.addProperty("attachmentType", url.matches("(?i).*\\.(mp4|3gp)") ? 2 : 0);
        a.addProperty("attachmentHttpUrl", url.startsWith("http") ? url : base + url);
        list.add(a);
    }

    static long dayStart(int days) {
        return LocalDate.now(ZONE).plusDays(days).atStartOfDay(ZONE).toEpochSecond();
    }

    static String format(long t, DateTimeFormatter f) {
        return Instant.ofEpochSecond(t).atZone(ZONE).format(f);
    }

    /** "yyyy-MM-dd HH:mm[:ss]" (or with T), "yyyy-MM-dd", or unix seconds. */
    static long parseTime(String s) {
        s = s.trim().replace('T', ' ');
        if (s.matches("\\d+")) return Long.parseLong(s);
        if (s.length() == 10) s += " 00:00";
        if (s.length() == 16) s += ":00";
        return LocalDateTime.parse(s, SEC).atZone(ZONE).toEpochSecond();
    }

    /** Great-circle distance in metres between two objects' positions. */
    static double dist(JsonObject a, JsonObject b, String lat, String lon) {
        return dist(a.get(lat).getAsDouble(), a.get(lon).getAsDouble(), b.get(lat).getAsDouble(), b.get(lon).getAsDouble());
    }

    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH * Math.asin(Math.sqrt(h));
    }
}
