/*
 * Builds a settings dialog for how the route is drawn. onCreateDialog inflates the layout, fills
 * most widgets and a set of int fields from the shared IxsaVio.Options preferences, and wires
 * listeners so each field and its label stay in step while the user edits. Seek bars map to pixel
 * widths, radii or a percentage through fixed divisors. Colour swatches open a ColorPickerDialog
 * through onClick, and two arrow spinners copy a chosen symbol into their text fields. The three
 * dialog buttons read the fields and widgets at click time to write, remove or leave the
 * preference keys.
 */
package ixsavio.base.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for how the route is drawn. Each control is loaded from IxsaVio.Options with a default.
 * Changes live only in fields and widgets until Save writes them back. Auto removes the keys so
 * the defaults apply the next time the dialog opens. Cancel writes nothing.
 */
@SuppressWarnings("ConstantConditions")
public class frag_Dialog_Vid_Route extends android.app.DialogFragment implements android.view.View.OnClickListener {

    /**
     * Working ARGB colours, one per swatch, read from Options when the dialog is built and
     * replaced only by the picker callbacks in onClick. Index n pairs with bt_color_n, tv_color_n
     * and one fixed preference key, and Save writes whatever value is held here, even if the
     * picker was never opened.
     */
    int color_1, color_2, color_3, color_4, color_5, color_6, color_7, color_8, color_9;
    /**
     * Each button shows its colour as a background, and each matching text view shows it as hex.
     * Both are registered with this fragment as click listener and open the same picker.
     */
    Button bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5, bt_color_6, bt_color_7, bt_color_8, bt_color_9;
    TextView tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5, tv_color_6, tv_color_7, tv_color_8, tv_color_9;
    /**
     * Progress on these bars is a scaled copy of the matching int field. It is times 2 for sb_LZP,
     * sb_LBP, sb_LFP, sb_Act, sb_A, sb_PPM and sb_TNV, times 4 for sb_Label, times 10 for sb_Frame
     * and times 1 for sb_S.
     */
    SeekBar sb_LZP, sb_LBP, sb_LFP, sb_PPM, sb_TNV, sb_Label, sb_Act, sb_A, sb_Frame, sb_S;
    /**
     * Labels that echo each seek bar's current value, in pixels or, for tv_W_S, in percent.
     * tv_W_Act_PPM belongs to sb_Act, and tv_R_PPM and tv_R_TNV belong to sb_PPM and sb_TNV.
     */
    TextView tv_W_LZP, tv_W_LBP, tv_W_LFP,              tv_W_Act_PPM, tv_R_PPM, tv_R_TNV, tv_W_Label, tv_W_A, tv_W_Frame, tv_W_S;
    Switch sw_S, sw_S_ob, sw_S_os, sw_MK, sw_IK, sw_S_Dec, sw_MK_Dec, sw_IK_Dec;
    /**
     * Widths, radii and the S percentage exactly as they will be saved. After loading, only the
     * seek bar listeners change them, so they hold the truncated result of the last drag.
     */
    int w_LZP, w_LBP, w_LFP, w_Act, w_A, w_Frame, r_TNV, r_PPM, w_Label, p_S;
    /**
     * The four font fields and two offset fields are parsed as ints on Save. The two LBU fields
     * hold free text, the arrow symbols, and are stored as strings.
     */
    EditText et_Label_Font, et_S_Font, et_MK_Font, et_IK_Font, et_dPx_MK, et_dPx_Label, et_LBU_L, et_LBU_R;
    /**
     * sp_L and sp_R only feed et_LBU_L and et_LBU_R and are never saved themselves. sp_Frame is
     * saved by its selected position.
     */
    Spinner  sp_L, sp_R, sp_Frame;
    Switch sw_LBU_km, sw_LBU_Bold, sw_LBU_Zerkalo;
    /**
     * Two pairs of choices. On Save only rb_LZP and rb_LBU are read, and rb_ST and rb_UO are set
     * on load only when the stored flag is false.
     */
    RadioButton rb_LZP, rb_ST,     rb_LBU, rb_UO;

    /**
     * Guards for the arrow spinners. The spinner fires onItemSelected for its initial position
     * once it is laid out, and while a flag is true that first call only clears it. Without the
     * guard, opening the dialog would overwrite the stored arrow text with the first array item.
     */
    boolean stop_R, stop_L;

