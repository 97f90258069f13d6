/*
 * Builds the waypoint-lock dialog around the static gps_Map.bo_Lock_WP flags and the
 * num_item_zakrep mode, keeping both in step with their IxsaVio.Options keys. The mode spinner,
 * the list ticks and the two bulk buttons each write their key as soon as they change. When the
 * host activity is exactly gps_Map, they then ask it to refresh its map. The speed field is filled
 * from the lock_WP_W key through F.toV and read back through F.toV with the unit arguments
 * reversed, only in the OK handler.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * Dialog for choosing which GPS info items stay locked to a waypoint, the lock mode and a speed
 * value. Each change is written to IxsaVio.Options at once, except the speed value and the switch,
 * which are saved only by OK.
 */
public class frag_Dialog_Lock_WP extends DialogFragment {
	
	/**
	 * Multiple-choice list whose row positions match the indexes of gps_Map.bo_Lock_WP and the
	 * numeric suffix of the lock_WP<i> preference keys.
	 */
	ListView lv_Lock;
	Button bt_Set_All, bt_Off_All;
	EditText et_W;
	TextView tv_W;
	Switch sw_W;
	Spinner sp_Mode;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_lock_wp,
				new LinearLayout(getActivity()), false); 

	    sp_Mode = (Spinner) view.findViewById(R.id.sp_Mode);
	    ArrayAdapter adapter_FTYPE = new ArrayAdapter(getActivity(), 
	                                          android.R.layout.simple_spinner_item, 
	                                          getResources().getStringArray(R.array.zakrep_Mode))
	    											{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextColor(0xFF0080FF);
				tv.setTextSize(18);
				return v;
			}

			// Drop-down rows get the same blue 18sp styling as the closed spinner, built here from
			// super.getView.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v =super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextColor(0xFF0080FF);
				tv.setTextSize(18);
				return v;
			}
		}; 
	    
	    sp_Mode.setAdapter(adapter_FTYPE); 
	    sp_Mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The preference is one-based while spinner positions start at zero, so picking
				// the third entry (position 2) stores 3.
				gps_Map.num_item_zakrep = position + 1;
				IxsaVio.Options
				.edit()
				.putInt("num_item_zakrep", gps_Map.num_item_zakrep)
				.apply();
				// Exact class comparison, so a host that is a subclass of gps_Map or another
				// activity gets no redraw.
				if (getActivity().getClass().equals(gps_Map.class)) {
					((gps_Map) getActivity()).mapView.invalidate();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {			
			}    	
		});
	    // Reverses the +1 above: a stored 1, which is also the default, selects position 0.
	    sp_Mode.setSelection(IxsaVio.Options.getInt("num_item_zakrep", 1) - 1);
	    
	    tv_W = (TextView) view.findViewById(R.id.tv_W);
	    tv_W.setText(getString(R.string.GPS_Lock_WP_W).concat(", "+ F.getV(getActivity())));   	    
		et_W = (EditText) view.findViewById(R.id.et_W);
		// The lock_WP_W value, default 0, is passed to F.toV with "m/s" first and F.getV's result
		// second, then rounded, so the field shows a whole number.
		et_W.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("lock_WP_W", (float) 0.), "m/s", F.getV(getActivity())))));

		sw_W = (Switch) view.findViewById(R.id.sw_W);
		sw_W.setChecked(IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false));

		// The flags live in a static on gps_Map and are built only while still null, sized by the
		// bo_GPS_Info array, with each entry defaulting to true; an existing array is reused as it
		// is.
		if (gps_Map.bo_Lock_WP == null) {
			gps_Map.bo_Lock_WP = new boolean[getResources().getStringArray(R.array.bo_GPS_Info).length];
			for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
				gps_Map.bo_Lock_WP[i] = IxsaVio.Options.getBoolean("lock_WP" + i, true);
			}
		}
		
		lv_Lock = (ListView) view.findViewById(R.id.lv_Lock);
		lv_Lock.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.bo_GPS_Info)));
		lv_Lock.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Ticks come from the in-memory flag array rather than from the preferences, so the array
		// wins when the two differ.
		for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
			lv_Lock.setItemChecked(i, gps_Map.bo_Lock_WP[i]);
		}
		lv_Lock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Takes the value at this index of the list's checked-position array, then mirrors
				// it into the static flag and the lock_WP<position> key at once.
				boolean checked = lv_Lock.getCheckedItemPositions().valueAt(position);
				gps_Map.bo_Lock_WP[position] = checked;
				IxsaVio.Options
				.edit()
				.putBoolean("lock_WP" + position, checked)
				.apply();
                // Same refresh order as in both bulk buttons: check_All_Valid_Vids first, then
                // invalidate.
                if (getActivity().getClass().equals(gps_Map.class)) {
                	((gps_Map) getActivity()).check_All_Valid_Vids();
                	((gps_Map) getActivity()).mapView.invalidate();
                }
			}
		});
		
		bt_Set_All = (Button) view.findViewById(R.id.bt_Set_All);
		bt_Set_All.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each index gets its own edit().apply(), and its list tick is set in the same
				// pass, so rows match the array without rebuilding the adapter.
				for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
					gps_Map.bo_Lock_WP[i] = true;
					IxsaVio.Options
					.edit()
					.putBoolean("lock_WP" + i, true)
					.apply();
					lv_Lock.setItemChecked(i, true);
				}
                if (getActivity().getClass().equals(gps_Map.class)) {
                	((gps_Map) getActivity()).check_All_Valid_Vids();
                	((gps_Map) getActivity()).mapView.invalidate();
                }
			}
		});

		bt_Off_All = (Button) view.findViewById(R.id.bt_Off_All);
		bt_Off_All.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
					gps_Map.bo_Lock_WP[i] = false;
					IxsaVio.Options
					.edit()
					.putBoolean("lock_WP" + i, false)
					.apply();
					lv_Lock.setItemChecked(i, false);
				}
                if (getActivity().getClass().equals(gps_Map.class)) {
                	((gps_Map) getActivity()).check_All_Valid_Vids();
                	((gps_Map) getActivity()).mapView.invalidate();
                }
			}
		});
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.tl_GPS_Info)
		.setView(view)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty field becomes "0", and the trial parse below turns any
						// unparseable text into "0" too, so the parse at save cannot throw: "abc"
						// is saved as the converted value of 0.
						if (et_W.getText().length() < 1) et_W.setText("0");
						try {
							Double.parseDouble(et_W.getText().toString());
						} catch (NumberFormatException e) {
							et_W.setText("0");
						}
						// The unit arguments are swapped relative to the load, with F.getV's
						// result first and "m/s" second.
						IxsaVio.Options
						.edit()
						.putFloat("lock_WP_W", (float) F.toV(
								Double.parseDouble(et_W.getText().toString()), 
								F.getV(getActivity()), 
								"m/s"))
						.apply();
						
						// Like the speed value, the switch reaches Options only here, whereas list
						// and spinner changes were already written when made.
						IxsaVio.Options
						.edit()
						.putBoolean("lock_WP_Use_Default_W", sw_W.isChecked())
						.apply();

		                if (getActivity().getClass().equals(gps_Map.class)) {
		                	((gps_Map) getActivity()).mapView.invalidate();
		                }
					}
				}
		 )
		 .setCancelable(false)
		 .create(); 
	}
}
