/*
 * Base for the tab pager adapters, adding a showAlternate flag that a subclass can read when
 * choosing a page.
 */
package ir.garrarix.futsalcasa.adapter;

import android.support.v4.app.FragmentManager;

import ir.garrarix.futsalcasa.util.FragmentTrackingAdapter;

public abstract class BasePagerAdapter extends FragmentTrackingAdapter {
    public boolean showAlternate = false;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
