/*
 * Collects fuel, fuel-flow, speed, bank, wind and track inputs, computes a return-boundary
 * distance and sends a "given / solution" text report to the Rez activity. The calculation runs
 * from the options menu. Inputs are converted from the units chosen in settings into fixed units
 * and combined into usable fuel, flight time, straight distance and a turn allowance. When a wind
 * speed is given, the result is then scaled by the wind component along the mean track. The speed
 * field can be filled from the Vist activity, whose answer comes back through onActivityResult
 * under request code 2.
 */
package ixsavio.ras;

import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.tan;
import static java.lang.Math.toRadians;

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

public class RubVoz extends Activity {

	/**
	 * Working values shared by the calculation steps; t is reused, first as flight time in hours
	 * and later as the turn distance and then as the wind factor.
	 */
	double G, Gz, dGt, V, Vet, U, S;
	EditText etGt, etdGt, etGtZem, etKr, etV, etVet, etU, etZMPU;
	TextView tvGt, tvdGt, tvGtZem, tvV, tvVet, tvU;
	double t;
	/**
	 * Holds the report text as it is built, and is also reused to carry the speed string returned
	 * by Vist.
	 */
	String st;

	private static final int MENU_BACK = 4, MENU_GET_VIST = 2, MENU_OPT = 3,
			MENU_RAS = 1;

	Intent intent;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
		menu.add(0, MENU_GET_VIST, 0, "Получить Vист");
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACK:
			finish();
			return true;

		case MENU_OPT:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;

		case MENU_GET_VIST:
			// Opens Vist in "Get" mode with request code 2; its answer is handled in
			// onActivityResult.
			intent = new Intent(this, Vist.class);
			intent.putExtra("Mode", "Get");
			startActivityForResult(intent, 2);
			return true;

		case MENU_RAS:
			// Any parse or arithmetic failure inside this block adds an error line to the report
			// built so far, and the result screen is still opened below.
			try {
				// A blank wind direction or wind speed becomes "0" so the parses below succeed;
				// with U at 0 the wind block is skipped.
				if (etVet.getText().toString().length() < 1)
					etVet.setText("0");
				if (etU.getText().toString().length() < 1)
					etU.setText("0");
				st = "Дано:\n" + "Gтопл(общ) = " + etGt.getText().toString()
						+ F.getG(this) + ".\ndGt = "
						+ etdGt.getText().toString() + F.getGt(this)
						+ ".\nGтопл(зем+взл+пос+н.ост.) = "
						+ etGtZem.getText().toString() + F.getG(this)
						+ ".\nЗМПУ(ср) = " + etZMPU.getText().toString() + "°."
						+ "\nVист = " + etV.getText().toString()
						+ F.getV(this) + ".\nКрен = "
						+ etKr.getText().toString() + "°.\nВетер(ср) = "
						+ etVet.getText().toString() + "°"
						+ F.getVeter(this) + ".\nU(ср) = "
						+ etU.getText().toString() + F.getU(this)
						+ ".\n\nРешение:\n";

				// Each input is passed with the unit selected in settings followed by the fixed
				// unit named here; when printing results the last two arguments are swapped so
				// values return to the display units.
				G = F.toG(
						Double.parseDouble(etGt.getText().toString()),
						F.getG(this), "кг");
				dGt = F.toGt(
						Double.parseDouble(etdGt.getText().toString()),
						F.getGt(this), "кг/ч");
				Gz = F.toG(
						Double.parseDouble(etGtZem.getText().toString()),
						F.getG(this), "кг");
				V = F.toV(Double.parseDouble(etV.getText().toString()),
						F.getV(this), "км/ч");
				Vet = F.toVeter(Double.parseDouble(etVet.getText()
						.toString()), F.getVeter(this), "нав");
				U = F.toU(Double.parseDouble(etU.getText().toString()),
						F.getU(this), "км/ч");

				G = G - dGt - Gz;
				st = st
						+ "Gтопл.расп. = "
						+ F.Round(F.toG(G, "кг", F.getG(this)), 10)
						+ F.getG(this);

				// Fuel divided by flow gives hours, formatted with precision lpTime + 2, which is
				// 3 when the option is unset.
				t = G / dGt;
				st = st + ".\nВремя полета = "
						+ F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);

				// Straight distance in km as km/h times hours, e.g. 700 km/h for 2 h gives 1400
				// km.
				S = V * t;
				st = st
						+ ".\nS полета шт. = "
						+ F.Round(F.toS(S, "км", F.getS(this)), 10)
						+ F.getS(this);

