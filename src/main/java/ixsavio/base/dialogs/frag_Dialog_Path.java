/*
 * Shows a dialog for path drawing settings: an on/off switch, a sensitivity percentage and a line
 * width, all loaded from IxsaVio.Options. The seek bar listeners copy each slider position into
 * the sens and width fields and refresh the labels. Only OK writes the three values back; Cancel
 * leaves Options unchanged.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Path extends DialogFragment {

	Switch sw_Path;
	TextView tv_Sens, tv_Width;
	SeekBar sb_Sens, sb_Width;

	int sens, width;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View ll = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_path, new ScrollView(getActivity()), false);

		sw_Path = (Switch) ll.findViewById(R.id.sw_Path);
		sw_Path.setChecked(IxsaVio.Options.getBoolean("GPS_Path", false));

		tv_Sens = (TextView) ll.findViewById(R.id.tv_Sens);
		tv_Width = (TextView) ll.findViewById(R.id.tv_Width);
		sb_Sens = (SeekBar) ll.findViewById(R.id.sb_Sens);
		sb_Width = (SeekBar) ll.findViewById(R.id.sb_Width);

		// Sensitivity is stored as a float but handled as a whole percent; the cast drops any
		// fraction, so 72.9 becomes 72.
		sens = (int) IxsaVio.Options.getFloat("Path_Sens", 72f);
		tv_Sens.setText(getString(R.string.opt_Sens_Path) + " (" + sens + "%)");

		// The listener is attached after setProgress, so this first position does not pass through
		// onProgressChanged; sens already holds it.
		sb_Sens.setProgress(sens);
		sb_Sens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				frag_Dialog_Path.this.sens = progress;
				tv_Sens.setText(getString(R.string.opt_Sens_Path) + " ("
						+ sens + "%)");
			}
		});

		width = IxsaVio.Options.getInt("Path_Width", 7);
		tv_Width.setText(getString(R.string.opt_Width_Path) + " (" + width
				+ "px)");

		// The width slider uses four steps per pixel: width 7 sets progress 28, and progress 30
		// maps back to 30 / 4 = 7 by integer division.
		sb_Width.setProgress(width * 4);
		sb_Width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division means progress 0 to 3 gives width 0.
				frag_Dialog_Path.this.width = progress / 4;
				tv_Width.setText(getString(R.string.opt_Width_Path) + " ("
						+ width + "px)");
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tl_p_GPS_Path).setView(ll)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								IxsaVio.Options.edit()
										.putBoolean("GPS_Path",
												sw_Path.isChecked()).apply();
								// sens is widened back to a float for storage, so the key keeps
								// the type used when it is read.
								IxsaVio.Options.edit()
										.putFloat("Path_Sens", sens).apply();
								IxsaVio.Options.edit()
										.putInt("Path_Width", width).apply();
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setCancelable(false).create();
	}

}
