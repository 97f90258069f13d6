/*
 * Solves the relation between height change H, vertical speed Vy, distance S and speed V. The user
 * leaves one or more fields empty and the calculate menu item fills them in. Entered values are
 * converted from the display units chosen in Options to м, м/с, км and км/ч, the time t is found
 * from whichever pair is known, and each empty field is written back in display units. onResume
 * relabels the fields with the current units, because the Options screen can be opened from the
 * menu.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class dH_Vy extends Activity {
	/**
	 * Boxed so that a null result from F.Solve can mark an unusable height entry.
	 */
	Double H;
	EditText etH, etVy, etS, etV;
	TextView tvH, tvVy, tvS, tvV, tvt;
	Intent intent;
	/**
	 * Working values in internal units; t is kept in hours in every branch.
	 */
	double t, Vy, S, V;

	InputMethodManager imm;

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
				if (imm != null)
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				// Reset on each run so values from an earlier calculation never leak into a field
				// left empty.
				V = 0;
				S = 0;
				Vy = 0;
				H = null;

				// разбор введенных значений
				if (etH.getText().toString().length() > 0)
					H = F.Solve(etH.getText().toString());
				// A null from F.Solve is treated as 0 and the field is cleared, which makes the
				// height block below recompute it.
				if (H == null) {
					H = Double.valueOf("0");
					etH.setText("");
				}

				// Double.valueOf throws on text that is not a number; the catch then shows a red
				// toast and the remaining fields stay as they are.
				if (etVy.getText().toString().length() > 0)
					Vy = Double.valueOf(etVy.getText().toString());
				if (etS.getText().toString().length() > 0)
					S = Double.valueOf(etS.getText().toString());
				if (etV.getText().toString().length() > 0)
					V = Double.valueOf(etV.getText().toString());

				H = F.toH(H, F.getH(this), "м");
				Vy = F.toVy(Vy, F.getVy(this), "м/с");
				S = F.toS(S, F.getS(this), "км");
				V = F.toV(V, F.getV(this), "км/ч");

				// рассчет одного из параметров
				if (etH.getText().toString().length() == 0) {
					t = S / V;// В ЧАСАХ
					// The lpTime option plus two selects the format passed to F.TimeToStr.
					tvt.setText(getString(R.string.st_tv_dH_t).concat(" = ").concat(F.TimeToStr(t,
									Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).concat("\n"));
					H = Vy * t * 3600D;// ПЕРЕВЕДЕМ в М
					etH.setText(String.valueOf(Math.round(F.toH(H, "м", F.getH(this)))));
				}
				if (etVy.getText().toString().length() == 0) {
					t = S / V;// В ЧАСАХ
					tvt.setText(getString(R.string.st_tv_dH_t).concat(" = ").concat(F.TimeToStr(t,
									Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).concat("\n"));
					// Dividing by t in hours and then by 3600 yields metres per second.
					Vy = H / t / 3600D;// ПЕРЕВЕДЕМ в М/С
					etVy.setText(String.valueOf(F.Round(F.toVy(Vy, "м/с", F.getVy(this)), 10)));
				}
				if (etS.getText().toString().length() < 1) {
					// From height and vertical speed the time in hours is H / Vy / 3600; with Vy =
					// 0 the double division gives infinity rather than an exception.
					t = H / Vy / 3600D;// В ЧАСАХ
					tvt.setText(getString(R.string.st_tv_dH_t).concat(" = ").concat(F.TimeToStr(t,
									Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).concat("\n"));
					S = V * t;
					etS.setText(String.valueOf(Math.round(F.toS(S, "км", F.getS(this)))));
				}
				if (etV.getText().toString().length() < 1) {
					t = H / Vy / 3600D;// В ЧАСАХ
					tvt.setText(getString(R.string.st_tv_dH_t).concat(" = ").concat(F.TimeToStr(t,
									Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).concat("\n"));
					V = S / t;
					etV.setText(String.valueOf(Math.round(F.toV(V, "км/ч", F.getV(this)))));
				}

			} catch (Exception exc) {
				myToast.make_Red(this, R.string.ras_msg_Err, Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.menu_opt:
			startActivity(new Intent(this, Options.class));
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

		setContentView(R.layout.ras_dh_vy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Не гасить экран

		setTitle(R.string.menu_Manevr_dH);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		etH = (EditText) findViewById(R.id.etdH_H);
		etVy = (EditText) findViewById(R.id.etdH_Vy);
		etS = (EditText) findViewById(R.id.etdH_S);
		etV = (EditText) findViewById(R.id.etdH_V);

		tvt = (TextView) findViewById(R.id.tv_dH_t);
		tvt.setText(getString(R.string.st_tv_dH_t).concat("\n"));

		tvH = (TextView) findViewById(R.id.tv_dH_H);
		tvVy = (TextView) findViewById(R.id.tv_dH_Vy);
		tvS = (TextView) findViewById(R.id.tv_dH_S);
		tvV = (TextView) findViewById(R.id.tv_dH_V);

	}// onCreate

	/**
	 * Each clear handler empties one field, focuses it and toggles the soft keyboard so a new
	 * value can be typed at once.
	 */
	public void btdH_H_OnClick(View v) {
		etH.getText().clear();
		etH.requestFocus();
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void btdH_Vy_OnClick(View v) {
		etVy.getText().clear();
		etVy.requestFocus();
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void btdH_S_OnClick(View v) {
		etS.getText().clear();
		etS.requestFocus();
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void btdH_V_OnClick(View v) {
		etV.getText().clear();
		etV.requestFocus();
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// подписи с текущими единицами измерения

		tvH.setText(getString(R.string.st_tv_dH_H).concat(", ").concat(F.getH(this)));
		tvVy.setText(getString(R.string.st_Vy).concat(", ").concat(F.getVy(this)));
		tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
		tvV.setText(getString(R.string.st_W).concat(", ").concat(F.getV(this)));

	}// onResume
}// dH_Vy
