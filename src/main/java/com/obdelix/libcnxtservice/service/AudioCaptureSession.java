/*
 * Media session that records audio. doInit builds a capture source and a file sink that writes a
 * fixed temporary file under the record directory, and connects the sink to the source. start and
 * stop drive the capture source, then post session events to the media API. When the sink reports
 * a finished scan, the callback posts a message to the main looper, whose handler calls each
 * registered scan-complete listener, so listeners always run on the main thread.
 */
package com.obdelix.libcnxtservice.service;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdelix.libcnxtservice.media.AudioCaptureSource;
import com.obdelix.libcnxtservice.media.AudioToFileSink;
import com.obdelix.libcnxtservice.media.MediaSessionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioCaptureSession extends MediaSessionBase {

    public static final String SAMPLE_PREFIX = "audiorecord";
    public static final String SAMPLE_PREFIX_IBR = "audioIBR";
    public static final String SAMPLE_PREFIX_NFR = "audioNFR";
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String FILE_EXTENSION = ".wav";
    /**
     * Computed once at class load from the external storage root, then passed to the sink as its
     * dump path.
     */
    public static final String RECORD_DIR_NAME =  Environment.getExternalStorageDirectory().toString() +  "/CnxtUSBTypeC/AudioRecord";

    /**
     * The only message code the handler acts on; it ignores every other code.
     */
    private static final int MSG_FILE_SCAN_COMPLETE = 1;

    public static final String IBRECORD_TEMP_FILE_NAME = "cnxtIBRecordCapture.tmp";
    public static final String RECORD_TEMP_FILE_NAME = "cnxtRecordCapture.tmp";
    public static final String NFRECORD_TEMP_FILE_NAME = "cnxtNFRecordCapture.tmp";
    private AudioCaptureSource mCaptureSource = null;
    /**
     * Iterated by the handler on the main looper and cleared by release().
     */
    private final List<onFileScanCompleteListener> mListeners = new ArrayList<>();

    public void addFileScanCompleteListener(onFileScanCompleteListener listener) {
        mListeners.add(listener);
    }


    public interface onFileScanCompleteListener {
        void onFileScanComplete();
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread reports
     * the scan.
     */
    public Handler mASRMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FILE_SCAN_COMPLETE:

                    for (onFileScanCompleteListener listener : mListeners) {
                        listener.onFileScanComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void sendScanCompleteMessage(String path, Uri uri) {
        // Only hands off to the main thread; the message carries no arguments and no object.
        mASRMsgHandler.sendMessage(mASRMsgHandler.obtainMessage(MSG_FILE_SCAN_COMPLETE, 0, 0, null));
    }


    @Override
    public boolean doInit(Map<String, Object> params) {
        mCaptureSource = (AudioCaptureSource) mMediaAPI.createMediaObject(AudioCaptureSource.class.getName(), null);

        Map<String, Object> sinkParams = new HashMap<>();
        sinkParams.put("INIT_KEY_DUMP_FILE_PATH", RECORD_DIR_NAME);
        sinkParams.put("INIT_KEY_STATIC_FILE_NAME", RECORD_TEMP_FILE_NAME);
        sinkParams.put("INIT_KEY_ENABLE_SCAN", false);
        AudioToFileSink fileSink = (AudioToFileSink) mMediaAPI.createMediaObject(AudioToFileSink.class.getName(), sinkParams);
        // The sink's callback goes through the handler instead of calling the listeners directly.
        fileSink.setScannerCompleteListener((path, uri) -> sendScanCompleteMessage(path, uri));

        addMediaSource(mCaptureSource);
        addMediaSink(fileSink);
        // Connect sink to source
        mMediaAPI.connectSinkToSource(fileSink, 0, mCaptureSource, 0, true);
        return true;
    }

    @Override
    public boolean isRunning() {
        // Before doInit, or after release, the session reports that it is not running.
        if (mCaptureSource != null) {
            return mCaptureSource.isRecording();
        }else{
            return false;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean prepare(Object object) {
        // Needs doInit first, because mCaptureSource is null until then.
        return mCaptureSource.prepare(object);
    }

    @Override
    public void release() {
        // The guard stops a repeated release, or a release before doInit, from calling stop() on a
        // null source.
        if (mCaptureSource != null) {
            stop();
        }
        mListeners.clear();
        mCaptureSource = null;
    }

    @Override
    public boolean seek(long l) {
        // Seeking is not supported for capture, so this always returns false.
        return false;
    }

    @Override
    public void start() {
        mCaptureSource.start();
        // Event 66 is posted only after the source has started. stop() posts 68 the same way.
        mMediaAPI.notifyMediaEventListener(this, 66, 0, 0, null);
    }

    @Override
    public void stop() {

        mCaptureSource.stop();
        mMediaAPI.notifyMediaEventListener(this, 68, 0, 0, null);
    }
}
