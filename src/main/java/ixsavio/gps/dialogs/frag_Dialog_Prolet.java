/*
 * Edits the speed and bank used to compute routes, then applies them to every route. The speed
 * field shows the stored GPS_Prolet_W value, kept in km/h, in the user's unit. The three radio
 * buttons mirror the sign of cur_V_route: zero, positive or negative. On OK the shared statics
 * cur_V_route, cur_Kr_route, default_V_route and default_kren are rewritten and persisted, set_LZP
 * is rerun for each route, and the host screen is refreshed.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

import static ixsavio.base.F.getV;
import static ixsavio.base.F.toV;
import static ixsavio.base.IxsaVio.Options;
import static ixsavio.gps.gps_Map.cur_Kr_route;
import static ixsavio.gps.gps_Map.cur_V_route;
import static ixsavio.gps.gps_Map.cur_W;
import static ixsavio.gps.gps_Map.default_V_route;
import static ixsavio.gps.gps_Map.default_kren;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Prolet extends DialogFragment {
  EditText etW, etK;
  RadioButton rbPPM, rbR, rbLUR;
  TextView tvW;
  Button btW;
  Switch sw_Auto;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_calc_gps_prolet, new LinearLayout(getActivity()), false);
    tvW = v.findViewById(R.id.tv_GPS_Prolet_W);
    tvW.setText(getString(R.string.GPS_Prolet_tv_W).concat(", ").concat(getV(getActivity())));
    etW = v.findViewById(R.id.et_GPS_Prolet_W);
    etK = v.findViewById(R.id.et_GPS_Prolet_K);
    // Stored in km/h; converted to the display unit returned by getV and rounded to a whole
    // number.
    etW.setText(String.valueOf(Math.round(toV(Options.getFloat("GPS_Prolet_W", 0), "km/h", getV(getActivity())))));
    etK.setText(Options.getString("et_GPS_Prolet_K", "0"));
    rbPPM = v.findViewById(R.id.rb_GPS_Prolet_PPM);
    rbR = v.findViewById(R.id.rb_GPS_Prolet_R);
    rbLUR = v.findViewById(R.id.rb_GPS_Prolet_LUR);
    // Exactly one button ends up checked for any value of cur_V_route.
    rbPPM.setChecked(cur_V_route == 0);
    rbR.setChecked(cur_V_route > 0);
    rbLUR.setChecked(cur_V_route < 0);
    btW = v.findViewById(R.id.bt_GPS_Prolet_W);
    btW.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Fills the field with cur_W, held in m/s, converted to the display unit.
        etW.setText(String.valueOf(Math.round(toV(cur_W, "m/s", getV(getActivity())))));
      }
    });
    sw_Auto = v.findViewById(R.id.sw_Auto_Prolet);
    sw_Auto.setChecked(Options.getBoolean("GPS_Auto_Prolet", false));

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.GPS_Calc_Prolet)
        .setView(v)
        .setPositiveButton(android.R.string.ok, new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Both start at zero so that a PPM choice or an empty field leaves no stale value
            // behind.
            cur_V_route = 0;
            cur_Kr_route = 0;
            // Speed is taken only for the R and LUR choices, converted back to km/h and rounded.
            if (etW.getText().toString().length() > 0 && !rbPPM.isChecked())
              cur_V_route = Math.round(toV(Double.valueOf(etW.getText().toString()), getV(getActivity()), "km/h"));
            // Bank is read while the speed is still positive, before the LUR sign flip, so LUR
            // keeps its bank too; a zero speed leaves the bank at 0.
            if (etK.getText().toString().length() > 0 && cur_V_route > 0) cur_Kr_route = Long.parseLong(etK.getText().toString());
            // The sign records the LUR choice: 300 km/h entered with LUR is stored as -300.
            if (rbLUR.isChecked()) cur_V_route *= -1;

            if (etW.getText().toString().length() > 0) {
              // The field is saved even when PPM is chosen, so the value reappears the next time
              // the dialog opens.
              Options.edit().putFloat("GPS_Prolet_W", (float) toV(Double.valueOf(etW.getText().toString()), getV(getActivity()), "km/h")).apply();
            } else Options.edit().remove("GPS_Prolet_W").apply();

            // Empty or "0" removes the key, so the default "0" is what gets read back.
            if (etK.getText().toString().trim().length() < 1 || etK.getText().toString().equals("0"))
              Options.edit().remove("et_GPS_Prolet_K").apply();
            else Options.edit().putString("et_GPS_Prolet_K", etK.getText().toString()).apply();

            Options.edit().putLong("GPS_V_Prolet", cur_V_route).apply();
            Options.edit().putLong("GPS_Kr_Prolet", cur_Kr_route).apply();
            Options.edit().putBoolean("GPS_Auto_Prolet", sw_Auto.isChecked()).apply();

            // Both are read back from preferences so these statics match what was just saved;
            // default_kren parses the string kept above.
            default_V_route = Options.getFloat("GPS_Prolet_W", 0F);
            default_kren = Double.parseDouble(Options.getString("et_GPS_Prolet_K", "0"));

            for (int i = 0; i < routes.size(); i++) routes.get(i).set_LZP(getActivity());
            // This is an exact class match; a host that is neither gps_Route nor gps_Map fails the
            // cast.
            if (getActivity().getClass().equals(gps_Route.class)) ((gps_Route) getActivity()).put_PPM_to_Data();
            else ((gps_Map) getActivity()).mapView.invalidate();
          }
        })
        .setNegativeButton(R.string.st_Cancel, new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        })
        .setCancelable(false)
        .create();
  }
}
