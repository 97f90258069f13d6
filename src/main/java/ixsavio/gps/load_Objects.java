/*
 * Exports the wps, airports, rwy_ends and areas tables of chosen .pnd databases to one of five
 * formats. It can instead import text, .wpt, GPX or KML files into a freshly emptied .pnd, or open
 * every .pnd and .pna file in the GPSMap folder into gps_Map's static lists. Constructor Bundle
 * flags pick the job. Export and import return once their file is done, while the .pnd pass may be
 * followed by the .pna pass. Import parsers fill WP, AP or AREA objects that the static
 * add_*_to_DB helpers store inside one transaction. Progress Bundles and the final per-file status
 * go to the dialog's static handler, and that status is also the loader result.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

import static ixsavio.gps.dialogs.frag_Dialog_Load_Objects.handler;

/**
 * Settings are read once in the constructor, and per-import state (als_Obj, db_txt, cur_2,
 * stSplit, n) lives in fields, so one instance serves one loadInBackground pass. Several helper
 * methods overwrite n and stSplit, so their values cannot be relied on across calls.
 */
public class load_Objects extends AsyncTaskLoader<String> {

    /**
     * Localized texts. st_empty is the whole result when there is nothing to process, and st_ok or
     * st_err ends each per-file status line. st_AP, st_WP and st_Area label the progress message
     * for the table being read, and st_kml_styles is pasted verbatim into KML exports.
     */
    private String st_empty, st_ok, st_err, st_AP, st_WP, st_Area, st_kml_styles;
    /**
     * Separator between a file name and its status word, so a status line reads like "name.kml - "
     * followed by the OK or error text.
     */
    private static final String st_def = " - ";
    /**
     * Job flags from the Bundle. bo_export, then bo_import, pick the branch first; bo_nav and
     * bo_alt control the folder scans; bo_AP, bo_WP and bo_Area filter which block kinds an import
     * stores.
     */
    private boolean bo_import, bo_export, bo_nav, bo_alt, bo_AP, bo_WP, bo_Area;
    /**
     * Full paths: the .pnd databases to export, or the files to import. The import branch picks a
     * parser from each name's extension.
     */
    private ArrayList<String> al_files;
    /**
     * name_pnd is the import target inside GPSMap and name_exp the export file name without
     * extension. stSplit is scratch space for split results, shared by several parsers.
     */
    private String name_pnd, name_exp, stSplit[];
    /**
     * n is a shared counter, reused as waypoint number, runway slot and loop variable by different
     * methods. type_exp selects export format 0 to 4. cur_2 counts processed import objects for
     * the progress bar and is reset for each file.
     */
    private int n, type_exp, cur_2;
    /**
     * Lines of the import block now being collected. txt_check_and_add_Obj reads its first line to
     * choose a parser and then empties it.
     */
    private ArrayList<String> als_Obj;
    /**
     * Target database of an import. createDB opens it, and it stays in one transaction until every
     * input file is processed.
     */
    private SQLiteDatabase db_txt;

    /**
     * Reads all UI strings up front, then the job settings from the Bundle. With a null Bundle
     * every flag stays false and al_files stays null, so loadInBackground does nothing and returns
     * an empty string.
     */
    public load_Objects(Context context, Bundle bundle) {
        super(context);
        st_empty = context.getString(R.string.GPS_Null_List_DB);
        st_ok = context.getString(R.string.st_Ok);
        st_err = context.getString(R.string.st_Error);
        st_AP = context.getString(R.string.st_AirField);
        st_WP = context.getString(R.string.st_navWPT);
        st_Area = context.getString(R.string.db_Own_Area);
        // A missing or unreadable styles asset only leaves the KML export without style
        // definitions; the export itself still runs.
        try {
            st_kml_styles = Files.readStream(context.getAssets().open("styles_kml.txt"));
        } catch (IOException ignored) {
            st_kml_styles = "";
        }

        // Defaults: no export or import, .pnd opening on, .pna opening off, and all three object
        // kinds accepted on import. The default type_exp of -1 matches no export case.
        if (bundle != null) {
            bo_import = bundle.getBoolean("import", false);
            bo_export = bundle.getBoolean("export", false);
            type_exp = bundle.getInt("type_exp", -1);
            al_files = bundle.getStringArrayList("al_files");
            name_pnd = bundle.getString("file_pnd", "import_file.pnd");
            name_exp = bundle.getString("file_exp", "");
            bo_nav = bundle.getBoolean("nav", true);
            bo_alt = bundle.getBoolean("alt", false);
            bo_AP = bundle.getBoolean("AP", true);
            bo_WP = bundle.getBoolean("WP", true);
            bo_Area = bundle.getBoolean("Area", true);
        }
    }

