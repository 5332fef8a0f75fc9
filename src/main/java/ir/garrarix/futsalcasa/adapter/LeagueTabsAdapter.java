/*
 * Supplies the league pager's pages. Position 0 gives LeagueTableFragment, or
 * LeagueResultsFragment when showAlternate is true; position 1 gives LeagueResultsFragment2 and
 * position 2 gives TopScorerFragment.
 */
package ir.garrarix.futsalcasa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ir.garrarix.futsalcasa.fragment.LeagueResultsFragment;
import ir.garrarix.futsalcasa.fragment.LeagueResultsFragment2;
import ir.garrarix.futsalcasa.fragment.LeagueTableFragment;
import ir.garrarix.futsalcasa.fragment.SelectionFragment;
import ir.garrarix.futsalcasa.fragment.TopScorerFragment;

public class LeagueTabsAdapter extends BasePagerAdapter {

    int tabCount;

    /**
     * Leaves showAlternate false, so position 0 shows the table fragment.
     */
    public LeagueTabsAdapter(FragmentManager fm, int count) {
        super(fm);
        this.tabCount = count;
        this.showAlternate = false;
    }

    public LeagueTabsAdapter(FragmentManager fm, int count, boolean showAlternate) {
        super(fm);
        this.tabCount = count;
        this.showAlternate = showAlternate;
    }

    @Override
    public Fragment getItem(int position) {

        SelectionFragment frag = null;

        // getCount returns the count passed in, and any position above 2 matches no case and
        // yields null.
        switch (position){
            case 0:
                if(!showAlternate) {
                    frag = LeagueTableFragment.newInstance();
                } else {
                    frag = LeagueResultsFragment.newInstance();
                }
                break;
            case 1:
                frag = LeagueResultsFragment2.newInstance();
                break;
            case 2:
                frag = TopScorerFragment.newInstance();
                break;
        }

        return frag;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
