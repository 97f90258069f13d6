/*
 * Lets the user browse device folders in a list, pick one as a storage path, save it to
 * preferences and apply it to the running settings. initFolder must run before the dialog is
 * shown, because it sets the static type and st_path that onCreateDialog, onResume and every click
 * handler read and rewrite. Row clicks, the SD button and onResume each change st_path and then
 * call put_Data_in_Adapter, which rebuilds dataFolder from the file system and copies the path
 * into et_Path. On OK the text of et_Path is used rather than st_path, so a typed path wins, and
 * type 0, 1 or 2 decides which settings receive it.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.config.Configuration;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_Opt_General;
import ixsavio.base.myToast;

public class frag_Dialog_Pick_Folder extends DialogFragment {

	/**
	 * Picks the title and the branch taken on OK: 1 means the tiles path, 2 the airports path, and
	 * anything else the main data path, though only 0 saves anything there. Being static, it is
	 * shared by every instance and outlives the fragment.
	 */
	static int type;
	/**
	 * Folder currently listed, normally kept with a trailing separator so that names can be
	 * appended directly; static like type.
	 */
	static String st_path;
	Button bt_SD;
	ArrayList<Map<String, Object>> dataFolder = new ArrayList<>();
	/**
	 * Fixed rows shown instead of a listing when st_path is "/" on API 19+.
	 */
	ArrayList<Map<String, Object>> dataRoot;
	SimpleAdapter sa_Folders;
	ListView lv_Folders;
	EditText et_Path;
	/**
	 * Scratch row; a fresh HashMap is assigned before each add so rows never share one map.
	 */
	Map<String, Object> m;

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {
		// создаем view из разметки
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_pickfolder, new LinearLayout(getActivity()), false);
		
		//узнаем видимую высоту
		Rect r = new Rect();
		// Sets the minimum height to 90% of the visible frame; a 1000 px frame gives 900 px.
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		v.setMinimumHeight((int) ((float) r.height() * 0.9f));
		
		//заполняем данные из корня файловой системы Android
		dataRoot = new ArrayList<Map<String, Object>>();
		// getExternalFilesDirs needs API 19, so the extra root rows exist only there.
		if (Build.VERSION.SDK_INT >= 19) {
			m = new HashMap<String, Object>();
			m.put("text", "mnt");			
			m.put("image", 1);      
			dataRoot.add(m);
			m = new HashMap<String, Object>();
			m.put("text", "sdcard");			
			m.put("image", 1);      
			dataRoot.add(m);
			for (File a : v.getContext().getExternalFilesDirs(null)) {
				m = new HashMap<String, Object>();
				try {
					String path = a.getAbsolutePath();
					// Keeps the volume root without its leading slash, so
					// "/storage/emulated/0/Android/data/pkg/files" gives "storage/emulated/0",
					// which a row click then appends to "/". A null entry, or a path without
					// "/Android/data" (indexOf -1), throws here and shows the error toast instead
					// of adding a row.
					String bp = path.substring(1, path.indexOf("/Android/data"));
					m.put("text", bp);
					m.put("image", 1);   
					dataRoot.add(m);
				} catch (Exception e) {
					myToast.make_Red(v.getContext(), R.string.st_Error, Toast.LENGTH_LONG).show();
				}
			}
		}

		//строка с путем к файлу
		et_Path = (EditText) v.findViewById(R.id.et_PickFolder_path);

		Button bt_Info = (Button) v.findViewById(R.id.bt_Info);//жмем на кнопку
		bt_Info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder s;
				if (Build.VERSION.SDK_INT >= 19) {
					File[] a = v.getContext().getExternalFilesDirs(null);
					s = new StringBuilder(getString(R.string.opt_Pick_Folder_a44_Hi_1));
					for (File f : a) {
						if (f != null) s.append("\n").append(f.getPath());
					}
					s.append("\n").append(getString(R.string.opt_Pick_Folder_a44_Hi_2));
				}
				else
					s = new StringBuilder(getString(R.string.opt_Pick_Folder_a44_Lo));
				myToast.make_Blue(v.getContext(), s.toString(), Toast.LENGTH_LONG).show();
			}
		});

		bt_SD = (Button) v.findViewById(R.id.bt_Auto_SD);

		// Without getExternalFilesDirs this button cannot do anything, so it is hidden.
		if (Build.VERSION.SDK_INT < 19) { bt_SD.setVisibility(View.INVISIBLE); };//еще до кучи спрятаем на старых версиях

		bt_SD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 19) {
					File[] a = v.getContext().getExternalFilesDirs(null);
					// The last non-null entry wins; the code then cuts the final component and
					// keeps the separator, so ".../Android/data/pkg/files" becomes
					// ".../Android/data/pkg/".
					for (File f : a)
						if (f != null) st_path = f.getPath();
					//убираем последнюю часть пути
					st_path = st_path.substring(0, st_path.lastIndexOf(File.separator)) + File.separator;
					put_Data_in_Adapter();
				}
			}
		});

		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"image", "text"};

		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = { R.id.iv_item_pickfolder, R.id.tv_item_pickfolder };

		// создаем адаптер
		sa_Folders = new SimpleAdapter(getActivity(), dataFolder, R.layout.item_pickfolder, from, to) {
			@Override
			public void setViewImage(ImageView v, int number) {
				super.setViewImage(v, number);
				// The "image" values are row codes, not drawable ids: 0 marks the "..." up row and
				// 1 a folder, so after the default handling they are replaced with real icons.
				if (number == 0) v.setImageResource(R.drawable.ic_up_folder);
				if (number == 1) v.setImageResource(R.drawable.ic_folder);
			}
		};

		// определяем список и присваиваем ему адаптер
		lv_Folders = (ListView) v.findViewById(R.id.lv_PickFolder);
		lv_Folders.setAdapter(sa_Folders);

		// собственно отработка
		lv_Folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long idd) {
				// 0 means the "..." row was tapped, so the path goes up; 1 means it goes down.
				int i = Integer.parseInt("" + dataFolder.get(pos).get("image"));

				//проверка на повторное удаление
				if (st_path.length() < 2 || st_path.endsWith("mnt/")) {
					// At "/" or a path ending in "mnt/" this only shows a toast; the code below
					// still runs.
					if (i < 1) { //нельзя удалить когда это корень системы ("/" или "/mnt/")
						myToast.make_Red(getActivity(), R.string.pick_file_Root_Folder, Toast.LENGTH_LONG).show();
					}
				}

				// Each pass drops the trailing separator and then one name, so "/a/b/c/" becomes
				// "/a/b/". If that folder cannot be listed, the loop climbs again until something
				// is listable or the path has at most one character, which ends as "/".
				if (i < 1) {//если выбор в листе "..."

					// если пусто то пробем дальше
					while (true) {
						//убираем одно слово справа в пути
						st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));

						//если еще слова остались убираем еще 1 раз
						if (st_path.contains(File.separator)) {
							st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
						}

						//если удалось что то получить то выходим
						if (new File(st_path).listFiles() != null || st_path.length() <= 1) {
							st_path += File.separator;
							break;
						}
					}
				} else {
					// Descending appends the row name plus a separator, which keeps the
					// trailing-separator form.
					st_path += dataFolder.get(pos).get("text") + File.separator;
				}
				put_Data_in_Adapter();
			}
		});

		//название для Alert Dialog
		String title = "";
		// Types 1 and 2 hide the SD and info buttons; only the default title keeps them.
		switch (type) {
			case 1:     
				title = getString(R.string.st_Opt_path_Tiles);
				bt_SD.setVisibility(View.GONE);
				bt_Info.setVisibility(View.GONE);
				break;
			case 2:
				title = getString(R.string.st_Opt_path_AP);
				bt_SD.setVisibility(View.GONE);
				bt_Info.setVisibility(View.GONE);
				break;
			default:
				title = getString(R.string.st_Opt_pathIxsaVio);
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setView(v)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// Reads the edited text, adds a trailing separator and creates the
							// folder if it is missing. If mkdirs fails, it returns before any
							// setting is saved.
							public void onClick(DialogInterface dialog, int whichButton) {
								//кнопка ок
								st_path = et_Path.getText().toString();
								//если пути идут с закрывающим "/"
								if (!st_path.endsWith(File.separator)) st_path += File.separator;
								//проверяем на доступ и существование директории
								File a = new File(st_path);
								if (!a.exists()) {
									if (!a.mkdirs()) {
										myToast.make_Red(getActivity(), R.string.error_Create_Folder, Toast.LENGTH_SHORT).show();
										return;
									}
								}
								switch (type) {
									// Each summary update is skipped when that preference
									// reference is null. Airports and tiles folders are derived
									// from the new base, so "/x/" gives "/x/GPSMap/Airports" and
									// "/x/GPSMap/Tiles", both without a trailing separator.
									case 0: //área de dados do IxsaVio
										if (frag_Opt_General.pathIxsaVio != null) frag_Opt_General.pathIxsaVio.setSummary(st_path);
										IxsaVio.pathIxsaVio = st_path;
										Files.checkFolder();
										IxsaVio.Options.edit().putString("pathIxsaVio", st_path).apply();
										//и параметрах в соответствие ставим папки по умолчанию для карт и аэропортов
										IxsaVio.path_AP = st_path + "GPSMap/Airports";
										if (frag_Opt_General.path_AP != null) frag_Opt_General.path_AP.setSummary(IxsaVio.path_AP);
										IxsaVio.Options.edit().putString("path_AP", IxsaVio.path_AP).apply();
										// From here st_path holds the tiles path rather than the
										// chosen base.
										st_path += "GPSMap/Tiles";
										Configuration.getInstance().setOsmdroidTileCache(new File(st_path));
										if (frag_Opt_General.path_Tiles != null) frag_Opt_General.path_Tiles.setSummary(st_path);
										IxsaVio.Options.edit().putString("path_Tiles", st_path).apply();
										break;
									case 1: //path de mosaicos
										if (frag_Opt_General.path_Tiles != null) frag_Opt_General.path_Tiles.setSummary(st_path);
										// osmdroid reads tiles from this cache folder, so the new
										// location applies immediately as well as being saved.
										Configuration.getInstance().setOsmdroidTileCache(new File(st_path));
										IxsaVio.Options.edit().putString("path_Tiles", st_path).apply();
										break;
									case 2://path de arquivos de aeroportos
										if (frag_Opt_General.path_AP != null) frag_Opt_General.path_AP.setSummary(st_path);
										IxsaVio.path_AP = st_path;
										IxsaVio.Options.edit().putString("path_AP", st_path).apply();
										break;
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Кнопка Cancel
								dialog.cancel();
							}
						}).setCancelable(false)
				.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes once the view exists, because put_Data_in_Adapter uses sa_Folders and et_Path
		// from onCreateDialog.
		if (st_path != null) { //защита от пустого пути
			if (!st_path.endsWith(File.separator)) st_path += File.separator; //если пути идут с закрывающим "/"
			put_Data_in_Adapter();
		}
	}

	/**
	 * Rebuilds the rows in place: "/" on API 19+ shows the fixed root rows; any other path gets a
	 * "..." row followed by its subfolders. An unlistable path leaves only "...".
	 */
	void put_Data_in_Adapter() {
		dataFolder.clear();

		if (st_path.equals("/") && Build.VERSION.SDK_INT >= 19) {
			dataFolder.addAll(dataRoot);
		} else {
			//пару служебных строк в начале
			m = new HashMap<>();
			m.put("text", "...");
			m.put("image", 0);
			dataFolder.add(m);

			ArrayList<String> folders = new ArrayList<>();

			//добавляем директории в лист
			if (new File(st_path).listFiles() != null) {
				for (File a : new File(st_path).listFiles()) {
					//отделяем директории от файлов
					if (!a.isFile()) {
						// Anything that is not a plain file counts as a folder.
						folders.add(a.getName());
					}
				}
			}
			// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
			Collections.sort(folders);

			// создаем коллекцию для элементов
			for (String a : folders) {
				m = new HashMap<>();
				m.put("text", a);//присваиваем текстовому полю имя файла
				m.put("image", 1);//присваиваем icon папки
				dataFolder.add(m);
			}
		}
		// The adapter holds dataFolder itself, so changing the list in place needs this notify to
		// redraw.
		sa_Folders.notifyDataSetChanged();
		et_Path.setText(st_path);
	}

	/**
	 * Call before showing the dialog; st may lack a trailing separator because onResume adds it.
	 */
	public static void initFolder(int tp, String st) {
		type = tp;
		st_path = st;
	}
}
