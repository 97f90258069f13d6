/*
 * Shows a dialog for choosing which FIR entries belong to one of seven named profiles, and hands
 * that choice to frag_ownDB. The entries come from the text file FIR_country.txt under
 * pathIxsaVio, and the profile names and saved selections come from IxsaVio.Options. Picking a
 * profile in the spinner re-checks the list from that profile's saved text. The rename button
 * edits the chosen profile's name and refreshes the spinner through set_List_Prof. On confirm, the
 * checked entries, one per line, are sent to frag_ownDB.handler together with the spinner
 * position.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_ownDB;

public class frag_Dialog_RPI extends DialogFragment {

    Spinner sp_Prof;
    /**
     * a_FIRs holds the formatted FIR lines, and its positions match the ListView rows one to one;
     * a_prof holds the seven profile names shown by sp_Prof.
     */
    ArrayAdapter<String> a_FIRs, a_prof;
    ListView lv;
    EditText et_Ren;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_rpi_own_db, new LinearLayout(getActivity()), false);

        lv = v.findViewById(R.id.lv);

        // Переименование профилей
        Button bt_Prof_Ren = v.findViewById(R.id.bt_Prof_Ren);
        bt_Prof_Ren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EditText is made on every rename click, so the Save handler always reads
                // the field of the most recent rename dialog.
                et_Ren = new EditText(getActivity());
                // The name key is one-based: spinner position 0 reads RPI_Prof_1. When the key is
                // unset it falls back to the st_Prof string plus the number, the same default that
                // set_List_Prof shows.
                et_Ren.setText(IxsaVio.Options.getString("RPI_Prof_" + (sp_Prof.getSelectedItemPosition() + 1), getString(R.string.st_Prof) + " " + (sp_Prof.getSelectedItemPosition() + 1)));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.st_Ren)
                        .setView(et_Ren)
                        .setIcon(android.R.drawable.ic_menu_edit)
                        .setMessage(R.string.isr_prof_rename)
                        .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name is ignored and nothing is written, so the stored
                                // label stays as it was.
                                if (et_Ren.getText().toString().length() < 1)
                                    return;

                                IxsaVio.Options.edit().putString("RPI_Prof_" + (sp_Prof.getSelectedItemPosition() + 1), et_Ren.getText().toString()).apply();
                                // Reloading the adapter is what makes the new name appear in the
                                // spinner.
                                set_List_Prof();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        });

        // Профили:
        sp_Prof = v.findViewById(R.id.sp_Prof);
        // These overrides only restyle the rows. The closed spinner shows the name in light red at
        // 18sp. The drop-down rows come from super.getView, so they use the same item layout at
        // 22sp but without the red colour.
        a_prof = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int position, View cv, @NonNull ViewGroup p) {
                View view = super.getView(position, cv, p);
                TextView tv = (TextView) view;
                tv.setTextColor(0xFFFF8080);
                tv.setTextSize(18);
                return view;
            }

            @Override
            public View getDropDownView(int position, View cv, @NonNull ViewGroup p) {
                View view = super.getView(position, cv, p);
                TextView tv = (TextView) view;
                tv.setTextSize(22);
                return view;
            }
        };

        // Список профилей:
        set_List_Prof();

        sp_Prof.setAdapter(a_prof);
        sp_Prof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

                // Unlike the name keys, the saved-text key uses the zero-based position: position
                // 0 reads RPI_Text_0. An absent or empty value leaves every row unchecked.
                String st_own = IxsaVio.Options.getString("RPI_Text_" + (pos), "");

                // Each row is cleared first and checked again only if its full text occurs inside
                // the stored string. For example, stored text "[ AAAA ] - X\n[ BBBB ] - Y" checks
                // exactly those two rows. Because matching is by substring, a row whose text is
                // contained in a stored entry is checked as well.
                for (int i=0; i<a_FIRs.getCount(); i++) {
                    lv.setItemChecked(i, false);
                    if (st_own == null || st_own.isEmpty()) continue;
                    String temp = a_FIRs.getItem(i);
                    if (temp == null || temp.isEmpty()) continue;
                    if (st_own.contains(temp))
                        lv.setItemChecked(i, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the profile position from the n_Prof option. The listener above reads a_FIRs
        // and lv, so both must be assigned by the time the selection callback runs.
        sp_Prof.setSelection(IxsaVio.Options.getInt("n_Prof", 0));

        a_FIRs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        try {
            // Each non-blank line is reformatted for display: "AAAA;Xland" becomes "[ AAAA ] -
            // Xland". Every semicolon in the line is replaced, not just the first.
            BufferedReader reader = new BufferedReader(new FileReader(IxsaVio.pathIxsaVio + "NavData/Own_DB/FIR_country.txt"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0)
                    a_FIRs.add("[ " + line.replace(";", " ] - ").trim());
            }
            reader.close();

        } catch (IOException e) {
            // If the file can't be opened or read, the adapter is emptied, so any lines already
            // read are dropped and the dialog shows an empty list.
            a_FIRs.clear();
        }
        lv.setAdapter(a_FIRs);

        Button bt_Del_All = v.findViewById(R.id.bt_Del_All);
        // The clear-all and check-all buttons only change the ListView's checked state; nothing is
        // stored or sent until the positive button is pressed.
        bt_Del_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i<a_FIRs.getCount(); i++)
                    lv.setItemChecked(i, false);
            }
        });

        Button bt_Set_All = v.findViewById(R.id.bt_Set_All);
        bt_Set_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i<a_FIRs.getCount(); i++)
                    lv.setItemChecked(i, true);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.db_Own_FIR)
                .setView(v)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder sb = new StringBuilder();

                        // Checked states are read by index over a_FIRs, so list rows and adapter
                        // items must stay in step. sba.get returns false for rows that were never
                        // checked.
                        SparseBooleanArray sba = lv.getCheckedItemPositions();
                        for (int i=0; i<a_FIRs.getCount(); i++)
                            if (sba.get(i)) {
                                sb.append(a_FIRs.getItem(i));
                                sb.append("\n");
                            }

                        // The result is delivered only when frag_ownDB.handler is non-null. what
                        // carries the zero-based profile position. obj carries the entries joined
                        // by newlines, trimmed so the last newline is removed; with nothing
                        // checked, obj is an empty string.
                        if (frag_ownDB.handler != null) {
                            Message msg = new Message();
                            msg.obj = sb.toString().trim();
                            msg.what = sp_Prof.getSelectedItemPosition();
                            frag_ownDB.handler.sendMessage(msg);
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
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
        // Each resume reselects from RPI_Pos, a different key from the n_Prof used at creation.
        // Since onResume runs after onCreateDialog, the RPI_Pos value is the one shown.
        sp_Prof.setSelection(IxsaVio.Options.getInt("RPI_Pos", 0));
    }

    /**
     * Rebuilds the spinner names from keys RPI_Prof_1 to RPI_Prof_7. Any unset key shows the
     * st_Prof string plus its number.
     */
    void set_List_Prof() {
        a_prof.clear();
        for (int i=1; i<8; i++)
            a_prof.add(IxsaVio.Options.getString("RPI_Prof_" + i, getString(R.string.st_Prof) + " " + i));
        a_prof.notifyDataSetChanged();
    }
}
