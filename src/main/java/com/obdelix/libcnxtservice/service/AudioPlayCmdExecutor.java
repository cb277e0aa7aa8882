/*
 * Answers playback queries for one AudioPlayerSource through the service command mechanism. The
 * static builders create commands tagged with a command id and an executor id. executeCommand then
 * fills each command's reply with the source's position or duration.
 */
package com.obdelix.libcnxtservice.service;

import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.media.AudioPlayerSource;

public class AudioPlayCmdExecutor extends MediaModuleCmdExecutorBase {
    public static final int CMD_ID_PROGRESS = 1;
    public static final int CMD_ID_DURATION = 2;
    private static final String TAG = "AudioPlayCmdExecutor";
    private AudioPlayerSource mSource;

    /**
     * AudioPlayCmdExecutor constructor
     */
    public AudioPlayCmdExecutor(AudioPlayerSource source) {
        super(source);
        mSource = source;
    }

    /**
     * Build service module command to get playback duration
     */
    public static ServiceModuleCommand buildPlaybackDurationCommand(int executorId) {
        // For example, buildPlaybackDurationCommand(3) yields command id 2 and executor id 3,
        // which executeCommand routes to getDuration().
        return new ServiceModuleCommand()
                .setCommandId(CMD_ID_DURATION)
                .setCommandExecutorId(executorId);
    }

    /**
     * Build service module command to get playback progress
     */
    public static ServiceModuleCommand buildPlaybackProgressCommand(int executorId) {
        return new ServiceModuleCommand()
                .setCommandId(CMD_ID_PROGRESS)
                .setCommandExecutorId(executorId);
    }


    @Override
    public boolean executeCommand(ServiceModuleCommand command) {
        // Any id other than 1 or 2 returns false, which tells the caller the command was not
        // handled.
        int cmd = command.getCommandId();

        switch (cmd) {
            case CMD_ID_PROGRESS: {
                // The reply is set on the command object itself; the boolean result only reports
                // that the command was handled.
                command.setReply(mSource.getPosition());
            }
            return true;
            case CMD_ID_DURATION: {
                command.setReply(mSource.getDuration());
            }
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        // executeCommand must not be called after this, because mSource is then null.
        mSource = null;
    }
}
