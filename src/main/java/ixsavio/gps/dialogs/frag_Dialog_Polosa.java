/*
 * Shows every route in `gps_Map.routes` as a two-line list row: the route's title, then its
 * polosa, dx_type and dx values. Row colour marks the active route, visible routes and hidden
 * routes. Tapping a row opens the route property dialog for that index. Any message sent to the
 * static `handler` rebuilds the rows from the current routes list.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Polosa extends DialogFragment  {

   /**
    * One map per route, with keys "Z" (title) and "D" (details), in the same order as
    * `gps_Map.routes`, so a row position is a route index.
    */
   ArrayList<Map<String, String>> listRoute;
    /**
     * Static, and replaced each time onCreateDialog runs, so other code can post to it without
     * holding this fragment.
     */
    public static Handler handler;
    SimpleAdapter sa;
    ListView lv;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listRoute = new ArrayList<>();

        sa = new SimpleAdapter(getActivity(), listRoute, android.R.layout.simple_list_item_2,
                new String[]{"Z", "D"}, new int[]{android.R.id.text1, android.R.id.text2}
        ) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);
                text1.setText(listRoute.get(position).get("Z"));
                text1.setGravity(Gravity.CENTER_HORIZONTAL);
                // The colour is read from gps_Map at draw time, so the routes list must still have
                // as many entries as the rows. Order of checks: the active index wins, then vis
                // selects green or 0xffff4040.
                if (position==gps_Map.N_rou_Active) {
                    text1.setTextColor(0xff0080FF);
                } else {
                    if(gps_Map.routes.get(position).vis) {
                        text1.setTextColor(Color.GREEN);
                    } else {
                        text1.setTextColor(0xffff4040);
                    }
                }
                text1.setTextSize(20);
                text2.setText(listRoute.get(position).get("D"));
                text2.setTextColor(0xfff0f000);
                text2.setTextSize(14);
                return view;
            }

        };

        lv=new ListView(getActivity());
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed to init before the property dialog is shown.
                frag_Dialog_Property_Rou.init(position);
                frag_Dialog_Property_Rou frag=new frag_Dialog_Property_Rou();
                frag.show(getFragmentManager(), "frag_Dialog_Property_Rou");
            }
        });

        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Once the dialog is gone the message is ignored; both branches return false.
                if(getDialog() == null)
                    return false; //если фрагмент с этим обработчиком уже уничтожен, прерываем непонятное сообщение
                put_Data_to_Adapter();
                return false;
            }
        });
        // The first fill happens before the dialog exists; later refreshes come through the
        // handler.
        put_Data_to_Adapter();

        return new AlertDialog.Builder(getActivity())
                // заголовок
                .setTitle(R.string.menu_Polosa)
                // устанавливаем layout
                .setView(lv)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    void put_Data_to_Adapter() {
        // Does nothing until both the list and its adapter exist; otherwise it rebuilds all rows
        // from scratch.
        if (listRoute!=null&&sa!=null) {
            listRoute.clear();
            for (int i = 0; i < gps_Map.routes.size(); i++) {
                HashMap<String, String> m = new HashMap<>();
                // A named route shows only the last part of its path, e.g. "/a/b/r.gpx" shows
                // "r.gpx". An unnamed route shows its first and last waypoint names, so it must
                // have at least one waypoint.
                if (gps_Map.routes.get(i).name.length() > 0) {
                    File file=new File(gps_Map.routes.get(i).name);
                    m.put("Z", file.getName());
                } else {
                    m.put("Z", getString(R.string.without_Name) + "("
                            + gps_Map.routes.get(i).ppms.get(0).Name
                            + "-"
                            + gps_Map.routes.get(i).ppms.get(gps_Map.routes.get(i).ppms.size()-1).Name
                            + ")");
                }
                // polosa and dx go through F.toS from "m" to the F.getS unit, with the unit
                // appended; dx_type must be a valid index into type_dX_Rou.
                m.put("D", getString(R.string.opt_Polosa_Rou)
                        + " "
                        + F.toS(gps_Map.routes.get(i).polosa,"m",F.getS(getActivity()))
                        + F.getS(getActivity())
                        + ".\n"
                        + getString(R.string.segment_Route_Type)
                        + " "
                        + getResources().getStringArray(R.array.type_dX_Rou)[gps_Map.routes.get(i).dx_type]
                        + ".\n"
                        + getString(R.string.segment_Route_dX)
                        + " "
                        + F.toS(gps_Map.routes.get(i).dx,"m",F.getS(getActivity()))
                        + F.getS(getActivity())
                        + ".");
                listRoute.add(m);
                sa.notifyDataSetChanged();
            }
        }
    }


}
