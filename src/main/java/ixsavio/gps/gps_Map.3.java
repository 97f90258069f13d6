package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

public class gps_Map extends Activity
                     implements
                     LocationListener,
                     GPS_ChangeLocationListener,
                     View.OnLongClickListener,
                     SensorEventListener,
                     GPS_NMEAListener
{

    private void initMapView() {
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);

        // Offline mode stops tile downloads, so the map uses only tiles already stored.
        if (Options.getBoolean("cbp_GPS_Offline", false))
            mapView.setUseDataConnection(false);
        else
            mapView.setUseDataConnection(true);

        mapView.getOverlays().add(new overlayLines());
        mapView.getOverlays().add(new overlayObj(this));
        mapView.getOverlays().add(new overlayRoute(this));
        mapView.getOverlays().add(new overlayInfo());

        // The map turns by -cur_K unless bo_sever is set, in which case north stays up.
        mapView.setMapOrientation( (float) (cur_K * (bo_sever ? 0 : -1)));
        setMapCenter();

        mapView.setOnTouchListener(new View.OnTouchListener() {
            float x_Down, y_Down;
            int dx_tap;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x_Down = event.getX();
                    y_Down = event.getY();
                    t_Down = System.currentTimeMillis();
                    dx_tap = Options.getInt("dX_Tap", 6);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The pan test needs movement of at least dx_tap on both axes, so a move along
                    // only one axis stays below the threshold and does nothing.
                    if (Math.abs(x_Down - event.getX()) < dx_tap || Math.abs(y_Down - event.getY()) < dx_tap) return false;
                    if (!bo_To_Fix && iv_To.getVisibility() != View.VISIBLE) {
                        iv_To.setVisibility(View.VISIBLE);
                        scr_FL.invalidate();
                        mapView.invalidate();

                        myToast.make_Red(v.getContext(), R.string.GPS_No_Privyaz, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap only if the finger moved less than dx_tap on both
                    // axes; any larger drift is treated as a map pan.
                    if (Math.abs(x_Down - event.getX()) >= dx_tap || Math.abs(y_Down - event.getY()) >= dx_tap) return false;
                    // With no navigation databases loaded there is nothing to search, so the tap
                    // is ignored.
                    if (nav_dbs == null) return false;

                    // A press held longer than 800 ms runs the long-press command from
                    // "control_long8" and skips the object search.
                    if (System.currentTimeMillis() - t_Down > 800) {
                        exe_Command(Options.getInt("control_long8", 31));
                        return false;
                    }

                    // From here the center point ccc is reused as scratch: setCoords overwrites it
                    // with each candidate's position, so it no longer holds the map center after
                    // the first candidate.
                    final GeoPoint ccc = (GeoPoint) mapView.getMapCenter();
                    GeoPoint tap_Gp = (GeoPoint) mapView.getProjection().fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                    double d = ccc.distanceTo(tap_Gp);
                    double br = ccc.bearingTo(tap_Gp);
                    // Tap point corrected for the map rotation
                    double to_Ccc = F.to360(br - mapView.getMapOrientation());
                    GeoPoint ttt = (GeoPoint) ccc.destinationPoint(d, to_Ccc);

                    final Context context = v.getContext();

                    // Half the screen diagonal in meters. Stepping that distance north, south,
                    // east and west from the center gives a box that contains the whole visible
                    // map whatever its rotation.
                    int r_Scr = ((GeoPoint)mapView.getProjection().getNorthEast()).distanceTo(mapView.getProjection().getSouthWest()) / 2;
                    double n = ccc.destinationPoint(r_Scr, 0).getLatitude();
                    double s = ccc.destinationPoint(r_Scr, 180).getLatitude();
                    double e = ccc.destinationPoint(r_Scr, 90).getLongitude();
                    double w = ccc.destinationPoint(r_Scr, 270).getLongitude();

                    // The hit radius is R_Tap percent of the half-diagonal. For example, a 20000 m
                    // half-diagonal and R_Tap = 10 give r_Tap = 2000 m, so the radius scales with
                    // the zoom.
                    int r_Tap = Math.round(r_Scr * Options.getInt("R_Tap", 10) / 100.0F);

                    String info;
                    Cursor csr_Tap;
                    ArrayList<HashMap<String, Object>> peregs = new ArrayList<>();

                    // Airports are searched only at or above their minimum zoom level; minZ_WP,
                    // minZ_Area, minZ_AW and minZ_OBST gate the other layers the same way.
                    if (mapView.getZoomLevel() >= minZ_AP) {
                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            // When bo_dbs is null every database is searched; otherwise only the
                            // ones flagged true. The array is read by database index.
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            info = "\n(" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";

                            // A west edge that is positive while the east edge is negative means
                            // the box crosses the 180 meridian, so the longitude test is split
                            // across the two sides.
                            if (w > 0 && e < 0)     // пересекаем 180 меридиан:
                                csr_Tap =
                                        nav_dbs.get(i_dbs).rawQuery(
                                            "SELECT _id, iD, Name, Town, Type, Usage, Lat, Lon, UTC FROM airports "
                                            + "WHERE lon_max > " + w + " OR lon_min < ? AND lat_max > ? AND lat_min < ?", new String[]{"" + e, "" + s, "" + n});
                            else csr_Tap =
                                    nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, iD, Name, Town, Type, Usage, Lat, Lon, UTC FROM airports "
                                        + "WHERE lon_max > " + w + " AND lon_min < ? AND lat_max > ? AND lat_min < ?", new String[]{"" + e, "" + s, "" + n});
                            if (csr_Tap.moveToFirst())
                                do {
                                    // Airports hidden by their Type and Usage settings are skipped
                                    // before the distance test.
                                    if (airport_not_Visible(csr_Tap.getString(4), csr_Tap.getString(5)))
                                        continue;
                                    ccc.setCoords(csr_Tap.getDouble(6), csr_Tap.getDouble(7));
                                    // The query only limits rows to the box; this distance test
                                    // limits hits to the circle of radius r_Tap around ttt.
                                    if (ttt.distanceTo(ccc) > r_Tap) continue;

                                    HashMap<String, Object> hm = new HashMap<>();

                                    // Какое имя выводить на экран?
                                    switch (Options.getInt("name_AP_to_PPM", 2)) {
                                        case 1:
                                            hm.put("Zag", csr_Tap.getString(2) + "-" + csr_Tap.getString(1));
                                            break;
                                        case 3:
                                            hm.put("Zag", csr_Tap.getString(1) + "-" + csr_Tap.getString(2));
                                            break;
                                        case 0:
                                            hm.put("Zag", csr_Tap.getString(2));
                                            break;
                                        default:
                                            hm.put("Zag", csr_Tap.getString(1));
                                    }
                                    hm.put("MK", "");
                                    hm.put("Inf", getString(R.string.GPS_Vid_AP)
                                            + ", Type: " + csr_Tap.getString(4)
                                            + (csr_Tap.getString(5).isEmpty() ? "" : ", Usage: " + csr_Tap.getString(5))
                                            + ", Name: " + csr_Tap.getString(2)
                                            + ", Town: " + csr_Tap.getString(3)
                                            + (csr_Tap.getString(8).isEmpty() ? "" : ", UTC: " + csr_Tap.getString(8))
                                            + info);
                                    hm.put("dbs", i_dbs);
                                    // Vid tells viewDialog_Obj which kind of object this is: 0
                                    // airport, 1 waypoint, 2 area, 3 route point, 4 hold pattern,
                                    // 5 ILS point, 6 or 7 label, 8 or 9 airway. Together with dbs
                                    // and Num it locates the record.
                                    hm.put("Vid", 0);
                                    hm.put("Num", csr_Tap.getInt(0));

                                    peregs.add(hm);

                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

////////////////////////////////////////////////////////////////////////WP///////////////////////////////
                    String use = (bo_WP[0] ? "Usage LIKE 'LO%' OR " : "")
                            + (bo_WP[1] ? "Usage LIKE 'HI%' OR " : "")
                            + (bo_WP[2] ? "Usage LIKE 'BOTH' OR " : "")
                            + (bo_WP[3] ? "Usage LIKE 'TERM%' OR " : "")
                            + (bo_WP[4] ? "Usage LIKE 'RNAV' OR " : "")
                            + (bo_WP[5] ? "Usage LIKE 'LAND' OR " : "");
                    // Each enabled flag adds a clause ending in " OR ". A length above 1 means at
                    // least one flag is set, and the trailing four characters " OR " are removed
                    // before the clauses are wrapped in parentheses.
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_WP) {
                        use = " AND (" + use.substring(0, use.length() - 4) + ")";

                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            info = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";

                            if (w > 0 && e < 0)     // пересекаем 180 меридиан:
                                csr_Tap = nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon, H FROM wps WHERE " +
                                            "Lat BETWEEN " + s + " AND " + n + " AND (Lon BETWEEN " + w + " AND 180 OR Lon BETWEEN -180 AND " + e + ")"
                                                + use,
                                        null);
                            else csr_Tap = nav_dbs.get(i_dbs).rawQuery(
                                        "SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon, H FROM wps WHERE " +
                                            "Lat BETWEEN " + s + " AND " + n + " AND Lon BETWEEN " + w + " AND " + e
                                                + use,
                                        null);
                            if (csr_Tap.moveToFirst())
                                do {
                                    // Entries whose Type contains TWPT are dropped unless bo_WP[6]
                                    // is set, and obstacles are shown only at minZ_OBST or closer.
                                    if (!bo_WP[6] && csr_Tap.getString(4).contains("TWPT")) continue;
                                    if (csr_Tap.getString(4).contains("OBST") && mapView.getZoomLevel() < minZ_OBST) continue;

                                    ccc.setCoords(csr_Tap.getDouble(6), csr_Tap.getDouble(7));

                                    if (ttt.distanceTo(ccc) > r_Tap) continue;

                                    HashMap<String, Object> hm = new HashMap<>();

                                    // The Sign column is used in the title only when it is not
                                    // empty; otherwise the title is the Name alone.
                                    if (!csr_Tap.getString(2).isEmpty())
                                        switch (Options.getInt("name_RNT_to_PPM", 0)) {
                                            case 1:
                                                hm.put("Zag", csr_Tap.getString(1) + "-" + csr_Tap.getString(2));
                                                break;
                                            case 2:
                                                hm.put("Zag", csr_Tap.getString(2));
                                                break;
                                            case 3:
                                                hm.put("Zag", csr_Tap.getString(2) + "-" + csr_Tap.getString(1));
                                                break;
                                            default:
                                                hm.put("Zag", csr_Tap.getString(1));
                                        }
                                    else hm.put("Zag", csr_Tap.getString(1));
                                    hm.put("MK", "");
                                    hm.put("Inf", getString(R.string.GPS_Vid_WP)
                                            + ", Name: " + csr_Tap.getString(1)
                                            + ", Type: " + csr_Tap.getString(4)
                                            + ", Usage: " + csr_Tap.getString(5)
                                            + (csr_Tap.getString(2).isEmpty() ? "" : ", Sign: " + csr_Tap.getString(2))
                                            + (csr_Tap.getString(3).isEmpty() ? "" : ", Freq: " + csr_Tap.getString(3))
                                            + info);
                                    hm.put("dbs", i_dbs);
                                    hm.put("Vid", 1);
                                    hm.put("Num", csr_Tap.getInt(0));

                                    peregs.add(hm);

                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

//////////////////////////////////////////////////////////////////////Areas///////////////////////////////
                    use = (bo_Area[0] ? "Type LIKE 'FI%' OR " : "")
                        + (bo_Area[1] ? "Type LIKE 'FV%' OR " : "")
                        + (bo_Area[2] ? "Type LIKE 'D%' OR " : "")
                        + (bo_Area[3] ? "Type LIKE 'P%' OR " : "")
                        + (bo_Area[4] ? "Type LIKE 'R%' OR " : "")
                        + (bo_Area[5] ? "Type LIKE 'M%' OR " : "")
                        + (bo_Area[6] ? "Type LIKE 'CTR' OR " : "")
                        + (bo_Area[7] ? "Type LIKE 'CTA' OR " : "")
                        + (bo_Area[8] ? "Type LIKE 'TMA' OR " : "")
                        + (bo_Area[9] ? "Type LIKE 'UN%' OR " : "")
                        + (bo_Area[10] ? "Type LIKE 'USER' OR " : "");
                    String sName;
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_Area) {
                        use = " AND (" + use.substring(0, use.length() - 4) + ")";

                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            sName = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";
                            Cursor
                                    csr_Areas =
                                    nav_dbs.get(i_dbs)
                                            .rawQuery("SELECT _id, Name, Type, Lat, Lon, lat_max, lat_min, lon_max, lon_min FROM areas WHERE "
                                                            + "lon_max > "
                                                            + w
                                                            + " AND lon_min < "
                                                            + e
                                                            + " AND lat_max > "
                                                            + s
                                                            + " AND lat_min < "
                                                            + n
                                                            + use,
                                                    null);
                            if (csr_Areas.moveToFirst())
                                do {
                                    ccc.setCoords(csr_Areas.getDouble(3), csr_Areas.getDouble(4));
                                    // An area is a hit if its reference point lies inside the
                                    // circle. Otherwise each boundary edge is tested against the
                                    // tap.
                                    if (ttt.distanceTo(ccc) < r_Tap) {
                                        HashMap<String, Object> hm = new HashMap<>();
                                        hm.put("Zag", csr_Areas.getString(1));
                                        hm.put("MK", "");
                                        hm.put("Inf",
                                                getString(R.string.GPS_Vid_Area) + ", Type: " + csr_Areas.getString(2) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 2);
                                        hm.put("Num", csr_Areas.getInt(0));

                                        peregs.add(hm);
                                    } else {
                                        csr_Tap =
                                                nav_dbs.get(i_dbs)
                                                        .rawQuery("SELECT Lat, Lon FROM areas_points" + " WHERE id_area = "
                                                                + csr_Areas.getString(0), null);
                                        if (csr_Tap.moveToFirst()) {
                                            GeoPoint rns1;
                                            do {
                                                // rns1 keeps the previous vertex, so each pass tests
                                                // the edge from rns1 to the new vertex in ccc.
                                                rns1 = new GeoPoint(ccc);
                                                ccc.setCoords(
                                                        csr_Tap.getDouble(0), csr_Tap.getDouble(1));
                                                if (ttt.distanceTo(ccc) < r_Tap) {
                                                    HashMap<String, Object> hm = new HashMap<>();
                                                    hm.put("Zag", csr_Areas.getString(1));
                                                    hm.put("MK", "");
                                                    hm.put("Inf",
                                                            getString(R.string.GPS_Vid_Area) + ", Type: " + csr_Areas.getString(2) + sName);
                                                    hm.put("dbs", i_dbs);
                                                    hm.put("Vid", 2);
                                                    hm.put("Num", csr_Areas.getInt(0));

                                                    peregs.add(hm);

                                                    // Jumping to the last row ends the vertex loop after
                                                    // the first hit, so each area is listed at most
                                                    // once.
                                                    csr_Tap.moveToLast();
                                                    continue;
                                                } else if (csr_Tap.getPosition() < 1) continue;
                                                // Quick reject: skip the edge when the tap lies
                                                // outside the box around both endpoints, widened by
                                                // r_Tap on each side.
                                                if (ttt.getLatitude() > Math.max(
                                                        (rns1.destinationPoint(r_Tap, 0))
                                                                .getLatitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 0))
                                                                .getLatitude())
                                                        || ttt.getLatitude()
                                                        < Math.min(
                                                        (rns1.destinationPoint(r_Tap, 180))
                                                                .getLatitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 180))
                                                                .getLatitude())
                                                        || ttt.getLongitude()
                                                        > Math.max(
                                                        (rns1.destinationPoint(r_Tap, 90))
                                                                .getLongitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 90))
                                                                .getLongitude())
                                                        || ttt.getLongitude()
                                                        < Math.min(
                                                        (rns1.destinationPoint(r_Tap, 270))
                                                                .getLongitude(),
                                                        (ccc.destinationPoint(
                                                                r_Tap, 270))
                                                                .getLongitude()))
                                                    continue;

                                                // Perpendicular distance from ttt to the line
                                                // through the edge: the distance from the start
                                                // point times the sine of the angle between the edge
                                                // and the direction to the tap. The box check above
                                                // keeps this to taps near the segment itself.
                                                double z_h =
                                                        Math.abs(
                                                                (rns1.distanceTo(ttt))
                                                                        * Math.sin(
                                                                        Math.toRadians(
                                                                                rns1.bearingTo(ttt)
                                                                                        - rns1.bearingTo(ccc))));
                                                if (z_h < r_Tap) {
                                                    HashMap<String, Object> hm = new HashMap<>();
                                                    hm.put("Zag", csr_Areas.getString(1));
                                                    hm.put("MK", "");
                                                    hm.put("Inf",
                                                            getString(R.string.GPS_Vid_Area)
                                                                    + ", Type: "
                                                                    + csr_Areas.getString(2)
                                                                    + sName);
                                                    hm.put("dbs", i_dbs);
                                                    hm.put("Vid", 2);
                                                    hm.put("Num", csr_Areas.getInt(0));

                                                    peregs.add(hm);

                                                    csr_Tap.moveToLast();
                                                }

                                            } while (csr_Tap.moveToNext());
                                        }
                                        csr_Tap.close();
                                    }
                                } while (csr_Areas.moveToNext());
                            csr_Areas.close();
                        }
                    }

