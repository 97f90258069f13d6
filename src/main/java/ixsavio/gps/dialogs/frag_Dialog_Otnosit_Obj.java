/*
 * Collects an object type, a distance and an azimuth, projects a new point from the static GP, and
 * passes that point on. init must run before the dialog is shown, because the OK handler reads GP
 * for the magnetic variation and as the projection origin. It then writes the projected point back
 * into GP. Spinner positions 0–2 open an add-object dialog with a bundle, 3 opens the hold-pattern
 * dialog, and 4 inserts a route point into gps_Map's shared static route lists.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Otnosit_Obj extends DialogFragment {
  Spinner sp_Obj;
  RadioButton rb_IK, rb_MK;
  TextView tv_D;
  EditText et_Az, et_D;

  /**
   * Origin for the projection, set by init. Each successful OK replaces it with the projected
   * point, so a second OK without a new init starts from the previous result.
   */
  static GeoPoint GP;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Get the Layout Inflater
    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    // The throwaway ScrollView only supplies layout params to the inflater. Because attachToRoot
    // is false, the view stays detached and is handed to the AlertDialog.
    @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_otnosit_obj,
        new ScrollView(this.getActivity()), false);

    sp_Obj = layout.findViewById(R.id.sp_Obj);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
        android.R.layout.simple_spinner_item) {
      @Override
      @NonNull
      public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        // The closed spinner shows the selected item in a larger, fixed-colour text.
        tv.setTextSize(22f);
        tv.setTextColor(-32768);
        return view;
      }

      @Override
      public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows come from the base getView rather than the override above, so they get
        // the larger text but not the colour.
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(android.R.id.text1);
        tv.setTextSize(22f);
        return view;
      }
    };
    // The switch in the OK handler relies on the array order, so reordering list_Otnosit_Obj
    // changes which action each entry triggers.
    adapter.addAll(getResources().getStringArray(R.array.list_Otnosit_Obj));
    sp_Obj.setAdapter(adapter);

    rb_IK = layout.findViewById(R.id.rb_IK);
    rb_MK = layout.findViewById(R.id.rb_MK);
    // Only a stored value of 1 preselects magnetic course. Any other value, or a missing key
    // (default 0), preselects true course.
    if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
      rb_MK.setChecked(true);
    } else {
      rb_IK.setChecked(true);
    }

    tv_D = layout.findViewById(R.id.tv_Otn_D);
    // The label shows the same unit string that the OK handler passes to F.toS when converting the
    // entered distance.
    tv_D.setText(getString(R.string.st_D).concat(", ").concat(F.getS(this.getActivity())));
    et_Az = layout.findViewById(R.id.et_Otn_Az);
    et_D = layout.findViewById(R.id.et_Otn_D);

    return new AlertDialog.Builder(this.getActivity()).setTitle(
        this.getResources().getStringArray(R.array.list_Actions_WP)[11]).setView(layout).setPositiveButton(
        android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            double mv;

            // databases are needed for waypoints, airports and areas
            if (gps_Map.nav_dbs.size() < 1 && sp_Obj.getSelectedItemPosition() < 3) {
              myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
              return;
            }

            Bundle obj_bundle = null;

            // Both distance and azimuth must be entered; text that is not a number is reported
            // with the error toast.
            if (et_D.getText().length() >= 1 && et_Az.getText().length() >= 1) {
              //Get GP for point
              mv = 0;
              // Variation is computed at the origin for today's date. One is added to the month
              // because Calendar.MONTH is zero-based.
              if (rb_MK.isChecked()) {
                mv = F.magVar(GP.getLatitude(), GP.getLongitude(), 0,
                    Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1,
                    Calendar.getInstance().get(Calendar.YEAR),
                    "WMM", null);
              }
              try {
                // The bearing is the variation plus the typed azimuth. For example, azimuth 90
                // with mv 5 gives 95. With true course mv stays 0, so 90 is used as is. If either
                // field is not a number, Double.valueOf throws before the assignment, so GP keeps
                // its old value and only the error toast appears.
                GP = GP.destinationPoint(
                    F.toS(Double.valueOf(et_D.getText().toString()), F.getS(getActivity()), "m"),
                    (float) (mv + Double.valueOf(et_Az.getText().toString())));
              } catch (NumberFormatException e) {
                myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                return;
              }

              //Bundle for the add-object dialogs
              obj_bundle = new Bundle();
              obj_bundle.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
              obj_bundle.putInt("id", -1);
              obj_bundle.putDouble("Lat", GP.getLatitude());
              obj_bundle.putDouble("Lon", GP.getLongitude());
              obj_bundle.putBoolean("show_GP", false);

              // Positions 0–2 were already checked against nav_dbs above, so only 3 and 4 can run
              // without databases.
              switch (sp_Obj.getSelectedItemPosition()) {
                case 0:
                  frag_Dialog_Add_WP.init(obj_bundle);
                  new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                  break;
                case 1:
                  frag_Dialog_Add_AP.init(obj_bundle);
                  new frag_Dialog_Add_AP().show(getFragmentManager(), "frag_Dialog_Add_AP");
                  break;
                case 2:
                  frag_Dialog_Add_Area.init(obj_bundle);
                  new frag_Dialog_Add_Area().show(getFragmentManager(), "frag_Dialog_Add_Area");
                  break;
                case 3:
                  frag_Dialog_Hold_Pattern.init("HP_".concat(gps_Map.ppm_end.Name), GP, -1f);
                  new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                  break;
                case 4:
                  // A negative route index means no route is active. An empty ROUTE is inserted at
                  // the front and made the active route with point index 0.
                  if (gps_Map.N_rou_Active < 0) {
                    gps_Map.routes.add(0, new ROUTE());
                    gps_Map.routes.get(0).ppms = new ArrayList<>();
                    gps_Map.N_ppm_Active = 0;
                    gps_Map.N_rou_Active = 0;
                  }
                  PPM ppm = new PPM();
                  ppm.GP = new GeoPoint(GP);
                  // The name counts the points already in the route. For example, 3 existing
                  // points give the suffix "-4".
                  ppm.Name = getString(R.string.GPS_PPM_Type).concat("-")
                      .concat(String.valueOf(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() + 1));
                  ppm.vis_Name = true;
                  // With an active point index below 1 the point is appended. Otherwise it goes in
                  // at that index. For example, with 4 points and index 2, it becomes element 2
                  // and the old points 2 and 3 shift to 3 and 4.
                  if (gps_Map.N_ppm_Active < 1) {
                    gps_Map.routes.get(gps_Map.N_rou_Active).ppms.add(ppm);
                  } else {
                    gps_Map.routes.get(gps_Map.N_rou_Active).ppms.add(gps_Map.N_ppm_Active, ppm);
                  }
                  ((gps_Map) getActivity()).set_Near_Target();
                  gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());
                  // A size below 2 after the insert means this is the route's only point, so the
                  // plus and minus icons are made visible.
                  if (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 2) {
                    ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                    ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
                  }
                  ((gps_Map) getActivity()).mapView.invalidate();

                  //update near_objs
                  if (frag_Dialog_Near_Obj.handler != null) {
                    // The near-objects dialog, when it exists, is sent message 0 so its list
                    // includes the new point.
                    frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                  }
                  break;
              }
            } else {
              // Reached when either the distance or the azimuth field is empty.
              myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
            }
          }
        }).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    }).create();
  }

  /**
   * Must be called before show. It stores the caller's GeoPoint reference as the projection
   * origin.
   */
  static void init(GeoPoint GP_in) {
    GP = GP_in;
  }
}
