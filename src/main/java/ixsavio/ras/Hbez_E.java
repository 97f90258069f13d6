/*
 * Computes a minimum safe height from relief, obstacle, temperature and the minimum pressure
 * reduced to sea level. It then picks, for each half of the compass, the lowest flight level
 * number not below that height. The calc menu item builds the given-data and solution text and
 * passes it to Rez. onResume relabels the fields with the current units.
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

/**Нбез. по эквиваленту давления.*/

public class Hbez_E extends Activity 
{
	Intent intent; 
	
	TextView tvR, tvPr, tvP, tvt0;
	EditText etR, etPr, ett0, etP;
	
	double h;
	double Hr, HPr, t0, P;
	String st;
	
	private final static int MENU_RAS = Menu.FIRST;
	private final static int MENU_OPT = Menu.FIRST + 1;
	private final static int MENU_BACK = Menu.FIRST + 2;
		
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
			    	// The given-data part uses the raw field text. It therefore survives a parse
			    	// failure, the error is appended, and Rez opens in both cases.
			    	st=getString(R.string.st_Dano)+":" +
			    			"\nH рел. = " +etR.getText().toString()+
			    			F.getH(this)+"." +
			    			"\ndH преп. = " +etPr.getText().toString()+
			    			F.getH(this)+"." +
			    					"\nto = " +ett0.getText().toString()+
			    					"°"+F.getT()+"."+
			    					"\nP мин. прив. = " +etP.getText().toString()+
			    					F.getP(this)+"."+
			    					"\n\n"+getString(R.string.st_Resh)+":\n";
			    	Hr=F.toH(Double.parseDouble(etR.getText().toString()), F.getH(this), "м"); 
			    	HPr=F.toH(Double.parseDouble(etPr.getText().toString()), F.getH(this), "м"); 
			    	t0=F.toT(Double.parseDouble(ett0.getText().toString()),F.getT(),"C");
			    	// Pressure is converted into "мм.рт.ст." because the correction below counts
			    	// millimetres.
			    	P=F.toP(Double.parseDouble(etP.getText().toString()), F.getP(this), "мм.рт.ст."); 


			    	st+="\u041d ист. без. = "+Math.round(F.toH(600,"м",F.getH(this)))+F.getH(this);

			    	// 11 м на 1 мм рт. ст. ниже 760
			    	h=600+Hr+HPr+(760-P)*11;
			    	// Example: relief 200, obstacle 50 and P 750 give 600+250+110 = 960 m. A
			    	// pressure above 760 makes the pressure term negative.
			    	st+= ".\n\u041d испр. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);

			    	// Hr is reused for the temperature correction, which is not rounded here. At
			    	// -15 it is -30/300*960 = -96, so h becomes 1056.
			    	Hr=(t0-15)/300*h;
			    	st+=".\nd\u041dt = "+Math.round(F.toH(Hr,"м",F.getH(this)))+F.getH(this);

			    	h=h-Hr;
			    	st+=".\n\u041d мин. без. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this); 
			    	
			    	// ближайшие эшелоны не ниже безопасной высоты для каждого полукруга
			    	int hkv=(int) Math.round(h);
			    	// exiti steps through 10, 30, 50… for 0°–179°, and exitp through 20, 40, 60…
			    	// for 180°–359°. Each stops at the first number whose F.FL value is not below
			    	// the rounded height.
			    	int exiti=10;
			    	while (F.FL(exiti)<hkv) { exiti=exiti+20;} ;
				st+= ".\n\u041d полета (0°-179°) => FL"+exiti+" ("+F.FL(exiti)+"м)";
			    	int exitp=20;
			    	while (F.FL(exitp)<hkv) { exitp=exitp+20;} ;
				st+= ".\n\u041d полета (180°-359°) => FL"+exitp+" ("+F.FL(exitp)+"м)."; 
			    } 
			    catch(Exception e)  {	st+= getString(R.string.ras_msg_Err);			    } 

			    intent=new Intent(this, Rez.class);
	            intent.putExtra("Title", getString(R.string.menu_H_He));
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
		setContentView(R.layout.ras_hbez_e);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); setTitle(R.string.menu_H_He);

		etR=(EditText)findViewById(R.id.etHE_R);
		etPr=(EditText)findViewById(R.id.etHE_Pr);
		ett0=(EditText)findViewById(R.id.etHE_to);
		etP=(EditText)findViewById(R.id.etHE_P);

		tvR=(TextView)findViewById(R.id.tv_HE_R);
		tvPr=(TextView)findViewById(R.id.tv_HE_Pr);
		tvt0=(TextView)findViewById(R.id.tv_HE_to);
		tvP=(TextView)findViewById(R.id.tv_HE_P);
		
		}
		
	@Override
	protected void onResume() 
	{
        super.onResume();
		// Labels are rebuilt on each resume so that units changed in Options show on return.
		tvR.setText(getString(R.string.st_tv_HE_R).concat(", ").concat(F.getH(this)));
		tvPr.setText(getString(R.string.st_tv_HM_Pr).concat(", ").concat(F.getH(this)));
		tvt0.setText(getString(R.string.st_tv_HM_to).concat(", ").concat(F.getT()).concat("°"));
		tvP.setText(getString(R.string.st_tv_HE_P).concat(", ").concat(F.getP(this)));
    	
    } 
	
}
