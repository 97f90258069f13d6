/*
 * Draws a per-frame overlay of lines around the current position on an osmdroid map. It covers up
 * to two danger zones, each either a pair of lines parallel to the course or a circle, plus a
 * predicted curved track while the heading changes, and segments joining equal-altitude points of
 * an area. draw takes the projection and screen rect once per frame and picks the position. It
 * then fills the shared GPs_Path list with geo points and hands it to drawPath, which clips each
 * segment to the screen and strokes it in colour with a thin black line on top. Track-prediction
 * state lives in instance fields between frames, so the turn radius is smoothed over successive
 * draw calls.
 */
package ixsavio.gps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;

//==================================================
// Объект рисует для карты линии
//==================================================
class overlayLines extends Overlay {
    /**
     * Offset point the danger lines pass through, set by draw before each createLineOgr call.
     */
    private GeoPoint GP_C = new GeoPoint(0.0, 0.0);
    /**
     * Set at the start of each draw; drawPath reads projection and rect, so it only works after
     * draw has set them.
     */
    private Projection projection;
    private Rect rect;
    private Paint paint;
    /**
     * Position for this frame; one object is reused, so GPs_Path entries that hold it change along
     * with it.
     */
    private GeoPoint cur_GP = new GeoPoint(0.0, 0.0);
    /**
     * Static, so every instance shares one list; each create method and the track code clear it
     * before filling.
     */
    private static ArrayList<GeoPoint> GPs_Path = new ArrayList<>();

    /**
     * The two latest turn-radius estimates, older first; their mean is the radius of the predicted
     * track.
     */
    private double[] array_R = {0.0, 0.0};
    /**
     * Values from the previous track frame, used to get the time step, the heading change and
     * whether the last estimate was zero.
     */
    private long path_last_time = 0;
    private double path_last_kurs = 0;
    private double path_last_radius = 0;
    private Point pt1, pt2;

