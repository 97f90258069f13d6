/*
 * Builds a dialog that adds bearing lines to the map's `gps_Map.pelengs` list and redraws the map
 * view. The OK button builds one line from the end waypoint `gps_Map.ppm_end`, using the typed
 * azimuth and distance. The Cross button fills those two fields from the current position
 * `gps_Map.cur_GP`. The Mark button builds one line for each consecutive pair in
 * `gps_Map.touch_RWEs`. Field defaults come from the `IxsaVio.Options` preferences, and only the
 * OK path writes them back. The `color` and `dM` fields are shared by all three paths.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.gps_Map;

// Обработчик событий для кнопок
public class frag_Dialog_Peleng extends DialogFragment implements View.OnClickListener {
    /**
     * ARGB value copied into every line created here. It starts from a fixed value in
     * onCreateDialog, and the colour picker callback replaces it.
     */
    int color;
    RadioButton rb_IK, rb_MK, rb_Na, rb_Ot;
    Switch sw_Arrow, sw_Az, sw_dA;
    EditText et_Az, et_Name, et_D, et_W, et_dX;
    TextView tv_D, tv_dX, tv_color;
    Button bt_Cross, bt_Mark, bt_color;
    Spinner sp_line;
    /**
     * Angle added to the typed azimuth on OK and subtracted on Cross. It is recomputed before each
     * use, from F.magVar when MK is checked, and is 0 otherwise.
     */
    double dM;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater lin = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = lin.inflate(R.layout.dialog_peleng, new ScrollView(getActivity()), false);

        //IK/MK
        rb_IK = view.findViewById(R.id.rb_IK);
        rb_MK = view.findViewById(R.id.rb_MK);
        // Only the stored value 1 selects MK; any other value, or a missing key, selects IK.
        if (IxsaVio.Options.getInt("sw_Type_Kurs",0)==1) {
            rb_MK.setChecked(true);
        } else {
            rb_IK.setChecked(true);
        }
        //Na/Ot
        rb_Na = view.findViewById(R.id.rb_Na);
        rb_Ot = view.findViewById(R.id.rb_Ot);
        if (IxsaVio.Options.getBoolean("peleng_Na", true)) {
            rb_Na.setChecked(true);
        } else {
            rb_Ot.setChecked(true);
        }

        sw_dA = view.findViewById(R.id.sw_dA);
        sw_dA.setChecked(IxsaVio.Options.getBoolean("peleng_dA",false));
        sw_Arrow = view.findViewById(R.id.sw_Arrow);
        sw_Arrow.setChecked(IxsaVio.Options.getBoolean("peleng_Arrow",false));
        sw_Az = view.findViewById(R.id.sw_Az);
        sw_Az.setChecked(IxsaVio.Options.getBoolean("peleng_Az",false));
        tv_D = view.findViewById(R.id.tv_Otn_D);
        tv_D.setText(getString(R.string.peleng_D_Route).concat(", ").concat(F.getS(getActivity())));

        et_Az = view.findViewById(R.id.et_Otn_Az);

        //Надпись
        et_Name = view.findViewById(R.id.et_Name);
        // Prefilled with the end waypoint's name, so `gps_Map.ppm_end` must be set before the
        // dialog is created.
        et_Name.setText(gps_Map.ppm_end.Name);

        //Дистанция
        et_D = view.findViewById(R.id.et_Otn_D);
        // Kept as the raw text of the field, so it is in the unit shown by F.getS rather than in
        // metres.
        et_D.setText(IxsaVio.Options.getString("peleng_Dist", "50"));

        et_W = view.findViewById(R.id.et_areaW);
        et_W.setText(IxsaVio.Options.getString("peleng_Width", "7"));

        tv_dX = view.findViewById(R.id.tv_dX);
        tv_dX.setText(getString(R.string.dX_Labels_ILS).concat(", ").concat(F.getS(getActivity())));

        et_dX = view.findViewById(R.id.et_dX);
        // peleng_dX is stored as whole metres (written on OK), and F.toS is called here with "m"
        // and the F.getS unit for display.
        et_dX.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("peleng_dX", 0), "m", F.getS(getActivity()))));

        // Обработчики кнопок
        bt_Cross = view.findViewById(R.id.bt_Cross);
        bt_Cross.setOnClickListener(this);

        // Обработчики кнопок
        bt_Mark = view.findViewById(R.id.bt_Mark);
        bt_Mark.setOnClickListener(this);
        // A line needs at least two touched points, so the Mark button is hidden when fewer exist.
        if (gps_Map.touch_RWEs.size()<2) {
            bt_Mark.setVisibility(View.GONE);
        }

        //Line Type
        sp_line = view.findViewById(R.id.sp_Line);

        //Color

        color = 0xd0800080;
        tv_color = view.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);
        bt_color = view.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        // Integer.toHexString drops leading zeros, so a colour with a zero alpha byte shows fewer
        // than eight digits; the initial value shows as " #D0800080".
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

        //Basic dialog
        return new AlertDialog.Builder(getActivity())
                // заголовок
                .setTitle(getResources().getStringArray(R.array.list_Actions_WP)[12])
                // устанавливаем layout
                .setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Distance and azimuth are required; if either is empty, only the error
                        // toast is shown and no line is added.
                        if ((et_D.getText().length() < 1) || (et_Az.getText().length() < 1)) {
                            myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                        } else {

                            // Empty width and dX fields are filled with 7 and 0 before parsing,
                            // and these defaults are then saved with the other settings.
                            if (et_W.getText().length()<1) {
                                et_W.setText("7");
                            }
                            if (et_dX.getText().length()<1) {
                                et_dX.setText("0");
                            }
                            if (rb_MK.isChecked()) {
                                // Calendar.MONTH counts from 0, hence the +1; the point is the end
                                // waypoint and the date is today.
                                dM = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0.0, Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                            } else {
                                dM = 0;
                            }

                            // Text that is not a number, such as a lone ".", is reported
                            // with the error toast.
                            try {
                            // Worked example: typed "90" with dM = 5 gives a = 95, and every line
                            // built below uses that sum.
                            double a = F.parseDeg(et_Az.getText().toString()) + dM;
                            AREA area_Peleng = new AREA();
                            GeoPoint gpd;

                            // Ot draws outward from the waypoint along a (type MPS). Otherwise the
                            // far point lies on the reciprocal a+180, so the line reaches the
                            // waypoint along a (type MPR).
                            if (rb_Ot.isChecked()) {
                                double d = F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m");
                                gpd = gps_Map.ppm_end.GP.destinationPoint(d, (float) a);
                                area_Peleng.Type = "MPS";
                            } else if (!sw_dA.isChecked()){
                                double d = F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m");
                                gpd = gps_Map.ppm_end.GP.destinationPoint(d, (float) (a+180.0));
                                area_Peleng.Type = "MPR";
                            } else {
                                GeoPoint gp = gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (a+180.0));
                                double d = a-gp.bearingTo(gps_Map.ppm_end.GP);
                                gpd = gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.valueOf(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (d+a+180.0));
                                area_Peleng.Type = "MPR";
                            }
                            // The name gets the rounded a, which includes dM, so it can differ
                            // from the typed text that Info records.
                            area_Peleng.Name = et_Name.getText().toString().concat(" ").concat(F.RoundToStr(a, 0)).concat("\u00B0");
                            if (sw_Arrow.isChecked()) {
                                // Suffixes are always appended in this order, e.g. "MPR_Arrow_Az".
                                area_Peleng.Type += "_Arrow";
                            }
                            if (sw_Az.isChecked()) {
                                area_Peleng.Type += "_Az";
                            }
                            // The polyline starts at the waypoint, gets a point every 10000 m
                            // along bearing b, and ends at gpd. At 25000 m the points are start,
                            // 10000, 20000 and gpd; at 10000 m or less it has only its two ends.
                            List<GeoPoint> gpa_peleng = new ArrayList<>();
                            gpa_peleng.add(gps_Map.ppm_end.GP);
                            double b=gps_Map.ppm_end.GP.bearingTo(gpd);
                            int ad=gps_Map.ppm_end.GP.distanceTo(gpd);
                            for (int i=10000; i < ad; i += 10000) {
                                gpa_peleng.add(gps_Map.ppm_end.GP.destinationPoint((double)i,(float) b));
                            }
                            gpa_peleng.add(gpd);
                            area_Peleng.GPs = gpa_peleng.toArray(new GeoPoint[0]);
                            area_Peleng.color = color;
                            // Non-integer width text goes to the catch below; an empty field
                            // has already been replaced with 7 above.
                            area_Peleng.width = Integer.parseInt(et_W.getText().toString());
                            // The lpGP preference is a number kept as a string; non-numeric text
                            // ends in the error toast. One is added before it is passed to
                            // F.GeoPointToStr.
                            int lpGP = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0"))+1;
                            // Info keeps the waypoint coordinates and the azimuth exactly as
                            // typed, without dM.
                            area_Peleng.Info = gps_Map.ppm_end.Name.concat(": GP = ").concat(F.GeoPointToStr(gps_Map.ppm_end.GP,lpGP)).concat(", A = ").concat(et_Az.getText().toString()).concat("\u00B0");
                            area_Peleng.radius = F.toS( Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m");
                            // The spinner's position multiplied by 10 is stored in show.
                            area_Peleng.show = sp_line.getSelectedItemPosition() * 10;

                            // Preferences are written only after every field has parsed, so a
                            // NumberFormatException leaves the stored values unchanged.
                            IxsaVio.Options.edit().putString("peleng_Dist", et_D.getText().toString()).apply();
                            IxsaVio.Options.edit().putString("peleng_Width", et_W.getText().toString()).apply();
                            IxsaVio.Options.edit().putBoolean("peleng_dA", sw_dA.isChecked()).apply();
                            IxsaVio.Options.edit().putBoolean("peleng_Arrow", sw_Arrow.isChecked()).apply();
                            IxsaVio.Options.edit().putBoolean("peleng_Az", sw_Az.isChecked()).apply();
                            IxsaVio.Options.edit().putBoolean("peleng_Na", rb_Na.isChecked()).apply();
                            IxsaVio.Options.edit().putInt("peleng_dX", (int) area_Peleng.radius).apply();
                            // The cast needs the hosting activity to be gps_Map; invalidate makes
                            // the map draw the new entry.
                            gps_Map.pelengs.add(area_Peleng);
                            gps_Map mapView = (gps_Map) getActivity();
                            mapView.mapView.invalidate();
                            } catch (NumberFormatException e) {
                                myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                // создаем диалог
                .create();
    }


    @Override
    public void onClick(View v) {
        // Clicks from bt_color, bt_Cross and bt_Mark are handled here; bt_Mark's path adds lines
        // and closes the dialog itself, without the OK button.
        switch (v.getId()) {
            case R.id.bt_color:
                // The picker opens on the current colour with the alpha slider shown. Its callback
                // changes the colour only for lines created afterwards and repaints the swatch and
                // label.
                final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(v.getContext(), color);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int new_color) {
                        color = new_color;
                        bt_color.setBackgroundColor(color);
                        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
                    }
                });
                colorPickerDialog.show();
                break;

            case R.id.bt_Cross:
                if (rb_MK.isChecked()) {
                    dM = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0.0, Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                } else {
                    dM = 0;
                }
                // The distance from the current position to the end waypoint, in metres, passes
                // through F.toS from "m" to the F.getS unit, so the field uses the same unit the
                // OK path reads back.
                et_D.setText(F.RoundToStr(F.toS((gps_Map.cur_GP.distanceTo(gps_Map.ppm_end.GP)),"m",F.getS(getActivity())),100));
                // Na takes the bearing from the current position to the waypoint, and Ot the
                // reverse. dM is subtracted here, the inverse of the OK path, which adds it back.
                if (rb_Na.isChecked()) {
                    et_Az.setText(F.RoundToStr(F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - dM), 100));
                } else {
                    et_Az.setText(F.RoundToStr(F.to360(gps_Map.ppm_end.GP.bearingTo(gps_Map.cur_GP) - dM), 100));
                }
                break;
            case R.id.bt_Mark:
                // Same empty-field defaults as the OK path, applied before any parsing.
                if (et_W.getText().length()<1) {
                    et_W.setText("7");
                }
                if (et_dX.getText().length()<1) {
                    et_dX.setText("0");
                }
                // The date is read once and reused for every pair's F.magVar call.
                int d = Calendar.getInstance().get(Calendar.DATE);
                int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int y = Calendar.getInstance().get(Calendar.YEAR);
                // One line for each consecutive pair of touched points, so n points give n-1
                // lines. Text that is not a number is reported with the error toast, and the
                // dialog stays open.
                try {
                // All fields parsed in the loop are the same for every pair, so a bad value throws
                // on the first pair before anything is added to `pelengs`.
                for (int i=0; i<gps_Map.touch_RWEs.size()-1; i++) {
                    AREA area_Peleng = new AREA();
                    GeoPoint gpt = gps_Map.touch_RWEs.get(i).GP;
                    GeoPoint gpr = gps_Map.touch_RWEs.get(i + 1).GP;
                    if (rb_MK.isChecked()) {
                        // dM is evaluated at each pair's start point, so each line's label uses
                        // the value for its own location.
                        dM = F.magVar(gpt.getLatitude(), gpt.getLongitude(), 0.0, d, m, y, "WMM", null);
                    } else {
                        dM = 0;
                    }
                    double a = gpt.bearingTo(gpr);
                    // The bearing a stays unchanged for the geometry; dM only affects the degree
                    // figure in the name, after F.to360.
                    area_Peleng.Name = et_Name.getText().toString().concat(" ").concat(F.RoundToStr(F.to360(a-dM), 0)).concat("\u00B0");
                    // Only the Ot/Na choice picks the type here; the dA switch has no effect on
                    // lines made from touched points.
                    if (rb_Ot.isChecked()) {
                        area_Peleng.Type = "MPS";
                    } else {
                        area_Peleng.Type = "MPR";
                    }
                    if (sw_Arrow.isChecked()) {
                        area_Peleng.Type += "_Arrow";
                    }
                    if (sw_Az.isChecked()) {
                        area_Peleng.Type += "_Az";
                    }
                    List<GeoPoint> gpa_peleng = new ArrayList<>();
                    gpa_peleng.add(gpt);
                    int ad=gpt.distanceTo(gpr);
                    // Same 10000 m spacing as the OK path, stepped along the initial bearing from
                    // gpt.
                    for (int ii=10000; ii < ad; ii += 10000) {
                        gpa_peleng.add(gpt.destinationPoint((double)ii,(float) a));
                    }
                    gpa_peleng.add(gpr);
                    area_Peleng.GPs = gpa_peleng.toArray(new GeoPoint[0]);
                    area_Peleng.color = color;
                    area_Peleng.width = Integer.parseInt(et_W.getText().toString());
                    int lpGP = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0"))+1;
                    // Info uses the end waypoint's name and the azimuth field's text, while the
                    // coordinates come from the pair's start point.
                    area_Peleng.Info = gps_Map.ppm_end.Name.concat(": GP = ").concat(F.GeoPointToStr(gpt,lpGP)).concat(", A = ").concat(et_Az.getText().toString()).concat("\u00B0");
                    area_Peleng.radius = F.toS( Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m");
                    area_Peleng.show = sp_line.getSelectedItemPosition() * 10;
                    // Unlike the OK path, this path saves no preferences.
                    gps_Map.pelengs.add(area_Peleng);
                }
                } catch (NumberFormatException e) {
                    myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                    return;
                }
                gps_Map mapView = (gps_Map) getActivity();
                mapView.mapView.invalidate();
                // Closes the dialog after the lines are added; on a parse error the early return
                // keeps it open.
                getDialog().cancel();
                break;
        }
    }
}
