/*
 * Stand-in for the chat server (the chat API the app's api.ApiService calls under chat/). It keeps
 * conversations and their messages in memory, assigns ids and server times, pages transcripts with a
 * "more data available" flag, keeps the files uploaded and serves them (base64 in the data), keeps the events the app
 * sends on a conversation's live channel, and answers read, join, missed, feedback, trigger, translation-consent and
 * app-data calls from what it holds. Operators are played by the setup calls: addOperatorMessage answers a
 * conversation, addOperatorImage sends an image file into it, setApp gives
 * an app's chat settings, setPageSize the transcript page size. Replies are {"data": .., "more_data_available": ..}
 * or {"error": {"code": .., "message": ..}}; StubServer.failNext makes a call fail.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChatBackend implements StubServer.Part {
    /** Conversation states (the app's chat statuses). */
    public static final int WAITING = 1, OPEN = 2, MISSED = 3, CLOSED = 4, TRIGGERED = 5;

    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, JsonObject> apps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> translationConsents = new HashMap<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private int pageSize = 50;
    private int nextId = 1;
    private long lastTime;

    @Override
    public void register(StubServer server) {
        server.route("POST", "/chat/conversations", this::start);
        server.route("POST", "/chat/conversations/([^/]+)/messages", this::send);
        server.route("POST", "/chat/conversations/([^/]+)/messages/([^/]+)/edit", this::edit);
        server.route("POST", "/chat/conversations/([^/]+)/messages/([^/]+)/delete", this::delete);
        server.route("POST", "/chat/conversations/([^/]+)/messages/([^/]+)/read", this::read);
        server.route("POST", "/chat/conversations/([^/]+)/transcript", this::transcript);
        server.route("POST", "/chat/conversations/([^/]+)/files", this::upload);
        server.route("POST", "/chat/conversations/([^/]+)/files/([^/]+)", this::download);
        server.route("POST", "/chat/conversations/([^/]+)/events", this::event);
        server.route("POST", "/chat/conversations/([^/]+)/join", this::join);
        server.route("POST", "/chat/conversations/([^/]+)/missed", this::missed);
        server.route("POST", "/chat/conversations/([^/]+)/feedback", this::feedback);
        server.route("POST", "/chat/uts/trigger", this::trigger);
        server.route("POST", "/chat/apps/([^/]+)", this::app);
        server.route("POST", "/chat/visitors/([^/]+)/translation_consent", this::translationConsent);
    }

    // Setup calls

    /** The chat settings (a JSON object) the app with that id gets. */
    public synchronized void setApp(String appId, String settingsJson) {
        JsonObject settings = JsonParser.parseString(settingsJson).getAsJsonObject();
        settings.addProperty("app_id", appId);
        apps.put(appId, settings);
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** An operator's message (of a type such as "Text" or "Feedback"); the operator then attends the chat. */
    public synchronized JsonObject addOperatorMessage(String conversationId, String operatorName, String type, String text) {
        JsonObject conversation = conversations.get(conversationId);
        if (conversation == null) throw new IllegalArgumentException("no conversation " + conversationId);
        int status = conversation.get("status").getAsInt();
        if (status == WAITING || status == TRIGGERED) conversation.addProperty("status", OPEN);
        conversation.addProperty("attender_name", operatorName);
        return addMessage(conversationId, "operator", operatorName, type, text, null, null, null);
    }

    /** An operator's image message carrying the file (the operator's upload). */
    public synchronized JsonObject addOperatorImage(String conversationId, String operatorName, String fileName, byte[] content) {
        String fileId = nextId("file");
        files.put(fileId, content);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("file_id", fileId);
        attachment.addProperty("file_name", fileName);
        attachment.addProperty("size", content.length);
        attachment.addProperty("content_type", "image/png");
        JsonObject message = addOperatorMessage(conversationId, operatorName, "Image", null);
        message.add("attachment", attachment);
        return message;
    }

    public synchronized List<JsonObject> messages(String conversationId) {
        return new ArrayList<>(messages.getOrDefault(conversationId, Collections.emptyList()));
    }

    public synchronized JsonObject conversation(String conversationId) {
        return conversations.get(conversationId);
    }

    /** The visitor's last answer to machine translation (lang, accepted), or null. */
    public synchronized JsonObject translationConsent(String visitorId) {
        return translationConsents.get(visitorId);
    }

    /** The events the app sent on the conversation's live channel, in the order received. */
    public synchronized List<JsonObject> events(String conversationId) {
        return new ArrayList<>(events.getOrDefault(conversationId, Collections.emptyList()));
    }

    // Routes

    private synchronized StubServer.Response start(StubServer.Request request) throws Exception {
        JsonObject params = params(request);
        String id = string(params, "acknowledgement_key");
        if (id == null) return error(400, "no acknowledgement key");
        if (conversations.containsKey(id)) return error(409, "conversation " + id + " is already started");
        JsonObject conversation = newConversation(id, params, WAITING);
        JsonObject data = new JsonObject();
        data.add("conversation", conversation);
        String question = string(params, "question");
        if (question != null) {
            data.add("question", addMessage(id, "visitor", null, "Question", question, null, null, null));
        }
        return data(data, null);
    }

    private synchronized StubServer.Response send(StubServer.Request request) throws Exception {
        String id = request.params.get(0);
        JsonObject conversation = conversations.get(id);
        if (conversation == null) return error(404, "no conversation " + id);
        if (conversation.get("status").getAsInt() == CLOSED) return error(410, "conversation " + id + " is closed");
        JsonObject params = params(request);
        String text = string(params, "message");
        JsonObject attachment = params.has("attachment") ? params.getAsJsonObject("attachment") : null;
        if (text == null && attachment == null) return error(400, "nothing to send");
        String fileId = attachment == null ? null : string(attachment, "file_id");
        if (fileId != null && !files.containsKey(fileId)) return error(400, "no file " + fileId);
        JsonObject message = addMessage(id, "visitor", null, string(params, "type"), text,
                string(params, "client_message_id"), attachment, string(params, "reply_to"));
        if (params.has("inline_message")) message.add("inline_message", params.get("inline_message"));
        return data(message, null);
    }

    private synchronized StubServer.Response edit(StubServer.Request request) throws Exception {
        JsonObject message = message(request.params.get(0), request.params.get(1));
        if (message == null || !"visitor".equals(string(message, "sender"))) return error(404, "no message of the visitor");
        message.addProperty("message", string(params(request), "message"));
        message.addProperty("edited", true);
        return data(message, null);
    }

    private synchronized StubServer.Response delete(StubServer.Request request) {
        JsonObject message = message(request.params.get(0), request.params.get(1));
        if (message == null) return error(404, "no message " + request.params.get(1));
        messages.get(request.params.get(0)).remove(message);
        JsonObject data = new JsonObject();
        data.addProperty("id", request.params.get(1));
        data.addProperty("deleted", true);
        return data(data, null);
    }

    /** The visitor read up to the message: the operator messages after it stay unread. */
    private synchronized StubServer.Response read(StubServer.Request request) {
        JsonObject message = message(request.params.get(0), request.params.get(1));
        if (message == null) return error(404, "no message " + request.params.get(1));
        List<JsonObject> list = messages.get(request.params.get(0));
        int unread = 0;
        for (JsonObject later : list.subList(list.indexOf(message) + 1, list.size())) {
            if ("operator".equals(string(later, "sender"))) unread++;
        }
        long readTime = now();
        conversations.get(request.params.get(0)).addProperty("read_time", readTime);
        JsonObject data = new JsonObject();
        data.addProperty("message_id", request.params.get(1));
        data.addProperty("read_time", readTime);
        data.addProperty("unread_count", unread);
        return data(data, null);
    }

    /**
     * A page of the transcript, newest first: with from_time the oldest page of the messages after it, else
     * the newest page of those before to_time (or of all). More data is available when the page left some out.
     */
    private synchronized StubServer.Response transcript(StubServer.Request request) throws Exception {
        String id = request.params.get(0);
        if (!conversations.containsKey(id)) return error(404, "no conversation " + id);
        JsonObject params = params(request);
        Long from = params.has("from_time") ? params.get("from_time").getAsLong() : null;
        Long to = params.has("to_time") ? params.get("to_time").getAsLong() : null;
        List<JsonObject> range = new ArrayList<>();
        for (JsonObject message : messages.get(id)) {
            long time = message.get("server_time").getAsLong();
            if ((from == null || time > from) && (to == null || time < to)) range.add(message);
        }
        List<JsonObject> page = from != null
                ? range.subList(0, Math.min(pageSize, range.size()))
                : range.subList(Math.max(0, range.size() - pageSize), range.size());
        JsonArray data = new JsonArray();
        for (int i = page.size() - 1; i >= 0; i--) data.add(page.get(i));
        return data(data, range.size() > page.size());
    }

    private synchronized StubServer.Response upload(StubServer.Request request) {
        if (!conversations.containsKey(request.params.get(0))) return error(404, "no conversation " + request.params.get(0));
        for (StubServer.FormPart part : request.parts()) {
            if (!"file".equals(part.name)) continue;
            String fileId = nextId("file");
            files.put(fileId, part.content);
            JsonObject data = new JsonObject();
            data.addProperty("file_id", fileId);
            data.addProperty("file_name", part.fileName);
            data.addProperty("size", part.content.length);
            data.addProperty("content_type", part.contentType);
            return data(data, null);
        }
        return error(400, "no file part");
    }

    private synchronized StubServer.Response download(StubServer.Request request) {
        byte[] content = files.get(request.params.get(1));
        if (!conversations.containsKey(request.params.get(0)) || content == null) return error(404, "no file " + request.params.get(1));
        JsonObject data = new JsonObject();
        data.addProperty("file_id", request.params.get(1));
        data.addProperty("content", Base64.getEncoder().encodeToString(content));
        return data(data, null);
    }

    private synchronized StubServer.Response event(StubServer.Request request) throws Exception {
        String id = request.params.get(0);
        if (!conversations.containsKey(id)) return error(404, "no conversation " + id);
        JsonObject event = params(request);
        event.addProperty("id", nextId("event"));
        event.addProperty("received_time", now());
        events.computeIfAbsent(id, key -> new ArrayList<>()).add(event);
        return data(event, null);
    }

    /** The visitor joins: a triggered conversation then waits for an operator. */
    private synchronized StubServer.Response join(StubServer.Request request) {
        JsonObject conversation = conversations.get(request.params.get(0));
        if (conversation == null) return error(404, "no conversation " + request.params.get(0));
        conversation.addProperty("visitor_joined", true);
        if (conversation.get("status").getAsInt() == TRIGGERED) conversation.addProperty("status", WAITING);
        return data(conversation, null);
    }

    /**
     * A message left when nobody answered: an attended conversation takes it as a message (it has started),
     * any other becomes missed (one that does not exist yet is created missed).
     */
    private synchronized StubServer.Response missed(StubServer.Request request) throws Exception {
        String id = request.params.get(0);
        JsonObject params = params(request);
        JsonObject conversation = conversations.get(id);
        if (conversation == null) conversation = newConversation(id, params, MISSED);
        int status = conversation.get("status").getAsInt();
        if (status == MISSED && conversation.has("missed_message") || status == CLOSED) {
            return error(409, "conversation " + id + " is already missed or closed");
        }
        boolean started = status == OPEN;
        if (!started) conversation.addProperty("status", MISSED);
        JsonObject message = addMessage(id, "visitor", null, "Text", string(params, "message"), null, null, null);
        if (!started) conversation.addProperty("missed_message", string(message, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("chat_id", string(conversation, "chat_id"));
        data.addProperty("conversation_started", started);
        data.add("conversation", conversation);
        data.add("message", message);
        return data(data, null);
    }

    private synchronized StubServer.Response feedback(StubServer.Request request) throws Exception {
        JsonObject conversation = conversations.get(request.params.get(0));
        if (conversation == null) return error(404, "no conversation " + request.params.get(0));
        JsonObject params = params(request);
        conversation.add("rating", params.get("rating"));
        conversation.add("comment", params.get("comment"));
        return data(conversation, null);
    }

    /** Runs a trigger on the visitor's chat: its conversation, or a new triggered one. */
    private synchronized StubServer.Response trigger(StubServer.Request request) throws Exception {
        JsonObject params = params(request);
        String chatId = string(params, "chat_id");
        JsonObject conversation = null;
        for (JsonObject candidate : conversations.values()) {
            if (chatId != null && chatId.equals(string(candidate, "chat_id"))) conversation = candidate;
        }
        if (conversation == null) conversation = newConversation(nextId("conversation"), params, TRIGGERED);
        conversation.addProperty("triggered", true);
        conversation.addProperty("trigger_action_id", string(params, "trigger_action_id"));
        conversation.addProperty("app_tracker", params.has("is_app_tracker") && params.get("is_app_tracker").getAsBoolean());
        return data(conversation, null);
    }

    private synchronized StubServer.Response translationConsent(StubServer.Request request) throws Exception {
        JsonObject consent = params(request);
        consent.addProperty("visitor_id", request.params.get(0));
        consent.addProperty("time", now());
        translationConsents.put(request.params.get(0), consent);
        return data(consent, null);
    }

    private synchronized StubServer.Response app(StubServer.Request request) {
        JsonObject settings = apps.get(request.params.get(0));
        if (settings == null) return error(404, "no app " + request.params.get(0));
        return data(settings, null);
    }

    // Helpers

    private JsonObject newConversation(String id, JsonObject params, int status) {
        String department = string(params, "department_id");
        boolean bot = params.has("is_bot") && params.get("is_bot").getAsBoolean();
        int waiting = 0;
        for (JsonObject other : conversations.values()) {
            if (other.get("status").getAsInt() == WAITING && Objects.equals(department, string(other, "department_id"))) waiting++;
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("chat_id", string(params, "chat_id") != null ? string(params, "chat_id") : nextId("chat"));
        conversation.addProperty("visitor_id", string(params, "visitor_id") != null ? string(params, "visitor_id") : nextId("visitor"));
        conversation.addProperty("department_id", department);
        conversation.addProperty("department_name", string(params, "department_name"));
        conversation.addProperty("is_bot", bot);
        conversation.addProperty("status", status);
        conversation.addProperty("created_time", now());
        conversation.addProperty("queue_position", status == WAITING && !bot ? waiting + 1 : 0);
        conversations.put(id, conversation);
        messages.put(id, new ArrayList<>());
        return conversation;
    }

    private JsonObject addMessage(String conversationId, String sender, String senderName, String type, String text,
                                  String clientId, JsonObject attachment, String replyTo) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId("message"));
        message.addProperty("client_message_id", clientId);
        message.addProperty("sender", sender);
        message.addProperty("sender_name", senderName);
        message.addProperty("type", type == null ? "Text" : type);
        message.addProperty("message", text);
        message.add("attachment", attachment);
        message.addProperty("reply_to", replyTo);
        message.addProperty("server_time", now());
        messages.get(conversationId).add(message);
        return message;
    }

    private JsonObject message(String conversationId, String messageId) {
        for (JsonObject message : messages.getOrDefault(conversationId, Collections.emptyList())) {
            if (messageId.equals(string(message, "id"))) return message;
        }
        return null;
    }

    /** The call's parameters: the JSON of the form field "params". */
    private static JsonObject params(StubServer.Request request) throws Exception {
        for (String pair : request.text().split("&")) {
            if (pair.startsWith("params=")) {
                return JsonParser.parseString(URLDecoder.decode(pair.substring(7), "UTF-8")).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private String nextId(String prefix) {
        return prefix + "_" + nextId++;
    }

    private static StubServer.Response data(JsonElement data, Boolean moreDataAvailable) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        if (moreDataAvailable != null) body.addProperty("more_data_available", moreDataAvailable);
        return StubServer.Response.json(body.toString());
    }

    private static StubServer.Response error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return StubServer.Response.json(status, body.toString());
    }
}
