/*
 * Checks that with cb_Pog_OffLine ticked, Pog answers METAR and aerodrome-diagram requests from
 * files already in Weather/ without creating a loader fragment. The METAR text comes back
 * unchanged behind the cache notice, and the picture opens in Sput, which decodes the file into
 * its static bmp and shows that bitmap. The files are written before the checkbox is ticked and
 * the aerodrome typed, so they exist when the menu items are clicked.
 */
package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Offline (cb_Pog_OffLine), a report and a picture are read back from Weather/ without a loader.
 * Legacy graphics: the native BitmapFactory.decodeFile needs java.io opened to Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PogOfflineTest {

    @Test
    public void theCacheIsReadBack() throws Exception {
        Pog pog = PogRun.open();
        // Includes a decoded line after a blank line; the result must be the cache notice followed
        // by exactly this text, once trimmed.
        String metar = "METAR UUEE 141200Z 27005MPS 9999 BKN020 12/05 Q1015 NOSIG\n\nВетер: 270° - 5м/с.";
        Files.writeFile(IxsaVio.pathIxsaVio + "Weather/METAR-UUEE.txt", metar);
        // A blank 300×200 PNG, so the size read back proves this very file was decoded.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(IxsaVio.pathIxsaVio + "Weather/UUEE_adgram.png"));
        ((CheckBox) pog.findViewById(R.id.cb_Pog_OffLine)).setChecked(true);
        PogRun.type(pog, R.id.actvAP, "UUEE");

        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metar);
        // No load fragment means no loader was started for the METAR.
        assertNull(pog.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Meteo"));
        Intent rez = Shadows.shadowOf(pog).getNextStartedActivity();
        assertEquals("METAR - UUEE Sheremetyevo", rez.getStringExtra("Title"));
        assertEquals(pog.getString(R.string.st_Pog_Load_Cache) + metar, rez.getStringExtra("Rez").trim());

        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_aerogram);
        Intent i = Shadows.shadowOf(pog).getNextStartedActivity();
        assertEquals("UUEE - " + pog.getString(R.string.st_Pog_AeroGram) + pog.getString(R.string.st_Cache), i.getStringExtra("Title"));
        Sput s = Robolectric.buildActivity(Sput.class, i).setup().get();
        // Lets posted work finish before checking that Sput opened no file-loader fragment either.
        ShadowLooper.idleMainLooper();
        assertNull(s.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Files"));
        assertEquals("300x200", Sput.bmp.getWidth() + "x" + Sput.bmp.getHeight());
        // The ImageView must show the same Bitmap object held in Sput.bmp, not a copy.
        assertSame(Sput.bmp, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_Sput)).getDrawable()).getBitmap());
    }
}
