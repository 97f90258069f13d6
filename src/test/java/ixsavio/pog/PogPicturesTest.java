package ixsavio.pog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * The pictures of the weather screen: each page or picture of the stand-in is fetched by
 * load_Image into Weather/ and shown by Sput, which fits and turns it. Legacy graphics: the native
 * BitmapFactory.decodeFile needs java.io opened to Robolectric, which the build does not do; the
 * kept files are read back with ImageIO instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PogPicturesTest {

    Pog pog;
    ActivityController<Sput> shown;
    /** The picture as kept in Weather/, read back from the file. */
    BufferedImage kept;

    @Before
    public void setUp() throws Exception {
        pog = PogRun.open();
    }

    /** Opens the Sput that the activity started, waits for its picture and checks where it was kept. */
    Sput sput(Activity from, String title, String file) throws Exception {
        Intent i = PogTest.waitForStart(from);
        assertEquals(title, i.getStringExtra("Title"));
        // fName is where the picture is kept: always Weather/ plus the given file name.
        assertEquals(IxsaVio.pathIxsaVio + "Weather/" + file, i.getStringExtra("fName"));
        shown = Robolectric.buildActivity(Sput.class, i).setup();
        Sput s = shown.get();
        // The picture arrives in the background, so this polls until Sput.bmp is set.
        PogRun.waitFor(() -> Sput.bmp != null);
        assertNotNull("no picture", Sput.bmp);
        assertSame(Sput.bmp, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_Sput)).getDrawable()).getBitmap());
        // The text view gives way once a picture is shown.
        assertEquals(View.GONE, s.findViewById(R.id.tv_Sput).getVisibility());
        kept = ImageIO.read(new File(IxsaVio.pathIxsaVio + "Weather/" + file));
        // The shown bitmap and the kept file have the same size, so nothing was scaled on loading.
        assertEquals(Sput.bmp.getWidth() + "x" + Sput.bmp.getHeight(), kept.getWidth() + "x" + kept.getHeight());
        new File("target").mkdirs();
        // A copy is written to target/ to be looked at by eye. Every non-word character becomes _,
        // so "UUEE-ULLI.png" becomes sput_UUEE_ULLI_png.png, and commas, spaces and Cyrillic are
        // flattened the same way.
        ImageIO.write(kept, "png", new File("target/sput_" + file.replaceAll("\\W", "_") + ".png"));
        return s;
    }

    static void size(int w, int h) {
        // Compared as "WxH" strings, so a failure shows both sides.
        assertEquals(w + "x" + h, Sput.bmp.getWidth() + "x" + Sput.bmp.getHeight());
    }

    /** True when a pixel of the column x between y0 and y1 is pure red (the flight level line of the GRAMET). */
    static boolean red(BufferedImage b, int x, int y0, int y1) {
        // y1 is included. A few rows on each side of the expected line allow for its thickness and
        // rounding.
        for (int y = y0; y <= y1; y++) {
            Color c = new Color(b.getRGB(x, y));
            // Loose thresholds still accept red blended at the edges of the line.
            if (c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60) return true;
        }
        return false;
    }

    /** The sounding diagram of UUEE: meteociel's page links the picture, which is fetched from there. */
    @Test
    public void soundingOfAnAerodrome() throws Exception {
        PogRun.type(pog, R.id.actvAP, "UUEE");
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_aerogram);
        // A fetched picture's title has no st_Cache ending.
        sput(pog, "UUEE - " + pog.getString(R.string.st_Pog_AeroGram), "UUEE_adgram.png");
        size(560, 640);
    }

    /** The meteogram is the picture itself (no page); Sput fits it, turns it and keeps it when recreated. */
    @Test
    public void meteogramFittedTurnedAndKept() throws Exception {
        PogRun.type(pog, R.id.actvAP, "UUEE");
        Shadows.shadowOf(pog).clickMenuItem(R.id.menu_metagram);
        Sput s = sput(pog, "UUEE - " + pog.getString(R.string.st_Pog_MetaGram), "UUEE_mgram.png");
        size(740, 560);
        ImageView iv = s.findViewById(R.id.iv_Sput);
        RectF r = new RectF(0, 0, 740, 560);
        // Mapping the picture's own rectangle through the view's matrix gives where it lands on
        // screen.
        iv.getImageMatrix().mapRect(r);
        // Fitted: the full width of the view, centred in its height.
        assertEquals(iv.getWidth(), r.width(), 0.5);
        // The height follows the 560/740 aspect, so the picture is not stretched.
        assertEquals(r.width() * 560 / 740, r.height(), 0.5);
        // The margin above equals the margin below.
        assertEquals(iv.getHeight() - r.bottom, r.top, 0.5);

        // Plus a quarter turn.
        Shadows.shadowOf(s).clickMenuItem(R.id.menu_rotate_p90);
        r = new RectF(0, 0, 740, 560);
        iv.getImageMatrix().mapRect(r);
        // Turned a quarter: now 560 wide and 740 high, fitted and centred again.
        assertEquals(r.height() * 560 / 740, r.width(), 0.5);
        // After the turn it must fit inside the view and touch at least one pair of its sides.
        assertTrue(r.width() <= iv.getWidth() + 0.5 && r.height() <= iv.getHeight() + 0.5);
        assertTrue(Math.abs(r.width() - iv.getWidth()) < 0.5 || Math.abs(r.height() - iv.getHeight()) < 0.5);
        // Centred across: the left margin equals the right one.
        assertEquals(iv.getWidth() - r.right, r.left, 0.5);

        Bitmap picture = Sput.bmp;
        // Recreation must reuse the same bitmap rather than load it again, so no load dialog
        // appears.
        s = shown.recreate().get();
        ShadowLooper.idleMainLooper();
        assertSame(picture, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_Sput)).getDrawable()).getBitmap());
        assertNull(s.getFragmentManager().findFragmentByTag("frag_Dialog_Load_Files"));
    }

    /** GRAMET along the route UUEE, ULLI at FL100, 2 hours on: the red flight level line at 3048 m; the route and level are kept for next time. */
    @Test
    public void crossSectionAlongARoute() throws Exception {
        PogRun.type(pog, R.id.mactvRaz, "UUEE, ULLI");
        PogRun.type(pog, R.id.etRazFL, "100");
        ((Spinner) pog.findViewById(R.id.spRazTime)).setSelection(2);
        PogRun.press(pog, R.string.Razrez);
        // Peek leaves the intent in place for sput() to take.
        Intent i = Shadows.shadowOf(pog).peekNextStartedActivity();
        // The route's codes are joined with _, and spinner position 2 gives hini=2.
        assertTrue(i.getStringExtra("URL"), i.getStringExtra("URL").contains("icao=UUEE_ULLI&hini=2&"));
        sput(pog, "UUEE-ULLI", "UUEE-ULLI.png");
        size(780, 480);
        // Heights 0..10000 m from y 420 up to y 50: 3048 m is at y 307.
        assertTrue(red(kept, 400, 304, 310));

        Pog again = PogRun.open();
        // The route comes back with a trailing space.
        assertEquals("UUEE, ULLI ", ((TextView) again.findViewById(R.id.mactvRaz)).getText().toString());
        assertEquals("100", ((TextView) again.findViewById(R.id.etRazFL)).getText().toString());
    }

    /** With no route, two points: Minsk picked from the database (its name is its town), the other typed; 3000 m. */
    @Test
    public void crossSectionBetweenTwoPoints() throws Exception {
        PogRun.press(pog, R.string.Razrez);
        // Without a route, the two-point dialog is shown as a fragment.
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ((DialogFragment) pog.getFragmentManager().findFragmentByTag("frag_Dialog_Razrez_Empty")).getDialog();
        AutoCompleteTextView p1 = ask.findViewById(R.id.actv_GP1);
        PogPlaceTest.keys(p1, "Mi");
        // Filtering runs in the background, so this waits for the first match.
        PogRun.waitFor(() -> p1.getAdapter().getCount() > 0);
        p1.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView drop = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicking with a real row view acts as a tap on the first suggestion.
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
        assertEquals("UMMS Minsk", p1.getText().toString());
        assertEquals("53.8825", ((EditText) ask.findViewById(R.id.etPog_Raz_Lat1)).getText().toString());
        ((EditText) ask.findViewById(R.id.etPog_Raz_Lat2)).setText("59.8");
        ((EditText) ask.findViewById(R.id.etPog_Raz_Lon2)).setText("30.26");
        ((EditText) ask.findViewById(R.id.etPog_Raz_H)).setText("3000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The name is built from rounded coordinates: 53.8825 gives N54, 59.8 gives N60 and 30.26
        // gives E30.
        sput(pog, "N54E28-N60E30", "N54E28-N60E30.png");
        size(780, 480);
        // 3000 m is at y 309.
        assertTrue(red(kept, 400, 306, 312));
    }

    /** A weather map chosen by chapter and map from MeteoMaps.txt: kept under its name; the choice is kept for next time. */
    @Test
    public void weatherMapFromTheList() throws Exception {
        ((Spinner) pog.findViewById(R.id.spZagSput)).setSelection(1);
        // Choosing a chapter refills spSput only after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals("GFS, Европа", ((Spinner) pog.findViewById(R.id.spSput)).getSelectedItem());
        PogRun.press(pog, R.string.st_Load);
        // The file takes the map's name as it stands, comma and Cyrillic included.
        sput(pog, "GFS, Европа", "GFS, Европа.png");
        // The stand-in draws its maps for ports.csv's area 1: 640 x 480.
        size(640, 480);

        Pog again = PogRun.open();
        // The chapter position is restored in a new screen.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spZagSput)).getSelectedItemPosition());
    }

    /** The satellite frame of orm.mipt.ru: the page gives its Moscow time, and the picture is put together from three layers. */
    @Test
    public void satelliteFrameFromLayers() throws Exception {
        ((Spinner) pog.findViewById(R.id.spSput)).setSelection(1);
        PogRun.press(pog, R.string.st_Load);
        sput(pog, "МФТИ, облачность (port1)", "МФТИ, облачность (port1).png");
        size(640, 480);
    }
}
