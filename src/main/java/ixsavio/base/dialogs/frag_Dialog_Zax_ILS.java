/*
 * Shows a scrolling form of default values for the ILS approach calculations and saves the user's
 * edits to the shared IxsaVio.Options preferences. onCreateDialog inflates the form and fills each
 * caption and field from the stored values in the current display units. It then attaches three
 * buttons. Save calls allFieldsParse first, so malformed text stops the save before any key is
 * touched, and only then writes each field back. Empty fields, and every key under Reset, are
 * removed rather than written, so the literal default passed to each getter in onCreateDialog
 * applies on the next open. The view fields are assigned in onCreateDialog and read later by the
 * button listeners and allFieldsParse, so they are usable only after onCreateDialog has run.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Dialog that edits the stored default inputs for the ILS approach calculations. Values are kept
 * in IxsaVio.Options in fixed units: heights and distances in metres, speeds in km/h, bank angles
 * as plain integers. They are converted to the user's chosen units only for display and converted
 * back on save.
 */
public class frag_Dialog_Zax_ILS extends DialogFragment {
    /**
     * Caption views whose text is a string resource formatted with the current unit labels from F,
     * so the units shown beside the inputs follow the user's settings each time the dialog opens.
     */
    TextView tv_ILS_H, tv_ILS, tv_BK_1, tv_BK_2, tv_BK_3, tv_BK_4, tv_RU, tv_180_1, tv_180_4;
    /**
     * Input fields fall into three groups by how Save treats them: *_D, *_L and *_Sh go through
     * F.toS and are stored as rounded ints; *_H and *_V go through F.toH or F.toV and are stored
     * as floats; *_Kren are parsed with Integer.parseInt and stored without conversion.
     */
    EditText et_ILS_H, et_ILS_L, et_ILS_V, et_ILS_Kren;
    EditText et_BK_1_D, et_BK_1_V, et_BK_1_Kren;
    EditText et_MK_1_D;
    EditText et_BK_2_V, et_BK_2_Kren;
    EditText et_BK_Sh, et_BK_3_V, et_BK_3_Kren;
    EditText et_BK_4_D, et_BK_4_V, et_BK_4_Kren;
    EditText et_RU_1_D, et_RU_4_D, et_RU_V, et_RU_Kren;
    EditText et_180_1_D, et_180_1_V, et_180_1_Kren, et_180_4_D, et_180_4_V, et_180_4_Kren;
    /**
     * Only rb_R's state is ever saved; rb_LUR is just checked on load when the stored flag is
     * false, so the pair is read as one boolean.
     */
    RadioButton rb_R, rb_LUR;
    /**
     * Both switches default to on; Save stores a key only when a switch is off, so "on" is
     * represented by the key being absent.
     */
    Switch sw_W, sw_Vis;