    /**
     * Runs the job on the loader thread, with export taking precedence over import and import over
     * the folder scans. Each job builds endString as one "name - status" line per file, then trims
     * it, sends it through endLoad and returns it. An export or import with an empty file list
     * returns st_empty instead.
     */
    @Override
    public String loadInBackground() {
        // Collects per-file status lines; the trailing newline is removed with trim before the
        // text is reported.
        StringBuilder endString = new StringBuilder();
/////////////////////////////////////////////////Экспорт в другие форматы//////////////////////////////////////////
        if (bo_export) {
            // An empty selection is reported as st_empty rather than written as an empty output
            // file.
            if (al_files.size() < 1) {
                endLoad(st_empty);
                return st_empty;
            }
            // Formats: 0 is key=value text with WP_BEG, AP_BEG and AREA_BEG blocks; 1 is
            // NAVAID/ARPT text; 2 is comma-separated .wpt; 3 is KML; 4 is GPX. Any other value
            // skips to the empty result after the switch.
            switch (type_exp) {
                case 2: { //ozi
                    // Four fixed header lines precede the records. The importer drops them because
                    // they have no numeric third and fourth comma fields.
                    StringBuilder stBuild = new StringBuilder("OziExplorer Waypoint File Version 1.1\nWGS 84\nReserved 2\n\n");
                    // Record numbers run on across all selected files instead of restarting for
                    // each database.
                    n = 1;
                    for (String stFile : al_files) {
                        // Only the wps table goes into this format; airports and areas are not
                        // exported here.
                        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(stFile, null);
                        Cursor cur_db = db.rawQuery("SELECT * FROM wps", null);
                        if (cur_db.moveToFirst()) {
                            do {
                                // Field layout by index after splitting on commas: 0 record
                                // number, 1 name with commas turned into dots so it stays one
                                // field, 2 Lat, 3 Lon, 4 empty, 5 to 9 fixed values, 10
                                // TYPE=..;USAGE=..;ID=..;FREQ=.., 11 to 13 zeros, 14 rounded H.
                                // wpt_check_and_add_Obj reads back exactly indices 1, 2, 3, 10 and
                                // 14.
                                stBuild.append(n).append(",").append(cur_db.getString(1).replaceAll(",", ".")).append(",").append(cur_db.getDouble(6)).append(",").append(cur_db.getDouble(7)).append(",").append(",").append(70).append(",").append(1).append(",").append(4).append(",").append(0).append(",").append(65535).append(",").append("TYPE=")
                                        .append(cur_db.getString(4)).append(";").append("USAGE=")
                                        .append(cur_db.getString(5)).append(";").append("ID=")
                                        .append(cur_db.getString(2)).append(";").append("FREQ=")
                                        .append(cur_db.getString(3)).append(",").append(0).append(",").append(0).append(",")
                                        .append(0).append(",").append(Math.round(cur_db.getDouble(8))).append("\n");
                                n++;
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();
                    }
                    try {
                        // Written in cp1251 to match the Cp1251 reader used when .wpt files are
                        // imported.
                        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(IxsaVio.pathIxsaVio + "GPSMap/" + name_exp + ".wpt")), "cp1251");
                        osw.write(stBuild.toString());
                        osw.close();
                    } catch (Exception e) {
                        // Any failure while opening or writing the output yields a single error
                        // line for this export.
                        endString.append(name_exp).append(".wpt").append(st_def).append(st_err).append("\n");
                        endLoad(endString.toString().trim());
                        return endString.toString().trim();
                    }
                    endString.append(name_exp).append(".wpt").append(st_def).append(st_ok).append("\n");
                    endLoad(endString.toString().trim());
                    return endString.toString().trim();
                }
////////////Навигационные системы////////////////////////
                case 1: { //txt
                    // All databases feed one builder and one output file. For each file, a NAVAID
                    // block is written for every wps row, then an ARPT block for every airport
                    // with its runway ends.
                    StringBuilder stBuild = new StringBuilder();
                    for (int st = 0; st < al_files.size(); st++) {
                        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(al_files.get(st), null);
                        Cursor cur_db = db.rawQuery("SELECT * FROM wps", null);
                        // Type 0 progress message: the outer bar shows file index st of tot_1
                        // files, the inner bar is reset, and msg names the file and the table now
                        // being read.
                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", new File(al_files.get(st)).getName() + ": " + st_WP);
                            bundle.putInt("cur_1", st);
                            bundle.putInt("tot_1", al_files.size());
                            bundle.putInt("cur_2", 0);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        if (cur_db.moveToFirst()) {
                            do {
                                // Type 1 progress message carries only the inner position, which
                                // is the cursor's zero-based row index.
                                if (handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_2", cur_db.getPosition());
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                                // Column indices follow the wps layout from createDB: 1 Name, 2
                                // Sign, 3 Freq, 4 Type, 5 Usage, 6 Lat, 7 Lon, 8 H.
                                stBuild.append("NAVAID_BEGIN\n");
                                stBuild.append("NAME=").append(cur_db.getString(1)).append("\n");
                                // An empty Sign falls back to the name, so every NAVAID block has
                                // an ID line.
                                if (cur_db.getString(2).length() > 0) {
                                    stBuild.append("ID=").append(cur_db.getString(2)).append("\n");
                                } else {
                                    stBuild.append("ID=").append(cur_db.getString(1)).append("\n");
                                }
                                stBuild.append("TYPE=").append(cur_db.getString(4)).append("\n");
                                stBuild.append("USAGE=").append(cur_db.getString(5)).append("\n");
                                // FREQ is written only when non-empty. On re-import, addNavGPS_WP
                                // then leaves wp.Freq untouched.
                                if (cur_db.getString(3).length() > 0) {
                                    stBuild.append("FREQ=").append(cur_db.getString(3)).append("\n");
                                }
                                stBuild.append("POSN.LAT=").append(cur_db.getDouble(6)).append("\n");
                                stBuild.append("POSN.LON=").append(cur_db.getDouble(7)).append("\n");
                                stBuild.append("NAVAID_END\n\n");
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();
                        // The same database handle is reused for the airports query after the wps
                        // cursor was closed.
                        cur_db = db.rawQuery("SELECT * FROM airports", null);

                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", new File(al_files.get(st)).getName() + ": " + st_AP);
                            bundle.putInt("cur_1", st);
                            bundle.putInt("tot_1", al_files.size());
                            bundle.putInt("cur_2", 0);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        if (cur_db.moveToFirst()) {
                            do {
                                if (handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_2", cur_db.getPosition());
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                                // Airport columns used: 1 iD, 2 Name, 4 Lat, 5 Lon, 6 H, 7 Type, 8
                                // Usage, 9 Info, 10 Com. Town (3) and UTC (11) are not part of
                                // this format.
                                stBuild.append("ARPT_BEGIN\n");
                                stBuild.append("ID=").append(cur_db.getString(1)).append("\n");
                                stBuild.append("NAME=").append(cur_db.getString(2)).append("\n");
                                stBuild.append("TYPE=").append(cur_db.getString(7)).append("\n");
                                if (cur_db.getString(8).length() > 0) {
                                    stBuild.append("USAGE=").append(cur_db.getString(8)).append("\n");
                                }
                                if (cur_db.getString(9).length() > 0) {
                                    stBuild.append("INFO=").append(cur_db.getString(9)).append("\n");
                                }
                                stBuild.append("POSN.LAT=").append(cur_db.getDouble(4)).append("\n");
                                stBuild.append("POSN.LON=").append(cur_db.getDouble(5)).append("\n");
                                // H is rounded and tagged ELEV.UNITS=M, which makes addNavGPS_AP
                                // skip its F.toH step on re-import.
                                stBuild.append("ELEV=").append(Math.round(cur_db.getDouble(6))).append("\n");
                                stBuild.append("ELEV.UNITS=M\n");
                                // Com holds one channel per line, and each line becomes a numbered
                                // COM group. For example, "TWR: 118.100" as the second line gives
                                // COM2.TYPE=TWR and COM2.FREQ=118.100.
                                if (cur_db.getString(10).length() > 0) {
                                    String st_v[] = cur_db.getString(10).split("\n");
                                    for (n = 0; n < st_v.length; n++) {
                                        // Lazy match up to the first colon, so only the text
                                        // before it becomes the type. A line without a colon
                                        // produces no TYPE entry.
                                        Matcher matcher = Pattern.compile("(.+?):").matcher(st_v[n]);
                                        if (matcher.find()) {
                                            stBuild.append("COM").append(n + 1).append(".TYPE=").append(matcher.group(1)).append("\n");
                                        }
                                        // Takes the first run of three digits, optionally followed
                                        // by a dot and up to three more digits. A line without
                                        // such a run produces no FREQ entry.
                                        matcher = Pattern.compile("\\d\\d\\d\\.?\\d?\\d?\\d?").matcher(st_v[n]);
                                        if (matcher.find()) {
                                            stBuild.append("COM").append(n + 1).append(".FREQ=").append(matcher.group()).append("\n");
                                            stBuild.append("COM").append(n + 1).append("UNITS=M\n");
                                        }
                                    }
                                }
                                // st_v collects each runway end's Info column by row position,
                                // with null turned into an empty string, so the INFO lines below
                                // can look it up by the same index n.
                                String[] st_v = null;
                                Cursor cur_db1 = db.rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur_db.getString(0), null);
                                if (cur_db1.getCount() > 0) {
                                    st_v = new String[cur_db1.getCount()];
                                    // A fresh cursor starts before the first row, so moveToNext
                                    // visits every row, and getPosition gives array slots 0, 1, 2
                                    // and so on.
                                    while (cur_db1.moveToNext()) {
                                        st_v[cur_db1.getPosition()] = cur_db1.isNull(11) ? "" : cur_db1.getString(11);
                                    }
                                }
                                // n counts this airport's runway-end rows. Rows are paired in
                                // query order: the even row is the LO end and the next row is the
                                // HI end.
                                n = 0;
                                if (cur_db1.moveToFirst()) {
                                    do {
                                        // Pairing example: rows 0 and 1 become RWY1.LO and
                                        // RWY1.HI, and rows 2 and 3 become RWY2. Length comes only
                                        // from the even row's L column, and width is always
                                        // written as 50.
                                        if ((n & 1) == 0) {
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LEN=").append(cur_db1.getInt(6)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".WIDTH=50").append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".UNITS=M").append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".SURFACE=UNKNOWN");
                                            // Both ends' Info texts are written as INFO lines of
                                            // the same runway, using slot n for the even row and
                                            // slot n + 1 for the odd row when present.
                                            if (st_v != null) {
                                                if (n < st_v.length) {
                                                    stBuild.append("\nRWY").append((n / 2) + 1).append(".INFO=").append(st_v[n]).append(" ");
                                                }
                                                if (n + 1 < st_v.length) {
                                                    stBuild.append("RWY").append((n / 2) + 1).append(".INFO=").append(st_v[n + 1]);
                                                }
                                            }
                                            stBuild.append("\n");
                                            // rwy_ends columns used: 2 iD, 3 Lat, 4 Lon, 5 H, 6 L,
                                            // 8 MK, which goes out as MAG_HDG.
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.ID=").append(cur_db1.getString(2)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.MAG_HDG=").append(cur_db1.getInt(8)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.POSN.LAT=").append(cur_db1.getDouble(3)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.POSN.LON=").append(cur_db1.getDouble(4)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.ELEV=").append(cur_db1.getDouble(5)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".LO.ELEV.UNITS=M").append("\n");
                                            // A runway identifier containing R or L adds a PATTERN
                                            // line with that letter; one containing neither adds
                                            // none.
                                            if (cur_db1.getString(2).contains("R")) {
                                                stBuild.append("RWY").append((n / 2) + 1).append(".LO.PATTERN=R").append("\n");
                                            }
                                            if (cur_db1.getString(2).contains("L")) {
                                                stBuild.append("RWY").append((n / 2) + 1).append(".LO.PATTERN=L").append("\n");
                                            }
                                        } else {
                                            // Odd rows fill the HI end with the same per-end
                                            // fields as the LO end, without the length, width,
                                            // surface and info lines.
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.ID=").append(cur_db1.getString(2)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.MAG_HDG=").append(cur_db1.getInt(8)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.POSN.LAT=").append(cur_db1.getDouble(3)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.POSN.LON=").append(cur_db1.getDouble(4)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.ELEV=").append(cur_db1.getDouble(5)).append("\n");
                                            stBuild.append("RWY").append((n / 2) + 1).append(".HI.ELEV.UNITS=M").append("\n");
                                            if (cur_db1.getString(2).contains("R")) {
                                                stBuild.append("RWY").append((n / 2) + 1).append(".HI.PATTERN=R").append("\n");
                                            }
                                            if (cur_db1.getString(2).contains("L")) {
                                                stBuild.append("RWY").append((n / 2) + 1).append(".HI.PATTERN=L").append("\n");
                                            }
                                        }
                                        n++;
                                    } while (cur_db1.moveToNext());
                                }
                                cur_db1.close();
                                stBuild.append("ARPT_END\n\n");
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();
                    }
                    // Write failures end this export with one error line for the .txt name.
                    try {
                        Files.writeFile(IxsaVio.pathIxsaVio + "GPSMap/" + name_exp + ".txt", stBuild.toString());
                    } catch (IOException ignored) {
                        endString.append(name_exp).append(".txt").append(st_def).append(st_err).append("\n");
                        endLoad(endString.toString().trim());
                        return endString.toString().trim();
                    }
                    endString.append(name_exp).append(".txt").append(st_def).append(st_ok).append("\n");
                    endLoad(endString.toString().trim());
                    return endString.toString().trim();
                }
////////////////////////проект пронебо////////////
                case 0: { //pro
                    // Writes the block format that add_WP, add_AP and add_Area read back. For each
                    // file it writes all waypoints, then airports with their runway ends, then
                    // areas with their points.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < al_files.size(); i++) {
                        String st = al_files.get(i);
                        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(st, null);
                        Cursor cur_db = db.rawQuery("SELECT * FROM wps", null);
                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", new File(st).getName() + ": " + st_WP);
                            bundle.putInt("cur_1", i);
                            bundle.putInt("tot_1", al_files.size());
                            bundle.putInt("cur_2", 0);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        if (cur_db.moveToFirst()) {
                            do {
                                if (handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_2", cur_db.getPosition());
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                                // ID and Freq lines appear only when non-empty, matching the
                                // optional keys in add_WP.
                                sb.append("WP_BEG\nName=").append(cur_db.getString(1)).append("\n");
                                if (cur_db.getString(2).length() > 0) {
                                    sb.append("ID=").append(cur_db.getString(2)).append("\n");
                                }
                                sb.append("Type=").append(cur_db.getString(4)).append("\n").append("Usage=").append(cur_db.getString(5)).append("\n");
                                if (cur_db.getString(3).length() > 0) {
                                    sb.append("Freq=").append(cur_db.getString(3)).append("\n");
                                }
                                // GP is written as "Lat Lon" separated by a space, the text add_WP
                                // passes to F.parseGP.
                                sb.append("H=").append(cur_db.getDouble(8)).append("\n").append("GP=").append(cur_db.getDouble(6)).append(" ").append(cur_db.getDouble(7)).append("\n\n");
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();
                        cur_db = db.rawQuery("SELECT * FROM airports", null);

                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", new File(st).getName() + ": " + st_AP);
                            bundle.putInt("cur_1", i);
                            bundle.putInt("tot_1", al_files.size());
                            bundle.putInt("cur_2", 0);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        if (cur_db.moveToFirst()) {
                            do {
                                if (handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_2", cur_db.getPosition());
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                                // Type is column 7 and Usage column 8 of airports. Usage and Info
                                // below are written only when non-empty.
                                sb.append("AP_BEG\n").append("ID=").append(cur_db.getString(1)).append("\n").append("Name=").append(cur_db.getString(2)).append("\n").append("Town=").append(cur_db.getString(3)).append("\n").append("Type=").append(cur_db.getString(7)).append("\n");
                                if (cur_db.getString(8).length() > 0) {
                                    sb.append("Usage=").append(cur_db.getString(8)).append("\n");
                                }
                                if (cur_db.getString(9).length() > 0) {
                                    sb.append("Info=").append(cur_db.getString(9)).append("\n");
                                }
                                sb.append("GP=").append(cur_db.getDouble(4)).append(" ").append(cur_db.getDouble(5)).append("\n");
                                sb.append("H=").append(cur_db.getDouble(6)).append("\n");
                                // Runway ends are numbered RWE1, RWE2 and so on per airport in
                                // query order. add_AP turns that number minus one into the RWEs
                                // slot.
                                Cursor cur_db1 = db.rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur_db.getString(0), null);
                                n = 1;
                                StringBuilder rwys = new StringBuilder();
                                if (cur_db1.moveToFirst()) {
                                    do {
                                        // Non-empty runway Info texts are joined by newlines into
                                        // rwys, which is written once after all RWE lines as the
                                        // RWYs entry.
                                        if (!cur_db1.isNull(11) && cur_db1.getString(11).length() > 0) {
                                            if (rwys.length() > 0) {
                                                rwys.append("\n");
                                            }
                                            rwys.append(cur_db1.getString(11));
                                        }
                                        // Eight lines per end: ID, GP as "Lat Lon", H, L, UNG,
                                        // mTRK from MK, tTRK from IK, and dL. add_AP reads all of
                                        // these back except UNG.
                                        sb.append("RWE").append(n).append(".ID=").append(cur_db1.getString(2)).append("\n").append("RWE").append(n).append(".GP=").append(cur_db1.getDouble(3)).append(" ").append(cur_db1.getDouble(4)).append("\n").append("RWE").append(n).append(".H=").append(cur_db1.getDouble(5)).append("\n").append("RWE").append(n).append(".L=").append(cur_db1.getDouble(6)).append("\n").append("RWE").append(n).append(".UNG=").append(cur_db1.getString(7)).append("\n").append("RWE").append(n).append(".mTRK=").append(cur_db1.getString(8)).append("\n").append("RWE").append(n).append(".tTRK=").append(cur_db1.getDouble(9)).append("\n").append("RWE").append(n).append(".dL=").append(cur_db1.getString(10)).append("\n");
                                        n++;
                                    } while (cur_db1.moveToNext());
                                }
                                cur_db1.close();
                                // Com and UTC are optional lines, written only when their columns
                                // are non-empty.
                                if (cur_db.getString(10).length() > 0) {
                                    sb.append("Com=").append(cur_db.getString(10)).append("\n");
                                }
                                if (rwys.length() > 0) {
                                    sb.append("RWYs=").append(rwys).append("\n");
                                }
                                if (cur_db.getString(11).length() > 0) {
                                    sb.append("UTC=").append(cur_db.getString(11)).append("\n");
                                }
                                sb.append("\n");
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();
                        // Areas close the section for each file; the block of one area ends with
                        // its last GP point line.
                        cur_db = db.rawQuery("SELECT * FROM areas", null);

                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", new File(st).getName() + ": " + st_Area);
                            bundle.putInt("cur_1", i);
                            bundle.putInt("tot_1", al_files.size());
                            bundle.putInt("cur_2", 0);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        if (cur_db.moveToFirst()) {
                            do {
                                if (handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_2", cur_db.getPosition());
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                                // Area columns used: 1 Name, 2 Type, 3 Info, 4 and 5 the label
                                // point, 6 width, 7 color.
                                sb.append("AREA_BEG\n").append("Name=").append(cur_db.getString(1)).append("\n").append("Type=").append(cur_db.getString(2)).append("\n");
                                if (cur_db.getString(3).length() > 0) {
                                    sb.append("Info=").append(cur_db.getString(3)).append("\n");
                                }
                                // GP.Name carries the area's own label point. add_Area reads it
                                // into area.GP instead of averaging the outline.
                                sb.append("GP.Name=").append(cur_db.getDouble(4)).append(" ").append(cur_db.getDouble(5)).append("\n");
                                sb.append("Width=").append(cur_db.getString(6)).append("\n");
                                // The color int is written as uppercase hex after #. For example,
                                // 0xFF3366CC gives #FF3366CC, which add_Area passes to
                                // Color.parseColor.
                                sb.append("Color=").append("#").append(Integer.toHexString(cur_db.getInt(7)).toUpperCase()).append("\n");
                                // Each point row (Lat in column 2, Lon in column 3) becomes a GP
                                // line. add_Area joins these into the outline in file order.
                                Cursor cur_db1 = db.rawQuery("SELECT * FROM areas_points WHERE id_area = " + cur_db.getString(0), null);
                                if (cur_db1.moveToFirst()) {
                                    do {
                                        sb.append("GP=").append(cur_db1.getDouble(2)).append(" ").append(cur_db1.getDouble(3)).append("\n");
                                    } while (cur_db1.moveToNext());
                                }
                                cur_db1.close();
                            } while (cur_db.moveToNext());
                        }
                        cur_db.close();

                    }
                    // One output file holds every selected database, so a write failure reports
                    // only this name.
                    try {
                        Files.writeFile(IxsaVio.pathIxsaVio + "GPSMap/" + name_exp + ".txt", sb.toString());
                    } catch (IOException ignored) {
                        endString.append(name_exp).append(".txt").append(st_def).append(st_err).append("\n");
                        endLoad(endString.toString().trim());
                        return endString.toString().trim();
                    }
                    endString.append(name_exp).append(".txt").append(st_def).append(st_ok).append("\n");
                    endLoad(endString.toString().trim());
                    return endString.toString().trim();
                }
//////////////////////////Обменный формат навигационных точек//////
                case 3: { //kml
                    // Builds the whole KML document in memory with an XmlSerializer over a
                    // StringWriter and writes it once at the end. Three Folders follow in fixed
                    // order: Waypoints, Airports and Areas.
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    File file;
                    try {
                        // The GPSMap folder is created if needed. If it cannot be created, the
                        // export ends before any database is read.
                        file = new File(IxsaVio.pathIxsaVio + "GPSMap/" + name_exp + ".kml");
                        if (!file.getParentFile().exists()) {
                            if (!file.getParentFile().mkdirs()) {
                                endString.append(name_exp).append(".kml").append(st_def).append(st_err).append("\n");
                                endLoad(endString.toString().trim());
                                return endString.toString().trim();
                            }
                        }
                        serializer.setOutput(writer);
                        serializer.startDocument("UTF-8", true);
                        // flush pushes the serializer's pending output into writer before the
                        // hand-written newline and tabs. Without it, the indentation would land
                        // before text the serializer still holds.
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "kml");
                        // The namespace and creator attributes go on the root kml element; creator
                        // is the app's version string.
                        serializer.attribute("", "xmlns", "http://earth.google.com/kml/2.2");
                        serializer.attribute("", "creator", IxsaVio.version);
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "Document");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "name");
                        serializer.text("Export from PND files");
                        serializer.endTag("", "name");
                        serializer.flush();
                        // The styles asset text is pasted raw after the document name. The
                        // styleUrl values below (#wpt_..., #ap_..., #vpp) only resolve if that
                        // pasted text defines matching style ids.
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()) + st_kml_styles);
                        /////Waipoints
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        // Waypoints from every database go into this first Folder.
                        serializer.startTag("", "Folder");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "name");
                        serializer.text("Waypoints");
                        serializer.endTag("", "name");
                        //////Загружаем все WP из всех файлов пнд
                        for (int i = 0; i < al_files.size(); i++) {
                            String st = al_files.get(i);
                            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(st, null);
                            Cursor cur_db = db.rawQuery("SELECT * FROM wps", null);
                            if (handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("msg", new File(st).getName() + ": " + st_WP);
                                bundle.putInt("cur_1", i);
                                bundle.putInt("tot_1", al_files.size());
                                bundle.putInt("cur_2", 0);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                            if (cur_db.moveToFirst()) {
                                do {
                                    if (handler != null) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        bundle.putInt("cur_2", cur_db.getPosition());
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                    // The description is the same key=value text that add_WP
                                    // parses. A later KML import of this file can therefore
                                    // rebuild the waypoint from the description alone.
                                    StringBuilder stBuild = new StringBuilder();
                                    stBuild.append("Name=").append(cur_db.getString(1)).append("\n");
                                    if (cur_db.getString(2).length() > 0) {
                                        stBuild.append("ID=").append(cur_db.getString(2)).append("\n");
                                    }
                                    stBuild.append("Type=").append(cur_db.getString(4)).append("\n");
                                    stBuild.append("Usage=").append(cur_db.getString(5)).append("\n");
                                    if (cur_db.getString(3).length() > 0) {
                                        stBuild.append("Freq=").append(cur_db.getString(3)).append("\n");
                                    }
                                    stBuild.append("H=").append(cur_db.getDouble(8)).append("\n");
                                    stBuild.append("GP=").append(cur_db.getDouble(6)).append(" ").append(cur_db.getDouble(7));
                                    // стиль значка по типу точки
                                    StringBuilder stStyle = new StringBuilder("#wpt_user.png");
                                    // The upper-cased type selects the style id. Each comparison
                                    // is independent, and because the listed types are distinct,
                                    // at most one replaces the default. For example, "vor-dme"
                                    // gives #wpt_vor_dme, and an unlisted type keeps
                                    // #wpt_user.png.
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("FIX")) {
                                        stStyle = new StringBuilder("#wpt_fix");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("FIX-NR")) {
                                        stStyle = new StringBuilder("#wpt_fix_nr");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("NDB")) {
                                        stStyle = new StringBuilder("#wpt_ndb");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("NDB-DME")) {
                                        stStyle = new StringBuilder("#wpt_ndb_dme");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("VOR")) {
                                        stStyle = new StringBuilder("#wpt_vor");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("DME")) {
                                        stStyle = new StringBuilder("#wpt_dme");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("VOR-DME")) {
                                        stStyle = new StringBuilder("#wpt_vor_dme");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("OPRM")) {
                                        stStyle = new StringBuilder("#wpt_oprm");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("OPRS")) {
                                        stStyle = new StringBuilder("#wpt_oprs");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("RSBN")) {
                                        stStyle = new StringBuilder("#wpt_rsbn");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("RNAV")) {
                                        stStyle = new StringBuilder("#wpt_rnav");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("RNAV-NR")) {
                                        stStyle = new StringBuilder("#wpt_rnav_nr");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("WPT")) {
                                        stStyle = new StringBuilder("#wpt_wpt");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TWPT")) {
                                        stStyle = new StringBuilder("#wpt_twpt");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TACAN")) {
                                        stStyle = new StringBuilder("#wpt_tacan");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("VORTAC")) {
                                        stStyle = new StringBuilder("#wpt_vortac");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("OBST")) {
                                        stStyle = new StringBuilder("#wpt_obst");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("OBST-LT")) {
                                        stStyle = new StringBuilder("#wpt_wps/obst_lt");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("DESANT")) {
                                        stStyle = new StringBuilder("#wpt_desant");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TARGET")) {
                                        stStyle = new StringBuilder("#wpt_target");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-L")) {
                                        stStyle = new StringBuilder("#wpt_town_l");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-M")) {
                                        stStyle = new StringBuilder("#wpt_town_m");
                                    }
                                    if (cur_db.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-S")) {
                                        stStyle = new StringBuilder("#wpt_town_s");
                                    }
                                    // Each waypoint becomes one Placemark with name, description,
                                    // styleUrl and a Point.
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "Placemark");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "name");
                                    serializer.text(cur_db.getString(1));
                                    serializer.endTag("", "name");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "description");
                                    serializer.text(stBuild.toString().trim());
                                    serializer.endTag("", "description");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "styleUrl");
                                    serializer.text(stStyle.toString());
                                    serializer.endTag("", "styleUrl");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "Point");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "coordinates");
                                    // KML coordinates are longitude,latitude,altitude, so column 7
                                    // comes before column 6, and altitude is fixed at 0.
                                    serializer.text(cur_db.getDouble(7) + "," + cur_db.getDouble(6) + ",0");
                                    serializer.endTag("", "coordinates");
                                    serializer.flush();
                                    // Before endTag runs, getDepth still counts the element being
                                    // closed, so depth minus one is passed for the indentation of
                                    // its closing line.
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Point");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Placemark");
                                } while (cur_db.moveToNext());
                            }
                            cur_db.close();
                        }
                        // Closes the Waypoints folder after every database has been written.
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "Folder");
                        ///Airfield
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "Folder");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "name");
                        serializer.text("Airports");
                        serializer.endTag("", "name");
