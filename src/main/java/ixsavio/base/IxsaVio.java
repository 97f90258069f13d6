/*
 * Runs the start screen: it shows the command grid, can swap in the calculation list, and keeps
 * settings, folder paths and the recent-calculation history in static fields that other screens
 * read. onCreate must run first. It loads the default shared preferences into Options and applies
 * language and theme before super.onCreate. It then resolves the folder paths and tile cache,
 * restores calcLast, starts loader 0 and creates handlerCalc. Titles that arrive through
 * handlerCalc or the recent-calculation dialog go to startCalc. startCalc either refills the
 * calculation list from menuCalc or launches the matching classCalc entry and records it in the
 * history.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.MapSources;
import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;

import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;
import ixsavio.pog.Pog;
import ixsavio.ras.*;

/**
 * Главное окно: сетка команд (frag_MainGrid) и список вычислений (frag_NavCalc). Хранит общие
 * настройки и пути программы, а handlerCalc открывает меню и запускает калькуляторы по заголовку.
 */
public class IxsaVio extends Activity implements LoaderManager.LoaderCallbacks<String> {

    /**
     * Assigned in onCreate. The dialogs in ixsavio.base.dialogs read and write IxsaVio.Options
     * directly, so they depend on this activity having been created first.
     */
    public static SharedPreferences Options;
    /**
     * The default pathIxsaVio ends with File.separator, which is why subfolders are appended to it
     * without one, as in pathIxsaVio + "Routes". version stays empty until onCreate fills it.
     */
    public static String pathIxsaVio, path_AP, version = "";
    /**
     * Another component can post a Message whose obj is a menu or calculator title. The handler is
     * created in onCreate and set to null in onDestroy, so a sender that reads it after onDestroy
     * gets null.
     */
    public static Handler handlerCalc;
    /** Последние вычисления, новые первыми; хранятся в last_Calc0..9. */
    public static ArrayList<String> calcLast = new ArrayList<>();

    /**
     * Both fragments are created once per activity instance. startCalc later reads
     * f_navCalc.adapter, so menus only fill while this instance's list has an adapter.
     */
    frag_MainGrid f_mainGrid = new frag_MainGrid();
    frag_NavCalc  f_navCalc  = new frag_NavCalc();

    // Язык системы, к которому возвращает выбор "по умолчанию"
    private static final Locale sysLocale = Locale.getDefault();

    /** Меню вычислений: заголовок и его пункты, как в frag_Dialog_NavCalc. */
    private static final int[][] menuCalc = {
            {R.string.menu_Navig, R.string.menu_Calc_Navig, R.string.menu_Calc_Manevr, R.string.menu_Calc_H,
                    R.string.menu_Calc_Spec, R.string.menu_Calc_Other, R.string.st_Back},
            {R.string.menu_Calc_Navig, R.string.menu_Navig_NTS, R.string.menu_Navig_TAS, R.string.menu_Navig_DISS,
                    R.string.menu_Navig_VetW, R.string.menu_Navig_Vet2US, R.string.menu_Navig_Vet2W,
                    R.string.menu_Navig_Vet3W, R.string.menu_Navig_dA, R.string.menu_Navig_dM, R.string.st_Back},
            {R.string.menu_Calc_Manevr, R.string.menu_Manevr_Krug, R.string.menu_Manevr_Glissada, R.string.menu_Manevr_Turn,
                    R.string.menu_Manevr_Zmey, R.string.menu_Manevr_Gradient, R.string.menu_Manevr_SWt,
                    R.string.menu_Manevr_dH, R.string.menu_Manevr_naRNT, R.string.menu_Manevr_LBU,
                    R.string.menu_Manevr_R, R.string.st_Back},
            {R.string.menu_Calc_H, R.string.menu_H_QNH, R.string.menu_H_DPRM, R.string.menu_H_Ha, R.string.menu_H_Hk,
                    R.string.menu_H_Hm, R.string.menu_H_He, R.string.menu_H_FL, R.string.st_Back},
            {R.string.menu_Calc_Spec, R.string.menu_Spec_ParP, R.string.menu_Spec_ParG, R.string.menu_Spec_ParS,
                    R.string.menu_Spec_Bomb, R.string.menu_Spec_BPdog, R.string.menu_Spec_BP180, R.string.st_Back},
            {R.string.menu_Calc_Other, R.string.menu_Other_Calc, R.string.menu_Other_Sek, R.string.menu_Other_Sun,
                    R.string.menu_Other_VstSun, R.string.menu_Other_GK, R.string.menu_Other_GK_A_S,
                    R.string.menu_Other_Dmax, R.string.st_Back}};

