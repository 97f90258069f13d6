/*
 * An osmdroid overlay that, on each non-shadow draw, can paint a cross over the whole view and can
 * paint either minute ticks or distance ticks along the vertical screen axis. It also fills text
 * views on the hosting gps_Map activity: scale, position and route name, FL, turn radius, course
 * offset, wind and time. It reads its inputs from static fields of gps_Map and from
 * IxsaVio.Options. It writes results back into static fields: dist_All_Scr, dA_2,
 * gps_Map.dist_Scr, H_rel, dH and dM. The MapView's context must be a gps_Map, because every
 * access casts it.
 */
package ixsavio.gps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.ras.dA;

/**
 * The static fields are shared by every instance and are written during draw, so the last drawn
 * overlay sets their values.
 */
public class overlayInfo extends Overlay {
    /**
     * North-south span of the visible map in whole metres, measured between the latitudes of the
     * north-east and south-west corners.
     */
    static int dist_All_Scr;
    /**
     * w2 is half the view width. h2 is the view height times scr_Down and is the pixel row where
     * both tick ladders start. Both are set only while h2 is below 1.
     */
    public static int w2, h2;
    /**
     * Format selector passed to F.GeoPointToStr when the current position is printed.
     */
    static int GP_format = 1;
    /**
     * Holds dA.get_dA(GP_opor, cur_GP), or 0 when GP_opor is null. It is added to every course
     * value shown in tv_dM and to the course given to setCourse.
     */
    public static double dA_2;
    /**
     * One Paint is reused for the cross, the ticks and the labels, so each block sets colour,
     * stroke width and text size again before drawing.
     */
    private Paint paint = new Paint();
    /**
     * One builder is reused for tv_Info, tv_FL and tv_R, which is why it is emptied with
     * setLength(0) before each use.
     */
    private StringBuilder sb_Info;
    private static final String s_FL = "FL";
    private static final String s_R = "R";

    overlayInfo() {
        // Antialiasing smooths the diagonal cross lines and the rotated labels.
        paint.setAntiAlias(true);
        sb_Info = new StringBuilder();
    }

