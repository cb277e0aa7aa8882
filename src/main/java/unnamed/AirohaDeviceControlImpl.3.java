/*
 * Turns raw notifications from a connected earbud or headset into SDK result messages: a
 * leakage-detection status becomes sealing info for notifyResult, and ANC, environment detection,
 * adaptive EQ, wind, LE audio broadcast and group chat payloads each become an AirohaBaseMsg
 * passed to updateGlobalResult. Payloads that carry agent and partner values are reordered with
 * isAgentRight, and isPartnerExisting, so each value lands on its physical side. LE audio
 * broadcast group info is held in leAudioGroup while a Notifier is scheduled on pendingTimer for
 * 500 ms. Metadata arriving first cancels that task, is merged into the held group and is followed
 * by flushLeAudioState. While a group is held, a BIG sync value goes to cachedValue instead of
 * being reported.
 */
package unnamed;
import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.control.AirohaDeviceControl;
import com.airoha.sdk.api.message.AirohaAdaptiveEqInfo;
import com.airoha.sdk.api.message.AirohaAncSettings;
import com.airoha.sdk.api.message.AirohaAncStatusMsg;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaEnvironmentDetectionInfo;
import com.airoha.sdk.api.message.AirohaGroupChatInfo;
import com.airoha.sdk.api.message.AirohaGroupChatListInfo;
import com.airoha.sdk.api.message.AirohaLeAudioBroadcastSource;
import com.airoha.sdk.api.message.AirohaLeAudioGroup;
import com.airoha.sdk.api.message.AirohaLeAudioMetadata;
import com.airoha.sdk.api.message.AirohaLeAudioSubGroup;
import com.airoha.sdk.api.message.AirohaLeAudioSubGroupBisInfo;
import com.airoha.sdk.api.message.AirohaSealingInfo;
import com.airoha.sdk.api.message.AirohaWindInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaNotifyModuleId;
import com.airoha.sdk.api.utils.AirohaStatusCode;
import com.airoha.sdk.api.utils.DeviceType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public final class AirohaDeviceControlImpl extends BaseDeviceControl implements AirohaDeviceControl, DeviceNotifyCallback, AncControl, AudioControl, AncDataListener {
    /**
     * Log tag passed with every logger call in this class.
     */
    public final String tag;
    public final AirohaLogger logger;
    public final AdvancedStageQueue adaptiveEqFlow;
    /**
     * Shared ANC state: onNotify writes the current passthrough filter into it and reads the ANC
     * and passthrough gains from it.
     */
    public final AirohaAncSettings ancSettings;
    /**
     * Its runningFlow must be non-null for a leakage-detection status to be handled.
     */
    public final SessionState2 flowManager;
    /**
     * When true, the first side value in a payload (the agent's) is assigned to the right side and
     * the second to the left; when false, the mapping is reversed.
     */
    public volatile boolean isAgentRight;
    /**
     * In adaptive EQ notifications, false means only one side is present, and the other side is
     * reported as -1.
     */
    public volatile boolean isPartnerExisting;
    /**
     * Broadcast group parsed from notification 8705 and held for the metadata merge; while it is
     * non-null, notification 8706 is cached rather than reported.
     */
    public AirohaLeAudioGroup leAudioGroup;
    /**
     * BIG sync value from notification 8706, stored here while a broadcast group is held.
     */
    public Integer cachedValue;
    /**
     * Timer and task for the delayed group step; both are cancelled and cleared before a new task
     * is scheduled, so at most one task is pending at a time.
     */
    public Timer pendingTimer;
    public Notifier dataHolder;

    /**
     * Builds sealing info only when a flow is running, the status is 0 and the payload has exactly
     * three bytes with flag 1; any other input returns without a result. For example, data {1, 80,
     * 60} with the agent on the right gives right = 80 and left = 60.
     */
    @Override
    public final void notifyLeakageDetectionStatus(final byte status, final byte[] data) {
        logger.d(tag, "function = notifyLeakageDetectionStatus");
        if (flowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }
        if (status == 0) {
            // data: flag(1) || first side sealing(1) || second side sealing(1)
            if (data != null && data.length == 3 && data[0] == 1) {
                AirohaSealingInfo sealingInfo = new AirohaSealingInfo();
                if (this.isAgentRight) {
                    sealingInfo.setRightSealing(data[1]);
                    sealingInfo.setLeftSealing(data[2]);
                } else {
                    sealingInfo.setLeftSealing(data[1]);
                    sealingInfo.setRightSealing(data[2]);
                }
                AirohaBaseMsg resultMsg = new AirohaBaseMsg();
                resultMsg.setMessageId(AirohaMessageID.SEALING_STATUS);
                resultMsg.setMsgContent(sealingInfo);
                this.notifyResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }
    }

    /**
     * Builds a debug string of gesture and action pairs; null or empty input gives "null". For
     * example, entries (1,2) and (3,4) give "<GestureID,ActionID> <1,2> <3,4> ". Every element
     * must be a KeyAction, or the cast throws.
     */
    public final String formatGestureList(final List list) {
        if (list == null || list.size() == 0) return "null";

        String result = "<GestureID,ActionID> ";

        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            KeyAction e = (KeyAction) iter.next();

            result += "<" + e.gestureId + "," + e.actionId + "> ";
        }

        return result;
    }

    /**
     * Dispatches on notificationId, with one branch per notification type. Unmatched ids are
     * ignored. Most branches cast data to byte[] and read fixed offsets.
     */
    @Override
    public final void onNotify(final int notificationId, final Object data) {
        AirohaBaseMsg resultMsg;
        LinkedList<AirohaAncSettings> ancStatus;
        AirohaAncSettings ancSettings;
        if (notificationId == AirohaNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            /*
                index  0           3
                data   cur filter  curr mode
             */
            byte[] values = (byte[]) data;
            // The raw filter byte is written into the shared settings before the UI filter index
            // is computed from them.
            this.ancSettings.setAncPassthruFilter(values[0]);

            int ancFilterIndex = this.getUiAncFilterIndex();
            ancStatus = new LinkedList<>();
            ancSettings = new AirohaAncSettings();
            ancSettings.setFilter(ancFilterIndex);
            ancSettings.setAncMode(values[3]);
            // Gain choice: ANC1 to ANC4 take the stored ANC gain, any plain, hybrid or vivid
            // passthrough index takes the passthrough gain, and every other index reports 0.0.
            if (ancFilterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC1.ordinal() && ancFilterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC2.ordinal() && ancFilterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC3.ordinal() && ancFilterIndex != AirohaAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                if (ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.PassThrough3.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal() || ancFilterIndex == AirohaAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                    ancSettings.setGain(this.ancSettings.getPassthruGain());
                } else {
                    ancSettings.setGain(0.0D);
                }
            } else {
                ancSettings.setGain(this.ancSettings.getAncGain());
            }

            ancStatus.add(ancSettings);
            AirohaAncStatusMsg ancMsg = new AirohaAncStatusMsg(ancStatus);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, ancMsg);
        } else if (notificationId == AirohaNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionInfoMsg = (EnvironmentDetectionData) data;
            // The agent and partner arguments swap places with isAgentRight, so each constructor
            // position always receives the same physical side's data.
            resultMsg.setMsgContent(this.isAgentRight ? new AirohaEnvironmentDetectionInfo(environmentDetectionInfoMsg.deviceSide, environmentDetectionInfoMsg.handleType, environmentDetectionInfoMsg.handle, environmentDetectionInfoMsg.partnerData, environmentDetectionInfoMsg.agentData) : new AirohaEnvironmentDetectionInfo(environmentDetectionInfoMsg.deviceSide, environmentDetectionInfoMsg.handleType, environmentDetectionInfoMsg.handle, environmentDetectionInfoMsg.agentData, environmentDetectionInfoMsg.partnerData));
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (notificationId == AirohaNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()) {
            /*
                index  0           1
                data   cur index   cur index
             */
            byte[] values = (byte[]) data;
            // Payloads shorter than two bytes produce no message.
            if (values.length >= 2) {
                AirohaAdaptiveEqInfo eqInfoMsg;
                // A headset reports both bytes in their received order, with no side mapping.
                if (SessionState2.connectedDevice.deviceType == DeviceType.HEADSET) {
                    eqInfoMsg = new AirohaAdaptiveEqInfo(values[0], values[1]);
                } else if (this.isPartnerExisting) {
                    // For example, values {3, 5} with the agent on the right give (5, 3); with the
                    // agent on the left they stay (3, 5).
                    eqInfoMsg = new AirohaAdaptiveEqInfo(this.isAgentRight ? values[1] : values[0], this.isAgentRight ? values[0] : values[1]);
                } else {
                    // -1 marks the side without a device
                    eqInfoMsg = new AirohaAdaptiveEqInfo(this.isAgentRight ? -1 : values[0], this.isAgentRight ? values[0] : -1);
                }

                resultMsg = new AirohaBaseMsg();
                resultMsg.setMessageId(AirohaMessageID.ADAPTIVE_EQ_INDEX);
                resultMsg.setMsgContent(eqInfoMsg);
                this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
            }
        } else if (notificationId == AirohaNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            AirohaWindInfo windInfoMsg;
            /*
                index  0-1                 2
                data   speed (x100)        curr status
             */
            byte[] values = (byte[]) data;
            if (values.length >= 3) {
                // values[1] is passed first and values[0] second to combineBytes, and the result
                // is divided by 100, so a combined 1234 becomes 12.34.
                double speedKmPerHour0 = ByteUtils.combineBytes(values[1], values[0]) / 100.0D;
                // The status byte is sign-extended, so 0xFF becomes -1.
                int statusType = values[2];
                windInfoMsg = new AirohaWindInfo(speedKmPerHour0, statusType);
                resultMsg = new AirohaBaseMsg();
                resultMsg.setMessageId(AirohaMessageID.WIND_INFO);
                resultMsg.setMsgContent(windInfoMsg);
                this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
            }
        } else if (notificationId == 8704) {
            Object result;
            byte[] values = (byte[]) data;
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.LEAUDIO_BROADCAST_SOURCE);
            // Fields start at byte 6; the bytes before it are skipped.
            int offset = 6;
            String TAG = this.tag;
            AirohaLogger logger = this.logger;

            // The source object is created before parsing, so if an index runs past the array, the
            // partly filled object is still reported with STATUS_SUCCESS.
            result = new AirohaLeAudioBroadcastSource();
            try {
                byte scanStatus = values[offset];
                ++offset;
                byte addrType = values[offset];
                ++offset;
                // Six address bytes are copied here and reversed in place by the loop below. For
                // example, 11 22 33 44 55 66 becomes 66 55 44 33 22 11 before it is joined with
                // colons into addrStr.
                byte[] addrBytes = Arrays.copyOfRange(values, offset, offset + 6);
                offset += 6;

                // reverse the byte order of the address
                for (int i = 0, j = addrBytes.length - 1; i < j; ++i, --j) {
                    byte temp = addrBytes[i];
                    addrBytes[i] = addrBytes[j];
                    addrBytes[j] = temp;
                }

                ((AirohaLeAudioBroadcastSource) result).scanStatus = scanStatus;
                logger.d(TAG, "scanStatus= " + ((AirohaLeAudioBroadcastSource) result).scanStatus);
                ((AirohaLeAudioBroadcastSource) result).addrType = addrType;
                logger.d(TAG, "addrType= " + ((AirohaLeAudioBroadcastSource) result).addrType);
                ((AirohaLeAudioBroadcastSource) result).addr = addrBytes;

                ((AirohaLeAudioBroadcastSource) result).addrStr = ByteUtils.toHexString(":", ((AirohaLeAudioBroadcastSource) result).addr);
                logger.d(TAG, "addrStr= " + ((AirohaLeAudioBroadcastSource) result).addrStr);
                ((AirohaLeAudioBroadcastSource) result).advertisingSid = values[offset];
                ++offset;
                logger.d(TAG, "advertisingSid= " + ((AirohaLeAudioBroadcastSource) result).advertisingSid);
                ((AirohaLeAudioBroadcastSource) result).rssi = values[offset];
                ++offset;
                logger.d(TAG, "rssi= " + ((AirohaLeAudioBroadcastSource) result).rssi);
                // The length byte is signed, so values above 127 read as negative and take the
                // null branch. It is only tested for being positive; the copy below takes every
                // remaining byte, whatever the length says.
                byte dataLength = values[offset];
                logger.d(TAG, "data length= " + dataLength);
                if (dataLength > 0) {
                    ++offset;
                    byte[] rawDataBytes = Arrays.copyOfRange(values, offset, values.length);
                    logger.d(TAG, "data= " + ByteUtils.toHexString("", rawDataBytes));
                    ((AirohaLeAudioBroadcastSource) result).pbpInfo = this.parsePbpInfo(rawDataBytes);
                } else {
                    ((AirohaLeAudioBroadcastSource) result).pbpInfo = null;
                }
            } catch (Exception e) {
                logger.e(e);
            }

            resultMsg.setMsgContent(result);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (notificationId == 8705) {
            // LE audio broadcast group info; reported after a short delay so metadata can be merged in
            int indexOffset;
            byte[] broadcastGroupInfo = (byte[]) data;
            AirohaLeAudioGroup leAudioGroup = new AirohaLeAudioGroup();
            // Layout from byte 6: sync(1) || count(1), then for each subgroup index(1) ||
            // codecId(5) || codecLen(1) || codec data || bisSize(1) || [bisCount(1) || per BIS
            // index(1) || len(1) || data].
            indexOffset = 6;
            try {

                leAudioGroup.syncStatus = broadcastGroupInfo[indexOffset];
                ++indexOffset;
                // A negative count makes the array allocation throw, which leaves subGroups null.
                byte subGroupCount = broadcastGroupInfo[indexOffset];
                ++indexOffset;
                leAudioGroup.subGroups = new AirohaLeAudioSubGroup[subGroupCount];
                AirohaLeAudioSubGroup[] subGroups = leAudioGroup.subGroups;
                for (int i = 0; i < subGroupCount; ++i) {
                    AirohaLeAudioSubGroup subGroup = new AirohaLeAudioSubGroup();
                    subGroup.index = broadcastGroupInfo[indexOffset];
                    ++indexOffset;
                    subGroup.codecId = Arrays.copyOfRange(broadcastGroupInfo, indexOffset, indexOffset + 5);
                    indexOffset += 5;
                    byte codecDataLen = broadcastGroupInfo[indexOffset];
                    ++indexOffset;
                    // Example: one subgroup with codecLen 3 and bisSize 0 reads sync at 6, count
                    // at 7, index at 8, codecId at 9 to 13, length at 14, data at 15 to 17 and
                    // bisSize at 18, ending at 19.
                    if (codecDataLen > 0) {
                        byte[] rawConfigBytes = Arrays.copyOfRange(broadcastGroupInfo, indexOffset, indexOffset + codecDataLen);
                        subGroup.codecConfig = this.parseCodecConfig(rawConfigBytes);
                        indexOffset += codecDataLen;
                    }

                    byte bisInfoSize = broadcastGroupInfo[indexOffset];
                    ++indexOffset;
                    // bisInfoSize is only tested for being non-zero; when it is 0, no bisCount
                    // byte is read. The BIS entries are consumed by bisCount, not by this size.
                    if (bisInfoSize > 0) {
                        byte bisCount = broadcastGroupInfo[indexOffset];
                        ++indexOffset;
                        AirohaLeAudioSubGroupBisInfo[] bisInfos = new AirohaLeAudioSubGroupBisInfo[bisCount];
                        subGroup.bisInfos = bisInfos;

                        for (int j = 0; j < bisCount; ++j) {
                            AirohaLeAudioSubGroupBisInfo bisInfo = new AirohaLeAudioSubGroupBisInfo();
                            bisInfo.index = broadcastGroupInfo[indexOffset];
                            ++indexOffset;
                            byte channelDataLen = broadcastGroupInfo[indexOffset];
                            ++indexOffset;
                            if (channelDataLen > 0) {
                                byte[] channelCodecDataArr = Arrays.copyOfRange(broadcastGroupInfo, indexOffset, indexOffset + channelDataLen);
                                bisInfo.channelCodecData = channelCodecDataArr;
                                indexOffset += channelDataLen;
                            }

                            bisInfos[j] = bisInfo;
                        }
                    }

                    // A throw partway through leaves this slot and all later slots null.
                    subGroups[i] = subGroup;
                }
            } catch (Exception e) {
                logger.e(e);
            }

            // The group is kept even when parsing stopped early, so later steps see whatever was
            // filled.
            this.leAudioGroup = leAudioGroup;
            // Cancelling the earlier timer and task makes a repeated 8705 restart the 500 ms wait
            // instead of stacking tasks.
            if (this.pendingTimer != null) {
                this.pendingTimer.cancel();
                this.pendingTimer = null;
            }

            if (this.dataHolder != null) {
                this.dataHolder.cancel();
                this.dataHolder = null;
            }

            this.pendingTimer = new Timer();
            this.dataHolder = new Notifier(this, 1);
            // The Notifier runs once after 500 ms unless a metadata notification cancels it first.
            this.pendingTimer.schedule(this.dataHolder, 500L);
        } else if (notificationId == 8714) {
            // LE audio broadcast metadata for the pending group
            if (this.leAudioGroup == null) return;

            // The delayed task is cancelled here because this branch ends by calling
            // flushLeAudioState itself.
            if (this.pendingTimer != null) {
                this.pendingTimer.cancel();
                this.pendingTimer = null;
            }

            if (this.dataHolder != null) {
                this.dataHolder.cancel();
                this.dataHolder = null;
            }

            byte[] values = (byte[]) data;
            // The entry count is at byte 7; each entry is id(1) || len(1) || len bytes of LTV
            // records.
            int offset = 7;
            String TAG = this.tag;
            AirohaLogger logger = this.logger;

            // The empty default lets the merge below do nothing if the count byte cannot be read.
            AirohaLeAudioMetadata[] metadatas = new AirohaLeAudioMetadata[0];
            try {
                byte count = values[offset];
                offset++;
                AirohaLeAudioMetadata[] metadataArr = new AirohaLeAudioMetadata[count];
                metadatas = metadataArr;
                // each entry: L (length of T and V) || T (type) || V (content)
                for (int i = 0; i < metadatas.length; ++i) {
                    byte id = values[offset];
                    ++offset;
                    byte metadataLen = values[offset];
                    ++offset;
                    HashMap metadataMap = new HashMap();
                    if (metadataLen > 0) {
                        byte[] metadataArr1 = Arrays.copyOfRange(values, offset, offset + metadataLen);
                        byte[] rawMetadata = metadataArr1;
                        offset += metadataLen;

                        int index;
                        for (index = 0; index < rawMetadata.length; ) {
                            byte metaLength = rawMetadata[index];
                            ++index;
                            byte metaID = rawMetadata[index];
                            ++index;
                            // L counts the type byte too, so the value has L - 1 bytes; for
                            // example, L = 3 gives two content bytes, and index advances 2 + 2. If
                            // L is 0, the range end falls before its start, and the throw ends
                            // parsing through the catch below.
                            byte[] metaContent = Arrays.copyOfRange(rawMetadata, index, index + metaLength - 1);
                            // A repeated type within one entry replaces the earlier value in the
                            // map.
                            metadataMap.put(Integer.valueOf(metaID), metaContent);
                            logger.d(TAG, LogUtils.logAndStartBuilder(logger, TAG, "L= " + metaLength, "T= ").append(ByteUtils.byteToHex(metaID)).toString());
                            LogUtils.logHex(metaContent, "", new StringBuilder("V= "), logger, TAG);
                            index += metaContent.length;
                        }
                    }

                    metadatas[i] = new AirohaLeAudioMetadata(id, metadataMap);
                }
            } catch (Exception e) {
                logger.e(e);
            }

            // Matching is by position: metadata i goes to subgroup i only if the subgroup's index
            // equals the metadata's subGroupId. Otherwise that subgroup keeps no metadata.
            AirohaLeAudioSubGroup[] subGroups = this.leAudioGroup.subGroups;
            for (int i = 0; subGroups != null && i < metadatas.length && i < subGroups.length; ++i) {
                AirohaLeAudioSubGroup subGrp = subGroups[i];
                if (subGrp != null && metadatas[i] != null && subGrp.index == metadatas[i].subGroupId)
                    subGrp.metadata = metadatas[i].metadata;
            }

            this.flushLeAudioState();
        } else if (notificationId == 8706) {
            byte[] values = (byte[]) data;
            if (this.leAudioGroup != null) {
                // While a group is held, the sync byte at offset 7 is only cached here, with no
                // message sent.
                this.cachedValue = (int) values[7];
            } else {
                resultMsg = new AirohaBaseMsg();
                resultMsg.setMessageId(AirohaMessageID.LEAUDIO_BIG_SYNC);
                resultMsg.setMsgContent((int) values[7]);
                this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
            }
        } else if (notificationId == 8707) {
            byte[] values = (byte[]) data;
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.LEAUDIO_BIS_TERMINATED);
            // The byte at offset 6 is reported as an int.
            resultMsg.setMsgContent((int) values[6]);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (notificationId == 8713) {
            byte[] values = (byte[]) data;
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.LEAUDIO_BIG_INFO);
            // Any non-zero byte at offset 6 is reported as true.
            resultMsg.setMsgContent(values[6] != 0);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (notificationId == 8965) {
            byte[] groupInfoBytes = (byte[]) data;
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.GROUP_CHAT_NOTIFY_LIST_INFO);
            // max_gcn(1) || crt_gcn(1) || group_info_1[56] || ... || group_info_n[56]
            int offset = 6;
            String TAG = this.tag;
            AirohaLogger logger = this.logger;

            // The empty default is reported if parsing throws. Entries already parsed are then
            // lost, because parsedInfo is replaced only after the loop completes.
            AirohaGroupChatListInfo parsedInfo = new AirohaGroupChatListInfo();
            try {
                byte maxGroupNum = groupInfoBytes[offset];
                logger.d(TAG, "maxGroupNum = " + maxGroupNum);
                offset++;
                byte currGroupNum = groupInfoBytes[offset];
                logger.d(TAG, "currentGroupNum = " + currGroupNum);
                offset++;
                ArrayList<AirohaGroupChatInfo> infoArr = new ArrayList<>();

                // group_info data
                // rl(1) || gi(1) || mr(1) || st (1) || lid(4) || gid(4) || ms(1) || at(1) || addr(6) || rsv(4) || n(32)
                while (offset < groupInfoBytes.length) {
                    byte role = groupInfoBytes[offset];
                    logger.d(TAG, "role = " + role);
                    offset++;
                    byte groupIndex = groupInfoBytes[offset];
                    logger.d(TAG, "groupIndex = " + groupIndex);
                    offset++;
                    byte mr = groupInfoBytes[offset];
                    logger.d(TAG, "packed = " + mr);
                    offset++;
                    byte st = groupInfoBytes[offset];
                    logger.d(TAG, "state = " + st);
                    offset++;

                    int lid = ByteUtils.bytesToInt(Arrays.copyOfRange(groupInfoBytes, offset, offset + 4));
                    offset += 4;
                    logger.d(TAG, "localGcid = " + lid);

                    int gid = ByteUtils.bytesToInt(Arrays.copyOfRange(groupInfoBytes, offset, offset + 4));
                    offset += 4;
                    logger.d(TAG, "gchGcid = " + gid);

                    byte maxSpeaker = groupInfoBytes[offset];
                    logger.d(TAG, "maxSpeaker = " + maxSpeaker);
                    offset++;

                    byte addrType = groupInfoBytes[offset];
                    logger.d(TAG, "addressType = " + addrType);
                    offset++;

                    byte[] addr = Arrays.copyOfRange(groupInfoBytes, offset, offset + 6);
                    offset += 6;
                    String addrHex = ByteUtils.toHex(addr);
                    logger.d(TAG, "addressHex = " + addrHex);

                    // reserved
                    byte[] reserved = Arrays.copyOfRange(groupInfoBytes, offset, offset + 4);
                    offset += 4;
                    String reservedHex = ByteUtils.toHex(reserved);
                    logger.d(TAG, "reservedHex = " + reservedHex);

                    byte[] name = Arrays.copyOfRange(groupInfoBytes, offset, offset + 32);
                    offset += 32;
                    String nameHex = ByteUtils.toHex(name);
                    // All 32 name bytes are decoded as UTF-8, including any padding after the
                    // name.
                    String nameStr = new String(name, StandardCharsets.UTF_8);
                    logger.d(TAG, "groupNameHex = " + nameHex);
                    logger.d(TAG, "groupNameString = " + nameStr);

                    infoArr.add(new AirohaGroupChatInfo(role, groupIndex, mr, st, lid, gid, maxSpeaker, addrType, addr, reserved, name));
                }

                parsedInfo = new AirohaGroupChatListInfo(maxGroupNum, currGroupNum, infoArr);
            } catch (Exception e) {
                logger.e(e);
            }


            resultMsg.setMsgContent(parsedInfo);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);

        } else if (notificationId == 8969) {
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.GROUP_CHAT_NOTIFY_GROUP_FULL);
            // The raw payload is passed through unchanged as the message content.
            resultMsg.setMsgContent((byte[]) data);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        } else if (notificationId == AirohaNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            resultMsg = new AirohaBaseMsg();
            resultMsg.setMessageId(AirohaMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            // Unrecognised device notifications also pass their raw bytes through unchanged.
            resultMsg.setMsgContent((byte[]) data);
            this.updateGlobalResult(AirohaStatusCode.STATUS_SUCCESS, resultMsg);
        }
    }
}
