/*
 * Runs one device command flow chosen by a fixed case index and handles the reply that comes back.
 * execute reads the caller's parameters from the request's extras and builds one or two named
 * commands with CommandBuilder. It attaches a callback that carries the request, and sometimes a
 * value or payload, and queues the commands in order on the device-control object's shared command
 * queue. onResult logs the reply as JSON, takes the session lock, and hands the result with the
 * session's current request to ResultDispatchTask on a new thread. It then clears the session's
 * pending state. All mutable state, such as gesture lists, lastCount and the queue timeout, lives
 * on the device-control object, so flows that run one after another see each other's changes.
 */
package unnamed;

import android.content.Context;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaDlhcDrcLevelSetting;
import com.airoha.sdk.api.message.AirohaGestureSettings;
import com.airoha.sdk.api.message.AirohaGroupChatContextInfo;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaLeAudioSubGroup;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One object both starts a flow and receives results, so the same instance can serve as the
 * FlowTask and the ResultListener. Its own state is only the two final fields.
 */
public final class FlowStepTask implements FlowTask, ResultListener {
  /**
   * Picks the switch branch in execute. It is fixed at construction, so a task always runs the
   * same flow.
   */
  public final int caseIndex;
  /**
   * Supplies the logger, tag, command queue, connection context holder, session manager and
   * gesture lists that every branch reads or changes.
   */
  public final AirohaDeviceControlImpl flow;

  public FlowStepTask(AirohaDeviceControlImpl flow, int caseIndex) {
    this.caseIndex = caseIndex;
    this.flow = flow;
  }

