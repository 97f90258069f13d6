/*
 * Shows a dialog that adds a new waypoint or edits an existing one in one of the navigation
 * databases in gps_Map.nav_dbs. The caller first passes its arguments to the static init, which
 * copies them into the shared bun. onCreateDialog reads the database index, record id, start
 * coordinates and show_GP flag from bun, then fills the form either from those coordinates or from
 * the wps row. onSaveInstanceState writes bun and the typed text back, so a recreated dialog can
 * restore them. On Save the form becomes a WP, with coordinates typed in a chosen datum or taken
 * from bun, and is written by load_Objects.add_WP_to_DB before the map is redrawn.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import ixsavio.ras.GK;

public class frag_Dialog_Add_WP extends DialogFragment {
    EditText etName, etLat, etLon, etFreq, etSign, etH, etInfo;
    TextView tvH;
    Spinner sp_type, sp_usage, sp_dbs, sp_gk_sys, sp_show;
    Switch sw_Edit;
    ArrayAdapter<String> a_dbs;
    ArrayList<Map<String, Object>> dataType;
    /**
     * Shared by every instance and set by init before the dialog is built; holds the keys dbs, id,
     * Lat, Lon and show_GP, and after a recreation also the saved form text.
     */
    static Bundle bun;
    /**
     * Row _id of the waypoint being edited; a negative value means a new waypoint is added.
     */
    int id_wp;
    /**
     * Scratch string reused for the coordinate-format option and, in the save handler, for the
     * chosen type text.
     */
    String s;
    /**
     * GP_format is a 1-based index into R.array.GP_opt and is also the format passed to
     * F.DegToStr; dbs is the index into gps_Map.nav_dbs of the target database.
     */
    int GP_format, dbs;
    /**
     * Icons in the same order as R.array.wp_Type: type spinner position i pairs entry i of that
     * array with entry i here, so the array needs at least as many entries as this one.
     */
    int[] type_image = {R.drawable.fix, R.drawable.fix_nr, R.drawable.ndb,
            R.drawable.ndb_dme, R.drawable.vor, R.drawable.dme, R.drawable.vor_dme,
            R.drawable.oprs, R.drawable.oprm, R.drawable.rsbn, R.drawable.rnav,
            R.drawable.rnav_nr, R.drawable.wpt, R.drawable.twpt, R.drawable.tacan,
            R.drawable.vortac, R.drawable.obst, R.drawable.obst_lt, R.drawable.desant,
            R.drawable.target, R.drawable.town_s, R.drawable.town_m, R.drawable.town_l,
            R.drawable.user};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_wp, new LinearLayout(getActivity()), false);

        // The stored option is 0-based, so "0" gives GP_format 1, which is the first GP_opt entry.
        s = IxsaVio.Options.getString("lpGP", "0");
        if (s != null && !s.isEmpty())
            GP_format = Integer.parseInt(s) + 1;
        else
            GP_format = 0;
        sp_dbs = (Spinner) v.findViewById(R.id.sp_NameDB);
        // Both the closed spinner and its drop-down rows are drawn with 22 sp text.
        a_dbs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int Position, View cnvtView, @NonNull ViewGroup prnt) {
                View vv = super.getView(Position, cnvtView, prnt);
                ((TextView) vv).setTextSize(22.0f);
                return vv;
            }

            @Override
            public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                View v = super.getView(position, cnvtView, prnt);
                ((TextView) v).setTextSize(22.0f);
                return v;
            }
        };

        // Only each database's file name is shown, and spinner position i stays aligned with
        // nav_dbs index i, which dbs relies on.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
            a_dbs.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());

        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v1, int i, long id) {
                // Keeps dbs in step with the spinner, so the save writes to the database that was
                // picked.
                dbs = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> a) {
            }
        });


        // Datum of typed coordinates; its position chooses the conversion branch in the save
        // handler.
        sp_gk_sys = (Spinner) v.findViewById(R.id.sp_GK_Sys);
        sp_gk_sys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.GK_Sys)) {
            @NonNull
            @Override
            public View getView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                View vv = super.getView(position, cnvtView, prnt);
                ((TextView) vv).setTextSize(22.0f);
                return vv;
            }

            @Override
            public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                View v = super.getView(position, cnvtView, prnt);
                ((TextView) v).setTextSize(22.0f);
                return v;
            }
        });

        dataType = new ArrayList<>();
        SimpleAdapter amType;

        amType = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder,
                new String[]{"image", "text"},
                new int[]{R.id.iv_item_pickfolder, R.id.tv_item_pickfolder}) {
            // The stored "image" value is a position in type_image, so it is mapped to the
            // matching drawable before the white background is set.
            @Override
            public void setViewImage(ImageView v, int value) {
                super.setViewImage(v, value);
                if (value > -1) {
                    v.setImageResource(type_image[value]);
                }
                v.setBackgroundColor(Color.WHITE);
            }
        };

        for (int i = 0; i < type_image.length; i++) {
            Map<String, Object> m = new HashMap<>();
            // The leading space is only for display; the save handler and set_Type_Usage trim it
            // off before storing or comparing.
            m.put("text", " " + getResources().getStringArray(R.array.wp_Type)[i]);
            m.put("image", i);
            dataType.add(m);
        }

        sp_type = (Spinner) v.findViewById(R.id.sp_Type);
        sp_type.setAdapter(amType);

        sp_usage = (Spinner) v.findViewById(R.id.sp_Usage);
        sp_show = (Spinner) v.findViewById(R.id.sp_Show);

        etName = (EditText) v.findViewById(R.id.et_Name);
        etLat = (EditText) v.findViewById(R.id.et_Lat);
        etLon = (EditText) v.findViewById(R.id.et_Lon);
        etFreq = (EditText) v.findViewById(R.id.et_Freq);
        etSign = (EditText) v.findViewById(R.id.et_Sign);
        etH = (EditText) v.findViewById(R.id.et_H);
        etInfo = (EditText) v.findViewById(R.id.et_Info);
        tvH = (TextView) v.findViewById(R.id.tv_H);
        tvH.setText(getString(R.string.st_tv_dM_H) + ", " + F.getH(getActivity()));
        sw_Edit = (Switch) v.findViewById(R.id.sw_Edit);

        Button bt_Conv = (Button) v.findViewById(R.id.bt_Convert_GP);
        bt_Conv.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        bt_Conv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through formats 1, 2 and 5: after 2 it jumps to 5 and after 5 wraps to 1.
                // A start value of 3 from the option steps to 4 and then to 5.
                GP_format++;
                if (GP_format == 3)
                    GP_format = 5;
                if (GP_format == 6)
                    GP_format = 1;
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

                // Empty fields become "0" so that parseDeg has a number to read and both fields
                // end up in the new format.
                if (etLat.getText().length() < 1)
                    etLat.setText("0");
                if (etLon.getText().length() < 1)
                    etLon.setText("0");
                etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
            }
        });

        Button bt_Clear = (Button) v.findViewById(R.id.bt_Clear);
        bt_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });

        // A non-empty saved state replaces bun with its own copy, which already holds the original
        // arguments because onSaveInstanceState wrote them in.
        if (savedInstanceState != null)
            if (savedInstanceState.size() > 0) {
                bun = new Bundle();
                bun.putAll(savedInstanceState);

                etName.setText(bun.getString("etName", ""));
                etLat.setText(bun.getString("etLat", ""));
                etLon.setText(bun.getString("etLon", ""));
                etFreq.setText(bun.getString("etFreq", ""));
                etSign.setText(bun.getString("etSign", ""));
                etH.setText(bun.getString("etH", ""));
                etInfo.setText(bun.getString("etInfo", ""));
                sw_Edit.setChecked(bun.getBoolean("sw_Edit", false));
            }

        // bun must have been set through init or a saved state before this point.
        dbs = bun.getInt("dbs", 0);
        id_wp = bun.getInt("id", -1);

        sp_dbs.setSelection(dbs);

        Button bt_H = (Button) v.findViewById(R.id.bt_H);
        bt_H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude text are joined with a space and parsed as one point; a
                // null result means the text could not be read.
                GeoPoint gp = F.parseGP(etLat.getText().toString() + " " + etLon.getText().toString());
                if (gp == null)
                    myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                else {
                    // -9999 marks that no height was found. The alt databases are asked in order
                    // and the first answer above -5000 is taken, so an earlier database wins where
                    // several cover the point.
                    double h = -9999;
                    if (gps_Map.alt_dbs != null)
                        for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                            h = gps_Map.alt_dbs.get(i).getAlt(gp.getLatitude(), gp.getLongitude());
                            if (h > -5000) {
                                break;
                            }
                        }

                    // Heights arrive in meters and are shown rounded in the user's unit; with no
                    // valid height the field is cleared.
                    etH.setText(h > -5000 ? "" + Math.round(F.toH(h, "m", F.getH(getActivity()))) : "");
                }
            }
        });

        sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set_Enabled_LatLon();
            }
        });

        // Applies the restored switch state to the coordinate fields once, since the switch was
        // set before its listener was attached.
        set_Enabled_LatLon();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (id_wp < 0) {
            builder.setTitle(R.string.GPS_Add_WP_Dialog_Title);

            // Start position passed by the caller, or 0,0 if absent.
            double Lat = bun.getDouble("Lat", 0.0);
            double Lon = bun.getDouble("Lon", 0.0);

            // Only a fresh dialog gets the default name and coordinates, so text restored after
            // recreation is kept. The name takes N or S from the latitude sign and E or W from the
            // longitude sign; for example, Lat -12.5 and Lon 30 give a name that starts with S and
            // has E before the longitude.
            if (savedInstanceState == null || savedInstanceState.size() == 0) {
                etName.setText((Lat < 0 ? "S" : "N") + F.RoundToStr(Lat, 10) + (Lon < 0 ? "W" : "E") +
                        F.RoundToStr(Lon, 10));
                etH.setText("0");
                etLat.setText(F.DegToStr(Lat, GP_format, false));
                etLon.setText(F.DegToStr(Lon, GP_format, false));
            }

            // Preselects the type and usage saved at the last save, or FIX and LOW before any.
            set_Type_Usage(IxsaVio.Options.getString("last_Type_WP", "FIX"),
                    IxsaVio.Options.getString("last_Usage_WP", "LOW"));

            // With show_GP false the coordinate rows, the format button and the edit switch are
            // hidden, so the user cannot turn on editing and the save takes the point from bun.
            if (!bun.getBoolean("show_GP", true)) {
                LinearLayout L_Line_1 = (LinearLayout) v.findViewById(R.id.et_L_Line_1);
                LinearLayout L_Line_5 = (LinearLayout) v.findViewById(R.id.et_L_Line_5);
                LinearLayout L_Line_10 = (LinearLayout) v.findViewById(R.id.et_L_Line_10);
                L_Line_1.setVisibility(View.GONE);
                L_Line_5.setVisibility(View.GONE);
                L_Line_10.setVisibility(View.GONE);

                bt_Conv.setVisibility(View.GONE);
                sw_Edit.setVisibility(View.GONE);
            }
        } else { // Edit
            builder.setTitle(R.string.GPS_Edit_WP_Dialog_Title);

            // Reads the record by its _id. Columns are used by position: 1 name, 2 sign, 3
            // frequency, 4 type, 5 usage, 6 and 7 latitude and longitude, 8 height in meters, 9
            // info and 10 show mode.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM wps WHERE _id = " + id_wp, null);
            // If no row matches, id_wp drops to -1 and the save passes -1, as in add mode.
            if (c.moveToFirst()) {
                // The database cannot be changed while editing. The stored coordinates go into
                // bun, so a save with editing off keeps them.
                sp_dbs.setEnabled(false);
                etName.setText(c.getString(1));
                bun.putDouble("Lat", c.getDouble(6));
                bun.putDouble("Lon", c.getDouble(7));

                // Only empty coordinate fields are filled, so text restored after recreation is
                // not overwritten.
                if (etLat.getText().length() < 1)
                    etLat.setText(F.DegToStr(c.getDouble(6), GP_format, false));
                if (etLon.getText().length() < 1)
                    etLon.setText(F.DegToStr(c.getDouble(7), GP_format, false));

                etFreq.setText(c.getString(3));
                etSign.setText(c.getString(2));
                etH.setText("" + Math.round(F.toH(c.getInt(8), "m", F.getH(getActivity()))));
                etInfo.setText(c.getString(9));

                sp_show.setSelection(c.getInt(10));

                set_Type_Usage(c.getString(4), c.getString(5));
            } else
                id_wp = -1;

            c.close();
        }

        builder.setView(v);

        final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On an error the dialog stays open; F.keepOpen below leaves the dismiss
                // to a completed save.
                if (etName.getText().toString().length() < 1)
                    myToast.make_Red(getActivity(), R.string.DB_err_add_WP, Toast.LENGTH_LONG).show();
                else {
                    IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(sp_dbs.getSelectedItemPosition()).getPath()).apply(); //Позиция сохранит указатель на БД, куда произошли изменения

                    WP WP = new WP();

                    WP.Name = etName.getText().toString();
                    // With editing on but a field left empty, or with editing off, the point comes
                    // from bun. If bun lacks Lat or Lon, the current GPS position is used instead.
                    if (sw_Edit.isChecked() && (etLat.getText().toString().length() < 1 ||
                            etLon.getText().toString().length() < 1))
                        WP.GP = new GeoPoint(bun.getDouble("Lat", gps_Map.cur_GP.getLatitude()),
                                bun.getDouble("Lon", gps_Map.cur_GP.getLongitude()));
                    else
                        if (sw_Edit.isChecked()) {
                            // Typed values are read as degrees in the datum picked on sp_gk_sys.
                            // Position 0 and any unlisted position are taken as WGS84 as they are,
                            // while positions 1 to 4 are converted to WGS84 by the GK helpers.
                            switch (sp_gk_sys.getSelectedItemPosition()) {
                                case 0:
                                    WP.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 1:
                                    WP.GP = GK.SK42_to_WGS84(F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 2:
                                    WP.GP = GK.SK95_to_WGS84(F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 3:
                                    WP.GP = GK.PZ90_to_WGS84(F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                                case 4:
                                    WP.GP = GK.PK_to_WGS84(
                                            F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                                default:
                                    WP.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()),
                                            F.parseDeg(etLon.getText().toString()));
                                    break;
                            }
                        } else {
                            WP.GP = new GeoPoint(bun.getDouble("Lat", gps_Map.cur_GP.getLatitude()),
                                    bun.getDouble("Lon", gps_Map.cur_GP.getLongitude()));
                        }

                    // The display text of the chosen type is stored without its leading space, and
                    // an empty text stores USER.
                    Object o = dataType.get(sp_type.getSelectedItemPosition()).get("text");
                    if (o != null)
                        s = o.toString();
                    if (s.isEmpty())
                        WP.Type = "USER";
                    else
                        WP.Type = s.trim();
                    WP.Usage = sp_usage.getSelectedItem().toString();
                    WP.Freq = etFreq.getText().toString();
                    WP.Sign = etSign.getText().toString();
                    // show stores the spinner position, the same number that is loaded from column
                    // 10 when editing.
                    WP.show = sp_show.getSelectedItemPosition();

                    // Remembered so that the next added waypoint starts with the same type and
                    // usage.
                    IxsaVio.Options.edit().putString("last_Type_WP", WP.Type).apply();
                    IxsaVio.Options.edit().putString("last_Usage_WP", WP.Usage).apply();

                    // Height is typed in the user's unit and stored as whole meters. Text that is
                    // not a number shows an error and returns without saving, which leaves the
                    // dialog open. An empty field leaves WP.H as WP sets it.
                    if (etH.getText().toString().length() > 0)
                        try {
                            WP.H = (int) Math.round(F.toH(Double.valueOf(etH.getText().toString()),
                                    F.getH(getActivity()), "m"));
                        } catch (NumberFormatException e) {
                            myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                            return;
                        }

                    WP.Info = etInfo.getText().toString();


                    // id_wp is -1 for a new point and the record _id when editing.
                    load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(dbs), WP, id_wp);

                    ((gps_Map) getActivity()).mapView.invalidate();

                    // Sends an empty message 0 to the frag_Dialog_Near_Obj handler when one is
                    // set.
                    if (frag_Dialog_Near_Obj.handler != null)
                        frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                    dialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(R.string.st_Save, save);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);

        return F.keepOpen(builder.create(), save);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the arguments held in bun together with the current field text and switch state,
        // which is what onCreateDialog reads back on recreation.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putAll(bun);
        savedInstanceState.putString("etName", etName.getText().toString());
        savedInstanceState.putString("etLat", etLat.getText().toString());
        savedInstanceState.putString("etLon", etLon.getText().toString());
        savedInstanceState.putString("etFreq", etFreq.getText().toString());
        savedInstanceState.putString("etSign", etSign.getText().toString());
        savedInstanceState.putString("etH", etH.getText().toString());
        savedInstanceState.putString("etInfo", etInfo.getText().toString());
        savedInstanceState.putBoolean("sw_Edit", sw_Edit.isChecked());
    }

    /**
     * The coordinate fields are editable only while the edit switch is on.
     */
    private void set_Enabled_LatLon() {

        if (sw_Edit.isChecked()) {
            etLat.setEnabled(true);
            etLon.setEnabled(true);
        } else {
            etLat.setEnabled(false);
            etLon.setEnabled(false);
        }
    }

    /**
     * Selects the first type whose trimmed text equals ToSet_Type and the first usage item equal
     * to ToSet_Usage; a value with no match leaves that spinner where it was.
     */
    private void set_Type_Usage(String ToSet_Type, String ToSet_Usage) {
        String s;

        for (int i = 0; i < dataType.size(); i++) {
            Object o = dataType.get(i).get("text");
            if (o != null) {
                s = o.toString().trim();
                if (s.equals(ToSet_Type)) {
                    sp_type.setSelection(i);
                    break;
                }
            }
        }

        for (int i = 0; i < sp_usage.getAdapter().getCount(); i++)
            if (sp_usage.getAdapter().getItem(i).equals(ToSet_Usage)) {
                sp_usage.setSelection(i);
                break;
            }
    }

    /**
     * Must be called before the dialog is created; copies the caller's arguments into the static
     * bun that onCreateDialog reads.
     */
    public static void init(Bundle args) {
        bun = new Bundle();
        bun.putAll(args);
    }
}
