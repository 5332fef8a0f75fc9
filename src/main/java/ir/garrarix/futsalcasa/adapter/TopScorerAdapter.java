/*
 * Shows top scorers in a list, one row per TopScorer with the player's name, score and place,
 * reusing rows through a holder kept in the view's tag.
 */
package ir.garrarix.futsalcasa.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.model.TopScorer;

import java.util.ArrayList;

public class TopScorerAdapter extends ArrayAdapter<TopScorer> {

    public TopScorerAdapter(ArrayList<TopScorer> items) {
        super(G.appContext, R.layout.adapter_leaguetable, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopScorer item = getItem(position);
        TopScorerViewHolder holder;
        if (convertView == null){
            // A new row is inflated only when none is recycled, and its holder looks up the three
            // text views once.
            convertView = G.inflater.inflate(R.layout.adapter_topscorer, parent, false);
            holder = new TopScorerViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (TopScorerViewHolder) convertView.getTag();
        }
        holder.bind(this, item, position);
        return convertView;
    }

    private static class TopScorerViewHolder{

        public TextView teamName;
        public TextView score;
        public TextView place;

        public TopScorerViewHolder(View view){
            teamName = (TextView) view.findViewById(R.id.txtTeamName);
            score = (TextView) view.findViewById(R.id.txtScore);
            place = (TextView) view.findViewById(R.id.txtPlace);
        }

        public void bind(ArrayAdapter<TopScorer> adapter, TopScorer item, int position){
            Log.i("LOG", "TeamName : " + item.name);
            teamName.setText(item.name);
            // Example: the third entry, at position 2, shows place 3, so the ranking shown is the
            // order of the list.
            place.setText(Integer.toString(position+1));
            score.setText(item.score);
        }
    }
}
