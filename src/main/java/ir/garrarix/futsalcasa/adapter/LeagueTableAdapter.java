/*
 * Shows the league standings in a list, one row per LeagueTableRow, with views reused through a
 * holder kept in each row's tag. A row's place is its list position plus one, so the order of the
 * list sets the ranking. The other columns are copied from the item, and the team logo is loaded
 * from its URL with Glide.
 */
package ir.garrarix.futsalcasa.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.model.LeagueTableRow;

import java.util.ArrayList;
import java.util.HashMap;

public class LeagueTableAdapter extends ArrayAdapter<LeagueTableRow> {

    public static HashMap<ImageView, String> imageTargets = new HashMap<ImageView, String>();

    public LeagueTableAdapter(ArrayList<LeagueTableRow> items) {
        super(G.appContext, R.layout.adapter_leaguetable, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeagueTableRow item = getItem(position);
        TableViewHolder holder;
        // Same recycling pattern as the other list adapters: a holder is inflated and tagged only
        // when no view is being recycled.
        if (convertView == null) {
            // Inflate new View
            convertView = G.inflater.inflate(R.layout.adapter_leaguetable, parent, false);
            // Create new ViewHolder for to save inflated views
            holder = new TableViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // reuse existing inflated view
            holder = (TableViewHolder) convertView.getTag();
        }
        holder.bind(this, item, position);
        return convertView;
    }

    private static class TableViewHolder{
        public TextView teamName;
        public TextView place;
        public TextView games;
        public TextView wins;
        public TextView losses;
        public TextView draws;
        public TextView goalDiff;
        public TextView score;
        public ImageView logo;
        public ListView list;

        public TableViewHolder(View view){
            teamName = (TextView) view.findViewById(R.id.txtTeamName);
            place = (TextView) view.findViewById(R.id.txtPlace);
            games = (TextView) view.findViewById(R.id.txtGames);
            wins = (TextView) view.findViewById(R.id.txtWins);
            losses = (TextView) view.findViewById(R.id.txtLoss);
            draws = (TextView) view.findViewById(R.id.txtDraws);
            goalDiff = (TextView) view.findViewById(R.id.txtDiff);
            score = (TextView) view.findViewById(R.id.txtScore);
            logo = (ImageView) view.findViewById(R.id.imgTeamIco);
            list = (ListView) view.findViewById(R.id.lstContent);
        }

        public void bind(ArrayAdapter<LeagueTableRow> adapter, LeagueTableRow item, int position){

            teamName.setText(" " + item.teamName);
            // Example: the first item, at position 0, shows place 1; no rank is read from the
            // item.
            place.setText(Integer.toString(position+1));
            games.setText(item.games);
            wins.setText(item.wins);
            losses.setText(item.losses);
            draws.setText(item.draws);
            goalDiff.setText(item.goalDiff);
            score.setText(item.score);

            String logoUrl = item.logoUrl;
            Log.i("Log", "ICon : " + logoUrl);
            // Glide is given the application context, so the request is tied to the app rather
            // than to the hosting screen. The placeholder shows until the image arrives, and
            // loading into the same ImageView replaces the request a recycled row made for its
            // earlier item.
            Glide.with(G.appContext).load(logoUrl).placeholder(R.drawable.ic_win).centerCrop().into(logo);

        }
    }

}
