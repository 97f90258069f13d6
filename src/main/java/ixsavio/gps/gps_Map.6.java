package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Bomba;
import ixsavio.gps.dialogs.frag_Dialog_Desant_1;
import ixsavio.gps.dialogs.frag_Dialog_Desant_2;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_TT;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.ras.Vet_3W;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener,
    SensorEventListener, GPS_NMEAListener  {
  public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);
  public static Location simLoc;
  public Screen_FL scr_FL;
  public MapView mapView;
  public static boolean write_track = false, no_track_Sim = true, bo_sever = false, bo_desant_1 = false, bo_desant_2 = false, bo_bomba = false, bo_simTimer = false, 
    bo_auto_vet = false, bo_auto_US = false, bo_xron_GPS = false, bo_xron_Sim = false;   
  public static double cur_K, cur_H, cur_H_bar, dH, cur_W, cur_Vy;  
  public static int dist_Scr, type_H, f_Time_GPS = 3;  
  public TextView tv_Time; 
  frag_Dialog_Desant_1 f_d_Desant_1 = new frag_Dialog_Desant_1();
  frag_Dialog_Desant_2 f_d_Desant_2 = new frag_Dialog_Desant_2();
  frag_Dialog_Bomba f_d_Bomba = new frag_Dialog_Bomba();
  public frag_Dialog_TT f_d_TT = new frag_Dialog_TT();
  public static int N_ppm_Target = -1, N_rou_Active = -1;
  public static SQLiteDatabase trk_cache, xron_time; 
  int auto_zoom_min = 7, auto_zoom_max = 16, freq_Track_S = 300, freq_Track_T = 5;
  float auto_veter_H_min = 0, auto_veter_UO = 10, xron_Vzl_W = 40;
  public static double Tzad = -1, cur_Acc = 9999, cur_T_hour = -1, max_Acc = 21; 
  public static String sTzad = ""; //sTzad - строка времени - цели 
  long last_zoom_time = 0;
  public static long cur_T_mc; 
  public static long auto_veter_T_min = 15000;
  public ImageView iv_To;
  boolean bo_GP_Kurs = false, bo_GP_W = false, auto_zoom = true, last_zoom_In = true, bo_xron_Vzl = true; 
  SharedPreferences Options; 
  public static int track_Auto_W;
  int auto_veter_Acc;
  ArrayList<VETER> auto_vet;
  VETER cur_Vet;
  public boolean bo_activity = false, bo_time_UTC = false, bo_time_GPS = true;
  GeoPoint last_GP_trk = new GeoPoint(0, 0), last_GP = new GeoPoint(0, 0);  
  public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    
  public void changeLocation() {
    if(isFinishing()) {return;}
    cur_Acc = simLoc.getAccuracy();
    long T_mc_last = cur_T_mc;    
    if(bo_time_GPS&& simLoc.getProvider().equals(LocationManager.GPS_PROVIDER)&& cur_Acc< max_Acc) {
      cur_T_mc = simLoc.getTime(); //UTC   
      if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.setText("S: ");} 
    } else {
      cur_T_mc = System.currentTimeMillis();
      if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.setText("D: ");}
    }
    if (frag_Dialog_Tzad_PPM.mode== 1) {
      sTzad = getString(R.string.st_Tzad_SW).concat(" ").concat(F.TimeToStr(get_Hours(System.currentTimeMillis()) - Tzad, 3));
    } else if (frag_Dialog_Tzad_PPM.mode== 2) {
      cur_T_hour = Tzad - get_Hours(cur_T_mc);
      if (cur_T_hour > 0) {
        sTzad = "\nTM: ".concat(F.TimeToStr(cur_T_hour, 3));
      } else sTzad = getString(R.string.st_Time_Out);
    }//if mode==2 
    cur_T_hour = bo_time_UTC? get_Hours(cur_T_mc): get_Hours(cur_T_mc + TimeZone.getDefault().getRawOffset());
    if(iv_To.getVisibility()== View.INVISIBLE) {tv_Time.append(F.TimeToStr(cur_T_hour, f_Time_GPS).concat(sTzad));}     
    // The timestamp line is redrawn on every callback, but the rest only runs when the fix time
    // has moved; a repeated GPS time or an unchanged clock value skips all further processing.
    if(cur_T_mc== T_mc_last) {return;}//время не изменилось - повторно не обрабатываем
    if(Options.getBoolean("sw_Plane_Hide", false)&& !Options.getBoolean("sw_Plane_Not", false)) {
      if(cur_Acc<= max_Acc&& !scr_FL.show_Plane) {scr_FL.show_Plane= true; scr_FL.invalidate();}
      if(cur_Acc> max_Acc&& scr_FL.show_Plane) {scr_FL.show_Plane= false; scr_FL.invalidate();}
    }    
    //первое измерение или нулевая высота после ненулевой - не обрабатываем
    if(T_mc_last<1||simLoc.getAltitude()== 0&& cur_H!= 0) {cur_H = 0; return;}
    // last_GP stores the fix time in its altitude field, so an altitude of 0 means no previous
    // point has been recorded yet; it is seeded with the current position and time.
    if(last_GP.getAltitude()== 0) {
      last_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude()); 
      last_GP.setAltitude(cur_T_mc);
    }
    double W_last = cur_W; //скорость до этого измерения
    if(bo_GP_W) {//скорость по смещению между точками
      if(last_GP.getLatitude()!= simLoc.getLatitude()|| last_GP.getLongitude()!= simLoc.getLongitude())
      {cur_W = last_GP.distanceTo(simLoc.getLatitude(), simLoc.getLongitude())/ (double) (cur_T_mc - T_mc_last)* 1000.0;}
    } else {cur_W = simLoc.getSpeed();}
    // Course is only updated above 2 m/s, so a near-stationary fix does not swing the heading to
    // noise.
    if(cur_W> 2) {
      if(bo_GP_Kurs) {//курс по смещению между точками
        if(last_GP.getLatitude()!= simLoc.getLatitude()|| last_GP.getLongitude()!= simLoc.getLongitude()) {
          cur_K = last_GP.bearingTo(simLoc.getLatitude(), simLoc.getLongitude());        
        }//if last_GP
      } else {cur_K = simLoc.getBearing();}
    }//cur_W
    // last_GP must be overwritten only after speed and course have been computed from the old
    // point.
    last_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
    last_GP.setAltitude(cur_T_mc);
    cur_GP.setCoords(simLoc.getLatitude(), simLoc.getLongitude()); 
    cur_H = simLoc.getAltitude();
    // The takeoff/landing timing entry needs both the previous and the current speed above 2 m/s
    // and a fix within max_Acc. Crossing xron_Vzl_W upward records event 0, and crossing it
    // downward records event 1.
    if((bo_xron_GPS||bo_xron_Sim&& bo_simTimer)&& xron_time!= null&& cur_W> 2&& W_last> 2&& cur_Acc< max_Acc) {      
      if(bo_xron_Vzl&& W_last< xron_Vzl_W&& cur_W>= xron_Vzl_W) {rec_DB_trk_Or_xron(false, 0);}
      if(bo_xron_Vzl&& W_last> xron_Vzl_W&& cur_W<= xron_Vzl_W) {rec_DB_trk_Or_xron(false, 1);}
    } 
    if(write_track&& trk_cache!= null) {
      // last_GP_trk also keeps its time in the altitude field; time spacing (ms against
      // freq_Track_T) takes precedence over distance spacing (metres against freq_Track_S).
      if(Options.getBoolean("check_Freq_T", false)&& cur_T_mc- last_GP_trk.getAltitude()> freq_Track_T) {
        rec_DB_trk_Or_xron(true, 0); 
      } else if(Options.getBoolean("check_Freq_S", true)&& last_GP_trk.distanceTo(simLoc.getLatitude(), simLoc.getLongitude())> freq_Track_S)
      {rec_DB_trk_Or_xron(true, 0);}
    }
    // Automatic track start: only when no track is being written, the speed exceeds track_Auto_W,
    // and a file picker is not showing. During simulation it runs only if no_track_Sim is off.
    if(track_Auto_W> 0&& !write_track&& cur_W> track_Auto_W&& (!bo_simTimer||!no_track_Sim)&& !frag_Dialog_Pick_File.visual) {
      if(trk_cache== null) {create_TRK();}      
      rec_DB_trk_Or_xron(true, 0); 
      write_track = true;
    }//track_Auto_W
    // Automatic stop: the speed drops below track_Auto_W but stays above 0, the fix is accurate,
    // and the activity is not in the background. The save dialog is then given a file name taken
    // from the first or last track row's UTC time.
    if(write_track&& cur_W> 0&& cur_W< track_Auto_W&& cur_Acc< max_Acc&& trk_cache!= null&& !bo_activity&& !frag_Dialog_Pick_File.visual) {
      write_track = false; String fileName = "";
      Bundle args = new Bundle(); Cursor cur_DB = trk_cache.rawQuery("SELECT UTC FROM trk WHERE _id = 0", null);
      if(Options.getBoolean("track_Save_Vzl", false)&& cur_DB.moveToFirst()) {fileName = cur_DB.getString(0).replace("Z", "");}
      if(!Options.getBoolean("track_Save_Vzl", false)&& cur_DB.moveToLast()) {fileName = cur_DB.getString(0).replace("Z", "");}
      // If no rows exist, the current time is used; "Z" is removed and colons become dashes so the
      // name is valid on the file system.
      if(fileName.isEmpty()) {fileName = df_Track.format(Calendar.getInstance().getTimeInMillis()).replace("Z", "");}
      cur_DB.close();
      args.putInt("id", 4);
      args.putInt("mode", 2);
      args.putString("name", IxsaVio.pathIxsaVio.concat("Tracks").concat(File.separator).concat(fileName.replaceAll(":", "-")));
      frag_Dialog_Load_Files.init(args);
      new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
    }     
    if((bo_auto_vet|| bo_auto_US)&& cur_W> 2&& ((type_H < 2 ? cur_H : cur_H_bar) + dH > auto_veter_H_min)) {
      if(auto_vet == null) {auto_vet = new ArrayList<VETER>();}
      // Only one wind sample is kept per 900 ms; samples go at index 0, so the list runs from
      // newest to oldest.
      if((auto_vet.size()< 1||cur_T_mc- auto_vet.get(0).get_T()> 900)) {
        // Samples with poor accuracy or a vertical speed of 2 m/s or more are stored with time -1
        // and are skipped as wind reference points.
        if(cur_Acc< auto_veter_Acc&& Math.abs(cur_Vy)< 2) {
          auto_vet.add(0, new VETER(cur_K, cur_W, cur_H, cur_T_mc));
        } else {auto_vet.add(0, new VETER(cur_K, cur_W, cur_H, -1));}//запоминаем все точки, но считая их нерабочими
        while(auto_vet.size()> 50) {auto_vet.remove(auto_vet.size()-1);}
        // At least 4 samples are needed, and a new wind estimate is made at most once per
        // auto_veter_T_min ms.
        if(auto_vet.size()> 3&&(cur_Vet == null|| cur_T_mc- cur_Vet.get_T()> auto_veter_T_min)) {
          //первая рабочая точка, курс которой отличается больше чем на auto_veter_UO
          int cur_UO = 0;
          for(int i_UO = 1; i_UO< auto_vet.size(); i_UO++) {
            if(auto_vet.get(i_UO).get_T()< 0) {continue;}
            // Heading difference is folded across north: 350° against 10° gives 340, which becomes
            // 20.
            double dUO = Math.abs(auto_vet.get(0).get_Az()- auto_vet.get(i_UO).get_Az()); if(dUO> 270) {dUO = 360 - dUO;}
            if(dUO> auto_veter_UO) {
              cur_UO = i_UO;
              break;
            }//if dUO
          }//for i_UO 
          if(cur_UO> 0) {
            //третья точка: курс отличается не меньше чем на auto_veter_UO/2
            double dUO_min = auto_veter_UO/ 2.0F;
            // The third sample only needs half the heading spread. The loop ends after the first
            // candidate whether or not the solver returns a result.
            for(int i = 1; i < auto_vet.size(); i++) {
              double dUO = Math.abs(auto_vet.get(0).get_Az() - auto_vet.get(i).get_Az()); 
              if(dUO > 270) {dUO = 360 - dUO;}
              if(dUO< dUO_min) {continue;}
              double[] res_3W = Vet_3W.calc(auto_vet.get(0).get_Az(), auto_vet.get(0).get_U(), 
                  auto_vet.get(cur_UO).get_Az(), auto_vet.get(cur_UO).get_U(), 
                  auto_vet.get(i).get_Az(), auto_vet.get(i).get_U());
              if(res_3W!= null) {
                if(cur_Vet!= null) {//сглаживание с предыдущим ветром
                  // New estimates are blended 25/75 with the previous wind. Before averaging, the
                  // direction is shifted by 360 so that 350° and 10° average near 0°, not 180°.
                  res_3W[2] = 0.25 * res_3W[2] + 0.75 * cur_Vet.get_U();
                  if(cur_Vet.get_Az() - res_3W[1]> 180) { 
                    res_3W[1] = res_3W[1] + 360;
                  } else if(res_3W[1] - cur_Vet.get_Az()> 180) {
                    res_3W[1] = res_3W[1] - 360;
                  }//if res_3W[1]
                  res_3W[1] = 0.25 * res_3W[1] + 0.75 * cur_Vet.get_Az(); 
                  res_3W[1] = F.to360(res_3W[1]);
                } //if cur_Vet
                // A wind speed below 0.5 m/s is treated as calm, and its direction is set to 0.
                if(res_3W[2]< 0.5) { res_3W[1] = res_3W[2] = 0;} //меньше 0.5 м/с считаем штилем
                cur_Vet = new VETER(res_3W[1], res_3W[2], 
                    (type_H < 2 ? cur_H : cur_H_bar) + dH, 
                    cur_T_mc, 
                getString(R.string.st_Dano) +                                 
                String.format(Locale.ROOT, ":\n(1) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(0).get_Az(), auto_vet.get(0).get_U()) +                                    
                String.format(Locale.ROOT, "\n(2) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(cur_UO).get_Az(), auto_vet.get(cur_UO).get_U()) +                                    
                String.format(Locale.ROOT, "\n(3) = %1$.4f\u00B0" + "/%2$.4f.", auto_vet.get(i).get_Az(), auto_vet.get(i).get_U()) +                                  
                "\n" +  
                "H = " + F.toH(
                    (type_H < 2 ? cur_H : cur_H_bar) + dH, "m", F.getH(this)
                ) + F.getH(this) +
                ", " + "T = " + F.TimeToStr(gps_Map.cur_T_hour, 3) + ".\n\n" + 
                getString(R.string.st_Resh) + ":\n" + 
                getString(R.string.st_Vist) + " = " + Math.round(F.toV(res_3W[0], "m/s", F.getV(this))) + F.getV(this) + ".\n" + 
                getString(R.string.st_Wind) + " = " + Math.round(res_3W[1]) + "\u00B0(" + getString(R.string.st_nav) + ") = " + Math.round(F.to360(res_3W[1] + 180)) + "\u00B0(" + getString(R.string.st_met) + ").\n" +
                "U = " + Math.round(res_3W[2]) + getString(R.string.st_ms) +
                " (" + Math.round(F.toU(res_3W[2], "m/s", "km/h"))  + getString(R.string.st_kmh) + ", " +
                Math.round(F.toU(res_3W[2], "m/s", "knots"))  + getString(R.string.st_knots) + ")."); 
              }//if res_3W
              break;
            } // for i
          }//if(cur_UO> 0)        
        }//if(auto_vet.size()>3)    
      }//auto_vet.size()
    }//auto_vet ...
    setW(); 
    if(type_H < 2) {setVy(cur_H, cur_T_mc);}
    if(bo_desant_1&& N_ppm_Target> 0) {f_d_Desant_1.getGP_Des(this);}
    if(bo_desant_2&& N_ppm_Target> 0) {f_d_Desant_2.getGP_Des(this);} 
    if(bo_bomba&& N_ppm_Target> 0) {f_d_Bomba.getGP_Bomba(this);}
    if(f_d_TT.isAdded()) {f_d_TT.put_Data_to_TT();}
    if(iv_To.getVisibility()== View.INVISIBLE) { 
      if(auto_zoom&& !mapView.isAnimating()&& N_rou_Active> -1) {
        double prod_SD = cur_W * ((double) (cur_T_mc - T_mc_last))/ 1000.; 
        // cur_K0 is the course relative to the current map rotation, folded into the range
        // -360..360 and used to look ahead along the screen direction.
        double cur_K0 = 0; if(!bo_sever) {cur_K0 = mapView.getMapOrientation()+ 2*cur_K; while(cur_K0> 360) {cur_K0 -= 360;} while(cur_K0< -360) {cur_K0 += 360;}}                                          
        mapView.setMapOrientation(bo_sever?0:-1*cur_K); 
        setMapCenter();
        GeoPoint cur_GP_next = overlayRoute.get_WP_end();
        Point cur_Pix = mapView.getProjection().toPixels(cur_GP_next, null);
        if(mapView.getProjection().getScreenRect().contains(cur_Pix.x, cur_Pix.y)) {
          //точка впереди по курсу экрана: не помещается ли она при увеличении масштаба
          Projection proj = mapView.getProjection();
          // The point is projected one zoom level higher, past the route end by half the screen
          // distance plus the distance flown since the last fix, to see whether it would still fit
          // after zooming in.
          Point cur_Pix2 = proj.toPixels_Zp1(cur_GP_next.destinationPoint(dist_Scr/ 2. + prod_SD, cur_K0), null);
          // Zoom changes in the same direction may repeat immediately, but a reversal waits 6000
          // ms to stop zooming back and forth.
          if(mapView.getZoomLevel()< auto_zoom_max&& mapView.getScreenRect(cur_K0).contains(cur_Pix2.x, cur_Pix2.y) &&
            (cur_T_mc- last_zoom_time> 6000||last_zoom_In)
          ){
            mapView.getController().zoomIn(); 
            last_zoom_time = cur_T_mc; last_zoom_In = true;
          } //if(mapView.getZoomLevel()                    
        } else if(mapView.getZoomLevel()> auto_zoom_min&& (cur_T_mc- last_zoom_time> 6000||!last_zoom_In)) {
          mapView.getController().zoomOut(); last_zoom_time = cur_T_mc; last_zoom_In = false;
        }
      } else {//if auto_zoom
        mapView.setMapOrientation(bo_sever?0:-1*cur_K);
        setMapCenter();
      }//if auto_zoom
    } //if iv_To 
    mapView.invalidate();
  }//changeLocation     

}
