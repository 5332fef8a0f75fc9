/*
 * Shows one league's details as tabs paged by a ViewPager. onCreate first calls readExtras to fill
 * the shared fields (live flag, tab count, titles, icon), then takes one of two paths: live score,
 * which builds tabs with setupTabs and a KeyedTabsAdapter kept in pagerAdapter, or league, which
 * uses setupLeagueTabs with a local LeagueTabsAdapter. After either path it wires the drawer, back
 * navigation and a tab listener that tells SelectionFragment pages when they gain or lose
 * selection. Those calls run only on the live path, because pagerAdapter is assigned only in
 * setupTabs.
 */
package ir.garrarix.futsalcasa.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.adapter.BasePagerAdapter;
import ir.garrarix.futsalcasa.adapter.KeyedTabsAdapter;
import ir.garrarix.futsalcasa.adapter.LeagueTabsAdapter;
import ir.garrarix.futsalcasa.fragment.FragmentDrawer;
import ir.garrarix.futsalcasa.fragment.SelectionFragment;

public class ActivityLeagueDetail extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private boolean liveMode;
    private Toolbar toolbar;
    BasePagerAdapter pagerAdapter;

    public static Handler handler = new Handler();
    private boolean liveScore;

    /**
     * Defaults to 3 and is replaced by the TAB_COUNT extra, which itself falls back to 3 when
     * absent.
     */
    private int tabCount = 3;
    private String firstTabTitle = "جدول";
    private String secondTabTitle = "برنامه";
    private String thirdTabTitle = "گلزنان برتر";
    private String fourthTabTitle = "تیم ملی";
    /**
     * Stays -1 only when the intent has no extras at all; with extras but no ICON_ID key, getInt
     * yields 0.
     */
    private int iconId = -1;


    /**
     * Called only on the live path, so liveScore is already true and the four-tab branch depends
     * on tabCount alone. It first replaces the default tab titles with division names. Any count
     * other than 2, 3 or 4 (for example 1 or 0) gives a single tab set to fill the width.
     */
    private void setupTabs(String[] titles, int refreshInterval) {
        thirdTabTitle = "لیگ دسته دوم";
        secondTabTitle = "لیگ دسته اول";
        firstTabTitle = "لیگ برتر";
        fourthTabTitle = "تیم ملی";
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabCount == 4 && liveScore == true) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(thirdTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(fourthTabTitle));
        }

        else if (tabCount == 3) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(thirdTabTitle));
        }

        else if (tabCount == 2) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
        }

        else {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Set Live Score scenario
        pagerAdapter = new KeyedTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }


    /**
     * Must run before either tab setup, since tabCount, leagueName and the titles drive them.
     * liveScore, leagueName and subtitle are reset first, so with no extras the later equals
     * checks compare an empty string. A missing B_LIVE_SCORE reads as false and selects the league
     * path; note that this path stores LEAGUE_NAME in subtitle and LEAGUE_PROGRAM in leagueName.
     */
    private boolean readExtras() {
        Bundle extras = getIntent().getExtras();
        liveScore = false;
        leagueName = "";
        subtitle = "";
        if(null != extras) {
            boolean isLiveScore = extras.getBoolean("B_LIVE_SCORE");
            if (false == isLiveScore) {
                liveScore = false;
                subtitle = extras.getString("LEAGUE_NAME");
                leagueName = extras.getString("LEAGUE_PROGRAM");
                title = extras.getString("TITLE");
                iconId = extras.getInt("ICON_ID");
                tabCount = extras.getInt("TAB_COUNT", 3);
            } else {
                liveScore = true;
                subtitle = extras.getString("LEAGUE_NAME_ONE");
                title = extras.getString("TITLE");
                leagueName = extras.getString("LEAGUE_NAME_TWO");
                programName = extras.getString("LEAGUE_NAME_THREE");
                iconUrl = extras.getString("LEAGUE_NAME_4TH");
                tabCount = extras.getInt("TAB_COUNT", 3);
            }
        }

        return liveScore;
    }

    /**
     * Uses the default titles, since setupTabs never runs on this path; e.g. TAB_COUNT 2 gives the
     * first two defaults. In the single-tab case a Second_Playoff league shows the second title
     * instead of the first.
     */
    private void setupLeagueTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabCount == 4) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(thirdTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(fourthTabTitle));
        }

        else if (tabCount == 3) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(thirdTabTitle));
        }

        else if (tabCount == 2) {
            tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
        }

        else {
            if (!leagueName.equals("Second_Playoff")) {

                tabLayout.addTab(tabLayout.newTab().setText(firstTabTitle));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(secondTabTitle));
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);

        // Second_Playoff gets the adapter constructor with an extra true flag; every other league
        // uses the two-argument form. The adapter is local, so pagerAdapter stays null on this
        // path.
        if (leagueName.equals("Second_Playoff")) {
            final LeagueTabsAdapter adapter = new LeagueTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), true);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } else {
            final LeagueTabsAdapter adapter = new LeagueTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_detail);

        // read extras
        liveMode = readExtras();

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

        }

        // Forces onCreateOptionsMenu to run again so menu_detail is inflated for this toolbar.
        invalidateOptionsMenu();

        if (liveScore) {
            // Carries the four live-score extras, LEAGUE_NAME_ONE through LEAGUE_NAME_4TH, in that
            // order to the keyed adapter.
            String[] titles = {subtitle, leagueName, programName, iconUrl};
            int refreshInterval;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The preference is stored as a string and parsed here, with "30" when it is unset; a
            // stored value that is not an integer makes parseInt throw NumberFormatException.
            refreshInterval = Integer.parseInt(sharedPref.getString("pref_refreshInterval", "30"));
            Log.i("LOG", Integer.toString(refreshInterval));
            setupTabs(titles, refreshInterval);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setIcon(R.mipmap.ic_live);
                TextView txt_header = (TextView) toolbar.getRootView().findViewById(R.id.toolbar_title);
                txt_header.setText(title);
            }
        } else {

            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            setupLeagueTabs();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The -1 sentinel picks the default icon; any other value, including 0 from a
                // missing ICON_ID key, is passed to setIcon.
                if (iconId != -1) {
                    getSupportActionBar().setIcon(iconId);
                } else {
                    getSupportActionBar().setIcon(R.mipmap.ic_manipage);
                }
                TextView txt_header = (TextView) toolbar.getRootView().findViewById(R.id.toolbar_title);
                txt_header.setText(title);
            }
        }

        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (drawerFragment != null) {
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar,false);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onBackPressed(); } });


        // The listener is attached after the adapter is set, so tab clicks always have a pager to
        // drive.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The current page is unmarked before the pager moves, so the old page is the one
                // told; reversing these steps would unmark the new page instead. The cast requires
                // every page the adapter returns to be a SelectionFragment.
                if ((viewPager != null) && (pagerAdapter != null)) {
                    ((SelectionFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).markUnselected();
                }

                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                // Now that setCurrentItem has run, the current item is the chosen tab, so that
                // page is marked.
                if ((viewPager != null) && (pagerAdapter != null)) {
                    ((SelectionFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).markSelected();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // A swipe has already moved the pager, so the old page is unselected here.
                if (pagerAdapter != null) {
                    ((SelectionFragment) pagerAdapter.getFragment(tab.getPosition())).markUnselected();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        AnalyticsHelper gaa = AnalyticsHelper.getInstance();
        gaa.sendView("Viewing Activity Detail "+ title);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * Every item returns false, so the framework goes on with its default handling; the up arrow
     * is handled by the toolbar listener, not here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        // Records this screen in the shared G.currentActivity before the base resume, so code that
        // launches screens through that reference starts them from here.
        G.currentActivity = this;
        super.onResume();
    }

}