  @Override
  public void execute(CommandRequest request) {
    int index = this.caseIndex;
    AirohaDeviceControlImpl flow = this.flow;
    // Each index selects one device command flow; unlisted indices run the EQ mode flow.
    switch (index) {
      case 0:
        AirohaLogger logger0 = flow.logger;
        String tag0 = flow.tag;
        logger0.d(tag0, "function = doGetGroupChatVolumeControlSettingFlow-begin");
        DeviceBundle bundle0 = flow.appHolder;
        // The connection manager's linkerContext is cast to an Android Context and handed to each
        // builder. Every branch fetches it the same way just before building its command.
        Context context0 = (Context) bundle0.connectionManager.linkerContext;
        AirohaMmiManager mmi0;
        // The queue is assigned to mmi0 inline so the second builder can reuse it. Both stages go
        // on the same queue in enqueue order, so the direction 0 query is queued ahead of the
        // direction 1 query.
        CommandBuilder builder0 = new CommandBuilder(
            mmi0 = flow.commandQueue,
            context0,
            "GROUP_CHAT_VOLUME_CONTROL");
        builder0.putByte((byte) 0, "action");
        builder0.putByte((byte) 0, "direction");
        builder0.putByte((byte) 0, "volume_level");
        builder0.putByte((byte) 0, "mute_state");
        // The first FlowCallback argument chooses how the reply is handled. The two stages pass
        // different numbers (11 and 6) so their replies are handled separately.
        builder0.callback = new FlowCallback(11, flow, request);
        mmi0.enqueueStage(builder0);
        Context context1 = (Context) bundle0.connectionManager.linkerContext;
        CommandBuilder builder1 = new CommandBuilder(
            mmi0,
            context1,
            "GROUP_CHAT_VOLUME_CONTROL");
        builder1.putByte((byte) 0, "action");
        // Direction is the only field that differs from the first stage. Action, volume level and
        // mute state stay 0 in both reads.
        builder1.putByte((byte) 1, "direction");
        builder1.putByte((byte) 0, "volume_level");
        builder1.putByte((byte) 0, "mute_state");
        builder1.callback = new FlowCallback(6, flow, request);
        mmi0.enqueueStage(builder1);
        logger0.d(tag0, "function = doGetGroupChatVolumeControlSettingFlow-end");
        break;
      case 1:
        AirohaLogger logger1 = flow.logger;
        String tag1 = flow.tag;
        logger1.d(tag1, "function = doGetDlHearingCompensationDrcLevelSettingFlow-begin");
        // lastCount is set to -1 before either stage is queued. Reply handling therefore starts
        // from that value and not one left by an earlier run.
        flow.lastCount = -1;
        DeviceBundle bundle_2 = flow.appHolder;
        Context context_2 = (Context) bundle_2.connectionManager.linkerContext;
        AirohaMmiManager mmi_3;
        CommandBuilder builder_4 = new CommandBuilder(
            mmi_3 = flow.commandQueue,
            context_2,
            "GET_DL_HEARING_COMPENSATION");
        // The maximum-count query is queued before the DRC level query at the second builder. Each
        // one is tagged with its own callback selector (0 and 13).
        builder_4.putShort("config_type", (short) ConfigType2.DLHC_LEVEL_MAXCOUNT.getValue());
        builder_4.callback = new FlowCallback(0, flow, request);
        mmi_3.enqueueStage(builder_4);
        Context context_3 = (Context) bundle_2.connectionManager.linkerContext;
        CommandBuilder builder_5 = new CommandBuilder(
            mmi_3,
            context_3,
            "GET_DL_HEARING_COMPENSATION");
        builder_5.putShort("config_type", (short) ConfigType2.DLHC_DRC_LEVEL.getValue());
        builder_5.callback = new FlowCallback(13, flow, request);
        mmi_3.enqueueStage(builder_5);
        logger1.d(tag1, "function = doGetDlHearingCompensationDrcLevelSettingFlow-end");
        break;
      case 2:
        AirohaLogger logger2 = flow.logger;
        String tag2 = flow.tag;
        logger2.d(tag2, "doPlayLeAudioBisIndex-begin");
        // The cast unboxes an Integer from the extras map. A missing key throws
        // NullPointerException, and a value of another type throws ClassCastException. The same
        // holds for every int read from extras below.
        int value_6 = (int) request.extras.get("KEY_BIS_PLAY_INDEX");
        Context context_4 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_6;
        CommandBuilder builder_7 = new CommandBuilder(
            mmi_6 = flow.commandQueue,
            context_4,
            "LEAUDIO_PLAY_BIS_BY_INDEX");
        builder_7.putInt(value_6, "bis_index");
        // GroupContextCallback keeps the requested BIS index and selector 0, so the reply handler
        // knows which index was asked for.
        builder_7.callback = new GroupContextCallback(flow, request, value_6, 0);
        mmi_6.enqueueStage(builder_7);
        logger2.d(tag2, "doPlayLeAudioBisIndex-end");
        break;
      case 3:
        AirohaLogger logger3 = flow.logger;
        String tag3 = flow.tag;
        logger3.d(tag3, "function = doSetGroupChatVolumeControlSettingFlow-begin");
        List list_8 = (List) request.extras.get("KEY_GROUP_CHAT_VOLUME_CONTROL");
        // With two or more entries, entry 1 is applied first with false, then entry 0 with true.
        // For [A, B] the calls are setGroupChatVolume(B, false) and then setGroupChatVolume(A,
        // true). With one entry only A is sent. Entries past index 1 are ignored, and an empty
        // list throws IndexOutOfBoundsException at get(0).
        if (list_8.size() >= 2) {
          flow.setGroupChatVolume(
              request,
              (AirohaGroupChatVolumeSetting) list_8.get(1),
              false);
        }
        flow.setGroupChatVolume(
            request,
            (AirohaGroupChatVolumeSetting) list_8.get(0),
            true);
        logger3.d(tag3, "function = doSetGroupChatVolumeControlSettingFlow-end");
        break;
      case 4:
        AirohaLogger logger4 = flow.logger;
        String tag4 = flow.tag;
        logger4.d(tag4, "doCreateGroupChatInfoFlow-begin");
        HashMap extras_9 = request.extras;
        // The active flag is later narrowed to a byte, keeping only its low 8 bits.
        int int_10 = (int) extras_9.get("KEY_GROUP_CHAT_CREATE_INFO_ACTIVE");
        AirohaGroupChatContextInfo previousGroup_11 =
            (AirohaGroupChatContextInfo) extras_9.get("KEY_GROUP_CHAT_CREATE_INFO_CONTEXT_INFO");
        // The group name is a byte array. A name of 33 or more bytes ends the request with
        // STATUS_CANCEL before anything is queued, and a 32-byte name goes through.
        if (previousGroup_11.getGroupName().length > 32) {
          String reason_12 =
              "CANCEL: "
                  + "The length of the Group Name exceeds the maximum length of 31 bytes.";
          AirohaStatusCode code_13 = AirohaStatusCode.STATUS_CANCEL;
          // deliverResult finishes the request directly. No command is queued and the end log line
          // is not written on this path.
          flow.deliverResult(request, code_13, reason_12);
        } else {
          Context context_14 = (Context) flow.appHolder.connectionManager.linkerContext;
          AirohaMmiManager mmi_15;
          CommandBuilder builder_16 = new CommandBuilder(
              mmi_15 = flow.commandQueue,
              context_14,
              "GROUP_CHAT_CREATE_GROUP");
          builder_16.putByte((byte) int_10, "info_active");
          // The role byte is always 1 for a create. Only the active flag, key and name come from
          // the caller.
          builder_16.putByte((byte) 1, "info_role");
          builder_16.putBytes("context_group_key", previousGroup_11.getGroupKey());
          builder_16.putBytes("context_group_name", previousGroup_11.getGroupName());
          builder_16.callback = new FlowCallback(3, flow, request);
          mmi_15.enqueueStage(builder_16);
          logger4.d(tag4, "doCreateGroupChatInfoFlow-end");
        }
        break;
      case 5:
        AirohaLogger logger5 = flow.logger;
        String tag5 = flow.tag;
        logger5.d(tag5, "doSetDynamicLRStatus-begin");
        int value_17 = (int) request.extras.get("KEY_DYNAMIC_LR_STATUS");
        Context context_18 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_18;
        CommandBuilder builder_19 = new CommandBuilder(
            mmi_18 = flow.commandQueue,
            context_18,
            "SET_DYNAMIC_LR_STATUS");
        // Casting to byte keeps the low 8 bits, so 1 sends 1 but 257 would also send 1. The
        // unnarrowed int goes to the callback with selector 6.
        builder_19.putByte((byte) value_17, "onoff");
        builder_19.callback = new GroupContextCallback(flow, request, value_17, 6);
        mmi_18.enqueueStage(builder_19);
        logger5.d(tag5, "doSetDynamicLRStatus-end");
        break;
      case 6:
        AirohaLogger logger6 = flow.logger;
        String tag6 = flow.tag;
        logger6.d(tag6, "doGetSoundEventInfoFlow-begin");
        Context context_21 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_21;
        CommandBuilder builder_22 = new CommandBuilder(
            mmi_21 = flow.commandQueue,
            context_21,
            "GET_SOUND_EVENT_INFO");
        builder_22.putByte((byte) 0, "type");
        builder_22.callback = new FlowCallback(1, flow, request);
        mmi_21.enqueueStage(builder_22);
        logger6.d(tag6, "doGetSoundEventInfoFlow-end");
        break;
      case 7:
        AirohaLogger logger7 = flow.logger;
        String tag7 = flow.tag;
        logger7.d(tag7, "doSetConversationDenoisingSwitchOnFlow-begin");
        Context context_24 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_24;
        CommandBuilder builder_25 = new CommandBuilder(
            mmi_24 = flow.commandQueue,
            context_24,
            "DSP_REALTIME_ANC");
        // This fixed parameter sequence is encoded by ByteUtils.encode and written straight into
        // params, not through the typed put helpers the other branches use.
        byte[] data_26 = new byte[] { 0, 10, 1, 11, 2 };
        builder_25.params.put("anc_dynamic_param", ByteUtils.encode(data_26));
        builder_25.callback = new FlowCallback(7, flow, request);
        mmi_24.enqueueStage(builder_25);
        logger7.d(tag7, "doSetConversationDenoisingSwitchOnFlow-end");
        break;
      case 8:
        AirohaLogger logger8 = flow.logger;
        String tag8 = flow.tag;
        logger8.d(tag8, "doStopLeAudioBis-begin");
        Context context_27 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_27;
        CommandBuilder builder_28 = new CommandBuilder(
            mmi_27 = flow.commandQueue,
            context_27,
            "LEAUDIO_STOP_BIS");
        // LEAUDIO_STOP_BIS takes no parameters. Only the callback selector 16 tells its reply
        // apart.
        builder_28.callback = new FlowCallback(16, flow, request);
        mmi_27.enqueueStage(builder_28);
        logger8.d(tag8, "doStopLeAudioBis-end");
        break;
      case 9:
        AirohaLogger logger9 = flow.logger;
        String tag9 = flow.tag;
        logger9.d(tag9, "doResetLeAudioBis-begin");
        Context context_29 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_29;
        CommandBuilder builder_30 = new CommandBuilder(
            mmi_29 = flow.commandQueue,
            context_29,
            "LEAUDIO_BIS_RESET");
        // The reset command carries no parameters, and its reply is routed by selector 12.
        builder_30.callback = new FlowCallback(12, flow, request);
        mmi_29.enqueueStage(builder_30);
        logger9.d(tag9, "doResetLeAudioBis-end");
        break;
      case 10:
        AirohaLogger logger10 = flow.logger;
        String tag10 = flow.tag;
        logger10.d(tag10, "doPlayLeAudioBisSubGroup-begin");
        // Only the subgroup's index goes on the wire, narrowed to a byte. PayloadCallback gets the
        // whole subgroup object with selector 4.
        AirohaLeAudioSubGroup subGroup_31 = (AirohaLeAudioSubGroup) request.extras.get("KEY_BIS_PLAY_SBUGROUP");
        Context context_32 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_32;
        CommandBuilder builder_33 = new CommandBuilder(
            mmi_32 = flow.commandQueue,
            context_32,
            "LEAUDIO_PLAY_BIS");
        builder_33.putByte((byte) subGroup_31.index, "sub_group_idx");
        builder_33.callback = new PayloadCallback(flow, request, subGroup_31, 4);
        mmi_32.enqueueStage(builder_33);
        logger10.d(tag10, "doPlayLeAudioBisSubGroup-end");
        break;
      case 11:
        AirohaLogger logger11 = flow.logger;
        String tag11 = flow.tag;
        logger11.d(tag11, "doSetLeAudioBroadcastCode-begin");
        // The broadcast code bytes are passed through unchanged, both into the command and to the
        // callback (selector 7).
        byte[] code_34 = (byte[]) request.extras.get("KEY_BROADCAST_CODE");
        Context context_35 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_35;
        CommandBuilder builder_36 = new CommandBuilder(
            mmi_35 = flow.commandQueue,
            context_35,
            "LEAUDIO_SET_BROADCAST_CODE");
        builder_36.putBytes("data", code_34);
        builder_36.callback = new PayloadCallback(flow, request, code_34, 7);
        mmi_35.enqueueStage(builder_36);
        logger11.d(tag11, "doSetLeAudioBroadcastCode-end");
        break;
      case 12:
        AirohaLogger logger12 = flow.logger;
        String tag12 = flow.tag;
        logger12.d(tag12, "doGetLeAudioBisState-begin");
        Context context_37 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_37;
        CommandBuilder builder_38 = new CommandBuilder(
            mmi_37 = flow.commandQueue,
            context_37,
            "LEAUDIO_GET_BIS_STATE");
        // The BIS state query has no parameters. Its reply is routed by selector 18.
        builder_38.callback = new FlowCallback(18, flow, request);
        mmi_37.enqueueStage(builder_38);
        logger12.d(tag12, "doGetLeAudioBisState-end");
        break;
      case 13:
        AirohaLogger logger13 = flow.logger;
        String tag13 = flow.tag;
        logger13.d(tag13, "doScanLeAudioBroadcastSource-begin");
        // The scan mode is sent as one byte, and the full int goes to GroupContextCallback with
        // selector 8.
        int value_39 = (int) request.extras.get("KEY_BIS_SCAN_MODE");
        Context context_40 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_40;
        CommandBuilder builder_41 = new CommandBuilder(
            mmi_40 = flow.commandQueue,
            context_40,
            "LEAUDIO_SCAN_BROADCAST_SOURCE");
        builder_41.putByte((byte) value_39, "scan_mode");
        builder_41.callback = new GroupContextCallback(flow, request, value_39, 8);
        mmi_40.enqueueStage(builder_41);
        logger13.d(tag13, "doScanLeAudioBroadcastSource-end");
        break;
      case 14:
        AirohaLogger logger14 = flow.logger;
        String tag14 = flow.tag;
        logger14.d(tag14, "doSetDynamicLRGestureStatusFlow-begin");
        // The partner list is cleared first and then replaced by a fresh mapping of the API list.
        // The partner-existence check comes after that, so even a cancelled call leaves
        // gestureListPartner holding the API values.
        flow.gestureListPartner.clear();
        List list_42 = (List) request.extras.get("KEY_DYNAMIC_LR_GESTURE_LIST");
        // toGestureMappings is called once here only to build the log text. It is called again
        // below for the list that is kept.
        logger14.d(
            tag14,
            "variable = From API: gesture info: "
                + flow.formatGestureList(flow.toGestureMappings(list_42)));
        // gestureList holds whatever earlier reads left on flow. Case 15 clears it before queuing
        // its reads.
        ArrayList gestureList_43 = flow.gestureList;
        logger14.d(
            tag14,
            "variable = Got Before: gesture info: "
                + flow.formatGestureList(gestureList_43));
        flow.gestureListPartner = flow.toGestureMappings(list_42);
        // Without a partner the request is cancelled. None of the update or reload stages are
        // queued, and the end log line is skipped.
        if (!flow.flowManager.partnerExisting) {
          logger14.d(
              tag14,
              "error = SetDynamicLRGestureStatus to partner; but partner does not exist.");
          String reason_44 = "CANCEL: "
              + "SetDynamicLRGestureStatus to partner; but partner does not exist.";
          AirohaStatusCode code_45 = AirohaStatusCode.STATUS_CANCEL;
          flow.deliverResult(request, code_45, reason_44);
        } else {
          // Keep previously read gestures that the API call does not override.
          for (int i_46 = 0; i_46 < gestureList_43.size(); i_46++) {
            boolean match_47 = false;
            for (int j_48 = 0; j_48 < list_42.size(); j_48++) {
              // Entries are matched by gesture id only. For read ids {1, 2, 3} and API ids {2},
              // the partner list ends as the API entry for 2 plus read entries 1 and 3. Each read
              // entry scans the whole API list.
              if (((AirohaGestureSettings) list_42.get(j_48)).getGestureId()
                  == ((KeyAction) gestureList_43.get(i_46)).gestureId) {
                match_47 = true;
                break;
              }
            }
            if (!match_47) {
              flow.gestureListPartner.add((KeyAction) gestureList_43.get(i_46));
            }
          }
          logger14.d(
              tag14,
              "variable = To set after Combined: gesture info: "
                  + flow.formatGestureList(flow.gestureListPartner));
          // Eight stages are queued in a fixed order: primary updates for partner then agent,
          // secondary updates for partner then agent, then reloads of both key ids for each role.
          DeviceRole2 role_49 = DeviceRole2.PARTNER;
          flow.updateNvKeyRespNvIdPrimary(request, role_49);
          DeviceRole2 role_50 = DeviceRole2.AGENT;
          flow.updateNvKeyRespNvIdPrimary(request, role_50);
          flow.updateNvKeyRespNvIdSecondary(request, role_49);
          flow.updateNvKeyRespNvIdSecondary(request, role_50);
          // These are the same two key ids that case 15 reads. Only the final reload, agent on the
          // second key, passes true.
          flow.reloadNvKey(request, (short) -3345, role_49, false);
          flow.reloadNvKey(request, (short) -3345, role_50, false);
          flow.reloadNvKey(request, (short) -3370, role_49, false);
          flow.reloadNvKey(request, (short) -3370, role_50, true);
          logger14.d(tag14, "doSetDynamicLRGestureStatusFlow-end");
        }
        break;
      case 15:
        AirohaLogger logger15 = flow.logger;
        String tag15 = flow.tag;
        logger15.d(tag15, "doGetDynamicLRGestureStatusFlow-begin");
        // The stored gesture list is emptied before the two reads are queued.
        flow.gestureList.clear();
        DeviceBundle bundle_53 = flow.appHolder;
        Context context_54 = (Context) bundle_53.connectionManager.linkerContext;
        AirohaMmiManager mmi_55;
        CommandBuilder builder_56 = new CommandBuilder(
            mmi_55 = flow.commandQueue,
            context_54,
            "READ_NVKEY_RESP_NVID");
        // Both reads ask for up to 1000 bytes. The first key's reply goes to selector 15 and the
        // second key's to 17.
        builder_56.putShort("nvkey_id", (short) -3345);
        builder_56.putShort("length_of_read_bytes", (short) 1000);
        builder_56.callback = new FlowCallback(15, flow, request);
        mmi_55.enqueueStage(builder_56);
        Context context_55 = (Context) bundle_53.connectionManager.linkerContext;
        CommandBuilder builder_57 = new CommandBuilder(
            mmi_55,
            context_55,
            "READ_NVKEY_RESP_NVID");
        builder_57.putShort("nvkey_id", (short) -3370);
        builder_57.putShort("length_of_read_bytes", (short) 1000);
        // The second key id matches the second key reloaded in case 14.
        builder_57.callback = new FlowCallback(17, flow, request);
        mmi_55.enqueueStage(builder_57);
        logger15.d(tag15, "doGetDynamicLRGestureStatusFlow-end");
        break;
      case 16:
        AirohaLogger logger16 = flow.logger;
        String tag16 = flow.tag;
        logger16.d(tag16, "function = doSetDlHearingCompensationDrcLevelSettingFlow-begin");
        AirohaDlhcDrcLevelSetting setting_58 =
            (AirohaDlhcDrcLevelSetting) request.extras.get("KEY_DL_COMPENSATION_DRC_LEVEL_SETTING");
        Context context_59 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_59;
        CommandBuilder builder_60 = new CommandBuilder(
            mmi_59 = flow.commandQueue,
            context_59,
            "SET_DL_HEARING_COMPENSATION");
        builder_60.putShort("config_type", (short) ConfigType2.DLHC_DRC_LEVEL.getValue());
        // The payload is two bytes, left then right, each narrowed to a byte. A setting with left
        // 2 and right 5 sends {2, 5}. The setting object goes to PayloadCallback with selector 5.
        byte[] data_61 = new byte[] { (byte) setting_58.getLeftIndex(), (byte) setting_58.getRightIndex() };
        builder_60.params.put("data", ByteUtils.encode(data_61));
        builder_60.callback = new PayloadCallback(flow, request, setting_58, 5);
        mmi_59.enqueueStage(builder_60);
        logger16.d(tag16, "function = doSetDlHearingCompensationDrcLevelSettingFlow-end");
        break;
      case 17:
        AirohaLogger logger17 = flow.logger;
        String tag17 = flow.tag;
        logger17.d(tag17, "doGetSoundEventDetectionStatusFlow-begin");
        Context context_62 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_62;
        CommandBuilder builder_63 = new CommandBuilder(
            mmi_62 = flow.commandQueue,
            context_62,
            "SOUND_EVENT_DETECTION_STATUS");
        builder_63.putByte((byte) 0, "type");
        // A get sends action 3 on the same SOUND_EVENT_DETECTION_STATUS command that case 26 uses
        // to set the status. There the action byte comes from the caller.
        builder_63.putByte((byte) 3, "action");
        builder_63.callback = new FlowCallback(9, flow, request);
        mmi_62.enqueueStage(builder_63);
        logger17.d(tag17, "doGetSoundEventDetectionStatusFlow-end");
        break;
      case 18:
        AirohaLogger logger18 = flow.logger;
        String tag18 = flow.tag;
        logger18.d(tag18, "doSetAncPtInEarDetectionFlow-begin");
        // The on/off value is sent as one byte and also passed whole to GroupContextCallback with
        // selector 4.
        int value_64 = (int) request.extras.get("KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF");
        Context context_65 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_65;
        CommandBuilder builder_66 = new CommandBuilder(
            mmi_65 = flow.commandQueue,
            context_65,
            "SET_ANC_PT_IN_EAR_DETECTION");
        builder_66.putByte((byte) value_64, "onoff");
        builder_66.callback = new GroupContextCallback(flow, request, value_64, 4);
        mmi_65.enqueueStage(builder_66);
        logger18.d(tag18, "doSetAncPtInEarDetectionFlow-end");
        break;
      case 19:
        AirohaLogger logger19 = flow.logger;
        String tag19 = flow.tag;
        logger19.d(tag19, "doSetConversationDenoisingPtGainLevelFlow-begin");
        int value_67 = (int) request.extras.get("KEY_CONVERSATION_DENOISING_PT_GAIN");
        Context context_68 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_68;
        CommandBuilder builder_69 = new CommandBuilder(
            mmi_68 = flow.commandQueue,
            context_68,
            "DSP_REALTIME_AMBIENT_CTRL");
        // Cases 19, 25 and the default all send DSP_REALTIME_AMBIENT_CTRL with event 16, type 3
        // and submode 0. They differ only in scenario_event (9, 8, 12), param2 (0, 15, 0) and
        // callback selector (9, 2, 10).
        builder_69.putInt(16, "ambient_event");
        builder_69.putByte((byte) 3, "ambient_type");
        builder_69.putByte((byte) 0, "scenario_submode");
        builder_69.putByte((byte) 9, "scenario_event");
        builder_69.putInt(value_67, "value");
        builder_69.putShort("param1", (short) 0);
        builder_69.putByte((byte) 0, "param2");
        builder_69.callback = new GroupContextCallback(flow, request, value_67, 9);
        mmi_68.enqueueStage(builder_69);
        logger19.d(tag19, "doSetConversationDenoisingPtGainLevelFlow-end");
        break;
      case 20:
        AirohaLogger logger20 = flow.logger;
        String tag20 = flow.tag;
        logger20.d(tag20, "doSetGroupChatInfoActiveSwitch-begin");
        HashMap extras_70 = request.extras;
        // Both the group index and the on/off flag must be present as Integers. Each is narrowed
        // to one byte in the command.
        int groupIndex_71 = (int) extras_70.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX");
        int onOff_72 = (int) extras_70.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF");
        Context context_73 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_73;
        CommandBuilder builder_74 = new CommandBuilder(
            mmi_73 = flow.commandQueue,
            context_73,
            "GROUP_CHAT_SET_ACTIVE");
        builder_74.putByte((byte) groupIndex_71, "group_index");
        builder_74.putByte((byte) onOff_72, "active");
        // The callback is given the group index, not the on/off flag, along with selector 5.
        builder_74.callback = new GroupContextCallback(flow, request, groupIndex_71, 5);
        mmi_73.enqueueStage(builder_74);
        logger20.d(tag20, "doSetGroupChatInfoActiveSwitch-end");
        break;
      case 22:
        AirohaLogger logger22 = flow.logger;
        String tag22 = flow.tag;
        logger22.d(tag22, "doCheckGroupChatCapability-begin");
        AirohaMmiManager mmi_77 = flow.commandQueue;
        // The 500 ms timeout is set on the shared queue object, and this class never sets it back.
        // It stays in effect for later commands on that queue unless other code changes it.
        mmi_77.responseTimeout = 500;
        Context context_78 = (Context) flow.appHolder.connectionManager.linkerContext;
        CommandBuilder builder_79 = new CommandBuilder(
            mmi_77,
            context_78,
            "GROUP_CHAT_GET_SWITCH");
        // This uses the same GROUP_CHAT_GET_SWITCH command as case 28 but a different selector (2
        // versus 5), so the two flows handle the reply differently.
        builder_79.callback = new FlowCallback(2, flow, request);
        mmi_77.enqueueStage(builder_79);
        logger22.d(tag22, "doCheckGroupChatCapability-end");
        break;
      case 23:
        AirohaLogger logger23 = flow.logger;
        String tag23 = flow.tag;
        logger23.d(tag23, "doSetGroupChatSwitchFlow-begin");
        // The switch value is sent as one byte in the enable field and given whole to the callback
        // with selector 11.
        int value_80 = (int) request.extras.get("KEY_GROUP_CHAT_SET_SWITCH");
        Context context_81 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_81;
        CommandBuilder builder_82 = new CommandBuilder(
            mmi_81 = flow.commandQueue,
            context_81,
            "GROUP_CHAT_SET_SWITCH");
        builder_82.putByte((byte) value_80, "enable");
        builder_82.callback = new GroupContextCallback(flow, request, value_80, 11);
        mmi_81.enqueueStage(builder_82);
        logger23.d(tag23, "doSetGroupChatSwitchFlow-end");
        break;
      case 24:
        AirohaLogger logger24 = flow.logger;
        String tag24 = flow.tag;
        logger24.d(tag24, "doDeleteGroupChatInfo-begin");
        // The group index to delete is sent as one byte. The callback receives the same index with
        // selector 1.
        int value_83 = (int) request.extras.get("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX");
        Context context_84 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_84;
        CommandBuilder builder_85 = new CommandBuilder(
            mmi_84 = flow.commandQueue,
            context_84,
            "GROUP_CHAT_DELETE_GROUP");
        builder_85.putByte((byte) value_83, "group_index");
        builder_85.callback = new GroupContextCallback(flow, request, value_83, 1);
        mmi_84.enqueueStage(builder_85);
        logger24.d(tag24, "doDeleteGroupChatInfo-end");
        break;
      case 25:
        AirohaLogger logger25 = flow.logger;
        String tag25 = flow.tag;
        logger25.d(tag25, "doSetConversationDenoisingNrOffsetFlow-begin");
        int value_86 = (int) request.extras.get("KEY_CONVERSATION_DENOISING_NR_OFFSET");
        Context context_87 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_87;
        CommandBuilder builder_88 = new CommandBuilder(
            mmi_87 = flow.commandQueue,
            context_87,
            "DSP_REALTIME_AMBIENT_CTRL");
        builder_88.putInt(16, "ambient_event");
        builder_88.putByte((byte) 3, "ambient_type");
        builder_88.putByte((byte) 0, "scenario_submode");
        builder_88.putByte((byte) 8, "scenario_event");
        builder_88.putInt(value_86, "value");
        builder_88.putShort("param1", (short) 0);
        builder_88.putByte((byte) 15, "param2");
        builder_88.callback = new GroupContextCallback(flow, request, value_86, 2);
        mmi_87.enqueueStage(builder_88);
        logger25.d(tag25, "doSetConversationDenoisingNrOffsetFlow-end");
        break;
      case 26:
        AirohaLogger logger26 = flow.logger;
        String tag26 = flow.tag;
        logger26.d(tag26, "doSetSoundEventDetectionStatusFlow-begin");
        // The caller's value becomes the action byte, while type stays 0 as in the get flow of
        // case 17.
        int value_89 = (int) request.extras.get("KEY_SOUND_EVENT_DETECTION_STATUS");
        Context context_90 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_90;
        CommandBuilder builder_91 = new CommandBuilder(
            mmi_90 = flow.commandQueue,
            context_90,
            "SOUND_EVENT_DETECTION_STATUS");
        builder_91.putByte((byte) 0, "type");
        builder_91.putByte((byte) value_89, "action");
        builder_91.callback = new GroupContextCallback(flow, request, value_89, 3);
        mmi_90.enqueueStage(builder_91);
        logger26.d(tag26, "doSetSoundEventDetectionStatusFlow-end");
        break;
      case 27:
        AirohaLogger logger27 = flow.logger;
        String tag27 = flow.tag;
        logger27.d(tag27, "doGetGroupChatListInfo-begin");
        Context context_92 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_92;
        CommandBuilder builder_93 = new CommandBuilder(
            mmi_92 = flow.commandQueue,
            context_92,
            "GROUP_CHAT_CAPABILITY");
        // The list flag is set to 1 so the capability reply includes the group list handled under
        // selector 14.
        builder_93.putByte((byte) 1, "need_group_list");
        builder_93.callback = new FlowCallback(14, flow, request);
        mmi_92.enqueueStage(builder_93);
        logger27.d(tag27, "doGetGroupChatListInfo-end");
        break;
      case 28:
        AirohaLogger logger28 = flow.logger;
        String tag28 = flow.tag;
        logger28.d(tag28, "doGetGroupChatSwitchFlow-begin");
        Context context_94 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_94;
        CommandBuilder builder_95 = new CommandBuilder(
            mmi_94 = flow.commandQueue,
            context_94,
            "GROUP_CHAT_GET_SWITCH");
        // The switch read has no parameters, and its reply is routed by selector 5.
        builder_95.callback = new FlowCallback(5, flow, request);
        mmi_94.enqueueStage(builder_95);
        logger28.d(tag28, "doGetGroupChatSwitchFlow-end");
        break;
      default:
        AirohaLogger logger_96 = flow.logger;
        String tag_96 = flow.tag;
        logger_96.d(tag_96, "doSetConversationDenoisingEqModeFlow-begin");
        // The EQ mode value is written as an int into the value field. Apart from scenario_event
        // 12 and selector 10, the command matches cases 19 and 25.
        int value_97 = (int) request.extras.get("KEY_CONVERSATION_DENOISING_EQ_MODE");
        Context context_98 = (Context) flow.appHolder.connectionManager.linkerContext;
        AirohaMmiManager mmi_98;
        CommandBuilder builder_99 = new CommandBuilder(
            mmi_98 = flow.commandQueue,
            context_98,
            "DSP_REALTIME_AMBIENT_CTRL");
        builder_99.putInt(16, "ambient_event");
        builder_99.putByte((byte) 3, "ambient_type");
        builder_99.putByte((byte) 0, "scenario_submode");
        builder_99.putByte((byte) 12, "scenario_event");
        builder_99.putInt(value_97, "value");
        builder_99.putShort("param1", (short) 0);
        builder_99.putByte((byte) 0, "param2");
        builder_99.callback = new GroupContextCallback(flow, request, value_97, 10);
        mmi_98.enqueueStage(builder_99);
        logger_96.d(tag_96, "doSetConversationDenoisingEqModeFlow-end");
        break;
    }
  }

