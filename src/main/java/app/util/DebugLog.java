package app.util;

// Logging is disabled in this build: messages are discarded.
public class DebugLog {

    /**
     * Both arguments are ignored, but callers still build their message strings.
     */
    public static void log(String tag, String info) {
        isEnabled();
    }

    public static boolean isEnabled() {
        return false;
    }
}
