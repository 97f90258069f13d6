/*
 * Screen for building a navigation base from the AOPA data set. It downloads the export into
 * NavData/maps_aopa. It lets the user pick countries, obstacle regions, object kinds, a minimum
 * obstacle height and the name language. Loading and creating both go to the host activity through
 * mListener, with codes 0 and 1. The country and region pickers parse the downloaded files and
 * fill tv_Countries and tv_Regions through pickList. All choices live in Options under the aopaDB_
 * prefix, and saveChoice writes them back on pause, on create and after each confirmed pick.
 */
package ixsavio.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsavio.base.dialogs.frag_Dialog_Default_Area;

/**
 * База АОПА: загрузка данных maps.aopa.ru в NavData/maps_aopa (load_File сам скачивает весь набор),
 * выбор стран (country_id), регионов препятствий и видов объектов, создание GPSMap/<имя>.pnd через
 * load_aopaDB (frag_Dialog_Load_DB, id 3).
 */
public class frag_aopaDB extends frag_DB_Choice {

    /** Код 0 - загрузка файлов (Bundle для frag_Dialog_Load_Files), 1 - создание базы (для frag_Dialog_Load_DB) */
    public interface OnAopa_DBClickListener {
        void onAopa_DBClick(int i, Bundle data);
    }

    // Ключи Bundle для load_aopaDB, флажки и их значения по умолчанию (как в load_aopaDB)
    public frag_aopaDB() {
        // keys, ids and defs are read index by index in bindChoice, createDB and choice, so they
        // must have the same length and order. The flag at position i is stored under aopaDB_ plus
        // keys[i]; for example, cb_dirt_RWY is stored as aopaDB_dirt_RWY with default true.
        super("aopaDB_", new String[]{"AP", "Hel", "Civ", "Mil", "AON", "AXP", "dirt_RWY",
                        "ZC", "RC", "MDP", "CTR", "CTA", "Proh", "Dang", "Rest", "UnKnow",
                        "RNT", "MVL", "VT", "AW_MVL", "AW_VT", "OBST", "OBST_Habs", "beep"},
                new int[]{R.id.cb_AP, R.id.cb_Hel, R.id.cb_Civ, R.id.cb_Mil, R.id.cb_AON, R.id.cb_AXP, R.id.cb_dirt_RWY,
                        R.id.cb_ZC, R.id.cb_RC, R.id.cb_MDP, R.id.cb_CTR, R.id.cb_CTA, R.id.cb_Proh, R.id.cb_Dang, R.id.cb_Rest, R.id.cb_UnKnow,
                        R.id.cb_RNT, R.id.cb_MVL, R.id.cb_VT, R.id.cb_AW_MVL, R.id.cb_AW_VT, R.id.cb_OBST, R.id.cb_OBST_Habs, R.id.cb_Beep},
                new boolean[]{true, false, true, true, true, true, true,
                        false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false});
    }

    OnAopa_DBClickListener mListener;
    TextView tv_Countries, tv_Regions;
    EditText et_OBST_H;
    RadioButton rb_RU, rb_EN;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnAopa_DBClickListener, otherwise this cast throws
        // ClassCastException on attach.
        mListener = (OnAopa_DBClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_aopa_db, container, false);

        // Must run before anything else touches the views, since saveChoice depends on the cbs and
        // et_NameDB filled here.
        bindChoice(v);

        // Минимальная высота препятствий, м
        et_OBST_H = (EditText) v.findViewById(R.id.et_OBST_H);
        // The default 50 matches the fallback in getOBST_H, so a fresh install and an unreadable
        // field give the same height.
        et_OBST_H.setText(String.valueOf(IxsaVio.Options.getInt("aopaDB_OBST_H", 50)));

        // Названия на русском или английском
        rb_RU = (RadioButton) v.findViewById(R.id.rb_RU);
        rb_EN = (RadioButton) v.findViewById(R.id.rb_EN);
        // English names are the default; Russian is chosen only when aopaDB_RU_name was saved as
        // true.
        if (IxsaVio.Options.getBoolean("aopaDB_RU_name", false)) rb_RU.setChecked(true);
        else rb_EN.setChecked(true);