    /** Калькуляторы: заголовок пункта меню и класс (FL_Tabl - окно таблицы эшелонов). */
    private static final Object[][] classCalc = {
            {R.string.menu_Navig_NTS, NTS.class}, {R.string.menu_Navig_TAS, Vist.class},
            {R.string.menu_Navig_DISS, Vet_DISS.class}, {R.string.menu_Navig_VetW, Vet_W.class},
            {R.string.menu_Navig_Vet2US, Vet_2US.class}, {R.string.menu_Navig_Vet2W, Vet_2W.class},
            {R.string.menu_Navig_Vet3W, Vet_3W.class}, {R.string.menu_Navig_dA, dA.class},
            {R.string.menu_Navig_dM, MagVar.class}, {R.string.menu_Manevr_Krug, Krug.class},
            {R.string.menu_Manevr_Glissada, Glissada.class}, {R.string.menu_Manevr_Turn, Turn.class},
            {R.string.menu_Manevr_Zmey, Zmey.class},
            {R.string.menu_Manevr_Gradient, Gradient.class}, {R.string.menu_Manevr_SWt, SWt.class},
            {R.string.menu_Manevr_dH, dH_Vy.class}, {R.string.menu_Manevr_naRNT, na_ot_RNT.class},
            {R.string.menu_Manevr_LBU, na_PPM_po_LBU.class}, {R.string.menu_Manevr_R, RubVoz.class},
            {R.string.menu_H_QNH, H_QNH_QFE.class}, {R.string.menu_H_DPRM, H_DPRM.class},
            {R.string.menu_H_Ha, Hbez_A.class}, {R.string.menu_H_Hk, Hbez_K.class},
            {R.string.menu_H_Hm, Hbez_M.class}, {R.string.menu_H_He, Hbez_E.class},
            {R.string.menu_H_FL, FL_Tabl.class},
            {R.string.menu_Spec_ParP, Des_Par.class}, {R.string.menu_Spec_ParG, Des_Gr.class},
            {R.string.menu_Spec_ParS, Des_Sport.class}, {R.string.menu_Spec_Bomb, Bomb.class},
            {R.string.menu_Spec_BPdog, BPdog.class}, {R.string.menu_Spec_BP180, BP180.class},
            {R.string.menu_Other_Calc, Time.class},
            {R.string.menu_Other_Sek, Sek.class}, {R.string.menu_Other_Sun, Sun.class},
            {R.string.menu_Other_VstSun, VstSun.class}, {R.string.menu_Other_GK, GK.class},
            {R.string.menu_Other_GK_A_S, GK_A_S.class}, {R.string.menu_Other_Dmax, RGor.class}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be loaded before setLang and the theme check. Both run before
        // super.onCreate so that the views inflated later use the chosen locale and theme;
        // DarkTheme defaults to true.
        Options = PreferenceManager.getDefaultSharedPreferences(this);
        setLang(this);
        if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);

