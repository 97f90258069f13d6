/*
 * Reads a lateral offset, two distances, and two angles typed into an Android screen, turns them
 * into a set of angle results, and shows them on a Rez screen. onCreate binds the spinner, fields
 * and labels, and onResume writes unit suffixes from F.getS into the labels. Choosing the
 * calculate menu item echoes the inputs, derives bu and dp, then pk, usf and mkpp from them. It
 * passes the whole text as the "Rez" extra. The options item opens Options, and the back item
 * finishes the activity.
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

public class na_PPM_po_LBU extends Activity {

    Intent intent;
    /**
     * Rebuilt from scratch on each calculation; if parsing fails part way, it keeps the text
     * assembled so far plus the error message.
     */
    String st;
    Spinner spLZP;
    EditText etLBU, etZMPU, etMK, etSo, etSpr;
    /** bu = atan(LBU / Spr), dp = atan(LBU / (So - Spr)) */
    double bu,  dp;

    /**
     * Item ids shared by onCreateOptionsMenu and the switch in onOptionsItemSelected, so both must
     * change together.
     */
    private static final int MENU_RAS = Menu.FIRST;
    private static final int MENU_OPT = Menu.FIRST + 1;
    private static final int MENU_BACK = Menu.FIRST+2;

    TextView tvLBU, tvSo, tvSpr;    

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
	        	// Any empty or non-numeric field makes Double.parseDouble throw, and the catch
	        	// below turns that into an error line instead of a crash.
	        	try{
	    		st = getString(R.string.st_Dano)+":\n"
				+ spLZP.getSelectedItem().toString()+".\n"
    			+ "ЛБУ = " + etLBU.getText().toString()+F.getS(this)+".\n"
    			+ getString(R.string.GPS_ZMPU) + " = " + etZMPU.getText().toString() + "\u00b0.\n"
    			+ "МК = " + etMK.getText().toString() + "\u00b0.\n"
    			+ "S общ. = " + etSo.getText().toString() + F.getS(this) + ".\n"
    			+ "S пр. = " + etSpr.getText().toString() + F.getS(this) + ".\n"
    			+ "\n" + getString(R.string.st_Resh) + ":\n";
    			
    			// Example: LBU 2, Spr 20, So 60 gives bu = atan(0.1) ≈ 5.71° and dp = atan(2/40) ≈
    			// 2.86°. Double division does not throw, so Spr or So − Spr equal to zero yields
    			// atan of infinity, 90° for a positive offset.
    			bu = Math.toDegrees(Math.atan(Double.parseDouble(etLBU.getText().toString())/Double.parseDouble(etSpr.getText().toString())));
    	    	dp = Math.toDegrees(Math.atan(Double.parseDouble(etLBU.getText().toString())/(Double.parseDouble(etSo.getText().toString())-
    	    			Double.parseDouble(etSpr.getText().toString()))));
    	    	// Spinner position 0 flips the side, so both angles, and everything built from
    	    	// them, become negative: −5.71° and −2.86° in the example.
    	    	if(spLZP.getSelectedItemPosition()==0){bu *=-1;dp *=-1;}

    	    	st += "БУ = "+F.Round(bu, 10)+"\u00b0.\nДП = "+F.Round(dp, 10)+"\u00b0";
    	    	// pk is −8.57° in the example.
    	    	double pk = bu + dp;
    	    	st += ".\nПК = "+F.Round(pk, 10)+"\u00b0";
    	    	double usf = (Double.parseDouble(etZMPU.getText().toString())-Double.parseDouble(etMK.getText().toString())+bu);
    	    	// One wrap each way brings any sum within ±540° into −180..180, e.g. ZMPU 350, MK
    	    	// 10, bu 5 gives 345, which becomes −15.
    	    	if ( usf < -180 ) usf = usf + 360;
    	    	if ( usf >  180 ) usf = usf - 360;
    	    	st += ".\nУСф = " + (usf > 0 ? "+" : "") + F.Round(usf, 10) + "\u00b0";
        	    // With MK 90 and pk −8.57, the value before F.to360 is 98.57, and Math.round then
        	    // prints 99.
        	    double mkpp = F.to360((Double.parseDouble(etMK.getText().toString())-pk));
          		st += ".\nМКпп = " + Math.round(mkpp)+"\u00b0";
        	}catch (Exception e){
	    		st += getString(R.string.ras_msg_Err);
    		}
        	// Rez is started even after an error, so the user always sees the echoed inputs.
        	intent = new Intent(this, Rez.class);
    		intent.putExtra("Title", getString(R.string.menu_Manevr_LBU));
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
	    // Theme must be set before the layout is inflated; dark is the default when the option was
	    // never saved.
	    if (IxsaVio.Options.getBoolean("DarkTheme", true))setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_lbu_ppm);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setTitle(R.string.menu_Manevr_LBU);

		spLZP = (Spinner)findViewById(R.id.sp_LBU);
        spLZP.setSelection(0);
        
        etLBU = (EditText) findViewById(R.id.etLBU);
        etZMPU = (EditText) findViewById(R.id.et_ZMPU);
        etMK = (EditText) findViewById(R.id.etLBU_MK);
        etSo = (EditText) findViewById(R.id.etLBU_So);
        etSpr = (EditText) findViewById(R.id.etLBU_Spr);
        
        tvLBU = (TextView) findViewById(R.id.tv_LBU);
        tvSo = (TextView) findViewById(R.id.tv_LBU_So);
        tvSpr = (TextView) findViewById(R.id.tv_LBU_Spr);        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate so a unit change made in Options shows when this
		// screen returns to the front.
		tvLBU.setText(getString(R.string.st_tv_LBU).concat(", ").concat(F.getS(this)));
		tvSo.setText(getString(R.string.st_tv_RNT_So).concat(", ").concat(F.getS(this)));
		tvSpr.setText(getString(R.string.st_tv_RNT_Spr).concat(", ").concat(F.getS(this)));
	}
}
