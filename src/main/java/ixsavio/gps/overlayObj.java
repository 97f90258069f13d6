/*
 * Draws aeronautical map content over an osmdroid map: terrain-clearance shading, airspace areas,
 * airways, bearing lines, recorded and viewed tracks, waypoints with obstacle thinning, and
 * airports with runway ends. draw builds a latitude/longitude search box around the map centre and
 * passes it to draw_Obj. draw_Obj queries the navigation and track SQLite databases held in static
 * fields of gps_Map and paints each layer in a fixed order, so later layers lie on top of earlier
 * ones. One Paint and one Path are reused for every layer, so each step sets its own style,
 * colour, width and dash effect first. Icon bitmaps are decoded and scaled once in the
 * constructor, with sizes tied to the screen diagonal.
 */
package ixsavio.gps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_ShPP;

/**
 * Map overlay that must sit in a MapView whose context is a gps_Map: draw and draw_Obj cast the
 * view's context to gps_Map, which throws ClassCastException in any other host. Its data comes
 * from static fields of gps_Map and from IxsaVio.Options, and both are read again on every pass.
 */
public class overlayObj extends Overlay {
    /**
     * Shared by every layer. Colour, alpha, style, stroke width, typeface, text size, alignment
     * and dash effect all persist between steps. Each step must set the properties it relies on
     * before drawing, or it inherits whatever the previous layer left.
     */
    private Paint paint = new Paint();
    /**
     * Reused for area fills and track corridor quads; each use rewinds it first so no earlier
     * shape leaks into the next fill.
     */
    private Path path = new Path();
    /**
     * Half the ground distance in metres between the visible north-east and south-west corners.
     * draw sets it before calling draw_Obj, which reuses it to size the obstacle-thinning radius.
     */
    private int dist_r;
    /**
     * Filled by getTextBounds before each label so the background box matches the measured width
     * and height of the text.
     */
    private Rect bounds = new Rect();
    /**
     * Obstacles gathered from every enabled database in one waypoint pass while obstacle thinning
     * is on; cleared at the start of that pass, then sorted and thinned before any of them is
     * drawn.
     */
    private ArrayList<WP> al_OBST = new ArrayList<>();
    /**
     * One-shot request read by draw: when set, the next pass also paints objects onto the canvas,
     * rectangle and box held by frag_Dialog_ShPP, then resets the flag to false.
     */
    public static boolean bo_ShPP=false;
    /**
     * Reusable geographic point for the map centre, runway ends and track segments, changed with
     * setCoords instead of allocating; the airway label step replaces it with the object returned
     * by destinationPoint.
     */
    GeoPoint GP = new GeoPoint(0d, 0d);
    /**
     * Scratch screen points shared by all steps; the area outline loop relies on pt2 still holding
     * the previous vertex when it copies it into pt1.
     */
    private Point pt1, pt2;

    /**
     * Icons decoded once in the constructor and scaled to squares whose side comes from the screen
     * diagonal. Waypoints, obstacles, radio aids and markers, towns and airports each have their
     * own size option, so a changed option only takes effect when a new overlay is built.
     */
    private Bitmap
            bmpFix, bmpFix_nr,
            bmpWpt, bmpTwpt,
            bmpRNAV, bmpRNAV_nr, bmpNDB, bmpNDB_DME, bmpVOR, bmpDME, bmpVOR_DME,
            bmpTACAN, bmpVORTAC,
            bmpOBST, bmpOBST_L,
            bmpOPRS, bmpOPRM,
            bmpRSBN,
            bmpDesant, bmpTarget, bmpUser,
            bmpTown_S, bmpTown_M, bmpTown_L,
            bmpAP_civ, bmpAP_mil, bmpAP_civ_mil, bmpAP_civ_hel, bmpAP_mil_hel, bmpAP_civ_mil_hel,
            bmpAP_civ_sea, bmpAP_mil_sea, bmpAP_civ_mil_sea,
            bmpAP_dos, bmpAP_aon, bmpAP_user, bmpAP_user_hel, bmpAP_user_sea;

    /**
     * Obstacle icon size as a fraction of the screen diagonal (option value divided by 100). It
     * sizes the obstacle bitmaps and, together with dist_r, the distance within which a lower
     * obstacle is hidden.
     */
    private float koef_OBST;
    /**
     * Orders waypoints by ascending H; used to sort collected obstacles so each one is compared
     * only with equal or higher ones later in the list.
     */
    private Comparator<WP> comp_WP_H;

