package app.superuser.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Utility class for consuming a stream
 *
 * Will consume a buffered input stream until it's empty, then close the stream. Will optionally
 * add all lines to a list as they are consumed.
 */
public final class StreamGobbler extends Thread {
    private String tag = null;
    private BufferedReader reader = null;
    private List lines = null;
    private LogSink callback = null;

    /**
     * Create a stream gobbler instance to consume an input stream
     *
     * @param tag      tag for logging
     * @param is       input stream to read from
     * @param lines    list to append lines to (or null to discard)
     */
    @SuppressWarnings("RawTypeCanBeGeneric")
    public StreamGobbler(String tag, InputStream is, List lines) {
    	this.tag = tag;
        reader = new BufferedReader(new InputStreamReader(is));
        this.lines = lines;
    }

    @Override
    public final void run() {
        try {
            for (;;) {
                String line = reader.readLine();
                if (line == null) break;
                SuLogger.logDebug(String.format("[%s] %s", tag, line));
                if (lines != null) lines.add(line);
            }
        } catch (IOException e) {
            // Do nothing
        }
        try {
            reader.close();
        } catch (IOException exc) {
        }
    }
}
