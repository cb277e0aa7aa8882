/*
 * Turns audio file storage requests (uploads, deletion, playback control, volume, file listing and
 * formatting) into GAIA V3 command packets, and publishes what the device sends back. Each public
 * request method range-checks its arguments and logs and returns without sending if any check
 * fails. It then packs a little-endian payload with the putUInt helpers or
 * buildStorageAreaAndFileNamePayload and passes it to sendCommand, which picks the sendPacket
 * variant. Incoming responses, notifications, errors and send failures are mapped back to an
 * AudioFileStorageCommand by command ID and handed to one publisher. That publisher is registered
 * with the PublicationManager in onStarted and unregistered in onStopped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.Parameters;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioFileStoragePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioFileStoragePublisher;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.nio.charset.StandardCharsets;

import unnamed.StringUtil;

/**
 * <p>Implements audio file storage features relying on GAIA V3 protocol.</p>
 */
public class V3AudioFileStoragePlugin extends V3QTILPlugin implements AudioFileStoragePlugin {

    private static final String TAG = "V3AudioFileStoragePlugin";

    // GAIA transport overhead
    private static final int GAIA_TRANSPORT_OVERHEAD_BYTES = 8;

    // Payload headers for command formatting
    private static final int STORAGE_AREA_FILE_NAME_HEADER_BYTES = 2;
    /**
     * The start-upload header is a 2-byte id, a 4-byte file size and a 1-byte name length, so the
     * name bytes begin at offset 7.
     */
    private static final int START_UPLOAD_PAYLOAD_HEADER_BYTES = 7;
    /**
     * The chunk header is id, upload id and packet sequence (2 bytes each), a 4-byte offset and a
     * 2-byte data length, so the chunk data begins at offset 12.
     */
    private static final int UPLOAD_CHUNK_PAYLOAD_HEADER_BYTES = 12;

    // Limits for file names
    private static final int MAX_START_FILE_NAME_BYTES = 240;
    /**
     * buildStorageAreaAndFileNamePayload takes its name limit from this budget by subtracting its
     * own 2-byte header and the caller's trailing bytes; for example, playFile gets 248 - 2 - 1 =
     * 245 name bytes.
     */
    private static final int MAX_STORAGE_FILE_NAME_BYTES = 248;

    // Numeric limits
    private static final int MAX_UINT16 = 65535;
    /**
     * This is held as a long because 4,294,967,295 exceeds the int range, and the 32-bit fields
     * (file size, offset, checksum) are therefore passed as long.
     */
    private static final long MAX_UINT32 = 4294967295L;

    // Timeout used when formatting the storage.
    private static final long FORMAT_STORAGE_TIMEOUT_MS = 20000L;

    /**
     * Created once per plugin in the constructor; getAudioFileStoragePublisher returns this same
     * instance, and the event handlers publish through it.
     */
    private final AudioFileStoragePublisher mAudioFileStoragePublisher;
    private final PublicationManager mPublicationManager;

    /**
     * <p>Constructor used when a {@link GaiaSender} object is available.</p>
     *
     * @param sender Component allowing the plugin to send GAIA packets.
     */
    public V3AudioFileStoragePlugin(@NonNull final GaiaSender sender) {
        // Delegates to the second constructor with the service-wide PublicationManager.
        this(sender, GaiaClientService.getPublicationManager());
    }

    /**
     * <p>Constructor allowing to pass a custom instance of the {@link PublicationManager} object.</p>
     *
     * @param sender             Component allowing the plugin to send GAIA packets.
     * @param publicationManager Component publishing events to the user interface.
     */
    public V3AudioFileStoragePlugin(@NonNull final GaiaSender sender, @NonNull final PublicationManager publicationManager) {
        super(QTILFeature.AUDIO_FILE_STORAGE, sender);
        mAudioFileStoragePublisher = new AudioFileStoragePublisher();
        mPublicationManager = publicationManager;
    }

    /**
     * <p>Checks whether the length of the given value can be coded on a UINT8.</p>
     *
     * @param length Length to check.
     * @return <code>true</code> if <code>length</code> is lower than the byte limit,
     * <code>false</code> if greater than 255.
     */
    private static boolean isUInt8(final int length) {
        // Accepts 0 to 255 inclusive, so negative values are rejected instead of being written as
        // a wrapped byte (for example, -1 would become 0xFF).
        return length >= 0 && length <= 0xFF;
    }

