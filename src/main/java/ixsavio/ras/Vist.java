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
 * True airspeed calculator: from indicated airspeed, instrument correction, height and air
 * temperature at that height. The report goes to Rez; when started with Mode "Get" the true
 * airspeed is returned to the caller as the "Vist" extra, in the user's speed unit.
 */
public class Vist extends Activity {
	EditText etVpr, etdV, etH, etT;
	TextView tvVpr, tvdV, tvH, tvT;
	String st, Mode;
	Intent intent;

	// Стандартная атмосфера
	static final double Po = 101325d;        // давление на уровне моря, Па
	static final double To = 288.15d;        // температура на уровне моря, K
	static final double ao = 340.294d;       // скорость звука на уровне моря, м/с
	static final double Rv = 287.05287d;     // газовая постоянная воздуха, Дж/(кг·K)
	static final double Htr = 11000d;        // высота тропопаузы, м
	static final double Ptr = 22632.06d;     // давление на тропопаузе, Па

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_calc:
			// Declared outside the try so the Get branch below can return it.
			double V = 0;
			try {
				st = getString(R.string.st_Dano) + ":\n" + getString(R.string.st_Vpr) + " = " + etVpr.getText().toString() + F.getV(this);
				// The correction appears in the report only when entered. An empty field is later
				// taken as 0.
				if (etdV.getText().toString().length() > 0) st += ".\ndV = " + etdV.getText().toString() + F.getV(this);
				st += ".\nH = " + etH.getText().toString() + F.getH(this);
				st += ".\nt = " + etT.getText().toString() + "°" + F.getT();
				st += ".\n\n" + getString(R.string.st_Resh) + ":\n";

				// Пустая поправка считается нулевой
				int dV = etdV.getText().toString().length() > 0
						? (int) Math.round(F.toV(Double.parseDouble(etdV.getText().toString()), F.getV(this), "км/ч")) : 0;
				// dV was rounded to whole km/h above because TAS takes an int, so 12.6 km/h
				// becomes 13. V, H and T go in as m/s, m and K.
				V = F.toV(Double.parseDouble(etVpr.getText().toString()), F.getV(this), "м/с");
				double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
				double T = F.toT(Double.parseDouble(etT.getText().toString()), F.getT(), "K");

				StringBuilder sb = new StringBuilder();
				// Настройка dVsj "0" - учитывать сжимаемость воздуха
				V = TAS(V, H, T, dV, !IxsaVio.Options.getString("dVsj", "0").contains("0"), sb);
				st += sb.toString() + getString(R.string.st_Vist) + " = " + Math.round(F.toV(V, "м/с", F.getV(this))) + F.getV(this) + ".";
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
				// After a failure the Get branch returns "0".
				V = 0;
			}

			// Mode is set in onCreate. With "Get", the report text is dropped and the result goes
			// back to the caller instead of to Rez.
			if (Mode.contains("Get")) {
				// Возврат Vист вызвавшему расчету в единицах пользователя
				intent = new Intent();
				// The result is sent as a rounded string in the user's speed unit.
				intent.putExtra("Vist", String.valueOf(Math.round(F.toV(V, "м/с", F.getV(this)))));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent(this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_Navig_TAS));
				intent.putExtra("Rez", st);
				startActivity(intent);
			}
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
		setContentView(R.layout.ras_v_ist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Navig_TAS);

		// Без extras (или без Mode) - обычный расчет с выводом в Rez
		try {Mode = getIntent().getExtras().getString("Mode", "");}
		catch (Exception e) {Mode = "";}

		etVpr = (EditText) findViewById(R.id.et_Vpr);
		etdV = (EditText) findViewById(R.id.et_dV);
		etH = (EditText) findViewById(R.id.et_H);
		etT = (EditText) findViewById(R.id.et_T);

		tvVpr = (TextView) findViewById(R.id.tv_Vpr);
		tvdV = (TextView) findViewById(R.id.tv_dV);
		tvH = (TextView) findViewById(R.id.tv_H);
		tvT = (TextView) findViewById(R.id.tv_T);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Единицы могли измениться в настройках
		tvVpr.setText(getString(R.string.st_tvVist_V).concat(", ").concat(F.getV(this)));
		tvdV.setText(getString(R.string.st_tvVist_dV).concat(", ").concat(F.getV(this)));
		tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
		tvT.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
	}

	/**
	 * Истинная скорость по приборной.
	 * V    - приборная скорость, м/с;
	 * H    - высота, м (давление на ней берется по стандартной атмосфере);
	 * T    - температура воздуха на высоте, K;
	 * dV   - инструментальная поправка, км/ч (прибавляется к приборной);
	 * noSj - true: без поправки на сжимаемость воздуха (только по плотности);
	 * sb   - если не null, в него дописывается ход решения.
	 * Возвращает истинную скорость, м/с.
	 */
	public static double TAS(double V, double H, double T, int dV, boolean noSj, StringBuilder sb) {
		// The correction goes from km/h to m/s, so 18 km/h adds 5 m/s.
		V += dV / 3.6d;
		// Давление на высоте по стандартной атмосфере
		double P = H <= Htr ? Po * Math.pow(1d - 0.0065d * H / To, -F.sP)
				: Ptr * Math.exp(-F.G * (H - Htr) / (Rv * 216.65d));
		double Vi;
		// Pressure follows the standard atmosphere for H, but density and speed of sound use the
		// entered T.
		if (noSj) {
			// Только по плотности: Vи = V·√(ρo/ρ), ρ = P/(R·T)
			Vi = V * Math.sqrt(Po * T / (P * To));
			if (sb != null) sb.append("ρ/ρo = ").append(F.RoundToStr(P * To / (Po * T), 1000)).append(".\n");
		} else {
			// С учетом сжимаемости: скоростной напор по приборной скорости у земли,
			// число М на высоте и скорость звука при температуре T
			double q = Po * (Math.pow(1d + 0.2d * (V / ao) * (V / ao), 3.5d) - 1d);
			// This inverts the same relation at pressure P (2/7 = 1/3.5). It is the subsonic form,
			// and nothing limits M to below 1.
			double M = Math.sqrt(5d * (Math.pow(q / P + 1d, 2d / 7d) - 1d));
			// Speed of sound is √(γRT). At 288.15 K this is about 340.3 m/s, so at sea level in
			// standard air Vi equals V.
			Vi = M * Math.sqrt(1.4d * Rv * T);
			if (sb != null) sb.append("M = ").append(F.RoundToStr(M, 1000)).append(".\n");
		}
		return Vi;
	}
}
