/*
 * Part of the stand-in server (see StubServer): stands in for the analytics backend (uploads of events, crashes,
 * non-fatals and logs; remote config; app updates).
 * POST api/v1/{events|crashes|nonfatals|logs} stores each record of the body's array of that name, numbered, with
 * the app's package and the time it arrived, and answers {"kind": .., "stored": count}.
 * GET api/v1/config/{module} answers the config setConfig gave for that module (e.g. "remote_config", from the
 * data file stubs/data/remote_config.json in the example); 404 when it has none. The app selects the values.
 * GET api/v1/appupdates answers {"update": latest} when the version setLatestVersion gave (it numbers each
 * "updateid") has a higher "versioncode" than the query's appversioncode, else {}.
 * POST api/v1/appupdates/stats stores the alert's engagement stats.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppticsBackend implements StubServer.Part {
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final List<JsonObject> updateStats = new ArrayList<>();
    private JsonObject latestVersion;
    private int nextId = 1;

    @Override
    public void register(StubServer server) {
        server.route("POST", "/api/v1/(events|crashes|nonfatals|logs)", this::store);
        server.route("GET", "/api/v1/config/([^/]+)", this::config);
        server.route("GET", "/api/v1/appupdates", this::update);
        server.route("POST", "/api/v1/appupdates/stats", this::stats);
    }

    // Setup calls

    /** The config (a JSON object) the module's fetch gets. */
    public synchronized void setConfig(String module, String json) {
        configs.put(module, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The app's latest version: "versioncode" and the update's fields (the alert's texts, type, store url). */
    public synchronized void setLatestVersion(String json) {
        latestVersion = JsonParser.parseString(json).getAsJsonObject();
        latestVersion.addProperty("updateid", String.valueOf(nextId++));
    }

    // What it received

    /** The records stored of a kind ("events", "crashes", "nonfatals", "logs"). */
    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    public synchronized List<JsonObject> updateStats() {
        return new ArrayList<>(updateStats);
    }

    // Routes

    private synchronized StubServer.Response store(StubServer.Request request) {
        String kind = request.params.get(0);
        List<JsonObject> stored = records.computeIfAbsent(kind, k -> new ArrayList<>());
        int count = 0;
        for (JsonElement element : JsonParser.parseString(request.text()).getAsJsonObject().getAsJsonArray(kind)) {
            JsonObject record = element.getAsJsonObject();
            record.addProperty("id", nextId++);
            record.addProperty("packagename", request.header("X-Package-Name"));
            record.addProperty("receivedtime", System.currentTimeMillis());
            stored.add(record);
            count++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", kind);
        answer.addProperty("stored", count);
        return StubServer.Response.json(answer.toString());
    }

    private synchronized StubServer.Response config(StubServer.Request request) {
        JsonObject config = configs.get(request.params.get(0));
        if (config == null) {
            return StubServer.Response.json(404, "{\"error\":{\"code\":404,\"message\":\"no config for this module\"}}");
        }
        return StubServer.Response.json(config.toString());
    }

    private synchronized StubServer.Response update(StubServer.Request request) {
        JsonObject answer = new JsonObject();
        String versionCode = request.query.get("appversioncode");
        if (latestVersion != null && versionCode != null
                && latestVersion.get("versioncode").getAsLong() > Long.parseLong(versionCode)) {
            answer.add("update", latestVersion);
        }
        return StubServer.Response.json(answer.toString());
    }

    private synchronized StubServer.Response stats(StubServer.Request request) {
        JsonObject stats = JsonParser.parseString(request.text()).getAsJsonObject();
        stats.addProperty("id", nextId++);
        stats.addProperty("receivedtime", System.currentTimeMillis());
        updateStats.add(stats);
        return StubServer.Response.json(stats.toString());
    }
}
