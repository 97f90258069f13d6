/*
 * Shows a dialog for choosing a begin and an end moment, as epoch milliseconds, for the hosting
 * gps_Xron activity. It starts from the activity's t_beg and t_end and uses the current time for
 * either one that is not positive. Tapping a date or time opens frag_Dialog_Date_Time. New values
 * come back as messages to the static handler, which stores them and refreshes the text. Save
 * writes the pair back to the activity and calls its put_Data_to_Adapter, so the host must be a
 * gps_Xron or the casts fail.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.R;
import ixsavio.gps.gps_Xron;

public class frag_Dialog_Xron_Sel extends DialogFragment implements View.OnClickListener {
    TextView tv_Date_Beg, tv_Time_Beg, tv_Date_End, tv_Time_End;
    Spinner  sp_Type;
    ArrayAdapter<String>  a_type;
    SimpleDateFormat df_Data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    SimpleDateFormat df_Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        ViewGroup vg = new LinearLayout(getActivity());
        View dialog_View = li.inflate(R.layout.dialog_xron_sel, vg, false);
        tv_Date_Beg = (TextView) dialog_View.findViewById(R.id.tv_Date_Beg);
        tv_Date_Beg.setOnClickListener(this);
        tv_Time_Beg = (TextView) dialog_View.findViewById(R.id.tv_Time_Beg);
        tv_Time_Beg.setOnClickListener(this);
        tv_Date_End = (TextView) dialog_View.findViewById(R.id.tv_Date_End);
        tv_Date_End.setOnClickListener(this);
        tv_Time_End = (TextView) dialog_View.findViewById(R.id.tv_Time_End);
        tv_Time_End.setOnClickListener(this);

        // Only a positive t_beg or t_end is taken from the activity; zero or a negative value is
        // replaced by the current time.
        if(((gps_Xron) getActivity()).t_beg > 0){
            time_beg = ((gps_Xron) getActivity()).t_beg;
        } else {
            time_beg = Calendar.getInstance().getTimeInMillis();
        }
        if(((gps_Xron) getActivity()).t_end > 0){
            time_end = ((gps_Xron) getActivity()).t_end;
        } else {
            time_end = Calendar.getInstance().getTimeInMillis();
        }
        set_Date_Time();
        // Message what 0 replaces time_beg and what 1 replaces time_end. An obj that is not a Long
        // leaves the time unchanged, but the text is still refreshed.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // A message arriving after this dialog is gone is ignored, so set_Date_Time never
                // touches views without a dialog.
                if (getDialog() == null) return false;
                switch(msg.what){
                    case(0):{
                        if(msg.obj instanceof Long) time_beg = (Long) msg.obj;
                        break;
                    }
                    case(1):{
                        if(msg.obj instanceof Long) time_end = (Long) msg.obj;
                        break;
                    }
                }
                set_Date_Time();
                return false;
            }
        });
        // The dialog is not cancelable, so back or an outside touch does not close it; only Save
        // or Cancel does.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Manual_Sel)
                .setView(dialog_View)
                .setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            // The later time goes to t_start and the earlier to t_finish, whatever
                            // order they were picked in; begin 5000 and end 2000 give t_start 5000
                            // and t_finish 2000.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((gps_Xron) getActivity()).t_start  = Math.max(time_beg, time_end);
                                ((gps_Xron) getActivity()).t_finish = Math.min(time_beg, time_end);
                                ((gps_Xron) getActivity()).put_Data_to_Adapter();
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }

    /**
     * Each onCreateDialog replaces this static field, so it holds the handler of the most recently
     * created dialog.
     */
    public static  Handler handler;
    long    time_beg, time_end;
    @Override
    public void     onClick(View view) {
        // Both views of a pair open the same picker; the static init gets the current time and
        // code 3 for begin or 4 for end, and it must run before the new instance is shown.
        switch(view.getId()){
            case R.id.tv_Date_Beg:
            case R.id.tv_Time_Beg: {
                frag_Dialog_Date_Time.init(time_beg, 3);
                break;
            }
            case R.id.tv_Date_End:
            case R.id.tv_Time_End: {
                frag_Dialog_Date_Time.init(time_end, 4);
                break;
            }
        }
        frag_Dialog_Date_Time      frag_Dialog_Date_Time = new frag_Dialog_Date_Time();
        frag_Dialog_Date_Time.show(getFragmentManager(), "frag_Dialog_Date_Time");
    }

    /**
     * Each time is shown in the default zone as HH:mm:ss, followed in brackets by the same instant
     * shifted back by the raw offset. At +3 h, 15:00:00 reads 15:00:00(12:00:00). The raw offset
     * ignores daylight saving, so in summer the bracket is not UTC.
     */
    private void    set_Date_Time(){
        tv_Date_Beg.setText(df_Data.format(time_beg));
        tv_Time_Beg.setText( df_Time.format(time_beg).concat("(")
                .concat(df_Time.format(time_beg - TimeZone.getDefault().getRawOffset())).concat(")"));
        tv_Date_End.setText(df_Data.format(time_end));
        tv_Time_End.setText( df_Time.format(time_end).concat("(")
                .concat(df_Time.format(time_end - TimeZone.getDefault().getRawOffset())).concat(")"));
    }
}
