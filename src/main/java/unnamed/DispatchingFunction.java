/*
 * Implements a one-argument function whose job is chosen by kind. Each case casts the captured
 * object and the argument t to the types that case needs, then acts on them. The jobs include
 * formatting elements, reacting to a finished job's throwable, handling GATT results, matching
 * capture results, creating camera graphs and posting progress. Cases that run only for side
 * effects return tq4.a, and the others return the value they compute.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CaptureResult;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UtilsHandler;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.operations.GattOperation;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.operations.GattResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.module.Module;

public final class DispatchingFunction implements kx1 {
    /**
     * Picks the case in invoke. Values 0 to 21 have their own case; any other value runs the
     * default, which needs a UtilsHandler capture and an Integer argument.
     */
    public final int kind;
    public final Object captured;

    /**
     * Always uses kind 8; handle is not stored, so only job takes part in invoke.
     */
    public DispatchingFunction(SuspendFlow job, j23 handle) {
        kind = 8;
        this.captured = job;
    }

    @Override
    public final Object invoke(Object t) {
        int selector = this.kind;
        boolean z = false;
        Object captured = this.captured;
        tq4 result = null;
        switch (selector) {
            case 0:
                // An element identical to the captured object prints as a fixed marker instead of
                // its own string, which keeps a self-reference from recursing.
                return t == ((z1) captured) ? "(this Collection)" : String.valueOf(t);
            case 1:
                Throwable th = (Throwable) t;
                c20 completer = (c20) captured;
                // A null throwable calls a(null), a CancellationException calls b(), and any other
                // throwable is passed to c.
                if (th != null) {
                    if (th instanceof CancellationException) {
                        completer.b();
                    } else {
                        completer.c(th);
                    }
                } else {
                    completer.a(null);
                }
                return tq4.a;
            case 2:
                int intValue = ((Integer) t).intValue();
                fq1 owner = (fq1) captured;
                Activity activity = owner.s;
                // With no activity, the stream change is skipped, but tq4.a is still returned.
                if (activity != null) {
                    activity.setVolumeControlStream(intValue);
                }
                return tq4.a;
            case 3:
                return GattOperation.EnableNotifications.b((GattOperation.EnableNotifications) captured, (GattResult) t);
            case 4:
                return GattOperation.Write.b((GattOperation.Write) captured, (GattResult) t);
            case 5:
                Module module = (Module) t;
                return KoinExtKt.a((Context) captured, module);
            case 6:
                va0 source = (va0) captured;
                Void ignored = (Void) t;
                return source.m;
            case 7:
                int intValue2 = ((Integer) t).intValue();
                sz2 stateOwner = (sz2) captured;
                u92 tracker = stateOwner.n;
                if (tracker != null && tracker.D(intValue2)) {
                    tracker.M();
                }
                return tq4.a;
            case 8:
                SuspendFlow job = (SuspendFlow) captured;
                Throwable th2 = (Throwable) t;
                // The throwable is ignored; g(null) runs whether or not one was passed.
                job.g(null);
                return tq4.a;
            case 9:
                int intValue3 = ((Integer) t).intValue();
                jh3 descriptor = (jh3) captured;
                // For index i this yields the i-th entry of e, then ": ", then a() of g(i); an
                // index outside e throws.
                return descriptor.e[intValue3] + ": " + descriptor.g(intValue3).a();
            case 10:
                gh0 builder = (gh0) t;
                g23 serializer = (g23) captured;
                builder.getClass();
                gh0.a(builder, "type", ie4.b);
                // The name wraps the c() value of the captured serializer's b, so a c() of Foo
                // gives kotlinx.serialization.Polymorphic<Foo>.
                String serialName = "kotlinx.serialization.Polymorphic<" + ((fh0) (zg2) serializer.b).c() + ">";
                kh3 kind = kh3.c;
                s04[] typeParameters = new s04[0];
                // tq4.a is returned only when the name is not blank and the kind differs from
                // te4.b. In either rejection branch, r71.i receives the message, and null is
                // returned if that call comes back.
                if (!ke4.k(serialName)) {
                    if (kind != te4.b) {
                        gh0 elementsBuilder = new gh0(serialName);
                        // The element count is taken from a newly made builder, before anything is
                        // added to it.
                        int size = elementsBuilder.b.size();
                        List list = sj.q(typeParameters);
                        gh0.a(builder, "value", new u04(serialName, kind, size, list, elementsBuilder));
                        result = tq4.a;
                    } else {
                        r71.i("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    }
                } else {
                    r71.i("Blank serial names are prohibited");
                }
                return result;
            case 11:
                ((gj) ((ep) captured).s).addLast(t);
                return tq4.a;
            case 12:
                pg2 continuation = (PendingContinuation) captured;
                Throwable th3 = (Throwable) t;
                tq4 unit2 = tq4.a;
                continuation.L(unit2);
                return unit2;
            case 13:
                ys3 scope = (ys3) captured;
                Throwable t2 = (Throwable) t;
                pg2 parent = scope.b;
                tq4 unit3 = tq4.a;
                parent.L(unit3);
                return unit3;
            case 14:
                h6 cameraHandle = (h6) t;
                am3 manager = (am3) captured;
                cameraHandle.getClass();
                ug callbacks = manager.e;
                ws3 request = new ws3(cameraHandle);
                ((yz) callbacks.e).j(request);
                return tq4.a;
            case 15:
                ((gj) ((ug) captured).f).addLast(t);
                return tq4.a;
            case 16:
                kd payload = (kd) t;
                Map captureResultRequirements = (Map) captured;
                payload.getClass();
                Iterator it = captureResultRequirements.entrySet().iterator();
                // every required key must match the reported values
                while (true) {
                    if (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        CaptureResult.Key key = (CaptureResult.Key) entry.getKey();
                        List list2 = (List) entry.getValue();
                        key.getClass();
                        // One mismatch ends the loop with false. Running out of entries gives
                        // true, so an empty requirement map always matches.
                        if (!yi0.l(list2, payload.a.get(key))) {
                            break;
                        }
                    } else {
                        z = true;
                        break;
                    }
                }
                return Boolean.valueOf(z);
            case 17:
                // t is only null-checked through getClass and is otherwise ignored.
                t.getClass();
                return ((a7) captured).invoke();
            case 18:
                int intValue5 = ((Integer) t).intValue();
                u04 elementDescriptor = (u04) captured;
                return elementDescriptor.e[intValue5] + ": " + elementDescriptor.f[intValue5].a();
            case 19:
                Throwable th4 = (Throwable) t;
                xl4 state = (xl4) captured;
                // Clears j whichever throwable arrives.
                state.j = null;
                return tq4.a;
            case 20:
                i60 config = (i60) t;
                config.getClass();
                ou4 graphOwner = (ou4) captured;
                x70 graphHolder = graphOwner.a;
                q60 cameraSession;
                // Creation happens under the holder's c lock and is refused with
                // IllegalStateException once d is set.
                synchronized (graphHolder.c) {
                    if (graphHolder.d) {
                        throw new IllegalStateException("Check failed.");
                    }
                    vk counter = o60.b;
                    counter.getClass();
                    // Each graph takes the next value of the shared counter; for example, a
                    // counter at 4 gives CameraGraph-5.
                    String graphName = "CameraGraph-" + vk.b.incrementAndGet(counter);
                    cameraSession = graphHolder.c(config, new o60(graphName));
                }
                return cameraSession;
            case 21:
                Throwable th5 = (Throwable) t;
                // Calls b() on every captured item in list order; the throwable is not used.
                for (p21 p : (List<p21>) captured) {
                    p.b();
                }
                return tq4.a;
            default:
                Integer num = (Integer) t;
                return UtilsHandler.postMixProgressTask((UtilsHandler) captured, num);
        }
    }

    /**
     * kind must match the type stored in captured, or invoke fails with ClassCastException.
     */
    public DispatchingFunction(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }
}
