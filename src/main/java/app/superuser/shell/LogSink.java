package app.superuser.shell;

/**
 * Receiver of the shell classes' log lines. Nothing calls it yet.
 */
public interface LogSink {
}
