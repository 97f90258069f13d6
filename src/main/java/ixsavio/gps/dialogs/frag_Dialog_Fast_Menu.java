/*
 * Builds a quick-command list from the comma-separated command indices stored under
 * "com_Fast_Menu". Its colours, font size and boldness come from IxsaVio.Options. Tapping a row
 * runs that command through the host gps_Map activity and closes the dialog. An option can make
 * the dialog show with no title and a transparent window.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Fast_Menu extends DialogFragment {

    /**
     * Display names, kept parallel to list_com. The same position in both arrays refers to the
     * same command.
     */
    String[] list_name;
    int[] list_com;
    int c_text, c_fon, s_font;
    boolean f_bold;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        c_text = IxsaVio.Options.getInt("color_F_Menu_Text", Color.WHITE);
        c_fon = IxsaVio.Options.getInt("color_F_Menu_Fon", Color.BLACK);
        s_font = IxsaVio.Options.getInt("F_Menu_Size_Font", 14);
        f_bold = IxsaVio.Options.getBoolean("bold_Fast_Menu", false);
        String com_menu = IxsaVio.Options.getString("com_Fast_Menu", "");
        String[] list_Commands;
        list_Commands = getResources().getStringArray(R.array.list_Commands);
        if (com_menu.length() > 0) {
            // For example, "3,7" gives list_com {3, 7} with the names at positions 3 and 7 of
            // list_Commands. A non-numeric or out-of-range entry fails here.
            String[] listc = com_menu.split(",");
            list_com = new int[listc.length];
            list_name = new String[listc.length];
            for (int i = 0; i < listc.length; i++) {
                list_com[i] = Integer.parseInt(listc[i]);
                // This strips the first one- or two-digit number followed by a dot, so "5.Name"
                // becomes "Name". replaceFirst removes the first such match wherever it appears in
                // the string.
                list_name[i] = list_Commands[list_com[i]].replaceFirst("\\d{1,2}\\.", "");
            }
        } else {
            // With no setting stored, the menu holds only command 0. Its name is used as-is,
            // without stripping the number.
            list_com = new int[1];
            list_com[0] = 0;
            list_name = new String[1];
            list_name[0] = list_Commands[0];
        }
        ListView listView = new ListView(getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, list_name) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Row view from the default list item layout
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                // setTextSize with a single argument takes scaled pixel units. Every row gets the
                // same colour, size and background.
                textView.setTextSize(s_font);
                textView.setTextColor(c_text);
                if (f_bold) {
                    textView.setTypeface(null, Typeface.BOLD);
                }
                // Set the background color of list item
                view.setBackgroundColor(c_fon);
                // The padding values are raw pixels, not density-independent units.
                view.setPadding(5, 0, 0, 5);
                return view;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((gps_Map) getActivity()).exe_Command(list_com[position]);
                getDialog().cancel();
            }
        });

        AlertDialog dlg_fast_menu = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Fast)
                .setView(listView)
                .setPositiveButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();
        // The transparency option is read each time the dialog is shown. When it is off, the
        // normal title and background stay.
        dlg_fast_menu.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!IxsaVio.Options.getBoolean("trans_Fast_Menu", false)) return;
                AlertDialog d = (AlertDialog) dialog;
                // An empty title is set rather than removing the title view, which was already
                // created for the title set in the builder.
                d.setTitle("");
                View view = d.getWindow().getDecorView();
                view.setBackgroundResource(android.R.color.transparent);
            }
        });

        return dlg_fast_menu;
    }
}
