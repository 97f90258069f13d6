/*
 * Computes a drop solution from height, W, stabilisation time, course and wind, writes it as text
 * and shows it through the Rez activity. Unlike Des_Gr, it derives the still-air drift Ao and the
 * canopy height from its inputs rather than taking them as entries. The later drift and triangle
 * steps are the same as in Des_Gr. An extra menu item fetches W from the NTS activity: the result
 * comes back through onActivityResult, which writes it into the W field before the next
 * calculation.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Des_Par extends Activity {

	private static final int MENU_RAS = Menu.FIRST;
	/**
	 * This id doubles as the request code for NTS, and onActivityResult checks for it.
	 */
	private static final int MENU_GET_W = MENU_RAS + 1;
	private static final int MENU_OPT = MENU_RAS + 2;
	private static final int MENU_BACK = MENU_RAS + 3;
	
	EditText etH,etW,ett,etMPU,etVet,etU;
	TextView tvH,tvW,tvVet,tvU;
	Intent intent;
	String st;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
		menu.add(0, MENU_GET_W, 0, "Получить W");
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (MENU_RAS):
			try  {
				if (etVet.getText().toString().length() < 1) {etVet.setText("0");}
				if (etU.getText().toString().length() < 1) {etU.setText("0");}
				// An empty stabilisation time also becomes "0". With tStab 0, Ao is scaled by
				// 0.25, and 50 is subtracted from the height.
				if (ett.getText().toString().length() < 1) {ett.setText("0");}
				st = getString(R.string.st_Dano) + ":" 
					+ "\nH дес. =" + etH.getText().toString() + F.getH(this) + "."
					+ "\nW дес. = " + etW.getText().toString() + F.getV(this) + "."
					+ "\nЗБМПУ = " + etMPU.getText().toString() + "°."
					+ "\nВетер средний = " + etVet.getText().toString() + "°" + F.getVeter(this) + "."
					+ "\nU средняя = " + etU.getText().toString() + F.getU(this) 
					+ ".\nt стаб. = " + ett.getText().toString() 
					+ "сек.\n\n" + getString(R.string.st_Resh) + ":\n";
				
				double dH = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
				// W is converted to "км/ч" and subtracted from 420; only that difference, dW,
				// enters the Ao formula.
				double dW = 420. - F.toV(Double.parseDouble(etW.getText().toString()), F.getV(this), "км/ч");
				double MPU = Double.parseDouble(etMPU.getText().toString());
				double vet = F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "нав");
				double U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "км/ч");
				double tStab = Double.parseDouble(ett.getText().toString());
				
				// The last factor grows with stabilisation time: 0.25 at tStab 0 and 0.55 at tStab
				// 2. A negative product under the square root, from a negative height, gives NaN,
				// not an exception.
				double Ao = (208 - dW * dW / 848 + Math.sqrt(2.7 * dH)) * (0.15 * tStab + 0.25);
				st += "Штилевой относ (Ao) = "
					+ Math.round(F.toH(Ao, "м", F.getH(this)))
					+ F.getH(this);				
				// Example: dH 1000 and tStab 2 give Hpu = 1000 - (50 + 70) = 880 and a time of 880
				// / 5 = 176 s.
				double Hpu = dH - (50 + 35 * tStab);
				st += ".\nН сниж. под куполом = "
					+ Math.round(F.toH(Hpu, "м", F.getH(this))) + F.getH(this);				
				st += ".\nt сниж. под куполом = "
					+ Math.round(Hpu / 5.);				
				// Descent speed is fixed at 5 m/s here, and 18 is 5 * 3.6. So U 18 km/h with Hpu
				// 880 gives z = 18 * 880 / 18 = 880.
				double z = U * Hpu / 18;
				st += "сек.\nZ боковое = "
					+ Math.round(F.toH(z, "м", F.getH(this))) + F.getH(this);				
				double dr = vet - MPU;
				double tc = F.to360(vet + 180);
				st += ".\nТНС = " + F.RoundToStr(tc,10) + "°/"
					+ Math.round(F.toH(z, "м", F.getH(this))) + F.getH(this);									
				double skos = z * Math.sin(Math.toRadians(dr));			
				double z2 = z * z;
				double ao2 = Ao * Ao; 				
				// Same law-of-cosines step as in Des_Gr: s is the side opposite the angle tc - MPU
				// between z and Ao.
				double s = Math.sqrt(z2 + ao2 - 2 * z * Ao * Math.cos(Math.toRadians(tc-MPU)));
				double ugol;
				// Avoids dividing by zero inside acos. A zero skos gives a zero ugol through
				// signum.
				if (z != 0 && s != 0)
					ugol = Math.toDegrees(Math.acos((s*s + z2 - ao2) / 2 / z / s)) * Math.signum(skos);
				else 
					ugol = 0;
				double tc2 = F.to360(tc - ugol);
				st += ".\nТНВ = " + F.RoundToStr(tc2, 10) + "°/"
					+ Math.round(F.toH(s, "м", F.getH(this))) + F.getH(this);				

				st += ".\nБросаем " + (skos > 0 ? "левее " : "правее ") 
					+ Math.round(F.toH(Math.abs(skos), "м", F.getH(this)))
					+ F.getH(this) + ", ";
				double perel = z * Math.cos(Math.toRadians(dr)) +  Ao;
				st += "c " + (perel > 0 ? "недолетом " : "перелетом ") 
					+ Math.round(F.toH(Math.abs(perel), "м", F.getH(this)))
					+ F.getH(this) + ", от желаемой точки приземления парашютиста.";					
			} catch (Exception e) {st+=getString(R.string.ras_msg_Err);}
			// The report is shown even when parsing failed, with the error string appended to
			// whatever st already holds.
			intent = new Intent(this,Rez.class);			
			intent.putExtra("Title", getString(R.string.menu_Spec_ParP));
			intent.putExtra("Rez", st);
			startActivity(intent);		
			return true;
		case (MENU_OPT):
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case (MENU_BACK):
			finish();
			return true;
		case (MENU_GET_W):
			// NTS is asked for W through the "Mode" extra, and the reply is handled in
			// onActivityResult.
			intent = new Intent(this,NTS.class);		
			intent.putExtra("Mode", "W");
			startActivityForResult(intent, MENU_GET_W);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = IxsaVio.Options;
		if (prefs.getBoolean("DarkTheme", true))
			this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_des_par);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Spec_ParP);
		etH = (EditText)findViewById(R.id.etDPar_H);
		etW = (EditText)findViewById(R.id.etDPar_W);
		etMPU = (EditText)findViewById(R.id.etDPar_MPU);
		etVet = (EditText)findViewById(R.id.etDPar_Vet);
		etU = (EditText)findViewById(R.id.etDPar_U);
		ett = (EditText)findViewById(R.id.etDPar_t);
		tvH = (TextView)findViewById(R.id.tv_DPar_H);
		tvW = (TextView)findViewById(R.id.tv_DPar_W);
		tvVet = (TextView)findViewById(R.id.tv_DPar_Vet);
		tvU = (TextView)findViewById(R.id.tv_DPar_U);
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Refreshed on each resume, so units changed in Options appear after returning from it.
		tvH.setText(getString(R.string.st_tv_Des_H).concat(", ").concat(F.getH(this)));
		tvW.setText(getString(R.string.st_tv_Des_W).concat(", ").concat(F.getV(this)));
		tvVet.setText(getString(R.string.st_tv_Des_Vet).concat(", ").concat(F.getVeter(this)));
		tvU.setText(getString(R.string.st_tv_Des_U).concat(", ").concat(F.getU(this)));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MENU_GET_W && resultCode == RESULT_OK) {
			// The shared st field is reused as scratch here. It is rebuilt from scratch on the
			// next calculation, so the earlier report text is not needed.
			st = data.getStringExtra("W");
			etW.setText(st);
		}
	}
}
