/*
 * Builds a navigation drawer panel where the user picks how often data refreshes and can open a
 * contact screen. The chosen interval is kept as a string under "pref_refreshInterval" in the
 * app's default shared preferences. onCreateView inflates the layout, loads prefs, and calls
 * initIntervalOptions, which wires the five interval rows to onClick and checks the radio button
 * that matches the stored value. onClick writes the new value and moves the check. The host calls
 * setUp once the activity exists; it attaches an ActionBarDrawerToggle that records the first
 * drawer opening in a separate preference and rebuilds the options menu on each open and close.
 */
package ir.garrarix.futsalcasa.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.R;
import ir.garrarix.futsalcasa.activity.ActivityContactUs;
import ir.garrarix.futsalcasa.util.PrefsHelper;

public class FragmentDrawer extends Fragment implements LinearLayout.OnClickListener {

    /**
     * Saved under "DrawerPref"/"user_learned_drawer" as the string "true" or "false". It is loaded
     * in onCreate and switched on once by the toggle callback.
     */
    private boolean drawerLearned = false;
    /**
     * True when onCreate was given a non-null saved-state bundle.
     */
    private boolean restoredState = false;

    /**
     * Assigned in onCreateView and null before it, so initIntervalOptions and onClick rely on
     * onCreateView having run.
     */
    private SharedPreferences prefs;

    private View drawerContainer;
    private View rootView;
    private DrawerLayout drawerLayout;

    /**
     * Created in setUp; the runnable posted there reads this field when it runs, not when it is
     * queued.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Needs rootView and prefs to be assigned already. A missing key falls back to "30", so the
     * 30-second option is checked. A stored value outside the five cases leaves every button as
     * the layout defines it.
     */
    private void initIntervalOptions() {

        LinearLayout intervalManual = (LinearLayout) rootView.findViewById(R.id.intervalManual);
        LinearLayout interval30Sec = (LinearLayout) rootView.findViewById(R.id.interval30Sec);
        LinearLayout intervalOneMin = (LinearLayout) rootView.findViewById(R.id.intervalOneMin);
        LinearLayout intervalThreeMin = (LinearLayout) rootView.findViewById(R.id.intervalThreeMin);
        LinearLayout intervalFiveMin = (LinearLayout) rootView.findViewById(R.id.intervalFiveMin);

        intervalManual.setOnClickListener(this);
        interval30Sec.setOnClickListener(this);
        intervalOneMin.setOnClickListener(this);
        intervalThreeMin.setOnClickListener(this);
        intervalFiveMin.setOnClickListener(this);

        String storedInterval = prefs.getString("pref_refreshInterval", "30");

        switch (storedInterval) {
            case "-1": selectIntervalOption(R.id.chkManual); break;
            case "30": selectIntervalOption(R.id.chk30Sec); break;
            case "60": selectIntervalOption(R.id.chkOneMin); break;
            case "180": selectIntervalOption(R.id.chk3Min); break;
            case "300": selectIntervalOption(R.id.chkFiveMin); break;
        }
    }

