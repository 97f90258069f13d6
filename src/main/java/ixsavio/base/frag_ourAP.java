/*
 * Screen for building an airport base from downloaded CSV files. The load menu fetches five files
 * into NavData/OurARPTs, and the country picker reads countries.csv. The create menu sends the
 * flags, the name and the chosen countries to the host activity with code 1. The selected
 * countries are kept in Options under ourAP_Countries and saved with the flags by saveChoice on
 * pause, on create and after each confirmed pick.
 */
package ixsavio.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * База аэродромов OurAirports: загрузка CSV в NavData/OurARPTs, выбор стран и видов аэродромов,
 * создание GPSMap/<имя>.pnd через load_OurAP (frag_Dialog_Load_DB, id 1).
 */
public class frag_ourAP extends frag_DB_Choice {

    /** Код 0 - загрузка файлов (Bundle для frag_Dialog_Load_Files), 1 - создание базы (для frag_Dialog_Load_DB) */
    public interface OnOurAP_DBClickListener {
        void onOurAP_DBClick(int i, Bundle data);
    }

    static final String URL_OUR_AP = "https://ourairports.com/data/";
    /** Файлы, нужные load_OurAP, и список стран countries.csv */
    static final String[] FILES = {"airports.csv", "runways.csv", "airport-frequencies.csv", "navaids.csv", "countries.csv"};

    // Ключи Bundle для load_OurAP, флажки и их значения по умолчанию (как в load_OurAP)
    public frag_ourAP() {
        // keys, ids and defs are matched by index in frag_DB_Choice, so they must keep the same
        // length and order. For example, cb_RNT is stored as ourAP_RNT with default true.
        super("ourAP_", new String[]{"Sea", "Hel", "small_AP", "mid_AP", "big_AP", "civ_AP", "mil_AP", "RNT", "dirt_RWY", "beep"},
                new int[]{R.id.cb_Sea, R.id.cb_Hel, R.id.cb_small_AP, R.id.cb_mid_AP, R.id.cb_big_AP,
                        R.id.cb_civ_AP, R.id.cb_mil_AP, R.id.cb_RNT, R.id.cb_dirt_RWY, R.id.cb_Beep},
                new boolean[]{true, false, true, true, true, true, true, true, true, false});
    }

    OnOurAP_DBClickListener mListener;
    TextView tv_Our_Countries;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnOurAP_DBClickListener, or this cast throws
        // ClassCastException.
        mListener = (OnOurAP_DBClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_our_airports, container, false);

        bindChoice(v);

        // Выбранные страны, строки "[ RU ] - Russia"; нажатие открывает выбор
        tv_Our_Countries = (TextView) v.findViewById(R.id.tv_Our_Countries);
        // The stored text is the newline-joined list written by pickList, so it is both what is
        // shown and the selection.
        tv_Our_Countries.setText(IxsaVio.Options.getString("ourAP_Countries", ""));
        tv_Our_Countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCountries();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.bd_ourap);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_our_ap, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_load_files: // загрузка файлов OurAirports
                ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
                // Each name in FILES is fetched from URL_OUR_AP plus that name and stored under
                // the same name in NavData/OurARPTs.
                for (String f : FILES) {
                    urls.add(URL_OUR_AP + f);
                    files.add(IxsaVio.pathIxsaVio + "NavData/OurARPTs/" + f);
                }
                mListener.onOurAP_DBClick(0, loadFiles(urls, files));
                return true;
            case R.id.menu_countries: // выбор стран
                pickCountries();
                return true;
            case R.id.menu_create_DB: // создание базы
                Bundle b = createDB(1);
                // The countries go as the whole displayed text, lines such as "[ RU ] - Russia",
                // not as bare codes.
                b.putString("FIR", tv_Our_Countries.getText().toString());
                mListener.onOurAP_DBClick(1, b);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Список стран из countries.csv (id,code,name,...) с отметкой уже выбранных */
    void pickCountries() {
        final ArrayList<String> countries = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/countries.csv"));
            // The first line is the header and is read only to skip it.
            String line = reader.readLine(); // заголовок
            while ((line = reader.readLine()) != null) {
                // запятые внутри кавычек не делят поля
                String[] st = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                // Rows with fewer than three fields have no code and name and are skipped.
                if (st.length < 3) continue;
                countries.add("[ " + st[1].replace("\"", "").trim() + " ] - " + st[2].replace("\"", "").trim());
            }
            reader.close();
        } catch (IOException e) {
            // If countries.csv cannot be read, for example before the files are loaded, a red
            // message is shown and no dialog opens.
            myToast.make_Red(getActivity(), R.string.DB_not_load_DB, Toast.LENGTH_LONG).show();
            return;
        }

        pickList(countries, tv_Our_Countries, R.string.Countries);
    }

    @Override
    void saveChoice() {
        // Overrides the base version so that the base onPause, createDB and pickList also store
        // the chosen countries.
        choice().putString("ourAP_Countries", tv_Our_Countries.getText().toString()).apply();
    }
}
