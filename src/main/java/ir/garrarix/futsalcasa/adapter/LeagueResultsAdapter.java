/*
 * Shows league results in a list, one row per LeagueResult, reusing row views through a holder
 * kept in each view's tag. Each row shows both teams, their goals, the week and the date. It
 * colours the goal counts by outcome when both parse as numbers, and shows a separator only for
 * items whose enabled flag is set.
 */
package ir.garrarix.futsalcasa.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.model.LeagueResult;
import ir.garrarix.futsalcasa.util.NumberValidator;

import java.util.ArrayList;

public class LeagueResultsAdapter extends ArrayAdapter<LeagueResult> {
    public LeagueResultsAdapter(ArrayList<LeagueResult> items) {
        super(G.appContext, R.layout.adapter_league_results, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeagueResult item = getItem(position);
        ResultsViewHolder holder;
        // A null convertView means no row is being recycled, so a new one is inflated with its
        // holder attached as the tag; otherwise the tag holds the holder made when that view was
        // first inflated.
        if (convertView == null) {
            // Inflate new View
            convertView = G.inflater.inflate(R.layout.adapter_league_results, parent, false);
            // Create new ViewHolder for to save inflated views
            holder = new ResultsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // reuse existing inflated view
            holder = (ResultsViewHolder) convertView.getTag();
        }
        holder.bind(this, item, position);
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflation, so bind does not search the view
     * tree for every row.
     */
    private static class ResultsViewHolder {
        public TextView teamOneName;
        public TextView teamTwoName;
        public TextView teamOneGoals;
        public TextView teamTwoGoals;
        public TextView week;
        public LinearLayout separator;
        private TextView date;

        public ResultsViewHolder(View view) {
            teamOneName = (TextView) view.findViewById(R.id.txtTeamOne);
            teamTwoName = (TextView) view.findViewById(R.id.txtTeamTwo);
            teamOneGoals = (TextView) view.findViewById(R.id.txtTOneG);
            teamTwoGoals = (TextView) view.findViewById(R.id.txtTTwoG);
            week = (TextView) view.findViewById(R.id.txtWeek);
            separator = (LinearLayout) view.findViewById(R.id.lnrSep);
            date = (TextView) view.findViewById(R.id.txtDate);
        }

        /**
         * Every property is set on each call, including the colours and the separator visibility,
         * because a recycled view may still show values from the item it held before.
         */
        public void bind(ArrayAdapter<LeagueResult> adapter, LeagueResult item, int position) {

            teamOneName.setText(item.teamOne);
            teamTwoName.setText(item.teamTwo);
            teamOneGoals.setText(item.teamOneGoals);
            teamTwoGoals.setText(item.teamTwoGoals);
            week.setText(item.week);
            date.setText(item.date);

            // Example: goals "3" and "1" colour the first count green and the second red; "2" and
            // "2" colour both orange; if isNumeric rejects either value, both fall back to black.
            if (NumberValidator.isNumeric(item.teamOneGoals) && NumberValidator.isNumeric(item.teamTwoGoals)){

                int teamOne = Integer.parseInt(item.teamOneGoals);
                int teamTwo = Integer.parseInt(item.teamTwoGoals);
                if(teamOne == teamTwo){
                    teamOneGoals.setTextColor(Color.parseColor("#FF9A16"));
                    teamTwoGoals.setTextColor(Color.parseColor("#FF9A16"));

                }else if(teamOne>teamTwo){

                    teamOneGoals.setTextColor(Color.parseColor("#00A808"));
                    teamTwoGoals.setTextColor(Color.parseColor("#FF0000"));

                }else{

                    teamOneGoals.setTextColor(Color.parseColor("#FF0000"));
                    teamTwoGoals.setTextColor(Color.parseColor("#00A808"));

                }
            }else {
                teamOneGoals.setTextColor(Color.parseColor("#000000"));
                teamTwoGoals.setTextColor(Color.parseColor("#000000"));
            }

            // Only the separator depends on enabled; the rest of the row is filled the same way
            // either way.
            if(item.enabled) {
                separator.setVisibility(View.VISIBLE);
            }else{
                separator.setVisibility(View.GONE);
            }

        }

    }
}
