/*
 * Settings screen that loads the opt_ras preference layout, shows each choice or text value as its
 * summary, and mirrors every edit into the shared IxsaVio.Options store. onCreate looks up each
 * preference by key, fills in its summary and registers this fragment as its change or click
 * listener. onPreferenceChange then keeps the summary and the store in step when the user edits a
 * value. Click-only entries open a dialog fragment, reset Ref_Atm, Razm_Sun and Ugol_S to fixed
 * values, or erase the saved last-calculation list from both the store and the in-memory
 * IxsaVio.calcLast. The fields are filled in onCreate and read later by onPreferenceClick, so the
 * click handler relies on onCreate having run first.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import ixsavio.base.dialogs.frag_Dialog_Auto_Veter;
import ixsavio.base.dialogs.frag_Dialog_CSV_Default;
import ixsavio.base.dialogs.frag_Dialog_Default_PPM;
import ixsavio.base.dialogs.frag_Dialog_IShR;
import ixsavio.base.dialogs.frag_Dialog_Zax_ILS;
import ixsavio.base.dialogs.frag_Dialog_table_GPS;

public class frag_Opt_Ras extends PreferenceFragment  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
    /**
     * List preferences whose stored value is a decimal index into their entries array; the summary
     * shows the entry at that index.
     */
    ListPreference lpdVsj, lp_Bomb, lpTime, lpGP, lpdM;
    EditTextPreference size_List_Font, size_Rez_Text, Ref_Atm, Razm_Sun, Ugol_S;
    /**
     * Click-only preferences; onPreferenceClick tells them apart by comparing against these
     * fields.
     */
    Preference default_Sun, clear_Last_Calc, opt_IShR, opt_CSV, auto_Veter, ppm_Default, zax_Default, table_GPS;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_ras);

        lpdVsj = (ListPreference) findPreference("dVsj");
        // The stored value is parsed as an index, so "2" shows entries[2]. Integer.parseInt throws
        // NumberFormatException for a null (never saved) or non-numeric value, and the first entry
        // is shown instead. The four list preferences below follow the same pattern.
        try{lpdVsj.setSummary(lpdVsj.getEntries()[Integer.parseInt(lpdVsj.getValue())]);}
		catch (NumberFormatException e) {lpdVsj.setSummary(lpdVsj.getEntries()[0]);}
        lpdVsj.setOnPreferenceChangeListener(this);

        lp_Bomb = (ListPreference) findPreference("lp_Bomb");
        try{lp_Bomb.setSummary(lp_Bomb.getEntries()[Integer.parseInt(lp_Bomb.getValue())]);}
		catch (NumberFormatException e) {lp_Bomb.setSummary(lp_Bomb.getEntries()[0]);}
		lp_Bomb.setOnPreferenceChangeListener(this);
        
        lpTime = (ListPreference) findPreference("lpTime");
        try{lpTime.setSummary(lpTime.getEntries()[Integer.parseInt(lpTime.getValue())]);}
		catch (NumberFormatException e) {lpTime.setSummary(lpTime.getEntries()[0]);}
		lpTime.setOnPreferenceChangeListener(this);
        
        lpGP = (ListPreference) findPreference("lpGP");
        try{lpGP.setSummary(lpGP.getEntries()[Integer.parseInt(lpGP.getValue())]);}
		catch (NumberFormatException e) {lpGP.setSummary(lpGP.getEntries()[0]);}
		lpGP.setOnPreferenceChangeListener(this);

        lpdM = (ListPreference) findPreference("dM");
        try{lpdM.setSummary(lpdM.getEntries()[Integer.parseInt(lpdM.getValue())]);}
		catch (NumberFormatException e) {lpdM.setSummary(lpdM.getEntries()[0]);}
		lpdM.setOnPreferenceChangeListener(this);

        
        size_List_Font = (EditTextPreference) findPreference("size_List_Ras_Font");
        // The text is reloaded from IxsaVio.Options with the same defaults that default_Sun and
        // the summary use. Changing a default here without changing it elsewhere makes the screen
        // and the reset button disagree.
        size_List_Font.setText(IxsaVio.Options.getString("size_List_Ras_Font", "22"));
        // The summary is built from the text just set, so on a fresh install it reads the
        // current-value label followed by " - 22".
        size_List_Font.setSummary(getString(R.string.st_Opt_CurValue)+" - "+size_List_Font.getText());
        size_List_Font.setOnPreferenceChangeListener(this);
        
        size_Rez_Text = (EditTextPreference) findPreference("size_Rez_Text");
        size_Rez_Text.setText(IxsaVio.Options.getString("size_Rez_Text", "20"));
        size_Rez_Text.setSummary(getString(R.string.st_Opt_CurValue)+" - "+size_Rez_Text.getText());
        size_Rez_Text.setOnPreferenceChangeListener(this);

        Ref_Atm = (EditTextPreference) findPreference("Ref_Atm");
        Ref_Atm.setText(IxsaVio.Options.getString("Ref_Atm", "0:35:24"));
        Ref_Atm.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Ref_Atm.getText());
        Ref_Atm.setOnPreferenceChangeListener(this);

        Razm_Sun = (EditTextPreference) findPreference("Razm_Sun");
        Razm_Sun.setText(IxsaVio.Options.getString("Razm_Sun", "0:31:50"));
        Razm_Sun.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Razm_Sun.getText());
        Razm_Sun.setOnPreferenceChangeListener(this);

        Ugol_S = (EditTextPreference) findPreference("Ugol_S");
        Ugol_S.setText(IxsaVio.Options.getString("Ugol_S", "6"));
        Ugol_S.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Ugol_S.getText());
        Ugol_S.setOnPreferenceChangeListener(this);


        default_Sun = findPreference("default_Sun");
        default_Sun.setOnPreferenceClickListener(this);

        clear_Last_Calc = findPreference("clear_Last_Calc");
        clear_Last_Calc.setOnPreferenceClickListener(this);

        opt_IShR = findPreference("opt_IShR");
        opt_IShR.setOnPreferenceClickListener(this);

        opt_CSV = findPreference("opt_CSV");
        opt_CSV.setOnPreferenceClickListener(this);

        auto_Veter = findPreference("auto_Veter");
        auto_Veter.setOnPreferenceClickListener(this);

        table_GPS = findPreference("table_GPS");
        table_GPS.setOnPreferenceClickListener(this);

        zax_Default = findPreference("zax_Default");
        zax_Default.setOnPreferenceClickListener(this);

        ppm_Default = findPreference("ppm_Default");
        ppm_Default.setOnPreferenceClickListener(this);
	}		

	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	    // Set on every resume rather than once, so the title is set again each time this screen
	    // returns to the front.
	    getActivity().setTitle(getString(R.string.tl_ps_Ras));
	}
	
	
	
	
	
	
	
	
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// The exact class name is compared, so a subclass of ListPreference or EditTextPreference
		// matches neither branch and the change is rejected by the final return false.
		if (preference.getClass().getName().equals("android.preference.ListPreference")) {
			// newValue is the chosen entry value, which must be a decimal index into the entries;
			// choosing "1" shows entries[1].
			preference.setSummary(((ListPreference)preference).getEntries()[Integer.parseInt(newValue.toString())]);
            // The value is written to IxsaVio.Options as well as to the preference's own storage,
            // so that other screens see the new value.
            IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
			// Returning true lets the preference store the new value itself.
			return true;
		}
		
		if (preference.getClass().getName().equals("android.preference.EditTextPreference")) {
			// Any text is accepted as typed, including an empty string; nothing here checks its
			// format.
			String newEdit = String.valueOf(newValue); 
			preference.setSummary(getString(R.string.st_Opt_CurValue)+" - "+newEdit);
            IxsaVio.Options.edit().putString(preference.getKey(), newEdit).apply();
			return true;
		}
		
		return false;
	}


	
	
	
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
        // Each branch compares by equals against a field filled in onCreate, and most return true
        // as soon as they have handled the click.
        if (preference.equals(zax_Default)) {
            new frag_Dialog_Zax_ILS().show(getFragmentManager(), "frag_Dialog_Zax_ILS");
            return true;
        }

        if (preference.equals(ppm_Default)) {
            new frag_Dialog_Default_PPM().show(getFragmentManager(), "frag_Dialog_Default_PPM");
            return true;
        }
        
        if (preference.equals(auto_Veter)) {
            new frag_Dialog_Auto_Veter().show(getFragmentManager(), "frag_Dialog_Auto_Veter");
            return true;
        }

        if (preference.equals(default_Sun)) {
            // The three defaults go to the shared store first, then the on-screen preferences are
            // updated. setText does not call the change listener, so each summary is refreshed by
            // hand here.
            IxsaVio.Options.edit().putString("Ref_Atm", "0:35:24").apply();
            IxsaVio.Options.edit().putString("Razm_Sun", "0:31:50").apply();
            IxsaVio.Options.edit().putString("Ugol_S", "6").apply();

            Ref_Atm.setText("0:35:24");
            Ref_Atm.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Ref_Atm.getText());
            Razm_Sun.setText("0:31:50");
            Razm_Sun.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Razm_Sun.getText());
            Ugol_S.setText("6");
            Ugol_S.setSummary(getString(R.string.st_Opt_CurValue)+" - "+Ugol_S.getText());
            return true;
        }
        
        if (preference.equals(clear_Last_Calc)) {
        	// Only keys last_Calc0 to last_Calc9 are removed, each in its own edit; a saved entry
        	// under any higher index stays. The in-memory list is cleared as well, so the screens
        	// reading IxsaVio.calcLast see the cleared state without a reload from the store.
        	for (int i=0; i<10; i++) {IxsaVio.Options.edit().remove("last_Calc"+i).apply();}
        	IxsaVio.calcLast.clear();
			myToast.make_Green(preference.getContext(), getString(R.string.pog_List_Clear), Toast.LENGTH_SHORT).show();
        	return true;
        }
        
        if (preference.equals(opt_CSV)) {
        	new frag_Dialog_CSV_Default().show(getFragmentManager(), "frag_Dialog_CSV_Default");
        	return true;
        }

        if (preference.equals(table_GPS)) {
        	new frag_Dialog_table_GPS().show(getFragmentManager(), "frag_Dialog_table_GPS");
        	return true;
        }
        
        if (preference.equals(opt_IShR)) {
        	new frag_Dialog_IShR().show(getFragmentManager(), "frag_Dialog_IShR");
        }
        
		// Reached when no branch above returned true; the opt_IShR branch also ends here after
		// showing its dialog.
		return false;
	}
	    
}
