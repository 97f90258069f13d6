/*
 * Draws flight routes on an osmdroid map and, on each draw pass, turns the current position into
 * navigation readouts for the route being flown. draw() first refreshes gps_Map's pinned-point
 * list through the private obstacle, airport and waypoint helpers. It then draws every visible
 * route with draw_Lines_Route followed by drawRoute, the active one last, optionally into the
 * print canvas first. For the route being flown it fixes the leg from wp_beg to wp_end, computes
 * distances, cross-track offset, times and signal flags, sends them to the gps_Map screen, and
 * decides whether to advance the active point, switch route or start an ILS approach. Nearly all
 * state is shared through static fields of gps_Map and of this class; drawRoute reuses wp_beg and
 * wp_end as scratch, so the leg must be worked out after all route drawing.
 */
package ixsavio.gps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_ShPP;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.pog.Sput;
import ixsavio.ras.Vist;

public class overlayRoute extends Overlay {
	/**
	 * Position the readouts are measured from. draw() rewrites its coordinates in place each pass
	 * instead of replacing the object, so holders of this reference see the new values. get_WP_end
	 * returns it while wp_end is still null.
	 */
	protected static GeoPoint cur_GP = new GeoPoint(0.0, 0.0);
	/**
	 * Rebuilt on every draw pass by addLFP: starts at the current position, ends at wp_end, with
	 * intermediate points every 50 km; draw() strokes consecutive pairs.
	 */
	public static ArrayList< GeoPoint > GPs_LFP = new ArrayList< GeoPoint >();// массив точек для линии пеленга
	/**
	 * Filled only by addLBP. draw() reads it when the target point is active but never refills it,
	 * so it keeps whatever the last addLBP call produced (empty when GP_NBP or GP_TNV was null
	 * then).
	 */
	private static ArrayList< GeoPoint > GPs_LBP = new ArrayList< GeoPoint >();//массив точек линии бомбометания
	/**
	 * When set, the next draw pass renders all routes into frag_Dialog_ShPP's canvas and writes
	 * the PNG. The flag is cleared before writing, so one request yields one attempt even if
	 * saving fails.
	 */
	public static boolean bo_ShPP = false;
	/**
	 * Value of D_PPM from the previous pass, or D_os right after a reset; a passage is detected
	 * when the distance grows again (D_last - D_PPM < 0). Set to 0 whenever the active point or
	 * route changes, and draw() reseeds it from D_os when it is below 1.
	 */
	public static double D_last = 0.0;
	/**
	 * D_os is metres from the position to wp_end, kept across passes so the vibration check can
	 * see the previous value; D_os_ppm is metres to the active point's own GP. Co is reused: first
	 * the leg bearing, later the absolute angle between the leg and the bearing to wp_end. S_lbu
	 * is the signed cross-track offset in metres.
	 */
	static double D_os,D_os_ppm, Co, S_lbu;
	static final String st_D = "D ";
	private static final String st_R = "R ";
	/**
	 * R_auto: metres within which auto-advance may fire (default 10 km). D_auto: offset subtracted
	 * from D_os before that check. dL_ILS: spacing in metres of range ticks drawn from the ILS
	 * last point; 0 turns them off.
	 */
	static int R_auto = 10000, D_auto = 0, dL_ILS = 0;
	/**
	 * When the target point is already behind, chooses whether the second time readout shows the
	 * time to the route's last point (mode -4) or an unknown time.
	 */
	static boolean bo_T_KPM;
    private Path path;
    private Context ctx;
    private Paint paint = new Paint();
	/**
	 * Reused every frame to avoid allocation; rect2 is the screen rectangle grown by half its size
	 * on each side.
	 */
	private Rect bounds = new Rect(), bounds_d_t = new Rect(), rect2 = new Rect();
    /**
     * Holds the two points from the latest F.getCrossRect call; every caller draws only when both
     * entries are non-null.
     */
    private Point[] pts;
    /**
     * Marker bitmaps built once in the constructor: ordinary point, drop-mode and bombing-mode
     * active target, target, plain active target, the TNV-style marker (also used at dop_GP
     * points), and the ILS star.
     */
    private Bitmap bmp_PPM, bmp_dPPM, bmp_bPPM, bmp_tPPM, bmp_tPPM_A, bmp_TNV, bmp_ILS;
    /**
     * r_ppm is the ordinary marker radius plus the dPx_MK_Label option, used to offset course
     * labels. year, month and day are captured at construction and passed to F.magVar. dL_Route
     * and dL_Rou_Type are the tick spacing and tick style of the route being drawn, set by draw()
     * before each draw_Lines_Route/drawRoute pair.
     */
    private int r_ppm, year, month, day, dL_Route = 0, dL_Rou_Type = 0;
    /**
     * True only when both GP_TNV and GP_NBP are set; recomputed once per pass and read by
     * drawRoute to pick the active target icon.
     */
    private boolean active_BP;
    /**
     * View codes of the obstacle warning entry, saved when that entry is removed and reapplied
     * through get_Valid_Vid when a new one is inserted, so the chosen rows survive the entry
     * coming and going.
     */
    private int[] obst_vids = {1,2,3,4};
    /**
     * Flattened x,y,x,y pairs of the visible ring segments, in the layout Canvas.drawLines
     * expects.
     */
    private ArrayList< Float > al_points = new ArrayList< Float >();
    /**
     * Start and end of the leg being flown. drawRoute also writes both while placing labels, so
     * draw() computes them only after the last drawRoute call of the pass.
     */
    private static GeoPoint wp_beg, wp_end;
    /**
     * Allows one track record when the last point is reached. Cleared after the switch to an ILS
     * approach or when the last point is passed, and re-armed once the active index is below the
     * last point again.
     */
    private boolean bo_xron_KPM = true;
    
    /**
     * Returns the end of the leg computed in the latest draw pass, falling back to the current
     * position before any leg exists.
     */
    static GeoPoint get_WP_end() {
		if (wp_end != null) return wp_end;
		return cur_GP;
	}    
   
    /**
     * Builds all marker bitmaps once from the options and screen size, so draw passes only blit
     * them. A radius option below 1 means unset and falls back to a fraction of the screen
     * diagonal: on a 1080x1920 screen the diagonal is about 2203 px, giving r = 29 for point
     * markers, 18 for TNV and ILS markers and 26 for drop and bombing markers.
     */
    @SuppressWarnings("deprecation")
	public overlayRoute (Context context){    	
    	 ctx = context;
         paint.setAntiAlias(true);
         paint.setTextAlign(Align.CENTER);
         // Screen diagonal in pixels; every fallback marker radius is a fraction of it.
         float d_screen = (float) Math.sqrt(ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels +
    		        					 		ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels);
         // Calendar months are zero-based, hence the +1; the date is taken once here and reused
         // for every magnetic-course label.
         Calendar now = Calendar.getInstance();
         day = now.get(Calendar.DAY_OF_MONTH); 
         month = now.get(Calendar.MONTH) + 1;
         year = now.get(Calendar.YEAR);
         
         //если радиус значка не задан в настройках, он зависит от диагонали экрана
         int r = IxsaVio.Options.getInt("radius_PPM", 0);
         // Example: diagonal 2203 / 75 = 29.4, rounded to 29, so bmp_PPM is 58x58 px.
         if (r < 1) r = Math.round(d_screen/75f);
         // Label offsets use this radius; unlike r it also includes dPx_MK_Label, whose default is
         // 0.
         r_ppm = IxsaVio.Options.getInt("dPx_MK_Label", 0) + r;
         // Filled circle in the configured colour, then a one-pixel black ring at radius r-1 so
         // the stroke stays inside the 2r square.
         bmp_PPM = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888);
         Canvas canvas = new Canvas(bmp_PPM);
         paint.setColor(IxsaVio.Options.getInt("color_GPS_PPM", Color.argb(0x40,0xFF,0xFF,0x00)));
         paint.setStyle(Style.FILL);
         canvas.drawCircle(r, r, r, paint);
         paint.setColor(Color.BLACK);
         paint.setStrokeWidth(1f);
         paint.setStyle(Style.STROKE);
         paint.setAlpha(0xFF);
         canvas.drawCircle(r, r, r-1, paint);
         
