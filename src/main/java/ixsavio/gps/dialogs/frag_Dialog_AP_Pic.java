/*
 * Lists the chart files (PDF, JPG, PNG) stored in one airport's folder, opens a tapped PDF through
 * a system chooser and any other listed file in the Sput activity, and checks in the background
 * whether a chart for the airport exists online. The static init must run before the dialog is
 * built, since it fills the shared statics eng_id_ap, dir and loaderArgs that onCreateDialog, the
 * loader and the download button all read. onCreateDialog starts loader 0, whose check_PDF_File
 * sends a HEAD request and posts the outcome to the static handler. The handler calls
 * loadFinished, which drops the loader and reveals the download button only after a 200 answer.
 * Saved state restores the folder and makes the next onCreateDialog reattach to the loader instead
 * of forcing a new request.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.pog.Sput;

/**
 * Dialog bound to a String loader; the loader's returned value carries nothing, and the useful
 * outcome travels through handler instead.
 */
public class frag_Dialog_AP_Pic extends DialogFragment implements LoaderManager.LoaderCallbacks<String> {

    /**
     * Latin form of the airport code built by init from the folder name; used both in the checked
     * URL and in the name of the downloaded file.
     */
    static String eng_id_ap;

    /**
     * Shared by the loader start, the download dialog and saved state; init resets it to an empty
     * Bundle, so a fresh dialog has no "start" flag and forces a new check.
     */
    static Bundle loaderArgs;
    /**
     * Static so the background loader, which holds no reference to the fragment, can reach the
     * dialog; onCreateDialog replaces it each time the dialog is rebuilt.
     */
    static Handler handler;
    /**
     * Folder of the current airport under IxsaVio.path_AP; its name is the id exactly as passed to
     * init, before conversion.
     */
    static File dir;
    
