/*
 * Builds an export dialog that cannot be dismissed by tapping outside or pressing back. It holds a
 * file name field preset to export_file, a spinner of formats taken from a string array, and a
 * checkable list of the .pnd files in the GPSMap folder under IxsaVio.pathIxsaVio, sorted by name.
 * On Export it collects the full paths of the checked files and packs them into a Bundle along
 * with the typed name, the chosen format index and three boolean flags. It hands that Bundle to
 * frag_Dialog_Load_Objects.init and then shows a new frag_Dialog_Load_Objects, so init always runs
 * before show.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;

public class frag_Dialog_Export_DB
        extends DialogFragment {

    EditText et_Name;
    ListView lv_pnd;
	/**
	 * Bare .pnd names in the same order as the list rows, so index i names row i.
	 */
	ArrayList<String> slNames;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater lInflater = getActivity().getLayoutInflater();
        View view_Main = lInflater.inflate(R.layout.dialog_export_db, new LinearLayout(getActivity()),false);
        et_Name =((EditText) view_Main.findViewById(R.id.et_Name));
        et_Name.setText("export_file");

        final Spinner sp_Type =((Spinner) view_Main.findViewById(R.id.sp_Type));
        ArrayAdapter<String> spAdapter_Type = new ArrayAdapter<String> (getActivity(),
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.export_Format)) {
            @NonNull
                @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(Color.YELLOW);
                return v;
            }
            // Drop-down rows call the base adapter's getView rather than its drop-down layout, and
            // are only enlarged to 18sp, not recoloured.
            @Override public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        sp_Type.setAdapter(spAdapter_Type);

		slNames = new ArrayList<>();
        // The folder name is appended without a separator, so pathIxsaVio must end with one; a
        // missing folder gives null, which becomes an empty array, so the loop adds nothing.
        String[] saFiles = new File(IxsaVio.pathIxsaVio + "GPSMap").list();
        for(String s : saFiles != null ? saFiles : new String[0]){
            if(s.endsWith(".pnd")) {
                slNames.add(s);
            }
        }
		Collections.sort(slNames);

        lv_pnd =((ListView) view_Main.findViewById(R.id.lv_PND));
        ArrayAdapter<String> spAdapter_PND = new ArrayAdapter<> (getActivity(),
                android.R.layout.simple_list_item_multiple_choice, slNames);
        lv_pnd.setAdapter(spAdapter_PND);
		// Every row starts out unchecked.
		for(int i = 0; i < slNames.size(); i++) {
            lv_pnd.setItemChecked(i, false);
		}
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pr_BD_Export)
                .setView(view_Main)
                .setPositiveButton(R.string.st_Export, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> al_files = new ArrayList<>();
                        for(int i = 0; i < slNames.size(); i++) {
                            if(lv_pnd.getCheckedItemPositions().valueAt(i)) {
                                // Stored paths are absolute, e.g. pathIxsaVio + "GPSMap/" +
                                // "a.pnd", unlike the bare names kept in slNames.
                                al_files.add(IxsaVio.pathIxsaVio + "GPSMap/" + slNames.get(i));
                            }
                        }
                        Bundle bundle_Init = new Bundle();
                        bundle_Init.putBoolean("nav", false);
                        bundle_Init.putBoolean("find", false);
                        bundle_Init.putBoolean("export", true);
                        bundle_Init.putString("file_exp", et_Name.getText().toString());
                        // The format is passed as the spinner position in the export_Format array,
                        // not as its text.
                        bundle_Init.putInt("type_exp", sp_Type.getSelectedItemPosition());
                        bundle_Init.putStringArrayList("al_files", al_files);
                        // The new dialog is created with no arguments, so the Bundle has to be
                        // handed over through init before show is called.
                        frag_Dialog_Load_Objects.init(bundle_Init);

                        frag_Dialog_Load_Objects mfrag_Dialog_Find_Objects = new frag_Dialog_Load_Objects();
                        mfrag_Dialog_Find_Objects.show(getFragmentManager(), "frag_Dialog_Load_Objects");
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

}
