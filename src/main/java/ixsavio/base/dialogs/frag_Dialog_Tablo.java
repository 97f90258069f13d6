/*
 * Loads the panel layout options from IxsaVio.Options into the dialog's widgets when the dialog is
 * built, and writes them back only when OK is pressed. The widget references are kept in fields so
 * that the OK listener can read the edited state after onCreateDialog has returned. Each option is
 * stored only when it differs from the default its reader uses; otherwise its key is removed, so a
 * missing key and the default mean the same thing. OK then recreates the host activity, Auto
 * deletes every key this dialog manages, and Cancel discards the edits.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Settings dialog for the GPS readout panel layout: landscape side and mirroring, bold headers and
 * values, font sizes and cell spacing, all kept in IxsaVio.Options.
 */
public class frag_Dialog_Tablo extends DialogFragment {


   RadioButton rb_land_Left, rb_land_Right;
   Switch sw_Land_Zerkalo, sw_Port_Zag_Bold, sw_Port_Val_Bold, sw_Land_Zag_Bold, sw_Land_Val_Bold;
   EditText et_port_Zag, et_port_Val, et_land_Zag, et_land_Val, et_H_Space, et_V_Space;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {

      // The temporary ScrollView only supplies layout parameters for the root; with attachToRoot
      // false the inflated view is not added to it and is handed to the builder instead.
      View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tablo_ind, new ScrollView(getActivity()), false);

      sw_Port_Zag_Bold = (Switch) view.findViewById(R.id.sw_Port_Zag_Bold);
      sw_Port_Zag_Bold.setChecked(IxsaVio.Options.getBoolean("tablo_Port_Zag_Bold", false));
      sw_Port_Val_Bold = (Switch) view.findViewById(R.id.sw_Port_Val_Bold);
      sw_Port_Val_Bold.setChecked(IxsaVio.Options.getBoolean("tablo_Port_Val_Bold", false));
      sw_Land_Zag_Bold = (Switch) view.findViewById(R.id.sw_Land_Zag_Bold);
      sw_Land_Zag_Bold.setChecked(IxsaVio.Options.getBoolean("tablo_Land_Zag_Bold", false));
      sw_Land_Val_Bold = (Switch) view.findViewById(R.id.sw_Land_Val_Bold);
      sw_Land_Val_Bold.setChecked(IxsaVio.Options.getBoolean("tablo_Land_Val_Bold", false));
      sw_Land_Zerkalo = (Switch) view.findViewById(R.id.sw_Land_Zerkalo);
      // Unlike the other switches this one defaults to on, so its save logic further down is
      // inverted.
      sw_Land_Zerkalo.setChecked(IxsaVio.Options.getBoolean("land_Right_Zerkalo", true));
      rb_land_Left = (RadioButton) view.findViewById(R.id.rb_land_Left);
      rb_land_Right = (RadioButton) view.findViewById(R.id.rb_land_Right);

      // Exactly one of the pair ends up checked; a missing key selects the left side.
      if (IxsaVio.Options.getBoolean("land_tablo_Right", false)) rb_land_Right.setChecked(true);
      else rb_land_Left.setChecked(true);

      et_port_Zag = (EditText) view.findViewById(R.id.et_port_Zag);
      et_port_Val = (EditText) view.findViewById(R.id.et_port_Val);
      et_land_Zag = (EditText) view.findViewById(R.id.et_land_Zag);
      et_land_Val = (EditText) view.findViewById(R.id.et_land_Val);
      et_H_Space = (EditText) view.findViewById(R.id.et_H_Space);
      et_V_Space = (EditText) view.findViewById(R.id.et_V_Space);

      // Font sizes show 0 when unset, and the save step turns 0 back into a removed key rather
      // than a stored size.
      et_port_Zag.setText(String.valueOf(IxsaVio.Options.getInt("Tablo_Port_Font_Zag", 0)));
      et_port_Val.setText(String.valueOf(IxsaVio.Options.getInt("Tablo_Port_Font_Val", 0)));
      et_land_Zag.setText(String.valueOf(IxsaVio.Options.getInt("Tablo_Land_Font_Zag", 0)));
      et_land_Val.setText(String.valueOf(IxsaVio.Options.getInt("Tablo_Land_Font_Val", 0)));
      // Spacing defaults to 2 here; because saving removes any value below 1, entering 0 and
      // pressing OK shows 2 again the next time the dialog opens.
      et_H_Space.setText(String.valueOf(IxsaVio.Options.getInt("gv_GPS_H_Space", 2)));
      et_V_Space.setText(String.valueOf(IxsaVio.Options.getInt("gv_GPS_V_Space", 2)));

