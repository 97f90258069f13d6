/*
 * Shows a modal dialog that adds points to, or replaces one point in, the shared list
 * frag_Dialog_Add_Area.al_GPs. The caller sets the static indexes through init before the dialog
 * is created. onCreateDialog then builds the view and prefills latitude and longitude from the
 * edited point, from the point at id_view, or from gps_Map.cur_GP. set_View shows the fields for
 * the spinner mode: a single point, an arc around the entered point, or one point at an azimuth
 * and distance from it. On save the coordinates are parsed, the resulting points are written into
 * al_GPs, the handler h_Data_to_GPs is sent an empty message and the dialog closes; field texts,
 * indexes and mode are carried across rotation by onSaveInstanceState.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

//  Диалог ввода точки
public class frag_Dialog_Add_GP extends DialogFragment {
	TextView tv_Info, tv_1, tv_2, tv_R;
	EditText etLat, etLon, et_1, et_2, et_R;
	Spinner sp_type;
	RadioButton rb_1, rb_2;

//	'ключ' для редакции = порядковый номер точки в списке; -1 = добавление точки;
	static int id_edit;
	/**
	 * Index in al_GPs of the point whose coordinates prefill a new point; -1 means the current
	 * position gps_Map.cur_GP is used instead. Like id_edit it is static, so it is shared by every
	 * instance and must be set through init before the dialog is built.
	 */
	static int id_view;

	/**
	 * One-based index into the GP_opt string array, also passed to F.DegToStr as the output
	 * format; it is reloaded from the zero-based lpGP preference, hence the +1, every time
	 * onCreateDialog runs.
	 */
	static int GP_format; 			// формат ввода точки

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
//		получим формат по умолчанию
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

//	получим системный LayoutInflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflating against a throwaway LinearLayout with attachToRoot false lets the layout
		// parameters of the root resolve without attaching the view; AlertDialog.Builder.setView
		// attaches it later.
		View dialog_view = inflater.inflate(R.layout.dialog_area_gps, new LinearLayout(getActivity()), false);

//	радио-кнопки
		rb_1 = dialog_view.findViewById(R.id.rb_1);
		rb_2 = dialog_view.findViewById(R.id.rb_2);

//	вешаем реакции на кнопки
//	кнопка конвертации широты/долготы
		Button bt_Conv = dialog_view.findViewById(R.id.bt_Convert_GP);
		bt_Conv.setText(String.format(getString(R.string.DB_convert_GP), getResources()
				.getStringArray(R.array.GP_opt)[GP_format - 1]));
		bt_Conv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The format cycles 1, 2, 5, 1, skipping 3 and 4: from 2 the step gives 3, which
				// jumps to 5, and from 5 the step gives 6, which wraps to 1. A preference value of
				// 3 or 4 is only passed through once.
				GP_format = GP_format + 1;
				if (GP_format == 3) {
					GP_format = 5;
				}
				if (GP_format == 6) {
					GP_format = 1;
				}
				((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources()
						.getStringArray(R.array.GP_opt)[GP_format - 1]));

				// Empty fields become "0" so that F.parseDeg always gets text and both fields are
				// rewritten in the newly chosen format.
				if (etLat.getText().length() < 1) {
					etLat.setText("0");
				}
				if (etLon.getText().length() < 1) {
					etLon.setText("0");
				}
//	при конвертации читаем что в полях
				double d = F.parseDeg(etLat.getText().toString());
				String s = F.DegToStr(d, GP_format, false);
				etLat.setText(s);
//	и долготу
				d = F.parseDeg(etLon.getText().toString());
				s = F.DegToStr(d, GP_format, false);
				etLon.setText(s);
			}
		});
//	чистим поле по клику
		Button bt_Lat = dialog_view.findViewById(R.id.bt_Lat_Clr);
		bt_Lat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etLat.setText("");
			}
		});
		Button bt_Lon = dialog_view.findViewById(R.id.bt_Lon_Clr);
		bt_Lon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etLon.setText("");
			}
		});

