/*
 * Edits six colours for one indicator cell: the text and background colours of its Zag, Solve and
 * Value parts. init must be called first to choose the cell index, which onCreateDialog uses to
 * read the current colours and the title, and which the Save and Auto handlers use in their keys.
 * Tapping a swatch button or its hex label opens a ColorPickerDialog that updates the matching
 * field and views in place. Only Save writes the six fields to Options, and after Save or Auto the
 * host ind_Panel activity's setInd_Panel is called. The dialog cannot be closed with Back.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;
import ixsavio.colorpicker.ColorPickerDialog;

public class frag_Dialog_Color_Cells extends DialogFragment implements View.OnClickListener
	{
	/**
	 * Static, so it is shared by every instance of this dialog. It stays 0 until init is called,
	 * and a later init call also changes the cell used by the Save and Auto handlers of a dialog
	 * that is already open.
	 */
	static int num_cell;

	TextView  tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5, tv_color_6;
	Button    bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5, bt_color_6;
	/**
	 * Working copies of the six colours as ARGB ints, in this order: Zag text, Zag background,
	 * Solve text, Solve background, Value text, Value background. Slot n goes with tv_color_n and
	 * bt_color_n.
	 */
	int color_1, color_2, color_3, color_4, color_5, color_6;

	public static void init (int n)
		{
		num_cell = n;
		}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
		{
		View v_dialog = getActivity ().getLayoutInflater ().inflate (R.layout.dialog_color_cells, new ScrollView (getActivity ()), false);

		// заносим текущие настройки
		color_1 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Zag_text", IxsaVio.Options.getInt ("color_GPS_Zag_text", 0xFFFFFF00));
		color_2 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Zag_fon", IxsaVio.Options.getInt ("color_GPS_Zag_fon", 0xC0808080));

		color_3 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Solve_text", IxsaVio.Options.getInt ("color_GPS_Solve_text", 0xFF00FFFF));
		color_4 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Solve_fon", IxsaVio.Options.getInt ("color_GPS_Solve_fon", 0xC0808080));

		color_5 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Value_text", IxsaVio.Options.getInt ("color_GPS_Value_text", 0xFFFFFFFF));
		color_6 = IxsaVio.Options.getInt ("color_Cell_" + num_cell + "_Value_fon", IxsaVio.Options.getInt ("color_GPS_Value_fon", 0xC00000FF));

		tv_color_1 = (TextView) v_dialog.findViewById (R.id.tv_color_1);
		tv_color_1.setOnClickListener (this);

		bt_color_1 = (Button) v_dialog.findViewById (R.id.bt_color_1);
		bt_color_1.setOnClickListener (this);
		bt_color_1.setBackgroundColor (color_1);
		// Integer.toHexString prints the ARGB bits unsigned and without leading zeros. So
		// 0xC0808080 shows as " #C0808080", while a colour with alpha 0, such as 0x00FF0000, shows
		// only six digits, " #FF0000".
		tv_color_1.setText (String.format (" #%s", Integer.toHexString (color_1).toUpperCase ()));

		tv_color_2 = (TextView) v_dialog.findViewById (R.id.tv_color_2);
		tv_color_2.setOnClickListener (this);

		bt_color_2 = (Button) v_dialog.findViewById (R.id.bt_color_2);
		bt_color_2.setOnClickListener (this);
		bt_color_2.setBackgroundColor (color_2);
		tv_color_2.setText (String.format (" #%s", Integer.toHexString (color_2).toUpperCase ()));

		tv_color_3 = (TextView) v_dialog.findViewById (R.id.tv_color_3);
		tv_color_3.setOnClickListener (this);

		bt_color_3 = (Button) v_dialog.findViewById (R.id.bt_color_3);
		bt_color_3.setOnClickListener (this);
		bt_color_3.setBackgroundColor (color_3);
		tv_color_3.setText (String.format (" #%s", Integer.toHexString (color_3).toUpperCase ()));

		tv_color_4 = (TextView) v_dialog.findViewById (R.id.tv_color_4);
		tv_color_4.setOnClickListener (this);

		bt_color_4 = (Button) v_dialog.findViewById (R.id.bt_color_4);
		bt_color_4.setOnClickListener (this);
		bt_color_4.setBackgroundColor (color_4);
		tv_color_4.setText (String.format (" #%s", Integer.toHexString (color_4).toUpperCase ()));

		tv_color_5 = (TextView) v_dialog.findViewById (R.id.tv_color_5);
		tv_color_5.setOnClickListener (this);

		bt_color_5 = (Button) v_dialog.findViewById (R.id.bt_color_5);
		bt_color_5.setOnClickListener (this);
		bt_color_5.setBackgroundColor (color_5);
		tv_color_5.setText (String.format (" #%s", Integer.toHexString (color_5).toUpperCase ()));

		tv_color_6 = (TextView) v_dialog.findViewById (R.id.tv_color_6);
		tv_color_6.setOnClickListener (this);

		bt_color_6 = (Button) v_dialog.findViewById (R.id.bt_color_6);
		bt_color_6.setOnClickListener (this);
		bt_color_6.setBackgroundColor (color_6);
		tv_color_6.setText (String.format (" #%s", Integer.toHexString (color_6).toUpperCase ()));

		// The host activity must be an ind_Panel, because both this title lookup and the calls
		// after Save or Auto cast getActivity to it. num_cell must also be a valid index into its
		// list_Ind array.
		return new AlertDialog.Builder (getActivity ())
				.setTitle (((ind_Panel) getActivity ()).list_Ind [num_cell])
				.setView (v_dialog)
				.setPositiveButton (R.string.st_Save, new DialogInterface.OnClickListener ()
					{
					@Override
					public void onClick (DialogInterface dialog, int id)
						{
						// Each key gets its own edit and apply call. setInd_Panel runs only after
						// all six writes, so any read it makes from Options sees the new values.
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Zag_text", color_1).apply ();
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Zag_fon", color_2).apply ();
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Solve_text", color_3).apply ();
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Solve_fon", color_4).apply ();
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Value_text", color_5).apply ();
						IxsaVio.Options.edit ().putInt ("color_Cell_" + num_cell + "_Value_fon", color_6).apply ();

						((ind_Panel) getActivity ()).setInd_Panel ();
						}
					})
				.setNeutralButton (R.string.st_Auto, new DialogInterface.OnClickListener ()
					{
					public void onClick (DialogInterface dialog, int id)
						{
						// Removing the per-cell keys, rather than writing default values, makes
						// the next read fall back to the shared color_GPS_ values, so later
						// changes to those also reach this cell.
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Zag_text").apply ();
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Zag_fon").apply ();
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Solve_text").apply ();
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Solve_fon").apply ();
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Value_text").apply ();
						IxsaVio.Options.edit ().remove ("color_Cell_" + num_cell + "_Value_fon").apply ();

						((ind_Panel) getActivity ()).setInd_Panel ();

						dialog.cancel ();
						}
					})
				.setNegativeButton (R.string.st_Cancel, new DialogInterface.OnClickListener ()
					{
					public void onClick (DialogInterface dialog, int id)
						{
						dialog.cancel ();
						}
					})
				.setCancelable (false)
				.create ();
		}

	@Override
	public void onClick (final View v)
		{
		// Stays null for any view id not listed below, and in that case no picker is shown.
		ColorPickerDialog cpd = null;

		switch (v.getId ())
			{
			// The button and its label share a case, so either one opens the picker for the same
			// slot. The picker starts from the current working colour rather than the saved one,
			// so repeated picks build on each other before Save.
			case R.id.bt_color_1:
			case R.id.tv_color_1:
				cpd = new ColorPickerDialog (v.getContext (), color_1);
				// With the alpha slider shown, the user can also set the top byte, as in the 0xC0
				// of the 0xC0808080 background defaults.
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						// Only the field and its two views change here. Options is left untouched
						// until Save, so Cancel drops every pick made in this dialog.
						color_1 = color;
						bt_color_1.setBackgroundColor (color_1);
						tv_color_1.setText (String.format (" #%s", Integer.toHexString (color_1).toUpperCase ()));
						}
					});
				break;

			case R.id.bt_color_2:
			case R.id.tv_color_2:
				cpd = new ColorPickerDialog (v.getContext (), color_2);
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						color_2 = color;
						bt_color_2.setBackgroundColor (color_2);
						tv_color_2.setText (String.format (" #%s", Integer.toHexString (color_2).toUpperCase ()));
						}
					});
				break;

			case R.id.bt_color_3:
			case R.id.tv_color_3:
				cpd = new ColorPickerDialog (v.getContext (), color_3);
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						color_3 = color;
						bt_color_3.setBackgroundColor (color_3);
						tv_color_3.setText (String.format (" #%s", Integer.toHexString (color_3).toUpperCase ()));
						}
					});
				break;

			case R.id.bt_color_4:
			case R.id.tv_color_4:
				cpd = new ColorPickerDialog (v.getContext (), color_4);
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						color_4 = color;
						bt_color_4.setBackgroundColor (color_4);
						tv_color_4.setText (String.format (" #%s", Integer.toHexString (color_4).toUpperCase ()));
						}
					});
				break;

			case R.id.bt_color_5:
			case R.id.tv_color_5:
				cpd = new ColorPickerDialog (v.getContext (), color_5);
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						color_5 = color;
						bt_color_5.setBackgroundColor (color_5);
						tv_color_5.setText (String.format (" #%s", Integer.toHexString (color_5).toUpperCase ()));
						}
					});
				break;

			case R.id.bt_color_6:
			case R.id.tv_color_6:
				cpd = new ColorPickerDialog (v.getContext (), color_6);
				cpd.setAlphaSliderVisible (true);
				cpd.setOnColorChangedListener (new ColorPickerDialog.OnColorChangedListener ()
					{
					@Override
					public void onColorChanged (int color)
						{
						color_6 = color;
						bt_color_6.setBackgroundColor (color_6);
						tv_color_6.setText (String.format (" #%s", Integer.toHexString (color_6).toUpperCase ()));
						}
					});
				break;
			}

		if (cpd != null)
			cpd.show ();
		}
	}
