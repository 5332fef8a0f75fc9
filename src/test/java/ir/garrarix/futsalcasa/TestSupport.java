package ir.garrarix.futsalcasa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dataserver.DataServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs the data server on a folder the test fills, and waits for the app's worker threads.
 */
public final class TestSupport {
    private static DataServer server;
    private static File folder;

    private TestSupport() {
    }

    /** Starts a server on an empty folder, points G.baseUrl at it and empties the cache. */
    public static void startServer() throws IOException {
        folder = Files.createTempDirectory("data").toFile();
        server = DataServer.start(0, folder);
        G.baseUrl = server.url();
        G.teamDataCache.clear();
    }

    public static void stopServer() {
        server.stop();
    }

    public static void serve(String action, String appId, String json) throws IOException {
        File dir = new File(folder, action);
        dir.mkdirs();
        Files.write(new File(dir, appId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
