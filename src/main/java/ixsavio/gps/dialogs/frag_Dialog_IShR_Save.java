/*
 * Asks what to do with the route edited in the gps_Route activity. Save, when there is at least
 * one point, and Close both copy the edited point list into the active route of gps_Map's static
 * routes list. Save with no points shows a red toast and closes the activity. Otherwise Save opens
 * frag_Dialog_Pick_File with a suggested file name if the route is unnamed, or
 * frag_Dialog_Load_Files if it has a name. Close finishes the activity, and Cancel only dismisses
 * the dialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_IShR_Save extends DialogFragment {
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.f_Dialog_Back_Title)
        .setMessage(R.string.f_Dialog_msg_Save)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Every cast here requires the host activity to be a gps_Route, or it throws
            	// ClassCastException. With an empty list nothing is copied back and the editor
            	// closes.
            	if(((gps_Route)getActivity()).route.ppms.size()<1){ //Если масив маршрутных точек пуст - закрываем без сохранения
            		myToast.make_Red(getActivity(), R.string.st_Load_Weather_No_WPT, Toast.LENGTH_LONG).show();
		            getActivity().finish();
	            	return;
	            }
            	// A new ArrayList holds the same point objects, so later adds or removals in the
            	// editor don't change the stored route's list.
            	gps_Map.routes.get(gps_Map.N_rou_Active).ppms = new ArrayList<>(((gps_Route)getActivity()).route.ppms);
            	if (((gps_Route)getActivity()).route.name.isEmpty()){
            		// The suggested path joins the first and last point names, e.g. points "A" …
            		// "B" give pathIxsaVio + "Routes/A-B.gpx", and a single point "A" gives
            		// "A-A.gpx".
            		frag_Dialog_Pick_File.init(1, IxsaVio.pathIxsaVio+"Routes"+ File.separator+((gps_Route)getActivity()).route.ppms.get(0).Name
	            		+"-"+((gps_Route)getActivity()).route.ppms.get(((gps_Route)getActivity()).route.ppms.size()-1).Name+".gpx");
	            	new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");	
            	}else{
		            // A named route goes to frag_Dialog_Load_Files instead. Its settings are
		            // passed to the static init before show(), and the same id/mode pair is used
		            // by frag_Dialog_Load_Meteo.
		            Bundle bundle = new Bundle();
		            bundle.putInt("id", 4);
		            bundle.putInt("mode", 0);
		            frag_Dialog_Load_Files.init(bundle);
		            new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
            	}
            	// The editor stays open under the file dialog, which would die with it; once the
            	// route is written, Back leaves without asking again.
            	((gps_Route)getActivity()).need_Save = false;
            }
        })
        .setNeutralButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Close keeps the edits in memory only and writes no file.
            	gps_Map.routes.get(gps_Map.N_rou_Active).ppms = new ArrayList<>(((gps_Route)getActivity()).route.ppms);
                ((gps_Route)getActivity()).finish();
                dialog.cancel();
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        })
        .create();
        return dialog;
    }
}
