/*
 * Builds a five-tab dialog in which the user picks which kinds of map objects the gps_Map activity
 * draws: airfield types, waypoint usages, own areas, airway types and navigation database files.
 * Each tab is a multiple-choice ListView whose checks are seeded from a static boolean array on
 * gps_Map. On each click the new state is written back to that array and to the IxsaVio.Options
 * preferences, and the map is redrawn by invalidating its mapView. Two buttons check or uncheck
 * every row of the current tab, so they depend on the tab order built here (0 airfields, 1
 * waypoints, 2 areas, 3 airways, 4 databases). The hosting activity must be a gps_Map, since every
 * handler casts getActivity() to it.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * Keeps only views of its own; the visibility flags live in gps_Map's static arrays, so a change
 * made here is seen by the map at once and outlives the dialog.
 */
public class frag_Dialog_Show_Obj extends DialogFragment  {
 
    ListView lv_AP;                 // Вкладка AirPorts
    ListView lv_AW;                 // Вкладка маршруты
    ListView lv_WP;                 // Вкладка важных точек
    ListView lv_Area;               // Вкладка своих областей
    ListView lv_DB;                 // Вкладка отображения файлов БД

    Button bt_Set_All;              // Кнопка отображать все
    Button bt_Off_All;              // Кнопка не отображать ничего

    /**
     * Scratch value shared by all five list click handlers; it only carries the state just read
     * for the current click to the lines that store it.
     */
    boolean isCheck;
    TabHost tabHost;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The new TabHost passed as parent only lends layout parameters to the inflated root; with
        // attachToRoot false the view is not added to it.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_show_obj,
                                            new TabHost(getActivity()),false);

        // находим наш tabHost
        tabHost = view.findViewById(R.id.tabHost);
        // инициализируем
        tabHost.setup();

        // добавляем tab1
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
        tabSpec.setIndicator(getString(R.string.st_AirField));
        // Each tab's content id is also the id of its ListView, looked up further down, so the
        // body of every tab is the list itself.
        tabSpec.setContent(R.id.tab_AP);
        tabHost.addTab(tabSpec);

        // добавляем tab2
        tabSpec = tabHost.newTabSpec("tab2");
        tabSpec.setIndicator(getString(R.string.st_navWPT));
        tabSpec.setContent(R.id.tab_WP);
        tabHost.addTab(tabSpec);

        // добавляем tab3
        tabSpec = tabHost.newTabSpec("tab3");
        tabSpec.setIndicator(getString(R.string.db_Own_Area));
        tabSpec.setContent(R.id.tab_Area);
        tabHost.addTab(tabSpec);

        // добавляем tab4
        tabSpec = tabHost.newTabSpec("tab4");
        tabSpec.setIndicator(getString(R.string.st_AW));
        tabSpec.setContent(R.id.tab_AW);
        tabHost.addTab(tabSpec);

        // добавляем tab5
        tabSpec = tabHost.newTabSpec("tab5");
        tabSpec.setIndicator(getString(R.string.st_DB));
        tabSpec.setContent(R.id.tab_DB);
        tabHost.addTab(tabSpec);

        // Opens on the tab index saved under "show_Obj_Type", defaulting to the airfield tab; the
        // index follows the same 0–4 order that the Set and Off buttons test.
        tabHost.setCurrentTab(IxsaVio.Options.getInt("show_Obj_Type",0));

//------------------------------------------------------------------------------------------------------------------
        lv_AP = view.findViewById(R.id.tab_AP);

        // Rows come from the Airport string array, and row i stands for the same airfield type as
        // gps_Map.bo_Airport[i]; the seeding loop and the click handler both rely on this index
        // pairing.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.Airport));
        lv_AP.setAdapter(adapter3);
        // Multiple-choice mode makes the ListView keep a checked flag per row, which the click
        // handler reads back.
        lv_AP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Считываем настройки где какие типы аэродромов показывать или не показывать
        for (int i = 0; i < gps_Map.bo_Airport.length; i++)
            lv_AP.setItemChecked(i, gps_Map.bo_Airport[i]);

        lv_AP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Сохраним то, что пользователь поменял в типах отображаемых аэродромов
                isCheck = lv_AP.getCheckedItemPositions().valueAt(position);

                // The static flag is set before the redraw below, so the map already sees the
                // change; the preference key is the prefix plus the row index, e.g. row 2 becomes
                // "Airport2".
                gps_Map.bo_Airport[position] = isCheck;
                // apply() saves asynchronously, so the click does not wait on the disk write.
                IxsaVio.Options.edit().putBoolean("Airport" + position, isCheck).apply();

                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

//------------------------------------------------------------------------------------------------------------------
        lv_WP = view.findViewById(R.id.tab_WP);

        // Waypoint rows come from the WP array; row i pairs with gps_Map.bo_WP[i] and is stored
        // under the key "Usage" plus i.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                                                          getResources().getStringArray(R.array.WP));
        lv_WP.setAdapter(adapter);
        lv_WP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        /* Считываем настройки где какие типы типы маяков показывать или не показывать.
          * И сразу показываем Checker */
        for (int i = 0; i < gps_Map.bo_WP.length; i++)
             lv_WP.setItemChecked(i, gps_Map.bo_WP[i]);

        lv_WP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            /* Сохраним то, что пользователь поменял в типах отображаемых РМ */
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isCheck = lv_WP.getCheckedItemPositions().valueAt(position);

                gps_Map.bo_WP[position] = isCheck;
                IxsaVio.Options.edit().putBoolean("Usage"+position, isCheck).apply();

                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

