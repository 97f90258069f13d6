/*
 * Shows the timing log from the xron table as a list, newest first, for a chosen period or for the
 * latest 100 records, and totals flight time over what is shown. The database handle is the static
 * gps_Map.xron_time, which is shared with the map screen. This screen opens the file only when the
 * map has not, and in that case closes it in onDestroy. Menu items and dialogs set
 * t_start/t_finish and then call put_Data_to_Adapter, which reads through get_Cursor, refills
 * list_Rec and recomputes t_beg/t_end. share_CSV reuses the same cursor to export the records.
 */
package ixsavio.gps;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_Add_Rec;
import ixsavio.gps.dialogs.frag_Dialog_Xron_Del;
import ixsavio.gps.dialogs.frag_Dialog_Xron_Sel;

/**
 * Журнал хронометража: записи таблицы xron (взлёт, посадка, пролёт ППМ, отметки) за выбранный
 * период от новых к старым и налёт за этот период.
 */
public class gps_Xron extends Activity {

    // Границы периода, которые диалоги выбора периода и удаления показывают по умолчанию;
    // 0 и меньше - текущее время
    public long t_beg, t_end;
    // Фильтр списка: t_start - позднее время, t_finish - раннее (так их задаёт frag_Dialog_Xron_Sel);
    // t_start = 0 - последние 100 записей
    public long t_start, t_finish;

