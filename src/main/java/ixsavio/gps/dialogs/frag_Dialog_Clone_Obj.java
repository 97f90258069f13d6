/*
 * Copies or moves one navigation object from one open database in gps_Map.nav_dbs to another that
 * the user picks from a list. The object can be an airport with its runway ends, a waypoint, an
 * area with its outline points, or an airway. The caller must first call init with a bundle that
 * holds "type", "dbs" and "id". onCreateDialog reads these from the static bundle, and if any is
 * absent or negative it shows only an error dialog. On Save the source rows are read into an
 * in-memory object and deleted unless the copy radio button is checked. The object is then handed
 * to load_Objects for the chosen database, and afterwards the map is redrawn and the near-objects
 * dialog's handler is messaged.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

public class frag_Dialog_Clone_Obj extends DialogFragment {

    /**
     * Static, so it keeps its value across new instances of this fragment until init replaces it.
     */
    static Bundle bun;

    ListView lv_DBS;
    RadioButton rb_Copy;

    /**
     * sel_pos is the target index into nav_dbs, type picks the object kind (0, 1, 2, or 8 and 9),
     * dbs is the source index into nav_dbs and id_obj is the source row's _id.
     */
    int sel_pos, type, dbs, id_obj;

    /**
     * Filled in the same order as nav_dbs, so a list position is also a nav_dbs index.
     */
    ArrayList<String> slNames = new ArrayList<>();

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_clone_obj, new LinearLayout(getActivity()), false);

        // Cleared so that a second call on the same instance does not list every database twice.
        slNames.clear();
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
            slNames.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());

        lv_DBS = (ListView) v.findViewById(R.id.lv_DBS);
        lv_DBS.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, slNames));

        lv_DBS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row is the only place the target is recorded.
                sel_pos = position;
                 }
        });

        rb_Copy = (RadioButton) v.findViewById(R.id.rb_Copy);

        // If init was never called, an empty bundle makes all three reads below return -1, which
        // leads to the error dialog.
        if (bun == null)
            bun = new Bundle();
        type = bun.getInt("type", -1);
        dbs = bun.getInt("dbs", -1);
        id_obj = bun.getInt("id", -1);

        // With no row selected a ListView reports -1 here, so pressing Save before tapping a
        // database ends in the error toast.
        sel_pos = lv_DBS.getSelectedItemPosition();

        // All three values must be zero or more for the clone dialog to be built.
        if (type > -1 && dbs > -1 && id_obj > -1) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getStringArray(R.array.list_Actions_WP)[9])
                    .setView(v)
                    .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Cursor cur = null;
                            // Returns before any query, so nothing is read or deleted when no
                            // target is chosen.
                            if (sel_pos < 0) {
                                myToast.make_Red(getActivity(), R.string.DB_clone_Error, Toast.LENGTH_LONG).show();
                                return;}
                            switch (type) {
                                case 0:
                                    // Columns are read by position, so this code depends on the
                                    // table's column order; column 0, the _id, is not read.
                                    cur = gps_Map.nav_dbs.get(dbs).rawQuery(
                                            "SELECT * FROM airports WHERE _id = " + id_obj, null);

                                    if (cur.moveToFirst()) {
                                        AP ap = new AP();
                                        // The point is created first because the two setters below
                                        // need an existing object.
                                        ap.GP = new GeoPoint(0d, 0d);

                                        ap.iD = cur.getString(1);
                                        ap.Name = cur.getString(2);
                                        ap.Town = cur.getString(3);
                                        ap.GP.setLatitude(cur.getDouble(4));
                                        ap.GP.setLongitude(cur.getDouble(5));
                                        ap.H = cur.getInt(6);
                                        ap.Type = cur.getString(7);
                                        ap.Usage = cur.getString(8);
                                        ap.Info = cur.getString(9);
                                        ap.Com = cur.getString(10);
                                        ap.UTC = cur.getString(11);
                                        ap.show = cur.getInt(12);

                                        Cursor cur1 = gps_Map.nav_dbs.get(dbs).rawQuery(
                                                "SELECT * FROM rwy_ends WHERE id_ap = " + id_obj, null);

                                        if (cur1.moveToFirst()) {
                                            do {
                                                // The cursor position is used as the slot in
                                                // ap.RWEs, so the first runway-end row fills slot 0,
                                                // the second slot 1, and so on; a slot is created
                                                // only if AP left it null.
                                                int ix = cur1.getPosition();
                                                if (ap.RWEs[ix] == null)
                                                    ap.RWEs[ix] = new RWE();

                                                ap.RWEs[ix].iD = cur1.getString(2);
                                                ap.RWEs[ix].GP = new GeoPoint(cur1.getDouble(3), cur1.getDouble(4));
                                                ap.RWEs[ix].H = cur1.getDouble(5);
                                                ap.RWEs[ix].L = cur1.getInt(6);
                                                ap.RWEs[ix].UNG = cur1.getString(7);
                                                ap.RWEs[ix].MK = cur1.getInt(8);
                                                ap.RWEs[ix].IK = cur1.getDouble(9);
                                                ap.RWEs[ix].dL = cur1.getInt(10);
                                                ap.RWEs[ix].Info = cur1.getString(11);
                                            }
                                            while (cur1.moveToNext());
                                        }

                                        // Closed here because the shared variable cur only covers
                                        // the main query, which is closed after the switch.
                                        cur1.close();

                                        // Deleting is safe at this point because every value is
                                        // already held in ap; an unchecked copy button means a
                                        // move.
                                        if (!rb_Copy.isChecked()) {
                                            gps_Map.nav_dbs.get(dbs).delete("airports", "_id = " + id_obj, null);
                                            // Runway ends are linked by id_ap, so they are removed
                                            // together with their airport.
                                            gps_Map.nav_dbs.get(dbs).delete("rwy_ends", "id_ap = " + id_obj, null);
                                                        }

                                        // The object is written to the database picked in the
                                        // list.
                                        load_Objects.add_AP_to_DB(gps_Map.nav_dbs.get(sel_pos), ap, -1L);
                                    }
                                    break;
                                case 1:
                                    WP wp = new WP();
                                    wp.GP = new GeoPoint(0d, 0d);

                                    cur = gps_Map.nav_dbs.get(dbs).rawQuery(
                                                "SELECT * FROM wps WHERE _id = " + id_obj, null);

                                    if (cur.moveToFirst()) {
                                        wp.Name = cur.getString(1);
                                        wp.Sign = cur.getString(2);
                                        wp.Freq = cur.getString(3);
                                        wp.Type = cur.getString(4);
                                        wp.Usage = cur.getString(5);
                                        // setCoords takes latitude first, then longitude, matching
                                        // columns 6 and 7.
                                        wp.GP.setCoords(cur.getDouble(6), cur.getDouble(7));
                                        wp.H = cur.getInt(8);
                                        wp.Info = cur.getString(9);
                                        wp.show = cur.getInt(10);

                                        if (!rb_Copy.isChecked())
                                            gps_Map.nav_dbs.get(dbs).delete("wps", "_id = " + id_obj, null);

                                        load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(sel_pos), wp, -1);
                                    }
                                    break;
                                case 2:
                                    cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = " + id_obj, null);

                                    if (cur.moveToFirst()) {
                                        AREA area = new AREA();
                                        area.GP = new GeoPoint(0d, 0d);

                                        area.Name = cur.getString(1);
                                        area.Type = cur.getString(2);
                                        area.Info = cur.getString(3);
                                        area.GP.setLatitude(cur.getDouble(4));
                                        area.GP.setLongitude(cur.getDouble(5));
                                        area.width = cur.getInt(6);
                                        area.color = cur.getInt(7);
                                        area.show = cur.getInt(8);

                                        Cursor cur1 = gps_Map.nav_dbs.get(dbs).rawQuery(
                                                "SELECT Lat, Lon FROM areas_points WHERE id_area = " + id_obj, null);
                                        // Points are collected in the order the query returns them
                                        // and then turned into the array that AREA holds.
                                        ArrayList<GeoPoint> aGP = new ArrayList<>();
                                        if (cur1.moveToFirst()) {
                                            do
                                                aGP.add(new GeoPoint(cur1.getDouble(0), cur1.getDouble(1)));
                                            while (cur1.moveToNext());
                                        }
                                        cur1.close();
                                        area.GPs = aGP.toArray(new GeoPoint[0]);

                                        if (!rb_Copy.isChecked()) {
                                            gps_Map.nav_dbs.get(dbs).delete("areas", "_id = " + id_obj, null);
                                            // Outline points are linked by id_area and are removed
                                            // together with the area.
                                            gps_Map.nav_dbs.get(dbs).delete("areas_points", "id_area = " + id_obj, null);
                                        }

                                        load_Objects.add_Area_to_DB(gps_Map.nav_dbs.get(sel_pos), area, -1L);
                                            }
                                    break;
                                // Types 8 and 9 are both treated as rows of the aws table.
                                case 8:
                                case 9:
                                    AW aw = new AW();
                                    cur = gps_Map.nav_dbs.get(dbs).rawQuery(
                                            "SELECT * FROM aws WHERE _id = " + id_obj, null);

                                    if (cur.moveToFirst()) {
                                        aw.Name = cur.getString(1);
                                        // A stored value of 2 marks a two-way airway; any other
                                        // value gives one-way.
                                        aw.way_2 = cur.getInt(2) == 2;
                                        aw.Usage = cur.getString(3);
                                        aw.Info = cur.getString(4);
                                        aw.P1 = cur.getString(5);
                                        aw.P2 = cur.getString(6);
                                        aw.GP1 = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
                                        aw.GP2 = new GeoPoint(cur.getDouble(9), cur.getDouble(10));
                                        aw.color = cur.getInt(11);
                                        aw.width = cur.getInt(12);
                                        aw.show = cur.getInt(13);

                                        if (!rb_Copy.isChecked())
                                            gps_Map.nav_dbs.get(dbs).delete("aws", "_id = " + id_obj, null);

                                        load_Objects.add_AW_to_DB(gps_Map.nav_dbs.get(sel_pos), aw, -1);
                                    }
                                    break;
                            }
                            // cur stays null only when type matches no case, for example 3, and
                            // then nothing is copied but the refresh below still runs.
                            if (cur != null)
                                cur.close();
                            ((gps_Map) getActivity()).mapView.invalidate();
                            // The handler is a static field of the other dialog and is null when
                            // that dialog is not open.
                            if (frag_Dialog_Near_Obj.handler != null)
                                frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                    }})
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                    }})
                    .create();
        } else {
            // Cannot be dismissed with back or by tapping outside, only with Cancel.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.f_Dialog_Back_Title)
                    .setMessage(R.string.GPS_Error_DB)
                    .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                    }})
                    .setCancelable(false)
                    .create();
        }

    }

    /**
     * Copies the caller's bundle into a fresh one; this must happen before the dialog is shown.
     */
    static void init(Bundle bundle) {
        bun = new Bundle();
        bun.putAll(bundle);
    }
}
