/*
 * Shows a dialog for choosing the course reference (true, magnetic or conditional with an offset)
 * and a reference point, and writes the choice into IxsaVio.Options and static fields of gps_Map.
 * onCreateDialog fills the view from saved options and gps_Map state. The three offset buttons go
 * through onClick to fill the offset field. OK calls setType_Kurs, and the neutral button calls
 * setType_Kurs and then builds a new gps_Map.GP_opor whose altitude slot holds the magnetic
 * variation. That order is required, because setType_Kurs nulls GP_opor and removes its saved
 * keys.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Type_Kurs extends DialogFragment implements View.OnClickListener{
    Switch sw_ChO_PPM, sw_IL_76;
    RadioButton rb_IK, rb_MK, rb_UK, rb_Value_dA, rb_Value_UK;
    EditText et_dAu, et_Lat, et_Lon;
    /**
     * GP_format is the coordinate format index passed to F.DegToStr. n is a scratch index into the
     * active route's points, shared by all handlers.
     */
    int GP_format, n;
    Button bt_UK_0, bt_UK_IK, bt_UK_MK;
    TextView tv_Opor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View vw = getActivity().getLayoutInflater().inflate(R.layout.dialog_type_kurs,
                new ScrollView(getActivity()), false);

        // The "lpGP" option is stored as a string and shifted by one, so "0" gives format 1.
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0"))+1;

        sw_ChO_PPM = (Switch) vw.findViewById(R.id.sw_ChO_PPM);
        sw_ChO_PPM.setChecked(IxsaVio.Options.getBoolean("sw_ChO_PPM", true));

        sw_IL_76 = vw.findViewById(R.id.sw_IL_76);
        sw_IL_76.setChecked(IxsaVio.Options.getBoolean("ISR_IL_76", false));

        et_dAu = (EditText) vw.findViewById(R.id.et_dAu_UK);

        et_Lat = vw.findViewById(R.id.et_Lat);
        et_Lon = vw.findViewById(R.id.et_Lon);
        // The coordinate fields are filled by priority: an existing GP_opor first, then a point of
        // the active route, then the current position cur_GP.
        if(gps_Map.GP_opor!=null){
            et_Lat.setText(F.DegToStr(gps_Map.GP_opor.getLatitude(), GP_format, false));
            et_Lon.setText(F.DegToStr(gps_Map.GP_opor.getLongitude(), GP_format, false));
        }
        else if(gps_Map.N_rou_Active>=0){
            if(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()>=1){
                // The point before the active one is used, so N_ppm_Active 3 gives n 2. An active
                // index of 0 gives -1, which is clamped to 0, and the first point is also used
                // when sw_ChO_PPM is off.
                n = gps_Map.N_ppm_Active-1;
                if(n<0 || !sw_ChO_PPM.isChecked()) n = 0;
                et_Lat.setText(F.DegToStr(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLatitude(), GP_format, false));
                et_Lon.setText(F.DegToStr(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLongitude(), GP_format, false));
            }
            else{
                et_Lat.setText(F.DegToStr( gps_Map.cur_GP.getLatitude(), GP_format, false));
                et_Lon.setText(F.DegToStr( gps_Map.cur_GP.getLongitude(), GP_format, false));
            }
        }
        else {
            et_Lat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
            et_Lon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
        }

        rb_IK = (RadioButton) vw.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) vw.findViewById(R.id.rb_MK);
        rb_UK = (RadioButton) vw.findViewById(R.id.rb_UK);
        rb_Value_dA = (RadioButton) vw.findViewById(R.id.rb_Value_dA);
        rb_Value_UK = (RadioButton) vw.findViewById(R.id.rb_Value_UK);

        // The saved course type is 0 for true, 1 for magnetic and 2 for conditional course, and
        // only type 2 restores the last offset into the field; gps_Map.dM holds it negated.
        if(IxsaVio.Options.getInt("sw_Type_Kurs", 0)==0) rb_IK.setChecked(true);
        if(IxsaVio.Options.getInt("sw_Type_Kurs", 0)==1) rb_MK.setChecked(true);
        // Any saved value other than 2 checks rb_Value_UK, and a value outside 0 to 2 leaves no
        // course type button checked.
        if(IxsaVio.Options.getInt("sw_Type_Kurs", 0)==2){
            rb_UK.setChecked(true);
            rb_Value_dA.setChecked(true);
            et_dAu.setText(String.format(Locale.ROOT, "%.1f", -gps_Map.dM));
        }
        else rb_Value_UK.setChecked(true);

        bt_UK_0 = (Button) vw.findViewById(R.id.bt_UK_0);
        bt_UK_0.setOnClickListener(this);
        bt_UK_IK = (Button) vw.findViewById(R.id.bt_UK_IK);
        bt_UK_IK.setOnClickListener(this);
        bt_UK_MK = (Button) vw.findViewById(R.id.bt_UK_MK);
        bt_UK_MK.setOnClickListener(this);

        tv_Opor = (TextView) vw.findViewById(R.id.tv_Opor);
        // Tapping the reference label empties both coordinate fields. The neutral button and
        // bt_UK_MK then fall back to the current position.
        tv_Opor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Lat.setText("");
                et_Lon.setText("");
            }
        });


        return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.opt_tl_Type_Kurs)
                    .setView(vw)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            setType_Kurs();
                        }
                    })
                    .setNeutralButton(R.string.GPS_Mode_GPK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            myToast.make_Blue(getActivity(), R.string.GPK_Change_ChO, Toast.LENGTH_SHORT).show();

                            // setType_Kurs runs first because it clears GP_opor and its saved
                            // keys, and the new reference point below replaces them.
                            setType_Kurs();

                            // With an active route that has points and sw_ChO_PPM on, the
                            // reference is the same route point chosen in onCreateDialog.
                            // Otherwise the typed coordinates are used.
                            if(gps_Map.N_rou_Active>=0 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()>=1 && sw_ChO_PPM.isChecked()){
                                n = gps_Map.N_ppm_Active-1;
                                if(n<0) n = 0;
                                gps_Map.GP_opor = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP);
                                // The altitude slot carries the magnetic variation from F.magVar
                                // for the point, at height cur_H/1000 (2500 gives 2.5) and today's
                                // date. The month gets +1 because Calendar months count from 0.
                                gps_Map.GP_opor.setAltitude(F.magVar(gps_Map.GP_opor.getLatitude(), gps_Map.GP_opor.getLongitude(),
                                        gps_Map.cur_H/1000., Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                        Calendar.getInstance().get(Calendar.MONTH)+1,
                                        Calendar.getInstance().get(Calendar.YEAR),
                                        "WMM", null));
                            }
                            else{
                                // Both fields must be non-empty to use F.parseDeg, and otherwise
                                // the current position is copied.
                                if(et_Lat.getText().length()>0 && et_Lon.getText().length()>0) {
                                    gps_Map.GP_opor = new GeoPoint(F.parseDeg(et_Lat.getText().toString()),
                                            F.parseDeg(et_Lon.getText().toString()));
                                }
                                else gps_Map.GP_opor = new GeoPoint( gps_Map.cur_GP);

                                gps_Map.GP_opor.setAltitude(F.magVar(gps_Map.GP_opor.getLatitude(), gps_Map.GP_opor.getLongitude(),
                                        gps_Map.cur_H/1000., Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                                        Calendar.getInstance().get(Calendar.MONTH)+1,
                                        Calendar.getInstance().get(Calendar.YEAR),
                                        "WMM", null));
                            }
                            // The point and its variation are saved as floats, and GP_opor_dM is
                            // read back from the altitude slot set above.
                            IxsaVio.Options.edit().putFloat("GP_opor_Lat", (float) gps_Map.GP_opor.getLatitude()).apply();
                            IxsaVio.Options.edit().putFloat("GP_opor_Lon", (float) gps_Map.GP_opor.getLongitude()).apply();
                            IxsaVio.Options.edit().putFloat("GP_opor_dM", (float) gps_Map.GP_opor.getAltitude()).apply();

                            dialog.cancel();
                        }
                    })

                    .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create();
        }

    @Override
    public void onClick(View v) {
        // Every offset button first switches to conditional course with a direct offset value, so
        // the filled field is applied as dA on OK.
        rb_UK.setChecked(true);
        rb_Value_dA.setChecked(true);
        switch ( v.getId() ) {
            case R.id.bt_UK_0:
                // bt_UK_0 puts minus the current course into the field, so the conditional course
                // reads 0 on it, and bt_UK_IK puts in zero.
                et_dAu.setText(String.format(Locale.ROOT, "%.1f", -gps_Map.cur_K));
                break;
            case R.id.bt_UK_IK:
                et_dAu.setText("0");
                break;
            case R.id.bt_UK_MK:
                double d;
                // P starts at the current position and takes the typed coordinates only when both
                // fields are non-empty. It is used only when the route branch below does not
                // apply.
                GeoPoint P = new GeoPoint(gps_Map.cur_GP);
                if(et_Lat.getText().length()>0 && et_Lon.getText().length()>0) {
                    P.setCoords(F.parseDeg(et_Lat.getText().toString()),
                            F.parseDeg(et_Lon.getText().toString()));

                }
                // Same route point choice as the neutral button: the point before the active one,
                // clamped to 0, when a route is active and sw_ChO_PPM is on.
                if(gps_Map.N_rou_Active>-1 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()>0 && sw_ChO_PPM.isChecked()){
                    n = gps_Map.N_ppm_Active-1;
                    if(n<0) n = 0;
                    d = F.magVar(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLatitude(), gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLongitude(),
                            gps_Map.cur_H/1000., Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                            Calendar.getInstance().get(Calendar.MONTH)+1,
                            Calendar.getInstance().get(Calendar.YEAR),
                            "WMM", null);
                }

                else d = F.magVar(P.getLatitude(), P.getLongitude(),  gps_Map.cur_H/1000.,
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        Calendar.getInstance().get(Calendar.MONTH)+1,
                        Calendar.getInstance().get(Calendar.YEAR),
                        "WMM", null);
                // The offset is added to the true course, so the magnetic course needs minus the
                // variation.
                et_dAu.setText(String.format(Locale.ROOT, "%.1f", -d));
                break;
        }

    }

    /**
     * Saves the dialog state. It drops any saved reference point and nulls GP_opor, stores both
     * switches, then stores the type index and updates gps_Map.dM for the checked course type. If
     * the host activity is gps_Map itself, it refreshes that activity's display.
     */
    void setType_Kurs(){
        IxsaVio.Options.edit().remove("GP_opor_Lat").apply();
        IxsaVio.Options.edit().remove("GP_opor_Lon").apply();
        IxsaVio.Options.edit().remove("GP_opor_dM").apply();

        IxsaVio.Options.edit().putBoolean("sw_ChO_PPM", sw_ChO_PPM.isChecked()).apply();

        IxsaVio.Options.edit().putBoolean("ISR_IL_76", sw_IL_76.isChecked()).apply();

        gps_Map.GP_opor = null;


        if(rb_IK.isChecked()){
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 0).apply();
            // True course means no offset at all.
            gps_Map.dM = 0;
        }
        if(rb_MK.isChecked()){
            // Magnetic course only saves the type here, and gps_Map.dM is left as it was.
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 1).apply();
        }
        if(rb_UK.isChecked()) {
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 2).apply();
            // An empty or non-numeric offset field is replaced with "0" so that the parse below
            // gets a number.
            if (et_dAu.getText().length() < 1) et_dAu.setText("0");
            try { Double.parseDouble(et_dAu.getText().toString()); }
            catch (NumberFormatException e) { et_dAu.setText("0"); }

            // The baseline is the current course cur_K, or the chosen route point's K when a route
            // is active and sw_ChO_PPM is on. It only matters when the field holds a course value
            // rather than an offset.
            double dA = gps_Map.cur_K;

            if(gps_Map.N_rou_Active>-1 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()>0 && sw_ChO_PPM.isChecked()){
                n = gps_Map.N_ppm_Active-1;
                if(n<0) n = 0;
                dA = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).K;
            }

            if(rb_Value_dA.isChecked()){
                // The field has already been checked above, so it holds a number here.
                dA = Double.parseDouble(et_dAu.getText().toString());
            }
            else {
                // With rb_Value_UK the field is the wanted conditional course, so the offset is
                // that value minus the baseline. For example, field 90 and baseline 30 give 60.
                dA = Double.parseDouble(et_dAu.getText().toString()) - dA;
            }
            // The offset is stored negated. A direct offset of 5 becomes dM -5, and onCreateDialog
            // shows -dM, so it shows 5 again.
            dA = - dA;

            IxsaVio.Options.edit().putFloat("Type_Kurs_dA", (float) dA).apply();
            gps_Map.dM = dA;
        }

        // The class must match gps_Map exactly, because the casts below reach its tv_dM,
        // setBearing and mapView.
        if (getActivity().getClass().equals(gps_Map.class)) {
            // The dM label turns red for magnetic course and blue otherwise, and its text is
            // cleared.
            if(rb_MK.isChecked()) ((gps_Map) getActivity()).tv_dM.setTextColor(Color.RED);
            else ((gps_Map) getActivity()).tv_dM.setTextColor(Color.BLUE);
            ((gps_Map) getActivity()).tv_dM.setText("");
            // setBearing(-1, -1) is called only when no route is active, and the map is then
            // redrawn in every case.
            if(gps_Map.N_rou_Active<0) ((gps_Map) getActivity()).setBearing(-1, -1);
            ((gps_Map) getActivity()).mapView.invalidate();
        }
    }
}
