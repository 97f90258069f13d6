/*
 * Builds the modal dialog that creates or edits one AW record between two points and saves it into
 * one of the SQLite databases in gps_Map.nav_dbs. State is shared through the static Bundle bun.
 * init must fill it before the first show, because onCreateDialog always reads "dbs" and "id" from
 * it; an "id" of 0 or more means editing that row of table aws. The raw point coordinates live in
 * bun as Lat1/Lon1/Lat2/Lon2, while the text fields only show them. Two autocomplete boxes search
 * the airports, wps and areas tables of every database through put_Data_To_Adapter, and a picked
 * hit copies its label and coordinates into point 1 or 2. Saving builds the AW, writes it with
 * load_Objects.add_AW_to_DB, redraws the map and pings the near-objects dialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AP;
import ixsavio.gps.AW;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import ixsavio.gps.overlayInfo;
import ixsavio.ras.GK;

public class frag_Dialog_Add_AW extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so every instance of the dialog shares it. It is filled by init or by restoring
     * saved state, and it holds the database index, the row id and the exact point coordinates
     * that the formatted text fields cannot carry without loss.
     */
    static Bundle bun;
    Spinner sp_dbs, sp_gk_sys, sp_usage, sp_show, sp_line;
    EditText et_Name, et_P1, et_P2, et_Lat1, et_Lon1, et_Lat2, et_Lon2, et_Info, et_W;
    TextView tv_color;
    Button bt_color, bt_Conv;
    Switch sw_Edit, sw_Way_2;
    ArrayAdapter<String> a_dbs;
    SimpleAdapter saList;
    /**
     * One-based format code passed to F.DegToStr for the four coordinate fields. bt_Conv cycles it
     * through 1, 2 and 5, and GP_format - 1 indexes the R.array.GP_opt label.
     */
    int GP_format;
    /**
     * dbs is the nav_dbs index the record is written to. id_aw is the aws row being edited, or -1
     * for a new record.
     */
    int dbs, id_aw;
    /**
     * Search hits shared by both autocomplete boxes through saList. put_Data_To_Adapter refills
     * it, and the pick handlers read it by dropdown position.
     */
    ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
    /**
     * n_dbs, vid and num describe the last picked hit: its database index, its table kind (0
     * airports, 1 wps, 2 areas) and its row _id. All three are reset to -1 when a pick position
     * falls outside list_Find.
     */
    int n_dbs = -1;
    int vid = -1;
    int num = -1;
    /**
     * ARGB line color, which saved state or the edited row can replace, and the picker can change.
     */
    int color = 0xF00000FF;
    /**
     * Default labels put into the point-name fields for a new record that has no touched map
     * points, or when a label is left empty on save.
     */
    private static final String s_P1 = "P1";
    private static final String s_P2 = "P2";
    AutoCompleteTextView actv_GP1, actv_GP2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_add_aw, new LinearLayout(getActivity()), false);
        // The "lpGP" option is stored as a zero-based string, and adding one gives the code used
        // here; for example, "0" gives 1, which selects GP_opt[0] for the button label.
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

        sp_dbs = view.findViewById(R.id.sp_NameDB);
        // Adapter that enlarges the text to 22 in both the closed spinner and its dropdown rows.
        a_dbs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(22);
                return tv;
            }

            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(22);
                return tv;
            }
        };
        // Entries are added in nav_dbs order, so a spinner position is also an index into nav_dbs.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            File f = new File(gps_Map.nav_dbs.get(i).getPath());
            a_dbs.add(f.getName());
        }
        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected position becomes the target database used by the save listener.
                dbs = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_gk_sys = view.findViewById(R.id.sp_GK_Sys);
        sp_gk_sys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.GK_Sys)) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(22);
                return tv;
            }

            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(22);
                return tv;
            }
        });

        // Binds each map's "Zag", "MK" and "Inf" strings to the three TextViews of item_wp_gps.
        // The other keys put in the maps are read only by the pick handlers.
        saList = new SimpleAdapter(this.getActivity(), list_Find, R.layout.item_wp_gps,
                new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK,
                R.id.tv_WP_Info}) {
            @Override
            public Filter getFilter() {
                // The filter does not narrow anything. put_Data_To_Adapter has already queried by
                // prefix, so any non-null constraint returns the whole list_Find as-is.
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults filterResults = new FilterResults();
                        if (constraint != null) {
                            filterResults.values = list_Find;
                            filterResults.count = list_Find.size();
                        }
                        return filterResults;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // An empty result invalidates the dropdown, which lets the autocomplete
                        // box close it; otherwise the rows are refreshed in place.
                        if (results != null && results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    }
                };
            }
        };

        actv_GP1 = view.findViewById(R.id.actv_GP1);
        // A threshold of 2 matches the watcher below, which queries only once the text has at
        // least two characters.
        actv_GP1.setThreshold(2);
        actv_GP1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a stale position after list_Find has been cleared or refilled
                // between the dropdown showing and the tap.
                if (position < 0 || position >= list_Find.size()) {
                    actv_GP2.setText("");
                    num = -1;
                    vid = -1;
                    n_dbs = -1;
                    myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                    return;
                }
                // "dbs", "Vid" and "Num" were stored as boxed ints, so toString followed by
                // parseInt turns them back into ints.
                final HashMap<String, Object> map = list_Find.get(position);
                n_dbs = Integer.parseInt(map.get("dbs").toString());
                vid = Integer.parseInt(map.get("Vid").toString());
                num = Integer.parseInt(map.get("Num").toString());
                Cursor cr = null;
                // vid picks the table. For airports the iD column becomes the point label; for wps
                // and areas the Name column does. In every case columns 1 and 2 of the query are
                // latitude and longitude.
                switch (vid) {
                    case 0:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT iD, Lat, Lon FROM airports WHERE _id = ?", new String[]{"" + num});
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P1.setText(cr.getString(0));
                            et_Lat1.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon1.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            // The unformatted degrees go into bun because the save listener uses
                            // these values, not the field text, unless sw_Edit is checked.
                            bun.putDouble("Lat1", cr.getDouble(1));
                            bun.putDouble("Lon1", cr.getDouble(2));
                        }
                        break;
                    case 1:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = " + num, null);
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P1.setText(cr.getString(0));
                            et_Lat1.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon1.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            bun.putDouble("Lat1", cr.getDouble(1));
                            bun.putDouble("Lon1", cr.getDouble(2));
                        }
                        break;
                    case 2:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = " + num, null);
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P1.setText(cr.getString(0));
                            et_Lat1.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon1.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            bun.putDouble("Lat1", cr.getDouble(1));
                            bun.putDouble("Lon1", cr.getDouble(2));
                        }
                        break;
                    default:
                        break;
                }
                // Clears the search text once a pick is made. This is a jump from several
                // characters to none, so the watcher's single-character rule skips it and no new
                // query runs.
                actv_GP1.setText("");
                // cr stays null when vid is none of the three kinds, so it is closed only if a
                // query ran.
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        });
        actv_GP1.addTextChangedListener(new TextWatcher() {
            // Lengths before and after each edit, kept per watcher so each box compares only its
            // own text.
            int beforelen, currentlen;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelen = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentlen = s.length();
                // Only one-character typing or deletion reacts. For example, "U" to "UU" (1 to 2)
                // triggers a search, while a paste, or the setText("") after a pick ("UUEE" to "",
                // 4 to 0), is ignored.
                if (Math.abs(currentlen - beforelen) != 1) return;
                // Falling below two characters empties the shared list and runs the filter so the
                // open dropdown goes away.
                if (currentlen < 2 && list_Find.size() > 0) {
                    list_Find.clear();
                    saList.getFilter().filter(s.toString(), actv_GP1);
                }
                // For example, "UU" becomes the prefix pattern "UU%" in every query of
                // put_Data_To_Adapter.
                if (currentlen >= 2) {
                    put_Data_To_Adapter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        actv_GP1.setAdapter(saList);

        actv_GP2 = view.findViewById(R.id.actv_GP2);
        actv_GP2.setThreshold(2);
        // Same pick handling as for the first box, but the hit fills the point 2 fields and bun's
        // Lat2/Lon2.
        actv_GP2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= list_Find.size()) {
                    actv_GP2.setText("");
                    num = -1;
                    vid = -1;
                    n_dbs = -1;
                    myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                    return;
                }
                final HashMap<String, Object> map = list_Find.get(position);
                n_dbs = Integer.parseInt(map.get("dbs").toString());
                vid = Integer.parseInt(map.get("Vid").toString());
                num = Integer.parseInt(map.get("Num").toString());
                Cursor cr = null;
                switch (vid) {
                    case 0:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT iD, Lat, Lon FROM airports WHERE _id = ?", new String[]{"" + num});
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P2.setText(cr.getString(0));
                            et_Lat2.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon2.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            bun.putDouble("Lat2", cr.getDouble(1));
                            bun.putDouble("Lon2", cr.getDouble(2));
                        }
                        break;
                    case 1:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM wps WHERE _id = " + num, null);
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P2.setText(cr.getString(0));
                            et_Lat2.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon2.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            bun.putDouble("Lat2", cr.getDouble(1));
                            bun.putDouble("Lon2", cr.getDouble(2));
                        }
                        break;
                    case 2:
                        cr = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT Name, Lat, Lon FROM areas WHERE _id = " + num, null);
                        if (!cr.moveToFirst()) {
                            myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        } else {
                            et_P2.setText(cr.getString(0));
                            et_Lat2.setText(F.DegToStr(cr.getDouble(1), GP_format, false));
                            et_Lon2.setText(F.DegToStr(cr.getDouble(2), GP_format, false));
                            bun.putDouble("Lat2", cr.getDouble(1));
                            bun.putDouble("Lon2", cr.getDouble(2));
                        }
                        break;
                    default:
                        break;
                }
                actv_GP2.setText("");
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        });
        // Same length rule as for the first box. Both boxes share list_Find, so typing in one
        // replaces the hits shown in the other.
        actv_GP2.addTextChangedListener(new TextWatcher() {
            int beforelen, currentlen;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelen = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentlen = s.length();
                if (Math.abs(currentlen - beforelen) != 1) return;
                if (currentlen < 2 && list_Find.size() > 0) {
                    list_Find.clear();
                    saList.getFilter().filter(s.toString(), actv_GP2);
                }
                if (currentlen >= 2) {
                    put_Data_To_Adapter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        actv_GP2.setAdapter(saList);

        sp_usage = view.findViewById(R.id.sp_Usage);
        sp_show = view.findViewById(R.id.sp_Show);
        sp_line = view.findViewById(R.id.sp_Line);
        et_Name = view.findViewById(R.id.et_Name);
        et_P1 = view.findViewById(R.id.et_P1);
        et_P2 = view.findViewById(R.id.et_P2);
        et_Lat1 = view.findViewById(R.id.et_Lat1);
        et_Lon1 = view.findViewById(R.id.et_Lon1);
        et_Lat2 = view.findViewById(R.id.et_Lat2);
        et_Lon2 = view.findViewById(R.id.et_Lon2);
        et_Info = view.findViewById(R.id.et_Info);
        sw_Edit = view.findViewById(R.id.sw_Edit);
        sw_Way_2 = view.findViewById(R.id.sw_Way_2);
        et_W = view.findViewById(R.id.et_W);
        tv_color = view.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);
        bt_color = view.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_Conv = view.findViewById(R.id.bt_Convert_GP);
        // The button label names the current format through GP_opt[GP_format - 1]. onClick updates
        // it each time the format cycles.
        bt_Conv.setText(String.format(getString(R.string.DB_convert_GP),
                (Object) getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        bt_Conv.setOnClickListener(this);
        ((Button) view.findViewById(R.id.bt_Clear)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.bt_Clear_P1)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.bt_Clear_P2)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.bt_Invert_P1)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.bt_Invert_P2)).setOnClickListener(this);
        // Recreation path. onSaveInstanceState wrote bun's keys plus the field texts into the
        // state, so bun is rebuilt from it. The defaults for a missing key are two-way on, width
        // "7" and the initial color.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            bun = new Bundle();
            bun.putAll(savedInstanceState);
            et_Name.setText(bun.getString("et_Name", ""));
            et_P1.setText(bun.getString("et_P1", ""));
            et_P2.setText(bun.getString("et_P2", ""));
            et_Lat1.setText(bun.getString("et_Lat1", ""));
            et_Lon1.setText(bun.getString("et_Lon1", ""));
            et_Lat2.setText(bun.getString("et_Lat2", ""));
            et_Lon2.setText(bun.getString("et_Lon2", ""));
            et_Info.setText(bun.getString("et_Info", ""));
            sw_Edit.setChecked(bun.getBoolean("sw_Edit", false));
            sw_Way_2.setChecked(bun.getBoolean("sw_Way_2", true));
            et_W.setText(bun.getString("et_W", "7"));
            color = bun.getInt("color", 0xF00000FF);
        }
        // Read on both fresh and restored paths, which is why init has to run before the first
        // creation.
        dbs = bun.getInt("dbs", 0);
        id_aw = bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);

        // Toggling manual editing enables or disables the four coordinate fields. The call right
        // after applies the current state at creation.
        sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set_Enabled_LatLon();
            }
        });
        set_Enabled_LatLon();

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // A negative id means a new record; otherwise the row is loaded for editing.
        if (id_aw < 0) {
            adb.setTitle(R.string.GPS_Add_AW_Dialog_Title);
            double lat1, lat2, lon1, lon2;
            // With two or more touched map points, the first two seed the points and their iD
            // labels. Otherwise bun's coordinates are used, with 0 where a key is missing, along
            // with the default labels.
            if (gps_Map.touch_RWEs.size() > 1) {
                lat1 = gps_Map.touch_RWEs.get(0).GP.getLatitude();
                lon1 = gps_Map.touch_RWEs.get(0).GP.getLongitude();
                lat2 = gps_Map.touch_RWEs.get(1).GP.getLatitude();
                lon2 = gps_Map.touch_RWEs.get(1).GP.getLongitude();
                et_P1.setText(gps_Map.touch_RWEs.get(0).iD);
                et_P2.setText(gps_Map.touch_RWEs.get(1).iD);
            } else {
                lat1 = bun.getDouble("Lat1", 0.);
                lon1 = bun.getDouble("Lon1", 0.);
                lat2 = bun.getDouble("Lat2", 0.);
                lon2 = bun.getDouble("Lon2", 0.);
                et_P1.setText(s_P1);
                et_P2.setText(s_P2);
            }
            et_Lat1.setText(F.DegToStr(lat1, GP_format, false));
            et_Lon1.setText(F.DegToStr(lon1, GP_format, false));
            et_Lat2.setText(F.DegToStr(lat2, GP_format, false));
            et_Lon2.setText(F.DegToStr(lon2, GP_format, false));
            bun.putDouble("Lat1", lat1);
            bun.putDouble("Lon1", lon1);
            bun.putDouble("Lat2", lat2);
            bun.putDouble("Lon2", lon2);
            // Preselects the usage saved by the last successful save, "LOW" if there is none.
            set_Usage(IxsaVio.Options.getString("last_Usage_AW", "LOW"));
        } else {
            adb.setTitle(R.string.GPS_Edit_AW_Dialog_Title);
            // Column order assumed by the reads below: 1 name, 2 way flag (2 means two-way), 3
            // usage, 4 info, 5 and 6 point labels, 7 to 10 lat/lon of both points, 11 color, 12
            // width, 13 packed show code.
            Cursor cr = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM aws WHERE _id = " + id_aw, null);
            if (cr.moveToFirst()) {
                // The row belongs to this database, so the target cannot be changed while editing.
                sp_dbs.setEnabled(false);
                et_Name.setText(cr.getString(1));
                sw_Way_2.setChecked(cr.getInt(2) == 2);
                et_Info.setText(cr.getString(4));
                et_P1.setText(cr.getString(5));
                et_P2.setText(cr.getString(6));
                bun.putDouble("Lat1", cr.getDouble(7));
                bun.putDouble("Lon1", cr.getDouble(8));
                bun.putDouble("Lat2", cr.getDouble(9));
                bun.putDouble("Lon2", cr.getDouble(10));
                // Fields are filled from the row only when empty, so coordinate text restored
                // after recreation is kept.
                if (et_Lat1.getText().length() < 1)
                    et_Lat1.setText(F.DegToStr(bun.getDouble("Lat1", gps_Map.cur_GP.getLatitude()), GP_format, false));
                if (et_Lon1.getText().length() < 1)
                    et_Lon1.setText(F.DegToStr(bun.getDouble("Lon1", gps_Map.cur_GP.getLongitude()), GP_format, false));
                if (et_Lat2.getText().length() < 1)
                    et_Lat2.setText(F.DegToStr(bun.getDouble("Lat2", 0), GP_format, false));
                if (et_Lon2.getText().length() < 1)
                    et_Lon2.setText(F.DegToStr(bun.getDouble("Lon2", 0), GP_format, false));
                color = cr.getInt(11);
                et_W.setText(cr.getString(12));
                sp_show.setSelection(cr.getInt(13) % 10);
                sp_line.setSelection(cr.getInt(13) / 10);
                set_Usage(cr.getString(3));
            } else {
                // If the row no longer exists, id_aw falls back to -1, the value the new-record
                // path uses, when saving.
                id_aw = -1;
            }
            cr.close();
        }
        bt_color.setBackgroundColor(color);
        // The color is shown as uppercase hex; for example, 0xF00000FF gives " #F00000FF".
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
        adb.setView(view);
        final DialogInterface.OnClickListener save_Listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A name is required. F.keepOpen below keeps the dialog open when it is
                // missing.
                if (et_Name.getText().length() < 1) {
                    myToast.make_Red(getActivity(), R.string.DB_err_add_AW, Toast.LENGTH_LONG).show();
                    return;
                }
                // Remembers the path of the database selected in the spinner under "last_DB_Use".
                IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(sp_dbs.getSelectedItemPosition()).getPath()).apply();
                AW aw = new AW();
                aw.Name = et_Name.getText().toString();
                // An empty label puts the default back into the field, and only a non-empty label
                // is copied into the record.
                if (et_P1.getText().length() < 1) {
                    et_P1.setText(s_P1);
                } else {
                    aw.P1 = et_P1.getText().toString();
                }
                if (et_P2.getText().length() < 1) {
                    et_P2.setText(s_P2);
                } else {
                    aw.P2 = et_P2.getText().toString();
                }
                // The stored degrees in bun are used unless manual editing is on and both fields
                // have text. A missing bun key falls back to the current map position
                // gps_Map.cur_GP.
                if (!sw_Edit.isChecked() || et_Lat1.getText().length() < 1 || et_Lon1.getText().length() < 1) {
                    aw.GP1 = new GeoPoint(bun.getDouble("Lat1", gps_Map.cur_GP.getLatitude()),
                            bun.getDouble("Lon1", gps_Map.cur_GP.getLongitude()));
                } else {
                    // The sp_gk_sys position chooses how the typed pair is turned into the
                    // GeoPoint. Position 0, or any position past 4, builds it directly from
                    // F.parseDeg of the two texts; positions 1 to 4 go through the matching GK
                    // method.
                    switch (sp_gk_sys.getSelectedItemPosition()) {
                        case 1:
                            aw.GP1 = GK.SK42_to_WGS84(F.parseDeg(et_Lat1.getText().toString()),
                                    F.parseDeg(et_Lon1.getText().toString()));
                            break;
                        case 2:
                            aw.GP1 = GK.SK95_to_WGS84(F.parseDeg(et_Lat1.getText().toString()),
                                    F.parseDeg(et_Lon1.getText().toString()));
                            break;
                        case 3:
                            aw.GP1 = GK.PZ90_to_WGS84(F.parseDeg(et_Lat1.getText().toString()),
                                    F.parseDeg(et_Lon1.getText().toString()));
                            break;
                        case 4:
                            aw.GP1 = GK.PK_to_WGS84(F.parseDeg(et_Lat1.getText().toString()),
                                    F.parseDeg(et_Lon1.getText().toString()));
                            break;
                        default:
                            aw.GP1 = new GeoPoint(F.parseDeg(et_Lat1.getText().toString()),
                                    F.parseDeg(et_Lon1.getText().toString()));
                            break;
                    }
                }
                // Same coordinate rule as for point 1, applied to point 2.
                if (!sw_Edit.isChecked() || et_Lat2.getText().length() < 1 || et_Lon2.getText().length() < 1) {
                    aw.GP2 = new GeoPoint(bun.getDouble("Lat2", gps_Map.cur_GP.getLatitude()),
                            bun.getDouble("Lon2", gps_Map.cur_GP.getLongitude()));
                } else {
                    switch (sp_gk_sys.getSelectedItemPosition()) {
                        case 1:
                            aw.GP2 = GK.SK42_to_WGS84(F.parseDeg(et_Lat2.getText().toString()),
                                    F.parseDeg(et_Lon2.getText().toString()));
                            break;
                        case 2:
                            aw.GP2 = GK.SK95_to_WGS84(F.parseDeg(et_Lat2.getText().toString()),
                                    F.parseDeg(et_Lon2.getText().toString()));
                            break;
                        case 3:
                            aw.GP2 = GK.PZ90_to_WGS84(F.parseDeg(et_Lat2.getText().toString()),
                                    F.parseDeg(et_Lon2.getText().toString()));
                            break;
                        case 4:
                            aw.GP2 = GK.PK_to_WGS84(F.parseDeg(et_Lat2.getText().toString()),
                                    F.parseDeg(et_Lon2.getText().toString()));
                            break;
                        default:
                            aw.GP2 = new GeoPoint(F.parseDeg(et_Lat2.getText().toString()),
                                    F.parseDeg(et_Lon2.getText().toString()));
                            break;
                    }
                }
                // The spinner's text is stored as the usage, and it is also remembered below as
                // the next default.
                aw.Usage = sp_usage.getSelectedItem().toString();
                aw.Info = et_Info.getText().toString();
                aw.way_2 = sw_Way_2.isChecked();
                aw.color = color;
                // An empty width field gives 7. Text that is not a valid integer makes
                // Integer.parseInt throw NumberFormatException.
                if (et_W.getText().length() < 1) {
                    aw.width = 7;
                } else {
                    aw.width = Integer.parseInt(et_W.getText().toString());
                }
                aw.show = sp_line.getSelectedItemPosition() * 10 + sp_show.getSelectedItemPosition();
                IxsaVio.Options.edit().putString("last_Usage_AW", aw.Usage).apply();
                // id_aw is passed along, so the same call handles both the new and the edited
                // record. Afterwards the map is redrawn, and an open near-objects dialog is told
                // through its handler to refresh.
                load_Objects.add_AW_to_DB(gps_Map.nav_dbs.get(dbs), aw, id_aw);
                ((gps_Map) getActivity()).mapView.invalidate();
                if (frag_Dialog_Near_Obj.handler != null) {
                    frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                }
                dialog.dismiss();
            }
        };
        adb.setPositiveButton(R.string.st_Save, save_Listener);
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Back and outside touches do not close the dialog, so only the two buttons end it.
        adb.setCancelable(false);
        return F.keepOpen(adb.create(), save_Listener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // bun's keys go first, so the coordinates and the dbs/id values survive recreation. The
        // field texts and the color are added on top and read back in onCreateDialog.
        outState.putAll(bun);
        outState.putString("et_Name", et_Name.getText().toString());
        outState.putString("et_P1", et_P1.getText().toString());
        outState.putString("et_P2", et_P2.getText().toString());
        outState.putString("et_Lat1", et_Lat1.getText().toString());
        outState.putString("et_Lon1", et_Lon1.getText().toString());
        outState.putString("et_Lat2", et_Lat2.getText().toString());
        outState.putString("et_Lon2", et_Lon2.getText().toString());
        outState.putString("et_Info", et_Info.getText().toString());
        outState.putString("et_W", et_W.getText().toString());
        outState.putBoolean("sw_Edit", sw_Edit.isChecked());
        outState.putBoolean("sw_Way_2", sw_Way_2.isChecked());
        outState.putInt("color", color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_Clear:
                et_Name.setText("");
                break;
            case R.id.bt_Clear_P1:
                et_P1.setText("");
                break;
            case R.id.bt_Clear_P2:
                et_P2.setText("");
                break;
            case R.id.bt_Invert_P1:
            // Both invert buttons swap the labels, the shown coordinate texts and bun's stored
            // degrees together, so the displayed and the saved values stay paired.
            case R.id.bt_Invert_P2: {
                String P1, P2;
                P1 = et_P1.getText().toString();
                P2 = et_P2.getText().toString();
                et_P1.setText(P2);
                et_P2.setText(P1);
                P1 = et_Lat1.getText().toString();
                P2 = et_Lat2.getText().toString();
                et_Lat1.setText(P2);
                et_Lat2.setText(P1);
                P1 = et_Lon1.getText().toString();
                P2 = et_Lon2.getText().toString();
                et_Lon1.setText(P2);
                et_Lon2.setText(P1);
                double lat, lon;
                lat = bun.getDouble("Lat1", 0.);
                lon = bun.getDouble("Lon1", 0.);
                bun.putDouble("Lat1", bun.getDouble("Lat2", 0.));
                bun.putDouble("Lon1", bun.getDouble("Lon2", 0.));
                bun.putDouble("Lat2", lat);
                bun.putDouble("Lon2", lon);
                break;
            }
            case R.id.bt_Convert_GP:
                // Cycles the format codes 1, 2 and 5, skipping 3 and 4. For example, 2 becomes 3
                // and jumps to 5; 5 becomes 6 and wraps to 1.
                GP_format++;
                if (GP_format == 3) GP_format = 5;
                if (GP_format == 6) GP_format = 1;
                bt_Conv.setText(String.format(getString(R.string.DB_convert_GP),
                        (Object) getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
                // Empty fields are set to "0" so that F.parseDeg always gets text.
                if (et_Lat1.getText().length() < 1) et_Lat1.setText("0");
                if (et_Lon1.getText().length() < 1) et_Lon1.setText("0");
                if (et_Lat2.getText().length() < 1) et_Lat2.setText("0");
                if (et_Lon2.getText().length() < 1) et_Lon2.setText("0");
                // Each field's text is reparsed and reformatted in the new code. bun's stored
                // degrees are not touched, so this changes only the display.
                et_Lat1.setText(F.DegToStr(F.parseDeg(et_Lat1.getText().toString()), GP_format, false));
                et_Lon1.setText(F.DegToStr(F.parseDeg(et_Lon1.getText().toString()), GP_format, false));
                et_Lat2.setText(F.DegToStr(F.parseDeg(et_Lat2.getText().toString()), GP_format, false));
                et_Lon2.setText(F.DegToStr(F.parseDeg(et_Lon2.getText().toString()), GP_format, false));
                break;
            case R.id.tv_color:
            case R.id.bt_color:
                // The picker starts from the current color with an alpha slider. Each change
                // updates the field and both color views at once.
                ColorPickerDialog cpd = new ColorPickerDialog(view.getContext(), color);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int Color) {
                        color = Color;
                        bt_color.setBackgroundColor(color);
                        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
                    }
                });
                cpd.show();
                break;
        }
    }

    /**
     * Copies the caller's Bundle into a new one, so later puts on bun do not change the caller's
     * object. It must run before each new dialog is created.
     */
    public static void init(Bundle b) {
        bun = new Bundle();
        bun.putAll(b);
    }

    /**
     * Manual coordinate entry is possible only while sw_Edit is checked. The save listener also
     * ignores the typed text when it is unchecked.
     */
    private void set_Enabled_LatLon() {
        if (sw_Edit.isChecked()) {
            et_Lat1.setEnabled(true);
            et_Lon1.setEnabled(true);
            et_Lat2.setEnabled(true);
            et_Lon2.setEnabled(true);
        } else {
            et_Lat1.setEnabled(false);
            et_Lon1.setEnabled(false);
            et_Lat2.setEnabled(false);
            et_Lon2.setEnabled(false);
        }
    }

    /**
     * Selects the first usage entry equal to u. If nothing matches, the spinner keeps its current
     * selection.
     */
    private void set_Usage(String u) {
        for (int i = 0; i < sp_usage.getAdapter().getCount(); i++) {
            if (sp_usage.getAdapter().getItem(i).equals(u)) {
                sp_usage.setSelection(i);
                break;
            }
        }
    }

    /**
     * Rebuilds list_Find with every row, in every database, whose searched columns start with a.
     * Airports come first, then wps, then areas, each group walking nav_dbs in order. Each map
     * carries display strings and the "dbs", "Vid" and "Num" keys the pick handlers need.
     */
    private void put_Data_To_Adapter(String a) {
        HashMap<String, Object> m;
        list_Find.clear();
        // With no databases the list stays empty, and the adapter is still notified so the
        // dropdown clears.
        if (gps_Map.nav_dbs == null) {
            saList.notifyDataSetChanged();
            return;
        }
        // Derived from the saved option like GP_format, not from GP_format itself, so the hit rows
        // ignore format changes made with bt_Conv.
        int gps_f = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
        int id;
        Cursor cr;
        AP ap;
        WP p;

        for (id = 0; id < gps_Map.nav_dbs.size(); id++) {
            // Bound LIKE arguments match the prefix a on iD, Name or Town; for example, "UU"
            // becomes "UU%".
            cr = gps_Map.nav_dbs.get(id).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR " +
                    "Name LIKE ? OR Town LIKE ?", new String[]{a + "%", a + "%", a + "%"});
            // One AP and one GeoPoint are reused for every row. Only the strings and numbers
            // copied into the map are kept.
            ap = new AP();
            ap.GP = new GeoPoint(0., 0.);
            if (cr.moveToFirst()) {
                do {
                    ap.iD = cr.getString(1);
                    ap.Name = cr.getString(2);
                    ap.Town = cr.getString(3);
                    ap.Type = cr.getString(7);
                    ap.GP.setLatitude(cr.getDouble(4));
                    ap.GP.setLongitude(cr.getDouble(5));
                    m = new HashMap<>();
                    // The town is appended only when it differs from the name; for example, iD
                    // "UUEE", name "X" and town "X" give "UUEE X".
                    m.put("Zag", ap.iD + " " + ap.Name + (ap.Name.equals(ap.Town) ? "" : " " + ap.Town));
                    // Bearing and distance from the current map position. The bearing is adjusted
                    // by gps_Map.dM and overlayInfo.dA_2 and passed through F.to360, and the
                    // distance is passed through F.toS with the unit from F.getS.
                    m.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(ap.GP), "m", F.getS(getActivity()))));
                    // Starts with the kind label and, if present, the type in angle brackets. Then
                    // come the hemisphere letters with absolute values, so a latitude of -33.9
                    // becomes "S" followed by F.DegToStr(33.9, gps_f). The database file name
                    // follows in parentheses on a new line.
                    m.put("Inf", "" + getString(R.string.GPS_Vid_AP) +
                            ", " + (ap.Type.length() < 1 ? "" : ("<" + ap.Type + ">, ")) +
                            (ap.GP.getLatitude() < 0. ? "S" : "N") +
                            F.DegToStr(Math.abs(ap.GP.getLatitude()), gps_f) + " " +
                            (ap.GP.getLongitude() < 0. ? "W" : "E") +
                            F.DegToStr(Math.abs(ap.GP.getLongitude()), gps_f) + "\n(" +
                            new File(gps_Map.nav_dbs.get(id).getPath()).getName() + ")");

                    // Vid 0 marks an airport hit, and Num is the row's _id used by the pick
                    // handler's follow-up query.
                    m.put("dbs", id);
                    m.put("Vid", 0);
                    m.put("Num", cr.getInt(0));
                    m.put("name", ap.iD);
                    m.put("Lat", ap.GP.getLatitude());
                    m.put("Lon", ap.GP.getLongitude());
                    list_Find.add(m);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        for (id = 0; id < gps_Map.nav_dbs.size(); id++) {
            cr = gps_Map.nav_dbs.get(id).rawQuery("SELECT * FROM wps WHERE " +
                    "Name LIKE ? OR Sign LIKE ?", new String[]{a + "%", a + "%"});
            p = new WP();
            if (cr.moveToFirst()) {
                do {
                    // Rows whose usage column contains "LAND" in any case are skipped. In a
                    // do-while, continue still reaches cr.moveToNext(), so the loop goes on.
                    if (cr.getString(5).toUpperCase().contains("LAND")) continue;
                    p.Name = cr.getString(1);
                    p.Sign = cr.getString(2);
                    p.Freq = cr.getString(3);
                    p.Type = cr.getString(4);
                    p.Usage = cr.getString(5);
                    p.GP = new GeoPoint(cr.getDouble(6), cr.getDouble(7));
                    m = new HashMap<>();
                    if (p.Sign.isEmpty()) {
                        m.put("Zag", p.Name);
                    } else {
                        // The "name_RNT_to_PPM" option chooses the title layout. 1 gives
                        // name-sign, 2 sign only, 3 sign-name, anything else the name; for
                        // example, name "ALFA", sign "AL" and option 3 give "AL-ALFA".
                        switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                            default:
                                m.put("Zag", p.Name);
                                break;
                            case 1:
                                m.put("Zag", p.Name + "-" + p.Sign);
                                break;
                            case 2:
                                m.put("Zag", p.Sign);
                                break;
                            case 3:
                                m.put("Zag", p.Sign + "-" + p.Name);
                                break;
                        }
                    }
                    m.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(p.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(p.GP), "m", F.getS(getActivity()))));
                    // The empty sign, frequency and usage parts are left out of the info line, so
                    // no empty brackets appear.
                    m.put("Inf", "" + getString(R.string.GPS_Vid_WP) +
                            ", Name: " + p.Name + " <" + p.Type + ">, " +
                            (p.Sign.isEmpty() ? "" : ("[" + p.Sign + "], ")) +
                            (p.Freq.equals("") ? "" : ("[" + p.Freq + "], ")) +
                            (p.GP.getLatitude() < 0. ? "S" : "N") +
                            F.DegToStr(Math.abs(p.GP.getLatitude()), gps_f) + " " +
                            (p.GP.getLongitude() < 0. ? "W" : "E") +
                            F.DegToStr(Math.abs(p.GP.getLongitude()), gps_f) +
                            (p.Usage.equals("") ? "" : (", " + p.Usage)) +
                            "\n(" + new File(gps_Map.nav_dbs.get(id).getPath()).getName() + ")");

                    m.put("dbs", id);
                    // Vid 1 marks a wps hit.
                    m.put("Vid", 1);
                    m.put("Num", cr.getInt(0));
                    m.put("name", p.Name);
                    m.put("Lat", p.GP.getLatitude());
                    m.put("Lon", p.GP.getLongitude());
                    list_Find.add(m);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        for (id = 0; id < gps_Map.nav_dbs.size(); id++) {
            // Areas are matched on the Name prefix only.
            cr = gps_Map.nav_dbs.get(id).rawQuery("SELECT * FROM areas WHERE Name LIKE ?", new String[]{a + "%"});
            p = new WP();
            p.GP = new GeoPoint(0., 0.);
            if (cr.moveToFirst()) {
                do {
                    p.Name = cr.getString(1);
                    p.Type = cr.getString(2);
                    p.GP.setLatitude(cr.getDouble(4));
                    p.GP.setLongitude(cr.getDouble(5));
                    m = new HashMap<>();
                    m.put("Zag", "" + (p.Sign.isEmpty() ? "" : (p.Sign + " ")) + p.Name);
                    m.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(p.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(p.GP), "m", F.getS(getActivity()))));
                    m.put("Inf", "" + getString(R.string.GPS_Vid_Area) +
                            ", " + (p.Type.length() < 1 ? "" : ("<" + p.Type + ">, ")) +
                            (p.GP.getLatitude() < 0. ? "S" : "N") +
                            F.DegToStr(Math.abs(p.GP.getLatitude()), gps_f) + " " +
                            (p.GP.getLongitude() < 0. ? "W" : "E") +
                            F.DegToStr(Math.abs(p.GP.getLongitude()), gps_f) + "\n(" +
                            new File(gps_Map.nav_dbs.get(id).getPath()).getName() + ")");

                    m.put("dbs", id);
                    // Vid 2 marks an areas hit.
                    m.put("Vid", 2);
                    m.put("Num", cr.getInt(0));
                    m.put("name", p.Sign);
                    m.put("Lat", p.GP.getLatitude());
                    m.put("Lon", p.GP.getLongitude());
                    list_Find.add(m);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        // One notification after all three passes refreshes the dropdown with the complete list.
        saList.notifyDataSetChanged();
    }
}
