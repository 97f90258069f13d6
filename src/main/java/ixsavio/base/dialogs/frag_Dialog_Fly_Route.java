/*
 * Builds the route flight settings dialog from one inflated layout. onCreateDialog finds each
 * control and loads its state from the shared IxsaVio.Options preferences, then attaches three
 * button listeners that act on the same fields. The Save listener reads the controls back and
 * writes one key per setting, converting zoom positions, distance fields and the bank angle on the
 * way, and removes a few keys whose value equals the getter default. The Reset listener ignores
 * the controls and deletes keys outright. The view fields are assigned in onCreateDialog and read
 * later by the listeners, so they are only meaningful after that method has run.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Settings dialog for flying a route. It reads every option from IxsaVio.Options when built and
 * writes them back only when Save is pressed. Reset deletes the keys it lists, so their getter
 * defaults apply again the next time they are read.
 */
public class frag_Dialog_Fly_Route extends DialogFragment {

	/**
	 * rb_1..rb_4 form one four-way choice; the other buttons come in pairs, each pair loaded by
	 * checking one button from a single boolean key and saved by storing whether the first button
	 * of the pair is checked.
	 */
	RadioButton 
	  rb_1, rb_2, rb_3, rb_4, rb_LUR_PPM, rb_LUR_TNM, rb_LBU_LBP, rb_LBU_LZP, rb_dW, rb_Wp, rb_Add_PPM, rb_Ins_PPM, rb_Fly_New, rb_Fly_Ins;

	/**
	 * sp_Z_1 and sp_Z_2 hold the lower and upper auto zoom levels as positions offset by 5; sp_AP
	 * and sp_RNT hold template indexes stored without any offset.
	 */
	Spinner sp_Z_1, sp_Z_2, sp_AP, sp_RNT;

	/**
	 * Text fields parsed only when Save is pressed; each field below treats empty and non-numeric
	 * input in its own way.
	 */
	EditText et_Max, et_auto_R, et_auto_D, et_Kren;

	/**
	 * Each switch maps to one boolean key, read with getBoolean here and written back on Save.
	 */
	Switch sw_Ttar, sw_T_KPM, sw_AutoSet, sw_Multi, sw_AutoSave, sw_AutoSave_full_Name, sw_Save_ZT, sw_Save_Peleng, sw_Auto_Zoom, sw_Minus_D, sw_Label_D_PPM;
	
	/**
	 * Shown in et_Max when etp_Max_Acc has never been stored.
	 */
	static final String
	  st_21 = "21";

