/*
 * Two tools on one screen, sharing t and st. The time tool hands its text to F.Solve, formats the
 * result with precision lpTime + 2 and can add a cost line. The plain calculator shows the same
 * kind of result as a raw number. A null result from F.Solve shows the error string in either
 * case.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Time extends Activity {

	/**
	 * Boxed so that a null from F.Solve can mark input it could not evaluate.
	 */
	Double t;
	EditText etTime, etCalc, etMani;
	TextView tvTime, tvOtv;

	String st;

	private static final int MENU_BACK = 2, MENU_OPT = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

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
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_time);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Other_Calc);

		etTime = (EditText) findViewById(R.id.etTime);
		etCalc = (EditText) findViewById(R.id.etCalc);
		etMani = (EditText) findViewById(R.id.etTime_Mani);

		tvTime = (TextView) findViewById(R.id.tv_Time_Otvet);
		tvTime.setText("Время: ");
		tvOtv = (TextView) findViewById(R.id.tv_Calc_Otvet);
		tvOtv.setText("Ответ: ");
	}

	// Time
	public void btnTime_Ras_onClick(View view) {
		// Cost per hour is optional; an empty field leaves it at 0 and no money line is shown. A
		// non-numeric value shows ras_msg_Err instead of the time.
		double mani = 0;
		try {
			if (etMani.getText().toString().length() > 0)
				mani = Double.valueOf(etMani.getText().toString());
		} catch (NumberFormatException e) {
			tvTime.setText(getString(R.string.st_Time).concat(": ").concat(getString(R.string.ras_msg_Err)));
			return;
		}
		// Runs only after the cost field parsed or was empty.
		t = F.Solve(etTime.getText().toString());

		if (t != null)
			st = F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)
					+ (mani > 0 ? ", Денег = " + F.Round(t * mani, 100) : "");
		else
			st = getString(R.string.st_Error);
		tvTime.setText(getString(R.string.st_Time).concat(": ").concat(st));
	}

	public void btnTime_Clear_onClick(View view) {
		// Clears both inputs but leaves the last result line shown.
		etTime.setText("");
		etMani.setText("");
	}

	// Calc
	public void btnCalc_Ras_onClick(View view) {
		t = F.Solve(etCalc.getText().toString());
		if (t != null)
			st = t.toString();
		else
			st = getString(R.string.st_Error);
		tvOtv.setText(getString(R.string.st_Resh).concat(": ").concat(st));
	}

	public void btnCalc_Clear_onClick(View view) {
		etCalc.setText("");
	}

}
