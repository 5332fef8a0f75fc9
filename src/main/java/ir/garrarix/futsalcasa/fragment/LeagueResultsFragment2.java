/*
 * Shows a league's match results in a list, fetching them on a worker thread and falling back to a
 * retry button when nothing can be shown. onActivityCreated either rebinds the results kept in G
 * or calls loadResults. A swipe, or a tap on the retry button, clears matches and calls
 * loadResults again, but only while the inherited loading flag is false. loadResults reads the
 * session and app ids for tableId from G.teamDataCache, posts the request, and parses the JSON
 * rows into LeagueResult objects in matches. It then posts the view changes back through the
 * static handler. A successful load copies matches into G.results with G.resultsTableId and sets
 * the activity's resultsLoaded flag, which is what lets a later onActivityCreated skip the
 * network.
 */
package ir.garrarix.futsalcasa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.activity.BaseActivity;
import ir.garrarix.futsalcasa.adapter.LeagueResultsAdapter;
import ir.garrarix.futsalcasa.callback.ResultCallback;
import ir.garrarix.futsalcasa.model.LeagueResult;
import ir.garrarix.futsalcasa.util.HttpPoster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LeagueResultsFragment2 extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and built with the no-argument constructor, so its posts run on the Looper of the
     * thread that first initializes this class. Every view change in this file goes through it
     * from the worker thread, so that thread must be the main thread.
     */
    public static Handler handler = new Handler();
    /**
     * Replaced with a fresh LeagueResultsAdapter on every successful load and on every cached
     * rebind.
     */
    public ArrayAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * One week label per entry, 30 in all, picked by weekCounter while parsing. Index 0 labels the
     * matches that come before the first separator row.
     */
    private String[] weekNames = {"اول", "دوم", "سوم", "چهارم", "پنجم", "ششم", "هفتم", "هشتم", "نهم", "دهم", "یازدهم", "دوازدهم", "سیزدهم", "چهاردم", "پانزدهم", "شانزدهم", "هفدهم", "هجدهم", "نوزدهم", "بیستم", "بیست و یکم", "بیست و دوم", "بیست و سوم", "بیست و چهارم", "بیست و پنجم", "بیست و ششم", "بیست و هفتم", "بیست و هشتم", "بیست و نهم", "سی ام"};
    /**
     * Filled by the worker thread and read on the main thread once parsing ends. Parsing only
     * appends, so every caller of loadResults clears it first.
     */
    private ArrayList<LeagueResult> matches = new ArrayList<>();

    /**
     * Takes no arguments, because the table to show is read from the host activity in
     * onActivityCreated rather than from a Bundle.
     */
    public static LeagueResultsFragment2 newInstance() {
        LeagueResultsFragment2 fragment = new LeagueResultsFragment2();

        return fragment;
    }

    /**
     * Looks up the list from v and the button from rootView and builds the callback for the
     * failure states. The fetch and parse then run on a new thread. Callers pass rootView and must
     * clear matches beforehand.
     */
    private void loadResults(final View v) {

        final ListView listView = (ListView) v.findViewById(R.id.lstContent);
        final Button button = (Button) rootView.findViewById(R.id.btnRefresh);

        // onDone shows the no-data text and onError the no-connection text. Both hide the list,
        // stop the spinner and make the button start a new load. onError reaches HttpPoster as its
        // error listener, while onDone is called directly below when the cache has no usable
        // entry.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onDone() {
                handler.post(new Runnable() {
                    public void run() {
                        button.setText("داده ای جهت نمایش یافت نشد");
                        button.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Taps are ignored while a load is still running.
                                if (!loading) {
                                    matches.clear();
                                    loadResults(rootView);
                                }

                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {
                handler.post(new Runnable() {
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        button.setText("عدم دسترسی به اینترنت");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!loading) {
                                    matches.clear();
                                    loadResults(rootView);
                                }

                            }
                        });
                    }
                });
            }
        };
        // The network call has to stay off the main thread. loading is set before the thread
        // starts, so a second refresh is ignored at once.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The spinner is switched on through the handler because views may only be touched
                // on the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });

                // Three nested checks: the cache must hold a key for tableId, its entry must be
                // non-null, and that entry's appId must be non-blank. Failing any of them clears
                // loading and reports no data through onDone without sending a request.
                if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(tableId)) {
                    if (G.teamDataCache.get(tableId) != null) {
                        Log.i("LOG", "REsults  infoTables.get(keyString) != null");
                        if (G.teamDataCache.get(tableId).appId != null && !G.teamDataCache.get(tableId).appId.trim().isEmpty()) {
                            Log.i("LOG", "infoTables ID :" + tableId);
                            String responseString;
                            // The cached session and app ids go with the request, and callback
                            // receives any request error.
                            HttpPoster httpPoster = new HttpPoster().setSessionId(G.teamDataCache.get(tableId).sessionId).setAppId(G.teamDataCache.get(tableId).appId).setErrorListener(callback);
                            Log.i("LOG", "infoTables ID :" + G.teamDataCache.get(tableId).appId);
                            // A blocking network call, which is why the whole body runs on this
                            // worker thread.
                            responseString = httpPoster.post(G.baseUrl, "leagueprogram");

                            // A null or blank response skips parsing and leaves matches empty. A
                            // blank one then shows the no-data state below.
                            if (responseString != null && !responseString.trim().isEmpty() && !responseString.trim().equals("")) {
                                try {

                                    JSONArray tmp = new JSONArray(responseString);
                                    int weekCounter = 0;
                                    boolean firstOfWeek = true;

                                    // Starts at index 1, so element 0 is never read as a row, and
                                    // every element after it must be an array or the catch below
                                    // runs. Trace for [h, [A,B,"2-0",x,d1], ["null"], [C,D,"1 -
                                    // 1",x,d2]]: the first match gets weekNames[0], goals 2 and 0,
                                    // and enabled true. The separator raises weekCounter to 1. The
                                    // second match then gets weekNames[1], goals 1 and 1, and
                                    // enabled true again.
                                    for (int i = 1; i < tmp.length(); i++) {
                                        JSONArray array = tmp.getJSONArray(i);
                                        // a row whose first cell is "null" starts the next week
                                        if (array.getString(0).equalsIgnoreCase("null")) {
                                            // weekCounter starts at 0, so matches before the first
                                            // separator get the first label. Resetting firstOfWeek
                                            // marks the next match as the first of its week.
                                            weekCounter++;
                                            firstOfWeek = true;
                                        } else {
                                            final LeagueResult match = new LeagueResult();
                                            // Only the first match overall and the first match
                                            // after each separator get enabled true. Later matches
                                            // in the same week get false.
                                            match.enabled = firstOfWeek;
                                            if (firstOfWeek)
                                                firstOfWeek = false;
                                            // Defaults, so short rows still end up with non-null
                                            // week and date.
                                            match.week = "";
                                            match.teamTwo = "";
                                            match.teamOne = "";
                                            match.date = "";
                                            // Long rows hold teamOne and teamTwo in cells 0 and 1,
                                            // the score in cell 2 and date in cell 4, and get
                                            // the week label as week. Short rows put the score in
                                            // cell 1 and teamTwo in cell 2.
                                            if (array.length() > 3) {
                                                match.teamOne = array.getString(0);
                                                match.teamTwo = array.getString(1);
                                                match.week = "هفته " + weekNames[weekCounter];
                                                match.date = array.getString(4);
                                                Log.i("LOG", "Golas : " + array.getString(2));
                                                // A score such as "3 - 1" splits into teamOneGoals "3" and
                                                // teamTwoGoals "1". A blank cell, or one without "-", gives
                                                // "-" for both.
                                                if (!array.getString(2).trim().isEmpty() && array.getString(2).contains("-")) {
                                                    // With limit -1 the split keeps empty pieces, so
                                                    // "3-" gives teamOneGoals "3" and an empty
                                                    // teamTwoGoals.
                                                    match.teamOneGoals = array.getString(2).trim().split("-", -1)[0].trim();
                                                    match.teamTwoGoals = array.getString(2).trim().split("-", -1)[1].trim();
                                                } else {
                                                    match.teamOneGoals = "-";
                                                    match.teamTwoGoals = "-";
                                                }
                                            } else {
                                                // Short rows never set week or date, so they keep
                                                // the empty defaults and never read weekNames.
                                                match.teamOne = array.getString(0);
                                                match.teamTwo = array.getString(2);
                                                if (!array.getString(1).trim().isEmpty() && array.getString(1).contains("-")) {
                                                    match.teamOneGoals = array.getString(1).trim().split("-", -1)[0].trim();
                                                    match.teamTwoGoals = array.getString(1).trim().split("-", -1)[1].trim();
                                                } else {
                                                    match.teamOneGoals = "-";
                                                    match.teamTwoGoals = "-";
                                                }

                                            }

                                            matches.add(match);
                                        }

                                    }


                                } catch (JSONException e1) {
                                    // A malformed payload stops parsing and shows the no-data
                                    // state, not the matches added before the error.
                                    matches.clear();
                                    e1.printStackTrace();
                                }
                            }


                            // Applied on the main thread. responseString is read there to tell an
                            // empty parse apart from a failed request.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!matches.isEmpty()) {

                                        // A copy is stored so that clearing matches on the next
                                        // refresh does not empty the list this adapter shows.
                                        // G.resultsTableId records which table the copy belongs
                                        // to, and onActivityCreated checks it.
                                        G.results = new ArrayList<LeagueResult>(matches);
                                        G.resultsTableId = tableId;
                                        adapter = new LeagueResultsAdapter(G.results);
                                        listView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // When the fragment is detached the adapter is still set,
                                        // but resultsLoaded, the button and the spinner are left
                                        // as they were.
                                        if (getActivity() != null) {
                                            ((BaseActivity) getActivity()).resultsLoaded = true;
                                            button.setVisibility(View.GONE);
                                            swipeRefresh.setRefreshing(false);
                                            listView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // A null response has already shown its message through callback.
                                    else if (responseString != null) {
                                        // This already runs on the main thread, so the post only
                                        // queues another message and the no-data view is applied
                                        // after the current one finishes.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (button != null) {
                                                    button.setVisibility(View.VISIBLE);
                                                    listView.setVisibility(View.GONE);
                                                    swipeRefresh.setRefreshing(false);
                                                    button.setText("داده ای جهت نمایش یافت نشد");
                                                    button.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            if (!loading) {
                                                                matches.clear();
                                                                loadResults(rootView);
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                                }

                            });


                            // Cleared once the response has been handled, so swipes and retries
                            // are accepted again.
                            loading = false;
                        } else {
                            Log.i("LOG", "REsults  infoTables.get(keyString).Id == null");
                            loading = false;
                            callback.onDone();
                        }


                    } else {
                        Log.i("LOG", "REsults infoTables.get(keyString) == null");
                        loading = false;
                        callback.onDone();
                    }
                } else {

                    loading = false;
                    callback.onDone();

                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container. The swipe layout sends pull gestures to
        // onRefresh.
        View v = inflater.inflate(R.layout.fragment_league_results, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        listView = v.findViewById(R.id.lstContent);

        // Kept because loadResults, the retry listeners and onActivityCreated all look views up through
        // rootView.
        rootView = v;

        return v;
    }

    @Override
    public void onRefresh() {

        // A pull during a running load does nothing, and the running load is left to stop the
        // spinner.
        if (!loading) {
            matches.clear();
            loadResults(rootView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // tableId is the activity's leagueName, and it keys both G.teamDataCache and the check
        // against G.resultsTableId.
        tableId = ((BaseActivity) getActivity()).leagueName;
        Log.i("LOG", "infoTables ID :" + tableId);
        AnalyticsHelper.getInstance().sendView("Viewing Results " + tableId);
        // Cached results are reused only if this activity already loaded them and G.results is
        // non-empty and holds this tableId. Otherwise a fresh load starts.
        if (((BaseActivity) getActivity()).resultsLoaded && !G.results.isEmpty() && tableId.equals(G.resultsTableId)) {
            Log.i("LOG", "no Clear");

            // Rebinding from G.results shows the cached list without any network call.
            ListView listView = (ListView) rootView.findViewById(R.id.lstContent);

            adapter = new LeagueResultsAdapter(G.results);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Cleared here because loadResults only appends.
            matches.clear();
            loadResults(rootView);
        }
    }

}
