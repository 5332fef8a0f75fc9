/*
 * Supplies up to four live-score pages for a pager, each built with the key string at its own
 * index in keys. getCount returns the count given to the constructor, so keys must hold at least
 * as many entries as the pages getItem is asked for.
 */
package ir.garrarix.futsalcasa.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import ir.garrarix.futsalcasa.fragment.LiveScoreFragment;
import ir.garrarix.futsalcasa.fragment.LiveScoreFragment2;
import ir.garrarix.futsalcasa.fragment.LiveScoreFragment3;
import ir.garrarix.futsalcasa.fragment.LiveScoreFragment4;
import ir.garrarix.futsalcasa.fragment.SelectionFragment;

public class KeyedTabsAdapter extends BasePagerAdapter {

    int tabCount;
    String[] keys;

    public KeyedTabsAdapter(FragmentManager fm, int count, String[] keys) {
        super(fm);
        this.keys = keys;
        this.tabCount = count;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();

        SelectionFragment frag = null;
        // Positions outside 0 to 3 match no case and return null. Position 2 builds
        // LiveScoreFragment4 and position 3 builds LiveScoreFragment3.
        switch (position) {
            case 0:

                Log.i("LOG", "KeyString 1 : " + keys[0]);

               frag = LiveScoreFragment.newInstance(position, keys[0]);
                break;
            case 1:

                Log.i("LOG", "KeyString 2 : " + keys[1]);
                frag = LiveScoreFragment2.newInstance(position, keys[1]);
                break;
            case 2:

                frag = LiveScoreFragment4.newInstance(position, keys[2]);
                break;
            case 3:
                frag = LiveScoreFragment3.newInstance(2, keys[3]);
                break;


        }

        return frag;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