    /**
     * Builds the whole form and its buttons in one pass; every value shown is read from
     * IxsaVio.Options at this moment, so changes saved elsewhere while the dialog is open are not
     * reflected until it is recreated.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView is passed only as the parent for layout parameters; attachToRoot is
        // false, so the inflated view is not added to it and is handed to the AlertDialog below
        // instead.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_zax_ils, new ScrollView(getActivity()), false);

        tv_ILS_H = v.findViewById(R.id.tv_ILS_H);
        // The format string takes one argument, the height unit label returned by F.getH.
        tv_ILS_H.setText(String.format(getString(R.string.ILS_H_kr), F.getH(getActivity())));
        et_ILS_H = v.findViewById(R.id.et_ILS_H);
        // Heights are stored as a float in metres and converted to the display unit with no
        // rounding, so the field shows String.valueOf of whatever F.toH returns, fraction
        // included.
        et_ILS_H.setText(String.valueOf(F.toH(IxsaVio.Options.getFloat("ILS_H", 300.0f), "m", F.getH(getActivity()))));
        tv_ILS = v.findViewById(R.id.tv_ILS);
        // Two format arguments, distance unit then speed unit; their order must match the
        // placeholders in zax_Data_ILS. The same format is reused for tv_BK_4 and tv_180_4.
        tv_ILS.setText(String.format(getString(R.string.zax_Data_ILS), F.getS(getActivity()), F.getV(getActivity())));
        et_ILS_L = v.findViewById(R.id.et_ILS_L);
        // Distances are read as ints in metres and converted for display; the default of 21000
        // applies whenever the key is absent, including after Reset.
        et_ILS_L.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_L", 21000), "m", F.getS(getActivity()))));
        et_ILS_V = v.findViewById(R.id.et_ILS_V);
        // Speeds are rounded for display only: if the conversion yields 161.98, the field shows
        // 162 because Math.round(double) returns a long.
        et_ILS_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_ILS_Kren = v.findViewById(R.id.et_ILS_Kren);
        // Bank values are shown exactly as stored, with no unit conversion, since Save also writes
        // them unconverted.
        et_ILS_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_Kren", 20)));

        tv_BK_1 = v.findViewById(R.id.tv_ILS_BK_1);
        tv_BK_1.setText(String.format(getString(R.string.zax_Data_ILS_BK_1), F.getS(getActivity()), F.getV(getActivity())));
        et_BK_1_D = v.findViewById(R.id.et_ILS_BK_1_D);
        et_BK_1_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_BK_1_D", 10000), "m", F.getS(getActivity()))));
        et_BK_1_V = v.findViewById(R.id.et_ILS_BK_1_V);
        et_BK_1_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_BK_1_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_BK_1_Kren = v.findViewById(R.id.et_ILS_BK_1_Kren);
        et_BK_1_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_1_Kren", 20)));
        tv_BK_2 = v.findViewById(R.id.tv_ILS_BK_2);
        tv_BK_2.setText(String.format(getString(R.string.zax_Data_ILS_BK_2), F.getS(getActivity()), F.getV(getActivity())));
        et_MK_1_D = v.findViewById(R.id.et_ILS_MK_1_D);
        // This distance sits in the BK_2 block of the form but is stored under its own key,
        // ILS_MK_1_D, with default 4000.
        et_MK_1_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_MK_1_D", 4000), "m", F.getS(getActivity()))));
        et_BK_2_V = v.findViewById(R.id.et_ILS_BK_2_V);
        et_BK_2_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_BK_2_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_BK_2_Kren = v.findViewById(R.id.et_ILS_BK_2_Kren);
        et_BK_2_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_2_Kren", 20)));
        tv_BK_3 = v.findViewById(R.id.tv_ILS_BK_3);
        tv_BK_3.setText(String.format(getString(R.string.zax_Data_ILS_BK_3), F.getS(getActivity()), F.getV(getActivity())));
        et_BK_Sh = v.findViewById(R.id.et_ILS_BK_Sh);
        et_BK_Sh.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_BK_Sh", 12000), "m", F.getS(getActivity()))));
        et_BK_3_V = v.findViewById(R.id.et_ILS_BK_3_V);
        et_BK_3_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_BK_3_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_BK_3_Kren = v.findViewById(R.id.et_ILS_BK_3_Kren);
        et_BK_3_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_3_Kren", 20)));
        tv_BK_4 = v.findViewById(R.id.tv_ILS_BK_4);
        tv_BK_4.setText(String.format(getString(R.string.zax_Data_ILS), F.getS(getActivity()), F.getV(getActivity())));
        et_BK_4_D = v.findViewById(R.id.et_ILS_BK_4_D);
        et_BK_4_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_BK_4_D", 21000), "m", F.getS(getActivity()))));
        et_BK_4_V = v.findViewById(R.id.et_ILS_BK_4_V);
        et_BK_4_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_BK_4_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_BK_4_Kren = v.findViewById(R.id.et_ILS_BK_4_Kren);
        et_BK_4_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_4_Kren", 20)));

        tv_RU = v.findViewById(R.id.tv_ILS_RU);
        // This caption takes three arguments: two distance units, one for each of the RU_1 and
        // RU_4 distance fields, then the speed unit.
        tv_RU.setText(String.format(getString(R.string.zax_Data_ILS_RU), F.getS(getActivity()), F.getS(getActivity()), F.getV(getActivity())));
        et_RU_1_D = v.findViewById(R.id.et_ILS_RU_1_D);
        et_RU_1_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_RU_1_D", 4000), "m", F.getS(getActivity()))));
        et_RU_4_D = v.findViewById(R.id.et_ILS_RU_4_D);
        et_RU_4_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_RU_4_D", 12000), "m", F.getS(getActivity()))));
        et_RU_V = v.findViewById(R.id.et_ILS_RU_V);
        et_RU_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_RU_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_RU_Kren = v.findViewById(R.id.et_ILS_RU_Kren);
        et_RU_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_RU_Kren", 20)));

        tv_180_1 = v.findViewById(R.id.tv_ILS_180_1);
        tv_180_1.setText(String.format(getString(R.string.zax_Data_ILS_180_1), F.getS(getActivity()), F.getV(getActivity())));
        tv_180_4 = v.findViewById(R.id.tv_ILS_180_4);
        tv_180_4.setText(String.format(getString(R.string.zax_Data_ILS), F.getS(getActivity()), F.getV(getActivity())));
        et_180_1_D = v.findViewById(R.id.et_ILS_180_1_D);
        // The two 180-degree variants keep separate keys with different distance defaults, 5000
        // here and 15000 for the _4 variant, while sharing the same speed and bank defaults.
        et_180_1_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_180_1_D", 5000), "m", F.getS(getActivity()))));
        et_180_1_V = v.findViewById(R.id.et_ILS_180_1_V);
        et_180_1_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_180_1_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_180_1_Kren = v.findViewById(R.id.et_ILS_180_1_Kren);
        et_180_1_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_180_1_Kren", 20)));
        et_180_4_D = v.findViewById(R.id.et_ILS_180_4_D);
        et_180_4_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_180_4_D", 15000), "m", F.getS(getActivity()))));
        et_180_4_V = v.findViewById(R.id.et_ILS_180_4_V);
        et_180_4_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("ILS_180_4_V", 300.0f), "km/h", F.getV(getActivity())))));
        et_180_4_Kren = v.findViewById(R.id.et_ILS_180_4_Kren);
        et_180_4_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_180_4_Kren", 20)));

        rb_R = v.findViewById(R.id.rb_R);
        rb_LUR = v.findViewById(R.id.rb_LUR);
        // An absent key reads as false, so a fresh install or a Reset shows rb_LUR selected.
        if (IxsaVio.Options.getBoolean("zax_BK_R", false)) {
            rb_R.setChecked(true);
        } else {
            rb_LUR.setChecked(true);
        }

        sw_W = v.findViewById(R.id.sw_W);
        // The default of true matches Save, which removes the key while the switch is on, so an on
        // switch reads back as on.
        sw_W.setChecked(IxsaVio.Options.getBoolean("sw_ILS_4rt_Wfakt", true));
        sw_Vis = v.findViewById(R.id.sw_Vis);
        sw_Vis.setChecked(IxsaVio.Options.getBoolean("sw_ILS_Vis_PPM", true));

        // The dialog is built with three buttons: Save writes, Reset clears, and Cancel discards.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.zax_Default_Value)
                .setView(v)
                // Кнопка "Сохранить"
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Each field follows the same rule: an empty field removes its key so the
                    // reader's default is used, and a non-empty field is parsed, converted to
                    // storage units and written. If any field holds text that Double.parseDouble or
                    // Integer.parseInt cannot read, nothing is written.
                    public void onClick(DialogInterface dialog, int id) {
                        // Validating every numeric field before the first write means a bad entry
                        // leaves all stored values unchanged; the dialog still closes, because
                        // AlertDialog dismisses itself after a button listener returns.
                        if (!allFieldsParse()) {
                            return;
                        }
                        // Each change is committed by its own edit().apply(), so the writes are
                        // queued one by one in the order of these calls rather than as one batch.
                        if (sw_W.isChecked()) {
                            IxsaVio.Options.edit().remove("sw_ILS_4rt_Wfakt").apply();
                        } else {
                            IxsaVio.Options.edit().putBoolean("sw_ILS_4rt_Wfakt", false).apply();
                        }
                        if (sw_Vis.isChecked()) {
                            IxsaVio.Options.edit().remove("sw_ILS_Vis_PPM").apply();
                        } else {
                            IxsaVio.Options.edit().putBoolean("sw_ILS_Vis_PPM", false).apply();
                        }
                        // length() < 1 means the field is empty; removing the key makes the next
                        // read fall back to its literal default, here 300 metres.
                        if (et_ILS_H.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_H").apply();
                        } else {
                            // The height is converted from the display unit back to metres and
                            // stored as a float without rounding, so a fractional value survives a
                            // save-and-reopen.
                            IxsaVio.Options.edit().putFloat("ILS_H", (float) F.toH(Double.parseDouble(et_ILS_H.getText().toString()), F.getH(getActivity

                                    ()), "m")).apply();
                        }
                        if (et_ILS_L.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_L").apply();
                        } else {
                            // Distances are rounded to whole metres: a converted value of 4000.6
                            // is stored as 4001. Math.round(float) saturates, so a huge entry is
                            // stored as Integer.MAX_VALUE instead of wrapping around.
                            IxsaVio.Options.edit().putInt("ILS_L", Math.round((float) F.toS(Double.parseDouble(et_ILS_L.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_ILS_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_V").apply();
                        } else {
                            // The speed is converted back to km/h and stored unrounded; only the
                            // display rounds it, so reopening and saving again without edits can
                            // replace a fractional stored value with the rounded one.
                            IxsaVio.Options.edit().putFloat("ILS_V", (float) F.toV(Double.parseDouble(et_ILS_V.getText().toString()), F.getV(getActivity())
                                    , "km/h")).apply();
                        }
                        if (et_ILS_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_Kren").apply();
                        } else {
                            // Integer.parseInt cannot fail here for non-empty text, because
                            // allFieldsParse already ran the same parse on this field.
                            IxsaVio.Options.edit().putInt("ILS_Kren", Integer.parseInt(et_ILS_Kren.getText().toString())).apply();
                        }

                        if (et_BK_1_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_1_D").apply();
                        } else {
                            // Same distance rule as ILS_L: converted from the display unit to
                            // metres, then rounded to an int.
                            IxsaVio.Options.edit().putInt("ILS_BK_1_D", Math.round((float) F.toS(Double.parseDouble(et_BK_1_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_BK_1_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_1_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_BK_1_V", (float) F.toV(Double.parseDouble(et_BK_1_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_BK_1_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_1_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_1_Kren", Integer.parseInt(et_BK_1_Kren.getText().toString())).apply();
                        }

                        if (et_MK_1_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_MK_1_D").apply();
                        } else {
                            // ILS_MK_1_D is shown in the BK_2 section but saved here, before the
                            // BK_2 speed and bank values.
                            IxsaVio.Options.edit().putInt("ILS_MK_1_D", Math.round((float) F.toS(Double.parseDouble(et_MK_1_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }

                        if (et_BK_2_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_2_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_BK_2_V", (float) F.toV(Double.parseDouble(et_BK_2_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_BK_2_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_2_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_2_Kren", Integer.parseInt(et_BK_2_Kren.getText().toString())).apply();
                        }

                        // ILS_BK_Sh follows the distance rule even though it sits in the BK_3
                        // section of the form.
                        if (et_BK_Sh.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_Sh").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_Sh", Math.round((float) F.toS(Double.parseDouble(et_BK_Sh.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }

                        if (et_BK_3_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_3_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_BK_3_V", (float) F.toV(Double.parseDouble(et_BK_3_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_BK_3_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_3_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_3_Kren", Integer.parseInt(et_BK_3_Kren.getText().toString())).apply();
                        }

                        if (et_BK_4_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_4_D").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_4_D", Math.round((float) F.toS(Double.parseDouble(et_BK_4_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_BK_4_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_4_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_BK_4_V", (float) F.toV(Double.parseDouble(et_BK_4_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_BK_4_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_BK_4_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_BK_4_Kren", Integer.parseInt(et_BK_4_Kren.getText().toString())).apply();
                        }

                        // Unlike the other keys, this flag is always written, never removed, so
                        // after a save it holds false explicitly when rb_LUR is chosen.
                        IxsaVio.Options.edit().putBoolean("zax_BK_R", rb_R.isChecked()).apply();

                        // The RU block stores two separate distances but shares one speed and one
                        // bank value.
                        if (et_RU_1_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_RU_1_D").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_RU_1_D", Math.round((float) F.toS(Double.parseDouble(et_RU_1_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_RU_4_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_RU_4_D").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_RU_4_D", Math.round((float) F.toS(Double.parseDouble(et_RU_4_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_RU_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_RU_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_RU_V", (float) F.toV(Double.parseDouble(et_RU_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_RU_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_RU_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_RU_Kren", Integer.parseInt(et_RU_Kren.getText().toString())).apply();
                        }

                        // The two 180-degree variants each have their own distance, speed and bank
                        // keys, which are saved with the same rules as the rest.
                        if (et_180_1_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_1_D").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_180_1_D", Math.round((float) F.toS(Double.parseDouble(et_180_1_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_180_1_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_1_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_180_1_V", (float) F.toV(Double.parseDouble(et_180_1_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_180_1_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_1_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_180_1_Kren", Integer.parseInt(et_180_1_Kren.getText().toString())).apply();
                        }

                        if (et_180_4_D.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_4_D").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_180_4_D", Math.round((float) F.toS(Double.parseDouble(et_180_4_D.getText().toString()), F
                                    .getS(getActivity()), "m"))).apply();
                        }
                        if (et_180_4_V.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_4_V").apply();
                        } else {
                            IxsaVio.Options.edit().putFloat("ILS_180_4_V", (float) F.toV(Double.parseDouble(et_180_4_V.getText().toString()), F.getV
                                    (getActivity()), "km/h")).apply();
                        }
                        if (et_180_4_Kren.getText().length() < 1) {
                            IxsaVio.Options.edit().remove("ILS_180_4_Kren").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ILS_180_4_Kren", Integer.parseInt(et_180_4_Kren.getText().toString())).apply();
                        }
                    }
                })
                // кнопка "Сброс"
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    // Removes every key this dialog reads or writes, the switches and zax_BK_R
                    // included, without checking the fields. The on-screen values are not cleared,
                    // but the dialog closes, and the next open shows the literal defaults.
                    public void onClick(DialogInterface dialog, int id) {
                        IxsaVio.Options.edit().remove("sw_ILS_4rt_Wfakt").apply();
                        IxsaVio.Options.edit().remove("sw_ILS_Vis_PPM").apply();

                        IxsaVio.Options.edit().remove("ILS_H").apply();
                        IxsaVio.Options.edit().remove("ILS_L").apply();
                        IxsaVio.Options.edit().remove("ILS_V").apply();
                        IxsaVio.Options.edit().remove("ILS_Kren").apply();

                        IxsaVio.Options.edit().remove("ILS_BK_1_D").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_1_V").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_1_Kren").apply();
                        IxsaVio.Options.edit().remove("ILS_MK_1_D").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_2_V").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_2_Kren").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_Sh").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_3_V").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_3_Kren").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_4_D").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_4_V").apply();
                        IxsaVio.Options.edit().remove("ILS_BK_4_Kren").apply();
                        // With zax_BK_R gone, the next open reads false and selects rb_LUR.
                        IxsaVio.Options.edit().remove("zax_BK_R").apply();

                        IxsaVio.Options.edit().remove("ILS_RU_1_D").apply();
                        IxsaVio.Options.edit().remove("ILS_RU_4_D").apply();
                        IxsaVio.Options.edit().remove("ILS_RU_V").apply();
                        IxsaVio.Options.edit().remove("ILS_RU_Kren").apply();

                        IxsaVio.Options.edit().remove("ILS_180_1_D").apply();
                        IxsaVio.Options.edit().remove("ILS_180_1_V").apply();
                        IxsaVio.Options.edit().remove("ILS_180_1_Kren").apply();
                        IxsaVio.Options.edit().remove("ILS_180_4_D").apply();
                        IxsaVio.Options.edit().remove("ILS_180_4_V").apply();
                        IxsaVio.Options.edit().remove("ILS_180_4_Kren").apply();
                    }
                })
                // Кнопка "Отмена"
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog without touching IxsaVio.Options; edits
                        // exist only in the views and are lost.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
        // The dialog is returned to DialogFragment, which shows and dismisses it. The listeners
        // above read the view fields only when a button is pressed.
        return dialog;
    }

    /**
     * Returns true only when every non-empty numeric field parses with the same parser Save uses,
     * so Save can run its parse calls without a NumberFormatException. Empty fields count as valid
     * because Save removes those keys.
     */
    private boolean allFieldsParse() {
        try {
            // These eighteen fields are the ones Save reads with Double.parseDouble; a field added
            // to Save but not to this list would let bad text throw in the middle of a save, after
            // earlier keys were already written.
            for (EditText e : new EditText[]{et_ILS_H, et_ILS_L, et_ILS_V, et_BK_1_D, et_BK_1_V, et_MK_1_D, et_BK_2_V, et_BK_Sh,
                    et_BK_3_V, et_BK_4_D, et_BK_4_V, et_RU_1_D, et_RU_4_D, et_RU_V, et_180_1_D, et_180_1_V, et_180_4_D, et_180_4_V}) {
                // Double.parseDouble trims surrounding whitespace and accepts forms like "1e3", so
                // such entries pass here and in Save alike.
                if (e.getText().length() > 0) Double.parseDouble(e.getText().toString());
            }
            // These eight bank fields are the ones Save reads with Integer.parseInt, so they must
            // be listed here and checked with that parser.
            for (EditText e : new EditText[]{et_ILS_Kren, et_BK_1_Kren, et_BK_2_Kren, et_BK_3_Kren, et_BK_4_Kren, et_RU_Kren,
                    et_180_1_Kren, et_180_4_Kren}) {
                // Integer.parseInt rejects "20.5" and " 20", so a decimal or padded bank value
                // blocks the entire save, not just that field.
                if (e.getText().length() > 0) Integer.parseInt(e.getText().toString());
            }
            return true;
        } catch (NumberFormatException e) {
            // The first failure ends the check; no field is reported, and the caller only learns
            // that at least one entry is malformed.
            return false;
        }
    }
}
