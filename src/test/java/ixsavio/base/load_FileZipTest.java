package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.MapRun;
import webstandin.WebStandIn;

/** load_File unpacks a downloaded archive next to it, sub-folders included. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of the other download tests: one web stand-in for all
public class load_FileZipTest {

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void anArchiveWithFilesInASubFolderIsUnpacked() throws Exception {
        DBRun.web();
        // Packed as KMZ writers and many zip tools do: no entry for the folder itself. The stand-in
        // serves it while the test runs (its own zips always hold folder entries).
        File served = new File(WebStandIn.DATA, "files/d8a-zip.example/grids.zip");
        served.getParentFile().mkdirs();
        // Closing the stream writes the archive's directory, so the file is complete before it is
        // served.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(served))) {
            z.putNextEntry(new ZipEntry("Tver.pna"));
            z.write("grid".getBytes(StandardCharsets.UTF_8));
            // There is only the file entry, so unpacking must create "files/" from the entry's
            // path.
            z.putNextEntry(new ZipEntry("files/readme.txt"));
            z.write("about".getBytes(StandardCharsets.UTF_8));
        }
        try {
            DBRun.open();
            navDB n = load_OwnDBTest.screen("pr_Load_PNA"); // elevation grids, from the link the user types
            ((EditText) n.findViewById(R.id.et_URL)).setText("http://d8a-zip.example/grids.zip");
            Shadows.shadowOf(n).clickMenuItem(R.id.menu_load_PNA);
            ShadowLooper.idleMainLooper();
            MapRun.waitLoad(n, "frag_Dialog_Load_Files");
            assertEquals(n.getString(R.string.st_Ok), MapRun.toast());
            assertEquals("grid", read(MapRun.gpsMap() + "Tver.pna"));
            assertEquals("about", read(MapRun.gpsMap() + "files/readme.txt"));
            // The archive is removed once it is unpacked.
            assertFalse(new File(MapRun.gpsMap() + "grids.zip").exists());
        } finally {
            // Removed even when an assertion fails, so other tests don't see it; the folder is
            // deleted only if it is empty.
            served.delete();
            served.getParentFile().delete();
        }
    }
}
