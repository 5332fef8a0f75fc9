/*
 * Builds the second-division league menu screen with six tappable rows: four regional groups (NE,
 * NW, SE, SW), a playoff and a final stage. onCreate wires up the toolbar, the drawer and the row
 * listeners. onClick maps the tapped row to an Intent for ActivityLeagueDetail carrying an icon, a
 * tab count, a program key, a title and, for every row except the playoff, a league key. Titles
 * are read from the shared G.teamDataCache with keys such as "Second_NE" when the cache has
 * entries, and otherwise from the layout or fixed fallback strings. The class also implements
 * InfoTableListener, whose two callbacks only show a fixed toast.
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
import ir.garrarix.futsalcasa.listener.InfoTableListener;
import ir.garrarix.futsalcasa.fragment.FragmentDrawer;

public class ActivityLeagueSecond extends AppCompatActivity implements View.OnClickListener, InfoTableListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_league_second);
        // Sends one analytics view per onCreate, so a recreated activity reports it again.
        AnalyticsHelper.getInstance().sendView("Viewing Second League");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Use the toolbar as the action bar.
        setSupportActionBar(toolbar);

        ((TextView) toolbar.getRootView().findViewById(R.id.toolbar_title)).setText(" لیگ دسته دو");
        // Configure the action bar, if there is one.
        if (getSupportActionBar() != null) {
            // The title is shown through the custom toolbar_title TextView set above, so the
            // built-in action bar title is hidden to avoid a duplicate.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_second);
        }
        FragmentDrawer drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Set up the drawer.

        if (drawerFragment != null) {
            // Attaches the drawer fragment to drawer_layout and this toolbar; this is skipped when
            // the layout holds no drawer fragment.
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, false);
        }

        // This is set after the drawer setup, and the toolbar holds only one navigation listener,
        // so this one wins and the arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LinearLayout lnrLeagueTwoNE = (LinearLayout) findViewById(R.id.lnrLeagueTwoNE);
        LinearLayout lnrLeagueTwoNW = (LinearLayout) findViewById(R.id.lnrLeagueTwoNW);
        LinearLayout lnrLeagueTwoSE = (LinearLayout) findViewById(R.id.lnrLeagueTwoSE);
        LinearLayout lnrLeagueTwoSW = (LinearLayout) findViewById(R.id.lnrLeagueTwoSW);
        LinearLayout lnrLeagueTwoPlayoff = (LinearLayout) findViewById(R.id.lnrLeagueTwoPlayoff);
        LinearLayout lnrLeagueTwoEnd = (LinearLayout) findViewById(R.id.lnrLeagueTwoEnd);
        // When the cache is non-empty, all six keys are read and dereferenced, so even a partly
        // filled cache must hold every one; an empty cache leaves the layout's text in place.
        if (!G.teamDataCache.isEmpty()) {
            TextView txtNE = (TextView) findViewById(R.id.txtLeagueTwoNE);
            TextView txtNW = (TextView) findViewById(R.id.txtLeagueTwoNW);
            TextView txtSE = (TextView) findViewById(R.id.txtLeagueTwoSE);
            TextView txtSW = (TextView) findViewById(R.id.txtLeagueTwoSW);
            TextView txtPlayoff = (TextView) findViewById(R.id.txtLeagueTwoPlayoff);
            TextView txtEnd = (TextView) findViewById(R.id.txtLeagueTwoEnd);

            // The leading space in " %s" matches the leading space in the fallback strings and in
            // the toolbar title.
            txtNE.setText(String.format(" %s", G.teamDataCache.get("Second_NE").title));
            txtNW.setText(String.format(" %s", G.teamDataCache.get("Second_NW").title));
            txtSE.setText(String.format(" %s", G.teamDataCache.get("Second_SE").title));
            txtSW.setText(String.format(" %s", G.teamDataCache.get("Second_SW").title));
            txtPlayoff.setText(String.format(" %s", G.teamDataCache.get("Second_Playoff").title));
            txtEnd.setText(String.format(" %s", G.teamDataCache.get("Second_End").title));
        }
        // Listeners are attached even with an empty cache, because onClick supplies fallback
        // titles.
        lnrLeagueTwoNE.setOnClickListener(this);
        lnrLeagueTwoNW.setOnClickListener(this);
        lnrLeagueTwoSE.setOnClickListener(this);
        lnrLeagueTwoSW.setOnClickListener(this);
        lnrLeagueTwoPlayoff.setOnClickListener(this);
        lnrLeagueTwoEnd.setOnClickListener(this);
    }

    /**
     * Ignores the message and shows the same fixed toast as the default branch of onClick;
     * showFailure does exactly the same, so the toast alone does not tell success from failure.
     */
    @Override
    public void showSuccess(String message) {
        Toast.makeText(G.currentActivity, "این بخش بزودی راه اندازی می شود", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFailure(String message) {
        Toast.makeText(G.currentActivity, "این بخش بزودی راه اندازی می شود", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built per click; the four regional rows differ only in LEAGUE_NAME and
        // title, share "SecondProgram" and ask for 2 tabs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lnrLeagueTwoNE:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Second_NE");
                intent.putExtra("LEAGUE_PROGRAM", "SecondProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_NE").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم شمال شرق");
                // Started through the shared G.currentActivity rather than this instance, with
                // G.appContext as the context for the target class.
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueTwoNW:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Second_NW");
                intent.putExtra("LEAGUE_PROGRAM", "SecondProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_NW").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم شمال غرب");

                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueTwoSE:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Second_SE");
                intent.putExtra("LEAGUE_PROGRAM", "SecondProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_SE").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم جنوب شرق");
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueTwoSW:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Second_SW");
                intent.putExtra("LEAGUE_PROGRAM", "SecondProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_SW").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم جنوب غرب");
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueTwoPlayoff:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                // The playoff row differs from the rest: it asks for a single tab, puts
                // "Second_Playoff" under LEAGUE_PROGRAM and sets no LEAGUE_NAME extra, so the
                // detail screen receives no league name for this row.
                intent.putExtra("TAB_COUNT", 1);
                intent.putExtra("LEAGUE_PROGRAM", "Second_Playoff");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_Playoff").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم پلی آف");
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lnrLeagueTwoEnd:
                intent.setClass(G.appContext, ActivityLeagueDetail.class);
                intent.putExtra("B_LIVE_SCORE", false);
                intent.putExtra("ICON_ID", R.mipmap.ic_second);
                intent.putExtra("TAB_COUNT", 2);
                intent.putExtra("LEAGUE_NAME", "Second_End");
                // The final stage keeps 2 tabs but switches to "SecondEndProgram" as its program
                // key, with "Second_End" as its league key.
                intent.putExtra("LEAGUE_PROGRAM", "SecondEndProgram");
                if (!G.teamDataCache.isEmpty())
                    intent.putExtra("TITLE", String.format(" %s", G.teamDataCache.get("Second_End").title));
                else
                    intent.putExtra("TITLE", " لیگ دسته دوم مرحله نهایی");
                G.currentActivity.startActivity(intent);
                break;
            default:
                // Only reached when this listener is set on a view other than the six rows
                // registered in onCreate; it shows the fixed toast rather than navigating.
                Toast.makeText(G.currentActivity, "این بخش بزودی راه اندازی می شود", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