    /**
     * Text put into an empty font-size field on Save before parsing, matching the 12 used as the
     * read default.
     */
    final String st_12 = "12";

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView is passed only so the inflater can build layout parameters for
        // the root. Because attachToRoot is false, the view is not added to it and is handed to
        // the dialog builder instead.
        final View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_vid_route, new ScrollView( this.getActivity() ), false);

        // Reset on every build, since a recreated dialog gets fresh spinners that again fire an
        // initial selection.
        stop_R = true;
        stop_L = true;

        et_S_Font   = (EditText) view.findViewById(R.id.et_S_Font);
        et_MK_Font  = (EditText) view.findViewById(R.id.et_MK_Font);
        et_IK_Font  = (EditText) view.findViewById(R.id.et_IK_Font);
        et_dPx_MK   = (EditText) view.findViewById(R.id.et_dPx_MK);
        et_LBU_L    = (EditText) view.findViewById(R.id.et_L);
        et_LBU_R    = (EditText) view.findViewById(R.id.et_R);
        et_Label_Font = (EditText) view.findViewById(R.id.et_Label_Font);
        et_dPx_Label  = (EditText) view.findViewById(R.id.et_dPx_Label);

        // Font sizes default to 12 and pixel offsets to 0. They are shown as text and parsed back
        // only on Save, so the user may type anything the field accepts in between.
        et_S_Font.   setText(String.valueOf(IxsaVio.Options.getInt("size_Route_S_Font" , 12)));
        et_MK_Font.  setText(String.valueOf(IxsaVio.Options.getInt("size_Route_MK_Font", 12)));
        et_IK_Font.  setText(String.valueOf(IxsaVio.Options.getInt("size_Route_IK_Font", 12)));
        et_dPx_MK.   setText(String.valueOf(IxsaVio.Options.getInt("dPx_MK_Label"  , 0)));
        et_Label_Font.  setText(String.valueOf(IxsaVio.Options.getInt("size_Font_Label",  12)));
        et_dPx_Label.   setText(String.valueOf(IxsaVio.Options.getInt("dPx_Label"  , 0)));

        // The stored arrow strings go into the text fields directly; the spinners' starting
        // selection is not matched to this text.
        et_LBU_L.    setText( IxsaVio.Options.getString("LBU_Left" , "←") );
        et_LBU_R.    setText( IxsaVio.Options.getString("LBU_Right", "→") );

        // Each colour falls back to a default built with argb, mostly semi-transparent. The alpha
        // comes first, so argb(96, 255, 255, 0) is the int 0x60FFFF00.
        color_1 = IxsaVio.Options.getInt("color_GPS_Route"  , android.graphics.Color.argb( 96, 255, 255, 0));
        color_2 = IxsaVio.Options.getInt("color_GPS_Act_PPM", android.graphics.Color.argb( 96, 255, 255, 0));
        color_3 = IxsaVio.Options.getInt("color_GPS_Peleng" , android.graphics.Color.argb( 96,   0, 255, 255));
        color_4 = IxsaVio.Options.getInt("color_GPS_LBP"    , android.graphics.Color.argb( 96, 255,   0,   0));
        color_5 = IxsaVio.Options.getInt("color_GPS_PPM"    , android.graphics.Color.argb( 64, 255, 255, 0));
        color_6 = IxsaVio.Options.getInt("color_GPS_TNV"    , android.graphics.Color.argb( 64,   0,   0, 255));
        color_7 = IxsaVio.Options.getInt("color_GPS_Label_Line", android.graphics.Color.argb(192,   0,   0, 0));
        color_8 = IxsaVio.Options.getInt("color_GPS_A"      , android.graphics.Color.argb( 48,   0,   0, 0));
        color_9 = IxsaVio.Options.getInt("color_GPS_Line_Frame", android.graphics.Color.BLACK);

        tv_color_1 = (TextView) view.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = (Button  ) view.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString prints the ARGB word without leading zeros. So 0x60FFFF00 shows as "
        // #60FFFF00", while an alpha below 16 gives fewer than eight digits. The same format is
        // repeated in every onClick callback.
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = (TextView) view.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = (Button  ) view.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = (TextView) view.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = (Button  ) view.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = (TextView) view.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);
        bt_color_4 = (Button  ) view.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);
        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

        tv_color_5 = (TextView) view.findViewById(R.id.tv_color_5);
        tv_color_5.setOnClickListener(this);
        bt_color_5 = (Button  ) view.findViewById(R.id.bt_color_5);
        bt_color_5.setOnClickListener(this);
        bt_color_5.setBackgroundColor(color_5);
        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));

        tv_color_6 = (TextView) view.findViewById(R.id.tv_color_6);
        tv_color_6.setOnClickListener(this);
        bt_color_6 = (Button  ) view.findViewById(R.id.bt_color_6);
        bt_color_6.setOnClickListener(this);
        bt_color_6.setBackgroundColor(color_6);
        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));

        tv_color_7 = (TextView) view.findViewById(R.id.tv_color_7);
        tv_color_7.setOnClickListener(this);
        bt_color_7 = (Button ) view.findViewById(R.id.bt_color_7);
        bt_color_7.setOnClickListener(this);
        bt_color_7.setBackgroundColor(color_7);
        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));

        tv_color_8 = (TextView) view.findViewById(R.id.tv_color_8);
        tv_color_8.setOnClickListener(this);
        bt_color_8 = (Button ) view.findViewById(R.id.bt_color_8);
        bt_color_8.setOnClickListener(this);
        bt_color_8.setBackgroundColor(color_8);
        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));

        tv_color_9 = (TextView) view.findViewById(R.id.tv_color_9);
        tv_color_9.setOnClickListener(this);
        bt_color_9 = (Button ) view.findViewById(R.id.bt_color_9);
        bt_color_9.setOnClickListener(this);
        bt_color_9.setBackgroundColor(color_9);
        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));

        sp_L = view.findViewById(R.id.sp_L);

        // Text is 20 sp in the closed spinner and 22 sp in the open list. Both overrides build the
        // row through super.getView, so list rows reuse the simple_spinner_item layout, whose root
        // is a single TextView; that is what makes the casts hold.
        sp_L.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.left_Arrow)) {
            //  Размер текста элемента выпадающего списка в Спинере
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20f);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22f);
                return v;
            }
        });
        // Once stop_L is cleared, each pick replaces et_LBU_L with the chosen item's text, which
        // the user can still edit before saving.
        sp_L.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (!stop_L) {
                    et_LBU_L.setText(sp_L.getItemAtPosition(selectedItemPosition).toString());
                } else { stop_L = false; }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) { }
        });

        sp_R = view.findViewById(R.id.sp_R);

        sp_R.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.right_Arrow)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20f);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22f);
                return v;
            }
        });
        // Same first-call guard as the left spinner, using stop_R and et_LBU_R.
        sp_R.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (!stop_R) {
                    et_LBU_R.setText(sp_R.getItemAtPosition(selectedItemPosition).toString());
                } else { stop_R = false; }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) { }
        });

