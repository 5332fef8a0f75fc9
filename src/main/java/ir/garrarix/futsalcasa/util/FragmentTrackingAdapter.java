/*
 * Keeps a lookup from page position to the live fragment that the support-library state pager
 * adapter created for it, so a host can reach the fragment shown on a given page. Entries are
 * added as pages are instantiated and removed as they are destroyed, so only pages the pager
 * currently holds can be found.
 */
package ir.garrarix.futsalcasa.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Records each object super.instantiateItem returns, keyed by position, so getFragment can find it; the
 * three-argument destroyItem removes it before delegating.
 */
public abstract class FragmentTrackingAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentTrackingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position never instantiated or already destroyed, because SparseArray.get
     * yields null for a missing key.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
