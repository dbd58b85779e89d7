package stubserver;

/** Part of the stand-in server (see StubServer). */
public final class FeedbackBackend implements StubServer.Part {
    @Override
    public void register(StubServer server) {
    }
}
