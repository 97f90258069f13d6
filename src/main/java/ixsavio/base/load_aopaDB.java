/*
 * Builds a SQLite database in the background from the files under NavData/maps_aopa: points from
 * one XML export, and areas, points, airway segments and obstacles from several KML files. The
 * constructor copies the import options and a few resource strings into fields. loadInBackground
 * then opens the target database and runs one section per source file in a fixed order; a section
 * runs only if its file exists and its options ask for it. Each section reads records one by one,
 * filters and maps their fields with regular expressions, and writes objects through load_Objects
 * inside its own transaction. Progress and the final outcome reach the UI only as Bundle messages
 * to frag_Dialog_Load_DB.handler; the loader's own result is always an empty string.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/**
 * The worker thread that AsyncTaskLoader gives to loadInBackground touches only fields filled in
 * the constructor, so the Bundle and Context are not read again during the import.
 */
public class load_aopaDB extends AsyncTaskLoader<String> {

    /**
     * Import switches copied from the Bundle. Each one only opens a section or drives a filter
     * inside loadInBackground, and none is changed after construction.
     */
    private boolean bo_AP;
    /**
     * Works together with bo_AP. The XML section runs when either flag is set, and a point type
     * containing "vert" is dropped unless this flag is set.
     */
    private boolean bo_Hel;
    private boolean bo_Civ;
    private boolean bo_Mil;
    private boolean bo_AON;
    private boolean bo_AXP;
    /**
     * When false, runway items whose pokr_code starts with "dirt" are skipped before any slot is
     * used. Such a point is still stored, just without those runway ends.
     */
    private boolean bo_dirt_RWY;
    /**
     * Selects the index_ru and name_ru tags in the XML section instead of the plain index and name
     * tags.
     */
    private boolean bo_RU;
    /**
     * This flag and bo_RC, bo_MDP, bo_CTR, bo_CTA and bo_Un all open the first area file, where
     * each keeps its own group of subtypes. bo_P, bo_D and bo_R each open a separate file.
     */
    private boolean bo_ZC;
    private boolean bo_RC;
    private boolean bo_MDP;
    private boolean bo_CTR;
    private boolean bo_CTA;
    private boolean bo_P;
    private boolean bo_D;
    private boolean bo_R;
    private boolean bo_Un;
    /**
     * bo_MVL and bo_VT keep the ordinary points of their files, and bo_AW_MVL and bo_AW_VT keep
     * the airway segments of the same files. Either flag of a pair opens the file. bo_RNT opens a
     * file whose placemarks are all taken as points.
     */
    private boolean bo_MVL;
    private boolean bo_RNT;
    private boolean bo_VT;
    private boolean bo_AW_MVL;
    private boolean bo_AW_VT;
    private boolean bo_OBST;
    /**
     * An obstacle is stored only if its hgtm value is strictly greater than this. With the Bundle
     * default of 50, an obstacle with hgtm 50 is dropped and one with 51 is kept.
     */
    private int min_H_OBST;
    /**
     * When true, an obstacle label holds both the hgtm and altm values, as "120/300" followed by
     * st_m. Otherwise it holds only "120" and st_m.
     */
    private boolean bo_OBST_Habs;
    /**
     * Country ids accepted by the XML section, each followed by a comma. An empty string keeps
     * that section from running at all.
     */
    private String stFIRs = "";
    /**
     * Obstacle folder names to import, tested by substring against each folder's name. An empty
     * string keeps the obstacle section from running.
     */
    private String stOBSTs = "";
    /**
     * Base name of the output file: GPSMap/ plus this name plus ".pnd". An empty name stops the
     * load before any file is opened.
     */
    private String sName = "";
    /**
     * Resource strings are resolved once here, so the background thread only concatenates them
     * into messages.
     */
    private String st_err;
    private String st_emty_db;
    /**
     * Headers for the type 0 progress messages, each with ":" appended. st_Area serves every area
     * file, st_AP the XML points, st_WP the three point files and st_OBST the obstacles.
     */
    private String st_Area;
    private String st_AP;
    private String st_WP;
    private String st_OBST;
    /**
     * Unit suffix appended to obstacle height labels.
     */
    private String st_m;

    /**
     * Copies every option into fields. A missing key takes the default given here: the point,
     * owner, AXP and dirt-runway filters start on, helicopter points off, every area, point file,
     * airway and obstacle option off, and the obstacle threshold is 50.
     */
    public load_aopaDB(Context context, Bundle data) {
        super(context);
        if (data == null) return;
        bo_AP = data.getBoolean("AP", true);
        bo_Hel = data.getBoolean("Hel", false);
        bo_Civ = data.getBoolean("Civ", true);
        bo_Mil = data.getBoolean("Mil", true);
        bo_AON = data.getBoolean("AON", true);
        bo_AXP = data.getBoolean("AXP", true);
        bo_dirt_RWY = data.getBoolean("dirt_RWY", true);
        bo_RU = data.getBoolean("RU_name", false);
        bo_ZC = data.getBoolean("ZC", false);
        bo_RC = data.getBoolean("RC", false);
        bo_MDP = data.getBoolean("MDP", false);
        bo_CTR = data.getBoolean("CTR", false);
        bo_CTA = data.getBoolean("CTA", false);
        bo_P = data.getBoolean("Proh", false);
        bo_D = data.getBoolean("Dang", false);
        bo_R = data.getBoolean("Rest", false);
        bo_Un = data.getBoolean("UnKnow", false);
        bo_MVL = data.getBoolean("MVL", false);
        bo_RNT = data.getBoolean("RNT", false);
        bo_VT = data.getBoolean("VT", false);
        bo_AW_MVL = data.getBoolean("AW_MVL", false);
        bo_AW_VT = data.getBoolean("AW_VT", false);
        bo_OBST = data.getBoolean("OBST", false);
        min_H_OBST = data.getInt("OBST_H", 50);
        bo_OBST_Habs = data.getBoolean("OBST_Habs", false);
        stOBSTs = data.getString("st_OBST", "");
        stFIRs = data.getString("st_FIR", "");
        sName = data.getString("name", "");
        // These lookups need the Context only here; afterwards only the resolved strings are used.
        st_err = context.getString(R.string.st_Error);
        st_emty_db = context.getString(R.string.DB_null_Name_DB);
        st_Area = context.getString(R.string.db_Own_Area) + ":";
        st_AP = context.getString(R.string.db_Own_AP) + ":";
        st_WP = context.getString(R.string.db_Own_WP) + ":";
        st_OBST = context.getString(R.string.db_aopa_OBST) + ":";
        st_m = context.getString(R.string.st_m);
    }

