/*
 * Lets the user choose which actions are enabled in four categories. Each category is a tab
 * holding a multiple-choice list whose labels come from a string-array resource. Each item's
 * checked state is read from IxsaVio.Options under a key made of the category prefix and the
 * item's index, and is written back only when Save is pressed. Two buttons check or clear every
 * item of the visible tab only. Cancel closes the dialog and keeps the stored states unchanged.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * The views are fields so that the button and Save listeners created inside onCreateDialog can
 * still reach them after the method returns.
 */
public class frag_Dialog_Act_List extends DialogFragment {

	ListView lv_AP, lv_AW, lv_WP, lv_PPM;
	Button bt_Set_All, bt_Off_All;
	TabHost tabHost;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The temporary TabHost only supplies layout parameters for the inflated root. Because
		// attachToRoot is false, the view is not added to it and is instead handed to the
		// AlertDialog below.
		View v = inflater.inflate(R.layout.dialog_act_list, new TabHost (getActivity()), false);

		tabHost = (TabHost) v.findViewById (R.id.tabHost);
		// setup() must run before addTab when the TabHost comes from an inflated layout rather
		// than from a TabActivity.
		tabHost.setup();
		// Tabs are added in the order AP, WP, AW, PPM, so getCurrentTab() returns 0 to 3 in that
		// order. Both button listeners depend on this mapping, so reordering these blocks means
		// changing their indexes too.
		TabHost.TabSpec tabSpec_AF = tabHost.newTabSpec ("tab1");
		tabSpec_AF.setIndicator (getString (R.string.st_AirField));
		// The tab content id is the same view that is later looked up as lv_AP, so each tab shows
		// its list directly.
		tabSpec_AF.setContent (R.id.tab_AP);
		tabHost.addTab (tabSpec_AF);

		TabHost.TabSpec tabSpec_WP = tabHost.newTabSpec ("tab2");
		tabSpec_WP.setIndicator (getString (R.string.st_navWPT));
		tabSpec_WP.setContent (R.id.tab_WP);
		tabHost.addTab (tabSpec_WP);

		TabHost.TabSpec tabSpec_AW = tabHost.newTabSpec ("tab3");
		tabSpec_AW.setIndicator (getString (R.string.st_AW));
		tabSpec_AW.setContent (R.id.tab_AW);
		tabHost.addTab (tabSpec_AW);

		TabHost.TabSpec tabSpec_PPM = tabHost.newTabSpec ("tab4");
		tabSpec_PPM.setIndicator (getString (R.string.GPS_PPM_Type));
		tabSpec_PPM.setContent (R.id.tab_PPM);
		tabHost.addTab (tabSpec_PPM);

