package ixsavio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Default_Area;
import ixsavio.base.dialogs.frag_Dialog_RPI;

/**
 * "Собственная" навигационная база: загрузка исходных файлов в NavData/Own_DB, выбор районов
 * полётной информации (frag_Dialog_RPI) и видов объектов, создание GPSMap/<имя>.pnd через
 * load_OwnDB (frag_Dialog_Load_DB, id 0).
 */
public class frag_ownDB extends frag_DB_Choice {

    /** Код 0 - загрузка файлов (Bundle для frag_Dialog_Load_Files), 1 - создание базы (для frag_Dialog_Load_DB) */
    public interface OnOwnDBClickListener {
        void onOwnDBClick(int i, Bundle data);
    }

    /** Выбор frag_Dialog_RPI: obj - строки "[ XX ] - Имя" через \n, what - номер профиля */
    public static Handler handler;

    /** Источник данных: архив с airports.csv, navaids.csv, waypoints.csv, airways.csv, areas.kml и FIR_country.txt */
    static final String URL_OWN_DB = "http://downloads.example/download/Own_DB.zip";

    // Ключи Bundle для load_OwnDB, флажки и их значения по умолчанию (как в load_OwnDB)
    public frag_ownDB() {
        // Key order must match the ids and defaults; AP, RNT, WP, RNAV and TWPT start checked.
        super("ownDB_", new String[]{"AP", "RNT", "WP", "RNAV", "TWPT", "AW",
                        "Proh", "Dang", "Rest", "Mil", "CTR", "CTA", "TMA", "ZC", "UnKnow", "beep"},
                new int[]{R.id.cb_AP, R.id.cb_RNT, R.id.cb_WP, R.id.cb_RNAV, R.id.cb_TWPT, R.id.cb_AW,
                        R.id.cb_Proh, R.id.cb_Dang, R.id.cb_Rest, R.id.cb_Mil, R.id.cb_CTR, R.id.cb_CTA, R.id.cb_TMA,
                        R.id.cb_ZC, R.id.cb_UnKnow, R.id.cb_Beep},
                new boolean[]{true, true, true, true, true, false,
                        false, false, false, false, false, false, false, false, false, false});
    }

    OnOwnDBClickListener mListener;
    TextView tv_FIR;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnOwnDBClickListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnOwnDBClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_own_db, container, false);

        bindChoice(v);

        // Текущий профиль РПИ; нажатие открывает выбор
        tv_FIR = (TextView) v.findViewById(R.id.tv_FIR);
        // Shows the text stored for the current profile; profile 0 is used when none has been
        // chosen.
        tv_FIR.setText(IxsaVio.Options.getString("RPI_Text_" + IxsaVio.Options.getInt("RPI_Pos", 0), ""));
        tv_FIR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new frag_Dialog_RPI().show(getFragmentManager(), "frag_Dialog_RPI");
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.bd_own);
        // Сохраняем выбор профиля и показываем его
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String st = (String) msg.obj;
                // Stores the text under the profile number and makes that profile current: what =
                // 2 writes "RPI_Text_2" and sets RPI_Pos to 2.
                IxsaVio.Options.edit()
                        .putString("RPI_Text_" + msg.what, st)
                        .putInt("RPI_Pos", msg.what)
                        .apply();
                tv_FIR.setText(st);
                // Returning false lets Handler.handleMessage run as well; a plain Handler does
                // nothing there.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // super.onPause saves the checkboxes and name through saveChoice.
        super.onPause();
        // Cleared so nothing is delivered to this screen while it is not in front; the field is
        // null until the next onResume.
        handler = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_own_db, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_load_files: // загрузка исходных файлов
                ArrayList<String> urls = new ArrayList<>(), files = new ArrayList<>();
                urls.add(URL_OWN_DB);
                files.add(IxsaVio.pathIxsaVio + "NavData/Own_DB/Own_DB.zip");
                mListener.onOwnDBClick(0, loadFiles(urls, files));
                return true;
            case R.id.menu_FIR: // выбор РПИ
                new frag_Dialog_RPI().show(getFragmentManager(), "frag_Dialog_RPI");
                return true;
            case R.id.menu_Area: // вид зон и трасс по умолчанию
                new frag_Dialog_Default_Area().show(getFragmentManager(), "frag_Dialog_Default_Area");
                return true;
            case R.id.menu_create_DB: // создание базы
                Bundle b = createDB(0);
                // The selected FIR text is sent as it is shown.
                b.putString("FIR", tv_FIR.getText().toString());
                mListener.onOwnDBClick(1, b);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
