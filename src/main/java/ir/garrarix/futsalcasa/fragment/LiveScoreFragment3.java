/*
 * Shows a list of live match scores for one key of G.teamDataCache. It loads them over HTTP on a
 * worker thread and refreshes them on a timer, on swipe or from the menu. A once-per-second
 * Runnable on refreshHandler calls tick, which counts seconds while the page is selected and asks
 * refreshIfDue whether to reload; swipe and the refresh menu item call refreshIfDue with force
 * set. loadScores parses rows into items off the main thread and posts every view change through
 * mainHandler. It then copies items into G.nationLiveMatches and sets
 * BaseActivity.liveScoresLoaded, so a recreated view can show them without a request. isLoading
 * keeps loads from overlapping, and dataLoaded, set by either callback method, makes the next tick
 * retry.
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

public class LiveScoreFragment3 extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The worker thread and the ResultCallback methods post all their view changes through this
     * shared static handler instead of touching views directly.
     */
    public static Handler mainHandler = new Handler();
    public ArrayAdapter adapter;
    /**
     * Replaced in onActivityCreated by the "keyString" argument. It selects the G.teamDataCache
     * entry and decides whether scorer columns are read.
     */
    public String scoreKey = "NationLive";
    /**
     * Counted up by tick while the page is selected and reset to 0 whenever refreshIfDue starts a
     * load or the activity is created. refreshIfDue compares it with refreshInterval.
     */
    private int elapsedSeconds;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True from the moment loadScores starts its thread until a callback method or the final post
     * clears it. Every reload path checks it first.
     */
    private boolean isLoading = false;
    private boolean isActive = false;
    /**
     * Filled on the worker thread and read on the main thread after the final post. Every reload
     * path clears it before calling loadScores.
     */
    private ArrayList<MatchItem> items = new ArrayList<>();


    Handler refreshHandler = new Handler();
    /**
     * Reschedules itself every second. onResume starts it and onPause removes it, so no ticks run
     * while the fragment is paused.
     */
    Runnable refreshTask = new Runnable() {


        @Override
        public void run() {

            tick();

            // Re-run after 1 sec
            refreshHandler.postDelayed(this, 1000);
        }
    };
    /**
     * The thread of the latest load. Its id is only logged while parsing NationLive rows.
     */
    private Thread worker;
    /**
     * Seconds between automatic reloads, parsed from the string preference pref_refreshInterval
     * with a default of "30" in onCreateView and onResume. A value of -1 makes tick skip
     * refreshIfDue, and a non-numeric string throws NumberFormatException.
     */
    private int refreshInterval;

    /**
     * With refreshInterval at -1 the dataLoaded retry in refreshIfDue is skipped too, since
     * refreshIfDue is never called from here.
     */
    private void tick() {

        if (selected) {
            elapsedSeconds++;
        }


        if (refreshInterval != -1) {
            refreshIfDue(false);
        }
    }

    /**
     * Only scoreKey goes into the arguments, under "keyString", which onActivityCreated reads
     * back; sectionNumber is not stored.
     */
    public static LiveScoreFragment3 newInstance(int sectionNumber, String scoreKey) {
        LiveScoreFragment3 fragment = new LiveScoreFragment3();
        Bundle args = new Bundle();
        args.putString("keyString", scoreKey);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets rootView, listView and prefs, which onActivityCreated, loadScores and onResume rely
        // on later in the lifecycle.
        View v = inflater.inflate(R.layout.fragment_livescore, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);


        prefs = PreferenceManager.getDefaultSharedPreferences(G.appContext);
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));


        rootView = v;

        AnalyticsHelper.getInstance().sendView("Viewing Live Score Nation");


        listView = v.findViewById(R.id.lstContent);

        // The footer is added here, before any adapter is set in onActivityCreated or loadScores,
        // which older ListView versions require.
        View footer = getLayoutInflater(savedInstanceState).inflate(R.layout.footer_livescore, null);


        ((ListView) listView).addFooterView(footer);


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_live, menu);
        MenuItem itemB = menu.findItem(R.id.action_refresh);
        itemB.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.d("onOptionsItemSelected 2", "yes");


        if (id == R.id.action_refresh) {
            Log.d("onOptionsItemSelected 3", "yes");


            // refreshIfDue(true) returns false when the page is not selected, a load is running,
            // or the cache entry is missing. The message shows 30 minus elapsedSeconds, so at 12
            // elapsed seconds it says 18.
            if (!refreshIfDue(true)) {
                Snackbar.make(rootView, "لطفا برای بروز رسانی بعدی " + (30 - elapsedSeconds) + " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();

            }
        }

        // The call reaches super for every item, the refresh item included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Swipe uses the same forced path and the same wait message as the menu refresh item.
        if (!refreshIfDue(true)) {
            Snackbar.make(rootView, "لطفا برای بروز رسانی بعدی " + (30 - elapsedSeconds) + " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        elapsedSeconds = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.i("LOG", "Bundle is not Null" + bundle.getString("keyString"));
            // getString returns null when the key is absent, so the default key is restored below.
            scoreKey = bundle.getString("keyString");
            if (scoreKey == null) {
                scoreKey = "NationLive";
            }
        } else {
            scoreKey = "NationLive";
            Log.i("LOG", "Bundle is Null");

        }

        // The cast requires the host activity to be a BaseActivity, otherwise it throws
        // ClassCastException.
        Log.i("LOG", "Activity Created :" + ((BaseActivity) getActivity()).liveScoresLoaded);

        // When the activity already has loaded scores and G.nationLiveMatches holds this tab's,
        // they are shown again without a network request.
        if (((BaseActivity) getActivity()).liveScoresLoaded && !G.nationLiveMatches.isEmpty()) {
            Log.i("LOG", "no Clear");


            ListView lstContent = (ListView) rootView.findViewById(R.id.lstContent);

            // The adapter wraps the shared G.nationLiveMatches list directly, not items, which
            // stays empty on this path.
            adapter = new LiveScoreAdapter(G.nationLiveMatches);
            lstContent.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // The else path covers a first load or an empty shared list; items is cleared so no
            // stale rows are parsed into.
            items.clear();
            loadScores(rootView);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A delay of 0 runs the first tick on the next loop pass. The interval is read again so a
        // changed preference takes effect on return.
        refreshHandler.postDelayed(refreshTask, 0);
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));
        Log.i("LOG", "Interval On REsume : " + Integer.toString(refreshInterval));

    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;

        refreshHandler.removeCallbacks(refreshTask);
    }


    /**
     * Fetches live scores on a background thread and posts the result to the UI. Each row is an
     * array: 0 match id, 1 time, 2 home team, 3 score, 4 away team, and for NationLive optionally
     * 5 and 6 as the scorers.
     */
    private void loadScores(View view) {
        Log.i("LOG", "A");
        // Without a cache entry for scoreKey there is nothing to request.
        if (G.teamDataCache.get(scoreKey) == null) {
            showRetryButton();
            return;
        }

        // Captured as finals so the callback and posted runnables can use them after this method
        // returns.
        final ListView lstContent = (ListView) view.findViewById(R.id.lstContent);
        final Button refreshButton = (Button) rootView.findViewById(R.id.btnRefresh);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        // Passed to HttpPoster as its error listener. Both methods clear isLoading and set
        // dataLoaded, so a later tick retries through refreshIfDue. Both post their view changes
        // because they may not run on the main thread.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onDone() {
                dataLoaded = true;
                isLoading = false;
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {


                                refreshButton.setText("داده ای جهت نمایش یافت نشد");
                                refreshButton.setVisibility(View.VISIBLE);
                                layout.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);

                                Log.i("LOG", "B");

                                // The retry button starts a new load only when none is running,
                                // clearing items first.
                                refreshButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        if (!isLoading) {

                                            items.clear();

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
                isLoading = false;
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                // On failure the list layout is hidden and the retry button shown
                                // with an error text.
                                if (refreshButton != null) {
                                    refreshButton.setVisibility(View.VISIBLE);
                                    layout.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);


                                    refreshButton.setText("عدم دسترسی به اینترنت");
                                    Log.i("LOG", "C");
                                    refreshButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            if (!isLoading) {

                                                items.clear();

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
        isLoading = true;
        worker = new Thread(new Runnable() {
            public void run() {

                Log.i("LOG", "D");

                // The spinner and week title are set on the main thread while the request runs.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(true);
                                ((TextView) rootView.findViewById(R.id.txtWeek)).setText(G.teamDataCache.get(scoreKey).weekTitle);

                            }
                        });


                // A null result skips parsing, so items stays empty, and callback has shown its
                // message.
                String result = new HttpPoster().setSessionId(G.teamDataCache.get(scoreKey).sessionId).setAppId(G.teamDataCache.get(scoreKey).appId).setErrorListener(callback)
                        .post(G.baseUrl, "livescores");

                if (result != null) {

                    try {
                        JSONArray jArray = new JSONArray(result);


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray jData = jArray.getJSONArray(i);
                            MatchItem item = new MatchItem();
                            item.id = jData.getString(0);
                            item.homeTeam = jData.getString(2);
                            item.awayTeam = jData.getString(4);
                            // The time column is trimmed so that blank-only values fail the
                            // emptiness check below.
                            item.state = jData.getString(1).trim();
                            item.homeScorers = "";
                            item.awayScorers = "";
                            if (scoreKey.equalsIgnoreCase("NationLive")) {
                                Log.i("LOG", "Key :" + scoreKey + " ,Session :" + worker.getId());

                                // Rows of exactly five elements keep empty scorer strings.
                                if (jData.length() > 5) {
                                    item.homeScorers = jData.getString(5);
                                }
                                if (jData.length() > 6) {
                                    item.awayScorers = jData.getString(6);
                                }
                            }
                            // For "3-1" the goals are "3" and "1"; for "2 - 0", trimming gives "2"
                            // and "0". The -1 limit keeps a trailing empty part, so "3-" gives "3"
                            // and "", and that row is dropped below. A score without a dash
                            // becomes "?" for both sides.
                            if (!jData.getString(3).isEmpty() && jData.getString(3).contains("-")) {
                                item.homeGoals = jData.getString(3).split("-", -1)[0].trim();
                                item.awayGoals = jData.getString(3).split("-", -1)[1].trim();
                            } else {
                                item.homeGoals = "?";
                                item.awayGoals = "?";
                            }

                            // A row with a blank team, time or goal value is skipped, not added.
                            if (item.homeTeam.trim().isEmpty() || item.awayTeam.trim().isEmpty() || item.state.trim().isEmpty() || item.homeGoals.trim().isEmpty() || item.awayGoals.trim().isEmpty()) {
                                Log.i("LOG", "Fucking Empty Continue Second");
                            } else {
                                items.add(item);

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed row stops parsing and shows the error state, not the rows
                        // added before it.
                        items.clear();
                        e.printStackTrace();

                    }


                }
                // Runs after parsing, so items is complete before the main thread reads it.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // For a null result callback has already cleared isLoading.
                                // Otherwise it is cleared only here, so no new load clears
                                // items before it is shown.
                                if (result != null) {
                                    isLoading = false;
                                }
                                if (!items.isEmpty()) {
                                    Log.i("LOG", "liveScoreNation is not empty");
                                    // G.nationLiveMatches gets a copy, so clearing items before
                                    // the next load leaves the shown list unchanged.
                                    G.nationLiveMatches = new ArrayList<>(items);
                                    adapter = new LiveScoreAdapter(G.nationLiveMatches);
                                    lstContent.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // getActivity is null once the fragment is detached. The list
                                    // is still replaced, but the flag and visibility changes are
                                    // skipped.
                                    if (getActivity() != null) {


                                        ((BaseActivity) getActivity()).liveScoresLoaded = true;


                                        rootView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                        layout.setVisibility(View.VISIBLE);
                                        // Clearing dataLoaded stops refreshIfDue's retry branch
                                        // until another empty or failed load sets it.
                                        dataLoaded = false;
                                    }
                                } else if (result != null) {

                                    // Reached when the response arrived but produced no usable
                                    // rows. This branch leaves dataLoaded unchanged, so the list
                                    // reloads on the next interval or on a retry click.
                                    mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (refreshButton != null) {
                                                        refreshButton.setVisibility(View.VISIBLE);
                                                        swipeRefresh.setRefreshing(false);

                                                        layout.setVisibility(View.GONE);
                                                        refreshButton.setText("خطا در دریافت اطلاعات");
                                                        refreshButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {


                                                                if (!isLoading) {

                                                                    items.clear();

                                                                    loadScores(rootView);
                                                                }

                                                            }


                                                        });

                                                    }
                                                }
                                            });

                                }


                            }
                        });


            }
        });
        worker.start();


    }

    /**
     * Shows the same empty-state view as onDone without any request, for when the cache has no
     * usable entry.
     */
    private void showRetryButton() {


        final Button refreshButton = (Button) rootView.findViewById(R.id.btnRefresh);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        refreshButton.setText("داده ای جهت نمایش یافت نشد");
        refreshButton.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);


        Log.i("LOG", "B");

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!isLoading) {

                    items.clear();

                    loadScores(rootView);
                }

            }


        });
    }

    // Reloads when forced, or when the refresh interval has passed or the last load failed
    private boolean refreshIfDue(boolean force) {
        // Returns true only when this call started a load; callers show the wait message
        // otherwise.
        boolean isNeedToUpdate = false;
        // A missing or empty cache shows the retry button and returns false without loading.
        if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(scoreKey)) {
            // These checks look up the inherited tableId key. When that entry exists but its appId
            // is null or blank, the retry button is shown and false is returned.
            if (G.teamDataCache.get(tableId) != null) {
                if (G.teamDataCache.get(tableId) == null) {
                    showRetryButton();
                    return false;
                }
                if (G.teamDataCache.get(tableId).appId == null || G.teamDataCache.get(tableId).appId.trim().isEmpty()) {
                    showRetryButton();
                    return false;
                }
            }


            ((TextView) rootView.findViewById(R.id.txtWeek)).setText(G.teamDataCache.get(scoreKey).weekTitle);

            // Forced refreshes from swipe or menu skip the interval but still need the page
            // selected and no load running. Automatic ticks reload when selected, idle and more
            // than refreshInterval seconds have passed (30 reloads on the 31st tick), or when idle
            // and dataLoaded was set by an empty or failed load.
            if (force) {


                if (selected && !isLoading) {


                    elapsedSeconds = 0;

                    // items is cleared before loadScores so the new rows are not appended to old
                    // ones.
                    items.clear();
                    loadScores(rootView);
                    isNeedToUpdate = true;
                }
            } else if ((selected && !isLoading && (elapsedSeconds > refreshInterval)) || (dataLoaded && !isLoading)) {


                // Resetting the counter restarts the interval from the start of this load.
                elapsedSeconds = 0;

                items.clear();

                loadScores(rootView);
                isNeedToUpdate = true;
            }
        } else {
            showRetryButton();
        }

        return isNeedToUpdate;
    }
}
