/*
 * Turns one received device command into a callback action, with the kind field choosing the
 * target. Kind 0 forwards the command to a CommandListener. Any other kind treats the target as an
 * UpgradeListener: it first forwards to the manager's own command listener, then acts on the
 * command's opcode. Responses can report device readiness, trigger reboot handling or record a
 * negotiated packet size. Requests can update upgrade progress, serve firmware data blocks, handle
 * advertising state or negotiate packet size, and most of them send a response back through
 * manager.commands.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

/**
 * Each instance captures one device and command and runs a single action when onResult supplies
 * the listener object.
 */
public final class DeviceCommandHandler implements ResultCallback2 {
    public final int kind;
    public final BluetoothDevice device;
    public final RcspCmd command;

    public DeviceCommandHandler(BluetoothDevice bluetoothDevice, RcspCmd rcspCmd, int i) {
        this.kind = i;
        this.device = bluetoothDevice;
        this.command = rcspCmd;
    }

    @Override // unnamed.ResultCallback2
    public final void onResult(Object obj) {
        // The cast on each branch must match the kind chosen at construction; the wrong kind gives
        // a ClassCastException.
        switch (this.kind) {
            case 0:
                BluetoothDevice bluetoothDevice = this.device;
                RcspCmd rcspCmd = this.command;
                ((CommandListener) obj).onReceiveCommand(bluetoothDevice, rcspCmd);
                return;
            default:
                BluetoothDevice targetDevice = this.device;
                RcspCmd receivedCommand = this.command;
                UpgradeListener listener = (UpgradeListener) obj;
                UpgradeManager manager = listener.manager;
                // The manager's listener sees every command, including ones ignored below, and it
                // is called before the device null check.
                manager.commandListener.onReceiveCommand(targetDevice, receivedCommand);
                boolean needsReply = true;
                // A null device or command ends processing after the forward, so nothing is sent
                // back.
                if (targetDevice == null) {
                    return;
                }
                if (receivedCommand != null) {
                    // Responses are handled first and always return; only requests go on to the
                    // reply logic that follows.
                    if (receivedCommand.isResponse()) {
                        // Responses with a nonzero status are dropped without any action.
                        if (receivedCommand.status == 0) {
                            int responseCode = receivedCommand.opCode;
                            // For opcode 227 the device counts as ready only when the TimeSetBody
                            // exists and its result is 0.
                            if (responseCode == 227) {
                                TimeSetBody timeSetBody = (TimeSetBody) ((TimeCmd) receivedCommand).response;
                                if (timeSetBody != null && timeSetBody.result == 0) {
                                    manager.onDeviceReady(targetDevice);
                                    return;
                                }
                                return;
                            }
                            if (responseCode == 231) {
                                Logger4.info(manager.tag, "handleResponseCommand", "reboot >>> ");
                                manager.handleReboot(targetDevice);
                                return;
                            } else if (responseCode != 209) {
                                return;
                            } else {
                                // For response opcode 209 the packet size in the ColorBody is
                                // written into the cached target info, but only when it is
                                // positive and an entry for this device already exists. No entry
                                // is created here.
                                ColorBody colorBody = (ColorBody) ((ColorCmd) receivedCommand).response;
                                if (colorBody == null) {
                                    return;
                                }
                                TargetInfoCache infoCache = manager.session.targetInfoCache;
                                int packetSize = colorBody.packetSize;
                                if (packetSize <= 0) {
                                    return;
                                }
                                TargetInfoResponse targetInfo = infoCache.get(targetDevice);
                                if (targetInfo != null) {
                                    targetInfo.settings.packetSize = packetSize;
                                    infoCache.put(targetDevice, targetInfo);
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    // only requests of these types expect a reply
                    if (receivedCommand.type != 2 && receivedCommand.type != 3) {
                        needsReply = false;
                    }
                    // The reply status starts as failure (1) and is set to 0 only on the success
                    // path of opcode 232.
                    int replyStatus = 1;
                    int requestCode = receivedCommand.opCode;
                    // Dispatch on the request opcode: 228 goes to the name branch at the end, 229
                    // falls through to the data-read handling, and 232, 209 and 194 are handled
                    // inside. Any other opcode is ignored without a reply.
                    if (requestCode != 228) {
                        if (requestCode != 229) {
                            if (requestCode == 232) {
                                MetricCmd metricCmd = (MetricCmd) receivedCommand;
                                UpgradeError error;
                                // If the upgrade is already stopped, error stays null and the
                                // reply still goes out with status 1, but failUpgrade is not
                                // called.
                                if (manager.checkStopped("Receive E8 command ")) {
                                    error = null;
                                } else {
                                    MetricBody metricBody = (MetricBody) metricCmd.param;
                                    if (metricBody == null) {
                                        Logger4.warn(manager.tag, "Receive E8 Command", "0xE8 : command is error.");
                                        error = UpgradeErrors.create(12293, "E8 command");
                                    } else {
                                        String tag = manager.tag;
                                        Logger4.warn(tag, "Receive E8 Command", "" + metricBody);
                                        int totalLength = metricBody.totalLength;
                                        // A negative total length is rejected as error 4097; a
                                        // total of 0 is accepted but gives progress 0.
                                        if (totalLength < 0) {
                                            Logger4.warn(manager.tag, "Receive E8 Command", "0xE8 : length = " + totalLength);
                                            error = UpgradeErrors.create(4097, "Update content size : " + totalLength);
                                        } else {
                                            // Records the start time, the device's starting offset
                                            // and the total size, which later 229 requests use to
                                            // build progress. For example, offset 250 of 1000
                                            // reports 25.0.
                                            manager.startTime = Calendar.getInstance().getTimeInMillis();
                                            manager.currentOffset = metricBody.offset;
                                            manager.totalSize = totalLength;
                                            float progress = totalLength > 0 ? (manager.currentOffset * 100.0f) / manager.totalSize : 0.0f;
                                            // Progress is capped at 99.9, so an offset at or past
                                            // the total is never reported as 100 from here.
                                            if (progress >= 100.0f) {
                                                progress = 99.9f;
                                            }
                                            manager.notifyProgress(targetDevice, progress);
                                            replyStatus = 0;
                                            error = null;
                                        }
                                    }
                                }
                                // The response goes out before failUpgrade so the device gets a
                                // status even on error; the param is cleared so only the status is
                                // returned.
                                metricCmd.status = replyStatus;
                                metricCmd.param = null;
                                manager.commands.sendResponse(metricCmd);
                                if (error != null) {
                                    manager.failUpgrade("Receive E8 command", error, false);
                                    return;
                                }
                                return;
                            } else if (requestCode != 209) {
                                if (requestCode != 194) {
                                    return;
                                }
                                // On a 194 request with advertising active, it sends a stop
                                // request and posts message 4663 five seconds later. The
                                // hasMessages check keeps repeated 194 requests within that window
                                // from sending the stop request again.
                                boolean advActive = manager.advActive;
                                boolean hasMessages = manager.handler.hasMessages(4663);
                                Logger4.debug(manager.tag, "Receive C2 Command", "" + advActive + ", hasStopAdvNotify = " + hasMessages);
                                if (advActive && !hasMessages) {
                                    manager.handler.sendEmptyMessageDelayed(4663, 5000L);
                                    DeviceCommands deviceCommands = manager.commands;
                                    deviceCommands.sendCommand(new VolumeCmd(new DeviceCommandParam(0, 2)), new NamedCommandCallback("stopADVInfo", null));
                                    return;
                                }
                                return;
                            } else {
                                // For a 209 request a missing ColorConfig gets status 1, but only
                                // when the request type expects a reply.
                                ColorCmd colorCmd = (ColorCmd) receivedCommand;
                                ColorConfig colorConfig = (ColorConfig) colorCmd.param;
                                if (colorConfig == null) {
                                    Logger4.debug(manager.tag, "Receive D1 command", "0xD1 : command is error.");
                                    if (needsReply) {
                                        colorCmd.status = 1;
                                        manager.commands.sendResponse(colorCmd);
                                        return;
                                    }
                                    return;
                                }
                                // The device's requested packet size is accepted only if it is at
                                // least 530. Otherwise the cached size, or 530 when none is
                                // cached, is used instead. For example, with no cache entry, 512
                                // becomes 530, while 1024 is kept and stored in any existing cache
                                // entry.
                                int requestedSize = colorConfig.packetSize;
                                TargetInfoResponse storedInfo = manager.session.targetInfoCache.get(targetDevice);
                                int storedSize;
                                if (storedInfo == null || (storedSize = storedInfo.settings.packetSize) <= 0) {
                                    storedSize = 530;
                                }
                                if (requestedSize < 530) {
                                    requestedSize = storedSize;
                                } else {
                                    TargetInfoCache sizeCache = manager.session.targetInfoCache;
                                    if (requestedSize > 0) {
                                        TargetInfoResponse cachedInfo = sizeCache.get(targetDevice);
                                        if (cachedInfo != null) {
                                            cachedInfo.settings.packetSize = requestedSize;
                                            sizeCache.put(targetDevice, cachedInfo);
                                        }
                                    }
                                }
                                // The reply carries the chosen size back in the same config
                                // object, and only request types 2 and 3 get it.
                                if (needsReply) {
                                    colorConfig.packetSize = requestedSize;
                                    colorCmd.status = 0;
                                    manager.commands.sendResponse(colorCmd);
                                    return;
                                }
                                return;
                            }
                        }
                        // Opcode 229 path: any pending message 4660 is cancelled first. Then a
                        // stopped upgrade is answered with status 1 and no further work.
                        manager.handler.removeMessages(4660);
                        AlarmCmd alarmCmd = (AlarmCmd) receivedCommand;
                        if (manager.checkStopped("Receive E5 command")) {
                            alarmCmd.param = null;
                            alarmCmd.status = 1;
                            manager.commands.sendResponse(alarmCmd);
                            return;
                        }
                        AlarmBody alarmBody = (AlarmBody) alarmCmd.param;
                        // A missing body both gets a status 1 reply and fails the upgrade with
                        // error 12293.
                        if (alarmBody == null) {
                            Logger4.debug(manager.tag, "Receive E5 Command", "0xE5 : command is error.");
                            alarmCmd.status = 1;
                            manager.commands.sendResponse(alarmCmd);
                            manager.failUpgrade("Receive E5 command", UpgradeErrors.create(12293, "E5 command"), false);
                            return;
                        }
                        int offset = alarmBody.offset;
                        int length = alarmBody.length;
                        int totalSize = manager.totalSize;
                        // Progress advances by the block length only when a total size was
                        // recorded by an earlier 232 request. For example, offset 1000 plus length
                        // 200 of 4000 reports 30.0.
                        if (totalSize > 0) {
                            int sentSize = length + manager.currentOffset;
                            manager.currentOffset = sentSize;
                            float sentProgress = (sentSize * 100.0f) / totalSize;
                            if (sentProgress >= 100.0f) {
                                sentProgress = 99.9f;
                            }
                            manager.notifyProgress(targetDevice, sentProgress);
                        }
                        DeviceCommands upgradeCommands = manager.commands;
                        // A second stop check runs after the progress update, and message 4660 is
                        // cancelled again before the read starts.
                        if (manager.checkStopped("upgradeStep04")) {
                            return;
                        }
                        manager.handler.removeMessages(4660);
                        // A nonzero offset or length asks for a data block. The command and offset
                        // go to ReadDataCallback and no reply is sent here.
                        if (offset != 0 || length != 0) {
                            manager.dataSource.readBlock(offset, length, new ReadDataCallback(manager, offset, alarmCmd));
                            return;
                        }
                        // Offset and length both 0 mark the end of reading: a status 0 reply is
                        // sent, then, unless stopped, a LightCmd queries the update result.
                        Logger4.info(manager.tag, "upgradeStep04", "Read data completed.");
                        alarmCmd.param = null;
                        alarmCmd.status = 0;
                        upgradeCommands.sendResponse(alarmCmd);
                        if (manager.checkStopped("upgradeStep05")) {
                            return;
                        }
                        MultiTypeHolder multiTypeHolder = new MultiTypeHolder(manager, 10);
                        LightCmd lightCmd = new LightCmd();
                        ResultCommandCallback resultCallback = new ResultCommandCallback("queryUpdateResult", multiTypeHolder, new ResultMapper(23));
                        upgradeCommands.sendCommand(lightCmd, resultCallback);
                        return;
                    } else {
                        // Opcode 228 clears the advertising state if it is active, then always
                        // acknowledges with status 0 and no param.
                        NameCmd nameCmd = (NameCmd) receivedCommand;
                        if (manager.advActive) {
                            manager.handleAdvStopped();
                        }
                        nameCmd.param = null;
                        nameCmd.status = 0;
                        manager.commands.sendResponse(nameCmd);
                        return;
                    }
                }
                return;
        }
    }
}
