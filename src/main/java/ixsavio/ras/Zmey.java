/*
 * Computes the S-turn ("snake") manoeuvre from speed, bank, offset angle, straight-leg time, roll
 * rate and number of turns. The options menu is built in code from three Menu.FIRST-based ids. The
 * calculate item formats the inputs and the results into one text that Rez shows.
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

public class Zmey extends Activity
{
	Intent	intent;

	/**
	 * Ids offset from Menu.FIRST must stay distinct, because onOptionsItemSelected switches on
	 * them.
	 */
	private final static int MENU_RAS = Menu.FIRST;
	private final static int MENU_OPT = Menu.FIRST + 1;
	private final static int MENU_BACK = Menu.FIRST + 2;
	EditText etV, etKr, etUo, etGP, etVkr, etKolvo;
	TextView tvV;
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
				intent = new Intent(this, Rez.class);
				intent.putExtra("Title",
						this.getString(R.string.menu_Manevr_Zmey));
				// The given data is built before the try block, so it appears even when parsing
				// fails.
				String st = this.getString(R.string.st_Dano) + ":\n"+"V = "+etV.getText().toString()+F.getV(this)+".\nКрен = "+etKr.getText().toString()+"°.\nУ отв = "+etUo.getText().toString()+"°.\nПрям. уч. = "+etGP.getText().toString()+this.getString(R.string.st_sek)+".\nСкорость крена = "+etVkr.getText().toString()+"°/"+this.getString(R.string.st_sek)+".\nКол-во витков = "+etKolvo.getText().toString()+".\n\n"+
						this.getString(R.string.st_Resh) + ":\n";
				try
				{
					//скорость в м/с
					double V=F.toV(Double.valueOf(etV.getText().toString()), F.getV(this), "m/s");
					//радиус в м
					double r=V*V/F.G/Math.tan(Math.toRadians(Double.valueOf(etKr.getText().toString())));
					st+="R = "+F.Round(F.toS(r, "m", F.getS(this)), 1000)+F.getS(this);
					
					//угловая скорость в град/с и в рад/с
					double w=V/r;
					st+=".\nw р-та = "+F.Round(java.lang.Math.toDegrees(w), 10)+"°/"+this.getString(R.string.st_sek)+" = "+F.Round(w, 100000)+"рад/"+this.getString(R.string.st_sek);
					
					//количество g
					st+=".\nny = "+F.Round(1/Math.cos(Math.toRadians(Double.valueOf(etKr.getText().toString()))), 100)+"g";
						
					// Base-track progress: four chord terms r·sin(offset angle) per turn count
					// plus two straight legs (time·V) projected by cos of the offset angle.
					double Lo=4*r*Math.sin(Math.toRadians(Double.valueOf(etUo.getText().toString())))*Double.valueOf(etKolvo.getText().toString())+Double.valueOf(etGP.getText().toString())*2*V*Double.valueOf(etKolvo.getText().toString())*Math.cos(Math.toRadians(Double.valueOf(etUo.getText().toString())));
					// Dividing metres by m/s gives seconds, and the division by 3600 gives hours
					// for TimeToStr.
					double to=Lo/V/3600;
					st+=".\nLo = "+F.Round(F.toS(Lo, "m", F.getS(this)), 1000)+F.getS(this)+".\nto = "+F.TimeToStr(to, 3);
					
					// Arc length of the turns: each count turns through 4·Uo degrees in total,
					// because 8π·Uo/360 equals 2π·(4·Uo)/360.
					double Lr=r*(8*Math.PI)*Double.valueOf(etUo.getText().toString())/360*Double.valueOf(etKolvo.getText().toString());
					st+=".\nLr = "+F.Round(F.toS(Lr, "m", F.getS(this)), 1000)+F.getS(this);
					
					// Path length is the arcs plus time flown at V: two straight legs and six
					// roll-in/roll-out phases per count, each lasting bank/roll rate seconds. For
					// example, 30° at 10°/s gives 3 s each, or 18 s per count.
					double S=Lr+(Double.valueOf(etGP.getText().toString())*2*Double.valueOf(etKolvo.getText().toString())+Double.valueOf(etKr.getText().toString())*6/Double.valueOf(etVkr.getText().toString())*Double.valueOf(etKolvo.getText().toString()))*V;
					st+=".\nS = "+F.Round(F.toS(S, "m", F.getS(this)), 1000)+F.getS(this);
					
					double t=S/V/3600;
					// dt is the time lost against flying the base track straight, that is, the
					// full path time minus the progress time.
					st+=".\nt = "+F.TimeToStr(t, 3)+".\ndt = "+F.TimeToStr(t-to, 3);
				}
				catch (Exception e)
				{
					// An empty or non-numeric field throws NumberFormatException from
					// Double.valueOf, and the error text is added here.
					st+=this.getString(R.string.ras_msg_Err);
				}
				intent.putExtra("Rez", st);
				startActivity(intent);
				return true;

			case MENU_OPT:
				startActivity(new Intent(getBaseContext(), Options.class));
				return true;
			case MENU_BACK:
				finish();
				return true;
		}
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (IxsaVio.Options.getBoolean("DarkTheme", true)==true) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_zmey);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Manevr_Zmey);
		etV = (EditText) findViewById(R.id.etZmey_V);
		etKr = (EditText) findViewById(R.id.etZmey_K);
		etUo = (EditText) findViewById(R.id.etZmey_Uo);
		etGP = (EditText) findViewById(R.id.etZmey_GP);
		etVkr = (EditText) findViewById(R.id.etZmey_Vkr);
		etKolvo = (EditText) findViewById(R.id.etZmey_Kolvo);
		tvV = (TextView) findViewById(R.id.tv_Zmey_V);
	}
	
@Override
protected void onResume()
{
	super.onResume();
	// Refreshed on resume so the speed unit label follows any change made in Options.
	tvV.setText(this.getString(R.string.st_tv_V)+", "+F.getV(this));
}
}
