/*
 * Shows a settings dialog for the GPS map screen. onCreateDialog reads the default
 * SharedPreferences into switches, radio buttons, two spinners and eight seek bars, then returns
 * an AlertDialog whose Save button writes the on-screen state back under the same keys. Seek bar
 * listeners turn bar positions into working int and float fields as the user drags, and Save
 * stores those fields instead of re-reading the bars. Cancel writes nothing, so changes made in
 * the dialog are dropped. Several views share one click handler in this class, which only shows an
 * explanatory toast.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Implements View.OnClickListener so it can be passed as the listener to three orientation radio
 * buttons and three switches; the handler does not look at which view was clicked.
 */
public class frag_Dialog_View_GPSMap extends DialogFragment implements View.OnClickListener {
    /**
     * Switch references are kept as fields because the Save listener reads their checked state
     * after onCreateDialog has returned.
     */
    Switch sw_Hide_Nav_Button, sw_cur_GP, sw_Full, sw_Setka, sw_Vert_Line, sw_Hor_Line, sw_Scale, sw_Acc;
    Switch sw_FL, sw_R, sw_BUR, sw_User, sw_Bat, sw_Plane_Setka, sw_Plane_Not, sw_Compas, sw_Setka_Dec;
    Switch sw_Round_MK, sw_Round_D, sw_GPS_Time, sw_Round_Time, sw_UTC_Time, sw_GPS_Offline, sw_AP_VPP;
    Switch sw_Smart_OBST, sw_OSM_Scale, sw_GPS_Dialog, sw_GP_Kurs, sw_GP_W;
    Switch sw_Scaled_Tiles;
    /**
     * Each seek bar pairs with the TextView on the next line, which shows its converted value and
     * is refreshed on every progress change.
     */
    SeekBar sb_GPS_Freq, sb_R_Tap, sb_dX_Tap, sb_DB_Tap, sb_scr_Down, sb_scr_Down_L, sb_B_Size_P, sb_B_Size_L;
    TextView tv_GPS_Freq, tv_R_Tap, tv_dX_Tap, tv_DB_Tap, tv_scr_Down, tv_scr_Down_L, tv_B_Size_P, tv_B_Size_L;
    Spinner sp_Cache, sp_Show;
    RadioButton rb_Auto, rb_Port, rb_Land, rb_Title_Route, rb_Title_PPM, rb_Info_Route, rb_Info_PPM;
    /**
     * Working values behind the seek bars: loaded from preferences, updated by the progress
     * listeners and written out on Save. They hold the real setting, not the bar position.
     */
    int gps_freq, r_tap, dx_tap, db_tap;
    float scr_down, scr_down_l, b_size_p, b_size_l;
    /**
     * Default SharedPreferences of the activity, assigned at the start of onCreateDialog and used
     * again later by the Save listener.
     */
    SharedPreferences Options;

