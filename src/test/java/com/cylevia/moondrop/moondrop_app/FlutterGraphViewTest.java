package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.qualcomm.qti.gaiaclient.ui.settings.musicprocessing.plotting.GraphView;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FlutterEngineHandle;
import unnamed.ShellArgs;

/** Dart creates the graph platform view through MyPlugin and plots a response with a PEQ on it. */
@RunWith(RobolectricTestRunner.class)
public class FlutterGraphViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void plotsTheCurveWithThePeqAndAnswersThePregain() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        FlutterEngineHandle engine = new FlutterEngineHandle(container, new ShellArgs());
        engine.plugins.add(new MyPlugin()); // as MainActivity adds it
        DartEnd dart = new DartEnd((DartMessenger) engine.executor.messenger);
        File measured = folder.newFile("measured.csv");
        Files.writeString(measured.toPath(), "frequency,raw\n20,80\n1000,86\n20000,70\n");
        File target = folder.newFile("target.csv");
        Files.writeString(target.toPath(), "20,0\n20000,0\n");

        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(Map.of("isDarkMode", "true"));
        byte[] paramBytes = new byte[params.remaining()];
        params.get(paramBytes);
        assertEquals(0, dart.call("flutter/platform_views", "create",
                Map.of("id", 0, "viewType", "plugins.flutter.io/custom_platform_view", "params", paramBytes)));
        GraphView graph = (GraphView) container.getChildAt(0);
        assertTrue(graph.isDarkMode());

        Object pregain = dart.call("GraphView", "updateGraphView", Map.of("uri", measured.getPath(), "targetUri", target.getPath(),
                "freqList", List.of(1000), "gainList", List.of(6.0), "qList", List.of(1.0), "isSpeaker", true));
        assertTrue((Double) pregain < -5.5 && (Double) pregain > -6.5);
        assertTrue(graph.isSpeaker());
        assertEquals(1, dart.calls().size());
        assertTrue(dart.calls().get(0).startsWith("GraphView customPlot "));
        assertTrue(dart.calls().get(0).contains("pregain=" + pregain));

        assertNull(dart.call("GraphView", "setDarkMode", Map.of("isDark", false)));
        assertFalse(graph.isDarkMode());
    }
}
