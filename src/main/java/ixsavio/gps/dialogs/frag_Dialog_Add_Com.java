/*
 * Shows a dialog that adds a radio station to, or edits one in, the list held by
 * frag_Dialog_Add_AP. init sets the index before the dialog is shown: a negative index adds, and
 * any other index loads that entry into the fields. Save writes a three-string entry and asks
 * frag_Dialog_Add_AP to refresh its display.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ixsavio.base.R;

// Диалог Добавления/изменения радиостанции
public class frag_Dialog_Add_Com extends DialogFragment {
    /**
     * Static so the value set by init is still there when onCreateDialog runs.
     */
    static int id_com=0;				// номер редактируемой радиостанции
    EditText etType, etFreq, etSign;	// Типа,частота,позывной
    static public void init(int id) { id_com=id;}
    @NonNull @Override public Dialog onCreateDialog(Bundle b){
        View v=getActivity().getLayoutInflater().inflate(R.layout.dialog_add_com, new LinearLayout(getActivity()), false);
        etType=(EditText)v.findViewById(R.id.et_comType);
        etFreq=(EditText)v.findViewById(R.id.et_comFreq);
        etSign=(EditText)v.findViewById(R.id.et_comSign);
        AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
        if(id_com<0) build.setTitle(R.string.GPS_Add_Com_Dialog_Title);
        else{
            build.setTitle(R.string.GPS_Edit_Com_Dialog_Title);
            // Each entry is a String array ordered type, frequency, call sign. The index must lie
            // within al_com.
            etType.setText(frag_Dialog_Add_AP.al_com.get(id_com)[0]);
            etFreq.setText(frag_Dialog_Add_AP.al_com.get(id_com)[1]);
            etSign.setText(frag_Dialog_Add_AP.al_com.get(id_com)[2]);
        }
        build.setView(v);
        build.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialo, int i) {
                if(id_com<0) frag_Dialog_Add_AP.al_com.add(new String[]{etType.getText().toString(), etFreq.getText().toString(), etSign.getText().toString()});
                else {
                    // Replaces the entry in place: inserting at id_com shifts the old entry to
                    // id_com+1, which is then removed, so list order and size stay the same.
                    frag_Dialog_Add_AP.al_com.add(id_com, new String[]{etType.getText().toString(), etFreq.getText().toString(), etSign.getText().toString()});
                    frag_Dialog_Add_AP.al_com.remove(id_com+1);
                }
                frag_Dialog_Add_AP.put_Data_to_Com();
            }
        });
        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialo, int i) { dialo.cancel(); }
        });
        build.setCancelable(false);
        return build.create();
    }
}
