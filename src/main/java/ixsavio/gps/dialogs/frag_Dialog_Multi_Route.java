/*
 * Lists every route so it can be shown or hidden on the map, and offers per-route actions from a
 * long-press menu. It works directly on gps_Map's static routes, N_rou_Active and N_ppm_Active,
 * and calls the host gps_Map to stop routes, recompute targets and redraw. A tap toggles a route's
 * vis flag, except for the active route, which stays checked. The long-press menu can make a route
 * active, delete it or delete all routes. put_Data_to_Adapter then rebuilds the labels and check
 * marks from routes.
 */
package ixsavio.gps.dialogs;

import static ixsavio.gps.gps_Map.N_ppm_Active;
import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.routes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Multi_Route extends DialogFragment {

	ListView lv;

	ArrayAdapter<String> aa;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		lv = new ListView(getActivity());
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		aa = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice){
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView,
								@NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				
				// The active route is blue, other visible routes green, hidden ones red.
				if (position == N_rou_Active) ((TextView) v).setTextColor(0xFF0080FF);
				else if (routes.get(position).vis)  ((TextView) v).setTextColor(Color.GREEN);
				else ((TextView) v).setTextColor(0xFFFF4040);
				
				((TextView) v).setTextSize(20);
				return v;
			}
		};
		
		lv.setAdapter(aa);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View v, int position, long id) {
				// The active route cannot be hidden: its check is restored and an error toast is
				// shown.
				if(position ==  N_rou_Active) {
					lv.setItemChecked(position, true);
					myToast.make_Red(getActivity(), R.string.err_Hide_Act_Route, Toast.LENGTH_SHORT).show();
					
				} else {
					routes.get(position).vis = lv.getCheckedItemPositions().valueAt(position);
					aa.notifyDataSetChanged();
					
					((gps_Map)getActivity()).mapView.invalidate();
				}
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View v, int position, long id) {
				
				showPopupMenu(v, position);
				return true;
			}
		});
		
		put_Data_to_Adapter();
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_multi_Routes)
			.setView(lv)
			.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}	
        	})
			.setCancelable(false)
			.create();	
	}

	private void showPopupMenu(View v, final int pos) {
		PopupMenu pm = new PopupMenu(v.getContext(), v);
		pm.inflate(R.menu.multi_routes);
		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem mi) {
				return action_popMenu(mi.getItemId(), pos);
			}
		});
		pm.show();	
	}
	
	private boolean action_popMenu(int id, int pos) {
		switch (id) {
		case R.id.menu_act:

			((gps_Map)getActivity()).stopRoute(true);
			
			// The previous active route is stopped first; the chosen one then becomes active and
			// is forced visible and checked.
			N_rou_Active = pos;
			routes.get(pos).vis = true;
			lv.setItemChecked(pos, true);

			((gps_Map)getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
			((gps_Map)getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
			
			// выбираем ближайший ППМ
			if (IxsaVio.Options.getBoolean("route_AutoSet", false))
				((gps_Map)getActivity()).set_Near_PPM();
			else N_ppm_Active = routes.get(N_rou_Active).ppm_Active;
			// Keeps the waypoint index non-negative when the nearest or stored index is below 0.
			if (N_ppm_Active < 0) N_ppm_Active = 0;
			
			((gps_Map)getActivity()).set_Near_Target();
			((gps_Map)getActivity()).set_GP_opor();

			((gps_Map)getActivity()).setTitleText();
			
			((gps_Map)getActivity()).mapView.invalidate();
    		((gps_Map)getActivity()).setH();

    		aa.notifyDataSetChanged();
			return true;
			
		case R.id.menu_del:
			// Deleting the active route stops it. Deleting a route before the active one shifts
			// the indexes down: with active 3, deleting 1 makes active 2.
			if (pos == N_rou_Active) ((gps_Map)getActivity()).stopRoute(true);
			else if (pos < N_rou_Active) N_rou_Active--;

			routes.remove(pos);

			// With no routes left, any route still active is stopped and the dialog closes.
			if(routes.size() < 1) {
				if (N_rou_Active > -1) ((gps_Map)getActivity()).stopRoute(true);
				
				routes.clear();

		    	((gps_Map)getActivity()).setTitleText();
		    	getDialog().cancel();
			} 
			
			put_Data_to_Adapter();
	    	((gps_Map)getActivity()).mapView.invalidate();
			
			return true;
			
		case R.id.menu_del_all:
			((gps_Map)getActivity()).stopRoute(true);
			
			routes.clear();

			((gps_Map)getActivity()).mapView.invalidate();
	    	((gps_Map)getActivity()).setTitleText();
			
	    	getDialog().cancel();
	    	
			return true;

		default:
			break;
		}
		
		return true;
	}
	
    void put_Data_to_Adapter() {
		String st_F_Rou = "";
		
    	aa.clear();
		for (int i = 0; i < routes.size(); i++) {
			// Named routes show only the last path segment, e.g. "/maps/a.rte" gives "a.rte".
			// Unnamed ones show their first and last waypoint names, so they need at least one
			// waypoint.
			if (routes.get(i).name.length() > 0) {
				File file = new File(routes.get(i).name);
				st_F_Rou = file.getName();
				
				aa.add(st_F_Rou);
			}
			else aa.add(getString(R.string.without_Name)
					+ "(" + routes.get(i).ppms.get(0).Name+ "-"
							+ routes.get(i).ppms.get(routes.get(i).ppms.size() - 1).Name + ")");
		}
		
		// Check marks are rebuilt from each route's vis flag, because the list positions may have
		// changed.
		for (int i = 0; i < routes.size(); i++) 
			if(routes.get(i).vis) lv.setItemChecked(i, true);
			else lv.setItemChecked(i, false);
		
		aa.notifyDataSetChanged();
	}

}
