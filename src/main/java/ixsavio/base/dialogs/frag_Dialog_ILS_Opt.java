/*
 * Builds the ILS options dialog from IxsaVio.Options. Stored metre values are converted into the
 * display units reported by F, and switches, a mode spinner, four colour swatches and a radius
 * seek bar are filled in. Edits live only in the views and in the color_n and r_ILS fields. Save
 * converts each field back and either writes or removes its key, Reset removes every key the
 * dialog manages, and Cancel discards everything. The fragment is also the click listener for the
 * colour swatches and four switches, opening a ColorPickerDialog or a hint toast.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Options dialog for the ILS display. Values are stored in metres and shown in the user's chosen
 * units. Nothing is written to IxsaVio.Options until Save or Reset is pressed.
 */
public class frag_Dialog_ILS_Opt extends DialogFragment implements View.OnClickListener {

    /**
     * Numeric inputs. H_RWE and PTP use the height unit from F.getH, and LBU, D and dX use the
     * distance unit from F.getS. KRM and GRM take free text that Save hands to F.parseDeg without
     * unit conversion.
     */
    EditText et_H_RWE, et_LBU, et_D, et_dX, et_PTP, et_GRM, et_KRM;
    /**
     * The unit labels get the current unit name formatted in, tv_R_ILS shows the radius in pixels,
     * and each tv_color_n shows its colour as hex and opens the picker when tapped.
     */
    TextView tv_H_RWE, tv_LBU, tv_D, tv_dX, tv_PTP, tv_R_ILS,
            tv_color_1, tv_color_2, tv_color_3, tv_color_4;


    /**
     * Each button's background is the live swatch for the matching color_n and also opens the
     * picker.
     */
    Button bt_color_1, bt_color_2, bt_color_3, bt_color_4;
    SeekBar sb_ILS;
    /**
     * Working copies of the four ARGB colours. They are read in onCreateDialog, replaced by picker
     * callbacks in onClick, and persisted only by the Save handler.
     */
    int color_1;
    int color_2;
    int color_3;
    int color_4;
    /**
     * Overlay radius in pixels. The seek bar holds twice this value, so the listener halves it
     * back with integer division.
     */
    int r_ILS;

    Spinner sp_Type;
    /**
     * sw_AutoSave has no click listener and so shows no hint; the other four show a toast when
     * clicked.
     */
    Switch sw_H_RWE, sw_Off_MKobr, sw_Minus_D, sw_Torec,sw_AutoSave;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the layout's
        // root parameters resolve without attaching the view; the AlertDialog takes it through
        // setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ils_opt, new LinearLayout(getActivity()), false);

        // These fallbacks apply whenever a key is missing, which is the state after Reset or on
        // first use.
        color_1 = IxsaVio.Options.getInt("color_KGS_ILS_text", Color.WHITE);
        color_2 = IxsaVio.Options.getInt("color_KGS_ILS_calc", 0xffffe000);
        color_3 = IxsaVio.Options.getInt("color_KGS_ILS_fon", 0xc0007500);
        color_4 = IxsaVio.Options.getInt("color_GPS_ILS", 0x4000ff00);

