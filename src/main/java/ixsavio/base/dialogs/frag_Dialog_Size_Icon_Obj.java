/*
 * Edits five map-icon scale factors with seek bars and stores them in IxsaVio.Options. Each factor
 * is read with its own default and mapped to slider progress by (size - 0.5) * 35. Slider progress
 * maps back to a factor by progress / 35 + 0.5, and each factor is shown beside its label through
 * F.Round. Save writes all five working values, Auto removes the five keys so later reads fall
 * back to their defaults, and Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Each scale is a float field that its slider callback overwrites and the Save listener reads. The
 * fields are reloaded from Options on each onCreateDialog, so unsaved slider moves are lost if the
 * dialog is rebuilt.
 */
public class frag_Dialog_Size_Icon_Obj extends DialogFragment {

    TextView tv_WP, tv_RNT, tv_OBST, tv_Town, tv_AP;
    SeekBar sb_WP, sb_RNT, sb_OBST, sb_Town, sb_AP;
    float size_WP, size_RNT, size_OBST, size_Town, size_AP;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView only provides layout parameters; the inflated view is not attached to it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_size_icon_obj, new ScrollView(getActivity()), false);

        tv_WP = (TextView) v.findViewById(R.id.tv_WP);
        tv_RNT = (TextView) v.findViewById(R.id.tv_RNT);
        tv_OBST = (TextView) v.findViewById(R.id.tv_OBST);
        tv_Town = (TextView) v.findViewById(R.id.tv_Town);
        tv_AP = (TextView) v.findViewById(R.id.tv_AP);

        sb_WP = (SeekBar) v.findViewById(R.id.sb_WP);
        sb_RNT = (SeekBar) v.findViewById(R.id.sb_RNT);
        sb_OBST = (SeekBar) v.findViewById(R.id.sb_OBST);
        sb_Town = (SeekBar) v.findViewById(R.id.sb_Town);
        sb_AP = (SeekBar) v.findViewById(R.id.sb_AP);

        // WP
        size_WP = IxsaVio.Options.getFloat("size_icon_WP", 1.19f);
        tv_WP.setText ( getString(R.string.size_Icon_WP).concat(" (").concat(F.Round(size_WP, 100) + "%)") );
        // Progress is truncated toward zero: the default 1.19 gives 0.69 * 35 = 24.15, so progress
        // 24. The listener is attached only afterwards, so this call leaves size_WP at exactly
        // 1.19, and saving without touching the slider keeps that value.
        sb_WP.setProgress((int) ((size_WP - 0.5d) * 35f));
        sb_WP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This inverts the mapping: progress 24 gives 24 / 35 + 0.5 ≈ 1.186, so touching a
                // slider can shift a stored value slightly. Progress 0 gives the minimum of 0.5,
                // and the upper end depends on the seek bar's max in the layout.
                size_WP = (progress / 35f)+0.5f;
                tv_WP.setText ( getString(R.string.size_Icon_WP).concat(" (").concat(F.Round(size_WP, 100) + "%)") );
            }
        });

        // ObstVy
        size_OBST = IxsaVio.Options.getFloat("size_icon_OBST", 1.39f);
        tv_OBST.setText ( getString(R.string.size_Icon_OBST).concat(" (").concat(F.Round(size_OBST, 100) + "%)") );
        // Same mapping as for WP: the default 1.39 gives 0.89 * 35 = 31.15, so progress 31.
        sb_OBST.setProgress((int) ((size_OBST - 0.5d) * 35f));
        sb_OBST.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size_OBST = (progress / 35f)+0.5f;
                tv_OBST.setText ( getString(R.string.size_Icon_OBST).concat(" (").concat(F.Round(size_OBST, 100) + "%)") );
            }
        });

        // Raont
        size_RNT = IxsaVio.Options.getFloat("size_icon_RNT", 1.54f);
        tv_RNT.setText ( getString(R.string.size_Icon_RNT).concat(" (").concat(F.Round(size_RNT, 100) + "%)") );
        // The default 1.54 gives 1.04 * 35 = 36.4, so progress 36.
        sb_RNT.setProgress((int) ((size_RNT - 0.5d) * 35f));
        sb_RNT.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size_RNT = (progress / 35f)+0.5f;
                tv_RNT.setText ( getString(R.string.size_Icon_RNT).concat(" (").concat(F.Round(size_RNT, 100) + "%)") );
            }
        });

        // Town
        size_Town = IxsaVio.Options.getFloat("size_icon_Town", 1.57f);
        tv_Town.setText ( getString(R.string.size_Icon_Town).concat(" (").concat(F.Round(size_Town, 100) + "%)") );
        // The default 1.57 gives 1.07 * 35 = 37.45, so progress 37.
        sb_Town.setProgress((int) ((size_Town - 0.5d) * 35f));
        sb_Town.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size_Town = (progress / 35f)+0.5f;
                tv_Town.setText ( getString(R.string.size_Icon_Town).concat(" (").concat(F.Round(size_Town, 100) + "%)") );
            }
        });

        // AP
        size_AP = IxsaVio.Options.getFloat("size_icon_AP", 1.75f);
        tv_AP.setText ( getString(R.string.size_Icon_AP).concat(" (").concat(F.Round(size_AP, 100) + "%)") );
        // The default 1.75 gives 1.25 * 35 = 43.75, so progress 43; the fraction is dropped, not
        // rounded.
        sb_AP.setProgress((int) ((size_AP - 0.5d) * 35f));
        sb_AP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size_AP = (progress / 35f)+0.5f;
                tv_AP.setText ( getString(R.string.size_Icon_AP).concat(" (").concat(F.Round(size_AP, 100) + "%)") );
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_p_GPS_Icon_Obj)
                .setView(v)
                .setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The working values are saved as they stand, whether they were
                                // loaded unchanged or set by a slider.
                                IxsaVio.Options.edit().putFloat("size_icon_WP",   size_WP  ).apply();
                                IxsaVio.Options.edit().putFloat("size_icon_RNT",  size_RNT ).apply();
                                IxsaVio.Options.edit().putFloat("size_icon_OBST", size_OBST).apply();
                                IxsaVio.Options.edit().putFloat("size_icon_Town", size_Town).apply();
                                IxsaVio.Options.edit().putFloat("size_icon_AP",   size_AP  ).apply();
                            }
                        })
                .setNeutralButton(R.string.st_Auto,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // reset to auto
                                IxsaVio.Options.edit().remove("size_icon_WP").apply();
                                IxsaVio.Options.edit().remove("size_icon_RNT").apply();
                                IxsaVio.Options.edit().remove("size_icon_OBST").apply();
                                IxsaVio.Options.edit().remove("size_icon_Town").apply();
                                IxsaVio.Options.edit().remove("size_icon_AP").apply();
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // cancel, unlike dismiss, also notifies any cancel listener before
                                // closing; no option is written.
                                dialog.cancel();
                            }
                        })
                .setCancelable(false)
                .create();
    }
}