    ListView lv;
    TextView tv_Period, tv_Total, tv_Empty;
    /**
     * Each map holds "_id" (the row id, read back by the context menu), "Zag" and "Inf". The
     * adapter keeps this same list, so it is refilled in place and then notifyDataSetChanged is
     * called.
     */
    ArrayList<HashMap<String, Object>> list_Rec = new ArrayList<>();
    SimpleAdapter adapter;
    /**
     * Indexed directly by the Type column. put_Data_to_Adapter treats type 0 as a takeoff and type
     * 1 as a landing when pairing flights.
     */
    String[] a_Type;
    int GP_format, f_Time;
    boolean bo_UTC;
    TimeZone tz;
    /**
     * Both formats use tz, so the list, the period header and the CSV agree on the zone.
     */
    SimpleDateFormat df_Data, df_Time;
    boolean bo_own_DB; // файл журнала открыт этим экраном, а не картой

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and setContentView so that the
        // inflated views use them.
        IxsaVio.setLang(this);
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xron);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Xron);

        a_Type = getResources().getStringArray(R.array.xron_Type);

        // Формат координат и времени, как на карте: индексы списков lpGP + 1 и lpTime + 2
        String s = IxsaVio.Options.getString("lpGP", "0");
        // Example: the stored "0" gives GP_format 1, and an empty value also gives 1.
        if (s != null && !s.isEmpty()) GP_format = Integer.parseInt(s) + 1;
        else GP_format = 1;
        s = IxsaVio.Options.getString("lpTime", "1");
        // Example: the default "1" gives f_Time 3.
        if (s != null) f_Time = Integer.parseInt(s) + 2;
        else f_Time = 3;

        // Время показывается в UTC или в местном поясе, как выбрано для карты
        bo_UTC = IxsaVio.Options.getBoolean("cbp_GPS_UTC", false);
        tz = bo_UTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        df_Data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        df_Data.setTimeZone(tz);
        df_Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        df_Time.setTimeZone(tz);

        tv_Period = (TextView) findViewById(R.id.tv_Period);
        tv_Total = (TextView) findViewById(R.id.tv_Total);
        tv_Empty = (TextView) findViewById(R.id.tv_Empty);
        lv = (ListView) findViewById(R.id.lv);
        // The empty view's text is switched in put_Data_to_Adapter between "no log" and "no
        // records".
        lv.setEmptyView(tv_Empty);
        adapter = new SimpleAdapter(this, list_Rec, android.R.layout.simple_list_item_2,
                new String[]{"Zag", "Inf"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv.setAdapter(adapter);
        registerForContextMenu(lv);

        // Без карты журнал может быть не открыт: открываем файл, если он уже есть
        if (gps_Map.xron_time == null) {
            // The file is opened only if it already exists, so this screen never creates a new
            // log.
            File ff = new File(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron_time.db");
            if (ff.exists()) {
                gps_Map.xron_time = SQLiteDatabase.openOrCreateDatabase(ff.getPath(), null);
                bo_own_DB = true;
            }
        }

        // Only the filter is restored after recreation. t_beg/t_end are recomputed by
        // put_Data_to_Adapter.
        if (savedInstanceState != null) {
            t_start = savedInstanceState.getLong("t_start");
            t_finish = savedInstanceState.getLong("t_finish");
        }
        put_Data_to_Adapter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("t_start", t_start);
        outState.putLong("t_finish", t_finish);
    }

    @Override
    protected void onDestroy() {
        // Журнал, открытый этим экраном, закрываем; открытый картой остаётся ей
        if (bo_own_DB && gps_Map.xron_time != null) {
            gps_Map.xron_time.close();
            // The field is cleared so that code testing xron_time for null sees the log as closed.
            gps_Map.xron_time = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gps_xron, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_day:
            case R.id.menu_week:
            case R.id.menu_cur_month:
            case R.id.menu_last_month:
            case R.id.menu_cur_year:
            case R.id.menu_last_year:
                set_Period(item.getItemId());
                return true;
            case R.id.menu_100:
                // Zeroing t_start switches get_Cursor to the latest-100 query.
                t_start = 0;
                t_finish = 0;
                put_Data_to_Adapter();
                return true;
            case R.id.menu_select:
                new frag_Dialog_Xron_Sel().show(getFragmentManager(), "frag_Dialog_Xron_Sel");
                return true;
            case R.id.menu_add:
                // Adding, deleting and sharing all need an open log, so without one they only show
                // a red toast.
                if (gps_Map.xron_time == null) {
                    myToast.make_Red(this, R.string.No_Xron, Toast.LENGTH_LONG).show();
                    return true;
                }
                // The dialog reads the static id_rec, so it must be set before show. Here it is
                // -1, while editing from the context menu passes the row's _id.
                frag_Dialog_Add_Rec.id_rec = -1;
                new frag_Dialog_Add_Rec().show(getFragmentManager(), "frag_Dialog_Add_Rec");
                return true;
            case R.id.menu_del:
                if (gps_Map.xron_time == null) {
                    myToast.make_Red(this, R.string.No_Xron, Toast.LENGTH_LONG).show();
                    return true;
                }
                new frag_Dialog_Xron_Del().show(getFragmentManager(), "frag_Dialog_Xron_Del");
                return true;
            case R.id.menu_share_csv:
                if (gps_Map.xron_time == null) {
                    myToast.make_Red(this, R.string.No_Xron, Toast.LENGTH_LONG).show();
                    return true;
                }
                share_CSV();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.gps_xron_cm, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position indexes list_Rec directly, because the adapter shows that list in the
        // same order.
        int id_rec = (Integer) list_Rec.get(info.position).get("_id");
        switch (item.getItemId()) {
            case R.id.menu_edit:
                frag_Dialog_Add_Rec.id_rec = id_rec;
                new frag_Dialog_Add_Rec().show(getFragmentManager(), "frag_Dialog_Add_Rec");
                return true;
            case R.id.menu_del:
                // The row is deleted by its _id and the list is reloaded, which also recomputes
                // the total.
                gps_Map.xron_time.delete("xron", "_id = " + id_rec, null);
                put_Data_to_Adapter();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Перечитывает записи выбранного периода (или последние 100) в список, от новых к старым, и
     * считает налёт: каждый взлёт в паре с ближайшей следующей посадкой.
     */
    public void put_Data_to_Adapter() {
        list_Rec.clear();
        tv_Total.setText("");
        // Without a log the list stays empty, the empty view explains why, and the period and
        // total are blank.
        if (gps_Map.xron_time == null) {
            tv_Period.setText("");
            tv_Empty.setText(R.string.No_Xron);
            adapter.notifyDataSetChanged();
            return;
        }
        tv_Empty.setText(R.string.xron_no_Recs);

        String V = F.getV(this), H = F.getH(this);
        // t_pos is the time of a landing still waiting for its takeoff (0 when none). t_new and
        // t_old end up as the first (newest) and last (oldest) row times.
        long t, t_pos = 0, total = 0, t_new = 0, t_old = 0;
        int type, n_fly = 0;
        Cursor c = get_Cursor();
        if (c.moveToFirst()) {
            t_new = c.getLong(2);
            do {
                type = c.getInt(1);
                t = c.getLong(2);
                HashMap<String, Object> m = new HashMap<>();
                m.put("_id", c.getInt(0));
                m.put("Zag", get_Time(t) + "  " + a_Type[type] + " " + (c.isNull(8) ? "" : c.getString(8)));
                // Course is rounded to whole degrees. Speed is converted from m/s and height from
                // m into the user's units V and H before rounding.
                m.put("Inf", F.GeoPointToStr(c.getDouble(3), c.getDouble(4), GP_format)
                        + "  K " + Math.round(c.getDouble(5)) + "°"
                        + "  W " + Math.round(F.toV(c.getDouble(6), "m/s", V)) + " " + V
                        + "  H " + Math.round(F.toH(c.getDouble(7), "m", H)) + " " + H);
                list_Rec.add(m);
                // Список идёт от новых к старым, поэтому посадка встречается раньше своего взлёта
                if (type == 1) t_pos = t;
                // Example, rows newest first: landing 12:00, takeoff 11:00, takeoff 10:00. The
                // landing sets t_pos to 12:00. The 11:00 takeoff adds 1 h, sets n_fly to 1 and
                // resets t_pos. The 10:00 takeoff finds t_pos 0 and adds nothing. A landing whose
                // takeoff falls outside the selection is never counted.
                if (type == 0 && t_pos > 0) {
                    total += t_pos - t;
                    n_fly++;
                    t_pos = 0;
                }
                t_old = t;
            } while (c.moveToNext());
        }
        c.close();
        adapter.notifyDataSetChanged();

        // An explicit period becomes the dialog bounds: the earlier end t_finish becomes t_beg,
        // and the later end t_start becomes t_end.
        if (t_start > 0) {
            t_beg = t_finish;
            t_end = t_start;
            tv_Period.setText(getString(R.string.xron_Date_beg) + " " + df_Data.format(t_finish) + " " + df_Time.format(t_finish) + " "
                    + getString(R.string.xron_Date_end) + " " + df_Data.format(t_start) + " " + df_Time.format(t_start) + (bo_UTC ? " UTC" : ""));
        } else {
            // Для последних 100 записей границы диалогов - время самой старой и самой новой
            t_beg = t_old;
            t_end = t_new;
            tv_Period.setText(getString(R.string.Last_100) + (bo_UTC ? ", UTC" : ""));
        }
        // Milliseconds are turned into hours as a double, so 5400000 ms gives 1.5 h, which
        // F.TimeToStr then formats with f_Time.
        if (n_fly > 0)
            tv_Total.setText(getString(R.string.Total, F.TimeToStr(total / 3600000d, f_Time), n_fly));
    }

    private Cursor get_Cursor() {
        // BETWEEN includes both ends, so t_finish must be the earlier time. Callers read columns
        // by position 0–8 in the order of this SELECT list.
        if (t_start > 0)
            return gps_Map.xron_time.rawQuery("SELECT _id, Type, Time, Lat, Lon, K, W, H, Info FROM xron WHERE Time BETWEEN "
                    + t_finish + " AND " + t_start + " ORDER BY Time DESC", null);
        else
            return gps_Map.xron_time.rawQuery("SELECT _id, Type, Time, Lat, Lon, K, W, H, Info FROM xron ORDER BY Time DESC LIMIT 100", null);
    }

    // Дата и время записи в выбранном поясе и формате времени (как часы на карте)
    private String get_Time(long t) {
        // The date comes from df_Data in tz. For the clock part, t is shifted by the zone's offset
        // at that instant (0 for UTC) before gps_Map.get_Hours.
        return df_Data.format(t) + " " + F.TimeToStr(gps_Map.get_Hours(t + tz.getOffset(t)), f_Time, true);
    }

    // Период по пункту меню: от начала первых суток до конца последних, в выбранном поясе
    private void set_Period(int id) {
        // cb starts at 00:00:00.000 today in tz, and ce is then derived from it.
        Calendar cb = Calendar.getInstance(tz); // начало периода
        cb.set(Calendar.HOUR_OF_DAY, 0);
        cb.set(Calendar.MINUTE, 0);
        cb.set(Calendar.SECOND, 0);
        cb.set(Calendar.MILLISECOND, 0);
        Calendar ce = (Calendar) cb.clone(); // конец периода (не входит в него)
        switch (id) {
            case R.id.menu_day: // текущие сутки
                ce.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case R.id.menu_week: // последние 7 суток, включая текущие
                // A week is today plus the six days before it.
                cb.add(Calendar.DAY_OF_MONTH, -6);
                ce.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case R.id.menu_cur_month:
                // Example: on 15 March, cb becomes 1 March 00:00 and ce becomes 1 April 00:00.
                cb.set(Calendar.DAY_OF_MONTH, 1);
                ce.set(Calendar.DAY_OF_MONTH, 1);
                ce.add(Calendar.MONTH, 1);
                break;
            case R.id.menu_last_month:
                // Example: on 15 March, cb becomes 1 February and ce becomes 1 March, so the range
                // covers February only.
                cb.set(Calendar.DAY_OF_MONTH, 1);
                cb.add(Calendar.MONTH, -1);
                ce.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case R.id.menu_cur_year:
                cb.set(Calendar.DAY_OF_YEAR, 1);
                ce.set(Calendar.DAY_OF_YEAR, 1);
                ce.add(Calendar.YEAR, 1);
                break;
            case R.id.menu_last_year:
                cb.set(Calendar.DAY_OF_YEAR, 1);
                cb.add(Calendar.YEAR, -1);
                ce.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        t_finish = cb.getTimeInMillis();
        // One millisecond is subtracted because the inclusive BETWEEN would otherwise also take
        // records at the first instant of the next period.
        t_start = ce.getTimeInMillis() - 1;
        put_Data_to_Adapter();
    }

    // Записи на экране - в файл Tracks/xron.csv и отправка его через выбор приложения
    private void share_CSV() {
        String V = F.getV(this), H = F.getH(this);
        // The header carries the zone and the speed and height units, because the values below are
        // already converted.
        StringBuilder sb = new StringBuilder("Type,Date,Time" + (bo_UTC ? " UTC" : "") + ",Lat,Lon,K,W (" + V + "),H (" + H + "),Info");
        // The same query as the list is run again, so the export matches the current filter as the
        // database stands at that moment.
        Cursor c = get_Cursor();
        if (c.moveToFirst())
            do {
                long t = c.getLong(2);
                sb.append("\n").append(a_Type[c.getInt(1)])
                        .append(",").append(df_Data.format(t))
                        .append(",").append(df_Time.format(t))
                        .append(",").append(F.Round(c.getDouble(3), 1000000))
                        .append(",").append(F.Round(c.getDouble(4), 1000000))
                        .append(",").append(Math.round(c.getDouble(5)))
                        .append(",").append(Math.round(F.toV(c.getDouble(6), "m/s", V)))
                        .append(",").append(Math.round(F.toH(c.getDouble(7), "m", H)))
                        .append(",\"").append(c.isNull(8) ? "" : c.getString(8).replace("\"", "\"\"")).append("\"");
            } while (c.moveToNext());
        c.close();

        String fName = IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron.csv";
        try {
            // If writing fails, the user sees a red toast and nothing is shared.
            Files.writeFile(fName, sb.toString());
        } catch (IOException e) {
            myToast.make_Red(this, R.string.st_Error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fName));
        share.setType("text/csv");
        share.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + getString(R.string.menu_Xron));
        startActivity(Intent.createChooser(share, getString(R.string.st_Share)));
    }
}
