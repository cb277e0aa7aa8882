// Stands in for the GAIA client SDK's upgrade engine (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade;

import android.content.Context;
import android.net.Uri;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.UpgradePublisher;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.UpgradeOption;

/**
 * Runs one firmware upgrade at a time over the upgrade feature: tells the device the image's size,
 * sends the image in chunks (each one once the previous is acknowledged), asks the device to
 * check it, passes on the confirmation the device then asks for, and sends the user's answer. A
 * confirmed image is applied by the device; a refused or aborted one is dropped.
 */
public final class UpgradeHelper {
    /** Chunk size when the options ask for none: fits a frame with room to spare. */
    public static final int DEFAULT_CHUNK_SIZE = 240;

    /** The device side of the upgrade feature, as the engine drives it. */
    public interface Device {
        void sendStart(int size);

        void sendData(int offset, byte[] chunk);

        void sendValidate();

        void sendConfirm(UpgradeConfirmation confirmation, UpgradeOption option);

        void sendAbort();
    }

    private final Device device;
    private final UpgradePublisher publisher;
    private byte[] image;
    private int chunkSize;
    private int sent;
    private UpgradeState state;

    public UpgradeHelper(Device device, UpgradePublisher publisher) {
        this.device = device;
        this.publisher = publisher;
    }

    public synchronized void startUpgrade(Context context, UpdateOptions options) {
        if (isRunning()) {
            publisher.publishFailure(UpgradeProgress.state(state), UpgradeFail.NOT_SUPPORTED);
            return;
        }
        byte[] file = read(context, options.getFile());
        if (file == null || file.length == 0) {
            publisher.publishFailure(UpgradeProgress.state(UpgradeState.INITIALISATION), UpgradeFail.FILE_ERROR);
            return;
        }
        image = file;
        chunkSize = options.getChunkSize() > 0 ? options.getChunkSize() : DEFAULT_CHUNK_SIZE;
        sent = 0;
        setState(UpgradeState.INITIALISATION);
        device.sendStart(image.length);
    }

    public synchronized void confirm(UpgradeConfirmation confirmation, UpgradeOption option) {
        if (state != UpgradeState.VALIDATION) {
            return;
        }
        device.sendConfirm(confirmation, option);
    }

    public synchronized void abort() {
        if (!isRunning()) {
            return;
        }
        setState(UpgradeState.ABORTING);
        device.sendAbort();
    }

    /** The device acknowledged START. */
    public synchronized void onStarted() {
        if (state == UpgradeState.INITIALISATION) {
            setState(UpgradeState.UPLOAD);
            sendNextChunk();
        }
    }

    /** The device acknowledged the chunk sent last. */
    public synchronized void onChunkAcknowledged() {
        if (state != UpgradeState.UPLOAD) {
            return;
        }
        publisher.publishProgress(UpgradeProgress.progress(state, 100.0 * sent / image.length));
        if (sent < image.length) {
            sendNextChunk();
        } else {
            device.sendValidate();
        }
    }

    /** The device has checked the image and asks for a confirmation. */
    public synchronized void onConfirmationRequired(UpgradeConfirmation confirmation) {
        if (state == UpgradeState.UPLOAD || state == UpgradeState.VALIDATION) {
            state = UpgradeState.VALIDATION;
            publisher.publishProgress(UpgradeProgress.confirmation(state, confirmation));
        }
    }

    /** The device carried out the user's answer. */
    public synchronized void onConfirmed(UpgradeOption option) {
        if (state != UpgradeState.VALIDATION) {
            return;
        }
        if (option == UpgradeOption.CONFIRM) {
            end(UpgradeState.COMPLETE, null);
        } else {
            end(UpgradeState.ABORTED, UpgradeFail.ABORTED);
        }
    }

    /** The device acknowledged ABORT. */
    public synchronized void onAborted() {
        if (state == UpgradeState.ABORTING) {
            end(UpgradeState.ABORTED, UpgradeFail.ABORTED);
        }
    }

    /** A step failed: the device refused it, did not answer, or the link went. */
    public synchronized void onFailed(UpgradeFail fail) {
        if (isRunning()) {
            end(state == UpgradeState.ABORTING ? UpgradeState.ABORTED : state, state == UpgradeState.ABORTING ? UpgradeFail.ABORTED : fail);
        }
    }

    private boolean isRunning() {
        return state != null && state != UpgradeState.COMPLETE && state != UpgradeState.ABORTED;
    }

    private void sendNextChunk() {
        int end = Math.min(sent + chunkSize, image.length);
        byte[] chunk = Arrays.copyOfRange(image, sent, end);
        int offset = sent;
        sent = end;
        device.sendData(offset, chunk);
    }

    private void setState(UpgradeState newState) {
        state = newState;
        publisher.publishProgress(UpgradeProgress.state(newState));
    }

    private void end(UpgradeState endState, UpgradeFail fail) {
        state = endState;
        image = null;
        if (fail == null) {
            publisher.publishComplete(UpgradeProgress.state(endState));
        } else {
            publisher.publishFailure(UpgradeProgress.state(endState), fail);
        }
    }

    private static byte[] read(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream input = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
