/*
 * Computes where to release a sport parachute jump, using the jump altitude, the canopy opening
 * height, the still-air throw, the free-fall and canopy descent rates, the track angle and the
 * wind in each layer, and shows the given data and the solution as text on a Rez screen. onCreate
 * binds the input fields and their labels, and onResume writes the current unit names into those
 * labels. The calculate menu item fills blank fields with defaults, parses and converts the inputs
 * through F, and builds a single report string. The other two menu items open Options or finish
 * the activity.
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

public class Des_Sport extends Activity {
    private static final int MENU_RAS = 1;
    private static final int MENU_OPT = 3;
    private static final int MENU_BACK = 4;

    EditText etH, etH_OP, etAo, etVy_pad, etVy_sn, etMPU, etVet_pad, etVet_sn, etU_pad, etU_sn;
    TextView tvH,tvH_OP,tvAo,tvVet_pad,tvU_pad,tvVet_sn,tvU_sn;
    /**
     * Report text for the calculate item, replaced from scratch on each run and then extended step
     * by step.
     */
    String st;
    Intent intent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
      super.onCreateOptionsMenu(menu);
      // All three items use group 0 and order 0, so they appear in the order they are added;
      // returning true lets the menu show.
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
        case MENU_RAS :
        {
			try {
				// Only these seven fields get defaults: 65 for the free-fall rate, 6 for the
				// canopy rate, and zero for the throw and the winds. H, H_OP and the track angle
				// get none, so leaving one of them empty makes parseDouble throw and the catch
				// adds the error text.
				if (etAo.getText().toString().length()<1)
					etAo.setText("0");
				if (etVy_pad.getText().toString().length()<1)
					etVy_pad.setText("65"); 
				if (etVy_sn.getText().toString().length()<1)
					etVy_sn.setText("6"); 
				if (etVet_pad.getText().toString().length()<1)
					etVet_pad.setText("0"); 
				if (etU_pad.getText().toString().length()<1)
					etU_pad.setText("0"); 
				if (etVet_sn.getText().toString().length()<1)
					etVet_sn.setText("0"); 
				if (etU_sn.getText().toString().length()<1)
					etU_sn.setText("0"); 
			
				// The given-data section is built before any parsing, so a failed parse still
				// leaves the entered values in the report, followed by the error message.
				st = getString(R.string.st_Dano) + ":\n"
		    		+ "H дес. = " + etH.getText().toString() + F.getH(this) + ".\n"
		    		+ "H раскрытия ОП = " + etH_OP.getText().toString() + F.getH(this) + ".\n"
		    		+ "Штилевой относ (Ао) = " + etAo.getText().toString() + F.getH(this) + ".\n"
		    		+ "Vy свободного падения = " + etVy_pad.getText().toString() + getString(R.string.st_ms) + ".\n" 
		    		+ "Vy снижения под куполом = " + etVy_sn.getText().toString() + getString(R.string.st_ms) + ".\n"
		    		+ "ЗБМПУ = " + etMPU.getText().toString() + "°.\n"
		    		+ "Ветер в слое падения = " + etVet_pad.getText().toString() + "°" + F.getVeter(this) + ".\n"
		    		+ "U средняя в слое падения = " + etU_pad.getText().toString() + F.getU(this) + ".\n"
		    		+ "Ветер в слое снижения = " + etVet_sn.getText().toString() + "°" + F.getVeter(this) + ".\n"
		    		+ "U средняя в слое снижения = " + etU_sn.getText().toString() + F.getU(this) + ".\n\n"
		    		+ getString(R.string.st_Resh)+":\n";
				
				// Heights and the throw go through F.toH with the user's height unit and "m",
				// winds go through F.toVeter with "нав", and speeds go through F.toU with "km/h".
				// The two descent rates and the track angle are used as entered.
				double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "m");
				double H_OP = F.toH(Double.parseDouble(etH_OP.getText().toString()), F.getH(this), "m");
				double Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(this), "m");
				double Vy_pad = Double.parseDouble(etVy_pad.getText().toString());
				double Vy_sn = Double.parseDouble(etVy_sn.getText().toString());
				double ZBMPU = Double.parseDouble(etMPU.getText().toString());
				double Vet_pad = F.toVeter(Double.parseDouble(etVet_pad.getText().toString()), F.getVeter(this), "нав");
				double Vet_sn = F.toVeter(Double.parseDouble(etVet_sn.getText().toString()), F.getVeter(this), "нав");
				double U_pad = F.toU(Double.parseDouble(etU_pad.getText().toString()), F.getU(this), "km/h");
				double U_sn = F.toU(Double.parseDouble(etU_sn.getText().toString()), F.getU(this), "km/h");
				// The free-fall layer is the drop from H to the opening height. For example, H
				// 1000, H_OP 600 and Vy_pad 65 give dH 400 and t_pad 400/65 ≈ 6.15, which is shown
				// as 6.
				double dH_pad = H - H_OP;
				st += "d\u041d \u0441\u0432. падения = "+Math.round(F.toH(dH_pad, "m", F.getH(this)))+F.getH(this);
				double t_pad = dH_pad / Vy_pad;
				st += ".\nt св. падения = "+Math.round(t_pad);
				// Drift is wind speed times time in the layer, and dividing by 3.6 turns a km/h
				// speed into m/s. With U_pad 36 in the example above, this is 10 m/s × 6.15 s ≈
				// 61.5.
				double Zb_pad = U_pad * dH_pad / Vy_pad / 3.6;
				st += "сек.\nZб св. падения = "+Math.round(F.toH(Zb_pad, "m",F.getH(this)))+F.getH(this);
				// The canopy layer runs from the opening height to the ground, so H_OP alone sets
				// its time. For example, 600 at 6 gives 100 s, and U_sn 18 then gives Zb_sn = 5 ×
				// 100 = 500.
				double t_sn = H_OP / Vy_sn;
				st += ".\nt сниж. под куполом = "+Math.round(t_sn);
				double Zb_sn = U_sn * H_OP / Vy_sn / 3.6;
				st += "сек.\nZб снижения = "+Math.round(F.toH(Zb_sn, "m", F.getH(this)))+F.getH(this);
				
				// Each wind direction is taken relative to the track angle. The sine of that angle
				// gives the sideways share of a layer's drift, and the cosine gives the share
				// along the track.
				double Ra_Vet_pad = Vet_pad - ZBMPU;
				double Ra_Vet_sn = Vet_sn - ZBMPU;
				double Sp_pad = Math.sin(Math.toRadians(Ra_Vet_sn)) * Zb_sn
						+ Math.sin(Math.toRadians(Ra_Vet_pad)) * Zb_pad;
				// A positive sideways sum selects "левее" and a zero or negative one selects
				// "правее"; the magnitude is converted back to the user's height unit. A relative
				// angle of 90° puts the whole drift sideways.
				st+=".\nБросаем "+(Sp_pad>0 ? "левее ":"правее ")
						+ Math.round(F.toH(Math.abs(Sp_pad), "m", F.getH(this)))+F.getH(this)+", ";
				// The along-track offset is the throw Ao plus both drifts' along-track parts; a
				// positive value selects "недолетом", otherwise "перелетом". With both relative
				// angles at 0 and the numbers above, it is Ao + 61.5 + 500.
				double S_pred = Ao + Zb_pad * Math.cos(Math.toRadians(Ra_Vet_pad))
						+ Zb_sn * Math.cos(Math.toRadians(Ra_Vet_sn));
				st+="c "+(S_pred>0 ? "недолетом ":"перелетом ")
						+ Math.round(F.toH(Math.abs(S_pred), "m", F.getH(this)))+F.getH(this)+", от желаемой точки приземления.";
			} catch (Exception ex) {
				st += getString(R.string.ras_msg_Err);
			}
            
	        // Rez is started on success and after an error alike, with the screen title as "Title"
	        // and the report as "Rez".
	        intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Spec_ParS));
			intent.putExtra("Rez", st);
			startActivity(intent);
			
			return true;
        }
        case MENU_OPT :
        {
	        startActivity(new Intent(getBaseContext(),Options.class));
	        return true;
        }
        case MENU_BACK :
        {
          finish();
          return true;
        }
      }
      // Returning false for any other id leaves the item to the platform.
      return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The theme has to be set before super.onCreate and setContentView to apply to the
    	// inflated views; if the setting is absent, the dark theme is used.
    	if (IxsaVio.Options.getBoolean("DarkTheme", true)) 
	      setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
       	setContentView(R.layout.ras_des_sport);
       	// The screen stays on while this activity is visible.
       	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_ParS);

        etH = (EditText) findViewById(R.id.etDSp_H);
        etH_OP = (EditText) findViewById(R.id.etDSp_HOP);
        etAo = (EditText) findViewById(R.id.etDSp_Ao);
        etVy_pad = (EditText) findViewById(R.id.etDSp_Vy_pad);
        etVy_sn = (EditText) findViewById(R.id.etDSp_Vy_sn);
        
        etMPU = (EditText) findViewById(R.id.etDSp_MPU);

        etVet_pad = (EditText) findViewById(R.id.etDSp_Vet_pad);
        etVet_sn = (EditText) findViewById(R.id.etDSp_Vet_sn);
        
        etU_pad = (EditText) findViewById(R.id.etDSp_U_pad);
        etU_sn = (EditText) findViewById(R.id.etDSp_U_sn);

        tvH = (TextView) findViewById(R.id.tv_DSp_H);
        tvH_OP = (TextView) findViewById(R.id.tv_DSp_HOP);
        tvAo = (TextView) findViewById(R.id.tv_DSp_Ao);
        tvVet_pad = (TextView) findViewById(R.id.tv_DSp_Vet_pad);
        tvU_pad = (TextView) findViewById(R.id.tv_DSp_U_pad);
        tvVet_sn = (TextView) findViewById(R.id.tv_DSp_Vet_sn);
        tvU_sn = (TextView) findViewById(R.id.tv_DSp_U_sn);

    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// The labels are rebuilt on every resume, so after returning from the Options screen
    	// opened by the menu each field title shows the current unit name.
    	tvH.setText(getString(R.string.st_tv_Des_H).concat(", ").concat(F.getH(this)));
    	tvH_OP.setText(getString(R.string.st_tv_Des_HOP).concat(", ").concat(F.getH(this)));
    	tvAo.setText(getString(R.string.st_tv_Des_Ao).concat(", ").concat(F.getH(this)));
    	tvVet_pad.setText(getString(R.string.st_tv_Des_Vet_pad).concat(", ").concat(F.getVeter(this)));
    	tvU_pad.setText(getString(R.string.st_tv_Des_U_pad).concat(", ").concat(F.getU(this)));
    	tvVet_sn.setText(getString(R.string.st_tv_Des_Vet_sn).concat(", ").concat(F.getVeter(this)));
    	tvU_sn.setText(getString(R.string.st_tv_Des_U_sn).concat(", ").concat(F.getU(this)));
    }
}
