/*
 * Holds process-wide state as an Application subclass. onCreate saves the application context and
 * a layout inflater into static fields, and static lists keep the latest results, standings, top
 * scorers and live matches so screens and adapters can share them. onCreate also turns the temp
 * and team-logo directory fields from suffixes into absolute paths under the app's external files
 * directory and creates both folders before the logo loader's download listener is set up. The
 * adapters read appContext and inflater, so they only work after onCreate has run.
 */
package ir.garrarix.futsalcasa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;

import ir.garrarix.futsalcasa.model.CacheEntry;
import ir.garrarix.futsalcasa.model.LeagueResult;
import ir.garrarix.futsalcasa.model.LeagueTableRow;
import ir.garrarix.futsalcasa.model.MatchItem;
import ir.garrarix.futsalcasa.model.TopScorer;
import ir.garrarix.futsalcasa.util.TeamLogoLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class G extends Application {

    /**
     * Assigned in onCreate; the list adapters pass it to their superclass constructors, so they
     * must not be built before the application is created.
     */
    public static Context appContext;
    /**
     * Set at the end of onCreate from the layout inflater system service; every adapter inflates
     * its new rows with it.
     */
    public static LayoutInflater inflater;

    // Static Data :
    public static ArrayList<LeagueResult> results = new ArrayList<LeagueResult>();
    public static ArrayList<MatchItem> liveMatches = new ArrayList<MatchItem>();
    public static ArrayList<MatchItem> firstLiveMatches = new ArrayList<MatchItem>();
    public static ArrayList<MatchItem> secondLiveMatches = new ArrayList<MatchItem>();
    public static ArrayList<MatchItem> nationLiveMatches = new ArrayList<MatchItem>();

    public static ArrayList<LeagueTableRow> standings = new ArrayList<LeagueTableRow>();
    public static ArrayList<TopScorer> topScorers = new ArrayList<TopScorer>();
    // The tableId that results, standings and topScorers were loaded for. A tab reuses a list
    // only for its own tableId.
    public static String resultsTableId;
    public static String standingsTableId;
    public static String topScorersTableId;

    // Cache
    public static HashMap<String , CacheEntry> teamDataCache = new HashMap<String, CacheEntry>();
    // Shared Data :
    public static String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Built once at class load from the external storage root; onCreate only logs it and does not
     * rewrite it as it does the two directories below.
     */
    public static String appDirectory = externalStorageRoot + "/futsalcasa";
    /**
     * Holds only a suffix until onCreate prepends the external files directory, so reading it
     * earlier gives a relative path.
     */
    public static String tempDirectory = "/temp";
    public static String teamLogoDirectory = "/team-logo";
    public static String baseUrl = "http://app-server.example/";
    /**
     * 8 * 1024 = 8192.
     */
    public static int bufferSize = 8 * 1024;

    public static Activity currentActivity;
    public static final Handler mainHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        // Save application context
        appContext = this.getApplicationContext();

        // Create data folders
        tempDirectory = appContext.getExternalFilesDir(null) + tempDirectory;
        // Both paths are made absolute before mkdirs below, which creates missing parent folders
        // and returns false without throwing when a folder already exists.
        teamLogoDirectory = appContext.getExternalFilesDir(null) + teamLogoDirectory;
        (new File(tempDirectory)).mkdirs();
        (new File(teamLogoDirectory)).mkdirs();

        // Runs after the logo directory exists, so the listener starts with that folder in place.
        TeamLogoLoader.initDownloadListener();

        Log.i("Log", "Make Dir : " + appDirectory + " : " + appContext.getExternalFilesDir(null));

        // Get layout inflater service
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
