/*
 * Loads seventeen font-size strings, three pixel sizes and two bold flags from the shared
 * IxsaVio.Options preferences into the dialog's views, and writes them back only from the OK
 * handler. Text fields hold their own values, while the three seek bars keep their current value
 * in w_Label, l_Label and ramka; their listeners update these fields and the OK handler reads
 * them. When a value equals the default used at read time, its key is removed instead of written,
 * so a missing key and the default mean the same. The Auto button removes most of the keys without
 * reading the views, and Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Dialog that edits the font sizes, GPS line width and length, info frame width and bold flags
 * stored in IxsaVio.Options. Nothing is written until OK is pressed; the seek bars only change
 * fields of this fragment.
 */
public class frag_Dialog_size_Font extends DialogFragment {

    /**
     * Each field shows one font-size string read from Options. The value stays text the whole way,
     * and on OK an empty field or "0" removes its key.
     */
    EditText et_Title;
    EditText et_Time;
    EditText et_LBU;
    EditText et_Info;
    EditText et_Min_S;
    EditText et_AP;
    EditText et_dialog_AP;
    EditText et_WP;
    EditText et_ZT;
    EditText et_Area;
    EditText et_AW;
    EditText et_PPM;
    EditText et_TT;
    EditText et_Action;
    EditText et_Scale;
    EditText et_VPP;
    EditText et_Zax;
    /**
     * sw_Bold maps to bold_Font_GPS and sw_Bold_PPM maps to bold_Font_PPM; both are read at
     * creation and written on OK.
     */
    Switch sw_Bold;
    Switch sw_Bold_PPM;

    SeekBar sb_W_Label;//Ширина шрифта беговой лини GPS
    SeekBar sb_L_Label;//Длина лини GPS
    SeekBar sb_Ramka;//Ширина рамки информации GPS
    TextView tv_W_Label;//Подпись к Ширине шрифта беговой лини GPS
    TextView tv_L_Label;//Подпись к Длина лини GPS
    TextView tv_Ramka;//Подпись к Ширина рамки информации GPS
    /**
     * Current seek bar results in pixels. They live here between listener calls so the OK handler
     * can persist the last value shown. For w_Label and l_Label, 0 means no stored value.
     */
    int w_Label,l_Label,ramka;
    /**
     * Closing bracket that ends each seek bar label after the value or the default text.
     */
    static final String st_skob=")";
    /**
     * Default for every font-size read, and also the text that makes OK remove a key, so an unset
     * size round-trips as "0".
     */
    static final String st_0="0";

