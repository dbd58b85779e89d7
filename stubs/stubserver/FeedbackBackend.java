/*
 * Part of the stand-in server (see StubServer): stands in for the feedback backend.
 * POST api/v1/feedback stores a feedback (its body with "meta" and "feedinfo", the query's device, user and
 * email fields, the headers) and answers {"feedid": N}. POST api/v1/feedback/{feedid}/attachments stores the
 * request's file parts (image "attachment", "logfile_compressed", "dyninfo_compressed") against that feedback
 * and answers {"feedid": N, "attachmentcount": count}; an unknown feedid gets 404.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackBackend implements StubServer.Part {

    /** A stored feedback. */
    public static final class Feedback {
        public final long id;
        /** The JSON body: {"meta": ..., "feedinfo": ...}. */
        public final String body;
        public final Map<String, String> query;
        public final String authorization;
        public final List<StubServer.FormPart> attachments = new CopyOnWriteArrayList<>();

        Feedback(long id, String body, Map<String, String> query, String authorization) {
            this.id = id;
            this.body = body;
            this.query = query;
            this.authorization = authorization;
        }
    }

    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();

    @Override
    public void register(StubServer server) {
        server.route("POST", "/api/v1/feedback", request -> {
            synchronized (feedbacks) {
                Feedback feedback = new Feedback(feedbacks.size() + 1, request.text(), request.query,
                        request.header("Authorization"));
                feedbacks.add(feedback);
                return StubServer.Response.json("{\"feedid\":" + feedback.id + "}");
            }
        });
        server.route("POST", "/api/v1/feedback/(\\d+)/attachments", request -> {
            Feedback feedback = find(Long.parseLong(request.params.get(0)));
            if (feedback == null) {
                return StubServer.Response.json(404, "{\"error\":{\"code\":404,\"message\":\"no such feedback\"}}");
            }
            feedback.attachments.addAll(request.parts());
            return StubServer.Response.json("{\"feedid\":" + feedback.id + ",\"attachmentcount\":"
                    + feedback.attachments.size() + "}");
        });
    }

    public Feedback find(long id) {
        for (Feedback feedback : feedbacks) {
            if (feedback.id == id) return feedback;
        }
        return null;
    }
}
