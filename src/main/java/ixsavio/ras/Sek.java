/*
 * Stopwatch built on a ten-hour CountDownTimer that ticks every 100 ms, with elapsed time derived
 * from the time remaining. The Start button's text decides whether a press starts or stops, and
 * isTimerRun blocks repeating the same action twice. Stopping copies the reading to the "last"
 * field; the lap button copies it and restarts, and reset zeroes both.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Sek extends Activity {

	CountDownTimer timer;
	Button btStart;
	TextView tvSekCur, tvSekLast;
	private static final String s_zero = "0:00:00.0";
	boolean isTimerRun;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rez, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_back:
			finish();
			return true;

		case R.id.menu_opt:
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
		setContentView(R.layout.ras_sek);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Other_Sek);

		btStart = (Button) findViewById(R.id.bt_Start);
		tvSekCur = (TextView) findViewById(R.id.tv_Sek_Cur);
		tvSekLast = (TextView) findViewById(R.id.tv_Sek_Last);

		tvSekCur.setText(s_zero);
		tvSekLast.setText(s_zero);

		// 10 hours, ticking every 100 ms
		timer = new CountDownTimer(60 * 60 * 10 * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed ms is 36,000,000 minus the remaining time, divided by 3,600,000 to get
				// hours; e.g. 90,000 ms elapsed gives 0.025 h.
				tvSekCur.setText(F.TimeToStr((60 * 60 * 10 * 1000 - millisUntilFinished) / (1000d * 60 * 60), 4));
			}

			@Override
			public void onFinish() {
				// Reaching ten hours acts like pressing Stop, because the button shows the Stop
				// label while running.
				bt_Start_onClick(btStart);
			}
		};

		isTimerRun = false;
	}

	public void bt_Start_onClick(View view) {

		// The button label, not the flag, chooses between start and stop; the flag only stops a
		// repeated start or stop.
		if (btStart.getText().toString().contains(getString(R.string.st_btn_Sek_Start))) {
			if (isTimerRun)
				return;
			
			timer.start();
			
			btStart.setText(R.string.st_btn_Sek_Stop);

			isTimerRun = true;
		} else {
			if (!isTimerRun)
				return;
			
			timer.cancel();
			
			tvSekLast.setText(tvSekCur.getText().toString());
			tvSekCur.setText(s_zero);
			
			btStart.setText(R.string.st_btn_Sek_Start);

			isTimerRun = false;
		}
	}

	public void bt_Stop_Start_onClick(View view) {
		// Cancelling and then starting again restarts the count from zero, so the previous reading
		// is kept in the last field as a lap.
		timer.cancel();
		tvSekLast.setText(tvSekCur.getText().toString());
		
		timer.start();
		
		btStart.setText(R.string.st_btn_Sek_Stop);
		isTimerRun = true;
	}

	public void bt_Reset_onClick(View view) {
		timer.cancel();
		tvSekLast.setText(s_zero);
		tvSekCur.setText(s_zero);
		
		btStart.setText(R.string.st_btn_Sek_Start);
		isTimerRun = false;
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so ticks stop updating the views of a finished activity.
		timer.cancel();
		super.onDestroy();
	}

}
