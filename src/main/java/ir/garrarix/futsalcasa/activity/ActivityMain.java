/*
 * Builds the launcher screen and hands each tap on its five rows to onClick, which fills one
 * Intent and starts it. onCreate sets the toolbar's custom title, sets up the drawer fragment if
 * the layout has one, registers the rows and, last, starts the team-info load with this activity
 * as its listener. The load finishes later, so showFailure can run well after onCreate has
 * returned. The premier row reads the cache at tap time, so its title depends on whether that load
 * has finished.
 */
package ir.garrarix.futsalcasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.fragment.FragmentDrawer;
import ir.garrarix.futsalcasa.listener.InfoTableListener;
import ir.garrarix.futsalcasa.util.TeamInfoLoader;

/**
 * The launcher. It loads the team infos into G.teamDataCache, which every other screen reads, and
 * lists the live scores, the premier league and the three division screens.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener, InfoTableListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AnalyticsHelper.getInstance().sendView("Viewing Main");
        setSupportActionBar(toolbar);
        // The title is a separate TextView found through the toolbar's root view. It gets a
        // leading space, which tests compare against: a space plus the app name.
        TextView txt_header = (TextView) toolbar.getRootView().findViewById(R.id.toolbar_title);
        txt_header.setText(" " + getString(R.string.app_name));
        // The built-in title is hidden so only the custom TextView shows; the null check covers a
        // missing action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is only set up when the layout holds its fragment.
        if (drawerFragment != null) {
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, true);
        }

        findViewById(R.id.lnrLiveScore).setOnClickListener(this);
        findViewById(R.id.lnrPremier).setOnClickListener(this);
        findViewById(R.id.lnrFirst).setOnClickListener(this);
        findViewById(R.id.lnrSecond).setOnClickListener(this);
        findViewById(R.id.lnrHopes).setOnClickListener(this);

        // The load is started after the rows are wired, so they already respond while it runs.
        TeamInfoLoader.loadTeamInfos(this);
    }

    @Override
    protected void onResume() {
        // The division screens start activities through G.currentActivity.
        G.currentActivity = this;
        super.onResume();
    }

    /**
     * The rows need nothing from the cache; the screens they open read it.
     */
    @Override
    public void showSuccess(String message) {
    }

    @Override
    public void showFailure(String message) {
        // A failed load only shows its message. The cache stays empty, and the premier row then
        // falls back to its fixed title.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lnrLiveScore:
                intent.setClass(this, ActivityLeagueDetail.class);
                // The live screen gets four league keys and TAB_COUNT 4, one tab per key.
                intent.putExtra("B_LIVE_SCORE", true);
                intent.putExtra("LEAGUE_NAME_ONE", "PremierLive");
                intent.putExtra("LEAGUE_NAME_TWO", "FirstLive");
                intent.putExtra("LEAGUE_NAME_THREE", "SecondLive");
                intent.putExtra("LEAGUE_NAME_4TH", "NationLive");
                intent.putExtra("TAB_COUNT", 4);
                intent.putExtra("TITLE", " نتایج زنده");
                break;
            case R.id.lnrPremier:
                intent.setClass(this, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_manipage);
                intent.putExtra("TAB_COUNT", 3);
                intent.putExtra("LEAGUE_NAME", "Premier");
                intent.putExtra("LEAGUE_PROGRAM", "PremierProgram");
                // Once any entry is cached, the title comes from the Premier entry, so title
                // "Premier title" becomes " Premier title". An empty cache gives the fixed title
                // instead.
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Premier").title));
                else
                    intent.putExtra("TITLE", " لیگ برتر");
                break;
            // The division rows pass no extras; those screens read their titles from the cache
            // themselves.
            case R.id.lnrFirst:
                intent.setClass(this, ActivityLeagueFirst.class);
                break;
            case R.id.lnrSecond:
                intent.setClass(this, ActivityLeagueSecond.class);
                break;
            case R.id.lnrHopes:
                intent.setClass(this, ActivityLeagueHopes.class);
                break;
        }
        startActivity(intent);
    }
}
