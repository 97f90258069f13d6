/*
 * Builds the route-calculation dialog, where the user picks one of six stored profiles, edits its
 * numeric fields, switches and target date, time and offset, then starts the calculation. Choosing
 * a spinner entry runs set_Values, which fills the fields from Options keys ending in the
 * profile's position. When gps_Map.trk_cache is open, the date and time come from the first track
 * row instead. The positive button writes the fields back under the same keys and then calls
 * calc_Route on the host gps_Route activity. onClick handles the rename button and the date, time
 * and offset labels, each opening a small dialog that writes into those labels.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

import static ixsavio.base.IxsaVio.Options;

public class frag_Dialog_Route_Calc extends DialogFragment implements View.OnClickListener {

    CheckBox cb_Litr;
    /**
     * et_Ren and et_UTC are assigned each time the rename or time popup opens. Their click
     * handlers read these fields, so only the most recently opened popup's input is seen.
     */
    EditText etGPustoy, etGGruz, etGToplivo, et_roToplivo, et_Ren, et_UTC;
    EditText et_t_Vzl, et_Gt_Vzl, et_t_Pos, et_Gt_Pos;
    TextView tv_GPustoy, tv_GGruz, tv_GToplivo, tv_Date, tv_Time, tv_UTC, tv_Gt_Vzl, tv_Gt_Pos;
    RadioButton rb_Target, rb_Vzl;
    Switch sw_csv, sw_D_N, sw_Hbez, sw_noWind;

    Spinner sp_Prof;
    ArrayAdapter<String> a_prof;

    NumberPicker np_H, np_M, np_S;

    /**
     * Shared by the date picker and set_Values, and reset to the current moment by each before
     * use, so it never carries a value between them.
     */
    Calendar cal;
    /**
     * df_Track parses the timestamp stored for the cached track. df_Date and df_Time format the
     * date and time labels, whose text is later saved per profile and shown again as is.
     */
    SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    SimpleDateFormat df_Date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    SimpleDateFormat df_Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the layout's own
        // parameters apply without attaching the view anywhere before AlertDialog takes it.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_start_ras, new LinearLayout(getActivity()), false);
        ((Button)view.findViewById(R.id.bt_Prof_Ren)).setOnClickListener(this);
        sw_csv = view.findViewById(R.id.sw_csv);
        sw_Hbez = view.findViewById(R.id.sw_Hbez);
        sw_Hbez.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // init(false) is called before the new fragment is created and shown. Only
                    // turning the switch on opens that dialog; turning it off does nothing here.
                    frag_Dialog_Route_Hbez.init(false);
                    new frag_Dialog_Route_Hbez().show(getFragmentManager(), "frag_Dialog_Route_Hbez");
                }
            };
        });
        sw_D_N = view.findViewById(R.id.sw_D_N);
        sw_noWind = view.findViewById(R.id.sw_noWind);

        tv_GPustoy = view.findViewById(R.id.tv_GPustoy);
        // Each weight label is the string resource followed by ", " and whatever F.getG returns
        // for this activity.
        tv_GPustoy.setText(getString(R.string.isr_tv_GPustoy).concat(", ").concat(F.getG(getActivity())));
        tv_GGruz = view.findViewById(R.id.tv_GGruz);
        tv_GGruz.setText(getString(R.string.isr_tv_GGruz).concat(", ").concat(F.getG(getActivity())));
        tv_GToplivo = view.findViewById(R.id.tv_GToplivo);
        tv_Gt_Vzl = view.findViewById(R.id.tv_Gt_Vzlet);
        tv_Gt_Vzl.setText(getString(R.string.isr_tv_Gt_Vzlet).concat(", ").concat(F.getG(getActivity())));
        tv_Gt_Pos = view.findViewById(R.id.tv_Gt_Pos);
        tv_Gt_Pos.setText(getString(R.string.isr_tv_Gt_Pos).concat(", ").concat(F.getG(getActivity())));

        tv_Date = view.findViewById(R.id.tv_Date);
        tv_Date.setOnClickListener(this);
        tv_Time = view.findViewById(R.id.tv_Time);
        tv_Time.setOnClickListener(this);
        tv_UTC = view.findViewById(R.id.tv_UTC);
        tv_UTC.setOnClickListener(this);

        cb_Litr = view.findViewById(R.id.cb_Litr);
        cb_Litr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Unchecking restores the weight label. Checking is refused with a red toast and
            // reverted when the density field is empty, because litres cannot be used without a
            // density. Otherwise the label switches to the litre unit.
            if (!b) {
                tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo).concat(", ").concat(F.getG(getActivity())));
            } else {
                if (et_roToplivo.getText().length() < 1) {
                    myToast.make_Red(getActivity(), getString(R.string.IShR_err_Litr_On), Toast.LENGTH_SHORT).show();
                    cb_Litr.setChecked(false);
                } else {
                    tv_GToplivo.setText(getString(R.string.isr_tv_QToplivo).concat(", ").concat(getString(R.string.st_L)));
                    }
                }
            }
        });

        etGPustoy = view.findViewById(R.id.etGPustoy);
        etGGruz = view.findViewById(R.id.etGGruz);
        etGToplivo = view.findViewById(R.id.etGToplivo);
        et_roToplivo = view.findViewById(R.id.et_roToplivo);
        et_t_Vzl = view.findViewById(R.id.ett_Vzlet);
        et_Gt_Vzl = view.findViewById(R.id.etGt_Vzlet);
        et_t_Pos = view.findViewById(R.id.ett_Pos);
        et_Gt_Pos = view.findViewById(R.id.etGt_Pos);

        rb_Target = view.findViewById(R.id.rb_Target);
        rb_Vzl = view.findViewById(R.id.rb_Vzl);

        sp_Prof = view.findViewById(R.id.sp_Prof);
        // The spinner's closed view gets a fixed colour and 18-point text. The dropdown rows are
        // built from getView too and then resized to 22.
        a_prof = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int pos, View cv, @NonNull ViewGroup p) {
                View v = super.getView(pos, cv, p);
                ((TextView)v).setTextColor(0xFFFF0080);
                ((TextView)v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int pos, View cv, @NonNull ViewGroup p) {
                View v = super.getView(pos, cv, p);
                ((TextView)v).setTextSize(22);
                return v;
            }
        };
        // Names live under IShR_Prof1 to IShR_Prof6, while spinner positions run 0 to 5. Position
        // 2 therefore shows IShR_Prof3, but its data keys end in 2, such as IShR_G_Empty2.
        for (int i = 1; i < 7; i++) a_prof.add(Options.getString("IShR_Prof" + i, getString(R.string.st_AirCraft) + " " + i));
        sp_Prof.setAdapter(a_prof);
        sp_Prof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                set_Values();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Restores the last used profile index, or 0 when none was saved. The spinner reports that
        // selection to the listener above, which loads the fields through set_Values.
        sp_Prof.setSelection(Options.getInt("n_Prof", 0));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setView(view)
                .setPositiveButton(R.string.st_Ras,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The profile index is saved first, so the next opening of the
                                // dialog starts on it. Every per-profile key below appends this
                                // index.
                                int n_Prof = sp_Prof.getSelectedItemPosition();
                                Options.edit().putInt("n_Prof", n_Prof).apply();

                                Options.edit().putBoolean("IShR_bo_Tar" + n_Prof, rb_Target.isChecked()).apply();

                                // Flags stored this way are removed when off rather than set to
                                // false. Their readers default to false, so the result is the
                                // same. IShR_bo_CSV, IShR_bo_Hbez and IShR_Day_Night carry no
                                // profile suffix and are shared by all profiles.
                                if (!sw_csv.isChecked()) Options.edit().remove("IShR_bo_CSV").apply();
                                else Options.edit().putBoolean("IShR_bo_CSV", true).apply();
                                Options.edit().putBoolean("IShR_bo_Hbez", sw_Hbez.isChecked()).apply();

                                if (!cb_Litr.isChecked()) Options.edit().remove("IShR_Gt_Litr" + n_Prof).apply();
                                else Options.edit().putBoolean("IShR_Gt_Litr" + n_Prof, true).apply();
                                if (!sw_D_N.isChecked()) Options.edit().remove("IShR_Day_Night").apply();
                                else Options.edit().putBoolean("IShR_Day_Night", true).apply();
                                if (!sw_noWind.isChecked()) Options.edit().remove("IShR_noWind" + n_Prof).apply();
                                else Options.edit().putBoolean("IShR_noWind" + n_Prof, true).apply();

                                Options.edit().putString("IShR_G_Empty" + n_Prof, etGPustoy.getText().toString()).apply();
                                Options.edit().putString("IShR_G_Cargo" + n_Prof, etGGruz.getText().toString()).apply();
                                Options.edit().putString("IShR_G_Fuel" + n_Prof, etGToplivo.getText().toString()).apply();
                                Options.edit().putString("IShR_ro_Fuel" + n_Prof, et_roToplivo.getText().toString()).apply();

                                Options.edit().putString("IShR_d_Tar" + n_Prof, tv_Date.getText().toString()).apply();
                                Options.edit().putString("IShR_t_Tar" + n_Prof, tv_Time.getText().toString()).apply();
                                // The regex strips "UTC" and an optional "+". A label "UTC+..." is
                                // stored as its number part, and a label without "+" keeps the
                                // rest of its text, including any minus sign.
                                Options.edit().putString("IShR_UTC_Tar" + n_Prof, tv_UTC.getText().toString().replaceAll("UTC\\+?", "")).apply();

                                Options.edit().putString("IShR_t_Vzl" + n_Prof, et_t_Vzl.getText().toString()).apply();
                                Options.edit().putString("IShR_Gt_Vzl" + n_Prof, et_Gt_Vzl.getText().toString()).apply();
                                Options.edit().putString("IShR_t_Pos" + n_Prof, et_t_Pos.getText().toString()).apply();
                                Options.edit().putString("IShR_Gt_Pos" + n_Prof, et_Gt_Pos.getText().toString()).apply();

                                ((gps_Route) getActivity()).calc_Route(sw_noWind.isChecked(), n_Prof, -1);
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Prof_Ren:
                // Prefills the rename box with the selected profile's current name, using the same
                // position+1 key scheme and default as the spinner list.
                et_Ren = new EditText(getActivity());
                et_Ren.setText(Options.getString("IShR_Prof" + (sp_Prof.getSelectedItemPosition()+1), getString(R.string.st_AirCraft) + " " + (sp_Prof.getSelectedItemPosition()+1)));

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.st_Ren)
                        .setView(et_Ren)
                        .setIcon(android.R.drawable.ic_menu_edit)
                        .setMessage(R.string.isr_prof_rename)
                        .setPositiveButton(R.string.st_Save,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // An empty name is ignored and the old one is kept.
                                        // Otherwise the whole six-entry list is rebuilt from
                                        // Options so the spinner shows the new name at the same
                                        // position.
                                        if (et_Ren.getText().toString().length() < 1) return;
                                        Options.edit().putString("IShR_Prof" + (sp_Prof.getSelectedItemPosition()+1), et_Ren.getText().toString()).apply();
                                        a_prof.clear();
                                        for (int i = 1; i < 7; i++)
                                            a_prof.add(Options.getString("IShR_Prof" + i, getString(R.string.st_AirCraft) + " " + i));
                                        a_prof.notifyDataSetChanged();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.st_Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create()
                        .show();

                break;

            case R.id.tv_Date:
                // The picker always starts at today's date, not at the date currently shown in the
                // label.
                cal = Calendar.getInstance();
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                frag_Dialog_Route_Calc.this.cal.set(Calendar.YEAR, year);
                                frag_Dialog_Route_Calc.this.cal.set(Calendar.MONTH, month);
                                frag_Dialog_Route_Calc.this.cal.set(Calendar.DAY_OF_MONTH, day);
                                tv_Date.setText(df_Date.format(frag_Dialog_Route_Calc.this.cal.getTime()));
                            };
                        },
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .show();
                break;

            case R.id.tv_Time:
            // The time label and the offset label open the same popup, which edits both.
            case R.id.tv_UTC:
                final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_time, new LinearLayout(getActivity()), false);
                // Two-digit labels 00 to 59 are shared by all three pickers. The hour picker,
                // limited to 0 to 23, only uses the first 24.
                String[] disp = new String[60];
                for (int i=0; i < 60; i++) disp[i] = (i < 10 ? "0" : "") + i;

                np_H = view.findViewById(R.id.np_Hour);
                np_H.setMinValue(0);
                np_H.setMaxValue(23);
                np_H.setDisplayedValues(disp);

                np_M = view.findViewById(R.id.np_Min);
                np_M.setMinValue(0);
                np_M.setMaxValue(59);
                np_M.setDisplayedValues(disp);

                np_S = view.findViewById(R.id.np_Sec);
                np_S.setMinValue(0);
                np_S.setMaxValue(59);
                np_S.setDisplayedValues(disp);

                ((Button)view.findViewById(R.id.bt_Res_M)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        np_M.setValue(0);
                    }
                });
                ((Button)view.findViewById(R.id.bt_Res_S)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        np_S.setValue(0);
                    }
                });

                et_UTC = view.findViewById(R.id.et_UTC);
                // The offset box is seeded from the label with "UTC" and an optional "+" removed,
                // the same way it is saved.
                et_UTC.setText(tv_UTC.getText().toString().replaceAll("UTC\\+?", ""));

                // F.parseTime's result is treated as hours and turned into milliseconds. A NaN
                // result, for example from the placeholder text, falls back to the current epoch
                // time plus the zone's raw offset, which gives local clock time.
                double UTC = F.parseTime(tv_Time.getText().toString());
                if (Double.isNaN(UTC)) UTC = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                else UTC *= 3600000L;

                // The pickers are split from the millisecond value. For 13.5 hours: 48,600,000 ms
                // gives hour 13, minute 810 % 60 = 30 and second 48,600 % 60 = 0.
                np_H.setValue((int) ((UTC / 3600000.0) % 24));
                np_M.setValue((int) ((UTC / 60000) % 60));
                np_S.setValue((int) ((UTC / 1000) % 60));

                new AlertDialog.Builder(getActivity()).setTitle(R.string.st_Time).setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Picker values are joined into decimal hours. For example
                                // 13:30:15 becomes 13 + 0.5 + 0.0041667 = 13.5041667 before
                                // F.TimeToStr formats it.
                                tv_Time.setText(F.TimeToStr(np_H.getValue() + np_M.getValue() / 60.0 + np_S.getValue() / 3600.0, 3, true));

                                double utc = F.parseTime(et_UTC.getText().toString());
                                // An unreadable offset falls back to the device zone's raw offset
                                // in hours, for example 10,800,000 ms / 3,600,000 = 3.0.
                                if (Double.isNaN(utc)) utc = TimeZone.getDefault().getRawOffset() / 3600000D;

                                // "+" is added only when the offset is zero or positive, so a zero
                                // offset reads "UTC+" followed by F.TimeToStr's text.
                                String utcS = (utc >= 0 ? "UTC" + "+" : "UTC") + F.TimeToStr(utc, 2);
                                tv_UTC.setText(utcS);

                                dialog.cancel();
                            }
                        })
                        .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reset puts the time label back to its placeholder and leaves the
                                // offset label unchanged.
                                tv_Time.setText(getString(R.string.time_Podpis));
                                dialogInterface.cancel();
                            }
                        })
                        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                break;
        }
    }

    void set_Values() {
        // The spinner position is the suffix for every per-profile key read below, matching the
        // keys written by the positive button.
        int n_Prof = sp_Prof.getSelectedItemPosition();

        etGPustoy.setText(Options.getString("IShR_G_Empty" + n_Prof, ""));
        etGGruz.setText(Options.getString("IShR_G_Cargo" + n_Prof, ""));
        etGToplivo.setText(Options.getString("IShR_G_Fuel" + n_Prof, ""));
        // The density is loaded before the checkbox is set. Setting the checkbox fires its
        // listener, which reads the density and refuses litres when it is empty.
        et_roToplivo.setText(Options.getString("IShR_ro_Fuel" + n_Prof, ""));
        cb_Litr.setChecked(Options.getBoolean("IShR_Gt_Litr" + n_Prof, false));
        if (et_roToplivo.getText().length() < 1) { cb_Litr.setChecked(false); }
        if (cb_Litr.isChecked()) tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo).concat(", ").concat(getString(R.string.st_L)));
        else tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo).concat(", ").concat(F.getG(getActivity())));
        sw_D_N.setChecked(Options.getBoolean("IShR_Day_Night", false));
        sw_noWind.setChecked(Options.getBoolean("IShR_noWind" + n_Prof, false));

        // The starting offset is the device zone's raw offset in hours. It is replaced by 0 for a
        // track time, or by a readable saved offset further down.
        double UTC = TimeZone.getDefault().getRawOffset() / 3600000D;
        cal = Calendar.getInstance();
        if (gps_Map.trk_cache != null) {
            // Start time of the cached track, if one is loaded
            Cursor c = gps_Map.trk_cache.rawQuery("SELECT UTC FROM trk WHERE _id = 0", null);
            // When the track table has no row with _id 0, the date, time and offset labels keep
            // whatever they showed before.
            if (c.moveToFirst()) {
                try {
                    // The track timestamp is parsed with df_Track. A parse failure falls back to
                    // the profile's saved date, time and offset, the same as when no track is
                    // open.
                    cal.setTimeInMillis(df_Track.parse(c.getString(0)).getTime());
                    tv_Date.setText(df_Date.format(cal.getTime()));
                    tv_Time.setText(df_Time.format(cal.getTime()));
                    // The offset label is emptied so the check below cannot pick up a saved
                    // offset, and the label is rebuilt from this zero.
                    UTC = 0.0D;
                    tv_UTC.setText("");
                } catch (ParseException e) {
                    tv_Date.setText(Options.getString("IShR_d_Tar" + n_Prof, getString(R.string.date_Podpis)));
                    tv_Time.setText(Options.getString("IShR_t_Tar" + n_Prof, getString(R.string.time_Podpis)));
                    tv_UTC.setText(Options.getString("IShR_UTC_Tar" + n_Prof, ""));
                }
            }
            c.close();
        } else {
            tv_Date.setText(Options.getString("IShR_d_Tar" + n_Prof, getString(R.string.date_Podpis)));
            tv_Time.setText(Options.getString("IShR_t_Tar" + n_Prof, getString(R.string.time_Podpis)));
            tv_UTC.setText(Options.getString("IShR_UTC_Tar" + n_Prof, ""));
        }

        // An empty saved date or time is shown as the placeholder text instead of a blank label.
        if (tv_Date.getText().length() < 1) tv_Date.setText(getString(R.string.date_Podpis));
        if (tv_Time.getText().length() < 1) tv_Time.setText(getString(R.string.time_Podpis));
        // The offset label is rebuilt from UTC: the offset saved for the profile when there is
        // one, otherwise the device zone's default or the track's zero.
        if (tv_UTC.getText().length() > 0 && !Double.isNaN(F.parseTime(tv_UTC.getText().toString())))
            UTC = F.parseTime(tv_UTC.getText().toString());
        // Uses the same label format as the time popup, so the saved offset text round-trips
        // through the "UTC+?" strip on save.
        String utc = (UTC >= 0 ? "UTC" + "+" : "UTC") + F.TimeToStr(UTC, 2);
        tv_UTC.setText(utc);

        et_t_Vzl.setText(Options.getString("IShR_t_Vzl" + n_Prof, ""));
        et_Gt_Vzl.setText(Options.getString("IShR_Gt_Vzl" + n_Prof, ""));
        et_t_Pos.setText(Options.getString("IShR_t_Pos" + n_Prof, ""));
        et_Gt_Pos.setText(Options.getString("IShR_Gt_Pos" + n_Prof, ""));

        // With nothing saved, the profile defaults to rb_Target. Otherwise the stored choice
        // checks one of the two radio buttons.
        if (Options.getBoolean("IShR_bo_Tar" + n_Prof, true))  rb_Target.setChecked(true);
        else rb_Vzl.setChecked(true);
    }
}
