/*
 * Collects a latitude and longitude rectangle, a zoom range and three output switches for building
 * a map from the current tile source. It then passes them in a bundle to frag_Dialog_Load_DB. The
 * bounds are filled in from gps_Map.touch_RWEs when it holds at least two points. Output paths for
 * the .sqlitedb and .mbtiles files are built from the tile source name into public static fields,
 * and two buttons hand these paths to frag_Dialog_Pick_File.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Create_Cache extends DialogFragment {

    TextView tv_Info;

    EditText et_Lat_min, et_Lon_min, et_Lat_max, et_Lon_max;

    Button bt_RMap, bt_MBTiles;

    Spinner sp_Z_1, sp_Z_2;

    Switch sw_Cache, sw_RMap, sw_MBTiles;

    /**
     * Public and static, and rebuilt from the active tile source name on each onCreateDialog.
     */
    public static String path_MBTiles, path_RMap;

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_cache, new ScrollView(getActivity()), false);

        tv_Info = (TextView) v.findViewById(R.id.tv_Info);

        tv_Info.setText(getString(R.string.GPS_Current_Map_Name) + " " + gps_Map.nameMap);

        et_Lat_min = (EditText) v.findViewById(R.id.et_min_Lat);
        et_Lat_max = (EditText) v.findViewById(R.id.et_max_Lat);
        et_Lon_min = (EditText) v.findViewById(R.id.et_min_Lon);
        et_Lon_max = (EditText) v.findViewById(R.id.et_max_Lon);

        // At least two points are needed to span a rectangle.
        if (gps_Map.touch_RWEs.size() > 1) {

            // The starting values lie outside the valid ranges (latitude ±90, longitude ±180), so
            // any real point replaces them; for example, points at latitudes 10 and 12 give d_min
            // 10 and d_max 12.
            double d_min = 100d, d_max = -100d, l_min = 200d, l_max = -200d;
            for (RWE rwe : gps_Map.touch_RWEs) {
                d_min = Math.min(d_min, rwe.GP.getLatitude());
                d_max = Math.max(d_max, rwe.GP.getLatitude());
                l_min = Math.min(l_min, rwe.GP.getLongitude());
                l_max = Math.max(l_max, rwe.GP.getLongitude());
            }

            // Each guard holds once the loop has seen a point, so a field is left empty only while
            // its starting value is still in place.
            if (d_min < 100d)
                et_Lat_min.setText("" + F.Round(d_min, 1000000));
            if (l_min < 200d)
                et_Lon_min.setText("" + F.Round(l_min, 1000000));
            if (d_max > -100d)
                et_Lat_max.setText("" + F.Round(d_max, 1000000));
            if (l_max > -200d)
                et_Lon_max.setText("" + F.Round(l_max, 1000000));
        }

        sp_Z_1 = (Spinner) v.findViewById(R.id.sp_Z_1);
        sp_Z_2 = (Spinner) v.findViewById(R.id.sp_Z_2);

        // Text size is set to 22 in both the closed spinner and its drop-down; the drop-down rows
        // are built with getView, so they use the same simple_spinner_item layout.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };

        // The minimum zoom is included and the maximum is left out, so position p stands for zoom
        // min + p; with a minimum of 2, position 0 reads "Z = 2".
        for (int i = ((gps_Map) getActivity()).mapView.getMinZoomLevel(); i < ((gps_Map) getActivity()).mapView.getMaxZoomLevel(); i++)
            aa.add("Z = " + i);

        sp_Z_1.setAdapter(aa);
        // Both spinners share one adapter and so offer the same zoom list.
        sp_Z_2.setAdapter(aa);

        sw_Cache = (Switch) v.findViewById(R.id.sw_Cache);
        sw_RMap = (Switch) v.findViewById(R.id.sw_RMap);
        sw_MBTiles = (Switch) v.findViewById(R.id.sw_MBTiles);

        path_MBTiles = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Maps" + File.separator +
                ((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() + ".mbtiles";
        path_RMap = IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Maps" + File.separator +
                ((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() + ".sqlitedb";

        bt_RMap = (Button) v.findViewById(R.id.bt_RMap);

        bt_RMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the default RMap path built above.
                frag_Dialog_Pick_File.init(7, path_RMap);
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
            }
        });

        bt_MBTiles = (Button) v.findViewById(R.id.bt_MBTiles);

        bt_MBTiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_Dialog_Pick_File.init(8, path_MBTiles);
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_menu_Create_Map)
                .setView(v)
                .setPositiveButton(R.string.st_Create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This only checks that the fields are not empty; parsing the text is left
                        // to F.parseDeg.
                        if (
                                et_Lat_min.getText().toString().length() < 1 ||
                                et_Lat_max.getText().toString().length() < 1 ||
                                et_Lon_min.getText().toString().length() < 1 ||
                                et_Lon_max.getText().toString().length() < 1) {
                            myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Bundle bun = new Bundle();

                        bun.putInt("id", 4);

                        // Taking the min and max of the two positions makes the spinner order
                        // irrelevant; with positions 5 and 2 and a minimum zoom of 1, min_Z is 3
                        // and max_Z is 6.
                        bun.putInt("min_Z", Math.min(sp_Z_1.getSelectedItemPosition(), sp_Z_2.getSelectedItemPosition()) +
                                ((gps_Map) getActivity()).mapView.getMinZoomLevel());
                        bun.putInt("max_Z", Math.max(sp_Z_1.getSelectedItemPosition(), sp_Z_2.getSelectedItemPosition()) +
                                ((gps_Map) getActivity()).mapView.getMinZoomLevel());

                        bun.putDouble("min_Lat", F.parseDeg(et_Lat_min.getText().toString()));
                        bun.putDouble("max_Lat", F.parseDeg(et_Lat_max.getText().toString()));
                        bun.putDouble("min_Lon", F.parseDeg(et_Lon_min.getText().toString()));
                        bun.putDouble("max_Lon", F.parseDeg(et_Lon_max.getText().toString()));

                        bun.putBoolean("bo_cache", sw_Cache.isChecked());
                        bun.putBoolean("bo_RMap", sw_RMap.isChecked());
                        bun.putBoolean("bo_MBTiles", sw_MBTiles.isChecked());

                        // The bundle is stored with init before the loading dialog is shown.
                        frag_Dialog_Load_DB.init(bun);
                        new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
                    }})
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }})
                .setCancelable(false)
                .create();
    }
}
