/*
 * Shows a non-cancelable progress dialog with a message and two progress bars while one of six
 * file jobs runs as a background String loader: import, image download for Sput, ASC conversion,
 * GPX export or GPX track reading. The job is picked by "id" in the static bun Bundle, which init
 * must fill before the dialog is first created. Messages on the static handler either update the
 * bars through setProgress or, when "end" is set, run loadFinished. loadFinished frees the loader,
 * may beep, does the follow-up for that id and closes the dialog. On recreation, bun and the bar
 * states come back from the saved bundle, and the running loader is reattached instead of
 * restarted.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.convert_ASC;
import ixsavio.base.load_File;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_AP_Pic;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_GPX_trk;
import ixsavio.gps.save_GPX;
import ixsavio.pog.Sput;
import ixsavio.pog.load_Image;

public class frag_Dialog_Load_Files extends DialogFragment implements LoaderManager.LoaderCallbacks<String>{

    /**
     * Shared job parameters such as "id", "beep", "close", "mode", "share" and "id_AP"; read at
     * once by onCreateDialog, so it must be set by init or by restored state first.
     */
    static Bundle bun;
    /**
     * Shown as the percentage when a bar's maximum is 0 or less, which avoids dividing by zero.
     */
    final String st_100="100%";
    TextView tv_lf_msg, tv_pb_1_1, tv_pb_1_2, tv_pb_2_1, tv_pb_2_2;
    ProgressBar pb_1, pb_2;
    /**
     * Replaced by each onCreateDialog call, so senders reach the newest dialog instance.
     */
    public static Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_load_files,new LinearLayout(getActivity()),false);
        tv_lf_msg=(TextView) view.findViewById(R.id.tv_msg);
        tv_pb_1_1=(TextView) view.findViewById(R.id.tv_pb_1_1);
        tv_pb_1_2=(TextView) view.findViewById(R.id.tv_pb_1_2);
        tv_pb_2_1=(TextView) view.findViewById(R.id.tv_pb_2_1);
        tv_pb_2_2=(TextView) view.findViewById(R.id.tv_pb_2_2);
        pb_1=(ProgressBar) view.findViewById(R.id.pb_lf_1);
        pb_2=(ProgressBar) view.findViewById(R.id.pb_lf_2);
        // *** Если пересоздание, установить прогресс согласно данным из savedInstanceState
        if (savedInstanceState!=null){
            // The views are bound just above; the saved bundle has type 0, so the message, both
            // maximums and both progress values are restored.
            setProgress(savedInstanceState);
            bun=new Bundle();
            bun.putAll(savedInstanceState);
        }
        // A message with "end" passes its "end_data" result to loadFinished, defaulting to "ok";
        // every other message is a progress update.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Если диалога уже нет, не обрабатывать сообщения
                if (getDialog()==null) return false;
                if (msg.getData().getBoolean("end",false))
                    loadFinished(msg.getData().getString("end_data","ok"));
                else
                    setProgress(msg.getData());
                return false;
            }});
        // "start" is true only in saved state: initLoader reattaches to the existing loader, while
        // on a first show forceLoad starts the job.
        if (bun.getBoolean("start",false)){
            getLoaderManager().initLoader(bun.getInt("id"),bun,this);
        }
        else {
            getLoaderManager().initLoader(bun.getInt("id"),bun,this).forceLoad();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Load_Dialog_Title)
                .setView(view)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling image loading (id 1) also finishes the host activity; every
                        // id then destroys its loader and closes the dialog.
                        if (bun.getInt("id")==1)
                            getActivity().finish();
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
        // Progress is read back from the widgets rather than from fields, and type 0 makes
        // setProgress restore both bars completely.
        outState.putAll(bun);
        outState.putBoolean("start",!false);
        outState.putInt("type",0);
        outState.putString("msg",tv_lf_msg.getText().toString());
        outState.putInt("cur_1",pb_1.getProgress());
        outState.putInt("tot_1",pb_1.getMax());
        outState.putInt("cur_2",pb_2.getProgress());
        outState.putInt("tot_2",pb_2.getMax());
    }

    @Nullable
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Ids 0 and 3 build the same loader; they differ only in the follow-up done in
        // loadFinished.
        switch (id){
            // ***  0 - Импорт файла
            case 0:
                return new load_File(getActivity(),args);
            // ***  1 - Загрузка рисунков в pog
            case 1:
                return new load_Image(getActivity(),args);
            // ***  2 - Конверт DB из ASC
            case 2:
                return new convert_ASC(getActivity(),args);
            // ***  3 - Импорт файла
            case 3:
                return new load_File(getActivity(),args);
            // ***  4 - Экспорт трека/маршрута
            case 4:
                return new save_GPX(getActivity(),args);
            // ***  5 - Чтение GPX трека
            case 5:
                return new load_GPX_trk(getActivity(),args);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Only frees the loader; results are handled when an "end" message reaches loadFinished.
        getLoaderManager().destroyLoader(bun.getInt("id",0));
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Copies the caller's entries into a new Bundle, so later changes to bun_in do not reach the
     * job.
     */
    public static void init(Bundle bun_in){
        bun=new Bundle();
        bun.putAll(bun_in);
    }

    void loadFinished(String data){
        if(getLoaderManager().getLoader(bun.getInt("id",0))!=null) {
            getLoaderManager().destroyLoader(bun.getInt("id", 0));
        }
        // Unlike the database dialog, the sound is tried for every id, and a failure to play it is
        // ignored.
        if(bun.getBoolean("beep",false)){
            try {
                RingtoneManager.getRingtone(getActivity(),RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
            } catch (Exception e) {
            }
        }
        switch (bun.getInt("id")){
            case 0:
                // Ids 0 and 2 treat any result containing "ok" as success; "close" defaults to
                // true, so the host activity finishes unless the caller set it to false. On
                // failure, id 0 shows the returned text, while id 2 shows a generic error.
                if (data.contains("ok")) {
                    myToast.make_Green(getActivity(), getString(R.string.st_Ok), Toast.LENGTH_LONG).show();
                    if (bun.getBoolean("close", true)) getActivity().finish();
                }
                else
                    myToast.make_Red(getActivity(), data,Toast.LENGTH_LONG).show();
                break;
            case 1:
                try {
                    // A result such as "error /p/a.jpg" names an earlier saved copy after the
                    // five-letter prefix; if it decodes, a red toast says the last copy is shown.
                    // If it does not decode, Sput.bmp is left null with no message.
                    if (data.startsWith("error")){
                        Sput.bmp=BitmapFactory.decodeFile((data.substring(5)).trim());
                        if (Sput.bmp!=null)
                            myToast.make_Red(getActivity(), R.string.st_Pog_Load_Last_Copy,Toast.LENGTH_LONG).show();
                    }
                    else
                        Sput.bmp=BitmapFactory.decodeFile(data);
                    // *** Если активити - Sput, обновить информацию на экране
                    if(getActivity().getClass().equals(Sput.class))
                        ((Sput)getActivity()).initImageSV();
                } catch (Throwable e) {
                    // The Throwable catch also covers errors raised while decoding the bitmap; the
                    // host is then finished.
                    myToast.make_Red(getActivity(), R.string.st_Pog_No_Internet_Error,Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
                break;
            case 2:
                if (data.contains("ok")) {
                    myToast.make_Green(getActivity(), getString(R.string.st_Ok), Toast.LENGTH_LONG).show();
                    if (bun.getBoolean("close", true)) getActivity().finish();
                }
                else
                    myToast.make_Red(getActivity(), getString(R.string.st_Error),Toast.LENGTH_LONG).show();
                break;
            // Id 3 expects a gps_Map host whose f_d_AP_Pic dialog is open. On success that dialog
            // is closed and, when "id_AP" is non-empty, a new one is created for the same id and
            // shown.
            case 3:
                if (data.contains("ok")) {
                    myToast.make_Green(getActivity(), getString(R.string.st_Ok), Toast.LENGTH_LONG).show();
                    // *** Закрываем текущий диалог
                    ((gps_Map)getActivity()).f_d_AP_Pic.getDialog().cancel();
                    // *** Открываем диалог заново
                    if (bun.getString("id_AP","").length()>0) {
                        frag_Dialog_AP_Pic.init(bun.getString("id_AP",""));
                        ((gps_Map)getActivity()).f_d_AP_Pic=new frag_Dialog_AP_Pic();
                        ((gps_Map)getActivity()).f_d_AP_Pic.show(getFragmentManager(),"frag_Dialog_AP_Pic");
                    }
                }
                else
                    myToast.make_Red(getActivity(), data,Toast.LENGTH_LONG).show();
                break;
            // Id 4 strips a leading "ok" and shows the rest. Mode 2 from gps_Map calls
            // stop_TRK(false). Mode below 1 with "share" set closes the progress dialog and offers
            // the active route file to other apps.
            case 4:
                // *** Вывод результатов
                if (data.startsWith("ok"))
                    myToast.make_Green(getActivity(),data.substring(2),Toast.LENGTH_LONG).show();
                else
                    myToast.make_Red(getActivity(),data,Toast.LENGTH_LONG).show();
                // *** Если вызов из gps_Map и это запись трека, то его надо остановить
                if (getActivity().getClass().equals(gps_Map.class) && (bun.getInt("mode",0)==2))
                    ((gps_Map)getActivity()).stop_TRK(false);
                // *** По окончанию записи маршрута, если надо, вывести диалог Share
                if ((bun.getInt("mode",0)<1)&&(bun.getBoolean("share",false))){
                    // *** Закрыть окно диалога прогресса
                    getDialog().cancel();
                    // *** Вывод диалога "Поделиться"
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, new File(gps_Map.routes.get(gps_Map.N_rou_Active).name).getName());
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" +gps_Map.routes.get(gps_Map.N_rou_Active).name));
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.st_Share)));
                }
                break;
            // Id 5 expects a gps_Map host; on failure gps_Map.trk_view is cleared, so the option
            // check below does not fire for it.
            case 5:
                // *** Вывод результатов в gps_Map
                if (data.startsWith("ok"))
                    myToast.make_Green(getActivity(),data.substring(2),Toast.LENGTH_LONG).show();
                else{
                    // Cleared before the red toast, so a failed read leaves no track for the map
                    // to draw.
                    gps_Map.trk_view=null;
                    myToast.make_Red(getActivity(),data,Toast.LENGTH_LONG).show();
                }
                // *** Если трек загружен, то перейти на него
                if ((gps_Map.trk_view!=null)&&(IxsaVio.Options.getBoolean("track_Open_Move",false))){
                    ((gps_Map)getActivity()).exe_Command(85);
                }
                // *** Перерисовать карту
                ((gps_Map)getActivity()).mapView.invalidate();
                // When a track is loaded and "track_Open_Move" is on, gps_Map's command 85 runs;
                // the map view is then redrawn in either case.
                break;
        }
        // *** Закрыть окно с прогрессом
        getDialog().cancel();
    }

    /**
     * A missing "type" counts as 1. Type 0 sets the message and both bars from "tot_x"/"cur_x".
     * Type 1 updates only bar 1's progress against its earlier maximum. With cur_1=3 and tot_1=8,
     * 3/8*100 is 37.5, which rounds to 38, so the labels read "38%" and "3/8".
     */
    void setProgress(Bundle bun){
        int type=bun.getInt("type",1);
        switch (type){
            case 0:
                tv_lf_msg.setText(bun.getString("msg",""));
                // Turns indeterminate mode off so the maximum and progress values just set are
                // what the bars show.
                pb_1.setIndeterminate(false);
                pb_2.setIndeterminate(false);
                pb_1.setMax(bun.getInt("tot_1"));
                pb_1.setProgress(bun.getInt("cur_1"));
                if (pb_1.getMax()>0)
                    tv_pb_1_1.setText(String.valueOf(Math.round(pb_1.getProgress()/(double)pb_1.getMax()*100)).concat("%"));
                else
                    tv_pb_1_1.setText(st_100);
                tv_pb_1_2.setText(String.valueOf(pb_1.getProgress()).concat("/"+pb_1.getMax()));
                // Bar 2 changes only on type 0 updates, so its labels stay as they are during type
                // 1 updates.
                pb_2.setMax(bun.getInt("tot_2"));
                pb_2.setProgress(bun.getInt("cur_2"));
                if (pb_2.getMax()>0)
                    tv_pb_2_1.setText(String.valueOf(Math.round(pb_2.getProgress()/(double)pb_2.getMax()*100)).concat("%"));
                else
                    tv_pb_2_1.setText(st_100);
                tv_pb_2_2.setText(String.valueOf(pb_2.getProgress()).concat("/"+pb_2.getMax()));
                break;
            case 1:
                pb_1.setProgress(bun.getInt("cur_1"));
                if (pb_1.getMax()>0)
                    tv_pb_1_1.setText(String.valueOf(Math.round(pb_1.getProgress()/(double)pb_1.getMax()*100)).concat("%"));
                else
                    tv_pb_1_1.setText(st_100);
                tv_pb_1_2.setText(String.valueOf(pb_1.getProgress()).concat("/"+pb_1.getMax()));
                break;
        }
    }
}
