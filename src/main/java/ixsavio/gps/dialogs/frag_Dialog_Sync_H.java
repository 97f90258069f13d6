/*
 * Builds a dialog over the gps_Map activity that picks the height source and calibrates it. It
 * writes straight into gps_Map's static fields type_H, dH, Po and cur_H_bar, and into
 * IxsaVio.Options. onCreateDialog inflates the layout, wires every control and calls show_UI,
 * which shows or hides controls for the current type_H and clears the input field. Radio clicks go
 * to onClick, which switches the mode at once; the QFE, QNH, QNE and H0 buttons apply their change
 * and close, while Save reads the typed value and the spinner. After each change the map view is
 * invalidated and setH is called on the activity.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

/**
 * Must be shown from a gps_Map activity: every handler casts getActivity() to gps_Map, so any
 * other host throws ClassCastException.
 */
public class frag_Dialog_Sync_H extends DialogFragment implements View.OnClickListener {
    Button bt_P, bt_H0, bt_QFE, bt_QNH, bt_QNE;
    Spinner sp_Hist;
    /**
     * Same strings as those given to the spinner's adapter; the adapter's views read their labels
     * from this array by position.
     */
    String[] s_mode_H_ras;
    Switch sw_Vis;
    RadioButton rb_H_gps, rb_H_ist, rb_H_bar, rb_H_bar_ist, rb_P_bar;
    TextView tv_dH, tv_Po;
    EditText et_dH;
    /**
     * Unit label taken from the selected R.array.P_opt entry. show_UI sets it and Save passes it
     * to F.toP, so show_UI must run before Save can read it.
     */
    String P_format = "";
    /**
     * Index into R.array.P_opt, cycled 0, 1, 2 by bt_P and starting from the "P" option. It also
     * picks how many decimals Po gets: 1, 0 or 2. It is never written back to the options.
     */
    int format = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A throwaway LinearLayout is given as parent with attachToRoot false, so the root's
        // layout params resolve without attaching it anywhere.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sync_h, new LinearLayout(getActivity()), false);

        tv_dH = view.findViewById(R.id.tv_dH);
        tv_Po = view.findViewById(R.id.tv_Po);
        et_dH = view.findViewById(R.id.et_dH);

