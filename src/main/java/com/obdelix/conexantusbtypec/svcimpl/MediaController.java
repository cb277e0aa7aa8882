/*
 * Controls audio playback and capture for one screen. Playback goes either through an Android
 * MediaPlayer or through commands to a service module, chosen by mIsUseMediaPlayer, which defaults
 * to MediaPlayer. Capture always goes through module commands and leaves temp files in
 * AudioCaptureSession.RECORD_DIR_NAME. The expected capture order is prepareCapture, startCapture,
 * stopCapture(method) and then saveRecordedFile(method) with the same method. The one-argument
 * constructor leaves the module descriptor null, so only the MediaPlayer playback path and
 * hasTmpFile work without the two-argument constructor. Completion reaches listeners either from
 * the MediaPlayer or from a module message.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.obdelix.libcnxtservice.IServiceModuleMsgListener;
import com.obdelix.libcnxtservice.ServiceModuleArg;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.service.AudioCaptureSession;
import com.obdelix.libcnxtservice.service.AudioPlayCmdExecutor;
import com.obdelix.libcnxtservice.service.MediaModImpl;
import com.obdelix.libcnxtservice.service.MediaModuleDescriptor;
import com.obdelix.libcnxtservice.service.MediaSessionDescriptor;
import com.obdelix.libcnxtservice.service.MediaSourceDescriptor;
import com.obdelix.libcnxtservice.utils.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaController {
    private static final String TAG = "MediaController";
    private static final String DESC_NAME_SOURCE_AUDIOPLAYBACK = "AudioPlayerSource";
    /**
     * Lock shared by prepareCapture, startCapture and stopCapture, so temp-file deletes, renames
     * and capture commands don't interleave between threads.
     */
    private final Object mObjRecordSync = new Object();
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private MediaScanner mMediaScanner = null;
    /**
     * Built lazily on first query and then reused, with the module writing each new answer into
     * the command's reply.
     */
    private ServiceModuleCommand mPlaybackProgressCmd = null;
    private ServiceModuleCommand mPlaybackDurationCmd = null;
    private MediaModuleDescriptor mModuleDescriptor = null;
    /**
     * Source found in the descriptor by class name; stays null with the one-argument constructor
     * or when no source matches.
     */
    private MediaSourceDescriptor mPlaybackSource = null;
    private MediaPlayer mMediaPlayer = null;
    private boolean mIsUseMediaPlayer = true;//是否使用mediaPlayer播放

    /**
     * Registered only by the two-argument constructor; getModuleId reads the descriptor, which is
     * set in that case.
     */
    IServiceModuleMsgListener mSvcMsgListener = new IServiceModuleMsgListener() {
        @Override
        public String getId() {
            return "MEDIA_MOD_LISTENER";
        }

        @Override
        public String getModuleId() {
            return mModuleDescriptor.getModuleId();
        }

        @Override
        public void onMessage(int messageType, int subtype, int extra, ServiceModuleArg msgArg) {
            switch (messageType) {
                // Only message type 136 with subtype 1 is acted on, relayed as onCompleted to
                // every playback listener; every other message is ignored.
                case 136:
                    switch (subtype) {
                        case 1:
                            for (IAudioPlaybackListener playbackListener : mPlaybackListeners) {
                                if (subtype == 1)
                                    playbackListener.onCompleted();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Permanent and transient focus loss both pause; pausePlayback also abandons focus, so the
     * next startPlayback must win focus again. Other focus changes are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener mAfListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayback();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pausePlayback();
        }
    };

    private final List<IAudioPlaybackListener> mPlaybackListeners = new ArrayList<>();

    public interface IAudioPlaybackListener {
        void onCompleted();

        void onPrepared();

        void onPaused();

        void onStopped();
    }

    public MediaController(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaScanner = new MediaScanner(mContext);//初始化
        mMediaPlayer = new MediaPlayer();
        // In MediaPlayer mode, completion reaches listeners here rather than through the module
        // message.
        mMediaPlayer.setOnCompletionListener(mp -> {//现在用到mediaPlayer播放时，播放结束的回调监听处理
            for (IAudioPlaybackListener playbackListener : mPlaybackListeners) {
                playbackListener.onCompleted();
            }
        });
    }

    public MediaController(Context context, MediaModuleDescriptor moduleDescriptor) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mModuleDescriptor = moduleDescriptor;
        mMediaScanner = new MediaScanner(mContext);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(mp -> {
            for (IAudioPlaybackListener playbackListener : mPlaybackListeners) {
                playbackListener.onCompleted();
            }
        });

        //解析Descriptor
        final List<MediaSessionDescriptor> sessionList = mModuleDescriptor.getSessionDescriptors();
        // Scans every source of every session; if several match "AudioPlayerSource"
        // (case-insensitively), the last one wins.
        for (MediaSessionDescriptor desc : sessionList) {
            List<MediaSourceDescriptor> sourceDesc = desc.getSourceDescriptors();
            for (MediaSourceDescriptor srcDesc : sourceDesc) {
                if (srcDesc.getMediaObjectClassName().equalsIgnoreCase(DESC_NAME_SOURCE_AUDIOPLAYBACK)) {
                    mPlaybackSource = srcDesc;
                }
            }
        }

        //注册监听
        ServiceUtils.registerSvcModuleMsgListener(mSvcMsgListener);
    }

    public void addAudioPlaybackListener(IAudioPlaybackListener audioPlaybackListener) {
        mPlaybackListeners.add(audioPlaybackListener);
    }

    /**
     * MediaPlayer mode returns its duration directly; module mode sends the cached command and
     * returns the reply it holds afterwards.
     */
    public long getPlaybackDuration() {
        if (mIsUseMediaPlayer){
            return mMediaPlayer.getDuration();
        }
        if (mPlaybackDurationCmd == null) {
            mPlaybackDurationCmd = AudioPlayCmdExecutor.buildPlaybackDurationCommand(mPlaybackSource.getSourceId());
        }
        ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), mPlaybackDurationCmd);
        return mPlaybackDurationCmd.getReply();
    }

    public long getPlaybackProgress() {
        if (mIsUseMediaPlayer){
            return mMediaPlayer.getCurrentPosition();
        }
        if (mPlaybackProgressCmd == null) {
            mPlaybackProgressCmd = AudioPlayCmdExecutor.buildPlaybackProgressCommand(mPlaybackSource.getSourceId());
        }
        ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), mPlaybackProgressCmd);
        return mPlaybackProgressCmd.getReply();
    }

    /**
     * Method 11 and 12 each look for their own temp name; any other value checks the generic
     * capture file.
     */
    public boolean hasTmpFile(int method) {
        File tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtRecordCapture.tmp");
        if (method == 11) //NFR
            tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtNFRecordCapture.tmp");
        else if (method == 12) //IBR
            tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtIBRecordCapture.tmp");
        return tmpFile.exists();
    }

    public boolean isPlaying() {
        if (mIsUseMediaPlayer){
            return mMediaPlayer.isPlaying();
        }
        // Only a reply of exactly 1 counts as playing.
        ServiceModuleCommand cmd = MediaModImpl.buildCmdGetIsPlaying();
        ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), cmd);
        return cmd.getReply() == 1;
    }

    public boolean isRecording() {
        ServiceModuleCommand cmd = MediaModImpl.buildCmdGetIsCapture();
        ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), cmd);
        return (cmd.getReply() == 1);
    }

    /**
     * Focus is dropped in both modes, but listeners get onPaused only in MediaPlayer mode.
     */
    public void pausePlayback() {
        mAudioManager.abandonAudioFocus(mAfListener);
        if (mIsUseMediaPlayer){
            mMediaPlayer.pause();
            for (IAudioPlaybackListener playbackListener : mPlaybackListeners) {
                playbackListener.onPaused();
            }
        }else {
            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdPausePlayback());
        }
    }

    public void prepareCapture(int source, int effect, int encoding, int format, int method) {
        synchronized (mObjRecordSync) {
            // Deletes the generic temp file every time, and for method 11 or 12 also that method's
            // file, so stopCapture and saveRecordedFile can't pick up an earlier recording.
            File tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtRecordCapture.tmp");
            if (tmpFile.exists())
                tmpFile.delete();
            if (method == 11) //NFR
                tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtNFRecordCapture.tmp");
            else if (method == 12) //IBR
                tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtIBRecordCapture.tmp");
            else
                tmpFile = null;
            if (tmpFile != null && tmpFile.exists())
                tmpFile.delete();

            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdPrepareCapture(source, effect, encoding, format));
        }
    }

    /**
     * MediaPlayer mode resets, loads the file, prepares synchronously and rewinds, returning false
     * only on IOException; other exceptions propagate. Module mode parses the name as a Uri and
     * returns the command's result.
     */
    public boolean preparePlayback(String fileName) {
        if (mIsUseMediaPlayer){
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(fileName);
                mMediaPlayer.prepare();
                mMediaPlayer.seekTo(0);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else {
            Uri fileUri = Uri.parse(fileName);
            return ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdPreparePlayback(fileUri));
        }
        return true;
    }

    /**
     * Unregisters only when a descriptor exists, since only then was the listener registered; the
     * released MediaPlayer can't be used again.
     */
    public void release() {
        SmartLog.d(TAG, "release: ");
        if (mModuleDescriptor != null)
            ServiceUtils.unregisterSvcModuleMsgListener(mSvcMsgListener);
        mPlaybackListeners.clear();
        mMediaScanner.release();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    /**
     * Acts only in MediaPlayer mode; reset returns the player to idle, so preparePlayback must run
     * before the next startPlayback.
     */
    public void resetPlayback() {
        if (mIsUseMediaPlayer){
            if (mMediaPlayer != null){
                if (isPlaying()){
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
            }
        }
    }

    /**
     * Renames the method's temp file to a permanent .wav named by prefix plus a 14-digit
     * yyyyMMddHHmmss timestamp, e.g. method 11 gives "audioNFR" followed by the timestamp and
     * ".wav". It returns true only when the rename succeeds, which also starts an async media
     * scan.
     */
    public boolean saveRecordedFile(int method) {
        boolean saved = false;
        File tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtRecordCapture.tmp");
        if (method == 11) //NFR
            tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtNFRecordCapture.tmp");
        else if (method == 12) //IBR
            tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtIBRecordCapture.tmp");

        if (tmpFile.exists()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String name = formatter.format(curDate);
            StringBuilder permPath = new StringBuilder();
            if (method == 11) //NFR
                permPath.append("audioNFR").append(name).append(".wav");
            else if (method == 12) //IBR
                permPath.append("audioIBR").append(name).append(".wav");
            else
                permPath.append("audiorecord").append(name).append(".wav");
            File permFile = new File(AudioCaptureSession.RECORD_DIR_NAME, permPath.toString());
            if ((tmpFile.exists() || permFile.exists()) && !tmpFile.isDirectory()) {
                // Path name matches existing file or directory
                boolean success = tmpFile.renameTo(permFile);
                if (success) {
                    saved = true;
                    mMediaScanner.scanAsync(permFile.getPath(), ".wav");
                }
            }
        }

        return saved;
    }

    /**
     * 播放进度拖拽
     */
    public void seekMusic(long position) {
        if (mIsUseMediaPlayer){
            // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed.
            mMediaPlayer.seekTo((int) position);
        }else {
            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdPlaybackSeekMusic(position));
        }
    }

    /**
     * Takes effect on the next playback call; nothing loaded in the other backend is moved across.
     */
    public void setIsUseMediaPlayer(boolean isUseMediaPlayer) {
        this.mIsUseMediaPlayer = isUseMediaPlayer;
    }

    public void startCapture() {
        synchronized (mObjRecordSync) {
            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdStartCapture());
        }
    }

    /**
     * Call this to start playback
     */
    public void startPlayback() {
        // Asks for lasting focus on the music stream; if it is refused, playback doesn't start and
        // no listener is told.
        int result = mAudioManager.requestAudioFocus(mAfListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        if (mIsUseMediaPlayer){
            mMediaPlayer.start();
        }else {
            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdStartPlayback());
        }
    }

    /**
     * After stopping, methods 11 and 12 move the generic temp file to their own name so hasTmpFile
     * and saveRecordedFile with the same method find it; a failed rename is only logged.
     */
    public void stopCapture(int method) {
        synchronized (mObjRecordSync) {
            ServiceUtils.svcModuleCmd(mModuleDescriptor.getModuleId(), MediaModImpl.buildCmdStopCapture());
            File tmpFile = new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtRecordCapture.tmp");
            if (tmpFile.exists()) {
                if (method == 11) {
                    //NFR
                    boolean success = tmpFile.renameTo(new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtNFRecordCapture.tmp"));
                    if (!success)
                        Log.e(TAG, "stopCapture: tmpFile rename to NFR file error");
                } else if (method == 12) {
                    //IBR
                    boolean success = tmpFile.renameTo(new File(AudioCaptureSession.RECORD_DIR_NAME, "cnxtIBRecordCapture.tmp"));
                    if (!success)
                        Log.e(TAG, "stopCapture: tmpFile rename to IBR file error");
                }
            }
        }
    }
}
