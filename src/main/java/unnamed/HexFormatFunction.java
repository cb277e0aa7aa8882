package unnamed;

import java.util.Locale;

/** Formats a byte as two upper-case hex digits, e.g. -1 as "FF". */
public final class HexFormatFunction implements kotlin.jvm.functions.Function1<Byte, String> {
    public HexFormatFunction(int kind) {
    }

    @Override
    public String invoke(Byte value) {
        return String.format(Locale.ROOT, "%02X", value & 0xFF);
    }
}
