/*
 * Fetches the top scorers for the table named by the activity's subtitle on a background thread
 * and shows at most ten of them in a list. When there is nothing to show or the request fails, it
 * shows a retry button instead. Session and app ids come from G.teamDataCache under tableId, so
 * onActivityCreated has to set tableId before the first load. Every view change from the worker
 * goes through uiHandler. The shared loading flag makes the swipe gesture and the retry buttons do
 * nothing while a load is running. A successful result is copied to G.topScorers together with its
 * tableId and flagged on the activity, and a later onActivityCreated reuses it for the same table.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.activity.BaseActivity;
import ir.garrarix.futsalcasa.adapter.TopScorerAdapter;
import ir.garrarix.futsalcasa.callback.ResultCallback;
import ir.garrarix.futsalcasa.model.TopScorer;
import ir.garrarix.futsalcasa.util.HttpPoster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopScorerFragment extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Rows parsed by the current load. Cleared by every caller before loadTopScorers, because
     * parsing only appends.
     */
    private ArrayList<TopScorer> infoTable = new ArrayList<>();

    public static Handler uiHandler = new Handler();
    public ArrayAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;


    public TopScorerFragment() {
    }

    /**
     * Takes no arguments; the table comes from the activity in onActivityCreated.
     */
    public static TopScorerFragment newInstance() {
        TopScorerFragment fragment = new TopScorerFragment();

        return fragment;
    }

    /**
     * Returns right after starting the worker. The worker sets loading to false on every path it
     * takes, so the flag does not stay set after a load ends.
     */
    private void loadTopScorers(final View rootView) {
        final ListView list = (ListView) rootView.findViewById(R.id.lstContent);
        final Button refreshButton = (Button) this.rootView.findViewById(R.id.btnRefresh);
        final LinearLayout rootLayout = (LinearLayout) this.rootView.findViewById(R.id.lnrRoot);
        // Neither callback changes loading, so the worker clears loading itself before it calls
        // onDone directly. Both callbacks post their view work to uiHandler, which makes them
        // usable from the worker thread.
        final ResultCallback handler = new ResultCallback() {

            @Override
            public void onError() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if (null != refreshButton) {
                            refreshButton.setVisibility(View.VISIBLE);
                            rootLayout.setVisibility(View.GONE);
                            refreshButton.setText("عدم دسترسی به اینترنت");
                            refreshButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {

                                            if (!loading) {
                                                infoTable.clear();
                                                loadTopScorers(TopScorerFragment.this.rootView);
                                            }

                                        }
                                    });
                        }
                    }
                });
            }


            @Override
            public void onDone() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.setText("داده ای جهت نمایش یافت نشد");
                        refreshButton.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        refreshButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (!loading) {
                                    infoTable.clear();
                                    loadTopScorers(TopScorerFragment.this.rootView);
                                }

                            }
                        });
                    }
                });
            }
        };

        // Set before the thread starts, so a second refresh is ignored at once.
        loading = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }

                });
                // A missing cache entry, a null entry or a blank appId ends the load without a
                // request and shows the empty state through onDone.
                if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(tableId)) {
                    if (G.teamDataCache.get(tableId) != null) {
                        Log.i("LOG","infoTables.get(keyString) != null");
                        if (G.teamDataCache.get(tableId).appId == null || G.teamDataCache.get(tableId).appId.trim().isEmpty()) {
                            loading = false;
                            handler.onDone();


                        } else {
                            Log.i("LOG","Thread Workingtrue");
                            String result = new HttpPoster()
                                    .setSessionId(G.teamDataCache.get(tableId).sessionId)
                                    .setAppId(G.teamDataCache.get(tableId).appId)
                                    .setErrorListener(handler).post(
                                            G.baseUrl,
                                            "topscorer");

                            // A null or blank response skips parsing. infoTable then stays empty
                            // and, for a blank one, the posted block below shows the empty state.
                            if (result != null && !result.trim().isEmpty() && !result.trim().equals("")) {
                                try {
                                    JSONArray jlist = new JSONArray(result);
                                    // Caps the rows to show: a list of 25 entries gives 10, and a
                                    // list of 4 gives 4.
                                    int tempint = jlist.length();
                                    // Only the first ten scorers are shown
                                    if (tempint > 10)
                                        tempint = 10;
                                    for (int i = 0; i < tempint; i++) {
                                        // Each element needs "Name" and "goals" keys. A missing
                                        // key throws JSONException, which ends the loop and drops
                                        // the rows already added.
                                        JSONObject jitem = jlist.getJSONObject(i);
                                        TopScorer item = new TopScorer();
                                        item.name = jitem.getString("Name");
                                        item.score = jitem.getString("goals");
                                        infoTable.add(item);
                                    }
                                } catch (JSONException e) {
                                    infoTable.clear();
                                    e.printStackTrace();
                                }
                            }

                            // Runs on the handler's thread after parsing. It shows the list when
                            // rows were parsed, or the empty-state button for a non-null response
                            // that gave no rows.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!infoTable.isEmpty()) {
                                        // Storing tableId with the copy lets onActivityCreated
                                        // tell whether the cached scorers belong to the current
                                        // table.
                                        G.topScorers = new ArrayList<>(infoTable);
                                        G.topScorersTableId = tableId;
                                        adapter = new TopScorerAdapter(G.topScorers);
                                        list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // When the fragment is detached, the list gets its adapter
                                        // but the activity flag and the visibility changes are
                                        // skipped.
                                        if (getActivity() != null) {
                                            ((BaseActivity) (getActivity())).topScorersLoaded = true;
                                            Button refreshBut = (Button) TopScorerFragment.this.rootView.findViewById(R.id.btnRefresh);
                                            refreshBut.setVisibility(View.GONE);
                                            swipeRefresh.setRefreshing(false);
                                            rootLayout.setVisibility(View.VISIBLE);
                                        }

                                    } else if (result != null) {
                                        // A null response has already shown its message through handler.
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != refreshButton) {
                                                    refreshButton.setVisibility(View.VISIBLE);
                                                    rootLayout.setVisibility(View.GONE);
                                                    swipeRefresh.setRefreshing(false);
                                                    refreshButton.setText("داده ای جهت نمایش یافت نشد");
                                                    refreshButton
                                                            .setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View arg0) {
                                                                    if (!loading) {
                                                                        infoTable.clear();
                                                                        loadTopScorers(TopScorerFragment.this.rootView);
                                                                    }

                                                                }
                                                            });
                                                }
                                            }
                                        });

                                    }
                                }
                            });

                            // Cleared on the worker right after the post, without waiting for the
                            // posted block to run.
                            loading = false;
                        }
                    } else {
                        loading = false;
                        handler.onDone();
                    }

                } else {
                    Log.i("LOG","Thread infoTables.isEmpty()");
                    loading = false;
                    handler.onDone();

                }

            }
        });
        worker.start();
    }

    /**
     * Only inflates and wires views. The first load waits for onActivityCreated, where tableId is
     * known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topscorer, container,
                false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        this.rootView = rootView;
        this.listView = rootView.findViewById(R.id.lstContent);


        return rootView;
    }


    /**
     * A swipe while a load is running changes nothing else.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            infoTable.clear();
            loadTopScorers(rootView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("LOG","Activity Created :" +((BaseActivity)getActivity()).topScorersLoaded);
        // Must be set before any load, because the worker reads tableId to find the cache entry.
        this.tableId = ((BaseActivity) getActivity()).subtitle;
        AnalyticsHelper.getInstance().sendView("Viewing Top Score " + tableId);
        // Cached scorers are reused only when the activity flag is set and G.topScorers is not
        // empty and holds this tableId. Otherwise they are fetched again.
        if (((BaseActivity)getActivity()).topScorersLoaded&&!G.topScorers.isEmpty()&&tableId.equals(G.topScorersTableId)) {
            Log.i("LOG","no Clear");

            final ListView list = (ListView) rootView.findViewById(R.id.lstContent);
            adapter = new TopScorerAdapter(G.topScorers);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            infoTable.clear();
            loadTopScorers(rootView);
        }
    }
}
