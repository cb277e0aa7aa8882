/*
 * Manages touch actions and a knock state limited to 0 or 1 for the device through V3 packets.
 * fetch and the two setters send commands via the inherited sendPacket. onResponse routes each
 * reply by command id to a parser that validates it, then publishes either the value or a
 * MALFORMED_RESPONSE error through mTouchV4Publisher. Error packets are mapped back to the
 * affected TouchV4Info with infoForCommand, so subscribers receive an error for the item
 * concerned. The publisher is registered in onStarted and unregistered in onStopped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV4Publisher;

import java.util.Objects;

import unnamed.Log2;

public class V3TouchV4Plugin extends V3QTILPlugin implements TouchV4Plugin {

    private static final String TAG = "V3TouchV4Plugin";
    /**
     * Sent as the single payload byte of every GET_KNOCK_STATE request.
     */
    private static final byte GET_KNOCK_STATE_PAYLOAD = (byte) 0xFF;
    private final TouchV4Publisher mTouchV4Publisher;
    private final PublicationManager mPublicationManager;

    /**
     * Uses the publication manager from GaiaClientService.
     */
    public V3TouchV4Plugin(@androidx.annotation.NonNull GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3TouchV4Plugin(@androidx.annotation.NonNull GaiaSender sender,
            @androidx.annotation.NonNull PublicationManager publicationManager) {
        super(QTILFeature.TOUCHV4, sender);

        mTouchV4Publisher = new TouchV4Publisher();
        mPublicationManager = publicationManager;
    }

    /**
     * Maps a command id, read or write, to the info it concerns, so an error for SET_ACTIONS is
     * reported under CurrentAction and one for SET_KNOCK_STATE under KnockState. Ids not listed
     * give null.
     */
    @androidx.annotation.Nullable
    private TouchV4Info infoForCommand(int command) {
        switch (command) {
            case COMMANDS.GET_KNOCK_STATE:
            case COMMANDS.SET_KNOCK_STATE:
                return TouchV4Info.KnockState;
            case COMMANDS.GET_DEFAULT_ACTIONS:
                return TouchV4Info.DefaultAction;
            case COMMANDS.GET_CURRENT_ACTIONS:
            case COMMANDS.SET_ACTIONS:
                return TouchV4Info.CurrentAction;
            default:
                return null;
        }
    }

    /**
     * Parsing and publishing sit in separate try blocks, so an IllegalArgumentException from
     * either step becomes a MALFORMED_RESPONSE error for the same type instead of escaping into
     * onResponse. The type also picks the publisher method: CurrentAction goes to
     * publishCurrentAction, and anything else goes to publishDefaultAction.
     */
    private void publishActions(@androidx.annotation.NonNull byte[] bytes, @androidx.annotation.NonNull TouchV4Info type) {
        TouchNewInfo actions;
        try {
            actions = new TouchNewInfo(bytes);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Malformed TouchV4 action response", e);
            mTouchV4Publisher.publishError(type, Reason.MALFORMED_RESPONSE);
            // Stops here, since there is no parsed value to publish.
            return;
        }

        try {
            if (type == TouchV4Info.CurrentAction) {
                mTouchV4Publisher.publishCurrentAction(actions);
            } else {
                mTouchV4Publisher.publishDefaultAction(actions);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Malformed TouchV4 action response", e);
            mTouchV4Publisher.publishError(type, Reason.MALFORMED_RESPONSE);
        }
    }

    private void publishCurrentActions(@androidx.annotation.NonNull byte[] bytes) {
        publishActions(bytes, TouchV4Info.CurrentAction);
    }

    private void publishDefaultActions(@androidx.annotation.NonNull byte[] bytes) {
        publishActions(bytes, TouchV4Info.DefaultAction);
    }

    /**
     * Handles a null or empty payload by publishing an error rather than reading bytes[0].
     */
    private void publishKnockState(@androidx.annotation.Nullable byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            mTouchV4Publisher.publishError(TouchV4Info.KnockState, Reason.MALFORMED_RESPONSE);
            return;
        }

        // Masks to the unsigned value, so a byte of 0xFF reads as 255 rather than -1 and is
        // rejected below; bytes after the first are ignored.
        int knockState = bytes[0] & 0xFF;
        if (knockState != 0 && knockState != 1) {
            mTouchV4Publisher.publishError(TouchV4Info.KnockState, Reason.MALFORMED_RESPONSE);
            return;
        }
        mTouchV4Publisher.publishKnockState(knockState);
    }

    /**
     * Each branch sends a read command; only KnockState carries a payload, the one byte
     * GET_KNOCK_STATE_PAYLOAD. Results arrive through onResponse or onError, so the true returned
     * on every completed call says nothing about success. A null feature throws
     * NullPointerException.
     */
    @Override
    public boolean fetch(TouchV4Info feature) {
        switch (Objects.requireNonNull(feature)) {
            case KnockState:
                sendPacket(V3TouchV4Plugin.COMMANDS.GET_KNOCK_STATE, new byte[]{GET_KNOCK_STATE_PAYLOAD});
                break;
            case DefaultAction:
                sendPacket(V3TouchV4Plugin.COMMANDS.GET_DEFAULT_ACTIONS);
                break;
            case CurrentAction:
                sendPacket(V3TouchV4Plugin.COMMANDS.GET_CURRENT_ACTIONS);
                break;
        }
        return true;
    }

    @Override
    public TouchV4Publisher getTouchV4Publisher() {
        return mTouchV4Publisher;
    }

    /**
     * Logs every error, but publishes one only when the command maps to a TouchV4Info; for that
     * publication the V3 status is turned into a Reason with Reason.valueOf.
     */
    @Override
    public void onError(@androidx.annotation.NonNull ErrorPacket error, @androidx.annotation.Nullable CommandPacket command) {
        TouchV4Info info = infoForCommand(error.getCommand());
        Reason reason = Reason.valueOf(error.getV3ErrorStatus());
        Log.w(TAG, "TouchV4 command failed: command=" + error.getCommand()
                + ", status=" + error.getV3ErrorStatus()
                + ", value=" + error.getStatusValue());
        if (info != null) {
            mTouchV4Publisher.publishError(info, reason);
        }
    }

    /**
     * Only logs; a packet that could not be sent publishes no error, so subscribers see no result
     * for it.
     */
    @Override
    public void onFailed(@androidx.annotation.NonNull GaiaPacket gaiaPacket, @androidx.annotation.NonNull Reason reason) {
        Log.w(TAG, "Failed to send TouchV4 packet: " + reason);
    }

    @Override
    public void onNotification(@androidx.annotation.NonNull NotificationPacket notification) {
    }

    /**
     * Routes by the response's command id; acknowledgements for SET_ACTIONS and SET_KNOCK_STATE
     * fall through and publish nothing.
     */
    @Override
    public void onResponse(@androidx.annotation.NonNull ResponsePacket response, @androidx.annotation.Nullable CommandPacket command) {
        switch (response.getCommand()) {
            case V3TouchV4Plugin.COMMANDS.GET_CURRENT_ACTIONS:
                publishCurrentActions(response.getData());
                break;
            case V3TouchV4Plugin.COMMANDS.GET_DEFAULT_ACTIONS:
                publishDefaultActions(response.getData());
                break;
            case V3TouchV4Plugin.COMMANDS.GET_KNOCK_STATE:
                publishKnockState(response.getData());
                break;
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mTouchV4Publisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mTouchV4Publisher);
    }

    /**
     * Sends the serialised actions with SET_ACTIONS; a null info throws NullPointerException
     * before sending.
     */
    @Override
    public void setButtonAction(TouchNewInfo info) {
        sendPacket(V3TouchV4Plugin.COMMANDS.SET_ACTIONS, info.toByteArray());
    }

    /**
     * Values other than 0 and 1 are logged via Log2 and dropped without sending. Accepted values
     * fit in one byte, so the cast keeps them unchanged; for example, 1 is sent as the payload
     * {0x01}.
     */
    @Override
    public void setKnockState(int state) {
        if (!((state == 0) || (state == 1))) {
            Log2.i("Knock state must be 0 or 1.");
            return;
        }

        byte knockState = (byte) state;
        sendPacket(V3TouchV4Plugin.COMMANDS.SET_KNOCK_STATE, new byte[]{knockState});
    }

    /**
     * Command ids for this feature; they differ from the TouchV2 and TouchV3 ids, so each plugin
     * keeps its own table.
     */
    public static final class COMMANDS {

        static final int GET_CURRENT_ACTIONS = 0x04;
        static final int GET_DEFAULT_ACTIONS = 0x03;
        static final int GET_KNOCK_STATE = 0x01;
        static final int SET_ACTIONS = 0x05;
        static final int SET_KNOCK_STATE = 0x02;

        private COMMANDS() {
        }

    }

}
