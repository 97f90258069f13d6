/*
 * Android screen that turns a group's size, its starting and target intervals, the leader's speed,
 * the followers' extra speed and the acceleration and deceleration times into a text report. The
 * report holds a time for each follower and one final distance. onCreate binds the input fields,
 * and onResume refreshes the speed-unit labels from the current settings. The options menu either
 * runs the calculation and hands the report to Rez under the keys "Title" and "Rez", opens
 * Options, or closes the screen.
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

public class BPdog extends Activity {
	
	/**
	 * The inputs are read as text on every calculation, so these fields are the only input state.
	 */
	EditText etN, etTo, etTbp, etTr, etTt, etV, etdV;
	TextView tvV, tvdV;
	Intent intent;
	String st;
	int i, n;
	/**
	 * t is a field, so it keeps its last value between calculations; when n is below 2 the loop is
	 * skipped and t is not reassigned.
	 */
	double tbp, trt, t, t0, V, dV;
	
	private static final int MENU_RAS = 1;
	private static final int MENU_OPT = 2;
	private static final int MENU_BACK = 3;
	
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
		switch (item.getItemId()) {
	    case MENU_RAS:
	    	try { 
		 	// Empty acceleration and deceleration times are written back as "0", so both the
		 	// report text and parseTime see a number.
		 	if(etTr.getText().toString().length()==0) etTr.setText("0");
		 	if(etTt.getText().toString().length()==0) etTt.setText("0");
		 	st=getString(R.string.st_Dano)+":\n"+
		 		"Кол-во самолетов = "+etN.getText().toString()+".\n"+
		 		"Начальный интервал = "+etTo.getText().toString()+".\n"+
		 		"Интервал БП = "+etTbp.getText().toString()+".\n"+
		 		"Скорость ведущего = "+etV.getText().toString()+F.getV(BPdog.this)+".\n"+
		 		"+dV ведомых = "+etdV.getText().toString()+F.getV(BPdog.this)+".\n"+
		 		"Время разгона = "+etTr.getText().toString()+".\n"+
 				"Время торможения = "+etTt.getText().toString()+".\n"+
 				"\n"+getString(R.string.st_Resh)+":\n";
			// trt is the mean of the acceleration and deceleration times; for example, 20 and 10
			// give 15.
			trt=(F.parseTime(etTr.getText().toString())+F.parseTime(etTt.getText().toString()))/2;
			n=Integer.parseInt(etN.getText().toString());
			t0=F.parseTime(etTo.getText().toString());
			tbp=F.parseTime(etTbp.getText().toString());
			// Both speeds are converted from the user's unit to km/h, so V/dV is a ratio that does
			// not depend on the unit.
			V=F.toV(Double.parseDouble(etV.getText().toString()), F.getV(BPdog.this), "км/ч");
			dV=F.toV(Double.parseDouble(etdV.getText().toString()), F.getV(BPdog.this), "км/ч");
			st=st+"1-й самолет: Ведущий\n";
			i=2;
			// Followers are numbered 2 to n, and each gets t = trt + (V/dV)·(i−1)·(t0−tbp). For
			// example, with t0=2, tbp=1, V=600, dV=60 and trt=0, follower 2 gets 10 and follower 3
			// gets 20.
			while (i<n+1) {
			    t=trt+V/dV*((i-1)*t0-(i-1)*tbp);
			    st=st+i+"-й самолет: t\u0441\u043C="+F.TimeToStr(t,3)+"\n";
			    i+=1;
			}
			 // Only the last follower's time is multiplied by V, and toS converts the result from
			 // "км".
			 t=t*V;
			 st=st+"S постр. БП = "+F.Round(F.toS(t, "км", F.getS(BPdog.this)),1000)+
			 F.getS(BPdog.this)+".";
		 	// The note is added only when the two times sum to zero.
		 	if(trt==0) st=st+"\nРасчет не учитывает время на разгон/торможение.";
		 	} catch (Exception e) {st=st+getString(R.string.ras_msg_Err);}
	    	intent=new Intent(this, Rez.class);
	    	intent.putExtra("Title", getString(R.string.menu_Spec_BPdog));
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
	
	public void onCreate(Bundle savedInstanceState) {
		//set dark theme
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_bp_dog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Spec_BPdog); 
		etN = (EditText)findViewById(R.id.etBPdog_n); //EditText
		etTo = (EditText)findViewById(R.id.etBPdog_To); 
		etTbp = (EditText)findViewById(R.id.etBPdog_Tbp); 
		etV = (EditText)findViewById(R.id.etBPdog_V); 
		etdV = (EditText)findViewById(R.id.etBPdog_dV); 
		etTr = (EditText)findViewById(R.id.etBPdog_Tr); 
		etTt = (EditText)findViewById(R.id.etBPdog_Tt);
		tvV = (TextView)findViewById(R.id.tv_BPdog_V); 
		tvdV = (TextView)findViewById(R.id.tv_BPdog_dV);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The labels are reset on every resume, so a unit changed in Options shows after
		// returning.
		tvV.setText(getString(R.string.st_tv_BP_V).concat(", ").concat(F.getV(BPdog.this)));
		tvdV.setText(getString(R.string.st_tv_BP_dV).concat(", ").concat(F.getV(BPdog.this)));
	}
}
