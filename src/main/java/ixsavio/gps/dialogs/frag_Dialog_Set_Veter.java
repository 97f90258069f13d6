/*
 * Collects two values, vet and u, and on Save writes them into the points of the active route
 * and/or adds them to the activity's average-wind list. The values come from static fields that
 * init must fill before the dialog is created, since onCreateDialog and Save both read info, vet,
 * u and v_ist. Save either reads the typed fields or keeps the init values, then updates each
 * matching point of gps_Map.routes at N_rou_Active. If that route has a name, Save opens
 * frag_Dialog_Load_Files. If averaging is on, Save appends a VETER.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.gps.PPM;
import ixsavio.gps.VETER;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Set_Veter extends DialogFragment {

    TextView tv_Info, tv_Vet, tv_U;
    EditText et_Vet, et_U;
    /**
     * Static, so they outlive the fragment and are shared between init, onCreateDialog and Save; a
     * vet or u below zero counts as no value.
     */
    static String info;
    static double vet, u, v_ist;
    RadioButton rb_Hp, rb_H0, rb_No;
    Switch sw_Sr_Wind, sw_Vist;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_set_veter,
                new LinearLayout(getActivity()),
                false);
        // параметры диалога
        rb_Hp = layout.findViewById(R.id.rb_H);
        rb_H0 = layout.findViewById(R.id.rb_H0);
        rb_No = layout.findViewById(R.id.rb_No);
        sw_Sr_Wind = layout.findViewById(R.id.sw_Sr_Wind);
        sw_Vist = layout.findViewById(R.id.sw_Vist);
        tv_Info = layout.findViewById(R.id.tv_Info);

        tv_Vet = layout.findViewById(R.id.tv_Vet);
        et_Vet = layout.findViewById( R.id.et_Vet );
        tv_U = layout.findViewById( R.id.tv_U );
        et_U = layout.findViewById( R.id.et_U );

        // Non-empty info replaces the input fields with a message, and the given vet and u are
        // saved. Otherwise the fields show them, and Save takes what is typed there.
        if (info.length() > 0){
          tv_Info.setText( info );
          tv_Vet.setVisibility(View.GONE);
          et_Vet.setVisibility(View.GONE);
          tv_U.setVisibility(View.GONE);
          et_U.setVisibility(View.GONE);
        } else {
            tv_Vet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(getActivity())));
            tv_U.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(getActivity())));
            // A negative stored value leaves the field empty. Display calls F.toVeter and F.toU
            // with the last two string arguments in the opposite order to Save.
            if (vet >= 0)
                et_Vet.setText(String.valueOf(Math.round(
                        F.toVeter(vet, "nav", F.getVeter(getActivity())))));
            if (u >= 0)
                et_U.setText(String.valueOf(Math.round(
                        F.toU(u, "km/h", F.getU(getActivity())))));
          tv_Info.setVisibility(View.GONE);
        }
        // A v_ist below 1 hides the switch that copies v_ist into each point.
        if (v_ist < 1)
            sw_Vist.setVisibility(View.GONE);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Set_Veter)
                .setView(layout)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With info set, the fields are hidden, so the init values are kept. An
                        // empty field stores -1, which blocks both the route update and the
                        // averaging.
                        if (info.length() < 1) {
                            vet = et_Vet.getText().length() < 1 ? -1 : F.toVeter(
                                    Double.parseDouble(et_Vet.getText().toString()), F.getVeter(getActivity()), "nav");
                            u = et_U.getText().length() < 1 ? -1 : F.toU(
                                    Double.parseDouble(et_U.getText().toString()), F.getU(getActivity()), "km/h");
                        }
                        // Three nested conditions: rb_No unchecked, an active route index above
                        // -1, and both values present.
                        if (!rb_No.isChecked())
                        if (gps_Map.N_rou_Active > -1) // НАСТРОИТЬ МАРШРУТ ====================================
                        if ((vet >= 0) && (u >= 0)) {
                            // перебираем все ППМ
                            for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); i++) {
                                PPM ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i);
                                // With rb_Hp checked, points whose H lies more than 1000 from
                                // cur_H + dH are skipped. For example, at 2500 a point at 1400 is
                                // skipped (2500 > 2400) while one at 1600 is kept. A gap of
                                // exactly 1000 is kept, because the comparisons are strict.
                                if (rb_Hp.isChecked())
                                    if ( ((gps_Map.cur_H + gps_Map.dH) > (ppm.H + 1000))
                                            || ((gps_Map.cur_H + gps_Map.dH) < (ppm.H - 1000))
                                    ) continue;
                                // Vet takes vet rounded to int; U takes u passed through F.toU
                                // with "km/h" then "m/s".
                                ppm.Vet = (int) Math.round(vet);
                                ppm.U = F.toU(u, "km/h", "m/s");
                                // th is cleared whenever V is overwritten with v_ist.
                                if (sw_Vist.isChecked()){
                                    ppm.th = "";
                                    ppm.V = v_ist;
                                }
                                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.set(i, ppm);
                            }
                            // An unnamed route gets no follow-up dialog. The load dialog is set up
                            // through its static init before show, the same pattern this dialog
                            // uses.
                            if (!gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()){
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", 4);
                                bundle.putInt("mode", 0);
                                ixsavio.base.dialogs.frag_Dialog_Load_Files.init(bundle);
                                frag_Dialog_Load_Files d_Load = new frag_Dialog_Load_Files();
                                d_Load.show(getFragmentManager(), "frag_Dialog_Load_Files");
                            }
                        }
                        // Если включен расчет усредненного ветра
                        if (sw_Sr_Wind.isChecked()) {
                            if ((vet >= 0) && (u >= 0)) {
                                ((gps_Map) getActivity()).f_d_Awerage_Wind.veters.add(
                                        new VETER(vet, u,
                                                gps_Map.cur_H,
                                                gps_Map.cur_T_mc,
                                                "H=" + Math.round(gps_Map.cur_H + gps_Map.dH) + getString(R.string.st_m)));
                            }
                        } // if (sw_Sr_Wind.isChecked())
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the static fields as init set them.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Must be called before each show, with a non-null s_info. u is stored as an absolute value
     * and vet as given.
     */
    public static void init(String s_info, double d, double dd, double d_v) {
        info = s_info; vet = d; u = Math.abs(dd); v_ist = d_v;
    }

}
