/*
 * Works out a minimum safe height and the flight levels for the two course halves from minimum and
 * maximum relief, obstacle height and temperature. It shows the worked steps in the Rez activity.
 * onCreate binds the views and preselects the first variant radio button, and onResume refreshes
 * the label suffixes. The Calculate menu item does the whole computation and starts Rez with the
 * text.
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

public class Hbez_M extends Activity {
	private static final int MENU_RAS=1, MENU_OPT=2, MENU_BACK=3;
	String st;
	Intent intent;
	EditText etRmin,etRmax,etPr,ett0;
	TextView tvRmin,tvRmax,tvPr,tvt0;
	RadioButton rb_V1;
	double Hr1, Hr2, HPr, t0, h;
	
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
				try{										
					st=getString(R.string.st_Dano)+":\n"+
							(rb_V1.isChecked() ?
									getString(R.string.rb_HM_V_1) :
									getString(R.string.rb_HM_V_2))
									+".\n"+
							"H рел. мин. = "+etRmin.getText().toString()+F.getH(this)+".\n"+
							"H рел. мах. = "+etRmax.getText().toString()+F.getH(this)+".\n"+
							"dH преп. = "+etPr.getText().toString()+F.getH(this)+".\n"+
							"to = "+ett0.getText().toString()+"°"+F.getT()+".\n"+
							"\n"+getString(R.string.st_Resh)+":\n";					
					// An empty or non-numeric field makes Double.valueOf throw, and the catch
					// appends the error text to the header already in st.
					Hr1=F.toH(Double.valueOf(etRmin.getText().toString()),F.getH(this),"м");
					Hr2=F.toH(Double.valueOf(etRmax.getText().toString()),F.getH(this),"м");
					HPr=F.toH(Double.valueOf(etPr.getText().toString()),F.getH(this),"м");
					t0=F.toT(Double.valueOf(ett0.getText().toString()), F.getT(),"C");
					// The relief span sets the terrain label. Under 200 with a maximum below 1000
					// is plain, 200 to under 500 with a maximum below 1000 is hilly, and a span of
					// 500 or more or a maximum above 999 is mountainous.
					h=Hr2-Hr1;										
					st+="Местность - ";
					if (h<200 && Hr2<1000) {st+="равнинная.";}
					if (h>=200 && h<500 && Hr2<1000) {st+="холмистая.";}
					if (h>=500 || Hr2>999) {st+="горная.";}
					// Base height is 600 in mountains where the maximum is above 2000, and 300 for
					// other mountains. Elsewhere it is 100 or 200, depending on whether the first
					// variant button is checked.
					if (h>=500 || Hr2>999){					
						if (Hr2>2000){ h=600; }else { h=300; }}else{
							if (rb_V1.isChecked()){ h=100*1; }else { h=100*2; }}					
					st+="\nН ист. без. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);
					h=h+Hr2+HPr;
					st+=".\nН испр. = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);
					// Hr1 is reused here for the temperature correction, which is not rounded. For
					// example, plains with the first variant, Hr2=250, HPr=30 and t0=-15 give
					// h=380, a correction of -38 and a result of 418.
					Hr1=(t0-15)/300*h;
					st+=".\ndНt = "+Math.round(F.toH(Hr1,"м",F.getH(this)))+F.getH(this);
					h=h-Hr1;
					st+=".\nН мин. без. м-та = "+Math.round(F.toH(h,"м",F.getH(this)))+F.getH(this);
					// Each loop steps i by 20 until F.FL(i) is at least the rounded height, and i
					// keeps the first level found. Starting from 10 gives the odd levels for
					// courses 0°-179°, and starting from 20 gives the even ones for 180°-359°.
					int i, i1=(int) Math.round(h);
					for (i=10; F.FL(i)<i1; i+=20){}
					st+=".\nН полета (0°-179°) => FL"+(i)+" ("+F.FL(i)+"м)";
					for (i=20; F.FL(i)<i1; i+=20){}
					st+=".\nН полета (180°-359°) => FL"+(i)+" ("+F.FL(i)+"м).";
					
				}catch(Exception e){st+=getString(R.string.ras_msg_Err);}
				intent = new Intent(this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_H_Hm));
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
		setContentView(R.layout.ras_hbez_m);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 setTitle(R.string.menu_H_Hm);
		 rb_V1=(RadioButton) findViewById(R.id.rb_V_1);
		 rb_V1.setChecked(true);
		 etRmin=(EditText) findViewById(R.id.etHM_Rmin);
		 etRmax=(EditText) findViewById(R.id.etHM_Rmax);
		 etPr=(EditText) findViewById(R.id.etHM_Pr);
		 ett0=(EditText) findViewById(R.id.etHM_to);
		 tvRmin=(TextView) findViewById(R.id.tv_HM_Rmin);
		 tvRmax=(TextView) findViewById(R.id.tv_HM_Rmax);
		 tvPr=(TextView) findViewById(R.id.tv_HM_Pr);
		 tvt0=(TextView) findViewById(R.id.tv_HM_to);
	 }
    
    @Override
	 protected void onResume(){
	   super.onResume();    
	   // Read again on every resume, so the suffixes follow the current settings after returning
	   // from the Options screen.
	   tvRmin.setText(getString(R.string.st_tv_HM_Rmin).concat(", ".concat(F.getH(this))));
	   tvRmax.setText(getString(R.string.st_tv_HM_Rmax).concat(", ").concat(F.getH(this)));
	   tvPr.setText(getString(R.string.st_tv_HM_Pr).concat(", ").concat(F.getH(this)));
	   tvt0.setText(getString(R.string.st_tv_HM_to).concat(", ").concat(F.getT()).concat("°"));
	 } 
}
