package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ExtractorFactory implements ObjectConsumer {
    public final int mode;

    public ExtractorFactory(HostRef hostRef, HostOptions hostOptions) {
        // Ignores both arguments; mode 22 takes the MIDI branch.
        this.mode = 22;
    }

    public ExtractorFactory(int mode) {
        this.mode = mode;
    }

    // Mode 27 loads the FLAC extractor when its library is available; every other mode loads the MIDI extractor.
    public Constructor createExtractorConstructor() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        switch (this.mode) {
            case 27:
                if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke(null, new Object[0]))) {
                    // FlacExtractor is looked up with one int parameter, MidiExtractor with none.
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(new Class[]{Integer.TYPE});
                }
                // Null means the FLAC library reported unavailable; a missing class instead throws
                // ClassNotFoundException.
                return null;
            default:
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(new Class[0]);
        }
    }

    @Override
    public void invoke(Object obj) {
        ListenerEntry entry = (ListenerEntry) obj;
        // In every mode the argument is only required to be non-null.
        entry.getClass();
    }
}
