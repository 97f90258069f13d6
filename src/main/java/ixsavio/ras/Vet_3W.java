/*
 * Builds a wind and true-airspeed report from three pairs of ground track and ground speed. The
 * calc menu item echoes the six fields into the report string st, passes the parsed numbers to the
 * static calc, appends its three results or a message, and then opens Rez with st. calc works only
 * on its arguments, in east/north components, so it can be called without the activity. onCreate
 * must have bound the views before onResume labels them and before the menu handler reads them.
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
 * Wind and true airspeed from three ground tracks and ground speeds flown at the same airspeed.
 * The report goes to Rez.
 */
public class Vet_3W extends Activity {
	/**
	 * Each index 1..3 is one leg, so Z1 pairs with W1: a track field and its ground-speed field.
	 */
	EditText etZ1, etZ2, etZ3, etW1, etW2, etW3;
	TextView tvZ1, tvZ2, tvZ3, tvW1, tvW2, tvW3;
	/**
	 * The report text is rebuilt from scratch on each calc press and handed to Rez as the "Rez"
	 * extra.
	 */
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
				// The given data is written before any parsing, so when a field fails to parse the
				// report still shows what was entered, followed by the error text from the catch
				// block.
				st = getString(R.string.st_Dano) + ":\n"
						+ "(1) " + etZ1.getText().toString() + "°, W = " + etW1.getText().toString() + F.getV(this) + ".\n"
						+ "(2) " + etZ2.getText().toString() + "°, W = " + etW2.getText().toString() + F.getV(this) + ".\n"
						+ "(3) " + etZ3.getText().toString() + "°, W = " + etW3.getText().toString() + F.getV(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				// All three speeds go through F.toV with "м/с" as the target, the unit calc's own
				// doc asks for; any field that will not parse throws and jumps straight to the
				// catch.
				double[] res = calc(
						F.parseDeg(etZ1.getText().toString()), F.toV(Double.parseDouble(etW1.getText().toString()), F.getV(this), "м/с"),
						F.parseDeg(etZ2.getText().toString()), F.toV(Double.parseDouble(etW2.getText().toString()), F.getV(this), "м/с"),
						F.parseDeg(etZ3.getText().toString()), F.toV(Double.parseDouble(etW3.getText().toString()), F.getV(this), "м/с"));
				// calc returns null when the three vector tips are nearly collinear; for example,
				// tracks all 0° at 40, 50 and 60 give points on one line and no circle through
				// them.
				if (res == null) st += getString(R.string.no_Universe);
				else {
					// The indexes follow calc's return order: 0 is the airspeed, 1 the wind
					// direction in the "нав" convention, and 2 the wind speed.
					st += getString(R.string.st_Vist) + " = " + Math.round(F.toV(res[0], "м/с", F.getV(this))) + F.getV(this) + ".\n"
							+ getString(R.string.st_Wind) + " = " + Math.round(F.toVeter(res[1], "нав", F.getVeter(this))) + "°" + F.getVeter(this) + ".\n"
							+ "U = " + Math.round(F.toU(res[2], "м/с", F.getU(this))) + F.getU(this) + ".";
				}
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
			}
			// Reached on success and on error alike, so Rez always opens with whatever st holds.
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Navig_Vet3W));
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
		// Unhandled items return false, so the framework processes them.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView; the option
		// defaults to dark when it is unset.
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_vet_3w);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Navig_Vet3W);

		etZ1 = (EditText) findViewById(R.id.etVet3W_Z1);
		etZ2 = (EditText) findViewById(R.id.etVet3W_Z2);
		etZ3 = (EditText) findViewById(R.id.etVet3W_Z3);
		etW1 = (EditText) findViewById(R.id.etVet3W_W1);
		etW2 = (EditText) findViewById(R.id.etVet3W_W2);
		etW3 = (EditText) findViewById(R.id.etVet3W_W3);

		tvZ1 = (TextView) findViewById(R.id.tv_Vet3W_Z1);
		tvZ2 = (TextView) findViewById(R.id.tv_Vet3W_Z2);
		tvZ3 = (TextView) findViewById(R.id.tv_Vet3W_Z3);
		tvW1 = (TextView) findViewById(R.id.tv_Vet3W_W1);
		tvW2 = (TextView) findViewById(R.id.tv_Vet3W_W2);
		tvW3 = (TextView) findViewById(R.id.tv_Vet3W_W3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are rebuilt on every resume rather than once, so F.getV is read again when the
		// user comes back, for example from Options.
		tvZ1.setText(getString(R.string.st_tv_Vet3W_Z1).concat(", °"));
		tvZ2.setText(getString(R.string.st_tv_Vet3W_Z2).concat(", °"));
		tvZ3.setText(getString(R.string.st_tv_Vet3W_Z3).concat(", °"));
		tvW1.setText(getString(R.string.st_tv_Vet3W_W1).concat(", ").concat(F.getV(this)));
		tvW2.setText(getString(R.string.st_tv_Vet3W_W2).concat(", ").concat(F.getV(this)));
		tvW3.setText(getString(R.string.st_tv_Vet3W_W3).concat(", ").concat(F.getV(this)));
	}

	/**
	 * Ветер по трем путевым скоростям.
	 * az1..az3 - путевые углы, градусы; w1..w3 - путевые скорости, м/с.
	 * Концы векторов путевой скорости лежат на окружности: ее центр - вектор ветра,
	 * радиус - истинная скорость.
	 * Возвращает {Vист м/с, направление ветра навигационное (куда дует) градусы, U м/с}
	 * или null, если точки на одной прямой (решения нет).
	 */
	public static double[] calc(double az1, double w1, double az2, double w2, double az3, double w3) {
		// x - на восток, y - на север
		double x1 = w1 * Math.sin(Math.toRadians(az1)), y1 = w1 * Math.cos(Math.toRadians(az1));
		double x2 = w2 * Math.sin(Math.toRadians(az2)), y2 = w2 * Math.cos(Math.toRadians(az2));
		double x3 = w3 * Math.sin(Math.toRadians(az3)), y3 = w3 * Math.cos(Math.toRadians(az3));
		// d is twice the cross-product sum, which is four times the signed area of the triangle of
		// vector tips; it is zero when the tips are collinear or two of them coincide.
		double d = 2d * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
		// This guards the divisions below; the bound is absolute, in squared speed units.
		if (Math.abs(d) < 1e-6) return null;
		double s1 = x1 * x1 + y1 * y1, s2 = x2 * x2 + y2 * y2, s3 = x3 * x3 + y3 * y3;
		// центр описанной окружности
		double ux = (s1 * (y2 - y3) + s2 * (y3 - y1) + s3 * (y1 - y2)) / d;
		// Worked example: TAS 50 m/s with the wind blowing east at 10 m/s gives tips (10,50),
		// (60,0) and (10,-50); then d = -10000, s = 2600, 3600, 2600, ux = -100000/-10000 = 10 and
		// uy = 0.
		double uy = (s1 * (x3 - x2) + s2 * (x1 - x3) + s3 * (x2 - x1)) / d;
		// The distance from tip 1 to the centre is the airspeed, 50 in the example; atan2 takes
		// east first, so the angle runs clockwise from north, 90° there, and the hypot of the
		// centre gives a wind speed of 10.
		return new double[]{Math.hypot(x1 - ux, y1 - uy), F.to360(Math.toDegrees(Math.atan2(ux, uy))), Math.hypot(ux, uy)};
	}
}
