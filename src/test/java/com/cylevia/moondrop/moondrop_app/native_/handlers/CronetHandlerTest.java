package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTTP through Cronet, against a server on loopback, as Dart calls it through FlutterNative. */
@RunWith(RobolectricTestRunner.class)
public class CronetHandlerTest {
    private final DartEnd dart = new DartEnd();
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private final AtomicReference<String> uploaded = new AtomicReference<>();
    private final byte[] download = new byte[100_000];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < download.length; i++) {
            download[i] = (byte) (i * 7);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            exchange.getResponseHeaders().add("X-Multi", "a");
            exchange.getResponseHeaders().add("X-Multi", "b");
            respond(exchange, 200, (exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " " + body).getBytes(UTF_8));
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            uploaded.set(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            respond(exchange, 201, "stored".getBytes(UTF_8));
        });
        server.createContext("/file", exchange -> respond(exchange, 200, download));
        server.createContext("/slow", exchange -> {
            try {
                slowRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // answer at once
            }
            respond(exchange, 200, "late".getBytes(UTF_8));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        new FlutterNative(dart.messenger, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        slowRelease.countDown();
        server.stop(0);
    }

    @Test
    public void requestGetsAfterRedirectAndPostsBody() {
        Map<?, ?> get = (Map<?, ?>) dart.call("cronetRequest", Map.of("url", base + "/moved",
                "headers", Map.of("X-Token", "t1")));
        assertEquals(200, get.get("statusCode"));
        assertEquals("GET t1 ", get.get("body"));
        assertEquals("a,b", ((Map<?, ?>) get.get("headers")).get("x-multi"));

        Map<?, ?> post = (Map<?, ?>) dart.call("cronetRequest", Map.of("url", base + "/echo", "method", "POST",
                "headers", Map.of("X-Token", "t2"), "body", "héllo", "id", "p1"));
        assertEquals("POST t2 héllo", post.get("body"));
        assertEquals("p1", post.get("id"));
        assertEquals(base + "/echo", post.get("url"));
    }

    @Test
    public void uploadSendsFieldsAndFileAsMultipart() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        byte[] content = {0, 1, 2, (byte) 0xff, '\r', '\n', 'x'};
        Files.write(file.toPath(), content);

        Map<?, ?> reply = (Map<?, ?>) dart.call("cronetUpload", Map.of("url", base + "/upload",
                "filePath", file.getPath(), "fields", Map.of("note", "hi")));
        assertEquals(201, reply.get("statusCode"));
        assertEquals("stored", reply.get("body"));
        String seen = uploaded.get();
        assertTrue(seen, seen.startsWith("multipart/form-data; boundary="));
        assertTrue(seen, seen.contains("name=\"note\"\r\n\r\nhi\r\n"));
        assertTrue(seen, seen.contains("name=\"file\"; filename=\"fw.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n"
                + new String(content, ISO_8859_1) + "\r\n--"));
    }

    @Test
    public void uploadOfAPathThatCannotBeReadAnswersAnError() {
        String directory = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        assertEquals("!CRONET_INIT_FAILED", dart.call("cronetUpload", Map.of("url", base + "/upload", "filePath", directory)));
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws IOException {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/sub/file.bin");
        Map<?, ?> reply = (Map<?, ?>) dart.call("cronetDownload", Map.of("url", base + "/file",
                "savePath", target.getPath(), "id", "d1"));
        assertEquals(200, reply.get("statusCode"));
        assertEquals(target.getPath(), reply.get("path"));
        assertArrayEquals(download, Files.readAllBytes(target.toPath()));

        List<Map<?, ?>> progress = dart.toDart.stream().filter(c -> c.method.equals("cronetDownloadProgress"))
                .map(c -> (Map<?, ?>) c.arguments).collect(java.util.stream.Collectors.toList());
        assertTrue(progress.size() > 1);
        Map<?, ?> last = progress.get(progress.size() - 1);
        assertEquals("d1", last.get("id"));
        assertEquals(100_000L, ((Number) last.get("count")).longValue());
        assertEquals(100_000L, ((Number) last.get("total")).longValue());
    }

    @Test
    public void cancelAnswersSlowRequestWith499() {
        Object[] slow = dart.send("cronetRequest", Map.of("url", base + "/slow", "id", "s1"));
        assertEquals(true, dart.call("cronetCancel", Map.of("id", "s1")));
        DartEnd.runUntil(() -> slow[0] != DartEnd.NO_REPLY, 10_000);
        Map<?, ?> reply = (Map<?, ?>) slow[0];
        assertEquals(499, reply.get("statusCode"));
        assertEquals(Map.of(), reply.get("headers"));
    }

    @Test
    public void timeoutAnswersWith499() {
        Map<?, ?> reply = (Map<?, ?>) dart.call("cronetDownload", Map.of("url", base + "/slow",
                "savePath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.bin").getPath(),
                "timeoutMs", 300));
        assertEquals(499, reply.get("statusCode"));
    }

    @Test
    public void missingUrlOrRefusedConnectionAnswersErrors() throws IOException {
        assertEquals("!INVALID_ARGUMENT", dart.call("cronetRequest", Map.of("method", "GET")));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("!CRONET_FAILED", dart.call("cronetRequest", Map.of("url", "http://127.0.0.1:" + closedPort + "/")));
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
