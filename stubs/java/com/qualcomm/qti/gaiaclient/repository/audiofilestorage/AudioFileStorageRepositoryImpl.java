// Stands in for the GAIA client SDK's audio-file-storage repository (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.audiofilestorage;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioFileStorageSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SendAudioFileStorageCommandRequest;
import com.qualcomm.qti.gaiaclient.repository.CallbackRepository;

/** Sends audio-file-storage commands by id; responses, notifications and errors go to the callback. */
public final class AudioFileStorageRepositoryImpl extends CallbackRepository implements AudioFileStorageRepository {
    private static final String TAG = "AudioFileStorageRepository";
    private static final byte[] EMPTY = new byte[0];

    private final AudioFileStorageSubscriber subscriber = new AudioFileStorageSubscriber() {
        @Override
        public void onResponse(AudioFileStorageCommand command, byte[] payload) {
            if (callback != null) {
                callback.onAudioFileStorageResponse(command.getCommandId(), payload != null ? payload : EMPTY);
            }
        }

        @Override
        public void onNotification(AudioFileStorageCommand command, byte[] payload) {
            if (callback != null) {
                callback.onAudioFileStorageNotification(command.getCommandId(), payload != null ? payload : EMPTY);
            }
        }

        @Override
        public void onError(AudioFileStorageCommand command, Reason reason, int statusValue, byte[] payload) {
            if (callback != null) {
                callback.onAudioFileStorageError(command.getCommandId(), String.valueOf(reason), statusValue,
                        payload != null ? payload : EMPTY);
            }
        }
    };

    @Override
    protected Subscriber subscriber() {
        return subscriber;
    }

    @Override
    public void sendCommand(Context context, int commandId, byte[] payload) {
        AudioFileStorageCommand command = AudioFileStorageCommand.fromCommandId(commandId);
        if (command == null) {
            Log.w(TAG, "[sendCommand] unknown command id " + commandId);
            return;
        }
        GaiaClientService.getRequestManager().execute(context, new SendAudioFileStorageCommandRequest(command, payload));
    }
}
