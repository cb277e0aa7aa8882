package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the messages of its owner's handler. Kind 3, for an SppClient: the link's state (message
 * 1; connected makes the client active and tells its callback the link is ready), the bytes read
 * (2) and written (3), passed to the client's callback while it has one.
 */
public final class MessageHandlerCallback implements Handler.Callback {
    public final Object owner;
    public final int kind;

    public MessageHandlerCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (this.kind) {
            case 3:
                SppClient client = (SppClient) this.owner;
                ChannelCallback callback = client.callback;
                switch (msg.what) {
                    case 1:
                        if (msg.arg1 == 2) {
                            client.active = true;
                            if (callback != null) {
                                callback.onBluetoothReady();
                            }
                        } else if (msg.arg1 == 0) {
                            client.active = false;
                        }
                        return true;
                    case 2:
                        if (callback != null) {
                            callback.onReceive((byte[]) msg.obj);
                        }
                        return true;
                    case 3:
                        if (callback != null) {
                            callback.onSend((byte[]) msg.obj);
                        }
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }
}
