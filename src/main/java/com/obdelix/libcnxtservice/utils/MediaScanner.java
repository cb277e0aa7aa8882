/*
 * Runs media scans one file at a time through a single MediaScannerConnection. scanAsync stores
 * the path and mimetype, then either scans at once or connects first. When it connects first,
 * onMediaScannerConnected starts the pending scan. onScanCompleted notifies the listeners for the
 * latest path and then disconnects.
 */
package com.obdelix.libcnxtservice.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaScanner
        implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface onMediaScannerCompleted {
        void onCompleted(String path, Uri uri);
    }

    @Override
    public void onMediaScannerConnected() {
        synchronized(mConnection) {
            if (mScanFilePath != null) {
                mConnection.scanFile(mScanFilePath, mScanFileExt);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A completion for any path other than the one last passed to scanAsync is ignored, so an
        // earlier, overwritten request notifies no one and leaves the connection open.
        if (mScanFilePath.equals(path) == false) {
            return;
        }
        for (onMediaScannerCompleted l : mListeners) {
            l.onCompleted(path, uri);
        }

        synchronized(mConnection) {
            mConnection.disconnect();
        }
    }

    public void release() {
        synchronized(mConnection) {
            if (mConnection.isConnected()) {
                mConnection.disconnect();
            }
        }
        mListeners.clear();
    }

    public void scanAsync(String path, String mimetype) {

        synchronized (mConnection) {
            // A call made before the connection is up overwrites the pending path, so only the
            // last path is scanned once connected.
            mScanFilePath = path;
            mScanFileExt = mimetype;

            if (mConnection.isConnected()) {
                mConnection.scanFile(mScanFilePath, mScanFileExt);
            } else {
                mConnection.connect();
            }
        }
    }

    public MediaScanner(Context context) {
        mConnection = new MediaScannerConnection(context, this);

        mScanFilePath = null;
        mScanFileExt = null;
    }

    private String mScanFilePath;
    private String mScanFileExt;

    private final MediaScannerConnection mConnection;
    private final List<onMediaScannerCompleted> mListeners = new ArrayList<onMediaScannerCompleted>();
}
