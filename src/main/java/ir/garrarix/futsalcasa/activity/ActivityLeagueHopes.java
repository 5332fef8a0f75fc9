/*
 * Builds the Hopes league menu screen: onCreate sets up the toolbar, the navigation drawer and
 * three tappable rows, and onClick turns a tapped row into an Intent for ActivityLeagueDetail. Row
 * labels and the detail screen's title come from the shared G.teamDataCache when it holds any
 * entries, using the keys "Hopes_A", "Hopes_B" and "Hopes_End". When the cache is empty, the rows
 * keep the layout's text and onClick uses fixed titles instead. All three rows send the same icon,
 * tab count and live-score flag; the league key and title differ, and the End row also uses its
 * own program key.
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

public class ActivityLeagueHopes extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_league_hopes);
        // Reports this screen to analytics once per onCreate, so a recreated activity, for example
        // after a rotation, reports it again.
        AnalyticsHelper.getInstance().sendView("Viewing Hopes League");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Use the toolbar as the action bar.
        setSupportActionBar(toolbar);
        ((TextView) toolbar.getRootView().findViewById(R.id.toolbar_title)).setText(" لیگ برتر امیدها");

        // Configure the action bar, if there is one.
        if (getSupportActionBar() != null) {
            // The visible title is the custom toolbar_title TextView set above, so the action
            // bar's own title is hidden to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_hopes);
        }

        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Set up the drawer.

        if (drawerFragment != null) {
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, false);
        }

        // Toolbar keeps a single navigation listener, so this one, set after the drawer setup,
        // decides what the arrow does: it acts as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LinearLayout lnrLeagueHopeA = (LinearLayout) findViewById(R.id.lnrLeagueHopeA);
        LinearLayout lnrLeagueHopeB = (LinearLayout) findViewById(R.id.lnrLeagueHopeB);
        LinearLayout lnrLeagueHopeEnd = (LinearLayout) findViewById(R.id.lnrLeagueHopeEnd);
        // With an empty cache the rows keep the text from the layout; otherwise each of the three
        // keys is read and dereferenced, so a non-empty cache must contain all of them.
        if (!G.teamDataCache.isEmpty()) {
            TextView txtA = (TextView) findViewById(R.id.txtLeagueHopeA);
            TextView txtB = (TextView) findViewById(R.id.txtLeagueHopeB);
            TextView txtEnd = (TextView) findViewById(R.id.txtLeagueHopeEnd);
            // The leading space in " %s" matches the leading space in the fallback titles and in
            // the toolbar title.
            txtA.setText(String.format(" %s", G.teamDataCache.get("Hopes_A").title));
            txtB.setText(String.format(" %s", G.teamDataCache.get("Hopes_B").title));
            txtEnd.setText(String.format(" %s", G.teamDataCache.get("Hopes_End").title));
        }
        // Listeners are attached whether or not the cache was filled, because onClick supplies its
        // own fallback titles.
        lnrLeagueHopeA.setOnClickListener(this);
        lnrLeagueHopeB.setOnClickListener(this);
        lnrLeagueHopeEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The extras are read by ActivityLeagueDetail; rows A and B share "HopesProgram" and 2
        // tabs, while the End row switches to "HopesEndProgram".
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lnrLeagueHopeA:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_hopes);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Hopes_A");
                intent.putExtra("LEAGUE_PROGRAM", "HopesProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Hopes_A").title));
                else
                    intent.putExtra("TITLE", " امیدها گروه الف");
                // The detail screen is started through the shared G.currentActivity reference
                // rather than this instance, with G.appContext as the context for the Intent's
                // target class.
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueHopeB:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_hopes);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Hopes_B");
                intent.putExtra("LEAGUE_PROGRAM", "HopesProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Hopes_B").title));
                else
                    intent.putExtra("TITLE", " امیدها گروه ب");
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueHopeEnd:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_hopes);
                intent.putExtra("TAB_COUNT", 2);
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Hopes_End").title));
                else
                    intent.putExtra("TITLE", " امیدها مرحله نهایی");
                intent.putExtra("LEAGUE_NAME", "Hopes_End");
                intent.putExtra("LEAGUE_PROGRAM", "HopesEndProgram");
                G.currentActivity.startActivity(intent);
                break;
            default:
                // Only reached for a view other than the three rows registered in onCreate; it
                // shows a fixed short message instead of navigating.
                Toast.makeText(G.currentActivity, "این بخش بزودی راه اندازی می شود", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
