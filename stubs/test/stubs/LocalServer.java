package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the backend server, which can't be had here: a small in-process HTTP server on a
 * free local port that serves the portal's contract from its own in-memory data (cloud v1
 * resources, cloud files, authentication, health-care pub/sub, WCM content and the data channel).
 * Every portal reply is HTTP 200 with a JSON object whose "status" tells the outcome.
 */
public class LocalServer {

    public static final int ACCOUNT_MISSING = 20003;
    public static final int BAD_PASSWORD = 20011;

    private final HttpServer mServer;
    private final Random mRandom = new Random();

    /** cloud v1: collection path (resource/id/sub...) -> objects, each holding its "id" */
    private final Map<String, List<JsonObject>> mCloud = new LinkedHashMap<String, List<JsonObject>>();
    /** cloud files: id -> entry, and id -> bytes */
    private final Map<String, JsonObject> mFiles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, byte[]> mFileBytes = new HashMap<String, byte[]>();
    /** sign-in: account -> password, token -> account, account -> reset code */
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mAccountIds = new HashMap<String, String>();
    private final Map<String, String> mRefreshTokens = new HashMap<String, String>();
    private final Map<String, String> mAuthCodes = new HashMap<String, String>();
    /** health care: services, their contents, and each person's subscriptions */
    private final List<JsonObject> mServices = new ArrayList<JsonObject>();
    private final List<JsonObject> mContents = new ArrayList<JsonObject>();
    private final Map<String, List<String>> mSubscriptions = new HashMap<String, List<String>>();
    /** WCM content by path, and what the data channel stored by path */
    private final Map<String, JsonObject> mWcm = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> mChannel = new HashMap<String, JsonObject>();
    /** ads and upgrade: files served by GET, splash items, scene ads by slot, the newest app */
    private final Map<String, byte[]> mStatic = new HashMap<String, byte[]>();
    private final List<JsonObject> mSplashItems = new ArrayList<JsonObject>();
    private final Map<String, JsonArray> mSceneAds = new HashMap<String, JsonArray>();
    private JsonObject mLatestApp;
    private String mLastDeviceName;
    private long mTokenLifetime = 3600 * 1000L;
    /** the tracker's users: e-mail -> profile, token -> e-mail, token -> hourly records by time */
    private final Map<String, JsonObject> mProfiles = new HashMap<String, JsonObject>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, java.util.TreeMap<Long, JsonObject>> mRecords = new HashMap<String, java.util.TreeMap<Long, JsonObject>>();
    /** the tokens whose profile the app has sent */
    private final java.util.Set<String> mSentProfiles = new java.util.HashSet<String>();
    private volatile boolean mReachable = true;
    /** the last request's headers, for a caller that checks what was sent */
    private volatile Map<String, List<String>> mLastHeaders;

