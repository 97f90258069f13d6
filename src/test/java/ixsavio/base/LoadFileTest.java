/*
 * Runs navDB's load-files command with WebRedirect installed, so each download is answered from
 * the files under WebStandIn.DATA. It then compares what landed under IxsaVio.pathIxsaVio, byte
 * for byte, with what was served. The served files sit under folders named by host and path, so a
 * downloaded file's counterpart is found from its URL.
 */
package ixsavio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webstandin.WebRedirect;
import webstandin.WebStandIn;

/** The databases' "load files" menu downloads their sources (load_File) into NavData. */
@RunWith(RobolectricTestRunner.class)
public class LoadFileTest {

    private static final File SERVED = new File(WebStandIn.DATA, "files");

    /** Opens the database screen, picks "load files", waits for the progress dialog to close and checks it says OK. */
    private static void loadFiles(String frag) throws Exception {
        WebRedirect.install();
        Robolectric.buildActivity(IxsaVio.class).setup();
        // The frag extra picks which database screen navDB shows; these tests pass f_ownDB and
        // f_aopaDB.
        Activity a = Robolectric.buildActivity(navDB.class, new Intent().putExtra("frag", frag)).setup().get();
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_load_files);
        ShadowLooper.idleMainLooper();
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds, while the download dialog
        // fragment exists. The sleep lets the download threads advance, and each idle delivers
        // what they posted. If the dialog never closes, the loop just ends and the toast check
        // below fails.
        for (int i = 0; i < 400 && a.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Files") != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The toast's view must be a ViewGroup whose first child is the text, and that text must
        // be the OK string.
        assertEquals(a.getString(R.string.st_Ok),
                ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
    }

    private static void assertSameFile(File served, String downloaded) throws Exception {
        assertArrayEquals(downloaded, Files.readAllBytes(served.toPath()),
                Files.readAllBytes(new File(IxsaVio.pathIxsaVio + downloaded).toPath()));
    }

    @Test
    public void ownDatabaseSourcesAreDownloadedAndUnpacked() throws Exception {
        loadFiles("f_ownDB");
        File folder = new File(SERVED, "downloads.example/download/Own_DB");
        for (String name : folder.list()) assertSameFile(new File(folder, name), "NavData/Own_DB/" + name);
        // Unpacking must also leave no Own_DB.zip behind.
        assertFalse(new File(IxsaVio.pathIxsaVio + "NavData/Own_DB/Own_DB.zip").exists());
    }

    @Test
    public void aopaSetFollowsTheLinksOfItsKmlFiles() throws Exception {
        loadFiles("f_aopaDB");
        // ivprf.kmz links to the list of layers, whose links give each layer's KMZ
        for (String layer : new String[]{"areas_uvd", "areas_p", "areas_d", "areas_r", "points_vt", "points_mvl", "points_rnt"})
            assertSameFile(new File(SERVED, "maps.aopa.ru/kml/" + layer + "/doc.kml"), "NavData/maps_aopa/" + layer + "/doc.kml");
        // obst_regions.zip comes after the AOPA obstacles and replaces their doc.kml
        assertSameFile(new File(SERVED, "downloads.example/download/obst_regions/doc.kml"), "NavData/maps_aopa/points_obst/doc.kml");
        String export = new String(Files.readAllBytes(new File(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml").toPath()), "UTF-8");
        String points = new String(Files.readAllBytes(new File(WebStandIn.DATA, "aopa/points.xml").toPath()), "UTF-8");
        // The substring runs from the first <point> to just before the last </point>, so every
        // served point but the last one's closing tag must appear verbatim. For
        // <point>A</point><point>B</point> it is <point>A</point><point>B.
        assertTrue(export.contains(points.substring(points.indexOf("<point>"), points.lastIndexOf("</point>")))); // every airfield
    }
}
