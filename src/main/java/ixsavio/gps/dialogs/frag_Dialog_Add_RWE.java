/*
 * Shows a dialog that adds a runway end to the shared list al_rwes, or edits the entry at index
 * id_rwe, which init sets beforehand; a negative index means add. A spinner picks how the second
 * pair of fields is read: as the far end's coordinates, from which length and bearing are
 * computed, or as a typed bearing and length. In edit mode an extra first choice keeps the stored
 * point, bearing and length. set_Vvod relabels and refills the second pair whenever the choice
 * changes. Saving checks the fields, converts them to metres, stores the RWE in al_rwes and calls
 * put_Data_to_RWE.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.RWE;

import static ixsavio.base.F.DegToStr;
import static ixsavio.base.F.getH;
import static ixsavio.base.F.getS;
import static ixsavio.base.F.magVar;
import static ixsavio.base.F.parseDeg;
import static ixsavio.base.F.to360;
import static ixsavio.base.F.toH;
import static ixsavio.base.F.toS;
import static ixsavio.gps.dialogs.frag_Dialog_Add_AP.al_rwes;
import static ixsavio.gps.dialogs.frag_Dialog_Add_AP.put_Data_to_RWE;

public class frag_Dialog_Add_RWE
		extends DialogFragment {

	/**
	 * Index of the entry being edited, or negative to add a new one; it is static, so init must
	 * set it before the dialog is created and every instance reads the same value.
	 */
	static int id_rwe;

	EditText
			etName,
			etLat1, etLon1, etLat2, etLon2,
			etH, etInfo, etUNG, etMK, etDL;
	TextView
			tvH, tv_dL, tv_Lat2, tv_Lon2;
	/**
	 * GP_format is a 1-based coordinate format code that DegToStr uses and that also indexes
	 * R.array.GP_opt as GP_format - 1; rwyLength is in metres.
	 */
	int
			GP_format,
			rwyLength;
	/**
	 * Bearing in degrees used as the default for saving and for filling the second pair; like
	 * rwyLength it is set only while the dialog is built, so later typing does not change it.
	 */
	double
			rwyBearing;
	Spinner sp_Vvod;

	ArrayAdapter<String> a_vvod;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A throwaway LinearLayout parent with attachToRoot false lets the layout's parameters be
		// resolved without attaching the form; the AlertDialog adds it through setView.
		@SuppressLint("InflateParams") final View form = getActivity().getLayoutInflater()
		                                                              .inflate(R.layout.dialog_add_rwe, new LinearLayout(getActivity()), false);

		// The option holds a zero-based string index, so "0" gives format 1.
		GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
		etName = (EditText) form.findViewById(R.id.et_rweName);
		etLat1 = (EditText) form.findViewById(R.id.et_rweLat1);
		etLon1 = (EditText) form.findViewById(R.id.et_rweLon1);
		etLat2 = (EditText) form.findViewById(R.id.et_rweLat2);
		etLon2 = (EditText) form.findViewById(R.id.et_rweLon2);
		etH = (EditText) form.findViewById(R.id.et_rweH);
		etInfo = (EditText) form.findViewById(R.id.et_rweInfo);
		etUNG = (EditText) form.findViewById(R.id.et_rweUNG);
		etMK = (EditText) form.findViewById(R.id.et_rweMK);
		etDL = (EditText) form.findViewById(R.id.et_rweDL);

		tvH = (TextView) form.findViewById(R.id.tv_rweH);
		// The label ends with the height unit returned by getH, the same unit etH is read and
		// written in.
		tvH.setText(getString(R.string.st_tv_dM_H)
				            .concat(", ")
				            .concat(getH(getActivity())));
		tv_dL = (TextView) form.findViewById(R.id.tv_rweDL);
		tv_dL.setText(getString(R.string.DB_Add_dL)
				              .concat(", ")
				              .concat(getH(getActivity())));
		tv_Lat2 = (TextView) form.findViewById(R.id.tv_rweLat2);
		tv_Lon2 = (TextView) form.findViewById(R.id.tv_rweLon2);
		Button bt_GP = (Button) form.findViewById(R.id.bt_Convert_GP);
		bt_GP.setText(String.format(getString(R.string.DB_convert_GP),
				getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
		bt_GP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the format through 1, 2 and 5: from 2 the step to 3 jumps to 5, and from
				// 5 the step to 6 wraps to 1.
				GP_format++;
				if (GP_format == 3) GP_format = 5;
				if (GP_format == 6) GP_format = 1;
				((Button) v).setText(
						String.format(getString(R.string.DB_convert_GP),
								getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
				// Empty fields are set to "0" first so that every field can be reparsed and
				// rewritten in the new format.
				// The second pair is rewritten only when it holds the coordinates of the second end.
				final boolean pair2 = (id_rwe >= 0 && sp_Vvod.getSelectedItemPosition() == 1) ||
						(id_rwe < 0 && sp_Vvod.getSelectedItemPosition() == 0);
				if (etLat1.getText().length() < 1) etLat1.setText("0");
				if (pair2 && etLat2.getText().length() < 1) etLat2.setText("0");
				if (etLon1.getText().length() < 1) etLon1.setText("0");
				if (pair2 && etLon2.getText().length() < 1) etLon2.setText("0");
				etLat1.setText(DegToStr(
						parseDeg(etLat1.getText()
						         .toString()), GP_format, false));
				if (pair2) {
					etLat2.setText(DegToStr(
							parseDeg(etLat2.getText()
							         .toString()), GP_format, false));
				}
				etLon1.setText(DegToStr(
						parseDeg(etLon1.getText()
						         .toString()), GP_format, false));
				if (pair2) {
					etLon2.setText(DegToStr(
							parseDeg(etLon2.getText()
							         .toString()), GP_format, false));
				}
			}
		});

		sp_Vvod = (Spinner) form.findViewById(R.id.sp_Vvod);
		// Arrays.asList is fixed-size, so it is copied into an ArrayList so that list.remove(0)
		// below works.
		final ArrayList<String> list = new ArrayList<>(Arrays.asList(
				getResources()
						.getStringArray(R.array.RWE_Action)));
		a_vvod = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list) {
			@Override
			@NonNull
			public View getView(int position,
			                    View convertView,
			                    @NonNull ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(20f);
				((TextView) v).setTextColor(0xFFFF0080);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				// The drop-down rows get only the larger text size, without the colour given to
				// the closed spinner view.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(20f);
				return v;
			}
		};
		sp_Vvod.setAdapter(a_vvod);
		sp_Vvod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
			                           View view,
			                           int pos,
			                           long id) {
				// Each change of input method relabels and refills the second pair of fields,
				// overwriting what was typed there.
				set_Vvod();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		if (id_rwe < 0) { // На добавление новой ВПП.
			dialog.setTitle(R.string.GPS_Add_RWE_Dialog_Title);
			// From here on, spinner positions in add mode are one lower than the same methods in
			// edit mode, which is why the checks below test different positions for each mode.
			list.remove(0); // удаляем первый пункт из списка способов ввода ВПП
			a_vvod.notifyDataSetChanged();
			// With an odd count the new entry defaults to the last entry's length and its bearing
			// turned by 180 degrees, e.g. bearing 95 gives 275.
			if (al_rwes.size() > 0 &&
					(al_rwes.size() & 1) != 0) {
				rwyLength = al_rwes.get(al_rwes.size() - 1).L;
				rwyBearing = to360(al_rwes.get(al_rwes.size() - 1).IK + 180);
			} else {
				rwyLength = 0;
				rwyBearing = 0.0;
			}
			set_Vvod();
		} else { // На редактирование существующей ВПП
			dialog.setTitle(R.string.GPS_Edit_RWE_Dialog_Title);
			etName.setText(al_rwes.get(id_rwe).iD);
			etLat1.setText(DegToStr(al_rwes.get(id_rwe).GP.getLatitude(),
					GP_format, false));
			etLon1.setText(DegToStr(al_rwes.get(id_rwe).GP.getLongitude(),
					GP_format, false));
			rwyLength = al_rwes.get(id_rwe).L;
			rwyBearing = al_rwes.get(id_rwe).IK;
			// Must run after rwyLength and rwyBearing are set, since set_Vvod fills the second
			// pair from them.
			set_Vvod();
			// Height is stored in metres and shown rounded in the unit from getH.
			etH.setText(String.valueOf(Math.round(toH(al_rwes.get(id_rwe).H,
					                                    "m",
					                                    getH(getActivity())))));
			etUNG.setText(al_rwes.get(id_rwe).UNG);
			etMK.setText(String.valueOf(al_rwes.get(id_rwe).MK));
			etDL.setText(String.valueOf(Math.round(toH(al_rwes.get(id_rwe).dL,
					                                     "m",
					                                     getH(getActivity())))));
			etInfo.setText(al_rwes.get(id_rwe).Info);
		}
		dialog.setView(form);
		final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() { // Сохраняем данные.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Name and first point are required; on failure the dialog stays open, because
				// F.keepOpen below leaves the dismiss to a completed save.
				if (etName.getText().toString().trim().length() < 1 ||
						etLat1.getText().toString().trim().length() < 1 ||
						etLon1.getText().toString().trim().length() < 1) {
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
					return;
				}
				final RWE rwe = new RWE();
				rwe.iD = etName.getText()
				               .toString()
				               .replaceAll("[^A-Za-zА-Яа-яЁё0-9]", "");
				// In edit mode with the first method the stored point is copied and the disabled
				// coordinate fields are ignored.
				if (sp_Vvod.getSelectedItemPosition() == 0 &&
						id_rwe >= 0) rwe.GP = new GeoPoint(al_rwes.get(id_rwe).GP);
				else rwe.GP = new GeoPoint(parseDeg(etLat1.getText()
						                                   .toString()),
				                           parseDeg(etLon1.getText()
						                                   .toString()));
				rwe.L = rwyLength;
				rwe.IK = rwyBearing;
				// The far-end coordinates method: length is the distance in metres from the first
				// point to the second and the bearing is measured from the first toward it.
				if ((id_rwe >= 0 && sp_Vvod.getSelectedItemPosition() == 1) ||
						(id_rwe < 0 && sp_Vvod.getSelectedItemPosition() == 0)) {
					final GeoPoint P = new GeoPoint(parseDeg(etLat2.getText()
							                                        .toString()),
					                                parseDeg(etLon2.getText()
							                                        .toString()));
					rwe.L = rwe.GP.distanceTo(P);
					rwe.IK = rwe.GP.bearingTo(P);
				}
				if ((id_rwe >= 0 && sp_Vvod.getSelectedItemPosition() == 2) ||
						(id_rwe < 0 && sp_Vvod.getSelectedItemPosition() == 1)) {
					// With the bearing and length method the bearing goes through parseDeg and
					// to360, and the length is converted from the unit from getS to metres.
					rwe.IK = to360(parseDeg(etLat2.getText()
					                              .toString()));
					// Double.parseDouble throws on an empty or non-numeric length field; the error
					// is reported and the runway is not stored.
					try {
						rwe.L = (int) toS(Double.parseDouble(etLon2.getText()
						                                           .toString()),
						                  getS(getActivity()),
						                  "m");
					} catch (NumberFormatException e) {
						myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
						return;
					}
				}
				// A number field that holds no number, such as a lone "." or "-", is reported
				// and the runway is not stored.
				try {
				if (etH.getText()
				       .toString()
				       .length() > 0)
					rwe.H = toH(Double.valueOf(etH.getText()
					                              .toString()),
					            getH(getActivity()),
					            "m");
				// An empty field defaults to "3.0".
				if (etUNG.getText()
				         .length() < 1)
					rwe.UNG = "3.0";
				else rwe.UNG = etUNG.getText()
				                    .toString();
				if (etMK.getText()
				        .length() < 1)
					etMK.setText(String.valueOf(rwe.IK -
							                            magVar(rwe.GP.getLatitude(),
							                                          rwe.GP.getLongitude(),
							                                          0.0,
							                                          Calendar.getInstance()
							                                                  .get(Calendar.DAY_OF_MONTH),
							                                          Calendar.getInstance()
							                                                  .get(Calendar.MONTH) + 1,
							                                          Calendar.getInstance()
							                                                  .get(Calendar.YEAR),
							                                          "WMM",
							                                          null)));
				rwe.MK = Double.valueOf(etMK.getText()
				                            .toString());
				if (etDL.getText()
				        .toString()
				        .length() > 0)
					rwe.dL = (int) Math.round(toH(Double.valueOf(etDL.getText()
					                                                 .toString()),
					                              getH(getActivity()),
					                              "m"));
				} catch (NumberFormatException e) {
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG).show();
					return;
				}
				// An empty info field gets a generated text, e.g. id "09" and length 2500 give
				// "RWY09: L-2500" followed by the metre unit string.
				if (etInfo.getText()
				          .length() < 1)
					rwe.Info = "RWY".concat(rwe.iD)
					                .concat(": ")
					                .concat("L-")
					                .concat(String.valueOf(rwe.L))
					                .concat(getString(R.string.st_m));
				else rwe.Info = etInfo.getText()
				                      .toString();
				// A new entry is appended at the end; an edit replaces the entry in place, so
				// other indexes stay valid.
				if (id_rwe < 0) al_rwes.add(rwe);
				else al_rwes.set(id_rwe, rwe);
				put_Data_to_RWE();
				// Needed here, because F.keepOpen leaves closing to a completed save.
				dialog.dismiss();
			}
		};
		dialog.setPositiveButton(R.string.st_Save, save);
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setCancelable(false);
		return F.keepOpen(dialog.create(), save);
	}

	void set_Vvod() { // Настраиваем поля диалога под выбранный способ ввода ВПП.
		// All four fields are enabled first, so the read-only state set by the edit mode's first
		// method does not carry over to the other methods.
		etLat1.setEnabled(true);
		etLat2.setEnabled(true);
		etLon1.setEnabled(true);
		etLon2.setEnabled(true);
		switch (sp_Vvod.getSelectedItemPosition()) {
			case 0:
				if (id_rwe < 0) {
					tv_Lat2.setText(R.string.st_Lat);
					tv_Lon2.setText(R.string.st_Lon);
					if (etLat1.getText()
					          .length() >= 1 && etLon1.getText()
					                                  .length() >= 1) {
						// The far end is placed rwyLength metres from the first point along
						// rwyBearing; with the defaults of 0 and 0.0 it coincides with the first
						// point. Nothing is filled while either first field is empty.
						final GeoPoint P = new GeoPoint(parseDeg(etLat1.getText()
								                                         .toString()),
						                                parseDeg(etLon1.getText()
								                                         .toString()))
								.destinationPoint(rwyLength, (float) rwyBearing);
						etLat2.setText(DegToStr(P.getLatitude(), GP_format, false));
						etLon2.setText(DegToStr(P.getLongitude(), GP_format, false));
					}
				} else {
					tv_Lat2.setText(R.string.st_IKpos);
					tv_Lon2.setText(getString(R.string.st_L_VPP).concat(", ").concat(getS(getActivity())));
					etLat1.setEnabled(false);
					etLat2.setEnabled(false);
					etLon1.setEnabled(false);
					etLon2.setEnabled(false);
					// Locale.ROOT keeps a decimal point whatever the device locale, e.g. 275 is
					// shown as "275.000000".
					etLat2.setText(String.format(Locale.ROOT, "%f", rwyBearing));
					// The length is shown converted from metres to the unit from getS, the same
					// unit the save step converts back from.
					etLon2.setText(String.valueOf(toS(rwyLength, "m", getS(getActivity()))));
				}
				break;
			case 1:
				if (id_rwe < 0) {
					tv_Lat2.setText(R.string.st_IKpos);
					tv_Lon2.setText(getString(R.string.st_L_VPP).concat(", ").concat(getS(getActivity())));
					etLat2.setText(String.format(Locale.ROOT, "%f", rwyBearing));
					etLon2.setText(String.valueOf(toS(rwyLength, "m", getS(getActivity()))));
				} else {
					tv_Lat2.setText(R.string.st_Lat);
					tv_Lon2.setText(R.string.st_Lon);
					if (etLat1.getText()
					          .length() >= 1 && etLon1.getText()
					                                  .length() >= 1) {
						final GeoPoint P = new GeoPoint(parseDeg(etLat1.getText()
								                                         .toString()),
						                                parseDeg(etLon1.getText()
								                                         .toString()))
								.destinationPoint(rwyLength, (float) rwyBearing);
						etLat2.setText(DegToStr(P.getLatitude(), GP_format, false));
						etLon2.setText(DegToStr(P.getLongitude(), GP_format, false));
					}
				}
				break;
			case 2:
				tv_Lat2.setText(R.string.st_IKpos);
				tv_Lon2.setText(getString(R.string.st_L_VPP).concat(", ").concat(getS(getActivity())));
				etLat2.setText(String.format(Locale.ROOT, "%f", rwyBearing));
				etLon2.setText(String.valueOf(toS(rwyLength, "m", getS(getActivity()))));
				break;
		}
	}

	/**
	 * Sets the index used by the next dialog: negative to add, otherwise the position in al_rwes
	 * to edit.
	 */
	public static void init(int i) {
		id_rwe = i;
	}
}
