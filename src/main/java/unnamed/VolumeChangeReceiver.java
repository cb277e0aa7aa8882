/*
 * Broadcast receiver that forwards the current volume of one audio stream to a Flutter event sink.
 * It does this whenever the system reports a volume change for that stream.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BaseBundle;

import io.flutter.plugin.common.EventChannel;

public final class VolumeChangeReceiver extends BroadcastReceiver {
    public final EventChannel.EventSink events;
    public final AudioStream volumeStream;

    public VolumeChangeReceiver(EventChannel.EventSink eventSink, AudioStream audioStream) {
        this.events = eventSink;
        this.volumeStream = audioStream;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        BaseBundle extras;
        // Null only when the intent or its extras are missing. A bundle without the key yields 0
        // from getInt.
        Integer streamTypeExtra = (intent == null || (extras = intent.getExtras()) == null) ? null : Integer.valueOf(extras.getInt("android.media.EXTRA_VOLUME_STREAM_TYPE"));
        if (EqualityUtils.areEqual(intent != null ? intent.getAction() : null, "android.media.VOLUME_CHANGED_ACTION") && streamTypeExtra != null && streamTypeExtra.intValue() == this.volumeStream.getStreamType()) {
            Object systemService = context.getSystemService("audio");
            systemService.getClass();
            AudioManager audioManager = (AudioManager) systemService;
            // The volume is sent in its string form, so 0.5 becomes "0.5". Nothing is sent when
            // the sink is null.
            double volume = VolumeReader.readVolume(audioManager, this.volumeStream);
            EventChannel.EventSink eventSink = this.events;
            if (eventSink != null) {
                eventSink.success(String.valueOf(volume));
            }
        }
    }
}
