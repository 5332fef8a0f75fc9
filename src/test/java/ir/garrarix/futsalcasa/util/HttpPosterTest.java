package ir.garrarix.futsalcasa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.callback.ResultCallback;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private HttpServer server;
    private String url;
    private String requestBody;
    private int status = 200;
    private final StringBuilder calls = new StringBuilder();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onDone() {
            calls.append("done ");
        }

        @Override
        public void onError() {
            calls.append("error ");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "<b>[\"a\"]</b> &amp; more".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpPoster poster() {
        return new HttpPoster().setAppId("7").setSessionId("9").setErrorListener(callback);
    }

    @Test
    public void postsTheFormAndStripsTheHtml() {
        assertEquals("[\"a\"] & more", poster().post(url, "leaguetable"));
        assertEquals("android=leaguetable&id=7&session=9", requestBody);
        assertEquals("", calls.toString());
    }

    @Test
    public void reportsOfflineAsAnError() {
        ConnectivityManager manager = (ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(poster().post(url, "leaguetable"));
        assertEquals("error ", calls.toString());
        assertNull(requestBody);
    }

    @Test
    public void reportsAServerErrorAsDone() {
        status = 500;
        assertNull(poster().post(url, "leaguetable"));
        assertEquals("done ", calls.toString());
    }
}
