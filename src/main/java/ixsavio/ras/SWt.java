/*
 * Solves the speed-distance-time relation for whichever of three fields is blank, checking speed
 * first, then distance, then time. Each Solve button blanks its own field before calling solve,
 * while each Clear button only blanks it. When started with a "Mode" extra containing "Get", a
 * computed speed is returned to the caller as the "W" extra and the screen closes. Options is
 * opened for a result so the unit labels can be refreshed on return.
 */
package ixsavio.ras;

import static java.lang.Math.round;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class SWt extends Activity {

	double W, S, t;
	EditText etV, etS, ett;
	TextView tvV, tvS;

	/**
	 * Set to an empty string when there are no extras, so the contains check in solve has a value
	 * to test.
	 */
	String Mode;

	Intent intent;

	private static final int MENU_BACK = 3, MENU_OPT = 2, MENU_RAS = 1;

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
		case MENU_BACK:
			finish();
			return true;

		case MENU_OPT:
			// Request code 2 is matched in onActivityResult to rebuild the unit labels.
			startActivityForResult(new Intent(getBaseContext(), Options.class), 2);
			return true;

		case MENU_RAS:
			solve();
			return true;

		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_swt);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Manevr_SWt);

		if (getIntent().getExtras() != null)
			Mode = getIntent().getExtras().getString("Mode");
		else
			Mode = "";

		etV = (EditText) findViewById(R.id.etSWt_V);
		etS = (EditText) findViewById(R.id.etSWt_S);
		ett = (EditText) findViewById(R.id.etSWt_t);
		tvV = (TextView) findViewById(R.id.tvSWt_V);
		tvS = (TextView) findViewById(R.id.tvSWt_S);
		
		set_tv_Text();
	}

	public void V_Clear_OnClick(View v) {
		etV.setText("");
	}

	/**
	 * Blanking the field lets solve compute it, but only if no field earlier in the speed,
	 * distance, time order is also blank; the remaining two must parse or the red error toast
	 * appears.
	 */
	public void V_Solve_OnClick(View v) {
		etV.setText("");
		solve();
	}

	public void S_Clear_OnClick(View v) {
		etS.setText("");
	}

	public void S_Solve_OnClick(View v) {
		etS.setText("");
		solve();
	}

	public void T_Clear_OnClick(View v) {
		ett.setText("");
	}

	public void T_Solve_OnClick(View v) {
		ett.setText("");
		solve();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			set_tv_Text();
			break;
		}
	}

	void set_tv_Text() {
		tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
		tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
	}
	
	void solve() {
		try {
			// Speed is distance over time in km and km/h, rounded to a whole number for display.
			if (etV.getText().toString().length() == 0) {
				S = F.toS(Double.valueOf(etS.getText().toString()), F.getS(this), "км");
				t = F.parseDeg(ett.getText().toString());
				W = F.toV(S/t, "км/ч", F.getV(this));
				etV.setText(String.valueOf(round(W)));

				// In Get mode the rounded speed text is what the caller receives.
				if (Mode.contains("Get")) {
					intent = new Intent(this, Rez.class);
					intent.putExtra("W", etV.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (etS.getText().toString().length() == 0) {
				W = F.toV(Double.valueOf(etV.getText().toString()), F.getV(this), "км/ч");
				t = F.parseDeg(ett.getText().toString());
				S = F.toS(W * t, "км", F.getS(this));
				etS.setText(String.valueOf(round(S)));
			} else if (ett.getText().toString().length() == 0) {
				W = F.toV(Double.valueOf(etV.getText().toString()), F.getV(this), "км/ч");
				S = Double.valueOf(etS.getText().toString());
				S = F.toS(S, F.getS(this), "км");
				// Time is distance over speed in hours, e.g. 300 km at 600 km/h gives 0.5, then
				// formatted with precision lpTime + 2.
				t = S / W;
				ett.setText(F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2));
			} else
				myToast.make_Blue(this, getString(R.string.st_tvSWt_Info), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any parse failure or other exception in the branches above ends here with a red
			// toast.
			myToast.make_Red(this, getString(R.string.ras_msg_Err), Toast.LENGTH_SHORT).show();
		}
	}
}
