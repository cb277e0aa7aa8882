/*
 * One-argument function whose behaviour is fixed by an index chosen at construction. A switch
 * sends the input to one of many static converters, mostly BLE response decoders, or to small
 * inline cases. The inline cases report failed outcomes, narrow a context element or format arrays
 * as text. Any throwable, checked or not, escapes unwrapped through a generic rethrow, so callers
 * see the original exception type. The second constructor stores only the index.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.viewmodel.CreationExtrasKt;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceResponse;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.BleSourceSwitchClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BleEqProtocolClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleDeviceIdentityProtocolClient;
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainProtocolClient;
import com.cylevia.moondrop.moondrop_app.native_.factoryspp.FactorySppClient;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AirohaHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncV2Handler;

import java.util.Objects;

import org.koin.core.definition.BeanDefinition;

public final class DispatchFunction implements UnaryFunction {
    /**
     * Picks the branch in invoke: 0 to 28 each have a case, and any other value, including
     * negatives, falls to the Bluetooth device conversion.
     */
    public final int index;

    public DispatchFunction(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            int index = this.index;
            // Result for case 25 when the element is not a dispatcher element.
            DispatcherElement none = null;
            switch (index) {
                case 0:
                    // Cases 0 and 2 cast the input to Byte, so any other type fails with
                    // ClassCastException, which the catch passes on unchanged.
                    return AirohaHandler.fromByte((Byte) o);
                case 1:
                    {
                        Outcome outcome = (Outcome) o;
                        // Only failed outcomes are reported, tagged with a call-site name; the
                        // stored error must be non-null or requireNonNull throws. Both success and
                        // failure return null.
                        if (outcome.failed) {
                            Throwable error = outcome.error;
                            Objects.requireNonNull(error);
                            ErrorReporter.report("Analyzer.analyze", error);
                        }
                        return null;
                    }
                case 2:
                    return AncV2Handler.fromByte((Byte) o);
                case 3:
                    return BeanDefinition.a((ScopeQualifier) o);
                case 4:
                    return BleDeviceIdentityProtocolClient.decodeResponse((BleSourceResponse) o);
                case 5:
                    return BleDeviceIdentityProtocolClient.readResponse((BleSourceResponse) o);
                case 6:
                    return BleDeviceIdentityProtocolClient.parseResponse((BleSourceResponse) o);
                case 7:
                    return BleEqProtocolClient.handleResponse((BleSourceResponse) o);
                case 8:
                    return BleEqProtocolClient.parseResponse((BleSourceResponse) o);
                case 9:
                    return BleEqProtocolClient.toResult((BleSourceResponse) o);
                case 10:
                    return BleEqProtocolClient.checkResponse((BleSourceResponse) o);
                case 11:
                    return BleEqProtocolClient.readResponse((BleSourceResponse) o);
                case 12:
                    return BleEqProtocolClient.mapResponse((BleSourceResponse) o);
                case 13:
                    return BleEqProtocolClient.decodeResponse((BleSourceResponse) o);
                case 14:
                    return BleMicGainProtocolClient.decodeResponse((BleSourceResponse) o);
                case 15:
                    return BleMicGainProtocolClient.readResponse((BleSourceResponse) o);
                case 16:
                    return BleSourceSwitchClient.readResponse((BleSourceResponse) o);
                case 17:
                    return BleSourceSwitchClient.checkResponse((BleSourceResponse) o);
                case 18:
                    return BleSourceSwitchClient.mapResponse((BleSourceResponse) o);
                case 19:
                    return BleSourceSwitchClient.decodeResponse((BleSourceResponse) o);
                case 20:
                    return BleSourceSwitchClient.parseResponse((BleSourceResponse) o);
                case 21:
                    return BleSourceSwitchClient.handleResponse((BleSourceResponse) o);
                case 22:
                    return BleSourceSwitchClient.toResult((BleSourceResponse) o);
                case 23:
                    {
                        // Case 23 only checks the input's type through the cast and always returns
                        // null.
                        Snapshot snapshot = (Snapshot) o;
                        return null;
                    }
                // Case 24 casts the input to Subscriber and calls getClass, so a null or
                // wrong-typed input throws; otherwise it answers true.
                case 24:
                    {
                        ((Subscriber) o).getClass();
                        return Boolean.TRUE;
                    }
                case 25:
                    {
                        ContextElement element = (ContextElement) o;
                        // Narrows the element to a DispatcherElement, or gives null for any other
                        // kind.
                        return element instanceof DispatcherElement ? (DispatcherElement) element : none;
                    }
                case 26:
                    return CreationExtrasKt.a((MutableCreationExtras) o);
                case 27:
                    {
                        String s;
                        // Only object arrays are formatted element by element; a primitive array
                        // such as int[] is not an Object[] and goes to String.valueOf.
                        if (o instanceof Object[]) {
                            Object[] items = (Object[]) o;
                            // Each element is appended through TextAppender with a fresh case-27
                            // function as its formatter.
                            DispatchFunction elementFormatter = new DispatchFunction(27);
                            StringBuilder builder = new StringBuilder();
                            ((Appendable) builder).append((CharSequence) "[");
                            int count = 0;
                            for (Object item : items) {
                                // count is bumped before the test, so the separator goes before
                                // every element except the first; e.g. three items give "[a, b,
                                // c]".
                                if (++count > 1) {
                                    ((Appendable) builder).append((CharSequence) ", ");
                                }
                                TextAppender.appendElement(builder, item, elementFormatter);
                            }
                            ((Appendable) builder).append((CharSequence) "]");
                            s = builder.toString();
                        } else {
                            // Non-array inputs print through String.valueOf, so a null input
                            // becomes the text "null".
                            s = String.valueOf(o);
                        }
                        return s;
                    }
                case 28:
                    {
                        Outcome outcome = (Outcome) o;
                        // Reports failures the same way as case 1, but under the
                        // orientation-change call-site name.
                        if (outcome.failed) {
                            Throwable error = outcome.error;
                            Objects.requireNonNull(error);
                            ErrorReporter.report("DeviceOrientationManager.onDeviceOrientationChanged", error);
                        }
                        return null;
                    }
                default:
                    // Every index not matched above, not only 29, treats the input as a
                    // BluetoothDevice.
                    return FactorySppClient.fromDevice((BluetoothDevice) o);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only ends this branch, so no
            // return value is needed after it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes a reporter but keeps only the index.
     */
    public DispatchFunction(ErrorReporter reporter, int index) {
        this.index = index;
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked exceptions get through without invoke
        // declaring them.
        throw (T) thrown;
    }
}
