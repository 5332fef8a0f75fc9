package ir.garrarix.futsalcasa.util;

import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.t;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Records each object super.a returns, keyed by position, so getFragment can find it; the
 * three-argument a removes it before delegating.
 */
public abstract class FragmentTrackingAdapter extends t {

    private SparseArray<k> fragments = new SparseArray<>();

    public FragmentTrackingAdapter(p fm) {
        super(fm);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        k fragment = (k) super.a(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.a(container, position, object);
    }

    /**
     * Returns null for a position that is not currently recorded.
     */
    public k getFragment(int position) {
        return fragments.get(position);
    }
}
