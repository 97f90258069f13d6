/*
 * Computes a minimum safe height for the circle from the threshold, relief and obstacle heights,
 * the minimum aerodrome temperature and a spinner choice. It then passes the worked text to the
 * Rez activity. onCreate binds the views and onResume refreshes the label suffixes. The Calculate
 * menu item reads the fields, writes the given data and each step into st, and starts Rez with
 * that text and a title.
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

public class Hbez_K extends Activity {
	private static final int MENU_RAS=1, MENU_OPT=2, MENU_BACK=3;
	String st;
	Spinner spV;
	EditText etP,etR,etPr,ett0;
	TextView tvP,tvR,tvPr,tvt0;
	/**
	 * Working values reused across steps: Hr later holds relief minus threshold, h the running
	 * height, and t0 first the temperature and then its correction.
	 */
	double Hp, Hr, HPr, t0, h;
	
    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 menu.add(0,MENU_RAS,0,R.string.st_Ras);
		 menu.add(0,MENU_OPT,0,R.string.st_Opt);
		 menu.add(0,MENU_BACK,0,R.string.st_Back);
		 return true;
	 }
	
    @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){			
			case MENU_BACK:
				finish();
				return true;
			case MENU_OPT:
				startActivity(new Intent(getBaseContext(), Options.class));
				return true;			
			case MENU_RAS:
				// Reset so that an exception before the header is built leaves only the error
				// text, not an earlier result.
				st="";
				try{
					// Default used when the temperature field is left empty: 15 in "C", passed to
					// F.toT with the unit from F.getT().
					t0=F.toT(15, "C", F.getT());
					if (ett0.getText().toString().length()>0)
					   t0=Double.valueOf(ett0.getText().toString());
					st=getString(R.string.st_Dano)+":\n"+
							spV.getSelectedItem().toString()+".\n"+
							"H порога мин. = "+etP.getText().toString()+F.getH(this)+".\n"+
							"H рел. = "+etR.getText().toString()+F.getH(this)+".\n"+
							"dH преп. = "+etPr.getText().toString()+F.getH(this)+".\n"+
							"t min аэр. = "+Math.round(t0)+"°"+F.getT()+".\n"+
							"\n"+getString(R.string.st_Resh)+":\n";					
					// Double.valueOf throws on an empty or non-numeric field, and the catch then
					// appends the error message to the header already in st.
					Hp=F.toH(Double.valueOf(etP.getText().toString()),F.getH(this),"м");
					Hr=F.toH(Double.valueOf(etR.getText().toString()),F.getH(this),"м");
					HPr=F.toH(Double.valueOf(etPr.getText().toString()),F.getH(this),"м");
					t0=F.toT(t0, F.getT(),"C");
					// Spinner position 0 gives 100, position 1 gives 200, and so on.
					h=(spV.getSelectedItemPosition()+1)*100;
					st+="H ист. без. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);
					// Relief is taken relative to the threshold, so relief lower than the
					// threshold reduces the height.
					Hr=Hr-Hp;
					st+=".\ndH рел. = "+Math.round(F.toH(Hr,"м",F.getH(this)))+F.getH(this);
					h=h+Hr+HPr;
					st+=".\nH испр. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);
					t0=(t0-15)/300*h;				
					t0=Math.round(t0);				
					st+=".\ndНt = "+Math.round(F.toH(t0,"м",F.getH(this)))+F.getH(this);
					h=h-t0;
					st+=".\nН мин. без. круга = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this)+".";
				}catch(Exception e){st+=getString(R.string.ras_msg_Err);}
				Intent intent = new Intent(this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_H_Hk));
				intent.putExtra("Rez", st);
				startActivity(intent);
			return true;
		}
	     return false;
		}

    @Override
	 public void onCreate(Bundle savedInstanceState) {		
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) { setTheme(R.style.DarkTheme); }
		super.onCreate(savedInstanceState);     
		setContentView(R.layout.ras_hbez_k);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 setTitle(R.string.menu_H_Hk);
		 spV=(Spinner) findViewById(R.id.sp_HK);
		 spV.setSelection(0);
		 etP=(EditText) findViewById(R.id.etHK_P);
		 etR=(EditText) findViewById(R.id.etHK_R);
		 etPr=(EditText) findViewById(R.id.etHK_Pr);
		 ett0=(EditText) findViewById(R.id.etHK_to);
		 tvP=(TextView) findViewById(R.id.tv_HK_P);
		 tvR=(TextView) findViewById(R.id.tv_HK_R);
		 tvPr=(TextView) findViewById(R.id.tv_HK_Pr);
		 tvt0=(TextView) findViewById(R.id.tv_HK_to);
	 }
    
    @Override
	 protected void onResume(){
	   super.onResume();    
	   // The labels are set here rather than in onCreate, so the suffixes are read again whenever
	   // the activity returns, for example from the Options screen opened from the menu.
	   tvP.setText(getString(R.string.st_tv_HK_P).concat(", ").concat(F.getH(this)));
	   tvR.setText(getString(R.string.st_tv_HK_R).concat(", ").concat(F.getH(this)));
	   tvPr.setText(getString(R.string.st_tv_HK_Pr).concat(", ").concat(F.getH(this)));
	   tvt0.setText(getString(R.string.st_tv_HK_to).concat(", ").concat(F.getT()).concat("°"));
	 } 
}
