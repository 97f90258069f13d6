/*
 * Shows a non-cancelable progress dialog that runs one of eleven background String loaders, picked
 * by the "id" entry of the static bun Bundle, and then updates the host activity for that job.
 * init must fill bun before the dialog is first created. Progress and completion arrive as
 * messages on the static handler. Ordinary messages update the text through setProgress. A message
 * with "end" set runs loadFinished, which reports the result, does the follow-up for that id and
 * closes the dialog. On recreation, the saved state restores bun and the shown progress, and the
 * loader is reattached rather than started again.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.R;
import ixsavio.base.concat_DB;
import ixsavio.base.concat_TRK;
import ixsavio.base.create_Table;
import ixsavio.base.load_Cache_Map;
import ixsavio.base.load_OurAP;
import ixsavio.base.load_OwnDB;
import ixsavio.base.load_aopaDB;
import ixsavio.base.myToast;
import ixsavio.gps.delete_Cache;
import ixsavio.gps.dialogs.frag_Dialog_Route_Hbez;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.load_H_rel;
import ixsavio.gps.load_Prof_Route;
import ixsavio.gps.load_Prof_Trk;
import ixsavio.pog.Sput;

public class frag_Dialog_Load_DB extends DialogFragment implements LoaderManager.LoaderCallbacks<String>{

    /**
     * Shared job parameters: "id" picks the loader, and "beep" and "show_Calc" steer loadFinished.
     * onCreateDialog reads it at once, so it must already be set by init or by restored state.
     */
    static Bundle bun;
    /**
     * Replaced by each onCreateDialog call, so messages posted through it reach the newest dialog
     * instance.
     */
    public static Handler handler;
    TextView tv_msg;
    /**
     * Last counters shown as "cur_1/cur_2"; saved with the instance state.
     */
    int cur_1, cur_2;
    /**
     * Text prefix put before the counters; a type 0 update sets it and adds a trailing space.
     */
    String st_msg="";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_load_own_db,new LinearLayout(getActivity()),false);
        tv_msg=(TextView) view.findViewById(R.id.tv_Own);
        // *** Если пересоздание, установить прогресс согласно данным из savedInstanceState
        if (savedInstanceState!=null){
            // Runs after tv_msg is bound; the saved bundle has type 0, so the message and both
            // counters come back.
            setProgress(savedInstanceState);
            // Rebuilds the static bun from the saved state, which holds all of bun's old keys plus
            // "start" set to true.
            bun=new Bundle();
            bun.putAll(savedInstanceState);
        }
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Если диалога уже нет, не обрабатывать сообщения
                if (getDialog()==null) return false;
                // A completion message carries the loader's result in "end_data"; if that key is
                // missing, "ok" is used and the job counts as a success.
                if (msg.getData().getBoolean("end",false))
                    loadFinished(msg.getData().getString("end_data","ok"));
                else
                    setProgress(msg.getData());
                return false;
            }});
        // "start" is true only in saved state: initLoader then reattaches to the running loader
        // without restarting it. On the first show the key is absent, so forceLoad starts the
        // work.
        if (bun.getBoolean("start",false)) {
            getLoaderManager().initLoader(bun.getInt("id"), bun, this);
        }
        else {
            getLoaderManager().initLoader(bun.getInt("id"), bun, this).forceLoad();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Load_Dialog_Title)
                .setView(view)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel destroys the loader if it still exists; because the dialog is not
                        // cancelable, only this button or loadFinished closes it.
                        if(getLoaderManager().getLoader(bun.getInt("id"))!=null)
                            getLoaderManager().destroyLoader(bun.getInt("id"));
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    // *** Сохранение данных для восстановления после пересоздания активити
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps every job parameter, then adds type 0 with the message and counters so setProgress
        // can rebuild the text after recreation.
        outState.putAll(bun);
        outState.putBoolean("start",!false);
        outState.putInt("type",0);
        outState.putString("msg", st_msg+" ");
        outState.putInt("cur_1",cur_1);
        outState.putInt("cur_2",cur_2);
    }

    @Nullable
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The id comes from bun's "id"; ids outside 0..10 get no loader.
        switch (id){
            case 0:
                return new load_OwnDB(getActivity(),args);
            case 1:
                return new load_OurAP(getActivity(),args);
            case 2:
                return new concat_DB(getActivity(),args);
            case 3:
                return new load_aopaDB(getActivity(),args);
            case 4:
                return new load_Cache_Map(getActivity(),args);
            case 5:
                return new delete_Cache(getActivity());
            case 6:
                return new load_H_rel(getActivity(), args);
            case 7:
                return new load_Prof_Route(getActivity(), args);
            case 8:
                return new load_Prof_Trk(getActivity());
            case 9:
                return new concat_TRK(getActivity(), args);
            case 10:
                return new create_Table(getActivity(), args);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Only frees the loader; the result is handled in loadFinished when an "end" message
        // reaches the handler.
        getLoaderManager().destroyLoader(bun.getInt("id",0));
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Copies the caller's entries into a fresh Bundle, so later puts on bun_in do not change the
     * job.
     */
    public static void init(Bundle bun_in){
        bun=new Bundle();
        bun.putAll(bun_in);
    }

    void loadFinished(String data){
        if(getLoaderManager().getLoader(bun.getInt("id"))!=null)
            getLoaderManager().destroyLoader(bun.getInt("id"));
        // A result starting with "ok" gives a green toast; anything else is shown in red as the
        // error text.
        if(data.startsWith("ok"))
            myToast.make_Green(getActivity(),getString(R.string.st_Ok),Toast.LENGTH_LONG).show();
        else
            myToast.make_Red(getActivity(),data,Toast.LENGTH_LONG).show();
        // Ids 0 to 3 replace navigation databases: the old handles in gps_Map.nav_dbs are closed
        // and cleared, and they are reloaded only when the host is gps_Map.
        switch (bun.getInt("id",0)){
            case 0:
            case 1:
            case 2:
            case 3:
                if(bun.getBoolean("beep",false)){
                    try {
                        // Any failure to play the notification sound is ignored, so the rest of
                        // the follow-up still runs.
                        RingtoneManager.getRingtone(getActivity(),RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
                    } catch (Exception e) {
                    }
                }
                // *** Закрыть открытые DB для Nav
                if (gps_Map.nav_dbs!=null){
                    for (SQLiteDatabase nav_db:gps_Map.nav_dbs)
                        if (nav_db!=null) nav_db.close();
                }
                // Cleared even when the host is not gps_Map, so no closed handle stays in use.
                gps_Map.nav_dbs=null;
                // *** Если активити - gps_Map, загрузить DB для Nav заново
                if (getActivity().getClass().equals(gps_Map.class))
                    ((gps_Map)getActivity()).load_nav_dbs();
                break;
            // Id 5 expects a gps_Map host and reloads the current map by name.
            case 5:
                ((gps_Map)getActivity()).LoadMap(gps_Map.nameMap);
                break;
            // Id 6 expects a gps_Route host; when "show_Calc" is set, it also opens
            // frag_Dialog_Route_Hbez.
            case 6:
                ((gps_Route)getActivity()).put_PPM_to_Data();
                if (bun.getBoolean("show_Calc",false)){
                    frag_Dialog_Route_Hbez.init(true);
                    new frag_Dialog_Route_Hbez().show(getFragmentManager(),"frag_Dialog_Route_Hbez");
                }
                break;
            case 7:
            case 8:
                // For ids 7 and 8, a result ending in ".png" is a file path after a two-character
                // prefix. For example, "ok/sd/p.png" opens Sput offline on "/sd/p.png" with the
                // title "p.png".
                if (data.endsWith(".png")){
                    String fName=data.substring(2);
                    Intent i=new Intent(getActivity(),Sput.class);
                    i.putExtra("fName",fName);
                    i.putExtra("URL","");
                    i.putExtra("Start","");
                    i.putExtra("End","");
                    i.putExtra("Begin","");
                    i.putExtra("offLine",true);
                    i.putExtra("Title",fName.substring(fName.lastIndexOf(File.separator)+1));
                    startActivity(i);
                }
                break;
        }
        // *** Закрыть окно с прогрессом
        getDialog().cancel();
    }

    /**
     * A missing "type" counts as 1; other values change nothing. Type 0 replaces the prefix and
     * shows it alone. Type 1 keeps the prefix and appends the counters: after msg "Load", cur_1=4
     * and cur_2=10 show "Load 4/10".
     */
    void setProgress(Bundle bun){
        int type=bun.getInt("type",1);
        switch (type){
            case 0:
                st_msg=bun.getString("msg","")+" ";
                cur_1=bun.getInt("cur_1");
                cur_2=bun.getInt("cur_2");
                tv_msg.setText(st_msg);
                break;
            case 1:
                cur_1=bun.getInt("cur_1");
                cur_2=bun.getInt("cur_2");
                tv_msg.setText(st_msg.concat(cur_1 +"/"+cur_2));
                break;
        }
    }
}
