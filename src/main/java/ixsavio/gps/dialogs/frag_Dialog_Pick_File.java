/*
 * A folder-and-file picker dialog that serves twelve modes chosen by the static type: loading,
 * saving, deleting, sharing, converting, importing or joining route, track, map and point files.
 * Call init before showing the dialog to set the mode and starting path. onCreateDialog builds the
 * view, wires the list and the mode-specific buttons, and sets the title and button visibility.
 * onResume turns st_path into a folder path and fills the list through put_Data_in_Adapter. Each
 * row is a map whose "image" code (0 up, 1 folder, 2 file, 3 marked for deletion, 4 selected) sets
 * both its icon and how a click on it acts. Results go into gps_Map's static route state or are
 * handed to other dialogs.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Pick_File extends DialogFragment {

	/**
	 * st_path is the folder being shown. After onResume it always ends with a separator, so a file
	 * path is built as st_path plus a name. It is static so init can set it before an instance
	 * exists, and it keeps its last value for the next showing.
	 */
	static String st_title, st_path;
	/**
	 * Mode code; the meaning of each value is listed in init.
	 */
	static int type;
	/**
	 * dataFolder is the list the adapter was built on, so it is cleared and refilled in place and
	 * never replaced. dataRoot is the fixed listing used in place of "/".
	 */
	ArrayList<Map<String, Object>> dataFolder = new ArrayList<>(), dataRoot;
	SimpleAdapter sa_Folders;
	ListView lv_Folders;
	/**
	 * Scratch map reused by many methods for building or editing one row.
	 */
	Map<String, Object> m;
	TextView tv_Path, tv_File;
	EditText et_File;
	/**
	 * True from onResume to onPause, so it tells whether the dialog is currently in the
	 * foreground.
	 */
	public static boolean visual = false;
	/**
	 * Code a file row gets when it is marked. It stays 3 (delete icon) unless the mode switch sets
	 * 4 (check icon) for types 0, 6, 9, 10 and 11.
	 */
	int im_type = 3;
	
	// Create AlertDialog
	@Override
	public Dialog onCreateDialog(Bundle Bundle_Save) {

		// The throwaway LinearLayout parent lets layout parameters resolve while attachToRoot
		// false keeps the view detached, so it can be handed to the AlertDialog.
		View v_Dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_file, new LinearLayout(getActivity()), false);
		
		// set Height AlertDialog
		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		// Sets the minimum height to 90% of the activity's visible frame, e.g. a 1920 px frame
		// gives round(1728.0) = 1728 px.
		v_Dialog.setMinimumHeight(Math.round(displayRectangle.height() * 0.9f));
		
		dataRoot = new ArrayList<>();
		// The root entries are built only on KitKat and later, and put_Data_in_Adapter uses them
		// at "/" under the same version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			m = new HashMap<>();
			m.put("text", "mnt");
			m.put("image", 1);
			dataRoot.add(m);
			m = new HashMap<>();
			m.put("text", "sdcard");
			m.put("image", 1);
			dataRoot.add(m);
			for (File f : v_Dialog.getContext().getExternalFilesDirs(null))
				if (f != null) {
					m = new HashMap<>();
					String s = f.getAbsolutePath();
					// Keeps the storage root without its leading slash, e.g.
					// "/storage/emulated/0/Android/data/x/files" becomes "storage/emulated/0",
					// which forms a valid path when appended to "/".
					s = s.substring(1, s.indexOf("/Android/data"));
					m.put("text", s);
					m.put("image", 1);
					dataRoot.add(m);
				}
		}
		tv_Path = (TextView) v_Dialog.findViewById(R.id.tv_Path);
		tv_File = (TextView) v_Dialog.findViewById(R.id.tv_File);
		et_File = (EditText) v_Dialog.findViewById(R.id.et_Name_File);
		final Button bt_Del_File = (Button) v_Dialog.findViewById(R.id.bt_Del_File);
		bt_Del_File.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every row marked 3 under the current folder and adds one line per file
				// with its name and an ok or error word.
				StringBuilder sb = new StringBuilder(getActivity().getString(R.string.st_Route_Del));
				for (Map<String, Object> map : dataFolder)
					if (Integer.parseInt(""+ map.get("image")) == 3) {
						if (Files.deleteDirOrFile(new File(st_path + map.get("text"))))
							sb.append("\n").append(map.get("text")).append(" - ").append(getActivity().getString(R.string.st_Ok));
						else
							sb.append("\n").append(map.get("text")).append(" - ").append(getActivity().getString(R.string.st_Error));
					}
				// The toast colour depends only on whether the error word appears anywhere in the
				// built report.
				if (sb.toString().contains(getActivity().getString(R.string.st_Error)))
					myToast.make_Red(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
				else
					myToast.make_Green(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
				// Relists so deleted files disappear and the remaining marks are reset.
				put_Data_in_Adapter();
			}
		});
		final Button bt_Dels_Folder = (Button) v_Dialog.findViewById(R.id.bt_Del_Dir);
		bt_Dels_Folder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the last segment of the folder for the confirmation text, e.g.
				// "/sdcard/gpx/" splits to "", "sdcard", "gpx" (split drops trailing empties),
				// giving "gpx".
				String[] at = st_path.split(File.separator);
				if (at.length < 1) return;
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pick_File_Del_D)
				.setMessage(getString(R.string.pick_File_Del_Folder) + " "+ at[at.length-1])
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Files.deleteDirOrFile(new File(st_path))) {
							myToast.make_Green(getActivity(), getActivity().getString(R.string.st_Ok), Toast.LENGTH_SHORT).show();
							// Two cuts plus a separator move to the parent: "/sdcard/gpx/" becomes
							// "/sdcard/gpx", then "/sdcard", then "/sdcard/".
							st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
							st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
							st_path += File.separator;
						} else
							myToast.make_Red(getActivity(), getActivity().getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
						// Relists in both cases, so a failed delete still refreshes the view.
						put_Data_in_Adapter();
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
			}
		});
		final Button bt_Set_All = (Button) v_Dialog.findViewById(R.id.bt_Set_All);
		bt_Set_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0;i < dataFolder.size();++i)
					if (Integer.parseInt(""+ dataFolder.get(i).get("image")) > 1) {
						m = dataFolder.get(i);
						m.put("image", im_type);
						dataFolder.set(i, m);
					}
				sa_Folders.notifyDataSetChanged();
			}
		});
		final Button bt_Off_All = (Button) v_Dialog.findViewById(R.id.bt_Off_All);
		bt_Off_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0;i < dataFolder.size();++i)
					if (Integer.parseInt(""+ dataFolder.get(i).get("image")) > 1) {
						m = dataFolder.get(i);
						m.put("image", 2);
						dataFolder.set(i, m);
					}
				sa_Folders.notifyDataSetChanged();
			}
		});
		lv_Folders = (ListView) v_Dialog.findViewById(R.id.lv_PickFolder);
		// Binds "image" to the row icon and "text" to the row label.
		sa_Folders = new SimpleAdapter(getActivity(), dataFolder, R.layout.item_pickfolder, 
				new String[] {"image", "text"}, new int[] {R.id.iv_item_pickfolder, R.id.tv_item_pickfolder}) {
			@Override
			public void setViewImage(@NonNull ImageView v, int value) {
				// The codes are not drawable ids, so each is replaced by its real icon after the
				// default binding runs.
				super.setViewImage(v, value);
				if (value == 0) v.setImageResource(R.drawable.ic_up_folder);
				if (value == 1) v.setImageResource(R.drawable.ic_folder);
				if (value == 2) v.setImageResource(R.mipmap.ic_route);
				if (value == 3) v.setImageResource(android.R.drawable.ic_delete);
				if (value == 4) v.setImageResource(R.drawable.ic_check_on);
			} };
		
		lv_Folders.setAdapter(sa_Folders);

		//Set ClickListener ListView Folders
		lv_Folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int vi, long id) {
				// The row's code decides everything below: 0 goes up, 1 opens a folder, and above
				// 1 is a file whose handling depends on type.
				int im = Integer.parseInt(String.valueOf(dataFolder.get(vi).get("image")));
				// At "/" or inside a folder ending in "mnt/", an up click shows a warning but does
				// not return, so the move up below still runs.
				if ((st_path.length() < 2 || st_path.endsWith("mnt/")) && im < 1)
					myToast.make_Red(getActivity(), R.string.pick_file_Root_Folder, Toast.LENGTH_LONG).show();
				
				// Route loading: on the map with route_Multi on, a click only toggles the
				// selection; otherwise the file loads at once.
				if (im > 1 && type == 0) { // Load Routes.

					if (IxsaVio.Options.getBoolean("route_Multi", false) && getActivity().getClass().equals(gps_Map.class)) { // Multi
						m = dataFolder.get(vi);
						// Toggles between plain (2) and selected (im_type, 4 in this mode).
						if (Integer.parseInt(String.valueOf(m.get("image"))) == 2)
							m.put("image", im_type);
						else
							m.put("image", 2);
						dataFolder.set(vi, m);
						sa_Folders.notifyDataSetChanged();
					} else { // Single.
						ROUTE route = Files.load_Route_GPX(st_path + dataFolder.get(vi).get("text"), getActivity());
						// A route that fails to load leaves the dialog open and the state
						// unchanged.
						if (route == null) return;
						// Routes flagged go_4PT replace gps_Map.ils_Route instead of joining the
						// route list, and they are accepted only on the map screen.
						if (route.go_4PT) {
							if (!getActivity().getClass().equals(gps_Map.class)) return; // Must be a map on visible.
							gps_Map.ils_Route = route;
							gps_Map.ils_Route.set_LZP(getActivity(), true);
						} else {
							// Any other route is inserted at index 0 and made active, after the
							// map stops its current route.
							if (getActivity().getClass().equals(gps_Map.class))
								((gps_Map) getActivity()).stopRoute(true);
							route.set_LZP(getActivity());
							gps_Map.N_rou_Active = 0;
							gps_Map.routes.add(0, route);
						}

						// Picks the active point (nearest when route_AutoSet is on, otherwise the
						// first), then refreshes the target, title, map and height.
						if (getActivity().getClass().equals(gps_Map.class)) {
							((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
							((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
							if (IxsaVio.Options.getBoolean("route_AutoSet", false))
								((gps_Map) getActivity()).set_Near_PPM();
							else gps_Map.N_ppm_Active = 0;
							((gps_Map) getActivity()).set_Near_Target();
							((gps_Map) getActivity()).set_GP_opor();
							((gps_Map) getActivity()).setTitleText();
							((gps_Map) getActivity()).mapView.invalidate();
							((gps_Map) getActivity()).setH();
						}
						if (getActivity().getClass().equals(gps_Route.class)) {
							// Titles the route screen with the part of route.name after the last
							// separator.
							getActivity().setTitle(route.name.substring(route.name.lastIndexOf(File.separator) + 1));
							((gps_Route) getActivity()).put_PPM_to_Data();
						}
						if (getActivity().getClass().equals(IxsaVio.class))
							startActivity(new Intent(getActivity(), gps_Route.class));
						// The picker closes only after a route has loaded.
						getDialog().cancel();
					} 
					// Returning here means later branches never see a type 0 file click, including
					// multi-select toggles.
					return;
				}
			
				// In save modes, clicking a file copies its name into the name box, so saving
				// reuses that name.
				if (im > 1 && (type == 1 || type == 3 || type == 7 || type == 8))
					et_File.setText(String.valueOf(dataFolder.get(vi).get("text")));
			
				// Track loading passes the full path to frag_Dialog_Load_Files with id 5 and
				// closes the picker.
				if (im > 1 && type == 2) {
					Bundle arg = new Bundle();
					arg.putInt("id", 5);
					arg.putString("name", st_path + dataFolder.get(vi).get("text"));
					frag_Dialog_Load_Files.init(arg);
					frag_Dialog_Load_Files dialog = new frag_Dialog_Load_Files();
					dialog.show(getFragmentManager(), "frag_Dialog_Load_Files");
					getDialog().cancel();
					return;
				}
			
				// Multi-select modes only toggle the row between 2 and im_type; their positive
				// buttons later collect rows marked 4.
				if (im > 1 && (type == 4 || type == 6 || type == 9 || type == 10 || type == 11)) {
					m = dataFolder.get(vi);
					if (Integer.parseInt(String.valueOf(m.get("image"))) == 2)
						m.put("image", im_type);
					else
						m.put("image", 2);
					dataFolder.set(vi, m);
					sa_Folders.notifyDataSetChanged();
					return;
				}
				
				// Opens the map file on the map screen and stores the folder under
				// "folder_Last_Map".
				if (im > 1 && type == 5) {
					((gps_Map) getActivity()).LoadMap(st_path + dataFolder.get(vi).get("text"));
					IxsaVio.Options.edit().putString("folder_Last_Map", st_path).apply();
					getDialog().cancel();
					return;
				}
				
				// Moves up by cutting the trailing separator and the last segment, and repeats
				// while the result cannot be listed and is longer than one character. For example,
				// with "/a/b/" and "/a" unreadable: "/a" is reached first, then "" and the loop
				// stops, and appending gives "/".
				if (im < 1) {
					do {
						st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
						if (st_path.contains(File.separator)) 
							st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
					} while (new File(st_path).listFiles() == null	&& st_path.length() > 1);
					st_path += File.separator;
				}
				// A folder row descends into it, keeping the trailing separator.
				if (im == 1) st_path += dataFolder.get(vi).get("text") + File.separator;
				// Every click not ended by a return relists, so a file click in a save mode just
				// redraws the same folder.
				put_Data_in_Adapter();
			}
		});
		
		// Visible & switch
	    switch (type) {
		case 0:
			st_title = getString(R.string.GPS_Load_Route);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			if (!IxsaVio.Options.getBoolean("route_Multi", false) || !getActivity().getClass().equals(gps_Map.class)) {
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
			}
			// Multi-load marks selected files with the check code 4, the code its Load button
			// collects.
			im_type = 4;
			break;
		case 1:
			st_title = getString(R.string.GPS_Save_Route);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 2:
			st_title = getString(R.string.GPS_Load_Track);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 3:
			st_title = getString(R.string.GPS_Save_Track);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 4:
			st_title = getString(R.string.GPS_Del_GPX);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			// Delete mode marks with code 3, the code bt_Del_File deletes.
			im_type = 3;
			break;
		case 5:
			st_title = getString(R.string.GPS_List_Map);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 6:
			st_title = getString(R.string.pickFile_tl_ASC_to_PNA);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			im_type = 4;
			break;
		case 7:
			st_title = getString(R.string.GPS_Save_map_RMap);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 8:
			st_title = getString(R.string.GPS_Save_map_MBTiles);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			break;
		case 9:
			st_title = getString(R.string.pr_BD_Share);
			tv_File.setVisibility(View.GONE);
			et_File.setVisibility(View.GONE);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			im_type = 4;
			break;
		case 10:
			st_title = getString(R.string.pr_BD_Import);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			im_type = 4;
			break;
		case 11:
			st_title = getString(R.string.concat_Track);
			bt_Del_File.setVisibility(View.GONE);
			bt_Dels_Folder.setVisibility(View.GONE);
			bt_Set_All.setVisibility(View.GONE);
			bt_Off_All.setVisibility(View.GONE);
			im_type = 4;
			break;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
		.setTitle(st_title)
        .setView(v_Dialog);

		// Adds mode-specific buttons; modes 2, 4 and 5 get none beyond Cancel and act through list
		// clicks or in-layout buttons.
		switch (type) {
		case 0:
			ad.setNeutralButton(R.string.st_New, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// New starts an empty route with an empty point list, placed at index 0 as the
					// active route.
					ROUTE route = new ROUTE();
					route.ppms = new ArrayList<>();
					if (getActivity().getClass().equals(gps_Map.class)) {
						((gps_Map) getActivity()).stopRoute(true);
						gps_Map.N_rou_Active = 0;
						gps_Map.routes.add(0, route);
						startActivity(new Intent(getActivity(), gps_Route.class));
					}
					if (getActivity().getClass().equals(gps_Route.class)) {
						// Outside the map the existing routes are dropped unless route_Multi is
						// on; the map instead stops its current route and keeps the list.
						if (!IxsaVio.Options.getBoolean("route_Multi", false)) 
							gps_Map.routes.clear();
						gps_Map.N_rou_Active = 0;
						gps_Map.routes.add(0, route);
						((gps_Route) getActivity()).put_PPM_to_Data();
					}
					if (getActivity().getClass().equals(IxsaVio.class)) {
						if (!IxsaVio.Options.getBoolean("route_Multi", false)) 
							gps_Map.routes.clear();
						gps_Map.N_rou_Active = 0;
						gps_Map.routes.add(0, route);
						startActivity(new Intent(getActivity(), gps_Route.class));
					}
				}});
			if (IxsaVio.Options.getBoolean("route_Multi", false) && getActivity().getClass().equals(gps_Map.class))
				ad.setPositiveButton(R.string.st_Load, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// be records whether a selected file is already loaded under the same full
						// path, so repeat loads are skipped.
						boolean be = false;
						ROUTE route;
						((gps_Map) getActivity()).stopRoute(true);
						for (Map<String, Object> map : dataFolder) {
							// Only rows marked 4 are loaded; plain files are ignored.
							if (Integer.parseInt(String.valueOf(map.get("image"))) != 4) continue;
							String st_name = st_path + map.get("text");
							be = false;
							for (ROUTE routes : gps_Map.routes)
								if (routes.name.equals(st_name)) {
									be = true;
									break;
								}
							if (be) continue;
							route = Files.load_Route_GPX(st_name, getActivity());
							if (route == null) continue;
							// go_4PT routes replace ils_Route and are not appended, so with
							// several selected only the last one stays.
							if (route.go_4PT) {
								gps_Map.ils_Route = route;
								gps_Map.ils_Route.set_LZP(getActivity(), true);
								continue;
							}
							route.set_LZP(getActivity());
							gps_Map.routes.add(route);
						} // End for lv GPX
						// With nothing loaded and no ILS route, returns before touching the map
						// UI.
						if (gps_Map.routes.size() < 1 && gps_Map.ils_Route == null) return;
						// N_rou_Active -1 marks the state where only the ILS route is present.
						if (gps_Map.routes.size() > 0)
							gps_Map.N_rou_Active = 0;
						else
							gps_Map.N_rou_Active = -1; // ILS Route only.
						
						((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
						((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
						// The nearest point is chosen when only the ILS route is present and
						// ILS_To_Torec is on, or when route_AutoSet is on; otherwise the first
						// point is active.
						if (gps_Map.N_rou_Active < 0 && gps_Map.ils_Route != null
								&& IxsaVio.Options.getBoolean("ILS_To_Torec", false))
							((gps_Map) getActivity()).set_Near_PPM();
						else if (IxsaVio.Options.getBoolean("route_AutoSet", false))
							((gps_Map) getActivity()).set_Near_PPM();
						else gps_Map.N_ppm_Active = 0;
						((gps_Map) getActivity()).set_Near_Target();
						((gps_Map) getActivity()).set_GP_opor();
						((gps_Map) getActivity()).setTitleText();
						((gps_Map) getActivity()).mapView.invalidate();
						((gps_Map) getActivity()).setH();
					} // End Button onClick.
				});
			break;
		case 1:
			ad.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty name does nothing, and the AlertDialog button still closes the
					// dialog.
					if (et_File.getText().toString().length() < 1) return;
					// The typed name, with the current folder prefixed, renames the ILS route when
					// it alone is active, otherwise the active route. The save itself is handed to
					// frag_Dialog_Load_Files with id 4, mode 0.
					if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0)
						gps_Map.ils_Route.name = st_path + et_File.getText().toString();
					else gps_Map.routes.get(gps_Map.N_rou_Active).name = st_path + et_File.getText().toString();
					Bundle arg = new Bundle();
					arg.putInt("id", 4);
					arg.putInt("mode", 0);
					frag_Dialog_Load_Files.init(arg);
					frag_Dialog_Load_Files dialog_vs = new frag_Dialog_Load_Files();
					dialog_vs.show(getFragmentManager(), "frag_Dialog_Load_Files");

					if (getActivity().getClass().equals(gps_Map.class)) {
						((gps_Map) getActivity()).setTitleText();
						((gps_Map) getActivity()).mapView.invalidate();
					}
					if (getActivity().getClass().equals(gps_Route.class))
						getActivity().setTitle(gps_Map.routes.get(gps_Map.N_rou_Active).name
								.substring(gps_Map.routes.get(gps_Map.N_rou_Active).name.lastIndexOf(File.separator) + 1));
				}
			});
			break;
		case 3:
			ad.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (et_File.getText().toString().length() < 1) return;
					Bundle arg = new Bundle();
					arg.putInt("id", 4);
					arg.putInt("mode", 2);
					// Colons in the typed track name become hyphens before the name is handed on
					// with mode 2.
					arg.putString("name", st_path + et_File.getText().toString().replaceAll(":", "-"));
					frag_Dialog_Load_Files.init(arg);
					frag_Dialog_Load_Files dialog_vs = new frag_Dialog_Load_Files();
					dialog_vs.show(getFragmentManager(), "frag_Dialog_Load_Files");
				}
			});
			ad.setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				// Reads the stored track times from trk_cache to name the file automatically.
				Cursor C = gps_Map.trk_cache.rawQuery("SELECT UTC FROM trk", null);
				Calendar Z = Calendar.getInstance();
				// track_Save_Vzl picks the first point's time, otherwise the last point's time; an
				// empty table leaves the current time.
				if (IxsaVio.Options.getBoolean("track_Save_Vzl", false) && C.moveToFirst()) {
					try {
						Z.setTimeInMillis(((gps_Map) getActivity()).df_Track.parse(C.getString(0)).getTime()
								+ TimeZone.getDefault().getRawOffset());
					} catch (ParseException e) {
						// An unparsable time falls back to the current time.
						Z = Calendar.getInstance();
					}
				}
				if (!IxsaVio.Options.getBoolean("track_Save_Vzl", false) && C.moveToLast()) {			
					try {
						Z.setTimeInMillis(((gps_Map) getActivity()).df_Track.parse(C.getString(0)).getTime()
								+ TimeZone.getDefault().getRawOffset());
					} catch (ParseException e) {
						Z = Calendar.getInstance();
					}
				}
				// The cursor is closed before the save dialog opens.
				C.close();
				Bundle arg = new Bundle();
				arg.putInt("id", 4);
				arg.putInt("mode", 2);
				// Formats the chosen time with df_Track, drops "Z" and turns colons into hyphens,
				// e.g. "12:30:05Z" becomes "12-30-05".
				arg.putString("name", st_path.concat(((gps_Map) getActivity()).df_Track.format(Z.getTimeInMillis()).replace("Z", "").replaceAll(":", "-")));
				frag_Dialog_Load_Files.init(arg);
				frag_Dialog_Load_Files dialog_vs = new frag_Dialog_Load_Files();
				dialog_vs.show(getFragmentManager(), "frag_Dialog_Load_Files");
				((gps_Map) getActivity()).mapView.invalidate();
			} });
			break;
		case 6:
			ad.setPositiveButton(R.string.convert_GP, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					ArrayList<String> al_files = new ArrayList<>();
					// Collects the full paths of rows marked 4 and passes them to
					// frag_Dialog_Load_Files with id 2; an empty list is passed on unchanged.
					for (Map<String, Object> map : dataFolder)
						if (Integer.parseInt(""+ map.get("image")) == 4) al_files.add(st_path + map.get("text"));

					Bundle arg = new Bundle();
					arg.putInt("id", 2); arg.putBoolean("close", false);
					arg.putStringArrayList("files", al_files);
					frag_Dialog_Load_Files.init(arg);
					frag_Dialog_Load_Files dialog_vs = new frag_Dialog_Load_Files();
					dialog_vs.show(getFragmentManager(), "frag_Dialog_Load_Files");
				}
			});
			break;
		case 7:
			ad.setPositiveButton(R.string.st_Set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (et_File.getText().toString().length() < 1) return;
					// Only stores the chosen path in frag_Dialog_Create_Cache; nothing is written
					// here. Mode 8 below does the same.
					frag_Dialog_Create_Cache.path_RMap = st_path + et_File.getText().toString();
				}
			});
			break;
		case 8:
			ad.setPositiveButton(R.string.st_Set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (et_File.getText().toString().length() < 1) return;
					frag_Dialog_Create_Cache.path_MBTiles = st_path + et_File.getText().toString();
				}
			});
			break;
		case 9:
			ad.setPositiveButton(R.string.st_Share, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					ArrayList<Uri> al_uris = new ArrayList<>();
					for (Map<String, Object> map : dataFolder)
						if (Integer.parseInt(""+ map.get("image")) == 4)
							al_uris.add(Uri.parse("file://" + st_path + map.get("text")));
					if (al_uris.size() < 1)
myToast.make_Red(getActivity(), R.string.st_Not_Select, Toast.LENGTH_LONG).show();
					else {
						Intent intent;
						if (al_uris.size() == 1) {
							intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, al_uris.get(0));
						} else {
							intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, al_uris);
						}
						// Every shared file is offered as text/plain, whatever its extension.
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - PND files");
						startActivity(Intent.createChooser(intent, getString(R.string.st_Share)));
					}
				}
			});
			break;
		case 10:
			ad.setPositiveButton(R.string.st_Import, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Import needs a name in the box, passed as "file_pnd" together with the
					// selected files.
					if (et_File.getText().toString().length() < 1) return;
					ArrayList<String> al_files = new ArrayList<>();
					for (Map<String, Object> map : dataFolder)
						if (Integer.parseInt(""+ map.get("image")) == 4)
							al_files.add(st_path + map.get("text"));
					Bundle arg = new Bundle();
					arg.putBoolean("nav", false);
					arg.putBoolean("find", false);
					arg.putBoolean("import", true);
					arg.putString("file_pnd", et_File.getText().toString());
					arg.putStringArrayList("al_files", al_files);
					frag_Dialog_Load_Objects.init(arg);
					frag_Dialog_Load_Objects dialog_vs = new frag_Dialog_Load_Objects();
					dialog_vs.show(getFragmentManager(), "frag_Dialog_Load_Objects");
				}
			});
			break;
		case 11:
			ad.setPositiveButton(R.string.st_Concat, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String st_name = et_File.getText().toString().replaceAll(":", "-");
					// An empty name falls back to "auto_Concat_track.gpx" in the current folder.
					// The selected tracks go to frag_Dialog_Load_DB as "list_trk" with id 9.
					if (st_name.isEmpty())
						st_name = "auto_Concat_track.gpx";
					ArrayList<String> al_files = new ArrayList<>();
					for (Map<String, Object> map : dataFolder)
						if (Integer.parseInt(""+ map.get("image")) == 4)
							al_files.add(st_path + map.get("text"));
					Bundle arg = new Bundle();
					arg.putInt("id", 9);
					arg.putString("name", st_path + st_name);
					arg.putStringArrayList("list_trk", al_files);
					frag_Dialog_Load_DB.init(arg);
					frag_Dialog_Load_DB dialog_db = new frag_Dialog_Load_DB();
					dialog_db.show(getFragmentManager(), "frag_Dialog_Load_DB");
				}
			});
			break;
		}
		ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.cancel();
							}
		});
		// Back presses and outside touches do not close the dialog; only its buttons and the flows
		// above do.
		ad.setCancelable(false);
		return ad.create();
	} // End onCreateDialog.
	
	/**
	 * Runs on each resume, so the list is rebuilt whenever the dialog returns to view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		visual = true;
		File f = new File(st_path);
		// A starting path that is not a folder is treated as a file: its name goes into the name
		// box and its parent becomes the folder.
		if (!f.isDirectory()) {
			et_File.setText(f.getName());
			st_path = f.getParent();
		}
		// Enforces the trailing separator that every path join in this class depends on.
		if (!st_path.endsWith(File.separator)) st_path += File.separator;
		put_Data_in_Adapter();
	}
	@Override
	public void onPause() {
		super.onPause();
		visual = false;
	}
	
	/**
	 * Rebuilds the list, which drops every selection mark. At "/" on KitKat and later it shows
	 * dataRoot. Otherwise it shows "..." first, then sorted folders, then sorted files matching
	 * the mode's extensions.
	 */
	void put_Data_in_Adapter() {
		dataFolder.clear();
		if (st_path.equals("/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			dataFolder.addAll(dataRoot);
		else {
			m = new HashMap<>();
			m.put("text", "...");
			m.put("image", 0);
			dataFolder.add(m);
			ArrayList<String> al = new ArrayList<>();
			// An unreadable folder gives null, so only the "..." row is shown.
			File[] fs = new File(st_path).listFiles();
			if (fs != null)
				for (File f_fo : fs)
					if (f_fo.isDirectory()) al.add(f_fo.getName());
			// String order is case-sensitive, so uppercase names sort before lowercase ones.
			Collections.sort(al);
			for (String s : al) {
				m = new HashMap<>();
				m.put("text", s);
				m.put("image", 1);
				dataFolder.add(m);
			}
			al.clear();
			if (fs != null)
			for (File f_fi : fs)
				if (f_fi.isFile())
					switch (type) {
					case 0:
						if (f_fi.getName().endsWith(".gpx") || f_fi.getName().endsWith(".txt"))
							al.add(f_fi.getName());
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 11:
						if (f_fi.getName().endsWith(".gpx"))
							al.add(f_fi.getName());
						break;
					case 5:
						if (f_fi.getName().endsWith(".sqlitedb") || f_fi.getName().endsWith(".mbtiles"))
							al.add(f_fi.getName());
						break;
					case 6:
						if (f_fi.getName().endsWith(".asc"))
							al.add(f_fi.getName());
						break;
					case 7:
						if (f_fi.getName().endsWith(".sqlitedb"))
							al.add(f_fi.getName());
						break;
					case 8:
						if (f_fi.getName().endsWith(".mbtiles"))
							al.add(f_fi.getName());
						break;
					case 9:
						if (f_fi.getName().endsWith(".pnd") || f_fi.getName().endsWith(".pna")
						|| f_fi.getName().endsWith(".txt") || f_fi.getName().endsWith(".gpx")
						|| f_fi.getName().endsWith(".wpt") || f_fi.getName().endsWith(".kml"))
							al.add(f_fi.getName());
						break;
					case 10:
						if (f_fi.getName().endsWith(".txt") || f_fi.getName().endsWith(".gpx")
						|| f_fi.getName().endsWith(".wpt") || f_fi.getName().endsWith(".kml"))
							al.add(f_fi.getName());
						break;
					} // End Type switch;
			Collections.sort(al);
			for (String st : al) {
				m = new HashMap<>();
				m.put("text", st);
				m.put("image", 2);
				dataFolder.add(m);
			}
		}
		// The adapter holds the same list object, so notifying after the refill is enough to
		// redraw it.
		sa_Folders.notifyDataSetChanged();
		tv_Path.setText(st_path);
	}

	// Global initialize.
	public static void init(int t, String s) {
		// Must be called before the dialog is shown; both values are static and carry over to
		// later showings.
		type = t; // 0 - load route, 1 - save route, 2 - load track, 3 - save track, 
		// 4 - delete route, 5 - load map, 6 - Convert ASC to PNA, 7 - path RMap, 8 - path MBTiles
		// 9 - share, 10 - import
		// 11 - concat track
		st_path = s;
	}
	
}
