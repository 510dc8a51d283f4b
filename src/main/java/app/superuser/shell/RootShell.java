package app.superuser.shell;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in a shell such as "su" and collects what they print.
 */
public final class RootShell {
    private static final String MARKER = "-ROOTSHELL-OK-";

    /**
     * The marker comes back when the shell answers, and id tells as whom it runs.
     */
    public static final String[] testCommands = new String[] { "echo " + MARKER, "id" };

    /**
     * Writes the commands to the shell one a line, then exit, and returns the lines it printed
     * (stderr too when wanted), or null when the shell cannot be started.
     */
    public static List<String> run(String shell, String[] commands, String[] environment, boolean wantSTDERR) {
        List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        try {
            Process process = Runtime.getRuntime().exec(shell, environment);
            StreamGobbler stdout = new StreamGobbler(shell + "-", process.getInputStream(), lines);
            StreamGobbler stderr = new StreamGobbler(shell + "*", process.getErrorStream(), wantSTDERR ? lines : null);
            stdout.start();
            stderr.start();
            try {
                OutputStream stdin = process.getOutputStream();
                for (String command : commands) {
                    stdin.write((command + "\n").getBytes("UTF-8"));
                }
                stdin.write("exit\n".getBytes("UTF-8"));
                stdin.close();
            } catch (IOException e) {
                // The shell ended before it read everything; what it printed is still collected.
            }
            process.waitFor();
            stdout.join();
            stderr.join();
            process.destroy();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        }
        return new ArrayList<String>(lines);
    }

    /**
     * Runs the commands like run; the output is not kept.
     */
    public static void execute(String shell, String[] commands, String[] environment, boolean wantSTDERR) {
        run(shell, commands, environment, wantSTDERR);
    }

    /**
     * True when the output of testCommands holds the marker and, with checkForRoot, an id line
     * of uid 0.
     */
    public static boolean isAvailable(List<String> result, boolean checkForRoot) {
        if (result == null) return false;
        boolean answered = false;
        boolean root = false;
        for (String line : result) {
            if (line.contains(MARKER)) answered = true;
            else if (line.matches("uid=0\\D.*")) root = true;
        }
        return answered && (root || !checkForRoot);
    }
}
