/*
 * One stage of a staged command exchange that switches game mode on or off. prepareCommands builds
 * a two-byte payload chosen by gameModeEnabled, queues it as a type-90 packet on the stage's
 * channel and records the packet under stageKey. parseResponse later looks that packet up, reads
 * the device's result byte and tells every registered DeviceNotifyCallback which mode is now in
 * effect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

public final class GameModeStageTask extends BaseStageHandler {
   public boolean gameModeEnabled;

   @Override
   public final void prepareCommands() {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The first byte is -92 to enable or -91 to disable, and it is always followed by a zero
      // byte.
      if (this.gameModeEnabled) {
         stream.write(-92);
         stream.write(0);
      } else {
         stream.write(-91);
         stream.write(0);
      }

      byte[] payload = stream.toByteArray();
      CommandPacket2 packet = new CommandPacket2(payload, (byte)90, this.channel);
      this.commandQueue.offer(packet);
      // Recording the packet under stageKey lets parseResponse find the same packet to mark its
      // send status.
      this.commandMap.put(this.stageKey, packet);
   }

   @Override
   public final void parseResponse(int type, byte[] data, byte status, int extra) {
      boolean enabled = this.gameModeEnabled;
      // The result byte is read at index 6, so the response array must have at least 7 bytes.
      byte result = data[6];
      String key = this.stageKey;
      LogUtils.logStatus("MmiStageSetGameMode resp status: ", status, this.logTag, key);
      CommandPacket2 packet = (CommandPacket2)this.commandMap.get(this.stageKey);
      MultiListenerMgr listenerMgr = this.host;
      if (result == 0) {
         for (DeviceNotifyCallback callback : (Collection<DeviceNotifyCallback>) listenerMgr.listeners.values()) {
            if (callback != null) {
               callback.onGameModeChanged(enabled);
            }
         }
         // Only an accepted change marks the packet Success; after a rejection its status is left
         // as it was.
         packet.status = SendStatus.Success;
         return;
      }

      // the device rejected the change, so report the previous mode
      boolean previous = !enabled;
      for (DeviceNotifyCallback callback : (Collection<DeviceNotifyCallback>) listenerMgr.listeners.values()) {
         if (callback != null) {
            callback.onGameModeChanged(previous);
         }
      }
   }

   public GameModeStageTask(StageContext context) {
      super(context);
   }
}
