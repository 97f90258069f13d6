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
 * Ветер по двум путевым углам и углам сноса на них при одной истинной скорости. Отчет - в Rez.
 */
public class Vet_2US extends Activity {
	EditText etZ1, etZ2, etUS1, etUS2, etV;
	TextView tvZ1, tvZ2, tvUS1, tvUS2, tvV;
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
						+ "(1) " + etZ1.getText().toString() + "°, " + getString(R.string.st_USf) + " = " + etUS1.getText().toString() + "°.\n"
						+ "(2) " + etZ2.getText().toString() + "°, " + getString(R.string.st_USf) + " = " + etUS2.getText().toString() + "°.\n"
						+ getString(R.string.st_Vist) + " = " + etV.getText().toString() + F.getV(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				// Speed goes in as m/s, so res[1] is in m/s when passed to F.toU.
				double[] res = calc(Double.parseDouble(etZ1.getText().toString()), Double.parseDouble(etUS1.getText().toString()),
						Double.parseDouble(etZ2.getText().toString()), Double.parseDouble(etUS2.getText().toString()),
						F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "м/с"));
				// null yields the no-solution message rather than the error text.
				if (res == null) st += getString(R.string.no_Universe);
				else st += getString(R.string.st_Wind) + " = " + Math.round(F.toVeter(res[0], "нав", F.getVeter(this))) + "°" + F.getVeter(this) + ".\n"
						+ "U = " + Math.round(F.toU(res[1], "м/с", F.getU(this))) + F.getU(this) + ".";
			} catch (Exception e) {
				st += getString(R.string.ras_msg_Err);
			}
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Navig_Vet2US));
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
		setContentView(R.layout.ras_vet_2us);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Navig_Vet2US);

		etZ1 = (EditText) findViewById(R.id.etVet2US_Z1);
		etUS1 = (EditText) findViewById(R.id.etVet2US_US1);
		etZ2 = (EditText) findViewById(R.id.etVet2US_Z2);
		etUS2 = (EditText) findViewById(R.id.etVet2US_US2);
		etV = (EditText) findViewById(R.id.etVet2US_V);

		tvZ1 = (TextView) findViewById(R.id.tv_Vet2US_Z1);
		tvUS1 = (TextView) findViewById(R.id.tv_Vet2US_US1);
		tvZ2 = (TextView) findViewById(R.id.tv_Vet2US_Z2);
		tvUS2 = (TextView) findViewById(R.id.tv_Vet2US_US2);
		tvV = (TextView) findViewById(R.id.tv_Vet2US_V);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tvZ1.setText(getString(R.string.st_tv_Vet3W_Z1).concat(", °"));
		tvUS1.setText(getString(R.string.st_tv_Vet2US_US1).concat(", °"));
		tvZ2.setText(getString(R.string.st_tv_Vet3W_Z2).concat(", °"));
		tvUS2.setText(getString(R.string.st_tv_Vet2US_US2).concat(", °"));
		tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
	}

	/**
	 * Ветер по двум углам сноса.
	 * z1, z2 - путевые углы, градусы; us1, us2 - углы сноса на них (УС = ПУ - К), градусы;
	 * V - истинная скорость (в тех же единицах возвращается U).
	 * Путевая скорость лежит на линии пути, поэтому боковая составляющая ветра на каждом пути
	 * равна V·sin(УС): U·n1 = V·sin(us1), U·n2 = V·sin(us2), n - нормаль вправо от пути.
	 * Возвращает {направление ветра навигационное (куда дует) градусы, U}
	 * или null, если пути параллельны (решения нет).
	 */
	public static double[] calc(double z1, double us1, double z2, double us2, double V) {
		// With УС = ПУ - К, the wind component along the right normal equals +V·sin(УС).
		double b1 = V * Math.sin(Math.toRadians(us1)), b2 = V * Math.sin(Math.toRadians(us2));
		double s1 = Math.sin(Math.toRadians(z1)), c1 = Math.cos(Math.toRadians(z1));
		double s2 = Math.sin(Math.toRadians(z2)), c2 = Math.cos(Math.toRadians(z2));
		// n = (cos ПУ, -sin ПУ) в осях x - на восток, y - на север
		double d = s1 * c2 - c1 * s2;
		// Equal or opposite tracks (a difference of 0° or 180°) give d near 0 and no unique wind.
		if (Math.abs(d) < 1e-6) return null;
		// E.g. z1 = 0°, us1 = 0°, z2 = 90°, V = 100, sin us2 = -0.1: d = -1, ux = 0, uy = 10, so
		// the wind blows toward 0° at 10.
		double ux = (b2 * s1 - b1 * s2) / d;
		double uy = (b2 * c1 - b1 * c2) / d;
		// atan2(ux, uy), with x east and y north, gives the bearing clockwise from north: (1, 0)
		// is 90°.
		return new double[]{F.to360(Math.toDegrees(Math.atan2(ux, uy))), Math.hypot(ux, uy)};
	}
}
