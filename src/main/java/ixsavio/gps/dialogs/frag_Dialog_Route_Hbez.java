/*
 * Collects the inputs for two altitude calculations (a temperature, a pressure and two switches
 * that pick which calculation runs), saves them in the app options, and in full-calculation mode
 * writes the results into each leg row of the active route. init must run before the dialog is
 * shown, because full_calc sets the button labels, decides whether a cancel button exists, and
 * decides whether the static calc methods return detailed text or a one-line summary.
 * onCreateDialog also loads the static ppms list from the active route. Both calc methods read
 * that list and the saved options rather than the fields, so they work only after the dialog has
 * been created.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Route_Hbez extends DialogFragment {

    EditText    et_Ppr,et_t_min;
    TextView    tv_Ppr,tv_t_min;
    Switch      sw_M_ta,sw_FL;
    /**
     * Legs of the active route, reloaded on every onCreateDialog. It is static because
     * calc_Hbez_mta and calc_Hbez_FL are static and index it by leg number i.
     */
    static ArrayList<PPM> ppms;
    /**
     * Written only through init. onCreateDialog reads it when building the buttons, and both calc
     * methods read it to choose between the full text and the short summary.
     */
    static boolean  full_calc;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway LinearLayout parent, together with attachToRoot false, lets the layout
        // params resolve without attaching the view to anything.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_route_h_bez, new LinearLayout(getActivity()), false);
        tv_t_min =  (TextView) view.findViewById(R.id.tv_t_min);
        // The labels show the unit strings from F.getT() and F.getP(); the calc methods convert
        // the entered numbers from those same units.
        tv_t_min.setText(getString(R.string.st_tv_HM_to) + ", " + F.getT() + "\u00B0");
        tv_Ppr =  (TextView) view.findViewById(R.id.tv_Ppr);
        tv_Ppr.setText(getString(R.string.st_tv_HE_P) + ", " + F.getP(getActivity()) );
        et_t_min =  (EditText) view.findViewById(R.id.et_t_min);
        // Fields start from the previously saved text. Blank fields stay blank here and get their
        // defaults only when OK is pressed.
        et_t_min.setText(IxsaVio.Options.getString("Hbez_Tmin", ""));
        et_Ppr =  (EditText) view.findViewById(R.id.et_Ppr);
        et_Ppr.setText(IxsaVio.Options.getString("Hbez_Ppr", ""));
        sw_M_ta =  (Switch) view.findViewById(R.id.sw_M_ta);
        sw_M_ta.setChecked(IxsaVio.Options.getBoolean("Hbez_Hmta", true));
        sw_FL =  (Switch) view.findViewById(R.id.sw_FL);
        sw_FL.setChecked(IxsaVio.Options.getBoolean("Hbez_FL", true));
        // Throws if N_rou_Active does not index an existing route.
        ppms = gps_Map.routes.get(gps_Map.N_rou_Active).ppms;

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.GPS_Calc_VetW_Title).setView(view)
            .setPositiveButton(full_calc ? R.string.st_Ras : android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Locale.ROOT keeps a dot as the decimal separator, so the later
                            // Double.parseDouble on the saved text does not fail in comma locales.
                            if(et_t_min.getText().length()<1)
                                et_t_min.setText(String.format(Locale.ROOT,"%.1f",F.toT(15.0, "C", F.getT())));
                            if(et_Ppr.getText().length()<1)
                                et_Ppr.setText(String.valueOf(Math.round(F.toP(760.0, "мм.рт.ст.", F.getP(getActivity())))));
                            // The options are saved before any calculation, because calc_Hbez_mta
                            // and calc_Hbez_FL read these stored values and never the fields.
                            IxsaVio.Options.edit().putString("Hbez_Tmin", et_t_min.getText().toString()).apply();
                            IxsaVio.Options.edit().putString("Hbez_Ppr", et_Ppr.getText().toString()).apply();
                            IxsaVio.Options.edit().putBoolean("Hbez_Hmta", sw_M_ta.isChecked()).apply();
                            IxsaVio.Options.edit().putBoolean("Hbez_FL", sw_FL.isChecked()).apply();
                            // Outside full-calc mode OK only saves the options, and the dialog
                            // closes without touching the route rows.
                            if (full_calc) {
                                // Runs for legs 0 to size-2, one fewer than the point count: 5
                                // points fill rows 0 through 3.
                                for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1; i++) {
                                    Map<String, String> m = ((gps_Route) getActivity()).listRoute.get(i);
                                    // trim removes the "\n\n" separator when one calc is switched
                                    // off and returns "". For example, with the mta switch off,
                                    // the row gets only the FL text.
                                    m.put("O",
                                            (calc_Hbez_mta(i,getActivity()) + "\n\n" +
                                                    calc_Hbez_FL(i,getActivity()))
                                                    .trim());
                                    ((gps_Route) getActivity()).listRoute.set(i, m);
                                }
                                ((gps_Route) getActivity()).adapter.notifyDataSetChanged();
                                dialog.cancel();
                            }
                        }
                    });
            if(full_calc)
                b.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // The dialog is not cancelable, so it closes only through its buttons; without
            // full_calc the only button is OK.
            b.setCancelable(false);
        return b.create();
    }

    public static void init(boolean full_calc){
        frag_Dialog_Route_Hbez.full_calc=full_calc;
    }

    /**
     * Returns "" when the Hbez_Hmta switch is off. Otherwise it picks a base value from the
     * terrain, adds Hr_max and dHpr, subtracts a temperature correction, and then searches for the
     * first level at or above the result.
     */
    public static String calc_Hbez_mta(int i, Context cont){
        if(IxsaVio.Options.getBoolean("Hbez_Hmta", true)) {
            float t=(float)F.toT(Double.parseDouble(IxsaVio.Options.getString("Hbez_Tmin", "0")),F.getT(),"C");
            double H_st = 100.0;
            // The terrain text and the base value depend on dH and Hr_max. For example, dH 150
            // with Hr_max 400 gives the first text and a base of 100.
            double dH=ppms.get(i).Hr_max-ppms.get(i).Hr_min;
            String st=cont.getString(R.string.menu_H_Hm).concat(".\nМестность - ");
            if(dH<200.0&&ppms.get(i).Hr_max<1000.0)   st +="равнинная.";
            if(dH>=200.0&&dH<500.0&&ppms.get(i).Hr_max<1000.0) st +="холмистая.";
            // Here dH of 500 or more, or Hr_max above 999, gives a base of 300, raised to 600 when
            // Hr_max is above 2000.
            if(dH>=500.0||ppms.get(i).Hr_max>999.0){
                st +="горная.";
                H_st = 300.0;
                if(ppms.get(i).Hr_max>2000.0)   H_st = 600.0;
            }
            // For non-mountain legs, V above 300 lifts the base from 100 to 200.
            if(ppms.get(i).V>300.0&&!(dH>=500.0||ppms.get(i).Hr_max>999.0))
                H_st = 200.0;
            st +="\nН ист. без. = "+Math.round(F.toH(H_st, "m", F.getH(cont)))+F.getH(cont);

            // With base 100, Hr_max 400 and dHpr 20, H_st becomes 520.
            H_st = H_st + (ppms.get(i).Hr_max+ppms.get(i).dHpr);
            st +=".\nН испр. = "+Math.round(F.toH(H_st, "m", F.getH(cont)))+F.getH(cont);
            // With t = 5: (5-15)/300*520 = -17.3, which rounds to -17, so H_st becomes 537. A t
            // above 15 lowers H_st instead.
            float dHt =  (t-15)/300*(float)H_st;
            st +=".\ndНt = "+Math.round(F.toH(dHt, "m", F.getH(cont)))+F.getH(cont);
            H_st = H_st - Math.round(dHt);
            // short summary used when the full calculation is not requested
            String stShort = ", Hбез.м-та="+Math.round(F.toH(H_st, "m", F.getH(cont)))+F.getH(cont);
            st +=".\nН мин. без. м-та = "+Math.round(F.toH(H_st, "m", F.getH(cont)))+F.getH(cont);
            // Legs with K below 180 try levels 10, 30, 50 and so on; other legs try 20, 40, 60 and
            // so on. The loop stops at the first FL where F.FL(FL) is not below H_st.
            int FL=10;
            if(ppms.get(i).K<180) {
                while(F.FL(FL)<H_st) FL+=20;
                st +=".\nН мин. эш (0°-179°) => FL"+FL+" ("+F.FL(FL)+"м).";
            }else{
                FL=20;
                while(F.FL(FL)<H_st) FL+=20;
                st +=".\nН мин. эш (180°-359°) => FL"+FL+" ("+F.FL(FL)+"м).";
            }
            stShort +="(FL"+FL+"-"+F.FL(FL)+"м)";
            if (full_calc) return st;
            return stShort;
        }
        return "";
    }

    /**
     * Returns "" when the Hbez_FL switch is off. Unlike calc_Hbez_mta, it always starts from 600
     * and also applies a pressure correction before the same temperature correction and level
     * search.
     */
    public static String calc_Hbez_FL(int i, Context cont) {
        if(IxsaVio.Options.getBoolean("Hbez_FL", true)){
            float t = (float) F.toT(Double.parseDouble(IxsaVio.Options.getString("Hbez_Tmin", "0")), F.getT(), "C");
            // The defaults "0" and "760" apply only if the options were never saved. Text that is
            // not a number makes parseDouble throw, and nothing here catches it.
            float p = (float) F.toP(Double.parseDouble(IxsaVio.Options.getString("Hbez_Ppr", "760")), F.getP(cont), "мм.рт.ст.");
            double H_st = 600.0;

            String st = cont.getString(R.string.menu_H_He).concat("\nН ист. без. = " + Math.round(F.toH(H_st, "m", F.getH(cont))) + F.getH(cont));
            H_st = ppms.get(i).Hr_max + H_st + ppms.get(i).dHpr;
            // For example, p = 750 gives round(10*11) = 110. A pressure above 760 makes dHp
            // negative and lowers the result.
            double dHp=Math.round((760.0f-p)*11.0f);
            H_st += dHp;

            st += ".\nН испр. = " + Math.round(F.toH(H_st, "m", F.getH(cont))) + F.getH(cont);
            // The temperature correction is scaled by the value that already includes dHp, so the
            // pressure change also changes dHt.
            float dHt = (t - 15) / 300 * (float) H_st;
            st += ".\ndНt = " + Math.round(F.toH(dHt, "m", F.getH(cont))) + F.getH(cont);
            H_st = H_st - Math.round(dHt);
            // short summary used when the full calculation is not requested
            String stShort = ", Hбез.эш=" + Math.round(F.toH(H_st, "m", F.getH(cont))) + F.getH(cont);
            st +=".\nН мин. без. = "+Math.round(F.toH(H_st, "m", F.getH(cont)))+F.getH(cont);
            int FL = 10;
            if (ppms.get(i).K < 180) {
                while (F.FL(FL) < H_st) FL += 20;
                st += ".\nН мин эш (0°-179°) => FL" + FL + " (" + F.FL(FL) + "м).";
            } else {
                FL = 20;
                while (F.FL(FL) < H_st) FL += 20;
                st += ".\nН мин эш (180°-359°) => FL" + FL + " (" + F.FL(FL) + "м).";
            }
            stShort += "(FL" + FL + "-" + F.FL(FL) + "м)";
            return full_calc ? st : stShort;
        }
        return "";
    }
}
