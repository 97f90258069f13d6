/*
 * Solves the barometric relation between height H, sea-level pressure QNH and aerodrome pressure
 * QFE. The user fills any two of them plus temperature, and the calc menu item fills in the third
 * field, then writes all three in several units along with the height change per hPa and per mm.
 * onResume reads display options and starts GPS, network-location and pressure-sensor updates, and
 * onPause stops them. The callbacks keep the latest altitude and pressure in cur_H and cur_P and
 * show them on bt_H and bt_P. Pressing either button copies the stored reading into the height or
 * QFE field.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

//Расчёт H, QNH или QFE по двум известным величинам и t°

public class H_QNH_QFE extends Activity implements LocationListener, SensorEventListener, View.OnClickListener 
{
	TextView tvH, tvt, tvQNH, tvQFE, tvConv;
	EditText etH, ett, etQNH, etQFE;
	Button bt_H, bt_P;
	/**
	 * Rounding factor passed to F.Round for the sensor pressure; onResume sets it from the "P"
	 * option, where 0 gives 10, 1 gives 0 and 2 gives 100.
	 */
	int dec=10; 
	/**
	 * Working values in internal units. After the unknown is solved, t is reused to hold metres
	 * per hPa. dP is the offset added to each sensor reading.
	 */
	double H, t, QNH, QFE, dP;
	static String s_ZPT=", ";
	LocationManager LM_QNH;
	
	SensorManager sensorManager;
	Sensor sensor;
	/**
	 * Latest GPS altitude in metres and sensor pressure with dP added. onResume resets both to 0,
	 * so the buttons copy 0 until a reading arrives.
	 */
	double cur_H, cur_P;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {MenuInflater inflater = getMenuInflater(); inflater.inflate(R.menu.ras_3_item, menu);return true;} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.menu_calc:
			// do/while(false) runs once and lets a break leave the calculation early, for example
			// when all three values are given, before the shared return true.
			do
			{
			    try 
			    {
			        InputMethodManager imm1 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			        if (imm1 != null) imm1.hideSoftInputFromWindow(tvConv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
			        // Sentinels mark unfilled fields: H=-9999 is tested as H<-5000, and QNH and
			        // QFE of 0 are tested as >0 or <1. t defaults to 15, and an empty temperature
			        // field is filled with 15 converted into the user's unit.
			        QNH=0; QFE=0; H=-9999; t=15;
			        StringBuilder sb=new StringBuilder();
			        if(ett.getText().toString().length()>0) t=F.toT(Double.valueOf(ett.getText().toString()),F.getT(),"C");
			        else ett.setText(String.valueOf(F.toT(t,"C",F.getT())));
			        // Entries are converted from the chosen units into "гПа" and "м" so the
			        // formula works in one unit set. A non-numeric entry throws and ends in the
			        // catch toast.
			        if(etQNH.getText().length()>0) QNH=F.toP(Double.valueOf(etQNH.getText().toString()), F.getP(this), "гПа"); 
			        if(etQFE.getText().length()>0) QFE=F.toP(Double.valueOf(etQFE.getText().toString()), F.getP(this), "гПа"); 
			        if(etH.getText().length()>0) H=F.toH(Double.valueOf(etH.getText().toString()), F.getH(this), "м");
			        // With all three values given there is nothing to solve, so the info toast is
			        // shown, the result is cleared and the block is left.
			        if (H>-5000 &&  QFE>0 && QNH>0) {myToast.make_Red(H_QNH_QFE.this, getString(R.string.st_tvSWt_Info).trim(), Toast.LENGTH_SHORT).show(); tvConv.setText(""); break;}
			        
			        // барометрическая формула; t затем хранит dH на 1 гПа
			        if (H<-5000 &&  QFE>0 && QNH>0) { H=(18400*(1+0.003665*t))*Math.log10(QNH/QFE); t=H/(QNH-QFE); etH.setText(String.valueOf(F.Round(F.toH(H, "м", F.getH(this)), 10))); }
			        // At most one of these three solves runs, because once a branch sets its
			        // unknown the other two tests fail. Example for the branch above: QNH 1013,
			        // QFE 1000 and t 15 give 18400*1.055 ≈ 19412 times log10(1.013) ≈ 0.00561, so
			        // H ≈ 109 m and t ≈ 109/13 ≈ 8.4 m per hPa.
			        if (H>-5000 &&  QFE>0 && QNH<1) { QNH=QFE*Math.pow(10, H/(18400*(1+0.003665*t))); t=H/(QNH-QFE);  etQNH.setText(String.valueOf(F.Round(F.toP(QNH, "гПа", F.getP(this)), 100)));}
			        // QFE is QNH divided by the same power of ten. With H of 0 the two pressures
			        // match and t becomes 0/0, which is NaN.
			        if (H>-5000 &&  QFE<1 && QNH>0) { QFE=QNH/Math.pow(10, H/(18400*(1+0.003665*t))); t=H/(QNH-QFE); etQFE.setText(String.valueOf(F.Round(F.toP(QFE, "гПа", F.getP(this)), 100)));}

			        // True only after a solve has filled the unknown. With fewer than two values
			        // given, the info toast is shown instead.
			        if (H>-5000 && QFE>0 && QNH>0)
			        {
			        // The last figure turns metres per hPa into metres per mm of mercury with the
			        // factor 1013.25/760, so 8.4 m per hPa shows as about 11.2 m per mm.
			        sb.append("QNH = ").append(Math.round(QNH)).append(getString(R.string.st_gPa)).append(s_ZPT).
			        append(F.Round(F.toP(QNH, "гПа", "мм.рт.ст."),10)).append(getString(R.string.st_mm)).append(s_ZPT).
			        append(F.Round(F.toP(QNH, "гПа", "inHg"),100)).append(getString(R.string.st_inHg)).append(".\nQFE = ").
			        append(Math.round(QFE)).append(getString(R.string.st_gPa)).append(s_ZPT).
			        append(F.Round(F.toP(QFE, "гПа", "мм.рт.ст."),10)).append(getString(R.string.st_mm)).append(s_ZPT).
			        append(F.Round(F.toP(QFE, "гПа", "inHg"),100)).append(getString(R.string.st_inHg)).append(".\nH = ").
			        append(Math.round(H)).append(getString(R.string.st_m)).append(s_ZPT).
			        append(Math.round(F.toH(H, "м", "ft"))).append(getString(R.string.st_ft)).append(".\ndH/1").append(getString(R.string.st_gPa)).append(" = ").
			        append(F.Round(t,100)).append(getString(R.string.st_m)).append(".\ndH/1").append(getString(R.string.st_mm)).append(" = ").
			        append(F.Round(t/760*1013.25,100)).append(getString(R.string.st_m)).append(".");
			        tvConv.setText(sb);
      }
			        else	myToast.make_Red(H_QNH_QFE.this, getString(R.string.st_tvSWt_Info).trim(), Toast.LENGTH_SHORT).show();
			    } 
			    catch(Exception e){myToast.make_Red(H_QNH_QFE.this, R.string.ras_msg_Err, Toast.LENGTH_SHORT).show();}
			    break;
			}while (false);
			return true; 
		case R.id.menu_opt:startActivity(new Intent(getBaseContext(), Options.class)); return true;
		case R.id.menu_back: finish(); return true;					
		default: return false;
		}
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		if(IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_qnh);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); setTitle(R.string.menu_H_QNH);
 
		etH=(EditText) findViewById(R.id.etQNH_H);
		ett=(EditText) findViewById(R.id.etQNH_t);
		etQNH=(EditText) findViewById(R.id.etQNH_Ppr);
		etQFE=(EditText) findViewById(R.id.etQNH_Paer);
		
		tvH=(TextView) findViewById(R.id.tvQNH_H);
		tvt=(TextView) findViewById(R.id.tvQNH_t);
		tvQNH=(TextView) findViewById(R.id.tvQNH_Ppr);
		tvQFE=(TextView) findViewById(R.id.tvQNH_Paer);		
		tvConv=(TextView)findViewById(R.id.tvQNH_Conv);
		
		bt_H=(Button)findViewById(R.id.bt_H);bt_H.setOnClickListener(this);
		bt_P=(Button)findViewById(R.id.bt_P);bt_P.setOnClickListener(this);
	}

	public void btQNH_H_OnClick(View v){etH.getText().clear();}
	public void btQNH_t_OnClick(View v){ett.getText().clear();}
	public void btQNH_Ppr_OnClick(View v){etQNH.getText().clear();}
	public void btQNH_Paer_OnClick(View v){etQFE.getText().clear();}

	@Override
	public void onClick(View v) 
	{ 
		switch(v.getId()) 
		{
		 // Copies the last GPS altitude, converted from metres into the display unit and rounded
		 // to whole units.
		 case R.id.bt_H:	etH.setText(String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));	break;
		 // Copies the last sensor pressure into the QFE field, so the device reading serves as
		 // aerodrome pressure.
		 case R.id.bt_P:	etQFE.setText(String.valueOf(F.Round(F.toP(cur_P,"hPa",F.getP(this)),dec)));	break;
		}
	}    

	@Override
    protected void onResume() 
	{
        super.onResume();

		LM_QNH = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	// The option is parsed as an integer index; a value outside 0–2 leaves dec unchanged.
    	int kP=Integer.parseInt(IxsaVio.Options.getString("P", "0"));		
		switch(kP)
        {
        	case 0: dec=10;		break;
        	case 1: dec=0;		break;
        	case 2: dec=100;	break;
        }
		cur_P=0.0; //hPa
		cur_H=0.0; //метры    	
        if(LM_QNH!= null)
        {
        	try
        	{
        		// GPS and network providers feed the same listener. Each is requested only if it
        		// exists and is enabled, using the GPS_Freq_Update interval and no minimum
        		// distance.
        		if(LM_QNH.getAllProviders().contains(LocationManager.GPS_PROVIDER)
        				&& LM_QNH.isProviderEnabled(LocationManager.GPS_PROVIDER))
        		{
        				LM_QNH.requestLocationUpdates(LocationManager.GPS_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0.0f, this);
        		}
	            if(LM_QNH.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)   
        				&& LM_QNH.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        		{
        				this.LM_QNH.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0.0f, this);        		
        		}
			}
        	catch(SecurityException e)
        	{
        		// Without location permission the manager is dropped, so onPause skips
        		// removeUpdates.
        		LM_QNH=null;
        	}
        }

        dP=IxsaVio.Options.getFloat("baro_dP", 0f);
        	// Registers only when no sensor is held. onPause clears sensor, so every resume
        	// registers again after the pause has unregistered.
        	if(sensorManager==null || sensor==null)

			{
        	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        	if(sensorManager!=null)
        	{
        	sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (sensor != null) 
            	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        	}
			}
    	
		// Labels are rebuilt on each resume so that a unit changed in Options shows on return.
		tvH.setText(getString(R.string.tv_QNH_H).concat(s_ZPT).concat(F.getH(this)));
		tvt.setText(getString(R.string.st_tv_HD_t0).concat(s_ZPT).concat(F.getT()).concat("°"));
		tvQNH.setText(getString(R.string.tv_QNH_P_pr).concat(s_ZPT).concat(F.getP(this)));
		tvQFE.setText(getString(R.string.tv_QNH_P_aer).concat(s_ZPT).concat(F.getP(this)));
 
    } 	

	@Override
    protected void onPause() 
	{
        super.onPause();
        // Pairs with the registrations in onResume, so no location or sensor callbacks arrive
        // while paused.
        if(LM_QNH!=null) LM_QNH.removeUpdates(this);

    	if(sensorManager!=null) 
    	{
    		sensorManager.unregisterListener(this);
    	}
    	sensor=null;        
    } 

	@Override
	public void onLocationChanged(Location loc) 
	{
		// Altitude of the fix in metres; a fix without altitude gives 0.
		cur_H=loc.getAltitude();
   		bt_H.setText(String.valueOf(Math.round(cur_H)).concat(getString(R.string.st_m)));
	}
		
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// For a pressure sensor, values[0] is in hPa; the calibration offset from the "baro_dP"
		// option is added.
		cur_P=event.values[0]+dP;
    	bt_P.setText(F.RoundToStr(F.toP(cur_P, "hPa", F.getP(this)), dec).concat(F.getP(this)));   					
	}

	/**
	 * These callbacks are required by the implemented interfaces; their events need no handling
	 * here.
	 */
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}	
	@Override public void onProviderDisabled(String provider){}							
	@Override public void onProviderEnabled(String provider){}									
	@Override public void onStatusChanged(String provider, int status, Bundle extras){}  		
}
