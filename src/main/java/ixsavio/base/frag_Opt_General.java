/*
 * Builds the general settings screen. It holds folder paths, the main grid list, and entries that
 * save, load, share and delete option files, send error reports or show the about box. onCreate
 * fills summaries from current values and registers this fragment as the listener.
 * onPreferenceClick then routes each click, matching some entries by field and others by a
 * substring of their key. The load and share entries scan the IxsaVio.pathIxsaVio folder for .xml
 * files and hand the sorted names to their dialog, or show a red toast when there are none.
 */
package ixsavio.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.osmdroid.config.Configuration;

import ixsavio.base.dialogs.frag_Dialog_Del_Opt;
import ixsavio.base.dialogs.frag_Dialog_Error_Send;
import ixsavio.base.dialogs.frag_Dialog_Load_Opt;
import ixsavio.base.dialogs.frag_Dialog_Pick_Folder;
import ixsavio.base.dialogs.frag_Dialog_Save_Opt;
import ixsavio.base.dialogs.frag_Dialog_Share_Opt;

public class frag_Opt_General extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    ListPreference lpMainGrid;
    /**
     * Static, so code outside this fragment can reach these entries without its instance. Each
     * onCreate replaces them.
     */
    public static Preference pathIxsaVio, path_Tiles, path_AP;
    Preference pr_Genegal_Save_All_Opt, pr_General_Save_Color_Opt, pr_General_Load_Opt, pr_General_Share_Opt,
            pr_General_Del_Opt, pr_General_Err_Send, pr_General_About;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_general);


        pathIxsaVio = findPreference("pathIxsaVio");
        pathIxsaVio.setSummary(IxsaVio.pathIxsaVio);
        pathIxsaVio.setOnPreferenceClickListener(this);

        path_Tiles = findPreference("path_Tiles");
        // The tile path comes from the osmdroid Configuration singleton, unlike the other two
        // paths, which come from IxsaVio.
        path_Tiles.setSummary(Configuration.getInstance().getOsmdroidTileCache().getPath());
        path_Tiles.setOnPreferenceClickListener(this);

        path_AP = findPreference("path_AP");

        path_AP.setSummary(IxsaVio.path_AP);
        path_AP.setOnPreferenceClickListener(this);


        lpMainGrid= (ListPreference) findPreference("lp_main_grid");
        try {
            // Same index lookup as the other list screens. A null or non-numeric value shows the
            // first entry, but an out-of-range number is not caught.
            lpMainGrid.setSummary(lpMainGrid.getEntries()[Integer.parseInt(lpMainGrid.getValue())]);
        } catch (NumberFormatException e) {
            lpMainGrid.setSummary(lpMainGrid.getEntries()[0]);
        }
        lpMainGrid.setOnPreferenceChangeListener(this);

        pr_Genegal_Save_All_Opt = findPreference("pr_General_Save_All_Opt");
        pr_Genegal_Save_All_Opt.setOnPreferenceClickListener(this);

        pr_General_Save_Color_Opt = findPreference("pr_General_Save_Color_Opt");
        pr_General_Save_Color_Opt.setOnPreferenceClickListener(this);

        pr_General_Load_Opt = findPreference("pr_General_Load_Opt");
        pr_General_Load_Opt.setOnPreferenceClickListener(this);

        pr_General_Share_Opt = findPreference("pr_General_Share_Opt");
        pr_General_Share_Opt.setOnPreferenceClickListener(this);

        pr_General_Del_Opt = findPreference("pr_General_Del_Opt");
        pr_General_Del_Opt.setOnPreferenceClickListener(this);

        pr_General_Err_Send = findPreference("pr_General_Err_Send");
        pr_General_Err_Send.setOnPreferenceClickListener(this);

        pr_General_About = findPreference("pr_General_About");
        pr_General_About.setOnPreferenceClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.tl_ps_General));
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.equals(pathIxsaVio)) {
            // initFolder is called statically before the dialog is created. Its first argument, 0,
            // 1 or 2, distinguishes the three path entries, together with the folder the picker
            // starts from.
            frag_Dialog_Pick_Folder.initFolder(0, IxsaVio.pathIxsaVio);
            new frag_Dialog_Pick_Folder().show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        } else if (preference.equals(path_Tiles)) {
            frag_Dialog_Pick_Folder.initFolder(1, Configuration.getInstance().getOsmdroidTileCache().getPath());
            new frag_Dialog_Pick_Folder().show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        } else if (preference.equals(path_AP)) {
            frag_Dialog_Pick_Folder.initFolder(2, IxsaVio.path_AP);
            new frag_Dialog_Pick_Folder().show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        } else if (preference.getKey().contains("pr_General_Save")) {
            frag_Dialog_Save_Opt.initSave(preference.getKey());
            new frag_Dialog_Save_Opt().show(getFragmentManager(), "frag_Dialog_Save_Opt");
            return true;
        } else if (preference.equals(pr_General_Load_Opt)) {
            ArrayList<String> Options = new ArrayList<>();
            if (IxsaVio.pathIxsaVio == null) return true;
            // File.list returns null when the path is not a readable directory. Both null cases
            // end the click with true and open no dialog.
            String[] lf = new File(IxsaVio.pathIxsaVio).list();
            if (lf == null) return true;
            for (String l : lf) if (l.endsWith(".xml")) Options.add(l);
            // Names are sorted as plain strings, so "b10.xml" comes before "b2.xml".
            Collections.sort(Options);
            if (Options.size() > 0) {
                // The load branch has no return, so control falls through to the checks below
                // and ends in their final return false, which is harmless here.
                frag_Dialog_Load_Opt.initLoad(Options.toArray(new String[0]));
                new frag_Dialog_Load_Opt().show(getFragmentManager(), "frag_Dialog_Load_Opt");
            } else {
                myToast.make_Red(getActivity(), getString(R.string.st_No_Saved_Opt), Toast.LENGTH_SHORT).show();
            }
        }

        // This if starts a new chain rather than continuing the one above.
        if (preference.equals(pr_General_Share_Opt)) {
            ArrayList<String> Options = new ArrayList<>();
            if (IxsaVio.pathIxsaVio == null) return true;
            String[] lf = new File(IxsaVio.pathIxsaVio).list();
            if (lf == null) return true;
            for (String l : lf) if (l.endsWith(".xml")) Options.add(l);
            Collections.sort(Options);
            if (Options.size() > 0) {
                frag_Dialog_Share_Opt.initLoad(Options.toArray(new String[0]));
                new frag_Dialog_Share_Opt().show(getFragmentManager(), "frag_Dialog_Load_Opt");
            } else {
                myToast.make_Red(getActivity(), getString(R.string.st_No_Saved_Opt), Toast.LENGTH_SHORT).show();
            }
            // Returns false whether or not the share dialog opened.
            return false;
        }




            else if (preference.getKey().contains("pr_General_Del_Opt")) {
            new frag_Dialog_Del_Opt().show(getFragmentManager(), "frag_Dialog_Del_Opt");
        } else if (preference.getKey().contains("pr_General_Err_Send")) {
            new frag_Dialog_Error_Send().show(getFragmentManager(), "frag_Dialog_Error_Send");
        } else if (preference.getKey().contains("pr_General_About")) {
            // The about layout is inflated against a throwaway LinearLayout with attachToRoot
            // false, so its layout parameters resolve without attaching it. IxsaVio.version
            // becomes the dialog title.
            AlertDialog d = new AlertDialog.Builder(getActivity()).setTitle(IxsaVio.version)
                    .setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_about,
                            new LinearLayout(getActivity()), false))
                    .setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();
            d.show();
        } else return false;
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getClass().getName().equals("android.preference.ListPreference")) {
            // Only lp_main_grid uses this listener here. Its new value is parsed as an index into
            // the entry labels and is not guarded against non-numeric input.
            preference.setSummary(((ListPreference) preference).getEntries()[Integer.parseInt(newValue.toString())]);

            IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
        } else return false;
        return true;
    }


}
