/*
 * Lets the user place a calculated point relative to the target waypoint of the active route, and
 * stores the result in static fields of gps_Map for the map to draw. onResume fills the inputs
 * from saved options. The enable button saves them through save_Opt and then runs getGP_Tar.
 * getGP_Tar walks from the target by azimuth and distance, then along and across the leg from the
 * previous waypoint, and builds four text lines in ils_Rez that describe the result relative to
 * the target. Any failure in that calculation clears the calculated points and the enable flag.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

public class frag_Dialog_Target_Point extends DialogFragment {

    RadioButton rb_IK, rb_MK, rb_p_dX, rb_m_dX, rb_L_dY, rb_R_dY;
    TextView    tv_D, tv_Ao, tv_dX, tv_dY;
    EditText    et_Az, et_D, et_Ao, et_dX, et_dY;
    Switch      sw_Mem, sw_ILS;

    /**
     * Filled by getGP_Tar with four formatted lines: the bearing and distance from the target to
     * the calculated point, then its side offset and its along-leg offset. It is emptied whenever
     * the calculation fails.
     */
    public  ArrayList<String>   ils_Rez = new ArrayList<>();
    /**
     * Set from the ILS switch each time the enable button runs a calculation.
     */
    public  boolean             show_Rez = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The new ScrollView is passed only so the layout root's parameters can be resolved;
        // attachToRoot is false, so dv is placed in the dialog by setView.
        View dv = getActivity().getLayoutInflater().inflate(R.layout.dialog_target_point, new ScrollView(getActivity()), false);

        sw_ILS = dv.findViewById(R.id.sw_ILS);
        sw_Mem = dv.findViewById(R.id.sw_Mem_Az);

        rb_IK   = dv.findViewById(R.id.rb_IK);
        rb_MK   = dv.findViewById(R.id.rb_MK);
        rb_p_dX = dv.findViewById(R.id.rb_plus_dX);
        rb_m_dX = dv.findViewById(R.id.rb_minus_dX);
        rb_L_dY = dv.findViewById(R.id.rb_L_dY);
        rb_R_dY = dv.findViewById(R.id.rb_R_dY);

        tv_D    = dv.findViewById(R.id.tv_D);
        // The distance labels get the unit text from F.getH appended, which is the same unit
        // argument that getGP_Tar passes to F.toH when reading these fields.
        tv_D.setText(getString(R.string.st_D) +", "+ F.getH(getActivity()));

        tv_Ao   = dv.findViewById(R.id.tv_Ao);
        tv_Ao.setText(getString(R.string.st_tv_Des_Ao) +", "+ F.getH(getActivity()));

        tv_dX   = dv.findViewById(R.id.tv_dX);
        tv_dX.setText(String.format(", %s", F.getH(getActivity())));

        tv_dY   = dv.findViewById(R.id.tv_dY);
        tv_dY.setText(String.format(", %s", F.getH(getActivity())));

        et_Az   = dv.findViewById(R.id.et_Az);
        et_D    = dv.findViewById(R.id.et_D);
        et_Ao   = dv.findViewById(R.id.et_Ao);
        et_dX   = dv.findViewById(R.id.et_dX);
        et_dY   = dv.findViewById(R.id.et_dY);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_Tar_Point)
                .setView(dv)
                .setPositiveButton(R.string.st_Enable,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Options are saved before the empty-field defaults below are
                                // applied, so an empty field is stored as an empty string and
                                // comes back empty in onResume.
                                save_Opt();
                                // Old calculated points are cleared first, so if no calculation
                                // runs the map shows none.
                                gps_Map.GP_TNV = null;
                                gps_Map.GP_NBP = null;

                                // The leg direction needs a previous waypoint at index
                                // N_ppm_Target - 1, so target index 0 or lower skips the
                                // calculation.
                                if(gps_Map.N_ppm_Target > 0) {

                                    // The target-point mode is made exclusive with the other three
                                    // map modes.
                                    gps_Map.bo_desant_2     = false;
                                    gps_Map.bo_desant_1     = false;
                                    gps_Map.bo_tar_point    = true;
                                    gps_Map.bo_bomba        = false;

                                    // Empty fields become "0" so Double.parseDouble in getGP_Tar
                                    // does not throw on them; other unparsable text still ends in
                                    // its catch block.
                                    if(et_Az.getText().toString().length() < 1)
                                        et_Az.setText("0");
                                    if(et_D.getText().toString().length() < 1)
                                        et_D.setText("0");
                                    if(et_Ao.getText().toString().length() < 1)
                                        et_Ao.setText("0");
                                    if(et_dX.getText().toString().length() < 1)
                                        et_dX.setText("0");
                                    if(et_dY.getText().toString().length() < 1)
                                        et_dY.setText("0");

                                    show_Rez = sw_ILS.isChecked();
                                    getGP_Tar(getActivity());
                                }
                                ((gps_Map) getActivity()).mapView.invalidate();
                                dialog.cancel();
                            }
                        }
                )
                .setNeutralButton(R.string.st_Disable,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Disabling still saves the inputs, then clears both calculated
                                // points and the mode flag before the map is redrawn.
                                save_Opt();
                                gps_Map.GP_TNV = null;
                                gps_Map.GP_NBP = null;
                                gps_Map.bo_tar_point = false;
                                overlayRoute.addLBP();
                                ((gps_Map) getActivity()).mapView.invalidate();

                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                )
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The defaults of "0" match the values the enable button writes into empty fields.
        et_Az.setText(IxsaVio.Options.getString("GPS_Tar_Point_Az", "0"));
        et_D.setText( IxsaVio.Options.getString("GPS_Tar_Point_D", "0"));
        et_Ao.setText(IxsaVio.Options.getString("GPS_Tar_Point_Ao", "0"));
        et_dX.setText(IxsaVio.Options.getString("GPS_Tar_Point_dX", "0"));
        et_dY.setText(IxsaVio.Options.getString("GPS_Tar_Point_dY", "0"));

        // 0 (key absent) means the course type is not remembered and follows sw_Type_Kurs, where 1
        // selects rb_MK. The values 1 and 2 are the remembered rb_IK and rb_MK choices written by
        // save_Opt.
        int par = IxsaVio.Options.getInt("memory_Tar_Type_Az", 0);
        switch (par) {
            case 0:
                sw_Mem.setChecked(false);
                if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
                    rb_MK.setChecked(true);
                } else {
                    rb_IK.setChecked(true);
                }
                break;
            case 1:
                sw_Mem.setChecked(true);
                rb_IK.setChecked(true);
                break;
            case 2:
                sw_Mem.setChecked(true);
                rb_MK.setChecked(true);
                break;
        }

        // When never saved, both sign options default to the plus-dX and L-dY buttons.
        if (IxsaVio.Options.getBoolean("GPS_Tar_Point_p_dX", true))
            rb_p_dX.setChecked(true);
        else
            rb_m_dX.setChecked(true);
        if (IxsaVio.Options.getBoolean("GPS_Tar_Point_L_dY", true))
            rb_L_dY.setChecked(true);
        else
            rb_R_dY.setChecked(true);
        sw_ILS.setChecked( IxsaVio.Options.getBoolean("GPS_Tar_ILS", false));
    }

    public  void getGP_Tar(Context context) {

        try {

            // The leg runs from waypoint N_ppm_Target - 1 to N_ppm_Target. Ldpm is the bearing
            // from the target back toward the previous waypoint, so Ldpm + 180 is the direction of
            // travel along the leg.
            GeoPoint GP_Ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1).GP;
            GeoPoint GP_Tar = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target).GP;
            double Ldpm = GP_Tar.bearingTo(GP_Ppm);

            // With rb_MK checked, the magnetic variation at the target for today's date, from
            // F.magVar with "WMM", is added to the entered azimuth; otherwise the azimuth is used
            // as entered.
            double mag = 0.0;
            if (rb_MK.isChecked()) {
                mag = F.magVar(GP_Tar.getLatitude(), GP_Tar.getLongitude(), 0,
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        (Calendar.getInstance().get(Calendar.MONTH) + 1), Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
            }

            // The point is built in steps: D along the entered azimuth from the target, then Ao
            // and dX back along the leg (dX negated for the minus button), then dY across the leg
            // at Ldpm + 90 (negated for R). osmdroid's destinationPoint takes metres and degrees,
            // so each length goes through F.toH first.
            GeoPoint GP_1 = GP_Tar.destinationPoint(F.toH(Double.parseDouble(et_D.getText().toString()),
                            F.getH(context), "m"), (float) (Double.valueOf(et_Az.getText().toString()) + mag));
            GP_1 = GP_1.destinationPoint(F.toH(Double.parseDouble(et_Ao.getText().toString()),
                            F.getH(context), "m"), (float) Ldpm);
            GP_1 = GP_1.destinationPoint(F.toH(Double.parseDouble(et_dX.getText().toString()),
                            F.getH(context), "m") * (rb_m_dX.isChecked() ? -1 : 1), (float) Ldpm);

            GeoPoint GP_2 = GP_1.destinationPoint(F.toH(Double.parseDouble(et_dY.getText().toString()),
                            F.getH(context), "m") * (rb_R_dY.isChecked() ? -1 : 1), (float) (Ldpm + 90.0));

            // GP_NBP lies back along the leg from the new point at the real leg length, giving the
            // previous waypoint shifted by the same offset.
            gps_Map.GP_TNV = GP_2;
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(GP_Tar.distanceTo(GP_Ppm), (float) Ldpm);

            // This is the angle of the target-to-point bearing measured from the direction of
            // travel. Example: with Ldpm = 270 travel is east; a point 1000 m due south has
            // bearing 180, so the angle is 180 - 270 + 180 = 90 degrees, distX = 1000 (right of
            // track) and distY is about 0.
            double Dist = Math.toRadians((GP_Tar.bearingTo(gps_Map.GP_TNV)) - (Ldpm) + 180.0);
            double distX = GP_Tar.distanceTo(gps_Map.GP_TNV) * Math.sin(Dist);
            double distY = GP_Tar.distanceTo(gps_Map.GP_TNV) * Math.cos(Dist);

            // The lines are rebuilt on each successful run; Locale.ROOT keeps a dot as the decimal
            // separator.
            ils_Rez.clear();

            ils_Rez.add(String.format(Locale.ROOT, "-10A=%c%03.0f\u00B0",
                    '\u2297', GP_Tar.bearingTo(gps_Map.GP_TNV)));

            ils_Rez.add(String.format(Locale.ROOT, "-10D=%c%.3f",
                    '\u2297', F.toS(GP_Tar.distanceTo(gps_Map.GP_TNV), "m", F.getS(context))));

            // A negative distX selects the GPS_st_L label and a negative distY the GPS_st_NL
            // label. The printed values are absolute, converted by F.toS to the unit from F.getS.
            ils_Rez.add(String.format(Locale.ROOT, "-10"+ (distX < 0 ? context.getString(R.string.GPS_st_L) : context.getString(R.string.GPS_st_R)) +"=%c%.3f",
                    '\u2297', F.toS(Math.abs(distX), "m", F.getS(context))));

            ils_Rez.add(String.format(Locale.ROOT, "-10"+ (distY < 0 ? context.getString(R.string.GPS_st_NL) : context.getString(R.string.GPS_st_PL)) +"=%c%.3f",
                    '\u2297', F.toS(Math.abs(distY), "m", F.getS(context))));

            overlayRoute.addLBP();

        } catch (Exception e) {

            // Any exception, such as a missing route or waypoint index or an unparsable field,
            // resets the whole target state so no partial result is drawn.
            gps_Map.GP_TNV = null;
            gps_Map.GP_NBP = null;
            gps_Map.bo_tar_point = false;
            ils_Rez.clear();
            overlayRoute.addLBP();

            if (((gps_Map) getActivity()).mapView != null)
                ((gps_Map) getActivity()).mapView.invalidate();
        }
    }

    void save_Opt() {

        // The course type is remembered only while the memory switch is on; removing the key makes
        // onResume fall back to sw_Type_Kurs.
        if (sw_Mem.isChecked()) {
            if (rb_IK.isChecked()) {
                IxsaVio.Options.edit().putInt("memory_Tar_Type_Az", 1).apply();
            } else {
                IxsaVio.Options.edit().putInt("memory_Tar_Type_Az", 2).apply();
            }
        } else {
            IxsaVio.Options.edit().remove("memory_Tar_Type_Az").apply();
        }

        IxsaVio.Options.edit().putString("GPS_Tar_Point_Az", et_Az.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_D", et_D.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_Ao", et_Ao.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_dX", et_dX.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_dY", et_dY.getText().toString()).apply();
        IxsaVio.Options.edit().putBoolean("GPS_Tar_Point_p_dX", rb_p_dX.isChecked()).apply();
        IxsaVio.Options.edit().putBoolean("GPS_Tar_Point_L_dY", rb_L_dY.isChecked()).apply();
        // The ILS key is removed rather than stored as false; onResume reads it with default
        // false, so both mean off.
        if(sw_ILS.isChecked())
            IxsaVio.Options.edit().putBoolean("GPS_Tar_ILS", true).apply();
        else
            IxsaVio.Options.edit().remove("GPS_Tar_ILS").apply();
    }
}
