/*
 * Shows a single-choice list from opt_mode_gvGPG and saves the chosen index as a panel mode. The
 * key is the host's st_ind plus "mode_gvGPS", so each st_ind value keeps its own mode, and index 7
 * is preselected when nothing is stored. The host must be an ind_Panel, because both reading and
 * saving cast getActivity() to it.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;

public class frag_Dialog_Tablo_Num_Cells extends DialogFragment {
   /**
    * Holds the highlighted index between clicks; it is written to the preferences only on Save.
    */
   int num_mode;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {

      num_mode = IxsaVio.Options.getInt((((ind_Panel) getActivity()).st_ind) + "mode_gvGPS", 7);

      return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_opt_GPS_Tablo_Num_Cells)
         .setSingleChoiceItems(R.array.opt_mode_gvGPG, num_mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

               // пишем выбранное
               num_mode = which;
            }
         })
         .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

               // Writes the last clicked index, or the preselected one if the list was never
               // touched, then has the host apply it through setInd_Panel.
               IxsaVio.Options
                  .edit()
                  .putInt((((ind_Panel) getActivity()).st_ind) + "mode_gvGPS", num_mode)
                  .apply();
               ((ind_Panel) getActivity()).setInd_Panel();
            }
         })
         .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
            }
         })
         .setCancelable(false).create();
   }
}
