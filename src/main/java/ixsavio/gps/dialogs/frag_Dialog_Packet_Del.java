/*
 * Builds a dialog that deletes, in one batch, the navigation objects of one kind that match a
 * filter, from a database chosen among gps_Map.nav_dbs. The user picks a database, an object kind
 * (waypoints, airports, areas or AWs), a type, a usage and a name prefix, and put_Data_in_Type
 * refills the type and usage spinners whenever the kind changes. Pressing Delete builds a SELECT
 * from the filters, runs it to count the rows, and shows a confirmation with that count.
 * Confirming turns the same statement into a DELETE and runs it inside a transaction, first
 * removing runway ends or area points tied to each selected airport or area, then redraws the map.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * View references and query state live in package-private fields so that the listeners created in
 * onCreateDialog and the refill in put_Data_in_Type all work on the same objects.
 */
public class frag_Dialog_Packet_Del extends DialogFragment {
    Spinner sp_DB, sp_Type, sp_Obj;
    /**
     * Rows of the type spinner: each map has a "text" label and an "image" drawable id, and index
     * 0 is always the all-types row, so a spinner position is directly an index into this list.
     */
    ArrayList<Map<String, Object>> dataType;
    SimpleAdapter sa_type;

    Spinner sp_Usage;
    /**
     * Usage choices for the current kind; position 0 is always the all-usage label added by
     * put_Data_in_Type.
     */
    ArrayAdapter<String> a_usage;

    /**
     * Holds the SELECT built by the Delete button so the confirmation's positive button can
     * rewrite the same text into a DELETE.
     */
    String st_SQL;
    EditText et_Name;
    /**
     * Opened by the Delete button and closed by whichever confirmation button is pressed; the
     * airport and area branches read ids from it before deleting their rows.
     */
    Cursor cursor;
    Button bt_Del;

    /**
     * Drawable per waypoint type, matched by index to R.array.wp_Type; put_Data_in_Type loops over
     * this array's length, so the string array needs at least as many entries.
     */
    private final int[] type_wp_image = new int[] {
            R.drawable.fix, R.drawable.fix_nr,
            R.drawable.ndb, R.drawable.ndb_dme, R.drawable.vor, R.drawable.dme, R.drawable.vor_dme,
            R.drawable.oprs, R.drawable.oprm, R.drawable.rsbn,
            R.drawable.rnav, R.drawable.rnav_nr, R.drawable.wpt, R.drawable.twpt,
            R.drawable.tacan, R.drawable.vortac,
            R.drawable.obst, R.drawable.obst_lt,
            R.drawable.desant,
            R.drawable.target,
            R.drawable.town_s, R.drawable.town_m, R.drawable.town_l,
            R.drawable.user
    };
    /**
     * Airport type icons, paired by index with R.array.ap_Type in the same way.
     */
    private final int[] type_ap_image = new int[] {
            R.drawable.ap_civ, R.drawable.ap_mil, R.drawable.ap_civ_mil,
            R.drawable.ap_dos, R.drawable.ap_aon,
            R.drawable.ap_user
    };

