/*
 * Settings screen for the opt_navdb layout. onCreate looks up eleven preferences by key and
 * registers this fragment as their click listener. onPreferenceClick compares the clicked
 * preference with each field in turn. Four entries start the navDB activity, each with a different
 * "frag" string extra. Three open frag_Dialog_Pick_File after passing a number and a start path to
 * its static init, and the remaining four each show their own dialog fragment.
 */
package ixsavio.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ixsavio.base.dialogs.frag_Dialog_Concat_DB;
import ixsavio.base.dialogs.frag_Dialog_Create_DB;
import ixsavio.base.dialogs.frag_Dialog_Export_DB;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;

public class frag_Opt_navDB extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    /**
     * Filled in onCreate; onPreferenceClick matches clicks against these by equals.
     */
    Preference pr_OwnDB, pr_OurAP, pr_aopa, pr_Load_PNA, pr_ASC_to_PNA, pr_CreateDB, 
				pr_ConcatDB, pr_Uprav_DB, pr_Export, pr_Import, pr_BD_Share;

    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        // Keeps this fragment instance across activity recreation on a configuration change, so
        // its fields and listeners survive and onCreate is not run again for it.
        setRetainInstance(true); 
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.opt_navdb);

    	pr_OwnDB = findPreference("pr_BD_Own");
    	pr_OwnDB.setOnPreferenceClickListener(this);

    	pr_OurAP = findPreference("pr_BD_OurAP");
    	pr_OurAP.setOnPreferenceClickListener(this);

    	pr_aopa = findPreference("pr_BD_aopa");
    	pr_aopa.setOnPreferenceClickListener(this);

    	pr_Load_PNA = findPreference("pr_Load_PNA");
    	pr_Load_PNA.setOnPreferenceClickListener(this);

    	pr_ASC_to_PNA = findPreference("pr_ASC_to_PNA");
    	pr_ASC_to_PNA.setOnPreferenceClickListener(this);

    	pr_CreateDB = findPreference("pr_BD_Add");
    	pr_CreateDB.setOnPreferenceClickListener(this);

    	pr_ConcatDB = findPreference("pr_BD_Concat");
    	pr_ConcatDB.setOnPreferenceClickListener(this);
    	
    	pr_BD_Share = findPreference("pr_BD_Share");
    	pr_BD_Share.setOnPreferenceClickListener(this);
    	
    	pr_Uprav_DB = findPreference("pr_Uprav_DB");
    	pr_Uprav_DB.setOnPreferenceClickListener(this);

    	pr_Import = findPreference("pr_BD_Import");
    	pr_Import.setOnPreferenceClickListener(this);

    	pr_Export = findPreference("pr_BD_Export");
    	pr_Export.setOnPreferenceClickListener(this);
	}		

	
	@Override
	public void onResume() {
		super.onResume();
	    getActivity().setTitle(getString(R.string.tl_ps_BD));
	}

	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		
	    // No branch returns early, so every check runs on each click and the clicked preference is
	    // compared against all eleven fields.
	    if(preference.equals(pr_OwnDB)) {
	    	// Opens navDB in a new activity; the four navDB branches differ only in the "frag"
	    	// extra value.
	    	Intent it = new Intent(getActivity(), navDB.class);
	    	it.putExtra("frag", "f_ownDB");
	    	getActivity().startActivity(it);
	    }

	    if(preference.equals(pr_OurAP)) {
	    	Intent it = new Intent(getActivity(), navDB.class);
	    	it.putExtra("frag", "f_ourAirports");
	    	getActivity().startActivity(it);
	    }
	    
	    if(preference.equals(pr_aopa)) {
	    	Intent it = new Intent(getActivity(), navDB.class);
	    	it.putExtra("frag", "f_aopaDB");
	    	getActivity().startActivity(it);
	    }

	    if(preference.equals(pr_Load_PNA)) {
	    	Intent it = new Intent(getActivity(), navDB.class);
	    	it.putExtra("frag", "f_eleMaps");
	    	getActivity().startActivity(it);
	    }
	    
		if(preference.equals(pr_ASC_to_PNA)) {
		    // The static init call comes before the dialog is constructed and shown. It takes 6
		    // here and 9 and 10 below as the first argument, each with its own start path under
		    // IxsaVio.pathIxsaVio.
		    frag_Dialog_Pick_File.init(6, IxsaVio.pathIxsaVio);
		    frag_Dialog_Pick_File dialog = new frag_Dialog_Pick_File();
		    dialog.show(getFragmentManager(), "frag_Dialog_Pick_File");
		}

		if(preference.equals(pr_CreateDB)) {
		    frag_Dialog_Create_DB dialog = new frag_Dialog_Create_DB();
		    dialog.show(getFragmentManager(), "frag_Dialog_Create_DB");
	    }

		if(preference.equals(pr_ConcatDB)) {
		    frag_Dialog_Concat_DB dialog = new frag_Dialog_Concat_DB();
		    dialog.show(getFragmentManager(), "frag_Dialog_Concat_DB");
	    }

		if(preference.equals(pr_BD_Share)) {
		    // The path is plain string concatenation, so it works only if IxsaVio.pathIxsaVio ends
		    // with a separator.
		    frag_Dialog_Pick_File.init(9, IxsaVio.pathIxsaVio+"GPSMap");
		    frag_Dialog_Pick_File dialog = new frag_Dialog_Pick_File();
		    dialog.show(getFragmentManager(), "frag_Dialog_Pick_File");
	    }
		
		if(preference.equals(pr_Uprav_DB)) {
		    frag_Dialog_Uprav_DB dialog = new frag_Dialog_Uprav_DB();
		    dialog.show(getFragmentManager(), "frag_Dialog_Uprav_DB");
	    }

		if(preference.equals(pr_Import)) {
		    // Here the second argument ends in a file name, import_file.pnd inside GPSMap, rather
		    // than the folder itself.
		    frag_Dialog_Pick_File.init(10, IxsaVio.pathIxsaVio+"GPSMap/import_file.pnd");
		    frag_Dialog_Pick_File dialog = new frag_Dialog_Pick_File();
		    dialog.show(getFragmentManager(), "frag_Dialog_Pick_File");
	    }

		if(preference.equals(pr_Export)) {
		    frag_Dialog_Export_DB dialog = new frag_Dialog_Export_DB();
		    dialog.show(getFragmentManager(), "frag_Dialog_Export_DB");
	    }

		// false is returned whichever branch ran, including when a dialog or activity was started.
		return false;
	}

}
