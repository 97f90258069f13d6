/*
 * Edits the elevation-map settings kept in IxsaVio.Options: an on/off switch, a step chosen by
 * spinner position, three height values and three ARGB colours. Heights are stored under the
 * Ele_Sign_N_dH keys. When shown, they pass through F.toH with "m" before F.getH(...), and when
 * saved, with "m" after it. Colours are held in fields while the dialog is open, and the swatch
 * and label of each slot both open a ColorPickerDialog through onClick, which updates the field
 * and the display. Save writes every value, Reset removes every key so the built-in defaults
 * return on the next opening, and Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Serves as the click listener for all six colour views; see onClick.
 */
public class frag_Dialog_Ele_Maps extends DialogFragment implements View.OnClickListener {

  TextView tv_color_1, tv_color_2, tv_color_3;
  TextView tv_Sign_1, tv_Sign_2, tv_Sign_3;
  EditText et_Sign_1, et_Sign_2, et_Sign_3;
  Button bt_color_1, bt_color_2, bt_color_3;
  /**
   * Working colours for the three slots; they reach the store only when Save is pressed.
   */
  int color_1, color_2, color_3;
  Switch sw_Visual;
  Spinner sp_Step;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_convert_ele_maps, new ScrollView(getActivity()), false);

    // Each built-in default is computed first and then used as the fallback when the key is
    // absent; for example, argb(32, 0, 0, 255) is 0x200000FF.
    color_1 = Color.argb(32, 0, 0, 255);
    color_1 = IxsaVio.Options.getInt("color_Ele_Sign_1", color_1);
    color_2 = Color.argb(96, 255, 128, 0);
    color_2 = IxsaVio.Options.getInt("color_Ele_Sign_2", color_2);
    color_3 = Color.argb(96, 255, 0, 64);
    color_3 = IxsaVio.Options.getInt("color_Ele_Sign_3", color_3);

    tv_color_1 = (TextView) v.findViewById(R.id.tv_color_1);
    tv_color_1.setOnClickListener(this);
    bt_color_1 = (Button) v.findViewById(R.id.bt_color_1);
    bt_color_1.setOnClickListener(this);
    bt_color_1.setBackgroundColor(color_1);
    // Integer.toHexString drops leading zeros, so 0x200000FF shows as " #200000FF", but an alpha
    // below 16, as in 0x0A0000FF, gives only seven digits: " #A0000FF".
    tv_color_1.setText(" #" + Integer.toHexString(color_1).toUpperCase());

    tv_color_2 = (TextView) v.findViewById(R.id.tv_color_2);
    tv_color_2.setOnClickListener(this);
    bt_color_2 = (Button) v.findViewById(R.id.bt_color_2);
    bt_color_2.setOnClickListener(this);
    bt_color_2.setBackgroundColor(color_2);
    tv_color_2.setText(" #" + Integer.toHexString(color_2).toUpperCase());

    tv_color_3 = (TextView) v.findViewById(R.id.tv_color_3);
    tv_color_3.setOnClickListener(this);
    bt_color_3 = (Button) v.findViewById(R.id.bt_color_3);
    bt_color_3.setOnClickListener(this);
    bt_color_3.setBackgroundColor(color_3);
    tv_color_3.setText(" #" + Integer.toHexString(color_3).toUpperCase());

    tv_Sign_1 = (TextView) v.findViewById(R.id.tv_Sign_1);
    tv_Sign_1.setText(getString(R.string.tl_Ele_Sign_1) + ", " + F.getH(getActivity()));
    et_Sign_1 = (EditText) v.findViewById(R.id.et_Sign_1);
    // Math.round of the double gives a long, so the field shows a whole number; the stored
    // defaults are 200, 100 and 0.
    et_Sign_1.setText(String.valueOf(Math.round
      (F.toH(IxsaVio.Options.getFloat("Ele_Sign_1_dH", 200), "m", F.getH(getActivity())))));

    tv_Sign_2 = (TextView) v.findViewById(R.id.tv_Sign_2);
    tv_Sign_2.setText(getString(R.string.tl_Ele_Sign_2) + ", " + F.getH(getActivity()));
    et_Sign_2 = (EditText) v.findViewById(R.id.et_Sign_2);
    et_Sign_2.setText(String.valueOf(Math.round
      (F.toH(IxsaVio.Options.getFloat("Ele_Sign_2_dH", 100), "m", F.getH(getActivity())))));

    tv_Sign_3 = (TextView) v.findViewById(R.id.tv_Sign_3);
    tv_Sign_3.setText(getString(R.string.tl_Ele_Sign_3) + ", " + F.getH(getActivity()));
    et_Sign_3 = (EditText) v.findViewById(R.id.et_Sign_3);
    et_Sign_3.setText(String.valueOf(Math.round
      (F.toH(IxsaVio.Options.getFloat("Ele_Sign_3_dH", 0), "m", F.getH(getActivity())))));

    // включено/выключено
    sw_Visual = (Switch) v.findViewById(R.id.sw_Visual);
    // The switch starts off when the key has never been saved.
    sw_Visual.setChecked(IxsaVio.Options.getBoolean("Ele_Maps_Visual", false));

    // шаг
    sp_Step = (Spinner) v.findViewById(R.id.sp_Step);
    // Both overrides enlarge the text to 22, which TextView.setTextSize takes as scaled pixels.
    ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
      getResources().getStringArray(R.array.opt_Ele_Maps_Step)) {
      @NonNull
      @Override
      public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTextSize(22);
        return v;
      }

      @Override
      public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Built with getView rather than getDropDownView, so dropdown rows also use the
        // simple_spinner_item layout; text1 is the TextView id that this layout carries.
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setTextSize(22);
        return v;
      }
    };
    sp_Step.setAdapter(sp_adapter);
    // The step is stored as the spinner position, not the item text, and defaults to the second
    // entry.
    sp_Step.setSelection(IxsaVio.Options.getInt("Ele_Maps_Step", 1));

    return new AlertDialog.Builder(getActivity())
      // заголовок
      .setTitle(R.string.tl_opt_ele_maps)
      // разметка
      .setView(v)

      // кнопка "Сохранить"
      .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // An empty field, or one such as a lone "-" or ".", takes the default as text; it is then
          // read as the display unit, not metres.
          if (!F.isNum(et_Sign_1.getText())) et_Sign_1.setText("200");
          if (!F.isNum(et_Sign_2.getText())) et_Sign_2.setText("100");
          if (!F.isNum(et_Sign_3.getText())) et_Sign_3.setText("0");
          // вкл/выкл
          IxsaVio.Options.edit().putBoolean("Ele_Maps_Visual", sw_Visual.isChecked()).apply();
          // шаг
          IxsaVio.Options.edit().putInt("Ele_Maps_Step", sp_Step.getSelectedItemPosition()).apply();
          // высоты
          IxsaVio.Options.edit().putFloat("Ele_Sign_1_dH", Math.round(
            (float) F.toH(Double.valueOf(et_Sign_1.getText().toString()), F.getH(getActivity()), "m"))).apply();
          // Each height put rounds with Math.round on a float, which returns an int, so a computed
          // 152.4 is stored as 152.0 and fractions never reach the store.
          IxsaVio.Options.edit().putFloat("Ele_Sign_2_dH", Math.round(
            (float) F.toH(Double.valueOf(et_Sign_2.getText().toString()), F.getH(getActivity()), "m"))).apply();
          IxsaVio.Options.edit().putFloat("Ele_Sign_3_dH", Math.round(
            (float) F.toH(Double.valueOf(et_Sign_3.getText().toString()), F.getH(getActivity()), "m"))).apply();
          // сохраняем цвета
          IxsaVio.Options.edit().putInt("color_Ele_Sign_1", color_1).apply();
          // Colours picked but not saved here are lost on Cancel, since only this button writes
          // them.
          IxsaVio.Options.edit().putInt("color_Ele_Sign_2", color_2).apply();
          IxsaVio.Options.edit().putInt("color_Ele_Sign_3", color_3).apply();
        }
      })

      // кнопка "Сброс"
      .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Removing the keys rather than writing defaults makes the getInt, getFloat and
          // getBoolean fallbacks above apply again. Because pressing an AlertDialog button closes
          // the dialog, the reset values appear only when it is reopened.
          IxsaVio.Options.edit().remove("Ele_Maps_Visual").apply();
          IxsaVio.Options.edit().remove("Ele_Maps_Step").apply();
          IxsaVio.Options.edit().remove("Ele_Sign_1_dH").apply();
          IxsaVio.Options.edit().remove("Ele_Sign_2_dH").apply();
          IxsaVio.Options.edit().remove("Ele_Sign_3_dH").apply();
          IxsaVio.Options.edit().remove("color_Ele_Sign_1").apply();
          IxsaVio.Options.edit().remove("color_Ele_Sign_2").apply();
          IxsaVio.Options.edit().remove("color_Ele_Sign_3").apply();
        }
      })

      // кнопка "Отмена"
      .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
        // Closes without writing anything. Because the dialog is not cancelable, this button, Save
        // and Reset are the only ways out.
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.dismiss();
        }
      })

      .setCancelable(false)
      // создаём
      .create();
  }

  /**
   * The label and swatch of a slot share one case. The picker opens on that slot's current colour
   * with its alpha slider shown, so the alpha byte can be edited too.
   */
  @Override
  public void onClick(View v) {
    ColorPickerDialog colorPicker = null;

    switch (v.getId()) {
      case R.id.tv_color_1:
      case R.id.bt_color_1:
        colorPicker = new ColorPickerDialog(v.getContext(), color_1);
        colorPicker.setAlphaSliderVisible(true);
        colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
          @Override
          public void onColorChanged(int color) {
            // The listener writes back into the field, so a later Save stores the picked value and
            // a second picker for this slot starts from it.
            color_1 = color; // result
            bt_color_1.setBackgroundColor(color_1);
            tv_color_1.setText(" #" + Integer.toHexString(color_1).toUpperCase());
          }
        });
        break;

      case R.id.tv_color_2:
      case R.id.bt_color_2:
        colorPicker = new ColorPickerDialog(v.getContext(), color_2);
        colorPicker.setAlphaSliderVisible(true);
        colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
          @Override
          public void onColorChanged(int color) {
            color_2 = color; // result
            bt_color_2.setBackgroundColor(color_2);
            tv_color_2.setText(" #" + Integer.toHexString(color_2).toUpperCase());
          }
        });
        break;

      case R.id.tv_color_3:
      case R.id.bt_color_3:
        colorPicker = new ColorPickerDialog(v.getContext(), color_3);
        colorPicker.setAlphaSliderVisible(true);
        colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
          @Override
          public void onColorChanged(int color) {
            color_3 = color; // result
            bt_color_3.setBackgroundColor(color_3);
            tv_color_3.setText(" #" + Integer.toHexString(color_3).toUpperCase());
          }
        });
        break;
    }

    // colorPicker stays null for any view id not listed, so nothing opens then.
    if (colorPicker != null) colorPicker.show();

  }
}
