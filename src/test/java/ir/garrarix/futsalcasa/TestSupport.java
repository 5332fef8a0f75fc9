package ir.garrarix.futsalcasa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dataserver.DataServer;

import ir.garrarix.futsalcasa.fragment.SelectionFragment;
import ir.garrarix.futsalcasa.listener.InfoTableListener;
import ir.garrarix.futsalcasa.util.TeamInfoLoader;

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
        G.standings.clear();
        G.topScorers.clear();
        G.results.clear();
    }

    /** Serves the "getinfos" rows and loads them into G.teamDataCache as the launcher does. */
    public static void loadInfos(String rows) throws IOException {
        serve("getinfos", "168", rows);
        TeamInfoLoader.loadTeamInfos(new InfoTableListener() {
            @Override
            public void showSuccess(String message) {
            }

            @Override
            public void showFailure(String message) {
                fail(message);
            }
        });
        waitFor(() -> !G.teamDataCache.isEmpty());
    }

    public static void stopServer() {
        server.stop();
    }

    public static void serve(String action, String appId, String json) throws IOException {
        File dir = new File(folder, action);
        dir.mkdirs();
        Files.write(new File(dir, appId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The activity's tab of the given class, once the pager has made it. */
    public static <T extends SelectionFragment> T tab(FragmentActivity activity, Class<T> type) {
        waitFor(() -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The tab's list, once it has an adapter. */
    public static ListView shownList(SelectionFragment tab) {
        ListView list = tab.rootView.findViewById(R.id.lstContent);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The tab's retry button, once it shows. */
    public static Button shownButton(SelectionFragment tab) {
        Button button = tab.rootView.findViewById(R.id.btnRefresh);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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
