/*
 * Tests how LiveScoreAdapter binds one match: the state badge's text and background for each
 * state, the scorers panel that a row tap expands and collapses, and the colours of the goals.
 * Each binding uses a fresh adapter over a one-match list, with a plain LinearLayout as parent.
 */
package ir.garrarix.futsalcasa.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.model.MatchItem;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveScoreAdapterTest {
    private final LinearLayout parent = new LinearLayout(G.appContext);

    /**
     * Fills only the fields the checks read; awayScorers, id and date stay null.
     */
    private static MatchItem match(String state, String homeGoals, String awayGoals) {
        MatchItem match = new MatchItem();
        match.homeTeam = "A";
        match.awayTeam = "B";
        match.state = state;
        match.homeGoals = homeGoals;
        match.awayGoals = awayGoals;
        match.homeScorers = "scorer";
        return match;
    }

    private View bind(MatchItem match) {
        // Passing no recycled view makes the adapter inflate a new row each time.
        return new LiveScoreAdapter(new ArrayList<>(Collections.singletonList(match))).getView(0, null, parent);
    }

    private static int colour(Drawable background) {
        // A flat badge is a GradientDrawable, and its default colour is the fill under test.
        return ((GradientDrawable) background).getColor().getDefaultColor();
    }

    /** Runs the view's expand or collapse animation through a middle frame to its last. */
    private static void finishAnimation(View view) {
        // Frames at zero, half and full duration start and finish the animation by hand, without a
        // real clock.
        Animation animation = view.getAnimation();
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getDuration() / 2, new Transformation());
        animation.getTransformation(animation.getDuration(), new Transformation());
    }

    @Test
    public void eachStateGetsItsBadge() {
        // The states pair by index with the badge texts and colours below; the last state is a
        // clock time.
        String[] states = {"\u0646\u062a\u06cc\u062c\u0647 \u0646\u0647\u0627\u06cc\u06cc", "\u0644\u063a\u0648 \u0634\u062f",
                "\u067e\u0627\u06cc\u0627\u0646 \u0646\u06cc\u0645\u0647 \u0627\u0648\u0644", "18:30"};
        String[] texts = {G.appContext.getString(R.string.FullTime), G.appContext.getString(R.string.Cancelled),
                G.appContext.getString(R.string.HalfTime), "NA"};
        int[] colours = {Color.parseColor("#2E7D32"), Color.parseColor("#C62828"), Color.parseColor("#1565C0"),
                Color.parseColor("#1565C0")};
        for (int i = 0; i < states.length; i++) {
            TextView state = bind(match(states[i], "1", "0")).findViewById(R.id.txtState);
            assertEquals(texts[i], state.getText().toString());
            assertEquals(colours[i], colour(state.getBackground()));
        }
        View later = bind(match("18:30", "1", "0"));
        // The time itself is shown in txtTime.
        assertEquals("18:30", ((TextView) later.findViewById(R.id.txtTime)).getText().toString());

        // These two states get their half-time texts and an AnimationDrawable background instead
        // of a flat colour.
        String[] running = {"\u0646\u06cc\u0645\u0647 \u062f\u0648\u0645", "\u0646\u06cc\u0645\u0647 \u0627\u0648\u0644"};
        String[] runningTexts = {G.appContext.getString(R.string.SecondHalf), G.appContext.getString(R.string.FirstHalf)};
        for (int i = 0; i < running.length; i++) {
            TextView state = bind(match(running[i], "1", "0")).findViewById(R.id.txtState);
            assertEquals(runningTexts[i], state.getText().toString());
            assertTrue(state.getBackground() instanceof AnimationDrawable);
        }
    }

    @Test
    public void aTapExpandsAndCollapsesTheScorers() {
        MatchItem match = match("18:30", "1", "0");
        LiveScoreAdapter adapter = new LiveScoreAdapter(new ArrayList<>(Collections.singletonList(match)));
        View row = adapter.getView(0, null, parent);
        View scorers = row.findViewById(R.id.lnrScores);
        // A new match is not expanded, so its scorers start hidden.
        assertEquals(View.GONE, scorers.getVisibility());

        // The tap makes the panel visible at once and records expanded on the item, so a rebinding
        // keeps it open.
        row.findViewById(R.id.layoutRoot).performClick();
        assertEquals(View.VISIBLE, scorers.getVisibility());
        assertTrue(match.expanded);
        finishAnimation(scorers);

        // The flag clears on the tap. After the animation is finished, rebinding the same row
        // shows the panel hidden.
        row.findViewById(R.id.layoutRoot).performClick();
        assertFalse(match.expanded);
        finishAnimation(scorers);
        adapter.getView(0, row, parent);
        assertEquals(View.GONE, scorers.getVisibility());

        // Setting the flag without a tap and rebinding shows the panel at wrap_content height,
        // whatever height the animations left.
        match.expanded = true;
        adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, scorers.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, scorers.getLayoutParams().height);
    }

    @Test
    public void goalsAreColouredByTheResult() {
        View won = bind(match("18:30", "2", "1"));
        // A 2-1 home win gives green home goals and red away goals.
        assertEquals(Color.parseColor("#00A808"), ((TextView) won.findViewById(R.id.txtTOneG)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF0000"), ((TextView) won.findViewById(R.id.txtTTwoG)).getCurrentTextColor());

        // Goals that are not numbers are shown as they are, in black.
        TextView unknown = bind(match("18:30", "?", "?")).findViewById(R.id.txtTOneG);
        assertEquals("?", unknown.getText().toString());
        assertEquals(Color.BLACK, unknown.getCurrentTextColor());
    }
}
