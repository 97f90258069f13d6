/*
 * Builds the route profile dialog for the active route, routes.get(N_rou_Active). A button opens
 * the Sput activity in offline mode with a PNG path derived from the route file. The two number
 * fields are prefilled from the stored Prof_dH option and from the route's summed segment lengths.
 * Pressing OK recomputes the route, names it if it has no name, saves dH, and hands dX, dH and
 * both switch states in a Bundle to frag_Dialog_Load_DB, whose static init must run before show.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.pog.Sput;

import static ixsavio.base.IxsaVio.Options;
import static ixsavio.base.IxsaVio.pathIxsaVio;
import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Prof_Fly extends DialogFragment {
  Switch sw_PNG, sw_CSV;
  EditText et_dH, et_dX;
  Button bt_PNG;
  /**
   * Hyphens separate the time fields, so a file name generated from this pattern contains no
   * colons.
   */
  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.getDefault());

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_prof_fly, new LinearLayout(getActivity()), false);
    bt_PNG = v.findViewById(R.id.bt_PNG);
    bt_PNG.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), Sput.class);
        // The image path is the route's path with the extension swapped, so it sits beside
        // the route file.
        intent.putExtra("fName", routes.get(N_rou_Active).name.replaceAll("\\.[^./]*$", ".png"));
        intent.putExtra("URL", "");
        intent.putExtra("Start", "");
        intent.putExtra("End", "");
        intent.putExtra("Begin", "");
        intent.putExtra("offLine", true);
        // Title is the file name alone: the text after the last separator, or the whole name when
        // there is none, because lastIndexOf then returns -1.
        intent.putExtra("Title", routes.get(N_rou_Active).name.substring(routes.get(N_rou_Active).name.lastIndexOf(File.separator) + 1));
        startActivity(intent);
      }
    });
    sw_PNG = v.findViewById(R.id.sw_Prof_PNG);
    sw_CSV = v.findViewById(R.id.sw_Prof_CSV);
    et_dH = v.findViewById(R.id.et_dH);
    et_dH.setText(Options.getString("Prof_dH", "1000"));
    int dX = 0;
    // Sums S over every point except the last; with fewer than two points the loop body never runs
    // and dX stays 0.
    for (int i = 0; i < routes.get(N_rou_Active).ppms.size() - 1; i++) {
      dX += routes.get(N_rou_Active).ppms.get(i).S;
    }
    et_dX = v.findViewById(R.id.et_Freq);
    // Integer division, so a total of 20000 prefills 5 and any total under 4000 prefills 0.
    et_dX.setText(String.valueOf(dX / 4000));

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.GPS_Route_Prof)
        .setView(v)
        .setPositiveButton(android.R.string.ok, new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Recomputes the route before its name and figures are used for the profile.
            routes.get(N_rou_Active).set_LZP(getActivity());
            // A route with no name gets a .gpx path under Routes built from the current time.
            if (routes.get(N_rou_Active).name.length() < 1)
              routes.get(N_rou_Active).name = pathIxsaVio + "Routes/r-" + df.format(Calendar.getInstance().getTimeInMillis()) + ".gpx";
            // Empty fields become "0" so the parseInt calls below always receive some text.
            if (et_dH.getText().length() < 1) et_dH.setText("0");
            if (et_dX.getText().length() < 1) et_dX.setText("0");

            Options.edit().putString("Prof_dH", et_dH.getText().toString()).apply();

            Bundle bundle = new Bundle();
            bundle.putInt("id", 7);
            bundle.putInt("dX", Integer.parseInt(et_dX.getText().toString()));
            bundle.putInt("dH", Integer.parseInt(et_dH.getText().toString()));
            bundle.putBoolean("bo_PNG", sw_PNG.isChecked());
            bundle.putBoolean("bo_CSV", sw_CSV.isChecked());

            // The parameters reach frag_Dialog_Load_DB through its static init, so init has to
            // precede show.
            frag_Dialog_Load_DB.init(bundle);
            new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
          }
        })
        .setNegativeButton(R.string.st_Cancel, new OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setCancelable(false)
        .create();
  }

}