//////////грузим аэронавигационные данные/////////////////////////////
                        ArrayList<RWE> gpRwy = new ArrayList<>();
                        // gpRwy and stRwy are cleared for each airport. They hold that airport's
                        // runway ends and their descriptions in the same order, so index n pairs
                        // them when the runway Placemarks are written.
                        ArrayList<String> stRwy = new ArrayList<>();
                        // Walks the files the same way as the other sections, written as a while
                        // loop over br_ap.
                        int br_ap = 0;
                        while (br_ap < al_files.size()) {
                            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(al_files.get(br_ap), null);
                            Cursor cur_db = db.rawQuery("SELECT * FROM airports", null);
                            if (handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("msg", new File(al_files.get(br_ap)).getName() + ": " + st_AP);
                                bundle.putInt("cur_1", br_ap);
                                bundle.putInt("tot_1", al_files.size());
                                bundle.putInt("cur_2", 0);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                            if (cur_db.moveToFirst()) {
                                do {
                                    if (handler != null) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        bundle.putInt("cur_2", cur_db.getPosition());
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                    // Airport description in the key=value form that add_AP reads.
                                    // Town= is always present, which is how the KML import tells
                                    // an airport description apart from others.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("ID=").append(cur_db.getString(1)).append("\n");
                                    sb.append("Name=").append(cur_db.getString(2)).append("\n");
                                    sb.append("Town=").append(cur_db.getString(3)).append("\n");
                                    sb.append("Type=").append(cur_db.getString(7)).append("\n");
                                    if (cur_db.getString(8).length() > 0) {
                                        sb.append("Usage=").append(cur_db.getString(8)).append("\n");
                                    }
                                    if (cur_db.getString(9).length() > 0) {
                                        sb.append("Info=").append(cur_db.getString(9)).append("\n");
                                    }
                                    sb.append("GP=").append(cur_db.getDouble(4)).append(" ").append(cur_db.getDouble(5)).append("\n");
                                    sb.append("H=").append(cur_db.getDouble(6)).append("\n");
                                    // Com is split per line into COM1, COM2 and so on, appended
                                    // after UTC. An empty Com still yields one empty COM1 line.
                                    String[] st_v = cur_db.getString(10).split("\n");
                                    Cursor cur_db1 = db.rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur_db.getString(0), null);
                                    RWE rwy;
                                    // The lists are reused across airports, so they are emptied
                                    // before this airport's runway ends are added.
                                    gpRwy.clear();
                                    stRwy.clear();
                                    n = 1;
                                    if (cur_db1.moveToFirst()) {
                                        do {
                                            // Each row becomes an RWE for a runway Placemark: the
                                            // Placemark's name comes from iD and its position from
                                            // GP.
                                            rwy = new RWE();
                                            rwy.iD = cur_db1.getString(2);
                                            rwy.GP = new GeoPoint(cur_db1.getDouble(3), cur_db1.getDouble(4));
                                            rwy.H = cur_db1.getDouble(5);
                                            rwy.L = cur_db1.getInt(6);
                                            rwy.UNG = cur_db1.getString(7);
                                            rwy.MK = cur_db1.getInt(8);
                                            rwy.IK = cur_db1.getDouble(9);
                                            rwy.dL = cur_db1.getInt(10);
                                            StringBuilder stBuild = new StringBuilder();
                                            // The runway description uses RWEn keys. In a KML
                                            // import it therefore contains RWE and is appended to
                                            // the pending airport instead of being stored as a
                                            // waypoint.
                                            stBuild.append("RWE").append(n).append(".ID=").append(cur_db1.getString(2)).append("\n").append("RWE").append(n).append(".GP=").append(cur_db1.getDouble(3)).append(" ").append(cur_db1.getDouble(4)).append("\n").append("RWE").append(n).append(".H=").append(cur_db1.getDouble(5)).append("\n").append("RWE").append(n).append(".L=").append(cur_db1.getDouble(6)).append("\n").append("RWE").append(n).append(".UNG=").append(cur_db1.getString(7)).append("\n").append("RWE").append(n).append(".mTRK=").append(cur_db1.getString(8)).append("\n").append("RWE").append(n).append(".tTRK=").append(cur_db1.getDouble(9)).append("\n").append("RWE").append(n).append(".dL=").append(cur_db1.getString(10)).append("\n");
                                            if (!cur_db1.isNull(11) && cur_db1.getString(11).length() > 0) {
                                                stBuild.append("RWE").append(n).append(".Info=").append(cur_db1.getString(11));
                                            }
                                            gpRwy.add(rwy);
                                            stRwy.add(stBuild.toString().trim());
                                            n++;
                                        } while (cur_db1.moveToNext());
                                    }
                                    cur_db1.close();
                                    // UTC is always written here, unlike the block export, where
                                    // it is optional.
                                    sb.append("UTC=").append(cur_db.getString(11)).append("\n");
                                    for (n = 0; n < st_v.length; n++) {
                                        sb.append("COM").append(n + 1).append("=").append(st_v[n]).append("\n");
                                    }
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "Placemark");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "name");
                                    serializer.text(cur_db.getString(1));
                                    serializer.endTag("", "name");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "description");
                                    serializer.text(sb.toString().trim());
                                    serializer.endTag("", "description");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "styleUrl");
                                    // The style comes from get_Icon_AP, using Type (column 7) and
                                    // Usage (column 8).
                                    serializer.text(get_Icon_AP(cur_db.getString(7), cur_db.getString(8)));
                                    serializer.endTag("", "styleUrl");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "Point");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "coordinates");
                                    serializer.text(cur_db.getDouble(5) + "," + cur_db.getDouble(4) + ",0");
                                    serializer.endTag("", "coordinates");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Point");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Placemark");
                                    // Each runway end gets its own Placemark right after its
                                    // airport's Placemark. This is the order the KML importer
                                    // relies on: airport first, then its RWE descriptions.
                                    for (n = 0; n < gpRwy.size(); n++) {
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "Placemark");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "name");
                                        serializer.text(gpRwy.get(n).iD);
                                        serializer.endTag("", "name");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "description");
                                        serializer.text(stRwy.get(n));
                                        serializer.endTag("", "description");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "styleUrl");
                                        // All runway ends share the #vpp style.
                                        serializer.text("#vpp");
                                        serializer.endTag("", "styleUrl");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "Point");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                        serializer.startTag("", "coordinates");
                                        serializer.text(gpRwy.get(n).GP.getLongitude() + "," + gpRwy.get(n).GP.getLatitude() + ",0");
                                        serializer.endTag("", "coordinates");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                        serializer.endTag("", "Point");
                                        serializer.flush();
                                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                        serializer.endTag("", "Placemark");
                                    }
                                } while (cur_db.moveToNext());
                            }
                            cur_db.close();
                            br_ap++;
                        }
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "Folder");
                        ///////Own Area
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "Folder");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "name");
                        serializer.text("Areas");
                        serializer.endTag("", "name");
                        // Outline buffer reused across areas and filled from areas_points.
                        ArrayList<GeoPoint> gpPoints = new ArrayList<>();
                        for (int i = 0; i < al_files.size(); i++) {
                            String st = al_files.get(i);
                            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(st, null);
                            Cursor cur_db = db.rawQuery("SELECT * FROM areas", null);
                            if (handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("msg", new File(st).getName() + ": " + st_Area);
                                bundle.putInt("cur_1", i);
                                bundle.putInt("tot_1", al_files.size());
                                bundle.putInt("cur_2", 0);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                            if (cur_db.moveToFirst()) {
                                do {
                                    if (handler != null) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        bundle.putInt("cur_2", cur_db.getPosition());
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Name=").append(cur_db.getString(1)).append("\n").append("Type=").append(cur_db.getString(2)).append("\n");
                                    if (cur_db.getString(3).length() > 0) {
                                        sb.append("Info=").append(cur_db.getString(3)).append("\n");
                                    }
                                    sb.append("GP.Name=").append(cur_db.getDouble(4)).append(" ").append(cur_db.getDouble(5)).append("\n");
                                    // Outline points come from this area's areas_points rows, with
                                    // Lat in column 2 and Lon in column 3.
                                    Cursor cur_db1 = db.rawQuery("SELECT * FROM areas_points WHERE id_area = " + cur_db.getString(0), null);
                                    if (cur_db1.moveToFirst()) {
                                        gpPoints.clear();
                                        do {
                                            gpPoints.add(new GeoPoint(cur_db1.getDouble(2), cur_db1.getDouble(3)));
                                        } while (cur_db1.moveToNext());
                                    }
                                    cur_db1.close();
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "Placemark");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "name");
                                    serializer.text(cur_db.getString(1));
                                    serializer.endTag("", "name");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "description");
                                    serializer.text(sb.toString().trim());
                                    serializer.endTag("", "description");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    // An inline Style carries the area's own line color and width
                                    // instead of a shared styleUrl.
                                    serializer.startTag("", "Style");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "LineStyle");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "color");
                                    // Takes Integer.toHexString of the ARGB int, drops its first
                                    // two characters and puts a fixed ff in front. For example,
                                    // 0xFF3366CC gives ff3366cc, then "ff" + "3366cc".
                                    serializer.text("ff" + Integer.toHexString(cur_db.getInt(7)).substring(2));
                                    serializer.endTag("", "color");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "width");
                                    // The stored width is halved with integer division, so 7
                                    // becomes 3. kml_check_Placemark maps 3 back to 3 * 2 + 1 = 7.
                                    serializer.text(String.valueOf(cur_db.getInt(6) / 2));
                                    serializer.endTag("", "width");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "LineStyle");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Style");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "LineString");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "coordinates");
                                    // sb is reused to build the space-separated lon,lat,0 list
                                    // once the description has been written.
                                    sb.delete(0, sb.length());
                                    for (n = 0; n < gpPoints.size(); n++) {
                                        sb.append(gpPoints.get(n).getLongitude()).append(",").append(gpPoints.get(n).getLatitude()).append(",0 ");
                                    }
                                    serializer.text(sb.toString().trim());
                                    serializer.endTag("", "coordinates");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "LineString");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "Placemark");
                                } while (cur_db.moveToNext());
                            }
                            cur_db.close();
                        }
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "Folder");

                        // Document and kml are closed in reverse order of opening, each indented
                        // from the depth minus one.
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "Document");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "kml");
                        serializer.endDocument();
                        // The file is written only after the whole document is built, so nothing
                        // reaches disk before the document is complete.
                        Files.writeFile(file, writer.toString());
                    } catch (Exception ignored) {
                        // Any exception while building or writing, including database errors, ends
                        // the KML export with one error line.
                        endString.append(name_exp).append(".kml").append(st_def).append(st_err).append("\n");
                        endLoad(endString.toString().trim());
                        return endString.toString().trim();
                    }
                    endString.append(name_exp).append(".kml").append(st_def).append(st_ok).append("\n");
                    endLoad(endString.toString().trim());
                    return endString.toString().trim();
                }