    @Override
    public void draw(Canvas canvas, final MapView mapView, boolean shadow) {
        // Only the non-shadow pass does work, so the drawing and the text-view updates are not
        // done twice in one cycle.
        if (shadow) return;
        final Projection pr = mapView.getProjection();

        // For example, a 720x1000 view with scr_Down 0.7 gives w2 = 360 and h2 = 700. Once h2 is
        // at least 1, later size changes leave both values as they are.
        if (h2 < 1) {
            w2 = mapView.getWidth() >> 1;
            h2 = Math.round(mapView.getHeight() * ((gps_Map) mapView.getContext()).scr_Down);
        }

        // The corners are cast to GeoPoint because their longitudes are overwritten below.
        GeoPoint gp1 = (GeoPoint) pr.getNorthEast();
        GeoPoint gp2 = (GeoPoint) pr.getSouthWest();

        //крестик при плохом качестве - по всему экрану
        if (gps_Map.cur_Acc > gps_Map.max_Acc && gps_Map.show_krest) {
            // The cross is shown only when cur_Acc exceeds max_Acc and show_krest is on. The
            // colour comes from an option and defaults to translucent red.
            paint.setColor(IxsaVio.Options.getInt("color_Krest_poor_GPS", 0xB0FF2020));
            paint.setStrokeWidth(Screen_FL.diagonal / 30f);
            Point p1 = pr.toPixels(gp1, null);
            Point p2 = pr.toPixels(gp2, null);
            // The two lines join opposite corners of the visible area, which forms a full-screen
            // X.
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            canvas.drawLine(p1.x, p2.y, p2.x, p1.y, paint);
        }

        // vertical screen distance measured along the current longitude
        gp1.setLongitude(gps_Map.cur_GP.getLongitude());
        gp2.setLongitude(gps_Map.cur_GP.getLongitude());
        // distanceTo returns metres, and the result is truncated to an int here.
        dist_All_Scr = gp1.distanceTo(gp2);
        // This is the distance covered by the h2 pixels above the reference row. For example, 5000
        // m with scr_Down 0.7 gives 3500 m.
        double dist_scaled = dist_All_Scr * ((gps_Map) mapView.getContext()).scr_Down;

        // Distance from the geographic point under pixel (w2, h2) to the map centre.
        gps_Map.dist_Scr = ((GeoPoint) mapView.getProjection().fromPixels(w2, h2)).distanceTo(mapView.getMapCenter());

        if (((gps_Map) mapView.getContext()).tv_Scale.getVisibility() == View.VISIBLE) {
            // With scale_OSM set, the label shows the zoom level, plus "(A)" while auto_zoom is
            // on. Otherwise it shows a distance.
            if (gps_Map.scale_OSM) {
                ((gps_Map) mapView.getContext()).tv_Scale.setText(
                        String.format(Locale.ROOT, ((gps_Map) mapView.getContext()).auto_zoom ? "Z-%d(A)" : "Z-%d", mapView.getZoomLevel()));
            } else {
                // A value below 1 is shown as F.Round(val, 1000) with no unit. Otherwise it is
                // rounded to a whole number and followed by the F.getS string and an optional
                // "(A)".
                double val = F.toS(dist_scaled, "m", F.getS(mapView.getContext()));

                ((gps_Map) mapView.getContext()).tv_Scale.setText(
                        val < 1 ?
                                String.valueOf(F.Round(val, 1000)) :
                                Math.round(val) + F.getS(mapView.getContext()) + (((gps_Map) mapView.getContext()).auto_zoom ? "(A)" : "")
                );
            }
        }

        float y, step;

        // Minute ticks need n_Minute_S above 1, iv_To hidden and cur_W above 2. Otherwise only
        // n_Minute_S == 1 selects distance ticks.
        if (gps_Map.n_Minute_S > 1 && ((gps_Map) mapView.getContext()).iv_To.getVisibility() == View.INVISIBLE && gps_Map.cur_W > 2) {
            // Pixels covered in 60 time units at cur_W: the distance cur_W*60 times h2/dist_scaled
            // pixels per metre. For example, 50*60*700/3500 = 600 px.
            double step_Min = gps_Map.cur_W * 60 * h2 / dist_scaled;
            // h2/25 is integer division, 28 px for h2 = 700. Ticks are drawn only if they are
            // neither that dense nor so sparse that none fits.
            if (step_Min > h2 / 25 && step_Min < h2) {
                // Example: cur_T_hour 13.7625 gives hour_S 13 and 45.75 minutes. That yields
                // sec_Fract 45 and intMinute 45.
                double hour_S = Math.floor(gps_Map.cur_T_hour);
                double intMinute = (gps_Map.cur_T_hour - hour_S) * 60;
                double sec_Fract = (intMinute - Math.floor(intMinute)) * 60;
                intMinute = Math.floor(intMinute);
                // With n_Minute_S above 2, the ticks mark whole clock minutes. The first tick is
                // pulled down by the elapsed part of the current minute: 45/60*600 = 450 px.
                double dy_Sec = gps_Map.n_Minute_S > 2 ? sec_Fract / 60 * step_Min : 0;

                paint.setColor(IxsaVio.Options.getInt("color_GPS_Minute_S", 0xFF0000FF));
                paint.setTextSize(gps_Map.size_Font_Min_S * mapView.getResources().getDisplayMetrics().density);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                // The rotation pivot is the true vertical centre of the view, not the reference
                // row h2.
                int height05 = mapView.getHeight() >> 1;
                // Continuing the example: 700 - 600 + 450 = 550. The first tick is 150 px above
                // h2, which is the remaining quarter minute.
                y = (int) (h2 - step_Min + dy_Sec);
                int n_min = 1;
                // bo_sever rotates the ticks by cur_K. Otherwise the map's own orientation is
                // cancelled.
                if (gps_Map.bo_sever) {
                    // This rotation is undone after the loop about the same pivot (w2, height05).
                    canvas.rotate((float) gps_Map.cur_K, w2, height05);
                } else {
                    canvas.rotate(-mapView.getMapOrientation(), w2, height05);
                }

                // Each pass moves up by more than h2/25 px, so the loop ends after about 26 ticks
                // at most.
                while (y > 0) {
                    canvas.drawLine(w2 - gps_Map.len_Line_Min_S, y, w2 + gps_Map.len_Line_Min_S, y, paint);
                    String s;
                    if (gps_Map.n_Minute_S > 2) {
                        // The label time is the next whole minute after intMinute plus n_min - 1.
                        // Values above 24 are brought back into one day before F.TimeToStr formats
                        // them.
                        double t_Min = hour_S + (intMinute + n_min) / 60.;
                        while (t_Min > 24) t_Min -= 24;
                        s = F.TimeToStr(t_Min, 2, true);
                    } else {
                        // With n_Minute_S equal to 2, the labels are plain counts 1, 2, 3, and so
                        // on.
                        s = String.valueOf(n_min);
                    }
                    // When cur_K is strictly between 90 and 270, the rotated text would read
                    // upside down. The label is turned 180 degrees about an anchor just left of
                    // the tick, and the rotation is undone right after drawing.
                    if (gps_Map.bo_sever && gps_Map.cur_K > 90 && gps_Map.cur_K < 270) {
                        float XJ = w2 - gps_Map.len_Line_Min_S - 7;
                        canvas.rotate(180, XJ, y);
                        canvas.drawText(s, XJ, y, paint);
                        canvas.rotate(-180, XJ, y);
                    } else {
                        canvas.drawText(s, w2 + gps_Map.len_Line_Min_S + 7, y, paint);
                    }
                    // y is truncated to whole pixels on every step.
                    y = (int) (y - step_Min);
                    n_min++;
                }

                if (gps_Map.bo_sever) {
                    canvas.rotate((float) -gps_Map.cur_K, w2, height05);
                } else {
                    canvas.rotate(mapView.getMapOrientation(), w2, height05);
                }
            }
        } else if (gps_Map.n_Minute_S == 1) {
            // The option S equal to "1" divides the F.toS value by 1000 before a step is chosen.
            float val = (float) F.toS(dist_scaled, "m", F.getS(mapView.getContext()));
            if (IxsaVio.Options.getString("S", "0").equals("1")) val /= 1000f;
            // Pixels per display unit along the h2 span.
            float scale = h2 / val;
            // Steps follow a 1, 2, 2.5, 5 series. For example, val 37 picks step 5. At 700/37 ≈
            // 18.9 px per unit this is about 94.6 px, which passes the 28..700 px check and gives
            // labels 5 to 35.
            if (val < 1.1) {
                step = 0.1f;
            } else if (val < 2.1) {
                step = 0.2f;
            } else if (val < 5.1) {
                step = 0.5f;
            } else if (val < 11) {
                step = 1;
            } else if (val < 21) {
                step = 2;
            } else if (val < 26) {
                step = 2.5f;
            } else if (val < 51) {
                step = 5;
            } else if (val < 110) {
                step = 10;
            } else if (val < 210) {
                step = 20;
            } else if (val < 260) {
                step = 25;
            } else if (val < 510) {
                step = 50;
            } else {
                step = 100;
            }
            float step_S = step;
            step *= scale;
            if (step > h2 / 25 && step < h2) {
                paint.setColor(IxsaVio.Options.getInt("color_GPS_Distance_S", 0xFF404000));
                paint.setTextSize(gps_Map.size_Font_Min_S * mapView.getResources().getDisplayMetrics().density);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                y = (int) (h2 - step);
                // SObr is the label value. It starts at one step and grows by step_S each tick.
                float SObr = step_S;
                int height05 = mapView.getHeight() >> 1;
                // In this branch iv_To may be visible. In that case the pivot is the reference row
                // h2 instead of the view centre.
                if (gps_Map.bo_sever) {
                    if (((gps_Map) mapView.getContext()).iv_To.getVisibility() == View.INVISIBLE) {
                        canvas.rotate((float) gps_Map.cur_K, w2, height05);
                    } else {
                        canvas.rotate((float) gps_Map.cur_K, w2, h2);
                    }
                } else {

                    canvas.rotate(-mapView.getMapOrientation(), w2, height05);
                }
                while (y > 0) {
                    canvas.drawLine(w2 - gps_Map.len_Line_Min_S, y, w2 + gps_Map.len_Line_Min_S, y, paint);
                    // A value whose fractional part exceeds 0.05, such as 2.5, goes through
                    // F.RoundToStr(SObr, 10). Others, such as 5, are printed as a rounded whole
                    // number.
                    String s = SObr % 1 > 0.05 ? F.RoundToStr(SObr, 10) : String.valueOf(Math.round(SObr));
                    s = s + F.getS(mapView.getContext());

                    if (gps_Map.bo_sever && gps_Map.cur_K > 90 && gps_Map.cur_K < 270) {
                        float x1 = w2 - gps_Map.len_Line_Min_S - 7;
                        canvas.rotate(180, x1, y);
                        canvas.drawText(s, x1, y, paint);
                        canvas.rotate(-180, x1, y);
                    } else {
                        canvas.drawText(s, w2 + gps_Map.len_Line_Min_S + 7, y, paint);
                    }
                    // y stays a float here, unlike the truncated minute ladder.
                    y -= step;
                    SObr += step_S;
                }
                // These restoring rotations mirror the ones applied above, with the same pivots
                // and opposite angles, so the canvas is left as it was before this block.
                if (gps_Map.bo_sever) {
                    if (((gps_Map) mapView.getContext()).iv_To.getVisibility() == View.INVISIBLE) {
                        canvas.rotate((float) -gps_Map.cur_K, w2, height05);
                    } else {
                        canvas.rotate((float) -gps_Map.cur_K, w2, h2);
                    }
                } else {
                    canvas.rotate(mapView.getMapOrientation(), w2, height05);
                }
            }
        }
        ((gps_Map) mapView.getContext()).viewScale();

        // H_rel starts at the 9999 sentinel. It takes the negated getAlt of each database in order
        // and stops at the first value below 9000. If no database has such a value, the last value
        // read (or 9999 for an empty list) stays.
        double curLat = gps_Map.cur_GP.getLatitude();
        double curLon = gps_Map.cur_GP.getLongitude();
        if (gps_Map.alt_dbs != null) {
            gps_Map.H_rel = 9999;
            for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                if ((gps_Map.H_rel = -gps_Map.alt_dbs.get(i).getAlt(curLat, curLon)) < 9000) {
                    break;
                }
            }
        } else {
            gps_Map.H_rel = 9999;
        }

