/*
 * Estimates wind from two GPS samples of track and ground speed and one airspeed typed by the
 * user. Each Data button snapshots gps_Map.cur_K and cur_W into a field pair and shows them, and
 * Clear resets the pairs to the -1 sentinel. The positive button converts the airspeed to m/s,
 * corrects it through Vist.TAS when a temperature is entered, and finds the wind as a point lying
 * one airspeed away from both ground-velocity vectors. The report, the direction, the wind speed
 * and the airspeed go to frag_Dialog_Set_Veter.init before that dialog is shown.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Vist;

public class frag_Dialog_Vet_2W extends DialogFragment {
    TextView tv_V;
    TextView tv_t;
    TextView tv_W1;
    TextView tv_W2;
    TextView tv_FPU1;
    TextView tv_FPU2;
    /**
     * Airspeed in the display speed unit and optional temperature in the display temperature unit,
     * both read only when the positive button is pressed.
     */
    EditText etVi;
    EditText ettem;

    Button btn_GPS_Data_1;
    Button btn_GPS_Data_2;
    Button btn_GPS_Clear;

    /**
     * Samples in m/s (w1, w2) and degrees (k1, k2); -1 marks a sample not yet taken, and only w1
     * and w2 are tested for it.
     */
    double w1;
    double w2;
    double k1;
    double k2;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb;
        AlertDialog ad;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dview = inflater.inflate(R.layout.dialog_calc_gps_vet_2w, new LinearLayout(getActivity()), false);

        tv_W1 = dview.findViewById(R.id.tv_GPS_2W_W1);
        tv_W2 = dview.findViewById(R.id.tv_GPS_2W_W2);
        tv_FPU1 = dview.findViewById(R.id.tv_GPS_2W_FPU1);
        tv_FPU2 = dview.findViewById(R.id.tv_GPS_2W_FPU2);

        tv_V = dview.findViewById(R.id.tv_GPS_2W_V);
        tv_V.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
        tv_t = dview.findViewById(R.id.tv_GPS_2W_t);
        tv_t.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
        etVi = dview.findViewById(R.id.etGPS_2W_V);
        ettem = dview.findViewById(R.id.etGPS_2W_t);

        btn_GPS_Data_1 = dview.findViewById(R.id.btn_GPS_2W_Data1);
        btn_GPS_Data_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the live map values at tap time; later map updates leave k1/w1
                // unchanged until the button is pressed again.
                k1 = gps_Map.cur_K;
                w1 = gps_Map.cur_W;
                // Locale.ROOT keeps a dot separator, so k1 = 87.46 shows as " 87.5", and the speed
                // is converted from m/s to the display unit with no decimals.
                tv_FPU1.setText(String.format(Locale.ROOT, " %.1f", k1));
                tv_W1.setText(String.format(Locale.ROOT, " %.0f", F.toV(w1, "m/s", F.getV(getActivity()))));
            }
        });

        btn_GPS_Data_2 = dview.findViewById(R.id.btn_GPS_2W_Data2);
        btn_GPS_Data_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k2 = gps_Map.cur_K;
                w2 = gps_Map.cur_W;
                tv_FPU2.setText(String.format(Locale.ROOT, " %.1f", k2));
                tv_W2.setText(String.format(Locale.ROOT, " %.0f", F.toV(w2, "m/s", F.getV(getActivity()))));
            }
        });

        btn_GPS_Clear = dview.findViewById(R.id.btn_GPS_2W_Clear);
        btn_GPS_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_FPU1.setText("");
                tv_W1.setText("");
                tv_FPU2.setText("");
                tv_W2.setText("");
                w1 = -1;
                w2 = -1;
                k1 = -1;
                k2 = -1;
            }
        });
        // The sentinel is set after the listeners are wired, so a sample taken before creation
        // ends cannot be overwritten. The 2W calculation checks it, so untaken samples lead to
        // the no-solution branch.
        w1 = -1;
        w2 = -1;
        k1 = -1;
        k2 = -1;

        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        adb = new AlertDialog.Builder(getActivity()).setView(dview)
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setCancelable(false)
                .setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
                                double K = -1;
                                double U = -1;
                                double Vi = -1;
                                String msg_pri = "";
                                try {
                                    String spri = "";
                                    // Converted to m/s to match w1/w2; an empty or non-numeric
                                    // field throws here, before any report text exists, so the
                                    // catch yields only the error message.
                                    Vi = F.toV(Double.parseDouble(etVi.getText().toString()), F.getV(getActivity()),"m/s");
                                    // Altitude for the TAS correction: dH plus cur_H when type_H
                                    // is below 2, otherwise dH plus cur_H_bar.
                                    double h = gps_Map.dH + ((gps_Map.type_H < 2) ? gps_Map.cur_H : gps_Map.cur_H_bar);

                                    // With no temperature the typed airspeed is used as is;
                                    // otherwise it goes to Vist.TAS with h and the temperature in
                                    // kelvin, with the boolean chosen by gps_Map.dVsj.
                                    if (ettem.getText().toString().length() > 0) {
                                        if (gps_Map.dVsj) {
                                            Vi = Vist.TAS(Vi, h, F.toT(Double.parseDouble(ettem.getText().toString()),  F.getT(), "K"),0,false, null);
                                        }
                                        else {
                                            Vi = Vist.TAS(Vi, h, F.toT(Double.parseDouble(ettem.getText().toString()),  F.getT(), "K"),0,true, null);
                                        }
                                    }

                                    // данные
                                    msg_pri = getString(R.string.st_Dano).concat(":\n");
                                    // The data lines quote the read-out text rather than w1/k1, so
                                    // after Clear they show blanks; the airspeed line shows the
                                    // corrected value converted back to the display unit.
                                    msg_pri = msg_pri.concat("(1) ").concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(tv_FPU1.getText().toString()).concat("°, ").concat(getString(R.string.GPS_W)).concat(" = ").concat(tv_W1.getText().toString()).concat(F.getV(getActivity())).concat(".\n");
                                    msg_pri = msg_pri.concat("(2) ").concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(tv_FPU2.getText().toString()).concat("°, ").concat(getString(R.string.GPS_W)).concat(" = ").concat(tv_W2.getText().toString()).concat(F.getV(getActivity())).concat(".\n");
                                    msg_pri = msg_pri.concat(getString(R.string.st_Vist)).concat(" = ").concat(Long.toString(Math.round(F.toV(Vi,"m/s", F.getV(getActivity()))))).concat(F.getV(getActivity()) + ".\n\n");

                                    // Решение задачи
                                    msg_pri = msg_pri.concat(getString(R.string.st_Resh)).concat(":\n");
                                    // РАЗЛОЖЕНИЕ СКОРОСТИ ПО КОМПОНЕНТАМ
                                    double P1x = w1 * Math.cos(Math.toRadians(k1));
                                    double P1y = w1 * Math.sin(Math.toRadians(k1));
                                    double P2x = w2 * Math.cos(Math.toRadians(k2));
                                    double P2y = w2 * Math.sin(Math.toRadians(k2));
                                    double d;
                                    // (c, a) is P1 − P2, and d, computed in the test below, is its
                                    // length.
                                    double c = P1x - P2x;
                                    double a = P1y - P2y;
                                    // Ground velocity is air plus wind and the airspeed is the
                                    // same in both samples, so the wind point lies Vi from both P1
                                    // and P2. Such points exist only when both samples are taken,
                                    // d is nonzero and Vi ≥ d/2, which is tested squared.
                                    if (w1 != -1 && w2 != -1 && (d = Math.sqrt((c * c + a * a))) != 0 && Vi * Vi >= d * d / 4) {
                                        //высота треугольника, опущенная на АВ
                                        double h2 = Math.sqrt((Vi * Vi - d * d / 4));
                                        // Candidates are the midpoint (P1 + P2)/2 moved ±h2 along
                                        // the unit normal (−a, c)/d. Example: P1 = (100, 0), P2 =
                                        // (0, 100), Vi = 100 give c = 100, a = −100, d ≈ 141.4, h2
                                        // ≈ 70.7, so the candidates are (100, 100) and (0, 0).
                                        double Wx1 = P1x - c / 2 - h2 * a / d;
                                        double Wy1 = P1y - a / 2 + h2 * c / d;
                                        double Wx2 = P1x - c / 2 + h2 * a / d;
                                        double Wy2 = P1y - a / 2 - h2 * c / d;
                                        // x is north and y east, so atan2(y, x) is the bearing
                                        K = F.to360(Math.toDegrees(Math.atan2(Wy1, Wx1)));
                                        U = Math.sqrt(Wx1 * Wx1 + Wy1 * Wy1);
                                        // два варианта решения
                                        double K2 = F.to360(Math.toDegrees(Math.atan2(Wy2, Wx2)));
                                        double U2 = Math.sqrt(Wx2 * Wx2 + Wy2 * Wy2);
                                        // The slower candidate is kept; in the example (0, 0)
                                        // wins, giving zero wind, since both ground speeds already
                                        // equal the airspeed.
                                        if (U2 < U) {
                                            U = U2;
                                            K = K2;
                                        }
                                        // Direction is given as computed (nav) and turned by 180°
                                        // (met), and U is given in m/s, km/h and knots.
                                        spri = msg_pri.concat(".\n").concat(getString(R.string.st_Wind));
                                        spri = spri.concat(" = ").concat(Long.toString(Math.round(K))).concat("°(").concat(getString(R.string.st_nav)).concat(") = ").concat(Long.toString(Math.round(F.to360(K - 180)))).concat("°(").concat(getString(R.string.st_met)).concat(").\n");
                                        spri = spri.concat("U = ").concat(Long.toString(Math.round(U))).concat(getString(R.string.st_ms)).concat(" (").concat(Long.toString(Math.round(F.toU(U,"m/s", "km/h")))).concat(getString(R.string.st_kmh)).concat(", ").concat(Long.toString(Math.round(F.toU(Math.abs(U), "m/s", "knots")))).concat(getString(R.string.st_knots)).concat(").");
                                    }
                                    else {
                                        // The no-solution text replaces the whole report, data
                                        // lines included, and all outputs become -1.
                                        spri = getString(R.string.no_Universe);
                                        U = -1;
                                        K = -1;
                                        Vi = -1;
                                    }
                                    msg_pri=spri;
                                }
                                catch (Exception ex) {
                                    // Appends the error text to whatever report was built before
                                    // the failure.
                                    msg_pri = msg_pri.concat(getString(R.string.ras_msg_Err));
                                    U = -1;
                                    Vi = -1;
                                    K = -1;
                                }
                                // init is called statically before the result dialog is created;
                                // 3.6 turns m/s into km/h, so on failure the speeds arrive as -3.6
                                // and the direction as -1.
                                frag_Dialog_Set_Veter.init(msg_pri, K, 3.6 * U, 3.6 * Vi);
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