  /**
   * The reply is logged first, then dispatched under the session lock, and session.clearPending
   * runs last whatever the lock outcome.
   */
  @Override
  public void onResult(AirohaStatusCode code, AirohaBaseMsg msg) {
    AirohaDeviceControlImpl flow = this.flow;
    SessionState2 session = flow.flowManager;
    AirohaLogger logger = flow.logger;
    String tag = flow.tag;
    // LogUtil.logAndBuild returns a builder that the Gson serialisation of msg is appended to. A
    // null msg still serialises, as the JSON text null.
    logger.d(
        tag,
        LogUtil.logAndBuild(logger, tag, "function = performChangedResult", "result = ")
            .append(new Gson().toJson(msg))
            .toString());

    try {
      // Both locals are the same lock. The first tryLock succeeds only if the lock is free or
      // already held by this thread, and only if that fails does the timed attempt run.
      ReentrantLock firstLock = session.lock;
      ReentrantLock secondLock = session.lock;

      // Waits up to 3 s for the session lock before dispatching the result.
      if (firstLock.tryLock() || secondLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
        // Dispatch uses the session's current request, not the request this task started with. If
        // no flow is current, the result is dropped after logging.
        CommandRequest currentFlow = session.currentFlow;

        if (currentFlow != null) {
          // ResultDispatchTask runs on its own thread with selector 2, so this thread does not
          // wait on delivery. The lock is released in finally, so the new thread runs without it.
          new Thread(new ResultDispatchTask(flow, code, msg, currentFlow, 2)).start();
        }
      }
    } catch (Exception e) {
      // An InterruptedException from the timed tryLock lands here and is only logged. The
      // interrupt is not rethrown, and execution goes on to clearPending.
      logger.e(e);
    } finally {
      // Unlocking only when held avoids the IllegalMonitorStateException that ReentrantLock.unlock
      // throws if the 3 s wait timed out or an exception came before the lock was taken.
      if (session.lock.isHeldByCurrentThread()) {
        session.lock.unlock();
      }
    }
    // Pending state is cleared outside the lock and even when the result was not dispatched, for
    // example after a lock timeout.
    session.clearPending();
  }
}
