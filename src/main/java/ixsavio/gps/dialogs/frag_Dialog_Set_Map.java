/*
 * Shows the available map sources as an expandable list and either loads the chosen source on the
 * map screen or opens a file picker. Group titles come from a string array, while the child names
 * are hard-coded in alMaps, which is rebuilt on each onCreateDialog and read later by the click
 * listeners. A child tap passes its name to gps_Map.LoadMap and closes the dialog. A tap on a
 * group from index 4 on hands the last used map folder to the file picker dialog and closes this
 * one.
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
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Set_Map extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final ExpandableListView elv = new ExpandableListView(getActivity());

        final SimpleExpandableListAdapter elvAdapter;
        String[] Maps = getResources().getStringArray(R.array.map_Group_list);

        // Five child lists are prepared: four filled with source names and a fifth left empty. The
        // group at index 4 therefore has nothing to expand and is handled by the group click
        // listener.
        alMaps = new ArrayList<>();
        alMaps.add(new ArrayList<String>());
        alMaps.get(0).add("SkyVector_Hi");
        alMaps.get(0).add("SkyVector_Lo");
        alMaps.get(0).add("SkyVector_VFR");
        alMaps.get(0).add("ARCGIS_Nav");
        alMaps.get(0).add("PHK_2016_exCCCP");
        alMaps.get(0).add("PHK_2019_exCCCP");
        alMaps.get(0).add("MVL_Russia");
        alMaps.get(0).add("BAI_Online");

        alMaps.add(new ArrayList<String>());
        alMaps.get(1).add("GenSHtab_Multi");
        alMaps.get(1).add("GSH_TopoMapper");
        alMaps.get(1).add("GenSHtab_20km");
        alMaps.get(1).add("GenSHtab_10km");
        alMaps.get(1).add("GenSHtab_5km");
        alMaps.get(1).add("GenSHtab_1km");
        alMaps.get(1).add("GosGisCentr_2km");
        alMaps.get(1).add("GosGisCentr_1km");
        alMaps.get(1).add("GosGisCentr_500m");

        alMaps.add(new ArrayList<String>());
        alMaps.get(2).add("OpenTopoMap");
        alMaps.get(2).add("MapNik (OSM)");
        alMaps.get(2).add("YandexMap");
        alMaps.get(2).add("GoogleMap");
        alMaps.get(2).add("GoogleTopo");
        alMaps.get(2).add("MapBoxStreet");
        alMaps.get(2).add("MapBoxOutdoor");
        alMaps.get(2).add("BingMap");
        alMaps.get(2).add("CartoDB_Light");
        alMaps.get(2).add("CartoDB_Dark");

        alMaps.add(new ArrayList<String>());
        alMaps.get(3).add("GoogleSat");
        alMaps.get(3).add("GoogleHybrid");
        alMaps.get(3).add("YandexSat");
        alMaps.get(3).add("MapBoxSat");
        alMaps.get(3).add("ARCGIS_Sat");
        alMaps.get(3).add("BingSat");

        alMaps.add(new ArrayList<String>());

        List<Map<String, String>> groupData = new ArrayList<>();

        List<List<Map<String, String>>> childData = new ArrayList<>();

        // The loop walks the resource titles and indexes alMaps with the same i, so the array may
        // hold at most five titles; a sixth would throw IndexOutOfBoundsException. With fewer
        // titles, the trailing lists are simply not shown.
        for (int i = 0; i < Maps.length; i++)
        {
            // заполняем список аттрибутов для каждой группы
            Map<String, String> m = new HashMap<>();
            m.put("G", Maps[i]);
            groupData.add(m);

            List<Map<String, String>> childDataItem = new ArrayList<>();
            // заполняем список аттрибутов для каждого элемента
            for (int j = 0; j < alMaps.get(i).size(); j++)
            {
                m = new HashMap<>();
                m.put("M", alMaps.get(i).get(j));
                childDataItem.add(m);
            }
            childData.add(childDataItem);
        }

        // список аттрибутов групп для чтения
        String groupFrom[] = new String[]{"G"};
        // список ID view-элементов, в которые будет помещены аттрибуты групп
        int groupTo[] = new int[]{android.R.id.text1};

        // список аттрибутов элементов для чтения
        String childFrom[] = new String[]{"M"};
        // список ID view-элементов, в которые будет помещены аттрибуты
        int childTo[] = new int[]{android.R.id.text1};

        elvAdapter = new SimpleExpandableListAdapter(
                getActivity(),
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                groupFrom,
                groupTo,
                childData,
                android.R.layout.simple_expandable_list_item_1,
                childFrom,
                childTo)
        {
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);

                // Groups past index 4 keep the default text colour of the row layout.
                switch (groupPosition)
                {
                    case 0 : ((TextView) v).setTextColor(Color.rgb(0, 128, 255)); break;
                    case 1 : ((TextView) v).setTextColor(0xFFFF2020); break;
                    //базовые карты и другие
                    case 2 : ((TextView) v).setTextColor(0xFF80FF00); break;
                    //спутниковые
                    case 3 : ((TextView) v).setTextColor(Color.CYAN); break;
                    case 4 : ((TextView) v).setTextColor(0xFFFF0080); break;
                }

                ((TextView) v).setTypeface(null, Typeface.BOLD);
                ((TextView) v).setTextSize(20);
                return v;
            }
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };

        elv.setAdapter(elvAdapter);

        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Groups 0–3 return false, so the list expands or collapses them as usual. For
                // later groups the last used map folder is read from the options, with the
                // GPSMap/Maps folder under pathIxsaVio as the fallback, and passed to the picker
                // along with 5.
                if (groupPosition<4) return false;

                //передадим значение открываемой палки
                frag_Dialog_Pick_File.init(5, IxsaVio.Options.getString("folder_Last_Map", IxsaVio.pathIxsaVio + "GPSMap/Maps"+ File.separator));
                //и покажем окно
                frag_Dialog_Pick_File dialog = new frag_Dialog_Pick_File();
                // The picker is shown first and this dialog is cancelled after it, leaving the
                // picker open.
                dialog.show(getFragmentManager(), "frag_Dialog_Pick_File");

                getDialog().cancel();
                return false;
            }
        });
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // The name at the tapped position is passed unchanged to LoadMap; the host activity is
            // cast to gps_Map.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ((gps_Map) getActivity()).LoadMap(alMaps.get(groupPosition).get(childPosition));
                getDialog().cancel();
                return false;
            }
        });

        // Not cancelable, so only a child tap, a tap on a group from index 4 on, or the Cancel
        // button closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_List_Map)
                .setView(elv)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Instance field read by the listeners after onCreateDialog returns; the outer index is the
     * group, the inner one the child position.
     */
    ArrayList<ArrayList<String>> alMaps;
}