//	элементы, разделяемые разными режимами диалога
		etLat = dialog_view.findViewById(R.id.etGP_Lat);
		etLon = dialog_view.findViewById(R.id.etGP_Lon);
		tv_1 = dialog_view.findViewById(R.id.tv_1);
		tv_2 = dialog_view.findViewById(R.id.tv_2);
		et_1 = dialog_view.findViewById(R.id.et_1);
		et_2 = dialog_view.findViewById(R.id.et_2);
		et_R = dialog_view.findViewById(R.id.et_R);
		tv_R = dialog_view.findViewById(R.id.tv_R);
		tv_R.setText(getString(R.string.DB_Duga_R)
				.concat("," + " ").concat(F.getS(getActivity())));
		tv_Info = dialog_view.findViewById(R.id.tv_Info);

//	вешаем реакцию на спинер, меняем вид диалога
		sp_type = dialog_view.findViewById(R.id.sp_Type);
// используем кастомный адаптер для изменения размера и цвета шрифта спиннера
		sp_type.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.mode_add_Area)){
//	изменение размера шрифта в спиннере
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				TextView textView;
				textView = (TextView) super.getView(position, convertView, parent);
				textView.setTextSize(18);
				textView.setTextColor(Color.YELLOW);
				return textView;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setTextSize(18);
				textView.setTextColor(Color.YELLOW);
				return textView;
			}
		});
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				set_View(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

//			если сделан поворот восстановим введенное
		if (savedInstanceState != null && savedInstanceState.size() > 0) {
			etLat.setText(savedInstanceState.getString("etLat", ""));
			etLon.setText(savedInstanceState.getString("etLon", ""));
			et_1.setText(savedInstanceState.getString("etAo", ""));
			et_2.setText(savedInstanceState.getString("etAk", ""));
			et_R.setText(savedInstanceState.getString("etR", ""));
			id_view = savedInstanceState.getInt("id_view", -1);
			id_edit = savedInstanceState.getInt("id_edit", -1);

			sp_type.setSelection(savedInstanceState.getInt("sp_type", 0));
		}

//	при редактировании точки доступен только режим точки
		if (id_edit > -1) {
			sp_type.setSelection(0);
		}
		// Called directly because the selection listener may fire only after layout, and the
		// visible fields must match the mode before the dialog is shown.
		set_View(sp_type.getSelectedItemPosition());

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		if(id_edit < 0){
			adb.setTitle(R.string.GPS_Add_WP_Dialog_Title);

//	ADD если пришли с редактора, возьмем координаты точки id_view, если нет то текущее положение
			boolean from_Editor = (id_view > -1);
			if (from_Editor) {
				// Only empty fields are filled, so text restored after a rotation is not
				// overwritten by the prefill.
				if (etLat.getText().length() < 1) {
					etLat.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_view).getLatitude(), GP_format, false));
				}
				if (etLon.getText().length() < 1) {
					etLon.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_view).getLongitude(), GP_format, false));
				}
			} else {
				if (etLat.getText().length() < 1) {
					etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
				}
				if (etLon.getText().length() < 1) {
					etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
				}
			}
		} else {
			adb.setTitle(R.string.GPS_Edit_WP_Dialog_Title);

//	взять из массива
			if (etLat.getText().length() < 1) {
				etLat.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_edit).getLatitude(), GP_format, false));
			}
			if (etLon.getText().length() < 1) {
				etLon.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_edit).getLongitude(), GP_format, false));
			}
		}

		adb.setView(dialog_view);

		final DialogInterface.OnClickListener save =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both coordinates are required in every mode. If either is empty, an
						// error toast is shown, the list is left unchanged and the dialog stays
						// open; F.keepOpen below leaves the dismiss to a completed save.
						if (etLat.getText().length() < 1 || etLon.getText().length() < 1) {
							myToast.make_Red(getActivity(),R.string.st_Error,Toast.LENGTH_LONG).show();
						} else {
							GeoPoint gp;
	
							double dLat = F.parseDeg(etLat.getText().toString());
							double dLon = F.parseDeg(etLon.getText().toString());
							
							gp = new GeoPoint(dLat, dLon);
							
	//	что нужно сделать с результатом
							// A number field that holds a lone "." is reported and adds nothing.
							try {
							switch (sp_type.getSelectedItemPosition()) {
							case 0: //	точка
								// A negative id_edit appends the point, while any other value
								// replaces the element at that index in place.
								if (id_edit < 0) {
									frag_Dialog_Add_Area.al_GPs.add(gp);
								}else{
									frag_Dialog_Add_Area.al_GPs.set(id_edit, gp);
								}
								break;
							case 1: //	дуга
								// The radius is required. An empty start angle becomes 0 and an
								// empty end becomes 360, so leaving both blank draws a full
								// circle.
								if(et_R.getText().length() < 1){
									myToast.make_Red(getActivity(),R.string.st_Error,Toast.LENGTH_LONG).show();
									return;
								}
								if(et_1.getText().length() < 1){
									et_1.setText("0");
								}
								if(et_2.getText().length() < 1){
									et_2.setText("360");
								}

//	получим массив точек дуги
								ArrayList<GeoPoint> al = new ArrayList<>();

								double dAll = Double.parseDouble(et_1.getText().toString());
								double dAs ;
								double dAn = Double.parseDouble(et_2.getText().toString());

								double dR = F.toS(Double.parseDouble(et_R.getText().toString()),F.getS(getActivity()),"m");

//	против часовой стрелки: начинаем с конечного угла
								if (!rb_1.isChecked())
								{
									// Counter-clockwise swaps the angles, since dAn + dAll - dAs
									// equals the old dAll. For start 0 and end 90 this gives dAll
									// 90 and dAn 0, then dAn 360 below; the clockwise sweep from
									// 90 to 360, once reversed, runs from 0 counter-clockwise to
									// 90.
									dAs = dAn;
									dAn = dAn + dAll - dAs;
									dAll = dAs;
//	полный круг: сохраним охват в 360 градусов
									if (dAll - dAn >= 360d) {
										dAll = dAll - 360d;
										dAn = dAn + 360d;
									}
								}
//	если например v=360 и n=90 ведем до 450, но берется остаток от деления на 360
								if (dAll > dAn) {
									dAn = dAn + 360d;
								}
	//	шаг 6
								do {
									al.add(gp.destinationPoint(dR, (float) F.to360(dAll)));
									dAll = dAll + 6;
								} while (dAll < dAn);
								
//	и конечная точка
								al.add(gp.destinationPoint(dR, (float) F.to360(dAn)));

//	против часовой стрелки: вернем порядок от начального угла
								if (!rb_1.isChecked())
								{
									Collections.reverse(al);
								}
								
//	собранный массив добавим к массиву точек
								frag_Dialog_Add_Area.al_GPs.addAll(al);
								break;
							case 2: //	прямая
//	точка от введенной по азимуту и расстоянию
								if(et_1.getText().length() < 1 || et_2.getText().length() < 1){
									myToast.make_Red(getActivity(),R.string.st_Error,Toast.LENGTH_LONG).show();
									return;
								}else{
									double d = 0;

	//	магнитный азимут: добавим склонение
									if(rb_2.isChecked()){
	//	склонение по модели WMM
										Calendar dt = Calendar.getInstance();
										// The declination is computed at gps_Map.ppm_end.GP rather
										// than at the entered point, with altitude 0 and today's
										// date, and is added to the typed azimuth to make it a
										// true bearing.
										d = F.magVar(
												gps_Map.ppm_end.GP.getLatitude(),
												gps_Map.ppm_end.GP.getLongitude(),
												0,
												dt.get(Calendar.DAY_OF_MONTH),
												dt.get(Calendar.MONTH)+1,
												dt.get(Calendar.YEAR),
												"WMM", null);
									}

	//	истинный азимут
									double angle = Double.parseDouble(et_1.getText().toString()) + d;
	//	расстояние в указанной в настройках единице, перевод в метры
									double dist = Double.parseDouble(et_2.getText().toString());
									dist = F.toS(dist,F.getS(getActivity()),"m");

									// Only the destination point is appended; the entered starting
									// point is not added.
									frag_Dialog_Add_Area.al_GPs.add(gp.destinationPoint(dist, (float) angle));
								}
								break;
							}
							} catch (NumberFormatException e) {
								myToast.make_Red(getActivity(),R.string.st_Error,Toast.LENGTH_LONG).show();
								return;
							}

//	уведомим вызывающую сторону об изменении списка точек
							if (frag_Dialog_Add_Area.h_Data_to_GPs != null) {
								frag_Dialog_Add_Area.h_Data_to_GPs.sendMessage(new Message());
							}
							dialog.dismiss();
						}
					}
				};
		adb.setPositiveButton(R.string.st_Save, save);
		
		adb.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// Together with F.keepOpen this means only Save or Cancel can close the dialog.
		adb.setCancelable(false); 		// запрет на закрытие вне области
		return F.keepOpen(adb.create(), save);
	}

	/**
	 * The keys "etAo" and "etAk" hold the shared fields et_1 and et_2, which carry the arc angles
	 * in arc mode and the azimuth and distance in line mode.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("etLat", etLat.getText().toString());
		savedInstanceState.putString("etLon", etLon.getText().toString());
		savedInstanceState.putString("etAo", et_1.getText().toString());
		savedInstanceState.putString("etAk", et_2.getText().toString());
		savedInstanceState.putString("etR", et_R.getText().toString());
		savedInstanceState.putInt("id_view", id_view);
		savedInstanceState.putInt("id_edit", id_edit);
		savedInstanceState.putInt("sp_type", sp_type.getSelectedItemPosition());
	}


	/**
	 * Shows or hides the shared fields and relabels them for mode 0 (point), 1 (arc) or 2 (azimuth
	 * and distance); when a point is being edited, any mode is forced back to 0.
	 */
	void set_View(int _pos){
		if (id_edit > -1) {
			sp_type.setSelection(0);
			_pos = 0;
		}
		switch (_pos) {
			case 0: //	точка
				rb_1.setVisibility(View.GONE);
				rb_2.setVisibility(View.GONE);
				tv_1.setVisibility(View.GONE);
				et_1.setVisibility(View.GONE);
				tv_2.setVisibility(View.GONE);
				et_2.setVisibility(View.GONE);
				tv_R.setVisibility(View.GONE);
				et_R.setVisibility(View.GONE);
				if (id_edit < 0) {
					tv_Info.setText(R.string.DB_Info_Point);
				} else {
					tv_Info.setText(String.format(getString(R.string.DB_Info_Edit), id_edit + 1));
				}
				break;
			case 1: //	дуга
				rb_1.setVisibility(View.VISIBLE);
				rb_1.setText(R.string.st_CW);
				rb_2.setVisibility(View.VISIBLE);
				rb_2.setText(R.string.st_CCW);
				tv_1.setVisibility(View.VISIBLE);
				tv_1.setText(R.string.DB_Duga_Ao);
				et_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_2.setText(R.string.DB_Duga_Ak);
				et_2.setVisibility(View.VISIBLE);
				tv_R.setVisibility(View.VISIBLE);
				et_R.setVisibility(View.VISIBLE);
				tv_Info.setText(R.string.DB_Info_Duga);
				break;
			case 2: //	прямая
				rb_1.setVisibility(View.VISIBLE);
				rb_1.setText(R.string.st_IstAz);
				rb_2.setVisibility(View.VISIBLE);
				rb_2.setText(R.string.st_MagAz);
				// In line mode the radio default follows the sw_Type_Kurs option, where 1 selects
				// the magnetic azimuth; it is reapplied every time this mode is chosen.
				if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
//	курс магнитный
					rb_2.setChecked(true);
				} else {
					rb_1.setChecked(true);
				}
				tv_1.setVisibility(View.VISIBLE);
				tv_1.setText(R.string.radius_Route_Az);
				et_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_2.setText(getString(R.string.radius_Route_D).concat("," + " ").concat(F.getS(getActivity())));
				et_2.setVisibility(View.VISIBLE);
				tv_R.setVisibility(View.GONE);
				et_R.setVisibility(View.GONE);
				tv_Info.setText(R.string.DB_Info_Azm);
				break;
		}
	}

//	передача параметров диалогу перед показом
	public static void init(int view, int edit) {
		id_view = view;
		id_edit = edit;
	}

}
