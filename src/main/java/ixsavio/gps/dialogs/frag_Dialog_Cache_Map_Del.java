/*
 * Confirms and then deletes the cached tiles of the map source currently shown in the host
 * gps_Map. A .sqlitedb file and a .mbtiles file, both named after the tile source under
 * pathIxsaVio/GPSMap/Tiles, are passed to deleteDatabase. If a folder with that name still exists,
 * frag_Dialog_Load_DB is opened with id 5; otherwise the map is reloaded by name and a green toast
 * confirms.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Cache_Map_Del extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_tl_Delete_Cache)
                .setIcon(android.R.drawable.ic_delete)
                .setMessage(getString(R.string.GPS_msg_Delete_Cache) + gps_Map.nameMap + "?")
                .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both formats are deleted without checking which one exists.
                        getActivity().deleteDatabase(IxsaVio.pathIxsaVio + "GPSMap/Tiles/"
                                + ((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() + ".sqlitedb");
                        getActivity().deleteDatabase(IxsaVio.pathIxsaVio + "GPSMap/Tiles/"
                                + ((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() + ".mbtiles");
                        // The folder check builds its path with File.separator, while the file
                        // paths above use "/".
                        if (new File(IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Tiles" +
                                File.separator + ((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name())
                                .exists()) {
                            Bundle b = new Bundle();
                            b.putInt("id", 5);
                            // init receives the bundle before the fragment is created and shown.
                            frag_Dialog_Load_DB.init(b);
                            frag_Dialog_Load_DB f_d_Load_DB = new frag_Dialog_Load_DB();
                            f_d_Load_DB.show(getFragmentManager(), "frag_Dialog_Load_DB");
                        } else {
                            ((gps_Map) getActivity()).LoadMap(gps_Map.nameMap);
                            myToast.make_Green(getActivity(), getString(R.string.st_Ok), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .create();
    }
}
