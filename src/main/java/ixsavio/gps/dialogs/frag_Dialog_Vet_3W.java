/*
 * Estimates wind from three GPS samples of track and ground speed, with no typed airspeed. Each of
 * three Data buttons snapshots gps_Map.cur_K and cur_W into its own field pair and shows them, and
 * Clear resets all six fields to the -1 sentinel. On the positive button the shown samples are
 * written into a report, and Vet_3W.calc is called only when all three speeds are non-negative.
 * Its result array, or the no-solution text, is passed to frag_Dialog_Set_Veter.init before that
 * dialog is shown.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Vet_3W;

public class frag_Dialog_Vet_3W extends DialogFragment {
    /**
     * Samples in m/s (w) and degrees (k); -1 marks a sample not taken, and any negative w skips
     * the calculation.
     */
    double w1;
    double w2;
    double w3;
    double k1;
    double k2;
    double k3;

    Button btn_GPS_Data_1;
    Button btn_GPS_Data_2;
    Button btn_GPS_Data_3;
    Button btn_GPS_Clear;

    /**
     * Read-outs whose text, not the numeric fields, is quoted in the report.
     */
    TextView tv_3W_W1;
    TextView tv_3W_W2;
    TextView tv_3W_W3;
    TextView tv_3W_FPU1;
    TextView tv_3W_FPU2;
    TextView tv_3W_FPU3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb;
        AlertDialog ad;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dview = inflater.inflate(R.layout.dialog_calc_gps_vet_3w, new LinearLayout(getActivity()), false);

        tv_3W_W1 = dview.findViewById(R.id.tv_GPS_3W_W1);
        tv_3W_W2 = dview.findViewById(R.id.tv_GPS_3W_W2);
        tv_3W_W3 = dview.findViewById(R.id.tv_GPS_3W_W3);
        tv_3W_FPU1 = dview.findViewById(R.id.tv_GPS_3W_FPU1);
        tv_3W_FPU2 = dview.findViewById(R.id.tv_GPS_3W_FPU2);
        tv_3W_FPU3 = dview.findViewById(R.id.tv_GPS_3W_FPU3);

        btn_GPS_Data_1 = dview.findViewById(R.id.btn_GPS_3W_Data1);
        btn_GPS_Data_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the live map values at tap time; pressing again overwrites the
                // sample.
                k1 = gps_Map.cur_K;
                w1 = gps_Map.cur_W;
                // Locale.ROOT keeps a dot separator; the track shows one decimal, and the speed is
                // converted from m/s to the display unit with no decimals.
                tv_3W_FPU1.setText(String.format(Locale.ROOT, " %.1f", k1));
                tv_3W_W1.setText(String.format(Locale.ROOT, " %.0f", F.toV(w1, "m/s", F.getV(getActivity()))));
            }
        });

        btn_GPS_Data_2 = dview.findViewById(R.id.btn_GPS_3W_Data2);
        btn_GPS_Data_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k2 = gps_Map.cur_K;
                w2 = gps_Map.cur_W;
                tv_3W_FPU2.setText(String.format(Locale.ROOT, " %.1f", k2));
                tv_3W_W2.setText(String.format(Locale.ROOT, " %.0f", F.toV(w2, "m/s", F.getV(getActivity()))));
            }
        });

        btn_GPS_Data_3 = dview.findViewById(R.id.btn_GPS_3W_Data3);
        btn_GPS_Data_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third sample; Vet_3W.calc receives the samples in the order k1, w1, k2, w2, k3,
                // w3.
                k3 = gps_Map.cur_K;
                w3 = gps_Map.cur_W;
                tv_3W_FPU3.setText(String.format(Locale.ROOT, " %.1f", k3));
                tv_3W_W3.setText(String.format(Locale.ROOT, " %.0f", F.toV(w3, "m/s", F.getV(getActivity()))));
            }
        });

        btn_GPS_Clear = dview.findViewById(R.id.btn_GPS_3W_Clear);
        btn_GPS_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_3W_FPU1.setText("");
                tv_3W_W1.setText("");
                tv_3W_FPU2.setText("");
                tv_3W_W2.setText("");
                tv_3W_FPU3.setText("");
                tv_3W_W3.setText("");
                // Read-outs are emptied as well, so a report made after Clear shows blank values.
                w3 = -1;
                k3 = -1;
                w2 = -1;
                k2 = -1;
                w1 = -1;
                k1 = -1;
            }
        });
        // Until all three Data buttons are pressed, the positive button leads to the no-solution
        // text.
        w3 = -1;
        k3 = -1;
        w2 = -1;
        k2 = -1;
        w1 = -1;
        k1 = -1;

        adb = new AlertDialog.Builder(getActivity()).setView(dview)
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setCancelable(false)
                .setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        double[] result;
                        String spri;
                        // Starts empty so the catch can append the error to whatever text was
                        // built.
                        String msg_pri = "";
                        try {
                            // данные
                            msg_pri = getString(R.string.st_Dano).concat(":\n");
                            msg_pri = msg_pri.concat("(1) ").concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(tv_3W_FPU1.getText().toString()).concat("°, ").concat(getString(R.string.GPS_W)).concat(" = ").concat(tv_3W_W1.getText().toString()).concat(F.getV(getActivity())).concat(".\n");
                            msg_pri = msg_pri.concat("(2) ").concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(tv_3W_FPU2.getText().toString()).concat("°, ").concat(getString(R.string.GPS_W)).concat(" = ").concat(tv_3W_W2.getText().toString()).concat(F.getV(getActivity())).concat(".\n");
                            msg_pri = msg_pri.concat("(3) ").concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(tv_3W_FPU3.getText().toString()).concat("°, ").concat(getString(R.string.GPS_W)).concat(" = ").concat(tv_3W_W3.getText().toString()).concat(F.getV(getActivity())).concat(".\n\n");

                            // Решение задачи
                            msg_pri = msg_pri.concat(getString(R.string.st_Resh)).concat(":\n");
                            // spri carries the data lines forward, so unlike the 2W dialog the
                            // no-solution text is appended to them rather than replacing them.
                            spri = msg_pri;
                            // Any negative speed, the -1 sentinel included, gives null without
                            // calling Vet_3W.calc; a null returned by calc takes the same branch.
                            if ((w1 < 0) || (w2 < 0) || (w3 < 0))
                                result =  null;
                            else
                                result = Vet_3W.calc(k1,w1,k2,w2,k3,w3);
                            if (result != null) {
                                // result[0] is shown under the airspeed label, converted from m/s
                                // to the display unit; result[1] is shown as the wind direction
                                // and result[2] as its speed in m/s.
                                spri = spri.concat(getString(R.string.st_Vist)).concat(" = ").concat(Long.toString(Math.round(F.toV(result[0],"m/s", F.getV(getActivity()))))).concat(F.getV(getActivity())).concat(".\n");
                                spri = spri.concat(getString(R.string.st_Wind)).concat(" = ").concat(Long.toString(Math.round(result[1]))).concat("°(").concat(getString(R.string.st_nav)).concat(") = ").concat(Long.toString(Math.round(F.to360(result[1] + 180)))).concat("°(").concat(getString(R.string.st_met)).concat(").\n");
                                spri = spri.concat("U = ").concat(Long.toString(Math.round(result[2]))).concat(getString(R.string.st_ms)).concat(" (").concat(Long.toString(Math.round(F.toU(result[2], "m/s", "km/h")))).concat(getString(R.string.st_kmh)).concat(", ").concat(Long.toString(Math.round(F.toU(result[2], "m/s", "knots")))).concat(getString(R.string.st_knots)).concat(").");
                                // Speeds are multiplied by 3.6, turning m/s into km/h, matching
                                // the arguments of the 2W dialog.
                                frag_Dialog_Set_Veter.init(spri, result[1], 3.6 * result[2], 3.6 * result[0]);
                            }
                            else {
                                spri = spri.concat(getString(R.string.no_Universe));
                                // Here the failure values are passed as plain -1, not scaled by
                                // 3.6.
                                frag_Dialog_Set_Veter.init(spri, -1, -1, -1);
                            }
                        }
                        catch (Exception ex) {
                            // Errors append the error text to the report built so far.
                            spri = msg_pri.concat(getString(R.string.ras_msg_Err));
                            frag_Dialog_Set_Veter.init(spri, -1, -1, -1);
                        }

                        // init runs on every path before the result dialog is created and shown.
                        frag_Dialog_Set_Veter dialog1 = new frag_Dialog_Set_Veter();
                        dialog1.show(getFragmentManager(), "frag_Dialog_Set_Veter");
                    }
                }).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        ad = adb.create();

        return ad;
    }
}
