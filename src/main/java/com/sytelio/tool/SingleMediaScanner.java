package com.sytelio.tool;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Creating one starts a media scan of the file, so the gallery sees it (or forgets it when it
 * was deleted). The connection is closed when the scan completes.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String filePath;

    public SingleMediaScanner(Context context, String filePath) {
        this.filePath = filePath;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
