/*
 * Shows the details of one selected map object in a dialog and runs the action the user picks for
 * it. The static dbs, type and id_obj fields choose the object; init sets them before the fragment
 * is shown, and onSaveInstanceState stores them so onCreateDialog can restore them. Type -1 or 0
 * reads an airports row and its runway ends into an AP and builds a tabbed view with info,
 * frequency, runway and approach tabs. Types 1, 2, 3 and 5 describe a wps point, an area, a route
 * point or an ils_Route point, and types 8 and 9 describe both ends of an aws row in either order.
 * Each branch fills the shared gps_Map.ppm_end, and for aws also ppm_beg, which the actions then
 * use. exe_Command runs an action by its position in the action list for the current type, either
 * from the spinner on OK or at once from the popup list when the matching act_ option is set.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.RWE;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.gps.overlayRoute;

/**
 * Nearly every handler casts getActivity() to gps_Map and reads or writes its static fields, so
 * the fragment can only be hosted by that activity; any other host fails at those casts.
 */
public class frag_Dialog_View_Obj extends DialogFragment {
    /**
     * Cursor for the row being shown in the airport, point, area and aws branches; the airport
     * branch also reads column 0 from it later to query that airport's runway ends.
     */
    Cursor cur;
    /**
     * Index into gps_Map.nav_dbs for database objects, or into gps_Map.routes for type 3, where a
     * negative value selects dp_Route instead; it is static so init can set it before an instance
     * exists.
     */
    public static int dbs;
    /**
     * Object kind that picks the branch in onCreateDialog and the action table in exe_Command: -1
     * and 0 airports, 1 wps, 2 areas, 3 route points, 5 ils_Route points, 8 and 9 aws rows read
     * forward or reversed; -1 also opens the third tab and raises the keyboard.
     */
    public static int type;
    /**
     * Row _id for database types, but an index into the route's ppms list for types 3 and 5; -1
     * fails every branch check and leads to the error dialog.
     */
    public static int id_obj;
    /**
     * Text sizes for the popup action list, the runway spinner and the two approach spinners; each
     * is read from a string option, and a missing option or a value below 1 falls back to 22, 22
     * and 16 respectively.
     */
    int size_act, size_vpp, size_zax;
    /**
     * Popup list of actions opened by tapping tv_Act; picking an entry either runs it at once or
     * only moves sp_Action to that position so it runs on OK.
     */
    AlertDialog ad_Act;
    ListView lv_Act;
    TextView tv_Act, tv_AP_MK, tv_Info;
    Spinner sp_Action, sp_AP_RWY, sp_AP_ILS, sp_AP_zax_ILS;
    TabHost tabHost;
    CheckBox sw_ILS_1, sw_ILS_2;
    RadioButton rb_IK, rb_MK;
    Button bt_Zax, bt_Zax_ILS, bt_Corr_Glide;
    /**
     * Airport built from the airports row, with its runway ends stored in RWEs at their cursor
     * positions; read by the airport handlers and by exe_Command for types -1 and 0.
     */
    AP ap;
    /**
     * Result of the bt_Corr_Glide calculation, kept in a field so the write button of its result
     * dialog can store it after the click handler has returned.
     */
    double Hp = 0;
    /**
     * Shared by display and calculation: onCreateDialog stores the magVar value shown as dM here,
     * and bt_Corr_Glide later overwrites it with an angle in radians that its write button
     * converts back to degrees.
     */
    double ung = 0;
    /**
     * Toggled by tapping tv_AP_MK; setInfoRWE prints the IK value through F.Round when true and
     * through F.DegToStr when false.
     */
    boolean dec = true;
    EditText et_MKp, et_UNG;
    /**
     * Gpx files found in the folder of the selected runway end, or in the airport folder when the
     * airport has no runway ends; refilled on each selection and listed by bt_Zax or bt_Zax_ILS.
     */
    ArrayList<File> own_Zax;
    /**
     * Looked up on first use, and only when type is -1, to request the soft keyboard for the
     * course field.
     */
    InputMethodManager imm = null;

    /**
     * Must be called before the fragment is shown, because onCreateDialog reads these static
     * fields unless a non-empty saved bundle supplies them.
     */
    public static void init(int dbs, int type, int id_obj) {
        frag_Dialog_View_Obj.dbs = dbs;
        frag_Dialog_View_Obj.type = type;
        frag_Dialog_View_Obj.id_obj = id_obj;
    }

