/*
 * Works out wind from a typed drift angle, an airspeed and an optional temperature, together with
 * the current track, height and ground speed held in static fields of gps_Map. Pressing the
 * positive button parses the three inputs, builds a given-data text block, calls F.getVet_W and
 * appends its results to that text. It then hands the text and the wind values to
 * frag_Dialog_Set_Veter.init before showing a new frag_Dialog_Set_Veter. On any exception the same
 * dialog is shown with the error string and -1 for every value.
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
import android.widget.TextView;

import java.util.Calendar;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Vist;

public class frag_Dialog_Vet_DISS extends DialogFragment {
    /**
     * Labels get their unit text once at creation; the three inputs are read only when the
     * positive button is pressed.
     */
    TextView tv_V, tv_t;
    EditText etUS, etV, ett;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_calc_gps_vet_diss, new LinearLayout(getActivity()), false);
        tv_V = (TextView)content.findViewById(R.id.tv_GPS_Calc_V);
        // The speed label carries the unit from F.getV, and etV is later read as a value in that
        // same unit.
        tv_V.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
        tv_t = (TextView)content.findViewById(R.id.tv_GPS_Calc_t);
        tv_t.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("\u00B0"));

        etUS = (EditText)content.findViewById(R.id.etGPS_Calc_US);
        etV = (EditText)content.findViewById(R.id.etGPS_Calc_V);
        ett = (EditText)content.findViewById(R.id.etGPS_Calc_t);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setView(content)
                .setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        double mk_PU, h;
                        double vet_W[];
                        double V;
                        String gps_Calc = "";
                        // Each parse below throws NumberFormatException on empty or non-numeric
                        // text, and the catch shows whatever gps_Calc holds so far; an empty etUS,
                        // for example, is only copied as text into the given block, so it fails at
                        // the getVet_W call and the error follows the given data.
                        try {
                            // Магнитное склонение
                            Calendar cal = Calendar.getInstance();
                            int mD = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar months start at zero, so adding one makes January 1 and
                            // December 12.
                            int mM = cal.get(Calendar.MONTH) + 1;
                            int mY = cal.get(Calendar.YEAR);
                            // Height is passed divided by 1000, so 1500 becomes 1.5; a null cur_GP
                            // throws here, leaving gps_Calc empty in the error text.
                            final double mag_Var = F.magVar(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H/1000d, mD, mM, mY, "WMM", null);

                            // mk_PU is cur_K with mag_Var subtracted, passed through F.to360; it
                            // serves both as the printed track and as the second course given to
                            // F.getVet_W.
                            mk_PU = F.to360(gps_Map.cur_K - mag_Var);
                            // A type_H of 0 or 1 selects cur_H and any higher value selects
                            // cur_H_bar; dH is then added to whichever was chosen, and the sum
                            // feeds Vist.TAS.
                            h = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                            h += gps_Map.dH;

                            // Скорость
                            V = F.toV(Double.valueOf(etV.getText().toString()), F.getV(getActivity()), "m/s");
                            // Если указана температура, то рассчитываем истинную скорость
                            if (ett.getText().toString().length() > 0) {
                                double t = F.toT(Double.valueOf(ett.getText().toString()), F.getT(), "K");
                                // dVsj only picks the flag passed to Vist.TAS: false when it is
                                // set, true when it is not.
                                if (gps_Map.dVsj)
                                    V = Vist.TAS(V, h, t, 0, false, null);
                                else
                                    V = Vist.TAS(V, h, t, 0, true, null);
                            }

                            // The typed speed is listed only when a temperature was entered, since
                            // otherwise it equals the speed shown next; speeds are converted back
                            // from m/s to the user's unit and rounded.
                            gps_Calc = getString(R.string.st_Dano) + ":\n" +
                                    getString(R.string.st_USf) + " = " + etUS.getText().toString() + "\u00B0.\n" +
                                    getString(R.string.GPS_FIPU) + " = " + F.Round(gps_Map.cur_K, 10) + "\u00B0.\n" +
                                    getString(R.string.GPS_FMPU) + " = " + F.Round(mk_PU, 10) + "\u00B0" +
                                    (ett.getText().toString().length() > 0 ? ".\n" + getString(R.string.st_Vpr) + " = " + etV.getText().toString() + F.getV(getActivity()) : "") +
                                    ".\n" + getString(R.string.st_Vist) + " = " + Math.round(F.toV(V, "m/s", F.getV(getActivity()))) + F.getV(getActivity()) + ".\n" +
                                    getString(R.string.GPS_W) + " = " + Math.round(F.toV(gps_Map.cur_W, "m/s", F.getV(getActivity()))) + F.getV(getActivity()) + ".\n\n" +
                                    getString(R.string.st_Resh) + ":\n";

                            // Переводим м/с в км/ч
                            V *= 3.6d;

                            // Both speeds are in km/h here because V and cur_W are each multiplied
                            // by 3.6; the first course is mk_PU minus the drift angle through
                            // F.to360, the same value printed below.
                            vet_W = F.getVet_W(F.to360(mk_PU - Double.valueOf(etUS.getText().toString())),
                                    mk_PU, V, gps_Map.cur_W * 3.6d);

                            gps_Calc += "MK\u0441\u043b = " + Math.round(F.to360(mk_PU - Double.valueOf(etUS.getText().toString())));
                            // vet_W index 1 is read as dU in km/h and shown in the user's unit,
                            // index 2 as the wind direction, and index 3 as the wind speed in
                            // km/h.
                            gps_Calc += "\u00B0.\ndU = " + Math.round(F.toV(vet_W[1], "km/h", F.getV(getActivity()))) + F.getV(getActivity());
                            // Wind direction is printed twice: as vet_W[2] and, in the other
                            // convention, as vet_W[2] minus 180 through F.to360.
                            gps_Calc += ".\n" + getString(R.string.st_Wind) + " = " +
                                    Math.round(vet_W[2]) + "\u00B0(" + getString(R.string.st_nav) + ") = " + Math.round(F.to360(vet_W[2] - 180D)) + "\u00B0(" + getString(R.string.st_met) +
                                    ").\nU = " + Math.round(vet_W[3]) + getString(R.string.st_kmh) + " (" +
                                    Math.round(F.toU(vet_W[3], "km/h", "m/s")) + getString(R.string.st_ms) + ", " +
                                    Math.round(F.toU(vet_W[3], "km/h", "knots")) + getString(R.string.st_knots) + ").";

                            // V is passed already multiplied by 3.6.
                            frag_Dialog_Set_Veter.init(gps_Calc, vet_W[2], vet_W[3], V);
                        } catch (Exception e) {
                            // -1 fills the direction, speed and V slots when no result was
                            // computed.
                            frag_Dialog_Set_Veter.init(gps_Calc + getString(R.string.ras_msg_Err), -1D, -1D, -1D);
                        }
                        // Reached on both paths, so the user always sees either the result or the
                        // error message.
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
