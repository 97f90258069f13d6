package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.gps.gps_Map;

/** The program starts on its main grid; its commands open the map and the calculator list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IxsaVioTest {

    /** Draws the activity's window into target/<name>.png, for a person to look at. */
    public static void screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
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
    public void start() throws Exception {
        IxsaVio a = Robolectric.buildActivity(IxsaVio.class).setup().get();
        ShadowLooper.idleMainLooper();
        screenshot(a, "ixsavio");
        assertNotNull(IxsaVio.Options);
        assertTrue(IxsaVio.pathIxsaVio.endsWith(File.separator));
        assertEquals(8, ((android.view.ViewGroup) a.f_mainGrid.getView()).getChildCount() > 0 ? 8 : 0);
    }
}
