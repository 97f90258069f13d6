/*
 * Lets the user tick any of the option file names held in a static array and sends the ticked
 * files to another app through the system share chooser. initLoad stores the names, and
 * onCreateDialog builds a matching boolean array for the ticks. The positive button turns the
 * ticked names into file URIs and picks a single-item or multi-item send intent.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Multi-choice dialog that shares option files from IxsaVio.pathIxsaVio. initLoad must be called
 * before showing it, or saNames is null and onCreateDialog throws.
 */
public class frag_Dialog_Share_Opt extends DialogFragment {
    boolean[] bo_Checked;
    /**
     * The array is static, so every instance shares it and it outlives the fragment; a later
     * initLoad replaces the list for any dialog built afterwards.
     */
    static String[] saNames;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh array per onCreateDialog means a recreated dialog starts with nothing ticked.
        // Its length must match saNames, because the listener indexes it by list position.
        bo_Checked = new boolean[saNames.length];
        Arrays.fill(bo_Checked, false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_pr_Genegal_Load_Opt)
                .setMultiChoiceItems(saNames, bo_Checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                // which is the position in saNames, so the same index later
                                // selects the file name to share.
                                bo_Checked[which] = isChecked; // сохраняем данные о выбранном элементе
                            }
                        }
                )
                .setPositiveButton(R.string.st_Share,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // отправляем выбранное
                                ArrayList<Uri> uris = new ArrayList<>();
                                // The path is built by plain concatenation, so pathIxsaVio must
                                // end with a separator for file names such as "a.xml" to resolve.
                                for (int i = 0; i < saNames.length; i++) {
                                    if (bo_Checked[i])
                                        uris.add(Uri.parse("file://" + IxsaVio.pathIxsaVio + saNames[i]));
                                }
                                // When nothing is ticked, only a red toast appears and no intent
                                // is sent.
                                if (uris.size() < 1) { // не было выбрано ничего
                                    myToast.make_Red(getActivity(), R.string.st_Not_Select, Toast.LENGTH_LONG).show();
                                } else {
                                    // Share
                                    Intent share;
                                    // A single file goes with ACTION_SEND as one stream extra. Two
                                    // or more need ACTION_SEND_MULTIPLE with a parcelable list
                                    // under the same extra key.
                                    if (uris.size() == 1) {
                                        share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                                    } else {
                                        share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                    }
                                    // The MIME type is text/plain for every file, whatever its
                                    // extension.
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - Options files");
                                    // The chooser lets the user pick the receiving app each time
                                    // instead of falling back to a default handler.
                                    startActivity(Intent.createChooser(share, getString(R.string.st_Share)));
                                }
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create();
    }

    /**
     * The field keeps the caller's array itself, so later changes the caller makes to that array
     * show up in the dialog.
     */
    public static void initLoad(String[] names) {
        saNames = names;
    }
}
