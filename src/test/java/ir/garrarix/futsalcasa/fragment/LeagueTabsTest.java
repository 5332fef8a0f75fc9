/*
 * Tests the non-live tabs of the league detail screen: the table, both program layouts, top
 * scorers, the no-data button and its retry, and reuse of a loaded list when the pager makes a tab
 * again. Most tests load INFOS into the cache, serve one action's JSON under a cached app id, open
 * the screen with launcher-style extras, and wait for the tab's fragment and adapter. The served
 * files show the mapping: table and scorers use the league entry's app id, 301 for Premier, and
 * the program tab uses the program entry's, 302.
 */
package ir.garrarix.futsalcasa.fragment;

import static ir.garrarix.futsalcasa.TestSupport.shownButton;
import static ir.garrarix.futsalcasa.TestSupport.shownList;
import static ir.garrarix.futsalcasa.TestSupport.tab;
import static ir.garrarix.futsalcasa.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.TestSupport;
import ir.garrarix.futsalcasa.activity.ActivityLeagueDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeagueTabsTest {
    /**
     * Keys Premier, PremierProgram, Second_Playoff and First map to app ids 301, 302, 312 and 321.
     * Each row reads title, app id, session id, key and week title.
     */
    private static final String INFOS = "[[\"Premier\", \"301\", \"1395\", \"Premier\", \"\"],"
            + "[\"Program\", \"302\", \"1395\", \"PremierProgram\", \"\"],"
            + "[\"Playoff\", \"312\", \"1395\", \"Second_Playoff\", \"\"],"
            + "[\"First\", \"321\", \"1395\", \"First\", \"\"]]";
    /**
     * The message the retry button shows when a tab has nothing to list.
     */
    private static final String NO_DATA = "داده ای جهت نمایش یافت نشد";
    /**
     * One %s stands for the name. ico is a single space, yet the row still gets a logo drawable.
     */
    private static final String TEAM = "{\"Name\":\"%s\",\"games\":\"3\",\"win\":\"2\",\"draw\":\"1\",\"loss\":\"0\","
            + "\"goaldiff\":\"4\",\"score\":\"7\",\"ico\":\" \"}";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The detail screen as ActivityMain's premier-league row opens it. */
    private ActivityLeagueDetail openPremier() {
        return open("Premier");
    }

    /**
     * The program name is built as the league plus Program, so First gives FirstProgram, and three
     * tabs are asked for.
     */
    private ActivityLeagueDetail open(String league) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLeagueDetail.class)
                .putExtra("B_LIVE_SCORE", false).putExtra("ICON_ID", R.mipmap.ic_manipage)
                .putExtra("TAB_COUNT", 3).putExtra("LEAGUE_NAME", league)
                .putExtra("LEAGUE_PROGRAM", league + "Program").putExtra("TITLE", " " + league);
        return Robolectric.buildActivity(ActivityLeagueDetail.class, intent).setup().get();
    }

    /**
     * Goals fall from 29: S1 has 29 and S2 has 28, so S10 has 20.
     */
    private static String scorers(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"Name\":\"S").append(i).append("\",\"goals\":\"").append(30 - i).append("\"}");
        }
        return json.append("]").toString();
    }

    @Test
    public void tableShowsTheServersRows() throws Exception {
        TestSupport.loadInfos(INFOS);
        TestSupport.serve("leaguetable", "301", "[" + String.format(TEAM, "A") + "," + String.format(TEAM, "B") + "]");
        ListView list = shownList(tab(openPremier(), LeagueTableFragment.class));

        // Two teams give three rows, because the adapter holds one row more than the data. That
        // extra row comes after the teams, since row 1 is still team B.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows place 2 and the name with a leading space; the six counts are shown as
        // served.
        assertEquals("2", text(row, R.id.txtPlace));
        assertEquals(" B", text(row, R.id.txtTeamName));
        assertEquals("3 2 1 0 4 7", text(row, R.id.txtGames) + " " + text(row, R.id.txtWins) + " "
                + text(row, R.id.txtDraws) + " " + text(row, R.id.txtLoss) + " "
                + text(row, R.id.txtDiff) + " " + text(row, R.id.txtScore));
        assertNotNull(((ImageView) row.findViewById(R.id.imgTeamIco)).getDrawable());
    }

    @Test
    public void programShowsWeeksAndColouredGoals() throws Exception {
        TestSupport.loadInfos(INFOS);
        // The first array is a header and is dropped. Five-element rows read team, team, score,
        // unused, date; [null] starts the next week; the three-element row reads team, score,
        // team. That leaves five rows: A-B and C-D in week one, then E-F starting week two.
        TestSupport.serve("leagueprogram", "302", "[[\"head\"],[\"A\",\"B\",\"3 - 1\",\"\",\"d1\"],"
                + "[\"C\",\"D\",\"1 - 1\",\"\",\"d1\"],[null],[\"E\",\"F\",\"0 - 2\",\"\",\"d2\"],[\"G\",\"2 - 0\",\"H\"],"
                + "[\"I\",\"J\",\"-\",\"\",\"d2\"]]");
        ListView list = shownList(tab(openPremier(), LeagueResultsFragment2.class));

        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The first row of a week shows the separator, with the generated week label and that
        // row's date.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lnrSep).getVisibility());
        assertEquals("هفته اول d1", text(first, R.id.txtWeek) + " " + text(first, R.id.txtDate));
        // A 3-1 score colours the winner green and the loser red.
        assertEquals(Color.parseColor("#00A808"), ((TextView) first.findViewById(R.id.txtTOneG)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF0000"), ((TextView) first.findViewById(R.id.txtTTwoG)).getCurrentTextColor());
        View draw = list.getAdapter().getView(1, null, list);
        // A draw shows no separator within its week and has orange goals.
        assertEquals(View.GONE, draw.findViewById(R.id.lnrSep).getVisibility());
        assertEquals(Color.parseColor("#FF9A16"), ((TextView) draw.findViewById(R.id.txtTOneG)).getCurrentTextColor());
        View nextWeek = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, nextWeek.findViewById(R.id.lnrSep).getVisibility());
        assertEquals("هفته دوم", text(nextWeek, R.id.txtWeek));
        View shortRow = list.getAdapter().getView(3, null, list);
        // The short row is split as team, score, team, giving goals 2 and 0.
        assertEquals("G 2 0 H", text(shortRow, R.id.txtTeamOne) + " " + text(shortRow, R.id.txtTOneG) + " "
                + text(shortRow, R.id.txtTTwoG) + " " + text(shortRow, R.id.txtTeamTwo));
        View unplayed = list.getAdapter().getView(4, null, list);
        // A "-" score leaves both goal fields empty.
        assertEquals("", text(unplayed, R.id.txtTOneG) + text(unplayed, R.id.txtTTwoG));
    }

    @Test
    public void topScorersShowAtMostTen() throws Exception {
        TestSupport.loadInfos(INFOS);
        TestSupport.serve("topscorer", "301", scorers(12));
        // Item 2 is the scorers tab, so the pager is moved there to make it.
        ActivityLeagueDetail activity = openPremier();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = shownList(tab(activity, TopScorerFragment.class));

        // Twelve are served and ten shown; the tenth row is S10 with 30 minus 10, 20 goals.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(9, null, list);
        assertEquals("10 S10 20", text(row, R.id.txtPlace) + " " + text(row, R.id.txtTeamName) + " " + text(row, R.id.txtScore));
    }

    @Test
    public void playoffOpensOneProgramTab() throws Exception {
        TestSupport.loadInfos(INFOS);
        // The header is dropped and [null] is skipped, leaving three matches. The week text is the
        // fourth element, Semi or Final, not a generated label. An empty score and the word
        // cancelled both show as dashes, unlike the program tab, where "-" shows as empty.
        TestSupport.serve("leagueprogram", "312", "[[\"head\"],[\"A\",\"B\",\"2 - 1\",\"Semi\",\"d1\"],[null],[\"C\",\"D\",\"\",\"Final\",\"d2\"],"
                + "[\"E\",\"F\",\"cancelled\",\"Final\",\"d2\"]]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLeagueDetail.class)
                .putExtra("B_LIVE_SCORE", false).putExtra("ICON_ID", R.mipmap.ic_second)
                .putExtra("TAB_COUNT", 1).putExtra("LEAGUE_PROGRAM", "Second_Playoff").putExtra("TITLE", " Playoff");
        // TAB_COUNT 1 with no LEAGUE_NAME gives a single program tab backed by
        // LeagueResultsFragment, not LeagueResultsFragment2.
        ActivityLeagueDetail activity = Robolectric.buildActivity(ActivityLeagueDetail.class, intent).setup().get();
        ListView list = shownList(tab(activity, LeagueResultsFragment.class));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("برنامه", tabs.getTabAt(0).getText());
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Semi A 2 1 B", text(first, R.id.txtWeek) + " " + text(first, R.id.txtTeamOne) + " "
                + text(first, R.id.txtTOneG) + " " + text(first, R.id.txtTTwoG) + " " + text(first, R.id.txtTeamTwo));
        View unplayed = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, unplayed.findViewById(R.id.lnrSep).getVisibility());
        assertEquals("Final - -", text(unplayed, R.id.txtWeek) + " " + text(unplayed, R.id.txtTOneG) + " " + text(unplayed, R.id.txtTTwoG));
        View cancelled = list.getAdapter().getView(2, null, list);
        assertEquals("- -", text(cancelled, R.id.txtTOneG) + " " + text(cancelled, R.id.txtTTwoG));
    }

    @Test
    public void noCacheEntryShowsNoDataAndATapReloads() throws Exception {
        // INFOS is not loaded here, so the cache is empty when the screen opens.
        ActivityLeagueDetail activity = openPremier();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // With item 1 current the pager keeps items 0 and 2 as well, so both tabs exist.
        LeagueTableFragment table = tab(activity, LeagueTableFragment.class);
        TopScorerFragment scorers = tab(activity, TopScorerFragment.class);
        assertEquals(NO_DATA, shownButton(table).getText().toString());
        assertEquals(NO_DATA, shownButton(scorers).getText().toString());
        // Without data the table's content root is hidden, leaving only the button.
        assertEquals(View.GONE, table.rootView.findViewById(R.id.lnrRoot).getVisibility());

        TestSupport.loadInfos(INFOS);
        TestSupport.serve("leaguetable", "301", "[" + String.format(TEAM, "A") + "]");
        TestSupport.serve("topscorer", "301", scorers(2));
        // A retry tap reads the now-filled cache and the served files, then hides the button and
        // shows the content root.
        shownButton(table).performClick();
        shownButton(scorers).performClick();
        TestSupport.waitFor(() -> table.rootView.findViewById(R.id.btnRefresh).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, table.rootView.findViewById(R.id.lnrRoot).getVisibility());
        // One team gives two rows because of the table's extra row, while two scorers give just
        // two.
        assertEquals(2, shownList(table).getAdapter().getCount());
        assertEquals(2, shownList(scorers).getAdapter().getCount());
    }

    @Test
    public void aDoubleTapOnRetryLoadsTheTableOnce() throws Exception {
        TestSupport.loadInfos(INFOS);
        // An empty array counts as no data, so the retry button shows.
        TestSupport.serve("leaguetable", "301", "[]");
        LeagueTableFragment table = tab(openPremier(), LeagueTableFragment.class);
        Button retry = shownButton(table);

        TestSupport.serve("leaguetable", "301", "[" + String.format(TEAM, "A") + "," + String.format(TEAM, "B") + "]");
        retry.performClick();
        retry.performClick();
        // Waiting for loading to clear as well as for the button to hide ensures any second load
        // has also ended. Three rows means the teams were not added twice.
        TestSupport.waitFor(() -> retry.getVisibility() == View.GONE && !table.loading);
        assertEquals(3, shownList(table).getAdapter().getCount());
    }

    @Test
    public void anEmptyBodyShowsNoData() throws Exception {
        TestSupport.loadInfos(INFOS);
        // No file is served for app id 302, and this shows as no data with the list hidden.
        LeagueResultsFragment2 program = tab(openPremier(), LeagueResultsFragment2.class);
        assertEquals(NO_DATA, shownButton(program).getText().toString());
        assertEquals(View.GONE, program.rootView.findViewById(R.id.lstContent).getVisibility());
    }

    @Test
    public void malformedJsonShowsNoDataNotTheRowsBeforeIt() throws Exception {
        TestSupport.loadInfos(INFOS);
        // The middle team has no field but its name, and the whole parse fails instead of keeping
        // team A.
        TestSupport.serve("leaguetable", "301", "[" + String.format(TEAM, "A") + ",{\"Name\":\"B\"}," + String.format(TEAM, "C") + "]");
        LeagueTableFragment table = tab(openPremier(), LeagueTableFragment.class);
        assertEquals(NO_DATA, shownButton(table).getText().toString());
        assertEquals(View.GONE, table.rootView.findViewById(R.id.lnrRoot).getVisibility());
    }

    @Test
    public void reopeningATabReusesTheLoadedList() throws Exception {
        TestSupport.loadInfos(INFOS);
        TestSupport.serve("topscorer", "301", scorers(3));
        ActivityLeagueDetail activity = openPremier();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        TopScorerFragment first = tab(activity, TopScorerFragment.class);
        shownList(first);

        // Item 0 is two pages from item 2, so the scorers fragment is removed; waiting for that
        // ensures a new one is made on return.
        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> !first.isAdded());
        // With the server gone, the reopened tab can only show the list loaded before.
        TestSupport.stopServer();
        pager.setCurrentItem(2);
        TopScorerFragment reopened = tab(activity, TopScorerFragment.class);
        assertEquals(3, shownList(reopened).getAdapter().getCount());
        assertEquals(View.GONE, reopened.rootView.findViewById(R.id.btnRefresh).getVisibility());
    }

    @Test
    public void aReopenedTableShowsItsOwnLeagueAfterAnotherLeagueLoaded() throws Exception {
        TestSupport.loadInfos(INFOS);
        TestSupport.serve("leaguetable", "301", "[" + String.format(TEAM, "A") + "]");
        TestSupport.serve("leaguetable", "321", "[" + String.format(TEAM, "B") + "," + String.format(TEAM, "C") + "]");
        ActivityLeagueDetail premier = openPremier();
        LeagueTableFragment first = tab(premier, LeagueTableFragment.class);
        shownList(first);
        // Meanwhile a second detail screen loads First's table: two teams from app id 321.
        shownList(tab(open("First"), LeagueTableFragment.class));

        ViewPager pager = premier.findViewById(R.id.pager);
        // Jumping to item 2 without smooth scrolling drops the premier table fragment, and coming
        // back makes a new one.
        pager.setCurrentItem(2, false);
        TestSupport.waitFor(() -> !first.isAdded());
        pager.setCurrentItem(0, false);
        ListView list = shownList(tab(premier, LeagueTableFragment.class));
        // Two rows, one team plus the extra row and led by A, mean the table is Premier's and not
        // First's.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(" A", text(list.getAdapter().getView(0, null, list), R.id.txtTeamName));
    }
}
