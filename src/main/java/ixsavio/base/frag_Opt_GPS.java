/*
 * Builds the GPS settings screen from the opt_gps XML resource. onCreate looks up each preference
 * by key and registers this fragment as its listener, so every later user action comes back
 * through the two callbacks. onPreferenceClick compares the clicked preference with the stored
 * fields and opens the matching dialog fragment, or the ind_Panel activity for the panel entry.
 * onPreferenceChange updates the summary label and writes the new value into IxsaVio.Options. The
 * fields that onCreate fills are the references the click handler compares against, so a
 * preference added to the XML needs both a lookup there and a branch there.
 */
package ixsavio.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ixsavio.base.dialogs.frag_Dialog_BT_GPS;
import ixsavio.base.dialogs.frag_Dialog_Ele_Maps;
import ixsavio.base.dialogs.frag_Dialog_Fly_Route;
import ixsavio.base.dialogs.frag_Dialog_ILS_Opt;
import ixsavio.base.dialogs.frag_Dialog_Ki_13;
import ixsavio.base.dialogs.frag_Dialog_Link_Maps;
import ixsavio.base.dialogs.frag_Dialog_Lock_WP;
import ixsavio.base.dialogs.frag_Dialog_Mark;
import ixsavio.base.dialogs.frag_Dialog_Night_Mode;
import ixsavio.base.dialogs.frag_Dialog_Ogr_D;
import ixsavio.base.dialogs.frag_Dialog_Path;
import ixsavio.base.dialogs.frag_Dialog_Plane_Icon;
import ixsavio.base.dialogs.frag_Dialog_Setka;
import ixsavio.base.dialogs.frag_Dialog_Size_Icon_Obj;
import ixsavio.base.dialogs.frag_Dialog_Svetofor;
import ixsavio.base.dialogs.frag_Dialog_Track;
import ixsavio.base.dialogs.frag_Dialog_Type_Kurs;
import ixsavio.base.dialogs.frag_Dialog_Vid_Route;
import ixsavio.base.dialogs.frag_Dialog_View_GPSMap;
import ixsavio.base.dialogs.frag_Dialog_Xron;
import ixsavio.base.dialogs.frag_Dialog_minZ;
import ixsavio.base.dialogs.frag_Dialog_size_Font;