///////////////////////////////////////////////////AWS///////////////////////////////
                    use = (bo_AW[0] ? "Usage LIKE 'LO%' OR " : "")
                            + (bo_AW[1] ? "Usage LIKE 'HI%' OR " : "")
                            + (bo_AW[2] ? "Usage LIKE 'BOTH' OR " : "")
                            + (bo_AW[3] ? "Usage LIKE 'ROU%' OR " : "")
                            + (bo_AW[4] ? "Usage LIKE 'USER' OR " : "");
                    if (use.length() > 1 && mapView.getZoomLevel() >= minZ_AW) {
                        // The leading ")" closes the last parenthesised condition of the airway
                        // query, which is left open in the SQL text.
                        use = ") AND (" + use.substring(0, use.length() - 4) + ")";
                        for (int i_dbs = 0; i_dbs < nav_dbs.size(); i_dbs++) {
                            if (bo_dbs != null && !bo_dbs[i_dbs]) continue;

                            sName = " (" + new File(nav_dbs.get(i_dbs).getPath()).getName() + ")";
                            csr_Tap =
                                    nav_dbs.get(i_dbs)
                                            // попадает хоть краем да в экран
                                            .rawQuery("SELECT _id, Name, Type, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE "
                                                    + "(Lon1 > " + w + " OR Lon2 >" + w
                                                    + ") AND (Lon1 < " + e + " OR Lon2 < " + e
                                                    + ") AND (Lat1 > " + s + " OR Lat2 > " + s
                                                    + ") AND (Lat1 < " + n + " OR Lat2 < " + n
                                                            + use, null);

                            if (csr_Tap.moveToFirst())
                                do {
                                    ccc.setCoords(csr_Tap.getDouble(7), csr_Tap.getDouble(8));
                                    GeoPoint rns1 = new GeoPoint(csr_Tap.getDouble(9), csr_Tap.getDouble(10));
                                    if (ttt.distanceTo(ccc) < r_Tap || ttt.distanceTo(rns1) < r_Tap)  // точно попали в круг
                                    {
                                        HashMap<String, Object> hm = new HashMap<>();

                                        hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(5) + "-" + csr_Tap.getString(6));
                                        hm.put("MK", "");
                                        hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                + ", Info: " + csr_Tap.getString(4)
                                                + ", Usage: " + csr_Tap.getString(3) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 8);
                                        hm.put("Num", csr_Tap.getInt(0));

                                        peregs.add(hm);

                                        // A Type above 1 also lists the reverse direction of the
                                        // airway (P2-P1) as a separate entry with Vid 9.
                                        if (csr_Tap.getInt(2) > 1) {
                                            hm = new HashMap<>();
                                            hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(6) + "-" + csr_Tap.getString(5));
                                            hm.put("MK", "");
                                            hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                    + ", Info: " + csr_Tap.getString(4)
                                                    + ", Usage: " + csr_Tap.getString(3) + sName);
                                            hm.put("dbs", i_dbs);
                                            hm.put("Vid", 9);
                                            hm.put("Num", csr_Tap.getInt(0));

                                            peregs.add(hm);
                                        }
                                        // An endpoint hit already listed this airway, so the
                                        // segment test is skipped.
                                        continue;
                                    }
                                    if (ttt.getLatitude() > Math.max(
                                            (rns1.destinationPoint(r_Tap, 0))
                                                    .getLatitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 0))
                                                    .getLatitude())
                                            || ttt.getLatitude()
                                            < Math.min(
                                            (rns1.destinationPoint(r_Tap, 180))
                                                    .getLatitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 180))
                                                    .getLatitude())
                                            || ttt.getLongitude()
                                            > Math.max(
                                            (rns1.destinationPoint(r_Tap, 90))
                                                    .getLongitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 90))
                                                    .getLongitude())
                                            || ttt.getLongitude()
                                            < Math.min(
                                            (rns1.destinationPoint(r_Tap, 270))
                                                    .getLongitude(),
                                            (ccc.destinationPoint(
                                                    r_Tap, 270))
                                                    .getLongitude()))
                                        continue;
                                    // Дальше идёт проверка дистанции от точки до отрезка
                                    double z_h =
                                            Math.abs(
                                            (rns1.distanceTo(ttt))
                                                    * Math.sin(
                                                    Math.toRadians(
                                                            rns1.bearingTo(ttt)
                                                                    - rns1.bearingTo(ccc))));
                                    if (z_h < r_Tap) {
                                        HashMap<String, Object> hm = new HashMap<>();

                                        hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(5) + "-" + csr_Tap.getString(6));
                                        hm.put("MK", "");
                                        hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                + ", Info: " + csr_Tap.getString(4)
                                                + ", Usage: " + csr_Tap.getString(3) + sName);
                                        hm.put("dbs", i_dbs);
                                        hm.put("Vid", 8);
                                        hm.put("Num", csr_Tap.getInt(0));

                                        peregs.add(hm);

                                        if (csr_Tap.getInt(2) > 1) {
                                            hm = new HashMap<>();
                                            hm.put("Zag", csr_Tap.getString(1) + " " + csr_Tap.getString(6) + "-" + csr_Tap.getString(5));
                                            hm.put("MK", "");
                                            hm.put("Inf", getString(R.string.GPS_Vid_AW)
                                                    + ", Info: " + csr_Tap.getString(4)
                                                    + ", Usage: " + csr_Tap.getString(3) + sName);
                                            hm.put("dbs", i_dbs);
                                            hm.put("Vid", 9);
                                            hm.put("Num", csr_Tap.getInt(0));

                                            peregs.add(hm);
                                        }
                                    }
                                } while (csr_Tap.moveToNext());
                            csr_Tap.close();
                        }
                    }

