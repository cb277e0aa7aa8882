/*
 * Turns one response event into a result for a pending request, with the handling chosen by the
 * eventType given at construction. Most cases read named entries from the CommandBuilder, build a
 * setting or flag, and pass it to state.completeFlow with status byte 0. Any exception, including
 * a missing key or a too-short byte array, goes to LogUtils.logException. Cases 0, 11 and 15 only
 * store data on the shared state object (lastCount, groupChatVolume, gestureList) without
 * completing the flow. Cases 13, 6 and 17 read that stored data, so the storing event has to be
 * handled first.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaConversationDenoisingSetting;
import com.airoha.sdk.api.message.AirohaDlhcDrcLevelSetting;
import com.airoha.sdk.api.message.AirohaDlhcDrcSwitchSetting;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaGroupChatVolumeSetting;
import com.airoha.sdk.api.message.AirohaSoundEventInfo;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;

import java.util.ArrayList;

public final class FlowCallback implements ResultListener2 {

    /**
     * Selects the case in handle; any value outside 0 to 17 falls to the default case, which
     * reports stateType.
     */
    public final int eventType;
    public final AirohaDeviceControlImpl state;
    /**
     * The pending request whose flow is completed or failed; case 17 also calls its listener
     * directly.
     */
    public final CommandRequest callback;

    public FlowCallback(int eventType, AirohaDeviceControlImpl state, CommandRequest callback) {
        this.eventType = eventType;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void handle(CommandBuilder event) {
        switch (this.eventType) {
            case 0:
                try {
                    // Only the first byte of data is kept; case 13 later uses it as the max count
                    // of a level setting.
                    state.lastCount = event.getBytes("data")[0];
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 1:
                try {
                    AirohaSoundEventInfo eventInfo = new AirohaSoundEventInfo(event.getBytes("event_score"));
                    state.completeFlow(callback, (byte) 0, eventInfo);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 2:
                // The queue timeout is set before the flow completes, and nothing in this class
                // resets it afterwards.
                state.commandQueue.timeout = 2000;
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 3:
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 4:
                try {
                    byte[] parameters = event.getBytes("dsp_realtime_ambient_ctrl_dynamic_resp");
                    // A byte 0 equal to 1 means enabled and any other value means disabled. Bytes
                    // 1 to 3 go to the setting unchanged, and fewer than four bytes throws into
                    // the catch below.
                    boolean enabled = parameters[0] == 1;
                    AirohaConversationDenoisingSetting setting = new AirohaConversationDenoisingSetting(enabled, parameters[1], parameters[2], parameters[3]);
                    state.completeFlow(callback, (byte) 0, setting);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 5:
                try {
                    // The value from getValue is cast to int before completion, the same as in
                    // case 9 and the default case.
                    state.completeFlow(callback, (byte) 0, (int) event.getValue("enable"));
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 6:
                try {
                    byte direction = (byte) event.getValue("direction");
                    byte volumeLevel = (byte) event.getValue("volume_level");
                    byte muteState = (byte) event.getValue("mute_state");
                    byte maxLevel = (byte) event.getValue("max_volume_level");

                    // The constructor takes mute state before volume level, unlike the read order
                    // above, and the max level is set afterwards on its field.
                    AirohaGroupChatVolumeSetting setting = new AirohaGroupChatVolumeSetting(direction, muteState, volumeLevel);
                    setting.maxVolLevel = maxLevel;

                    // The result lists the volume that case 11 last stored on state, followed by
                    // the one just read; if case 11 never ran, the first entry is whatever
                    // groupChatVolume held before.
                    ArrayList<AirohaGroupChatVolumeSetting> result = new ArrayList<>();
                    result.add(state.groupChatVolume);
                    result.add(setting);
                    state.completeFlow(callback, (byte) 0, result);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 7:
                try {
                    state.completeFlow(callback, (byte) 0, Boolean.TRUE);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 8:
                try {
                    byte[] data = event.getBytes("data");
                    // Bytes 0 and 1 of data become the two switch values; no other bytes are read.
                    AirohaDlhcDrcSwitchSetting setting = new AirohaDlhcDrcSwitchSetting(data[0], data[1]);
                    state.completeFlow(callback, (byte) 0, setting);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 9:
                try {
                    state.completeFlow(callback, (byte) 0, (int) event.getValue("enable"));
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 10:
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 11:
                try {
                    byte direction = (byte) event.getValue("direction");
                    byte volumeLevel = (byte) event.getValue("volume_level");
                    byte muteState = (byte) event.getValue("mute_state");
                    byte maxLevel = (byte) event.getValue("max_volume_level");

                    // Stores the volume on state without completing the flow; case 6 later returns
                    // it as the first list entry.
                    state.groupChatVolume = new AirohaGroupChatVolumeSetting(direction, muteState, volumeLevel);
                    state.groupChatVolume.maxVolLevel = maxLevel;
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 12:
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 13:
                try {
                    byte[] data = event.getBytes("data");
                    AirohaDlhcDrcLevelSetting setting = new AirohaDlhcDrcLevelSetting(data[0], data[1]);
                    // The max count comes from lastCount, which is stored by case 0, so that event
                    // must be handled before this one to give a current value.
                    setting.setMaxCount(state.lastCount);
                    state.completeFlow(callback, (byte) 0, setting);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 14:
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 15:
                try {
                    byte[] payload = event.getBytes("payload");
                    // CommandCodec's static flags are set before parsing because case 17 shares
                    // them and sets flipParity to true; parsing here uses both flags false.
                    CommandCodec.reversed = false;
                    CommandCodec.flipParity = false;
                    // An empty payload yields CommandCodec's defaults instead of being parsed;
                    // otherwise the bytes are parsed through their hex string form.
                    ArrayList<KeyAction> parsed = payload.length == 0 ? CommandCodec.buildDefaults()
                            : CommandCodec.parseHexString(ByteUtils.toHexString(payload));
                    // Entries are appended without clearing gestureList, so repeated events
                    // accumulate; case 17 adds to and reads this same list.
                    for (KeyAction e : parsed) {
                        state.gestureList.add(e);
                    }
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 16:
                try {
                    state.completeFlow(callback, (byte) 0, true);
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
            case 17:
                // Local references to the shared list, tag and logger; the list is still the
                // state's own object, so additions below also change state.
                ArrayList<KeyAction> gestureList = state.gestureList;
                String tag = state.tag;
                AirohaLogger logger = state.logger;
                try {
                    byte[] payload = event.getBytes("payload");
                    CommandCodec.reversed = false;
                    CommandCodec.flipParity = true;
                    ArrayList<KeyAction> parsed = payload.length == 0 ? CommandCodec.buildDefaults()
                            : CommandCodec.parseHexString(ByteUtils.toHexString(payload));
                    for (KeyAction e : parsed) {
                        gestureList.add(e);
                    }
                    // The requested action id comes from the flow manager's config; a missing key
                    // makes the Integer unboxing throw, which lands in the catch.
                    int actionId = (Integer) state.flowManager.config.values.get("KEY_DYNAMIC_LR_GESTURE");
                    ArrayList<KeyAction> result = new ArrayList<>();
                    // This placeholder message is replaced on every path that reaches
                    // setMessageId, and paths that find nothing fail the flow and return first.
                    AirohaBaseMsg gestureMsg = new AirohaGestureMsg(null);
                    // 0xFF returns every gesture, 0xFE / 0xFD filter by even / odd action id
                    if (actionId == 0xFF) {
                        logger.d(tag, "state = GetDynamicLRGestureInfo: return all gesture info: " + state.formatGestureList(gestureList));
                        gestureMsg = new AirohaGestureMsg(state.toGestureSettings(gestureList));
                    } else if (actionId == 0xFE || actionId == 0xFD) {
                        boolean isEven = actionId == 0xFE;
                        for (KeyAction ka : gestureList) {
                            // Example: with action ids 2, 3 and 4 in the list, 0xFE keeps 2 and 4
                            // and 0xFD keeps 3. Copies are made so the returned entries share no
                            // objects with gestureList.
                            if (ka.actionId % 2 == (isEven ? 0 : 1)) {
                                KeyAction copy = new KeyAction();
                                copy.actionId = ka.actionId;
                                copy.value = ka.value;
                                result.add(copy);
                            }
                        }
                        if (result.size() > 0) {
                            logger.d(tag, "state = GetDynamicLRGestureInfo: total gesture info: " + state.formatGestureList(gestureList));
                            logger.d(tag, "state = GetDynamicLRGestureInfo: returned gesture info: " + state.formatGestureList(result));
                            gestureMsg = new AirohaGestureMsg(state.toGestureSettings(result));
                        } else {
                            logger.d(tag, "error = " + "It can't get corresponding dynamic LR gesture action id.");
                            state.failFlow(callback, "It can't get corresponding dynamic LR gesture action id.");
                            return;
                        }
                    } else {
                        // Any other value is an exact action id; only the first matching entry is
                        // copied and returned, because the loop breaks on it.
                        boolean found = false;
                        for (KeyAction ka : gestureList) {
                            if (ka.actionId == actionId) {
                                found = true;
                                KeyAction copy = new KeyAction();
                                copy.actionId = ka.actionId;
                                copy.value = ka.value;
                                result.add(copy);
                                logger.d(tag, "state = GetDynamicLRGestureInfo: total gesture info: " + state.formatGestureList(gestureList));
                                logger.d(tag, "state = GetDynamicLRGestureInfo: returned gesture info: " + state.formatGestureList(result));
                                gestureMsg = new AirohaGestureMsg(state.toGestureSettings(result));
                                break;
                            }
                        }
                        if (!found) {
                            logger.d(tag, "error = " + "It can't get corresponding gesture action id.");
                            state.failFlow(callback, "It can't get corresponding gesture action id.");
                            return;
                        }
                    }
                    gestureMsg.setMessageId(AirohaMessageID.DYNAMIC_LR_GESTURE_STATUS);
                    AirohaStatusCode statusCode = AirohaStatusCode.STATUS_SUCCESS;
                    // Unlike the other cases, the result goes straight to the request's listener
                    // with success status instead of through completeFlow. A null listener only
                    // produces an info log, and the flow is not completed here.
                    ResultListener callbackListener = callback.listener;

                    boolean isCallbackListenerSet = false;
                    if (callbackListener != null) {
                        callbackListener.onResult(statusCode, gestureMsg);
                        isCallbackListenerSet = true;
                    }
                    if (!isCallbackListenerSet) {
                        logger.i(tag, "ResultUpdate is null, it is old architecture flow.");
                    }
                } catch (Exception e) {
                    LogUtils.logException(logger, e, state, callback);
                }
                return;
            default:
                try {
                    state.completeFlow(callback, (byte) 0, (int) event.getValue("stateType"));
                } catch (Exception e) {
                    LogUtils.logException(state.logger, e, state, callback);
                }
                return;
        }
    }
}
