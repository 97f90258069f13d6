/*
 * Shows a single-choice list of places where the route's end point can be marked as a label, then
 * stores the chosen label on a route point. onCreateDialog takes the active route, or the ILS
 * route if none is active, and walks each leg between consecutive route points. It projects
 * gps_Map.ppm_end onto the leg and, where the projection lands inside the leg, offers four
 * entries. Each entry has a parallel parameter map in al_m. The Paste and Edit buttons turn the
 * checked map into a LABEL on the route point it names; Edit then opens the label editor on it.
 * onResume closes the dialog when nothing was found.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.LABEL;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Put_Label extends DialogFragment {

	/**
	 * List built in code; its checked position indexes both the adapter and al_m, so those two
	 * must stay in the same order.
	 */
	ListView lv;
	ROUTE rou;
	HashMap<String, Object> hm;
	ArrayList<HashMap<String, Object>> al_m=null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		lv = new ListView(getActivity());
		ArrayAdapter<String> aa= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
		lv.setAdapter(aa);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		double st_Az = 0;
		double st_D = 0;
		double st_D_pp = 0;
		double d = 0;
		boolean not_Obhod = false;
		GeoPoint gp = null;
		
		// A non-negative N_rou_Active selects a stored route; otherwise the ILS route is used, and
		// with neither the list stays empty.
		if (gps_Map.N_rou_Active>-1)
			rou=gps_Map.routes.get(gps_Map.N_rou_Active);  //текущий маршрут
		else
		if (gps_Map.ils_Route!=null)
			rou=gps_Map.ils_Route;
		else
			rou=null;
		
		al_m = new ArrayList<HashMap<String, Object>>();

		if (rou!=null)
		if (rou.ppms.size()>0)
		for(int i=0; i<rou.ppms.size()-1; i++){
			
			// By Java precedence this reads (cur_V_route>0 && Turn==0) || Turn==2. In those cases
			// the leg starts from dop_GP when it is set.
			if (gps_Map.cur_V_route>0&&rou.ppms.get(i).Turn==0||rou.ppms.get(i).Turn==2)
				if (rou.ppms.get(i).dop_GP!=null)
					gp = rou.ppms.get(i).dop_GP;
				else
					gp = rou.ppms.get(i).GP;
			else
				gp = rou.ppms.get(i).GP;
			
			st_Az = gp.bearingTo(rou.ppms.get(i+1).GP);
			st_D = gp.distanceTo(rou.ppms.get(i+1).GP);
			
			// Angle between the leg and the line to the end point. Only negatives are lifted into
			// range, by adding 360.
			st_Az = st_Az - gp.bearingTo(gps_Map.ppm_end.GP);
			while (st_Az<0) st_Az = st_Az + 360;
			
			d = gp.distanceTo(gps_Map.ppm_end.GP);
			// Along-leg distance of the end point's foot. For example, d=1000 m at 30° gives
			// 1000·cos30 ≈ 866 m.
			st_D_pp = d * Math.cos(Math.toRadians(st_Az));
			
			// проекция точки должна попасть на участок между ППМ
			not_Obhod = false;
			// Angles of 90–270° put the foot behind the leg start, and a projection of at least
			// the leg length puts it past the next point. In both cases the leg is skipped.
			if (st_Az>=90&&st_Az<=270)
				not_Obhod = false;
			else
			if (st_D_pp>=st_D)
				not_Obhod = false;
			else
				not_Obhod = true;
				
			if (not_Obhod == true) {
				
				// First of four entries per leg: distance after point i, traverse after point i,
				// distance before point i+1, traverse before point i+1.
				aa.add(String.format(Locale.getDefault(),
						"%s: %s - %.1f%s",
						getString(R.string.st_Posle),
						rou.ppms.get(i).Name,
						F.toS(st_D_pp,  "m",  F.getS(getActivity())),
						F.getS(getActivity())));
				hm = new HashMap<String, Object>();
				hm.put("posle",  true);
				hm.put("type",    0);
				hm.put("ppm", i);
				// The distance is truncated to whole metres here, while the shown text uses the
				// user's distance unit.
				hm.put("D",    (int) st_D_pp);
				hm.put("text_1",  rou.ppms.get(i).Name);
				hm.put("text_2",  F.RoundToStr(F.toS(st_D_pp,  "m",  F.getS(getActivity())),  10) + F.getS(getActivity()));
				al_m.add(hm);

				aa.add(String.format(Locale.getDefault(),
						"%s: %s - %s",
						getString(R.string.st_Posle),
						rou.ppms.get(i).Name,
						getString(R.string.st_Traverse)));
				hm = new HashMap<String, Object>();
				hm.put("posle",   true);
				hm.put("type",    4);
				hm.put("ppm",  i);
				// Traverse entries store the end point's coordinates instead of a distance.
				hm.put("Lat",  gps_Map.ppm_end.GP.getLatitude());
				hm.put("Lon",  gps_Map.ppm_end.GP.getLongitude());
				hm.put("text_1",  gps_Map.ppm_end.Name);
				hm.put("text_2",  getString(R.string.st_Traverse));
				al_m.add(hm);

				// Remaining distance to the next point. With a 2000 m leg and an 866 m projection,
				// this gives 1134 m.
				st_D_pp = st_D - st_D_pp;
				aa.add(String.format(Locale.getDefault(),
						"%s: %s - %.1f%s",
						getString(R.string.st_Pered),
						rou.ppms.get(i+1).Name,
						F.toS(st_D_pp,  "m",  F.getS(getActivity())),
						F.getS(getActivity())));
				hm = new HashMap<String, Object>();
				hm.put("posle",  false);
				hm.put("type",    0);
				hm.put("ppm", i+1);
				hm.put("D",    (int) st_D_pp);
				hm.put("text_1",  rou.ppms.get(i+1).Name);
				hm.put("text_2",  F.RoundToStr(F.toS(st_D_pp,  "m",  F.getS(getActivity())),  10) + F.getS(getActivity()));
				al_m.add(hm);

				aa.add(String.format(Locale.getDefault(),
						"%s: %s - %s",
						getString(R.string.st_Pered),
						rou.ppms.get(i+1).Name,
						getString(R.string.st_Traverse)));
				hm = new HashMap<String, Object>();
				hm.put("posle",   false);
				hm.put("type",    4);
				hm.put("ppm", i+1);
				hm.put("Lat", gps_Map.ppm_end.GP.getLatitude());
				hm.put("Lon", gps_Map.ppm_end.GP.getLongitude());
				hm.put("text_1",  gps_Map.ppm_end.Name);
				hm.put("text_2",  getString(R.string.st_Traverse));
				al_m.add(hm);

			}

		}
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_Of_Actions)
				.setView(lv)
				.setPositiveButton(R.string.st_Paste,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//Вернуть данные выбранной записи
								if (lv.getCheckedItemPosition()<0) {
									myToast.make_Red(getActivity(),R.string.not_Select_items, Toast.LENGTH_SHORT).show();
									return;
								}

								hm = al_m.get(lv.getCheckedItemPosition());
								
								LABEL lab = new LABEL();

								// Values are read back through String.valueOf and parsed, so the
								// keys and types written above must match.
								lab.Type = Integer.parseInt(String.valueOf(hm.get("type")));
								lab.Text_1 = String.valueOf(hm.get("text_1"));
								lab.Text_2 = String.valueOf(hm.get("text_2"));
								if (lab.Type ==4) {
									lab.tr_GP = new GeoPoint(
											Double.parseDouble(String.valueOf(hm.get("Lat"))), 
											Double.parseDouble(String.valueOf(hm.get("Lon"))));
								} else {
									lab.D = Integer.parseInt(String.valueOf(hm.get("D")));
								}
								// posle_PPM is only ever set false here; true entries keep the
								// LABEL default.
								if (!Boolean.parseBoolean(String.valueOf(hm.get("posle")))) {
									lab.posle_PPM = false;
								}
								lab.show_D_Time = true;
								int ppm = Integer.parseInt(String.valueOf(hm.get("ppm")));
								
								// The label list on a route point is created lazily the first time
								// a label is added.
								if (rou.ppms.get(ppm).labels==null)
									rou.ppms.get(ppm).labels = new ArrayList<LABEL>();
								rou.ppms.get(ppm).labels.add(lab);
								rou.set_LZP(getActivity());

								if (gps_Map.N_rou_Active<0) {
			                		rou.set_LZP(getActivity() ,true);
			                	} else {
			                		rou.set_LZP(getActivity());
			                	}

			    			    ((gps_Map)getActivity()).mapView.invalidate();
							}
						})
				.setNeutralButton(R.string.st_Edit,
						new DialogInterface.OnClickListener() {
							// Adds the label exactly as Paste does, then opens the label editor on
							// it instead of recalculating the route.
							public void onClick(DialogInterface dialog, int id) {
								//Вернуть данные выбранной записи
								if (lv.getCheckedItemPosition()<0) {
									myToast.make_Red(getActivity(),R.string.not_Select_items, Toast.LENGTH_SHORT).show();
									return;
								}

								hm = al_m.get(lv.getCheckedItemPosition());
								
								LABEL lab = new LABEL();

								lab.Type = Integer.parseInt(String.valueOf(hm.get("type")));
								lab.Text_1 = String.valueOf(hm.get("text_1"));
								lab.Text_2 = String.valueOf(hm.get("text_2"));
								if (lab.Type ==4) {
									lab.tr_GP = new GeoPoint(
											Double.parseDouble(String.valueOf(hm.get("Lat"))), 
											Double.parseDouble(String.valueOf(hm.get("Lon"))));
								} else {
									lab.D = Integer.parseInt(String.valueOf(hm.get("D")));
								}
								if (!Boolean.parseBoolean(String.valueOf(hm.get("posle")))) {
									lab.posle_PPM = false;
								}
								lab.show_D_Time = true;
								int ppm = Integer.parseInt(String.valueOf(hm.get("ppm")));
								
								if (rou.ppms.get(ppm).labels==null)
									rou.ppms.get(ppm).labels = new ArrayList<LABEL>();
								rou.ppms.get(ppm).labels.add(lab);

								if (gps_Map.N_rou_Active<0) {
									// -2 is passed as the route index when the ILS route is in use
									// rather than a stored route.
									frag_Dialog_Add_PPM.init(1, ppm, -2);
								} else {
									frag_Dialog_Add_PPM.init(1, ppm, gps_Map.N_rou_Active);
								}
								// The new label is last in the list, so its index is size-1.
								frag_Dialog_Add_Label.init(rou.ppms.get(ppm).labels.size() - 1, true);
								DialogFragment Dia_Label = new frag_Dialog_Add_Label();
								Dia_Label.show(getFragmentManager(), "frag_Dialog_Add_Label");
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setCancelable(false)
				.create();
	}
		
	@Override
	public void onResume() {
		super.onResume();
			
		 // Empty when no route was available or no leg contained the end point's projection.
		 if (al_m==null||al_m.size()<1) { //т.е. если отсутствуют загруженные данные
		 		myToast.make_Red(getActivity(), R.string.not_Label_at_this_Point, Toast.LENGTH_SHORT).show();   
		 		this.getDialog().cancel();
		 }
	}
		
}
