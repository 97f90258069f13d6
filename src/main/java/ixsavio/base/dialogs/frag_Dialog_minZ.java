/*
 * Builds a dialog of nine labelled sliders, one per minimum zoom setting, each read from
 * IxsaVio.Options with its own default when the dialog is created. Moving a slider turns its
 * progress into a level with progress/10 + 4, stores it in the matching int field and rewrites the
 * label, so the fields are the state shared between the slider listeners and the button handlers.
 * The OK handler writes each field back, dropping keys whose value equals the default. The Auto
 * button removes every key, and Cancel leaves the stored options untouched.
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

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Holds the minimum zoom level for each map object type. Each value is kept in a field and in a
 * SeekBar, and it is written to IxsaVio.Options only when OK is pressed.
 */
public class frag_Dialog_minZ extends DialogFragment {
    /**
     * Current levels, one per slider. They start as the stored values and change only through the
     * slider listeners until OK copies them out.
     */
    int              wp, obst, area, aw, ap, rwe, rou, ppm, lbl;
    /**
     * Labels showing each level next to its name. Each one is rewritten on every change of its
     * slider.
     */
    TextView  tv_WP, tv_OBST, tv_Area, tv_AW, tv_AP, tv_RWE, tv_Route, tv_PPM, tv_Label;
    /**
     * Sliders whose progress is ten times the level minus 4, so each level covers ten progress
     * steps.
     */
    SeekBar   sb_WP, sb_OBST, sb_Area, sb_AW, sb_AP, sb_RWE, sb_Route, sb_PPM, sb_Label;

