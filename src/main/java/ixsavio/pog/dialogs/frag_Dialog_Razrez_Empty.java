/*
 * Collects two geographic points and a height, then opens the Sput activity to fetch a gramet
 * cross-section image from ogimet.com for the route between them. Each point can be typed in,
 * copied from the Pog activity's curGP, or picked from a search field. The search field queries
 * the airports, wps and areas tables of every database in gps_Map.nav_dbs. Both search fields
 * share one result list and one adapter, so the last selection in either field decides n_dbs, vid
 * and num. Entered values are saved to and restored from IxsaVio.Options under the RAZ_ keys.
 */
package ixsavio.pog.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.pog.Pog;
import ixsavio.pog.Sput;

/**
 * Must be shown from a Pog activity, because the click handlers cast getActivity() to Pog to read
 * curGP, spRazTime and cbOffLine.
 */
public class frag_Dialog_Razrez_Empty extends DialogFragment {
	EditText 			etLat1, etLon1, etLat2, etLon2, etH;
	Button 				CurrGP1, CurrGP2;
	AutoCompleteTextView actv_GP1, actv_GP2;
	SimpleAdapter 		saList;
	/**
	 * Filled only by put_Data_To_Adapter. The adapter and both search fields read it, and the item
	 * click handlers index into it by dropdown position.
	 */
	ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();	// Array Адаптера
	/**
	 * Index into gps_Map.nav_dbs, kind of record (0 airport, 1 waypoint, 2 area) and row _id of
	 * the last picked suggestion. All three are -1 before any pick and are reset to -1 after a
	 * pick whose position is out of range.
	 */
	int 				n_dbs=-1, vid=-1, num=-1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The inflated view gets a throwaway ScrollView as its parent only for layout parameters
		// and is not attached to it, because AlertDialog.Builder.setView adds the view itself.
		@SuppressLint("InflateParams") 
		View view = inflater.inflate(R.layout.dialog_pog_razrez, new ScrollView(getActivity()), false);

