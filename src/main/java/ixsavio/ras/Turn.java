/*
 * Reads speed, bank and turn angle and converts them to m/s and radians. The calc item reports
 * radius, rate of turn in degrees per second, load factor, turn time and, for turns under 180°,
 * the lead distance, and opens Rez with it. Any parse error appends the error text, and Rez still
 * opens.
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
 * Разворот на заданный угол с заданным креном: радиус, угловая скорость и перегрузка (формулы
 * Zmey и Krug), время разворота и ЛУР = R·tg(УР/2) (как ROUTE). Отчет - в Rez.
 */
public class Turn extends Activity {
	EditText etV, etK, etUR;
	TextView tvV, tvK, tvUR;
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
				st = getString(R.string.st_Dano) + ":\n"
						+ "V = " + etV.getText().toString() + F.getV(this) + ".\n"
						+ getString(R.string.st_tvTurn_K) + ": " + etK.getText().toString() + ".\n"
						+ getString(R.string.st_tvTurn_UR) + ": " + etUR.getText().toString() + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				// скорость в м/с, углы в радианах
				double V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "м/с");
				// tan K gives the radius below and 1/cos K gives the load factor.
				double K = Math.toRadians(Double.parseDouble(etK.getText().toString()));
				double UR = Math.toRadians(Double.parseDouble(etUR.getText().toString()));
				// радиус в м
				double r = V * V / F.G / Math.tan(K);
				// угловая скорость в рад/с
				double w = V / r;
				// Example: at 45° bank, tan K = 1, so r = V²/G and the load factor is about 1.41.
				// The turn time is UR/ω seconds, divided by 3600 because F.TimeToStr takes hours.
				// For UR = 90° that is π·r/(2V), and the lead distance r·tan 45° equals r.
				st += "R = " + F.Round(F.toS(r, "м", F.getS(this)), 1000) + F.getS(this)
						+ ".\nω = " + F.Round(Math.toDegrees(w), 10) + "°/" + getString(R.string.st_sek)
						+ ".\nny = " + F.Round(1 / Math.cos(K), 100) + "g"
						+ ".\nt = " + F.TimeToStr(UR / w / 3600, 3);
				// на 180° и больше упреждения нет
				if (UR < Math.PI)
					st += ".\n" + getString(R.string.st_LUR) + " = " + F.Round(F.toS(r * Math.tan(UR / 2), "м", F.getS(this)), 1000) + F.getS(this);
				st += ".";
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
			}
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Manevr_Turn));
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
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_turn);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Manevr_Turn);

		etV = (EditText) findViewById(R.id.etTurn_V);
		etK = (EditText) findViewById(R.id.etTurn_K);
		etUR = (EditText) findViewById(R.id.etTurn_UR);

		tvV = (TextView) findViewById(R.id.tv_Turn_V);
		tvK = (TextView) findViewById(R.id.tv_Turn_K);
		tvUR = (TextView) findViewById(R.id.tv_Turn_UR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are refreshed on every resume, so the speed unit follows a change made in
		// Options.
		tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
		tvK.setText(R.string.st_tvTurn_K);
		tvUR.setText(R.string.st_tvTurn_UR);
	}
}