	/**
	 * Every control is bound and initialised before the builder attaches the listeners, so the
	 * listeners work on the fields set here. Options are read only at this point, so changes made
	 * elsewhere while the dialog is open are not shown.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// группируем атрибуты
		View Opt_Display = getActivity().getLayoutInflater().inflate(R.layout.dialog_fly_route, new ScrollView(getActivity()), false);
		
		// режим пролета ППМ
		rb_1 = (RadioButton) Opt_Display.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) Opt_Display.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) Opt_Display.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) Opt_Display.findViewById(R.id.rb_4);
		// The mode is stored as a string from "0" to "3" and mapped to rb_1..rb_4; with no stored
		// value "0" selects rb_1. Any other integer checks none of them here.
		switch (Integer.parseInt(IxsaVio.Options.getString("lp_Prolet_PPM", "0"))) {
			case 0 :
				rb_1.setChecked(true);
				break;
			case 1 :
				rb_2.setChecked(true);
				break;
			case 2 :
				rb_3.setChecked(true);
				break;
			case 3 :
				rb_4.setChecked(true);
				break;
		}

		// время пролета ППМ или ТНМ по маршруту
		rb_LUR_PPM = (RadioButton) Opt_Display.findViewById(R.id.rb_LUR_PPM);
		rb_LUR_TNM = (RadioButton) Opt_Display.findViewById(R.id.rb_LUR_TNM);
		// Default true means that with no stored key rb_LUR_PPM is checked; the pairs below follow
		// the same pattern with their own defaults.
		if (IxsaVio.Options.getBoolean("time_LUR_PPM", true))
			rb_LUR_PPM.setChecked(true);
		else
			rb_LUR_TNM.setChecked(true);

		// привязка пути ЛБУ к БП или ЛЗП
		rb_LBU_LBP = (RadioButton) Opt_Display.findViewById(R.id.rb_LBU_LBP);
		rb_LBU_LZP = (RadioButton) Opt_Display.findViewById(R.id.rb_LBU_LZP);
		if (IxsaVio.Options.getBoolean("BP_LBU_LBP", true))
			rb_LBU_LBP.setChecked(true);
		else
			rb_LBU_LZP.setChecked(true);

		// расчет путевой от движения или по чис.диф.з.пути
		rb_dW = (RadioButton) Opt_Display.findViewById(R.id.rb_dW);
		rb_Wp = (RadioButton) Opt_Display.findViewById(R.id.rb_Wp);
		if (IxsaVio.Options.getBoolean("fly_Tz_dW", true))
			rb_dW.setChecked(true);
		else
			rb_Wp.setChecked(true);

		// инвертировать признак левый/правый
		sw_Minus_D = (Switch) Opt_Display.findViewById(R.id.sw_Minus_D);
		// Default false leaves the switch off until the key has been saved as true.
		sw_Minus_D.setChecked(IxsaVio.Options.getBoolean("route_Minus_D", false));

		// автоматическая установка угла кренаи скольжения
		sw_AutoSet = (Switch) Opt_Display.findViewById(R.id.sw_AutoSet);
		sw_AutoSet.setChecked(IxsaVio.Options.getBoolean("route_AutoSet", false));

		sw_Multi = (Switch) Opt_Display.findViewById(R.id.sw_MultiRoutes);
		sw_Multi.setChecked(IxsaVio.Options.getBoolean("route_Multi", false));

		rb_Add_PPM = (RadioButton) Opt_Display.findViewById(R.id.rb_Add_PPM);
		rb_Ins_PPM = (RadioButton) Opt_Display.findViewById(R.id.rb_Ins_PPM);
		if (IxsaVio.Options.getBoolean("add_PPM_End", true))
			rb_Add_PPM.setChecked(true);
		else
			rb_Ins_PPM.setChecked(true);

		rb_Fly_New = (RadioButton) Opt_Display.findViewById(R.id.rb_Fly_New);
		rb_Fly_Ins = (RadioButton) Opt_Display.findViewById(R.id.rb_Fly_Ins);
		// Unlike the other pairs, the default here is false, so rb_Fly_Ins is checked when the key
		// is absent.
		if (IxsaVio.Options.getBoolean("fly_on_New_Route", false))
			rb_Fly_New.setChecked(true);
		else
			rb_Fly_Ins.setChecked(true);

		// автоматический зум карты
		sw_Auto_Zoom = (Switch) Opt_Display.findViewById(R.id.sw_Auto_Zoom);
		sw_Auto_Zoom.setChecked(IxsaVio.Options.getBoolean("auto_Zoom_Map", false));

		// режим автосохр маршрута
		sw_AutoSave = (Switch) Opt_Display.findViewById(R.id.sw_AutoSave);
		sw_AutoSave.setChecked(IxsaVio.Options.getBoolean("route_AutoSave", false));

		// режим автосохр маршрута c полным именем файла
		sw_AutoSave_full_Name = (Switch) Opt_Display.findViewById(R.id.sw_AutoSave_full_Name);
		sw_AutoSave_full_Name.setChecked(IxsaVio.Options.getBoolean("route_AutoSave_full_Name", false));

		// записывать при авт сохр fly_Z и fly_Ttar
		sw_Save_ZT = (Switch) Opt_Display.findViewById(R.id.sw_Save_ZT);
		sw_Save_ZT.setChecked(IxsaVio.Options.getBoolean("route_Save_ZT", false));

		// записывать при авт сохр рел пеленг или нет
		sw_Save_Peleng = (Switch) Opt_Display.findViewById(R.id.sw_Save_Peleng);
		sw_Save_Peleng.setChecked(IxsaVio.Options.getBoolean("route_Save_Peleng", false));

		// метка Д в ППМ
		sw_Label_D_PPM = (Switch) Opt_Display.findViewById(R.id.sw_Label_D_PPM);
		sw_Label_D_PPM.setChecked(IxsaVio.Options.getBoolean("label_D_PPM", false));

		// сигнал по Ттар
		sw_Ttar = (Switch) Opt_Display.findViewById(R.id.sw_Tar);
		// The toast reports the new state after a user tap; the setChecked call below does not
		// trigger an OnClickListener, so loading the stored value shows no toast.
		sw_Ttar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (sw_Ttar.isChecked())
					myToast.make_Blue(getActivity(), R.string.cbp_Ttar_On, Toast.LENGTH_LONG).show();
				else
					myToast.make_Blue(getActivity(), R.string.cbp_Ttar_Off, Toast.LENGTH_LONG).show();
			}
		});
		// Default true, so this signal starts enabled when the key is absent.
		sw_Ttar.setChecked(IxsaVio.Options.getBoolean("cbp_GPS_TOT", true));

		// сигнал по КПМ
		sw_T_KPM = (Switch) Opt_Display.findViewById(R.id.sw_T_KPM);
		sw_T_KPM.setChecked(IxsaVio.Options.getBoolean("route_T_KPM", false));

		et_Max = (EditText) Opt_Display.findViewById(R.id.et_Max);
		// Stored and shown as a string; Save writes back whatever text is in the field.
		et_Max.setText(IxsaVio.Options.getString("etp_Max_Acc", st_21));

		// угол крена разворота
		et_Kren = (EditText) Opt_Display.findViewById(R.id.et_Kren);
		// Stored as a float with default 85 and shown through String.valueOf, so the default
		// appears as "85.0".
		et_Kren.setText(String.valueOf(IxsaVio.Options.getFloat("route_Max_Kren", 85.0f)));

		// авто отображение ППМ по R
		TextView tv_auto_R = (TextView) Opt_Display.findViewById(R.id.tv_auto_R);
		// The label ends with the string from F.getS(getActivity()), the same value passed to
		// F.toS for this field here and on Save.
		tv_auto_R.setText(getString(R.string.tv_Route_ppm_R_auto) + ", " + F.getS(getActivity()));
		et_auto_R = (EditText) Opt_Display.findViewById(R.id.et_auto_R);
		// The stored int is shown as F.toS(value, "m", F.getS(...)); Save calls F.toS with the
		// last two arguments swapped and casts the result to int. Default 10000.
		et_auto_R.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ppm_R_auto", 10000), "m", F.getS(getActivity()))));

		// авто отображение ППМ по D
		TextView tv_auto_D = (TextView) Opt_Display.findViewById(R.id.tv_auto_D);
		tv_auto_D.setText(getString(R.string.tv_Route_ppm_D_auto) + ", " + F.getS(getActivity()));
		et_auto_D = (EditText) Opt_Display.findViewById(R.id.et_auto_D);
		// Same handling as the R field, with a default of 0.
		et_auto_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ppm_D_auto", 0), "m", F.getS(getActivity()))));

		// пределы зума для автозума, Z = 5..21
		sp_Z_1 = (Spinner) Opt_Display.findViewById(R.id.sp_Z_1);
		sp_Z_2 = (Spinner) Opt_Display.findViewById(R.id.sp_Z_2);
		// This adapter sets each row's text from the position alone, so the entries added below
		// only decide the row count. A reused convertView is assumed to be a TextView.
		ArrayAdapter<String> Z_List = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item)
		{
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
				View v = convertView;
				if (v == null)
					v = new TextView(getActivity());

				((TextView) v).setText(String.format(Locale.getDefault(), "Z = %d", position + 5));
				((TextView) v).setTextSize(22);
				v.setPadding(0, 0, 5, 0);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
			{
				View v = convertView;
				if (v == null)
					v = new TextView(getActivity());

				((TextView) v).setText(String.format(Locale.getDefault(), "Z = %d", position + 5));
				((TextView) v).setTextSize(22);
				v.setPadding(0, 0, 5, 0);
				return v;
			}
		};
		// Adds 17 entries, for zoom levels 5 through 21 inclusive, giving positions 0 to 16.
		for (int i = 5; i < 22; i++)
			Z_List.add("Z = " + i);

		sp_Z_1.setAdapter(Z_List);
		// Both spinners share one adapter; each keeps its own selection.
		sp_Z_2.setAdapter(Z_List);

		// The stored zoom level minus 5 gives the position: default 7 becomes position 2, and
		// default 16 becomes position 11.
		sp_Z_1.setSelection(IxsaVio.Options.getInt("min_Auto_Zoom", 7) - 5);
		sp_Z_2.setSelection(IxsaVio.Options.getInt("max_Auto_Zoom", 16) - 5);

		// шаблоны для "название ППМ"
		sp_AP = (Spinner) Opt_Display.findViewById(R.id.sp_AP);
		// Entries come from the string array list_AP_to_PPM; the selected index is what gets
		// stored.
		final ArrayAdapter<String> AP_List = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_AP_to_PPM))
		{
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(0xFFFF8000);
				((TextView) v).setTextSize(18);
				return v;
			}

			@Override
			public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt)
			{
				// Drop-down rows are built with super.getView, so they use the same
				// simple_spinner_item layout as the closed spinner, recoloured to 0xFFFF8000 at
				// size 18.
				View v = super.getView(position, cnvtView, prnt);
				((TextView) v).setTextColor(0xFFFF8000);
				((TextView) v).setTextSize(18);
				return v;
			}
		};
		sp_AP.setAdapter(AP_List);

		// Default index 2 applies when the key is absent.
		sp_AP.setSelection(IxsaVio.Options.getInt("name_AP_to_PPM", 2));

		// шаблоны для "название РНТ"
		sp_RNT = (Spinner) Opt_Display.findViewById(R.id.sp_RNT);
		final ArrayAdapter<String> RNT_List = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_RNT_to_PPM))
		{
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.YELLOW);
				((TextView) v).setTextSize(18);
				return v;
			}

			@Override
			public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt)
			{
				// Same as the AP adapter, but with the text coloured Color.YELLOW.
				View v = super.getView(position, cnvtView, prnt);
				((TextView) v).setTextColor(Color.YELLOW);
				((TextView) v).setTextSize(18);
				return v;
			}
		};
		sp_RNT.setAdapter(RNT_List);

		// Default index 0; Save removes the key when index 0 is chosen.
		sp_RNT.setSelection(IxsaVio.Options.getInt("name_RNT_to_PPM", 0));

		// формируем окно
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_opt_fly_route).setView(Opt_Display).setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener()
		{

			// Each setting is written with its own edit().apply() call, so every key is a separate
			// commit and none of them are batched.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// пустое значение заменяем значением по умолчанию
				if (et_Max.getText().toString().length() < 1)
					et_Max.setText("21");

				// The empty et_Max check just above runs first, so a blank field is saved as "21"
				// rather than an empty string. If none of rb_1..rb_4 is checked, the stored mode
				// is left as it was.
				if (rb_1.isChecked())
					IxsaVio.Options.edit().putString("lp_Prolet_PPM", "0").apply();
				if (rb_2.isChecked())
					IxsaVio.Options.edit().putString("lp_Prolet_PPM", "1").apply();
				if (rb_3.isChecked())
					IxsaVio.Options.edit().putString("lp_Prolet_PPM", "2").apply();
				if (rb_4.isChecked())
					IxsaVio.Options.edit().putString("lp_Prolet_PPM", "3").apply();

				// время пролета ППМ или ТНМ по маршруту
				IxsaVio.Options.edit().putBoolean("time_LUR_PPM", rb_LUR_PPM.isChecked()).apply();

				// привязка пути ЛБУ к БП или ЛЗП
				IxsaVio.Options.edit().putBoolean("BP_LBU_LBP", rb_LBU_LBP.isChecked()).apply();

				// расчет путевой от движения или по чис.диф.з.пути
				IxsaVio.Options.edit().putBoolean("fly_Tz_dW", rb_dW.isChecked()).apply();

				// Saved as raw text with no numeric check.
				IxsaVio.Options.edit().putString("etp_Max_Acc", et_Max.getText().toString()).apply();

				// пустое поле возвращает значение по умолчанию
				if (et_auto_R.getText().length() > 0) {
					// Parsed as a double, passed through F.toS and cast to int, which drops any
					// fraction: a result of 12.7 is stored as 12. Non-numeric text throws before
					// apply, so the previous value stays. An empty field removes the key, so the
					// default of 10000 comes back.
					try {
						IxsaVio.Options.edit()
						  .putInt("ppm_R_auto", (int) F.toS(Double.parseDouble(et_auto_R.getText().toString()), F.getS(getActivity()), "m")).apply();
					} catch (NumberFormatException e) {
						// нечисловой ввод: сохраненное значение не меняем
					}
				}
				else
					IxsaVio.Options.edit().remove("ppm_R_auto").apply();
				// Same rules as the R field; removing the key brings back the getter default of 0.
				if (et_auto_D.getText().length() > 0) {
					try {
						IxsaVio.Options.edit()
						  .putInt("ppm_D_auto", (int) F.toS(Double.parseDouble(et_auto_D.getText().toString()), F.getS(getActivity()), "m")).apply();
					} catch (NumberFormatException e) {
						// нечисловой ввод: сохраненное значение не меняем
					}
				}
				else
					IxsaVio.Options.edit().remove("ppm_D_auto").apply();
				// Only the click listener above reacts to this switch while the dialog is open;
				// the value is persisted here.
				IxsaVio.Options.edit().putBoolean("cbp_GPS_TOT", sw_Ttar.isChecked()).apply();

				// режим автосохранения маршрута
				if (!sw_AutoSave.isChecked())
					IxsaVio.Options.edit().remove("route_AutoSave").apply();
				else
					IxsaVio.Options.edit().putBoolean("route_AutoSave", true).apply();

				// режим автосохр маршрута c полным именем файла
				IxsaVio.Options.edit().putBoolean("route_AutoSave_full_Name", sw_AutoSave_full_Name.isChecked()).apply();

				// режим автоустановки угла крена и скольжения
				IxsaVio.Options.edit().putBoolean("route_AutoSet", sw_AutoSet.isChecked()).apply();

				// Each of these three is stored directly from its control, with no removal when it
				// matches a default.
				IxsaVio.Options.edit().putBoolean("route_Multi", sw_Multi.isChecked()).apply();
				IxsaVio.Options.edit().putBoolean("add_PPM_End", rb_Add_PPM.isChecked()).apply();
				IxsaVio.Options.edit().putBoolean("fly_on_New_Route", rb_Fly_New.isChecked()).apply();

				// записывать при авт сохр fly_Z и fly_Ttar
				IxsaVio.Options.edit().putBoolean("route_Save_ZT", sw_Save_ZT.isChecked()).apply();
				IxsaVio.Options.edit().putBoolean("route_Save_Peleng", sw_Save_Peleng.isChecked()).apply();

				// инвертировать признак левый/правый
				IxsaVio.Options.edit().putBoolean("route_Minus_D", sw_Minus_D.isChecked()).apply();

				// метка Д в ППМ
				IxsaVio.Options.edit().putBoolean("label_D_PPM", sw_Label_D_PPM.isChecked()).apply();

				// сигнал по КПМ
				IxsaVio.Options.edit().putBoolean("route_T_KPM", sw_T_KPM.isChecked()).apply();

				// автоматический зум карты
				IxsaVio.Options.edit().putBoolean("auto_Zoom_Map", sw_Auto_Zoom.isChecked()).apply();
				// Spinner position plus 5 gives the zoom level back, so position 2 saves 7.
				IxsaVio.Options.edit().putInt("min_Auto_Zoom", sp_Z_1.getSelectedItemPosition() + 5).apply();
				IxsaVio.Options.edit().putInt("max_Auto_Zoom", sp_Z_2.getSelectedItemPosition() + 5).apply();

				// угол крена разворота
				float nKren;
				// An empty field gives 85. Non-numeric text keeps the currently stored value, or
				// 85 when none is stored. The result is then capped below.
				if (et_Kren.getText().length() > 0) {
					try {
						nKren = Float.parseFloat(et_Kren.getText().toString());
					} catch (NumberFormatException e) {
						// нечисловой ввод: оставляем сохраненное значение
						nKren = IxsaVio.Options.getFloat("route_Max_Kren", 85.0f);
					}
				}
				else
					nKren = 85;
				// Values above 89.9 are cut to 89.9f, so 95 becomes 89.9; values at or below 89.9
				// pass through unchanged.
				if (nKren > 89.9)
					nKren = 89.9f;

				// A value equal to the getter default of 85 removes the key instead of storing it,
				// so typing "85" and clearing the field both leave no key, and later reads return
				// 85.
				if (nKren != 85f)
					IxsaVio.Options.edit().putFloat("route_Max_Kren", nKren).apply();
				else
					IxsaVio.Options.edit().remove("route_Max_Kren").apply();

				// Index 0 equals the getter default, so the key is removed; any other index is
				// stored.
				if (sp_RNT.getSelectedItemPosition() != 0)
					IxsaVio.Options.edit().putInt("name_RNT_to_PPM", sp_RNT.getSelectedItemPosition()).apply();
				else
					IxsaVio.Options.edit().remove("name_RNT_to_PPM").apply();
				// Stored even when it equals the default index of 2.
				IxsaVio.Options.edit().putInt("name_AP_to_PPM", sp_AP.getSelectedItemPosition()).apply();

			}
		}).setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener()
		{

			// Reset reads no controls. It removes the same 25 keys that Save writes, so every
			// getter default applies on the next read, including the next time this dialog is
			// built.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				IxsaVio.Options.edit().remove("lp_Prolet_PPM").apply();
				IxsaVio.Options.edit().remove("etp_Max_Acc").apply();
				IxsaVio.Options.edit().remove("ppm_R_auto").apply();
				IxsaVio.Options.edit().remove("ppm_D_auto").apply();
				IxsaVio.Options.edit().remove("cbp_GPS_TOT").apply();
				IxsaVio.Options.edit().remove("time_LUR_PPM").apply();
				IxsaVio.Options.edit().remove("BP_LBU_LBP").apply();
				IxsaVio.Options.edit().remove("fly_Tz_dW").apply();
				IxsaVio.Options.edit().remove("route_AutoSave").apply();
				IxsaVio.Options.edit().remove("route_AutoSave_full_Name").apply();
				IxsaVio.Options.edit().remove("route_AutoSet").apply();
				IxsaVio.Options.edit().remove("route_Multi").apply();
				IxsaVio.Options.edit().remove("add_PPM_End").apply();
				IxsaVio.Options.edit().remove("fly_on_New_Route").apply();
				IxsaVio.Options.edit().remove("route_Save_ZT").apply();
				IxsaVio.Options.edit().remove("route_Save_Peleng").apply();
				IxsaVio.Options.edit().remove("route_Minus_D").apply();
				IxsaVio.Options.edit().remove("label_D_PPM").apply();
				IxsaVio.Options.edit().remove("route_T_KPM").apply();
				IxsaVio.Options.edit().remove("auto_Zoom_Map").apply();
				IxsaVio.Options.edit().remove("min_Auto_Zoom").apply();
				IxsaVio.Options.edit().remove("max_Auto_Zoom").apply();
				IxsaVio.Options.edit().remove("route_Max_Kren").apply();
				IxsaVio.Options.edit().remove("name_RNT_to_PPM").apply();
				IxsaVio.Options.edit().remove("name_AP_to_PPM").apply();
			}
		}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel writes nothing, so any edits left in the controls are dropped with the
				// dialog.
				dialog.dismiss();
			}
		}).setCancelable(false).create();
	}

}
