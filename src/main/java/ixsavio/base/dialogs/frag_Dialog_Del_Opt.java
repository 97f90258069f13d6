/*
 * Lets the user delete entries from the IxsaVio.Options store in two ways. The autocomplete field
 * lists every stored key, and its clear button removes the single key currently typed, but only
 * once a suggestion has been picked. The Delete button instead acts on the checked radio button:
 * keys containing "color", all other keys, or the whole store. It then reports how many entries
 * were removed.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_Del_Opt extends DialogFragment {

  /**
   * Position of the last picked suggestion, or -1 when none. It only gates the clear button and is
   * never used to look up the key.
   */
  int pos_item = -1;
  RadioButton rb_Col, rb_Opt, rb_All_Opt;
  AutoCompleteTextView actv;
  ArrayAdapter<String> adapter;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_del_opt, new LinearLayout(getActivity()), false);

    rb_Col = (RadioButton) v.findViewById(R.id.rb_Col);
    rb_Col.setChecked(true);
    rb_Opt = (RadioButton) v.findViewById(R.id.rb_Opt);
    rb_All_Opt = (RadioButton) v.findViewById(R.id.rb_All_Opt);

    // AutoCompleteTextView
    adapter = new ArrayAdapter<String>
      (getActivity(), android.R.layout.simple_spinner_dropdown_item);
    // заполняем ключами
    for (Map.Entry entry : IxsaVio.Options.getAll().entrySet()) {
      adapter.add((String) entry.getKey());
    }
    actv = (AutoCompleteTextView) v.findViewById(R.id.actv);
    actv.setAdapter(adapter);
    actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        // Set only by picking from the dropdown, so typing a key by hand leaves the clear button
        // inactive.
        pos_item = p;
      }
    });

    // кнопка очистки опции по ее ключу
    ((Button) v.findViewById(R.id.bt_Clear)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The removed key is the field's current text, not the picked item, so text edited after
        // picking is what gets removed.
        if (pos_item < 0) return;
        // удяляем опцию
        IxsaVio.Options.edit().remove(actv.getText().toString()).apply();
        // сообщаем
        myToast.make_Red(getActivity(), getString(R.string.st_Route_Del) + " " + actv
          .getText().toString(), Toast.LENGTH_SHORT).show();
        // Reset so that each further removal needs a fresh pick.
        pos_item = -1;
        // исключаем опцию из адаптера
        adapter.remove(actv.getText().toString());
        adapter.notifyDataSetChanged();
        // Cleared last because the calls above still read the key from this text.
        actv.getText().clear();
      }
    });

    return new AlertDialog.Builder(getActivity())
      // заголовок
      .setTitle(R.string.tl_General_Del_Opt)
      // разметка
      .setView(v)
      // иконка
      .setIcon(android.R.drawable.ic_menu_delete)

      // кнопка "Удалить"
      .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

          int del_count = 0;

          // опции цветов
          if (rb_Col.isChecked()) {
            for (Map.Entry entry : IxsaVio.Options.getAll().entrySet()) {
              // A case-sensitive substring test: "color_Ele_Sign_1" counts as a colour option,
              // while "Ele_Maps_Step" does not.
              if (((String) entry.getKey()).contains("color")) {
                // удяляем опцию
                IxsaVio.Options.edit().remove((String) entry.getKey()).apply();
                del_count++;
              }
            }
          }

          // остальные опции
          if (rb_Opt.isChecked()) {
            for (Map.Entry entry : IxsaVio.Options.getAll().entrySet()) {
              // The exact complement of the colour test above, so together the two branches cover
              // every key.
              if (!((String) entry.getKey()).contains("color")) {
                // удяляем опцию
                IxsaVio.Options.edit().remove((String) entry.getKey()).apply();
                del_count++;
              }
            }
          }

          //все опции
          if (rb_All_Opt.isChecked()) {
            // Counted before clear, since afterwards the store would report zero entries.
            del_count = IxsaVio.Options.getAll().size();
            IxsaVio.Options.edit().clear().apply();
          }

          // The count is 0 when no key matched, and the toast is still shown.
          myToast.make_Red(getActivity(), getString(R.string.st_Route_Del) + " " + del_count + " "
            + getString(R.string.st_Records), Toast.LENGTH_SHORT).show();
        }
      })

      // кнопка "Отмена"
      .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.dismiss();
        }
      })

      .setCancelable(false)
      // создаём
      .create();
  }

}
