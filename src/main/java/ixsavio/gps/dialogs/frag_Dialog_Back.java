package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * Asked on Back in the map: leave it or stay. Leaving sets bo_GPS_switch_off, so gps_Map.onPause
 * closes the databases, stops the GPS and saves routes and the track before the map finishes.
 */
public class frag_Dialog_Back extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel leaves the map running with GPS on.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.f_Dialog_Back_Title)
                .setMessage(R.string.f_Dialog_msg_Exit)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.menu_Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Выход из карты с выключением GPS
                        gps_Map.bo_GPS_switch_off = true;
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
    }
}