      // Built non-cancelable, so a back press or an outside touch cannot close it; the user must
      // pick one of the three buttons.
      return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_opt_GPS_Tablo_Cells)
         .setView(view)
         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

               // Options that default to false are written only as true; an unchecked box removes
               // the key, which reads back as the same false.
               if (rb_land_Right.isChecked()) IxsaVio.Options.edit().putBoolean("land_tablo_Right", true).apply();
               else IxsaVio.Options.edit().remove("land_tablo_Right").apply();

               if (sw_Port_Zag_Bold.isChecked()) IxsaVio.Options.edit().putBoolean("tablo_Port_Zag_Bold", true).apply();
               else IxsaVio.Options.edit().remove("tablo_Port_Zag_Bold").apply();
               if (sw_Port_Val_Bold.isChecked()) IxsaVio.Options.edit().putBoolean("tablo_Port_Val_Bold", true).apply();
               else IxsaVio.Options.edit().remove("tablo_Port_Val_Bold").apply();
               if (sw_Land_Zag_Bold.isChecked()) IxsaVio.Options.edit().putBoolean("tablo_Land_Zag_Bold", true).apply();
               else IxsaVio.Options.edit().remove("tablo_Land_Zag_Bold").apply();
               if (sw_Land_Val_Bold.isChecked()) IxsaVio.Options.edit().putBoolean("tablo_Land_Val_Bold", true).apply();
               else IxsaVio.Options.edit().remove("tablo_Land_Val_Bold").apply();

               // Here the rule is reversed: a checked switch removes the key because its reader
               // defaults to true, and only an unchecked one is stored, as false.
               if (!sw_Land_Zerkalo.isChecked())
                  IxsaVio.Options.edit().putBoolean("land_Right_Zerkalo", false).apply();
               else IxsaVio.Options.edit().remove("land_Right_Zerkalo").apply();

               // An empty field counts as 0; anything below 1 removes the key instead of storing a
               // non-positive size. Text that is not a valid int, such as one too large for int,
               // also counts as 0.
               int tmp = parseSize(et_port_Zag);
               if (tmp < 1) IxsaVio.Options.edit().remove("Tablo_Port_Font_Zag").apply();
               else IxsaVio.Options.edit().putInt("Tablo_Port_Font_Zag", tmp).apply();

               tmp = parseSize(et_port_Val);
               if (tmp < 1) IxsaVio.Options.edit().remove("Tablo_Port_Font_Val").apply();
               else IxsaVio.Options.edit().putInt("Tablo_Port_Font_Val", tmp).apply();

               tmp = parseSize(et_land_Zag);
               if (tmp < 1) IxsaVio.Options.edit().remove("Tablo_Land_Font_Zag").apply();
               else IxsaVio.Options.edit().putInt("Tablo_Land_Font_Zag", tmp).apply();

               tmp = parseSize(et_land_Val);
               if (tmp < 1) IxsaVio.Options.edit().remove("Tablo_Land_Font_Val").apply();
               else IxsaVio.Options.edit().putInt("Tablo_Land_Font_Val", tmp).apply();

               tmp = parseSize(et_H_Space);
               if (tmp < 1) IxsaVio.Options.edit().remove("gv_GPS_H_Space").apply();
               else IxsaVio.Options.edit().putInt("gv_GPS_H_Space", tmp).apply();

               tmp = parseSize(et_V_Space);
               if (tmp < 1) IxsaVio.Options.edit().remove("gv_GPS_V_Space").apply();
               else IxsaVio.Options.edit().putInt("gv_GPS_V_Space", tmp).apply();

               // Each apply() above has already updated the in-memory preferences, so recreating
               // the activity after closing rebuilds it with the new values.
               dialog.cancel();
               getActivity().recreate();
            }
         })
         .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

               // Removes the same twelve keys the OK button manages, returning each setting to its
               // reader's default; whatever is currently typed or checked is ignored.
               IxsaVio.Options.edit().remove("land_tablo_Right").apply();
               IxsaVio.Options.edit().remove("land_Right_Zerkalo").apply();
               IxsaVio.Options.edit().remove("tablo_Port_Zag_Bold").apply();
               IxsaVio.Options.edit().remove("tablo_Port_Val_Bold").apply();
               IxsaVio.Options.edit().remove("tablo_Land_Zag_Bold").apply();
               IxsaVio.Options.edit().remove("tablo_Land_Val_Bold").apply();
               IxsaVio.Options.edit().remove("Tablo_Port_Font_Zag").apply();
               IxsaVio.Options.edit().remove("Tablo_Port_Font_Val").apply();
               IxsaVio.Options.edit().remove("Tablo_Land_Font_Zag").apply();
               IxsaVio.Options.edit().remove("Tablo_Land_Font_Val").apply();
               IxsaVio.Options.edit().remove("gv_GPS_H_Space").apply();
               IxsaVio.Options.edit().remove("gv_GPS_V_Space").apply();
               // не перересовываем активность

               dialog.cancel();
            }
         })
         .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               // Nothing is written, so the stored options stay as they were when the dialog
               // opened.
               dialog.cancel();
            }
         })
         .setCancelable(false).create();

   }

   /**
    * Turns a field's text into an int for the OK handler. A negative entry such as -5 comes
    * through unchanged, and the caller's below-1 check then drops it just like 0.
    */
   private static int parseSize(EditText et) {
      try {
         // The length check returns 0 for an empty field without attempting a parse.
         return et.getText().length() < 1 ? 0 : Integer.parseInt(et.getText().toString());
      } catch (NumberFormatException e) {
         return 0;
      }
   }
}