    /**
     * Wires the spinners and the Delete button to the shared fields, then wraps the inflated
     * layout in a non-cancelable AlertDialog whose only own button closes it.
     */
    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
        // layout params resolve while the view itself goes to the AlertDialog, not to that parent.
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_packet_del, new LinearLayout(getActivity()), false);

        et_Name = v.findViewById(R.id.et_Name);

        sp_Usage = v.findViewById(R.id.sp_Usage);
        // Created before the object spinner's listener is registered, because put_Data_in_Type
        // clears and refills this adapter.
        a_usage = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // set text params
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Usage text is orange at size 20 both in the closed spinner and in its drop-down;
                // the database and object spinners repeat this with their own colours.
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(255, 128, 0));
                return tv;
            }
            @Override
            public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                // set text params
                TextView tv = (TextView) super.getDropDownView(position, cnvtView, prnt);
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(255, 128, 0));
                return tv;
            }
        };

        sp_Type = v.findViewById(R.id.sp_Type);
        dataType = new ArrayList<>();
        // Binds the "image" key to the ImageView and the "text" key to the TextView of each
        // item_pickfolder row.
        sa_type= new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder,
                new String[]{"image", "text"},
                new int[]{R.id.iv_item_pickfolder, R.id.tv_item_pickfolder}) {
            @Override
            public void setViewImage(ImageView v, int value) {
                super.setViewImage(v, value);
                // Area and AW rows store -1 as the image, so no resource is set for them here; the
                // white background is applied to every row.
                if (value > -1) v.setImageResource(value);
                v.setBackgroundColor(Color.WHITE);
            }
        };

        sp_DB = v.findViewById(R.id.sp_DB);
        ArrayAdapter<String> adapt_db = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // set text params
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(255, 128, 128));
                return tv;
            }
            @Override
            public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                // set text params
                TextView tv = (TextView) super.getDropDownView(position, cnvtView, prnt);
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(255, 128, 128));
                return tv;
            }
        };
        // Select DB
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            // Only the file name of each database path is shown; spinner positions line up with
            // nav_dbs indexes, which the Delete button relies on to pick the database.
            adapt_db.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());
        }
        sp_DB.setAdapter(adapt_db);

        sp_Obj = v.findViewById(R.id.sp_Obj);
        ArrayAdapter<String> adapt_obj = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // set text params
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(128, 255, 128));
                return tv;
            }
            @Override
            public View getDropDownView(int position, View cnvtView, @NonNull ViewGroup prnt) {
                // set text params
                TextView tv = (TextView) super.getDropDownView(position, cnvtView, prnt);
                tv.setTextSize(20);
                tv.setTextColor(Color.rgb(128, 255, 128));
                return tv;
            }
        };
        // Select Object
        String[] list_Otnosit = getResources().getStringArray(R.array.list_Otnosit_Obj);
        // Entry 3 of the object list is replaced with the st_AW string; index 3 is the AW kind in
        // the Delete switch and in put_Data_in_Type.
        list_Otnosit[3] = getString(R.string.st_AW);
        adapt_obj.addAll(list_Otnosit);
        sp_Obj.setAdapter(adapt_obj);
        // Changing the kind rebuilds the type and usage lists, and reattaching their adapters
        // returns both spinners to entry 0, so positions chosen for a previous kind do not carry
        // over as filters.
        sp_Obj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                put_Data_in_Type(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_Obj.setSelection(0);

        // define button "Delete"
        bt_Del = v.findViewById(R.id.bt_Del);
        bt_Del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected DB
                final int n_dbs = sp_DB.getSelectedItemPosition();
                // selected Object
                final int n_obj = sp_Obj.getSelectedItemPosition();
                // selected Type
                int n_type = sp_Type.getSelectedItemPosition();
                // selected Usage
                int n_usave = sp_Usage.getSelectedItemPosition();
                // prepare SQL to work
                String str = "";
                // Starts as the 14-character "SELECT * FROM "; each kind appends its table and an
                // optional WHERE clause built in str, with conditions joined by AND.
                st_SQL = "SELECT * FROM ";
                switch (n_obj) {
                    case 0:         // Waypoints
                        st_SQL += "wps ";
                        if (n_type > 0 || n_usave > 0 || et_Name.getText().length() > 0) {
                            st_SQL += "WHERE ";
                            // The typed text is a prefix match: doubling single quotes keeps it
                            // inside the literal, e.g. O'Ha becomes Name LIKE 'O''Ha%' .
                            if (et_Name.getText().length() > 0) str = "Name LIKE '" + et_Name.getText().toString().replace("'", "''") + "%' ";
                            if (n_type > 0) {
                                if (str.length() > 0) str += "AND ";
                                // Type position n selects dataType entry n, whose label text is
                                // compared with LIKE; position 0 is the all-types row and adds no
                                // condition.
                                str += "Type LIKE '" + dataType.get(n_type).get("text") + "' ";
                            }
                            if (n_usave > 0) {
                                if (str.length() > 0) str += "AND ";
                                // The usage label at the chosen position is compared as is, with
                                // no wildcard.
                                str += "Usage LIKE '" + a_usage.getItem(n_usave) + "'";
                            }
                            st_SQL += str;
                        }
                        break;
                    case 1:         // Airports
                        st_SQL += "airports ";
                        // For airports a usage condition is added only from position 2 on, so
                        // positions 0 and 1 add no usage filter; the name prefix is matched
                        // against iD instead of Name.
                        if (n_type > 0 || n_usave > 1 || et_Name.getText().length() > 0) {
                            st_SQL += "WHERE ";
                            // text
                            if (et_Name.getText().length() > 0) str = "iD LIKE '" + et_Name.getText().toString().replace("'", "''") + "%' ";
                            // by TYPE
                            if (n_type > 0) {
                                if (str.length() > 0) str += "AND ";
                                // Airport types are fixed strings chosen by position, not the
                                // displayed ap_Type labels; type position 1 with name EG gives
                                // WHERE iD LIKE 'EG%' AND Type LIKE 'Civil' .
                                if (n_type == 1) str += "Type LIKE 'Civil' ";
                                if (n_type == 2) str += "Type LIKE 'Military' ";
                                if (n_type == 3) str += "Type LIKE 'CivMil' ";
                                if (n_type == 4) str += "Type LIKE 'DOS' ";
                                if (n_type == 5) str += "Type LIKE 'AON' ";
                                if (n_type == 6) str += "Type LIKE 'User' ";
                            }
                            // by USAGE
                            if (n_usave > 1) {
                                if (str.length() > 0) str += "AND ";
                                if (n_usave == 2) str += "Usage LIKE 'Helicopter'";
                                if (n_usave == 3) str += "Usage LIKE 'Seabase'";
                            }
                            // for all modes
                            st_SQL += str;
                        }
                        break;
                    case 2:         // Areas
                        st_SQL += "areas ";
                        if (n_type > 0 || n_usave > 0 || et_Name.getText().length() > 0) {
                            st_SQL += "WHERE ";
                            if (et_Name.getText().length() > 0) str = "Name LIKE '" + et_Name.getText().toString().replace("'", "''") + "%' ";
                            if (n_type > 0) {
                                if (str.length() > 0) str += "AND ";
                                // Area types match by prefix through a trailing %, chosen by
                                // positions 1 to 11 rather than by the R.array.Area label text.
                                if (n_type == 1) str += "Type LIKE 'FIR%'";
                                if (n_type == 2) str += "Type LIKE 'FVR%'";
                                if (n_type == 3) str += "Type LIKE 'Proh%'";
                                if (n_type == 4) str += "Type LIKE 'Dan%'";
                                if (n_type == 5) str += "Type LIKE 'Res%'";
                                if (n_type == 6) str += "Type LIKE 'Mil%'";
                                if (n_type == 7) str += "Type LIKE 'CTR%'";
                                if (n_type == 8) str += "Type LIKE 'CTA%'";
                                if (n_type == 9) str += "Type LIKE 'TMA%'";
                                if (n_type == 10) str += "Type LIKE 'UnK%'";
                                if (n_type == 11) str += "Type LIKE 'Us%'";
                            }
                            st_SQL += str;
                        }
                        break;
                    case 3:         // AWs
                        st_SQL += "aws ";
                        // AWs have only the all-types row, so only name and usage can narrow the
                        // selection.
                        if (n_usave > 0 || et_Name.getText().length() > 0) {
                            st_SQL += "WHERE ";
                            if (et_Name.getText().length() > 0) str = "Name LIKE '" + et_Name.getText().toString().replace("'", "''") + "%' ";
                            if (n_usave > 0) {
                                if (str.length() > 0) str += "AND ";
                                str += "Usage LIKE '" + a_usage.getItem(n_usave) + "'";
                            }
                            st_SQL += str;
                        }
                        break;
                }
                // validate SQL
                if (st_SQL.length() < 15) {
                    // With no matching kind, such as INVALID_POSITION when nothing is selected,
                    // st_SQL stays at 14 characters and no query runs; any table name makes it at
                    // least 18, e.g. "SELECT * FROM wps ".
                    return;
                }
                // Get CURSOR
                cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery(st_SQL, null);
                // confirm of deletion
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.f_Dialog_Back_Title)
                        .setIcon(android.R.drawable.ic_delete)
                        .setMessage(getString(R.string.from_BD) + " "
                                + new File(gps_Map.nav_dbs.get(n_dbs).getPath()).getName() + "\n"
                                + getString(R.string.st_Will_Obj_Del) + " " + cursor.getCount())
                        .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
                            // Replacing "SELECT *" with "DELETE" keeps the same FROM and WHERE, so
                            // the rows counted in the message are the ones targeted: SELECT * FROM
                            // aws WHERE Name LIKE 'A%' becomes DELETE FROM aws WHERE Name LIKE
                            // 'A%' .
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // make SQL to DELETE
                                st_SQL = st_SQL.replace("SELECT *", "DELETE");
                                // begin DELETE
                                switch (n_obj) {
                                    // Waypoints and AWs have no dependent rows handled here, so a
                                    // single DELETE inside a transaction is enough.
                                    case 0:         // Waypoints
                                    case 3:         // AWs
                                        // make DATABASE to TRANSACTION
                                        gps_Map.nav_dbs.get(n_dbs).beginTransaction();
                                        // The statements commit only because
                                        // setTransactionSuccessful is called before
                                        // endTransaction.
                                        gps_Map.nav_dbs.get(n_dbs).execSQL(st_SQL);
                                        gps_Map.nav_dbs.get(n_dbs).setTransactionSuccessful();
                                        gps_Map.nav_dbs.get(n_dbs).endTransaction();
                                        // The cursor is released and the map view redrawn so
                                        // deleted objects disappear; the cast requires the host
                                        // activity to be gps_Map.
                                        cursor.close();
                                        ((gps_Map) getActivity()).mapView.invalidate();
                                        break;
                                    case 1:         // Airports
                                        // make DATABASE to TRANSACTION
                                        gps_Map.nav_dbs.get(n_dbs).beginTransaction();
                                        // delete first rwys
                                        if (cursor.moveToFirst()) {
                                            // Runway ends are removed first for every selected
                                            // airport, using the value in column 0 of each row as
                                            // id_ap, while the cursor still lists those airports;
                                            // the airport DELETE follows in the same transaction.
                                            do {
                                                gps_Map.nav_dbs.get(n_dbs).delete("rwy_ends", "id_ap = "
                                                        + cursor.getInt(0), null);
                                            } while (cursor.moveToNext());
                                        }
                                        // delete AP or VPP
                                        gps_Map.nav_dbs.get(n_dbs).execSQL(st_SQL);
                                        gps_Map.nav_dbs.get(n_dbs).setTransactionSuccessful();
                                        gps_Map.nav_dbs.get(n_dbs).endTransaction();
                                        cursor.close();
                                        ((gps_Map) getActivity()).mapView.invalidate();
                                        break;
                                    case 2:         // Areas
                                        // make DATABASE to TRANSACTION
                                        gps_Map.nav_dbs.get(n_dbs).beginTransaction();
                                        // delete first area points
                                        if (cursor.moveToFirst()) {
                                            do {
                                                // Same order for areas: points whose id_area equals
                                                // column 0 of each selected area go before the areas
                                                // themselves.
                                                gps_Map.nav_dbs.get(n_dbs).delete("areas_points", "id_area = "
                                                        + cursor.getInt(0), null);
                                            } while (cursor.moveToNext());
                                        }
                                        // delete areas
                                        gps_Map.nav_dbs.get(n_dbs).execSQL(st_SQL);
                                        gps_Map.nav_dbs.get(n_dbs).setTransactionSuccessful();
                                        gps_Map.nav_dbs.get(n_dbs).endTransaction();
                                        cursor.close();
                                        ((gps_Map) getActivity()).mapView.invalidate();
                                        break;
                                    // An unknown kind deletes nothing but still releases the
                                    // cursor and redraws.
                                    default:
                                        cursor.close();
                                        ((gps_Map) getActivity()).mapView.invalidate();
                                }
                            }
                        })
                        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling only releases the counting cursor; the database was
                                // not changed.
                                cursor.close();
                                dialog.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        // fill Type
        put_Data_in_Type(sp_Type.getSelectedItemPosition());

        // return new alert dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_packet_Del_Obj)
                .setView(v)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Close dismisses the whole dialog without deleting anything.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    // fill Type
    void put_Data_in_Type(int n_pos) {
        // Rebuilds the type rows and usage labels for kind n_pos, 0 waypoints, 1 airports, 2
        // areas, 3 AWs, each list starting with an all entry; any other value, such as -1 from a
        // spinner without an adapter, leaves only the all-usage label and an empty type list.
        dataType.clear();
        a_usage.clear();
        a_usage.add(getString(R.string.st_All_Usage));
        final String st_Type = "text";
        final String st_Image = "image";
        Map<String, Object> dataTypeMap = new HashMap<>();

        switch (n_pos) {
            // Waypoints: label i of wp_Type pairs with icon i of type_wp_image, after the
            // all-types row that uses the system delete icon.
            case 0:
                dataTypeMap.put(st_Type, getString(R.string.st_All_Type));
                dataTypeMap.put(st_Image, android.R.drawable.ic_delete);
                dataType.add(dataTypeMap);
                for (int i = 0; i < type_wp_image.length; i++) {
                    dataTypeMap = new HashMap<>();
                    dataTypeMap.put(st_Type, getResources().getStringArray(R.array.wp_Type)[i]);
                    dataTypeMap.put(st_Image, type_wp_image[i]);
                    dataType.add(dataTypeMap);
                }
                a_usage.addAll(getResources().getStringArray(R.array.wp_Usage));
                break;
            case 1:
                dataTypeMap.put(st_Type, getString(R.string.st_All_Type));
                dataTypeMap.put(st_Image, android.R.drawable.ic_delete);
                dataType.add(dataTypeMap);
                for (int i = 0; i < type_ap_image.length; i++) {
                    dataTypeMap = new HashMap<>();
                    dataTypeMap.put(st_Type, getResources().getStringArray(R.array.ap_Type)[i]);
                    dataTypeMap.put(st_Image, type_ap_image[i]);
                    dataType.add(dataTypeMap);
                }
                a_usage.addAll(getResources().getStringArray(R.array.ap_Usage));
                break;
            // Areas get labels only, with -1 images so setViewImage sets no icon; no usage labels
            // are added, so the usage spinner offers only the all entry.
            case 2:
                dataTypeMap.put(st_Type, getString(R.string.st_All_Type));
                dataTypeMap.put(st_Image, -1);
                dataType.add(dataTypeMap);
                String[] list = getResources().getStringArray(R.array.Area);
                for (String aList : list) {
                    dataTypeMap = new HashMap<>();
                    dataTypeMap.put(st_Type, aList);
                    dataTypeMap.put(st_Image, -1);
                    dataType.add(dataTypeMap);
                }
                break;
            // AWs offer only the all-types row, matching the Delete branch that ignores type for
            // this kind.
            case 3:
                dataTypeMap.put(st_Type, getString(R.string.st_All_Type));
                dataTypeMap.put(st_Image, -1);
                dataType.add(dataTypeMap);
                a_usage.addAll(getResources().getStringArray(R.array.aw_Usage));
                break;
        }

        // Setting the adapters after notifying attaches them on the first call and, on later
        // calls, resets both spinners to their first row.
        sa_type.notifyDataSetChanged();
        a_usage.notifyDataSetChanged();
        sp_Type.setAdapter(sa_type);
        sp_Usage.setAdapter(a_usage);
    }
}
