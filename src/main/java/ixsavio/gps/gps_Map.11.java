package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Lock_WP;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_Fly_MK_zad;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Save_List;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;

public class gps_Map extends Activity implements
        LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener, SensorEventListener, GPS_NMEAListener {

    public static boolean[] bo_Lock_WP;

    public static Location simLoc;
    public static boolean bo_simTimer = false;

    public static double cur_Acc = 9999;
    public static int useSats;
    int visSats = 0;
    public static double cur_T_hour = -1; //текущее время в часах от начала суток
    public static int f_Time = 3;
    public static int N_rou_Active = -1, N_ppm_Active, R_Orbita;
    public static double cur_K = 0, dM = 0, cur_W = 0;
    public static ArrayList<ROUTE> routes = new ArrayList<>();
    public static ROUTE dp_Route = null, hp_Route = null, ils_Route = null;
    public static ArrayList<ZAKREP> zakrep = new ArrayList<>();
    public static PPM ppm_end = new PPM();
    static ArrayAdapter<String> aa_ILS;
    public ImageView iv_PPM_Minus, iv_PPM_Plus;
    public MapView mapView;
    public TextView tv_LBU_L;
    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);
    public LocationManager LM_gps = null;
    ListView lv_ILS;
    GpsStatus.NmeaListener nmeaReceived;
    GpsStatus.Listener gpsStatus;
    OnNmeaMessageListener nmeaMessage;
    GnssStatus.Callback gnssStatus;
    TextView tv_Sat, tv_Info, tv_Title;
    TextView tv_Scale;
    public EXT_GPS ext_GPS = null;
    SharedPreferences Options;
    GridView gv_GPS;
    private ArrayList<SPUTNIK> sputniki;
    public static int dist_Scr;
    public static String list_name = "";
    public static String nameMap = "";
    frag_Dialog_Sputnik f_d_Sputnik = new frag_Dialog_Sputnik();

    private void showPopupMenu_Zakrep(View v, final int pos) {
        PopupMenu popup_menu = new PopupMenu(this, v);
        popup_menu.inflate(R.menu.popup_zakrep);
        // With fewer than two pinned points and more than one ILS list entry, the info and
        // delete-all items are hidden.
        if (zakrep.size() < 2 && aa_ILS.getCount() > 1) {
            popup_menu.getMenu().findItem(R.id.menu_info).setVisible(false);
            popup_menu.getMenu().findItem(R.id.menu_del_all).setVisible(false);
        }
        popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_info:
                        // PP is the bearing to the pinned point corrected by dM, kept in 0..360;
                        // the reverse bearing is PP + 180, e.g. PP 30 gives 210.
                        double PP = F.to360(cur_GP.bearingTo(zakrep.get(pos).GP) - dM);
                        double DD = cur_GP.distanceTo(zakrep.get(pos).GP);
                        String str_t = (bo_Lock_WP[0] ? zakrep.get(pos).get_Name() + "\n" : "")
                                + (bo_Lock_WP[1] ? v.getContext().getString(R.string.st_PP) + Math.round(PP) + "°\n" : "")
                                + (bo_Lock_WP[2] ? v.getContext().getString(R.string.st_OP) + Math.round(F.to360(PP + 180)) + "°\n" : "");
                        // RR is the angle from current heading to the point; below 180 it is shown
                        // as right, otherwise as left 360 - RR, e.g. RR 300 gives left 60.
                        double RR = F.to360(PP - cur_K);
                        if (RR < 180)
                            str_t = str_t + (bo_Lock_WP[3] ? v.getContext().getString(R.string.st_KU) + v.getContext().getString(R.string.GPS_st_R) + Math.round(RR) + "°\n" : "");
                        else
                            str_t = str_t + (bo_Lock_WP[3] ? v.getContext().getString(R.string.st_KU) + v.getContext().getString(R.string.GPS_st_L) + Math.round(360 - RR) + "°\n" : "");
                        // Speeds below 2 count as no movement, and then the stored default speed
                        // from the options is used; the same happens when that default is forced.
                        double WW = cur_W;
                        if (WW < 2 || Options.getBoolean("lock_WP_Use_Default_W", false))
                            WW = Options.getFloat("lock_WP_W", 0f);
                        // Distance is shown in km to one decimal; time to go is DD / WW / 3600
                        // hours, so WW is taken as metres per second.
                        str_t +=
                                (bo_Lock_WP[4] ? "D=" + F.Round((DD / 1000d), 10) + "\n" : "") +
                                        (bo_Lock_WP[5] && WW > 2 ? "t=" + F.TimeToStr((DD / WW / 3600d), f_Time) : "");
                        if (bo_Lock_WP[6] && WW > 2) {
                            // Arrival time is current hour plus time to go, reduced below 24, e.g.
                            // 23.5 + 1.0 gives 0.5. A negative cur_T_hour (no time yet) is not
                            // corrected.
                            double TT = cur_T_hour + DD / WW / 3600d;
                            while (TT >= 24 )
                                TT-=24;
                            str_t += "T=" + F.TimeToStr(TT, f_Time);
                            }

                        new AlertDialog.Builder(v.getContext())
                                .setTitle(R.string.st_Info)
                                .setMessage(str_t)
                                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        // Returns before the shared invalidate, because the info item changes
                        // nothing on the map.
                        return true;
                    case R.id.menu_mk_zad:
                        ppm_end.Name = zakrep.get(pos).get_Name();
                        ppm_end.GP = new GeoPoint(zakrep.get(pos).GP);
                        frag_Dialog_Fly_MK_zad dg_FMK = new frag_Dialog_Fly_MK_zad();
                        dg_FMK.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        break;
                    case R.id.menu_opt:
                        frag_Dialog_Lock_WP dg3 = new frag_Dialog_Lock_WP();
                        dg3.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Lock_WP");
                        break;
                    // Removing the last pinned point also clears the list name and the ILS
                    // adapter, so a later save starts without a name.
                    case R.id.menu_del:
                        zakrep.remove(pos);
                        if (zakrep.size() < 1) {
                            list_name = "";
                            aa_ILS.clear();
                        }
                        break;
                    case R.id.menu_del_all:
                        exe_Command(95);
                        break;
                    case R.id.menu_save:
                        frag_Dialog_Save_List.init(list_name);
                        frag_Dialog_Save_List dg_Save_List = new frag_Dialog_Save_List();
                        dg_Save_List.show(gps_Map.this.getFragmentManager(), "frag_Dialog_Save_List");
                        break;
                    default:
                        return false;
                } //end switch
                mapView.invalidate();
                return true;
            }
        });
        popup_menu.show();
    }

    /**
     * Removes listeners through the same API branch that registered them, then clears LM_gps so a
     * second call returns at once.
     */
    void stopInternalGPS() {
        if (LM_gps == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LM_gps.unregisterGnssStatusCallback(gnssStatus);
            LM_gps.removeNmeaListener(nmeaMessage);
        } else {
            LM_gps.removeGpsStatusListener(gpsStatus);
            LM_gps.removeNmeaListener(nmeaReceived);
        }
        LM_gps.removeUpdates(this);
        LM_gps = null;
    }

    /**
     * Does nothing while an external receiver reports it is working, so the two position sources
     * never feed the activity at once.
     */
    void activateInternalGPS() {
        if (ext_GPS != null && ext_GPS.work) return;
        LM_gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (LM_gps == null) return;
        try {
            // From Android N the GNSS callback and OnNmeaMessageListener are used; older versions
            // use the GpsStatus listeners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gnssStatus = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        int ss;
                        try {
                            // getSatelliteCount counts every satellite the status reports, used in
                            // the fix or not; useSats counts only those with usedInFix.
                            visSats = status.getSatelliteCount();
                            useSats = 0;
                            if (sputniki != null) sputniki.clear();
                            else sputniki = new ArrayList<>();
                            for (ss = 0; ss < visSats; ss++) {
                                if (status.usedInFix(ss)) useSats++;
                                sputniki.add(new SPUTNIK(status.getSvid(ss), status.getConstellationType(ss),
                                        Math.round(status.getCn0DbHz(ss)), Math.round(status.getAzimuthDegrees(ss)),
                                        Math.round(status.getElevationDegrees(ss)), status.usedInFix(ss)));
                            }
                            // The satellite dialog gets data only while it is showing; the lists
                            // are still rebuilt on every event.
                            if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                                f_d_Sputnik.put_Data_To_Adapter(sputniki);
                        } catch (Exception e) {
                            cur_Acc = 9999d;
                        }
                    }
                };
                nmeaMessage = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String s, long l) {
                        if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                            f_d_Sputnik.put_NMEA_To_Adapter(s.trim());
                    }
                };
                LM_gps.registerGnssStatusCallback(gnssStatus);
                LM_gps.addNmeaListener(nmeaMessage);
            } else {
                gpsStatus = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int NEvent) {
                        if (NEvent == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                            try {
                                visSats = 0;
                                useSats = 0;
                                if (sputniki != null) sputniki.clear();
                                else sputniki = new ArrayList<>();
                                for (GpsSatellite sat : LM_gps.getGpsStatus(null).getSatellites()) {
                                    visSats++;
                                    if (sat.usedInFix()) useSats++;
                                    // The older API gives no constellation type, so it is taken
                                    // from the PRN: below 64 gives type 1, anything else type 3.
                                    sputniki.add(new SPUTNIK(sat.getPrn(), (sat.getPrn() < 64 ? 1 : 3),
                                            Math.round(sat.getSnr()), Math.round(sat.getAzimuth()),
                                            Math.round(sat.getElevation()), sat.usedInFix()));
                                }
                                if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                                    f_d_Sputnik.put_Data_To_Adapter(sputniki);
                            } catch (SecurityException e) {
                                cur_Acc = 9999d;
                            } catch (Exception e) {
                                cur_Acc = 9999d;
                            }
                        }
                    }
                };
                nmeaReceived = new GpsStatus.NmeaListener() {
                    @Override
                    public void onNmeaReceived(long l, String s) {
                        if (f_d_Sputnik != null && f_d_Sputnik.getDialog() != null && f_d_Sputnik.getDialog().isShowing())
                            f_d_Sputnik.put_NMEA_To_Adapter(s.trim());
                    }
                };
                LM_gps.addGpsStatusListener(gpsStatus);
                LM_gps.addNmeaListener(nmeaReceived);
            }
            // Updates are requested only from providers that are both present and enabled; the
            // same interval setting (500 ms by default) and a zero minimum distance apply to both
            // GPS and network.
            if (!createGpsDisabledAlert()) {
                if (LM_gps.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                        LM_gps.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    LM_gps.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            Options.getInt("GPS_Freq_Update", 500), 0, this);
                if (LM_gps.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                        LM_gps.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    LM_gps.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            Options.getInt("GPS_Freq_Update", 500), 0, this);
                // A last known fix is copied into simLoc only when the simulation timer is off,
                // and the method returns early; otherwise simLoc falls through to the current map
                // point.
                if (!bo_simTimer) {
                    Location last_Loc = LM_gps.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (last_Loc != null) {
                        simLoc.set(last_Loc);
                        return;
                    }
                }
            }
            // Reached when the disabled alert was shown, when simulation is on, or when no passive
            // fix exists; simLoc must already be non-null here.
            simLoc.setLatitude(cur_GP.getLatitude());
            simLoc.setLongitude(cur_GP.getLongitude());
        } catch (SecurityException e) {
            // Without location permission the manager is dropped, so stopInternalGPS later does
            // nothing instead of unregistering listeners that were never added.
            LM_gps = null;
        }
    }

    public void setTitleText() {
        StringBuilder title = null;
        if (Options.getBoolean("GPS_Title_Route", true)) {
            if (N_rou_Active > -1) {
                title = new StringBuilder("ROU: ");
                // In orbit mode with a route of fewer than two points, the title shows that single
                // point's name instead of the route file name.
                if( R_Orbita > 0 && routes.get(N_rou_Active).ppms.size() < 2){
                    title.append(routes.get(N_rou_Active).ppms.get(0).Name);
                }else
                title.append(routes.get(N_rou_Active).name.length() > 0 ? new File(routes.get(N_rou_Active).name).getName() : getString(R.string.without_Name));
            }else
            if (dp_Route != null) {
                title = new StringBuilder(getString(R.string.st_MKzad_On));
                title.append(": ");
                // The direct-to title indexes the full routes list via dp_Route.rou_Active and
                // ppm_Active, not dp_Route's own points.
                title.append(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).Name);
            }else
            if (hp_Route != null) {
                title = new StringBuilder(getString(R.string.GPS_Hold_Pattern));
                title.append(": ");
                title.append(hp_Route.name);
            }else
            if (ils_Route != null) {
                title = new StringBuilder("SID: ");
                if (ils_Route.name.isEmpty()) {
                    title.append(ils_Route.ppms.get(ils_Route.ppms.size() - 1).Name);
                    title.append("-");
                    title.append(getString(R.string.st_VPP));
                    title.append(ils_Route.ppms.get(ils_Route.ppms.size() - 1).th);
                } else {
                    title.append(new File(ils_Route.name).getName());
                }
            }
        } else {
            // Without the route title option, every branch indexes its points with the same
            // N_ppm_Active, which must be in range for the active route.
            if (N_rou_Active > -1) {
                title = new StringBuilder(routes.get(N_rou_Active).ppms.get(N_ppm_Active).Name);
            } else if (dp_Route != null) {
                title = new StringBuilder(dp_Route.ppms.get(N_ppm_Active).Name);
            } else if (hp_Route != null) {
                title = new StringBuilder(hp_Route.name);
            } else if (ils_Route != null) {
                title = new StringBuilder(ils_Route.ppms.get(N_ppm_Active).Name);
            }
            if (title != null) title.insert(0, ": ").insert(0, getString(R.string.GPS_PPM_Type));
        }
        // When no route of any kind is active, the title falls back to the map file name.
        if (title == null) {
            title = new StringBuilder("MAP: ");
            title.append(new File(nameMap).getName());
        }
        if (tv_Title != null) {
            tv_Title.setText(title.toString());
        } else
            setTitle(title);
    }

    public void load_nav_dbs() {
        Bundle extras = new Bundle();
        extras.putBoolean("nav", true);
        extras.putBoolean("alt", true);
        extras.putBoolean("AP", true);
        extras.putBoolean("WP", true);
        extras.putBoolean("Area", true);
        frag_Dialog_Load_Objects.init(extras);
        frag_Dialog_Load_Objects dg_LO = new frag_Dialog_Load_Objects();
        dg_LO.show(this.getFragmentManager(), "frag_Dialog_Load_Objects");
    }

    public void setMapCenter() {
        // The map centre is moved dist_Scr metres ahead of the position along the current course,
        // so more of the map lies in front.
        mapView.getController().setCenter(cur_GP.destinationPoint(dist_Scr, cur_K));
    }

    int max_Height_ILS = 0;

    /**
     * Sizes the ILS list to its widest item and to the total item height, capped by the space left
     * beside the other controls.
     */
    void setWrapWidthILS() {
        int max_Width_ILS = 0, cur_Height = 0, cur_Width, margins = Math.round(2 * getResources().getDisplayMetrics().density);
        //Высоту установим только в первый раз
        if (max_Height_ILS < 1)
            max_Height_ILS = mapView.getMeasuredHeight() - (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : gv_GPS.getMeasuredHeight()) - tv_LBU_L.getMeasuredHeight() -
                    tv_Scale.getMeasuredHeight() - tv_Sat.getMeasuredHeight() - iv_PPM_Minus.getMeasuredHeight() - iv_PPM_Plus.getMeasuredHeight() - tv_Info.getMeasuredHeight() - 4 * margins;
        LinearLayout wrapper = new LinearLayout(this);
        for (int j = 0; j < aa_ILS.getCount(); j++) {
            View childView = aa_ILS.getView(j, null, wrapper);
            // measure(0, 0) passes unspecified specs, so each item reports its natural width.
            childView.measure(0, 0);
            //crutch для расчета адаптивной ширины
            cur_Width = childView.getMeasuredWidth();
            if (cur_Width > max_Width_ILS) max_Width_ILS = cur_Width;
            // One margin is added per item, and the last one is taken back when the list fits,
            // e.g. 3 items of 40 with margin 4 give 132 - 4 = 128.
            cur_Height += childView.getMeasuredHeight() + margins;
        }
        if (lv_ILS != null) {
            lv_ILS.getLayoutParams().width = max_Width_ILS;
            if (cur_Height > max_Height_ILS)
                lv_ILS.getLayoutParams().height = max_Height_ILS;
            else
                lv_ILS.getLayoutParams().height = cur_Height - margins;
        }
    }

}
