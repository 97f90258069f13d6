/*
 * Computes wind from magnetic heading, drift angle, true airspeed and ground speed. The calc menu
 * item echoes the four fields into st, derives the track as heading plus drift, and passes
 * everything to F.getVet_W. It then appends the track, dU, wind direction and wind speed before
 * opening Rez. onCreate must run first to bind the fields, and onResume refreshes their labels.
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

/**
 * Ветер по ДИСС: по магнитному курсу, углу сноса, истинной и путевой скорости. Расчет тот же, что у
 * frag_Dialog_Vet_DISS (F.getVet_W), но все данные вводятся. Углы магнитные. Отчет - в Rez.
 */
public class Vet_DISS extends Activity {
	/**
	 * These are the heading, drift, airspeed and ground-speed fields; they are read only when calc
	 * is pressed.
	 */
	EditText etMK, etUS, etV, etW;
	TextView tvMK, tvUS, tvV, tvW;
	String st;
	Intent intent;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_calc:
			try {
				// The input is echoed before parsing, so a failed parse still leaves the entered
				// values in the report.
				st = getString(R.string.st_Dano) + ":\n"
						+ getString(R.string.MK) + " = " + etMK.getText().toString() + "°.\n"
						+ getString(R.string.st_USf) + " = " + etUS.getText().toString() + "°.\n"
						+ getString(R.string.st_Vist) + " = " + etV.getText().toString() + F.getV(this) + ".\n"
						+ getString(R.string.GPS_W) + " = " + etW.getText().toString() + F.getV(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				double MK = Double.parseDouble(etMK.getText().toString());
				// Drift is added as entered, so a negative value lowers the track: MK 90 with US
				// -5 gives 85 before F.to360.
				double MPU = F.to360(MK + Double.parseDouble(etUS.getText().toString()));
				// Both speeds go through F.toV with "км/ч" as the target, the same unit later
				// passed back when dU and U are formatted.
				double V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "км/ч");
				double W = F.toV(Double.parseDouble(etW.getText().toString()), F.getV(this), "км/ч");
				// Как в frag_Dialog_Vet_DISS: истинная скорость на месте GS, путевая - на месте AirSpeed
				double[] vet = F.getVet_W(MK, MPU, V, W);
				// MPU is printed as computed here and vet[0] is not used; indexes 1, 2 and 3 give
				// dU, the wind direction in the "нав" convention and the wind speed.
				st += getString(R.string.MPU) + " = " + Math.round(MPU) + "°.\n"
						+ "dU = " + Math.round(F.toV(vet[1], "км/ч", F.getV(this))) + F.getV(this) + ".\n"
						+ getString(R.string.st_Wind) + " = " + Math.round(F.toVeter(vet[2], "нав", F.getVeter(this))) + "°" + F.getVeter(this) + ".\n"
						+ "U = " + Math.round(F.toU(vet[3], "км/ч", F.getU(this))) + F.getU(this) + ".";
			} catch (Exception e) {
				// Any parse error or exception from F lands here and appends the error text to
				// whatever part of st was already built.
				st += getString(R.string.ras_msg_Err);
			}
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Navig_DISS));
			intent.putExtra("Rez", st);
			startActivity(intent);
			return true;
		case R.id.menu_opt:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case R.id.menu_back:
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout inflates with it; the screen is dark unless the
		// option is false.
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_vet_diss);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Navig_DISS);

		etMK = (EditText) findViewById(R.id.etDISS_MK);
		etUS = (EditText) findViewById(R.id.etDISS_US);
		etV = (EditText) findViewById(R.id.etDISS_V);
		etW = (EditText) findViewById(R.id.etDISS_W);

		tvMK = (TextView) findViewById(R.id.tv_VetDISS_MK);
		tvUS = (TextView) findViewById(R.id.tv_VetDISS_US);
		tvV = (TextView) findViewById(R.id.tv_VetDISS_V);
		tvW = (TextView) findViewById(R.id.tv_VetDISS_W);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvMK.setText(getString(R.string.MK).concat(", °"));
		tvUS.setText(getString(R.string.st_USf).concat(", °"));
		// Rebuilt on each resume, so F.getV is read again after returning from Options.
		tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
		tvW.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
	}
}
