/*
 * Computes a glide maneuver from a magnetic course, wind, glide speed, distance and height, and
 * shows the worked text in the Rez activity. onCreate binds the six boxes and five labels, and
 * onResume re-labels them with suffixes from F. The calc item builds a "given" section and a
 * "solution" section in st and passes it, with a title, as the "Title" and "Rez" extras. Each
 * result block runs only when every box it needs is non-empty.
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

public class Glissada extends Activity {
	
	EditText etMK;
	EditText etVet;
	EditText etU;
	EditText etV;
	EditText etL;
	EditText etH;
	
	TextView tvVet;
	TextView tvU;
	TextView tvV;
	TextView tvL;
	TextView tvH;
		
	Intent intent;
	/**
	 * Vet, V and W are overwritten during a calculation, so each block that uses them is guarded
	 * by a check that its box was re-read in the same pass.
	 */
	double MK, Vet, U, Ub, Uv, V, L, H, US, W;
	String st;
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		    {
			case R.id.menu_back:	finish(); return true;
			case R.id.menu_opt:		startActivity(new Intent(Glissada.this, Options.class)); return true;
			case R.id.menu_calc:
					intent = new Intent(this, Rez.class);
					intent.putExtra("Title", getString(R.string.menu_Manevr_Glissada));
					
					try
					{
						st = getString(R.string.st_Dano) + ":\n" + getString(R.string.st_MKpos) + " = " + etMK.getText().toString() + "°";					
						if (etVet.getText().toString().length()>0) st += ".\n" + getString(R.string.st_Wind) + " = " + etVet.getText().toString() + "°";					
						if (etU.getText().toString().length()>0) st += ".\nU = " + etU.getText().toString() + F.getU(Glissada.this);
						if (etV.getText().toString().length()>0) st += ".\nV глис. = " + etV.getText().toString() + F.getV(Glissada.this);
						if (etL.getText().toString().length()>0) st += ".\nL глис. = " + etL.getText().toString() + F.getS(Glissada.this);
						if (etH.getText().toString().length()>0) st += ",\nH твг = " + etH.getText().toString() + F.getH(Glissada.this);
	
						st += ".\n\n" + getString(R.string.st_Resh) + ":\n";
						
						// Only non-empty boxes are parsed; a non-numeric entry throws, and the
						// catch appends the error text to the partly built st.
						if (etMK.getText().toString().length()>0) MK = Double.valueOf(etMK.getText().toString());
						if (etVet.getText().toString().length()>0) Vet = F.toVeter(Double.valueOf(etVet.getText().toString()), F.getVeter(Glissada.this), "нав"); 
						if (etU.getText().toString().length()>0) U = F.toU(Double.valueOf(etU.getText().toString()), F.getU(Glissada.this), "км/ч"); 
						if (etV.getText().toString().length()>0) V = F.toV(Double.valueOf(etV.getText().toString()), F.getV(Glissada.this), "км/ч"); 
						if (etL.getText().toString().length()>0) L = F.toS(Double.valueOf(etL.getText().toString()), F.getS(Glissada.this), "км"); 
						if (etH.getText().toString().length()>0) H = F.toH(Double.valueOf(etH.getText().toString()), F.getH(Glissada.this), "м");
						
						// Vet becomes the wind angle relative to the course: course 90 and wind
						// 120 give 30, so with U = 20 the cross part Ub = 20·sin30° = 10 and the
						// along part Uv ≈ 17.3.
						if (etMK.getText().toString().length()>0 && etVet.getText().toString().length()>0 && etU.getText().toString().length()>0) 
						{
							Vet -= MK;
							
							Ub = U * Math.sin(Math.toRadians(Vet));
							Uv = U * Math.cos(Math.toRadians(Vet));
							
							// A positive Uv picks the "попут" label and zero or negative picks
							// "вст"; both parts are printed as absolute values.
							st += "U" + "бок = " + F.Round(Math.abs(Ub), 10) + getString(R.string.st_kmh) + 
								" = " + F.Round(F.toU(Math.abs(Ub), "km/h", "m/s"), 10) + getString(R.string.st_ms) +
								" = " + F.Round(F.toU(Math.abs(Ub), "km/h", "knots"), 10) + getString(R.string.st_knots) + 
								".\n" + "U" + (Uv>0? "попут = " : "вст = ") + F.Round(Math.abs(Uv), 10) + getString(R.string.st_kmh) + 
								" = " + F.Round(F.toU(Math.abs(Uv), "km/h", "m/s"), 10) + getString(R.string.st_ms) +
								" = " + F.Round(F.toU(Math.abs(Uv), "km/h", "knots"), 10) + getString(R.string.st_knots) + 
								".";
							
							if (etV.getText().toString().length()>0) 
							{
								// The ratio Ub / V is used directly as the crab angle in radians:
								// 10 / 200 = 0.05 rad, printed as about +2.9°.
								US = Ub / V;
								
								st += "\nУСпос = " + (US>0?"+":"") + F.Round(Math.toDegrees(US), 10) + "°.";
								
								// Vet is reused for the glide heading, the course minus the crab
								// angle; 90 − 2.9 prints 87.
								Vet = F.to360(MK-Math.toDegrees(US));
								
								st += "\nMKглис = " + Math.round(Vet) + "°.";
								
								// Ground speed is the glide speed along the heading plus the
								// along-course wind: 200·cos0.05 + 17.3 ≈ 217.
								W = V*Math.cos(US) + Uv; 
								
								st += "\nW" + "глис = " + Math.round(F.toV(W, "km/h", F.getV(Glissada.this))) + F.getV(Glissada.this) + ".";
								
								if (etL.getText().toString().length()>0 && etH.getText().toString().length()>0) 
								{
									// H/1000 matches the "м" target of H to the "км" target of L,
									// so H 300 and L 10 give atan 0.03 ≈ 1.72°; W times its sine
									// is about 6.5, and /3.6 below makes about 1.8.
									W *= Math.sin(Math.atan(H/1000 / L));

									st += "\nVy глис = " + F.Round(F.toVy(W / 3.6, "m/s", F.getVy(Glissada.this)), 10) + F.getVy(Glissada.this) + ".";
								}
							}									
						}
						
						if (etL.getText().toString().length()>0 && etH.getText().toString().length()>0)
						{
							US = Math.atan(H/1000 / L); 
							st += "\nУНГ = " + F.DegToStr(Math.toDegrees(US), 3) + ".";
							
							// When both wind and U are given this branch is skipped, so V alone
							// sets the vertical speed only without wind data.
							if ( etV.getText().toString().length()>0 && (etVet.getText().toString().length() == 0 || etU.getText().toString().length() == 0) )
							{
								V *= Math.sin(Math.atan(H/1000 / L));
								st += "\nVy глис = " + F.Round(F.toVy(V / 3.6, "m/s", F.getVy(Glissada.this)), 10) + F.getVy(Glissada.this) + ".";
							}
						}
					}
					catch (Exception e)
					{
						st += getString(R.string.ras_msg_Err);
					}					
					
					intent.putExtra("Rez", st);
					startActivity(intent);
					
					return true;
			default:
			    return false;
		    }
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_glissada);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setTitle(R.string.menu_Manevr_Glissada);
		
		etMK = (EditText) findViewById(R.id.etGlis_MK);
		etVet = (EditText) findViewById(R.id.etGlis_Vet);
		etU = (EditText) findViewById(R.id.etGlis_U);
		etV = (EditText) findViewById(R.id.etGlis_V);
		etL = (EditText) findViewById(R.id.etGlis_L);
		etH = (EditText) findViewById(R.id.etGlis_H);
		
		tvVet = (TextView) findViewById(R.id.tv_Glis_Vet);
		tvU = (TextView) findViewById(R.id.tv_Glis_U);
		tvV = (TextView) findViewById(R.id.tv_Glis_V);
		tvL = (TextView) findViewById(R.id.tv_Glis_L);
		tvH = (TextView) findViewById(R.id.tv_Glis_H);
	}

	protected void onResume() 
	{
		super.onResume();

		// Labels are rebuilt on each resume, not only in onCreate, so their suffixes are read from
		// F again after returning from another activity.
		tvVet.setText(getString(R.string.st_tv_Veter) + ", " + F.getVeter(Glissada.this));
		tvU.setText(getString(R.string.st_tv_U) + ", " + F.getU(Glissada.this));
		tvV.setText(getString(R.string.st_tv_Glis_V) + ", " + F.getV(Glissada.this));
		tvL.setText(getString(R.string.st_tv_Glis_L) + ", " + F.getS(Glissada.this));
		tvH.setText(getString(R.string.st_tv_Glis_H) + ", " + F.getH(Glissada.this));
	}
}
