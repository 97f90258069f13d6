/*
 * Picks a time of day with three number pickers and a mode radio group, and on save writes the
 * result to gps_Map.Tzad in hours, where -1 means off. The static mode keeps the last choice
 * between openings and decides how the picked time is converted. Mode 2 treats the picked time as
 * local and stores it shifted by the zone's raw offset, while modes 3 and 4 store it unchanged.
 * Helper buttons fill the pickers from the current time or from gps_Map.T_PPM, or zero the
 * seconds.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import java.util.TimeZone;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Tzad_PPM extends DialogFragment {

    /**
     * Values 0 to 4 match rb_Off, rb_SW, rb_TM, rb_Tppm and rb_Ttar in that order. Because the
     * field is static, it survives re-creation of the dialog.
     */
    public  static  byte        mode;
    NumberPicker    np_Hour, np_Min, np_Sec;
    RadioButton     rb_Off, rb_SW, rb_TM, rb_Tppm, rb_Ttar;
    String[]        sTime = new String[60];
    String[]        stSp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dv = getActivity().getLayoutInflater().inflate(R.layout.dialog_tzad_ppm, new LinearLayout(getActivity()), false);

        // These are two-digit labels "00" to "59" for the minute and second pickers; the hour
        // picker shows plain numbers.
        for (int i=0;i<60;i++) {
            sTime[i] = (i<10 ? "0" : "") + i;
        }

        np_Hour =   dv.findViewById(R.id.np_Hour);
        np_Hour.setMinValue(0);
        np_Hour.setMaxValue(23);

        np_Min =    dv.findViewById(R.id.np_Min);
        np_Min.setMinValue(0);
        np_Min.setMaxValue(59);
        np_Min.setDisplayedValues(sTime);

        np_Sec =    dv.findViewById(R.id.np_Sec);
        np_Sec.setMinValue(0);
        np_Sec.setMaxValue(59);
        np_Sec.setDisplayedValues(sTime);

        if(gps_Map.Tzad >= 0) {
            // A stored Tzad is shown back in the pickers, and in mode 2 the raw offset is added
            // back to undo the save conversion. The output of F.TimeToStr(..., 3) is split on ":"
            // and its three fields are read by position as hours, minutes and seconds.
            stSp = F.TimeToStr(mode == 2 ? ((gps_Map.Tzad + TimeZone.getDefault().getRawOffset() / 3600000d) % 24 + 24) % 24 : gps_Map.Tzad, 3).split(":");
            np_Hour.setValue(Integer.parseInt(stSp[0]));
            np_Min.setValue( Integer.parseInt(stSp[1]));
            np_Sec.setValue( Integer.parseInt(stSp[2]));
        }

        rb_Off  = dv.findViewById(R.id.rb_Off);
        rb_SW   = dv.findViewById(R.id.rb_SW);
        rb_TM   = dv.findViewById(R.id.rb_TM);
        rb_Tppm = dv.findViewById(R.id.rb_Tppm);
        rb_Ttar   = dv.findViewById(R.id.rb_Ttar);

        // Without an active route the two route-based modes are disabled, and a remembered mode 3
        // or 4 falls back to 0.
        if(gps_Map.N_rou_Active < 0) {
            rb_Tppm.setEnabled(   false);
            rb_Ttar.setEnabled(   false);
            if(mode > 2)
                mode = 0;
        }

        if(mode == 0) rb_Off.setChecked(true);
        if(mode == 1) rb_SW.setChecked(true);
        if(mode == 2) rb_TM.setChecked(true);
        if(mode == 3) rb_Tppm.setChecked(true);
        if(mode == 4) rb_Ttar.setChecked(true);


        ((Button) dv.findViewById(R.id.bt_Ttek)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Milliseconds taken modulo a day give the time of day. For example, a remainder
                // of 45,296,000 ms gives hour 12, minute 754.9 % 60 = 34 and second 45,296 % 60 =
                // 56, so 12:34:56. Unless bo_time_UTC is set, the raw offset is added, which does
                // not include daylight saving.
                double Tcur =  System.currentTimeMillis();
                if(!((gps_Map) getActivity()).bo_time_UTC) {
                    TimeZone zone = TimeZone.getDefault();
                    Tcur += zone.getRawOffset();
                }
                np_Hour.setValue((int) ((Tcur / 3600000) %24));
                np_Min.setValue( (int) ((Tcur / 60000)   %60));
                np_Sec.setValue( (int) ((Tcur / 1000)    %60));
            }
        });

        ((Button) dv.findViewById(R.id.bt_Tfak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stSp = F.TimeToStr(gps_Map.T_PPM, 3).split(":");
                np_Hour.setValue(Integer.parseInt(stSp[0]));
                np_Min.setValue( Integer.parseInt(stSp[1]));
                np_Sec.setValue( Integer.parseInt(stSp[2]));
            }
        });

        ((Button) dv.findViewById(R.id.bt_Sec0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                np_Sec.setValue(0);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_Dialog_Tzad_PPM)
                .setView(dv)
                .setPositiveButton(R.string.st_Save,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (rb_Off.isChecked())  mode =   0;
                        if (rb_SW.isChecked())   mode =   1;
                        if (rb_TM.isChecked())   mode =   2;
                        if (rb_Tppm.isChecked()) mode =   3;
                        if (rb_Ttar.isChecked()) mode =   4;

                        gps_Map.s_dW = "";

                        switch(mode) {

                            case 0:
                                gps_Map.Tzad = -1;
                                gps_Map.sTzad = "";
                                break;

                            case 1:
                                // Mode 1 ignores the pickers and stores the current time from
                                // gps_Map.get_Hours.
                                gps_Map.Tzad = gps_Map.get_Hours(System.currentTimeMillis());
                                break;

                            case 2:
                                // Mode 2 takes the local hours minus the raw offset and wraps the
                                // result twice, because Java's % keeps the sign. Example: 01:30:00
                                // with an offset of +3 h gives 1.5 - 3 = -1.5, then -1.5 % 24 =
                                // -1.5, + 24 = 22.5 and % 24 = 22.5.
                                double H_M = np_Hour.getValue() + np_Min.getValue() / 60d + np_Sec.getValue() / 3600d;
                                TimeZone zone = TimeZone.getDefault();
                                gps_Map.Tzad = ((H_M - (zone.getRawOffset() / 3600000d)) % 24 + 24) % 24;
                                break;

                            case 3:
                            case 4:
                                // Modes 3 and 4 store the picked time as hours with no zone shift.
                                gps_Map.Tzad = (np_Hour.getValue() + np_Min.getValue() / 60d + np_Sec.getValue() / 3600d);
                                break;
                        }
                        ((gps_Map) getActivity()).mapView.invalidate();
                    }
                })
                .setNegativeButton(R.string.st_Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false) //отключить возможность закрывать диалог кнопкой назад и кликом по пустой области
                .create();
    }
}
