package org.ffmpeg.android;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Stand-in for android-ffmpeg-java's ShellUtils: ShellCallback, and execute(), which runs a
 * command line on this machine (e.g. /usr/bin/ffmpeg, /usr/bin/sox).
 */
public class ShellUtils {

    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }

    /**
     * Runs cmd and blocks until it ends. Each line it prints (stdout and stderr merged, split on
     * '\r' and '\n', empty lines skipped) goes to shellOut, then the exit code to processComplete,
     * once; -1 when the program cannot start or the wait is interrupted.
     */
    public static void execute(List<String> cmd, ShellCallback callback) {
        int exitValue;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Reader in = new InputStreamReader(process.getInputStream());
            StringBuilder line = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                for (int i = 0; i < n; i++) {
                    char c = buf[i];
                    if (c == '\r' || c == '\n') {
                        if (line.length() > 0)
                            callback.shellOut(line.toString());
                        line.setLength(0);
                    } else {
                        line.append(c);
                    }
                }
            }
            if (line.length() > 0)
                callback.shellOut(line.toString());
            in.close();
            exitValue = process.waitFor();
        } catch (IOException e) {
            exitValue = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitValue = -1;
        }
        callback.processComplete(exitValue);
    }
}
