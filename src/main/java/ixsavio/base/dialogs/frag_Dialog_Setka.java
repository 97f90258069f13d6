/*
 * Shows a grid-settings dialog for three colours and three pixel widths. The values are read from
 * IxsaVio.Options into fields and shown on buttons, hex labels and seek bars. Colour pickers and
 * slider callbacks then change those fields in place. The AlertDialog's three buttons decide what
 * reaches Options: Save writes the six fields, Reset writes fixed defaults, and Cancel only
 * closes. onCreateDialog must run before onClick, because it fills the view and colour fields that
 * the picker callbacks update.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for editing the grid's three line colours and three line widths. Edits live only in
 * fields until Save writes them to IxsaVio.Options; Cancel and Reset both ignore the field values.
 */
public class frag_Dialog_Setka extends DialogFragment implements View.OnClickListener {
    /**
     * Each button shows its colour as a background, and the text view beside it shows the same
     * colour as hex; clicking either one opens the same picker.
     */
    Button bt_color_1, bt_color_2, bt_color_3;
    TextView tv_color_1, tv_color_2, tv_color_3, tv_W_Line, tv_W_Rad, tv_W_Dec;
    SeekBar sb_Line, sb_Rad, sb_Dec;
    /**
     * Working copies of the six settings: the colours are ARGB ints, and the widths are whole
     * pixels derived from slider progress.
     */
    int color_1, color_2, color_3, w_Line, w_Rad, w_Dec;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView only supplies layout parameters for the inflated root. Because
        // attachToRoot is false, the view is handed to the AlertDialog unattached.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_setka, new ScrollView(getActivity()), false);

        // The values are re-read on every onCreateDialog, so a recreated dialog starts from the
        // saved options and any unsaved picks are lost. A missing key falls back to opaque black.
        color_1 = IxsaVio.Options.getInt("color_Setka_Line", Color.BLACK);
        color_2 = IxsaVio.Options.getInt("color_Setka_Rad", Color.BLACK);
        color_3 = IxsaVio.Options.getInt("color_Setka_Dec", Color.BLACK);

        tv_color_1 = (TextView) v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = (Button) v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString drops leading zeros, so opaque black shows as FF000000 while a fully
        // transparent red, 0x00FF0000, shows as FF0000.
        tv_color_1.setText(" #" + Integer.toHexString(color_1).toUpperCase());

        tv_color_2 = (TextView) v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = (Button) v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(" #" + Integer.toHexString(color_2).toUpperCase());

        tv_color_3 = (TextView) v.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = (Button) v.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(" #" + Integer.toHexString(color_3).toUpperCase());

        w_Line = IxsaVio.Options.getInt("Width_Setka_Line", 1);
        tv_W_Line = (TextView) v.findViewById(R.id.tv_W_Line);
        tv_W_Line.setText(getString(R.string.opt_Width_Line_Setka) + " (" + w_Line + "px)");
        sb_Line = (SeekBar) v.findViewById(R.id.sb_W_Line);
        // Progress is five steps per pixel, so a stored width of 3 sets progress 15. The progress
        // is set before the listener is attached, so this first value does not pass through the
        // callback.
        sb_Line.setProgress(w_Line * 5);
        sb_Line.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division floors the progress, so progress 14 gives width 2. Because
                // fromUser is ignored, the callback handles any progress change, not only user
                // drags.
                w_Line = progress / 5;
                tv_W_Line.setText(getString(R.string.opt_Width_Line_Setka) + " (" + w_Line + "px)");
            }
        });

        w_Rad = IxsaVio.Options.getInt("Width_Setka_Rad", 1);
        tv_W_Rad = (TextView) v.findViewById(R.id.tv_W_Rad);
        tv_W_Rad.setText(getString(R.string.opt_Width_Rad_Setka) + " (" + w_Rad + "px)");
        sb_Rad = (SeekBar) v.findViewById(R.id.sb_W_Rad);
        sb_Rad.setProgress(w_Rad * 5);
        sb_Rad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Rad = progress / 5;
                tv_W_Rad.setText(getString(R.string.opt_Width_Rad_Setka) + " (" + w_Rad + "px)");
            }
        });

        w_Dec = IxsaVio.Options.getInt("Width_Setka_Dec", 1);
        tv_W_Dec = (TextView) v.findViewById(R.id.tv_W_Dec);
        tv_W_Dec.setText(getString(R.string.opt_Width_Dec_Setka) + " (" + w_Dec + "px)");
        sb_Dec = (SeekBar) v.findViewById(R.id.sb_W_Dec);
        sb_Dec.setProgress(w_Dec * 5);
        sb_Dec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Dec = progress / 5;
                tv_W_Dec.setText(getString(R.string.opt_Width_Dec_Setka) + " (" + w_Dec + "px)");
            }
        });

        // Each button press closes the dialog after its listener runs, and only Save reads the
        // slider and picker state.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.opt_GPS_Setka)
                .setView(v)
                .setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Each key gets its own editor and apply, so the six writes are
                                // queued as separate asynchronous commits rather than one batch.
                                IxsaVio.Options.edit().putInt("color_Setka_Line", color_1).apply();
                                IxsaVio.Options.edit().putInt("color_Setka_Rad", color_2).apply();
                                IxsaVio.Options.edit().putInt("color_Setka_Dec", color_3).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Line", w_Line).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Rad", w_Rad).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Dec", w_Dec).apply();
                            }
                        })
                .setNeutralButton(R.string.st_btn_Reset,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Reset writes the same defaults that onCreateDialog uses for
                                // missing keys (black and 1px), whatever is currently shown.
                                IxsaVio.Options.edit().putInt("color_Setka_Line", Color.BLACK).apply();
                                IxsaVio.Options.edit().putInt("color_Setka_Rad", Color.BLACK).apply();
                                IxsaVio.Options.edit().putInt("color_Setka_Dec", Color.BLACK).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Line", 1).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Rad", 1).apply();
                                IxsaVio.Options.edit().putInt("Width_Setka_Dec", 1).apply();
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        // cp stays null for any view id not listed below, so clicks on other views open nothing.
        ColorPickerDialog cp = null;
        switch (v.getId()) {
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // The picker starts from the current working colour, not the stored one, so a
                // second pick in the same session begins from the first unsaved choice.
                cp = new ColorPickerDialog(v.getContext(), color_1);
                // With the alpha slider shown, a picked colour may be translucent, and the hex
                // label then includes its alpha byte.
                cp.setAlphaSliderVisible(true);
                cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int c) {
                        // Only the field and its previews change here; Options is not touched
                        // until Save.
                        color_1 = c;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(" #" + Integer.toHexString(color_1).toUpperCase());
                    }
                });
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                cp = new ColorPickerDialog(v.getContext(), color_2);
                cp.setAlphaSliderVisible(true);
                cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int c) {
                        color_2 = c;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(" #" + Integer.toHexString(color_2).toUpperCase());
                    }
                });
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                cp = new ColorPickerDialog(v.getContext(), color_3);
                cp.setAlphaSliderVisible(true);
                cp.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int c) {
                        color_3 = c;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(" #" + Integer.toHexString(color_3).toUpperCase());
                    }
                });
                break;
        }
        if (cp != null) cp.show();
    }
}
