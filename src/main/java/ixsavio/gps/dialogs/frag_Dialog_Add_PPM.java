/*
 * Edits one route point in a dialog and writes it back into a route held by gps_Map. The static
 * init must run before the dialog is shown: it picks the route, fills the static ppm working copy
 * from saved defaults or from an existing point, and records mode and indices. onCreateDialog
 * shows that copy in display units. The OK handler parses the fields back into internal units,
 * appends, replaces or inserts the copy, then refreshes the host activity. For the ILS route
 * (num_rou -2) the dialog hides several fields and also writes extra values straight into the
 * route's last point. Label buttons remove entries from ppm.labels or open frag_Dialog_Add_Label.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.ras.GK;

/**
 * Implements View.OnClickListener only for the three label buttons; every other listener is an
 * anonymous class inside onCreateDialog.
 */
public class frag_Dialog_Add_PPM extends DialogFragment implements	View.OnClickListener {


	/**
	 * Scratch string: first it holds the stored coordinate-format preference, later, in the OK
	 * handler, the display unit of Gt.
	 */
	String st;
	/**
	 * Working copy edited by the dialog. It is static so init can fill it before the fragment
	 * exists, and it is not put in the Bundle, so after recreation it is whatever the static field
	 * still holds.
	 */
	static PPM ppm;
	/**
	 * Set by init and round-tripped through the Bundle; num_rou -2 switches the dialog to its ILS
	 * layout and to the extra writes into the route's last point.
	 */
	static int mode, num_ppm, num_rou;

