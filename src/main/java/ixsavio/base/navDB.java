/*
 * Hosts one of four database fragments, picked by the "frag" string extra of the starting intent,
 * and answers their click callbacks by opening a file-loading or database-loading dialog. Without
 * that extra, the activity finishes at once. Each dialog receives its Bundle through a static init
 * call made just before show, so init must come first.
 */
package ixsavio.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class navDB extends Activity implements frag_ownDB.OnOwnDBClickListener,frag_ourAP.OnOurAP_DBClickListener,frag_aopaDB.OnAopa_DBClickListener,frag_eleMaps.OnEleMapsClickListener {
	frag_ownDB f_ownDB = new frag_ownDB();
	frag_ourAP f_ourAirports = new frag_ourAP();
	frag_aopaDB f_aopaDB = new frag_aopaDB();
	frag_eleMaps f_eleMaps = new frag_eleMaps ();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies before any view is created.
		if (IxsaVio.Options.getBoolean ("DarkTheme", true)) {
			setTheme (R.style.DarkTheme);
		}
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		String frag_Data = intent.getStringExtra("frag");

		if (frag_Data != null) {
			// The screen is kept on only when a fragment is actually shown.
			getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Matching uses contains with separate ifs, so an extra that names several fragments
			// commits a replace for each of them in order. The last match is the one left on
			// screen.
			if (frag_Data.contains ("f_ourAirports")) {// базы наших аэропортов
				getFragmentManager().beginTransaction().replace (android.R.id.content, f_ourAirports).commit();
			}
			if (frag_Data.contains ("f_ownDB")) {// "собственные" базы аэродромов
				getFragmentManager().beginTransaction().replace (android.R.id.content, f_ownDB).commit();
			}
			if (frag_Data.contains ("f_aopaDB")) {// базы AOPA
				getFragmentManager().beginTransaction().replace (android.R.id.content, f_aopaDB).commit();
			}
			if (frag_Data.contains ("f_eleMaps")) {// базы высот поверхностей
				getFragmentManager().beginTransaction().replace (android.R.id.content, f_eleMaps).commit();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onOwnDBClick(int i, Bundle data) {
		// Code 0 opens the file-loading dialog and code 1 the database-loading dialog; any other
		// code does nothing. The other two database callbacks use the same mapping.
		switch (i) {
			case 0: // загрузка файлов
				frag_Dialog_Load_Files.init (data);
				new frag_Dialog_Load_Files().show (this.getFragmentManager(), "frag_Dialog_Load_Files");
				break;
			case 1: // загрузка базы
				frag_Dialog_Load_DB.init (data);
				new frag_Dialog_Load_DB().show (this.getFragmentManager(), "frag_Dialog_Load_DB");
				break;
		}
	}

	@Override
	public void onOurAP_DBClick(int i, Bundle data) {
		switch (i) {
			case 0: // загрузка файлов
				frag_Dialog_Load_Files.init (data);
				new frag_Dialog_Load_Files().show (this.getFragmentManager(), "frag_Dialog_Load_Files");
				break;
			case 1: // загрузка базы
				frag_Dialog_Load_DB.init (data);
				new frag_Dialog_Load_DB().show (this.getFragmentManager(), "frag_Dialog_Load_DB");
				break;
		}
	}

	@Override
	public void onAopa_DBClick(int i, Bundle data) {
		switch (i) {
			case 0: // загрузка файлов
				frag_Dialog_Load_Files.init (data);
				new frag_Dialog_Load_Files().show (this.getFragmentManager(), "frag_Dialog_Load_Files");
				break;
			case 1: // загрузка базы
				frag_Dialog_Load_DB.init (data);
				new frag_Dialog_Load_DB().show (this.getFragmentManager(), "frag_Dialog_Load_DB");
				break;
		}
	}

	@Override
	public void onEleMapsClick(Bundle data) {
		// This callback carries no code and always opens the file-loading dialog.
		frag_Dialog_Load_Files.init (data);
		new frag_Dialog_Load_Files().show (this.getFragmentManager(), "frag_Dialog_Load_Files");
	}
}
