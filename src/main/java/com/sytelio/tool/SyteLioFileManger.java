package com.sytelio.tool;

import java.io.File;

public class SyteLioFileManger {

    /**
     * Deletes the file, or the directory with everything in it. Failures are not reported.
     */
    public static void DeleteRecursive(File f) {
        if (f.isDirectory())
            for (File child : f.listFiles())
                DeleteRecursive(child);
        f.delete();
    }
}
