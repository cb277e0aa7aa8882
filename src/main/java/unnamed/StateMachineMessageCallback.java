/*
 * BaseState that accepts every message. handleMessage only dereferences the handler's owner as a
 * StateMachineOwner, then reports the message as handled.
 */
package unnamed;

import android.os.Message;

public final class StateMachineMessageCallback extends BaseState {
    public final StateMachineHandler machine;

    public StateMachineMessageCallback(StateMachineHandler handler) {
        machine = handler;
    }

    @Override
    public final boolean handleMessage(Message message) {
        ((StateMachineOwner) this.machine.owner).getClass();
        return true;
    }
}