//////////////////Обменный формат путевых точек//////////
                case 4: { //gpx
                    // The GPX export holds only waypoints, one wpt element per wps row of every
                    // database, serialized in memory and written once.
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    try {
                        serializer.setOutput(writer);
                        serializer.startDocument("UTF-8", true);
                        serializer.flush();
                        writer.write("\r\n");
                        serializer.startTag("", "gpx");
                        // Root element with the GPX 1.1 namespace and a creator built from the app
                        // version.
                        serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
                        serializer.attribute("", "creator", IxsaVio.version + " - http://app-site.example/home.htm");
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                        serializer.startTag("", "name");
                        serializer.text(name_exp);
                        serializer.endTag("", "name");
                        // Per-file progress mirrors the other exports, only the message text is
                        // assembled in a separate builder.
                        for (int i = 0; i < al_files.size(); i++) {
                            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null);
                            Cursor cur_db = db.rawQuery("SELECT * FROM wps", null);
                            if (handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                StringBuilder stBuild = new StringBuilder();
                                stBuild.append(new File(al_files.get(i)).getName()).append(": ").append(st_WP);
                                bundle.putString("msg", stBuild.toString());
                                bundle.putInt("cur_1", i);
                                bundle.putInt("tot_1", al_files.size());
                                bundle.putInt("cur_2", 0);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                            if (cur_db.moveToFirst()) {
                                do {
                                    if (handler != null) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        bundle.putInt("cur_2", cur_db.getPosition());
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    }
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "wpt");
                                    // lat and lon are attributes of wpt, passed through F.Round
                                    // first. gpx_check_and_add_Obj reads them back with
                                    // getNamedItem.
                                    serializer.attribute("", "lat", "" + F.Round(cur_db.getDouble(6), 100000000));
                                    serializer.attribute("", "lon", "" + F.Round(cur_db.getDouble(7), 100000000));
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "name");
                                    serializer.text(cur_db.getString(1));
                                    serializer.endTag("", "name");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    // id, type, usage and freq are not standard GPX children.
                                    // gpx_check_and_add_Obj reads them by name prefix, so these
                                    // values survive a re-import into this app.
                                    serializer.startTag("", "id");
                                    serializer.text(cur_db.getString(2));
                                    serializer.endTag("", "id");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "type");
                                    serializer.text(cur_db.getString(4));
                                    serializer.endTag("", "type");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "usage");
                                    serializer.text(cur_db.getString(5));
                                    serializer.endTag("", "usage");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "freq");
                                    serializer.text(cur_db.getString(3));
                                    serializer.endTag("", "freq");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth()));
                                    serializer.startTag("", "ele");
                                    // ele holds the raw H column text; the importer rounds it
                                    // after Float.parseFloat.
                                    serializer.text(cur_db.getString(8));
                                    serializer.endTag("", "ele");
                                    serializer.flush();
                                    writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                                    serializer.endTag("", "wpt");
                                } while (cur_db.moveToNext());
                            }
                            cur_db.close();
                        }
                        serializer.flush();
                        writer.write("\r\n" + Files.getTab(serializer.getDepth() - 1));
                        serializer.endTag("", "gpx");
                        serializer.endDocument();
                        // The .gpx file is written only after the serializer has finished the
                        // document.
                        Files.writeFile(new File(IxsaVio.pathIxsaVio + "GPSMap/" + name_exp + ".gpx"), writer.toString());
                    } catch (Exception ignored) {
                        endString.append(name_exp).append(".gpx").append(st_def).append(st_err).append("\n");
                        endLoad(endString.toString().trim());
                        return endString.toString().trim();
                    }
                    endString.append(name_exp).append(".gpx").append(st_def).append(st_ok).append("\n");
                    endLoad(endString.toString().trim());
                    return endString.toString().trim();
                }
            }
            // Reached only for a type_exp outside 0 to 4, and returns an empty status.
            endLoad(endString.toString().trim());
            return endString.toString().trim();
        }
////////////////////////////////////импорт данных в ПНД из др форматов/////////////////////////////////////////////////////////////////
        else if (bo_import) {
            // Wraps each path in a File. With an empty list, no database is created and st_empty
            // is returned.
            File[] al_file = new File[al_files.size()];
            for (int st = 0; st < al_files.size(); st++) {
                al_file[st] = new File(al_files.get(st));
            }
            if (al_file.length < 1) {
                endLoad(st_empty);
                return st_empty;
            }
            // createDB empties every table of the target, so an import always replaces the
            // previous contents of name_pnd rather than adding to them.
            db_txt = createDB(IxsaVio.pathIxsaVio + "GPSMap/" + name_pnd);
            // All inserts from all files run inside this one transaction, which is committed after
            // the last file.
            db_txt.beginTransaction();
            als_Obj = new ArrayList<>();
            for (int i = 0; i < al_file.length; i++) {
                // Outer progress: file i of al_file.length, labelled with the file name.
                if (handler != null) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    bundle.putString("msg", al_file[i].getName());
                    bundle.putInt("cur_1", i);
                    bundle.putInt("tot_1", al_file.length);
                    bundle.putInt("cur_2", 0);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                // Resets the block buffer and the inner progress count for each file.
                als_Obj.clear();
                cur_2 = 0;
                // Text files may hold either the NAVAID/ARPT format or the block format. Both are
                // collected line by line and split at their begin markers.
                if (al_file[i].getName().endsWith(".txt")) {
                    try {
                        BufferedReader txt_reader = new BufferedReader(new FileReader(al_file[i]));
                        String stLine;
                        while ((stLine = txt_reader.readLine()) != null) {
                            // A begin marker closes the block collected so far, and the marker
                            // line itself is then added as the first line of the next block.
                            if (stLine.contains("ARPT_BEGIN") || stLine.contains("NAVAID_BEGIN") || stLine.contains("AP_BEG") || stLine.contains("WP_BEG") || stLine.contains("AREA_BEG")) {
                                // Only a buffer of more than one line is handed on. With a single
                                // line, the new marker is appended behind it, and both stay in one
                                // block that is classified by its first line.
                                if (als_Obj.size() > 1) {
                                    try {
                                        txt_check_and_add_Obj();
                                    } catch (Exception ignored) {
                                        // A block that throws is appended to error_import.log
                                        // under IxsaVio.pathIxsaVio and adds an error line for the
                                        // file. Reading then continues with the next block.
                                        Files.writeFile(new File(IxsaVio.pathIxsaVio, "error_import.log"), als_Obj.toString() + "\n\n", true);
                                        endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                                        als_Obj.clear();
                                    }
                                }
                            }
                            // Every line, markers included, joins the current block.
                            als_Obj.add(stLine);
                        }
                        // The last block has no following marker, so it is flushed after end of
                        // file, here even when it has a single line.
                        if (als_Obj.size() > 0) {
                            try {
                                txt_check_and_add_Obj();
                            } catch (Exception ignored) {
                                Files.writeFile(new File(IxsaVio.pathIxsaVio, "error_import.log"), als_Obj.toString() + "\n\n", true);
                                endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                                als_Obj.clear();
                            }
                        }
                        txt_reader.close();
                        // The OK line is added whenever reading completes, so a file with failed
                        // blocks gets both an error line and an OK line.
                        endString.append(al_file[i].getName()).append(st_def).append(st_ok).append("\n");
                    } catch (IOException ignored) {
                        endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                    }
                }
//////////////////////////////////////ozi//////////////////////////
                if (al_file[i].getName().endsWith(".wpt")) {
                    try {
                        // Read in Cp1251, the charset the .wpt export writes.
                        BufferedReader wpt_reader = new BufferedReader(new InputStreamReader(new FileInputStream(al_file[i]), "Cp1251"));
                        String stLine;
                        while ((stLine = wpt_reader.readLine()) != null) {
                            // Every line, header lines included, goes to wpt_check_and_add_Obj,
                            // which drops lines without numeric coordinates.
                            wpt_check_and_add_Obj(stLine);
                        }
                        wpt_reader.close();
                        endString.append(al_file[i].getName()).append(st_def).append(st_ok).append("\n");
                    } catch (Exception ignored) {
                        endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                    }
                }
//////////////////////gpx//////////////////////////////////////////////////////////////
                if (al_file[i].getName().endsWith(".gpx")) {
                    try {
                        // The whole GPX file is parsed into a DOM tree before any point is stored.
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new FileInputStream(al_file[i]));
                        // Waypoints, route points and track points are all stored as plain
                        // waypoints, in that order. One failing point aborts the rest of the file,
                        // while points already inserted stay in the transaction.
                        NodeList list_wpt = doc.getElementsByTagName("wpt");
                        for (int st = 0; st < list_wpt.getLength(); st++) {
                            gpx_check_and_add_Obj(list_wpt.item(st));
                        }
                        list_wpt = doc.getElementsByTagName("rtept");
                        for (int st = 0; st < list_wpt.getLength(); st++) {
                            gpx_check_and_add_Obj(list_wpt.item(st));
                        }
                        list_wpt = doc.getElementsByTagName("trkpt");
                        for (int st = 0; st < list_wpt.getLength(); st++) {
                            gpx_check_and_add_Obj(list_wpt.item(st));
                        }
                        endString.append(al_file[i].getName()).append(st_def).append(st_ok).append("\n");
                    } catch (Exception ignored) {
                        endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                    }
                }
//////////////////////////////////////////kml/////////////
                if (al_file[i].getName().endsWith(".kml")) {
                    try {
                        // KML is scanned as text, not parsed as XML. Lines are gathered into
                        // stBuild until it holds a full Placemark, which kml_check_Placemark turns
                        // into key=value lines.
                        BufferedReader bufr = new BufferedReader(new FileReader(al_file[i]));
                        String st;
                        StringBuilder stBuild = new StringBuilder();
                        st = bufr.readLine();
                        StringBuilder stBuild_eof = new StringBuilder();
                        // Skips everything before the first Placemark and keeps that line from the
                        // tag onwards.
                        while (st != null) {
                            if (st.contains("<Placemark")) {
                                stBuild.append(st.substring(st.indexOf("<Placemark")));
                                break;
                            }
                            st = bufr.readLine();
                        }
                        // From here on each line is appended. A line that opens a new Placemark
                        // contributes only the text before the tag, so the current buffer ends
                        // with the old Placemark.
                        st = bufr.readLine();
                        while (st != null) {
                            // A new Placemark tag on this line means the buffer gets only the text
                            // before it.
                            if (st.contains("<Placemark")) {
                                stBuild.append(st.substring(0, st.indexOf("<Placemark")));
                            } else {
                                stBuild.append(st).append("\n");
                            }
                            // A buffer holding both the opening and closing tag is complete and
                            // gets classified.
                            if (stBuild.indexOf("<Placemark") >= 0 && stBuild.indexOf("</Placemark>") >= 0) {
                                stBuild = new StringBuilder(kml_check_Placemark(stBuild.toString()));
                                if (!stBuild.toString().isEmpty()) {
                                    // Airport descriptions contain Town=. A new airport first
                                    // flushes any pending airport, then becomes pending itself so
                                    // the runway Placemarks that follow can join it.
                                    if (stBuild.toString().contains("Town=")) {
                                        if (stBuild_eof.length() > 0) {
                                            als_Obj.clear();
                                            stSplit = stBuild_eof.toString().split("\n");
                                            als_Obj.add("AP_BEG");
                                            als_Obj.addAll(Arrays.asList(stSplit));
                                            stBuild_eof.delete(0, stBuild_eof.length());
                                            txt_check_and_add_Obj();
                                        }
                                        stBuild_eof.append(stBuild.toString());
                                    } else if (stBuild.toString().contains("RWE") && stBuild_eof.length() > 0) {
                                        // Runway descriptions with RWE keys join the pending
                                        // airport after a newline. Without a pending airport they
                                        // fall through to the waypoint branch.
                                        stBuild_eof.append("\n").append(stBuild);
                                    } else if (stBuild.toString().contains("AREA_BEG")) {
                                        // An area first ends any pending airport, then is stored
                                        // on its own; its text already begins with AREA_BEG.
                                        if (stBuild_eof.length() > 0) {
                                            als_Obj.clear();
                                            stSplit = stBuild_eof.toString().split("\n");
                                            als_Obj.add("AP_BEG");
                                            als_Obj.addAll(Arrays.asList(stSplit));
                                            stBuild_eof.delete(0, stBuild_eof.length());
                                            txt_check_and_add_Obj();
                                        }
                                        als_Obj.clear();
                                        stSplit = stBuild.toString().split("\n");
                                        als_Obj.addAll(Arrays.asList(stSplit));
                                        txt_check_and_add_Obj();
                                    } else {
                                        // Anything else is a waypoint: any pending airport is
                                        // stored first, then this text behind a WP_BEG marker.
                                        if (stBuild_eof.length() > 0) {
                                            als_Obj.clear();
                                            stSplit = stBuild_eof.toString().split("\n");
                                            als_Obj.add("AP_BEG");
                                            als_Obj.addAll(Arrays.asList(stSplit));
                                            stBuild_eof.delete(0, stBuild_eof.length());
                                            txt_check_and_add_Obj();
                                        }
                                        als_Obj.clear();
                                        stSplit = stBuild.toString().split("\n");
                                        als_Obj.add("WP_BEG");
                                        als_Obj.addAll(Arrays.asList(stSplit));
                                        txt_check_and_add_Obj();
                                    }
                                }
                                // The next buffer starts at the new Placemark tag on this line. If
                                // the line only closed the old Placemark, a bare <Placemark> seed
                                // is used instead, so the next closing tag completes it.
                                stBuild.delete(0, stBuild.length());
                                if (st.contains("<Placemark")) {
                                    stBuild.append(st.substring(st.indexOf("<Placemark")));
                                } else {
                                    stBuild.append("<Placemark>");
                                }
                            }
                            st = bufr.readLine();
                        }
                        // An airport still pending at end of file is stored together with its
                        // runways.
                        if (stBuild_eof.length() > 0) {
                            als_Obj.clear();
                            stSplit = stBuild_eof.toString().split("\n");
                            als_Obj.add("AP_BEG");
                            als_Obj.addAll(Arrays.asList(stSplit));
                            stBuild_eof.delete(0, stBuild_eof.length());
                            txt_check_and_add_Obj();
                        }
                        bufr.close();
                        endString.append(al_file[i].getName()).append(st_def).append(st_ok).append("\n");
                    } catch (Exception ignored) {
                        endString.append(al_file[i].getName()).append(st_def).append(st_err).append("\n");
                    }
                }
            }
            // Commits everything, including blocks from files that reported errors, then closes
            // the target database.
            db_txt.setTransactionSuccessful();
            db_txt.endTransaction();
            db_txt.close();
            endLoad(endString.toString().trim());
            return endString.toString().trim();
        }
