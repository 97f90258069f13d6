/*
 * Computes a safe height over the aerodrome from relief and obstacle heights and the minimum
 * aerodrome temperature. onCreate binds the input fields, and onResume labels them in the current
 * units. The calc menu item builds a text with the given data and each step, then opens Rez with
 * it under the "Title" and "Rez" extras. The menu items are added in code using the MENU_* ids.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**Нбез. по аэродрому.*/

public class Hbez_A extends Activity 
{
	Intent intent; 
	
	TextView tvR, tvPr, tvP, tvt0;
	EditText etR, etPr, ett0, etP;
	
	double h;
	double Hp, Hr, HPr, t0;
	String st;
	
	/**
	 * Ids start at Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	private final static int MENU_RAS = 		Menu.FIRST;
	private final static int MENU_OPT = 		Menu.FIRST + 1;
	private final static int MENU_BACK = 		Menu.FIRST + 2;
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);
		return true;
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case MENU_RAS:
			do
			{
			    try 
			    {
			    	// The given-data text uses the raw field text before parsing. It therefore
			    	// survives a parse failure, the catch appends the error, and Rez opens either
			    	// way.
			    	st=getString(R.string.st_Dano)+":" +
			    			"\nH порога мин. = " +etP.getText().toString()+F.getH(this)+"." +
			    			"\ndH рел. = " +etR.getText().toString()+F.getH(this)+"." +
			    			"\ndH преп. = " +etPr.getText().toString()+F.getH(this)+"." +
			    			"\nt min аэр. = " +ett0.getText().toString()+"°"+F.getT()+"."+
			    			"\n\n"+getString(R.string.st_Resh)+":\n";

				// Each entry is converted from the user's units into "м" or "C". An empty or
				// non-numeric field throws and skips every later step.
				Hp=F.toH(Double.valueOf(etP.getText().toString()), F.getH(this), "м"); 
				Hr=F.toH(Double.valueOf(etR.getText().toString()), F.getH(this), "м"); 
				HPr=F.toH(Double.valueOf(etPr.getText().toString()), F.getH(this), "м"); 
				t0=F.toT(Double.valueOf(ett0.getText().toString()),F.getT(),"C");


				// The height is built from a fixed 300 m base plus relief and obstacle.
				h=300;
				st+="H ист. без. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);

				h=h+Hr+HPr;
				st+= ".\n\u041d испр. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);

				// температурная поправка
				t0=Math.round((t0-15)/300*h);
				// t0 is reused for the correction (t0-15)/300*h, rounded to whole metres. Example:
				// base 300, relief 100 and obstacle 50 give h of 450; at -15 the correction is
				// -45, so the result is 450-(-45) = 495 m.
				st+=".\nd\u041dt = "+Math.round(F.toH(t0,"м",F.getH(this)))+F.getH(this);

				// A negative correction raises the height in cold weather; above 15 the correction
				// lowers it.
				h=h-t0;
				st+= ".\n\u041d без. аэр. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this)+".";
			    } 
			    catch(Exception e)  {	st+= getString(R.string.ras_msg_Err);			    } 

			    intent=new Intent(this, Rez.class);
	            intent.putExtra("Title", getString(R.string.menu_H_Ha));
	            intent.putExtra("Rez",st);
	            startActivity(intent);
			    break;
			}while(false);
			return true;
		case MENU_OPT:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true; 
		case MENU_BACK:
			finish(); return true; 					
		default: return false;
		}
	}
  	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate for the layout to use it.
		if(IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_hbez_a);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); setTitle(R.string.menu_H_Ha);

		etP=(EditText)findViewById(R.id.etHA_P);
		etR=(EditText)findViewById(R.id.etHA_R);
		etPr=(EditText)findViewById(R.id.etHA_Pr);
		ett0=(EditText)findViewById(R.id.etHA_to);

		tvP=(TextView)findViewById(R.id.tv_HA_P);
		tvR=(TextView)findViewById(R.id.tv_HA_R);
		tvPr=(TextView)findViewById(R.id.tv_HA_Pr);
		tvt0=(TextView)findViewById(R.id.tv_HA_to);
		
		}
		
	@Override
	protected void onResume() 
	{
        super.onResume();

		// Labels are rebuilt on each resume so that units changed in Options show on return.
		tvP.setText(getString(R.string.st_tv_HK_P).concat(", ").concat(F.getH(this)));		
		tvR.setText(getString(R.string.st_tv_HA_R).concat(", ").concat(F.getH(this)));
		tvPr.setText(getString(R.string.st_tv_HA_Pr).concat(", ").concat(F.getH(this)));		
		tvt0.setText(getString(R.string.st_tv_HK_to).concat(", ").concat(F.getT()).concat("°"));
    	
    } 
	
}
