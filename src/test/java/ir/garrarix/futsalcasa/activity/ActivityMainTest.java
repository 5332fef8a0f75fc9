/*
 * Tests the launcher against a data server that is started on an empty folder before each test and
 * stopped after it. One test serves two getinfos rows, waits for the cache, then taps three rows
 * and reads each started intent. The other stops the server first and expects the failure toast.
 */
package ir.garrarix.futsalcasa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void loadsTheTeamInfosAndOpensTheLeagues() throws Exception {
        // Each row reads as title, app id, session id, cache key and week title, and is served for
        // app id 168.
        TestSupport.serve("getinfos", "168", "[[\"Premier title\", \"301\", \"1395\", \"Premier\", \"Week 3\"],"
                + "[\"Live title\", \"321\", \"1396\", \"PremierLive\", \"Week 4\"]]");
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // The load ends off the main thread, so the looper is idled until both keys are cached.
        TestSupport.waitFor(() -> G.teamDataCache.size() == 2);
        assertEquals("301", G.teamDataCache.get("Premier").appId);
        assertEquals("1396", G.teamDataCache.get("PremierLive").sessionId);
        assertEquals("Week 4", G.teamDataCache.get("PremierLive").weekTitle);

        activity.findViewById(R.id.lnrPremier).performClick();
        // Started intents are taken one at a time, so each is read straight after its click.
        Intent premier = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLeagueDetail.class.getName(), premier.getComponent().getClassName());
        // The cached title, with its leading space, replaces the fixed fallback because the cache
        // filled first.
        assertEquals(" Premier title", premier.getStringExtra("TITLE"));
        assertEquals("Premier", premier.getStringExtra("LEAGUE_NAME"));
        assertEquals("PremierProgram", premier.getStringExtra("LEAGUE_PROGRAM"));
        assertEquals(3, premier.getIntExtra("TAB_COUNT", 0));

        activity.findViewById(R.id.lnrLiveScore).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertTrue(live.getBooleanExtra("B_LIVE_SCORE", false));
        assertEquals("NationLive", live.getStringExtra("LEAGUE_NAME_4TH"));
        assertEquals(4, live.getIntExtra("TAB_COUNT", 0));

        activity.findViewById(R.id.lnrSecond).performClick();
        assertEquals(ActivityLeagueSecond.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheFailureWhenNoServerAnswers() {
        // Stopping the server before launch makes the load fail, so showFailure toasts its message
        // and nothing is cached.
        TestSupport.stopServer();
        Robolectric.setupActivity(ActivityMain.class);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا در دریافت اطلاعات", ShadowToast.getTextOfLatestToast());
        assertTrue(G.teamDataCache.isEmpty());
    }
}