/////////////////команда - загрузить файлы нав карт/////////////
        else if (bo_nav) {
            // Lists only .pnd files in GPSMap, matching the extension case-insensitively.
            File[] file = new File(IxsaVio.pathIxsaVio + "GPSMap").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".pnd");
                }
            });
            // A missing or unreadable folder returns st_empty at once, which also skips the .pna
            // pass below.
            if (file == null) {
                endLoad(st_empty);
                return st_empty;
            }
            // Databases opened by an earlier run are closed before the shared list is refilled.
            if (gps_Map.nav_dbs == null) {
                gps_Map.nav_dbs = new ArrayList<>();
            } else {
                for (SQLiteDatabase db : gps_Map.nav_dbs) {
                    if (db != null) {
                        db.close();
                    }
                }
                gps_Map.nav_dbs.clear();
            }
            for (File f : file) {
                if (!f.isDirectory()) {
                    endString.append(f.getName()).append(st_def);
                    // Each non-directory file is opened, or created, as a database and added to
                    // gps_Map.nav_dbs; the status line reports the add result.
                    if (gps_Map.nav_dbs.add(SQLiteDatabase.openOrCreateDatabase(f.getPath(), null))) {
                        endString.append(st_ok).append("\n");
                    } else {
                        endString.append(st_err).append("\n");
                    }
                }
            }