    public LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            if (!mReachable) {
                exchange.close();
                return;
            }
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.start();
    }

    /** The base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The code that the last auth-code request of this account was answered with. */
    public synchronized String authCode(String account) {
        return mAuthCodes.get(account);
    }

    /** The objects stored under a collection path such as "accounts/7/persons"; a test may add to it. */
    public synchronized List<JsonObject> cloud(String collection) {
        if (!mCloud.containsKey(collection)) {
            mCloud.put(collection, new ArrayList<JsonObject>());
        }
        return mCloud.get(collection);
    }

    public synchronized String addService(String name) {
        JsonObject service = object("id", newId(), "name", name, "shortName", name, "description", name);
        mServices.add(service);
        return service.get("id").getAsString();
    }

    public synchronized String addServiceContent(String serviceId, String title, String url) {
        JsonObject content = object("id", newId(), "title", title, "caption", title, "description", title,
                "url", url, "type", serviceId);
        content.addProperty("createTime", System.currentTimeMillis());
        mContents.add(content);
        return content.get("id").getAsString();
    }

    /** Content that the WCM paths answer, e.g. "/portal/api/wcm/v1/seecare/news/html.json". */
    public synchronized void putWcm(String path, JsonObject content) {
        mWcm.put(path, content);
    }

    /** A splash image, shown from enabledTime on. */
    public synchronized void addSplash(long splashId, long enabledTime, byte[] image) {
        String path = "/files/splash/" + splashId + ".png";
        mStatic.put(path, image);
        JsonObject item = object("url", url() + path);
        item.addProperty("splashId", splashId);
        item.addProperty("enabledTime", enabledTime);
        mSplashItems.add(item);
    }

    /** An image of the scene ad slot scene+location, opening link when tapped. */
    public synchronized void addSceneAd(String scene, int location, byte[] image, String link) {
        String path = "/files/ads/" + scene + location + "_" + mStatic.size() + ".png";
        mStatic.put(path, image);
        JsonArray items = mSceneAds.get(scene + location);
        if (items == null) {
            items = new JsonArray();
            mSceneAds.put(scene + location, items);
        }
        JsonObject item = object("url", url() + path, "linkPath", link, "filePath", path);
        item.addProperty("iconId", items.size());
        items.add(item);
    }

    /** The newest app: an upgrade check with an older version code is offered it. */
    public synchronized void setLatestApp(long version, String versionName, String versionInfo, byte[] apk) {
        mStatic.put("/files/app.apk", apk);
        mLatestApp = object("url", url() + "/files/app.apk", "versionName", versionName, "versionInfo", versionInfo,
                "needUpgraded", "true", "md5", "");
        mLatestApp.addProperty("version", version);
    }

    /** How long the tokens handed out from now on stay valid, in ms (an hour unless set). */
    public synchronized void setTokenLifetime(long millis) {
        mTokenLifetime = millis;
    }

    /** The device name of the last ad request. */
    public synchronized String lastDeviceName() {
        return mLastDeviceName;
    }

    /** Registers an account as the app's register screen does; returns its profile, which a test may fill. */
    public synchronized JsonObject addUser(String email, String password) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("email", email);
        form.put("password", password);
        tracker("/passport/register", form);
        return mProfiles.get(email);
    }

    /** Keeps an hourly record of a user, as if the app had uploaded it earlier. */
    public synchronized void addRecord(String token, long epochSeconds, int steps, int distance, double calorie) {
        JsonObject data = new JsonObject();
        data.addProperty("steps", steps);
        data.addProperty("distance", distance);
        data.addProperty("calorie", calorie);
        JsonObject record = new JsonObject();
        record.addProperty("time", epochSeconds);
        record.add("data", data);
        JsonArray records = new JsonArray();
        records.add(record);
        Map<String, String> form = new HashMap<String, String>();
        form.put("token", token);
        form.put("data", records.toString());
        tracker("/data/add", form);
    }

    /** The hourly records uploaded for a user's token, oldest first. */
    public synchronized List<JsonObject> records(String token) {
        java.util.TreeMap<Long, JsonObject> records = mRecords.get(token);
        return records == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(records.values());
    }

    /** The tracker profile of an account, as the app last sent it. */
    public synchronized JsonObject profile(String email) {
        return mProfiles.get(email);
    }

    /** An unreachable server drops every connection unanswered, as when the phone is offline. */
    public void setReachable(boolean reachable) {
        mReachable = reachable;
    }

    public Map<String, List<String>> lastHeaders() {
        return mLastHeaders;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        mLastHeaders = new HashMap<String, List<String>>(exchange.getRequestHeaders());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (path.startsWith("/portal/api/cloud/v1")) {
            String patch = exchange.getRequestHeaders().getFirst("method");
            reply(exchange, cloud(decode(path.substring("/portal/api/cloud/v1".length())),
                    "patch".equalsIgnoreCase(patch) ? "PATCH" : method, query.get("json"), body));
        } else if (path.startsWith("/portal/api/cloud/files/")) {
            files(exchange, path.substring("/portal/api/cloud/files/".length()).replace(".json", ""), method, type, body);
        } else if (type != null && !type.contains("json") && (path.startsWith("/passport/") || path.startsWith("/user/")
                || path.startsWith("/data/"))) {
            reply(exchange, tracker(path, type.startsWith("multipart/") ? multipartForm(type, body, path)
                    : parseForm(new String(body, StandardCharsets.UTF_8))));
        } else if (path.equals("/passport/login") || path.startsWith("/portal/api/cloud/authentication")
                || path.startsWith("/portal/api/cloud/accounts/")) {
            reply(exchange, authentication(path, json(body).getAsJsonObject()));
        } else if (mStatic.containsKey(path)) {
            if (path.endsWith(".apk")) {
                // named as download servers name a file, its encoded form after it
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"elrirel.apk\"; filename*=UTF-8''elrirel.apk");
            }
            send(exchange, 200, "application/octet-stream", mStatic.get(path));
        } else if (path.startsWith("/portal/api/ad/v1/")) {
            String[] parts = path.substring("/portal/api/ad/v1/".length()).split("/");
            mLastDeviceName = decode(parts[1]);
            reply(exchange, parts[0].equals("splash") ? splash(json(body).getAsJsonObject())
                    : sceneAds(json(body).getAsJsonObject()));
        } else if (path.startsWith("/upgrade/v1/latest_app/")) {
            long version = Long.parseLong(path.split("/")[5]);
            JsonObject reply = mLatestApp == null || mLatestApp.get("version").getAsLong() <= version
                    ? object("status", 404) : mLatestApp.deepCopy();
            if (!reply.has("status")) {
                reply.addProperty("status", 200);
                reply.addProperty("succeeded", true);
            }
            reply(exchange, reply);
        } else if (path.startsWith("/portal/api/pubsub/")) {
            reply(exchange, healthCare(path.substring("/portal/api/pubsub/".length()).replace(".json", "").split("/"),
                    method, query.get("json"), body));
        } else if (path.startsWith("/portal/api/wcm/") && mWcm.containsKey(path)) {
            reply(exchange, wcm(path, query));
        } else if (path.startsWith("/portal/")) {
            reply(exchange, channel(path, method, type, query, body));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // ---- cloud v1 ----

    private JsonObject cloud(String path, String method, String filter, byte[] body) {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.replaceAll("\\.json$", "").split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment.replaceAll("\\[[^\\]]*\\]$", ""));
            }
        }
        String id = segments.size() % 2 == 0 && !segments.isEmpty() ? segments.remove(segments.size() - 1) : null;
        String collection = String.join("/", segments);
        List<JsonObject> list = mCloud.get(collection);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mCloud.put(collection, list);
        }
        JsonObject where = filter == null || "PATCH".equals(method) ? new JsonObject() : json(filter).getAsJsonObject();
        if (id != null) {
            where.addProperty("id", id);
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : list) {
            if (matches(item, where)) {
                found.add(item);
            }
        }
        if ("GET".equals(method)) {
            if (found.isEmpty() && id == null && collection.matches("accounts/[^/]+/persons")) {
                addTrackerPerson(segments.get(1), found);
            }
            if (found.isEmpty()) {
                return object("status", 404, "list", new JsonArray());
            }
            JsonObject reply = id != null ? found.get(0).deepCopy() : object("list", array(found));
            reply.addProperty("status", 200);
            return reply;
        } else if ("POST".equals(method)) {
            JsonElement posted = json(body);
            List<JsonObject> added = new ArrayList<JsonObject>();
            for (JsonElement element : posted.isJsonArray() ? posted.getAsJsonArray() : single(posted)) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.addProperty("id", newId());
                list.add(item);
                added.add(item);
            }
            JsonObject reply = posted.isJsonArray() ? object("list", array(added)) : added.get(0).deepCopy();
            reply.addProperty("status", 200);
            return reply;
        } else if ("PATCH".equals(method)) {
            JsonObject update = json(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : filter).getAsJsonObject();
            for (JsonObject item : found) {
                for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
                    item.add(entry.getKey(), entry.getValue());
                }
            }
            return object("status", 200);
        } else {
            list.removeAll(found);
            return object("status", found.isEmpty() ? 404 : 200);
        }
    }

    private static boolean matches(JsonObject item, JsonObject where) {
        for (Map.Entry<String, JsonElement> entry : where.entrySet()) {
            JsonElement value = item.get(entry.getKey());
            if (value == null || !text(value).equals(text(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * One server holds one account: the cloud's person of an account is the profile that its
     * tracker calls sent, once they have sent it.
     */
    private void addTrackerPerson(String accountId, List<JsonObject> found) {
        for (JsonObject profile : mProfiles.values()) {
            if (text(profile.get("id")).equals(accountId) && mSentProfiles.contains(string(profile, "token"))) {
                JsonObject person = object("id", string(profile, "token"), "nickName", string(profile, "username"),
                        "birthDate", string(profile, "birthday"), "photoUrl", string(profile, "avatar"));
                person.addProperty("gender", profile.get("sex").getAsInt() & 1);
                person.add("weight", profile.get("weight"));
                person.add("height", profile.get("height"));
                person.add("goal", profile.get("goal"));
                person.add("stepLength", profile.get("step_length"));
                found.add(person);
            }
        }
    }

    // ---- cloud files ----

    private void files(HttpExchange exchange, String path, String method, String type, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String catalog = parts[0];
        if ("POST".equals(method)) {
            Part part = parseMultipart(type, body).get(0);
            JsonObject entry = object("id", newId(), "fileName", part.filename, "contentType", part.contentType,
                    "md5", "", "metadata", object("catalog", catalog));
            entry.addProperty("length", part.data.length);
            entry.addProperty("chunkSize", part.data.length);
            mFiles.put(entry.get("id").getAsString(), entry);
            mFileBytes.put(entry.get("id").getAsString(), part.data);
            JsonObject reply = entry.deepCopy();
            reply.addProperty("status", 200);
            reply(exchange, reply);
        } else if (parts.length > 1 && "GET".equals(method)) {
            byte[] data = mFileBytes.get(parts[1]);
            send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
        } else if (parts.length > 1) {
            boolean removed = mFiles.remove(parts[1]) != null;
            mFileBytes.remove(parts[1]);
            reply(exchange, object("status", removed ? 200 : 404));
        } else {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject entry : mFiles.values()) {
                if (catalog.equals(entry.getAsJsonObject("metadata").get("catalog").getAsString())) {
                    list.add(entry);
                }
            }
            reply(exchange, object("status", 200, "list", array(list)));
        }
    }

    // ---- authentication ----

    private JsonObject authentication(String path, JsonObject body) {
        String account = string(body, "account");
        String password = string(body, "password");
        if (path.endsWith("/register.json")) {
            if (account == null || password == null || mPasswords.containsKey(account)) {
                return object("status", 409, "error", "account exists or is incomplete");
            }
            mPasswords.put(account, password);
            mAccountIds.put(account, newId());
            return object("status", 200, "id", mAccountIds.get(account));
        } else if (path.endsWith("/authcode.json")) {
            if (!mPasswords.containsKey(account)) {
                return object("status", ACCOUNT_MISSING, "error", "account missing");
            }
            mAuthCodes.put(account, String.valueOf(100000 + mRandom.nextInt(900000)));
            return object("status", 200);
        } else if (path.endsWith("/resetpassword.json")) {
            String code = mAuthCodes.get(account);
            if (code == null || !code.equals(string(body, "authCode")) || password == null) {
                return object("status", 403, "error", "wrong auth code");
            }
            mAuthCodes.remove(account);
            mPasswords.put(account, password);
            return object("status", 200);
        } else if (path.startsWith("/portal/api/cloud/authentication")) {
            String owner = mRefreshTokens.remove(string(body, "refreshToken"));
            return owner == null ? object("status", 401, "error", "unknown refresh token") : tokens(owner);
        }
        if (!mPasswords.containsKey(account)) {
            return object("status", ACCOUNT_MISSING, "error", "account missing");
        }
        if (!mPasswords.get(account).equals(password)) {
            return object("status", BAD_PASSWORD, "error", "wrong password");
        }
        return tokens(account);
    }

    private JsonObject tokens(String account) {
        String refreshToken = UUID.randomUUID().toString();
        mRefreshTokens.put(refreshToken, account);
        JsonObject reply = object("status", 200, "accessToken", UUID.randomUUID().toString(),
                "refreshToken", refreshToken, "id", mAccountIds.get(account));
        // the moment the token expires, in ms, as the SDK reads it
        reply.addProperty("expiresIn", System.currentTimeMillis() + mTokenLifetime);
        return reply;
    }

    // ---- the tracker's form calls: replies {code, msg, data} ----

    private JsonObject tracker(String path, Map<String, String> form) {
        if (path.equals("/passport/register")) {
            String email = form.get("email");
            if (email == null || form.get("password") == null || mPasswords.containsKey(email)) {
                return object("code", "500", "msg", "The account exists already");
            }
            mPasswords.put(email, form.get("password"));
            mAccountIds.put(email, newId());
            JsonObject profile = object("token", newId(), "username", "", "birthday", "", "email", email, "avatar", "");
            profile.addProperty("id", mProfiles.size() + 1);
            profile.addProperty("sex", 0);
            profile.addProperty("height", 170.0);
            profile.addProperty("weight", 70.0);
            profile.addProperty("step_length", 0);
            profile.addProperty("goal", 10000);
            mProfiles.put(email, profile);
            mTokens.put(profile.get("token").getAsString(), email);
            return object("code", "200", "msg", "ok", "data", profile.deepCopy());
        } else if (path.equals("/passport/login")) {
            String email = form.get("email");
            if (!mProfiles.containsKey(email) || !mPasswords.get(email).equals(form.get("password"))) {
                return object("code", "500", "msg", "The password does not match");
            }
            JsonObject data = mProfiles.get(email).deepCopy();
            data.add("statistics", statistics(data.get("token").getAsString()));
            return object("code", "200", "msg", "ok", "data", data);
        }
        String token = form.get("token");
        JsonObject profile = mProfiles.get(mTokens.get(token));
        if (profile == null) {
            return object("code", "500", "msg", "Unknown token");
        }
        if (path.equals("/user/profile")) {
            profile.addProperty("username", form.get("name"));
            profile.addProperty("birthday", form.get("birthday"));
            profile.addProperty("sex", Integer.parseInt(form.get("sex")));
            profile.addProperty("weight", Float.parseFloat(form.get("weight")));
            profile.addProperty("height", Float.parseFloat(form.get("height")));
            profile.addProperty("goal", Integer.parseInt(form.get("goal")));
            profile.addProperty("step_length", Integer.parseInt(form.get("step_length")));
            mSentProfiles.add(token);
            return object("code", "200", "msg", "ok");
        } else if (path.equals("/user/avatar")) {
            profile.addProperty("avatar", url() + form.get("avatar"));
            return object("code", "200", "msg", "ok", "data", profile.deepCopy());
        }
        java.util.TreeMap<Long, JsonObject> records = mRecords.get(token);
        if (records == null) {
            records = new java.util.TreeMap<Long, JsonObject>();
            mRecords.put(token, records);
        }
        if (path.equals("/data/add")) {
            for (JsonElement item : json(form.get("data")).getAsJsonArray()) {
                records.put(item.getAsJsonObject().get("time").getAsLong(), item.getAsJsonObject().getAsJsonObject("data"));
            }
            return object("code", "200", "msg", "ok", "data", object("statistics", statistics(token)));
        }
        return object("code", "200", "msg", "ok", "data", history(path.substring("/data/list/".length()), form, records));
    }

    private JsonObject statistics(String token) {
        java.util.TreeMap<Long, JsonObject> records = mRecords.get(token);
        return total(records == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(records.values()));
    }

    private static JsonObject total(List<JsonObject> records) {
        long steps = 0;
        long distance = 0;
        double calorie = 0;
        for (JsonObject record : records) {
            steps += record.get("steps").getAsLong();
            distance += record.get("distance").getAsLong();
            calorie += record.get("calorie").getAsDouble();
        }
        JsonObject total = new JsonObject();
        total.addProperty("steps", steps);
        total.addProperty("distance", distance);
        total.addProperty("calorie", calorie);
        return total;
    }

    /**
     * The hourly records of the asked days, or their totals by day or by month, counted in the
     * asked zone.
     */
    private static JsonArray history(String period, Map<String, String> form, java.util.TreeMap<Long, JsonObject> records) {
        java.util.TimeZone zone = java.util.TimeZone.getTimeZone(form.get("zone"));
        String unit = period.equals("year") ? "year" : period.equals("month") ? "month" : "day";
        String pattern = unit.equals("year") ? "yyyy" : unit.equals("month") ? "yyyy-MM" : "yyyy-MM-dd";
        java.text.SimpleDateFormat in = new java.text.SimpleDateFormat(pattern);
        in.setTimeZone(zone);
        java.util.Calendar end = java.util.Calendar.getInstance(zone);
        long from;
        try {
            from = in.parse(form.get("begin_" + unit)).getTime() / 1000;
            end.setTime(in.parse(form.get("end_" + unit)));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
        end.add(unit.equals("year") ? java.util.Calendar.YEAR : unit.equals("month") ? java.util.Calendar.MONTH
                : java.util.Calendar.DAY_OF_MONTH, 1);
        java.util.SortedMap<Long, JsonObject> range = records.subMap(from, end.getTimeInMillis() / 1000);
        JsonArray items = new JsonArray();
        if (period.equals("day")) {
            for (Map.Entry<Long, JsonObject> record : range.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("time", record.getKey());
                item.add("data", record.getValue());
                items.add(item);
            }
            return items;
        }
        java.text.SimpleDateFormat out = new java.text.SimpleDateFormat(period.equals("year") ? "yyyy-MM" : "yyyy-MM-dd");
        out.setTimeZone(zone);
        Map<String, List<JsonObject>> buckets = new LinkedHashMap<String, List<JsonObject>>();
        for (Map.Entry<Long, JsonObject> record : range.entrySet()) {
            String key = out.format(new java.util.Date(record.getKey() * 1000));
            if (!buckets.containsKey(key)) {
                buckets.put(key, new ArrayList<JsonObject>());
            }
            buckets.get(key).add(record.getValue());
        }
        for (Map.Entry<String, List<JsonObject>> bucket : buckets.entrySet()) {
            items.add(object("time", bucket.getKey(), "data", total(bucket.getValue())));
        }
        JsonArray reply = new JsonArray();
        reply.add(object("data", items));
        return reply;
    }

    /** A multipart form's text fields; a file part is kept as a file served by GET, its path the field. */
    private Map<String, String> multipartForm(String type, byte[] body, String path) {
        Map<String, String> form = new HashMap<String, String>();
        for (Part part : parseMultipart(type, body)) {
            if (part.filename != null) {
                String file = "/files" + path + "/" + mStatic.size() + "_" + part.filename;
                mStatic.put(file, part.data);
                form.put(part.name, file);
            } else {
                form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- health care ----

    private JsonObject healthCare(String[] path, String method, String filter, byte[] body) {
        String personId = path[1];
        List<String> subscribed = mSubscriptions.get(personId);
        if (subscribed == null) {
            subscribed = new ArrayList<String>();
            mSubscriptions.put(personId, subscribed);
        }
        if (path[0].equals("services")) {
            if ("POST".equals(method)) {
                JsonObject params = json(body).getAsJsonObject();
                for (JsonElement id : params.getAsJsonArray("unService")) {
                    subscribed.remove(id.getAsString());
                }
                for (JsonElement id : params.getAsJsonArray("service")) {
                    if (!subscribed.contains(id.getAsString())) {
                        subscribed.add(id.getAsString());
                    }
                }
                return object("status", 200);
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject service : mServices) {
                JsonObject item = service.deepCopy();
                item.addProperty("hasSubscribe", subscribed.contains(text(service.get("id"))));
                list.add(item);
            }
            return page(list, 0, list.size());
        }
        if (path.length > 3) {
            for (JsonObject content : mContents) {
                if (text(content.get("id")).equals(path[3])) {
                    content.addProperty("hasRead", true);
                    JsonObject reply = content.deepCopy();
                    reply.addProperty("status", 200);
                    return reply;
                }
            }
            return object("status", 404, "error", "no such content");
        }
        JsonObject params = filter == null ? new JsonObject() : json(filter).getAsJsonObject();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject content : mContents) {
            boolean read = content.has("hasRead") && content.get("hasRead").getAsBoolean();
            if (subscribed.contains(text(content.get("type")))
                    && (!params.has("read") || params.get("read").getAsBoolean() == read)) {
                JsonObject item = content.deepCopy();
                item.addProperty("hasRead", read);
                list.add(item);
            }
        }
        int start = params.has("start") ? params.get("start").getAsInt() : 0;
        int size = params.has("size") ? params.get("size").getAsInt() : list.size();
        return page(list, start, size);
    }

    private static JsonObject page(List<JsonObject> list, int start, int size) {
        List<JsonObject> shown = list.subList(Math.min(start, list.size()), Math.min(start + size, list.size()));
        JsonObject page = object("status", 200, "list", array(shown));
        page.addProperty("count", list.size());
        page.addProperty("start", start);
        page.addProperty("size", size);
        page.addProperty("currentPage", size == 0 ? 0 : start / size);
        page.addProperty("totalPage", size == 0 ? 0 : (list.size() + size - 1) / size);
        return page;
    }

    // ---- ads ----

    /** The ETag of a list is its content's hash, so an unchanged list answers 304. */
    private static String eTag(Object content) {
        return Integer.toHexString(content.toString().hashCode());
    }

    private JsonObject splash(JsonObject request) {
        if (mSplashItems.isEmpty()) {
            return object("status", 404);
        }
        String eTag = eTag(mSplashItems);
        if (eTag.equals(string(request, "eTag"))) {
            return object("status", 304, "eTag", eTag);
        }
        return object("status", 200, "eTag", eTag, "splashItemList", array(mSplashItems));
    }

    private JsonObject sceneAds(JsonObject request) {
        JsonArray slots = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("sceneAdList")) {
            JsonObject slot = element.getAsJsonObject();
            JsonObject reply = object("scene", string(slot, "scene"));
            reply.addProperty("location", slot.get("location").getAsInt());
            JsonArray items = mSceneAds.get(string(slot, "scene") + slot.get("location").getAsInt());
            if (items == null) {
                reply.addProperty("status", 404);
            } else if (eTag(items).equals(string(slot, "eTag"))) {
                reply.addProperty("status", 304);
                reply.addProperty("eTag", eTag(items));
            } else {
                reply.addProperty("status", 200);
                reply.addProperty("eTag", eTag(items));
                reply.add("adItemList", items);
            }
            slots.add(reply);
        }
        return object("status", 200, "sceneAdList", slots);
    }

    // ---- WCM and the data channel ----

    private JsonObject wcm(String path, Map<String, String> query) {
        JsonObject content = mWcm.get(path).deepCopy();
        if (content.has("list")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement element : content.getAsJsonArray("list")) {
                list.add(element.getAsJsonObject());
            }
            int start = query.containsKey("wcm-start") ? Integer.parseInt(query.get("wcm-start")) : 0;
            int size = query.containsKey("wcm-size") ? Integer.parseInt(query.get("wcm-size")) : list.size();
            JsonObject page = page(list, start, size);
            page.addProperty("total", list.size());
            page.addProperty("page", page.get("currentPage").getAsInt());
            page.addProperty("current", page.get("currentPage").getAsInt());
            for (Map.Entry<String, JsonElement> entry : page.entrySet()) {
                content.add(entry.getKey(), entry.getValue());
            }
        }
        if (!content.has("status")) {
            content.addProperty("status", 200);
        }
        return content;
    }

    /**
     * The data channel's resources: a POST or PUT stores its form, JSON or multipart fields at the
     * path, a GET answers them with the query, a DELETE removes them.
     */
    private JsonObject channel(String path, String method, String type, Map<String, String> query, byte[] body) {
        if ("GET".equals(method) || "DELETE".equals(method)) {
            JsonObject stored = "GET".equals(method) ? mChannel.get(path) : mChannel.remove(path);
            JsonObject reply = stored == null ? object("status", 404) : stored.deepCopy();
            reply.add("query", new Gson().toJsonTree(query));
            if (stored != null) {
                reply.addProperty("status", 200);
            }
            return reply;
        }
        JsonObject stored = new JsonObject();
        if (type != null && type.startsWith("multipart/")) {
            for (Part part : parseMultipart(type, body)) {
                stored.addProperty(part.name, part.filename != null ? part.data.length + " bytes"
                        : new String(part.data, StandardCharsets.UTF_8));
            }
        } else if (type != null && type.contains("json")) {
            stored = json(body).getAsJsonObject();
        } else {
            for (Map.Entry<String, String> entry : parseForm(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                stored.addProperty(entry.getKey(), entry.getValue());
            }
        }
        mChannel.put(path, stored);
        JsonObject reply = stored.deepCopy();
        reply.addProperty("status", 200);
        return reply;
    }

    // ---- helpers ----

    private static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** Splits a multipart body; parts may end their lines with CRLF or with LF alone. */
    private static List<Part> parseMultipart(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<Part>();
        String[] chunks = text.split(java.util.regex.Pattern.quote(boundary));
        for (int i = 1; i < chunks.length; i++) {
            String chunk = chunks[i];
            if (chunk.startsWith("--")) {
                break;
            }
            chunk = chunk.replaceFirst("^\r?\n", "");
            int end = chunk.indexOf("\r\n\r\n");
            int skip = 4;
            if (end < 0 || (chunk.indexOf("\n\n") >= 0 && chunk.indexOf("\n\n") < end)) {
                end = chunk.indexOf("\n\n");
                skip = 2;
            }
            Part part = new Part();
            for (String header : chunk.substring(0, end).split("\r?\n")) {
                if (header.toLowerCase().startsWith("content-disposition")) {
                    part.name = attribute(header, "name");
                    part.filename = attribute(header, "filename");
                } else if (header.toLowerCase().startsWith("content-type")) {
                    part.contentType = header.substring(header.indexOf(':') + 1).trim();
                }
            }
            String data = chunk.substring(end + skip).replaceFirst("\r?\n$", "");
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Lenient JSON, so filters written with single quotes parse too. */
    static JsonElement json(String text) {
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        return JsonParser.parseReader(reader);
    }

    private static JsonElement json(byte[] body) {
        return json(new String(body, StandardCharsets.UTF_8));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String text(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else {
                object.addProperty((String) pairs[i], (String) value);
            }
        }
        return object;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(Integer.toHexString(mRandom.nextInt(16)));
        }
        return id.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
