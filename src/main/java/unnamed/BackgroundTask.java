/*
 * Runnable that performs one of several fixed actions, chosen in run by an integer code set once
 * at construction. Code 1 calls AncV2Handler.logNotificationRegistered, code 5 calls
 * DeviceInfoHandler.handle and code 6 logs a recorder timeout message. Codes 2 to 4 and any code
 * without a case return without doing anything.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncV2Handler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.DeviceInfoHandler;

public final class BackgroundTask implements Runnable {

    public final int taskType;

    /**
     * Both arguments are ignored and the code is fixed at 9, which has no case, so run does
     * nothing.
     */
    public BackgroundTask(TaskSource source, int n) {
        taskType = 9;
    }

    /**
     * Only i is kept as the code; the thread and the long are ignored.
     */
    public BackgroundTask(Thread thread, long l, int i) {
        taskType = i;
    }

    public BackgroundTask(int n, Object object, Object object2) {
        taskType = n;
    }

    public BackgroundTask(int n) {
        taskType = n;
    }

    private void emptyA() {}

    private void emptyB() {}

    private void emptyC() {}

    private void emptyD() {}

    private void emptyE() {}

    private void emptyF() {}

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                int receiverValue = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            }
            case 1:
                AncV2Handler.logNotificationRegistered();

                return;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                DeviceInfoHandler.handle();
                break;
            case 6:
                Logger3.log("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                break;
            default:
                return;
        }
    }
}
