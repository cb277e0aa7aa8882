/*
 * Handles a touch-action setting for the device through V3 packets, using TouchNewV3Info as the
 * action format. fetch and setButtonAction send commands through the inherited sendPacket, and
 * onResponse routes each reply by its command id to mTouchV3Publisher as a current or default
 * action. The publisher is registered with the publication manager in onStarted and unregistered
 * in onStopped. Error packets are logged with their status, while send failures and notifications
 * are accepted and dropped.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV3Publisher;

import java.util.Arrays;
import java.util.Objects;

public class V3TouchV3Plugin extends V3QTILPlugin implements TouchV3Plugin {

    private static final String TAG = "V3TouchV3Plugin";
    /**
     * One publisher per plugin, created in the constructor and shared by the publish helpers, the
     * lifecycle calls and getTouchV3Publisher.
     */
    private final TouchV3Publisher mTouchV3Publisher;
    private final PublicationManager mPublicationManager;

    /**
     * Falls back to the publication manager provided by GaiaClientService.
     */
    public V3TouchV3Plugin(@androidx.annotation.NonNull GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3TouchV3Plugin(@androidx.annotation.NonNull GaiaSender sender, @androidx.annotation.NonNull PublicationManager publicationManager) {
        super(QTILFeature.TOUCHV3, sender);

        mTouchV3Publisher = new TouchV3Publisher();
        mPublicationManager = publicationManager;
    }

    /**
     * Logs the raw bytes, then builds a TouchNewV3Info from the whole payload; any check on its
     * length or content is left to that constructor.
     */
    private void publishCurrentAction(@androidx.annotation.NonNull byte[] bytes) {
        System.out.println("Publishing TouchV3 current action: " + Arrays.toString(bytes));
        final TouchNewV3Info current = new TouchNewV3Info(bytes);
        mTouchV3Publisher.publishCurrentAction(current);
    }

    /**
     * Same parsing as publishCurrentAction, but published as the default action and without
     * logging.
     */
    private void publishDefaultAction(@androidx.annotation.NonNull byte[] bytes){
        final TouchNewV3Info current = new TouchNewV3Info(bytes);
        mTouchV3Publisher.publishDefaultAction(current);
    }

    /**
     * Sends GET_DEFAULT_ACTION or GET_CURRENT_ACTION with an empty payload; the result is
     * published later from onResponse. requireNonNull makes a null feature throw, and true is
     * returned on every completed call.
     */
    @Override
    public boolean fetch(TouchV3Info feature) {
        System.out.println("Fetching TouchV3 info: " + feature);
        switch (Objects.requireNonNull(feature)) {
            case DefaultAction:
                sendPacket(V3TouchV3Plugin.COMMANDS.GET_DEFAULT_ACTION);
                break;
            case CurrentAction:
                sendPacket(V3TouchV3Plugin.COMMANDS.GET_CURRENT_ACTION);
                break;
        }
        return true;
    }

    @Override
    public TouchV3Publisher getTouchV3Publisher() {
        return mTouchV3Publisher;
    }

    /**
     * Only logs the failing command id, its V3 status and the status value; subscribers are not
     * told about the error.
     */
    @Override
    public void onError(@androidx.annotation.NonNull ErrorPacket error, @androidx.annotation.Nullable CommandPacket command) {
        Log.w(TAG, "TouchV3 command failed: command=" + error.getCommand() + ", status=" + error.getV3ErrorStatus() + ", value=" + error.getStatusValue());
    }

    @Override
    public void onFailed(@androidx.annotation.NonNull GaiaPacket gaiaPacket, @androidx.annotation.NonNull Reason reason) {
    }

    @Override
    public void onNotification(@androidx.annotation.NonNull NotificationPacket notification) {
    }

    /**
     * The response's own command id decides which publisher method runs. Replies to
     * SET_CURRENT_ACTION and unknown ids are logged by the first line and otherwise ignored.
     */
    @Override
    public void onResponse(@androidx.annotation.NonNull ResponsePacket response, @androidx.annotation.Nullable CommandPacket command) {
        System.out.println("V3TouchV3Plugin: Received response: " + response + " sent: " + command);
        switch (response.getCommand()) {
            case V3TouchV3Plugin.COMMANDS.GET_CURRENT_ACTION:
                publishCurrentAction(response.getData());
                break;
            case V3TouchV3Plugin.COMMANDS.GET_DEFAULT_ACTION:
                publishDefaultAction(response.getData());
                break;
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mTouchV3Publisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mTouchV3Publisher);
    }

    /**
     * The action is serialised with toByteArray and sent as the payload of SET_CURRENT_ACTION; no
     * confirmation is published when the reply arrives.
     */
    @Override
    public void setButtonAction(TouchNewV3Info info) {
        System.out.println("Setting TouchV3 action: " + info);
        sendPacket(V3TouchV3Plugin.COMMANDS.SET_CURRENT_ACTION, info.toByteArray());
    }

    /**
     * Command ids for this feature, with the same values the TouchV2 plugin uses.
     */
    public static final class COMMANDS {

        static final int GET_CURRENT_ACTION = 0x02;
        static final int GET_DEFAULT_ACTION = 0x01;
        static final int SET_CURRENT_ACTION = 0x03;

        private COMMANDS() {
        }

    }

}