        tv_color_1 = (TextView) v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = (Button) v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString drops leading zeros, so a colour whose alpha byte is below 0x10
        // shows fewer than eight digits, e.g. 0x0000ff00 appears as " #FF00".
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = (TextView) v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = (Button) v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = (TextView) v.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = (Button) v.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = (TextView) v.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);
        bt_color_4 = (Button) v.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);
        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

        // Its progress and listener are set further down, once r_ILS is known.
        sb_ILS = (SeekBar) v.findViewById(R.id.sb_ILS);

        sw_H_RWE = (Switch) v.findViewById(R.id.sw_H_RWE);
        // Switch states use a false fallback, and Save removes the key when a switch is off, so a
        // missing key and false mean the same thing.
        sw_H_RWE.setChecked(IxsaVio.Options.getBoolean("sp_H_ILS", false));
        // The switch toggles itself; the shared onClick only adds a hint toast.
        sw_H_RWE.setOnClickListener(this);

        sw_AutoSave = (Switch) v.findViewById(R.id.sw_AutoSave);
        sw_AutoSave.setChecked(IxsaVio.Options.getBoolean("zaxod_AutoSave", false));

        sw_Off_MKobr = (Switch) v.findViewById(R.id.sw_Off_MKobr);
        sw_Off_MKobr.setChecked(IxsaVio.Options.getBoolean("sp_ILS_MKobr", false));
        sw_Off_MKobr.setOnClickListener(this);
        sw_Minus_D = (Switch) v.findViewById(R.id.sw_Minus_D);
        sw_Minus_D.setChecked(IxsaVio.Options.getBoolean("ILS_Minus_D", false));
        sw_Minus_D.setOnClickListener(this);
        sw_Torec = (Switch) v.findViewById(R.id.sw_Torec);
        sw_Torec.setChecked(IxsaVio.Options.getBoolean("ILS_To_Torec", false));
        sw_Torec.setOnClickListener(this);

        sp_Type = (Spinner) v.findViewById(R.id.sp_Type);
        // The adapter subclass sets every row's text size to 18. getDropDownView calls
        // super.getView, so the open list builds its rows from the same simple_spinner_item layout
        // as the closed spinner.
        sp_Type.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mode_ILS)) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v;
                v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v;
                v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        });
        // Any mode other than the first disables sw_H_RWE. Its checked state is kept and is still
        // saved.
        sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the only mode that leaves sw_H_RWE enabled.
                if (position > 0) sw_H_RWE.setEnabled(false);
                else sw_H_RWE.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The stored index defaults to 0. Spinner may deliver onItemSelected only after layout, so
        // the enabled state is also set directly on the next line rather than waiting for the
        // listener.
        sp_Type.setSelection(IxsaVio.Options.getInt("mode_ILS", 0));
        if (sp_Type.getSelectedItemPosition() > 0) sw_H_RWE.setEnabled(false);
        else sw_H_RWE.setEnabled(true);

        tv_H_RWE = (TextView) v.findViewById(R.id.tv_H_RWE);
        // Each label string is a format whose argument is the unit name from F, so the label
        // matches the unit the field is shown in.
        tv_H_RWE.setText(String.format(getString(R.string.opt_Fly_ILS_H_RWE), F.getH(getActivity())));
        tv_LBU = (TextView) v.findViewById(R.id.tv_LBU);
        tv_LBU.setText(String.format(getString(R.string.opt_Fly_ILS_LBU), F.getS(getActivity())));
        tv_D = (TextView) v.findViewById(R.id.tv_D);
        tv_D.setText(String.format(getString(R.string.opt_Fly_ILS_D), F.getS(getActivity())));
        tv_PTP = (TextView) v.findViewById(R.id.tv_PTP);
        tv_PTP.setText(String.format(getString(R.string.tv_ILS_PTP), F.getH(getActivity())));
        tv_dX = (TextView) v.findViewById(R.id.tv_dX);
        tv_dX.setText(getString(R.string.dX_Labels_ILS).concat(", ").concat(F.getS(getActivity())));

        et_H_RWE = (EditText) v.findViewById(R.id.et_H_RWE);
        // ILS_H_RWE is an int in metres with a 900 fallback. It is converted to the height unit
        // and rounded to a whole number for display, while LBU, D and dX below show F.toS's result
        // unrounded.
        et_H_RWE.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getInt("ILS_H_RWE", 900), "m", F.getH(getActivity())))));

        et_LBU = (EditText) v.findViewById(R.id.et_LBU);
        et_LBU.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_LBU", 1200), "m", F.getS(getActivity()))));
        et_D = (EditText) v.findViewById(R.id.et_D);
        et_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_D", 30000), "m", F.getS(getActivity()))));
        et_PTP = (EditText) v.findViewById(R.id.et_PTP);
        // D_PTP is stored as a float rather than an int, so it is read with getFloat. Save must
        // write it with putFloat, or this read would throw ClassCastException.
        et_PTP.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("D_PTP", 200f), "m", F.getH(getActivity())))));

        et_dX = (EditText) v.findViewById(R.id.et_dX);
        // A fallback of 0 matches Save, which removes the key when the field holds exactly "0".
        et_dX.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("dX_labels_ILS", 0), "m", F.getS(getActivity()))));

        et_KRM = (EditText) v.findViewById(R.id.et_A_KRM);
        // The angle limits are shown as the stored float text, e.g. "2.0" and "0.25", with no unit
        // conversion.
        et_KRM.setText(String.valueOf(IxsaVio.Options.getFloat("ILS_Max_A_KRM", 2f)));
        et_GRM = (EditText) v.findViewById(R.id.et_A_GRM);
        et_GRM.setText(String.valueOf(IxsaVio.Options.getFloat("ILS_Max_A_GRM", 0.25f)));


        // Any value below 1 counts as unset. For example, a 1080x1920 screen gives sqrt(1166400 +
        // 3686400) ≈ 2202.9, divided by 121 ≈ 18.2, rounded to 18 px.
        r_ILS = IxsaVio.Options.getInt("radius_ILS", 0);
        // default radius derived from the screen diagonal
        if (r_ILS < 1) r_ILS = Math.round((float) Math.sqrt(
                getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().widthPixels +
                        getResources().getDisplayMetrics().heightPixels * getResources().getDisplayMetrics().heightPixels)
                / 121f);
        tv_R_ILS = (TextView) v.findViewById(R.id.tv_R_ILS);
        tv_R_ILS.setText(getString(R.string.tl_GPS_Radius_ILS).concat(" (").concat(r_ILS + "px)"));
        // The bar holds twice the radius, so radius 18 sets progress 36. The listener is attached
        // after this call, so the initial value is not re-derived.
        sb_ILS.setProgress(r_ILS * 2);
        sb_ILS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Odd progress rounds down, e.g. progress 37 gives a radius of 18.
                r_ILS = progress / 2;
                tv_R_ILS.setText(getString(R.string.tl_GPS_Radius_ILS).concat(" (").concat(r_ILS + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((Button) v.findViewById(R.id.bt_Zax_Default)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate dialog fragment through the same fragment manager, and this
                // dialog stays open beneath it.
                new frag_Dialog_Zax_ILS().show(getFragmentManager(), "frag_Dialog_Zax_ILS");
            }
        });

        // Three buttons, each dismissing the dialog after its handler runs: positive saves,
        // neutral resets and negative cancels.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Fly_ILS)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Each key gets its own edit().apply(). apply updates the in-memory
                    // preferences at once, so readers see the new values before the disk write
                    // finishes.
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty field, or text that is not a number, removes the key, so the
                        // default in onCreateDialog (900 m here) applies on the next opening. A
                        // number is read in the display unit, converted to metres and rounded to a
                        // whole metre.
                        if (!F.isNum(et_H_RWE.getText()))
                            IxsaVio.Options.edit().remove("ILS_H_RWE").apply();
                        else
                            IxsaVio.Options.edit().putInt("ILS_H_RWE", Math.round((float) F.toH(
                                    Double.parseDouble(et_H_RWE.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        // LBU, D and dX follow the same pattern with the distance unit, stored as
                        // whole metres through putInt to match getInt on load.
                        if (!F.isNum(et_LBU.getText()))
                            IxsaVio.Options.edit().remove("ILS_LBU").apply();
                        else
                            IxsaVio.Options.edit().putInt("ILS_LBU", Math.round((float) F.toS(
                                    Double.parseDouble(et_LBU.getText().toString()), F.getS(getActivity()), "m"))).apply();

                        if (!F.isNum(et_D.getText()))
                            IxsaVio.Options.edit().remove("ILS_D").apply();
                        else
                            IxsaVio.Options.edit().putInt("ILS_D", Math.round((float) F.toS(
                                    Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"))).apply();

                        // Unlike the int keys, D_PTP stays unrounded and goes through putFloat,
                        // keeping the type getFloat expects on load.
                        if (!F.isNum(et_PTP.getText()))
                            IxsaVio.Options.edit().remove("D_PTP").apply();
                        else
                            IxsaVio.Options.edit().putFloat("D_PTP", (float) F.toH(
                                    Double.parseDouble(et_PTP.getText().toString()), F.getH(getActivity()), "m")).apply();
                        // The angle fields are checked only for emptiness, not with F.isNum, so
                        // any non-empty text goes to F.parseDeg and its result is cast to float.
                        if (et_KRM.getText().length() < 1)
                            IxsaVio.Options.edit().remove("ILS_Max_A_KRM").apply();
                        else
                            IxsaVio.Options.edit().putFloat("ILS_Max_A_KRM", (float) F.parseDeg(et_KRM.getText().toString())).apply();

                        if (et_GRM.getText().length() < 1)
                            IxsaVio.Options.edit().remove("ILS_Max_A_GRM").apply();
                        else
                            IxsaVio.Options.edit().putFloat("ILS_Max_A_GRM", (float) F.parseDeg(et_GRM.getText().toString())).apply();

                        // Position 0 is stored as absence of the key, matching the 0 fallback used
                        // when loading.
                        if (sp_Type.getSelectedItemPosition() == 0) IxsaVio.Options.edit().remove("mode_ILS").apply();
                        else
                            IxsaVio.Options.edit().putInt("mode_ILS", sp_Type.getSelectedItemPosition()).apply();

                        // Each switch writes true only when checked; otherwise its key is removed.
                        if (!sw_H_RWE.isChecked()) IxsaVio.Options.edit().remove("sp_H_ILS").apply();
                        else IxsaVio.Options.edit().putBoolean("sp_H_ILS", true).apply();

                        if (!sw_Off_MKobr.isChecked()) IxsaVio.Options.edit().remove("sp_ILS_MKobr").apply();
                        else IxsaVio.Options.edit().putBoolean("sp_ILS_MKobr", true).apply();

                        if (!sw_Minus_D.isChecked()) IxsaVio.Options.edit().remove("ILS_Minus_D").apply();
                        else IxsaVio.Options.edit().putBoolean("ILS_Minus_D", true).apply();

                        if (!sw_Torec.isChecked()) IxsaVio.Options.edit().remove("ILS_To_Torec").apply();
                        else IxsaVio.Options.edit().putBoolean("ILS_To_Torec", true).apply();

                        if (!sw_AutoSave.isChecked()) IxsaVio.Options.edit().remove("zaxod_AutoSave").apply();
                        else IxsaVio.Options.edit().putBoolean("zaxod_AutoSave", true).apply();

                        // Only the exact text "0" removes the key. Other spellings of zero, such
                        // as "0.0", pass F.isNum and go through conversion and putInt.
                        if (!F.isNum(et_dX.getText()) || et_dX.getText().toString().equals("0"))
                            IxsaVio.Options.edit().remove("dX_labels_ILS").apply();
                        else
                            IxsaVio.Options.edit().putInt("dX_labels_ILS", Math.round((float) F.toS(
                                    Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m"))).apply();

                        // The colours are always written, even if unchanged, so after one Save the
                        // fallbacks no longer apply until Reset.
                        IxsaVio.Options.edit().putInt("color_KGS_ILS_text", color_1).apply();
                        IxsaVio.Options.edit().putInt("color_KGS_ILS_calc", color_2).apply();
                        IxsaVio.Options.edit().putInt("color_KGS_ILS_fon", color_3).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_ILS", color_4).apply();

                        // The radius is always written, including a screen-derived default, which
                        // fixes that computed value in the preferences.
                        IxsaVio.Options.edit().putInt("radius_ILS", r_ILS).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    // Removes all 18 keys the Save handler writes, ignoring whatever is typed in
                    // the views. On the next opening every field shows its fallback and the radius
                    // is derived from the screen again.
                    public void onClick(DialogInterface dialog, int id) {
                        IxsaVio.Options.edit().remove("ILS_H_RWE").apply();
                        IxsaVio.Options.edit().remove("mode_ILS").apply();
                        IxsaVio.Options.edit().remove("ILS_LBU").apply();
                        IxsaVio.Options.edit().remove("ILS_D").apply();
                        IxsaVio.Options.edit().remove("D_PTP").apply();
                        IxsaVio.Options.edit().remove("sp_H_ILS").apply();
                        IxsaVio.Options.edit().remove("sp_ILS_MKobr").apply();
                        IxsaVio.Options.edit().remove("ILS_Minus_D").apply();
                        IxsaVio.Options.edit().remove("ILS_To_Torec").apply();
                        IxsaVio.Options.edit().remove("dX_labels_ILS").apply();
                        IxsaVio.Options.edit().remove("color_KGS_ILS_text").apply();
                        IxsaVio.Options.edit().remove("color_KGS_ILS_calc").apply();
                        IxsaVio.Options.edit().remove("color_KGS_ILS_fon").apply();
                        IxsaVio.Options.edit().remove("color_GPS_ILS").apply();
                        IxsaVio.Options.edit().remove("radius_ILS").apply();
                        IxsaVio.Options.edit().remove("ILS_Max_A_KRM").apply();
                        IxsaVio.Options.edit().remove("ILS_Max_A_GRM").apply();
                        IxsaVio.Options.edit().remove("zaxod_AutoSave").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    // Nothing is written, so edits and picked colours are lost with the fragment.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Shared click handler. Both the swatch button and the hex label for a colour open the same
     * picker, and the four switches show a hint. Any other id leaves m empty and seld null, so
     * nothing happens.
     */
    @Override
    public void onClick(View v) {
        String m = "";
        ColorPickerDialog seld = null;
        switch (v.getId()) {
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // The picker starts at the working colour, with the alpha slider shown because the
                // stored colours carry transparency. The callback updates only the field, swatch
                // and label; Save is still needed to persist the change.
                seld = new ColorPickerDialog(v.getContext(), color_1);
                seld.setAlphaSliderVisible(true);
                seld.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color_) {
                        color_1 = color_;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                seld = new ColorPickerDialog(v.getContext(), color_2);
                seld.setAlphaSliderVisible(true);
                seld.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color_) {
                        color_2 = color_;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                seld = new ColorPickerDialog(v.getContext(), color_3);
                seld.setAlphaSliderVisible(true);
                seld.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color_) {
                        color_3 = color_;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_4:
            case R.id.tv_color_4:
                seld = new ColorPickerDialog(v.getContext(), color_4);
                seld.setAlphaSliderVisible(true);
                seld.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color_) {
                        color_4 = color_;
                        bt_color_4.setBackgroundColor(color_4);
                        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
                    }
                });
                break;
            // By the time this click arrives the switch has already toggled itself. This branch
            // only picks the explanatory text.
            case R.id.sw_H_RWE:
                m = getString(R.string.sum_sp_H_ILS);
                break;
            case R.id.sw_Off_MKobr:
                m = getString(R.string.sum_opt_ILS_MKobr);
                break;
            case R.id.sw_Minus_D:
                m = getString(R.string.sum_opt_ILS_Minus_D);
                break;
            case R.id.sw_Torec:
                m = getString(R.string.sum_opt_ILS_Torec);
                break;

        }
        // The toast appears only for the switch cases, the only ones that set m.
        if (m.length() > 0)
            myToast.make_Blue(getActivity(), m, Toast.LENGTH_LONG)
                    .show();
        // The picker is shown after the switch so that its listener is already attached.
        if (seld != null) seld.show();
    }
}
