/*
 * Chooses three int codes kept in IxsaVio.Options: GPS_Tablo_D on the first tab (0 to 5), and
 * ILS_D_Field_Value and ILS_D_Field_Ras on the second (0 to 2 each). onCreateDialog builds the two
 * tabs and maps each stored code to one radio button, and the Save listener maps the checked
 * buttons back to codes. A code equal to the reader's default is saved by removing its key. After
 * saving, a gps_Map host has its map view redrawn; Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Tablo_D extends DialogFragment {

   TabHost tabHost;
   RadioButton rb_D_ob, rb_Dx_os, rb_Dx_pr, rb_Dr_pr, rb_D_tar, rb_D_kpm;
   RadioButton rb_ILS_Value_Rad, rb_ILS_Value_Prod, rb_ILS_Value_R;
   RadioButton rb_ILS_Ras_Rad, rb_ILS_Ras_Prod, rb_ILS_Ras_R;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {

      View view = getActivity().getLayoutInflater()
         .inflate(R.layout.dialog_tablo_d, new LinearLayout(getActivity()), false);

      tabHost = (TabHost) view.findViewById(R.id.tabHost);
      // setup() must run before addTab when the TabHost is obtained with findViewById rather than
      // hosted by a TabActivity; without it, adding tabs fails.
      tabHost.setup();

      TabHost.TabSpec tabSpec;

      // Each tab shows a section that already exists in the inflated layout, picked by id, under a
      // localized title.
      tabSpec = tabHost.newTabSpec("tab1");
      tabSpec.setIndicator(getString(R.string.GPS_Route));
      tabSpec.setContent(R.id.tab_Route);
      tabHost.addTab(tabSpec);

      tabSpec = tabHost.newTabSpec("tab2");
      tabSpec.setIndicator(getString(R.string.st_Zax));
      tabSpec.setContent(R.id.tab_ILS);
      tabHost.addTab(tabSpec);

      rb_D_ob = (RadioButton) view.findViewById(R.id.rb_D_ob);
      rb_Dx_os = (RadioButton) view.findViewById(R.id.rb_Dx_os);
      rb_Dx_pr = (RadioButton) view.findViewById(R.id.rb_Dx_pr);
      rb_Dr_pr = (RadioButton) view.findViewById(R.id.rb_Dr_pr);
      rb_D_tar = (RadioButton) view.findViewById(R.id.rb_D_tar);
      rb_D_kpm = (RadioButton) view.findViewById(R.id.rb_D_kpm);

      rb_ILS_Value_Rad = (RadioButton) view.findViewById(R.id.rb_ILS_Value_Rad);
      rb_ILS_Value_Prod = (RadioButton) view.findViewById(R.id.rb_ILS_Value_Prod);
      rb_ILS_Value_R = (RadioButton) view.findViewById(R.id.rb_ILS_Value_R);

      rb_ILS_Ras_Rad = (RadioButton) view.findViewById(R.id.rb_ILS_Ras_Rad);
      rb_ILS_Ras_Prod = (RadioButton) view.findViewById(R.id.rb_ILS_Ras_Prod);
      rb_ILS_Ras_R = (RadioButton) view.findViewById(R.id.rb_ILS_Ras_R);

      int D_Field = IxsaVio.Options.getInt("GPS_Tablo_D", 0);
      // Codes 0 to 5 each check one button, in order; any other stored value leaves every button
      // in this group unchecked.
      switch (D_Field) {
         case 0:
            rb_D_ob.setChecked(true);
            break;
         case 1:
            rb_Dx_os.setChecked(true);
            break;
         case 2:
            rb_Dx_pr.setChecked(true);
            break;
         case 3:
            rb_Dr_pr.setChecked(true);
            break;
         case 4:
            rb_D_tar.setChecked(true);
            break;
         case 5:
            rb_D_kpm.setChecked(true);
            break;
      }

      int ILS_D_Field_Value = IxsaVio.Options.getInt("ILS_D_Field_Value", 0);
      switch (ILS_D_Field_Value) {
         case 0:
            rb_ILS_Value_Rad.setChecked(true);
            break;
         case 1:
            rb_ILS_Value_Prod.setChecked(true);
            break;
         case 2:
            rb_ILS_Value_R.setChecked(true);
            break;
      }

      // This code defaults to 1, not 0, so below the middle button removes the key while the first
      // button writes 0 explicitly.
      int ILS_D_Field_Ras = IxsaVio.Options.getInt("ILS_D_Field_Ras", 1);
      switch (ILS_D_Field_Ras) {
         case 0:
            rb_ILS_Ras_Rad.setChecked(true);
            break;
         case 1:
            rb_ILS_Ras_Prod.setChecked(true);
            break;
         case 2:
            rb_ILS_Ras_R.setChecked(true);
            break;
      }

      return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_opt_GPS_Tablo_D)
         .setView(view)
         .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            public void onClick(DialogInterface dialog, int id) {

               // Only a checked button writes anything, and code 0 is saved by deleting the key
               // because 0 is the reader's default. If none is checked, as after an out-of-range
               // stored code, the old value is left as it was.
               if (rb_D_ob.isChecked()) IxsaVio.Options.edit().remove("GPS_Tablo_D").apply();
               if (rb_Dx_os.isChecked()) IxsaVio.Options.edit().putInt("GPS_Tablo_D", 1).apply();
               if (rb_Dx_pr.isChecked()) IxsaVio.Options.edit().putInt("GPS_Tablo_D", 2).apply();
               if (rb_Dr_pr.isChecked()) IxsaVio.Options.edit().putInt("GPS_Tablo_D", 3).apply();
               if (rb_D_tar.isChecked()) IxsaVio.Options.edit().putInt("GPS_Tablo_D", 4).apply();
               if (rb_D_kpm.isChecked()) IxsaVio.Options.edit().putInt("GPS_Tablo_D", 5).apply();

               if (rb_ILS_Value_Rad.isChecked()) IxsaVio.Options.edit().remove("ILS_D_Field_Value").apply();
               if (rb_ILS_Value_Prod.isChecked()) IxsaVio.Options.edit().putInt("ILS_D_Field_Value", 1).apply();
               if (rb_ILS_Value_R.isChecked()) IxsaVio.Options.edit().putInt("ILS_D_Field_Value", 2).apply();

               if (rb_ILS_Ras_Rad.isChecked()) IxsaVio.Options.edit().putInt("ILS_D_Field_Ras", 0).apply();
               if (rb_ILS_Ras_Prod.isChecked()) IxsaVio.Options.edit().remove("ILS_D_Field_Ras").apply();
               if (rb_ILS_Ras_R.isChecked()) IxsaVio.Options.edit().putInt("ILS_D_Field_Ras", 2).apply();

               // The class comparison uses equals, so only a host whose class is exactly gps_Map
               // is redrawn; subclasses are not matched.
               if (getActivity().getClass().equals(gps_Map.class)) {
                  ((gps_Map) getActivity()).mapView.invalidate();
               }
            }
         })

         .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               // Dismisses without writing, leaving all three codes unchanged.
               dialog.dismiss();
            }
         }).setCancelable(false).create();
   }
}
