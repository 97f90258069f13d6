/*
 * Same double-tap detection as for views, keyed by list position: the first tap arms a db_Tap
 * timer, default 250 ms, and a repeat tap on that position before expiry calls onDoubleClick.
 */
package ixsavio.gps;

import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

import ixsavio.base.IxsaVio;

public abstract class OnDBItemClickListener implements AdapterView.OnItemClickListener
{

	private Timer timer = null;
	private int position = -1;
	private boolean dbTime = false;

	abstract void onSingleClick(int pos);

	abstract void onDoubleClick(int pos);

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	{
		// Tapping a different position reports any pending tap as a single click on the old
		// position before timing the new one.
		if (position != pos)
		{
			if (dbTime)
			{
				onSingleClick(position);
				timer.cancel();
				timer.purge();
			}
			position = pos;
			startTimer(v);
		}
		else
		{
			if (dbTime)
			{
				onDoubleClick(position);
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
							onSingleClick(position);
						}
					});
				}
			}, IxsaVio.Options.getInt("db_Tap", 250) );
	}
}