    /**
     * Text placed around the number in each label, so a label reads as its name followed by "
     * (z9)" for level 9.
     */
    static final String s_z = " (z", s_skb = ")";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView serves only as the parent for layout parameters. With attachToRoot false,
        // the inflater returns the inflated layout itself, and that layout later becomes the
        // dialog's view.
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_min_z, new ScrollView(getActivity()), false);

        // Each lookup is cast to a widget type, so each id must exist in dialog_min_z with that
        // type before the setText and setProgress calls below can run.
        tv_WP    = (TextView)  content.findViewById(R.id.tv_WP);
        tv_OBST  = (TextView)  content.findViewById(R.id.tv_OBST);
        tv_Area  = (TextView)  content.findViewById(R.id.tv_Area);
        tv_AW    = (TextView)  content.findViewById(R.id.tv_AW);
        tv_AP    = (TextView)  content.findViewById(R.id.tv_AP);
        tv_RWE   = (TextView)  content.findViewById(R.id.tv_RWE);
        tv_Route = (TextView)  content.findViewById(R.id.tv_Route);
        tv_PPM   = (TextView)  content.findViewById(R.id.tv_PPM);
        tv_Label = (TextView)  content.findViewById(R.id.tv_Label);

        sb_WP    = (SeekBar) content.findViewById(R.id.sb_WP);
        sb_OBST  = (SeekBar) content.findViewById(R.id.sb_OBST);
        sb_Area  = (SeekBar) content.findViewById(R.id.sb_Area);
        sb_AW    = (SeekBar) content.findViewById(R.id.sb_AW);
        sb_AP    = (SeekBar) content.findViewById(R.id.sb_AP);
        sb_RWE   = (SeekBar) content.findViewById(R.id.sb_RWE);
        sb_Route = (SeekBar) content.findViewById(R.id.sb_Route);
        sb_PPM   = (SeekBar) content.findViewById(R.id.sb_PPM);
        sb_Label = (SeekBar) content.findViewById(R.id.sb_Label);

        // Default 9 applies when no key is stored. The OK handler uses the same number to decide
        // when to remove the key.
        wp = IxsaVio.Options.getInt("minZ_WP", 9);
        tv_WP.setText(getString(R.string.opt_WP_minZ).concat(s_z).concat(wp+s_skb));
        // Level to progress is the inverse of the listener's formula: level 9 gives (9-4)*10 = 50.
        // The SeekBar clamps this to its own range, while wp keeps the stored number. The listener
        // is attached only afterwards, so this call does not run it.
        sb_WP.setProgress((wp-4)*10);
        sb_WP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division gives each level ten progress steps: 47 gives 4 + 4 = 8, and 50
                // through 59 all give 9.
                wp = (progress/10) + 4;
                tv_WP.setText(getString(R.string.opt_WP_minZ).concat(s_z).concat(wp+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The loaded obst is not compared with wp here, because the listener below is not yet
        // attached when setProgress runs.
        obst = IxsaVio.Options.getInt("minZ_OBST", 11);
        tv_OBST.setText(getString(R.string.opt_OBST_minZ).concat(s_z).concat(obst+s_skb));
        sb_OBST.setProgress((obst-4)*10);
        sb_OBST.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                obst = (progress/10) + 4;
                // OBST may not fall below the current wp. With wp 9, a progress of 30 gives 7,
                // which is raised to 9. The check runs only when this slider moves, against wp's
                // value at that moment.
                if (obst < wp) obst = wp;
                tv_OBST.setText(getString(R.string.opt_OBST_minZ).concat(s_z).concat(obst+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The same read, display, position and listen steps repeat for each remaining setting.
        // Only the key, the default and the label string differ.
        area = IxsaVio.Options.getInt("minZ_Area", 8);
        tv_Area.setText(getString(R.string.opt_Area_minZ).concat(s_z).concat(area+s_skb));
        sb_Area.setProgress((area-4)*10);
        sb_Area.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                area = (progress/10) + 4;
                tv_Area.setText(getString(R.string.opt_Area_minZ).concat(s_z).concat(area+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        aw   = IxsaVio.Options.getInt("minZ_AW", 8);
        tv_AW.setText(getString(R.string.opt_AW_minZ).concat(s_z).concat(aw+s_skb));
        sb_AW.setProgress((aw-4)*10);
        sb_AW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                aw = (progress / 10) + 4;
                tv_AW.setText(getString(R.string.opt_AW_minZ).concat(s_z).concat(aw+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        ap = IxsaVio.Options.getInt("minZ_AP", 7);
        tv_AP.setText(getString(R.string.opt_AP_minZ).concat(s_z).concat(ap+s_skb));
        sb_AP.setProgress((ap-4)*10);
        sb_AP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ap = (progress / 10) + 4;
                tv_AP.setText(getString(R.string.opt_AP_minZ).concat(s_z).concat(ap+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // RWE has the highest default, 12, which places its slider at progress 80.
        rwe = IxsaVio.Options.getInt("minZ_RWE", 12);
        tv_RWE.setText(getString(R.string.opt_RWE_minZ).concat(s_z).concat(rwe+s_skb));
        sb_RWE.setProgress((rwe-4)*10);
        sb_RWE.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rwe = (progress / 10) + 4;
                tv_RWE.setText(getString(R.string.opt_RWE_minZ).concat(s_z).concat(rwe+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        rou = IxsaVio.Options.getInt("minZ_Route", 9);
        tv_Route.setText(getString(R.string.opt_Route_minZ).concat(s_z).concat(rou+s_skb));
        sb_Route.setProgress((rou-4)*10);
        sb_Route.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rou = (progress / 10) + 4;
                tv_Route.setText(getString(R.string.opt_Route_minZ).concat(s_z).concat(rou+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The key ends in _Name, unlike the field and view names. The OK and Auto handlers use
        // this same key.
        ppm = IxsaVio.Options.getInt("minZ_PPM_Name", 9);
        tv_PPM.setText(getString(R.string.opt_PPM_minZ).concat(s_z).concat(ppm+s_skb));
        sb_PPM.setProgress((ppm-4)*10);
        sb_PPM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ppm = (progress / 10) + 4;
                tv_PPM.setText(getString(R.string.opt_PPM_minZ).concat(s_z).concat(ppm+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        lbl = IxsaVio.Options.getInt("minZ_Label", 9);
        tv_Label.setText(getString(R.string.opt_Label_minZ).concat(s_z).concat(lbl+s_skb));
        sb_Label.setProgress((lbl-4)*10);
        sb_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lbl = (progress / 10) + 4;
                tv_Label.setText(getString(R.string.opt_Label_minZ).concat(s_z).concat(lbl+s_skb));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The buttons run their handlers after the user has moved the sliders, so they read
        // whatever the fields hold at that time.
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.tl_p_GPS_minZ)
        .setView(content)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A value equal to its default removes the key instead of storing it, so a later
                // getInt falls back to the default. For example, wp 9 removes minZ_WP and wp 10
                // stores 10. Each key is written by its own apply call.
                if (wp == 9) IxsaVio.Options.edit().remove("minZ_WP").apply();
                else         IxsaVio.Options.edit().putInt("minZ_WP", wp).apply();
                // Each default tested here matches the one passed to getInt above: 11, 8, 8, 7,
                // 12, 9, 9 and 9 in order from OBST to Label.
                if (obst == 11) IxsaVio.Options.edit().remove("minZ_OBST").apply();
                else          IxsaVio.Options.edit().putInt("minZ_OBST", obst).apply();
                if (area == 8) IxsaVio.Options.edit().remove("minZ_Area").apply();
                else         IxsaVio.Options.edit().putInt("minZ_Area", area).apply();
                if (aw == 8) IxsaVio.Options.edit().remove("minZ_AW").apply();
                else       IxsaVio.Options.edit().putInt("minZ_AW", aw).apply();
                if (ap == 7) IxsaVio.Options.edit().remove("minZ_AP").apply();
                else       IxsaVio.Options.edit().putInt("minZ_AP", ap).apply();
                if (rwe == 12) IxsaVio.Options.edit().remove("minZ_RWE").apply();
                else       IxsaVio.Options.edit().putInt("minZ_RWE", rwe).apply();
                if (rou == 9) IxsaVio.Options.edit().remove("minZ_Route").apply();
                else       IxsaVio.Options.edit().putInt("minZ_Route", rou).apply();
                if (ppm == 9) IxsaVio.Options.edit().remove("minZ_PPM_Name").apply();
                else       IxsaVio.Options.edit().putInt("minZ_PPM_Name", ppm).apply();
                if (lbl == 9) IxsaVio.Options.edit().remove("minZ_Label").apply();
                else       IxsaVio.Options.edit().putInt("minZ_Label", lbl).apply();
            }
        })
        .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    // Auto ignores the slider positions and removes all nine keys, so each setting
                    // reads back its default on the next getInt.
                    IxsaVio.Options.edit().remove("minZ_WP").apply();
                    IxsaVio.Options.edit().remove("minZ_OBST").apply();
                    IxsaVio.Options.edit().remove("minZ_Area").apply();
                    IxsaVio.Options.edit().remove("minZ_AW").apply();
                    IxsaVio.Options.edit().remove("minZ_AP").apply();
                    IxsaVio.Options.edit().remove("minZ_RWE").apply();
                    IxsaVio.Options.edit().remove("minZ_Route").apply();
                    IxsaVio.Options.edit().remove("minZ_PPM_Name").apply();
                    IxsaVio.Options.edit().remove("minZ_Label").apply();
                // The dialog closes only after all nine removals have been issued.
                dialog.cancel();
            }
        })
        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog. Slider changes held in the fields are dropped,
                // since nothing writes them.
                dialog.cancel();
            }
        })
        .setCancelable(false).create();
    }

}
