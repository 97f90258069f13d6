/*
 * Computes QNH, QFE and the temperature at terrain height from an altimeter reading, the pressure
 * at that height, an optional terrain height and an optional air temperature. Entered values are
 * converted to metres and kelvin for the maths, and the results are written as text into tv_Info.
 * The pressure button fills pressure and altimeter height from gps_Map's current readings. The
 * static handler puts a height, in metres and taken from msg.what, into the terrain field. The
 * terrain button opens frag_Dialog_Hrel_PPM.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_QFE_Fakt extends DialogFragment {

	TextView tv_Hv;
	TextView tv_Ht;
	TextView tv_t;
	TextView tv_Info;

	EditText et_Hv;
	EditText et_Pv;
	EditText et_Ht;
	EditText et_T;

	Button bt_Calc;
	Button bt_Terr;

	/**
	 * Static, so it is replaced each time the dialog is created and points at the latest dialog's
	 * fields.
	 */
	static Handler handler;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ScrollView sw = new ScrollView(getActivity());
		View v = inflater.inflate(R.layout.dialog_qfe_fakt, sw ,false);
		tv_Hv = (TextView)v.findViewById(R.id.tv_Hv);
		tv_Hv.setText(getString(R.string.qfe_H_visotomer).concat(", ").concat(F.getH(getActivity())));
		tv_Ht = (TextView)v.findViewById(R.id.tv_Ht);
		tv_Ht.setText(getString(R.string.qfe_H_torca).concat(", ").concat(F.getH(getActivity())));
		tv_t = (TextView)v.findViewById(R.id.tv_T);
		tv_t.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
		tv_Info = (TextView)v.findViewById(R.id.tv_Info);
		et_Hv = (EditText)v.findViewById(R.id.et_Hv);
		et_Pv = (EditText)v.findViewById(R.id.et_Pv);
		et_Ht = (EditText)v.findViewById(R.id.et_Ht);
		et_T = (EditText)v.findViewById(R.id.et_T);

		// Preloads the terrain height from the last point of the ILS route when that route exists.
		if (gps_Map.ils_Route!=null)
			et_Ht.setText(String.valueOf(Math.round(F.toH(
					gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size()-1).H,
					"m", F.getH(getActivity())))));
		
		Button bt_Clear_P = (Button)v.findViewById(R.id.bt_Clear_P);
		bt_Clear_P.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_Pv.setText("");
			}
		});

		Button bt_Clear_H = (Button)v.findViewById(R.id.bt_Clear_H);
		bt_Clear_H.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_Ht.setText("");
			}
		});

		Button bt_P = (Button)v.findViewById(R.id.bt_P);
		bt_P.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int r = 0;
				// Rounding argument for the shown pressure, chosen by the "P" option: 0 gives 10,
				// 1 gives 0, 2 gives 100, and any other value leaves 0.
				int r_Opt = Integer.parseInt(IxsaVio.Options.getString("P", "0"));
				switch (r_Opt){
					case 0: { r = 10;
						break; }
					case 1: { r = 0;
						break; }
					case 2: { r = 100;
						break; }
				}
				// Po is held in hPa and converted to the user's pressure unit before rounding.
				et_Pv.setText(String.valueOf(F.Round(F.toP(gps_Map.Po, "hPa", F.getP(getActivity())), r)));
				et_Hv.setText(String.valueOf(Math.round(F.toH(gps_Map.cur_H_bar, "m", F.getH(getActivity())))));
			}
		});

		handler = new Handler(new Handler.Callback() { 
			@Override
			public boolean handleMessage(Message msg) {
				// msg.what is an int, so only whole metres can arrive this way.
				et_Ht.setText(String.valueOf(Math.round(F.toH(msg.what, "m", F.getH(getActivity())))));
				return false;
			}
		});

		bt_Terr = (Button)v.findViewById(R.id.bt_Terr);
		bt_Terr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment Dlg_h = new frag_Dialog_Hrel_PPM();
				Dlg_h.show(getFragmentManager(), "frag_Dialog_Hrel_PPM");
			}
		});
		
		bt_Calc = (Button)v.findViewById(R.id.bt_Calc);
		bt_Calc.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				// Altimeter height and pressure are required; temperature and terrain height have
				// defaults.
				if (et_Hv.getText().length()<1||et_Pv.getText().length()<1) {
					tv_Info.setText(getString(R.string.ras_msg_Err));
					return;
				}
				
				double T0 = 0, gt = 0, Hv = 0, Pv = 0, Ht = 0;
				
				if (et_T.getText().length()<1) {
					// Without an entered temperature, the standard-atmosphere value at the current
					// height is used: 288.15 K minus 6.5 K per km. At 1000 m this is 281.65 K.
					gt = 288.15 - gps_Map.cur_H * 0.0065;
				} else {
					gt = F.toT(Double.parseDouble(et_T.getText().toString()), F.getT(), "K");
				}
				
				Hv = F.toH(Double.parseDouble(et_Hv.getText().toString()), F.getH(getActivity()), "m");
				// Pressure is used in the unit it was typed in, and the results are shown in that
				// same unit.
				Pv = Double.parseDouble(et_Pv.getText().toString());
				
				if (et_Ht.getText().length()<1) {
					Ht = 0;
				} else {
					Ht = F.toH(Double.parseDouble(et_Ht.getText().toString()), F.getH(getActivity()), "m");
				}
				// Carries the temperature down from the current height to the terrain height at
				// 0.0065 K/m.
				T0 = gt + (gps_Map.cur_H - Ht) * 0.0065;
				T0 = F.toT(T0, "K", F.getT());
				String Teks = "To = ";
				if (T0>0) Teks = Teks + "+";
				Teks = Teks.concat(F.RoundToStr(T0, 10)).concat("°").concat(F.getT());
				Teks = Teks.concat(" (6.5°/1").concat(getString(R.string.st_km));
				
				double tetta0 = gt + Hv * 0.0065;
				double dH = Hv - gps_Map.cur_H;
				// Barometric formula with exponent g/(R·L). dH=0 returns Pv unchanged as QNH.
				double P0 = Pv * Math.pow((1 - 0.0065 * dH/tetta0), 5.25587973947229);
				// For example, Pv=1000, dH=0, Ht=100 m and tetta0=288.15 K give
				// 1000·(1-0.65/288.15)^5.2559 ≈ 988.2.
				double Pt = Pv * Math.pow((1 - 0.0065 * (dH + Ht)/tetta0), 5.25587973947229);
				
				Teks = Teks.concat(")").concat("\n");
				Teks = Teks.concat("QNH = ").concat(F.RoundToStr(P0, 100)).concat("\n");
				Teks = Teks.concat("QFE = ").concat(F.RoundToStr(Pt, 100));
				tv_Info.setText(Teks);
		    }
		});
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.GPS_Calc_VetW_Title)
				.setView(v)
				.setNegativeButton(R.string.st_Close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {dialog.cancel();
							}
						})
				.create();
	}

}
