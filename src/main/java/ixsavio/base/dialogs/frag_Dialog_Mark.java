/*
 * Builds the mark settings dialog from IxsaVio.Options: two switches, name, type and tap spinners,
 * a prefix field and a label naming the mark database. Save writes each value, or removes its key
 * when the value equals the default used at load, so a missing key and the default read the same.
 * The static handler redraws the database label, the set button opens frag_Dialog_Set_DB_Mark, and
 * the Reset button beside the label clears name_Mark_DB and posts to the handler. The neutral
 * Reset removes the six keys that Save writes and leaves the database name alone.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Mark extends DialogFragment { 

	Switch sw_Mark_Vis, sw_Mark_BD;	
	EditText et_Prefix;
	Spinner sp_name, sp_type;	
	Spinner sp_tap;
	TextView tv_DB;
	
	ArrayList<Map<String, Object>> dataType;
	/**
	 * Static so code outside this instance can post to it; each onCreateDialog replaces it with
	 * one bound to the newest dialog.
	 */
	public static Handler handler;
	/**
	 * Drawables kept in step with R.array.wp_Type: type name x is drawn with type_image[x], and
	 * the build loop reads that array up to this array's length of 24.
	 */
	int[] type_image = {
			R.drawable.fix,
			R.drawable.fix_nr,
			R.drawable.ndb,
			R.drawable.ndb_dme,
			R.drawable.vor,
			R.drawable.dme,
			R.drawable.vor_dme,
			R.drawable.oprs,
			R.drawable.oprm,
			R.drawable.rsbn,
			R.drawable.rnav,
			R.drawable.rnav_nr,
			R.drawable.wpt,
			R.drawable.twpt,
			R.drawable.tacan,
			R.drawable.vortac,
			R.drawable.obst,
			R.drawable.obst_lt,
			R.drawable.desant,
			R.drawable.target,
			R.drawable.town_s,
			R.drawable.town_m,
			R.drawable.town_l,
			R.drawable.user			};
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_mark_button,
				new ScrollView(getActivity()),
				false);

		sw_Mark_Vis = ((Switch) view.findViewById(R.id.sw_Mark));
		sw_Mark_Vis.setChecked(IxsaVio.Options.getBoolean("GPS_btn_Mark", false));

		sw_Mark_BD = ((Switch) view.findViewById(R.id.sw_Mark_BD));
		sw_Mark_BD.setChecked(IxsaVio.Options.getBoolean("sw_Mark_no_BD", true));
		
		sp_name = (Spinner) view.findViewById(R.id.sp_Name); 
	    sp_name.setAdapter(new ArrayAdapter(getActivity(), 
	                                          android.R.layout.simple_spinner_item, 
	                                          getResources().getStringArray(R.array.mark_Names))
										{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextSize(18);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v =super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextSize(18);
				return v;
			}
		});
	    // The stored position is used directly, with no offset and default 0.
	    sp_name.setSelection(IxsaVio.Options.getInt("mark_WP_Name", 0));

	    sp_type = (Spinner) view.findViewById(R.id.sp_Type); 
		int pozT = 0;
		dataType = new ArrayList<Map<String, Object>>();

		// Rows come from the dataType maps: "image" holds an index into type_image rather than a
		// resource id, and "text" holds the type name with a leading space.
		SimpleAdapter adapterSPType = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder,
				new String[] { "image", "text" },
				new int[] { R.id.iv_item_pickfolder, R.id.tv_item_pickfolder })
		{

			@Override
			public void setViewImage(ImageView v, int value) {
				super.setViewImage(v, value);
				// The index is mapped to its drawable here, a negative value leaves whatever super
				// set, and every row gets a white background.
				if (value > -1) v.setImageResource(type_image[value]);
				v.setBackgroundColor(Color.WHITE);
			}
		};
		// pozT ends on the last entry equal to the saved mark_WP_Type (default "USER"), or stays 0
		// when no entry matches.
		for (int x = 0 ; x < type_image.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String str = getResources().getStringArray(R.array.wp_Type)[x];
			map.put("text", " ".concat(str));
			if (str.equals(IxsaVio.Options.getString("mark_WP_Type", "USER"))) {
				pozT = x;	
			}
			map.put("image", x);
			dataType.add(map);
		}
	    sp_type.setAdapter(adapterSPType);
	    sp_type.setSelection(pozT);

	    sp_tap = (Spinner) view.findViewById(R.id.sp_Tap); 
	    ArrayAdapter adapter_Tap = new ArrayAdapter(getActivity(), 
	                                          android.R.layout.simple_spinner_item, 
	                                          getResources().getStringArray(R.array.list_2_Tap_Mark)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextColor(Color.YELLOW);
				tv.setTextSize(18);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v =super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextColor(Color.YELLOW);
				tv.setTextSize(18);
				return v;
			}
		}; 
	    sp_tap.setAdapter(adapter_Tap);
	    // Stored index, default 0, the same convention as the name spinner.
	    sp_tap.setSelection(IxsaVio.Options.getInt("mark_2_Tap", 0));
	    
	    tv_DB = (TextView) view.findViewById(R.id.tv_DB);
	    
	    // Refreshes tv_DB only while the dialog exists and is showing, otherwise the message has
	    // no effect; returning false lets the Handler's own handleMessage run as well.
	    handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (getDialog() != null) if (getDialog().isShowing()) {				
					String name_SP_DB = IxsaVio.Options.getString("name_Mark_DB", "");
					// A missing or empty path shows the DB_not_Set text; otherwise only the last
					// path segment is shown, so "/a/b/marks.db" appears as "marks.db".
					if (name_SP_DB == null || name_SP_DB.length() <= 0){
						name_SP_DB = getString(R.string.DB_not_Set);
					} else name_SP_DB = new File(name_SP_DB).getName();
					tv_DB.setText(getString(R.string.opt_sw_Mark_Show_BD)
							.concat("\n")
							.concat(name_SP_DB)); 
				}
				return false;				
			}
		});
	    // Fills the label once at creation, through the same path later posts use.
	    handler.sendEmptyMessage(0);
	    
	    ((Button) view.findViewById(R.id.bt_set_DB)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new frag_Dialog_Set_DB_Mark().show(getFragmentManager(), "frag_Dialog_Set_DB_Mark");
			}
		});
	    
	    ((Button) view.findViewById(R.id.bt_Reset)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {		
				// Clears only the database path and reposts, so the label falls back to DB_not_Set
				// at once.
				IxsaVio.Options.edit().remove("name_Mark_DB").apply();
				handler.sendEmptyMessage(0);
			}
		});
	    
	    et_Prefix = (EditText) view.findViewById(R.id.et_Pref);
	    et_Prefix.setText(IxsaVio.Options.getString("mark_WP_Name_Prefix", "M-"));
	    
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.tl_opt_Mark)
		.setView(view)
		.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {				
				// GPS_btn_Mark loads with default false, so off is saved by removing the key and
				// on by storing true.
				if (!sw_Mark_Vis.isChecked()) {
					IxsaVio.Options.edit().remove("GPS_btn_Mark").apply();					
				} else IxsaVio.Options.edit().putBoolean("GPS_btn_Mark", true).apply();				
				// sw_Mark_no_BD loads with default true: a checked switch removes the key, an
				// unchecked one stores false.
				if (sw_Mark_BD.isChecked()) {
					IxsaVio.Options.edit().remove("sw_Mark_no_BD").apply();					
				} else IxsaVio.Options.edit().putBoolean("sw_Mark_no_BD", false).apply();				

				// Trims the leading space added when building the rows, so the stored text can
				// equal a wp_Type entry on the next load.
				IxsaVio.Options
				.edit()
				.putString("mark_WP_Type", 
						dataType.get(sp_type.getSelectedItemPosition()).get("text").toString().trim())
				.apply();
				
				// Empty text or the default "M-" removes the key, so the next load shows "M-"
				// again; any other text, such as "WP-", is stored as typed.
				if (et_Prefix.getText().length() >= 1 
						&& (!et_Prefix.getText().toString().equals("M-"))) {
					IxsaVio.Options
					.edit()
				.putString("mark_WP_Name_Prefix", et_Prefix.getText().toString())
				.apply();
				} else IxsaVio.Options.edit().remove("mark_WP_Name_Prefix").apply();

				// Position 0 matches the load default, so it is saved by removing the key.
				if (sp_name.getSelectedItemPosition() != 0) {
					IxsaVio.Options
					.edit()
					.putInt("mark_WP_Name", sp_name.getSelectedItemPosition())
					.apply();
				} else IxsaVio.Options.edit().remove("mark_WP_Name").apply();	
				
				if (sp_tap.getSelectedItemPosition() != 0) {
					IxsaVio.Options
					.edit()
					.putInt("mark_2_Tap", sp_tap.getSelectedItemPosition())
					.apply();
				} else IxsaVio.Options.edit().remove("mark_2_Tap").apply();
			}
		})
		.setNeutralButton(R.string.st_btn_Reset,
				new DialogInterface.OnClickListener() {
					// Removes every key Save writes, restoring the load defaults; name_Mark_DB is
					// kept.
					public void onClick(DialogInterface dialog, int which) {
						IxsaVio.Options.edit().remove("GPS_btn_Mark").apply();					
						IxsaVio.Options.edit().remove("sw_Mark_no_BD").apply();	
						IxsaVio.Options.edit().remove("mark_2_Tap").apply();
						IxsaVio.Options.edit().remove("mark_WP_Type").apply();
						IxsaVio.Options.edit().remove("mark_WP_Name_Prefix").apply();
						IxsaVio.Options.edit().remove("mark_WP_Name").apply();
				}
			}
		)		
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		 .setCancelable(false)
		 .create();
	}	
}
