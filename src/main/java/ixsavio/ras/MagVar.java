/*
 * Lets the user calculate magnetic declination for a chosen date, latitude, longitude and height,
 * and show the result on a separate screen. The inputs can be typed in, taken from the last known
 * device position, or filled from an airport, waypoint or area picked in an autocomplete box. That
 * box searches the navigation databases held in gps_Map.nav_dbs into list_Find. On the calculate
 * menu item, the inputs are read, F.magVar is called for the date and for the same date a year
 * later, and a text report is built and passed to Rez.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class MagVar extends Activity implements LocationListener, DatePicker.OnDateChangedListener 
{
	  /**
	   * Input widgets: date picker, latitude, longitude, height and an optional magnetic course
	   * (etMK), which adds a true course line to the report when filled.
	   */
	  DatePicker dp; EditText etB, etL, etH, etMK; 
	  /**
	   * H holds the height in kilometres before the calculation, and is then reused for the yearly
	   * rate of change. MK is -1 when no course was entered.
	   */
	  double lat, lon, H, MK, dM; String sMM, st;
	  Calendar calendar; private SimpleDateFormat df_EE;	
	  /**
	   * Menu item ids; the order of the menu.add calls, not these values, sets the order shown.
	   */
	  private static final int MENU_GP = Menu.FIRST+1, MENU_RAS = Menu.FIRST, 
		   	  MENU_OPT = Menu.FIRST+2, MENU_BACK = Menu.FIRST+3; 
	  TextView tv_Week, tvH;
	  /**
	   * Set in onResume and reset to null if a location call throws SecurityException, so every
	   * use checks for null first.
	   */
	  LocationManager LM_dM;
	  Intent intent;
	  
	  AutoCompleteTextView actv;
      SimpleAdapter saList;
  	  Context ctx;
      /**
       * Search results backing the autocomplete adapter; each map holds display keys Zag, MK and
       * Inf plus dbs, Vid and Num, which the click handler uses to re-query the chosen row.
       */
      ArrayList<HashMap<String, Object>> list_Find = new ArrayList<HashMap<String, Object>>();
      /**
       * Database index, object kind (0 airport, 1 waypoint, 2 area) and row id of the last picked
       * item; -1 means nothing is picked.
       */
      int n_dbs = -1, vid = -1, num = -1; 
	  
	  @Override 
	  public boolean onCreateOptionsMenu(Menu menu) 
	  {
          super.onCreateOptionsMenu(menu);
          menu.add(0, MENU_RAS, 0, R.string.st_Ras);
          menu.add(0, MENU_GP, 0, R.string.st_Sun_GP);
          menu.add(0, MENU_OPT, 0, R.string.st_Opt);
          menu.add(0, MENU_BACK, 0, R.string.st_Back);
          return true;
       }

      @Override  
	  public boolean onOptionsItemSelected(MenuItem item)
	      {
	       // Returning true marks the item as handled; ids not listed fall through to false.
	       switch (item.getItemId()) 
	         {
	         case MENU_BACK:
        	   finish(); return true;

	         case MENU_OPT:
	        	startActivity(new Intent(getBaseContext(), Options.class)); return true;

	         case MENU_GP:
	        	// Reads only the passive provider's last fix without waiting; no fix or a
	        	// SecurityException leads to the red "no position" toast.
	        	Location loc = null;
	        	if (LM_dM != null) 
		           {
	        		try { loc = LM_dM.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER); }
	        		catch(SecurityException e) { LM_dM = null; }
		           } 
		        if (loc != null) 
		         {
		        	etB.setText(String.valueOf(loc.getLatitude()));		
		            etL.setText(String.valueOf(loc.getLongitude()));		
		            // Altitude from Location is in metres and is converted to the user's height
		            // unit before display.
		            etH.setText(String.valueOf(F.toH(loc.getAltitude(), "м", F.getH(this)))); 
		         } 
		        else myToast.make_Red(this, R.string.st_Sun_No_Position, Toast.LENGTH_SHORT).show();
	        	return true;

	         case MENU_RAS:
	        	try 
	             {
	        	// An empty height is treated as 0 so the parse below does not fail on an empty
	        	// string.
	        	if (etH.getText().toString().length() < 1 ) etH.setText("0");
	        	// Converts from the display unit to metres and then to kilometres, the height
	        	// passed to F.magVar.
	        	H = F.toH(Double.valueOf(etH.getText().toString()), F.getH(this), "m") / 1000.0;
	        	// Only a non-empty course replaces the -1 marker. Every later MK line is guarded
	        	// by MK > -1, so a negative course typed in is treated as absent.
	        	MK = -1; if (etMK.getText().toString().length() > 0) MK = Double.valueOf(etMK.getText().toString());
	        	// The stored option is an index into the dM_opt model names; a value that is not a
	        	// number falls back to the first model. The chosen name is passed to F.magVar and
	        	// printed in the report.
	        	try { sMM = getResources().getStringArray(R.array.dM_opt)[Integer.parseInt(IxsaVio.Options.getString("dM", "0"))]; }
	        	catch (NumberFormatException e) { sMM = getResources().getStringArray(R.array.dM_opt)[0]; }
	        	st = getString(R.string.dM_Calc_Model) + " " + sMM + ".";
        	    // The day and month are padded to two digits; DatePicker months start at 0, hence
        	    // +1. Day 5 with month index 2 prints as 05.03.
        	    st+= "\n\n" + getString(R.string.st_Dano) + ":\nДата = " + (dp.getDayOfMonth() < 10 ? "0":"") + dp.getDayOfMonth() + "." +
        		(dp.getMonth() + 1 >= 10 ? "":"0") + (dp.getMonth() + 1) + "." + dp.getYear() + ".\nШирота = " +
        		etB.getText().toString() + ".\nДолгота = " + etL.getText().toString() + ".\nВысота = " + etH.getText().toString() +
        		F.getH(this) + (MK > -1 ? ".\nМК = " + etMK.getText().toString() + "°" : "") + ".\n\n" + getString(R.string.st_Resh) + ":\n";
        	    // F.parseDeg turns the latitude and longitude text into decimal degrees.
        	    lat = F.parseDeg(etB.getText().toString()); lon = F.parseDeg(etL.getText().toString());
        	    // Filled by F.magVar; entries 3 to 5 are the field components printed below, each
        	    // divided by 1000.
        	    double[] B = new double[6];  
        	    dM = F.magVar(lat, lon, H, dp.getDayOfMonth(), dp.getMonth()+1, dp.getYear(), sMM, B);
        	    // Declination one year later minus the current one gives the yearly change, stored
        	    // in H. If it is 7.20 now and 7.35 next year, H = 0.15 and the report shows
        	    // +0.15°/year.
        	    H = F.magVar(lat, lon, H, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear() + 1, sMM, null) - dM;
        	    // A declination of 300 or more is printed as Error. A plus sign is added only for
        	    // positive values, because negative numbers carry their own minus.
        	    st+= "Bx = " + F.Round(B[3]/1000, 1000) + "мкТл.\nBy = " + F.Round(B[4]/1000, 1000) + 
                	 "мкТл.\nBz = " + F.Round(B[5]/1000, 1000) + "мкТл.\n\n" + 
                	 "dM = " + ((dM > 0) && (dM < 300) ? "+" : "") + (dM < 300 ? F.Round(dM, 100) : "Error") + "° = " + 
                	 ((dM > 0) && (dM < 300) ? "+" : "") + (dM < 300 ? F.DegToStr(dM, 3) : "Error") + ".\n" + 
                	 "Скорость изменения = " + (H > 0 ? "+" : "") + F.Round(H, 1000) + "°/год = " + 
                	 (H > 0 ? "+" : "") + F.DegToStr(H, 3) + "/год.";
        	    // The true course is magnetic course plus declination: with MK 90 and dM -6.3 the
        	    // line shows 83.7°.
        	    if (MK > -1) st+= "\n\nИК = " + F.Round(MK + dM, 10) + "°."; 
        	    } 
	        	catch (Exception e) { st+= getString(R.string.ras_msg_Err); }
	        	
	        	// Rez receives the report as plain text in the Rez extra, with the screen title in
	        	// Title.
	        	intent = new Intent(this, Rez.class); 
	        		intent.putExtra("Title", getString(R.string.menu_Navig_dM)); 
	        		intent.putExtra("Rez", st);	                	
	        		startActivity(intent); 
	        		return true;
	         }
	        return false;
	     }  
	     
      @Override
      public void onCreate (Bundle savedInstanceState) 
         {
  		  // The theme must be set before super.onCreate and setContentView to take effect; dark is
  		  // the default when the option is missing.
  		  if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
          super.onCreate(savedInstanceState);
          setContentView(R.layout.ras_dm);

          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          setTitle (R.string.menu_Navig_dM);
          
	      dp = (DatePicker) findViewById(R.id.dp_Date);
	      // Registers this activity as the date listener; the real date is set in onResume.
	      dp.init(0, 0, 0, this);
	      tv_Week = (TextView) findViewById(R.id.tv_Week);
          etB = (EditText) findViewById(R.id.etdM_B);
	      etL = (EditText) findViewById(R.id.etdM_L);
	      etH = (EditText) findViewById(R.id.etdM_H);
	      etMK = (EditText) findViewById(R.id.etdM_MK);
	      tvH = (TextView) findViewById(R.id.tv_dM_H); 
	      tvH.setText(getString(R.string.st_tv_dM_H).concat(", ")
			  .concat(F.getH(this)));

	      //AC
	      ctx = this;
	      actv = (AutoCompleteTextView) findViewById(R.id.actv_dM_Aer);
	      // Binds the Zag, MK and Inf keys of each list_Find map to the three text views of the
	      // item layout.
	      saList = new SimpleAdapter(this, list_Find, R.layout.item_wp_gps,
	      	  new String[] { "Zag","MK","Inf" }, 
	          new int[] { R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}) {
	      	  // The filter does no matching of its own. Any non-null constraint returns the whole
	      	  // of list_Find, which put_Data_To_Adapter has already narrowed with SQL LIKE
	      	  // queries.
	      	  public Filter getFilter() {
	      		  return new Filter(){
	      			  @Override
	      			  protected FilterResults performFiltering(CharSequence constraint) {
	      				  FilterResults results = new FilterResults();
	      				  if (constraint != null){
	      					  results.values = list_Find;
	      					  results.count = list_Find.size();
	      				  }
	      				  return results;
	      			  }	
	      			  @Override
	      			   protected void publishResults(CharSequence constraint, FilterResults results) {
		      				// An empty result invalidates the adapter so the dropdown closes,
		      				// instead of showing stale rows.
		      				if ((results != null) && (results.count > 0)) 
		      					notifyDataSetChanged();
		      				else
		      					notifyDataSetInvalidated();
	      			  }
	      		  };
	      		}
	      };
	      
	      actv.setAdapter(saList);
	      // The dropdown opens only after two characters, the same length at which the text
	      // watcher starts querying.
	      actv.setThreshold(2);
	      
	       
	      actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {
                Cursor cursor = null;
                // The position indexes list_Find; any other value resets the selection and shows
                // the database error toast.
                if (id >= 0 && id < list_Find.size()) {
                   HashMap<String, Object> item = list_Find.get(id);
                   // The stored values are boxed numbers, so they are read back through toString.
                   n_dbs = Integer.parseInt(item.get("dbs").toString()); 
                   vid = Integer.parseInt(item.get("Vid").toString());
                   num = Integer.parseInt(item.get("Num").toString());
                   switch (vid) {
                   //аэропорт
                   case 0:
                	   // Airport rows: columns 1 to 3 form the label (the third is skipped when it
                	   // equals the second), and columns 4 to 6 supply latitude, longitude and
                	   // height.
                	   cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT * FROM airports WHERE"+
                              " _id = ?", new String[]{num+""});
                	   if (cursor.moveToFirst()) {
                		   etB.setText(cursor.getString(4));
                		   etL.setText(cursor.getString(5));
                		   etH.setText(cursor.getString(6));
                		   String s = cursor.getString(1);
                		   s += " " + cursor.getString(2);
                		   s += (cursor.getString(2).equals(cursor.getString(3))?"":(" " + cursor.getString(3)));
                		   actv.setText(s);
                	   } else {
                		actv.setText("");
                		myToast.make_Red(arg1.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                	   }                	   
                       break;
                       
                   case 1:
                	   // Waypoint rows are re-read by id; Name becomes the box text.
                	   cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon, H FROM wps WHERE"+
                            " _id = " + num, null);
                	   if (cursor.moveToFirst()) {
                		   etB.setText(cursor.getString(1));
                		   etL.setText(cursor.getString(2));
                		   etH.setText(cursor.getString(3));
                		   actv.setText(cursor.getString(0));
                	   } else {
                		   actv.setText("");
                	       myToast.make_Red(arg1.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                	   }
                	   break;
                       
                   case 2:
                	   // Areas have no height column, so height is cleared and then set to 0 by
                	   // the check after the switch.
                	   cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE"+
                            " _id = " + num, null);
                	   if (cursor.moveToFirst()){
                		   etB.setText(cursor.getString(1));
                		   etL.setText(cursor.getString(2));
                		   etH.setText("");
                		   actv.setText(cursor.getString(0));
                	   } else {
                		   actv.setText("");
                	       myToast.make_Red(arg1.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                	   }                	   
                	   break;
                  }                  
                   // This check also covers airports or waypoints whose height came back empty.
                   if (etH.getText().length() < 1)
        	       	 etH.setText("0");
                   // The cursor stays null when vid matches no case, hence the null check before
                   // closing.
                   if (cursor!=null && !cursor.isClosed()) 
            		 cursor.close();
                } else {
                    actv.setText("");
                    num=-1;
                    vid=-1;
                    n_dbs=-1;
                    myToast.make_Red(arg1.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                }
      		  }//onClick event for Autocompleted Text Field
	      });
	      
	      actv.addTextChangedListener(new TextWatcher() {
	    	  // Lengths before and after each edit, compared to detect single-character typing or
	    	  // deletion.
	    	  int lenth_before, lenth_after;

	    	  public void afterTextChanged(Editable s) {
    			  
	    	  }

	        	@Override
	        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		           lenth_before = s.length();
	        	}

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
			       lenth_after = s.length();
			       // Only edits that change the length by exactly one trigger work. Pasting or
			       // setting text in one step, as the click handler does, adds or removes more at
			       // once and starts no search.
			       if ((lenth_after-lenth_before == 1) || (lenth_before-lenth_after==1)) {
			          // Going below two characters, for example deleting from "AB" to "A", empties
			          // the list and refilters it so the dropdown clears.
			          if ((lenth_after < 2) && (list_Find.size() > 0)) {
	                    list_Find.clear();
			            saList.getFilter().filter(s.toString(), actv);
			          }
			          if (lenth_after < 2) return;
	                  put_Data_To_Adapter(s.toString());
			       }
		        }

		  });
	     
	      // Orientation value 2 is landscape, where the full weekday name is shown; portrait uses
	      // the short form.
	      if (getResources().getConfiguration().orientation == 2)
	    	   df_EE = new SimpleDateFormat("EEEE", Locale.getDefault());
	       else df_EE = new SimpleDateFormat("EE", Locale.getDefault());
         }
      
      @Override
      protected void onResume()
         {
          super.onResume(); 
          // Each resume resets the picker to today, which also sets calendar for onDateChanged.
          calendar = Calendar.getInstance();
          dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
          
          LM_dM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
          if (LM_dM != null) 
		       {
        	    try
        	    { 
		        	// A provider is requested only if it exists and is enabled. The interval comes
		        	// from the GPS_Freq_Update option, defaulting to 500 ms, with no minimum
		        	// distance.
		        	if (LM_dM.getAllProviders().contains(LocationManager.GPS_PROVIDER) && 
		            	  LM_dM.isProviderEnabled(LocationManager.GPS_PROVIDER))
		          		LM_dM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
		        	      IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0, this); 
		        	// The callbacks below are empty. These requests keep providers delivering
		        	// fixes, which the passive provider can then report to the position menu item.
		        	if (LM_dM.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && 
		          	  LM_dM.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			  		    LM_dM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
	                      IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0, this);
        	    } catch(SecurityException e)
        	      { LM_dM = null; }
	           } 
          // Refreshes the height label, since the unit may have been changed on the options
          // screen.
          tvH.setText(getString(R.string.st_tv_dM_H).concat(", ")
						  .concat(F.getH(this)));
          
          // Without loaded navigation databases the search has nothing to query, so the load
          // dialog is opened for airports, waypoints and areas.
          if (gps_Map.nav_dbs == null) {
        	  Bundle args = new Bundle();
        	  args.putBoolean("nav", true);
        	  args.putBoolean("AP", true);
        	  args.putBoolean("WP", true);
        	  args.putBoolean("Area", true);
        	  frag_Dialog_Load_Objects.init(args);
        	  new frag_Dialog_Load_Objects().show(
        			  getFragmentManager(), "frag_Dialog_Load_Objects");
          }
         }
      
      @Override
      protected void onPause()
         {
          super.onPause();
          // Stops the updates started in onResume; skipped when no manager is held.
          if (LM_dM != null) LM_dM.removeUpdates(this);
         }
      
      
      @Override
      public void onDateChanged(DatePicker view, int year, int month, int day) {
    	  // The month is 0-based here as in Calendar, so it is passed through unchanged.
    	  calendar.set(year, month, day);
    	  tv_Week.setText(df_EE.format(calendar.getTime()));
      }


	/**
	 * Rebuilds list_Find for a prefix search across every loaded database, in this order:
	 * airports, then waypoints, then areas. It then runs the adapter filter to show the results.
	 */
	private void put_Data_To_Adapter(String stringToSearch){
		list_Find.clear();
		 // With no databases the list stays empty, and filtering it closes the dropdown.
		 if (gps_Map.nav_dbs == null){
            saList.getFilter().filter(stringToSearch, actv);
            return;
		}	        
                // The stored coordinate format index is shifted by one before it is passed to
                // F.GeoPointToStr.
                int nav = Integer.parseInt(IxsaVio.Options.getString(
	        			"lpGP", "0"))+1;
                // Trailing % makes LIKE a prefix match, so "UU" finds entries starting with UU.
                String pattern = stringToSearch + "%";
                Cursor cursor;
                HashMap<String, Object> item;
                AP ap;
                WP wp;
                for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                 cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE"
              		   + " iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
              		   new String[]{pattern, pattern, pattern});
                 // One AP and one GeoPoint per database are reused for every row, with their
                 // fields overwritten each time.
                 ap = new AP();
                 ap.GP = new GeoPoint(0d, 0d);                   
                 
                 if (cursor.moveToFirst()){
                 do{
                  ap.iD = cursor.getString(1);
                  ap.Name = cursor.getString(2);
                  ap.Town = cursor.getString(3);
                  ap.Type = cursor.getString(7);
                  ap.GP.setLatitude(cursor.getDouble(4));
                  ap.GP.setLongitude(cursor.getDouble(5));
                 
                  item = new HashMap<String, Object>();
                  // The town is left out when it equals the name, so the name is not shown twice.
                  item.put("Zag", ap.iD + " " + ap.Name + 
                 		  (ap.Name.equals(ap.Town)?"":" " + ap.Town));
                  // Bearing from the current map position minus gps_Map.dM plus overlayInfo.dA_2,
                  // normalised by F.to360, followed by the distance converted from metres to the
                  // user's distance unit.
                  item.put("MK", String.format(Locale.ROOT, 
                 		 "%1.0f°/%2.0f"+F.getS(ctx),
                 		 F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - 
                 				 gps_Map.dM + overlayInfo.dA_2),
                 		 F.toS(gps_Map.cur_GP.distanceTo(ap.GP), 
                 				 "m", F.getS(ctx))));
                  item.put("Inf", ctx.getString(R.string.GPS_Vid_AP) + ", "
                    + (ap.Type.length() < 1?"":("<"+ap.Type+">, ")) + 
	                F.GeoPointToStr(ap.GP, nav) + 
	                "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                  // dbs, Vid and Num let the click handler re-query exactly this row; name, Lat
                  // and Lon are stored alongside.
                  item.put("dbs", i);
                  item.put("Vid", 0);
                  item.put("Num", cursor.getInt(0));
                  item.put("name", ap.iD);
                  item.put("Lat", ap.GP.getLatitude());
                  item.put("Lon", ap.GP.getLongitude());
                  list_Find.add(item);
                 } while (cursor.moveToNext());}
                 cursor.close();
              }
             
              for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {                   	
                 cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM wps WHERE"+
              			" Name LIKE ?" + 
              			" OR Sign LIKE ?", new String[]{pattern, pattern});
                 wp = new WP();
                 wp.GP = new GeoPoint(0d, 0d);	                	
                	
                 if (cursor.moveToFirst())
                  do {
                   // Rows whose usage column contains LAND, in any letter case, are skipped and
                   // not listed.
                   if (!cursor.getString(5).toUpperCase().contains("LAND"))
     	             {
                    wp.Name = cursor.getString(1);
                    wp.Sign = cursor.getString(2);
                    wp.Type = cursor.getString(4);
                    wp.Usage = cursor.getString(5);
                    wp.Freq = cursor.getString(3);
                    wp.GP.setCoords(cursor.getDouble(6), 
     	                              cursor.getDouble(7));
                	
                    item = new HashMap<String, Object>();
                    
                    // When a sign exists, the name_RNT_to_PPM option picks the label: 1 gives
                    // Name-Sign, 2 Sign only, 3 Sign-Name, and any other value Name. For name ALFA
                    // and sign AF, option 3 shows AF-ALFA.
                    if (!wp.Sign.isEmpty()) {
       	             int nameOpt = IxsaVio.Options.getInt("name_RNT_to_PPM", 0);
       	             switch (nameOpt) {
       	                case 1:
       	                  item.put("Zag", wp.Name + "-" + wp.Sign); break;
       	                case 2:
       	                  item.put("Zag", wp.Sign); break;
       	                case 3:
       	                  item.put("Zag", wp.Sign + "-" + wp.Name); break;
       	                default:
       	                  item.put("Zag", wp.Name); break;
       	             }
                    } else item.put("Zag", wp.Name);
                	 
                    item.put("MK", String.format(Locale.ROOT, 
                 		 "%1.0f°/%2.0f"+F.getS(ctx),
                 		 F.to360(gps_Map.cur_GP.bearingTo(wp.GP) -
                 				 gps_Map.dM + overlayInfo.dA_2),
                 		 F.toS(gps_Map.cur_GP.distanceTo(wp.GP),
                 				 "m", F.getS(ctx))));
                    // Empty sign, frequency and usage are left out of the info line, so no empty
                    // brackets appear.
                    item.put("Inf", ctx.getString(R.string.GPS_Vid_WP) + ", " + 
	                    "Name: " + wp.Name + " <" + wp.Type + ">, " +
	                    (wp.Sign.isEmpty()?"":("["+wp.Sign+"], ")) +
	                    (wp.Freq.isEmpty()?"":("["+wp.Freq+"], ")) +
	                    F.GeoPointToStr(wp.GP, nav) +
	                    (wp.Usage.isEmpty()?"":", "+wp.Usage) + 
	                    "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                	 
                    item.put("dbs", i);
                    item.put("Vid", 1);
                    item.put("Num", cursor.getInt(0));
                    item.put("name", wp.Name);
                    item.put("Lat", wp.GP.getLatitude());
                    item.put("Lon", wp.GP.getLongitude());
                    list_Find.add(item);
     	             }  // если не посадка
                	}  while (cursor.moveToNext()); 
                 cursor.close();
              }  // for
              
              for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                 // Areas are matched on name only, and their coordinates are read from columns 4
                 // and 5.
                 cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE ?",
                 new String[]{pattern});
                 wp = new WP();
                 wp.GP = new GeoPoint(0d, 0d);
 
                 if (cursor.moveToFirst())
                  do {
                   wp.Name = cursor.getString(1);
                   wp.Type = cursor.getString(2);
                   wp.GP.setLatitude(cursor.getDouble(4));
                   wp.GP.setLongitude(cursor.getDouble(5));
             
                   item = new HashMap<String, Object>();
                   // Sign and Type are read only through isEmpty here; this loop never assigns
                   // Sign, so it keeps whatever value new WP() gave it.
                   item.put("Zag", (wp.Sign.isEmpty()?"":(wp.Sign+" ")) + wp.Name);
                   item.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f"+F.getS(ctx),
                 		  F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM +
                 				  overlayInfo.dA_2),
                 		  F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(ctx))));
                   item.put("Inf", ctx.getString(R.string.GPS_Vid_Area) + ", "
	                    + (wp.Type.isEmpty()?"":("<"+wp.Type+">, ")) + 
	                    F.GeoPointToStr(wp.GP, nav) +
	                    "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
	                
                   item.put("dbs", i);
                   item.put("Vid", 2);
                   item.put("Num", cursor.getInt(0));
                   item.put("name", wp.Sign);
                   item.put("Lat", wp.GP.getLatitude());
                   item.put("Lon", wp.GP.getLongitude());
	                
                   list_Find.add(item);
                  } while (cursor.moveToNext());
                 cursor.close();
              	}  // for
               // Publishes the rebuilt list through the adapter's pass-through filter.
               saList.getFilter().filter(stringToSearch, actv);
	}

	/**
	 * Location callbacks are required by LocationListener but do nothing; the position is read on
	 * demand from the passive provider.
	 */
	@Override
	public void onLocationChanged(Location location) {
        	  
	}

	@Override
	public void onProviderDisabled(String provider) {
        	  
	}

	@Override
	public void onProviderEnabled(String provider) {
        	  
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        	 
	}

  }
