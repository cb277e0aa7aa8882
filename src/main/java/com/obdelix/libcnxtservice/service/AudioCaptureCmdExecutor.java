package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.media.AudioCaptureSource;

/**
 * Turns ServiceModuleCommand objects into calls on one AudioCaptureSource. The static builders tag
 * a new command with a command id and the executor id that should receive it; executeCommand
 * dispatches on that id, starting or stopping the source or writing its progress or sample length
 * into the command's reply. release drops the source reference, after which executeCommand has no
 * source to call.
 */
public class AudioCaptureCmdExecutor extends MediaModuleCmdExecutorBase {

    public static final int CMD_ID_START = 1;
    public static final int CMD_ID_STOP = CMD_ID_START + 1;
    public static final int CMD_ID_PROGRESS = CMD_ID_STOP + 1;
    /**
     * Ids run 1 to 4 by chaining: START 1, STOP 2, PROGRESS 3, SAMPLE_LENGTH 4.
     */
    public static final int CMD_ID_SAMPLE_LENGTH = CMD_ID_PROGRESS + 1;

    private AudioCaptureSource mSource;

    public AudioCaptureCmdExecutor (AudioCaptureSource source) {
        super (source);
        mSource = source;
    }

    public static ServiceModuleCommand buildStartCommand (int receiverId) {
        return new ServiceModuleCommand ().setCommandId (CMD_ID_START)
                .setCommandExecutorId (receiverId);
    }

    public static ServiceModuleCommand buildStopCommand (int receiverId) {
        return new ServiceModuleCommand ().setCommandId (CMD_ID_STOP)
                .setCommandExecutorId (receiverId);
    }

    public static ServiceModuleCommand buildProgressCommand (int receiverId) {
        return new ServiceModuleCommand ().setCommandId (CMD_ID_PROGRESS)
                .setCommandExecutorId (receiverId);
    }

    public static ServiceModuleCommand buildSampleLengthCommand (int receiverId) {
        return new ServiceModuleCommand ().setCommandId (CMD_ID_SAMPLE_LENGTH)
                .setCommandExecutorId (receiverId);
    }

    @Override
    public boolean executeCommand (ServiceModuleCommand cmd) {
        switch (cmd.getCommandId ()) {
        case CMD_ID_START:
            mSource.start ();
            break;

        case CMD_ID_STOP:
            mSource.stop ();
            break;

        case CMD_ID_PROGRESS:
            cmd.setReply (mSource.getProgress ());
            break;

        case CMD_ID_SAMPLE_LENGTH:
            cmd.setReply (mSource.sampleLength ());
            break;

        // Unknown ids return false so the caller can tell the command was not handled; each
        // handled id returns true.
        default:
            return false;
        }
        return true;
    }

    @Override
    public void release () {
        mSource = null;
    }
}
