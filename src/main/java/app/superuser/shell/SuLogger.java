/*
 * Formats log lines for the shell classes as "[libsuperuser][tag] message", using tag "C" for info
 * and tag "O" for debug. A message is handled only when logging is enabled and every bit of its
 * level is set in levelMask.
 */
package app.superuser.shell;

/**
 * Internal logger for the shell classes
 */
@SuppressWarnings("WeakerAccess")
public final class SuLogger {
    private static boolean enabled = true;
    private static int levelMask = 65535;
    private static LogSink sink = null;

    private static void log(int level, String tag, String message) {
        if (!enabled) return;
        // With the default mask 65535, both level 2 (info) and level 4 (debug) pass; a mask of 2
        // would drop debug messages because 2 & 4 is 0.
        if ((levelMask & level) != level) return;

        StringBuilder sb = new StringBuilder("[");
        sb.append("libsuperuser");
        sb.append("][");
        sb.append(tag);
        sb.append("]");

        // StreamGobbler's "[tag] line" messages start with "[", so they are appended with no
        // separating space.
        if (!message.startsWith("[") && !message.startsWith(" "))
            sb.append(" ");

        sb.append(message);

        // The formatted message is not written anywhere
        sb.toString();
    }

    public static void logInfo(String message) {
        log(2, "C", message);
    }

    public static void logDebug(String message) {
        log(4, "O", message);
    }
}
