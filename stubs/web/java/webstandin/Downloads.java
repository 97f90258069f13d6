package webstandin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the web stand-in (see WebStandIn): the files the program downloads (load_File and its
 * callers, load_URL_Tile) and the AOPA export. A request http(s)://host/path is answered from
 * files/host/path in the data folder. Files that are not stored are built on request:
 * <ul>
 * <li>X.zip or X.kmz: the folder files/host/.../X packed, each entry built by the same rules;</li>
 * <li>X.pna: the elevation grid X.asc (ESRI ASCII grid) in the program's binary form;</li>
 * <li>X.png: the icon X.shape (filled polygons) drawn;</li>
 * <li>X.pdf: the chart text X.chart as a one-page PDF.</li>
 * </ul>
 * maps.aopa.ru/export/exportFormRequest/ answers with the AOPA airfield records of aopa/points.xml.
 */
class Downloads {

    private static final File FILES = new File(WebStandIn.DATA, "files");

    /** Built file's ending and the ending of the file it is built from. */
    private static final String[][] BUILT = {{".pna", ".asc"}, {".png", ".shape"}, {".pdf", ".chart"}};

    /** The answer for a request to this part's hosts, or null when the request is not for it. */
    static WebStandIn.Reply serve(String host, String path, Map<String, String> query) {
        if (host.equals("maps.aopa.ru") && path.startsWith("/export/exportFormRequest"))
            return aopaExport(query);
        try {
            File base = FILES.getCanonicalFile();
            File f = new File(new File(base, host), URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")).getCanonicalFile();
            if (!f.getPath().startsWith(base.getPath() + File.separator)) return null;
            byte[] body = build(f);
            return body == null ? null : new WebStandIn.Reply(200, type(f.getName()), body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file f: stored, or built from its source; null when there is neither. */
    private static byte[] build(File f) throws IOException {
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 1) return null;
        String stem = name.substring(0, dot), ext = name.substring(dot).toLowerCase();
        File dir = new File(f.getParentFile(), stem);
        if ((ext.equals(".zip") || ext.equals(".kmz")) && dir.isDirectory()) return zip(dir);
        for (String[] b : BUILT) {
            File src = new File(f.getParentFile(), stem + b[1]);
            if (!ext.equals(b[0]) || !src.isFile()) continue;
            switch (b[0]) {
                case ".pna": return pna(src);
                case ".png": return icon(src);
                default: return pdf(src);
            }
        }
        return null;
    }

    /** The folder as a zip: its files (built ones under their built names) and sub-folders. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            addToZip(z, dir, "");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream z, File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                z.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                z.closeEntry();
                addToZip(z, f, prefix + f.getName() + "/");
                continue;
            }
            String name = f.getName();
            for (String[] b : BUILT)
                if (name.endsWith(b[1])) name = name.substring(0, name.length() - b[1].length()) + b[0];
            z.putNextEntry(new ZipEntry(prefix + name));
            z.write(build(new File(dir, name)));
            z.closeEntry();
        }
    }

    /**
     * An ESRI ASCII grid (ncols, nrows, xllcorner, yllcorner, cellsize, NODATA_value, then rows from
     * the north) as .pna: big-endian doubles ncols, nrows, lat_min, lon_min, cellsize, then the
     * heights as shorts, rows from the north (as convert_ASC writes and gps.ALT reads).
     */
    private static byte[] pna(File asc) throws IOException {
        List<String> lines = Files.readAllLines(asc.toPath());
        double[] head = new double[5];
        for (int i = 0; i < 5; i++) head[i] = Double.parseDouble(lines.get(i).trim().split("\\s+")[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeDouble(head[0]);
        d.writeDouble(head[1]);
        d.writeDouble(head[3]);
        d.writeDouble(head[2]);
        d.writeDouble(head[4]);
        for (String line : lines.subList(6, 6 + (int) head[1]))
            for (String v : line.trim().split("\\s+")) d.writeShort((short) Math.round(Double.parseDouble(v)));
        d.flush();
        return out.toByteArray();
    }

    /** An icon: "size W H", then "poly AARRGGBB x,y x,y ..." filled in order, as a PNG. */
    private static byte[] icon(File shape) throws IOException {
        BufferedImage img = null;
        Graphics2D g = null;
        for (String line : Files.readAllLines(shape.toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("size")) {
                img = new BufferedImage(Integer.parseInt(f[1]), Integer.parseInt(f[2]), BufferedImage.TYPE_INT_ARGB);
                g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else if (f[0].equals("poly") && g != null) {
                Polygon p = new Polygon();
                for (int i = 2; i < f.length; i++) {
                    String[] xy = f[i].split(",");
                    p.addPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                }
                g.setColor(new Color((int) Long.parseLong(f[1], 16), true));
                g.fillPolygon(p);
            }
        }
        if (img == null) throw new IOException("No size in " + shape);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A chart's text as a one-page A4 PDF: the first line as the title, the others below it. */
    private static byte[] pdf(File chart) throws IOException {
        StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n50 790 Td\n22 TL\n");
        boolean first = true;
        for (String line : Files.readAllLines(chart.toPath())) {
            String s = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(first ? "" : "T*\n").append('(').append(s).append(") Tj\n");
            if (first) text.append("/F1 12 Tf\n");
            first = false;
        }
        text.append("ET\n");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) pdf.append(String.format("%010d 00000 n \n", a));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The AOPA export: the airfield records (&lt;point&gt;) of aopa/points.xml as one XML document.
     * It needs exportFormat=xml and an api_key. exportAll[] names the types (airport, vert), but the
     * stand-in's query map keeps only the last of repeated parameters, so all types are given.
     */
    private static WebStandIn.Reply aopaExport(Map<String, String> query) {
        if (!"xml".equals(query.get("exportFormat")))
            return new WebStandIn.Reply(400, "text/plain", "exportFormat must be xml".getBytes(StandardCharsets.UTF_8));
        if (query.getOrDefault("api_key", "").isEmpty())
            return new WebStandIn.Reply(403, "text/plain", "api_key required".getBytes(StandardCharsets.UTF_8));
        String data;
        try {
            data = new String(Files.readAllBytes(new File(WebStandIn.DATA, "aopa/points.xml").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<points>\n");
        Matcher m = Pattern.compile("<point>.*?</point>", Pattern.DOTALL).matcher(data);
        while (m.find()) xml.append(m.group()).append('\n');
        xml.append("</points>\n");
        return new WebStandIn.Reply(200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".csv")) return "text/csv; charset=UTF-8";
        if (n.endsWith(".kml")) return "application/vnd.google-earth.kml+xml";
        if (n.endsWith(".kmz")) return "application/vnd.google-earth.kmz";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".xml")) return "application/xml";
        return "application/octet-stream";
    }
}
