/*
 * Settings screen for the opt_razmer layout, with ten list preferences that each store a decimal
 * index into their entries. onCreate looks up each list by key, shows the entry at its stored
 * index as the summary, and registers this fragment as its change listener. onPreferenceChange
 * then updates the summary and copies the new index string into IxsaVio.Options.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class frag_Opt_Razmer extends PreferenceFragment  implements Preference.OnPreferenceChangeListener{
    ListPreference lpV, lpS, lpVeter, lpH, lpU, lpT, lpVy, lpG, lpGt, lpP;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.opt_razmer);
    	
    	
    	lpV = (ListPreference) findPreference("V");
        // A null (never saved) or non-numeric value makes Integer.parseInt throw
        // NumberFormatException, and the first entry is shown; a value of "3" shows entries[3].
        // Each list below follows the same pattern.
        try{lpV.setSummary(lpV.getEntries()[Integer.parseInt(lpV.getValue())]);}
		catch (NumberFormatException e) {lpV.setSummary(lpV.getEntries()[0]);}
        lpV.setOnPreferenceChangeListener(this);
        
        lpS = (ListPreference) findPreference("S");
        try{lpS.setSummary(lpS.getEntries()[Integer.parseInt(lpS.getValue())]);}
		catch (NumberFormatException e) {lpS.setSummary(lpS.getEntries()[0]);}
        lpS.setOnPreferenceChangeListener(this);
        
        
        
        lpH = (ListPreference) findPreference("H");
        try{lpH.setSummary(lpH.getEntries()[Integer.parseInt(lpH.getValue())]);}
		catch (NumberFormatException e) {lpH.setSummary(lpH.getEntries()[0]);}
        lpH.setOnPreferenceChangeListener(this);

        lpVeter = (ListPreference) findPreference("Veter");
        try{lpVeter.setSummary(lpVeter.getEntries()[Integer.parseInt(lpVeter.getValue())]);}
		catch (NumberFormatException e) {lpVeter.setSummary(lpVeter.getEntries()[0]);}
        lpVeter.setOnPreferenceChangeListener(this);
    	
        
        lpU = (ListPreference) findPreference("U");
        try{lpU.setSummary(lpU.getEntries()[Integer.parseInt(lpU.getValue())]);}
		catch (NumberFormatException e) {lpU.setSummary(lpU.getEntries()[0]);}
        lpU.setOnPreferenceChangeListener(this);
    	
        
        lpT = (ListPreference) findPreference("T");
        try{lpT.setSummary(lpT.getEntries()[Integer.parseInt(lpT.getValue())]);}
		catch (NumberFormatException e) {lpT.setSummary(lpT.getEntries()[0]);}
        lpT.setOnPreferenceChangeListener(this);
    	
        lpVy = (ListPreference) findPreference("Vy");
        try{lpVy.setSummary(lpVy.getEntries()[Integer.parseInt(lpVy.getValue())]);}
		catch (NumberFormatException e) {lpVy.setSummary(lpVy.getEntries()[0]);}
        lpVy.setOnPreferenceChangeListener(this);
        
        lpG = (ListPreference) findPreference("G");
        try{lpG.setSummary(lpG.getEntries()[Integer.parseInt(lpG.getValue())]);}
		catch (NumberFormatException e) {lpG.setSummary(lpG.getEntries()[0]);}
        lpG.setOnPreferenceChangeListener(this);
    	
        lpGt = (ListPreference) findPreference("Gt");
        try{lpGt.setSummary(lpGt.getEntries()[Integer.parseInt(lpGt.getValue())]);}
		catch (NumberFormatException e) {lpGt.setSummary(lpGt.getEntries()[0]);}
        lpGt.setOnPreferenceChangeListener(this);

        lpP = (ListPreference) findPreference("P");
        try{lpP.setSummary(lpP.getEntries()[Integer.parseInt(lpP.getValue())]);}
		catch (NumberFormatException e) {lpP.setSummary(lpP.getEntries()[0]);}
        lpP.setOnPreferenceChangeListener(this);
	}		

	
	@Override
	public void onResume() {
		super.onResume();
	    // Set on every resume, so the title is set again each time this screen returns to the
	    // front.
	    getActivity().setTitle(getString(R.string.tl_ps_Razm));
	}

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast is unchecked. It holds because every preference given this listener in onCreate
		// is a ListPreference, and a non-list preference given this listener would throw
		// ClassCastException here. Picking value "2" shows entries[2].
		preference.setSummary(((ListPreference)preference).getEntries()[Integer.parseInt(newValue.toString())]);
        // The raw index string is mirrored into IxsaVio.Options under the preference key. Readers
        // must parse it as an entry index.
        IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
		// Returning true lets the ListPreference store newValue in its own storage as well.
		return true;
	}

}