		etLat1  	= view.findViewById(R.id.etPog_Raz_Lat1);
		etLon1 		= view.findViewById(R.id.etPog_Raz_Lon1);
		etLat2  	= view.findViewById(R.id.etPog_Raz_Lat2);
	    etLon2 		= view.findViewById(R.id.etPog_Raz_Lon2);
	    etH   		= view.findViewById(R.id.etPog_Raz_H);
		CurrGP1 	= view.findViewById(R.id.btnPog_Raz_GP1);
		CurrGP1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a red toast instead of filling the fields when the activity has no current
				// position yet.
				if(((Pog)getActivity()).curGP!=null) {
					etLat1.setText(String.valueOf(F.Round(((Pog)getActivity()).curGP.getLatitude(),100000)));
					etLon1.setText(String.valueOf(F.Round(((Pog)getActivity()).curGP.getLongitude(),100000)));}
				else myToast.make_Red(v.getContext(),R.string.st_Sun_No_Position,Toast.LENGTH_SHORT).show();}});
		CurrGP2		= view.findViewById(R.id.btnPog_Raz_GP2);
		CurrGP2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((Pog)getActivity()).curGP!=null) {
					etLat2.setText(String.valueOf(F.Round(((Pog)getActivity()).curGP.getLatitude(),100000)));
					etLon2.setText(String.valueOf(F.Round(((Pog)getActivity()).curGP.getLongitude(),100000)));}
				else myToast.make_Red(v.getContext(),R.string.st_Sun_No_Position,Toast.LENGTH_SHORT).show();}});

		// Restores the values saved the last time OK was pressed with all four coordinates filled.
		// On first use they fall back to empty strings.
		etLat1.setText(IxsaVio.Options.getString("RAZ_Lat1",""));
		etLon1.setText(IxsaVio.Options.getString("RAZ_Lon1",""));
		etLat2.setText(IxsaVio.Options.getString("RAZ_Lat2",""));
		etLon2.setText(IxsaVio.Options.getString("RAZ_Lon2",""));
		etH.   setText(IxsaVio.Options.getString("RAZ_H",""));
		((TextView) view.findViewById(R.id.tv_Pog_Raz_H)).setText(getString(R.string.st_tv_H)+ ", "+ F.getH(getActivity()));

		// Maps the Zag, MK and Inf keys of each list_Find entry to the three text views of
		// item_wp_gps.
		saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps, new String[]{"Zag", "MK", "Inf"},
				new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}) {
			@Override
			public Filter getFilter() {
				// The filter does no narrowing of its own, since matching is already done by the
				// SQL LIKE queries. For any non-null constraint it reports the whole list_Find, so
				// a non-empty list refreshes the dropdown, and an empty list invalidates the data
				// and closes it.
				return new Filter() {
					@Override protected void publishResults(CharSequence constraint, FilterResults results) {
						if (results != null && results.count > 0) {notifyDataSetChanged();
						} else {notifyDataSetInvalidated();}}
					@Override protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults fr = new FilterResults();
						if (constraint != null) {
							fr.values = list_Find;
							fr.count  = list_Find.size(); }
						return fr;}};}};

		actv_GP1 = view.findViewById(R.id.actv_GP1);
		// A threshold of 2 matches the watcher below, which only queries the databases once the
		// text has at least two characters.
		actv_GP1.setThreshold(2);
		actv_GP1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The dropdown position is checked against list_Find because the list is shared
				// and may have been refilled or cleared since the dropdown was drawn.
				if (position >= 0 && position < list_Find.size()) {
					HashMap<String, Object> dum = list_Find.get(position);
					// The dbs, Vid and Num values were stored as Integer objects by
					// put_Data_To_Adapter, so they are parsed from their string forms.
					n_dbs = Integer.parseInt(dum.get("dbs").toString());
					vid = Integer.parseInt(dum.get("Vid").toString());
					num = Integer.parseInt(dum.get("Num").toString());
					Cursor cn = null;
					switch (vid) {
						case 0: // airports
							// For airports, column 1 is the identifier, columns 2 and 3 are Name
							// and Town, and columns 4 and 5 are latitude and longitude, the same
							// order put_Data_To_Adapter reads. The label repeats the Zag format,
							// for example identifier "ABCD", Name "Alpha" and Town "Beta" give
							// "ABCD Alpha Beta", and if Town equals Name the town is dropped.
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT * FROM airports WHERE _id = ?", new String[]{"" + num});
							// If the row is gone, for example because the database changed after
							// the search, the field is cleared and an error toast shown.
							if (!cn.moveToFirst()) {
								actv_GP1.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat1.setText(cn.getString(4));
								etLon1.setText(cn.getString(5));
								// Setting the label changes the length by more than one character
								// in most cases, so the TextWatcher returns early and does not
								// start a new search.
								actv_GP1.setText(cn.getString(1).concat(" ").
										concat(cn.getString(2)).
										concat(cn.getString(2).equals(cn.getString(3)) ? "" : " " + cn.getString(3)));
							}
							break;
						case 1: //waypoints
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = " + num, null);
							if (!cn.moveToFirst()) {
								actv_GP1.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat1.setText(cn.getString(1));
								etLon1.setText(cn.getString(2));
								actv_GP1.setText(cn.getString(0));
							}
							break;
						case 2: //areas
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = "+num, null);
							if (!cn.moveToFirst()) {
								actv_GP1.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat1.setText(cn.getString(1));
								etLon1.setText(cn.getString(2));
								actv_GP1.setText(cn.getString(0));
							}
							break;
					}
					// Fills the height with 0 when it is empty, so a picked point always comes
					// with a height value.
					if(etH.getText().length()<1) etH.setText("0");
					// The cursor stays null when vid is not 0, 1 or 2, so the close is guarded.
					if (cn != null && !cn.isClosed()) cn.close();
				} else {  // here position is out of bounds list_Find.size()
					actv_GP1.setText("");
					num = vid = n_dbs = -1;
					myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();}
			}});
		// Only single-character edits trigger a search. For example, typing a third letter changes
		// the length from 2 to 3 (difference 1) and refills the list, while setText from a pick or
		// a paste changes it by several characters and is ignored.
		actv_GP1.addTextChangedListener(new TextWatcher() {
			int lengthBefore, lengthAfter;
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lengthBefore = s.length();}
			@Override public void afterTextChanged(Editable s) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				lengthAfter = s.length();
				if (Math.abs(lengthAfter - lengthBefore) != 1) return;
				// Если длина текста < 2 и в адаптере лежит список - очищаем список
				if (lengthAfter < 2 && list_Find.size() > 0) {
					list_Find.clear();
					saList.getFilter().filter(s.toString(), actv_GP1);}
				// Если длина текста стала >= 2, заново заполняем список
				if (lengthAfter >= 2) put_Data_To_Adapter(s.toString());}});
		actv_GP1.setAdapter(saList);

		// Wired exactly like the first search field, but it fills etLat2 and etLon2 and writes
		// into the same list_Find and n_dbs, vid and num.
		actv_GP2 = view.findViewById(R.id.actv_GP2);
		actv_GP2.setThreshold(2);
		actv_GP2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position >= 0 && position < list_Find.size()) {
					HashMap<String, Object> dum = list_Find.get(position);
					n_dbs = Integer.parseInt(dum.get("dbs").toString());
					vid = Integer.parseInt(dum.get("Vid").toString());
					num = Integer.parseInt(dum.get("Num").toString());
					Cursor cn = null;
					switch (vid) {
						case 0: // airports
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT * FROM airports WHERE _id = ?", new String[]{"" + num});
							if (!cn.moveToFirst()) {
								actv_GP2.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat2.setText(cn.getString(4));
								etLon2.setText(cn.getString(5));
								actv_GP2.setText(cn.getString(1).concat(" ").
										concat(cn.getString(2)).
										concat(cn.getString(2).equals(cn.getString(3)) ? "" : " " + cn.getString(3)));
							}
							break;
						case 1: //waypoints
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = " + num, null);
							if (!cn.moveToFirst()) {
								actv_GP2.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat2.setText(cn.getString(1));
								etLon2.setText(cn.getString(2));
								actv_GP2.setText(cn.getString(0));
							}
							break;
						case 2: //areas
							cn = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = "+num, null);
							if (!cn.moveToFirst()) {
								actv_GP2.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etLat2.setText(cn.getString(1));
								etLon2.setText(cn.getString(2));
								actv_GP2.setText(cn.getString(0));
							}
							break;
					}
					if(etH.getText().length()<1) etH.setText("0");
					if (cn != null && !cn.isClosed()) cn.close();
				} else {  // here position is out of bounds list_Find.size()
					actv_GP2.setText("");
					num = vid = n_dbs = -1;
					myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();}
			}});
		// The same single-character rule as for the first field: a length change of exactly 1 to
		// two or more characters queries again, and dropping below two clears the list.
		actv_GP2.addTextChangedListener(new TextWatcher() {
			int lengthBefore, lengthAfter;
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lengthBefore = s.length();}
			@Override public void afterTextChanged(Editable s) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				lengthAfter = s.length();
				if (Math.abs(lengthAfter - lengthBefore) != 1) return;
				// Если длина текста < 2 и в адаптере лежит список - очищаем список
				if (lengthAfter < 2 && list_Find.size() > 0) {
					list_Find.clear();
					saList.getFilter().filter(s.toString(), actv_GP2);}
				// Если длина текста стала >= 2, заново заполняем список
				if (lengthAfter >= 2) put_Data_To_Adapter(s.toString());}});
		actv_GP2.setAdapter(saList);

		return builder.setTitle(R.string.Pog_Dial_Raz_GP).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If any of the four coordinate fields is empty, nothing is saved or
						// started, and the dialog just closes.
						if(etLat1.getText().toString().length()<1 || etLon1.getText().toString().length()<1 ||
								etLat2.getText().toString().length()<1 || etLon2.getText().toString().length()<1) {}
						else {
							// запоминаем настройки
							IxsaVio.Options.edit().putString("RAZ_Lat1", etLat1.getText().toString()).apply();
							IxsaVio.Options.edit().putString("RAZ_Lon1", etLon1.getText().toString()).apply();
							IxsaVio.Options.edit().putString("RAZ_Lat2", etLat2.getText().toString()).apply();
							IxsaVio.Options.edit().putString("RAZ_Lon2", etLon2.getText().toString()).apply();
							IxsaVio.Options.edit().putString("RAZ_H",	 etH.getText().toString()).apply();

							// 3000 is used only when etH is empty. Otherwise the typed height is
							// passed to F.toH together with F.getH and "м".
							double hm = 3000;
							if(etH.getText().toString().length()>0)
								hm = F.toH(Double.valueOf(etH.getText().toString()),F.getH(getActivity()),"м");
							double lat1 = F.parseDeg(etLat1.getText().toString()),
									lon1 = F.parseDeg(etLon1.getText().toString()),
									lat2 = F.parseDeg(etLat2.getText().toString()),
									lon2 = F.parseDeg(etLon2.getText().toString());
							// The point label is the hemisphere letter and the rounded degrees.
							// For example, lat1 55.97 and lon1 37.41 give "N56E37".
							String nm1 = (lat1<0?"S":"N")+String.valueOf(Math.round(lat1))+(lon1<0?"W":"E")+String.valueOf(Math.round(lon1));
							String nm2 = (lat2<0?"S":"N")+String.valueOf(Math.round(lat2))+(lon2<0?"W":"E")+String.valueOf(Math.round(lon2));
							// формируем запрос к ресурсу
							String URL =  "http://ogimet.com/display_gramet.php?lang=en&"+
									"name1="+nm1+"&lat1="+String.valueOf(lat1)+"&lon1="+String.valueOf(lon1)+"&alt1=0"+
									"&name2="+nm2+"&lat2="+String.valueOf(lat2)+"&lon2="+String.valueOf(lon2)+"&alt2=0"+
									"&hini="+String.valueOf(((Pog)getActivity()).spRazTime.getSelectedItemPosition())+
									"&tref="+Long.toString(System.currentTimeMillis()/1000)+
									"&hfin="+String.valueOf(((Pog)getActivity()).spRazTime.getSelectedItemPosition())+
									"&hl="+Math.round(hm);
							// For example "N56E37-N60E30". It names the PNG under Weather/ in
							// IxsaVio.pathIxsaVio and serves as the viewer title.
							String fName = nm1+"-"+nm2;
							// передаем на исполнение
							Intent Intent = new Intent(getActivity(),Sput.class);
							Intent.putExtra("fName",IxsaVio.pathIxsaVio+"Weather/"+fName+".png");
							Intent.putExtra("URL",URL);
							Intent.putExtra("Start","tmp/gramet");
							Intent.putExtra("End",".png");
							Intent.putExtra("Begin","http://ogimet.com/");
							Intent.putExtra("offLine",((Pog)getActivity()).cbOffLine.isChecked());
							// When cbOffLine is checked, the title gets the st_Cache string
							// appended.
							Intent.putExtra("Title",((Pog)getActivity()).cbOffLine.isChecked()?fName+getString(R.string.st_Cache):fName);
							startActivity(Intent);
						}
					}})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();}})
				.setCancelable(false)
				.create();}

	/**
	 * Формирует массив точек для отображения на экране
	 */
	private void put_Data_To_Adapter(String str) {
		// The list is cleared before the database check, so with no databases open the adapter is
		// refreshed with an empty list.
		list_Find.clear();
		if (gps_Map.nav_dbs == null) {
			saList.notifyDataSetChanged();
		} else {
			Cursor cn;
			HashMap<String, Object> dum;
			// A trailing % turns the typed text into a prefix match. For example, "UU" matches any
			// identifier, name or town starting with UU, and with SQLite's LIKE the ASCII letters
			// match regardless of case.
			String like = str + "%";
			//--------------- Airports
			AP AP_cur = new AP();
			AP_cur.GP = new GeoPoint(0, 0);
			// The lpGP option is stored as a string, and one is added to it before it is passed to
			// F.DegToStr for every coordinate in the Inf text.
			int gc = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
			// Results are appended in a fixed order: all airports from every database in nav_dbs
			// order, then waypoints, then areas. The stored dbs index i is what onItemClick later
			// uses to query the same database again.
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				cn = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?", new String[]{like, like, like});
				if (cn.moveToFirst()) do {
					// AP_cur and its GeoPoint are reused for every row. This works because each
					// row's values are copied into new strings in a fresh HashMap before the next
					// row overwrites them.
					AP_cur.iD = cn.getString(1);
					AP_cur.Name = cn.getString(2);
					AP_cur.Town = cn.getString(3);
					AP_cur.Type = cn.getString(7);
					AP_cur.GP.setLatitude(cn.getDouble(4));
					AP_cur.GP.setLongitude(cn.getDouble(5));
					dum = new HashMap<>();
					dum.put("Zag", AP_cur.iD + " " + AP_cur.Name + (AP_cur.Name.equals(AP_cur.Town) ? "" : " " + AP_cur.Town));
					// MK shows a bearing and a distance from gps_Map.cur_GP. The bearing is
					// corrected by subtracting gps_Map.dM and adding overlayInfo.dA_2, then passed
					// through F.to360, and the distance goes through F.toS from metres. The unit
					// string from F.getS is appended to the format.
					dum.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
							F.to360(gps_Map.cur_GP.bearingTo(AP_cur.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(AP_cur.GP), "m", F.getS(getActivity()))));
					dum.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (AP_cur.Type.length() < 1 ? "" : "<" + AP_cur.Type + ">, ") +
							(AP_cur.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(AP_cur.GP.getLatitude()), gc) + " " +
							(AP_cur.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(AP_cur.GP.getLongitude()), gc) +
							"\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
					dum.put("dbs", i);
					dum.put("Vid", 0);
					// Column 0 is the row _id that onItemClick looks up again with Vid 0.
					dum.put("Num", cn.getInt(0));
					dum.put("name", AP_cur.iD);
					dum.put("Lat", AP_cur.GP.getLatitude());
					dum.put("Lon", AP_cur.GP.getLongitude());
					list_Find.add(dum);
				} while (cn.moveToNext());
				cn.close();}
			//------------- Waypoints
			WP WP_cur = new WP();
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				cn = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM wps WHERE Name LIKE ? OR Sign LIKE ?", new String[]{like, like});
				if (cn.moveToFirst()) do {
					// Пропускаем точки, у которых в Usage есть LAND
					if (cn.getString(5).toUpperCase().contains("LAND")) continue;
					WP_cur.Name = cn.getString(1);
					WP_cur.Sign = cn.getString(2);
					WP_cur.Freq = cn.getString(3);
					WP_cur.Type = cn.getString(4);
					WP_cur.Usage= cn.getString(5);
					// Unlike the airports and areas, each waypoint gets its own GeoPoint, built
					// from columns 6 and 7.
					WP_cur.GP   = new GeoPoint(cn.getDouble(6), cn.getDouble(7));
					dum = new HashMap<>();
					if(!WP_cur.Sign.isEmpty()) {
						// The name_RNT_to_PPM option controls the label only when Sign is not
						// empty: 3 gives "Sign-Name", 2 gives just Sign, 1 gives "Name-Sign", and
						// any other value gives just Name.
						switch (IxsaVio.Options.getInt("name_RNT_to_PPM",0)) {
							case 3:dum.put("Zag", WP_cur.Sign+"-"+WP_cur.Name);break;
							case 2:dum.put("Zag", WP_cur.Sign);break;
							case 1:dum.put("Zag",WP_cur.Name+"-"+WP_cur.Sign);break;
							default:dum.put("Zag", WP_cur.Name);}}
					else dum.put("Zag", WP_cur.Name);
					dum.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
							F.to360(gps_Map.cur_GP.bearingTo(WP_cur.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(WP_cur.GP), "m", F.getS(getActivity()))));
					// Sign, Freq and Usage are added to the info line only when non-empty, so a
					// waypoint with none of them shows just its kind, name, type, coordinates and
					// database file name.
					dum.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + WP_cur.Name + " <" +WP_cur.Type+ ">, "+
							(WP_cur.Sign.isEmpty() ? "" : "[" + WP_cur.Sign + "], ") +
							(WP_cur.Freq.equals("") ? "" : "[" + WP_cur.Freq + "], ") +
							(WP_cur.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(WP_cur.GP.getLatitude()), gc) + " " +
							(WP_cur.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(WP_cur.GP.getLongitude()), gc) +
							(WP_cur.Usage.equals("") ? "" : ", " + WP_cur.Usage) + "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
					dum.put("dbs", i);
					dum.put("Vid", 1);
					dum.put("Num", cn.getInt(0));
					dum.put("name", WP_cur.Name);
					dum.put("Lat", WP_cur.GP.getLatitude());
					dum.put("Lon", WP_cur.GP.getLongitude());
					list_Find.add(dum);
				} while (cn.moveToNext());
				cn.close();}
			//------------------------ Areas
			WP A_cur = new WP();
			A_cur.GP = new GeoPoint(0, 0);
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				// Areas match on Name only, and their latitude and longitude are read from columns
				// 4 and 5.
				cn = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE ?", new String[]{like});
				if (cn.moveToFirst()) do {
					A_cur.Name = cn.getString(1);
					A_cur.Type = cn.getString(2);
					A_cur.GP.setLatitude(cn.getDouble(4));
					A_cur.GP.setLongitude(cn.getDouble(5));
					dum = new HashMap<>();
					// A_cur.Sign is never set from the cursor, so the label and the stored name
					// depend only on the value the WP object holds after construction.
					dum.put("Zag", (A_cur.Sign.isEmpty() ? "" : A_cur.Sign + " ") + A_cur.Name);
					dum.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
							F.to360(gps_Map.cur_GP.bearingTo(A_cur.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(A_cur.GP), "m", F.getS(getActivity()))));
					dum.put("Inf", getString(R.string.GPS_Vid_Area) + ", " + (A_cur.Type.length() < 1 ? "" : "<" + A_cur.Type + ">, ") +
							(A_cur.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(A_cur.GP.getLatitude()), gc) + " " +
							(A_cur.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(A_cur.GP.getLongitude()), gc) +
							"\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
					dum.put("dbs", i);
					// Vid 2 sends a later pick to the areas branch of onItemClick.
					dum.put("Vid", 2);
					dum.put("Num", cn.getInt(0));
					dum.put("name", A_cur.Sign);
					dum.put("Lat", A_cur.GP.getLatitude());
					dum.put("Lon", A_cur.GP.getLongitude());
					list_Find.add(dum);
				} while (cn.moveToNext());
				cn.close();}
			//------------- Обновляем Адаптер после добавления новых точек
			saList.notifyDataSetChanged();
		}
	}
	
}
