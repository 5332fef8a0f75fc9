/*
 * Sends one form-encoded POST to a URL and returns the response body as plain text, or null on any
 * failure. Setters chain and configure the id and session fields and an error listener. post first
 * checks connectivity, writes the body, reads the reply and strips markup. A missing network is
 * reported through onError, while other failures go through onDone. post blocks on network I/O, so
 * callers run it off the main thread, as TeamInfoLoader does.
 */
package ir.garrarix.futsalcasa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.callback.ResultCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpPoster {
    /**
     * appId and sessionId are default values sent as the id and session fields until a setter
     * replaces them.
     */
    private String appId = "168";
    private String sessionId = "1394";
    private ResultCallback errorListener;


    /**
     * Lines are joined with no separator, so line breaks in the response are dropped; a read error
     * yields null rather than partial text.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line);

            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only an active Wi-Fi or mobile connection counts; other connection types return false.
     * G.appContext must already be set.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
            return true;
        else
            return false;
    }

    public HttpPoster setErrorListener(ResultCallback errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public HttpPoster setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * With the defaults and action "getinfos", the body sent is
     * android=getinfos&id=168&session=1394.
     */
    public String post(String url, String action) {
        if (!isNetworkAvailable()) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return null;
        }

        URL urlObject = null;
        try
        {
            urlObject = new URL(url);
        }
        catch (MalformedURLException e)
        {
            if (errorListener != null) {
                errorListener.onDone();
            }
            e.printStackTrace();
            return null;
        }
        try {

            HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
            if (conn == null) {
                if (errorListener != null) {
                    errorListener.onDone();

                }
                return null;
            }
            // The read timeout is 10 s and the connect timeout is 15 s; exceeding either throws an
            // IOException, which the catch below turns into onDone and null.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // write query string to OutputStream
            String contentBody = "android=" + action + "&id=" + appId + "&session=" + sessionId;
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(contentBody);
            writer.flush();
            // The body must be fully written and the stream closed before the response is
            // requested; after that, the connection cannot accept more output.
            writer.close();
            os.close();

            conn.connect();

            Log.i("LOG", "Code : " + conn.getResponseCode());
            //read results
            String webPageBody = readStream(new BufferedInputStream(conn.getInputStream()));


            if (webPageBody == null) {
                if (errorListener != null) {
                    errorListener.onDone();
                }
                return null;
            }

            // Markup is stripped and entities are decoded, e.g. "&amp;" becomes "&", before
            // callers parse the text.
            webPageBody = Html.fromHtml(webPageBody).toString();

            Log.i("LOG", "Resualt : " + webPageBody);
            return webPageBody;
        } catch (IOException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onDone();
            }
        }
        return null;
    }

    public HttpPoster setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
}
