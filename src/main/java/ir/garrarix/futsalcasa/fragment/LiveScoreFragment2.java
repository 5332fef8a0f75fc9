/*
 * Shows a live-score list for one league, loaded from a server and reloaded on a timer or on
 * request. onActivityCreated takes the league key from the arguments and either starts a load or,
 * once the host activity's firstLiveLoaded is set, rebuilds the list from G.firstLiveMatches. A
 * one-second tick runs from onResume to onPause, counts seconds while the tab is selected and
 * calls refreshIfDue, which the swipe gesture and the menu refresh also use with force set.
 * loadScores posts from a worker thread with the session data cached in G.teamDataCache under
 * leagueKey, parses the JSON rows into MatchItem objects and hands every view change to
 * mainHandler. The loading and dataLoaded flags, set around each load, decide when the next load
 * may start.
 */
package ir.garrarix.futsalcasa.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.activity.BaseActivity;
import ir.garrarix.futsalcasa.adapter.LiveScoreAdapter;
import ir.garrarix.futsalcasa.callback.ResultCallback;
import ir.garrarix.futsalcasa.model.MatchItem;
import ir.garrarix.futsalcasa.util.HttpPoster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveScoreFragment2 extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    public ArrayAdapter adapter;
    /**
     * Every view change made from the load thread or its callbacks is posted through this handler.
     */
    public static Handler mainHandler = new Handler();
    /**
     * Replaced in onActivityCreated by the "keyString" argument, or by "FirstLive" when that is
     * missing. It picks the G.teamDataCache entry and whether the extra scorer columns are read.
     */
    public String leagueKey = "SecondLive";
    /**
     * Holds the thread of the most recent load. The parser reads its id for logging.
     */
    private Thread loadThread;
    private boolean running = false;
    /**
     * Seconds counted by the tick while the tab is selected. Each load that refreshIfDue starts
     * sets it back to 0.
     */
    private int elapsedSeconds;
    /**
     * Seconds between automatic reloads, parsed from a string preference. -1 turns automatic
     * reloads off in tickRefresh.
     */
    private int refreshInterval;
    private SharedPreferences prefs;
    /**
     * Filled by the load thread and cleared before each new load. It is copied into
     * G.firstLiveMatches before it is shown.
     */
    private ArrayList<MatchItem> matches = new ArrayList<>();

    /**
     * scoreKey is stored under "keyString", which onActivityCreated reads back as leagueKey. For
     * example, newInstance(1, "PremierLive") yields leagueKey "PremierLive".
     */
    public static LiveScoreFragment2 newInstance (int sectionNumber,String scoreKey){
        LiveScoreFragment2 fragment = new LiveScoreFragment2();
        Bundle args= new Bundle();
        args.putString("keyString",scoreKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the view and keeps it in rootView, which the other methods use to look up views. The
     * footer is added here, before onActivityCreated or loadScores sets any adapter on the list.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_livescore, container, false);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(G.appContext);
        // An unset preference gives "30". A non-numeric value makes parseInt throw
        // NumberFormatException.
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));
        this.rootView = rootView;

        //Log& Notify
        AnalyticsHelper.getInstance().sendView("Viewing Live Score First League");
        listView = rootView.findViewById(R.id.lstContent);
        LayoutInflater myinflater = getLayoutInflater(savedInstanceState);
        View myFooterView  = myinflater.inflate(R.layout.footer_livescore, null);
        ((ListView)listView).addFooterView(myFooterView);
        return rootView;
    }

    /**
     * A null bundle, or a bundle with no "keyString", leaves leagueKey as "FirstLive".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        elapsedSeconds = 0;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Log.i("LOG", "Bundle is not Null" + bundle.getString("keyString"));
            leagueKey = bundle.getString("keyString");
            if (leagueKey == null) {
                leagueKey = "FirstLive";
            }
        } else {
            leagueKey = "FirstLive";
            Log.i("LOG", "Bundle is Null");
        }
        Log.i("LOG", "Activity Created :" + ((BaseActivity)getActivity()).firstLiveLoaded);
        // Once a load has succeeded, firstLiveLoaded is set and the cached G.firstLiveMatches
        // are shown again without a network request.
        if(!((BaseActivity)getActivity()).firstLiveLoaded) {
            matches.clear();
            loadScores(rootView);
        } else {
            Log.i("LOG", "no Clear");
            // Shows the stored copy from the last successful load, so no request is sent.
            ListView lvLeages = (ListView) rootView.findViewById(R.id.lstContent);
            adapter = new LiveScoreAdapter(G.firstLiveMatches);
            lvLeages.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_live, menu);
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    /**
     * A refresh is forced, but it is refused while a load is running or the tab is not selected.
     * The wait shown is 30 minus elapsedSeconds, so after 12 counted seconds it reads 18.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("onOptionsItemSelected 2", "yes");

        if (id == R.id.action_refresh) {
            Log.d("onOptionsItemSelected 3", "yes");

            if(!refreshIfDue(true))
                Snackbar.make(rootView, "لطفا برای بروز رسانی بعدی " + (30 - elapsedSeconds) + " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The swipe gesture takes the same forced path and shows the same wait message when refused.
     */
    @Override
    public void onRefresh() {
        if(!refreshIfDue(true))
            Snackbar.make(rootView, "لطفا برای بروز رسانی بعدی " + (30 - elapsedSeconds) + " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the tick at once. It then reschedules itself every 1000 ms until onPause() removes it.
        tickHandler.postDelayed(tickRunnable, 0);

        // Reread on each resume, so a change to the preference takes effect when the user returns.
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));
        Log.i("LOG", "Interval On REsume : " + Integer.toString(refreshInterval));
    }

    /**
     * Removing the callback stops the tick, and elapsedSeconds keeps its value until the next
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        running = false;

        tickHandler.removeCallbacks(tickRunnable);
    }

    /**
     * Created with the fragment and used only to schedule tickRunnable.
     */
    Handler tickHandler = new Handler();

    Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {

            // This will run while the fragment is visible, every 1 second
            tickRefresh();

            // Schedule next run in 1 second
            tickHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Counting depends on selected, but the reload check runs on every tick. With a missing cache
     * entry, that check shows the no-data state once a second.
     */
    private void tickRefresh() {
        if (selected) {
            // Update Time
            elapsedSeconds++;
        }

        // Reload
        if (refreshInterval != -1)
            refreshIfDue(false);
    }

    /**
     * Returns true only when it starts a load. It first needs a G.teamDataCache entry for
     * leagueKey. If an entry exists for tableId, that entry also needs a sessionId that is not
     * blank.
     */
    private boolean refreshIfDue(boolean force) {
        // First off check for matches data
        if(G.teamDataCache.isEmpty() || !G.teamDataCache.containsKey(leagueKey)){
            showNoData();
            return false;
        } else if(G.teamDataCache.get(tableId) != null){
            if (G.teamDataCache.get(tableId) == null) {
                showNoData();
                return false;
            } else if(G.teamDataCache.get(tableId).sessionId == null || G.teamDataCache.get(tableId).sessionId.trim().isEmpty()){
                showNoData();
                return false;
            }
        }

        ((TextView)rootView.findViewById(R.id.txtWeek)).setText(G.teamDataCache.get(leagueKey).weekTitle);

        // A forced reload ignores the refresh interval
        if (force) {
            if (selected && !loading) {
                elapsedSeconds = 0;
                matches.clear();
                loadScores(rootView);
                return true;
            } else {
                return false;
            }
        }

        // Without force, a reload needs the tab selected, no load running and more than
        // refreshInterval ticks. With 30, the reload happens on tick 31. Once a callback has set
        // dataLoaded, every tick with no load running reloads whatever the other conditions. Only
        // a non-empty result shown while getActivity() is non-null clears it again.
        if (((selected && !loading && elapsedSeconds > refreshInterval) || (dataLoaded && !loading))) {
            elapsedSeconds = 0;
            matches.clear();
            loadScores(rootView);
            return true;
        }


        return false;
    }

    /**
     * Hides the list layout and shows the refresh button with the no-data message. It also stops
     * the spinner, and a click on the button starts a load unless one is already running.
     */
    private void showNoData(){
        final Button button = (Button) rootView.findViewById(R.id.btnRefresh);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        button.setText("داده ای جهت نمایش یافت نشد");
        button.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        Log.i("LOG", "B");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    matches.clear();
                    loadScores(rootView);
                }
            }
        });
    }

    /**
     * Starts one asynchronous load for leagueKey. The result or an error message reaches the views
     * only through mainHandler posts. On return, loading stays true until a callback or the final
     * post clears it.
     */
    private void loadScores(final View view) {
        Log.i("LOG", "A");
        // Without a cache entry for leagueKey there is nothing to request.
        if (G.teamDataCache.get(leagueKey) == null) {
            showNoData();
            return;
        }
        // Looked up once and captured final, so the callbacks and posted runnables can use them.
        final ListView lvLive = (ListView) view.findViewById(R.id.lstContent);
        final Button button = (Button) rootView.findViewById(R.id.btnRefresh);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);

        // Handed to HttpPoster as its error listener. Each method clears loading, sets dataLoaded
        // and posts the button state with its own message and a click that reloads.
        ResultCallback readCallback = new ResultCallback() {
            @Override
            public void onDone() {
                // Both callbacks set dataLoaded, which makes the next tick with no load running start
                // another load.
                dataLoaded = true;
                loading = false;
                mainHandler.post(new Runnable() {
                    public void run() {
                        button.setText("داده ای جهت نمایش یافت نشد");
                        button.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Log.i("LOG", "B");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading) {
                                    matches.clear();
                                    loadScores(rootView);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {
                dataLoaded = true;
                loading = false;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (button!= null) {
                            button.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            button.setText("عدم دسترسی به اینترنت");
                            Log.i("LOG", "C");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!loading) {
                                        matches.clear();
                                        loadScores(rootView);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        // Set before the thread starts, so a tick or refresh cannot start a second load.
        loading = true;
        // The network request and the parsing run off the main thread. Only the posted runnables
        // touch the views.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("LOG", "D");
                // Turns on the spinner and sets the week title before the blocking request.
                mainHandler.post(new Runnable() {
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    TextView week = (TextView)rootView.findViewById(R.id.txtWeek);
                    week.setText(G.teamDataCache.get(leagueKey).weekTitle);
                }
            });

            // A blocking POST to G.baseUrl with "livescores", sending the appId and sessionId of
            // the leagueKey cache entry.
            String response = new HttpPoster()
                    .setAppId(G.teamDataCache.get(leagueKey).appId)
                    .setSessionId(G.teamDataCache.get(leagueKey).sessionId)
                    .setErrorListener(readCallback)
                    .post(G.baseUrl, "livescores");

            // Each row is an array: 0 code, 1 time, 2 home team, 3 score, 4 away team, and
            // optionally 5 and 6 extras. A null response skips parsing and leaves matches empty,
            // and readCallback has shown its message.
            if (response != null)
            try {
                JSONArray matchesJSON = new JSONArray(response);
                for (int i = 0; i < matchesJSON.length(); i++) {
                    JSONArray matchJSON = matchesJSON.getJSONArray(i);

                    MatchItem matchItem = new MatchItem();

                    // Indexes 0, 1, 2 and 4 are required. A shorter row throws JSONException.
                    matchItem.id = matchJSON.getString(0);
                    matchItem.homeTeam = matchJSON.getString(2);
                    matchItem.awayTeam = matchJSON.getString(4);
                    matchItem.state = matchJSON.getString(1).trim();
                    matchItem.homeScorers = "";
                    matchItem.awayScorers = "";

                    // Add new columns for premier league and first division
                    if (leagueKey.equalsIgnoreCase("PremierLive") || leagueKey.equalsIgnoreCase("FirstLive")) {
                        Log.i("LOG", "Key :" + leagueKey + " ," + "Session :" + loadThread.getId());
                        // The check stops getString from throwing on rows that lack the scorer
                        // columns.
                        if (matchJSON.length() > 5)
                            matchItem.homeScorers = matchJSON.getString(5);
                        if (matchJSON.length() > 6)
                            matchItem.awayScorers = matchJSON.getString(6);
                    }

                    // A score of "2 - 1" gives homeGoals "2" and awayGoals "1". Splitting with
                    // limit -1 keeps a trailing empty part, so "3-" gives awayGoals "", and the
                    // row is then dropped. A score with no dash gives "?" for both.
                    if (!matchJSON.getString(3).isEmpty() && matchJSON.getString(3).contains("-")) {
                        matchItem.homeGoals = matchJSON.getString(3).split("-", -1)[0].trim();
                        matchItem.awayGoals = matchJSON.getString(3).split("-", -1)[1].trim();
                    } else {
                        matchItem.homeGoals = "?";
                        matchItem.awayGoals = "?";
                    }

                    // Rows with a blank team name, blank state or blank goals are left out of the
                    // list.
                    if(!(matchItem.homeTeam.trim().isEmpty() || matchItem.awayTeam.trim().isEmpty() || matchItem.state.trim().isEmpty() || matchItem.homeGoals.trim().isEmpty()|| matchItem.awayGoals.trim().isEmpty()))
                        matches.add(matchItem);
                    else
                        Log.i("LOG", "Fucking Empty Continue Second");
                }

            } catch (JSONException e) {
                // A malformed row ends parsing and shows the error state, not the rows before it.
                matches.clear();
                e.printStackTrace();
            }

            // The result is applied on the main thread after parsing ends.
            mainHandler.post(new Runnable() {
                public void run() {
                    // For a null result readCallback has already cleared loading. Otherwise it is
                    // cleared only here, so no new load clears matches before it is shown.
                    if (response != null) {
                        loading = false;
                    }

                    if (matches.isEmpty() && response != null) {
                        // The error state is posted once more, so it runs after the current
                        // runnable finishes.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (button!= null) {
                                    button.setVisibility(View.VISIBLE);
                                    swipeRefresh.setRefreshing(false);
                                    layout.setVisibility(View.GONE);
                                    // This message means the server answered but no usable row was
                                    // parsed.
                                    button.setText("خطا در دریافت اطلاعات");
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!loading) {
                                                matches.clear();
                                                loadScores(rootView);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (!matches.isEmpty()) {
                        Log.i("LOG", "liveScoreFirst is not empty");
                        // A copy is stored so a later onActivityCreated can rebuild the list from
                        // G.firstLiveMatches while matches is cleared for the next load.
                        G.firstLiveMatches = new ArrayList<>(matches);
                        // The adapter is built on the stored copy, so clearing matches for a later
                        // load does not empty the list on screen.
                        adapter = new LiveScoreAdapter(G.firstLiveMatches);
                        lvLive.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Without a host, the list is shown but firstLiveLoaded, the refresh
                        // button and dataLoaded are left unchanged.
                        if(getActivity() != null) {
                            ((BaseActivity) getActivity()).firstLiveLoaded = true;
                            rootView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            layout.setVisibility(View.VISIBLE);
                            dataLoaded = false;
                        }
                    }
                }
                });
            }
        });

        // Returns at once. The results arrive later through mainHandler.
        loadThread.start();
    }
}
