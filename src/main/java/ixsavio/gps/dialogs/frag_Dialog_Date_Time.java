/*
 * Lets the user pick a date and time with a DatePicker and hour, minute and second NumberPickers,
 * all mirroring one static Calendar. The static init must run before the dialog is shown, because
 * it creates that Calendar and stores the mode. onResume pushes the Calendar into the widgets
 * through set_Date_Time, and the widget listeners write each edit back into it. On Save, the
 * chosen time in milliseconds is posted as Message.obj to a static handler of another dialog, and
 * mode chooses which handler and which Message.what.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Date_Time extends DialogFragment implements android.widget.NumberPicker.OnValueChangeListener, DatePicker.OnDateChangedListener
{
	/**
	 * Any change in one of these pickers rewrites all three time fields of calendar in
	 * onValueChange.
	 */
	NumberPicker np_Hour, np_Min, np_Sec;
	DatePicker dp;
	TextView tv_Week;
	/**
	 * Labels for the minute and second pickers, where the index equals the value, so sTime[5] is
	 * "05".
	 */
	String[] sTime =  new String [60];
	private SimpleDateFormat df_EE;
	/**
	 * Static, so it is shared by every instance; it is assigned only by init and by the
	 * current-time button, and it is the value returned on Save.
	 */
	static Calendar calendar;
	/**
	 * Save routing: 0 posts to frag_Dialog_Add_Rec; 1 and 2 post to frag_Dialog_Xron_Del with what
	 * 0 and 1; 3 and 4 post to frag_Dialog_Xron_Sel with what 0 and 1. Any other value sends
	 * nothing.
	 */
	private static int mode;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The temporary LinearLayout is only a parent for layout parameters; attachToRoot is false
		// because the AlertDialog hosts the view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time, new LinearLayout(getActivity()), false);
        
		dp = (DatePicker) view.findViewById(R.id.dp_Date);
        
		for (int i=0;i<60;i++)												//значения минут и секунд с ведущим нулём
    		sTime[i] = (i<10?"0":"")+i;
        
        np_Hour = (NumberPicker) view.findViewById(R.id.np_Hour);			//по умолчанию displayedValues уже равен Integer.toString(i)
        np_Hour.setMinValue(0);
        np_Hour.setMaxValue(23);
        np_Hour.setOnValueChangedListener(this);
        
        np_Min = (NumberPicker) view.findViewById(R.id.np_Min);				//минуты в диапазоне 00-59
        np_Min.setMinValue(0);
        np_Min.setMaxValue(59);
        np_Min.setDisplayedValues(sTime);									//задаём нужный вид отображения значаний элемента NumberPicker
        np_Min.setOnValueChangedListener(this);
        
        np_Sec = (NumberPicker) view.findViewById(R.id.np_Sec);				//секунды в диапазоне 00-59
        np_Sec.setMinValue(0);
        np_Sec.setMaxValue(59);
        np_Sec.setDisplayedValues(sTime);
        np_Sec.setOnValueChangedListener(this);														
        
        tv_Week = (TextView) view.findViewById(R.id.tv_Week);
        
        Button bt_t_tek = (Button) view.findViewById(R.id.bt_Ttek);			//текущие дата и время вне зависимости что было в элементах NumberPicker ранее
        bt_t_tek.setOnClickListener(new View.OnClickListener() 
        {
			@Override public void onClick(View v)
			{
				// Starts a fresh Calendar at the current time, but uses gps_Map.cur_T_mc instead
				// when it is positive, then copies it into every widget.
				calendar = Calendar.getInstance();
				if (gps_Map.cur_T_mc > 0)
					calendar.setTimeInMillis(gps_Map.cur_T_mc);

				set_Date_Time();
			}
		});
        
        Button bt_Sec_0 = (Button) view.findViewById(R.id.bt_Sec0);
        bt_Sec_0.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{    
				// NumberPicker.setValue does not notify the value-change listener, so calendar has
				// to be updated by hand here and in the minute button.
				np_Sec.setValue(0);
				calendar.set(Calendar.SECOND, 0);
			}
		});
        
        Button bt_Min_0 = (Button) view.findViewById(R.id.bt_Min_0);
        bt_Min_0.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{    
				np_Min.setValue(0);
				calendar.set(Calendar.MINUTE, 0);
			}
		});
        
        // The weekday label format is fixed once, when the dialog is created, from the orientation
        // at that moment.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			df_EE = new SimpleDateFormat("EEEE", Locale.getDefault());		//при ландшафтной ориентации полное название дня недели
		else																//иначе короткое название дня недели 
			df_EE = new SimpleDateFormat("EE", Locale.getDefault());

		return new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.st_Date).concat(", ").concat(getString(R.string.st_Time)))
		.setView(view)
		.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{
				// Each case posts only when the target handler is non-null; otherwise Save just
				// closes the dialog.
				switch (mode)
				{
				case 0:
					if (frag_Dialog_Add_Rec.handler != null)
					{
						Message message = new Message();
						// The milliseconds are boxed into a Long, so receivers must read obj as a
						// Long.
						message.obj = calendar.getTimeInMillis();
						frag_Dialog_Add_Rec.handler.sendMessage(message);
					}
					break;

				case 1:
					if (frag_Dialog_Xron_Del.handler != null)
					{
						Message message = new Message();
						message.obj = calendar.getTimeInMillis();
						message.what = 0;
						frag_Dialog_Xron_Del.handler.sendMessage(message);
					}
					break;
				case 2:
					if (frag_Dialog_Xron_Del.handler != null)
					{
						Message message = new Message();
						message.obj = calendar.getTimeInMillis();
						message.what = 1;
						frag_Dialog_Xron_Del.handler.sendMessage(message);
					}
					break;
					
				case 3:
					if (frag_Dialog_Xron_Sel.handler != null)
					{
						Message message = new Message();
						message.obj = calendar.getTimeInMillis();
						message.what = 0;
						frag_Dialog_Xron_Sel.handler.sendMessage(message);
					}
					break;
					
				case 4:
					if (frag_Dialog_Xron_Sel.handler != null)
					{
						Message message = new Message();
						message.obj = calendar.getTimeInMillis();
						message.what = 1;
						frag_Dialog_Xron_Sel.handler.sendMessage(message);
					}
				break;
					
					
				default:
				break;
				}
			}
		}
		)
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() 
		{
			@Override public void onClick(DialogInterface dialog, int whichButton)
			{dialog.cancel();}
		})
		.setCancelable(false)
		.create();
	}
	
	@Override public void onResume()
	{
		super.onResume();
		// Registers this fragment as the date listener; the placeholder date 0,0,0 is replaced at
		// once by set_Date_Time.
		dp.init(0,0,0,this);
		set_Date_Time();
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Sets only year, month and day, so the time of day already in calendar is kept;
		// monthOfYear is zero-based, like Calendar.MONTH.
		calendar.set(year, monthOfYear, dayOfMonth);
		tv_Week.setText(df_EE.format(calendar.getTime()));
	}

	@Override public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
	{
		// Reads every picker rather than only newVal, so calendar matches all three pickers
		// whichever one changed.
		calendar.set(Calendar.HOUR_OF_DAY, np_Hour.getValue());
		calendar.set(Calendar.MINUTE, np_Min.getValue());
		calendar.set(Calendar.SECOND, np_Sec.getValue());
	}
	
	void set_Date_Time()
	{
		// Calendar.MONTH is zero-based, as DatePicker expects, so it is passed through unchanged.
		dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		tv_Week.setText(df_EE.format(calendar.getTime()));
		np_Hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		np_Min.setValue(calendar.get(Calendar.MINUTE));
		np_Sec.setValue(calendar.get(Calendar.SECOND));
	}
	
	//инициализация диалога
	static void init(long init_date, int _mode)	//задаём значение текущего времени
	{
		// A non-positive init_date means the current time; for example, init(0, 3) opens at now,
		// and Save then posts to frag_Dialog_Xron_Sel with what 0.
		calendar = Calendar.getInstance();
		if (init_date>0)
			calendar.setTimeInMillis(init_date);

		mode = _mode;
	}
}
