/*
 * Turns a byte array into an object of the class getValueClass reports.
 */
package unnamed;

public interface ByteDecoder {

    Object decode(byte[] value);

    Class getValueClass();
}
