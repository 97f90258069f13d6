/*
 * Shows the active route's waypoints as a list, computes per-leg flight figures and can write them
 * to CSV. It works directly on gps_Map.routes.get(gps_Map.N_rou_Active), not on a copy, so
 * reordering or deleting here changes the map's route at once. put_Data re-reads that route and
 * rebuilds every row. calc_Route then overwrites the header and result strings of the same rows.
 * The parameters of the last calculation live in fields and in the instance state, so auto-calc, a
 * time change or a rotation repeats the same run.
 */
package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_Add_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Fakt_Data_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Find;
import ixsavio.gps.dialogs.frag_Dialog_IShR_Save;
import ixsavio.gps.dialogs.frag_Dialog_Load_Meteo;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Prof_Fly;
import ixsavio.gps.dialogs.frag_Dialog_Prolet;
import ixsavio.gps.dialogs.frag_Dialog_Route_Calc;
import ixsavio.gps.dialogs.frag_Dialog_Route_Hbez;
import ixsavio.gps.dialogs.frag_Dialog_Send_PPM_Data;
import ixsavio.gps.dialogs.frag_Dialog_get_Hrel;
import ixsavio.ras.Vist;

import static ixsavio.base.IxsaVio.Options;

/**
 * Редактор маршрута (план полёта): список ППМ активного маршрута с исходными данными точек и
 * результатами расчёта участков, инженерно-штурманский расчёт (ИШР) курсов, времени и топлива,
 * вызов диалогов маршрута. Редактируется сам маршрут gps_Map.routes.get(N_rou_Active): диалоги
 * (Add_PPM, Find, Send_PPM_Data, Load_Meteo, get_Hrel...) меняют именно его по номеру и затем
 * вызывают put_PPM_to_Data(). При выходе frag_Dialog_IShR_Save записывает точки обратно в маршрут
 * карты и предлагает сохранить файл.
 */
public class gps_Route extends Activity {

    /**
     * Reassigned on every put_Data, so after a route switch or load it points at the new active
     * route; it is null until the first put_Data in onCreate.
     */
    public ROUTE route;                                                     // редактируемый маршрут
    // Строки списка, по одной на ППМ: "Zag" - заголовок ППМ, "D" - дано (данные ППМ и участка после
    // неё), "O" - ответ (расчёт участка от этой ППМ до следующей, у последней - посадка)
    public ArrayList<Map<String, String>> listRoute = new ArrayList<>();
    /**
     * Backed by listRoute, whose indices match route.ppms one to one; any change to ppms must be
     * followed by put_Data before the list redraws.
     */
    public SimpleAdapter adapter;
    public boolean need_Save = false;                                       // маршрут изменён и не записан

    ListView lvR;
    TextView tv_Route;
    /**
     * f_Time is the format code for every time in the list, and pad_Del is the delete icon padding
     * in pixels.
     */
    int f_Time, pad_Del;
    float size_Dano, size_Otvet;
    /**
     * del_Button shows the delete icon in each row; dVsj selects which flag calc_Route passes to
     * Vist.TAS.
     */
    boolean del_Button, dVsj;
    /**
     * ARGB colours for the header (normal, active, target, active target) and for the background
     * and text of the input and result blocks.
     */
    int c_Zag, c_Zag_Act, c_Zag_Tar, c_Zag_Act_Tar, c_Dano, c_Dano_text, c_Otvet, c_Otvet_text;

    // Параметры последнего расчёта: повторяются при авторасчёте и после поворота экрана
    boolean bo_Calc, calc_noWind;
    /**
     * calc_From is the waypoint whose actual cargo and fuel replace the computed ones, with -1 for
     * none; it returns to -1 when results are cleared or the route is switched.
     */
    int calc_nProf, calc_From;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(this);
        IxsaVio.setLang(this);
        // The theme must be set before super.onCreate so that it applies to the window and its
        // views.
        if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        // Без активного маршрута (процесс был перезапущен) редактировать нечего
        if (gps_Map.N_rou_Active < 0 || gps_Map.N_rou_Active > gps_Map.routes.size() - 1) {
            finish();
            return;
        }
        setContentView(R.layout.route);
        // Базы объектов (поиск ППМ, препятствия) и рельефа (высоты по участкам), если карта их ещё
        // не загрузила (вход из главного меню) - тем же загрузчиком, что и карта
        if (savedInstanceState == null && (gps_Map.nav_dbs == null || gps_Map.alt_dbs == null)) {
            // Both flags ask the loader for navigation and elevation databases; the
            // savedInstanceState check keeps it from being opened a second time after rotation,
            // when the fragment manager restores the dialog already showing.
            Bundle b = new Bundle();
            b.putBoolean("nav", true);
            b.putBoolean("alt", true);
            frag_Dialog_Load_Objects.init(b);
            new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
        }

        // Формат времени как на карте: индекс списка lpTime + 2
        String s = Options.getString("lpTime", "1");
        // Example: the default "1" gives format 3, and an empty stored value also gives 3.
        f_Time = (s != null && !s.isEmpty()) ? Integer.parseInt(s) + 2 : 3;
        // Истинная скорость из приборной - со сжимаемостью или без, по настройке, как на карте
        s = Options.getString("dVsj", "0");
        // True for a missing value or any value containing the digit 0; calc_Route then passes
        // false as the flag to Vist.TAS.
        dVsj = s == null || s.contains("0");

