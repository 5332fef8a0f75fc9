/*
 * Base fragment holding state its subclasses share: a selection flag set by markSelected and
 * markUnselected, a loading flag used to block overlapping loads, the root and list views, and a
 * table id.
 */
package ir.garrarix.futsalcasa.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public class SelectionFragment extends Fragment {

    protected boolean selected = false;

    public boolean loading = false;

    public View rootView;
    public View listView;

    public String tableId;

    protected boolean dataLoaded;

    public void markSelected() {

        Log.i("Log", "Selected");

        selected = true;
    }

    public void markUnselected() {

        Log.i("Log", "unSelected");

        selected = false;
    }
}