    /**
     * Builds the whole dialog in one pass: inflate, fill fields from Options, attach seek bar
     * listeners, then create the AlertDialog whose buttons do all the writing.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The ScrollView is only a parent for layout parameters; attachToRoot false keeps the view
        // detached so setView can adopt it.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_size_font, new ScrollView(getActivity()), false);
        et_Title=v.findViewById(R.id.et_Title);
        et_Time=v.findViewById(R.id.et_Time);
        et_LBU=v.findViewById(R.id.et_LBU);
        et_Info=v.findViewById(R.id.et_Info);
        et_ZT=v.findViewById(R.id.et_ZT);
        et_Min_S=v.findViewById(R.id.et_Min_S);
        et_AP=v.findViewById(R.id.et_AP);
        et_dialog_AP=v.findViewById(R.id.et_dialog_AP);
        et_WP=v.findViewById(R.id.et_WP);
        et_Area=v.findViewById(R.id.et_Area);
        et_AW=v.findViewById(R.id.et_AW);
        et_PPM=v.findViewById(R.id.et_PPM);
        et_TT=v.findViewById(R.id.et_TT);
        et_Action=v.findViewById(R.id.et_Act);
        et_Scale=v.findViewById(R.id.et_Scale);
        et_VPP=v.findViewById(R.id.et_VPP);
        et_Zax=v.findViewById(R.id.et_Zax);

        // A missing key falls back to "0", so a size that was never set or was cleared shows as 0.
        et_Title.setText(IxsaVio.Options.getString("size_GPS_Title_Font",st_0));
        et_Time.setText(IxsaVio.Options.getString("size_GPS_Time_Font",st_0));
        et_LBU.setText(IxsaVio.Options.getString("size_GPS_LBU_Font",st_0));
        et_Info.setText(IxsaVio.Options.getString("size_GPS_Info_Font",st_0));
        et_ZT.setText(IxsaVio.Options.getString("size_GPS_ZT_Font",st_0));
        et_Min_S.setText(IxsaVio.Options.getString("size_GPS_Min_S_Font",st_0));
        et_AP.setText(IxsaVio.Options.getString("size_GPS_AP_Font",st_0));
        et_dialog_AP.setText(IxsaVio.Options.getString("size_Dialog_AP_Font",st_0));
        et_WP.setText(IxsaVio.Options.getString("size_GPS_WP_Font",st_0));
        et_Area.setText(IxsaVio.Options.getString("size_GPS_Area_Font",st_0));
        et_AW.setText(IxsaVio.Options.getString("size_GPS_AW_Font",st_0));
        et_PPM.setText(IxsaVio.Options.getString("size_GPS_PPM_Font",st_0));
        et_TT.setText(IxsaVio.Options.getString("size_GPS_TT_Font",st_0));
        et_Action.setText(IxsaVio.Options.getString("size_Dialog_Action_Font",st_0));
        et_Scale.setText(IxsaVio.Options.getString("size_GPS_Scale_Font",st_0));
        et_VPP.setText(IxsaVio.Options.getString("size_Dialog_VPP_Font",st_0));
        et_Zax.setText(IxsaVio.Options.getString("size_Dialog_Zax_Font",st_0));

        // Width defaults to 0 when absent, and 0 makes the label show the default text instead of
        // a pixel count.
        w_Label=IxsaVio.Options.getInt("width_Line_Min_S",0);
        tv_W_Label=v.findViewById(R.id.tv_W_Label);
        tv_W_Label.setText(getString(R.string.tl_Width_Min_S).concat(" ("));
        if (w_Label>0) {
            tv_W_Label.append(w_Label + "px");
        } else {
            tv_W_Label.append(getString(R.string.st_Default));
        }
        tv_W_Label.append(st_skob);
        sb_W_Label=v.findViewById(R.id.sb_W_Label);
        // Progress runs in quarter steps of a pixel, so a stored width of 3 starts the bar at
        // progress 12.
        sb_W_Label.setProgress(w_Label*4);
        sb_W_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division groups four progress steps into one pixel: progress 0 to 3
                // gives 0 (default label), 4 to 7 gives 1px, and 13 gives 3px.
                w_Label=(progress/4);
                // The label is rebuilt from scratch, in the same form as at creation, so repeated
                // changes never pile up text.
                tv_W_Label.setText(getString(R.string.tl_Width_Min_S).concat(" ("));
                if (w_Label>0) {
                    tv_W_Label.append(w_Label + "px");
                } else {
                    tv_W_Label.append(getString(R.string.st_Default));
                }
                tv_W_Label.append(st_skob);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Length uses no scaling: one progress step is one pixel, and 0 again means the default.
        l_Label=IxsaVio.Options.getInt("len_Line_Min_S",0);
        tv_L_Label=v.findViewById(R.id.tv_L_Label);
        tv_L_Label.setText(getString(R.string.tl_Len_Min_S).concat(" ("));
        if (l_Label>0) {
            tv_L_Label.append(l_Label + "px");
        } else {
            tv_L_Label.append(getString(R.string.st_Default));
        }
        tv_L_Label.append(st_skob);
        sb_L_Label=v.findViewById(R.id.sb_L_Label);
        // Stored length 25 puts the bar at progress 25 directly.
        sb_L_Label.setProgress(l_Label);
        sb_L_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress becomes the length, so progress 0 shows the default text and OK
                // removes the key.
                l_Label=progress;
                tv_L_Label.setText(getString(R.string.tl_Len_Min_S).concat(" ("));
                if (l_Label>0) {
                    tv_L_Label.append(l_Label + "px");
                } else {
                    tv_L_Label.append(getString(R.string.st_Default));
                }
                tv_L_Label.append(st_skob);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Frame width defaults to 2 when absent. Its label always shows a px value because 0 is
        // treated as a real width here, not as "default".
        ramka=IxsaVio.Options.getInt("ramka_Fon",2);
        tv_Ramka=v.findViewById(R.id.tv_Ramka);
        tv_Ramka.setText(getString(R.string.tl_Ramka_Fon).concat(" (").concat(ramka + "px)"));
        sb_Ramka=v.findViewById(R.id.sb_Ramka);
        // Same quarter-step scaling as the width bar: the default of 2px starts at progress 8.
        sb_Ramka.setProgress(ramka*4);
        sb_Ramka.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 9 gives 2px and progress 3 gives 0px, which is shown and saved as 0.
                ramka=(progress/4);
                tv_Ramka.setText(getString(R.string.tl_Ramka_Fon).concat(" (").concat(ramka + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sw_Bold=v.findViewById(R.id.sw_Bold);
        sw_Bold.setChecked(IxsaVio.Options.getBoolean("bold_Font_GPS",false));

        sw_Bold_PPM=v.findViewById(R.id.sw_Bold_PPM);
        sw_Bold_PPM.setChecked(IxsaVio.Options.getBoolean("bold_Font_PPM",false));

        // The OK handler reads the text fields, switches and the three int fields at click time,
        // so it saves whatever the seek bars last reported.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_GPS_Info_Font_dialog).setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String string;

                        string=et_Title.getText().toString();
                        // An empty field or "0" removes the key, so the getString default "0"
                        // restores it next time. Any other text is stored unchanged with no number
                        // check, and the same rule repeats for every size key below.
                        if (string.length()<1||string.equals("0")) {
                            // Each edit().apply() is its own commit; apply updates the in-memory
                            // preferences at once and writes to disk in the background.
                            IxsaVio.Options.edit().remove("size_GPS_Title_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_Title_Font",string).apply();
                        }

                        string=et_Time.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_Time_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_Time_Font",string).apply();
                        }

                        string=et_LBU.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_LBU_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_LBU_Font",string).apply();
                        }

                        string=et_Info.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_Info_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_Info_Font",string).apply();
                        }

                        string=et_ZT.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_ZT_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_ZT_Font",string).apply();
                        }

                        string=et_Min_S.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_Min_S_Font").apply();
                        } else {
                            // The field is read again here, giving the same text already held in
                            // string.
                            IxsaVio.Options.edit().putString("size_GPS_Min_S_Font",et_Min_S.getText().toString()).apply();
                        }

                        string=et_AP.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_AP_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_AP_Font",string).apply();
                        }

                        string=et_dialog_AP.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_Dialog_AP_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_Dialog_AP_Font",string).apply();
                        }

                        string=et_WP.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_WP_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_WP_Font",string).apply();
                        }

                        string=et_Area.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_Area_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_Area_Font",string).apply();
                        }

                        string=et_AW.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_AW_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_AW_Font",string).apply();
                        }

                        string=et_PPM.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_PPM_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_PPM_Font",string).apply();
                        }

                        string=et_TT.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_TT_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_TT_Font",string).apply();
                        }

                        string=et_Action.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_Dialog_Action_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_Dialog_Action_Font",string).apply();
                        }

                        string=et_Scale.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_GPS_Scale_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_GPS_Scale_Font",string).apply();
                        }

                        string=et_VPP.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_Dialog_VPP_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_Dialog_VPP_Font",string).apply();
                        }

                        string=et_Zax.getText().toString();
                        if (string.length()<1||string.equals("0")) {
                            IxsaVio.Options.edit().remove("size_Dialog_Zax_Font").apply();
                        } else {
                            IxsaVio.Options.edit().putString("size_Dialog_Zax_Font",string).apply();
                        }

                        //Ширину линии
                        if (w_Label>0) {
                            // Only a positive width is stored; 0 removes the key, and the getInt
                            // default of 0 then yields the same value.
                            IxsaVio.Options.edit().putInt("width_Line_Min_S",w_Label).apply();
                        } else {
                            IxsaVio.Options.edit().remove("width_Line_Min_S").apply();
                        }

                        //Длину линии
                        if (l_Label>0) {
                            // Same rule as the width: a length of 0 removes the key instead of
                            // storing 0.
                            IxsaVio.Options.edit().putInt("len_Line_Min_S",l_Label).apply();
                        } else {
                            IxsaVio.Options.edit().remove("len_Line_Min_S").apply();
                        }

                        //Ширину рамки информации
                        if (ramka==2) {
                            // 2 is the default used at read time, so it is removed; any other
                            // value, including 0, is stored.
                            IxsaVio.Options.edit().remove("ramka_Fon").apply();
                        } else {
                            IxsaVio.Options.edit().putInt("ramka_Fon",ramka).apply();
                        }

                        //Полужирный шрифт GPS
                        IxsaVio.Options.edit().putBoolean("bold_Font_GPS",frag_Dialog_size_Font.this.sw_Bold.isChecked()).apply();
                        // Both bold flags are always written, even when false, unlike the size
                        // keys above.
                        IxsaVio.Options.edit().putBoolean("bold_Font_PPM",frag_Dialog_size_Font.this.sw_Bold_PPM.isChecked()).apply();
                    }
                }
        ).setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
            // Auto removes the keys without reading the views. ramka_Fon and bold_Font_PPM are not
            // in this list, so they keep their stored values.
            public void onClick(DialogInterface dialog, int whichButton) {
                IxsaVio.Options.edit().remove("size_GPS_Title_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_Time_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_LBU_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_Info_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_ZT_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_Min_S_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_WP_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_AP_Font").apply();
                IxsaVio.Options.edit().remove("size_Dialog_AP_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_Area_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_AW_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_PPM_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_TT_Font").apply();
                IxsaVio.Options.edit().remove("size_GPS_Scale_Font").apply();
                IxsaVio.Options.edit().remove("size_Dialog_Action_Font").apply();
                IxsaVio.Options.edit().remove("width_Line_Min_S").apply();
                IxsaVio.Options.edit().remove("len_Line_Min_S").apply();
                IxsaVio.Options.edit().remove("bold_Font_GPS").apply();
                IxsaVio.Options.edit().remove("size_Dialog_VPP_Font").apply();
                IxsaVio.Options.edit().remove("size_Dialog_Zax_Font").apply();
                // Closes the dialog once the keys are removed.
                dialog.cancel();
            }
        }
        ).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing is written, so the seek bar fields and edited text are dropped
                        // with the dialog.
                        dialog.cancel();
                    }
                }
        ).setCancelable(false).create();
    }
}
