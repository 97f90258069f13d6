/*
 * Works out where and when a flight crosses sunrise or sunset, given departure and arrival times,
 * distance, speed and the sunrise/sunset times at both airfields. Picking two airports in the
 * autocomplete box looks them up in the airport tables of gps_Map.nav_dbs and fills in the
 * great-circle distance. Two buttons fill in today's sunrise or sunset times for both chosen
 * airports. The calc menu item builds a text report that is shown by Rez. onResume must run
 * setAdapter, or show the load dialog, before the autocomplete has anything to offer.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;

public class VstSun extends Activity
{
	Intent intent;
	EditText etTVil;
	EditText etTPril;
	EditText etVosVil;
	EditText etVosPril;
	EditText etS;
	EditText etW;
	TextView tvS;
	TextView tvW;

	/**
	 * Holds two comma-separated airport entries; each entry is built by setAdapter as the code,
	 * then the name, then an optional third column.
	 */
	MultiAutoCompleteTextView mactvAP;
	public static ArrayAdapter<String> adapter;

	/**
	 * Stay as fresh WP objects until a selection succeeds; the sunrise/sunset buttons check their
	 * Name before using GP.
	 */
	WP apVil=new WP();
	WP apPril=new WP();	
	String st;
	String[] stSplit;
	
	/**
	 * All times are fractional hours on a 24-hour clock. S is in km and W is in km/h during the
	 * calculation, so S/W is in hours.
	 */
	double S, W, tVil, tPril, tSVil, tSPril, t1, t2, tPol;
	int f_Time;
	
	
@Override
public void onCreate(Bundle savedInstanceState)
{
	if (IxsaVio.Options.getBoolean("DarkTheme", true)==true) setTheme(R.style.DarkTheme);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ras_vstr_sun);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	setTitle(R.string.menu_Other_VstSun);

	etTVil=(EditText)findViewById(R.id.etVst_TVil);
	etTPril=(EditText)findViewById(R.id.etVst_TPril);
	etVosVil=(EditText)findViewById(R.id.etVst_VosVil);
	etVosPril=(EditText)findViewById(R.id.etVst_VosPril);
	etS=(EditText)findViewById(R.id.etVst_S);
	etW=(EditText)findViewById(R.id.etVst_W);
	tvS=(TextView)findViewById(R.id.tv_Vst_S);
	tvW=(TextView)findViewById(R.id.tv_Vst_W);

	adapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
	mactvAP=(MultiAutoCompleteTextView)findViewById(R.id.mactv_Vst_AP);
	mactvAP.setAdapter(adapter);
	mactvAP.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	
	mactvAP.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			st=mactvAP.getText().toString().trim();
			// Cuts the trailing comma left by the tokenizer; the lookup goes on only when exactly
			// two entries remain.
			if (st.endsWith(",")) st=st.substring(0, st.length()-2);
			stSplit=st.split(",");
			if (stSplit.length!=2) return;
				
			apVil=new WP();
			apVil.GP=new GeoPoint(0.0, 0.0);
			//поиск АП вылета среди фоновых баз аэропортов 
			for (int i=0; i<gps_Map.nav_dbs.size(); i++)
			{					
				Cursor c=gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports", null);
				if (c.moveToFirst())
				{			
					do
					{
						// An entry matches when it contains the code or the name column, the same
						// text setAdapter put into the entry. Within one database the first
						// matching row wins, but a match in a later database overwrites it.
						if (stSplit[0].contains(c.getString(1))||stSplit[0].contains(c.getString(2)))
						{
							apVil.Sign=c.getString(1);
							apVil.Name=c.getString(2);
							apVil.H=c.getInt(6);
							apVil.GP.setLatitude(c.getDouble(4));
							apVil.GP.setLongitude(c.getDouble(5));
							c.close();
							break;
						}
					}while (c.moveToNext());				
				}
				c.close();
			}				
			// Stops when no departure airport name was filled in, so the arrival search and the
			// distance run only for a valid pair.
			if (apVil.Name.length()<1) return;
			
			//поиск АП прилета среди фоновых баз аэропортов 
			apPril=new WP();
			apPril.GP=new GeoPoint(0.0, 0.0);
			for (int i=0; i<gps_Map.nav_dbs.size(); i++)
			{					
				Cursor c=gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports", null);
				if (c.moveToFirst())
				{			
					do
					{
						if (stSplit[1].contains(c.getString(1))||stSplit[1].contains(c.getString(2)))
						{
							apPril.Sign=c.getString(1);
							apPril.Name=c.getString(2);
							apPril.H=c.getInt(6);
							apPril.GP.setLatitude(c.getDouble(4));
							apPril.GP.setLongitude(c.getDouble(5));
							c.close();
							break;
						}
					}while (c.moveToNext());				
				}
				c.close();
			}	
		    if (apPril.Name.length()<1) return;
		    
		    // distanceTo returns metres, which F.toS converts into the user's distance unit before
		    // filling the distance field.
		    etS.setText(String.valueOf(F.toS(apVil.GP.distanceTo(apPril.GP), "м", F.getS(view.getContext()))));
		}
	});
}

