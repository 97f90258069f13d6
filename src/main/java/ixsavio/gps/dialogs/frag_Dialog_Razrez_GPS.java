/*
 * Builds a dialog for picking two geographic points and a height, then starts the Sput activity
 * with a gramet request built from them. Both spinners share one adapter whose entries run
 * parallel to the points list: the active route's points first, then gps_Map's touch points, so a
 * spinner position indexes straight into points. Picking an entry writes that point's coordinates
 * into the matching field pair in the current gpFormat, and the convert button cycles gpFormat and
 * rewrites all four fields. On OK the field text is parsed, not the spinner choice, so coordinates
 * edited by hand are what get sent.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Sput;

public class frag_Dialog_Razrez_GPS extends DialogFragment {

    /**
     * Two coordinate pairs, one per end of the section; each pair is filled by its own spinner and
     * rewritten by the convert button.
     */
    EditText et_Lat1, et_Lat2, et_Lon1, et_Lon2;
    TextView tv_H;
    EditText et_H;
    Spinner sp_P1, sp_P2, sp_Time;

    /**
     * A 1-based format code passed to F.DegToStr; the button label indexes the GP_opt array with
     * gpFormat - 1.
     */
    int gpFormat;
    ArrayAdapter<String> pointAdapter;
    /**
     * Kept in the same order as pointAdapter's entries, so a spinner position is also an index
     * into this list; add to both together or selection will read the wrong point.
     */
    ArrayList<GeoPoint> points;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View V = inflater.inflate(R.layout.dialog_razrez_gps, new LinearLayout(getActivity()), false);

        // The stored option is a 0-based string, so the default "0" gives format 1.
        gpFormat =  Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

        tv_H = (TextView) V.findViewById(R.id.tv_H);
        // The label gets a comma and the string from F.getH appended, which is also the unit
        // passed to F.toH when OK is pressed.
        tv_H.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(getActivity())));

        et_Lat1 = (EditText) V.findViewById(R.id.et_Lat1);
        et_Lon1 = (EditText) V.findViewById(R.id.et_Lon1);

        et_Lat2 = (EditText) V.findViewById(R.id.et_Lat2);
        et_Lon2 = (EditText) V.findViewById(R.id.et_Lon2);

        et_H = (EditText) V.findViewById(R.id.et_H);

        sp_P1 = (Spinner) V.findViewById(R.id.sp_P1);
        sp_P2 = (Spinner) V.findViewById(R.id.sp_P2);
        sp_Time = (Spinner) V.findViewById(R.id.sp_Time);

        // адаптер списка точек с увеличенным шрифтом
        pointAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The cast to TextView holds because simple_spinner_item inflates a single
                // TextView; setTextSize(22) is in sp.
                View lv = super.getView(position, convertView, parent);
                ((TextView) lv).setTextSize(22);
                return lv;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Возврат представления для каждого элемента пункта списка
                View lv = super.getView(position, convertView, parent);
                ((TextView) lv).setTextSize(22);
                return lv;
            }
        };

        // Rebuilt on each dialog creation, so the list reflects the route and touch points at the
        // moment the dialog opens.
        points = new ArrayList<>();

        // A negative index means no active route, and its points are skipped.
        if (gps_Map.N_rou_Active >= 0) // активный маршрут
            for (PPM ppm : gps_Map.routes.get(gps_Map.N_rou_Active).ppms) {
                points.add(ppm.GP);
                pointAdapter.add(ppm.Name);
            }
        // Touch points go after the route points, so with a route of 4 points the first touch
        // point is at position 4.
        if (gps_Map.touch_RWEs.size() > 0) // есть точки касания ВПП
            for (final RWE rwe : gps_Map.touch_RWEs) {
                points.add(rwe.GP);
                pointAdapter.add(rwe.iD);
            }

        // Both spinners share one adapter, so they always offer the same entries in the same
        // order.
        sp_P1.setAdapter(pointAdapter);
        sp_P2.setAdapter(pointAdapter);

        sp_P1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Overwrites any typed text for this pair; selecting the same entry again does not
                // fire, so hand edits stay until another point is picked.
                et_Lat1.setText(F.DegToStr(points.get(position).getLatitude(), gpFormat, false));
                et_Lon1.setText(F.DegToStr(points.get(position).getLongitude(), gpFormat, false));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        sp_P2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                et_Lat2.setText(F.DegToStr(points.get(position).getLatitude(), gpFormat, false));
                et_Lon2.setText(F.DegToStr(points.get(position).getLongitude(), gpFormat, false));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // смена формата координат
        Button bt_Convert_GP = (Button) V.findViewById(R.id.bt_Convert_GP);

        bt_Convert_GP.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[gpFormat - 1]));
        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code steps 1 → 2 → 5 → 1. From 2 it reaches 3 and jumps to 5; from 5 it
                // reaches 6 and wraps to 1. A start value of 3 or 4 also lands on 5 on the next
                // click.
                gpFormat++;
                if (gpFormat == 3) gpFormat = 5;
                if (gpFormat == 6) gpFormat = 1;
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[gpFormat - 1]));

                // An empty field becomes "0" first, so the parse below always gets some text.
                if (et_Lat1.getText().length() < 1) et_Lat1.setText("0");
                if (et_Lon1.getText().length() < 1) et_Lon1.setText("0");

                if (et_Lat2.getText().length() < 1) et_Lat2.setText("0");
                if (et_Lon2.getText().length() < 1) et_Lon2.setText("0");

                // Each field goes through F.parseDeg and back through F.DegToStr with the new
                // code, which reformats whatever the user typed as well as picked values.
                et_Lat1.setText(F.DegToStr(
                        F.parseDeg(et_Lat1.getText().toString()), gpFormat, false));

                et_Lon1.setText(F.DegToStr(
                        F.parseDeg(et_Lon1.getText().toString()), gpFormat, false));

                et_Lat2.setText(F.DegToStr(
                        F.parseDeg(et_Lat2.getText().toString()), gpFormat, false));

                et_Lon2.setText(F.DegToStr(
                        F.parseDeg(et_Lon2.getText().toString()), gpFormat, false));
            }
        });

        // выбираем первую и последнюю точки
        sp_P1.setSelection(0);
        // The defaults are the first and the last entry, which is the last touch point if any
        // exist, otherwise the route's final point.
        sp_P2.setSelection(points.size() - 1);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Pog_Dial_Raz_GP)
                .setView(V)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // If any coordinate field is empty, nothing is started and the
                                // dialog still closes.
                                if ((et_Lat1.getText().toString().length() < 1) || (et_Lon1.getText().toString().length() < 1)
                                        || (et_Lat2.getText().toString().length() < 1) || (et_Lon2.getText().toString().length() < 1))
                                    return;

                                double height;
                                // An entered height goes through F.toH with the unit from F.getH
                                // and "m"; an empty field falls back to 3000.
                                if (et_H.getText().toString().length() > 0) {
                                    height = Double.valueOf(et_H.getText().toString());
                                    height = F.toH(height, F.getH(getActivity()), "m");
                                } else
                                    height = 3000; //по умолчанию 3000 м

                                double lat1 = F.parseDeg(et_Lat1.getText().toString());
                                double lon1 = F.parseDeg(et_Lon1.getText().toString());

                                double lat2 = F.parseDeg(et_Lat2.getText().toString());
                                double lon2 = F.parseDeg(et_Lon2.getText().toString());

                                // Rounded coordinates keep their sign after the letter: lat 55.7,
                                // lon 37.6 gives "N56E38"; lat -33.9, lon -70.6 gives "S-34W-71".
                                String name1 = (lat1 < 0 ? "S" : "N") + Math.round(lat1) + (lon1 < 0 ? "W" : "E") + Math.round(lon1);
                                String name2 = (lat2 < 0 ? "S" : "N") + Math.round(lat2) + (lon2 < 0 ? "W" : "E") + Math.round(lon2);

                                // hini and hfin both take the time spinner's position, and tref is
                                // the current time in whole seconds since the Unix epoch.
                                String URL = "http://ogimet.com/display_gramet.php" + "?lang=en"
                                        + "&name1=" + name1
                                        + "&lat1=" + String.valueOf(lat1)
                                        + "&lon1=" + String.valueOf(lon1)
                                        + "&alt1=0"
                                        + "&name2=" + name2
                                        + "&lat2=" + String.valueOf(lat2)
                                        + "&lon2=" + String.valueOf(lon2)
                                        + "&alt2=0"
                                        + "&hini=" + String.valueOf(sp_Time.getSelectedItemPosition())
                                        + "&tref=" + Long.toString(System.currentTimeMillis() / 1000)
                                        + "&hfin=" + String.valueOf(sp_Time.getSelectedItemPosition())
                                        + "&hl=" + Math.round(height);

                                // fName serves as both the saved file name under the Weather
                                // folder and the activity title, so two requests with the same
                                // rounded ends share one file.
                                String fName = name1 + "-" + name2;

                                Intent intent = new Intent(getActivity(), Sput.class);
                                // Start, End and Begin are fixed strings handed to Sput along with
                                // the request; offLine is false for this request.
                                intent.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + fName + ".png");
                                intent.putExtra("URL", URL);
                                intent.putExtra("Start", "tmp/gramet");
                                intent.putExtra("End", ".png");
                                intent.putExtra("Begin", "http://ogimet.com/");
                                intent.putExtra("offLine", false);
                                intent.putExtra("Title", fName);
                                startActivity(intent);
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without starting anything.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