public class frag_Opt_GPS extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The only preference in this class given the change listener. Its stored value is a numeric
     * string used as an index into its entries.
     */
    ListPreference lp_Minute_S;
    /**
     * Static, so other classes can reach this entry without the fragment instance. Each onCreate
     * overwrites it with the preference from the newest inflation.
     */
    public static Preference p_GPS_plane_Icon;
    Preference p_GPS_Setka, p_GPS_Vid,p_Vid_Route, p_GPS_Ele_Maps, p_Link_Maps, p_Fly_Route, p_Track, p_Xron, p_Svetofor, p_size_Font,
            p_GPS_Lock_WP, p_Ogr_D, p_Night_Mode, p_GPS_Path, p_GPS_minZ, pr_Ind_Panel, p_Size_Obj, p_Fly_ILS, p_Ki_13, p_BT_GPS, p_Type_Kurs, p_Mark;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, since lookups search the hierarchy this
        // inflates. A key missing from the XML gives null, and the setter that follows then
        // throws.
        addPreferencesFromResource(R.xml.opt_gps);

        lp_Minute_S= (ListPreference) findPreference("lp_Minute_S");
        try {
            // The stored value is parsed as an index into the entry labels, so a value of "2"
            // shows the third label. A null or non-numeric value throws NumberFormatException and
            // falls back to the first label. A number outside the entries' range throws an index
            // exception that is not caught.
            lp_Minute_S.setSummary(lp_Minute_S.getEntries()[Integer.parseInt(lp_Minute_S.getValue())]);
        } catch (NumberFormatException e) {
            lp_Minute_S.setSummary(lp_Minute_S.getEntries()[0]);
        }
        lp_Minute_S.setOnPreferenceChangeListener(this);

        p_GPS_Setka = findPreference("p_GPS_Setka");
        p_GPS_Setka.setOnPreferenceClickListener(this);


        p_GPS_Vid = findPreference("p_GPS_Vid");
        p_GPS_Vid.setOnPreferenceClickListener(this);

        p_GPS_Ele_Maps = findPreference("p_GPS_Ele_Maps");
        p_GPS_Ele_Maps.setOnPreferenceClickListener(this);

          pr_Ind_Panel = findPreference("pr_Ind_Panel");
        pr_Ind_Panel.setOnPreferenceClickListener(this);


        p_Link_Maps = findPreference("p_Link_Maps");
        p_Link_Maps.setOnPreferenceClickListener(this);

        p_Vid_Route = findPreference("p_Vid_Route");
        p_Vid_Route.setOnPreferenceClickListener(this);

        p_Fly_Route = findPreference("p_Fly_Route");
        p_Fly_Route.setOnPreferenceClickListener(this);

        p_Track = findPreference("p_Track");
        p_Track.setOnPreferenceClickListener(this);

        p_Xron = findPreference("p_Xron");
        p_Xron.setOnPreferenceClickListener(this);

        p_Svetofor = findPreference("p_Svetofor");
        p_Svetofor.setOnPreferenceClickListener(this);

        p_size_Font = findPreference("p_size_GPS_Font");
        p_size_Font.setOnPreferenceClickListener(this);

        p_GPS_Lock_WP = findPreference("p_GPS_Lock_WP");
        p_GPS_Lock_WP.setOnPreferenceClickListener(this);


        p_Ogr_D = findPreference("p_Ogr_D");
        p_Ogr_D.setOnPreferenceClickListener(this);

        p_Night_Mode = findPreference("p_Night_Mode");
        p_Night_Mode.setOnPreferenceClickListener(this);

        p_GPS_Path = findPreference("p_GPS_Path");
        p_GPS_Path.setOnPreferenceClickListener(this);

        p_GPS_minZ = findPreference("p_GPS_minZ");
        p_GPS_minZ.setOnPreferenceClickListener(this);

        p_GPS_plane_Icon = findPreference("p_GPS_plane_Icon");
        // The summary combines the saved icon name, or the default label when none is stored, with
        // the icon size. The size is stored as a fraction and scaled by 100 before F.Round, so the
        // default 0.05 becomes 5.0 ahead of rounding.
        p_GPS_plane_Icon.setSummary(getString(R.string.st_Opt_CurValue) + " - " +
                IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default)) + " ("
                + F.Round(IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f) * 100.0f, 10) + "%)");
        p_GPS_plane_Icon.setOnPreferenceClickListener(this);

        p_Size_Obj = findPreference("p_Size_Icon_Obj");
        p_Size_Obj.setOnPreferenceClickListener(this);


        p_Fly_ILS = findPreference("p_Fly_ILS");
        p_Fly_ILS.setOnPreferenceClickListener(this);


        p_Ki_13 = findPreference("p_Ki_13");
        p_Ki_13.setOnPreferenceClickListener(this);

        p_BT_GPS = findPreference("p_BT_GPS");
        p_BT_GPS.setOnPreferenceClickListener(this);

        p_Type_Kurs = findPreference("p_Type_Kurs");
        p_Type_Kurs.setOnPreferenceClickListener(this);

        p_Mark = findPreference("p_Mark");
        p_Mark.setOnPreferenceClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only on creation, so the shared activity title is restored
        // whenever this fragment returns to the foreground.
        getActivity().setTitle(getString(R.string.tl_ps_GPS));
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Matches the exact runtime class name, so a subclass of CheckBoxPreference or
        // ListPreference falls to the final branch. That branch returns false, which rejects the
        // change. Within this class only lp_Minute_S is given this listener, so the ListPreference
        // branch is the one reached.
        if (preference.getClass().getName().equals("android.preference.CheckBoxPreference")) {
            // The value is written to IxsaVio.Options directly rather than being left to the
            // framework's own persistence.
            IxsaVio.Options.edit().putBoolean(preference.getKey(), (Boolean) newValue).apply();
        } else if (preference.getClass().getName().equals("android.preference.ListPreference")) {
            // newValue is parsed as an index into the entry labels, as in onCreate. Here, though,
            // a non-numeric value is not caught and the exception leaves the callback. Returning
            // true lets the framework accept and persist the change as well.
            preference.setSummary(((ListPreference) preference).getEntries()[Integer.parseInt(newValue.toString())]);
            IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
        } else return false;
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Each branch compares by equals with a field set in onCreate and shows a new dialog
        // fragment tagged with its own class name. Returning true tells the framework the click
        // was handled; any preference not listed returns false.
        if (preference.equals(p_GPS_Vid)) {
            new frag_Dialog_View_GPSMap().show(getFragmentManager(), "frag_Dialog_View_GPSMap");
        } else if (preference.equals(p_GPS_Ele_Maps)){
            new frag_Dialog_Ele_Maps().show(getFragmentManager(), "frag_Dialog_Ele_Maps");
        } else if (preference.equals(p_GPS_Setka)) {
            new frag_Dialog_Setka().show(getFragmentManager(), "frag_Dialog_Setka");
        } else if (preference.equals(p_GPS_plane_Icon)) {
            new frag_Dialog_Plane_Icon().show(getFragmentManager(), "frag_Dialog_Plane_Icon");
        }
        else if (preference.equals(p_Size_Obj)){
            new frag_Dialog_Size_Icon_Obj().show(getFragmentManager(),"frag_Dialog_Size_Icon_Obj");
        }
        else if (preference.equals(p_GPS_Lock_WP)) {
            new frag_Dialog_Lock_WP().show(getFragmentManager(), "frag_Dialog_Lock_WP");
        }
        else if (preference.equals(p_GPS_Path)) {
            new frag_Dialog_Path().show(getFragmentManager(), "frag_Dialog_Path");
        }
        else if (preference.equals(p_Track)) {
            new frag_Dialog_Track().show(getFragmentManager(), "frag_Dialog_Track");
        }
        else if (preference.equals(p_Xron)) {
            new frag_Dialog_Xron().show(getFragmentManager(), "frag_Dialog_Xron");
        }
        else if (preference.equals(p_Ogr_D)) {
            new frag_Dialog_Ogr_D().show(getFragmentManager(), "frag_Dialog_Ogr_D");
        }
        else if (preference.equals(p_Night_Mode)) {
            new frag_Dialog_Night_Mode().show(getFragmentManager(), "frag_Dialog_Night_Mode");
        }
        else if (preference.equals(p_size_Font)) {
            new frag_Dialog_size_Font().show(getFragmentManager(), "frag_Dialog_size_Font");
        }
        else if (preference.equals(p_GPS_minZ)) {
            new frag_Dialog_minZ().show(getFragmentManager(), "frag_Dialog_minZ");
        }
        else if (preference.equals(p_Vid_Route)) {
            new frag_Dialog_Vid_Route().show(getFragmentManager(), "frag_Dialog_Vid_Route");
        }
        else if (preference.equals(p_Fly_Route)) {
            new frag_Dialog_Fly_Route().show(getFragmentManager(), "frag_Dialog_Fly_Route");
        }
        else if (preference.equals(p_Svetofor)) {
            new frag_Dialog_Svetofor().show(getFragmentManager(), "frag_Dialog_Svetofor");
        } else if (preference.equals(pr_Ind_Panel)){
            // The only branch that opens an activity instead of a dialog. It builds the Intent
            // from the preference's own context.
            startActivity(new Intent(preference.getContext(), ind_Panel.class));
        }
        else if (preference.equals(p_Fly_ILS)) {
            new frag_Dialog_ILS_Opt().show(getFragmentManager(), "frag_Dialog_ILS_Opt");
        }

        else if (preference.equals(p_Ki_13)) {
            new frag_Dialog_Ki_13().show(getFragmentManager(), "frag_Dialog_Ki_13");
        }

        else if (preference.equals(p_BT_GPS)) {
            new frag_Dialog_BT_GPS().show(getFragmentManager(), "frag_Dialog_BT_GPS");
        }

        else if (preference.equals(p_Link_Maps)) {
            new frag_Dialog_Link_Maps().show(getFragmentManager(), "frag_Dialog_Link_Maps");
        }

        else if (preference.equals(p_Mark)) {
            new frag_Dialog_Mark().show(getFragmentManager(), "frag_Dialog_Mark");
        }

        else if (preference.equals(p_Type_Kurs)) {
            // This branch shows its dialog yet returns false, reporting the click as not handled,
            // unlike the dialog branches above it.
            new frag_Dialog_Type_Kurs().show(getFragmentManager(), "frag_Dialog_Type_Kurs");
            return false;
        }



        else
            return false;

        return true;
    }



}
