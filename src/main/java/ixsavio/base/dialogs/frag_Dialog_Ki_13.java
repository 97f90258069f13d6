/*
 * Edits the settings under the ki_13 and sw_Ki_13 keys in the Options preferences. onCreateDialog
 * binds every field and fills most of them from stored values or fixed defaults. The three
 * line-length fields are bound there but filled in onResume, because their defaults come from the
 * screen's pixel diagonal. Save writes the switches unconditionally and each number only when
 * F.isNum accepts its text. Auto deletes the stored keys it lists so their defaults apply again,
 * and Cancel changes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import ixsavio.base.F;
import ixsavio.base.R;

import static ixsavio.base.IxsaVio.Options;

public class frag_Dialog_Ki_13 extends DialogFragment {
    /**
     * Bound in onCreateDialog; both the Save listener and onResume read these fields after that.
     */
    Switch sw_Ki_13, sw_Ki_13_curK;

    EditText et_Grad, et_M_Krat, et_L_Krat, et_Size_Font, et_Size_Font_Cur_MK;
    EditText et_W_Line_1, et_L_Line_1, et_W_Line_5, et_L_Line_5, et_W_Line_10, et_L_Line_10;
    EditText et_Cur_MK_dPx, et_ki_13_dPx;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView is only a parent for layout params; the form is returned unattached and
        // handed to the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ki_13, new ScrollView(getActivity()), false);

        sw_Ki_13 = view.findViewById(R.id.sw_Ki_13);
        sw_Ki_13.setChecked(Options.getBoolean("sw_Ki_13", false));
        sw_Ki_13_curK = view.findViewById(R.id.sw_Ki_13_curK);
        sw_Ki_13_curK.setChecked(Options.getBoolean("sw_Ki_13_curK", false));

        et_Grad = view.findViewById(R.id.et_Grad);
        // Ints are stored as ints and shown with String.valueOf, so a missing key displays its
        // default, e.g. "30".
        et_Grad.setText(String.valueOf(Options.getInt("ki_13_Grad", 30)));
        et_M_Krat = view.findViewById(R.id.et_M_Krat);
        et_M_Krat.setText(String.valueOf(Options.getInt("ki_13_M_Krat", 5)));
        et_L_Krat = view.findViewById(R.id.et_L_Krat);
        et_L_Krat.setText(String.valueOf(Options.getInt("ki_13_L_Krat", 1)));
        et_Size_Font = view.findViewById(R.id.et_Size_Font);
        et_Size_Font.setText(String.valueOf(Options.getInt("ki_13_Size_Font", 12)));
        et_Size_Font_Cur_MK = view.findViewById(R.id.Cur_MK_Size_Font);
        et_Size_Font_Cur_MK.setText(String.valueOf(Options.getInt("ki_13_Size_Font_Cur_MK", 18)));
        et_Cur_MK_dPx = view.findViewById(R.id.et_Cur_MK_dPx);
        et_Cur_MK_dPx.setText(String.valueOf(Options.getInt("ki_13_Cur_MK_dPx", 0)));
        et_ki_13_dPx = view.findViewById(R.id.et_ki_13_dPx);
        // Stored as a float, so the default shows as "0.0" and is read back with Float.parseFloat,
        // not parseInt.
        et_ki_13_dPx.setText(String.valueOf(Options.getFloat("ki_13_dPx", 0)));

        et_W_Line_1 = view.findViewById(R.id.et_W_Line_1);
        et_W_Line_1.setText(String.valueOf(Options.getInt("ki_13_W_Line_1", 1)));
        et_W_Line_5 = view.findViewById(R.id.et_W_Line_5);
        et_W_Line_5.setText(String.valueOf(Options.getInt("ki_13_W_Line_5", 3)));
        et_W_Line_10 = view.findViewById(R.id.et_W_Line_10);
        et_W_Line_10.setText(String.valueOf(Options.getInt("ki_13_W_Line_10", 5)));

        // Text for these three is set in onResume, where the screen-based defaults are computed.
        et_L_Line_1 = view.findViewById(R.id.et_L_Line_1);
        et_L_Line_5 = view.findViewById(R.id.et_L_Line_5);
        et_L_Line_10 = view.findViewById(R.id.et_L_Line_10);

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_Ki_13).setView(view)
                .setPositiveButton(R.string.st_Save, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Switch states are written on every Save, with no check.
                        Options.edit().putBoolean("sw_Ki_13", sw_Ki_13.isChecked()).apply();
                        Options.edit().putBoolean("sw_Ki_13_curK", sw_Ki_13_curK.isChecked()).apply();

                        // An empty entry or a lone "-" or "." keeps the stored value.
                        if (F.isNum(et_Grad.getText()))
                            Options.edit().putInt("ki_13_Grad", Integer.parseInt(et_Grad.getText().toString())).apply();
                        if (F.isNum(et_M_Krat.getText()))
                            Options.edit().putInt("ki_13_M_Krat", Integer.parseInt(et_M_Krat.getText().toString())).apply();
                        if (F.isNum(et_L_Krat.getText()))
                            Options.edit().putInt("ki_13_L_Krat", Integer.parseInt(et_L_Krat.getText().toString())).apply();

                        if (F.isNum(et_Size_Font.getText()))
                            Options.edit().putInt("ki_13_Size_Font", Integer.parseInt(et_Size_Font.getText().toString())).apply();
                        if (F.isNum(et_Size_Font_Cur_MK.getText()))
                            Options.edit().putInt("ki_13_Size_Font_Cur_MK", Integer.parseInt(et_Size_Font_Cur_MK.getText().toString())).apply();

                        if (F.isNum(et_Cur_MK_dPx.getText()))
                            Options.edit().putInt("ki_13_Cur_MK_dPx", Integer.parseInt(et_Cur_MK_dPx.getText().toString())).apply();
                        // This is the only decimal value in the dialog; every other number is
                        // parsed as an int.
                        if (F.isNum(et_ki_13_dPx.getText()))
                            Options.edit().putFloat("ki_13_dPx", Float.parseFloat(et_ki_13_dPx.getText().toString())).apply();

                        if (F.isNum(et_W_Line_1.getText()))
                            Options.edit().putInt("ki_13_W_Line_1", Integer.parseInt(et_W_Line_1.getText().toString())).apply();
                        if (F.isNum(et_W_Line_5.getText()))
                            Options.edit().putInt("ki_13_W_Line_5", Integer.parseInt(et_W_Line_5.getText().toString())).apply();
                        if (F.isNum(et_W_Line_10.getText()))
                            Options.edit().putInt("ki_13_W_Line_10", Integer.parseInt(et_W_Line_10.getText().toString())).apply();

                        // The line lengths are stored only when the user saves; until then
                        // onResume keeps deriving them from the screen.
                        if (F.isNum(et_L_Line_1.getText()))
                            Options.edit().putInt("ki_13_L_Line_1", Integer.parseInt(et_L_Line_1.getText().toString())).apply();
                        if (F.isNum(et_L_Line_5.getText()))
                            Options.edit().putInt("ki_13_L_Line_5", Integer.parseInt(et_L_Line_5.getText().toString())).apply();
                        if (F.isNum(et_L_Line_10.getText()))
                            Options.edit().putInt("ki_13_L_Line_10", Integer.parseInt(et_L_Line_10.getText().toString())).apply();

                    }
                })
                .setNeutralButton(R.string.st_Auto, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // sw_Ki_13 is not in this list, so the main switch keeps its stored state
                        // while the other listed keys return to their defaults.
                        Options.edit().remove("sw_Ki_13_curK").apply();
                        Options.edit().remove("ki_13_Grad").apply();
                        Options.edit().remove("ki_13_M_Krat").apply();
                        Options.edit().remove("ki_13_L_Krat").apply();
                        Options.edit().remove("ki_13_Size_Font").apply();
                        Options.edit().remove("ki_13_Size_Font_Cur_MK").apply();

                        Options.edit().remove("ki_13_W_Line_1").apply();
                        Options.edit().remove("ki_13_W_Line_5").apply();
                        Options.edit().remove("ki_13_W_Line_10").apply();
                        // With these keys gone, the next onResume shows lengths computed from the
                        // screen diagonal again.
                        Options.edit().remove("ki_13_L_Line_1").apply();
                        Options.edit().remove("ki_13_L_Line_5").apply();
                        Options.edit().remove("ki_13_L_Line_10").apply();

                        Options.edit().remove("ki_13_Cur_MK_dPx").apply();
                        Options.edit().remove("ki_13_dPx").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }


    /**
     * Runs after the dialog has been created and again on every resume, so the length fields
     * always exist here and are refilled each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pixel diagonal of the display; e.g. 1080 x 1920 gives sqrt(1166400 + 3686400), about
        // 2202.9.
        float diagonal = (float) Math.sqrt((getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().widthPixels)
                + (getResources().getDisplayMetrics().heightPixels * getResources().getDisplayMetrics().heightPixels));
        // A stored length wins; otherwise the diagonal is divided and rounded: for about 2202.9,
        // /120 gives 18, /90 gives 24 and /60 gives 37.
        et_L_Line_1.setText(String.valueOf(Options.getInt("ki_13_L_Line_1", Math.round(diagonal / 120.0f))));
        et_L_Line_5.setText(String.valueOf(Options.getInt("ki_13_L_Line_5", Math.round(diagonal / 90.0f))));
        et_L_Line_10.setText(String.valueOf(Options.getInt("ki_13_L_Line_10", Math.round(diagonal / 60.0f))));
    }
}