    ListView lv;
    ArrayAdapter<String> filesAdapter;          // адаптер для списка справок
    ArrayList<String> fileNames;                // список файлов
    Button bt_Load;
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ap_pic, new LinearLayout(getActivity()), false);
        lv = v.findViewById(R.id.lv);
        
        // After the process is recreated the statics are empty, so the folder name saved under
        // "ap_dir" is fed back through init to rebuild eng_id_ap and dir.
        if (dir == null && savedInstanceState != null && savedInstanceState.getString("ap_dir") != null) {
            init(savedInstanceState.getString("ap_dir"));
        }
        put_Data_To_Adapter();
        lv.setAdapter(filesAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemClicked, int position, long id) {
                // The choice is made by extension only: a .pdf goes to an external viewer, while
                // .jpg and .png go to Sput with empty URL and range extras and offLine set to
                // true.
                if (fileNames.get(position).endsWith(".pdf")) {
                    File pdfFile = new File(dir.getPath() + File.separator + fileNames.get(position));
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent = Intent.createChooser(target, "Open PDF file");
                    startActivity(intent);
                } else {
                    Intent myintent = new Intent(getActivity(), Sput.class);
                    myintent.putExtra("fName", dir.getPath() + File.separator + fileNames.get(position));
                    myintent.putExtra("URL", "");
                    myintent.putExtra("Start", "");
                    myintent.putExtra("End", "");
                    myintent.putExtra("Begin", "");
                    myintent.putExtra("offLine", true);
                    myintent.putExtra("Title", fileNames.get(position));
                    startActivity(myintent);
                }
            }
        });
        
        bt_Load = v.findViewById(R.id.bt_Load);
        bt_Load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One URL and one target path, paired by index: the remote chart for eng_id_ap is
                // saved in this airport's folder as Jepp_ plus the code plus .pdf, so the next
                // listing shows it.
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> files = new ArrayList<>();
                urls.add("http://charts.example/Airports/" + eng_id_ap + ".pdf");
                files.add(IxsaVio.path_AP + "/" + dir.getName() + "/Jepp_" + eng_id_ap + ".pdf");

                loaderArgs = new Bundle();
                loaderArgs.putInt("id", 3);
                loaderArgs.putString("id_AP", dir.getName());
                loaderArgs.putBoolean("close", false);
                loaderArgs.putStringArrayList("urls", urls);
                loaderArgs.putStringArrayList("files", files);
                // The arguments are handed over through the static init before the download dialog
                // is created and shown.
                frag_Dialog_Load_Files.init(loaderArgs);
                DialogFragment myFragment = new frag_Dialog_Load_Files();
                myFragment.show(getFragmentManager(), "frag_Dialog_Load_Files");
            }
        });
        
        // Copying the saved state brings back the "start" flag written by onSaveInstanceState,
        // which the branch below uses to tell a rebuild from a first opening.
        if (savedInstanceState != null) {
            loaderArgs = new Bundle();
            loaderArgs.putAll(savedInstanceState);
        }
        
        //Обработчик сообщений из Loader
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages can arrive after the dialog is gone; returning early keeps loadFinished
                // from touching views of a dismissed dialog.
                if (getDialog() == null) return false;          // если диалога уже нет, то уходим

                // A message without "end" is ignored; a missing "end_data" counts as "ok".
                if (msg.getData().getBoolean("end", false) )
                    loadFinished(msg.getData().getString("end_data", "ok"));

                return false;
            }
        });
        // On a rebuild, initLoader reattaches to loader 0 without a second HEAD request; on a
        // first opening, forceLoad is what actually starts the background check.
        if(loaderArgs.getBoolean("start", false) ) {
            getLoaderManager().initLoader(0, loaderArgs, this);
        } else {
            // инициализируем 0-й лоадер, т.к. пошли впервые в диалог
            getLoaderManager().initLoader(0, loaderArgs, this).forceLoad();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(dir.getName())
                .setView(v)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the loader arguments plus start=true and the folder name, which onCreateDialog
        // reads back.
        outState.putAll(loaderArgs);
        outState.putBoolean("start", true);
        if (dir != null) outState.putString("ap_dir", dir.getName());
    }
    
    /**
     * Rebuilds fileNames from the folder's .pdf, .jpg and .png entries and wraps them in a new
     * adapter; a folder that does not exist leaves the list empty and shows a toast naming it.
     */
    public void put_Data_To_Adapter(){

        fileNames = new ArrayList<>();
        if (dir != null && dir.exists()) {
            String[] file_list = dir.list();
            for (String file_name : file_list) {
                if (file_name.endsWith(".pdf") || file_name.endsWith(".jpg") || file_name.endsWith(".png")) {    // если расширение *.pdf или *.jpg или *.png, то добавим
                    fileNames.add(file_name);
                }
            }
        } else {
            myToast.make_Red(getActivity(), getString(R.string.st_Files_for) + " " + dir.getName() + " " + getString(R.string.st_not_Found), Toast.LENGTH_SHORT).show();
        }
        // Plain String ordering, so upper-case names sort before lower-case ones.
        Collections.sort(fileNames);

        filesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fileNames){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // PDF entries and image entries get different text colours, so the two kinds can
                // be told apart in the list.
                if (fileNames.get(position).endsWith(".pdf")) {
                    ((TextView) v).setTextColor(0xFFFF4040);
                } else {
                    ((TextView) v).setTextColor(0xFF0080FF);
                }
                ((TextView) v).setTextSize(22);
                v.setPadding(5,0,0,5);

                return v;
            }
        };
        filesAdapter.notifyDataSetChanged();
    }
    
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The same HEAD checker serves every id; args are not read.
        return new check_PDF_File(getActivity());
    }
    
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // The loader's result is always "ok" and says nothing, so the loader is simply dropped;
        // the real outcome has already arrived through handler.
        getLoaderManager().destroyLoader(0);
    }
    
    @Override
    public void onLoaderReset(Loader<String> loader) {
        
    }
    
    static class check_PDF_File extends AsyncTaskLoader<String> {

        check_PDF_File(Context context) {
            super(context);
        }

        @Override
        public String loadInBackground() {
            // Stays empty unless the server answers 200; a failed connection or any other status
            // keeps it empty, which leaves the download button hidden.
            String endData = "";
            try {
                URL urlPage = new URL("http://charts.example/Airports/" + eng_id_ap + ".pdf");
                HttpURLConnection urlConnection = (HttpURLConnection) urlPage.openConnection();
                // HEAD asks only for headers, so the chart is not downloaded just to test that it
                // exists.
                urlConnection.setRequestMethod("HEAD");
                urlConnection.connect();
                if (urlConnection.getResponseCode() == 200) endData = "ok";
            } catch (IOException e) {}

            // сообщим окружению что мы завершили работу
            if (handler != null) {
                // Posting to handler makes loadFinished run on the thread that created the handler
                // in onCreateDialog, not on this background thread.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("end", true);
                b.putString("end_data", endData);
                msg.setData(b);
                handler.sendMessage(msg);
            }
            return "ok";
        }

    }

    /*****************************************************
     ********* Вспомогательные процедуры *****************
     ****************************************************/

    // Процедура загрузки показа "показать кнопку" или нет,
    // и принять решение об окончании загрузки файлов (закрыть лоадеры)
    void loadFinished(String s) {
        // Loader 0 may already be gone, because onLoadFinished also destroys it, hence the null
        // check.
        Loader<String> loader = getLoaderManager().getLoader(0);
        if (loader != null) getLoaderManager().destroyLoader(0);
        // Any non-empty result, which the loader sends only for a 200 answer, shows the download
        // button; nothing here hides it again.
        if (s.length() > 0) {bt_Load.setVisibility(View.VISIBLE); }
    }

    // Процедура init - запоминает латинский код аэродрома и папку с его справками

    public static void init(String id) {
        // Must run before the dialog is created. Each character passes through cyr_to_lat, so an
        // id made only of digits, such as 1234, stays 1234 in eng_id_ap, while dir keeps the
        // unconverted id as the folder name.
        loaderArgs = new Bundle();
        StringBuilder res = new StringBuilder();

        for (char c : id.toCharArray()) {
            res.append(cyr_to_lat(c));
        }
        eng_id_ap = res.toString();
        dir = new File(IxsaVio.path_AP + File.separator + id);
    }

    /**
     * Maps each listed capital letter to a one-letter Latin string; any other character, including
     * digits and Latin letters, comes back unchanged as a one-character string.
     */
    static String cyr_to_lat(char p){
        switch (p) {
            case '\u0410': return "A";
            case '\u0411': return "B";
            case '\u0412': return "W";
            case '\u0413': return "G";
            case '\u0414': return "D";
            case '\u0415': return "E";
            case '\u042B': return "Y";
            case '\u042C': return "X";
            case '\u0416': return "V";
            case '\u0417': return "Z";
            case '\u0418': return "I";
            case '\u0419': return "J";
            case '\u041A': return "K";
            case '\u041B': return "L";
            case '\u041C': return "M";
            case '\u041D': return "N";
            case '\u041E': return "O";
            case '\u041F': return "P";
            case '\u0420': return "R";
            case '\u0421': return "S";
            case '\u0422': return "T";
            case '\u0423': return "U";
            case '\u0424': return "F";
            case '\u0425': return "H";
            case '\u0426': return "C";
            case '\u042F': return "Q";
            default: return String.valueOf(p);
        }
    }
}
