/*
 * Edits three map link strings and an auto flag held in the Options preferences. The form is
 * filled from stored values, with an empty string where nothing is stored. Save always records the
 * flag, and only when it is on does it store the three links and replace the matching static tile
 * sources in MapSources.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import org.osmdroid.tileprovider.tilesource.MapSources;
import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;

import ixsavio.base.R;

import static ixsavio.base.IxsaVio.Options;

public class frag_Dialog_Link_Maps extends DialogFragment {
    Switch sw_Auto;
    EditText et_Hi, et_Lo, et_VFR;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated against a throwaway ScrollView with attachToRoot false, so it can be set as the
        // dialog's content.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_link_maps, new ScrollView(getActivity()), false);

        sw_Auto = view.findViewById(R.id.sw_Auto);
        // Sets the switch to the stored flag, false when the key is absent.
        if (Options.getBoolean("link_Maps_Auto", false)) sw_Auto.setChecked(true);
        else sw_Auto.setChecked(false);

        et_Hi = view.findViewById(R.id.et_Hi);
        et_Hi.setText(Options.getString("link_Hi", ""));
        et_Lo = view.findViewById(R.id.et_Lo);
        et_Lo.setText(Options.getString("link_Lo", ""));
        et_VFR = view.findViewById(R.id.et_VFR);
        et_VFR.setText(Options.getString("link_VFR", ""));

        return new AlertDialog.Builder(getActivity())
                .setTitle("").setView(view)
                .setPositiveButton(R.string.st_Save, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag is written on every Save, whatever its state.
                        Options.edit().putBoolean("link_Maps_Auto", sw_Auto.isChecked()).apply();
                        // With the switch off, edits to the three links are neither stored nor
                        // applied.
                        if (sw_Auto.isChecked()) {
                            Options.edit().putString("link_Hi", et_Hi.getText().toString()).apply();
                            // Rebuilds this tile source from the fixed name, numbers and ".jpg"
                            // shown here, with the typed text as its link, so the change takes
                            // effect in the running process as well as in the stored preferences.
                            MapSources.SkyVector_Hi = new XYTileSourceSkyVector("SkyVector_Hi", 1, 11,
                                    256, ".jpg", et_Hi.getText().toString());
                            Options.edit().putString("link_Lo", et_Lo.getText().toString()).apply();
                            MapSources.SkyVector_Lo = new XYTileSourceSkyVector("SkyVector_Lo", 1, 12,
                                    256, ".jpg", et_Lo.getText().toString());
                            Options.edit().putString("link_VFR", et_VFR.getText().toString()).apply();
                            MapSources.SkyVector_VFR = new XYTileSourceSkyVector("SkyVector_VFR", 1, 12,
                                    256, ".jpg", et_VFR.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without writing anything.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
