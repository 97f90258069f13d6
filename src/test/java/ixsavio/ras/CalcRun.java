package ixsavio.ras;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/** Runs a calculator as the program does: from IxsaVio, by its menu title, to its result in Rez. */
public class CalcRun {

    /**
     * Static so tests can read resource strings and toasts through the IxsaVio opened last.
     */
    public static IxsaVio main;

    /** Starts IxsaVio, sends the title to IxsaVio.handlerCalc as the menus do and starts what it opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(int title) {
        main = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // Only obj is set. handlerCalc picks the calculator by this title text, as the menus send
        // it.
        Message m = new Message();
        m.obj = main.getString(title);
        IxsaVio.handlerCalc.sendMessage(m);
        // Runs the handler so the calculator's Intent exists before it is read.
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("no calculator for " + m.obj, i);
        // Unchecked cast: if T differs from the class the Intent names, the ClassCastException
        // comes at the caller's assignment.
        return (T) Robolectric.buildActivity((Class<T>) loadClass(i), i).setup().get();
    }

    private static Class<?> loadClass(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the field with that id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the calculator's menu item (R.id.menu_calc as a rule) and returns the text Rez shows. */
    public static String calc(Activity a, int menuId) {
        Shadows.shadowOf(a).clickMenuItem(menuId);
        return rez(a);
    }

    /** The text of the Rez that the activity started last. */
    public static String rez(Activity a) {
        // Lets posted work run so the Rez Intent is recorded.
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("no result shown", i);
        Rez r = Robolectric.buildActivity(Rez.class, i).setup().get();
        // Title and text are joined by a newline, which tests match with startsWith(title + "\n").
        return r.getTitle() + "\n" + ((TextView) r.findViewById(R.id.tvRez)).getText();
    }
}
