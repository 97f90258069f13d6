/*
 * Computes angle corrections for a screen of inputs, starting either from a measured bearing (МПР)
 * or a different one (МПС), as the spinner selects. One angle is found first as a wrapped
 * difference of ZMPU and the entered bearing. The other is then scaled from it by the ratio of the
 * distances So − Spr and Spr. Their sum gives pk, from which the offset lbu, a left/right verdict,
 * usf and mkpp follow. Everything is written into one string and sent to Rez. onResume refreshes
 * the unit labels after Options may have changed them.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class na_ot_RNT extends Activity {

    Intent intent;
    String st;
    Spinner spPol;
    /**
     * etMPR holds whichever bearing the spinner names; the echo line and the formula branch both
     * switch on the spinner position.
     */
    EditText etMPR, etZMPU, etMK, etSo, etSpr;
    /** dp = bu * Spr / (So - Spr) */
    double bu,  dp;

    private static final int MENU_RAS = Menu.FIRST;
    private static final int MENU_OPT = Menu.FIRST + 1;
    private static final int MENU_BACK = Menu.FIRST+2;
    
    TextView tvSo, tvSpr;
    

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
	
	         menu.add(0, MENU_RAS, 0, R.string.st_Ras);
	         menu.add(0, MENU_OPT, 0, R.string.st_Opt);
	         menu.add(0, MENU_BACK, 0, R.string.st_Back);
	
	        return true;
	    }
   
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case MENU_OPT:
	        	Intent intent_opt = new Intent(getBaseContext(), Options.class);
	        	startActivity(intent_opt);
	            return true;
	        case MENU_RAS:
	    		// Double.valueOf throws on empty or malformed text, so any blank field ends here
	    		// with the partial text plus an error message.
	    		try{
	        		st = getString(R.string.st_Dano)+":\n"
	        		+ spPol.getSelectedItem().toString()+".\n"
	        		+ getString(R.string.GPS_ZMPU) + " = " + etZMPU.getText().toString() + "\u00b0.\n"
    				+ (spPol.getSelectedItemPosition()>0?"МПС = ":"МПР = ") + etMPR.getText().toString() + "\u00b0.\n"
	    			+ "МК = " + etMK.getText().toString() + "\u00b0.\n"
	    			+ "S общ. = " + etSo.getText().toString() + F.getS(this) + ".\n"
	    			+ "S пр. = " + etSpr.getText().toString() + F.getS(this) + ".\n"
	    			+ "\n" + getString(R.string.st_Resh) + ":\n";

	    		    	// Position 0 path, example: ZMPU 100, MPR 95 gives dp = 5; with So 60 and
	    		    	// Spr 20, bu = 5 · 40 / 20 = 10.
	    		    	if ( spPol.getSelectedItemPosition()<1 ) {
	    		    		dp = Double.valueOf(etZMPU.getText().toString()) - Double.valueOf(etMPR.getText().toString());
	    		    		if ( dp < -180 ){dp += 360;}
	    		    		if ( dp > 180 ){dp -= 360;}
	    		    		st += "ДП = "+F.Round(dp, 10)+"\u00b0";
	    		    		bu = dp * (Double.valueOf(etSo.getText().toString()) - Double.valueOf(etSpr.getText().toString())) / Double.valueOf(etSpr.getText().toString());
	    		    		st += ".\nБУ = "+F.Round(bu, 10)+"\u00b0";
	    		    	}else{
	    		    		// Other path, example: MPR 110, ZMPU 100 gives bu = 10, then dp = 10 ·
	    		    		// 20 / 40 = 5. Both paths in these examples reach the same pair of
	    		    		// angles.
	    		    		bu = Double.valueOf(etMPR.getText().toString())-Double.valueOf(etZMPU.getText().toString());
	    		    		if ( bu < -180 ){bu += 360;}
	    		    		if ( bu > 180 ){bu -= 360;}
	    		    		st += "БУ = "+F.Round(bu, 10)+"\u00b0";
	    		    		dp = bu * Double.valueOf(etSpr.getText().toString()) / (Double.valueOf(etSo.getText().toString()) - Double.valueOf(etSpr.getText().toString()));
	    		    		st += ".\nДП = "+F.Round(dp, 10)+"\u00b0";
	    		    	}
	    		    	// pk is stored with the opposite sign of bu + dp, −15 in the examples,
	    		    	// while the printed ПК negates it back to 15. This stored sign drives the
	    		    	// left/right text and the mkpp sum below.
	    		    	double pk = (bu + dp) * -1;
	    		    	st += ".\nПК = "+F.Round(-1 * pk, 10)+"\u00b0";
	    		    	
	    		    	// Offset from bu over the distance Spr: tan 10° · 20 ≈ 3.527. abs drops
	    		    	// the side, which is reported separately as text.
	    		    	double lbu  = Math.abs(Math.tan(Math.toRadians(bu) )*Double.valueOf(etSpr.getText().toString()));
	    		    	st += ".\nЛБУ = "+F.Round(lbu, 1000)+F.getS(this);
	    		    	
	        	    	st += ".\nМы ";
	        	    	// The three checks are mutually exclusive, so exactly one word is
	        	    	// appended; with pk −15 it reads "правее".
	        	    	if(pk == 0) st+="на";
	        	    	if(pk > 0) st+="левее";
	        	    	if(pk < 0) st+="правее";
	        	    	st += " ЛЗП";

	    		    	// Same ±180 wrap as above: ZMPU 100, MK 90, bu 10 gives 20, printed with
	    		    	// an explicit "+".
	    		    	double usf = (Double.valueOf(etZMPU.getText().toString())-Double.valueOf(etMK.getText().toString())+bu);
	    		    	if ( usf < -180 ) usf = usf + 360;
	    		    	if ( usf >  180 ) usf = usf - 360;
	    		    	st += ".\nУСф = " + (usf > 0 ? "+" : "") + F.Round(usf, 10)+"\u00b0";

	        	    	// Adds pk here, where the LBU screen subtracts, because pk was stored
	        	    	// negated: MK 90 plus −15 gives 75 before F.to360 and rounding.
	        	    	double mkpp = F.to360((Double) (Double.valueOf(etMK.getText().toString())+pk)); 
	        			st += ".\nМКпп = " + Math.round(mkpp)+"\u00b0";
	    		}catch (Exception e){
	        		st += getString(R.string.ras_msg_Err);
	    		}	    	

	    	// Launched whether or not the calculation succeeded.
	    	intent = new Intent(this, Rez.class);
	    	intent.putExtra("Title", getString(R.string.menu_Manevr_naRNT));
	    	intent.putExtra("Rez", st);
	    	startActivity(intent);

	    	return true;
	        case MENU_BACK:
	        	finish();
	            return true;
	        }
	    	return false;
	    }

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    if (IxsaVio.Options.getBoolean("DarkTheme", true))setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_na_ot_rnt);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setTitle(R.string.menu_Manevr_naRNT);
		spPol = (Spinner)findViewById(R.id.sp_RNT);
        // Starts on the first option, which selects the МПР wording and the dp-first branch.
        spPol.setSelection(0);
        etZMPU = (EditText) findViewById(R.id.et_ZMPU);
        etMPR = (EditText) findViewById(R.id.etRNT_MPR);
        etMK = (EditText) findViewById(R.id.etRNT_MK);
        etSo = (EditText) findViewById(R.id.etRNT_So);
        etSpr = (EditText) findViewById(R.id.etRNT_Spr);
        
        tvSo = (TextView) findViewById(R.id.tv_RNT_So);
        tvSpr = (TextView) findViewById(R.id.tv_RNT_Spr);

    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Labels are rebuilt on each resume so the unit suffix from F.getS follows the current
		// setting.
		tvSo.setText(getString(R.string.st_tv_RNT_So).concat(", ").concat(F.getS(this)));
		tvSpr.setText(getString(R.string.st_tv_RNT_Spr).concat(", ").concat(F.getS(this)));
	}
}