        // Only type_H 1 or 3 refreshes dH, and a value of 9000 or more counts as no data and gives
        // 0. Other types keep the previous dH.
        if (gps_Map.type_H == 1 || gps_Map.type_H == 3) {
            if (gps_Map.H_rel < 9000) {
                gps_Map.dH = gps_Map.H_rel;
            } else gps_Map.dH = 0;
        }
        ((gps_Map) mapView.getContext()).setH();

        sb_Info.setLength(0);
        if (IxsaVio.Options.getBoolean("sw_GPS_cur_GP", true)) {
            // The position is shown by default and is followed by a space before any name.
            sb_Info.append(F.GeoPointToStr(curLat, curLon, GP_format)).append(" ");
        }

        // With GPS_Info_Route, route-level names are shown. Otherwise the name of the active point
        // is shown. In both cases only the first match counts, in this order: indexed route,
        // dp_Route, hp_Route, ils_Route.
        if (IxsaVio.Options.getBoolean("GPS_Info_Route", false)) {
            if (gps_Map.N_rou_Active > -1) {
                // An orbit route with fewer than two points shows its first point's name. Other
                // routes show the last path segment of the route name, or without_Name when the
                // name is empty.
                if (gps_Map.R_Orbita > 0 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 2) {
                    sb_Info.append(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).Name);
                } else {
                    sb_Info.append(gps_Map.routes.get(gps_Map.N_rou_Active).name.length() > 0 ?
                            new File(gps_Map.routes.get(gps_Map.N_rou_Active).name).getName() :
                            mapView.getContext().getString(R.string.without_Name));
                }
            } else if (gps_Map.dp_Route != null) {
                // dp_Route indexes the shared routes list with its own rou_Active and ppm_Active
                // rather than N_ppm_Active.
                sb_Info.append(mapView.getContext().getString(R.string.st_MKzad_On)).append(": ")
                        .append(gps_Map.routes.get(gps_Map.dp_Route.rou_Active).ppms.get(gps_Map.dp_Route.ppm_Active).Name);
            } else if (gps_Map.hp_Route != null) {
                sb_Info.append(mapView.getContext().getString(R.string.GPS_Hold_Pattern))
                        .append(": ").append(gps_Map.hp_Route.name);
            } else if (gps_Map.ils_Route != null) {
                // An unnamed ILS route is labelled from its last point: that point's name, "-",
                // st_VPP and the point's th.
                if (gps_Map.ils_Route.name.isEmpty()) {
                    sb_Info.append(gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name)
                            .append("-").append(mapView.getContext().getString(R.string.st_VPP)).append(gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
                } else {
                    sb_Info.append(new File(gps_Map.ils_Route.name).getName());
                }
            }
        } else {
            if (gps_Map.N_rou_Active > -1) {
                // N_ppm_Active is used as the index for whichever route is active, so it must be
                // within that route's point list.
                sb_Info.append(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).Name);
            } else if (gps_Map.dp_Route != null) {
                sb_Info.append(gps_Map.dp_Route.ppms.get(gps_Map.N_ppm_Active).Name);
            } else if (gps_Map.hp_Route != null) {
                sb_Info.append(gps_Map.hp_Route.name);
            } else if (gps_Map.ils_Route != null) {
                sb_Info.append(gps_Map.ils_Route.ppms.get(gps_Map.N_ppm_Active).Name);
            }
        }
        ((gps_Map) mapView.getContext()).tv_Info.setText(sb_Info);


        if (IxsaVio.Options.getBoolean("sw_GPS_Info_FL", false)) {
            sb_Info.setLength(0);
            // type_H 0 or 1 uses cur_H, and higher types use cur_H_bar. dH is added before F.toFL.
            int dh = (int) ((gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH);
            dh = F.toFL(dh);
            if (dh < 0) dh = 0;
            // Negative results are clamped to 0, and the number is padded to three digits: 7
            // becomes "007FL", 45 "045FL" and 120 "120FL".
            if (dh < 10) sb_Info.append("0");
            if (dh < 100) sb_Info.append("0");
            sb_Info.append(dh).append("FL");
            ((gps_Map) mapView.getContext()).tv_FL.setText(sb_Info);
        } else {
            // The view is cleared only if it holds text, so a hidden FL readout costs no setText
            // call on each frame.
            if (((gps_Map) mapView.getContext()).tv_FL.getText().length() > 0) {
                ((gps_Map) mapView.getContext()).tv_FL.setText("");
            }
        }

        if (gps_Map.bo_info_R || gps_Map.bo_info_BUR) {
            sb_Info.setLength(0);
            // The outer check ensures at least one flag is set, so the start angle is 0 with BUR
            // and 90 with radius alone.
            double kr = 0, radius = 0, ugol_MS = gps_Map.bo_info_BUR ? 0 : gps_Map.bo_info_R ? 90 : 0;
            if (gps_Map.N_rou_Active > -1) {
                // kr is the active point's bank. With BUR and a previous point, ugol_MS becomes
                // half the turn from that point's K to cur_K.
                kr = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).Kren;
                if (gps_Map.bo_info_BUR && gps_Map.N_ppm_Active > 0) {
                    ugol_MS = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active - 1).K - gps_Map.cur_K;
                    ugol_MS /= 2d;
                }
            } else if (gps_Map.ils_Route != null) {
                // The last ILS point borrows the bank of the point before it. This path needs at
                // least two points.
                if (gps_Map.N_ppm_Active < gps_Map.ils_Route.ppms.size() - 1) {
                    kr = gps_Map.ils_Route.ppms.get(gps_Map.N_ppm_Active).Kren;
                } else {
                    kr = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 2).Kren;
                }

                if (gps_Map.bo_info_BUR && gps_Map.N_ppm_Active > 0 && gps_Map.N_ppm_Active < gps_Map.ils_Route.ppms.size() - 1) {
                    ugol_MS = gps_Map.ils_Route.ppms.get(gps_Map.N_ppm_Active - 1).K - gps_Map.cur_K;
                    ugol_MS /= 2d;
                }
            }
            // Sign is dropped, and a zero bank falls back to default_kren. If cur_W is 2 or less,
            // radius stays 0.
            if (kr < 0) kr *= -1;
            if (kr == 0) kr = gps_Map.default_kren;
            if (kr > 0 && gps_Map.cur_W > 2) {
                // radius = cur_W² / (F.G · tan kr). For example, kr 30 gives tan ≈ 0.577.
                radius = gps_Map.cur_W * gps_Map.cur_W / F.G / Math.tan(Math.toRadians(kr));
            }
            // The radius is appended before BUR rescales it, so with both flags the first number
            // is the full radius.
            if (gps_Map.bo_info_R) {
                sb_Info.append(F.RoundToStr(F.toS(radius, "m", F.getS(mapView.getContext())), 1000)).append(s_R);
            }
            if (gps_Map.bo_info_BUR) {
                if (sb_Info.length() > 0) sb_Info.append(" ");
                // 2·sin²(Δ/2) equals 1 − cos Δ, giving radius·(1 − cos Δ). For example, a 90
                // degree turn gives 45 degrees here and a factor of 1. With no previous point,
                // ugol_MS is 0 and the result is 0.
                double xx = Math.sin(Math.toRadians(ugol_MS));
                radius *= 2d * xx * xx;
                sb_Info.append(F.RoundToStr(
                        F.toS(radius, "m", F.getS(mapView.getContext())), 10)).append(mapView.getContext().getString(R.string.st_BUR));
            }
            ((gps_Map) mapView.getContext()).tv_R.setText(sb_Info);
        } else {
            if (((gps_Map) mapView.getContext()).tv_R.getText().length() > 0) {
                ((gps_Map) mapView.getContext()).tv_R.setText("");
            }
        }


