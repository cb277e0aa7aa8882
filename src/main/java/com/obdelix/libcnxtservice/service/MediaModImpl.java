/*
 * Runs audio capture and playback for a media service module, driven by ServiceModuleCommand
 * objects. Static builders set a command id and, for prepare and seek, a config object or a long
 * argument. handleModuleCommand later reads that id back and calls the matching method on one of
 * two sessions, writing a 1L/0L reply for the state queries. doInit must succeed first: it creates
 * both sessions through the shared MediaAPI, forwards the capture scan-complete and playback
 * completion events to message listeners, and registers a command executor over the playback
 * source. release frees the capture session and then hands over to the base class.
 */
package com.obdelix.libcnxtservice.service;

import android.net.Uri;

import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.media.AudioCaptureConfig;
import com.obdelix.libcnxtservice.media.AudioPlayerConfig;
import com.obdelix.libcnxtservice.media.IMediaSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaModImpl extends MediaModuleBase {
    public static final String TAG = MediaModImpl.class.getSimpleName();

    /**
     * Category codes passed first to notifyMessageListener: FILESINK for the capture session's
     * scan-complete event, PLAYBACK for the playback session's completion.
     */
    public static final int MSG_CATEGORY_FILESINK = 0x84;
    public static final int MSG_CATEGORY_PLAYBACK = 0x88;

    /**
     * Message ids within those categories; the listeners wired in doInit send each one with
     * argument 0 and a null payload.
     */
    public static final int MSG_FILESINK_SCAN_COMPELETE = 0x0b;

    public static final int MSG_PLAYBACK_COMPLETED = 0x01;

    /**
     * Ids matched by the switch in handleModuleCommand; capture ids run 0x01-0x04 and playback ids
     * 0x05-0x0A, and any other id makes that method return false.
     */
    public static final int CMD_ID_PREPARE_CAPTURE = 0x01;
    public static final int CMD_ID_START_CAPTURE = 0x02;
    public static final int CMD_ID_STOP_CAPTURE = 0x03;
    public static final int CMD_ID_GET_IS_CAPTURE = 0x04;
    public static final int CMD_ID_PREPARE_PLAYBACK = 0x05;
    public static final int CMD_ID_START_PLAYBACK = 0x06;
    public static final int CMD_ID_STOP_PLAYBACK = 0x07;
    public static final int CMD_ID_PAUSE_PLAYBACK = 0x08;
    public static final int CMD_ID_GET_IS_PLAYBACK = 0x09;
    public static final int CMD_ID_SEEK_MUSIC_PLAYBACK = 0x0A;

    /**
     * Both stay null until doInit succeeds, and handleModuleCommand uses them without a null
     * check, so module commands must follow a successful doInit.
     */
    private AudioCaptureSession mCaptureSession = null;
    private AudioPlaybackSession mPlaybackSession = null;
    /**
     * Hides the base class's mSessions of the same name; getSessions is overridden to return this
     * list, which doInit fills with the capture session and then the playback session.
     */
    private final List<IMediaSession> mSessions = new ArrayList<>();

    public static ServiceModuleCommand buildCmdGetIsCapture() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_GET_IS_CAPTURE);

        return c;
    }

    public static ServiceModuleCommand buildCmdGetIsPlaying() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_GET_IS_PLAYBACK);

        return c;
    }

    public static ServiceModuleCommand buildCmdPausePlayback() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_PAUSE_PLAYBACK);

        return c;
    }

    /**
     * The position goes into the generic long argument; the seek case reads it back with getArg
     * and passes it to the playback session.
     */
    public static ServiceModuleCommand buildCmdPlaybackSeekMusic(long positionMillisec) {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_SEEK_MUSIC_PLAYBACK);
        c.setArg(positionMillisec);

        return c;
    }

    /**
     * The four values and a fixed true become an AudioCaptureConfig, which the prepare-capture
     * case passes unchanged to the capture session.
     */
    public static ServiceModuleCommand buildCmdPrepareCapture(int sampleRate, int numChannel,
                                                              int bytesPerSample, int msFrame) {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_PREPARE_CAPTURE);
        c.setInputParam(new AudioCaptureConfig(sampleRate, numChannel, bytesPerSample, msFrame,
                true));

        return c;
    }

    public static ServiceModuleCommand buildCmdPreparePlayback(Uri music) {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_PREPARE_PLAYBACK);
        c.setInputParam(new AudioPlayerConfig(music));

        return c;
    }

    public static ServiceModuleCommand buildCmdStartCapture() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_START_CAPTURE);

        return c;
    }

    public static ServiceModuleCommand buildCmdStartPlayback() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_START_PLAYBACK);

        return c;
    }

    public static ServiceModuleCommand buildCmdStopCapture() {
        ServiceModuleCommand c = new ServiceModuleCommand();
        c.setCommandId(CMD_ID_STOP_CAPTURE);

        return c;
    }

    /**
     * Sessions are created through the MediaAPI that the base doInit stores, so the super call has
     * to come first; when it returns false, nothing is created and false is returned.
     */
    @Override
    public boolean doInit(Map<String, Object> params) {
        SmartLog.d(TAG, "doInit: ");

        if (super.doInit(params)) {
            mCaptureSession =
                    (AudioCaptureSession) mMediaAPI.createMediaObject(AudioCaptureSession.class
                            .getName(), null);
            mCaptureSession.addFileScanCompleteListener(() -> notifyMessageListener(
                    MSG_CATEGORY_FILESINK, MSG_FILESINK_SCAN_COMPELETE, 0, null));
            mSessions.add(mCaptureSession);

            mPlaybackSession =
                    (AudioPlaybackSession) mMediaAPI.createMediaObject(AudioPlaybackSession.class
                            .getName(), null);
            // Only completion is forwarded to message listeners; the prepared, stopped and paused
            // callbacks do nothing.
            mPlaybackSession.addAudioPlaybackListener(new AudioPlaybackSession.IAudioPlaybackSessionListener() {
                @Override
                public void onPrepared() {
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onCompleted() {
                    notifyMessageListener(MSG_CATEGORY_PLAYBACK, MSG_PLAYBACK_COMPLETED, 0, null);
                }

                @Override
                public void onPaused() {
                }

            });
            mSessions.add(mPlaybackSession);

            // The executor is built over the playback session's play source; commands whose
            // executor id is not -1 go to the base handler instead of the switch below.
            addCmdExecutor(new AudioPlayCmdExecutor(mPlaybackSession.getPlaySource()));
            return true;
        }

        return false;
    }

    public AudioPlaybackSession getPlaybackSession() {
        return mPlaybackSession;
    }

    @Override
    public List<IMediaSession> getSessions() {
        return mSessions;
    }

    /**
     * For example, a command from buildCmdGetIsPlaying has id 0x09; with executor id -1 it gets
     * reply 1L while the playback session is running and 0L otherwise, and the method returns
     * true.
     */
    @Override
    public boolean handleModuleCommand(ServiceModuleCommand moduleCommand) {
        // -1: command is addressed to the module itself, not to a command executor
        if (moduleCommand.getCommandExecutorId() == -1) {
            boolean boolReturn = false;
            int nCmdId = moduleCommand.getCommandId();
            switch (nCmdId) {
                case CMD_ID_PREPARE_CAPTURE:
                    mCaptureSession.prepare(moduleCommand.getInputParam());
                    boolReturn = true;
                    break;
                case CMD_ID_START_CAPTURE:
                    mCaptureSession.start();
                    boolReturn = true;
                    break;
                case CMD_ID_STOP_CAPTURE:
                    mCaptureSession.stop();
                    boolReturn = true;
                    break;
                case CMD_ID_GET_IS_CAPTURE:
                    moduleCommand.setReply(mCaptureSession.isRunning() ? 1L : 0L);
                    boolReturn = true;
                    break;

                case CMD_ID_PREPARE_PLAYBACK:
                    mPlaybackSession.prepare(moduleCommand.getInputParam());
                    boolReturn = true;
                    break;

                case CMD_ID_START_PLAYBACK:
                    mPlaybackSession.start();
                    boolReturn = true;
                    break;

                case CMD_ID_STOP_PLAYBACK:
                    mPlaybackSession.stop();
                    boolReturn = true;
                    break;

                case CMD_ID_PAUSE_PLAYBACK:
                    mPlaybackSession.pause();
                    boolReturn = true;
                    break;

                case CMD_ID_GET_IS_PLAYBACK:
                    moduleCommand.setReply(mPlaybackSession.isRunning() ? 1L : 0L);
                    boolReturn = true;
                    break;

                case CMD_ID_SEEK_MUSIC_PLAYBACK:
                    mPlaybackSession.seek(moduleCommand.getArg());
                    boolReturn = true;
                    break;
            }
            return boolReturn;
        } else {
            return super.handleModuleCommand(moduleCommand);
        }
    }

    /**
     * Releases the capture session and nulls its field before the base release, so no capture
     * command may run afterwards.
     */
    @Override
    public void release() {
        SmartLog.d(TAG, "release: ");
        mCaptureSession.release();
        mCaptureSession = null;

        super.release();
    }
}
