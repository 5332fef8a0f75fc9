package ir.garrarix.futsalcasa.adapter;

import android.support.v4.b.p;

import ir.garrarix.futsalcasa.util.FragmentTrackingAdapter;

public abstract class BasePagerAdapter extends FragmentTrackingAdapter {
    /**
     * LeagueTabsAdapter reads this flag to choose the first tab's fragment.
     */
    public boolean showAlternate = false;

    public BasePagerAdapter(p fm) {
        super(fm);
    }
}
