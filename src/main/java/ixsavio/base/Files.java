/*
 * Provides static file helpers for the app's storage folder and loads a flight route from disk.
 * checkFolder builds the folder tree under IxsaVio.pathIxsaVio. Every writeFile overload ends in
 * one FileWriter call, and both readFile overloads end in readStream. load_Route_GPX picks a
 * parser by file extension, either a fixed-column text plan or an XML document, and fills a ROUTE
 * with PPM points seeded from stored preferences. The XML path also rebuilds the shared static
 * lists gps_Map.zakrep and gps_Map.pelengs when the matching options are on, and any exception
 * during loading shows a toast through myToast.make_Red and yields null.
 */
package ixsavio.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.gps.AREA;
import ixsavio.gps.LABEL;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;

public class Files {

    /**
     * Creates the app folder and its Routes, Weather, GPSMap, Tracks and GPSMap subfolders,
     * leaving existing ones alone. Paths are built by plain concatenation, so they land inside the
     * app folder only when IxsaVio.pathIxsaVio ends in a separator. The first failed mkdirs
     * returns at once, and later folders are not attempted.
     */
    public static void checkFolder() {

        File f = new File(IxsaVio.pathIxsaVio);
        if (!(f.exists()))
            if (!f.mkdirs()) return;

        File f_Routes = new File(IxsaVio.pathIxsaVio + "Routes");
        if (!f_Routes.exists()) {
            if (!f_Routes.mkdirs()) return;
        }

        File f_Weather = new File(IxsaVio.pathIxsaVio + "Weather");
        if (!f_Weather.exists()) {
            if (!f_Weather.mkdirs()) return;
        }

        File f_GPSMap = new File(IxsaVio.pathIxsaVio + "GPSMap");
        if (!f_GPSMap.exists()) {
            if (!f_GPSMap.mkdirs()) return;
        }

        File f_Tracks = new File(IxsaVio.pathIxsaVio + "Tracks");
        if (!f_Tracks.exists()) {
            if (!f_Tracks.mkdirs()) return;
        }

        // mkdirs also creates missing parents, so GPSMap/Maps would still be made even if GPSMap
        // had not existed.
        File f_Maps = new File(IxsaVio.pathIxsaVio + "GPSMap/Maps");
        if (!f_Maps.exists()) {
            if (!f_Maps.mkdirs()) return;
        }

        File f_Tiles = new File(IxsaVio.pathIxsaVio + "GPSMap/Tiles");
        if (!f_Tiles.exists()) {
            if (!f_Tiles.mkdirs()) return;
        }

        File f_Airports = new File(IxsaVio.pathIxsaVio + "GPSMap/Airports");
        if (!f_Airports.exists()) {
            if (!f_Airports.mkdirs()) return;
        }

        File f_Icons = new File(IxsaVio.pathIxsaVio + "GPSMap/Icons");
        // The mkdirs result is not checked here because nothing follows this last folder.
        if (!f_Icons.exists())
            f_Icons.mkdirs();

    }// checkFolder()


    /**
     * Writes body through a FileWriter using the platform default charset. Append true adds to the
     * end of an existing file, false truncates it first, and a missing file is created.
     */
    public static void writeFile(File f, String body, boolean Append) throws IOException {
        // f - файл для записи
        // body - строка, которой переписываем в файл

        FileWriter fw = new FileWriter(f, Append);

        fw.write(body);
        // close flushes the writer's buffer, so the text is only certain to be on disk after this
        // call.
        fw.close();
    }// writeFile()


    /**
     * Overwrites the file, the same as writeFile(f, body, false).
     */
    public static void writeFile(File f, String body) throws IOException {
        writeFile(f, body, false);
    }


    public static void writeFile(String pathName, String body, boolean Append) throws IOException {

        File f = new File(pathName);

        writeFile(f, body, Append);
    }// writeFile()

    public static void writeFile(String pathName, String body) throws IOException {

        File f = new File(pathName);
        writeFile(f, body, false);
    }// writeFile()

