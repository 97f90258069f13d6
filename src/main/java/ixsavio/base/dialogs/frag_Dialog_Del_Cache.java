package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Confirmation dialog that deletes the cached weather folder under IxsaVio.pathIxsaVio, then
 * recreates the app folders.
 */
public class frag_Dialog_Del_Cache extends DialogFragment {

  @Override
  @SuppressWarnings("all")
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    return new AlertDialog.Builder(getActivity())
      // заголовок
      .setTitle(R.string.dialog_Tl_Opt_Del_Weather_Cache)
      // иконка
      .setIcon(android.R.drawable.ic_delete)
      .setMessage(R.string.opt_Del_Pog_Cache)

      // кнопка "Удалить"
      .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // The path is plain concatenation, so pathIxsaVio must already end with a separator for
          // this to name the Weather folder.
          Files.deleteDirOrFile(new File(IxsaVio.pathIxsaVio + "Weather"));
          // Runs after the delete so the folder layout exists again before anything writes to it.
          Files.checkFolder(); // создаем папки если надо
          myToast.make_Green(getActivity(), R.string.opt_Pog_Cache_Deleted, Toast.LENGTH_SHORT).show();
        }
      })

      // кнопка "Отмена"
      .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.cancel();
        }
      })

      // создаём
      .create();
  }
}
