/*
 * Runs the navigational wind-triangle calculation and shows its working as text. The user enters a
 * course, wind, true airspeed and optionally a distance and hourly fuel rate, then picks the
 * calculate menu item. onOptionsItemSelected builds a given-data block, then a solution block with
 * wind angle, drift, ground speed, heading, flight time and fuel. Depending on the Mode extra, the
 * text opens in Rez, or only the ground speed is handed back to the calling screen. The airspeed
 * field can also be filled from Vist through startActivityForResult and onActivityResult.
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

public class NTS extends Activity {
  EditText etS,etV,etGt,etVeter,etU,etZMPU;
  TextView tvS,tvV,tvGt,tvVeter,tvU;
  /**
   * Working values of one calculation: US is kept in radians, and Gt holds first the hourly rate
   * and then the fuel total for the leg.
   */
  double S,t,H,W,V,Gt,HB,U,US;
  int ZMPU,UV;
  String st;
  Intent intent;
  String Mode;
  private static final int MENU_RAS=1;
  private static final int MENU_GET_VIST=2;
  private static final int MENU_OPT=3;
  private static final int MENU_BACK=4;
  
  public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      menu.add(0,MENU_RAS,0,R.string.st_Ras);
      menu.add(0,MENU_GET_VIST,0,"Получить Vист");
      menu.add(0,MENU_OPT,0,R.string.st_Opt);
      menu.add(0,MENU_BACK,0,R.string.st_Back);
      return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case MENU_RAS:
          try{ 
            // Empty wind and wind-speed fields are set to 0 before anything is read, so a
            // calm-wind case needs only course and speed, and the zeros also show in the given
            // data.
            if(etVeter.getText().toString().length()<1) 
              etVeter.setText("0");
            if(etU.getText().toString().length()<1) 
              etU.setText("0");
            
            // The given-data block echoes the field text exactly as typed, before any parsing; the
            // S and Gt lines appear only when those fields are filled.
            st=getString(R.string.st_Dano)+":\n"+getString(R.string.GPS_ZMPU)+" = "+etZMPU.getText().toString()+"°.\n";
            if(etS.getText().toString().length()>0) st+="S = "+etS.getText().toString()+F.getS(this)+".\n";
            st+=getString(R.string.st_Vist)+" = "+etV.getText().toString()+F.getV(this)+".\n";
            if(etGt.getText().toString().length()>0) st+="Gt = "+etGt.getText().toString()+F.getGt(this)+".\n";
            
            st+=getString(R.string.st_Wind)+" = "+etVeter.getText().toString()+"°"+F.getVeter(this)+".\n";
            st+="U = "+etU.getText().toString()+F.getU(this)+".";
            st+="\n\n"+getString(R.string.st_Resh)+":\n";
            
            // An empty or non-numeric course makes parseInt throw; the catch then appends the
            // error text to whatever part of st was already built.
            ZMPU=Integer.parseInt(etZMPU.getText().toString());
            HB=Double.parseDouble(etVeter.getText().toString());
            HB=F.toVeter(HB, F.getVeter(this), "нав");
            // Wind angle is the wind direction rounded to whole degrees minus the course, passed
            // through F.to360; course 90° and wind 120° give 30°.
            UV=F.to360((int)Math.round(HB)-ZMPU);
            st+="УВ = "+UV+"°";
            // Because etU was filled above, in practice this skips the rest only when V is empty,
            // which leaves just the wind angle in the result.
            if(etV.getText().toString().length()>0 && etU.getText().toString().length()>0) {
              V=Double.parseDouble(etV.getText().toString());
              V=F.toV(V, F.getV(this), "км/ч");
              U=Double.valueOf(etU.getText().toString());
              U=F.toU(U,F.getU(this),"км/ч");
              // Drift angle by the sine rule of the wind triangle: with V 400, U 40 and UV 30°,
              // asin(0.1·0.5) ≈ 0.050 rad ≈ +2.9°.
              US=Math.asin((U/V)*Math.sin(Math.toRadians(UV)));
              st+=".\nУС = "+(US>0? "+" : "")+F.Round(Math.toDegrees(US),10);
              // Ground speed adds the along-track parts of both vectors: 400·cos(0.050) +
              // 40·cos30° ≈ 399.5 + 34.6 ≈ 434, converted back to the display unit for output.
              W=V*Math.cos(US)+U*Math.cos(Math.toRadians(UV));
              st+="°.\n"+getString(R.string.GPS_W)+" = "+Math.round(F.toV(W, "км/ч", F.getV(this)))+F.getV(this);
              // The heading to fly is the course corrected by the rounded drift, so 90 − 3 = 87°
              // in the example; from here on ZMPU no longer holds the typed course.
              ZMPU=(int)(ZMPU-Math.round(Math.toDegrees(US)));
              st+=".\nMKсл = "+F.to360(ZMPU)+"°";
              if(etS.getText().toString().length()>0) {
                S=Double.valueOf(etS.getText().toString());
                S=F.toS(S, F.getS(this),"км");
                // Time in hours is distance over ground speed, e.g. 868 / 434 ≈ 2; the format
                // argument passed to TimeToStr is the lpTime preference plus 2.
                t=S/W;
                st+=".\ntпол = "+F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1"))+2);
                if(etGt.getText().toString().length()>0) {
                  Gt=Double.valueOf(etGt.getText().toString());
                  Gt=F.toGt(Gt, F.getGt(this), "кг/ч");
                  // Hourly rate times flight time gives the fuel for the leg in kg, which is then
                  // converted to the chosen mass unit.
                  Gt=t*Gt;
                  Gt=F.toG(Gt, "кг", F.getG(this));
                  st+=".\nGтопл = "+Math.round(Gt)+F.getG(this);
                }
              }
            }
            st+=".";
          }catch(Exception e){st+=getString(R.string.ras_msg_Err);W=0;}
          
          // Because the catch sets W to 0, a failed calculation returns "0" to a caller that asked
          // for W. With W in Mode, the screen answers its caller with only the rounded ground
          // speed and closes; otherwise the full text opens in Rez.
          if(Mode.contains("W")){
            intent=new Intent(this,Rez.class); 
            intent.putExtra("W", String.valueOf(Math.round(F.toV(W, "км/ч", F.getV(this)))));
            setResult(RESULT_OK,intent);
            finish();
          }else{
            intent=new Intent(this,Rez.class); 
            intent.putExtra("Title", getString(R.string.menu_Navig_NTS));
            intent.putExtra("Rez",st);
            startActivity(intent);
          }
          return true;
          case MENU_GET_VIST:
          // Vist is opened in Get mode, and its answer comes back to onActivityResult under this
          // same request code.
          intent=new Intent(this,Vist.class); 
          intent.putExtra("Mode", "Get");
          startActivityForResult(intent,MENU_GET_VIST);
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
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    if(IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ras_nts);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle(R.string.menu_Navig_NTS);
    
    // With no extras the exception leaves Mode empty, which selects the show-text branch.
    try{Mode=getIntent().getExtras().getString("Mode");}
    catch(Exception e){Mode="";}
    
    etZMPU=(EditText)findViewById(R.id.et_ZMPU);
    etS=(EditText)findViewById(R.id.etNTS_S); 
    etV=(EditText)findViewById(R.id.etNTS_V);
    etGt=(EditText)findViewById(R.id.etNTS_Gt);
    etVeter=(EditText)findViewById(R.id.etNTS_Veter);
    etU=(EditText)findViewById(R.id.etNTS_U);
    
    tvS=(TextView)findViewById(R.id.tvNTS_S); 
    tvV=(TextView)findViewById(R.id.tvNTS_V);
    tvGt=(TextView)findViewById(R.id.tvNTS_Gt);
    tvVeter=(TextView)findViewById(R.id.tvNTS_Veter);
    tvU=(TextView)findViewById(R.id.tvNTS_U);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Labels are refreshed on every resume rather than once in onCreate, so units changed in
    // Options show up on return.
    tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
    tvV.setText(getString(R.string.st_tvNTS_V).concat(", ").concat(F.getV(this)));
    tvGt.setText(getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt(this)));
    tvVeter.setText(getString( R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
    tvU.setText(getString( R.string.st_tv_U).concat(", ").concat(F.getU(this)));
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful answer to the Vist request is used; its Vist extra replaces the airspeed
      // field text.
      if(requestCode==MENU_GET_VIST && resultCode==RESULT_OK) {
        st=data.getStringExtra("Vist");
        etV.setText(st);
      }
  }
}
