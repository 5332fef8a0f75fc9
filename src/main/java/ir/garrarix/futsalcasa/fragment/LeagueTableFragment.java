/*
 * Shows a league standings table for the host activity's subtitle, using the same load-and-retry
 * flow as the results screen. onActivityCreated either rebinds the rows cached in G.standings or
 * calls loadTable. Swipes and retry taps clear standings and call loadTable again when the
 * inherited loading flag is false. loadTable reads the session and app ids for tableId from
 * G.teamDataCache and posts the leaguetable request. It turns each JSON object into a
 * LeagueTableRow and posts the view updates through the static handler. On success it hides the
 * retry button, shows the lnrRoot layout, and records the copy in G.standings with
 * G.standingsTableId and the activity's tableLoaded flag.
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
import ir.garrarix.futsalcasa.adapter.LeagueTableAdapter;
import ir.garrarix.futsalcasa.callback.ResultCallback;
import ir.garrarix.futsalcasa.model.LeagueTableRow;
import ir.garrarix.futsalcasa.util.HttpPoster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueTableFragment extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its posts run on the Looper of the thread that first initializes this class, and all view
     * work from the worker thread goes through it.
     */
    public static Handler handler = new Handler();
    public ArrayAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Appended to by the worker thread and read on the main thread after parsing. Every path into
     * loadTable clears it first.
     */
    private ArrayList<LeagueTableRow> standings = new ArrayList<>();
    private Bundle savedState;

    public static LeagueTableFragment newInstance() {
        LeagueTableFragment fragment = new LeagueTableFragment();

        return fragment;
    }

    /**
     * Failure states here hide the whole lnrRoot layout rather than only the list. The list is
     * taken from v, while the button and layout come from rootView.
     */
    private void loadTable(View v) {


        final ListView list = (ListView) v.findViewById(R.id.lstContent);
        final Button button = (Button) rootView.findViewById(R.id.btnRefresh);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        // onDone shows the no-data text and is called directly when the cache lacks a usable
        // entry. onError shows the no-connection text and is given to HttpPoster as its error
        // listener. Both stop the spinner and turn the button into a retry.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onDone() {
                handler.post(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        button.setText("داده ای جهت نمایش یافت نشد");
                        button.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!loading) {
                                    standings.clear();
                                    loadTable(rootView);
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
                        Log.i("LOG", "Running Test :true");
                        swipeRefresh.setRefreshing(false);
                        // When btnRefresh is absent from the layout, only the spinner is stopped.
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                            button.setText("عدم دسترسی به اینترنت");

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!loading) {
                                        Log.i("LOG", "Refreshing :");
                                        standings.clear();
                                        loadTable(rootView);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        // Set before the thread starts, so a second refresh is ignored at once.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The spinner is switched on from the main thread through the handler.
                handler.post(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });


                // The same three checks as the results screen: a key for tableId, a non-null
                // entry, and a non-blank appId. Any failure clears loading and shows the no-data
                // state without a request.
                if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(tableId)) {
                    if (G.teamDataCache.get(tableId) != null) {

                        if (G.teamDataCache.get(tableId).appId != null && !G.teamDataCache.get(tableId).appId.trim().isEmpty()) {
                            String responseString;
                            HttpPoster httpPoster = new HttpPoster().setSessionId(G.teamDataCache.get(tableId).sessionId).setAppId(G.teamDataCache.get(tableId).appId).setErrorListener(callback);
                            // A blocking request run on this worker thread, sent with the cached
                            // session and app ids.
                            responseString = httpPoster.post(G.baseUrl, "leaguetable");

                            // A null or blank response skips parsing and leaves standings empty.
                            if (responseString != null && !responseString.trim().isEmpty()) {
                                Log.i("LOG", "A");
                                try {

                                    JSONArray tmp = new JSONArray(responseString);

                                    // Unlike results, every element is parsed, starting at index
                                    // 0. Each must be an object with the keys Name, games, win,
                                    // draw, loss, goaldiff, score and ico. A missing key throws
                                    // and ends the loop, and the no-data state is shown instead
                                    // of the earlier rows.
                                    for (int i = 0; i < tmp.length(); i++) {
                                        JSONObject item = tmp.getJSONObject(i);
                                        final LeagueTableRow row = new LeagueTableRow();
                                        row.teamName = item.getString("Name");
                                        row.games = item.getString("games");
                                        row.wins = item.getString("win");
                                        row.draws = item.getString("draw");
                                        row.losses = item.getString("loss");
                                        row.goalDiff = item.getString("goaldiff");
                                        row.score = item.getString("score");
                                        // Only the logo URL is trimmed, and the other values are
                                        // kept as sent. For
                                        // {"Name":"A","games":"5","score":"10","ico":" u ",...}
                                        // the row gets games "5", score "10" and logoUrl "u".
                                        row.logoUrl = item.getString("ico").trim();
                                        standings.add(row);
                                        Log.i("LOG", "B");
                                    }
                                } catch (JSONException e1) {
                                    // Rows already added are dropped on a parse error, so the
                                    // no-data state appears rather than a partial table.
                                    standings.clear();
                                    e1.printStackTrace();
                                }
                            }


                            // Runs on the main thread. responseString is checked there to separate
                            // an empty parse from a failed request.
                            handler.post(new Runnable() {
                                public void run() {
                                    Log.i("LOG", "C");
                                    if (!standings.isEmpty()) {
                                        Log.i("LOG", "tempLiveScores D");
                                        layout.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        // Copied so that clearing standings on a later refresh
                                        // leaves the adapter's list intact. G.standingsTableId
                                        // ties the copy to this table for onActivityCreated.
                                        G.standings = new ArrayList<>(standings);
                                        G.standingsTableId = tableId;
                                        adapter = new LeagueTableAdapter(G.standings);
                                        list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // tableLoaded is set only while the fragment is attached,
                                        // but the spinner is stopped either way.
                                        if (getActivity() != null)
                                            ((BaseActivity) getActivity()).tableLoaded = true;

                                        Log.i("LOG", "Refreshing Visibilty:");

                                        swipeRefresh.setRefreshing(false);


                                    }
                                    // A null response has already shown its message through callback.
                                    else if (responseString != null) {
                                        // Queued again from the main thread, so the no-data view
                                        // is applied after the current message.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (button != null) {
                                                    Log.i("LOG", "Refreshing Visibilty On its Empty:");
                                                    button.setVisibility(View.VISIBLE);
                                                    layout.setVisibility(View.GONE);
                                                    swipeRefresh.setRefreshing(false);
                                                    button.setText("داده ای جهت نمایش یافت نشد");
                                                    button.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            if (!loading) {
                                                                standings.clear();
                                                                loadTable(rootView);
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                                }

                            });


                            // Cleared once the response is handled, so new swipes and retries are
                            // accepted.
                            loading = false;
                        } else {
                            loading = false;
                            callback.onDone();
                        }
                    } else {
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
        View v = inflater.inflate(R.layout.fragment_leaguetable, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // loadTable, the retry listeners and onActivityCreated all look views up through rootView.
        rootView = v;
        this.savedState = savedInstanceState;
        listView = v.findViewById(R.id.lstContent);
        // The footer is added here, before loadTable or onActivityCreated sets any adapter. Older
        // ListView versions require addFooterView to come before setAdapter.
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.footer_league_table, null);
        ((ListView) listView).addFooterView(view);

        return v;
    }


    @Override
    public void onRefresh() {

        // Ignored during a running load. Otherwise standings is cleared, because loadTable only
        // appends.
        if (!loading) {
            standings.clear();
            loadTable(rootView);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("LOG", "ACtivity Table Created");
        // tableId is the activity's subtitle here, not leagueName as on the results screen, and it
        // keys both G.teamDataCache and G.standingsTableId.
        tableId = ((BaseActivity) getActivity()).subtitle;
        AnalyticsHelper.getInstance().sendView("Viewing League Table " + tableId);
        // Cached standings are reused only when this activity already loaded them and G.standings
        // is non-empty and holds this table. Otherwise the table is fetched again.
        if (((BaseActivity) getActivity()).tableLoaded && !G.standings.isEmpty() && tableId.equals(G.standingsTableId)) {
            Log.i("LOG", "no Clear");
            // Rebinds the cached copy without a request. The footer added in onCreateView stays on
            // the list.
            ListView listView = (ListView) rootView.findViewById(R.id.lstContent);
            adapter = new LeagueTableAdapter(G.standings);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            standings.clear();
            loadTable(rootView);
        }

    }

}
