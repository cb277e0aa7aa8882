package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cylevia.moondrop.moondrop_app.AutoEqLib;
import com.cylevia.moondrop.moondrop_app.CustomNotificationService;
import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.FloatingWindowService;
import com.cylevia.moondrop.moondrop_app.MediaPlaybackService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** UtilsHandler's jobs through the channel, the handler built as FlutterNative builds it (with the activity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until GaiaClientApplication is in the build
public class UtilsHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartEnd dart = new DartEnd();
    private Activity activity;
    private final DartEnd.Speaker speaker = new DartEnd.Speaker();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart.serve(new UtilsHandler(activity, dart.channel));
        speaker.listen();
    }

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** Runs the machine's ffmpeg; what it writes to standard output. */
    private static byte[] ffmpeg(String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            out = in.readAllBytes();
        }
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Seconds of 48 kHz mono audio in a file, as ffmpeg decodes it. */
    private static double seconds(File file) throws Exception {
        return ffmpeg("-i", file.getPath(), "-f", "s16le", "-ac", "1", "-ar", "48000", "-").length / 96000.0;
    }

    /** ffprobe's codec of a file's first track and its format, as "codec format". */
    private static String probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=format_name",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim().replace('\n', ' ');
        assertEquals(0, process.waitFor());
        return out;
    }

    @Test
    public void generateAutoEqFitsTheTargetCurve() throws Exception {
        // The measurement is flat; the target is one peak filter's response, written as Dart's CSV.
        AutoEqLib lib = new AutoEqLib();
        double[] grid = lib.generateTargetFrequencies(20.0, 20000.0, 768);
        double[] peak = lib.calculatePeqFr(48000.0, grid, new double[] {3000}, new double[] {6}, new double[] {2}, new int[] {0});
        StringBuilder target = new StringBuilder("frequency,raw\n");
        for (int i = 0; i < grid.length; i++) {
            target.append(grid[i]).append(',').append(80 + peak[i]).append('\n');
        }
        File targetFile = folder.newFile("target.csv"), measured = folder.newFile("measured.csv");
        Files.writeString(targetFile.toPath(), target);
        Files.writeString(measured.toPath(), "20,80\n20000,80\n");

        Map<?, ?> result = (Map<?, ?>) dart.call("generateAutoEq", Map.of("uri", measured.getPath(), "targetUri", targetFile.getPath(),
                "bandsCount", 1, "minGain", -12.0, "maxGain", 12.0, "maxQ", 6.0, "minQ", 0.5, "minFreq", 20.0));
        assertArrayEquals(new int[] {0}, (int[]) result.get("bandArray"));
        assertEquals(3000, ((int[]) result.get("freqArray"))[0], 30);
        assertEquals(6.0, ((double[]) result.get("gainArray"))[0], 0.1);
        assertEquals(2.0, ((double[]) result.get("qArray"))[0], 0.05);
        assertArrayEquals(new int[] {0}, (int[]) result.get("filterArray"));
        assertEquals(-6.0, (Double) result.get("preGain"), 0.1);
    }

    @Test
    public void peqPreGainIsTheNegatedPeakAndListsMustMatch() {
        Map<String, List<?>> peq = Map.of("freqList", List.of(100, 1000), "gainList", List.of(3.0, 6.0),
                "qList", List.of(1.0, 1.0), "filterList", List.of(0, 0));
        assertEquals(-6.0, (Double) dart.call("calculatePeqPreGain", peq), 0.2);
        assertEquals("!INVALID_ARGUMENT", dart.call("calculatePeqPreGain", Map.of("freqList", List.of(100, 1000),
                "gainList", List.of(3.0), "qList", List.of(1.0, 1.0), "filterList", List.of(0, 0))));
    }

    @Test
    public void playSineWavePlaysThreeSecondsLeftLouderThanRight() {
        assertNull(dart.call("playSineWave", Map.of("frequency", 1000)));
        DartEnd.runUntil(() -> speaker.played().length >= 576_000, 10_000);
        byte[] pcm = speaker.played();
        assertEquals(576_000, pcm.length); // 3 s of 48 kHz stereo 16-bit
        assertEquals(27852, DartEnd.peak(pcm, 0, 0)); // 0.85 × 32767
        assertEquals(8192, DartEnd.peak(pcm, 1, 0)); // 0.25 × 32767
    }

    /** Runs until 15 more blocks have played; the left channel's RMS over the last 5. */
    private double levelAfterCommand() {
        int from = speaker.played().length;
        DartEnd.runUntil(() -> speaker.played().length >= from + 15 * 4096, 10_000);
        byte[] pcm = speaker.played();
        return DartEnd.rms(pcm, pcm.length - 5 * 4096);
    }

    @Test
    public void decodeMixAndPlayMixesAddsRemovesRegainsAndStops() throws Exception {
        // Sines of other frequencies add as powers; the mixer's slow random gain moves the level by up to 5 %.
        String a = DartEnd.sine(folder.getRoot(), "a.wav", 1000, 10.0, 0.5).getPath();
        String b = DartEnd.sine(folder.getRoot(), "b.wav", 3000, 10.0, 0.4).getPath();
        double rmsOfOne = 32767 / Math.sqrt(2);
        Object[] reply = dart.send("decodeMixAndPlay", Map.of("inputPaths", List.of(a), "startTimeMs", 0, "gainsDb", List.of(-6.0206)));
        assertEquals(0.25, levelAfterCommand() / rmsOfOne, 0.0125); // 0.5 at -6 dB
        assertNull(dart.call("addMixSource", Map.of("path", b, "gainDb", 0.0)));
        assertEquals(Math.hypot(0.25, 0.4), levelAfterCommand() / rmsOfOne, 0.024);
        assertNull(dart.call("removeMixSource", Map.of("path", a)));
        assertEquals(0.4, levelAfterCommand() / rmsOfOne, 0.02); // b takes a's place and keeps its 0 dB
        assertNull(dart.call("updateDecodeMixPlaybackGains", Map.of("gainsDb", List.of(-6.0206))));
        assertEquals(0.2, levelAfterCommand() / rmsOfOne, 0.01);
        assertEquals(DartEnd.NO_REPLY, reply[0]);

        assertNull(dart.call("stopDecodeMixPlayback", null));
        DartEnd.runUntil(() -> reply[0] != DartEnd.NO_REPLY, 10_000);
        Map<?, ?> info = (Map<?, ?>) reply[0];
        assertEquals(List.of(48000, 2, 2), List.of(info.get("sampleRate"), info.get("channelCount"), info.get("pcmEncoding")));
        // What was played, less a block the stop may have caught on its way.
        assertEquals(speaker.played().length / 4 * 1_000_000L / 48000, ((Number) info.get("durationUs")).longValue(), 21_334);
        assertEquals("!INVALID_ARGUMENT", dart.call("removeMixSource", Map.of("path", " ")));
    }

    @Test
    public void decodeMixAndEncodeReportsProgressToTheFileOrAnError() throws Exception {
        String a = DartEnd.sine(folder.getRoot(), "a.wav", 1000, 0.5, 0.5).getPath();
        String b = DartEnd.sine(folder.getRoot(), "b.wav", 1000, 0.5, 0.25).getPath();
        File m4a = new File(folder.getRoot(), "mix.m4a"), mp3 = new File(folder.getRoot(), "mix.mp3");

        assertNull(dart.call("decodeMixAndEncodeM4a", Map.of("inputPaths", List.of(a, b), "outputPath", m4a.getPath())));
        Map<?, ?> done = (Map<?, ?>) dart.awaitCall("syncMixProgress", args -> ((Map<?, ?>) args).containsKey("outputPath"));
        assertEquals(100, done.get("progress"));
        assertEquals(m4a.getPath(), done.get("outputPath"));
        assertEquals(500_000L, ((Number) done.get("durationUs")).longValue(), 21_334);
        assertEquals("aac mov,mp4,m4a,3gp,3g2,mj2", probe(m4a));
        assertEquals(0.5, seconds(m4a), 0.06);

        dart.toDart.clear();
        assertNull(dart.call("decodeMixAndEncodeMp3", Map.of("inputPaths", List.of(a, b), "gainsDb", List.of(0.0, 0.0), "outputPath", mp3.getPath())));
        done = (Map<?, ?>) dart.awaitCall("syncMixProgress", args -> ((Map<?, ?>) args).containsKey("outputPath"));
        assertEquals(mp3.getPath(), done.get("outputPath"));
        assertEquals(0.5, seconds(mp3), 0.06); // a real MP3, from ffmpeg

        Map<?, ?> failed = (Map<?, ?>) dart.call("decodeMixAndEncodeM4a", Map.of("inputPaths", List.of(folder.getRoot() + "/none.m4a")));
        assertNull(failed);
        failed = (Map<?, ?>) dart.awaitCall("syncMixProgress", args -> ((Map<?, ?>) args).get("progress").equals(-1));
        assertTrue(failed.get("error") instanceof String);

        // ffmpeg finds no output format for a name without an extension: no MP3, so an error.
        dart.toDart.clear();
        assertNull(dart.call("decodeMixAndEncodeMp3", Map.of("inputPaths", List.of(a), "outputPath", folder.getRoot() + "/mix")));
        failed = (Map<?, ?>) dart.awaitCall("syncMixProgress", args -> args.containsKey("outputPath") || args.containsKey("error"));
        assertEquals(-1, failed.get("progress"));
    }

    @Test
    public void trimM4aCopiesTheKeptSamples() throws Exception {
        File input = new File(folder.getRoot(), "in.m4a"), output = new File(folder.getRoot(), "out.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=44100:duration=1", "-c:a", "aac", input.getPath());
        assertEquals(true, dart.call("trimM4a", Map.of("inputPath", input.getPath(), "outputPath", output.getPath(),
                "headTrimUs", 100_000, "tailTrimUs", 100_000)));
        assertEquals("aac mov,mp4,m4a,3gp,3g2,mj2", probe(output));
        assertEquals(0.8, seconds(output), 0.03); // whole AAC frames of 1024 samples: 0.79 s
        assertEquals(false, dart.call("trimM4a", Map.of("inputPath", input.getPath(), "outputPath", output.getPath(),
                "headTrimUs", 600_000, "tailTrimUs", 400_000)));
        assertFalse(output.exists());
    }

    @Test
    public void trimM4aBySilenceCutsTheSilentEdges() throws Exception {
        // Half a second of silence, a second of tone, half a second of silence.
        File input = new File(folder.getRoot(), "in.m4a"), output = new File(folder.getRoot(), "out.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=48000:duration=1",
                "-af", "adelay=500:all=1,apad=pad_dur=0.5", "-c:a", "aac", input.getPath());
        assertEquals(2.0, seconds(input), 0.05);
        assertEquals(true, dart.call("trimM4aBySilence", Map.of("inputPath", input.getPath(), "outputPath", output.getPath())));
        assertEquals(1.0, seconds(output), 0.06);
        // ffmpeg's failure (a file that is no audio) answers false and leaves no output.
        Files.writeString(input.toPath(), "not audio");
        assertEquals(false, dart.call("trimM4aBySilence", Map.of("inputPath", input.getPath(), "outputPath", output.getPath())));
        assertFalse(output.exists());
    }

    @Test
    public void freeDiskSpaceIsTheAvailableBytesOfTheFilesDirectory() {
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 50, 25);
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, dart.call("getFreeDiskSpace", null));
    }

    @Test
    public void inputDeviceIsRoutedAndRead() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertNull(dart.call("setActiveInputDevice", Map.of("device", "BLUETOOTH")));
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        dart.call("setActiveInputDevice", Map.of("device", "BUILTIN"), 0);
        assertFalse(audio.isBluetoothScoOn());

        AudioDeviceInfo sco = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(sco, "mPort"), "mRole", 1); // AudioPort.ROLE_SOURCE
        shadowOf(audio).setInputDevices(List.of(sco));
        assertEquals("BLUETOOTH", dart.call("getActiveInputDevice", null));
        shadowOf(audio).setInputDevices(List.of());
        assertEquals("UNKNOWN", dart.call("getActiveInputDevice", null));
    }

    @Test
    public void saveImageToGalleryCopiesTheFileIntoMediaStore() throws Exception {
        File image = folder.newFile("shot.jpg");
        Files.write(image.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream(); // where the first insert's row is written
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        assertEquals(true, dart.call("saveImageToGallery", Map.of("path", image.getPath())));
        assertArrayEquals(Files.readAllBytes(image.toPath()), saved.toByteArray());
        assertEquals("Pictures/SampleApp", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(false, dart.call("saveImageToGallery", Map.of("path", folder.getRoot() + "/none.jpg")));
    }

    @Test
    public void moveTaskToBackNeedsAnActivity() {
        assertEquals(true, dart.call("moveTaskToBack", null));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        dart.serve(new UtilsHandler(RuntimeEnvironment.getApplication(), dart.channel));
        assertEquals("!NOT_ACTIVITY", dart.call("moveTaskToBack", null));
    }

    @Test
    public void installApkOpensTheInstallerOnTheFileProviderUri() throws IOException {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        assertNull(dart.call("installApk", Map.of("apkPath", apk.getPath())));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("content://com.cylevia.moondrop.moondrop_app.fileProvider/files/update.apk"), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("!installApk", dart.call("installApk", Map.of("apkPath", "")));
    }

    @Test
    public void theShellServicesStartAndStopAsDartAsks() {
        ShadowActivity shadow = shadowOf(activity);
        Map<String, String> device = Map.of("deviceName", "Buds", "address", "AA:BB:CC:DD:EE:01", "imgUrl", "https://example.invalid/b.png");
        dart.call("showFloatingWindow", device, 0); // the window is off until Dart turns it on
        assertNull(shadow.getNextStartedService());
        dart.call("setIsWindowEnabled", Map.of("isEnabled", true), 0);
        dart.call("showFloatingWindow", device, 0);
        Intent window = shadow.getNextStartedService();
        assertEquals(FloatingWindowService.class.getName(), window.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", window.getStringExtra("address"));
        dart.call("hideFloatingWindow", null, 0);
        assertEquals(FloatingWindowService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());

        dart.call("startCustomNotification", null, 0);
        assertEquals(CustomNotificationService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        assertNull(dart.call("startMediaPlaybackService", Map.of("title", "Song", "isPlaying", true, "positionMs", 5000)));
        Intent media = shadow.getNextStartedService();
        assertEquals(MediaPlaybackService.class.getName(), media.getComponent().getClassName());
        assertEquals("com.cylevia.moondrop.action.MEDIA_START", media.getAction());
        assertEquals(List.of("Song", true, 5000L, 0L), List.of(media.getStringExtra("title"), media.getBooleanExtra("isPlaying", false),
                media.getLongExtra("positionMs", -1), media.getLongExtra("durationMs", -1)));
        assertNull(dart.call("updateMediaPlaybackService", Map.of("title", "Song", "isPlaying", false)));
        assertEquals("com.cylevia.moondrop.action.MEDIA_UPDATE", shadow.getNextStartedService().getAction());
        assertNull(dart.call("stopMediaPlaybackService", null));
        assertEquals(MediaPlaybackService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void windowFlagRendererExceptionsAndClearData() {
        assertNull(dart.call("setIsWindowEnabled", Map.of("isEnabled", true)));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(true, dart.call("getIsWindowEnabled", null));
        assertEquals("Skia", ((Map<?, ?>) dart.call("getRendererInfo", null)).get("renderer"));
        assertEquals(true, dart.call("postException", Map.of("crash_message", "boom", "crash_detail", "at main")));
        // pm clear runs on a device only; the call is answered once it has started.
        assertNull(dart.call("clearAppData", null));
    }
}
