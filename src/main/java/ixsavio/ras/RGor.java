/*
 * Computes the visible horizon from the user's own altitude and the radio horizon that also counts
 * an object's altitude, treating the Earth as a sphere of the entered radius. onCreate prefills
 * the radius, and onResume labels the fields with the current units. The calculate menu item
 * converts the inputs to km and m, works out both ranges and passes the text to Rez.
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

public class RGor extends Activity {
  EditText etR,etHp,etHo;
  TextView tvR,tvHp,tvHo;
  String st;
  double d,Rz,Hp,Ho;
  Intent intent;
  private static final int MENU_RAS=1;
  private static final int MENU_OPT=2;
  private static final int MENU_BACK=3;
  
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(0,MENU_RAS,0,R.string.st_Ras);
    menu.add(0,MENU_OPT,0,R.string.st_Opt);
    menu.add(0,MENU_BACK,0,R.string.st_Back);
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_RAS:
        try{
          // An empty object height counts as 0, which makes the radio horizon equal to the visible
          // horizon.
          if(etHo.getText().toString().length()<1) etHo.setText("0");
          st=getString(R.string.st_Dano)+":\n";
          st+="R = "+etR.getText().toString()+F.getS(this)+".\n";
          st+="H абс. наша = "+etHp.getText().toString()+F.getH(this)+".\n";
          st+="H абс. объекта = "+etHo.getText().toString()+F.getH(this)+".\n";
          st+="\n"+getString(R.string.st_Resh)+":\n";
          
          // An empty radius or own height makes valueOf throw; the error text is then appended
          // after the given data already built.
          Rz=F.toS(Double.valueOf(etR.getText().toString()), F.getS(this), "км");
          Hp=F.toH(Double.valueOf(etHp.getText().toString()), F.getH(this), "м");
          Ho=F.toH(Double.valueOf(etHo.getText().toString()), F.getH(this), "м");
          
          // Horizon range is the arc length R·acos(R/(R+h)), with h divided by 1000 to get km.
          // With R 6371 km and h 1000 m, acos(6371/6372) ≈ 0.0177 rad, so the range is about 113
          // km.
          d=Rz*Math.acos(Rz/(Rz+Hp/1000));
          st+="Видимый горизонт = "+Math.round(F.toS(d, "км", F.getS(this)))+F.getS(this)+".\n";
          
          // The object's own horizon arc is added to ours, so an object also at 1000 m gives a
          // radio horizon of about 226 km.
          d+=Rz*Math.acos(Rz/(Rz+Ho/1000));
          st+="Радиогоризонт = "+Math.round(F.toS(d, "км", F.getS(this)))+F.getS(this)+".";
        }catch(Exception e){st+=getString(R.string.ras_msg_Err);}
        
        // Rez opens whether or not the calculation failed, showing either the results or the given
        // data followed by the error text.
        intent=new Intent(this,Rez.class); 
        intent.putExtra("Title", getString(R.string.menu_Other_Dmax));
        intent.putExtra("Rez",st);
        startActivity(intent);
        return true;
      case MENU_OPT:
        startActivity(new Intent(getBaseContext(),Options.class));
        return true;   
      case MENU_BACK:
        finish();
        return true;
    }
    return false;
  }
  
  public void onCreate(Bundle savedInstanceState) {
    if(IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ras_r_gor);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle(R.string.menu_Other_Dmax);
    
    etR=(EditText)findViewById(R.id.etRG_R);
    Rz=F.toS(Rz, F.getS(this), "км");
    // The radius field is prefilled with 6371 km in the display unit, so the user normally enters
    // only heights.
    etR.setText(String.valueOf(Math.round(F.toS(6371.0, "км", F.getS(this)))));
    
    etHp=(EditText)findViewById(R.id.etRG_Hp);
    etHo=(EditText)findViewById(R.id.etRG_Ho);
    
    tvR=(TextView)findViewById(R.id.tv_RG_R);
    tvHp=(TextView)findViewById(R.id.tv_RG_Hp);
    tvHo=(TextView)findViewById(R.id.tv_RG_Ho);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Unit labels are refreshed on each resume so they follow any change made in Options.
    tvR.setText(getString(R.string.st_tv_RG_R).concat(", ").concat(F.getS(this)));
    tvHp.setText(getString(R.string.st_tv_RG_Hp).concat(", ").concat(F.getH(this)));
    tvHo.setText(getString(R.string.st_tv_RG_Ho).concat(", ").concat(F.getH(this)));
  }
}
