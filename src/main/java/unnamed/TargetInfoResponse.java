/*
 * Message holding protocol, system, Bluetooth, OTA and capability sub-objects plus a few plain
 * fields. Every sub-object is created at construction and given defaults before any value is
 * filled in. isOtaActive reads only the OTA state, and toString prints every field.
 */
package unnamed;

public final class TargetInfoResponse extends BaseMessage {
    public final ProtocolInfo protocolVersion = new ProtocolInfo(1);
    public final SystemInfo systemInfo = new SystemInfo();
    public final ClassicBtInfo classicBtInfo = new ClassicBtInfo();
    public final FunctionConfig functionConfiguration = new FunctionConfig();
    public final ProtocolInfo version = new ProtocolInfo(2);
    /**
     * Plain int and String fields start as 0 and null until assigned, and StringBuilder prints a
     * null String as null.
     */
    public int sdkType;
    public final ProtocolInfo uBootVersion = new ProtocolInfo(2);
    public final OtaSettings otaSettings = new OtaSettings(3);
    public final OtaState otaState = new OtaState(7);
    public final OtaState productInfo = new OtaState(8);
    public String authKey;
    public String projectCode;
    public final ProgressRange protocolMtu = new ProgressRange(10);
    public int allowConnectFlag;
    public final BleInfo bleInfo = new BleInfo(0);
    public final CapabilityFlags expandFunc = new CapabilityFlags();
    public String customVersionMsg;

    public boolean isOtaActive() {
        // Only a state of exactly 1 counts as active, so 0 or any other value gives false.
        return this.otaState.state == 1;
    }

    @Override
    public String toString() {
        // Fields are separated by a comma and newline, and String fields are wrapped in single
        // quotes. The last value and the closing text go to Utils.finish.
        return Utils.finish(new StringBuilder("TargetInfoResponse{protocolVersion=").append(this.protocolVersion).append(", \nsystemInfo=")
                .append(this.systemInfo).append(", \nclassicBtInfo=").append(this.classicBtInfo).append(", \nfunctionConfiguration=").append(this.functionConfiguration)
                .append(", \nversion=").append(this.version).append(", \nsdkType=").append(this.sdkType).append(", \nuBootVersion=").append(this.uBootVersion)
                .append(", \notaSettings=").append(this.otaSettings).append(", \notaState=").append(this.otaState).append(", \nproductInfo=")
                .append(this.productInfo).append(", \nauthKey='").append(this.authKey).append("', \nprojectCode='").append(this.projectCode)
                .append("', \nprotocolMtu=").append(this.protocolMtu).append(", \nallowConnectFlag=").append(this.allowConnectFlag).append(", \nbleInfo=")
                .append(this.bleInfo).append(", \nexpandFunc=").append(this.expandFunc).append(", \ncustomVersionMsg='"), this.customVersionMsg, "'}");
    }

    public TargetInfoResponse() {
        // The constructor body runs after every field initializer, so these assignments replace
        // whatever the sub-object constructors set.
        super(2);
        this.systemInfo.enabled = false;
        this.systemInfo.value = 30;
        this.classicBtInfo.state = 0;
        this.classicBtInfo.mode = 0;
        this.functionConfiguration.enabled = true;
        this.functionConfiguration.supported = true;
        this.functionConfiguration.available = true;
        // Equal min and max pin the MTU range to the single value 530.
        this.protocolMtu.min = 530;
        this.protocolMtu.max = 530;
    }
}