@Override
protected void onResume()
{
	super.onResume();
	
	st=IxsaVio.Options.getString("lpTime", "1");
	// The "lpTime" option plus 2, or 3 when no value is stored, is the format argument for every
	// F.TimeToStr call in the report.
	if (st!=null) f_Time=Integer.parseInt(st)+2; 
	else f_Time=3;
	// The unit labels are refreshed on every resume, so a unit change made in Options shows up on
	// return.
	tvS.setText(this.getString(R.string.st_tv_Vst_S)+", "+F.getS(this));
	tvW.setText(this.getString(R.string.st_tv_Vst_W)+", "+F.getV(this));
	
	// Airport databases not loaded yet: open the loader for navigation and airport data only.
	// Otherwise fill the autocomplete at once.
	if (gps_Map.nav_dbs==null)
	{
		Bundle bundle=new Bundle();
		bundle.putBoolean("nav", true);
		bundle.putBoolean("AP", true);
		bundle.putBoolean("WP", false);
		bundle.putBoolean("Area", false);
		frag_Dialog_Load_Objects.init(bundle);
	    new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
	}
	else setAdapter();
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
	MenuInflater inflater=getMenuInflater();
	inflater.inflate(R.menu.ras_3_item, menu);
	return true;
}
	
@Override					
public boolean onOptionsItemSelected(MenuItem item)
{
	switch (item.getItemId())
	{
		case R.id.menu_opt: startActivity(new Intent(this, Options.class)); return true;
		case R.id.menu_back: finish(); return true;
		case R.id.menu_calc:
			st="";
			try
			{
				tPol=0;
				W=0;
				// Converted to km and km/h so that S/W gives hours. A blank distance throws, and
				// the error text is added in the catch.
				S=F.toS(Double.valueOf(etS.getText().toString()), F.getS(this), "км");
				if (etW.getText().toString().length()>0)
				{
					W=F.toV(Double.valueOf(etW.getText().toString()), F.getV(this), "км/ч");
					// Flight time in hours; when speed is empty or 0, tPol stays 0 and arrival equals
					// departure until an arrival time is entered.
					if (W>0) tPol=S/W; //время полета
				}
				tVil=F.parseTime(etTVil.getText().toString());
				tPril=tVil+tPol;
				// Wraps past midnight. For example, departure 22.5 plus 3 h of flight is 25.5,
				// which becomes 1.5.
				while (tPril>24)
				{
					tPril-=24;
				}
				if (etTPril.getText().toString().length()>0)
				{
					//задано Т прилета
					tPril=F.parseTime(etTPril.getText().toString());
					// An entered arrival time overrides the computed one. For example, departure
					// 23 and arrival 1 gives -22, then 2 h, and W is then recomputed from S and
					// that time.
					tPol=tPril-tVil; //время полета
					while (tPol<0)
					{
						tPol+=24;
					}
					W=S/tPol;
				}
				
				//исходные данные
				st=this.getString(R.string.st_Dano)+":\n"+"Время вылета = "+F.TimeToStr(tVil, f_Time)+".\nВремя прилета = "+F.TimeToStr(tPril, f_Time)+".\nВосход/Заход на аэр. вылета = "+etVosVil.getText().toString()+".\n"+"Восход/Заход на аэр. прилета = "+etVosPril.getText().toString()+".\n"+
					"Расстояние полета = "+etS.getText().toString()+F.getS(this)+".\nСредняя W полета = "+String.valueOf(Math.round(F.toV(W, "км/ч", F.getV(this))))+F.getV(this)+".\n\n"+
					this.getString(R.string.st_Resh)+":\n";

				// The sunrise/sunset fields must parse as times, or the report ends with the error
				// text.
				tSVil=F.parseTime(etVosVil.getText().toString());
				tSPril=F.parseTime(etVosPril.getText().toString());
				st+="t пол = "+F.TimeToStr(tPol, f_Time);
				// Offsets are brought into the range [-12, 12] so that they read as the nearest
				// occurrence. For example, sunrise 6 with departure 20 gives -14, then +10:
				// sunrise is 10 h after take-off.
				t1=tSVil-tVil;
				while (t1<-12)
				{
					t1+=24;
				}
				while (t1>12)
				{
					t1-=24;
				}
				t2=tSPril-tPril;
				while (t2<-12)
				{
					t2+=24;
				}
				while (t2>12)
				{
					t2-=24;
				}
				
				//если в полете происходит смена дня/ночи
				if (t1>0 && t2<0)
				{
					t1=tSVil-tVil;
					while (t1<-12)
					{
						t1+=24;
					}
					while (t1>12)
					{
						t1-=24;
					}
					// Absolute values are needed because t2 is negative here, and the two offsets
					// are used as weights.
					t1=Math.abs(t1);
					t2=tSPril-tPril;
					while (t2<-12)
					{
						t2+=24;
					}
					while (t2>12)
					{
						t2-=24;
					}
					t2=Math.abs(t2);
					// The distance is split linearly by the offsets. For example, t1=1 and t2=3
					// take a quarter of the route to reach the meeting point.
					S*=t1/(t1+t2);
					st+=".\nS до места встречи = "+String.valueOf(Math.round(F.toS(S, "км", F.getS(this))))+F.getS(this);
					// Time to the meeting point at average speed. A zero W makes it infinite, and
					// the exception turns that into the error message.
					t1=S/W;
					if (Double.isInfinite(t1)) throw new ArithmeticException();
					// tVil is reused, from here on holding the meeting time.
					tVil+=t1;	//T вылета становится T места встречи
					while (tVil>24)
					{
						tVil-=24;
					}
					st+=".\nT места встречи = "+F.TimeToStr(tVil, f_Time);
					st+=".\nt1 (tпол. до места встречи) = "+F.TimeToStr(t1, f_Time);
					st+=".\nt2 (tпол. после места встречи) = "+F.TimeToStr(tPol-t1, f_Time)+".";
				}
				else
				{
					st+="\nТочка встречи с Солнцем не найдена. Весь полет проходит днем/ночью.";
				}
			}
			catch (Exception e)
			{
				st+=this.getString(R.string.ras_msg_Err);
			}
			
			intent=new Intent(this, Rez.class);
			intent.putExtra("Title", this.getString(R.string.menu_Other_VstSun));
			intent.putExtra("Rez", st);
			startActivity(intent);
			return true;
	}
	return false;
}

