/*
 * A menu screen for the first division with three rows: group A, group B and final stage. It sets
 * the toolbar title, icon, drawer and back navigation, labels the rows from G.teamDataCache when
 * the cache has entries, and sends each row's click to onClick. onClick opens ActivityLeagueDetail
 * on its non-live path, since B_LIVE_SCORE is never set, passing a tab count, icon, league keys
 * and a title.
 */
package ir.garrarix.futsalcasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.fragment.FragmentDrawer;

public class ActivityLeagueFirst extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_first);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AnalyticsHelper.getInstance().sendView("Viewing First League");
        setSupportActionBar(toolbar);
        TextView txt_header = (TextView) toolbar.getRootView().findViewById(R.id.toolbar_title);
        txt_header.setText(" لیگ دسته اول");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_first);
        }

        FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (drawerFragment != null) {
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onBackPressed(); }});

        LinearLayout lnrLeagueOneA = (LinearLayout)findViewById(R.id.lnrLeagueOneA);
        LinearLayout lnrLeagueOneB = (LinearLayout)findViewById(R.id.lnrLeagueOneB);
        LinearLayout lnrLeagueOneEnd = (LinearLayout)findViewById(R.id.lnrLeagueOneEnd);

        // Only the cache's emptiness is checked, so a non-empty cache must hold all three keys
        // First_A, First_B and First_End; each lookup is dereferenced at once. When it is empty
        // the layout's own texts stay.
        if (!G.teamDataCache.isEmpty()) {
            TextView txtLeagueOneA = (TextView) findViewById(R.id.txtLeagueOneA);
            TextView txtLeagueOneB = (TextView) findViewById(R.id.txtLeagueOneB);
            TextView txtLeagueOneEnd = (TextView) findViewById(R.id.txtLeagueOneEnd);

            txtLeagueOneA.setText(String.format(" %s", G.teamDataCache.get("First_A").title));
            txtLeagueOneB.setText(String.format(" %s", G.teamDataCache.get("First_B").title));
            txtLeagueOneEnd.setText(String.format(" %s", G.teamDataCache.get("First_End").title));
        }

        lnrLeagueOneA.setOnClickListener(this);
        lnrLeagueOneB.setOnClickListener(this);
        lnrLeagueOneEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click; each case sets its target class and extras itself.
        Intent intent = new Intent();

        // Only the three layouts registered in onCreate use this listener, so default is not
        // reached from them.
        switch (v.getId()) {
            case R.id.lnrLeagueOneA:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                // The detail screen reads this into tabCount, so setupLeagueTabs builds two tabs
                // with its first two default titles.
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("ICON_ID", R.mipmap.ic_first);
                intent.putExtra("LEAGUE_NAME", "First_A");
                // The detail screen puts LEAGUE_NAME in subtitle and LEAGUE_PROGRAM in leagueName,
                // so its Second_Playoff check compares FirstProgram and takes the ordinary
                // adapter.
                intent.putExtra("LEAGUE_PROGRAM", "FirstProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("First_A").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته اول گروه الف");
                // The launch goes through the shared G.currentActivity reference rather than this
                // instance, while G.appContext only names the target class.
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueOneB:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("ICON_ID", R.mipmap.ic_first);
                intent.putExtra("LEAGUE_NAME", "First_B");
                intent.putExtra("LEAGUE_PROGRAM", "FirstProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("First_B").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته اول گروه ب");
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueOneEnd:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("ICON_ID", R.mipmap.ic_first);
                intent.putExtra("LEAGUE_NAME", "First_End");
                // Group A and group B share FirstProgram; only the final stage gets its own
                // program key.
                intent.putExtra("LEAGUE_PROGRAM", "FirstEndProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("First_End").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته اول مرحله نهایی");
                G.currentActivity.startActivity(intent);
                break;
            default:
                Toast.makeText(G.currentActivity,"این بخش بزودی راه اندازی می شود", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
