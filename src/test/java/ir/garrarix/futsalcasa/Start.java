package ir.garrarix.futsalcasa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dataserver.DataServer;

import ir.garrarix.futsalcasa.activity.ActivityMain;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the data server on its sample data, G.baseUrl pointed at it, and the
 * launcher under Robolectric; prints what the screen shows once the team infos have loaded.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        DataServer server = DataServer.start(0, new File("stubs/server/data"));
        G.baseUrl = server.url();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        TestSupport.waitFor(() -> !G.teamDataCache.isEmpty());
        System.out.println("Team infos loaded from " + G.baseUrl + ": " + G.teamDataCache.size());
        print(((ViewGroup) activity.findViewById(R.id.drawer_layout)).getChildAt(0));
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
