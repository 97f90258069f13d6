/*
 * Builds a settings dialog for two boundary overlays and fills its views from IxsaVio.Options when
 * the dialog is created. The colors are kept in the color_1 and color_2 fields rather than in the
 * views, so the pickers opened by onClick and the Save handler share them. Nothing is written back
 * until a button is pressed. Save fills blank fields with defaults and then writes every setting.
 * Reset writes only the two sizes, as zero. Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog that edits two boundary overlays: for each, a line-or-circle shape, an ARGB color, a size
 * and a stroke width, all kept in IxsaVio.Options.
 */
public class frag_Dialog_Ogr_D extends DialogFragment implements View.OnClickListener {

	/**
	 * These start values match the defaults used in onCreateDialog, which overwrites them from
	 * Options before any view shows them.
	 */
	int color_1 = 0x4000FF00, color_2 = 0x40FF8000;

	Button bt_color_1, bt_color_2;
	TextView tv_color_1, tv_color_2, tv_Ogr1_D, tv_Ogr2_D;
	EditText et_Ogr1_D, et_Ogr2_D, et_Ogr1_W, et_Ogr2_W;
	RadioButton rb_Ogr1_Line, rb_Ogr1_Cir, rb_Ogr2_Line, rb_Ogr2_Cir;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View ll = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_ogr_d, new ScrollView(getActivity()), false);

		rb_Ogr1_Line = (RadioButton) ll.findViewById(R.id.rb_Ogr1_Line);
		rb_Ogr1_Cir = (RadioButton) ll.findViewById(R.id.rb_Ogr1_Cir);
		// The two buttons of each pair are expected to share one group, so checking one unchecks
		// the other; a missing key selects the line shape.
		if (IxsaVio.Options.getBoolean("Ogr1_Line", true))
			rb_Ogr1_Line.setChecked(true);
		else
			rb_Ogr1_Cir.setChecked(true);

		rb_Ogr2_Line = (RadioButton) ll.findViewById(R.id.rb_Ogr2_Line);
		rb_Ogr2_Cir = (RadioButton) ll.findViewById(R.id.rb_Ogr2_Cir);
		if (IxsaVio.Options.getBoolean("Ogr2_Line", true))
			rb_Ogr2_Line.setChecked(true);
		else
			rb_Ogr2_Cir.setChecked(true);

		color_1 = IxsaVio.Options.getInt("color_Ogr1", 0x4000FF00);
		color_2 = IxsaVio.Options.getInt("color_Ogr2", 0x40FF8000);

		tv_color_1 = (TextView) ll.findViewById(R.id.tv_color_1);
		// The label and the swatch button both open the same picker through onClick.
		tv_color_1.setOnClickListener(this);
		bt_color_1 = (Button) ll.findViewById(R.id.bt_color_1);
		bt_color_1.setOnClickListener(this);
		bt_color_1.setBackgroundColor(color_1);
		// Integer.toHexString drops leading zeros, so a color with zero alpha such as 0x0000FF00
		// shows as #FF00 rather than eight digits.
		tv_color_1.setText(" #"
				+ Integer.toHexString(color_1).toUpperCase());

		tv_color_2 = (TextView) ll.findViewById(R.id.tv_color_2);
		tv_color_2.setOnClickListener(this);
		bt_color_2 = (Button) ll.findViewById(R.id.bt_color_2);
		bt_color_2.setOnClickListener(this);
		bt_color_2.setBackgroundColor(color_2);
		tv_color_2.setText(" #"
				+ Integer.toHexString(color_2).toUpperCase());

		tv_Ogr1_D = (TextView) ll.findViewById(R.id.tv_Ogr1_D);
		tv_Ogr1_D.setText(getString(R.string.tl_Razm_S) + ", "
				+ F.getS(getActivity()));
		et_Ogr1_D = (EditText) ll.findViewById(R.id.et_Ogr1_D);
		// The stored size goes through F.toS with "m" first and the F.getS value second; Save
		// calls F.toS with these two arguments swapped before storing.
		et_Ogr1_D.setText(""
				+ F
						.toS(IxsaVio.Options.getFloat("Ogr1_D", 0), "m", F.getS(getActivity())));

		tv_Ogr2_D = (TextView) ll.findViewById(R.id.tv_Ogr2_D);
		tv_Ogr2_D.setText(getString(R.string.tl_Razm_S) + ", "
				+ F.getS(getActivity()));
		et_Ogr2_D = (EditText) ll.findViewById(R.id.et_Ogr2_D);
		et_Ogr2_D.setText(""
				+ F
						.toS(IxsaVio.Options.getFloat("Ogr2_D", 0), "m", F.getS(getActivity())));

		et_Ogr1_W = (EditText) ll.findViewById(R.id.et_Ogr1_W);
		et_Ogr1_W.setText("" + IxsaVio.Options.getInt("Ogr1_W", 7));

		et_Ogr2_W = (EditText) ll.findViewById(R.id.et_Ogr2_W);
		et_Ogr2_W.setText("" + IxsaVio.Options.getInt("Ogr2_W", 7));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tl_GPS_Ogr_D).setView(ll)
				.setPositiveButton(R.string.st_Save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Blank fields are set to the defaults, 0 for sizes and 7 for
								// widths, so the parses below get text; the visible fields change
								// as well.
								if (et_Ogr1_D.length() < 1) {
									et_Ogr1_D.setText("0");
								}
								if (et_Ogr2_D.length() < 1) {
									et_Ogr2_D.setText("0");
								}
								if (et_Ogr1_W.length() < 1) {
									et_Ogr1_W.setText("7");
								}
								if (et_Ogr2_W.length() < 1) {
									et_Ogr2_W.setText("7");
								}
								// Math.round makes the result a whole number before it is stored
								// as a float; for example, 12.6 is saved as 13.0.
								IxsaVio.Options
										.edit()
										.putFloat(
												"Ogr1_D",
												Math.round((float) F
														.toS(Double
																.valueOf(et_Ogr1_D
																		.getText()
																		.toString()),
																F.getS(getActivity()),
																"m")))
										.apply();
								IxsaVio.Options
										.edit()
										.putFloat(
												"Ogr2_D",
												Math.round((float) F
														.toS(Double
																.valueOf(et_Ogr2_D
																		.getText()
																		.toString()),
																F.getS(getActivity()),
																"m")))
										.apply();
								IxsaVio.Options
										.edit()
										.putInt("Ogr1_W",
												Integer.parseInt(et_Ogr1_W
														.getText().toString()))
										.apply();
								IxsaVio.Options
										.edit()
										.putInt("Ogr2_W",
												Integer.parseInt(et_Ogr2_W
														.getText().toString()))
										.apply();
								// The colors come from the fields the pickers updated, so a color
								// picked and then left with Cancel is never stored.
								IxsaVio.Options.edit()
										.putInt("color_Ogr1", color_1).apply();
								IxsaVio.Options.edit()
										.putInt("color_Ogr2", color_2).apply();

								IxsaVio.Options
										.edit()
										.putBoolean(
												"Ogr1_Line",
												rb_Ogr1_Line
														.isChecked()).apply();
								IxsaVio.Options
										.edit()
										.putBoolean(
												"Ogr2_Line",
												rb_Ogr2_Line
														.isChecked()).apply();
							}
						})
				.setNeutralButton(R.string.st_btn_Reset,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reset writes only the two sizes; shape, color and width keep
								// their stored values, and any other edits in the dialog are
								// dropped.
								IxsaVio.Options.edit()
										.putFloat("Ogr1_D", 0f).apply();
								IxsaVio.Options.edit()
										.putFloat("Ogr2_D", 0f).apply();
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create();
	}

	@Override
	public void onClick(View v) {
		// d stays null for any other view id, so no picker is shown.
		ColorPickerDialog d = null;
		switch (v.getId()) {
		case R.id.tv_color_1:
		case R.id.bt_color_1:
			d = new ColorPickerDialog(v.getContext(), color_1);
			// With the alpha slider visible, the user can also change the transparency byte, such
			// as the 0x40 in the defaults.
			d.setAlphaSliderVisible(true);
			d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color_var) {
					// The field, swatch and label are updated together so they stay in step;
					// Options is not written until Save.
					frag_Dialog_Ogr_D.this.color_1 = color_var;
					bt_color_1.setBackgroundColor(color_1);
					tv_color_1.setText(" #"
							+ Integer.toHexString(color_1).toUpperCase());
				}
			});
			break;
		case R.id.tv_color_2:
		case R.id.bt_color_2:
			d = new ColorPickerDialog(v.getContext(), color_2);
			d.setAlphaSliderVisible(true);
			d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color_var) {
					frag_Dialog_Ogr_D.this.color_2 = color_var;
					bt_color_2.setBackgroundColor(color_2);
					tv_color_2.setText(" #"
							+ Integer.toHexString(color_2).toUpperCase());
				}
			});
			break;
		}
		if (d != null)
			d.show();
	}

}