    //-------------------------------------------
    // Конструктор объекта
    //-------------------------------------------
    overlayLines() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
    }

    //-------------------------------------------
    // Метод отрисовки объекта
    //-------------------------------------------
    @Override
    public void draw(Canvas canvas, MapView osmv, boolean shadow) {
        Point[] pts;

        // Only the non-shadow pass draws.
        if (shadow) return;

        projection = osmv.getProjection();

        rect = projection.getScreenRect();

        cur_GP.setLatitude(gps_Map.cur_GP.getLatitude());
        cur_GP.setLongitude(gps_Map.cur_GP.getLongitude());
        // When iv_To is visible, sw_Plane_Setka is off and a simulated location exists, everything
        // is drawn around simLoc instead of the real position.
        if (((gps_Map) osmv.getContext()).iv_To.getVisibility() == View.VISIBLE && !IxsaVio.Options.getBoolean("sw_Plane_Setka", true) && gps_Map.simLoc != null) {
            cur_GP.setLatitude(gps_Map.simLoc.getLatitude());
            cur_GP.setLongitude(gps_Map.simLoc.getLongitude());
        }

        //-------------------------------------------
        // Рисуем секторы опасности
        //-------------------------------------------
        float distD = IxsaVio.Options.getFloat("Ogr1_D", 0);
        // A zero or negative distance turns this zone off.
        if (distD > 0) {
            if (IxsaVio.Options.getBoolean("Ogr1_Line", true)) {
                // Bearing cur_K - 90 puts the line's centre distD to the left of the course; the
                // +90 call below gives the right line.
                GP_C = cur_GP.destinationPoint(distD, (float) (gps_Map.cur_K - 90));
                createLineOgr();
                // Draws the left line now, because the next createLineOgr call clears GPs_Path.
                drawPath(canvas, IxsaVio.Options.getInt("Ogr1_W", 7), IxsaVio.Options.getInt("color_Ogr1", 0x4000FF00));
                GP_C = cur_GP.destinationPoint(distD, (float) (gps_Map.cur_K + 90));
                createLineOgr();
            } else {
                // A circle of radius distD around the position replaces the two lines.
                createCircleOgr(distD);
            }
            // Draws the right line or the circle, whichever GPs_Path now holds.
            drawPath(canvas, IxsaVio.Options.getInt("Ogr1_W", 7), IxsaVio.Options.getInt("color_Ogr1", 0x4000FF00));
        }

        // The second zone is built and drawn the same way with its own option keys.
        distD = IxsaVio.Options.getFloat("Ogr2_D", 0);
        if (distD > 0) {
            if (IxsaVio.Options.getBoolean("Ogr2_Line", true)) {
                GP_C = cur_GP.destinationPoint(distD, (float) (gps_Map.cur_K - 90));
                createLineOgr();
                drawPath(canvas, IxsaVio.Options.getInt("Ogr2_W", 7), IxsaVio.Options.getInt("color_Ogr2", 0x40FF8000));
                GP_C = cur_GP.destinationPoint(distD, (float) (gps_Map.cur_K + 90));
                createLineOgr();
            } else {
                createCircleOgr(distD);
            }
            drawPath(canvas, IxsaVio.Options.getInt("Ogr2_W", 7), IxsaVio.Options.getInt("color_Ogr2", 0x40FF8000));
        }

        //-------------------------------------------
        // Рисуем траекторию
        //-------------------------------------------
        if (gps_Map.bo_path && gps_Map.cur_W > 2 && ((gps_Map) osmv.getContext()).iv_To.getVisibility() == View.INVISIBLE) {
            GPs_Path.clear();
            // dt is in seconds since the last frame that reached this block; on the first such
            // frame path_last_time is 0, so dt is all of cur_T_mc.
            double dt = (gps_Map.cur_T_mc - path_last_time) / 1000.;
            path_last_time = gps_Map.cur_T_mc;
            double dk = gps_Map.cur_K - path_last_kurs;
            path_last_kurs = gps_Map.cur_K;
            // Wraps the course change into -180..180, so going from 350 to 10 degrees gives +20,
            // not -340.
            if (dk > 180) dk -= 360;
            if (dk < -180) dk += 360;

            GPs_Path.add(cur_GP);

            // Arc length to draw: dist_All_Scr / 2.5 plus 5%.
            double len = overlayInfo.dist_All_Scr / 2.5;
            len = len + len / 20;

            double rad = 0;
            // Radius is the distance covered divided by the angle turned. For example, cur_W 20,
            // dk 10 degrees (0.1745 rad) and dt 1 give about 114.6, signed by the turn direction.
            // A gap of 3 s or more gives 0.
            if (dk != 0 && dt < 3) {
                double w = gps_Map.cur_W / Math.toRadians(dk);
                rad = w * dt;
            }

            // A zero estimate right after a non-zero one leaves the pair as it was, so one frame
            // without a heading change keeps the curve. Otherwise the pair shifts, or both slots
            // take rad when the last estimate was 0.
            if (rad != 0 || path_last_radius == 0) {
                array_R[0] = (path_last_radius != 0 ? array_R[1] : rad);
                array_R[1] = rad;
            }
            path_last_radius = rad;

            double R = (array_R[0] + array_R[1]) / 2;
            // No curve unless both estimates are non-zero and turn the same way.
            if (array_R[0] == 0 || array_R[1] == 0 || Math.signum(array_R[0]) != Math.signum(array_R[1])) {
                R = 0;
            }

            double sign = Math.signum(R);
            R = Math.abs(R);
            // Only tight turns are drawn: the radius must be below dist_All_Scr / 6 scaled by
            // sens_Path.
            if (R > 0 && R < overlayInfo.dist_All_Scr / 6 * gps_Map.sens_Path) {
                // Caps the arc at 3.3 radians. Each point at arc angle i lies at chord 2R·sin(i/2)
                // with bearing cur_K ± i/2. Example: R 1000 and len 2000 give teta 2, with the end
                // point about 1683 away and 57.3 degrees off course.
                len = len > R * 3.3 ? R * 3.3 : len;
                double teta = len / R;
                double step = teta / 30;
                for (double i = step; i < teta; i += step)
                    GPs_Path.add(cur_GP.destinationPoint(2 * R * Math.sin(i / 2), (float) (gps_Map.cur_K + Math.toDegrees(i) / 2 * sign)));

                // The end point is added on its own because the floating-point loop can stop just
                // short of teta.
                GPs_Path.add(cur_GP.destinationPoint(2 * R * Math.sin(teta / 2), (float) (gps_Map.cur_K + Math.toDegrees(teta) / 2 * sign)));
                // These segments are not clipped to rect, unlike drawPath.
                for (int i = 1; i < GPs_Path.size(); i++) {
                    pt1 = projection.toPixels(GPs_Path.get(i), null);
                    pt2 = projection.toPixels(GPs_Path.get(i - 1), null);

                    paint.setColor(gps_Map.color_Path);
                    paint.setStrokeWidth(gps_Map.width_Path);
                    canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.BLACK);
                    canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                }
            } else GPs_Path.clear();
        }

        //---------------------------------------------------
        // Рисуем отрезки области между точками равной высоты
        //---------------------------------------------------
        if (gps_Map.area_AXP != null) {
            paint.setTextSize(gps_Map.size_Font_WP * osmv.getResources().getDisplayMetrics().density);
            paint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < gps_Map.area_AXP.GPs.length - 1; i++) {
                // Only consecutive points with equal altitude are joined.
                if (gps_Map.area_AXP.GPs[i].getAltitude() == gps_Map.area_AXP.GPs[i + 1].getAltitude()) {

                    pt1 = projection.toPixels(gps_Map.area_AXP.GPs[i], null);
                    pt2 = projection.toPixels(gps_Map.area_AXP.GPs[i + 1], null);

                    // Clips the segment to the screen rectangle; a null end means the segment is
                    // skipped.
                    pts = F.getCrossRect(pt1, pt2, rect);
                    if (pts[0] == null || pts[1] == null) continue;

                    paint.setColor(gps_Map.area_AXP.color);
                    paint.setStrokeWidth(gps_Map.area_AXP.width);
                    canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.BLACK);
                    canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                }
            }
        }
    }

    /**
     * Draws GPs_Path as clipped segments with width w and colour c, each with a 1 px black line
     * along its centre. It draws nothing when there are fewer than two points.
     */
    private void drawPath(Canvas canvas, int w, int c) {
        Point[] pts;
        for (int i = 1; i < GPs_Path.size(); i++) {
            pt1 = projection.toPixels(GPs_Path.get(i), null);
            pt2 = projection.toPixels(GPs_Path.get(i - 1), null);

            pts = F.getCrossRect(pt1, pt2, rect);
            if (pts[0] == null || pts[1] == null) continue;

            paint.setStrokeWidth(w);
            paint.setColor(c);
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
        }
    }

    /**
     * Fills GPs_Path with five points on a straight line through GP_C along the course, from 100
     * km behind to 100 km ahead, since destinationPoint takes metres.
     */
    private void createLineOgr() {
        GPs_Path.clear();
        GPs_Path.add(GP_C.destinationPoint(100000, (float) (gps_Map.cur_K - 180)));
        GPs_Path.add(GP_C.destinationPoint(50000, (float) (gps_Map.cur_K - 180)));
        GPs_Path.add(GP_C);
        GPs_Path.add(GP_C.destinationPoint(50000, (float) gps_Map.cur_K));
        GPs_Path.add(GP_C.destinationPoint(100000, (float) gps_Map.cur_K));
    }

    /**
     * Fills GPs_Path with 61 points around cur_GP at bearings 0, 6 … 360; the last matches the
     * first, which closes the circle.
     */
    private void createCircleOgr(float d) {
        GPs_Path.clear();
        for (int i = 0; i < 61; i++) {
            GPs_Path.add(cur_GP.destinationPoint(d, i * 6));
        }
    }
}