    /**
     * Resets ppm_end, restores the selectors from a saved bundle, then runs at most one of three
     * branches keyed on type and id_obj, since their type ranges do not overlap; each fills
     * dialogView, the action list and ppm_end and builds an AlertDialog, and when none does, for
     * example when the row query finds nothing, the error dialog is returned.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new PPM for every dialog, so the name and position used by the actions are the ones
        // this call writes and not those of a previously shown object.
        gps_Map.ppm_end = new PPM();
        String sL = ixsavio.base.IxsaVio.Options.getString("lpGP", "0");
        int formatGP = 1;
        // The stored lpGP option is a zero-based index while GeoPointToStr receives it plus one;
        // with the default "0" formatGP becomes 1, and the same value is used again when the
        // option is missing.
        if (sL != null) formatGP = Integer.parseInt(sL) + 1;
        // After recreation the values saved by onSaveInstanceState replace the statics; a key
        // missing from the bundle yields -1, which makes id_obj fail the checks below so the error
        // dialog is shown.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            type = savedInstanceState.getInt("type", -1);
            dbs = savedInstanceState.getInt("dbs", -1);
            id_obj = savedInstanceState.getInt("id_obj", -1);
        }
        // Spinner adapter shared by all branches; each branch adds its own action array, so
        // sp_Action positions match the lv_Act list and the case numbers in exe_Command.
        ArrayAdapter<String> Adapter_act = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(0xFFff8000);
                return v;
            }

            // Drop-down rows get a larger text size and bottom padding than the closed spinner,
            // which keeps the orange text from getView.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };
        // Stays null unless a branch creates its dialog; the check at the end replaces null with
        // the error dialog so onCreateDialog never returns null.
        Dialog dialog = null;
        View dialogView;
        // sizeAP of 0 keeps the layout's own text sizes; only a positive value is applied to the
        // info, runway and frequency views.
        String sv = ixsavio.base.IxsaVio.Options.getString("size_Dialog_AP_Font", "0");
        int sizeAP = 0;
        if (sv != null) sizeAP = Integer.parseInt(sv);
        sv = ixsavio.base.IxsaVio.Options.getString("size_Dialog_Action_Font", "0");
        if (sv != null) size_act = Integer.parseInt(sv);
        else size_act = 0;
        // A zero from a missing option or a stored "0" both end here, e.g. an unset
        // size_Dialog_Action_Font gives a size of 22.
        if (size_act < 1) size_act = 22;
        lv_Act = new ListView(getActivity());
        // Airport branch: type -1 and 0 both come here, and type -1 additionally switches to the
        // third tab and asks for the keyboard near the end.
        if (type < 1 && id_obj > -1) {
            sv = ixsavio.base.IxsaVio.Options.getString("size_Dialog_VPP_Font", "0");
            if (sv != null) size_vpp = Integer.parseInt(sv);
            else size_vpp = 0;
            if (size_vpp < 1) size_vpp = 22;
            sv = ixsavio.base.IxsaVio.Options.getString("size_Dialog_Zax_Font", "0");
            if (sv != null) size_zax = Integer.parseInt(sv);
            else size_zax = 0;
            if (size_zax < 1) size_zax = 16;
            // The id is concatenated into the SQL, and the column indices read below follow the
            // column order of the airports table because the query uses SELECT *.
            cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = " + id_obj, null);
            if (cur.moveToFirst()) {
                ap = new AP();
                ap.iD = cur.getString(1);
                ap.Name = cur.getString(2);
                // ap.GP and ppm_end.GP refer to the same GeoPoint object, so actions that read
                // ppm_end see exactly the airport position.
                ap.GP = gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(4), cur.getDouble(5));
                ap.Town = cur.getString(3);
                ap.H = cur.getInt(6);
                ap.Type = cur.getString(7);
                ap.Usage = cur.getString(8);
                ap.Info = cur.getString(9);
                ap.Com = cur.getString(10);
                ap.UTC = cur.getString(11);
                ap.show = cur.getInt(12);
                // Option name_AP_to_PPM picks the point name: 0 the name, 1 name-ID, 3 ID-name,
                // and any other value, including the default 2, the ID alone.
                switch (ixsavio.base.IxsaVio.Options.getInt("name_AP_to_PPM", 2)) {
                    case 0:
                        gps_Map.ppm_end.Name = ap.Name;
                        break;
                    case 1:
                        gps_Map.ppm_end.Name = ap.Name + "-" + ap.iD;
                        break;
                    case 3:
                        gps_Map.ppm_end.Name = ap.iD + "-" + ap.Name;
                        break;
                    default:
                        gps_Map.ppm_end.Name = ap.iD;
                        break;
                }
                // The TabHost only serves as parent for layout parameters during inflation;
                // inflate is told not to attach the view to it.
                TabHost vv = new TabHost(getActivity());
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_ap, vv, false);
                // Action rows are plain TextViews built here rather than from the simple list
                // layout, so their size comes from size_act and their colour from the
                // color_Dialog_List_Act_text option.
                lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_AP)) {
                    @Override
                    @NonNull
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        // The text is set on every call, so a recycled row shows the label of its
                        // current position.
                        if (convertView == null) {
                            convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                        }
                        ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_AP)[position]);
                        ((TextView) convertView).setTextSize(size_act);
                        ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                        convertView.setPadding(0, 0, 0, 5);
                        return convertView;
                    }
                });
                // The option act_AP_<position> decides what a tap does: when true the action runs
                // immediately and both the list and this dialog close; otherwise only the spinner
                // moves and the action runs when OK is pressed.
                lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (ixsavio.base.IxsaVio.Options.getBoolean("act_AP_" + arg2, false)) {
                            exe_Command(arg2);
                            // hide() keeps ad_Act alive for the next tap on tv_Act; onPause
                            // dismisses it when the host pauses.
                            ad_Act.hide();
                            getDialog().cancel();
                        } else {
                            sp_Action.setSelection(arg2);
                            ad_Act.hide();
                        }
                    }
                });
                // Created once per dialog and reused, so repeated taps on tv_Act show the same
                // list without rebuilding it.
                ad_Act = new AlertDialog.Builder(getActivity()).setTitle(R.string.list_Of_Actions).setView(lv_Act).setCancelable(true).create();
                tv_Act = (TextView) dialogView.findViewById(R.id.tv_Action);
                tv_Act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad_Act.show();
                    }
                });
                sp_Action = (Spinner) dialogView.findViewById(R.id.sp_Action);
                Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_AP));
                sp_Action.setAdapter(Adapter_act);
                // The scheme button calls exe_Command(13) directly, the same code that position 13
                // of the airport action list reaches.
                ImageButton bt_Cxem = (ImageButton) dialogView.findViewById(R.id.bt_Cxem);
                bt_Cxem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exe_Command(13);
                    }
                });
                tv_Info = (TextView) dialogView.findViewById(R.id.tv_Info);
                if (sizeAP > 0) tv_Info.setTextSize(sizeAP);
                tv_AP_MK = (TextView) dialogView.findViewById(R.id.tv_dialod_AP_MK);
                if (sizeAP > 0) tv_AP_MK.setTextSize(sizeAP);
                // Tapping the runway summary flips dec and redraws the line for the runway end
                // currently selected in sp_AP_RWY.
                tv_AP_MK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dec = !dec;
                        setInfoRWE(sp_AP_RWY.getSelectedItemPosition());
                    }
                });
                TextView tv_Info_RWY = (TextView) dialogView.findViewById(R.id.tv_dialod_AP_Com);
                TextView tv_RWY_Info = (TextView) dialogView.findViewById(R.id.tv_dialod_AP_RWY);
                if (sizeAP > 0) tv_Info_RWY.setTextSize(sizeAP);
                if (sizeAP > 0) tv_RWY_Info.setTextSize(sizeAP);
                // magVar is called here with an empty model argument, while course calculations
                // elsewhere in the class pass "WMM"; the result is shown as dM with an explicit
                // plus sign when positive.
                ung = F.magVar(ap.GP.getLatitude(), ap.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "", null);
                // Town, Type, Usage, Info and UTC lines are added only when non-empty, so the line
                // set varies, which is why the colouring below finds lines by their label instead
                // of by fixed offsets.
                StringBuilder sb = new StringBuilder("ID: ");
                sb.append(ap.iD);
                if (!ap.Town.isEmpty()) {
                    sb.append("\n");
                    sb.append(getString(R.string.st_Town));
                    sb.append(": ");
                    sb.append(ap.Town);
                }
                if (!ap.Type.isEmpty()) {
                    sb.append("\nType: ");
                    sb.append(ap.Type);
                }
                if (!ap.Usage.isEmpty()) {
                    sb.append("\nUsage: ");
                    sb.append(ap.Usage);
                }
                sb.append("\nGP = ");
                sb.append(F.GeoPointToStr(ap.GP, formatGP));
                sb.append("\nH = ");
                // The stored H goes through F.toH with unit "m" and the target from F.getH, is
                // rounded, and the same F.getH string is appended as its unit label.
                sb.append(Math.round(F.toH(ap.H, "m", F.getH(getActivity()))));
                sb.append(F.getH(getActivity()));
                sb.append("\ndM = ");
                if (ung > 0) sb.append("+");
                sb.append(F.RoundToStr(ung, 10));
                sb.append("\u00b0");
                if (!ap.Info.isEmpty()) {
                    sb.append("\nInfo: ");
                    sb.append(ap.Info);
                }
                if (!ap.UTC.isEmpty()) {
                    sb.append("\nUTC: ");
                    sb.append(ap.UTC);
                }
                sb.append("\nDB: ");
                sb.append(new File(gps_Map.nav_dbs.get(dbs).getPath()).getName());
                // Each pattern below needs a trailing newline and colours up to fe.end() - 1, so a
                // span stops just before the newline; the final line has no newline, and here it
                // is the DB line, which no pattern targets.
                String text = sb.toString().trim();
                SpannableString ss = new SpannableString(text);
                // The lazy .+? stops at the first newline, so each span covers one line; for the
                // text "ID: ABC\nTown: X" the span covers exactly "ID: ABC".
                Pattern fnd = Pattern.compile("ID:.+?\n");
                Matcher fe = fnd.matcher(text);
                while (fe.find()) {
                    ss.setSpan(new StyleSpan(Typeface.BOLD), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.CYAN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // This pattern needs no space after GP, so it colours from any occurrence of GP to
                // the end of that line, not only from the start of the "GP = " line.
                fnd = Pattern.compile("GP.+?\n");
                fe = fnd.matcher(text);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.YELLOW), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("H = .+?\n");
                fe = fnd.matcher(text);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.GREEN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("dM = .+?\n");
                fe = fnd.matcher(text);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(0xFFff4040), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("Info:.+?\n");
                fe = fnd.matcher(text);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.CYAN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_Info.setText(ss);
                // Frequency text: runs of three digits with an optional dot and up to three more
                // digits, such as 118.1 or 121.500, are coloured, then every bracketed part is
                // coloured as well.
                if (ap.Com.length() > 0) {
                    ss = new SpannableString(ap.Com);
                    Pattern f2 = Pattern.compile("\\d\\d\\d\\.?\\d?\\d?\\d?");
                    Matcher m2 = f2.matcher(ap.Com);
                    while (m2.find())
                        ss.setSpan(new ForegroundColorSpan(Color.CYAN), m2.start(), m2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    f2 = Pattern.compile("\\(.+?\\)");
                    m2 = f2.matcher(ap.Com);
                    while (m2.find())
                        ss.setSpan(new ForegroundColorSpan(Color.GREEN), m2.start(), m2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_Info_RWY.setText(ss);
                } else {
                    tv_Info_RWY.setText(getString(R.string.st_No_Data));
                }
                sp_AP_RWY = (Spinner) dialogView.findViewById(R.id.sp_dialog_AP_RWY);
                // Runway spinner adapter; both the closed view and the drop-down rows use size_vpp
                // and white text.
                ArrayAdapter<String> Adapter_RWY = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
                    @Override
                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(size_vpp);
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(size_vpp);
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }
                };
                // Runway ends are selected by the airport's _id from column 0 of cur; each row is
                // stored in ap.RWEs at its cursor position, so spinner position N and RWEs[N]
                // always refer to the same runway end.
                Cursor cursor = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM rwy_ends WHERE id_ap = " + cur.getString(0), null);
                StringBuilder sb_RWY_Info = new StringBuilder("");
                if (cursor.moveToFirst()) {
                    do {
                        int N = cursor.getPosition();
                        ap.RWEs[N] = new RWE();
                        ap.RWEs[N].iD = cursor.getString(2);
                        ap.RWEs[N].UNG = cursor.getString(7);
                        ap.RWEs[N].GP = new GeoPoint(cursor.getDouble(3), cursor.getDouble(4));
                        ap.RWEs[N].H = cursor.getDouble(5);
                        ap.RWEs[N].L = cursor.getInt(6);
                        ap.RWEs[N].MK = cursor.getDouble(8);
                        ap.RWEs[N].IK = cursor.getDouble(9);
                        ap.RWEs[N].dL = cursor.getInt(10);
                        ap.RWEs[N].Info = cursor.getString(11);
                        // The Info text of every runway end is collected, one per line, for the
                        // runway description view.
                        sb_RWY_Info.append(ap.RWEs[N].Info);
                        sb_RWY_Info.append("\n");
                        Adapter_RWY.add(ap.RWEs[N].iD);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Runway labels made of RWY, two digits, an optional L, R or C and a colon, such
                // as RWY09: or RWY27L:, are coloured in the runway description.
                if (sb_RWY_Info.length() > 0) {
                    String ull_RWY = sb_RWY_Info.toString().trim();
                    ss = new SpannableString(ull_RWY);
                    Pattern rww = Pattern.compile("RWY\\d\\d[LRC]?:");
                    Matcher me = rww.matcher(sb_RWY_Info);
                    while (me.find())
                        ss.setSpan(new ForegroundColorSpan(Color.GREEN), me.start(), me.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_RWY_Info.setText(ss);
                } else {
                    tv_RWY_Info.setText(getString(R.string.st_No_Data));
                }
                // The adapter is attached after the loop, so the spinner's first selection event
                // fires with all runway ends already in place.
                Adapter_RWY.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_AP_RWY.setAdapter(Adapter_RWY);
                bt_Zax = (Button) dialogView.findViewById(R.id.bt_Zax);
                bt_Zax_ILS = (Button) dialogView.findViewById(R.id.bt_Zax_ILS);
                // Lists the gpx files found for the selected runway end; a picked file is loaded
                // as a route and, only if it loads and its go_4PT flag is set, becomes
                // gps_Map.ils_Route and this dialog closes.
                bt_Zax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] ss1 = new String[own_Zax.size()];
                        for (int i = 0; i < own_Zax.size(); i++)
                            ss1[i] = own_Zax.get(i).getName();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.list_SID).concat(" ").concat(getString(R.string.st_VPP)).concat(ap.RWEs[sp_AP_RWY.getSelectedItemPosition()].iD))
                                .setItems(ss1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int n) {
                                        // A file that does not load or lacks go_4PT only closes
                                        // the file list, leaving the airport dialog open.
                                        ROUTE r = Files.load_Route_GPX(own_Zax.get(n).getPath(), getActivity());
                                        if (r != null && r.go_4PT) {
                                            gps_Map.ils_Route = r;
                                            gps_Map.ils_Route.set_LZP(getActivity(), true);
                                            // bo_ILS takes the target flag of the loaded route's
                                            // last point.
                                            gps_Map.bo_ILS = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).target;
                                            ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                                            ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
                                            // With ILS_To_Torec set, set_Near_PPM chooses the
                                            // active point; otherwise the route starts from its
                                            // first point at index 0.
                                            if (ixsavio.base.IxsaVio.Options.getBoolean("ILS_To_Torec", false))
                                                ((gps_Map) getActivity()).set_Near_PPM();
                                            else gps_Map.N_ppm_Active = 0;

                                            ((gps_Map) getActivity()).set_GP_opor();
                                            ((gps_Map) getActivity()).setTitleText();
                                            ((gps_Map) getActivity()).mapView.invalidate();
                                            ((gps_Map) getActivity()).setH();
                                            // getDialog() is this fragment's dialog, not the list
                                            // dialog d, so the whole airport view closes after the
                                            // route is installed.
                                            getDialog().cancel();
                                        } else d.cancel();
                                    }
                                })
                                .setPositiveButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });
                // Each selection refreshes tv_AP_MK and refills own_Zax from
                // GPSMap/Airports/<ap.iD>/<runway iD> under pathIxsaVio; bt_Zax is shown only when
                // that folder holds at least one .gpx file.
                sp_AP_RWY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (ap.RWEs[arg2] != null) {
                            setInfoRWE(arg2);
                            File path = new File(ixsavio.base.IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Airports" + File.separator + ap.iD + File.separator + ap.RWEs[arg2].iD);
                            if (own_Zax == null) {
                                own_Zax = new ArrayList<>();
                            } else {
                                own_Zax.clear();
                            }
                            // Only names ending in .gpx are listed; a missing folder leaves
                            // own_Zax empty, which hides the button.
                            if (path.exists()) {
                                for (File file_buf : path.listFiles())
                                    if (file_buf.getName().endsWith(".gpx")) own_Zax.add(file_buf);
                            }
                            if (own_Zax.size() > 0) bt_Zax.setVisibility(View.VISIBLE);
                            else bt_Zax.setVisibility(View.GONE);
                        } else {
                            bt_Zax.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                sp_AP_ILS = (Spinner) dialogView.findViewById(R.id.sp_AP_ILS);
                sp_AP_zax_ILS = (Spinner) dialogView.findViewById(R.id.sp_AP_zax_ILS);
                // One adapter serves both approach spinners, so they share the list_Approach
                // entries and text sizes; both start at the saved type_Zahod_ILS position.
                ArrayAdapter<String> adapter_WP = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Approach)) {
                    @Override
                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(size_zax);
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        // Drop-down rows are 4 larger than the closed view, e.g. 20 with the
                        // default size_zax of 16.
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(size_zax + 4);
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }
                };
                adapter_WP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_AP_ILS.setAdapter(adapter_WP);
                sp_AP_zax_ILS.setAdapter(adapter_WP);
                // Whichever tab OK acts on writes its own spinner's position back to
                // type_Zahod_ILS, so the two spinners start equal on the next opening.
                sp_AP_ILS.setSelection(ixsavio.base.IxsaVio.Options.getInt("type_Zahod_ILS", 0));
                sp_AP_zax_ILS.setSelection(ixsavio.base.IxsaVio.Options.getInt("type_Zahod_ILS", 0));
                // Fills the course field from gps_Map.cur_K; with rb_MK checked the WMM magVar
                // value at ppm_end is subtracted first, the result passes through F.to360, and
                // Locale.ROOT makes the decimal separator a dot that parseDouble accepts on OK.
                Button bt_Curr_K = (Button) dialogView.findViewById(R.id.bt_Curr_K);
                bt_Curr_K.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double magVar = 0;
                        if (rb_MK.isChecked())
                            magVar = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                        et_MKp.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_K - magVar)));
                    }
                });
                // Same as bt_Curr_K but starts from the bearing from the current position cur_GP
                // to the airport.
                Button bt_Curr_P = (Button) dialogView.findViewById(R.id.bt_Curr_P);
                bt_Curr_P.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double magVar = 0;
                        if (rb_MK.isChecked())
                            magVar = F.magVar(gps_Map.ppm_end.GP.getLatitude(), gps_Map.ppm_end.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                        et_MKp.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - magVar)));
                    }
                });
                // Clearing the course field makes OK on the approach tab skip creating an
                // approach, since that step needs both fields non-empty.
                Button bt_Clear = (Button) dialogView.findViewById(R.id.bt_Clear);
                bt_Clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_MKp.setText("");
                    }
                });
                // Uses gps_Map.touch_RWEs: the farthest and nearest of them from the selected
                // runway end give D_max/H_max and D_min/H_min, the angle is atan of the height
                // change over the distance change, and Hp extends that slope past the farthest
                // point by gps_Map.D_PTP.
                bt_Corr_Glide = (Button) dialogView.findViewById(R.id.bt_Cor);
                bt_Corr_Glide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start values are replaced by the first touch point for both
                        // extremes; with an empty touch_RWEs list they go into the formula
                        // unchanged.
                        double max_dist = -500, min_dist = 50000, max_h = -500, min_h = 5000;
                        int d;
                        GeoPoint gp_ppm = ap.RWEs[sp_AP_RWY.getSelectedItemPosition()].GP;
                        for (RWE rwe : gps_Map.touch_RWEs) {
                            // distanceTo returns whole metres here, so D_max and D_min are
                            // integers before rounding for display.
                            d = gp_ppm.distanceTo(rwe.GP);
                            if (d > max_dist) {
                                max_dist = d;
                                max_h = rwe.H;
                            }
                            if (d < min_dist) {
                                min_dist = d;
                                min_h = rwe.H;
                            }
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.st_Dano)).append(":\n");
                        sb.append("D_max = ").append(Math.round(max_dist)).append(getString(R.string.st_m)).append(".\n");
                        sb.append("H_max = ").append(Math.round(max_h)).append(getString(R.string.st_m)).append(".\n");
                        sb.append("D_min = ").append(Math.round(min_dist)).append(getString(R.string.st_m)).append(".\n");
                        sb.append("H_min = ").append(Math.round(min_h)).append(getString(R.string.st_m)).append(".\n\n");
                        sb.append(getString(R.string.st_Resh)).append(":\n");
                        // Worked example: H_max 90 m at 1500 m and H_min 10 m at 100 m give
                        // atan(80 / 1400), about 0.0571 rad or 3.27 degrees; ung is overwritten
                        // with this radian value.
                        ung = Math.atan((max_h - min_h) / (max_dist - min_dist));
                        sb.append(getString(R.string.st_UNG)).append(" = ").append(F.Round(Math.toDegrees(ung), 1000000)).append("\u00b0 = ");
                        sb.append(F.DegToStr(Math.toDegrees(ung), 5, true)).append(".\n");
                        // Dt is the distance over which that slope rises from zero to H_max: with
                        // the example, 90 / tan(0.0571) is about 1575 m.
                        double Dt = max_h / Math.tan(ung);
                        sb.append(getString(R.string.corr_Glide_D_UM)).append(" = ").append(Math.round(max_dist)).append(getString(R.string.st_m)).append(".\n");
                        // Hp is the slope height at the point D_PTP beyond the farthest touch
                        // point, measured back from Dt: with D_PTP 0 the example gives (1575 -
                        // 1500) * 0.0571, about 4 m.
                        Hp = (Dt - max_dist - gps_Map.D_PTP) * Math.tan(ung);
                        sb.append(getString(R.string.st_H_treshold)).append(" = ").append(Math.round(Hp)).append(getString(R.string.st_m)).append(".");
                        new AlertDialog.Builder(getActivity())
                                .setTitle(ap.iD + "-" + getString(R.string.GPS_RWY) + ap.RWEs[sp_AP_RWY.getSelectedItemPosition()].iD)
                                .setMessage(sb)
                                .setPositiveButton(R.string.st_Write_to_BD, new DialogInterface.OnClickListener() {
                                    // Writes the angle converted to degrees and passed through
                                    // F.Round with 1000, as text in UNG, and Hp through F.Round
                                    // with 10 in H, to the rwy_ends row matched by airport id and
                                    // the selected end's iD.
                                    public void onClick(DialogInterface dialog, int id) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("UNG", String.valueOf(F.Round(Math.toDegrees(ung), 1000)));
                                        cv.put("H", Double.valueOf(F.Round(Hp, 10)));
                                        gps_Map.nav_dbs.get(dbs).update("rwy_ends", cv, "id_ap = ? AND iD = ?",
                                                new String[]{"" + id_obj, ap.RWEs[sp_AP_RWY.getSelectedItemPosition()].iD});
                                        myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        // The button hides itself and touch_RWEs is cleared right after the result
                        // dialog appears, so another calculation needs new touch points; the write
                        // button still works because it reads ung and Hp from fields.
                        bt_Corr_Glide.setVisibility(View.GONE);
                        gps_Map.touch_RWEs.clear();
                        ((gps_Map) getActivity()).mapView.invalidate();
                    }
                });
                // bt_Corr_Glide stays visible only when one of the touch points has an iD
                // containing the st_corPoint string.
                boolean vk_point = false;
                if (gps_Map.touch_RWEs.size() > 0) {
                    for (int i = 0; i < gps_Map.touch_RWEs.size(); i++)
                        if (gps_Map.touch_RWEs.get(i).iD.contains(getString(R.string.st_corPoint))) {
                            vk_point = true;
                            break;
                        }
                }
                if (!vk_point) bt_Corr_Glide.setVisibility(View.GONE);
                // One checkbox on the runway tab and one on the approach tab share the planki_ILS
                // option; OK passes and saves only the box that belongs to the tab it acts on.
                sw_ILS_1 = (CheckBox) dialogView.findViewById(R.id.sw_dialog_AP_ILS);
                sw_ILS_2 = (CheckBox) dialogView.findViewById(R.id.sw_AP_ILS);
                sw_ILS_1.setChecked(ixsavio.base.IxsaVio.Options.getBoolean("planki_ILS", true));
                sw_ILS_2.setChecked(ixsavio.base.IxsaVio.Options.getBoolean("planki_ILS", true));
                rb_IK = (RadioButton) dialogView.findViewById(R.id.rb_IK);
                rb_MK = (RadioButton) dialogView.findViewById(R.id.rb_MK);
                // sw_Type_Kurs 1 preselects rb_MK and anything else rb_IK; this choice decides
                // whether OK and the current-course buttons treat et_MKp as MK or IK.
                if (ixsavio.base.IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) rb_MK.setChecked(true);
                else rb_IK.setChecked(true);
                et_MKp = (EditText) dialogView.findViewById(R.id.et_MKpos);
                // Course and UNG fields start with the last values saved by OK on the approach
                // tab, with 3.0 as the UNG default.
                et_MKp.setText(ixsavio.base.IxsaVio.Options.getString("glide_MK_pos_default", ""));
                et_UNG = (EditText) dialogView.findViewById(R.id.et_UNG);
                et_UNG.setText(ixsavio.base.IxsaVio.Options.getString("glide_UNG_default", "3.0"));
                // setup() must run before tabs are added to a TabHost taken from an inflated
                // layout.
                tabHost = (TabHost) dialogView.findViewById(R.id.tabHost);
                tabHost.setup();
                TabHost.TabSpec tSpec = tabHost.newTabSpec("tab1");
                tSpec.setIndicator(getString(R.string.GPS_Info));
                tSpec.setContent(R.id.tab_AP_Info);
                tabHost.addTab(tSpec);
                tSpec = tabHost.newTabSpec("tab2");
                tSpec.setIndicator(getString(R.string.GPS_Comm));
                tSpec.setContent(R.id.tab_AP_Com);
                tabHost.addTab(tSpec);
                // The tags matter more than the positions: OK checks the current tag for "3" or
                // "4", and since tab3 is added only when runway ends exist and tab4 only when none
                // do, both end up at index 2.
                tSpec = tabHost.newTabSpec("tab3");
                tSpec.setIndicator(getString(R.string.GPS_RWY));
                tSpec.setContent(R.id.tab_AP_RWY);
                if (sp_AP_RWY.getAdapter().getCount() > 0) tabHost.addTab(tSpec);
                tSpec = tabHost.newTabSpec("tab4");
                tSpec.setIndicator(getString(R.string.st_Zax));
                tSpec.setContent(R.id.tab_AP_Glide);
                // Without runway ends the approach tab is offered instead, and gpx files are
                // looked up in the airport's own folder rather than a runway subfolder.
                if (sp_AP_RWY.getAdapter().getCount() == 0) {
                    tabHost.addTab(tSpec);
                    File path = new File(ixsavio.base.IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Airports" + File.separator + ap.iD);
                    if (own_Zax == null) {
                        own_Zax = new ArrayList<>();
                    } else {
                        own_Zax.clear();
                    }
                    if (path.exists()) {
                        for (File file_buf : path.listFiles())
                            if (file_buf.getName().endsWith(".gpx")) own_Zax.add(file_buf);
                    }
                    if (own_Zax.size() > 0) bt_Zax_ILS.setVisibility(View.VISIBLE);
                    else bt_Zax_ILS.setVisibility(View.GONE);
                    // Same loading steps as bt_Zax, except the list title names the airport
                    // instead of a runway end.
                    bt_Zax_ILS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String[] ss1 = new String[own_Zax.size()];
                            for (int i = 0; i < own_Zax.size(); i++)
                                ss1[i] = own_Zax.get(i).getName();
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.list_SID).concat(" ").concat(ap.iD))
                                    .setItems(ss1, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int n) {
                                            ROUTE r = Files.load_Route_GPX(own_Zax.get(n).getPath(), getActivity());
                                            if (r != null && r.go_4PT) {
                                                gps_Map.ils_Route = r;
                                                gps_Map.ils_Route.set_LZP(getActivity(), true);
                                                gps_Map.bo_ILS = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).target;
                                                ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                                                ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
                                                if (ixsavio.base.IxsaVio.Options.getBoolean("ILS_To_Torec", false))
                                                    ((gps_Map) getActivity()).set_Near_PPM();
                                                else gps_Map.N_ppm_Active = 0;

                                                ((gps_Map) getActivity()).set_GP_opor();
                                                ((gps_Map) getActivity()).setTitleText();
                                                ((gps_Map) getActivity()).mapView.invalidate();
                                                ((gps_Map) getActivity()).setH();
                                                getDialog().cancel();
                                            } else d.cancel();
                                        }
                                    })
                                    .setPositiveButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    });
                }
                // Index 2 is the third tab added, which is the runway tab when runway ends exist
                // and the approach tab otherwise; sw_AP_VPP or type -1 opens it first.
                if (ixsavio.base.IxsaVio.Options.getBoolean("sw_AP_VPP", false) || type == -1) {
                    tabHost.setCurrentTab(2);
                    // For type -1 the approach spinner resets to position 0 and, if et_MKp accepts
                    // focus, the soft keyboard is requested for it.
                    if (type == -1) {
                        sp_AP_zax_ILS.setSelection(0);
                        if (et_MKp.requestFocus()) {
                            if (imm == null) imm = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) imm.toggleSoftInput(2, 0);
                        }
                    }
                }
                // The title joins the airport name with the text getD_Az_t returns for the airport
                // position.
                dialog = new AlertDialog.Builder(getActivity())
                .setTitle(ap.Name + " " + ((gps_Map) getActivity()).getD_Az_t(ap.GP))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On the info tab, index 0, the spinner's action runs; the tag checks
                        // below then act only on the runway or approach tab, and OK on the
                        // frequency tab just closes.
                        if (tabHost.getCurrentTab() == 0) exe_Command(sp_Action.getSelectedItemPosition());
                        String tg = tabHost.getCurrentTabTag();
                        if (tg == null) return;
                        // Runway tab: create_ILS gets the selected runway end, the approach type
                        // and the runway-tab checkbox, both choices are saved as new defaults, and
                        // an open near-objects dialog receives message 1.
                        if (tg.contains("3")) {
                            ((gps_Map) getActivity()).iv_To.setVisibility(View.INVISIBLE);
                            ((gps_Map) getActivity()).create_ILS(ap.RWEs[sp_AP_RWY.getSelectedItemPosition()], sp_AP_ILS.getSelectedItemPosition(), ap.iD, false, sw_ILS_1.isChecked());
                            ixsavio.base.IxsaVio.Options.edit().putInt("type_Zahod_ILS", sp_AP_ILS.getSelectedItemPosition()).apply();
                            ixsavio.base.IxsaVio.Options.edit().putBoolean("planki_ILS", sw_ILS_1.isChecked()).apply();
                            if (frag_Dialog_Near_Obj.handler != null)
                                frag_Dialog_Near_Obj.handler.sendEmptyMessage(1);
                        }
                        // The approach tab acts only when both fields hold text; otherwise OK just
                        // closes the dialog.
                        if (tg.contains("4") && et_UNG.getText().toString().length() >= 1 && et_MKp.getText().toString().length() >= 1) {
                            ixsavio.base.IxsaVio.Options.edit().putString("glide_UNG_default", et_UNG.getText().toString()).apply();
                            ixsavio.base.IxsaVio.Options.edit().putString("glide_MK_pos_default", et_MKp.getText().toString()).apply();
                            ((gps_Map) getActivity()).iv_To.setVisibility(View.INVISIBLE);
                            // A new RWE at the airport position carries the typed UNG and course,
                            // the other course being derived with the WMM magVar value: MK 270
                            // with magVar +10 gives IK to360(280), and IK 5 with magVar +10 gives
                            // MK to360(-5).
                            double magVar = F.magVar(ap.GP.getLatitude(), ap.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                            RWE rwe = new RWE();
                            rwe.UNG = et_UNG.getText().toString();
                            rwe.GP = ap.GP;
                            rwe.H = ap.H;
                            rwe.L = 0;
                            // Text that is not a number ends the handler without creating an
                            // approach; the UNG and course defaults above have already been saved
                            // by then.
                            try {
                                if (rb_MK.isChecked()) {
                                    rwe.MK = Double.parseDouble(et_MKp.getText().toString());
                                    rwe.IK = F.to360(rwe.MK + magVar);
                                } else {
                                    rwe.IK = Double.parseDouble(et_MKp.getText().toString());
                                    rwe.MK = F.to360(rwe.IK - magVar);
                                }
                            } catch (NumberFormatException e) {
                                return;
                            }
                            rwe.dL = 0;
                            ((gps_Map) getActivity()).create_ILS(rwe, sp_AP_zax_ILS.getSelectedItemPosition(), ap.iD, false, sw_ILS_2.isChecked());
                            ixsavio.base.IxsaVio.Options.edit().putInt("type_Zahod_ILS", sp_AP_zax_ILS.getSelectedItemPosition()).apply();
                            ixsavio.base.IxsaVio.Options.edit().putBoolean("planki_ILS", sw_ILS_2.isChecked()).apply();
                            if (frag_Dialog_Near_Obj.handler != null)
                                frag_Dialog_Near_Obj.handler.sendEmptyMessage(1);
                        }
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
            // Closed whether or not the airport row was found.
            cur.close();
        }
        // proc collects the body text and title holds the dialog title, which also becomes
        // ppm_end.Name for types 1 to 7.
        String proc = "", title = "";
        // Only types 1, 2, 3 and 5 have a case in the switch below; other types in this range
        // still get a dialog built from whatever proc and title hold.
        if (type > 0 && type < 8 && id_obj > -1) {
            final LinearLayout vv = new LinearLayout(getActivity());
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_ppm, vv, false);
            sp_Action = (Spinner) dialogView.findViewById(R.id.sp_Action);
            switch (type) {
                case 1:
                    // Named columns fix the indices used below: 0 Name, 1 Sign, 2 Freq, 3 Type, 4
                    // Usage, 5 Lat, 6 Lon, 7 H, 8 Info.
                    cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, Info FROM wps WHERE _id = " + id_obj, null);
                    if (cur.moveToFirst()) {
                        // Option name_RNT_to_PPM chooses the title only when Sign is non-empty: 1
                        // Name-Sign, 2 Sign, 3 Sign-Name, and 0 or anything else Name.
                        if (!cur.getString(1).isEmpty()) {
                            switch (ixsavio.base.IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                                case 1:
                                    title = cur.getString(0) + "-" + cur.getString(1);
                                    break;
                                case 2:
                                    title = cur.getString(1);
                                    break;
                                case 3:
                                    title = cur.getString(1) + "-" + cur.getString(0);
                                    break;
                                case 0:
                                default:
                                    title = cur.getString(0);
                                    break;
                            }
                        } else {
                            title = cur.getString(0);
                        }
                        // The point's magVar value with the empty model argument is shown as dM,
                        // with a plus sign when positive, as in the airport branch.
                        ung = F.magVar(cur.getDouble(5), cur.getDouble(6), 0, gps_Map.day, gps_Map.month, gps_Map.year, "", null);
                        gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                        StringBuilder sb = new StringBuilder();
                        sb.append("Name: ").append(cur.getString(0));
                        sb.append("\nType: ").append(cur.getString(3));
                        // SIGN and FREQ lines are left out when empty, so the colouring after the
                        // switch finds them by label and skips them when absent.
                        sb.append(cur.getString(1).isEmpty() ? "" : "\nSIGN: " + cur.getString(1));
                        sb.append(cur.getString(2).isEmpty() ? "" : "\nFREQ: " + cur.getString(2));
                        sb.append("\nGP = ").append(F.GeoPointToStr(gps_Map.ppm_end.GP, formatGP));
                        sb.append(cur.getString(4).length() < 1 ? "" : "\nUsage: " + cur.getString(4));
                        // H is printed as stored with the metre label, with no unit conversion as
                        // in the airport branch.
                        sb.append("\nH = ").append(cur.getString(7)).append(getActivity().getString(R.string.st_m));
                        sb.append("\ndM = ");
                        if (ung > 0) sb.append("+");
                        sb.append(F.RoundToStr(ung, 10));
                        sb.append("\u00b0");
                        sb.append("\n").append(getString(R.string.st_Info)).append(": ").append(cur.getString(8));
                        sb.append("\nDB: ").append(new File(gps_Map.nav_dbs.get(dbs).getPath()).getName());
                        proc = sb.toString();
                        Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_WP));
                        lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_WP)) {
                            @Override
                            @NonNull
                            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                if (convertView == null) {
                                    convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                                }
                                ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_WP)[position]);
                                ((TextView) convertView).setTextSize(size_act);
                                ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                                convertView.setPadding(0, 0, 0, 5);
                                return convertView;
                            }
                        });
                        cur.close();
                    }
                    break;
                case 2:
                    // SELECT * makes the indices follow the areas table: 1 is used as title, 2 as
                    // type, 3 as info, and 4 and 5 as the position.
                    cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = " + id_obj, null);
                    if (cur.moveToFirst()) {
                        title = cur.getString(1);
                        gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(4), cur.getDouble(5));
                        proc = "Type: " + cur.getString(2);
                        proc = proc + "\nGP = " + F.GeoPointToStr(gps_Map.ppm_end.GP, formatGP);
                        proc = proc + "\nInfo: " + cur.getString(3);
                        proc = proc + "\nDB: " + new File(gps_Map.nav_dbs.get(dbs).getPath()).getName();
                        Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_WP));
                        lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_WP)) {
                            @Override
                            @NonNull
                            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                if (convertView == null) {
                                    convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                                }
                                ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_WP)[position]);
                                ((TextView) convertView).setTextSize(22);
                                ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                                convertView.setPadding(0, 0, 0, 5);
                                return convertView;
                            }
                        });
                        cur.close();
                    }
                    break;
                // Route point: dbs selects gps_Map.routes, or dp_Route when negative, and id_obj
                // is the index into that route's ppms.
                case 3:
                    ROUTE r;
                    if (dbs < 0) r = gps_Map.dp_Route;
                    else r = gps_Map.routes.get(dbs);
                    title = r.ppms.get(id_obj).Name;
                    // The point's H divided by 1000 is passed as magVar's third argument, while
                    // database objects pass 0.
                    ung = F.magVar(r.ppms.get(id_obj).GP.getLatitude(), r.ppms.get(id_obj).GP.getLongitude(),
                            r.ppms.get(id_obj).H / 1000.0, gps_Map.day, gps_Map.month, gps_Map.year, "", null);
                    proc = "Type: " + getActivity().getString(R.string.GPS_PPM_Type);
                    // Time and distance to go are shown only for points at or after the active
                    // point of the active route; ETA wraps past 24, e.g. cur_T_hour 22.5 plus
                    // t_ost 3.0 gives 25.5 and then 1.5.
                    if (dbs == gps_Map.N_rou_Active && id_obj >= gps_Map.N_ppm_Active) {
                        double eta = gps_Map.cur_T_hour + gps_Map.routes.get(dbs).ppms.get(id_obj).t_ost;
                        while (eta > 24) eta -= 24;
                        proc = proc + "\n" + getString(R.string.GPS_RTF) + " = " +
                                F.TimeToStr(gps_Map.routes.get(dbs).ppms.get(id_obj).t_ost, gps_Map.f_Time) +
                                "\n" + getString(R.string.GPS_ETA) + " = " +
                                F.TimeToStr(eta, gps_Map.f_Time, true) +
                                "\nD = " + F.RoundToStr(F.toS(gps_Map.routes.get(dbs).ppms.get(id_obj).d_ost, "m", F.getS(getActivity())), 10) +
                                F.getS(getActivity());
                    }
                    proc = proc + "\nGP = " + F.GeoPointToStr(r.ppms.get(id_obj).GP, formatGP) +
                            "\nV = " + Math.round(r.ppms.get(id_obj).V) + getActivity().getString(R.string.st_kmh) +
                            "\nH = " + Math.round(r.ppms.get(id_obj).H) + getActivity().getString(R.string.st_m) +
                            "\n" + getActivity().getString(R.string.st_Kren) + " = " + Math.round(r.ppms.get(id_obj).Kren) + "\u00b0" +
                            "\ndM = ";
                    if (ung > 0) proc = proc + "+";
                    // A route without a file name is labelled by its first and last point names in
                    // brackets.
                    proc = proc + F.RoundToStr(ung, 10) + "\u00b0" +
                            "\nROU: " + (r.name.length() > 0 ? new File(r.name).getName() :
                                    getString(R.string.without_Name) + "(" + r.ppms.get(0).Name + "-" +
                                            r.ppms.get(r.ppms.size() - 1).Name + ")");
                    gps_Map.ppm_end.GP = r.ppms.get(id_obj).GP;
                    // ppm_end.K takes the K of the previous point, or this point's own K for the
                    // first point; exe_Command passes it to the hold-pattern dialog.
                    if (id_obj > 0) gps_Map.ppm_end.K = r.ppms.get(id_obj - 1).K;
                    else gps_Map.ppm_end.K = r.ppms.get(id_obj).K;
                    Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_PPM));
                    lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_PPM)) {
                        @Override
                        @NonNull
                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            if (convertView == null) {
                                convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                            }
                            ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_PPM)[position]);
                            ((TextView) convertView).setTextSize(22);
                            ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                            convertView.setPadding(0, 0, 0, 5);
                            return convertView;
                        }
                    });
                    break;
                case 5:
                    title = gps_Map.ils_Route.ppms.get(id_obj).Name;
                    ung = F.magVar(gps_Map.ils_Route.ppms.get(id_obj).GP.getLatitude(), gps_Map.ils_Route.ppms.get(id_obj).GP.getLongitude(),
                            gps_Map.ils_Route.ppms.get(id_obj).H / 1000.0, gps_Map.day, gps_Map.month, gps_Map.year, "", null);
                    // The last point of ils_Route gets a shorter text without V and bank; both
                    // forms end with the SID file name or, without one, the last point's Name,
                    // st_VPP and its th value.
                    if (id_obj < gps_Map.ils_Route.ppms.size() - 1) {
                        proc = "Type: " + getActivity().getString(R.string.GPS_PPM_Type) +
                                "\nGP = " + F.GeoPointToStr(gps_Map.ils_Route.ppms.get(id_obj).GP, formatGP) +
                                "\nV = " + Math.round(gps_Map.ils_Route.ppms.get(id_obj).V) + getActivity().getString(R.string.st_kmh) +
                                "\nH = " + Math.round(gps_Map.ils_Route.ppms.get(id_obj).H) + getActivity().getString(R.string.st_m) +
                                "\n" + getActivity().getString(R.string.st_Kren) + " = " + Math.round(gps_Map.ils_Route.ppms.get(id_obj).Kren) + "\u00b0" +
                                "\ndM = ";
                        if (ung > 0) proc = proc + "+";
                        proc = proc + F.RoundToStr(ung, 10) + "\u00b0" +
                                "\nSID: " + (gps_Map.ils_Route.name.length() > 0 ? new File(gps_Map.ils_Route.name).getName() :
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-" +
                                        getString(R.string.st_VPP) + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
                    } else {
                        proc = "Type: " + getActivity().getString(R.string.GPS_PPM_Type) +
                                "\nGP = " + F.GeoPointToStr(gps_Map.ils_Route.ppms.get(id_obj).GP, formatGP) +
                                "\nH = " + Math.round(gps_Map.ils_Route.ppms.get(id_obj).H) + getActivity().getString(R.string.st_m) +
                                "\ndM = ";
                        if (ung > 0) proc = proc + "+";
                        proc = proc + F.RoundToStr(ung, 10) + "\u00b0" +
                                "\nSID: " + (gps_Map.ils_Route.name.length() > 0 ? new File(gps_Map.ils_Route.name).getName() :
                                gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-" +
                                        getString(R.string.st_VPP) + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
                    }
                    // As for route points, K comes from the previous point so hold-pattern actions
                    // use the course leading into this point.
                    gps_Map.ppm_end.GP = gps_Map.ils_Route.ppms.get(id_obj).GP;
                    if (id_obj > 0) gps_Map.ppm_end.K = gps_Map.ils_Route.ppms.get(id_obj - 1).K;
                    else gps_Map.ppm_end.K = gps_Map.ils_Route.ppms.get(id_obj).K;
                    Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_ILS));
                    lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_ILS)) {
                        @Override
                        @NonNull
                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            if (convertView == null) {
                                convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                            }
                            ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_ILS)[position]);
                            ((TextView) convertView).setTextSize(22);
                            ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                            convertView.setPadding(0, 0, 0, 5);
                            return convertView;
                        }
                    });
                    break;
            }
            // One tap handler serves types 1 to 7; each type checks its own act_ option family
            // before running an action immediately.
            lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    switch (type) {
                        case 1:
                        case 2:
                            // act_WP_<n> options serve both wps points and areas, since both types
                            // use the same action list.
                            if (ixsavio.base.IxsaVio.Options.getBoolean("act_WP_" + arg2, false)) {
                                exe_Command(arg2);
                                ad_Act.hide();
                                getDialog().cancel();
                                break;
                            }
                            else sp_Action.setSelection(arg2);
                            ad_Act.hide();
                            break;
                        case 3:
                            if (ixsavio.base.IxsaVio.Options.getBoolean("act_PPM_" + arg2, false)) {
                                exe_Command(arg2);
                                ad_Act.hide();
                                getDialog().cancel();
                                break;
                            }
                            else sp_Action.setSelection(arg2);
                            ad_Act.hide();
                            break;
                        case 5:
                            // the option keys follow the route point list, which has an item 4 the ILS list lacks
                            if (ixsavio.base.IxsaVio.Options.getBoolean("act_PPM_" + (arg2 > 3 ? arg2 + 1 : arg2), false)) {
                                // The action itself keeps the ILS numbering, e.g. ILS position 4
                                // reads option act_PPM_5 but runs ILS action 4.
                                exe_Command(arg2);
                                ad_Act.hide();
                                getDialog().cancel();
                                break;
                            }
                            else sp_Action.setSelection(arg2);
                            ad_Act.hide();
                            break;
                        // Types without an option family only move the spinner, so their action
                        // runs on OK.
                        default:
                            sp_Action.setSelection(arg2);
                            ad_Act.hide();
                            break;
                    }
                }
            });
            // Built after the adapter and listener are set, so the popup shows the type's list on
            // the first tap.
            ad_Act = new AlertDialog.Builder(getActivity()).setTitle(R.string.list_Of_Actions).setView(lv_Act).setCancelable(true).create();
            tv_Act = (TextView) dialogView.findViewById(R.id.tv_Action);
            tv_Act.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad_Act.show();
                }
            });
            sp_Action.setAdapter(Adapter_act);
            // Set after the switch, so every type from 1 to 7 uses the dialog title as the point
            // name for its actions.
            gps_Map.ppm_end.Name = title;
            // trim only drops trailing whitespace here because each proc begins with a label, so
            // match offsets found in proc still fit the trimmed copy.
            SpannableString ss = new SpannableString(proc.trim());
            Pattern fnd;
            Matcher fe;
            fnd = Pattern.compile("SIGN:.+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(Color.CYAN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fnd = Pattern.compile("GP.+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(Color.YELLOW), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A V line appears only for route points and for ILS points other than the last.
            fnd = Pattern.compile("V = .+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(0xFF0080FF), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fnd = Pattern.compile("FREQ:.+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(0xFF0080FF), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fnd = Pattern.compile("H = .+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fnd = Pattern.compile("dM = .+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(0xFFff4040), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fnd = Pattern.compile("Info:.+?\n");
            fe = fnd.matcher(proc);
            while (fe.find())
                ss.setSpan(new ForegroundColorSpan(Color.CYAN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_Info = (TextView) dialogView.findViewById(R.id.tv_Info);
            if (sizeAP > 0) tv_Info.setTextSize(sizeAP);
            tv_Info.setText(ss);
            // The title joins the object title with the getD_Az_t text for ppm_end's position,
            // which the switch has just set.
            dialog = new AlertDialog.Builder(getActivity()).setTitle(title+" "+((gps_Map)getActivity()).getD_Az_t(gps_Map.ppm_end.GP)).setView(dialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK runs the spinner's current action, which is position 0 unless the
                            // user moved it.
                            exe_Command(sp_Action.getSelectedItemPosition());
                            ((gps_Map) getActivity()).mapView.invalidate();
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

        // Type 8 takes P1 as start and P2 as end, type 9 the reverse, so the same aws row can be
        // used in either direction.
        if (type > 7 && type < 10 && id_obj > -1) {
            final LinearLayout vv = new LinearLayout(getActivity());
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_ppm, vv, false);
            // Named columns fix the indices: 0 Name, 1 Usage, 2 Info, 3 P1, 4 P2, 5 Lat1, 6 Lon1,
            // 7 Lat2, 8 Lon2.
            cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + id_obj, null);
            if (cur.moveToFirst()) {
                // Both ends are new PPM objects; actions 1, 2 and 4 later make ppm_end refer to
                // ppm_beg, so the start end gets used instead.
                gps_Map.ppm_beg = new PPM();
                gps_Map.ppm_end = new PPM();
                if (type == 8) {
                    gps_Map.ppm_beg.Name = cur.getString(3);
                    gps_Map.ppm_beg.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                    gps_Map.ppm_end.Name = cur.getString(4);
                    gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
                }
                else {
                    gps_Map.ppm_beg.Name = cur.getString(4);
                    gps_Map.ppm_beg.GP = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
                    gps_Map.ppm_end.Name = cur.getString(3);
                    gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                }
                lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_AW)) {
                    @Override
                    @NonNull
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        if (convertView == null) {
                            convertView = new TextView(frag_Dialog_View_Obj.this.getActivity());
                        }
                        ((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_AW)[position]);
                        ((TextView) convertView).setTextSize(size_act);
                        ((TextView) convertView).setTextColor(ixsavio.base.IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFffa000));
                        convertView.setPadding(0, 0, 0, 5);
                        return convertView;
                    }
                });
                lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (ixsavio.base.IxsaVio.Options.getBoolean("act_AW_" + arg2, false)) {
                            exe_Command(arg2);
                            ad_Act.hide();
                            getDialog().cancel();
                        } else {
                            sp_Action.setSelection(arg2);
                            ad_Act.hide();
                        }
                    }
                });
                ad_Act = new AlertDialog.Builder(getActivity()).setTitle(R.string.list_Of_Actions).setView(lv_Act).setCancelable(true).create();
                tv_Act = (TextView) dialogView.findViewById(R.id.tv_Action);
                tv_Act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad_Act.show();
                    }
                });
                sp_Action = (Spinner) dialogView.findViewById(R.id.sp_Action);
                Adapter_act.addAll(getResources().getStringArray(R.array.list_Actions_AW));
                sp_Action.setAdapter(Adapter_act);

                // The P1 and P2 lines show start and end after the type swap, so for type 9 the P1
                // line holds the P2 column.
                StringBuilder sb = new StringBuilder();
                sb.append("P1: ").append(gps_Map.ppm_beg.Name);
                sb.append("\nGP = ").append(F.GeoPointToStr(gps_Map.ppm_beg.GP, formatGP));
                sb.append("\nP2: ").append(gps_Map.ppm_end.Name);
                sb.append("\nGP = ").append(F.GeoPointToStr(gps_Map.ppm_end.GP, formatGP));
                // Both courses run from ppm_beg to ppm_end; the second subtracts the WMM magVar
                // value at the start point, e.g. a bearing of 95 with magVar 10 gives to360(85).
                sb.append("\n").append(getString(R.string.st_IK_s)).append(" = ");
                sb.append(F.RoundToStr(gps_Map.ppm_beg.GP.bearingTo(gps_Map.ppm_end.GP), 10));
                sb.append("\u00b0");
                sb.append("\n").append(getString(R.string.st_MK_s)).append(" = ");
                double magVar =
                        F.magVar(gps_Map.ppm_beg.GP.getLatitude(), gps_Map.ppm_beg.GP.getLongitude(), 0,
                        gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                sb.append(F.RoundToStr(F.to360(gps_Map.ppm_beg.GP.bearingTo(gps_Map.ppm_end.GP) - magVar), 10));
                sb.append("\u00b0");
                sb.append("\nD = ");
                // The distance between the ends in metres goes through F.toS to the unit from
                // F.getS, and that unit string is appended.
                sb.append(F.RoundToStr(F.toS(gps_Map.ppm_beg.GP.distanceTo(gps_Map.ppm_end.GP), "m", F.getS(getActivity())), 10));
                sb.append(F.getS(getActivity()));
                sb.append("\nInfo: ").append(cur.getString(2));
                sb.append("\nUsage: ").append(cur.getString(1));
                sb.append("\nDB: ").append(new File(gps_Map.nav_dbs.get(dbs).getPath()).getName());
                proc = sb.toString();
                SpannableString ss = new SpannableString(proc.trim());
                Pattern fnd;
                Matcher fe;
                fnd = Pattern.compile("P[12]:.+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.CYAN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("GP.+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.YELLOW), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // These two patterns find the course lines by their first two characters, each
                // position accepting either of the characters listed in its class.
                fnd = Pattern.compile("[\u041cM][\u041aC].+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(0xFFff4040), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("[\u0418T][\u041aC].+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(0xFF0040FF), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("D = .+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(0xFFff8000), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("Info:.+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(Color.GREEN), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fnd = Pattern.compile("Usage:.+?\n");
                fe = fnd.matcher(proc);
                while (fe.find())
                    ss.setSpan(new ForegroundColorSpan(0xFF0080FF), fe.start(), fe.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_Info = (TextView) dialogView.findViewById(R.id.tv_Info);
                if (sizeAP > 0) tv_Info.setTextSize(sizeAP);
                tv_Info.setText(ss);
                // The title is the aws Name from column 0 of the cursor, which is still open at
                // this point.
                dialog = new AlertDialog.Builder(getActivity()).setTitle(cur.getString(0)).setView(dialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                exe_Command(sp_Action.getSelectedItemPosition());
                                ((gps_Map) getActivity()).mapView.invalidate();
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
        // Reached when the row query found nothing, id_obj is -1, or type lies outside every
        // branch; the user then sees only the database error message.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.f_Dialog_Back_Title).setMessage(R.string.GPS_Error_DB)
                    .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setCancelable(false).create();
        }
        return dialog;
    }

    /**
     * The action list is a separate AlertDialog held by this fragment, so it is dismissed when the
     * host pauses rather than left showing without its owner.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ad_Act != null) ad_Act.dismiss();
    }

    /**
     * Stores the static selectors so a recreated fragment restores its own object instead of
     * whatever init set last.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("dbs", dbs);
        savedInstanceState.putInt("type", type);
        savedInstanceState.putInt("id_obj", id_obj);
    }

    /**
     * Puts a ZAKREP for ppm_end at the front of gps_Map.zakrep, first removing the current front
     * entry when its isWarn is true; names longer than six characters are cut to six, e.g.
     * "ABCDEFGH" becomes "ABCDEF".
     */
    void addZakrep_WP(){
        if (gps_Map.zakrep.size() > 0) if (gps_Map.zakrep.get(0).isWarn()) gps_Map.zakrep.remove(0);
        gps_Map.zakrep.add(0,
                new ZAKREP(gps_Map.ppm_end.Name.length() < 6 ? gps_Map.ppm_end.Name : gps_Map.ppm_end.Name.substring(0, 6), gps_Map.ppm_end.GP, 0));
        // Slots 0 to 3 of the new entry get get_Valid_Vid(1) to get_Valid_Vid(4).
        for (int i = 0; i < 4; i++) {
            gps_Map.zakrep.get(0).set_Vid(i, ((gps_Map) getActivity()).get_Valid_Vid(i + 1));
        }
    }