		lv_AP = (ListView) v.findViewById (R.id.tab_AP);
		lv_AP.setAdapter (new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_AP)));
		// The choice mode is set before the states are loaded, because setItemChecked does nothing
		// while a ListView has no choice mode.
		lv_AP.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < lv_AP.getAdapter().getCount(); i++) {
			// Keys run act_AP_0, act_AP_1 and so on, one per array entry. A key that is missing
			// reads as unchecked.
			lv_AP.setItemChecked (i, IxsaVio.Options.getBoolean ("act_AP_" + String.valueOf (i), false));
		}

		lv_WP = (ListView) v.findViewById (R.id.tab_WP);
		lv_WP.setAdapter (new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_WP)));
		lv_WP.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < lv_WP.getAdapter().getCount(); i++) {
			lv_WP.setItemChecked (i, IxsaVio.Options.getBoolean ("act_WP_" + String.valueOf (i), false));
		}

		lv_AW = (ListView) v.findViewById (R.id.tab_AW);
		lv_AW.setAdapter (new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_AW)));
		lv_AW.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < lv_AW.getAdapter().getCount(); i++) {
			lv_AW.setItemChecked (i, IxsaVio.Options.getBoolean ("act_AW_" + String.valueOf (i), false));
		}

		lv_PPM = (ListView) v.findViewById (R.id.tab_PPM);
		lv_PPM.setAdapter (new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_PPM)));
		lv_PPM.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < lv_PPM.getAdapter().getCount(); i++) {
			lv_PPM.setItemChecked (i, IxsaVio.Options.getBoolean ("act_PPM_" + String.valueOf (i), false));
		}


		bt_Set_All = (Button) v.findViewById (R.id.bt_Set_All);
		bt_Set_All.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				// Only the list of the visible tab changes, and each tab index matches at most one
				// branch. Nothing is stored until Save is pressed.
				if (tabHost.getCurrentTab() == 0) {
					for (int i = 0; i < lv_AP.getAdapter().getCount(); i++) {
						lv_AP.setItemChecked (i, true);
					}
				}
				if (tabHost.getCurrentTab() == 1) {
					for (int i = 0; i < lv_WP.getAdapter().getCount(); i++) {
						lv_WP.setItemChecked (i, true);
					}
				}
				if (tabHost.getCurrentTab() == 2) {
					for (int i = 0; i < lv_AW.getAdapter().getCount(); i++) {
						lv_AW.setItemChecked (i, true);
					}
				}
				if (tabHost.getCurrentTab() == 3) {
					for (int i = 0; i < lv_PPM.getAdapter().getCount(); i++) {
						lv_PPM.setItemChecked (i, true);
					}
				}
			}
		});

		bt_Off_All = (Button) v.findViewById (R.id.bt_Off_All);
		bt_Off_All.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				// Same tab mapping as the button above, clearing the items instead of checking
				// them.
				if (tabHost.getCurrentTab() == 0) {
					for (int i = 0; i < lv_AP.getAdapter().getCount(); i++) {
						lv_AP.setItemChecked (i, false);
					}
				}
				if (tabHost.getCurrentTab() == 1) {
					for (int i = 0; i < lv_WP.getAdapter().getCount(); i++) {
						lv_WP.setItemChecked (i, false);
					}
				}
				if (tabHost.getCurrentTab() == 2) {
					for (int i = 0; i < lv_AW.getAdapter().getCount(); i++) {
						lv_AW.setItemChecked (i, false);
					}
				}
				if (tabHost.getCurrentTab() == 3) {
					for (int i = 0; i < lv_PPM.getAdapter().getCount(); i++) {
						lv_PPM.setItemChecked (i, false);
					}
				}
			}
		});

		// setCancelable(false) stops a back press or an outside touch from closing the dialog, so
		// it closes only through Save or Cancel.
		return new AlertDialog.Builder (getActivity())
			.setTitle (R.string.list_Of_Actions)
			.setView (v)
			.setPositiveButton (R.string.st_Save, new DialogInterface.OnClickListener () {
				public void onClick (DialogInterface dialog, int id) {
					for (int i = 0; i < lv_AP.getAdapter().getCount(); i++) {
						// A checked item is stored as true, and an unchecked item has its key
						// removed, so only enabled actions leave keys behind. For a three-item
						// list with only the middle item checked, act_AP_1 becomes true while
						// act_AP_0 and act_AP_2 are removed.
						if (!lv_AP.getCheckedItemPositions().valueAt (i)) {
							IxsaVio.Options.edit().remove ("act_AP_" + String.valueOf (i)).apply();
						} else {IxsaVio.Options.edit().putBoolean ("act_AP_" + String.valueOf (i), true).apply();}
					}
					// The other three lists are saved the same way under their own prefixes,
					// whichever tab is showing.
					for (int i = 0; i < lv_WP.getAdapter().getCount(); i++) {
						if (!lv_WP.getCheckedItemPositions().valueAt (i)) {
							IxsaVio.Options.edit().remove ("act_WP_" + String.valueOf (i)).apply();
						} else {IxsaVio.Options.edit().putBoolean ("act_WP_" + String.valueOf (i), true).apply();}
					}
					for (int i = 0; i < lv_AW.getAdapter().getCount(); i++) {
						if (!lv_AW.getCheckedItemPositions().valueAt (i)) {
							IxsaVio.Options.edit().remove ("act_AW_" + String.valueOf (i)).apply();
						} else {IxsaVio.Options.edit().putBoolean ("act_AW_" + String.valueOf (i), true).apply();}
					}
					for (int i = 0; i < lv_PPM.getAdapter().getCount(); i++) {
						if (!lv_PPM.getCheckedItemPositions().valueAt (i)) {
							IxsaVio.Options.edit().remove ("act_PPM_" + String.valueOf (i)).apply();
						} else {IxsaVio.Options.edit().putBoolean ("act_PPM_" + String.valueOf (i), true).apply();}
					}
				}
			})
			.setNegativeButton (R.string.st_Cancel, new DialogInterface.OnClickListener () {
				public void onClick (DialogInterface dialog, int id) {
					// Closes without writing anything, so whatever was toggled on screen is
					// discarded.
					dialog.cancel();
				}
			})
			.setCancelable (false)
			.create();
	}
}