////////////////////////////////////////////////////Маршруты//////////////////////////////
                    if (routes.size() > 0)
                        for (int i_Rou = 0; i_Rou < routes.size(); i_Rou++) {
                            if (!routes.get(i_Rou).vis) continue;
                            // Unnamed routes are labelled by their first and last point names,
                            // which needs at least one point in ppms.
                            if (routes.get(i_Rou).name.length() > 0)
                                sName = "(" + new File(routes.get(i_Rou).name).getName() + ")";
                            else
                                sName = getString(R.string.without_Name) + "("
                                        + routes.get(i_Rou).ppms.get(0).Name
                                        + "-"
                                        + routes.get(i_Rou).ppms.get(routes.get(i_Rou).ppms.size() - 1).Name
                                        + ")";
                            for (int i_ppm = 0; i_ppm < routes.get(i_Rou).ppms.size(); i_ppm++) {

                                // A route point matches on either its main position GP or its
                                // optional extra position dop_GP.
                                if (routes.get(i_Rou).ppms.get(i_ppm).dop_GP != null
                                        && ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).dop_GP) < r_Tap
                                        || ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).GP) < r_Tap) {
                                    HashMap<String, Object> hm = new HashMap<>();

                                    hm.put("Zag", routes.get(i_Rou).ppms.get(i_ppm).Name);
                                    hm.put("MK", "");
                                    hm.put("Inf", "Type: " + getString(R.string.GPS_PPM_Type)
                                                    + ", \u2116: " + (i_ppm + 1)
                                                    + ", ROU: " + sName);
                                    hm.put("dbs", i_Rou);
                                    hm.put("Vid", 3);
                                    hm.put("Num", i_ppm);

                                    peregs.add(hm);
                                }

                                if (routes.get(i_Rou).ppms.get(i_ppm).labels == null) continue;
                                for (int i_lab = 0; i_lab < routes.get(i_Rou).ppms.get(i_ppm).labels.size(); i_lab++) {
                                    if (routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).GP == null
                                            || ttt.distanceTo(routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).GP
                                            ) > r_Tap) continue;
                                    HashMap<String, Object> hm = new HashMap<>();

                                    hm.put("Zag", routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Text_1
                                            .concat(" / ").concat(routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Text_2));
                                    hm.put("MK", "");
                                    hm.put("Inf","Type: ".concat(getString(R.string.GPS_tl_Label)).concat(": ")
                                            .concat(getResources().getStringArray(R.array.PPM_Label)
                                                    [routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).Type])
                                            .concat(", (").concat(getString(R.string.GPS_PPM_Type))
                                            .concat(": ").concat(routes.get(i_Rou).ppms.get(i_ppm).Name)
                                            .concat(", \u2116: " + (i_ppm + 1))
                                            .concat(", ROU: ").concat(sName).concat(")")
                                    );
                                    hm.put("dbs", i_Rou);
                                    // Labels with ppm_Vy store their own point number in n_ppm
                                    // (Vid 7); the others are found by point and label index, Num
                                    // and Num_d (Vid 6).
                                    if (routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).ppm_Vy) {
                                        hm.put("Vid", 7);
                                        hm.put("Num", routes.get(i_Rou).ppms.get(i_ppm).labels.get(i_lab).n_ppm);
                                    } else {
                                        hm.put("Vid", 6);
                                        hm.put("Num", i_ppm);
                                        hm.put("Num_d", i_lab);
                                    }

                                    peregs.add(hm);
                                }
                            }
                        }
