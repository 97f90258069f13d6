/*
 * Computes the difference between start and current azimuth for two points given as latitude and
 * longitude in degrees, and shows the worked solution on the Rez screen. onCreate binds the four
 * input fields, reads the coordinate format option and stores today's date. The calculate menu
 * item parses the fields and gets magnetic variation for both points on that date. It then writes
 * a simplified estimate and an exact one, built on osmdroid bearings, into one StringBuilder. The
 * format button rewrites all four fields in the next display format, and get_dA is static so it
 * can be called without the activity.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class dA extends Activity {
	/**
	 * Coordinate display format code, started from the lpGP option plus one and cycled by the
	 * format button; it is used as a 1-based index into the GP_opt array.
	 */
	int GP_format;
	/**
	 * Today's date captured in onCreate and passed to both magVar calls; month is 1-based.
	 */
	int day, month, year;
	EditText etBo, etBt, etLo, etLt;
	/**
	 * Holds the solution text; it is rebuilt from scratch on each calculation before the result
	 * intent is sent.
	 */
	StringBuilder sb;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ras_3_item, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_calc:
			try {
				// начальные данные
				sb = new StringBuilder(getString(R.string.st_Dano)).append(":\n").append(getString(R.string.st_tv_dA_Bo))
						.append(" = ").append(etBo.getText().toString()).append(".\n")
						.append(getString(R.string.st_tv_dA_Lo)).append(" = ").append(etLo.getText().toString())
						.append(".\n").append(getString(R.string.st_tv_dA_Bt)).append(" = ")
						.append(etBt.getText().toString()).append(".\n").append(getString(R.string.st_tv_dA_Lt))
						.append(" = ").append(etLt.getText().toString()).append(".\n\n").append(getString(R.string.st_Resh))
						.append(":\n");

				double Bo, Lo, Bt, Lt;

				// получаем введеные значения
				Bo = F.parseDeg(etBo.getText().toString());
				Lo = F.parseDeg(etLo.getText().toString());
				Bt = F.parseDeg(etBt.getText().toString());
				Lt = F.parseDeg(etLt.getText().toString());

				String DM_MODE;
				try {
					// The dM option picks which entry of dM_opt is handed to magVar; a non-numeric
					// option falls back to entry 0, while an out-of-range index reaches the outer
					// catch.
					DM_MODE = getResources().getStringArray(R.array.dM_opt)[Integer.parseInt(IxsaVio.Options.getString("dM",
									"0"))];
				} catch (NumberFormatException er) {
					DM_MODE = getResources().getStringArray(R.array.dM_opt)[0];
				}

				// Elevation 0 and a null last argument are passed for both points, so the two
				// variations differ only by position.
				double dM_Bo = F.magVar(Bo, Lo, 0, day, month, year, DM_MODE, null);
				double dM_Bt = F.magVar(Bt, Lt, 0, day, month, year, DM_MODE, null);

				sb.append("dM нач = ");
				if (dM_Bo > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dM_Bo, 10)).append("°");

				sb.append(".\ndM тек = ");
				if (dM_Bt > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dM_Bt, 10)).append("°");

				// Растчет по упрощенной формуле.

				double Blat = (Bo + Bt) / 2;

				sb.append(".\n\nПо упрощенной формуле:").append("\nШирота средняя = ")
						.append(F.DegToStr(Blat, GP_format));

				// Разница азимутов
				double dA = (Lo - Lt) * Math.sin(Math.toRadians(Blat));
				sb.append(".\n").append("dA = ");
				if (dA > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dA, 10)).append("°");

				sb.append(".\n").append("dAм = ");
				// The magnetic value adds the change in variation between the start and current
				// points to the true difference, so with equal variations dAм equals dA.
				dA = dA + (dM_Bo - dM_Bt);
				if (dA > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dA, 10)).append("°");

				// Точный расчет

				sb.append(".\n\n").append("Точное значение").append(":");
				// Разница азимутов
				dA = get_dA(Bo, Lo, Bt, Lt);
				sb.append("\n").append("dA = ");
				if (dA > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dA, 10)).append("°");

				sb.append(".\n").append("dAм = ");
				dA = dA + (dM_Bo - dM_Bt);
				if (dA > 0)
					sb.append("+");
				sb.append(F.RoundToStr(dA, 10)).append("°").append(".");

			} catch (Exception exc) {
				// If parsing or any later step throws, the text built so far is kept, the error
				// message is appended, and the result screen still opens.
				sb.append(getString(R.string.ras_msg_Err));
			}

			// переход на результаты
			Intent rezult = new Intent(this, Rez.class);
			rezult.putExtra("Title", getString(R.string.menu_Navig_dA));
			rezult.putExtra("Rez", sb.toString());
			startActivity(rezult);
			return true;

		case R.id.menu_opt:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case R.id.menu_back:
			finish();
			return true;

		}// switch
		return false;
	}// onOptionItemSelected

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Тема
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ras_da);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Не гасить экран

		setTitle(R.string.menu_Navig_dA);

		// инициализация
		etLo = (EditText) findViewById(R.id.etdA_Lo);
		etBo = (EditText) findViewById(R.id.etdA_Bo);
		etLt = (EditText) findViewById(R.id.etdA_Lt);
		etBt = (EditText) findViewById(R.id.etdA_Bt);

		final Button bt_convert_GP = (Button) findViewById(R.id.bt_Convert_GP);
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
		bt_convert_GP.setText(String.format(getString(R.string.DB_convert_GP), getResources()
				.getStringArray(R.array.GP_opt)[GP_format - 1]));

		bt_convert_GP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// перебор форматов 1, 2, 5
				GP_format++;
				if (GP_format == 3)
					GP_format = 5;

				if (GP_format == 6)
					GP_format = 1;

				bt_convert_GP.setText(String.format(getString(R.string.DB_convert_GP),
						getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

				// Empty fields are set to 0 first so each one parses and can be rewritten in the
				// new format.
				if (etBo.getText().length() < 1)
					etBo.setText("0");
				if (etBt.getText().length() < 1)
					etBt.setText("0");
				if (etLo.getText().length() < 1)
					etLo.setText("0");
				if (etLt.getText().length() < 1)
					etLt.setText("0");

				// Each value is parsed from its current text and written back in the newly
				// selected format.
				etBo.setText(F.DegToStr(F.parseDeg(etBo.getText().toString()), GP_format, false));
				etBt.setText(F.DegToStr(F.parseDeg(etBt.getText().toString()), GP_format, false));
				etLo.setText(F.DegToStr(F.parseDeg(etLo.getText().toString()), GP_format, false));
				etLt.setText(F.DegToStr(F.parseDeg(etLt.getText().toString()), GP_format, false));
			}

		});

		// текущая дата
		Calendar c = Calendar.getInstance();
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so one is added to give 1 for January.
		month = c.get(Calendar.MONTH) + 1;
		year = c.get(Calendar.YEAR);
	}// onCreate

	/**
	 * Each of the four clear handlers empties one input field.
	 */
	public void Bo_Clear_OnClick(View view) {
		etBo.setText("");
	}

	public void Bt_Clear_OnClick(View v) {
		etBt.setText("");
	}

	public void Lo_Clear_OnClick(View view) {
		etLo.setText("");
	}

	public void Lt_Clear_OnClick(View v) {
		etLt.setText("");
	}

	// Получение разницы азимутов
	public static double get_dA(final GeoPoint GP_1, final GeoPoint GP_2) {
		// This is the forward bearing minus the back bearing, shifted by 180 so that a straight
		// line with no convergence gives 0. Java's % keeps the sign of the dividend, so a negative
		// sum stays negative instead of wrapping to 0..360. The remainder is then brought into
		// the signed range -180..180.
		double r = (GP_1.bearingTo(GP_2) - GP_2.bearingTo(GP_1) + 180D) % 360D;
		// Example: a raw remainder of 190 becomes -170, and -200 becomes 160.
		return r > 180D ? r - 360D : (r < -180D ? r + 360D : r);
	}

	public static double get_dA(double Bo, double Lo, double Bt, double Lt) {
		// GeoPoint takes latitude first, so Bo and Bt act as latitudes and Lo and Lt as
		// longitudes.
		GeoPoint Point_St = new GeoPoint(Bo, Lo);
		GeoPoint Point_Fh = new GeoPoint(Bt, Lt);
		return get_dA(Point_St, Point_Fh);
	}

}
