/*
 * Lets the user delete rows of the xron table in gps_Map.xron_time whose Time falls in a chosen
 * range, optionally limited to one Type. The range starts from the host gps_Xron activity's t_beg
 * and t_end, falling back to the current time, and tapping the date or time views opens
 * frag_Dialog_Date_Time, whose new values come back through the static handler. Each change of
 * range or type goes through set_Info, which rebuilds st_SQL as a SELECT and shows how many rows
 * match. The delete button rewrites that same string into a DELETE, so it uses the filter behind
 * the displayed count, then the host reloads its list.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;

public class frag_Dialog_Xron_Del extends DialogFragment implements View.OnClickListener {
    TextView tv_Date_Beg, tv_Date_End, tv_Time_Beg, tv_Time_End, tv_Info;
    Spinner sp_Type;
    ArrayAdapter<String> a_type;
    /**
     * Both formats use the default locale and time zone, so the views show local time.
     */
    SimpleDateFormat df_Data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    SimpleDateFormat df_Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Holds the SELECT from the latest set_Info call; the delete button relies on it, and it is
     * first set through set_Date_Time before the dialog is returned.
     */
    private String st_SQL;
    /**
     * Range ends in epoch milliseconds, accepted in either order because set_Info takes the
     * smaller one as the start.
     */
    long time_beg, time_end;
    /**
     * Static and replaced on every onCreateDialog, so messages reach the most recently created
     * instance.
     */
    public static Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_xron_del, new LinearLayout(getActivity()), false);
        sp_Type = (Spinner)content.findViewById(R.id.sp_Type);
        // The closed view and the drop-down rows get the same text size and colour.
        a_type = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = (TextView) v;
                textView.setTextSize(20f);
                textView.setTextColor(0xFFFFA0A0);
                return v;
            }
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) v;
                textView.setTextSize(20f);
                textView.setTextColor(0xFFFFA0A0);
                return v;
            }
        };
        // Position 0 is the all-types entry and the xron_Type entries follow from position 1, an
        // offset that set_Info relies on.
        a_type.add(getString(R.string.st_All_Type));
        a_type.addAll(getResources().getStringArray(R.array.xron_Type));
        sp_Type.setAdapter(a_type);
        // Each new selection recounts the matching rows.
        sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                set_Info();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tv_Date_Beg = (TextView)content.findViewById(R.id.tv_Date_Beg);
        tv_Date_Beg.setOnClickListener(this);
        tv_Time_Beg = (TextView)content.findViewById(R.id.tv_Time_Beg);
        tv_Time_Beg.setOnClickListener(this);
        tv_Date_End = (TextView)content.findViewById(R.id.tv_Date_End);
        tv_Date_End.setOnClickListener(this);
        tv_Time_End = (TextView)content.findViewById(R.id.tv_Time_End);
        tv_Time_End.setOnClickListener(this);
        tv_Info = (TextView)content.findViewById(R.id.tv_Info);

        // A t_beg or t_end of 0 or less on the host is treated as unset and replaced by now; the
        // cast requires the host activity to be gps_Xron.
        if (((gps_Xron)getActivity()).t_beg > 0)
            time_beg = ((gps_Xron)getActivity()).t_beg;
        else time_beg = Calendar.getInstance().getTimeInMillis();
        if (((gps_Xron)getActivity()).t_end > 0)
            time_end = ((gps_Xron)getActivity()).t_end;
        else time_end = Calendar.getInstance().getTimeInMillis();

        set_Date_Time();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages arriving while this fragment has no dialog are ignored.
                if (getDialog() == null) return false;
                // what 0 updates the start and 1 the end; an obj that is not a Long leaves the
                // value unchanged, but the views are still refreshed.
                switch (msg.what) {
                    case 0:
                        if (msg.obj instanceof Long)
                            time_beg = (long) msg.obj;
                        break;
                    case 1:
                        if (msg.obj instanceof Long)
                            time_end = (long) msg.obj;
                        break;
                }
                set_Date_Time();
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_packet_Del_Rec)
                .setIcon(android.R.drawable.ic_delete)
                .setView(content)
                .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Turns "SELECT _id FROM xron WHERE ..." into "DELETE FROM xron WHERE
                        // ...", keeping the filter whose count is shown.
                        st_SQL = st_SQL.replace("SELECT _id", "DELETE");
                        // The transaction wraps the single delete statement.
                        gps_Map.xron_time.beginTransaction();
                        gps_Map.xron_time.execSQL(st_SQL);
                        gps_Map.xron_time.setTransactionSuccessful();
                        gps_Map.xron_time.endTransaction();
                        ((gps_Xron)getActivity()).put_Data_to_Adapter();
                        myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Date_Beg:
            case R.id.tv_Time_Beg:
                // Hands the current value and a code, 1 for the start or 2 for the end, to the
                // picker before it is shown.
                frag_Dialog_Date_Time.init(time_beg, 1);
                break;
            case R.id.tv_Date_End:
            case R.id.tv_Time_End:
                frag_Dialog_Date_Time.init(time_end, 2);
                break;
        }
        // Only the four date and time views register this listener, so every click opens the
        // picker.
        new frag_Dialog_Date_Time().show(getFragmentManager(), "frag_Dialog_Date_Time");
    }

    private void set_Date_Time() {
        tv_Date_Beg.setText(df_Data.format(time_beg));
        // The bracketed time is the same instant with the default zone's raw offset subtracted,
        // which leaves out daylight saving; with a raw offset of +3 h, 15:00:00 shows as
        // 15:00:00(12:00:00).
        tv_Time_Beg.setText(df_Time.format(time_beg).concat("(").
                concat(df_Time.format(time_beg - TimeZone.getDefault().getRawOffset())).concat(")"));
        tv_Date_End.setText(df_Data.format(time_end));
        tv_Time_End.setText(df_Time.format(time_end).concat("(").
                concat(df_Time.format(time_end - TimeZone.getDefault().getRawOffset())).concat(")"));

        // The row count follows every range change.
        set_Info();
    }

    private void set_Info() {
        // Position 0, or -1 when nothing is selected, counts every type; position n filters on
        // Type n-1, so position 3 gives Type = 2, and BETWEEN includes both ends.
        if (sp_Type.getSelectedItemPosition() < 1)
            st_SQL = "SELECT _id FROM xron WHERE Time BETWEEN " + Math.min(time_beg, time_end) + " AND " + Math.max(time_beg, time_end);
        else
            st_SQL = "SELECT _id FROM xron WHERE Type = " + (sp_Type.getSelectedItemPosition() - 1) +
                    " AND Time BETWEEN " + Math.min(time_beg, time_end) + " AND " + Math.max(time_beg, time_end);
        // The cursor is used only for its row count and is closed right away.
        Cursor c = gps_Map.xron_time.rawQuery(st_SQL, null);
        tv_Info.setText(getString(R.string.st_Will_Rec_Del).concat(" ").concat(String.valueOf(c.getCount())));
        c.close();
    }
}
