/*
 * Shows a dialog that cannot be closed with Back, where the user picks which CSV items are
 * enabled, one checkbox row per entry of the list_CSV string array. Row states are read from
 * Options under "CSV_item" + index when the dialog is built and changed only in the ListView. They
 * are written back under the same keys when Save is pressed, while Cancel discards the edits. Row
 * 0 is kept checked whatever the user taps.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_CSV_Default extends DialogFragment
	{
	ListView lv;
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
		{
		View v_dialog = getActivity ().getLayoutInflater ().inflate (R.layout.dialog_csv_default, new LinearLayout (getActivity ()), false);
	
		lv = (ListView) v_dialog.findViewById (R.id.lv_CSV);

		lv.setAdapter(new ArrayAdapter<> (getActivity (), android.R.layout.simple_list_item_multiple_choice, getResources ().getStringArray (R.array.list_CSV)));
		// CHOICE_MODE_MULTIPLE is what lets setItemChecked and isItemChecked track each row
		// separately, so it has to be set before the restore loop below applies the saved states.
		lv.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		
		// восстанавливаем отметки пунктов из настроек (по умолчанию все отмечены)
		for (int i = 0; i < lv.getAdapter ().getCount (); i++)
			lv.setItemChecked (i, IxsaVio.Options.getBoolean ("CSV_item" + i, true));

		lv.setOnItemClickListener (new AdapterView.OnItemClickListener ()
			{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
				{
				// получаем состояние
				boolean isChecked = lv.isItemChecked (position);

				// Positions are never negative, so this runs only for row 0. When a tap has just
				// unchecked that row, it is checked again at once and a red toast explains why.
				if (position <= 0 && !isChecked)
					{
					lv.setItemChecked (0, true);
					myToast.make_Red (getActivity (), R.string.csv_Not_Off_Name_PPM, Toast.LENGTH_SHORT).show ();
					}
				}
			});

		// кнопки
		Button bt = (Button) v_dialog.findViewById (R.id.bt_Set_All);
		bt.setOnClickListener (new View.OnClickListener ()
			{
			@Override
			public void onClick (View v)
				{
				// Unlike Off All, this loop starts at row 0, which changes nothing because row 0
				// is already checked.
				for (int i = 0; i < lv.getAdapter ().getCount (); i++)
					lv.setItemChecked (i, true);

				}
			});

		bt = (Button) v_dialog.findViewById (R.id.bt_Off_All);
		bt.setOnClickListener (new View.OnClickListener ()
			{
			@Override
			public void onClick (View v)
				{
				// Off All clears every row except position 0, which can never be left unchecked.
				for (int i = 1; i < lv.getAdapter ().getCount (); i++)
					lv.setItemChecked (i, false);
				}
			});

		return new AlertDialog.Builder (getActivity ())
				.setTitle (R.string.tl_opt_CSV)
				.setView (v_dialog)
				.setPositiveButton (R.string.st_Save, new DialogInterface.OnClickListener ()
					{
					@Override
					public void onClick (DialogInterface dialog, int id)
						{
						// Each row gets its own edit and apply call, so a five-entry array writes
						// CSV_item0 through CSV_item4. Nothing is stored before this point, so
						// Cancel leaves the saved choices unchanged.
						for (int i = 0; i < lv.getAdapter ().getCount (); i++)
							IxsaVio.Options.edit ().putBoolean ("CSV_item" + i, lv.isItemChecked (i)).apply ();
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
	}