    /**
     * The buttons are kept exclusive by hand: the matching one is checked and the other four are
     * cleared. An id outside the five cases changes nothing.
     */
    private void selectIntervalOption(int id) {

        RadioButton chkManual = (RadioButton) rootView.findViewById(R.id.chkManual);
        RadioButton chk30Sec = (RadioButton) rootView.findViewById(R.id.chk30Sec);
        RadioButton chkOneMin = (RadioButton) rootView.findViewById(R.id.chkOneMin);
        RadioButton chk3Min = (RadioButton) rootView.findViewById(R.id.chk3Min);
        RadioButton chkFiveMin = (RadioButton) rootView.findViewById(R.id.chkFiveMin);

        switch (id) {
            case R.id.chkManual:
                chkManual.setChecked(true);
                chk30Sec.setChecked(false);
                chkOneMin.setChecked(false);
                chk3Min.setChecked(false);
                chkFiveMin.setChecked(false);
                break;
            case R.id.chk30Sec:
                chkManual.setChecked(false);
                chk30Sec.setChecked(true);
                chkOneMin.setChecked(false);
                chk3Min.setChecked(false);
                chkFiveMin.setChecked(false);
                break;
            case R.id.chkOneMin:
                chkManual.setChecked(false);
                chk30Sec.setChecked(false);
                chkOneMin.setChecked(true);
                chk3Min.setChecked(false);
                chkFiveMin.setChecked(false);
                break;
            case R.id.chk3Min:
                chkManual.setChecked(false);
                chk30Sec.setChecked(false);
                chkOneMin.setChecked(false);
                chk3Min.setChecked(true);
                chkFiveMin.setChecked(false);
                break;
            case R.id.chkFiveMin:
                chkManual.setChecked(false);
                chk30Sec.setChecked(false);
                chkOneMin.setChecked(false);
                chk3Min.setChecked(false);
                chkFiveMin.setChecked(true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initIntervalOptions, which looks up every row and
        // button through it.
        rootView = inflater.inflate(R.layout.fragment_drawer, container, false);

        // Uses the application context, so these are the app-wide default preferences, not a file
        // private to this fragment.
        prefs = PreferenceManager.getDefaultSharedPreferences(G.appContext);

        initIntervalOptions();

        LinearLayout lnrcontactUs = (LinearLayout) rootView.findViewById(R.id.lnrcontactUs);

        lnrcontactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while getActivity() returns null.
                if (getActivity() != null) {

                    getActivity().startActivity(new Intent(getActivity(), ActivityContactUs.class));
                }
            }
        });
        return rootView;
    }

    /**
     * The toggle gets the toolbar only when includedByToolbar is true, otherwise null. fragmentId
     * is resolved through getActivity(), so getActivity() must be non-null when this runs.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar, boolean includedByToolbar) {
        this.drawerLayout = drawerLayout;

        Toolbar actionBarToolbar = (includedByToolbar) ? toolbar : null;

        // Looked up in the activity's view tree, not this fragment's, which is why getActivity()
        // must be non-null here.
        drawerContainer = getActivity().findViewById(fragmentId);

        // The toggle's callbacks read the drawerLearned field, which onCreate has already loaded
        // from preferences.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, actionBarToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Only the first opening writes the preference; later openings skip the write
                // because the flag stays true.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PrefsHelper.savePreference(FragmentDrawer.this.getActivity(), "DrawerPref", "user_learned_drawer", drawerLearned + "");
                }

                // Makes the host activity rebuild its options menu, so menu items can change with
                // the drawer state.
                ActivityCompat.invalidateOptionsMenu(FragmentDrawer.this.getActivity());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ActivityCompat.invalidateOptionsMenu(FragmentDrawer.this.getActivity());
            }
        };

        // Registering the toggle as the drawer listener is what routes open and close events to
        // the callbacks above.
        this.drawerLayout.setDrawerListener(drawerToggle);

        if (includedByToolbar) {

            // Posted to the drawer layout's queue so drawerToggle.syncState() runs after setUp returns,
            // not during it.
            this.drawerLayout.post(new Runnable() {

                public void run() {


                    drawerToggle.syncState();
                }
            });
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Boolean.parseBoolean returns true only for "true", ignoring case. The default "false"
        // and any other stored text give false.
        String userLearnedDrawer = PrefsHelper.loadPreference(getActivity(), "DrawerPref", "user_learned_drawer", "false");
        drawerLearned = Boolean.parseBoolean(userLearnedDrawer);

        if (savedInstanceState != null) {
            restoredState = true;
        }
    }

    /**
     * Only the five interval rows are given this listener, so v is always one of those rows and
     * the cast holds. An id outside the five cases still reaches apply with nothing changed.
     */
    @Override
    public void onClick(View v) {
        // The cast only needs to hold because getId is read from the row.
        LinearLayout current = (LinearLayout) v;
        SharedPreferences.Editor editor = prefs.edit();

        if (editor != null) {

            switch (current.getId()) {
                case R.id.intervalManual:
                    selectIntervalOption(R.id.chkManual);
                    editor.putString("pref_refreshInterval", "-1"); // -1 means manual refresh only
                    break;
                case R.id.interval30Sec:
                    selectIntervalOption(R.id.chk30Sec);
                    editor.putString("pref_refreshInterval", "30");
                    break;
                case R.id.intervalOneMin:
                    selectIntervalOption(R.id.chkOneMin);
                    editor.putString("pref_refreshInterval", "60");
                    break;
                case R.id.intervalThreeMin:
                    selectIntervalOption(R.id.chk3Min);
                    editor.putString("pref_refreshInterval", "180");
                    break;
                case R.id.intervalFiveMin:
                    selectIntervalOption(R.id.chkFiveMin);
                    editor.putString("pref_refreshInterval", "300");
                    break;
            }

            // apply commits the change in memory at once and writes it to disk in the background,
            // so the click handler does not wait on storage.
            editor.apply();
        }

    }
}
