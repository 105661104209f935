package nativecrash;

import session.CrashSession;

/**
 * Access to native crash data keyed by session ID; getFiles expects an ID that was passed to
 * openSession.
 */
public interface NativeCrashBridge {

    boolean isAvailable();

    boolean hasCrashData(String sessionId);

    void openSession(String sessionId, String sessionInfo, long startedAtSecs, CrashSession ctx);

    /**
     * Returns the file accessor for a given session's native crash files.
     *
     * @param sessionId Session ID created through {@link #openSession}.
     */
    NativeFiles getFiles(String sessionId);
}
