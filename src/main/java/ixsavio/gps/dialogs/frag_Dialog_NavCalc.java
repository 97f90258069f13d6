/*
 * Drives a calculator menu in one list, whose contents startCalc replaces according to the text of
 * the tapped row. menuRs records which menu is showing as a string resource id. The click handler
 * uses it to decide whether Back closes the dialog or returns to the top menu. Rows that match no
 * menu title are treated as calculator choices and handed to IxsaVio.handlerCalc, while the dialog
 * stays open.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Two-level menu of navigation calculators. Choosing a leaf item sends its title to
 * IxsaVio.handlerCalc; choosing Back goes up one level, or closes the dialog at the top.
 */
public class frag_Dialog_NavCalc extends DialogFragment {

	/**
	 * Holds the rows of whichever menu is current; startCalc clears and refills it.
	 */
	ArrayAdapter<String> adapter;
	ListView lv_Calc;
	/**
	 * String resource id of the menu now shown: menu_Navig or one of the five submenu titles.
	 */
	int menuRs;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v_dialog_search_manag_parm = getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_navcalc, new LinearLayout(getActivity()), false);
		
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1){
			@NonNull
			@Override
			public View getView(int position, View convertView, 
					@NonNull ViewGroup parent) {
				// Font size comes from the "size_List_Ras_Font" preference, stored as text and
				// parsed each time a row is drawn, with 22 as the default.
				View v = super.getView(position, convertView, parent);
				
				((TextView) v).setTextSize(Integer.parseInt(IxsaVio.Options.getString("size_List_Ras_Font", "22")));
				
				return v;
			}
		};
		lv_Calc = (ListView) v_dialog_search_manag_parm.findViewById(R.id.lv_Calc);
		
		lv_Calc.setAdapter(adapter);

		lv_Calc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                        View view, int pos, long id) {

				String st = adapter.getItem(pos);
				// A null row text means there is nothing to act on, so the tap is ignored.
				if (st == null) return;

                // Back at the top level closes the dialog; Back in a submenu rebuilds the top menu
                // by passing its title.
                if (st.equals(getString(R.string.st_Back)) && menuRs == R.string.menu_Navig) getDialog().cancel();
                else if (st.equals(getString(R.string.st_Back))) startCalc(getString(R.string.menu_Navig));
                else startCalc(st);
				}
			});
		
		menuRs = R.string.menu_Navig;
        startCalc(getString(menuRs));

		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_Navig)
			.setView(v_dialog_search_manag_parm)
			.setCancelable(false)
			.create();	
	}
	
	void startCalc(String st) {
		// Rows are matched by their displayed text, so each menu title must differ from every leaf
		// label, or that leaf would open a submenu instead.
		if (st.equals(getString(R.string.menu_Navig))) {
			// This branch first runs from onCreateDialog, when getDialog() still returns null, so
			// only the activity title is set here.
			getActivity().setTitle(R.string.menu_Navig);
			adapter.clear();
			adapter.add(getString(R.string.menu_Calc_Navig));
			adapter.add(getString(R.string.menu_Calc_Manevr));
			adapter.add(getString(R.string.menu_Calc_H));
			adapter.add(getString(R.string.menu_Calc_Spec));
			adapter.add(getString(R.string.menu_Calc_Other));
			// Every menu ends with Back, which the click handler resolves using menuRs.
			adapter.add(getString(R.string.st_Back));

            menuRs = R.string.menu_Navig;

        } else if (st.equals(getString(R.string.menu_Calc_Navig))) {
				// Submenu titles go on the dialog itself, which exists by the time a row can be
				// tapped.
				getDialog().setTitle(st);
				adapter.clear();
				adapter.add(getString(R.string.menu_Navig_NTS));
				adapter.add(getString(R.string.menu_Navig_TAS));
				adapter.add(getString(R.string.menu_Navig_DISS));
				adapter.add(getString(R.string.menu_Navig_VetW));
				adapter.add(getString(R.string.menu_Navig_Vet2US));
				adapter.add(getString(R.string.menu_Navig_Vet2W));
				adapter.add(getString(R.string.menu_Navig_Vet3W));
				adapter.add(getString(R.string.menu_Navig_dA));
				adapter.add(getString(R.string.menu_Navig_dM));
                adapter.add(getString(R.string.st_Back));

                menuRs = R.string.menu_Calc_Navig;

            } else if (st.equals(getString(R.string.menu_Calc_Manevr))) {
				getDialog().setTitle(st);
				adapter.clear();
				adapter.add(getString(R.string.menu_Manevr_Krug));
				adapter.add(getString(R.string.menu_Manevr_Glissada));
				adapter.add(getString(R.string.menu_Manevr_Turn));
				adapter.add(getString(R.string.menu_Manevr_Zmey));
				adapter.add(getString(R.string.menu_Manevr_Gradient));
				adapter.add(getString(R.string.menu_Manevr_SWt));
				adapter.add(getString(R.string.menu_Manevr_dH));
				adapter.add(getString(R.string.menu_Manevr_naRNT));
				adapter.add(getString(R.string.menu_Manevr_LBU));
				adapter.add(getString(R.string.menu_Manevr_R));
                adapter.add(getString(R.string.st_Back));

                menuRs = R.string.menu_Calc_Manevr;

            } else if (st.equals(getString(R.string.menu_Calc_H))) {
				getDialog().setTitle(st);
				adapter.clear();
				adapter.add(getString(R.string.menu_H_QNH));
				adapter.add(getString(R.string.menu_H_DPRM));
				adapter.add(getString(R.string.menu_H_Ha));
				adapter.add(getString(R.string.menu_H_Hk));
				adapter.add(getString(R.string.menu_H_Hm));
				adapter.add(getString(R.string.menu_H_He));
				adapter.add(getString(R.string.menu_H_FL));
                adapter.add(getString(R.string.st_Back));

                menuRs = R.string.menu_Calc_H;

            } else if (st.equals(getString(R.string.menu_Calc_Spec))) {
				getDialog().setTitle(st);
				adapter.clear();
				adapter.add(getString(R.string.menu_Spec_ParP));
				adapter.add(getString(R.string.menu_Spec_ParG));
				adapter.add(getString(R.string.menu_Spec_ParS));
				adapter.add(getString(R.string.menu_Spec_Bomb));
                adapter.add(getString(R.string.menu_Spec_BPdog));
                adapter.add(getString(R.string.menu_Spec_BP180));
                adapter.add(getString(R.string.st_Back));

                menuRs = R.string.menu_Calc_Spec;

            } else if (st.equals(getString(R.string.menu_Calc_Other))) {
				getDialog().setTitle(st);
				adapter.clear();
				adapter.add(getString(R.string.menu_Other_Calc));
				adapter.add(getString(R.string.menu_Other_Sek));
				adapter.add(getString(R.string.menu_Other_Sun));
				adapter.add(getString(R.string.menu_Other_VstSun));
                adapter.add(getString(R.string.menu_Other_GK));
                adapter.add(getString(R.string.menu_Other_GK_A_S));
                adapter.add(getString(R.string.menu_Other_Dmax));
                adapter.add(getString(R.string.st_Back));

                menuRs = R.string.menu_Calc_Other;

            } else {
                // Leaf choice: the row text is sent as the message obj; with no handler
                // registered, nothing happens.
                if (IxsaVio.handlerCalc != null) {
                    Message message = new Message();
                    message.obj = st;
                    IxsaVio.handlerCalc.sendMessage(message);
                }
            }
	}
}
