/*
 * Shows a dialog for entering the actual cargo and fuel figures at one point of the active route,
 * then asks the host activity to recalculate the route from that point. The static num must be set
 * through init before the dialog is shown, because it picks both the point named in the title and
 * the point passed to calc_Route. The fuel can be typed in litres when a fuel density is stored
 * for the current profile. On confirm, litres are turned into a rounded weight before both values
 * are saved to IxsaVio.Options.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Fakt_Data_PPM extends DialogFragment {

    /**
     * Index of the route point. It is static, so it is shared by every instance and holds whatever
     * the last init call set.
     */
    static int num;
    /**
     * Profile index read from the "n_Prof" option. It is appended to the per-profile keys
     * "IShR_ro_Fuel" and "IShR_Gt_Litr".
     */
    int n_prof = 0;
    EditText etGToplivo, etGGruz;
    Switch sw_noWind;
    TextView tv_GToplivo, tv_GGruz;
    CheckBox cb_Litr;

    public static void init(int num_ppm) {
        num = num_ppm;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fakt_data_ppm, new LinearLayout(getActivity()), false);

        n_prof = IxsaVio.Options.getInt("n_Prof", 0);

        sw_noWind = (Switch) v.findViewById(R.id.sw_noWind);

        tv_GGruz = (TextView) v.findViewById(R.id.tv_GGruz);
        tv_GGruz.setText(getString(R.string.isr_tv_GGruz).concat(", ").concat(F.getG(getActivity())));

        tv_GToplivo = (TextView) v.findViewById(R.id.tv_GToplivo);

        cb_Litr = (CheckBox) v.findViewById(R.id.cb_Litr);
        cb_Litr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking brings back the weight label. Checking is refused when no density is
                // stored for this profile, because litres could not be converted on confirm.
                if (!isChecked) {
                    tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo)
                            .concat(", ")
                            .concat(F.getG(getActivity())));
                } else if (IxsaVio.Options.getString("IShR_ro_Fuel" + n_prof, "").length() < 1) {
                    myToast.make_Red(getActivity(), getString(R.string.IShR_err_Litr_On), Toast.LENGTH_SHORT).show();
                    // Unchecking here runs this listener again with isChecked false, which resets
                    // the label to weight units.
                    cb_Litr.setChecked(false);
                } else {
                    tv_GToplivo.setText(getString(R.string.isr_tv_QToplivo)
                            .concat(", ")
                            .concat(getString(R.string.st_L)));
                }
            }
        });
        // The listener is already attached, so restoring a saved true state runs it. With no
        // stored density, it shows the toast and unchecks the box before the branch below reads
        // it.
        cb_Litr.setChecked(IxsaVio.Options.getBoolean("IShR_Gt_Litr" + n_prof, false));
        if (cb_Litr.isChecked()) {
            tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo)
                    .concat(", ")
                    .concat(getString(R.string.st_L)));
        } else {
            tv_GToplivo.setText(getString(R.string.isr_tv_GToplivo)
                    .concat(", ")
                    .concat(F.getG(getActivity())));
        }

        etGGruz = (EditText) v.findViewById(R.id.etGGruz);

        etGToplivo = (EditText) v.findViewById(R.id.etGToplivo);

        // The title indexes the active route's point list with num, so num must be a valid index
        // into that route's ppms.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getStringArray(R.array.list_Touch_PPM)[0]
                        + " - "
                        + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(num).Name)
                .setView(v)
                .setPositiveButton(R.string.st_Ras,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The cargo text is stored as typed, including an empty string.
                                IxsaVio.Options.edit().putString("fakt_G_Cargo", etGGruz.getText().toString()).apply();
                                // Conversion needs all three conditions. Otherwise the fuel text
                                // is saved exactly as typed.
                                if (cb_Litr.isChecked()
                                        && etGToplivo.getText().length() > 0
                                        && IxsaVio.Options.getString("IShR_ro_Fuel" + n_prof, "").length() > 0) {
                                    double d = Double.parseDouble(etGToplivo.getText().toString());
                                    double d_ro = Double.parseDouble(IxsaVio.Options.getString("IShR_ro_Fuel" + n_prof, "750"));
                                    // For example, 100 litres with a stored density of 800 gives
                                    // 100 * 800 / 1000 = 80 kg. F.toG then takes this from kg to
                                    // the unit F.getG reports.
                                    d = F.toG(d * d_ro / 1000, "kg", F.getG(getActivity()));
                                    // The rounded weight replaces the field text, so the value
                                    // saved under "fakt_G_Fuel" is a weight and not litres.
                                    etGToplivo.setText(String.valueOf(Math.round(d)));
                                }
                                // The host activity must be a gps_Route. It recalculates using the
                                // no-wind switch, the profile and this point's index.
                                IxsaVio.Options.edit().putString("fakt_G_Fuel", etGToplivo.getText().toString()).apply();
                                ((gps_Route) getActivity()).calc_Route(sw_noWind.isChecked(), n_prof, num);
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }
}
