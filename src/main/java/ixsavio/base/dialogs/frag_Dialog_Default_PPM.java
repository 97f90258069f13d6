/*
 * Edits the six PPM_default_ preferences shown in this dialog. V, H and Gt are stored in km/h, m
 * and kg/h and converted through F to the user's chosen units, both when shown and when saved. A
 * zero, empty or invalid entry removes its key instead of storing 0, so reading with default 0 or
 * false gives the same result. Reset removes all six keys at once.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Default_PPM extends DialogFragment {

    /**
     * Edit fields for the V, H, Kren and Gt values. The labels tvV, tvH and tvGt append the unit
     * of the matching field.
     */
    EditText etV, etH, etKr, etGt;
    Switch swVis;
    Spinner sp_Turn;
    TextView tvV, tvH, tvGt;

    /**
     * Empty text gives 0 without parsing. Text that Double.parseDouble rejects, such as "1,5" or
     * "abc", also gives 0, so callers only ever get a number.
     */
    private static double parseOrZero(EditText et) {
        try {
            return et.getText().length() > 0 ? Double.parseDouble(et.getText().toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout ll = new LinearLayout(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_default_ppm, ll, false);

        etV = view.findViewById(R.id.etGPS_PPM_V);
        etH = view.findViewById(R.id.etGPS_PPM_H);
        etKr = view.findViewById(R.id.etGPS_PPM_Kr);
        etGt = view.findViewById(R.id.etGPS_PPM_Gt);
        swVis = view.findViewById(R.id.swGPS_Vis);

        tvV = view.findViewById(R.id.tv_GPS_PPM_V);
        tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(getActivity())));
        tvH = view.findViewById(R.id.tv_GPS_PPM_H);
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(getActivity())));
        tvGt =view.findViewById(R.id.tv_GPS_PPM_Gt);
        tvGt.setText(getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt(getActivity())));

        // The stored km/h value is converted to the chosen speed unit and rounded. A stored 12.6
        // km/h shown in km/h reads 13, and a save then writes 13, so decimals are lost on each
        // round trip. Kren below is shown unrounded and unconverted.
        etV.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("PPM_default_V",0), "km/h", F.getV(getActivity())))));
        etH.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("PPM_default_H",0), "m", F.getH(getActivity())))));
        etKr.setText(String.valueOf(IxsaVio.Options.getFloat("PPM_default_Kren",0)));
        etGt.setText(String.valueOf(Math.round(F.toGt(IxsaVio.Options.getFloat("PPM_default_Gt",0), "kg/h", F.getGt(getActivity())))));
        swVis.setChecked(IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false));

        sp_Turn = view.findViewById(R.id.spGPS_PPM_Turn);
        ArrayAdapter<String> a = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Turn)) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                return v;
            }
            @Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                return v;
            }
        };
        sp_Turn.setAdapter(a);
        // Position 0 is both the first turn entry and what a missing key yields.
        sp_Turn.setSelection(IxsaVio.Options.getInt("PPM_default_Turn", 0));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_PPM_Default)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        double v = 0, h = 0, gt = 0, kr = 0;

                        // Empty or non-numeric text counts as 0.
                        v = parseOrZero(etV);
                        // Only a positive V is kept; a negative one removes the key, just like
                        // zero. H and Gt below keep any nonzero value, negatives included.
                        if (v > 0)
                            IxsaVio.Options.edit().putFloat("PPM_default_V", (float) F.toV(v, F.getV(getActivity()), "km/h")).apply();
                        else IxsaVio.Options.edit().remove("PPM_default_V").apply();

                        h  = parseOrZero(etH);
                        if (h != 0)
                            IxsaVio.Options.edit().putFloat("PPM_default_H", (float) F.toH(h, F.getH(getActivity()), "m")).apply();
                        else IxsaVio.Options.edit().remove("PPM_default_H").apply();

                        gt = parseOrZero(etGt);
                        if (gt != 0)
                            IxsaVio.Options.edit().putFloat("PPM_default_Gt", (float) F.toGt(gt, F.getGt(getActivity()), "kg/h")).apply();
                        else IxsaVio.Options.edit().remove("PPM_default_Gt").apply();

                        kr = parseOrZero(etKr);
                        // Clamped to ±89 before saving, so 120 is stored as 89 and -95 as -89. The
                        // clamp runs before the zero test, so a clamped value is kept.
                        if (kr > 89) kr = 89;
                        if (kr < -89) kr = -89;
                        if(kr != 0)
                            IxsaVio.Options.edit().putFloat("PPM_default_Kren", (float) kr).apply();
                        else IxsaVio.Options.edit().remove("PPM_default_Kren").apply();

                        // Position 0 removes the key, which matches the getInt default used when
                        // the dialog opens.
                        if(sp_Turn.getSelectedItemPosition() != 0)
                            IxsaVio.Options.edit().putInt("PPM_default_Turn", sp_Turn.getSelectedItemPosition()).apply();
                        else IxsaVio.Options.edit().remove("PPM_default_Turn").apply();

                        // Only true is stored. False is left as a missing key, which getBoolean
                        // reads as false.
                        if(!swVis.isChecked())
                            IxsaVio.Options.edit().remove("PPM_default_Vis_Name").apply();
                        else IxsaVio.Options.edit().putBoolean("PPM_default_Vis_Name", true).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removing the keys means the next opening shows every field as 0, the
                        // turn at position 0 and the switch off. This dialog's own fields are not
                        // changed, since it closes.
                        IxsaVio.Options.edit().remove("PPM_default_V").apply();
                        IxsaVio.Options.edit().remove("PPM_default_H").apply();
                        IxsaVio.Options.edit().remove("PPM_default_Gt").apply();
                        IxsaVio.Options.edit().remove("PPM_default_Kren").apply();
                        IxsaVio.Options.edit().remove("PPM_default_Turn").apply();
                        IxsaVio.Options.edit().remove("PPM_default_Vis_Name").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
