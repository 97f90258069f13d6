/*
 * Shows a two-tab satellite dialog: one tab lists the satellites in view with their signal
 * strength, and the other shows a rolling log of NMEA sentences. Callers push data in through
 * put_Data_To_Adapter and put_NMEA_To_Adapter. Those methods only store the data and send a
 * message to the handler. The handler then rebuilds the list rows or replaces the log text on the
 * thread that built the dialog. Both methods do nothing visible until onCreateDialog has created
 * the handler.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.SPUTNIK;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Sputnik extends DialogFragment {

    /**
     * Row maps for the SimpleAdapter; each map uses the keys N, Flag, iD, Power, H and Az that the
     * adapter binds to views.
     */
    ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
    /**
     * Latest satellite list, replaced by reference on each put_Data_To_Adapter call and read only
     * when message 0 is handled.
     */
    ArrayList<SPUTNIK> sps = new ArrayList<SPUTNIK>();
    /**
     * Rolling buffer of NMEA sentences, capped at 60 by put_NMEA_To_Adapter.
     */
    ArrayList<String> al_NMEA = new ArrayList<>();
    ListView lv;
    SimpleAdapter sa;
    Handler handler;

    TabHost tabHost;
    TextView tv_Log;

    /**
     * Reused to join the buffered sentences so each update doesn't allocate a new builder.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * When false, log messages are dropped by the handler, but put_NMEA_To_Adapter still keeps
     * filling the buffer, so resuming shows the latest 60 lines at once.
     */
    boolean run_log;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The TabHost is passed only so the layout root gets its layout params; with false it
        // isn't attached, and the view is handed to the AlertDialog below.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sputnik, new TabHost(getActivity()), false);

        Rect rectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Forces the dialog to most of the screen height, e.g. a 1800 px visible frame gives a
        // minimum of 1620 px.
        view.setMinimumHeight((int) (rectangle.height() * 0.9f));
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
        tabSpec.setIndicator(getString(R.string.st_Sput));
        tabSpec.setContent(R.id.tab_Sputnik);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tab2");
        tabSpec.setIndicator("NMEA");
        tabSpec.setContent(R.id.tab_NMEA_Log);
        tabHost.addTab(tabSpec);

        lv = (ListView) view.findViewById(R.id.lv);
        sa = new SimpleAdapter(getActivity(), al, R.layout.item_sputnik,
                new String[]{"N", "Flag", "iD", "Power", "H", "Az"},
                new int[]{R.id.tv_N, R.id.iv_Flag, R.id.tv_iD, R.id.tv_Power, R.id.tv_H, R.id.tv_Az});
        // Custom binding for the flag image, the signal bar and the zero-padded ID; returning
        // false for other views lets SimpleAdapter bind them as plain text.
        sa.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object o, String s) {

                switch (view.getId()){
                    case R.id.iv_Flag:
                        ((ImageView)view).setImageResource((int)o);
                        break;
                    case R.id.tv_Power:
                        // Positive power: satellite used in fix (green), negative: not used (blue)
                        int i = (int)o;
                        ((TextView)view).setText(String.valueOf(Math.abs(i)));
                        ClipDrawable drawable;

                        if (i>0) {
                            drawable = (ClipDrawable) getActivity().getResources().getDrawable(R.drawable.progress_green);
                            if (i>60) drawable.setLevel(10000);
                            // The level runs from 0 to 10000, so each unit of power is 165; a
                            // power of 40 fills 6600, about two thirds of the bar.
                            drawable.setLevel(i*165);
                        }
                        else {
                            drawable = (ClipDrawable) getActivity().getResources().getDrawable(R.drawable.progress_blue);
                            if (i<-60) drawable.setLevel(10000);
                            drawable.setLevel(i*-165);
                        }
                        view.setBackground(drawable);

                        break;
                    case R.id.tv_iD:
                        int iD = (int)o;
                        ((TextView)view).setText((iD<10?"0":"").concat((iD<100?"0":"")).concat(String.valueOf(iD)));
                        break;
                    default: return false;
                }

                return true;
            }
        });
        lv.setAdapter(sa);

        tv_Log = (TextView) view.findViewById(R.id.tv_Log);
        Button bt = (Button) view.findViewById(R.id.bt_Save);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saves exactly what the log view shows, so a paused log saves the frozen
                    // text, not the newest sentences.
                    Files.writeFile(IxsaVio.pathIxsaVio + "nmea_log.log", tv_Log.getText().toString());
                    myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {  myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();  }
            }
        });
        bt = (Button) view.findViewById(R.id.bt_Start);
        run_log = true; bt.setText(R.string.st_Pause);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button)v;
                // The toggle state is read back from the button label: if it shows the start text,
                // logging resumes; otherwise it pauses.
                boolean cBL = b.getText().toString().contains(getString(R.string.st_btn_Sek_Start));
                if (cBL) {
                    run_log = true;
                    b.setText(R.string.st_Pause);
                } else {
                    run_log = false;
                    b.setText(getString(R.string.st_btn_Sek_Start));
                }
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Messages that arrive before the dialog exists or after it is gone are ignored.
                if (getDialog() == null) return false;
                switch (message.what){
                    case 0:
                        al.clear();
                            if (sps==null) return false;
                            for (int i = 0; i < sps.size(); i++) {
                                Map<String, Object> m = new HashMap<String, Object>();
                                // One-based row number padded to two digits, e.g. index 0 gives
                                // "01." and index 9 gives "10.".
                                m.put("N", (i<9 ? "0" : "").concat(String.valueOf(i+1)).concat("."));
                                m.put("Flag", sps.get(i).get_Flag());
                                m.put("iD", sps.get(i).get_iD());
                                // The sign encodes whether the satellite is used in the fix, which
                                // the view binder turns into the bar colour.
                                m.put("Power", Math.round((sps.get(i).get_Use()?1:-1) * sps.get(i).get_Power()));
                                int az = sps.get(i).get_Az();
                                // Azimuth padded to three digits with a degree sign, e.g. 45 gives
                                // "045°".
                                m.put("Az", ((az<100?"0":"")+(az<10?"0":"")+ String.valueOf(az))+ "\u00B0");
                                int h = sps.get(i).get_H();
                                m.put("H", ((h<100?"0":"")+(h<10?"0":"")+ String.valueOf(h))+ "\u00B0");
                                al.add(m);
                            }
                            sa.notifyDataSetChanged();
                        break;
                    case 1:
                        if (run_log) tv_Log.setText(String.valueOf(message.obj));
                        break;
                }
               return false;
            }
        });

        String sType = getString(R.string.st_Inner_GPS);
        // The title names an external source only when that receiver exists and is working; the
        // stored type then picks the label, and unknown values fall back to the inner GPS label.
        if  (((gps_Map)getActivity()).ext_GPS != null && ((gps_Map)getActivity()).ext_GPS.work ) {
            int i = IxsaVio.Options.getInt("type_GPS", 0);
            switch (i){
                default:
                case 0:
                    break;
                case 1:
                    sType = getString(R.string.st_blue_GPS);
                    break;
                case 2:
                    sType = getString(R.string.st_USB_GPS);
                    break;
                case 3:
                    sType = getString(R.string.st_UDP_GPS);
                    break;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.st_Sput).concat(" ").concat(sType))
                .setView(view)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Can be called before the dialog is built; the list is kept, and it is drawn on the next
     * update after the handler exists.
     */
    public void put_Data_To_Adapter(ArrayList<SPUTNIK> sp){
        sps = sp;
        if (handler!=null) handler.sendEmptyMessage(0);
    }

    // Keeps the last 60 NMEA sentences and posts them to the log view
    public void put_NMEA_To_Adapter(String s){
        al_NMEA.add(s);
        while (al_NMEA.size()>60) al_NMEA.remove(0);
        sb.setLength(0);
        for (String log : al_NMEA) sb.append(log).append("\n");
        // Trimming removes the final newline added after the last sentence.
        if (handler!=null) handler.sendMessage(handler.obtainMessage(1, sb.toString().trim()));
    }

}
