/*
 * Works out wind from a typed heading, of the kind picked by rb_IK or rb_MK, plus an airspeed and
 * an optional temperature, combined with the current track, height and ground speed from gps_Map's
 * static fields. The positive button parses the inputs, builds a given-data block, calls
 * F.getVet_W with the heading and track, and appends the drift angle, dU and wind. Everything is
 * then passed to frag_Dialog_Set_Veter.init before that dialog is shown. On any exception the
 * dialog still opens with the error string and -1 for each value.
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
import android.widget.TextView;

import java.util.Calendar;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Vist;

public class frag_Dialog_Vet_MK_W extends DialogFragment {
    TextView tv_V, tv_t;
    EditText etMK, etV, ett;
    RadioButton rb_IK, rb_MK;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_calc_gps_vetw, new LinearLayout(getActivity()), false);
        rb_IK = (RadioButton) content.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) content.findViewById(R.id.rb_MK);
        // An sw_Type_Kurs of 1 preselects rb_MK; 0, the default when unset, or any other value
        // preselects rb_IK.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1)
            rb_MK.setChecked(true);
        else rb_IK.setChecked(true);
        tv_V = (TextView)content.findViewById(R.id.tv_GPS_Calc_MKW_V);
        tv_V.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
        tv_t = (TextView)content.findViewById(R.id.tv_GPS_Calc_MKW_t);
        tv_t.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("\u00B0"));

        etMK = (EditText)content.findViewById(R.id.etGPS_Calc_MKW_MK);
        etV = (EditText)content.findViewById(R.id.etGPS_Calc_MKW_V);
        ett = (EditText)content.findViewById(R.id.etGPS_Calc_MKW_t);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setView(content)
                .setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        double vet_W[];
                        double h, V;
                        // Set to 0 before the try so it has a value on every path; only the rb_MK
                        // case adds it to the heading.
                        double mag_Var = 0;

                        String gps_Calc = "";
                        // An empty etV throws before gps_Calc is built, so only the error shows;
                        // an empty etMK is first copied as text into the given block, so it fails
                        // at the getVet_W call and the error follows the given data.
                        try {
                            // Магнитное склонение
                            Calendar cal = Calendar.getInstance();
                            int mD = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar months start at zero, so adding one makes January 1.
                            int mM = cal.get(Calendar.MONTH) + 1;
                            int mY = cal.get(Calendar.YEAR);
                            // Height is passed divided by 1000, so 1500 becomes 1.5; a null cur_GP
                            // throws here with gps_Calc still empty.
                            mag_Var = F.magVar(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H / 1000d, mD, mM, mY, "WMM", null);

                            // Скорость
                            V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(getActivity()), "m/s");

                            // A type_H of 0 or 1 uses cur_H and higher values use cur_H_bar, then
                            // dH is added; this height only feeds Vist.TAS.
                            h = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                            h += gps_Map.dH;

                            // Если указана температура, то рассчитываем истинную скорость
                            if (ett.getText().toString().length() > 0) {
                                double t = F.toT(Double.parseDouble(ett.getText().toString()), F.getT(), "K");
                                // dVsj decides the flag handed to Vist.TAS: false when set, true
                                // otherwise.
                                if (gps_Map.dVsj)
                                    V = Vist.TAS(V, h, t, 0, false, null);
                                else
                                    V = Vist.TAS(V, h, t, 0, true, null);
                            }

                            // The heading label follows the radio state at click time, not the
                            // option read at creation.
                            gps_Calc = getString(R.string.st_Dano) + ":\n" +
                                    (rb_MK.isChecked() ? "МК" : "ИК") + " = " + etMK.getText().toString() + "\u00B0.\n" +
                                    getString(R.string.GPS_FIPU) + " = " + F.Round(gps_Map.cur_K, 10) + "\u00B0.\n" +
                                    getString(R.string.GPS_FMPU) + " = " + F.Round(F.to360(gps_Map.cur_K - mag_Var), 10) + "\u00B0" +
                                    (ett.getText().toString().length() > 0 ? ".\n" + getString(R.string.st_Vpr) + " = " + etV.getText().toString() + F.getV(getActivity()) : "") +
                                    ".\n" + getString(R.string.st_Vist) + " = " + Math.round(F.toV(V, "m/s", F.getV(getActivity()))) + F.getV(getActivity()) + ".\n" +
                                    getString(R.string.GPS_W) + " = " + Math.round(F.toV(gps_Map.cur_W, "m/s", F.getV(getActivity()))) + F.getV(getActivity()) + ".\n\n" +
                                    getString(R.string.st_Resh) + ":\n";

                            // Переводим м/с в км/ч
                            V *= 3.6d;

                            // With rb_MK checked, mag_Var is added to the typed heading before the
                            // call, and with rb_IK the heading is used as typed; the second course
                            // is the raw cur_K, and both speeds are in km/h.
                            vet_W = F.getVet_W(Double.valueOf(etMK.getText().toString()) + (rb_MK.isChecked() ? mag_Var : 0d),
                                    gps_Map.cur_K, V, gps_Map.cur_W * 3.6d);

                            // vet_W[0] is shown as the drift angle with a plus sign only when it
                            // is above zero: 3.2 shows +3, 0.3 shows +0, -4.6 shows -5 through
                            // Math.round, and 0 shows no sign.
                            gps_Calc += getString(R.string.st_USf) + " = " + (vet_W[0] > 0 ? "+" : "") + Math.round(vet_W[0]);
                            gps_Calc += "\u00B0.\ndU = " +
                                    Math.round(F.toV(vet_W[1], "km/h", F.getV(getActivity()))) + F.getV(getActivity());
                            // Wind direction appears as vet_W[2] and again as vet_W[2] minus 180
                            // through F.to360; vet_W[3] is km/h, also converted to m/s and knots.
                            gps_Calc += ".\n" +
                                    getString(R.string.st_Wind) + " = " + Math.round(vet_W[2]) + "\u00B0(" +
                                    getString(R.string.st_nav) + ") = " + Math.round(F.to360(vet_W[2] - 180d)) + "\u00B0(" +
                                    getString(R.string.st_met) + ").\nU = " + Math.round(vet_W[3]) + getString(R.string.st_kmh) + " (" +
                                    Math.round(F.toU(vet_W[3], "km/h", "m/s")) + getString(R.string.st_ms) + ", " +
                                    Math.round(F.toU(vet_W[3], "km/h", "knots")) + getString(R.string.st_knots) + ").";
                            // V goes over in km/h because it was multiplied by 3.6 above.
                            frag_Dialog_Set_Veter.init(gps_Calc, vet_W[2], vet_W[3], V);
                        } catch (Exception e) {
                            // -1 marks direction, wind speed and V as not computed.
                            frag_Dialog_Set_Veter.init(gps_Calc + getString(R.string.ras_msg_Err), -1D, -1D, -1D);
                        }
                        // Shown whatever happened in the try, so the result or the error always
                        // reaches the user.
                        DialogFragment newFragment = new frag_Dialog_Set_Veter();
                        newFragment.show(getFragmentManager(), "frag_Dialog_Set_Veter");
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
