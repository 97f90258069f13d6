package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Back;
import ixsavio.gps.dialogs.frag_Dialog_Sim;

public class gps_Map extends Activity implements GPS_ChangeLocationListener, View.OnLongClickListener,
		SensorEventListener, LocationListener,
		GPS_NMEAListener {
	SensorManager sensorManager;
	Sensor sensor;

	SharedPreferences Options;
	public MapView mapView;
	public EXT_GPS ext_GPS = null;

	public static GeoPoint GP_opor = null;
	public static Location simLoc;
	public static String nameMap = "";

	public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);
	public static boolean bo_Time_OVP = true;
	public static int R_Orbita;
	public static boolean bo_rotate = false;
	public static boolean bo_GPS_switch_off = false;

	public static int N_rou_Active = -1;
	public static int N_ppm_Active;

	public static boolean write_track = false;

	public static ArrayList<ROUTE> routes = new ArrayList<ROUTE>();
	public static ROUTE ils_Route;
	public static boolean bo_ILS = false;

	public static int color_Route;
	public static int color_Frame;
	public static int color_Act_PPM;
	public static int color_Peleng;
	public static int color_LBP;
	public static int color_A;
	public static int color_Path;
	public static int color_Fon_Nadpis;
	public static int color_auto_veter_act;
	public static int color_auto_veter_old;
	public static int color_OBST_Peleng;

	public static boolean bo_sever = false;
	TextView tv_Scale, tv_Sat, tv_Info, tv_FL, tv_R, tv_Vet, tv_curK;
	public TextView tv_LBU_L, tv_LBU_R, tv_Time;

	public ImageView iv_To;

	public static SQLiteDatabase trk_cache;
	public static SQLiteDatabase trk_view;
	public static SQLiteDatabase xron_time;
	public static ArrayList<SQLiteDatabase> nav_dbs;

	public static boolean bo_simTimer = false;
	public CountDownTimer simTimer;

	frag_Dialog_Sim f_d_Sim = new frag_Dialog_Sim();

	int max_Height_ILS = 0;
	GeoPoint last_GP_trk = new GeoPoint(0.0, 0.0);

	public boolean bo_activity = false;
	ForegroundColorSpan fcs_sat_vis = null, fcs_sat_work = null, fcs_sat_acc = null, fcs_bat = null;
	public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(bo_simTimer){
			savedInstanceState.putBoolean("bo_simTimer", true);
			savedInstanceState.putBoolean("bo_Kren", f_d_Sim.bo_Kren);
			savedInstanceState.putBoolean("bo_Vy", f_d_Sim.bo_Vy);
			savedInstanceState.putFloat("IK", f_d_Sim.IK);
			savedInstanceState.putFloat("W", f_d_Sim.W);
			savedInstanceState.putFloat("H", f_d_Sim.H);
			savedInstanceState.putFloat("Kren", f_d_Sim.Kren);
			savedInstanceState.putFloat("Vy", f_d_Sim.Vy);
			savedInstanceState.putLong("time", simLoc.getTime());
			// The simulation state is saved above before the timer is cancelled, so a restored
			// activity can resume the simulated flight from the same time.
			simTimer.cancel();
		}
		// When bo_activity is set, the track position is not saved and the GPS, sensor and
		// external receiver stay running.
		if(this.bo_activity) return;
		savedInstanceState.putDouble("last_GP_trk_Lat", last_GP_trk.getLatitude());
		savedInstanceState.putDouble("last_GP_trk_Lon", last_GP_trk.getLongitude());
		savedInstanceState.putDouble("last_GP_trk_H", last_GP_trk.getAltitude());
		stopInternalGPS();
		if(null!=sensorManager) sensorManager.unregisterListener(this);
		sensor = null;
		if(null!=ext_GPS)if(ext_GPS.work)ext_GPS.stop_GPS();
		// Marks that the activity is being recreated, for example on rotation, rather than
		// finished.
		bo_rotate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Options.edit().putFloat("GPS_Map_Lat", (float) cur_GP.getLatitude()).apply();
		Options.edit().putFloat("GPS_Map_Lon", (float) cur_GP.getLongitude()).apply();
		Options.edit().putInt("GPS_Map_Zoom", mapView.getZoomLevel()).apply();
		Options.edit().putString("GPS_Map_Name", nameMap).apply();
		Options.edit().putBoolean("bo_sever", bo_sever).apply();
		Options.edit().putBoolean("time_OVP", bo_Time_OVP).apply();
		Options.edit().putInt("Last_GPS_To", iv_To.getVisibility()).apply();
		max_Height_ILS = 0;
		// Position, zoom, map name and display flags are always saved; everything below runs only
		// when the GPS is switched off on leaving.
		if (!bo_GPS_switch_off) return;
		// Each database is closed and the list dropped, so it must be opened again before further
		// use.
		if(null != nav_dbs) for (SQLiteDatabase db : nav_dbs) if(null!=db) db.close();
		nav_dbs = null;
		if(null!=sensorManager) sensorManager.unregisterListener(this);
		unregisterReceiver(mBatInfoReceiver);
		stopInternalGPS();
		if (null!=ext_GPS){
			if (ext_GPS.work) ext_GPS.stop_GPS();
			ext_GPS = null;
		}
		GP_opor = null;
		// With an orbit set and route 0 active holding a single point, route 0 is treated as
		// temporary and dropped before any autosave.
		if(R_Orbita>0 && N_rou_Active==0 && routes.get(0).ppms.size()==1) routes.remove(0);
		if (Options.getBoolean("route_AutoSave", false) && routes.size()>0){
			HashSet<String> lastFiles = new HashSet<>();
			for (int i=0; i<routes.size(); i++){
				// A route with no points gets an empty name so the removal pass below discards it
				// instead of saving it.
				if (routes.get(i).ppms.size()<1){
					routes.get(i).name = "";
					continue;
				}
				// Unnamed routes receive a generated name under Routes/auto so they can be listed
				// in last_Routes and reloaded.
				if (routes.get(i).name.isEmpty())
					routes.get(i).name = get_Route_Name(routes.get(i), "Routes/auto");
				lastFiles.add(routes.get(i).name);
			}
			// Routes emptied in the loop above are removed back to front so earlier indices stay
			// valid during removal.
			for (int i=routes.size()-1; i>=0; i--) if (routes.get(i).name.isEmpty()) routes.remove(i);
			Bundle bh = new Bundle(); bh.putInt("id", 4); bh.putInt("mode", 1);
			frag_Dialog_Load_Files.init(bh);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
			Options.edit().putStringSet("last_Routes", lastFiles).apply();
			Options.edit().putInt("last_Route_Active", N_rou_Active).apply();
			Options.edit().putInt("last_PPM_Active", N_ppm_Active).apply();
		}
		else { Options.edit().remove("last_Routes").apply(); Options.edit().remove("last_Route_Active").apply(); Options.edit().remove("last_PPM_Active").apply(); }
		// The approach route is saved only when it has a name; last_Route_Active is set to -1 so
		// the approach, not a normal route, is restored.
		if (null!=ils_Route && Options.getBoolean("zaxod_AutoSave", false) && !ils_Route.name.isEmpty()){
			Bundle bh = new Bundle(); bh.putInt("id", 4); bh.putInt("mode", 1);
			frag_Dialog_Load_Files.init(bh);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
			Options.edit().putString("last_Zaxod", ils_Route.name).apply();
			Options.edit().putInt("last_Route_Active", -1).apply();
			Options.edit().putInt("last_ILS_Active", N_ppm_Active).apply();
		}
		else { Options.edit().remove("last_Zaxod").apply(); Options.edit().remove("last_ILS_Active").apply(); }
		// This is reached only when the GPS is switched off, so simTimer must already exist here.
		bo_ILS = false;
		simTimer.cancel();
		bo_simTimer = false;
		if (null!=trk_cache){
			// Track writing stops before the cache is read so no new points arrive while the file
			// name is chosen.
			write_track = false;
			String trk_Name = "";
			Cursor c = trk_cache.rawQuery("SELECT UTC FROM trk", null);
			// With track_Save_Vzl the file is named after the first point's time, otherwise after
			// the last point.
			if (Options.getBoolean("track_Save_Vzl", false)) { if (c.moveToFirst()) { trk_Name = c.getString(0).replace("Z", ""); } }
			if (!Options.getBoolean("track_Save_Vzl", false)) { if (c.moveToLast()) { trk_Name = c.getString(0).replace("Z", ""); }}
			// An empty track falls back to the current time in the same format.
			if(trk_Name.isEmpty()) trk_Name = df_Track.format(Calendar.getInstance().getTimeInMillis()).replace("Z", "");
			c.close();
			Bundle b = new Bundle(); b.putInt("id", 4); b.putInt("mode", 2);
			// Colons are replaced with dashes because they are not allowed in file names on common
			// file systems.
			b.putString("name", IxsaVio.pathIxsaVio.concat("Tracks").concat(File.separator).concat(trk_Name.replaceAll(":", "-")));
			frag_Dialog_Load_Files.init(b);
			new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
		}
		if (null!=trk_view){
			// The view database file is deleted before the handle is closed; the static reference
			// is then cleared either way.
			deleteDatabase(trk_view.getPath());
			trk_view.close();
		}
		trk_view = null;
		if(null!=xron_time) xron_time.close();
		xron_time = null;
	}

	//------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// In full screen mode Back opens the main menu instead of the exit dialog.
		if (Options.getBoolean("cbp_GPS_FullScreen", false)){
			showPopupMenu_Main(tv_Info);
			return;
		}
		frag_Dialog_Back d_b = new frag_Dialog_Back();
		d_b.show(getFragmentManager(), "frag_Dialog_Back");
	}

	/**
	 * Reads every map colour from preferences, using the listed defaults when a key is absent;
	 * colour values are ARGB, so 0x80ffffff is half transparent white.
	 */
	void initColorCxema() {
		//цвет тайлов
		mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(
				Options.getInt("color_GPS_Tile_fon", 0xffd8d0d0),
				Options.getInt("color_GPS_Tile_line", 0xffc8c0c0));
		tv_Scale.setTextColor(Options.getInt("color_GPS_Scale_text", 0xff000000));
		tv_Scale.setBackgroundColor(Options.getInt("color_GPS_Scale_fon", 0x80ffffff));
		tv_Sat.setBackgroundColor(Options.getInt("color_GPS_Sat_fon", 0x80ffffff));
		tv_Info.setTextColor(Options.getInt("color_GPS_Info_text", 0xffffff00));
		tv_Info.setBackgroundColor(Options.getInt("color_GPS_Info_fon", 0xc00000ff));
		tv_FL.setTextColor(Options.getInt("color_GPS_FL_text", 0xffffffff));
		tv_FL.setBackgroundColor(Options.getInt("color_GPS_FL_fon", 0xc000a000));
		tv_R.setTextColor(Options.getInt("color_GPS_R_text", 0xffffffff));
		tv_R.setBackgroundColor(Options.getInt("color_GPS_R_fon", 0xc0905000));
		tv_LBU_L.setTextColor(Options.getInt("color_GPS_LBU_text", 0xffffffff));
		tv_LBU_R.setTextColor(Options.getInt("color_GPS_LBU_text",0xffffffff));
		tv_LBU_L.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));
		tv_LBU_R.setBackgroundColor(Options.getInt("color_GPS_LBU_fon", 0xc00000ff));
		tv_Time.setTextColor(Options.getInt("color_GPS_Time_text", 0xffffffff));
		tv_Time.setBackgroundColor(Options.getInt("color_GPS_Time_fon", 0xc00000ff));
		tv_curK.setTextColor(Options.getInt("color_GPS_curK_text", 0xffff00ff));
		tv_curK.setBackgroundColor(Options.getInt("color_GPS_curK_fon", 0xffffffff));
		tv_Vet.setBackgroundColor(Options.getInt("color_Auto_Veter_fon", 0x80ffffff));
		color_Route = Options.getInt("color_GPS_Route", 0x60ffff00);
		color_Frame = Options.getInt("color_GPS_Line_Frame", 0xff000000);
		color_Act_PPM = Options.getInt("color_GPS_Act_PPM", 0x60ffff00);
		color_Peleng = Options.getInt("color_GPS_Peleng",0x6000ffff);
		color_LBP = Options.getInt("color_GPS_LBP", 0x60ff0000);
		color_A = Options.getInt("color_GPS_A", 0x30000000);
		color_Path = Options.getInt("color_GPS_Path", 0xa0ff00ff);
		color_Fon_Nadpis = Options.getInt("color_GPS_Fon_Nadpis", 0x80808080);
		color_auto_veter_act = Options.getInt("color_Auto_Veter_act", 0xffff8000);
		color_auto_veter_old = Options.getInt("color_Auto_Veter_old", 0xff808080);
		color_OBST_Peleng = Options.getInt("color_OBST_Peleng", 0xf0ff00f0);
		
		// These two lines repeat the reads just above and give the same values.
		color_auto_veter_act = Options.getInt("color_Auto_Veter_act", 0xffff8000);
		color_auto_veter_old = Options.getInt("color_Auto_Veter_old", 0xff808080);
		// satellite and battery text colors
		fcs_sat_work = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_work", 0xff008000) );
		fcs_sat_vis = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_vis", 0xff0000ff) );
		fcs_sat_acc = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_acc", 0xff808000) );
		fcs_bat = new ForegroundColorSpan(Options.getInt("color_GPS_Sat_bat", 0xffff0080) );
	}
	//------------------------------------------------------------------
	// Основное popup меню
	private void showPopupMenu_Main(View v) {
		PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
		popupMenu.inflate(R.menu.gps_map);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) { return action_MainMenu(item.getItemId()); }
		});
		// When the option is on, every top level item gets a " >" marker added to its title.
		if(Options.getBoolean("insert_SubMenu_Char", false))
			for(int i=0; i<popupMenu.getMenu().size(); i++)
				set_SubMenu_Char(popupMenu.getMenu().getItem(i), " >");
		popupMenu.show();
	}
}
