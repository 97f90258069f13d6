/*
 * Collects wind observations of direction and speed in a dialog, lists them, and averages the
 * checked ones into one of two layer slots shown as radio button labels. Added entries are stamped
 * with the current height and time from gps_Map. The list positions and the veters indices stay
 * aligned because put_Data_in_Adapter rebuilds the adapter from veters in order. Deletion works in
 * two steps: entries are marked with an out-of-range azimuth, then filtered out on the next
 * rebuild.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.VETER;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Awerage_Wind extends DialogFragment implements OnClickListener {
	ArrayList<VETER> veters = new ArrayList<VETER>();
	Button bt_Add, bt_All, bt_Del, bt_Clear;
	ArrayAdapter<String> adapter;
	ListView lv;
	EditText et_Vet, et_U;
	TextView tv_Vet, tv_U;
	RadioButton rb_sloy_1, rb_sloy_2;
	/**
	 * Layer averages are held in internal units ("nav" degrees, km/h) and stay 0.0 until a layer
	 * is computed. They live in fields so onResume can redraw the labels.
	 */
	double sr_Vet_1 = 0.0, sr_U_1 = 0.0;
	double sr_Vet_2 = 0.0, sr_U_2 = 0.0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 LayoutInflater inflater = getActivity().getLayoutInflater();
		 View view=inflater.inflate(R.layout.dialog_average_wind, new LinearLayout(getActivity()), false);

		tv_Vet = (TextView)view.findViewById(R.id.tv_Vet);
		tv_Vet.setText(getActivity().getString(R.string.st_tv_Veter) + ", " +F.getVeter(this.getActivity()));
		tv_U = (TextView)view.findViewById(R.id.tv_U);
		tv_U.setText(getActivity().getString(R.string.st_tv_U) + ", " +F.getU(this.getActivity()));
		
		et_Vet = (EditText)view.findViewById(R.id.et_Vet);
		et_U = (EditText)view.findViewById(R.id.et_U);
		
		bt_Add = (Button)view.findViewById(R.id.bt_Add);
		bt_Add.setOnClickListener(this);
		
		bt_Del = (Button)view.findViewById(R.id.bt_Del);
		bt_Del.setOnClickListener(this);
		
		bt_All = (Button)view.findViewById(R.id.bt_Set_All);	
		bt_All.setOnClickListener(this);
		
		bt_Clear = (Button)view.findViewById(R.id.bt_Clear);
		bt_Clear.setOnClickListener(this);

		rb_sloy_1 = (RadioButton)view.findViewById(R.id.rb_sl1);
		rb_sloy_2 = (RadioButton)view.findViewById(R.id.rb_sl2);
		
		lv = (ListView)view.findViewById(R.id.lv);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
		
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		
		// The list uses multiple choice, so by the time this runs the tap has already toggled the
		// item's check. The average is therefore recomputed from the new selection.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
		                getAverageWind();
	        }
	    });	
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.st_tv_Des_Vet)
		 .setView(view)
         .setPositiveButton(R.string.st_Close,
           new DialogInterface.OnClickListener() {
            // Because setCancelable(false) stops the back key from closing the dialog, this button
            // is the way to close it.
            public void onClick(DialogInterface dialog, int id) {
             dialog.cancel();
            }
           }).setCancelable(false).create();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
		// Rebuilding the list and labels here picks up any change in the unit settings since the
		// values were last shown.
		put_Data_in_Adapter();
		rb_sloy_1.setText(getActivity().getString(R.string.st_Sloy_1)+" "+
		(" " + Math.round(F.toVeter(sr_Vet_1, "nav",F.getVeter(this.getActivity())))
		+ "°(" + F.getVeter(this.getActivity()) + ") - " + 
		(Math.round(F.toU(sr_U_1,"km/h",F.getU(this.getActivity())))) + F.getU(this.getActivity())) );
		
		rb_sloy_2.setText(getActivity().getString(R.string.st_Sloy_2)+" "+
		(" " + Math.round(F.toVeter(sr_Vet_2, "nav",F.getVeter(this.getActivity())))
		+ "°(" + F.getVeter(this.getActivity()) + ") - " + 
		(Math.round(F.toU(sr_U_2,"km/h",F.getU(this.getActivity())))) + F.getU(this.getActivity())) );
	}	

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.bt_Add:
					// The entry is added only when both fields are non-empty. Otherwise the click
					// does nothing.
					if((et_Vet.getText().toString().length() >= 1) && 
						(et_U.getText().toString().length() >= 1)){
							// Values are stored in internal units ("nav" direction, km/h) and
							// converted back for display using the current unit settings, so
							// changing units later does not corrupt stored entries. Double.valueOf
							// throws on input that is not a number, such as a lone ".", and such
							// input adds nothing.
							try {
							veters.add(new VETER(
							F.toVeter(Double.valueOf(et_Vet.getText().toString()),F.getVeter(this.getActivity()),"nav"),
							F.toU(Double.valueOf(et_U.getText().toString()),F.getU(this.getActivity()),"km/h"),
							gps_Map.cur_H,
							gps_Map.cur_T_mc,
							"H="+Math.round((gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH) + getString(R.string.st_m)));
						put_Data_in_Adapter();
							} catch (NumberFormatException e) {
							}
					};
					break;
				case R.id.bt_Del:
					SparseBooleanArray checked = lv.getCheckedItemPositions();
					for (int i = 0; i < checked.size(); i++) {
						if (checked.valueAt(i)) {
							int val = checked.keyAt(i);
							// mark for removal; put_Data_in_Adapter drops entries with azimuth > 360
							if(val <= lv.getCount()-1) veters.get(val).set_Az(400.0);
						}
					}
					// Removal shifts later entries up, so the old checked positions would point at
					// different entries. All checks are cleared first, which also leaves the
					// recomputed average at zero for the current layer.
					for (int i = 0; i < lv.getCount(); i++) {
						lv.setItemChecked(i, false);
					}
					put_Data_in_Adapter();
					getAverageWind();
					break;
				case R.id.bt_Set_All:
					for (int i = 0; i < lv.getAdapter().getCount(); i++) {
						lv.setItemChecked(i, true);
					}
					getAverageWind();
					break;
				case R.id.bt_Clear:
						et_Vet.setText("");
						et_U.setText("");
					break;
				default:
					break;
		 }
	}
	
	/**
	 * The direction is averaged as a vector sum of unit vectors, not as the mean of angles. For
	 * 350° and 10°, the cosine sum is about 1.97 and the sine sum is 0, so atan2 gives 0°, where a
	 * plain mean would give 180°. Speed is the arithmetic mean, so 10 and 20 km/h give 15.
	 */
	void getAverageWind(){
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		double sr_Vet_C = 0.0, sr_Vet_S = 0.0,sr_U = 0.0,n = 0.0;
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				int val = checked.keyAt(i);
				// This skips checked positions beyond the current list, which can remain after
				// entries are removed.
				if(val <= lv.getCount()-1){
				n += 1.0;
				sr_Vet_C += Math.cos(Math.toRadians(veters.get(val).get_Az()));
				sr_Vet_S += Math.sin(Math.toRadians(veters.get(val).get_Az()));
				sr_U += veters.get(val).get_U();
				}
			}
		}
		// Only the layer whose radio button is selected is overwritten, and the other keeps its
		// earlier value. With nothing checked, n is 0, so the layer is reset to 0 and no division
		// by zero happens.
		if(rb_sloy_1.isChecked()){
			sr_U_1 = 0.0;
			sr_Vet_1 = 0.0;
			if(n > 0.0) {
				// atan2 returns a value between -180 and 180 degrees before it is passed to
				// F.to360.
				sr_Vet_1 = F.to360(Math.toDegrees(Math.atan2(sr_Vet_S, sr_Vet_C)));
				sr_U_1 = sr_U/n;
			}
			rb_sloy_1.setText(getActivity().getString(R.string.st_Sloy_1)+" "+
			(" " + Math.round(F.toVeter(sr_Vet_1, "nav",F.getVeter(this.getActivity())))
			+ "°(" + F.getVeter(this.getActivity()) + ") - " + 
			(Math.round(F.toU(sr_U_1,"km/h",F.getU(this.getActivity())))) + F.getU(this.getActivity())) );
		}
		if(rb_sloy_2.isChecked()){
			sr_U_2 = 0.0;
			sr_Vet_2 = 0.0;
			if(n > 0.0){
				sr_Vet_2 = F.to360(Math.toDegrees(Math.atan2(sr_Vet_S, sr_Vet_C)));
				sr_U_2 = sr_U/n;					
			}
			rb_sloy_2.setText(getActivity().getString(R.string.st_Sloy_2)+" "+
			(" " + Math.round(F.toVeter(sr_Vet_2, "nav",F.getVeter(this.getActivity())))
			+ "°(" + F.getVeter(this.getActivity()) + ") - " + 
			(Math.round(F.toU(sr_U_2,"km/h",F.getU(this.getActivity())))) + F.getU(this.getActivity())) );
		}
	}
	
	void put_Data_in_Adapter(){
		// The adapter is created in onCreateDialog, so an earlier call has no list to fill.
		if(adapter == null) return;
		adapter.clear();
		// The loop walks backward so that removing an entry does not shift the ones still to be
		// checked.
		for(int i = veters.size() - 1; i > -1; i--)
			if(veters.get(i).get_Az() > 360.0) veters.remove(i);
		
		for(VETER vet: veters){
			adapter.add(
					(Math.round(F.toVeter(vet.get_Az(),"nav",F.getVeter(this.getActivity()))))
					+ "° - " + 
					(Math.round(F.toU(vet.get_U(),"km/h",F.getU(this.getActivity())))) + F.getU(this.getActivity()) + " " +
					"["+vet.get_Info()+"]");
		}
	}
	
}
