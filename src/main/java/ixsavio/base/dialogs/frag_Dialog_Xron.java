/*
 * Shows a dialog of timing settings read from IxsaVio.Options and stores them back only when Save
 * is pressed. Four switches map one-to-one to boolean keys. The speed threshold passes through
 * F.toV between "m/s" and the unit string from F.getV and is stored as a float. The time
 * correction is stored as an int of seconds.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Настройки хронометража: когда вести журнал (GPS, симулятор), отмечать ли взлёт/посадку и пролёт
 * ППМ. Скорость взлёта/посадки хранится в м/с, показывается в единицах пользователя; карта читает
 * настройки в onResume.
 */
public class frag_Dialog_Xron extends DialogFragment {

	Switch sw_GPS, sw_Sim, sw_Vzl, sw_PPM;
	EditText et_W_Vzl, et_dt_Vzl;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_xron, new ScrollView(getActivity()), false);

		sw_GPS = (Switch) v.findViewById(R.id.sw_GPS);
		// xron_GPS and xron_Sim default to false; xron_Vzl and xron_PPM default to true.
		sw_GPS.setChecked(IxsaVio.Options.getBoolean("xron_GPS", false));
		sw_Sim = (Switch) v.findViewById(R.id.sw_Sim);
		sw_Sim.setChecked(IxsaVio.Options.getBoolean("xron_Sim", false));
		sw_Vzl = (Switch) v.findViewById(R.id.sw_Vzl);
		sw_Vzl.setChecked(IxsaVio.Options.getBoolean("xron_Vzl", true));
		sw_PPM = (Switch) v.findViewById(R.id.sw_PPM);
		sw_PPM.setChecked(IxsaVio.Options.getBoolean("xron_PPM", true));

		// скорость, при переходе через которую отмечаются взлёт и посадка
		((TextView) v.findViewById(R.id.tv_W_Vzl)).setText(getString(R.string.xron_Vzl_Pos_W) + ", " + F.getV(getActivity()));
		et_W_Vzl = (EditText) v.findViewById(R.id.et_W_Vzl);
		// Defaults to 40 when unset. The stored float goes through F.toV and then F.Round with 10
		// before display.
		et_W_Vzl.setText(String.valueOf(F.Round(F.toV(IxsaVio.Options.getFloat("xron_Vzl_W", 40f), "m/s", F.getV(getActivity())), 10)));

		// поправка времени взлёта (минус) и посадки (плюс), с
		((TextView) v.findViewById(R.id.tv_dt_Vzl)).setText(getString(R.string.xron_Vzl_Pos_dt) + ", " + getString(R.string.st_sek));
		et_dt_Vzl = (EditText) v.findViewById(R.id.et_dt_Vzl);
		// Defaults to 20 seconds, with no unit conversion.
		et_dt_Vzl.setText(String.valueOf(IxsaVio.Options.getInt("xron_Vzl_dt", 20)));

		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_Xron)
			.setView(v)
			.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Each switch is written on Save even if unchanged, each with its own editor
					// and apply.
					IxsaVio.Options.edit().putBoolean("xron_GPS", sw_GPS.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("xron_Sim", sw_Sim.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("xron_Vzl", sw_Vzl.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("xron_PPM", sw_PPM.isChecked()).apply();

					// пустое или нечисловое поле возвращает значение по умолчанию
					if (F.isNum(et_W_Vzl.getText()))
						IxsaVio.Options.edit().putFloat("xron_Vzl_W", (float) F.toV(Double.parseDouble(et_W_Vzl.getText().toString()), F.getV(getActivity()), "m/s")).apply();
					else IxsaVio.Options.edit().remove("xron_Vzl_W").apply();

					// Removing the key lets the default of 20 apply at the next read.
					if (F.isNum(et_dt_Vzl.getText()))
						IxsaVio.Options.edit().putInt("xron_Vzl_dt", Integer.parseInt(et_dt_Vzl.getText().toString())).apply();
					else IxsaVio.Options.edit().remove("xron_Vzl_dt").apply();
				}
			})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel writes nothing, so all stored timing settings stay as they were.
					dialog.cancel();
				}
			})
			.setCancelable(false)
			.create();
	}
}
