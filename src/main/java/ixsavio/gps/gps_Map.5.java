package ixsavio.gps;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.view.View;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener,
        SensorEventListener, GPS_NMEAListener {

    public static GeoPoint cur_GP = new GeoPoint(55.754, 37.62);
    public static long cur_T_mc;
    public static double cur_W, cur_K, cur_H, cur_H_bar, dH;
    public static int type_H, N_rou_Active = -1, N_ppm_Active;
    public static Location simLoc;
    public static SQLiteDatabase trk_cache, xron_time;
    ContentValues cv_trk = new ContentValues();

    public static boolean[] bo_dbs;
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static ArrayList<ROUTE> routes = new ArrayList<ROUTE>();

    // Ближайший аэродром (в пределах 12 км) по включённым навигационным БД
    String get_Near_AP() {
        if (nav_dbs == null || nav_dbs.size() < 1) return "";
        // Search box of 9300 m each way from the current position. Its corners lie about 13 150 m
        // away, beyond the 12 000 m limit, so mind trims them.
        double lat_max = cur_GP.destinationPoint(9300, 0).getLatitude(),
                lat_min = cur_GP.destinationPoint(9300, 180).getLatitude(),
                lon_max = cur_GP.destinationPoint(9300, 90).getLongitude(),
                lon_min = cur_GP.destinationPoint(9300, 270).getLongitude();

        Cursor curr;
        String re = "";
        int s, mind = 12000;
        // A null bo_dbs searches every database. Otherwise it must have at least as many entries
        // as nav_dbs.
        for (int j = 0; j < nav_dbs.size(); j++) if (bo_dbs == null || bo_dbs[j]) {
            // переход через 180-й меридиан
            if (lon_min > 0 && lon_max < 0)
                curr = nav_dbs.get(j).rawQuery("SELECT iD, Name, Lat, Lon FROM airports WHERE Lon > " +
                        lon_min + " OR Lon < " + lon_max + " AND Lat > " + lat_min + " AND Lat < " + lat_max, null);
            else
                curr = nav_dbs.get(j).rawQuery("SELECT iD, Name, Lat, Lon FROM airports WHERE Lon > " +
                        lon_min + " AND Lon < " + lon_max + " AND Lat > " + lat_min + " AND Lat < " + lat_max, null);

            if (curr.moveToFirst()) {
                do {
                    s = cur_GP.distanceTo(curr.getDouble(2), curr.getDouble(3));
                    if (s < mind) {
                        mind = s;
                        // Result looks like "iD (Name)". It stays empty when nothing lies within
                        // 12 000 m.
                        re = curr.getString(0).concat(" (").concat(curr.getString(1)).concat(")");
                    }
                } while (curr.moveToNext());
            }
            curr.close();
        }
        return re;
    }

    GeoPoint last_GP_trk = new GeoPoint(0, 0);
    public static double get_Hours(long mc_time) {
        // Wraps to the hour of the day as a fraction, so 24 h becomes 0. For example, 3 723 500 ms
        // gives 1 + 2/60 + 3/3600 + 500/3600000 ≈ 1.034306.
        return ((mc_time / 3600000) % 24) + (((mc_time / 60000) % 60) / 60.0) + ((mc_time / 1000) % 60) / 3600D + (mc_time % 1000) / 3600000D;
    }

    public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    int xron_Vzl_dt = 20;
    // type_trk - запись текущей позиции в track, иначе запись в xron с типом type
    void rec_DB_trk_Or_xron(boolean type_trk, int type) {
        // cv_trk is shared between track and xron rows, so values from the previous row are
        // cleared first.
        cv_trk.clear();

        if (type_trk) {
            // Altitude of last_GP_trk holds the time of the previous track point, not a height. 0
            // means no point has been written yet, so the first row gets last_Lat/last_Lon equal
            // to its own position.
            if (last_GP_trk.getAltitude() == 0) {
                last_GP_trk.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
                last_GP_trk.setAltitude(cur_T_mc);
            }
            cv_trk.put("last_Lat", last_GP_trk.getLatitude());
            cv_trk.put("last_Lon", last_GP_trk.getLongitude());

            cv_trk.put("Lat", simLoc.getLatitude());
            cv_trk.put("Lon", simLoc.getLongitude());
            cv_trk.put("W", F.RoundToStr(cur_W, 10));
            cv_trk.put("K", String.valueOf(Math.round(cur_K)));
            cv_trk.put("H", String.valueOf(Math.round(cur_H)));
            // Takes the zone's raw offset off the local time so the default-zone formatter prints
            // the UTC time that the trailing 'Z' claims.
            cv_trk.put("UTC", df_Track.format(cur_T_mc - TimeZone.getDefault().getRawOffset()));
            trk_cache.insert("trk", null, cv_trk);
            // The point just written becomes the "last" point for the next row, with its time
            // stored in the altitude.
            last_GP_trk.setCoords(simLoc.getLatitude(), simLoc.getLongitude());
            last_GP_trk.setAltitude(cur_T_mc);

        } else {
            if (xron_time == null) return;

            cv_trk.put("Type", type);
            switch (type) {
                case 0: // время минус xron_Vzl_dt, ближайший аэродром
                    cv_trk.put("Time", cur_T_mc - xron_Vzl_dt);
                    cv_trk.put("Info", get_Near_AP());
                    break;
                case 1: // время плюс xron_Vzl_dt, ближайший аэродром
                    cv_trk.put("Time", cur_T_mc + xron_Vzl_dt);
                    cv_trk.put("Info", get_Near_AP());
                    break;
                case 2: // имя активного ППМ активного маршрута
                    cv_trk.put("Time", cur_T_mc);
                    // Needs N_rou_Active and N_ppm_Active to point at an existing route and point.
                    // The default -1 would throw here.
                    cv_trk.put("Info", routes.get(N_rou_Active).ppms.get(N_ppm_Active).Name);
                    break;
                default:
                    cv_trk.put("Time", cur_T_mc);
                    cv_trk.put("Info", "");
                    break;
            }
            cv_trk.put("Lat", simLoc.getLatitude());
            cv_trk.put("Lon", simLoc.getLongitude());
            cv_trk.put("W", cur_W);
            cv_trk.put("K", cur_K);
            // When type_H is 2 or more, the barometric height is used. The dH correction is added
            // either way.
            cv_trk.put("H", ((type_H >= 2 ? cur_H_bar : cur_H) + dH));

            xron_time.insert("xron", null, cv_trk);
        }
    }
}
