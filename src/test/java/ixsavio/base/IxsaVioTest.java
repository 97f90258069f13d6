/*
 * Starts the program's main activity under Robolectric and checks the labels of the first and last
 * grid cells. It then follows grid command 0 to the map activity and command 2 to the navigation
 * calculator list, opening one calculator from it. Each step idles the main looper before
 * asserting, so work the activity posted has run. The screenshot helpers render a window at a
 * fixed 480×800 into a PNG under target, which holds real pixels because the class runs in
 * Robolectric's native graphics mode.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.gps_Map;

/** The program starts on its main grid; its commands open the map and the calculator list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IxsaVioTest {

    /** Draws the activity's window into target/<name>.png, for a person to look at. */
    public static void screenshot(Activity a, String name) throws Exception {
        screenshot(a.getWindow().getDecorView(), name);
    }

    /** Draws a window's view (an activity's or a dialog's) into target/<name>.png. */
    public static void screenshot(View root, String name) throws Exception {
        // EXACTLY specs force the root to 480×800 whatever its layout parameters ask. Layout must
        // follow measure, since a view that was never laid out draws at zero size and leaves the
        // bitmap blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startShowsTheMainGrid() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        ShadowLooper.idleMainLooper();
        screenshot(a, "ixsavio");
        // Other code appends relative names such as NavData/... straight to this path, so it has
        // to end with a separator.
        assertTrue(IxsaVio.pathIxsaVio.endsWith(File.separator));
        assertEquals(a.getString(R.string.menu_GPS), ((TextView) a.findViewById(R.id.tv_mainGrid_0)).getText().toString());
        assertEquals(a.getString(R.string.menu_Exit), ((TextView) a.findViewById(R.id.tv_mainGrid_7)).getText().toString());
    }

    @Test
    public void commandsOpenTheMapAndTheCalculatorList() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        a.findViewById(R.id.iv_mainGrid_0).performClick();
        // Robolectric records the started intent instead of launching it, so the map activity is
        // built here from that same intent.
        Intent map = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(gps_Map.class.getName(), map.getComponent().getClassName());
        gps_Map m = Robolectric.buildActivity(gps_Map.class, map).setup().get();
        ShadowLooper.idleMainLooper();
        screenshot(m, "gps_map");
        assertTrue(m.mapView.isShown());

        a.exe_Command(2);
        ShadowLooper.idleMainLooper();
        assertEquals(6, a.f_navCalc.adapter.getCount());
        assertEquals(a.getString(R.string.menu_Calc_Navig), a.f_navCalc.adapter.getItem(0));
        a.f_navCalc.startCalc(a.getString(R.string.menu_Calc_H));
        ShadowLooper.idleMainLooper();
        assertEquals(R.string.menu_Calc_H, a.f_navCalc.menuRs);
        assertEquals(a.getString(R.string.menu_H_QNH), a.f_navCalc.adapter.getItem(0));
        screenshot(a, "nav_calc");
    }
}