    /**
     * Reads line by line with the default charset and ends every returned line with "\n". CRLF
     * input therefore comes back as LF, a last line without a terminator gains one, and an empty
     * stream gives "". Closing the reader also closes the passed stream, so callers cannot reuse
     * it.
     */
    public static String readStream(InputStream in) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder buffer = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            buffer.append(line);
            buffer.append("\n");
        }

        reader.close();

        return buffer.toString();
    }


    /**
     * Opens f and hands the stream to readStream, which closes it after reading. A missing file
     * throws FileNotFoundException from the constructor.
     */
    public static String readFile(File f) throws IOException {

        InputStream inputStream = new FileInputStream(f);

        return readStream(inputStream);

    }

    static String readFile(String pathName) throws IOException {

        File f = new File(pathName);

        return readFile(f);
    }

    /**
     * Deletes a file, or a directory after recursively deleting everything under it, because
     * File.delete removes only empty directories. Results of the child deletions are ignored, so a
     * false return from the final delete is the only sign that something inside was not removed.
     */
    public static boolean deleteDirOrFile(File dir) {

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                deleteDirOrFile(new File(dir, aChildren));
            }

            return dir.delete();
        } else {
            return dir.delete();
        }
    }

    /**
     * For k of zero or less the loop does not run and "" is returned; getTab(2) gives "\t\t".
     */
    public static String getTab(int k) {
        // позволяет задать количество табуляций перед стрингом

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < k; i++)
            sb.append("\t");

        return sb.toString();
    }// getTab

    /**
     * Builds a ROUTE whose name is the full path rou_name. Files ending in ".txt" are read as a
     * fixed-column plan, and anything else is parsed as XML whose rtept elements become points.
     * Returns null if parsing throws or if no point was read, so a returned route always holds at
     * least one PPM.
     */
    public static ROUTE load_Route_GPX(String rou_name, Context context) {

        ROUTE rou = new ROUTE();
        rou.name = rou_name;
        rou.ppms = new ArrayList<>();

        // Per-point defaults come from the shared Options preferences and are copied into each new
        // PPM before values from the file overwrite them. Absent keys give 0 or false.
        double Default_V = IxsaVio.Options.getFloat("PPM_default_V", 0);
        double Default_H = IxsaVio.Options.getFloat("PPM_default_H", 0);
        double Default_Gt = IxsaVio.Options.getFloat("PPM_default_Gt", 0);
        double Default_Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0);
        int Default_Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
        boolean Default_vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);


        try {

            if (rou_name.endsWith(".txt")) {
                // загрузка из формата РД

                BufferedReader br = new BufferedReader(new FileReader(new File(rou_name)));
                String line;
                boolean Active = false;

                // Only lines between the first line starting with "FPL" and the next such line are
                // used. Lines before the first marker and blank lines are skipped, and a second
                // marker ends reading. If no marker appears, the route stays empty and null is
                // returned.
                while ((line = br.readLine()) != null) {

                    if (line.startsWith("FPL") && Active)
                        break;//если попали на вставку < FPL >(символы 0 - 4) то выходим из цикла
                    if (line.startsWith("FPL")) {
                        Active = true;
                        continue;//если попали на первую < FPL >(символы 0 - 4), то переходим к следующей строке чтения
                    }
                    if (line.trim().isEmpty())
                        continue;

                    if (!Active)
                        continue;

                    PPM ppm = new PPM();

                    ppm.V = Default_V;
                    ppm.H = Default_H;
                    ppm.Gt = Default_Gt;
                    ppm.Kren = Default_Kren;
                    ppm.Turn = Default_Turn;
                    ppm.vis_Name = Default_vis_Name;

                    // координаты перед декодированием были приведены к нужному формату их размещением в соответствующую позицию строки
                    double lat = Double.parseDouble(line.substring(16, 18)) + Double.parseDouble(line.substring(19, 24)) / 60;//широта
                    // Latitude was parsed just above as degrees from zero-based characters 16 to
                    // 17 plus minutes from 19 to 23 divided by 60, so "55" and "30.00" give 55.5.
                    // An "S" at character 14 makes it negative.
                    if (line.substring(14, 15).contains("S")) lat *= -1;
                    // Longitude is parsed the same way: degrees from characters 27 to 29, trimmed
                    // so two or three digits both parse, plus minutes from 31 to 35 over 60. A "W"
                    // at character 25 negates it. A line too short for these positions throws and
                    // aborts the whole load.
                    double lon = Double.parseDouble(line.substring(27, 30).trim()) + Double.parseDouble(line.substring(31, 36)) / 60;//долгота
                    if (line.substring(25, 26).contains("W")) lon *= -1;
                    ppm.GP = new GeoPoint(lat, lon);

                    // The name is characters 8 to 12, trimmed. The height just below overwrites
                    // the default H with the integer from character 37 to the end, divided by 100
                    // in integer arithmetic before F.FL, so "12345" passes 123.
                    ppm.Name = line.substring(8, 13).trim();

                    //Высота полета в точке маршрута
                    ppm.H = F.FL(Integer.parseInt(line.substring(37)) / 100);

                    rou.ppms.add(ppm);
                }

                br.close();

            } else {

                // Загрузка из GPX
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // The whole document is parsed into a DOM and queried by tag name, so elements are
                // found at any nesting depth.
                FileInputStream fin = new FileInputStream(rou_name);
                Document xmlDoc = builder.parse(fin);
                NodeList wptList;

                String unit;

                wptList = xmlDoc.getElementsByTagName("rtept");

                // Makes one PPM per rtept in document order. The lat and lon attributes are
                // required, and a missing one throws and fails the load.
                for (int i = 0; i < wptList.getLength(); i++) {

                    PPM ppm = new PPM();
                    ppm.V = Default_V;
                    ppm.H = Default_H;
                    ppm.Gt = Default_Gt;
                    ppm.Kren = Default_Kren;
                    ppm.Turn = Default_Turn;
                    ppm.vis_Name = Default_vis_Name;

                    ppm.GP = new GeoPoint(
                            Double.parseDouble(wptList.item(i).getAttributes().getNamedItem("lat").getNodeValue()),
                            Double.parseDouble(wptList.item(i).getAttributes().getNamedItem("lon").getNodeValue()));

                    // getChildNodes also returns whitespace text nodes named "#text", which match
                    // none of the prefixes below and are passed over.
                    NodeList t = wptList.item(i).getChildNodes();

                    // Each child name is tested against every check in turn, mostly by prefix, so
                    // a later matching check can overwrite an earlier one. "dh" is compared
                    // exactly, so "dh_pr" sets only dHpr. Both "gt" and "Gt" set Gt, the second
                    // parsed as an integer. An element with no text child throws on
                    // getFirstChild(), except th, text_1 and text_2, which fall back to "".
                    for (int j = 0; j < t.getLength(); j++) {

                        if (t.item(j).getNodeName().startsWith("name"))
                            ppm.Name = t.item(j).getFirstChild().getNodeValue().trim();

                        if (t.item(j).getNodeName().startsWith("speed")) {
                            unit = "m/s";

                            // The speed text is passed with units "m/s" and "km/h", and the result
                            // is rounded to a whole number before it replaces the default V.
                            ppm.V = Math.round(F.toV(Double.parseDouble(t.item(j).getFirstChild().getNodeValue()), unit, "km/h"));
                        }

                        if (t.item(j).getNodeName().startsWith("ele"))
                            ppm.H = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("vy"))
                            ppm.Vy = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().equals("dh"))
                            ppm.dH = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("dd"))
                            ppm.dD = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());


                        if (t.item(j).getNodeName().startsWith("vy"))
                            ppm.Vy = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("kren"))
                            ppm.Kren = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("turn"))
                            ppm.Turn = Integer.parseInt(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("gt"))
                            ppm.Gt = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("th")) {
                            try {
                                ppm.th = t.item(j).getFirstChild().getNodeValue().trim();
                            } catch (Exception e) {
                                ppm.th = "";
                            }
                        }

                        if (t.item(j).getNodeName().startsWith("Gt"))
                            ppm.Gt = Integer.parseInt(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("vet"))
                            ppm.Vet = Integer.parseInt(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("u"))
                            ppm.U = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("hr_min"))
                            ppm.Hr_min = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("hr_max"))
                            ppm.Hr_max = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("dh_pr"))
                            ppm.dHpr = Double.parseDouble(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("tar"))
                            ppm.target = Boolean.parseBoolean(t.item(j).getFirstChild().getNodeValue());

                        if (t.item(j).getNodeName().startsWith("vis"))
                            ppm.vis_Name = Boolean.parseBoolean(t.item(j).getFirstChild().getNodeValue());

                        // Each mark child adds one LABEL to the point's labels list. The list is
                        // created on first use, so points without marks keep labels null.
                        if (t.item(j).getNodeName().startsWith("mark")) {

                            NodeList mark = t.item(j).getChildNodes();

                            if (ppm.labels == null)
                                ppm.labels = new ArrayList<>();

                            LABEL label = new LABEL();
                            // 400 lies outside any valid latitude or longitude and means "not
                            // read". tr_GP is set only when both lat and lon were present.
                            double lat = 400, lon = 400;

                            for (int l = 0; l < mark.getLength(); l++) {
                                if (mark.item(l).getNodeName().startsWith("type")) {
                                    label.Type = Integer.parseInt(mark.item(l).getFirstChild().getNodeValue());
                                }
                                if (mark.item(l).getNodeName().startsWith("dist")) {
                                    label.D = Integer.parseInt(mark.item(l).getFirstChild().getNodeValue());
                                }
                                if (mark.item(l).getNodeName().startsWith("lat")) {
                                    lat = Double.parseDouble(mark.item(l).getFirstChild().getNodeValue());
                                }
                                if (mark.item(l).getNodeName().startsWith("lon")) {
                                    lon = Double.parseDouble(mark.item(l).getFirstChild().getNodeValue());
                                }
                                if (mark.item(l).getNodeName().startsWith("posle")) {
                                    label.posle_PPM = Boolean.valueOf(mark.item(l).getFirstChild().getNodeValue());
                                }
                                if (mark.item(l).getNodeName().startsWith("text_1")) {
                                    try {
                                        label.Text_1 = mark.item(l).getFirstChild().getNodeValue();
                                    } catch (Exception e) {
                                        label.Text_1 = "";
                                    }
                                }
                                if (mark.item(l).getNodeName().startsWith("text_2")) {
                                    try {
                                        label.Text_2 = mark.item(l).getFirstChild().getNodeValue();
                                    } catch (Exception e) {
                                        label.Text_2 = "";
                                    }
                                }
                                if (mark.item(l).getNodeName().startsWith("d_time")) {
                                    label.show_D_Time = Boolean.valueOf(mark.item(l).getFirstChild().getNodeValue());
                                }
                            }

                            if (lat < 400 && lon < 400) {
                                label.tr_GP = new GeoPoint(lat, lon);
                            }

                            ppm.labels.add(label);
                        } //ppm mark
                    }

                    rou.ppms.add(ppm);

                }

                // Route-wide settings come from the first lane, dx, dx_type and rou_type elements
                // anywhere in the document. Absent elements leave the ROUTE fields unchanged.
                NodeList wptList_Lane = xmlDoc.getElementsByTagName("lane");

                if (wptList_Lane.item(0) != null)
                    rou.polosa = Integer.parseInt(wptList_Lane.item(0).getFirstChild().getNodeValue());

                NodeList wptList_DX = xmlDoc.getElementsByTagName("dx");

                if (wptList_DX.item(0) != null)
                    rou.dx = Integer.parseInt(wptList_DX.item(0).getFirstChild().getNodeValue());

                NodeList wptList_DX_TYPE = xmlDoc.getElementsByTagName("dx_type");

                if (wptList_DX_TYPE.item(0) != null)
                    rou.dx_type = Integer.parseInt(wptList_DX_TYPE.item(0).getFirstChild().getNodeValue());

                NodeList wptList_rou_type = xmlDoc.getElementsByTagName("rou_type");

                if (wptList_rou_type.item(0) != null)
                    rou.go_4PT = wptList_rou_type.item(0).getFirstChild().getNodeValue().contains("SID");

                // For a rou_type containing "SID", the last point gets dop_GP, a point at distance
                // Gt along bearing Kren + 180 from it. This runs before the target element further
                // down is applied, so bo_ILS copies only a tar child of the last rtept.
                if (rou.go_4PT) {
                    // Формируем путевую точку посадки
                    rou.ppms.get(rou.ppms.size() - 1).dop_GP = rou.ppms.get(rou.ppms.size() - 1).GP.destinationPoint(rou.ppms.get(rou.ppms.size() - 1).Gt, (float) (rou.ppms.get(rou.ppms.size() - 1).Kren + 180));
                    gps_Map.bo_ILS = rou.ppms.get(rou.ppms.size() - 1).target;
                }


                // With route_Save_ZT on, the shared gps_Map.zakrep list is cleared and refilled
                // from pin elements, even when the file has none. Each pin needs a name attribute.
                if (IxsaVio.Options.getBoolean("route_Save_ZT", false)) {
                    NodeList wptList_ZT = xmlDoc.getElementsByTagName("pin");
                    gps_Map.zakrep.clear();

                    for (int i = 0; i < wptList_ZT.getLength(); i++) {
                        ZAKREP z = new ZAKREP(wptList_ZT.item(i).getAttributes().getNamedItem("name").getNodeValue());

                        NodeList zak = wptList_ZT.item(i).getChildNodes();

                        for (int l = 0; l < zak.getLength(); l++) {
                            // vid_1 to vid_4 map to slots 0 to 3 of set_Vid.
                            if (zak.item(l).getNodeName().startsWith("vid_1"))
                                z.set_Vid(0, Integer.parseInt(zak.item(l).getFirstChild().getNodeValue()));

                            if (zak.item(l).getNodeName().startsWith("vid_2"))
                                z.set_Vid(1, Integer.parseInt(zak.item(l).getFirstChild().getNodeValue()));

                            if (zak.item(l).getNodeName().startsWith("vid_3"))
                                z.set_Vid(2, Integer.parseInt(zak.item(l).getFirstChild().getNodeValue()));

                            if (zak.item(l).getNodeName().startsWith("vid_4"))
                                z.set_Vid(3, Integer.parseInt(zak.item(l).getFirstChild().getNodeValue()));

                            if (zak.item(l).getNodeName().startsWith("lat"))
                                z.GP.setLatitude(Double.parseDouble(zak.item(l).getFirstChild().getNodeValue()));

                            if (zak.item(l).getNodeName().startsWith("lon"))
                                z.GP.setLongitude(Double.parseDouble(zak.item(l).getFirstChild().getNodeValue()));

                        }

                        gps_Map.zakrep.add(z);
                        gps_Map.list_name = "";
                    }

                    // getClass().equals matches only a context whose class is exactly gps_Map, not
                    // a subclass. check_All_Valid_Vids then runs once, after all pins are added.
                    if (context.getClass().equals(gps_Map.class)) {
                        ((gps_Map) context).check_All_Valid_Vids();
                    }
                }

                // With route_Save_Peleng on, gps_Map.pelengs is cleared and rebuilt from peleng
                // elements, each stored as an AREA holding a line of GeoPoints.
                if (IxsaVio.Options.getBoolean("route_Save_Peleng", false)) {
                    NodeList wptList_Peleng = xmlDoc.getElementsByTagName("peleng");
                    gps_Map.pelengs.clear();
                    double lat_beg, lon_beg, lat_end, lon_end;

                    ArrayList<GeoPoint> alist = new ArrayList<>();

                    for (int i = 0; i < wptList_Peleng.getLength(); i++) {
                        AREA ok = new AREA();

                        ok.Name = wptList_Peleng.item(i).getAttributes().getNamedItem("name").getNodeValue();

                        NodeList zak = wptList_Peleng.item(i).getChildNodes();
                        int dist;

                        // The coordinates are reset to 400 for each peleng so values never carry
                        // over from the previous one. Any still above 360 after the loop was
                        // missing, and that peleng is skipped.
                        lat_beg = 400;
                        lon_beg = 400;
                        lat_end = 400;
                        lon_end = 400;

                        for (int l = 0; l < zak.getLength(); l++) {

                            if (zak.item(l).getNodeName().startsWith("type"))
                                ok.Type = zak.item(l).getFirstChild().getNodeValue();

                            if (zak.item(l).getNodeName().startsWith("info"))
                                ok.Info = zak.item(l).getFirstChild().getNodeValue();

                            if (zak.item(l).getNodeName().startsWith("lat_beg"))
                                lat_beg = Double.parseDouble(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("lon_beg"))
                                lon_beg = Double.parseDouble(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("lat_end"))
                                lat_end = Double.parseDouble(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("lon_end"))
                                lon_end = Double.parseDouble(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("color"))
                                ok.color = Color.parseColor(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("width"))
                                ok.width = Integer.parseInt(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("show"))
                                ok.show = Integer.parseInt(zak.item(l).getFirstChild().getNodeValue());

                            if (zak.item(l).getNodeName().startsWith("mark"))
                                ok.radius = Double.parseDouble(zak.item(l).getFirstChild().getNodeValue());

                        }

                        if (lat_beg > 360 || lat_end > 360 || lon_beg > 360 || lon_end > 360)
                            continue;

                        // alist is reused across pelengs. toArray copies its contents into a fresh
                        // array, so clearing it here leaves earlier AREAs intact.
                        alist.clear();

                        GeoPoint gp_beb = new GeoPoint(lat_beg, lon_beg);
                        alist.add(gp_beb);
                        GeoPoint gp_end = new GeoPoint(lat_end, lon_end);

                        // шаг между точками пеленга десять километров
                        dist = gp_beb.distanceTo(gp_end);
                        double peleng = gp_beb.bearingTo(gp_end);

                        // Intermediate points are placed every 10000 m along the start bearing. A
                        // 25000 m line gets points at 10000 and 20000, so GPs holds the start, two
                        // midpoints and the end, while a line of 10000 m or less gets only its two
                        // ends.
                        for (int li = 10000; li < dist; li += 10000) {
                            alist.add(gp_beb.destinationPoint(li, (float) peleng));
                        }

                        alist.add(gp_end);

                        ok.GPs = alist.toArray(new GeoPoint[0]);

                        gps_Map.pelengs.add(ok);

                    }

                    if (context.getClass().equals(gps_Map.class)) {
                        ((gps_Map) context).check_All_Valid_Vids();
                    }
                }

                // The first target element holds a zero-based index into ppms, and that point is
                // flagged as target. An index out of range throws, and the whole load returns
                // null.
                NodeList wptList_TARGET = xmlDoc.getElementsByTagName("target");

                if (wptList_TARGET.item(0) != null)
                    rou.ppms.get(Integer.parseInt(wptList_TARGET.item(0).getFirstChild().getNodeValue())).target = true;

            }

        } catch (Exception e) {
            // The toast shows only the file name after the last separator, formatted into
            // err_Load_Route.
            String r_name = rou_name.substring(rou_name.lastIndexOf(File.separator) + 1);
            myToast.make_Red(context,
                    String.format(context.getString(R.string.err_Load_Route), r_name),
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        // An empty route, such as a text file without an FPL section, also yields null.
        if (rou.ppms.size() > 0)
            return rou;
        else
            return null;

    }

}// Files
