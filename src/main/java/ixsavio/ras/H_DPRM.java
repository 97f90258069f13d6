/*
 * Corrects the entered ДПРМ, БПРМ and circuit heights for the airfield temperature, and derives
 * glide distances and a distance-to-height table from the glide angle. The calculate item fills
 * defaults into empty PTP, runway and angle boxes, then builds the given and solution text in st
 * and sends it to Rez. onResume calls set_Text, which refreshes labels and puts default marker
 * heights into empty boxes.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class H_DPRM extends Activity {
   
    EditText ett0, etHD, etHB, etHKr, etH_VPP, etPTP, etUNG;
	TextView tvt0, tvHD, tvHB, tvHKr, tvH_VPP, tvPTP;
	RadioButton rb_f1, rb_f2, rb_L, rb_dH;
	
    String st;
    Intent intent;
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		//  Handle item selection
		switch (item.getItemId()) 
		{
			case R.id.menu_back:
				finish();
				return true;
			case R.id.menu_opt:
				startActivity(new Intent(H_DPRM.this, Options.class));
				return true;
			case R.id.menu_calc:
				try
				{					
					// 2.66667 equals 2 + 40/60, matching the "2:40" text written into an empty
					// angle box.
					double UNG = 2.66667;
					// -1 marks a value as not entered; only values above zero are reported, so an
					// entered 0 is skipped too.
					double PTP = -1, HB = -1, HD = -1, HKr = -1; // начальное значение
					
					// Zero is written into the empty boxes themselves so that the Double.valueOf
					// calls below succeed.
					if (etPTP.getText().toString().length()<1) etPTP.setText("0"); // Если не записано - считаем за 0
					if (etH_VPP.getText().toString().length()<1) etH_VPP.setText("0");
					
					if (etUNG.getText().toString().length()>0) UNG = F.parseDeg(etUNG.getText().toString());
					else etUNG.setText("2:40");
					
					if (etHD.getText().toString().length()>0) HD = Double.valueOf(etHD.getText().toString());
					if (etHB.getText().toString().length()>0) HB = Double.valueOf(etHB.getText().toString());
					if (etHKr.getText().toString().length()>0) HKr = Double.valueOf(etHKr.getText().toString());

					double H_ro = F.toH(Double.valueOf(etH_VPP.getText().toString()), F.getH(H_DPRM.this), "m"); // высота в ВПП
					
					st = getString(R.string.st_Dano);
					st += ":\nЗаход по " + (H_ro > 0 ? "QNH" : "QFE");
					st += ".\nto аэродрома = " + ett0.getText().toString() + "°" + F.getT();
					if (HD>0) st += ".\nH пролета ДПРМ = " + etHD.getText().toString() + F.getH(H_DPRM.this);
					if (HB>0) st += ".\nH пролета БПРМ = " + etHB.getText().toString() + F.getH(H_DPRM.this);
					if (HKr>0) st += ".\nH полета по кругу = " + etHKr.getText().toString() + F.getH(H_DPRM.this);
					if (H_ro>0) st += ".\nH порога ВПП = " + etH_VPP.getText().toString() + F.getH(H_DPRM.this);
				
					PTP = Double.valueOf(etPTP.getText().toString());
					
					// In dH mode the entry is a height and becomes a horizontal length by dividing
					// by tan of the angle: 15 at 2:40 gives about 322.
					if (rb_dH.isChecked())
						PTP = PTP / Math.tan(Math.toRadians(UNG)); //  горизонтальная длина ПТП зависит от Высоты и ее зависит от температуры
					
					st += ".\nПТП = " + Math.round(PTP) + F.getH(H_DPRM.this);
					
					double PTP_m = F.toH(PTP, F.getH(H_DPRM.this), "m"); // в метры

					st += ".\nУНГ = " + F.DegToStr(UNG, 2);
					
					st += ".\n\n" + getString(R.string.st_Resh) + ":";
					
					double to = F.toT(Double.valueOf(ett0.getText().toString()), F.getT(), "C"); 
					
					double ft;
					// ft is the divisor of the factor (to − 15) / ft. For example, at −15° with ft
					// 300 the factor is −0.1.
					if (rb_f1.isChecked()) { ft = 300; } else { ft = 273 + to; } // Высотный коэффициент от температуры
					
					if (HD>0)
					{
						// Marker heights subtract the factor, so 200 at −15° becomes 220; the
						// circuit height below adds it, so 500 becomes 450.
						st += "\nH дпрм = " + Math.round(HD - HD * ((to - 15) / ft)) + F.getH(H_DPRM.this) + ".";
					}
					if (HB>0)
					{
						st += "\nH бпрм = " + Math.round(HB - HB * ((to - 15) / ft)) + F.getH(H_DPRM.this) + ".";
					}
					if (HKr>0)
					{
						double Hf = HKr + HKr * ((to - 15) / ft);
						st += "\nHкр факт. = " + Math.round(Hf) + F.getH(H_DPRM.this) + ".";

						if (UNG > 0)
						{	
							// Rnd, set when option "S" contains "1", picks Math.round and table
							// steps of 1000 over F.Round(…, 1000) and steps of 1.
							boolean Rnd = IxsaVio.Options.getString("S", "0").contains("1");
							
							// Distance is the circuit height above the threshold over tan of the
							// angle, minus the PTP length: 500 m, threshold 0, no PTP and 2:40
							// give about 10734 before F.toS.
							double S_dprm = F.toS(((F.toH(HKr, F.getH(H_DPRM.this), "m") - H_ro) / Math.tan(Math.toRadians(UNG))) - PTP_m, "m", F.getS(H_DPRM.this)); 
							if (Rnd) st += "\nSтвг станд. = " + Math.round(S_dprm) + F.getS(H_DPRM.this) + ".";
							else st += "\nSтвг станд. = " + F.Round(S_dprm, 1000) + F.getS(H_DPRM.this) + ".";
							
							double S_kr = F.toS(((F.toH(Hf, F.getH(H_DPRM.this), "m") - H_ro) / Math.tan(Math.toRadians(UNG))) - PTP_m, "m", F.getS(H_DPRM.this)); 
							double S_PTP = F.toS(PTP_m, "m", F.getS(H_DPRM.this));
							 
							if (Rnd) st += "\nSтвг факт. = " + Math.round(S_kr) + F.getS(H_DPRM.this) + ". (dS = " + (S_kr>S_dprm?"+":"") + Math.round(S_kr - S_dprm) + F.getS(H_DPRM.this) + ").";
							else st += "\nSтвг факт. = " + F.Round(S_kr, 1000) + F.getS(H_DPRM.this) + ". (dS = " + (S_kr>S_dprm?"+":"") + F.Round(S_kr - S_dprm, 1000) + F.getS(H_DPRM.this) + ").";

							// Rows start at S_kr rounded down to a whole step and run while S
							// stays above zero, so S_kr below one step prints no rows.
							double S = Rnd ? Math.floor(S_kr / 1000) * 1000 : Math.floor(S_kr);
							
							while (S > 0)
							{
								// Each row takes the height on the slope at S plus the PTP length,
								// removes its temperature correction dH and adds the threshold
								// height.
								double Lp = F.toS((S + S_PTP) * Math.tan(Math.toRadians(UNG)), F.getS(H_DPRM.this), "m");
								double dH = Lp * ((to - 15) / ft); // температурная поправка высоты в точке
								
								st += "\nS-" + Math.round(S) + F.getS(H_DPRM.this) + " = " + Math.round(F.toH(Lp - dH + H_ro, "m", F.getH(H_DPRM.this))) + F.getH(H_DPRM.this) + ".";
								
								if (Rnd) S -= 1000; else S -= 1;
							}
						}
					}
				}
				catch (Exception e)
				{
					st += getString(R.string.ras_msg_Err);
				}					
				
				// Rez is started even after an error, with st plus the error text.
				intent = new Intent(H_DPRM.this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_H_DPRM));
				intent.putExtra("Rez", st);
				startActivity(intent);
					return true;
			default:
				return false;
			}
		}

	private static final String st_240 = "2:40";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_h_dprm);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setTitle(R.string.menu_H_DPRM);
		
	    ett0 = (EditText) findViewById(R.id.etHD_t0);
	    etHD = (EditText) findViewById(R.id.etHD_HD);
	    etHB = (EditText) findViewById(R.id.etHD_HB);
	    etHKr = (EditText) findViewById(R.id.etHD_HKr);
	    etH_VPP = (EditText) findViewById(R.id.etHD_H_VPP);
	    etPTP = (EditText) findViewById(R.id.etHD_PTP);
	    etUNG = (EditText) findViewById(R.id.etHD_UNG);
	    etUNG.setText(st_240);
	    
	    rb_f1 = (RadioButton) findViewById(R.id.rbHD_dHt1);
	    rb_f1.setChecked(true);
	    rb_f2 = (RadioButton) findViewById(R.id.rbHD_dHt2);
	    rb_L	= (RadioButton) findViewById(R.id.rbHD_PTP_L);
	    rb_L.setChecked(true);
	    rb_dH = (RadioButton) findViewById(R.id.rbHD_PTP_dH);
	    
	    tvt0 = (TextView) findViewById(R.id.tv_HD_t0);
		tvHD = (TextView) findViewById(R.id.tv_HD_HD);
		tvHB = (TextView) findViewById(R.id.tv_HD_HB);
		tvHKr = (TextView) findViewById(R.id.tv_HD_HKr);
		tvH_VPP = (TextView) findViewById(R.id.tv_HD_H_VPP);
		tvPTP = (TextView) findViewById(R.id.tv_HD_PTP);
	}

	protected void onResume() 
	{
		super.onResume();

		set_Text();
	}	
	
	private void set_Text()
	{
		tvt0.setText(getString(R.string.st_tv_HD_t0) + ", " + F.getT() + "°");
		tvHD.setText(getString(R.string.st_tv_HD_HD) + ", " + F.getH(H_DPRM.this));
		// Defaults go only into empty boxes, chosen by whether the height suffix contains "м" or
		// "m", so a user's entry survives each resume.
		if (etHD.getText().toString().length() < 1) 
		{
			if (F.getH(H_DPRM.this).contains("м") || F.getH(H_DPRM.this).contains("m")) etHD.setText("200"); 
			else etHD.setText("656");
		}
		
		tvHB.setText(getString(R.string.st_tv_HD_HB) + ", " + F.getH(H_DPRM.this));
		if (etHB.getText().toString().length() < 1) 
		{
			if (F.getH(H_DPRM.this).contains("м") || F.getH(H_DPRM.this).contains("m")) etHB.setText("60"); 
			else etHB.setText("197");
		}	
		tvHKr.setText(getString(R.string.st_tv_KR_H) + ", " + F.getH(H_DPRM.this));
		tvH_VPP.setText(getString(R.string.st_tv_HD_H_VPP) + ", " + F.getH(H_DPRM.this));
		tvPTP.setText(getString(R.string.st_tv_HD_PTP) + ", " + F.getH(H_DPRM.this));
	}
}
