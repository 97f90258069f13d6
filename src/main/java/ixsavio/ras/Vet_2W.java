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
 * Ветер по двум путевым углам и путевым скоростям при одной истинной скорости (как
 * frag_Dialog_Vet_2W, но все данные вводятся). Отчет - в Rez.
 */
public class Vet_2W extends Activity {
	EditText etZ1, etZ2, etW1, etW2, etV;
	TextView tvZ1, tvZ2, tvW1, tvW2, tvV;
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
						+ "(1) " + etZ1.getText().toString() + "°, W = " + etW1.getText().toString() + F.getV(this) + ".\n"
						+ "(2) " + etZ2.getText().toString() + "°, W = " + etW2.getText().toString() + F.getV(this) + ".\n"
						+ getString(R.string.st_Vist) + " = " + etV.getText().toString() + F.getV(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				// All three speeds are converted to m/s so the circles share one unit, and U comes
				// back in m/s.
				double[] res = calc(
						Double.parseDouble(etZ1.getText().toString()), F.toV(Double.parseDouble(etW1.getText().toString()), F.getV(this), "м/с"),
						Double.parseDouble(etZ2.getText().toString()), F.toV(Double.parseDouble(etW2.getText().toString()), F.getV(this), "м/с"),
						F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "м/с"));
				if (res == null) st += getString(R.string.no_Universe);
				else st += getString(R.string.st_Wind) + " = " + Math.round(F.toVeter(res[0], "нав", F.getVeter(this))) + "°" + F.getVeter(this) + ".\n"
						+ "U = " + Math.round(F.toU(res[1], "м/с", F.getU(this))) + F.getU(this) + ".";
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
			}
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Navig_Vet2W));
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
		setContentView(R.layout.ras_vet_2w);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Navig_Vet2W);

		etZ1 = (EditText) findViewById(R.id.etVet2W_Z1);
		etW1 = (EditText) findViewById(R.id.etVet2W_W1);
		etZ2 = (EditText) findViewById(R.id.etVet2W_Z2);
		etW2 = (EditText) findViewById(R.id.etVet2W_W2);
		etV = (EditText) findViewById(R.id.etVet2W_V);

		tvZ1 = (TextView) findViewById(R.id.tv_Vet2W_Z1);
		tvW1 = (TextView) findViewById(R.id.tv_Vet2W_W1);
		tvZ2 = (TextView) findViewById(R.id.tv_Vet2W_Z2);
		tvW2 = (TextView) findViewById(R.id.tv_Vet2W_W2);
		tvV = (TextView) findViewById(R.id.tv_Vet2W_V);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvZ1.setText(getString(R.string.st_tv_Vet3W_Z1).concat(", °"));
		tvW1.setText(getString(R.string.st_tv_Vet3W_W1).concat(", ").concat(F.getV(this)));
		tvZ2.setText(getString(R.string.st_tv_Vet3W_Z2).concat(", °"));
		tvW2.setText(getString(R.string.st_tv_Vet3W_W2).concat(", ").concat(F.getV(this)));
		tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
	}

	/**
	 * Ветер по двум путевым скоростям.
	 * k1, k2 - путевые углы, градусы; w1, w2 - путевые скорости; V - истинная скорость
	 * (скорости в одних единицах, в них же возвращается U).
	 * Ветер - точка на расстоянии V от концов обоих векторов путевой скорости (пересечение двух
	 * окружностей); из двух решений берется меньший ветер.
	 * Возвращает {направление ветра навигационное (куда дует) градусы, U}
	 * или null, если векторы совпадают или окружности не пересекаются (решения нет).
	 */
	public static double[] calc(double k1, double w1, double k2, double w2, double V) {
		// x - на восток, y - на север
		double x1 = w1 * Math.sin(Math.toRadians(k1)), y1 = w1 * Math.cos(Math.toRadians(k1));
		double x2 = w2 * Math.sin(Math.toRadians(k2)), y2 = w2 * Math.cos(Math.toRadians(k2));
		double d = Math.hypot(x1 - x2, y1 - y2);
		// d below 1e-6 means identical ground vectors and endless solutions; V < d/2 means the
		// circles of radius V are too far apart to meet. At V = d/2, h is 0 and both roots meet at
		// m.
		if (d < 1e-6 || V < d / 2) return null;
		// высота треугольника, опущенная на отрезок между концами векторов
		double h = Math.sqrt(V * V - d * d / 4);
		// середина отрезка и перпендикуляр к нему длиной h: решения m + n и m - n
		double mx = (x1 + x2) / 2, my = (y1 + y2) / 2, nx = -h * (y1 - y2) / d, ny = h * (x1 - x2) / d;
		// n is flipped when m - n is the shorter vector, so m + n is always the smaller wind; on a
		// tie m + n stays.
		if (Math.hypot(mx - nx, my - ny) < Math.hypot(mx + nx, my + ny)) {
			nx = -nx;
			ny = -ny;
		}
		// E.g. k1 = 0°, w1 = 110, k2 = 180°, w2 = 90, V = 100: d = 200, h = 0, m = (0, 10), so the
		// wind blows toward 0° at 10.
		double ux = mx + nx, uy = my + ny;
		// atan2(x, y) with x east measures the bearing clockwise from north, as in Vet_2US.
		return new double[]{F.to360(Math.toDegrees(Math.atan2(ux, uy))), Math.hypot(ux, uy)};
	}
}