        // Default folder is IxsaVio under the external storage root, with a trailing separator; a
        // stored "pathIxsaVio" overrides it.
        pathIxsaVio = Options.getString("pathIxsaVio",
                Environment.getExternalStorageDirectory().getPath() + File.separator + "IxsaVio" + File.separator);
        Files.checkFolder();
        // The airport and tile defaults are built from pathIxsaVio, so they must come after it is
        // assigned. The osmdroid tile cache is set here, before a map screen is opened from this
        // activity.
        path_AP = Options.getString("path_AP", pathIxsaVio + "GPSMap/Airports");
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(
                new File(Options.getString("path_Tiles", pathIxsaVio + "GPSMap/Tiles")));
        try {
            // Appends versionName from the package manager; if the package lookup fails, only the
            // app name is used.
            version = getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.app_name);
        }
        // calcLast is static and outlives activity recreation, so it is cleared before reloading
        // from last_Calc0..last_Calc9. Empty keys are skipped and the stored order, newest first,
        // is kept.
        calcLast.clear();
        for (int i = 0; i < 10; i++)
            if (!Options.getString("last_Calc" + i, "").isEmpty()) calcLast.add(Options.getString("last_Calc" + i, ""));
        // Ссылки на карты SkyVector, заданные вручную
        if (Options.getBoolean("link_Maps_Auto", false)) {
            // These static MapSources entries are replaced only when link_Maps_Auto is true. Unset
            // link keys give an empty string.
            MapSources.SkyVector_Hi = new XYTileSourceSkyVector("SkyVector_Hi", 1, 11, 256, ".jpg", Options.getString("link_Hi", ""));
            MapSources.SkyVector_Lo = new XYTileSourceSkyVector("SkyVector_Lo", 1, 12, 256, ".jpg", Options.getString("link_Lo", ""));
            MapSources.SkyVector_VFR = new XYTileSourceSkyVector("SkyVector_VFR", 1, 12, 256, ".jpg", Options.getString("link_VFR", ""));
        }
        // onCreateLoader supplies loader 0, and forceLoad starts its work at once. onLoadFinished
        // destroys it afterwards, so the result string is not used here.
        getLoaderManager().initLoader(0, null, this).forceLoad();

        // Created on the main thread. Each message's obj must be a String title, which is cast and
        // passed to startCalc.
        handlerCalc = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                startCalc((String) msg.obj);
                return true;
            }
        });
        // The grid is attached only on a fresh start. After recreation, the fragment manager
        // restores whichever fragment was shown.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, f_mainGrid).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that handlerCalc no longer routes titles to startCalc of a destroyed
        // activity.
        handlerCalc = null;
    }

    /** Применяет язык из настройки "Lang": нет значения - язык системы, "en" - английский. */
    public static void setLang(Context ctx) {
        // Any value other than "en", including empty or unset, selects sysLocale. sysLocale was
        // captured when the class loaded, before any Locale.setDefault call here, so the system
        // language stays reachable after English was chosen.
        Locale locale = "en".equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString("Lang", ""))
                ? Locale.ENGLISH : sysLocale;
        // Sets both the JVM default locale and the resource configuration, so getString and
        // default-locale formatting follow the same language.
        Locale.setDefault(locale);
        Configuration config = ctx.getResources().getConfiguration();
        config.setLocale(locale);
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }

    /** Команды главной сетки 0..7. */
    public void exe_Command(int n) {
        // n is the grid position 0..7; any other value does nothing.
        switch (n) {
            case 0: // Карта
                startActivity(new Intent(this, gps_Map.class));
                break;
            case 1: // Расчет маршрута
                // init is called before the new dialog is created and shown, and passes the Routes
                // subfolder of pathIxsaVio.
                frag_Dialog_Pick_File.init(0, pathIxsaVio + "Routes");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            case 2: // Навигационные вычисления
                // Replaces the grid with f_navCalc without adding to the back stack.
                getFragmentManager().beginTransaction().replace(android.R.id.content, f_navCalc).commit();
                break;
            case 3: // Последние вычисления
                // With no recent calculations, no dialog is shown.
                if (calcLast.size() < 1) break;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_Last_Calc)
                        .setItems(calcLast.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // id is the position in the array built from calcLast, so it
                                // indexes the same list; startCalc then moves that title to the
                                // front.
                                startCalc(calcLast.get(id));
                            }
                        })
                        .setNegativeButton(R.string.st_Cancel, null)
                        .create().show();
                break;
            case 4: // Погода
                startActivity(new Intent(this, Pog.class));
                break;
            case 5: // Настройки; по возврату язык и вид сетки применяются заново
                // Request code 5 is the value onActivityResult checks.
                startActivityForResult(new Intent(this, ixsavio.base.Options.class), 5);
                break;
            case 6: // Хронометраж
                startActivity(new Intent(this, gps_Xron.class));
                break;
            case 7: // Выход
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 5, including cancel, recreates the activity, so onCreate
        // reapplies language, theme and paths from the preferences.
        if (requestCode == 5) recreate();
    }

    /** Заголовок меню заполняет список вычислений, заголовок калькулятора запускает его. */
    void startCalc(String st) {
        // Menu titles are checked first. Element 0 of each menuCalc row is its title, and the
        // remaining ids, ending with st_Back, become the list items. For example, the menu_Calc_H
        // title fills the list with seven height calculators plus Back.
        for (int[] menu : menuCalc)
            if (st.equals(getString(menu[0]))) {
                // If the list fragment has no adapter yet, the title is dropped and the calculator
                // search below is not reached.
                if (f_navCalc.adapter == null) return;
                f_navCalc.adapter.clear();
                for (int i = 1; i < menu.length; i++) f_navCalc.adapter.add(getString(menu[i]));
                // menuRs receives the string id of the shown menu's title.
                f_navCalc.menuRs = menu[0];
                setTitle(st);
                return;
            }
        // Titles are compared as localized strings. A stored last_Calc entry therefore matches
        // only while the language it was saved in is active.
        for (Object[] calc : classCalc)
            if (st.equals(getString((Integer) calc[0]))) {
                // FL_Tabl is shown through its static show method; every other class is started as
                // an activity.
                if (calc[1] == FL_Tabl.class) FL_Tabl.show(this);
                else startActivity(new Intent(this, (Class<?>) calc[1]));
                // Новое вычисление первым, без повторов, не более 10
                LinkedHashSet<String> hashSet = new LinkedHashSet<>();
                // Putting st in first and then the old list keeps st in front and drops its later
                // duplicate. For example, calcLast [A, B, C] with st = B gives [B, A, C].
                hashSet.add(st);
                hashSet.addAll(calcLast);
                calcLast.clear();
                // The cap of 10 matches the ten last_Calc keys read in onCreate.
                for (String s : hashSet) if (calcLast.size() < 10) calcLast.add(s);
                // Key last_Calc i receives position i, each through its own editor and apply.
                for (int i = 0; i < calcLast.size(); i++)
                    Options.edit().putString("last_Calc" + i, calcLast.get(i)).apply();
                return;
            }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new load_URL_Tile(this, Options);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Loader 0 is destroyed as soon as it delivers, and data is ignored here, so the load runs
        // once per onCreate.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
}
