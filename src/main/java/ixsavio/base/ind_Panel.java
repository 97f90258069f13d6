/*
 * Shows a preview panel of up to eight indicator cells in a GridView, filled with sample values,
 * so the user can choose how many cells appear and which indicator goes in each cell. Cell
 * assignments live in the default SharedPreferences under the key prefix in st_ind, which onResume
 * sets to "ind" or "ind_land" so portrait and landscape keep separate layouts. setInd_Panel
 * rebuilds list_GPS from those settings, and the anonymous SimpleAdapter then colours, sizes and,
 * in landscape, measures each cell as it is drawn. The options menu opens dialog fragments for
 * other panel settings, resets the current orientation's layout, or closes the screen.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.dialogs.frag_Dialog_Act_List;
import ixsavio.base.dialogs.frag_Dialog_Color_Cells;
import ixsavio.base.dialogs.frag_Dialog_Command;
import ixsavio.base.dialogs.frag_Dialog_Tablo;
import ixsavio.base.dialogs.frag_Dialog_Tablo_D;
import ixsavio.base.dialogs.frag_Dialog_Tablo_Num_Cells;
import ixsavio.base.dialogs.frag_Dialog_opt_F_Menu;

public class ind_Panel extends Activity{
	/**
	 * Default shared preferences, assigned at the start of onCreate, read on every cell draw and
	 * written by the cell picker and the reset item.
	 */
	SharedPreferences Options;
    /**
     * Indicator names from R.array.ind_Panel; a name's position is the indicator index stored for
     * a cell. Loaded in onResume, so it is null until the first resume.
     */
    public String[] list_Ind;

	View decorView;
	
    GridView gvGPS;
	SimpleAdapter sa_GPS;
    /**
     * Scratch row shared by onCreate and setInd_Panel; a fresh map is assigned to it before each
     * add or set.
     */
    HashMap<String, String> row;
    /**
     * Backing list of the adapter; each map's Z, S and V values are bound to tv_GPS_Zag,
     * tv_GPS_Solve and tv_GPS_Value of one cell.
     */
    ArrayList<Map<String,String>> list_GPS;
    
	/**
	 * Key prefix: cell i's indicator is stored as st_ind+i and the grid mode as
	 * st_ind+"mode_gvGPS"; onResume replaces the value per orientation.
	 */
	public String st_ind="ind";

    public boolean onCreateOptionsMenu(Menu menu) {
    	
	   MenuInflater inflater=getMenuInflater();
	   inflater.inflate(R.menu.ind_panel, menu);
	     
	   return true;
		
    }
    /**
     * Each item either shows a dialog fragment tagged with its class name or acts on the panel; an
     * unknown id returns false so the menu call is handled elsewhere.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		
    	DialogFragment dfr;
	   	FragmentManager manager;
    	Dialog dlg;
    	
    	switch (item.getItemId()) {
    	case R.id.menu_tablo_d:

        	dfr = new frag_Dialog_Tablo_D();   		    	        	
	       	manager=getFragmentManager();
	       	dfr.show(manager, "frag_Dialog_Tablo_D");
	   		
            break;

    	case R.id.menu_tablo_cell:
   	    	
        	dfr = new frag_Dialog_Tablo();   		    	        	
           	manager=getFragmentManager();
        	dfr.show(manager, "frag_Dialog_Tablo");
   	   		
            break;
            
    	case R.id.menu_tablo_color_cell:
        
    		// Asks which indicator to colour first; the chosen index is passed to
    		// frag_Dialog_Color_Cells through its static init before the fragment is shown.
    		dlg = new AlertDialog.Builder(this)
    			.setTitle(R.string.tl_opt_GPS_Tablo_Color_Cells)      
    			.setItems(list_Ind, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {

    	        		frag_Dialog_Color_Cells.init(which);
    	           		new frag_Dialog_Color_Cells().show(getFragmentManager(), "frag_Dialog_Color_Cells");
    	           		
    				}
    				})
					.setNegativeButton(R.string.st_Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(false)
    				.create();
        	dlg.show();

            break;	 	 
    	case R.id.menu_tablo_num_cell:
 		    		
    		dfr = new frag_Dialog_Tablo_Num_Cells();   		    	        	
        	manager=getFragmentManager();
           	dfr.show(manager, "frag_Dialog_Tablo_Num_Cells");
	    	 	
            break;
            
    	case R.id.menu_tablo_command:
	 		
    		dfr = new frag_Dialog_Command();
        	manager=getFragmentManager();
           	dfr.show(manager, "frag_Dialog_Command");

            break;
    	case R.id.menu_fast:
   		    		
	    		dfr = new frag_Dialog_opt_F_Menu(); 		    	        	
	           	manager=getFragmentManager();
	           	dfr.show(manager, "frag_Dialog_opt_F_Menu");
    	 	
           break;

    	case R.id.menu_act_list:
	 		
    		dfr = new frag_Dialog_Act_List(); 		    	        	
           	manager=getFragmentManager();
           	dfr.show(manager, "frag_Dialog_Act_List");

            // Returns directly, which gives the same result as break followed by the final return
            // true.
            return true;
            
           	
    	case R.id.menu_default:

    		// Removing st_ind+0 to st_ind+7 makes every cell fall back to its own index, and
    		// removing the mode makes setInd_Panel use mode 7; only the current orientation's
    		// prefix is reset.
    		for (int i=0;i<8;i++){
    			Options.edit().remove( st_ind+i).apply();
    		}
    		Options.edit().remove( st_ind+"mode_gvGPS").apply();

    		// Redraws at once so the reset is visible.
    		setInd_Panel();
	    	 	
            break;
            
    	case R.id.menu_back:

            this.finish();
            return true;
	 	   	 	
    	default:
            return false;
    	}
   
   		return true;
   	}
 	 
    public void onCreate(Bundle savedInstanceState) {
    // IxsaVio.setLang runs before super.onCreate, and the theme is set before setContentView so
    // the views are inflated with it.
    IxsaVio.setLang(this);
	super.onCreate(savedInstanceState);
	Options=PreferenceManager.getDefaultSharedPreferences(this);
	if(Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
	// GPS_Screen_Mode 1 locks portrait and 2 locks landscape; any other value leaves the
	// orientation free.
	if(Options.getInt("GPS_Screen_Mode", 0)==1)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	if(Options.getInt("GPS_Screen_Mode", 0)==2)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	

	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
    // In landscape, land_tablo_Right selects the ind_panel_r layout; portrait always uses
    // ind_panel.
    if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
    	if(Options.getBoolean("land_tablo_Right", false)==true)setContentView(R.layout.ind_panel_r);
    	else setContentView(R.layout.ind_panel);
    	} 
    else {
    	setContentView(R.layout.ind_panel);
    	}
    
    decorView=getWindow().getDecorView(); 
     
	
	setTitle( R.string.Opt_Tl_GPS_Panel );
	
    // Eight blank rows give the adapter data before onResume calls setInd_Panel, which replaces
    // them.
    list_GPS = new ArrayList<Map<String,String>>();
    
    for (int j = 0; j < 8; j++) { 
        row = new HashMap<String, String>(); 
        row.put("Z", ""); 		
        row.put("S", ""); 		
        row.put("V", ""); 		
        list_GPS.add(row); 
    }  

    int item_layout;
    // The item layout follows the same landscape and land_tablo_Right test as the activity layout.
    if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE  && Options.getBoolean("land_tablo_Right", false)==true)
    item_layout = R.layout.item_gv_gps_r;
    else item_layout = R.layout.item_gv_gps;
    		
	    sa_GPS = new SimpleAdapter(this, list_GPS, item_layout,
	            new String[] {"Z", "S", "V"}, new int[] {R.id.tv_GPS_Zag,R.id.tv_GPS_Solve,R.id.tv_GPS_Value }) {
	        // Fields of the anonymous adapter, so they hold the widths from the latest getView
	        // call across calls.
	        int width_Zag=0;
	        int width_Value=0;
	    	@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = super.getView(position, convertView, parent);
				
				TextView b = (TextView) view.findViewById(R.id.tv_GPS_Zag);
				
				// Indicator index assigned to this cell, defaulting to the cell's own position.
				// Each colour is read first from the per-indicator color_Cell_<n>_ key, then from
				// the panel-wide color_GPS_ key, then from a built-in colour.
				int grid_cell=Options.getInt( st_ind+position, position);
				b.setTextColor(Options.getInt("color_Cell_"+grid_cell+"_Zag_text", Options.getInt("color_GPS_Zag_text", Color.YELLOW)));
				b.setBackgroundColor(Options.getInt("color_Cell_"+grid_cell+"_Zag_fon", Options.getInt("color_GPS_Zag_fon", 0xC0808080)));
				
				
				 if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
					 	if( Options.getBoolean("tablo_Port_Zag_Bold", false)==true ) b.setTypeface(null, Typeface.BOLD); 
						width_Zag=Options.getInt("Tablo_Port_Font_Zag", 0);
						if(width_Zag>0)b.setTextSize(width_Zag);
					 } 

				 if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
					 	if( Options.getBoolean("tablo_Land_Zag_Bold", false)==true ) b.setTypeface(null, Typeface.BOLD);
						width_Zag=Options.getInt("Tablo_Land_Font_Zag", 0);
						if(width_Zag>0)b.setTextSize(width_Zag);
						// The width comes from measuring the time_Zero_2 text with unspecified
						// measure specs; the real text is then put back, so every landscape cell
						// gets the same width whatever its sample text.
						b.setText(R.string.time_Zero_2);
						b.measure(0, 0);
						width_Zag=b.getMeasuredWidth();
						b.setWidth(width_Zag);					 
						b.setText(list_GPS.get(position).get("Z"));					 
						
					 } 
				b = (TextView) view.findViewById(R.id.tv_GPS_Solve);
				b.setTextColor(Options.getInt("color_Cell_"+grid_cell+"_Solve_text", Options.getInt("color_GPS_Solve_text", Color.CYAN)));
				b.setBackgroundColor(Options.getInt("color_Cell_"+grid_cell+"_Solve_fon", Options.getInt("color_GPS_Solve_fon", 0xC0808080)));
				if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
					// The Solve column reads the header's bold and font-size keys, not separate
					// ones.
					if( Options.getBoolean("tablo_Port_Zag_Bold", false)==true ) b.setTypeface(null, Typeface.BOLD);
					width_Zag=Options.getInt("Tablo_Port_Font_Zag", 0);
					if(width_Zag>0)b.setTextSize(width_Zag);
				}
				if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
					if( Options.getBoolean("tablo_Land_Zag_Bold", false)==true ) b.setTypeface(null, Typeface.BOLD);
					// width_Zag is overwritten here with the Solve column's measured width.
					width_Zag=Options.getInt("Tablo_Land_Font_Zag", 0);
					if(width_Zag>0)b.setTextSize(width_Zag);
					b.setText(R.string.time_Zero_2);
					b.measure(0, 0);
					width_Zag=b.getMeasuredWidth();
					b.setWidth(width_Zag);					 
					b.setText(list_GPS.get(position).get("S"));				
				}
				b = (TextView) view.findViewById(R.id.tv_GPS_Value);
				b.setTextColor(Options.getInt("color_Cell_"+grid_cell+"_Value_text", Options.getInt("color_GPS_Value_text", Color.WHITE)));
				b.setBackgroundColor(Options.getInt("color_Cell_"+grid_cell+"_Value_fon", Options.getInt("color_GPS_Value_fon", 0xC00000FF)));
				if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
					if( Options.getBoolean("tablo_Port_Val_Bold", false)==true ) b.setTypeface(null, Typeface.BOLD);
					width_Value=Options.getInt("Tablo_Port_Font_Val", 0);

					if(width_Value>0)b.setTextSize(width_Value);
				}
				 if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ){
					 	if( Options.getBoolean("tablo_Land_Val_Bold", false)==true  ) b.setTypeface(null, Typeface.BOLD); 
						width_Value=Options.getInt("Tablo_Land_Font_Val", 0);
						if(width_Value>0)b.setTextSize(width_Value);
						// The value column is sized from time_Zero_3 instead.
						b.setText(R.string.time_Zero_3);
						b.measure(0, 0);
						width_Value=b.getMeasuredWidth();
						b.setWidth(width_Value);					 
						b.setText(list_GPS.get(position).get("V"));					 
						
					 } 
				 // Landscape shows one column, so the grid width is set to width_Zag plus
				 // width_Value as last measured, which at this point are the Solve and value
				 // widths.
				 if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE )gvGPS.getLayoutParams().width=width_Zag + width_Value;
				
				return view;
	        }
	    };
 				
	    gvGPS = (GridView) findViewById(R.id.ind_gv_GPS);
	    gvGPS.setAdapter(sa_GPS);		
		
	    gvGPS.setOnItemClickListener(new OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, final int pos,
				long id) {
			
			
			Dialog dlg = new AlertDialog.Builder(ind_Panel.this)
    		.setTitle(R.string.tl_ind_Panel_List_Info)
    		.setItems(list_Ind, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    		           // The 'which' argument contains the index position
    		           // of the selected item
    				for(int i=0;i<8;i++)if(Options.getInt( st_ind+i, i)==which)Options.edit().putInt( st_ind+i, -1).apply();

    				Options.edit().putInt( st_ind+pos, which).apply();
    				
    				// setInd_Panel reloads list_GPS so the change shows at once.
    				setInd_Panel();
    			}
    			})
				.setNegativeButton(R.string.st_Cancel,
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
								int which) {
						dialog.dismiss();
					}
				}).setCancelable(false)
    				.create();
        	dlg.show();

		}});
	   

    }
    @Override 

    protected void onResume() {

    	super.onResume();  
    	// The prefix is chosen before setInd_Panel runs, so each orientation reads its own cell
    	// layout and mode; the activity layout itself was chosen in onCreate.
    	if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE )st_ind="ind_land";
    	else st_ind="ind";
    	// Loaded here, so the menu and cell clicks, which can only happen once the activity is
    	// resumed, have the names.
    	list_Ind=getResources().getStringArray(R.array.ind_Panel);
    	setInd_Panel();
    }  
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky needs API 19. The flags are set again whenever the window regains
        // focus, such as after a dialog closes, so the navigation bar stays hidden.
        if(Build.VERSION.SDK_INT >=19){
        	if (hasFocus&&Options.getBoolean("sw_GPS_Hide_Nav_Button", false)==true) {
        		decorView.setSystemUiVisibility(
        				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        		
        	}}
    }    
    
    /**
     * Rebuilds list_GPS for the stored mode and cell assignments, puts a sample row in the first
     * cell showing each indicator, and makes the adapter redraw.
     */
    public void setInd_Panel() {

    	int mode_gvGPS, cell_mode;
    	int timeMode = 3;
       	String s = Options.getString("lpTime", "1");
       	// lpTime holds a number as text; the default "1" gives timeMode 3. A non-numeric value
       	// makes parseInt throw.
       	if(s!=null)timeMode = Integer.parseInt(s)+2;
       	
       	// Default mode 7 shows all eight cells in four columns.
       	mode_gvGPS=Options.getInt( st_ind+"mode_gvGPS", 7);
		
		// Maps the mode to a column count and a cell count. Modes 0 to 4 use the same number for
		// both; 5 gives 4 cells in 2 columns, 6 gives 6 in 3, and 7 gives 8 in 4. Any other value
		// shows 8 cells and leaves the column count as it was.
		switch(mode_gvGPS){
		case 0:
			gvGPS.setNumColumns(0);
			cell_mode=0;
			break;
		case 1:
			gvGPS.setNumColumns(1);
			cell_mode=1;
			break;
		case 2:
			gvGPS.setNumColumns(2);
			cell_mode=2;
			break;
		case 3:
			gvGPS.setNumColumns(3);
			cell_mode=3;
			break;
		case 4:
			gvGPS.setNumColumns(4);
			cell_mode=4;
			break;
		case 5:
			gvGPS.setNumColumns(2);
			cell_mode=4;
			break;
		case 6:
			gvGPS.setNumColumns(3);
			cell_mode=6;
			break;
		case 7:
			gvGPS.setNumColumns(4);
			cell_mode=8;
			break;
			default:
				cell_mode=8;
		}

		// Landscape always stacks the cells in one column, and hides the grid when there are no
		// cells.
		if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && cell_mode>0){
			gvGPS.setVisibility(View.VISIBLE);
			gvGPS.setNumColumns(1);
		}

		if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && cell_mode<1){
			gvGPS.setVisibility(View.GONE);			
		}
		

	    // The list is rebuilt to exactly cell_mode blank rows, so a cell with no indicator draws
	    // empty.
	    list_GPS.clear();
	    for (int i = 0; i < cell_mode; i++) { 
	        row = new HashMap<String, String>(); 
	        row.put("Z", ""); 		
	        row.put("S", ""); 		
	        row.put("V", ""); 		
	        list_GPS.add(row); 
	    } 
	    
	    for (int i = 0; i < cell_mode; i++) { 
	        row = new HashMap<String, String>(); 
	        row.put("Z", ""); 		
	        row.put("S", ""); 		
	        row.put("V", ""); 		
	        list_GPS.set(i,row); 
	    } 
	    
	    // grid_cell stays cell_mode when no cell shows the indicator
	    int grid_cell=cell_mode;
	    
	    // Each block below finds the first shown cell assigned a given indicator index, meaning
	    // its position in list_Ind, and fills that cell with the indicator's sample row.
	    for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==0){grid_cell=i; break;} 
	    }
	    
		// Only the first matching cell gets the row; a cell cleared to -1 matches no block and
		// stays blank.
		if(grid_cell<cell_mode){
	    	row = new HashMap<String, String>(); 
	        row.put("Z", getString(R.string.GPS_RTF)); 		
	        // Sample times 12.45 and 0.23 are formatted by F.TimeToStr in the chosen timeMode.
	        row.put("S", F.TimeToStr(12.45, timeMode) ); 		
	        row.put("V", F.TimeToStr(0.23, timeMode) ); 		
	        list_GPS.set(grid_cell, row); 
		}

	    grid_cell=cell_mode;

		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==1){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
	    	row = new HashMap<String, String>(); 
	        row.put("Z", getString(R.string.GPS_ZMPU)); 		
	        row.put("S", "75.8°"); 		
	        row.put("V", "235.2°"); 		
	        list_GPS.set(grid_cell, row); 
	    }
	    
		grid_cell=cell_mode;
		
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==2){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
	    	row = new HashMap<String, String>(); 
	        row.put("Z", getString(R.string.GPS_FMPU)); 		
	        row.put("S", getString(R.string.GPS_st_R)+"8°"); 		
	        row.put("V", "321.9°"); 		
	        list_GPS.set(grid_cell, row); 
		}
		
		grid_cell=cell_mode;
		
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==3){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
	    	row = new HashMap<String, String>(); 
	    	// The header carries the unit name from F.getVy; the sample -7.5, given in "м/с", is
	    	// converted to that unit and passed to F.Round with 10.
	    	row.put("Z", "Vy "+F.getVy(this)); 	
	        row.put("S", "+5.7"); 		
	        row.put("V", ""+F.Round( F.toVy(-7.5, "м/с", F.getVy(this)), 10)); 		
	        list_GPS.set(grid_cell, row); 
		}
		
		grid_cell=cell_mode;
		
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==4){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
			row = new HashMap<String, String>(); 
		    row.put("Z", getString(R.string.GPS_Tc)); 		
		    row.put("S", F.TimeToStr(22.17, timeMode) ); 		
		    row.put("V", F.TimeToStr(10.43, timeMode) ); 		
		    list_GPS.set(grid_cell, row); 
		}

		grid_cell=cell_mode;	
		
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==5){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
			row = new HashMap<String, String>(); 
			row.put("Z", "D "+F.getS(this)); 		
			row.put("S", "106.5"); 		
			row.put("V", "84.21"); 		
			list_GPS.set(grid_cell, row); 
		}

		grid_cell=cell_mode;
	
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==6){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
			row = new HashMap<String, String>(); 
			// The 250.0 sample, given in "м/с", is converted with F.toV to the unit from F.getV
			// and rounded to a whole number.
			row.put("Z", getString(R.string.GPS_W)+" "+F.getV(this)); 		
			row.put("S", ""); 		
			row.put("V",""+Math.round( F.toV(250.0, "м/с", F.getV(this)))); 		
			list_GPS.set(grid_cell, row); 
		}

		grid_cell=cell_mode;
		
		for (int i = 0; i < cell_mode; i++) { 
	    	if(Options.getInt( st_ind+i, i)==7){grid_cell=i; break;} 
	    }
		
		if(grid_cell<cell_mode){
			row = new HashMap<String, String>(); 
			// The 11900.0 sample, given in "м", is converted with F.toH to the unit from F.getH
			// and rounded to a whole number.
			row.put("Z", "H "+F.getH(this)); 		
			row.put("S", "4500"); 		
			row.put("V", ""+Math.round( F.toH(11900.0, "м", F.getH(this)))); 		
			list_GPS.set(grid_cell, row); 
		}
    	// Makes the GridView redraw every cell through getView with the new rows and column
    	// settings.
    	sa_GPS.notifyDataSetChanged();
	  	
    }

}
