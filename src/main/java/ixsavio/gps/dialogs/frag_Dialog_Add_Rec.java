/*
 * Shows a dialog that either adds a new record to the "xron" table or edits the row whose _id is
 * in the static id_rec, with fields for type, date and time, latitude and longitude, K, W, H and a
 * note. A negative id_rec fills the form from gps_Map's current position, K and W; otherwise the
 * form is filled from a query on gps_Map.xron_time. Speed and height are stored in m/s and metres,
 * and the form shows them in the user's units from F.getV and F.getH. The Calendar cal holds the
 * record time, and the static handler can replace it. The OK button writes a ContentValues row,
 * inserts or updates it, and then asks the hosting gps_Xron activity to reload its adapter.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;

public class frag_Dialog_Add_Rec extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set before the dialog is created: any negative value means add, and zero or more is
     * the _id to edit. It is reset to -1 when that _id has no row, so OK inserts instead.
     */
    public static int id_rec;
    /**
     * Replaced on each onCreateDialog; its callback only acts while this fragment still has a
     * dialog.
     */
    public static Handler handler;

    Spinner sp_type;
    ArrayAdapter<String> a_type;
    String s;
    SimpleDateFormat df_Data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    SimpleDateFormat df_Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    Calendar cal;
    TextView tv_Date, tv_Time;
    TextView tv_W, tv_H;
    /**
     * One-based index into R.array.GP_opt (the array is read at GP_format - 1), also passed to
     * F.DegToStr to choose how coordinates are written.
     */
    int GP_format;
    EditText et_Lat, et_Lon, et_K, et_W, et_H, et_Info;
    double lat;
    double lon;
    Switch sw_Edit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_rec, new LinearLayout(getActivity()), false);

        s = IxsaVio.Options.getString("lpGP", "0");
        // The stored option is zero-based, so "0" gives format 1; a null or empty option also
        // falls back to 1.
        if (s != null && !s.isEmpty()) GP_format = Integer.parseInt(s) + 1;
        else GP_format = 1;
        cal = Calendar.getInstance();

        sp_type = (Spinner) v.findViewById(R.id.sp_Type);
        a_type = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.xron_Type)) {
            // Both the closed spinner and its drop-down rows get 22-point text; each override
            // builds its row with super.getView.
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22);
                return view;
            }

        };

        sp_type.setAdapter(a_type);

        tv_Date = (TextView) v.findViewById(R.id.tv_Date);
        tv_Date.setOnClickListener(this);

        tv_Time = (TextView) v.findViewById(R.id.tv_Time);
        tv_Time.setOnClickListener(this);

        tv_W = (TextView) v.findViewById(R.id.tv_W);
        tv_W.setText(getString(R.string.st_W).concat(", ").concat(F.getV(getActivity())));

        tv_H = (TextView) v.findViewById(R.id.tv_H);
        tv_H.setText(getString(R.string.st_tv_dM_H).concat(", ").concat(F.getH(getActivity())));

        et_Lat = (EditText) v.findViewById(R.id.et_Lat);
        et_Lon = (EditText) v.findViewById(R.id.et_Lon);
        et_K = (EditText) v.findViewById(R.id.et_K);
        et_W = (EditText) v.findViewById(R.id.et_W);
        et_H = (EditText) v.findViewById(R.id.et_H);
        et_Info = (EditText) v.findViewById(R.id.et_Info);

        Button bt_cur_GP = (Button) v.findViewById(R.id.bt_cur_GP);
        bt_cur_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the live position into both the lat/lon fields and the text boxes, so OK
                // saves it even with the edit switch off.
                lat = gps_Map.cur_GP.getLatitude();
                lon = gps_Map.cur_GP.getLongitude();
                et_Lat.setText(F.DegToStr(lat, GP_format, false));
                et_Lon.setText(F.DegToStr(lon, GP_format, false));
            }
        });

        Button bt_Convert_GP = (Button) v.findViewById(R.id.bt_Convert_GP);
        bt_Convert_GP.setText(String.format(
                getString(R.string.DB_convert_GP),
                getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        // Cycles the format 1 → 2 → 5 → 1: from 2 the increment gives 3, which jumps to 5; from 5
        // it gives 6, which wraps to 1.
        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GP_format++;
                if (GP_format == 3) GP_format = 5;
                if (GP_format == 6) GP_format = 1;

                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP),
                        getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

                // An empty box is set to "0" before parsing, so it is rewritten as zero degrees in
                // the new format.
                if (et_Lat.getText().length() < 1) et_Lat.setText("0");
                if (et_Lon.getText().length() < 1) et_Lon.setText("0");

                et_Lat.setText(F.DegToStr(F.parseDeg(et_Lat.getText().toString()),
                        GP_format, false));
                et_Lon.setText(F.DegToStr(F.parseDeg(et_Lon.getText().toString()),
                        GP_format, false));
            }
        });

        Button bt_H = (Button) v.findViewById(R.id.bt_H);
        bt_H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Latitude and longitude text are joined with a space and parsed as one point; if
                // F.parseGP returns null, an error toast is shown and H is left unchanged.
                GeoPoint gp = F.parseGP(et_Lat.getText().toString()
                        + " " + et_Lon.getText().toString());
                if(gp == null){
                    myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
                    return;
                }

                // -9999 marks "no height found". Each altitude source is tried in list order and
                // the first value above -5000 is kept. If none passes, the H box is cleared;
                // otherwise the metres value is converted to the user's height unit and rounded.
                double alt = -9999;

                if (gps_Map.alt_dbs != null)
                    for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                        alt = gps_Map.alt_dbs.get(i).getAlt(gp.getLatitude(), gp.getLongitude());
                        if (alt > -5000) break;
                    }

                et_H.setText(alt > -5000 ? "" + Math.round(
                        F.toH(alt,"m", F.getH(getActivity())))
                        : "");
            }
        });

        sw_Edit = (Switch) v.findViewById(R.id.sw_Edit);
        sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set_Enabled_LatLon();
            }
        });
        // Called once here so the boxes start enabled or disabled to match the switch's state from
        // the layout.
        set_Enabled_LatLon();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (id_rec < 0) {//Добавление новой записи
            builder.setTitle(R.string.st_Add_Rec);
            lat = gps_Map.cur_GP.getLatitude();
            lon = gps_Map.cur_GP.getLongitude();
            et_Lat.setText(F.DegToStr(lat, GP_format, false));
            et_Lon.setText(F.DegToStr(lon, GP_format, false));
            // New records start with K and W rounded from the current values, W converted from m/s
            // to the user's unit, and H as 0; the time stays at the Calendar's creation time.
            et_K.setText(String.valueOf(Math.round(gps_Map.cur_K)));
            et_W.setText(String.valueOf(Math.round(F.toV(gps_Map.cur_W, "m/s", F.getV(getActivity())))));
            et_H.setText("0");
        } else {//Редактирование существующей записи
            builder.setTitle(R.string.st_Edit_Rec);
            Cursor query = gps_Map.xron_time.rawQuery("SELECT * FROM xron WHERE _id = "
                    + id_rec, null);

            if (query.moveToFirst()) {
                // Columns 1 to 8 are read as type, time, lat, lon, K, W, H and info, the same
                // fields the OK handler writes.
                sp_type.setSelection(query.getInt(1));
                cal.setTimeInMillis(query.getLong(2));
                lat = query.getDouble(3);
                lon = query.getDouble(4);
                et_Lat.setText(F.DegToStr(lat, GP_format, false));
                et_Lon.setText(F.DegToStr(lon, GP_format, false));
                et_K.setText(query.getString(5));
                et_W.setText(String.valueOf(Math.round(F.toV(query.getDouble(6),"m/s", F.getV(getActivity())))));
                et_H.setText(String.valueOf(Math.round(F.toH(query.getDouble(7),"m", F.getH(getActivity())))));
                et_Info.setText(query.getString(8));
            } else id_rec = -1;
            query.close();
        }

        // Only a Long message body is used, as a time in milliseconds; returning false leaves the
        // message open to the Handler's own handling.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getDialog() == null) return false;
                if (msg.obj instanceof Long) {
                    cal.setTimeInMillis((Long) msg.obj);
                    set_Date_Time();
                }
                return false;
            }
        });
        // Fills the date and time labels from cal, which holds either the loaded record time or
        // the time the dialog was opened.
        set_Date_Time();

        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                ContentValues cv = new ContentValues();
                cv.put("Type", sp_type.getSelectedItemPosition());
                cv.put("Time", cal.getTimeInMillis());

                // With the switch on, typed coordinates are parsed, and an empty box falls back to
                // the current GPS position. With it off, lat and lon keep whatever was loaded,
                // preset or taken from the current-position button.
                if (sw_Edit.isChecked()) {
                    s = et_Lat.getText().toString();
                    if (s.isEmpty()) lat = gps_Map.cur_GP.getLatitude();
                    else lat = F.parseDeg(et_Lat.getText().toString());

                    s = et_Lon.getText().toString();
                    if (s.isEmpty()) lon = gps_Map.cur_GP.getLongitude();
                    else lon = F.parseDeg(et_Lon.getText().toString());
                }

                cv.put("Lat", lat);
                cv.put("Lon", lon);

                // K is stored as the typed number without unit conversion; empty or unparsable
                // text becomes 0.
                s = et_K.getText().toString();
                if (s.isEmpty()) cv.put("K", 0);
                else cv.put("K", parseNum(s));

                s = et_W.getText().toString();
                // Empty numeric fields are saved as 0. Text that does not parse as a number is
                // read as 0.
                if (s.isEmpty()) cv.put("W", 0);
                else cv.put("W", F.toV(parseNum(s), F.getV(getActivity()), "m/s"));

                s = et_H.getText().toString();
                if (s.isEmpty()) cv.put("H", 0);
                else {
                    // Height is converted from the user's unit to metres, matching the
                    // metres-to-user conversion used when loading.
                    cv.put("H", F.toH(parseNum(s), F.getH(getActivity()),"m"));
                }

                cv.put("Info", et_Info.getText().toString());

                // The id is added to the WHERE text directly; an update whose _id matches no row
                // changes nothing.
                if (id_rec < 0) gps_Map.xron_time.insert("xron", null, cv);
                else gps_Map.xron_time.update("xron", cv, "_id = " + id_rec, null);

                ((gps_Xron) getActivity()).put_Data_to_Adapter();
            }

        });

        builder.setNegativeButton(R.string.st_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel() closes the dialog without writing anything to the table.
                        dialog.cancel();
                    }
                });
        // Back presses and taps outside the dialog do not close it, so it closes only through OK
        // or Cancel.
        builder.setCancelable(false);
        return builder.create();
    }

    private void set_Enabled_LatLon() {
        if (sw_Edit.isChecked()) {
            et_Lat.setEnabled(true);
            et_Lon.setEnabled(true);
        } else {
            et_Lat.setEnabled(false);
            et_Lon.setEnabled(false);
        }
    }

    /**
     * Falls back to 0 on a NumberFormatException, which is how bad numeric input ends up saved as
     * zero.
     */
    private double parseNum(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void set_Date_Time() {
        tv_Date.setText(df_Data.format(cal.getTime()));
        // After the local time, the parentheses show the same instant moved back by the zone's raw
        // offset, not counting daylight saving. For example, with an offset of +3 h, 15:00:00 is
        // shown as 15:00:00(12:00:00).
        tv_Time.setText(df_Time.format(cal.getTime())
                .concat("(")
                .concat(df_Time.format(cal.getTimeInMillis() - TimeZone.getDefault().getRawOffset()))
                .concat(")"));
    }

    /**
     * Handles taps on both the date and the time labels by opening one date-time picker, seeded
     * with cal's current milliseconds.
     */
    @Override
    public void onClick(View v) {
        frag_Dialog_Date_Time.init(cal.getTimeInMillis(), 0);
        new frag_Dialog_Date_Time().show(getFragmentManager(), "frag_Dialog_Date_Time");
    }

}
