package unnamed;

/** The serial link a Bluetrum OTA session writes its packets to. */
public interface BluetrumManager {
    void write(byte[] data);
}
