/*
 * Builds a non-cancelable dialog for managing files in the GPSMap folder under
 * IxsaVio.pathIxsaVio. It lists the matching files with checkboxes and applies the action picked
 * in a spinner when the button is pressed. Actions rename .bak to .pnd and .ban to .pna or back,
 * delete checked files after a confirmation, or preset which rows are checked. al_names backs the
 * list adapter, and put_Data_To_Adapter rescans the folder after every file change, so a checked
 * position maps to a name only until the next rescan. After each rename or delete, the static
 * gps_Map.nav_dbs handles are closed and cleared, and reloaded when the host activity is gps_Map.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Uprav_DB extends DialogFragment
{
/**
 * Action selector; the click handler switches on its selected position, so the order of
 * R.array.list_Act_Uprav_DB must match cases 0 to 11.
 */
Spinner sp_Act;

/**
 * Backing list of the file adapter. put_Data_To_Adapter clears and refills this same object, so
 * the adapter sees the changes after notifyDataSetChanged.
 */
ArrayList<String> al_names;
ListView lv;

/**
 * Checked positions taken when an action runs; the delete confirmation callback reads this field
 * later instead of querying the list again.
 */
SparseBooleanArray checked;
/**
 * Result text that is built up and then shown in a toast; the delete confirmation replaces it with
 * a new builder.
 */
StringBuilder sb;

