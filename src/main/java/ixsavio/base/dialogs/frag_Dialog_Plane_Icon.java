/*
 * Lets the user choose the aircraft icon and its size, previews the result, and writes each change
 * straight to IxsaVio.Options, so nothing waits for Close. The list holds a default entry followed
 * by the sorted .png names from GPSMap/Icons under the data path; picking one stores
 * icon_Plane_Name and redraws the preview through Screen_FL.getPlane. The seek bar stores
 * icon_Plane_Size as progress/1000, and tapping the preview frame swaps its background between
 * white and black. A button hands an icon download to frag_Dialog_Load_Files, while Close only
 * refreshes the settings summary.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_Opt_GPS;
import ixsavio.gps.Screen_FL;

public class frag_Dialog_Plane_Icon extends DialogFragment {
	ImageView iv;
	SeekBar sb;//изменение размера самолетика
	TextView tv_sb;//надпись до sb
	FrameLayout fl_plane;
	int b_color;//на чем тестируем самолетик
	ArrayAdapter<String> adapter;
	Button bt_Load;

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_plane_icon, new LinearLayout(getActivity()), false);
		tv_sb = (TextView) v.findViewById(R.id.tv_plane_Size);
		fl_plane = (FrameLayout) v.findViewById(R.id.fl_plane);
		fl_plane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the test background so the icon can be checked against both light and
				// dark.
				if (b_color == Color.WHITE) {
					b_color = Color.BLACK;
				} 
				else { 
					b_color = Color.WHITE; 
				}
				fl_plane.setBackgroundColor(b_color);
			}
		});
		
		// Starting value for the toggle, so the first tap switches to black.
		b_color = Color.WHITE;
		iv = (ImageView) v.findViewById(R.id.iv_plane_Vid);
		iv.setImageBitmap(Screen_FL.getPlane(IxsaVio.Options.getString("icon_Plane_Name", "default"), getActivity()));
		sb = (SeekBar) v.findViewById(R.id.sbPlane_Size);
		// Size is stored as a fraction of 1: the default 0.05 becomes progress 50, and the label
		// shows 0.05*100, which is 5%.
		sb.setProgress((int) (IxsaVio.Options.getFloat("icon_Plane_Size", (float) 0.05) * 1000));
		tv_sb.setText(IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default)) + " (" + F.Round(IxsaVio.Options.getFloat("icon_Plane_Size", (float) 0.05) * 100, 10) + "%)");
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 37 is saved as 0.037 and shown as 37/10 = 3.7%, the same percentage the
				// other labels compute from the stored fraction.
				IxsaVio.Options.edit().putFloat("icon_Plane_Size", (float) progress / 1000).apply();
				iv.setImageBitmap(Screen_FL.getPlane(IxsaVio.Options.getString("icon_Plane_Name", "default"), seekBar.getContext()));
				tv_sb.setText(IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default)) + " (" + F.Round((double) progress/10, 10) + "%)");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {			}
		});

		ArrayList<String> Planes = new ArrayList<>();
		// list() returns null when the folder is missing, which leaves only the default entry.
		String[] tmp = new File(IxsaVio.pathIxsaVio + "GPSMap/Icons").list();
		if (tmp != null) {
			for (String a : tmp) {
				if (a.endsWith(".png")) {
					Planes.add(a);
				}
			}
		}
		
		Collections.sort(Planes);//сортировку добавим сразу
		// Inserted after sorting so the default entry always stays first.
		Planes.add(0, getString(R.string.st_Default));
		//неплохо бы сделать сортировку по размеру элементов

		// список выбора 
		ListView lv_Names = (ListView) v.findViewById(R.id.lv_plane_Name);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Planes.toArray(new String[0]));
		lv_Names.setAdapter(adapter);
		lv_Names.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Stores the visible text, so choosing the first row saves the localized default
				// label.
				IxsaVio.Options.edit().putString("icon_Plane_Name", adapter.getItem(pos)).apply();
				iv.setImageBitmap(Screen_FL.getPlane(adapter.getItem(pos), view.getContext()));
				tv_sb.setText(IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default)) + " (" + F.Round(IxsaVio.Options.getFloat("icon_Plane_Size", (float) 0.05)*100, 10) + "%)");
			}
		});
		
		bt_Load = (Button) v.findViewById(R.id.bt_Load);
		bt_Load.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				ArrayList<String> urls = new ArrayList<>();//для скачивания
				ArrayList<String> folders = new ArrayList<>();//для разархивирования
				urls.add("http://icons.example/download/icons_pack.zip");
				folders.add(IxsaVio.pathIxsaVio + "GPSMap/Icons/icons_pack.zip");

				// "urls" and "files" are matched by index: each download goes to the file at the
				// same position.
				Bundle b = new Bundle();
				b.putInt("id", 0);//идентификатор возврата
				b.putBoolean("close", true);//скрываем все зависимые окошки
				b.putStringArrayList("urls", urls);
				b.putStringArrayList("files", folders);
				// The arguments are passed through init before show, not through setArguments.
				frag_Dialog_Load_Files.init(b);
				new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
			} 
		}); 
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.tl_p_GPS_plane_Icon)
		.setView(v)
		.setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//заполнили данные, распределяем
				if (frag_Opt_GPS.p_GPS_plane_Icon != null) frag_Opt_GPS.p_GPS_plane_Icon.setSummary(getString(R.string.st_Opt_CurValue) + " - " + IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default)) 
						+ " (" + (int)(IxsaVio.Options.getFloat("icon_Plane_Size", (float) 0.05)*100) + "%)");
				dialog.dismiss();
			}
		}).setCancelable(false)
		.create();
	}
}
