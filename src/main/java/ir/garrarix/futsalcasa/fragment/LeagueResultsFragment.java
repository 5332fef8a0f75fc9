/*
 * Shows league match results for a table id taken from the host BaseActivity. The results are
 * fetched over HTTP on a background thread and parsed from a JSON array of rows into LeagueResult
 * items. onCreateView stores rootView and wires pull-to-refresh. onActivityCreated either reuses
 * the cached G.results for the same table or calls loadMatches. loadMatches sets the inherited
 * loading flag and posts every UI change through the static mainHandler. On success it stores a
 * copy of matches in G.results along with G.resultsTableId. On failure it shows a retry button
 * that reloads only when no load is running. Every reload path clears matches before loading.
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

public class LeagueResultsFragment extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * A Handler made with no arguments is bound to the looper of the thread that first loads this
     * class. Every UI update from the worker thread is posted through it.
     */
    public static Handler mainHandler = new Handler();

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Replaced with a new LeagueResultsAdapter on each successful load and on each cache reuse.
     */
    public ArrayAdapter adapter;

    /**
     * Filled by the worker thread in loadMatches and read by the runnables it posts.
     */
    private ArrayList<LeagueResult> matches = new ArrayList<>();

    public static LeagueResultsFragment newInstance() {
        return new LeagueResultsFragment();
    }

    /**
     * The list is looked up through the parameter, but the refresh button is looked up through the
     * field this.rootView, so both must refer to the same inflated view.
     */
    private void loadMatches(View rootView) {

        final ListView contentList = (ListView) rootView.findViewById(R.id.lstContent);
        final Button refreshButton = (Button) this.rootView.findViewById(R.id.btnRefresh);

        // onDone shows the retry button without changing its text; onError also sets the button
        // text. The callback is handed to HttpPoster as its error listener, and this method calls
        // onDone directly when no usable cache entry exists.
        final ResultCallback errorCallback = new ResultCallback() {
            @Override
            public void onDone() {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.setVisibility(View.VISIBLE);
                        contentList.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        refreshButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // While a load is running, a tap on retry does nothing.
                                if (!loading) {
                                    matches.clear();
                                    loadMatches(LeagueResultsFragment.this.rootView);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.setVisibility(View.VISIBLE);
                        contentList.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        refreshButton.setText("عدم دسترسی به اینترنت");
                        refreshButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!loading) {
                                    matches.clear();
                                    loadMatches(LeagueResultsFragment.this.rootView);
                                }
                            }
                        });
                    }
                });
            }
        };

        // Set before the thread starts, so a second refresh is ignored at once. Every exit path
        // below sets it back to false.
        loading = true;
        // The network call and JSON parsing run on this thread; every view change is posted back
        // through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is posted as well, because this runnable is not on the
                        // thread that owns the views.
                        swipeRefresh.setRefreshing(true);
                    }
                });


                // The request is sent only when G.teamDataCache has a non-null entry for tableId
                // with a non-blank appId. Each other case clears loading and calls
                // errorCallback.onDone.
                if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(tableId)) {




                    if (G.teamDataCache.get(tableId) != null) {

                        if (G.teamDataCache.get(tableId).appId != null && !G.teamDataCache.get(tableId).appId.trim().isEmpty()) {

                            Log.i("LOG", "infoTables ID :" + tableId);

                            // The session id and app id come from the cache entry. post runs
                            // synchronously on this worker thread.
                            HttpPoster httpPoster = new HttpPoster()
                                    .setSessionId(G.teamDataCache.get(tableId).sessionId)
                                    .setAppId(G.teamDataCache.get(tableId).appId)
                                    .setErrorListener(errorCallback);

                            Log.i("LOG", "infoTables ID :" + G.teamDataCache.get(tableId).appId);

                            // A null or blank response skips parsing, so matches stays empty and
                            // the runnable posted below shows the error state.
                            String resultsStr = httpPoster.post(G.baseUrl, "leagueprogram");

                            if (resultsStr != null && !resultsStr.trim().isEmpty() && !resultsStr.trim().equals("")) {

                                try {
                                    JSONArray matchesJsonArr = new JSONArray(resultsStr);

                                    int emptyCount = 0;
                                    // A "null" row starts a new group; the first item after it is flagged.
                                    boolean isEnpand = true;

                                    // Element 0 is skipped. Each later row holds [0] teamOne, [1]
                                    // teamTwo, [2] score, [3] week, [4] date.
                                    for (int i = 1; i < matchesJsonArr.length(); i++) {

                                        JSONArray curArr = matchesJsonArr.getJSONArray(i);

                                        // Rows whose first cell is "null", in any case, add no
                                        // item and mark the next item as enabled. For example,
                                        // rows after element 0 of null-row, A, B, null-row, C give
                                        // A enabled, B disabled and C enabled. A first data row
                                        // with no null row before it is also enabled, because the
                                        // flag starts true.
                                        if (curArr.getString(0).equalsIgnoreCase("null")) {
                                            isEnpand = true;
                                            emptyCount++;
                                            continue;

                                        }

                                        LeagueResult item = new LeagueResult();

                                        item.enabled = isEnpand;
                                        isEnpand = false;

                                        item.week = "";
                                        item.teamTwo = "";
                                        item.teamOne = "";
                                        item.date = "";
                                        // getString on a missing index throws JSONException, which
                                        // the catch below turns into the error state.
                                        item.teamOne = curArr.getString(0);
                                        item.teamTwo = curArr.getString(1);
                                        item.week = curArr.getString(3);
                                        item.date = curArr.getString(4);
                                        Log.i("LOG", "Golas : " + curArr.getString(2));

                                        // A score of "3 - 2" gives teamOneGoals "3" and teamTwoGoals "2". A
                                        // blank score, or one without "-", shows "-" for both.
                                        if (!curArr.getString(2).trim().isEmpty() && curArr.getString(2).contains("-")) {

                                            // The limit of -1 keeps trailing empty parts, so "2-"
                                            // gives teamOneGoals "2" and teamTwoGoals "". For
                                            // "1-2-3", only the first two parts are used.
                                            item.teamOneGoals = curArr.getString(2).trim().split("-", -1)[0].trim();
                                            item.teamTwoGoals = curArr.getString(2).trim().split("-", -1)[1].trim();
                                        } else {
                                            item.teamOneGoals = "-";
                                            item.teamTwoGoals = "-";
                                        }

                                        matches.add(item);
                                    }

                                } catch (JSONException e) {
                                    // A malformed row shows the error state, not a partial list.
                                    matches.clear();
                                    e.printStackTrace();
                                }
                            }

                            // Posted after parsing whether it succeeded or not; an empty matches
                            // selects the error branch.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!matches.isEmpty()) {
                                        // A copy, so clearing matches on the next reload leaves
                                        // the shown list intact. onActivityCreated reuses it when resultsLoaded is
                                        // set.
                                        G.results = new ArrayList<LeagueResult>(matches);
                                        G.resultsTableId = tableId;
                                        adapter = new LeagueResultsAdapter(G.results);
                                        contentList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                        // While getActivity() is null, resultsLoaded is not set and the
                                        // spinner is not stopped here.
                                        if (getActivity() != null) {

                                            ((BaseActivity) getActivity()).resultsLoaded = true;
                                            refreshButton.setVisibility(View.GONE);
                                            swipeRefresh.setRefreshing(false);
                                            contentList.setVisibility(View.VISIBLE);
                                        }
                                    } else {

                                        // Queued as a further runnable on the same handler. It
                                        // shows the retry button with its error text and reloads
                                        // on tap when no load is running.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (refreshButton != null) {

                                                    refreshButton.setVisibility(View.VISIBLE);
                                                    contentList.setVisibility(View.GONE);
                                                    swipeRefresh.setRefreshing(false);
                                                    refreshButton.setText("خطا در دریافت اطلاعات");
                                                    refreshButton.setOnClickListener(new Button.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            if (!loading) {
                                                                matches.clear();
                                                                loadMatches(LeagueResultsFragment.this.rootView);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                            // Cleared on the worker thread right after posting, so it can turn
                            // false before the posted runnable has updated the views.
                            loading = false;
                        } else {

                            loading = false;
                            // onDone shows the retry button but keeps the button's current text.
                            errorCallback.onDone();
                        }
                    } else {

                        loading = false;
                        errorCallback.onDone();
                    }

                }else {
                    loading = false;
                    errorCallback.onDone();
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the inherited field; the field is set from it further down.
        View rootView = inflater.inflate(R.layout.fragment_league_results, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Swipe refresh calls onRefresh, which reloads only when no load is running.
        swipeRefresh.setOnRefreshListener(this);

        // Stored in the inherited listView field from SelectionFragment.
        listView = rootView.findViewById(R.id.lstContent);
        this.rootView = rootView;

        return rootView;
    }

    @Override
    public void onRefresh() {
        // A swipe during a running load is ignored.
        if (!loading) {
            matches.clear();
            loadMatches(rootView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes getActivity() is a BaseActivity. The cached G.results is reused only when resultsLoaded is
        // true and the list is non-empty and holds this tableId; otherwise the data is fetched again.
        boolean existData = ((BaseActivity) getActivity()).resultsLoaded;

        // leagueName serves as tableId, the key into G.teamDataCache and the value compared with
        // G.resultsTableId.
        tableId = ((BaseActivity) getActivity()).leagueName;

        Log.i("LOG", "infoTables ID :" + tableId);
        // A screen-view analytics event is sent each time this runs, including when cached data is
        // reused.
        AnalyticsHelper.getInstance().sendView("Viewing PlayOff " + tableId);

        if (existData && !G.results.isEmpty() && tableId.equals(G.resultsTableId)) {

            Log.i("LOG", "no Clear");
            ListView contentList = (ListView) rootView.findViewById(R.id.lstContent);
            adapter = new LeagueResultsAdapter(G.results);
            contentList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Cleared before loading so results do not pile up across reloads.
            matches.clear();
            loadMatches(rootView);
        }
    }
}