    /**
     * Works out every icon size up front. For each group the side in pixels is the option
     * percentage times the screen diagonal divided by 100, rounded. Each bitmap is decoded from
     * app resources and at once replaced by a scaled copy made without filtering.
     */
    overlayObj(Context ctx) {
        super();
        // With WINDING fill, regions of a self-crossing outline that are wound the same way are
        // filled instead of being left as holes.
        path.setFillType(Path.FillType.WINDING);
        paint.setAntiAlias(true);
        // Screen diagonal in pixels. Example: 1080 × 1920 gives sqrt(1166400 + 3686400) ≈ 2202.9.
        float d1 = (float) Math.sqrt(ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels + ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels);
        // Waypoint icon side. With the default 1.19 and a 2202.9 px diagonal, 1.19 × 2202.9 / 100
        // ≈ 26.2, rounded to 26 px; all six waypoint-type icons share it.
        int rs = Math.round(IxsaVio.Options.getFloat("size_icon_WP", 1.19f) * d1 / 100);
        // decodeResource returns the full-size image; createScaledBitmap makes the resized copy
        // that then replaces it in the field.
        bmpFix = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.fix);        bmpFix = Bitmap.createScaledBitmap(bmpFix, rs, rs, false);
        bmpFix_nr = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.fix_nr);    bmpFix_nr = Bitmap.createScaledBitmap(bmpFix_nr, rs, rs, false);
        bmpWpt = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.wpt);         bmpWpt = Bitmap.createScaledBitmap(bmpWpt, rs, rs, false);
        bmpTwpt = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.twpt);        bmpTwpt = Bitmap.createScaledBitmap(bmpTwpt, rs, rs, false);
        bmpRNAV = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.rnav);        bmpRNAV = Bitmap.createScaledBitmap(bmpRNAV, rs, rs, false);
        bmpRNAV_nr = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.rnav_nr); bmpRNAV_nr = Bitmap.createScaledBitmap(bmpRNAV_nr, rs, rs, false);

        // Stored as a fraction because draw_Obj reuses it; the default is 1.39 / 100 = 0.0139.
        koef_OBST = IxsaVio.Options.getFloat("size_icon_OBST", 1.39f) / 100;
        // Obstacle icon side: 0.0139 × 2202.9 ≈ 30.6, rounded to 31 px for the example diagonal.
        int so = Math.round(koef_OBST * d1);
        bmpOBST = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.obst);      bmpOBST = Bitmap.createScaledBitmap(bmpOBST, so, so, false);
        bmpOBST_L = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.obst_lt);  bmpOBST_L = Bitmap.createScaledBitmap(bmpOBST_L, so, so, false);

        // One size shared by the radio-aid icons and the desant, target and user markers; the
        // default 1.54 % of the diagonal gives about 34 px in the example.
        int rps = Math.round(IxsaVio.Options.getFloat("size_icon_RNT", 1.54f) * d1 / 100);
        bmpOPRS = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.oprs);      bmpOPRS = Bitmap.createScaledBitmap(bmpOPRS, rps, rps, false);
        bmpOPRM = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.oprm);      bmpOPRM = Bitmap.createScaledBitmap(bmpOPRM, rps, rps, false);
        bmpRSBN = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.rsbn);      bmpRSBN = Bitmap.createScaledBitmap(bmpRSBN, rps, rps, false);

        bmpNDB = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ndb);      bmpNDB = Bitmap.createScaledBitmap(bmpNDB, rps, rps, false);
        bmpNDB_DME = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ndb_dme);    bmpNDB_DME = Bitmap.createScaledBitmap(bmpNDB_DME, rps, rps, false);
        bmpVOR = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.vor);       bmpVOR = Bitmap.createScaledBitmap(bmpVOR, rps, rps, false);
        bmpDME = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.dme);       bmpDME = Bitmap.createScaledBitmap(bmpDME, rps, rps, false);
        bmpVOR_DME = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.vor_dme);  bmpVOR_DME = Bitmap.createScaledBitmap(bmpVOR_DME, rps, rps, false);
        bmpTACAN = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.tacan);    bmpTACAN = Bitmap.createScaledBitmap(bmpTACAN, rps, rps, false);
        bmpVORTAC = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.vortac);  bmpVORTAC = Bitmap.createScaledBitmap(bmpVORTAC, rps, rps, false);

        bmpDesant = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.desant);  bmpDesant = Bitmap.createScaledBitmap(bmpDesant, rps, rps, false);
        bmpTarget = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.target);  bmpTarget = Bitmap.createScaledBitmap(bmpTarget, rps, rps, false);
        bmpUser = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.user);     bmpUser = Bitmap.createScaledBitmap(bmpUser, rps, rps, false);
        // Town icon side; the default 1.57 % of the diagonal gives about 35 px in the example.
        int rt = Math.round(IxsaVio.Options.getFloat("size_icon_Town", 1.57f) * d1 / 100);
        bmpTown_S = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.town_s); bmpTown_S = Bitmap.createScaledBitmap(bmpTown_S, rt, rt, false);
        bmpTown_M = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.town_m); bmpTown_M = Bitmap.createScaledBitmap(bmpTown_M, rt, rt, false);
        bmpTown_L = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.town_l); bmpTown_L = Bitmap.createScaledBitmap(bmpTown_L, rt, rt, false);

        // Airport icon side; the default 1.75 % gives about 39 px in the example. draw_Obj also
        // uses the width of bmpAP_civ to push bearing labels clear of a line's start.
        int ratp = Math.round(d1 * IxsaVio.Options.getFloat("size_icon_AP", 1.75f) / 100);
        bmpAP_civ = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ);                        bmpAP_civ = Bitmap.createScaledBitmap(bmpAP_civ, ratp, ratp, false);
        bmpAP_mil = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_mil);                        bmpAP_mil = Bitmap.createScaledBitmap(bmpAP_mil, ratp, ratp, false);
        bmpAP_civ_mil = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ_mil);                  bmpAP_civ_mil = Bitmap.createScaledBitmap(bmpAP_civ_mil, ratp, ratp, false);
        bmpAP_civ_hel = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ_hel);                  bmpAP_civ_hel = Bitmap.createScaledBitmap(bmpAP_civ_hel, ratp, ratp, false);
        bmpAP_mil_hel = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_mil_hel);                  bmpAP_mil_hel = Bitmap.createScaledBitmap(bmpAP_mil_hel, ratp, ratp, false);
        bmpAP_civ_mil_hel = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ_mil_hel);         bmpAP_civ_mil_hel = Bitmap.createScaledBitmap(bmpAP_civ_mil_hel, ratp, ratp, false);
        bmpAP_civ_sea = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ_sea);                  bmpAP_civ_sea = Bitmap.createScaledBitmap(bmpAP_civ_sea, ratp, ratp, false);
        bmpAP_mil_sea = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_mil_sea);                  bmpAP_mil_sea = Bitmap.createScaledBitmap(bmpAP_mil_sea, ratp, ratp, false);
        bmpAP_civ_mil_sea = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_civ_mil_sea);         bmpAP_civ_mil_sea = Bitmap.createScaledBitmap(bmpAP_civ_mil_sea, ratp, ratp, false);
        bmpAP_dos = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_dos);                        bmpAP_dos = Bitmap.createScaledBitmap(bmpAP_dos, ratp, ratp, false);
        bmpAP_aon = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_aon);                        bmpAP_aon = Bitmap.createScaledBitmap(bmpAP_aon, ratp, ratp, false);
        bmpAP_user = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_user);                       bmpAP_user = Bitmap.createScaledBitmap(bmpAP_user, ratp, ratp, false);
        bmpAP_user_hel = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_user_hel);               bmpAP_user_hel = Bitmap.createScaledBitmap(bmpAP_user_hel, ratp, ratp, false);
        bmpAP_user_sea = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(), R.drawable.ap_user_sea);               bmpAP_user_sea = Bitmap.createScaledBitmap(bmpAP_user_sea, ratp, ratp, false);
        comp_WP_H = new Comparator<WP>() {
            @Override
            public int compare(WP lhs, WP rhs) {
                // Plain int subtraction: the result is negative when lhs is lower, so
                // Collections.sort puts lower obstacles first.
                return lhs.H - rhs.H;
            }
        };
    }
    /**
     * Picks the label text colour for a waypoint type by substring tests in a fixed order, and the
     * first match wins. NDB-DME and VOR-DME land in the DME group, and so does VORTAC through its
     * TAC, before the NDB/VOR group is reached. A type matching no group gets the general text
     * colour. Each colour comes from an option with a built-in default.
     */
    private int getColorWP(String WPtype) {
        // Only the local copy is reassigned, so the caller's string is unchanged; upper-casing
        // makes the tests ignore case.
        WPtype = WPtype.toUpperCase(Locale.getDefault());
        // RSBN must match exactly, while the other tokens may appear anywhere in the type.
        if (WPtype.contains("DME") || WPtype.contains("TAC") || WPtype.equals("RSBN")) return IxsaVio.Options.getInt("color_GPS_DME_Nadpis", Color.rgb(0, 128, 0));
        else if (WPtype.contains("NDB") || WPtype.contains("VOR") || WPtype.contains("OPRS") || WPtype.contains("OPRM")) return IxsaVio.Options.getInt("color_GPS_RNT_Nadpis", Color.rgb(128, 93, 0));
        else if (WPtype.contains("FIX")) return IxsaVio.Options.getInt("color_GPS_FIX_Nadpis", Color.rgb(128, 0, 128));
        else if (WPtype.contains("RNAV")) return IxsaVio.Options.getInt("color_GPS_RNAV_Nadpis", Color.rgb(255, 64, 0));
        else if (WPtype.contains("TWPT")) return IxsaVio.Options.getInt("color_GPS_TWPT_Nadpis", Color.rgb(0, 64, 255));
        else if (WPtype.contains("OBST")) return IxsaVio.Options.getInt("color_GPS_OBST_Nadpis", Color.rgb(128, 0, 128));
        else return IxsaVio.Options.getInt("color_GPS_Text_Nadpis", Color.rgb(128, 0, 128));
    }
    /**
     * Same grouping and order as getColorWP, but returns the label background colour. Every
     * default is the same half-transparent grey, so the groups only differ once their options are
     * set.
     */
    private int getColorFon(String WPtype) {
        WPtype = WPtype.toUpperCase(Locale.getDefault());
        if (WPtype.contains("DME") || WPtype.contains("TAC") || WPtype.equals("RSBN")) return IxsaVio.Options.getInt("color_GPS_Fon_DME", Color.argb(128, 128, 128, 128));
        else if (WPtype.contains("NDB") || WPtype.contains("VOR") || WPtype.contains("OPRS") || WPtype.contains("OPRM")) return IxsaVio.Options.getInt("color_GPS_Fon_RNT", Color.argb(128, 128, 128, 128));
        else if (WPtype.contains("FIX")) return IxsaVio.Options.getInt("color_GPS_Fon_FIX", Color.argb(128, 128, 128, 128));
        else if (WPtype.contains("RNAV")) return IxsaVio.Options.getInt("color_GPS_Fon_RNAV", Color.argb(128, 128, 128, 128));
        else if (WPtype.contains("TWPT")) return IxsaVio.Options.getInt("color_GPS_Fon_TWPT", Color.argb(128, 128, 128, 128));
        else if (WPtype.contains("OBST")) return IxsaVio.Options.getInt("color_GPS_Fon_OBST", Color.argb(128, 128, 128, 128));
        else return IxsaVio.Options.getInt("color_GPS_Fon_Nadpis", Color.argb(128, 128, 128, 128));
    }
    /**
     * Maps an exact, upper-cased type name to its icon. Unlike the colour lookups there is no
     * substring matching, so any unlisted type, including a variant such as 'NDB DME', falls back
     * to the user icon.
     */
    private Bitmap getWP_bmp(String WPtype) {
        WPtype = WPtype.toUpperCase(Locale.getDefault());
        if      (WPtype.equals("FIX")) return bmpFix;
        else if (WPtype.equals("FIX-NR")) return bmpFix_nr;
        else if (WPtype.equals("NDB")) return bmpNDB;
        else if (WPtype.equals("NDB-DME")) return bmpNDB_DME;
        else if (WPtype.equals("VOR")) return bmpVOR;
        else if (WPtype.equals("DME")) return bmpDME;
        else if (WPtype.equals("VOR-DME")) return bmpVOR_DME;
        else if (WPtype.equals("OPRM")) return bmpOPRM;
        else if (WPtype.equals("OPRS")) return bmpOPRS;
        else if (WPtype.equals("RSBN")) return bmpRSBN;
        else if (WPtype.equals("RNAV")) return bmpRNAV;
        else if (WPtype.equals("RNAV-NR")) return bmpRNAV_nr;
        else if (WPtype.equals("WPT")) return bmpWpt;
        else if (WPtype.equals("TWPT")) return bmpTwpt;
        else if (WPtype.equals("TACAN")) return bmpTACAN;
        else if (WPtype.equals("VORTAC")) return bmpVORTAC;
        else if (WPtype.equals("OBST")) return bmpOBST;
        else if (WPtype.equals("OBST-LT")) return bmpOBST_L;
        else if (WPtype.equals("DESANT")) return bmpDesant;
        else if (WPtype.equals("TARGET")) return bmpTarget;
        else if (WPtype.equals("TOWN-S")) return bmpTown_S;
        else if (WPtype.equals("TOWN-M")) return bmpTown_M;
        else if (WPtype.equals("TOWN-L")) return bmpTown_L;
        else return bmpUser;
    }
    /**
     * Chooses an airport icon from type and usage by substring tests in priority order. The type
     * decides civil, military, combined, user or other; the usage adds a helicopter or seaplane
     * variant. Example: type 'CIV/MIL' with usage 'SEA' fails the HEL test and returns the
     * civil-military seaplane icon. A type matching nothing, or USER without SEA or HEL, ends at
     * the plain user icon unless it contains DOS or AON.
     */
    private Bitmap getAP_bmp (String sType, String sUsage)
    {
        sType = sType.toUpperCase(Locale.getDefault());
        sUsage = sUsage.toUpperCase(Locale.getDefault());
        // The combined civil-and-military tests come first; otherwise a type holding both words
        // would be caught by the civil-only branches.
        if (sType.contains("CIV") && sType.contains("MIL") && sUsage.contains("HEL")) return bmpAP_civ_mil_hel;
        else if (sType.contains("CIV") && sType.contains("MIL") && sUsage.contains("SEA")) return bmpAP_civ_mil_sea;
        else if (sType.contains("CIV") && sType.contains("MIL")) return bmpAP_civ_mil;
        else if (sType.contains("CIV") && sUsage.contains("HEL")) return bmpAP_civ_hel;
        else if (sType.contains("CIV") && sUsage.contains("SEA")) return bmpAP_civ_sea;
        else if (sType.contains("CIV")) return bmpAP_civ;
        else if (sType.contains("MIL") && sUsage.contains("SEA")) return bmpAP_mil_sea;
        else if (sType.contains("MIL") && sUsage.contains("HEL")) return bmpAP_mil_hel;
        else if (sType.contains("MIL")) return bmpAP_mil;
        else if (sType.contains("USER") && sUsage.contains("SEA")) return bmpAP_user_sea;
        else if (sType.contains("USER") && sUsage.contains("HEL")) return bmpAP_user_hel;
        else if (sType.contains("DOS")) return bmpAP_dos;
        else if (sType.contains("AON")) return bmpAP_aon;
        else return bmpAP_user;
    }

    /**
     * Turns a dash pattern code into on/off intervals scaled by the line width, so a pattern keeps
     * its look at any width. Code 0, and any code outside 1..7, gives null, which Paint treats as
     * a solid line. Example: code 3 with width 2 gives on 4, off 2, on 2, off 2, a dash-dot
     * pattern. Callers pass the tens digit of a show value.
     */
    private DashPathEffect getDashEffect(int pattern, int width) {
        switch (pattern) {
            case 0:
                return (null);
            case 1:
                return new DashPathEffect(new float[] {width, width}, 0f);
            case 2:
                return new DashPathEffect(new float[] {width*2, width*2}, 0f);
            case 3:
                return new DashPathEffect(new float[] {width*2, width, width, width}, 0f);
            case 4:
                return new DashPathEffect(new float[] {width*4, width*2}, 0f);
            case 5:
                return new DashPathEffect(new float[] {width*4, width*2, width*2, width*2}, 0f);
            case 6:
                return new DashPathEffect(new float[] {width*5, width*2, width, width*2}, 0f);
            case 7:
                return new DashPathEffect(new float[] {width*5, width*2, width, width*2, width, width*2}, 0f);
            default:
                return (null);
        }
    }
    /**
     * Runs on each map redraw. It computes a geographic search box from the visible area, may
     * shade grid cells by terrain clearance, draws all objects on the main canvas, serves a
     * pending frag_Dialog_ShPP request, and lastly draws the simulated plane icon.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // osmdroid calls draw for a shadow pass and for a normal pass; only the normal pass draws,
        // so nothing is painted twice.
        if (shadow) return;
        Projection pj = mapView.getProjection();
        Rect rect = pj.getScreenRect();
        // Half the corner-to-corner distance is the radius of a circle around the centre that
        // holds the whole visible rectangle, whatever the map rotation.
        dist_r = ((GeoPoint) (pj.getNorthEast())).distanceTo(pj.getSouthWest()) / 2;
        GP.setCoords(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
        // Walking dist_r north, south, east and west from the centre gives a box that encloses
        // that circle. Near the 180° meridian the east value can wrap to a negative number while
        // the west stays positive; later queries detect this with lon_min > 0 && lon_max < 0.
        double lat_max=GP.destinationPoint(dist_r,(float) 0d).getLatitude();
        double lat_min=GP.destinationPoint(dist_r,(float) 180d).getLatitude();
        double lon_max=GP.destinationPoint(dist_r,(float) 90d).getLongitude();
        double lon_min=GP.destinationPoint(dist_r,(float) 270d).getLongitude();
        double d_lat,d_lon;
        // Terrain shading runs only when the option is on and at least one elevation database is
        // loaded.
        if (IxsaVio.Options.getBoolean("Ele_Maps_Visual", false) && gps_Map.alt_dbs!=null && gps_Map.alt_dbs.size()>0) {
            // The grid step is the box span divided by 10 + 10 × Ele_Maps_Step. Example: step 1
            // gives 20 cells per side, so a 0.6° wide box gives 0.03° cells, each drawn 0.015°
            // either side of its grid point.
            d_lon=(lon_max-lon_min)/(10.d+IxsaVio.Options.getInt("Ele_Maps_Step",1)*10d);
            d_lat=(lat_max-lat_min)/(10.d+IxsaVio.Options.getInt("Ele_Maps_Step",1)*10d);
            double d_lon_pp=d_lon/2.d;
            double d_lat_pp=d_lat/2.d;
            paint.setStyle(Paint.Style.FILL);
            double dH=0;
            for (double lat=lat_min;lat<lat_max;lat +=d_lat)
                for (double lon=lon_min;lon<lon_max;lon +=d_lon)
                {
                    // 9999 stands for no elevation found: unless the first threshold is set that
                    // high, a point that no database covers is skipped.
                    dH=9999d;
                    for (int i=0;i<gps_Map.alt_dbs.size();i++)
                    {
                         // Databases whose coverage box excludes the point are passed over.
                         if  (lon < gps_Map.alt_dbs.get(i).lon_min || lon > gps_Map.alt_dbs.get(i).lon_max ||lat < gps_Map.alt_dbs.get(i).lat_min || lat > gps_Map.alt_dbs.get(i).lat_max)
                             continue;
                        // Clearance is current height minus terrain height; a smaller or negative
                        // value means closer to, or below, the ground.
                        dH=gps_Map.cur_H - gps_Map.alt_dbs.get(i).getAlt(lat, lon);
                        // Stops at the first covering database whose clearance is within the outer
                        // threshold. If there is none, dH keeps the last computed value and the
                        // cell is skipped below.
                        if (dH <= IxsaVio.Options.getFloat("Ele_Sign_1_dH",200f)) break;
                    }
                    if (dH>IxsaVio.Options.getFloat("Ele_Sign_1_dH",200f)) continue;
                    pt1 = pj.toPixels(new GeoPoint(lat - d_lat_pp, lon - d_lon_pp), null);
                    pt2 = pj.toPixels(new GeoPoint(lat + d_lat_pp, lon + d_lon_pp), null);
                    // The tiers are applied from widest to narrowest and each later setColor
                    // overrides the one before, so the tightest tier met wins. With defaults,
                    // cur_H 500 over ground at 430 gives dH 70, which is within 200 and 100 but
                    // not 0, so the second colour is used.
                    paint.setColor(IxsaVio.Options.getInt("color_Ele_Sign_1",Color.argb(32,0,0,255)));
                    if (dH<=IxsaVio.Options.getFloat("Ele_Sign_2_dH",100f)) paint.setColor(IxsaVio.Options.getInt("color_Ele_Sign_2",Color.argb(96,255,128,0)));
                    if (dH<=IxsaVio.Options.getFloat("Ele_Sign_3_dH",0f) ) paint.setColor(IxsaVio.Options.getInt("color_Ele_Sign_3",Color.argb(96,255,0,64)));
                    canvas.drawRect(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                }
        }
        // Main canvas pass, with the screen rectangle as the clip box for line segments and
        // labels.
        draw_Obj(mapView,pj,rect, canvas,lat_min,lat_max,lon_min,lon_max);
        if (bo_ShPP)
        {
            // Reuses the same drawing code for the canvas and box that frag_Dialog_ShPP left in
            // its static fields. Clearing the flag limits this to the one pass after the flag is
            // set.
            draw_Obj(mapView, pj, frag_Dialog_ShPP.rect, frag_Dialog_ShPP.canvas,frag_Dialog_ShPP.lat_min,frag_Dialog_ShPP.lat_max,frag_Dialog_ShPP.lon_min,frag_Dialog_ShPP.lon_max);
            bo_ShPP = false;
        }
        // The plane icon is drawn only when the flight screen shows it, the grid option is off,
        // the iv_To view is visible and a simulated location exists.
        if (((gps_Map)mapView.getContext()).scr_FL.show_Plane && !IxsaVio.Options.getBoolean("sw_Plane_Setka", true) && ((gps_Map)mapView.getContext()).iv_To.getVisibility() == View.VISIBLE && gps_Map.simLoc!= null) {
            pt1 = pj.toPixels(new GeoPoint(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude()), null);
            // Rotates about the icon centre: by gps_Map.cur_K when gps_Map.bo_sever is set,
            // otherwise against the map orientation. The matching reverse rotation after drawing
            // restores the canvas for later overlays.
            if (gps_Map.bo_sever) canvas.rotate((float) gps_Map.cur_K, pt1.x, pt1.y); else canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
            canvas.drawBitmap(((gps_Map)mapView.getContext()).scr_FL.bmp_Plane, pt1.x - ((gps_Map)mapView.getContext()).scr_FL.bmp_Plane.getWidth() / 2f, pt1.y - ((gps_Map)mapView.getContext()).scr_FL.bmp_Plane.getHeight() / 2f, paint);
            if (gps_Map.bo_sever) canvas.rotate((float) -gps_Map.cur_K, pt1.x, pt1.y); else canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
        }
    }
    /**
     * Draws every object layer for one canvas. rect is the clip rectangle in that canvas's pixels
     * and the four bounds form the geographic search box. Layers run in a fixed order: areas,
     * touch points, airways, bearing lines, recorded track, viewed track, waypoints and obstacles,
     * then airports with runway ends. Each navigation query needs its zoom threshold met and
     * gps_Map.nav_dbs and bo_dbs set, and bo_dbs[i] switches database i on or off.
     */
    private void draw_Obj(@NonNull MapView mapView, Projection pj, Rect rect, Canvas canvas, double lat_min, double lat_max, double lon_min, double lon_max) {
        int h;
        String sql = "";
        Cursor c;
        ArrayList<Float> pts = new ArrayList<>();
        boolean bo_route;
        // Airspace areas start at zoom minZ_Area.
        if (mapView.getZoomLevel() >= gps_Map.minZ_Area && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
            // Each enabled area class adds a LIKE clause followed by ' OR '. Example: with only
            // classes 0 and 6 on, the string becomes "Type LIKE 'FI%' OR Type LIKE 'CTR' OR ".
            sql += gps_Map.bo_Area[0] ? "Type LIKE 'FI%' OR " : "";
            sql += gps_Map.bo_Area[1] ? "Type LIKE 'FV%' OR " : "";
            sql += gps_Map.bo_Area[2] ? "Type LIKE 'P%' OR "  : "";
            sql += gps_Map.bo_Area[3] ? "Type LIKE 'D%' OR "  : "";
            sql += gps_Map.bo_Area[4] ? "Type LIKE 'R%' OR "  : "";
            sql += gps_Map.bo_Area[5] ? "Type LIKE 'M%' OR "  : "";
            sql += gps_Map.bo_Area[6] ? "Type LIKE 'CTR' OR "  : "";
            sql += gps_Map.bo_Area[7] ? "Type LIKE 'CTA' OR "  : "";
            sql += gps_Map.bo_Area[8] ? "Type LIKE 'TMA' OR "  : "";
            sql += gps_Map.bo_Area[9] ? "Type LIKE 'UN%' OR "  : "";
            sql += gps_Map.bo_Area[10] ? "Type LIKE 'USER' OR "  : "";
            // With no class enabled the string stays empty and no area query runs.
            if (sql.length() > 1) {
                paint.setTextSize(gps_Map.size_Font_Area * mapView.getResources().getDisplayMetrics().density);
                if (IxsaVio.Options.getBoolean("bold_Font_GPS",false)) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	else	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextAlign(Paint.Align.CENTER);
                // Cuts the trailing ' OR ' (four characters) and wraps the rest, so the example
                // becomes " AND (Type LIKE 'FI%' OR Type LIKE 'CTR')".
                sql=" AND ("+sql.substring(0,sql.length()-4)+")";
                for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
                {
                    if (!gps_Map.bo_dbs[i]) continue;
                    // Selects areas whose stored bounding box overlaps the search box on both
                    // axes; the column indexes used below follow this SELECT list.
                    c = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Lat, Lon, width, color, show, lat_max, lat_min, lon_max, lon_min FROM areas WHERE lon_max > " + lon_min + " AND lon_min < " + lon_max + " AND lat_max > " + lat_min + " AND lat_min < " + lat_max+sql, null);
                    if (c.moveToFirst())	{
                        do
                        {
                            // An area whose stored lon_max is exactly 180 is skipped while the
                            // box's east edge lies between 0° and 140° or its west edge between
                            // -140° and 0°.
                            if (((lon_max > 0 && lon_max < 140) || (lon_min < 0 && lon_min > -140)) && c.getDouble(9) == 180) continue;
                            // Likewise an area whose stored lat_max is exactly 90 is skipped while
                            // the box's north edge lies between 0° and 70° or its south edge
                            // between -70° and 0°.
                            if (((lat_max > 0 && lat_max < 70) || (lat_min < 0 && lat_min > -70)) && c.getDouble(7) == 90) continue;
                            // units digit of show: 3 - hidden, 1 - outline only, 2 and above - label only
                            if (c.getInt(6) % 10 == 3) continue;
                            // The tens digit of show picks the dash pattern. Example: show 21
                            // gives dash pattern 2 with an outline only.
                            bo_route = c.getInt(6) % 10 >= 2;
                            if (!bo_route) {
                                // Vertices of this area in stored order; each consecutive pair
                                // becomes one outline segment.
                                Cursor c1 = gps_Map.nav_dbs.get(i).rawQuery("SELECT Lat, Lon FROM areas_points WHERE id_area = " + c.getInt(0), null);
                                h = c.getInt(4);
                                paint.setPathEffect(getDashEffect(c.getInt(6)/10, h));
                                // path collects all vertices for the optional fill, while pts
                                // collects the clipped segments for the stroke.
                                path.rewind();
                                pts.clear();
                                if (c1.moveToFirst()) {
                                    do {
                                        // On the first row pt1 takes whatever pt2 held from
                                        // earlier drawing, but only moveTo runs for that row, so
                                        // the value goes unused.
                                        pt1 = pt2;
                                        pt2 = pj.toPixels(new GeoPoint(c1.getDouble(0), c1.getDouble(1)), null);
                                        if (c1.getPosition() < 1) path.moveTo(pt2.x, pt2.y);
                                        else {
                                            path.lineTo(pt2.x, pt2.y);
                                            // Brings the previous vertex within half a world width
                                            // of the current one by shifting it a whole world
                                            // width. A segment crossing the 180° meridian is then
                                            // drawn as a short hop, not across the whole map.
                                            // Example: in a 2048 px world, x 2000 followed by x 50
                                            // differ by 1950 > 1024, so pt1 moves to -48.
                                            if (pt1.x - pt2.x > TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(-TileSystem.MapSize(pj.getZoomLevel()), 0);
                                            if (pt1.x - pt2.x < -TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(TileSystem.MapSize(pj.getZoomLevel()), 0);
                                            if (pt2.x - pt1.x > TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(TileSystem.MapSize(pj.getZoomLevel()), 0);
                                            if (pt2.x - pt1.x < -TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(-TileSystem.MapSize(pj.getZoomLevel()), 0);
                                            // Only a segment for which F.getCrossRect gives two
                                            // non-null points is queued, as x1, y1, x2, y2 for
                                            // drawLines.
                                            Point[] p = F.getCrossRect(pt1, pt2, rect);
                                            if (p[0] != null && p[1] != null) {
                                                pts.add((float) p[0].x);
                                                pts.add((float) p[0].y);
                                                pts.add((float) p[1].x);
                                                pts.add((float) p[1].y);
                                            }
                                        }
                                    } while (c1.moveToNext());
                                }
                                c1.close();
                                paint.setColor(c.getInt(5));
                                // Only a translucent area colour gets a fill; an opaque colour
                                // gives an outline only, so the map underneath stays visible.
                                if (paint.getAlpha() < 255) {
                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawPath(path, paint);
                                }
                                // The outline is then stroked at the stored width with alpha
                                // forced to 255, so a translucent fill still gets a solid edge.
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(h);
                                paint.setAlpha(255);
                                // drawLines reads a flat float array four values at a time; the
                                // list holds boxed Floats, so they are unboxed into the array
                                // here.
                                float[] f = new float[pts.size()];
                                int x = 0;
                                for (Float z : pts) f[x++] = z != null ? z : Float.NaN;
                                canvas.drawLines(f, paint);

                            }
                            // Any units digit except 1 gets a name label at the area's reference
                            // point, provided that point is on screen.
                            if (c.getInt(6) % 10 != 1) {
                                pt1 = pj.toPixels(new GeoPoint(c.getDouble(2), c.getDouble(3)), null);
                                if (rect.contains(pt1.x, pt1.y)) {
                                    String name = c.getString(1);
                                    paint.setColor(gps_Map.color_Fon_Nadpis);
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.getTextBounds(name, 0, name.length(), bounds);
                                    // Rotating against the map orientation around the anchor keeps
                                    // the label upright on a rotated map; the opposite rotation
                                    // after drawing restores the canvas.
                                    canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
                                    canvas.drawRect(pt1.x - bounds.width() / 2 - gps_Map.d_fon, pt1.y - 1 - gps_Map.d_fon2 - bounds.height(), pt1.x + bounds.width() / 2 + gps_Map.d_fon, pt1.y - 1, paint);
                                    paint.setColor(c.getInt(5));
                                    paint.setAlpha(255);
                                    canvas.drawText(name, pt1.x, pt1.y - 1 - gps_Map.d_fon, paint);
                                    canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
                                }
                            }
                        }	while (c.moveToNext());
                    }
                    c.close();
                }
            }
            // Clears the dash effect so later layers draw solid lines unless they set their own.
            paint.setPathEffect(null);
        }
        // Touch points from gps_Map.touch_RWEs are drawn at any zoom, each as the user icon with
        // its iD label above it.
        if (gps_Map.touch_RWEs != null && gps_Map.touch_RWEs.size()>0) {
            paint.setTextSize(gps_Map.size_Font_WP * mapView.getResources().getDisplayMetrics().density);
            if (IxsaVio.Options.getBoolean("bold_Font_GPS",false)) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	else	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            for (RWE rwe:gps_Map.touch_RWEs) {
                pt1 = pj.toPixels(rwe.GP,null);
                // Points outside the clip rectangle are skipped before any rotation or drawing.
                if (!rect.contains(pt1.x, pt1.y)) continue;
                paint.getTextBounds(rwe.iD, 0, rwe.iD.length(), bounds);
                canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
                canvas.drawBitmap(bmpUser, pt1.x - bmpUser.getWidth() / 2f, pt1.y - bmpUser.getHeight() / 2f,paint);
                paint.setColor(gps_Map.color_Fon_Nadpis);
                paint.setStyle(Paint.Style.FILL);
                // The label box sits just above the icon: its bottom is 1 px, and its top 5 px
                // plus the text height, above the icon's top edge.
                canvas.drawRect(pt1.x - bounds.width() / 2 - 2, pt1.y - bmpUser.getHeight() / 2 - 5 - bounds.height(), pt1.x + bounds.width() / 2 + 2, pt1.y - bmpUser.getHeight() / 2 - 1, paint);
                paint.setColor(IxsaVio.Options.getInt("color_GPS_Text_Nadpis",Color.rgb(128, 0, 128)));
                canvas.drawText(rwe.iD, pt1.x, pt1.y - bmpUser.getHeight() / 2 -3, paint);
                canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
            }
        }
        sql="";
        // Airways start at zoom minZ_AW and build the same kind of OR clause as areas, on the
        // Usage column.
        if (mapView.getZoomLevel() >= gps_Map.minZ_AW && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
            sql += gps_Map.bo_AW[0] ? "Usage LIKE 'LO%' OR " : "";
            sql += gps_Map.bo_AW[1] ? "Usage LIKE 'HI%' OR " : "";
            sql += gps_Map.bo_AW[2] ? "Usage LIKE 'BOTH' OR " : "";
            sql += gps_Map.bo_AW[3] ? "Usage LIKE 'ROU%' OR " : "";
            sql += gps_Map.bo_AW[4] ? "Usage LIKE 'USER' OR " : "";
            if (sql.length() > 1) {
                paint.setTextSize(gps_Map.size_Font_AW * mapView.getResources().getDisplayMetrics().density);
                if (IxsaVio.Options.getBoolean("bold_Font_GPS",false)) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	else	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextAlign(Paint.Align.CENTER);
                // The leading ')' closes the last Lat group, which the airway query leaves open,
                // so the query depends on this prefix being appended.
                sql=") AND ("+sql.substring(0,sql.length()-4)+")";
                GeoPoint gp1=new GeoPoint(0d,0d);
                GeoPoint gp2=new GeoPoint(0d,0d);
                for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
                {
                    if (!gps_Map.bo_dbs[i]) continue;
                    // An airway is kept when at least one of its ends passes each edge test of the
                    // box, so a segment whose two ends lie beyond opposite edges can still be
                    // drawn.
                    c = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Lat1, Lon1, Lat2, Lon2, width, color, show FROM aws WHERE (Lon1 > " + lon_min + " OR Lon2 >" + lon_min + ") AND (Lon1 < " + lon_max + " OR Lon2 < " + lon_max + ") AND (Lat1 > " + lat_min + " OR Lat2 > " + lat_min + ") AND (Lat1 < " + lat_max + " OR Lat2 < " + lat_max + sql, null);
                    if (c.moveToFirst())	{
                        do
                        {
                            // Units digit of show: 3 hidden, 0 line and label, 1 line only, 2 and
                            // above label only; the tens digit is the dash pattern.
                            switch (c.getInt(7) % 10) {
                                case 3: continue;
                            }
                            h = c.getInt(5);
                            paint.setPathEffect(getDashEffect(c.getInt(7)/10, h));
                            gp1.setCoords(c.getDouble(1),c.getDouble(2));
                            gp2.setCoords(c.getDouble(3),c.getDouble(4));
                            // The initial great-circle bearing and the distance in metres from the
                            // first end to the second drive both the line split and the label
                            // placement.
                            double azim=gp1.bearingTo(gp2);
                            int dist=gp1.distanceTo(gp2);

                            paint.setColor(c.getInt(6));
                            if ((c.getInt(7) % 10)<2)
                            {
                                paint.setStrokeWidth(h);
                                pt1 = pj.toPixels(gp1, null);
                                // Airways longer than 15 km are drawn as 15 km pieces along the
                                // initial bearing, each end projected on its own, so every piece
                                // gets its own meridian wrap and clip.
                                if (dist>15000)
                                {
                                    // The loop stops once less than 15 km would remain, and the
                                    // last piece to gp2 is drawn below. Example: 40 km gives
                                    // points at 15 km and 30 km, then a 10 km piece to gp2, three
                                    // segments in all.
                                    for (int n=0;n<dist-15000;)
                                    {
                                        n+=15000;
                                        pt2=pj.toPixels(gp1.destinationPoint(n,(float) azim),null);
                                        if (pt1.x - pt2.x > TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(-TileSystem.MapSize(pj.getZoomLevel()), 0);
                                        if (pt1.x - pt2.x < -TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(TileSystem.MapSize(pj.getZoomLevel()), 0);
                                        Point[] p = F.getCrossRect(pt1, pt2, rect);
                                        if (p[0] != null && p[1] != null) {
                                            canvas.drawLine(p[0].x, p[0].y, p[1].x, p[1].y, paint);
                                            pt1=pt2;
                                        }
                                    }
                                }
                                // Final piece to the second end, wrapped and clipped the same way;
                                // for short airways this is the whole line.
                                pt2 = pj.toPixels(gp2, null);
                                if (pt1.x - pt2.x > TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(-TileSystem.MapSize(pj.getZoomLevel()), 0);
                                if (pt1.x - pt2.x < -TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(TileSystem.MapSize(pj.getZoomLevel()), 0);
                                Point[] p = F.getCrossRect(pt1, pt2, rect);
                                if (p[0] != null && p[1] != null) {
                                    canvas.drawLine(p[0].x, p[0].y, p[1].x, p[1].y, paint);
                                }
                            }
                            if (c.getInt(7) % 10 != 1) {
                                // The label anchor is the midpoint along the airway, and the
                                // bearing onward to gp2 is taken from there.
                                GP = gp1.destinationPoint(dist/2f, (float) azim);
                                pt1 = pj.toPixels(GP, null);
                                float az=(float)GP.bearingTo(gp2);
                                // Rotating by the bearing ±90° lays the text along the airway, and
                                // taking the sign from the bearing as seen on the rotated map
                                // keeps it from reading upside down. Example with map orientation
                                // 0: bearing 90 gives 90 ≤ 180, so the angle is 0°; bearing 270
                                // gives 270 > 180, so 360°; both come out horizontal and upright.
                                if (F.to360(az + mapView.getMapOrientation()) > 180) az += 90; else az -= 90;
                                canvas.rotate(az, pt1.x, pt1.y);
                                paint.setStyle(Paint.Style.FILL);
                                // The label box is filled in the airway's own colour.
                                paint.setColor(c.getInt(6));
                                paint.setTextAlign(Paint.Align.CENTER);
                                String sign = c.getString(0);
                                paint.getTextBounds(sign, 0, sign.length(), bounds);
                                float lenTF2 = bounds.width() / 2f;
                                float lenTF3 = bounds.height() / 2f;
                                float p2_1 = pt1.x - lenTF2 - gps_Map.d_fon;
                                float p2_2 = pt1.y - lenTF3 - gps_Map.d_fon;
                                float p2_3 = pt1.x + lenTF2 + gps_Map.d_fon;
                                float p2_4 = pt1.y + lenTF3 + gps_Map.d_fon;
                                canvas.drawRect(p2_1, p2_2, p2_3, p2_4, paint);
                                // The text uses the bitwise complement of that colour with alpha
                                // reset to 255, so it contrasts with the box. Example: opaque blue
                                // 0xFF0000FF becomes 0x00FFFF00, shown as opaque yellow.
                                paint.setColor(~c.getInt(6));
                                paint.setAlpha(255);
                                // A baseline half the text height below the anchor centres the
                                // text vertically in the box.
                                canvas.drawText(sign, pt1.x, pt1.y + lenTF3, paint);
                                canvas.rotate(-az, pt1.x, pt1.y);
                            }
                        }     	while (c.moveToNext());
                    }
                    c.close();
                }
            }
            paint.setPathEffect(null);
        }
        // Bearing and measurement lines from gps_Map.pelengs share the area zoom threshold.
        if (mapView.getZoomLevel() >= gps_Map.minZ_Area && gps_Map.pelengs.size()>0)
        {
            for (AREA a: gps_Map.pelengs)
            {
                // A line needs at least two points, since the segment loop and the arrow and label
                // steps below read the first two and last two entries.
                if (a.GPs.length<2) continue;
                paint.setColor(a.color);
                paint.setStrokeWidth(a.width);
                // The tens digit of show picks the dash pattern here too.
                paint.setPathEffect(getDashEffect(a.show/10, a.width));
                for (int i=0;i<a.GPs.length-1;i++)
                {
                    pt1 = pj.toPixels(a.GPs[i], null);
                    pt2 = pj.toPixels(a.GPs[i+1], null);
                    if (pt1.x - pt2.x > TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset(- TileSystem.MapSize(pj.getZoomLevel()), 0);
                    if (pt1.x - pt2.x < - TileSystem.MapSize(pj.getZoomLevel()) / 2) pt1.offset( TileSystem.MapSize(pj.getZoomLevel()), 0);
                    Point[] p = F.getCrossRect(pt1, pt2, rect);
                    if (p[0] != null && p[1] != null)					canvas.drawLine(p[0].x, p[0].y, p[1].x, p[1].y, paint);
                }
                // A positive radius adds tick marks every radius metres from the first point
                // toward the last, each labelled with its distance.
                if (a.radius>0){
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(gps_Map.size_Font_Min_S * mapView.getResources().getDisplayMetrics().density);
                    paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                    paint.setTextAlign(Paint.Align.LEFT);
                    h=(int)a.radius;
                    // Ticks stop one spacing short of the full length. Example: 5000 m with radius
                    // 1000 gives n = 4000 and ticks at 1000, 2000, 3000 and 4000 m, none at the
                    // end point.
                    int n=a.GPs[0].distanceTo(a.GPs[a.GPs.length-1])-h;
                    float az=(float)a.GPs[0].bearingTo(a.GPs[a.GPs.length-1]);
                    for (int i=0;i<n;)
                    {
                        i+=h;
                        pt1=pj.toPixels(a.GPs[0].destinationPoint(i,az),null);
                        // Visibility is checked against the map view's own screen rectangle, not
                        // the rect argument.
                        if (mapView.getProjection().getScreenRect().contains(pt1.x, pt1.y))
                        {
                            // Rotating by the reverse bearing turns the short horizontal stroke
                            // into a cross tick across the line.
                            float az_back=F.to360(az+180f);
                            canvas.rotate(az_back, pt1.x, pt1.y);
                            canvas.drawLine(pt1.x - gps_Map.len_Line_Min_S, pt1.y, pt1.x + gps_Map.len_Line_Min_S, pt1.y, paint);
                            // When the rotated text would read upside down at the current map
                            // orientation it is turned a further 180°, undone right after drawing.
                            if (F.to360(az_back + mapView.getMapOrientation() + 90)>180) canvas.rotate( 180,pt1.x, pt1.y );
                            // The distance in metres is converted to the unit chosen by F.getS;
                            // whole values print with no decimals and others with one.
                            double x=F.toS(i,"m",F.getS(mapView.getContext()));
                            if (x==(int)x) canvas.drawText( String.format(Locale.ROOT, "%.0f", x ),pt1.x + gps_Map.len_Line_Min_S + 7, pt1.y, paint);
                            else           canvas.drawText(String.format(Locale.ROOT, "%.1f", x),pt1.x + gps_Map.len_Line_Min_S + 7, pt1.y, paint);
                            if (F.to360(az_back + mapView.getMapOrientation() + 90)>180) canvas.rotate( -180,pt1.x, pt1.y );
                            canvas.rotate(-az_back, pt1.x, pt1.y);
                        }
                    }
                }
                // A Type containing Arrow gets an arrowhead at the last point.
                if (a.Type.contains("Arrow"))
                {
                    pt1 = pj.toPixels(a.GPs[a.GPs.length-1], null);
                    if (rect.contains(pt1.x, pt1.y)) {
                        pt2 = pj.toPixels(a.GPs[a.GPs.length-2], null);
                        // Screen angle from the tip back toward the previous point; the head is
                        // built along this direction.
                        double alpha=Math.atan2(pt2.y-pt1.y,pt2.x-pt1.x);
                        float H1,H1S,L1,L1S;
                        // The head reaches 12 × width pixels back from the tip; signum adds one
                        // more pixel away from zero on each non-zero axis. Example: width 2 gives
                        // 24 px back, plus 1 px per axis.
                        H1 =(float)Math.sin(alpha)*12*a.width;
                        H1S=H1+Math.signum(H1);
                        L1 =(float)Math.cos(alpha)*12*a.width;
                        L1S=L1+Math.signum(L1);
                        pt2.set(Math.round((float) pt1.x+L1S),Math.round((float) pt1.y+H1S));
                        // The wings spread 3 × width pixels on each side, perpendicular to the
                        // line, and both are drawn from the tip at half the line width.
                        H1 =(float)Math.sin(alpha+Math.PI/2)*3*a.width;
                        H1S=H1+Math.signum(H1);
                        L1 =(float)Math.cos(alpha+Math.PI/2)*3*a.width;
                        L1S=L1+Math.signum(L1);
                        paint.setStrokeWidth((float)a.width/2);
                        canvas.drawLine(pt1.x, pt1.y,pt2.x+L1S,pt2.y+H1S,paint);
                        canvas.drawLine(pt1.x, pt1.y,pt2.x-L1S,pt2.y-H1S,paint);
                        // MPS adds a second chevron: its tip sits 6 × width behind the first tip,
                        // and its wings end 12 × width beyond that.
                        if (a.Type.contains("MPS"))
                        {
                            H1 =(float)Math.sin(alpha)*6*a.width;
                            H1S=H1+Math.signum(H1);
                            L1 =(float)Math.cos(alpha)*6*a.width;
                            L1S=L1+Math.signum(L1);
                            pt2.set(Math.round((float)pt1.x+L1S),Math.round((float)pt1.y+H1S));
                            H1 =(float)Math.sin(alpha)*12*a.width;
                            H1S=H1+Math.signum(H1);
                            L1 =(float)Math.cos(alpha)*12*a.width;
                            L1S=L1+Math.signum(L1);
                            pt1.set(Math.round((float)pt2.x+L1S),Math.round((float)pt2.y+H1S));
                            H1 =(float)Math.sin(alpha+Math.PI/2)*3*a.width;
                            H1S=H1+Math.signum(H1);
                            L1 =(float)Math.cos(alpha+Math.PI/2)*3*a.width;
                            L1S=L1+Math.signum(L1);
                            canvas.drawLine(pt2.x, pt2.y,pt1.x+L1S,pt1.y+H1S,paint);
                            canvas.drawLine(pt2.x, pt2.y,pt1.x-L1S,pt1.y-H1S,paint);
                        }
                    }
                }
                // A Type containing Az gets its name drawn along the first segment, kept clear of
                // the start point by one airport icon width.
                if (a.Type.contains("Az"))
                {
                    pt1=pj.toPixels(a.GPs[0], null);
                    double az=a.GPs[0].bearingTo(a.GPs[1]);
                    // Same upright-text rule as for airway labels: a bearing over 180° as seen on
                    // the map rotates by +90, otherwise by -90.
                    float az1=F.to360(mapView.getMapOrientation()+(float)az);
                    if (az1>180f) az1=(float)az+90; else az1=(float)az-90;
                    canvas.rotate(az1, pt1.x, pt1.y);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(gps_Map.size_Font_Route_IK * mapView.getContext().getResources().getDisplayMetrics().density);
                    paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Fon_K",0xc0ffffff));
                    paint.setStyle(Paint.Style.FILL);
                    String sign="";
                    // The arrow characters are placed so they point along the line in whichever
                    // reading direction the text ends up; MPS uses paired arrows and other types
                    // single ones.
                    if (F.to360(mapView.getMapOrientation()+(float)az)<180f)
                    {
                        if (a.Type.contains("MPS")) sign=a.Name+"\u21c9";
                        else                        sign= "\u2190"+a.Name ;

                    }
                    else
                    {
                        if (a.Type.contains("MPS")) sign= "\u21c7"+a.Name ;
                        else                        sign=a.Name+"\u2192" ;
                    }
                    paint.getTextBounds(sign, 0, sign.length(), bounds);
                    float lenTF2 = bounds.width();
                    float lenTF3 = bounds.height();
                    int aw=bmpAP_civ.getWidth();
                    // In the flipped case the text sits before the start point, so the box and
                    // text go to its left and below the line; otherwise they go to its right and
                    // above, each offset by width_LZP.
                    if (F.to360(mapView.getMapOrientation()+(float)az)>180f)
                                canvas.drawRect(pt1.x-aw-lenTF2-2, pt1.y-2+gps_Map.width_LZP, pt1.x-aw+2, pt1.y+lenTF3+gps_Map.width_LZP+2, paint);
                    else        canvas.drawRect(pt1.x+aw-2    , pt1.y-lenTF3-gps_Map.width_LZP-2, pt1.x+aw+lenTF2+2, pt1.y+2-gps_Map.width_LZP, paint);
                    paint.setColor(a.color);
                    if (F.to360(mapView.getMapOrientation()+(float)az)>180f) canvas.drawText( sign,pt1.x-aw-lenTF2, pt1.y+lenTF3+gps_Map.width_LZP, paint);
                    else        canvas.drawText( sign,pt1.x+aw, pt1.y-gps_Map.width_LZP, paint);
                    canvas.rotate(-az1, pt1.x, pt1.y);
                }
            }
            // Resets the dash effect once all bearing lines are drawn.
            paint.setPathEffect(null);
        }
        // The recorded track from trk_cache is drawn only while the track_Rec_Vis option is off.
        if (gps_Map.trk_cache != null && !IxsaVio.Options.getBoolean("track_Rec_Vis", false)) {
            // When the box wraps across the 180° meridian, the longitude test is split into
            // lon_min..180 and -180..lon_max.
            if (lon_min>0 && lon_max<0)          c = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND (Lon BETWEEN " + lon_min + " AND 180 OR Lon BETWEEN -180 AND " + lon_max+")", null);
            else                                 c = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND Lon BETWEEN " + lon_min + " AND " + lon_max, null);
            if (c.moveToFirst())	{
                paint.setColor(IxsaVio.Options.getInt("color_GPS_Track",Color.MAGENTA));
                boolean bo_Dot = IxsaVio.Options.getBoolean("track_Point", true);
                h=IxsaVio.Options.getInt("track_Width",7);
                int z= IxsaVio.Options.getInt("track_Polosa",0);
                // Dot mode draws filled circles of radius track_Width; line mode uses the same
                // value as the stroke width.
                if (bo_Dot) paint.setStrokeWidth(1);
                else	paint.setStrokeWidth(h);
                paint.setStyle(Paint.Style.FILL);
                do {
                    // A corridor is drawn only for rows whose last_Lat is below 360, that is, rows
                    // holding a real previous point.
                    if (z>0 && c.getDouble(2)<360)
                    {
                        if (GP==null) GP=new GeoPoint(c.getDouble(2), c.getDouble(3)); else GP.setCoords(c.getDouble(2), c.getDouble(3));
                        // Bearing from the previous point to this one; offsets at ±90° give the
                        // corridor edges, track_Polosa metres on each side. Example: 500 m gives a
                        // band 1 km wide.
                        double azim=GP.bearingTo(new GeoPoint(c.getDouble(0),c.getDouble(1)));
                        pt1=pj.toPixels(GP.destinationPoint(z,(float) (azim+90)),null);
                        pt2=pj.toPixels(GP.destinationPoint(z,(float) (azim-90)),null);
                        GP.setCoords(c.getDouble(0),c.getDouble(1));
                        Point pt3=pj.toPixels(GP.destinationPoint(z,(float) (azim+90)),null);
                        Point pt4=pj.toPixels(GP.destinationPoint(z,(float) (azim-90)),null);
                        // Both offsets at the previous point come first, then the current point's
                        // offsets in reverse side order, so the quad's outline does not cross
                        // itself.
                        path.rewind();
                        path.moveTo(pt1.x, pt1.y);
                        path.lineTo(pt2.x, pt2.y);
                        path.lineTo(pt4.x, pt4.y);
                        path.lineTo(pt3.x, pt3.y);
                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Trk_Polosa",553582688));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Track",Color.MAGENTA));
                    }
                    // Each row's own point is then drawn, as a circle in dot mode or as a line
                    // back to its previous point.
                    pt1 = pj.toPixels(new GeoPoint(c.getDouble(0), c.getDouble(1)), null);
                    if (bo_Dot) canvas.drawCircle(pt1.x, pt1.y, h, paint);
                    else {
                         // In line mode a row whose last_Lat is above 360 has no point to join and
                         // is skipped.
                         if (c.getDouble(2)>360) continue;
                         pt2 = pj.toPixels(new GeoPoint(c.getDouble(2), c.getDouble(3)), null);
                         canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                    }
                }
                while (c.moveToNext());
            }
            c.close();
        }
        // The viewed track from trk_view is drawn the same way as the recorded one, in its own
        // colour and whatever track_Rec_Vis is set to.
        if (gps_Map.trk_view != null) {
            if (IxsaVio.Options.getBoolean("track_Start_Show",false)){
                // With track_Start_Show on, the first stored row is taken as the start point and
                // later circled at twice the track width if it is on screen.
                c = gps_Map.trk_view.rawQuery("SELECT Lat, Lon FROM trk LIMIT 0,1", null);
                if (c.moveToFirst()) pt1 = pj.toPixels(new GeoPoint(c.getDouble(0), c.getDouble(1)), null);
                else                 pt1=null;
                c.close();
            } else pt1 = null;
            if (lon_min>0 && lon_max<0)          c = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND (Lon BETWEEN " + lon_min + " AND 180 OR Lon BETWEEN -180 AND " + lon_max+")", null);
            else                                 c = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND Lon BETWEEN " + lon_min + " AND " + lon_max, null);
            if (c.moveToFirst()) {
                paint.setColor(IxsaVio.Options.getInt("color_GPS_Track_View",Color.BLUE));
                boolean bo_Dot = IxsaVio.Options.getBoolean("track_Point", true);
                h=IxsaVio.Options.getInt("track_Width",7);
                int z= IxsaVio.Options.getInt("track_Polosa",0);
                // The start marker is drawn before the loop because pt1 is reused for every row
                // afterwards.
                if (pt1!=null && rect.contains(pt1.x, pt1.y)) { paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(h); canvas.drawCircle(pt1.x, pt1.y, h * 2, paint); }
                if (bo_Dot) paint.setStrokeWidth(1);
                else	paint.setStrokeWidth(h);
                paint.setStyle(Paint.Style.FILL);
                do {
                    if (z>0 && c.getDouble(2)<360)
                    {
                        if (GP==null) GP=new GeoPoint(c.getDouble(2), c.getDouble(3)); else GP.setCoords(c.getDouble(2), c.getDouble(3));
                        double azim=GP.bearingTo(new GeoPoint(c.getDouble(0),c.getDouble(1)));
                        pt1=pj.toPixels(GP.destinationPoint(z,(float) (azim+90)),null);
                        pt2=pj.toPixels(GP.destinationPoint(z,(float) (azim-90)),null);
                        GP.setCoords(c.getDouble(0),c.getDouble(1));
                        Point pt3=pj.toPixels(GP.destinationPoint(z,(float) (azim+90)),null);
                        Point pt4=pj.toPixels(GP.destinationPoint(z,(float) (azim-90)),null);
                        path.rewind();
                        path.moveTo(pt1.x, pt1.y);
                        path.lineTo(pt2.x, pt2.y);
                        path.lineTo(pt4.x, pt4.y);
                        path.lineTo(pt3.x, pt3.y);
                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Trk_Polosa",553582688));
                        canvas.drawPath(path, paint);
                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Track_View",Color.BLUE));
                    }
                    pt1 = pj.toPixels(new GeoPoint(c.getDouble(0), c.getDouble(1)), null);
                    if (bo_Dot) canvas.drawCircle(pt1.x, pt1.y, h, paint);
                    else {
                        if (c.getDouble(2) > 360) continue;
                        pt2 = pj.toPixels(new GeoPoint(c.getDouble(2), c.getDouble(3)), null);
                        canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        sql="";
        // Waypoints start at zoom minZ_WP; obstacles also need minZ_OBST.
        if (mapView.getZoomLevel() >= gps_Map.minZ_WP && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
            int radius_Obst=0;
            // Thinning radius in metres. dist_r spans half the screen diagonal and koef_OBST ×
            // diagonal is the icon side, so 2 × dist_r × koef_OBST is about one icon's ground
            // width and the radius about 1.25 of them. Example: dist_r 20000 m gives round(2.5 ×
            // 20000 × 0.0139) = 695 m.
            if (((gps_Map)mapView.getContext()).bo_smart_obst) radius_Obst=Math.round(2.5f*dist_r*koef_OBST);
            sql += gps_Map.bo_WP[0] ? "Usage LIKE 'LO%' OR " : "";
            sql += gps_Map.bo_WP[1] ? "Usage LIKE 'HI%' OR " : "";
            sql += gps_Map.bo_WP[2] ? "Usage LIKE 'BOTH' OR " : "";
            sql += gps_Map.bo_WP[3] ? "Usage LIKE 'TERM%' OR " : "";
            sql += gps_Map.bo_WP[4] ? "Usage LIKE 'RNAV' OR " : "";
            sql += gps_Map.bo_WP[5] ? "Usage LIKE 'LAND' OR " : "";
            if (sql.length() > 1) {
                // The buffer is emptied once per pass, before any database adds to it, so
                // obstacles from all enabled databases are thinned together.
                if (((gps_Map)mapView.getContext()).bo_smart_obst) al_OBST.clear();
                paint.setTextSize(gps_Map.size_Font_WP * mapView.getResources().getDisplayMetrics().density);
                if (IxsaVio.Options.getBoolean("bold_Font_GPS",false)) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	else	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextAlign(Paint.Align.CENTER);
                sql=" AND ("+sql.substring(0,sql.length()-4)+")";
                for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
                {
                    if (!gps_Map.bo_dbs[i]) continue;
                    String shifr_name;
                    if (lon_min>0 && lon_max<0)  c = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Sign, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND (Lon BETWEEN " + lon_min + " AND 180 OR Lon BETWEEN -180 AND " + lon_max+")"+sql,  null);
                    else                  c = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Sign, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN " + lat_min + " AND " + lat_max + " AND Lon BETWEEN " + lon_min + " AND " + lon_max+sql, null);
                    if (c.moveToFirst()){
                        do {
                            String z=c.getString(2);
                            // Operator precedence groups this as (TWPT while bo_WP[6] is off) or
                            // (OBST below minZ_OBST); either case skips the row.
                            if ( (!gps_Map.bo_WP[6] && z.contains("TWPT")) || z.contains("OBST") && mapView.getZoomLevel()<gps_Map.minZ_OBST) continue;
                            // With thinning on, obstacles are only collected here and are drawn
                            // after all databases have been read.
                            if (radius_Obst>0 && z.contains("OBST"))
                            {
                                    WP wp=new WP();
                                    wp.Name=c.getString(0);
                                    wp.Type=z;
                                    wp.GP=new GeoPoint(c.getDouble(4),c.getDouble(5));
                                    wp.H=c.getInt(6);
                                    wp.show=c.getInt(7);
                                    al_OBST.add(wp);
                            }
                            else
                             {
                                // Here show is compared whole, not by digit: 3 hidden, 0 icon and
                                // label, 1 icon only, 2 label only.
                                h = c.getInt(7);
                                if (h == 3) continue;
                                pt1 = pj.toPixels(new GeoPoint(c.getDouble(4), c.getDouble(5)), null);
                                canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
                                Bitmap bmp2 = getWP_bmp(z);
                                float _y;
                                // Obstacle and desant icons are anchored near their base rather
                                // than their centre, with the top edge 60/72, 52/72 or 65/72 of
                                // the icon height above the point. Example: a 31 px obstacle icon
                                // starts 52 × 31 / 72 ≈ 22.4 px above it.
                                if (z.contains("OBST-LT"))   _y= pt1.y - 60*bmp2.getHeight()/72f;
                                else if (z.contains("OBST")) _y= pt1.y - 52*bmp2.getHeight()/72f;
                                else
                                    if (z.contains("DESAN")) _y= pt1.y - 65*bmp2.getHeight()/72f;
                                    else                     _y= pt1.y - bmp2.getHeight() / 2f;
                                if (h<2) canvas.drawBitmap(bmp2, pt1.x - bmp2.getWidth() / 2f, _y, paint);
                                if (h != 1) {

                                    // Waypoints with terminal usage are labelled with their Sign
                                    // column and all others with Name.
                                    if (c.getString(3).toUpperCase(Locale.getDefault()).startsWith("TERM") )
                                         shifr_name = c.getString(1);
                                    else shifr_name = c.getString(0);
                                    paint.getTextBounds(shifr_name, 0, shifr_name.length(), bounds);
                                    paint.setColor(getColorFon(z));
                                    paint.setStyle(Paint.Style.FILL);
                                    // The label box sits directly above the icon's top edge,
                                    // padded by gps_Map.d_fon at the sides and d_fon2 at the top.
                                    float p2_1 = pt1.x - bounds.width() / 2 - gps_Map.d_fon;
                                    float p2_2 = _y - 1 - gps_Map.d_fon2 - bounds.height();
                                    float p2_3 = pt1.x + bounds.width() / 2 + gps_Map.d_fon;
                                    float p2_4 = _y - 1;
                                    canvas.drawRect(p2_1, p2_2, p2_3, p2_4, paint);
                                    paint.setColor(getColorWP(z));
                                    canvas.drawText(shifr_name, pt1.x, _y - 1 - gps_Map.d_fon, paint);
                                }
                                canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
                            }
                        }
                        while (c.moveToNext());
                    }
                    c.close();
                }
                // al_dbl refers to the same list, so sorting al_OBST also orders al_dbl.
                if (radius_Obst>0 && comp_WP_H!=null){
                    ArrayList<WP> al_dbl=al_OBST;
                    Collections.sort(al_OBST, comp_WP_H);
                    // an obstacle with a higher one nearby is marked by altitude 1 and not drawn
                    for (int n=0;n<al_dbl.size();)
                    {
                        // Each obstacle is compared only with those after it, which after sorting
                        // are equal or higher, and it stays visible when none of them is within
                        // radius_Obst. Example: obstacles of 120 m and 150 m lying 300 m apart,
                        // with a 695 m radius: the 120 m one is marked and the 150 m one is drawn.
                        int p=n+1;
                        for (;p<al_dbl.size();p++)
                        {
                            if (al_dbl.get(n).GP.distanceTo(al_dbl.get(p).GP)<radius_Obst) {al_dbl.get(n).GP.setAltitude(1d);  break; }
                        }
                        n++;
                    }
                    for (h=0;h<al_OBST.size();h++)
                    {
                        WP w1=al_OBST.get(h);
                        // Altitude above 0 is the hidden mark set above; a GeoPoint built from
                        // latitude and longitude alone starts at altitude 0.
                        if (w1.GP.getAltitude()>0) continue;
                        if (w1.show==3) continue;
                        pt1=pj.toPixels(w1.GP,null);
                        paint.getTextBounds(w1.Name, 0, w1.Name.length(), bounds);
                        canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
                        Bitmap bmp2=getWP_bmp(w1.Type);
                        float _y;
                        // Only obstacle types reach this list, so the anchor choice is between the
                        // two obstacle offsets.
                        if (w1.Type.contains("OBST-LT")) _y= pt1.y - 60*bmp2.getHeight()/72f;
                        else                             _y= pt1.y - 52*bmp2.getHeight()/72f;
                        // show is compared whole here, as in the unthinned path.
                        if (w1.show<2)
                            canvas.drawBitmap(bmp2, pt1.x - bmp2.getWidth() / 2f, _y, paint);
                        if (w1.show!=1)
                        {
                            paint.setColor(getColorFon(w1.Type));
                            paint.setStyle(Paint.Style.FILL);
                            float p2_1 = pt1.x - bounds.width() / 2 - gps_Map.d_fon;
                            float p2_2 = _y - 1 - gps_Map.d_fon2 - bounds.height();
                            float p2_3 = pt1.x + bounds.width() / 2 + gps_Map.d_fon;
                            float p2_4 = _y - 1;
                            canvas.drawRect(p2_1, p2_2, p2_3, p2_4, paint);
                            paint.setColor(getColorWP(w1.Type));
                            canvas.drawText(w1.Name, pt1.x, _y - 1 - gps_Map.d_fon, paint);
                        }
                        canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
                    }
                }
            }
        }
        // Airports start at zoom minZ_AP; runway ends also need minZ_RWE.
        if (mapView.getZoomLevel() >= gps_Map.minZ_AP && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
            paint.setTextSize(gps_Map.size_Font_AP * mapView.getResources().getDisplayMetrics().density);
            if (IxsaVio.Options.getBoolean("bold_Font_GPS",false)) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	else	paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
            {
                if (!gps_Map.bo_dbs[i]) continue;
                // In the wrapped case an airport matches when its box reaches past either
                // longitude edge.
                if (lon_min>0 && lon_max<0) c = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Lat, Lon, Type, Usage, show FROM airports WHERE (lon_max > " + lon_min + " OR lon_min < " + lon_max + ") AND lat_max > " + lat_min + " AND lat_min < " + lat_max, null);
                else                       c = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Lat, Lon, Type, Usage, show FROM airports WHERE lon_max > " + lon_min + " AND lon_min < " + lon_max + " AND lat_max > " + lat_min + " AND lat_min < " + lat_max, null);
                if (c.moveToFirst())
                {
                    do
                    {
                        String t=c.getString(4);
                        String u=c.getString(5);
                        // gps_Map.airport_not_Visible filters by type and usage before any
                        // projection is done.
                        if (gps_Map.airport_not_Visible(t, u)) continue;
                        String iD_ap=c.getString(1);
                        pt1 = pj.toPixels(new GeoPoint(c.getDouble(2), c.getDouble(3)), null);
                        // The units digit of show governs runway ends (3 hidden, 1 lines only, 2
                        // and above labels only); the tens digit, read below, governs the airport
                        // icon and name.
                        h=c.getInt(6)%10;
                        boolean bo_ap_draw=true;
                        if (mapView.getZoomLevel() >= gps_Map.minZ_RWE && h!=3) {
                            // Runway lines are stroked as wide as 115 m at the equator at the
                            // current zoom.
                            paint.setStrokeWidth(pj.metersToEquatorPixels(115));
                            int width_rw_pt=IxsaVio.Options.getInt("radius_TNV", 0);
                            // Runway end labels are lifted above the end point by half the
                            // radius_TNV option.
                            float mR = width_rw_pt / 2f;
                            // Runway ends belonging to this airport, matched by its _id.
                            Cursor c2 = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Lat, Lon, L, IK FROM rwy_ends WHERE id_ap = "+c.getString(0), null);
                            if (c2.moveToFirst())
                            {
                                do
                                {
                                    GP.setCoords(c2.getDouble(1), c2.getDouble(2));
                                    pt2=pj.toPixels(GP, null);
                                    // A runway line is drawn only from an end whose heading IK is
                                    // 180 or less, running L metres along that heading. Example:
                                    // for ends with headings 090 and 270, only the 090 end draws
                                    // it.
                                    if (h<2 && c2.getDouble(4)<=180) {
                                        paint.setColor(Color.DKGRAY);
                                        // Runway lines are dark grey at alpha 192, overriding
                                        // whatever colour was left on the paint.
                                        paint.setAlpha(192);
                                        Point[] p = F.getCrossRect(pt2, pj.toPixels(GP.destinationPoint(c2.getDouble(3), (float) c2.getDouble(4)), null), rect);
                                        if (p[0] != null && p[1] != null) 	    canvas.drawLine(p[0].x, p[0].y, p[1].x, p[1].y, paint);
                                    }
                                    if (rect.contains(pt2.x, pt2.y) && h!=1) {
                                        // sql is reused here only to hold the runway end's iD
                                        // text.
                                        sql = c2.getString(0);
                                        paint.getTextBounds(sql, 0, sql.length(), bounds);
                                        canvas.rotate(-mapView.getMapOrientation(), pt2.x, pt2.y);
                                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Fon_RWY_END",0xc0ffffff));
                                        paint.setStyle(Paint.Style.FILL);
                                        canvas.drawRect(pt2.x - bounds.width() / 2 - gps_Map.d_fon, pt2.y - mR - 1 - gps_Map.d_fon2 - bounds.height(), pt2.x + bounds.width() / 2 + gps_Map.d_fon, pt2.y - mR - 1, paint);
                                        paint.setColor(IxsaVio.Options.getInt("color_GPS_Text_RWY_END",Color.BLUE));
                                        canvas.drawText(sql, pt2.x, pt2.y - mR - 1 - gps_Map.d_fon, paint);
                                        canvas.rotate(mapView.getMapOrientation(), pt2.x, pt2.y);
                                    }
                                } while (c2.moveToNext());
                                // An airport with any runway end rows gets no icon, as its runways
                                // stand in for it, but its name label is still drawn.
                                bo_ap_draw=false;
                            }
                            c2.close();
                        }
                        // Tens digit: 3 hidden, 0 icon and name, 1 icon only, 2 and above name
                        // only.
                        h=c.getInt(6)/10;
                        if (rect.contains(pt1.x, pt1.y) && h!=3){
                            canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
                            paint.setStyle(Paint.Style.FILL);
                            float r=0;
                            if (bo_ap_draw) {
                                if (h<2) {
                                    // Alpha is reset so the icon is not drawn with translucency
                                    // left over from earlier steps.
                                    paint.setAlpha(255);
                                    Bitmap bmp1=getAP_bmp(t,u);
                                    canvas.drawBitmap(bmp1,pt1.x - bmp1.getWidth() / 2f, pt1.y - bmp1.getHeight() / 2f, paint);
                                    // r lifts the name above the icon; it stays 0 when no icon is
                                    // drawn, so the name then sits just above the point.
                                    r=bmp1.getHeight()/2f;
                                }
                            }
                            if (h != 1) {
                                paint.getTextBounds(iD_ap, 0, iD_ap.length(), bounds);
                                paint.setColor(IxsaVio.Options.getInt("color_GPS_Fon_AP",Color.argb(128, 128, 128, 128)));
                                canvas.drawRect(pt1.x - bounds.width() / 2 - gps_Map.d_fon, pt1.y - r - 1 - gps_Map.d_fon2 - bounds.height(), pt1.x + bounds.width() / 2 + gps_Map.d_fon, pt1.y - r - 1, paint);
                                paint.setColor(IxsaVio.Options.getInt("color_GPS_AP_Nadpis",Color.MAGENTA));
                                canvas.drawText(iD_ap, pt1.x, pt1.y - r - 1 - gps_Map.d_fon, paint);
                            }
                            canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
    }
}
