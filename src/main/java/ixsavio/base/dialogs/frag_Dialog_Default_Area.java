/*
 * Edits the stored default look of eleven categories (P, D, R, M, FIR, FVR, CTR, CTA, TMA, Un and
 * AW): a color, a width string, and two spinner choices called show and line for each.
 * onCreateDialog reads every value from IxsaVio.Options into the widgets and the color fields,
 * then builds an AlertDialog whose Save, Auto and Cancel buttons decide what is written back.
 * Clicking a swatch or hex label goes to onClick, which records the view id in the shared id field
 * and opens a ColorPickerDialog. The picker then calls onColorChanged, which uses that id to
 * update the matching row.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Serves as the click listener for all 22 color views and as the picker's listener, so the two
 * callbacks communicate only through the id field. Keys follow the pattern kind_def_Area_X, except
 * AW, whose keys drop the Area part (color_def_AW, width_def_AW, show_def_AW, line_def_AW). A new
 * category must use the same key spelling in the load code, the Save handler and the Auto handler.
 */
public class frag_Dialog_Default_Area extends DialogFragment implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener {

    /**
     * Width inputs, one per category, prefilled from the width keys with "7" as the fallback;
     * their text is stored as a string with no numeric parsing in this class.
     */
    EditText et_w_P, et_w_D, et_w_R, et_w_M, et_w_FIR, et_w_FVR, et_w_CTR, et_w_CTA, et_w_TMA, et_w_Un, et_w_AW;
    /**
     * Show choice per category; only the selected position is persisted, and position 0
     * corresponds to an absent key.
     */
    Spinner sp_P_show, sp_D_show, sp_R_show, sp_M_show, sp_FIR_show, sp_FVR_show, sp_CTR_show, sp_CTA_show, sp_TMA_show, sp_Un_show, sp_AW_show;
    /**
     * Line choice per category, persisted exactly like the show spinners: a position index, where
     * anything below 1 removes the key.
     */
    Spinner sp_P_line, sp_D_line, sp_R_line, sp_M_line, sp_FIR_line, sp_FVR_line, sp_CTR_line, sp_CTA_line, sp_TMA_line, sp_Un_line, sp_AW_line;

    /**
     * Hex labels; each label and the swatch button of the same row share one color field, and
     * either view opens the picker for that row.
     */
    TextView tv_P, tv_D, tv_R, tv_M, tv_FIR, tv_FVR, tv_CTR, tv_CTA, tv_TMA, tv_Un, tv_AW;
    /**
     * Swatch buttons show the row's current color as their background and are repainted by
     * onColorChanged.
     */
    Button bt_P, bt_D, bt_R, bt_M, bt_FIR, bt_FVR, bt_CTR, bt_CTA, bt_TMA, bt_Un, bt_AW;

    /**
     * Most recently opened picker; a new one is created on every swatch or label click.
     */
    ColorPickerDialog cpd;
    /**
     * View id of the last swatch or label clicked. onClick sets it before showing the picker, and
     * onColorChanged reads it to route the chosen color, so a picked color lands on the row most
     * recently clicked.
     */
    int id;
    /**
     * Prefix for the hex labels; 0xFFFF0040 is shown as " #FFFF0040".
     */
    final String st_SPS = " #";
    /**
     * Working copies of the colors as ARGB ints: loaded in onCreateDialog, changed by
     * onColorChanged and persisted only by the Save handler; Cancel and Auto discard them.
     */
    int color_P, color_D, color_R, color_M, color_FIR, color_FVR, color_CTR, color_CTA, color_TMA, color_Un, color_AW;

