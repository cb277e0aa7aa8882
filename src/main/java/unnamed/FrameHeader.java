package unnamed;

/**
 * Header of a firmware-update frame (see UsbCommandSession): the command code, or in a reply the
 * status; the flag byte; the payload length; the sequence number.
 */
public final class FrameHeader {
    public int status;
    public byte flag;
    public int length;
    public int sequence;
}
