/*
 * Fetches live match scores in the background, parses them into MatchItem rows and shows them in a
 * list, or shows a retry button with a message when there is no data or the request fails. The
 * request uses the session and app ids stored in G.teamDataCache under scoreKey, which
 * onActivityCreated takes from the arguments. While the fragment is resumed, a one-second timer
 * calls tick, which counts selected seconds and asks refresh to reload once refreshInterval has
 * passed; the menu action and the swipe gesture force a reload. The loading and dataLoaded flags
 * are shared by the worker thread, the timer and the click handlers, and they keep more than one
 * load from running at a time. A successful load is copied to G.liveMatches and flagged on the
 * activity, so a recreated fragment shows it without a new request.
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

public class LiveScoreFragment extends SelectionFragment implements SwipeRefreshLayout.OnRefreshListener {

	private boolean active = false;

	/**
	 * Filled by the worker thread, cleared before each new load and copied to G.liveMatches once
	 * parsing succeeds.
	 */
	private ArrayList<MatchItem> scoreList = new ArrayList<MatchItem>();
	/**
	 * Worker threads post every view change through this handler, so the changes run on its looper
	 * thread and not on the worker.
	 */
	public static Handler uiHandler = new Handler();
	public ArrayAdapter adapter;
   /**
    * Holds the thread of the latest load; parsing logs its id for PremierLive rows.
    */
   Thread worker ;
	private SwipeRefreshLayout swipeRefresh;



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_live, menu);
		MenuItem mi = menu.findItem(R.id.action_refresh);
		mi.setVisible(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Log.d("onOptionsItemSelected 2", "yes");
		if (id == R.id.action_refresh) {
			Log.d("onOptionsItemSelected 3", "yes");


			boolean done = refresh(true);
			if (!done) {
				// The wait is computed as 30 minus elapsedSeconds, so after 12 counted seconds it
				// reports 18, whatever refreshInterval is set to.
				Snackbar.make(rootView,  "لطفا برای بروز رسانی بعدی " + ( 30 - elapsedSeconds) + " ثانیه صبر کنید!", Snackbar.LENGTH_SHORT)
						.show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaced in onActivityCreated by the "keyString" argument, or by "PremierLive" when that
	 * argument or the bundle is missing.
	 */
	public String scoreKey = "SecondLive";


	/**
	 * Called once a second by refreshTask. Seconds are counted only while the fragment is
	 * selected, and a refreshInterval of -1 turns off automatic reloads.
	 */
	private void tick() {
		if (selected) {

			++this.elapsedSeconds;
		}
		if (this.refreshInterval != -1) {
			refresh(false);
		}
	}


	/**
	 * Runs on the UI thread. The button it shows starts a new load only when no load is running,
	 * so repeated taps cannot start parallel requests.
	 */
	private void showEmptyState() {
		Button refreshBut = (Button) rootView.findViewById(R.id.btnRefresh);
		LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.lnrRoot);

		refreshBut.setText("داده ای جهت نمایش یافت نشد");
		refreshBut.setVisibility(View.VISIBLE);
		rootLayout.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);
		Log.i("LOG", "B");
		refreshBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!loading) {
					scoreList.clear();
					loadMatches(rootView);
				}
			}
		});
	}

	/**
	 * Android recreates fragments through this empty constructor, so all setup comes from the
	 * arguments set by newInstance.
	 */
	public LiveScoreFragment() {
	}

	/**
	 * Only scoreKey is stored, under "keyString". onActivityCreated reads it into scoreKey.
	 */
	public static LiveScoreFragment newInstance(int sectionNumber, String scoreKey) {
		LiveScoreFragment fragment = new LiveScoreFragment();
		Bundle args = new Bundle();
		args.putString("keyString", scoreKey);
		fragment.setArguments(args);


		return fragment;
	}

	/**
	 * Seconds counted by tick since the last load started; refresh sets it back to 0 whenever it
	 * starts a load.
	 */
	private int elapsedSeconds;
	private SharedPreferences prefs;
	/**
	 * Read from the "pref_refreshInterval" preference in onCreateView and again in each onResume,
	 * so a changed setting applies on the next resume.
	 */
	private int refreshInterval;

	/**
	 * Starts one background load and returns at once. Callers clear scoreList first, because
	 * parsing only appends rows.
	 */
	private void loadMatches(final View rootView) {
		Log.i("LOG", "A");
		// Without a cache entry for scoreKey there is nothing to request.
		if (G.teamDataCache.get(scoreKey) == null) {
			showEmptyState();
			return;
		}
		final ListView list = (ListView) rootView.findViewById(R.id.lstContent);
		final Button refreshButton = (Button) this.rootView.findViewById(R.id.btnRefresh);
		final LinearLayout rootLayout = (LinearLayout) this.rootView.findViewById(R.id.lnrRoot);
		// Passed to HttpPoster as its error listener. Both callbacks clear loading and post a
		// retry button, each with its own message.
		ResultCallback handler = new ResultCallback() {

			@Override
			public void onError() {
				// dataLoaded stays true after an error or an empty result. With it set, every
				// timer tick in refresh(false) with no load running starts a reload whatever the
				// elapsed time, until a load succeeds.
				dataLoaded = true;
				loading = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != refreshButton) {
							refreshButton.setVisibility(View.VISIBLE);
							rootLayout.setVisibility(View.GONE);
							swipeRefresh.setRefreshing(false);
							refreshButton.setText("عدم دسترسی به اینترنت");
							Log.i("LOG", "C");
							refreshButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {

											if (!loading) {
												scoreList.clear();
												loadMatches(LiveScoreFragment.this.rootView);
											}

										}
									});
						}
					}
				});
			}

			@Override
			public void onDone() {
				dataLoaded = true;
				loading = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshButton.setText("داده ای جهت نمایش یافت نشد");
						refreshButton.setVisibility(View.VISIBLE);
						rootLayout.setVisibility(View.GONE);
						swipeRefresh.setRefreshing(false);
						Log.i("LOG", "B");
						refreshButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!loading) {
									scoreList.clear();
									loadMatches(LiveScoreFragment.this.rootView);
								}

							}
						});
					}
				});
			}
		};

		// Set before the thread starts, so a tick or refresh cannot start a second load.
		loading = true;
      worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("LOG", "D");
				// The spinner is switched on from the worker through uiHandler, because views may
				// only be changed on the handler's thread.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
					}
				});
				// Needs a G.teamDataCache entry for scoreKey, which loadMatches checks.
				String result = new HttpPoster()
						.setSessionId(G.teamDataCache.get(scoreKey).sessionId)
						.setAppId(G.teamDataCache.get(scoreKey).appId)
						.setErrorListener(handler).post(
								G.baseUrl,
								"livescores");
				if (result != null) {
					try {
						JSONArray jarray = new JSONArray(result);
						MatchItem temp;
						JSONArray jitem;

						// Each row is a JSON array: index 0 id, 1 state, 2 home team, 3 score, 4
						// away team, and for PremierLive optional 5 and 6 for the scorers.
						for (int i = 0; i < jarray.length(); i++) {
							jitem = jarray.getJSONArray(i);
							temp = new MatchItem();
							temp.id = jitem.getString(0);
							temp.homeTeam = jitem.getString(2);

							temp.awayTeam = jitem.getString(4);
							temp.state = jitem.getString(1).trim();
							temp.homeScorers = "";
							temp.awayScorers = "";

							if (scoreKey.equalsIgnoreCase("PremierLive")){
								Log.i("LOG","Key :"+scoreKey+
										" ,Session :"+ worker.getId());

								if (jitem.length() > 5)
									temp.homeScorers = jitem.getString(5);

								if (jitem.length() > 6)
									temp.awayScorers = jitem.getString(6);
							}
							// Score comes as "home-away"; unknown scores are shown as "?"
							if (!jitem.getString(3).isEmpty() && jitem.getString(3).contains("-")) {

								// For example, "2 - 1" gives homeGoals "2" and awayGoals "1".
								temp.homeGoals = jitem.getString(3).split("-", -1)[0].trim();
								temp.awayGoals = jitem.getString(3).split("-", -1)[1].trim();
							} else {
								temp.homeGoals = "?";
								temp.awayGoals = "?";
							}
							// Only rows with non-blank names, state and goals are kept. For
							// example, the score "-" gives two empty goal values, so that row is
							// dropped.
							if(!temp.homeTeam.trim().isEmpty() && !temp.awayTeam.trim().isEmpty() && !temp.state.trim().isEmpty() && !temp.homeGoals.trim().isEmpty() && !temp.awayGoals.trim().isEmpty())
							scoreList.add(temp);
							else
								Log.i("LOG","Fucking Empty Continue");
						}


					} catch (JSONException e) {

						// A malformed row ends parsing and shows the error state, not the matches
						// already added.
						scoreList.clear();
						e.printStackTrace();
					}


				}


				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// For a null result handler has already cleared loading. Otherwise it is
						// cleared only here, so no new load clears scoreList before it is shown.
						if (result != null) {
							loading = false;
						}
						if (!scoreList.isEmpty()) {
							Log.i("LOG", "liveScorePremier is not empty");
							// A copy, so clearing scoreList for the next load does not empty the
							// list the adapter is showing.
							G.liveMatches = new ArrayList<MatchItem>(scoreList);
							adapter = new LiveScoreAdapter(G.liveMatches);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// When the fragment is no longer attached, the list still gets its
							// data, but the flags and the visibility changes are skipped.
							if (getActivity() != null) {
								((BaseActivity) getActivity()).liveScoresLoaded = true;
								Button refreshBut = (Button) LiveScoreFragment.this.rootView.findViewById(R.id.btnRefresh);
								refreshBut.setVisibility(View.GONE);
								swipeRefresh.setRefreshing(false);
								rootLayout.setVisibility(View.VISIBLE);
								// Cleared only after a successful load, so refresh(false) goes
								// back to waiting for the interval.
								dataLoaded = false;
							}


						} else if (result != null) {
							// A null result has already shown its message through handler.
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != refreshButton) {
										refreshButton.setVisibility(View.VISIBLE);
										rootLayout.setVisibility(View.GONE);
										swipeRefresh.setRefreshing(false);
										refreshButton.setText("خطا در دریافت اطلاعات");
										refreshButton
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View arg0) {
														if (!loading) {
															scoreList.clear();
															loadMatches(LiveScoreFragment.this.rootView);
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
	 * Returns true only when it starts a load. A false return from a forced call is what makes
	 * onOptionsItemSelected show the wait message.
	 */
	private boolean refresh(boolean forced) {
		boolean refreshed = false;
		if (!G.teamDataCache.isEmpty() && G.teamDataCache.containsKey(scoreKey)) {
			// An entry for tableId with a missing or blank appId blocks every refresh and shows
			// the empty state.
			if (null != G.teamDataCache.get(tableId)) {
				if (null == G.teamDataCache.get(tableId)) {
					showEmptyState();
					return false;
				}
				if (G.teamDataCache.get(tableId).appId == null || G.teamDataCache.get(tableId).appId.trim().isEmpty()) {
					showEmptyState();
					return false;
				}
			}

			TextView weekLabel = (TextView) rootView.findViewById(R.id.txtWeek);
			weekLabel.setText(G.teamDataCache.get(scoreKey).weekTitle);

			// A forced reload ignores elapsed time, but it still needs the fragment to be selected
			// and no load to be running.
			if (forced) {
				//Force Refresh
				if (selected && !loading) {
					this.elapsedSeconds = 0;
					this.scoreList.clear();
					this.loadMatches(rootView);
					refreshed = true;
				}
			} else {
				// When no forced refresh is requested, a load starts once the interval has passed,
				// or at once after a failed or empty load, once no load is running.
				if ((selected && !loading && this.elapsedSeconds > this.refreshInterval) || (dataLoaded && !loading)) {
					this.elapsedSeconds = 0;
					this.scoreList.clear();
					this.loadMatches(rootView);
					refreshed = true;
				}
			}
		} else {
			showEmptyState();
			return false;
		}
		return refreshed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_livescore, container,
				false);

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(LiveScoreFragment.this);
		AnalyticsHelper.getInstance().sendView("Viewing Live Score Premier");
		setHasOptionsMenu(true);

		this.rootView = rootView;
		prefs = PreferenceManager.getDefaultSharedPreferences(G.appContext);
		// The preference is stored as a string. "30" is also the default, and "-1" makes tick skip
		// refresh.
		refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval","30"));
		this.listView = rootView.findViewById(R.id.lstContent);

		// The footer is added before any adapter is set.
		LayoutInflater footerInflater = getLayoutInflater(savedInstanceState);
		View footerView = footerInflater.inflate(R.layout.footer_livescore,
				null);
		((ListView) this.listView).addFooterView(footerView);

		return rootView;
	}


	@Override
	public void onRefresh() {
		refresh(true);
	}

	/**
	 * Marks the fragment selected and resets the counter, then reuses G.liveMatches when the
	 * activity says live scores are already loaded. Otherwise it starts a load unless one is
	 * running.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.elapsedSeconds=0;
		this.selected = true;
		Bundle args = getArguments();
		if (null != args) {
			Log.i("LOG", "Bundle is not Null" + args.getString("keyString"));
			this.scoreKey = args.getString("keyString");
			if (this.scoreKey == null) {
				this.scoreKey = "PremierLive";
			}
		} else {
			this.scoreKey = "PremierLive";
			Log.i("LOG", "Bundle is Null");
		}
		Log.i("LOG", "Activity Created :" + ((BaseActivity) getActivity()).liveScoresLoaded);
		if (((BaseActivity) getActivity()).liveScoresLoaded) {
			Log.i("LOG", "no Clear");
			final ListView list = (ListView) rootView.findViewById(R.id.lstContent);
			adapter = new LiveScoreAdapter(G.liveMatches);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else if (!loading) {
			scoreList.clear();
			loadMatches(rootView);

		}
	}


	/**
	 * Created with the fragment. refreshTask keeps itself scheduled on it until onPause removes
	 * it.
	 */
	Handler timerHandler = new Handler();
	// Ticks once a second and reloads when the refresh interval has passed
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			tick();
			timerHandler.postDelayed(this, 1000);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// A zero delay runs the first tick at once. Each run then schedules the next one a second
		// later.
		timerHandler.postDelayed(refreshTask, 0);
		this.refreshInterval = Integer.parseInt(prefs.getString("pref_refreshInterval","30"));
		Log.i("LOG","Interval On REsume : " + Integer.toString(this.refreshInterval));
	}

	@Override
	public void onPause() {
		super.onPause();
		active = false;
		timerHandler.removeCallbacks(refreshTask);
	}
}
