/*
 * Lists every entry of gps_Map.pelengs by its Info text as a checklist and removes either the
 * checked entries or all of them from that shared list. The map is then redrawn, and a green toast
 * names what was removed. booNames and slNames run in parallel by index and are built once in
 * onCreateDialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Del_Peleng extends DialogFragment 
{
	boolean[] booNames;
	ArrayList<String> slNames;
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The names are taken once, when the dialog is created, so index i here matches pelengs
		// only while that list stays unchanged.
		slNames = new ArrayList<String>();
		int i = 0;
		while (i<gps_Map.pelengs.size())
		{
			slNames.add(gps_Map.pelengs.get(i).Info);
			i++;
		}
		// Every box starts unchecked; the array is both the initial state and the record that the
		// listener updates.
		booNames = new boolean[slNames.size()];
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.pelengs_Dels)
		.setMultiChoiceItems(slNames.toArray(new String[]{}), booNames, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			{
				booNames[which] = isChecked;
			}
		})
		.setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{
				String st = getActivity().getString(R.string.st_Route_Del);
				// Removing from the end keeps lower indices valid: with items 1 and 3 of five
				// checked, removing 3 first leaves index 1 still pointing at the same entry.
				for (int i=booNames.length-1; i>=0; i--)
				{
					if (booNames[i])
					{
						st += "\n"+slNames.get(i)+" - "+getActivity().getString(R.string.st_Ok);
						gps_Map.pelengs.remove(i);
					}
				}
				myToast.make_Green(getActivity(), st, Toast.LENGTH_SHORT).show();
				((gps_Map) getActivity()).mapView.invalidate();
			}
		})
		.setNeutralButton(R.string.st_Del_All, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{
				String st = getActivity().getString(R.string.st_Route_Del);
				// Every name is listed whether or not it is checked, and the whole list is then
				// cleared.
				for (int i=0; i<booNames.length; i++)
				st += "\n"+slNames.get(i)+" - "+getActivity().getString(R.string.st_Ok);
				gps_Map.pelengs.clear();
				
				myToast.make_Green(getActivity(), st, Toast.LENGTH_SHORT).show();	
				((gps_Map) getActivity()).mapView.invalidate();
			}
		})
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{dialog.cancel();}
		})
		.setCancelable(false)
		.create();
	}
}
