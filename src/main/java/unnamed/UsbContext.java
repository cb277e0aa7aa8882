package unnamed;

/** A one-argument function (Kotlin's Function1). */
public interface UsbContext extends kotlin.jvm.functions.Function1 {
}
