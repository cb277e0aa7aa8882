/*
 * Runnable that performs one of two actions on a controller for a given operation, chosen by the
 * kind fixed at construction.
 */
package unnamed;

public final class FragmentTransitionTask implements Runnable {
    public final int kind;
    public final androidx.fragment.app.h controller;
    public final androidx.fragment.app.f0 operation;

    public FragmentTransitionTask(androidx.fragment.app.h controller, androidx.fragment.app.f0 operation, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.operation = operation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        androidx.fragment.app.f0 operation = this.operation;
        androidx.fragment.app.h controller = this.controller;
        // kind 0 passes the operation to controller.a. Any other kind drops the operation from
        // both controller.b and controller.c.
        switch (kind) {
            case 0:
                controller.a(operation);
                return;
            default:
                controller.b.remove(operation);
                controller.c.remove(operation);
                return;
        }
    }
}