    /**
     * Runs the sections in a fixed order: XML points, the first area file, the P, D and R area
     * files, the RNT, MVL and VT point files, then obstacles. An exception in any section goes to
     * the single catch, which reports st_err and returns, so later sections don't run. On success
     * "ok" is reported. The return value is "" on every path, so callers must read the outcome
     * from the handler message.
     */
    @Override
    public String loadInBackground() {
        // Without a database name there is no output path, so the error text plus the empty-name
        // text is sent as the end message.
        if (sName.length() < 1) {
            endLoad(st_err.concat("\n").concat(st_emty_db));
            return "";
        }
        SQLiteDatabase dbOwn;
        FileReader frAOPA;
        int cur1 = 0, cur2;

        try {
            // Every section below writes to this one database, so it must be opened before any of
            // them. It is closed only after the last section.
            dbOwn = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + sName + ".pnd");

            String fAOPA = IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml";
            File fileAOPA = new File(fAOPA);
            // The XML section needs the file, at least one of bo_AP or bo_Hel, and a non-empty
            // country list, since an empty stFIRs would reject every record anyway.
            if (fileAOPA.exists() && (bo_AP || bo_Hel) && stFIRs.length() > 0) {
                frAOPA = new FileReader(fileAOPA);
                // A type 0 message carries a header in "msg" and sets both counters to zero. The
                // static handler is checked for null before every send; when it is null, no
                // progress is sent and the import goes on.
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_AP);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                // One transaction covers every record of this file. The inserts are committed
                // together when setTransactionSuccessful and endTransaction run after the read
                // loop.
                dbOwn.beginTransaction();
                StringBuilder rec = new StringBuilder();
                int c;
                cur2 = 0;
                // The file is read one character at a time into rec until rec holds both "<point>"
                // and "</point>". Text before the first point, such as the XML header, stays in
                // rec and is scanned with the first record. Every path that ends a record empties
                // rec, which keeps one point's tags from matching against the next point.
                while ((c = frAOPA.read()) != -1) {
                    rec.append((char) c);
                    if (rec.indexOf("<point>") < 0 || rec.indexOf("</point>") < 0) continue;
                    // cur2 counts every complete point seen, and cur1 counts only those that got
                    // past all the filters. Both go out in a type 1 message for each point.
                    cur2++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur1);
                        b.putInt("cur_2", cur2);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // The active tag must hold exactly one digit, and that digit must not be 0. A
                    // point with no active tag is dropped too. DOTALL lets "." cross line breaks
                    // in this and every later pattern, so values spread over lines still match.
                    Matcher M = Pattern.compile("active>(\\d)</active", Pattern.DOTALL).matcher(rec);
                    if (!M.find() || M.group(1).contains("0")) {
                        rec.delete(0, rec.length()); continue;
                    }
                    M = Pattern.compile("country_id>(\\d+)</country_id", Pattern.DOTALL).matcher(rec);
                    // stFIRs lists the ids each followed by a comma, so a whole id is looked up: for
                    // example "3" passes when stFIRs is "1,3,", but not when it is "13,".
                    if (!M.find() || !("," + stFIRs).contains("," + M.group(1) + ",")) {
                        rec.delete(0, rec.length()); continue;
                    }
                    M = Pattern.compile("type>(.+?)</type", Pattern.DOTALL).matcher(rec);
                    // A type containing "airport" passes only with bo_AP, and a type containing
                    // "vert" only with bo_Hel. A type containing neither passes either way. A
                    // point without a type tag is dropped.
                    if (!M.find() || !(bo_AP || !(M.group(1).contains("airport"))) || !(bo_Hel || !(M.group(1).contains("vert")))) {
                        rec.delete(0, rec.length()); continue;
                    }
                    // A new AP is filled field by field; any field not set below keeps the AP
                    // default.
                    AP AP = new AP();
                    // Only a type starting with "vert" sets Usage to "Hel". That later blocks
                    // runway parsing, which needs Usage to be empty.
                    if (M.group(1).startsWith("vert")) {
                        AP.Usage = "Hel";
                    }
                    // bo_RU chooses between the two tag sets for both the identifier here and the
                    // name further down.
                    if (bo_RU) {
                        M = Pattern.compile("<index_ru>(.+?)</index_ru", Pattern.DOTALL).matcher(rec);
                    } else {
                        M = Pattern.compile("<index>(.+?)</index", Pattern.DOTALL).matcher(rec);
                    }
                    // If the index tag is missing, iD keeps the AP default, and the point is
                    // written only if iD ends up non-empty.
                    if (M.find()) {
                        AP.iD = M.group(1);  // ICAO - index
                    }

                    M = Pattern.compile("belongs>(.+?)</belongs", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        // The belongs prefix sets Type, tested in this order. "МО", "МЧС", "МВД"
                        // or "ФСБ" give "Mil". "АОН", or "ГА" with an iD starting with Latin "Z"
                        // or Cyrillic "З", give "AON". Any other "ГА", or "ЭА", gives "Civ". "ДОС"
                        // is tested separately and sets "DOS". For example, belongs "ГА" with iD
                        // "ZA12" gives "AON", and with iD "ABCD" gives "Civ".
                        if (M.group(1).startsWith("МО") || M.group(1).startsWith("МЧС") || M.group(1).startsWith("МВД") || M.group(1).startsWith("ФСБ")) {
                            AP.Type = "Mil";
                        } else if (M.group(1).startsWith("АОН") || (M.group(1).startsWith("ГА") && (AP.iD.startsWith("Z") || AP.iD.startsWith("З")))) {
                            AP.Type = "AON";
                        } else if (M.group(1).startsWith("ГА") || M.group(1).startsWith("ЭА")) {
                            AP.Type = "Civ";
                        }
                        if (M.group(1).startsWith("ДОС")) {
                            AP.Type = "DOS";
                        }
                    }

                    // A point whose owner matched no prefix leaves Type empty and is dropped here.
                    // bo_Civ and bo_Mil each drop points of their own Type.
                    if (AP.Type.isEmpty() || (!bo_Civ && AP.Type.equals("Civ")) || (!bo_Mil && AP.Type.equals("Mil"))) {
                        rec.delete(0, rec.length()); continue;
                    }
                    // bo_AON decides two Types: when it is off, this check drops "AON" points and
                    // the one below drops "DOS" points.
                    if (!bo_AON && AP.Type.equals("AON")) {
                        rec.delete(0, rec.length()); continue;
                    }
                    if (!bo_AON && AP.Type.equals("DOS")) {
                        rec.delete(0, rec.length()); continue;
                    }
                    M = Pattern.compile("comments>(.+?)</comments", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        // Line breaks are removed and &quot; entities are deleted, not turned into
                        // quote marks, so Info becomes a single line.
                        AP.Info = M.group(1).replaceAll("\n", "").replaceAll("&quot;", "");
                    }
                    // With bo_AXP off, any point whose comments contain this phrase is dropped.
                    // The test relies on Info being filled just above.
                    if (!bo_AXP && AP.Info.contains("площадка АХР")) {
                        rec.delete(0, rec.length()); continue;
                    }
                    if (bo_RU) {
                        M = Pattern.compile("<name_ru>(.+?)</name_ru>", Pattern.DOTALL).matcher(rec);
                    } else {
                        // The plain name is taken only where <name> directly follows a tag ending
                        // in "ional>". This keeps the runway <name> tags inside <vpp> from being
                        // taken as the point name. With no match, Name falls back to iD, and Town
                        // below falls back to Name.
                        M = Pattern.compile("ional><name>(.+?)</name>", Pattern.DOTALL).matcher(rec);
                    }
                    if (M.find()) {
                        AP.Name = M.group(1);
                    } else {
                        AP.Name = AP.iD;
                    }
                    M = Pattern.compile("<city>(.+?)</city", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        AP.Town = M.group(1);
                    } else {
                        AP.Town = AP.Name;
                    }
                    // GP starts at 0.0, 0.0, and both coordinates are then required: a point
                    // missing either tag is dropped. Double.valueOf throws on a non-numeric value,
                    // and that ends the whole import through the catch.
                    AP.GP = new GeoPoint(0.0, 0.0);
                    M = Pattern.compile("lat>(.+?)</lat", Pattern.DOTALL).matcher(rec);
                    if (!M.find()){
                        rec.delete(0, rec.length()); continue;
                    }
                    AP.GP.setLatitude(Double.valueOf(M.group(1)));
                    M = Pattern.compile("lon>(.+?)</lon", Pattern.DOTALL).matcher(rec);
                    if (!M.find()) {
                        rec.delete(0, rec.length()); continue;
                    }
                    AP.GP.setLongitude(Double.valueOf(M.group(1)));
                    M = Pattern.compile("height>(.+?)</height", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        // The height is parsed as a float and rounded, so "152.6" gives 153.
                        // Without the tag, H keeps its default.
                        AP.H = Math.round(Float.valueOf(M.group(1)));
                    }
                    // Only the hour after "UTC " is kept, with an optional minus sign. "UTC -3"
                    // gives "-3" and "UTC 3" gives "3", but "UTC +3" doesn't match, and UTC then
                    // keeps its default.
                    M = Pattern.compile("utc_offset>UTC (-?\\d{1,2})</utc_offset", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        AP.UTC = M.group(1);
                    }
                    M = Pattern.compile("<vpp>(.+?)</vpp", Pattern.DOTALL).matcher(rec);
                    // Runways are read only while Usage is still empty, so points whose type
                    // starts with "vert" get none.
                    if (M.find() && AP.Usage.length() < 1) {
                        String stVPP = M.group(1), sPokr;
                        // i_RWE is the next free slot in RWEs. Each accepted runway fills two
                        // slots, one per end, and moves i_RWE on by 2.
                        int i_RWE = 0;
                        M = Pattern.compile("<item>(.+?)</item", Pattern.DOTALL).matcher(stVPP);
                        Matcher M1, M2;
                        while (M.find()) {
                            M1 = Pattern.compile("pokr_code>(.+?)</pokr_code", Pattern.DOTALL).matcher(M.group(1));
                            // An item without a surface code is skipped whole, before any slot is
                            // touched.
                            if (!M1.find()) continue;
                            sPokr = M1.group(1);
                            if (!bo_dirt_RWY && sPokr.startsWith("dirt")) continue;
                            AP.RWEs[i_RWE] = new RWE();
                            AP.RWEs[i_RWE+1] = new RWE();
                            // The name must hold two designators separated by "/"; "09/27" gives
                            // "09" to the first end and "27" to the second. If this part or any of
                            // the four threshold coordinates is missing, both slots are set to
                            // null and i_RWE stays where it is, so the next item reuses the same
                            // slots.
                            M1 = Pattern.compile("<name>(.+?)/(.+?)</name", Pattern.DOTALL).matcher(M.group(1));
                            if (!M1.find()) {
                                AP.RWEs[i_RWE] = null;
                                AP.RWEs[i_RWE+1] = null;
                                continue;
                            }
                            AP.RWEs[i_RWE].iD = M1.group(1);
                            AP.RWEs[i_RWE+1].iD = M1.group(2);
                            AP.RWEs[i_RWE].GP = new GeoPoint(0.0, 0.0);
                            AP.RWEs[i_RWE+1].GP = new GeoPoint(0.0, 0.0);
                            // The porog1 values set the first end's position and the porog2 values
                            // set the second end's.
                            M1 = Pattern.compile("porog1_lat>(.+?)</porog1_lat", Pattern.DOTALL).matcher(M.group(1));
                            if (!M1.find()) {
                                AP.RWEs[i_RWE] = null;
                                AP.RWEs[i_RWE+1] = null;
                                continue;
                            }
                            AP.RWEs[i_RWE].GP.setLatitude(Double.valueOf(M1.group(1)));
                            M1 = Pattern.compile("porog1_lon>(.+?)</porog1_lon", Pattern.DOTALL).matcher(M.group(1));
                            if (!M1.find()) {
                                AP.RWEs[i_RWE] = null;
                                AP.RWEs[i_RWE+1] = null;
                                continue;
                            }
                            AP.RWEs[i_RWE].GP.setLongitude(Double.valueOf(M1.group(1)));
                            M1 = Pattern.compile("porog2_lat>(.+?)</porog2_lat", Pattern.DOTALL).matcher(M.group(1));
                            if (!M1.find()) {
                                AP.RWEs[i_RWE] = null;
                                AP.RWEs[i_RWE+1] = null;
                                continue;
                            }
                            AP.RWEs[i_RWE+1].GP.setLatitude(Double.valueOf(M1.group(1)));
                            M1 = Pattern.compile("porog2_lon>(.+?)</porog2_lon", Pattern.DOTALL).matcher(M.group(1));
                            if (!M1.find()) {
                                AP.RWEs[i_RWE] = null;
                                AP.RWEs[i_RWE+1] = null;
                                continue;
                            }
                            AP.RWEs[i_RWE+1].GP.setLongitude(Double.valueOf(M1.group(1)));
                            // Both ends take the point's own H, since the items carry no separate
                            // height per end.
                            AP.RWEs[i_RWE].H = AP.RWEs[i_RWE+1].H = AP.H;
                            // Each end's IK is the GeoPoint bearing from its own threshold toward
                            // the other threshold, so the two values point in opposite directions.
                            AP.RWEs[i_RWE].IK = AP.RWEs[i_RWE].GP.bearingTo(AP.RWEs[i_RWE + 1].GP);
                            AP.RWEs[i_RWE+1].IK = AP.RWEs[i_RWE+1].GP.bearingTo(AP.RWEs[i_RWE].GP);
                            // MK is F.to360 applied to IK minus F.magVar. F.magVar gets the end's
                            // latitude and longitude, 0.0, today's day, month and year, "WMM" and
                            // null. Calendar.MONTH counts from zero, hence the +1.
                            AP.RWEs[i_RWE].MK = F.to360(
                                    AP.RWEs[i_RWE].IK - F.magVar(AP.RWEs[i_RWE].GP.getLatitude(), AP.RWEs[i_RWE].GP.getLongitude(), 0.0,
                                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null));
                            AP.RWEs[i_RWE+1].MK = F.to360(
                                    AP.RWEs[i_RWE+1].IK - F.magVar(AP.RWEs[i_RWE+1].GP.getLatitude(), AP.RWEs[i_RWE+1].GP.getLongitude(), 0.0,
                                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null));
                            // L is the GeoPoint distance between the two thresholds, and both ends
                            // share it.
                            AP.RWEs[i_RWE].L = AP.RWEs[i_RWE+1].L = AP.RWEs[i_RWE].GP.distanceTo(AP.RWEs[i_RWE+1].GP);
                            // Both ends share one suffix, built from L and then the width and
                            // surface when present. For "09/27" with width "30" and pokr
                            // "asphalt", the Info texts are "RWY09: L-" plus L plus ", W-30,
                            // asphalt" and a line break, and the same text with "RWY27".
                            String stIfo = ": L-" + AP.RWEs[i_RWE].L;
                            StringBuilder sbIfo = new StringBuilder(stIfo);
                            M1 = Pattern.compile("width>(.+?)</width", Pattern.DOTALL).matcher(M.group(1));
                            if (M1.find()) {
                                sbIfo.append(", W-");
                                sbIfo.append(M1.group(1));
                            }
                            M2 = Pattern.compile("pokr>(.+?)</pokr", Pattern.DOTALL).matcher(M.group(1));
                            if (M2.find()) {
                                sbIfo.append(", ");
                                sbIfo.append(M2.group(1));
                            }
                            AP.RWEs[i_RWE].Info = "RWY" + AP.RWEs[i_RWE].iD + sbIfo + "\n";
                            AP.RWEs[i_RWE+1].Info = "RWY" + AP.RWEs[i_RWE+1].iD + sbIfo + "\n";

                            i_RWE+=2;
                        }
                    }
                    // The greedy (.+) runs from the first "freq>" to the last "</freq". It
                    // therefore captures the whole list, the inner per-item freq tags included,
                    // for the item loop below.
                    M = Pattern.compile("freq>(.+)</freq", Pattern.DOTALL).matcher(rec);
                    if (M.find()) {
                        StringBuilder sbCom =  new StringBuilder();
                        Matcher M1, M2;
                        M1 = Pattern.compile("item>(.+?)</item", Pattern.DOTALL).matcher(M.group(1));
                        while (M1.find()) {
                            // Each complete item adds one line. An item missing type, freq or
                            // callsign leaves a partial line that the next item erases.
                            sbCom.setLength(sbCom.lastIndexOf("\n") + 1);
                            M2 = Pattern.compile("type>(.+?)</type", Pattern.DOTALL).matcher(M1.group(1));
                            if (!M2.find()) continue;
                            // Each line is the item type in upper case, ": ", the frequency
                            // formatted by F.RoundToStr with 1000, then the callsign in
                            // parentheses with any parentheses of its own removed.
                            sbCom.append(M2.group(1).toUpperCase());
                            sbCom.append(": ");
                            M2 = Pattern.compile("freq>(.+?)</freq", Pattern.DOTALL).matcher(M1.group(1));
                            if (!M2.find()) continue;
                            sbCom.append(F.RoundToStr(Double.parseDouble(M2.group(1)), 1000));
                            M2 = Pattern.compile("callsign>(.+?)</callsign", Pattern.DOTALL).matcher(M1.group(1));
                            if (!M2.find()) continue;
                            sbCom.append(" (");
                            sbCom.append(M2.group(1).replaceAll("\\(","").replaceAll("\\)",""));
                            sbCom.append(")\n");
                        }
                        // trim drops the trailing line break after the last complete line.
                        AP.Com = sbCom.toString().trim();
                    }
                    // Points without an iD are still counted in cur1 but are not written.
                    if (AP.iD.length() > 0) {
                        load_Objects.add_AP_to_DB(dbOwn, AP, -1L);
                    }
                    cur1++;
                    rec.delete(0, rec.length());
                }
                // The reader is closed and the transaction committed only once the loop reaches
                // the end of the file.
                frAOPA.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

//Import Area from AOPA (ZC etc)
            String fAreaUVD = IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_uvd/doc.kml";
            File fileAreaUVD = new File(fAreaUVD);
            // Any of the six flags opens this file; the subtype filter below then keeps only the
            // groups asked for.
            if (fileAreaUVD.exists() && (bo_ZC || bo_RC || bo_MDP || bo_CTR || bo_CTA || bo_Un)) {
                // cur_UVD counts lines read in this file, and cur_reg counts complete placemarks
                // that reach the end of processing.
                int i, cur_UVD = 0, cur_reg = 0;
                String s;
                FileReader frKML = new FileReader(fileAreaUVD);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_Area);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                dbOwn.beginTransaction();
                // Placemarks are gathered by lines. When a line holds both "</Placemark>" and
                // "<Placemark", only the text before the opening tag finishes the current record,
                // and the rest is kept to start the next record once this one is handled. Every
                // exit path must re-seed the buffer with that tail, or the next placemark loses its
                // opening tag.
                StringBuilder sbOwnFile = new StringBuilder();
                String stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }

                while ((s = inKML.readLine()) != null) {
                    // A line holding both tags adds only its head, with no line break, so the
                    // buffer ends at the closing tag.
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    cur_UVD++;
                    // A type 1 message goes out for every line read, even when it completes no
                    // placemark.
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_reg);
                        b.putInt("cur_2", cur_UVD);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Nothing is parsed until the buffer holds both an opening and a closing tag.
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    Matcher M = Pattern.compile("Data name=\"subtype\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    // Subtypes are matched by substring. Without bo_ZC anything with "ZC" is
                    // dropped, without bo_RC anything with "ACC" or "RC", without bo_MDP "MDP",
                    // without bo_CTR "CTR", and without bo_CTA "CTA" or "OVL". Without bo_Un an
                    // empty subtype is dropped. A placemark with no subtype data is always
                    // dropped, and one matching none of these substrings passes.
                    if (!M.find() || (!bo_ZC && M.group(1).contains("ZC")) || (!bo_RC && (M.group(1).contains("ACC") || M.group(1).contains("RC")))
                            || (!bo_MDP && M.group(1).contains("MDP")) || (!bo_CTR && M.group(1).contains("CTR"))
                            || (!bo_CTA && (M.group(1).contains("CTA") || M.group(1).contains("OVL")))
                            || (!bo_Un && M.group(1).length() < 1)){
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    AREA Areas = new AREA();
                    // Later blocks override earlier ones, so the last match wins. "MDP" first
                    // becomes "FIR" and then "FVR", and a subtype containing both "RC" and "CTR"
                    // ends as "CTR". A subtype matching none of them keeps the AREA default Type,
                    // color, width and show.
                    if (M.group(1).contains("ZC") || M.group(1).contains("ACC") || M.group(1).contains("RC") || M.group(1).contains("MDP")) {
                        Areas.Type = "FIR";
                        // Color and width come from the Options preferences, with these defaults.
                        // Width is stored there as a string, so a non-numeric value throws in
                        // Integer.parseInt and ends the import.
                        Areas.color = IxsaVio.Options.getInt("color_def_Area_FIR", 0xFF00B000);
                        Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_FIR", "7"));
                        Areas.show = IxsaVio.Options.getInt("line_def_Area_FIR", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_FIR", 0);
                    }
                    if (M.group(1).contains("MDP")){
                        Areas.Type = "FVR";
                        Areas.color = IxsaVio.Options.getInt("color_def_Area_FVR", 0xFF00B080);
                        Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_FVR", "7"));
                        Areas.show = IxsaVio.Options.getInt("line_def_Area_FVR", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_FVR", 0);
                    }
                    if (M.group(1).contains("CTA") || M.group(1).contains("OVL")) {
                        Areas.Type = "CTA";
                        Areas.color = IxsaVio.Options.getInt("color_def_Area_CTA", 0xFF400080);
                        Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_CTA", "7"));
                        Areas.show = IxsaVio.Options.getInt("line_def_Area_CTA", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_CTA", 0);
                    }
                    if (M.group(1).contains("CTR")) {
                        Areas.Type = "CTR";
                        Areas.color = IxsaVio.Options.getInt("color_def_Area_CTR", 0xFF800020);
                        Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_CTR", "7"));
                        Areas.show = IxsaVio.Options.getInt("line_def_Area_CTR", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_CTR", 0);
                    }
                    if (M.group(1).length() < 1) {
                        Areas.Type = "UNKNOW";
                        Areas.color = IxsaVio.Options.getInt("color_def_Area_Un", 0xFF484848);
                        Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_Un", "7"));
                        Areas.show = IxsaVio.Options.getInt("line_def_Area_Un", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_Un", 0);
                    }
                    // Name comes from the index data and Info from <name>. An empty index leaves
                    // Name empty, and Name then takes Info.
                    M = Pattern.compile("<Data name=\"index\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find()) {
                        Areas.Name = M.group(1);
                    }
                    M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find()) {
                        Areas.Info = M.group(1);
                    }
                    if (Areas.Name.length() < 1) {
                        Areas.Name = Areas.Info;
                    }
                    M = Pattern.compile("<Data name=\"class\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        // Class, altitudes, schedule and frequency are appended to Info in that
                        // order, each after ", " and only when non-empty. The labels are kept
                        // exactly as written in the code.
                        Areas.Info += ", Класс ВП: " + M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"alts\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        Areas.Info += ", Высота = " + M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"schedule\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        Areas.Info += ", Время - " + M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"freq\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        Areas.Info += ", " + M.group(1);
                    }
                    // A placemark with no coordinates is dropped, and the buffer is given the next
                    // placemark's head as usual.
                    M = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    // KML coordinates are lon,lat,alt triples separated by spaces or line breaks.
                    // Splitting on comma, space and newline gives a flat list that is read three
                    // tokens at a time. Tokens past the last full triple are ignored by the
                    // integer division.
                    String[] stAllCoord = M.group(1).split("[, \n]");
                    if (stAllCoord.length < 1) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    Areas.GPs = new GeoPoint[stAllCoord.length / 3];
                    for (i=0; i < Areas.GPs.length; i++) {
                        // Each vertex comes from F.parseGP given the second token of the triple, a
                        // space, then the first. For "37.6,55.7,0" that string is "55.7 37.6".
                        Areas.GPs[i] = F.parseGP(stAllCoord[i * 3 + 1].trim() + " " + stAllCoord[i * 3].trim());
                    }
                    // GP is the plain mean of the vertex coordinates: vertices at (55.7, 37.6) and
                    // (55.8, 37.7) give (55.75, 37.65).
                    double gLat = 0.0, gLon = 0.0;
                    for (i=0; i < Areas.GPs.length; i++) {
                        gLat += Areas.GPs[i].getLatitude();
                        gLon += Areas.GPs[i].getLongitude();
                    }
                    gLat /= Areas.GPs.length;
                    gLon /= Areas.GPs.length;
                    Areas.GP = new GeoPoint(gLat, gLon);

                    // An area with neither index data nor <name> text is counted in cur_reg but
                    // not written.
                    if (Areas.Name.length() > 0) {
                        load_Objects.add_Area_to_DB(dbOwn, Areas, -1L);
                    }
                    cur_reg++;
                    // This is the normal end of a record. The same clear-and-re-seed steps come
                    // before every continue that leaves a finished record.
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import Area from AOPA (P)
            String fAreaP = IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_p/doc.kml";
            File fileP = new File(fAreaP);
            // Reads placemarks line by line as in the first area file, but with no subtype filter:
            // every placemark is stored with Type "Prohibited".
            if (fileP.exists() && bo_P) {
                // As in the first area file, cur_UVD counts lines read and cur_reg counts
                // placemarks handled.
                int i, cur_UVD = 0, cur_reg = 0;
                String s;
                FileReader frKML = new FileReader(fileP);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_Area);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                dbOwn.beginTransaction();
                StringBuilder sbOwnFile = new StringBuilder();
                String stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }

                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    cur_UVD++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_reg);
                        b.putInt("cur_2", cur_UVD);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;

                    AREA Areas = new AREA();
                    // Type is fixed before any field is read, because the file itself decides the
                    // type.
                    Areas.Type = "Prohibited";

                    // Name comes straight from <name>, with no index fallback. Info starts with
                    // the comment data and then gets altitudes and schedule.
                    Matcher M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find()) {
                        Areas.Name = M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"comment\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    StringBuilder aINfo;
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo = new StringBuilder(M.group(1));
                    } else {
                        aINfo = new StringBuilder();
                    }
                    M = Pattern.compile("<Data name=\"alts\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Высота = ");
                        aINfo.append(M.group(1));
                    }
                    M = Pattern.compile("<Data name=\"schedule\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Время - ");
                        aINfo.append(M.group(1));
                    }
                    Areas.Info = aINfo.toString();

                    // Color, width and show use the "_P" preference keys, with show packed as line
                    // * 10 + show.
                    Areas.color = IxsaVio.Options.getInt("color_def_Area_P", 0xFFFF0040);
                    Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_P", "7"));
                    Areas.show = IxsaVio.Options.getInt("line_def_Area_P", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_P", 0);
                    M = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    // The tokens are read as lon,lat,alt triples, as in the first area file.
                    String[] stAllCoord = M.group(1).split("[, \n]");
                    if (stAllCoord.length < 1) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        continue;
                    }
                    Areas.GPs = new GeoPoint[stAllCoord.length / 3];
                    for (i=0; i < Areas.GPs.length; i++) {
                        Areas.GPs[i] = F.parseGP(stAllCoord[i * 3 + 1].trim() + " " + stAllCoord[i * 3].trim());
                    }
                    double gLat = 0.0, gLon = 0.0;
                    for (i=0; i < Areas.GPs.length; i++) {
                        gLat += Areas.GPs[i].getLatitude();
                        gLon += Areas.GPs[i].getLongitude();
                    }
                    gLat /= Areas.GPs.length;
                    gLon /= Areas.GPs.length;
                    // GP is the mean of the vertices, computed as above.
                    Areas.GP = new GeoPoint(gLat, gLon);

                    // Placemarks without a name are not written but are still counted in cur_reg.
                    if (Areas.Name.length() > 0) {
                        load_Objects.add_Area_to_DB(dbOwn, Areas, -1L);
                    }
                    cur_reg++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import Area from AOPA (D)
            String fAreaD = IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_d/doc.kml";
            File fileD = new File(fAreaD);
            // Follows the same steps as the "P" file, except that every placemark becomes "Danger"
            // and the "_D" preference keys are used.
            if (fileD.exists() && bo_D) {
                int i, cur_UVD = 0, cur_reg = 0;
                String s;
                FileReader frKML = new FileReader(fileD);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_Area);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                dbOwn.beginTransaction();
                StringBuilder sbOwnFile = new StringBuilder();
                String stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }

                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    // cur_UVD counts lines here too, so the second progress number runs ahead of
                    // the placemark count.
                    cur_UVD++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_reg);
                        b.putInt("cur_2", cur_UVD);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;

                    AREA Areas = new AREA();
                    Areas.Type =  "Danger";
                    // Name comes from <name>. Info is the comment data followed by altitudes and
                    // schedule when present.
                    Matcher M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find()) {
                        Areas.Name = M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"comment\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    StringBuilder aINfo;
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo = new StringBuilder(M.group(1));
                    } else {
                        aINfo = new StringBuilder();
                    }
                    M = Pattern.compile("<Data name=\"alts\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Высота = ");
                        aINfo.append(M.group(1));
                    }
                    M = Pattern.compile("<Data name=\"schedule\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Время - ");
                        aINfo.append(M.group(1));
                    }
                    Areas.Info =  aINfo.toString();
                    // Color, width and show use the "_D" keys.
                    Areas.color = IxsaVio.Options.getInt("color_def_Area_D", 0xFFFF9900);
                    Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_D", "7"));
                    Areas.show = IxsaVio.Options.getInt("line_def_Area_D", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_D", 0);
                    M = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    // Same lon,lat,alt triple split as the other area files.
                    String[] stAllCoord = M.group(1).split("[, \n]");
                    if (stAllCoord.length < 1) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        continue;
                    }
                    Areas.GPs = new GeoPoint[stAllCoord.length / 3];
                    for (i=0; i < Areas.GPs.length; i++) {
                        Areas.GPs[i] = F.parseGP(stAllCoord[i * 3 + 1].trim() + " " + stAllCoord[i * 3].trim());
                    }
                    double gLat = 0.0, gLon = 0.0;
                    for (i=0; i < Areas.GPs.length; i++) {
                        gLat += Areas.GPs[i].getLatitude();
                        gLon += Areas.GPs[i].getLongitude();
                    }
                    gLat /= Areas.GPs.length;
                    gLon /= Areas.GPs.length;
                    // GP is the mean of the vertex coordinates.
                    Areas.GP = new GeoPoint(gLat, gLon);

                    // Unnamed placemarks are counted but not written.
                    if (Areas.Name.length() > 0) {
                        load_Objects.add_Area_to_DB(dbOwn, Areas, -1L);
                    }
                    cur_reg++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import Area from AOPA (R)
            String fAreaR = IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_r/doc.kml";
            File fileR = new File(fAreaR);
            // Follows the same steps as the "P" and "D" files, with Type "Restricted" and the "_R"
            // preference keys.
            if (fileR.exists() && bo_R) {
                int i, cur_UVD = 0, cur_reg = 0;
                String s;
                FileReader frKML = new FileReader(fileR);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_Area);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                dbOwn.beginTransaction();
                StringBuilder sbOwnFile = new StringBuilder();
                String stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }

                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    // Unlike the other area files, cur_UVD here is increased after the
                    // completeness check. It therefore counts complete placemarks, not lines, and
                    // progress is sent once per placemark.
                    cur_UVD++;
                    AREA Areas = new AREA();
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_reg);
                        b.putInt("cur_2", cur_UVD);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    Areas.Type =  "Restricted";
                    // Name comes from <name>. Info is the comment data, then altitudes and
                    // schedule.
                    Matcher M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find()) {
                        Areas.Name = M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"comment\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    StringBuilder aINfo;
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo = new StringBuilder(M.group(1));
                    } else {
                        aINfo = new StringBuilder();
                    }
                    M = Pattern.compile("<Data name=\"alts\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Высота = ");
                        aINfo.append(M.group(1));
                    }
                    M = Pattern.compile("<Data name=\"schedule\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        aINfo.append(", Время - ");
                        aINfo.append(M.group(1));
                    }
                    Areas.Info =  aINfo.toString();
                    // Color, width and show use the "_R" keys.
                    Areas.color = IxsaVio.Options.getInt("color_def_Area_R", 0xFF0099FF);
                    Areas.width = Integer.parseInt(IxsaVio.Options.getString("width_def_Area_R", "7"));
                    Areas.show = IxsaVio.Options.getInt("line_def_Area_R", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_R", 0);
                    M = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    // Same lon,lat,alt triple split as the other area files.
                    String[] stAllCoord = M.group(1).split("[, \n]");
                    if (stAllCoord.length < 1) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        continue;
                    }
                    Areas.GPs = new GeoPoint[stAllCoord.length / 3];
                    for (i=0; i < Areas.GPs.length; i++) {
                        Areas.GPs[i] = F.parseGP(stAllCoord[i * 3 + 1].trim() + " " + stAllCoord[i * 3].trim());
                    }
                    double gLat = 0.0, gLon = 0.0;
                    for (i=0; i < Areas.GPs.length; i++) {
                        gLat += Areas.GPs[i].getLatitude();
                        gLon += Areas.GPs[i].getLongitude();
                    }
                    gLat /= Areas.GPs.length;
                    gLon /= Areas.GPs.length;
                    // GP is the mean of the vertex coordinates.
                    Areas.GP = new GeoPoint(gLat, gLon);

                    if (Areas.Name.length() > 0) {
                        load_Objects.add_Area_to_DB(dbOwn, Areas, -1L);
                    }
                    cur_reg++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import RNT from AOPA File
            String fRNT = IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_rnt/doc.kml";
            File fileRNT = new File(fRNT);
            // Every complete placemark is a candidate point. cur_wp counts complete placemarks,
            // and cur_rnt counts those that got past the description check.
            if (fileRNT.exists() && (bo_RNT)) {
                int cur_wp = 0, cur_rnt = 0;
                String s, stFile;
                // names holds the description of every point written from this file, so a repeated
                // description is skipped. Each point section has its own list.
                List<String> names = new ArrayList<>();
                FileReader frKML = new FileReader(fileRNT);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_WP);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                dbOwn.beginTransaction();
                StringBuilder sbOwnFile = new StringBuilder();

                stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }

                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    cur_wp++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_rnt);
                        b.putInt("cur_2", cur_wp);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    Matcher M = Pattern.compile("<description>(.*?)</description>", Pattern.DOTALL).matcher(sbOwnFile);
                    // The description is required, must be non-empty and must not be in names. It
                    // becomes the point's Name, and <name> becomes Sign.
                    if (!M.find() || M.group(1).length() < 1 || names.contains(M.group(1))) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    WP wp = new WP();
                    wp.Name = M.group(1);
                    M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        wp.Sign = M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"freq\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        wp.Freq = M.group(1);
                    }
                    // The suffix of the style id sets Type and Usage. The checks run in order and
                    // later ones override earlier ones, so "...VORDME" first matches "DME" and
                    // ends as "VOR-DME". "VTFL" and "VTNL" don't end with "VTF" or "VTN", so those
                    // pairs never both match. The FIX types clear Sign; the navaid types keep it
                    // and get Usage "TERM" in this file.
                    M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        if (M.group(1).endsWith("VTF")) {
                            wp.Type = "FIX";  //FIX
                            wp.Usage = "BOTH";
                            wp.Sign = "";
                        }
                        if (M.group(1).endsWith("VTN")) {
                            wp.Type = "FIX-NR";  //FIX-NR
                            wp.Usage = "BOTH";
                            wp.Sign = "";
                        }
                        if (M.group(1).endsWith("VTFL")) {
                            wp.Type = "FIX";  //FIX
                            wp.Usage = "LOW";
                            wp.Sign = "";
                        }
                        if (M.group(1).endsWith("VTNL")) {
                            wp.Type = "FIX-NR";  //FIX-NR
                            wp.Usage = "LOW";
                            wp.Sign = "";
                        }
                        if (M.group(1).endsWith("NDB")) {
                            wp.Type = "NDB";  //NDB
                            wp.Usage = "TERM";
                        }
                        if (M.group(1).endsWith("VOR")) {
                            wp.Type = "VOR";  //VOR
                            wp.Usage = "TERM";
                        }
                        if (M.group(1).endsWith("DME")) {
                            wp.Type = "DME";  //DME
                            wp.Usage = "TERM";
                        }
                        if (M.group(1).endsWith("VORDME")) {
                            wp.Type = "VOR-DME";  //VORDME
                            wp.Usage = "TERM";
                        }
                    }
                    M = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0) {
                        String sLat, sLon;
                        // Only commas split here: "37.6,55.7,0" gives longitude 37.6 and latitude
                        // 55.7. Fewer than two tokens leaves GP null.
                        String[] stAllCoord = M.group(1).split(",");
                        if (stAllCoord.length > 1) {
                            sLat = stAllCoord[1];
                            sLon = stAllCoord[0];
                            wp.GP = new GeoPoint(Double.parseDouble(sLat), (Double.parseDouble(sLon)));
                        }
                    }
                    // Only points with a position are written and added to names. A description
                    // whose point was dropped for lack of a position can therefore still be used
                    // by a later placemark.
                    if (wp.GP != null) {
                        load_Objects.add_WP_to_DB(dbOwn, wp, -1);
                        names.add(wp.Name);
                    }
                    cur_rnt++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import MVL from AOPA
            String fMVL = IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_mvl/doc.kml";
            File fileMVL = new File(fMVL);
            // This file holds both airway segments and ordinary points. bo_MVL keeps the points,
            // bo_AW_MVL keeps the segments, and either flag opens the file.
            if (fileMVL.exists() && (bo_MVL || bo_AW_MVL)) {
                int cur_wp = 0, cur_mvl = 0;
                String s, stFile;
                List<String> names = new ArrayList<>();
                FileReader frKML = new FileReader(fileMVL);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_WP);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                dbOwn.beginTransaction();
                names.clear();
                StringBuilder sbOwnFile = new StringBuilder();
                stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }
                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    // cur_wp counts complete placemarks, and cur_mvl counts those that got past
                    // the early skips, segments and points alike.
                    cur_wp++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_mvl);
                        b.putInt("cur_2", cur_wp);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // A placemark without <name> is skipped. A name containing "-" marks an airway
                    // segment; any other non-empty name marks an ordinary point.
                    Matcher M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                        }
                        continue;
                    }

                    if (M.group(1).contains("-")) {  // Airway
                        if (!bo_AW_MVL) {
                            sbOwnFile.delete(0, sbOwnFile.length());
                            if (s.contains("<Placemark")) {
                                sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                            }
                            continue;
                        }
                        AW AW = new AW();
                        M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            // A style containing "Close" drops the segment. A style containing
                            // "Air" gives Usage "BOTH" and any other style gives "LOW"; with no
                            // style, Usage keeps the AW default.
                            if (M.group(1).contains("Close")) {

                                sbOwnFile.delete(0, sbOwnFile.length());
                                if (s.contains("<Placemark")) {
                                    sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                                }
                                continue;
                            }
                            if (M.group(1).contains("Air")) {
                                AW.Usage = "BOTH"; // Airway
                            } else {
                                AW.Usage = "LOW"; // Airway
                            }
                        }
                        // Name, P1 and P2 come from the awy, p1 and p2 data, and each keeps its
                        // default when the data is missing.
                        M = Pattern.compile("<Data name=\"awy\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.Name = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"p1\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.P1 = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"p2\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.P2 = M.group(1);
                        }
                        // Info joins the altitudes and the comment: minalt "600", maxalt "1500"
                        // and comment "x" give "600-1500, x". An empty maxalt or comment is left
                        // out. Without minalt, Info starts from the AW default.
                        M = Pattern.compile("<Data name=\"minalt\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.Info = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"maxalt\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && !M.group(1).isEmpty()) {
                            AW.Info = AW.Info.concat("-") + M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"comment\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && !M.group(1).isEmpty()) {
                            AW.Info = AW.Info.concat(", ").concat(M.group(1));
                        }
                        AW.color = IxsaVio.Options.getInt("color_def_AW", 0xF00000FF);
                        AW.width = Integer.parseInt(IxsaVio.Options.getString("width_def_AW", "7"));
                        AW.show = IxsaVio.Options.getInt("line_def_AW", 0) * 10 + IxsaVio.Options.getInt("show_def_AW", 0);
                        // The first two lon,lat triples become the two ends: tokens 1 and 0 give
                        // GP1, and tokens 4 and 3 give GP2, which needs at least five tokens. A
                        // missing coordinates tag blanks Name, so the segment is not stored.
                        M = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            String[] stAllCoord = M.group(1).split("[, \n]");
                            if (stAllCoord.length > 4) {
                                AW.GP1 = new GeoPoint(Double.parseDouble(stAllCoord[1]), (Double.parseDouble(stAllCoord[0])));
                                AW.GP2 = new GeoPoint(Double.parseDouble(stAllCoord[4]), (Double.parseDouble(stAllCoord[3])));
                            }
                        } else {
                            AW.Name = "";
                        }
                        M = Pattern.compile("<Data name=\"dir\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        // The dir data is required, otherwise Name is blanked. A value starting
                        // with "Одно" sets way_2 to false. If P2 also appears earlier in that text
                        // than P1, the names and points are swapped so that P1 and GP1 belong to
                        // the end listed first. For example, with P1 "A", P2 "B" and dir text
                        // "Одно B - A", the ends are swapped.
                        if (AW.Name.isEmpty() || !M.find()) {
                            AW.Name = "";
                        } else if (M.group(1).startsWith("Одно")) {
                            AW.way_2 = false;
                            if (AW.GP1 != null && AW.GP2 != null && M.group(1).indexOf(AW.P2) < M.group(1).indexOf(AW.P1)) {
                                String swSt = AW.P1;
                                GeoPoint GP = new GeoPoint(AW.GP1);
                                AW.P1 = AW.P2;
                                AW.GP1 = new GeoPoint(AW.GP2);
                                AW.P2 = swSt;
                                AW.GP2 = GP;
                            }
                        }
                        // A segment is written only with a name and both ends. Segments are not
                        // added to names, so the point duplicate check never sees them.
                        if (!AW.Name.isEmpty() && AW.GP1 != null && AW.GP2 != null) {
                            load_Objects.add_AW_to_DB(dbOwn, AW, -1); // airway
                        }
                    } else if (bo_MVL && !M.group(1).isEmpty()) {  // mvl
                        // For ordinary points, <name> becomes Sign. The description is required,
                        // must be new within this file, and becomes Name.
                        WP wp = new WP();
                        wp.Sign = M.group(1);
                        M = Pattern.compile("<description>(.*?)</description>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (!M.find() || names.contains(M.group(1))) {
                            sbOwnFile.delete(0, sbOwnFile.length());
                            if (s.contains("<Placemark")) {
                                sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                            }
                            continue;
                        }
                        wp.Name = M.group(1);
                        M = Pattern.compile("<Data name=\"freq\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            wp.Freq = M.group(1);
                        }
                        // Same suffix mapping as the RNT file, except that the navaid types get
                        // Usage "BOTH" here.
                        M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            if (M.group(1).endsWith("VTF")) {
                                wp.Type = "FIX";  //FIX
                                wp.Usage = "BOTH";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTN")) {
                                wp.Type = "FIX-NR";  //FIX-NR
                                wp.Usage = "BOTH";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTFL")) {
                                wp.Type = "FIX";  //FIX
                                wp.Usage = "LOW";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTNL")) {
                                wp.Type = "FIX-NR";  //FIX-NR
                                wp.Usage = "LOW";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("NDB")) {
                                wp.Type = "NDB";  //NDB
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("VOR")) {
                                wp.Type = "VOR";  //VOR
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("DME")) {
                                wp.Type = "DME";  //DME
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("VORDME")) {
                                wp.Type = "VOR-DME";  //VORDME
                                wp.Usage = "BOTH";
                            }
                        }
                        M = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            String sLat, sLon;
                            // This split also breaks on spaces and line breaks; tokens 1 and 0
                            // give latitude and longitude.
                            String[] stAllCoord = M.group(1).split("[, \n]");
                            if (stAllCoord.length > 1) {
                                sLat = stAllCoord[1];
                                sLon = stAllCoord[0];
                                wp.GP = new GeoPoint(Double.parseDouble(sLat), (Double.parseDouble(sLon)));
                            }
                        }
                        // A point is written only with a non-empty description and a position, and
                        // only written points enter names.
                        if (!wp.Name.isEmpty() && wp.GP != null) {
                            load_Objects.add_WP_to_DB(dbOwn, wp, -1);
                            names.add(wp.Name);
                        }
                    }
                    // Segments, written points and dropped points all reach this count, so cur_mvl
                    // is not the number of rows inserted.
                    cur_mvl++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import VT from AOPA
            String fVT = IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_vt/doc.kml";
            File fileVT = new File(fVT);
            // Follows the same steps as the MVL file. bo_VT keeps the ordinary points, bo_AW_VT
            // keeps the airway segments, and either flag opens the file.
            if (fileVT.exists() && (bo_VT || bo_AW_VT)) {
                int cur_wp = 0, cur_vt = 0;
                String s, stFile;
                List<String> names = new ArrayList<>();
                FileReader frKML = new FileReader(fileVT);
                BufferedReader inKML = new BufferedReader(frKML);
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_WP);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                dbOwn.beginTransaction();
                names.clear();
                StringBuilder sbOwnFile = new StringBuilder();
                stFile =  inKML.readLine();
