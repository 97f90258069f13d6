package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class frag_Dialog_Near_Obj extends DialogFragment {
	
	public static Handler handler;
	ListView lv_AP, lv_WP, lv_Area, lv_PPM;
	SimpleAdapter sa_AP, sa_WP, sa_Area, sa_PPM;
	ArrayList<HashMap<String, Object>> list_AP, list_WP, list_Area, list_PPM;
	TextView tv_R;
	EditText et_R;
	Button bt_Find;
	TabHost tabHost;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View vv = getActivity().getLayoutInflater().inflate(R.layout.dialog_near_obj, new TabHost(getActivity()), 
				false);
		Rect rectgle= new Rect();
	    Window window= getActivity().getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// The content is held at 90% of the visible window height, so the tabs keep a steady size
		// however many rows they have.
		vv.setMinimumHeight((int) (rectgle.height()*0.9F));
		tv_R = vv.findViewById(R.id.tv_R);
		tv_R.setText(getString(R.string.near_Obj_R).concat(", ").concat(F.getS(getActivity())));
		et_R = vv.findViewById(R.id.et_R);
		// The saved radius is kept in metres and shown in the user's unit.
		et_R.setText(String.valueOf(Math.round(F.toS(
				IxsaVio.Options.getLong("near_Obj_R", 100000),
				"m", F.getS(getActivity())))));
		bt_Find = vv.findViewById(R.id.bt_Find);
		bt_Find.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty or non-numeric field (a lone ".") drops the saved radius and shows the
				// default of 100000 m again, converted to the user's distance unit.
				if (!F.isNum(et_R.getText())) {
					IxsaVio.Options.edit().remove("near_Obj_R").apply();
					et_R.setText(String.valueOf(Math.round(F.toS(
							IxsaVio.Options.getLong("near_Obj_R", 100000),
							"m", F.getS(getActivity())))));
				}
				else
					IxsaVio.Options.edit()
					.putLong("near_Obj_R", Math.round(F.toS(
							Double.parseDouble(et_R.getText().toString()),
							F.getS(getActivity()), "m"))).apply();
				put_Data_In_Adapter();
			}
		});
		
		tabHost = (TabHost) vv.findViewById(R.id.tabHost);
		tabHost.setup();

		// Вкладка обозначений на АП
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
		tabSpec.setIndicator(getString(R.string.st_AirField));
		tabSpec.setContent(R.id.tab_AP);
		tabHost.addTab(tabSpec);
		// Вкладка обозначений навигационных точек
		tabSpec = tabHost.newTabSpec("tab2");
		tabSpec.setIndicator(getString(R.string.st_navWPT));
		tabSpec.setContent(R.id.tab_WP);
		tabHost.addTab(tabSpec);
		// Вкладка обозначений относящихся к пользовательским областям
		tabSpec = tabHost.newTabSpec("tab3");
		tabSpec.setIndicator(getString(R.string.db_Own_Area));
		tabSpec.setContent(R.id.tab_Area);
		tabHost.addTab(tabSpec);
		// Вкладка обозначений путевых точек
		tabSpec = tabHost.newTabSpec("tab4");
		tabSpec.setIndicator(getString(R.string.GPS_PPM_Type));
		tabSpec.setContent(R.id.tab_PPM);
		tabHost.addTab(tabSpec);
		// Создаем адаптер c Листом для Аэродромов
		list_AP = new ArrayList<>();
		// Данные для адаптера
		// Создаем адаптер, передаем в него список, Layout для одного данного,
		// массив со строками имен полей в который будут помещаться данные, 
		// и массив с ResID соответствующих TextView, в которые будут помещаться данные
		sa_AP = new SimpleAdapter(getActivity(), list_AP, R.layout.item_wp_gps, 
				new String[] {"Zag", "MK", "Inf"}, 
				new int[] {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
		lv_AP = vv.findViewById(R.id.tab_AP);
		lv_AP.setAdapter(sa_AP);
		lv_AP.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> map = list_AP.get(arg2);
				// dbs, Vid and Num select the object to show. Vid is 0 for airports, 1 for wps, 2
				// for areas and 3 for route points. For Vid 3, dbs is the route index and Num is
				// the point index within that route.
				frag_Dialog_View_Obj.init(
						Integer.parseInt(String.valueOf(map.get("dbs"))),
						Integer.parseInt(String.valueOf(map.get("Vid"))),
						Integer.parseInt(String.valueOf(map.get("Num"))));
				new frag_Dialog_View_Obj().show(getFragmentManager(), "frag_Dialog_View_Obj");
			}
		});
		// Создаем адаптер c Листом для Навигационных Точек
		list_WP = new ArrayList<>();
		// Данные для адаптера
		// Создаем адаптер, передаем в него список, Layout для одного данного,
		// массив со строками имен полей в который будут помещаться данные, 
		// и массив с ResID соответствующих TextView, в которые будут помещаться данные
		sa_WP = new SimpleAdapter(getActivity(), list_WP, R.layout.item_wp_gps, 
				new String[] {"Zag", "MK", "Inf"}, 
				new int[] {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
		lv_WP = vv.findViewById(R.id.tab_WP);
		lv_WP.setAdapter(sa_WP);
		lv_WP.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> map = list_WP.get(arg2);
				frag_Dialog_View_Obj.init(
						Integer.parseInt(String.valueOf(map.get("dbs"))),
						Integer.parseInt(String.valueOf(map.get("Vid"))),
						Integer.parseInt(String.valueOf(map.get("Num"))));
				new frag_Dialog_View_Obj().show(getFragmentManager(), "frag_Dialog_View_Obj");
			}
		});
		// Создаем адаптер c Листом для Пользовательских Зон в базах воздушных ПЛ
		list_Area = new ArrayList<>();
		// Данные для адаптера
		// Создаем адаптер, передаем в него список, Layout для одного данного,
		// массив со строками имен полей в который будут помещаться данные, 
		// и массив с ResID соответствующих TextView, в которые будут помещаться данные
		sa_Area = new SimpleAdapter(getActivity(), list_Area, R.layout.item_wp_gps, 
				new String[] {"Zag", "MK", "Inf"}, 
				new int[] {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
		lv_Area = vv.findViewById(R.id.tab_Area);
		lv_Area.setAdapter(sa_Area);
		lv_Area.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> map = list_Area.get(arg2);
				frag_Dialog_View_Obj.init(
						Integer.parseInt(String.valueOf(map.get("dbs"))), 
						Integer.parseInt(String.valueOf(map.get("Vid"))), 
						Integer.parseInt(String.valueOf(map.get("Num"))));
				new frag_Dialog_View_Obj().show(getFragmentManager(), "frag_Dialog_View_Obj");
			}
		});
		// Создаем адаптер c Листом для Путевых точек из маршрутов
		list_PPM = new ArrayList<>();
		// Данные для адаптера
		// Создаем адаптер, передаем в него список, Layout для одного данного,
		// массив со строками имен полей в который будут помещаться данные, 
		// и массив с ResID соответствующих TextView, в которые будут помещаться данные
		sa_PPM = new SimpleAdapter(getActivity(), list_PPM, R.layout.item_wp_gps, 
				new String[] {"Zag", "MK", "Inf"}, 
				new int[] {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
		lv_PPM = vv.findViewById(R.id.tab_PPM);
		lv_PPM.setAdapter(sa_PPM);
		lv_PPM.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> map = list_PPM.get(arg2);
				frag_Dialog_View_Obj.init(
						Integer.parseInt(String.valueOf(map.get("dbs"))), 
						Integer.parseInt(String.valueOf(map.get("Vid"))),
						Integer.parseInt(String.valueOf(map.get("Num"))));
				new frag_Dialog_View_Obj().show(getFragmentManager(), "frag_Dialog_View_Obj");
			}
		});
		// The handler is created before the first fill and before the dialog is built, so a
		// message can arrive only after the lists and adapters exist.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
		        // The handler is static and can receive messages after the dialog is gone. A null
		        // dialog means there is nothing to update. what 0 rebuilds the lists and what 1
		        // closes the dialog.
		        if (getDialog() == null) {
					return false;
				}
		         switch (msg.what) {
		        case 0:
					// Вызов put_Data_In_Adapter()
					put_Data_In_Adapter();
					break;
		        case 1:
		        	getDialog().cancel();
		        	break;
		         }
				return false;
			}
		});
		// The lists are filled once before the dialog is shown. After that they are refilled only
		// by Find or by a handler message.
		put_Data_In_Adapter();
		return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.GPS_Near)
        .setView(vv)
        .setNegativeButton(R.string.st_Close, new
        		DialogInterface.OnClickListener() {
					public void
					onClick(DialogInterface dlg, int sumthin) {
						// Clearing the static handler on Close stops other code from posting
						// refresh messages to this dialog.
						handler = null;
						dlg.cancel();
					}
				})
        .setCancelable(false)
        .create();
	}
	
	void put_Data_In_Adapter() {
		// This only warns the user. The lists below are still cleared, so with no databases they
		// end up empty, except for route points.
		if (gps_Map.nav_dbs == null || gps_Map.nav_dbs.size()<1) {
			myToast.make_Red(getActivity(), R.string.GPS_No_DB, Toast.LENGTH_LONG).show();
		}
		// Координаты прямоугольной (в плоской системе координат) Зоны поиска
		double r = IxsaVio.Options.getLong("near_Obj_R", 100000);
		// The search box is built by moving r metres north, south, east and west from the current
		// map point. With the default r = 100000 this gives a box about 100 km in each direction.
		// The box only narrows the SQL query; the exact circle test comes later, per row.
		double lat_max = gps_Map.cur_GP.destinationPoint(r, 0).getLatitude();
		double lat_min = gps_Map.cur_GP.destinationPoint(r, 180).getLatitude();
		double lon_max = gps_Map.cur_GP.destinationPoint(r, 90).getLongitude();
		double lon_min = gps_Map.cur_GP.destinationPoint(r, 270).getLongitude();
		// destinationPoint does not wrap, so a box across ±180° is brought back to -180..180 here.
		if (lon_max > 180) lon_max -= 360;
		if (lon_min < -180) lon_min += 360;
		GeoPoint gp_loc = new GeoPoint(0d, 0d);
		HashMap<String, Object> map;
		Cursor cur;
		String file_name;
		int dist;
		// Заполняем Аэродромы Листа
		list_AP.clear();
		if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size() > 0) {
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				// Если еще не установлены флаги для баз, либо эта БД отмечена, то...
				if (gps_Map.bo_dbs == null || gps_Map.bo_dbs[i]) {
					// The database file name is added to each row's info so that the same object
					// from different databases can be told apart.
					file_name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
					// When the search box straddles the ±180° meridian, the eastward point wraps
					// to a negative longitude and the westward one to a positive one. That is why
					// lon_min > 0 and lon_max < 0 marks the wrapped case and gets its own query.
					if (lon_min > 0 && lon_max < 0) cur = gps_Map.nav_dbs.get(i).rawQuery(
							"SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports " +
									"WHERE (lon_max > " + lon_min + " OR lon_min < "	+ lon_max +
									") AND lat_max > " + lat_min +" AND lat_min < "
									+ lat_max, null);
					else cur = gps_Map.nav_dbs.get(i).rawQuery(
							"SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports " +
									"WHERE lon_max > " + lon_min + " AND lon_min < "	+ lon_max +
									" AND lat_max > " + lat_min +" AND lat_min < "
									+ lat_max, null);
					if (cur.moveToFirst()) {
						do {
							// Columns 4 and 5 of this query are Lat and Lon.
							gp_loc.setCoords(cur.getDouble(4), cur.getDouble(5));
							dist = gps_Map.cur_GP.distanceTo(gp_loc);
							// The box corners lie farther away than r, so rows inside the box can
							// still be outside the circle. This great-circle distance check keeps
							// only objects within r.
							if (dist > r) continue;
							map = new HashMap<>();
							map.put("Zag", cur.getString(1));
							// Bearing to the object, less dM, plus dA_2, wrapped into 0..360,
							// followed by the distance in the user's unit and that unit's label.
							map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
									F.to360(gps_Map.cur_GP.bearingTo(gp_loc)-gps_Map.dM + overlayInfo.dA_2), 
									F.toS(dist, "m", F.getS(getActivity())))
									+F.getS(getActivity()));
							map.put("Inf", "Name: " + cur.getString(2) + ", Town: " + cur.getString(3) +
									("".equals(cur.getString(7)) ? "" : ", Usage: " + cur.getString(7)) +
									", Type: " + cur.getString(6) +
									(cur.getString(8).equals("") ? "" : ", UTC: " + cur.getString(8)) +
									file_name);
							// Эти данные в вёрстке не отображаются - они для сортировки
							map.put("dist", dist);
							// А это для вызова окна свойств
							map.put("dbs", i);
							// Vid 0 marks an airport row for frag_Dialog_View_Obj.
							map.put("Vid", 0);
							map.put("Num", cur.getInt(0));
							list_AP.add(map);
						} while (cur.moveToNext());
					}
					cur.close();
				}
			}
		}
		// Сортируем лист по расстоянию
		Collections.sort(list_AP, new Comparator<Map<String, Object>>() {
		     public int compare(Map<String, Object> one, Map<String, Object> two) {
		                // Sorts in ascending order of the whole-metre distance stored under
		                // "dist", so the nearest object comes first.
		                return Integer.parseInt(one.get("dist").toString())-Integer.parseInt(two.get("dist").toString());
		               }
		            });
		sa_AP.notifyDataSetChanged();
		// Заполняем Навигационные Точки Листа
		list_WP.clear();
		if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size() > 0) {
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				// Если еще не установлены флаги для баз, либо эта БД отмечена, то...
				if (gps_Map.bo_dbs == null || gps_Map.bo_dbs[i]) {
					file_name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
					// In the wrapped case the longitude range is split into two spans,
					// lon_min..180 and -180..lon_max, so that points on both sides of the meridian
					// are found.
					if (lon_min > 0 && lon_max < 0) cur = gps_Map.nav_dbs.get(i).rawQuery(
							"SELECT * FROM wps WHERE Lat BETWEEN "+lat_min+" AND "+lat_max+
									" AND (Lon BETWEEN "+lon_min+" AND 180 OR Lon BETWEEN -180 AND "+lon_max+")", null);
					else cur = gps_Map.nav_dbs.get(i).rawQuery(
							"SELECT * FROM wps WHERE Lat BETWEEN "+lat_min+" AND "+lat_max+
									" AND Lon BETWEEN "+lon_min+" AND "+lon_max, null);
					if (cur.moveToFirst()) {
						do {
							// wps rows whose usage column (5) contains "LAND" are left out of this
							// tab.
							if (cur.getString(5).toUpperCase().contains("LAND")) continue;
							gp_loc.setLatitude(cur.getDouble(6));
							gp_loc.setLongitude(cur.getDouble(7));
							dist = gps_Map.cur_GP.distanceTo(gp_loc);
							if (dist > r) continue; // Только не дальше определенного расстояния
							map = new HashMap<>();
							// Имя поста из Основного Имени
							if (!cur.getString(2).isEmpty()) {
								switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
								default: // "0" - Индекс
									map.put("Zag", cur.getString(1));
									break;
								case 1: // "1" - Индекс, Основное Имя
									map.put("Zag", cur.getString(1) + "-" + cur.getString(2));
									break;
								case 2: // "2" - Основное_Имя
									map.put("Zag", cur.getString(2));
									break;
								case 3: // "3" - Основное_Имя, Индекс
									map.put("Zag", cur.getString(2) + "-" + cur.getString(1));
									break;
								}
							} else map.put("Zag", cur.getString(1));
							map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
									F.to360(gps_Map.cur_GP.bearingTo(gp_loc)-gps_Map.dM + overlayInfo.dA_2),
									F.toS(dist, "m", F.getS(getActivity())))
									+F.getS(getActivity()));
							map.put("Inf", "Name: " + cur.getString(1) + ", Type: " + cur.getString(4) +
									", Usage: " + cur.getString(5) +
									(cur.getString(2).equals("") ? "" : ", Sign: " + cur.getString(2)) +
									(cur.getString(3).equals("") ? "" : ", FREQ: " + cur.getString(3)) +
									file_name);
							// Эти данные в вёрстке не отображаются - они для сортировки
							map.put("dist", dist);
							// А это для вызова окна свойств
							map.put("dbs", i);
							// Vid 1 marks a wps row.
							map.put("Vid", 1);
							map.put("Num", cur.getInt(0));
							list_WP.add(map);
						} while (cur.moveToNext());
					}
					cur.close();
				}
			}
		}
		// Сортируем лист по расстоянию
		Collections.sort(list_WP, new Comparator<Map<String, Object>>() {
		     public int compare(Map<String, Object> one, Map<String, Object> two) {
		                return Integer.parseInt(one.get("dist").toString())-Integer.parseInt(two.get("dist").toString());
		               }
		            });
		sa_WP.notifyDataSetChanged();
		// Заполняем Области Листа
		// 0-id, 1-Name, 2-Type, 3-Lat, 4-Lon, 5-lat_max, 6-lat_min, 7-lon_max, 8-lon_min
		list_Area.clear();
		if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size() > 0) {
			for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
				// Если еще не установлены флаги для баз, либо эта БД отмечена, то...
				if (gps_Map.bo_dbs == null || gps_Map.bo_dbs[i]) {
					file_name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
					cur = gps_Map.nav_dbs.get(i).rawQuery(
							"SELECT _id, Name, Type, Lat, Lon, lat_max, lat_min, lon_max, lon_min FROM areas " +
									"WHERE (lon_max > " + lon_min + (lon_min > 0 && lon_max < 0 ? " OR" : " AND") + " lon_min < " + lon_max +
									") AND lat_max > " + lat_min +" AND lat_min < "
									+ lat_max, null);
					if (cur.moveToFirst()) {
						do {
							// Сначала проверяем удаленность Центра Круговой Зоны от положения ВС
							gp_loc.setLatitude(cur.getDouble(3));
							gp_loc.setLongitude(cur.getDouble(4));
							dist = gps_Map.cur_GP.distanceTo(gp_loc);
							// If the area centre itself is within r, the area is listed at once
							// and its vertices are not read.
							if (dist < r) {
								// Если Центр Окружности внутри Зоны Отображение, то добавляем Зону в Лист
								map = new HashMap<>();
								map.put("Zag", cur.getString(1));
								map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
										F.to360(gps_Map.cur_GP.bearingTo(gp_loc)-gps_Map.dM + overlayInfo.dA_2),
										F.toS(dist, "m", F.getS(getActivity())))
										+F.getS(getActivity()));
								map.put("Inf", "Type: " + cur.getString(2) + file_name);
								// Эти данные в вёрстке не отображаются - они для сортировки
								map.put("dist", dist);
								// А это для вызова окна свойств
								map.put("dbs", i);
								// Vid 2 marks an area row.
								map.put("Vid", 2);
								map.put("Num", cur.getInt(0));
								list_Area.add(map);
							}
							else {
								// Иначе проверяем попадание в Зону Отображения каждой стороны не-Круговой Зоны
								Cursor cur_point = gps_Map.nav_dbs.get(i).rawQuery(
										"SELECT Lat, Lon FROM areas_points WHERE id_area = " + cur.getString(0), null);
								// Центр Зоны достаточно далеко, проверяем другие точки
								GeoPoint gp1 = new GeoPoint(gp_loc);
								if (cur_point.moveToFirst()) {
									do {
										// gp2 is the previous vertex and gp1 the current one, so
										// each pass looks at one side gp2–gp1. On the first pass
										// gp2 is still the area centre, not a vertex, which is why
										// position 0 is skipped below.
										GeoPoint gp2 = new GeoPoint(gp1);
										gp1 = new GeoPoint(cur_point.getDouble(0), cur_point.getDouble(1));
										// Проверяем расстояние напрямую от текущей заданной точки карты
										if (gp1.distanceTo(gps_Map.cur_GP) < r) {
											map = new HashMap<>();
											map.put("Zag", cur.getString(1));
											// Even when a vertex matches, the bearing and distance
											// shown are to the area centre, and "dist" is the
											// centre distance used for sorting.
											map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
													F.to360(gps_Map.cur_GP.bearingTo(gp_loc)-gps_Map.dM + overlayInfo.dA_2),
													F.toS(dist, "m", F.getS(getActivity())))
													+F.getS(getActivity()));
											map.put("Inf", getString(R.string.GPS_Vid_Area) + ", Type: " + cur.getString(2) + file_name);
											// Эти данные в вёрстке не отображаются - они для сортировки
											map.put("dist", dist);
											// А это для вызова окна свойств
											map.put("dbs", i);
											map.put("Vid", 2);
											map.put("Num", cur.getInt(0));
											list_Area.add(map);
											// Moving to the last row makes the following
											// moveToNext() end the loop. This way an area is added
											// at most once, however many of its vertices are near.
											cur_point.moveToLast();
										} else {
											// Иначе проверяем на пересечение Сторон Зон.
											// 1. Координаты текущей заданной точки карты в границах Зоны?
											if (!(cur_point.getPosition() < 1 // Первую Точку игнорируем
											|| gps_Map.cur_GP.getLatitude() > Math.max(
													gp2.destinationPoint(r, 0).getLatitude(),
													gp1.destinationPoint(r, 0).getLatitude())
											|| gps_Map.cur_GP.getLatitude() < Math.min(
													gp2.destinationPoint(r, 180).getLatitude(),
													gp1.destinationPoint(r, 180).getLatitude())
											|| gps_Map.cur_GP.getLongitude() > Math.max(
													gp2.destinationPoint(r, 90).getLongitude(),
													gp1.destinationPoint(r, 90).getLongitude())
											|| gps_Map.cur_GP.getLongitude() < Math.min(
													gp2.destinationPoint(r, 270).getLongitude(),
													gp1.destinationPoint(r, 270).getLongitude()))) {
												// 2. Если да, пересекает ли перпендикуляр из текущей заданной точки карты
												// текущую Сторону Зоны ?
												double angle = Math.sin(Math.toRadians(gp2.bearingTo(gps_Map.cur_GP)
														-gp2.bearingTo(gp1)));
												// The side counts as near when its line passes
												// within r of the current point.
												if (Math.abs(gp2.distanceTo(gps_Map.cur_GP)*angle) < r) {
													map = new HashMap<>();
													map.put("Zag", cur.getString(1));
													map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
															F.to360(gps_Map.cur_GP.bearingTo(gp_loc)-gps_Map.dM + overlayInfo.dA_2),
															F.toS(dist, "m", F.getS(getActivity())))
															+F.getS(getActivity()));
													map.put("Inf", "Type: " + cur.getString(2) + file_name);
													// Эти данные в вёрстке не отображаются - они для сортировки
													map.put("dist", dist);
													// А это для вызова окна свойств
													map.put("dbs", i);
													map.put("Vid", 2);
													map.put("Num", cur.getInt(0));
													list_Area.add(map);
													cur_point.moveToLast();
												}
											}
										}
									} while (cur_point.moveToNext());
								}
								cur_point.close();
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}
			}
		}
		// Сортируем лист по расстоянию
		Collections.sort(list_Area, new Comparator<Map<String, Object>>() {
		     public int compare(Map<String, Object> one, Map<String, Object> two) {
		                return Integer.parseInt(one.get("dist").toString())-Integer.parseInt(two.get("dist").toString());
		               }
		            });
		sa_Area.notifyDataSetChanged();
		// Заполняем Путеые Точки Листа
		list_PPM.clear();
		if (gps_Map.routes != null && gps_Map.routes.size() > 0) {
			for (int i = 0; i < gps_Map.routes.size(); i++) {
				for (int j = 0; j < gps_Map.routes.get(i).ppms.size(); j++) {
					// Route points have no box query. Every point of every loaded route is
					// measured directly.
					dist = gps_Map.cur_GP.distanceTo(gps_Map.routes.get(i).ppms.get(j).GP);
					if (dist > r) continue;
					map = new HashMap<>();
					map.put("Zag", gps_Map.routes.get(i).ppms.get(j).Name);
					map.put("MK", String.format(Locale.ROOT, "%1.0f\u00B0/%2.0f",
							F.to360(gps_Map.cur_GP.bearingTo(gps_Map.routes.get(i).ppms.get(j).GP)
									- gps_Map.dM + overlayInfo.dA_2),
							F.toS(dist, "m", F.getS(getActivity())))
							+F.getS(getActivity()));
					// A route without a name is labelled by the names of its first and last
					// points. Such a route has at least one point here, because the loop over its
					// points is already running.
					map.put("Inf", "№: ".concat(String.valueOf(j+1)).concat(", ROU: ").
							concat(gps_Map.routes.get(i).name.length()>0 ? new File(gps_Map.routes.get(i).name).getName() :
									(getString(R.string.without_Name)+"("+gps_Map.routes.get(i).ppms.get(0).Name+
								"-"+gps_Map.routes.get(i).ppms.get(gps_Map.routes.get(i).ppms.size()-1).Name+")" )));
					// Эти данные в вёрстке не отображаются - они для сортировки
					map.put("dist", dist);
					// А это для вызова окна свойств
					map.put("dbs", i);
					// For route points, "dbs" holds the route index, not a database index.
					map.put("Vid", 3);
					map.put("Num", j);
					list_PPM.add(map);
				}
			}
		}
		// Сортируем лист по расстоянию
		Collections.sort(list_PPM, new Comparator<Map<String, Object>>() {
		     public int compare(Map<String, Object> one, Map<String, Object> two) {
		                return Integer.parseInt(one.get("dist").toString())-Integer.parseInt(two.get("dist").toString());
		               }
		            });
		sa_PPM.notifyDataSetChanged();
	}
}