    /**
     * Builds the settings dialog. All widgets and color fields are filled from the store before
     * the builder is created, so the Save handler, which reads those same widgets and fields,
     * works on a fully initialised view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflates with a throwaway LinearLayout as parent and attachToRoot false, so the root
        // gets LinearLayout layout params without being added to that parent; the AlertDialog
        // hosts the view through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_own_db_area, new LinearLayout(getActivity()), false);
        // Scratch string reused for every hex label below.
        String s;

        // Spinners are positioned from stored indexes, falling back to 0 when the key is absent;
        // the Save handler removes the key for position 0, so load and save agree on that default.
        sp_P_show = (Spinner) v.findViewById(R.id.sp_P_show);
        sp_P_show.setSelection(IxsaVio.Options.getInt("show_def_Area_P", 0));
        sp_P_line = (Spinner) v.findViewById(R.id.sp_P_line);
        sp_P_line.setSelection(IxsaVio.Options.getInt("line_def_Area_P", 0));

        sp_D_show = (Spinner) v.findViewById(R.id.sp_D_show);
        sp_D_show.setSelection(IxsaVio.Options.getInt("show_def_Area_D", 0));
        sp_D_line = (Spinner) v.findViewById(R.id.sp_D_line);
        sp_D_line.setSelection(IxsaVio.Options.getInt("line_def_Area_D", 0));

        sp_R_show = (Spinner) v.findViewById(R.id.sp_R_show);
        sp_R_show.setSelection(IxsaVio.Options.getInt("show_def_Area_R", 0));
        sp_R_line = (Spinner) v.findViewById(R.id.sp_R_line);
        sp_R_line.setSelection(IxsaVio.Options.getInt("line_def_Area_R", 0));

        sp_M_show = (Spinner) v.findViewById(R.id.sp_M_show);
        sp_M_show.setSelection(IxsaVio.Options.getInt("show_def_Area_M", 0));
        sp_M_line = (Spinner) v.findViewById(R.id.sp_M_line);
        sp_M_line.setSelection(IxsaVio.Options.getInt("line_def_Area_M", 0));

        sp_FIR_show = (Spinner) v.findViewById(R.id.sp_FIR_show);
        sp_FIR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_FIR", 0));
        sp_FIR_line = (Spinner) v.findViewById(R.id.sp_FIR_line);
        sp_FIR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_FIR", 0));

        sp_FVR_show = (Spinner) v.findViewById(R.id.sp_FVR_show);
        sp_FVR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_FVR", 0));
        sp_FVR_line = (Spinner) v.findViewById(R.id.sp_FVR_line);
        sp_FVR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_FVR", 0));

        sp_CTR_show = (Spinner) v.findViewById(R.id.sp_CTR_show);
        sp_CTR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_CTR", 0));
        sp_CTR_line = (Spinner) v.findViewById(R.id.sp_CTR_line);
        sp_CTR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_CTR", 0));

        sp_CTA_show = (Spinner) v.findViewById(R.id.sp_CTA_show);
        sp_CTA_show.setSelection(IxsaVio.Options.getInt("show_def_Area_CTA", 0));
        sp_CTA_line = (Spinner) v.findViewById(R.id.sp_CTA_line);
        sp_CTA_line.setSelection(IxsaVio.Options.getInt("line_def_Area_CTA", 0));

        sp_TMA_show = (Spinner) v.findViewById(R.id.sp_TMA_show);
        sp_TMA_show.setSelection(IxsaVio.Options.getInt("show_def_Area_TMA", 0));
        sp_TMA_line = (Spinner) v.findViewById(R.id.sp_TMA_line);
        sp_TMA_line.setSelection(IxsaVio.Options.getInt("line_def_Area_TMA", 0));

        sp_Un_show = (Spinner) v.findViewById(R.id.sp_Un_show);
        sp_Un_show.setSelection(IxsaVio.Options.getInt("show_def_Area_Un", 0));
        sp_Un_line = (Spinner) v.findViewById(R.id.sp_Un_line);
        sp_Un_line.setSelection(IxsaVio.Options.getInt("line_def_Area_Un", 0));

        sp_AW_show = (Spinner) v.findViewById(R.id.sp_AW_show);
        // AW keys lack the Area part, unlike the ten other categories, and must be spelled the
        // same way in the Save and Auto handlers.
        sp_AW_show.setSelection(IxsaVio.Options.getInt("show_def_AW", 0));
        sp_AW_line = (Spinner) v.findViewById(R.id.sp_AW_line);
        sp_AW_line.setSelection(IxsaVio.Options.getInt("line_def_AW", 0));

        // Width fields fall back to "7", the same string the Save handler treats as the default
        // and removes from the store.
        et_w_P = (EditText) v.findViewById(R.id.et_w_P);
        et_w_P.setText(IxsaVio.Options.getString("width_def_Area_P", "7"));

        et_w_D = (EditText) v.findViewById(R.id.et_w_D);
        et_w_D.setText(IxsaVio.Options.getString("width_def_Area_D", "7"));

        et_w_R = (EditText) v.findViewById(R.id.et_w_R);
        et_w_R.setText(IxsaVio.Options.getString("width_def_Area_R", "7"));

        et_w_M = (EditText) v.findViewById(R.id.et_w_M);
        et_w_M.setText(IxsaVio.Options.getString("width_def_Area_M", "7"));

        et_w_FIR = (EditText) v.findViewById(R.id.et_w_FIR);
        et_w_FIR.setText(IxsaVio.Options.getString("width_def_Area_FIR", "7"));

        et_w_FVR = (EditText) v.findViewById(R.id.et_w_FVR);
        et_w_FVR.setText(IxsaVio.Options.getString("width_def_Area_FVR", "7"));

        et_w_CTR = (EditText) v.findViewById(R.id.et_w_CTR);
        et_w_CTR.setText(IxsaVio.Options.getString("width_def_Area_CTR", "7"));

        et_w_CTA = (EditText) v.findViewById(R.id.et_w_CTA);
        et_w_CTA.setText(IxsaVio.Options.getString("width_def_Area_CTA", "7"));

        et_w_TMA = (EditText) v.findViewById(R.id.et_w_TMA);
        et_w_TMA.setText(IxsaVio.Options.getString("width_def_Area_TMA", "7"));

        et_w_Un = (EditText) v.findViewById(R.id.et_w_Un);
        et_w_Un.setText(IxsaVio.Options.getString("width_def_Area_Un", "7"));

        et_w_AW = (EditText) v.findViewById(R.id.et_w_AW);
        et_w_AW.setText(IxsaVio.Options.getString("width_def_AW", "7"));

        //colors
        color_P = IxsaVio.Options.getInt("color_def_Area_P", 0xFFFF0040);
        // Each fallback literal here must match the one the Save handler compares against. If only
        // the load side changed to a new value, an untouched color would be saved explicitly, and
        // a user who picked the old value would have it dropped and see the new fallback on the
        // next load.
        color_D = IxsaVio.Options.getInt("color_def_Area_D", 0xFFFF9900);
        color_R = IxsaVio.Options.getInt("color_def_Area_R", 0xFF0099FF);
        color_M = IxsaVio.Options.getInt("color_def_Area_M", 0xFFC90093);
        color_FIR = IxsaVio.Options.getInt("color_def_Area_FIR", 0xFF00B000);
        color_FVR = IxsaVio.Options.getInt("color_def_Area_FVR", 0xFF00B080);
        color_CTR = IxsaVio.Options.getInt("color_def_Area_CTR", 0xFF800020);
        color_CTA = IxsaVio.Options.getInt("color_def_Area_CTA", 0xFF400080);
        color_TMA = IxsaVio.Options.getInt("color_def_Area_TMA", 0xFF800080);
        color_Un = IxsaVio.Options.getInt("color_def_Area_Un", 0xFF484848);
        // AW's fallback has alpha 0xF0 rather than 0xFF, so it is the one translucent default; the
        // Save handler compares against that same 0xF00000FF.
        color_AW = IxsaVio.Options.getInt("color_def_AW", 0xF00000FF);

        //color_P
        tv_P = (TextView) v.findViewById(R.id.tv_P);
        // Label and swatch both route to onClick, where tv_P and bt_P fall into the same case.
        tv_P.setOnClickListener(this);
        bt_P = (Button) v.findViewById(R.id.bt_P);
        bt_P.setOnClickListener(this);
        bt_P.setBackgroundColor(color_P);
        // Integer.toHexString prints the int as unsigned without leading zeros: 0xFFFF0040 gives
        // "ffff0040", shown as " #FFFF0040", while a fully transparent 0x000000FF would give only
        // " #FF".
        s = Integer.toHexString(color_P);
        tv_P.setText(st_SPS.concat(s.toUpperCase()));
        //color_D
        tv_D = (TextView) v.findViewById(R.id.tv_D);
        tv_D.setOnClickListener(this);
        bt_D = (Button) v.findViewById(R.id.bt_D);
        bt_D.setOnClickListener(this);
        bt_D.setBackgroundColor(color_D);
        s = Integer.toHexString(color_D);
        tv_D.setText(st_SPS.concat(s.toUpperCase()));
        //color_R
        tv_R = (TextView) v.findViewById(R.id.tv_R);
        tv_R.setOnClickListener(this);
        bt_R = (Button) v.findViewById(R.id.bt_R);
        bt_R.setOnClickListener(this);
        bt_R.setBackgroundColor(color_R);
        s = Integer.toHexString(color_R);
        tv_R.setText(st_SPS.concat(s.toUpperCase()));
        //color_M
        tv_M = (TextView) v.findViewById(R.id.tv_M);
        tv_M.setOnClickListener(this);
        bt_M = (Button) v.findViewById(R.id.bt_M);
        bt_M.setOnClickListener(this);
        bt_M.setBackgroundColor(color_M);
        s = Integer.toHexString(color_M);
        tv_M.setText(st_SPS.concat(s.toUpperCase()));
        //color_FIR
        tv_FIR = (TextView) v.findViewById(R.id.tv_FIR);
        tv_FIR.setOnClickListener(this);
        bt_FIR = (Button) v.findViewById(R.id.bt_FIR);
        bt_FIR.setOnClickListener(this);
        bt_FIR.setBackgroundColor(color_FIR);
        s = Integer.toHexString(color_FIR);
        tv_FIR.setText(st_SPS.concat(s.toUpperCase()));
        //color_FVR
        tv_FVR = (TextView) v.findViewById(R.id.tv_FVR);
        tv_FVR.setOnClickListener(this);
        bt_FVR = (Button) v.findViewById(R.id.bt_FVR);
        bt_FVR.setOnClickListener(this);
        bt_FVR.setBackgroundColor(color_FVR);
        s = Integer.toHexString(color_FVR);
        tv_FVR.setText(st_SPS.concat(s.toUpperCase()));
        //color_CTR
        tv_CTR = (TextView) v.findViewById(R.id.tv_CTR);
        tv_CTR.setOnClickListener(this);
        bt_CTR = (Button) v.findViewById(R.id.bt_CTR);
        bt_CTR.setOnClickListener(this);
        bt_CTR.setBackgroundColor(color_CTR);
        s = Integer.toHexString(color_CTR);
        tv_CTR.setText(st_SPS.concat(s.toUpperCase()));
        //color_CTA
        tv_CTA = (TextView) v.findViewById(R.id.tv_CTA);
        tv_CTA.setOnClickListener(this);
        bt_CTA = (Button) v.findViewById(R.id.bt_CTA);
        bt_CTA.setOnClickListener(this);
        bt_CTA.setBackgroundColor(color_CTA);
        s = Integer.toHexString(color_CTA);
        tv_CTA.setText(st_SPS.concat(s.toUpperCase()));
        //color_TMA
        tv_TMA = (TextView) v.findViewById(R.id.tv_TMA);
        tv_TMA.setOnClickListener(this);
        bt_TMA = (Button) v.findViewById(R.id.bt_TMA);
        bt_TMA.setOnClickListener(this);
        bt_TMA.setBackgroundColor(color_TMA);
        s = Integer.toHexString(color_TMA);
        tv_TMA.setText(st_SPS.concat(s.toUpperCase()));
        //color_Un
        tv_Un = (TextView) v.findViewById(R.id.tv_Un);
        tv_Un.setOnClickListener(this);
        bt_Un = (Button) v.findViewById(R.id.bt_Un);
        bt_Un.setOnClickListener(this);
        bt_Un.setBackgroundColor(color_Un);
        s = Integer.toHexString(color_Un);
        tv_Un.setText(st_SPS.concat(s.toUpperCase()));
        //color_AW
        tv_AW = (TextView) v.findViewById(R.id.tv_AW);
        tv_AW.setOnClickListener(this);
        bt_AW = (Button) v.findViewById(R.id.bt_AW);
        bt_AW.setOnClickListener(this);
        bt_AW.setBackgroundColor(color_AW);
        s = Integer.toHexString(color_AW);
        tv_AW.setText(st_SPS.concat(s.toUpperCase()));

        // Three buttons: Save writes the widget and field values, Auto clears every stored key so
        // the load fallbacks apply next time, and Cancel writes nothing.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.menu_OwnDB_Area).setView(v).setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            // Save handler. Each value is compared with its load fallback; when they are equal the
            // key is removed instead of written. An untouched dialog therefore leaves no
            // default-valued keys behind, and later reads get the fallback from the getter.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Scratch string for the width texts below.
                String s;
                //colors
                if (color_P != 0xFFFF0040) {
                    // Each put or remove goes through its own edit() and apply() call rather than
                    // one shared editor.
                    IxsaVio.Options.edit().putInt("color_def_Area_P", color_P).apply();
                } else {
                    // The value equals the fallback 0xFFFF0040, so dropping the key makes the next
                    // getInt return that same value.
                    IxsaVio.Options.edit().remove("color_def_Area_P").apply();
                }
                if (color_D != 0xFFFF9900) {
                    IxsaVio.Options.edit().putInt("color_def_Area_D", color_D).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_D").apply();
                }
                if (color_R != 0xFF0099FF) {
                    IxsaVio.Options.edit().putInt("color_def_Area_R", color_R).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_R").apply();
                }
                if (color_M != 0xFFC90093) {
                    IxsaVio.Options.edit().putInt("color_def_Area_M", color_M).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_M").apply();
                }
                if (color_FIR != 0xFF00B000) {
                    IxsaVio.Options.edit().putInt("color_def_Area_FIR", color_FIR).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_FIR").apply();
                }
                if (color_FVR != 0xFF00B080) {
                    IxsaVio.Options.edit().putInt("color_def_Area_FVR", color_FVR).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_FVR").apply();
                }
                if (color_CTR != 0xFF800020) {
                    IxsaVio.Options.edit().putInt("color_def_Area_CTR", color_CTR).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_CTR").apply();
                }
                if (color_CTA != 0xFF400080) {
                    IxsaVio.Options.edit().putInt("color_def_Area_CTA", color_CTA).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_CTA").apply();
                }
                if (color_TMA != 0xFF800080) {
                    IxsaVio.Options.edit().putInt("color_def_Area_TMA", color_TMA).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_TMA").apply();
                }
                if (color_Un != 0xFF484848) {
                    IxsaVio.Options.edit().putInt("color_def_Area_Un", color_Un).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_Area_Un").apply();
                }
                // AW is compared with 0xF00000FF, matching its translucent load fallback rather
                // than an opaque one.
                if (color_AW != 0xF00000FF) {
                    IxsaVio.Options.edit().putInt("color_def_AW", color_AW).apply();
                } else {
                    IxsaVio.Options.edit().remove("color_def_AW").apply();
                }
                //width
                s = et_w_P.getText().toString();
                // Empty text is treated like "7": both remove the key, so clearing a field
                // restores the default width on the next load. The comparison is on strings, so
                // "07" or "7.0" are stored exactly as typed.
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_P").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_P", s).apply();
                }
                s = et_w_D.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_D").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_D", s).apply();
                }
                s = et_w_R.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_R").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_R", s).apply();
                }
                s = et_w_M.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_M").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_M", s).apply();
                }
                s = et_w_FIR.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_FIR").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_FIR", s).apply();
                }
                s = et_w_FVR.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_FVR").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_FVR", s).apply();
                }
                s = et_w_CTR.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_CTR").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_CTR", s).apply();
                }
                s = et_w_CTA.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_CTA").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_CTA", s).apply();
                }
                s = et_w_TMA.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_TMA").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_TMA", s).apply();
                }
                s = et_w_Un.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_Area_Un").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_Area_Un", s).apply();
                }
                // AW width uses the short key width_def_AW, the same one read in onCreateDialog
                // and removed by Auto.
                s = et_w_AW.getText().toString();
                if (s.isEmpty() || s.equals("7")) {
                    IxsaVio.Options.edit().remove("width_def_AW").apply();
                } else {
                    IxsaVio.Options.edit().putString("width_def_AW", s).apply();
                }
                //show and line
                if (sp_P_show.getSelectedItemPosition() < 1) {
                    // getSelectedItemPosition returns -1 when nothing is selected, so the check
                    // below 1 removes the key both for that case and for position 0, the load
                    // fallback.
                    IxsaVio.Options.edit().remove("show_def_Area_P").apply();
                } else {
                    // Positions 1 and up are stored as ints; choosing the third entry stores 2.
                    IxsaVio.Options.edit().putInt("show_def_Area_P", sp_P_show.getSelectedItemPosition()).apply();
                }
                if (sp_P_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_P").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_P", sp_P_line.getSelectedItemPosition()).apply();
                }

                if (sp_D_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_D").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_D", sp_D_show.getSelectedItemPosition()).apply();
                }
                if (sp_D_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_D").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_D", sp_D_line.getSelectedItemPosition()).apply();
                }

                if (sp_R_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_R").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_R", sp_R_show.getSelectedItemPosition()).apply();
                }
                if (sp_R_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_R").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_R", sp_R_line.getSelectedItemPosition()).apply();
                }

                if (sp_M_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_M").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_M", sp_M_show.getSelectedItemPosition()).apply();
                }
                if (sp_M_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_M").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_M", sp_M_line.getSelectedItemPosition()).apply();
                }

                if (sp_FIR_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_FIR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_FIR", sp_FIR_show.getSelectedItemPosition()).apply();
                }
                if (sp_FIR_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_FIR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_FIR", sp_FIR_line.getSelectedItemPosition()).apply();
                }

                if (sp_FVR_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_FVR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_FVR", sp_FVR_show.getSelectedItemPosition()).apply();
                }
                if (sp_FVR_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_FVR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_FVR", sp_FVR_line.getSelectedItemPosition()).apply();
                }

                if (sp_CTR_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_CTR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_CTR", sp_CTR_show.getSelectedItemPosition()).apply();
                }
                if (sp_CTR_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_CTR").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_CTR", sp_CTR_line.getSelectedItemPosition()).apply();
                }

                if (sp_CTA_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_CTA").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_CTA", sp_CTA_show.getSelectedItemPosition()).apply();
                }
                if (sp_CTA_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_CTA").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_CTA", sp_CTA_line.getSelectedItemPosition()).apply();
                }

                if (sp_TMA_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_TMA").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_TMA", sp_TMA_show.getSelectedItemPosition()).apply();
                }
                if (sp_TMA_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_TMA").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_TMA", sp_TMA_line.getSelectedItemPosition()).apply();
                }

                if (sp_Un_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_Area_Un").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_Area_Un", sp_Un_show.getSelectedItemPosition()).apply();
                }
                if (sp_Un_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_Area_Un").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_Area_Un", sp_Un_line.getSelectedItemPosition()).apply();
                }

                if (sp_AW_show.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("show_def_AW").apply();
                } else {
                    IxsaVio.Options.edit().putInt("show_def_AW", sp_AW_show.getSelectedItemPosition()).apply();
                }
                if (sp_AW_line.getSelectedItemPosition() < 1) {
                    IxsaVio.Options.edit().remove("line_def_AW").apply();
                } else {
                    IxsaVio.Options.edit().putInt("line_def_AW", sp_AW_line.getSelectedItemPosition()).apply();
                }
            }
        }).setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
            // Auto handler: removes all 44 keys (color, width, show and line for each of the
            // eleven categories) whatever the widgets currently show, so every value returns to
            // its fallback the next time the dialog is built.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                IxsaVio.Options.edit().remove("color_def_Area_P").apply();
                IxsaVio.Options.edit().remove("color_def_Area_D").apply();
                IxsaVio.Options.edit().remove("color_def_Area_R").apply();
                IxsaVio.Options.edit().remove("color_def_Area_M").apply();
                IxsaVio.Options.edit().remove("color_def_Area_FIR").apply();
                IxsaVio.Options.edit().remove("color_def_Area_FVR").apply();
                IxsaVio.Options.edit().remove("color_def_Area_CTR").apply();
                IxsaVio.Options.edit().remove("color_def_Area_CTA").apply();
                IxsaVio.Options.edit().remove("color_def_Area_TMA").apply();
                IxsaVio.Options.edit().remove("color_def_Area_Un").apply();
                IxsaVio.Options.edit().remove("color_def_AW").apply();

                IxsaVio.Options.edit().remove("width_def_Area_P").apply();
                IxsaVio.Options.edit().remove("width_def_Area_D").apply();
                IxsaVio.Options.edit().remove("width_def_Area_R").apply();
                IxsaVio.Options.edit().remove("width_def_Area_M").apply();
                IxsaVio.Options.edit().remove("width_def_Area_FIR").apply();
                IxsaVio.Options.edit().remove("width_def_Area_FVR").apply();
                IxsaVio.Options.edit().remove("width_def_Area_CTR").apply();
                IxsaVio.Options.edit().remove("width_def_Area_CTA").apply();
                IxsaVio.Options.edit().remove("width_def_Area_TMA").apply();
                IxsaVio.Options.edit().remove("width_def_Area_Un").apply();
                IxsaVio.Options.edit().remove("width_def_AW").apply();

                IxsaVio.Options.edit().remove("show_def_Area_P").apply();
                IxsaVio.Options.edit().remove("show_def_Area_D").apply();
                IxsaVio.Options.edit().remove("show_def_Area_R").apply();
                IxsaVio.Options.edit().remove("show_def_Area_M").apply();
                IxsaVio.Options.edit().remove("show_def_Area_FIR").apply();
                IxsaVio.Options.edit().remove("show_def_Area_FVR").apply();
                IxsaVio.Options.edit().remove("show_def_Area_CTR").apply();
                IxsaVio.Options.edit().remove("show_def_Area_CTA").apply();
                IxsaVio.Options.edit().remove("show_def_Area_TMA").apply();
                IxsaVio.Options.edit().remove("show_def_Area_Un").apply();
                IxsaVio.Options.edit().remove("show_def_AW").apply();

                IxsaVio.Options.edit().remove("line_def_Area_P").apply();
                IxsaVio.Options.edit().remove("line_def_Area_D").apply();
                IxsaVio.Options.edit().remove("line_def_Area_R").apply();
                IxsaVio.Options.edit().remove("line_def_Area_M").apply();
                IxsaVio.Options.edit().remove("line_def_Area_FIR").apply();
                IxsaVio.Options.edit().remove("line_def_Area_FVR").apply();
                IxsaVio.Options.edit().remove("line_def_Area_CTR").apply();
                IxsaVio.Options.edit().remove("line_def_Area_CTA").apply();
                IxsaVio.Options.edit().remove("line_def_Area_TMA").apply();
                IxsaVio.Options.edit().remove("line_def_Area_Un").apply();
                IxsaVio.Options.edit().remove("line_def_AW").apply();
                // The widget contents and picked colors are discarded; only the removals above
                // take effect.
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel writes nothing, so colors picked in this session existed only in the color
            // fields and are lost.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setCancelable(false);

        return adb.create();
    }

    /**
     * Opens a color picker seeded with the clicked row's current color. Recording id here is what
     * lets onColorChanged know which row to update. A view not listed in the switch would open the
     * picker at 0, and its result would match no case and be ignored.
     */
    @Override
    public void onClick(View v) {
        // Remains 0 only if id matches none of the cases below.
        int color_def = 0;
        id = v.getId();
        // Label and swatch ids share a case, so both views of a row seed the picker with the same
        // field; tapping tv_FIR or bt_FIR starts at color_FIR, 0xFF00B000 until changed.
        switch (id) {
            case R.id.tv_P:
            case R.id.bt_P:
                color_def = color_P;
                break;
            case R.id.tv_D:
            case R.id.bt_D:
                color_def = color_D;
                break;
            case R.id.tv_R:
            case R.id.bt_R:
                color_def = color_R;
                break;
            case R.id.tv_M:
            case R.id.bt_M:
                color_def = color_M;
                break;
            case R.id.tv_FIR:
            case R.id.bt_FIR:
                color_def = color_FIR;
                break;
            case R.id.tv_FVR:
            case R.id.bt_FVR:
                color_def = color_FVR;
                break;
            case R.id.tv_CTR:
            case R.id.bt_CTR:
                color_def = color_CTR;
                break;
            case R.id.tv_CTA:
            case R.id.bt_CTA:
                color_def = color_CTA;
                break;
            case R.id.tv_TMA:
            case R.id.bt_TMA:
                color_def = color_TMA;
                break;
            case R.id.tv_Un:
            case R.id.bt_Un:
                color_def = color_Un;
                break;
            case R.id.tv_AW:
            case R.id.bt_AW:
                color_def = color_AW;
                break;
        }

        // A fresh picker is created per click; the one previously held in cpd is replaced, not
        // reused.
        cpd = new ColorPickerDialog(v.getContext(), color_def);
        // The alpha slider is shown so the alpha byte can be edited too, as with AW's 0xF0 default
        // alpha.
        cpd.setAlphaSliderVisible(true);
        // The chosen color comes back through onColorChanged on this fragment.
        cpd.setOnColorChangedListener(this);
        cpd.show();
    }

