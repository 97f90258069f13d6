/*
 * Builds a settings dialog for warning-sign distances, obstacle and near-airport or near-waypoint
 * alerts, vibration and fourteen display colours, all kept in IxsaVio.Options. onCreateDialog
 * copies each stored value into a view or a field. Colour choices and the bearing width are kept
 * in fields (color_1 to color_14, w_Peleng) that the colour-picker callbacks in onClick and the
 * seek-bar listener update, and the Save handler reads those fields rather than any view. Reset
 * deletes every key that Save writes, so later reads fall back to their defaults, and Cancel
 * writes nothing. A test button plays a vibration built from the unsaved repeat and interval
 * fields, and the waypoint-type spinner pairs type_image with the R.array.wp_Type strings by
 * index.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * This is the settings dialog for warning signs, obstacle and near-airport or waypoint alerts,
 * vibration and their colours. It reads from IxsaVio.Options when it opens and writes back only on
 * Save or Reset.
 */
public class frag_Dialog_Svetofor extends DialogFragment implements View.OnClickListener {
	/**
	 * Numeric inputs. onCreateDialog fills them from stored values, and the Save handler reads
	 * them back. Some text may not parse as a number, so each field is checked before it is
	 * parsed.
	 */
	EditText
		et_Sign_1, et_Sign_2, et_Sign_3, et_Sign_B_1, et_Sign_B_2, et_Sign_B_3,
		et_Sign_RWE_1, et_Sign_RWE_2, et_Sign_RWE_3,
		et_OBST_D, et_OBST_dH, et_VPP_D, et_VPP_H, et_WP_D,
		et_Vibro_D, et_Vibro_dT, et_Vibro_Povtor;
	/**
	 * Labels for the numeric inputs and hex labels for the colours, plus the label for the
	 * vibration distance and the live bearing-width readout.
	 */
	TextView
		tv_Sign_1, tv_Sign_2, tv_Sign_3, tv_Sign_B_1, tv_Sign_B_2, tv_Sign_B_3,
		tv_Sign_RWE_1, tv_Sign_RWE_2, tv_Sign_RWE_3,
		tv_OBST_D, tv_OBST_dH, tv_VPP_D, tv_VPP_H, tv_WP_D,
		tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5, tv_color_6, tv_color_7,
		tv_color_8, tv_color_9, tv_color_10, tv_color_11, tv_color_12, tv_color_13, tv_color_14,
		tv_Vibro_D, tv_W_Peleng;
	/**
	 * Colour swatches. Each background shows the matching color_N field, and clicking a swatch
	 * opens the picker in onClick.
	 */
	Button
		bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5, bt_color_6, bt_color_7,
		bt_color_8, bt_color_9, bt_color_10, bt_color_11, bt_color_12, bt_color_13, bt_color_14;
	/**
	 * Spinners for the bearing mode, the waypoint type and the vibration mode. The bearing and
	 * vibration spinners are saved by selected index, and the type spinner by its item text.
	 */
	Spinner sp_Peleng, sp_Type, sp_Vibro;
	/**
	 * Seek bar for w_Peleng. The mapping between progress and width is set up in onCreateDialog.
	 */
	SeekBar sb_Peleng;
	/**
	 * Working copies of the colours and of the bearing width. Picker callbacks and the seek-bar
	 * listener change only these fields, so nothing reaches Options until Save copies them.
	 */
	int
		color_1, color_2, color_3, color_4, color_5, color_6, color_7,
		color_8, color_9, color_10, color_11, color_12, color_13, color_14,
		w_Peleng;
	/**
	 * Switches for the boolean options. sw_OBST_ZP is the only one whose stored default is true.
	 */
	Switch sw_OBST_ZP, sw_Off, sw_AP_no_VPP, sw_Plane_Hide, sw_Krest;
	/**
	 * Rows behind the waypoint-type spinner, each a map with an "image" index and a "text" label.
	 * The Save handler reads the label of the selected row.
	 */
	ArrayList<Map<String, Object>> dataType;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The new ScrollView is passed only so the inflated root gets layout parameters. Because
		// attachToRoot is false, the view is not added to it.
		View alertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_svetofor, new ScrollView(getActivity()), false);

		// Each colour is read with a hard-coded default. The Save handler compares against the
		// same defaults in signed decimal form, so both places must change together.
		color_1 = IxsaVio.Options.getInt("color_Svet_Sign_1", 0x8000FF00);
		color_2 = IxsaVio.Options.getInt("color_Svet_Sign_2", 0x80FFFF00);
		color_3 = IxsaVio.Options.getInt("color_Svet_Sign_3", -R.array.AW);
		color_4 = IxsaVio.Options.getInt("color_OBST_Sign_Text", 0xFFFFFF00);
		color_5 = IxsaVio.Options.getInt("color_OBST_Sign_Calc", 0xFFFFFFFF);
		color_6 = IxsaVio.Options.getInt("color_OBST_Sign_Fon", 0xC0FF0000);
		color_7 = IxsaVio.Options.getInt("color_OBST_Peleng", 0xF0FF00F0);
		color_8 = IxsaVio.Options.getInt("color_Near_AP_VPP_text", 0xFF6000A0);
		color_9 = IxsaVio.Options.getInt("color_Near_AP_VPP_calc", 0xFF0000FF);
		color_10 = IxsaVio.Options.getInt("color_Near_AP_VPP_fon", 0xC0FF9000);
		color_11 = IxsaVio.Options.getInt("color_Near_WP_text", 0xFF6000A0);
		color_12 = IxsaVio.Options.getInt("color_Near_WP_calc", 0xFFD40000);
		color_13 = IxsaVio.Options.getInt("color_Near_WP_fon", 0xC000C0C0);
		color_14 = IxsaVio.Options.getInt("color_Krest_poor_GPS", 0xB0FF2020);

		// Every colour row follows this pattern. Both the hex label and the swatch send clicks to
		// this fragment's onClick. Integer.toHexString drops leading zeros, so 0x8000FF00 shows as
		// "#8000FF00" but a colour such as 0x0000FF00 would show only "#FF00".
		tv_color_1 = (TextView) alertView.findViewById(R.id.tv_color_1);
		tv_color_1.setOnClickListener(this);
		bt_color_1 = (Button) alertView.findViewById(R.id.bt_color_1);
		bt_color_1.setOnClickListener(this);
		bt_color_1.setBackgroundColor(color_1);
		tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

		tv_color_2 = (TextView) alertView.findViewById(R.id.tv_color_2);
		tv_color_2.setOnClickListener(this);
		bt_color_2 = (Button) alertView.findViewById(R.id.bt_color_2);
		bt_color_2.setOnClickListener(this);
		bt_color_2.setBackgroundColor(color_2);
		tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

		tv_color_3 = (TextView) alertView.findViewById(R.id.tv_color_3);
		tv_color_3.setOnClickListener(this);
		bt_color_3 = (Button) alertView.findViewById(R.id.bt_color_3);
		bt_color_3.setOnClickListener(this);
		bt_color_3.setBackgroundColor(color_3);
		tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

		tv_color_4 = (TextView) alertView.findViewById(R.id.tv_color_4);
		tv_color_4.setOnClickListener(this);
		bt_color_4 = (Button) alertView.findViewById(R.id.bt_color_4);
		bt_color_4.setOnClickListener(this);
		bt_color_4.setBackgroundColor(color_4);
		tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

		tv_color_5 = (TextView) alertView.findViewById(R.id.tv_color_5);
		tv_color_5.setOnClickListener(this);
		bt_color_5 = (Button) alertView.findViewById(R.id.bt_color_5);
		bt_color_5.setOnClickListener(this);
		bt_color_5.setBackgroundColor(color_5);
		tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));

		tv_color_6 = (TextView) alertView.findViewById(R.id.tv_color_6);
		tv_color_6.setOnClickListener(this);
		bt_color_6 = (Button) alertView.findViewById(R.id.bt_color_6);
		bt_color_6.setOnClickListener(this);
		bt_color_6.setBackgroundColor(color_6);
		tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));

		tv_color_7 = (TextView) alertView.findViewById(R.id.tv_color_7);
		tv_color_7.setOnClickListener(this);
		bt_color_7 = (Button) alertView.findViewById(R.id.bt_color_7);
		bt_color_7.setOnClickListener(this);
		bt_color_7.setBackgroundColor(color_7);
		tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));

		tv_color_8 = (TextView) alertView.findViewById(R.id.tv_color_8);
		tv_color_8.setOnClickListener(this);
		bt_color_8 = (Button) alertView.findViewById(R.id.bt_color_8);
		bt_color_8.setOnClickListener(this);
		bt_color_8.setBackgroundColor(color_8);
		tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));

		tv_color_9 = (TextView) alertView.findViewById(R.id.tv_color_9);
		tv_color_9.setOnClickListener(this);
		bt_color_9 = (Button) alertView.findViewById(R.id.bt_color_9);
		bt_color_9.setOnClickListener(this);
		bt_color_9.setBackgroundColor(color_9);
		tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));

		tv_color_10 = (TextView) alertView.findViewById(R.id.tv_color_10);
		tv_color_10.setOnClickListener(this);
		bt_color_10 = (Button) alertView.findViewById(R.id.bt_color_10);
		bt_color_10.setOnClickListener(this);
		bt_color_10.setBackgroundColor(color_10);
		tv_color_10.setText(String.format(" #%s", Integer.toHexString(color_10).toUpperCase()));

		tv_color_11 = (TextView) alertView.findViewById(R.id.tv_color_11);
		tv_color_11.setOnClickListener(this);
		bt_color_11 = (Button) alertView.findViewById(R.id.bt_color_11);
		bt_color_11.setOnClickListener(this);
		bt_color_11.setBackgroundColor(color_11);
		tv_color_11.setText(String.format(" #%s", Integer.toHexString(color_11).toUpperCase()));

		tv_color_12 = (TextView) alertView.findViewById(R.id.tv_color_12);
		tv_color_12.setOnClickListener(this);
		bt_color_12 = (Button) alertView.findViewById(R.id.bt_color_12);
		bt_color_12.setOnClickListener(this);
		bt_color_12.setBackgroundColor(color_12);
		tv_color_12.setText(String.format(" #%s", Integer.toHexString(color_12).toUpperCase()));

		tv_color_13 = (TextView) alertView.findViewById(R.id.tv_color_13);
		tv_color_13.setOnClickListener(this);
		bt_color_13 = (Button) alertView.findViewById(R.id.bt_color_13);
		bt_color_13.setOnClickListener(this);
		bt_color_13.setBackgroundColor(color_13);
		tv_color_13.setText(String.format(" #%s", Integer.toHexString(color_13).toUpperCase()));

		tv_color_14 = (TextView) alertView.findViewById(R.id.tv_color_14);
		tv_color_14.setOnClickListener(this);
		bt_color_14 = (Button) alertView.findViewById(R.id.bt_color_14);
		bt_color_14.setOnClickListener(this);
		bt_color_14.setBackgroundColor(color_14);
		tv_color_14.setText(String.format(" #%s", Integer.toHexString(color_14).toUpperCase()));

		sw_Off = (Switch) alertView.findViewById(R.id.sw_Off);
		// This switch defaults to false when the key is absent, which is also the state after
		// Reset.
		sw_Off.setChecked(IxsaVio.Options.getBoolean("sw_Svet_Off", false));

		tv_Sign_1 = (TextView) alertView.findViewById(R.id.tv_Sign_1);
		// Each distance label is its title string followed by ", " and the text returned by
		// F.getS.
		tv_Sign_1.setText(getString(R.string.tl_Svet_Sign_1).concat(", ").concat(F.getS(getActivity())));
		et_Sign_1 = (EditText) alertView.findViewById(R.id.et_Sign_1);
		// The stored float defaults to 0 when the key is missing. It is passed to F.toS with "m"
		// as the second argument and F.getS as the third, and the Save handler calls F.toS with
		// those two arguments the other way round.
		et_Sign_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_1_D", 0), "m", F.getS(getActivity()))));
		tv_Sign_2 = (TextView) alertView.findViewById(R.id.tv_Sign_2);
		tv_Sign_2.setText(getString(R.string.tl_Svet_Sign_2).concat(", ").concat(F.getS(getActivity())));
		et_Sign_2 = (EditText) alertView.findViewById(R.id.et_Sign_2);
		et_Sign_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_2_D", 0), "m", F.getS(getActivity()))));
		tv_Sign_3 = (TextView) alertView.findViewById(R.id.tv_Sign_3);
		tv_Sign_3.setText(getString(R.string.tl_Svet_Sign_3).concat(", ").concat(F.getS(getActivity())));
		et_Sign_3 = (EditText) alertView.findViewById(R.id.et_Sign_3);
		et_Sign_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_3_D", 0), "m", F.getS(getActivity()))));

		// These keys put the index before the suffix (Svet_Sign_1_B), unlike Svet_Sign_1_D. The
		// Save and Reset handlers use the same spelling, so a rename must change all three places.
		tv_Sign_B_1 = (TextView) alertView.findViewById(R.id.tv_Sign_B_1);
		tv_Sign_B_1.setText(getString(R.string.tl_Svet_Sign_B_1).concat(", ").concat(F.getS(getActivity())));
		et_Sign_B_1 = (EditText) alertView.findViewById(R.id.et_Sign_B_1);
		et_Sign_B_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_1_B", 0), "m", F.getS(getActivity()))));
		tv_Sign_B_2 = (TextView) alertView.findViewById(R.id.tv_Sign_B_2);
		tv_Sign_B_2.setText(getString(R.string.tl_Svet_Sign_B_2).concat(", ").concat(F.getS(getActivity())));
		et_Sign_B_2 = (EditText) alertView.findViewById(R.id.et_Sign_B_2);
		et_Sign_B_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_2_B", 0), "m", F.getS(getActivity()))));
		tv_Sign_B_3 = (TextView) alertView.findViewById(R.id.tv_Sign_B_3);
		tv_Sign_B_3.setText(getString(R.string.tl_Svet_Sign_B_3).concat(", ").concat(F.getS(getActivity())));
		et_Sign_B_3 = (EditText) alertView.findViewById(R.id.et_Sign_B_3);
		et_Sign_B_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_3_B", 0), "m", F.getS(getActivity()))));

		// Same load pattern as above, for the three RWE keys.
		tv_Sign_RWE_1 = (TextView) alertView.findViewById(R.id.tv_Sign_RWE_1);
		tv_Sign_RWE_1.setText(getString(R.string.tl_Svet_Sign_RWE_1).concat(", ").concat(F.getS(getActivity())));
		et_Sign_RWE_1 = (EditText) alertView.findViewById(R.id.et_Sign_RWE_1);
		et_Sign_RWE_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_1_D", 0), "m", F.getS(getActivity()))));
		tv_Sign_RWE_2 = (TextView) alertView.findViewById(R.id.tv_Sign_RWE_2);
		tv_Sign_RWE_2.setText(getString(R.string.tl_Svet_Sign_RWE_2).concat(", ").concat(F.getS(getActivity())));
		et_Sign_RWE_2 = (EditText) alertView.findViewById(R.id.et_Sign_RWE_2);
		et_Sign_RWE_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_2_D", 0), "m", F.getS(getActivity()))));
		tv_Sign_RWE_3 = (TextView) alertView.findViewById(R.id.tv_Sign_RWE_3);
		tv_Sign_RWE_3.setText(getString(R.string.tl_Svet_Sign_RWE_3).concat(", ").concat(F.getS(getActivity())));
		et_Sign_RWE_3 = (EditText) alertView.findViewById(R.id.et_Sign_RWE_3);
		et_Sign_RWE_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_3_D", 0), "m", F.getS(getActivity()))));

		// The layout ids here (tv_Sign_OBST_D, et_Sign_OBST_D) differ from the field names, so
		// search by id when editing the layout.
		tv_OBST_D = (TextView) alertView.findViewById(R.id.tv_Sign_OBST_D);
		tv_OBST_D.setText(getString(R.string.tl_Sign_OBST_D).concat(", ").concat(F.getS(getActivity())));
		et_OBST_D = (EditText) alertView.findViewById(R.id.et_Sign_OBST_D);
		et_OBST_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Sign_OBST_D", 0), "m", F.getS(getActivity()))));
		tv_OBST_dH = (TextView) alertView.findViewById(R.id.tv_Sign_OBST_dH);
		// The height value uses F.getH and F.toH instead of the distance helpers, and Save
		// reverses it with the same pair.
		tv_OBST_dH.setText(getString(R.string.tl_Sign_OBST_dH).concat(", ").concat(F.getH(getActivity())));
		et_OBST_dH = (EditText) alertView.findViewById(R.id.et_Sign_OBST_dH);
		et_OBST_dH.setText(String.valueOf(F.toH(IxsaVio.Options.getFloat("Sign_OBST_dH", 0), "m", F.getH(getActivity()))));

		tv_VPP_D = (TextView) alertView.findViewById(R.id.tv_VPP_D);
		tv_VPP_D.setText(getString(R.string.tl_VPP_D).concat(", ").concat(F.getS(getActivity())));
		tv_VPP_H = (TextView) alertView.findViewById(R.id.tv_VPP_H);
		tv_VPP_H.setText(getString(R.string.tl_VPP_H).concat(", ").concat(F.getH(getActivity())));
		et_VPP_D = (EditText) alertView.findViewById(R.id.et_VPP_D);
		et_VPP_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("near_AP_VPP_D", 0), "m", F.getS(getActivity()))));
		et_VPP_H = (EditText) alertView.findViewById(R.id.et_VPP_H);
		// Only this height field is passed through Math.round before it is shown, so it displays a
		// whole number. Save still stores the converted value as a float.
		et_VPP_H.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("near_AP_VPP_H", 0), "m", F.getH(getActivity())))));

		sw_OBST_ZP = (Switch) alertView.findViewById(R.id.sw_OBST_Zakrep);
		// Defaults to true, unlike the other switches. Save therefore writes false explicitly
		// instead of removing the key.
		sw_OBST_ZP.setChecked(IxsaVio.Options.getBoolean("sw_OBST_Zakrep", true));
		// The field is bound to the layout id sp_NameDB.
		sp_Peleng = (Spinner) alertView.findViewById(R.id.sp_NameDB);
		// The anonymous ArrayAdapter only restyles each row's text colour and size. The entries
		// come from R.array.OBST_mode_Peleng, and the selected index is what gets stored.
		sp_Peleng.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.OBST_mode_Peleng)) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				// android.R.layout.simple_spinner_item is a single TextView, so the cast to
				// TextView holds.
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFFFFA000);
				tv.setTextSize(18);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				// The drop-down rows call super.getView, not super.getDropDownView, so the open
				// list uses the same row layout and styling as the closed spinner.
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFFFFA000);
				tv.setTextSize(18);
				return view;
			}
		});
		// The stored value is a position in the string array and defaults to the first entry.
		sp_Peleng.setSelection(IxsaVio.Options.getInt("mode_OBST_Peleng", 0));
		// The width defaults to 15 when the key is absent.
		w_Peleng = IxsaVio.Options.getInt("width_OBST_Peleng", 15);
		tv_W_Peleng = (TextView) alertView.findViewById(R.id.tv_W_Peleng);
		tv_W_Peleng.setText(String.format(getString(R.string.OBST_width_Peleng), w_Peleng));
		sb_Peleng = (SeekBar) alertView.findViewById(R.id.sb_Peleng);
		// Progress is four steps per unit of width, offset by 5. A width of 15 gives progress (15
		// - 5) * 4 = 40.
		sb_Peleng.setProgress((w_Peleng - 5) * 4);
		sb_Peleng.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This is the inverse of the mapping above, using integer division. Progress 40 to
				// 43 all give width 15, and progress 0 gives the minimum width of 5. The value is
				// kept only in w_Peleng until Save.
				w_Peleng = progress / 4 + 5;
				tv_W_Peleng.setText(String.format(getString(R.string.OBST_width_Peleng), w_Peleng));
			}

			// The listener needs only progress changes, so the touch-tracking callbacks are empty.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Defaults to false, and Save always writes its state explicitly.
		sw_AP_no_VPP = (Switch) alertView.findViewById(R.id.sw_AP_no_VPP);
		sw_AP_no_VPP.setChecked(IxsaVio.Options.getBoolean("sw_AP_no_VPP", false));

		tv_WP_D = (TextView) alertView.findViewById(R.id.tv_WP_D);
		tv_WP_D.setText(getString(R.string.tl_WP_D).concat(", ").concat(F.getS(getActivity())));
		et_WP_D = (EditText) alertView.findViewById(R.id.et_WP_D);
		et_WP_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("near_WP_D", 0), "m", F.getS(getActivity()))));
		sp_Type = (Spinner) alertView.findViewById(R.id.sp_Type);
		// This string is matched against the wp_Type entries to choose the initial selection, and
		// it falls back to "USER".
		String Type_value = IxsaVio.Options.getString("near_WP_Type", "USER");
		dataType = new ArrayList<>();
		// The SimpleAdapter binds each row's "image" value to the row's ImageView and its "text"
		// value to the row's TextView in item_pickfolder.
		SimpleAdapter dataAdapter = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder,
			new String[]{"image", "text"},
			new int[]{R.id.iv_item_pickfolder, R.id.tv_item_pickfolder}) {
			// The "image" value in each row is an Integer, so SimpleAdapter passes that value as
			// the second argument here. Despite its name, `position` is the row's index into
			// type_image.
			@Override
			public void setViewImage(ImageView v, int position) {
				super.setViewImage(v, position);
				// The check guards the type_image lookup, so a negative value never indexes the
				// array.
				if (position > -1) {
					v.setImageResource(type_image[position]);
				}
				// The white background is set on every row, whether or not an image was set.
				v.setBackgroundColor(0xFFFFFFFF);
			}
		};
		// If no entry equals the stored text, the selection stays on the first row. If several
		// entries match, the last match wins.
		int type_pos = 0;
		// The loop runs type_image.length times and uses the same i to index R.array.wp_Type. The
		// two arrays must therefore stay in the same order and be at least equally long.
		for (int i = 0; i < type_image.length; i++) {
			String text = getResources().getStringArray(R.array.wp_Type)[i];
			Map<String, Object> m = new HashMap<>();
			// Each label gets a leading space for display. Save calls trim() to take it off again
			// before storing, so the matching above compares untrimmed array text.
			m.put("text", " ".concat(text));
			if (text.equals(Type_value)) {
				type_pos = i;
			}
			// Storing the index rather than a drawable id lets setViewImage look the icon up in
			// type_image.
			m.put("image", i);
			dataType.add(m);
		}
		sp_Type.setAdapter(dataAdapter);
		// The adapter must be set before setSelection, or there would be no rows to select.
		sp_Type.setSelection(type_pos);

		sp_Vibro = (Spinner) alertView.findViewById(R.id.sp_Vibro);
		// Same styled adapter as the bearing spinner, over R.array.mode_Vibrate, and it is also
		// saved by selected index.
		sp_Vibro.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mode_Vibrate)) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFFFFA000);
				tv.setTextSize(18);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFFFFA000);
				tv.setTextSize(18);
				return view;
			}
		});
		sp_Vibro.setSelection(IxsaVio.Options.getInt("mode_Vibro", 0));
		tv_Vibro_D = (TextView) alertView.findViewById(R.id.tv_Vibro_D);
		tv_Vibro_D.setText(getString(R.string.tl_Vibro_D).concat(", ").concat(F.getS(getActivity())));
		et_Vibro_D = (EditText) alertView.findViewById(R.id.et_Vibro_D);
		// Same distance load pattern as the sign fields, for the vibration distance.
		et_Vibro_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("vibro_D", 0), "m", F.getS(getActivity()))));
		et_Vibro_dT = (EditText) alertView.findViewById(R.id.et_Vibro_dT);
		// The interval is stored as whole milliseconds but shown in seconds, so the default 500
		// appears as "0.5".
		et_Vibro_dT.setText(String.valueOf(IxsaVio.Options.getInt("vibro_dT", 500) / 1000f));
		et_Vibro_Povtor = (EditText) alertView.findViewById(R.id.et_Vibro_Povtor);
		// The repeat count defaults to 3.
		et_Vibro_Povtor.setText(String.valueOf(IxsaVio.Options.getInt("vibro_Povtor", 3)));

		// This local button plays a sample vibration from the current, unsaved field values.
		// Nothing is written to Options.
		Button bt_Vibro = (Button) alertView.findViewById(R.id.bt_Vibro);
		bt_Vibro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				// The toast in the else branch covers both a missing vibrator service and a device
				// without vibration hardware.
				if (v != null && v.hasVibrator()) {
					int povtor;
					// If the repeat count does not parse as an integer, the method returns quietly
					// without vibrating.
					try {
						povtor = Integer.parseInt(et_Vibro_Povtor.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					// A count below 1 would make a pattern of zero or negative length. A negative
					// array size throws, so the method returns first.
					if (povtor < 1) return;
					// If F.isNum rejects the interval text, the method returns before
					// Float.parseFloat can run on it.
					if (!F.isNum(et_Vibro_dT.getText())) return;
					// Converts seconds to milliseconds, so "0.25" becomes 250.
					long delay = Math.round(Float.parseFloat(et_Vibro_dT.getText().toString()) * 1000);
					// Vibrator patterns alternate off and on durations, starting with off. With
					// povtor = 3 and delay = 500 the pattern is [0, 500, 500, 500, 500, 500]: no
					// initial wait, then three 500 ms pulses with 500 ms gaps.
					final long[] pattern = new long[povtor * 2];
					pattern[0] = 0;
					for (int i = 1; i < povtor * 2; i++) {
						pattern[i] = delay;
					}
					// API 26 and later uses VibrationEffect.createWaveform, and older versions use
					// the deprecated pattern overload. In both, -1 means play once without
					// repeating.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						v.vibrate(VibrationEffect.createWaveform(pattern, -1));
					else
						v.vibrate(pattern, -1);
				} else {
					myToast.make_Red(getActivity(), R.string.vibro_Error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Defaults to false. Save removes the key instead of writing false, which reads back the
		// same.
		sw_Plane_Hide = (Switch) alertView.findViewById(R.id.sw_Plane_Hide);
		sw_Plane_Hide.setChecked(IxsaVio.Options.getBoolean("sw_Plane_Hide", false));

		sw_Krest = (Switch) alertView.findViewById(R.id.sw_Krest);
		// Same storage pattern as sw_Plane_Hide, under the key sw_Krest_Show.
		sw_Krest.setChecked(IxsaVio.Options.getBoolean("sw_Krest_Show", false));

		// The dialog has three buttons: Save writes every value back, Reset deletes every key Save
		// writes, and Cancel only dismisses. The view's contents are never persisted on any other
		// path.
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.tl_opt_Svetofor)
			.setView(alertView)
			.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				// Each key is written by its own edit().apply() call, so a single Save performs
				// dozens of separate edits.
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty field, or one that holds no number, removes the key, so later reads
					// fall back to their default of 0. A field holding a number is converted from
					// the user's display unit back to metres before it is stored. Every distance
					// and height field below follows this pattern.
					if (!F.isNum(et_Sign_1.getText())) IxsaVio.Options.edit().remove("Svet_Sign_1_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_1_D", (float) F.toS(Double.parseDouble(et_Sign_1.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_2.getText())) IxsaVio.Options.edit().remove("Svet_Sign_2_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_2_D", (float) F.toS(Double.parseDouble(et_Sign_2.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_3.getText())) IxsaVio.Options.edit().remove("Svet_Sign_3_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_3_D", (float) F.toS(Double.parseDouble(et_Sign_3.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_B_1.getText())) IxsaVio.Options.edit().remove("Svet_Sign_1_B").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_1_B", (float) F.toS(Double.parseDouble(et_Sign_B_1.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_B_2.getText())) IxsaVio.Options.edit().remove("Svet_Sign_2_B").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_2_B", (float) F.toS(Double.parseDouble(et_Sign_B_2.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_B_3.getText())) IxsaVio.Options.edit().remove("Svet_Sign_3_B").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_3_B", (float) F.toS(Double.parseDouble(et_Sign_B_3.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_RWE_1.getText())) IxsaVio.Options.edit().remove("Svet_Sign_RWE_1_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_1_D", (float) F.toS(Double.parseDouble(et_Sign_RWE_1.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_RWE_2.getText())) IxsaVio.Options.edit().remove("Svet_Sign_RWE_2_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_2_D", (float) F.toS(Double.parseDouble(et_Sign_RWE_2.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Sign_RWE_3.getText())) IxsaVio.Options.edit().remove("Svet_Sign_RWE_3_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_3_D", (float) F.toS(Double.parseDouble(et_Sign_RWE_3.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_OBST_D.getText())) IxsaVio.Options.edit().remove("Sign_OBST_D").apply();
					else
						IxsaVio.Options.edit().putFloat("Sign_OBST_D", (float) F.toS(Double.parseDouble(et_OBST_D.getText().toString()), F.getS(getActivity()), "m")).apply();

					// The height pair is the only one converted with F.toH and F.getH on both load
					// and save.
					if (!F.isNum(et_OBST_dH.getText())) IxsaVio.Options.edit().remove("Sign_OBST_dH").apply();
					else
						IxsaVio.Options.edit().putFloat("Sign_OBST_dH", (float) F.toH(Double.parseDouble(et_OBST_dH.getText().toString()), F.getH(getActivity()), "m")).apply();

					if (!F.isNum(et_VPP_D.getText())) IxsaVio.Options.edit().remove("near_AP_VPP_D").apply();
					else
						IxsaVio.Options.edit().putFloat("near_AP_VPP_D", (float) F.toS(Double.parseDouble(et_VPP_D.getText().toString()), F.getS(getActivity()), "m")).apply();

					// The value is rounded only on display, so a stored fractional height that is
					// saved without editing comes back as its rounded value.
					if (!F.isNum(et_VPP_H.getText())) IxsaVio.Options.edit().remove("near_AP_VPP_H").apply();
					else
						IxsaVio.Options.edit().putFloat("near_AP_VPP_H", (float) F.toH(Double.parseDouble(et_VPP_H.getText().toString()), F.getH(getActivity()), "m")).apply();

					if (!F.isNum(et_WP_D.getText())) IxsaVio.Options.edit().remove("near_WP_D").apply();
					else
						IxsaVio.Options.edit().putFloat("near_WP_D", (float) F.toS(Double.parseDouble(et_WP_D.getText().toString()), F.getS(getActivity()), "m")).apply();

					if (!F.isNum(et_Vibro_D.getText())) IxsaVio.Options.edit().remove("vibro_D").apply();
					else
						IxsaVio.Options.edit().putFloat("vibro_D", (float) F.toS(Double.parseDouble(et_Vibro_D.getText().toString()), F.getS(getActivity()), "m")).apply();

					// Seconds are turned back into whole milliseconds, the reverse of the division
					// on load. For example, "0.5" becomes 500.
					if (!F.isNum(et_Vibro_dT.getText())) IxsaVio.Options.edit().remove("vibro_dT").apply();
					else
						IxsaVio.Options.edit().putInt("vibro_dT", Math.round(Float.parseFloat(et_Vibro_dT.getText().toString()) * 1000)).apply();

					// Only emptiness is checked here. Any non-empty text goes straight to
					// Integer.parseInt.
					if (et_Vibro_Povtor.length() < 1) IxsaVio.Options.edit().remove("vibro_Povtor").apply();
					else
						IxsaVio.Options.edit().putInt("vibro_Povtor", Integer.parseInt(et_Vibro_Povtor.getText().toString())).apply();

					// Stores the selected label with its display space trimmed, so it can match
					// the wp_Type entry again on the next load.
					IxsaVio.Options.edit().putString("near_WP_Type",
						dataType.get(sp_Type.getSelectedItemPosition()).get("text").toString().trim()).apply();
					// An unchecked switch removes the key rather than storing false. Since the
					// read default is false, both give the same result.
					if (sw_Plane_Hide.isChecked()) IxsaVio.Options.edit().putBoolean("sw_Plane_Hide", true).apply();
					else IxsaVio.Options.edit().remove("sw_Plane_Hide").apply();

					if (sw_Krest.isChecked()) IxsaVio.Options.edit().putBoolean("sw_Krest_Show", true).apply();
					else IxsaVio.Options.edit().remove("sw_Krest_Show").apply();

					// These three switches are always written. sw_OBST_Zakrep needs this because
					// removing it would read back as its default of true.
					IxsaVio.Options.edit().putBoolean("sw_Svet_Off", sw_Off.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("sw_OBST_Zakrep", sw_OBST_ZP.isChecked()).apply();
					IxsaVio.Options.edit().putBoolean("sw_AP_no_VPP", sw_AP_no_VPP.isChecked()).apply();
					// The spinner positions and the seek-bar width are stored as plain ints with
					// no range check.
					IxsaVio.Options.edit().putInt("mode_OBST_Peleng", sp_Peleng.getSelectedItemPosition()).apply();
					IxsaVio.Options.edit().putInt("mode_Vibro", sp_Vibro.getSelectedItemPosition()).apply();
					IxsaVio.Options.edit().putInt("width_OBST_Peleng", w_Peleng).apply();

					// Each literal is the signed int form of the default used on load. For
					// example, 0x8000FF00 is -2147418368. A colour left at its default therefore
					// removes its key instead of storing a copy, and a later change to that
					// default takes effect.
					if (color_1 == -2147418368) IxsaVio.Options.edit().remove("color_Svet_Sign_1").apply();
					else IxsaVio.Options.edit().putInt("color_Svet_Sign_1", color_1).apply();
					if (color_2 == -2130706688) IxsaVio.Options.edit().remove("color_Svet_Sign_2").apply();
					else IxsaVio.Options.edit().putInt("color_Svet_Sign_2", color_2).apply();
					// This entry compares against the same expression used as its default on load,
					// not against a literal.
					if (color_3 == -R.array.AW) IxsaVio.Options.edit().remove("color_Svet_Sign_3").apply();
					else IxsaVio.Options.edit().putInt("color_Svet_Sign_3", color_3).apply();
					if (color_4 == -256) IxsaVio.Options.edit().remove("color_OBST_Sign_Text").apply();
					else IxsaVio.Options.edit().putInt("color_OBST_Sign_Text", color_4).apply();
					if (color_5 == -1) IxsaVio.Options.edit().remove("color_OBST_Sign_Calc").apply();
					else IxsaVio.Options.edit().putInt("color_OBST_Sign_Calc", color_5).apply();
					if (color_6 == -1057030144) IxsaVio.Options.edit().remove("color_OBST_Sign_Fon").apply();
					else IxsaVio.Options.edit().putInt("color_OBST_Sign_Fon", color_6).apply();
					if (color_7 == -251723536) IxsaVio.Options.edit().remove("color_OBST_Peleng").apply();
					else IxsaVio.Options.edit().putInt("color_OBST_Peleng", color_7).apply();
					if (color_8 == -10485600) IxsaVio.Options.edit().remove("color_Near_AP_VPP_text").apply();
					else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_text", color_8).apply();
					if (color_9 == -16776961) IxsaVio.Options.edit().remove("color_Near_AP_VPP_calc").apply();
					else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_calc", color_9).apply();
					if (color_10 == -1056993280) IxsaVio.Options.edit().remove("color_Near_AP_VPP_fon").apply();
					else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_fon", color_10).apply();
					if (color_11 == -10485600) IxsaVio.Options.edit().remove("color_Near_WP_text").apply();
					else IxsaVio.Options.edit().putInt("color_Near_WP_text", color_11).apply();
					if (color_12 == -2883584) IxsaVio.Options.edit().remove("color_Near_WP_calc").apply();
					else IxsaVio.Options.edit().putInt("color_Near_WP_calc", color_12).apply();
					if (color_13 == -1073692480) IxsaVio.Options.edit().remove("color_Near_WP_fon").apply();
					else IxsaVio.Options.edit().putInt("color_Near_WP_fon", color_13).apply();
					// The last colour follows the same rule: 0xB0FF2020 as a signed int is
					// -1325457376.
					if (color_14 == -1325457376) IxsaVio.Options.edit().remove("color_Krest_poor_GPS").apply();
					else IxsaVio.Options.edit().putInt("color_Krest_poor_GPS", color_14).apply();

				}
			})
			.setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
				// Removes each key the Save handler can write, so every later read returns its
				// hard-coded default. The views in this dialog are not refreshed, because the
				// dialog closes once the button is handled.
				public void onClick(DialogInterface dialog, int whichButton) {
					IxsaVio.Options.edit().remove("sw_Svet_Off").apply();
					IxsaVio.Options.edit().remove("sw_OBST_Zakrep").apply();
					IxsaVio.Options.edit().remove("sw_AP_no_VPP").apply();
					IxsaVio.Options.edit().remove("mode_OBST_Peleng").apply();
					IxsaVio.Options.edit().remove("mode_Vibro").apply();
					IxsaVio.Options.edit().remove("vibro_D").apply();
					IxsaVio.Options.edit().remove("vibro_dT").apply();
					IxsaVio.Options.edit().remove("vibro_Povtor").apply();
					IxsaVio.Options.edit().remove("width_OBST_Peleng").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_1_D").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_2_D").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_3_D").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_1_B").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_2_B").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_3_B").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_RWE_1_D").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_RWE_2_D").apply();
					IxsaVio.Options.edit().remove("Svet_Sign_RWE_3_D").apply();
					IxsaVio.Options.edit().remove("color_Svet_Sign_1").apply();
					IxsaVio.Options.edit().remove("color_Svet_Sign_2").apply();
					IxsaVio.Options.edit().remove("color_Svet_Sign_3").apply();
					IxsaVio.Options.edit().remove("color_OBST_Sign_Text").apply();
					IxsaVio.Options.edit().remove("color_OBST_Sign_Calc").apply();
					IxsaVio.Options.edit().remove("color_OBST_Sign_Fon").apply();
					IxsaVio.Options.edit().remove("color_OBST_Peleng").apply();
					// The order of these removals does not matter, because each key is
					// independent.
					IxsaVio.Options.edit().remove("color_Near_AP_VPP_fon").apply();
					IxsaVio.Options.edit().remove("color_Near_AP_VPP_text").apply();
					IxsaVio.Options.edit().remove("color_Near_AP_VPP_calc").apply();

					IxsaVio.Options.edit().remove("Sign_OBST_D").apply();
					IxsaVio.Options.edit().remove("Sign_OBST_dH").apply();
					IxsaVio.Options.edit().remove("near_AP_VPP_D").apply();
					IxsaVio.Options.edit().remove("near_AP_VPP_H").apply();

					IxsaVio.Options.edit().remove("color_Near_WP_fon").apply();
					IxsaVio.Options.edit().remove("color_Near_WP_text").apply();
					IxsaVio.Options.edit().remove("color_Near_WP_calc").apply();
					IxsaVio.Options.edit().remove("color_Krest_poor_GPS").apply();
					IxsaVio.Options.edit().remove("near_WP_D").apply();
					IxsaVio.Options.edit().remove("near_WP_Type").apply();
					IxsaVio.Options.edit().remove("sw_Plane_Hide").apply();
					IxsaVio.Options.edit().remove("sw_Krest_Show").apply();
				}
			})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				// Nothing is written. Colour picks and seek-bar moves were kept only in this
				// fragment's fields, so they are discarded.
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.create();
	}

	/**
	 * Shared click handler for all fourteen colour rows. It opens a picker and leaves saving to
	 * the Save button.
	 */
	@Override
	public void onClick(View view) {
		// cp stays null for any view id the switch does not list, so the show call at the end does
		// nothing for those clicks.
		ColorPickerDialog cp = null;
		switch (view.getId()) {
			// The hex label and the swatch of a row share one case, so clicking either opens the
			// same picker.
			case R.id.tv_color_1:
			case R.id.bt_color_1:
				// The picker starts from the working colour, not the stored one, so a second pick
				// builds on an unsaved first pick.
				cp = new ColorPickerDialog(view.getContext(), color_1);
				// The alpha slider is enabled because these colours carry transparency, such as
				// the 0x80 and 0xC0 alphas in the defaults.
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						// The callback updates the field, the swatch and the hex label together,
						// so the three stay in step. Options is written only on Save.
						color_1 = color;
						bt_color_1.setBackgroundColor(color_1);
						tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_2:
			case R.id.bt_color_2:
				cp = new ColorPickerDialog(view.getContext(), color_2);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_2 = color;
						bt_color_2.setBackgroundColor(color_2);
						tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_3:
			case R.id.bt_color_3:
				cp = new ColorPickerDialog(view.getContext(), color_3);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_3 = color;
						bt_color_3.setBackgroundColor(color_3);
						tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_4:
			case R.id.bt_color_4:
				cp = new ColorPickerDialog(view.getContext(), color_4);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_4 = color;
						bt_color_4.setBackgroundColor(color_4);
						tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_5:
			case R.id.bt_color_5:
				cp = new ColorPickerDialog(view.getContext(), color_5);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_5 = color;
						bt_color_5.setBackgroundColor(color_5);
						tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_6:
			case R.id.bt_color_6:
				cp = new ColorPickerDialog(view.getContext(), color_6);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_6 = color;
						bt_color_6.setBackgroundColor(color_6);
						tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_7:
			case R.id.bt_color_7:
				cp = new ColorPickerDialog(view.getContext(), color_7);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_7 = color;
						bt_color_7.setBackgroundColor(color_7);
						tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_8:
			case R.id.bt_color_8:
				cp = new ColorPickerDialog(view.getContext(), color_8);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_8 = color;
						bt_color_8.setBackgroundColor(color_8);
						tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_9:
			case R.id.bt_color_9:
				cp = new ColorPickerDialog(view.getContext(), color_9);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_9 = color;
						bt_color_9.setBackgroundColor(color_9);
						tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_10:
			case R.id.bt_color_10:
				cp = new ColorPickerDialog(view.getContext(), color_10);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_10 = color;
						bt_color_10.setBackgroundColor(color_10);
						tv_color_10.setText(String.format(" #%s", Integer.toHexString(color_10).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_11:
			case R.id.bt_color_11:
				cp = new ColorPickerDialog(view.getContext(), color_11);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_11 = color;
						bt_color_11.setBackgroundColor(color_11);
						tv_color_11.setText(String.format(" #%s", Integer.toHexString(color_11).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_12:
			case R.id.bt_color_12:
				cp = new ColorPickerDialog(view.getContext(), color_12);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_12 = color;
						bt_color_12.setBackgroundColor(color_12);
						tv_color_12.setText(String.format(" #%s", Integer.toHexString(color_12).toUpperCase()));
					}
				});
				break;
			case R.id.tv_color_13:
			case R.id.bt_color_13:
				cp = new ColorPickerDialog(view.getContext(), color_13);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_13 = color;
						bt_color_13.setBackgroundColor(color_13);
						tv_color_13.setText(String.format(" #%s", Integer.toHexString(color_13).toUpperCase()));
					}
				});
				break;
			// The last case repeats the same steps for color_14. Adding a colour needs a matching
			// field, two views, a listener registration, a Save comparison and a Reset removal.
			case R.id.tv_color_14:
			case R.id.bt_color_14:
				cp = new ColorPickerDialog(view.getContext(), color_14);
				cp.setAlphaSliderVisible(true);
				cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						color_14 = color;
						bt_color_14.setBackgroundColor(color_14);
						tv_color_14.setText(String.format(" #%s", Integer.toHexString(color_14).toUpperCase()));
					}
				});
				break;
		}
		// The picker is shown only after its listener is attached, so the first colour change is
		// not missed.
		if (cp != null) cp.show();
	}

	/**
	 * Icons for the waypoint-type spinner, in the same order as R.array.wp_Type, because the two
	 * arrays are matched by index. As an instance field initialiser, the array is filled before
	 * onCreateDialog reads type_image.length.
	 */
	int[] type_image = new int[]{R.drawable.fix, R.drawable.fix_nr,
		R.drawable.ndb, R.drawable.ndb_dme, R.drawable.vor, R.drawable.dme, R.drawable.vor_dme,
		R.drawable.oprs, R.drawable.oprm, R.drawable.rsbn, R.drawable.rnav, R.drawable.rnav_nr,
		R.drawable.wpt, R.drawable.twpt, R.drawable.tacan, R.drawable.vortac, R.drawable.obst,
		R.drawable.obst_lt, R.drawable.desant, R.drawable.target, R.drawable.town_s, R.drawable.town_m,
		R.drawable.town_l, R.drawable.user};
}
