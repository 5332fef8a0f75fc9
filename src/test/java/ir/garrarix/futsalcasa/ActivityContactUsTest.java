/*
 * Builds the contact screen under Robolectric and checks its toolbar title and the HTML page its
 * WebView was given.
 */
package ir.garrarix.futsalcasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import ir.garrarix.futsalcasa.activity.ActivityContactUs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActivityContactUsTest {

    @Test
    public void showsTheContactPageUnderItsTitle() {
        ActivityContactUs activity = Robolectric.setupActivity(ActivityContactUs.class);

        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(" " + activity.getString(R.string.contactUs), title.getText().toString());
        WebView webView = activity.findViewById(R.id.webViewContact);
        // The shadow keeps the data of the last loadDataWithBaseURL call, so the page is checked
        // without rendering. Only its opening and closing tags are compared.
        String page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<html>") && page.endsWith("</body></html>"));
    }
}
