/*
 * Builds a dialog that shows the track recording and display settings from IxsaVio.Options and
 * writes them back only when Save is pressed. On load, the distance and speed fields pass through
 * F conversions with the unit strings S and V, and on Save the conversion is run in reverse. Time,
 * width and color values are stored as they are. The two color buttons open a ColorPickerDialog
 * whose choice is kept in color_Track or color_View until Save.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Настройки записи и вида трека. Значения хранятся в метрах, секундах и м/с, показываются в
 * единицах пользователя; карта читает их в onResume.
 */
public class frag_Dialog_Track extends DialogFragment implements View.OnClickListener {

	CheckBox cb_Freq_S, cb_Freq_T;
	EditText et_Freq_S, et_Freq_T, et_V_Auto, et_Width, et_Polosa;
	RadioButton rb_Track_Line, rb_Track_Point, rb_Track_Pos, rb_Track_Vzl;
	Switch sw_Sim, sw_Rec_Vis, sw_Start_Show, sw_Open_Move;
	Button bt_Color_Track, bt_Color_View;
	/**
	 * Working copies of the two colors. The picker edits these and only Save stores them, so
	 * Cancel leaves the stored colors unchanged.
	 */
	int color_Track, color_View;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The ScrollView is passed only as a parent for layout parameters; with attachToRoot
		// false, the dialog receives v itself.
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_track, new ScrollView(getActivity()), false);
		String S = F.getS(getActivity()), V = F.getV(getActivity());

		// точка трека через расстояние (м)
		cb_Freq_S = (CheckBox) v.findViewById(R.id.cb_Freq_S);
		// The label gets the S unit string appended, so the number below is read in that unit.
		cb_Freq_S.setText(getString(R.string.tl_etp_Freq_S) + ", " + S);
		cb_Freq_S.setChecked(IxsaVio.Options.getBoolean("check_Freq_S", true));
		et_Freq_S = (EditText) v.findViewById(R.id.et_Freq_S);
		// Defaults to 300 when unset. The stored integer passes through F.toS from "m" to S and
		// then F.Round before display.
		et_Freq_S.setText(String.valueOf(F.Round(F.toS(IxsaVio.Options.getInt("track_Freq_S", 300), "m", S), 1000)));

		// точка трека через время (с); при включении имеет приоритет перед расстоянием
		cb_Freq_T = (CheckBox) v.findViewById(R.id.cb_Freq_T);
		cb_Freq_T.setText(getString(R.string.tl_etp_Freq_T) + ", " + getString(R.string.st_sek));
		cb_Freq_T.setChecked(IxsaVio.Options.getBoolean("check_Freq_T", false));
		et_Freq_T = (EditText) v.findViewById(R.id.et_Freq_T);
		// Defaults to 5 seconds; no unit conversion.
		et_Freq_T.setText(String.valueOf(IxsaVio.Options.getInt("track_Freq_T", 5)));

		// автозапись трека при путевой скорости больше заданной (м/с), 0 - выключена
		((TextView) v.findViewById(R.id.tv_V_Auto_Track)).setText(getString(R.string.track_V_Auto) + ", " + V);
		et_V_Auto = (EditText) v.findViewById(R.id.et_V_Auto_Track);
		// Defaults to 0. Math.round shows a whole number after F.toV from "m/s" to V.
		et_V_Auto.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getInt("track_Auto_W", 0), "m/s", V))));

		// вид трека: точками или линией
		rb_Track_Line = (RadioButton) v.findViewById(R.id.rb_Track_Line);
		rb_Track_Point = (RadioButton) v.findViewById(R.id.rb_Track_Point);
		// track_Point defaults to true, which checks the point button; otherwise the line button
		// is checked, so exactly one starts selected.
		if (IxsaVio.Options.getBoolean("track_Point", true)) rb_Track_Point.setChecked(true);
		else rb_Track_Line.setChecked(true);

		// толщина линии (радиус точки), пикс.
		((TextView) v.findViewById(R.id.tv_W_Track)).setText(R.string.track_Width);
		et_Width = (EditText) v.findViewById(R.id.et_W_Track);
		// Defaults to 7 pixels.
		et_Width.setText(String.valueOf(IxsaVio.Options.getInt("track_Width", 7)));

		// полуширина полосы вдоль трека (м)
		((TextView) v.findViewById(R.id.tv_Polosa)).setText(getString(R.string.Polosa) + ", " + S);
		et_Polosa = (EditText) v.findViewById(R.id.et_Polosa);
		// Defaults to 0 and is converted like the distance field.
		et_Polosa.setText(String.valueOf(F.Round(F.toS(IxsaVio.Options.getInt("track_Polosa", 0), "m", S), 1000)));

		// цвета записываемого и открытого трека
		color_Track = IxsaVio.Options.getInt("color_GPS_Track", Color.MAGENTA);
		// The button background shows the current color, and this fragment is the click listener
		// for both buttons.
		bt_Color_Track = (Button) v.findViewById(R.id.bt_Color_Track);
		bt_Color_Track.setBackgroundColor(color_Track);
		bt_Color_Track.setOnClickListener(this);
		color_View = IxsaVio.Options.getInt("color_GPS_Track_View", Color.BLUE);
		bt_Color_View = (Button) v.findViewById(R.id.bt_Color_View);
		bt_Color_View.setBackgroundColor(color_View);
		bt_Color_View.setOnClickListener(this);

		// имя сохраняемого трека по времени первой (взлёт) или последней точки
		rb_Track_Pos = (RadioButton) v.findViewById(R.id.rb_Track_Pos);
		rb_Track_Vzl = (RadioButton) v.findViewById(R.id.rb_Track_Vzl);
		// track_Save_Vzl defaults to false, which selects rb_Track_Pos.
		if (IxsaVio.Options.getBoolean("track_Save_Vzl", false)) rb_Track_Vzl.setChecked(true);
		else rb_Track_Pos.setChecked(true);

		// track_Sim = не записывать трек в режиме симулятора
		sw_Sim = (Switch) v.findViewById(R.id.sw_Sim);
		// Defaults to true; the other three switches default to false.
		sw_Sim.setChecked(IxsaVio.Options.getBoolean("track_Sim", true));
		sw_Rec_Vis = (Switch) v.findViewById(R.id.sw_Rec_Vis);
		sw_Rec_Vis.setChecked(IxsaVio.Options.getBoolean("track_Rec_Vis", false));
		sw_Start_Show = (Switch) v.findViewById(R.id.sw_Start_Show);
		sw_Start_Show.setChecked(IxsaVio.Options.getBoolean("track_Start_Show", false));
		sw_Open_Move = (Switch) v.findViewById(R.id.sw_Open_Move);
		sw_Open_Move.setChecked(IxsaVio.Options.getBoolean("track_Open_Move", false));

		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.track)
			.setView(v)
			.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The unit strings are read again at Save time rather than reused from
					// onCreateDialog.
					String S = F.getS(getActivity()), V = F.getV(getActivity());

					// Each setting is written with its own editor and apply call.
					IxsaVio.Options.edit().putBoolean("check_Freq_S", cb_Freq_S.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("check_Freq_T", cb_Freq_T.isChecked()).apply();

					// пустое или нечисловое поле возвращает значение по умолчанию
					if (F.isNum(et_Freq_S.getText()))
						IxsaVio.Options.edit().putInt("track_Freq_S", (int) Math.round(F.toS(Double.parseDouble(et_Freq_S.getText().toString()), S, "m"))).apply();
					else IxsaVio.Options.edit().remove("track_Freq_S").apply();

					// The time and width fields are only checked for being non-empty before being
					// parsed as int.
					if (et_Freq_T.getText().length() > 0)
						IxsaVio.Options.edit().putInt("track_Freq_T", Integer.parseInt(et_Freq_T.getText().toString())).apply();
					else IxsaVio.Options.edit().remove("track_Freq_T").apply();

					// The speed in V is converted back to m/s and rounded to an int. Removing the
					// key lets the load default of 0 apply.
					if (et_V_Auto.getText().length() > 0)
						IxsaVio.Options.edit().putInt("track_Auto_W", (int) Math.round(F.toV(Double.parseDouble(et_V_Auto.getText().toString()), V, "m/s"))).apply();
					else IxsaVio.Options.edit().remove("track_Auto_W").apply();

					if (et_Width.getText().length() > 0)
						IxsaVio.Options.edit().putInt("track_Width", Integer.parseInt(et_Width.getText().toString())).apply();
					else IxsaVio.Options.edit().remove("track_Width").apply();

					// The half-width is converted back from S to metres and rounded; removing the
					// key restores the default 0.
					if (F.isNum(et_Polosa.getText()))
						IxsaVio.Options.edit().putInt("track_Polosa", (int) Math.round(F.toS(Double.parseDouble(et_Polosa.getText().toString()), S, "m"))).apply();
					else IxsaVio.Options.edit().remove("track_Polosa").apply();

					// true draws points, false draws a line.
					IxsaVio.Options.edit().putBoolean("track_Point", rb_Track_Point.isChecked()).apply();
					// The colors come from the working copies, which hold either the picker's last
					// choice or the values loaded at open.
					IxsaVio.Options.edit().putInt("color_GPS_Track", color_Track).apply();
					IxsaVio.Options.edit().putInt("color_GPS_Track_View", color_View).apply();
					IxsaVio.Options.edit().putBoolean("track_Save_Vzl", rb_Track_Vzl.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("track_Sim", sw_Sim.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("track_Rec_Vis", sw_Rec_Vis.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("track_Start_Show", sw_Start_Show.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("track_Open_Move", sw_Open_Move.isChecked()).apply();
				}
			})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel writes nothing; the field values and color copies are discarded with
					// the dialog.
					dialog.cancel();
				}
			})
			.setCancelable(false)
			.create();
	}

	// выбор цвета записываемого или открытого трека
	@Override
	public void onClick(final View v) {
		// Opens with the color of the tapped button. v tells which button it was and is captured
		// for the callback.
		ColorPickerDialog cpd = new ColorPickerDialog(v.getContext(), v == bt_Color_Track ? color_Track : color_View);
		// With the alpha slider shown, the chosen color may carry transparency into the stored
		// int.
		cpd.setAlphaSliderVisible(true);
		cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int c) {
				// Only the working copy and the button background change; Options is written on
				// Save.
				if (v == bt_Color_Track) color_Track = c;
				else color_View = c;
				v.setBackgroundColor(c);
			}
		});
		cpd.show();
	}
}
