/*
 * Bridges a touch-action setting between subscribers and the device. fetch and setButtonAction
 * send V3 command packets through the inherited sendPacket. onResponse matches the echoed command
 * id and turns the payload into a TouchNewInfo, which mTouchV2Publisher pushes out as a current or
 * default action. onStarted registers that publisher with the publication manager, and onStopped
 * unregisters the same instance. Errors, send failures and notifications arrive here but publish
 * nothing.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV2Plugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV2Publisher;

import java.util.Arrays;
import java.util.Objects;

public class V3TouchV2Plugin extends V3QTILPlugin implements TouchV2Plugin {

    /**
     * Built once in the constructor; the same instance is registered, unregistered and handed out
     * by getTouchV2Publisher, so subscribers hold a stable reference.
     */
    private final TouchV2Publisher mTouchV2Publisher;
    private final PublicationManager mPublicationManager;

    /**
     * Delegates to the two-argument constructor, using the publication manager from
     * GaiaClientService.
     */
    public V3TouchV2Plugin(@androidx.annotation.NonNull GaiaSender sender) {
        this(sender, GaiaClientService.getPublicationManager());
    }

    public V3TouchV2Plugin(@androidx.annotation.NonNull GaiaSender sender, @androidx.annotation.NonNull PublicationManager publicationManager) {
        super(QTILFeature.TOUCHV2, sender);

        mTouchV2Publisher = new TouchV2Publisher();
        mPublicationManager = publicationManager;
    }

    /**
     * The payload is handed to TouchNewInfo as received, with no length check here;
     * publishDefaultAction below differs only in the publisher call it makes.
     */
    private void publishCurrentAction(byte[] data) {
        TouchNewInfo current = new TouchNewInfo(data);
        mTouchV2Publisher.publishCurrentAction(current);
    }

    private void publishDefaultAction(byte[] data) {
        TouchNewInfo current = new TouchNewInfo(data);
        mTouchV2Publisher.publishDefaultAction(current);
    }

    /**
     * Only sends a read command with no payload; the answer comes back later through onResponse. A
     * null feature throws NullPointerException, and the method returns true on every path that
     * reaches the end, whether or not a packet was sent.
     */
    @Override
    public boolean fetch(TouchV2Info feature) {
        System.out.println("Fetching TouchV2 info: " + feature);
        switch (Objects.requireNonNull(feature)) {
            case DefaultAction:
                sendPacket(V3TouchV2Plugin.COMMANDS.GET_DEFAULT_ACTION);
                break;
            case CurrentAction:
                sendPacket(V3TouchV2Plugin.COMMANDS.GET_CURRENT_ACTION);
                break;
        }
        return true;
    }

    @Override
    public TouchV2Publisher getTouchV2Publisher() {
        return mTouchV2Publisher;
    }

    @Override
    public void onError(@androidx.annotation.NonNull ErrorPacket error, @androidx.annotation.Nullable CommandPacket command) {
    }

    @Override
    public void onFailed(@androidx.annotation.NonNull GaiaPacket gaiaPacket, @androidx.annotation.NonNull Reason reason) {
    }

    @Override
    public void onNotification(@androidx.annotation.NonNull NotificationPacket notification) {
    }

    /**
     * Dispatches on the command id carried by the response; the sent command is not consulted. An
     * acknowledgement for SET_CURRENT_ACTION, or any other id, is ignored.
     */
    @Override
    public void onResponse(ResponsePacket response, @androidx.annotation.Nullable CommandPacket command) {
        System.out.println("Received response for command: " + Arrays.toString(response.getData()));
        switch (response.getCommand()) {
            case V3TouchV2Plugin.COMMANDS.GET_CURRENT_ACTION:
                publishCurrentAction(response.getData());
                break;
            case V3TouchV2Plugin.COMMANDS.GET_DEFAULT_ACTION:
                publishDefaultAction(response.getData());
                break;
        }
    }

    @Override
    public void onStarted() {
        mPublicationManager.register(mTouchV2Publisher);
    }

    @Override
    public void onStopped() {
        mPublicationManager.unregister(mTouchV2Publisher);
    }

    /**
     * Serialises the action with toByteArray into the packet payload; a null info throws
     * NullPointerException before anything is sent.
     */
    @Override
    public void setButtonAction(TouchNewInfo info) {
        System.out.println("Setting TouchV2 action: " + info);
        sendPacket(V3TouchV2Plugin.COMMANDS.SET_CURRENT_ACTION, info.toByteArray());
    }

    /**
     * Command ids for this feature: the two read commands go out without a payload, and the set
     * command carries the serialised action.
     */
    public static final class COMMANDS {

        static final int GET_CURRENT_ACTION = 0x02;
        static final int GET_DEFAULT_ACTION = 0x01;
        static final int SET_CURRENT_ACTION = 0x03;

        private COMMANDS() {
        }

    }

}