    /**
     * Builds the whole dialog in one pass. For each setting it finds the view, loads the stored
     * value with its default and attaches any listener, then wraps the view in an AlertDialog. It
     * needs an attached activity, since getActivity() supplies the preferences, the inflater and
     * the adapters.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(getActivity());    // Вытаскиваем настройки отсюда

        LayoutInflater i = getActivity().getLayoutInflater();
        // The new ScrollView only supplies layout parameters for the inflated root. With
        // attachToRoot false the view is not added to it, and setView later hosts it in the
        // dialog.
        View view = i.inflate(R.layout.dialog_view_gpsmap, new ScrollView(getActivity()), false);

        sp_Cache = (Spinner) view.findViewById(R.id.sp_Cache);
        // Anonymous adapter over the cache_Typs array that sets the text to 18sp. The stored
        // cache_Type is an index into that array, so reordering the array changes which entry
        // saved values select.
        sp_Cache.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.cache_Typs)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The cast to TextView relies on android.R.layout.simple_spinner_item having a
                // TextView as its root. The size is set on every call, so recycled views get it
                // too.
                View v = super.getView(position, convertView, parent);
                TextView tv = ((TextView) v);
                tv.setTextSize(18f);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Calls super.getView rather than super.getDropDownView, so drop-down rows are
                // built from the same simple_spinner_item layout as the closed spinner and then
                // resized.
                View v = super.getView(position, convertView, parent);
                TextView tv = ((TextView) v);
                tv.setTextSize(18f);

                return v;
            }
        });
        // Restores the saved index; the default 0 picks the first array entry when nothing is
        // stored.
        sp_Cache.setSelection(Options.getInt("cache_Type", 0));

        sp_Show = (Spinner) view.findViewById(R.id.sp_Show);
        // Same 18sp adapter as the cache spinner, but filled by the add() calls below instead of a
        // resource array.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = ((TextView) v);
                tv.setTextSize(18f);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = ((TextView) v);
                tv.setTextSize(18f);

                return v;
            }
        };
        // The order of these add() calls fixes the indices saved under show_Obj_Type. Inserting or
        // moving an entry remaps values that are already stored.
        spinnerAdapter.add(getString(R.string.st_AirField));    // ind = 0
        spinnerAdapter.add(getString(R.string.st_navWPT));      // ind = 1
        spinnerAdapter.add(getString(R.string.db_Own_Area));    // ind = 2
        spinnerAdapter.add(getString(R.string.st_AW));          // ind = 3
        spinnerAdapter.add(getString(R.string.st_DB));          // ind = 4

        sp_Show.setAdapter(spinnerAdapter);
        // With no stored value, index 0 selects the first entry added above.
        sp_Show.setSelection(Options.getInt("show_Obj_Type", 0));

        rb_Auto = (RadioButton) view.findViewById(R.id.rb_Scr_Auto);
        rb_Port = (RadioButton) view.findViewById(R.id.rb_Scr_Port);
        rb_Land = (RadioButton) view.findViewById(R.id.rb_Scr_Land);
        rb_Title_Route = (RadioButton) view.findViewById(R.id.rb_Title_Route);
        rb_Title_PPM = (RadioButton) view.findViewById(R.id.rb_Title_PPM);
        rb_Info_Route = (RadioButton) view.findViewById(R.id.rb_Info_Route);
        rb_Info_PPM = (RadioButton) view.findViewById(R.id.rb_Info_PPM);

        // A stored value other than 0, 1 or 2 leaves all three buttons unchecked. Save then writes
        // nothing for GPS_Screen_Mode, so that value stays in preferences.
        switch (Options.getInt("GPS_Screen_Mode", 0)) {     // Посмотрим настройку ориентации (Авто или сохраненная)
            case 0:
                rb_Auto.setChecked(true);
                break;
            case 1:
                rb_Port.setChecked(true);
                break;
            case 2:
                rb_Land.setChecked(true);
                break;
        }

        // The defaults differ. The title falls back to the route button when unset, while the
        // bottom info line below falls back to the other button.
        if (Options.getBoolean("GPS_Title_Route", true)) {  // Какое состояние заголовка установлено
            rb_Title_Route.setChecked(true);
        } else {
            rb_Title_PPM.setChecked(true);
        }

        if (Options.getBoolean("GPS_Info_Route", false)) {  // Какое состояние нижней инфо строки установлено
            rb_Info_Route.setChecked(true);
        } else {
            rb_Info_PPM.setChecked(true);
        }

        // Only the orientation buttons get the shared click handler; the title and info buttons
        // have none.
        rb_Auto.setOnClickListener(this);
        rb_Port.setOnClickListener(this);
        rb_Land.setOnClickListener(this);

        sb_GPS_Freq = (SeekBar) view.findViewById(R.id.sb_GPS_Freq);
        tv_GPS_Freq = (TextView) view.findViewById(R.id.tv_GPS_Freq);
        // Default 500 applies when the key is absent. The label text is built the same way here
        // and in the listener, so both show the same format.
        gps_freq = Options.getInt("GPS_Freq_Update", 500);
        tv_GPS_Freq.setText(getString(R.string.opt_GPS_Freq).concat(": ").concat(gps_freq + "mc"));
        // Progress counts 10-step increments above 50: the default 500 gives (500 - 50) / 10 = 45.
        // Integer division drops any remainder, so a stored 505 also lands on 45.
        sb_GPS_Freq.setProgress((gps_freq - 50) / 10);                 // от 50 с шагом в 10
        // The listener is attached after setProgress, so loading does not fire it. gps_freq keeps
        // the exact stored value until the user moves the bar.
        sb_GPS_Freq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int position, boolean b) {
                // Inverse of the load mapping: position 45 gives 45 * 10 + 50 = 500.
                gps_freq = (position * 10) + 50;
                tv_GPS_Freq.setText(getString(R.string.opt_GPS_Freq).concat(": ").concat(gps_freq + "mc"));
            }
            public void onStartTrackingTouch(SeekBar sb) {}
            public void onStopTrackingTouch(SeekBar sb) {}
        });

        sb_R_Tap = (SeekBar) view.findViewById(R.id.sb_R_Tap);
        tv_R_Tap = (TextView) view.findViewById(R.id.tv_R_Tap);
        // R_Tap is used directly as the bar position, one position per percent; the default is 10.
        r_tap = Options.getInt("R_Tap", 10);
        tv_R_Tap.setText(getString(R.string.opt_R_Tap).concat(" - ").concat(r_tap + "%"));
        sb_R_Tap.setProgress(r_tap);
        sb_R_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                r_tap = position;
                tv_R_Tap.setText(getString(R.string.opt_R_Tap).concat(" - ").concat(r_tap + "%"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_dX_Tap = (SeekBar) view.findViewById(R.id.sb_dX_Tap);
        tv_dX_Tap = (TextView) view.findViewById(R.id.tv_dX_Tap);
        dx_tap = Options.getInt("dX_Tap", 6);
        tv_dX_Tap.setText(getString(R.string.opt_dX_Tap).concat(" - ").concat(dx_tap + "px"));
        // Four positions per pixel: the default 6 px sits at position 24.
        sb_dX_Tap.setProgress(dx_tap * 4);                        // 4 позиции на пиксел
        sb_dX_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                // Integer division groups four positions per pixel, so positions 24 to 27 all give
                // 6 px and the label only changes every fourth step.
                dx_tap = position / 4;
                tv_dX_Tap.setText(getString(R.string.opt_dX_Tap).concat(" - ").concat(dx_tap + "px"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_DB_Tap = (SeekBar) view.findViewById(R.id.sb_DB_Tap);
        tv_DB_Tap = (TextView) view.findViewById(R.id.tv_DB_Tap);
        db_tap = Options.getInt("db_Tap", 250);
        tv_DB_Tap.setText(getString(R.string.opt_DB_Tap).concat(" - ").concat(db_tap + "ms"));
        // The default 250 gives (250 - 50) / 5 = 40.
        sb_DB_Tap.setProgress((db_tap - 50) / 5);                 // от 50 по 5 мсек
        sb_DB_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                // Position 40 maps back to 40 * 5 + 50 = 250.
                db_tap = (position * 5) + 50;
                tv_DB_Tap.setText(getString(R.string.opt_DB_Tap).concat(" - ").concat(db_tap + "ms"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_scr_Down = (SeekBar) view.findViewById(R.id.sb_scr_Down);
        tv_scr_Down = (TextView) view.findViewById(R.id.tv_scr_Down);
        scr_down = Options.getFloat("scr_Down", 67);
        // The float is concatenated into a string before formatting, so the label shows Java's
        // float text, for example "67.0%". Locale.ROOT is passed as the formatting locale instead
        // of the device default.
        tv_scr_Down.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3), scr_down + "%"));
        // Rounds before doubling. The default 67 gives round(17) * 2 = 34, but a stored 67.5 gives
        // round(17.5) * 2 = 36, which is 68%, while scr_down keeps 67.5 until the bar moves.
        sb_scr_Down.setProgress(Math.round( scr_down - 50) * 2);    // от 50% по 2 позиции на процент
        sb_scr_Down.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                // Two positions per percent, in half-percent steps: position 34 gives 67 and
                // position 35 gives 67.5.
                scr_down = 50 + ((float) position / 2);
                tv_scr_Down.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3), scr_down + "%"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_scr_Down_L = (SeekBar) view.findViewById(R.id.sb_scr_Down_L);
        tv_scr_Down_L = (TextView) view.findViewById(R.id.tv_scr_Down_L);
        // Landscape counterpart of scr_Down, with its own key and label but the same default of 67
        // and the same mapping.
        scr_down_l = Options.getFloat("scr_Down_Land", 67);
        tv_scr_Down_L.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3_L), scr_down_l + "%"));
        sb_scr_Down_L.setProgress(Math.round( scr_down_l - 50) * 2);    // от 50% по 2 позиции на процент
        sb_scr_Down_L.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                scr_down_l = 50 + ((float) position / 2);
                tv_scr_Down_L.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3_L), scr_down_l + "%"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_B_Size_P = (SeekBar) view.findViewById(R.id.sb_B_Size_P);
        tv_B_Size_P = (TextView) view.findViewById(R.id.tv_B_Size_P);
        b_size_p = Options.getFloat("img_Button_Size_P",0);
        tv_B_Size_P.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_P), b_size_p + "%"));
        // Four positions per percent, so the setting moves in 0.25 steps. The default 0 puts the
        // thumb at position 0, and a stored 2.5 puts it at position 10.
        sb_B_Size_P.setProgress(Math.round( b_size_p * 4));     // 4 позиции на процент
        sb_B_Size_P.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                // Float division keeps the quarter steps: position 10 gives 2.5.
                b_size_p = ((float) position / 4);
                tv_B_Size_P.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_P), b_size_p + "%"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sb_B_Size_L = (SeekBar) view.findViewById(R.id.sb_B_Size_L);
        tv_B_Size_L = (TextView) view.findViewById(R.id.tv_B_Size_L);
        // Landscape counterpart of img_Button_Size_P, with the same default of 0 and the same
        // quarter-percent mapping.
        b_size_l = Options.getFloat("img_Button_Size_L",0);
        tv_B_Size_L.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_L), b_size_l + "%"));
        sb_B_Size_L.setProgress(Math.round( b_size_l * 4));     // 4 позиции на процент
        sb_B_Size_L.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                b_size_l = ((float) position / 4);
                tv_B_Size_L.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_L), b_size_l + "%"));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sw_Hide_Nav_Button = (Switch) view.findViewById(R.id.sw_Hide_Nav_Button);
        // setChecked on the next line does not fire a click listener, so the toast from onClick
        // appears only when the user taps the switch.
        sw_Hide_Nav_Button.setOnClickListener(this);
        sw_Hide_Nav_Button.setChecked(Options.getBoolean("sw_GPS_Hide_Nav_Button", false));

        // This switch and most below have no listener; their state matters only when Save reads
        // it.
        sw_cur_GP = (Switch) view.findViewById(R.id.sw_cur_GP);
        sw_cur_GP.setChecked(Options.getBoolean("sw_GPS_cur_GP", true));

        sw_Full = (Switch) view.findViewById(R.id.sw_Full);
        sw_Full.setOnClickListener(this);
        sw_Full.setChecked(Options.getBoolean("cbp_GPS_FullScreen", false));

        sw_Setka = (Switch) view.findViewById(R.id.sw_Setka);      // Размерная сетка на карте
        sw_Setka.setChecked(Options.getBoolean("cbp_GPS_Setka", true));

        sw_Vert_Line = (Switch) view.findViewById(R.id.sw_Vert_Line);      // Вертикальная линия
        sw_Vert_Line.setChecked(Options.getBoolean("sw_Vert_Line", true));

        sw_Hor_Line = (Switch) view.findViewById(R.id.sw_Hor_Line);      // Горизонтальная линия
        sw_Hor_Line.setChecked(Options.getBoolean("sw_Hor_Line", true));

        sw_Setka_Dec = (Switch) view.findViewById(R.id.sw_Setka_Dec);
        sw_Setka_Dec.setChecked(Options.getBoolean("sw_Setka_Dec", true));

        sw_Acc = (Switch) view.findViewById(R.id.sw_Acc);      // Точность GPS
        sw_Acc.setChecked(Options.getBoolean("cbp_GPS_Acc", true));

        sw_Scale = (Switch) view.findViewById(R.id.sw_Scale);      // Масштаб карты
        sw_Scale.setChecked(Options.getBoolean("cbp_GPS_Scale", true));

        sw_Compas = (Switch) view.findViewById(R.id.sw_Compas);      // Компас
        sw_Compas.setChecked(Options.getBoolean("cbp_GPS_Compas", true));

        sw_FL = (Switch) view.findViewById(R.id.sw_FL);
        sw_FL.setChecked(Options.getBoolean("sw_GPS_Info_FL", false));

        sw_R = (Switch) view.findViewById(R.id.sw_R);
        sw_R.setChecked(Options.getBoolean("sw_GPS_Info_R", false));

        sw_BUR = (Switch) view.findViewById(R.id.sw_BUR);
        sw_BUR.setChecked(Options.getBoolean("sw_GPS_Info_BUR", false));

        sw_User = (Switch) view.findViewById(R.id.sw_User);   // Пользовательская кнопка
        sw_User.setChecked(Options.getBoolean("GPS_btn_User", false));

        sw_Plane_Setka = (Switch) view.findViewById(R.id.sw_Plane_Setka);
        sw_Plane_Setka.setChecked(Options.getBoolean("sw_Plane_Setka", true));

        sw_Plane_Not = (Switch) view.findViewById(R.id.sw_Plane_Not);
        sw_Plane_Not.setChecked(Options.getBoolean("sw_Plane_Not", false));

        sw_Round_MK = (Switch) view.findViewById(R.id.sw_Round_MK);
        sw_Round_MK.setChecked(Options.getBoolean("GPS_Round_MK", false));

        sw_Round_D = (Switch) view.findViewById(R.id.sw_Round_D);
        sw_Round_D.setChecked(Options.getBoolean("GPS_Round_D", false));

        sw_GPS_Time = (Switch) view.findViewById(R.id.sw_GPS_Time);
        // isChecked inside onClick already reflects the state after the tap, so turning the switch
        // on shows the sumOn text and turning it off shows the sumOff text.
        sw_GPS_Time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sw_GPS_Time.isChecked()) {
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_Time_sumOn, Toast.LENGTH_LONG).show();
                }
                else {
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_Time_sumOff, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Defaults to on when the key is absent; Save later removes the key instead of storing
        // true.
        sw_GPS_Time.setChecked(Options.getBoolean("cbp_GPS_Time", true));

        sw_Round_Time = (Switch) view.findViewById(R.id.sw_Round_Time);
        sw_Round_Time.setChecked(Options.getBoolean("GPS_Round_Time", false));

        sw_UTC_Time = (Switch) view.findViewById(R.id.sw_UTC_Time);
        // Same tap-to-toast pattern as the GPS time switch, with the UTC on/off messages; the
        // stored default here is off.
        sw_UTC_Time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sw_UTC_Time.isChecked()) {
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_UTC_sumOn, Toast.LENGTH_LONG).show();
                }
                else {
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_UTC_sumOff, Toast.LENGTH_LONG).show();
                }
            }
        });
        sw_UTC_Time.setChecked(Options.getBoolean("cbp_GPS_UTC", false));

        sw_GPS_Offline = (Switch) view.findViewById(R.id.sw_GPS_Offline);
        sw_GPS_Offline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sw_GPS_Offline.isChecked()) {
                    myToast.make_Blue(getActivity(), R.string.cbp_GPS_Offline_On, Toast.LENGTH_LONG).show();
                }
                else {
                    myToast.make_Blue(getActivity(), R.string.cbp_GPS_Offline_Off, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same tap-to-toast pattern, with the offline on/off messages.
        sw_GPS_Offline.setChecked(Options.getBoolean("cbp_GPS_Offline", false));

        sw_Scaled_Tiles = (Switch) view.findViewById(R.id.sw_Scaled_Tiles);
        // Shares the class-level handler, so tapping it shows the same toast as the orientation
        // buttons rather than a message of its own.
        sw_Scaled_Tiles.setOnClickListener(this);
        sw_Scaled_Tiles.setChecked(Options.getBoolean("tiles_Scaled_DPI", false));

        sw_Bat = (Switch) view.findViewById(R.id.sw_Bat);      // Уровень батареи
        sw_Bat.setChecked(Options.getBoolean("sw_Bat", false));

        sw_AP_VPP = (Switch) view.findViewById(R.id.sw_AP_VPP);
        sw_AP_VPP.setChecked(Options.getBoolean("sw_AP_VPP", false));

        sw_Smart_OBST = (Switch) view.findViewById(R.id.sw_Smart_OBST);
        sw_Smart_OBST.setChecked(Options.getBoolean("sw_Smart_OBST", false));

        sw_OSM_Scale = (Switch) view.findViewById(R.id.sw_OSM_Scale);
        sw_OSM_Scale.setChecked(Options.getBoolean("sw_OSM_Scale", false));

        sw_GPS_Dialog = (Switch) view.findViewById(R.id.sw_GPS_Dialog);
        sw_GPS_Dialog.setChecked(Options.getBoolean("sw_GPS_Dialog", true));

        sw_GP_Kurs = (Switch) view.findViewById(R.id.sw_GP_Kurs);
        sw_GP_Kurs.setChecked(Options.getBoolean("Kurs_po_GP", false));

        sw_GP_W = (Switch) view.findViewById(R.id.sw_GP_W);
        sw_GP_W.setChecked(Options.getBoolean("W_po_GP", false));

// -------------------- объект диалога вывода

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pc_GPS_Vid)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Runs when Save is pressed and copies the controls and working fields into
                    // preferences. Each put or remove is its own edit().apply(), so each change
                    // reaches the in-memory preferences at once and is written to disk
                    // asynchronously.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The three checks are independent. If none is checked (see the load
                        // switch above), GPS_Screen_Mode is left as it was.
                        if (rb_Auto.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 0).apply();
                        }
                        if (rb_Port.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 1).apply();
                        }
                        if (rb_Land.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 2).apply();
                        }

                        // The title and info flags are written explicitly in both states, unlike
                        // several switches below that drop their key.
                        if (rb_Title_Route.isChecked()) {
                            Options.edit().putBoolean("GPS_Title_Route", true).apply();
                        }
                        else {
                            Options.edit().putBoolean("GPS_Title_Route", false).apply();
                        }

                        if (rb_Info_Route.isChecked()) {
                            Options.edit().putBoolean("GPS_Info_Route", true).apply();
                        }
                        else {
                            Options.edit().putBoolean("GPS_Info_Route", false).apply();
                        }

                        // Seek bar settings come from the working fields, so a bar the user never
                        // touched writes back exactly the value it was loaded with.
                        Options.edit().putInt("R_Tap", r_tap).apply();
                        Options.edit().putInt("GPS_Freq_Update", gps_freq).apply();
                        Options.edit().putInt("dX_Tap", dx_tap).apply();
                        Options.edit().putInt("db_Tap", db_tap).apply();
                        // Spinner positions are stored as plain indices into their item lists.
                        Options.edit().putInt("cache_Type", sp_Cache.getSelectedItemPosition()).apply();
                        Options.edit().putInt("show_Obj_Type", sp_Show.getSelectedItemPosition()).apply();
                        Options.edit().putFloat("scr_Down", scr_down).apply();
                        Options.edit().putFloat("scr_Down_Land", scr_down_l).apply();
                        Options.edit().putFloat("img_Button_Size_P", b_size_p).apply();
                        Options.edit().putFloat("img_Button_Size_L", b_size_l).apply();
                        // These switches are written in both states, so the stored value no longer
                        // depends on the default used when reading.
                        Options.edit().putBoolean("sw_GPS_Hide_Nav_Button", sw_Hide_Nav_Button.isChecked()).apply();
                        Options.edit().putBoolean("sw_GPS_cur_GP", sw_cur_GP.isChecked()).apply();
                        Options.edit().putBoolean("cbp_GPS_FullScreen", sw_Full.isChecked()).apply();

                        // For keys read with default true, the on state is saved by removing the
                        // key, which reads back as true through the getBoolean default above; only
                        // off is stored, as false.
                        if (!sw_Setka.isChecked()) {
                            Options.edit().putBoolean("cbp_GPS_Setka", false).apply();
                        } else {
                            Options.edit().remove("cbp_GPS_Setka").apply();
                        }

                        if (!sw_Vert_Line.isChecked()) {
                            Options.edit().putBoolean("sw_Vert_Line", false).apply();
                        } else {
                            Options.edit().remove("sw_Vert_Line").apply();
                        }

                        if (!sw_Hor_Line.isChecked()) {
                            Options.edit().putBoolean("sw_Hor_Line", false).apply();
                        } else {
                            Options.edit().remove("sw_Hor_Line").apply();
                        }

                        if (!sw_Setka_Dec.isChecked()) {
                            Options.edit().putBoolean("sw_Setka_Dec", false).apply();
                        } else {
                            Options.edit().remove("sw_Setka_Dec").apply();
                        }

                        // Written in both states, like the earlier plain puts.
                        Options.edit().putBoolean("cbp_GPS_Acc", sw_Acc.isChecked()).apply();       // Точность GPS
                        Options.edit().putBoolean("sw_Bat", sw_Bat.isChecked()).apply();            // Уровень батареи
                        Options.edit().putBoolean("cbp_GPS_Scale", sw_Scale.isChecked()).apply();   // Масштаб карты
                        Options.edit().putBoolean("cbp_GPS_Compas", sw_Compas.isChecked()).apply(); // Компас

                        // Mirror case for keys read with default false: on is stored as true, and
                        // off removes the key, which reads back as false here.
                        if (sw_FL.isChecked()) {
                            Options.edit().putBoolean("sw_GPS_Info_FL", true).apply();
                        } else {
                            Options.edit().remove("sw_GPS_Info_FL").apply();
                        }

                        if (sw_R.isChecked()) {
                            Options.edit().putBoolean("sw_GPS_Info_R", true).apply();
                        } else {
                            Options.edit().remove("sw_GPS_Info_R").apply();
                        }

                        if (sw_BUR.isChecked()) {
                            Options.edit().putBoolean("sw_GPS_Info_BUR", true).apply();
                        } else {
                            Options.edit().remove("sw_GPS_Info_BUR").apply();
                        }

                        Options.edit().putBoolean("GPS_btn_User", sw_User.isChecked()).apply(); // Пользовательская кнопка
                        Options.edit().putBoolean("GPS_Round_MK", sw_Round_MK.isChecked()).apply();
                        Options.edit().putBoolean("GPS_Round_D", sw_Round_D.isChecked()).apply();

                        // cbp_GPS_Time is read with default true, so on removes the key and off
                        // stores false.
                        if (sw_GPS_Time.isChecked()) {
                            Options.edit().remove("cbp_GPS_Time").apply();
                        } else {
                            Options.edit().putBoolean("cbp_GPS_Time", false).apply();     // Убираем текущее время GPS
                        }

                        // GPS_Round_Time is read with default false, so off removes the key and on
                        // stores true.
                        if (! sw_Round_Time.isChecked()) {
                            Options.edit().remove("GPS_Round_Time").apply();
                        } else {
                            Options.edit().putBoolean("GPS_Round_Time", true).apply();
                        }

                        Options.edit().putBoolean("cbp_GPS_UTC", sw_UTC_Time.isChecked()).apply();  // по времени UTC
                        Options.edit().putBoolean("cbp_GPS_Offline", sw_GPS_Offline.isChecked()).apply();
                        Options.edit().putBoolean("tiles_Scaled_DPI", sw_Scaled_Tiles.isChecked()).apply();

                        Options.edit().putBoolean("sw_Plane_Setka", sw_Plane_Setka.isChecked()).apply();

                        // Same remove-when-off rule as the info switches, since sw_Plane_Not is
                        // read with default false.
                        if (sw_Plane_Not.isChecked()) {
                            Options.edit().putBoolean("sw_Plane_Not", true).apply();
                        } else {
                            Options.edit().remove("sw_Plane_Not").apply();
                        }

                        Options.edit().putBoolean("sw_AP_VPP", sw_AP_VPP.isChecked()).apply();
                        Options.edit().putBoolean("sw_Smart_OBST", sw_Smart_OBST.isChecked()).apply();
                        Options.edit().putBoolean("sw_OSM_Scale", sw_OSM_Scale.isChecked()).apply();
                        Options.edit().putBoolean("sw_GPS_Dialog", sw_GPS_Dialog.isChecked()).apply();

                        // These are the last writes. Nothing else happens on Save, and AlertDialog
                        // closes the dialog after the button handler returns.
                        Options.edit().putBoolean("Kurs_po_GP", sw_GP_Kurs.isChecked()).apply();
                        Options.edit().putBoolean("W_po_GP", sw_GP_W.isChecked()).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the working fields and control states; preferences stay
                        // as they were loaded.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).create();
    }

    /**
     * Shared handler for the three orientation radio buttons and the Hide_Nav, Full and
     * Scaled_Tiles switches. It ignores v and the new state and shows the same sum_p_Icon_Obj
     * toast on each tap.
     */
    @Override
    public void onClick(View v) {
        myToast.make_Blue(getActivity(), R.string.sum_p_Icon_Obj, Toast.LENGTH_LONG).show();
    }
}
