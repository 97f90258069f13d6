/*
 * Lets the user define, enable or disable the map area held in gps_Map.area_AXP: a point with a
 * bearing, a length, an extent, a line spacing, a line thickness and a colour. The fields are
 * filled from the current area, or else from cur_GP and stored defaults, and then from saved
 * state, so text typed before a rotation wins. The Enable button builds a new AREA from the fields
 * and calls the static init, which turns it into rows of parallel lines stored in GPs. Only when
 * that succeeds are the values written to IxsaVio.Options and the map redrawn. Both colour views
 * share one click handler that opens a colour picker.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.gps_Map;

public class frag_Dialog_AXP extends DialogFragment implements View.OnClickListener {
    /**
     * etIK feeds Info (used as the bearing), etZax feeds radius (the line spacing), etL feeds Type
     * (the length along the bearing), etW feeds Name (the extent across it) and etLine feeds
     * width.
     */
    EditText etLat, etLon, etIK, etZax, etL, etW, etLine;
    Button bt_color, bt_Curr_Map, bt_Curr_K;
    TextView tv_color;
    /**
     * color is full ARGB, alpha included; GP_format is a 1-based index into the GP_opt array and
     * also the format code passed to F.DegToStr.
     */
    int color = 0x800000FF, GP_format;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_calc_gps_axp, new ScrollView(getActivity()), false);
        // The stored option is 0-based, hence the +1.
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

        etLat = v.findViewById(R.id.et_Lat);
        etLon = v.findViewById(R.id.et_Lon);
        etIK  = v.findViewById(R.id.et_IK);
        etZax = v.findViewById(R.id.et_Zax);
        etL   = v.findViewById(R.id.et_L);
        etW   = v.findViewById(R.id.et_W);
        etLine= v.findViewById(R.id.et_Line);
        
        // An existing area supplies every field, with radius rounded to a whole number; otherwise
        // the fields get cur_GP, bearing 0, empty sizes and the stored line width and colour.
        if (gps_Map.area_AXP != null) {
            etLat.setText(F.DegToStr(gps_Map.area_AXP.GP.getLatitude(), GP_format, false));
            etLon.setText(F.DegToStr(gps_Map.area_AXP.GP.getLongitude(), GP_format, false));
            etIK.setText(gps_Map.area_AXP.Info);
            etZax.setText(String.valueOf(Math.round(gps_Map.area_AXP.radius)));
            etL.setText(gps_Map.area_AXP.Type);
            etW.setText(gps_Map.area_AXP.Name);
            etLine.setText(String.valueOf(gps_Map.area_AXP.width));
            color = gps_Map.area_AXP.color;
        } else {
            etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
            etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
            etIK.setText("0");
            etZax.setText("");
            etL.setText("");
            etW.setText("");
            etLine.setText(String.valueOf(IxsaVio.Options.getInt("AXP_Line", 7)));
            color = IxsaVio.Options.getInt("AXP_Color", 0x800000FF);
        }

        // Saved text replaces both sources above, so edits survive a rotation; the size check
        // skips an empty bundle.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            etLat.setText(savedInstanceState.getString("etLat", ""));
            etLon.setText(savedInstanceState.getString("etLon", ""));
            etIK.setText(savedInstanceState.getString("etIK", "0"));
            etZax.setText(savedInstanceState.getString("etZax", ""));
            etW.setText(savedInstanceState.getString("etW", ""));
            etL.setText(savedInstanceState.getString("etL", ""));
            etLine.setText(savedInstanceState.getString("etLine", ""));
            color = savedInstanceState.getInt("color", 0x800000FF);
        }

        tv_color = v.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);

        bt_color = v.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        // Label shows the colour in upper-case hex, e.g. 0x800000FF gives " #800000FF"; leading
        // zeros are not padded, so 0x000000FF gives " #FF".
        tv_color.setText(String.format(Locale.ROOT, " #%s", Integer.toHexString(color).toUpperCase()));

        Button bt_Convert_GP = v.findViewById(R.id.bt_Convert_GP);
        bt_Convert_GP.setText(String.format(getString(R.string.DB_convert_GP),
                getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 1 → 2 → 5 → 1: from 2 the step lands on 3 and jumps to 5, and from 5 it
                // lands on 6 and wraps to 1, so formats 3 and 4 are never chosen here.
                GP_format++;
                if (GP_format == 3) GP_format = 5;
                if (GP_format == 6) GP_format = 1;
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
                // Empty fields become 0 first so parseDeg always gets text; then both coordinates
                // are re-rendered in the new format.
                if (etLat.getText().length() < 1) etLat.setText("0");
                if (etLon.getText().length() < 1) etLon.setText("0");
                etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
            }
        });

        bt_Curr_Map = v.findViewById(R.id.bt_Curr_Map);
        bt_Curr_Map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces only the coordinates; the other fields keep their text.
                etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
                etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
            }
        });

        bt_Curr_K = v.findViewById(R.id.bt_Curr_K);
        bt_Curr_K.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies gps_Map.cur_K into the field that later becomes Info, the bearing.
                etIK.setText(String.valueOf(F.Round(gps_Map.cur_K, 10)));
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_AXP)
                .setView(v)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new AREA replaces the old one. Empty fields fall back to heading 0,
                        // step 25, length and width 1000, and line 7. A field that holds no
                        // number, such as a lone ".", is reported and the old area stays.
                        AREA old = gps_Map.area_AXP;
                        // old lets a parse failure restore the previous area; init sits inside the
                        // try because its Double.valueOf calls can throw NumberFormatException
                        // too.
                        try {
                        gps_Map.area_AXP = new AREA();

                        gps_Map.area_AXP.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
                        gps_Map.area_AXP.Info = etIK.getText().toString();
                        if (gps_Map.area_AXP.Info.length() < 1) gps_Map.area_AXP.Info="0";
                        // The step and line defaults are written back into their fields, so saved
                        // state and the stored options see the same value that was parsed.
                        if (etZax.getText().toString().length() < 1) etZax.setText("25");
                        gps_Map.area_AXP.radius = Double.valueOf(etZax.getText().toString());
                        gps_Map.area_AXP.Type = etL.getText().toString();
                        if (gps_Map.area_AXP.Type.length() < 1) gps_Map.area_AXP.Type="1000";
                        gps_Map.area_AXP.Name = etW.getText().toString();
                        if (gps_Map.area_AXP.Name.length() < 1) gps_Map.area_AXP.Name="1000";
                        if (etLine.getText().toString().length() < 1) etLine.setText("7");
                        gps_Map.area_AXP.width = Integer.parseInt(etLine.getText().toString());
                        // Writing back the parsed width normalises the text, e.g. "07" becomes
                        // "7".
                        etLine.setText(String.valueOf(gps_Map.area_AXP.width));
                        gps_Map.area_AXP.color = color;

                        init();
                        } catch (NumberFormatException e) {
                            gps_Map.area_AXP = old;
                            myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Reached only after a successful build. Each value goes under its own
                        // AXP_ key, with Lat and Lon kept as typed text in the current format and
                        // radius rounded.
                        IxsaVio.Options.edit().putBoolean("AXP", true).apply();
                        IxsaVio.Options.edit().putString("AXP_Lat", etLat.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("AXP_Lon", etLon.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("AXP_IK", gps_Map.area_AXP.Info).apply();
                        IxsaVio.Options.edit().putString("AXP_L", gps_Map.area_AXP.Type).apply();
                        IxsaVio.Options.edit().putString("AXP_W", gps_Map.area_AXP.Name).apply();
                        IxsaVio.Options.edit().putString("AXP_Zax",String.valueOf(Math.round(gps_Map.area_AXP.radius))).apply();
                        IxsaVio.Options.edit().putInt("AXP_Line",gps_Map.area_AXP.width).apply();
                        IxsaVio.Options.edit().putInt("AXP_Color",gps_Map.area_AXP.color).apply();
                        
                        ((gps_Map)getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Disabling drops the area and clears only the AXP flag; AXP_Line and
                        // AXP_Color stay stored and still prefill a new area next time.
                        gps_Map.area_AXP = null;
                        IxsaVio.Options.edit ().putBoolean("AXP", false).apply();
                        ((gps_Map)getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text is saved as typed and unparsed; onCreateDialog lays it over the area's values.
        outState.putString("etLat", etLat.getText().toString());
        outState.putString("etLon", etLon.getText().toString());
        outState.putString("etIK", etIK.getText().toString());
        outState.putString("etZax",etZax.getText().toString());
        outState.putString("etL", etL.getText().toString());
        outState.putString("etW", etW.getText().toString());
        outState.putString("etLine", etLine.getText().toString());
        outState.putInt("color", color);
    }

    @Override
    public void onClick(View v) {
        // Shared by tv_color and bt_color. The picker starts from the current colour with the
        // alpha slider shown; a pick updates color, the button background and the hex label, but
        // nothing reaches the area until Enable.
        ColorPickerDialog cpp = new ColorPickerDialog(v.getContext(), color);
        cpp.setAlphaSliderVisible(true);
        cpp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                color = c;
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(Locale.ROOT, " #%s", Integer.toHexString(color).toUpperCase()));
            }
        });
        cpp.show();
    }

    /**
     * Builds area_AXP.GPs from Info (bearing d1), Type (length d2) and Name (extent d3), all
     * parsed as doubles, so a non-numeric value throws NumberFormatException to the caller.
     */
    public static void init() {
        double d1, d2, d3;

        d1 = Double.valueOf(gps_Map.area_AXP.Info);
        d2 = Double.valueOf(gps_Map.area_AXP.Type);
        d3 = Double.valueOf(gps_Map.area_AXP.Name);

        GeoPoint gp0, gp1, gp2;
        // угловая точка, от которой строятся линии
        gp0 = gps_Map.area_AXP.GP.destinationPoint(d2 / 2, (float) (d1 + 180)).destinationPoint(d3 / 2, (float) (d1 - 90));
        ArrayList<GeoPoint> gpts = new ArrayList<>();

        // With Name 1000 and radius 25, this makes 40 lines at d = 0, 25, …, 975. A radius of 0 or
        // below makes no lines.
        for (double d = 0; gps_Map.area_AXP.radius > 0 && d < d3; d+=gps_Map.area_AXP.radius) {
            gp1 = gp0.destinationPoint(d, (float) (d1 + 90));
            gp2 = gp1.destinationPoint(d2, (float) d1);
            // The altitude carries the 1-based line number, e.g. d = 50 with radius 25 gives 3;
            // both ends and the extra points below share it.
            gp1.setAltitude((Math.round((float)(d / gps_Map.area_AXP.radius))) + 1);
            gp2.setAltitude(gp1.getAltitude());

            gpts.add(gp1);
            int dist = gp1.distanceTo(gp2);
            // Adds extra points every 500 m strictly inside the line; with length 1000, distanceTo
            // gives about 1000, so one point at 500 is added and the line has three points.
            for (int j = 500; j < dist; j+=500) {
                GeoPoint gp3 = gp1.destinationPoint(j, (float) d1);
                gp3.setAltitude(gp1.getAltitude());
                gpts.add(gp3);
            }
            gpts.add(gp2);
        }
        // The points of all lines go into one flat array in order, and only the altitude number
        // tells the lines apart.
        gps_Map.area_AXP.GPs = gpts.toArray(new GeoPoint[]{});
    }
}