//------------------------------------------------------------------------------------------------------------------
        lv_Area = view.findViewById(R.id.tab_Area);

        // Area rows pair with gps_Map.bo_Area by index and are stored under "Area" keys.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.Area));
        lv_Area.setAdapter(adapter2);
        lv_Area.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        /* Считываем настройки где какие виды полигонов показывать или не показывать.
          * И сразу показываем Checker */
        for (int i = 0; i < gps_Map.bo_Area.length; i++)
            lv_Area.setItemChecked(i, gps_Map.bo_Area[i]);

        lv_Area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isCheck = lv_Area.getCheckedItemPositions().valueAt(position);

                gps_Map.bo_Area[position] = isCheck;
                IxsaVio.Options.edit().putBoolean("Area" + position, isCheck).apply();

                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

//------------------------------------------------------------------------------------------------------------------
        lv_AW = view.findViewById(R.id.tab_AW);  // Вкладка маршруты

        // Airway rows pair with gps_Map.bo_AW by index and are stored under "Airway" keys, e.g.
        // row 0 as "Airway0".
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.AW));
        lv_AW.setAdapter(adapter4);
        lv_AW.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Считываем настройки где какие типы маршрутов показывать или не показывать
        for (int i = 0; i < gps_Map.bo_AW.length; i++)
             lv_AW.setItemChecked(i, gps_Map.bo_AW[i]);

        lv_AW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            /* Сохраним то, что пользователь поменял в типах отображаемых маршрутов */
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                isCheck = lv_AW.getCheckedItemPositions().valueAt(position);

                gps_Map.bo_AW[position] = isCheck;
                IxsaVio.Options.edit().putBoolean("Airway" + position, isCheck).apply();

                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

//------------------------------------------------------------------------------------------------------------------
        lv_DB = view.findViewById(R.id.tab_DB);
        // Without a database list this tab gets no adapter and no listener, so it shows an empty
        // list, and both buttons leave it alone too.
        if (gps_Map.nav_dbs != null) {
            // Each row shows only the file name of the entry's path, e.g. "/maps/nav/base.db" is
            // shown as "base.db"; row i still stands for nav_dbs entry i and bo_dbs[i].
            String[] names = new String[gps_Map.nav_dbs.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = new File(gps_Map.nav_dbs.get(i).getPath()).getName();

            ArrayAdapter<String> arrayAdapter_DB = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_multiple_choice, names);
            lv_DB.setAdapter(arrayAdapter_DB);
            lv_DB.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // Выставляем настройки - выбранность - в листе БД
            for (int i = 0; i < gps_Map.bo_dbs.length; i++)
                lv_DB.setItemChecked(i, gps_Map.bo_dbs[i]);

            lv_DB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isCheck = lv_DB.getCheckedItemPositions().valueAt(position);

                    // Unlike the other tabs, the database choice is saved as one string set rather
                    // than one boolean per row.
                    gps_Map.bo_dbs[position] = isCheck;
                    // Для сохранения в настройках проищводим вот такое преобразование
                    // индекс в настройках сохраняем только тот, который пользователь запретил
                    Set<String> options_Set = new HashSet<>();
                    // The set is rebuilt from every row, which needs bo_dbs to have an entry for
                    // each nav_dbs index; e.g. with three databases where only the second is
                    // unchecked, the set holds just that database's path.
                    for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
                        if (!gps_Map.bo_dbs[i])
                            options_Set.add(gps_Map.nav_dbs.get(i).getPath());

                    // Writing the full set replaces the earlier one, so re-checking a database
                    // drops its path from the stored set.
                    IxsaVio.Options.edit().putStringSet("nav_DB", options_Set).apply();

                    ((gps_Map) getActivity()).mapView.invalidate();
                }
            });
        }

