/*
 * Builds a flight route from navigation-database entries and, on OK, stores it as a new ROUTE of
 * PPM points at the front of gps_Map.routes. The static mode, set through init before the dialog
 * is created, selects the workflow: 0 chains airway segments, 1 chains waypoints, and 2 parses a
 * space-separated text of idents and names. Picked items collect in obj_rou as WP, AW or AREA
 * objects. After each change the route text in et_Rou is redrawn with colored spans and list_Find
 * is refilled with candidates for the next step. Each list row carries dbs, Vid and Num keys so a
 * click can re-read that row from gps_Map.nav_dbs.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.gps.overlayRoute;

/**
 * Dialog state lives in instance fields that onCreateDialog sets up again each time, while mode is
 * static and shared by every instance. onCreateDialog must run before onResume, which reads
 * bt_Check and tv_Info.
 */
public class frag_Dialog_Create_Route extends DialogFragment {

    /**
     * Scratch row map reused by every query loop and by the click handler; each loop assigns a
     * fresh HashMap before filling it, so rows already in a list are not overwritten.
     */
    HashMap<String, Object> hm;
    /**
     * Cursor field shared by get_Obj_Of_Name, put_1_Data_To_Adapter and the add_* helpers; each
     * assigns and closes it inside its own loop over databases, so these methods must not run
     * nested while one is still reading it.
     */
    Cursor cur;
    SharedPreferences Options;
    String sDB_Name;
    /**
     * Backing list of saList: a change shows on screen only after saList.notifyDataSetChanged, so
     * the writers here call it after refilling the list.
     */
    ArrayList<HashMap<String, Object>> list_Find;
    /**
     * Candidates from the latest get_Obj_Of_Name call; it is cleared at the start of each call, so
     * a caller must copy it out before looking up the next token.
     */
    ArrayList<HashMap<String, Object>> tmp_Find;
    /**
     * The route under construction, in order: WP and AW objects in modes 0 and 1, AREA objects in
     * mode 2. The OK handler turns it into PPM points, one per WP or AREA and two per AW.
     */
    ArrayList<Object> obj_rou;
    SimpleAdapter saList;
    int GP_format;
    InputMethodManager imm;
    TextView tv_Info;
    EditText et_Rou;
    Button bt_Check;
    ListView lv;
    /**
     * When true the TextWatcher ignores edits, which keeps the programmatic setText calls in
     * put_2_Data_To_Adapter and colored_string_Rou from starting a new search.
     */
    boolean not_edit;
    /**
     * The four name_* lists hold span offsets in pairs: index 2k is a start and index 2k+1 the
     * exclusive end in the route text, one pair per colored word.
     */
    private ArrayList<Integer> name_ap = new ArrayList<>();
    private ArrayList<Integer> name_aw = new ArrayList<>();
    private ArrayList<Integer> name_fix = new ArrayList<>();
    private ArrayList<Integer> name_red = new ArrayList<>();
    /**
     * Workflow selector set by init. 0 searches airways and 1 waypoints, with airports in both. 2
     * switches to text parsing. Any value other than 1 or 2 gets the airway title.
     */
    private static int mode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Options = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_rou, new LinearLayout(getActivity()), false);
        // The coordinate format for F.GeoPointToStr is the stored lpGP index plus one, so the
        // default "0" gives format 1; a stored value that is not an integer makes parseInt throw
        // NumberFormatException here.
        GP_format = Integer.parseInt(Options.getString("lpGP", "0")) + 1;
        list_Find = new ArrayList<>();
        tmp_Find = new ArrayList<>();
        obj_rou = new ArrayList<>();

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The content view is stretched to at least 90% of the visible window frame, e.g. a frame
        // 1000 px tall gives a minimum height of 900 px.
        v.setMinimumHeight((int) (displayRectangle.height() * 0.9F));

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // tv_Info is kept in a field because onResume and put_2_Data_To_Adapter switch its
        // visibility.
        tv_Info = (TextView) v.findViewById(R.id.tv_Info);
        et_Rou = (EditText) v.findViewById(R.id.et_Rou);
        et_Rou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic text updates arrive here too; the not_edit guard returns early for
                // them.
                if (not_edit) return;
                // In modes 0 and 1 a query needs at least two characters, and shorter text only
                // empties the candidate list. Longer text, or any text in another mode while
                // editing is allowed, goes to the prefix search.
                if ((mode < 2) && (s.length() < 2)) {
                    if (list_Find.size() > 0) list_Find.clear();
                    saList.notifyDataSetChanged();
                    return;
                }
                put_1_Data_To_Adapter(s.toString());
            }
        });
        lv = (ListView) v.findViewById(R.id.lv);
        // Each row map supplies Zag, MK and Inf strings for the three text views. Extra keys such
        // as dbs, Vid, Num, n_obj, name and dist ride along for the click handler and for sorting.
        saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps,
                new String[]{"Zag", "MK", "Inf"},
                new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv.setAdapter(saList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Vid selects the table and how the row is read back: 0 airports, 1 wps, 8 an aws
                // segment in its stored P1-to-P2 order, 9 the same segment reversed. Num is the
                // row _id and dbs the index into gps_Map.nav_dbs.
                hm = list_Find.get(position);
                int i_Db_Index = Integer.parseInt(hm.get("dbs").toString());
                int Vid = Integer.parseInt(hm.get("Vid").toString());
                int number = Integer.parseInt(hm.get("Num").toString());
                // n_obj is present only on rows made by get_Obj_Of_Name, whose candidates are
                // listed in mode 2, so it is read only there; -1 elsewhere means no AREA is
                // updated.
                int n_obj = (mode != 2) ? -1 : Integer.parseInt(hm.get("n_obj").toString());

                Cursor cur = null;

                switch (Vid) {
                    case 0:
                        cur = gps_Map.nav_dbs.get(i_Db_Index).rawQuery("SELECT iD, Lat, Lon FROM airports WHERE _id = " + number, null);
                        if (cur.moveToFirst()) {
                            WP wp = new WP();
                            wp.Name = cur.getString(0);
                            wp.GP = new GeoPoint(cur.getDouble(1), cur.getDouble(2));
                            wp.show = 0;
                            // Outside mode 2 the picked airport becomes a new WP at the end of the
                            // route.
                            if (mode != 2)
                                obj_rou.add(wp);
                            // In mode 2 the AREA for the token at index n_obj collapses to this
                            // single point and takes its name. Every candidate row with the same
                            // name is then dropped, including rows listed for other tokens with
                            // that name.
                            if (n_obj > -1) {
                                ((AREA) obj_rou.get(n_obj)).Name = wp.Name;
                                ((AREA) obj_rou.get(n_obj)).GPs = new GeoPoint[1];
                                ((AREA) obj_rou.get(n_obj)).GPs[0] = wp.GP;
                                ((AREA) obj_rou.get(n_obj)).show = 0;
                                // Iterating from the end keeps the remaining indices valid while
                                // rows are removed.
                                for (int i = list_Find.size() - 1; i >= 0; i--) {
                                    if (list_Find.get(i).get("name").toString().equals(wp.Name)) {
                                        list_Find.remove(i);
                                    }
                                }
                                saList.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 1:
                        cur = gps_Map.nav_dbs.get(i_Db_Index).rawQuery("SELECT Name, Sign, Lat, Lon FROM wps WHERE _id = " + number, null);
                        if (cur.moveToFirst()) {
                            WP wp = new WP();
                            wp.Name = cur.getString(0);
                            wp.Sign = cur.getString(1);
                            wp.GP = new GeoPoint(cur.getDouble(2), cur.getDouble(3));
                            // show 1 marks a waypoint while airports keep show 0;
                            // put_2_Data_To_Adapter and colored_string_Rou read it to choose the
                            // span color.
                            wp.show = 1;
                            if (mode != 2)
                                obj_rou.add(wp);
                            if (n_obj > -1) {
                                ((AREA) obj_rou.get(n_obj)).Name = wp.Name;
                                ((AREA) obj_rou.get(n_obj)).GPs = new GeoPoint[1];
                                ((AREA) obj_rou.get(n_obj)).GPs[0] = wp.GP;
                                ((AREA) obj_rou.get(n_obj)).show = 1;
                                for (int i = list_Find.size() - 1; i >= 0; i--) {
                                    if (list_Find.get(i).get("name").toString().equals(wp.Name)) {
                                        list_Find.remove(i);
                                    }
                                }
                                saList.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Vid 8 keeps the segment as stored, so the route runs from P1 to P2.
                    case 8:
                        cur = gps_Map.nav_dbs.get(i_Db_Index).rawQuery("SELECT Name, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + number, null);
                        if (cur.moveToFirst()) {
                            AW aw = new AW();
                            aw.Name = cur.getString(0);
                            aw.P1 = cur.getString(1);
                            aw.P2 = cur.getString(2);
                            aw.GP1 = new GeoPoint(cur.getDouble(3), cur.getDouble(4));
                            aw.GP2 = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                            obj_rou.add(aw);
                        }
                        break;
                    // Vid 9 reads the same row but swaps names and coordinates, so the segment is
                    // entered at its stored P2. All later code treats P1 and GP1 as the entry
                    // point.
                    case 9:
                        cur = gps_Map.nav_dbs.get(i_Db_Index).rawQuery("SELECT Name, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + number, null);
                        if (cur.moveToFirst()) {
                            AW aw = new AW();
                            aw.Name = cur.getString(0);
                            aw.P2 = cur.getString(1);
                            aw.P1 = cur.getString(2);
                            aw.GP2 = new GeoPoint(cur.getDouble(3), cur.getDouble(4));
                            aw.GP1 = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                            obj_rou.add(aw);
                        }
                        break;
                }
                // A Vid other than 0, 1, 8 or 9 leaves cur null and ends the click with no change.
                if (cur == null) return;
                cur.close();
                // Modes 0 and 1 redraw the route text and suggest what can follow the new last
                // item; mode 2 only recolors the token string.
                if (mode != 2) {
                    put_2_Data_To_Adapter(true);
                } else {
                    colored_string_Rou();
                }
            }
        });

        Button b = (Button) v.findViewById(R.id.bt_Clear);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through put_2_Data_To_Adapter, whose empty branch shows the hint
                // again, makes the field editable, turns live search back on and empties the text
                // and the list.
                obj_rou.clear();
                put_2_Data_To_Adapter(true);
            }
        });

        b = (Button) v.findViewById(R.id.bt_Del);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing from an empty route does nothing.
                if (obj_rou.size() == 0) return;
                Object obj = obj_rou.get(obj_rou.size() - 1);
                if (obj instanceof WP) {
                    obj_rou.remove(obj_rou.size() - 1);
                } else if (obj instanceof AW) {
                    WP wp = new WP();
                    AW aw = (AW) obj;
                    wp.Name = aw.P1;
                    wp.GP = new GeoPoint(aw.GP1);
                    obj_rou.remove(obj_rou.size() - 1);
                    obj_rou.add(wp);
                }
                // is_add false leaves the text field as it is; the lock-down for a first item in
                // put_2_Data_To_Adapter applies only to additions.
                put_2_Data_To_Adapter(false);
            }
        });
        // bt_Check is kept in a field because onResume hides it outside mode 2.
        bt_Check = (Button) v.findViewById(R.id.bt_Check);
        bt_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_Find.clear();
                String text = et_Rou.getText().toString().trim();
                // Empty or all-space text clears the candidate rows and returns without touching
                // obj_rou.
                if (text.isEmpty()) return;
                // Runs of two spaces are reduced to one. Any empty tokens left by the split are
                // skipped below.
                String[] naim = text.replaceAll(" {2}", " ").split(" ");
                // Check rebuilds the whole route from the text each time, so earlier picks for the
                // tokens are discarded.
                obj_rou.clear();
                for (String s : naim) {
                    // For "A   B" the first two of the three spaces become one, the split gives A,
                    // an empty token and B, and the empty one is skipped here.
                    if (s.isEmpty()) continue;
                    // get_Obj_Of_Name runs before add, so the n_obj it stores in each candidate
                    // equals the index this AREA receives.
                    obj_rou.add(get_Obj_Of_Name(s));
                    // Only ambiguous tokens, those with more than one match, put their candidates
                    // in the list. A token with one match is resolved at once, and one with none
                    // stays unresolved.
                    if (tmp_Find.size() > 1) list_Find.addAll(tmp_Find);
                }
                colored_string_Rou();
                saList.notifyDataSetChanged();
            }
        });

        // sDB_Name first holds the title text; the query helpers later reuse the field for a "
        // (file name)" suffix in the Inf strings.
        switch (mode) {
            default:
                sDB_Name = getString(R.string.create_Route_AW);
                break;
            case 1:
                sDB_Name = getString(R.string.create_Route_WP);
                break;
            case 2:
                sDB_Name = getString(R.string.create_Route_String);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(sDB_Name)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((gps_Map) getActivity()).stopRoute(true);
                        // In mode 2 the user may press OK without Check. An empty obj_rou with
                        // typed text is then parsed here the same way as in the Check handler, but
                        // without recoloring the text.
                        if ((mode == 2) && (obj_rou.size() == 0) && (et_Rou.getText().length() > 0)) { //Если формируем из текста
                            String text = et_Rou.getText().toString().trim();
                            if (!text.isEmpty()) {
                                String[] naim = text.replaceAll(" {2}", " ").split(" ");
                                for (String s : naim) {
                                    if (s.isEmpty()) continue;
                                    obj_rou.add(get_Obj_Of_Name(s));
                                    if (tmp_Find.size() > 1) list_Find.addAll(tmp_Find);
                                }
                            }
                        }

                        // stopRoute has already run by this point, so it is called even when no
                        // route is built and the red toast appears.
                        if (obj_rou.size() < 1) {
                            myToast.make_Red(getActivity(), R.string.route_Empty_String, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The new route is inserted at index 0 and made active, which shifts every
                        // existing route up by one index.
                        gps_Map.routes.add(0, new ROUTE());
                        gps_Map.routes.get(0).ppms = new ArrayList<>();
                        gps_Map.N_rou_Active = 0;
                        // Each WP gives one PPM, each AW two (P1 then P2), and each AREA at most
                        // one. set_Default_Param_PPM fills each PPM before it is appended.
                        for (Object obj : obj_rou) {
                            if (obj instanceof WP) {
                                PPM ppm = new PPM();
                                WP wp = (WP) obj;
                                ppm.Name = wp.Name;
                                ppm.GP = new GeoPoint(wp.GP);
                                ((gps_Map) getActivity()).set_Default_Param_PPM(ppm);
                                gps_Map.routes.get(0).ppms.add(ppm);
                            }
                            if (obj instanceof AW) {
                                PPM ppm = new PPM();
                                AW aw = (AW) obj;
                                ppm.Name = aw.P1;
                                ppm.GP = new GeoPoint(aw.GP1);
                                ((gps_Map) getActivity()).set_Default_Param_PPM(ppm);
                                gps_Map.routes.get(0).ppms.add(ppm);
                                ppm = new PPM();
                                ppm.Name = aw.P2;
                                ppm.GP = new GeoPoint(aw.GP2);
                                ((gps_Map) getActivity()).set_Default_Param_PPM(ppm);
                                gps_Map.routes.get(0).ppms.add(ppm);
                            }
                            if (obj instanceof AREA) {
                                PPM ppm = new PPM();
                                AREA area = (AREA) obj;
                                if (area.GPs == null || area.GPs.length < 1) continue; //Если пусто, то пропускаем

                                ppm.Name = area.Name;
                                if (area.GPs.length == 1) { //Если этот элемент состоит из 1 точки, то берём её
                                    ppm.GP = new GeoPoint(area.GPs[0]);
                                } else {            //Если несколько, то поиск ближайшего вершины к конечной точке маршрута
                                    int iMin = 0;
                                    GeoPoint tmpGP;
                                    // For an AREA with several matches the chosen vertex is the
                                    // one nearest to the previous PPM, or to gps_Map.cur_GP when
                                    // no PPM exists yet.
                                    if (gps_Map.routes.get(0).ppms.size() < 1) {
                                        tmpGP = gps_Map.cur_GP;
                                    } else {
                                        tmpGP = gps_Map.routes.get(0).ppms.get(gps_Map.routes.get(0).ppms.size() - 1).GP;
                                    }
                                    // The starting minimum exceeds any distance between two points
                                    // on Earth, so the first vertex always becomes a candidate.
                                    // E.g. vertex A at 50 km and vertex B at 12 km: A sets iMin 0,
                                    // then B lowers the minimum and sets iMin 1.
                                    int dist_min = 40_000_000;
                                    for (int i = 0; i < area.GPs.length; i++) {
                                        int tmp_Dist = tmpGP.distanceTo(area.GPs[i]);
                                        if (tmp_Dist < dist_min) {
                                            dist_min = tmp_Dist;
                                            iMin = i;
                                        }
                                    }
                                    ppm.GP = new GeoPoint(area.GPs[iMin]);
                                }
                                ((gps_Map) getActivity()).set_Default_Param_PPM(ppm);
                                gps_Map.routes.get(0).ppms.add(ppm);
                            }
                        }
                        // The route_AutoSet preference picks the active point: set_Near_PPM when
                        // it is enabled, otherwise the first PPM.
                        if (IxsaVio.Options.getBoolean("route_AutoSet", false)) {
                            ((gps_Map) getActivity()).set_Near_PPM();
                        } else {
                            gps_Map.N_ppm_Active = 0;
                        }
                        ((gps_Map) getActivity()).set_Near_Target();
                        ((gps_Map) getActivity()).setTitleText();

                        ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                        ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);

                        // set_LZP receives the finished route, so it runs only after every PPM is
                        // in place; overlayRoute.GPs_LFP is emptied and the map redrawn last.
                        gps_Map.routes.get(0).set_LZP(getActivity());

                        ((gps_Map) getActivity()).set_GP_opor();
                        overlayRoute.GPs_LFP.clear();
                        ((gps_Map) getActivity()).mapView.invalidate();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses; obj_rou and the current route are left untouched.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is toggled on every resume, provided the input service was obtained.
        if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        // Modes 0 and 1 keep live search on and hide the Check button. Mode 2 hides the hint view
        // and sets not_edit, so typing starts no search while it stays set, and the text is parsed
        // by Check or OK.
        if (mode != 2) {
            not_edit = false;
            bt_Check.setVisibility(View.GONE);
        } else {
            tv_Info.setVisibility(View.GONE);
            not_edit = true;
        }
    }

    /**
     * Redraws the mode 2 token text from obj_rou. An AREA with null GPs (no match) gets the red
     * span, one point gets the waypoint or airport color by its show flag, and several points use
     * the name_aw color. E.g. ABC with one waypoint and XY with two matches give "ABC XY", with a
     * fix span [0,3) and an aw span [4,6).
     */
    private void colored_string_Rou() {
        name_ap.clear();
        name_fix.clear();
        name_aw.clear();
        name_red.clear();
        StringBuilder sb = new StringBuilder();
        for (Object obj : obj_rou) {
            if (obj instanceof AREA) {
                AREA area = (AREA) obj;
                if (area.GPs == null) {
                    name_red.add(sb.length());
                    sb.append(area.Name);
                    name_red.add(sb.length());
                } else {
                    if (area.GPs.length == 1) {
                        if (area.show != 0) {
                            name_fix.add(sb.length());
                        } else {
                            name_ap.add(sb.length());
                        }
                        sb.append(area.Name);
                        if (area.show != 0) {
                            name_fix.add(sb.length());
                        } else {
                            name_ap.add(sb.length());
                        }
                    } else {
                        name_aw.add(sb.length());
                        sb.append(area.Name);
                        name_aw.add(sb.length());
                    }
                }
                sb.append(" ");
            }
        }

        // The last span ends before the trailing space that trim removes, so the recorded offsets
        // still fit the shortened text.
        Spannable sp_Info = new SpannableString(sb.toString().trim());
        for (int i = 0; i < name_aw.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xffffF000), name_aw.get(i), name_aw.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < name_ap.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xff00a0ff), name_ap.get(i), name_ap.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < name_fix.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xff00ff00), name_fix.get(i), name_fix.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < name_red.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xffff4040), name_red.get(i), name_red.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        et_Rou.setText(sp_Info);
    }

    /**
     * Resolves one token to an AREA by length: under 4 characters it matches wps.Sign, exactly 4
     * airports.iD, longer wps.Name. Each match becomes a point in area.GPs and a candidate row in
     * tmp_Find. With no match GPs stays null, which colored_string_Rou shows in red and the OK
     * handler skips.
     */
    private AREA get_Obj_Of_Name(String name) {
        AREA area = new AREA();
        ArrayList<WP> lwp = new ArrayList<>();
        tmp_Find.clear();
        if (name.length() < 4) {
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                if (!gps_Map.bo_dbs[i]) continue;
                // The token is bound with no % added, so LIKE compares the whole column value
                // rather than a prefix.
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Sign LIKE ?", new String[]{name});
                // The Sign and Name columns are read crosswise here compared with the other
                // branches.
                if (cur.moveToFirst())
                    do {
                        // Rows whose Usage contains LAND, in any letter case, are skipped.
                        // continue in a do-while jumps to the moveToNext test, so the loop still
                        // advances.
                        if (cur.getString(5).toUpperCase().contains("LAND")) continue;
                        WP wp = new WP();
                        wp.Sign = cur.getString(1);
                        wp.Name = cur.getString(2);
                        wp.Freq = cur.getString(3);
                        wp.Type = cur.getString(4);
                        wp.Usage = cur.getString(5);
                        wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
                        wp.show = 1;
                        hm = new HashMap<>();
                        // An empty Sign bypasses the name_RNT_to_PPM setting, and the label is the
                        // name alone.
                        if (!wp.Sign.isEmpty()) {
                            switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                case 1:
                                    hm.put("Zag", wp.Name + "-" + wp.Sign); //Название ТКТ+Знак
                                    break;
                                case 2:
                                    hm.put("Zag", wp.Sign); //Знак
                                    break;
                                case 3:
                                    hm.put("Zag", wp.Sign + "-" + wp.Name); //Знак+Название ТКТ
                                    break;
                                default:
                                    hm.put("Zag", wp.Name); //Название ТКТ
                                    break;
                            }
                        } else
                            hm.put("Zag", wp.Name);

                        // MK is the bearing from gps_Map.cur_GP, adjusted by gps_Map.dM and
                        // overlayInfo.dA_2 and passed through F.to360, then the distance from
                        // F.toS followed by F.getS. The pattern has no decimals and pads the
                        // distance to two characters: 45.4 and 5.2 print as 45°/ 5 plus the
                        // suffix.
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
                        hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", " +
                                "Name: " + wp.Name + " <" + wp.Type + ">, " +      //Название ТКТ <Тип РНТ>
                                (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") +         //Знак РНТ
                                (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ") +         //Частота РНТ
                                F.GeoPointToStr(wp.GP, GP_format) +
                                (wp.Usage.equals("") ? "" : ", " + wp.Usage)+ "\n" + //Использование РНТ
                                sDB_Name);  //Название БД
                        // n_obj is the size of obj_rou before the caller appends this AREA, which
                        // is the index the AREA will take; the click handler uses it to update
                        // that AREA.
                        hm.put("n_obj", obj_rou.size());
                        hm.put("name", wp.Name);
                        hm.put("dbs", i);
                        hm.put("Vid", 1);
                        hm.put("Num", cur.getInt(0));
                        lwp.add(wp);
                        tmp_Find.add(hm);
                    } while (cur.moveToNext());
                cur.close();
            }
        }
        // Four-character tokens query airports by iD. Here wp.Name holds iD, Sign the airport
        // name, Freq the town and Type the type, so Zag reads iD and name, plus the town when it
        // differs from the name.
        if (name.length() == 4) {
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                if (gps_Map.bo_dbs[i]) {
                    sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                    cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Name, Town, Type, Lat, Lon FROM airports WHERE iD LIKE ?", new String[]{name});
                    // wp.show stays at its default and so marks airports, which show 0 for.
                    if (cur.moveToFirst())
                        do {
                            WP wp = new WP();
                            wp.Name = cur.getString(1);
                            wp.Sign = cur.getString(2);
                            wp.Freq = cur.getString(3);
                            wp.Type = cur.getString(4);
                            wp.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                            hm = new HashMap<>();
                            hm.put("Zag", wp.Name + " " + wp.Sign + (wp.Sign.equals(wp.Freq) ? "" : " " + wp.Freq));
                            hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                    F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                    F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
                            hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " +
                                    (wp.Type.length() < 1 ? "" : "<" + wp.Type + ">, ") +   //Тип airports
                                    F.GeoPointToStr(wp.GP, GP_format) + "\n" + sDB_Name);       //Название БД
                            hm.put("n_obj", obj_rou.size());
                            hm.put("name", wp.Name);
                            hm.put("dbs", i);
                            hm.put("Vid", 0);
                            hm.put("Num", cur.getInt(0));
                            tmp_Find.add(hm);
                            lwp.add(wp);
                        } while (cur.moveToNext());
                    cur.close();
                }
            }
        }
        // Tokens longer than four characters match wps.Name, with the same Usage filter and label
        // rules as the short-token branch, but Name and Sign are read from their usual columns.
        if (name.length() > 4) {
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                if (!gps_Map.bo_dbs[i]) continue;
                sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Name LIKE ?", new String[]{name});
                if (cur.moveToFirst())
                    do {
                        if (cur.getString(5).toUpperCase().contains("LAND")) continue;
                        WP wp = new WP();
                        wp.Name = cur.getString(1);
                        wp.Sign = cur.getString(2);
                        wp.Freq = cur.getString(3);
                        wp.Type = cur.getString(4);
                        wp.Usage = cur.getString(5);
                        wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
                        wp.show = 1;
                        hm = new HashMap<>();
                        if (!wp.Sign.isEmpty()) {
                            switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                case 1:
                                    hm.put("Zag", wp.Name + "-" + wp.Sign); //Название ТКТ+Знак
                                    break;
                                case 2:
                                    hm.put("Zag", wp.Sign); //Знак
                                    break;
                                case 3:
                                    hm.put("Zag", wp.Sign + "-" + wp.Name); //Знак+Название ТКТ
                                    break;
                                default:
                                    hm.put("Zag", wp.Name); //Название ТКТ
                                    break;
                            }
                        } else
                            hm.put("Zag", wp.Name);

                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
                        hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", " +
                                "Name: " + wp.Name + " <" + wp.Type + ">, " +      //Название ТКТ <Тип РНТ>
                                (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") +         //Знак РНТ
                                (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ") +         //Частота РНТ
                                F.GeoPointToStr(wp.GP, GP_format) +
                                (wp.Usage.isEmpty() ? "" : ", " + wp.Usage)+ "\n" + //Использование РНТ
                                sDB_Name);  //Название БД
                        hm.put("n_obj", obj_rou.size());
                        hm.put("name", wp.Name);
                        hm.put("dbs", i);
                        hm.put("Vid", 1);
                        hm.put("Num", cur.getInt(0));
                        tmp_Find.add(hm);
                        lwp.add(wp);
                    } while (cur.moveToNext());
                cur.close();
            }
        }
        // A token that matches two waypoints keeps the token as its name, gets two GPs and takes
        // show from the first match. A token that matches exactly one takes that point's name.
        if (lwp.size() == 1) {
            area.Name = lwp.get(0).Name;
        } else
            area.Name = name;
        if (lwp.size() > 0) {
            area.show = lwp.get(0).show;
            area.GPs = new GeoPoint[lwp.size()];
            for (int i = 0; i < lwp.size(); i++) {
                area.GPs[i] = new GeoPoint(lwp.get(i).GP);
            }
        }
        return area;
    }

    /**
     * Rebuilds the route text for modes 0 and 1 from obj_rou and refills list_Find with what may
     * follow the last item. is_add says whether an item was just appended.
     */
    private void put_2_Data_To_Adapter(boolean is_add) {
        list_Find.clear();
        // An empty route resets the dialog: hint visible, field focusable and cleared, live search
        // on again, list emptied.
        if (obj_rou.size() == 0) {
            tv_Info.setVisibility(View.VISIBLE);
            et_Rou.setFocusable(true);
            et_Rou.setFocusableInTouchMode(true);
            // The text is cleared while not_edit still holds its old value, so when that is true
            // the watcher ignores this clear; live search is turned back on only afterwards.
            et_Rou.getText().clear();
            not_edit = false;
            saList.notifyDataSetChanged();
            return;
        }
        // Once the first item is picked the field stops taking focus, the keyboard is toggled and
        // not_edit is set, so later text changes come only from this method.
        if ((obj_rou.size() == 1) && is_add) {
            et_Rou.setFocusable(false);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            not_edit = true;
            tv_Info.setVisibility(View.GONE);
        }
        // Waypoints print as their names. Airways print the airway name once per run of equal
        // names, then P1 and P2. E.g. [WP ABC with show 1, AW A1 ABC-DEF, AW A1 DEF-GHI] gives
        // "ABC A1 ABC DEF DEF GHI", with fix spans [0,3), [7,14), [15,22) and an aw span [4,6).
        StringBuilder sb = new StringBuilder();
        String aw = "";
        name_ap.clear();
        name_fix.clear();
        name_aw.clear();
        for (Object obj : obj_rou) {
            if (obj instanceof WP) {
                WP wp = (WP) obj;
                if (wp.show != 0) {
                    name_fix.add(sb.length());
                } else {
                    name_ap.add(sb.length());
                }
                sb.append(wp.Name);
                if (wp.show != 0) {
                    name_fix.add(sb.length());
                } else {
                    name_ap.add(sb.length());
                }
                sb.append(" ");
            }
            if (obj instanceof AW) {
                AW airway = (AW) obj;
                // aw remembers the last airway name printed and is not reset by waypoints, so an
                // airway that resumes after a WP under the same name is not printed again.
                if (!airway.Name.equals(aw)) {
                    aw = airway.Name;
                    name_aw.add(sb.length());
                    sb.append(aw);
                    name_aw.add(sb.length());
                    sb.append(" ");
                }
                name_fix.add(sb.length());
                sb.append(airway.P1).append(" ").append(airway.P2);
                name_fix.add(sb.length());
                sb.append(" ");
            }
        }
        // trim removes only the final space, which lies after the last span end.
        Spannable sp_Info = new SpannableString(sb.toString().trim());
        for (int i = 0; i < name_aw.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xffffC000), name_aw.get(i), name_aw.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < name_ap.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xff00a0ff), name_ap.get(i), name_ap.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < name_fix.size(); i += 2) {
            sp_Info.setSpan(new ForegroundColorSpan(0xff00ff00), name_fix.get(i), name_fix.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        et_Rou.setText(sp_Info);

        // Suggestions depend on the last item. After an airway segment they are the segments from
        // add_AW_along, then airports near P2. After a WP they are nearby airways in mode 0 or
        // nearby waypoints in mode 1, then nearby airports.
        Object obj = obj_rou.get(obj_rou.size() - 1);
        if (obj instanceof AW) {
            AW airway = (AW) obj;
            list_Find.addAll(add_AW_along(airway.Name, airway.P1, airway.P2));
            list_Find.addAll(add_AP_near(airway.P2, airway.GP2));
        }
        if (obj instanceof WP) {
            if (mode == 0) {
                list_Find.addAll(add_AW_near(((WP) obj).GP));
            }
            if (mode == 1) {
                list_Find.addAll(add_WP_near(((WP) obj).Name, ((WP) obj).GP));
            }
            // The WP Name is passed as the iD to exclude; for an airport WP it holds the
            // airports.iD read by the click handler.
            list_Find.addAll(add_AP_near(((WP) obj).Name, ((WP) obj).GP));
        }
        saList.notifyDataSetChanged();
    }

    /**
     * Live search: the upper-cased text is matched as a prefix (text plus %) against airways in
     * mode 0, waypoints in mode 1 and airports in every mode, over each enabled database.
     */
    private void put_1_Data_To_Adapter(String s) {
        list_Find.clear();
        s = s.toUpperCase();
        if (mode == 0) {
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++) { //1 Воздушные трассы БД аэронавигации
                if (gps_Map.bo_dbs[i]) {
                    sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                    // An airway row is found when its Name, P1 or P2 starts with the text.
                    cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws " +
                            "WHERE Name LIKE ? OR P1 LIKE ? OR P2 LIKE ?", new String[]{s + "%", s + "%", s + "%"});
                    // One AW object is reused for every row; only the strings copied into each row
                    // map are kept.
                    AW aw = new AW();
                    if (cur.moveToFirst()) {
                        do {
                            aw.Name = cur.getString(1);
                            aw.way_2 = cur.getInt(2) == 2;
                            aw.Info = cur.getString(3);
                            aw.Usage = cur.getString(4);
                            aw.P1 = cur.getString(5);
                            aw.P2 = cur.getString(6);
                            aw.GP1 = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
                            aw.GP2 = new GeoPoint(cur.getDouble(9), cur.getDouble(10));
                            // A direction that would end at a point starting with the typed text
                            // is hidden. E.g. text AB and a two-way segment ABC-XYZ: the forward
                            // row ABC-XYZ is listed, but not XYZ-ABC, because its end ABC starts
                            // with AB.
                            if (!aw.P2.toUpperCase().startsWith(s)) {
                                hm = new HashMap<>();
                                hm.put("Zag", cur.getString(1) + " " + aw.P1 + "-" + aw.P2);
                                hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                        F.to360(gps_Map.cur_GP.bearingTo(aw.GP1) - gps_Map.dM + overlayInfo.dA_2),
                                        F.toS(gps_Map.cur_GP.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
                                hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + "\n" + sDB_Name);
                                hm.put("dbs", i);
                                hm.put("Vid", 8);
                                hm.put("Num", cur.getInt(0));    // порядковый номер
                                list_Find.add(hm);
                            }
                            // The reverse direction is offered only for segments whose Type is 2.
                            if (aw.way_2 && !aw.P1.toUpperCase().startsWith(s)) {
                                hm = new HashMap<>();
                                hm.put("Zag", cur.getString(1) + " " + aw.P2 + "-" + aw.P1);
                                hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                        F.to360(gps_Map.cur_GP.bearingTo(aw.GP2) - gps_Map.dM + overlayInfo.dA_2),
                                        F.toS(gps_Map.cur_GP.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
                                hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + "\n" + sDB_Name);
                                hm.put("dbs", i);
                                hm.put("Vid", 9);
                                hm.put("Num", cur.getInt(0));    // порядковый номер
                                list_Find.add(hm);
                            }
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            }
        }
        if (mode == 1) {
            for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
                if (gps_Map.bo_dbs[i]) {
                    sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                    // Waypoints match on a Name or Sign prefix; rows whose Usage contains LAND are
                    // skipped, as in get_Obj_Of_Name.
                    cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Name LIKE ? OR Sign LIKE ?", new String[]{s + "%", s + "%"});
                    WP wp = new WP();
                    if (cur.moveToFirst())
                        do {
                            if (cur.getString(5).toUpperCase().contains("LAND")) continue;
                            wp.Name = cur.getString(1);
                            wp.Sign = cur.getString(2);
                            wp.Freq = cur.getString(3);
                            wp.Type = cur.getString(4);
                            wp.Usage = cur.getString(5);
                            wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
                            hm = new HashMap<>();
                            if (!wp.Sign.isEmpty()) {
                                switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                    case 1:
                                        hm.put("Zag", wp.Name + "-" + wp.Sign); //Название ТКТ+Знак
                                        break;
                                    case 2:
                                        hm.put("Zag", wp.Sign); //Знак
                                        break;
                                    case 3:
                                        hm.put("Zag", wp.Sign + "-" + wp.Name); //Знак+Название ТКТ
                                        break;
                                    default:
                                        hm.put("Zag", wp.Name); //Название ТКТ
                                        break;
                                }
                            } else
                                hm.put("Zag", wp.Name);

                            hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                    F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                    F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
                            hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", " +
                                    "Name: " + wp.Name + " <" + wp.Type + ">, " +      //Название ТКТ <Тип РНТ>
                                    (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") +         //Знак РНТ
                                    (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ") +         //Частота РНТ
                                    F.GeoPointToStr(wp.GP, GP_format) +
                                    (wp.Usage.equals("") ? "" : ", " + wp.Usage)+ "\n" + //Использование РНТ
                                    sDB_Name);  //Название БД
                            hm.put("dbs", i);
                            hm.put("Vid", 1);
                            hm.put("Num", cur.getInt(0));
                            list_Find.add(hm);
                        } while (cur.moveToNext());
                    cur.close();
                }
            }
        }
        // Airports are searched in every mode, by an iD, Name or Town prefix.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            if (gps_Map.bo_dbs[i]) {
                sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Name, Town, Type, Lat, Lon FROM airports WHERE iD LIKE ?" +
                        " OR Name LIKE ? OR Town LIKE ?", new String[]{s + "%", s + "%", s + "%"});
                AP ap = new AP();
                if (cur.moveToFirst())
                    do {
                        ap.iD = cur.getString(1);
                        ap.Name = cur.getString(2);
                        ap.Town = cur.getString(3);
                        ap.Type = cur.getString(4);
                        ap.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                        hm = new HashMap<>();
                        // Zag is iD and name, plus the town only when it differs from the name.
                        hm.put("Zag", ap.iD + " " + ap.Name + (ap.Name.equals(ap.Town) ? "" : " " + ap.Town)); //Ид Name[ Town]
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(gps_Map.cur_GP.distanceTo(ap.GP), "m", F.getS(getActivity()))));
                        hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " +
                                (ap.Type.length() < 1 ? "" : "<" + ap.Type + ">, ") +           //Тип airports
                                F.GeoPointToStr(ap.GP, GP_format) + "\n" + sDB_Name);              //Название БД
                        hm.put("dbs", i);
                        hm.put("Vid", 0);
                        hm.put("Num", cur.getInt(0));    // порядковый номер
                        list_Find.add(hm);
                    } while (cur.moveToNext());
                cur.close();
            }
        }
        saList.notifyDataSetChanged();
    }

    /**
     * Suggests segments beyond the end p2 of the current segment awName, which runs p1 to p2. The
     * outer query finds the other segments touching p2, skipping the one back to p1 and, for those
     * entered at their P2 end, requiring Type 2. p1n becomes each one's far end, and the inner
     * query lists the segments touching p1n apart from those leading back to p2.
     */
    private ArrayList<HashMap<String, Object>> add_AW_along(String awName, String p1, String p2) {
        ArrayList<HashMap<String, Object>> hm_Route = new ArrayList<>();
        AW aw;
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) { //1 Воздушные трассы БД аэронавигации
            if (gps_Map.bo_dbs[i]) {
                sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT P1, P2 FROM aws " +                							//1 WHERE содержит точку конца маршрута
                        "WHERE (P1 LIKE ? AND P2 NOT LIKE ?) OR " +
                        "(P1 NOT LIKE ? AND P2 LIKE ? AND Type = 2)", new String[]{p2, p1, p1, p2});
                if (cur.moveToFirst()) {
                    do {
                        String p1n = cur.getString(0);
                        String p2n = cur.getString(1);
                        // When the row starts at p2 its far end is P2, so p1n takes that;
                        // otherwise the row ends at p2 and p1n already holds its far end P1.
                        if (p1n.equals(p2)) {
                            p2 = p1n;
                            p1n = p2n;
                        }
                        Cursor cur1 = gps_Map.nav_dbs.get(i).rawQuery(
                                "SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2 " +                          //2 WHERE содержит новую точку
                                        "FROM aws " +
                                        "WHERE (P1 LIKE ? AND P2 NOT LIKE ?) OR " +
                                        "(P1 NOT LIKE ? AND P2 LIKE ? AND Type = 2)", new String[]{p1n, p2, p2, p1n});
                        if (cur1.moveToFirst()) {
                            do {
                                aw = new AW();
                                aw.Name = cur1.getString(1);
                                aw.way_2 = cur1.getInt(2) == 2;
                                aw.Info = cur1.getString(3);
                                aw.Usage = cur1.getString(4);
                                aw.P1 = cur1.getString(5);
                                aw.P2 = cur1.getString(6);
                                aw.GP1 = new GeoPoint(cur1.getDouble(7), cur1.getDouble(8));
                                aw.GP2 = new GeoPoint(cur1.getDouble(9), cur1.getDouble(10));

                                hm = new HashMap<>();
                                // A row that starts at p1n is offered as stored with Vid 8; any
                                // other match is offered reversed, starting at its P2, with Vid 9.
                                if (aw.P1.equals(p1n)) {
                                    hm.put("Zag", aw.Name + " " + aw.P1 + "-" + aw.P2);
                                    // MK here is the segment's own course and length from its
                                    // entry point, not the bearing from the current position.
                                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                            F.to360(aw.GP1.bearingTo(aw.GP2)),
                                            F.toS(aw.GP1.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
                                    hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
                                    hm.put("dbs", i);
                                    hm.put("Vid", 8);
                                    hm.put("Num", cur1.getInt(0));    // порядковый номер
                                } else {
                                    hm.put("Zag", aw.Name + " " + aw.P2 + "-" + aw.P1);
                                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                            F.to360(aw.GP2.bearingTo(aw.GP1)),
                                            F.toS(aw.GP2.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
                                    hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
                                    hm.put("dbs", i);
                                    hm.put("Vid", 9);
                                    hm.put("Num", cur1.getInt(0));
                                }

                                // Segments of the current airway go to the front; because each is
                                // inserted at index 0, several of them end up in reverse order of
                                // retrieval.
                                if (aw.Name.equals(awName)) {   //Если + текущая трасса
                                    hm_Route.add(0, hm);        //1 Вставляем первым
                                } else {
                                    hm_Route.add(hm);
                                }
                            } while (cur1.moveToNext());
                        }
                        cur1.close();
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        }
        return hm_Route;
    }

    /**
     * Lists up to 30 waypoints within 200 km of gp1, nearest first, excluding the one named name
     * and any whose Usage contains LAND or TWPT.
     */
    private ArrayList<HashMap<String, Object>> add_WP_near(String name, GeoPoint gp1) {
        ArrayList<HashMap<String, Object>> hm_Route = new ArrayList<>();
        WP wp;
        hm_Route.clear();
        // destinationPoint takes meters and a bearing, so the four calls give the north, south,
        // east and west edges of a box reaching 200 km from gp1 on each side; rows inside the box
        // are then checked with the exact distance.
        double diametr_Name = 200_000;
        double lat_Max = gp1.destinationPoint(diametr_Name, 0).getLatitude();//северная
        double lat_Min = gp1.destinationPoint(diametr_Name, 180).getLatitude();
        double lon_Max = gp1.destinationPoint(diametr_Name, 90).getLongitude();
        double lon_Min = gp1.destinationPoint(diametr_Name, 270).getLongitude();

        // With no databases an empty list is returned; the box has already been computed by then.
        if (gps_Map.nav_dbs == null || gps_Map.nav_dbs.size() <= 0) return hm_Route;
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            if (!gps_Map.bo_dbs[i]) continue;
            sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
            // A west edge east of 0 with an east edge west of 0 means the box crosses the 180°
            // meridian, so longitude is split into two ranges. E.g. gp1 near the equator at 179.5°
            // gives a west edge near 177.7° and an east edge near -178.7°.
            if (lon_Min > 0 && lon_Max < 0) {
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Lat BETWEEN " + lat_Min + " AND " + lat_Max +
                        " AND (Lon BETWEEN " + lon_Min + " AND 180 OR Lon BETWEEN -180 AND " + lon_Max + ")", null);
            } else {
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Lat BETWEEN " + lat_Min + " AND " + lat_Max +
                        " AND Lon BETWEEN " + lon_Min + " AND " + lon_Max, null);
            }
            if (cur.moveToFirst()) {
                do {
                    wp = new WP();
                    wp.Usage = cur.getString(5);
                    if ((wp.Usage.toUpperCase().contains("LAND")) || (wp.Usage.toUpperCase().contains("TWPT"))) continue;
                    wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
                    int Dist = gp1.distanceTo(wp.GP);

                    wp.Name = cur.getString(1);
                    // Box corners lie farther than 200 km and fail this test; the start point is
                    // excluded by name.
                    if ((Dist <= diametr_Name) && (!name.equals(wp.Name))) {   //исключаем начальную точку
                        wp.Sign = cur.getString(2);
                        wp.Freq = cur.getString(3);
                        wp.Type = cur.getString(4);
                        hm = new HashMap<>();
                        if (!wp.Sign.isEmpty()) {
                            switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                case 1:
                                    hm.put("Zag", wp.Name + "-" + wp.Sign); //Название ТКТ+Знак
                                    break;
                                case 2:
                                    hm.put("Zag", wp.Sign); //Знак
                                    break;
                                case 3:
                                    hm.put("Zag", wp.Sign + "-" + wp.Name); //Знак+Название ТКТ
                                    break;
                                default:
                                    hm.put("Zag", wp.Name); //Название ТКТ
                                    break;
                            }
                        } else
                            hm.put("Zag", wp.Name);
                        // MK here is measured from gp1, the last route point, not from the current
                        // position.
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f",
                                F.to360(gp1.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(Dist, "m", F.getS(getActivity()))) + F.getS(getActivity()));
                        hm.put("Inf", "Name: " + wp.Name + ", Type: " + wp.Type + ", Usage: " + wp.Usage +
                                (wp.Sign.isEmpty() ? "" : ", Sign: " + wp.Sign) + (wp.Freq.isEmpty() ? "" : ", Freq: " + wp.Freq) +
                                sDB_Name);
                        hm.put("dist", Dist); //Для сортировки
                        hm.put("dbs", i);
                        hm.put("Vid", 1);
                        hm.put("Num", cur.getInt(0));
                        hm_Route.add(hm);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // The comparator subtracts the two distances, which gives ascending order; the tail beyond
        // 30 is then cut so only the nearest remain.
        Collections.sort(hm_Route, new Comparator<Map<String, Object>>() { //Сортировка по возрастанию Dist
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get("dist").toString()) - Integer.parseInt(rhs.get("dist").toString());
            }
        });

        while (hm_Route.size() > 30) {
            hm_Route.remove(hm_Route.size() - 1);
        }
        return hm_Route;
    }

    /**
     * Lists up to 10 airports within 200 km of gp1, nearest first, excluding the airport whose iD
     * equals iD. The queries test each airport's stored lat_min, lat_max, lon_min and lon_max
     * against the box, and the exact check uses its Lat and Lon.
     */
    private ArrayList<HashMap<String, Object>> add_AP_near(String iD, GeoPoint gp1) {
        GeoPoint gp2 = new GeoPoint(0.0, 0.0);
        int Dist;
        ArrayList<HashMap<String, Object>> hm_Route = new ArrayList<>();
        hm_Route.clear();

        double diametr_Name = 200_000;
        double lat_Max = gp1.destinationPoint(diametr_Name, 0).getLatitude();//северная
        double lat_Min = gp1.destinationPoint(diametr_Name, 180).getLatitude();
        double lon_Max = gp1.destinationPoint(diametr_Name, 90).getLongitude();
        double lon_Min = gp1.destinationPoint(diametr_Name, 270).getLongitude();

        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            // A null bo_dbs array enables every database in this helper.
            if ((gps_Map.bo_dbs == null) || (gps_Map.bo_dbs[i])) {
                sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
                // Across the 180° meridian an airport passes when its extent reaches either part
                // of the split box.
                if (lon_Min > 0 && lon_Max < 0) {
                    cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports WHERE " +
                            "(lon_max > " + lon_Min + " OR lon_min < " + lon_Max + ") AND lat_max > " + lat_Min + " AND lat_min < " + lat_Max, null);
                } else {
                    cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports WHERE " +
                            "lon_max > " + lon_Min + " AND lon_min < " + lon_Max + " AND lat_max > " + lat_Min + " AND lat_min < " + lat_Max, null);
                }
                if (cur.moveToFirst()) {
                    do {
                        // gp2 is one GeoPoint reused for every row; only the bearing and distance
                        // strings derived from it are stored.
                        gp2.setCoords(cur.getDouble(4), cur.getDouble(5));
                        Dist = gp1.distanceTo(gp2);
                        // Only airports within the exact 200 km distance are kept, and the
                        // starting airport is left out by its iD.
                        if ((Dist <= diametr_Name) && (!iD.equals(cur.getString(1)))) { //Исключаем начальную точку
                            hm = new HashMap<>();
                            hm.put("Zag", cur.getString(1));
                            hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f",
                                    F.to360(gp1.bearingTo(gp2) - gps_Map.dM + overlayInfo.dA_2),
                                    F.toS(Dist, "m", F.getS(getActivity()))) + F.getS(getActivity()));
                            hm.put("Inf", "Name: " + cur.getString(2) + ", Town: " + cur.getString(3) +
                                    (cur.getString(7).equals("") ? "" : ", Usage: " + cur.getString(7)) +
                                    ", Type: " + cur.getString(6) +
                                    (cur.getString(8).equals("") ? "" : ", UTC: " + cur.getString(8)) + sDB_Name);
                            hm.put("dist", Dist); //Для сортировки
                            hm.put("dbs", i);
                            hm.put("Vid", 0);
                            hm.put("Num", cur.getInt(0));
                            hm_Route.add(hm);
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        }
        Collections.sort(hm_Route, new Comparator<Map<String, Object>>() { //Сортировка по возрастанию Dist
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get("dist").toString()) - Integer.parseInt(rhs.get("dist").toString());
            }
        });
        // After sorting, only the ten nearest airports remain.
        while (hm_Route.size() > 10) {
            hm_Route.remove(hm_Route.size() - 1);
        }
        return hm_Route;
    }

    /**
     * Lists up to 40 airway directions with an endpoint within 200 km of gp1. A segment's distance
     * is that of its nearer endpoint. The forward direction is always listed, and the reverse too
     * for Type 2, both with the same distance, so a two-way segment takes two of the 40 places.
     */
    private ArrayList<HashMap<String, Object>> add_AW_near(GeoPoint gp1) {
        int Dist;
        ArrayList<HashMap<String, Object>> hm_Route = new ArrayList<>();
        AW aw;
        hm_Route.clear();

        double diametr_Name = 200_000;
        double lat_Max = gp1.destinationPoint(diametr_Name, 0).getLatitude();//северная
        double lat_Min = gp1.destinationPoint(diametr_Name, 180).getLatitude();
        double lon_Max = gp1.destinationPoint(diametr_Name, 90).getLongitude();
        double lon_Min = gp1.destinationPoint(diametr_Name, 270).getLongitude();

        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) { //1 Воздушные трассы БД аэронавигации
            if (!gps_Map.bo_dbs[i]) continue;
            sDB_Name = " (" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")";
            // A segment passes the box test when either endpoint lies inside; the meridian split
            // works as in add_WP_near.
            if (lon_Min > 0 && lon_Max < 0) {
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE " +
                        "(Lat1 BETWEEN " + lat_Min + " AND " + lat_Max + " AND (Lon1 BETWEEN " + lon_Min + " AND 180 OR Lon1 BETWEEN -180 AND " + lon_Max + ")) OR " +
                        "(Lat2 BETWEEN " + lat_Min + " AND " + lat_Max + " AND (Lon2 BETWEEN " + lon_Min + " AND 180 OR Lon2 BETWEEN -180 AND " + lon_Max + "))", null);
            } else {
                cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws " +
                        "WHERE (Lat1 BETWEEN " + lat_Min + " AND " + lat_Max + " AND Lon1 BETWEEN " + lon_Min + " AND " + lon_Max + ") OR " +
                        "(Lat2 BETWEEN " + lat_Min + " AND " + lat_Max + " AND Lon2 BETWEEN " + lon_Min + " AND " + lon_Max + ")", null);
            }

            if (cur.moveToFirst()) {
                do {
                    aw = new AW();
                    aw.Name = cur.getString(1);
                    aw.way_2 = cur.getInt(2) == 2;
                    aw.Info = cur.getString(3);
                    aw.Usage = cur.getString(4);
                    aw.P1 = cur.getString(5);
                    aw.P2 = cur.getString(6);
                    aw.GP1 = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
                    aw.GP2 = new GeoPoint(cur.getDouble(9), cur.getDouble(10));
                    Dist = Math.min(gp1.distanceTo(aw.GP1), gp1.distanceTo(aw.GP2));
                    // Segments that reach the box only in its corners are dropped here.
                    if (!(Dist <= diametr_Name)) continue;
                    hm = new HashMap<>();
                    hm.put("Zag", aw.Name + " " + aw.P1 + "-" + aw.P2);
                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                            F.to360(aw.GP1.bearingTo(aw.GP2)),
                            F.toS(aw.GP1.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
                    hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
                    hm.put("dist", Dist); //Для сортировки
                    hm.put("dbs", i);
                    hm.put("Vid", 8);
                    hm.put("Num", cur.getInt(0));    // порядковый номер
                    hm_Route.add(hm);

                    if (aw.way_2) {
                        hm = new HashMap<>();
                        hm.put("Zag", aw.Name + " " + aw.P2 + "-" + aw.P1);
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                                F.to360(aw.GP2.bearingTo(aw.GP1)),
                                F.toS(aw.GP2.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
                        hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
                        hm.put("dist", Dist); //Для сортировки
                        hm.put("dbs", i);
                        hm.put("Vid", 9);
                        hm.put("Num", cur.getInt(0));    // порядковый номер
                        hm_Route.add(hm);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        Collections.sort(hm_Route, new Comparator<Map<String, Object>>() { //Сортировка по возрастанию Dist
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get("dist").toString()) - Integer.parseInt(rhs.get("dist").toString());
            }
        });
        // After sorting, the list is cut to the 40 nearest directions.
        while (hm_Route.size() > 40) {
            hm_Route.remove(hm_Route.size() - 1);
        }
        return hm_Route;
    }

    /**
     * Must be called before the dialog is created; because the value is static, it also applies to
     * later instances until it is changed.
     */
    public static void init(int i) {
        mode = i;
    }
}
