package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioFileStoragePublisher;

/**
 * Interface to define a Plugin for the Audio FIle Storage SDK feature.
 */

public interface AudioFileStoragePlugin
{
    /**
     * Stops the audio file stream playback.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onStopPlayback()} method.
     */
    void stopPlayback();

    /**
     * Pauses the playback of the audio file stream.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onPause()} method.
     */
    void pausePlayback();

    /**
     * Gets the audio file stream volume.
     * The Audio File Storage Publisher should be notified of the current file storage path volume
     * gain through the {@link AudioFileStoragePublisher#onVolumeResult(boolean, int)} method.
     */
    void getVolume();

    /**
     * Sets the audio file stream volume. The volume range is 0 to 100.
     * @param volume Represents the new setting for the file stream volume as percentage.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onSetVolume(int)} method.
     */
    void setVolume(int volume);

    /**
     * Requests to switch to the previous audio file in the list.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onPlayBack(int, String)} method.
     */
    void previousTrack();

    /**
     * Requests to switch to the next audio file in the list.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onPlayBack(int, String)} method.
     */
    void nextTrack();

    /**
     * Gets the audio file Playback Switch status.
     * The Audio File Storage Publisher should be notified of the current Playback Switch through
     * the {@link AudioFileStoragePublisher#onPlaybackSwitchResult(boolean, int)} method.
     */
    void getPlaybackStatus();

    /**
     * Sets the audio file Playback Switch status.
     * @param enable If True requests to enable the Playback Switch, otherwise requests to disable.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onSetPlaybackSwitch(int)} method.
     */
    void setPlaybackSwitch(boolean enable);

    /**
     * Gets the play back position on the audio file stream.
     * The Audio File Storage Publisher should be notified of the current file position path through
     * the {@link AudioFileStoragePublisher#onPlaybackPositionResult(boolean, int)} method.
     */
    void getPlaybackTime();

    /**
     * Sets the playback position on the audio file stream.
     * @param time Represents the new setting for the play back position of the audio file stream.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onSetPlaybackTimeResult(boolean, int)} method.
     */
    void setPlaybackTime(int time);

    /**
     * Gets the file storage list order.
     * The Audio File Storage Publisher should be notified of the current list order setting through
     * the {@link AudioFileStoragePublisher#onFileListOrderResult(boolean, int)}.
     */
    void getFileListOrder();

    /**
     * Sets the file storage list order.
     * @param list_order Represents the new list order setting for the file storage.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onSetFileListOrder(int)} method.
     */
    void setFileListOrder(int list_order);

    /**
     * Gets the file storage list.
     * Start_index and end index are fixed and for the scope of value in this should be in
     * the range of 0-1024.
     * The Audio File Storage Publisher should be notified of the items in the list through
     * the {@link AudioFileStoragePublisher#onGetFileListResult(boolean, ArrayList)} method.
     */
    void getFileList(int start_index);

    /**
     * Gets the file list and returns star offset of file data, file size, and file status based on
     * file name and file ID.
     * The Audio File Storage Publisher should be notified of the items in the list through
     * the {@link AudioFileStoragePublisher#onFileInfoResult(boolean, String)} method.
     */
    void getFileInfo(int file_id, String file_name);

    /**
     * Sets the file stream playback index.
     * @param file_id Represents the file ID associated with this command.
     * @param file_name Represents an array of ASCII characters that are formed as a text string.
     * It represents the file name associated with this command.
     * @param index represents the playback index being set.
     *
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onPlayFileResult(int)} method.
     */
    void playFile(int file_id, String file_name, int index);


    /**
     * Deletes an audio file of a specified file_name field.
     * @param file_name represents the file name of the file you want to erase.
     *
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onDeleteFileResult(int)} method.
     */
    void deleteFile(String file_name);

    /**
     * Issues a complete erase of all data within file storage (audio or related files).
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onFormatStorageResult(int)} method.
     */
    void formatStorage();

    /**
     * Requests the state of an upload that was interrupted.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onGetUploadStateResult(int, int, int)} method.
     */
    void getUploadState(int file_id, int file_size);

    /**
     * Sets the playback position on the audio file stream.
     * @param file_id Represents the file ID associated with this command.
     * @param file_name Represents the file name associated with this command.
     * @param index Represents the playback position being set.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onSetPlaybackPosition(int)} method.
     */
    void setPlaybackPosition(int file_id,String file_name,int index);

    /**
     * Starts a file upload for firmware update or file store.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onStartFileUpload(int)} method.
     */
    void startFileUpload(int file_id, long file_size, String file_name);

    /**
     * End the file upload for firmware update or file store.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onEndFileUpload(int)} method.
     */
    void endFileUpload(int file_id, int initial_byte_index, long checksum);

    /**
     * Abort an upload that is in progress, Targets available upgrade that are done.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onAbortFileUpload(int)} method.
     */
    void abortFileUpload(int file_id, int byte_index);

    /**
     * Uploads a chunk of a file meant for either firmware update or file store operation.
     * The Audio File Storage Publisher should be notified of the result of this command through
     * the {@link AudioFileStoragePublisher#onUploadFileChunkResult(int)} method.
     */
    void uploadFileChunk(int file_id, int initial_byte_index, int max_chunk_size, long checksum, byte[] data);

    /**
     * Allow a generic command and payload to be sent.
     * @param command The {@link AudioFileStorageCommand} prepared to be sent.
     */
    void sendCommand(AudioFileStorageCommand command);

    /**
     * Allow a generic command and payload to be sent.
     * @param command The {@link AudioFileStorageCommand} prepared to be sent.
     * @param payload The additional payload to send with this command.
     */
    void sendCommand(AudioFileStorageCommand command, byte[] payload);

    /**
     * Gets the Audio File Storage publication manager.
     * @return The Audio File Storage Publisher.
     */
    AudioFileStoragePublisher getAudioFileStoragePublisher();

}
