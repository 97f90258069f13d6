/*
 * Collects wind, Tx, A, T and altitude inputs for a drop calculation and stores them as text in
 * IxsaVio.Options. When Enable is pressed and the target index is above zero, it parses them into
 * the fields Vet, U, Tx, A, T and Hc and then calls getGP_Bomba. getGP_Bomba reads those fields
 * together with the static state of gps_Map (active route, target index, current speed and
 * altitude). It writes GP_TNV and GP_NBP back into that state, fills ils_Rez and calls addLBP.
 * Disable clears both points and bo_bomba, and onResume refills every widget from the stored
 * options.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Bomb;

import static ixsavio.gps.gps_Map.GP_NBP;
import static ixsavio.gps.gps_Map.GP_TNV;
import static ixsavio.gps.gps_Map.N_ppm_Target;
import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.bo_bomba;
import static ixsavio.gps.gps_Map.bo_desant_1;
import static ixsavio.gps.gps_Map.bo_desant_2;
import static ixsavio.gps.gps_Map.bo_tar_point;
import static ixsavio.gps.gps_Map.cur_H;
import static ixsavio.gps.gps_Map.cur_H_bar;
import static ixsavio.gps.gps_Map.cur_V_route;
import static ixsavio.gps.gps_Map.cur_W;
import static ixsavio.gps.gps_Map.dH;
import static ixsavio.gps.gps_Map.routes;
import static ixsavio.gps.gps_Map.type_H;
import static ixsavio.gps.overlayRoute.addLBP;

public class frag_Dialog_Bomba extends DialogFragment {

    LinearLayout ll_H;
    EditText et_Vet;
    EditText et_U;
    EditText et_Tx;
    EditText et_A;
    EditText et_T;
    EditText et_H;
    Button bt_Sloy_1;
    Button bt_Sloy_2;
    RadioButton rb_H_sync;
    RadioButton rb_H_gps;
    CheckBox cb_Auto_A;
    CheckBox cb_Auto_T;
    Switch sw_ILS;
    TextView tv_Vet;
    TextView tv_U;
    TextView tv_A;
    TextView tv_H;
    /**
     * Holds the seven formatted result lines from the last successful getGP_Bomba run, and is
     * emptied when that run fails.
     */
    public ArrayList<String> ils_Rez = new ArrayList<>();
    /**
     * These are the parsed inputs, set by the Enable handler just before getGP_Bomba reads them; a
     * direct call to getGP_Bomba would use whatever values the previous run left.
     */
    double Vet;
    double U;
    double Tx;
    double A;
    double T;
    double Hc;
    /**
     * Copied from the ILS switch on each Enable while a target is set.
     */
    public boolean show_Rez = false;

    /**
     * Filled from the options the Enable handler has just written, so they match the checkboxes at
     * that moment.
     */
    boolean auto_A;
    boolean auto_T;
    boolean easy_Formula;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A throwaway LinearLayout parent with attachToRoot false lets the layout's params resolve
        // without attaching the view; setView below does the attaching.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater
                .inflate(R.layout.dialog_calc_gps_bomba, new LinearLayout(getActivity()), false);

        ll_H = dialogView.findViewById(R.id.ll_H);
        rb_H_sync = dialogView.findViewById(R.id.rb_H_ist);
        // Synchronised altitude needs no manual entry, so its row is hidden; the GPS choice below
        // shows the row again.
        rb_H_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.GONE);
            }
        });

        rb_H_gps = dialogView.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.VISIBLE);
            }
        });

        cb_Auto_A = dialogView.findViewById(R.id.cb_Auto_A);
        cb_Auto_T = dialogView.findViewById(R.id.cb_Auto_T);
        sw_ILS = dialogView.findViewById(R.id.sw_ILS);

        tv_Vet = dialogView.findViewById(R.id.tv_GPS_Vet);
        tv_U = dialogView.findViewById(R.id.tv_GPS_U);
        tv_A = dialogView.findViewById(R.id.tv_GPS_A);
        tv_H = dialogView.findViewById(R.id.tv_H);

        // Each label gets the current user unit appended, and A and Hc both use the altitude unit
        // from F.getH, matching the F.toH conversions in the Enable handler.
        tv_Vet.setText(getString(R.string.st_Wind)
                .concat("\u00b0, ")
                .concat(F.getVeter(getActivity())));
        tv_U.setText(getString(R.string.st_U)
                .concat(", ")
                .concat(F.getU(getActivity())));
        tv_A.setText(getString(R.string.tv_GPS_Bomba_A)
                .concat(", ")
                .concat(F.getH(getActivity())));
        tv_H.setText(getString(R.string.bomba_Hc)
                .concat(", ")
                .concat(F.getH(getActivity())));

        et_Vet = dialogView.findViewById(R.id.etGPS_Vet);
        et_U = dialogView.findViewById(R.id.etGPS_U);
        et_Tx = dialogView.findViewById(R.id.etGPS_Tx);
        et_A = dialogView.findViewById(R.id.etGPS_A);
        et_T = dialogView.findViewById(R.id.etGPS_T);
        et_H = dialogView.findViewById(R.id.et_H);

        bt_Sloy_1 = dialogView.findViewById(R.id.btGPS_Sloy_1);
        // Fills the wind fields from the first layer's averages in the host's f_d_Awerage_Wind,
        // converting them from "nav" and "km/h" to the user's units and rounding to whole numbers.
        // The cast requires the host activity to be a gps_Map.
        bt_Sloy_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Vet.setText(String.valueOf(
                        Math.round(F.toVeter(
                                ((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1,
                                "nav",
                                F.getVeter(getActivity())))));
                et_U.setText(String.valueOf(
                        Math.round(F.toU(
                                ((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1,
                                "km/h",
                                F.getU(getActivity())))));
            }
        });
        // Works like the first layer button, but uses the second layer's averages.
        bt_Sloy_2 = dialogView.findViewById(R.id.btGPS_Sloy_2);
        bt_Sloy_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Vet.setText(String.valueOf(
                        Math.round(F.toVeter(
                                ((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2,
                                "nav",
                                F.getVeter(getActivity())))));
                et_U.setText(String.valueOf(
                        Math.round(F.toU(
                                ((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2,
                                "km/h",
                                F.getU(getActivity())))));
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Spec_Bomb)
                .setView(dialogView)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The raw text is stored before any parsing, so even text that later fails
                        // to parse is what onResume shows next time.
                        IxsaVio.Options.edit().putString("GPS_Bomba_Veter", et_Vet.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_U", et_U.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_Tx", et_Tx.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_A", et_A.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_T", et_T.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_Hc", et_H.getText().toString()).apply();

                        // Both auto flags are stored inverted: the key is removed when the box is
                        // checked and false is stored when it is not, so the default true in
                        // getBoolean reads back as checked.
                        if (cb_Auto_A.isChecked())
                            IxsaVio.Options.edit().remove("GPS_Bomba_Auto_A").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("GPS_Bomba_Auto_A", false).apply();
                        if (cb_Auto_T.isChecked())
                            IxsaVio.Options.edit().remove("GPS_Bomba_Auto_T").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("GPS_Bomba_Auto_T", false).apply();
                        // The ILS key works the other way round: true is stored only when the
                        // switch is on, and its default is false.
                        if (!sw_ILS.isChecked())
                            IxsaVio.Options.edit().remove("GPS_Bomba_ILS").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("GPS_Bomba_ILS", true).apply();

                        // Uses the same pattern where a removed key means true, and onResume reads
                        // it back with default true.
                        if (rb_H_sync.isChecked())
                            IxsaVio.Options.edit().remove("GPS_Bomba_H_sync").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("GPS_Bomba_H_sync", false).apply();

                        // getGP_Bomba reads the point at index N_ppm_Target - 1, so nothing is
                        // calculated for an index of zero or below; the map is still redrawn and
                        // the dialog closed.
                        if (N_ppm_Target > 0) {
                            // A field that holds no number, such as a lone ".", is reported and
                            // nothing is calculated.
                            try {
                            // Drop mode is set and the other marking modes are cleared before
                            // parsing starts.
                            bo_desant_2 = false;
                            bo_desant_1 = false;
                            bo_tar_point = false;
                            bo_bomba = true;
                            show_Rez = sw_ILS.isChecked();
                            // An empty or blank wind field counts as zero; otherwise the number
                            // goes through F.toVeter from the user's unit to "nav".
                            if (et_Vet.getText().toString().trim().length() < 1)
                                Vet = 0;
                            else
                                Vet = F.toVeter(Double.valueOf(et_Vet.getText().toString())
                                        , F.getVeter(getActivity())
                                        , "nav");
                            if (et_U.getText().toString().trim().length() < 1)
                                U = 0;
                            else
                                U = F.toU(Double.valueOf(et_U.getText().toString())
                                        , F.getU(getActivity())
                                        , "m/s");
                            // Tx, A and T are checked for length without trimming, so a field
                            // holding only spaces reaches Double.valueOf and ends in the
                            // NumberFormatException handler. An empty Tx falls back to 20.6, the
                            // same default that onResume shows.
                            if (et_Tx.getText().toString().length() < 1)
                                Tx = 20.6;
                            else
                                Tx = Double.valueOf(et_Tx.getText().toString());
                            if (et_A.getText().toString().length() < 1)
                                A = 0;
                            else
                                A = F.toH(Double.valueOf(et_A.getText().toString())
                                        , F.getH(getActivity())
                                        , "m");
                            if (et_T.getText().toString().length() < 1)
                                T = 0;
                            else
                                T = Double.valueOf(et_T.getText().toString());
                            // An lp_Bomb value of "0" selects the simple formula in getGP_Bomba;
                            // any other value uses Bomb.calc when an auto option is on.
                            auto_T = IxsaVio.Options.getBoolean("GPS_Bomba_Auto_T", true);
                            auto_A = IxsaVio.Options.getBoolean("GPS_Bomba_Auto_A", true);
                            easy_Formula = IxsaVio.Options.getString("lp_Bomb", "0").equals("0");

                            // 9999 marks that the altitude is taken from the synchronised source
                            if (rb_H_sync.isChecked())
                                Hc = 9999;
                            else if (et_H.getText().toString().trim().isEmpty())
                                Hc = 0;
                            else
                                Hc = F.toH(Double.parseDouble(et_H.getText().toString())
                                        , F.getH(getActivity())
                                        , "m");
                            // getGP_Bomba catches its own failures, so the handler below only sees
                            // parsing errors from the steps above.
                            getGP_Bomba(getActivity());
                            } catch (NumberFormatException e) {
                                // Returning here skips the map redraw and the explicit cancel.
                                myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears drop mode and both computed points, then calls addLBP and redraws
                        // the map so the cleared state is shown.
                        bo_bomba = false;
                        GP_TNV = null;
                        GP_NBP = null;
                        addLBP();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setCancelable(false).create();
    }

    /**
     * Runs after the dialog view exists, so every widget field is already set, and each widget is
     * refilled from the stored options with defaults for first use. The altitude row is hidden
     * here when synchronised altitude is selected, because the click listeners only react to taps.
     */
    @Override
    public void onResume() {
        super.onResume();
        et_Vet.setText(IxsaVio.Options.getString("GPS_Bomba_Veter", "0"));
        et_U.setText(IxsaVio.Options.getString("GPS_Bomba_U", "0"));
        et_Tx.setText(IxsaVio.Options.getString("GPS_Bomba_Tx", "20.6"));

        et_A.setText(IxsaVio.Options.getString("GPS_Bomba_A", "0"));
        et_T.setText(IxsaVio.Options.getString("GPS_Bomba_T", "0"));
        et_H.setText(IxsaVio.Options.getString("GPS_Bomba_Hc", "0"));
        cb_Auto_A.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_Auto_A", true));
        cb_Auto_T.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_Auto_T", true));
        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_ILS", false));
        if (IxsaVio.Options.getBoolean("GPS_Bomba_H_sync", true))
            rb_H_sync.setChecked(true);
        else
            rb_H_gps.setChecked(true);
        if (rb_H_sync.isChecked())
            ll_H.setVisibility(View.GONE);
    }
    /**
     * Works in metres, starting at the target point and looking back toward its predecessor on the
     * active route. It finds the ground speed along that leg, the height, the fall time and the
     * distance A, then places GP_TNV and GP_NBP. Any exception, for example a missing route or
     * point, leaves both points null, bo_bomba false and ils_Rez empty. The Context supplies the
     * user's units for the result lines.
     */
    public void getGP_Bomba(Context _con){
        try {
            // G1 is the bearing from the target to the point before it, and S2 is the leg length
            // between them.
            double G1 = routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.bearingTo(routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).GP);
            double S2 = routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.distanceTo(routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).GP);
            // The previous point's dop_GP replaces its GP when Turn is 2, or when Turn is 0 and
            // cur_V_route is positive, as long as dop_GP exists.
            if ((cur_V_route > 0 && routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).Turn == 0) ||
                    routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).Turn == 2) {
                if (routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).dop_GP != null) {
                    G1 = routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.bearingTo(routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).dop_GP);
                    S2 = routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.distanceTo(routes.get(N_rou_Active).ppms.get(N_ppm_Target - 1).dop_GP);
                }
            }
            // PSI is the angle between the wind direction and the inbound course G1 + 180, and U1
            // follows from the law of cosines with cur_W and U. Example: cur_W 50, U 10 and PSI 0
            // give sqrt(2500 + 100 - 1000) = 40, while PSI 180 gives 60.
            double PSI = Vet - F.to360(G1 + 180);
            double U1 = Math.sqrt(cur_W * cur_W + U * U - 2 * cur_W * U * Math.cos(Math.toRadians(PSI)));
            // Hc >= 9000 means the altitude comes from the synchronised source
            double H1 = Hc < 9000 ? cur_H - Hc : (type_H < 2 ? cur_H : cur_H_bar) + dH;
            // The value sqrt(2 * H1 / F.G) is the free-fall time from height H1 when F.G is the
            // gravitational acceleration.
            double T0 = Math.sqrt(2 * H1 / F.G);
            double Delta;
            // The angle is folded into the range 0 to 180 and chet records the side: PSI 270
            // becomes 90 with chet -1.
            double temp_PSI = F.to360(PSI);
            double Al;
            int chet = 1;
            if (temp_PSI > 180) {
                temp_PSI = 360 - temp_PSI;
                chet = -1;
            }
            // Al is the angle between U and U1 taken from the law of cosines, subtracted from 180
            // - temp_PSI and given chet's sign. A zero U or U1 would mean dividing by zero, so Al
            // is then 0.
            if (U > 0 && U1 > 0) {
                Al = 180 - temp_PSI - Math.toDegrees(Math.acos((U * U + U1 * U1 - cur_W * cur_W) / 2.0 / U / U1));
                Al *= chet;
            } else
                Al = 0.0;
            // The simple formula scales T0 by the same factor with opposite signs for T and A.
            // Example: Tx 20.6 and H1 1000 give 0.000025 * 1000 * 0.407 = 0.010175, so T =
            // 1.010175 * T0 and A = 0.989825 * U1 * T0. A manual A or T is kept when its auto
            // option is off.
            if (easy_Formula) {
                if (auto_T)
                    T = T0 * (1 + 0.000025 * H1 * (Tx - 20.193));
                if (auto_A)
                    A = U1 * T0 * (1 - 0.000025 * H1 * (Tx - 20.193));
                Delta = U1 * T0 - A;
            } else {
                // With both auto options off, Delta is the trail distance U1 * T0 - A, as in the
                // simple formula.
                if (auto_T || auto_A) {
                    // U1 is passed multiplied by 3.6, and rez[0], rez[1] and rez[2] supply T, A
                    // and Delta. Delta always comes from rez[2], even when only one auto option is
                    // on.
                    double[] rez = Bomb.calc(0, 3.6 * U1, H1, Tx);
                    if (auto_T)
                        T = rez[0];
                    if (auto_A)
                        A = rez[1];
                    Delta = rez[2];
                } else
                    Delta = U1 * T0 - A;
            }
            // GP_TNV starts at a distance of U * T from the target, in the direction Vet + 180.
            GP_TNV = routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.destinationPoint((U * T), (float) (Vet + 180));
            double G2 = G1 + 180 - Al;
            // This GP_NBP is temporary and only yields Gam, the difference between G2 and the
            // bearing measured back to GP_TNV, which corrects GP_TNV's shift by A. The final
            // GP_NBP lies S2 - A from GP_TNV along G1, toward the previous point.
            GP_NBP = GP_TNV.destinationPoint(A, (float) (G2 + 180));
            double Gam = G2 - GP_NBP.bearingTo(GP_TNV);
            GP_TNV = GP_TNV.destinationPoint(A, (float) (180 + (G2 + Gam)));
            GP_NBP = GP_TNV.destinationPoint((S2 - A), (float) G1);
            // Locale.ROOT keeps a dot as the decimal separator on every device; distances are
            // converted from metres to the user's units through F.toS, and the height through
            // F.toH.
            ils_Rez.clear();
            ils_Rez.add(String.format(Locale.ROOT, "-10(H)=\u2297%.0f"
                    , F.toH(H1, "m", F.getH(_con))));
            ils_Rez.add(String.format(Locale.ROOT, "-10A=\u2297%.3f"
                    , F.toS(A, "m", F.getS(_con))));
            ils_Rez.add(String.format(Locale.ROOT, "-10\u0394=\u2297%.2f"
                    , F.toS(Delta, "m", F.getS(_con))));
            // γ and φ are the angles atan2(Delta, H1) and atan2(A, H1), given in degrees.
            ils_Rez.add(String.format(Locale.ROOT, "-10\u03b3=\u2297%.2f\u00b0"
                    , Math.toDegrees(Math.atan2(Delta, H1))));
            // δ is the sideways offset of GP_TNV from the line through the target along G1,
            // computed as the absolute value of the sine of the bearing difference times the
            // distance.
            ils_Rez.add(String.format(Locale.ROOT, "-10\u03b4=\u2297%.3f"
                    , F.toS(Math.abs(Math.sin(Math.toRadians(G1
                                    - routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.bearingTo(GP_TNV)))
                            * routes.get(N_rou_Active).ppms.get(N_ppm_Target).GP.distanceTo(GP_TNV))
                            , "m"
                            , F.getS(_con))));
            ils_Rez.add(String.format(Locale.ROOT, "-10T=\u2297%.1fc"
                    , T));
            ils_Rez.add(String.format(Locale.ROOT, "-10\u03c6=\u2297%.2f\u00b0"
                    , Math.toDegrees(Math.atan2(A, H1))));
            // addLBP is called once both points are final, and it is also called in the failure
            // path below.
            addLBP();
        }
        catch (Exception e) {
            GP_TNV = null;
            GP_NBP = null;
            bo_bomba = false;
            ils_Rez.clear();
            addLBP();
        }
    }
}