    /**
     * <p>Checks whether the length of the given value can be coded on a UINT32.</p>
     *
     * @param length Length to check.
     * @return <code>true</code> if <code>length</code> is lower than the byte limit,
     * <code>false</code> if greater than 4,294,967,295.
     */
    private static boolean isUInt32(final long length) {
        return length >= 0 && length <= MAX_UINT32;
    }

    /**
     * <p>Checks whether the length of the given value can be coded on a UINT16.</p>
     *
     * @param length Length to check.
     * @return <code>true</code> if <code>length</code> is lower than the byte limit,
     * <code>false</code> if greater than 65535.
     */
    private static boolean isUInt16(final int length) {
        return length >= 0 && length <= MAX_UINT16;
    }

    /**
     * <p>Writes a 16-bit integer to a byte array in Little Endian order.</p>
     *
     * @param value  The integer value to write (will be truncated to 16 bits).
     * @param output The byte array to write to.
     * @param offset The offset in the array to start writing.
     */
    private static void putUInt16LE(int value, final byte[] output, int offset) {
        // Writes the low byte first: 0x1234 is stored as 0x34 followed by 0x12.
        output[offset] = (byte) (value & 0xFF);
        output[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /**
     * <p>Writes a 32-bit integer to a byte array in Little Endian order.</p>
     *
     * @param value  The long value to write (will be truncated to 32 bits).
     * @param output The byte array to write to.
     * @param offset The offset in the array to start writing.
     */
    private static void putUInt32LE(long value, final byte[] output, int offset) {
        // For example, 0x01020304 is stored as 04 03 02 01, and any bits above the low 32 are
        // dropped.
        output[offset] = (byte) (value & 0xFF);
        output[offset + 1] = (byte) ((value >> 8) & 0xFF);
        output[offset + 2] = (byte) ((value >> 16) & 0xFF);
        output[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }

    /**
     * <p>Constructs a byte array containing a storage area ID followed by an encoded filename.</p>
     * <p>The generated structure is: [Storage Area (1 byte)] [Name Length (1 byte)] [Name Bytes...]</p>
     *
     * <p>The total length of the resulting array is {@code 2 + fileName.length}.</p>
     *
     * @param logTag            The log tag to print in case of errors.
     * @param storageArea       The targeted storage area identified on a byte.
     * @param fileName          The target to identify.
     * @param maxPayloadHeaders Number of payload bytes to reserve after the file name.
     * @return The structured payload, or {@code null} if validation fails.
     */
    @Nullable
    private byte[] buildStorageAreaAndFileNamePayload(final String logTag,
                                                      final int storageArea,
                                                      final String fileName,
                                                      final int maxPayloadHeaders) {
        // The storage area is written as a single byte, so anything outside 0 to 255 aborts with
        // null.
        if (!isUInt8(storageArea)) {
            Log.w(TAG, logTag + " Invalid storageArea: " + storageArea);
            return null;
        }

        // A null name is treated as an empty one, which produces a length byte of 0 and no name
        // bytes.
        final byte[] fileNameBytes = fileName != null ? fileName.getBytes(StandardCharsets.UTF_8) : new byte[0];

        // The limit counts UTF-8 bytes, not characters, so multi-byte characters use it up faster.
        // With 0 trailing bytes (getFileInfo) it is 246, and with 2 (setPlaybackPosition) it is
        // 244.
        final int maxFileNameBytes = MAX_STORAGE_FILE_NAME_BYTES - STORAGE_AREA_FILE_NAME_HEADER_BYTES - maxPayloadHeaders;
        if (fileNameBytes.length > maxFileNameBytes) {
            Log.w(TAG, logTag + " File name too long (bytes): " + fileNameBytes.length + " > " + maxFileNameBytes);
            return null;
        }

        // The array holds exactly the 2 header bytes plus the name; callers that need trailing
        // fields copy it into a larger array.
        final byte[] payload = new byte[STORAGE_AREA_FILE_NAME_HEADER_BYTES + fileNameBytes.length];
        BytesUtils.setUINT8(storageArea, payload, 0);
        BytesUtils.setUINT8(fileNameBytes.length, payload, 1);
        System.arraycopy(fileNameBytes, 0, payload, 2, fileNameBytes.length);

        return payload;
    }

    @Override
    public void abortFileUpload(final int id, final int errorCode) {
        // Both values go into 16-bit fields, so each must be in 0 to 65535.
        if (!isUInt16(id) || !isUInt16(errorCode)) {
            Log.w(TAG, "[abortFileUpload] Invalid parameters.");
            return;
        }

        // Layout: id in bytes 0-1 and errorCode in bytes 2-3, each little-endian.
        final byte[] payload = new byte[4];
        putUInt16LE(id, payload, 0);
        putUInt16LE(errorCode, payload, 2);

        sendCommand(AudioFileStorageCommand.ABORT_FILE_UPLOAD, payload);
    }

    @Override
    public void deleteFile(@NonNull final String fileName) {
        // A null name becomes empty here and is then rejected by the empty check that follows.
        final byte[] fileNameBytes = fileName != null ? fileName.getBytes(StandardCharsets.UTF_8) : new byte[0];

        if (fileNameBytes.length == 0) {
            Log.w(TAG, "[deleteFile] fileName is empty.");
            return;
        }

        // This evaluates to 248 - 2 + 1 = 247 bytes. Adding the 1-byte length prefix, the payload
        // can reach 248 bytes.
        final int maxFileNameBytes = MAX_STORAGE_FILE_NAME_BYTES - STORAGE_AREA_FILE_NAME_HEADER_BYTES + 1;
        if (fileNameBytes.length > maxFileNameBytes) {
            Log.w(TAG, "[deleteFile] fileName too long (bytes): " + fileNameBytes.length + " > " + maxFileNameBytes);
            return;
        }

        // The delete payload has no storage-area byte, only a length byte followed by the UTF-8
        // name.
        final byte[] payload = new byte[fileNameBytes.length + 1];
        BytesUtils.setUINT8(fileNameBytes.length, payload, 0);
        System.arraycopy(fileNameBytes, 0, payload, 1, fileNameBytes.length);

        sendCommand(AudioFileStorageCommand.DELETE_FILE, payload);
    }

    @Override
    public void endFileUpload(final int id, final int errorCode, final long checksum) {
        // The checksum must fit an unsigned 32-bit field, which is why it is taken as a long.
        if (!isUInt16(id) || !isUInt16(errorCode) || !isUInt32(checksum)) {
            Log.w(TAG, "[endFileUpload] Invalid parameters.");
            return;
        }

        // Layout: id at bytes 0-1, errorCode at 2-3 and checksum at 4-7, all little-endian.
        final byte[] payload = new byte[8];
        putUInt16LE(id, payload, 0);
        putUInt16LE(errorCode, payload, 2);
        putUInt32LE(checksum, payload, 4);

        sendCommand(AudioFileStorageCommand.END_FILE_UPLOAD, payload);
    }

    @Override
    public void formatStorage() {
        // Goes through the FORMAT_STORAGE branch of sendCommand, which sends with its own
        // Parameters and the longer timeout.
        sendCommand(AudioFileStorageCommand.FORMAT_STORAGE);
    }

    @NonNull
    @Override
    public AudioFileStoragePublisher getAudioFileStoragePublisher() {
        return mAudioFileStoragePublisher;
    }

    @Override
    public void getFileInfo(final int storageArea, @NonNull final String fileName) {
        // Reserves no trailing bytes, so the name may use the full 246-byte limit.
        final byte[] payload = buildStorageAreaAndFileNamePayload("[getFileInfo]", storageArea, fileName, 0);

        // A null result means validation already failed and was logged, so nothing is sent.
        if (payload == null) {
            return;
        }

        sendCommand(AudioFileStorageCommand.GET_FILE_INFO, payload);
    }

    @Override
    public void getFileList(final int storageArea) {
        if (!isUInt8(storageArea)) {
            StringUtil.logInvalid(storageArea, "[getFileList] Invalid storageArea: ", TAG);
            return;
        }

        // The range check above makes the single-byte cast lossless.
        sendCommand(AudioFileStorageCommand.GET_FILE_LIST, new byte[]{(byte) storageArea});
    }

    @Override
    public void getFileListOrder() {
        sendCommand(AudioFileStorageCommand.GET_FILE_LIST_ORDER);
    }

    @Override
    public void getPlaybackStatus() {
        sendCommand(AudioFileStorageCommand.GET_PLAYBACK_STATUS);
    }

    @Override
    public void getPlaybackTime() {
        sendCommand(AudioFileStorageCommand.GET_PLAYBACK_TIME);
    }

    @Override
    public void getUploadState(int fileId, int uploadId) {
        if (!isUInt16(fileId) || !isUInt16(uploadId)) {
            Log.w(TAG, "[getUploadState] Invalid parameters.");
            return;
        }

        // Layout: fileId at bytes 0-1 and uploadId at 2-3, little-endian.
        final byte[] payload = new byte[4];
        putUInt16LE(fileId, payload, 0);
        putUInt16LE(uploadId, payload, 2);
        sendCommand(AudioFileStorageCommand.GET_UPLOAD_STATE, payload);
    }

    @Override
    public void getVolume() {
        sendCommand(AudioFileStorageCommand.GET_VOLUME);
    }

    @Override
    public void nextTrack() {
        sendCommand(AudioFileStorageCommand.NEXT_TRACK);
    }

    @Override
    public void onError(@NonNull final ErrorPacket errorPacket, @Nullable final CommandPacket request) {
        // Error packets whose command ID has no AudioFileStorageCommand are logged and dropped
        // without publishing.
        final AudioFileStorageCommand command = AudioFileStorageCommand.fromCommandId(errorPacket.getCommand());

        if (command == null) {
            Log.w(TAG, "[onError] Unknown command: " + errorPacket.getCommand());
            return;
        }

        // The V3 error status becomes a Reason, while the raw status value and payload are
        // forwarded unchanged for subscribers to interpret.
        final Reason reason = Reason.valueOf(errorPacket.getV3ErrorStatus());
        mAudioFileStoragePublisher.publishError(command, reason, errorPacket.getStatusValue(), errorPacket.getPayload());
    }

    @Override
    public void onFailed(@NonNull final GaiaPacket request, final Reason reason) {
        // Only a V3Packet exposes a command ID that can be mapped back to an
        // AudioFileStorageCommand; any other packet is only logged.
        if (request instanceof V3Packet) {
            final V3Packet packet = (V3Packet) request;
            final AudioFileStorageCommand command = AudioFileStorageCommand.fromCommandId(packet.getCommand());

            if (command == null) {
                Log.w(TAG, "[onFailed] Unknown command: " + packet.getCommand());
                return;
            }

            // A local send failure has no device status or payload, so -1 and null are published
            // in their place alongside the Reason.
            mAudioFileStoragePublisher.publishError(command, reason, -1, null);
        } else {
            Log.w(TAG, "[onFailed] Packet is not a V3Packet.");
        }
    }

    @Override
    public void onNotification(@NonNull final NotificationPacket notificationPacket) {
        final AudioFileStorageCommand command = AudioFileStorageCommand.fromCommandId(notificationPacket.getCommand());

        if (command == null) {
            Log.w(TAG, "[onNotification] Unknown command: " + notificationPacket.getCommand());
            return;
        }

        // The notification data is forwarded raw; decoding is left to the publisher or its
        // subscribers.
        mAudioFileStoragePublisher.publishNotification(command, notificationPacket.getData());
    }

    @Override
    public void onResponse(@NonNull final ResponsePacket responsePacket, @NonNull final CommandPacket request) {
        final AudioFileStorageCommand command = AudioFileStorageCommand.fromCommandId(responsePacket.getCommand());

        if (command == null) {
            Log.w(TAG, "[onResponse] Unknown command: " + responsePacket.getCommand());
            return;
        }

        // The response data is forwarded raw for the command that the response ID maps to.
        mAudioFileStoragePublisher.publishResponse(command, responsePacket.getData());
    }

    @Override
    public void onStarted() {
        // Subscribers receive events only after this registration. A plugin that is never started
        // still sends commands, but its publications reach no registered subscriber.
        mPublicationManager.register(mAudioFileStoragePublisher);
    }

    @Override
    public void onStopped() {
        // Reverses the registration from onStarted so the publisher stops delivering events.
        mPublicationManager.unregister(mAudioFileStoragePublisher);
    }

    @Override
    public void pausePlayback() {
        sendCommand(AudioFileStorageCommand.PAUSE_PLAYBACK);
    }

    @Override
    public void playFile(final int storageArea, @NonNull final String fileName, final int initialPositionMs) {
        // The position is appended as a single byte, so only values 0 to 255 pass.
        if (!isUInt8(initialPositionMs)) {
            Log.w(TAG, "[playFile] Invalid parameters.");
            return;
        }

        // Reserves 1 trailing byte for the position, which limits the name to 245 bytes.
        final byte[] storageAreaAndFileNamePayload = buildStorageAreaAndFileNamePayload(
                "[playFile]",
                storageArea,
                fileName,
                1
        );

        if (storageAreaAndFileNamePayload == null) {
            return;
        }

        // Copies the area and name bytes and appends the position; for example, area 1, name "a"
        // and position 10 give 01 01 61 0A.
        final byte[] payload = new byte[storageAreaAndFileNamePayload.length + 1];
        System.arraycopy(storageAreaAndFileNamePayload, 0, payload, 0, storageAreaAndFileNamePayload.length);
        BytesUtils.setUINT8(initialPositionMs, payload, storageAreaAndFileNamePayload.length);

        sendCommand(AudioFileStorageCommand.PLAY_FILE, payload);
    }

    @Override
    public void previousTrack() {
        sendCommand(AudioFileStorageCommand.PREVIOUS_TRACK);
    }

    @Override
    public void sendCommand(@NonNull final AudioFileStorageCommand command) {
        // A null payload makes the two-argument overload send the command ID alone.
        sendCommand(command, null);
    }

    @Override
    public void sendCommand(
            @NonNull final AudioFileStorageCommand command,
            @Nullable final byte[] payload
    ) {
        // Guards callers that ignore the NonNull annotation.
        if (command == null) {
            Log.w(TAG, "[sendCommand] command is null");
            return;
        }

        // Format storage is sent with its own Parameters, including FORMAT_STORAGE_TIMEOUT_MS (20
        // s), rather than the defaults used below. The flag meanings are defined by Parameters.
        if (command == AudioFileStorageCommand.FORMAT_STORAGE) {
            final Parameters parameters = new Parameters(
                    true,
                    true,
                    false,
                    false,
                    null,
                    FORMAT_STORAGE_TIMEOUT_MS
            );

            sendPacket(command.getCommandId(), payload, parameters);
            return;
        }

        // Null and zero-length payloads are treated the same and sent as a bare command.
        if (payload == null || payload.length == 0) {
            sendPacket(command.getCommandId());
        } else {
            sendPacket(command.getCommandId(), payload);
        }
    }

    @Override
    public void setFileListOrder(final int order) {
        // The order is sent as one byte, so only 0 to 255 are accepted.
        if (!isUInt8(order)) {
            StringUtil.logInvalid(order, "[setFileListOrder] Invalid order: ", TAG);
            return;
        }

        sendCommand(AudioFileStorageCommand.SET_FILE_LIST_ORDER, new byte[]{(byte) order});
    }

    @Override
    public void setPlaybackPosition(final int storageArea, @NonNull final String fileName, final int position) {
        // The position is appended as a 2-byte little-endian field, so it must be in 0 to 65535.
        if (!isUInt16(position)) {
            Log.w(TAG, "[setPlaybackPosition] Invalid parameters.");
            return;
        }

        // Reserves 2 trailing bytes for the position, which limits the name to 244 bytes.
        final byte[] storageAreaAndFileNamePayload = buildStorageAreaAndFileNamePayload(
                "[setPlaybackPosition]",
                storageArea,
                fileName,
                2
        );

        if (storageAreaAndFileNamePayload == null) {
            return;
        }

        // For example, position 300 (0x012C) is appended as 2C 01 after the area and name bytes.
        final byte[] payload = new byte[storageAreaAndFileNamePayload.length + 2];
        System.arraycopy(storageAreaAndFileNamePayload, 0, payload, 0, storageAreaAndFileNamePayload.length);
        putUInt16LE(position, payload, storageAreaAndFileNamePayload.length);

        sendCommand(AudioFileStorageCommand.SET_PLAYBACK_POSITION, payload);
    }

    @Override
    public void setPlaybackSwitch(final boolean enabled) {
        // Encodes true as 1 and false as 0 in a single byte.
        sendCommand(AudioFileStorageCommand.PLAYBACK_SWITCH, new byte[]{(byte) (enabled ? 1 : 0)});
    }

    @Override
    public void setPlaybackTime(final int time) {
        // The time is sent as one byte, so only 0 to 255 are accepted.
        if (!isUInt8(time)) {
            StringUtil.logInvalid(time, "[setPlaybackTime] Invalid time value: ", TAG);
            return;
        }

        sendCommand(AudioFileStorageCommand.SET_PLAYBACK_TIME, new byte[]{(byte) time});
    }

    @Override
    public void setVolume(final int volume) {
        // The allowed range is narrower than a byte: only 0 to 100 pass.
        if (volume < 0 || volume > 100) {
            StringUtil.logInvalid(volume, "[setVolume] Invalid volume: ", TAG);
            return;
        }

        sendCommand(AudioFileStorageCommand.SET_VOLUME, new byte[]{(byte) volume});
    }

    @Override
    public void startFileUpload(int id, long fileSize, @NonNull String fileName) {
        // The id fills a 16-bit field at bytes 0-1.
        if (!isUInt16(id)) {
            StringUtil.logInvalid(id, "[startFileUpload] Invalid fileIndex: ", TAG);
            return;
        }

        if (!isUInt32(fileSize)) {
            Log.w(TAG, "[startFileUpload] Invalid fileSize: " + fileSize);
            return;
        }

        // A null name becomes empty, and unlike deleteFile an empty name is still sent here, with
        // a length byte of 0.
        final byte[] fileNameBytes = fileName != null ? fileName.getBytes(StandardCharsets.UTF_8) : new byte[0];

        // This fixed 240-byte limit caps the payload at 7 + 240 = 247 bytes.
        final int maxFileNameBytes = MAX_START_FILE_NAME_BYTES;
        if (fileNameBytes.length > maxFileNameBytes) {
            Log.w(TAG, "[startFileUpload] File name too long (bytes): " + fileNameBytes.length + " > " + maxFileNameBytes);
            return;
        }

        // Layout: id at bytes 0-1, fileSize at 2-5, name length at 6 and name from 7 onward.
        final byte[] payload = new byte[START_UPLOAD_PAYLOAD_HEADER_BYTES + fileNameBytes.length];
        putUInt16LE(id, payload, 0);
        putUInt32LE(fileSize, payload, 2);
        BytesUtils.setUINT8(fileNameBytes.length, payload, 6);
        System.arraycopy(fileNameBytes, 0, payload, 7, fileNameBytes.length);

        sendCommand(AudioFileStorageCommand.START_FILE_UPLOAD, payload);
    }

    @Override
    public void stopPlayback() {
        sendCommand(AudioFileStorageCommand.STOP_PLAYBACK);
    }

    @Override
    public void uploadFileChunk(
            final int id,
            final int uploadId,
            final int packetSequence,
            final long offset,
            @NonNull final byte[] data
    ) {
        // Each header field is checked against the width it is written into: three 16-bit fields
        // and one 32-bit offset.
        if (!isUInt16(id) || !isUInt16(uploadId) || !isUInt16(packetSequence) || !isUInt32(offset)) {
            Log.w(TAG, "[uploadFileChunk] Invalid parameters.");
            return;
        }

        // An empty chunk is rejected, so every sent chunk carries at least one data byte.
        if (data == null || data.length == 0) {
            Log.w(TAG, "[uploadFileChunk] chunkData is null or empty.");
            return;
        }

        // Layout: id at 0-1, uploadId at 2-3, packetSequence at 4-5, offset at 6-9, data length at
        // 10-11 and data from 12.
        final byte[] payload = new byte[UPLOAD_CHUNK_PAYLOAD_HEADER_BYTES + data.length];
        putUInt16LE(id, payload, 0);
        putUInt16LE(uploadId, payload, 2);
        putUInt16LE(packetSequence, payload, 4);
        putUInt32LE(offset, payload, 6);
        // The data length goes into a 16-bit field, and putUInt16LE keeps only its low 16 bits.
        putUInt16LE(data.length, payload, 10);
        System.arraycopy(data, 0, payload, 12, data.length);

        sendCommand(AudioFileStorageCommand.UPLOAD_FILE_CHUNK, payload);
    }

}
