package unnamed;

/** What a device-control request asks the device. */
public enum CommandType {
    GET_DEVICE_ROLE
}
