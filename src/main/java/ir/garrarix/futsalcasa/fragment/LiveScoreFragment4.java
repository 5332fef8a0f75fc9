/*
 * Shows live match scores for one league key, fetched from a remote endpoint on a background
 * thread and listed through LiveScoreAdapter. onActivityCreated either shows the list already kept
 * in G.secondLiveMatches or calls loadScores. loadScores posts the request, turns each JSON row
 * into a MatchItem, and posts the list, or a retry button with a message, back through
 * mainHandler. A once-a-second ticker, started in onResume and removed in onPause, counts seconds
 * and calls refreshIfDue to reload on an interval. The menu refresh item and the swipe gesture
 * force a reload, and the shared loading and dataLoaded flags keep loads from overlapping.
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

public class LiveScoreFragment4 extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {
	private boolean active = false;
	/**
	 * Counts seconds only while selected. refreshIfDue and onActivityCreated reset it to 0 when a
	 * reload starts or the view is set up.
	 */
	private int elapsedSeconds;
	/**
	 * Read from the "pref_refreshInterval" preference, defaulting to "30". A value of -1 turns off
	 * tick-driven refreshes, and a non-numeric value makes Integer.parseInt throw.
	 */
	private int refreshInterval;
    private SharedPreferences prefs;
	
	/**
	 * Filled by the background thread and read in the main-thread post that follows, so it is
	 * cleared before each new load rather than while a result is being shown.
	 */
	private ArrayList<MatchItem> items = new ArrayList<MatchItem>();
    public static Handler mainHandler = new Handler();
	/**
	 * Runs ticker on the thread that created the fragment.
	 */
	Handler handler = new Handler();
	/**
	 * A default only; onActivityCreated replaces it from the arguments or sets "SecondLive" again.
	 */
	public String leagueKey="SecondLive";
	private SwipeRefreshLayout swipeRefresh;
	public ArrayAdapter adapter;
	/**
	 * Keeps the latest load thread; its id is only logged.
	 */
	private Thread loadThread;
	/**
	 * Reposts itself 1000 ms after each run, so tick keeps running once a second until onPause
	 * removes it.
	 */
	Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Called every second to increment count.
	 */
	private void tick() {
		// With refreshInterval 30 and the fragment selected, elapsedSeconds reaches 31 on the 31st
		// tick and refreshIfDue starts a reload.
		if (selected)
			elapsedSeconds++;
		if (refreshInterval != -1)
			refreshIfDue(false);
	}


   /**
    * Used when there is no cache entry for leagueKey. It hides the list, stops the spinner and
    * turns the refresh button into a retry button that reruns loadScores.
    */
   private void showNoData()
    {	final Button retryButton = (Button) rootView
            .findViewById(R.id.btnRefresh);
    final LinearLayout lnrRoot = (LinearLayout) rootView
            .findViewById(R.id.lnrRoot);

        retryButton.setText("داده ای جهت نمایش یافت نشد");
        retryButton.setVisibility(View.VISIBLE);
        lnrRoot.setVisibility(View.GONE);
    swipeRefresh.setRefreshing(false);
        Log.i("LOG","B");
    retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading)
            {
                // items is cleared before reloading so rows are not appended twice. The loading
                // check keeps a second load from starting while one runs.
                items.clear();
                loadScores(rootView);
            }

        }
    });

    }

	/**
	 * scoreKey is stored under "keyString", and onActivityCreated reads it back as leagueKey.
	 */
	public static LiveScoreFragment4 newInstance(int sectionNumber, String scoreKey) {
		LiveScoreFragment4 fragment = new LiveScoreFragment4();
		Bundle bundle = new Bundle();
		bundle.putString("keyString", scoreKey);
		fragment.setArguments(bundle);
		return fragment;
	}


    /**
     * Needs onCreateView to have run first, because it reads rootView and swipeRefresh. The list
     * is looked up in view and the other widgets in rootView.
     */
    private void loadScores(final View view) 
	{  Log.i("LOG","A");
		// Without a cache entry for leagueKey there is nothing to request.
		if (G.teamDataCache.get(leagueKey) == null) {
			showNoData();
			return;
		}

		final ListView list = (ListView) view.findViewById(R.id.lstContent);
        final Button retryButton = (Button) rootView
                .findViewById(R.id.btnRefresh);
        final LinearLayout lnrRoot = (LinearLayout) rootView
                .findViewById(R.id.lnrRoot);
		// Given to HttpPoster as its error listener. Both methods clear loading and set dataLoaded
		// (onDone does so inside its post), which makes later ticks reload while no load runs.
		final ResultCallback completion = new ResultCallback() {

            @Override
            public void onDone() {
                // Cleared on the calling thread, before the view update below is queued.
                loading = false;


                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
						dataLoaded = true;
                        if(retryButton!=null)
                        {      retryButton.setVisibility(View.VISIBLE);
                            lnrRoot.setVisibility(View.GONE);
                           swipeRefresh.setRefreshing(false);
							Log.i("LOG","B");
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!loading)
                                    {
                                        items.clear();
                                        loadScores(rootView);
                                    }
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onError() {

				dataLoaded=true;

                loading = false;

                // Shows the retry button with a network message and rewires it the same way as
                // onDone does.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                                 retryButton.setText("داده ای جهت نمایش یافت نشد");
                        if(retryButton!=null)
                        { retryButton.setVisibility(View.VISIBLE);
                            lnrRoot.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            retryButton.setText("عدم دسترسی به اینترنت");
                            Log.i("LOG","C");
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!loading)
                                    {
                                        items.clear();
                                        loadScores(rootView);
                                    }
                                }
                            });
                    }}
                });

            }};

		// The request and parsing run off the main thread. Every view change is posted to
		// mainHandler because views may only be touched on the main thread. loading is set before
		// start() and cleared when the list update runs.
		loading = true;
		loadThread =new Thread(
				new Runnable() {

					@Override
					public void run() {
						Log.i("LOG","D");

						// Turns the spinner on and shows the week title from the cache entry
						// before the request is sent.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {

								swipeRefresh.setRefreshing(true);
                                TextView txtWeek = (TextView) rootView
                                        .findViewById(R.id.txtWeek);
                                txtWeek.setText(G.teamDataCache.get(leagueKey).weekTitle);
							}});

						// The session and app ids come from the same cache entry that loadScores
						// checked. If the result is null, parsing is skipped, items stays empty
						// and the error button is shown.
						String result = new HttpPoster()
								.setSessionId(
										G.teamDataCache.get(leagueKey).sessionId)
								.setAppId(
										G.teamDataCache.get(leagueKey).appId)
								.setErrorListener(completion)
								.post(G.baseUrl, "livescores");

						if (result != null) {
							try {
								// A result that is not a JSON array throws here, and the catch
								// leaves items empty.
								JSONArray scoresArray = new JSONArray(result);

								// Each row must have at least five elements (indices 0 to 4). A
								// shorter row throws JSONException, which ends the loop and drops
								// the rows already added.
								for (int i = 0; i < scoresArray.length(); i++) {
									// Row layout: 0 is the id, 1 the state, 2 the home team, 3 the
									// score text and 4 the away team.
									JSONArray sub = scoresArray.getJSONArray(i);
									MatchItem item = new MatchItem();
									item.id = sub.getString(0);
									item.homeTeam = sub.getString(2);
									item.awayTeam = sub.getString(4);
									item.state = sub.getString(1).trim();
									item.homeScorers= "";
									item.awayScorers= "";
									// Indices 5 and 6 are read only for the "SecondLive" key and
									// only when present. Otherwise the scorers stay "".
									if(leagueKey.equalsIgnoreCase("SecondLive"))
                                    {
                                        // Logs the key and the load thread's id for each row read
                                        // under this key.
                                        Log.i("LOG","Key :"+leagueKey+" ,Session :"  +loadThread.getId() );
										if(sub.length()>5)
                                        {
                                            item.homeScorers = sub.getString(5);
                                        }
										if(sub.length()>6)
										{
											item.awayScorers = sub.getString(6);
										}

                                    }
                                    // Index 3 is split on '-': "2 - 1" gives homeGoals "2" and
                                    // awayGoals "1". Without a dash, both become "?".
                                    if (!sub.getString(3).isEmpty() && sub.getString(3).contains("-")) {
                                        // The -1 limit keeps trailing empty parts, so "3-" gives
                                        // homeGoals "3" and awayGoals "", and the blank check
                                        // below drops the row. For "2-1-0", only the first two
                                        // parts are used.
                                        item.homeGoals = sub.getString(3).split("-", -1)[0]
                                                .trim();
                                        item.awayGoals = sub.getString(3).split("-", -1)[1]
                                                .trim();
                                    } else {
                                        item.homeGoals = "?";
                                        item.awayGoals = "?";
                                    }

                                    // Rows with a blank team, state or goal are dropped. The id
                                    // and scorers are not checked.
                                    if (!item.homeTeam.trim().isEmpty()
                                            && !item.awayTeam.trim().isEmpty()
                                            && !item.state.trim().isEmpty()
                                            && !item.homeGoals.trim().isEmpty()
                                            && !item.awayGoals.trim().isEmpty()) {
                                        items.add(item);

                                    } else {
                                        Log.i("LOG", "Fucking Empty Continue");

                                    }

                                }

                            } catch (JSONException e) {
                                // Any JSON error leaves no rows, so the list update shows the
                                // error button instead of a partial list.
                                items.clear();
                                e.printStackTrace();
                            }
                        }

                        // The list update always runs on the main thread, whether or not parsing
                        // succeeded.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For a null result completion has already cleared
                                // loading. Otherwise it is cleared only here, so no new
                                // load clears items before it is shown.
                                if (result != null) {
                                    loading = false;
                                }
                                if (!items.isEmpty()) {
                                    Log.i("LOG", "liveScoreSecond is not empty");
                                    // Copies items into a new list, so a later items.clear() for
                                    // the next load does not empty the list the adapter shows.
                                    G.secondLiveMatches = new ArrayList<>(items);
                                    adapter = new LiveScoreAdapter(G.secondLiveMatches);
                                    list.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Setting secondLiveLoaded lets onActivityCreated show
                                    // G.secondLiveMatches again instead of loading.
                                    if (getActivity() != null)
									{
										((BaseActivity) getActivity()).secondLiveLoaded = true;

                                        // The same btnRefresh view as retryButton. It is hidden
                                        // once data is shown.
                                        Button refreshButton = (Button) rootView
                                                .findViewById(R.id.btnRefresh);
                                        refreshButton.setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                        lnrRoot.setVisibility(View.VISIBLE);
										// Clearing dataLoaded stops the tick-driven reloads that
										// the completion callbacks switched on.
										dataLoaded=false;
									}



                                } else {
                                    // This already runs on the main thread, so the nested post
                                    // only queues the error view behind other pending posts.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(retryButton!=null)
                                            {      retryButton.setVisibility(View.VISIBLE);
                                                lnrRoot.setVisibility(View.GONE);
                                                swipeRefresh.setRefreshing(false);
                                                retryButton.setText("خطا در دریافت اطلاعات");
                                                retryButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (!loading)
                                                        {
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
        loadThread.start();

	}


	/**
	 * Returns true only when it started a load. It first checks that the cache has an entry for
	 * leagueKey, then checks the entry under tableId, and ends with the no-data view if either
	 * fails.
	 */
	private boolean refreshIfDue(boolean forceRefresh) 
	{	boolean refreshed = false;
		if(G.teamDataCache.isEmpty() || !G.teamDataCache.containsKey(leagueKey))
		{	
			showNoData();
			return false;
		}
		if(G.teamDataCache.get(tableId)!=null)
		{
			if (G.teamDataCache.get(tableId)==null)
			{
				showNoData();
				return	false;
			}
			// An entry under tableId with a null or blank appId also ends with the no-data view.
			if(G.teamDataCache.get(tableId).appId==null ||G.teamDataCache.get(tableId).appId.trim().isEmpty())
			{
				showNoData();
				return	false;
			}}
		   // The week title is rewritten on every call, which means every tick while automatic
		   // refresh is on.
		   TextView txtWeek = (TextView) rootView
                .findViewById(R.id.txtWeek);
		txtWeek.setText(G.teamDataCache.get(leagueKey).weekTitle);

		
		// A forced refresh ignores elapsedSeconds but still needs the fragment selected and no
		// load running. Otherwise it returns false and the caller shows a snackbar.
		if (forceRefresh) {

			if (selected && !loading) {

				elapsedSeconds = 0;

				items.clear();
				loadScores(rootView);

			refreshed = true;
			}
		} else {
			// The comparison is strict: with an interval of 30, a refresh starts when
			// elapsedSeconds reaches 31. dataLoaded is set by the completion callbacks and cleared
			// only after a non-empty list is shown. While it stays set, every tick with no load
			// running reloads without checking selected.
			if ((selected && !loading && elapsedSeconds > refreshInterval)|| (dataLoaded && !loading))
			{

				elapsedSeconds = 0;

				items.clear();
				loadScores(rootView);
				refreshed = true;
			}
		}

		return refreshed;
	}

	/**
	 * Inflates the layout, hooks the swipe gesture to onRefresh, stores the view in super.rootView
	 * for the other methods, and adds the list footer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_livescore,
				container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(this);
		setHasOptionsMenu(true);
		super.rootView = rootView;

        prefs = PreferenceManager.getDefaultSharedPreferences(G.appContext);
        // Read here and again in onResume, so a changed preference takes effect the next time the
        // fragment resumes.
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));
		listView = rootView.findViewById(R.id.lstContent);
        AnalyticsHelper.getInstance().sendView("Viewing Live Score Second League");
		// listView is cast to ListView so the footer can be added.
		View footerView = (getLayoutInflater(savedInstanceState)
				.inflate(R.layout.footer_livescore, null));
		((ListView) listView).addFooterView(footerView);

		return rootView;
	}

	/**
	 * Inflates menu_live and makes its refresh item visible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_live, menu);
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		Log.d("onOptionsItemSelected 2", "yes");
		if (id == R.id.action_refresh) {
			Log.d("onOptionsItemSelected 3", "yes");
			// The snackbar counts down from 30: with elapsedSeconds 12 it shows 18.
			if (!refreshIfDue(true))
				Snackbar
						.make(rootView,
								"لطفا برای بروز رسانی بعدی "
										+ (30 - elapsedSeconds)
										+ " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();
		}
		// Returns the superclass result even after handling the refresh item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// The swipe gesture uses the same forced path as the menu item.
		if (!refreshIfDue(true))
			Snackbar
					.make(rootView,
							"لطفا برای بروز رسانی بعدی "
									+ (30 - elapsedSeconds)
									+ " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs after onCreateView, so rootView is set. It reads leagueKey from the arguments, falling
	 * back to "SecondLive" when they or the key are null, and then shows cached data or starts a
	 * load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		elapsedSeconds = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			Log.i("LOG","Bundle is not Null"+bundle.getString("keyString"));
            leagueKey = bundle.getString("keyString");
			if(leagueKey==null)
				leagueKey="SecondLive";
		} else
        {
            leagueKey = "SecondLive";
            Log.i("LOG","Bundle is Null");
        }
		// Needs the host activity to be a BaseActivity, or the cast throws.
		Log.i("LOG","Activity Created :"+((BaseActivity) getActivity()).secondLiveLoaded);
        // When secondLiveLoaded is set, the last result kept in G.secondLiveMatches is shown
        // without a network request.
        if (((BaseActivity) getActivity()).secondLiveLoaded) {
			Log.i("LOG","no Clear");

            ListView list = (ListView) rootView.findViewById(R.id.lstContent);
			adapter = new LiveScoreAdapter(G.secondLiveMatches);
			list.setAdapter(adapter);

			adapter.notifyDataSetChanged();

		} else {
            items.clear();
            loadScores(rootView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A zero delay makes the first tick run at once. Each tick then reposts itself.
		handler.postDelayed(ticker, 0);
        refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval", "30"));
        Log.i("LOG","Interval On REsume : "+Integer.toString(refreshInterval));

	}
	
	@Override
	public void onPause() {
		super.onPause();
		active = false;
		
		// Removing the ticker stops the once-a-second loop while paused. onResume starts it again.
		handler.removeCallbacks(ticker);
	}
}
