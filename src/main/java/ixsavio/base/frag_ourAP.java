package ixsavio.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
public class frag_ourAP extends Fragment {

    /** Код 0 - загрузка файлов (Bundle для frag_Dialog_Load_Files), 1 - создание базы (для frag_Dialog_Load_DB) */
    public interface OnOurAP_DBClickListener {
        void onOurAP_DBClick(int i, Bundle data);
    }

    static final String URL_OUR_AP = "https://ourairports.com/data/";
    /** Файлы, нужные load_OurAP, и список стран countries.csv */
    static final String[] FILES = {"airports.csv", "runways.csv", "airport-frequencies.csv", "navaids.csv", "countries.csv"};

    // Ключи Bundle для load_OurAP, флажки и их значения по умолчанию (как в load_OurAP)
    final String[] keys = {"Sea", "Hel", "small_AP", "mid_AP", "big_AP", "civ_AP", "mil_AP", "RNT", "dirt_RWY", "beep"};
    final int[] ids = {R.id.cb_Sea, R.id.cb_Hel, R.id.cb_small_AP, R.id.cb_mid_AP, R.id.cb_big_AP,
            R.id.cb_civ_AP, R.id.cb_mil_AP, R.id.cb_RNT, R.id.cb_dirt_RWY, R.id.cb_Beep};
    final boolean[] defs = {true, false, true, true, true, true, true, true, true, false};
    CheckBox[] cbs = new CheckBox[ids.length];

    OnOurAP_DBClickListener mListener;
    TextView tv_Our_Countries;
    EditText et_NameDB;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnOurAP_DBClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_our_airports, container, false);

        for (int i = 0; i < ids.length; i++) {
            cbs[i] = (CheckBox) v.findViewById(ids[i]);
            cbs[i].setChecked(IxsaVio.Options.getBoolean("ourAP_" + keys[i], defs[i]));
        }

        et_NameDB = (EditText) v.findViewById(R.id.et_NameDB);
        et_NameDB.setText(IxsaVio.Options.getString("ourAP_name", ""));

        // Выбранные страны, строки "[ RU ] - Russia"; нажатие открывает выбор
        tv_Our_Countries = (TextView) v.findViewById(R.id.tv_Our_Countries);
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
    public void onPause() {
        super.onPause();
        saveChoice();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_our_ap, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle b = new Bundle();
        switch (item.getItemId()) {
            case R.id.menu_load_files: // загрузка файлов OurAirports
                ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
                for (String f : FILES) {
                    urls.add(URL_OUR_AP + f);
                    files.add(IxsaVio.pathIxsaVio + "NavData/OurARPTs/" + f);
                }
                b.putInt("id", 0);
                b.putBoolean("close", false);
                b.putStringArrayList("urls", urls);
                b.putStringArrayList("files", files);
                mListener.onOurAP_DBClick(0, b);
                return true;
            case R.id.menu_countries: // выбор стран
                pickCountries();
                return true;
            case R.id.menu_create_DB: // создание базы
                saveChoice();
                b.putInt("id", 1);
                b.putString("name", et_NameDB.getText().toString().trim());
                b.putString("FIR", tv_Our_Countries.getText().toString());
                for (int i = 0; i < keys.length; i++)
                    b.putBoolean(keys[i], cbs[i].isChecked());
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
            String line = reader.readLine(); // заголовок
            while ((line = reader.readLine()) != null) {
                // запятые внутри кавычек не делят поля
                String[] st = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                if (st.length < 3) continue;
                countries.add("[ " + st[1].replace("\"", "").trim() + " ] - " + st[2].replace("\"", "").trim());
            }
            reader.close();
        } catch (IOException e) {
            myToast.make_Red(getActivity(), R.string.DB_not_load_DB, Toast.LENGTH_LONG).show();
            return;
        }

        String st_Sel = tv_Our_Countries.getText().toString();
        final boolean[] checked = new boolean[countries.size()];
        for (int i = 0; i < checked.length; i++)
            checked[i] = st_Sel.contains(countries.get(i));

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Countries)
                .setMultiChoiceItems(countries.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < checked.length; i++)
                            if (checked[i]) sb.append(countries.get(i)).append("\n");
                        tv_Our_Countries.setText(sb.toString().trim());
                        saveChoice();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .create().show();
    }

    void saveChoice() {
        SharedPreferences.Editor ed = IxsaVio.Options.edit();
        for (int i = 0; i < keys.length; i++)
            ed.putBoolean("ourAP_" + keys[i], cbs[i].isChecked());
        ed.putString("ourAP_name", et_NameDB.getText().toString().trim());
        ed.putString("ourAP_Countries", tv_Our_Countries.getText().toString());
        ed.apply();
    }
}