        // Настройки списка ИШР (frag_Dialog_IShR) и его цвета (frag_Opt_Color)
        size_Dano = (float) get_Num(Options.getString("size_Dano_Font", "14"), 14);
        size_Otvet = (float) get_Num(Options.getString("size_Otvet_Font", "14"), 14);
        // The padding setting is in dp and is scaled to pixels: at density 2, "4" gives 8 px.
        pad_Del = (int) (get_Num(Options.getString("pad_Del_Button", "0"), 0) * getResources().getDisplayMetrics().density);
        del_Button = Options.getInt("drag_Del_Mode", 0) == 0;               // 0 - удаление кнопкой в строке
        c_Zag = Options.getInt("color_PPM_Zag", 0xFFFFFF00);
        c_Zag_Act = Options.getInt("color_PPM_Zag_Act", 0xFF00F0F0);
        c_Zag_Tar = Options.getInt("color_PPM_Zag_Tar", 0xFFFF4040);
        c_Zag_Act_Tar = Options.getInt("color_PPM_Zag_Act_Tar", 0xFFF000F0);
        c_Dano = Options.getInt("color_Dano", 0xFF006000);
        c_Dano_text = Options.getInt("color_Dano_text", 0xFFBEBEBE);
        c_Otvet = Options.getInt("color_Otvet", 0xFF000060);
        c_Otvet_text = Options.getInt("color_Otvet_text", 0xFFBEBEBE);

        // The profile and its no-wind setting start from preferences; a saved state overrides both
        // so a rotated screen repeats the same calculation.
        calc_nProf = Options.getInt("n_Prof", 0);
        calc_noWind = Options.getBoolean("IShR_noWind" + calc_nProf, false);
        calc_From = -1;
        // bo_Calc is reset by put_Data, so this local copy keeps whether results were showing
        // before rotation.
        boolean calc = false;
        if (savedInstanceState != null) {
            need_Save = savedInstanceState.getBoolean("need_Save", false);
            calc = savedInstanceState.getBoolean("bo_Calc", false);
            calc_noWind = savedInstanceState.getBoolean("calc_noWind", calc_noWind);
            calc_nProf = savedInstanceState.getInt("calc_nProf", calc_nProf);
            calc_From = savedInstanceState.getInt("calc_From", -1);
        }