         bmp_tPPM = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888);
         canvas = new Canvas(bmp_tPPM);
         canvas.rotate(45, r, r);
         paint.setColor(IxsaVio.Options.getInt("color_GPS_Tar", Color.argb(0x40,0xFF,0,0)));
         paint.setStyle(Style.FILL);
         canvas.drawCircle(r, r, r, paint);
         paint.setColor(Color.BLACK);
         paint.setStrokeWidth(1f);
         paint.setStyle(Style.STROKE);
         paint.setAlpha(0xFF);
         canvas.drawCircle(r, r, r-1f, paint);
         
         // The active-target marker adds two crossing bars, each r/2 thick and 1.5r long; since
         // the canvas is turned 45 degrees they appear as a diagonal cross.
         bmp_tPPM_A = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888);
         canvas = new Canvas(bmp_tPPM_A);
         canvas.rotate(45, r, r);
         paint.setColor(IxsaVio.Options.getInt("color_GPS_Tar", Color.argb(0x40,0xFF,0,0)));
         paint.setStyle(Style.FILL);
         canvas.drawCircle(r, r, r, paint);
         canvas.drawRect(r*0.75f, r/4f, r*1.25f, r*1.75f, paint);
         canvas.drawRect(r/4f, r*0.75f, r*1.75f, r*1.25f, paint);
         paint.setColor(Color.BLACK);
         paint.setStrokeWidth(1f);
         paint.setStyle(Style.STROKE);
         paint.setAlpha(0xFF);
         canvas.drawCircle(r, r, r-1f, paint);

         // The TNV marker has its own radius option and a smaller fallback, diagonal / 121.
         r = IxsaVio.Options.getInt("radius_TNV", 0);
         if (r < 1) r = Math.round(d_screen/121f);
         
         bmp_TNV = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888);
         canvas = new Canvas(bmp_TNV);
         paint.setColor(IxsaVio.Options.getInt("color_GPS_TNV", Color.argb(0x40,0,0,0xFF)));
         paint.setStyle(Style.FILL);
         canvas.drawCircle(r, r, r, paint);
         paint.setColor(Color.BLACK);
         paint.setStrokeWidth(1f);
         paint.setStyle(Style.STROKE);
         paint.setAlpha(0xFF);
         canvas.drawCircle(r, r, r-1f, paint);

         // ILS star: tips at the middle of each bitmap edge and inner corners r/3 from the centre
         // lines. The path is filled, rewound, and rebuilt identically for the black outline
         // because rewind discards its contours.
         r = IxsaVio.Options.getInt("radius_ILS", 0);
         if (r < 1) r = Math.round(d_screen/121f);

         bmp_ILS = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888);
         canvas = new Canvas(bmp_ILS);
         paint.setColor(IxsaVio.Options.getInt("color_GPS_ILS", 0x4000FF00));
         paint.setStyle(Style.FILL);
    	 path = new Path();
    	 path.setFillType(Path.FillType.EVEN_ODD);
    	 path.moveTo(r, 0);
         path.lineTo(r+r/3f, r*2/3f);
         path.lineTo(r*2, r);
         path.lineTo(r+r/3f, r + r/3f);
         path.lineTo(r, r*2);
         path.lineTo(r*2/3f, r+r/3f);
         path.lineTo(0, r);
         path.lineTo(r*2/3f, r*2/3f);
         path.lineTo(r, 0);
         canvas.drawPath(path, paint);
    	 path.rewind();
         paint.setColor(Color.BLACK);
         paint.setStyle(Style.STROKE);
         paint.setStrokeWidth(1f);
    	 path.moveTo(r, 0);
         path.lineTo(r+r/3f, r*2/3f);
         path.lineTo(r*2, r);
         path.lineTo(r+r/3f, r + r/3f);
         path.lineTo(r, r*2);
         path.lineTo(r*2/3f, r+r/3f);
         path.lineTo(0, r);
         path.lineTo(r*2/3f, r*2/3f);
         path.lineTo(r, 0);
         canvas.drawPath(path, paint);
         
         // Drop and bombing markers have no size option; r is diagonal / 84 and both bitmaps are
         // 2r wide by 3r tall.
         r = Math.round(d_screen/84f);
         bmp_dPPM = Bitmap.createBitmap(r * 2, r * 3, Config.ARGB_8888);
         canvas = new Canvas(bmp_dPPM);
         paint.setColor(Color.RED);
         paint.setStyle(Style.FILL);
    	 path.rewind();
    	 path.setFillType(Path.FillType.EVEN_ODD);
    	 path.rewind();
    	 // Downward-pointing pin: a triangle from the horizontal diameter to a tip at the bottom
    	 // edge, plus the upper half of a circle of radius r; the outline pass repeats it inset by
    	 // one or two pixels.
    	 path.moveTo(0, r);    	 
         path.lineTo(r*2, r);
         path.lineTo(r, r*3);
         path.lineTo(0, r);
         path.addArc(new RectF(0f,0f,r*2f,r*2f), -180f, 180f);
         paint.setAlpha(0x40);
         canvas.drawPath(path, paint);
         path.rewind();
         paint.setColor(Color.BLACK);
         paint.setStyle(Style.STROKE);
         paint.setStrokeWidth(1f);
    	 path.moveTo(1, r);    	 
         path.lineTo(r*2-2, r);
         path.lineTo(r, r*3-2);
         path.lineTo(1, r);
         path.addArc(new RectF(1,1,r*2-2f,r*2-1f), -180f, 180f);
         paint.setAlpha(0xFF);
         canvas.drawPath(path, paint);
         
         bmp_bPPM = Bitmap.createBitmap(r * 2, r * 3, Config.ARGB_8888);
         canvas = new Canvas(bmp_bPPM);
         paint.setColor(Color.RED);
         paint.setStyle(Style.FILL);
    	 path = new Path();    	 
    	 // Bombing marker: a bar across the top 0.75r of the bitmap above an oval filling the
    	 // rest, drawn filled at alpha 0x40 and then outlined.
    	 path.addRect(0f,0f,r*2f,r*0.75f, Direction.CW);
    	 path.addArc(new RectF(r*0.25f,r*0.75f,r*1.75f,r*3f), 0, 360);
         paint.setAlpha(0x40);
         canvas.drawPath(path, paint);
         path.rewind();
         paint.setColor(Color.BLACK);
         paint.setStyle(Style.STROKE);
         paint.setStrokeWidth(1f);
    	 path.addRect(0f,0f,r*2f,r*0.75f, Direction.CW);
    	 path.addArc(new RectF(r*0.25f,r*0.75f,r*1.75f,r*3f), 0, 360);
         paint.setAlpha(0xFF);
         canvas.drawPath(path, paint);
	}
    
    /**
     * Rebuilds GPs_LFP from the given start to wp_end, which must already be set. Points are taken
     * every 50 km on the initial bearing, so a long line is drawn as several short projected
     * chords. Example: 120 km gives points at 0, 50 and 100 km plus wp_end; 50 km or less gives
     * just the two ends.
     */
    private void addLFP (GeoPoint GP_NW) {
    	GPs_LFP.clear();
    	GPs_LFP.add(GP_NW);
    	// osmdroid distanceTo returns whole metres, so D and the loop counter are ints.
    	int D = GP_NW.distanceTo(wp_end);
    	double K = GP_NW.bearingTo(wp_end);
    	for (int i = 50000; i < D; i = i + 50000) GPs_LFP.add (GP_NW.destinationPoint (i, (float) K));
    	GPs_LFP.add (wp_end);
    }
    
    /**
     * Same scheme as addLFP for the line from GP_NBP to GP_TNV, but with a 5 km step. The list is
     * cleared first, so with either end missing it stays empty.
     */
    public static void addLBP () {
    	GPs_LBP.clear();
    	if (gps_Map.GP_NBP == null || gps_Map.GP_TNV == null) return;
    	GPs_LBP.add(gps_Map.GP_NBP);
    	int D = gps_Map.GP_NBP.distanceTo(gps_Map.GP_TNV);
    	double K = gps_Map.GP_NBP.bearingTo(gps_Map.GP_TNV);
    	for (int i = 5000; i < D; i = i + 5000) GPs_LBP.add (gps_Map.GP_NBP.destinationPoint (i, (float) K));
    	GPs_LBP.add (gps_Map.GP_TNV);
    }
    
    /**
     * Formats the required-speed readout for the deadline gps_Map.Tzad. t_Time is the estimated
     * flight time in hours (negative when unknown) and cur_t_hour the current hour of day; mode 3
     * or 4 picks the caption. Results go to gps_Map.sTzad and gps_Map.s_dW.
     */
    private void setTzad (double t_Time, double cur_t_hour, int mode) {
    	double dt_Time = gps_Map.Tzad - cur_t_hour;
    	// Deadline past midnight: Tzad 0.5 at hour 23.5 gives -23, which becomes 1.0 hour.
    	// Differences between -12 and 0 are kept and treated as a deadline already passed.
    	if (dt_Time < -12) dt_Time = dt_Time + 24;
    	// An unknown time or a deadline not in the future shows the out-of-time text and an empty
    	// speed.
    	if (!(t_Time >= 0 && dt_Time > 0)) {
    		gps_Map.sTzad = ctx.getString(R.string.st_Time_Out);
    		gps_Map.s_dW = "";
    		return;
    	}
    	// Distance at current speed is cur_W * t_Time; dividing by dt_Time gives the speed that
    	// covers it by the deadline. Example: 50 m/s, 0.5 h to go and 0.4 h left gives 62.5 m/s,
    	// or +12.5 when bo_Tzad_dW asks for the difference.
    	double dW = gps_Map.cur_W * t_Time / dt_Time;    		
    	dW = F.toV(gps_Map.bo_Tzad_dW ? dW - gps_Map.cur_W : dW, "m/s", F.getV(ctx));
		// The limit applies after F.toV, so it caps the displayed number rather than the m/s
		// value.
		if (Math.abs(dW) > 999.5d) dW = Math.signum(dW)*999;
		// Other mode values keep the previous caption and still append the time.
		if (mode == 3) gps_Map.sTzad = ctx.getString(R.string.st_Tzad_PPM);
    	else if (mode == 4) gps_Map.sTzad = ctx.getString(R.string.st_Tzad_Target);
    	gps_Map.sTzad = gps_Map.sTzad + " ".concat(F.TimeToStr(dt_Time, 3));
    	gps_Map.s_dW = (dW > 0.0d && gps_Map.bo_Tzad_dW ? "+" : "") + String.valueOf(Math.round(dW));
    }
    
	/**
	 * Runs on every map redraw. Order matters: pinned list, route drawing, leg calculation,
	 * readouts, signal flags, then point switching; the early returns skip everything after them.
	 */
	@Override
	public void draw(final Canvas canvas, final MapView mapv, final boolean shadow) {
		if (shadow) return;// do not draw in the shadow phase
		// h2 below 1 means it was never set; the anchor pixel is then the horizontal centre and
		// scr_Down times the view height.
		if (overlayInfo.h2 < 1) {// 1-й вход в onDraw
			overlayInfo.w2 = mapv.getWidth() >> 1;
			overlayInfo.h2 = Math.round(mapv.getHeight() * ((gps_Map)mapv.getContext()).scr_Down);
		}
		// With iv_To shown, the reference point is the map location under the anchor pixel rather
		// than the GPS fix.
		if (((gps_Map) mapv.getContext()).iv_To.getVisibility() == View.VISIBLE){
 	   	    if (mapv.getMapOrientation() != 0f) {
 	   	        // On a rotated map the anchor is rotated around the view centre. Example: height
 	   	        // 1000 and h2 700 give hh 500 and h 200; at 90 degrees the pixel is (w2 + 200,
 	   	        // 500).
 	   	        int hh = mapv.getHeight() >> 1;
 	   	        int h = overlayInfo.h2 - hh;
 	   		    double a = Math.toRadians(mapv.getMapOrientation());
 	   		    Projection projection = mapv.getProjection();
 	   	        gps_Map.cur_GP = (GeoPoint) projection.fromPixels(Math.round(overlayInfo.w2 + h * (float) Math.sin(a)),
 	   	        		Math.round(hh + h * (float) Math.cos(a)));
 	   	    }
 	   	    else gps_Map.cur_GP = (GeoPoint) mapv.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);
		}
		// The simulated location is used when ground speed exceeds 2 or sw_Plane_Setka is off,
		// provided simLoc exists; otherwise gps_Map.cur_GP is copied.
		if ((gps_Map.cur_W > 2 || !IxsaVio.Options.getBoolean("sw_Plane_Setka", true)) && gps_Map.simLoc != null)
			cur_GP.setCoords(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude());
		else cur_GP.setCoords(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());
	    Projection projection = mapv.getProjection();
	    final Rect screenRect = projection.getScreenRect();
	    	    
	    // Route lines of ordinary and dp routes are tested against this enlarged rectangle so
	    // segments starting just off screen are still drawn; markers use screenRect.
	    rect2.set(screenRect.left - screenRect.width()/2, screenRect.top - screenRect.height()/2, 
	    		screenRect.right + screenRect.width()/2, screenRect.bottom + screenRect.height()/2);// расширенная маска экрана
	    
	    // The obstacle search runs only with a warning distance and either pinning or a bearing
	    // mode; otherwise a leftover warning entry at index 0 is dropped.
	    if (gps_Map.warn_OBST_D > 0 && (gps_Map.OBST_Zakrep || gps_Map.mode_OBST_Peleng > 0)) draw_warn_OBST(mapv, projection, canvas, screenRect);
		else if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) gps_Map.zakrep.remove(0);
	    
		// Nearby airport and waypoint entries are removed and, when their conditions hold,
		// re-added just below, so they follow the position each pass.
		for (int i = gps_Map.zakrep.size()-1; i >= 0; i--) 
			if (gps_Map.zakrep.get(i).isNear_AP() || gps_Map.zakrep.get(i).isNear_WP()) gps_Map.zakrep.remove(i);
		// Airports are added only when near_AP_H is at or above current height and the zoom is at
		// least minZ_AP.
		if ((gps_Map.near_AP_D > 0 && gps_Map.near_AP_H>=gps_Map.cur_H && mapv.getZoomLevel() >= gps_Map.minZ_AP)) set_Near_AP_VPP();
		if (gps_Map.near_WP_D > 0 && mapv.getZoomLevel() >= gps_Map.minZ_WP) set_Near_WP();
		
		// Rebuilds the info list aa_ILS from the pinned entries. Each row starts with a
		// three-digit index, e.g. entry 7 gets "007" before its name.
		if (gps_Map.zakrep.size() > 0) {
	    	String sj;
	    	gps_Map.aa_ILS.clear();
	        for (int i=0; i<gps_Map.zakrep.size(); i++) {
	        	ZAKREP zakrep = gps_Map.zakrep.get(i);
	        	if (i < 10) sj = "00" + i; else if (i < 100) sj = "0" + i; else sj = String.valueOf(i);           	
	        	// Nearby airport and waypoint entries contribute only their name; other entries
	        	// get bearing, distance and time rows.
	        	if (zakrep.isNear_AP() || zakrep.isNear_WP()) gps_Map.aa_ILS.add(sj + zakrep.get_Name());
	        	else {
	        		// K_PPM_GP is the bearing to the entry minus gps_Map.dM. K_KU adds dM back and
	        		// subtracts cur_K, so it is measured from the current course; below 180 it is
	        		// shown with the right-hand string, otherwise with the left-hand string and
	        		// 360 - K_KU, so 290 shows as left 70.
	        		double K_PPM_GP = F.to360(cur_GP.bearingTo(zakrep.GP) - gps_Map.dM);
		    		double D_PPM_GP = cur_GP.distanceTo(zakrep.GP);
		    		String symb = zakrep.isWarn() ? "\u25ec" : "\u263c";
		    		double K_KU = F.to360(K_PPM_GP - gps_Map.cur_K + gps_Map.dM);
		    		// With several entries each one adds the rows chosen by its own get_Vid codes
		    		// for num_item_zakrep slots; with a single entry the rows come from the
		    		// bo_Lock_WP flags.
		    		if (gps_Map.zakrep.size() > 1) {
						for (int ill = 0; ill < gps_Map.num_item_zakrep; ill++) {
							switch (zakrep.get_Vid(ill)) {
			    				case 1: gps_Map.aa_ILS.add(sj+zakrep.get_Name() + "\u25c4" + symb + (Math.round(K_PPM_GP))+"\u00b0"); break;
								case 2: gps_Map.aa_ILS.add(sj+zakrep.get_Name() + "\u25ba" +symb+(Math.round(F.to360(K_PPM_GP + 180)))+"\u00b0"); break;							
								case 3: gps_Map.aa_ILS.add(sj+zakrep.get_Name()+ " " +symb+(K_KU < 180 ? ctx.getString(R.string.GPS_st_R) + Math.round(K_KU) : ctx.getString(R.string.GPS_st_L) + Math.round(360 - K_KU))+"\u00b0"); break;
				            	case 4: gps_Map.aa_ILS.add(sj+zakrep.get_Name()+ " " +symb+ F.RoundToStr(F.toS(D_PPM_GP, "m", F.getS(ctx)), 10)); break;
				            	// Speed for time estimates is the current speed, or lock_WP_W when
				            	// below 2 or when lock_WP_Use_Default_W is on; zero or less shows
				            	// dashes. Time in hours is metres / speed / 3600, e.g. 36 km at
				            	// 100 m/s is 0.1 h.
				            	case 5: double wp_W = gps_Map.cur_W;
				            	if (wp_W < 2 || IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false)) wp_W = IxsaVio.Options.getFloat("lock_WP_W", 0);
				            	if (wp_W > 0) gps_Map.aa_ILS.add(sj+zakrep.get_Name()+ " " +symb+ F.TimeToStr((D_PPM_GP / wp_W / 3600), gps_Map.f_Time));
				            	else gps_Map.aa_ILS.add(sj+zakrep.get_Name() +" " + symb + "-:--:--");
				            	break;
				            	case 6: wp_W = gps_Map.cur_W;
				            		if (wp_W < 2 || IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false)) wp_W = IxsaVio.Options.getFloat("lock_WP_W", 0);
				            	if (wp_W > 0) {
				            		// The arrival hour is reduced below 24 so an arrival after
				            		// midnight shows as an early hour.
				            		double wp_T = gps_Map.cur_T_hour + D_PPM_GP / wp_W / 3600;//время прибытия
				            		while (wp_T >= 24) wp_T -= 24;
				            		gps_Map.aa_ILS.add(sj+zakrep.get_Name() + " " +symb+ F.TimeToStr(wp_T, gps_Map.f_Time, true));
				            	}
				            	else  gps_Map.aa_ILS.add(sj+zakrep.get_Name() +" " + symb + "--:--:--");
				            	break;
				            }
						}
					}
		    		else {
		    			if(gps_Map.bo_Lock_WP[0]) gps_Map.aa_ILS.add(sj+zakrep.get_Name() + symb);
		            	if(gps_Map.bo_Lock_WP[1]) gps_Map.aa_ILS.add(sj+ctx.getString(R.string.st_PP) + symb + (Math.round(K_PPM_GP))+"\u00b0");
		            	if(gps_Map.bo_Lock_WP[2]) gps_Map.aa_ILS.add(sj+ctx.getString(R.string.st_OP) + symb + (Math.round(F.to360(K_PPM_GP+180)))+"\u00b0");
		            	if(gps_Map.bo_Lock_WP[3]) gps_Map.aa_ILS.add(sj+ctx.getString(R.string.st_KU) + symb + (K_KU < 180 ? ctx.getString(R.string.GPS_st_R) + Math.round(K_KU) : ctx.getString(R.string.GPS_st_L) + Math.round(360 - K_KU))+"\u00b0");
		            	if(gps_Map.bo_Lock_WP[4]) gps_Map.aa_ILS.add(sj+"D=" + symb +  F.RoundToStr(F.toS(D_PPM_GP, "m", F.getS(ctx)), 10));
		            	if(gps_Map.bo_Lock_WP[5]) {
		            		double wp_W = gps_Map.cur_W;
		            		if (wp_W < 2 || IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false)) wp_W = IxsaVio.Options.getFloat("lock_WP_W", 0);
		            		// In the single-entry rows the time lines are left out entirely when
		            		// the chosen speed is 2 or less.
		            		if (wp_W > 2) gps_Map.aa_ILS.add(sj+"t=" + symb +  F.TimeToStr((D_PPM_GP / wp_W / 3600), gps_Map.f_Time));
		            	}
		            	if(gps_Map.bo_Lock_WP[6]){
		            		double wp_W = gps_Map.cur_W;
		            		if (wp_W < 2 || IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false)) wp_W = IxsaVio.Options.getFloat("lock_WP_W", 0);
		            		if (wp_W > 2) {
		            			double wp_T = gps_Map.cur_T_hour + D_PPM_GP / wp_W / 3600;//время прибытия
		            			while (wp_T >= 24) wp_T -=24;
		            			gps_Map.aa_ILS.add(sj+"T=" + symb +  F.TimeToStr(wp_T, gps_Map.f_Time));
		            		}
		            	}
		    		}
	        	}
	        }
	    	((gps_Map)mapv.getContext()).setWrapWidthILS();
	    }
		else {
			if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
		}
		
	    // Without any route nothing below runs, so no readouts or switching happen; the pinned
	    // list above is still kept current.
	    if (gps_Map.routes.size() < 1 && gps_Map.hp_Route == null && gps_Map.ils_Route == null) return;// нет маршрутов, просто выходим
	          
	    active_BP = (gps_Map.GP_TNV != null && gps_Map.GP_NBP != null);    
	          
	    // Keeps the print dialog's rectangle in step with the map while that dialog is shown.
	    if (((gps_Map)mapv.getContext()).f_d_ShPP.isAdded()) ((gps_Map)mapv.getContext()).f_d_ShPP.set_Rect();
	    
		// Print pass: the same layers as the screen pass, in the same order, go into the dialog's
		// bitmap canvas and rectangle. The bitmap is then saved as a PNG next to the active
		// route's file and opened in the Sput activity.
		if (bo_ShPP){//печать маршрута
			for (int i =0; i< gps_Map.routes.size(); i++) {
				if (i != gps_Map.N_rou_Active && gps_Map.routes.get(i).vis) {
					// Tick spacing and style belong to each route and are set before its draws;
					// dp, hp and ILS routes are drawn with both reset to 0.
					dL_Route = gps_Map.routes.get(i).dx;
					dL_Rou_Type = gps_Map.routes.get(i).dx_type;
					draw_Lines_Route (gps_Map.routes.get(i).GPs_LZP, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.routes.get(i).polosa, false);				
					drawRoute (gps_Map.routes.get(i).ppms, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, i);
				}
			}
			dL_Route = 0;
			dL_Rou_Type = 0;
			if (gps_Map.dp_Route != null) {
				draw_Lines_Route (gps_Map.dp_Route.GPs_LZP, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.dp_Route.polosa, gps_Map.N_rou_Active < 0);
				drawRoute (gps_Map.dp_Route.ppms, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, -1);
			}
			if (gps_Map.hp_Route != null) {
				draw_Lines_Route (gps_Map.hp_Route.GPs_LZP, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.hp_Route.polosa, gps_Map.N_rou_Active < 0);
				drawRoute (gps_Map.hp_Route.ppms, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, -2);
			}
			if (gps_Map.ils_Route != null) {
				draw_Lines_Route (gps_Map.ils_Route.GPs_LZP, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.ils_Route.polosa, gps_Map.N_rou_Active < 0);				
				drawRoute (gps_Map.ils_Route.ppms, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, -3);
			}
			if (gps_Map.N_rou_Active > -1){// чертим активный маршрут
				dL_Route = gps_Map.routes.get(gps_Map.N_rou_Active).dx;
				dL_Rou_Type = gps_Map.routes.get(gps_Map.N_rou_Active).dx_type;
				draw_Lines_Route (gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.routes.get(gps_Map.N_rou_Active).polosa, true);
				drawRoute (gps_Map.routes.get(gps_Map.N_rou_Active).ppms, mapv, projection, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas, gps_Map.N_rou_Active);
			}
 			String fileName = gps_Map.routes.get(gps_Map.N_rou_Active).name;
			// Replaces the last extension with "(P).png": "/a/route.gpx" becomes
			// "/a/route(P).png". The pattern excludes '/', so a dot in a folder name is not taken
			// as the extension.
			fileName = fileName.replaceAll("\\.[^./]*$", "(P).png");		
			// Cleared before writing so a failed save is not retried on every frame.
			bo_ShPP = false;		
			try {
				// The bitmap is recycled and the field nulled on success and on failure alike, so
				// it is never drawn into again.
				frag_Dialog_ShPP.bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(fileName));
				if (frag_Dialog_ShPP.bmp != null) frag_Dialog_ShPP.bmp.recycle();
				frag_Dialog_ShPP.bmp = null;
				// Opens the saved image offline in Sput; the title is the route file name after
				// the last path separator.
				Intent intent = new Intent(mapv.getContext(), Sput.class);			
				intent.putExtra("fName", fileName);
				intent.putExtra("URL", "");
				intent.putExtra("Start", ""); 
				intent.putExtra("End", ""); 
				intent.putExtra("Begin", "");
				intent.putExtra("offLine", true);
				intent.putExtra("Title",gps_Map.routes.get(gps_Map.N_rou_Active).name.substring(gps_Map.routes.get(gps_Map.N_rou_Active).name.lastIndexOf(File.separator)+1));
	 			mapv.getContext().startActivity(intent);
			}
			catch (Throwable e) {
				if (frag_Dialog_ShPP.bmp != null) frag_Dialog_ShPP.bmp.recycle();
				frag_Dialog_ShPP.bmp = null;
				myToast.make_Red(mapv.getContext(), R.string.error_Create_Bitmap, Toast.LENGTH_LONG).show(); 
			} 
		}
		
		// Screen pass: inactive visible routes first, then dp, hp and ILS routes, then the active
		// route last so it lies on top. hp and ILS lines are tested against screenRect, the others
		// against rect2.
		for (int i =0; i< gps_Map.routes.size(); i++) {
			if (i != gps_Map.N_rou_Active && gps_Map.routes.get(i).vis) {
				dL_Route = gps_Map.routes.get(i).dx;
				dL_Rou_Type = gps_Map.routes.get(i).dx_type;
		    	draw_Lines_Route (gps_Map.routes.get(i).GPs_LZP, mapv, projection, rect2, canvas, gps_Map.routes.get(i).polosa, false);
	    		drawRoute (gps_Map.routes.get(i).ppms, mapv, projection, screenRect, canvas, i);
			}
		}
		dL_Route = 0;
		dL_Rou_Type = 0;
		if (gps_Map.dp_Route != null) {
	    	draw_Lines_Route (gps_Map.dp_Route.GPs_LZP, mapv, projection, rect2, canvas, gps_Map.dp_Route.polosa, gps_Map.N_rou_Active < 0);
    		drawRoute (gps_Map.dp_Route.ppms, mapv, projection, screenRect, canvas, -1);
		}
		if (gps_Map.hp_Route != null) {
	    	draw_Lines_Route (gps_Map.hp_Route.GPs_LZP, mapv, projection, screenRect, canvas, gps_Map.hp_Route.polosa, gps_Map.N_rou_Active < 0);
    		drawRoute (gps_Map.hp_Route.ppms, mapv, projection, screenRect, canvas, -2);
		}
		if (gps_Map.ils_Route != null) {
	    	draw_Lines_Route (gps_Map.ils_Route.GPs_LZP, mapv, projection, screenRect, canvas, gps_Map.ils_Route.polosa, gps_Map.N_rou_Active < 0);				
    		drawRoute (gps_Map.ils_Route.ppms, mapv, projection, screenRect, canvas, -3);
		}
		if (gps_Map.N_rou_Active > -1){// чертим активный маршрут
			dL_Route = gps_Map.routes.get(gps_Map.N_rou_Active).dx;
			dL_Rou_Type = gps_Map.routes.get(gps_Map.N_rou_Active).dx_type;
	    	draw_Lines_Route (gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP, mapv, projection, rect2, canvas, gps_Map.routes.get(gps_Map.N_rou_Active).polosa, true);
    		drawRoute (gps_Map.routes.get(gps_Map.N_rou_Active).ppms, mapv, projection, screenRect, canvas, gps_Map.N_rou_Active);
		}
	    
		// Points of the route being flown: the active route if any, else the first of dp, hp and
		// ILS that exists; is_ILS is set only for the ILS route.
		ArrayList<PPM> ppm_lzp = null;
	    boolean is_ILS = false;
	    if (gps_Map.N_rou_Active < 0) {
		    if (gps_Map.dp_Route != null) {
		    	ppm_lzp = gps_Map.dp_Route.ppms;
		    }
		    else if (gps_Map.hp_Route != null) {
		    	ppm_lzp = gps_Map.hp_Route.ppms;
		    }
		    else if (gps_Map.ils_Route != null) {
		    	ppm_lzp = gps_Map.ils_Route.ppms;
		    	is_ILS = true;
		    }
	    }
	    else ppm_lzp = gps_Map.routes.get(gps_Map.N_rou_Active).ppms;
	    // An empty point list ends the pass here, so the index-based code below can read the
	    // active point.
	    if (ppm_lzp == null || ppm_lzp.size() < 1) return;//чертить нечего - выходим
	    
	    // Bombing line, drawn only when the active point is the target and both line ends exist.
	    // Each segment is drawn in its colour and width, then overdrawn with a 1 px black centre
	    // line.
	    if (active_BP && gps_Map.N_ppm_Active == gps_Map.N_ppm_Target) {// чертим линию бомбометания
    		for (int i = 1; i < GPs_LBP.size(); i++){
            	pts = F.getCrossRect(projection.toPixels(GPs_LBP.get(i), null), projection.toPixels(GPs_LBP.get(i-1), null), screenRect);
            	if (pts[0] != null && pts[1] != null) {
            		paint.setStrokeWidth(gps_Map.width_LBP);
            		paint.setColor(gps_Map.color_LBP);
            		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);	
                	paint.setStrokeWidth(1);
                	paint.setColor(Color.BLACK);
            		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);		
            	}
    		}
    		// Line from the TNV point to the target point in color_A and width_A.
    		pts = F.getCrossRect(projection.toPixels(gps_Map.GP_TNV, null), projection.toPixels(ppm_lzp.get(gps_Map.N_ppm_Target).GP,null), screenRect);
            if (pts[0] != null && pts[1] != null) {// от ТНВ до цели
        		paint.setStrokeWidth(gps_Map.width_A);
        		paint.setColor(gps_Map.color_A);
        		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
            }
        	Point p = projection.toPixels(gps_Map.GP_TNV, null);
            if (screenRect.contains(p.x, p.y)) {
            	paint.setAlpha(0xFF);		
            	canvas.drawBitmap(bmp_TNV, p.x - bmp_TNV.getWidth()/2f, p.y - bmp_TNV.getHeight()/2f, paint);
            }
            //кольцо радиусом radius_KBK вокруг последней точки линии бомбометания
			if ((gps_Map.bo_desant_1 || gps_Map.bo_desant_2) && gps_Map.radius_KBK > 0) {
				Point tmp_p = null;
				// The shared path field is rewound here, so whatever earlier drawing left in it is
				// discarded.
				path.rewind();
				al_points.clear();
				// Ring of 31 points at 12-degree steps around the last point of GPs_LBP (GP_TNV as
				// addLBP builds it); the 31st point, at 360 degrees, closes it onto the first. The
				// path takes every projected point for the fill, while only pairs with both
				// F.getCrossRect ends set go into al_points for the outline.
				for (int i = 0; i < 31; i++) {    //шаг 12 градусов
					GeoPoint gp = GPs_LBP.get(GPs_LBP.size()-1).destinationPoint(gps_Map.radius_KBK, i * 12);
					p = projection.toPixels(gp, null);								
					if (i < 1) path.moveTo(p.x, p.y);
					else path.lineTo(p.x, p.y);
					p = projection.toPixels(gp, null);								
					if (i < 1) tmp_p = p;
					else {
						pts = F.getCrossRect(tmp_p, p, screenRect);				
						if (pts[0] != null && pts[1] != null) {
							al_points.add((float) pts[0].x);
							al_points.add((float) pts[0].y);
							al_points.add((float) pts[1].x);
							al_points.add((float) pts[1].y);
						}
						tmp_p = p;
		            }
				}
				paint.setColor(IxsaVio.Options.getInt("color_R_KBK", Color.argb(0x20,0xFF,0x80,0)));
				// The fill is drawn only for a translucent colour; an opaque colour gets the
				// outline alone, at 7 px and full alpha.
				if (paint.getAlpha() < 255) { //полупрозрачное заполнение
		        	paint.setStyle(Style.FILL);
					path.setFillType(Path.FillType.WINDING);
					canvas.drawPath(path, paint);				 
				}
				paint.setStyle(Style.STROKE);
	            paint.setStrokeWidth(7); 
	            paint.setAlpha(0xFF);
	            // Copies al_points into a primitive float array for drawLines; this local shadows
	            // the pts field.
	            float pts[]=new float[al_points.size()];
	            int i=0;
	            for(Float f: al_points) pts[i++] = (f != null ? f : Float.NaN);
	            canvas.drawLines(pts, paint);
			}
			// Each enabled calculator with show_Rez replaces the info list with its results; when
			// several apply, the last one checked wins.
			if (gps_Map.bo_desant_1 && ((gps_Map)mapv.getContext()).f_d_Desant_1.show_Rez){
        		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
    			gps_Map.aa_ILS.addAll(((gps_Map)mapv.getContext()).f_d_Desant_1.ils_Rez);
			}
			if (gps_Map.bo_desant_2 && ((gps_Map)mapv.getContext()).f_d_Desant_2.show_Rez){
        		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
        		gps_Map.aa_ILS.addAll(((gps_Map)mapv.getContext()).f_d_Desant_2.ils_Rez);
			}
			if (gps_Map.bo_bomba && ((gps_Map)mapv.getContext()).f_d_Bomba.show_Rez){
        		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
        		gps_Map.aa_ILS.addAll(((gps_Map)mapv.getContext()).f_d_Bomba.ils_Rez);
			}
			if (gps_Map.bo_tar_point && ((gps_Map)mapv.getContext()).f_d_Tar.show_Rez){
        		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
        		gps_Map.aa_ILS.addAll(((gps_Map)mapv.getContext()).f_d_Tar.ils_Rez);
			}
        	if (gps_Map.aa_ILS.getCount() > 0) ((gps_Map)mapv.getContext()).setWrapWidthILS();
         }

	    // Leg start: before the first point it is the current position. Otherwise it is the
	    // previous point's dop_GP when that point has Turn 2, or Turn 0 while cur_V_route is
	    // positive and a dop_GP exists; in every other case the previous point's GP.
	    if (gps_Map.N_ppm_Active < 1) wp_beg = cur_GP;
	    else {				
		    if ((gps_Map.cur_V_route > 0 && ppm_lzp.get(gps_Map.N_ppm_Active-1).Turn == 0) || ppm_lzp.get(gps_Map.N_ppm_Active-1).Turn == 2) {
		    	if (ppm_lzp.get(gps_Map.N_ppm_Active-1).dop_GP != null) wp_beg = ppm_lzp.get(gps_Map.N_ppm_Active-1).dop_GP;
		    	else wp_beg = ppm_lzp.get(gps_Map.N_ppm_Active-1).GP;
		    }
		    else wp_beg = ppm_lzp.get(gps_Map.N_ppm_Active-1).GP;
	    }
	    // Leg end is normally the active point. For Turn 3, or Turn 0 with negative cur_V_route,
	    // with a dop_GP, after the first point and not on the last two ILS points, it is moved
	    // back along the inbound leg by the GP-to-dop_GP distance: a dop_GP 2 km from GP puts
	    // wp_end 2 km before GP toward the previous point.
	    if ((!is_ILS || gps_Map.N_ppm_Active < (ppm_lzp.size() - 2))
	    		&& ((gps_Map.cur_V_route < 0 && ppm_lzp.get(gps_Map.N_ppm_Active).Turn == 0) || ppm_lzp.get(gps_Map.N_ppm_Active).Turn == 3) &&
	    		gps_Map.N_ppm_Active > 0 && ppm_lzp.get(gps_Map.N_ppm_Active).dop_GP != null) {
	    	wp_end = ppm_lzp.get(gps_Map.N_ppm_Active).GP.destinationPoint(ppm_lzp.get(gps_Map.N_ppm_Active).GP.distanceTo(ppm_lzp.get(gps_Map.N_ppm_Active).dop_GP), 
	    			(float) ppm_lzp.get(gps_Map.N_ppm_Active).GP.bearingTo(ppm_lzp.get(gps_Map.N_ppm_Active-1).dop_GP != null ? ppm_lzp.get(gps_Map.N_ppm_Active-1).dop_GP : ppm_lzp.get(gps_Map.N_ppm_Active-1).GP));        		        	
	    }
	    else wp_end = ppm_lzp.get(gps_Map.N_ppm_Active).GP;
	    // Cross-track offset computed in special cases below; 0 means derive it later from wp_beg.
	    double S_LBP = 0d;
	    boolean LBU_Mirror = false;// ЛБУ уже развернута при расчете для ИЛС из двух точек
	    // On the target with a bombing line, the leg becomes GP_NBP to GP_TNV. Unless BP_LBU_LBP
	    // is on, the offset is taken from the original leg first, which is why it precedes the
	    // reassignment.
	    if (gps_Map.N_ppm_Active == gps_Map.N_ppm_Target && gps_Map.GP_NBP != null && gps_Map.GP_TNV != null) {
	    	// Cross-track offset is the distance from the leg start times the sine of the bearing
	    	// difference; 10 km at a 6-degree difference gives about 1045 m, positive when the
	    	// position lies clockwise of the leg.
	    	if (!IxsaVio.Options.getBoolean("BP_LBU_LBP", true)) S_LBP = wp_beg.distanceTo(cur_GP) * Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP)-wp_beg.bearingTo(wp_end)));
	    	wp_beg = gps_Map.GP_NBP;
	    	wp_end = gps_Map.GP_TNV;	    	
	    }
	    else {	  
	    	// Two-point ILS: offset measured from point 0's dop_GP against the line to point 1,
	    	// flipped when that line's bearing minus the course lies between 90 and 270 degrees;
	    	// LBU_Mirror stops the general flip below from undoing it.
	    	if (is_ILS && ppm_lzp.size() == 2) {
		        S_LBP = ppm_lzp.get(0).dop_GP.distanceTo(cur_GP) * Math.sin(Math.toRadians(ppm_lzp.get(0).dop_GP.bearingTo(cur_GP) - ppm_lzp.get(0).dop_GP.bearingTo(ppm_lzp.get(1).GP)));
		        if (IxsaVio.Options.getBoolean("LBU_Zerkalo", true)) {//зеркальность ЛБУ
		    		Co = ppm_lzp.get(0).dop_GP.bearingTo(ppm_lzp.get(1).GP) - gps_Map.cur_K;
		    		while ( Co < 0 ) Co += 360;
		    		if  ( Co > 90 && Co < 270) S_LBP = S_LBP*(-1);
		    		LBU_Mirror = true;
		        }
	    	}
	    }
	    // Needs wp_end from above; the heading line runs from the current position to it.
	    addLFP(cur_GP);
	    
	    for (int i = 1; i < GPs_LFP.size(); i++){//чертим направление полета
	    	Point p1 = projection.toPixels(GPs_LFP.get(i), null);
    		Point p2 = projection.toPixels(GPs_LFP.get(i-1), null);
	    	// Antimeridian wrap: when the two projected ends are more than half the world width
	    	// apart, p1 is shifted one world width. Example: world 1000 px, p1.x 50, p2.x 950: p1
	    	// becomes 1050 and the segment spans 100 px across the seam.
	    	if (p2.x - p1.x > TileSystem.MapSize(projection.getZoomLevel()) / 2) p1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
	    	if (p2.x - p1.x < -TileSystem.MapSize(projection.getZoomLevel()) / 2) p1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
        	pts = F.getCrossRect(p1, p2, screenRect);
        	if (pts[0] != null && pts[1] != null) {
        		paint.setColor(gps_Map.color_Peleng);
        		paint.setStrokeWidth(gps_Map.width_LFP);
        		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
            	paint.setStrokeWidth(1);
            	paint.setColor(Color.BLACK);
        		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
        	}
	    }
	    // Vibration fires once as the distance crosses vibro_D inward, comparing with D_os from
	    // the previous pass: threshold 2000, previous 2050, now 1980.
	    if (gps_Map.vibro_Mode == 1 || gps_Map.vibro_Mode == 3) {
		    double t_D_os = wp_end.distanceTo(cur_GP);
		    if (t_D_os <= gps_Map.vibro_D && D_os >= gps_Map.vibro_D) ((gps_Map)mapv.getContext()).start_Vibro();
		    D_os = t_D_os;
	    }
	    else D_os = wp_end.distanceTo(cur_GP);
	    D_os_ppm = ppm_lzp.get(gps_Map.N_ppm_Active).GP.distanceTo(cur_GP);
	    // get_D_Time_PPM decides a separate vibration trigger; a true result only starts vibration
	    // here.
	    if (gps_Map.get_D_Time_PPM(false,IxsaVio.Options.getBoolean("cbp_GPS_TOT", true))) ((gps_Map)mapv.getContext()).start_Vibro();
	    // S_pr is the straight distance from the leg start; S_OS is D_os before the first point,
	    // else the previous point's S field.
	    double S_pr = wp_beg.distanceTo(cur_GP);//сколько пролетели
	    double S_OS;
	    if (gps_Map.N_ppm_Active < 1) S_OS = D_os;
	    else S_OS = ppm_lzp.get(gps_Map.N_ppm_Active-1).S;
	    // Seeds D_last after a reset; left at 0, the test D_last - D_PPM < 0 would hold for any
	    // positive distance and switch at once.
	    if (D_last < 1) D_last = D_os;
	    	
    	// Co is the leg bearing here; without a precomputed offset, S_lbu = S_pr * sin(bearing to
    	// position - leg bearing).
    	Co = wp_beg.bearingTo(wp_end);
    	if (S_LBP != 0.0d) S_lbu = S_LBP;
    	else S_lbu = S_pr * Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP) - Co));
    	
		// When the course points back along the leg (difference between 90 and 270 degrees) the
		// offset's sign flips so its side follows the direction of travel. Example: leg 10, course
		// 200 gives -190, then 170, so it flips.
		if (IxsaVio.Options.getBoolean("LBU_Zerkalo", true)) {// разворачиваем ЛБУ относительно направления полета 
		    double dK = Co - gps_Map.cur_K;
		    while (dK < 0) dK += 360;
		    if (dK > 90 && dK < 270 && !LBU_Mirror) S_lbu = S_lbu * (-1);
		}
    	// Bearing from the position to wp_end, used for the heading readout, the relative angle
    	// and the behind test.
    	double Peleng = cur_GP.bearingTo(wp_end);//пеленг на текущую точку

    	// On the ILS second-to-last point the ILS leg set is recomputed every pass. Otherwise,
    	// with GPS_Auto_Prolet on, the leg set is recomputed each time D_os crosses a 10 km step:
    	// 29800 after 30500 gives 2 and 3, so it runs once.
    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppm_lzp.size() - 2){
	    	gps_Map.ils_Route.set_LZP(mapv.getContext(), true);	    						
	    }
	    else if (((gps_Map.cur_V_route != 0 && ppm_lzp.get(gps_Map.N_ppm_Active).Turn == 0) || ppm_lzp.get(gps_Map.N_ppm_Active).Turn > 1) &&
	    		IxsaVio.Options.getBoolean("GPS_Auto_Prolet", false)  && (int)D_os/10000 != (int)D_last/10000){
	    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) gps_Map.ils_Route.set_LZP(mapv.getContext(), true);
	    	else gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(mapv.getContext());	    	
	    }

		// Required vertical speed = height difference * ground speed / remaining distance; 600 m
		// to climb at 50 m/s over 10 km gives 3 m/s. The reference height is cur_H on the ILS last
		// point, otherwise cur_H or cur_H_bar by type_H, plus dH.
		if (D_os != 0.0d && gps_Map.cur_W > 2) gps_Map.Vy_r = ((ppm_lzp.get(gps_Map.N_ppm_Active).H - (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppm_lzp.size() - 1 ? gps_Map.cur_H  : (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH)) * gps_Map.cur_W)/D_os;// требуемая вертикальная
		else gps_Map.Vy_r = 0.0d;

		// haK is the longitude difference from wp_beg to GP_opor times the sine of their mean
		// latitude, used only when GP_opor exists and sw_ChO_PPM is off; 2 degrees at latitude 60
		// gives about 1.73.
		double haK = 0;
		if (gps_Map.GP_opor != null && !IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) haK = (gps_Map.GP_opor.getLongitude() - wp_beg.getLongitude())*
				Math.sin(Math.toRadians((gps_Map.GP_opor.getLatitude() + wp_beg.getLatitude()) / 2d));//учет схождения меридианов
		// In orbit mode (R_Orbita set, single point) the second value is atan(cur_W^2 / R_Orbita /
		// F.G) in degrees instead of the bearing to wp_end.
		if (gps_Map.R_Orbita > 0 && ppm_lzp.size() < 2) ((gps_Map)mapv.getContext()).setBearing(F.to360(Co - gps_Map.dM + haK), 
				Math.toDegrees(Math.atan(gps_Map.cur_W * gps_Map.cur_W / gps_Map.R_Orbita / F.G)));
		else ((gps_Map)mapv.getContext()).setBearing(F.to360(Co - gps_Map.dM + haK), 
				F.to360(Peleng - gps_Map.dM + overlayInfo.dA_2));
		
		// Co becomes the angle between the leg direction and the bearing to wp_end, after a
		// convergence term from the leg ends, folded to 0..180. At 90 or more wp_end lies behind
		// relative to the leg; near the equator, leg 90 and bearing 270 give 180.
		Co = Co - ((wp_beg.getLongitude() - wp_end.getLongitude()) * 
				Math.sin(Math.toRadians((wp_beg.getLatitude() + wp_end.getLatitude()) / 2d)) + Peleng);
		while (Co < -180) Co += 360;
		while (Co > 180) Co -= 360;
		Co = Math.abs(Co);
		// K = -1 marks a point behind under the minus-distance option for ILS or route, so
		// readouts and the level-3 signal see a negative distance.
		int K = 1;
		if (Co >= 90 && ((gps_Map.ils_Route != null && IxsaVio.Options.getBoolean("ILS_Minus_D", false)) || (gps_Map.N_rou_Active > -1 && IxsaVio.Options.getBoolean("route_Minus_D", false)))) K = -1;
    	// Distance readouts for a route, or for ILS before its last two points; GPS_Tablo_D picks
    	// the first value. Cases 1 and 2 use Pythagoras with the offset: D_os 5000 and offset 3000
    	// give 4000 along the leg. Case 4 shows 50000000 when no target is set.
    	if (gps_Map.N_rou_Active > -1 || (gps_Map.ils_Route != null && gps_Map.N_ppm_Active < ppm_lzp.size() - 2)) {
    		if (gps_Map.R_Orbita > 0 && ppm_lzp.size() < 2) ((gps_Map)mapv.getContext()).setDistance(st_D, gps_Map.R_Orbita, D_os);
    		else {
		        switch (IxsaVio.Options.getInt("GPS_Tablo_D", 0)) {
		        case 0: ((gps_Map)mapv.getContext()).setDistance(st_D, S_OS, K*D_os); break;
		        case 1: ((gps_Map)mapv.getContext()).setDistance(st_D, K*Math.sqrt(D_os*D_os - S_lbu * S_lbu), K*D_os); break;
		        case 2: ((gps_Map)mapv.getContext()).setDistance(st_D, Math.sqrt(S_pr * S_pr - S_lbu * S_lbu), K*D_os); break;
		        case 3: ((gps_Map)mapv.getContext()).setDistance(st_D, S_pr, K*D_os); break;
		     	case 4: if (gps_Map.N_ppm_Target > -1) ((gps_Map)mapv.getContext()).setDistance(st_D, ppm_lzp.get(gps_Map.N_ppm_Target).d_ost, K*D_os); else ((gps_Map)mapv.getContext()).setDistance(st_D, 50000000, K*D_os); break;
		        case 5: ((gps_Map)mapv.getContext()).setDistance(st_D, ppm_lzp.get(ppm_lzp.size()-1).d_ost, K*D_os); break;
		        }
    		}
    	}
    	else if (gps_Map.dp_Route != null || gps_Map.hp_Route != null) {
    		((gps_Map)mapv.getContext()).setDistance(st_D, K*S_OS, K*D_os);
    	}
    	else if (gps_Map.ils_Route != null) {
    		// ILS final part: Dig is the distance to the last point when the ILS has fewer than 3
    		// points or its last point is active, otherwise D_os. Two options choose the field and
    		// button values; value 2 yields cur_W^2 / F.G / tan(Kren) of the second-to-last point,
    		// 0 at speeds of 2 or less, and as the field value switches the caption to st_R.
    		double Dig;
    		if (ppm_lzp.size() < 3 || gps_Map.N_ppm_Active == ppm_lzp.size() - 1) Dig = ppm_lzp.get(ppm_lzp.size()-1).GP.distanceTo(cur_GP);
    		else Dig = D_os;
    		boolean bo_R = false;
    		double D_fld;
    		switch (IxsaVio.Options.getInt("ILS_D_Field_Value", 0)) {
    		case 1: D_fld = K*Math.sqrt(Dig*Dig - S_lbu * S_lbu); break;
    		case 2:
    			if (gps_Map.cur_W > 2) D_fld = gps_Map.cur_W * gps_Map.cur_W/F.G/Math.tan(Math.toRadians(ppm_lzp.get(ppm_lzp.size()-2).Kren));
    			else D_fld = 0;
    			bo_R = true;
    			break;
    		default: D_fld = K*Dig; break;
    		}
    		double D_btn;
    		switch (IxsaVio.Options.getInt("ILS_D_Field_Ras", 1)) {
    		case 0: D_btn = K*Dig; break;
    		case 2:
    			if (gps_Map.cur_W > 2) D_btn = gps_Map.cur_W * gps_Map.cur_W/F.G/Math.tan(Math.toRadians(ppm_lzp.get(ppm_lzp.size()-2).Kren));
    			else D_btn = 0;
    			break;
    		default: D_btn = K*Math.sqrt(Dig*Dig - S_lbu * S_lbu); break;
    		}
    		if (bo_R) ((gps_Map)mapv.getContext()).setDistance(st_R, D_btn, D_fld);
    		else ((gps_Map)mapv.getContext()).setDistance(st_D, D_btn, D_fld);
    	}
		// Relative angle to wp_end folded into -180..180: bearing 10 with course 350 gives -340,
		// then 20, shown as right 20.
		double t_K = Peleng - gps_Map.cur_K;//угол до цели
		if (t_K < -180.0d) t_K += 360.0d;
		if (t_K > 180.0d) t_K -= 360.0d;
    	((gps_Map)mapv.getContext()).setCourse(F.to360(gps_Map.cur_K - gps_Map.dM + overlayInfo.dA_2),
    			(t_K < 0.0d ? ctx.getString(R.string.GPS_st_L)+Math.round(Math.abs(t_K)): ctx.getString(R.string.GPS_st_R) + Math.round(Math.abs(t_K)))+"\u00b0");
    	// In orbit mode the offset becomes how far inside the ring the position is, signed by the
    	// side of the relative angle.
    	if (gps_Map.R_Orbita > 0 && ppm_lzp.size() < 2) S_lbu = Math.signum(t_K) * (gps_Map.R_Orbita - D_os);
    	// mode_LBU chooses between the offset in distance units and the relative angle.
    	if (((gps_Map)mapv.getContext()).mode_LBU) ((gps_Map)mapv.getContext()).setLBU(F.toS(S_lbu, "m", F.getS(ctx)));
        else ((gps_Map)mapv.getContext()).setLBU(t_K);
    	
    	double Time = -1, T_time = -1, D_T;
    	// For Turn 3, or Turn 0 with negative cur_V_route, time_LUR_PPM measures time to the
    	// active point itself rather than to the shifted wp_end.
    	if (((gps_Map.cur_V_route < 0 && ppm_lzp.get(gps_Map.N_ppm_Active).Turn == 0) ||
		(ppm_lzp.get(gps_Map.N_ppm_Active).Turn == 3)) &&
    		IxsaVio.Options.getBoolean("time_LUR_PPM", true)	) D_T = D_os_ppm;
    	else D_T = D_os;
    	
    	// Times stay -1 (unknown) at speeds of 2 or less. Example: 36 km at 100 m/s gives 0.1 h;
    	// the arrival hour is reduced to 24 or below.
    	if (gps_Map.cur_W > 2) {
    		Time = D_T / 3600 / gps_Map.cur_W;
    		T_time = gps_Map.cur_T_hour + Time;// время прибытия
    		while (T_time > 24) T_time = T_time - 24;
    	}
    	
    	if (frag_Dialog_Tzad_PPM.mode == 3)	setTzad(Time, gps_Map.cur_T_hour, 3);
    	
    	((gps_Map)mapv.getContext()).setTime(Time, T_time, 0);   
    	// Second time readout: while the target is ahead (active index at or below N_ppm_Target)
    	// it uses the target's t_ost with mode 4; after it, bo_T_KPM selects the last point's
    	// t_ost with mode -4, else an unknown time with mode 4. A target index of -1 with a valid
    	// active index lands in the second branch.
    	double TimeKPM = -1, T_TimeKPM = -1;
    	int mode_KPM;
    	if (gps_Map.N_ppm_Active <= gps_Map.N_ppm_Target) {
    		if (gps_Map.cur_W > 2){
    			TimeKPM = ppm_lzp.get(gps_Map.N_ppm_Target).t_ost;
    			T_TimeKPM = gps_Map.cur_T_hour + TimeKPM;
    			while (T_TimeKPM > 24) T_TimeKPM = T_TimeKPM - 24;
    		}
    		mode_KPM = 4;
    	}
    	else {
    		if (bo_T_KPM) {
    			if (gps_Map.cur_W > 2){
    				TimeKPM = ppm_lzp.get(ppm_lzp.size()-1).t_ost;
    				T_TimeKPM = gps_Map.cur_T_hour + TimeKPM;
    				while (T_TimeKPM > 24) T_TimeKPM = T_TimeKPM - 24;
				}
    			mode_KPM = -4;
    		}
    		else mode_KPM = 4;
    	}
    	((gps_Map)mapv.getContext()).setTime(TimeKPM, T_TimeKPM, mode_KPM);
    	
    	if (frag_Dialog_Tzad_PPM.mode == 4) setTzad(TimeKPM, gps_Map.cur_T_hour, 4);
    	
    	// record_trk collects whether any signal flag changed, so scr_FL is invalidated once at
    	// the end of the checks.
    	boolean record_trk = false;
    	// On the ILS last point D_T becomes D_os minus that point's Gt, and one redraw is forced.
    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppm_lzp.size() - 1) {
    		D_T = D_os - ppm_lzp.get(gps_Map.N_ppm_Active).Gt;
    		record_trk = true;
    	}
    	
    	//сбрасываем признаки сигнализации
    	if ((((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3) && 
    			((Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off", false)) || (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) || D_os > Math.max(Math.max(gps_Map.D_Sign_1, gps_Map.D_Sign_2), gps_Map.D_Sign_3))) {
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3 = false;
    		// Distance signals reset when wp_end is behind with sw_Svet_Off, whenever the ILS is
    		// being flown, or when D_os exceeds the largest threshold.
    		record_trk = true;
    	}
    	// Offset signals reset when wp_end is behind with sw_Svet_Off, or when the offset is back
    	// under the smallest threshold.
    	if ((((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3) && 
    			((Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off", false)) || Math.abs(S_lbu) < Math.min(Math.min(gps_Map.D_Sign_B_1, gps_Map.D_Sign_B_2), gps_Map.D_Sign_B_3))) {
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3 = false;
    		record_trk = true;
    	}
    	// ILS runway signals reset when wp_end is behind, when a route is active, or when D_T
    	// exceeds the largest threshold.
    	if ((((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 || ((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3) && 
    			(Co >= 90 || gps_Map.N_rou_Active > -1 || D_T > Math.max(Math.max(gps_Map.D_Sign_RWE_1, gps_Map.D_Sign_RWE_2), gps_Map.D_Sign_RWE_3))) {
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 = false;
    		((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3 = false;
    		record_trk = true;
    	}
		// Setting checks run levels 1, 2, 3, each level covering the three groups in turn; each
		// check sets its own flag and clears the other two of its group, so when one pass meets
		// several thresholds the later level ends up set. Thresholds 5000 and 2000 with D_os 1500
		// leave Sign_2 set. Route signals require a route, runway signals the ILS.
		if (!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 && D_os < gps_Map.D_Sign_1 && K > 0 && 
				(!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3 = false;
			record_trk = true;
		}
		if (Math.abs(S_lbu) > gps_Map.D_Sign_B_1 && gps_Map.D_Sign_B_1 > 0.0d && (!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) &&
				!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3 = false;
			record_trk = true;
	    }
		if (D_T < gps_Map.D_Sign_RWE_1 && Co < 90 && !((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3 = false;
			record_trk = true;
	    }
		if (!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 && gps_Map.D_Sign_2 > 0.0d && D_os < gps_Map.D_Sign_2 && K > 0 && 
				(!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3 = false;
			record_trk = true;
		}
		if (Math.abs(S_lbu) > gps_Map.D_Sign_B_2 && gps_Map.D_Sign_B_2 > 0.0d && (!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) &&
				!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3 = false;
			record_trk = true;
	    }
		if (D_T < gps_Map.D_Sign_RWE_2 && Co < 90 && !((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 = true;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3 = false;
			record_trk = true;
	    }
		// Level 3 also fires on a negative K (point behind under the minus option) while
		// sw_Svet_Off is off; && binds tighter than ||.
		if (!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3 && gps_Map.D_Sign_3 > 0.0d && (D_os < gps_Map.D_Sign_3 || K < 0 && !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) && 
				(!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_3 = true;
			record_trk = true;
		}
		if (Math.abs(S_lbu) > gps_Map.D_Sign_B_3 && gps_Map.D_Sign_B_3 > 0.0d && (!(Co >= 90) || !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) && 
				!((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3 && gps_Map.N_rou_Active > -1) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_B_3 = true;
			record_trk = true;
	    }
		if (D_T < gps_Map.D_Sign_RWE_3 && Co < 90 && !((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_1 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_2 = false;
			((gps_Map)mapv.getContext()).scr_FL.bo_Sign_RWE_3 = true;
			record_trk = true;
	    }
    	if (record_trk) ((gps_Map)mapv.getContext()).scr_FL.invalidate();
	    	    	
	    // hp routes never switch points automatically.
	    if (gps_Map.hp_Route != null) return;    	
	    // go_4PT jumps straight to the ILS last point, recomputes its legs and refreshes the
	    // screen, then ends the pass.
	    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.ils_Route.go_4PT && gps_Map.n_Prolet_PPM < 3){
	    	gps_Map.N_ppm_Active = ppm_lzp.size() - 1;
	    	gps_Map.ils_Route.go_4PT = false;
	    	gps_Map.ils_Route.set_LZP(mapv.getContext(), true);	    	
	    	if (IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) ((gps_Map)mapv.getContext()).set_GP_opor();
	    	((gps_Map)mapv.getContext()).set_Near_Target();
			((gps_Map)mapv.getContext()).setTitleText();
			((gps_Map)mapv.getContext()).setH();
			D_last = 0.0d;
			return;
	    }
	    // On the ILS second-to-last point no switching happens.
	    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppm_lzp.size() - 2) return;
	    // Passage test value: distance from wp_end offset by D_auto. The point counts as passed
	    // once this is inside R_auto and larger than on the previous pass, e.g. 800 then 820 with
	    // R_auto 10000.
	    double D_PPM = Math.abs(D_os - D_auto);
    	// End of a dp route: the saved route and point are restored, the dp route dropped, and the
    	// route's leg set rebuilt. This and the main switch below also require n_Prolet_PPM below
    	// 3 and iv_To hidden, or shown with speed below 2.
    	if (gps_Map.dp_Route != null && gps_Map.n_Prolet_PPM < 3 && D_PPM < R_auto && D_last - D_PPM < 0 && gps_Map.N_ppm_Active == ppm_lzp.size() - 1 && 
    			(((gps_Map)mapv.getContext()).iv_To.getVisibility() == View.INVISIBLE ||
    			(((gps_Map)mapv.getContext()).iv_To.getVisibility() == View.VISIBLE && gps_Map.cur_W < 2))) {
    		gps_Map.N_rou_Active = gps_Map.dp_Route.rou_Active;
    		gps_Map.N_ppm_Active = gps_Map.dp_Route.ppm_Active;
    		gps_Map.dp_Route = null;
    		gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(mapv.getContext());
    		((gps_Map)mapv.getContext()).set_Near_Target();
			((gps_Map)mapv.getContext()).setTitleText();
			D_last = 0.0d;
			((gps_Map)mapv.getContext()).setH();
			return;
    	}
    	// Re-arms the last-point record guard once the active point is no longer the last.
    	if (gps_Map.N_ppm_Active < ppm_lzp.size() - 1 && !bo_xron_KPM) bo_xron_KPM = true;
    	// Main switch, skipped on the target when n_Prolet_PPM is 2. When it does not fire, D_last
    	// keeps D_PPM for the next pass.
    	if (gps_Map.n_Prolet_PPM < 3 && D_PPM < R_auto && D_last - D_PPM < 0 && 
    			!(gps_Map.N_ppm_Active == gps_Map.N_ppm_Target && gps_Map.n_Prolet_PPM == 2)  &&
    			(((gps_Map)mapv.getContext()).iv_To.getVisibility() == View.INVISIBLE ||
    			(((gps_Map)mapv.getContext()).iv_To.getVisibility() == View.VISIBLE && gps_Map.cur_W < 2))) {
    		if (gps_Map.N_rou_Active > -1 && gps_Map.N_ppm_Active > -1 && gps_Map.nav_dbs != null) {
    			//имя ППМ вида APT(аэродром)RWY(ВПП) - переходим на заход по ИЛС
    			Pattern pp = Pattern.compile("[A\u0410][P\u042d][T\u0420][(\\[{](.+?)[)\\]}][R\u0412][W\u041f][Y\u041f][(\\[{](.+?)[)\\]}]");
    			Matcher mm = pp.matcher(ppm_lzp.get(gps_Map.N_ppm_Active).Name);
    			if (mm.find()) {
        			Cursor c;
        			Cursor c1;
        			RWE rwe;
	    			// Databases are searched in order; the first runway found fills an RWE from
	    			// rwy_ends columns 2 to 10 and starts an ILS approach through create_ILS,
	    			// ending the pass. Both cursors are closed on every path.
	    			for (int jj=0; jj < gps_Map.nav_dbs.size(); jj++)	{
			        	// The airport id is bound as a parameter; SQLite LIKE ignores ASCII case.
			        	c = gps_Map.nav_dbs.get(jj).rawQuery("SELECT _id FROM airports WHERE iD LIKE ? LIMIT 1", new String[] {mm.group(1)});
			            if (c.moveToFirst())	{
			            	c1 = gps_Map.nav_dbs.get(jj).rawQuery("SELECT * FROM rwy_ends WHERE id_ap = "+ c.getString(0) + 
			            			" AND iD LIKE ?", new String[] {mm.group(2)});
			            	if (c1.moveToFirst()) {
			            		// Records the track once if recording is on, speed exceeds 2, and
			            		// both the last-point guard and bo_xron_PPM allow it.
			            		if ((gps_Map.bo_xron_GPS || gps_Map.bo_xron_Sim && gps_Map.bo_simTimer) && gps_Map.xron_time != null && gps_Map.cur_W > 2 && bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapv.getContext()).rec_DB_trk_Or_xron(false, 2);
			            		rwe = new RWE();
								rwe.iD = c1.getString(2);
								rwe.UNG = c1.getString(7);
								rwe.GP = new GeoPoint(c1.getDouble(3), c1.getDouble(4));
								rwe.H = c1.getDouble(5);
								rwe.L = c1.getInt(6);
								rwe.MK = c1.getDouble(8);
								rwe.IK = c1.getDouble(9);
								rwe.dL = c1.getInt(10);
								c1.close();
				            	c.close();
				            	D_last = 0.0;
				            	((gps_Map)mapv.getContext()).create_ILS(rwe, 0, mm.group(1), true, true);
				            	return;
			            	}
			            	else c1.close();
			          	}
			            c.close();
	    			}
	    		}
    		}
    		// Route finished while an ILS route exists: the route and point are stored in
    		// ils_Route and navigation moves to the ILS (N_rou_Active -1), starting at the nearest
    		// point when ILS_To_Torec or route_AutoSet is on, else at index 0.
    		if (gps_Map.N_rou_Active > -1 && gps_Map.N_ppm_Active == ppm_lzp.size() - 1 && gps_Map.n_Prolet_PPM < 3 && gps_Map.ils_Route != null) {        			
    			if ((gps_Map.bo_xron_GPS || gps_Map.bo_xron_Sim && gps_Map.bo_simTimer) && gps_Map.xron_time != null && gps_Map.cur_W > 2 && bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapv.getContext()).rec_DB_trk_Or_xron(false, 2);
    			bo_xron_KPM = false;
    			gps_Map.ils_Route.rou_Active = gps_Map.N_rou_Active;
    			gps_Map.ils_Route.ppm_Active = gps_Map.N_ppm_Active;
    			gps_Map.N_rou_Active = -1;
    			if (IxsaVio.Options.getBoolean("ILS_To_Torec", false)) ((gps_Map)mapv.getContext()).set_Near_PPM();
    			else if(IxsaVio.Options.getBoolean("route_AutoSet", false)) ((gps_Map)mapv.getContext()).set_Near_PPM();
    			else gps_Map.N_ppm_Active = 0;
    		}
	    	else if  (gps_Map.N_ppm_Active == ppm_lzp.size()-1 && gps_Map.n_Prolet_PPM == 0  && gps_Map.routes.size() > 1) {
				if ((gps_Map.bo_xron_GPS || gps_Map.bo_xron_Sim && gps_Map.bo_simTimer) && gps_Map.xron_time != null && gps_Map.cur_W > 2 && gps_Map.N_rou_Active > -1 && gps_Map.bo_xron_PPM) ((gps_Map)mapv.getContext()).rec_DB_trk_Or_xron(false, 2);
	    		// The index is saved before stopRoute(true) so the search starts from the finished
	    		// route.
	    		int Npath = gps_Map.N_rou_Active;
	    		((gps_Map)mapv.getContext()).stopRoute(true);            		
	    		while (true) {//следующий видимый маршрут
	            	Npath++;
	            	if (Npath == gps_Map.routes.size()) Npath = 0;
	            	if (gps_Map.routes.get(Npath).vis) {
	            		gps_Map.N_rou_Active = Npath;
	            		break;
	            	}
	            }
	    		if(IxsaVio.Options.getBoolean("route_AutoSet", false)) ((gps_Map)mapv.getContext()).set_Near_PPM();
	    		else gps_Map.N_ppm_Active = 0;
	    		((gps_Map)mapv.getContext()).iv_PPM_Plus.setVisibility(View.VISIBLE);
	    		((gps_Map)mapv.getContext()).iv_PPM_Minus.setVisibility(View.VISIBLE);
	    	}
	    	else {//переходим на следующий ППМ
        		// Normal advance to the next point; on the last point the index stays and the
        		// guard clears so the record is not repeated.
        		if ((gps_Map.bo_xron_GPS || gps_Map.bo_xron_Sim && gps_Map.bo_simTimer) && gps_Map.xron_time != null && gps_Map.cur_W > 2 && gps_Map.N_rou_Active > -1 && bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapv.getContext()).rec_DB_trk_Or_xron(false, 2);
	    		if (gps_Map.N_ppm_Active < ppm_lzp.size()-1) gps_Map.N_ppm_Active++;
	    		else if (bo_xron_KPM) bo_xron_KPM = false;
	    	}
	    	// Shared refresh after any switch: ILS leg set, reference point when sw_ChO_PPM is on,
	    	// nearest target, title and height, then D_last reset for the new leg.
	    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) gps_Map.ils_Route.set_LZP(mapv.getContext(), true);
	    	if (IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) ((gps_Map)mapv.getContext()).set_GP_opor();
			((gps_Map)mapv.getContext()).set_Near_Target();
			((gps_Map)mapv.getContext()).setTitleText();
			((gps_Map)mapv.getContext()).setH();
			D_last = 0.0d;
		}
    	else D_last = D_PPM;    		
	}
	
	/**
	 * Finds obstacle rows (wps with Type beginning OBS) in a box around the position, optionally
	 * draws bearing lines to them, and keeps the nearest one as the warning entry at index 0 of
	 * gps_Map.zakrep, or removes that entry when none qualifies.
	 */
	private void draw_warn_OBST (MapView mapv, Projection projection, Canvas canvas, Rect screenRect) {//препятствия в зоне предупреждения
	    if (gps_Map.nav_dbs == null) return;
		// Converts metres to degrees using the equator length (about 40075 km); a degree of
		// longitude shortens with the cosine of the latitude.
		double d_screen = 360 * gps_Map.warn_OBST_D;
		// Example: warn_OBST_D 5000 m gives about 0.0449 degrees of latitude; at latitude 60 the
		// longitude half-width doubles to about 0.0898.
		d_screen = d_screen / 4.00750166E07;//перевод метров в градусы
		double d_lon = d_screen / Math.cos(Math.toRadians(cur_GP.getLatitude()));
		double lon_min=cur_GP.getLongitude() - d_lon, lon_max=cur_GP.getLongitude() + d_lon, lat_min=cur_GP.getLatitude() - d_screen, lat_max=cur_GP.getLatitude() + d_screen;//зона поиска препятствий
		
		// An existing warning entry is reused and reset to the box's north-west corner with an
		// empty name; the empty name later means nothing was found.
		ZAKREP minNO = null;
		if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) {
			minNO = gps_Map.zakrep.get(0);
			minNO.GP.setLatitude(lat_max);
			minNO.GP.setLongitude(lon_min);
			minNO.set_Name("");
		}
		else minNO = new ZAKREP ("", new GeoPoint(lat_max, lon_min), 1);
	
		// Pixel of the position; every bearing line starts here.
		Point p_GP_mWP = projection.toPixels(cur_GP, null);
	    
		paint.setColor(gps_Map.color_OBST_Peleng);
		// Per-obstacle lines use a third of the width; the nearest one is redrawn at full width
		// afterwards.
		paint.setStrokeWidth(gps_Map.width_OBST_Peleng / 3f);
	    Cursor c;
	    for (int i=0; i < gps_Map.nav_dbs.size(); i++) {
	        // Box bounds are numbers formatted into the SQL; the Type pattern selects rows whose
	        // type begins with OBS.
	        c = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Lat, Lon, H FROM wps WHERE Lat BETWEEN "+lat_min +" AND "
	        		+lat_max +" AND Lon BETWEEN "+lon_min +" AND "+lon_max+" AND Type LIKE 'OBS%'", null);
	        if (c.moveToFirst()) {
	        	do {
	        		// Obstacles more than warn_OBST_dH below current height are ignored.
	        		if (gps_Map.cur_H - c.getInt(3) > gps_Map.warn_OBST_dH) continue;// препятствие значительно ниже нас
	        		double Lat = c.getDouble(1), Lon = c.getDouble(2);
	        		if (gps_Map.mode_OBST_Peleng == 2 ) {
	        			pts = F.getCrossRect(p_GP_mWP, projection.toPixels(new GeoPoint(Lat, Lon), null), screenRect);
	        			if (pts[0] == null || pts[1] == null) continue;
	        			canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
	        		}

	        		// With <= an obstacle at equal distance replaces the current choice, so the
	        		// last such row wins.
	        		if (cur_GP.distanceTo(new GeoPoint(Lat, Lon)) <= cur_GP.distanceTo(minNO.GP)) {//ближайшее препятствие
	        			minNO.set_Name(c.getString(0));
	        			minNO.GP.setLatitude(Lat);
	        			minNO.GP.setLongitude(Lon);
	        		}	            		
	        	}
	        	while (c.moveToNext());
	    	}
	        c.close();
	    }
	    
	    // None found: the old warning entry's views are kept in obst_vids before it is removed.
	    if (minNO.get_Name().length() < 1) {
	    	if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) {
				for (int kkk = 0; kkk < 4; kkk++) obst_vids[kkk] = gps_Map.zakrep.get(0).get_Vid(kkk);
	    		gps_Map.zakrep.remove(0);
	    	}
	    }
	    else {
	        if (gps_Map.mode_OBST_Peleng > 0) {
	        	pts = F.getCrossRect(p_GP_mWP, projection.toPixels(minNO.GP, null), screenRect);
	        	if (pts[0] != null && pts[1] != null) {
	        		paint.setStrokeWidth(gps_Map.width_OBST_Peleng);
	        		canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
	        	}
			}
			// Pinned: replace the old entry while keeping its views, or insert a new one at index
			// 0 with the saved views checked by get_Valid_Vid.
			if (gps_Map.OBST_Zakrep) {
		        if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) {
			        for (int kkk = 0; kkk < 4; kkk++) minNO.set_Vid(kkk, gps_Map.zakrep.get(0).get_Vid(kkk));
		        	gps_Map.zakrep.set (0, minNO);
		        }
		        else {
		        	for (int kkk = 0; kkk < 4; kkk++) minNO.set_Vid(kkk, ((gps_Map)mapv.getContext()).get_Valid_Vid(obst_vids[kkk]));
					gps_Map.zakrep.add(0, minNO);
				}
			}
	        else {
	        	if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) {
					for (int kkk = 0; kkk < 4; kkk++) obst_vids[kkk] = gps_Map.zakrep.get(0).get_Vid(kkk);
					gps_Map.zakrep.remove(0);
				}
	        }
		}
	}
	
	/**
	 * Replaces nearby-airport entries with runway ends of airports inside a square of near_AP_D
	 * around gps_Map.cur_GP. Unlike the obstacle box the longitude half-width is not divided by
	 * cos(latitude), so away from the equator the box covers less ground east-west.
	 */
	private void set_Near_AP_VPP() {//заводим ВПП ближайших аэродромов в стек закрепления
		if (gps_Map.nav_dbs == null) return;
		double d_screen = 360*gps_Map.near_AP_D;
		d_screen = d_screen/4.00750166E07;
		double lon_min=gps_Map.cur_GP.getLongitude() - d_screen, lon_max=gps_Map.cur_GP.getLongitude() + d_screen, lat_min=gps_Map.cur_GP.getLatitude() - d_screen, lat_max=gps_Map.cur_GP.getLatitude() + d_screen;				        
        Cursor c, c1;     
        if (gps_Map.zakrep.size() > 0) {
        	for (int i = gps_Map.zakrep.size() - 1; i >= 0; i--) if (gps_Map.zakrep.get(i).isNear_AP()) gps_Map.zakrep.remove(i);
        }
        for (int i=0; i<gps_Map.nav_dbs.size(); i++) {
        	// bo_dbs, when present, is indexed like nav_dbs and switches single databases off.
        	if (gps_Map.bo_dbs!= null && !gps_Map.bo_dbs[i]) continue;
            c = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Lat, Lon, Type, Usage FROM airports WHERE Lat BETWEEN "+lat_min +" AND "
            			+lat_max +" AND Lon BETWEEN "+lon_min +" AND "+lon_max, null);
        	if (c.moveToFirst()) {
            	do {
            		// Airports rejected by airport_not_Visible on their Type and Usage columns are
            		// skipped.
            		if (gps_Map.airport_not_Visible(c.getString(4), c.getString(5))) continue;
            		c1 = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Lat, Lon FROM rwy_ends WHERE id_ap = "+c.getString(0), null);
            		if (c1.moveToFirst()) {
            			do {
            				// One type-2 entry per runway end, named airport id, a symbol and the
            				// runway id. An airport without ends is added at its own location with
            				// "??" only when sw_AP_no_VPP is on.
            				gps_Map.zakrep.add(new ZAKREP(c.getString(1) + "=\u2299"+c1.getString(0), new GeoPoint(c1.getDouble(1),c1.getDouble(2)),2));
            			}
            			while (c1.moveToNext());
            		}
                    else if (IxsaVio.Options.getBoolean("sw_AP_no_VPP", false))	gps_Map.zakrep.add(new ZAKREP(c.getString(1) + "=\u2299??", new GeoPoint(c.getDouble(2),c.getDouble(3)),2));
            		c1.close();
            	}
            	while (c.moveToNext());
            }
            c.close();
		}
	}
	/**
	 * Replaces nearby-waypoint entries with wps rows of type near_WP_Type inside a square of
	 * near_WP_D, added as type-3 entries.
	 */
	private void set_Near_WP() {//заводим ближайшие точки заданного типа в стек закрепления
		if (gps_Map.nav_dbs == null) return;
		double d_screen = 360*gps_Map.near_WP_D;
		d_screen = d_screen/4.00750166E07;
		double lon_min=gps_Map.cur_GP.getLongitude() - d_screen, lon_max=gps_Map.cur_GP.getLongitude() + d_screen, lat_min=gps_Map.cur_GP.getLatitude() - d_screen, lat_max=gps_Map.cur_GP.getLatitude() + d_screen;				        
        Cursor c;     
        if (gps_Map.zakrep.size() > 0) {
        	for (int i = gps_Map.zakrep.size() - 1; i >= 0; i--) if (gps_Map.zakrep.get(i).isNear_WP()) gps_Map.zakrep.remove(i);
        }
    	String col_Name = "Name";
        for (int i=0; i<gps_Map.nav_dbs.size(); i++) {
        	if (gps_Map.bo_dbs!= null && !gps_Map.bo_dbs[i]) continue;
            c = gps_Map.nav_dbs.get(i).rawQuery("SELECT "+col_Name+", Type, Lat, Lon FROM wps WHERE Lat BETWEEN "+lat_min +" AND "
        			+lat_max +" AND Lon BETWEEN "+lon_min +" AND "+lon_max, null);
            String near_WP_Type = IxsaVio.Options.getString("near_WP_Type", "USER");
        	if (c.moveToFirst()) do {
            	// Only the row's type is upper-cased, so the option value must itself be upper
            	// case to match; the default is USER.
            	if (c.getString(1).toUpperCase().equals(near_WP_Type)) gps_Map.zakrep.add(new ZAKREP(c.getString(0) + "\u272a?", new GeoPoint(c.getDouble(2),c.getDouble(3)),3));
            	}
            	while (c.moveToNext());
            c.close();
		}
	}

	/**
	 * Draws markers, names, leg ticks, leg labels and altitude-change labels of one route. path is
	 * the route index for ordinary routes, -1 for dp, -2 for hp and -3 for ILS, as draw() passes
	 * it; comparing it with N_rou_Active marks the active route. Writes wp_beg and wp_end as
	 * scratch.
	 */
	private void drawRoute(ArrayList<PPM> ppm_lzp, MapView mapv, Projection projection, Rect screenRect, Canvas canvas, int path) {
	    if (mapv.getZoomLevel() < gps_Map.minZ_Rou) return;
    	Point p;
	    double s_f = 0, s_c = 0;
	    // s_c starts as the sum of all S fields and is reduced leg by leg to give the remaining
	    // total; s_f accumulates the covered total.
	    for (int i = 0; i < ppm_lzp.size(); i++) s_c = s_c + ppm_lzp.get(i).S;
	    
		float y_top = 0;// верх значка ППМ; также хранит последний размер надписи
	    for (int i = 0; i < ppm_lzp.size(); i++) {
	    	// Extra marker at dop_GP, or at the shifted point used for Turn 3 legs (the same
	    	// formula as wp_end in draw), skipped on the hp route's last point.
	    	if (ppm_lzp.get(i).dop_GP != null && !(path == -2 && i == (ppm_lzp.size() - 1))) {
    			if (i > 0 && ((gps_Map.cur_V_route < 0 && ppm_lzp.get(i).Turn == 0) || ppm_lzp.get(i).Turn == 3)) p = projection.toPixels(ppm_lzp.get(i).GP.destinationPoint(ppm_lzp.get(i).GP.distanceTo(ppm_lzp.get(i).dop_GP),
    			    	(float) ppm_lzp.get(i).GP.bearingTo(ppm_lzp.get(i-1).dop_GP != null ? ppm_lzp.get(i-1).dop_GP : ppm_lzp.get(i-1).GP)), null);
    			else p = projection.toPixels(ppm_lzp.get(i).dop_GP, null);
    			if (screenRect.contains(p.x, p.y)) canvas.drawBitmap(bmp_TNV, p.x - bmp_TNV.getWidth()/2f, p.y - bmp_TNV.getHeight()/2f, paint);
	    	}
	    	p = projection.toPixels(ppm_lzp.get(i).GP, null);
	    	if (screenRect.contains(p.x, p.y)) {
		    	// Counter-rotates around the point so icons and names stay upright on a rotated
		    	// map; the matching rotate after the name undoes it.
		    	canvas.rotate(-mapv.getMapOrientation(), p.x, p.y);
	    		paint.setAlpha(0xFF);		
		    	// The active target's icon follows the mode: drop, bombing, or the plain
		    	// active-target marker.
		    	if (path == gps_Map.N_rou_Active && i == gps_Map.N_ppm_Target) {
		    		if (active_BP && (gps_Map.bo_desant_1 || gps_Map.bo_desant_2)){
		    			canvas.drawBitmap(bmp_dPPM, p.x - bmp_dPPM.getWidth()/2f, p.y - bmp_dPPM.getHeight()/2f, paint);
			    		y_top = p.y - bmp_dPPM.getHeight()/2f;
		    		}
		    		else if (active_BP && gps_Map.bo_bomba) {
		    			canvas.drawBitmap(bmp_bPPM, p.x - bmp_bPPM.getWidth()/2f, p.y - bmp_bPPM.getHeight()/2f, paint);
			    		y_top = p.y - bmp_bPPM.getHeight()/2f;
		    		}
		    		else {
		    			canvas.drawBitmap(bmp_tPPM_A, p.x - bmp_tPPM_A.getWidth()/2f, p.y - bmp_tPPM_A.getHeight()/2f, paint);
			    		y_top = p.y - bmp_tPPM_A.getHeight()/2f;
		    		}
		    	}
		    	// hp and ILS routes (path -2, -3) get no ordinary or target markers; ILS points
		    	// except the last get the star. y_top keeps the top of the last icon drawn, for
		    	// the name placement.
		    	if (path > -2 && ppm_lzp.get(i).target && !(path == gps_Map.N_rou_Active && i == gps_Map.N_ppm_Target)) {
	    			canvas.drawBitmap(bmp_tPPM, p.x - bmp_tPPM.getWidth()/2f, p.y - bmp_tPPM.getHeight()/2f, paint);
		    		y_top = p.y - bmp_tPPM.getHeight()/2f;
				}
		    	if (path > -2 && !ppm_lzp.get(i).target) {
		    		canvas.drawBitmap(bmp_PPM, p.x - bmp_PPM.getWidth()/2f, p.y - bmp_PPM.getHeight()/2f, paint);
		    		y_top = p.y - bmp_PPM.getHeight()/2f;
				}
		    	if (path == -3 && i < ppm_lzp.size() - 1) {
				    canvas.drawBitmap(bmp_ILS, p.x - bmp_ILS.getWidth()/2f, p.y - bmp_ILS.getHeight()/2f, paint);										
				    y_top = p.y - bmp_ILS.getHeight()/2f;
				}
		    	// The name box ends 1 px above the icon top, is d_fon wider on each side and
		    	// d_fon2 taller; the typeface is reset afterwards so later text is normal.
		    	if (ppm_lzp.get(i).vis_Name && mapv.getZoomLevel() >= gps_Map.minZ_PPM) {
			    	paint.setTextSize(gps_Map.size_Font_PPM * ctx.getResources().getDisplayMetrics().density);
			    	paint.setColor(IxsaVio.Options.getInt("color_GPS_PPM_Fon", 0x80808080));
			    	paint.setStyle(Style.FILL);
			    	if (IxsaVio.Options.getBoolean("bold_Font_PPM", false)) {
			    		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    	}
					else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			    	paint.getTextBounds(ppm_lzp.get(i).Name, 0, ppm_lzp.get(i).Name.length(), bounds);
			    	float j = bounds.width()/2f;
			    	canvas.drawRect(p.x - j - gps_Map.d_fon, y_top - 1 - gps_Map.d_fon2 - bounds.height(), 
			    			p.x + j + gps_Map.d_fon, y_top - 1, paint);
			    	paint.setColor(IxsaVio.Options.getInt("color_GPS_PPM_Nadpis", 0xFF800080));
			    	canvas.drawText(ppm_lzp.get(i).Name, p.x, y_top - 1 - gps_Map.d_fon, paint);
			    	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		    	}
	    	    canvas.rotate(mapv.getMapOrientation(), p.x, p.y);
	    	}
			// ILS range ticks every dL_ILS metres from the last point on its Kren bearing plus
			// 180, up to Vet - dL_ILS: Vet 10000 and step 2000 give ticks at 2, 4, 6 and 8 km.
			// Hidden when scr_FL.show_ILS is set.
			if (path == -3 && i == ppm_lzp.size() - 1 && dL_ILS > 0 && !((gps_Map)mapv.getContext()).scr_FL.show_ILS) {//насечки дальности на ИЛС
				paint.setStyle(Style.FILL);
				paint.setColor(IxsaVio.Options.getInt("color_ILS_Labels", 0xFF406000));
				paint.setTextSize(gps_Map.size_Font_Min_S * mapv.getResources().getDisplayMetrics().density);
				paint.setStrokeWidth(gps_Map.width_Line_Min_S);
				paint.setTextAlign(Align.LEFT);
				float k_Vet = (float)ppm_lzp.get(i).Kren;
				for (int j = 0; j < ppm_lzp.get(i).Vet - dL_ILS; j = j + dL_ILS) {
			    	p = projection.toPixels(ppm_lzp.get(i).GP.destinationPoint (j + dL_ILS, (float) (ppm_lzp.get(i).Kren + 180)), null);
			    	if (mapv.getProjection().getScreenRect().contains(p.x, p.y)) {
			    		canvas.rotate(k_Vet, p.x, p.y);
			    		canvas.drawLine(p.x - gps_Map.len_Line_Min_S, p.y, p.x + gps_Map.len_Line_Min_S, p.y, paint);										
			    		// Labels whose rotated direction would read upside down get an extra
			    		// 180-degree turn, undone after drawing.
			    		if (F.to360(k_Vet + mapv.getMapOrientation() + 90) > 180f) canvas.rotate( 180f, p.x, p.y);
			    		double road  = F.toS(j + dL_ILS, "m", F.getS(mapv.getContext()));
						// Whole values print without decimals (2.0 as "2"), others with one (2.5).
						canvas.drawText(road == (int)road ? String.format(Locale.ROOT, "%.0f", road) : String.format(Locale.ROOT, "%.1f", road), p.x + gps_Map.len_Line_Min_S + 7, p.y, paint);
						if (F.to360(k_Vet + mapv.getMapOrientation() + 90) > 180f) canvas.rotate(-180f, p.x, p.y);
						canvas.rotate(-k_Vet, p.x, p.y);
			    	}
				}
				paint.setTextAlign(Align.CENTER);
			}
			
	    	// Per-leg ticks for ordinary routes only (path > -1), on the leg ending at point i;
	    	// the block is labelled so a leg without speed can leave it early.
	    	if (path > -1 && i > 0) {
	    		ticks: if (dL_Rou_Type > 0 && dL_Rou_Type < 5) {//насечки на участке маршрута
		    		int ji=i-1;
					paint.setStyle(Style.FILL);
					paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));
					paint.setTextSize(gps_Map.size_Font_Min_S * mapv.getResources().getDisplayMetrics().density);
					paint.setStrokeWidth(gps_Map.width_Line_Min_S);
					paint.setTextAlign(Align.LEFT);
			    	// Styles 3 and 4 space ticks by one minute of travel: dL_Route = speed in m/s
			    	// * 60, so 50 m/s gives 3000 m.
			    	if (dL_Rou_Type > 2) {//шаг насечек - путь за минуту
			    		double T_T;
			    		// Uses current ground speed when cbp_GPS_TOT is on and speed exceeds 2;
			    		// otherwise the previous point's V divided by 3.6, passed through Vist.TAS
			    		// when th is set and adjusted for U.
			    		if (IxsaVio.Options.getBoolean("cbp_GPS_TOT", true) && gps_Map.cur_W > 2) T_T = gps_Map.cur_W;
			    		else {	
				    		T_T = ppm_lzp.get(ji).V / 3.6d;
				    		// A leg with no speed set gets no tick marks; the break leaves the
				    		// tick block early.
				    		if (T_T < 1) {
				    			// Alignment is restored here because the normal end of the block
				    			// is skipped.
				    			paint.setTextAlign(Align.CENTER);
				    			break ticks;
				    		}
			    			double TrueK = -1;
			    			if (ppm_lzp.get(ji).th.length() > 0) TrueK = F.toT(Double.parseDouble(ppm_lzp.get(ji).th), F.getT(), "K");
				    		if (TrueK > 0) T_T = gps_Map.dVsj ? Vist.TAS(T_T, ppm_lzp.get(ji).H, TrueK, 0, false, null) : Vist.TAS(T_T, ppm_lzp.get(ji).H, TrueK, 0, true, null);
					    	double d_W = ppm_lzp.get(ji).U;
					    	if (d_W != 0) {//учет ветра
					    		double Co = F.to360(ppm_lzp.get(ji).Vet - ppm_lzp.get(ji).K);
					    		// T_T*cos(asin(U/T_T*sin(Co))) + U*cos(Co), with Co the angle
					    		// between the leg's Vet and K values.
					    		T_T = T_T * Math.cos(Math.asin(d_W / T_T * Math.sin(Math.toRadians(Co)))) + d_W * Math.cos(Math.toRadians(Co));
					    	}
			    		}
				    	dL_Route = (int) (T_T * 60);
			    	}
			    	// Styles 1 and 3 step from the leg end back toward its start, 2 and 4 forward
			    	// from the start; 1 and 2 label the distance, 3 and 4 a count. A 10 km leg
			    	// with a 3000 m step gives sm 7000 and ticks at 3000, 6000 and 9000 m.
			    	switch (dL_Rou_Type) {
			    	case 1:
			    		if (dL_Route >= 1) {
			    			GeoPoint GP_prev = ppm_lzp.get(ji).dop_GP != null ? ppm_lzp.get(ji).dop_GP : ppm_lzp.get(ji).GP;
				    		int sm = ppm_lzp.get(i).GP.distanceTo(GP_prev) - dL_Route;
				    		double KK = ppm_lzp.get(i).GP.bearingTo(GP_prev);
							float K_KK = F.to360((float) KK + 180);
				    		int s = 0;
					    	while(s < sm) {
					    		s = s + dL_Route;
				    			p = projection.toPixels(ppm_lzp.get(i).GP.destinationPoint(s, (float) KK), null);
				    			if (mapv.getProjection().getScreenRect().contains(p.x, p.y)) {
						    		canvas.rotate(K_KK, p.x, p.y);
						    		canvas.drawLine(p.x - gps_Map.len_Line_Min_S, p.y, p.x + gps_Map.len_Line_Min_S, p.y, paint);										
						    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate( 180f, p.x, p.y);
						    		double road = F.toS(s, "m", F.getS(mapv.getContext()));
						    		canvas.drawText(road == (int) road ? String.format(Locale.ROOT, "%.0f", road) : String.format(Locale.ROOT, "%.1f", road), p.x + gps_Map.len_Line_Min_S + 7, p.y, paint);
						    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p.x, p.y);
						    		canvas.rotate(-K_KK, p.x, p.y);
				    			}
					    	}
			    		}
			    		break;
			    	case 2:
			    		if (dL_Route >= 1) {
			    			// Writes the static wp_beg as scratch; draw() recomputes it
			    			// afterwards.
			    			wp_beg = ppm_lzp.get(ji).dop_GP != null ? ppm_lzp.get(ji).dop_GP : ppm_lzp.get(ji).GP;
				    		int sm = ppm_lzp.get(i).GP.distanceTo(wp_beg) - dL_Route;
				    		double KK = wp_beg.bearingTo(ppm_lzp.get(i).GP);
							float K_KK = F.to360((float) KK + 180);
				    		int s = 0;
					    	while(s < sm) {
					    		s = s + dL_Route;
				    			p = projection.toPixels(wp_beg.destinationPoint(s, (float) KK), null);
				    			if (mapv.getProjection().getScreenRect().contains(p.x, p.y)) {
						    		canvas.rotate(K_KK, p.x, p.y);
						    		canvas.drawLine(p.x - gps_Map.len_Line_Min_S, p.y, p.x + gps_Map.len_Line_Min_S, p.y, paint);										
						    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate( 180f, p.x, p.y);
						    		double road = F.toS(s, "m", F.getS(mapv.getContext()));
						    		canvas.drawText(road == (int) road ? String.format(Locale.ROOT, "%.0f", road) : String.format(Locale.ROOT, "%.1f", road), p.x + gps_Map.len_Line_Min_S + 7, p.y, paint);
						    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p.x, p.y);
						    		canvas.rotate(-K_KK, p.x, p.y);
				    			}
						    }
			    		}
			    		break;
			    	case 3: {
			    		GeoPoint GP_prev = ppm_lzp.get(ji).dop_GP != null ? ppm_lzp.get(ji).dop_GP : ppm_lzp.get(ji).GP;
			    		int sm = ppm_lzp.get(i).GP.distanceTo(GP_prev) - dL_Route;
			    		double KK = ppm_lzp.get(i).GP.bearingTo(GP_prev);
						float K_KK = F.to360((float) KK + 180);
			    		int s = 0, n = 0;
				    	while(s < sm) {
				    		s = s + dL_Route;
				    		n++;
			    			p = projection.toPixels(ppm_lzp.get(i).GP.destinationPoint(s, (float) KK), null);
			    			if (mapv.getProjection().getScreenRect().contains(p.x, p.y)) {
					    		canvas.rotate(K_KK, p.x, p.y);
					    		canvas.drawLine(p.x - gps_Map.len_Line_Min_S, p.y, p.x + gps_Map.len_Line_Min_S, p.y, paint);										
					    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate( 180f, p.x, p.y);
					    		canvas.drawText(String.valueOf(n), p.x + gps_Map.len_Line_Min_S + 7, p.y, paint);
					    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p.x, p.y);
					    		canvas.rotate(-K_KK, p.x, p.y);
			    			}
				    	}
			    		break;
			    	}
			    	case 4: {
		    			wp_beg = ppm_lzp.get(ji).dop_GP != null ? ppm_lzp.get(ji).dop_GP : ppm_lzp.get(ji).GP;
			    		int sm = ppm_lzp.get(i).GP.distanceTo(wp_beg) - dL_Route;
			    		double KK = wp_beg.bearingTo(ppm_lzp.get(i).GP);
						float K_KK = F.to360((float) KK + 180);
			    		int s = 0, n = 0;
				    	while(s < sm) {
				    		s = s + dL_Route;
				    		n++;
			    			p = projection.toPixels(wp_beg.destinationPoint(s, (float) KK), null);
			    			if (mapv.getProjection().getScreenRect().contains(p.x, p.y)) {
					    		canvas.rotate(K_KK, p.x, p.y);
					    		canvas.drawLine(p.x - gps_Map.len_Line_Min_S, p.y, p.x + gps_Map.len_Line_Min_S, p.y, paint);										
					    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate( 180f, p.x, p.y);
					    		canvas.drawText(String.valueOf(n), p.x + gps_Map.len_Line_Min_S + 7, p.y, paint);
					    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p.x, p.y);
					    		canvas.rotate(-K_KK, p.x, p.y);
			    			}
				    	}
			    		break;
			    	}
					}
			    	paint.setTextAlign(Align.CENTER);
				}
			}
	    	
	    	// Start of the leg from point i, used by the length and course labels below.
	    	wp_beg = ppm_lzp.get(i).dop_GP != null ? ppm_lzp.get(i).dop_GP : ppm_lzp.get(i).GP;
			if ((IxsaVio.Options.getBoolean("sw_Route_Show_S", false) || IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false) 
					|| IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false)) && i < ppm_lzp.size() - 1 && (path > -2 || i != ppm_lzp.size() - 2)) {//длина участка
				// The leg end follows draw()'s wp_end rule, then is replaced by the point place_S
				// percent of the way along; place_S 50 on an 8 km leg puts the label at 4 km.
				if ((gps_Map.cur_V_route < 0 && ppm_lzp.get(i+1).Turn == 0) || ppm_lzp.get(i+1).Turn == 3) {
					if (ppm_lzp.get(i+1).dop_GP != null) wp_end = ppm_lzp.get(i+1).GP.destinationPoint(ppm_lzp.get(i+1).GP.distanceTo(ppm_lzp.get(i+1).dop_GP), 
							(float) ppm_lzp.get(i+1).GP.bearingTo(ppm_lzp.get(i).dop_GP != null ? ppm_lzp.get(i).dop_GP : ppm_lzp.get(i).GP));        		        	
					else wp_end = ppm_lzp.get(i+1).GP;
				}
				else wp_end = ppm_lzp.get(i+1).GP;
	   			wp_end = wp_beg.destinationPoint((double) wp_beg.distanceTo(wp_end) / 100.0 * gps_Map.place_S, (float) ppm_lzp.get(i).K);//место надписи на участке
	    		
				p = projection.toPixels(wp_end, null);
				float k_S = (float) wp_end.bearingTo(ppm_lzp.get(i+1).GP);
				// Text is turned to run along the leg and flipped by 180 degrees when it would
				// otherwise read upside down.
				k_S = F.to360(mapv.getMapOrientation() + k_S) > 180f ? k_S + 90 : k_S - 90;
				canvas.rotate( k_S, p.x, p.y);
				
				paint.setTextSize(gps_Map.size_Font_Route_S * ctx.getResources().getDisplayMetrics().density);
				paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Fon_S", 0xC0FFFFFF));
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				String Text_S = "";
			    if (IxsaVio.Options.getBoolean("sw_Route_Show_S", false)) {
			    	// Up to three parts joined by '/': leg length, running total s_f and remaining
			    	// total s_c; the totals are only added for routes other than hp and ILS.
			    	Text_S = String.format(Locale.ROOT, IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false) ? "%.1f" : "%.0f", F.toS(ppm_lzp.get(i).S, "m", F.getS(ctx)));
			    }
			    if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false) && path > -2) {
			    	s_f = s_f + ppm_lzp.get(i).S;
			    	Text_S = Text_S + String.format(Locale.ROOT, Text_S.length() > 0 ? "/%.0f" : "%.0f", F.toS(s_f, "m", F.getS(ctx)));
			    }
			    if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false) && path > -2) {
			    	s_c = s_c - ppm_lzp.get(i).S;
			    	Text_S = Text_S + String.format(Locale.ROOT, Text_S.length() > 0 ? "/%.0f" : "%.0f", F.toS(s_c, "m", F.getS(ctx)));
			    }
			    
			    paint.getTextBounds(Text_S, 0, Text_S.length(), bounds);
			    float b_Lenth = bounds.width()/2f, b_Heght = bounds.height()/2f; 
			    y_top = b_Heght;
			    canvas.drawRect(p.x - b_Lenth - 2, p.y - b_Heght - 2, p.x + b_Lenth + 2, p.y + b_Heght + 2, paint);
			    paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Text_S", 0xff000000));
			    canvas.drawText(Text_S, p.x, p.y + b_Heght, paint);
			    
				canvas.rotate(-k_S, p.x, p.y);
			}
			// True-course label beside the leg start, r_ppm from the marker centre; arrow and side
			// depend on the leg direction on screen so the text stays readable.
			if (IxsaVio.Options.getBoolean("sw_Route_Show_IK", false) && i < ppm_lzp.size() - 1 && !(path == -2 && i == ppm_lzp.size() - 2)) {//истинный курс участка
				p = projection.toPixels(wp_beg, null);
				float k_S = F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180 ? (float) ppm_lzp.get(i).K + 90 : 
					            (float) ppm_lzp.get(i).K - 90;
				canvas.rotate( k_S, p.x, p.y);
				paint.setTextAlign(Align.LEFT);
				
				paint.setTextSize(gps_Map.size_Font_Route_IK * ctx.getResources().getDisplayMetrics().density);
				paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Fon_K", 0xC0FFFFFF));
				paint.setStyle(Style.FILL);
				String Text_S = F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) < 180 ?  
						(IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false) ? F.RoundToStr(ppm_lzp.get(i).K, 10) : 
							Math.round(ppm_lzp.get(i).K)) + "\u00B0\u2192" :
						(IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false) ? "\u2190" + F.RoundToStr(ppm_lzp.get(i).K, 10) : 
							"\u2190" + Math.round(ppm_lzp.get(i).K)) + "\u00B0";
			    paint.getTextBounds(Text_S, 0, Text_S.length(), bounds);
				float b_Lenth = bounds.width(), b_Heght = bounds.height();
				y_top = b_Heght;
				
				if (F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180) {
					canvas.drawRect(p.x - r_ppm - b_Lenth - 2, p.y - 2 + gps_Map.width_LZP, p.x - r_ppm + 2, p.y + b_Heght + gps_Map.width_LZP + 2, paint);
				}
			    else canvas.drawRect(p.x + r_ppm - 2, p.y - b_Heght - gps_Map.width_LZP - 2, p.x + r_ppm + b_Lenth + 2, p.y + 2 - gps_Map.width_LZP, paint);
				paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Text_IK", Color.BLUE));
				if (F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180) {
					canvas.drawText(Text_S, p.x - r_ppm - b_Lenth, p.y + b_Heght + gps_Map.width_LZP, paint);
				}
				else canvas.drawText(Text_S, p.x + r_ppm, p.y - gps_Map.width_LZP, paint);
				
				canvas.rotate(-k_S, p.x, p.y);
				paint.setTextAlign(Align.CENTER);
			}
			if (IxsaVio.Options.getBoolean("sw_Route_Show_MK", false) && i < ppm_lzp.size() - 1 && !(path == -2 && i == ppm_lzp.size() - 2)) {//магнитный курс участка
				p = projection.toPixels(wp_beg, null);
				float k_S = F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180 ? (float) ppm_lzp.get(i).K + 90 : 
	                (float) ppm_lzp.get(i).K - 90;
				canvas.rotate( k_S, p.x, p.y);
				paint.setTextAlign(Align.LEFT);
				
				paint.setTextSize(gps_Map.size_Font_Route_MK * ctx.getResources().getDisplayMetrics().density);
				paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Fon_K", 0xC0FFFFFF));
				
				// Course from K minus F.magVar at the leg start, using current height / 1000 and
				// the construction date.
				float k_M = (float) F.to360(ppm_lzp.get(i).K - F.magVar(wp_beg.getLatitude(), wp_beg.getLongitude(), gps_Map.cur_H / 1000.0, day, month, year, "WMM", null));
				
				String Text_S = F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) < 180 ?  
						(IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false) ? F.RoundToStr(k_M, 10) : 
							Math.round(k_M)) + "\u00B0\u2192" :
						(IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false) ? "\u2190" + F.RoundToStr(k_M, 10) : 
							"\u2190" + Math.round(k_M)) + "\u00B0";
				
				paint.getTextBounds(Text_S, 0, Text_S.length(), bounds);
				float b_Lenth = bounds.width(), b_Heght = bounds.height();
				y_top = b_Heght;
				
				if (F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180) {
					canvas.drawRect(p.x - r_ppm - b_Lenth - 2, p.y - b_Heght - gps_Map.width_LZP - 2, p.x - r_ppm + 2, p.y + 2 - gps_Map.width_LZP, paint);
				}
			    else canvas.drawRect(p.x + r_ppm - 2, p.y - 2 + gps_Map.width_LZP, p.x + r_ppm + b_Lenth + 2, p.y + b_Heght + gps_Map.width_LZP + 2, paint);
				paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Text_MK", 0xFFFF0000));
				if (F.to360(ppm_lzp.get(i).K + mapv.getMapOrientation()) > 180) {
					canvas.drawText(Text_S, p.x - r_ppm - b_Lenth, p.y - gps_Map.width_LZP, paint);
				}
				else canvas.drawText(Text_S, p.x + r_ppm, p.y + b_Heght + gps_Map.width_LZP, paint);
				
				canvas.rotate(-k_S, p.x, p.y);
				paint.setTextAlign(Align.CENTER);
			}
			// Labels on the leg: rows with D below 0 are skipped. Each label is rotated to the
			// course of the leg it sits on, and its box, optional distance/time box, texts and
			// connector are drawn around the point.
			if (ppm_lzp.get(i).labels != null && mapv.getZoomLevel() >= gps_Map.minZ_Lbl) {//метки на участке
				int dPx = IxsaVio.Options.getInt("dPx_Label", 0);
				paint.setTextSize(IxsaVio.Options.getInt("size_Font_Label", 12) * ctx.getResources().getDisplayMetrics().density);
				paint.setStyle(Style.FILL);
				String Text_T = "", Text_D = "";
		    	for (int j=0; j<ppm_lzp.get(i).labels.size(); j++) {
		    		if (ppm_lzp.get(i).labels.get(j).D < 0) continue;
		    		p = projection.toPixels(ppm_lzp.get(i).labels.get(j).GP, null);
		    		float k_Vet = (float) (ppm_lzp.get(i).labels.get(j).posle_PPM ? ppm_lzp.get(i).K : ppm_lzp.get(i-1).K);
		    		canvas.rotate( k_Vet, p.x, p.y);
					paint.setColor(IxsaVio.Options.getInt("color_label_Fon", Color.argb(0x80,0xC0,0xC0,0xC0)));
					paint.getTextBounds(ppm_lzp.get(i).labels.get(j).Text_1, 0, ppm_lzp.get(i).labels.get(j).Text_1.length(), bounds);
					float b_Lenth_1 = bounds.width();
					paint.getTextBounds(ppm_lzp.get(i).labels.get(j).Text_2, 0, ppm_lzp.get(i).labels.get(j).Text_2.length(), bounds);
					float b_Lenth_2 = bounds.width(), b_Lenth = Math.max(b_Lenth_1, b_Lenth_2);
					paint.getTextBounds("Ty", 0, 2, bounds);
					// Type 3 labels get a taller box to fit their double line.
					if (ppm_lzp.get(i).labels.get(j).Type != 3) bounds.set (0, 0, (int) b_Lenth, bounds.height());
					else bounds.set (0, 0, (int) b_Lenth, bounds.height() + gps_Map.width_Label * 3 / 2);
					
					float offset_x = gps_Map.width_LZP/2f + 1, offset_y = gps_Map.width_Label/2f + 1;
					y_top = offset_y;
					int offset = dPx;
					canvas.drawRect(p.x + offset_x + offset, p.y - 2 - offset_y - bounds.height(), 
							p.x + bounds.width() + 2 * offset_x + 2 * offset_y + offset, p.y + 2 + offset_y + bounds.height(), paint);

					// Distances under 100000 m go through F.RoundToStr with 10, larger ones
					// through Math.round; label_D_PPM appends the distance to the point after or
					// before the label.
					if (ppm_lzp.get(i).labels.get(j).show_D_Time && ppm_lzp.get(i).labels.get(j).d_ost > 0.0d) {
						Text_D = String.valueOf(ppm_lzp.get(i).labels.get(j).d_ost < 100000 ? F.RoundToStr(F.toS(ppm_lzp.get(i).labels.get(j).d_ost, "m", F.getS(mapv.getContext())), 10) : 
									Math.round(F.toS(ppm_lzp.get(i).labels.get(j).d_ost, "m", F.getS(mapv.getContext()))));
						if (IxsaVio.Options.getBoolean("label_D_PPM", false)){
							int dd_Lbl = (ppm_lzp.get(i).labels.get(j).posle_PPM ? ppm_lzp.get(i).labels.get(j).GP.distanceTo(ppm_lzp.get(i+1).GP) : 
																					            ppm_lzp.get(i).labels.get(j).GP.distanceTo(ppm_lzp.get(i).GP));
							Text_D = Text_D + "/" + (dd_Lbl < 100000 ? F.RoundToStr(F.toS(dd_Lbl, "m", F.getS(mapv.getContext())), 10) : 
									Math.round(F.toS(dd_Lbl, "m", F.getS(mapv.getContext())))).toString();
						}
						Text_D = Text_D + F.getS(mapv.getContext());
						// bo_Time_OVP shows the time to go, otherwise the arrival hour; dashes at
						// speeds of 2 or less.
						if (gps_Map.cur_W > 2) {
							if (gps_Map.bo_Time_OVP) Text_T = F.TimeToStr(ppm_lzp.get(i).labels.get(j).t_ost, gps_Map.f_Time);											
							else {
								double T_time = gps_Map.cur_T_hour + ppm_lzp.get(i).labels.get(j).t_ost;
								while (T_time >= 24) T_time -=24;
								Text_T = F.TimeToStr(T_time, gps_Map.f_Time, true);
							}
						}
						else Text_T = gps_Map.bo_Time_OVP ? "-:--:--" : "--:--:--";
						paint.getTextBounds(Text_D, 0, Text_D.length(), bounds_d_t);
						b_Lenth_1 = bounds_d_t.width();
						paint.getTextBounds(Text_T, 0, Text_T.length(), bounds_d_t);
						b_Lenth_2 = bounds_d_t.width();
						b_Lenth =  Math.max(b_Lenth_1, b_Lenth_2);
						bounds_d_t.set (0, 0, (int) b_Lenth, bounds.height());
						canvas.drawRect(p.x - bounds_d_t.width() - 2 * offset_x - 2 * offset_y - offset, p.y - 2 - offset_y - bounds.height(), 
								p.x - offset_x - offset, p.y + 2 + offset_y + bounds.height(), paint);
					}
					paint.setColor(IxsaVio.Options.getInt("color_label_Text_1", Color.BLACK));
					// For upside-down orientations the block is turned 180 degrees and the left
					// and right alignments swap.
					if (F.to360(k_Vet + mapv.getMapOrientation() + 90) > 180f) {
						canvas.rotate( 180f, p.x, p.y);
				    	paint.setTextAlign(Align.RIGHT);
				    	canvas.drawText(ppm_lzp.get(i).labels.get(j).Text_1, p.x - offset_x - 2 - offset, p.y + bounds.height() - offset_y + 1, paint);
						paint.setColor(IxsaVio.Options.getInt("color_label_Text_2", Color.BLACK));
						canvas.drawText(ppm_lzp.get(i).labels.get(j).Text_2, p.x - offset_x - 2 - offset, p.y - 3 * offset_y, paint);
				    	if (ppm_lzp.get(i).labels.get(j).show_D_Time && ppm_lzp.get(i).labels.get(j).d_ost > 0.0d) {
				    		paint.setTextAlign(Align.LEFT);
					    	paint.setColor(IxsaVio.Options.getInt("color_label_T", Color.BLUE));
					    	canvas.drawText(Text_T, p.x + offset_x + 2 + offset, p.y + bounds_d_t.height() - offset_y + 1, paint);
							paint.setColor(IxsaVio.Options.getInt("color_label_D", Color.BLUE));
							canvas.drawText(Text_D, p.x + offset_x + 2 + offset, p.y - 3 * offset_y, paint);
				    	}

				    	canvas.rotate( 180f, p.x, p.y);
					}
					else {
						paint.setTextAlign(Align.LEFT);
				    	canvas.drawText(ppm_lzp.get(i).labels.get(j).Text_1, p.x + offset_x + 1 + offset, p.y - 3 * offset_y, paint);
						paint.setColor(IxsaVio.Options.getInt("color_label_Text_2", Color.BLACK));
				    	canvas.drawText(ppm_lzp.get(i).labels.get(j).Text_2, p.x + offset_x + 1 + offset, p.y + bounds.height() - offset_y + 1, paint);
				    	if (ppm_lzp.get(i).labels.get(j).show_D_Time && ppm_lzp.get(i).labels.get(j).d_ost > 0.0d) {
				    		paint.setTextAlign(Align.RIGHT);
							paint.setColor(IxsaVio.Options.getInt("color_label_D", Color.BLUE));
							canvas.drawText(Text_D, p.x - offset_x - 1 - offset, p.y - 3 * offset_y, paint);
					    	paint.setColor(IxsaVio.Options.getInt("color_label_T", Color.BLUE));
					    	canvas.drawText(Text_T, p.x - offset_x - 1 - offset, p.y + bounds_d_t.height() - offset_y + 1, paint);
				    	}
					}
					paint.setStrokeWidth(gps_Map.width_Label);
					float len = offset_x + (bounds.width() + 2 * gps_Map.width_Label + gps_Map.width_LZP + 2 + dPx);
					// Connector from the point: types 1 and 2 add an up or down arrow twice the
					// text height long, 3 draws two parallel lines, 4 a short vertical bar.
					if (ppm_lzp.get(i).labels.get(j).Type != 3) {paint.setColor(IxsaVio.Options.getInt("color_GPS_Label_Line", Color.argb(0xC0,0,0,0)));
						y_top = bounds.height() * 2;// длина стрелки
						canvas.drawLine(p.x + dPx, p.y, p.x + len, p.y, paint);
					}
					else {
						paint.setColor(IxsaVio.Options.getInt("color_label_RPU", Color.rgb(0, 192, 0))); 
					}								
					switch (ppm_lzp.get(i).labels.get(j).Type) {
					case 1: //стрелка вверх
						canvas.drawLine(p.x + len, p.y - y_top, p.x + len, p.y, paint);
						canvas.drawLine(p.x + len, p.y - y_top, p.x + len - 7, p.y - bounds.height(), paint);
						canvas.drawLine(p.x + len, p.y - y_top, p.x + len + 7, p.y - bounds.height(), paint);
						break;
					case 2: //стрелка вниз
						canvas.drawLine(p.x + len, p.y, p.x + len, p.y + y_top, paint);
						canvas.drawLine(p.x + len, p.y + y_top, p.x + len - 7, p.y + bounds.height(), paint);
						canvas.drawLine(p.x + len, p.y + y_top, p.x + len + 7, p.y + bounds.height(), paint);
						break;
					case 3: //двойная линия без стрелки
						canvas.drawLine(p.x + dPx, p.y - gps_Map.width_Label, p.x + len, p.y - gps_Map.width_Label, paint);
						canvas.drawLine(p.x + dPx, p.y + gps_Map.width_Label, p.x + len, p.y + gps_Map.width_Label, paint);
						break;
					case 4:
						canvas.drawLine(p.x + len, p.y - y_top / 2f, p.x + len, p.y + y_top / 2f, paint);
						break;
					}
					canvas.rotate( -k_Vet, p.x, p.y);
		            paint.setTextAlign(Align.CENTER);
		            
		            // Altitude-change labels are created at the end of each call, so they are
		            // drawn on the following call and removed here; j-- keeps the loop on the
		            // element that slid into this index.
		            if (ppm_lzp.get(i).labels.get(j).ppm_Vy) {//метки вертикального маневра пересоздаются при каждой отрисовке
		            	ppm_lzp.get(i).labels.remove(j);
		            	j--;
		            }
		    	}
			}
	    }
		// Altitude-change labels for the active route at speeds above 2: for each point with
		// nonzero Vy, find where the climb or descent must start.
		if (path == gps_Map.N_rou_Active && gps_Map.cur_W > 2 && mapv.getZoomLevel() >= gps_Map.minZ_Lbl) {//метки начала изменения высоты
			double H = (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH;
			for (int i = 1; i < ppm_lzp.size(); i++) {
				if (ppm_lzp.get(i).Vy != 0) {
					double dH = ppm_lzp.get(i).H + ppm_lzp.get(i).dH - H;
					// Skipped when the current vertical speed already exceeds half of Vy in the
					// needed direction.
					if (dH < 0 && gps_Map.cur_Vy < -ppm_lzp.get(i).Vy/2 || dH > 0 && gps_Map.cur_Vy > ppm_lzp.get(i).Vy/2) continue;
					// Distance needed = |dH| / Vy * speed (W_Label when set, else current) + dD;
					// 600 m at Vy 5 and 50 m/s gives 6000 m.
					double dd_Lbl = Math.abs(dH) / ppm_lzp.get(i).Vy * (gps_Map.W_Label > 0 ? gps_Map.W_Label : gps_Map.cur_W) + ppm_lzp.get(i).dD;
					// Walks back over legs subtracting S until the remainder is at most 0: with S
					// 4000 then 5000, 6000 leaves 2000, then -3000, so the label sits 3000 m from
					// the start of the earlier leg. No label when the route start is reached
					// first.
					for (int j = i-1; j >=0; j--) {
						dd_Lbl = dd_Lbl - ppm_lzp.get(j).S;
						if (dd_Lbl > 0) continue;
						if (ppm_lzp.get(j).labels == null) ppm_lzp.get(j).labels = new ArrayList<LABEL>();
						LABEL label = new LABEL();
						// Descents get a down arrow with the name (and dD) on top; climbs an up
						// arrow with the height figures on top.
						if (dH < 0) {
							label.Type = 2;
							label.Text_1 = ppm_lzp.get(i).Name;
							if (ppm_lzp.get(i).dD != 0) label.Text_1 = ppm_lzp.get(i).Name + (ppm_lzp.get(i).dD > 0 ? "(+" : "(") + 
									F.RoundToStr(F.toS(ppm_lzp.get(i).dD, "m", F.getS(mapv.getContext())), 10) +
									F.getS(mapv.getContext()) + ")";
							else label.Text_1 = ppm_lzp.get(i).Name;
							if (gps_Map.W_Label < 1d) label.Text_2 = String.format(Locale.ROOT, "%1.0f/%2.1f", F.toH(ppm_lzp.get(i).H + ppm_lzp.get(i).dH, "m", F.getH(mapv.getContext())),
									F.toVy(ppm_lzp.get(i).Vy, "m/s", F.getVy(mapv.getContext())));
							else label.Text_2 = String.format(Locale.ROOT, "%1.0f/%2.0f/%3.1f", F.toH(ppm_lzp.get(i).H, "m", F.getH(mapv.getContext())), 
									F.toV(gps_Map.W_Label, "m/s", F.getV(mapv.getContext())), F.toVy(ppm_lzp.get(i).Vy, "m/s", F.getVy(mapv.getContext())));
						}
						else {
							label.Type = 1;
							if (gps_Map.W_Label < 1) label.Text_1 = String.format(Locale.ROOT, "%1.0f/%2.1f", F.toH(ppm_lzp.get(i).H, "m", F.getH(mapv.getContext())),
									F.toVy(ppm_lzp.get(i).Vy, "m/s", F.getVy(mapv.getContext())));
							else label.Text_1 = String.format(Locale.ROOT, "%1.0f/%2.0f/%3.1f", F.toH(ppm_lzp.get(i).H, "m", F.getH(mapv.getContext())), 
									F.toV(gps_Map.W_Label, "m/s", F.getV(mapv.getContext())), F.toVy(ppm_lzp.get(i).Vy, "m/s", F.getVy(mapv.getContext())));
							label.Text_2 = ppm_lzp.get(i).Name;								
						}
						label.D = (int) Math.abs(dd_Lbl);
						label.posle_PPM = true;
						label.show_D_Time = true;
						label.ppm_Vy = true;
						// The label position follows the same start rule as wp_beg in draw().
						if (gps_Map.cur_V_route > 0 && ppm_lzp.get(j).Turn == 0 || ppm_lzp.get(j).Turn == 2) {
				    		wp_beg = ppm_lzp.get(j).dop_GP != null ? ppm_lzp.get(j).dop_GP : ppm_lzp.get(j).GP;
				    		label.GP = wp_beg.destinationPoint(label.D, (float) wp_beg.bearingTo(ppm_lzp.get(j+1).GP));
				    	}
						else label.GP = ppm_lzp.get(j).GP.destinationPoint(label.D, (float) ppm_lzp.get(j).GP.bearingTo(ppm_lzp.get(j+1).GP));
						label.n_ppm = i;
			    		ppm_lzp.get(j).labels.add(label);
			    		break;
					}
				}
			}
		}
	}

	/**
	 * Draws the line through GPs_LZP with optional band, highlighted active leg and frame, then
	 * distance or time ticks along the whole line. Each point's altitude holds a point number:
	 * positive values start a new leg and are compared with N_ppm_Active.
	 */
	private void draw_Lines_Route (ArrayList<GeoPoint> GPs_LZP, MapView mapv, Projection projection, Rect screenRect, Canvas canvas, int polosa, boolean Activ) {
		if (GPs_LZP.size() < 2) return;	
		Point tp1 = null, tp2 = null, p1, p2;
		boolean bgActiv = false;
		double Ke = 0;
		for (int i = 0; i < GPs_LZP.size(); i++) {
			p1 = projection.toPixels(GPs_LZP.get(i), null);
	    	if (i < GPs_LZP.size() - 1) p2 = projection.toPixels(GPs_LZP.get(i + 1), null);
	    	else p2 = p1;
	    	// Same antimeridian wrap as the heading line, shifting p1 toward p2.
	    	if (p1.x - p2.x > TileSystem.MapSize(projection.getZoomLevel()) / 2) p1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
	    	if (p1.x - p2.x < -TileSystem.MapSize(projection.getZoomLevel()) / 2) p1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
	    	// bgActiv turns on at the point numbered N_ppm_Active and off at the next point
	    	// carrying another positive number; points with 0 keep the state.
	    	if (Activ && GPs_LZP.get(i).getAltitude() > 0 && GPs_LZP.get(i).getAltitude() == gps_Map.N_ppm_Active) bgActiv = true;
	    	if (Activ && GPs_LZP.get(i).getAltitude() > 0 && GPs_LZP.get(i).getAltitude() != gps_Map.N_ppm_Active) bgActiv = false;
			pts = F.getCrossRect(p1, p2, screenRect);
	    	if (pts[0] != null && pts[1] != null) {
	    		// Band of half-width polosa metres: perpendicular offsets at +/-90 degrees from
	    		// the segment bearing at each visible start point, joined to the previous pair
	    		// into quads. A segment off screen resets the pair so no quad bridges the gap.
	    		if (polosa > 0) {//полоса вдоль маршрута
	    			paint.setColor (IxsaVio.Options.getInt("color_GPS_Route_Polosa", 0x20FF6000));
	    			paint.setStyle(Style.FILL);
	    			path.setFillType(Path.FillType.WINDING);
					GeoPoint GP1 = (GeoPoint) projection.fromPixels(pts[0].x, pts[0].y);
					// The last point keeps the bearing of the segment before it.
					if (i < GPs_LZP.size() - 1) Ke = GPs_LZP.get(i).bearingTo(GPs_LZP.get(i+1));
					p1 = projection.toPixels(GP1.destinationPoint(polosa,(float) (Ke+90)), null);
					p2 = projection.toPixels(GP1.destinationPoint(polosa,(float) (Ke-90)), null);
					if (tp1 != null) {
						path.rewind();
						path.moveTo (tp1.x, tp1.y);
						path.lineTo (tp2.x, tp2.y);
						path.lineTo (p2.x, p2.y);
						path.lineTo (p1.x, p1.y);
						canvas.drawPath(path, paint);
					}
					else {
						tp1 = new Point();
						tp2 = new Point();
					}
					tp1.set(p1.x, p1.y);
					tp2.set(p2.x, p2.y);
	    		}
			    if (i != GPs_LZP.size() - 1) {
			    	if (bgActiv) {
			    		paint.setColor(gps_Map.color_Act_PPM);
			    		paint.setStrokeWidth(gps_Map.width_Act_PPM);
			        }
			    	else {	            	
				    	paint.setColor(gps_Map.color_Route);
				    	paint.setStrokeWidth(gps_Map.width_LZP);
			    	}
				    canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
					paint.setColor(gps_Map.color_Frame);
					paint.setStrokeWidth(gps_Map.width_Frame);
					// route_Lines_Frame: 0 overdraws the centre, 1 draws edges only on the active
					// leg, 2 edges on every leg.
					switch (IxsaVio.Options.getInt("route_Lines_Frame", 0)) {
					case 0:
						canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
						break;
					case 1:
						if (!bgActiv) canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
						else {//рамка по краям активного участка
							// Perpendicular in screen space; each component is half the line width
							// plus one pixel of the same sign, so the frame lines sit just outside
							// the coloured line.
							double K = Math.atan2((double)(pts[1].y - pts[0].y), (double)(pts[1].x - pts[0].x))+Math.PI/2;
							float ko_sin = (float) Math.sin(K) * gps_Map.width_Act_PPM / 2f;
							ko_sin += Math.signum(ko_sin);
							float ko_cos = (float) Math.cos(K) * gps_Map.width_Act_PPM / 2f;
							ko_cos += Math.signum(ko_cos);
							canvas.drawLine(pts[0].x + ko_cos, pts[0].y + ko_sin, pts[1].x + ko_cos, pts[1].y + ko_sin, paint);
							canvas.drawLine(pts[0].x - ko_cos, pts[0].y - ko_sin, pts[1].x - ko_cos, pts[1].y - ko_sin, paint);	            						
						}
						break;
					case 2: {//рамка по краям линии
						double K = Math.atan2((double)(pts[1].y - pts[0].y), (double)(pts[1].x - pts[0].x))+Math.PI/2;
						float ko_sin = (float) Math.sin(K) / 2f * (bgActiv ? gps_Map.width_Act_PPM : gps_Map.width_LZP);
						ko_sin += Math.signum(ko_sin);
						float ko_cos = (float) Math.cos(K) / 2f * (bgActiv ? gps_Map.width_Act_PPM : gps_Map.width_LZP);
						ko_cos += Math.signum(ko_cos);
						canvas.drawLine(pts[0].x + ko_cos, pts[0].y + ko_sin, pts[1].x + ko_cos, pts[1].y + ko_sin, paint);
						canvas.drawLine(pts[0].x - ko_cos, pts[0].y - ko_sin, pts[1].x - ko_cos, pts[1].y - ko_sin, paint);	            						
	            		break;
					}
					}
			    }
			}
			else {tp1 = null;tp2 = null;}
		}
		
		// Whole-line ticks: styles 5 and 6 need a positive spacing; 7 and 8 need speed above 2 on
		// the active route and compute spacing per leg.
		double T_lbl = 0;// время для подписей насечек, ч
		if (dL_Route > 0 && dL_Rou_Type > 4 || gps_Map.cur_W > 2 && dL_Rou_Type > 6 && Activ) {
			paint.setStyle(Style.FILL);
			paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));
			paint.setTextSize(gps_Map.size_Font_Min_S * mapv.getResources().getDisplayMetrics().density);
			paint.setStrokeWidth(gps_Map.width_Line_Min_S);
			paint.setTextAlign(Align.LEFT);
	    	switch (dL_Rou_Type) {
	    	// Distance from the route end: s is cumulative from the end, and on leg i a tick lies
	    	// sm - s_f + s from point i. The end point itself (s 0) is not drawn.
	    	case 5: {//дальность от конца маршрута
	    		int s = 0, s_f = 0;
	    		for (int i = GPs_LZP.size()-1; i > 0; i--) {
	    			int sm = GPs_LZP.get(i).distanceTo(GPs_LZP.get(i - 1));
	    			s_f += sm;
	    			double KK = GPs_LZP.get(i).bearingTo(GPs_LZP.get(i - 1));
					float K_KK = F.to360((float) KK + 180);
		    		for (; s < s_f; s += dL_Route) {
		    			p1 = projection.toPixels(GPs_LZP.get(i).destinationPoint(sm - s_f + s, (float) KK), null);
		    			if (s > 0 && screenRect.contains(p1.x, p1.y)) {
				    		canvas.rotate(K_KK, p1.x, p1.y);
				    		canvas.drawLine(p1.x - gps_Map.len_Line_Min_S, p1.y, p1.x + gps_Map.len_Line_Min_S, p1.y, paint);										
				    		if (F.to360(K_KK + mapv.getMapOrientation() + 90) > 180f) canvas.rotate( 180f, p1.x, p1.y);
				    		double S = F.toS(s, "m", F.getS(mapv.getContext()));
				    		canvas.drawText(S == (int) S ? String.format(Locale.ROOT, "%.0f", S) : String.format(Locale.ROOT, "%.1f", S), p1.x + gps_Map.len_Line_Min_S + 7, p1.y, paint);
				    		if (F.to360(K_KK + mapv.getMapOrientation() + 90) > 180f) canvas.rotate(-180f, p1.x, p1.y);
				    		canvas.rotate(-K_KK, p1.x, p1.y);
		    			}
		    		}
	    		}
	    		break;
	    	}
	    	// Mirror of case 5, counting from the route start.
	    	case 6: {//дальность от начала маршрута
	    		int s = 0, s_f = 0;
	    		for (int i = 0; i < GPs_LZP.size()-1; i++) {
	    			int sm = GPs_LZP.get(i).distanceTo(GPs_LZP.get(i + 1));
	    			s_f += sm;
	    			double KK = GPs_LZP.get(i).bearingTo(GPs_LZP.get(i + 1));
					float K_KK = F.to360((float) KK + 180);
		    		for (; s < s_f; s += dL_Route) {
		    			p1 = projection.toPixels(GPs_LZP.get(i).destinationPoint(sm - s_f + s, (float) KK), null);
		    			if (s > 0 && screenRect.contains(p1.x, p1.y)) {
				    		canvas.rotate(K_KK, p1.x, p1.y);
				    		canvas.drawLine(p1.x - gps_Map.len_Line_Min_S, p1.y, p1.x + gps_Map.len_Line_Min_S, p1.y, paint);										
				    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate( 180f, p1.x, p1.y);
				    		double S = F.toS(s, "m", F.getS(mapv.getContext()));
				    		canvas.drawText(S == (int) S ? String.format(Locale.ROOT, "%.0f", S) : String.format(Locale.ROOT, "%.1f", S), p1.x + gps_Map.len_Line_Min_S + 7, p1.y, paint);
				    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p1.x, p1.y);
				    		canvas.rotate(-K_KK, p1.x, p1.y);
		    			}
		    		}
	    		}
	    		break;
	    	}
	    	// Minute ticks labelled with time. Legs up to the active one get no ticks because
	    	// dL_Route stays 0, and s_f grows only over ticked legs, so distances count from the
	    	// active leg's start.
	    	case 7: {//оставшееся время полета по минутам
	    		dL_Route = 0;
	    		int s = 0, t_x_ppm = -1, s_f = 0;
	    		for (int i = 0; i < GPs_LZP.size()-1; i++) {
	    			if (GPs_LZP.get(i).getAltitude() > gps_Map.N_ppm_Active) {
	    				int ppm_x = (int)GPs_LZP.get(i).getAltitude()-1;
		    			// Spacing per leg is S / t_pol / 60 of the point numbered by the altitude
		    			// minus one.
		    			dL_Route = (int)(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).S/gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).t_pol/60);
		    			// On the active leg the first step is shortened by the fractional minute:
		    			// t_ost 0.2125 h is 12.75 min, so T_lbl starts at 12 min and the first
		    			// step is 0.25 of the spacing.
		    			if (ppm_x == gps_Map.N_ppm_Active) {
		    				double t_x = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).t_ost * 60d;
		    				int s_x_ppm = (int)t_x;
		    				T_lbl = s_x_ppm / 60d;
		    				t_x_ppm = (int)(dL_Route * (1-t_x+s_x_ppm));
		    			}
	    			}
	    			if (dL_Route >= 1) {
		    	    	int sm = GPs_LZP.get(i).distanceTo(GPs_LZP.get(i+1));
		    	    	s_f += sm;
		    	    	double KK = GPs_LZP.get(i).bearingTo(GPs_LZP.get(i+1));
						float K_KK = F.to360((float) KK + 180);
			    		while(s < s_f) {
			    			p1 = projection.toPixels(GPs_LZP.get(i).destinationPoint(sm - s_f + s, (float) KK), null);
			    			if (s > 0 && screenRect.contains(p1.x, p1.y)) {
					    		canvas.rotate(K_KK, p1.x, p1.y);
					    		canvas.drawLine(p1.x - gps_Map.len_Line_Min_S, p1.y, p1.x + gps_Map.len_Line_Min_S, p1.y, paint);										
					    		if (F.to360(K_KK + mapv.getMapOrientation() + 90) > 180f) canvas.rotate( 180f, p1.x, p1.y);
					    		canvas.drawText(F.TimeToStr(T_lbl, 2), p1.x + gps_Map.len_Line_Min_S + 7, p1.y, paint);
					    		if (F.to360(K_KK + mapv.getMapOrientation() + 90) > 180f) canvas.rotate(-180f, p1.x, p1.y);
					    		canvas.rotate(-K_KK, p1.x, p1.y);
			    			}
			    			// After the shortened first step, steps return to the full spacing.
			    			if (t_x_ppm < 0) s += dL_Route;
			    			else {
			    				s += t_x_ppm;
			    				t_x_ppm = -1;
			    			}
			    			// Each step adds one minute (1/60 h) to the label.
			    			T_lbl += 0.016666666666666666;
			    		}
		    		}
	    		}
	    		break;
	    	}
	    	case 8: {//время прибытия по минутам
	    		dL_Route = 0;
	    		int s = 0, t_x_ppm = -1, s_f = 0;
	    		for (int i = 0; i < GPs_LZP.size()-1; i++) {
	    			if (GPs_LZP.get(i).getAltitude() > gps_Map.N_ppm_Active) {
	    				int ppm_x = (int)GPs_LZP.get(i).getAltitude()-1;
		    			dL_Route = (int)(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).S/gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).t_pol/60);
		    			if (ppm_x == gps_Map.N_ppm_Active) {
		    				// As case 7, but based on the current hour plus t_ost, so labels show
		    				// clock time and wrap past 24.
		    				double t_x = (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ppm_x).t_ost+gps_Map.cur_T_hour % 24) * 60d;
		    				int s_x_ppm = (int)t_x;
		    				T_lbl = s_x_ppm / 60d;
		    				t_x_ppm = (int)(dL_Route * (1-t_x+s_x_ppm));
		    			}
	    			}
	    			if (dL_Route >= 1) {
		    	    	int sm = GPs_LZP.get(i).distanceTo(GPs_LZP.get(i+1));
		    	    	s_f += sm;
		    	    	double KK = GPs_LZP.get(i).bearingTo(GPs_LZP.get(i+1));
						float K_KK = F.to360((float) KK + 180);
			    		while(s < s_f) {
			    			p1 = projection.toPixels(GPs_LZP.get(i).destinationPoint(sm - s_f + s, (float) KK), null);
			    			if (s > 0 && screenRect.contains(p1.x, p1.y)) {
					    		canvas.rotate(K_KK, p1.x, p1.y);
					    		canvas.drawLine(p1.x - gps_Map.len_Line_Min_S, p1.y, p1.x + gps_Map.len_Line_Min_S, p1.y, paint);										
					    		if (F.to360(K_KK + mapv.getMapOrientation() + 90) > 180f) canvas.rotate( 180f, p1.x, p1.y);
					    		canvas.drawText(F.TimeToStr(T_lbl, 2), p1.x + gps_Map.len_Line_Min_S + 7, p1.y, paint);
					    		if (F.to360(mapv.getMapOrientation() + K_KK + 90) > 180f) canvas.rotate(-180f, p1.x, p1.y);
					    		canvas.rotate(-K_KK, p1.x, p1.y);
			    			}
			    			if (t_x_ppm < 0) s += dL_Route;
			    			else {
			    				s += t_x_ppm;
			    				t_x_ppm = -1;
			    			}
			    			T_lbl += 0.016666666666666666;
			    			if (T_lbl >= 24) T_lbl = T_lbl % 24;
			    		}
		    		}
	    		}
	    		break;
	    	}
	    	}
		}
	}
}
