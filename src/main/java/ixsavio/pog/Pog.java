/*
 * Lets the user pick a place and fetch weather products for it: METAR, TAF, NOTAM, GFS forecasts,
 * aerograms, meteograms, route cross-sections and meteo map images. A place is an airport,
 * waypoint or area from the navigation databases, chosen in an autocomplete field, or coordinates
 * typed into a dialog. The pick lives in n_dbs, vid, num and curWP. It is set by a dropdown click
 * or by getICAO, and it is cleared by editing the field. The airport, GFS and diagram handlers all
 * read it. With the offline box checked, text products are read from cached files and shown in
 * Rez; otherwise a bundle with an id and a URL goes to frag_Dialog_Load_Meteo, and image products
 * go to Sput with a cache file name. Recent airports and routes are kept as histories in shared
 * preferences, and meteo map chapters are parsed from XML into two parallel lists that feed two
 * linked spinners.
 */
package ixsavio.pog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.pog.dialogs.frag_Dialog_GFS;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;
import ixsavio.pog.dialogs.frag_Dialog_Razrez_Empty;
import ixsavio.ras.Rez;

/**
 * Implements LocationListener so that curGP follows the device position; viewNoAP copies curGP
 * into its coordinate fields when the user asks for the current position.
 */
public class Pog extends Activity implements LocationListener {
    Intent intent;
    public LocationManager LM_Pog;
    SharedPreferences Options;        //Настройки
    /**
     * stICAO holds the ident, place name or coordinate label of the latest request and is reused
     * for cache file names and screen titles. stMETAR holds the prefix shown before cached text
     * and is emptied when the cache read fails.
     */
    String st, stICAO, stMETAR;      //st - переносчик, stICAO - ident
    /**
     * Stays null until a last known location or a location update arrives, and is set back to null
     * when location setup throws anything other than SecurityException.
     */
    public GeoPoint curGP;    //текущяя позиция на карте
    public frag_Dialog_GFS f_d_GFS;
    public CheckBox cbOffLine;
    EditText etRazFL;
    /**
     * Each row holds the display keys Zag, MK and Inf, which SimpleAdapter binds to the item
     * layout. It also holds dbs, Vid and Num, which onItemClick uses to reload the chosen row.
     */
    ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
    AutoCompleteTextView actv;
    SimpleAdapter saList;
    /**
     * Most recent first, at most ten entries, mirrored in the preference keys last_AP0, last_AP1
     * and so on by addToLastAP; razLast below works the same way with last_Route keys.
     */
    public ArrayList<String> apLast; //Сохранённое для последних NNN использованных текстов в автопоиске
    public ArrayList<String> razLast; //Сохранённое для последних NNN использованных текстов в автопоиске
    /**
     * Filled by onItemClick, by getICAO or by the coordinate dialog in viewNoAP; the request
     * handlers read Sign, Name, GP, H and Freq from it.
     */
    WP curWP; //Текущий выбранный Object
    /**
     * vid selects the table: 0 airports, 1 wps, 2 areas. num is that row's _id and n_dbs is the
     * index into gps_Map.nav_dbs; -1 in all three means no current pick. i is a shared counter
     * that onCreate and the chapter spinner listener both overwrite.
     */
    int n_dbs = -1, vid = -1, num = -1, i; //n_dbs - номер базы данных; vid - тип объекта; num - номер объекта;
    /**
     * Set in onCreate when the saved state bundle has entries and cleared at the end of onResume,
     * so it is true only for the first resume after a restore.
     */
    boolean bo_rotate = false; //Только для обратной ориентации
    MultiAutoCompleteTextView mactvRaz; //Маршрут
    public Spinner spRazTime; //Время на чём строить маршрут
    Spinner spZagSput; //Title meteo maps
    ArrayAdapter<String> aZagSput;//Адаптер для title maps
    Spinner spSput; //Метео карты
    ArrayAdapter<String> aSput; //Адаптер для meteo maps
    /**
     * aSputZag and aSputMap are parallel: index n in aSputZag is the chapter title whose maps sit
     * in aSputMap at index n.
     */
    public ArrayList<String> aSputZag; //массив для title для разных метео карт
    public ArrayList<ArrayList<MAP>> aSputMap; //массив для разных метео карт
    /**
     * Filled with every airport by setAdapter and used as the dropdown of the route field
     * mactvRaz.
     */
    public ArrayAdapter<String> adapter; //Адаптер для разрезов

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pog, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Обрабатывать нажатие на пункты action bar
        switch (item.getItemId()) {
            // Aerogram for the current pick: it needs a resolved database object, or else it asks
            // for coordinates through viewNoAP.
            case R.id.menu_aerogram:
                // When the pick is incomplete, getICAO resets it and tries to match the typed text
                // against airport idents. On a match it sets vid 0 and num to the row _id.
                if (vid < 0 || num < 0) stICAO = getICAO(actv.getText().toString());
                // Still no row: a non-empty field gets a red toast naming the text, and then the
                // coordinate dialog opens with this menu id so it builds the same request.
                if (num < 0) {
                    if (actv.getText().toString().length() > 0)
                        myToast.make_Red(this, getString(R.string.st_Pog_No_Geo_Object) + " " +
                                actv.getText().toString() + " " + getString(R.string.st_Pog_No_Find_AP), Toast.LENGTH_SHORT).show();
                    viewNoAP(R.id.menu_aerogram);
                    return true;
                }
                //Добывание сткойки geopoint
                if (vid == 0) {
                    // Airports are labelled by ident and recorded in the recent list; waypoints
                    // and areas use their name, which then also forms the cache file name.
                    stICAO = curWP.Sign;
                    addToLastAP(); //Добавляем в список последних использованных использованных
                } //if vid
                else stICAO = curWP.Name;
                // The sounding page is addressed by longitude and latitude of the pick. The ech
                // and map parameters are fixed.
                st = "http://www.meteociel.fr/modeles/sondage2.php?lon=" +
                        curWP.GP.getLongitude() + "&lat=" + curWP.GP.getLatitude() + "&ech=3&map=1";
                intent = new Intent(this, Sput.class);
                // Cached image path under the Weather folder, for example ABCD_adgram.png for an
                // airport with ident ABCD.
                intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO + "_adgram.png");
                intent.putExtra("URL", st);
                // Start, End and Begin are handed to Sput together with the page URL; the metagram
                // request below passes all three empty.
                intent.putExtra("Start", "modeles/sondagegfs/sondagegfs");
                intent.putExtra("End", ".png");
                intent.putExtra("Begin", "http://www.meteociel.fr/");
                // Sput gets the checkbox state, and the title gets the cache marker string
                // appended when offline.
                intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
                intent.putExtra("Title", stICAO + " - " + getString(R.string.st_Pog_AeroGram) +
                        (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
                startActivity(intent);
                return true;
            case R.id.menu_back:
                finish();
                return true;
            // Same flow as the aerogram, but for a meteogram image addressed by latitude and
            // longitude, cached as ident_mgram.png.
            case R.id.menu_metagram:
                if (vid < 0 || num < 0) stICAO = getICAO(actv.getText().toString());
                if (num < 0) {
                    if (actv.getText().toString().length() > 0)
                        myToast.make_Red(this, getString(R.string.st_Pog_No_Geo_Object) + " " +
                                actv.getText().toString() + " " + getString(R.string.st_Pog_No_Find_AP), Toast.LENGTH_SHORT).show();
                    viewNoAP(R.id.menu_metagram);
                    return true;
                }
                //Добывание сткойки geopoint
                if (vid == 0) {
                    stICAO = curWP.Sign;
                    addToLastAP(); //Добавляем в список последних использованных использованных
                } //if vid
                else stICAO = curWP.Name;
                st = "http://www.meteopt.com/modelos/meteogramas/gfs.php?lat=" + curWP.GP.getLatitude() +
                        "&lon=" + curWP.GP.getLongitude() + "&lang=en&type=graph&units=m";
                intent = new Intent(this, Sput.class);
                intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO + "_mgram.png");
                intent.putExtra("URL", st);
                intent.putExtra("Start", "");
                intent.putExtra("End", "");
                intent.putExtra("Begin", "");
                intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
                intent.putExtra("Title", stICAO + " - " + getString(R.string.st_Pog_MetaGram) +
                        (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
                startActivity(intent);
                return true;
            case R.id.menu_metar:
                // A current airport pick is used as is. Otherwise the typed text is resolved by
                // getICAO, which may replace curWP and the pick.
                if (vid == 0 && num > -1) stICAO = curWP.Sign;
                else stICAO = getICAO(actv.getText().toString());//Выбранная строка автопоиска
                // Only four-character results go on. An empty field, text with no usable first
                // token, or getICAO returning while the object load dialog opens all stop silently
                // here.
                if (stICAO.length() != 4) return true;
                addToLastAP(); //Добавляем в список последних использованных использованных
                // Offline: the cached text is read from Weather/METAR-<ident>.txt. The other
                // products use the prefixes M36-, TAF-, AT48-, MT-, NOTAM- and GFS- in the same
                // folder.
                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                    try {
                        stMETAR = getString(R.string.st_Pog_Load_Cache);
                        st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/METAR-" + stICAO + ".txt"));
                    } catch (IOException e) {
                        // A missing or unreadable cache file is shown as a message instead. stICAO
                        // and stMETAR are cleared, so the result screen holds only that message.
                        st = getString(R.string.st_Pog_No_Data_Airport) + " " + getString(R.string.st_Pog_No_Find_Cache);
                        stICAO = "";
                        stMETAR = "";
                    }
                    intent = new Intent(this, Rez.class);
                    // This title takes the ident from curWP.Sign, not from stICAO, so it keeps the
                    // ident after a failed cache read.
                    intent.putExtra("Title", "METAR - " + curWP.Sign + " " + curWP.Name);
                    intent.putExtra("Rez", stMETAR + st);
                    startActivity(intent);
                } else { //Без кеша - загрузить
                    // Online: the loading dialog gets a bundle whose id tells the request kind.
                    // The ids used here are 0 METAR, 1 TAF, 2 METAR+TAF, 3 36-hour METAR, 4 GFS, 5
                    // 48-hour TAF and 6 NOTAM.
                    Bundle BunMet = new Bundle();
                    BunMet.putInt("id", 0);
                    BunMet.putString("title", getString(R.string.Pog_pd_tl));
                    BunMet.putString("name", stICAO);
                    BunMet.putString("msg", "METAR" + ":" + curWP.Sign + " " + curWP.Name);
                    // The preference lp_Server_METAR picks the source. "0" selects an XML page per
                    // ident and "1" a raw-text query with the TAF included; any other value leaves
                    // the bundle without a url entry.
                    switch (Integer.parseInt(Options.getString("lp_Server_METAR", "0"))) {
                        case 0:
                            BunMet.putString("url", "http://metartaf.ru/" + stICAO + ".xml");
                            break;
                        case 1:
                            BunMet.putString("url", "https://aviationweather.gov/metar/data?ids=" + stICAO +
                                    "&format=raw&hours=0&taf=on&layout=off&date=0");
                            break;
                    }
                    // The static init hands over the bundle and curWP before a new dialog instance
                    // is shown, so these two calls must stay in this order.
                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                }
                return true;
            // 36-hour METAR history: same lookup and cache rules as METAR, but always taken from
            // the raw-text source with hours=36 and no TAF.
            case R.id.menu_metar_36h:
                if (vid == 0 && num > -1) stICAO = curWP.Sign;
                else stICAO = getICAO(actv.getText().toString().trim());//Выбранная строка автопоиска
                if (stICAO.length() != 4) return true;
                addToLastAP(); //Добавляем в список последних использованных
                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                    try {
                        stMETAR = getString(R.string.st_Pog_Load_Cache);
                        st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/M36-" + stICAO + ".txt"));
                    } catch (IOException e) {
                        st = getString(R.string.st_Pog_No_Data_Airport) + " " + stICAO + " " + getString(R.string.st_Pog_No_Find_Cache);
                        stICAO = "";
                        stMETAR = "";
                    }
                    intent = new Intent(this, Rez.class);
                    intent.putExtra("Title", getString(R.string.st_Pog_36) + " - " + stICAO + " " + curWP.Name);
                    intent.putExtra("Rez", stMETAR + st);
                    startActivity(intent);
                } else { //Без кеша - загрузить
                    Bundle BunMet = new Bundle();
                    BunMet.putInt("id", 3);
                    BunMet.putString("title", getString(R.string.Pog_pd_tl));
                    BunMet.putString("name", stICAO);
                    BunMet.putString("msg", getString(R.string.st_Pog_36) + " - " + stICAO + " " + curWP.Name);
                    BunMet.putString("url", "https://aviationweather.gov/metar/data?ids=" +
                            stICAO + "&format=raw&hours=36&taf=off&layout=off&date=0");
                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                }
                return true;
            case R.id.menu_opt:
                startActivity(new Intent(this, Options.class));
                return true;
            // TAF: same steps as METAR with id 1 and the TAF- cache prefix. The server choice
            // follows the same preference.
            case R.id.menu_taf:
                if (vid == 0 && num > -1) stICAO = curWP.Sign;
                else stICAO = getICAO(actv.getText().toString());//Выбранная строка автопоиска
                if (stICAO.length() != 4) return true;
                addToLastAP(); //Добавляем в список последних использованных
                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                    try {
                        stMETAR = getString(R.string.st_Pog_Load_Cache);
                        st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/TAF-" + stICAO + ".txt"));
                    } catch (IOException e) {
                        st = getString(R.string.st_Pog_No_Data_Airport) + " " + getString(R.string.st_Pog_No_Find_Cache);
                        stICAO = "";
                        stMETAR = "";
                    }
                    intent = new Intent(this, Rez.class);
                    intent.putExtra("Title", "TAF - " + stICAO + " " + curWP.Name);
                    intent.putExtra("Rez", stMETAR + st);
                    startActivity(intent);
                } else { //Без кеша - загрузить
                    Bundle BunMet = new Bundle();
                    BunMet.putInt("id", 1);
                    BunMet.putString("title", getString(R.string.Pog_pd_tl));
                    BunMet.putString("name", stICAO);
                    BunMet.putString("msg", "TAF" + ":" + curWP.Sign + " " + curWP.Name);
                    switch (Integer.parseInt(Options.getString("lp_Server_METAR", "0"))) {
                        case 0:
                            BunMet.putString("url", "http://metartaf.ru/" + stICAO + ".xml");
                            break;
                        case 1:
                            BunMet.putString("url", "https://aviationweather.gov/metar/data?ids=" +
                                    stICAO + "&format=raw&hours=0&taf=on&layout=off&date=0");
                            break;
                    }
                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                }
                return true;
            // 48-hour TAF: the online request is addressed by ident alone, id 5. The coordinate
            // version of this request lives in viewNoAP.
            case R.id.menu_taf_48h:
                if (vid == 0 && num > -1) stICAO = curWP.Sign;
                else stICAO = getICAO(actv.getText().toString());//Выбранная строка автопоиска
                if (stICAO.length() != 4) return true;
                addToLastAP(); //Добавляем в список последних использованных
                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                    try {
                        stMETAR = getString(R.string.st_Pog_Load_Cache);
                        st = Files.readFile(new File(IxsaVio.pathIxsaVio +
                                "Weather/AT48-" + stICAO + ".txt"));
                    } catch (IOException e) {
                        st = getString(R.string.st_Pog_No_Data_Airport) + " " + stICAO + " " + getString(R.string.st_Pog_No_Find_Cache);
                        stICAO = "";
                        stMETAR = "";
                    }
                    intent = new Intent(this, Rez.class);
                    intent.putExtra("Title", getString(R.string.st_Pog_48) + " - " + stICAO + " " + curWP.Name);
                    intent.putExtra("Rez", stMETAR + st);
                    startActivity(intent);
                } else { //Без кеша - загрузить
                    Bundle BunMet = new Bundle();
                    BunMet.putInt("id", 5);
                    // This request's dialog title is the 48-hour string, not the generic loading
                    // title used by the others.
                    BunMet.putString("title", getString(R.string.st_Pog_48));
                    BunMet.putString("name", stICAO);
                    BunMet.putString("msg", "TAF" + ":" + curWP.Sign + " " + curWP.Name);
                    BunMet.putString("url", "http://meteocenter.asia/?m=gcc&p=" + stICAO);
                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                }
                return true;
        }
        // Returning false for an unhandled item lets the platform process it.
        return false;
    }//onOptionsItemSelected

    /**
     * Rebuilds the route autocomplete list from every airport row of every loaded navigation
     * database, in database order.
     */
    public void setAdapter() {  //Пополняем список аэропортов adapter
        // Until the navigation databases are loaded there is nothing to list, and the adapter
        // keeps its old entries.
        if (gps_Map.nav_dbs == null) return;
        adapter.clear();
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            //Аэропорты
            Cursor cnav_DB = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports", null);
            if (cnav_DB.moveToFirst())
                do {
                    // Column 1 is the ident, 2 the name and 3 the town. The town is added only
                    // when it differs from the name, for example ABCD Town or just ABCD Name.
                    if (cnav_DB.getString(2).equals(cnav_DB.getString(3)))
                        adapter.add(cnav_DB.getString(1) + " " + cnav_DB.getString(2));
                    else
                        adapter.add(cnav_DB.getString(1) + " " + cnav_DB.getString(2) + " " + cnav_DB.getString(3));
                } //do
                while (cnav_DB.moveToNext());
            cnav_DB.close();
        } //for
        // Called once after all cursors are read, so the dropdown refreshes a single time.
        adapter.notifyDataSetChanged();
    } //setAdapter

    /**
     * Preferences are read before super.onCreate because language and theme must be applied before
     * the layout is inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(this);
        IxsaVio.setLang(this);                //Задаём язык
        // The dark theme is the default when the DarkTheme preference has never been stored.
        if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pog);
        // Включаем вечный свет
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle(R.string.Pog_Title);
        LM_Pog = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only an empty or missing bundle counts as a fresh start; onSaveInstanceState always
        // stores at least one entry, so a restore after rotation sets bo_rotate.
        if (savedInstanceState != null) if (savedInstanceState.size() > 0) bo_rotate = true;

        cbOffLine = (CheckBox) findViewById(R.id.cb_Pog_OffLine);
        etRazFL = (EditText) findViewById(R.id.etRazFL);

        actv = (AutoCompleteTextView) findViewById(R.id.actvAP);
        // The adapter binds Zag, MK and Inf of each list_Find row to the three text views of
        // item_wp_gps.
        saList = new SimpleAdapter(this, list_Find, R.layout.item_wp_gps,
                new String[]{"Zag", "MK", "Inf"},
                new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}) {

            @Override
            public android.widget.Filter getFilter() {
                // The stock SimpleAdapter filter would match rows against their text. This filter
                // returns list_Find whole, because put_Data_To_Adapter has already filled it with
                // the database matches for the typed prefix.
                return new android.widget.Filter() {  //Чтобы включить фильтрацию
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults oReturn = new FilterResults();
                        // A null constraint leaves count at 0, so publishResults invalidates the
                        // list and the dropdown closes.
                        if (constraint != null) {
                            oReturn.values = list_Find;
                            oReturn.count = list_Find.size();
                        }
                        return oReturn;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Non-empty results refresh the dropdown; an empty list invalidates it so
                        // stale rows are not shown.
                        if (results != null && results.count > 0)
                            notifyDataSetChanged();
                        else notifyDataSetInvalidated();
                    }
                };
            }  //SimpleAdapter saList
        };
        actv.setAdapter(saList);
        // Two characters matches the co >= 2 rule in the text watcher below, so the dropdown and
        // the database query start at the same length.
        actv.setThreshold(2);  //от скольки букв пробует искать
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Turns a dropdown row into the current pick: it reads dbs, Vid and Num from the row
            // map, then reloads the row by _id to fill curWP.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = null;
                // A position outside list_Find is treated as a database error; the field and the
                // pick are cleared.
                if (position < 0 || position >= list_Find.size()) {
                    actv.setText("");
                    num = -1;
                    vid = -1;
                    n_dbs = -1;
                    myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, Object> M_Waypoint = list_Find.get(position);
                // The map stores Integer objects; toString and parseInt turn them back into ints.
                n_dbs = Integer.parseInt(M_Waypoint.get("dbs").toString());
                vid = Integer.parseInt(M_Waypoint.get("Vid").toString());
                num = Integer.parseInt(M_Waypoint.get("Num").toString());
                //Имя, широта и долгота выбранного объекта
                curWP = new WP();
                curWP.GP = new GeoPoint(0, 0);
                switch (vid) {
                    case 0:
                        // Airport columns as used here: 1 ident, 2 name, 3 town, 4 latitude, 5
                        // longitude, 6 height, 11 frequency.
                        c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT * FROM airports WHERE _id = " + num, null);
                        if (c.moveToFirst()) {
                            curWP.Sign = c.getString(1);
                            curWP.Name = c.getString(2);
                            curWP.H = c.getInt(6);
                            curWP.GP.setLatitude(c.getDouble(4));
                            curWP.GP.setLongitude(c.getDouble(5));
                            curWP.Freq = c.getString(11);
                            // The field text gets the same form as setAdapter, ident then name,
                            // plus town when different. getICAO can therefore match the ident at
                            // its start later. A replacement that changes the length by more than
                            // one character leaves the pick set, because the watcher ignores it.
                            actv.setText(curWP.Sign.concat(" ").concat(curWP.Name)
                                    .concat(!curWP.Name.equals(c.getString(3)) ? " " + c.getString(3) : ""));
                        } else {
                            actv.setText("");
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                            num = -1;
                            vid = -1;
                            n_dbs = -1;
                        }
                        break;
                    case 1:
                        // Waypoints need only name, position and height. Sign and Freq of curWP
                        // stay unset for them.
                        c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon, H FROM wps WHERE _id = " + num, null);
                        if (c.moveToFirst()) {
                            curWP.Name = c.getString(0);
                            curWP.GP.setLatitude(c.getDouble(1));
                            curWP.GP.setLongitude(c.getDouble(2));
                            curWP.H = c.getInt(3);
                            actv.setText(curWP.Name);
                        } else {
                            actv.setText("");
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                            num = -1;
                            vid = -1;
                            n_dbs = -1;
                        }
                        break;
                    case 2:
                        // Areas carry no height, so curWP.H keeps its default.
                        c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = " + num, null);
                        if (c.moveToFirst()) {
                            curWP.Name = c.getString(0);
                            curWP.GP.setLatitude(c.getDouble(1));
                            curWP.GP.setLongitude(c.getDouble(2));
                            actv.setText(curWP.Name);
                        } else {
                            actv.setText("");
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                            num = -1;
                            vid = -1;
                            n_dbs = -1;
                        }
                        break;
                }
                // c stays null for a vid outside 0 to 2; otherwise the cursor is closed after use.
                if (c != null)
                    if (!c.isClosed()) c.close();
            }  //public void onItemClick
        });
        actv.addTextChangedListener(new TextWatcher() {
            // Lengths before and after the edit; only their difference is used.
            int be, co;  //для хранения длины строки до и после изменения

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                be = arg0.length();
            }  //before text changed

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                co = arg0.length();
                // Only edits that change the length by exactly one character, such as typing or
                // deleting a single letter, are handled. Programmatic setText and pastes of
                // several characters are skipped.
                if (Math.abs(co - be) != 1) return;
                // Typing drops the earlier pick, so the next request resolves the typed text.
                num = vid = n_dbs = -1;
                // Below two characters the dropdown is emptied by clearing list_Find and running
                // the filter, which then reports no rows.
                if (co < 2 && list_Find.size() > 0) {
                    list_Find.clear();
                    saList.getFilter().filter(arg0.toString(), actv);
                }
                // From two characters on, every single-character edit queries all databases again.
                if (co >= 2) put_Data_To_Adapter(arg0.toString());
            }  //on text changed

            @Override
            public void afterTextChanged(Editable arg0) {
            }  //after text changed
        });  //addTextChange

        //Адаптер для автоподстановки Маршрута
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        mactvRaz = (MultiAutoCompleteTextView) findViewById(R.id.mactvRaz);
        mactvRaz.setAdapter(adapter);
        // The comma tokenizer lets several airports be entered; btnRaz later splits the same text
        // on commas.
        mactvRaz.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // Must run before the spinners are built, since the loops below read aSputZag and
        // aSputMap.
        loadMeteoMaps(); //Load MeteoMaps.txt from pathIxsaVio or assets

        //Список Zag MeteoMaps
        spZagSput = (Spinner) findViewById(R.id.spZagSput);
        // Chapter spinner with larger blue text; the map spinner below uses orange.
        aZagSput = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20.0f);
                ((TextView) v).setTextColor(Color.argb(0xFF, 0x00, 0x80, 0xFF)); //#0080FF
                return v;
            }  //getView

            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTextSize(20.0f);
                return v;
            }  //getDropDownView
        };

        // The spinner adapter gets copies of the titles, so later reloads of aSputZag do not
        // change it.
        for (i = 0; i < aSputZag.size(); i++) aZagSput.add(aSputZag.get(i));
        spZagSput.setAdapter(aZagSput);
        //Восстанавливаем последнее выбранное значение
        i = Options.getInt("last_Image", 0);
        // The saved chapter index is checked against the list size, because the XML may now have
        // fewer chapters.
        if (i < aZagSput.getCount()) spZagSput.setSelection(i); else spZagSput.setSelection(0);
        // Choosing a chapter refills the map spinner with that chapter's map names and restores
        // the map last used in it, stored under last_Image plus the chapter index.
        spZagSput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                aSput.clear();
                for (i = 0; i < aSputMap.get(position).size(); i++)
                    aSput.add(aSputMap.get(position).get(i).sName);
                aSput.notifyDataSetChanged();
                // Example: chapter 2 with map 5 saved gives last_Image2 = 5, so the sixth map is
                // selected again.
                spSput.setSelection(Options.getInt("last_Image" + position, 0));
            } //onItemSelected

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });  //OnItemSelectedListener

        //Список MeteoMaps
        spSput = (Spinner) findViewById(R.id.spSput);
        aSput = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20.0f);
                ((TextView) v).setTextColor(Color.argb(0xFF, 0xFF, 0x80, 0x00)); //#FF8000
                return v;
            }  //getView

            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20.0f);
                return v;
            }  //getDropDownView
        };

        // Fills the map spinner for whichever chapter the restore above selected.
        for (i = 0; i < aSputMap.get(spZagSput.getSelectedItemPosition()).size(); i++)
            aSput.add(aSputMap.get(spZagSput.getSelectedItemPosition()).get(i).sName);
        spSput.setAdapter(aSput);
        //Восстанавливаем последнее выбранное значение
        i = Options.getInt("last_Image" + spZagSput.getSelectedItemPosition(), 0);
        // Same bounds rule as the chapter: a saved index past the end falls back to the first map.
        if (i < aSput.getCount()) spSput.setSelection(i); else spSput.setSelection(0);

        //Список спиннера по интервалу времени
        spRazTime = (Spinner) findViewById(R.id.spRazTime);

        //Загрузка последней высоты полёта
        etRazFL.setText(Options.getString("last_RazFL", ""));
    } //onCreate

    //Возобновить исполнение данной деятельности (activity)
    @Override
    protected void onResume() {
        // Location listening starts here and stops in onPause and onSaveInstanceState, so updates
        // arrive only while the screen is in front.
        super.onResume();
        //Проверка возможности определения координат
        if (LM_Pog != null)
            try {
                // A provider is used only when the device has it and it is switched on. The
                // minimum time comes from GPS_Freq_Update (500 by default) and the minimum
                // distance is 0.
                if (LM_Pog.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                    if (LM_Pog.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        LM_Pog.requestLocationUpdates(LocationManager.GPS_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0, (LocationListener) this);
                if (LM_Pog.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                    if (LM_Pog.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                        LM_Pog.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0, (LocationListener) this);
                // The passive provider may return null with no fix yet. Then curGP is left as it
                // is and waits for onLocationChanged.
                Location loc = LM_Pog.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (loc != null)
                    curGP = new GeoPoint(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
            } catch (SecurityException e) {
                // Without location permission LM_Pog becomes null. It is set only in onCreate, so
                // location stays off until the activity is recreated.
                LM_Pog = null;
            } catch (Exception e) {
                // Any other failure also drops the position, so the coordinate dialog reports that
                // none is known.
                LM_Pog = null;
                curGP = null;
            }

        // Restores the data folder from preferences when the static value is null, as happens when
        // the process has been restarted.
        if (IxsaVio.pathIxsaVio == null) IxsaVio.pathIxsaVio = Options.getString("pathIxsaVio", "");
        // The object load dialog is started when the navigation databases are absent; setAdapter
        // just after returns at once in that case.
        if (gps_Map.nav_dbs == null) {//Если данные не загружены
            Bundle Bun = new Bundle();
            Bun.putBoolean("nav", true);
            Bun.putBoolean("AP", true);
            Bun.putBoolean("WP", true);
            Bun.putBoolean("Area", true);
            frag_Dialog_Load_Objects.init(Bun);
            new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
        }
        setAdapter();
        // The recent airports are reloaded from preferences on every resume, skipping keys that
        // were never written.
        if (apLast != null) apLast.clear(); else apLast = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String s = Options.getString("last_AP" + i, null);
            if (s != null) apLast.add(s);
        } //for
        // When history exists, the field is set to the newest entry plus a space and the pick is
        // reset. The next request then resolves that text through getICAO.
        if (apLast.size() > 0 && apLast.get(0) != null) {
            num = vid = n_dbs = -1;
            actv.setText(apLast.get(0).concat(" "));
        }

        // The route history is reloaded the same way, and the newest route is put in the route
        // field.
        if (razLast != null) razLast.clear(); else razLast = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String s = Options.getString("last_Route" + i, null);
            if (s != null) razLast.add(s);
        } //for
        if (razLast.size() > 0) mactvRaz.setText(razLast.get(0).concat(" "));
        // The GFS dialog is re-shown only on a plain resume, and only when it is not shown: the
        // late dismiss of a shown one would close its new showing too. After rotation, the
        // fragment manager restores it itself.
        if (f_d_GFS != null && frag_Dialog_GFS.visible && !bo_rotate) {
            if (!f_d_GFS.isAdded()) f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
        } //Восстановить диалоговое окно
        //Список Метео Карт
        loadMeteoMaps(); //Load MeteoMaps.txt from pathIxsaVio or assets
        // The rotation flag serves only this one resume.
        bo_rotate = false;
    }  //onResume

    /**
     * Location updates stop here as well as in onPause.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Отключимся от получения широты и долготы

        if (LM_Pog != null) LM_Pog.removeUpdates((LocationListener) this);
        // Any entry makes the bundle non-empty, which onCreate reads as a restore. The key itself
        // is not read back.
        outState.putBoolean("bo_rotate", true); //При повороте
    }  //onSaveInstanceState

    //Потерян фокус проги
    @Override //onPause Класс активити
    protected void onPause() {
        super.onPause();
        //Отключимся от получения широты и долготы
        if (LM_Pog != null) LM_Pog.removeUpdates((LocationListener) this);
    }  //onPause

//Методы LocationListener
    @Override  //Изменилось местоположение
    public void onLocationChanged(Location loc) {
        // The existing GeoPoint is reused when there is one, so code holding curGP sees the new
        // coordinates; altitude is updated in both cases.
        if (curGP != null) curGP.setCoords(loc.getLatitude(), loc.getLongitude());
        else curGP = new GeoPoint(loc.getLatitude(), loc.getLongitude());
        curGP.setAltitude(loc.getAltitude());
    }  //onLocationChaged
    @Override
    public void onStatusChanged(String s, int i, Bundle b) {
    }  //onStatusChanged

    @Override
    public void onProviderEnabled(String s) {
    } //onProviderEnabled

    @Override
    public void onProviderDisabled(String s) {
    } //onProviderDisabled
//Методы LocationListener

//btn
public void btnMT_onClick(View view) { //Получим METAR+TAF
    // METAR and TAF together: same resolution, four-character rule and cache rules as the menu
    // requests, with id 2 and the MT- cache prefix.
    if (vid == 0 && num > -1) stICAO = curWP.Sign;
    else stICAO = getICAO(actv.getText().toString().trim());//Выбранная строка автопоиска
    if (stICAO.length() != 4) return;
    addToLastAP(); //Добавляем в список последних использованных
    if (cbOffLine.isChecked()) {  //Загрузить из кеша
        try {
            stMETAR = getString(R.string.st_Pog_Load_Cache);
            st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/MT-" + stICAO + ".txt"));
        } catch (IOException e) {
            st = getString(R.string.st_Pog_No_Data_Airport) + " " + stICAO + " " + getString(R.string.st_Pog_No_Find_Cache);
            stICAO = "";
            stMETAR = "";
        }
        intent = new Intent(this, Rez.class);
        // After a failed cache read stICAO is empty here, so the title shows only the product and
        // the place name.
        intent.putExtra("Title", "METAR+TAF - " + stICAO + " " + curWP.Name);
        intent.putExtra("Rez", stMETAR + st);
        startActivity(intent);
    } else { //Без кеша - загрузить
        Bundle BunMet = new Bundle();
        BunMet.putInt("id", 2);
        BunMet.putString("title", getString(R.string.Pog_pd_tl));
        BunMet.putString("name", stICAO);
        BunMet.putString("msg", getString(R.string.st_btn_MT) + ": " + curWP.Sign + " " + curWP.Name);
        // Same server preference as METAR, but server 0 is reached over https here.
        switch (Integer.parseInt(Options.getString("lp_Server_METAR", "0"))) {
            case 0:
                BunMet.putString("url", "https://metartaf.ru/" + stICAO + ".xml");
                break;
            case 1:
                BunMet.putString("url", "https://aviationweather.gov/metar/data?ids=" + stICAO +
                        "&format=raw&hours=0&taf=on&layout=off&date=0");
                break;
        }
        frag_Dialog_Load_Meteo.init(BunMet, curWP);
        new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
    }
}  //btnMT_onClick

    /**
     * NOTAMs for one airport ident, with the NOTAM- cache prefix when offline.
     */
    public void btnNOTAM_onClick(View view) {
        if (vid == 0 && num > -1) stICAO = curWP.Sign;
        else stICAO = getICAO(actv.getText().toString());//Выбранная строка автопоиска
        if (stICAO.length() != 4) return;
        addToLastAP(); //Добавляем в список последних использованных использованных

        if (cbOffLine.isChecked()) {  //Загрузить из кеша
            try {
                stMETAR = getString(R.string.st_Pog_Load_Cache);
                st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/NOTAM-" + stICAO + ".txt"));
            } catch (IOException e) {
                st = getString(R.string.st_Pog_No_Data_Airport) + " " + stICAO + " " + getString(R.string.st_Pog_No_Find_Cache);
                stICAO = "";
                stMETAR = "";
            } // catch
            intent = new Intent(this, Rez.class);
            intent.putExtra("Title", "NOTAM - " + stICAO + " " + curWP.Name);
            intent.putExtra("Rez", stMETAR + st);
            startActivity(intent);
        } else { //Без кеша - загрузить
            // The NOTAM bundle carries only id 6, the ident and the url, without the title and msg
            // the other requests send.
            Bundle BunMet = new Bundle();
            BunMet.putInt("id", 6);
            BunMet.putString("name", stICAO);
            BunMet.putString("url", "https://pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do?method=displayByICAOs&formatType=ICAO&retrieveLocId=" +
                    stICAO + "&reportType=RAW&actionType=notamRetrievalByICAOs");
            frag_Dialog_Load_Meteo.init(BunMet, curWP);
            new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
        }
    } //btnNOTAM_onClick

    /**
     * GFS forecast for the pick: airports and database objects are used directly, anything else
     * goes to the coordinate dialog with this button's id.
     */
    public void btnGFS_onClick(View view) { //Получим GFS
        // The condition also checks n_dbs, so a pick without a database index is resolved again
        // through getICAO.
        if (n_dbs < 0 || vid < 0 || num < 0) stICAO = getICAO(actv.getText().toString());
        if (num < 0) {
            if (actv.getText().toString().length() > 0)
                myToast.make_Red(this, getString(R.string.st_Pog_No_Geo_Object) + " " +
                        actv.getText().toString() + " " + getString(R.string.st_Pog_No_Find_AP), Toast.LENGTH_SHORT).show();
            viewNoAP(view.getId());
            return;
        }
        //Добывание сткойки geopoint
        if (vid == 0) {
            stICAO = curWP.Sign;
            addToLastAP(); //Добавляем в список последних использованных использованных
        } //if vid
        else stICAO = curWP.Name;
        // Offline: the cached GFS text is shown in frag_Dialog_GFS rather than in Rez.
        if (cbOffLine.isChecked()) {  //Загрузить из кеша
            try {
                Bundle BunMet = new Bundle();
                BunMet.putString("title", curWP.Sign + " " + curWP.Name);
                BunMet.putString("begin", getString(R.string.st_Pog_Load_Cache));
                BunMet.putString("GFS", Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/GFS-" + stICAO + ".txt")));
                // The dialog is kept in f_d_GFS so onResume can show it again after the activity
                // returns to the front.
                f_d_GFS = new frag_Dialog_GFS();
                frag_Dialog_GFS.init(BunMet, curWP);
                f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
            } //try
            catch (IOException e) {
                // When the cache file cannot be read, a Rez screen with the no-cache message is
                // opened instead of the dialog.
                st = getString(R.string.st_Pog_No_Load_Cache);
                stMETAR = "";
                intent = new Intent(this, Rez.class);
                intent.putExtra("Title", "GFS - " + stICAO + " " + curWP.Name);
                intent.putExtra("Rez", stMETAR + st);
                startActivity(intent);
            } //catch
        } else {
            // Online: the request is addressed by latitude and longitude with id 4, so it works
            // for waypoints and areas too.
            Bundle BunMet = new Bundle();
            BunMet.putInt("id", 4);
            BunMet.putString("title", getString(R.string.st_Tl_Dialog_pd_spin));
            BunMet.putString("name", stICAO);
            BunMet.putString("msg", getString(R.string.Pog_GFS_Title) + ": " + curWP.Sign + " " + curWP.Name);
            BunMet.putString("url", "http://meteocenter.asia/?m=gcc&Lat=" +
                    curWP.GP.getLatitude() + "&Lon=" + curWP.GP.getLongitude());
            frag_Dialog_Load_Meteo.init(BunMet, curWP);
            new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
        } //else
    }  //btnGFS

    //btn Разрез
    public void btnRaz_onClick(View view) {
        // An empty route shows an explanatory dialog instead of a request.
        if (mactvRaz.getText().toString().length() == 0) {
            new frag_Dialog_Razrez_Empty().show(getFragmentManager(), "frag_Dialog_Razrez_Empty");
            return;
        }
        // A blank flight level is replaced by 100, which is both sent and saved as the last level.
        if (etRazFL.getText().length() == 0) etRazFL.setText("100");
        // Spaces are removed before the split, so the first four characters of each token are the
        // ident. Example: ABCD Town, EFGH becomes ABCDTown and EFGH, giving ABCD_EFGH.
        String[] sICAO = mactvRaz.getText().toString().replaceAll(" ", "").split(",");
        StringBuilder st2 = new StringBuilder();
        // Tokens shorter than four characters are skipped; longer ones are cut to their first
        // four.
        for (int i = 0; i < sICAO.length; i++)
            if (sICAO[i].length() >= 4) {
                st2.append(sICAO[i].substring(0, 4));
                if (i != sICAO.length - 1) st2.append("_");
            }
        stICAO = st2.toString();
        // The same spinner position is sent as both start and end hour, and the reference time is
        // the current Unix time in seconds.
        st = "http://ogimet.com/display_gramet.php?lang=en&icao=" + stICAO + "&hini=" +
                String.valueOf(spRazTime.getSelectedItemPosition()) + "&tref=" +
                Long.toString(System.currentTimeMillis() / 1000) +
                "&hfin=" + String.valueOf(spRazTime.getSelectedItemPosition()) +
                "&fl=" + etRazFL.getText().toString();
        // The route history and the flight level are saved before the image screen opens.
        addToLastRaz();
        Options.edit().putString("last_RazFL", etRazFL.getText().toString()).apply();
        // Underscores become dashes for the file name and title, so ABCD_EFGH is cached as
        // ABCD-EFGH.png.
        stICAO = stICAO.replaceAll("_", "-");
        intent = new Intent(this, Sput.class);
        intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO + ".png");
        intent.putExtra("URL", st);
        intent.putExtra("Start", "tmp/gramet");
        intent.putExtra("End", ".png");
        intent.putExtra("Begin", "http://ogimet.com/");
        intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
        intent.putExtra("Title", stICAO + (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
        startActivity(intent);
    }  //btnRaz

    //Очистить аэропорт
    public void btn_AP_Clear_onClick(View view) {
        // Clears the pick along with the text; the text watcher alone would skip this
        // multi-character change.
        num = -1;
        vid = -1;
        n_dbs = -1;
        actv.setText("");
    } //btn_AP_Clear_onClick

    //Очистить маршрут
    public void btn_Raz_Clear_onClick(View view) {
        mactvRaz.setText("");
    } //btn_Raz_Clear_onClick

    //Список последних ведённых AP для Разреза
    public void btnLast_Raz_onClick(View view) {
        // Nothing is shown when no route has been used yet.
        if (razLast.size() < 1) return;
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.Pog_Last_Raz_tl)
                .setItems(razLast.toArray(new CharSequence[0]),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mactvRaz.setText(razLast.get(which));
                            } //onClick
                        } //OnClickListener
                ) //setItems
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }  //onClick(DialogInterface dialog, int id)
                })
                .setCancelable(false)
                .create()
                .show();
    } //btnLast_Raz_onClick

    //Список последних ведённых AP
    public void btnLast_onClick(View view) {
        // Nothing is shown when no airport has been used yet.
        if (apLast.size() < 1) return;
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.Pog_Last_tl)
                .setItems(apLast.toArray(new CharSequence[0]),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The pick is reset so the next request resolves the chosen text
                                // through getICAO; the trailing space matches the form onResume
                                // uses.
                                num = -1;
                                vid = -1;
                                actv.setText(apLast.get(which).concat(" "));
                            } //onClick
                        } //OnClickListener
                ) //setItems
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }  //onClick(DialogInterface dialog, int id)
                })
                .setCancelable(false)
                .create()
                .show();
    } //btnLast_onClick

    /**
     * Opens the selected meteo map image. The lookup only works while the spinners and aSputMap
     * describe the same chapters and maps.
     */
    public void btnLoad_onClick(View view) {
        // An empty map spinner would make getSelectedItem return null.
        if (spSput.getAdapter().getCount() == 0) return;
        stICAO = spSput.getSelectedItem().toString();
        //Записываем последнее  выбранное значение по Zag
        Options.edit().putInt("last_Image", spZagSput.getSelectedItemPosition()).apply();
        // The chapter and the map within it are saved under separate keys, read back by onCreate
        // and the chapter spinner listener.
        Options.edit().putInt("last_Image" + spZagSput.getSelectedItemPosition(), spSput.getSelectedItemPosition()).apply();
        MAP Map = aSputMap.get(spZagSput.getSelectedItemPosition()).get(spSput.getSelectedItemPosition());
        intent = new Intent(this, Sput.class);
        // Slashes and backslashes in the map name become underscores, so a name like IR/Europe
        // makes the file IR_Europe.png in the Weather folder, not a subfolder.
        intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO.replaceAll("[/\\\\]", "_") + ".png");
        intent.putExtra("URL", Map.sURL);
        intent.putExtra("Start", Map.sStart);
        intent.putExtra("End", Map.sEnd);
        intent.putExtra("Begin", Map.sBegin);
        intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
        intent.putExtra("Title", stICAO +
                (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
        startActivity(intent);
    } //btnLoad_onClick

    /**
     * Resolves free text to an airport. It clears the pick, then scans every airport of every
     * database and takes the first one whose ident starts the text. On a match it sets curWP,
     * n_dbs, vid 0 and num and returns the ident.
     */
    private String getICAO(String find) {
        num = -1;
        vid = -1;
        n_dbs = -1;
        // With no databases loaded it starts their load and returns an empty string; callers treat
        // that as no ident.
        if (gps_Map.nav_dbs == null) {
            //Если нет данных, то грузим их
            Bundle Bun = new Bundle();
            Bun.putBoolean("nav", true);
            Bun.putBoolean("AP", true);
            Bun.putBoolean("WP", true);
            Bun.putBoolean("Area", true);
            frag_Dialog_Load_Objects.init(Bun);
            new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
            return ""; //Загрузка и поиск возвращает ""
        } //if
        //Разбираем строку автопоиска
        String[] stICAO = find.toUpperCase(Locale.getDefault()).split(" ");
        // split always yields at least one element, so this guard does not fire; an empty text
        // reaches the end and returns an empty string.
        if (stICAO.length < 1) return "";
        // A new WP is made before scanning. When nothing matches, curWP is left with no sign or
        // name.
        curWP = new WP();
        curWP.GP = new GeoPoint(0, 0);
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            // Аэропорты
            Cursor cnav_DB = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports", null);
            if (cnav_DB.moveToFirst())
                do {
                    // The test is a prefix match of the raw text against the ident column.
                    // Example: ABCD Town matches the airport with ident ABCD, the first such row
                    // found.
                    if (find.startsWith(cnav_DB.getString(1))) {
                        curWP.Sign = cnav_DB.getString(1);
                        curWP.Name = cnav_DB.getString(2);
                        curWP.H = cnav_DB.getInt(6);
                        curWP.GP.setLatitude(cnav_DB.getDouble(4));
                        curWP.GP.setLongitude(cnav_DB.getDouble(5));
                        curWP.Freq = cnav_DB.getString(11);
                        n_dbs = i;
                        vid = 0;
                        // Column 0 is the row _id, so the pick points at the same row onItemClick
                        // would load.
                        num = cnav_DB.getInt(0);
                        cnav_DB.close();
                        return curWP.Sign;
                    }
                }
                while (cnav_DB.moveToNext());
            cnav_DB.close();
        } //for
        // No airport matched: the first space-separated word of the upper-cased text is returned,
        // while the pick stays at -1.
        return stICAO[0].trim();
    }  //getICAO

    //Добавляет в список использованиый массив
    private void addToLastRaz() {
        // A blank route is not recorded.
        if (mactvRaz.getText().toString().trim().length() < 1) return;
        // The current route goes in first, then at most nine older ones. A repeat of an older
        // route is dropped, so the newest use stays on top and the list holds no more than ten.
        LinkedHashSet<String> hashSet = new LinkedHashSet<>(); //избавимся от повторов
        hashSet.add(mactvRaz.getText().toString().trim());
        for (int i_start = 0; i_start < razLast.size(); i_start++)
            if (i_start <= 8) hashSet.add(razLast.get(i_start));
        razLast.clear();
        razLast.addAll(hashSet);
        // Every entry is written to last_Route plus its index, so the saved order follows the
        // list.
        for (int i_start = 0; i_start < razLast.size(); i_start++)
            Options.edit().putString("last_Route" + i_start, razLast.get(i_start)).apply();
    }  //addToLastRaz

    //Добавляет в список использованиый массив
    private void addToLastAP() {
        // Same scheme as addToLastRaz for the airport field. Example: with [A, B, C] and the field
        // holding B, the list becomes [B, A, C].
        if (actv.getText().toString().trim().length() < 1) return;
        LinkedHashSet<String> hashSet = new LinkedHashSet<>(); //избавимся от повторов
        hashSet.add(actv.getText().toString().trim());
        for (int i_start = 0; i_start < apLast.size(); i_start++)
            if (i_start <= 8) hashSet.add(apLast.get(i_start));
        apLast.clear();
        apLast.addAll(hashSet);
        for (int i_start = 0; i_start < apLast.size(); i_start++)
            Options.edit().putString("last_AP" + i_start, apLast.get(i_start)).apply();
    }  //addToLastAP

    /**
     * Asks for latitude, longitude and height when no database object fits. It then runs the
     * request given by mode with a curWP built from those values: aerogram, metagram, GFS or
     * 48-hour TAF.
     */
    void viewNoAP(final int mode) {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_pog_no_ap,
                new LinearLayout(this), false);
        final EditText etLat = (EditText) view.findViewById(R.id.etPog_AP_Lat);
        final EditText etLon = (EditText) view.findViewById(R.id.etPog_AP_Lon);
        final EditText etH = (EditText) view.findViewById(R.id.etPog_AP_H);
        ((Button) view.findViewById(R.id.btnPog_AP_CurrGP))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the fields from the last known position, rounded by F.Round, or
                        // shows a red toast when no position is known yet.
                        if (curGP != null) {
                            etLat.setText(String.valueOf(F.Round(curGP.getLatitude(), 10000)));
                            etLon.setText(String.valueOf(F.Round(curGP.getLongitude(), 10000)));
                            etH.setText(String.valueOf(Math.round(curGP.getAltitude())));
                        } else
                            myToast.make_Red(v.getContext(), R.string.st_Sun_No_Position, Toast.LENGTH_SHORT).show();
                    }  //onClick
                });
        // The fields start with the coordinates last confirmed in this dialog.
        etLat.setText(Options.getString("GFS_Lat", ""));
        etLon.setText(Options.getString("GFS_Lon", ""));
        etH.setText(Options.getString("GFS_H", ""));
        ((TextView) view.findViewById(R.id.tv_Pog_AP_H)).setText(getString(R.string.st_tv_dM_H)
                .concat(", ").concat(F.getH(this)));
        new AlertDialog.Builder(this).setTitle(R.string.Pog_Dial_NoAP_Title).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without both latitude and longitude nothing is saved or requested; the
                        // dialog still closes, as AlertDialog buttons dismiss after their
                        // listener.
                        if (etLat.getText().toString().length() < 1 || etLon.getText().toString().length() < 1)
                            return;
                        Options.edit().putString("GFS_Lat", etLat.getText().toString()).apply();
                        Options.edit().putString("GFS_Lon", etLon.getText().toString()).apply();
                        Options.edit().putString("GFS_H", etH.getText().toString()).apply();
                        curWP = new WP();
                        // The height is optional, but when given it must be a whole number for
                        // Integer.parseInt.
                        if (etH.getText().toString().length() > 0) curWP.H = Integer.parseInt(etH.getText().toString());
                        // F.parseDeg turns the typed text into degrees for the GeoPoint.
                        curWP.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                        // The sign is a hemisphere letter plus the rounded latitude and the name a
                        // hemisphere letter plus the rounded longitude. Joined, they label the
                        // place in titles and cache file names.
                        curWP.Sign = (curWP.GP.getLatitude() < 0 ? "S" : "N") + F.Round(curWP.GP.getLatitude(), 10);
                        curWP.Name = (curWP.GP.getLongitude() < 0 ? "W" : "E") + F.Round(curWP.GP.getLongitude(), 10);
                        stICAO = curWP.Sign + " " + curWP.Name;
                        // The mode is the menu or button id passed by the caller; an id not listed
                        // here does nothing after the values are saved.
                        switch (mode) {
                            case (R.id.menu_aerogram):
                                st = "http://www.meteociel.fr/modeles/sondage2.php?lon=" +
                                        curWP.GP.getLongitude() + "&lat=" + curWP.GP.getLatitude() + "&ech=3&map=1";
                                intent = new Intent(Pog.this, Sput.class);
                                intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO + "_adgram.png");
                                intent.putExtra("URL", st);
                                intent.putExtra("Start", "modeles/sondagegfs/sondagegfs");
                                intent.putExtra("End", ".png");
                                intent.putExtra("Begin", "http://www.meteociel.fr/");
                                intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
                                intent.putExtra("Title", stICAO + " - " + getString(R.string.st_Pog_AeroGram) +
                                        (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
                                startActivity(intent);
                                break;
                            case (R.id.menu_metagram):
                                st = "http://www.meteopt.com/modelos/meteogramas/gfs.php?lat=" + curWP.GP.getLatitude() + "&lon=" + curWP.GP.getLongitude() + "&lang=en&type=graph&units=m";
                                intent = new Intent(Pog.this, Sput.class);
                                intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + stICAO + "_mgram.png");
                                intent.putExtra("URL", st);
                                intent.putExtra("Start", "");
                                intent.putExtra("End", "");
                                intent.putExtra("Begin", "");
                                intent.putExtra("offLine", cbOffLine.isChecked()); //В оффлайне или нет
                                intent.putExtra("Title", stICAO + " - " + getString(R.string.st_Pog_MetaGram) +
                                        (cbOffLine.isChecked() ? (getString(R.string.st_Cache)) : ("")));
                                startActivity(intent);
                                break;
                            // GFS by coordinates: the cache file name and the request use the
                            // coordinate label instead of an ident.
                            case (R.id.btnGFS):
                                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                                    try {
                                        Bundle BunMet = new Bundle();
                                        BunMet.putString("title", curWP.Sign + " " + curWP.Name);
                                        BunMet.putString("begin", getString(R.string.st_Pog_Load_Cache) + "\n\n");
                                        BunMet.putString("GFS", Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/GFS-" + stICAO + ".txt")));
                                        f_d_GFS = new frag_Dialog_GFS();
                                        frag_Dialog_GFS.init(BunMet, curWP);
                                        f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
                                    } //try
                                    catch (IOException e) {
                                        st = getString(R.string.st_Pog_No_Load_Cache);
                                        stMETAR = "";
                                        intent = new Intent(Pog.this, Rez.class);
                                        intent.putExtra("Title", "GFS - " + curWP.Sign + " " + curWP.Name);
                                        intent.putExtra("Rez", stMETAR + st);
                                        startActivity(intent);
                                    } //catch
                                } else {
                                    Bundle BunMet = new Bundle();
                                    BunMet.putInt("id", 4);
                                    BunMet.putString("title", getString(R.string.st_Tl_Dialog_pd_spin));
                                    BunMet.putString("name", curWP.Sign + " " + curWP.Name);
                                    BunMet.putString("msg", getString(R.string.Pog_Dial_NoAP_Title) + ": " + curWP.Sign + " " + curWP.Name);
                                    BunMet.putString("url", "http://meteocenter.asia/?m=gcc&Lat=" +
                                            curWP.GP.getLatitude() + "&Lon=" + curWP.GP.getLongitude());
                                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                                } //else
                                break;
                            // 48-hour TAF by coordinates: the online request uses latitude and
                            // longitude instead of an ident.
                            case (R.id.menu_taf_48h):
                                if (cbOffLine.isChecked()) {  //Загрузить из кеша
                                    try {
                                        stMETAR = getString(R.string.st_Pog_Load_Cache);
                                        st = Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/AT48-" + stICAO + ".txt"));
                                    } catch (IOException e) {
                                        st = getString(R.string.st_Pog_No_Place) + " " + stICAO + " " + getString(R.string.st_Pog_No_Find_Cache);
                                        stICAO = "";
                                        stMETAR = "";
                                    }
                                    intent = new Intent(Pog.this, Rez.class);
                                    intent.putExtra("Title", "TAF 48ч - " + curWP.Sign + " " + curWP.Name);
                                    intent.putExtra("Rez", stMETAR + st);
                                    startActivity(intent);
                                } else { //Без кеша - загрузить
                                    Bundle BunMet = new Bundle();
                                    BunMet.putInt("id", 5);
                                    BunMet.putString("title", getString(R.string.st_Pog_48));
                                    BunMet.putString("name", stICAO);
                                    BunMet.putString("msg", "TAF" + ":" + curWP.Sign + " " + curWP.Name);
                                    BunMet.putString("url", "http://meteocenter.asia/?m=gcc&Lat=" +
                                            curWP.GP.getLatitude() + "&Lon=" + curWP.GP.getLongitude());
                                    frag_Dialog_Load_Meteo.init(BunMet, curWP);
                                    new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                                }
                                break;
                        } //switch
                    }  //onClick
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }  //onClick(DialogInterface dialog, int id)
                })
                .setCancelable(false)
                .create()
                .show();
    }  //viewNoAP

    /**
     * Builds aSputZag and aSputMap from XML. A chapter element gives one title and one list, and
     * each of its map children gives one MAP with name, url, start, end and begin.
     */
    void loadMeteoMaps() { //Load MeteoMaps.txt from pathIxsaVio or assets
        try {
            // The lists are cleared in place, so references already handed out stay the same
            // objects.
            if (aSputZag == null) aSputZag = new ArrayList<>();
            else aSputZag.clear();
            if (aSputMap == null) aSputMap = new ArrayList<>();
            else aSputMap.clear();
            DocumentBuilderFactory documentBuilderFactory;
            DocumentBuilder documentBuilder;
            Document document;
            // A MeteoMaps.txt in pathIxsaVio takes priority over the copy bundled in assets. Any
            // parse failure in either one drops to the single built-in entry in the catch block.
            File fMeteoMaps = new File(IxsaVio.pathIxsaVio + "MeteoMaps.txt");
            // A MeteoMaps.txt in the data folder takes priority over the copy shipped in assets.
            if (fMeteoMaps.exists()) {
                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                document = documentBuilder.parse(new FileInputStream(fMeteoMaps));
            } else {
                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                document = documentBuilder.parse(getAssets().open("MeteoMaps.txt"));
            }
            // Chapters are taken in document order, and the index i ties each title to its map
            // list.
            NodeList NLzag = document.getElementsByTagName("chapter");
            for (int i = 0; i < NLzag.getLength(); i++) {  //1-й уровень - ЗАГ
                // A chapter without a name attribute makes getNamedItem return null. The resulting
                // exception drops the whole load to the built-in fallback.
                aSputZag.add(NLzag.item(i).getAttributes().getNamedItem("name").getNodeValue());
                aSputMap.add(new ArrayList<MAP>()); //Добавили массив
                NodeList NLt1 = NLzag.item(i).getChildNodes(); //Cобрали все таги под каждым Zag
                for (int i1 = 0; i1 < NLt1.getLength(); i1++)
                    if (NLt1.item(i1).getNodeName().startsWith("map")) {  //Если нужный
                        aSputMap.get(i).add(new MAP()); //Добавили новый
                        // Index of the MAP just added, used to fill its fields below.
                        int Map = aSputMap.get(i).size() - 1; //Его номер
                        aSputMap.get(i).get(Map).sName = NLt1.item(i1).getAttributes().getNamedItem("name").getNodeValue();
                        NodeList NLt2 = NLt1.item(i1).getChildNodes(); //Cобрали все таги под map
                        //Разбираем все NodeList под map - все тэги не с нулевыми значениями
                        for (int i2 = 0; i2 < NLt2.getLength(); i2++) {
                            // An empty url, start, end or begin element has no first child. The
                            // call then throws, and the fallback replaces the entire list.
                            if (NLt2.item(i2).getNodeName().startsWith("url")) //Нашли url
                                aSputMap.get(i).get(Map).sURL = NLt2.item(i2).getFirstChild().getNodeValue().trim();
                            if (NLt2.item(i2).getNodeName().startsWith("start")) //Нашли start
                                aSputMap.get(i).get(Map).sStart = NLt2.item(i2).getFirstChild().getNodeValue().trim();
                            if (NLt2.item(i2).getNodeName().startsWith("end")) //Нашли end
                                aSputMap.get(i).get(Map).sEnd = NLt2.item(i2).getFirstChild().getNodeValue().trim();
                            if (NLt2.item(i2).getNodeName().startsWith("begin")) //Нашли begin
                                aSputMap.get(i).get(Map).sBegin = NLt2.item(i2).getFirstChild().getNodeValue().trim();
                        } //for i2
                    } //if map
            } //for Zag
        } //try
        catch (Exception e) {
            // On any failure the lists hold a single chapter with one satellite image, and a red
            // toast reports the problem.
            if (aSputZag == null) aSputZag = new ArrayList<>();
            else aSputZag.clear();
            if (aSputMap == null) aSputMap = new ArrayList<>();
            else aSputMap.clear();
            aSputZag.add("Satellite image");
            aSputMap.add(new ArrayList<MAP>()); //Добавили массив
            aSputMap.get(0).add(new MAP());
            aSputMap.get(0).get(0).sName = "Metop EPS 124";
            aSputMap.get(0).get(0).sURL = "http://oiswww.eumetsat.org/IPPS/html/latestImages/EUMETSAT_METOP_METOP2-AVHRR-RGB124-Orbit.jpg";
            myToast.make_Red(this, getString(R.string.st_Error_MeteoMaps), Toast.LENGTH_SHORT).show();
        } //catch
    } //loadMeteoMaps

    //Заполняет list_Find данными для adapter
    private void put_Data_To_Adapter(String Str) {
        // Runs the search for one typed prefix and fills list_Find: airports from all databases
        // first, then waypoints, then areas, each in database order.
        list_Find.clear();       // Чтобы заполнить адаптер
        // With no databases the filter still runs, so the cleared list closes the dropdown.
        if (gps_Map.nav_dbs == null || gps_Map.nav_dbs.size() < 1) {
            saList.getFilter().filter(Str, actv);  //Создаёт фильтр для отбора
            return;
        }
        // The text is placed inside single-quoted LIKE patterns, so single quotes are removed; the
        // percent sign after it makes each test a prefix match.
        String find = Str.replaceAll("'", "");
        AP ap;
        WP wp;
        // The lpGP preference plus one is the format level passed to F.DegToStr for the
        // coordinates in the Inf line.
        int lp = Integer.parseInt(Options.getString("lpGP", "0")) + 1;
        // An airport matches when its iD, Name or Town starts with the text.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            //AP
            Cursor cnav_DB = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE iD LIKE '" +
                    find + "%' OR Name LIKE '" + find + "%' OR Town LIKE '" + find + "%'", null);
            // One AP object is reused for all rows, which is enough because its values are copied
            // into strings before the next row.
            ap = new AP();
            ap.GP = new GeoPoint(0, 0);
            if (cnav_DB.moveToFirst())
                do {
                    ap.iD = cnav_DB.getString(1);
                    ap.Name = cnav_DB.getString(2);
                    ap.Town = cnav_DB.getString(3);
                    ap.Type = cnav_DB.getString(7);
                    ap.GP.setLatitude(cnav_DB.getDouble(4));
                    ap.GP.setLongitude(cnav_DB.getDouble(5));
                    HashMap<String, Object> M_Waypoint = new HashMap<>();
                    // The heading has the same form as the autocomplete text set on click: ident,
                    // name, and town when it differs.
                    M_Waypoint.put("Zag", ap.iD + " " + ap.Name + (ap.Name.equals(ap.Town) ? "" : " " + ap.Town));
                    // Shows the direction from gps_Map.cur_GP: true bearing minus gps_Map.dM plus
                    // overlayInfo.dA_2, normalised by F.to360, with the distance converted by
                    // F.toS to the unit string from F.getS.
                    M_Waypoint.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f".concat(F.getS(this)),
                            F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(ap.GP), "m", F.getS(this))));
                    // The Inf line lists the kind, the type in angle brackets when present, and
                    // hemisphere-prefixed coordinates. The database file name follows on a second
                    // line.
                    M_Waypoint.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (ap.Type.length() < 1 ? "" : ("<" + ap.Type + ">, ")) +
                            (ap.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(ap.GP.getLatitude()), lp) + " " +
                            (ap.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(ap.GP.getLongitude()), lp) + "\n(" +
                            //Имя файла базы
                            new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    // Stored as Integer objects and parsed back in onItemClick; Vid 0 selects the
                    // airports table there.
                    M_Waypoint.put("dbs", i);
                    M_Waypoint.put("Vid", 0);
                    M_Waypoint.put("Num", cnav_DB.getInt(0));
                    list_Find.add(M_Waypoint);
                } //do
                while (cnav_DB.moveToNext());
            cnav_DB.close();
        } //for nav DBs - Поиск в AP

        //WP
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            // A waypoint matches when its Name or Sign starts with the text; the selected columns
            // fix the indexes read below.
            Cursor cnav_DB = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps " +
                    "WHERE Name LIKE '" + find + "%' OR Sign LIKE '" + find + "%'", null);
            wp = new WP();
            wp.GP = new GeoPoint(0, 0);
            if (cnav_DB.moveToFirst())
                do {
                    // Waypoints whose Usage contains LAND in any letter case are left out.
                    // continue in a do-while still evaluates moveToNext, so the loop goes on to
                    // the next row.
                    if (cnav_DB.getString(5).toUpperCase().contains("LAND")) continue;
                    wp.Name = cnav_DB.getString(1);
                    wp.Sign = cnav_DB.getString(2);
                    wp.Type = cnav_DB.getString(4);
                    wp.Usage = cnav_DB.getString(5);
                    wp.Freq = cnav_DB.getString(3);
                    wp.GP.setCoords(cnav_DB.getDouble(6), cnav_DB.getDouble(7));
                    HashMap<String, Object> M_Waypoint = new HashMap<>();
                    if (!wp.Sign.isEmpty()) {
                        // The name_RNT_to_PPM preference sets the heading: 0 or any unknown value
                        // the name, 1 name-sign, 2 sign, 3 sign-name. Without a sign the name
                        // alone is used.
                        switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                            case 0:
                            default:
                                M_Waypoint.put("Zag", wp.Name);
                                break;
                            case 1:
                                M_Waypoint.put("Zag", wp.Name + "-" + wp.Sign);
                                break;
                            case 2:
                                M_Waypoint.put("Zag", wp.Sign);
                                break;
                            case 3:
                                M_Waypoint.put("Zag", wp.Sign + "-" + wp.Name);
                                break;
                        }
                    } else M_Waypoint.put("Zag", wp.Name);
                    // Same bearing and distance text as for airports, so rows of every kind line
                    // up in the dropdown.
                    M_Waypoint.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f".concat(F.getS(this)),
                            F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(this))));
                    M_Waypoint.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name + " " +
                            "<" + wp.Type + ">, " + (wp.Sign.isEmpty() ? "" : ("[" + wp.Sign + "], ")) +
                            (wp.Freq.equals("") ? "" : ("[" + wp.Freq + "], ")) +
                            (wp.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(wp.GP.getLatitude()), lp) + " " +
                            (wp.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(wp.GP.getLongitude()), lp) +
                            (wp.Usage.equals("") ? "" : (", " + wp.Usage)) + "\n(" +
                            //Имя файла базы
                            new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    M_Waypoint.put("dbs", i);
                    M_Waypoint.put("Vid", 1);
                    M_Waypoint.put("Num", cnav_DB.getInt(0));
                    list_Find.add(M_Waypoint);
                } //do
                while (cnav_DB.moveToNext());
            cnav_DB.close();
        } //for nav DBs - Поиск в WP

        //Areas
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            // An area matches on Name only. Its rows use columns 1 name, 2 type, 4 latitude and 5
            // longitude.
            Cursor cnav_DB = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE '" +
                    find + "%'", null);
            wp = new WP();
            wp.GP = new GeoPoint(0, 0);
            if (cnav_DB.moveToFirst())
                do {
                    wp.Name = cnav_DB.getString(1);
                    wp.Type = cnav_DB.getString(2);
                    wp.GP.setLatitude(cnav_DB.getDouble(4));
                    wp.GP.setLongitude(cnav_DB.getDouble(5));
                    HashMap<String, Object> M_Waypoint = new HashMap<>();
                    // The sign is never read from the areas table, so the heading comes from
                    // whatever Sign the fresh WP holds, followed by the name.
                    M_Waypoint.put("Zag", (wp.Sign.isEmpty() ? "" : (wp.Sign + " ")) + wp.Name);
                    M_Waypoint.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f".concat(F.getS(this)),
                            F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(this))));
                    M_Waypoint.put("Inf", getString(R.string.GPS_Vid_Area) + ", " + (wp.Type.length() < 1 ? "" : ("<" + wp.Type + ">, ")) +
                            (wp.GP.getLatitude() < 0 ? "S" : "N") + F.DegToStr(Math.abs(wp.GP.getLatitude()), lp) + " " +
                            (wp.GP.getLongitude() < 0 ? "W" : "E") + F.DegToStr(Math.abs(wp.GP.getLongitude()), lp) + "\n(" +
                            //Имя файла базы
                            new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    M_Waypoint.put("dbs", i);
                    M_Waypoint.put("Vid", 2);
                    M_Waypoint.put("Num", cnav_DB.getInt(0));
                    list_Find.add(M_Waypoint);
                }
                while (cnav_DB.moveToNext());
            cnav_DB.close();
        } //for nav DBs - Поиск в Areas

        // Publishing through the custom filter refreshes the dropdown once, with all three groups
        // in place.
        saList.getFilter().filter(find, actv);
    } //put_Data_To_Adapter(String  Str)

}  //Pog