//  Спиннер - выбор варианта обрамления Маршрута
        sp_Frame = view.findViewById(R.id.sp_Frame);

        // Frame styles come from a string array. The stored index is restored below and read back
        // by position on Save, so reordering the array changes what saved indexes mean.
        sp_Frame.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.Route_Obram)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20f);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22f);
                return v;
            }
        });

        // This runs before any listener is attached, so no callback fires. A missing key selects
        // the first entry.
        sp_Frame.setSelection( IxsaVio.Options.getInt( "route_Lines_Frame", 0) );

        w_LZP = IxsaVio.Options.getInt("width_LZP", 7);

        tv_W_LZP = (TextView) view.findViewById(R.id.tv_W_LZP);
        tv_W_LZP.setText( getString(R.string.tl_etp_Width_Line) .concat(" (").concat(w_LZP + "px)") );

        sb_LZP = (SeekBar) view.findViewById(R.id.sb_LZP);
        // The bar works in half-pixel steps: it starts at twice the width, and the listener halves
        // with integer division, so progress 15 gives 7 px. Because the listener is attached after
        // setProgress, loading does not fire it. If a stored width doubled exceeds the layout's
        // maximum, the bar sits at its maximum while w_LZP keeps the stored value until the bar
        // moves.
        sb_LZP.setProgress(w_LZP * 2);
        sb_LZP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_LZP = progress / 2;
                tv_W_LZP.setText(getString(R.string.tl_etp_Width_Line).concat(" (").concat(w_LZP + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        w_Act = IxsaVio.Options.getInt("width_Act_PPM", 7);
        tv_W_Act_PPM = (TextView) view.findViewById(R.id.tv_W_Act_PPM);
        // Active-PPM width uses the same half-pixel mapping as LZP, with default 7 px.
        tv_W_Act_PPM.setText( getString(R.string.tl_etp_Width_Line_Act_PPM) .concat(" (").concat(w_Act + "px)") );
        sb_Act = (SeekBar) view.findViewById(R.id.sb_Act_PPM);
        sb_Act.setProgress(w_Act * 2);
        sb_Act.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Act = progress / 2;
                tv_W_Act_PPM.setText(getString(R.string.tl_etp_Width_Line_Act_PPM).concat(" (").concat(w_Act + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        w_LFP = IxsaVio.Options.getInt("width_LFP", 7);
        tv_W_LFP = (TextView) view.findViewById(R.id.tv_W_LFP);
        // Bearing-line width, again doubled onto the bar and halved back with truncation.
        tv_W_LFP.setText( getString(R.string.tl_etp_Width_Peleng) .concat(" (").concat(w_LFP + "px)") );

        sb_LFP = (SeekBar) view.findViewById(R.id.sb_LFP);
        sb_LFP.setProgress(w_LFP * 2);
        sb_LFP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_LFP = progress / 2;
                tv_W_LFP.setText(getString(R.string.tl_etp_Width_Peleng).concat(" (").concat(w_LFP + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        w_LBP = IxsaVio.Options.getInt("width_LBP", 7);
        tv_W_LBP = (TextView) view.findViewById(R.id.tv_W_LBP);
        // LBP width follows the same times 2 and divide by 2 scheme, with default 7 px.
        tv_W_LBP.setText( getString(R.string.tl_etp_Width_LBP) .concat(" (").concat(w_LBP + "px)") );

        sb_LBP = (SeekBar) view.findViewById(R.id.sb_LBP);
        sb_LBP.setProgress(w_LBP * 2);
        sb_LBP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_LBP = progress / 2;
                tv_W_LBP.setText(getString(R.string.tl_etp_Width_LBP).concat(" (").concat(w_LBP + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        w_A = IxsaVio.Options.getInt("width_A", 7);
        tv_W_A = (TextView) view.findViewById(R.id.tv_W_A);
        // Width A, same mapping. Odd progress values round down, so progress 1 yields 0 px.
        tv_W_A.setText( getString(R.string.tl_etp_Width_A) .concat(" (").concat(w_A + "px)") );
        sb_A = (SeekBar) view.findViewById(R.id.sb_A);
        sb_A.setProgress(w_A * 2);
        sb_A.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_A = progress / 2;
                tv_W_A.setText(getString(R.string.tl_etp_Width_A).concat(" (").concat(w_A + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // A stored value below 1, including the missing-key default 0, means no radius was saved,
        // so one is derived from the screen diagonal divided by 75. For a 1080×1920 display, 1080²
        // + 1920² = 4852800, whose root is about 2202.9; divided by 75 that is about 29.37,
        // rounded to 29 px. Save stores the derived number, so later opens reuse it, and Auto
        // removes it so it is derived again.
        r_PPM = IxsaVio.Options.getInt("radius_PPM", 0);
        if (r_PPM < 1) {
            r_PPM = java.lang.Math.round(((float) java.lang.Math.sqrt(this.getResources().getDisplayMetrics().widthPixels
                                                                    * this.getResources().getDisplayMetrics().widthPixels
                                                                    + this.getResources().getDisplayMetrics().heightPixels
                                                                    * this.getResources().getDisplayMetrics().heightPixels) ) / 75f);
        }
        tv_R_PPM = (TextView) view.findViewById(R.id.tv_R_PPM);
        tv_R_PPM.setText( getString(R.string.tl_GPS_Radius_PPM) .concat(" (").concat(r_PPM + "px)") );

        sb_PPM = (SeekBar) view.findViewById(R.id.sb_PPM);
        // Doubled like the widths, so the 29 px example starts the bar at 58, clamped to the
        // layout maximum if that is lower.
        sb_PPM.setProgress(r_PPM * 2);
        sb_PPM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                r_PPM = progress / 2;
                tv_R_PPM.setText(getString(R.string.tl_GPS_Radius_PPM).concat(" (").concat(r_PPM + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Same diagonal rule with divisor 121. The 1080×1920 example gives 2202.9 / 121 ≈ 18.2, so
        // 18 px, and the bar starts at 36.
        r_TNV = IxsaVio.Options.getInt("radius_TNV", 0);
        if (r_TNV < 1)  {
            r_TNV = java.lang.Math.round(((float) java.lang.Math.sqrt(getResources().getDisplayMetrics().widthPixels
                                                                    * getResources().getDisplayMetrics().widthPixels
                                                                    + getResources().getDisplayMetrics().heightPixels
                                                                    * getResources().getDisplayMetrics().heightPixels) ) / 121f);
        }
        tv_R_TNV = (TextView) view.findViewById(R.id.tv_R_TNV);
        tv_R_TNV.setText( getString(R.string.tl_GPS_Radius_TNV) .concat(" (").concat(r_TNV + "px)") );
        sb_TNV = (SeekBar) view.findViewById(R.id.sb_TNV);
        sb_TNV.setProgress(r_TNV * 2);
        sb_TNV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                r_TNV = progress / 2;
                tv_R_TNV.setText(getString(R.string.tl_GPS_Radius_TNV).concat(" (").concat(r_TNV + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

//   ширина линии Надписи
        w_Label = IxsaVio.Options.getInt("width_Label", 7);
        tv_W_Label = (TextView) view.findViewById(R.id.tv_W_Label);
        tv_W_Label.setText( getString(R.string.GPS_tl_Width_Label) .concat(" (").concat(w_Label + "px)") );
        sb_Label = (SeekBar) view.findViewById(R.id.sb_Label);
        // Label width uses quarter-pixel steps: progress is four times the width, and progress / 4
        // truncates, so progress 30 gives 7 px and progress 3 gives 0 px.
        sb_Label.setProgress(w_Label * 4);
        sb_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Label = progress / 4;
                tv_W_Label.setText(getString(R.string.GPS_tl_Width_Label).concat(" (").concat(w_Label + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

//   ширина линии обрамления  Маршрута
        w_Frame = IxsaVio.Options.getInt("width_Frame", 1);
        tv_W_Frame = (TextView) view.findViewById(R.id.tv_W_Frame);
        tv_W_Frame.setText( getString(R.string.width_Line_frame) .concat(" (").concat(w_Frame + "px)") );
        sb_Frame = (SeekBar) view.findViewById(R.id.sb_Frame);
        // Frame width uses tenth-pixel steps. The default 1 px starts the bar at 10; any progress
        // from 10 to 19 yields 1 px, and 0 to 9 yields 0 px.
        sb_Frame.setProgress(w_Frame * 10);
        sb_Frame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Frame = progress / 10;
                tv_W_Frame.setText(getString(R.string.width_Line_frame).concat(" (").concat(w_Frame + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

//   положение S на маршруте, %
        p_S = IxsaVio.Options.getInt("place_S", 50);
        tv_W_S = (TextView) view.findViewById(R.id.tv_W_S);
        tv_W_S.setText( getString(R.string.place_S_route) .concat(": ").concat(p_S + "%") );
        sb_S = (SeekBar) view.findViewById(R.id.sb_S);
        // The percentage is used directly as progress with no scaling, so its range is whatever
        // maximum the layout gives this bar.
        sb_S.setProgress(p_S);
        sb_S.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p_S = progress;
                tv_W_S.setText(getString(R.string.place_S_route).concat(": ").concat(p_S + "%"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The display switches default to off. No field mirrors them, so Save reads their states
        // straight from the widgets.
        sw_S = (Switch) view.findViewById(R.id.sw_Route_S);
        sw_S.setChecked( IxsaVio.Options.getBoolean("sw_Route_Show_S", false) );

        sw_S_ob = (Switch) view.findViewById(R.id.sw_Route_S_ob);
        sw_S_ob.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false) );

        sw_S_os = (Switch) view.findViewById(R.id.sw_Route_S_os);
        sw_S_os.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false) );

        sw_MK = (Switch) view.findViewById(R.id.sw_Route_MK);
        sw_MK.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_MK", false) );

        sw_IK   = (Switch) view.findViewById(R.id.sw_Route_IK);
        sw_IK.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_IK", false) );

        sw_S_Dec   = (Switch) view.findViewById(R.id.sw_Route_S_Dec);
        sw_S_Dec.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false) );

        sw_MK_Dec   = (Switch) view.findViewById(R.id.sw_Route_MK_Dec);
        sw_MK_Dec.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false) );

        sw_IK_Dec   = (Switch) view.findViewById(R.id.sw_Route_IK_Dec);
        sw_IK_Dec.setChecked ( IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false) );

        // The km and mirror switches default to on and bold defaults to off. These defaults must
        // match the ones used by Save and Auto logic below.
        sw_LBU_km = (Switch) view.findViewById(R.id.sw_LBU_km);
        sw_LBU_km.setChecked (IxsaVio.Options.getBoolean("LBU_km", true));

        sw_LBU_Bold = (Switch) view.findViewById(R.id.sw_LBU_Bold);
        sw_LBU_Bold.setChecked (IxsaVio.Options.getBoolean("LBU_Bold_Font", false));

        sw_LBU_Zerkalo = (Switch) view.findViewById(R.id.sw_LBU_Zerkalo);
        sw_LBU_Zerkalo.setChecked (IxsaVio.Options.getBoolean("LBU_Zerkalo", true));

        rb_LZP = (RadioButton) view.findViewById(R.id.rb_LZP);
        rb_ST  = (RadioButton) view.findViewById(R.id.rb_ST);
        // A missing key counts as true, so rb_LZP starts checked; rb_ST is checked only when false
        // was saved.
        if (IxsaVio.Options.getBoolean("LBU_LZP", true)) {
            rb_LZP.setChecked(true);
        } else {
            rb_ST.setChecked(true);
        }

        rb_LBU = (RadioButton) view.findViewById(R.id.rb_LBU);
        rb_UO  = (RadioButton) view.findViewById(R.id.rb_UO);
        // Same rule for the second pair: rb_UO is checked only when LBU_LBU was saved as false.
        if (IxsaVio.Options.getBoolean("LBU_LBU", true)) {
            rb_LBU.setChecked(true);
        } else {
            rb_UO.setChecked(true);
        }

        // After a button's listener runs, the AlertDialog dismisses itself, so each handler reads
        // the fields and widgets once, at that moment.
        return new android.app.AlertDialog.Builder(this.getActivity())
                .setTitle( R.string.tl_GPS_Vid_Route)
                .setView(view)
                .setPositiveButton(  R.string.st_Save, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Each value goes through its own editor and apply, so every line queues a
                        // separate asynchronous write. All use the keys the load code reads, so
                        // the next build shows what was saved.
                        IxsaVio.Options.edit().putInt("color_GPS_Route"  , color_1).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Act_PPM", color_2).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Peleng" , color_3).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_LBP"    , color_4).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_PPM"    , color_5).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_TNV"    , color_6).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_TNV"    , color_6).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Label_Line", color_7).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_A"      , color_8).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Line_Frame", color_9).apply();

                        // The ints written here are the truncated values from the last seek bar
                        // move, or the loaded values if a bar was never touched.
                        IxsaVio.Options.edit().putInt("width_LZP"  , w_LZP  ).apply();
                        IxsaVio.Options.edit().putInt("width_Frame", w_Frame).apply();
                        IxsaVio.Options.edit().putInt("width_Act_PPM", w_Act).apply();
                        IxsaVio.Options.edit().putInt("width_LFP"  , w_LFP  ).apply();
                        IxsaVio.Options.edit().putInt("width_LBP"  , w_LBP  ).apply();
                        IxsaVio.Options.edit().putInt("width_A"    , w_A    ).apply();
                        IxsaVio.Options.edit().putInt("place_S"    , p_S    ).apply();
                        IxsaVio.Options.edit().putInt("radius_PPM" , r_PPM  ).apply();
                        IxsaVio.Options.edit().putInt("radius_TNV" , r_TNV  ).apply();
                        IxsaVio.Options.edit().putInt("width_Label", w_Label).apply();

                        // The selected index is stored, not the item text.
                        IxsaVio.Options.edit().putInt("route_Lines_Frame", sp_Frame.getSelectedItemPosition() ).apply();

                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S", sw_S.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Ob", sw_S_ob.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Os", sw_S_os.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_MK", sw_MK.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_IK", sw_IK.isChecked()).apply();

                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Dec", sw_S_Dec.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_MK_Dec", sw_MK_Dec.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_IK_Dec", sw_IK_Dec.isChecked()).apply();

                        // Blank fields are refilled before parsing, so Integer.parseInt never
                        // receives an empty string. A cleared font field is saved as 12 and a
                        // cleared offset as 0.
                        if (et_S_Font.  getText().length() < 1)   et_S_Font.  setText(st_12);
                        if (et_MK_Font. getText().length() < 1)   et_MK_Font. setText(st_12);
                        if (et_IK_Font. getText().length() < 1)   et_IK_Font. setText(st_12);
                        if (et_Label_Font. getText().length() < 1)   et_Label_Font. setText(st_12);
                        if (et_dPx_MK. getText().length() < 1)   et_dPx_MK. setText("0");
                        if (et_dPx_Label. getText().length() < 1)   et_dPx_Label. setText("0");

                        // These values come from the widgets, not from fields, so the text showing
                        // at Save time is what gets stored.
                        IxsaVio.Options.edit().putInt("size_Route_S_Font",  Integer.parseInt(et_S_Font.  getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("size_Route_MK_Font", Integer.parseInt(et_MK_Font. getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("size_Route_IK_Font", Integer.parseInt(et_IK_Font. getText().toString())).apply();

                        IxsaVio.Options.edit().putInt("size_Font_Label", Integer.parseInt(et_Label_Font.  getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("dPx_MK_Label"   , Integer.parseInt(et_dPx_MK.  getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("dPx_Label"   , Integer.parseInt(et_dPx_Label.  getText().toString())).apply();

                        // Arrow texts are saved as typed or as copied from a spinner, and an empty
                        // field stores an empty string.
                        IxsaVio.Options.edit().putString("LBU_Left" , et_LBU_L.getText().toString()  ).apply();
                        IxsaVio.Options.edit().putString("LBU_Right", et_LBU_R.getText().toString()  ).apply();

                        IxsaVio.Options.edit().putBoolean("LBU_km", sw_LBU_km.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("LBU_Bold_Font", sw_LBU_Bold.isChecked()).apply();

                        // rb_ST and rb_UO are not stored; their state is implied when these two
                        // flags are false.
                        IxsaVio.Options.edit().putBoolean("LBU_LZP", rb_LZP.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("LBU_LBU", rb_LBU.isChecked()).apply();

                        // The mirror flag is stored only when it is off. When it is on, the key is
                        // removed, so the read default of true applies, which gives the same
                        // result on the next load.
                        if (sw_LBU_Zerkalo.isChecked()) {
                            IxsaVio.Options.edit().remove("LBU_Zerkalo").apply();
                        } else {
                            IxsaVio.Options.edit().putBoolean("LBU_Zerkalo", false).apply();
                        }
                    }
                } )
                .setNeutralButton(  R.string.st_Auto  , new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removes every key that Save writes. On the next build each control falls
                        // back to its read default, and both radii are derived again from the
                        // screen diagonal. Nothing on screen changes, because the dialog closes
                        // right after.
                        IxsaVio.Options.edit().remove("color_GPS_Route"  ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_Act_PPM").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Peleng" ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_LBP"    ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_A"      ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_PPM"    ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_TNV"    ).apply();
                        IxsaVio.Options.edit().remove("color_GPS_Label_Line").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Line_Frame").apply();

                        IxsaVio.Options.edit().remove("width_LZP"  ).apply();
                        IxsaVio.Options.edit().remove("width_Frame").apply();
                        IxsaVio.Options.edit().remove("width_Act_PPM").apply();
                        IxsaVio.Options.edit().remove("width_LFP"  ).apply();
                        IxsaVio.Options.edit().remove("width_LBP"  ).apply();
                        IxsaVio.Options.edit().remove("width_A"    ).apply();
                        IxsaVio.Options.edit().remove("place_S"    ).apply();
                        IxsaVio.Options.edit().remove("radius_PPM" ).apply();
                        IxsaVio.Options.edit().remove("radius_TNV" ).apply();
                        IxsaVio.Options.edit().remove("width_Label").apply();

                        IxsaVio.Options.edit().remove("sw_Route_Show_S").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Ob").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Os").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_MK").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_IK").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Dec").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_MK_Dec").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_IK_Dec").apply();

                        IxsaVio.Options.edit().remove("size_Route_S_Font" ).apply();
                        IxsaVio.Options.edit().remove("size_Route_MK_Font").apply();
                        IxsaVio.Options.edit().remove("size_Route_IK_Font").apply();
                        IxsaVio.Options.edit().remove("size_Font_Label" ).apply();
                        IxsaVio.Options.edit().remove("dPx_MK_Label").apply();
                        IxsaVio.Options.edit().remove("dPx_Label").apply();

                        IxsaVio.Options.edit().remove("LBU_Left" ).apply();
                        IxsaVio.Options.edit().remove("LBU_Right").apply();
                        IxsaVio.Options.edit().remove("LBU_LZP").apply();
                        IxsaVio.Options.edit().remove("LBU_km").apply();
                        IxsaVio.Options.edit().remove("LBU_Bold_Font").apply();
                        IxsaVio.Options.edit().remove("LBU_LBU").apply();
                        // With the key gone, the frame style returns to the first array entry.
                        IxsaVio.Options.edit().remove("route_Lines_Frame").apply();

                        // With the key gone, the mirror switch reads true again on the next load.
                        IxsaVio.Options.edit().remove("LBU_Zerkalo").apply();
                    }
                } )
                .setNegativeButton(  R.string.st_Cancel  , new android.content.DialogInterface.OnClickListener() {
                    // Only closes the dialog. Fields, picker choices and widget edits are dropped
                    // with it, and Options keep their previous values.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                } )
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View view) {
        // Each swatch button and its hex label share one case, so a tap on either opens the same
        // picker.
        switch (view.getId()) {
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // A new picker is built on every tap and seeded with the current working colour,
                // not the stored one, so a second visit starts from the last pick.
                ColorPickerDialog mycolorpicker1 = new ColorPickerDialog( view.getContext(), color_1 );
                // The alpha slider is shown because the values are full ARGB and most defaults are
                // semi-transparent; hiding it would leave the user no way to change alpha.
                mycolorpicker1.setAlphaSliderVisible(true);
                mycolorpicker1.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // The callback updates only the field and its two views. Nothing reaches
                        // Options until Save, and Cancel or Auto discard this choice.
                        color_1 = color;
                        bt_color_1.setBackgroundColor( color_1 );
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                } );
                mycolorpicker1.show();
                break;

            case R.id.bt_color_2:
            case R.id.tv_color_2:
                // Colour 2 follows the same path, seeded from color_2 and writing back into it.
                ColorPickerDialog mycolorpicker2 = new ColorPickerDialog( view.getContext(), color_2 );
                mycolorpicker2.setAlphaSliderVisible(true);
                mycolorpicker2.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor( color_2 );
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                } );
                mycolorpicker2.show();
                break;

            case R.id.bt_color_3:
            case R.id.tv_color_3:
                ColorPickerDialog mycolorpicker3 = new ColorPickerDialog( view.getContext(), color_3 );
                mycolorpicker3.setAlphaSliderVisible(true);
                mycolorpicker3.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_3 = color;
                        bt_color_3.setBackgroundColor( color_3 );
                        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                } );
                mycolorpicker3.show();
                break;

            case R.id.bt_color_4:
            case R.id.tv_color_4:
                // Colour 4 uses the same flow; its default has alpha 96, so the label starts at
                // eight hex digits.
                ColorPickerDialog mycolorpicker4 = new ColorPickerDialog( view.getContext(), color_4 );
                mycolorpicker4.setAlphaSliderVisible(true);
                mycolorpicker4.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_4 = color;
                        bt_color_4.setBackgroundColor( color_4 );
                        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
                    }
                } );
                mycolorpicker4.show();
                break;

            case R.id.bt_color_5:
            case R.id.tv_color_5:
                ColorPickerDialog mycolorpicker5 = new ColorPickerDialog( view.getContext(), color_5 );
                mycolorpicker5.setAlphaSliderVisible(true);
                mycolorpicker5.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_5 = color;
                        bt_color_5.setBackgroundColor( color_5 );
                        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
                    }
                } );
                mycolorpicker5.show();
                break;

            case R.id.bt_color_6:
            case R.id.tv_color_6:
                ColorPickerDialog mycolorpicker6 = new ColorPickerDialog( view.getContext(), color_6 );
                mycolorpicker6.setAlphaSliderVisible(true);
                mycolorpicker6.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_6 = color;
                        bt_color_6.setBackgroundColor( color_6 );
                        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));
                    }
                } );
                mycolorpicker6.show();
                break;

            case R.id.bt_color_7:
            case R.id.tv_color_7:
                // Colour 7 defaults to argb(192, 0, 0, 0), shown as " #C0000000" until it is
                // changed here.
                ColorPickerDialog mycolorpicker7 = new ColorPickerDialog( view.getContext(), color_7 );
                mycolorpicker7.setAlphaSliderVisible(true);
                mycolorpicker7.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_7 = color;
                        bt_color_7.setBackgroundColor( color_7 );
                        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));
                    }
                } );
                mycolorpicker7.show();
                break;

            case R.id.bt_color_8:
            case R.id.tv_color_8:
                ColorPickerDialog mycolorpicker8 = new ColorPickerDialog( view.getContext(), color_8 );
                mycolorpicker8.setAlphaSliderVisible(true);
                mycolorpicker8.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_8 = color;
                        bt_color_8.setBackgroundColor( color_8 );
                        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));
                    }
                } );
                mycolorpicker8.show();
                break;

            case R.id.bt_color_9:
            case R.id.tv_color_9:
                // Colour 9 defaults to opaque Color.BLACK, shown as " #FF000000"; with the alpha
                // slider it can still become transparent.
                ColorPickerDialog mycolorpicker9 = new ColorPickerDialog( view.getContext(), color_9 );
                mycolorpicker9.setAlphaSliderVisible(true);
                mycolorpicker9.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_9 = color;
                        bt_color_9.setBackgroundColor( color_9 );
                        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));
                    }
                } );
                mycolorpicker9.show();
                break;
        }
    }

}
