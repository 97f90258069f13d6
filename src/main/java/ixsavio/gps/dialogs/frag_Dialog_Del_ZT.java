/*
 * Lists the .xml files in the GPSMap folder under IxsaVio.pathIxsaVio, sorted, as a checklist and
 * deletes the checked files from disk. Each name is then reported as done or failed, in a toast
 * that is red when any deletion failed and green otherwise. booNames and slNames run in parallel
 * by index.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_Del_ZT extends DialogFragment 
{
	boolean[] booNames;
	ArrayList<String> slNames;
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		slNames = new ArrayList<String>();		
		// list() returns null if the folder is missing or cannot be read; the list then stays
		// empty.
		String[] files = new File(IxsaVio.pathIxsaVio+"GPSMap").list();
		if (files != null)
		for (String st : files)// список имен файлов
			if (st.endsWith(".xml"))
				slNames.add(st);
		
		// String.compareTo ordering, so uppercase names sort before lowercase ones.
		Collections.sort(slNames);	//сортируем файлы по алфавиту
		// Every box starts unchecked; the listener records each tap at the matching index.
		booNames = new boolean[slNames.size()];
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.pr_ZT_Del)
		.setMultiChoiceItems(slNames.toArray(new String[]{}), booNames, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			{booNames[which] = isChecked;}
		})
		
		.setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{
				String st = getActivity().getString(R.string.st_Route_Del);
				// A forward loop is fine here because only files on disk are deleted and slNames
				// is never changed.
				for (int i=0; i<booNames.length; i++)
					if (booNames[i])
						if (new File(IxsaVio.pathIxsaVio+"GPSMap/"+slNames.get(i)).delete())
						{
							st += "\n"+slNames.get(i)+" - "+getString(R.string.st_Ok);
						}
						else
							st += "\n"+slNames.get(i)+" - "+getString(R.string.st_Error);
				
				// The toast colour depends only on whether the text contains the st_Error string,
				// so a file name containing that text would also turn the toast red.
				if (st.contains(getString(R.string.st_Error)))
					myToast.make_Red(getActivity(), st, Toast.LENGTH_SHORT).show();	
				else
					myToast.make_Green(getActivity(), st, Toast.LENGTH_SHORT).show();	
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
