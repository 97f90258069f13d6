/*
 * Offers the .pnd files in the GPSMap folder as the database for marking objects, and applies the
 * choice. The picked path is saved as name_Mark_DB, and frag_Dialog_Mark is notified through its
 * handler. When the dialog sits on gps_Map with a waypoint given by init, that waypoint is added
 * to the matching loaded database and the map is redrawn.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

public class frag_Dialog_Set_DB_Mark extends DialogFragment {

    /**
     * Static and set by init before the dialog is shown. It is not cleared here, so a later dialog
     * on gps_Map reuses the last waypoint unless init is called again.
     */
    static WP wp;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ArrayList<String> al_names = new ArrayList<>();
        String[] files = new File(IxsaVio.pathIxsaVio + "GPSMap").list();
        // File.list returns null when the folder is missing or unreadable, which leaves the item
        // list empty.
        if (files != null) {
            for (String s: files) {
                if (s.endsWith(".pnd")) al_names.add(s);
            }
        }

        // Names are sorted in case-sensitive String order, and the click index is read back from
        // this same sorted list.
        Collections.sort(al_names);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_Set_BD_for_Mark)
                .setItems(al_names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The stored path joins folder and name with File.separator. It must equal
                        // a loaded database's getPath exactly for the waypoint to be added below.
                        String st_path = IxsaVio.pathIxsaVio+"GPSMap" + File.separator + al_names.get(which);
                        IxsaVio.Options.edit().putString("name_Mark_DB", st_path).apply();

                        // Если идет пометка объекта, то обновить DB на которой идет пометка:
                        if (frag_Dialog_Mark.handler != null) frag_Dialog_Mark.handler.sendEmptyMessage(0);

                        // Если идет пометка объекта на карте, то ДОБАВИТЬ в базу:
                        if (getActivity().getClass().equals(gps_Map.class) && wp != null) {
                            // If no loaded database has that path, the waypoint is not added. Only
                            // the first match receives it, with -1 passed to add_WP_to_DB.
                            for (int i=0; i< gps_Map.nav_dbs.size(); i++) {
                                if (gps_Map.nav_dbs.get(i).getPath().equals(st_path)) {
                                    load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(i), wp, -1);
                                    ((gps_Map) getActivity()).mapView.invalidate();
                                    break;
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public static void init(WP new_wp) {
        wp = new_wp;
    }
}
