/*
 * Builds a two-point route from the waypoint held in gps_Map.ppm_end, using a course and a
 * distance typed into a dialog. In "from" mode (rb_Ot) a new point is placed beyond the waypoint;
 * otherwise a start point is placed on the reciprocal course, so the route leads into the
 * waypoint. complete_MKzad reads the static selection in frag_Dialog_View_Obj (type, dbs, id_obj)
 * and either puts the new route first in gps_Map.routes, replaces a short route in place, or
 * stores it as the instant route gps_Map.dp_Route. The distance and the sw_dA state are saved to
 * IxsaVio.Options and are read back when the dialog is next built.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

public class frag_Dialog_Fly_MK_zad extends DialogFragment {
    RadioButton rb_IK, rb_MK;
    RadioButton rb_Na, rb_Ot;
    Switch      sw_dA;
    TextView    tv_D;             // Расстояние   от ...
    EditText    et_Az, et_D;      // Курс/дальность

    /**
     * Looked up lazily by each handler that needs it; key_show mirrors the keyboard state because
     * toggleSoftInput only flips it, so closing must toggle only when key_show is true.
     */
    InputMethodManager imm = null;
    boolean     key_show = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View    v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fly_mk_zad,
                                                     new ScrollView(getActivity()), false);
        rb_IK = v.findViewById(R.id.rb_IK);
        rb_MK = v.findViewById(R.id.rb_MK);
        // A stored sw_Type_Kurs of 1 preselects rb_MK; any other value, or no value, selects
        // rb_IK.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1)
            rb_MK.setChecked(true);  else rb_IK.setChecked(true);
        rb_Na = v.findViewById(R.id.rb_Na);     rb_Na.setChecked(true);
        rb_Ot = v.findViewById(R.id.rb_Ot);
        tv_D  = v.findViewById(R.id.tv_Otn_D);  tv_D.setText(getString(R.string.fly_D_Route).concat(", ").concat(F.getS(getActivity())));
        et_Az = v.findViewById(R.id.et_Otn_Az);
        et_D  = v.findViewById(R.id.et_Otn_D);
        // MKzad_D is kept in metres, with 30000 as the default, and is passed through F.toS from
        // "m" to the unit returned by F.getS, the same unit shown in the tv_D label.
        et_D.setText(String.format(Locale.ROOT,"%.0f", F.toS(IxsaVio.Options.getInt("MKzad_D", 30000),"m", F.getS(getActivity()))));
        sw_dA = v.findViewById(R.id.sw_dA);
        sw_dA.setChecked(IxsaVio.Options.getBoolean("MKzad_dA", false));
        v.findViewById(R.id.bt_Clear_Az).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {et_Az.setText("");}
        });
        v.findViewById(R.id.bt_Clear_D). setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {et_D. setText("");}
        });
        v.findViewById(R.id.bt_Ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Закрываем клавиатуру
                if (imm == null) {imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);}
                // Toggles only when key_show is true, since toggling a hidden keyboard would open
                // it instead of closing it.
                if (imm != null && key_show) {imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
                complete_MKzad();
                // The route is applied before the dialog is cancelled, so complete_MKzad still has
                // the activity and the field values.
                getDialog().cancel();
            }
        });
        v.findViewById(R.id.bt_Key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Переключаем клавиатуру
                if (imm == null) {imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);}
                if (imm != null) {imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
                key_show = !key_show;
            }
        });
        v.findViewById(R.id.bt_Curr_K).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double Az_rel = 0.0;
                // When rb_MK is checked, the offset from F.magVar at the waypoint for today's date
                // is subtracted, so the course in the field is relative to that offset;
                // complete_MKzad adds it back.
                if (rb_MK.isChecked()) Az_rel = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0.0,
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                et_Az.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_K - Az_rel)));
            }
        });
        v.findViewById(R.id.bt_Curr_P).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double Az_rel = 0.0;
                if (rb_MK.isChecked()) Az_rel = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0.0,
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
                // Fills in the bearing from the current position to the waypoint, less the same
                // offset.
                et_Az.setText(String.format(Locale.ROOT,"%.1f", F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - Az_rel)));
            }
        });

        // Opening with focus on the course field also opens the keyboard, so key_show starts as
        // true in that case.
        if (et_Az.requestFocus()) {
            if (imm == null) {imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);}
            if (imm != null) {imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
            key_show = true;
        } else key_show = false;

        // The title is the third entry of list_Actions_WP followed by the waypoint name.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getStringArray(R.array.list_Actions_WP)[2].concat(": ").concat(gps_Map.ppm_end.Name))
                // Компоненты
                .setView(v)
                // Добавляем кнопки
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Applies the route before closing the keyboard, which is the reverse of the
                    // bt_Ok order; both close only when key_show is true.
                    public void onClick(DialogInterface dialog, int id) {
                        // Применяем выбранный вариант
                        complete_MKzad();
                        // Если была, закрываем клавиатуру
                        if (imm != null && key_show) {imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Если была, закрываем клавиатуру
                        if (imm != null && key_show) {imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
                        dialog.cancel();
                    }
                })
                .create();
    }                       //- onCreateDialog()

    // Выбираем, что делать с назначенным вариантом
    void complete_MKzad () {
        // Вызов с мгновенного маршрута: берём его последнюю точку и исходный маршрут
        if (frag_Dialog_View_Obj.type == 3 && frag_Dialog_View_Obj.dbs < 0 && gps_Map.dp_Route != null) {
            // Called from the instant route: its last point becomes the waypoint, and dbs and
            // id_obj are restored from the route and point that were stored when it was built, so
            // the branch further down indexes the source route.
            gps_Map.ppm_end   = gps_Map.dp_Route.ppms.get(gps_Map.dp_Route.ppms.size() - 1);
            frag_Dialog_View_Obj.dbs    = gps_Map.dp_Route.rou_Active;
            frag_Dialog_View_Obj.id_obj = gps_Map.dp_Route.ppm_Active;
        }

        int     D;
        try {
            // An empty or unparsable field gives 30000 metres; any other input is converted from
            // the display unit to metres and rounded to a whole number.
            D = (int)Math.round(et_D.getText().length() < 1 ? 30000 : F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"));
        } catch (NumberFormatException e) {
            D = 30000;
        }
        double  Az_rel  = 0d;
        if (rb_MK.isChecked()) {
            Az_rel  = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0d,
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH) + 1,
                                Calendar.getInstance().get(Calendar.YEAR), "WMM", null);
        }
        double Az_abs = 0d;
        // An empty course field means the direct course, which is the bearing from the current
        // position to the waypoint, less the offset.
        if (et_Az.getText().length() < 1) Az_abs = F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - Az_rel);
        else Az_abs = F.parseDeg(et_Az.getText().toString());

        // Создаём новую точку
        PPM ppm = new PPM();
        // Создаём пустой маршрут
        ROUTE   route = new ROUTE();
        route.ppms = new ArrayList <> ();

        // От точки: новая точка после ППМ
        if (rb_Ot.isChecked()) {
            // The new point lies D metres from the waypoint along the course with the offset added
            // back, and the route runs waypoint → new point.
            ppm.GP   = gps_Map.ppm_end.GP.destinationPoint(D, (float) (Az_abs + Az_rel));
            ppm.Name = getString(R.string.GPS_PPM_Type);
            route.ppms.add(gps_Map.ppm_end);
            route.ppms.add(ppm);
        } else {
            // На точку: начальная точка на обратном курсе
            if (sw_dA.isChecked()) ppm.GP = gps_Map.ppm_end.GP.destinationPoint(D, (float) (Az_abs + Az_rel + 180d));
                else {
                    // Поправка курса на разницу прямого и обратного пеленгов
                    double D_L  = Az_abs + Az_rel;
                    ppm.GP = gps_Map.ppm_end.GP.destinationPoint(D, (float) (D_L + 180d));
                    // D_L becomes the gap between the intended course and the actual bearing from
                    // the first trial point back to the waypoint. For example, with a course of
                    // 90, the trial point lies at 270; if its bearing back is 88.5, then D_L is
                    // 1.5 and the point is placed again at 271.5, so the leg from it points closer
                    // to 90.
                    D_L = D_L - ppm.GP.bearingTo(gps_Map.ppm_end.GP);
                    ppm.GP = gps_Map.ppm_end.GP.destinationPoint(D, (float) (Az_abs + Az_rel + D_L + 180d));
                }
            // The route runs start point → waypoint, so index 1 is always the waypoint in this
            // mode.
            ppm.Name = getString(R.string.GPS_WP_Beg);
            route.ppms.add(ppm);
            route.ppms.add(gps_Map.ppm_end);
        }

        route.set_LZP(getActivity());
        gps_Map.N_ppm_Active = 1;

        // Вызов не с маршрута => останавливаем маршрут и ставим новый первым в список
        if (frag_Dialog_View_Obj.type < 3) {
            ((gps_Map)getActivity()).stopRoute(true);
            // Any route in progress is stopped first, then the new route is inserted at index 0
            // and made active.
            gps_Map.routes.add(0, route);
            gps_Map.N_rou_Active = 0;
        } else {
            // When the chosen point is the last point of a route with fewer than three points,
            // that route is replaced at the same index rather than kept alongside.
            if (frag_Dialog_View_Obj.type == 3  && gps_Map.routes.get(frag_Dialog_View_Obj.dbs).ppms.size() < 3 && frag_Dialog_View_Obj.id_obj == gps_Map.routes.get(frag_Dialog_View_Obj.dbs).ppms.size() - 1) {
            // Если выбран конец маршрута и он из двух точек, то просто добавляем вариант на его место
                gps_Map.routes.set(frag_Dialog_View_Obj.dbs, route);
                gps_Map.N_rou_Active = frag_Dialog_View_Obj.dbs;
                } else {
            // Иначе создаём мгновенный маршрут
                    // Записываем название маршрута
                    if (frag_Dialog_View_Obj.type == 5)   route.name = gps_Map.ils_Route.name;
                    else route.name = gps_Map.routes.get(frag_Dialog_View_Obj.dbs).name;
                    route.rou_Active = frag_Dialog_View_Obj.dbs;
                    route.ppm_Active = frag_Dialog_View_Obj.id_obj;
                    gps_Map.dp_Route = route;
                    gps_Map.N_rou_Active = -1;
                }
            }
        // Готовимся к выполнению маршрута
        overlayRoute.D_last = 0d;
        // Index 1 targets the second point, which is the new point in "from" mode and the waypoint
        // in "to" mode.
        gps_Map.N_ppm_Active = 1;
            // Видимость стрелок переключения ПП
            ((gps_Map)getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
            ((gps_Map)getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
        ((gps_Map)getActivity()).set_Near_Target();
        ((gps_Map)getActivity()).setTitleText();
        overlayRoute.GPs_LFP.clear();
        ((gps_Map)getActivity()).set_GP_opor();

        ((gps_Map)getActivity()).mapView.invalidate();

        // D is stored in metres after any fallback to 30000, so an invalid entry resets the
        // default shown on the next opening.
        IxsaVio.Options.edit().putBoolean("MKzad_dA", sw_dA.isChecked()).apply();
        IxsaVio.Options.edit().putInt("MKzad_D", D).apply();
    }                 //- complete_MKzad ()

}
