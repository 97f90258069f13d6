/*
 * Edits the height, vertical speed, dH and dD of the point held in frag_Dialog_Add_PPM.ppm, plus
 * the shared gps_Map.W_Label, in the user's chosen units. Each field is prefilled by converting
 * the stored metric value to its display unit. Tapping a field's label clears that field. OK
 * converts each non-empty field back to metres or m/s, writes it into ppm, and puts ppm back into
 * frag_Dialog_Add_PPM.route.ppms at num_ppm. All state lives in those static fields, so ppm must
 * be non-null before the dialog is created.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_set_H_Vy extends DialogFragment implements View.OnClickListener {
    EditText et_dH, et_dD, et_W, et_H, et_Vy;
    TextView tv_dH, tv_dD, tv_W, tv_H, tv_Vy;
    ROUTE    route;
    CheckBox cb_FL;

    @Override
    public Dialog   onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        ViewGroup vg = new LinearLayout(getActivity());
        View dialog_View = li.inflate(R.layout.dialog_set_h_vy, vg, false);
        tv_H  = (TextView) dialog_View.findViewById(R.id.tv_H);
        tv_H.setText(getString(R.string.H_PPM).concat(", ").concat(F.getH(getActivity())));
        tv_H.setOnClickListener(this);
        tv_Vy = (TextView) dialog_View.findViewById(R.id.tv_Vy);
        tv_Vy.setText(String.format(getString(R.string.ppm_VNAV_Vy),F.getVy(getActivity())));
        tv_Vy.setOnClickListener(this);
        tv_dH = (TextView) dialog_View.findViewById(R.id.tv_dH);
        tv_dH.setText(String.format(getString(R.string.ppm_VNAV_dH), F.getH(getActivity())));
        tv_dH.setOnClickListener(this);
        tv_dD = (TextView) dialog_View.findViewById(R.id.tv_dD);
        tv_dD.setText(String.format(getString(R.string.ppm_VNAV_dD), F.getS(getActivity())));
        tv_dD.setOnClickListener(this);
        tv_W  = (TextView) dialog_View.findViewById(R.id.tv_W);
        tv_W.setText(getString(R.string.w_calc_Label).concat(", ").concat(F.getV(getActivity())));
        tv_W.setOnClickListener(this);
        et_H  = (EditText) dialog_View.findViewById(R.id.et_H);
        // Height is rounded to a whole number in the display unit, while Vy and dD below are shown
        // unrounded.
        et_H.setText(String.valueOf(Math.round(F.toH(frag_Dialog_Add_PPM.ppm.H, "m", F.getH(getActivity())))));
        et_Vy = (EditText) dialog_View.findViewById(R.id.et_Vy);
        et_Vy.setText(String.valueOf(F.toVy(frag_Dialog_Add_PPM.ppm.Vy, "m/s", F.getVy(getActivity()))));
        et_dH = (EditText) dialog_View.findViewById(R.id.et_dH);
        et_dH.setText(String.valueOf(Math.round(F.toH(frag_Dialog_Add_PPM.ppm.dH, "m", F.getH(getActivity())))));
        et_dD = (EditText) dialog_View.findViewById(R.id.et_dD);
        et_dD.setText(String.valueOf(F.toS(frag_Dialog_Add_PPM.ppm.dD, "m", F.getS(getActivity()))));
        et_W  = (EditText) dialog_View.findViewById(R.id.et_W);
        // W is prefilled only when W_Label is positive; a zero label leaves the field blank, and a
        // blank field on OK keeps it at 0.
        if(gps_Map.W_Label > 0) et_W.setText(
                String.valueOf(Math.round(F.toV(gps_Map.W_Label, "m/s", F.getV(getActivity())))));

        cb_FL = (CheckBox) dialog_View.findViewById(R.id.cb_FL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.GPS_PPM_Type) + " " + frag_Dialog_Add_PPM.ppm.Name)
                .setView(dialog_View)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK changes nothing unless H, Vy or W holds text, so values typed
                                // only into dH or dD are dropped.
                                if(et_H.getText().toString().length() < 1
                                   &&et_Vy.getText().toString().length() < 1
                                   &&et_W.getText().toString().length() < 1) return;
                                try {
                                if(et_H.getText().toString().length() > 0) {
                                    // With the checkbox set, H is read as a whole number and
                                    // passed to F.FL instead of the unit conversion. A decimal
                                    // such as 350.5 throws at this point and ends the update.
                                    if(cb_FL.isChecked()){
                                        frag_Dialog_Add_PPM.ppm.H  = (F.FL(Integer.parseInt(et_H.getText().toString())));
                                    } else {
                                        frag_Dialog_Add_PPM.ppm.H   = (F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m"));
                                    }
                                }
                                if(et_Vy.getText().toString().length() > 0) frag_Dialog_Add_PPM.ppm.Vy  = (F.toVy(Double.parseDouble(et_Vy.getText().toString()),
                                        F.getVy(getActivity()), "m/s"));
                                if(et_dH.getText().toString().length() > 0) frag_Dialog_Add_PPM.ppm.dH  = (F.toH(Double.parseDouble(et_dH.getText().toString()),
                                        F.getH(getActivity()), "m"));
                                if(et_dD.getText().toString().length() > 0) frag_Dialog_Add_PPM.ppm.dD  = (F.toS(Double.parseDouble(et_dD.getText().toString()),
                                        F.getS(getActivity()), "m"));
                                // Unlike the other fields, an empty W field does not leave the
                                // value unchanged; it resets the label speed to 0.
                                if(et_W.getText().toString().length() > 0) gps_Map.W_Label  = (F.toV(Double.parseDouble(et_W.getText().toString()),
                                        F.getV(getActivity()), "m/s"));
                                else gps_Map.W_Label = 0;
                                // This runs only when every parse succeeds. Assignments to ppm
                                // made before a failing field are kept, but this write-back into
                                // the route list is skipped.
                                frag_Dialog_Add_PPM.route.ppms.set(frag_Dialog_Add_PPM.num_ppm, frag_Dialog_Add_PPM.ppm);
                                } catch (NumberFormatException e) {
                                    // Text that is not a number stops the remaining updates.
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }
                ).setCancelable(false).create();
    }
    @Override
    public void onClick(View v) {
        // Clearing a field leaves its value unchanged on OK, except W, whose empty field sets
        // W_Label to 0.
        switch(v.getId()) {
            case R.id.tv_H: {
                et_H.setText("");
                break;
            }
            case R.id.tv_Vy: {
                et_Vy.setText("");
                break;
            }
            case R.id.tv_dH: {
                et_dH.setText("");
                break;
            }
            case R.id.tv_dD: {
                et_dD.setText("");
                break;
            }
            case R.id.tv_W: {
                et_W.setText("");
                break;
            }
        }
    }
    /**
     * Forwards to frag_Dialog_Add_PPM.init with 1 as the first argument. There, fl comes before
     * num_ppm, the reverse of this method's order.
     */
    void            init    (int num_ppm, int fl) {
        frag_Dialog_Add_PPM.init(1, fl, num_ppm);
    }
}
