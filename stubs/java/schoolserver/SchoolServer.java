/*
 * Stand-in for the school's web server, the remote end of the app's Retrofit services
 * (com.belbevo.plicker.services). A small JDK HTTP server on 127.0.0.1 (free port) that answers
 * every endpoint from a JSON data file (stubs/school-server.json), selecting by the request's
 * parameters, and keeps the parameters of every request (posted(path)). markAttendance and
 * submitAttendance answer from rules on what is posted; attendance marked for a date shows in
 * getStudentsByClass for that date. file?key=KEY answers the stored image stubs/files/KEY.png.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {

    private final HttpServer server;
    private final JsonObject data;
    /** the stored images, KEY.png */
    private final File files;
    private final Map<String, List<String>> requests = new HashMap<>();
    /** date (dd/MM/yyyy) -> studentid -> statusid, from valid markAttendance posts */
    private final Map<String, Map<String, String>> marks = new HashMap<>();

    private SchoolServer(String json, File files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "{serverUrl}" in the data (e.g. image URLs) stands for this server's URL
        data = new JsonParser().parse(json.replace("{serverUrl}", url())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public static SchoolServer start(File dataFile) {
        try {
            return new SchoolServer(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                    new File(dataFile.getAbsoluteFile().getParentFile(), "files"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each request to the endpoint (e.g. "markAttendance"), as JSON objects. */
    public synchronized List<String> posted(String path) {
        List<String> list = requests.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String reply;
        synchronized (this) {
            if (!requests.containsKey(path)) {
                requests.put(path, new ArrayList<String>());
            }
            requests.get(path).add(new Gson().toJson(params));
            reply = answer(path, params);
        }
        File image = new File(files, params.get("key") + ".png");
        boolean isImage = path.equals("file") && image.isFile();
        byte[] body = isImage ? Files.readAllBytes(image.toPath())
                : (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", isImage ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null && !isImage ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> p) {
        JsonObject out = new JsonObject();
        switch (path) {
            case "getGroupWiseAttendance":
                out.add("classList", data.get("classes"));
                out.add("groupList", data.get("groups"));
                out.add("periodList", data.get("periods"));
                out.add("sectionList", data.get("sections"));
                return out.toString();
            case "getSubjects": {
                String classId = p.get("classid");
                if (p.containsKey("sectionid")) {
                    List<JsonObject> sections = select("sections", "id", p.get("sectionid"));
                    classId = sections.isEmpty() ? null : str(sections.get(0), "classid");
                }
                out.add("subjectList", array(select("subjects", "classid", classId)));
                return out.toString();
            }
            case "getStudentsByClass":
                return studentsByClass(p.get("classids"), p.get("date"));
            case "markAttendance":
                return markAttendance(p.get("attendancejson"));
            case "submitAttendance":
                return submitAttendance(p.get("content"));
            case "getFeeDetails":
            case "getTemplateFeeDetails": {
                List<JsonObject> fees = select(path.equals("getFeeDetails") ? "fees" : "templateFees",
                        "studentid", p.get("studentid"), "studentprofileid", p.get("studentprofileid"),
                        "academicyearid", p.get("academicyearid"));
                return fees.isEmpty() ? "{}" : fees.get(0).get("details").toString();
            }
            case "getStaffCirculars":
                out.add("circulars", array(select("circulars", "audience", "staff",
                        "academicyearid", p.get("academicyearid"))));
                return out.toString();
            case "getStudentCirculars":
                out.add("circulars", array(select("circulars", "audience", "student",
                        "academicyearid", p.get("academciyearid"), "classid", p.get("classid"),
                        "sectionid", p.get("sectionid"))));
                return out.toString();
            case "getAlumniImages":
                out.add("images", array(select("alumniImages", "alumniprofileid", p.get("alumniprofileid"))));
                return out.toString();
            case "getStudentVehicleLocation":
            case "getEmployeeVehicleLocation": {
                boolean student = path.equals("getStudentVehicleLocation");
                List<JsonObject> riders = student ? select("students", "studentprofileid", p.get("studentprofileid"))
                        : select("employees", "employeeid", p.get("employeeid"));
                String vehicleId = riders.isEmpty() ? null : str(riders.get(0), "vehicleid");
                JsonArray positions = array(select("vehicles", "id", vehicleId));
                out.add("studentData", student ? positions : new JsonArray());
                out.add("employeeData", student ? new JsonArray() : positions);
                return out.toString();
            }
            case "getVehicleRoutes": {
                List<JsonObject> routes = select("routes", "employeeid", p.get("employeeid"));
                JsonArray vehicles = new JsonArray();
                for (JsonObject route : routes) {
                    vehicles.addAll(array(select("vehicles", "id", str(route, "vehicleid"))));
                }
                out.add("vehicleList", vehicles);
                out.add("routeList", array(routes));
                return out.toString();
            }
            default:
                return null;
        }
    }

    /** Students of the given classes with the status marked for them on that date; 404 when none. */
    private String studentsByClass(String classIds, String date) {
        if (classIds == null || date == null || !validDate(date, "dd/MM/yyyy")) {
            return null;
        }
        Map<String, String> marked = marks.containsKey(date) ? marks.get(date) : new HashMap<String, String>();
        JsonArray students = new JsonArray();
        for (String classId : classIds.split(",")) {
            for (JsonObject s : select("students", "classid", classId.trim())) {
                String statusId = marked.get(str(s, "studentid"));
                List<JsonObject> status = select("attendanceStatuses", "statusid", statusId);
                JsonObject student = new JsonObject();
                student.addProperty("studentid", str(s, "studentid"));
                student.addProperty("name", str(s, "name"));
                student.addProperty("rollno", str(s, "rollno"));
                student.addProperty("statusid", statusId == null ? "" : statusId);
                student.addProperty("status", status.isEmpty() ? "" : str(status.get(0), "status"));
                students.add(student);
            }
        }
        if (students.size() == 0) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.add("studentList", students);
        return out.toString();
    }

    /**
     * Valid when the posted JSON parses and holds an "attendancearray" whose statusids are all
     * attendanceStatuses of the data; the marks are kept by date.
     */
    private String markAttendance(String json) {
        JsonObject out = new JsonObject();
        JsonObject request = object(json);
        if (request == null || !request.has("attendancearray") || !request.get("attendancearray").isJsonArray()) {
            out.addProperty("valid", "No");
            out.addProperty("message", "Invalid attendance data.");
            return out.toString();
        }
        JsonArray array = request.getAsJsonArray("attendancearray");
        for (JsonElement e : array) {
            String statusId = e.isJsonObject() ? str(e.getAsJsonObject(), "statusid") : null;
            if (select("attendanceStatuses", "statusid", statusId).isEmpty()) {
                out.addProperty("valid", "No");
                out.addProperty("message", "Unknown attendance status: " + statusId);
                return out.toString();
            }
        }
        String date = str(request, "date");
        if (date != null && validDate(date, "dd-MM-yyyy")) {
            Map<String, String> marked = new HashMap<>();
            for (JsonElement e : array) {
                if (e.isJsonObject()) {
                    marked.put(str(e.getAsJsonObject(), "studentid"), str(e.getAsJsonObject(), "statusid"));
                }
            }
            marks.put(date.replace('-', '/'), marked);
        }
        out.addProperty("valid", "Yes");
        out.addProperty("message", "Attendance marked for " + array.size() + " students.");
        return out.toString();
    }

    /** Successful when the first data[] entry has a latitude, a longitude and a photo. */
    private String submitAttendance(String content) {
        JsonObject out = new JsonObject();
        JsonObject request = object(content);
        JsonArray array = request != null && request.has("data") && request.get("data").isJsonArray()
                ? request.getAsJsonArray("data") : new JsonArray();
        JsonObject entry = array.size() > 0 && array.get(0).isJsonObject() ? array.get(0).getAsJsonObject() : null;
        boolean complete = entry != null;
        for (String key : Arrays.asList("latitude", "longitude", "photo")) {
            complete = complete && str(entry, key) != null && !str(entry, key).isEmpty();
        }
        out.addProperty("status", complete ? "Successfully" : "Failed");
        out.addProperty("message", complete ? "Attendance submitted." : "Location and photo are required.");
        return out.toString();
    }

    /**
     * The entries of data[arrayKey] that match every (key, value) pair; a null value matches
     * nothing, and an entry without the key matches any value (e.g. a circular for all classes).
     */
    private List<JsonObject> select(String arrayKey, String... pairs) {
        List<JsonObject> result = new ArrayList<>();
        if (!data.has(arrayKey)) {
            return result;
        }
        for (JsonElement e : data.getAsJsonArray(arrayKey)) {
            JsonObject entry = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match = match && pairs[i + 1] != null
                        && (!entry.has(pairs[i]) || pairs[i + 1].equals(str(entry, pairs[i])));
            }
            if (match) {
                result.add(entry);
            }
        }
        return result;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static JsonObject object(String json) {
        try {
            JsonElement e = json == null ? null : new JsonParser().parse(json);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean validDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(date);
            return date.length() == pattern.length();
        } catch (ParseException e) {
            return false;
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
