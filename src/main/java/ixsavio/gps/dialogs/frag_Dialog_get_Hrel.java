/*
 * Asks for a length and a switch setting, then opens a database loading dialog with parameters
 * derived from them and from the loaded elevation maps. The length field is labelled with the
 * user's distance unit and prefilled from the "Hbez_dL" preference. On OK, at least one entry in
 * gps_Map.alt_dbs is required. It then stores the typed text, converts it to dL, and computes dX
 * from the smallest get_dA() over all maps. Both values, with id 6 and the switch state, are
 * handed to frag_Dialog_Load_DB.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.ALT;
import ixsavio.gps.gps_Map;

public class frag_Dialog_get_Hrel extends DialogFragment {
    Switch sw_Calc;
    EditText et_dL;
    TextView tv_dL;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        ViewGroup vg = new LinearLayout(getActivity());
        View dialogView = li.inflate(R.layout.dialog_get_h_rel, vg, false);
        sw_Calc       = (Switch)   dialogView.findViewById(R.id.sw_Calc);
        tv_dL         = (TextView) dialogView.findViewById(R.id.tv_dL);
        tv_dL.setText(getString(R.string.get_Hrel_dL).concat(", ").concat(F.getS(getActivity())));
        et_dL         = (EditText) dialogView.findViewById(R.id.et_dL);
        et_dL.setText(IxsaVio.Options.getString("Hbez_dL", ""));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Route_Hrel)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With no elevation maps loaded, a red toast is shown and the
                                // typed length is not saved.
                                if(gps_Map.alt_dbs==null||gps_Map.alt_dbs.size()<1){
                                    myToast.make_Red(getActivity(), R.string.error_Not_Load_EleMaps,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The raw text is stored before it is checked, so an empty or
                                // non-numeric entry is also saved and prefilled next time.
                                IxsaVio.Options.edit().putString("Hbez_dL", et_dL.getText().toString()).apply();
                                // 25000 m is kept whenever the field is empty or does not parse.
                                int dL=25000;
                                if(et_dL.getText().length() < 1){
                                    myToast.make_Blue(getActivity(), R.string.get_Hrel_set_Default_dL,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The entered length is halved and converted from the user's
                                    // distance unit into metres; entering 10 km gives dL = 5000.
                                    // Text that is not a number falls back to the default.
                                    try {
                                        dL = (int) F.toS(Double.parseDouble(et_dL.getText().toString())/2,
                                                F.getS(getActivity()), "m");
                                    } catch (NumberFormatException e) {
                                        myToast.make_Blue(getActivity(), R.string.get_Hrel_set_Default_dL,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                // Seeding with the first map and then taking the minimum over
                                // every map gives the smallest get_dA() among the loaded maps.
                                double dA = gps_Map.alt_dbs.get(0).get_dA();
                                for(ALT ad : gps_Map.alt_dbs) dA = Math.min(dA, ad.get_dA());
                                Bundle extras = new Bundle();
                                extras.putInt("id", 6);
                                extras.putInt("dL", dL);
                                // dA is scaled as degrees at 40,000,000 m per 360° and then
                                // truncated; dA 0.001 gives 111.11, so dX is 111.
                                extras.putInt("dX", (int) (dA * 40000000 / 360));
                                extras.putBoolean("show_Calc", sw_Calc.isChecked());
                                // The static init receives the extras before a fresh instance is
                                // created and shown; keep that order.
                                frag_Dialog_Load_DB.init(extras);
                                frag_Dialog_Load_DB frag_Dialog_Load_DB=new frag_Dialog_Load_DB();
                                frag_Dialog_Load_DB.show(getFragmentManager(), "frag_Dialog_Load_DB");
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }
                ).create();
    }
}