//восход на аэродромах вылета и прилета
public void btn_Vst_Vos_onClick(View view)
{
	if (apVil.Name.length()<1||apPril.Name.length()<1) return;

	// Uses today's date. The offset is the zone's raw offset in hours, so daylight saving time is
	// not included.
	int now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); //сегодня
	int mn_all = Calendar.getInstance().get(Calendar.MONTH) + 1;
	int yn_all = Calendar.getInstance().get(Calendar.YEAR);
	// Only the first comma-separated field of the F.Voshod result goes into the field.
	stSplit=F.Voshod(apVil.GP, now, mn_all, yn_all, (double)TimeZone.getDefault().getRawOffset()/3600000).split(",");
	etVosVil.setText(stSplit[0]);
	stSplit=F.Voshod(apPril.GP, now, mn_all, yn_all, (double)TimeZone.getDefault().getRawOffset()/3600000).split(",");
	etVosPril.setText(stSplit[0]);
}

//заход на аэродромах вылета и прилета
public void btn_Vst_Zax_onClick(View view)
{
	if (apVil.Name.length()<1||apPril.Name.length()<1) return;

	double now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); //сегодня
	double mn_all = Calendar.getInstance().get(Calendar.MONTH) + 1;
	double yn_all = Calendar.getInstance().get(Calendar.YEAR);
	// Fills the same two fields as the sunrise button, so the calculation uses whichever event was
	// picked last.
	stSplit=F.Zahod(apVil.GP, now, mn_all, yn_all, (double)TimeZone.getDefault().getRawOffset()/3600000).split(",");
	etVosVil.setText(stSplit[0]);
	stSplit=F.Zahod(apPril.GP, now, mn_all, yn_all, (double)TimeZone.getDefault().getRawOffset()/3600000).split(",");
	etVosPril.setText(stSplit[0]);
}

public void btn_Vst_Clear_onClick(View view)
{
	mactvAP.setText("");
}

//наполнение адаптера по аэропортам из фоновых баз для автокомплита
public void setAdapter()
{
	// Rebuilt from scratch on each resume, so the entries are not duplicated.
	adapter.clear();
	for (int i=0; i<gps_Map.nav_dbs.size(); i++)
	{					
		Cursor c=gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports", null);
		if (c.moveToFirst())
		{			
			do
			{
				//если 2-й и 3-й столбцы совпадают, выводим один раз
				if (c.getString(2).equals(c.getString(3)))
				{
					adapter.add(c.getString(1)+" "+c.getString(2));
				}
				else
				{
					adapter.add(c.getString(1)+" "+c.getString(2)+" "+c.getString(3));
				}
			}while (c.moveToNext());				
		}
		c.close();
	}
	adapter.notifyDataSetChanged();
}
}
