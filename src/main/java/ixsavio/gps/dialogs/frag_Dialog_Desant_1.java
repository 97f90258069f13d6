/*
 * Collects the inputs for a landing-drop calculation, keeps them in IxsaVio.Options between
 * openings, and places the drop points on the map of the host gps_Map activity. onCreateDialog
 * builds the views and buttons, and onResume then fills them from the saved preferences. The
 * positive button parses the fields into instance fields, saves them, switches the map's static
 * mode flags to this calculation and runs getGP_Des. getGP_Des reads the active route and the
 * current flight values from gps_Map statics and writes back GP_TNV, GP_NBP, radius_KBK and the
 * text lines in ils_Rez. The neutral button clears those same statics, and each path ends with
 * overlayRoute.addLBP or a map invalidate so the drawing follows the state.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

/**
 * Dialog for the first landing (desant) calculation against the active route's target point; it
 * stores its inputs in IxsaVio.Options and writes its result into static fields of gps_Map.
 */
public class frag_Dialog_Desant_1 extends DialogFragment {

    LinearLayout ll_H;
    EditText etDes_Vet, etDes_U, etDes_dH, etDes_Ao, etDes_t_stab, etDes_t_zap, etDes_Vx, etDes_Vy, et_H;
    Button bt_Sloy_1, bt_Sloy_2;
    RadioButton rb_H_gps, rb_H_sync;
    CheckBox cb_Auto_Ao, cb_Auto_dH;
    Switch sw_ILS;
    TextView tv_Des_Vet, tv_Des_U, tv_Des_dH, tv_Des_Ao, tv_H;
    /**
     * Vet and U hold the wind values converted by F.toVeter and F.toU into the "met" and "m/s"
     * units; Vy, Vx, t_stab and t_zap are taken as typed, with no conversion.
     */
    double Vet, U, Vy, Vx, t_stab, t_zap;
    /**
     * Hc is 9999.0 when the sync radio is checked, 0.0 when its field is blank, and otherwise the
     * typed height converted to "m"; Ao is overwritten by getGP_Des whenever the auto box is
     * ticked.
     */
    double Ao, ZPU, Hc;
    /**
     * Emptied at the start of each calculation and on failure; on success it holds five lines: the
     * height, then the bearing, distance, side offset and along-track offset of GP_TNV.
     */
    public ArrayList<String> ils_Rez = new ArrayList<>();
    /**
     * Set to the ILS switch state each time the positive button starts a calculation.
     */
    public boolean show_Rez = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A throwaway parent lets the layout params resolve, while attachToRoot false leaves the
        // view free to be handed to the builder through setView.
        View tl = getActivity().getLayoutInflater().inflate(R.layout.dialog_calc_gps_desant, new LinearLayout(getActivity()), false);

