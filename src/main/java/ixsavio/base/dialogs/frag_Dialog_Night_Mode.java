/*
 * Shows radio buttons for the Night_Mode value and a swatch with hex text for
 * color_GPS_Night_Mode, both loaded from IxsaVio.Options. Tapping the swatch or its text opens a
 * colour picker whose result stays in the color field until Save writes both values. Reset removes
 * both keys, and Cancel just closes.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for the night mode choice (radio buttons 0 to 3) and its overlay colour, both stored in
 * IxsaVio.Options.
 */
public class frag_Dialog_Night_Mode extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Working colour: seeded from Options, changed by the picker, and saved only by Save.
	 */
	int color;
	TextView tv_color;
	Button bt_color;

	/**
	 * Night_Mode as loaded; a value outside 0 to 3 ticks no radio button.
	 */
	int check;
	RadioButton rb_0, rb_1, rb_2, rb_3;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_night_mode,
				new ScrollView(getActivity()), false);

		rb_0 = ((RadioButton) view.findViewById(R.id.rb_0));
		rb_1 = ((RadioButton) view.findViewById(R.id.rb_1));
		rb_2 = ((RadioButton) view.findViewById(R.id.rb_2));
		rb_3 = ((RadioButton) view.findViewById(R.id.rb_3));

		check = IxsaVio.Options.getInt("Night_Mode", 0);
		switch (check) {
		case 0:
			rb_0.setChecked(true);
			break;
		case 1:
			rb_1.setChecked(true);
			break;
		case 2:
			rb_2.setChecked(true);
			break;
		case 3:
			rb_3.setChecked(true);
			break;
		}

		// Falls back to an ARGB value parsed from the string when no colour has been saved.
		color = IxsaVio.Options.getInt("color_GPS_Night_Mode", Color.parseColor("#c00000ff"));
		tv_color = (TextView) view.findViewById(R.id.tv_color_1);
		tv_color.setOnClickListener(this);
		bt_color = (Button) view.findViewById(R.id.bt_color_1);
		bt_color.setOnClickListener(this);
		bt_color.setBackgroundColor(color);
		// toHexString pads nothing, so an alpha below 0x10 prints fewer than eight digits:
		// 0x0A00FF00 shows as " #A00FF00".
		tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tl_lp_Night_Mode)
				.setView(view)
				.setPositiveButton(R.string.st_Save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								IxsaVio.Options.edit().putInt("color_GPS_Night_Mode", color).apply();

								// If no button is ticked, check keeps its loaded value, so an
								// out-of-range Night_Mode is saved back unchanged.
								if (rb_0.isChecked())
									check = 0;
								if (rb_1.isChecked())
									check = 1;
								if (rb_2.isChecked())
									check = 2;
								if (rb_3.isChecked())
									check = 3;
								IxsaVio.Options
								.edit()
										.putInt("Night_Mode", check)
										.apply();
							}
						})
				.setNeutralButton(R.string.st_btn_Reset,
						new DialogInterface.OnClickListener() {
							// Removing the keys makes the next load use defaults 0 and the parsed
							// colour.
							public void onClick(DialogInterface dialog, int which) {
								IxsaVio.Options.edit().remove("color_GPS_Night_Mode").apply();
								IxsaVio.Options.edit().remove("Night_Mode").apply();
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create();
	}

	/**
	 * Handles clicks from both bt_color and tv_color: the picker starts from the current colour
	 * with its alpha slider shown, and each colour it reports updates the field, the swatch and
	 * the hex text together.
	 */
	public void onClick(View v) {
		final ColorPickerDialog dlgc = new ColorPickerDialog(v.getContext(),
				color);
		dlgc.setAlphaSliderVisible(true);
		dlgc.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			public void onColorChanged(int mColor) {
				color = mColor;
				bt_color.setBackgroundColor(color);
				tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
			}
		});
		dlgc.show();
	}
}
