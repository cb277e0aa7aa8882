/*
 * Runnable that reads length bytes at offset from the RandomAccessFile held in the reader's extra
 * and passes them to the callback's onSuccess. A short read is reported as error 16388, with a
 * message giving offset, length, bytes read and file length. An IOException is reported as error
 * 20486. Both errors go through BleUtils, with the reader's primary value as source.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

public final class OtaDataReadTask implements Runnable {

    public final UsbAbProbeReader reader;

    public final int length, offset;
    public final ReadCallback callback;

    public OtaDataReadTask(UsbAbProbeReader reader, int length, int offset, ReadCallback callback) {
        this.reader = reader;
        this.length = length;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String str = "readOtaData";
        int len = length;
        int offset = this.offset;
        ReadCallback resultCallback = callback;

        UsbAbProbeReader reader = this.reader;
        String source = (String) reader.primary;

        String message;
        try {
            // A zero length gives an empty buffer, and read then returns 0, so the callback gets
            // an empty array; a negative length throws NegativeArraySizeException, which is not
            // caught here.
            byte[] bytes = new byte[len];
            RandomAccessFile raf = (RandomAccessFile) reader.extra;
            raf.seek(offset);
            raf = (RandomAccessFile) reader.extra;
            int readResult = raf.read(bytes);
            // A single read call may return fewer bytes than asked, or -1 at end of file, and
            // either counts as failure with no retry. Example: length 100 at offset 950 in a
            // 1000-byte file reads 50 and reports an error.
            if (readResult != len) {
                long fileLength = ((RandomAccessFile) reader.extra).length();

                Locale locale = Locale.ENGLISH;
                message = "Can not read file data by RandomAccessFile. offset = " + offset + ", len = " + len + ", read data size = " + readResult + ", file data length = " + fileLength + ".";

                BleUtils.reportError(source, str, resultCallback, OtaErrors.create(16388, message));
            } else {
                byte[] data = Arrays.copyOfRange(bytes, 0, readResult);
                resultCallback.onSuccess(data);
            }
        } catch (IOException io) {
            message = "Failed to read data. " + io.getMessage();
            BleUtils.reportError(source, str, resultCallback, OtaErrors.create(20486, message));
        }

    }

}