        // ll_H holds the manual height field; it is shown only while the GPS height radio is
        // selected, because sync mode ignores et_H.
        ll_H = (LinearLayout) tl.findViewById(R.id.ll_H);
        rb_H_sync = (RadioButton) tl.findViewById(R.id.rb_H_ist);
        rb_H_sync.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ll_H.setVisibility(View.GONE);
            }
        });
        rb_H_gps = (RadioButton) tl.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ll_H.setVisibility(View.VISIBLE);
            }
        });

        cb_Auto_Ao = (CheckBox) tl.findViewById(R.id.cb_GPS_Auto_Ao);
        cb_Auto_dH = (CheckBox) tl.findViewById(R.id.cb_GPS_Auto_dH);
        sw_ILS = (Switch) tl.findViewById(R.id.sw_ILS);

        tv_Des_Vet = (TextView) tl.findViewById(R.id.tv_GPS_Des_Vet);
        tv_Des_U = (TextView) tl.findViewById(R.id.tv_GPS_Des_U);
        tv_Des_dH = (TextView) tl.findViewById(R.id.tv_GPS_Des_dH);
        tv_Des_Ao = (TextView) tl.findViewById(R.id.tv_GPS_Des_Ao);
        tv_H = (TextView) tl.findViewById(R.id.tv_H);

        // Each label is followed by the unit name currently chosen through F; the Ao label uses
        // the height unit because Ao is a distance converted with F.toH.
        tv_Des_Vet.setText(getString(R.string.st_tv_Des_Vet) + ", " + F.getVeter(getActivity()));
        tv_Des_U.setText(getString(R.string.st_tv_Des_U) + ", " + F.getU(getActivity()));
        tv_Des_dH.setText(getString(R.string.st_tv_Des_HPad) + ", " + F.getH(getActivity()));
        tv_Des_Ao.setText(getString(R.string.st_tv_Des_Ao) + ", " + F.getH(getActivity()));
        tv_H.setText(getString(R.string.bomba_Hc) + ", " + F.getH(getActivity()));

        etDes_Vet = (EditText) tl.findViewById(R.id.etGPS_Des_Vet);
        etDes_U = (EditText) tl.findViewById(R.id.etGPS_Des_U);
        etDes_dH = (EditText) tl.findViewById(R.id.etGPS_Des_dH);
        etDes_Ao = (EditText) tl.findViewById(R.id.etGPS_Des_Ao);
        etDes_t_stab = (EditText) tl.findViewById(R.id.etGPS_Des_t_stab);
        etDes_t_zap = (EditText) tl.findViewById(R.id.etGPS_Des_t_zap);
        etDes_Vy = (EditText) tl.findViewById(R.id.etGPS_Des_Vy);
        etDes_Vx = (EditText) tl.findViewById(R.id.etGPS_Des_Vx);
        et_H = (EditText) tl.findViewById(R.id.et_H);

        bt_Sloy_1 = (Button) tl.findViewById(R.id.btGPS_Des_Sloy_1);
        bt_Sloy_1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Fills the wind fields from the layer-1 averages held by the host activity,
                // converting from "nav" and "km/h" into the user's units and rounding; the cast
                // requires the host to be gps_Map.
                etDes_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
                etDes_U.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
            }
        });
        bt_Sloy_2 = (Button) tl.findViewById(R.id.btGPS_Des_Sloy_2);
        bt_Sloy_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same as the layer-1 button, but reads the layer-2 averages.
                etDes_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
                etDes_U.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
            }
        });

        // setCancelable(false) means the dialog closes only through its three buttons.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_Des_1)
                .setView(tl)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Blank fields get the same defaults that onResume uses, so Double.valueOf
                        // does not fail on empty text; dH and Ao are not defaulted because blank
                        // has its own meaning for them.
                        if (etDes_Vet.getText().length() < 1) etDes_Vet.setText("0");
                        if (etDes_U.getText().length() < 1) etDes_U.setText("0");
                        if (etDes_Vy.getText().length() < 1) etDes_Vy.setText("5");
                        if (etDes_Vx.getText().length() < 1) etDes_Vx.setText("0");
                        if (etDes_t_stab.getText().length() < 1) etDes_t_stab.setText("3");
                        if (etDes_t_zap.getText().length() < 1) etDes_t_zap.setText("0.7");
                        // If any field fails to parse, the handler returns before saving or
                        // calculating; fields parsed earlier in the block keep their new values.
                        try {
                        Vy = Double.valueOf(etDes_Vy.getText().toString());
                        Vx = Double.valueOf(etDes_Vx.getText().toString());
                        t_stab = Double.valueOf(etDes_t_stab.getText().toString());
                        t_zap = Double.valueOf(etDes_t_zap.getText().toString());

                        Vet = F.toVeter(Double.valueOf(etDes_Vet.getText().toString()), F.getVeter(getActivity()), "met");
                        U = F.toU(Double.valueOf(etDes_U.getText().toString()), F.getU(getActivity()), "m/s");

                        if (etDes_Ao.getText().length() > 0)
                            Ao = F.toH(Double.valueOf(etDes_Ao.getText().toString()), F.getH(getActivity()), "m");
                        else Ao = 0;
                        // 9999.0 acts as a marker: getGP_Des treats any Hc at or above 9000 as a
                        // request to use the absolute height.
                        if (rb_H_sync.isChecked()) Hc = 9999.0;
                        else if (et_H.getText().toString().trim().isEmpty()) Hc = 0.0;
                        else Hc = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m");
                        } catch (NumberFormatException e) {
                            return;
                        }

                        // Each key is written with its own apply; onResume reads back the same
                        // keys, so a renamed key must change in both places.
                        IxsaVio.Options.edit().putString("GPS_Des_Veter", etDes_Vet.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_U", etDes_U.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_dH", etDes_dH.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Ao", etDes_Ao.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_t_s", etDes_t_stab.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_t_z", etDes_t_zap.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Vy", etDes_Vy.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Vx", etDes_Vx.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Hc", et_H.getText().toString()).apply();

                        IxsaVio.Options.edit().putBoolean("GPS_Auto_Ao", cb_Auto_Ao.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Auto_dH", cb_Auto_dH.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Des_1_ILS", sw_ILS.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Des_H_sync", rb_H_sync.isChecked()).apply();

                        // getGP_Des reads the point at N_ppm_Target - 1, so the calculation runs
                        // only for a target with a predecessor; the other mode flags are cleared
                        // so that only this result is drawn.
                        if (gps_Map.N_ppm_Target > 0) {
                            gps_Map.bo_desant_2 = false;
                            gps_Map.bo_bomba = false;
                            gps_Map.bo_tar_point = false;
                            gps_Map.bo_desant_1 = true;
                            show_Rez = sw_ILS.isChecked();

                            getGP_Des(getActivity());
                        }
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Drops the drop points, the circle radius and the flag, then rebuilds the
                        // route overlay without them.
                        gps_Map.bo_desant_1 = false;
                        gps_Map.GP_TNV = null;
                        gps_Map.GP_NBP = null;
                        gps_Map.radius_KBK = 0;
                        overlayRoute.addLBP();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * This runs after onCreateDialog, so the views exist; the saved values replace whatever the
     * fields held each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        etDes_Vet.setText(IxsaVio.Options.getString("GPS_Des_Veter", "0"));
        etDes_U.setText(IxsaVio.Options.getString("GPS_Des_U", "0"));
        etDes_dH.setText(IxsaVio.Options.getString("GPS_Des_dH", ""));
        etDes_Ao.setText(IxsaVio.Options.getString("GPS_Des_Ao", ""));
        etDes_t_stab.setText(IxsaVio.Options.getString("GPS_Des_t_s", "3"));
        etDes_t_zap.setText(IxsaVio.Options.getString("GPS_Des_t_z", "0.7"));
        etDes_Vy.setText(IxsaVio.Options.getString("GPS_Des_Vy", "5"));
        etDes_Vx.setText(IxsaVio.Options.getString("GPS_Des_Vx", "0"));
        et_H.setText(IxsaVio.Options.getString("GPS_Des_Hc", "0"));
        cb_Auto_Ao.setChecked(IxsaVio.Options.getBoolean("GPS_Auto_Ao", true));
        cb_Auto_dH.setChecked(IxsaVio.Options.getBoolean("GPS_Auto_dH", true));
        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Des_1_ILS", false));
        rb_H_sync.setChecked(IxsaVio.Options.getBoolean("GPS_Des_H_sync", true));
        // This only hides the row to match a restored sync choice; showing it again is left to the
        // rb_H_gps click listener.
        if (rb_H_sync.isChecked()) ll_H.setVisibility(View.GONE);
    }

    // Расчет десантирования
    public void getGP_Des(Context ctx) {

        try {
            ils_Rez.clear();
            if (cb_Auto_Ao.isChecked()) {
                // Throw-forward estimate from cur_W; with cur_W 50 and t_stab 3: 420-180=240,
                // 208-57600/848+√486≈162.1, then ×0.7=113.5, plus 50×t_zap(0.7)=35, giving
                // Ao≈148.5.
                Ao = 420.0 - (gps_Map.cur_W * 3.6);
                Ao = 208.0 - (Ao * Ao) / 848.0 + Math.sqrt(gps_Map.cur_W * 9.72);
                Ao = Ao * (0.25 + 0.15 * t_stab) + gps_Map.cur_W * t_zap;
            }
            double H;
            // When a reference height is set, H is the height above it; otherwise it is the GPS or
            // barometric height chosen by type_H, plus the dH correction.
            if (Hc < 9000.0) H = gps_Map.cur_H - Hc;
            else { //берем абсолютную высоту
                H = (gps_Map.type_H < 2) ? gps_Map.cur_H : gps_Map.cur_H_bar;
                H = H + gps_Map.dH;
            }
            // The first result line reports H in the user's height unit before the 50 m reduction
            // below.
            ils_Rez.add(String.format(Locale.ROOT, "-10(H)=⊗%.0f", F.toH(H, "m", F.getH(ctx))));
            H = H - 50.0;
            double e_H;
            // In auto mode, 35 m per second of t_stab is subtracted and written back into the dH
            // field; for example, H 950 with t_stab 3 gives e_H 845. A blank manual field leaves
            // e_H equal to H.
            if (cb_Auto_dH.isChecked()) {
                e_H = H - (35.0 * t_stab);
                etDes_dH.setText(String.valueOf(Math.round(F.toH(e_H, "m", F.getH(ctx)))));
            } else if (etDes_dH.getText().length() > 0)
                e_H = H - F.toH(Double.valueOf(etDes_dH.getText().toString()), F.getH(ctx), "m");
            else e_H = H;

            // Fall time |e_H|/Vy multiplied by the wind speed gives the drift; for example,
            // 845/5=169 s × 10 gives 1690. A Vy of 0 yields an infinite distance, because double
            // division does not throw.
            double S = (Math.abs(e_H) / Vy) * U;

            // get throws on a bad route or point index, and the catch below turns that into a
            // cleared result.
            PPM ppm_p2 = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
            PPM ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);

            gps_Map.radius_KBK = 0;
            // The circle radius is the fall time multiplied by Vx, and it is set only when Vx is
            // positive; for example, 169 s × 2 gives 338.
            if (Vx > 0.0) gps_Map.radius_KBK = (int) Math.round((Math.abs(e_H) / Vy) * Vx); //Расчет КБК

            // ZPU is the bearing from the target back toward the previous point; its extra point
            // dop_GP is preferred when it exists and the point's Turn is 2, or when Turn is 0 and
            // cur_V_route is positive.
            if ((gps_Map.cur_V_route > 0 && ppm_p2.Turn == 0) || ppm_p2.Turn == 2)
                if (ppm_p2.dop_GP != null) ZPU = ppm.GP.bearingTo(ppm_p2.dop_GP);
                else ZPU = ppm.GP.bearingTo(ppm_p2.GP);
            else ZPU = ppm.GP.bearingTo(ppm_p2.GP);

            // GP_TNV is built in three moves from the target: the drift S along the Vet bearing,
            // then Ao along ZPU, then B back against the wind.
            gps_Map.GP_TNV = ppm.GP.destinationPoint(S, (float) Vet); //точка начала десантирования - параллелограмм
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(Ao, (float) ZPU);
            // The stabilisation drift plus 2; for example, U 10 and t_stab 3 give 32.
            double B = U * t_stab + 2.0;
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(B, (float) (Vet + 180.0));
            double b_zpu_des = ZPU;
            double S2 = ppm.GP.distanceTo(ppm_p2.GP);
            // GP_NBP lies one leg length from GP_TNV along ZPU, so the drawn segment runs parallel
            // to the route leg.
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(S2, (float) b_zpu_des);

            // The bearing to GP_TNV is taken relative to the reversed leg direction, so Y is the
            // sideways offset and X the offset along the leg; their signs choose the labels below.
            double angl2 = ppm.GP.bearingTo(gps_Map.GP_TNV) - b_zpu_des + 180.0;
            double hip2 = ppm.GP.distanceTo(gps_Map.GP_TNV);
            double Y = hip2 * Math.sin(Math.toRadians(angl2));
            double X = hip2 * Math.cos(Math.toRadians(angl2));
            // The bearing is printed as three whole digits, and the distances are printed in the
            // user's distance unit with three decimals.
            ils_Rez.add(String.format(Locale.ROOT, "-10A=⊗%03.0f°", ppm.GP.bearingTo(gps_Map.GP_TNV)));
            ils_Rez.add(String.format(Locale.ROOT, "-10D=⊗%.3f", F.toS(hip2, "m", F.getS(ctx))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (Y < 0 ? ctx.getString(R.string.GPS_st_L) : ctx.getString(R.string.GPS_st_R)) + "=⊗%.3f", F.toS(Math.abs(Y), "m", F.getS(ctx))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (X < 0 ? ctx.getString(R.string.GPS_st_NL) : ctx.getString(R.string.GPS_st_PL)) + "=⊗%.3f", F.toS(Math.abs(X), "m", F.getS(ctx))));
            // Rebuilds the route overlay so that the new points are drawn.
            overlayRoute.addLBP();
        } catch (Exception e) {
            // Any failure clears the points, the flag and the text, so the map never shows a stale
            // result.
            gps_Map.GP_TNV = null;
            gps_Map.GP_NBP = null;
            gps_Map.bo_desant_1 = false;
            ils_Rez.clear();
            overlayRoute.addLBP();
        }
    }

}