    /**
     * Picker callback: copies the color into the field of the row recorded in id, repaints its
     * swatch and rewrites its hex label in the same format as onCreateDialog. Nothing is persisted
     * here; only the Save handler writes colors to the store.
     */
    @Override
    public void onColorChanged(int color) {
        // Must list the same label and swatch id pairs as onClick; otherwise a picked color would
        // be dropped or applied to the wrong row.
        switch (id) {
            case R.id.tv_P:
            case R.id.bt_P:
                color_P = color;
                bt_P.setBackgroundColor(color);
                // s is declared in this first case, but the whole switch body is one scope, so
                // later cases assign it without redeclaring it; deleting or moving this case would
                // stop the others from compiling.
                String s = Integer.toHexString(color);
                tv_P.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_D:
            case R.id.bt_D:
                color_D = color;
                bt_D.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_D.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_R:
            case R.id.bt_R:
                color_R = color;
                bt_R.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_R.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_M:
            case R.id.bt_M:
                color_M = color;
                bt_M.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_M.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_FIR:
            case R.id.bt_FIR:
                color_FIR = color;
                bt_FIR.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_FIR.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_FVR:
            case R.id.bt_FVR:
                color_FVR = color;
                bt_FVR.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_FVR.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_CTR:
            case R.id.bt_CTR:
                color_CTR = color;
                bt_CTR.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_CTR.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_CTA:
            case R.id.bt_CTA:
                color_CTA = color;
                bt_CTA.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_CTA.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_TMA:
            case R.id.bt_TMA:
                color_TMA = color;
                bt_TMA.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_TMA.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_Un:
            case R.id.bt_Un:
                color_Un = color;
                bt_Un.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_Un.setText(st_SPS.concat(s.toUpperCase()));
                break;
            case R.id.tv_AW:
            case R.id.bt_AW:
                color_AW = color;
                bt_AW.setBackgroundColor(color);
                s = Integer.toHexString(color);
                tv_AW.setText(st_SPS.concat(s.toUpperCase()));
                break;
        }
    }
}
