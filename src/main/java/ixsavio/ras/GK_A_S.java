/*
 * Solves the forward and inverse geodesic problem with osmdroid GeoPoint: from one point plus an
 * azimuth and a distance it finds the other point, and from two points it finds the azimuth and
 * distance. The calculate item parses the six fields, with -500 standing for a blank one, chooses
 * a case by which fields are blank, and writes the answer into those fields. The convert button
 * steps GP_format through its values and rewrites all four coordinate fields in the new format.
 * The clear buttons empty one pair of fields, so that pair is the one computed on the next
 * calculation.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class GK_A_S extends Activity
{
	/**
	 * These are set back to -500 at the start of every calculation, so no value carries over from
	 * an earlier run.
	 */
	double Lat1, Lon1, Lat2, Lon2, S, A;
	/**
	 * Display format passed to F.DegToStr; it is also one more than the index into the GP_opt
	 * array.
	 */
	int GP_format;
    EditText etLat1, etLon1, etLat2, etLon2, etA, etS;
    TextView tvS;
    GeoPoint GP1;
    GeoPoint GP2;
	Intent intent;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater mi = getMenuInflater();
        // The ras_3_item menu supplies the menu_opt, menu_back and menu_calc ids handled below.
        mi.inflate(R.menu.ras_3_item, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menu_opt: 
			{
				startActivity(new Intent(this,Options.class));
				return true;
			}
			case R.id.menu_back: 
			{
				finish();
				return true;
			}
			case R.id.menu_calc: 
			{
				try {
					// -500 marks a field left empty
					Lon2 = -500;
					Lat2 = -500;
					Lon1 = -500;
					Lat1 = -500;
					S = -500;
					A = -500;
					
					// Each field is trimmed and parsed only when something is left, so a field
					// holding only spaces counts as blank.
					if (etLat1.getText().toString().trim().length()>0)
						Lat1 = F.parseDeg(etLat1.getText().toString().trim());
					if (etLat2.getText().toString().trim().length()>0)
						Lat2 = F.parseDeg(etLat2.getText().toString().trim());
					if (etLon1.getText().toString().trim().length()>0)
						Lon1 = F.parseDeg(etLon1.getText().toString().trim());
					if (etLon2.getText().toString().trim().length()>0)
						Lon2 = F.parseDeg(etLon2.getText().toString().trim());
					if (etA.getText().toString().trim().length()>0)
					{
						Double Az = F.Solve(etA.getText().toString().trim());
						// If F.Solve returns null, A stays at -500 and is treated as blank.
						if (Az!=null)
							A = F.to360(Az);
					}
					if (etS.getText().toString().trim().length()>0)
						S = F.toS(Double.parseDouble(etS.getText().toString().trim()),F.getS(this),"m");

  					// The cases are tried in order: point 2 missing, then point 1 missing, then
  					// azimuth or distance missing. Every blank holds -500, which is below -360, so
  					// this test separates blanks from entered angles. If all six fields are
  					// filled, no case applies and nothing changes.
  					if ((Lat2<-360) || (Lon2<-360))
					{
						// If S or A is still -500 here, an error is shown instead of projecting.
						if ((A<-360) || (S<-360))
						{
							myToast.make_Red(this,R.string.ras_msg_Err,Toast.LENGTH_SHORT).show();
							return true;
						}
						GP1 = new GeoPoint(Lat1, Lon1);
						// destinationPoint takes the distance in metres and the bearing in
						// degrees; the new point is written back in the current display format.
						GP1 = GP1.destinationPoint(S,(float) A);
						etLat2.setText(F.DegToStr(GP1.getLatitude(),GP_format,false));
						etLon2.setText(F.DegToStr(GP1.getLongitude(),GP_format,false));
						return true;
					}
					if ((Lat1<-360) || (Lon1<-360))
					{
						// Point 1 is found by projecting from point 2 along the reverse azimuth
						// A+180.
						if ((A<-360) || (S<-360))
						{
							myToast.make_Red(this,R.string.ras_msg_Err,Toast.LENGTH_SHORT).show();
							return true;
						}
						GP1 = new GeoPoint(Lat2, Lon2);
						GP1 = GP1.destinationPoint(S,(float) (A + 180));
						etLat1.setText(F.DegToStr(GP1.getLatitude(),GP_format,false));
						etLon1.setText(F.DegToStr(GP1.getLongitude(),GP_format,false));
						return true;
					}
					// With both points present, azimuth and distance are both recomputed, which
					// overwrites the one that was filled. bearingTo gives degrees, and distanceTo
					// gives metres, which are converted to the user's distance unit.
					if ((A<-360) || (S<-360))
					{
						GP1 = new GeoPoint(Lat1, Lon1);
						GP2 = new GeoPoint(Lat2, Lon2);
						etA.setText(F.RoundToStr(GP1.bearingTo(GP2),10));
						etS.setText(F.RoundToStr(F.toS(GP1.distanceTo(GP2),"m",F.getS(this)),1000));
						return true;
					}
				} catch (Exception e) 
				{
					// A parse failure in any field ends up here and shows the same red toast as
					// the blank-field cases.
					myToast.make_Red(this,R.string.ras_msg_Err,Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		}
		return false;
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	if (IxsaVio.Options.getBoolean("DarkTheme", true)) 
	      setTheme(R.style.DarkTheme);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ras_gk_a_s);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Other_GK_A_S);

        etLat1 = (EditText) findViewById(R.id.etGK_A_S_Lat1);
        etLon1 = (EditText) findViewById(R.id.etGK_A_S_Lon1);
        
        etA = (EditText) findViewById(R.id.etGK_A_S_Az);
        etS = (EditText) findViewById(R.id.etGK_A_S_S);
        
        etLat2 = (EditText) findViewById(R.id.etGK_A_S_Lat2);
        etLon2 = (EditText) findViewById(R.id.etGK_A_S_Lon2);
        
        tvS = (TextView) findViewById(R.id.tv_GK_A_S_S);
        
        Button bt = (Button)findViewById(R.id.bt_Convert_GP);
		// The setting is stored as a string, and adding 1 maps its default "0" to format 1.
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP","0")) + 1;
		bt.setText(String.format(getString(R.string.DB_convert_GP),getResources().getStringArray(R.array.GP_opt)[GP_format-1]));
		bt.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) 
			{
				// cycle through formats 1, 2, 5
				GP_format ++;
				// The steps run 1 → 2, then 2 → 3, which becomes 5, then 5 → 6, which becomes 1.
				if (GP_format==3)
					GP_format =5;
				if (GP_format==6)
					GP_format =1;
				((Button)v).setText(String.format(getString(R.string.DB_convert_GP),getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
				
				// Blank fields get "0" before conversion so that F.parseDeg always receives text.
				// Those fields are then no longer blank to the calculate item.
				if (etLat1.getText().length()<1) 
					etLat1.setText("0");
				if (etLat2.getText().length()<1) 
					etLat2.setText("0");
				if (etLon1.getText().length()<1) 
					etLon1.setText("0");
				if (etLon2.getText().length()<1) 
					etLon2.setText("0");

		  		etLat1.setText(F.DegToStr(F.parseDeg(etLat1.getText().toString()),GP_format,false));
		  		etLat2.setText(F.DegToStr(F.parseDeg(etLat2.getText().toString()),GP_format,false));
		  		etLon1.setText(F.DegToStr(F.parseDeg(etLon1.getText().toString()),GP_format,false));
		  		etLon2.setText(F.DegToStr(F.parseDeg(etLon2.getText().toString()),GP_format,false));				
			}
		});
    }
	
	/**
	 * Public with a single View parameter, the form a click handler named in a layout needs;
	 * clearing point 1 makes it the result of the next calculation.
	 */
	public void btGK_A_S_LatLon1_OnClick(View v)
	{
		etLat1.getText().clear();
		etLon1.getText().clear();
	}
	
	public void btGK_A_S_AS_OnClick(View v)
	{
		etA.getText().clear();
		etS.getText().clear();
	}

	public void btGK_A_S_LatLon2_OnClick(View v)
	{
		etLat2.getText().clear();
		etLon2.getText().clear();
	}

    @Override
    protected void onResume() 
    {
    	super.onResume();
     	
    	// The distance label is refreshed on each resume, so it shows the current unit after
    	// returning from Options.
    	tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
 	}
}
