/*
 * Computes a four-turn circuit from a landing course, the wind and each leg's speeds, bank angles
 * and distances, and shows the result as text on another screen. onCreate binds the views and
 * refills most inputs from the IxsaVio.Options preferences, and onResume labels the input captions
 * with the current units. The calculate menu item parses the fields, converts distances, speeds
 * and height to km, km/h and m, and then works through the legs in order. Each stage reads the
 * wind components, courses and distances that earlier stages left in shared double fields. The
 * finished text, or partial text plus an error message, is passed to Rez, and the inputs are saved
 * back only after a run with no exception.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Krug extends Activity {
	Intent intent;

	/**
	 * Separator placed between a caption and its unit name in onResume.
	 */
	static final String s_ZPT = ", ";
	
	/**
	 * Working values shared by the stages of the calculation. Vet, MK, US, W, S, KUR, dKUR and U
	 * are each reassigned several times, so a value's meaning depends on where in the calculation
	 * it is read.
	 */
	double MK, Vet, U, Uv, US, Ub, W, H, S, W4,
		dKUR, KUR,
		R1, R2, R3, R4, K1, K2, K3, K4,
		V1, V2, V3, V4, Vd, Vv, Vg, 
		D1, D4, L;

	TextView tvVet, tvU, tvH, tvL, tvD4, tvD1,
		tvVd, tvVv, tvV1, tvV2, tvV3, tvV4, tvVg;

	EditText
	etMK, etVet, etU, etH, etL, etD4, etD1,
		etVd, etVv, etV1, etV2, etV3, etV4, etVg,
		etK1, etK2, etK3, etK4;
	
	Spinner spV, spT, spR;
	
	/**
	 * Holds the result text being built, and briefly the raw lpTime preference before that.
	 */
	String st;
	/**
	 * The second argument of every F.TimeToStr call, set at the start of each calculation.
	 */
	int f_time;

	/**
	 * Inflates ras_3_item, whose items are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();       
		inflater.inflate(R.menu.ras_3_item, menu);    
		return true;
	}

	/**
	 * Handles three item ids, and returns false for any other so default handling continues.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_opt:
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case R.id.menu_back:
			finish();
			return true;
		case R.id.menu_calc:
			try {
				// With the default "1", f_time becomes 3. A non-numeric value throws here, so the
				// catch block appends its error to this raw preference string.
				st = IxsaVio.Options.getString("lpTime", "1");
				if (st != null) f_time = Integer.parseInt(st) + 2;
				else f_time = 3;

    			// The header records the raw input text with the current unit labels before any
    			// parsing, so a parse failure still leaves it at the top of the result.
    			st = getString(R.string.st_Dano) + ":\n" 
						+ "МК пос. = " + etMK.getText().toString() + "°, " + spV.getSelectedItem().toString() + ".\n"
						+ getString(R.string.st_Wind) + " = " + etVet.getText().toString() + "°" + F.getVeter(this) + ".\n"
						+ "U = " + etU.getText().toString() + F.getU(this) + ".\n\n"
						+ getString(R.string.st_Resh) + ":\n";

				MK		= Double.parseDouble(etMK.getText().toString());
				Vet		= F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "нав");
				U		= F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "км/ч");
				H		= F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
				L		= F.toS(Double.parseDouble(etL.getText().toString()), F.getS(this), "км");	
				D4		= F.toS(Double.parseDouble(etD4.getText().toString()), F.getS(this), "км");	
				D1		= F.toS(Double.parseDouble(etD1.getText().toString()), F.getS(this), "км");
				Vd		= F.toV(Double.parseDouble(etVd.getText().toString()), F.getV(this), "км/ч");	
				Vv		= F.toV(Double.parseDouble(etVv.getText().toString()), F.getV(this), "км/ч");
				V1		= F.toV(Double.parseDouble(etV1.getText().toString()), F.getV(this), "км/ч");
				V2		= F.toV(Double.parseDouble(etV2.getText().toString()), F.getV(this), "км/ч");
				V3		= F.toV(Double.parseDouble(etV3.getText().toString()), F.getV(this), "км/ч");
				V4		= F.toV(Double.parseDouble(etV4.getText().toString()), F.getV(this), "км/ч");
				Vg		= F.toV(Double.parseDouble(etVg.getText().toString()), F.getV(this), "км/ч");
				K1		= Double.parseDouble(etK1.getText().toString());
				K2		= Double.parseDouble(etK2.getText().toString());
				K3		= Double.parseDouble(etK3.getText().toString());
				K4		= Double.parseDouble(etK4.getText().toString());

				// Turns the wind direction into an angle relative to course MK. From here until
				// the next stage marker, Vet holds that relative angle.
				Vet = F.to360(Vet - MK);
				
				// Splits the wind into a component along the course (Uv) and one across it (Ub).
				// For example, U = 36 km/h at a relative angle of 60° gives Uv = 18 and Ub ≈
				// 31.18. A positive Uv selects the first label in the next line.
				Uv = U * Math.cos(Math.toRadians(Vet));
				Ub = U * Math.sin(Math.toRadians(Vet));
				
				st += ((Uv > 0) ? "U попутная = " : "U встречная = ") + F.Round(Math.abs(F.toU(Uv, "км/ч", F.getU(this))), 10) + F.getU(this) + ".\nU боковая = " 
						+ F.Round(Math.abs(F.toU(Ub, "км/ч", F.getU(this))), 10) + F.getU(this) + ".\n";

				// Spinner position 0 takes the first branch, which uses Vv and V1 and prints no t1
				// value. Any other position uses Vd and derives t1 from D1.
				if (spT.getSelectedItemPosition() < 1) {
					// This W feeds only R1 and is overwritten a few lines below. For example, W =
					// 360 km/h gives W * W / 12.96 = 10000, which is then divided by F.G, by the
					// tangent of the bank angle and by 1000.
					W = V1 + Uv;
					// радиус разворота в км: W в км/ч (12.96 = 3.6²), K1 - крен в градусах
					R1 = W * W / 12.96 / F.G / Math.tan(Math.toRadians(K1)) / 1000;
					
					W = Vv + Uv;
					// asin needs |Ub| ≤ Vv. Outside that range it returns NaN, and the NaN carries
					// into every value derived from US.
					US = Math.toDegrees(Math.asin(Ub/Vv));	
					// A spR position above 0 adds the intermediate lines. Position 0 prints only
					// headings and times.
					if (spR.getSelectedItemPosition() > 0) {
						st += "\nMK взл. шт. = " + Math.round(MK) + "°.";	
						st += "\nУС взл. = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
						st += "\nW взл. = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
						st += "\nR1 = " + F.Round(F.toS(R1, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					}
					st += "\nМК взл. = " + Math.round(F.to360(MK - US)) + "°.";
					
					st+="\nt1 = до высоты начала 1-го р-та.\n";
				} else {
					W = Vd + Uv;
					US = Math.toDegrees(Math.asin(Ub/Vd));	
					R1 = W * W / 12.96 / F.G / Math.tan(Math.toRadians(K1)) / 1000;
					if (spR.getSelectedItemPosition() > 0) {
						st += "\nMK1 шт. = " + etMK.getText().toString() + "°.";	
						st += "\nУС1 = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
						st += "\nW1 = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
						st += "\nR1 = " + F.Round(F.toS(R1, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					}
					st += "\nМК1 = " + Math.round(F.to360(MK - US)) + "°.";	
					// D1 is in km and W in km/h, so the quotient is the time in hours.
					st += "\nt1 = " + F.TimeToStr(D1 / W, f_time) + ".\n";
				}

				
				// From here Vet holds the landing course, and MK is reused as each leg's course.
				// Later stages rebuild their courses from Vet, so Vet must not change after this
				// point.
				Vet = MK;													// ======= II =======
				// spV position 0 puts leg II at course minus 90, and any other position at course
				// plus 90. On this leg Uv acts across the track and Ub along it, with the signs
				// mirrored between the two sides.
				if (spV.getSelectedItemPosition() < 1) {
					MK = F.to360(Vet - 90);
					US = Math.toDegrees(Math.asin(Uv/V2));
					W = V2 - Ub;
				} else { 
					MK = F.to360(Vet + 90);
					US = Math.toDegrees(Math.asin(Uv/V2)) * -1;
					W = V2 + Ub;
				}

				// Same radius formula as R1, using bank angle K2 and the leg II ground speed.
				R2 = W * W / 12.96 / F.G / Math.tan(Math.toRadians(K2)) / 1000;
				// Straight part of leg II, which is L less the turn radii at each end. For
				// example, L = 10, R1 = 1.5 and R2 = 1.2 give S = 7.3.
				S = L - R1 - R2;

				// For example, S + R1 = 8.8 with D1 = 7.3 gives atan(1) = 45°, so KUR is 225 for
				// spV position 0 and 135 otherwise.
				dKUR = Math.toDegrees(Math.atan((S + R1) / (D1 + R1)));
				if (spV.getSelectedItemPosition() < 1) KUR = 270 - dKUR;
				else KUR = dKUR + 90;

				if (spR.getSelectedItemPosition() > 0) {
					st += "\nMK2 шт. = " + Math.round(MK) + "°.";	
					st += "\nУС2 = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
					st += "\nW2 = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
					st += "\nR2 = " + F.Round(F.toS(R2, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					st += "\nS2 = " + F.Round(F.toS(S, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					if (spT.getSelectedItemPosition() > 0) st += "\nКУР2 шт. = " + Math.round(F.to360(KUR)) + "°.";	
				}
				
				st += "\nМК2 = " + Math.round(F.to360(MK - US)) + "°.";	
				if (spT.getSelectedItemPosition() > 0) {
					st += "\nКУР2 = " + Math.round(F.to360(KUR + US)) + "°.";	
					st += "\nМПР2 = " + Math.round(F.to360(MK + KUR)) + "°.";	
				}
				
				// Time covers only the straight segment S, at this leg's ground speed.
				st += "\nt2 = " + F.TimeToStr(S / W, f_time) + ".\n";

				// Leg III runs opposite to the landing course, so the along-course wind is
				// subtracted from V3 and the drift sign is negated.
				MK = F.to360(Vet - 180);								// ======= III =======
				US = Math.toDegrees(Math.asin(Ub/V3)) * -1;
				W = V3 - Uv;				
				// Fixed relative bearing that depends only on the side chosen.
				if (spV.getSelectedItemPosition() < 1) KUR = 270;
				else KUR = 90;

				if (spR.getSelectedItemPosition() > 0) {
					st += "\nMK3 шт. = " + Math.round(MK) + "°.";	
					st += "\nУС3 = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
					st += "\nW3 = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
					st += "\nКУР тр. шт. = " + Math.round(KUR) + "°.";	
				}				
				st += "\nМК3 = " + Math.round(F.to360(MK - US)) + "°.";	
				st += "\nКУР тр. = " + Math.round(F.to360(KUR + US)) + "°.";	
				st += "\nМПР тр. = " + Math.round(F.to360(MK + KUR)) + "°.\n";	
				
				// W4 is computed ahead of leg IV because R4 is needed for S below. Its sign of Ub
				// matches the W used later in leg IV for the same side.
				if (spV.getSelectedItemPosition() < 1) W4 = V4 + Ub;
				else W4 = V4 - Ub;
				
				// W is still the leg III ground speed at this point.
				R3 = W * W / 12.96 / F.G / Math.tan(Math.toRadians(K3)) / 1000;
				R4 = W4 * W4 / 12.96 / F.G / Math.tan(Math.toRadians(K4)) / 1000;
				
				// Straight part of leg III, in km, including a fixed 4.0 subtraction. For example,
				// D4 = 8 with R4 = R3 = 1.2 gives S = 4.0.
				S = D4 + R4 - R3 - 4.0;

				// For example, S = 4 and L = 10 give about 21.8°, so KUR is about 248.2 or 111.8
				// depending on the side.
				dKUR = Math.toDegrees(Math.atan(S / L));
				if (spV.getSelectedItemPosition() < 1) KUR = 270 - dKUR;
				else KUR =  dKUR + 90;
				
				if (spR.getSelectedItemPosition() > 0) {
					st += "\nS3 = " + F.Round(F.toS(S, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					st += "\nR3 = " + F.Round(F.toS(R3, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					st += "\nКУР3 шт. = " + Math.round(KUR) + "°.";	
				}					
				st += "\nКУР3 = " + Math.round(F.to360(KUR + US)) + "°.";	
				st += "\nМПР3 = " + Math.round(F.to360(MK + KUR)) + "°.";	
				
				// Uses the leg III ground speed, because W has not changed since leg III was set
				// up.
				st += "\nt3 = " + F.TimeToStr(S / W, f_time) + ".\n";

				if (spV.getSelectedItemPosition() < 1) {					// ======= IV =======
					MK = F.to360(Vet + 90);
					US = Math.toDegrees(Math.asin(Uv/V4)) * -1;
					W = V4 + Ub;
				}
				else { 
					MK = F.to360(Vet - 90);
					US = Math.toDegrees(Math.asin(Uv/V4));
					W = V4 - Ub;
				}

				// For example, R4 = 1.2 and S + R3 = 5.2 give about 13°.
				dKUR = Math.toDegrees(Math.atan(R4 / (S + R3)));
				if (spV.getSelectedItemPosition() < 1) KUR = dKUR + 270;
				else KUR = 90 - dKUR;

				if (spR.getSelectedItemPosition() > 0) {
					st += "\nMK4 шт. = " + Math.round(MK) + "°.";	
					st += "\nУС4 = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
					st += "\nW4 = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
					st += "\nR4 = " + F.Round(F.toS(R4, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					st += "\ndКУР4 шт. = " + F.Round(dKUR, 10) + "°.";	
					st += "\nКУР4 шт. = " + Math.round(KUR) + "°.";	
					st += "\nМПР4 шт. = " + Math.round(F.to360(MK + KUR)) + "°.";	
				}				

				// R4 * π / 2 is the length of a quarter-circle arc in km. Dividing by W gives the
				// hours spent in the turn, and multiplying by Ub gives the crosswind drift in km,
				// whose angle over S + R3 is the correction. For example, R4 = 1.2, W = 300 and Ub
				// = 30 give about 0.188 km of drift and about 2.07°.
				dKUR = Math.toDegrees(Math.atan(Ub * (R4 * Math.PI / 2 / W) / (S + R3)));
				st += "\nМК4 = " + Math.round(F.to360(MK - US)) + "°.";	
				st += "\nΔКУР4 = " + F.Round(dKUR, 10) + "°.";	
				st += "\nКУР4 = " + Math.round(F.to360(KUR + dKUR + US)) + "°.";	
				st += "\nМПР4 = " + Math.round(F.to360(MK + KUR + dKUR)) + "°.\n";	
				
				// Back onto the landing course, with drift from Ub and ground speed from Uv.
				MK = Vet;
				US = Math.toDegrees(Math.asin(Ub/V4));
				W = V4 + Uv;

				// The height in metres is turned into km and divided by a fixed 0.04657575. The
				// next lines subtract the result from D4, and the remainder goes negative if it
				// exceeds D4.
				S = H / 1000 / 0.04657575;

				if (spR.getSelectedItemPosition() > 0) {
					st += "\nMK шт. после 4-го р-та = " + Math.round(MK) + "°.";	
					st += "\nУС после 4-го р-та = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
					st += "\nW после 4-го р-та = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
					st += "\nD твг = " + F.Round(F.toS(S, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
					st += "\nS ГП после 4-го р-та = " + F.Round(F.toS(D4 - S, "км", F.getS(this)), 1000) + F.getS(this) + ".";	
				}
								
				st += "\nМК после 4-го р-та = " + Math.round(F.to360(MK - US)) + "°.";	
				st += "\nt ГП после 4-го р-та = " + F.TimeToStr((D4 - S) / W, f_time) + ".\n";
				
				// The glide keeps MK at the landing course and uses the glide speed Vg.
				US = Math.toDegrees(Math.asin(Ub/Vg));
				W = Vg + Uv;

				if (spR.getSelectedItemPosition() > 0) {
					st += "\nMK пос. шт. = " + Math.round(MK) + "°.";	
					st += "\nУС гл. = " + ((US > 0) ? "+" : "") + F.Round(US, 10) + "°.";	
					st += "\nW гл. = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this) + ".";	
				}
				st += "\nМК пос. = " + Math.round(F.to360(MK - US)) + "°.";
				// U is reused here because the wind speed is no longer needed. Dividing W by 3.6
				// gives m/s, which is then scaled by a fixed 0.046525312.
				U = W * 0.046525312 / 3.6;
				st += "\nVy гл. = " + Math.round(F.toVy(U, "м/с", F.getVy(this))) + F.getVy(this) + ".";
				
				// Saves the spinner positions and most fields under the keys that onCreate reads
				// back. MK, the wind and its speed are not saved. Each key uses its own edit and
				// apply.
				IxsaVio.Options.edit().putInt("spR", spR.getSelectedItemPosition()).apply();
				IxsaVio.Options.edit().putInt("spV", spV.getSelectedItemPosition()).apply();
				IxsaVio.Options.edit().putInt("spT", spT.getSelectedItemPosition()).apply();			
				IxsaVio.Options.edit().putString("etH", etH.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etL", etL.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etD4", etD4.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etD1", etD1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVd", etVd.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVv", etVv.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV1", etV1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV2", etV2.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV3", etV3.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV4", etV4.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVg", etVg.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK1", etK1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK2", etK2.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK3", etK3.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK4", etK4.getText().toString()).apply();
			} catch (Exception e) {	// отлов исключений
				st += getString(R.string.ras_msg_Err);
			}
    		// Rez is started whether or not the calculation succeeded, and receives the title and
    		// the accumulated text.
    		intent = new Intent(this, Rez.class);
    		intent.putExtra("Title", getString(R.string.menu_Manevr_Krug));
     		intent.putExtra("Rez", st);
     		startActivity(intent);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Sets the theme, binds the views and restores the saved inputs, before onResume writes the
	 * unit captions.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// установка темы
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		// setTheme runs before super.onCreate and setContentView so that the layout is inflated
		// with the chosen theme. The dark theme is used when the key is absent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_krug);
		
		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Manevr_Krug);	
		
		spV = (Spinner) findViewById(R.id.spKR_Vid); 
		// Restores the positions saved by the last successful calculation, defaulting to 0.
		spV.setSelection(IxsaVio.Options.getInt("spV", 0));
		spT = (Spinner) findViewById(R.id.spKR_Tip); 
		spT.setSelection(IxsaVio.Options.getInt("spT", 0));
		spR = (Spinner) findViewById(R.id.spKR_Ras); 
		spR.setSelection(IxsaVio.Options.getInt("spR", 0));


		// EditText
		etMK   	= (EditText) findViewById(R.id.etKR_MK);

		// The MK, wind and wind speed fields are not refilled from preferences.
		etVet   = (EditText) findViewById(R.id.etKR_Vet); 
		etU     = (EditText) findViewById(R.id.etKR_U); 

		etH   	= (EditText) findViewById(R.id.etKR_H); 
		// Defaults to empty until a successful calculation has saved a value.
		etH.setText(IxsaVio.Options.getString("etH", ""));
		etL   	= (EditText) findViewById(R.id.etKR_L); 
		etL.setText(IxsaVio.Options.getString("etL", ""));
		etD4   	= (EditText) findViewById(R.id.etKR_D4); 
		etD4.setText(IxsaVio.Options.getString("etD4", ""));
		etD1   	= (EditText) findViewById(R.id.etKR_D1); 
		etD1.setText(IxsaVio.Options.getString("etD1", ""));
		etVd   	= (EditText) findViewById(R.id.etKR_Vdprm); 
		etVd.setText(IxsaVio.Options.getString("etVd", ""));
		etVv   	= (EditText) findViewById(R.id.etKR_Vvzl); 
		etVv.setText(IxsaVio.Options.getString("etVv", ""));
		etV1   	= (EditText) findViewById(R.id.etKR_V1); 
		etV1.setText(IxsaVio.Options.getString("etV1", ""));
		etV2   	= (EditText) findViewById(R.id.etKR_V2); 
		etV2.setText(IxsaVio.Options.getString("etV2", ""));
		etV3   	= (EditText) findViewById(R.id.etKR_V3); 
		etV3.setText(IxsaVio.Options.getString("etV3", ""));
		etV4   	= (EditText) findViewById(R.id.etKR_V4); 
		etV4.setText(IxsaVio.Options.getString("etV4", ""));
		etVg   	= (EditText) findViewById(R.id.etKR_Vgl); 
		etVg.setText(IxsaVio.Options.getString("etVg", ""));
		etK1   	= (EditText) findViewById(R.id.etKR_K1); 
		etK1.setText(IxsaVio.Options.getString("etK1", ""));
		etK2   	= (EditText) findViewById(R.id.etKR_K2); 
		etK2.setText(IxsaVio.Options.getString("etK2", ""));
		etK3   	= (EditText) findViewById(R.id.etKR_K3); 
		etK3.setText(IxsaVio.Options.getString("etK3", ""));
		etK4   	= (EditText) findViewById(R.id.etKR_K4); 
		etK4.setText(IxsaVio.Options.getString("etK4", ""));
		
		
		// единицы размерности
		tvVet = (TextView) findViewById(R.id.tv_KR_Vet);
		tvU = (TextView) findViewById(R.id.tv_KR_U);
		tvH = (TextView) findViewById(R.id.tv_KR_H);
		tvL = (TextView) findViewById(R.id.tv_KR_L);
		tvD4 = (TextView) findViewById(R.id.tv_KR_D4);
		tvD1 = (TextView) findViewById(R.id.tv_KR_D1);
		tvVd = (TextView) findViewById(R.id.tv_KR_Vdprm);
		tvVv = (TextView) findViewById(R.id.tv_KR_Vvzl);
		tvV1 = (TextView) findViewById(R.id.tv_KR_V1);
		tvV2 = (TextView) findViewById(R.id.tv_KR_V2);
		tvV3 = (TextView) findViewById(R.id.tv_KR_V3);
		tvV4 = (TextView) findViewById(R.id.tv_KR_V4);
		tvVg = (TextView) findViewById(R.id.tv_KR_Vgl);
	}

	/**
	 * Rewrites every caption with the current unit name each time the activity returns to the
	 * foreground, for example after the Options screen opened from the menu closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tvVet.setText(getString(R.string.st_tv_Veter).concat(s_ZPT).concat(F.getVeter(this)));
		tvU.setText(getString(R.string.st_tv_U).concat(s_ZPT).concat(F.getU(this)));
		tvH.setText(getString(R.string.st_tv_KR_H).concat(s_ZPT).concat(F.getH(this)));
		tvL.setText(getString(R.string.st_tv_KR_L).concat(s_ZPT).concat(F.getS(this)));
		tvD4.setText(getString(R.string.st_tv_KR_D4).concat(s_ZPT).concat(F.getS(this)));
		tvD1.setText(getString(R.string.st_tv_KR_D1).concat(s_ZPT).concat(F.getS(this)));
		tvVd.setText(getString(R.string.st_tv_KR_Vdprm).concat(s_ZPT).concat(F.getV(this)));
		tvVv.setText(getString(R.string.st_tv_KR_Vvzl).concat(s_ZPT).concat(F.getV(this)));
		tvV1.setText(getString(R.string.st_tv_KR_V1).concat(s_ZPT).concat(F.getV(this)));
		tvV2.setText(getString(R.string.st_tv_KR_V2).concat(s_ZPT).concat(F.getV(this)));
		tvV3.setText(getString(R.string.st_tv_KR_V3).concat(s_ZPT).concat(F.getV(this)));
		tvV4.setText(getString(R.string.st_tv_KR_V4).concat(s_ZPT).concat(F.getV(this)));
		tvVg.setText(getString(R.string.st_tv_KR_Vgl).concat(s_ZPT).concat(F.getV(this)));
	}
	
}
