package unnamed;

/** The read-only commands of the AB USB OTA probe (payloads in UsbAbProbeReader.sendProbeCommand). */
public enum ProbeCommand {
    IDENTIFICATION,
    GET_ALL_INFO,
    GET_INFO_VERSION,
    GET_INFO_UPDATE
}