//отклонение от опоры
        if (gps_Map.GP_opor != null) {
            // dA_2 is stored in a static field, so the readouts below and other code see the same
            // value.
            dA_2 = dA.get_dA(gps_Map.GP_opor, gps_Map.cur_GP);
        } else dA_2 = 0;
        // In mode 0, tv_dM is written only when GP_opor exists. Otherwise it keeps its previous
        // text.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 0) {
            if (gps_Map.GP_opor != null) {
                ((gps_Map) mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", dA_2));
            }
        }

//Курс по магнитному компасу
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
            // In mode 1, dM is read from the altitude field of GP_opor, or is computed by set_dM
            // from position and cur_H/1000 when there is no GP_opor.
            if (gps_Map.GP_opor != null) {
                gps_Map.dM = gps_Map.GP_opor.getAltitude();
            } else {
                ((gps_Map) mapView.getContext()).set_dM(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H / 1000.);
            }

            ((gps_Map) mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", (gps_Map.dM + dA_2)));
        }

        //Курс по GPS
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 2) {
            ((gps_Map) mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", (-gps_Map.dM + dA_2)));
        }

//Курс по GPS в табло
        if (gps_Map.N_rou_Active < 0 && gps_Map.ils_Route == null) {
            // setCourse runs only when neither an indexed route nor an ILS route is active.
            double K = F.to360(gps_Map.cur_K - gps_Map.dM + dA_2);
            ((gps_Map) mapView.getContext()).setCourse(K, "");
        }

        if (gps_Map.bo_auto_vet || gps_Map.bo_auto_US) {
            VETER Vet = ((gps_Map) mapView.getContext()).cur_Vet;
            if (Vet != null) {
                StringBuilder sb_Vet = new StringBuilder();
                if (gps_Map.bo_auto_vet) {
                    // Wind speeds below 0.5 are shown as calm instead of as a direction and speed.
                    if (Vet.get_U() < 0.5) {
                        sb_Vet.append(mapView.getContext().getString(R.string.st_Calm));
                    } else {
                        if (gps_Map.bo_auto_full) {
                            sb_Vet.append(F.getVeter(mapView.getContext())).append("=").append(
                                    String.format(Locale.ROOT, "%1$.0f\u00b0, U=%2$.0f"+ F.getU(mapView.getContext()),
                                            F.toVeter(Vet.get_Az(), "nav",F.getVeter(mapView.getContext())),
                                            F.toU(Vet.get_U(),"m/s",F.getU(mapView.getContext()))));
                        } else {
                            sb_Vet.append(String.format(Locale.ROOT, "%1$.0f\u00b0/%2$.0f",
                                    F.toVeter(Vet.get_Az(), "nav",F.getVeter(mapView.getContext())),
                                    F.toU(Vet.get_U(),"m/s",F.getU(mapView.getContext()))));
                        }
                    }
                }
                if (gps_Map.bo_auto_US) {
                    // Law of cosines: V² = W² + U² − 2·W·U·cos A. For example, W 50, U 10 and A 0
                    // give V = 40.
                    double A = Vet.get_Az() - F.to360(gps_Map.cur_K);
                    double V = Math.sqrt(gps_Map.cur_W * gps_Map.cur_W + Vet.get_U() * Vet.get_U() - gps_Map.cur_W * 2 * Vet.get_U() * Math.cos(Math.toRadians(A)));
                    double us = F.to360(A);
                    double minus = 1;
                    // Angles above 180 are mirrored, and the sign is kept in minus, so us2 takes
                    // the side of the wind.
                    if (us > 180) {
                        minus = -1;
                        us = 360 - us;
                    }
                    double us2 = 0;
                    // us2 = 180 − us − the angle opposite W. For example, W 50, U 10 and A 90 give
                    // V ≈ 50.99, acos(0.196) ≈ 78.69 and us2 ≈ 11.31 degrees. The U and V checks
                    // keep the divisor non-zero.
                    if (Vet.get_U() > 0 && V > 0) {
                        us2 = minus * (180 - us - Math.toDegrees(Math.acos((Vet.get_U() * Vet.get_U() + V * V - gps_Map.cur_W * gps_Map.cur_W) / 2 / Vet.get_U() / V)));
                    }
                    // The newline separates the two wind lines. The trim below removes it when
                    // only this second line is present.
                    sb_Vet.append("\n");

                    if (gps_Map.bo_auto_full) {
                        sb_Vet.append(mapView.getContext().getString(R.string.st_Vist)).append("=")
                                .append(String.format(Locale.ROOT, "%1$.0f"+F.getV(mapView.getContext())+", "+mapView.getContext().getString(R.string.st_USf)+"=%2$+.0f\u00b0",
                                        F.toV(V, "m/s", F.getV(mapView.getContext())), us2));
                    } else {
                        sb_Vet.append(String.format(Locale.ROOT, "%1$.0f/%2$+.0f\u00b0", F.toV(V, "m/s", F.getV(mapView.getContext())), us2));
                    }
                }
                ((gps_Map) mapView.getContext()).tv_Vet.setText(sb_Vet.toString().trim());
                // A reading older than auto_veter_T_act, measured as cur_T_mc minus Vet.get_T(),
                // uses the old colour. When iv_To is visible, tv_Time is then set from getD_Az_t
                // followed by sTzad.
                if (gps_Map.cur_T_mc - Vet.get_T() > gps_Map.auto_veter_T_act) {
                    ((gps_Map) mapView.getContext()).tv_Vet.setTextColor(gps_Map.color_auto_veter_old);
                } else {
                    ((gps_Map) mapView.getContext()).tv_Vet.setTextColor(gps_Map.color_auto_veter_act);
                }
            } else {
                ((gps_Map) mapView.getContext()).tv_Vet.setText(mapView.getContext().getString(R.string.st_Wind));
            }
        } else ((gps_Map) mapView.getContext()).tv_Vet.setText("");
//end if by auto_vet

        if (((gps_Map) mapView.getContext()).iv_To.getVisibility() == View.VISIBLE) {
            ((gps_Map) mapView.getContext()).tv_Time.setText((((gps_Map) mapView.getContext()).getD_Az_t(gps_Map.cur_GP)).concat(gps_Map.sTzad));
        }
    }//end method draw

}//end class overlayInfo
