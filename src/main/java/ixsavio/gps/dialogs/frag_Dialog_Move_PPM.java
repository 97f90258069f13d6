/*
 * Lets the user pick one waypoint of the active route and move it to the current position cur_GP,
 * then redraws that route and the map. Reads the shared routes and N_rou_Active from gps_Map and
 * casts the host activity to gps_Map.
 */
package ixsavio.gps.dialogs;

import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.cur_GP;
import static ixsavio.gps.gps_Map.routes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Move_PPM extends DialogFragment {

	/**
	 * Index of the chosen waypoint; -1 leaves no item checked and makes Move do nothing.
	 */
	int pos = -1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayAdapter<String> adapterTest = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v;
				tv.setTextColor(Color.YELLOW);
				tv.setTextSize(22);

				return v;
			}

		};


		// Labels are 1-based: waypoint 0 named "A" appears as "1. A".
		for (int i = 0; i < routes.get(N_rou_Active).ppms.size(); i++) {
			adapterTest.add((i + 1) + ". "
					+ routes.get(N_rou_Active).ppms.get(i).Name);
		}
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.tl_Move_PPM)
			.setSingleChoiceItems(adapterTest, pos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					pos = item;
				}
			})
			.setPositiveButton(R.string.st_Move, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// With no choice made, the button just lets the dialog close without changing
					// the route.
					if (pos < 0) return;
					
    		        // перемещаем ППМ
    		        routes.get(N_rou_Active).ppms.get(pos).GP = new GeoPoint(cur_GP);
    		        
    		        // перерисовываем линии на маршруте
    		        routes.get(N_rou_Active).set_LZP(getActivity());
    		        
    		        ((gps_Map)getActivity()).mapView.invalidate();
				}	
        	})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}	
        	})
			.setCancelable(false)
			.create();	
	}
}
