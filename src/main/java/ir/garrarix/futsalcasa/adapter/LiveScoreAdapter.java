/*
 * Shows live matches in a list where tapping a row slides its goal-scorers section open or shut.
 * The expanded state is kept on the MatchItem, so a recycled row can restore it. bind fills in the
 * teams, goals, date and scorers, colours the goals by outcome, and maps the match state text to a
 * label and background, with a blinking one for the two half states. The static expand and
 * collapse helpers animate a view's height and are called from the row's click listener.
 */
package ir.garrarix.futsalcasa.adapter;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.model.MatchItem;
import ir.garrarix.futsalcasa.util.NumberValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveScoreAdapter extends ArrayAdapter<MatchItem> {
    public static HashMap<ImageView, String> pendingImages = new HashMap<ImageView, String>();

    public LiveScoreAdapter(ArrayList<MatchItem> items) {
        super(G.appContext, R.layout.adapter_livescore, items);
    }

    /**
     * Measures the view's full height, shrinks it to 1 pixel and makes it visible, then grows it
     * over the animation. The last frame sets WRAP_CONTENT instead of the measured number, so
     * later content changes can still resize the view.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a measured height of 300 is set to 150 halfway through the animation.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        //Animation speed
        a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height toward zero and sets it to GONE on the
     * last frame. The height is left at its last shrunk value, which bind resets to WRAP_CONTENT
     * when an expanded item is shown again.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Animation speed
        anim.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchItem item = getItem(position);
        LiveScoreViewHolder holder;
        if (convertView == null){
            convertView = G.inflater.inflate(R.layout.adapter_livescore, parent, false);
            holder = new LiveScoreViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LiveScoreViewHolder) convertView.getTag();
        }
        holder.bind(this, item, position);
        return convertView;
    }

    private static class LiveScoreViewHolder{

        public TextView homeTeam;
        public TextView awayTeam;
        public TextView homeGoals;
        public TextView awayGoals;
        public TextView date;
        public TextView homeScorer;
        public TextView awayScorer;
        public LinearLayout scoresLayout;
        public ViewGroup rootLayout;
        public TextView state;
        public TextView time;

        public LiveScoreViewHolder(View view){
            homeTeam = (TextView) view.findViewById(R.id.txtTeamOne);
            awayTeam = (TextView) view.findViewById(R.id.txtTeamTwo);
            homeGoals = (TextView) view.findViewById(R.id.txtTOneG);
            awayGoals = (TextView) view.findViewById(R.id.txtTTwoG);
            date = (TextView) view.findViewById(R.id.txtDate);
            homeScorer = (TextView) view.findViewById(R.id.txtScorePlayer1);
            awayScorer = (TextView) view.findViewById(R.id.txtScorePlayer2);
            state = (TextView) view.findViewById(R.id.txtState);
            time = (TextView) view.findViewById(R.id.txtTime);

            scoresLayout = (LinearLayout) view.findViewById(R.id.lnrScores);
            rootLayout = (ViewGroup) view.findViewById(R.id.layoutRoot);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void bind(ArrayAdapter<MatchItem> adapter, final MatchItem match, int position){

            homeTeam.setText(match.homeTeam);
            awayTeam.setText(match.awayTeam);
            homeGoals.setText(match.homeGoals.trim());
            awayGoals.setText(match.awayGoals.trim());
            homeScorer.setText(match.homeScorers);
            awayScorer.setText(match.awayScorers);
            date.setText(match.date);
            // Cleared on every bind because only the final state branch fills it, and a recycled
            // row may still hold text from its earlier item.
            time.setText("");

            // Same colour scheme as the results list. When either value is not numeric, both
            // counts show "?" in black, replacing the text set above.
            if(NumberValidator.isNumeric(match.homeGoals) && NumberValidator.isNumeric(match.awayGoals)){
                int teamOne = Integer.parseInt(match.homeGoals);
                int teamTwo = Integer.parseInt(match.awayGoals);
                if(teamOne == teamTwo){
                    homeGoals.setTextColor(Color.parseColor("#FF9A16"));
                    awayGoals.setTextColor(Color.parseColor("#FF9A16"));

                }else if(teamOne>teamTwo){

                    homeGoals.setTextColor(Color.parseColor("#00A808"));
                    awayGoals.setTextColor(Color.parseColor("#FF0000"));

                }else{

                    homeGoals.setTextColor(Color.parseColor("#FF0000"));
                    awayGoals.setTextColor(Color.parseColor("#00A808"));

                }
            }else {
                homeGoals.setText("?");
                awayGoals.setText("?");
                homeGoals.setTextColor(Color.parseColor("#000000"));
                awayGoals.setTextColor(Color.parseColor("#000000"));
            }

            // State :
            final AnimationDrawable stateAnimation = new AnimationDrawable();
            // Starting is posted 100 ms later instead of being called inline. getView runs on the
            // UI thread, so this Handler posts back to that thread.
            final Handler handler = new Handler();

            stateAnimation.addFrame(ResourcesCompat.getDrawable(G.appContext.getResources() , R.drawable.shape_game_state, null) , 400);
            stateAnimation.addFrame(ResourcesCompat.getDrawable(G.appContext.getResources() , R.drawable.shape_game_state_black, null) , 400);
            stateAnimation.setOneShot(false);

            Log.i("LOG", "Item State : " + match.state);
            final int sdk = android.os.Build.VERSION.SDK_INT;
            // The state text is tested against these escaped phrases in this order, and the first
            // one it contains decides the branch, so a state holding several phrases takes the
            // earliest. FullTime and Cancelled get their own static backgrounds, and HalfTime gets
            // a static one.
            if(match.state.contains("\u0646\u062a\u06cc\u062c\u0647 \u0646\u0647\u0627\u06cc\u06cc")){
                state.setText(R.string.FullTime);
                state.setBackgroundResource(R.drawable.shape_game_state_over);
            }else if (match.state.contains("\u0644\u063a\u0648 \u0634\u062f")) {
                state.setText(R.string.Cancelled);
                state.setBackgroundResource(R.drawable.shape_game_state_cancel);
            }else if (match.state.contains("\u0646\u06cc\u0645\u0647 \u062f\u0648\u0645")) {
                state.setText(R.string.SecondHalf);
                // setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable; the @TargetApi on bind covers the newer call for lint.
                if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    state.setBackgroundDrawable(stateAnimation);
                } else {
                    state.setBackground(stateAnimation);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateAnimation.start();
                    }
                }, 100);

            }else if (match.state.contains("\u067e\u0627\u06cc\u0627\u0646 \u0646\u06cc\u0645\u0647 \u0627\u0648\u0644")){
                state.setBackgroundResource(R.drawable.shape_game_state);
                state.setText(R.string.HalfTime);

            }else if (match.state.contains("\u0646\u06cc\u0645\u0647 \u0627\u0648\u0644")){
                state.setText(R.string.FirstHalf);
                if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    state.setBackgroundDrawable(stateAnimation);
                } else {
                    state.setBackground(stateAnimation);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateAnimation.start();
                    }
                }, 100);

            }else{
                // Any other state text is shown unchanged in the time field, with "NA" as the
                // label on a static background.
                state.setBackgroundResource(R.drawable.shape_game_state);
                time.setText(match.state);
                state.setText("NA");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateAnimation.start();
                    }
                }, 100);
            }

            // A new listener replaces the old one on each bind and captures this item, so a
            // recycled row toggles the match it now shows. Flipping match.expanded alongside the
            // animation keeps the state through scrolling.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only GONE counts as collapsed; any other visibility, including a row partway
                    // through expanding, leads to collapse.
                    if(scoresLayout.getVisibility() == View.GONE) {
                        expand(scoresLayout);
                        match.expanded = true;
                    } else {
                        collapse(scoresLayout);
                        match.expanded = false;
                    }
                }
            });

            // Visibility is set without animation so a recycled row matches its item's expanded
            // flag at once, and an expanded row gets back the height that a collapse shrank.
            if(match.expanded){
                scoresLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scoresLayout.setVisibility(View.VISIBLE);
            }else{
                scoresLayout.setVisibility(View.GONE);
            }

        }

    }
}
