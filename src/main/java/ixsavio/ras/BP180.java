/*
 * Reads the number of aircraft, the starting and final intervals and the speed. The calc item
 * builds a report of the given data and then, for each aircraft from the second on, its turn time
 * and lead distance, and opens Rez with it. A parse failure appends the error text to whatever was
 * built so far, and Rez is opened in either case.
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
 * Построение боевого порядка разворотом на 180°: колонна с интервалом To сокращает его до Tbp.
 * Ведомый, начавший разворот раньше точки разворота ведущего на dt, не пролетает dt туда и dt
 * обратно, то есть сближается со скоростью 2V вместо dV у BPdog:
 * dt = V/(2V)·((i-1)·To - (i-1)·Tbp). Отчет - в Rez.
 */
public class BP180 extends Activity {
	EditText etN, etTo, etTbp, etV;
	TextView tvN, tvTo, tvTbp, tvV;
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
						+ getString(R.string.st_tv_BP_n) + " = " + etN.getText().toString() + ".\n"
						+ getString(R.string.st_tv_BP_To) + " = " + etTo.getText().toString() + ".\n"
						+ getString(R.string.st_tv_BP_Tbp) + " = " + etTbp.getText().toString() + ".\n"
						+ getString(R.string.st_tv_BP_V) + " = " + etV.getText().toString() + F.getV(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n" + getString(R.string.st_BP180_Info) + "\n";

				// With n below 2 the loop does not run, and the report holds only the given data
				// and the method text.
				int n = Integer.parseInt(etN.getText().toString());
				// интервалы в часах, скорость в км/ч
				double t0 = time(etTo), tbp = time(etTbp);
				// Converted to km/h so that V·dt, with dt in hours, comes out in km before F.toS
				// turns it into the chosen unit.
				double V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "км/ч");
				for (int i = 2; i <= n; i++) {
					// упреждение разворота i-го самолета
					double dt = ((i - 1) * t0 - (i - 1) * tbp) / 2;
					st += i + ": t = " + F.TimeToStr((i - 1) * t0 - dt, 3) + ", S = "
							+ F.Round(F.toS(V * dt, "км", F.getS(this)), 1000) + F.getS(this) + ".\n";
				}
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
			}
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Spec_BP180));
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

	// Время из поля (ч:мм:сс) в часах; пустое или нечитаемое поле - ошибка
	private static double time(EditText et) {
		double t = F.parseTime(et.getText().toString());
		// An empty field or a NaN result throws NumberFormatException. The calc handler catches it
		// and reports it as the error line.
		if (et.getText().toString().trim().isEmpty() || Double.isNaN(t)) throw new NumberFormatException();
		return t;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_bp_180);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Spec_BP180);

		etN = (EditText) findViewById(R.id.etBP180_n);
		etTo = (EditText) findViewById(R.id.etBP180_To);
		etTbp = (EditText) findViewById(R.id.etBP180_Tbp);
		etV = (EditText) findViewById(R.id.etBP180_V);

		tvN = (TextView) findViewById(R.id.tv_BP180_n);
		tvTo = (TextView) findViewById(R.id.tv_BP180_To);
		tvTbp = (TextView) findViewById(R.id.tv_BP180_Tbp);
		tvV = (TextView) findViewById(R.id.tv_BP180_V);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvN.setText(R.string.st_tv_BP_n);
		tvTo.setText(R.string.st_tv_BP_To);
		tvTbp.setText(R.string.st_tv_BP_Tbp);
		// Labels are set on every resume, so the speed unit follows a change made in Options.
		tvV.setText(getString(R.string.st_tv_BP_V).concat(", ").concat(F.getV(this)));
	}
}
