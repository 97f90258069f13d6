/*
 * A dialog for adding, editing or deleting one label on the route point held in the static fields
 * of frag_Dialog_Add_PPM. Callers set the label index and the delete-button flag through init
 * before showing it, because onCreateDialog reads both from static fields. A label's place is
 * either a pair of coordinates or a distance typed in the user's unit and stored in meters. Saving
 * or deleting changes ppm.labels; on the gps_Map screen it then writes the point back into the
 * route, calls set_LZP and redraws the map. The static handler lets another screen fill in the
 * coordinates and name while the dialog is open.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.LABEL;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Add_Label extends DialogFragment implements View.OnClickListener {

    /**
     * Replaced each time onCreateDialog runs, so it always points at the fields of the newest
     * dialog.
     */
    public static Handler handler;
    /**
     * Index into ppm.labels of the label being edited; a negative value means a new label is
     * appended on save.
     */
    static int pos;
    /**
     * When true the dialog gets a neutral button that removes the label at pos.
     */
    static boolean bt_del;
    Spinner sp_Type;
    TextView tv_D;
    EditText et_D;
    EditText et_Text_1;
    EditText et_Text_2;
    EditText et_Lat;
    EditText et_Lon;
    RadioButton rb_Pered, rb_Posle;
    Button bt_Find, bt_Clear;
    Switch sw_D_Time;

    /**
     * Must be called before show(), since the values are static and shared by every instance.
     */
    public static void init(int pos, boolean bt_del){
        frag_Dialog_Add_Label.pos = pos;
        frag_Dialog_Add_Label.bt_del = bt_del;
    }
    // создаем диалог метки
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView is passed only so the root gets layout params; with attachToRoot false it
        // is not added to it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_label, new ScrollView(getActivity()), false);

        sp_Type = (Spinner) v.findViewById(R.id.sp_Type);
        String[] values = getResources().getStringArray(R.array.PPM_Label);
        // Both overrides build rows with super.getView, so the closed spinner and its drop-down
        // list use the same row layout with the same color, only at text sizes 18 and 22.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(18);
                tv.setTextColor(0xffffa0a0);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(22);
                tv.setTextColor(0xffffa0a0);
                return v;
            }
        };
        sp_Type.setAdapter(adapter);

        tv_D = (TextView) v.findViewById(R.id.tv_D);
        // The caption ends with the current distance unit from F.getS, so the typed distance is
        // read in that unit.
        tv_D.setText(getString(R.string.GPS_Label_Dist).concat(", ").concat(F.getS(getActivity())));
        et_D = (EditText) v.findViewById(R.id.et_D);
        et_Text_1 = (EditText) v.findViewById(R.id.et_Text_1);
        et_Text_2 = (EditText) v.findViewById(R.id.et_Text_2);
        et_Lat = (EditText) v.findViewById(R.id.et_Lat);
        et_Lon = (EditText) v.findViewById(R.id.et_Lon);
        rb_Posle = (RadioButton) v.findViewById(R.id.rb_Posle);
        rb_Pered = (RadioButton) v.findViewById(R.id.rb_Pered);
        sw_D_Time = (Switch) v.findViewById(R.id.sw_D_Time);

        // When editing, a label with coordinates fills the latitude and longitude fields, and one
        // without fills the distance converted from meters to the user's unit; the coordinate
        // format is the "lpGP" option plus one.
        if (pos>=0){
            if (frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP!=null) {
                et_Lat.setText(F.DegToStr(frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP.getLatitude(),
                        Integer.parseInt(IxsaVio.Options.getString("lpGP","0")) + 1, false));
                et_Lon.setText(F.DegToStr(frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP.getLongitude(),
                        Integer.parseInt(IxsaVio.Options.getString("lpGP","0")) + 1, false));
            } else
                et_D.setText(String.valueOf(F.toS(frag_Dialog_Add_PPM.ppm.labels.get(pos).D,"m", F.getS(getActivity()))));
            et_Text_1.setText(frag_Dialog_Add_PPM.ppm.labels.get(pos).Text_1);
            et_Text_2.setText(frag_Dialog_Add_PPM.ppm.labels.get(pos).Text_2);
            // Only the "before" button is set here; otherwise the radio buttons keep their state
            // from the layout.
            if (!frag_Dialog_Add_PPM.ppm.labels.get(pos).posle_PPM) rb_Pered.setChecked(true);
            sw_D_Time.setChecked(frag_Dialog_Add_PPM.ppm.labels.get(pos).show_D_Time);
            sp_Type.setSelection(frag_Dialog_Add_PPM.ppm.labels.get(pos).Type);
        }else{
            sp_Type.setSelection(0);
        }

        // The first point allows no "before" label, and the last point or a negative num_ppm
        // allows no "after" label. On a one-point route both checks run: the second leaves
        // "before" checked and both buttons disabled.
        if (frag_Dialog_Add_PPM.num_ppm==0) {
            rb_Posle.setChecked(true);
            rb_Pered.setEnabled(false);
        }
        if (frag_Dialog_Add_PPM.num_ppm==frag_Dialog_Add_PPM.route.ppms.size()-1 ||
                frag_Dialog_Add_PPM.num_ppm<0) {
            rb_Pered.setChecked(true);
            rb_Posle.setEnabled(false);
        }

        bt_Find = (Button) v.findViewById(R.id.bt_Find);
        bt_Find.setOnClickListener(this);
        bt_Clear = (Button) v.findViewById(R.id.bt_Clear);
        bt_Clear.setOnClickListener(this);
        // The title numbers labels from one: pos 2 shows №3.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(frag_Dialog_Add_PPM.ppm.Name + ": " + getString(R.string.GPS_tl_Label) + " №" + (pos+1))
                .setView(v)
        // кнока "Установить"
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A label needs a distance or both coordinates: with no distance, a
                        // latitude and an empty longitude give the error toast. The return only
                        // skips saving; the dialog still closes as the button is pressed.
                        if (et_D.getText().length()<1
                                && (et_Lat.getText().length()<1 | et_Lon.getText().length()<1)){
                            myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LABEL l = new LABEL();
                        l.Type = sp_Type.getSelectedItemPosition();
                        l.Text_1 = et_Text_1.getText().toString();
                        l.Text_2 = et_Text_2.getText().toString();
                        // When both coordinates are filled they win and D is not set, even if a
                        // distance was typed.
                        if (et_Lat.getText().length()>0 && et_Lon.getText().length()>0)
                            l.tr_GP = new GeoPoint(
                                    F.parseDeg(et_Lat.getText().toString()),
                                    F.parseDeg(et_Lon.getText().toString()));
                        else {
                            // Converts the typed value from the user's unit to meters and rounds
                            // it to whole meters; text that is not a number makes Double.valueOf
                            // throw NumberFormatException.
                            l.D = (int) Math.round(F.toS(
                                    Double.valueOf(et_D.getText().toString()),
                                    F.getS(getActivity()), "m"));
                        }
                        if (rb_Pered.isChecked()) l.posle_PPM = false;
                        l.show_D_Time = sw_D_Time.isChecked();
                        // The list is created on the first save if the point has none.
                        if (frag_Dialog_Add_PPM.ppm.labels==null) frag_Dialog_Add_PPM.ppm.labels = new ArrayList<LABEL>();
                        // A new label goes to the end; an edited one replaces the old entry at the
                        // same index.
                        if (pos<0) frag_Dialog_Add_PPM.ppm.labels.add(l);
                        else frag_Dialog_Add_PPM.ppm.labels.set(pos,l);
                        // пересчитаем расстояние до меток пп
                        frag_Dialog_Add_PPM.put_Data_to_Label(getActivity());

                        // Exact class match, so a subclass of gps_Map gets no map update.
                        if (getActivity().getClass().equals(gps_Map.class)) {
                            // When visual is false, the edited point is put back into route.ppms
                            // at num_ppm before the route is refreshed.
                            if (!frag_Dialog_Add_PPM.visual) frag_Dialog_Add_PPM.route.ppms.set(frag_Dialog_Add_PPM.num_ppm, frag_Dialog_Add_PPM.ppm);
                            // A num_rou of -2 chooses the set_LZP overload that takes the extra
                            // true argument.
                            if (frag_Dialog_Add_PPM.num_rou == -2) frag_Dialog_Add_PPM.route.set_LZP(getActivity(), true);
                            else frag_Dialog_Add_PPM.route.set_LZP(getActivity());
                            ((gps_Map) getActivity()).mapView.invalidate();
                        }
                    }
                })
                // кнока "Закрыть" окно
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        // Removes the label at pos, then applies the same route write-back and map redraw as
        // saving.
        if (bt_del) dialogBuilder.setNeutralButton(R.string.st_Del, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                frag_Dialog_Add_PPM.ppm.labels.remove(pos);
                if (getActivity().getClass().equals(gps_Map.class)) {
                    if (!frag_Dialog_Add_PPM.visual) frag_Dialog_Add_PPM.route.ppms.set(frag_Dialog_Add_PPM.num_ppm, frag_Dialog_Add_PPM.ppm);
                    if (frag_Dialog_Add_PPM.num_rou == -2) frag_Dialog_Add_PPM.route.set_LZP(getActivity(), true);
                    else frag_Dialog_Add_PPM.route.set_LZP(getActivity());
                    ((gps_Map) getActivity()).mapView.invalidate();
                }
            }
        });
        Dialog d = dialogBuilder
                .create();

        // приём координат и имени объекта, выбранного в поиске
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages that arrive when the fragment has no dialog are ignored.
                if (getDialog()==null) return false;
                et_Lat.setText(msg.getData().getString("Lat",""));
                et_Lon.setText(msg.getData().getString("Lon",""));
                et_Text_1.setText(msg.getData().getString("Name",""));
                // A label picked from search gets a fixed string resource as its second text line.
                et_Text_2.setText(R.string.st_Traverse);
                return false;
            }
        });

        return d;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Clear :
                et_Lat.setText("");
                et_Lon.setText("");
                break;
            case R.id.bt_Find :
                // If the navigation databases are not loaded yet, the loading dialog is shown
                // first with the "nav" flag; the search dialog opens right after in either case.
                if (gps_Map.nav_dbs==null){
                    // загрузим навигационные базы
                    Bundle b = new Bundle();
                    b.putBoolean("nav", true);
                    frag_Dialog_Load_Objects.init(b);
                    new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
                }
                // The search dialog's mode is a static field, so it is set before show().
                frag_Dialog_Find_Fast.mode = 2;
                new frag_Dialog_Find_Fast().show(getFragmentManager(), "frag_Dialog_Find_Fast");
                break;
        }

    }
}
