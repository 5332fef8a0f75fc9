/*
 * Tests the navigation drawer on the first-division screen: the refresh-interval choice, the
 * stored flag that the drawer was opened, and the contact row. Each test runs against an empty
 * data server.
 */
package ir.garrarix.futsalcasa.fragment;

import static ir.garrarix.futsalcasa.TestSupport.shownList;
import static ir.garrarix.futsalcasa.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.TestSupport;
import ir.garrarix.futsalcasa.activity.ActivityContactUs;
import ir.garrarix.futsalcasa.activity.ActivityLeagueFirst;
import ir.garrarix.futsalcasa.util.PrefsHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {
    /**
     * The order fixes the string that checked() builds: with these five ids, "-x---" means only
     * the 30-second button is checked.
     */
    private static final int[] CHECKS = {R.id.chkManual, R.id.chk30Sec, R.id.chkOneMin, R.id.chk3Min, R.id.chkFiveMin};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String checked(ActivityLeagueFirst screen) {
        StringBuilder checked = new StringBuilder();
        for (int id : CHECKS) {
            checked.append(((RadioButton) screen.findViewById(id)).isChecked() ? "x" : "-");
        }
        return checked.toString();
    }

    @Test
    public void aManualIntervalIsSavedCheckedAloneAndStopsTheLiveTimer() throws Exception {
        ActivityLeagueFirst screen = Robolectric.setupActivity(ActivityLeagueFirst.class);
        assertEquals("-x---", checked(screen));
        // Tapping the manual row, not its radio button, checks manual alone.
        screen.findViewById(R.id.intervalManual).performClick();
        assertEquals("x----", checked(screen));
        // A new screen shows the stored choice.
        assertEquals("x----", checked(Robolectric.setupActivity(ActivityLeagueFirst.class)));

        // The manual choice made above is still stored when the live screen opens.
        TestSupport.loadInfos("[[\"P\", \"321\", \"1\", \"PremierLive\", \"\"],[\"F\", \"322\", \"1\", \"FirstLive\", \"\"]]");
        TestSupport.serve("livescores", "321", "[[\"1\",\"18:30\",\"A\",\"2 - 1\",\"B\"]]");
        LiveScoreFragment live = tab(LiveTabsTest.openLive(), LiveScoreFragment.class);
        ListAdapter first = shownList(live).getAdapter();
        // 400 simulated seconds pass. The real sleep and the second idle give any reload on a
        // worker time to post its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The same adapter object shows that no reload replaced the list.
        assertSame(first, shownList(live).getAdapter());
    }

    @Test
    public void openingTheDrawerIsLearnedAndTheContactRowOpensTheContactPage() {
        ActivityLeagueFirst screen = Robolectric.setupActivity(ActivityLeagueFirst.class);
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so one idle settles it.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is stored as the string "true" in DrawerPref under user_learned_drawer; "false"
        // is the default read back.
        assertEquals("true", PrefsHelper.loadPreference(screen, "DrawerPref", "user_learned_drawer", "false"));

        screen.findViewById(R.id.lnrcontactUs).performClick();
        // The contact row's intent is recorded on the screen itself.
        assertEquals(ActivityContactUs.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
