/*
 * Builds the weather settings screen with a METAR server list, a meteo-map download and two
 * clearing actions. onCreate shows the stored server label and registers this fragment for clicks
 * and changes.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Del_Cache;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class frag_Opt_Pog extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    ListPreference lp_Server_METAR;
    Preference delCash, delLast, load_MeteoMaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_pog);


        lp_Server_METAR = (ListPreference) findPreference("lp_Server_METAR");
        try {
            // The stored value indexes the entry labels. A null or non-numeric value falls back to
            // the first label.
            lp_Server_METAR.setSummary(lp_Server_METAR.getEntries()[Integer.parseInt(lp_Server_METAR.getValue())]);
        } catch (NumberFormatException e) {
            lp_Server_METAR.setSummary(lp_Server_METAR.getEntries()[0]);
        }
        lp_Server_METAR.setOnPreferenceChangeListener(this);

        delCash = findPreference("delCash");
        delCash.setOnPreferenceClickListener(this);

        delLast = findPreference("delLast");
        delLast.setOnPreferenceClickListener(this);

        load_MeteoMaps = findPreference("load_MeteoMaps");
        load_MeteoMaps.setOnPreferenceClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.tl_ps_Pog));
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.equals(load_MeteoMaps)) {
            ArrayList<String> u = new ArrayList<>(), f = new ArrayList<>();
            // A single download: one source address in u and its target file in f. Both are packed
            // with an id and a close flag into a Bundle, which frag_Dialog_Load_Files.init
            // receives before the dialog is shown.
            u.add("http://meteo-files.example/download/MeteoMaps.txt");
            // The path is joined without a separator, so pathIxsaVio must already end with one.
            f.add(IxsaVio.pathIxsaVio + "MeteoMaps.txt");
            Bundle b = new Bundle();
            b.putInt("id", 0);
            b.putBoolean("close", false);
            b.putStringArrayList("urls", u);
            b.putStringArrayList("files", f);
            frag_Dialog_Load_Files.init(b);
            new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");

        } else if (preference.equals(delLast)) {
            // Removes last_AP0 to last_AP9 and last_Route0 to last_Route9, twenty keys with a
            // separate apply for each. A key numbered 10 or above would stay.
            for (int i = 0; i < 10; i++) {
                IxsaVio.Options.edit().remove("last_AP" + i).apply();
                IxsaVio.Options.edit().remove("last_Route" + i).apply();
            }
            myToast.make_Green(preference.getContext(), R.string.pog_List_Clear, Toast.LENGTH_SHORT).show();
        } else if (preference.equals(delCash)) {
            new frag_Dialog_Del_Cache().show(getFragmentManager(), "frag_Dialog_Del_Cache");
            // Returns false after showing the dialog, so this click is reported as not handled.
            return false;
        } else
            return false;

        return true;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getClass().getName().equals("android.preference.ListPreference")) {
            // Parses the new value as an entry index, as onCreate does, but without catching a
            // non-numeric value.
            preference.setSummary(((ListPreference) preference).getEntries()[Integer.parseInt(newValue.toString())]);
            IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
        } else return false;
        return true;
    }


}
