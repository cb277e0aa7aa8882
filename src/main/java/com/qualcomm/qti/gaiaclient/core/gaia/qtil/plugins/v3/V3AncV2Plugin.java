/*
 * Connects the ANC (V2) feature to a GAIA v3 device. The public fetch and set methods send command
 * packets through the inherited sendPacket. The device's replies arrive in onResponse and its
 * unsolicited changes arrive in onNotification. Both are decoded into a mode integer or a raw
 * switch-configuration byte array and pushed to one AncV2Publisher. That publisher is registered
 * with the publication manager in onStarted and unregistered in onStopped. Error packets are
 * published as NOT_AVAILABLE, while failures are only logged.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AncV2Plugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AncV2Publisher;

import java.util.Arrays;

import unnamed.ByteArrayUtil;
import unnamed.HexFormatFunction;

public final class V3AncV2Plugin
    extends V3QTILPlugin
    implements AncV2Plugin
{
    /**
     * One instance exists per plugin. It is the object registered in onStarted, unregistered in
     * onStopped and used for every publish call below.
     */
    private final AncV2Publisher ancV2Publisher;
    
    public V3AncV2Plugin(GaiaSender gaiaSender) {
        super(QTILFeature.ANC_V2, gaiaSender);
        ancV2Publisher = new AncV2Publisher();
    }
    
    // Entry point for the byte transform used when logging packet data.
    public static CharSequence formatByte(byte b) {
        // Delegates to formatByteAsHex, so a byte of -1 becomes "0xFF" and a byte of 10 becomes
        // "0x0A".
        return formatByteAsHex(b);
    }
    
    private static final CharSequence formatByteAsHex(byte b) {
        // The boxed Byte goes in as the single varargs argument. Formatter treats a negative Byte
        // as unsigned for %X, and %02X pads to two uppercase digits.
        String formatted =
                String.format("0x%02X", Arrays.copyOf(new Object[] {b}, 1));
        return formatted;
    }
    
    public final void dumpDiagnostic() {
        // Only writes the status and the publisher's string form to the debug log; it sends no
        // packets and changes no state.
        StringBuilder sb = new StringBuilder();
        sb.append("[dumpDiagnostic] status=");
        sb.append(getStatus());
        Log.d("V3AncV2Plugin",sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("[dumpDiagnostic] publisher registered=");
        sb2.append(ancV2Publisher);
        Log.d("V3AncV2Plugin",sb2.toString());
    }
    
    @Override
    public void fetchAncSwitchConf() {
        // Command 41 carries no payload; its reply is decoded in the 41 branch of onResponse.
        sendPacket(41);
    }
    
    @Override
    public void fetchCurrentMode() {
        // Command 3 carries no payload; its reply is decoded in the 3 branch of onResponse.
        sendPacket(3);
    }
    
    @Override
    public void onError(ErrorPacket errorPacket, CommandPacket commandPacket) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onError] error=");
        sb.append(errorPacket.getV3ErrorStatus());
        Log.w("V3AncV2Plugin",sb.toString());
        // Whatever the error status, subscribers only receive NOT_AVAILABLE; the status itself
        // reaches only the log.
        ancV2Publisher.onError(Reason.NOT_AVAILABLE);
    }
    
    @Override
    public void onFailed(GaiaPacket gaiaPacket, Reason reason) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onFailed] reason=");
        sb.append(reason);
        // Nothing is published here, so subscribers get no update for a request that failed.
        Log.w("V3AncV2Plugin",sb.toString());
    }
    
    @Override
    public void onNotification(NotificationPacket notificationPacket) {
        StringBuilder sb = new StringBuilder();
        sb.append("[onNotification] command=0x");
        sb.append(Integer.toHexString(notificationPacket.getCommand()));
        sb.append(", type=");
        sb.append(notificationPacket.getType());
        sb.append(", data=");
        byte[] byteArray = notificationPacket.getData();
        sb.append(ByteArrayUtil.joinToString(byteArray, null, new HexFormatFunction(18), 31));
        Log.d("V3AncV2Plugin",sb.toString());
        // Code 1 carries a mode in its first byte, and code 2 carries a switch configuration as
        // the whole payload.
        switch (notificationPacket.getCommand()) {
            case 1: {
                byte[] byteArray2 = notificationPacket.getData();
                // An empty payload is dropped without publishing, which avoids reading index 0 of
                // an empty array.
                if (byteArray2.length == 0) {
                    return;
                }
                // Masking with 0xff reads the byte as unsigned, so a byte of -2 publishes mode
                // 254.
                int mode = notificationPacket.getData()[0] & 0xff;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[onNotification] ANC mode changed to ");
                sb2.append(mode);
                Log.d("V3AncV2Plugin",sb2.toString());
                ancV2Publisher.publishAncMode(mode);
                return;
            }
            case 2: {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("[onNotification] ANC switch conf changed, data length=");
                byte[] byteArray3 = notificationPacket.getData();
                sb3.append(byteArray3.length);
                Log.d("V3AncV2Plugin",sb3.toString());
                byte[] byteArray4 = notificationPacket.getData();
                // The payload is forwarded unparsed, even when it is empty.
                ancV2Publisher.publishAncSwitchConf(byteArray4);
                return;
            }
            default:
                StringBuilder sb4 = new StringBuilder();
                sb4.append("[onNotification] Unknown notification command: 0x");
                sb4.append(Integer.toHexString(notificationPacket.getCommand()));
                Log.w("V3AncV2Plugin",sb4.toString());
        }
    }
    
    @Override
    public void onResponse(ResponsePacket responsePacket, CommandPacket commandPacket) {
        // Responses to set commands (42 and 4) are only logged. Responses to get commands (41 and
        // 3) are decoded and published the same way as notifications 2 and 1.
        switch (responsePacket.getCommand()) {
            case 42: {
                Log.d("V3AncV2Plugin","[onResponse] SET_ANC_SWITCH_CONF acknowledged");
                return;
            }
            case 41: {
                StringBuilder sb = new StringBuilder();
                sb.append("[onResponse] GET_CURRENT_ANC_SWITCH_CONF, data length=");
                byte[] data = responsePacket.getData();
                sb.append(data.length);
                Log.d("V3AncV2Plugin",sb.toString());
                ancV2Publisher.publishAncSwitchConf(data);
                return;
            }
            case 4: {
                Log.d("V3AncV2Plugin","[onResponse] SET_CURRENT_MODE acknowledged");
                return;
            }
            case 3: {
                byte[] byteArray2 = responsePacket.getData();
                // An empty mode response publishes nothing and returns without a log line.
                if (byteArray2.length != 0) {
                    int mode = responsePacket.getData()[0] & 0xff;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("[onResponse] GET_CURRENT_MODE, mode=");
                    sb2.append(mode);
                    Log.d("V3AncV2Plugin",sb2.toString());
                    ancV2Publisher.publishAncMode(mode);
                }
                return;
            }
            default:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("[onResponse] Unexpected command: ");
                sb3.append(responsePacket.getCommand());
                Log.w("V3AncV2Plugin",sb3.toString());
        }
        return;
    }
    
    @Override
    public void onStarted() {
        StringBuilder sb = new StringBuilder();
        sb.append("[onStarted] ANC_V2 plugin STARTED, status=");
        sb.append(getStatus());
        Log.d("V3AncV2Plugin",sb.toString());
        // Registering on start lets the publication manager see the publisher while the plugin
        // runs.
        GaiaClientService.getPublicationManager().register(ancV2Publisher);
    }
    
    @Override
    public void onStopped() {
        Log.d("V3AncV2Plugin", "[onStopped] ANC_V2 plugin STOPPED");
        // Removes the same instance that onStarted registered.
        GaiaClientService.getPublicationManager().unregister(ancV2Publisher);
    }
    
    @Override
    public void setAncSwitchConf(byte[] array) {
        // The caller's array becomes the payload of command 42. The acknowledgement is only
        // logged, so the new configuration is not republished here.
        sendPacket(42, array);
    }
    
    @Override
    public void setCurrentMode(int n) {
        // The acknowledgement for command 4 is only logged. A new mode is published only through a
        // later fetchCurrentMode response or a code 1 notification.
        sendPacket(4, n);
    }
    
    /**
     * Holds the command codes used by the senders and by onResponse, which matches on the literal
     * values.
     */
    public static final class COMMANDS
    {
        private COMMANDS() {
        }
        
        public static final COMMANDS INSTANCE;
        
        static {
            COMMANDS commands = new COMMANDS();
            INSTANCE = commands;
        }
        
        public final static int GET_CURRENT_ANC_SWITCH_CONF = 41;
        public final static int GET_CURRENT_MODE = 3;
        public final static int SET_ANC_SWITCH_CONF = 42;
        public final static int SET_CURRENT_MODE = 4;
    }
    
    /**
     * Holds the notification codes that onNotification matches as literals.
     */
    public static final class NOTIFICATIONS
    {
        private NOTIFICATIONS() {
        }
        
        public final static int ANC_MODE_CHANGE = 1;
        public final static int ANC_SWITCH_CONF_CHANGE = 2;
        
        public static final NOTIFICATIONS INSTANCE;
        
        static {
            NOTIFICATIONS notifications = new NOTIFICATIONS();
            INSTANCE = notifications;
        }
    }
}
