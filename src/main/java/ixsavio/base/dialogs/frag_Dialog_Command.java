/*
 * Lets the user assign commands to each control listed in list_Controls, one command per gesture,
 * stored as positions in list_Commands. Picking a control in sp_Control calls set_Commands, which
 * loads the stored positions into the three command spinners or falls back to the resource
 * defaults. Save writes the spinner positions back, and the two default buttons delete keys so the
 * fallbacks show again. Keys are the gesture prefix plus the control position, so "control_long4"
 * holds the long-tap command of the fifth control. Each button writes its change at once, and
 * Close writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Dialog that maps each control in list_Controls to a short-tap, long-tap and double-tap command
 * from list_Commands, stored per control index in IxsaVio.Options.
 */
public class frag_Dialog_Command extends DialogFragment {

    /**
     * sp_Control picks the control. The other three show its commands and share list_Commands, so
     * their positions are the values that get stored.
     */
    Spinner sp_Control, sp_Short, sp_Long, sp_Double;
    Button bt_Default, bt_Save, bt_All_Default;

    /**
     * Default command positions from resources, one per control position, read by set_Commands
     * whenever no key is stored. They are loaded before the adapters and listener are set, so the
     * first selection already finds them.
     */
    int[] int_short, int_long, int_double ;

    /**
     * The four adapters differ only in their text colour, which tells the spinners apart.
     */
    ArrayAdapter<String> a_control, a_short, a_long, a_double;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The ScrollView is only the parent for inflation, so the root's layout parameters
        // resolve. With attachToRoot false it is not part of the dialog, which gets the inflated
        // view itself.
        ScrollView sv = new ScrollView(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_command, sv, false);

        int_short = getResources().getIntArray(R.array.default_short_tap);
        int_long = getResources().getIntArray(R.array.default_long_tap);
        int_double = getResources().getIntArray(R.array.default_double_tap);

        a_control = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Controls)) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                final TextView t = (TextView) v;
                t.setTextSize(18);
                t.setTextColor(0xFFFF8080);
                return v;
            }
            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                // Drop-down rows are built by the base getView, so they get size 20 and bottom
                // padding but keep the default colour rather than the one set in getView above.
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        sp_Control = view.findViewById(R.id.sp_Control);
        sp_Control.setAdapter(a_control);
        // Spinner also reports its first selection after layout, so this listener fills the
        // command spinners when the dialog opens, not only on later picks.
        sp_Control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                set_Commands();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // a_short, a_long and a_double each load list_Commands, so a given position means the same
        // command in all three spinners.
        a_short = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Commands)) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                final TextView t = (TextView) v;
                t.setTextSize(18);
                t.setTextColor(0xFF8080FF);
                return v;
            }
            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        sp_Short = view.findViewById(R.id.sp_Short);
        sp_Short.setAdapter(a_short);

        a_long = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Commands)) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                final TextView t = (TextView) v;
                t.setTextSize(18);
                t.setTextColor(0xFF80FF80);
                return v;
            }
            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        sp_Long = view.findViewById(R.id.sp_Long);
        sp_Long.setAdapter(a_long);

        a_double = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Commands)) {
            @Override
            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                final TextView t = (TextView) v;
                t.setTextSize(18);
                t.setTextColor(0xFF009090);
                return v;
            }
            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        sp_Double = view.findViewById(R.id.sp_Double);
        sp_Double.setAdapter(a_double);

        bt_Default = view.findViewById(R.id.bt_Default);
        bt_Default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the selected control's keys makes getInt in set_Commands return the
                // resource default again. For control 2 this drops control_short2, control_long2
                // and control_double2.
                IxsaVio.Options.edit().remove("control_short" + sp_Control.getSelectedItemPosition()).apply();
                IxsaVio.Options.edit().remove("control_long" + sp_Control.getSelectedItemPosition()).apply();
                IxsaVio.Options.edit().remove("control_double" + sp_Control.getSelectedItemPosition()).apply();
                // Refresh so the spinners show the defaults just restored instead of the edited
                // values.
                set_Commands();
                myToast.make_Blue(getActivity(), sp_Control.getSelectedItem() + " - " + getString(R.string.st_Default), Toast.LENGTH_SHORT).show();
            }
        });

        bt_Save = view.findViewById(R.id.bt_Save);
        bt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is the spinner position, an index into list_Commands, not the
                // command text. Reordering that array changes what saved keys mean.
                IxsaVio.Options.edit().putInt("control_short" + sp_Control.getSelectedItemPosition(), sp_Short.getSelectedItemPosition()).apply();
                IxsaVio.Options.edit().putInt("control_long" + sp_Control.getSelectedItemPosition(), sp_Long.getSelectedItemPosition()).apply();
                // Control 8 (the map) and the volume keys 25 and 26 have no double tap; for them the
                // spinner is reset to the stored or default value so an edit there is discarded.
                if(sp_Control.getSelectedItemPosition() != 8 && sp_Control.getSelectedItemPosition() != 25 && sp_Control.getSelectedItemPosition() != 26)
                    IxsaVio.Options.edit().putInt("control_double" + sp_Control.getSelectedItemPosition(), sp_Double.getSelectedItemPosition()).apply();
                else set_Commands();
                myToast.make_Green(getActivity(), sp_Control.getSelectedItem() + " - " + getString(R.string.st_Ok), Toast.LENGTH_SHORT).show();
            }
        });

        bt_All_Default = view.findViewById(R.id.bt_All_Default);
        bt_All_Default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are cleared for every position in list_Controls, including ones never
                // saved. Removing a missing key has no effect.
                for(int i = 0; i < a_control.getCount(); i++) {
                    IxsaVio.Options.edit().remove("control_short" + i).apply();
                    IxsaVio.Options.edit().remove("control_long" + i).apply();
                    IxsaVio.Options.edit().remove("control_double" + i).apply();
                }
                // Only the selected control is on screen, so one refresh is enough after clearing
                // all keys.
                set_Commands();
                myToast.make_Blue(getActivity(), getString(R.string.comm_All_Default) + " - " + getString(R.string.st_Ok), Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog is not cancelable, so back or a touch outside does not close it. The Close
        // button is the only way out, and it saves nothing.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Tablo_Command)
                .setView(view)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Reads the three stored positions for the selected control, each defaulting to that control's
     * entry in the matching resource array. For example, with nothing stored for control 3,
     * sp_Short shows int_short[3]. Each default array needs an entry for every item of
     * list_Controls, or the lookup goes out of range.
     */
    void set_Commands(){
        sp_Short.setSelection(IxsaVio.Options.getInt("control_short" + sp_Control.getSelectedItemPosition(), int_short[sp_Control.getSelectedItemPosition()]));
        sp_Long.setSelection(IxsaVio.Options.getInt("control_long" + sp_Control.getSelectedItemPosition(), int_long[sp_Control.getSelectedItemPosition()]));
        sp_Double.setSelection(IxsaVio.Options.getInt("control_double" + sp_Control.getSelectedItemPosition(), int_double[sp_Control.getSelectedItemPosition()]));
    }

}
