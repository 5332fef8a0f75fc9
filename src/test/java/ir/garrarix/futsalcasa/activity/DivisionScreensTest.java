/*
 * Tests the first, second and hopes division screens as reached from the launcher. Each test
 * builds getinfos rows for the given keys, waits until all of them are cached, taps the launcher
 * row and builds the screen from the intent that tap started. A tap on a league row of that screen
 * is then read back from the launcher's started intents. The last test runs with no server and an
 * empty cache.
 */
package ir.garrarix.futsalcasa.activity;

import static ir.garrarix.futsalcasa.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

@RunWith(RobolectricTestRunner.class)
public class DivisionScreensTest {
    /**
     * Kept so startedDetail can read the intents the launcher recorded.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opens the launcher on the team infos of these keys, titled "T key", and taps its row. */
    private <T extends Activity> T openFromLauncher(int row, Class<T> screen, String... keys) throws Exception {
        // With keys First_A and First_B this builds [["T First_A","400","1","First_A",""],["T
        // First_B","401","1","First_B",""]]. Each row has title "T " plus the key, app id 40 plus
        // the index, session id 1 and an empty week.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < keys.length; i++) {
            rows.append(i > 0 ? "," : "").append("[\"T ").append(keys[i]).append("\",\"40").append(i)
                    .append("\",\"1\",\"").append(keys[i]).append("\",\"\"]");
        }
        TestSupport.serve("getinfos", "168", rows.append("]").toString());
        main = Robolectric.setupActivity(ActivityMain.class);
        // Waiting for the exact count makes sure every row, not just the first, is cached before
        // the tap.
        TestSupport.waitFor(() -> G.teamDataCache.size() == keys.length);
        main.findViewById(row).performClick();
        // The screen is built from the launcher's intent rather than started, so its extras are
        // the ones a real tap sends.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The detail screen the launcher, as G.currentActivity, was asked to start. */
    private Intent startedDetail() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLeagueDetail.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("B_LIVE_SCORE", false));
        return intent;
    }

    @Test
    public void firstDivisionRowsOpenTheirLeague() throws Exception {
        ActivityLeagueFirst screen = openFromLauncher(R.id.lnrFirst, ActivityLeagueFirst.class, "First_A", "First_B", "First_End");
        // The screen's row title is the cached title with a leading space.
        assertEquals(" T First_B", text(screen.getWindow().getDecorView(), R.id.txtLeagueOneB));

        screen.findViewById(R.id.lnrLeagueOneEnd).performClick();
        Intent detail = startedDetail();
        assertEquals(" T First_End", detail.getStringExtra("TITLE"));
        assertEquals("First_End", detail.getStringExtra("LEAGUE_NAME"));
        assertEquals("FirstEndProgram", detail.getStringExtra("LEAGUE_PROGRAM"));
        // The end-stage row opens two tabs with program FirstEndProgram and the first-division
        // icon.
        assertEquals(2, detail.getIntExtra("TAB_COUNT", 0));
        assertEquals(R.mipmap.ic_first, detail.getIntExtra("ICON_ID", 0));
    }

    @Test
    public void secondDivisionPlayoffOpensOneTab() throws Exception {
        ActivityLeagueSecond screen = openFromLauncher(R.id.lnrSecond, ActivityLeagueSecond.class,
                "Second_NE", "Second_NW", "Second_SE", "Second_SW", "Second_Playoff", "Second_End");
        assertEquals(" T Second_Playoff", text(screen.getWindow().getDecorView(), R.id.txtLeagueTwoPlayoff));

        screen.findViewById(R.id.lnrLeagueTwoPlayoff).performClick();
        Intent detail = startedDetail();
        assertEquals(" T Second_Playoff", detail.getStringExtra("TITLE"));
        // For the playoff, the program name is the cache key itself and the detail has a single
        // tab.
        assertEquals("Second_Playoff", detail.getStringExtra("LEAGUE_PROGRAM"));
        assertEquals(1, detail.getIntExtra("TAB_COUNT", 0));
        assertEquals(R.mipmap.ic_second, detail.getIntExtra("ICON_ID", 0));
    }

    @Test
    public void hopesRowsOpenTheirLeague() throws Exception {
        ActivityLeagueHopes screen = openFromLauncher(R.id.lnrHopes, ActivityLeagueHopes.class, "Hopes_A", "Hopes_B", "Hopes_End");
        assertEquals(" T Hopes_A", text(screen.getWindow().getDecorView(), R.id.txtLeagueHopeA));

        screen.findViewById(R.id.lnrLeagueHopeB).performClick();
        Intent detail = startedDetail();
        assertEquals(" T Hopes_B", detail.getStringExtra("TITLE"));
        assertEquals("Hopes_B", detail.getStringExtra("LEAGUE_NAME"));
        // Hopes_B's program is HopesProgram, not a name built from its key.
        assertEquals("HopesProgram", detail.getStringExtra("LEAGUE_PROGRAM"));
        assertEquals(R.mipmap.ic_hopes, detail.getIntExtra("ICON_ID", 0));
    }

    @Test
    public void withoutTeamInfosTheRowsKeepTheirOwnTitles() {
        // startServer already cleared the cache and no server answers now, so the cache stays
        // empty.
        TestSupport.stopServer();
        main = Robolectric.setupActivity(ActivityMain.class);
        // The hopes screen is started on its own, yet the detail intent is still read from the
        // launcher.
        ActivityLeagueHopes screen = Robolectric.setupActivity(ActivityLeagueHopes.class);
        screen.findViewById(R.id.lnrLeagueHopeEnd).performClick();
        // Without cache entries the row falls back to its fixed title. That title is sent with a
        // leading space and shown without one.
        assertEquals(" امیدها مرحله نهایی", startedDetail().getStringExtra("TITLE"));
        assertEquals("امیدها مرحله نهایی", text(screen.getWindow().getDecorView(), R.id.txtLeagueHopeEnd));
    }
}