        // Выбранные страны "[ 1 ] - города" и регионы препятствий, по строке на каждый
        tv_Countries = (TextView) v.findViewById(R.id.tv_Countries);
        // The saved text is the same newline-joined list that pickList writes, so it is both what
        // is shown and the stored selection.
        tv_Countries.setText(IxsaVio.Options.getString("aopaDB_Countries", ""));
        tv_Countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCountries();
            }
        });
        tv_Regions = (TextView) v.findViewById(R.id.tv_Regions);
        tv_Regions.setText(IxsaVio.Options.getString("aopaDB_Regions", ""));
        tv_Regions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickRegions();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.bd_aopa);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_aopa_db, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_load_files: // загрузка данных АОПА
                // Ссылка с maps.aopa.ru включает в load_File загрузку всего набора АОПА
                ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
                urls.add("http://maps.aopa.ru/export/");
                files.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml");
                // The Bundle carries id 0 and close false from loadFiles, with one URL and its one
                // target file.
                mListener.onAopa_DBClick(0, loadFiles(urls, files));
                return true;
            case R.id.menu_countries: // выбор стран
                pickCountries();
                return true;
            case R.id.menu_regions: // выбор регионов препятствий
                pickRegions();
                return true;
            case R.id.menu_Area: // вид зон и трасс по умолчанию
                new frag_Dialog_Default_Area().show(getFragmentManager(), "frag_Dialog_Default_Area");
                return true;
            case R.id.menu_create_DB: // создание базы
                // createDB first saves the current choice, then fills id 3, the trimmed base name
                // and one boolean per flag key; the lines below add the AOPA-only values.
                Bundle b = createDB(3);
                // country_id выбранных стран
                StringBuilder sb = new StringBuilder();
                // Only the numbers inside the brackets are passed on. For example, "[ 1 ] - A" and
                // "[ 12 ] - B" on two lines give st_FIR "1,12," with a trailing comma, and no
                // selection gives an empty string.
                Matcher M = Pattern.compile("\\[ (\\d+) \\]").matcher(tv_Countries.getText());
                while (M.find()) sb.append(M.group(1)).append(",");
                b.putString("st_FIR", sb.toString());
                b.putString("st_OBST", tv_Regions.getText().toString());
                b.putBoolean("RU_name", rb_RU.isChecked());
                b.putInt("OBST_H", getOBST_H());
                mListener.onAopa_DBClick(1, b);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Страны (country_id) из aopa_export.xml; для узнаваемости - первые города каждой страны */
    void pickCountries() {
        // LinkedHashMap keeps countries in the order they first appear in the file; each value is
        // that country's comma-separated sample cities.
        Map<String, String> map = new LinkedHashMap<>();
        try {
            String st = Files.readFile(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml");
            // DOTALL lets a point span several lines, and the lazy group stops at the first
            // closing tag, so each match is exactly one point body.
            Matcher mp = Pattern.compile("<point>(.*?)</point>", Pattern.DOTALL).matcher(st);
            while (mp.find()) {
                Matcher M = Pattern.compile("country_id>(\\d+)</country_id").matcher(mp.group(1));
                if (!M.find()) continue;
                String id = M.group(1);
                String cities = map.containsKey(id) ? map.get(id) : "";
                M = Pattern.compile("<city>(.+?)</city>").matcher(mp.group(1));
                // A city is added only while fewer than three are listed and it is not already
                // contained in the list. Since "" splits into one element, the list grows from "A"
                // to "A, B" to "A, B, C" and then stops.
                if (M.find() && cities.split(", ").length < 3 && !cities.contains(M.group(1)))
                    cities = cities.isEmpty() ? M.group(1) : cities + ", " + M.group(1);
                map.put(id, cities);
            }
        } catch (IOException e) {
            // A read error, for example when the export has not been downloaded yet, shows a red
            // message and opens no dialog.
            myToast.make_Red(getActivity(), R.string.DB_not_load_DB, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet())
            list.add("[ " + e.getKey() + " ] - " + e.getValue());
        // pickList marks an entry only if its whole line, cities included, is still contained in
        // tv_Countries.
        pickList(list, tv_Countries, R.string.Countries);
    }

    /** Регионы препятствий - папки points_obst/doc.kml */
    void pickRegions() {
        ArrayList<String> list = new ArrayList<>();
        try {
            // The file is scanned line by line, so a Folder tag and its name must sit on the same
            // line to be found.
            BufferedReader reader = new BufferedReader(new FileReader(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/doc.kml"));
            // The \D+? group matches only names without digits, so folders whose name contains a
            // digit are not offered.
            Pattern p = Pattern.compile("<Folder><name>(\\D+?)</name>");
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher M = p.matcher(line);
                while (M.find())
                    if (!list.contains(M.group(1))) list.add(M.group(1));
            }
            reader.close();
        } catch (IOException e) {
            myToast.make_Red(getActivity(), R.string.DB_not_load_DB, Toast.LENGTH_LONG).show();
            return;
        }
        pickList(list, tv_Regions, R.string.OBST_Regions);
    }

    int getOBST_H() {
        try {
            // Any text that is not a whole int, including an empty field, falls back to 50.
            return Integer.parseInt(et_OBST_H.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 50;
        }
    }

    @Override
    void saveChoice() {
        SharedPreferences.Editor ed = choice();
        ed.putBoolean("aopaDB_RU_name", rb_RU.isChecked());
        ed.putInt("aopaDB_OBST_H", getOBST_H());
        ed.putString("aopaDB_Countries", tv_Countries.getText().toString());
        ed.putString("aopaDB_Regions", tv_Regions.getText().toString());
        ed.apply();
    }
}