////////////////////////////////////////////////Прямое (ДАП)//////////////////////////
                    if (dp_Route != null) {
                        sName = getString(R.string.st_MKzad_On).concat(" ");
                        sName += dp_Route.name.length() > 0 ? "(" + new File(dp_Route.name).getName() + ")"
                                        : getString(R.string.without_Name) + "("
                                                + dp_Route.ppms.get(0).Name
                                                + "-"
                                                + dp_Route.ppms.get(dp_Route.ppms.size() - 1).Name
                                                + ")";
                        for (int i_gp = 0; i_gp < dp_Route.GPs_LZP.size(); i_gp++) {
                            // A point of dp_Route.GPs_LZP is skipped when it is outside the
                            // radius, or when the active route point's own positions are already
                            // within the radius.
                            if (ttt.distanceTo(dp_Route.GPs_LZP.get(i_gp)) > r_Tap
                                    || routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).dop_GP != null
                                    && ttt.distanceTo(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).dop_GP) <= r_Tap
                                    && ttt.distanceTo(routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).GP) < r_Tap)
                                continue;

                            HashMap<String, Object> hm = new HashMap<>();

                            hm.put("Zag", routes.get(dp_Route.rou_Active).ppms.get(dp_Route.ppm_Active).Name);
                            hm.put("MK", "");
                            hm.put("Inf", "Type: ".concat(getString(R.string.GPS_PPM_Type))
                                    .concat(", \u2116: " + (dp_Route.ppm_Active + 1))
                                    .concat(", ROU: ").concat(sName));
                            hm.put("dbs", dp_Route.rou_Active);
                            hm.put("Vid", 3);
                            hm.put("Num", dp_Route.ppm_Active);

                            peregs.add(hm);

                            // One entry is enough for the direct route, so the search stops at its
                            // first matching point.
                            break;
                        }
                    }
