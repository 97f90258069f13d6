/*
 * Lists every entry of gps_Map.touch_RWEs, labelled with its iD and its GP coordinates, as a
 * checklist. It then removes either the checked entries or all of them from that shared list,
 * redraws the map and shows a green toast naming what was removed. booNames and slNames run in
 * parallel by index and are built once in onCreateDialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Del_RWEs extends DialogFragment 
{
	boolean[] booNames;
	ArrayList<String> slNames;
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		slNames = new ArrayList<String>();
		// Precision passed to F.DegToStr: the "lpGP" option plus one, so a stored "2" gives 3; a
		// non-numeric value makes Integer.parseInt throw.
		int i = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0"))+1;
		
		int j = 0;
		while (j<gps_Map.touch_RWEs.size())
		{
			// The label is "iD: GP = ", then N or S by the sign of the latitude and its absolute
			// value formatted, a space, then E or W by the sign of the longitude and its absolute
			// value; a latitude of -33.5 gives "S" followed by DegToStr(33.5, i).
			slNames.add(gps_Map.touch_RWEs.get(j).iD+": GP = "+(gps_Map.touch_RWEs.get(j).GP.getLatitude()<0?("S"):("N")) 
					+ F.DegToStr(Math.abs(gps_Map.touch_RWEs.get(j).GP.getLatitude()), i) + " "
					+ (gps_Map.touch_RWEs.get(j).GP.getLongitude()<0?("W"):("E")) 
					+ F.DegToStr(Math.abs(gps_Map.touch_RWEs.get(j).GP.getLongitude()), i));

			j++;
		}
		// Every box starts unchecked; the listener records each tap at the matching index.
		booNames = new boolean[slNames.size()];
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.toch_RWE_Del)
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
				// Removing from the end keeps lower indices valid; removing from the front would
				// shift later entries, so the wrong items would be removed.
				for (int i=booNames.length-1; i>=0; i--)
				{
					if (booNames[i])
					{
						st += "\n"+slNames.get(i)+" - "+getActivity().getString(R.string.st_Ok);
						gps_Map.touch_RWEs.remove(i);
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
				gps_Map.touch_RWEs.clear();
				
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
