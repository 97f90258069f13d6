/*
 * Android screen that simulates an object dropped from a given height, speed and trajectory angle
 * and reports fall time, drift, lag, impact speed and angles. The menu handler converts the inputs
 * to metres and km/h, calls calc, then formats the five results into the text handed to Rez. calc
 * steps the motion in polar coordinates about a sphere of radius C6 until the altitude reaches
 * zero. Along the way it uses f3 for gravity, _poly for air density and another height-dependent
 * factor, and calc3 for a speed-dependent coefficient picked from piecewise polynomials.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Bomb extends Activity {
	
	EditText etT,etV,etH,etA;
	TextView tvV, tvH;
	Intent intent;
	String st;
	/**
	 * C3 converts degrees to radians and C9 converts back. C2 turns km/h into m/s. C6 is the
	 * radius that altitude is measured from.
	 */
	static final double C1=0.0065, C2=0.2777777777777778, C3=0.01745327, C4=288.3, C5=20.078, C6=6371210, C7=0.000125, C8=0.5, C9=57.29583,
			C8_1=0.545, C8_2=0.8177777777777, C8_3=0.953, C8_4=1.273, C8_5=1.5, C8_6=3.0, C8_7=4.0;
	static final double G=9.80665;
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.menu_calc:
	    	try { 
	    		// An empty angle is treated as 0.
	    		if(etA.getText().toString().length()<1) etA.setText("0");
	    		st=getString(R.string.st_Dano)+":\n"+
	    				"T хар. = "+etT.getText().toString()+"c.\n"+
	    				getString(R.string.st_Vist)+" = "+etV.getText().toString()+F.getV(Bomb.this)+".\n"+
	    				"H пол. = "+etH.getText().toString()+F.getH(Bomb.this)+".\n"+
	    				"A траектории = "+etA.getText().toString()+"°.\n"+
	    				"\n"+getString(R.string.st_Resh)+":\n";
	    		// The height is kept in metres here because it is also the divisor for both angles
	    		// below.
	    		double h=F.toH(Double.parseDouble(etH.getText().toString()), F.getH(Bomb.this), "m");
	    		double[] mas=calc(Double.parseDouble(etA.getText().toString()), 
						F.toV(Double.parseDouble(etV.getText().toString()), F.getV(Bomb.this), "km/h"), 
						h,
						Double.parseDouble(etT.getText().toString()));
	    		// mas holds fall time, drift, lag, final speed and impact angle in that order. The
	    		// two angles at the end are atan of a horizontal distance over the drop height.
	    		st=st+
	    		"Т падения = "+F.Round(mas[0],100)+"c.\n"+
	    		"Относ (А) = "+F.Round(F.toS(mas[1], "m", F.getS(Bomb.this)),1000)+F.getS(Bomb.this)+".\n"+
				"Отставание (Δ) = "+F.Round(F.toS(mas[2], "m", F.getS(Bomb.this)),1000)+F.getS(Bomb.this)+".\n"+
				"Угол отставания (γ) = "+F.Round(Math.toDegrees(Math.atan(mas[2]/h)),1000)+"°.\n"+
				"Скорость в момент падения = "+F.Round(mas[3],10)+getString(R.string.st_ms)+".\n"+
				"Угол падения = "+F.Round(mas[4],100)+"°.\n"+
				"Угол сброса (Ф) = "+F.Round(Math.toDegrees(Math.atan(mas[1]/h)),1000)+"°.";
	    	} catch (Exception e) {st=st+getString(R.string.ras_msg_Err);}
	    	intent=new Intent(this, Rez.class);
	    	intent.putExtra("Title", getString(R.string.menu_Spec_Bomb));
	    	intent.putExtra("Rez", st);
	    	startActivity(intent);
			return true;

	    case R.id.menu_opt:
	    	startActivity(new Intent(getBaseContext(), Options.class));
	        return true;

	    case R.id.menu_back:
	    	finish();
	        return true;

	    }
		return false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		//set dark theme
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_bomb);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Spec_Bomb); 
		etT = (EditText)findViewById(R.id.etBomb_T);// EditText
		etV = (EditText)findViewById(R.id.etBomb_V);
		etH = (EditText)findViewById(R.id.etBomb_H);
		etA = (EditText)findViewById(R.id.etBomb_A);
		tvV = (TextView)findViewById(R.id.tv_Bomb_V);
		tvV.setText(getString(R.string.st_tv_Bomb_V).concat(", ").concat(F.getV(Bomb.this)));
		tvH = (TextView)findViewById(R.id.tv_Bomb_H);
		tvH.setText(getString(R.string.st_tv_Bomb_H).concat(", ").concat(F.getH(Bomb.this)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tvV.setText(getString(R.string.st_tv_Bomb_V).concat(", ").concat(F.getV(Bomb.this)));
		tvH.setText(getString(R.string.st_tv_Bomb_H).concat(", ").concat(F.getH(Bomb.this)));
	}
	
	//f - получения гравитации
	static double f3(double h) { 
	    // Gravity falls with the square of the distance from the centre: h=0 gives G, and h=C6
	    // gives G/4.
	    return Math.pow(C6/((h+C6)),2)*G;
	}
	//p - полином y=a0*x^m+a1*x^(m-1)+...+am y[0]-a0 y[1]->a1 ...
	static double _poly(double x, int m, double[] y) {
	    double result = 0, p = 0, a = 0;
	    p=x;
	    a=y[0];
	    // Horner's scheme: y holds m+1 coefficients, highest power first. For example,
	    // _poly(2,1,{3,4}) = 3·2+4 = 10. An array shorter than m+1 throws.
	    for (int i=1; i<=m; i++) a=a*p+y[i];
	    result=a;
	    return result;
	}
	// функция Ср(v)
	static double calc3(double w) {
		double result = 0, p = 0, k = 0;
	    p=w;
	    // The input is tested against the thresholds in ascending order, so a boundary value falls
	    // into the upper band. For example, w=0.6 passes the first two tests and uses the cubic
	    // cf_4, and any w of 4 or more uses the line cf_10.
	    if (p<C8) k = _poly(p, 1, cf_2); //0.5
	    else
	    if (p<C8_1) k = _poly(p, 2, cf_3); //0.545
	    else
	    if (p<C8_2) k = _poly(p, 3, cf_4); //0.817
	    else
	    if (p<C8_3) k = _poly(p, 3, cf_5); //0.953
	    else
	    if (p<C8_4) k = _poly(p, 5, cf_6); //1.273
	    else
	    if (p<C8_5) k = _poly(p, 3, cf_7); //1.5
	    else
	    if (p<C8_6) k = _poly(p, 5, cf_8); //3
	    else
	    if (p<C8_7) k = _poly(p, 2, cf_9); //4
	    else
	    	k = _poly(p, 1, cf_10);
		result=k;
		return result;
		}
	
	static final int TX_AP_DEFREE=4;
	/**
	 * Each array lists coefficients highest power first, and its length is one more than the
	 * degree passed to _poly.
	 */
	static double[] cf_0={2.762517E-005, -0.002259686, 0.06916112, -0.34260900, -7.2724500 }; //Ax^4
	static double[] cf_1={3.376591E-010, -1.163033E-005, 0.1243960}; //x^2
	static double[] cf_2={0.007999897, 0.524 }; //x<0.5
	static double[] cf_3={0.01174742, 0.07507251, 0.487551}; //0.5<x<0.545
	static double[] cf_4={3.125136, -5.499178, 3.301000, -0.1393130}; //0.545<x<0.817
	static double[] cf_5={5.827558, -1.406208, -9.113098, 5.798957}; //0.817<x<0.953
	static double[] cf_6={2.254405, -4.433745, -1.189193, 1.538035, 8.963738, -6.139191}; //0.953<x<1.273
	static double[] cf_7={-0.7165170, 1.97875500, -1.29101800, 1.124124}; //1.273<x<1.5
	static double[] cf_8={-0.01167254, 0.113417, -0.3124690, -0.007401574, 0.8505460, 0.5320260}; //1.5<x<3
	static double[] cf_9={0.03008056, -0.2435650, 1.392978}; //3<x<4
	static double[] cf_10={-0.02465637, 0.998625}; //4<x
	// numerically integrates the fall until the altitude reaches zero
	public static double[] calc(double angsbr, double Vkmh, double height, double t) {
	    
		
		 // calc takes the angle in degrees, the speed in km/h, the height in metres and t. It
		 // returns time, drift and lag in metres, final speed in m/s and impact angle in degrees.
		 double timesbr = 0;
		    double xg  = 0;
		    double aa = 0, c1 = 0, c3 = 0, c4 = 0;
		    double ro  = 0;
		    double V = Vkmh*C2;
		    double v0 = V;
		    double vx  = 0;
		    double vy  = 0;
		    double with  = 0;
		    double h  = 0;
		    double b  = 0;
		    double tt  = 0;
		    double k  = 0;
		    double l  = 0;
		    double deltit  = 0;
		    double mah  = 0;
		    double hi  = 0;
		    double dvy = 0, dw = 0;
		    
		  // A positive angle gives an upward starting vy.
		  timesbr=C3*angsbr;
		  // aa depends only on t through the quartic cf_0, and later scales gravity into the drag
		  // terms through k.
		  aa=_poly(t,4, cf_0);
		  xg=C6+height;
		  vx=V*Math.cos(timesbr);
		  vy=V*Math.sin(timesbr);
		  // The state is polar: xg is the distance from the centre, with is the angular rate
		  // vx/xg, and b is the swept angle.
		  with=vx/xg;
		  h=height;
		  b=0;
		  // This is a fixed step of 0.001 s, so the result and the run time both depend on this
		  // value.
		  deltit=0.001;
		  tt=0;
		   // The do-while runs at least once and stops at the first step where h ≤ 0, so the final
		   // h is zero or slightly negative.
		   do
		    {
		        ro=_poly(h, 2, cf_1);
		        // mah divides the speed by a height-dependent expression, and calc3 uses it to
		        // choose the coefficient band.
		        mah=V/(Math.sqrt(C4-C1*h)*C5);
		        c3=calc3(mah);
		        k=Math.PI*aa;
		        c1=f3(h)*k;
		        c4=c1*ro*V;
		        l=Math.pow(with,2);
		        hi=-2*vy*with/xg;
		        // Radial acceleration is r·ω² minus gravity minus drag proportional to ro·V·vy.
		        // Angular acceleration is −2·vr·ω/r minus drag proportional to ro·V·ω.
		        dvy=xg*l-f3(h)-c3*c4*vy*C7;
		        dw=hi-c3*(ro*(k*f3(h))*V)*with*C7;
		        // V comes from the state before this step's update. vy and with are advanced with
		        // derivatives taken from old values, while xg and b use the new vy and with.
		        V=Math.sqrt(Math.pow(xg*with,2)+Math.pow(vy,2));
		        vy=vy+deltit*dvy;
		        with=with+deltit*dw;
		        xg=xg+deltit*vy;
		        b=b+deltit*(with);
		        h=xg-C6;
		        tt=tt+deltit;
		    }
		   while (h>0);
		   double[] mas = new double[5];
		   mas[0]=tt;
		   // The swept angle times C6 gives the arc along the surface.
		   mas[1]=b*C6;
		   // This is the distance at the initial speed over the fall time, scaled by C6/(h+C6),
		   // minus the actual drift.
		   mas[2]=((C6/(h+C6))*v0*mas[0]-mas[1]);
		   mas[3]=V;
		   // The result is negative while the object is descending.
		   mas[4]=Math.asin(vy/V)*C9;
		    
		return mas;
	}
}