        tv_Route = (TextView) findViewById(R.id.tv_Route);
        lvR = (ListView) findViewById(R.id.lvR);
        // Сторона кнопки удаления - по настройке ИШР "слева/справа"
        adapter = new SimpleAdapter(this, listRoute,
                Options.getBoolean("drag_Left", true) ? R.layout.item_route_left : R.layout.item_route_right,
                new String[]{"Zag", "D", "O"}, new int[]{R.id.tv_PPM, R.id.tv_Dano, R.id.tv_Otvet}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // position indexes route.ppms directly, which relies on listRoute and ppms having
                // the same length and order.
                PPM ppm = route.ppms.get(position);
                boolean act = position == gps_Map.N_ppm_Active;
                TextView tv = (TextView) v.findViewById(R.id.tv_PPM);
                tv.setTextSize(size_Dano + 2);
                // Targets and the active waypoint each get their own header colour, and a fourth
                // colour marks a waypoint that is both.
                tv.setTextColor(ppm.target ? (act ? c_Zag_Act_Tar : c_Zag_Tar) : (act ? c_Zag_Act : c_Zag));
                tv = (TextView) v.findViewById(R.id.tv_Dano);
                tv.setTextSize(size_Dano);
                tv.setTextColor(c_Dano_text);
                tv.setBackgroundColor(c_Dano);
                tv = (TextView) v.findViewById(R.id.tv_Otvet);
                tv.setTextSize(size_Otvet);
                tv.setTextColor(c_Otvet_text);
                tv.setBackgroundColor(c_Otvet);
                // An empty result text, as for the last waypoint before calculation, hides the
                // block.
                tv.setVisibility(tv.getText().length() > 0 ? View.VISIBLE : View.GONE);
                ImageView iv = (ImageView) v.findViewById(R.id.iv_del);
                iv.setVisibility(del_Button ? View.VISIBLE : View.GONE);
                iv.setPadding(pad_Del, pad_Del, pad_Del, pad_Del);
                // A new listener is attached on each bind, so a recycled row deletes its current
                // position and not the one it was first built for.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        del_PPM(position);
                    }
                });
                return v;
            }
        };
        lvR.setAdapter(adapter);
        // Касание строки - редактирование ППМ, долгое - контекстное меню
        lvR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                show_Add_PPM(1, position);
            }
        });
        // A long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(lvR);

        // With auto-calc on, this already runs calc_Route and sets bo_Calc to true.
        put_PPM_to_Data();
        // The pre-rotation calculation is repeated only if auto-calc did not already run it.
        if (calc && !bo_Calc) calc_Route(calc_noWind, calc_nProf, calc_From);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the unsaved flag and the calculation parameters are kept; the route itself stays in
        // gps_Map's static list.
        outState.putBoolean("need_Save", need_Save);
        outState.putBoolean("bo_Calc", bo_Calc);
        outState.putBoolean("calc_noWind", calc_noWind);
        outState.putInt("calc_nProf", calc_nProf);
        outState.putInt("calc_From", calc_From);
    }

    @Override
    public void onBackPressed() {
        // Спрашиваем о сохранении, если маршрут изменён или так задано в настройках ИШР
        if (need_Save || Options.getBoolean("route_Check_Save", false))
            new frag_Dialog_IShR_Save().show(getFragmentManager(), "frag_Dialog_IShR_Save");
        else
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gps_route, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_ppm:
                show_Add_PPM(0, -1);
                return true;
            case R.id.menu_find:
                // need_Save is set before the dialog opens, so even a cancelled search counts as a
                // change.
                need_Save = true;
                frag_Dialog_Find.init(0, -1, gps_Map.N_rou_Active);
                new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                return true;
            case R.id.menu_calc_route:
                // A calculation needs at least one leg, that is two waypoints.
                if (route.ppms.size() < 2) {
                    myToast.make_Red(this, R.string.Few_PPM, Toast.LENGTH_SHORT).show();
                    return true;
                }
                new frag_Dialog_Route_Calc().show(getFragmentManager(), "frag_Dialog_Route_Calc");
                return true;
            case R.id.menu_clear_fly:
                // Drops the actual-load waypoint and redraws raw legs without calculation,
                // whatever the auto-calc setting.
                calc_From = -1;
                put_Data(false);
                return true;
            case R.id.menu_share_csv:
                share_CSV();
                return true;
            case R.id.menu_set_h_rel:
                if (route.ppms.size() < 2) return true;
                need_Save = true;
                new frag_Dialog_get_Hrel().show(getFragmentManager(), "frag_Dialog_get_Hrel");
                return true;
            case R.id.menu_calc_h_bez:
                if (route.ppms.size() < 2) return true;
                frag_Dialog_Route_Hbez.init(true);
                new frag_Dialog_Route_Hbez().show(getFragmentManager(), "frag_Dialog_Route_Hbez");
                return true;
            case R.id.menu_prof_fly:
                if (route.ppms.size() < 2) return true;
                new frag_Dialog_Prof_Fly().show(getFragmentManager(), "frag_Dialog_Prof_Fly");
                return true;
            case R.id.menu_load_meteo:
                if (route.ppms.size() < 1) {
                    myToast.make_Red(this, R.string.st_Load_Weather_No_WPT, Toast.LENGTH_SHORT).show();
                    return true;
                }
                need_Save = true;
                new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
                return true;
            case R.id.menu_clear_meteo:
                // Ветер и температура ППМ сбрасываются в "не задано"
                for (PPM ppm : route.ppms) {
                    // Vet 0 with U 0 counts as no wind, because wind is shown and used only when U
                    // > 0; an empty th means no temperature.
                    ppm.Vet = 0;
                    ppm.U = 0;
                    ppm.th = "";
                }
                changed();
                return true;
            case R.id.menu_time_1:
                // time_1 sets the take-off time and time_2 the time over target, through the same
                // dialog.
                show_Time(false);
                return true;
            case R.id.menu_time_2:
                show_Time(true);
                return true;
            case R.id.menu_prolet_ppm:
                need_Save = true;
                new frag_Dialog_Prolet().show(getFragmentManager(), "frag_Dialog_Prolet");
                return true;
            case R.id.menu_select:
                show_Routes();
                return true;
            case R.id.menu_load_route:
                frag_Dialog_Pick_File.init(0, IxsaVio.pathIxsaVio + "Routes");
                new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
                return true;
            case R.id.menu_save_route:
                if (route.ppms.size() < 1) {
                    myToast.make_Red(this, R.string.st_Load_Weather_No_WPT, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Маршрут с именем файла записывается сразу, без имени - через выбор файла
                if (route.name.isEmpty()) save_Route_as();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 4);
                    bundle.putInt("mode", 0);
                    frag_Dialog_Load_Files.init(bundle);
                    new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
                }
                // need_Save is cleared as soon as the save dialog is opened, before the file is
                // actually written.
                need_Save = false;
                return true;
            case R.id.menu_save_route_kak:
                if (route.ppms.size() < 1) {
                    myToast.make_Red(this, R.string.st_Load_Weather_No_WPT, Toast.LENGTH_SHORT).show();
                    return true;
                }
                save_Route_as();
                need_Save = false;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.gps_route_cm, menu);
        // menuInfo is an AdapterContextMenuInfo because the menu is registered on a ListView, and
        // its position indexes route.ppms.
        menu.setHeaderTitle(route.ppms.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position).Name);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                show_Add_PPM(1, pos);
                return true;
            case R.id.menu_ins_ppm:
                show_Add_PPM(2, pos);
                return true;
            case R.id.menu_change_ppm:
                need_Save = true;
                frag_Dialog_Find.init(1, pos, gps_Map.N_rou_Active);
                new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                return true;
            case R.id.menu_up:
                // The first waypoint cannot move up, so the request is ignored.
                if (pos < 1) return true;
                Collections.swap(route.ppms, pos, pos - 1);
                changed();
                return true;
            case R.id.menu_down:
                // pos > size - 2 means the last waypoint, which cannot move down.
                if (pos > route.ppms.size() - 2) return true;
                Collections.swap(route.ppms, pos, pos + 1);
                changed();
                return true;
            case R.id.menu_begin:
                // remove returns the waypoint, which is put back at index 0 in one step; the
                // others keep their relative order.
                route.ppms.add(0, route.ppms.remove(pos));
                changed();
                return true;
            case R.id.menu_end:
                route.ppms.add(route.ppms.remove(pos));
                changed();
                return true;
            case R.id.menu_target:
                // The next redraw picks up the toggled mark, both in the header colour and in the
                // N_ppm_Target search.
                route.ppms.get(pos).target = !route.ppms.get(pos).target;
                changed();
                return true;
            case R.id.menu_fly_data:
                frag_Dialog_Fakt_Data_PPM.init(pos);
                new frag_Dialog_Fakt_Data_PPM().show(getFragmentManager(), "frag_Dialog_Fakt_Data_PPM");
                return true;
            case R.id.menu_ppm_data:
                need_Save = true;
                frag_Dialog_Send_PPM_Data.init(pos, gps_Map.N_rou_Active);
                new frag_Dialog_Send_PPM_Data().show(getFragmentManager(), "frag_Dialog_Send_PPM_Data");
                return true;
            case R.id.menu_del:
                del_PPM(pos);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Заданное время профиля (ключи IShR_t_Tar, IShR_UTC_Tar, IShR_bo_Tar, как в frag_Dialog_Route_Calc):
     * время взлёта (tar = false) или время на цели (tar = true), местное, со смещением UTC.
     * Затем маршрут рассчитывается с последними параметрами расчёта, чтобы показать время пролёта ППМ.
     */
    void show_Time(final boolean tar) {
        // The profile number is fixed now, so the buttons write to the same keys even if
        // calc_nProf changes while the dialog is open.
        final int n = calc_nProf;
        View v = getLayoutInflater().inflate(R.layout.dialog_time, null);
        // One set of 60 two-digit labels serves all three pickers; the hour picker shows only 00
        // to 23.
        String[] disp = new String[60];
        for (int i = 0; i < 60; i++) disp[i] = (i < 10 ? "0" : "") + i;
        final NumberPicker np_H = (NumberPicker) v.findViewById(R.id.np_Hour), np_M = (NumberPicker) v.findViewById(R.id.np_Min),
                np_S = (NumberPicker) v.findViewById(R.id.np_Sec);
        np_H.setMinValue(0);
        np_H.setMaxValue(23);
        np_H.setDisplayedValues(disp);
        np_M.setMinValue(0);
        np_M.setMaxValue(59);
        np_M.setDisplayedValues(disp);
        np_S.setMinValue(0);
        np_S.setMaxValue(59);
        np_S.setDisplayedValues(disp);
        v.findViewById(R.id.bt_Res_M).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                np_M.setValue(0);
            }
        });
        v.findViewById(R.id.bt_Res_S).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                np_S.setValue(0);
            }
        });
        final EditText et_UTC = (EditText) v.findViewById(R.id.et_UTC);
        et_UTC.setText(Options.getString("IShR_UTC_Tar" + n, ""));
        double t = F.parseTime(Options.getString("IShR_t_Tar" + n, ""));
        if (!Double.isNaN(t)) {
            // The stored time is in fractional hours: 13.5125 h gives 48645 s, shown as 13:30:45.
            // Hours wrap modulo 24.
            long sec = Math.round(t * 3600);
            np_H.setValue((int) (sec / 3600 % 24));
            np_M.setValue((int) (sec / 60 % 60));
            np_S.setValue((int) (sec % 60));
        }
        new AlertDialog.Builder(this)
                .setTitle(tar ? R.string.T_Target : R.string.T_Vzl)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The UTC offset is stored formatted if it parses and empty otherwise.
                        double utc = F.parseTime(et_UTC.getText().toString());
                        // IShR_bo_Tar records which menu item opened the dialog, so calc_Route
                        // reads the same time either as take-off or as time over the first target.
                        Options.edit().putString("IShR_t_Tar" + n, F.TimeToStr(np_H.getValue() + np_M.getValue() / 60.0 + np_S.getValue() / 3600.0, 3, true))
                                .putString("IShR_UTC_Tar" + n, Double.isNaN(utc) ? "" : F.TimeToStr(utc, 2))
                                .putBoolean("IShR_bo_Tar" + n, tar).apply();
                        // Recalculates with the last parameters only when there is at least one
                        // leg.
                        if (route.ppms.size() > 1) calc_Route(calc_noWind, calc_nProf, calc_From);
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Без заданного времени пролёт ППМ считается от взлёта
                        Options.edit().remove("IShR_t_Tar" + n).apply();
                        if (route.ppms.size() > 1) calc_Route(calc_noWind, calc_nProf, calc_From);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .show();
    }

    // mode: 0 - добавить в конец, 1 - редактировать ППМ pos, 2 - вставить перед ППМ pos
    void show_Add_PPM(int mode, int pos) {
        need_Save = true;
        frag_Dialog_Add_PPM.init(mode, pos, gps_Map.N_rou_Active);
        new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
    }

    void del_PPM(int pos) {
        route.ppms.remove(pos);
        // Deleting a waypoint before the active one shifts the indices down, so the active index
        // follows it: active 3, delete 1, active becomes 2. Deleting the active waypoint itself
        // leaves the index, so the next waypoint becomes active.
        if (pos < gps_Map.N_ppm_Active) gps_Map.N_ppm_Active--;
        // Номера следующих ППМ сдвинулись: активная не может быть дальше последней
        if (gps_Map.N_ppm_Active > route.ppms.size() - 1) gps_Map.N_ppm_Active = Math.max(route.ppms.size() - 1, 0);
        changed();
    }

    // После изменения маршрута на этом экране: пересчёт ЛЗП и списка
    void changed() {
        need_Save = true;
        // The order matters: the route line is rebuilt for the new order before the list is
        // refilled from it.
        route.set_LZP(this);
        put_PPM_to_Data();
    }

    void save_Route_as() {
        // An unnamed route gets a suggested file in Routes named after its first and last
        // waypoints, such as A-B.gpx; callers make sure there is at least one waypoint.
        String st = route.name.isEmpty()
                ? IxsaVio.pathIxsaVio + "Routes" + File.separator + route.ppms.get(0).Name + "-" + route.ppms.get(route.ppms.size() - 1).Name + ".gpx"
                : route.name;
        // The picker is opened with mode 1 here, while loading uses mode 0.
        frag_Dialog_Pick_File.init(1, st);
        new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
    }

    // Список загруженных маршрутов: касание делает маршрут активным и открывает его здесь
    void show_Routes() {
        View v = getLayoutInflater().inflate(R.layout.spisok_routes, null);
        ListView lvSR = (ListView) v.findViewById(R.id.lvSR);
        ArrayList<String> names = new ArrayList<>();
        // The list order matches gps_Map.routes, so a click position is a route index.
        for (ROUTE r : gps_Map.routes) names.add(get_Route_Name(r));
        lvSR.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        lvSR.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvSR.setItemChecked(gps_Map.N_rou_Active, true);
        final AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(R.string.menu_select)
                .setView(v)
                .setNegativeButton(R.string.st_Cancel, null)
                .create();
        lvSR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                if (position != gps_Map.N_rou_Active) {
                    // Номер активной ППМ запоминается в маршруте, как при смене маршрута на карте
                    route.ppm_Active = gps_Map.N_ppm_Active;
                    gps_Map.N_rou_Active = position;
                    // A route chosen here is also made visible on the map.
                    gps_Map.routes.get(position).vis = true;
                    gps_Map.N_ppm_Active = Math.max(gps_Map.routes.get(position).ppm_Active, 0);
                    calc_From = -1;
                    put_PPM_to_Data();
                }
                ad.dismiss();
            }
        });
        ad.show();
    }

    String get_Route_Name(ROUTE r) {
        // A named route shows only the part after the last separator; an unnamed one falls back to
        // its first and last waypoint names, or to a generic title when it is empty.
        if (!r.name.isEmpty()) return r.name.substring(r.name.lastIndexOf(File.separator) + 1);
        if (r.ppms.size() < 1) return getString(R.string.GPS_Route);
        return r.ppms.get(0).Name + " - " + r.ppms.get(r.ppms.size() - 1).Name;
    }

    /**
     * Берёт активный маршрут карты (после загрузки или создания нового он мог смениться),
     * заново заполняет список ППМ и, если включён авторасчёт, выполняет ИШР.
     */
    public void put_PPM_to_Data() {
        put_Data(Options.getBoolean("route_AutoCalc", false));
    }

    void put_Data(boolean calc) {
        // Re-fetched on every refresh, so every later method sees the current active route.
        route = gps_Map.routes.get(gps_Map.N_rou_Active);
        if (route.GPs_LZP == null) route.set_LZP(this);                     // новый маршрут ещё без ЛЗП
        setTitle(route.name.isEmpty() ? getString(R.string.GPS_Route) : route.name.substring(route.name.lastIndexOf(File.separator) + 1));
        // Цель маршрута - первая отмеченная ППМ начиная с активной (как set_Near_Target на карте)
        gps_Map.N_ppm_Target = -1;
        // The search starts at the active waypoint, so targets already passed are ignored;
        // N_ppm_Target stays -1 when none is found.
        for (int i = gps_Map.N_ppm_Active; i < route.ppms.size(); i++)
            if (route.ppms.get(i).target) {
                gps_Map.N_ppm_Target = i;
                break;
            }

        // Unit labels are read once. Waypoint values are held in m, km/h, kg/h and m/s and
        // converted only for display.
        String sV = F.getV(this), sH = F.getH(this), sS = F.getS(this), sGt = F.getGt(this), sU = F.getU(this), sVeter = F.getVeter(this);
        double S = 0;
        listRoute.clear();
        for (int i = 0; i < route.ppms.size(); i++) {
            PPM ppm = route.ppms.get(i);
            Map<String, String> m = new HashMap<>();
            m.put("Zag", (i + 1) + ". " + ppm.Name);
            StringBuilder sb = new StringBuilder();
            sb.append("H ").append(Math.round(F.toH(ppm.H, "m", sH))).append(" ").append(sH)
                    .append("  V ").append(Math.round(F.toV(ppm.V, "km/h", sV))).append(" ").append(sV)
                    .append("  Gt ").append(Math.round(F.toGt(ppm.Gt, "kg/h", sGt))).append(" ").append(sGt);
            // Wind is shown only when U > 0, with the direction converted from the navigational
            // convention to the user's.
            if (ppm.U > 0)
                sb.append("\n").append(getString(R.string.Veter)).append(" ")
                        .append(Math.round(F.toVeter(ppm.Vet, "nav", sVeter))).append("° ").append(sVeter).append(" ")
                        .append(Math.round(F.toU(ppm.U, "m/s", sU))).append(" ").append(sU);
            // Temperature continues the wind line when there is one; otherwise it starts a new
            // line.
            if (ppm.th.length() > 0) sb.append(ppm.U > 0 ? "  " : "\n").append("t ").append(ppm.th).append("°").append(F.getT());
            // The Hr range appears only when Hr_max is non-zero.
            if (ppm.Hr_max != 0)
                sb.append("\n").append(getString(R.string.Hr)).append(" ").append(Math.round(F.toH(ppm.Hr_min, "m", sH)))
                        .append(" - ").append(Math.round(F.toH(ppm.Hr_max, "m", sH))).append(" ").append(sH);
            m.put("D", sb.toString());
            // До расчёта в ответе только путь участка по ЛЗП: истинный путевой угол и длина
            if (i < route.ppms.size() - 1) {
                m.put("O", getString(R.string.IPU) + " " + Math.round(F.to360(ppm.K)) + "°  S " + F.RoundToStr(F.toS(ppm.S, "m", sS), 10) + " " + sS);
                // Only legs add to the total, that is every waypoint but the last, so a single
                // waypoint shows no total.
                S += ppm.S;
            } else m.put("O", "");
            listRoute.add(m);
        }
        tv_Route.setText(route.ppms.size() > 1 ? "S " + F.RoundToStr(F.toS(S, "m", sS), 10) + " " + sS : "");
        // false marks the rows as raw legs; calc_Route sets it to true after overwriting them.
        bo_Calc = false;
        adapter.notifyDataSetChanged();
        // calc_Route calls put_Data(false), so this call cannot recurse.
        if (calc && route.ppms.size() > 1) calc_Route(calc_noWind, calc_nProf, calc_From);
    }

    /**
     * Инженерно-штурманский расчёт маршрута по профилю ВС nProfile (ключи IShR_*nProfile из
     * frag_Dialog_Route_Calc): для каждого участка МПУ, УС, МК, путевая скорость, время, потребная
     * Vy, расход и остаток топлива, масса; время пролёта ППМ от времени взлёта или от заданного
     * времени на цели; день/ночь; безопасные высоты и файл CSV - по настройкам.
     *
     * @param noWind   - без учёта ветра
     * @param nProfile - номер профиля ВС
     * @param fromPpm  - ППМ, на которой заданы фактические груз и топливо (fakt_G_Cargo, fakt_G_Fuel),
     *                 -1 - весь маршрут по данным профиля
     */
    public void calc_Route(boolean noWind, int nProfile, int fromPpm) {
        calc_noWind = noWind;
        calc_nProf = nProfile;
        calc_From = fromPpm;
        put_Data(false);                                                    // строки списка - по текущим ППМ
        int n = route.ppms.size();
        // With fewer than two waypoints the rows stay uncalculated and bo_Calc stays false.
        if (n < 2) return;

        String sV = F.getV(this), sH = F.getH(this), sS = F.getS(this), sG = F.getG(this), sVy = F.getVy(this);
        // When the fuel-flow unit is per kilometre, leg fuel comes from distance, otherwise from
        // time.
        boolean Gt_km = is_Gt_km();

        // Массы профиля (в единицах настроек) - в кг; топливо может быть задано в литрах
        double G_Empty = toKg(Options.getString("IShR_G_Empty" + nProfile, ""), sG);
        double G_Cargo = toKg(Options.getString("IShR_G_Cargo" + nProfile, ""), sG);
        double G_Fuel = get_Num(Options.getString("IShR_G_Fuel" + nProfile, ""), 0);
        // Litres become kg through the density: with density 720, 200 L gives 200 * 720 / 1000 =
        // 144 kg.
        if (Options.getBoolean("IShR_Gt_Litr" + nProfile, false))
            G_Fuel = G_Fuel * get_Num(Options.getString("IShR_ro_Fuel" + nProfile, ""), 0) / 1000;
        else G_Fuel = F.toG(G_Fuel, sG, "kg");
        // Время (мин) и топливо на взлёт и на посадку
        double t_Vzl = get_Num(Options.getString("IShR_t_Vzl" + nProfile, ""), 0) / 60;
        double Gt_Vzl = toKg(Options.getString("IShR_Gt_Vzl" + nProfile, ""), sG);
        double t_Pos = get_Num(Options.getString("IShR_t_Pos" + nProfile, ""), 0) / 60;
        double Gt_Pos = toKg(Options.getString("IShR_Gt_Pos" + nProfile, ""), sG);

        // Заданное время (местное, со смещением UTC): время взлёта или время на цели
        double utc = get_Num(Options.getString("IShR_UTC_Tar" + nProfile, ""), 0);
        double t_Tar = F.parseTime(Options.getString("IShR_t_Tar" + nProfile, ""));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // An empty or unparsable date makes df.parse throw, which leaves cal at today's UTC
            // date set to midnight.
            cal.setTime(df.parse(Options.getString("IShR_d_Tar" + nProfile, "")));
        } catch (ParseException e) {
            // Дата не задана - сегодня
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        // Needs both a parseable time and a non-empty key, so the Reset button, which removes the
        // key, turns clock times off.
        boolean bo_T = !Double.isNaN(t_Tar) && Options.getString("IShR_t_Tar" + nProfile, "").length() > 0;
        int n_Tar = -1;
        // With times meant as over target, n_Tar is the first target from the start of the route;
        // with IShR_bo_Tar false or no target it stays -1 and the set time is taken as take-off.
        if (Options.getBoolean("IShR_bo_Tar" + nProfile, true))
            for (int i = 0; i < n; i++)
                if (route.ppms.get(i).target) {
                    n_Tar = i;
                    break;
                }
        // Only the date is used, and only as input to the magnetic variation model below.
        int day = cal.get(Calendar.DAY_OF_MONTH), month = cal.get(Calendar.MONTH) + 1, year = cal.get(Calendar.YEAR);

        // Проход по участкам: время от взлёта T[i] и остаток топлива Q[i] на ППМ i
        double[] T = new double[n], Q = new double[n], G = new double[n], MPU = new double[n], US = new double[n], W = new double[n],
                t = new double[n], q = new double[n];
        // The first waypoint is reached after the take-off time, with the take-off fuel already
        // burnt.
        T[0] = t_Vzl;
        Q[0] = G_Fuel - Gt_Vzl;
        double cargo = G_Cargo;
        for (int i = 0; i < n; i++) {
            // Фактические данные на ППМ fromPpm заменяют расчётные
            if (i == fromPpm) {
                String st = Options.getString("fakt_G_Cargo", "");
                if (st.length() > 0) cargo = toKg(st, sG);
                st = Options.getString("fakt_G_Fuel", "");
                if (st.length() > 0) Q[i] = toKg(st, sG);
            }
            // The mass at each waypoint is empty mass plus cargo plus the fuel left there.
            G[i] = G_Empty + cargo + Q[i];
            // The last waypoint only needs its mass, because it starts no leg.
            if (i == n - 1) break;
            PPM ppm = route.ppms.get(i);
            double dm = F.magVar(ppm.GP.getLatitude(), ppm.GP.getLongitude(), 0, day, month, year, "WMM", null);
            // Results above 499 are replaced by 0, so the true course is used unchanged.
            if (dm > 499) dm = 0;
            // Magnetic track is the true track K minus the variation, wrapped to 0..360: K 90 with
            // variation +10 gives 80.
            MPU[i] = F.to360(ppm.K - dm);
            // Приборная скорость ППМ (без неё - скорость маршрута), при заданной температуре - в истинную
            double V = ppm.V > 0 ? ppm.V : gps_Map.default_V_route;
            // An unparsable temperature gives NaN, and the speed is then used as given.
            double To = ppm.th.length() > 0 ? get_Num(ppm.th, Double.NaN) : Double.NaN;
            if (!Double.isNaN(To) && V > 0) {
                To = F.toT(To, F.getT(), "K");
                V = (dVsj ? Vist.TAS(V / 3.6, ppm.H, To, 0, false, null) : Vist.TAS(V / 3.6, ppm.H, To, 0, true, null)) * 3.6;
            }
            // Ветер (навигационное направление, м/с) - в угол сноса и путевую скорость, как на карте
            double Vw = noWind ? 0 : F.toU(ppm.U, "m/s", "km/h");
            // DW is the wind direction relative to the magnetic track, in radians.
            double DW = Math.toRadians(F.to360(ppm.Vet - MPU[i]));
            if (V > 0) {
                // Wind triangle: sin(drift) = Vw / V * sin(DW), and ground speed = V * cos(drift)
                // + Vw * cos(DW). V 200, Vw 20, DW 90° give a drift of about 5.7° and W of about
                // 199 km/h.
                US[i] = Math.asin(Vw / V * Math.sin(DW));
                W[i] = V * Math.cos(US[i]) + Vw * Math.cos(DW);
                US[i] = Math.toDegrees(US[i]);
            }
            // S is in metres and W in km/h, so S / W / 1000 is hours: 50000 m at 200 km/h gives
            // 0.25 h. A non-positive W gives 0 time.
            t[i] = W[i] > 0 ? ppm.S / W[i] / 1000 : 0;                          // часы
            // Fuel is the per-km rate times km, or the per-hour rate times hours.
            q[i] = Gt_km ? ppm.Gt * ppm.S / 1000 : ppm.Gt * t[i];                // кг
            T[i + 1] = T[i] + t[i];
            Q[i + 1] = Q[i] - q[i];
        }
        // Landing adds the landing time and fuel after the last waypoint.
        double T_Pos = T[n - 1] + t_Pos, Q_Pos = Q[n - 1] - Gt_Pos;

        // Время взлёта (мс UTC): заданное, либо заданное на цели минус время полёта до неё
        long T0 = 0;
        if (bo_T)
            T0 = cal.getTimeInMillis() + Math.round((t_Tar - utc - (n_Tar >= 0 ? T[n_Tar] : 0)) * 3600000);

        // День/ночь участка - по высоте Солнца над ППМ в конце участка (как в статистике трека)
        boolean bo_DN = bo_T && Options.getBoolean("IShR_Day_Night", false);
        double d_H_Sun = F.get_d_H_Sun(), T_Day = 0, T_Night = 0;
        boolean[] night = new boolean[n];
        if (bo_DN)
            for (int i = 0; i < n - 1; i++) {
                cal.setTimeInMillis(T0 + Math.round(T[i + 1] * 3600000));
                night[i] = F.alt(route.ppms.get(i + 1).GP, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                        cal.get(Calendar.SECOND), 0.0) + d_H_Sun < 0;
                if (night[i]) T_Night += t[i];
                else T_Day += t[i];
            }

        boolean bo_Hbez = Options.getBoolean("IShR_bo_Hbez", false);
        // The total fuel starts with the take-off and landing fuel, just as the total time below
        // adds their times.
        double S = 0, t_Sum = 0, q_Sum = Gt_Vzl + Gt_Pos;
        for (int i = 0; i < n; i++) {
            PPM ppm = route.ppms.get(i);
            Map<String, String> m = listRoute.get(i);
            // The header time is the arrival at this waypoint, as clock time or as elapsed time.
            m.put("Zag", (i + 1) + ". " + ppm.Name + "   " + get_Time(T[i], T0, utc, bo_T));
            StringBuilder sb = new StringBuilder();
            if (i < n - 1) {
                sb.append(getString(R.string.MPU)).append(" ").append(Math.round(MPU[i])).append("°  ")
                        .append(getString(R.string.US)).append(" ").append(US[i] > 0 ? "+" : "").append(Math.round(US[i])).append("°  ")
                        .append(getString(R.string.MK_Kurs)).append(" ").append(Math.round(F.to360(MPU[i] - US[i]))).append("°\n")
                        .append("W ").append(Math.round(F.toV(W[i], "km/h", sV))).append(" ").append(sV)
                        .append("  S ").append(F.RoundToStr(F.toS(ppm.S, "m", sS), 10)).append(" ").append(sS)
                        .append("  t ").append(F.TimeToStr(t[i], f_Time));
                if (night[i]) sb.append(" (").append(getString(R.string.Night_Leg)).append(")");
                // Потребная вертикальная скорость до высоты следующей ППМ
                double dH = route.ppms.get(i + 1).H - ppm.H;
                // Required vertical speed is the height change over the leg time in seconds: 600 m
                // over 0.1 h gives 600 / 360, about 1.67 m/s, and it is negative for a descent.
                if (dH != 0 && t[i] > 0)
                    sb.append("\nVy ").append(F.RoundToStr(F.toVy(dH / t[i] / 3600, "m/s", sVy), 10)).append(" ").append(sVy);
                // Q is the fuel for the leg, Ost the fuel left at the next waypoint and G the mass
                // at the start of the leg.
                sb.append("\n").append(getString(R.string.Q)).append(" ").append(Math.round(F.toG(q[i], "kg", sG)))
                        .append("  ").append(getString(R.string.Ost)).append(" ").append(Math.round(F.toG(Q[i + 1], "kg", sG)))
                        .append("  G ").append(Math.round(F.toG(G[i], "kg", sG))).append(" ").append(sG);
                // Безопасные высоты (кратко). Методы Route_Hbez берут точки из своего статического
                // списка, который заполняется только при открытии этого диалога (из Route_Calc)
                if (bo_Hbez) try {
                    // The leading separator of the joined text is removed, and each remaining
                    // separator becomes a line break.
                    String st = (frag_Dialog_Route_Hbez.calc_Hbez_mta(i, this) + frag_Dialog_Route_Hbez.calc_Hbez_FL(i, this)).replaceFirst("^, ", "");
                    if (st.length() > 0) sb.append("\n").append(st.replace(", ", "\n"));
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    // Any failure there turns safe heights off for the rest of this run, so the
                    // calculation is not aborted.
                    bo_Hbez = false;
                }
                S += ppm.S;
                t_Sum += t[i];
                q_Sum += q[i];
            } else {
                // Последняя ППМ: посадка
                sb.append(getString(R.string.Pos)).append(" ").append(get_Time(T_Pos, T0, utc, bo_T))
                        .append("  ").append(getString(R.string.Ost)).append(" ").append(Math.round(F.toG(Q_Pos, "kg", sG))).append(" ").append(sG);
            }
            m.put("O", sb.toString());
            listRoute.set(i, m);
        }

        // Итог: время взлёта (если задано время), длина маршрута, общее время и расход с взлётом и посадкой
        StringBuilder sb = new StringBuilder();
        // Take-off is shown only with a set time; get_Time with T 0 gives T0 itself as local time.
        if (bo_T) sb.append(getString(R.string.Vzl)).append(" ").append(get_Time(0, T0, utc, true)).append("  ");
        sb.append("S ").append(F.RoundToStr(F.toS(S, "m", sS), 10)).append(" ").append(sS)
                .append("  t ").append(F.TimeToStr(t_Sum + t_Vzl + t_Pos, f_Time))
                .append("  ").append(getString(R.string.Q)).append(" ").append(Math.round(F.toG(q_Sum, "kg", sG))).append(" ").append(sG);
        if (bo_DN)
            sb.append("\n").append(getString(R.string.stat_track_Time_Day)).append(" ").append(F.TimeToStr(T_Day, f_Time))
                    .append("  ").append(getString(R.string.stat_track_Time_Night)).append(" ").append(F.TimeToStr(T_Night, f_Time));
        tv_Route.setText(sb.toString());
        bo_Calc = true;
        adapter.notifyDataSetChanged();

        // When enabled, the CSV file is written on every calculation.
        if (!Options.getBoolean("IShR_bo_CSV", false)) return;
        // Файл CSV: столбцы списка list_CSV, отмеченные в настройках (CSV_item<i>)
        String[] names = getResources().getStringArray(R.array.list_CSV);
        // units lines up by index with list_CSV and with col below; k limits both to the shorter,
        // so any extra names get no column.
        String[] units = {"", "", "", sH, sV, "°", "°", sV, sS, "", "", sG, sG};
        int k = Math.min(names.length, units.length);
        boolean[] on = new boolean[k];
        StringBuilder csv = new StringBuilder();
        for (int j = 0; j < k; j++) {
            // Columns are on by default, and the header and each row use the same on mask, so the
            // columns stay aligned.
            on[j] = Options.getBoolean("CSV_item" + j, true);
            if (!on[j]) continue;
            if (csv.length() > 0) csv.append(",");
            csv.append(names[j]).append(units[j].length() > 0 ? " (" + units[j] + ")" : "");
        }
        for (int i = 0; i < n; i++) {
            PPM ppm = route.ppms.get(i);
            boolean leg = i < n - 1;
            String[] col = {
                    "\"" + ppm.Name + "\"",
                    String.valueOf(F.Round(ppm.GP.getLatitude(), 1000000)),
                    String.valueOf(F.Round(ppm.GP.getLongitude(), 1000000)),
                    String.valueOf(Math.round(F.toH(ppm.H, "m", sH))),
                    String.valueOf(Math.round(F.toV(ppm.V, "km/h", sV))),
                    leg ? String.valueOf(Math.round(MPU[i])) : "",
                    leg ? String.valueOf(Math.round(F.to360(MPU[i] - US[i]))) : "",
                    leg ? String.valueOf(Math.round(F.toV(W[i], "km/h", sV))) : "",
                    leg ? F.RoundToStr(F.toS(ppm.S, "m", sS), 10) : "",
                    leg ? F.TimeToStr(t[i], f_Time) : "",
                    get_Time(T[i], T0, utc, bo_T),
                    leg ? String.valueOf(Math.round(F.toG(q[i], "kg", sG))) : "",
                    String.valueOf(Math.round(F.toG(Q[i], "kg", sG)))};
            csv.append("\n");
            boolean first = true;
            for (int j = 0; j < k; j++) {
                if (!on[j]) continue;
                if (!first) csv.append(",");
                csv.append(col[j]);
                first = false;
            }
        }
        String fName = get_CSV_Name();
        try {
            // The same get_CSV_Name is used here and by share_CSV, so sharing finds this file.
            Files.writeFile(fName, csv.toString());
            myToast.make_Blue(this, fName, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            myToast.make_Red(this, getString(R.string.st_Error) + ": " + fName, Toast.LENGTH_LONG).show();
        }
    }

    // Время пролёта: местное время по заданному смещению UTC или, без заданного времени, от взлёта
    String get_Time(double T, long T0, double utc, boolean bo_T) {
        // Without a set time, times are shown as elapsed from take-off with a leading +.
        if (!bo_T) return "+" + F.TimeToStr(T, f_Time);
        // With a set time, the offset is added to UTC take-off plus elapsed time: T0 at 07:30 UTC,
        // T 1 h and offset 3 give 11:30.
        return F.TimeToStr(gps_Map.get_Hours(T0 + Math.round((T + utc) * 3600000)), f_Time, true);
    }

    // Файл CSV рядом с файлом маршрута, у маршрута без имени - в Routes по именам первой и последней ППМ
    String get_CSV_Name() {
        if (route.name.isEmpty())
            return IxsaVio.pathIxsaVio + "Routes" + File.separator + route.ppms.get(0).Name + "-" + route.ppms.get(route.ppms.size() - 1).Name + ".csv";
        int k = route.name.lastIndexOf('.');
        // The extension is cut only when the last dot comes after the last separator, so a dot in
        // a folder name is kept: /a.b/route gives /a.b/route.csv.
        return (k > route.name.lastIndexOf(File.separator) ? route.name.substring(0, k) : route.name) + ".csv";
    }

    void share_CSV() {
        // Sharing needs a calculated file already on disk, not just a route with legs.
        if (route.ppms.size() < 2 || !new File(get_CSV_Name()).exists()) {
            myToast.make_Red(this, R.string.No_CSV, Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + get_CSV_Name()));
        share.setType("text/csv");
        share.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + getTitle());
        startActivity(Intent.createChooser(share, getString(R.string.st_Share)));
    }

    // Расход задан на километр (кг/км), а не в час
    boolean is_Gt_km() {
        String st = F.getGt(this);
        // Matches the per-kilometre label in either of the two languages it checks.
        return st.contains("км") || st.contains("km");
    }

    // Масса из строки в единицах настроек - в кг
    double toKg(String st, String sG) {
        return F.toG(get_Num(st, 0), sG, "kg");
    }

    // Число из строки настроек; пустая или ошибочная строка - значение по умолчанию
    static double get_Num(String st, double def) {
        // Blank text gives the default; otherwise the text is parsed with F.parseDeg, and a NaN
        // result also gives the default.
        if (st == null || st.trim().length() < 1) return def;
        double d = F.parseDeg(st);
        return Double.isNaN(d) ? def : d;
    }
}