// Skip top block
                while (stFile != null && !stFile.contains("<Placemark")) {
                    stFile =  inKML.readLine();
                }
                if (stFile != null) {
                    sbOwnFile.append(stFile.substring(stFile.indexOf("<Placemark")));
                }
                while ((s = inKML.readLine()) != null) {
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    // cur_wp counts complete placemarks, and cur_vt counts those that got past the
                    // early skips.
                    cur_wp++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_vt);
                        b.putInt("cur_2", cur_wp);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    Matcher M = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (!M.find()) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                        }
                        continue;
                    }

                    // As in the MVL file, a name containing "-" marks an airway segment, which is
                    // kept only with bo_AW_VT.
                    if (M.group(1).contains("-")) {  // Airway
                        if (!bo_AW_VT) {
                            sbOwnFile.delete(0, sbOwnFile.length());
                            if (s.contains("<Placemark")) {
                                sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                            }
                            continue;
                        }
                        AW AW = new AW();
                        // A style containing "Close" drops the segment, "Air" gives Usage "BOTH"
                        // and any other style gives "LOW".
                        M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            if (M.group(1).contains("Close")) {
                                sbOwnFile.delete(0, sbOwnFile.length());
                                if (s.contains("<Placemark")) {
                                    sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                                }
                                continue;
                            }
                            if (M.group(1).contains("Air")) {
                                AW.Usage = "BOTH"; // Airway
                            } else {
                                AW.Usage = "LOW"; // Airway
                            }
                        }
                        M = Pattern.compile("<Data name=\"awy\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.Name = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"p1\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.P1 = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"p2\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.P2 = M.group(1);
                        }
                        // Info joins minalt, "-" and maxalt, then ", " and the comment, leaving
                        // out an empty maxalt or comment.
                        M = Pattern.compile("<Data name=\"minalt\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find()) {
                            AW.Info = M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"maxalt\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && !M.group(1).isEmpty()) {
                            AW.Info = AW.Info.concat("-") + M.group(1);
                        }
                        M = Pattern.compile("<Data name=\"comment\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && !M.group(1).isEmpty()) {
                            AW.Info = AW.Info.concat(", ").concat(M.group(1));
                        }
                        AW.color = IxsaVio.Options.getInt("color_def_AW", 0xF00000FF);
                        AW.width = Integer.parseInt(IxsaVio.Options.getString("width_def_AW", "7"));
                        AW.show = IxsaVio.Options.getInt("line_def_AW", 0) * 10 + IxsaVio.Options.getInt("show_def_AW", 0);
                        // Tokens 1 and 0 give GP1 and tokens 4 and 3 give GP2, which needs at
                        // least five tokens. A missing coordinates tag blanks Name.
                        M = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            String[] stAllCoord = M.group(1).split("[, \n]");
                            if (stAllCoord.length > 4) {
                                AW.GP1 = new GeoPoint(Double.parseDouble(stAllCoord[1]), (Double.parseDouble(stAllCoord[0])));
                                AW.GP2 = new GeoPoint(Double.parseDouble(stAllCoord[4]), (Double.parseDouble(stAllCoord[3])));
                            }
                        } else {
                            AW.Name = "";
                        }
                        // Missing dir data blanks Name. A value starting with "Одно" sets way_2 to
                        // false and, when P2 appears earlier in that text than P1, swaps the ends.
                        M = Pattern.compile("<Data name=\"dir\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (AW.Name.isEmpty() || !M.find()) {
                            AW.Name = "";
                        } else if (M.group(1).startsWith("Одно")) {
                            AW.way_2 = false;
                            if (AW.GP1 != null && AW.GP2 != null && M.group(1).indexOf(AW.P2) < M.group(1).indexOf(AW.P1)) {
                                String swSt = AW.P1;
                                GeoPoint GP = new GeoPoint(AW.GP1);
                                AW.P1 = AW.P2;
                                AW.GP1 = new GeoPoint(AW.GP2);
                                AW.P2 = swSt;
                                AW.GP2 = GP;
                            }
                        }
                        if (!AW.Name.isEmpty() && AW.GP1 != null && AW.GP2 != null) {
                            load_Objects.add_AW_to_DB(dbOwn, AW, -1); // airway
                        }
                    } else if (bo_VT && !M.group(1).isEmpty()) {  // vt
                        // <name> becomes Sign. The description is required, must be new within
                        // this file's list, and becomes Name.
                        WP wp = new WP();
                        wp.Sign = M.group(1);
                        M = Pattern.compile("<description>(.*?)</description>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (!M.find() || names.contains(M.group(1))) {
                            sbOwnFile.delete(0, sbOwnFile.length());
                            if (s.contains("<Placemark")) {
                                sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                            }
                            continue;
                        }
                        wp.Name = M.group(1);
                        M = Pattern.compile("<Data name=\"freq\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            wp.Freq = M.group(1);
                        }
                        // Same suffix mapping as the MVL file, with Usage "BOTH" for the navaid
                        // types.
                        M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            if (M.group(1).endsWith("VTF")) {
                                wp.Type = "FIX";  //FIX
                                wp.Usage = "BOTH";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTN")) {
                                wp.Type = "FIX-NR";  //FIX-NR
                                wp.Usage = "BOTH";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTFL")) {
                                wp.Type = "FIX";  //FIX
                                wp.Usage = "LOW";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("VTNL")) {
                                wp.Type = "FIX-NR";  //FIX-NR
                                wp.Usage = "LOW";
                                wp.Sign = "";
                            }
                            if (M.group(1).endsWith("NDB")) {
                                wp.Type = "NDB";  //NDB
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("VOR")) {
                                wp.Type = "VOR";  //VOR
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("DME")) {
                                wp.Type = "DME";  //DME
                                wp.Usage = "BOTH";
                            }
                            if (M.group(1).endsWith("VORDME")) {
                                wp.Type = "VOR-DME";  //VORDME
                                wp.Usage = "BOTH";
                            }
                        }
                        M = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL).matcher(sbOwnFile);
                        if (M.find() && M.group(1).length() > 0) {
                            String sLat, sLon;
                            // Tokens 1 and 0 give latitude and longitude.
                            String[] stAllCoord = M.group(1).split("[, \n]");
                            if (stAllCoord.length > 1) {
                                sLat = stAllCoord[1];
                                sLon = stAllCoord[0];
                                wp.GP= new GeoPoint(Double.parseDouble(sLat), (Double.parseDouble(sLon)));
                            }
                        }
                        // A point is written and remembered in names only with a non-empty
                        // description and a position.
                        if (!wp.Name.isEmpty() && wp.GP != null) {
                            load_Objects.add_WP_to_DB(dbOwn, wp, -1);
                            names.add(wp.Name);
                        }
                    }
                    cur_vt++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark"))).append(" ");
                    }
                }
                inKML.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

