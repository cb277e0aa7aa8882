/*
 * Handles one of three model types chosen by kind: 0 for byte arrays, 1 for strings, and any other
 * value for files. options holds the decoder, which is cast to the type matching kind when a load
 * is built.
 */
package unnamed;

import java.io.File;

public final class MultiTypeModelLoader implements k03 {

    @Override
    public final boolean a(Object model) {
        switch(this.kind) {
            case 0:
                byte[] input = (byte[]) model;
                return true;
            case 1:
                String str = model.toString();
                return str.startsWith("data:image");
            default:
                File file = (File) model;
                return true;
        }
    }

    @Override
    public final j03 b(Object model, int width, int height, LoadOptions options) {
        switch(this.kind) {
            case 0:
                byte[] input = (byte[]) model;
                return new j03(new w53(input), new lu2(1, input, (ByteDecoder) this.options));
            case 1:
                return new j03(new w53(model), new lu2(model.toString(), (StringDecoder) this.options));
            default:
                File file = (File) model;
                return new j03(new w53(file), new ui1(file, (FileDecoder) this.options, 0));
        }
    }

    public final Object options;
    public final int kind;

    public MultiTypeModelLoader(Object options, int kind) {
        this.kind = kind;
        this.options = options;
    }
}
