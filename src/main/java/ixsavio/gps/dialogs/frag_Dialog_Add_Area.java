/*
 * Builds the dialog that creates a polygon area, or edits one stored in the areas table of a
 * chosen database, and writes it back through load_Objects.add_Area_to_DB. Callers first pass a
 * Bundle to init, from which the keys dbs, id, Lat and Lon are read. onCreateDialog then fills the
 * fields from saved state, from the database row, or from that Bundle. Vertices are kept in the
 * static al_GPs list and mirrored into the point spinner by put_Data_to_GPs, which h_Data_to_GPs
 * can also trigger. On save, the fields, spinners and vertices become an AREA, and the touched map
 * points are cleared.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

// Диалог добавления/изменения локальных полигонов
public class frag_Dialog_Add_Area extends DialogFragment implements View.OnClickListener {
    /**
     * Copy of the arguments given to init, kept static so it is still there when onCreateDialog
     * runs. onSaveInstanceState writes it back into the saved state.
     */
    static Bundle bun;
    EditText etName, etLat, etLon, etW, etInfo;
    TextView tv_color;
    /**
     * Index into gps_Map.nav_dbs of the target database. The database spinner listener updates it,
     * and it is used for the row query and the final write.
     */
    int dbs;
    Button bt_color;
    /**
     * Static so that code outside this instance can post any message to refresh the point spinner.
     * Each onCreateDialog replaces it.
     */
    static Handler h_Data_to_GPs;
    Spinner sp_dbs, sp_show, sp_line, sp_type, sp_GPs;
    /**
     * Static so that frag_Dialog_Add_GP can edit the same list. It is cleared when the dialog is
     * first created, so points survive rotation only as long as the process lives.
     */
    static ArrayList<GeoPoint> al_GPs=new ArrayList<>();        // массив доп. точек полигона
    static ArrayAdapter<String> a_GPs;                          // массив доп. точек для Spinner
    static ArrayAdapter<String> a_dbs;                          // массив имен БД для Spinner
    /**
     * id_area is the _id of the row being edited, or -1 for a new area. GP_format picks how
     * F.DegToStr prints coordinates. It is the lpGP option plus one, so it also works as a 1-based
     * index into the GP_opt strings.
     */
    int id_area, color=0xFF484848, GP_format;
    /**
     * Must be called before the dialog is shown. The entries are copied into a fresh Bundle.
     */
    static public void init(Bundle bundle) {
        bun=new Bundle();
        bun.putAll(bundle);
    }
    @NonNull @Override public Dialog onCreateDialog(Bundle b) {
        View v=getActivity().getLayoutInflater().inflate(R.layout.dialog_add_area, new LinearLayout(getActivity()), false);
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
        etName=(EditText)v.findViewById(R.id.et_Name);
        etLat=(EditText)v.findViewById(R.id.et_Lat);
        etLon=(EditText) v.findViewById(R.id.et_Lon);
        etW=(EditText) v.findViewById(R.id.et_W);
        etInfo=(EditText) v.findViewById(R.id.et_Info);
        // A non-empty saved state means the dialog is being recreated. That state replaces bun and
        // restores the typed text and colour, and later steps avoid overwriting them.
        if(b!=null && b.size()>0){
            bun=new Bundle(); bun.putAll(b);
            etName.setText(bun.getString("etName", ""));
            etLat.setText(bun.getString("etLat", ""));
            etLon.setText(bun.getString("etLon", ""));
            etW.setText(bun.getString("etW", ""));
            etInfo.setText(bun.getString("etInfo", ""));
            color=bun.getInt("color", 0xFF484848);
        }
        sp_dbs=(Spinner)v.findViewById(R.id.sp_NameDB);
        a_dbs=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item){
            @NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22);
                return view;
            }
            @Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22);
                return view;
            }
        };
        // One entry per open database, showing only its file name, so spinner positions match
        // nav_dbs indexes.
        for(int p=0; p<gps_Map.nav_dbs.size();p++){
            a_dbs.add(new File(gps_Map.nav_dbs.get(p).getPath()).getName());
        }
        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) { dbs=pos;}
            @Override public void onNothingSelected(AdapterView<?> arg0) {}
        });
        sp_show=(Spinner) v.findViewById(R.id.sp_Show);
        sp_line=(Spinner) v.findViewById(R.id.sp_Line);
        sp_type =(Spinner) v.findViewById(R.id.sp_Type);

        a_GPs=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(18);
                tv.setTextColor(Color.WHITE);
                return view;
            }
            @Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(18);
                return view;
            }
        };
        sp_GPs=(Spinner) v.findViewById(R.id.sp_GPs);
        sp_GPs.setAdapter(a_GPs);
        Button bt_gp_add=(Button)v.findViewById(R.id.bt_gp_Add);
        bt_gp_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Add passes -1 as the second argument, while Edit below passes the selected
                // position twice. Both pass the current selection as the first argument.
                frag_Dialog_Add_GP.init(sp_GPs.getSelectedItemPosition(), -1);
                new frag_Dialog_Add_GP().show(getFragmentManager(), "frag_Dialog_Add_GP");
            }
        });
        bt_gp_add=(Button)v.findViewById(R.id.bt_gp_Edit);
        bt_gp_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                frag_Dialog_Add_GP.init(sp_GPs.getSelectedItemPosition(), sp_GPs.getSelectedItemPosition());
                new frag_Dialog_Add_GP().show(getFragmentManager(), "frag_Dialog_Add_GP");
            }
        });
        bt_gp_add=(Button)v.findViewById(R.id.bt_gp_Del);
        bt_gp_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // No selection (-1) means there is nothing to delete. After the removal, the
                // spinner is rebuilt and the last point is selected.
                if(sp_GPs.getSelectedItemPosition()<0) return;
                al_GPs.remove(sp_GPs.getSelectedItemPosition());
                put_Data_to_GPs();
            }
        });
        bt_gp_add=(Button)v.findViewById(R.id.bt_gp_Zam);
        bt_gp_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Appends a copy of the first point, which closes the ring: A,B,C becomes A,B,C,A.
                // Does nothing on an empty list.
                if(al_GPs.size()<1) return;
                al_GPs.add(new GeoPoint(al_GPs.get(0)));
                put_Data_to_GPs();
            }
        });


        tv_color=(TextView)v.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);
        bt_color=(Button)v.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

        Button btFormat = (Button) v.findViewById(R.id.bt_Convert_GP);
        btFormat.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        btFormat.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Cycles the display format 1, 2, 5, 1: a value of 3 becomes 5, and 6 wraps to 1.
                // Both coordinate fields are then parsed and printed again in the new format, with
                // empty fields treated as 0.
                GP_format++;
                if(GP_format == 3) GP_format=5;
                if(GP_format==6) GP_format=1;
                ((Button)view).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
                if (etLat.getText().length() < 1) etLat.setText("0");
                if (etLon.getText().length() < 1) etLon.setText("0");
                etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
            }
        });

        // Only a fresh dialog drops points left from an earlier one. A recreated dialog keeps the
        // static list.
        if(b==null || b.size()<1) al_GPs.clear();
        dbs=bun.getInt("dbs", 0);
        id_area=bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);
        h_Data_to_GPs=new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                put_Data_to_GPs();
                return false;
            }
        });
        AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
        if(id_area<0){
            build.setTitle(R.string.GPS_Add_Area_Dialog_Title);
            // A new area starts at the Lat/Lon given to init, unless restored text is already
            // there.
            if(b==null || b.size()<1) etLat.setText(F.DegToStr(bun.getDouble("Lat", 0),GP_format, false));
            if(b==null || b.size()<1) etLon.setText(F.DegToStr(bun.getDouble("Lon", 0),GP_format, false));
        }else{
            build.setTitle(R.string.GPS_Edit_Area_Dialog_Title);
            // Columns are read by index: 0 _id, 1 name, 2 type, 3 info, 4 and 5 lat/lon stored as
            // text, 6 width, 7 colour, 8 show code.
            Cursor cur=gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = "+id_area,null);
            if(cur.moveToFirst()){
                // Once a row is loaded, its database cannot be changed.
                sp_dbs.setEnabled(false);
                etName.setText(cur.getString(1));
                if(etLat.getText().length()<1) etLat.setText(F.DegToStr(Double.parseDouble(cur.getString(4)),GP_format, false));
                if(etLon.getText().length()<1) etLon.setText(F.DegToStr(Double.parseDouble(cur.getString(5)),GP_format, false));
                etW.setText(cur.getString(6));
                etInfo.setText(cur.getString(3));
                color=cur.getInt(7);
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
                sp_type.setSelection(0);
                // Prefix checks run in order, so a later match wins. These prefixes mirror the
                // Type strings written on save, e.g. "PR" for Prohibited at index 2.
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("FVR")) sp_type.setSelection(1);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("PR")) sp_type.setSelection(2);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("DA")) sp_type.setSelection(3);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("RE")) sp_type.setSelection(4);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("MIL")) sp_type.setSelection(5);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("CTR")) sp_type.setSelection(6);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("CTA")) sp_type.setSelection(7);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("TMA")) sp_type.setSelection(8);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("UN")) sp_type.setSelection(9);
                if(cur.getString(2).toUpperCase(Locale.getDefault()).startsWith("US")) sp_type.setSelection(10);
                sp_show.setSelection(cur.getInt(8)%10); sp_line.setSelection(cur.getInt(8)/10);
                Cursor cr=gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Lat, Lon FROM areas_points WHERE id_area = "+cur.getString(0),null);
                // Points are read from areas_points only when the list is empty, so vertices
                // edited before a recreation are not replaced.
                if(al_GPs.size()<1 && cr.moveToFirst()){
                    do{
                        al_GPs.add(new GeoPoint(cr.getDouble(0), cr.getDouble(1)));
                    }while (cr.moveToNext());
                }
                cr.close();
            }else id_area=-1;
            cur.close();
        }
        // When two or more points have been touched on the map and no points exist yet, those
        // points seed the polygon.
        if(gps_Map.touch_RWEs.size()>1 && al_GPs.size()<1){
            for (RWE rwe : gps_Map.touch_RWEs) al_GPs.add(rwe.GP);
        }

        if(al_GPs.size()>0) put_Data_to_GPs();

        build.setView(v);
        final DialogInterface.OnClickListener save=new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialo, int i) {
                // A name and at least one point are required. Returning here keeps the dialog
                // open, because F.keepOpen below leaves the dismiss to a save.
                if(etName.getText().length()<1 || al_GPs.size()<1){
                    myToast.make_Red(getActivity(), R.string.err_Create_Area, Toast.LENGTH_LONG).show();
                    return;
                }
                // Remembers the chosen database's path in the preferences.
                IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(sp_dbs.getSelectedItemPosition()).getPath()).apply();
                AREA area=new AREA();
                area.GPs=al_GPs.toArray(new GeoPoint[0]);
                // An explicit centre comes from the Lat/Lon fields. Otherwise the centre is the
                // mean of all vertices except the last.
                if(etLat.getText().length()>=1 && etLon.getText().length()>=1) {
                    double Lat = F.parseDeg(etLat.getText().toString());
                    double Lon = F.parseDeg(etLon.getText().toString());
                    area.GP = new GeoPoint(Lat, Lon);
                }else{
                    // центр по всем точкам, кроме последней
                    double Lat=0.0, Lon=0.0; int n=area.GPs.length-1;
                    // With A,B,C,A, n is 3, so the closing copy of A is not counted twice.
                    for(int p=0; p<n;p++){
                        Lat+=area.GPs[p].getLatitude(); Lon+=area.GPs[p].getLongitude();
                    }
                    Lat/=n; Lon/=n;
                    area.GP = new GeoPoint(Lat, Lon);
                }
                area.Name=etName.getText().toString();
                area.Info=etInfo.getText().toString();
                // An empty width defaults to 7.
                if(etW.getText().length()<1) area.width=7; else area.width=Integer.parseInt(etW.getText().toString());
                area.color=color;
                area.show=sp_line.getSelectedItemPosition()*10+sp_show.getSelectedItemPosition();

                // Each spinner position maps to one stored Type string. FIR-UIR at position 0 is
                // also what loading falls back to when no prefix matches.
                if(sp_type.getSelectedItemPosition()==0) area.Type="FIR-UIR";
                if(sp_type.getSelectedItemPosition()==1) area.Type="FVR";
                if(sp_type.getSelectedItemPosition()==2) area.Type="Prohibited";
                if(sp_type.getSelectedItemPosition()==3) area.Type="Danger";
                if(sp_type.getSelectedItemPosition()==4) area.Type="Restricted";
                if(sp_type.getSelectedItemPosition()==5) area.Type="Military";
                if(sp_type.getSelectedItemPosition()==6) area.Type="CTR";
                if(sp_type.getSelectedItemPosition()==7) area.Type="CTA";
                if(sp_type.getSelectedItemPosition()==8) area.Type="TMA";
                if(sp_type.getSelectedItemPosition()==9) area.Type="UnKnow";
                if(sp_type.getSelectedItemPosition()==10) area.Type="User";

                // Passing id_area of -1 marks a new area; any other value targets the existing
                // row.
                load_Objects.add_Area_to_DB(gps_Map.nav_dbs.get(dbs), area, id_area);
                // This save consumes the touched points, so they are cleared and cannot seed the
                // next dialog. The map is then redrawn, and the nearby-objects dialog is told to
                // refresh if its handler is set.
                gps_Map.touch_RWEs.clear();
                ((gps_Map)getActivity()).mapView.invalidate();
                if(frag_Dialog_Near_Obj.handler!=null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                dialo.dismiss();
            }
        };
        build.setPositiveButton(R.string.st_Save, save);
        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        build.setCancelable(false);
        return F.keepOpen(build.create(), save);
    }

    /**
     * Saves bun plus the current text and colour, and onCreateDialog treats this non-empty Bundle
     * as a recreation. Points are not saved here; they stay in the static list.
     */
    @Override public void onSaveInstanceState(Bundle sic) {
        super.onSaveInstanceState(sic);
        sic.putAll(bun);
        sic.putString("etName", etName.getText().toString());
        sic.putString("etLat", etLat.getText().toString());
        sic.putString("etLon", etLon.getText().toString());
        sic.putString("etW", etW.getText().toString());
        sic.putString("etInfo", etInfo.getText().toString());
        sic.putInt("color", color);
    }

    /**
     * Handles taps on both the colour label and the colour button. The picker shows an alpha
     * slider, and each change updates the swatch and the hex label, so 0xFF484848 shows as
     * #FF484848.
     */
    @Override public void onClick(View v) {
        ColorPickerDialog cp=new ColorPickerDialog(v.getContext(), color);
        cp.setAlphaSliderVisible(true);
        cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override public void onColorChanged(int col) {
                color=col;
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
            }
        });
        cp.show();
    }

    /**
     * Rebuilds the spinner labels from al_GPs, numbered from 1 and with coordinates in the current
     * GP_format, so the first point reads "1: " plus its coordinates. It then selects the last
     * point so a newly added one is shown.
     */
    void put_Data_to_GPs(){
        a_GPs.clear();
        for(int p=0; p<al_GPs.size(); p++) a_GPs.add((p+1)+": "+F.GeoPointToStr(al_GPs.get(p),GP_format));
        a_GPs.notifyDataSetChanged();
        sp_GPs.setSelection(al_GPs.size()-1);
    }
}