// Import obstacles from AOPA
            String fObst = IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/doc.kml";
            File fileObst = new File(fObst);
            // Needs the file, a non-empty folder list and bo_OBST.
            if (fileObst.exists() && stOBSTs.length() > 0 && bo_OBST) {
                // cur_obst counts every line read after the first placemark line, and cur_usl
                // counts complete obstacle placemarks that reach the end of processing.
                int cur_obst = 0, cur_usl = 0;
                FileReader frOBST = new FileReader(fileObst);
                BufferedReader inObst = new BufferedReader(frOBST);
                String s, stName;

                // Unlike the other sections, the transaction starts before the progress header is
                // sent; either order leaves the data unchanged.
                dbOwn.beginTransaction();
                StringBuilder sbOwnFile = new StringBuilder();
                s = inObst.readLine();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", st_OBST);
                    b.putInt("cur_1", 0);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
// Skip top block
                while (s != null && !s.contains("<Placemark")) {
                    s = inObst.readLine();
                }
                if (s != null) {
                    sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    // Obstacles are grouped in folders, and stName is the name of the folder being
                    // read. It is taken from <Folder><name> and allows no digits. If the first
                    // placemark's line has no folder name, stName starts empty.
                    Matcher M = Pattern.compile("<Folder><name>(\\D+?)</name>", Pattern.DOTALL).matcher(s);
                    if (M.find()) {
                        stName =  M.group(1);
                    } else {
                        stName = "";
                    }
                } else { stName = ""; }

                while ((s = inObst.readLine()) != null) {
                    cur_obst++;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", cur_usl);
                        b.putInt("cur_2", cur_obst);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // A line that opens a new folder switches stName, throws away anything
                    // buffered, and keeps only the placemark text on that line.
                    if (s.contains("<Folder><name>")) {
                        Matcher M = Pattern.compile("<Folder><name>(\\D+?)</name>", Pattern.DOTALL).matcher(s);
                        if (M.find()) {
                            stName = M.group(1);
                            sbOwnFile.delete(0, sbOwnFile.length());
                            if (s.contains("<Placemark")) {
                                sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                            }
                            continue;
                        }
                    }
                    // Lines from folders whose name is not in stOBSTs are not buffered, so their
                    // placemarks never complete and are never parsed.
                    if (!stOBSTs.contains(stName)) continue;
                    if (s.contains("</Placemark>") && s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(0, s.indexOf("<Placemark")));
                    } else {
                        sbOwnFile.append(s).append("\n");
                    }
                    if (sbOwnFile.indexOf("<Placemark") < 0 || sbOwnFile.indexOf("</Placemark>") < 0) continue;
                    Matcher M = Pattern.compile("<styleUrl>(.*?)</styleUrl>", Pattern.DOTALL).matcher(sbOwnFile);
                    // Only placemarks whose style contains "OBST" are kept. "OBSTL" gives Type
                    // "OBST-LT", and any other match gives "OBST".
                    if (!M.find() || !M.group(1).contains("OBST")) {
                        sbOwnFile.delete(0, sbOwnFile.length());
                        if (s.contains("<Placemark")) {
                            sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                        }
                        continue;
                    }
                    WP wp = new WP();
                    // GP starts at 0.0, 0.0 and keeps that value for any missing lat or lon data.
                    wp.GP = new GeoPoint(0.0,0.0);
                    wp.Usage = "LAND";
                    if (M.group(1).contains("OBSTL")) {
                        wp.Type = "OBST-LT";
                    } else {
                        wp.Type = "OBST";
                    }
                    // altm and hgtm accept digits only, so a value like "120.5" doesn't match and
                    // leaves the field unset.
                    M = Pattern.compile("<Data name=\"altm\"><value>(\\d*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0){
                        wp.H = Math.round(Float.parseFloat(M.group(1)));
                    }
                    M = Pattern.compile("<Data name=\"hgtm\"><value>(\\d*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    // Name is set only when hgtm is above min_H_OBST, and only named obstacles are
                    // written, so this threshold decides what is stored. With hgtm "120", altm
                    // "300" and st_m "m", the label is "120/300m" when bo_OBST_Habs is set and
                    // "120m" otherwise.
                    if (M.find() && M.group(1).length() > 0 && Double.parseDouble(M.group(1)) > min_H_OBST){
                        if (bo_OBST_Habs) {
                            wp.Name = M.group(1) + "/" + wp.H + st_m;
                        } else {
                            wp.Name = M.group(1) + st_m;
                        }
                    }
                    M = Pattern.compile("<description>(.*?)</description>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0){
                        wp.Sign = M.group(1);
                    }
                    M = Pattern.compile("<Data name=\"lat\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0){
                        wp.GP.setLatitude(Double.parseDouble(M.group(1)));
                    }
                    M = Pattern.compile("<Data name=\"lon\"><value>(.*?)</value>", Pattern.DOTALL).matcher(sbOwnFile);
                    if (M.find() && M.group(1).length() > 0){
                        wp.GP.setLongitude(Double.parseDouble(M.group(1)));
                    }
                    if (wp.Name.length() > 0) {
                        load_Objects.add_WP_to_DB(dbOwn, wp, -1);
                    }
                    // cur_usl also counts obstacles below the height threshold, which were not
                    // written.
                    cur_usl++;
                    sbOwnFile.delete(0, sbOwnFile.length());
                    if (s.contains("<Placemark")) {
                        sbOwnFile.append(s.substring(s.indexOf("<Placemark")));
                    }
                }
                inObst.close();
                dbOwn.setTransactionSuccessful();
                dbOwn.endTransaction();
            }

            // The database is closed only after every section that ran has committed its
            // transaction.
            dbOwn.close();
        } catch (Exception e) {
            // Any exception from parsing, preferences, files or the database ends the whole load
            // with st_err. Sections that already committed stay in the output file.
            endLoad(st_err);
            return "";
        }
        // "ok" is sent only when every section that ran has finished.
        endLoad("ok");
        return "";
    }

    /**
     * Sends the final message with "end" set to true and the outcome in "end_data": "ok", st_err,
     * or st_err followed by the empty-name text. Nothing is sent when handler is null.
     */
    private void endLoad(String rez_data) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", rez_data);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }
}
