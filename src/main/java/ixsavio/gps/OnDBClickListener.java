/*
 * Separates single taps from double taps: each first tap arms a timer of db_Tap milliseconds,
 * default 250, and a second tap on the same view id before it fires calls onDoubleClick instead.
 */
package ixsavio.gps;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import ixsavio.base.IxsaVio;

abstract class OnDBClickListener implements View.OnClickListener
{

	private Timer timer = null;
	private int id = -1;
	private boolean dbTime = false;

	abstract void onSingleClick(int resId);

	abstract void onDoubleClick(int resId);

	public void onClick(View v)
	{
		if (id != v.getId())
		{
			if (dbTime)
			{
				onSingleClick(id);
				timer.cancel();
				timer.purge();
			}
			id = v.getId();
			startTimer(v);
		}
		else
		{
			if (dbTime)
			{
				onDoubleClick(id);
				dbTime = false;
				timer.cancel();
				timer.purge();
			}
			else
				startTimer(v);
		}
	}

	private void startTimer(final View v)
	{
		dbTime = true;
		timer = new Timer();
		timer.schedule(
			new TimerTask() {
				public void run() {
					dbTime = false;
					((gps_Map)v.getContext()).runOnUiThread(new Runnable() {
						public void run() {
							onSingleClick(id);
						}
					});
				}
			}, IxsaVio.Options.getInt("db_Tap", 250) );
	}
}
