/*
 * Turns the values entered on its form into a text report for a canopy-descent drop and passes it
 * to the Rez activity for display. The options menu drives everything. Its calculate item reads
 * the fields, converts them with F helpers, and builds a given-data header plus solution lines in
 * the st field. It then starts Rez with that text, while the other items open Options or close the
 * screen. onCreate binds the views once, and onResume relabels the unit captions each time the
 * screen returns.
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

public class Des_Gr extends Activity {

	/**
	 * Ids count from Menu.FIRST and skip +1, matching the values Des_Par uses, where +1 is its
	 * extra W item.
	 */
	private static final int MENU_RAS = Menu.FIRST;
	private static final int MENU_OPT = MENU_RAS + 2;
	private static final int MENU_BACK = MENU_RAS + 3;
	
	EditText etH,etHp,etAo,etVy,etMPU,etVet,etU;
	TextView tvH,tvdH,tvAo,tvVet,tvU;
	Intent intent;
	String st;
	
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
		case (MENU_RAS):
			try  {
				// Empty wind and U fields are written back into the form as "0", so only these two
				// are optional. Any other empty field makes parseDouble throw into the catch
				// below.
				if (etVet.getText().toString().length() < 1) {etVet.setText("0");}
				if (etU.getText().toString().length() < 1) {etU.setText("0");}
				// The header is built before any parsing, so after a failure the report still
				// shows the raw input followed by the error string.
				st = getString(R.string.st_Dano) + ":" 
					+ "\nH дес. = " + etH.getText().toString() + F.getH(this) + "."
					+ "\ndH св.пад.+стаб.+нап. = " + etHp.getText().toString() + F.getH(this) + "."
					+ "\nШтилевой относ (Ао) = " + etAo.getText().toString() + F.getH(this) + "."
					+ "\nVy снижения под куполом = "	+ etVy.getText().toString() + "м/с."
					+ "\nЗБМПУ = " + etMPU.getText().toString() + "°."
					+ "\nВетер средний = " + etVet.getText().toString() + "°" + F.getVeter(this) + "."
					+ "\nU средняя = " + etU.getText().toString() + F.getU(this)
					+ ".\n\n" + getString(R.string.st_Resh) + ":\n";
				
				// Lengths go through F.toH from the chosen unit to "м", and wind and U are
				// converted to "нав" and "км/ч"; vy and MPU are used as typed.
				double dH = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
				double dHp = F.toH(Double.parseDouble(etHp.getText().toString()), F.getH(this), "м");
				double Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(this), "м");
				double vy = Double.parseDouble(etVy.getText().toString());
				double MPU = Double.parseDouble(etMPU.getText().toString());
				double vet = F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "нав");
				double U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "км/ч");				
				
				// Example: dH 1000, dHp 200, vy 5 and U 18 give hpu 800, a time of 160 s and z =
				// 18 * 800 / 5 / 3.6 = 800, where 3.6 turns km/h into m/s. A vy of 0 throws
				// nothing: the quotient is infinite or NaN, which Math.round makes Long.MAX_VALUE
				// or 0.
				double hpu = dH - dHp;
				st += "Н сниж. под куполом = "
					+ Math.round(F.toH(hpu, "м", F.getH(this))) + F.getH(this);				
				st += ".\nt сниж. под куполом = "
					+ Math.round(hpu / vy);				
				double z = U * hpu / vy / 3.6;
				st += "сек.\nZ боковое = "
					+ Math.round(F.toH(z, "м", F.getH(this))) + F.getH(this);				
				double dr = vet - MPU;
				double tc = F.to360(vet + 180);
				st += ".\nТНС = " + F.RoundToStr(tc,10) + "°/"
					+ Math.round(F.toH(z, "м", F.getH(this))) + F.getH(this);									
				// skos is the part of z across the MPU line and perel the part along it plus Ao. s
				// is the third side of the triangle whose sides z and Ao meet at angle tc - MPU.
				double skos = z * Math.sin(Math.toRadians(dr));			
				double z2 = z * z;
				double ao2 = Ao * Ao; 				
				double s = Math.sqrt(z2 + ao2 - 2 * z * Ao * Math.cos(Math.toRadians(tc-MPU)));
				double ugol;
				// The guard keeps the division inside acos off zero. ugol is the triangle's angle
				// between s and z, signed by skos, so a skos of exactly 0 also yields 0.
				if (z != 0 && s != 0)
					ugol = Math.toDegrees(Math.acos((s*s + z2 - ao2) / 2 / z / s)) * Math.signum(skos);
				else 
					ugol = 0;
				double tc2 = F.to360(tc - ugol);
				st += ".\nТНВ = " + F.RoundToStr(tc2, 10) + "°/"
					+ Math.round(F.toH(s, "м", F.getH(this))) + F.getH(this);				

				// A positive skos picks the first word, and zero or negative picks the second;
				// perel below works the same way, and both print absolute values.
				st += ".\nБросаем " + (skos > 0 ? "левее " : "правее ") 
					+ Math.round(F.toH(Math.abs(skos), "м", F.getH(this)))
					+ F.getH(this) + ", ";
				double perel = z * Math.cos(Math.toRadians(dr)) +  Ao;
				st += "c " + (perel > 0 ? "недолетом " : "перелетом ") 
					+ Math.round(F.toH(Math.abs(perel), "м", F.getH(this)))
					+ F.getH(this) + ", от желаемой точки приземления парашютиста.";					
			} catch (Exception e) {st+=getString(R.string.ras_msg_Err);}
			// Rez is started even after an error, always with a Title and the Rez text.
			intent = new Intent(this,Rez.class);			
			intent.putExtra("Title", getString(R.string.menu_Spec_ParG));
			intent.putExtra("Rez", st);
			startActivity(intent);		
			return true;
		case (MENU_OPT):
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case (MENU_BACK):
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate to take effect. IxsaVio.Options must already be
		// set, and the dark theme applies unless the stored flag is false.
		SharedPreferences prefs = IxsaVio.Options;
		if (prefs.getBoolean("DarkTheme", true))
			this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_des_gr);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Spec_ParG);
		etH = (EditText)findViewById(R.id.etDGr_H);
		etHp = (EditText)findViewById(R.id.etDGr_HPad);
		etAo = (EditText)findViewById(R.id.etDGr_Ao);
		etVy = (EditText)findViewById(R.id.etDGr_Vy);
		etMPU = (EditText)findViewById(R.id.etDGr_MPU);
		etVet = (EditText)findViewById(R.id.etDGr_Vet);
		etU = (EditText)findViewById(R.id.etDGr_U);
		tvH = (TextView)findViewById(R.id.tv_DGr_H);
		tvdH = (TextView)findViewById(R.id.tv_DGr_HPad);
		tvAo = (TextView)findViewById(R.id.tv_DGr_Ao);
		tvVet = (TextView)findViewById(R.id.tv_DGr_Vet);
		tvU = (TextView)findViewById(R.id.tv_DGr_U);
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Captions are rebuilt on every resume so a unit changed in Options shows once the user
		// returns.
		tvH.setText(getString(R.string.st_tv_Des_H).concat(", ").concat(F.getH(this)));
		tvVet.setText(getString(R.string.st_tv_Des_Vet).concat(", ").concat(F.getVeter(this)));
		tvU.setText(getString(R.string.st_tv_Des_U).concat(", ").concat(F.getU(this)));
		tvdH.setText(getString(R.string.st_tv_Des_HPad).concat(", ").concat(F.getH(this)));
		tvAo.setText(getString(R.string.st_tv_Des_Ao).concat(", ").concat(F.getH(this)));
	}
}
