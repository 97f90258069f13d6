/*
 * Runs a search dialog: each one-character edit that leaves two or more characters runs prefix
 * queries over the airports, wps and areas tables of every database in gps_Map.nav_dbs, and on the
 * map screen over this route's point names, rebuilding list_Find, which a SimpleAdapter shows
 * under the text field. Tapping a row calls get_curr_WP, which reads that row back and stores it
 * in curWP. The Add button then adds, replaces or inserts a PPM in the route chosen by the static
 * mode, num_ppm and num_rou. On gps_Map, taps, long taps and the positive button move the map
 * instead. init must run before the dialog is created, and those statics also go through the
 * saved-state bundle.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.overlayInfo;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class frag_Dialog_Find extends DialogFragment {
   
	AutoCompleteTextView actv;
	Button bt_Clear,bt_Add;
	ImageButton bt_Key;
	
	// Result rows. Zag, MK and Inf are shown by the adapter; dbs, Vid and Num let get_curr_WP
	// fetch the same record again.
	ArrayList<HashMap<String,Object>> list_Find = new ArrayList<HashMap<String,Object>>();
	SimpleAdapter saList;
	// Stays null until a row is tapped; the Add and Show on Map buttons refuse to act while it is
	// null.
	WP curWP;
	ROUTE route;
	// Fetched lazily on first use by the key, close or show button.
	InputMethodManager imm = null;
	
	// Last chosen row: database index, kind (0 airports, 1 wps, 2 areas, 3 or 5 route point) and
	// _id or point index. All three go into the saved state.
	int dbs=-1, vid=-1, num=-1;
	// Static, so every instance shares them until init changes them. mode 0 adds, 1 replaces, 2
	// inserts. num_rou picks the route: -2 gps_Map.ils_Route, -1 dp_Route, 0 or more an index into
	// gps_Map.routes, lower a new empty ROUTE.
	static int mode, num_ppm, num_rou;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The throwaway LinearLayout lets the layout params resolve without attaching the view;
		// the dialog builder attaches it later.
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_find, new LinearLayout(getActivity()), false);
		
		// The size check skips an empty bundle, so values set by init are kept on first creation.
		if (savedInstanceState!=null && savedInstanceState.size()>0){
			vid = savedInstanceState.getInt("vid", -1);
			dbs = savedInstanceState.getInt("dbs", -1);
			num = savedInstanceState.getInt("num", -1);
			
			mode    = savedInstanceState.getInt("mode", 0);
			num_ppm = savedInstanceState.getInt("num_ppm", -1);
			num_rou = savedInstanceState.getInt("num_rou", -1);
		}
		// Route for add ----------------------------------------------------
		if (num_rou==-2) { route = gps_Map.ils_Route;
		} else if (num_rou==-1) { route = gps_Map.dp_Route;
		} else if (num_rou>=0) { route = gps_Map.routes.get(num_rou);
		} else { route = new ROUTE(); route.ppms = new ArrayList<PPM>(); }
		
		// Search window
		actv = (AutoCompleteTextView) v.findViewById(R.id.actv_GPS_Find);
		bt_Clear = (Button) v.findViewById(R.id.bt_GPS_Find_Clear);
		// Resets the field and puts the prompt back in place of the last row's info.
		bt_Clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
          		actv.setText("");
          		((AlertDialog)getDialog()).setMessage(getString(R.string.GPS_Enter));
            }
        });
		
		bt_Add = (Button) v.findViewById(R.id.bt_GPS_Find_Add);
		// Labels Add by mode; any other mode keeps the layout's text.
		switch (mode) {
		  case 0: bt_Add.setText(R.string.GPS_Add_to_Route); break;
		  case 1: bt_Add.setText(R.string.GPS_Change_in_Route); break;
		  case 2: bt_Add.setText(R.string.GPS_Ins_to_Route); break;
		}
		
		bt_Add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (curWP==null) { myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); return; }

            	PPM ppm = new PPM();
      	
            	// In replace mode the existing point object is edited in place, so only its name
            	// and GP change and its other settings stay.
            	if (mode==1) ppm = route.ppms.get(num_ppm);
             	ppm.Name = curWP.Name;
             	ppm.GP   = curWP.GP;
            	
             	switch (mode) {
  				case 0:  // Add point
  					// The fallback empty route is put at the front of gps_Map.routes and made
  					// active. Setting num_rou to 0 makes later adds in this dialog go to that same
  					// route instead of inserting it again.
  					if (num_rou<0 && gps_Map.ils_Route==null && gps_Map.dp_Route==null) {		
  						route.ppms = new ArrayList<PPM>();
				    	gps_Map.routes.add(0,route);
				    	gps_Map.N_rou_Active=0; num_rou=0; }
			    	// ILS route: speed and height come from options stored in km/h and m (default
			    	// 300) and are converted to display units. The point goes at N_ppm_Active
			    	// unless that index is past size-3; then it goes at the head. Example: 5
			    	// points, active 3 > 2 gives index 0; active 2 gives index 2.
			    	if (num_rou==-2) {
			    		ppm.V    = F.toV(IxsaVio.Options.getFloat("ILS_V", 300),"km/h",F.getV(getActivity()));
						ppm.H    = F.toH(IxsaVio.Options.getFloat("ILS_H", 300),"m",F.getH(getActivity()));
						ppm.Kren = IxsaVio.Options.getInt("ILS_Kren", 20); ppm.Turn = 2; ppm.vis_Name = false;
						if (gps_Map.N_ppm_Active > route.ppms.size()-3) route.ppms.add(0,ppm);
						else route.ppms.add(gps_Map.N_ppm_Active,ppm);
						((gps_Map)getActivity()).setTitleText();
				    	route.set_LZP(getActivity(),true);
			    	} else {
			    		// Other routes take the PPM_default_* options and append the point at the
			    		// end.
			    		ppm.V    = IxsaVio.Options.getFloat("PPM_default_V", 0);
						ppm.H    = IxsaVio.Options.getFloat("PPM_default_H", 0);
						ppm.Gt   = IxsaVio.Options.getFloat("PPM_default_Gt", 0);
						ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0);
						ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
						ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name",false);
						route.ppms.add(ppm);
				    	route.set_LZP(getActivity(),false);
			    	}
					break;
				case 1:  // Replace point
					// Writes back the same object fetched above, then recomputes with the non-ILS
					// flag.
					route.ppms.set(num_ppm,ppm);
					route.set_LZP(getActivity(),false);
					break;
				case 2:  // Insert one point
					// Same ILS rule as in add mode, using num_ppm as the position. Example: 6
					// points, num_ppm 4 > 3 goes to index 0.
					if (num_rou==-2) {
			    		ppm.V    = F.toV(IxsaVio.Options.getFloat("ILS_V", 300),"km/h",F.getV(getActivity()));
						ppm.H    = F.toH(IxsaVio.Options.getFloat("ILS_H", 300),"m",F.getH(getActivity()));
						ppm.Kren = IxsaVio.Options.getInt("ILS_Kren", 20); ppm.Turn = 2; ppm.vis_Name = false;
			    		if (num_ppm > route.ppms.size()-3) route.ppms.add(0,ppm);
						else route.ppms.add(num_ppm,ppm);
						((gps_Map)getActivity()).setTitleText();
						route.set_LZP(getActivity(),true);
			    	} else { 
						ppm.V    = IxsaVio.Options.getFloat("PPM_default_V", 0);
						ppm.H    = IxsaVio.Options.getFloat("PPM_default_H", 0);
						ppm.Gt   = IxsaVio.Options.getFloat("PPM_default_Gt", 0);
						ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0);
						ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
						ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name",false);
						// num_ppm must lie between 0 and the list size, or add throws.
						route.ppms.add(num_ppm,ppm);
						route.set_LZP(getActivity(),false);
              		}
             	 	break; 
             	 	}
            	
            	// Exact class comparison, so a subclass of either screen gets no refresh.
            	if (getActivity().getClass().equals(gps_Map.class)) ((gps_Map)getActivity()).set_Near_Target(); 
            	if (getActivity().getClass().equals(gps_Route.class)) ((gps_Route)getActivity()).put_PPM_to_Data();

            	// Clears the field for the next search. Replace mode handles one point and then
            	// closes.
            	actv.setText("");
            	((AlertDialog)getDialog()).setMessage(getString(R.string.GPS_Enter));
            	if (mode==1) getDialog().cancel();
            }
        });
		
		// Key
		bt_Key = (ImageButton) v.findViewById(R.id.bt_Key);
		// Toggles the soft keyboard. Reassigning the same text runs the text watchers again; the
		// search watcher then returns early because the length does not change.
		bt_Key.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		if (imm==null) {
	    			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    		}
	            if (imm!=null) {
	            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	            	actv.setText(actv.getText().toString());
	            }
	    	}
	    });
				
        // On the map screen, row taps and the positive button act instead of Add.
        if (getActivity().getClass().equals(gps_Map.class)) bt_Add.setVisibility(View.GONE);
        
        // Adapter
        saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps, new String[] { "Zag", "MK", "Inf" }, 
        		     new int[] { R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info }) {
            @Override
            public Filter getFilter() {
                // Does no filtering: any non-null constraint returns all of list_Find, because the
                // SQL queries have already narrowed it. An empty result invalidates the adapter,
                // which hides the dropdown.
                return new Filter() {
                    @Override   //  фильтрация
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults filterResults = new FilterResults();
                        if (constraint != null) {
                            filterResults.values = list_Find;
                            filterResults.count = list_Find.size();
                        }
                        return filterResults;
                    }
                    @Override   // результаты
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        if (results != null && results.count > 0) {
                            notifyDataSetChanged();		// перерисовываем данные
                        } else {
                            notifyDataSetInvalidated();	// аннулируем данные
                        }
                    }
                };
            }
            
            // Each row view gets new listeners that capture its position, because recycled views
            // would otherwise keep a stale position.
            public View getView (final int position, View convertView, ViewGroup parent) {
            	View view;
            	
            	view = super.getView(position, convertView, parent);
            	view.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
                        // On the map in replace mode, the tapped row overwrites point num_ppm and
                        // the dialog closes. With an ILS route active, only points before the last
                        // two are changed. In other modes the row's object dialog opens.
                        curWP = get_curr_WP(position);
                        if (getActivity().getClass().equals(gps_Map.class) && curWP!=null) {
                        	if (mode==1) {
        						if (gps_Map.ils_Route==null) {
        							route.ppms.get(num_ppm).Name = curWP.Name; route.ppms.get(num_ppm).GP = curWP.GP;
        			            	route.set_LZP(getActivity());
        			            } else if (num_ppm < gps_Map.ils_Route.ppms.size()-2) {
        							route.ppms.get(num_ppm).Name = curWP.Name; route.ppms.get(num_ppm).GP = curWP.GP;
        							route.set_LZP(getActivity(),true);
        			    		}
        						((gps_Map)getActivity()).mapView.invalidate();
        						getDialog().cancel();
                        	} else {	
                        		if ((position>=0)&&(position<list_Find.size())) ((gps_Map)getActivity()).viewDialog_Obj(list_Find.get(position));
                        	}}
                        // Emptying the list closes the dropdown after any tap.
                        list_Find.clear(); saList.notifyDataSetChanged();
                    }
            	});
            	// Long tap on the map, outside replace mode: centres the map on the row's point
            	// and closes the dialog.
            	if (getActivity().getClass().equals(gps_Map.class) && mode!=1) view.setOnLongClickListener(new OnLongClickListener() {
            		@Override
            		public boolean onLongClick(View v) {
            			curWP = get_curr_WP(position);
            			list_Find.clear(); saList.notifyDataSetChanged();
            			if (curWP==null) return true;
            			// Copies the point so that cur_GP does not share the GeoPoint held by
            			// curWP.
            			gps_Map.cur_GP = new GeoPoint(curWP.GP);
        				((gps_Map)getActivity()).iv_To.setVisibility(View.INVISIBLE); ((gps_Map)getActivity()).tv_Time.setText("");
        				((gps_Map)getActivity()).setMapCenter(); ((gps_Map)getActivity()).scr_FL.invalidate(); ((gps_Map)getActivity()).mapView.invalidate();
        				((gps_Map)getActivity()).iv_To.setVisibility(View.VISIBLE);
        				getDialog().dismiss();
        				return true;
                    }
            	});
                
                return view;
            }
        };

        actv.setAdapter(saList);
        // Matches the two-character minimum that the watcher uses before querying.
        actv.setThreshold(2);
		actv.addTextChangedListener(new TextWatcher() {
			int curLen, beforeLen;
            
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            { beforeLen=s.length(); } 
			
            @Override 
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            { curLen = s.length(); if (Math.abs(curLen-beforeLen)!=1) return;
              // Dropping below two characters empties the list and runs the filter so the dropdown
              // hides.
              if (curLen<2 && list_Find.size()>0) {list_Find.clear(); saList.getFilter().filter(s.toString(), actv);}
              if (curLen>=2) { put_Data_To_Adapter(s.toString()); }
            } 
            @Override 
            public void afterTextChanged(Editable s) 
            {  } 
          });
			
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Find)
                .setMessage(R.string.GPS_Enter)
                .setView(v);
		
		// Shown only on the map screen and never in replace mode.
		if (getActivity().getClass().equals(gps_Map.class) && mode!=1) {
			adb.setPositiveButton(R.string.GPS_Show_on_Map, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (curWP==null) { myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); return; }

					if (imm==null) imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm!=null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);  

					// Updates cur_GP in place rather than replacing the object.
					gps_Map.cur_GP.setCoords(curWP.GP.getLatitude(), curWP.GP.getLongitude());
					((gps_Map)getActivity()).iv_To.setVisibility(View.VISIBLE);
					// dist_Scr is the ground distance from cur_GP to the screen point shifted down
					// by half the map height minus overlayInfo.h2. Example: height 800 and h2 100
					// shift the point 300 px.
					Point curScreenPoint = ((gps_Map)getActivity()).mapView.getProjection().toPixels(gps_Map.cur_GP, null);
					curScreenPoint.offset(0,((gps_Map)getActivity()).mapView.getHeight()/2-overlayInfo.h2);
					gps_Map.dist_Scr = gps_Map.cur_GP.distanceTo(((gps_Map)getActivity()).mapView.getProjection().fromPixels(curScreenPoint.x,curScreenPoint.y));
					((gps_Map)getActivity()).setMapCenter();
					((gps_Map)getActivity()).tv_Time.setText("");
				}
			});
		}
		
		// Close hides the keyboard before cancelling.
		adb.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (imm==null) imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm!=null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);  
	        	dialog.cancel();
			}
		});
		
		// Back and outside touches do not close the dialog; only the buttons and code calls do.
		adb.setCancelable(false);
		
		return adb.create();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    outState.putInt("dbs",dbs);
	    outState.putInt("vid",vid);
	    outState.putInt("num",num);
	    
	    // The statics are saved too, so a recreated dialog gets back the values that init set.
	    outState.putInt("mode",mode);
	    outState.putInt("num_ppm",num_ppm);
	    outState.putInt("num_rou",num_rou);
	}
	
	// Rebuilds list_Find for the prefix str, then runs the adapter filter to refresh the dropdown.
	private void put_Data_To_Adapter(String str) {
		HashMap<String, Object> map;

		list_Find.clear();
		
		// With no databases open, even route points are not searched; the filter just shows the
		// empty list.
		if (gps_Map.nav_dbs==null) { saList.getFilter().filter(str, actv); return; }

		AP ap  = new AP();
		ap.GP = new GeoPoint(0.,0.);
		Cursor cursor;
		// Digit count passed to DegToStr; a non-numeric lpGP option throws NumberFormatException.
		int fd = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0"))+1;
		
		for (int d=0; d<gps_Map.nav_dbs.size(); d++) {
			// Prefix match with bound parameters; % or _ typed by the user still act as LIKE
			// wildcards. SQLite's LIKE ignores ASCII case.
			cursor = gps_Map.nav_dbs.get(d).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
					new String[] { str+"%", str+"%", str+"%" });
	    
			// Columns are read by position (0 _id, 1 iD, 2 Name, 3 Town, 4 Lat, 5 Lon, 7 Type), so
			// the table's column order must match.
			if (cursor.moveToFirst()) {
				do {
					ap.iD   = cursor.getString(1);
					ap.Name = cursor.getString(2);
					ap.Town = cursor.getString(3);
					ap.Type = cursor.getString(7);
					ap.GP.setLatitude(cursor.getDouble(4));
					ap.GP.setLongitude(cursor.getDouble(5));
					map = new HashMap<String, Object>();
					// Drops the town when it repeats the name.
					map.put("Zag", ap.iD+" "+ap.Name+(ap.Name.equals(ap.Town)?"":" "+ap.Town));
					// Course: bearing from cur_GP minus dM plus dA_2, wrapped by to360. Distance:
					// metres converted to the display unit, whose suffix is appended. Example:
					// bearing 95, dM 5, dA_2 0 gives "90°/" followed by the distance. Locale.ROOT
					// keeps a dot as the decimal mark.
					map.put("MK", String.format(Locale.ROOT,"%1.0f\u00b0/%2.0f"+F.getS(getActivity()), 
					  F.to360(gps_Map.cur_GP.bearingTo(ap.GP)-gps_Map.dM+overlayInfo.dA_2),
					  F.toS(gps_Map.cur_GP.distanceTo(ap.GP),"m",F.getS(getActivity()))));
					map.put("Inf", getString(R.string.GPS_Vid_AP)+", "+(ap.Type.length()<1?"":"<"+ap.Type+">, ")+(ap.GP.getLatitude()<0. ? "S":"N")+
					        F.DegToStr(Math.abs(ap.GP.getLatitude()),fd)+" "+(ap.GP.getLongitude()<0. ? "W":"E")+F.DegToStr(Math.abs(ap.GP.getLongitude()),fd)+
					        "\n("+(new File(gps_Map.nav_dbs.get(d).getPath())).getName()+")");
					map.put("dbs", d); map.put("Vid", 0); map.put("Num", cursor.getInt(0));
					list_Find.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		WP wp = new WP();
		wp.GP = new GeoPoint(0.,0.);
		
		for (int d=0; d<gps_Map.nav_dbs.size(); d++) {
			cursor = gps_Map.nav_dbs.get(d).rawQuery("SELECT * FROM wps WHERE Name LIKE ? OR Sign LIKE ?",
					new String[] { str+"%", str+"%" });
		    
			if (cursor.moveToFirst()) {
				do {
					// Skips rows whose usage contains LAND in any case. continue inside do-while
					// still reaches moveToNext, so the loop goes on.
					if (cursor.getString(5).toUpperCase().contains("LAND")) continue;
					wp.Name = cursor.getString(1);
					wp.Sign = cursor.getString(2);
					wp.Type = cursor.getString(4);
					wp.Usage= cursor.getString(5);
					wp.Freq = cursor.getString(3);
					wp.GP.setCoords(cursor.getDouble(6), cursor.getDouble(7));
					map = new HashMap<String, Object>();
					// With a Sign present, the name_RNT_to_PPM option picks the label form; 0 or
					// unknown values give the name only.
					if (!wp.Sign.isEmpty())
				      switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
				        default: map.put("Zag", wp.Name); break;
				        case 1: map.put("Zag", wp.Name+"-"+wp.Sign); break;
				        case 2: map.put("Zag", wp.Sign); break;
				        case 3: map.put("Zag", wp.Sign+"-"+wp.Name); break;
				      } else map.put("Zag", wp.Name);
					map.put("MK", String.format(Locale.ROOT,"%1.0f\u00b0/%2.0f"+F.getS(getActivity()), 
					  F.to360(gps_Map.cur_GP.bearingTo(wp.GP)-gps_Map.dM+overlayInfo.dA_2),
					  F.toS(gps_Map.cur_GP.distanceTo(wp.GP),"m",F.getS(getActivity()))));
					map.put("Inf", getString(R.string.GPS_Vid_WP)+", "+"Name: "+wp.Name+" <"+wp.Type+">, "+(wp.Sign.isEmpty()?"":"["+wp.Sign+"], ")+(wp.Freq.equals("")?"":"["+wp.Freq+"], ")+(wp.GP.getLatitude()<0. ? "S":"N")+
					        F.DegToStr(Math.abs(wp.GP.getLatitude()),fd)+" "+(wp.GP.getLongitude()<0. ? "W":"E")+F.DegToStr(Math.abs(wp.GP.getLongitude()),fd)+
					        (wp.Usage.equals("")?"":", "+wp.Usage)+"\n("+(new File(gps_Map.nav_dbs.get(d).getPath())).getName()+")");
					map.put("dbs", d); map.put("Vid", 1); map.put("Num", cursor.getInt(0));
					list_Find.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		for (int d=0; d<gps_Map.nav_dbs.size(); d++) {
			// Areas are matched on Name only.
			cursor = gps_Map.nav_dbs.get(d).rawQuery("SELECT * FROM areas WHERE Name LIKE ?", new String[] { str+"%" });
			WP area = new WP();
			area.GP = new GeoPoint(0.,0.);
		    
			if (cursor.moveToFirst()) {
				do {
					area.Name = cursor.getString(1);
					area.Type = cursor.getString(2);
					area.GP.setLatitude(cursor.getDouble(4));
					area.GP.setLongitude(cursor.getDouble(5));
					map = new HashMap<String, Object>();
					map.put("Zag", (area.Sign.isEmpty()?"":area.Sign+" ")+area.Name);
					map.put("MK", String.format(Locale.ROOT,"%1.0f\u00b0/%2.0f"+F.getS(getActivity()),
							  F.to360(gps_Map.cur_GP.bearingTo(area.GP)-gps_Map.dM+overlayInfo.dA_2),
							  F.toS(gps_Map.cur_GP.distanceTo(area.GP),"m",F.getS(getActivity()))));
					map.put("Inf", getString(R.string.GPS_Vid_Area)+", "+(area.Type.length()<1?"":"<"+area.Type+">, ")+(area.GP.getLatitude()<0. ? "S":"N")+
					        F.DegToStr(Math.abs(area.GP.getLatitude()),fd)+" "+(area.GP.getLongitude()<0. ? "W":"E")+F.DegToStr(Math.abs(area.GP.getLongitude()),fd)+
					        "\n("+(new File(gps_Map.nav_dbs.get(d).getPath())).getName()+")");
					map.put("dbs", d); map.put("Vid", 2); map.put("Num", cursor.getInt(0));
					list_Find.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		// PPMs find in route
		if (getActivity().getClass().equals(gps_Map.class) && route.ppms.size()>0) {
			for (int p=0; p<route.ppms.size(); p++) {
				if (route.ppms.get(p).Name.startsWith(str)) {
					map = new HashMap<String, Object>();
					map.put("Zag", route.ppms.get(p).Name);
					map.put("MK", String.format(Locale.ROOT,"%1.0f\u00b0/%2.0f", 
					  F.to360(gps_Map.cur_GP.bearingTo(route.ppms.get(p).GP)-gps_Map.dM+overlayInfo.dA_2),
					  F.toS(gps_Map.cur_GP.distanceTo(route.ppms.get(p).GP),"m",F.getS(getActivity())))+F.getS(getActivity()));
					// Unnamed routes show a placeholder and the names of their first and last
					// points.
					map.put("Inf", "№: "+(p+1)+", ROU: "+(route.name.length()>0 ? (new File(route.name)).getName() : getString(R.string.without_Name)+"("+route.ppms.get(0).Name+"-"+route.ppms.get(route.ppms.size()-1).Name+")"));
					// For route points, dbs holds num_rou and Num the point index. Kind 5 marks
					// the ILS route, 3 any other.
					map.put("dbs", num_rou); map.put("Vid", num_rou==-2?5:3); map.put("Num", p);
					list_Find.add(map);
				}
			}
		}
		
		saList.getFilter().filter(str, actv);
	}
	
	// Reads the chosen row back from its database by kind and _id (a route point from the dialog's
	// route by its index). It also records dbs, vid and
	// num and shows the row's info as the dialog message. It returns null, after clearing the text
	// and showing an error, when pos is out of range.
	WP get_curr_WP(int pos) {
		HashMap<String, Object> sa_Map;
		
		WP curr_wp; Cursor cursor = null; 

		// Out-of-range positions come from a list rebuilt after the view was made.
		if ((pos<0)||(pos>=list_Find.size())) { actv.setText(""); myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); return null; }
		sa_Map = list_Find.get(pos);
		dbs = Integer.parseInt(sa_Map.get("dbs").toString());
		vid = Integer.parseInt(sa_Map.get("Vid").toString());
		num = Integer.parseInt(sa_Map.get("Num").toString());
		
		curr_wp = new WP();
		curr_wp.GP   = new GeoPoint(0.,0.);
		curr_wp.Info = sa_Map.get("Inf").toString();
		// Clearing the text first leaves the field empty on a failed lookup. Changing several
		// characters at once bypasses the search watcher.
		actv.setText("");
		switch (vid) {
		  // num is an int, so concatenation yields a numeric id. Column 6 supplies the height and
		  // column 1 the Sign.
		  case 0: cursor = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = "+num, null);
 		    if (!cursor.moveToFirst()) { actv.setText(""); myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); }
 		    else { curr_wp.Sign = cursor.getString(1); curr_wp.Name = cursor.getString(2); 
 		    	curr_wp.H = cursor.getInt(6);
 		    	curr_wp.GP.setLatitude(cursor.getDouble(4)); curr_wp.GP.setLongitude(cursor.getDouble(5));
 		        actv.setText(curr_wp.Sign+" "+curr_wp.Name+(curr_wp.Name.equals(cursor.getString(3))?"":" "+cursor.getString(3))); }
 		    break;
		  // Only three columns are selected, so indices 0 to 2 are used here.
		  case 1: cursor = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = "+num, null);
			if (!cursor.moveToFirst()) { actv.setText(""); myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); }
 		    else { curr_wp.Name = cursor.getString(0); curr_wp.GP.setCoords(cursor.getDouble(1), cursor.getDouble(2));
 		        actv.setText(curr_wp.Name); }
 		    break;
		  case 2: cursor = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = "+num, null);
			if (!cursor.moveToFirst()) { actv.setText(""); myToast.make_Red(getActivity(),R.string.GPS_Error_DB,Toast.LENGTH_SHORT).show(); }
 		    else { curr_wp.Name = cursor.getString(0);
 		        curr_wp.GP.setLatitude(cursor.getDouble(1)); curr_wp.GP.setLongitude(cursor.getDouble(2));
 		        actv.setText(curr_wp.Name); }
 		    break;
		  // Reads from this dialog's route, not from a database.
		  case 3: case 5: curr_wp.Name = route.ppms.get(num).Name;
		    curr_wp.GP.setCoords(route.ppms.get(num).GP.getLatitude(), route.ppms.get(num).GP.getLongitude());
		    actv.setText(curr_wp.Name);
		    break;
		}
		((AlertDialog)getDialog()).setMessage(curr_wp.Info);
		// Route kinds open no cursor, so it is still null here.
		if (cursor!=null && !cursor.isClosed()) cursor.close();
		return curr_wp;
	}
	
	// Must be called before the dialog is shown. The values are static, so they also apply to any
	// instance created later.
	public static void init(int mode_, int num_ppm_, int num_rou_)
    { 
		mode = mode_; 
		num_ppm = num_ppm_;
		num_rou = num_rou_; 
    }
}
