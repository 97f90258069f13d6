/*
 * Edits the drag, route and font-size settings in the shared Options preferences through a
 * scrollable alert dialog. onCreateDialog inflates the form, binds every widget to a field and
 * fills it from the stored values or their defaults. The OK listener reads those same fields back
 * and writes one preference per widget, so the fields must be bound before any button can fire.
 * Reset deletes every key this dialog writes, so each reader falls back to its own default. Cancel
 * leaves the stored values as they were.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.R;

import static ixsavio.base.IxsaVio.Options;

public class frag_Dialog_IShR extends DialogFragment {
    /**
     * Assigned only in onCreateDialog and read again by the OK listener; the switches and the
     * radio pair map to boolean keys, the spinners to int indexes and the text fields to string
     * keys.
     */
    Switch sw_D_Move, sw_D_Del, sw_D_Save, sw_AutoCalc;
    Spinner sp_Move, sp_Del;
    RadioButton rb_Left, rb_Right;
    EditText et_Dano, et_Resh, et_Pad;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView gives the inflater a parent type for layout params;
        // attachToRoot false returns the form unattached, so the AlertDialog can take it as its
        // content view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ishr, new ScrollView(getActivity()), false);

        et_Dano = view.findViewById(R.id.et_Dano);
        // Font sizes and padding are kept as strings, not ints, with "14" and "0" shown when
        // nothing is stored.
        et_Dano.setText(Options.getString("size_Dano_Font", "14"));
        et_Resh = view.findViewById(R.id.et_Resh);
        et_Resh.setText(Options.getString("size_Otvet_Font", "14"));
        et_Pad = view.findViewById(R.id.et_Pad);
        et_Pad.setText(Options.getString("pad_Del_Button", "0"));

        sp_Move = view.findViewById(R.id.sp_Move);
        // An anonymous adapter restyles each spinner row after the stock layout builds it.
        sp_Move.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.drag_init_mode)) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The cast holds because android.R.layout.simple_spinner_item has a single
                // TextView as its root.
                TextView tv = (TextView) v;
                // setTextSize with a bare float uses scaled pixels, so rows are 20 sp.
                tv.setTextSize(20);
                tv.setTextColor(Color.GREEN);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // The open dropdown list is built through the same getView path, so it shows the
                // same size and color as the closed spinner.
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(20);
                tv.setTextColor(Color.GREEN);
                return v;
            }
        });
        sp_Del = view.findViewById(R.id.sp_Del);
        sp_Del.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.drag_del_mode)) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(20);
                // ARGB literal with full alpha, which sets the delete spinner apart from the green
                // move spinner.
                tv.setTextColor(0xffff8080);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(20);
                tv.setTextColor(0xffff8080);
                return v;
            }
        });

        // Runs after both adapters are set, since a selection index needs items to refer to; with
        // nothing stored, index 0 picks the first array entry.
        sp_Move.setSelection(Options.getInt("drag_Init_Mode", 0));
        sp_Del.setSelection(Options.getInt("drag_Del_Mode", 0));
        rb_Left = view.findViewById(R.id.rb_Left);
        rb_Right = view.findViewById(R.id.rb_Right);
        // Exactly one button of the pair gets checked: a stored true, or no stored value, checks
        // Left.
        if (Options.getBoolean("drag_Left", true))
            rb_Left.setChecked(true);
        else
            rb_Right.setChecked(true);
        sw_D_Move = view.findViewById(R.id.sw_D_Move);
        sw_D_Move.setChecked(Options.getBoolean("drag_D_Move", false));
        sw_D_Del = view.findViewById(R.id.sw_D_Del);
        sw_D_Del.setChecked(Options.getBoolean("drag_D_Del", false));

        sw_D_Save = view.findViewById(R.id.sw_D_Save);
        sw_D_Save.setChecked(Options.getBoolean("route_Check_Save", false));
        sw_AutoCalc = view.findViewById(R.id.sw_AutoCalc);
        sw_AutoCalc.setChecked(Options.getBoolean("route_AutoCalc", false));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_IShR).setView(view)
                .setPositiveButton(android.R.string.ok, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty font field stores "14" instead of an empty string, so a later
                        // getString of this key returns digits; for example, clearing the field
                        // and pressing OK keeps size 14.
                        if (et_Dano.getText().length() < 1) Options.edit().putString("size_Dano_Font", "14").apply();
                        else Options.edit().putString("size_Dano_Font", et_Dano.getText().toString()).apply();
                        if (et_Resh.getText().length() < 1) Options.edit().putString("size_Otvet_Font", "14").apply();
                        else Options.edit().putString("size_Otvet_Font", et_Resh.getText().toString()).apply();
                        // An empty padding field removes the key rather than storing "", so the
                        // next opening falls back to "0".
                        if (et_Pad.getText().length() < 1) Options.edit().remove("pad_Del_Button").apply();
                        else Options.edit().putString("pad_Del_Button", et_Pad.getText().toString()).apply();

                        // Each value gets its own editor and apply; the keys are distinct, so the
                        // order of these writes does not change the result.
                        Options.edit().putInt("drag_Init_Mode", sp_Move.getSelectedItemPosition()).apply();
                        Options.edit().putInt("drag_Del_Mode", sp_Del.getSelectedItemPosition()).apply();
                        // Only the Left state is stored, so Right being checked is saved as
                        // drag_Left false.
                        Options.edit().putBoolean("drag_Left", rb_Left.isChecked()).apply();
                        Options.edit().putBoolean("drag_D_Move", sw_D_Move.isChecked()).apply();
                        Options.edit().putBoolean("drag_D_Del", sw_D_Del.isChecked()).apply();
                        Options.edit().putBoolean("route_Check_Save", sw_D_Save.isChecked()).apply();
                        Options.edit().putBoolean("route_AutoCalc", sw_AutoCalc.isChecked()).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the keys instead of writing defaults lets each reader use its
                        // own fallback, e.g. drag_Left reads as true and both font sizes as "14"
                        // here.
                        Options.edit().remove("size_Dano_Font").apply();
                        Options.edit().remove("size_Otvet_Font").apply();
                        Options.edit().remove("pad_Del_Button").apply();
                        Options.edit().remove("drag_Init_Mode").apply();
                        Options.edit().remove("drag_Del_Mode").apply();
                        Options.edit().remove("drag_Left").apply();
                        Options.edit().remove("drag_D_Move").apply();
                        Options.edit().remove("drag_D_Del").apply();
                        Options.edit().remove("route_Check_Save").apply();
                        Options.edit().remove("route_AutoCalc").apply();

                        dialog.cancel();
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
}
