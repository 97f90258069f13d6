package ixsavio.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Общее у экранов создания баз (frag_ownDB, frag_ourAP, frag_aopaDB): флажки видов объектов и имя
 * базы, хранимые в настройках под приставкой экрана, Bundle для frag_Dialog_Load_Files и для
 * frag_Dialog_Load_DB, выбор нескольких строк списка.
 */
public abstract class frag_DB_Choice extends Fragment {

    // Приставка ключей настроек; ключи Bundle загрузчика, флажки и их значения по умолчанию
    final String pref;
    final String[] keys;
    final int[] ids;
    final boolean[] defs;
    CheckBox[] cbs;
    EditText et_NameDB;

    /**
     * keys, ids and defs are parallel: entry i gives the Bundle key, the checkbox id and its
     * default. Loops index cbs by keys.length, so keys must not be longer than ids.
     */
    frag_DB_Choice(String pref, String[] keys, int[] ids, boolean[] defs) {
        this.pref = pref;
        this.keys = keys;
        this.ids = ids;
        this.defs = defs;
        cbs = new CheckBox[ids.length];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the subclasses' onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    /** Флажки и имя базы из настроек */
    void bindChoice(View v) {
        // The preference key is the prefix plus the Bundle key, e.g. "aopaDB_" + "AP" gives
        // "aopaDB_AP"; the name is kept under prefix + "name".
        for (int i = 0; i < ids.length; i++) {
            cbs[i] = (CheckBox) v.findViewById(ids[i]);
            cbs[i].setChecked(IxsaVio.Options.getBoolean(pref + keys[i], defs[i]));
        }
        et_NameDB = (EditText) v.findViewById(R.id.et_NameDB);
        et_NameDB.setText(IxsaVio.Options.getString(pref + "name", ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        // This dispatches to the subclass override, so its extra fields are saved too. The views
        // must already exist, which holds once onCreateView has run bindChoice.
        saveChoice();
    }

    /** Загрузка файлов по ссылкам (frag_Dialog_Load_Files, id 0 - load_File) */
    static Bundle loadFiles(ArrayList<String> urls, ArrayList<String> files) {
        Bundle b = new Bundle();
        b.putInt("id", 0);
        b.putBoolean("close", false);
        // urls and files pair up by index: urls[i] is saved to files[i].
        b.putStringArrayList("urls", urls);
        b.putStringArrayList("files", files);
        return b;
    }

    /** Создание базы загрузчиком id (frag_Dialog_Load_DB): имя и флажки */
    Bundle createDB(int id) {
        // Saved first so the stored choice matches what the loader receives.
        saveChoice();
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("name", et_NameDB.getText().toString().trim());
        // Bundle keys carry no prefix.
        for (int i = 0; i < keys.length; i++)
            b.putBoolean(keys[i], cbs[i].isChecked());
        return b;
    }

    /** Флажки и имя базы в настройки; экран добавляет свои значения */
    SharedPreferences.Editor choice() {
        // Returned without apply so a subclass can add its own values and commit everything in one
        // apply.
        SharedPreferences.Editor ed = IxsaVio.Options.edit();
        for (int i = 0; i < keys.length; i++)
            ed.putBoolean(pref + keys[i], cbs[i].isChecked());
        ed.putString(pref + "name", et_NameDB.getText().toString().trim());
        return ed;
    }

    void saveChoice() {
        choice().apply();
    }

    /** Выбор нескольких строк списка; результат - строки через \n в tv */
    void pickList(final ArrayList<String> list, final TextView tv, int title) {
        String st_Sel = tv.getText().toString();
        final boolean[] checked = new boolean[list.size()];
        // A row starts checked when its text already occurs in the view's text.
        for (int i = 0; i < checked.length; i++)
            checked[i] = st_Sel.contains(list.get(i));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMultiChoiceItems(list.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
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
                            if (checked[i]) sb.append(list.get(i)).append("\n");
                        // trim drops the trailing "\n"; with nothing checked the view becomes "".
                        // Cancel leaves it unchanged.
                        tv.setText(sb.toString().trim());
                        saveChoice();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .create().show();
    }
}
