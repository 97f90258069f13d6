/*
 * Shows a dialog that cannot be dismissed by tapping outside or pressing back, listing the .log
 * files found directly in IxsaVio.pathIxsaVio, sorted by name, as checkable rows beside a text box
 * for a message. The file list is read once in onCreateDialog and then shared by every handler.
 * Send mails only the checked rows, the send-all button mails every listed file, and the
 * delete-all button removes every listed file and reports each result in a toast. onResume runs
 * after the dialog is built and closes it with a red toast when the list is empty.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * Dialog listing the *.log files in IxsaVio.pathIxsaVio. From it the user can mail the checked
 * logs, mail all of them, or delete all of them.
 */
public class frag_Dialog_Error_Send
        extends DialogFragment {

    EditText et_Text_1;
    ListView lv;
    /**
     * Bare file names relative to IxsaVio.pathIxsaVio, read by all three button handlers and by
     * onResume.
     */
    ArrayList<String> al_err_files = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater lInflater = getActivity().getLayoutInflater();
        View view_Main = lInflater.inflate(R.layout.dialog_error_send, new LinearLayout(getActivity()),false);
		// The same fragment instance can build its dialog again, so the old names are dropped
		// before rescanning; otherwise every row would appear twice.
		al_err_files.clear();
        // The directory path is joined directly with file names here and below, so pathIxsaVio
        // must end with a separator.
        String[] files = new File(IxsaVio.pathIxsaVio).list();
        // File.list returns null when the directory is missing or unreadable; the list then stays
        // empty and onResume closes the dialog.
        if (files != null)
        for(String s : files){
            if(s.endsWith(".log")) {
                al_err_files.add(s);
            }
        }
        // The adapter wraps this same list, so after sorting, row position i is
        // al_err_files.get(i), which the Send handler relies on.
        Collections.sort(al_err_files);

        lv =((ListView) view_Main.findViewById(R.id.lv));
        ArrayAdapter<String> spAdapter_Type = new ArrayAdapter<String> (getActivity(),
            android.R.layout.simple_list_item_multiple_choice, al_err_files);
        lv.setAdapter(spAdapter_Type);

        et_Text_1 =((EditText) view_Main.findViewById(R.id.et_Text_1));

        Button bt_Del_All =((Button) view_Main.findViewById(R.id.bt_Del_All));
        bt_Del_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report starts with a heading string, then adds one line per file, e.g.
                // "a.log - " followed by the Ok or Error string.
                StringBuilder sb_result = new StringBuilder();
                sb_result.append(getActivity().getString(R.string.st_Route_Del));
                for(String err_file : al_err_files) {
                    File file_del = new File(IxsaVio.pathIxsaVio + err_file);
                    if (file_del.delete()) {
                        sb_result.append("\n").append(err_file).append(" - ").append(getActivity().getString(R.string.st_Ok));
                    } else {
                        sb_result.append("\n").append(err_file).append(" - ").append(getActivity().getString(R.string.st_Error));
                    }
                }
				// The toast colour comes from scanning the report text: with two files where one
				// delete fails, one line carries the Error string and the toast is red; otherwise
				// it is green.
				if(sb_result.toString().contains(getActivity().getString(R.string.st_Error))) {
					myToast.make_Red(getActivity(), sb_result.toString(), Toast.LENGTH_SHORT).show();
				}else{
					myToast.make_Green(getActivity(), sb_result.toString(), Toast.LENGTH_SHORT).show();
				}
				// The dialog is closed after deleting, because its rows still show the removed
				// names.
				getDialog().cancel();
            }
        });
        Button bt_Set_All =((Button) view_Main.findViewById(R.id.bt_Set_All));
        bt_Set_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listed file is attached here, whatever the checkboxes say.
                ArrayList<Uri> uris = new ArrayList<>();
                for(String err_file : al_err_files) {
                    uris.add(Uri.parse("file://" + IxsaVio.pathIxsaVio + err_file));
                }
                if(uris.size() < 1){
                    myToast.make_Red(getActivity(), R.string.st_Not_Select, Toast.LENGTH_LONG).show();
                } else {
                    Intent emailIntent;
                    // One attachment goes through ACTION_SEND with a single Uri extra; two or more
                    // need ACTION_SEND_MULTIPLE with a parcelable list, e.g. three logs give a
                    // three-element list.
                    if(uris.size() == 1) {
                        emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }else{
                        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }
                    // message/rfc822 asks the chooser to offer mail apps; the message body is
                    // whatever was typed into et_Text_1.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"errors@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - Error Log");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, et_Text_1.getText().toString());
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.st_Share)));
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.pr_Err_Send)
            .setView(view_Main)
            .setPositiveButton(R.string.st_Send, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    // Checked positions are matched to names by index; SparseBooleanArray.get
                    // returns false for a position with no entry, so unvisited rows count as
                    // unchecked.
                    SparseBooleanArray checked = lv.getCheckedItemPositions();
                    for(int i = 0; i < al_err_files.size(); i++){
                        if(checked.get(i)) {
                            uris.add(Uri.parse("file://" + IxsaVio.pathIxsaVio + al_err_files.get(i)));
                        }
                    }
                    // With nothing checked only a red toast is shown, and since the AlertDialog
                    // dismisses itself after a button click, the user must reopen it to retry.
                    if(uris.size() < 1){
                        myToast.make_Red(getActivity(), R.string.st_Not_Select, Toast.LENGTH_LONG).show();
                    } else {
                        Intent emailIntent;
                        if(uris.size() == 1) {
                            emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        }else{
                            emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        }
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"errors@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - Error Log");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, et_Text_1.getText().toString());
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.st_Share)));
                    }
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

    @Override
    public void onResume() {
        super.onResume();
        // onCreateDialog has already filled the list by the time onResume runs, so an empty list
        // here means no logs exist, and the dialog is closed at once.
        if(al_err_files.size() < 1){
            myToast.make_Red(getActivity(), R.string.st_Not_Err_Files, Toast.LENGTH_LONG).show();
            getDialog().cancel();
        }
    }
}
