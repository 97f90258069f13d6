/*
 * Solves the relation Gr = Vy / W · 100 between forward speed, vertical speed in km/h and a climb
 * gradient in percent. On the calculate item, the empty box is computed from the other two and
 * written back into it. The clear buttons empty a box so it becomes the unknown, and onResume
 * refreshes the two speed labels' suffixes.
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
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class Gradient extends Activity
{
	
	EditText etW, etVy, etGr;
	TextView tvW, tvVy;
	Intent intent;
	double W, Vy, Gr;
		
	private static final int MENU_RAS	= Menu.FIRST;
	private static final int MENU_OPT	= Menu.FIRST + 1;
	private static final int MENU_BACK	= Menu.FIRST + 2;
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		super.onCreateOptionsMenu(menu);
		menu.add( 0, MENU_RAS,  0, R.string.st_Ras ); 
		menu.add( 0, MENU_OPT,  0, R.string.st_Opt );
		menu.add( 0, MENU_BACK, 0, R.string.st_Back );
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{           
		switch (item.getItemId()) 
		{
			case MENU_BACK:
				finish();
				return true;
			case MENU_OPT:
				startActivity(new Intent(getBaseContext(), Options.class));
				return true;
			case MENU_RAS:
				try
				{
					// Boxes are tested in the order W, Vy, Gr, and the first empty one is solved;
					// with two empty, parsing the other empty box throws and the red error toast
					// shows.
					if (etW.getText().toString().length() == 0)
					{
						// Vy is scaled by 3.6 to sit with W in km/h: 5 m/s gives 18, and with Gr 5
						// the result is W = 18 / 5 · 100 = 360.
						Vy = F.toVy(Double.parseDouble(etVy.getText().toString()), F.getVy(this), "м/с") * 3.6; // Вертикальная скорость, Вз в км/ч
						
						Gr = Double.parseDouble(etGr.getText().toString()); // Градиент набора - %
						
						W = F.toV(Vy / Gr * 100., "км/ч", F.getV(Gradient.this)); // Поступательная скорость W // V = Vy / Gr * 100 км/ч
						
						etW.setText(String.valueOf(Math.round(W)));
					}
					else if (etVy.getText().toString().length() == 0)
					{
						W = F.toV(Double.parseDouble(etW.getText().toString()), F.getV(Gradient.this), "км/ч");
						
						Gr = Double.parseDouble(etGr.getText().toString()); // Градиент набора - %
						
						// The reverse of the case above: 360 · 5 / 100 = 18, and / 3.6 gives 5
						// before F.toVy.
						Vy = F.toVy((W * Gr / 100.) / 3.6, "м/с", F.getVy(Gradient.this));
						
						etVy.setText(String.valueOf(F.Round(Vy, 10)));
					}
					else if (etGr.getText().toString().length() == 0)
					{
						W = F.toV(Double.parseDouble(etW.getText().toString()), F.getV(Gradient.this), "км/ч");

						Vy = F.toVy(Double.parseDouble(etVy.getText().toString()), F.getVy(Gradient.this), "м/с") * 3.6f; // Вертикальная скорость, Вз в км/ч
						
						// With W 360 and Vy 5 m/s (18 km/h), the gradient is 18 / 360 · 100 = 5.
						etGr.setText(String.valueOf(F.Round(Vy / W * 100., 10))); // Градиент набора - %
					}
					else
					{
						// All three boxes are filled, so nothing is solved and only an info toast
						// appears.
						myToast.make_Blue(Gradient.this, getString(R.string.st_tvSWt_Info), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					myToast.make_Red(Gradient.this, getString(R.string.ras_msg_Err), Toast.LENGTH_SHORT).show();
				}
				return true;
			default:
				return false;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) this.setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_gradient);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setTitle(R.string.menu_Manevr_Gradient);
        
        etW = (EditText) findViewById(R.id.etGr_W);
        etVy = (EditText) findViewById(R.id.etGr_Vy);
        etGr = (EditText) findViewById(R.id.etGr_Gr);

        tvW = (TextView) findViewById(R.id.tvGr_W);
        tvVy = (TextView) findViewById(R.id.tvGr_Vy);
    }

	/**
	 * Empties W so the next calculation solves for it; the two handlers below do the same for Vy
	 * and Gr.
	 */
	public void btGr_W_OnClick(View view) 
	{
		etW.setText("");
	}

	public void btGr_Vy_OnClick(View view) 
	{
		etVy.setText("");
	}

	public void btGr_Gr_OnClick(View view) 
	{
		etGr.setText("");
	}

	protected void onResume() 
	{
		super.onResume();

		tvW.setText(getString(R.string.st_W) + ", " + F.getV(Gradient.this));
		tvVy.setText(getString(R.string.st_Vy) + ", " + F.getVy(Gradient.this));
	}
}