/////////////////проверка файлов на старые версии/////////////////
            for (SQLiteDatabase db : gps_Map.nav_dbs) {
                // Upgrade pass: a table lacking a column of the current layout is rebuilt in
                // place. Probing one row is enough, because a SELECT * cursor knows the table's
                // column names even when no row is returned.
                Cursor cc = db.rawQuery("SELECT * FROM wps LIMIT 1", null);
                if (cc.getColumnIndex("Info") < 0) {
                    // wps is renamed, recreated with the current columns, emptied and its sequence
                    // reset, then refilled from the old table with the same _id values.
                    db.execSQL("ALTER TABLE wps RENAME TO wps_old;");
                    db.execSQL("create table if not exists wps (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Sign TEXT, " + "Freq TEXT, " + "Type TEXT, " + "Usage TEXT," + "Lat REAL, " + "Lon REAL, " + "H INTEGER, " + "Info TEXT, " + "show INTEGER);");
                    db.execSQL("delete from wps");
                    db.execSQL("delete from sqlite_sequence where name = 'wps'");
                    // Old column names map to new ones: iD to Sign, Lat1 to Lat and Lon1 to Lon.
                    // Info and show do not exist in the old table, so they are set to '' and 0
                    // afterwards.
                    db.execSQL("INSERT INTO wps(_id, Name, Sign, Freq, Type, Usage, Lat, Lon, H) SELECT _id, Name, iD, Freq, Type, Usage, Lat1, Lon1, H FROM wps_old;");
                    db.execSQL("UPDATE wps SET Info = '', show = 0;");
                    db.execSQL("DROP TABLE wps_old;");
                }
                // An rwy_ends table without Info marks the older layout, where runway texts lived
                // in airports.RWYs, so both tables are rebuilt together.
                cc = db.rawQuery("SELECT * FROM rwy_ends LIMIT 1", null);
                if (cc.getColumnIndex("Info") < 0) {
                    db.execSQL("ALTER TABLE rwy_ends RENAME TO rwy_ends_old;");
                    db.execSQL("create table if not exists rwy_ends (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id_ap INTEGER, " + "iD TEXT, " + "Lat REAL, " + "Lon REAL, " + "H REAL," + "L INTEGER, " + "UNG TEXT, " + "MK INTEGER, " + "IK REAL, " + "dL INTEGER, " + "Info TEXT);");
                    db.execSQL("delete from rwy_ends");
                    db.execSQL("delete from sqlite_sequence where name = 'rwy_ends'");
                    db.execSQL("CREATE INDEX IF NOT EXISTS rws ON rwy_ends (id_ap)");
                    db.execSQL("INSERT INTO rwy_ends(_id, id_ap, iD, Lat, Lon, H, L, UNG, MK, IK, dL) SELECT _id, id_ap, iD, Lat, Lon, H, L, UNG, MK, IK, dL FROM rwy_ends_old;");
                    db.execSQL("DROP TABLE rwy_ends_old;");

                    // airports is rebuilt without RWYs. The old table is kept until its RWYs texts
                    // have been moved into rwy_ends.Info.
                    db.execSQL("ALTER TABLE airports RENAME TO airports_old;");
                    db.execSQL("create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "iD TEXT, " + "Name TEXT, " + "Town TEXT, " + "Lat REAL, " + "Lon REAL, " + "H INTEGER, " + "Type TEXT, " + "Usage TEXT, " + "Info TEXT, " + "Com TEXT, " + "UTC TEXT, " + "show INTEGER, " + "lat_max REAL, " + "lat_min REAL, " + "lon_max REAL, " + "lon_min REAL);");
                    db.execSQL("delete from airports");
                    db.execSQL("delete from sqlite_sequence where name = 'airports'");
                    db.execSQL("INSERT INTO airports(_id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, lat_max, lat_min, lon_max, lon_min) SELECT _id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, lat_max, lat_min, lon_max, lon_min FROM airports_old;");
                    // RWYs lines are matched to runway ends by order: line k goes to the airport's
                    // k-th rwy_ends row. For example, a two-line RWYs value with two ends gives
                    // the first end line one and the second end line two.
                    cc = db.rawQuery("SELECT _id, RWYs FROM airports_old", null);
                    if (cc.moveToFirst()) {
                        do {
                            String[] st_v = cc.getString(1).split("\n");
                            if (st_v.length < 1) {
                                continue;
                            }
                            Cursor cur_id = db.rawQuery("SELECT _id FROM rwy_ends WHERE id_ap = " + cc.getString(0), null);
                            String[] stRWYId = new String[cur_id.getCount()];
                            // Airports with fewer runway ends than RWYs lines are left out, so
                            // their ends keep a null Info.
                            if (stRWYId.length < st_v.length) {
                                continue;
                            }
                            if (cur_id.moveToFirst()) {
                                do {
                                    stRWYId[cur_id.getPosition()] = cur_id.getString(0);
                                } while (cur_id.moveToNext());
                            }
                            ContentValues cv = new ContentValues();
                            for (int i = 0; i < st_v.length; i++) {
                                cv.clear();
                                cv.put("Info", st_v[i]);
                                // Each runway end is updated by its own _id, taken from the same
                                // ordered query.
                                db.update("rwy_ends", cv, "_id = " + stRWYId[i], null);
                            }
                            cur_id.close();
                        } while (cc.moveToNext());
                    }
                    // show is reset to 0 for every migrated airport.
                    db.execSQL("UPDATE airports SET show = 0;");
                    db.execSQL("DROP TABLE airports_old;");
                }
                // An areas table without show is the older layout; it is copied across and show is
                // set to 0 for all rows.
                cc = db.rawQuery("SELECT * FROM areas LIMIT 1", null);
                if (cc.getColumnIndex("show") < 0) {
                    db.execSQL("ALTER TABLE areas RENAME TO areas_old;");
                    db.execSQL("create table if not exists areas (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Type TEXT, " + "Info TEXT, " + "Lat REAL, " + "Lon REAL," + "width INTEGER, " + "color INTEGER, " + "show INTEGER, " + "lat_max REAL, " + "lat_min REAL, " + "lon_max REAL, " + "lon_min REAL);");
                    db.execSQL("delete from areas");
                    db.execSQL("delete from sqlite_sequence where name = 'areas'");
                    db.execSQL("INSERT INTO areas(_id, Name, Type, Info, Lat, Lon, width, color, lat_max, lat_min, lon_max, lon_min) SELECT _id, Name, Type, Info, Lat, Lon, width, color, lat_max, lat_min, lon_max, lon_min FROM areas_old;");
                    db.execSQL("UPDATE areas SET show = 0;");
                    db.execSQL("DROP TABLE areas_old;");
                }
                // SQLite adds a sqlite_sequence row for aws only after the first insert into it,
                // so this branch also runs for an existing aws table that was never filled. CREATE
                // IF NOT EXISTS keeps an existing table.
                cc = db.rawQuery("SELECT * FROM sqlite_sequence WHERE name = 'aws'", null);
                if (cc.getCount() < 1) {
                    db.execSQL("create table if not exists aws (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Type INTEGER, " + "Usage TEXT, " + "Info TEXT, " + "P1 TEXT, " + "P2 TEXT, " + "Lat1 REAL, " + "Lon1 REAL, " + "Lat2 REAL, " + "Lon2 REAL, " + "color INTEGER, " + "width INTEGER, " + "show INTEGER" + ");");
                    db.execSQL("delete from aws");
                    db.execSQL("delete from sqlite_sequence where name = 'aws'");
                }
                cc = db.rawQuery("SELECT * FROM sqlite_sequence WHERE name = 'holds'", null);
                cc.getCount();
                cc.close();
            }
        }
        // Independent of the chain above. It runs after the .pnd pass or when bo_nav is false, and
        // never after an export or import, because both return earlier.
        if (bo_alt) {
            File[] f = new File(IxsaVio.pathIxsaVio + "GPSMap").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".pna");
                }
            });
            // With no readable folder, st_empty is returned, and any .pnd status lines collected
            // so far are not reported.
            if (f == null) {
                endLoad(st_empty);
                return st_empty;
            }
            if (gps_Map.alt_dbs == null) {
                gps_Map.alt_dbs = new ArrayList<>();
            }
            // The list is emptied without closing anything, then refilled with one ALT per .pna
            // file.
            gps_Map.alt_dbs.clear();
            for (File file : f) {
                if (!file.isDirectory()) {
                    endString.append(file.getName()).append(st_def);
                    if (gps_Map.alt_dbs.add(new ALT(file))) {
                        endString.append(st_ok).append("\n");
                    } else {
                        endString.append(st_err).append("\n");
                    }
                }
            }
        }
        // Result of the folder scans: one status line per opened file.
        endLoad(endString.toString().trim());
        return endString.toString().trim();
    }

    /**
     * Hands the collected block to the parser that matches its first line, if that object kind is
     * enabled, then empties the block. The five marker texts are not substrings of each other, so
     * at most one parser runs.
     */
    private void txt_check_and_add_Obj() {
        String st = als_Obj.get(0);
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            // Pre-increment makes the first object report 1.
            bundle.putInt("cur_2", ++cur_2);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        if (st.contains("ARPT_BEGIN") && bo_AP) {
            addNavGPS_AP(als_Obj);
        }
        if (st.contains("NAVAID_BEGIN") && bo_WP) {
            addNavGPS_WP(als_Obj);
        }
        if (st.contains("AP_BEG") && bo_AP) {
            add_AP(als_Obj);
        }
        if (st.contains("WP_BEG") && bo_WP) {
            add_WP(als_Obj);
        }
        if (st.contains("AREA_BEG") && bo_Area) {
            add_Area(als_Obj);
        }
        als_Obj.clear();
    }

    /**
     * Parses one comma-separated .wpt line into a WP and inserts it, unless coordinates or name
     * are missing. The field indices mirror the .wpt export.
     */
    private void wpt_check_and_add_Obj(String st) {
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("cur_2", ++cur_2);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        String[] values = st.split(",");
        WP wp = new WP();
        // Lines with fewer than four fields or non-numeric coordinates, such as the header lines,
        // are dropped here.
        try {
            wp.GP = new GeoPoint(Double.parseDouble(values[2].trim()), Double.parseDouble(values[3].trim()));
        } catch (Exception ignored) {
            return;
        }
        // The name is used untrimmed. Exported names had commas replaced by dots, so they stay in
        // field 1.
        wp.Name = values[1];
        // Short lines with only number, name and coordinates get type FIX and usage BOTH.
        if (values.length < 5) {
            wp.Type = "FIX";
            wp.Usage = "BOTH";
        } else {
            // Field 14 is rounded into H, and values below 700 are stored as 0. A line with 5 to
            // 14 fields throws here, which ends the whole file with an error line.
            wp.H = Math.round(Float.parseFloat(values[14].trim()));
            if (wp.H < 700) {
                wp.H = 0;
            }
            // Field 10 is split on semicolons. Each part is matched case-insensitively by its key
            // prefix, and the text after = is stored; for example, ID=ABC sets Sign to ABC.
            String[] st_v = values[10].split(";");
            if (st_v.length > 0) {
                for (String aSt_v : st_v) {
                    if (aSt_v.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                        wp.Type = aSt_v.substring(aSt_v.indexOf("=") + 1);
                        continue;
                    }
                    if (aSt_v.toUpperCase(Locale.getDefault()).startsWith("USAGE")) {
                        wp.Usage = aSt_v.substring(aSt_v.indexOf("=") + 1);
                        continue;
                    }
                    if (aSt_v.toUpperCase(Locale.getDefault()).startsWith("FREQ")) {
                        wp.Freq = aSt_v.substring(aSt_v.indexOf("=") + 1);
                        continue;
                    }
                    if (aSt_v.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                        wp.Sign = aSt_v.substring(aSt_v.indexOf("=") + 1);
                    }
                }
            }
        }
        // Points with an empty name are not stored.
        if (wp.Name.length() < 1) {
            return;
        }
        add_WP_to_DB(db_txt, wp, -1);
    }

    /**
     * Builds a WP from a GPX point element. The lat and lon attributes are required, child
     * elements fill the other fields, and nameless points are not stored.
     */
    private void gpx_check_and_add_Obj(Node node) {
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("cur_2", ++cur_2);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        WP wp = new WP();
        // A missing lat or lon attribute throws, which aborts the caller's loop for the rest of
        // this file.
        wp.GP = new GeoPoint(Double.parseDouble(node.getAttributes().getNamedItem("lat").getNodeValue()), Double.parseDouble(node.getAttributes().getNamedItem("lon").getNodeValue()));
        NodeList nl = node.getChildNodes();
        for (int st = 0; st < nl.getLength(); st++) {
            // Child names are matched by prefix, so a child named idx would also fill Sign. An
            // empty element sets the field to an empty string through the caught exception.
            if (nl.item(st).getNodeName().startsWith("name")) {
                try {
                    wp.Name = nl.item(st).getFirstChild().getNodeValue();
                } catch (Exception ignored) {
                    wp.Name = "";
                }
            }
            if (nl.item(st).getNodeName().startsWith("id")) {
                try {
                    wp.Sign = nl.item(st).getFirstChild().getNodeValue();
                } catch (Exception ignored) {
                    wp.Sign = "";
                }
            }
            if (nl.item(st).getNodeName().startsWith("type")) {
                try {
                    wp.Type = nl.item(st).getFirstChild().getNodeValue();
                } catch (Exception ignored) {
                    wp.Type = "";
                }
            }
            if (nl.item(st).getNodeName().startsWith("usage")) {
                try {
                    wp.Usage = nl.item(st).getFirstChild().getNodeValue();
                } catch (Exception ignored) {
                    wp.Usage = "";
                }
            }
            if (nl.item(st).getNodeName().startsWith("freq")) {
                try {
                    wp.Freq = nl.item(st).getFirstChild().getNodeValue();
                } catch (Exception ignored) {
                    wp.Freq = "";
                }
            }
            // ele has no fallback: an empty or non-numeric value throws and ends this file's
            // import.
            if (nl.item(st).getNodeName().startsWith("ele")) {
                wp.H = Math.round(Float.parseFloat(nl.item(st).getFirstChild().getNodeValue()));
            }
        }
        if (wp.Name.length() < 1) {
            return;
        }
        add_WP_to_DB(db_txt, wp, -1);
    }

    /**
     * Turns one Placemark's raw text into key=value lines. A multi-point LineString or LinearRing
     * becomes an area block; a Point becomes a waypoint or keeps its stored description; a
     * Placemark without coordinates gives an empty string. For point results, the caller adds the
     * WP_BEG or AP_BEG marker.
     */
    private String kml_check_Placemark(String st) {
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("cur_2", ++cur_2);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        StringBuilder build = new StringBuilder();
        // DOTALL lets descriptions span several lines, and the lazy group stops at the first
        // closing tag.
        Pattern pat = Pattern.compile("<description>(.*?)</description>", Pattern.DOTALL);
        Matcher mat = pat.matcher(st);
        String st_d = "";
        if (mat.find()) {
            st_d = mat.group(1);
        }
        // The first name element found in the Placemark text becomes the Name line.
        pat = Pattern.compile("<name>(.*?)</name>", Pattern.DOTALL);
        mat = pat.matcher(st);
        if (mat.find()) {
            build.append("Name=").append(mat.group(1));
        }
        StringBuilder coord = new StringBuilder();
        // A Placemark without a coordinates element is ignored.
        pat = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL);
        mat = pat.matcher(st);
        if (mat.find()) {
            // Coordinate tuples are separated by spaces or newlines. Extra separators give empty
            // tuples, which the comma check below skips.
            String[] st_v = mat.group(1).trim().split("[ \n]");
            // Area case: more than one tuple plus a line geometry. A KML color or width found
            // anywhere in the Placemark text is carried over; otherwise Color=#ff484848 and
            // Width=7 are used.
            if ((st_v.length > 1) && (st.contains("LineString") || st.contains("LinearRing"))) {
                pat = Pattern.compile("<color>(.*?)</color>", Pattern.DOTALL);
                mat = pat.matcher(st);
                if (mat.find()) {
                    coord.append("Color=#").append(mat.group(1)).append("\n");
                } else {
                    coord.append("Color=#ff484848\n");
                }
                pat = Pattern.compile("<width>(.*?)</width>", Pattern.DOTALL);
                mat = pat.matcher(st);
                if (mat.find()) {
                    try {
                        // A KML width w becomes w * 2 + 1, so 3 gives 7; a non-integer width also
                        // falls back to 7.
                        coord.append("Width=").append(Integer.parseInt(mat.group(1)) * 2 + 1).append("\n");
                    } catch (NumberFormatException ignored) {
                        coord.append("Width=7\n");
                    }
                } else {
                    coord.append("Width=7\n");
                }
                // Each lon,lat[,alt] tuple becomes GP=lat lon, the order add_Area passes to
                // F.parseGP.
                for (String v : st_v) {
                    stSplit = v.split(",");
                    if (stSplit.length > 1) {
                        coord.append("GP=").append(stSplit[1].trim()).append(" ").append(stSplit[0].trim()).append("\n");
                    }
                }
                // A description holding GP.Name= came from this app's own area export and already
                // has Name, Type and Info, so only the outline is added to it.
                if (st_d.contains("GP.Name=")) {
                    build.delete(0, build.length());
                    build.append("AREA_BEG").append("\n").append(st_d).append("\n").append(coord);
                } else {
                    // Areas from other sources get the marker in front of the Name line, their
                    // description as Info, and Type UNKNOW.
                    build.insert(0, "AREA_BEG\n").append("\n").append("Info=").append(st_d).append("\n").append("Type=UNKNOW\n").append(coord);
                }
            }
            // The Point case uses only the first tuple; a tuple without a comma discards the
            // Placemark.
            if (st.contains("Point")) {
                stSplit = st_v[0].split(",");
                if (stSplit.length > 1) {
                    coord.append("GP=").append(stSplit[1].trim()).append(" ").append(stSplit[0].trim()).append("\n");
                } else {
                    return "";
                }
                // A description containing GP= is already in this app's key=value form and is
                // returned unchanged, so the caller can rebuild airports, runway ends and
                // waypoints from it.
                if (st_d.contains("GP=")) {
                    return st_d.trim();
                } else {
                    // Points from other sources get Type FIX, Usage BOTH and H 0 next to their
                    // name and position.
                    build.append("\n").append("Type=FIX").append("\n").append("Usage=BOTH").append("\n").append("H=0").append("\n");
                    build.append(coord);
                }
            }
            return build.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Opens or creates the database at pathBase and makes sure all six tables and both indexes
     * exist. It then empties all six tables and resets their AUTOINCREMENT counters, so new _id
     * values start at 1. The caller owns the returned handle.
     */
    @SuppressWarnings("ConstantConditions")
    public static SQLiteDatabase createDB(String pathBase) {
        //Создаем и открываем базу
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(pathBase, null);
        //Создаем таблицу wps
        db.execSQL("create table if not exists wps (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Sign TEXT, " + "Freq TEXT, " + "Type TEXT, " + "Usage TEXT," + "Lat REAL, " + "Lon REAL, " + "H INTEGER, " + "Info TEXT, " + "show INTEGER);");
        // Deleting the sqlite_sequence row restarts this table's _id numbering after the wipe.
        db.execSQL("delete from wps");
        db.execSQL("delete from sqlite_sequence where name = 'wps'");
        //Создаем таблицу aws
        db.execSQL("create table if not exists aws (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Type INTEGER, " + "Usage TEXT, " + "Info TEXT, " + "P1 TEXT, " + "P2 TEXT, " + "Lat1 REAL, " + "Lon1 REAL, " + "Lat2 REAL, " + "Lon2 REAL, " + "color INTEGER, " + "width INTEGER, " + "show INTEGER" + ");");
        db.execSQL("delete from aws");
        db.execSQL("delete from sqlite_sequence where name = 'aws'");
        //Создаем таблицу airports
        db.execSQL("create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "iD TEXT, " + "Name TEXT, " + "Town TEXT, " + "Lat REAL, " + "Lon REAL, " + "H INTEGER, " + "Type TEXT, " + "Usage TEXT, " + "Info TEXT, " + "Com TEXT, " + "UTC TEXT, " + "show INTEGER, " + "lat_max REAL, " + "lat_min REAL, " + "lon_max REAL, " + "lon_min REAL);");
        db.execSQL("delete from airports");
        db.execSQL("delete from sqlite_sequence where name = 'airports'");
        //Создаем таблицу rwy_ends
        db.execSQL("create table if not exists rwy_ends (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id_ap INTEGER, " + "iD TEXT, " + "Lat REAL, " + "Lon REAL, " + "H REAL," + "L INTEGER, " + "UNG TEXT, " + "MK INTEGER, " + "IK REAL, " + "dL INTEGER, " + "Info TEXT);");
        db.execSQL("delete from rwy_ends");
        db.execSQL("delete from sqlite_sequence where name = 'rwy_ends'");
        //Создаем таблицу areas
        db.execSQL("create table if not exists areas (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "Name TEXT, " + "Type TEXT, " + "Info TEXT, " + "Lat REAL, " + "Lon REAL," + "width INTEGER, " + "color INTEGER, " + "show INTEGER, " + "lat_max REAL, " + "lat_min REAL, " + "lon_max REAL, " + "lon_min REAL);");
        db.execSQL("delete from areas");
        db.execSQL("delete from sqlite_sequence where name = 'areas'");
        //Создаем таблицу areas_points
        db.execSQL("create table if not exists areas_points (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id_area INTEGER, " + "Lat REAL, " + "Lon REAL);");
        // Indexes on the linking columns serve the per-airport and per-area queries that the
        // exporters run for every parent row.
        db.execSQL("CREATE INDEX IF NOT EXISTS rws ON rwy_ends (id_ap)");
        db.execSQL("CREATE INDEX IF NOT EXISTS pts ON areas_points (id_area)");
        db.execSQL("delete from areas_points");
        db.execSQL("delete from sqlite_sequence where name = 'areas_points'");
        return db;
    }

    /**
     * Fills an empty Type with FIX and an empty Usage with BOTH, changing the WP in place. It then
     * inserts a wps row when id_db is negative, or updates the row with that _id otherwise.
     */
    public static void add_WP_to_DB(SQLiteDatabase db, WP wp, int id_db) {
        if (wp.Type.length() < 1) {
            wp.Type = "FIX";
        }
        if (wp.Usage.length() < 1) {
            wp.Usage = "BOTH";
        }
        ContentValues cv = new ContentValues();
        cv.put("Name", wp.Name);
        cv.put("Sign", wp.Sign);
        cv.put("Type", wp.Type);
        cv.put("Usage", wp.Usage);
        cv.put("Freq", wp.Freq);
        cv.put("Lat", wp.GP.getLatitude());
        cv.put("Lon", wp.GP.getLongitude());
        cv.put("H", wp.H);
        cv.put("Info", wp.Info);
        cv.put("show", wp.show);
        if (id_db < 0) {
            db.insert("wps", null, cv);
        } else {
            db.update("wps", cv, "_id = " + id_db, null);
        }
    }

    /**
     * Writes an AW to aws, storing way_2 as Type 2 and otherwise 1. A negative id_db inserts; any
     * other value updates that row.
     */
    public static void add_AW_to_DB(SQLiteDatabase db, AW aw, int id_db) {
        ContentValues cv = new ContentValues();
        cv.put("Name", aw.Name);
        cv.put("Type", aw.way_2 ? 2 : 1);
        cv.put("Usage", aw.Usage);
        cv.put("Info", aw.Info);
        cv.put("P1", aw.P1);
        cv.put("P2", aw.P2);
        cv.put("Lat1", aw.GP1.getLatitude());
        cv.put("Lon1", aw.GP1.getLongitude());
        cv.put("Lat2", aw.GP2.getLatitude());
        cv.put("Lon2", aw.GP2.getLongitude());
        cv.put("color", aw.color);
        cv.put("width", aw.width);
        cv.put("show", aw.show);
        if (id_db < 0) {
            db.insert("aws", null, cv);
        } else {
            db.update("aws", cv, "_id = " + id_db, null);
        }
    }

    /**
     * Stores an airport plus its runway ends. The airports row gets a bounding box over the
     * airport point and all runway-end points, and every non-null slot of the 24 RWEs entries
     * becomes an rwy_ends row linked by id_ap.
     */
    public static void add_AP_to_DB(SQLiteDatabase db, AP ap, long id_db) {
        double lat_max;
        double lat_min;
        double lon_max;
        double lon_min;
        ContentValues cv = new ContentValues();
        cv.put("iD", ap.iD);
        cv.put("Name", ap.Name);
        cv.put("Town", ap.Town);
        cv.put("Lat", ap.GP.getLatitude());
        cv.put("Lon", ap.GP.getLongitude());
        cv.put("H", ap.H);
        cv.put("Type", ap.Type);
        cv.put("Usage", ap.Usage);
        cv.put("Info", ap.Info);
        cv.put("Com", ap.Com);
        cv.put("UTC", ap.UTC);
        cv.put("show", ap.show);
        // Bounding-box example: an airport at 55.0, 37.0 with ends at 55.01, 36.98 and 54.99,
        // 37.02 gives latitude 54.99 to 55.01 and longitude 36.98 to 37.02.
        lat_max = lat_min = ap.GP.getLatitude();
        lon_max = lon_min = ap.GP.getLongitude();
        // Slots that are null or whose GP is null do not affect the box.
        for (int st = 0; st < 24; st++) {
            if (ap.RWEs[st] != null && ap.RWEs[st].GP != null) {
                lat_max = Math.max(lat_max, ap.RWEs[st].GP.getLatitude());
                lat_min = Math.min(lat_min, ap.RWEs[st].GP.getLatitude());
                lon_max = Math.max(lon_max, ap.RWEs[st].GP.getLongitude());
                lon_min = Math.min(lon_min, ap.RWEs[st].GP.getLongitude());
            }
        }
        cv.put("lat_max", lat_max);
        cv.put("lat_min", lat_min);
        cv.put("lon_max", lon_max);
        cv.put("lon_min", lon_min);

        // On insert, id_db becomes the new row id, so the runway ends reference it. On update, the
        // airport's old runway ends are deleted first, so they are replaced rather than
        // duplicated.
        if (id_db < 0) {
            id_db = db.insert("airports", null, cv);
        } else {
            db.update("airports", cv, "_id = " + id_db, null);
            db.delete("rwy_ends", "id_ap = " + id_db, null);
        }
        // Every non-null slot is inserted and its GP is read, so each filled slot needs a GP here,
        // even though the box loop tolerates a null one.
        for (int st = 0; st < 24; st++) {
            if (ap.RWEs[st] != null) {
                cv.clear();
                cv.put("id_ap", id_db);
                cv.put("iD", ap.RWEs[st].iD);
                cv.put("Lat", ap.RWEs[st].GP.getLatitude());
                cv.put("Lon", ap.RWEs[st].GP.getLongitude());
                cv.put("H", ap.RWEs[st].H);
                cv.put("L", ap.RWEs[st].L);
                cv.put("UNG", ap.RWEs[st].UNG);
                cv.put("MK", ap.RWEs[st].MK);
                cv.put("IK", ap.RWEs[st].IK);
                cv.put("dL", ap.RWEs[st].dL);
                cv.put("Info", ap.RWEs[st].Info);
                db.insert("rwy_ends", null, cv);
            }
        }
    }

    /**
     * Stores an area. Its outline is first densified, replacing area.GPs on the passed object.
     * Then the bounding box is computed, the areas row is written, and each outline point is
     * stored in areas_points under the area's id.
     */
    public static void add_Area_to_DB(SQLiteDatabase db, AREA area, long id_db) {
        ContentValues cv = new ContentValues();
        cv.put("Name", area.Name);
        cv.put("Type", area.Type);
        cv.put("Info", area.Info);
        cv.put("Lat", area.GP.getLatitude());
        cv.put("Lon", area.GP.getLongitude());
        cv.put("width", area.width);
        cv.put("color", area.color);
        cv.put("show", area.show);
        // промежуточные точки на отрезках через каждые 50 км
        ArrayList<GeoPoint> gps = new ArrayList<>();
        // Segment example: two points 120000 m apart give the start point (added for the first
        // segment only), points 50000 m and 100000 m along the initial bearing, then the end
        // point. An outline of fewer than two points ends up empty.
        for (int i = 0; i < area.GPs.length - 1; i++) {
            GeoPoint gp1 = area.GPs[i];
            GeoPoint gp2 = area.GPs[i + 1];
            if (i < 1) {
                gps.add(gp1);
            }
            int j, dist = gp1.distanceTo(gp2);
            double bear = gp1.bearingTo(gp2);
            for (j = 50000; j < dist; j += 50000) {
                gps.add(gp1.destinationPoint(j, (float) bear));
            }
            gps.add(gp2);
        }
        // The densified list replaces the outline, so the box and the stored points both use it.
        area.GPs = gps.toArray(new GeoPoint[0]);
        double lat_max, lat_min, lon_max, lon_min;
        lat_max = lat_min = area.GP.getLatitude();
        lon_max = lon_min = area.GP.getLongitude();
        for (int st = 0; st < area.GPs.length; st++) {
            lat_max = Math.max(lat_max, area.GPs[st].getLatitude());
            lat_min = Math.min(lat_min, area.GPs[st].getLatitude());
            lon_max = Math.max(lon_max, area.GPs[st].getLongitude());
            lon_min = Math.min(lon_min, area.GPs[st].getLongitude());
        }
        // Points beyond 140 degrees on both sides of the longitude range widen the box to the full
        // -180 to 180. Likewise, points beyond 70 degrees on both sides of the equator widen it to
        // -90 to 90.
        if (lon_max > 140 && lon_min < -140) {
            lon_max = 180;
            lon_min = -180;
        }
        if (lat_max > 70 && lat_min < -70) {
            lat_max = 90;
            lat_min = -90;
        }
        cv.put("lat_max", lat_max);
        cv.put("lat_min", lat_min);
        cv.put("lon_max", lon_max);
        cv.put("lon_min", lon_min);

        // Insert returns the new id used for the points; update deletes the old points first.
        if (id_db < 0) {
            id_db = db.insert("areas", null, cv);
        } else {
            db.update("areas", cv, "_id = " + id_db, null);
            db.delete("areas_points", "id_area = " + id_db, null);
        }
        for (int st = 0; st < area.GPs.length; st++) {
            cv.clear();
            cv.put("id_area", id_db);
            cv.put("Lat", area.GPs[st].getLatitude());
            cv.put("Lon", area.GPs[st].getLongitude());
            db.insert("areas_points", null, cv);
        }
    }

    /**
     * Parses an ARPT_BEGIN block into an AP. Keys are matched by prefix, and runway lines fill end
     * pairs in RWEs. Values without metre markers are passed to F.toH with "ft" and "m", and
     * missing lengths and bearings are derived from the opposite end. The AP is stored only when
     * it has an ID.
     */
    private void addNavGPS_AP(ArrayList<String> ar_obj) {
        AP ap = new AP();
        ap.GP = new GeoPoint(0d, 0d);
        int elev = 0;
        // Per-slot data: lenRWY marks runways whose units line says M, elevRWY marks ends whose
        // elevation units say M, and widRWY keeps the parsed width for the Info text. Each array
        // has 12 slots.
        boolean[] lenRWY = new boolean[12];
        Arrays.fill(lenRWY, false);
        boolean[] elevRWY = new boolean[12];
        Arrays.fill(elevRWY, false);
        int[] widRWY = new int[12];
        Arrays.fill(widRWY, 0);
        StringBuilder com = new StringBuilder();
        for (String stLine : ar_obj) {
            // Keys are compared upper-cased with startsWith, so ID=, Id= and id= all match; the
            // value is the text after the first =.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                ap.iD = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("NAME")) {
                ap.Name = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                ap.Type = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("INFO")) {
                // Literal backslash-n sequences in the file become real line breaks.
                ap.Info = stLine.substring(stLine.indexOf("=") + 1).replaceAll("\\\\n", "\n");
                continue;
            }
            // ELEV= is tested with the = sign, so ELEV.UNITS lines fall through to the next check.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("ELEV=")) {
                ap.H = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                continue;
            }
            // Records that the airport elevation is already in metres.
            if (stLine.trim().toUpperCase(Locale.getDefault()).equals("ELEV.UNITS=M")) {
                elev = 1;
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("POSN.LAT")) {
                ap.GP.setLatitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("POSN.LON")) {
                ap.GP.setLongitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                continue;
            }
            // COM lines build Com with one channel per line. For example, COM1.TYPE=TWR,
            // COM1.FREQ=118.100 and COM1.ID=X give "TWR: 118.100 (X)"; other COM lines are
            // ignored.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("COM")) {
                if (stLine.toUpperCase(Locale.getDefault()).contains(".TYPE")) {
                    if (com.length() > 0) {
                        com.append("\n");
                    }
                    com.append(stLine.substring(stLine.indexOf("=") + 1)).append(": ");
                } else if (stLine.toUpperCase(Locale.getDefault()).contains(".FREQ")) {
                    com.append(stLine.substring(stLine.indexOf("=") + 1));
                } else if (stLine.toUpperCase(Locale.getDefault()).contains(".ID")) {
                    com.append(" (").append(stLine.substring(stLine.indexOf("=") + 1)).append(")");
                }
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWY")) {
                // The runway number between RWY and the first dot picks the slot pair. For
                // example, RWY2.LO.ID gives n = (2 - 1) * 2 = 2, with the LO end in slot 2 and the
                // HI end in slot 3. Both ends are created on first sight with a 0,0 point.
                n = (Integer.parseInt(stLine.substring(3, stLine.indexOf("."))) - 1) * 2;
                if (ap.RWEs[n] == null) {
                    ap.RWEs[n] = new RWE();
                    ap.RWEs[n].GP = new GeoPoint(0d, 0d);
                }
                if (ap.RWEs[n + 1] == null) {
                    ap.RWEs[n + 1] = new RWE();
                    ap.RWEs[n + 1].GP = new GeoPoint(0d, 0d);
                }
                // INFO is shared by both ends; a second INFO line for the same runway replaces it.
                if (stLine.toUpperCase(Locale.getDefault()).contains(".INFO")) {
                    ap.RWEs[n].Info = ap.RWEs[n + 1].Info = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                // Width only feeds the Info text built below; it has no column of its own.
                if (stLine.toUpperCase(Locale.getDefault()).contains(".WIDTH")) {
                    widRWY[n + 1] = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                    widRWY[n] = widRWY[n + 1];
                    continue;
                }
                // A units line that is not about elevation marks this runway's length and width as
                // metres.
                if (stLine.toUpperCase(Locale.getDefault()).endsWith(".UNITS=M") && !stLine.toUpperCase(Locale.getDefault()).contains("ELEV")) {
                    lenRWY[n] = lenRWY[n + 1] = true;
                    continue;
                }
                // HI keys fill the odd slot n + 1, and the LO keys below fill the even slot n.
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.ID")) {
                    ap.RWEs[n + 1].iD = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.MAG_HDG")) {
                    ap.RWEs[n + 1].MK = F.parseDeg(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.DL")) {
                    ap.RWEs[n + 1].dL = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.GS")) {
                    ap.RWEs[n + 1].UNG = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.ELEV=")) {
                    ap.RWEs[n + 1].H = Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).endsWith(".HI.ELEV.UNITS=M")) {
                    elevRWY[n + 1] = true;
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.POSN.LAT")) {
                    ap.RWEs[n + 1].GP.setLatitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".HI.POSN.LON")) {
                    ap.RWEs[n + 1].GP.setLongitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.ID")) {
                    ap.RWEs[n].iD = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.MAG_HDG")) {
                    ap.RWEs[n].MK = F.parseDeg(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.GS")) {
                    ap.RWEs[n].UNG = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.DL")) {
                    ap.RWEs[n].dL = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.ELEV=")) {
                    ap.RWEs[n].H = Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).endsWith(".LO.ELEV.UNITS=M")) {
                    elevRWY[n] = true;
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.POSN.LAT")) {
                    ap.RWEs[n].GP.setLatitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".LO.POSN.LON")) {
                    ap.RWEs[n].GP.setLongitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1)));
                }
            }
        }
        // Airports without an ID are dropped, and an empty Type becomes User.
        if (ap.iD.length() > 0) {
            if (ap.Type.length() < 1) {
                ap.Type = "User";
            }
            // Without ELEV.UNITS=M, the elevation is passed through F.toH with "ft" and "m" and
            // then rounded.
            if (elev == 0) {
                ap.H = Math.round((float) F.toH(ap.H, "ft", "m"));
            }
            n = 0;
            // Walks runway pairs from slot 0 until the first empty even slot. Each end derives
            // what the file left out from the opposite end.
            while (ap.RWEs[n] != null) {
                // An L below 1 is replaced by distanceTo the opposite end, an IK above 360 by
                // bearingTo it, and an MK above 360 by IK minus the F.magVar result for the
                // opposite end's position and today's date.
                if (ap.RWEs[n].L < 1) {
                    ap.RWEs[n].L = ap.RWEs[n].GP.distanceTo(ap.RWEs[n + 1].GP);
                }
                if (ap.RWEs[n].IK > 360) {
                    ap.RWEs[n].IK = ap.RWEs[n].GP.bearingTo(ap.RWEs[n + 1].GP);
                }
                if (ap.RWEs[n].MK > 360) {
                    ap.RWEs[n].MK = ap.RWEs[n].IK - F.magVar(ap.RWEs[n + 1].GP.getLatitude(), ap.RWEs[n + 1].GP.getLongitude(), 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                }
                // Elevation and width follow the same unit rule as the airport: without a metre
                // marker they go through F.toH with "ft" and "m".
                if (!elevRWY[n]) {
                    ap.RWEs[n].H = F.toH(ap.RWEs[n].H, "ft", "m");
                }
                if (!lenRWY[n]) {
                    widRWY[n] = Math.round((float) F.toH(widRWY[n], "ft", "m"));
                }

                if (ap.RWEs[n + 1].L < 1) {
                    ap.RWEs[n + 1].L = ap.RWEs[n + 1].GP.distanceTo(ap.RWEs[n].GP);
                }
                if (ap.RWEs[n + 1].IK > 360) {
                    ap.RWEs[n + 1].IK = ap.RWEs[n + 1].GP.bearingTo(ap.RWEs[n].GP);
                }
                if (ap.RWEs[n + 1].MK > 360) {
                    ap.RWEs[n + 1].MK = ap.RWEs[n + 1].IK - F.magVar(ap.RWEs[n].GP.getLatitude(), ap.RWEs[n].GP.getLongitude(), 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                }
                if (!elevRWY[n + 1]) {
                    ap.RWEs[n + 1].H = F.toH(ap.RWEs[n + 1].H, "ft", "m");
                }
                if (!lenRWY[n + 1]) {
                    widRWY[n + 1] = Math.round((float) F.toH(widRWY[n + 1], "ft", "m"));
                }
                // Info text example: iD 09, L 2500, width 45 and file Info ILS give "RWY09:
                // L-2500m, W-45m, ILS".
                ap.RWEs[n].Info = "RWY".concat(ap.RWEs[n].iD).concat(": L-" + ap.RWEs[n].L).concat("m, W-" + widRWY[n]).concat("m, ").concat(ap.RWEs[n].Info);
                ap.RWEs[n + 1].Info = "RWY".concat(ap.RWEs[n + 1].iD).concat(": L-" + ap.RWEs[n + 1].L).concat("m, W-" + widRWY[n + 1]).concat("m, ").concat(ap.RWEs[n + 1].Info);
                n += 2;
            }
            // Com is trimmed, and the airport is inserted as a new row.
            ap.Com = com.toString().trim();
            add_AP_to_DB(db_txt, ap, -1);
        }
    }

    /**
     * Parses a NAVAID_BEGIN block into a WP. The position starts at 0,0 and is overwritten by
     * POSN.LAT and POSN.LON, and the WP is stored only with a non-empty name.
     */
    private void addNavGPS_WP(ArrayList<String> ar_obj) {
        WP wp = new WP();
        wp.GP = new GeoPoint(0d, 0d);
        for (String stLine : ar_obj) {
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("NAME")) {
                wp.Name = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                wp.Type = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("USAGE")) {
                wp.Usage = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("FREQ")) {
                wp.Freq = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                wp.Sign = stLine.substring(stLine.indexOf("=") + 1);
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("POSN.LAT")) {
                wp.GP.setLatitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1).trim()));
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("POSN.LON")) {
                wp.GP.setLongitude(F.parseDeg(stLine.substring(stLine.indexOf("=") + 1).trim()));
            }
        }
        if (wp.Name.length() > 0) {
            add_WP_to_DB(db_txt, wp, -1);
        }
    }

    /**
     * Parses an AP_BEG block into an AP, from block-format text or from a KML airport description
     * with its runways. It stores the AP only when both a position and an ID were found.
     */
    private void add_AP(ArrayList<String> ar_obj) {
        AP ap = new AP();
        StringBuilder com = new StringBuilder();
        for (String stLine : ar_obj) {
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("NAME")) {
                ap.Name = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                ap.Type = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("USAGE")) {
                ap.Usage = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("TOWN")) {
                ap.Town = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("INFO")) {
                ap.Info = stLine.substring(stLine.indexOf("=") + 1).replaceAll("\\\\n", "\n").trim();
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                ap.iD = stLine.substring(stLine.indexOf("=") + 1).trim();
                continue;
            }
            // H= values are rounded to an integer; a non-numeric value throws, and the caller
            // reports the block.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("H")) {
                ap.H = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1).trim()));
                continue;
            }
            // GP=lat lon goes to F.parseGP; the check at the end skips the airport while ap.GP is
            // still null.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("GP")) {
                ap.GP = F.parseGP(stLine.substring(stLine.indexOf("=") + 1));
                continue;
            }
            // Each line starting with COM adds one line to Com. This covers the COM1=... lines
            // from a KML description and the Com= entry of the block format.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("COM")) {
                com.append("\n").append(stLine.substring(stLine.indexOf("=") + 1).replaceAll("\\\\n", "\n"));
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE")) {
                // RWEk selects slot k - 1, so RWE3.ID fills slot 2; the slot is created on first
                // use.
                n = Integer.parseInt(stLine.substring(3, stLine.indexOf("."))) - 1;
                if (ap.RWEs[n] == null) {
                    ap.RWEs[n] = new RWE();
                }
                if (stLine.toUpperCase(Locale.getDefault()).contains(".ID")) {
                    ap.RWEs[n].iD = stLine.substring(stLine.indexOf("=") + 1);
                    continue;
                }
                // A GP value may carry a second point after a comma. That point fills this end's L
                // when it is below 1, and IK or MK when they are above 360, the same way as in
                // addNavGPS_AP.
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".GP")) {
                    String[] st_v = stLine.substring(stLine.indexOf("=") + 1).split(",");
                    if (st_v.length > 0) {
                        ap.RWEs[n].GP = F.parseGP(st_v[0].trim());
                    }
                    if (st_v.length > 1) {
                        GeoPoint gp = F.parseGP(st_v[1].trim());
                        if (gp == null) {
                            continue;
                        }
                        if (ap.RWEs[n].L < 1) {
                            ap.RWEs[n].L = ap.RWEs[n].GP.distanceTo(gp);
                        }
                        if (ap.RWEs[n].IK > 360) {
                            ap.RWEs[n].IK = ap.RWEs[n].GP.bearingTo(gp);
                        }
                        if (ap.RWEs[n].MK > 360) {
                            ap.RWEs[n].MK = ap.RWEs[n].IK - F.magVar(gp.getLatitude(), gp.getLongitude(), 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                        }
                    }
                    continue;
                }
                // The prefixes include the runway number, so RWE1.H matches only lines for slot 0.
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".H")) {
                    ap.RWEs[n].H = Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".L")) {
                    ap.RWEs[n].L = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".MTRK=")) {
                    ap.RWEs[n].MK = F.parseDeg(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".TTRK=")) {
                    ap.RWEs[n].IK = F.parseDeg(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".GS=")) {
                    ap.RWEs[n].UNG = stLine.substring(stLine.indexOf("=") + 1).trim();
                }
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".DL=")) {
                    ap.RWEs[n].dL = Integer.parseInt(stLine.substring(stLine.indexOf("=") + 1));
                    continue;
                }
                // Info is prefixed with a newline, RWY and the end's iD, so the iD line must come
                // first to appear in it.
                if (stLine.toUpperCase(Locale.getDefault()).startsWith("RWE" + (n + 1) + ".INFO=")) {
                    ap.RWEs[n].Info = "\nRWY" + ap.RWEs[n].iD + ": " + stLine.substring(stLine.indexOf("=") + 1);
                }
            }
        }
        // An insert happens only with a parsed position and a non-empty ID.
        if (ap.GP != null && ap.iD.length() > 0) {
            ap.Com = com.toString().trim();
            add_AP_to_DB(db_txt, ap, -1);
        }
    }

    /**
     * Parses a WP_BEG block, from block text or a KML point description, into a WP. It stores the
     * WP when a position and a name were found.
     */
    private void add_WP(ArrayList<String> ar_obj) {
        WP wp = new WP();
        for (String stLine : ar_obj) {
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("NAME")) {
                wp.Name = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                wp.Type = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("USAGE")) {
                wp.Usage = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("FREQ")) {
                wp.Freq = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                wp.Sign = stLine.substring(stLine.indexOf("=") + 1);
                continue;
            }
            // H must be numeric; the value is rounded.
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("H")) {
                wp.H = Math.round(Float.parseFloat(stLine.substring(stLine.indexOf("=") + 1)));
                continue;
            }
            if (stLine.toUpperCase(Locale.getDefault()).startsWith("GP")) {
                wp.GP = F.parseGP(stLine.substring(stLine.indexOf("=") + 1).trim());
            }
        }
        if (wp.GP != null && wp.Name.length() > 0) {
            add_WP_to_DB(db_txt, wp, -1);
        }
    }

    /**
     * Parses an AREA_BEG block into an AREA. GP lines form the outline, and R= turns the first
     * point into a circle. A missing GP.Name is replaced by the average of the points, and the
     * area is stored only when it has a name.
     */
    private void add_Area(ArrayList<String> ar_obj) {
        double latSum, lonSum;
        AREA area = new AREA();
        StringBuilder pts = new StringBuilder();
        for (String stLine : ar_obj) {
            // Spaces are removed before testing, so "GP = ..." also counts. Every point text is
            // appended to one comma-joined list, so a point text must not contain commas.
            if (stLine.toUpperCase(Locale.getDefault()).replaceAll(" ", "").startsWith("GP=")) {
                if (pts.length() > 0) {
                    pts.append(",");
                }
                pts.append(stLine.substring(stLine.indexOf("=") + 1).trim());
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("NAME")) {
                // Name keeps everything after the first =, untrimmed.
                area.Name = stLine.substring(stLine.indexOf("=") + 1);
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("GP.NAME")) {
                // An empty GP.Name leaves area.GP unset, so the average is used instead.
                if (stLine.substring(stLine.indexOf("=") + 1).trim().length() < 1) {
                    continue;
                }
                area.GP = F.parseGP(stLine.substring(stLine.indexOf("=") + 1).trim());
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                // Assumes the five-character prefix Type=; the rest of the line, untrimmed,
                // becomes the type.
                area.Type = stLine.substring(5);
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("INFO")) {
                area.Info = stLine.substring(stLine.indexOf("=") + 1);
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("WIDTH")) {
                // Width must be an integer; anything else throws, and the caller reports the
                // block.
                area.width = Integer.parseInt(stLine.substring(stLine.indexOf("=") + 1));
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("COLOR")) {
                // Accepts what Color.parseColor accepts, such as #RRGGBB or #AARRGGBB. An invalid
                // value falls back to the same fixed default that kml_check_Placemark writes.
                try {
                    area.color = Color.parseColor(stLine.substring(stLine.indexOf("=") + 1));
                } catch (Exception ignored) {
                    area.color = 0xff484848;
                }
            } else if (stLine.toUpperCase(Locale.getDefault()).startsWith("RGB")) {
                // RGB=r,g,b gives an opaque color and RGB=a,r,g,b one with alpha; any other count
                // leaves the color unchanged.
                stSplit = stLine.substring(stLine.indexOf("=") + 1).split(",");
                if (stSplit.length == 3) {
                    area.color = Color.rgb(Integer.parseInt(stSplit[0]), Integer.parseInt(stSplit[1]), Integer.parseInt(stSplit[2]));
                }
                if (stSplit.length == 4) {
                    area.color = Color.argb(Integer.parseInt(stSplit[0]), Integer.parseInt(stSplit[1]), Integer.parseInt(stSplit[2]), Integer.parseInt(stSplit[3]));
                }
            } else if (stLine.toUpperCase(Locale.getDefault()).replaceAll(" ", "").startsWith("R=")) {
                // R= sets a radius, which is used below to replace the outline by a circle.
                area.radius = Double.parseDouble(stLine.substring(stLine.indexOf("=") + 1));
            }
        }
        if (area.Name.length() > 0) {
            // The joined point list is split back; an area without GP lines yields one empty
            // entry.
            stSplit = pts.toString().trim().split(",");
            area.GPs = new GeoPoint[stSplit.length];
            for (int i = 0; i < stSplit.length; i++) {
                area.GPs[i] = F.parseGP(stSplit[i].trim());
            }
            // Circle: 61 points at distance radius from the first GP, at bearings 0, 6, ..., 360
            // degrees, so the last point repeats the first and the ring is closed.
            if (area.radius > 0 && area.GPs[0] != null) {
                GeoPoint gp = area.GPs[0];
                area.GPs = new GeoPoint[61];
                for (int i = 0; i < area.GPs.length; i++) {
                    area.GPs[i] = gp.destinationPoint(area.radius, 6 * i);
                }
            }
            // Without GP.Name, the label point is the sum of the non-null points divided by the
            // full array length. For example, points at latitude 10 and 20 give 15.
            if (area.GP == null) {
                latSum = lonSum = 0;
                for (int i = 0; i < area.GPs.length; i++) {
                    if (area.GPs[i] != null) {
                        latSum += area.GPs[i].getLatitude();
                        lonSum += area.GPs[i].getLongitude();
                    }
                }
                latSum /= area.GPs.length;
                lonSum /= area.GPs.length;
                area.GP = new GeoPoint(latSum, lonSum);
            }
            add_Area_to_DB(db_txt, area, -1);
        }
    }

    /**
     * Maps the upper-cased airport Type and Usage to a KML style id. Combined CIV and MIL types
     * are tested first, and the first match wins. For example, CIV/MIL with usage SEA gives
     * #ap_civ_mil_sea, and MIL with HEL gives #ap_mil_hel.
     */
    private String get_Icon_AP(String ap_type, String ap_usage) {
        ap_type = ap_type.toUpperCase(Locale.getDefault());
        ap_usage = ap_usage.toUpperCase(Locale.getDefault());
        if (ap_type.contains("CIV") && ap_type.contains("MIL") && ap_usage.contains("HEL")) {
            return "#ap_civ_mil_hel";
        }
        if (ap_type.contains("CIV") && ap_type.contains("MIL") && ap_usage.contains("SEA")) {
            return "#ap_civ_mil_sea";
        }
        if (ap_type.contains("CIV") && ap_type.contains("MIL")) {
            return "#ap_civ_mil";
        }
        if (ap_type.contains("CIV") && ap_usage.contains("HEL")) {
            return "#ap_civ_hel";
        }
        if (ap_type.contains("CIV") && ap_usage.contains("SEA")) {
            return "#ap_civ_sea";
        }
        if (ap_type.contains("CIV")) {
            return "#ap_civ";
        }
        if (ap_type.contains("MIL") && ap_usage.contains("SEA")) {
            return "#ap_mil_sea";
        }
        if (ap_type.contains("MIL") && ap_usage.contains("HEL")) {
            return "#ap_mil_hel";
        }
        if (ap_type.contains("MIL")) {
            return "#ap_mil";
        }
        // USER types get a special style only for SEA or HEL usage; otherwise they fall to the
        // default below.
        if (ap_type.contains("USER") && ap_usage.contains("SEA")) {
            return "#ap_user_sea";
        }
        if (ap_type.contains("USER") && ap_usage.contains("HEL")) {
            return "#ap_user_hel";
        }
        // DOS and AON are tested only after every CIV, MIL and USER case.
        if (ap_type.contains("DOS")) {
            return "#ap_dos";
        }
        if (ap_type.contains("AON")) {
            return "#ap_aon";
        }
        // Anything unmatched, including an empty type, uses #ap_user.
        return "#ap_user";
    }

    /**
     * Sends the final message with end set to true and the status text in end_data. Without a
     * handler nothing is sent, and the caller still gets the returned text.
     */
    private void endLoad(String st) {
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("end", true);
            bundle.putString("end_data", st);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
