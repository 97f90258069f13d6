package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

/**
 * Flight on an orbit (circle) of a given radius around a point. The orbit is a one-point route 0
 * with gps_Map.R_Orbita > 0 (radius in m); ROUTE.set_LZP then draws the circle and stopRoute ends
 * it. init must be called before the dialog is shown.
 */
public class frag_Dialog_Fly_Orbita extends DialogFragment {
    /**
     * Set together with GP_centre by init before show.
     */
    static String st_Name;          // название центра; "" или "...-" дополняется радиусом
    static GeoPoint GP_centre;      // центр орбиты
    TextView tv_R;
    EditText et_R;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fly_orbita, new LinearLayout(getActivity()), false);
        tv_R = v.findViewById(R.id.tv_R);
        tv_R.setText(getString(R.string.GPS_Orbita_R).concat(", ").concat(F.getS(getActivity())));
        et_R = v.findViewById(R.id.et_R);
        // The field starts with the last radius used, in the user's distance unit.
        et_R.setText(get_Last_R());

        return new AlertDialog.Builder(getActivity())
                .setTitle(st_Name.isEmpty() ? getString(R.string.menu_fly_orbita)
                        : getString(R.string.menu_fly_orbita).concat(": ").concat(st_Name))
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        set_Orbita();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    // Ставим орбиту: маршрут 0 из одной точки - центра
    void set_Orbita() {
        // An empty field is refilled with the last radius before parsing.
        if (et_R.getText().length() < 1) et_R.setText(get_Last_R());
        double d;
        try {
            d = Double.parseDouble(et_R.getText().toString());
        } catch (NumberFormatException e) {
            // Non-numeric text is replaced with the last radius, so the name below also uses valid
            // text.
            et_R.setText(get_Last_R());
            d = Double.parseDouble(et_R.getText().toString());
        }
        // The radius is stored and used as whole metres.
        int R = (int) Math.round(F.toS(d, F.getS(getActivity()), "m"));

        gps_Map map = (gps_Map) getActivity();
        // Останавливаем текущий маршрут (и прежнюю орбиту, пока R_Orbita еще старый)
        map.stopRoute(true);

        PPM ppm = new PPM();
        ppm.GP = new GeoPoint(GP_centre);
        // For example, "" with field "5" gives "R5", and "ABC-" gives "ABC-R5"; any other name is
        // kept. The suffix is the field text in the user's unit, not metres.
        ppm.Name = st_Name.isEmpty() || st_Name.endsWith("-") ? st_Name + "R" + et_R.getText().toString() : st_Name;
        map.set_Default_Param_PPM(ppm);
        ROUTE route = new ROUTE();
        route.ppms = new ArrayList<>();
        route.ppms.add(ppm);

        // Inserted at index 0 so the orbit is route 0 and active; existing routes shift up by one.
        gps_Map.routes.add(0, route);
        gps_Map.N_rou_Active = 0;
        gps_Map.N_ppm_Active = 0;
        gps_Map.R_Orbita = R;
        // Окружность строится только при R_Orbita > 0
        route.set_LZP(getActivity());

        // Clears the route overlay's previous path state so the new route starts fresh.
        overlayRoute.D_last = 0d;
        overlayRoute.GPs_LFP.clear();
        map.iv_PPM_Plus.setVisibility(View.VISIBLE);
        map.iv_PPM_Minus.setVisibility(View.VISIBLE);
        map.set_Near_Target();
        map.setTitleText();
        map.set_GP_opor();
        map.mapView.invalidate();

        // Saved only after the orbit is set, so the next dialog offers this radius.
        IxsaVio.Options.edit().putInt("orbita_R", R).apply();
    }

    // Последний радиус хранится в метрах, показывается в единицах пользователя
    String get_Last_R() {
        // Default 5000 m. Whole values drop the ".0", e.g. 5.0 → "5"; others keep their decimals.
        double R = F.Round(F.toS(IxsaVio.Options.getInt("orbita_R", 5000), "m", F.getS(getActivity())), 100);
        return R == Math.rint(R) ? String.valueOf((long) R) : String.valueOf(R);
    }

    public static void init(String name, GeoPoint centre) {
        st_Name = name;
        // The centre is copied so later changes to the caller's point do not move the orbit.
        GP_centre = new GeoPoint(centre);
    }
}
