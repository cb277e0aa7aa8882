/*
 * Builds a device command packet for one flow, chosen by the type fixed at construction, and
 * handles the result of the current flow request. execute reads that flow's parameters from
 * request.params and fills a named CommandPacket bound to the session's command queue and context.
 * It then attaches a response handler that carries the session and the request, and enqueues the
 * packet. onResult logs the result as JSON and takes the flow manager's lock. It hands the result
 * to a new thread when a request is current, then releases the lock and advances the flow manager.
 */
package unnamed;

import android.content.Context;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaDlhcDrcSwitchSetting;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfoEncryptedData;
import com.airoha.sdk.api.message.AirohaLeAudioBroadcastSource;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class CommandFlowCallback implements FlowTask, ResultListener {
    /**
     * Selects the command execute sends: 0 sends LEAUDIO_SELECT_BROADCAST_SOURCE, 1
     * DSP_REALTIME_AMBIENT_CTRL, 3 GROUP_CHAT_JOIN_GROUP, 4 GROUP_CHAT_GET_GROUP_CONTEXT and 5
     * GET_DL_HEARING_COMPENSATION. Every other value, 2 included, sends
     * SET_DL_HEARING_COMPENSATION.
     */
    public final int type;
    public final AirohaDeviceControlImpl session;

    public CommandFlowCallback(AirohaDeviceControlImpl session, int type) {
        this.type = type;
        this.session = session;
    }

    @Override
    public void execute(CommandRequest request) {
        int type = this.type;
        AirohaDeviceControlImpl session = this.session;
        switch (type) {
            case 0:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "doSelectLeAudioBroadcastSource-begin");
                    // A mistyped parameter throws ClassCastException here, and a missing one
                    // throws NullPointerException at the first getAddr call. getAddr must return
                    // at least six bytes, because indexes 0 to 5 are read.
                    AirohaLeAudioBroadcastSource source = (AirohaLeAudioBroadcastSource) request.params.get("KEY_BIS_BROADCAST_SOURCE");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "LEAUDIO_SELECT_BROADCAST_SOURCE");
                    // the address is sent in reverse byte order
                    packet.putByte(source.getAddr()[5], "source_bd_addr_0");
                    packet.putByte(source.getAddr()[4], "source_bd_addr_1");
                    packet.putByte(source.getAddr()[3], "source_bd_addr_2");
                    packet.putByte(source.getAddr()[2], "source_bd_addr_3");
                    packet.putByte(source.getAddr()[1], "source_bd_addr_4");
                    packet.putByte(source.getAddr()[0], "source_bd_addr_5");
                    // The byte casts keep only the low 8 bits, so an address type of 257 would be
                    // sent as 1.
                    packet.putByte((byte) source.getAddrType(), "source_addr_type");
                    packet.putByte((byte) source.getAdvertisingSid(), "source_adv_sid");
                    // The response to this command goes to FlowCallback, which also receives the
                    // source and selector 3.
                    packet.callback = new FlowCallback(session, request, source, 3);
                    queue.enqueue(packet);
                    logger.d(tag, "doSelectLeAudioBroadcastSource-end");
                    return;
                }
            case 1:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "function = doGetConversationDenoisingSettingFlow-begin");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "DSP_REALTIME_AMBIENT_CTRL");
                    // Every field in this packet is a constant, so this flow reads nothing from
                    // request.params.
                    packet.putInt(16, "ambient_event");
                    packet.putByte((byte) 3, "ambient_type");
                    packet.putByte((byte) 0, "scenario_submode");
                    packet.putByte((byte) 11, "scenario_event");
                    packet.putInt(0, "value");
                    // putShort takes the field name first, the reverse of putByte and putInt, so
                    // moving a value between them means reordering the arguments.
                    packet.putShort("param1", (short) 0);
                    packet.putByte((byte) 0, "param2");
                    packet.callback = new FlowResponseHandler(4, session, request);
                    queue.enqueue(packet);
                    logger.d(tag, "function = doGetConversationDenoisingSettingFlow-end");
                    return;
                }
            case 3:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "doJoinGroupChatInfoFlow-begin");
                    HashMap params = request.params;
                    // Unboxing throws NullPointerException when the key is absent, and the value
                    // is later cut to one byte.
                    int active = (Integer) params.get("KEY_GROUP_CHAT_JOIN_INFO_ACTIVE");
                    AirohaGroupChatContextInfoEncryptedData data = (AirohaGroupChatContextInfoEncryptedData) params.get("KEY_GROUP_CHAT_JOIN_INFO_CONTEXT_INFO_ENCRYPTED_DATA");
                    byte[] groupKey = (byte[]) params.get("KEY_GROUP_CHAT_JOIN_INFO_GROUP_KEY");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "GROUP_CHAT_JOIN_GROUP");
                    packet.putByte((byte) active, "info_active");
                    // The role is always 2 for this join command, whatever the request holds.
                    packet.putByte((byte) 2, "info_role");
                    // Both byte arrays are added whole; data must be non-null because
                    // getEncryptedData is called on it directly.
                    packet.putBytes("context_group_key", groupKey);
                    packet.putBytes("context_encrypted_data", data.getEncryptedData());
                    packet.callback = new FlowResponseHandler(10, session, request);
                    queue.enqueue(packet);
                    logger.d(tag, "doJoinGroupChatInfoFlow-end");
                    return;
                }
            case 4:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "doGetGroupChatContextInfo-begin");
                    // The same index goes into the packet and into GroupContextHandler, so the
                    // handler receives the requested index along with the session and the request.
                    int groupIndex = (Integer) request.params.get("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "GROUP_CHAT_GET_GROUP_CONTEXT");
                    packet.putByte((byte) groupIndex, "group_index");
                    packet.callback = new GroupContextHandler(groupIndex, session, request);
                    queue.enqueue(packet);
                    logger.d(tag, "doGetGroupChatContextInfo-end");
                    return;
                }
            case 5:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "function = doGetDlHearingCompensationDrcSwitchSettingFlow-begin");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "GET_DL_HEARING_COMPENSATION");
                    // Uses the same DLHC_DRC_SWITCH config type as the default case, so the get
                    // and set commands address the same setting.
                    packet.putShort("config_type", (short) DlhcConfigType.DLHC_DRC_SWITCH.getValue());
                    packet.callback = new FlowResponseHandler(8, session, request);
                    queue.enqueue(packet);
                    logger.d(tag, "function = doGetDlHearingCompensationDrcSwitchSettingFlow-end");
                    return;
                }
            // Type 2 and any value outside 0 to 5 land here, because there is no case 2.
            default:
                {
                    AirohaLogger logger = session.logger;
                    String tag = session.tag;
                    logger.d(tag, "function = doSetDlHearingCompensationDrcSwitchSettingFlow-begin");
                    AirohaDlhcDrcSwitchSetting setting = (AirohaDlhcDrcSwitchSetting) request.params.get("KEY_DL_COMPENSATION_DRC_SWITCH_SETTING");
                    Context context = (Context) session.host.holder.context;
                    CommandQueue queue = session.commandQueue;
                    CommandPacket packet = new CommandPacket(queue, context, "SET_DL_HEARING_COMPENSATION");
                    packet.putShort("config_type", (short) DlhcConfigType.DLHC_DRC_SWITCH.getValue());
                    // The payload is two bytes, left then right, each cut to 8 bits; for example,
                    // left 1 and right 0 give {1, 0}. It is stored straight into packet.fields
                    // after ByteFormatter.format rather than through a put method.
                    byte[] onOff = {(byte) setting.getLeftOnOff(), (byte) setting.getRightOnOff()};
                    packet.fields.put("data", ByteFormatter.format(onOff));
                    packet.callback = new FlowCallback(session, request, setting, 6);
                    queue.enqueue(packet);
                    logger.d(tag, "function = doSetDlHearingCompensationDrcSwitchSettingFlow-end");
                    return;
                }
        }
    }

    @Override
    public void onResult(AirohaStatusCode status, AirohaBaseMsg result) {
            SessionState flowManager = this.session.flowManager;
            AirohaLogger airohaLogger = this.session.logger;
            String str = this.session.tag;
            Gson gson = new Gson();
            StringBuilder builder = LogUtils.beginMessage(airohaLogger, str, "function = performReadResult", "result = ");
            builder.append(gson.toJson(result));
            airohaLogger.d(str, builder.toString());
            ReentrantLock reentrantLock = flowManager.lock;
            // Both locals hold the same flowManager.lock. The lock is first tried without waiting,
            // and only if that fails is there a timed wait of 3000 ms.
            ReentrantLock reentrantLock2 = flowManager.lock;
            boolean locked = false;
            try {
                try {
                    // If the timed wait is interrupted, the exception is logged below and locked
                    // stays false, so no unlock is attempted.
                    if (locked = (reentrantLock.tryLock() || reentrantLock2.tryLock(3000L, TimeUnit.MILLISECONDS))) {
                        // With no current request, the result is only logged.
                        CommandRequest commandRequest = flowManager.currentRequest;
                        if (commandRequest != null) {
                            // Delivery runs on its own thread, so onResult does not wait for
                            // ResultDispatchTask, which is built with selector 1.
                            new Thread(new ResultDispatchTask(this.session, status, result, commandRequest, 1)).start();
                        }
                    }
                } catch (Exception e) {
                    airohaLogger.e(e);
                }
            } catch (Throwable th) {
                // When an error escapes the inner catch, the lock is released if it is held and
                // the error is rethrown, so next() is skipped.
                if (locked) flowManager.lock.unlock();
                throw th;
            }
            if (locked) reentrantLock2.unlock();
            // next() runs after every normal pass, even when the lock timed out or no request was
            // current.
            flowManager.next();
        }
}
