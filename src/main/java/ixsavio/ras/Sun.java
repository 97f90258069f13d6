/*
 * Computes sun and moon events for the date in a DatePicker and a position typed as latitude,
 * longitude and time-zone offset (plus an optional runway heading), and shows the text report in
 * Rez. The options menu drives the work: one item builds the daily rise/set report, another asks
 * for a clock time and reports sun and moon positions at that moment, and others fill coordinates
 * from the last known location, open settings or close. When launched with a "Mode" extra
 * containing "Vos" or "Zah", the sunrise or sunset time is returned to the caller as the activity
 * result. The AutoCompleteTextView searches airports, waypoints and areas in gps_Map.nav_dbs
 * through put_Data_To_Adapter, and picking a row copies its coordinates and offset into the
 * fields. Field text is saved to IxsaVio.Options in onPause and restored in onResume.
 */
package ixsavio.ras;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.SunMoonCalculator;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class Sun extends Activity  implements LocationListener, DatePicker.OnDateChangedListener
 {

	/**
	 * Reused both for the result returned in Vos/Zah mode and for launching Rez.
	 */
	Intent intent;
	/**
	 * st accumulates the report text; sVos and sZah keep the sunrise and sunset times taken from
	 * field 0 of F.Voshod and F.Zahod; Mode comes from the launching intent, and an empty Mode
	 * means the report is only shown.
	 */
	String st, sVos, sZah, Mode;
	String[] stSplit;
	/**
	 * Offset in hours read from etH; the daily report parses it with F.parseDeg, the time dialog
	 * with F.parseTime.
	 */
	double H;
	GeoPoint GP;
	/**
	 * Menu ids; every item is added with order 0, so the menu lists them in the order they are
	 * added.
	 */
	private static final int MENU_RAS = 1,  MENU_SUN = 2, MENU_GP = 3, MENU_OPT = 4, MENU_BACK = 5 ;	
	/**
	 * Runway heading in degrees; -1 stands for "not given", and the IK > -1 checks decide whether
	 * the heading lines appear in the report.
	 */
	Double IK;
	/**
	 * Created in onResume and shared by onDateChanged and the time dialog.
	 */
	Calendar calendar; 

	EditText etIK, etB, etL, etH;

	LocationManager LM_Sun;

	/**
	 * Rows backing the suggestion list: Zag, MK and Inf are displayed, while dbs, Vid and Num let
	 * onItemClick query the picked record again.
	 */
	ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
	SimpleAdapter saList;
	DatePicker dp;
	/**
	 * Weekday pattern for tv_Week: the full name in landscape, the short form in portrait.
	 */
	private SimpleDateFormat df_EE;
	TextView tv_Week;
	AutoCompleteTextView actv;

	/**
	 * Database index, kind (0 airport, 1 waypoint, 2 area) and row _id of the last picked
	 * suggestion; -1 when none is picked.
	 */
	int n_dbs = -1;
	int vid = -1;
	int num = -1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_RAS,  0, R.string.st_Sun_Set);
		menu.add(0, MENU_SUN,  0, R.string.st_Sun_Mesto);
		menu.add(0, MENU_GP,  0, R.string.st_Sun_GP);
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case MENU_RAS:

				try {

					// Any parse failure here or below throws, and the catch appends the error text
					// to whatever st already holds.
					GP = new GeoPoint(F.parseDeg(etB.getText().toString()), F.parseDeg(etL.getText().toString()));
					H = 0;

					if (etH.getText().toString().length() > 0) {
						H = F.parseDeg(etH.getText().toString());
					}

					// An empty field and a null from F.Solve both end as -1, which turns the
					// heading lines off.
					IK = null;
					if (etIK.getText().toString().length() > 0) {
						IK = F.Solve(etIK.getText().toString());
					}
					if (IK == null) {
						IK = -1.0;
					}

					// DatePicker months are zero-based, hence +1; day and month below 10 get a
					// leading zero, so day 5 prints as 05.
					st = getString(R.string.st_Dano) + ":\nДата = "
							+ (dp.getDayOfMonth() < 10 ? "0" : "") + dp.getDayOfMonth()
							+ "."
							+ (dp.getMonth() + 1 < 10 ? "0" : "") + (dp.getMonth() + 1)
							+ "."
							+ dp.getYear()
							+ ".\n"
							+ getString(R.string.st_Lat)
							+ " = "
							+ etB.getText().toString()
							+ ".\n"
							+ getString(R.string.st_Lon)
							+ " = "
							+ etL.getText().toString()
							+ ".\n"
							+ getString(R.string.st_Time_Zone)
							+ " = "
							+ (H > 0 ? "+" : "") + F.TimeToStr(H, 2)
							+ (IK > -1 ? ".\nИК ВПП = " + F.DegToStr(IK, 3) : "")
							+ ".\n\n" + getString(R.string.st_Resh) + ":\n";

					// Built for local noon of the chosen date with the position in radians; only
					// sunTransit, moonAge, moonRise and moonSet are read from it below.
					SunMoonCalculator smc = new SunMoonCalculator(dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), 12, 0, 0, Math.toRadians(GP.getLatitude()), Math.toRadians(GP.getLongitude()));
					smc.calcSunAndMoon();

					//Расчет расветов и заходов
					stSplit = F.Rassvet(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H).split(",");
					st += "Солнце.\nРассвет = " + stSplit[0];

					stSplit = F.Voshod(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H).split(",");
					st += ".\n" + getString(R.string.st_Vos) + " = "
							+ stSplit[0] + ", " + getString(R.string.st_Azm)
							+" = " + stSplit[1];
					sVos = stSplit[0];

					// finish() only schedules closing, so the rest of this branch still runs;
					// because Mode is not empty, Rez is not opened at the end.
					if (Mode.contains("Vos")) {
						intent = new Intent(this, Rez.class);

						intent.putExtra("Vos", sVos);
						setResult(RESULT_OK, intent);
						finish();
					}

					st = st
							+ ".\nЗенит = "
							+ SunMoonCalculator.getTime(smc.sunTransit, H);

					stSplit = F.Zahod(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H).split(",");
					st += ".\n" + getString(R.string.st_Zax) + " = "
							+ stSplit[0] + ", " + getString(R.string.st_Azm)
							+" = " + stSplit[1];
					sZah = stSplit[0];

					if (Mode.contains("Zah")) {
						intent = new Intent(this, Rez.class);

						intent.putExtra("Zah", sZah);
						setResult(RESULT_OK, intent);
						finish();
					}

					stSplit = F.Temnota(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H).split(",");
					st += ".\nТемнота = " + stSplit[0];

					// Day length is added only when both values contain a colon; they are parsed
					// with F.parseDeg and the sunrise is subtracted from the sunset.
					if (sVos.contains(":") && sZah.contains(":")){
						st += ".\nДолгота дня = " + F.TimeToStr(F.parseDeg(sZah) - F.parseDeg(sVos), 2);
					}

					st += ".";

					// Two alignment lines are produced, one for the heading and one for its
					// reciprocal; for example 270 becomes 450, which F.to360 brings back to 90.
					// Fields 0 and 1 form the time range and field 2 the sun height.
					if (IK > -1) {
						stSplit = F.Stvor(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H, IK).split(",");
						st += "\nВ створе ИК-" + Math.round(IK) + "° = " + stSplit[0] + "-" + stSplit[1] + ", H = " + stSplit[2] + "°";

						IK = F.to360(IK + 180);

						stSplit = F.Stvor(GP, dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), H, IK).split(",");
						st += ".\nВ створе ИК-" + Math.round(IK) + "° = " + stSplit[0] + "-" + stSplit[1] + ", H = " + stSplit[2] + "°.";
					}

					st += "\n\nЛуна.\nВозраст = "
							+ (int) smc.moonAge
							+ " дней.\n"
							+ getString(R.string.st_Vos)
							+ " = "
							+ SunMoonCalculator.getTime(smc.moonRise, H)
							+ ".\n"
							+ getString(R.string.st_Zax)
							+ " = "
							+ SunMoonCalculator.getTime(smc.moonSet, H)
							+ ".";

				} catch (Exception e) {
					// The partial report stays in st with the error text after it, and in plain
					// mode it is still shown.
					st += getString(R.string.ras_msg_Err);
				}

				// Rez is opened only in plain mode; the Vos/Zah modes have already set their
				// result.
				if(Mode.length() == 0 ) {
					intent = new Intent(this, Rez.class);
					intent.putExtra("Title", getString(R.string.menu_Other_Sun));
					intent.putExtra("Rez", st);
					startActivity(intent);
				}

				return true;

			case MENU_SUN: {
				// The dialog opens at the current clock time in 24-hour mode.
				new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
								// Returns without a report when the picker is not on screen.
								if(!timePicker.isShown()){
									return;
								}

								try {

									GP = new GeoPoint(F.parseDeg(etB.getText().toString()), F.parseDeg(etL.getText().toString()));
									H = 0;

									if (etH.getText().toString().length() > 0) {
										// Unlike the daily report, the offset is parsed here with
										// F.parseTime.
										H = F.parseTime(etH.getText().toString());
									}

									// calendar takes the picked date and time so DAY_OF_YEAR can
									// feed the declination 23.45·sin(0.98630…·(day−81)), where
									// 0.98630… is 360/365; for day 172 the angle is about 89.75°,
									// giving roughly 23.45°. F.azm and F.alt take longitude before
									// latitude, with seconds fixed at 30.
									calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), selectedHour, selectedMinute);
									int day = calendar.get(Calendar.DAY_OF_YEAR);

									st = getString(R.string.st_Dano) + ":\n"
											+ getString(R.string.st_Date) + " = "
											+ (dp.getDayOfMonth() < 10 ? "0" : "") + dp.getDayOfMonth()
											+ "."
											+ (dp.getMonth() + 1 < 10 ? "0" : "") + (dp.getMonth() + 1)
											+ "."
											+ dp.getYear()
											+ ".\n"
											+ getString(R.string.st_Time)
											+ " = "
											+ (selectedHour < 10 ? "0" : "") + selectedHour + ":" + (selectedMinute >= 10 ? "" : "0") + selectedMinute
											+ ".\n"
											+ getString(R.string.st_Lat)
											+ " = "
											+ etB.getText().toString()
											+ ".\n"
											+ getString(R.string.st_Lon)
											+ " = "
											+ etL.getText().toString()
											+ ".\n"
											+ getString(R.string.st_Time_Zone)
											+ " = "
											+ (H > 0 ? "+" : "") + F.TimeToStr(H, 2) + ".\n\n" +

											getString(R.string.st_Resh) + ":\n";

									//Положение Солнца на небосклоне
									st += "Солнце:\n"+getString(R.string.st_Azm) + " = "+ F.Round(F.azm(
											GP.getLongitude(),
											GP.getLatitude(),
											dp.getYear(),
											dp.getMonth() + 1,
											dp.getDayOfMonth(),
											selectedHour,
											selectedMinute,
											30,
											H),10)+"°.\nВысота над горизонтом = "+F.Round(F.alt(
											GP.getLongitude(),
											GP.getLatitude(),
											dp.getYear(),
											dp.getMonth() + 1,
											dp.getDayOfMonth(),
											selectedHour,
											selectedMinute,
											30,
											H),10)+"°.\nСклонение = "+ F.Round( Math.toDegrees(Math.asin(Math.sin(Math.toRadians(23.45)) * Math.sin(Math.toRadians(0.9863013698630136 * (day - 81))))),10) +"°.\nUTC = ";

									// уравнение времени (EoT), в часах
									double B = 2*Math.PI*(day - 81)/365.0;
									// Equation of time in minutes, 7.53·cos B + 1.5·sin B −
									// 9.87·sin 2B, divided by 60 to give hours; on day 81, B = 0
									// and eot = 7.53/60 ≈ 0.1255 h.
									double eot = (1.5*Math.sin(B) + 7.53*Math.cos(B) - 9.87*Math.sin(2*B))/60;
									// UTC = local clock − offset − eot, wrapped into 0..24; for
									// example 01:00 with H = 3 gives about −2.1, which becomes
									// about 21.9.
									double utm = (selectedHour + (selectedMinute / 60.0)) - H - eot;
									if (utm < 0) {
										utm = 24.0 + utm;
									} else if (utm >= 24.0) {
										utm = utm - 24.0;
									}

									// Greenwich hour angle = (UTC − 12)·15 degrees through
									// F.to360, so UTC 18 gives 90°.
									st += F.TimeToStr(utm, 2) + " (EoT = " + F.TimeToStr(eot, 3) + ").\nГриничский ЧУ = "+ F.Round(F.to360((utm - 12.0) * 15 ),10) + "°.";

									// The calculator gets the picked hour minus the integer part
									// of H, with seconds at 30; moonAz and moonEl come back in
									// radians and are converted to degrees below.
									SunMoonCalculator smc = new SunMoonCalculator(dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear(), selectedHour - (int) H, selectedMinute, 30,  Math.toRadians(GP.getLatitude()), Math.toRadians(GP.getLongitude()));
									smc.calcSunAndMoon();

									//Положение Луны на небосклоне
									st += "\n\nЛуна:\n"+getString(R.string.st_Azm) + " = "+ F.Round(Math.toDegrees(smc.moonAz),10)+"º.\nВысота над горизонтом = "+F.Round(Math.toDegrees(smc.moonEl),10)+"°.";

								} catch (Exception e) {
									st += getString(R.string.ras_msg_Err);
								}

								// The report is opened even after an exception, because the catch
								// only appends the error text.
								intent = new Intent(timePicker.getContext(), Rez.class);
								intent.putExtra("Title", getString(R.string.menu_Other_Sun));
								intent.putExtra("Rez", st);
								startActivity(intent);

							}
						}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();

				return true;
			}

			case MENU_GP:
				try {
					// Uses the passive provider's last fix; a null location throws inside the try,
					// and every failure shows the same red toast and leaves the fields unchanged.
					Location location = LM_Sun.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					etB.setText(String.valueOf(location.getLatitude()));
					etL.setText(String.valueOf(location.getLongitude()));
				} catch (SecurityException e) {
					myToast.make_Red(this, R.string.st_Sun_No_Position, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					myToast.make_Red(this, R.string.st_Sun_No_Position, Toast.LENGTH_SHORT).show();
				}
				return true;



			case MENU_OPT:

				// Opens the settings screen; the fields are kept through onPause/onResume.
				Intent o = new Intent(getBaseContext(),Options.class);
				startActivity(o);

				return true;



			case MENU_BACK:
				this.finish();
				return true;
		}

		return false;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView for it to apply to the
		// layout.
		if(IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_sun);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Other_Sun);

		// Without extras, Mode becomes an empty string, which selects plain report mode.
		if (getIntent().getExtras() != null){
			Mode = getIntent().getExtras().getString("Mode");
		} else {Mode = "";}

		dp = (DatePicker) findViewById(R.id.dp_Date);
		// The zero date only registers the listener; onResume sets the real date with updateDate,
		// which fires onDateChanged and fills the weekday.
		dp.init(0, 0, 0, this);
		tv_Week = (TextView) findViewById(R.id.tv_Week);

		etB = (EditText) findViewById(R.id.etSun_B);
		etL = (EditText) findViewById(R.id.etSun_L);
		etH = (EditText) findViewById(R.id.etSun_H);
		etIK = (EditText) findViewById(R.id.etSun_IK);
		// Device raw offset in ms divided by 3600000, so 10800000 gives 3.0; onResume later
		// replaces this with the stored text.
		etH.setText(F.TimeToStr((double) (TimeZone.getDefault().getRawOffset()) / 3600000, 2));

		actv =  findViewById(R.id.actvAer);
		// Maps the Zag, MK and Inf keys to the three text views of each row.
		saList = new SimpleAdapter(this, list_Find, R.layout.item_wp_gps,
				new String[] {"Zag",   "MK",  "Inf"},
				new int[]	 {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info})
		{
			// This filter never narrows anything: put_Data_To_Adapter has already filled list_Find
			// by SQL prefix match, so a non-null constraint publishes the whole list and an empty
			// result invalidates the dropdown.
			@Override
			public Filter getFilter() {

				Filter filter = new Filter() {

					@SuppressWarnings("unchecked")
					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {

						if (results != null && results.count > 0) {
							notifyDataSetChanged();
						} else {
							notifyDataSetInvalidated();
						}
					}

					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults results = new FilterResults();
						if (constraint != null) {

							results.values = list_Find;
							results.count = list_Find.size();

						}
						return results;
					}
				};
				return filter;
			}
		};

		actv.setAdapter(saList);
		// Matches the two-character minimum in onTextChanged.
		actv.setThreshold(2);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

				// The position is checked against list_Find because the list can be cleared while
				// the dropdown is open.
				if (position >= 0 && position < list_Find.size()) {

					HashMap<String, Object> hm = list_Find.get(position);
					// The values were stored as Integer objects and are parsed back from their
					// text.
					n_dbs = Integer.parseInt(hm.get("dbs").toString());
					vid = Integer.parseInt(hm.get("Vid").toString());
					num = Integer.parseInt(hm.get("Num").toString());

					Cursor c = null;
					// Columns are read by their position in each SELECT; airports also fill etH
					// from the UTC column, while waypoints and areas clear it so the check below
					// can refill it.
					switch (vid) {
						case 1:
							c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = " + num, null);
							if (!c.moveToFirst()) {
								actv.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etB.setText(c.getString(1));
								etL.setText(c.getString(2));
								etH.setText("");
								actv.setText(c.getString(0));
							}
							break;
						case 0:
							c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT iD, Name, Town, Lat, Lon, UTC FROM airports WHERE _id = " + num, null);
							if (!c.moveToFirst()) {
								actv.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etB.setText(c.getString(3));
								etL.setText(c.getString(4));
								etH.setText(c.getString(5));
								// The label is id and name, with the town added only when it
								// differs from the name.
								actv.setText(c.getString(0)
										+ " " + c.getString(1)
										+ (!c.getString(1).equals(c.getString(2)) ? " " + c.getString(2) : "")
								);
							}
							break;
						case 2:
							c = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = " + num, null);
							if (!c.moveToFirst()) {
								actv.setText("");
								myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
							} else {
								etB.setText(c.getString(1));
								etL.setText(c.getString(2));
								etH.setText("");
								actv.setText(c.getString(0));
							}
							break;
					}

					// An empty offset falls back to the device zone offset in hours.
					if (etH.getText().length() < 1) {
						etH.setText(F.TimeToStr((double) TimeZone.getDefault().getRawOffset() / 3600000, 2));
					}

					if (c != null && !c.isClosed()) {
						c.close();
					}

				} else {
					// An out-of-range pick clears the text and resets the stored selection to -1.
					actv.setText("");
					num = -1;
					vid = -1;
					n_dbs = -1;
					myToast.make_Red(v.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
				}

			}
		});

		actv.addTextChangedListener(new TextWatcher() {

			// The length is recorded before and after each edit so the size of the change can be
			// measured.
			int currentLength, previousLength ;
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {

				previousLength = s.length();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currentLength = s.length();
				// Pastes and programmatic setText calls, such as the label written after a pick,
				// change more than one character and do not trigger a new search.
				if (Math.abs(currentLength - previousLength) != 1) {
					return; // react only to single-character edits
				}

				// Below two characters the old suggestions are dropped and the dropdown is
				// refreshed empty.
				if (currentLength < 2) {
					if (list_Find.size() > 0) {
						list_Find.clear();
						saList.getFilter().filter(s.toString(), actv);
					}
				}

				if (currentLength >= 2) {
					put_Data_To_Adapter(s.toString());
				}

			}

		});



		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			df_EE = new SimpleDateFormat("EEEE", Locale.getDefault());
		} else {
			df_EE = new SimpleDateFormat("EE", Locale.getDefault());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh calendar is created on every resume, and the picker is reset to today.
		calendar = Calendar.getInstance(); //Инициализируем календарь

		dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		// Updates come from GPS and network at the GPS_Freq_Update interval (default 500 ms) with
		// no minimum distance, but onLocationChanged ignores them; MENU_GP reads the last passive
		// fix.
		LM_Sun = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (LM_Sun != null) {
			try{
				if (LM_Sun.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
					if(LM_Sun.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						LM_Sun.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								IxsaVio.Options.getInt("GPS_Freq_Update", 500),
								0,
								this);
					}
				}
				if (LM_Sun.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
					if(LM_Sun.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
						LM_Sun.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								IxsaVio.Options.getInt("GPS_Freq_Update", 500),
								0,
								this);
					}
				}

			} catch(SecurityException ex) {
				// A null LM_Sun makes onPause skip removeUpdates; MENU_GP then fails inside its
				// try and shows the toast.
				LM_Sun = null;
			} catch (Exception ex) {
				LM_Sun = null;
			}

		}

		// Until the navigation databases are loaded, put_Data_To_Adapter finds nothing, so this
		// dialog loads navaids, airports, waypoints and areas.
		if(gps_Map.nav_dbs == null){

			Bundle sbd = new Bundle();
			sbd.putBoolean("nav", true);
			sbd.putBoolean("AP", true);
			sbd.putBoolean("WP", true);
			sbd.putBoolean("Area", true);
			frag_Dialog_Load_Objects.init(sbd);
			frag_Dialog_Load_Objects fld_Load_Objects = new frag_Dialog_Load_Objects();
			fld_Load_Objects.show(getFragmentManager(), "frag_Dialog_Load_Objects");

		}

		// Runs after onCreate, so these stored values overwrite the default offset set there; the
		// first run restores empty strings.
		etB.setText(IxsaVio.Options.getString("etSun_B", ""));
		etL.setText(IxsaVio.Options.getString("etSun_L", ""));
		etH.setText(IxsaVio.Options.getString("etSun_H", ""));
		etIK.setText(IxsaVio.Options.getString("etSun_IK",""));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are stopped here and the four fields are saved for the next onResume.
		if (LM_Sun != null)
			LM_Sun.removeUpdates(this);	

		IxsaVio.Options.edit().putString("etSun_B",etB.getText().toString()).apply();
		IxsaVio.Options.edit().putString("etSun_L",etL.getText().toString()).apply();
		IxsaVio.Options.edit().putString("etSun_H",etH.getText().toString()).apply();
		IxsaVio.Options.edit().putString("etSun_IK", etIK.getText().toString()).apply();

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
		// The month is zero-based like in the DatePicker; the weekday label follows every date
		// change.
		calendar.set (year, month, day);

		tv_Week.setText(df_EE.format(calendar.getTime()));
	}

	/**
	 * Rebuilds list_Find from every navigation database by prefix match: all airports first, then
	 * all waypoints, then all areas, each grouped by database. It then refreshes the dropdown
	 * through the custom filter; without databases it refreshes with an empty list.
	 */
	private void put_Data_To_Adapter (String constraint){

		list_Find.clear();
		if(gps_Map.nav_dbs == null) {
			saList.getFilter().filter(constraint, actv);
			return;
		}

		HashMap<String, Object> hm;
		// The lpGP option is stored as text; the index plus one is the format code passed to
		// F.DegToStr and F.GeoPointToStr.
		int GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

		// Перебираем имеющиеся аэропорты
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){

			// SELECT * is read by column index; iD, Name and Town are matched as "constraint%".
			Cursor cursorAP = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
					new String[] {constraint + "%", constraint + "%", constraint + "%"});
			// One object is reused for every row; its fields are overwritten each time and copied
			// into a new map.
			AP apGet = new AP();
			apGet.GP = new GeoPoint(0,0);

			if (cursorAP.moveToFirst()) {
				do{
					apGet.iD = cursorAP.getString(1);
					apGet.Name = cursorAP.getString(2);
					apGet.Town = cursorAP.getString(3);
					apGet.Type = cursorAP.getString(7);

					//И настоящие координаты...
					apGet.GP.setLatitude(cursorAP.getDouble(4));
					apGet.GP.setLongitude(cursorAP.getDouble(5));


					hm = new HashMap<>();
					hm.put("Zag", apGet.iD + " " + apGet.Name + (apGet.Name.equals(apGet.Town) ? "" : " " + apGet.Town ));
					// MK shows the bearing from gps_Map.cur_GP, minus gps_Map.dM and plus
					// overlayInfo.dA_2, wrapped by F.to360, followed by the distance converted by
					// F.toS; Locale.ROOT keeps the decimal dot, and %1.0f prints whole numbers.
					hm.put("MK", String.format(Locale.ROOT,  "%1.0f" +"\u00B0" + "/%2.0f" + F.getS(this), F.to360(gps_Map.cur_GP.bearingTo(apGet.GP) - gps_Map.dM + overlayInfo.dA_2), F.toS(gps_Map.cur_GP.distanceTo(apGet.GP), "m", F.getS(this))));
					// Inf holds the kind, the type in angle brackets when present, N/S and E/W
					// letters with absolute degrees, and the database file name.
					hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", "
									+ ((apGet.Type.length() < 1) ? "" : "<"+apGet.Type+">, ")
									+ ((apGet.GP.getLatitude() < 0) ? "S" : "N") + F.DegToStr(Math.abs(apGet.GP.getLatitude()), GP_format)
									+ " "
									+ ((apGet.GP.getLongitude() < 0) ? "W" : "E") + F.DegToStr(Math.abs(apGet.GP.getLongitude()), GP_format) + "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");

					// Vid 0 tells onItemClick to query the airports table of database i by _id.
					hm.put("dbs", i);
					hm.put("Vid", 0);
					hm.put("Num", cursorAP.getInt(0));
					hm.put("name", apGet.iD);
					hm.put("Lat", apGet.GP.getLatitude());
					hm.put("Lon", apGet.GP.getLongitude());


					list_Find.add(hm);
				} while (cursorAP.moveToNext());
			}
			cursorAP.close();
		}

		// И путевые точки
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){

			Cursor cursorWP = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM wps WHERE Name LIKE ? OR Sign LIKE ?",
					new String[] {constraint + "%", constraint + "%"});
			WP wpGet = new WP();
			wpGet.GP = new GeoPoint(0,0);

			if (cursorWP.moveToFirst()) {
				do{
					// continue in a do-while goes to the moveToNext condition, so rows whose usage
					// column contains LAND, in any letter case, are skipped.
					if(cursorWP.getString(5).toUpperCase().contains("LAND") ) continue;

					wpGet.Name = cursorWP.getString(1);
					wpGet.Sign = cursorWP.getString(2);
					wpGet.Type = cursorWP.getString(4);
					wpGet.Usage = cursorWP.getString(5);
					wpGet.Freq = cursorWP.getString(3);

					//И настоящие координаты...
					wpGet.GP.setCoords(cursorWP.getDouble(6), cursorWP.getDouble(7));

					hm = new HashMap<>();

					//Отображаем имя
					if (!wpGet.Sign.isEmpty()) {
						// When a sign exists, name_RNT_to_PPM picks the label: 1 gives Name-Sign,
						// 2 Sign, 3 Sign-Name, and any other value Name.
						switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
							default:
								hm.put("Zag", wpGet.Name);
								break;
							case 1:
								hm.put("Zag", wpGet.Name + "-" + wpGet.Sign);
								break;
							case 2:
								hm.put("Zag", wpGet.Sign);
								break;
							case 3:
								hm.put("Zag", wpGet.Sign + "-" + wpGet.Name);
								break;
						}
					} else hm.put("Zag", wpGet.Name);

					hm.put("MK", String.format(Locale.ROOT,  "%1.0f"+"\u00B0/%2.0f" + F.getS(this), F.to360(gps_Map.cur_GP.bearingTo(wpGet.GP) - gps_Map.dM + overlayInfo.dA_2), F.toS(gps_Map.cur_GP.distanceTo(wpGet.GP), "m", F.getS(this))));
					hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wpGet.Name + " <" + wpGet.Type + ">, "
							               + (wpGet.Sign.isEmpty() ? "" : "[" + wpGet.Sign + "], ")
							               + (wpGet.Freq.isEmpty() ? "" : "[" + wpGet.Freq + "], ")
							               + F.GeoPointToStr(wpGet.GP, GP_format)
							               + (wpGet.Usage.isEmpty() ? "" : ", " + wpGet.Usage)
							               + "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");

					hm.put("dbs", i);
					hm.put("Vid", 1);
					hm.put("Num", cursorWP.getInt(0));
					hm.put("name", wpGet.Name);
					hm.put("Lat", wpGet.GP.getLatitude());
					hm.put("Lon", wpGet.GP.getLongitude());


					list_Find.add(hm);
				} while (cursorWP.moveToNext());
			}
			cursorWP.close();
		}

		// И районы
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){

			Cursor cursorAREA = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE ?",
					new String[] {constraint + "%"});
			// Only Name, Type and the coordinates in columns 4 and 5 are read for areas; Sign is
			// never set from the row.
			WP wpGet = new WP();
			wpGet.GP = new GeoPoint(0,0);

			if (cursorAREA.moveToFirst()) {
				do{
					wpGet.Name = cursorAREA.getString(1);
					wpGet.Type = cursorAREA.getString(2);

					//И настоящие координаты...
					wpGet.GP.setLatitude(cursorAREA.getDouble(4));
					wpGet.GP.setLongitude(cursorAREA.getDouble(5));

					hm = new HashMap<>();
					hm.put("Zag", (wpGet.Sign.isEmpty() ? "" : wpGet.Sign + " ") + wpGet.Name);

					hm.put("MK", String.format(Locale.ROOT, "%1.0f"+"\u00B0/%2.0f" + F.getS(this), F.to360(gps_Map.cur_GP.bearingTo(wpGet.GP) - gps_Map.dM + overlayInfo.dA_2), F.toS(gps_Map.cur_GP.distanceTo(wpGet.GP), "m", F.getS(this))));
					hm.put("Inf", getString(R.string.GPS_Vid_Area) + ", "
							               + (wpGet.Type.isEmpty() ? "" : "<" + wpGet.Type + ">, ")
							               + F.GeoPointToStr(wpGet.GP, GP_format) + "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");

					hm.put("dbs", i);
					hm.put("Vid", 2);
					hm.put("Num", cursorAREA.getInt(0));
					hm.put("name", wpGet.Sign);
					hm.put("Lat", wpGet.GP.getLatitude());
					hm.put("Lon", wpGet.GP.getLongitude());


					list_Find.add(hm);
				} while (cursorAREA.moveToNext());
			}
			cursorAREA.close();
		}

		// Pushes the rebuilt list to the dropdown through the filter defined in onCreate.
		saList.getFilter().filter(constraint, actv);

	}
}
