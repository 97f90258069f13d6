/*
 * Edits the auto_veter settings: four on/off switches and six numeric fields. They are filled from
 * IxsaVio.Options when the dialog is built and written back when Save is pressed. Height and the
 * two times are stored in different units from those shown, so each is converted on the way in and
 * converted back on the way out. An unchecked switch or an empty field removes its key, so the
 * next read falls back to the default passed to the getter.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Auto_Veter extends DialogFragment {
	/**
	 * The inputs are fields so that the Save listener can read them after onCreateDialog returns.
	 */
	Switch sw_On, sw_Full, sw_US, sw_Arrow;
	EditText et_H_min, et_T_min, et_T_act, et_UO, et_Max, et_Size;

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate (R.layout.dialog_auto_veter, new LinearLayout (getActivity()), false);

		sw_On = (Switch) v.findViewById (R.id.sw_On);
		// Switch keys that are absent read as false, which matches the way they are removed on
		// save.
		sw_On.setChecked (IxsaVio.Options.getBoolean ("auto_veter_On", false));
		sw_Full = (Switch) v.findViewById (R.id.sw_Full);
		sw_Full.setChecked (IxsaVio.Options.getBoolean ("auto_veter_Full", false));
		sw_US = (Switch) v.findViewById (R.id.sw_US);
		sw_US.setChecked (IxsaVio.Options.getBoolean ("auto_veter_US", false));
		sw_Arrow = (Switch) v.findViewById (R.id.sw_Arrow);
		sw_Arrow.setChecked (IxsaVio.Options.getBoolean ("auto_veter_Arrow", false));

		((TextView) v.findViewById (R.id.tv_H)).setText (getString (R.string.opt_Auto_Veter_Hmin).concat (", ").concat (F.getH (getActivity())));
		et_H_min = (EditText) v.findViewById (R.id.et_H);
		// Height is stored in metres and shown in the unit returned by F.getH, rounded to a whole
		// number. When that unit is metres, the stored value is only rounded.
		et_H_min.setText (String.valueOf (Math.round (F.toH (IxsaVio.Options.getFloat ("auto_veter_H_min", 0f), "m", F.getH (getActivity())))));

		et_T_min = (EditText) v.findViewById (R.id.et_T);
		// Stored in milliseconds and shown in whole seconds. Integer division drops the remainder,
		// so the default 15000 shows 15, and a stored 15500 would also show 15.
		et_T_min.setText (String.valueOf (IxsaVio.Options.getLong ("auto_veter_T_min", 15000) / 1000));

		et_T_act = (EditText) v.findViewById (R.id.et_T_act);
		// Stored in milliseconds and shown in whole minutes, so the default 600000 divided by
		// 60000 shows 10.
		et_T_act.setText (String.valueOf (IxsaVio.Options.getLong ("auto_veter_T_act", 600000) / 60000));

		et_UO = (EditText) v.findViewById (R.id.et_UO);
		// A float keeps its fractional part when shown, so the default appears as 20.0.
		et_UO.setText (String.valueOf (IxsaVio.Options.getFloat ("auto_veter_UO", 20.0f)));

		et_Max = (EditText) v.findViewById (R.id.et_Max);
		et_Max.setText (String.valueOf (IxsaVio.Options.getInt ("auto_veter_Acc_Max", 12)));

		et_Size = (EditText) v.findViewById (R.id.et_Size_Font);
		et_Size.setText (String.valueOf (IxsaVio.Options.getInt ("Auto_Veter_font_size", 14)));

		return new AlertDialog.Builder (getActivity())
			.setTitle (R.string.GPS_Auto_Veter)
			.setView (v)
			.setPositiveButton (R.string.st_Save, new DialogInterface.OnClickListener () {
				public void onClick (DialogInterface dialog, int id) {
					// Each switch stores true when checked and otherwise removes its key, which
					// then reads back as false.
					if (sw_On.isChecked()) {
						IxsaVio.Options.edit().putBoolean ("auto_veter_On", true).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_On").apply();}

					if (sw_Full.isChecked()) {
						IxsaVio.Options.edit().putBoolean ("auto_veter_Full", true).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_Full").apply();}

					if (sw_US.isChecked()) {
						IxsaVio.Options.edit().putBoolean ("auto_veter_US", true).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_US").apply();}

					if (sw_Arrow.isChecked()) {
						IxsaVio.Options.edit().putBoolean ("auto_veter_Arrow", true).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_Arrow").apply();}

					// An empty field, or one that is no number such as a lone ".", removes the key,
					// restoring the default on the next read.
					if (F.isNum(et_H_min.getText())) {
						// Converted back from the display unit to metres.
						IxsaVio.Options.edit().putFloat ("auto_veter_H_min", (float) F.toH (Float.parseFloat (et_H_min.getText().toString()), F.getH (getActivity()), "m")).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_H_min").apply();}

					// Seconds are turned back into milliseconds, so an entry of 30 is stored as
					// 30000.
					if (et_T_min.getText().length() > 0) {
						IxsaVio.Options.edit().putLong ("auto_veter_T_min", Long.parseLong (et_T_min.getText().toString()) * 1000).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_T_min").apply();}

					if (et_T_act.getText().length() > 0) {
						// Minutes are turned back into milliseconds, so an entry of 5 is stored as
						// 300000.
						IxsaVio.Options.edit().putLong ("auto_veter_T_act", Long.parseLong (et_T_act.getText().toString()) * 60000).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_T_act").apply();}

					if (F.isNum(et_UO.getText())) {
						IxsaVio.Options.edit().putFloat ("auto_veter_UO", Float.parseFloat (et_UO.getText().toString())).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_UO").apply();}

					// Stored as entered, with no unit change. An empty field removes the key, so
					// the getter defaults of 12 here and 14 for font size apply when the dialog
					// next opens.
					if (et_Max.getText().length() > 0) {
						IxsaVio.Options.edit().putInt ("auto_veter_Acc_Max", Integer.parseInt (et_Max.getText().toString())).apply();
					} else {IxsaVio.Options.edit().remove ("auto_veter_Acc_Max").apply();}

					if (et_Size.getText().length() > 0) {
						IxsaVio.Options.edit().putInt ("Auto_Veter_font_size", Integer.parseInt (et_Size.getText().toString())).apply();
					} else {IxsaVio.Options.edit().remove ("Auto_Veter_font_size").apply();}
				}
			})
			.setNegativeButton (R.string.st_Cancel, new DialogInterface.OnClickListener () {
				public void onClick (DialogInterface dialog, int id) {
					// Nothing is written, so the switches and fields are discarded as they stand.
					dialog.cancel();
				}
			})
			.setCancelable (false)
			.create();
	}
}
