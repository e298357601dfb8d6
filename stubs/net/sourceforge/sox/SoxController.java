package net.sourceforge.sox;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ffmpeg.android.ShellUtils;

/**
 * Stand-in for android-sox's SoxController: runs Debian's /usr/bin/sox instead of a bundled
 * binary, so the app root it is given is unused. Inputs must share one sample rate.
 */
public class SoxController {
    private static final String SOX = "/usr/bin/sox";

    private final ShellUtils.ShellCallback callback;

    public SoxController(Context context, File fileAppRoot, ShellUtils.ShellCallback callback) {
        this.callback = callback;
    }

    /**
     * Mixes the WAV inputs into the WAV output (`sox -m in1 in2 ... out`; one input is copied
     * through sox). Blocks; calls processComplete once, with 1 and nothing run when there is no
     * input.
     */
    public void combineMix(List<String> inputs, String output) {
        if (inputs.isEmpty()) {
            callback.processComplete(1);
            return;
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add(SOX);
        if (inputs.size() > 1)
            cmd.add("-m");
        cmd.addAll(inputs);
        cmd.add(output);
        ShellUtils.execute(cmd, callback);
    }
}
