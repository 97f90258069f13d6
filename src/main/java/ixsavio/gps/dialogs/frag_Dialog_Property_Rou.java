/*
 * Edits three properties of one route chosen by index: the dX spacing, its type from a spinner,
 * and the strip width polosa. The caller sets the static index with init before showing the
 * dialog. The fields show the route's meter values in the user's distance unit. Save converts
 * entries back to meters, writes them into the route, redraws the map of the gps_Map host and
 * signals frag_Dialog_Polosa's handler when one exists. With no index set, the fields stay empty
 * and Save changes nothing.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

import static ixsavio.base.F.getS;
import static ixsavio.base.F.toS;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Property_Rou extends DialogFragment {
  EditText et_Polosa, et_dX;
  TextView tv_Polosa, tv_dX;
  Spinner sp_Type;
  /**
   * Shared by all instances and kept until init is called again; -1 means no route.
   */
  static int n_rou = -1; // номер маршрута

  public static void init(int n_rou) {
    frag_Dialog_Property_Rou.n_rou = n_rou;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_property_rou, new LinearLayout(getActivity()), false);
    sp_Type = v.findViewById(R.id.sp_Type);
    // Spinner rows use 16sp text and drop-down rows use 22sp.
    ArrayAdapter<String> ad1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_dX_Rou)) {

      @NonNull
      @Override
      public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTextSize(16);
        return v;
      }

      @Override
      public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTextSize(22);
        return v;
      }
    };
    sp_Type.setAdapter(ad1);
    // dx_type is used directly as the spinner position, so it must fall within the type_dX_Rou
    // array.
    if (n_rou >= 0) sp_Type.setSelection(routes.get(n_rou).dx_type);
    tv_dX = v.findViewById(R.id.tv_dX);
    tv_dX.setText(getString(R.string.segment_Route_dX).concat(", ").concat(getS(getActivity())));
    // Tapping a label clears its field; et_dX is assigned below, but before any tap can happen.
    tv_dX.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        et_dX.getText().clear();
      }
    });
    tv_Polosa = v.findViewById(R.id.tv_Polosa);
    tv_Polosa.setText(getString(R.string.opt_Polosa_Rou).concat(", ").concat(getS(getActivity())));
    tv_Polosa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        et_Polosa.getText().clear();
      }
    });
    et_dX = v.findViewById(R.id.et_dX);
    if (n_rou >= 0) et_dX.setText(String.valueOf(toS(routes.get(n_rou).dx, "m", getS(getActivity()))));
    et_Polosa = v.findViewById(R.id.et_Polosa);
    if (n_rou >= 0) et_Polosa.setText(String.valueOf(toS(routes.get(n_rou).polosa, "m", getS(getActivity()))));
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.menu_Polosa)
        .setView(v)
        .setPositiveButton(R.string.st_Save, new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Guards the index so routes.get is never called with -1.
            if (n_rou < 0) return;
            // Empty or "0" sets the width to 0. Other text is parsed, converted to meters and
            // truncated by the cast, so 12.7 m becomes 12. Text that does not parse leaves the
            // previous value.
            if (et_Polosa.getText().length() < 1 || et_Polosa.getText().toString().equals("0")) routes.get(n_rou).polosa = 0;
            else try {
              routes.get(n_rou).polosa = (int) toS(Double.parseDouble(et_Polosa.getText().toString()), getS(getActivity()), "m");
            } catch (NumberFormatException ignored) {
            }

            // Follows the same rule as the width: empty or "0" gives 0, and text that does not
            // parse keeps the old dx.
            if (et_dX.getText().length() < 1 || et_dX.getText().toString().equals("0")) routes.get(n_rou).dx = 0;
            else try {
              routes.get(n_rou).dx = (int) toS(Double.parseDouble(et_dX.getText().toString()), getS(getActivity()), "m");
            } catch (NumberFormatException ignored) {
            }

            routes.get(n_rou).dx_type = sp_Type.getSelectedItemPosition();

            ((gps_Map) getActivity()).mapView.invalidate();
            // Sent only when frag_Dialog_Polosa has a handler set; the empty message 0 carries no
            // data.
            if (frag_Dialog_Polosa.handler != null) frag_Dialog_Polosa.handler.sendEmptyMessage(0);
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