	/**
	 * Route the point goes into, chosen by init from num_rou; it is not saved in the Bundle, so it
	 * stays on whatever init last set.
	 */
	static ROUTE route;
	/**
	 * Follows the resumed state: true from onResume until onPause.
	 */
	static boolean visual;
	/**
	 * Coordinate text format, 1-based: GP_format - 1 indexes R.array.GP_opt for the button text,
	 * and the value itself is passed to F.DegToStr.
	 */
	static int GP_format;
	EditText etName, etLat, etLon, etV, et_Vy, et_dH, et_dD, etH, etKr, etth, etGt,
    etVet, etU,et_D4, et_UNG, et_Hr_min, et_Hr_max, et_dHpr;
	TextView tvV, tv_Vy, tv_dH, tv_dD, tvH, tvth, tvGt, tvVet, tvU, tv_Hr_min, tv_Hr_max,
			tv_dHpr, tv_D4, tv_Kren, tv_Prolet, tv_Name, tv_UNG;
	Switch swVis, sw_ILS, sw_Edit;
	Button bt_Conv, bt_Add_Label, bt_Del_Label, bt_Edit_Label;
	Spinner sp_gk_sys, sp_Turn, sp_Label;
    /**
     * Static so the static put_Data_to_Label can refill it; each run of onCreateDialog replaces it
     * with a new adapter.
     */
    static ArrayAdapter<String> aa_Label;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated against a throwaway LinearLayout with attachToRoot false, so layout params
		// resolve but the view stays unparented for AlertDialog.setView.
		View li = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_change_ppm, new LinearLayout(getActivity()), false);
		
		// Preference lpGP holds a 0-based choice and falls back to "0"; for example "0" gives
		// GP_format 1 and "1" gives 2.
		st = IxsaVio.Options.getString("lpGP", "0");
		if ((st == null) || st.isEmpty())
			GP_format = 1;
		else
			GP_format = Integer.parseInt(st) + 1;
		// Сохранённое состояние переключателя применяется после создания sw_Edit
		Boolean saved_Edit = null;
		// A non-empty Bundle means the dialog is being recreated; mode and indices come back from
		// it, while ppm and route keep their static values.
		if (savedInstanceState != null) {
			if (savedInstanceState.size() > 0) {
				mode = savedInstanceState.getInt("mode", 0);
				num_ppm = savedInstanceState.getInt("num_ppm", -1);
				num_rou = savedInstanceState.getInt("num_rou", -1);
                saved_Edit = savedInstanceState.getBoolean("sw_Edit", false);
			}
		}
		etName = (EditText) li.findViewById(R.id.etGPS_PPM_Name);
		etLat = (EditText) li.findViewById(R.id.etGPS_PPM_Lat);
		etLon = (EditText) li.findViewById(R.id.etGPS_PPM_Lon);
		etV = (EditText) li.findViewById(R.id.etGPS_PPM_V);
        et_Vy = (EditText) li.findViewById(R.id.et_Vy);
        et_dH = (EditText) li.findViewById(R.id.et_dH);
        et_dD = (EditText) li.findViewById(R.id.et_dD);
		etH = (EditText) li.findViewById(R.id.etGPS_PPM_H);
		etKr = (EditText) li.findViewById(R.id.etGPS_PPM_Kr);
		etth = (EditText) li.findViewById(R.id.etGPS_PPM_t);
		etGt = (EditText) li.findViewById(R.id.etGPS_PPM_Gt);
		etVet = (EditText) li.findViewById(R.id.etGPS_PPM_Vet);
		etU = (EditText) li.findViewById(R.id.etGPS_PPM_U);
        et_Hr_min = (EditText) li.findViewById(R.id.et_Hr_min);
        et_Hr_max = (EditText) li.findViewById(R.id.et_Hr_max);
        et_dHpr = (EditText) li.findViewById(R.id.et_dHpr);
        et_D4 = (EditText) li.findViewById(R.id.et_D4);
        et_UNG = (EditText) li.findViewById(R.id.et_UNG);
		swVis = (Switch) li.findViewById(R.id.swGPS_Vis);
		sw_ILS = (Switch) li.findViewById(R.id.sw_ILS);
		// The ILS layout shows a plain speed label with the unit appended; other routes use a
		// format string that takes the unit.
		tvV = (TextView) li.findViewById(R.id.tv_GPS_PPM_V);
		if (num_rou == -2)
			tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(getActivity())));
		else
			tvV.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
        tv_Vy = (TextView) li.findViewById(R.id.tv_Vy);
        tv_Vy.setText(String.format(getString(R.string.ppm_VNAV_Vy), F.getVy(getActivity())));
        tv_dH = (TextView) li.findViewById(R.id.tv_dH);
        tv_dH.setText(String.format(getString(R.string.ppm_VNAV_dH), F.getH(getActivity())));
        tv_dD = (TextView) li.findViewById(R.id.tv_dD);
        tv_dD.setText(String.format(getString(R.string.ppm_VNAV_dD), F.getS(getActivity())));
        tvH = (TextView) li.findViewById(R.id.tv_GPS_PPM_H);
		tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(getActivity())));
		tvth = (TextView) li.findViewById(R.id.tv_GPS_PPM_t);
		tvth.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
		tvGt = (TextView) li.findViewById(R.id.tv_GPS_PPM_Gt);
		tvGt.setText(getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt(getActivity())));
		tvVet = (TextView) li.findViewById(R.id.tv_GPS_PPM_Vet);
		tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(getActivity())));
		tvU = (TextView) li.findViewById(R.id.tv_GPS_PPM_U);
		tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(getActivity())));
        tv_Hr_min = (TextView) li.findViewById(R.id.tv_Hr_min);
        tv_Hr_min.setText(getString(R.string.ppm_Hr_min).concat(", ").concat(F.getH(getActivity())));
        tv_Hr_max = (TextView) li.findViewById(R.id.tv_Hr_max);
        tv_Hr_max.setText(getString(R.string.ppm_Hr_max).concat(", ").concat(F.getH(getActivity())));
        tv_dHpr = (TextView) li.findViewById(R.id.tv_dHpr);
        tv_dHpr.setText(getString(R.string.ppm_dH_pr).concat(", ").concat(F.getH(getActivity())));
        tv_D4 = (TextView) li.findViewById(R.id.tv_D4);
        tv_D4.setText(getString(R.string.st_tv_KR_D4).concat(", ").concat(F.getS(getActivity())));
        tv_Kren = (TextView) li.findViewById(R.id.tv_Kren);
        tv_Prolet = (TextView) li.findViewById(R.id.tv_Prolet);
        tv_Name = (TextView) li.findViewById(R.id.tv_Name);
		tv_UNG = (TextView) li.findViewById(R.id.tv_UNG);

		// Fields are filled in display units. ppm stores speed in km/h, Vy and U in m/s, heights
		// and distances in m, Gt in kg/h and wind in nav units, and F converts from those to the
		// units the user chose.
		etName.setText(ppm.Name);
		// ppm.GP is null for a new point made with a negative num_ppm; both coordinate fields then
		// stay empty, which later turns the edit switch on.
		if (ppm.GP != null) {
			if (etLat.getText().length() < 1) {
				etLat.setText(F.DegToStr(ppm.GP.getLatitude(), GP_format, false));
            }
			if (etLon.getText().length() < 1) {
                etLon.setText(F.DegToStr(ppm.GP.getLongitude(), GP_format, false));
            }
		}
		// Speed, height, Gt, U and the three height limits are rounded to whole numbers for
		// display; Vy, dH, dD and wind are shown unrounded.
		etV.setText(String.valueOf(Math.round(F.toV(ppm.V, "km/h", F.getV(getActivity())))));
        et_Vy.setText(String.valueOf(F.toVy(ppm.Vy, "m/s", F.getVy(getActivity()))));
        et_dH.setText(String.valueOf(F.toH(ppm.dH, "m", F.getH(getActivity()))));
        et_dD.setText(String.valueOf(F.toS(ppm.dD, "m", F.getS(getActivity()))));
		etH.setText(String.valueOf(Math.round(F.toH(ppm.H, "m", F.getH(getActivity())))));
		etKr.setText(String.valueOf(Math.round(ppm.Kren)));
		etth.setText(ppm.th);
		etGt.setText(String.valueOf(Math.round(F.toGt(ppm.Gt, "kg/h", F.getGt(getActivity())))));
		etVet.setText(String.valueOf(F.toVeter(ppm.Vet, "nav", F.getVeter(getActivity()))));
		etU.setText(String.valueOf(Math.round(F.toU(ppm.U, "m/s", F.getU(getActivity())))));
        et_Hr_min.setText(String.valueOf(Math.round(F.toH(ppm.Hr_min, "m", F.getH(getActivity())))));
        et_Hr_max.setText(String.valueOf(Math.round(F.toH(ppm.Hr_max, "m", F.getH(getActivity())))));
        et_dHpr.setText(String.valueOf(Math.round(F.toH(ppm.dHpr, "m", F.getH(getActivity())))));
        swVis.setChecked(ppm.vis_Name);
        bt_Conv = (Button) li.findViewById(R.id.bt_Convert_GP);
        // The button shows the format currently in use, and each press moves to the next one.
        bt_Conv.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
		bt_Conv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 1 -> 2 -> 5 -> 1: from 2 the increment gives 3, which jumps to 5; from 5
				// it gives 6, which wraps to 1. Formats 3 and 4 appear only when the preference
				// starts there, and then step on to 4 or 5.
				GP_format++;
				if (GP_format == 3)
					GP_format = 5;
				if (GP_format == 6)
					GP_format = 1;
				((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
				// Empty coordinates become "0" first, so parseDeg always has text to read before
				// the field is rewritten.
				if (etLat.getText().length() < 1)
					etLat.setText("0");
				if (etLon.getText().length() < 1)
					etLon.setText("0");
				// The field is re-parsed after every press, so parseDeg has to read each format
				// DegToStr produces; the same angle is written back in the new format.
				etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
				etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
			}
		});

        sp_gk_sys = (Spinner) li.findViewById(R.id.sp_GK_Sys);
        // Coordinate system of the typed coordinates; its position picks the conversion in the OK
        // handler.
        sp_gk_sys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.GK_Sys)) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22.0f);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Drop-down rows are built with super.getView too, so they get the same layout and
                // 22 sp text as the closed spinner.
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22.0f);
                return view;
            }
        });

        sp_Turn = (Spinner) li.findViewById(R.id.spGPS_PPM_Turn);
        sp_Turn.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Turn)) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextSize(20.0f);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextSize(20.0f);
				return view;
			}
		});
        // ppm.Turn is used directly as the spinner position, and the OK handler stores the
        // selected position back into it.
        sp_Turn.setSelection(ppm.Turn);

        // Starts empty; put_Data_to_Label fills it from ppm.labels.
        aa_Label = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextSize(20.0f);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextSize(20.0f);
				return view;
			}
		};

        // Skipped when the point has no labels, because put_Data_to_Label walks ppm.labels without
        // a null check.
        if (ppm.labels != null)
            put_Data_to_Label(getActivity());

		sp_Label = (Spinner) li.findViewById(R.id.sp_Label);
		sp_Label.setAdapter(aa_Label);
		bt_Add_Label = (Button) li.findViewById(R.id.bt_Add_Label);
		bt_Add_Label.setOnClickListener(this);
        bt_Edit_Label = (Button) li.findViewById(R.id.bt_Edit_Label);
        bt_Edit_Label.setOnClickListener(this);
        bt_Del_Label = (Button) li.findViewById(R.id.bt_Del_Label);
        bt_Del_Label.setOnClickListener(this);

		// ILS layout: time, fuel, wind, U and height-limit fields are hidden. D4 and UNG instead
		// edit the route's last point, D4 as a distance kept in its Vet and UNG as an angle kept
		// in its Vy, and the ILS switch mirrors that point's target flag.
		if (num_rou == -2) {
			etth.setVisibility(View.GONE);
			etGt.setVisibility(View.GONE);
			etVet.setVisibility(View.GONE);
			etU.setVisibility(View.GONE);
            et_Hr_min.setVisibility(View.GONE);
            et_Hr_max.setVisibility(View.GONE);
            et_dHpr.setVisibility(View.GONE);
            et_D4.setText(String.valueOf(F.toS(route.ppms.get(route.ppms.size() - 1).Vet, "m", F.getS(getActivity()))));
			et_UNG.setText(String.valueOf(route.ppms.get(route.ppms.size() - 1).Vy));
            tv_dHpr.setVisibility(View.GONE);
            tv_Hr_max.setVisibility(View.GONE);
            tv_Hr_min.setVisibility(View.GONE);
			tvGt.setVisibility(View.GONE);
			tvth.setVisibility(View.GONE);
			tvU.setVisibility(View.GONE);
			tvVet.setVisibility(View.GONE);
			sw_ILS.setChecked(route.ppms.get(route.ppms.size() - 1).target);
            // With n points, num_ppm above n - 3 means one of the last two points, which get no
            // turn option; above n - 2 means the last point, which also loses name, bank, speed
            // and descent fields. For n = 5, points 3 and 4 lose the turn spinner and point 4
            // loses the rest.
            if (num_ppm > (route.ppms.size() - 3)) {
                tv_Prolet.setVisibility(View.GONE);
                sp_Turn.setVisibility(View.GONE);
            }
            if (num_ppm > (route.ppms.size() - 2)) {
                tv_Name.setVisibility(View.GONE);
                etName.setVisibility(View.GONE);
                tv_Kren.setVisibility(View.GONE);
                etKr.setVisibility(View.GONE);
				tv_Vy.setVisibility(View.GONE);
				tv_dH.setVisibility(View.GONE);
				tv_dD.setVisibility(View.GONE);
                et_Vy.setVisibility(View.GONE);
                et_dH.setVisibility(View.GONE);
                et_dD.setVisibility(View.GONE);
				etV.setVisibility(View.GONE);
				tvV.setVisibility(View.GONE);
            }
		}
        else {
            // Other routes hide D4, UNG and the ILS switch; the OK handler writes those only when
            // num_rou is -2 or the switch is visible.
            et_D4.setVisibility(View.GONE);
            tv_D4.setVisibility(View.GONE);
			et_UNG.setVisibility(View.GONE);
        	tv_UNG.setVisibility(View.GONE);
			sw_ILS.setVisibility(View.GONE);
        }

        sw_Edit = (Switch) li.findViewById(R.id.sw_Edit);
		if (saved_Edit != null)
			sw_Edit.setChecked(saved_Edit);
		// set_Enabled_LatLon runs again below, so the field state matches the switch whether or
		// not a restored value fired this listener.
		sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				set_Enabled_LatLon();
			}
		});

		// A point with no coordinates opens in edit mode, since the OK handler reads the
		// coordinate fields only when the switch is on.
		if ((etLat.getText().length() < 1) && (etLon.getText().length() < 1))
			sw_Edit.setChecked(true);
		set_Enabled_LatLon();
		final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On an early return the toast is the only feedback, nothing is saved and
						// the dialog stays open; F.keepOpen below leaves the dismiss to a
						// completed save.
						if (etLat.getText().length() < 1 || etLon.getText().length() < 1) {
                            myToast.make_Red(getActivity(), R.string.st_Error_Coords, Toast.LENGTH_LONG).show();
                            return; }
						ppm.Name = etName.getText().toString();
						// With the switch off, ppm.GP keeps the copy made in init, even if the
						// convert button has reformatted the fields.
						if (sw_Edit.isChecked()) {
                            // Position 0 builds the GeoPoint from the typed numbers as they are;
                            // positions 1 to 4 convert them through GK. Both values pass through
                            // F.parseDeg, so any format from the convert button is accepted.
                            switch (sp_gk_sys.getSelectedItemPosition()) {
                                case 1:
                                    ppm.GP = GK.SK42_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 2:
                                    ppm.GP = GK.SK95_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 3:
                                    ppm.GP = GK.PZ90_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 4:
                                    ppm.GP = GK.PK_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                                    break;
                                default:
                                    ppm.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                                    break;
                            }
                        }
						// Empty fields are stored as 0. Text that parseDouble rejects jumps to the
						// catch below, which returns with the dialog open; writes already made to
						// ppm or to route before the failing field stay in place.
						try {
						if (etV.getText().length() > 0)
							ppm.V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(getActivity()), "km/h");
						else
							ppm.V = 0;
						if (etH.getText().length() > 0)
							ppm.H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
						else
							ppm.H = 0;
						// Editing the last ILS point: mode 1 never replaces that point (see the
						// mode switch), so its height is written straight into the route entry.
						if ((num_rou == -2) && (num_ppm == route.ppms.size() - 1)
								&& (etH.getText().length() > 0)) {
							route.ppms.get(num_ppm).H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
                        }
                        if (et_Vy.getText().length() > 0)
                            ppm.Vy = F.toVy(Double.parseDouble(et_Vy.getText().toString()), F.getVy(getActivity()), "m/s");
                        else
                            ppm.Vy = 0;
                        if (et_dH.getText().length() > 0)
                            ppm.dH = F.toH(Double.parseDouble(et_dH.getText().toString()), F.getH(getActivity()), "m");
                        else
                            ppm.dH = 0;
                        if (et_dD.getText().length() > 0)
                            ppm.dD = F.toS(Double.parseDouble(et_dD.getText().toString()), F.getS(getActivity()), "m");
                        else
                            ppm.dD = 0;
						if (etKr.getText().length() > 0)
							ppm.Kren = Double.parseDouble(etKr.getText().toString());
						else
							ppm.Kren = 0;
						// On the ILS route the point before last keeps only the size of its bank.
						// The bank is then clamped to -89..89, so 120 becomes 89 and -95 becomes
						// -89.
						if ((num_rou == -2) && (num_ppm == (gps_Map.ils_Route.ppms.size() - 2)))
							ppm.Kren = Math.abs(ppm.Kren);
						if (ppm.Kren > 89)	ppm.Kren = 89;
						if (ppm.Kren < -89)	ppm.Kren = -89;
						ppm.Turn = sp_Turn.getSelectedItemPosition();
						ppm.th = etth.getText().toString();
						// The Gt unit decides the stored base: a unit containing "км" or "km" is
						// stored as kg/km, any other as kg/h.
						st = F.getGt(getActivity());
						if (st.contains("км") || st.contains("km")) {
							if (etGt.getText().length() > 0)
								ppm.Gt = F.toGt(Double.parseDouble(etGt.getText().toString()), st, "kg/km");
							else
								ppm.Gt = 0;
						}
						else {
							if (etGt.getText().length() > 0)
								ppm.Gt = F.toGt(Double.parseDouble(etGt.getText().toString()), st, "kg/h");
							else
								ppm.Gt = 0;
						}
						if (etVet.getText().length() > 0)
							ppm.Vet = (int) F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(getActivity()), "nav");
						else
							ppm.Vet = 0;
						if (etU.getText().length() > 0)
							ppm.U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(getActivity()), "m/s");
						else
							ppm.U = 0;
                        // Empty or non-numeric text makes parseDouble throw, and any failure is
                        // stored as 0. The other fields check for empty text instead; a lone "." or
                        // "-" there shows the error toast and the point is not saved.
                        try {
                            ppm.Hr_min = (int) F.toH(Double.parseDouble(et_Hr_min.getText().toString()), F.getH(getActivity()), "m");
                        }
                        catch (Exception exc) {
                            ppm.Hr_min = 0;
                        }
                        try {
                            ppm.Hr_max = (int) F.toH(Double.parseDouble(et_Hr_max.getText().toString()), F.getH(getActivity()), "m");
                        }
                        catch (Exception exc) {
                            ppm.Hr_max = 0;
                        }
                        try {
                            ppm.dHpr = (int) F.toH(Double.parseDouble(et_dHpr.getText().toString()), F.getH(getActivity()), "m");
                        }
                        catch (Exception exc) {
                            ppm.dHpr = 0;
                        }
						ppm.vis_Name = swVis.isChecked();
						// A typed D4 clears dop_GP of the point before last: on the route entry
						// when another point is being edited, or on ppm when num_ppm is that
						// index, since mode 1 stores ppm there. The last point's Vet then holds D4
						// in metres, rounded.
						if ((num_rou == -2) && (et_D4.getText().length() > 0)) {
                            if (num_ppm != (route.ppms.size() - 2)) {
                                route.ppms.get(route.ppms.size() - 2).dop_GP = null;
                            }
                            else
                                ppm.dop_GP = null;
							route.ppms.get(route.ppms.size() - 1).Vet = Math.round((float) F.toS(Double.parseDouble(et_D4.getText().toString()), F.getS(getActivity()), "m"));
                        }
						// UNG is an angle in degrees kept in the last point's Vy, and U becomes H
						// - tan(angle) * 3000. For H 600 and 3 degrees, tan is about 0.0524, so U
						// is about 600 - 157.2 = 442.8.
						if ((num_rou == -2) && (et_UNG.getText().length() > 0)) {
							route.ppms.get(route.ppms.size() - 1).Vy = Double.parseDouble(et_UNG.getText().toString());
							route.ppms.get(route.ppms.size() - 1).U =
                                    route.ppms.get(route.ppms.size() - 1).H - Math.tan(Math.toRadians(route.ppms.get(route.ppms.size() - 1).Vy)) * 3000;
						}
						} catch (NumberFormatException e) {
							myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
							return;
						}
						// Runs after the parse block so that U is recomputed from the new height
						// and from the Vy that the UNG step may just have changed.
						if ((num_rou == -2) && (num_ppm == (route.ppms.size() - 1)) && (etH.getText().length() > 0)) {
                            route.ppms.get(num_ppm).H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
                            route.ppms.get(num_ppm).U = route.ppms.get(num_ppm).H - Math.tan(Math.toRadians(route.ppms.get(num_ppm).Vy)) * 3000;
                        }
						// The switch is visible only in the ILS layout; its state goes to the last
						// point's target and to gps_Map.bo_ILS.
						if (sw_ILS.getVisibility() == View.VISIBLE) {
                            route.ppms.get(route.ppms.size() - 1).target = sw_ILS.isChecked();
                            gps_Map.bo_ILS = sw_ILS.isChecked();
                        }

						switch (mode) {
							case 0:
								route.ppms.add(ppm);
								break;
							case 1:
								// Mode 1 on the last ILS point stores nothing here: that point was
								// already changed field by field above, and ppm is dropped.
								if ((num_rou <= -2) && (num_ppm >= (route.ppms.size() - 1)))
									break;
								route.ppms.set(num_ppm, ppm);
								break;
							case 2:
								// Insert shifts the point at num_ppm and every later point one
								// place up.
								route.ppms.add(num_ppm, ppm);
								break;
						}

						// Exact class match: a gps_Route host refreshes its route and point list,
						// and any other host is cast to gps_Map, so the dialog has to be shown
						// from one of these two.
						if (getActivity().getClass().equals(gps_Route.class)) {
							((gps_Route) getActivity()).route.set_LZP(getActivity());
							((gps_Route) getActivity()).put_PPM_to_Data();
						}
                        else {
							if (num_rou == -2)
								route.set_LZP(getActivity(), true);
                            else
								route.set_LZP(getActivity());
							// The near-object dialog's handler, when set, gets message 0; then the
							// map view is redrawn.
							if (frag_Dialog_Near_Obj.handler != null)
								frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
							((gps_Map) getActivity()).mapView.invalidate();
						}
						dialog.dismiss();
					}
				};
		// Not cancelable, so back presses and outside taps do not close it; only Cancel or a
		// completed OK ends the dialog.
		return F.keepOpen(new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.GPS_PPM_Type) + " " + ppm.Name)
				.setView(li)
				.setPositiveButton(android.R.string.ok, ok)
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setCancelable(false)
				.create(), ok);
	}

    @Override
    public void onResume() {
        super.onResume();
        visual = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        visual = false;
    }

	/**
	 * Only mode, the indices and the edit switch are saved; ppm, route and the label adapter live
	 * in static fields.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
		outState.putInt("num_ppm", num_ppm);
		outState.putInt("num_rou", num_rou);
		outState.putBoolean("sw_Edit", sw_Edit.isChecked());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Add and Edit both open frag_Dialog_Add_Label; Add passes -1 and Edit passes the selected
		// spinner position.
		case R.id.bt_Add_Label:
			frag_Dialog_Add_Label.init(-1, false);
			(new frag_Dialog_Add_Label()).show(getFragmentManager(), "frag_Dialog_Add_Label");
			break;
        case R.id.bt_Del_Label:
            // An empty spinner reports a negative position, so this check guards the remove below.
            if (sp_Label.getSelectedItemPosition() < 0) {
                myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Spinner positions match list indexes because put_Data_to_Label adds one row per
            // label in order. The route changes only when OK stores ppm.
            ppm.labels.remove(sp_Label.getSelectedItemPosition());
            put_Data_to_Label(getActivity());
            break;
        case R.id.bt_Edit_Label:
            frag_Dialog_Add_Label.init(sp_Label.getSelectedItemPosition(), false);
            (new frag_Dialog_Add_Label()).show(getFragmentManager(), "frag_Dialog_Add_Label");
            break;
		}
	}

    /**
     * Метод включения/выключения полей Широта/Долгота
     */
    private void set_Enabled_LatLon() {
        if (sw_Edit.isChecked()) {
            etLat.setEnabled(true);
            etLon.setEnabled(true);
        } else {
            etLat.setEnabled(false);
            etLon.setEnabled(false);
        }
    }

    /**
     * Метод инициализации
     *
     * @param mode - 0 - добавление в конец, 1 - редактирование, 2 - вставка на позицию num_ppm
     * @param num_ppm - номер ППМ (при вставке - позиция новой ППМ)
     * @param num_rou - номер маршрута (-2 - ILS, -1 - dp_Route)
     */
    public static void init(int mode, int num_ppm, int num_rou) {
        // Must run before the dialog is shown, since onCreateDialog reads ppm and route without
        // null checks.
        frag_Dialog_Add_PPM.mode = mode;
        frag_Dialog_Add_PPM.num_ppm = num_ppm;
        frag_Dialog_Add_PPM.num_rou = num_rou;
        // -2 and -1 select the two special routes in gps_Map; any other value indexes
        // gps_Map.routes.
        if (frag_Dialog_Add_PPM.num_rou == -2)
            route = gps_Map.ils_Route;
        else if (frag_Dialog_Add_PPM.num_rou == -1)
            route = gps_Map.dp_Route;
        else
            route = gps_Map.routes.get(frag_Dialog_Add_PPM.num_rou);
        // Each call starts a fresh copy with the saved defaults for speed, height, Gt, bank, turn
        // and name visibility, which are 0 or false when unset; mode 1 then overwrites them.
        ppm = new PPM();
        ppm.V = IxsaVio.Options.getFloat("PPM_default_V", 0);
        ppm.H = IxsaVio.Options.getFloat("PPM_default_H", 0);
        ppm.Gt = IxsaVio.Options.getFloat("PPM_default_Gt", 0);
        ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0);
        ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
        ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);
        if (frag_Dialog_Add_PPM.mode == 1) {
            // Labels go into a new list holding the same label objects, and GP and dop_GP into new
            // GeoPoints, so edits stay off the route until OK stores the copy.
            if (route.ppms.get(frag_Dialog_Add_PPM.num_ppm).labels != null) {
                ppm.labels = new ArrayList<>(route.ppms.get(frag_Dialog_Add_PPM.num_ppm).labels);
            }
            ppm.GP = new GeoPoint(route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP);
            if (route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP != null) {
                ppm.dop_GP = new GeoPoint(route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP);
            }
            ppm.Name = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Name;
            ppm.Gt = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Gt;
            ppm.H = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).H;
            ppm.Kren = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Kren;
            ppm.th = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).th;
            ppm.Turn = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Turn;
            ppm.U = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).U;
            ppm.V = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).V;
            ppm.Vy = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Vy;
            ppm.dH = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dH;
            ppm.dD = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dD;
            ppm.Vet = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Vet;
            ppm.Hr_min = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Hr_min;
            ppm.Hr_max = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Hr_max;
            ppm.dHpr = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dHpr;
            ppm.vis_Name = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).vis_Name;
            ppm.target = route.ppms.get(frag_Dialog_Add_PPM.num_ppm).target;
        }
        else if (frag_Dialog_Add_PPM.num_ppm >= 0){
            ppm.GP = new GeoPoint(route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP);
        }
    }

    /**
     * Rebuilds the rows as numbered PPM_Label names taken by each label's Type: Types 2 and 0 give
     * "1. " plus name 2 and "2. " plus name 0. Returns early before any dialog has built the
     * adapter; ppm.labels must not be null.
     */
    static void put_Data_to_Label(Context context) {
        if (aa_Label == null)
            return;
        aa_Label.clear();
        for (int i=0; i<ppm.labels.size(); i++) {
            aa_Label.add((i+1) + ". " + context.getResources().getStringArray(R.array.PPM_Label)[ppm.labels.get(i).Type]);
        }
        aa_Label.notifyDataSetChanged();
    }

}
