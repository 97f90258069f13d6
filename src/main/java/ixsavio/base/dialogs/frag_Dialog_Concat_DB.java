/*
 * Lists the .pnd files found in the GPSMap folder as a sorted, multi-choice list. On Concat, it
 * hands the checked files and a new database name to frag_Dialog_Load_DB. Before the arguments are
 * built, the name must be non-empty and not already taken, and at least one file must be checked.
 * The arguments go through the static init, and then the loading dialog is shown.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_Concat_DB extends DialogFragment {

    /**
     * Cleared on each onCreateDialog, so a recreated dialog does not list files twice. List
     * positions map straight to its indexes.
     */
    ArrayList<String> slNames = new ArrayList<>();
    ListView lv_DBS;
    EditText etName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout ll = new LinearLayout(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_concat_db, ll, false);

        slNames.clear();
        // File.list returns null if the folder is missing or unreadable, which leaves the list
        // empty.
        String[] files = new File(IxsaVio.pathIxsaVio + "GPSMap").list();
        if (files != null)
            for (String file : files)
                if(file.endsWith(".pnd"))
                    slNames.add(file);
        // Uses natural String order, so uppercase names sort before lowercase ones.
        Collections.sort(slNames);

        lv_DBS = view.findViewById(R.id.lv_DBS);
        lv_DBS.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, slNames));

        etName = view.findViewById(R.id.et_NameDB);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pr_BD_Concat)
                .setView(view)
                .setPositiveButton(R.string.st_Concat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String s = etName.getText().toString();
                        // Returning here does not keep the dialog open. AlertDialog dismisses
                        // after any button click, so the user must open it again to retry.
                        if (s.length() < 1) {
                            myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // "trip" becomes "trip.pnd", while "trip.pnd" stays as typed. The
                        // existence check and the later stripping of four characters therefore
                        // both see exactly one extension.
                        if(!s.endsWith(".pnd")) s += ".pnd";
                        if (new File(IxsaVio.pathIxsaVio + "GPSMap/" + s).exists()) {
                            myToast.make_Red(getActivity(), R.string.DB_exist_file_DB, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ArrayList<String> list = new ArrayList<>();
                        SparseBooleanArray sparseBooleanArray = lv_DBS.getCheckedItemPositions();
                        // The checked array can hold positions whose value is false after an item
                        // is unchecked, so only true entries are taken. keyAt gives the list
                        // position, which indexes slNames directly.
                        for(int i = 0; i < sparseBooleanArray.size(); i++)
                            if(sparseBooleanArray.valueAt(i))
                                list.add(IxsaVio.pathIxsaVio + "GPSMap/" + slNames.get(sparseBooleanArray.keyAt(i)));
                        if(list.size() < 1) {
                            myToast.make_Red(getActivity(), R.string.GPS_Null_List_DB, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Bundle args = new Bundle();
                        args.putInt("id",2);
                        // concat_DB adds ".pnd" itself, so the name of the checked file goes without it.
                        args.putString("name",s.substring(0, s.length() - 4));
                        args.putStringArrayList("list_db",list);

                        // init receives the arguments before the new instance is shown.
                        frag_Dialog_Load_DB.init(args);
                        new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

}