////////////////////////////////////////////////Hold Pattern//////////////////////////
                    if (hp_Route != null)
                        for (int i_gp = 0; i_gp < hp_Route.GPs_LZP.size(); i_gp++) {
                            if (ttt.distanceTo(hp_Route.GPs_LZP.get(i_gp)) > r_Tap
                                    ) continue;

                            HashMap<String, Object> hm = new HashMap<>();

                            hm.put("Zag", hp_Route.name);
                            hm.put("MK", "");
                            hm.put("Inf", "Type: " + getString(R.string.GPS_Hold_Pattern));
                            // dbs is -1 for the hold pattern and -2 for the ILS route, since these
                            // do not belong to any entry of routes.
                            hm.put("dbs", -1);
                            hm.put("Vid", 4);
                            hm.put("Num", i_gp);

                            peregs.add(hm);

                            break;
                        }
///////////////////////////////////////////////////ILS//////////////////////////////////
                    if (ils_Route != null) {
                        sName = ils_Route.name.length() > 0 ? new File(ils_Route.name).getName() :
                                ils_Route.ppms.get(ils_Route.ppms.size() - 1).Name
                                        + "-" + getString(R.string.st_VPP)
                                        + ils_Route.ppms.get(ils_Route.ppms.size() - 1).th;
                        for (int i_gp = 0; i_gp < ils_Route.ppms.size(); i_gp++) {
                            if (ils_Route.ppms.get(i_gp).dop_GP != null
                                    && ttt.distanceTo(ils_Route.ppms.get(i_gp).dop_GP) < r_Tap
                                    || ttt.distanceTo(ils_Route.ppms.get(i_gp).GP) < r_Tap) {
                                HashMap<String, Object> hm = new HashMap<>();

                                hm.put("Zag", ils_Route.ppms.get(i_gp).Name);
                                hm.put("MK", "");
                                hm.put("Inf", "Type: ".concat(getString(R.string.GPS_PPM_Type))
                                        .concat(", \u2116: " + (i_gp + 1))
                                        .concat(", SID: ").concat(sName));
                                hm.put("dbs", -2);
                                hm.put("Vid", 5);
                                hm.put("Num", i_gp);

                                peregs.add(hm);
                            }

                            if (ils_Route.ppms.get(i_gp).labels == null) continue;
                            for (int i_lab = 0; i_lab < ils_Route.ppms.get(i_gp).labels.size(); i_lab++) {
                                if (ils_Route.ppms.get(i_gp).labels.get(i_lab).GP == null
                                        || ttt.distanceTo(ils_Route.ppms.get(i_gp).labels.get(i_lab).GP
                                ) > r_Tap) continue;
                                HashMap<String, Object> hm = new HashMap<>();

                                hm.put("Zag", ils_Route.ppms.get(i_gp).labels.get(i_lab).Text_1
                                        .concat(" / ").concat(ils_Route.ppms.get(i_gp).labels.get(i_lab).Text_2));
                                hm.put("MK", "");
                                hm.put("Inf","Type: ".concat(getString(R.string.GPS_tl_Label)).concat(": ")
                                        .concat(getResources().getStringArray(R.array.PPM_Label)
                                                [ils_Route.ppms.get(i_gp).labels.get(i_lab).Type])
                                        .concat(", (").concat(getString(R.string.GPS_PPM_Type))
                                        .concat(": ").concat(ils_Route.ppms.get(i_gp).Name)
                                        .concat(", \u2116: " + (i_gp + 1))
                                        .concat(", ROU: ").concat(sName).concat(")")
                                );
                                hm.put("dbs", -2);
                                if (ils_Route.ppms.get(i_gp).labels.get(i_lab).ppm_Vy) {
                                    hm.put("Vid", 7);
                                    hm.put("Num", ils_Route.ppms.get(i_gp).labels.get(i_lab).n_ppm);
                                } else {
                                    hm.put("Vid", 6);
                                    hm.put("Num", i_gp);
                                    hm.put("Num_d", i_lab);
                                }

                                peregs.add(hm);
                            }
                        }
                    }
                    SimpleAdapter impr = new SimpleAdapter(context,
                            peregs,
                            R.layout.item_wp_gps,
                            new String[]{"Zag", "MK", "Inf"},
                            new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}
                    );
                    // Several hits open a chooser list. One hit opens its dialog directly. No hit
                    // runs the short-tap command from "control_short8".
                    if (peregs.size() > 1)
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.GPS_Tap)
                                .setAdapter(impr, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ixsavio.gps.gps_Map.this.viewDialog_Obj(peregs.get(which));
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    else if (peregs.size() > 0) viewDialog_Obj(peregs.get(0));

                    else exe_Command(Options.getInt("control_short8", 45));
                }

                // Returning false lets the MapView also handle every event, so panning and zooming
                // keep working.
                return false;
            }
        });

    }

    public static int minZ_AP = 7;
    public static int minZ_WP = 9;
    public static int minZ_AW = 8;
    public static int minZ_Area = 8;
    public static int minZ_OBST = 11;
    public static boolean[] bo_dbs;
    public static boolean[] bo_WP;
    public static boolean[] bo_Area;
    public static boolean[] bo_AW;
    public static ArrayList<ROUTE> routes = new ArrayList<>();
    public static ROUTE dp_Route;
    public static ROUTE ils_Route;
    public static ROUTE hp_Route;
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static boolean bo_sever = false;
    public static boolean bo_To_Fix = false;
    public static double cur_K;    // Угол развортота экрана
    SharedPreferences Options;
    public ImageView iv_To;
    public MapView mapView;
    public Screen_FL scr_FL;
    long t_Down = 0L;
}
