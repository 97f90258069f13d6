/*
 * Runs load_Meteo through the fragment's LoaderManager in two phases. The first has no "pos" in
 * the arguments and fetches a list of places for the ListView. After a tap, the second passes the
 * chosen position and the three switch states to fetch that place's weather. Results are read from
 * messages on the static handler: each message updates the status text, and one with a non-empty
 * "end" finishes the current phase. bun holds the loader arguments and is saved with the title,
 * status text and list, so a recreated dialog can show the list again or re-attach to a load still
 * running.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.load_Meteo;

public class frag_Dialog_Load_Meteo extends DialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<String>>{
	
	/**
	 * Static and replaced on every onCreateDialog. A message that arrives after the dialog is gone
	 * is dropped by the getDialog() check.
	 */
	public static Handler handler;
	ArrayAdapter<String> adapter;
	ProgressBar pb_Msg;
	String st_title;
	/**
	 * When this bundle has no "pos", the handler treats an "end" message as the end of the
	 * place-list phase.
	 */
	Bundle bun;
	TextView tv_Msg;
	ListView lv;
	Switch sw_Vet, sw_U, sw_t;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The throwaway LinearLayout only supplies layout parameters; with attach=false the view
		// is not added to it.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_route_meteo, new LinearLayout(getActivity()), false);
		pb_Msg = (ProgressBar) view.findViewById(R.id.pb_Msg);
		tv_Msg = (TextView) view.findViewById(R.id.tv_Msg);
		lv = (ListView) view.findViewById(R.id.lv);
		sw_Vet = (Switch) view.findViewById(R.id.sw_Vet);
		sw_U = (Switch) view.findViewById(R.id.sw_U);
		sw_t = (Switch) view.findViewById(R.id.sw_T);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh bundle replaces the list-phase arguments. For example, tapping the third
				// row sends pos=2 with the three switch states.
				bun = new Bundle();
				bun.putInt("pos", position);
				bun.putBoolean("Vet", sw_Vet.isChecked());
				bun.putBoolean("U",sw_U.isChecked());
				bun.putBoolean("t",sw_t.isChecked());
				st_title = getString(R.string.st_Tl_Dialog_pd_hor);
				getDialog().setTitle(st_title);
				setVisibility(0);
				// With the adapter empty, onSaveInstanceState writes no "lv". If the dialog is
				// recreated during the weather phase, it therefore takes the loader-resume branch.
				adapter.clear();
				// initLoader builds a new load_Meteo with these arguments only when no loader 0
				// exists; onLoadFinished destroys the previous one.
				startLoad();
			}
		});
		bun = new Bundle();
		st_title = getString(R.string.st_Tl_Dialog_pd_spin);
		//Если пришел Bundle... то не грузим а показываем остаток
		 if(savedInstanceState!=null &&  savedInstanceState.size()>0){
			// The restored bun also carries the saved "title", "msg" and "lv" keys alongside the
			// loader arguments.
			bun.putAll(savedInstanceState);
			tv_Msg.setText(bun.getString("msg","")); // Вытаскиваем последнее сообщение
			// "lv" is present only if the list had rows when state was saved, i.e. the place list
			// had loaded and no row had been tapped yet.
			ArrayList<String>sl = bun.getStringArrayList("lv");
			if (sl!=null){
				for (String s: sl) adapter.add(s);
				setVisibility(1);				 
			}else{
				setVisibility(0);
				// No forceLoad here: initLoader re-attaches to a loader LoaderManager kept across
				// the recreation, using the restored arguments.
				getLoaderManager().initLoader(0, bun, this);// запустим продолжение загрузки если она была не закончена
			}
			st_title = bun.getString("title");
		 }else{
			//Иначе начнем полную загрузку списка городов
			setVisibility(0);
			startLoad();
		 }
        handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(getDialog()==null)return false;
				tv_Msg.setText(msg.getData().getString("msg",""));
				//Если не дошли до окончания - продолжаем слушать
				if(msg.getData().getString("end", "").length()<1) return false;
				// pos defaults to -1, so a missing "pos" means the place list has finished.
				// Otherwise the weather phase has finished; over gps_Route the route is then
				// marked as saved and its data is refreshed before the optional save dialog.
				if(bun.getInt("pos", -1)<0){
					// Это был конец загрузки списка городов
					ArrayList<String> sl = msg.getData().getStringArrayList("data");
					// A missing or empty list is reported as a network error, and the dialog
					// closes.
					if (sl != null && sl.size()>0) {
						for (String s: sl)adapter.add(s);
						adapter.notifyDataSetChanged();
						setVisibility(1);
						st_title = getString(R.string.st_Tl_Dialog_Meteo);
						getDialog().setTitle(st_title);
					}else {
						myToast.make_Red(getActivity(), getString(R.string.st_Pog_No_Internet_Error), Toast.LENGTH_SHORT).show();
						getDialog().cancel();
						return false;
					}
				}else{
					// Этот был конец загрузки конкретной погоды
					if (getActivity().getClass().equals(gps_Route.class)){
						((gps_Route)getActivity()).need_Save = false;
						((gps_Route)getActivity()).route.set_LZP(getActivity());
						((gps_Route)getActivity()).put_PPM_to_Data();
					}
					// The save dialog is offered only when the active route already has a name.
					if (!gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()){
		                Bundle bundle = new Bundle();
		                bundle.putInt("id", 4);
		                bundle.putInt("mode", 0);
		                frag_Dialog_Load_Files.init(bundle);
		                new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
		            }
					getDialog().cancel();
				}
				return false;
			}
		});
		return new AlertDialog.Builder(getActivity())
		.setView(view)
		.setTitle(st_title)
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Destroying loader 0 stops further results for this fragment before the dialog
				// closes.
				getLoaderManager().destroyLoader(0);//Если нажали на отмену - грохнем на всякий случай лоадер
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// bun is written first so that the "title", "msg" and "lv" keys below replace any older
		// copies it carried from a restore.
		outState.putAll(bun);
		outState.putString("title", st_title);
		outState.putString("msg", tv_Msg.getText().toString());
		if (adapter.getCount()>0){
			ArrayList<String>sl = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++)sl.add(adapter.getItem(i));
			outState.putStringArrayList("lv", sl);
		}
	}
	
	void startLoad(){
		// forceLoad starts the fetch at once, unlike the plain initLoader call used on restore.
		getLoaderManager().initLoader(0, bun, this).forceLoad();
	}
	/**
	 * 1 shows the place list and switches, 0 shows the progress bar and status text; any other
	 * value changes nothing.
	 */
	void setVisibility(int visible){
		switch (visible) {
		case 1: // Если грузили список городов
			tv_Msg.setVisibility(View.GONE);
			pb_Msg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			sw_Vet.setVisibility(View.VISIBLE);
			sw_U.setVisibility(View.VISIBLE);
			sw_t.setVisibility(View.VISIBLE);
			break;
		case 0: // Идёт загрузка
			tv_Msg.setVisibility(View.VISIBLE);
			pb_Msg.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			sw_Vet.setVisibility(View.GONE);
			sw_U.setVisibility(View.GONE);
			sw_t.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
		return new load_Meteo(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
		// The result is ignored because data arrives through the handler. Destroying the loader
		// lets the next initLoader(0, …) create a new load_Meteo with new arguments.
		this.getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<String>> loader) {}

}