        sp_Hist = view.findViewById(R.id.sp_Hist);
        s_mode_H_ras = getResources().getStringArray(R.array.mode_Hist);
        sp_Hist.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mode_Hist)) {
            // Both the closed spinner and its drop-down rows use a plain TextView in amber at 18
            // sp instead of the simple_spinner_item layout.
            @Override @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The recycled view is reused; the cast holds because the views passed back are
                // TextViews this adapter built itself.
                if (convertView == null) {
                    convertView = new TextView(getActivity());
                }
                TextView tv = (TextView) convertView;
                tv.setText(s_mode_H_ras[position]);
                tv.setTextColor(0xFFFFA000);
                tv.setTextSize(18);
                return convertView;
            }
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(getActivity());
                }
                TextView tv = (TextView) convertView;
                tv.setText(s_mode_H_ras[position]);
                tv.setTextColor(0xFFFFA000);
                tv.setTextSize(18);
                return convertView;
            }
        });
        // Position 0 is never stored (Save removes the key), so a missing key falls back to 0.
        sp_Hist.setSelection(IxsaVio.Options.getInt("type_H_ist", 0));

        // The option is stored as a string, so it is parsed here; a non-numeric value throws
        // NumberFormatException.
        format = Integer.parseInt(IxsaVio.Options.getString("P", "0"));
        bt_P = view.findViewById(R.id.bt_P);
        bt_P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                format++;
                // Wraps after 2, matching the three decimal cases in show_UI; show_UI also clears
                // any typed value.
                if (format > 2) format = 0;
                show_UI();
            }
        });
        bt_H0 = view.findViewById(R.id.bt_H0);
        bt_H0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dH is what gets added to cur_H, as Save derives it, so -cur_H brings the sum to
                // 0. The zero case stores 0 instead of -0.0.
                if (gps_Map.cur_H == 0) gps_Map.dH = 0;
                else {
                    gps_Map.dH = -gps_Map.cur_H;
                }
                ((gps_Map) getActivity()).mapView.invalidate();
                ((gps_Map) getActivity()).setH();
                // Closing through cancel skips the Save handler, so spinner changes are not
                // stored.
                getDialog().cancel();
            }
        });
        bt_QFE = view.findViewById(R.id.bt_QFE);
        bt_QFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QFE: the current pressure becomes the reference, so the formula below gives 0 m
                // at this point.
                gps_Map.Po = gps_Map.cur_P;
                // The expression reduces to baro_To*(1-(cur_P/Po)^0.19027)/0.0065, with 0.0065 the
                // lapse rate per metre. Example: baro_To 288.15, cur_P 900 and Po 1013.25 give
                // (0.8882)^0.19027 ≈ 0.9777, so about 989 m. The same line is repeated after every
                // change of Po.
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(gps_Map.Po * Math.pow(gps_Map.baro_To, -5.2557877405521705) / gps_Map.cur_P, -0.19026643566373183)) / 0.0065;
                ((gps_Map) getActivity()).mapView.invalidate();
                ((gps_Map) getActivity()).setH();
                getDialog().cancel();
            }
        });
        bt_QNH = view.findViewById(R.id.bt_QNH);
        bt_QNH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An H_rel above 9000 takes the QFE path instead: Po becomes cur_P and the
                // no_Data_Terrain_syncH message is shown in red.
                if (gps_Map.H_rel > 9000) {
                    gps_Map.Po = gps_Map.cur_P;
                    myToast.make_Red(getActivity(), R.string.no_Data_Terrain_syncH, Toast.LENGTH_SHORT).show();
                } else {
                    // QNH: inverts the barometric formula to find the pressure at H_rel below the
                    // current point. H_rel is minus the terrain height. Example: baro_To 288.15,
                    // H_rel -1000 gives a ratio of 288.15/294.65 ≈ 0.9779, so Po ≈ cur_P * 1.1244.
                    gps_Map.Po = gps_Map.cur_P * Math.pow(gps_Map.baro_To / (gps_Map.baro_To - gps_Map.H_rel * 0.0065), -5.2557877405521705);
                }
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(gps_Map.Po * Math.pow(gps_Map.baro_To, -5.2557877405521705) / gps_Map.cur_P, -0.19026643566373183)) / 0.0065;
                ((gps_Map) getActivity()).mapView.invalidate();
                ((gps_Map) getActivity()).setH();
                getDialog().cancel();
            }
        });
        bt_QNE = view.findViewById(R.id.bt_QNE);
        bt_QNE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QNE: the standard sea-level pressure of 1013.25 hPa is the reference, which
                // gives pressure altitude.
                gps_Map.Po = 1013.25;
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(gps_Map.Po * Math.pow(gps_Map.baro_To, -5.2557877405521705) / gps_Map.cur_P, -0.19026643566373183)) / 0.0065;
                ((gps_Map) getActivity()).mapView.invalidate();
                ((gps_Map) getActivity()).setH();
                getDialog().cancel();
            }
        });

        sw_Vis = view.findViewById(R.id.sw_Visual);
        // The switch stores its state at once and redraws the map; it does not wait for Save, and
        // Cancel does not undo it.
        sw_Vis.setChecked(IxsaVio.Options.getBoolean("Ele_Maps_Visual", false));
        sw_Vis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IxsaVio.Options.edit().putBoolean("Ele_Maps_Visual", isChecked).apply();
                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

        // All five radio buttons share this fragment's onClick.
        rb_H_gps = view.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(this);
        rb_H_ist = view.findViewById(R.id.rb_H_ist);
        rb_H_ist.setOnClickListener(this);
        rb_H_bar = view.findViewById(R.id.rb_H_bar);
        rb_H_bar.setOnClickListener(this);
        rb_H_bar_ist = view.findViewById(R.id.rb_H_bar_ist);
        rb_H_bar_ist.setOnClickListener(this);
        rb_P_bar = view.findViewById(R.id.rb_P_bar);
        rb_P_bar.setOnClickListener(this);

        // A type_H outside 0 to 4 leaves no radio button checked.
        switch (gps_Map.type_H) {
            case 0:
                rb_H_gps.setChecked(true);
                break;
            case 1:
                rb_H_ist.setChecked(true);
                break;
            case 2:
                rb_H_bar.setChecked(true);
                et_dH.setText("");
                break;
            case 3:
                rb_H_bar_ist.setChecked(true);
                et_dH.setText("");
                break;
            case 4:
                rb_P_bar.setChecked(true);
                break;
        }

        // Must run after every view and format are set, since it reads both.
        show_UI();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Dial_dH_Title)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Empty text skips the value, but the spinner choice is still saved. In
                        // modes 1 and 4 the field is disabled and nothing here reads it.
                        if (et_dH.getText().length() > 0) try {
                            if (rb_H_bar.isChecked() || rb_H_bar_ist.isChecked()) {
                                // In the barometric modes the entered number is a reference
                                // pressure in the unit shown on bt_P, converted to hPa before
                                // storing. Text that is not a number is ignored.
                                gps_Map.Po = F.toP(Double.parseDouble(et_dH.getText().toString()), P_format, "hPa");
                                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(gps_Map.Po * Math.pow(gps_Map.baro_To, -5.2557877405521705) / gps_Map.cur_P, -0.19026643566373183)) / 0.0065;
                            }
                            if (rb_H_gps.isChecked()) {
                                // dH is chosen so that cur_H + dH equals the entry after F.toH
                                // with "m" as target. For example, an entry yielding 150 with
                                // cur_H at 120 stores 30.
                                gps_Map.dH = F.toH(Double.parseDouble(et_dH.getText().toString()), F.getH(getActivity()), "m") - gps_Map.cur_H;
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        // Position 0 removes the key rather than storing 0, matching the default
                        // read at setup.
                        if (sp_Hist.getSelectedItemPosition() < 1) IxsaVio.Options.edit().remove("type_H_ist").apply();
                        else IxsaVio.Options.edit().putInt("type_H_ist", sp_Hist.getSelectedItemPosition()).apply();
                        ((gps_Map) getActivity()).type_H_ras = sp_Hist.getSelectedItemPosition();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        ((gps_Map) getActivity()).setH();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reset acts in every mode: it clears the GPS offset, returns Po to
                        // 1013.25 and then recomputes cur_H_bar.
                        gps_Map.dH = 0;
                        gps_Map.Po = 1013.25;
                        gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(gps_Map.Po * Math.pow(gps_Map.baro_To, -5.2557877405521705) / gps_Map.cur_P, -0.19026643566373183)) / 0.0065;
                        ((gps_Map) getActivity()).mapView.invalidate();
                        ((gps_Map) getActivity()).setH();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).create();
    }

    @Override
    public void onClick(View v) {
        // Radio clicks take effect at once and are stored under "type_H"; Cancel does not undo
        // them.
        switch (v.getId()) {
            case R.id.rb_H_gps:
                // Clicking the mode that is already active returns without touching dH or
                // refreshing anything.
                if (rb_H_gps.isChecked() && gps_Map.type_H == 0) return;
                IxsaVio.Options.edit().putInt("type_H", 0).apply();
                gps_Map.type_H = 0;
                // Switching to mode 0 or 1 zeroes dH; modes 2 to 4 keep both dH and Po.
                gps_Map.dH = 0;
                break;
            case R.id.rb_H_ist:
                if (rb_H_ist.isChecked() && gps_Map.type_H == 1) return;
                IxsaVio.Options.edit().putInt("type_H", 1).apply();
                gps_Map.type_H = 1;
                gps_Map.dH = 0;
                break;
            case R.id.rb_H_bar:
                if (rb_H_bar.isChecked() && gps_Map.type_H == 2) return;
                IxsaVio.Options.edit().putInt("type_H", 2).apply();
                gps_Map.type_H = 2;
                break;
            case R.id.rb_H_bar_ist:
                if (rb_H_bar_ist.isChecked() && gps_Map.type_H == 3) return;
                IxsaVio.Options.edit().putInt("type_H", 3).apply();
                gps_Map.type_H = 3;
                break;
            case R.id.rb_P_bar:
                if (rb_P_bar.isChecked() && gps_Map.type_H == 4) return;
                IxsaVio.Options.edit().putInt("type_H", 4).apply();
                gps_Map.type_H = 4;
                break;
        }
        // Refreshes the controls for the new mode, which also clears any typed value.
        show_UI();
        ((gps_Map) getActivity()).mapView.invalidate();
        ((gps_Map) getActivity()).setH();
    }

    void show_UI() {
        // Every call empties the input, so changing mode or unit discards typed text.
        et_dH.setText("");

        P_format = getResources().getStringArray(R.array.P_opt)[format];
        // Keeps only the text between the first "(" and the last character, e.g. "Name (unit)"
        // gives "unit"; an entry without "(" is used whole.
        if (P_format.contains("(")) P_format = P_format.substring(P_format.indexOf("(") + 1, P_format.length() - 1);

        switch (gps_Map.type_H) {
            case 0:
                bt_P.setVisibility(View.GONE);
                bt_QFE.setVisibility(View.GONE);
                bt_QNH.setVisibility(View.GONE);
                bt_QNE.setVisibility(View.GONE);
                bt_H0.setVisibility(View.VISIBLE);
                et_dH.setEnabled(true);
                tv_dH.setText(getResources().getString(R.string.GPS_Dial_dH_Msg) + ", " + F.getH(getActivity()));
                // dH is passed to F.toH from "m" to the F.getH unit and shown with no decimals.
                tv_Po.setText(String.format(Locale.ROOT, "dH=%.0f", F.toH(gps_Map.dH, "m", F.getH(getActivity()))));
                break;
            case 1:
                bt_P.setVisibility(View.GONE);
                bt_QFE.setVisibility(View.GONE);
                bt_QNH.setVisibility(View.GONE);
                bt_QNE.setVisibility(View.GONE);
                // INVISIBLE, unlike GONE, keeps bt_H0's space so the layout does not shift.
                bt_H0.setVisibility(View.INVISIBLE);
                tv_Po.setText("");
                // Modes 1 and 4 take no typed value, so input is disabled.
                et_dH.setEnabled(false);
                tv_dH.setText(getResources().getString(R.string.GPS_Dial_dH_ist_Msg));
                break;
            case 2:
                et_dH.setEnabled(true);
                // The number of decimals follows format: 1 for 0, none for 1 and 2 for 2.
                switch (format) {
                    case 0:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.1f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                    case 1:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.0f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                    case 2:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.2f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                }
                bt_QFE.setVisibility(View.VISIBLE);
                bt_QNH.setVisibility(View.VISIBLE);
                bt_QNE.setVisibility(View.VISIBLE);
                bt_H0.setVisibility(View.GONE);
                bt_P.setVisibility(View.VISIBLE);
                bt_P.setText(P_format);
                tv_dH.setText(getResources().getString(R.string.GPS_Dial_dH_bar));
                break;
            // Mode 3 shows the same controls as mode 2.
            case 3:
                et_dH.setEnabled(true);
                switch (format) {
                    case 0:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.1f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                    case 1:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.0f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                    case 2:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.2f", F.toP(gps_Map.Po, "hPa", P_format)));
                        break;
                }
                bt_QFE.setVisibility(View.VISIBLE);
                bt_QNH.setVisibility(View.VISIBLE);
                bt_QNE.setVisibility(View.VISIBLE);
                bt_H0.setVisibility(View.GONE);
                bt_P.setVisibility(View.VISIBLE);
                bt_P.setText(P_format);
                tv_dH.setText(getResources().getString(R.string.GPS_Dial_dH_bar));
                break;
            // Mode 4 shows the same controls as mode 1.
            case 4:
                bt_P.setVisibility(View.GONE);
                bt_QFE.setVisibility(View.GONE);
                bt_QNH.setVisibility(View.GONE);
                bt_QNE.setVisibility(View.GONE);
                bt_H0.setVisibility(View.INVISIBLE);
                tv_Po.setText("");
                et_dH.setEnabled(false);
                tv_dH.setText(getResources().getString(R.string.GPS_Dial_dH_ist_Msg));
                break;
        }
    }
}