@Override
public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	View view = (getActivity()).getLayoutInflater().inflate(R.layout.dialog_uprav_db, new LinearLayout(getActivity()), false);
	// Получаем размеры видимой области экрана
	Rect displayRectangle = new Rect();
	Window window = (getActivity()).getWindow();
	window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	// Forces the dialog body to 90% of the visible window height, e.g. a 1000 px visible frame
	// gives a 900 px minimum.
	view.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

	sp_Act = (Spinner) view.findViewById(R.id.sp_Action);
	sp_Act.setAdapter(new ArrayAdapter<String>((getActivity()), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Act_Uprav_DB))
		{
		@Override @NonNull public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view;
			textView.setTextSize(18); //Меняем шрифт
			// Spinner rows are colored by position: 0 cyan, 1 orange, 2 red, every later row blue.
			if(position==0) textView.setTextColor(Color.CYAN);
			if(position==1) textView.setTextColor(Color.rgb(255, 128, 0));
			if(position==2) textView.setTextColor(Color.rgb(255, 32, 32));
			if(position>2) textView.setTextColor(Color.rgb(0, 127, 255));
			return view;
			}

		@Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
			{
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view;
			textView.setTextSize(22); //Меняем шрифт
			if(position==0) textView.setTextColor(Color.CYAN);
			if(position==1) textView.setTextColor(Color.rgb(255, 128, 0));
			if(position==2) textView.setTextColor(Color.rgb(255, 32, 32));
			if(position>2) textView.setTextColor(Color.rgb(0, 127, 255));
			return view;
			}

		});

	al_names = new ArrayList<String>();
	lv = (ListView) view.findViewById(R.id.lv);
	lv.setAdapter(new ArrayAdapter<String>((getActivity()), android.R.layout.simple_list_item_multiple_choice, al_names)
		{
		@Override @NonNull public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
			{
			View view = super.getView(position, convertView, parent);
			CheckedTextView textView = (CheckedTextView) view;
			textView.setTextSize(22); //Меняем шрифт
			String filename = textView.getText().toString();
			// Row color follows the extension: .bak and .ban red, .pnd green, .pna blue, and the
			// remaining listed types (.kml, .wpt, .gpx) yellow.
			if(filename.endsWith(".bak") || filename.endsWith(".ban"))
				textView.setTextColor(Color.rgb(255, 32, 32)); //Бакапы красным
			else if(filename.endsWith(".pnd"))
					textView.setTextColor(Color.rgb(32, 255, 0)); //.pnd зеленым
				else
					if(filename.endsWith(".pna"))
								textView.setTextColor(Color.rgb(0, 127, 255)); //.pna голубым
							else
								textView.setTextColor(Color.YELLOW); //Все остальное желтым
			return view;
			}
		});
		// Fills the list before the dialog is returned, so it opens with the current folder
		// contents and nothing checked.
		put_Data_To_Adapter();

	Button button = (Button) view.findViewById(R.id.bt_Act);
	button.setOnClickListener(new View.OnClickListener()
		{
		@Override public void onClick(View view)
			{
			switch(sp_Act.getSelectedItemPosition())
				{
				// Renames checked .bak files to .pnd and .ban files to .pna, e.g. "a.bak" becomes
				// "a.pnd". Checked files with other extensions are skipped and add no line to the
				// report.
				case 0:
					sb = new StringBuilder();
					checked = lv.getCheckedItemPositions();
					// lv.getCount() equals al_names.size() here because al_names is the adapter's
					// data, so get(j) stays in range.
					for(int j = 0; j < lv.getCount(); j++)
						{
						String s = al_names.get(j);
						if(checked.get(j) && s.endsWith(".bak"))
							{
							File file1 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s);
							File file2 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s.replace(".bak", ".pnd"));
							if(file1.renameTo(file2)) sb.append(s).append(" - ").append(getString(R.string.st_Ok)).append("\n");
							else
								sb.append(s).append(" - ").append(getString(R.string.st_Error)).append("\n");
							}
						if(checked.get(j) && s.endsWith(".ban"))
							{
							File file1 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s);
							File file2 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s.replace(".ban", ".pna"));
							if(file1.renameTo(file2)) sb.append(file1.getName()).append(" - ").append(getString(R.string.st_Ok)).append("\n");
							else
								sb.append(file1.getName()).append(" - ").append(getString(R.string.st_Error)).append("\n");
							}
						}
					// The toast is red if any line carries the error string, otherwise green. With
					// nothing checked, sb is empty and an empty green toast is shown.
					if(sb.toString().contains((getActivity()).getString(R.string.st_Error)))
						myToast.make_Red(getActivity(), sb.toString().trim(), Toast.LENGTH_SHORT).show();
					else
						myToast.make_Green(getActivity(), sb.toString().trim(), Toast.LENGTH_SHORT).show();
					// Rescans and unchecks before the database handles are reset, because the
					// renamed files now sort under new names and positions.
					put_Data_To_Adapter();
					// Open handles still point at the files from before the rename, so they are
					// closed and the array is nulled. gps_Map is then asked to load them again
					// only when it is the host.
					if(gps_Map.nav_dbs != null) for(SQLiteDatabase aDb : gps_Map.nav_dbs) if(aDb != null) aDb.close();
					gps_Map.nav_dbs = null;
					if((getActivity()).getClass().equals(gps_Map.class)) ((gps_Map) getActivity()).load_nav_dbs();
					break;
				// Reverse of case 0: checked .pnd files become .bak and .pna files become .ban.
				case 1:
					sb = new StringBuilder();
					checked = lv.getCheckedItemPositions();
					for(int j = 0; j < lv.getCount(); j++)
						{
						String s = al_names.get(j);
						if(checked.get(j) && s.endsWith(".pnd"))
							{
							File file1 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s);
							File file2 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s.replace(".pnd", ".bak"));
							if(file1.renameTo(file2)) sb.append(s).append(" - ").append(getString(R.string.st_Ok)).append("\n");
							else
								sb.append(s).append(" - ").append(getString(R.string.st_Error)).append("\n");
							}
						if(checked.get(j) && s.endsWith(".pna"))
							{
							File file1 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s);
							File file2 = new File(IxsaVio.pathIxsaVio + "GPSMap/" + s.replace(".pna", ".ban"));
							if(file1.renameTo(file2)) sb.append(s).append(" - ").append(getString(R.string.st_Ok)).append("\n");
							else
								sb.append(s).append(" - ").append(getString(R.string.st_Error)).append("\n");
							}
						}
					if(sb.toString().contains((getActivity()).getString(R.string.st_Error)))
						myToast.make_Red(getActivity(), sb.toString().trim(), Toast.LENGTH_SHORT).show();
					else
						myToast.make_Green(getActivity(), sb.toString().trim(), Toast.LENGTH_SHORT).show();
					put_Data_To_Adapter();
					if(gps_Map.nav_dbs != null) for(SQLiteDatabase aDb : gps_Map.nav_dbs) if(aDb != null) aDb.close();
					gps_Map.nav_dbs = null;
					if((getActivity()).getClass().equals(gps_Map.class)) ((gps_Map) getActivity()).load_nav_dbs();
					break;
				// Gathers the checked names into a confirmation message; nothing is deleted until
				// the positive button is pressed.
				case 2:
					sb = new StringBuilder();
					checked = lv.getCheckedItemPositions();
					for(int j = 0; j < lv.getCount(); j++)
						if(checked.get(j)) sb.append(al_names.get(j)).append("\n");
					new AlertDialog.Builder(getActivity()).setTitle(R.string.uprav_Budut_Del).setMessage(sb.toString().trim()).setIcon
						(android.R.drawable.ic_delete).setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener()
							{
							// Deletes each checked file. .pnd and .bak files go through
							// Context.deleteDatabase and all other types through File.delete, and
							// each result is reported as Ok or Error after the st_Route_Del
							// heading.
							public void onClick(DialogInterface dialog, int whichButton)
								{
								sb = new StringBuilder((getActivity()).getString(R.string.st_Route_Del));
								for(int j = 0; j < lv.getCount(); j++)
									if(checked.get(j))
										{
										String s = al_names.get(j);
										if(s.endsWith(".pnd") || s.endsWith(".bak"))
											{
											if((getActivity()).deleteDatabase(IxsaVio.pathIxsaVio + "GPSMap/" + s)) sb.append("\n").append(s).append(" - ")
																											.append((getActivity()).getString
																																	(R.string.st_Ok));
											else
												sb.append("\n").append(s).append(" - ").append((getActivity()).getString(R.string.st_Error));
											}
											else
												if(new File(IxsaVio.pathIxsaVio + "GPSMap/" + s).delete()) sb.append("\n").append(s).append(" - ").append((getActivity
																														 ()).getString(R.string.st_Ok));
												else
													sb.append("\n").append(s).append(" - ").append((getActivity()).getString(R.string.st_Error));
										}
								// Unlike the rename cases, the text is not trimmed here, since it
								// begins with a heading and each entry starts with a newline.
								if(sb.toString().contains((getActivity()).getString(R.string.st_Error)))
									myToast.make_Red(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
								else
									myToast.make_Green(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
								// Rescan, then the same handle reset as after renaming, since
								// deleted database files may still be held open.
								put_Data_To_Adapter();
								if(gps_Map.nav_dbs != null) for(SQLiteDatabase aDb : gps_Map.nav_dbs) if(aDb != null) aDb.close();
								gps_Map.nav_dbs = null;
								if((getActivity()).getClass().equals(gps_Map.class)) ((gps_Map) getActivity()).load_nav_dbs();
								}
							}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
						}).setCancelable(false).create().show();
					break;
				// Cases 3 to 8 replace the whole selection: rows that match the extension test are
				// checked and every other row is unchecked.
				case 3:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".bak")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 4:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".ban")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 5:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".bak") || (al_names.get(i)).endsWith(".ban")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 6:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".pnd")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 7:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".pna")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 8:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".pnd") || (al_names.get(i)).endsWith(".pna")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				case 9:
					for(int i = 0; i < lv.getCount(); i++)
						if((al_names.get(i)).endsWith(".pnd") || (al_names.get(i)).endsWith(".pna")) lv.setItemChecked(i, true);
						else
							lv.setItemChecked(i, false);
					break;
				// Checks every row.
				case 10:
					for(int i = 0; i < lv.getCount(); i++) lv.setItemChecked(i, true);
					break;
				// Clears every check.
				case 11:
					for(int i = 0; i < lv.getCount(); i++) lv.setItemChecked(i, false);
					break;
				}
			}
		});
	// The dialog closes only through the Close button, because back-press and outside taps are
	// disabled.
	return new AlertDialog.Builder(getActivity()).setTitle(R.string.pr_BD_Uprav).setView(view).setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener()
		{
		@Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
		}).setCancelable(false).create();
	}

/**
 * Rebuilds al_names from the GPSMap folder, keeping only the seven listed extensions, and then
 * refreshes the list view.
 */
void put_Data_To_Adapter()
	{
	al_names.clear();
	// File.list() returns null if the directory is missing or unreadable; the list then stays empty.
	String[] names = new File(IxsaVio.pathIxsaVio + "GPSMap").list();
	if(names != null) for(String aName : names)
		if(aName.endsWith(".pna") || aName.endsWith(".pnd") || aName.endsWith(".bak") || aName.endsWith(".ban") || aName.endsWith(".kml") || aName
			.endsWith(".wpt") || aName.endsWith(".gpx")) al_names.add(aName);
	// Natural String order is case-sensitive, so uppercase names come before lowercase ones.
	Collections.sort(al_names);
	((ArrayAdapter)(lv.getAdapter())).notifyDataSetChanged();
	// Old checks are cleared because, after a rescan, a stored position may point to a different
	// file.
	for(int i = 0; i < lv.getCount(); i++) lv.setItemChecked(i, false);
	}
}
