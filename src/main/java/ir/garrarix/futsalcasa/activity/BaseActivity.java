package ir.garrarix.futsalcasa.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The league detail's names, read by its tabs, and the flags its tabs set once they have loaded.
 */
public class BaseActivity extends AppCompatActivity {
    public String leagueName;
    public String subtitle;
    public String title;
    public String programName;
    public String iconUrl;

    public boolean tableLoaded;
    public boolean resultsLoaded;
    public boolean topScorersLoaded;
    public boolean liveScoresLoaded;
    public boolean firstLiveLoaded;
    public boolean secondLiveLoaded;
}
