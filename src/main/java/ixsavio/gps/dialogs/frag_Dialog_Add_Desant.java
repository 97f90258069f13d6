/*
 * Collects a name, call sign, height and note for a drop point at a fixed position, and on Save
 * writes it into the navigation database picked in the spinner. The position and the preselected
 * database come from static fields filled by init. The height field is prefilled from the first
 * elevation database that covers the point, shown in the user's height unit and converted back to
 * metres on save. After the write the map is redrawn and the near-objects dialog, if registered,
 * is told to refresh.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/**
 * Adds a drop point (a wps row of Type "DESANT") at the given position into a navigation
 * database. init must be called before the dialog is shown.
 */
public class frag_Dialog_Add_Desant extends DialogFragment {
    /**
     * These fields are static, so a recreated fragment still reads them; dbs must be a valid index
     * into gps_Map.nav_dbs.
     */
    static int dbs;                 // индекс БД в gps_Map.nav_dbs
    static double Lat, Lon;         // место точки
    Spinner sp_dbs;
    EditText etName, etSign, etH, etInfo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_desant, new LinearLayout(getActivity()), false);

        // Список БД: показываем имена файлов, позиция = индекс в nav_dbs
        ArrayAdapter<String> a_dbs = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        // Adapter position i is nav_dbs index i, which is why the selected spinner position is
        // used directly as the database index on Save.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
            a_dbs.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());
        sp_dbs = v.findViewById(R.id.sp_NameDB);
        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setSelection(dbs);

        // The stored preference is a zero-based list index; it is shifted by one before being
        // passed as the format to F.DegToStr.
        int GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
        ((TextView) v.findViewById(R.id.tv_Lat)).setText((Lat < 0 ? "S" : "N") + F.DegToStr(Math.abs(Lat), GP_format));
        ((TextView) v.findViewById(R.id.tv_Lon)).setText((Lon < 0 ? "W" : "E") + F.DegToStr(Math.abs(Lon), GP_format));

        etName = v.findViewById(R.id.et_Name);
        etSign = v.findViewById(R.id.et_Sign);
        etH = v.findViewById(R.id.et_H);
        etInfo = v.findViewById(R.id.et_Info);
        ((TextView) v.findViewById(R.id.tv_H)).setText(getString(R.string.st_tv_dM_H) + ", " + F.getH(getActivity()));

        // Defaults are filled only on first creation, so a recreated dialog does not overwrite
        // what the user typed.
        if (savedInstanceState == null) {
            etName.setText((Lat < 0 ? "S" : "N") + F.RoundToStr(Lat, 10) + (Lon < 0 ? "W" : "E") + F.RoundToStr(Lon, 10));
            // Высота рельефа из БД высот, если точка в нее попадает
            double h = -9999;
            if (gps_Map.alt_dbs != null)
                for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                    h = gps_Map.alt_dbs.get(i).getAlt(Lat, Lon);
                    if (h > -5000) break;
                }
            // Elevation comes in metres and is shown rounded in the user's unit; when none is
            // found the field shows 0.
            etH.setText(h > -5000 ? String.valueOf(Math.round(F.toH(h, "m", F.getH(getActivity())))) : "0");
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_add_des)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty name only shows the red toast and writes nothing.
                        if (etName.getText().toString().length() < 1) {
                            myToast.make_Red(getActivity(), R.string.DB_err_add_WP, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The static index is updated to the spinner choice, and its file path is
                        // stored as last_DB_Use.
                        dbs = sp_dbs.getSelectedItemPosition();
                        // Запоминаем БД, в которую добавили
                        IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(dbs).getPath()).apply();

                        WP wp = new WP();
                        wp.Name = etName.getText().toString();
                        wp.Sign = etSign.getText().toString();
                        wp.Type = "DESANT";
                        wp.Usage = "BOTH";
                        wp.GP = new GeoPoint(Lat, Lon);
                        // The typed height is converted from the user's unit back to metres and
                        // rounded; an empty field keeps the default 0.
                        if (etH.getText().toString().length() > 0)
                            wp.H = (int) Math.round(F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m"));
                        wp.Info = etInfo.getText().toString();
                        // The point goes into the database chosen in the spinner, which may differ
                        // from the one passed to init.
                        load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(dbs), wp, -1);

                        ((gps_Map) getActivity()).mapView.invalidate();
                        // Message 0 asks the near-objects dialog to refresh; a null handler means
                        // that dialog is not registered.
                        if (frag_Dialog_Near_Obj.handler != null)
                            frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    /**
     * Must run before show: onCreateDialog and the Save handler read the database index and
     * position stored here.
     */
    public static void init(int dbIndex, double lat, double lon) {
        dbs = dbIndex;
        Lat = lat;
        Lon = lon;
    }
}
