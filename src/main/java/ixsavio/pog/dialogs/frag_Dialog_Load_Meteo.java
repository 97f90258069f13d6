/*
 * Shows a non-cancelable progress dialog while a weather loader runs, then routes the text it gets
 * to a result screen or to the GFS dialog. The static init must run before the dialog is shown,
 * because onCreateDialog, onResume and loadFinished all read the static bun and wp it fills. The
 * result reaches loadFinished through the static handler as a message whose data holds "end" true
 * and the text under "end_data", not through onLoadFinished. The "id" value in bun picks the
 * title, the cache file and the destination.
 */
package ixsavio.pog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Pog;
import ixsavio.pog.load_Meteo;
import ixsavio.ras.Rez;

/**
 * bun and wp are static, so they are shared by every instance and survive the fragment being
 * recreated.
 */
public class frag_Dialog_Load_Meteo extends DialogFragment implements LoaderManager.LoaderCallbacks<String> {
    static Bundle bun;
    static WP wp;
    /**
     * The handler is created in onCreateDialog on the main thread, and its callbacks run there, so
     * loadFinished can touch the UI.
     */
    public static Handler handler;
    TextView tv_msg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v =  getActivity().getLayoutInflater().inflate(R.layout.dialog_load_own_db, new LinearLayout(getActivity()), false);
        tv_msg = v.findViewById(R.id.tv_Own);
        // After recreation, the saved state already holds bun's contents plus "start" true from
        // onSaveInstanceState, so it replaces the static copy.
        if (savedInstanceState != null) {
            bun = new Bundle(savedInstanceState);
        }

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages that arrive once the dialog is gone are ignored, so the activity is not
                // started from a detached fragment.
                if (getDialog() == null) return false;
                if (msg.getData().getBoolean("end", false)) {
                    loadFinished(msg.getData().getString("end_data", ""));
                }
                return false;
            }
        });
        // initLoader reuses a loader that already has id 0. After recreation ("start" true) it
        // reconnects to the load in progress. On a first show, forceLoad starts the work.
        if (bun.getBoolean("start", false)) {
            getLoaderManager().initLoader(0, bun, this);
        } else {
            getLoaderManager().initLoader(0, bun, this).forceLoad();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(bun.getString("title", getString(R.string.GPS_Load_Dialog_Title)))
                .setView(v)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loader is always created with id 0, whatever the product.
                        if (getLoaderManager().getLoader(0) != null) {
                            getLoaderManager().destroyLoader(0);
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status text is taken from bun's "msg" each time the dialog resumes, so it still
        // shows after recreation.
        tv_msg.setText(bun.getString("msg", ""));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(bun);
        // Marks that loading has already begun, so the restored dialog does not force a second
        // load.
        outState.putBoolean("start", true);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // wp comes from the static set by init, so each loader created here uses the most recent
        // init call's waypoint.
        return new load_Meteo(getActivity(), args, wp);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // The returned data is dropped here. The loader is only torn down, and the handler message
        // drives what happens next.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    /**
     * Copies B, so later writes by loadFinished (title, GFS, begin) do not touch the caller's
     * bundle. The altitude H is stored only for a waypoint with a sign. A waypoint with neither
     * sign nor name borrows its sign from bun's "name". If that key is absent, getString gives
     * null and the last line turns it into "".
     */
    public static void init(Bundle B, WP w) {
        bun = new Bundle(B);
        wp = w;
        if (wp.Sign.length() > 0) {
            bun.putInt("H", wp.H);
        }
        if (wp.Sign.isEmpty() && wp.Name.isEmpty()) {
            wp.Sign = bun.getString("name");
        }
        if (wp.Sign == null) wp.Sign = "";
    }

    /**
     * The checks run in order and each one may overwrite "Rez". A reply containing "Sorry" gets a
     * not-found message. An empty reply gets a no-data message. Then, in most cases, a reply
     * containing "Error" is replaced by the cached copy from Weather/<prefix>-<Sign>.txt, or by a
     * no-internet message if that file can't be read.
     */
    void loadFinished(String sR) {
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);
        }
        Intent iR = new Intent(getActivity(), Rez.class);
        iR.putExtra("Rez", sR);
        if (sR.contains("Sorry")) iR.putExtra("Rez", getString(R.string.st_Pog_No_Data_Airport) + " " + wp.Sign + " " + getString(R.string.st_Pog_No_Find_AP));
        if (sR.length() <1) iR.putExtra("Rez", getString(R.string.st_Pog_No_Data_Airport) + " " + wp.Sign + " " + getString(R.string.st_Pog_AP_Find_No_Data));
        // An id outside 0 to 6 (default -1) sets no title and starts Rez with the reply as
        // adjusted above.
        switch (bun.getInt("id", -1)) {
            case 0:
                iR.putExtra("Title", "METAR - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/METAR-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
            case 1:
                iR.putExtra("Title", "TAF - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/TAF-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
            case 2:
                iR.putExtra("Title", "METAR+TAF - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/MT-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
            case 3:
                iR.putExtra("Title", getString(R.string.st_Pog_36) + " - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/M36-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
            case 4:
                // A "name" already in bun wins over the title built from the waypoint. Example:
                // sign "" and name "X" give "X"; sign "S" and name "X" give "S X".
                bun.putString("title", bun.getString("name", (!wp.Sign.isEmpty() ? wp.Sign + " " : "") + wp.Name));
                if (!sR.contains("Error")) {
                    bun.putString("GFS", sR);
                } else {
                    bun.putString("begin", getString(R.string.st_Pog_Load_Last_Copy));
                    try {
                        // The GFS cache file is keyed by bun's "name", not by the sign as the
                        // other cases are, and falls back to "default".
                        bun.putString("GFS", Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/GFS-" + bun.getString("name", "default") + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Title", "GFS - " + (!wp.Sign.isEmpty() ? wp.Sign + " " : "") + wp.Name);
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error) + "\n" + bun.getString("name", "default") + " " + getString(R.string.st_Pog_No_Find_Cache) + "\n\n");
                        // On a cache miss, control breaks out to the shared tail, which shows the
                        // error in Rez instead of opening the GFS dialog.
                        break;
                    }
                }
                frag_Dialog_GFS.init(bun, wp);
                // The classes are compared exactly, so a subclass of gps_Map or Pog will not show
                // the GFS dialog.
                if (getActivity().getClass().equals(gps_Map.class)) {
                    ((gps_Map) getActivity()).f_d_GFS = new frag_Dialog_GFS();
                    ((gps_Map) getActivity()).f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
                }
                if (getActivity().getClass().equals(Pog.class)) {
                    ((Pog) getActivity()).f_d_GFS = new frag_Dialog_GFS();
                    ((Pog) getActivity()).f_d_GFS.show(getFragmentManager(), "frag_Dialog_GFS");
                }
                // Returns without starting Rez, because the GFS dialog takes over showing the
                // data.
                this.getDialog().cancel();
                return;
            case 5:
                iR.putExtra("Title", getString(R.string.st_Pog_48) + " - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/AT48-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
            case 6:
                iR.putExtra("Title", getString(R.string.st_btn_NOTAM) + " - " + wp.Sign + " " + wp.Name);
                if (sR.contains("Error")) {
                    try {
                        iR.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy) + "\n\n" + Files.readFile(new File(IxsaVio.pathIxsaVio + "Weather/NOTAM-" + wp.Sign + ".txt")));
                    } catch (IOException e) {
                        iR.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
                    }
                }
                break;
        }
        startActivity(iR);
        this.getDialog().dismiss();
    }
}
