package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Add_Label;
import ixsavio.gps.dialogs.frag_Dialog_Add_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Hold_Pattern;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;
import ixsavio.gps.dialogs.frag_Dialog_set_H_Vy;
import ixsavio.ras.Vist;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener { 
    public MapView mapView;
    public Screen_FL scr_FL;
    public ImageView iv_To, iv_PPM_Minus, iv_PPM_Plus;
    public TextView tv_LBU_L, tv_LBU_R;
    public static boolean bo_ILS=false, bo_bomba=false,  bo_desant_1=false,  bo_desant_2=false, bo_tar_point=false,  bo_sever=false;
    public static boolean dVsj=true;
    public static double T_PPM=-1, Tzad=-1, dM, cur_W, cur_H;
    public static long cur_T_mc;
    public static int f_Time=3, N_rou_Active=-1, N_ppm_Active, R_Orbita;
    public static int N_ppm_Target=-1; // номер целевой ППМ
    public static int vibro_Mode,  vibro_D, day, month, year;
    static double Vy_r;
    public static double W_Label;
    public static GeoPoint GP_TNV, GP_NBP; // точка, в которой будет НВУ и точка НБП 
    public static ArrayList<ROUTE> routes=new ArrayList();
    public static ROUTE ils_Route, dp_Route, hp_Route;
    static ArrayAdapter<String> aa_ILS;
    static SimpleAdapter sa_GPS;
    public LocationManager LM_gps=null;
    public static ArrayList<Map<String,String>> listGPS;
    public static ArrayList<RWE> touch_RWEs=new ArrayList();
    public static ArrayList<ALT> alt_dbs; // Список БД с высотами
    public static String sTzad="", s_dW="";
    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);
    public boolean bo_time_UTC=false;
    SharedPreferences Options;
    public static Location simLoc;
    
    // запускаем диалог
    public void viewDialog_Obj(HashMap<String, Object> map) {
        int N_labs = Integer.parseInt(String.valueOf(map.get("dbs")));
        int Type_object = Integer.parseInt(String.valueOf(map.get("Vid")));
        int N_Object = Integer.parseInt(String.valueOf(map.get("Num")));
        // Types 4, 6 and 7 open their own dialogs; all other types use the generic object view.
        // Type 4 relies on hp_Route having at least two points.
        if (Type_object==4) {
            frag_Dialog_Hold_Pattern.init(hp_Route.name,hp_Route.ppms.get(1).GP,(float)hp_Route.ppms.get(0).K);
            new frag_Dialog_Hold_Pattern().show(getFragmentManager(),"frag_Dialog_Hold_Pattern");
            return;
        }
        if (Type_object==6) {
            frag_Dialog_Add_PPM.init(1, N_Object, N_labs);
            frag_Dialog_Add_Label.init(Integer.parseInt(String.valueOf(map.get("Num_d"))),true);
            new frag_Dialog_Add_Label().show(getFragmentManager(),"frag_Dialog_Add_Label");
            return;

        }
        if (Type_object==7) {
            frag_Dialog_Add_PPM.init(1, N_Object, N_labs);
            new frag_Dialog_set_H_Vy().show(getFragmentManager(),"frag_Dialog_set_H_Vy");
            return;

        }

        frag_Dialog_View_Obj.init(N_labs, Type_object, N_Object);
        frag_Dialog_View_Obj dialog=new frag_Dialog_View_Obj();
        dialog.show(getFragmentManager(),"frag_Dialog_View_Obj");
    }

    String st_ind="ind";

    // возвращает строку с азимутом, дальностью и временем до точки
    public String getD_Az_t(GeoPoint P2) {
        // The string is empty until GPS is set up and a simulated or real location exists in
        // simLoc.
        if (LM_gps == null) return "";
        if (simLoc!=null) {
        GeoPoint P1 = new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude());
        // Bearing is made magnetic by subtracting dM; the reciprocal bearing is shown in brackets.
        double K_Azp = P1.bearingTo(P2) - dM;
        double d = P1.distanceTo(P2), t = 0;
        if (cur_W > 2) {
            // cur_W is in m/s and d in metres, so d/cur_W/3600 gives hours; under 2 m/s the time
            // part is omitted.
            t = d / cur_W / 3600.;
            // берём время по UTC, либо по ТА
            double Time=t+(bo_time_UTC?get_Hours(cur_T_mc):get_Hours(cur_T_mc+TimeZone.getDefault().getRawOffset()));
            while (Time >= 24) Time = Time - 24.;
            return Math.round(F.to360(K_Azp)) + "°(" + Math.round(F.to360(K_Azp + 180)) + "°), " +
                    Math.round(F.toS(d, "m", F.getS(this))) + F.getS(this) + ", " +
                    F.TimeToStr(t,f_Time) + " / " + F.TimeToStr(Time,f_Time,true);
        } else
            return Math.round(F.to360(K_Azp)) + "°(" + Math.round(F.to360(K_Azp + 180)) + "°), " +
                    Math.round(F.toS(d, "m", F.getS(this))) + F.getS(this); // без времени
        }
        return "";
    }

    // очищаем всё что связано с полётом
    public void stopRoute(boolean bo_Clear_All_Tracks) {
        if (bo_Clear_All_Tracks) {
            dp_Route=null;
            hp_Route=null;
        }

        if (dp_Route!=null) {
            N_rou_Active=dp_Route.rou_Active;
            N_ppm_Active=dp_Route.ppm_Active;
            dp_Route = null;
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        if (hp_Route!=null) {
            N_rou_Active=hp_Route.rou_Active;
            N_ppm_Active=hp_Route.ppm_Active;
            hp_Route = null;
            if (ils_Route==null && routes.size()<1) {
                iv_PPM_Plus.setVisibility(View.INVISIBLE);
                iv_PPM_Minus.setVisibility(View.INVISIBLE);
                bo_ILS = false;
            }
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        // ILS without an active route: if no routes are left, all navigation state is reset,
        // otherwise the route that was active before ILS is resumed.
        if (ils_Route!=null && N_rou_Active<0) {
            if (routes.size()<1) {
                ils_Route=null;
                N_rou_Active=-1;
                N_ppm_Active = 0;
                iv_PPM_Plus.setVisibility(View.INVISIBLE);
                iv_PPM_Minus.setVisibility(View.INVISIBLE);
            } else {
                N_rou_Active=ils_Route.rou_Active;
                N_ppm_Active=ils_Route.ppm_Active;
                ils_Route=null;
            }
            bo_ILS = false;
            mapView.invalidate();
            scr_FL.invalidate();
            return;
        }

        // In multi-route mode routes are kept and the current waypoint index is saved; an orbit
        // route with fewer than two points and empty routes are dropped. Index 0 is never removed
        // by the empty-route loop.
        if (!Options.getBoolean("route_Multi",false)) routes.clear(); else {
            if (N_rou_Active>-1) {
                routes.get(N_rou_Active).ppm_Active=N_ppm_Active; // запоминаем номер текущей ППМ
                if (R_Orbita>0 && routes.get(N_rou_Active).ppms.size()<2) routes.remove(N_rou_Active);
                for (int i=routes.size()-1; i>0; i--) if (routes.get(i).ppms.size()<1)routes.remove(i);
            }
        }

        N_ppm_Active=0;

        if (ils_Route!=null && N_rou_Active>-1) {
            N_rou_Active=-1;
            if (Options.getBoolean("route_AutoSet",false)) gps_Map.this.set_Near_PPM(); // автоматически выбираем ближайшую ППМ
        } else ils_Route=null;

        if (N_rou_Active>-1) N_rou_Active=-1;
        N_ppm_Target=-1;
        W_Label=0;
        R_Orbita=0;
        // Only modes above 2 of the target-time dialog are tied to the route and are reset here.
        if (frag_Dialog_Tzad_PPM.mode>2) {
            frag_Dialog_Tzad_PPM.mode=0;
            sTzad="";
            Tzad=-1;
        }
        T_PPM=-1;
        overlayRoute.D_last = 0;
        scr_FL.ZPU=-1;
        scr_FL.MPR=-1;
        scr_FL.bo_Sign_1=scr_FL.bo_Sign_2=scr_FL.bo_Sign_3=false;
        scr_FL.bo_Sign_RWE_1=scr_FL.bo_Sign_RWE_2=scr_FL.bo_Sign_RWE_3=false;
        bo_desant_1=bo_desant_2=bo_bomba=bo_tar_point=false;

        Vy_r=0;
        setTime(-1, -1, 0);
        setTime(-1, -1, 4);
        setBearing(-1, -1);
        // 5e7 m is larger than any real distance and is passed as a "no distance" value.
        setDistance("D ", 5e7, 5e7);
        setW();
        setVy(cur_H, cur_T_mc);
        setH();

        if (ils_Route==null) {
            iv_PPM_Plus.setVisibility(View.INVISIBLE);
            iv_PPM_Minus.setVisibility(View.INVISIBLE);
            bo_ILS=false;
        }
        tv_LBU_L.setText("");
        tv_LBU_R.setText("");

        aa_ILS.clear();
        GP_TNV=null;
        GP_NBP=null;
        overlayRoute.addLBP();
        mapView.invalidate();
        scr_FL.invalidate();
    }

    GeoPoint get_GP_Plane(){
        // Without north-up lock, or while iv_To is shown, the aircraft is the map point under the
        // overlay's marker pixel, otherwise it is cur_GP.
        if (!bo_sever || iv_To.getVisibility()!=View.INVISIBLE) {
            if (mapView.getMapOrientation() == 0)
                return (GeoPoint) mapView.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);
            else {
                // On a rotated map the marker's vertical offset from the centre is rotated by the
                // map angle to find the screen pixel before converting it to a geographic point.
                int h = mapView.getHeight() >> 1;
                int height = overlayInfo.h2 - h;
                double rad = Math.toRadians(mapView.getMapOrientation());
                Projection p = mapView.getProjection();
                return (GeoPoint) p.fromPixels(Math.round(overlayInfo.w2 + (float) Math.sin(rad) * height), Math.round(h + height * (float) Math.cos(rad)));
            }
        } else return new GeoPoint(cur_GP);
    }

    void add_Geo_Mark(){
        RWE rwe=new RWE();
        if (ils_Route==null) {
            rwe.GP=get_GP_Plane();
            rwe.iD = getString(R.string.st_GeoMark) + (touch_RWEs.size() + 1);
            double Ht=-9999, h;
            // The first altitude database that returns more than -5000 for the point wins; if none
            // does, the mark gets height 0. The lookup uses cur_GP, not the mark's own point.
            if (alt_dbs!=null) for (int i=0; i<alt_dbs.size(); i++) {   // определяем высоту текущей точки по БД
                h =alt_dbs.get(i).getAlt(cur_GP.getLatitude(), cur_GP.getLongitude());
                if (h > -5000) {
                    Ht=h;
                    break;
                }
            }
            rwe.H=Ht>-5000?Ht:0;
        } else {
            rwe.GP=new GeoPoint(simLoc);
            rwe.iD = getString(R.string.st_corPoint) + (touch_RWEs.size() + 1);
            rwe.H= cur_H;
        }
        touch_RWEs.add(rwe);
        mapView.invalidate();
    }


    // рассчитываем оставшиеся дальность и время до ППМ и меток активного маршрута; возвращает true, если пора дать сигнал вибрацией
    public static boolean get_D_Time_PPM(boolean bo_tovar_dire, boolean bo_calc_All) {
        // With no active route there is nothing to compute and no alarm.
        if (N_rou_Active<0) return false;

        // d and t start from the remaining distance to the active waypoint and then grow leg by
        // leg, so every later waypoint gets a cumulative distance and time. With cur_W at 2 or
        // less the time stays 0 instead of dividing by a near-zero speed.
        double d=overlayRoute.D_os, t = cur_W > 2 ? d / 3600. / cur_W : 0;
        boolean bo_vibro=false;
        for (int r=0; r<routes.get(N_rou_Active).ppms.size(); r++) {
            if (r>=N_ppm_Active) {  // расчёт напрвлен от активной ппм
                // расчёт времени и расстояния в остатке
                routes.get(N_rou_Active).ppms.get(r).t_ost = t;
                routes.get(N_rou_Active).ppms.get(r).d_ost = d;
                // высчитываем дальность и время до меток после ППМ
                if (r>0 && routes.get(N_rou_Active).ppms.get(r - 1).labels!=null) {

                    for (int j=0; j<routes.get(N_rou_Active).ppms.get(r - 1).labels.size(); j++) {
                        if (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).posle_PPM &&
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).GP!=null) {
                            double dd=routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).GP.distanceTo(routes.get(N_rou_Active).ppms.get(r).GP);
                            double d_temp=routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost;
                            // For labels on the active leg that are closer to the waypoint than
                            // the current position, the distance is taken from the waypoint
                            // remainder D_os_ppm rather than from d.
                            if (r==N_ppm_Active && dd<overlayRoute.D_os_ppm) {
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost = overlayRoute.D_os_ppm - dd;
                            } else routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost =d - dd;

                            if (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost<0)
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost =routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).t_ost=0;
                            else {
                                // проверяем пора ли дать сигнал вибрацией - метки
                                if ((vibro_Mode==2 || vibro_Mode==3) && (routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost<=vibro_D && d_temp>=vibro_D)) bo_vibro=true;
                                routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).t_ost = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r - 1).labels.get(j).d_ost / 3600. / cur_W : 0;
                            }
                        }
                    }
                }
                // высчитываем дальность и время до меток до ППМ.
                if (routes.get(N_rou_Active).ppms.get(r).labels!=null) {
                    for (int j=0; j<routes.get(N_rou_Active).ppms.get(r).labels.size(); j++) {
                        if (!routes.get(N_rou_Active).ppms.get(r).labels.get(j).posle_PPM &&
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).GP!=null) {
                            double dd=routes.get(N_rou_Active).ppms.get(r).labels.get(j).GP.distanceTo(routes.get(N_rou_Active).ppms.get(r).GP);
                            double d_temp=routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost;
                            if (r==N_ppm_Active && dd<overlayRoute.D_os_ppm) {
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost = overlayRoute.D_os_ppm - dd;
                            } else routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost =d - dd;

                            if (routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost<0)
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost =routes.get(N_rou_Active).ppms.get(r).labels.get(j).t_ost=0;
                                else {
                                // проверяем пора ли дать сигнал вибрацией - метки
                                if (vibro_Mode==2 || (vibro_Mode==3 && (routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost<=vibro_D && d_temp>=vibro_D)) ) bo_vibro=true;
                                routes.get(N_rou_Active).ppms.get(r).labels.get(j).t_ost = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r).labels.get(j).d_ost / 3600. / cur_W : 0;
                            }
                        }
                    }
                }

            } else {
                routes.get(N_rou_Active).ppms.get(r).t_ost=0; // ППМ до активной уже пройдены, поэтому ставим 0
                routes.get(N_rou_Active).ppms.get(r).d_ost=0;
            }

            // The last waypoint has no outgoing leg, so S and t_pol are not used for it and the
            // loop stops here.
            if (r > routes.get(N_rou_Active).ppms.size() - 2) break; // ППМ последняя - выходим

            if (routes.get(N_rou_Active).ppms.get(r).V<1 || bo_calc_All) { // скорость не задана, либо считаем по текущей путевой скорости
                routes.get(N_rou_Active).ppms.get(r).t_pol = cur_W > 2 ? routes.get(N_rou_Active).ppms.get(r).S / cur_W / 3600. : 0;
            }  else {
                // скорректировали курс на магнитное склонение - учитываем влияние ветра на курс и скорость
                double K=routes.get(N_rou_Active).ppms.get(r).K-F.magVar(routes.get(N_rou_Active).ppms.get(r).GP.getLatitude(), routes.get(N_rou_Active).ppms.get(r).GP.getLongitude(), 0, day, month, year, "WMM", null);
                double DW=routes.get(N_rou_Active).ppms.get(r).Vet-K;
                DW=F.to360(DW);
                double H=routes.get(N_rou_Active).ppms.get(r).H, To=-1;
                if (routes.get(N_rou_Active).ppms.get(r).th.length()>0) To= F.toT(Double.parseDouble(routes.get(N_rou_Active).ppms.get(r).th), F.getT(), "K");
                double V=routes.get(N_rou_Active).ppms.get(r).V;
                // The entered speed is treated as indicated and converted to true airspeed only
                // when a temperature is given; the km/h value is passed to Vist.TAS in m/s and
                // converted back with 3.6. dVsj selects which TAS formula variant is used.
                if (To>0 && V>0) V = (dVsj? Vist.TAS(V/3.6, H, To, 0, false, null) : Vist.TAS(V/3.6, H, To, 0, true, null))*3.6; // у нас приборная скорость
                double Vw=0;
                if (!bo_tovar_dire) Vw=F.toU(routes.get(N_rou_Active).ppms.get(r).U, "m/s", "km/h");
                // получаем путевую
                V=V * Math.cos(Math.asin(Vw/V *  Math.sin(Math.toRadians(DW)))) + Vw * Math.cos(Math.toRadians(DW));
                // S is in metres and V in km/h, so dividing by 1000 gives hours: 50000 m at 200
                // km/h gives 0.25 h.
                routes.get(N_rou_Active).ppms.get(r).t_pol = routes.get(N_rou_Active).ppms.get(r).S / V / 1000.; // время полёта в часах
            }

            // Passed legs are not summed, so remaining totals count only from the active waypoint
            // onward.
            if (r>=N_ppm_Active) { // накапливаем время и дальность до следующих ППМ
               t=t+routes.get(N_rou_Active).ppms.get(r).t_pol;
               d=d+routes.get(N_rou_Active).ppms.get(r).S;
            }
        }
        return bo_vibro;
    }

    void setW(){
        int i;
        // Finds the list row whose stored indicator type is 6 (ground speed); a row with no saved
        // setting defaults to its own index. If nothing matches or the row index is past the list,
        // the display is left unchanged.
        for (i=0; i<9; i++) if (Options.getInt(st_ind+i,i)==6) break;
        if (i>=listGPS.size()) return;
        
        HashMap<String, String> h=new HashMap();
        h.put("Z", getString(R.string.GPS_W)+" "+F.getV(this));
        h.put("S", s_dW);
        h.put("V", ""+Math.round(F.toV(cur_W,"m/s", F.getV(this))));
        listGPS.set(i, h);
        sa_GPS.notifyDataSetChanged();
    }}