				// 12.96 is 3.6 squared, turning km/h squared into (m/s)^2; this is divided by F.G
				// and by 1000, then multiplied by pi over the tangent of the bank angle. A bank of
				// 0 makes the tangent 0 and gives an infinite value rather than an exception.
				t = V * V / 12.96 / F.G / 1000 * Math.PI
						/ tan(toRadians(Double.parseDouble(etKr.getText()
								.toString())));
				st = st + ".\nS р-та / 2 = "
						+ F.Round(F.toS(t, "км", F.getS(this)), 10)
						+ F.getS(this);
				// The turn term is removed from the straight distance and the remainder halved.
				S = (S - t) / 2;
				st = st
						+ ".\nS руб.возв. шт. = "
						+ F.Round(F.toS(S, "км", F.getS(this)), 10)
						+ F.getS(this);

				if (U > 0) {
					// Wind direction minus mean track gives the angle whose cosine projects the
					// wind speed onto the track; with the two equal, cos is 1 and the full wind
					// speed is used.
					Vet -= (double)Float.parseFloat(etZMPU.getText().toString());
					U *= cos(toRadians(Vet));
					st = st
							+ ".\nUэкв = "
							+ round(F.toU(U, "км/ч", F.getU(this)))
							+ F.getU(this);
					// K = 1 - (U/V)^2; e.g. U of 100 and V of 500 give 0.96, shown as 96%, and the
					// halved distance is multiplied by it.
					t = 1 - pow((U / V), 2);
					st = st + ".\nK = " + F.Round(t * 100, 10) + "%"
							+ ".\nS руб.возв. = "
							+ F.Round(F.toS(S * t, "км", F.getS(this)), 10)
							+ F.getS(this);
				}
				st += ".";
			} catch (Exception e) {
				st += "\nОшибка! Проверьте исходные данные для расчета!";
			}

			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", "Результат расчета рубежа возврата");
			intent.putExtra("Rez", st);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate builds the window; the dark theme is used
		// when the option has never been stored.
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_rub_voz);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setTitle("Данные для расчета рубежа возврата");

		etGt = (EditText) findViewById(R.id.etRub_Gt);
		etdGt = (EditText) findViewById(R.id.etRub_dGt);
		etGtZem = (EditText) findViewById(R.id.etRub_Gt_Zem);
		etZMPU = (EditText) findViewById(R.id.et_ZMPU);
		etV = (EditText) findViewById(R.id.etRub_V);
		etKr = (EditText) findViewById(R.id.etRub_Kr);
		etVet = (EditText) findViewById(R.id.etRub_Vet);
		etU = (EditText) findViewById(R.id.etRub_U);

		tvGt = (TextView) findViewById(R.id.tv_Rub_Gt);
		tvdGt = (TextView) findViewById(R.id.tv_Rub_dGt);
		tvGt = (TextView) findViewById(R.id.tv_Rub_Gt);
		tvGtZem = (TextView) findViewById(R.id.tv_Rub_Gt_Zem);
		tvV = (TextView) findViewById(R.id.tv_Rub_V);
		tvVet = (TextView) findViewById(R.id.tv_Rub_Vet);
		tvU = (TextView) findViewById(R.id.tv_Rub_U);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs again after Options closes, so the unit suffixes on the labels match the current
		// settings.
		tvGt.setText(getString(R.string.isr_tv_GToplivo)
				.concat(", ").concat(F.getG(this)));
		tvdGt.setText(getString(R.string.tl_Razm_Gt)
				.concat(", ").concat(F.getGt(this)));
		tvGt.setText(getString(R.string.isr_tv_GToplivo)
				.concat(", ").concat(F.getG(this)));
		tvGtZem.setText(getString(R.string.st_tv_Rub_Gt_Zem)
				.concat(", ").concat(F.getG(this)));
		tvV.setText(getString(R.string.st_tvNTS_V)
				.concat(", ").concat(F.getV(this)));
		tvVet.setText(getString(R.string.st_tv_Rub_Vet)
				.concat(", ").concat(F.getVeter(this)));
		tvU.setText(getString(R.string.st_tv_Rub_U)
				.concat(", ").concat(F.getU(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// Only a confirmed result replaces the speed field; a cancelled Vist leaves it
			// unchanged.
			if (resultCode == RESULT_OK) {
				st = data.getStringExtra("Vist");
				etV.setText(st);
			}
			break;
		}
	}
}
