/*
 * Builds the dialog that adds an airport to, or edits one in, a navigation database chosen from
 * gps_Map.nav_dbs. init must run first: it stores the arguments in the static bundle, and
 * onCreateDialog reads "id", "dbs", "Lat", "Lon" and "show_GP" from it. The dialog fills its
 * fields either from an existing database row or from the given coordinates. It then loads runway
 * ends and frequency rows into static lists, which the static put_Data_to_* methods copy into the
 * spinners. Save builds an AP from the fields and lists and passes it to
 * load_Objects.add_AP_to_DB. onSaveInstanceState stores the bundle and typed text so a rebuild can
 * restore them.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

public class frag_Dialog_Add_AP extends DialogFragment {

	//STATIC--------------------
	static Bundle bun;

	/**
	 * Runway ends of the airport being edited, kept in display order. On save, entry i is written
	 * to ap.RWEs[i]. The Add button refuses a new entry once 25 are present.
	 */
	static ArrayList<RWE> al_rwes = new ArrayList<>();

	/**
	 * Frequency rows, each as {name, frequency, note}. They are shown and saved as "name:
	 * frequency (note)".
	 */
	static ArrayList<String[]> al_com	= new ArrayList<>();

	/**
	 * The adapters are static so the static put_Data_to_* methods can reach them. Each
	 * onCreateDialog replaces them with new adapters.
	 */
	static ArrayAdapter<String> a_rwe;
	static ArrayAdapter<String> a_com;
	// ends STATIC--------------

	int id_ap;
	/**
	 * Coordinate format passed to F.DegToStr. It is 1-based, since it is also used as GP_format -
	 * 1 to index R.array.GP_opt.
	 */
	int GP_format;

	ImageView iv_Icon;

	Spinner sp_Type;
	Spinner sp_Usage;
	Spinner sp_Show_AP;
	Spinner sp_Show_RWY;
	Spinner sp_rwe;
	Spinner sp_Com;
	Spinner sp_dbs;

	EditText etID;
	EditText etName;
	EditText etTown;
	EditText etLat;
	EditText etLon;
	EditText etH;
	EditText etInfo;
	EditText etUTC;

	TextView tvH;

	Switch sw_Edit;

	/**
	 * Index into gps_Map.nav_dbs of the database that is read and written. It starts from the
	 * bundle and follows the database spinner.
	 */
	int dbs;
	ArrayAdapter<String> a_dbs;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A throwaway LinearLayout is passed as parent with attach false, so the layout params
		// resolve without the view being attached anywhere.
		@SuppressLint("InflateParams") View d_View = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_ap, new LinearLayout(getActivity()), false);

		// The preference holds a 0-based string, so the default "0" gives format 1 and "1" gives
		// format 2. An empty value gives 0.
		String txt = IxsaVio.Options.getString("lpGP", "0");

		if (txt != null && !txt.isEmpty())
			GP_format = Integer.parseInt(txt) + 1;
		else
			GP_format = 0;

		etID = d_View.findViewById(R.id.et_apID);
		etName   = d_View.findViewById(R.id.et_apName);
		etTown   = d_View.findViewById(R.id.et_apTown);
		etLat = d_View.findViewById(R.id.et_apLat);
		etLon = d_View.findViewById(R.id.et_apLon);
		etH   = d_View.findViewById(R.id.et_apH);
		etInfo   = d_View.findViewById(R.id.et_apInfo);
		etUTC   = d_View.findViewById(R.id.et_UTC);

		tvH   = d_View.findViewById(R.id.tv_apH);

		tvH.setText(getString(R.string.st_tv_dM_H).concat(", ").concat(F.getH(getActivity())));

		// The static lists still hold the entries only when the static bundle is still set.
		boolean keep_Lists = bun != null && savedInstanceState != null && savedInstanceState.size() > 0;

		// On a rebuild, the saved state replaces the static bundle. The bundle then carries the
		// init arguments and also the coordinates parsed from the text (see onSaveInstanceState).
		if (savedInstanceState != null && savedInstanceState.size() > 0) {
			bun = new Bundle();
			bun.putAll(savedInstanceState);

			etID.setText(bun.getString("etID",""));
			etName.setText(bun.getString("etName",""));
			etTown.setText(bun.getString("etTown",""));
			etLat.setText(bun.getString("etLat",""));
			etLon.setText(bun.getString("etLon",""));
			etH.setText(bun.getString("etH",""));
			etInfo.setText(bun.getString("etInfo",""));
			etUTC.setText(bun.getString("etUTC",""));
		}

		dbs = bun.getInt("dbs", 0);
		// An id of -1 means a new airport, and that selects the add branch below.
		id_ap  = bun.getInt("id", -1);

		sp_dbs = d_View.findViewById(R.id.sp_NameDB);
		a_dbs = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item) {		
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				View v = super.getView(position, convertView, parent);		
				((TextView) v).setTextSize(22);
				return v; }

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent){

				View v =super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				return v; }  	
		};
		// Spinner positions match nav_dbs indexes, so the selected position can be used directly
		// as dbs. Only the file name of each database path is shown.
		for (int i = 0; i < gps_Map.nav_dbs.size(); i++) a_dbs.add((new File(gps_Map.nav_dbs.get(i).getPath())).getName());

		sp_dbs.setAdapter(a_dbs);
		sp_dbs.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int dbs, long arg3) {
				// The parameter shadows the field, so the outer instance is named explicitly.
				frag_Dialog_Add_AP.this.dbs = dbs;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		sp_dbs.setSelection(dbs);

		iv_Icon = d_View.findViewById(R.id.iv_ap_Icon);
		sp_Show_AP = d_View.findViewById(R.id.sp_Show_AP);
		sp_Show_RWY = d_View.findViewById(R.id.sp_Show_RWY);
		sp_Type= d_View.findViewById(R.id.sp_Type);
		// The icon depends on both Type and Usage, so a change in either spinner redraws it.
		sp_Type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setIcon();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		sp_Usage= d_View.findViewById(R.id.sp_Usage);
		sp_Usage.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setIcon();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		// Closed spinners show 18sp white text, and dropdown rows show 18sp text only.
		a_com = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item) {

			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
	 	        ((TextView) v).setTextSize(18);
	 	        ((TextView) v).setTextColor(Color.WHITE);

	 	        return v;
	 	    }
			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent){

				View v =super.getView(position, convertView, parent);
	 	        ((TextView) v).setTextSize(18);

	 	        return v;
	 	    }};

		a_rwe = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item) {

			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(18);
				((TextView) v).setTextColor(Color.WHITE);

				return v; }

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent){

				View v =super.getView(position, convertView, parent);
				((TextView) v).setTextSize(18);

				return v;
			}};

		sp_rwe = d_View.findViewById(R.id.sp_RWE);
		sp_Com = d_View.findViewById(R.id.sp_Com);	 	
		sp_Com.setAdapter(a_com);
		sp_rwe.setAdapter(a_rwe);

		setIcon();

		Button bt_AddRWY = d_View.findViewById(R.id.bt_ap_Add);
		bt_AddRWY.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// More than 24 entries means 25 already exist, so adding is refused with a red
				// toast.
				if (al_rwes.size() > 24) {
					myToast.make_Red(getActivity(), R.string.DB_max_RWE, Toast.LENGTH_LONG).show();
					return;
				}

				// -1 asks the runway dialog for a new entry. The Edit button passes the selected
				// index instead.
				frag_Dialog_Add_RWE.init(-1);

				DialogFragment newFragment = new frag_Dialog_Add_RWE();
				newFragment.show(getFragmentManager(), "frag_Dialog_Add_RWE");
			}
		});

		Button bt_EdtRWY = d_View.findViewById(R.id.bt_ap_Edit);
		bt_EdtRWY.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				frag_Dialog_Add_RWE.init(sp_rwe.getSelectedItemPosition());

				DialogFragment newFragment = new frag_Dialog_Add_RWE();
				newFragment.show(getFragmentManager(), "frag_Dialog_Add_RWE");
			}
		});

		Button bt_Del = d_View.findViewById(R.id.bt_ap_Del);   
		bt_Del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The position is negative when the spinner is empty, and remove would then throw.
				if (sp_rwe.getSelectedItemPosition() < 0) return;

				al_rwes.remove(sp_rwe.getSelectedItemPosition());
				put_Data_to_RWE();
			}
		});

		Button bt_Add_Com = d_View.findViewById(R.id.bt_com_Add);
		bt_Add_Com.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				frag_Dialog_Add_Com.init(-1);

				DialogFragment newFragment = new frag_Dialog_Add_Com();
				newFragment.show(getFragmentManager(), "frag_Dialog_Add_Com");
			}
		});

		Button bt_Edt_Com = d_View.findViewById(R.id.bt_com_Edit);
		bt_Edt_Com.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				frag_Dialog_Add_Com.init(sp_Com.getSelectedItemPosition());

				DialogFragment newFragment = new frag_Dialog_Add_Com();
				newFragment.show(getFragmentManager(), "frag_Dialog_Add_Com");
			}
		});

		Button bt_Del_Com = d_View.findViewById(R.id.bt_com_Del);
		bt_Del_Com.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (sp_Com.getSelectedItemPosition() < 0) return;

				al_com.remove(sp_Com.getSelectedItemPosition());
				put_Data_to_Com();
			}
		});

		Button bt = d_View.findViewById(R.id.bt_Convert_GP);
		// The label names the current format. For example, GP_format 1 reads entry 0 of GP_opt.
		bt.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button cycles 1 → 2 → 5 → 1: from 2 the step to 3 jumps to 5, and from 5 the
				// step to 6 wraps to 1. Starting from 3 it goes 3 → 4 → 5.
				GP_format++;

				if (GP_format == 3) GP_format = 5;
				if (GP_format == 6) GP_format = 1;

				((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

				// Empty fields become "0" so that F.parseDeg has text to read before the value is
				// reformatted.
				if (etLat.getText().length() < 1) etLat.setText("0");
				if (etLon.getText().length() < 1) etLon.setText("0");

				// Each coordinate is parsed from its current text and written back in the new
				// format.
				etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
				etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
			}
		});

		sw_Edit = d_View.findViewById(R.id.sw_Edit);
		sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				set_Enabled_LatLon();
			}
		});
		// The switch state is restored only on a rebuild. setChecked calls the listener only when
		// the state changes.
		if (savedInstanceState != null && savedInstanceState.size() > 0) sw_Edit.setChecked(bun.getBoolean("sw_Edit",false));

		Button bt_H = d_View.findViewById(R.id.bt_H);
		bt_H.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Latitude and longitude are joined with a space and parsed as one point. A null
				// result means the text could not be read.
				GeoPoint GP = F.parseGP(etLat.getText().toString() + " " + etLon.getText().toString());

				if (GP == null) {
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
					return;
				}

				// -9999 marks "no height". Each altitude database is tried in order, and the first
				// value above -5000 is taken.
				double dH = -9999;

				if (gps_Map.alt_dbs != null)
					for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
						dH = gps_Map.alt_dbs.get(i).getAlt(GP.getLatitude(), GP.getLongitude());
	
						if (dH > -5000) break;
					}

				// The height in metres is converted to the display unit and rounded. If no
				// database gave a value, the field is cleared.
				etH.setText(dH > -5000 ? "" + Math.round(F.toH(dH, "m",  F.getH(getActivity()))) : "");
			}
		});

		// The lists are static and shared with the runway and frequency dialogs, so they are reset
		// before every new load, but kept across a rebuild, to avoid carrying entries over from a previous airport.
		if (!keep_Lists) al_com.clear();
		if (!keep_Lists) al_rwes.clear();

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		// For a new airport, the height is looked up at gps_Map.cur_GP, not at the Lat/Lon from
		// the bundle.
		if (id_ap < 0) {
			adb.setTitle(R.string.GPS_Add_AP_Dialog_Title);

			double dH = -9999;

			if (gps_Map.alt_dbs != null)
				for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
					dH = gps_Map.alt_dbs.get(i).getAlt(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());

					if (dH > -5000) break;
				}

			etH.setText(dH > -5000 ? "" + Math.round(F.toH(dH, "m",  F.getH(getActivity()))) : "");

			etLat.setText(F.DegToStr(bun.getDouble("Lat", 0), GP_format, false));
			etLon.setText(F.DegToStr(bun.getDouble("Lon", 0), GP_format, false));

			// When show_GP is false, the coordinate rows, the format button and the edit switch
			// are hidden.
			if (!bun.getBoolean("show_GP", true)) {
				((LinearLayout)d_View.findViewById(R.id.et_L_Line_1)).setVisibility(View.GONE);
				((LinearLayout)d_View.findViewById(R.id.et_L_Line_5)).setVisibility(View.GONE);

				bt.setVisibility(View.GONE);
				sw_Edit.setVisibility(View.GONE);
			}
		} else {
			adb.setTitle(R.string.GPS_Edit_AP_Dialog_Title);
	 		// Airports columns used below: 1 ID, 2 name, 3 town, 4 lat, 5 lon, 6 height in metres,
	 		// 7 type, 8 usage, 9 info, 10 frequencies, 11 UTC, 12 show code.
	 		Cursor cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = " + id_ap, null);

	 		if (cur.moveToFirst()) {
	 	 		sp_dbs.setEnabled(false);

				etID.setText(cur.getString(1));
				etName.setText(cur.getString(2));
				etTown.setText(cur.getString(3));
				// Coordinates are filled only into empty fields, so text restored from a rebuild
				// wins.
				if (etLat.getText().length() < 1) etLat.setText(F.DegToStr(Double.parseDouble(cur.getString(4)), GP_format, false));
				if (etLon.getText().length() < 1) etLon.setText(F.DegToStr(Double.parseDouble(cur.getString(5)), GP_format, false));
				etH.setText(String.valueOf(Math.round(F.toH(cur.getInt(6), "m", F.getH(getActivity())))));
				etInfo.setText(cur.getString(9));
				etUTC.setText(cur.getString(11));

				sp_Type.setSelection(0);
				// Later matches override earlier ones. "CivMil" upper-cases to "CIVMIL": it first
				// matches MIL (1) and then CIV and MIL (2), so it ends at 2.
				if (cur.getString(7).toUpperCase(Locale.getDefault()).contains("MIL")) sp_Type.setSelection(1);
				if (cur.getString(7).toUpperCase(Locale.getDefault()).contains("CIV") && cur.getString(7).toUpperCase(Locale.getDefault()).contains("MIL")) sp_Type.setSelection(2);
				if (cur.getString(7).toUpperCase(Locale.getDefault()).contains("DOS")) sp_Type.setSelection(3);
				if (cur.getString(7).toUpperCase(Locale.getDefault()).contains("AON")) sp_Type.setSelection(4);
				if (cur.getString(7).toUpperCase(Locale.getDefault()).contains("USER")) sp_Type.setSelection(5);

				sp_Usage.setSelection(0);
				if (cur.getString(8).toUpperCase(Locale.getDefault()).contains("HEL")) sp_Usage.setSelection(1);
				if (cur.getString(8).toUpperCase(Locale.getDefault()).contains("SEA")) sp_Usage.setSelection(2);
				// The show code packs two digits. For example, 12 means airport option 1 and
				// runway option 2. It is the inverse of ap.show at save.
				sp_Show_RWY.setSelection(cur.getInt(12) % 10);
				sp_Show_AP.setSelection(cur.getInt(12) / 10);

				setIcon();

				// Each line is split by three patterns: the text before the first colon, the first
				// three digits with an optional dot and up to three more digits, and the text in
				// the first parentheses. For example, "TWR: 118.100 (note)" gives {"TWR",
				// "118.100", "note"}. A part that does not match stays "". On a rebuild the list
				// already kept is not parsed again.
				if (!keep_Lists && cur.getString(10).length() > 0) {
					String[] array = cur.getString(10).split("\n");

					for (String row : array) {
						String[] parts = new String[3];
						parts[0] = ""; 

						Matcher mat = Pattern.compile("(.+?):").matcher(row);
						if (mat.find()) parts[0] = mat.group(1);

						parts[1] = ""; 
						mat = Pattern.compile("\\d\\d\\d\\.?\\d?\\d?\\d?").matcher(row);
						if (mat.find()) parts[1] = mat.group();

						parts[2] = ""; 
						mat = Pattern.compile("\\((.+?)\\)").matcher(row);
						if (mat.find()) parts[2] = mat.group(1);

						al_com.add(parts);
					}
				}
				// Runs even when the list was kept, so the new adapter shows the kept entries.
				put_Data_to_Com();

				RWE rwe;
				// Runway ends are linked by the airport's column 0. Columns 2 to 11 map to the RWE
				// fields below.
				Cursor curs = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur.getString(0), null);

				if (!keep_Lists && curs.moveToFirst()) {
					do {	
						rwe = new RWE();
						rwe.iD   = curs.getString(2);
						rwe.GP   = new GeoPoint(curs.getDouble(3), curs.getDouble(4));
						rwe.H    = curs.getDouble(5);
						rwe.L    = curs.getInt(6);
						rwe.UNG  = curs.getString(7);
						rwe.MK   = curs.getInt(8);
						rwe.IK   = curs.getDouble(9);
						rwe.dL  = curs.getInt(10);
						rwe.Info = curs.getString(11);

						al_rwes.add(rwe);
					}
					while (curs.moveToNext());
				}

				curs.close();
			}
			else id_ap = -1;

			cur.close();
		}

		// Used only when nothing was loaded. Map touch points are paired in order, (0,1), (2,3)
		// and so on; an odd last point is ignored.
		if (gps_Map.touch_RWEs.size() > 1 && al_rwes.size() <1) {
			for (int i = 0; i < gps_Map.touch_RWEs.size() / 2; i++) {
				RWE rwe1 = gps_Map.touch_RWEs.get(i * 2);
				RWE rwe2 = gps_Map.touch_RWEs.get(i * 2 + 1);

				// The ends are swapped so that the bearing from the first end to the second is at
				// most 180. For example, a bearing of 270 becomes 90 after the swap. The second
				// end's course is then the first end's course plus 180.
				if (rwe1.GP.bearingTo(rwe2.GP) > 180) {
					GeoPoint gp = new GeoPoint(rwe2.GP);
					rwe2.GP = new GeoPoint(rwe1.GP);
					rwe1.GP = new GeoPoint(gp);
				}

				double dIK = rwe1.GP.bearingTo(rwe2.GP);
				// osmdroid's distanceTo returns whole metres, and that value is used as the runway
				// length.
				int iL = rwe1.GP.distanceTo(rwe2.GP);
				rwe1.IK = dIK;
				rwe1.L = iL;
				rwe2.IK = dIK + 180;
				rwe2.L = iL;

				// Magnetic variation is computed at the first end, at altitude 0, for the map's
				// current date, using the WMM model. Both ends subtract the same value.
				double dMK = F.magVar(rwe1.GP.getLatitude(), rwe1.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);

				rwe1.MK = (int) Math.round(F.to360(rwe1.IK - dMK));
				rwe2.MK = (int) Math.round(F.to360(rwe2.IK - dMK));

				// The identifier is the magnetic course divided by 10, rounded and padded to two
				// digits. For example, MK 87 gives 8.7, which rounds to 9 and becomes "09", and MK
				// 267 gives "27".
				int iI = Math.round((float) rwe1.MK / 10);
				rwe1.iD = (iI < 10 ? "0" : "") + iI;

				// The element at i * 2 + 1 is the same object as rwe2, so this reads rwe2.MK.
				iI = Math.round((float) gps_Map.touch_RWEs.get(i * 2 + 1).MK / 10);
				rwe2.iD = (iI < 10 ? "0" : "") + iI;

				rwe1.Info = "RWY" + rwe1.iD + ": L-" + rwe1.L + getString(R.string.st_m);
				rwe2.Info = "RWY" + rwe2.iD + ": L-" + rwe2.L + getString(R.string.st_m);
			}
			// The list becomes a new list holding the same RWE objects as touch_RWEs. The save
			// clears touch_RWEs itself, not these objects.
			al_rwes = new ArrayList<>(gps_Map.touch_RWEs);
		}

		put_Data_to_RWE();

		adb.setView(d_View);

		final DialogInterface.OnClickListener save_AP = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				//Проверки не пройдены
				if (etID.getText().length() < 1) {
					// Save shows a red toast and returns while the ID is empty, and the dialog
					// stays open.
					myToast.make_Red(getActivity(), R.string.DB_err_add_AP, Toast.LENGTH_LONG).show();
					return;
				}
						
				// The path of the database used is stored in preferences under last_DB_Use.
				IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(dbs).getPath()).apply();
				
				AP ap = new AP();
				// This placeholder point is replaced by the position chosen further down.
				ap.GP    = new GeoPoint(0d, 0d);
				ap.iD    = etID.getText().toString();
				ap.Name  = etName.getText().toString();
				// A missing name falls back to the ID, and a missing town falls back to the name,
				// so an entry with only an ID fills all three.
				if (ap.Name.length() < 1) ap.Name = ap.iD;
				ap.Town  = etTown.getText().toString();
				if (ap.Town.length() < 1) ap.Town = ap.Name;
				ap.Info  = etInfo.getText().toString();
				ap.UTC   = etUTC.getText().toString();
				// Packs the two spinner positions as tens and units. For example, airport 1 and
				// runway 2 give 12, the form read back from column 12.
				ap.show  = sp_Show_AP.getSelectedItemPosition() * 10 + sp_Show_RWY.getSelectedItemPosition();

				if (etH.getText().length() < 1) etH.setText("0");
				// Height is typed in the display unit and stored in metres; an empty field is
				// saved as 0. A lone "." or "-" is reported and nothing is saved.
				try {
					ap.H  = (int) Math.round(F.toH(Double.valueOf(etH.getText().toString()), F.getH(getActivity()), "m"));
				} catch (NumberFormatException e) {
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
					return;
				}

				// These type names are the ones matched by substring when a row is loaded for
				// editing.
				if (sp_Type.getSelectedItemPosition()   == 0) ap.Type = "Civil";
				if (sp_Type.getSelectedItemPosition()   == 1) ap.Type = "Military";
				if (sp_Type.getSelectedItemPosition()   == 2) ap.Type = "CivMil";
				if (sp_Type.getSelectedItemPosition()   == 3) ap.Type = "DOS";
				if (sp_Type.getSelectedItemPosition()   == 4) ap.Type = "AON";
				if (sp_Type.getSelectedItemPosition()   == 5) ap.Type = "User";

				// Usage position 0 leaves ap.Usage as the AP object sets it.
				if (sp_Usage.getSelectedItemPosition() == 1) ap.Usage = "Helicopter";
				if (sp_Usage.getSelectedItemPosition() == 2) ap.Usage = "Seabase";

				// Rows are rebuilt in the same "name: frequency (note)" form that the loader
				// parses. trim drops the final newline.
				StringBuilder sb = new StringBuilder();
				for (String[] parts: al_com) {
					sb.append(parts[0]).append(": ").append(parts[1]).append(" (").append(parts[2]).append(")\n");
				}
				ap.Com = sb.toString().trim();

				double dLat = 0, dLon = 0;
				for (int i = 0; i < al_rwes.size(); i++) {
					ap.RWEs[i] = al_rwes.get(i);				

					dLat += al_rwes.get(i).GP.getLatitude();
					dLon += al_rwes.get(i).GP.getLongitude();				
				}
				dLat /= al_rwes.size();
				dLon /= al_rwes.size();

				// Position choice: with the switch off, the bundle coordinates are used. With it
				// on, the typed coordinates are used when both are present. If either is empty,
				// the bundle coordinates are used when there are fewer than two runway ends, and
				// otherwise the mean of all runway ends.
				if (!sw_Edit.isChecked()) 
					ap.GP = new GeoPoint(bun.getDouble("Lat", gps_Map.cur_GP.getLatitude()), bun.getDouble("Lon", gps_Map.cur_GP.getLongitude()));
				else if (etLat.getText().length() >= 1 && etLon.getText().length() >= 1)
					ap.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
				else if (al_rwes.size() < 2) 
					ap.GP = new GeoPoint(bun.getDouble("Lat", gps_Map.cur_GP.getLatitude()), bun.getDouble("Lon", gps_Map.cur_GP.getLongitude()));
				else 
					ap.GP = new GeoPoint(dLat, dLon);

				// id_ap -1 means insert; otherwise it is the row to update.
				load_Objects.add_AP_to_DB(gps_Map.nav_dbs.get(dbs), ap, id_ap);

				// The touch points are cleared and the map is redrawn. The near-objects dialog, if
				// open, is sent message 0.
				gps_Map.touch_RWEs.clear();
				((gps_Map) getActivity()).mapView.invalidate();
				if(frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		};
		adb.setPositiveButton(R.string.st_Save, save_AP);

		adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Back and touches outside do not close the dialog; only the two buttons do.
		adb.setCancelable(false);

		// The Save button closes the dialog only when the entries pass the checks.
		return F.keepOpen(adb.create(), save_AP);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The bundle is copied first so that the init arguments survive. Lat and Lon are then
		// replaced with the parsed text, so a rebuild uses the edited coordinates.
		outState.putAll(bun);
		outState.putString("etID",etID.getText().toString());
		outState.putString("etName",etName.getText().toString());
		outState.putString("etTown",etTown.getText().toString());
		outState.putString("etLat",etLat.getText().toString());
		outState.putDouble("Lat",F.parseDeg(etLat.getText().toString()));
		outState.putString("etLon",etLon.getText().toString());
		outState.putDouble("Lon",F.parseDeg(etLon.getText().toString()));
		outState.putString("etH",etH.getText().toString());
		outState.putString("etInfo",etInfo.getText().toString());
		outState.putString("etUTC",etUTC.getText().toString());
		outState.putBoolean("sw_Edit",sw_Edit.isChecked());
	}

	/**
	 * Shows the icon for the Type and Usage pair. Types 3 and 4 have one icon whatever the usage.
	 * Types 0, 1, 2 and 5 each have a plain, a helicopter and a sea icon.
	 */
	void setIcon() {

		if (sp_Type.getSelectedItemPosition()   == 0 && sp_Usage.getSelectedItemPosition() == 0) iv_Icon.setImageResource(R.drawable.ap_civ);
		if (sp_Type.getSelectedItemPosition()   == 1 && sp_Usage.getSelectedItemPosition() == 0) iv_Icon.setImageResource(R.drawable.ap_mil);
		if (sp_Type.getSelectedItemPosition()   == 2 && sp_Usage.getSelectedItemPosition() == 0) iv_Icon.setImageResource(R.drawable.ap_civ_mil);
		if (sp_Type.getSelectedItemPosition()   == 3                                             ) iv_Icon.setImageResource(R.drawable.ap_dos);
		if (sp_Type.getSelectedItemPosition()   == 4                                             ) iv_Icon.setImageResource(R.drawable.ap_aon);
		if (sp_Type.getSelectedItemPosition()   == 5 && sp_Usage.getSelectedItemPosition() == 0) iv_Icon.setImageResource(R.drawable.ap_user);

		if (sp_Type.getSelectedItemPosition()   == 0 && sp_Usage.getSelectedItemPosition() == 1) iv_Icon.setImageResource(R.drawable.ap_civ_hel);
		if (sp_Type.getSelectedItemPosition()   == 1 && sp_Usage.getSelectedItemPosition() == 1) iv_Icon.setImageResource(R.drawable.ap_mil_hel);
		if (sp_Type.getSelectedItemPosition()   == 2 && sp_Usage.getSelectedItemPosition() == 1) iv_Icon.setImageResource(R.drawable.ap_civ_mil_hel);
		if (sp_Type.getSelectedItemPosition()   == 5 && sp_Usage.getSelectedItemPosition() == 1) iv_Icon.setImageResource(R.drawable.ap_user_hel);

		if (sp_Type.getSelectedItemPosition()   == 0 && sp_Usage.getSelectedItemPosition() == 2) iv_Icon.setImageResource(R.drawable.ap_civ_sea);
		if (sp_Type.getSelectedItemPosition()   == 1 && sp_Usage.getSelectedItemPosition() == 2) iv_Icon.setImageResource(R.drawable.ap_mil_sea);
		if (sp_Type.getSelectedItemPosition()   == 2 && sp_Usage.getSelectedItemPosition() == 2) iv_Icon.setImageResource(R.drawable.ap_civ_mil_sea);
		if (sp_Type.getSelectedItemPosition()   == 5 && sp_Usage.getSelectedItemPosition() == 2) iv_Icon.setImageResource(R.drawable.ap_user_sea);
	}

	/**
	 * The coordinate fields can be edited only while the switch is on.
	 */
	private void set_Enabled_LatLon() {

		if (sw_Edit.isChecked()) {
			etLat.setEnabled(true);
			etLon.setEnabled(true);
		}
		else {
			etLat.setEnabled(false);
			etLon.setEnabled(false);
		}
	}

	/**
	 * Refills the frequency spinner from al_com. onCreateDialog must have created a_com before
	 * this is called.
	 */
	static void put_Data_to_Com() {

		a_com.clear();		
		for (String[] parts : al_com) {
			a_com.add(parts[0]+": "+parts[1]+" ("+parts[2]+")");
		}
		a_com.notifyDataSetChanged();
	}

	/**
	 * Refills the runway spinner from al_rwes, showing only each end's identifier.
	 */
	static void put_Data_to_RWE() {

		a_rwe.clear();
		for (RWE rwe : al_rwes) {
 			a_rwe.add(rwe.iD);
 		}
 		a_rwe.notifyDataSetChanged();
	}

	/**
	 * Copies the caller's arguments into the static bundle. It must be called before the dialog is
	 * shown, because onCreateDialog reads the bundle without checking it.
	 */
	public static void init(Bundle bundle) {

 		bun = new Bundle();
 		bun.putAll(bundle);
 	}
}