//------------------------------------------------------------------------------------------------------------------
        bt_Set_All = view.findViewById(R.id.bt_Set_All);
        // Acts only on the tab currently shown; each branch sets that tab's flags, row checks and
        // stored keys together.
        bt_Set_All.setOnClickListener(new View.OnClickListener() {
            @Override
            //Показывать все типы объектов и удалим все настройки
            public void onClick(View v) {

                // Tab indices here must match the order in which the tabs were added above;
                // reordering the tabs without updating these tests would reset the wrong category.
                if (tabHost.getCurrentTab() == 0)
                    for (int i = 0; i < gps_Map.bo_Airport.length; i++)
                    {
                        gps_Map.bo_Airport[i] = true;
                        lv_AP.setItemChecked(i, true);
                        // Removing the key rather than writing true leaves the next read of, say,
                        // "Airport3" to whatever default its reader passes.
                        IxsaVio.Options.edit().remove("Airport" + i).apply();
                    }

                if (tabHost.getCurrentTab() == 1)
                    for (int i = 0; i < gps_Map.bo_WP.length; i++)
                    {
                        gps_Map.bo_WP[i] = true;
                        lv_WP.setItemChecked(i, true);
                        IxsaVio.Options.edit().remove("Usage" + Integer.toString(i)).apply();
                    }

                if (tabHost.getCurrentTab() == 2)
                    for (int i = 0; i < gps_Map.bo_Area.length; i++)
                    {
                        gps_Map.bo_Area[i] = true;
                        lv_Area.setItemChecked(i, true);
                        IxsaVio.Options.edit().remove("Area" + Integer.toString(i)).apply();
                    }

                if (tabHost.getCurrentTab() == 3)
                    for (int i = 0; i < gps_Map.bo_AW.length; i++)
                    {
                        gps_Map.bo_AW[i] = true;
                        lv_AW.setItemChecked(i, true);
                        IxsaVio.Options.edit().remove("Airway" + Integer.toString(i)).apply();
                    }

                // The database branch needs the list to exist, because without it the tab has no
                // adapter and there are no paths to act on.
                if (tabHost.getCurrentTab() == 4) {
                    if (gps_Map.nav_dbs != null) {
                        for (int i = 0; i < gps_Map.bo_dbs.length; i++) {
                            gps_Map.bo_dbs[i] = true;
                            lv_DB.setItemChecked(i, true);
                        }
                        // Removing the whole "nav_DB" entry leaves no database path recorded as
                        // unchecked, matching every row now being checked.
                        IxsaVio.Options.edit().remove("nav_DB").apply();
                    }
                }
                //Покажем все на экране
                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

        bt_Off_All = view.findViewById(R.id.bt_Off_All);
        // Mirrors the Set-all button, but writes false under every key instead of removing it, so
        // the hidden state is stored explicitly rather than left to a default.
        bt_Off_All.setOnClickListener(new View.OnClickListener() {
            @Override
            //Не показывать ни один тип объектов
            public void onClick(View v) {

                if (tabHost.getCurrentTab() == 0)
                    for (int i = 0; i < gps_Map.bo_Airport.length; i++)
                    {
                        gps_Map.bo_Airport[i] = false;
                        lv_AP.setItemChecked(i, false);
                        // The keys written here are the same prefix-plus-index keys the row
                        // handlers write, so a later single click simply overwrites one of them.
                        IxsaVio.Options.edit().putBoolean("Airport" + i,false).apply();
                    }

                if (tabHost.getCurrentTab() == 1)
                    for (int i = 0; i < gps_Map.bo_WP.length; i++)
                    {
                        gps_Map.bo_WP[i] = false;
                        lv_WP.setItemChecked(i, false);
                        IxsaVio.Options.edit().putBoolean("Usage" + Integer.toString(i),false).apply();
                    }

                if (tabHost.getCurrentTab() == 2)
                    for (int i = 0; i < gps_Map.bo_Area.length; i++)
                    {
                        gps_Map.bo_Area[i] = false;
                        lv_Area.setItemChecked(i, false);
                        IxsaVio.Options.edit().putBoolean("Area" + Integer.toString(i),false).apply();
                    }

                if (tabHost.getCurrentTab() == 3)
                    for (int i = 0; i < gps_Map.bo_AW.length; i++)
                    {
                        gps_Map.bo_AW[i] = false;
                        lv_AW.setItemChecked(i, false);
                        IxsaVio.Options.edit().putBoolean("Airway" + Integer.toString(i),false).apply();
                    }

                if (tabHost.getCurrentTab() == 4) {
                    if (gps_Map.nav_dbs != null) {

                        // Filled with the path of every database, e.g. two databases give a
                        // two-path set; this is the same form the row handler writes when all rows
                        // are unchecked.
                        Set<String> options_Set = new HashSet<>();

                        // The loop runs over bo_dbs but reads nav_dbs at the same index, so both
                        // must have an entry for each index.
                        for (int i = 0; i < gps_Map.bo_dbs.length; i++) {
                            gps_Map.bo_dbs[i] = false;
                            lv_DB.setItemChecked(i, false);

                            // Для сохранения в настройках проищводим вот такое преобразование
                            // Сохраним пути к файлу всех бд
                            options_Set.add(gps_Map.nav_dbs.get(i).getPath());
                        }
                        // One putStringSet replaces any earlier set, so paths left from a previous
                        // choice do not linger.
                        IxsaVio.Options.edit().putStringSet("nav_DB", options_Set).apply();
                        ((gps_Map) getActivity()).mapView.invalidate();
                    }
                }
                //Покажем все на экране
                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });

//------------------------------------------------------------------------------------------------------------------

        return new AlertDialog.Builder(getActivity())
                .setTitle (R.string.GPS_Show_Obj)
                .setView(view)
                .setNegativeButton(R.string.st_Close,
                    new DialogInterface.OnClickListener() {
                        // Close is the only dialog button; the choices need no saving here because
                        // each click and button press has already written its own preferences.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
                )
                .setCancelable (false)
                .create();
    }
}
