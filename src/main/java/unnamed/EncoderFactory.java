/*
 * A single class implements many small callback, factory and encoder interfaces, and its only
 * instance state is the int kind set by whichever constructor ran. Most methods return fixed
 * answers, such as UNKNOWN capture states, a -1 timeout, false support, the SOURCE strategy and a
 * null capture result, or do nothing. build is the only method that reads kind. The other methods
 * wrap a byte array as a stream, look up a background executor, fetch the remote config manager,
 * write GIF buffer data to a file, set a shared clock base once and register event encoders.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureResult;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.firebase.perf.config.RemoteConfigManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class EncoderFactory implements BitmapHandler, ObjectFactory, InstanceFactory, LoaderFactory, ByteDecoder, CaptureResultData, InitTask, ResourceFileEncoder, LifecycleHook, ConfigProvider, CapabilityCheck, Disposable {
    /**
     * These presets have kind 1 to 6. Only variantFive (kind 5) makes build return
     * PassThroughLoader; the rest get UrlStreamLoader.
     */
    public static final EncoderFactory variantOne = new EncoderFactory(1);
    public static final EncoderFactory variantTwo = new EncoderFactory(2);
    public static final EncoderFactory variantThree = new EncoderFactory(3);
    public static final EncoderFactory variantFour = new EncoderFactory(4);
    public static final EncoderFactory variantFive = new EncoderFactory(5);
    public static final EncoderFactory variantSix = new EncoderFactory(6);

    /**
     * Chooses build's loader: 5 gives PassThroughLoader, 25 gives UriDelegatingLoader and any
     * other value gives UrlStreamLoader. The constructors set it to 20, 16, 19 or the index passed
     * in.
     */
    public final int kind;

    /**
     * Kind 20 has no case in build, so an instance made here builds a UrlStreamLoader.
     */
    public EncoderFactory() {
        kind = 20;
        // Read only to make sure these classes are initialized.
        DefaultEntry entry = DefaultEntries.DEFAULT;
        SharedRegistry registry = SharedRegistry.INSTANCE;
    }

    /**
     * Any int is accepted. Only 5 and 25 change what build returns, so for example kind 0 from
     * ensureInstance falls to the default loader.
     */
    public EncoderFactory(int variantIndex) {
        kind = variantIndex;
    }

    /**
     * This getter and the three after it always return UNKNOWN, whatever the kind.
     */
    @Override
    public CapturePriority getPriority() {
        return CapturePriority.UNKNOWN;
    }

    @Override
    public CaptureLoadState getLoadState() {
        return CaptureLoadState.UNKNOWN;
    }

    @Override
    public CaptureStatus getStatus() {
        return CaptureStatus.UNKNOWN;
    }

    @Override
    public CaptureState getState() {
        return CaptureState.UNKNOWN;
    }

    @Override
    public void release() {
    }

    /**
     * Returns -1 for every instance, with no dependence on kind.
     */
    @Override
    public long getTimeoutMillis() {
        return -1L;
    }

    @Override
    public void reset() {
    }

    /**
     * Filled lazily by ensureInstance with a kind-0 instance. It is public, so other code can also
     * read or replace it directly.
     */
    public static EncoderFactory sharedInstance;

    /**
     * Because the method is synchronized on the class, two first calls at the same time create
     * only one instance, and later calls keep the one already stored.
     */
    public static synchronized void ensureInstance() {
        if (sharedInstance == null) {
            sharedInstance = new EncoderFactory(0);
        }
    }

    @Override
    public void initClock() {
        // The outer lock lets only one caller at a time through this method, so only one of them
        // reads the time and sets the base. stateLock is held just around the checks and writes of
        // the shared fields.
        synchronized (ClockState.lock) {
            synchronized (ClockState.stateLock) {
                if (ClockState.initialized) {
                    return;
                }
            }
            // The time is read while holding lock but not stateLock. A caller waiting on lock then
            // finds initialized true and returns without reading the time again.
            long timestamp = ClockState.currentTime();
            synchronized (ClockState.stateLock) {
                SystemClock.elapsedRealtime();
                // baseTime is stored before initialized is set, inside the same stateLock block,
                // so a caller that sees initialized true under stateLock also sees the stored base
                // time.
                ClockState.baseTime = timestamp;
                ClockState.initialized = true;
            }
        }
    }

    /**
     * Any context that is not an UpgradeManager throws ClassCastException at the cast. The lookup
     * asks for the Executor marked with BackgroundQualifier.
     */
    @Override
    public Object create(ComponentLookup context) {
        QualifiedType dynRequest = new QualifiedType(BackgroundQualifier.class, Executor.class);
        Object deps = ((UpgradeManager) context).getObject(dynRequest);
        // Calling getClass throws NullPointerException if the lookup returned null, so a missing
        // executor fails here instead of inside ExecutorComponent.
        deps.getClass();
        Executor executor = (Executor) deps;
        return new ExecutorComponent(executor);
    }

    /**
     * ByteArrayInputStream reads the given array directly without copying it, so later changes to
     * data show up in the stream. getValueClass below reports InputStream to match.
     */
    @Override
    public Object decode(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    @Override
    public Class getValueClass() {
        return InputStream.class;
    }

    @Override
    public StrategyBundle getEncodeStrategy() {
        return StrategyBundle.DEFAULT;
    }

    @Override
    public Object get() {
        RemoteConfigManager instance = RemoteConfigManager.getInstance();
        NullChecks.checkNotNull(instance);
        return instance;
    }

    /**
     * Returns SOURCE for every set of options. encodeToFile below writes the frame loader's
     * decoder buffer as it is rather than re-encoding frames.
     */
    @Override
    public EncodeStrategyKind create2(EncodeOptions options) {
        return EncodeStrategyKind.SOURCE;
    }

    @Override
    public boolean encodeToFile(Object data, File file, EncodeOptions options) {
        // data must be a ResourceHandle holding an AnimatedImage whose state.frameSource is a
        // FrameLoader; any other shape throws ClassCastException, which the catch below does not
        // handle.
        AnimatedImage frame = (AnimatedImage) ((ResourceHandle) data).get();
        try {
            // asReadOnlyBuffer shares the content but has its own position and limit, so writing
            // the file does not move the decoder buffer's position.
            FileBuffers.writeToFile(((FrameLoader) frame.state.frameSource).decoder.buffer.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException ioException) {
            // Level 5 is Log.WARN. An IOException is logged only when that level is enabled for
            // the GifEncoder tag, and false is returned either way.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", ioException);
            }
            return false;
        }
    }

    @Override
    public DataLoader build(LoaderRegistry registry) {
        // registry.build runs only in the chosen branch. Kind 25 wraps a
        // Uri-to-AssetFileDescriptor loader with argument 0, and every kind but 5 and 25 wraps a
        // UrlModel-to-InputStream loader.
        switch (kind) {
            case 5:
                return PassThroughLoader.INSTANCE;
            case 25:
                return new UriDelegatingLoader(registry.build(Uri.class, AssetFileDescriptor.class), 0);
            default:
                return new UrlStreamLoader(registry.build(UrlModel.class, InputStream.class));
        }
    }

    @Override
    public Object newInstance() {
        // Each call returns a new empty list, so callers never share one.
        return new ArrayList<>();
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Pairs each class with an encoder's shared INSTANCE on the given registry. Most pairs follow
     * the XEvent to XEventEncoder naming, but several do not, for example BalsamEvent with
     * X85ConfigRegistrar and MeadowEvent with ObjectEncoder. Some keys are not event classes at
     * all, such as EnumEntries or ClockState, so a search by name misses them.
     */
    public void registerEncoders(EncoderRegistry e) {
        e.register(AcornEvent.class, AcornEventEncoder.INSTANCE);
        e.register(AlderEvent.class, AlderEventEncoder.INSTANCE);
        e.register(AlmondEvent.class, AlmondEventEncoder.INSTANCE);
        e.register(AmberEvent.class, AmberEventEncoder.INSTANCE);
        e.register(AnchorEvent.class, AnchorEventEncoder.INSTANCE);
        e.register(AnvilEvent.class, AnvilEventEncoder.INSTANCE);
        e.register(ApricotEvent.class, ApricotEventEncoder.INSTANCE);
        e.register(ArborEvent.class, ArborEventEncoder.INSTANCE);
        e.register(AspenEvent.class, AspenEventEncoder.INSTANCE);
        e.register(AsterEvent.class, AsterEventEncoder.INSTANCE);
        e.register(AtlasEvent.class, AtlasEventEncoder.INSTANCE);
        e.register(AuroraEvent.class, AuroraEventEncoder.INSTANCE);
        e.register(BadgerEvent.class, BadgerEventEncoder.INSTANCE);
        e.register(BalsamEvent.class, X85ConfigRegistrar.INSTANCE);
        e.register(BambooEvent.class, BambooEventEncoder.INSTANCE);
        e.register(BarleyEvent.class, BarleyEventEncoder.INSTANCE);
        e.register(BasaltEvent.class, BasaltEventEncoder.INSTANCE);
        e.register(BeaconEvent.class, BeaconEventEncoder.INSTANCE);
        e.register(BeechEvent.class, ObjectEncoderRegistry.INSTANCE);
        e.register(BirchEvent.class, BirchEventEncoder.INSTANCE);
        e.register(BisonEvent.class, BisonEventEncoder.INSTANCE);
        e.register(BlossomEvent.class, BlossomEventEncoder.INSTANCE);
        e.register(BrambleEvent.class, X85ConfigRegistrar3.INSTANCE);
        e.register(EnumEntries.class, EnumEntriesEncoder.INSTANCE);
        e.register(BreezeEvent.class, BreezeEventEncoder.INSTANCE);
        e.register(BrookEvent.class, BrookEventEncoder.INSTANCE);
        e.register(CedarEvent.class, CedarEventEncoder.INSTANCE);
        e.register(CeleryEvent.class, CeleryEventEncoder.INSTANCE);
        e.register(ChestnutEvent.class, ChestnutEventEncoder.INSTANCE);
        e.register(CinderEvent.class, CinderEventEncoder.INSTANCE);
        e.register(PropertyBase.class, PropertyBaseEncoder.INSTANCE);
        e.register(CitrusEvent.class, CitrusEventEncoder.INSTANCE);
        e.register(CloverEvent.class, CloverEventEncoder.INSTANCE);
        e.register(CobaltEvent.class, X85EncoderRegistrar.INSTANCE);
        e.register(CometEvent.class, CometEventEncoder.INSTANCE);
        e.register(CopperEvent.class, CopperEventEncoder.INSTANCE);
        e.register(CoralEvent.class, CoralEventEncoder.INSTANCE);
        e.register(CottonEvent.class, CottonEventEncoder.INSTANCE);
        e.register(CypressEvent.class, CypressEventEncoder.INSTANCE);
        e.register(DaisyEvent.class, DaisyEventEncoder.INSTANCE);
        e.register(DeltaEvent.class, DeltaEventEncoder.INSTANCE);
        e.register(DuneEvent.class, DuneEventEncoder.INSTANCE);
        e.register(EmberEvent.class, EmberEventEncoder.INSTANCE);
        e.register(ThemeAttrUtils.class, ThemeAttrUtilsEncoder.INSTANCE);
        e.register(FalconEvent.class, FalconEventEncoder.INSTANCE);
        e.register(FennelEvent.class, FennelEventEncoder.INSTANCE);
        e.register(FernEvent.class, FernEventEncoder.INSTANCE);
        e.register(FigEvent.class, FigEventEncoder.INSTANCE);
        e.register(FinchEvent.class, FinchEventEncoder.INSTANCE);
        e.register(FlintEvent.class, FlintEventEncoder.INSTANCE);
        e.register(CloseUtils.class, CloseUtilsEncoder.INSTANCE);
        e.register(GarnetEvent.class, GarnetEventEncoder.INSTANCE);
        e.register(MessageWrapper.class, MessageWrapperEncoder.INSTANCE);
        e.register(GingerEvent.class, GingerEventEncoder.INSTANCE);
        e.register(BleUtils.class, BleUtilsEncoder.INSTANCE);
        e.register(GlacierEvent.class, GlacierEventEncoder.INSTANCE);
        e.register(SentinelValues.class, SentinelValuesEncoder.INSTANCE);
        e.register(GraniteEvent.class, GraniteEventEncoder.INSTANCE);
        e.register(GroveEvent.class, GroveEventEncoder.INSTANCE);
        e.register(HarborEvent.class, HarborEventEncoder.INSTANCE);
        e.register(ByteArrayOps.class, ByteArrayOpsEncoder.INSTANCE);
        e.register(HazelEvent.class, X85Encoder.INSTANCE);
        e.register(HeronEvent.class, HeronEventEncoder.INSTANCE);
        e.register(HickoryEvent.class, HickoryEventEncoder.INSTANCE);
        e.register(HollyEvent.class, HollyEventEncoder.INSTANCE);
        e.register(IndigoEvent.class, IndigoEventEncoder.INSTANCE);
        e.register(IrisEvent.class, IrisEventEncoder.INSTANCE);
        e.register(IvoryEvent.class, IvoryEventEncoder.INSTANCE);
        e.register(JadeEvent.class, JadeEventEncoder.INSTANCE);
        e.register(HardwareBitmapSupport.class, HardwareBitmapSupportEncoder.INSTANCE);
        e.register(JasmineEvent.class, JasmineEventEncoder.INSTANCE);
        e.register(JuniperEvent.class, JuniperEventEncoder.INSTANCE);
        e.register(KelpEvent.class, KelpEventEncoder.INSTANCE);
        e.register(KestrelEvent.class, KestrelEventEncoder.INSTANCE);
        e.register(ClockState.class, ClockStateEncoder.INSTANCE);
        e.register(LagoonEvent.class, LagoonEventEncoder.INSTANCE);
        e.register(LarchEvent.class, LarchEventEncoder.INSTANCE);
        e.register(LaurelEvent.class, LaurelEventEncoder.INSTANCE);
        e.register(LavaEvent.class, LavaEventEncoder.INSTANCE);
        e.register(LemonEvent.class, LemonEventEncoder.INSTANCE);
        e.register(LilacEvent.class, LilacEventEncoder.INSTANCE);
        e.register(ArraySerializers.class, ArraySerializersEncoder.INSTANCE);
        e.register(CollectionsFactory.class, CollectionsFactoryEncoder.INSTANCE);
        e.register(ArrayUtils.class, ArrayUtilsEncoder.INSTANCE);
        e.register(LindenEvent.class, LindenEventEncoder.INSTANCE);
        e.register(LotusEvent.class, LotusEventEncoder.INSTANCE);
        e.register(MagnoliaEvent.class, MagnoliaEventEncoder.INSTANCE);
        e.register(MapleEvent.class, MapleEventEncoder.INSTANCE);
        e.register(MarbleEvent.class, MarbleEventEncoder.INSTANCE);
        e.register(MeadowEvent.class, ObjectEncoder.INSTANCE);
        e.register(MesaEvent.class, MesaEventEncoder.INSTANCE);
        e.register(MintEvent.class, ClassAdapterRegistrar.INSTANCE);
        e.register(MossEvent.class, X85Registrar.INSTANCE);
        e.register(NectarEvent.class, NectarEventEncoder.INSTANCE);
        e.register(NutmegEvent.class, NutmegEventEncoder.INSTANCE);
        e.register(OakEvent.class, OakEventEncoder.INSTANCE);
        e.register(OliveEvent.class, OliveEventEncoder.INSTANCE);
        e.register(OnyxEvent.class, OnyxEventEncoder.INSTANCE);
        e.register(OpalEvent.class, OpalEventEncoder.INSTANCE);
        e.register(AnimationStrategy.class, AnimationStrategyEncoder.INSTANCE);
        e.register(OrchidEvent.class, OrchidEventEncoder.INSTANCE);
        e.register(OspreyEvent.class, OspreyEventEncoder.INSTANCE);
        e.register(OtterEvent.class, OtterEventEncoder.INSTANCE);
        e.register(PebbleEvent.class, PebbleEventEncoder.INSTANCE);
        e.register(PepperEvent.class, PepperEventEncoder.INSTANCE);
        e.register(PineEvent.class, PineEventEncoder.INSTANCE);
        e.register(PlumEvent.class, PlumEventEncoder.INSTANCE);
        e.register(PoplarEvent.class, PoplarEventEncoder.INSTANCE);
        e.register(PrairieEvent.class, PrairieEventEncoder.INSTANCE);
        e.register(QuartzEvent.class, QuartzEventEncoder.INSTANCE);
        e.register(QuillEvent.class, QuillEventEncoder.INSTANCE);
        e.register(RavenEvent.class, RavenEventEncoder.INSTANCE);
        e.register(ReedEvent.class, ReedEventEncoder.INSTANCE);
        e.register(RidgeEvent.class, RidgeEventEncoder.INSTANCE);
        e.register(RiverEvent.class, RiverEventEncoder.INSTANCE);
        e.register(RobinEvent.class, RobinEventEncoder.INSTANCE);
        e.register(RowanEvent.class, RowanEventEncoder.INSTANCE);
        e.register(SaffronEvent.class, SaffronEventEncoder.INSTANCE);
        e.register(SageEvent.class, SageEventEncoder.INSTANCE);
        e.register(SapphireEvent.class, SapphireEventEncoder.INSTANCE);
        e.register(SequoiaEvent.class, SequoiaEventEncoder.INSTANCE);
        e.register(ShaleEvent.class, ShaleEventEncoder.INSTANCE);
        e.register(SierraEvent.class, SierraEventEncoder.INSTANCE);
        e.register(SlateEvent.class, SlateEventEncoder.INSTANCE);
        e.register(SparrowEvent.class, SparrowEventEncoder.INSTANCE);
        e.register(SpruceEvent.class, SpruceEventEncoder.INSTANCE);
        e.register(SummitEvent.class, SummitEventEncoder.INSTANCE);
        e.register(SycamoreEvent.class, SycamoreEventEncoder.INSTANCE);
        e.register(ThistleEvent.class, ThistleEventEncoder.INSTANCE);
        e.register(ThymeEvent.class, ThymeEventEncoder.INSTANCE);
        e.register(TimberEvent.class, TimberEventEncoder.INSTANCE);
        e.register(TopazEvent.class, TopazEventEncoder.INSTANCE);
        e.register(TulipEvent.class, TulipEventEncoder.INSTANCE);
        e.register(PacketCodec.class, PacketCodecEncoder.INSTANCE);
        e.register(TundraEvent.class, TundraEventEncoder.INSTANCE);
        e.register(ValleyEvent.class, ValleyEventEncoder.INSTANCE);
        e.register(VelvetEvent.class, VelvetEventEncoder.INSTANCE);
        e.register(VioletEvent.class, VioletEventEncoder.INSTANCE);
        e.register(WalnutEvent.class, WalnutEventEncoder.INSTANCE);
        e.register(WillowEvent.class, WillowEventEncoder.INSTANCE);
        e.register(WrenEvent.class, WrenEventEncoder.INSTANCE);
    }

    public void onInitializeNode(AccessibilityNodeInfo info, io.flutter.view.d node) {
    }

    @Override
    public void onBitmapReady(BitmapOwner owner, Bitmap bitmap) {
    }

    @Override
    public CaptureResult getCaptureResult() {
        // Always null, so callers must cope with having no capture result.
        return null;
    }

    /**
     * The config is ignored; kind 16 has no case in build, so build gives UrlStreamLoader.
     */
    public EncoderFactory(ImageConfig config) {
        kind = 16;
    }

    /**
     * Both arguments are ignored; kind 19 makes build return UrlStreamLoader.
     */
    public EncoderFactory(TransitionSpec spec, androidx.fragment.app.y fragmentPart) {
        kind = 19;
    }
}
