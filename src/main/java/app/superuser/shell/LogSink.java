package app.superuser.shell;

/**
 * Receiver of the shell classes' log lines, the type of the sink fields of StreamGobbler and
 * SuLogger.
 */
public interface LogSink {
}
