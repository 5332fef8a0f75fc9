/*
 * Fetches the team table from G.baseUrl on a background thread, parses it into CacheEntry objects
 * stored in G.teamDataCache, and then notifies an InfoTableListener on the main thread. A
 * ResultCallback passed to HttpPoster turns its two error signals into showFailure calls with
 * different messages. JSON parse errors reuse the same callback. All listener calls are posted
 * through mainHandler, so listeners may touch views.
 */
package ir.garrarix.futsalcasa.util;

import android.os.Handler;
import android.util.Log;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.listener.InfoTableListener;
import ir.garrarix.futsalcasa.callback.ResultCallback;
import ir.garrarix.futsalcasa.model.CacheEntry;

import org.json.JSONArray;
import org.json.JSONException;

public class TeamInfoLoader {


    private static boolean loading = false;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so this class must
     * first be loaded on the main thread for posts to reach the UI.
     */
    public static Handler mainHandler = new Handler();

    public static void loadTeamInfos(final InfoTableListener listener) {

        // onDone covers server, I/O and parse failures, and onError covers a missing network; each
        // posts a fixed failure message.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onDone() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.showFailure("خطا در دریافت اطلاعات");
                    }
                });
            }

            @Override
            public void onError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.showFailure("عدم دسترسی به اینترنت");
                    }
                });
            }
        };

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpPoster poster = new HttpPoster();
                poster.setErrorListener(callback);
                String url = G.baseUrl;

                String action = "getinfos";
                String response= poster.post(url,action);

                Log.i("LOG","Results : " + response);
                try
                {
                    // A null response needs no handling here, because HttpPoster has already
                    // invoked the callback.
                    if (response != null)
                    {
                        // The reply must be an array of rows in the order title, appId, sessionId,
                        // id, weekTitle, for example ["Team A","168","1394","7","Week 3"], which
                        // is cached under key "7".
                        final JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            final JSONArray currentRowData = array.getJSONArray(i);

                            final CacheEntry data = new CacheEntry();

                            data.title = currentRowData.getString(0);
                            data.appId = currentRowData.getString(1);
                            data.sessionId = currentRowData.getString(2);

                            final String id = currentRowData.getString(3);

                            data.weekTitle = currentRowData.getString(4);
                            // A repeated id overwrites the earlier entry. Rows stored before a
                            // parse error stay in the cache.
                            G.teamDataCache.put(id, data);
                        }

                        // Success is posted once, only after every row has been cached.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.showSuccess("");
                            }
                        });
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    callback.onDone();
                }


            }
        });
        thread.start();


    }

}
