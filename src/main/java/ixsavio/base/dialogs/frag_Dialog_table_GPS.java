/*
 * Manages the magvar.pnt file under IxsaVio.pathIxsaVio: it shows an estimated size for each step
 * choice, deletes the file, or passes the chosen step to frag_Dialog_Load_DB to create it. On
 * Close it saves the check_file_dM flag. When the host activity is gps_Map, Close also reopens the
 * file and loads its first byte into that activity's step_dm, so raf_dm and step_dm match the file
 * as it stands when the dialog closes.
 */
package ixsavio.base.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_table_GPS extends DialogFragment {

    Switch sw_dM;
    TextView tv_Info;
    Spinner sp_dM;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_table_gps, new LinearLayout(getActivity()), false);

        tv_Info=v.findViewById(R.id.tv_Info);
        sw_dM=v.findViewById(R.id.sw_dM);
        sw_dM.setChecked(IxsaVio.Options.getBoolean("check_file_dM",false));

        sp_dM=v.findViewById(R.id.sp_dM);

        // Both the closed view and the drop-down rows set text size 22 and one fixed ARGB text
        // color.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv=(TextView) v;
                tv.setTextSize(22);
                tv.setTextColor(0xFFFF8000);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv=(TextView) v;
                tv.setTextSize(22);
                tv.setTextColor(0xFFFF8000);
                return v;
            }
        };

        // Items run from "1°/1" to "1°/10", so spinner position p stands for step p+1.
        for (int i=1;i<11;i++) {
            spinnerAdapter.add("1\u00b0/" + i);
        }
        sp_dM.setAdapter(spinnerAdapter);

        sp_dM.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // With n = position+1, the estimate is 360n times 180n times 2 bytes, divided by
                // 1024 twice. For position 3, n is 4, and 1440 times 720 times 2 gives 2,073,600
                // bytes, about 1.98 Mb.
                tv_Info.setText("~".concat(F.RoundToStr(360.0*(position+1)*180.0*(position+1)*2.0/1024/1024,10)).concat("Mb"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // The listener is attached before this call, so selecting position 3 ("1°/4") also fills
        // tv_Info with its estimate.
        sp_dM.setSelection(3);

        ((Button)v.findViewById(R.id.bt_Del)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The boolean result picks the toast: green OK on success, red error
                        // otherwise.
                        if (Files.deleteDirOrFile(new File(IxsaVio.pathIxsaVio+"magvar.pnt"))) {
                            myToast.make_Green(frag_Dialog_table_GPS.this.getActivity(),R.string.st_Ok,Toast.LENGTH_SHORT).show();
                        } else {
                            myToast.make_Red(frag_Dialog_table_GPS.this.getActivity(),R.string.st_Error,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        ((Button)v.findViewById(R.id.bt_Create_dM)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // step_dM carries the step 1 to 10 as a byte, and id 10 goes with it. The bundle
                // is handed to the static init before the new fragment is shown.
                bundle.putInt("id", 10);
                bundle.putByte("step_dM",(byte)(sp_dM.getSelectedItemPosition()+1));
                frag_Dialog_Load_DB.init(bundle);
                new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
            }
        });

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.GPS_table_GPS).setView(v).setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // false removes the key, which the getBoolean default of false reads back
                        // the same way.
                        if (sw_dM.isChecked()) {
                            IxsaVio.Options.edit().putBoolean("check_file_dM",true).apply();
                        } else {
                            IxsaVio.Options.edit().remove("check_file_dM").apply();
                        }
                        // equals needs the exact class, so a subclass of gps_Map skips the reload.
                        // If the file is absent, or opening or reading throws, step_dm becomes 0
                        // and raf_dm null.
                        if (getActivity().getClass().equals(gps_Map.class)) {
                            try {
                                File file = new File(IxsaVio.pathIxsaVio+"magvar.pnt");
                                if (file.exists()) {
                                    ((gps_Map)getActivity()).raf_dm=new RandomAccessFile(file, "r");
                                    ((gps_Map)getActivity()).raf_dm.seek(0);
                                    ((gps_Map)getActivity()).step_dm=((gps_Map)getActivity()).raf_dm.readByte();
                                } else {
                                    ((gps_Map)getActivity()).step_dm=0;
                                    ((gps_Map)getActivity()).raf_dm=null;
                                }
                            } catch (Exception ignored) {
                                ((gps_Map)getActivity()).step_dm=0;
                                ((gps_Map)getActivity()).raf_dm=null;
                            }
                        }
                        // Closes the dialog after the flag is saved and any reload is done.
                        dialog.dismiss();
                    }
                }
        ).setCancelable(false).create();
    }
}
