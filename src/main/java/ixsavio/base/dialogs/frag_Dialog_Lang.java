/*
 * Shows the language choices from the Lang array as a list dialog and stores the pick in the
 * Options preferences. Tapping an entry saves the choice, applies it through IxsaVio.setLang and
 * closes the host activity, while Cancel only dismisses the dialog.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

import static ixsavio.base.IxsaVio.Options;

public class frag_Dialog_Lang extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_lpLang)
                .setItems(getResources().getStringArray(R.array.Lang), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 removes the key so no language is stored; every other index
                        // stores "en", so all entries after the first act the same.
                        switch (which) {
                            case 0:
                                Options.edit().remove("Lang").apply();
                                break;
                            default:
                                Options.edit().putString("Lang", "en").apply();
                                break;
                        }
                        // Applies the new setting to the host activity, then finishes it.
                        IxsaVio.setLang(getActivity());
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();
    }
}
