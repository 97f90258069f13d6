/*
 * Shows a form for a drop calculation on the active route's target leg, fills it from saved
 * options, and writes the results into static fields of gps_Map. onCreateDialog builds the form,
 * and onResume refills the first five fields and the switch from IxsaVio.Options each time the
 * dialog resumes. The layer buttons copy averaged wind into the wind fields. The positive button
 * saves the form, parses it into this object's double fields, and only then calls getGP_Des, which
 * reads those fields to place GP_NBP and GP_TNV and fill ils_Rez. The neutral button clears those
 * points.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

public class frag_Dialog_Desant_2 extends DialogFragment implements View.OnClickListener {

	/**
	 * Only the first five fields and the switch are stored in options; the four wind fields are
	 * not restored by onResume, so they start empty unless a layer button fills them.
	 */
	EditText etH_OP, etAo, etVy_pad, etVy_sn, etVx, etVet_pad, etVet_sn, etU_pad, etU_sn;
	Button bt_Sloy_1_Pad, bt_Sloy_2_Pad, bt_Sloy_1_Sn, bt_Sloy_2_Sn;
	/**
	 * Parsed inputs kept between the positive button and getGP_Des. Heights are in metres, wind
	 * directions are in the "met" form, and wind speeds are in "m/s".
	 */
	double Hop, Ao, Vy_p, Vy_s, Vx, Vet_p, U_p, Vet_s, U_s;
	TextView tvH_OP, tvAo, tvVet_pad, tvVet_sn, tvU_pad, tvU_sn;
	Switch sw_ILS;
	public ArrayList<String> ils_Rez = new ArrayList<String>();
	public boolean show_Rez = false;
	
	final String st_ZPT = ", ", st_65 = "65", st_150 = "150"; 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Inflating against a new LinearLayout with attach set to false gives the form layout
		// params without adding it to any parent.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View form = inflater.inflate(R.layout.dialog_calc_gps_desant_2,
				new LinearLayout(getActivity()), false);
		
		sw_ILS = (Switch) form.findViewById(R.id.sw_ILS);
		
		etH_OP = (EditText) form.findViewById(R.id.etGPS_DSp_HOP);
		etAo = (EditText) form.findViewById(R.id.etGPS_DSp_Ao);
		etVy_pad = (EditText) form.findViewById(R.id.etGPS_DSp_Vy_pad);
		etVy_sn = (EditText) form.findViewById(R.id.etGPS_DSp_Vy_sn);
		etVx = (EditText) form.findViewById(R.id.etGPS_DSp_Vx);
		etVet_pad = (EditText) form.findViewById(R.id.etGPS_DSp_Vet_pad);
		etVet_sn = (EditText) form.findViewById(R.id.etGPS_DSp_Vet_sn);
		etU_pad = (EditText) form.findViewById(R.id.etGPS_DSp_U_pad);
		etU_sn = (EditText) form.findViewById(R.id.etGPS_DSp_U_sn);
		tvH_OP = (TextView) form.findViewById(R.id.tv_GPS_DSp_HOP);
		// Each label gets ", " and the user's current unit appended; the same unit strings are
		// used to convert the typed values back.
		tvH_OP.setText(getString(R.string.st_tv_Des_HOP).concat(st_ZPT).concat(F.getH(getActivity())));
		tvAo = (TextView) form.findViewById(R.id.tv_GPS_DSp_Ao);
		tvAo.setText(getString(R.string.st_tv_Des_Ao).concat(st_ZPT).concat(F.getH(getActivity())));
		tvVet_pad = (TextView) form.findViewById(R.id.tv_GPS_DSp_Vet_pad);
		tvVet_pad.setText(getString(R.string.st_tv_Des_Vet_pad).concat(st_ZPT).concat(F.getVeter(getActivity())));
		tvU_pad = (TextView) form.findViewById(R.id.tv_GPS_DSp_U_pad);
		tvU_pad.setText(getString(R.string.st_tv_Des_U_pad).concat(st_ZPT).concat(F.getU(getActivity())));
		tvVet_sn = (TextView) form.findViewById(R.id.tv_GPS_DSp_Vet_sn);
		tvVet_sn.setText(getString(R.string.st_tv_Des_Vet_sn).concat(st_ZPT).concat(F.getVeter(getActivity())));
		tvU_sn = (TextView) form.findViewById(R.id.tv_GPS_DSp_U_sn);
		tvU_sn.setText(getString(R.string.st_tv_Des_U_sn).concat(st_ZPT).concat(F.getU(getActivity())));
		
		bt_Sloy_1_Pad = (Button) form.findViewById(R.id.btGPS_Sloy_1_Pad);
		bt_Sloy_1_Pad.setOnClickListener(this);
		bt_Sloy_2_Pad = (Button) form.findViewById(R.id.btGPS_Sloy_2_Pad);
		bt_Sloy_2_Pad.setOnClickListener(this);
		bt_Sloy_1_Sn = (Button) form.findViewById(R.id.btGPS_Sloy_1_Sn);
		bt_Sloy_1_Sn.setOnClickListener(this);
		bt_Sloy_2_Sn = (Button) form.findViewById(R.id.btGPS_Sloy_2_Sn);
		bt_Sloy_2_Sn.setOnClickListener(this);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_Spec_ParS).setView(form)
				.setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						// Each value gets its own edit and apply, so a failure partway through
						// leaves the earlier keys saved.
						IxsaVio.Options.edit().putString("GPS_DesSp_HOP", etH_OP.getText().toString()).apply();
						IxsaVio.Options.edit().putString("GPS_DesSp_Ao", etAo.getText().toString()).apply();
						IxsaVio.Options.edit().putString("GPS_DesSp_Vy_P", etVy_pad.getText().toString()).apply();
						IxsaVio.Options.edit().putString("GPS_DesSp_Vy_S", etVy_sn.getText().toString()).apply();
						IxsaVio.Options.edit().putString("GPS_DesSp_Vx", etVx.getText().toString()).apply();
						IxsaVio.Options.edit().putBoolean("GPS_Des_1_ILS", sw_ILS.isChecked()).apply();

						// With no target point (N_ppm_Target 0) nothing is computed, but the map
						// is still redrawn. A value above 0 also keeps index N_ppm_Target - 1 in
						// getGP_Des from going negative.
						if (gps_Map.N_ppm_Target > 0) {
							// Turns off the other drop and point modes so only this one is active.
							gps_Map.bo_desant_1 = false;
							gps_Map.bo_bomba = false;
							gps_Map.bo_tar_point = false;
							gps_Map.bo_desant_2 = true;

							// An empty field falls back to a default. Height fields are converted
							// from the user's units to metres. Text that is not a number turns the
							// mode off and clears the results, as a failure in getGP_Des does.
							try {
							if (etH_OP.getText().toString().length() < 1)
								Hop = 0;
							else {
								Hop = F.toH(Double.parseDouble(etH_OP.getText().toString()), F.getH(getActivity()), "m");
							}
							if (etAo.getText().toString().length() < 1)
								Ao = 150;
							else {
								Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(getActivity()), "m");
							}
							if (etVy_pad.getText().toString().length() < 1)
								Vy_p = 65;
							else {
								Vy_p = Double.parseDouble(etVy_pad.getText().toString());
							}
							if (etVy_sn.getText().toString().length() < 1)
								Vy_s = 6;
							else {
								Vy_s = Double.parseDouble(etVy_sn.getText().toString());
							}
							if (etVx.getText().toString().length() < 1)
								Vx = 0;
							else {
								Vx = Double.parseDouble(etVx.getText().toString());
							}
							if (etVet_pad.getText().toString().length() < 1)
								Vet_p = 0;
							else {
								Vet_p = F.toVeter(Double.parseDouble(etVet_pad.getText().toString()), F.getVeter(getActivity()), "met");
							}
							if (etU_pad.getText().toString().length() < 1)
								U_p = 0;
							else {
								U_p = F.toU(Double.parseDouble(etU_pad.getText().toString()), F.getU(getActivity()), "m/s");
							}
							if (etVet_sn.getText().toString().length() < 1)
								Vet_s = 0;
							else {
								Vet_s = F.toVeter(Double.parseDouble(etVet_sn.getText().toString()), F.getVeter(getActivity()), "met");
							}
							if (etU_sn.getText().toString().length() < 1)
								U_s = 0;
							else {
								U_s = F.toU(Double.parseDouble(etU_sn.getText().toString()), F.getU(getActivity()), "m/s");
							}

							// Stored in a public field, so the ILS choice travels with the
							// fragment rather than being read back from the switch.
							show_Rez = sw_ILS.isChecked();
							
							getGP_Des(getActivity());
							} catch (NumberFormatException e) {
								// Clears the same state as the catch in getGP_Des but leaves
								// radius_KBK untouched.
								gps_Map.GP_TNV = null;
								gps_Map.GP_NBP = null;
								gps_Map.bo_desant_2 = false;
								ils_Rez.clear();
								overlayRoute.addLBP();
							}
						}
						((gps_Map) getActivity()).mapView.invalidate();
						dialog.cancel();

					}
				})
				.setNeutralButton(R.string.st_Disable,	new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Unlike the failure paths, this also resets radius_KBK to 0.
						gps_Map.bo_desant_2 = false;
						gps_Map.GP_TNV = null;
						gps_Map.GP_NBP = null;
						gps_Map.radius_KBK = 0;

						overlayRoute.addLBP();
						((gps_Map) getActivity()).mapView.invalidate();

						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog without saving or computing anything.
						dialog.cancel();
					}
				}).setCancelable(false)
				.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Defaults match the ones the positive button uses for empty fields, such as "150" for Ao
		// and "65" for Vy_pad.
		etH_OP.setText(IxsaVio.Options.getString("GPS_DesSp_HOP", "0"));
		etAo.setText(IxsaVio.Options.getString("GPS_DesSp_Ao", st_150));
		etVy_pad.setText(IxsaVio.Options.getString("GPS_DesSp_Vy_P", st_65));
		etVy_sn.setText(IxsaVio.Options.getString("GPS_DesSp_Vy_S", "6"));
		etVx.setText(IxsaVio.Options.getString("GPS_DesSp_Vx", "0"));
		
		sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Des_1_ILS", false));
	}

	// Fills wind fields from the averaged wind of layer 1 or 2
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.btGPS_Sloy_1_Pad:
				// Averages are converted from "nav" direction and "km/h" speed to the user's units
				// and rounded, so 12.6 shows as "13". The positive button then converts them back
				// to "met" and "m/s".
				etVet_pad.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
				etU_pad.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
				break;
				
			case R.id.btGPS_Sloy_2_Pad:
				etVet_pad.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
				etU_pad.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
				break;
				
			// The second pair of wind fields is filled from the same two layer averages as the
			// first pair.
			case R.id.btGPS_Sloy_1_Sn:
				etVet_sn.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
				etU_sn.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
				break;
				
			case R.id.btGPS_Sloy_2_Sn:
				etVet_sn.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
				etU_sn.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
				break;
		}
		
	}

	/**
	 * Catches any exception, such as a route or point index out of range, and then clears both
	 * points, turns the mode off and empties ils_Rez.
	 */
	public void getGP_Des(Context ctx) {
		try {
			
			// Height above the Hop level: the raw or barometric height, chosen by type_H, plus dH.
			// For example, 1600 with dH 0 and Hop 600 gives 1000.
			double H1 = (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH - Hop;

			// Wind drift over each part of the descent. With H1=1000, U_p=10 and Vy_p=65, d_p is
			// about 153.8. With Hop=600, U_s=5 and Vy_s=6, d_s is 500.
			double d_p = U_p * H1 / Vy_p;
			double d_s = U_s * Hop / Vy_s;
			
			// With Hop=600, Vy_s=6 and Vx=10, radius_KBK becomes 1000. When Vx is 0 or less, the
			// previous radius stays.
			if (Vx > 0) // РАСЧЁТ длины ККБК
				gps_Map.radius_KBK = (int) Math.round(Hop / Vy_s * Vx);
			
			PPM _cur = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
			
			PPM _next = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);		

			// bng points from the target point back toward the previous point, so offsets of Ao
			// along it lie on the previous point's side.
			double bng = _next.GP.bearingTo(_cur.GP);
			
			// dop_GP replaces the previous point, and bng is taken toward it, only when it exists
			// and either the route speed is positive with Turn 0 or Turn is 2.
			if (((gps_Map.cur_V_route > 0 && _cur.Turn == 0) || _cur.Turn == 2) && _cur.dop_GP != null) {
				bng = _next.GP.bearingTo(_cur.dop_GP);				
				gps_Map.GP_NBP = _cur.dop_GP.destinationPoint(Ao, (float) bng);
			} else {
				gps_Map.GP_NBP = _cur.GP.destinationPoint(Ao, (float) bng); //НБП
			}
			
			// Both wind drifts are applied in turn, first d_p along Vet_p and then d_s along
			// Vet_s.
			gps_Map.GP_NBP = gps_Map.GP_NBP.destinationPoint(d_p, (float) Vet_p);
			gps_Map.GP_NBP = gps_Map.GP_NBP.destinationPoint(d_s, (float) Vet_s);
												
			if (gps_Map.cur_V_route > 0 && _cur.dop_GP != null) { //ТНВ
				// Both branches place TNV Ao from the target point along bng, which may already
				// point toward dop_GP.
				gps_Map.GP_TNV = _next.GP.destinationPoint(Ao, (float) bng);
			} else {
				gps_Map.GP_TNV = _next.GP.destinationPoint(Ao, (float) bng);
			}
							
			gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(d_p, (float) Vet_p); 
			gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(d_s, (float) Vet_s);

			// The angle of TNV from the leg direction (a local: Vet_s keeps the canopy wind for the
			// next fix).
			double a_TNV = _next.GP.bearingTo(gps_Map.GP_TNV);

			// The leg runs at bng + 180, so this measures TNV from the leg direction. For example,
			// bng 270 and a bearing of 100 give 10°.
			a_TNV = a_TNV - bng + 180;
			
			double d = _next.GP.distanceTo(gps_Map.GP_TNV);
			// dz is the sideways offset and dn the offset along the leg. At 10° both are positive,
			// so the R and PL labels are picked.
			double dz = d * Math.sin(Math.toRadians(a_TNV));
			double dn = d * Math.cos(Math.toRadians(a_TNV));
			
			// Cleared first so that after a success the list holds exactly four lines: bearing,
			// distance, side offset and offset along the leg.
			ils_Rez.clear();
			// %03.0f pads the bearing to three digits, so 7.4 shows as "007".
			ils_Rez.add(String.format(Locale.ROOT, "-10A=⊗%03.0f°", _next.GP.bearingTo(gps_Map.GP_TNV)));			
			ils_Rez.add(String.format(Locale.ROOT, "-10D=⊗%.3f", F.toS(d, "m", F.getS(ctx))));
			ils_Rez.add(String.format(Locale.ROOT, "-10" + (dz < 0 ? ctx.getString(R.string.GPS_st_L) : ctx.getString(R.string.GPS_st_R)) + "=⊗%.3f", F.toS(Math.abs(dz), "m", F.getS(ctx))));			
			ils_Rez.add(String.format(Locale.ROOT, "-10" + (dn < 0 ? ctx.getString(R.string.GPS_st_NL) : ctx.getString(R.string.GPS_st_PL)) + "=⊗%.3f", F.toS(Math.abs(dn), "m", F.getS(ctx))));
								
			// addLBP runs on success and on every failure path, after GP_NBP and GP_TNV have their
			// final values.
			overlayRoute.addLBP();			
						
		}
		catch (Exception e) 
		{
			gps_Map.GP_TNV = null;
			gps_Map.GP_NBP = null;
			gps_Map.bo_desant_2 = false;
			
			ils_Rez.clear();

			overlayRoute.addLBP();
			
		}
		
	}
}
