/*
 * Splits the wind U into a side part and an along-course part for a given speed V, wind direction,
 * course and distance D. It then derives the distance Dgash from a fitted power formula and shows
 * the solution text on the Rez screen. The options menu is built in code with three fixed ids
 * instead of a menu resource. Inputs are converted from the display units chosen in Options to
 * km/h, m/s and metres before use, and onResume relabels the fields with the current units.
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
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class drop_V extends Activity {
	EditText etVeter, etU, etD, etMK_pos, etV;
	TextView tvVet, tvU, tvD, tvV;

	/**
	 * Local item ids; onOptionsItemSelected relies only on their being distinct within this menu.
	 */
	private static final int MENU_RAS = 1;
	private static final int MENU_OPT = 2;
	private static final int MENU_BACK = 3;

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
		case MENU_RAS:
			StringBuilder sb = new StringBuilder();

			try {
				double VetMK, V, Vet, U, D;

				// An empty field counts as 0; non-numeric text throws and ends in the error text
				// appended by the catch.
				VetMK = (etMK_pos.getText().length() > 0) ? Double.parseDouble(etMK_pos.getText().toString()) : 0;

				V = (etV.getText().length() > 0)
						? F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "km/h") : 0;

				Vet = (etVeter.getText().length() > 0)
						? F.toVeter(Double.parseDouble(etVeter.getText().toString()), F.getVeter(this), "nav") : 0;

				U = (etU.getText().length() > 0)
						? F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "m/s") : 0;

				D = (etD.getText().length() > 0)
						? F.toS(Double.parseDouble(etD.getText().toString()), F.getS(this), "m") : 0;

				// V below 1 stops here with a toast and no result screen, which also keeps V away
				// from 0 in the power and time divisions below.
				if (V < 1) {
					myToast.make_Red(this, R.string.small_V, Toast.LENGTH_LONG).show();
					return true;
				}

				// входящие данные
				sb.append(getString(R.string.st_Dano)).append(":\n");

				// The given block echoes the raw text typed by the user with the current unit
				// label, not the converted values.
				sb.append("V = ").append(etV.getText()).append(F.getV(this)).append(".\n");
				sb.append(getString(R.string.st_MKpos)).append(" = ").append(etMK_pos.getText()).append("°.\n");
				sb.append(getString(R.string.st_Wind)).append(" = ").append(etVeter.getText()).append("°,")
						.append(F.getVeter(this)).append(".\n");
				sb.append("U = ").append(etU.getText()).append(F.getU(this)).append(".\n");
				sb.append("D = ").append(etD.getText()).append(F.getS(this)).append(".\n\n");

				sb.append(getString(R.string.st_Resh)).append(":\n");

				// определяем попутность
				VetMK = Vet - VetMK;

				// уносы BUputn и Bbok
				double BUputn = -1 * U * Math.cos(Math.toRadians(VetMK));
				double Bbok = U * Math.sin(Math.toRadians(VetMK));
				sb.append("Uбок = ").append(F.Round(Math.abs(Bbok), 10)).append(getString(R.string.st_ms)).append("(")
						.append(Math.round(F.toU(Math.abs(Bbok), "m/s", "km/h"))).append(getString(R.string.st_kmh)).append(", ")
						.append(Math.round(F.toU(Math.abs(Bbok), "m/s", "knots"))).append("knots).\n");

				sb.append("U").append((BUputn < 0) ? "попут = " : "вст = ").append(F.Round(Math.abs(BUputn), 10))
						.append(getString(R.string.st_ms)).append("(").append(Math.round(F.toU(Math.abs(BUputn), "m/s", "km/h")))
						.append(getString(R.string.st_kmh)).append(", ")
						.append(Math.round(F.toU(Math.abs(BUputn), "m/s", "knots"))).append("knots).\n");

				// вычисляем D гашения по полиному
				double d_T;

				// Vp is a fourth-degree polynomial in BUputn, and Dgash raises V / Vp to the
				// reciprocal of a quadratic in BUputn; the coefficients are used as they stand.
				double Vp = -9.1763829233333E-05 * BUputn * BUputn * BUputn * BUputn + 0.001652063268852 * BUputn * BUputn * BUputn
						+ 0.026191419529167 * BUputn * BUputn + 0.527871833103704 * BUputn + 4.41518051597222;

				double Dgash = Math.pow(V / Vp, 1D / (0.000287721231071 * BUputn * BUputn + -0.0149004163775 * BUputn + 0.494057637867857));
				// Dgash is treated as metres here and converted to the display distance unit.
				sb.append("D гашения V = ").append(F.Round(F.toS(Dgash, "m", F.getS(this)), 1000))
						.append(F.getS(this)).append(".\n");

				// The time is shown only when a distance D was given. D - Dgash is moved from
				// metres to kilometres so that dividing by V in km/h gives hours: D = 5000, Dgash
				// = 3000 and V = 200 give 2 / 200 = 0.01 h.
				if (D > 0) {
					d_T = (D - Dgash) / 1000D;// перевод в км
					sb.append("t от ориентира = ")
							.append(F.TimeToStr(d_T / V,
									Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).append(".\n");
				}

			} catch (Exception exc) {
				// On any failure the partial text is kept and the error message is added; the
				// result screen opens either way.
				sb.append("\n").append(getString(R.string.ras_msg_Err));
			}

			// переход на результаты
			Intent rezult = new Intent(this, Rez.class);
			rezult.putExtra("Title", getString(R.string.menu_Manevr_Drop_V));
			rezult.putExtra("Rez", sb.toString());
			startActivity(rezult);

			return true;

		case MENU_OPT:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;

		case MENU_BACK:
			finish();
			return true;
		}
		return false;
	}// onOptionItemSelected

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Тема
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_drop_v);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Не гасить экран
		setTitle(R.string.menu_Manevr_Drop_V);

		etMK_pos = (EditText) findViewById(R.id.et_MKpos);
		etD = (EditText) findViewById(R.id.et_D);
		etV = (EditText) findViewById(R.id.et_V);
		etVeter = (EditText) findViewById(R.id.et_Vet);
		etU = (EditText) findViewById(R.id.et_U);

		tvD = (TextView) findViewById(R.id.tv_D);
		tvV = (TextView) findViewById(R.id.tv_V);
		tvVet = (TextView) findViewById(R.id.tv_Vet);
		tvU = (TextView) findViewById(R.id.tv_U);

	}// onCreate

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are refreshed on every resume so they follow unit changes made in Options.
		tvD.setText(getString(R.string.tv_D_drop_V).concat(", ").concat(F.getS(this)));
		tvV.setText(getString(R.string.tv_V_drop_V).concat(", ").concat(F.getV(this)));
		tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
		tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(this)));
	}
}
