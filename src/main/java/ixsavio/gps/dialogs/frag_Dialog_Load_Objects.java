/*
 * Shows a non-cancelable progress dialog while a load_Objects loader runs, then applies the result
 * when the work reports completion. init must store the request bundle in the static bun before
 * the dialog is created, because onCreateDialog passes that bundle to the loader and installs the
 * static handler. Messages posted to handler either update the progress views through setProgress
 * or, when they carry "end", go to loadFinished. loadFinished shows the outcome, refreshes the
 * calling activity's data and closes the dialog. On re-creation, the saved progress and a "start"
 * flag keep the running loader attached instead of starting a new one.
 */
package ixsavio.gps.dialogs;

import static ixsavio.gps.gps_Map.bo_dbs;
import static ixsavio.gps.gps_Map.nav_dbs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import ixsavio.pog.Pog;
import ixsavio.ras.VstSun;

public class frag_Dialog_Load_Objects extends DialogFragment
							implements LoaderManager.LoaderCallbacks<String>{

	/**
	 * Static and public so progress and completion messages can be posted from outside the
	 * fragment; each onCreateDialog replaces it with a handler bound to the new views.
	 */
	public static Handler handler;	

	/**
	 * Request flags shared across instances: "import", "export", "nav" and "start" are read here,
	 * and the same bundle is the loader's argument.
	 */
	static Bundle		bun;
	/**
	 * Message prefix kept between updates, so type 1 updates can reuse the text set by the last
	 * type 0 update.
	 */
	String		st_msg;
	
	TextView 	tv_msg,		
				tv_pb_1_1,
				tv_pb_1_2;	
	ProgressBar pb_1;

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v_dialog_search_manag_parm = getActivity()
			.getLayoutInflater().inflate(R.layout.dialog_load_objects, 
				new LinearLayout(getActivity()), false);
		
		tv_msg		= (TextView) v_dialog_search_manag_parm.findViewById(R.id.tv_msg);
		tv_pb_1_1	= (TextView) v_dialog_search_manag_parm.findViewById(R.id.tv_pb_1_1);
		tv_pb_1_2	= (TextView) v_dialog_search_manag_parm.findViewById(R.id.tv_pb_1_2);
		pb_1		= (ProgressBar) v_dialog_search_manag_parm.findViewById(R.id.pb_1);		
		
		// On re-creation the saved state is merged into bun, so the flag "start" set in
		// onSaveInstanceState is seen below.
		if(savedInstanceState != null) {
			setProgress(savedInstanceState);
			
			if (bun == null) bun = new Bundle();
			bun.putAll(savedInstanceState);
		}

	    handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages that arrive after the dialog is gone are dropped, so no view is
				// touched.
				if (getDialog() == null)	return false;
				
		        if (msg.getData().getBoolean("end", false)) {
					loadFinished(msg.getData().getString("end_data", "ok"));
		        } else setProgress(msg.getData());
		        
		        return false;
			}
	    });
	    
		// A restored instance only reconnects to loader 0; a fresh one calls forceLoad to start
		// the work.
		if(bun.getBoolean("start", false)) getLoaderManager().initLoader(0, bun, this);
		else 
			getLoaderManager().initLoader(0, bun, this).forceLoad();
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.GPS_Load_Dialog_Title)
			.setView(v_dialog_search_manag_parm)
			.setCancelable(false)
			.create();
	}
	
	// вызывается, когда фрагмент пересоздается автоматически. Например, при перевороте экрана или попадании фрагмента в фоновый режим 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Type 0 makes the restore path in setProgress rebuild the bar, percentage and counter,
		// not only the message.
		outState.putInt("type", 0);
		outState.putBoolean("start", true);
		
		outState.putString("msg", tv_msg.getText().toString());
		
		outState.putInt("cur_1", pb_1.getProgress());
		outState.putInt("tot_1", pb_1.getMax());
	}

	@Override
	public Loader<String> onCreateLoader(int arg0, Bundle arg1) {
		return new load_Objects(getActivity(), arg1);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String msg) {
		// The result string is not used here; completion is handled through the "end" message
		// instead.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {}
	
	void loadFinished(String msg) {
		// The loader may already have been destroyed in onLoadFinished, so it is destroyed here
		// only if it is still present.
		if (getLoaderManager().getLoader(0) != null)
			getLoaderManager().destroyLoader(0);
		
		// Any message containing the localized error word is shown in red, anything else in green.
		if (msg.contains(getString(R.string.st_Error))) 
			myToast.make_Red(getActivity(), msg, Toast.LENGTH_LONG).show();
		else myToast.make_Green(getActivity(), msg, Toast.LENGTH_LONG).show();
		
		if (bun.getBoolean("import", false) || bun.getBoolean("export", false)) {}
		else {
			if ( getActivity().getClass().equals(gps_Map.class)) {
				if (bun.getBoolean("nav", false)) {
					if (nav_dbs == null) {
						
					} else {
						// bo_dbs is true for databases that are absent from the "nav_DB"
						// preference. The set is then rebuilt from the entries that are false, so
						// only disabled paths that still exist stay disabled.
						bo_dbs = new boolean[nav_dbs.size()];
						ArrayList<String> arl_disabled_db = new ArrayList(IxsaVio.Options.getStringSet("nav_DB", new HashSet<String>()));
						
						// сделаем инверсию
						for (int i = 0; i < bo_dbs.length; i++) 
							bo_dbs[i] = !arl_disabled_db.contains(nav_dbs.get(i).getPath());
						
						// Paths whose flag is false are collected into the new disabled set.
						Set<String> SS = new HashSet<String>();
						for (int i = 0; i < bo_dbs.length; i++) {
							if (bo_dbs[i]) {}
							else SS.add(nav_dbs.get(i).getPath());
						}
						
						IxsaVio.Options.edit().putStringSet("nav_DB", SS).apply();

						((gps_Map) getActivity()).mapView.invalidate();
					}
					
				}
			}
			
			if (nav_dbs == null) myToast.make_Red(getActivity(), R.string.GPS_Null_List_DB, Toast.LENGTH_LONG).show();
			
    		if(getActivity().getClass().equals(Pog.class)) {
    			((Pog) getActivity()).setAdapter();
    		}
    		
    		if(getActivity().getClass().equals(VstSun.class)) {
    			((VstSun) getActivity()).setAdapter();
    		}
		}
		
		// After an import, every open navigation database is closed and the list is dropped.
		if (bun.getBoolean("import", false)) {
			if (nav_dbs != null) {
				for(SQLiteDatabase db: nav_dbs) if (db != null) db.close();
			}
			nav_dbs = null;
		}
		
		if(getDialog() != null) getDialog().cancel();		
	}
	
	public static void init(Bundle bun) {
		frag_Dialog_Load_Objects.bun = new Bundle();
		frag_Dialog_Load_Objects.bun.putAll(bun);
	}
	
	void setProgress(Bundle bu) {
		// A missing "type" counts as 1, which only refreshes the message counter.
		switch (bu.getInt("type", 1)) {
		case 0:
			// The trailing space separates the message from the cur_2 counter appended below.
			st_msg = bu.getString("msg", "") + " ";
			
			pb_1.setIndeterminate(false);
			
			pb_1.setMax(bu.getInt("tot_1"));
			pb_1.setProgress(bu.getInt("cur_1"));
		
			// Example: cur_1 3 and tot_1 8 give 3/8*100 = 37.5, rounded to "38%"; a max of 0 shows
			// "100%" rather than dividing by zero.
			if (pb_1.getMax() > 0) tv_pb_1_1.setText(String.valueOf(
				Math.round((double)pb_1.getProgress()
				/(double)pb_1.getMax()*100)
				).concat("%"));
			else tv_pb_1_1.setText("100%");
		
			tv_pb_1_2.setText(String.format(Locale.ROOT, "%1d/%2d", pb_1.getProgress(), pb_1.getMax()));
			tv_msg.setText(String.format(Locale.ROOT, "%1s%2d",  st_msg, bu.getInt("cur_2")));
			
			break;
			
		case 1:
			tv_msg.setText(String.format(Locale.ROOT, "%1s%2d",  st_msg, bu.getInt("cur_2")));

			break;
		}
	}

}
