/*
 * Builds a control dialog for a simulation on the gps_Map activity. Plus and minus buttons change
 * IK, W, H, Kren and Vy by a selectable step, and setValue redraws the three labels after each
 * change. A switch starts or stops the simulation by writing gps_Map's static simLoc and
 * bo_simTimer and starting or cancelling the activity's simTimer. Other switches toggle a
 * transparent dialog window and the AP mode. All view fields are assigned in onCreateDialog, so
 * onResume, onClick, onCheckedChanged, setValue and setColorBt depend on it having run first.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * One instance listens to every button, label and switch in the dialog, and each handler
 * dispatches on the view id.
 */
public class frag_Dialog_Sim extends DialogFragment implements
        Button.OnClickListener, Switch.OnCheckedChangeListener {

    /**
     * onClick wraps IK by whole turns of 360 after each step.
     */
    public float IK = 0f;
    /**
     * W is kept in m/s: onClick converts steps into m/s, setValue converts back for display, and
     * onClick clamps it to 0..2000.
     */
    public float W = 50f;
    /**
     * H is kept in metres and clamped to 0..40000 in onClick.
     */
    public float H = 1500f;
    public float Kren = 0f;
    public float Vy = 0f;
    /**
     * When bo_Kren is set, the K buttons edit Kren instead of IK. When bo_Vy is set, the H buttons
     * edit Vy instead of H. bo_AP forces both of these redirections.
     */
    public boolean bo_Kren = false;
    public boolean bo_Vy = false;
    public boolean bo_AP = false;
    /**
     * Step added or subtracted by every plus/minus button. The initial 10 matches the bt_10
     * highlight that setColorBt draws.
     */
    float delta = 10f;

    Switch sw_Sim;
    Switch sw_Trans;
    Switch sw_AP;
    LinearLayout ll_Time;
    NumberPicker np_H;
    NumberPicker np_M;
    NumberPicker np_S;

    /**
     * Mirrors the transparency switch and selects the alpha used in setColorBt.
     */
    boolean trans = false;

    Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The ScrollView only supplies layout parameters for inflation, because attachToRoot is
        // false.
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_sim, new ScrollView(getActivity()),
                        false);

        ll_Time = view.findViewById(R.id.ll_Time);

        // Labels "00".."59" for the minute and second pickers, e.g. i=7 gives "07" and i=42 gives
        // "42". The hour picker gets no labels and shows plain numbers.
        String[] nums = new String[60];
        for (int i = 0; i < nums.length; i++) {
            String z = "";
            if (i < 10) {
                z = "0";
            }
            nums[i] = z + i;
        }

        np_H = view.findViewById(R.id.np_Hour);
        np_H.setMinValue(0);
        np_H.setMaxValue(23);

        np_M = view.findViewById(R.id.np_Min);
        np_M.setMinValue(0);
        np_M.setMaxValue(nums.length - 1);
        np_M.setDisplayedValues(nums);

        np_S = view.findViewById(R.id.np_Sec);
        np_S.setMinValue(0);
        np_S.setMaxValue(nums.length - 1);
        np_S.setDisplayedValues(nums);

        sw_Sim = view.findViewById(R.id.sw_Sim);
        // The checked state is set before the listener is attached, so restoring it does not run
        // onCheckedChanged and restart the timer. When the simulation is already running the time
        // row is hidden; otherwise the pickers are preset to the current time.
        if (gps_Map.bo_simTimer) {
            sw_Sim.setChecked(true);
            ll_Time.setVisibility(View.GONE);
        } else {
            sw_Sim.setChecked(false);
            calendar = Calendar.getInstance();
            np_H.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            np_M.setValue(calendar.get(Calendar.MINUTE));
            np_S.setValue(calendar.get(Calendar.SECOND));
        }
        sw_Sim.setOnCheckedChangeListener(this);

        sw_Trans = view.findViewById(R.id.sw_Transparent);
        sw_Trans.setOnCheckedChangeListener(this);

        sw_AP = view.findViewById(R.id.sw_AP);
        if (bo_AP) {
            sw_AP.setChecked(true);
        }
        sw_AP.setOnCheckedChangeListener(this);

        tv_K = view.findViewById(R.id.tv_K);
        // With option value 1 the label turns red, and setValue reads that colour back to choose
        // between GPS_FMPU and GPS_FIPU.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
            tv_K.setTextColor(0xFFFF0000);
        }
        tv_K.setOnClickListener(this);

        tv_W = view.findViewById(R.id.tv_W);
        tv_H = view.findViewById(R.id.tv_H);
        tv_H.setOnClickListener(this);

        bt_K_m = view.findViewById(R.id.bt_K_m);
        bt_K_m.setOnClickListener(this);
        bt_K_p = view.findViewById(R.id.bt_K_p);
        bt_K_p.setOnClickListener(this);
        bt_W_m = view.findViewById(R.id.bt_W_m);
        bt_W_m.setOnClickListener(this);
        bt_W_p = view.findViewById(R.id.bt_W_p);
        bt_W_p.setOnClickListener(this);
        bt_H_m = view.findViewById(R.id.bt_H_m);
        bt_H_m.setOnClickListener(this);
        bt_H_p = view.findViewById(R.id.bt_H_p);
        bt_H_p.setOnClickListener(this);

        bt_01 = view.findViewById(R.id.bt_01);
        bt_01.setOnClickListener(this);
        bt_05 = view.findViewById(R.id.bt_05);
        bt_05.setOnClickListener(this);
        bt_1 = view.findViewById(R.id.bt_1);
        bt_1.setOnClickListener(this);
        bt_10 = view.findViewById(R.id.bt_10);
        bt_10.setOnClickListener(this);
        bt_100 = view.findViewById(R.id.bt_100);
        bt_100.setOnClickListener(this);
        bt_1000 = view.findViewById(R.id.bt_1000);
        bt_1000.setOnClickListener(this);

        // Must come after tv_K, tv_W and tv_H are assigned.
        setValue();

        // Because cancelling is disabled, the dialog closes only through the Close button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sim_tl_dialog)
                .setView(view)
                .setNegativeButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                .create();
    }

    /**
     * Each resume turns transparency off and repaints the buttons opaque. setChecked only calls
     * the listener if the switch state actually changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        trans = false;
        sw_Trans.setChecked(trans);
        setColorBt();
    }

    Button bt_K_m, bt_K_p, bt_W_m, bt_W_p, bt_H_m, bt_H_p;
    Button bt_01, bt_05, bt_1, bt_10, bt_100, bt_1000;
    TextView tv_K, tv_W, tv_H;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_K_m:
                // Outside bo_Kren and bo_AP this steps IK. Otherwise it steps Kren, with a floor
                // of -85 in bo_Kren mode and 5 in AP mode. For example, in AP mode with Kren 15
                // and delta 10, one press gives 5 and the next gives -5, which is clamped back to
                // 5.
                if (!bo_Kren && !bo_AP) {
                    IK -= delta;
                    // For example, IK 5 with delta 10 gives -5, which wraps to 355.
                    while (IK < 0) {
                        IK += 360;
                    }
                } else {
                    Kren -= delta;
                    if (bo_Kren && Kren < -85) {
                        Kren = -85;
                    }
                    if (bo_AP && Kren < 5) {
                        Kren = 5;
                    }
                }
                setValue();
                break;
            case R.id.bt_K_p:
                if (!bo_Kren && !bo_AP) {
                    IK += delta;
                    while (IK > 359) {
                        IK -= 360;
                    }
                } else {
                    Kren += delta;
                    // The ceiling of 85 applies in both bo_Kren and AP modes.
                    if (Kren > 85) {
                        Kren = 85;
                    }
                }
                setValue();
                break;
            case R.id.bt_W_m:
                // delta is in the unit returned by F.getV. F.toV converts it into "m/s" before it
                // is applied, so the same button press means one display unit of speed.
                W = (float) (W - F.toV(delta,
                        F.getV(getActivity()), "m/s"));
                if (W < 0) {
                    W = 0;
                }
                setValue();
                break;
            case R.id.bt_W_p:
                W = (float) (W + F.toV(delta,
                        F.getV(getActivity()), "m/s"));
                if (W > 2000) {
                    W = 2000;
                }
                setValue();
                break;
            case R.id.bt_H_m:
                // Mirrors the K buttons: it steps H in metres, converted from the display unit via
                // F.toH, or steps Vy with a floor of -300 in bo_Vy mode and 0.1 in AP mode.
                if (!bo_Vy && !bo_AP) {
                    H = (float) (H - F.toH(delta,
                            F.getH(getActivity()), "m"));
                    if (H < 0) {
                        H = 0;
                    }
                } else {
                    Vy -= delta;
                    if (bo_Vy && Vy < -300) {
                        Vy = -300;
                    }
                    if (bo_AP && Vy < 0.1) {
                        Vy = (float) 0.1;
                    }
                }
                setValue();
                break;
            case R.id.bt_H_p:
                if (!bo_Vy && !bo_AP) {
                    H = (float) (H + F.toH(delta, F.getH(getActivity()), "m"));
                    if (H > 40000) {
                        H = 40000;
                    }
                } else {
                    Vy += delta;
                    if (Vy > 300) {
                        Vy = 300;
                    }
                }
                setValue();
                break;
            // Step buttons only change delta and move the highlight. The values themselves are
            // unchanged.
            case R.id.bt_01:
                delta = (float) 0.1;
                setColorBt();
                break;
            case R.id.bt_05:
                delta = (float) 0.5;
                setColorBt();
                break;
            case R.id.bt_1:
                delta = 1;
                setColorBt();
                break;
            case R.id.bt_10:
                delta = 10;
                setColorBt();
                break;
            case R.id.bt_100:
                delta = 100;
                setColorBt();
                break;
            case R.id.bt_1000:
                delta = 1000;
                setColorBt();
                break;
            // Toggles the Kren mode. In AP mode the toggle is undone and Kren is kept; otherwise
            // Kren restarts at 0. IK is rounded to a whole number either way.
            case R.id.tv_K:
                bo_Kren = !bo_Kren;
                if (bo_AP) {
                    bo_Kren = false;
                } else {
                    Kren = 0;
                }
                IK = Math.round(IK);
                setValue();
                break;
            case R.id.tv_H:
                bo_Vy = !bo_Vy;
                if (bo_AP) {
                    bo_Vy = false;
                } else {
                    Vy = 0;
                }
                H = Math.round(H);
                setValue();
                break;
        }

    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_Transparent:
                // When transparent, the window background and the title are removed. Turning it
                // off restores the holo dark frame and the title.
                Window window = getDialog().getWindow();
                trans = isChecked;
                if (isChecked) {
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                    getDialog().setTitle("");
                } else {
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.drawable.dialog_holo_dark_frame);
                    }
                    getDialog().setTitle(R.string.sim_tl_dialog);
                }
                setColorBt();
                break;
            case R.id.sw_AP:
                // Enabling AP clears bo_Kren and bo_Vy and presets Kren 15 and Vy 10. Disabling AP
                // keeps those values, but the K and H buttons return to editing IK and H.
                bo_AP = isChecked;
                if (bo_AP) {
                    bo_Kren = false;
                    Kren = 15;
                    bo_Vy = false;
                    Vy = 10;
                }
                setValue();
                break;
            case R.id.sw_Sim:
                gps_Map Mainform = (gps_Map) getActivity();
                // Start: a fresh "gps" Location at cur_GP with accuracy 1 and today's date at the
                // picked time with zero milliseconds. For example, 14:05:30 becomes today
                // 14:05:30.000 local time.
                if (isChecked) {
                    ll_Time.setVisibility(View.GONE);
                    gps_Map.simLoc = new Location("gps");
                    gps_Map.simLoc.setAccuracy(1);
                    gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
                    gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, np_H.getValue());
                    calendar.set(Calendar.MINUTE, np_M.getValue());
                    calendar.set(Calendar.SECOND, np_S.getValue());
                    calendar.set(Calendar.MILLISECOND, 0);
                    gps_Map.simLoc.setTime(calendar.getTimeInMillis());
                    // The flag is raised before the timer starts, and onCreateDialog reads it to
                    // restore the switch.
                    gps_Map.bo_simTimer = true;
                    Mainform.simTimer.start();
                    Mainform.iv_To.setVisibility(View.INVISIBLE);
                } else {
                    // Stop: cancel the timer, clear the flag, reset the pickers to now, zero
                    // cur_K, cur_W and cur_H, and copy Vy[3] into Vy[4].
                    ll_Time.setVisibility(View.VISIBLE);
                    Mainform.simTimer.cancel();
                    gps_Map.bo_simTimer = false;
                    calendar = Calendar.getInstance();
                    np_H.setValue(calendar.get(Calendar.HOUR_OF_DAY));
                    np_M.setValue(calendar.get(Calendar.MINUTE));
                    np_S.setValue(calendar.get(Calendar.SECOND));
                    Mainform.tv_Time.setText("");
                    gps_Map.cur_K = 0;
                    gps_Map.cur_W = 0;
                    gps_Map.cur_H = 0;
                    gps_Map.Vy[4] = gps_Map.Vy[3];
                    // simLoc becomes a copy of the last passive location. If permission is missing
                    // or any other exception occurs, it falls back to a passive-provider Location
                    // placed at cur_GP.
                    try {
                        gps_Map.simLoc = new Location(Mainform.LM_gps.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
                    } catch (SecurityException e) {
                        gps_Map.simLoc = new Location(LocationManager.PASSIVE_PROVIDER);
                        gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
                        gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
                    } catch (Exception e) {
                        gps_Map.simLoc = new Location(LocationManager.PASSIVE_PROVIDER);
                        gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
                        gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
                    }
                    Mainform.iv_To.setVisibility(View.VISIBLE);
                    Mainform.changeLocation();
                    Mainform.mapView.setMapOrientation(0);
                }
                // Redraws the overlay after both starting and stopping.
                Mainform.scr_FL.invalidate();
                break;

        }
    }

    /**
     * tv_K shows Kren in Kren or AP mode and IK otherwise, with no decimals, e.g. IK 355 gives
     * "=355°". W and H are converted from m/s and metres into the display units and rounded. Vy
     * gets a "+" prefix only when positive and not in AP mode.
     */
    public void setValue() {
        tv_K.setText(String.format(Locale.ROOT, "%1s=%2.0f°", bo_Kren||bo_AP ?
                getString(R.string.st_Kren) : tv_K.getCurrentTextColor() == 0xFFFF0000 ?
                getString(R.string.GPS_FMPU) : getString(R.string.GPS_FIPU), bo_Kren||bo_AP ? Kren : IK));
        tv_W.setText(getString(R.string.GPS_W)
                .concat("=")
                .concat(String.valueOf(Math.round(F.toV(W, "m/s", F.getV(getActivity()))))
                .concat(F.getV(getActivity()))));
        tv_H.setText(bo_Vy||bo_AP ? "Vy=" + (Vy > 0 && !bo_AP ? "+" : "") + F.RoundToStr(Vy, 10) + getString(R.string.st_ms) :
                "H=" + Math.round(F.toH(H, "m", F.getH(getActivity()))) + F.getH(getActivity()));
    }


    /**
     * Paints all twelve buttons with color1, then paints the step button that matches delta with
     * color2. Transparent mode uses alpha 0x40 instead of 0xFF.
     */
    void setColorBt () {
        // color1: normal button background, color2: selected step button
        int color1;
        int color2;
        if (trans) {
            color1 = 0x40404040;
            color2 = 0x40804000;
        } else {
            color1 = 0xFF404040;
            color2 = 0xFF804000;
        }

        bt_K_m.setBackgroundColor(color1);
        bt_W_m.setBackgroundColor(color1);
        bt_H_m.setBackgroundColor(color1);
        bt_K_p.setBackgroundColor(color1);
        bt_W_p.setBackgroundColor(color1);
        bt_H_p.setBackgroundColor(color1);

        bt_01.setBackgroundColor(color1);
        bt_05.setBackgroundColor(color1);
        bt_1.setBackgroundColor(color1);
        bt_10.setBackgroundColor(color1);
        bt_100.setBackgroundColor(color1);
        bt_1000.setBackgroundColor(color1);

        // Each threshold sits at the next step value, so delta 0.1 selects bt_01, 0.5 selects
        // bt_05, 1 selects bt_1, and so on up to 1000, which selects bt_1000.
        if (delta < 0.5) {
            bt_01.setBackgroundColor(color2);
        }
        else if (delta < 1) {
            bt_05.setBackgroundColor(color2);
        }
        else if (delta < 10) {
            bt_1.setBackgroundColor(color2);
        }
        else if (delta < 100) {
            bt_10.setBackgroundColor(color2);
        }
        else if (delta < 1000) {
            bt_100.setBackgroundColor(color2);
        }
        else
            bt_1000.setBackgroundColor(color2);
    }

}
