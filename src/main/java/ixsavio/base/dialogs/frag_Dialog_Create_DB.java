/*
 * Asks for a name and creates a .pnd database in the GPSMap folder through load_Objects.createDB.
 * It then closes every database in gps_Map.nav_dbs and clears that shared list. When the host
 * activity is exactly gps_Map, it reloads the list so the new file is included.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

public class frag_Dialog_Create_DB extends DialogFragment {

    EditText etC;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        etC = new EditText(getActivity());
        etC.setInputType(InputType.TYPE_CLASS_TEXT);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.DB_set_Name_DB)
                .setView(etC)
                .setMessage(R.string.DB_msg_create_DB)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Создание БД
                        if(etC.getText().toString().length() < 1) {
                            myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The path is the typed text plus ".pnd", so "trip" becomes
                        // GPSMap/trip.pnd. A name already ending in .pnd gets a second extension.
                        load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + etC.getText() + ".pnd");

                        //выгружаем списки БД
                        if (gps_Map.nav_dbs != null)
                            for (SQLiteDatabase dbs : gps_Map.nav_dbs)
                                if (dbs != null) dbs.close();
                        // Set to null after closing, so no code keeps using the closed handles
                        // until load_nav_dbs opens new ones.
                        gps_Map.nav_dbs = null;

                        //если вызов из gps_Map, то перезагрузка списка БД
                        if (getActivity().getClass().equals(gps_Map.class))
                            ((gps_Map) getActivity()).load_nav_dbs();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