    /**
     * Builds a six-field line separated by "; " for runway end N_RWY and colours each field; the
     * nested indexOf calls locate the first to fifth semicolons, so the colours line up only while
     * no field text contains its own ';'.
     */
    void setInfoRWE(int N_RWY){
        StringBuilder sb;
        // The WMM magVar value at the airport is the last field, with a plus sign when positive.
        double magVar = F.magVar(ap.GP.getLatitude(), ap.GP.getLongitude(), 0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
        sb = new StringBuilder();
        sb.append(getString(R.string.st_UNG)).append("=");
        sb.append(ap.RWEs[N_RWY].UNG).append("; ");
        // L goes through F.toH from metres to the F.getH unit and is rounded, while dL is printed
        // as stored with the metre label.
        sb.append("L=").append(Math.round(F.toH(ap.RWEs[N_RWY].L, "m", F.getH(getActivity()))));
        sb.append(F.getH(getActivity())).append("; ");
        sb.append("dL=").append(ap.RWEs[N_RWY].dL).append(getString(R.string.st_m)).append("; ");
        sb.append(getString(R.string.st_MKpos)).append("=").append(Math.round(ap.RWEs[N_RWY].MK)).append("\u00b0").append("; ");
        sb.append(getString(R.string.st_IKpos)).append("=");
        sb.append(dec? F.Round(ap.RWEs[N_RWY].IK, 10)+"\u00b0" : F.DegToStr(ap.RWEs[N_RWY].IK, 3)).append("; ");
        sb.append(getString(R.string.st_GPS_dM));
        if (magVar > 0) sb.append("+");
        sb.append(F.Round(magVar, 10)).append("\u00b0");
        String text = sb.toString();
        // each ';'-separated field gets its own colour
        SpannableString ss = new SpannableString(text);
        // The first span runs from 0 to the first ';', each later span starts one past the
        // previous ';' and ends at the next, and the last runs to the end of the text.
        ss.setSpan(new ForegroundColorSpan(0xFF00FF80), 0, text.indexOf(";"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.YELLOW), text.indexOf(";")+1, text.indexOf(";",text.indexOf(";")+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xFF80FF00), text.indexOf(";",text.indexOf(";")+1)+1, text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xFFFF8080), text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1)+1, text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1)+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xFF0090FF), text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1)+1)+1, text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1)+1)+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xFFD000B0), text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";",text.indexOf(";")+1)+1)+1)+1)+1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_AP_MK.setText(ss);
    }

    /**
     * Runs action arg2 for the current type. For airports (0) and for types 1 and 2, the numbers
     * match positions in their action lists, for type 5 those of the ILS list.
     */
    void exe_Command(int arg2) {
        // Case numbers are positions in list_Actions_AP, list_Actions_WP, list_Actions_PPM,
        // list_Actions_ILS and list_Actions_AW; reordering one of those arrays changes which case
        // a list item runs.
        switch (type) {
            case -1:
            case 0:
                switch (arg2) {
                    case 0:
                        // Actions that use ppm_end first call stopRoute(false) when dp_Route
                        // exists, then rely on ppm_end as onCreateDialog set it.
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 1:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).fly_On();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 2:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        break;
                    case 3:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        // frag_Dialog_Fly_Orbita gets the airport ID with a trailing dash as its
                        // name argument, plus ppm_end's position.
                        frag_Dialog_Fly_Orbita.init(ap.iD + "-", gps_Map.ppm_end.GP);
                        new frag_Dialog_Fly_Orbita().show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
                        break;
                    case 4:
                        new frag_Dialog_Put_Label().show(getFragmentManager(), "frag_Dialog_Put_Label");
                        break;
                    case 5:
                        addZakrep_WP();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    // Moves the airport row to cur_GP and recomputes its bounding box from that
                    // position and every runway end; H comes from the first alt_dbs entry
                    // returning more than -5000, or stays ap.H.
                    case 6: {
                        ContentValues cv = new ContentValues();
                        cv.put("Lat", gps_Map.cur_GP.getLatitude());
                        cv.put("Lon", gps_Map.cur_GP.getLongitude());
                        double lat_max = gps_Map.cur_GP.getLatitude();
                        double lat_min = gps_Map.cur_GP.getLatitude();
                        double lon_max = gps_Map.cur_GP.getLongitude();
                        double lon_min = gps_Map.cur_GP.getLongitude();
                        // The box starts at the new position and widens for each non-null runway
                        // end among the first 20 slots of RWEs.
                        for (int i = 0; i < 20; i++)
                            if (ap.RWEs[i] != null && ap.RWEs[i].GP != null) {
                                lat_max = Math.max(lat_max, ap.RWEs[i].GP.getLatitude());
                                lat_min = Math.min(lat_min, ap.RWEs[i].GP.getLatitude());
                                lon_max = Math.max(lon_max, ap.RWEs[i].GP.getLongitude());
                                lon_min = Math.min(lon_min, ap.RWEs[i].GP.getLongitude());
                            }
                        cv.put("lat_max", lat_max);
                        cv.put("lat_min", lat_min);
                        cv.put("lon_max", lon_max);
                        cv.put("lon_min", lon_min);
                        // -9999 marks no usable height; getAlt results at or below -5000 count the
                        // same, and the loop stops at the first database that gives a usable
                        // value.
                        double dH = -9999;
                        if (gps_Map.alt_dbs != null)
                            for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                                dH = gps_Map.alt_dbs.get(i).getAlt(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());
                                if (dH > -5000) break;
                            }
                        // e.g. getAlt 152.6 gives H 153; with no usable value the stored ap.H is
                        // written back.
                        long H_tor = dH > -5000 ? Math.round(dH) : ap.H;
                        cv.put("H", H_tor);
                        gps_Map.nav_dbs.get(dbs).update("airports", cv, "_id = ?", new String[]{("" + id_obj)});
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    }
                    // Moves the selected runway end to the map point at overlayInfo.w2, h2 and
                    // recomputes course and length for it and its partner; ends are paired by
                    // position, even with the next one and odd with the previous one.
                    case 7: {
                        int RWY_pos = sp_AP_RWY.getSelectedItemPosition();
                        if (RWY_pos < 0) {
                            myToast.make_Red(getActivity(), getString(R.string.GPS_Err_No_RWY), Toast.LENGTH_LONG).show();
                            break;
                        }
                        ContentValues cv = new ContentValues();
                        ContentValues cv2 = new ContentValues();
                        // cur_GP is overwritten with the projected screen point, so this action
                        // also changes the shared current position.
                        gps_Map.cur_GP = (GeoPoint) ((gps_Map) getActivity()).mapView.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);
                        cv.put("Lat", gps_Map.cur_GP.getLatitude());
                        cv.put("Lon", gps_Map.cur_GP.getLongitude());
                        double dH = -9999;
                        if (gps_Map.alt_dbs != null)
                            for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                                dH = gps_Map.alt_dbs.get(i).getAlt(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());
                                if (dH > -5000) break;
                            }
                        double H_tor = dH > -5000 ? dH : ap.RWEs[RWY_pos].H;
                        cv.put("H", H_tor);
                        // Example: position 2 pairs with 3, and position 3 pairs with 2 in the
                        // else branch.
                        if ((RWY_pos & 1) == 0) {
                            int dist_1_2 = gps_Map.cur_GP.distanceTo(ap.RWEs[RWY_pos + 1].GP);
                            double pelTo, pel_Ret;
                            pelTo = gps_Map.cur_GP.bearingTo(ap.RWEs[RWY_pos + 1].GP);
                            // The partner's course is the reverse, e.g. pelTo 87.5 gives pel_Ret
                            // to360(267.5); the odd branch subtracts 180 instead.
                            pel_Ret = F.to360(pelTo + 180);
                            ap.RWEs[RWY_pos].IK = pelTo;
                            ap.RWEs[RWY_pos].L = dist_1_2;
                            ap.RWEs[RWY_pos + 1].IK = pel_Ret;
                            ap.RWEs[RWY_pos + 1].L = dist_1_2;
                            double magVar = F.magVar(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H / 1000.0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                            // MK values are rounded to whole numbers after subtracting the WMM
                            // magVar at the new point, with cur_H / 1000 as its third argument.
                            ap.RWEs[RWY_pos].MK = Math.round(F.to360(ap.RWEs[RWY_pos].IK - magVar));
                            ap.RWEs[RWY_pos + 1].MK = Math.round(F.to360(ap.RWEs[RWY_pos + 1].IK - magVar));
                            cv.put("IK", ap.RWEs[RWY_pos].IK);
                            cv.put("L", ap.RWEs[RWY_pos].L);
                            cv.put("MK", ap.RWEs[RWY_pos].MK);
                            cv2.put("IK", ap.RWEs[RWY_pos + 1].IK);
                            cv2.put("L", ap.RWEs[RWY_pos + 1].L);
                            cv2.put("MK", ap.RWEs[RWY_pos + 1].MK);
                            // The partner row is written here, and the selected row after the
                            // branch with cv, which also carries Lat, Lon and H.
                            gps_Map.nav_dbs.get(dbs).update("rwy_ends", cv2, "id_ap = ? AND iD = ?", new String[]{("" + id_obj), ap.RWEs[RWY_pos + 1].iD});
                        } else {
                            int dist_1_2 = gps_Map.cur_GP.distanceTo(ap.RWEs[RWY_pos - 1].GP);
                            double pelTo, pel_Ret;
                            pelTo = gps_Map.cur_GP.bearingTo(ap.RWEs[RWY_pos - 1].GP);
                            pel_Ret = F.to360(pelTo - 180);
                            ap.RWEs[RWY_pos].IK = pelTo;
                            ap.RWEs[RWY_pos].L = dist_1_2;
                            ap.RWEs[RWY_pos - 1].IK = pel_Ret;
                            ap.RWEs[RWY_pos - 1].L = dist_1_2;
                            double magVar = F.magVar(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H / 1000.0, gps_Map.day, gps_Map.month, gps_Map.year, "WMM", null);
                            ap.RWEs[RWY_pos].MK = Math.round(F.to360(ap.RWEs[RWY_pos].IK - magVar));
                            ap.RWEs[RWY_pos - 1].MK = Math.round(F.to360(ap.RWEs[RWY_pos - 1].IK - magVar));
                            cv.put("IK", ap.RWEs[RWY_pos].IK);
                            cv.put("L", ap.RWEs[RWY_pos].L);
                            cv.put("MK", ap.RWEs[RWY_pos].MK);
                            cv2.put("IK", ap.RWEs[RWY_pos - 1].IK);
                            cv2.put("L", ap.RWEs[RWY_pos - 1].L);
                            cv2.put("MK", ap.RWEs[RWY_pos - 1].MK);
                            gps_Map.nav_dbs.get(dbs).update("rwy_ends", cv2, "id_ap = ? AND iD = ?", new String[]{("" + id_obj), ap.RWEs[RWY_pos - 1].iD});
                        }
                        gps_Map.nav_dbs.get(dbs).update("rwy_ends", cv, "id_ap = ? AND iD = ?", new String[]{("" + id_obj), ap.RWEs[RWY_pos].iD});
                        ContentValues cv3 = new ContentValues();
                        // Unlike action 6, this box starts from ap.GP, since only a runway end
                        // moved.
                        double lat_max = ap.GP.getLatitude();
                        double lat_min = ap.GP.getLatitude();
                        double lon_max = ap.GP.getLongitude();
                        double lon_min = ap.GP.getLongitude();
                        for (int i = 0; i < 20; i++)
                            if (ap.RWEs[i] != null && ap.RWEs[i].GP != null) {
                                lat_max = Math.max(lat_max, ap.RWEs[i].GP.getLatitude());
                                lat_min = Math.min(lat_min, ap.RWEs[i].GP.getLatitude());
                                lon_max = Math.max(lon_max, ap.RWEs[i].GP.getLongitude());
                                lon_min = Math.min(lon_min, ap.RWEs[i].GP.getLongitude());
                            }
                        cv3.put("lat_max", lat_max);
                        cv3.put("lat_min", lat_min);
                        cv3.put("lon_max", lon_max);
                        cv3.put("lon_min", lon_min);
                        gps_Map.nav_dbs.get(dbs).update("airports", cv3, "_id = ?", new String[]{("" + id_obj)});
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    }
                    case 8: {
                        Bundle arg = new Bundle();
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        frag_Dialog_Add_AP.init(arg);
                        new frag_Dialog_Add_AP().show(getFragmentManager(), "frag_Dialog_Add_AP");
                        break;
                    }
                    case 9: {
                        Bundle arg = new Bundle();
                        arg.putInt("type", type);
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        frag_Dialog_Clone_Obj.init(arg);
                        new frag_Dialog_Clone_Obj().show(getFragmentManager(), "frag_Dialog_Clone_Obj");
                        break;
                    }
                    // Deletes the airport row and every rwy_ends row with its id, then sends
                    // message 0 to an open near-objects dialog.
                    case 10:
                        gps_Map.nav_dbs.get(dbs).delete("airports", "_id = ?", new String[]{("" + id_obj)});
                        gps_Map.nav_dbs.get(dbs).delete("rwy_ends", "id_ap = ?", new String[]{("" + id_obj)});
                        ((gps_Map) getActivity()).mapView.invalidate();
                        if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                        break;
                    case 11:
                        frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                        new frag_Dialog_Otnosit_Obj().show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                        break;
                    case 12:
                        new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                        break;
                    // The same path the scheme button in the airport dialog uses; the new dialog
                    // is stored on the activity in f_d_AP_Pic.
                    case 13:
                        frag_Dialog_AP_Pic.init(ap.iD);
                        ((gps_Map) getActivity()).f_d_AP_Pic = new frag_Dialog_AP_Pic();
                        ((gps_Map) getActivity()).f_d_AP_Pic.show(getFragmentManager(), "frag_Dialog_AP_Pic");
                        break;
                }
                break;
            // Points and areas share one action table; position 4 opens the hold-pattern dialog,
            // which the airport table lacks, so later positions differ from the airport numbering.
            case 1:
            case 2:
                switch (arg2) {
                    case 0:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 1:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).fly_On();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 2:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        break;
                    case 3:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        frag_Dialog_Fly_Orbita.init(gps_Map.ppm_end.Name + "-", gps_Map.ppm_end.GP);
                        new frag_Dialog_Fly_Orbita().show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
                        break;
                    case 4:
                        // -1.0F is passed where route and ILS points pass ppm_end.K.
                        frag_Dialog_Hold_Pattern.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, -1.0F);
                        new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                        break;
                    case 5:
                        new frag_Dialog_Put_Label().show(getFragmentManager(), "frag_Dialog_Put_Label");
                        break;
                    case 6:
                        addZakrep_WP();
                        break;
                    case 7: {
                        ContentValues cv = new ContentValues();
                        cv.put("Lat", gps_Map.cur_GP.getLatitude());
                        cv.put("Lon", gps_Map.cur_GP.getLongitude());
                        // The table is wps for type 1 and areas for type 2; only the Lat and Lon
                        // columns of that row change.
                        gps_Map.nav_dbs.get(dbs).update(type == 1 ? "wps" : "areas", cv, "_id = " + id_obj, null);
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    }
                    case 8: {
                        Bundle arg = new Bundle();
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        if (type == 1) {
                            frag_Dialog_Add_WP.init(arg);
                            new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                        }
                        if (type == 2) {
                            frag_Dialog_Add_Area.init(arg);
                            new frag_Dialog_Add_Area().show(getFragmentManager(), "frag_Dialog_Add_Area");
                        }
                        break;
                    }
                    case 9: {
                        Bundle arg = new Bundle();
                        arg.putInt("type", type);
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        frag_Dialog_Clone_Obj.init(arg);
                        new frag_Dialog_Clone_Obj().show(getFragmentManager(), "frag_Dialog_Clone_Obj");
                        break;
                    }
                    case 10:
                        if (type == 1)
                            gps_Map.nav_dbs.get(dbs).delete("wps", "_id = " + id_obj, null);
                        // Deleting an area also removes its areas_points rows.
                        if (type == 2) {
                            gps_Map.nav_dbs.get(dbs).delete("areas", "_id = " + id_obj, null);
                            gps_Map.nav_dbs.get(dbs).delete("areas_points", "id_area = " + id_obj, null);
                        }
                        if (frag_Dialog_Near_Obj.handler != null)
                            frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 11:
                        frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                        new frag_Dialog_Otnosit_Obj().show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                        break;
                    case 12:
                        new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                        break;
                }
                break;
            case 3:
                switch (arg2) {
                    case 0:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        // Makes the chosen point active; when it belongs to another stored route,
                        // that route becomes active and visible, otherwise the reference point is
                        // reset only when sw_ChO_PPM is set.
                        gps_Map.N_ppm_Active = id_obj;
                        if (dbs != gps_Map.N_rou_Active && dbs > -1) {
                            gps_Map.N_rou_Active = dbs;
                            gps_Map.routes.get(dbs).vis = true;
                            ((gps_Map) getActivity()).setTitleText();
                            ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                            ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
                            ((gps_Map) getActivity()).set_Near_Target();
                            ((gps_Map) getActivity()).set_GP_opor();
                        } else if (ixsavio.base.IxsaVio.Options.getBoolean("sw_ChO_PPM", true))
                            ((gps_Map) getActivity()).set_GP_opor();
                        // GPs_LFP is cleared after the active point changes, before the map is
                        // redrawn.
                        overlayRoute.GPs_LFP.clear();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 1:
                        // Arguments are 1, the point index and the route index; the ILS actions
                        // pass -2 as route index.
                        frag_Dialog_Add_PPM.init(1, id_obj, dbs);
                        new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
                        break;
                    case 2:
                        frag_Dialog_Find.init(1, id_obj, dbs);
                        new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                        overlayRoute.GPs_LFP.clear();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    // Removes the point; an emptied route is stopped entirely, otherwise for the
                    // active route the active index stays on the same point, e.g. deleting index 2
                    // while 5 is active makes 4 active, and it is clamped to the last index.
                    case 3: {
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ROUTE r = gps_Map.routes.get(dbs);
                        if (r == null) break;
                        r.ppms.remove(id_obj);
                        if (r.ppms.size() < 1) {
                            ((gps_Map) getActivity()).stopRoute(true);
                            break;
                        }
                        if (dbs == gps_Map.N_rou_Active) {
                            if (id_obj < gps_Map.N_ppm_Active) gps_Map.N_ppm_Active--;
                            if (gps_Map.N_ppm_Active > r.ppms.size() - 1) {
                                gps_Map.N_ppm_Active = r.ppms.size() - 1;
                            }
                            ((gps_Map) getActivity()).set_Near_Target();
                            ((gps_Map) getActivity()).set_GP_opor();
                        }
                        // After deletion the new last point loses its posle_PPM labels and the new
                        // first point loses the others; walking the lists backwards keeps removals
                        // from skipping entries.
                        PPM ppm = r.ppms.get(r.ppms.size() - 1);
                        if (ppm.labels != null && ppm.labels.size() > 0) {
                            for (int i = ppm.labels.size() - 1; i >= 0; i--)
                                if (ppm.labels.get(i).posle_PPM) ppm.labels.remove(i);
                        }
                        ppm = r.ppms.get(0);
                        if (ppm.labels != null && ppm.labels.size() > 0) {
                            for (int i = ppm.labels.size() - 1; i >= 0; i--)
                                if (!ppm.labels.get(i).posle_PPM) ppm.labels.remove(i);
                        }
                        ((gps_Map) getActivity()).setTitleText();
                        // set_LZP is rerun on the shortened route before the redraw.
                        r.set_LZP(getActivity());
                        ((gps_Map) getActivity()).mapView.invalidate();
                        if (frag_Dialog_Near_Obj.handler != null)
                            frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                        break;
                    }
                    case 4:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        new frag_Dialog_Fly_MK_zad().show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                        break;
                    case 5:
                        frag_Dialog_Hold_Pattern.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float) gps_Map.ppm_end.K);
                        new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                        break;
                    case 6:
                        addZakrep_WP();
                        break;
                    case 7:
                        // Moves the point in place by setting its GeoPoint's coordinates to
                        // cur_GP, then set_LZP recomputes the route.
                        gps_Map.routes.get(dbs).ppms.get(id_obj).GP.setLatitude(gps_Map.cur_GP.getLatitude());
                        gps_Map.routes.get(dbs).ppms.get(id_obj).GP.setLongitude(gps_Map.cur_GP.getLongitude());
                        gps_Map.routes.get(dbs).set_LZP(getActivity());
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    // Creates a new wps entry from ppm_end in the database returned by
                    // get_Last_DB_Use; with no database open it only shows an error.
                    case 8: {
                        if (gps_Map.nav_dbs.size() < 1) {
                            myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                            break;
                        }
                        Bundle arg = new Bundle();
                        arg.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
                        arg.putInt("id", -1);
                        arg.putDouble("Lat", gps_Map.ppm_end.GP.getLatitude());
                        arg.putDouble("Lon", gps_Map.ppm_end.GP.getLongitude());
                        arg.putString("name", gps_Map.ppm_end.Name);
                        frag_Dialog_Add_WP.init(arg);
                        new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                        break;
                    }
                    case 9:
                        frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                        new frag_Dialog_Otnosit_Obj().show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                        break;
                    case 10:
                        new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                        break;
                    // Toggles the point's target flag; a negative dbs stops here without change.
                    case 11:
                        if (dbs < 0) break;
                        gps_Map.routes.get(dbs).ppms.get(id_obj).target = !gps_Map.routes.get(dbs).ppms.get(id_obj).target;
                        ((gps_Map) getActivity()).set_Near_Target();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                }
                break;
            case 5:
                switch (arg2) {
                    case 0:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        // Switching to the ILS route remembers the active route and point in
                        // ils_Route and sets N_rou_Active to -1, which the delete action below
                        // treats as ils_Route being active.
                        if (gps_Map.N_rou_Active > -1) {
                            gps_Map.ils_Route.rou_Active = gps_Map.N_rou_Active;
                            gps_Map.ils_Route.ppm_Active = gps_Map.N_ppm_Active;
                            gps_Map.N_rou_Active = -1;
                            ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
                            ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
                        }
                        gps_Map.N_ppm_Active = id_obj;
                        if (ixsavio.base.IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) ((gps_Map) getActivity()).set_GP_opor();
                        overlayRoute.GPs_LFP.clear();
                        ((gps_Map) getActivity()).setTitleText();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 1:
                        frag_Dialog_Add_PPM.init(1, id_obj, -2);
                        new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
                        break;
                    case 2:
                        // The last two points of ils_Route cannot be edited or deleted: with 10
                        // points, indices 8 and 9 are refused because they exceed 10 - 3.
                        if (id_obj > gps_Map.ils_Route.ppms.size() - 3) {
                            myToast.make_Red(getActivity(), R.string.ILS_error_Edit_Torec, Toast.LENGTH_LONG).show();
                            break;
                        }
                        frag_Dialog_Find.init(1, id_obj, -2);
                        new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
                        overlayRoute.GPs_LFP.clear();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    case 3: {
                        if (id_obj > gps_Map.ils_Route.ppms.size() - 3) {
                            myToast.make_Red(getActivity(), R.string.ILS_error_Del_Torec, Toast.LENGTH_LONG).show();
                            break;
                        }
                        gps_Map.ils_Route.ppms.remove(id_obj);
                        if (gps_Map.N_rou_Active < 0) {
                            // The active index moves down only when neither dp_Route nor hp_Route
                            // exists, and it is clamped to the last index either way.
                            if (id_obj < gps_Map.N_ppm_Active && gps_Map.dp_Route == null && gps_Map.hp_Route == null) gps_Map.N_ppm_Active--;
                            if (gps_Map.N_ppm_Active > gps_Map.ils_Route.ppms.size() - 1) {
                                gps_Map.N_ppm_Active = gps_Map.ils_Route.ppms.size() - 1;
                            }
                            ((gps_Map) getActivity()).set_GP_opor();
                        }
                        PPM ppm = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1);
                        if (ppm.labels != null && ppm.labels.size() > 0) {
                            for (int i = ppm.labels.size() - 1; i >= 0; i--)
                                if (ppm.labels.get(i).posle_PPM)
                                    ppm.labels.remove(i);
                        }
                        ppm = gps_Map.ils_Route.ppms.get(0);
                        if (ppm.labels != null && ppm.labels.size() > 0) {
                            for (int i = ppm.labels.size() - 1; i >= 0; i--)
                                if (!ppm.labels.get(i).posle_PPM)
                                    ppm.labels.remove(i);
                        }
                        ((gps_Map) getActivity()).setTitleText();
                        gps_Map.ils_Route.set_LZP(getActivity(), true);
                        ((gps_Map) getActivity()).mapView.invalidate();
                        if (frag_Dialog_Near_Obj.handler != null)
                            frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                        break;
                    }
                    case 4:
                        frag_Dialog_Hold_Pattern.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float) gps_Map.ppm_end.K);
                        new frag_Dialog_Hold_Pattern().show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                        break;
                    case 5:
                        addZakrep_WP();
                        break;
                    case 6:
                        // Moves the point in place and rebuilds ils_Route with set_LZP(..., true),
                        // the same call used when loading an approach file.
                        gps_Map.ils_Route.ppms.get(id_obj).GP.setLatitude(gps_Map.cur_GP.getLatitude());
                        gps_Map.ils_Route.ppms.get(id_obj).GP.setLongitude(gps_Map.cur_GP.getLongitude());
                        gps_Map.ils_Route.set_LZP(getActivity(), true);
                        break;
                    case 7: {
                        if (gps_Map.nav_dbs.size() < 1) {
                            myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                            break;
                        }
                        Bundle arg = new Bundle();
                        arg.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
                        arg.putInt("id", -1);
                        arg.putDouble("Lat", gps_Map.ppm_end.GP.getLatitude());
                        arg.putDouble("Lon", gps_Map.ppm_end.GP.getLongitude());
                        arg.putString("name", gps_Map.ppm_end.Name);
                        frag_Dialog_Add_WP.init(arg);
                        new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
                        ((gps_Map) getActivity()).mapView.invalidate();
                        break;
                    }
                    case 8:
                        frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                        new frag_Dialog_Otnosit_Obj().show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                        break;
                    case 9:
                        new frag_Dialog_Peleng().show(getFragmentManager(), "frag_Dialog_Peleng");
                        break;
                }
                break;
            // Every aws action is followed by the map redraw after this inner switch.
            case 8:
            case 9:
                switch (arg2) {
                    case 0:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        break;
                    case 1:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        // ppm_end is set to ppm_beg before adding, so the start end is added
                        // instead of the end end.
                        gps_Map.ppm_end = gps_Map.ppm_beg;
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        break;
                    case 2: {
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        // Adds both ends in order: a copy of the end is made, the start is added,
                        // then the copy is restored and added, because the swap makes ppm_end and
                        // ppm_beg the same object.
                        PPM ppm = new PPM();
                        ppm.Name = gps_Map.ppm_end.Name;
                        ppm.GP = new GeoPoint(gps_Map.ppm_end.GP);
                        gps_Map.ppm_end = gps_Map.ppm_beg;
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        gps_Map.ppm_end = ppm;
                        ((gps_Map) getActivity()).add_PPM_to_Route(ixsavio.base.IxsaVio.Options.getBoolean("add_PPM_End", true), true);
                        break;
                    }
                    case 3:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        ((gps_Map) getActivity()).fly_On();
                        break;
                    case 4:
                        if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
                        gps_Map.ppm_end = gps_Map.ppm_beg;
                        ((gps_Map) getActivity()).fly_On();
                        break;
                    case 5: {
                        ContentValues cv2 = new ContentValues();
                        // Moves the end that is ppm_end: Lat2/Lon2 for type 8 and Lat1/Lon1 for
                        // type 9; action 6 moves the other end.
                        if (type == 8) {
                            cv2.put("Lat2", gps_Map.cur_GP.getLatitude());
                            cv2.put("Lon2", gps_Map.cur_GP.getLongitude());
                        }
                        else {
                            cv2.put("Lat1", gps_Map.cur_GP.getLatitude());
                            cv2.put("Lon1", gps_Map.cur_GP.getLongitude());
                        }
                        gps_Map.nav_dbs.get(dbs).update("aws", cv2, "_id = " + id_obj, null);
                        break;
                    }
                    case 6: {
                        ContentValues cv2 = new ContentValues();
                        if (type == 8) {
                            cv2.put("Lat1", gps_Map.cur_GP.getLatitude());
                            cv2.put("Lon1", gps_Map.cur_GP.getLongitude());
                        }
                        else {
                            cv2.put("Lat2", gps_Map.cur_GP.getLatitude());
                            cv2.put("Lon2", gps_Map.cur_GP.getLongitude());
                        }
                        gps_Map.nav_dbs.get(dbs).update("aws", cv2, "_id = " + id_obj, null);
                        break;
                    }
                    case 7: {
                        Bundle arg = new Bundle();
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        frag_Dialog_Add_AW.init(arg);
                        new frag_Dialog_Add_AW().show(getFragmentManager(), "frag_Dialog_Add_AW");
                        break;
                    }
                    case 8: {
                        Bundle arg = new Bundle();
                        arg.putInt("type", type);
                        arg.putInt("dbs", dbs);
                        arg.putInt("id", id_obj);
                        frag_Dialog_Clone_Obj.init(arg);
                        new frag_Dialog_Clone_Obj().show(getFragmentManager(), "frag_Dialog_Clone_Obj");
                        break;
                    }
                    // Deletes the aws row, then sends message 0 to an open near-objects dialog.
                    case 9:
                        gps_Map.nav_dbs.get(dbs).delete("aws", "_id = " + id_obj, null);
                        if (frag_Dialog_Near_Obj.handler != null)
                            frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
                        break;
                }
                ((gps_Map) getActivity()).mapView.invalidate();
                break;
        }
    }
}
