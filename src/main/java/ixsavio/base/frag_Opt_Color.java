/*
 * Builds a settings screen of color pickers from the opt_color XML resource, loads each picker's
 * color from the shared Options store, and writes every color the user picks back into that store
 * under the preference's own key. In onCreate each ColorPickerPreference is looked up by key,
 * given the stored int (or its own current value when no int is stored), labelled with its ARGB
 * text, and wired to this fragment as its change listener. onPreferenceChange parses the picked
 * value, refreshes the label and saves the int. Two plain preferences act as reset buttons:
 * clicking one reapplies fixed default colors to its group and deletes those keys from Options.
 * The only state is the preference references that onCreate fills in, so onCreate must run before
 * either listener can fire.
 */
package ixsavio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Locale;

import ixsavio.colorpicker.ColorPickerPreference;

import static ixsavio.base.IxsaVio.Options;

/**
 * One fragment serves as both the change listener for every color picker and the click listener
 * for the two reset entries, so each callback must first work out which preference called it.
 */
public class frag_Opt_Color extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener  {

	/**
	 * References to the pickers declared in opt_color; each is filled in by onCreate and is null
	 * until then, so the listeners depend on onCreate having run first.
	 */
	ColorPickerPreference color_PPM_Zag_Act;
	ColorPickerPreference color_PPM_Zag_Tar;
	ColorPickerPreference color_PPM_Zag_Act_Tar;
	/**
	 * Key stored for this picker is the same string as the field name, here "color_PPM_Zag"; the
	 * default_ISR_color reset restores it to Color.YELLOW.
	 */
	ColorPickerPreference color_PPM_Zag;
	ColorPickerPreference color_Otvet;
	ColorPickerPreference color_Dano;
	ColorPickerPreference color_Otvet_text;
	ColorPickerPreference color_Dano_text;

	/**
	 * Reset by the default_ISR_color branch, not the GPS one, to 0xFF202020 for the background and
	 * 0xFFBEBEBE for the text.
	 */
	ColorPickerPreference color_Rez_Fon;
	ColorPickerPreference color_Rez_Text;

	/**
	 * The GPS group of pickers; nearly all of them are restored together by the default_GPS_color
	 * branch of onPreferenceClick.
	 */
	ColorPickerPreference color_GPS_Zag_text;
	ColorPickerPreference color_GPS_Zag_fon;
	ColorPickerPreference color_GPS_Solve_text;
	ColorPickerPreference color_GPS_Solve_fon;
	ColorPickerPreference color_GPS_Value_text;
	ColorPickerPreference color_GPS_Value_fon;

	/**
	 * Scale colors default to opaque black text on 0x80FFFFFF, a white whose alpha 0x80 (128 of
	 * 255) makes it about half transparent.
	 */
	ColorPickerPreference color_GPS_Scale_text;
	ColorPickerPreference color_GPS_Scale_fon;

	/**
	 * Like Time and Info below, the LBU background default is 0xC00000FF: blue with alpha 0xC0
	 * (192 of 255), about 75% opaque.
	 */
	ColorPickerPreference color_GPS_LBU_text;
	ColorPickerPreference color_GPS_LBU_fon;

	ColorPickerPreference color_GPS_Time_text;
	ColorPickerPreference color_GPS_Time_fon;
	ColorPickerPreference color_GPS_Info_text;
	ColorPickerPreference color_GPS_Info_fon;
	ColorPickerPreference color_GPS_FL_text;
	ColorPickerPreference color_GPS_FL_fon;
	ColorPickerPreference color_GPS_R_text;
	ColorPickerPreference color_GPS_R_fon;
	/**
	 * The ILS trio has three colors rather than the usual text and background pair; the third,
	 * calc, defaults to opaque cyan 0xFF00FFFF.
	 */
	ColorPickerPreference color_GPS_ILS_text;
	ColorPickerPreference color_GPS_ILS_calc;
	ColorPickerPreference color_GPS_ILS_fon;

	/**
	 * These three are loaded and saved by this screen like the rest, but neither reset branch
	 * touches them, so a reset leaves any stored value in place.
	 */
	ColorPickerPreference color_BP_Info_text;
	ColorPickerPreference color_BP_Info_calc;
	ColorPickerPreference color_BP_Info_fon;

	/**
	 * Map drawing colors; several default to partly transparent values, e.g. color_GPS_Tar resets
	 * to 0x40FF0000, red at alpha 64 of 255 (25%).
	 */
	ColorPickerPreference color_GPS_Minute_S;
	ColorPickerPreference color_GPS_Distance_S;
	ColorPickerPreference color_ILS_Labels;
	ColorPickerPreference color_PPM_Segments;
	ColorPickerPreference color_GPS_Path;
	ColorPickerPreference color_GPS_Tar;
	ColorPickerPreference color_GPS_TWPT_Nadpis;
	ColorPickerPreference color_GPS_Fon_TWPT;
	ColorPickerPreference color_GPS_AP_Nadpis;
	ColorPickerPreference color_GPS_Fon_AP;
	ColorPickerPreference color_GPS_DME_Nadpis;
	ColorPickerPreference color_GPS_Fon_DME;
	ColorPickerPreference color_GPS_RNAV_Nadpis;
	ColorPickerPreference color_GPS_Fon_RNAV;
	ColorPickerPreference color_GPS_OBST_Nadpis;
	ColorPickerPreference color_GPS_Fon_OBST;
	ColorPickerPreference color_GPS_RNT_Nadpis;
	ColorPickerPreference color_GPS_Fon_RNT;
	ColorPickerPreference color_GPS_FIX_Nadpis;
	ColorPickerPreference color_GPS_Fon_FIX;
	ColorPickerPreference color_GPS_Text_Nadpis;
	ColorPickerPreference color_GPS_Fon_Nadpis;
	ColorPickerPreference color_GPS_PPM_Nadpis;
	ColorPickerPreference color_GPS_PPM_Fon;

	/**
	 * Route label colors; MK and IK get different text defaults (red 0xFFFF0000 and blue
	 * 0xFF0000FF) but share one background picker, Fon_K.
	 */
	ColorPickerPreference color_GPS_Route_Text_MK;
	ColorPickerPreference color_GPS_Route_Text_IK;
	ColorPickerPreference color_GPS_Route_Fon_K;
	ColorPickerPreference color_GPS_Route_Text_S;
	ColorPickerPreference color_GPS_Route_Fon_S;
	ColorPickerPreference color_GPS_Fon_RWY_END;
	ColorPickerPreference color_GPS_Text_RWY_END;
	ColorPickerPreference color_GPS_curK_text;
	ColorPickerPreference color_GPS_curK_fon;

	/**
	 * The text default for this pair is 0x00000000, whose alpha byte is zero, so after a reset
	 * that color is fully transparent.
	 */
	ColorPickerPreference color_ki_13_text;
	ColorPickerPreference color_ki_13_fon;

	/**
	 * Label colors; the reset gives Text_1 and Text_2 opaque black, D and T opaque blue, RPU
	 * 0xFF00C000 and the background 0x80C0C0C0.
	 */
	ColorPickerPreference color_label_Text_1;
	ColorPickerPreference color_label_Text_2;
	ColorPickerPreference color_label_Fon;
	ColorPickerPreference color_label_D;
	ColorPickerPreference color_label_T;
	ColorPickerPreference color_label_RPU;

	/**
	 * Although its name does not mention GPS, this picker is restored by the default_GPS_color
	 * branch, to 0xFFFFA000.
	 */
	ColorPickerPreference color_Dialog_List_Act_text;

	/**
	 * The stripe colors here default to alpha 0x20 (32 of 255, about 12.5% opaque), so they reset
	 * to faint overlays.
	 */
	ColorPickerPreference color_R_KBK;
	ColorPickerPreference color_GPS_Route_Polosa;
	ColorPickerPreference color_GPS_Trk_Polosa;

	/**
	 * These three pickers are loaded and saved like the rest, but neither reset branch restores
	 * them.
	 */
	ColorPickerPreference color_Auto_Veter_act;
	ColorPickerPreference color_Auto_Veter_old;
	ColorPickerPreference color_Auto_Veter_fon;

	/**
	 * Tile colors reset to two close greys, 0xFFD8D0D0 for the background and 0xFFC8C0C0 for the
	 * lines.
	 */
	ColorPickerPreference color_GPS_Tile_fon;
	ColorPickerPreference color_GPS_Tile_line;

	/**
	 * Satellite colors, reset in the GPS branch after the comment marked Sput.
	 */
	ColorPickerPreference color_GPS_Sat_vis;
	ColorPickerPreference color_GPS_Sat_work;
	ColorPickerPreference color_GPS_Sat_acc;
	ColorPickerPreference color_GPS_Sat_bat;
	ColorPickerPreference color_GPS_Sat_fon;

	/**
	 * Plain preferences used as buttons: they hold no color, only a click listener that dispatches
	 * to onPreferenceClick.
	 */
	Preference default_ISR_color;
	Preference default_GPS_color;
	
	 /**
	  * Builds the screen and brings every picker into line with Options before any listener is
	  * attached.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before any findPreference call: until the XML is inflated no key can be found,
		// and each lookup below would return null.
		addPreferencesFromResource(R.xml.opt_color);

		// A key absent from opt_color makes findPreference return null, and the
		// setOnPreferenceClickListener call on the next line would then throw.
		default_ISR_color =findPreference("default_ISR_color");
		// Routes clicks on the ISR reset entry to onPreferenceClick, which tells it apart from the
		// GPS entry by comparing against this field.
		default_ISR_color.setOnPreferenceClickListener(frag_Opt_Color.this);

		default_GPS_color =findPreference("default_GPS_color");
		default_GPS_color.setOnPreferenceClickListener(frag_Opt_Color.this);

		// The cast requires the XML element for this key to be a ColorPickerPreference; any other
		// Preference type makes it throw ClassCastException.
		color_GPS_Zag_text=(ColorPickerPreference) findPreference("color_GPS_Zag_text");
		// Options.getInt falls back to the picker's current getValue() when the key is absent, so
		// a key never saved, or removed by a reset, keeps the value the picker already had rather
		// than a fixed constant.
		color_GPS_Zag_text.onColorChanged(Options.getInt("color_GPS_Zag_text", color_GPS_Zag_text.getValue()));
		// Built from getValue() after the onColorChanged call, so the summary shows the value that
		// call left in place; uppercasing makes hex letters a–f show as A–F, the same form as the
		// literals written by the reset branches.
		color_GPS_Zag_text.setSummary(color_GPS_Zag_text.convertToARGB(color_GPS_Zag_text.getValue()).toUpperCase(Locale.getDefault()));
		// Attached last, after the stored color has been applied, so onPreferenceChange handles
		// only changes made once the screen is set up.
		color_GPS_Zag_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Same four steps as above for each remaining picker: look up by key, apply the stored or
		// current color, set the uppercase ARGB summary, attach the listener; every new picker
		// added to opt_color needs this block plus a field.
		color_GPS_Zag_fon=(ColorPickerPreference) findPreference("color_GPS_Zag_fon");
		color_GPS_Zag_fon.onColorChanged(Options.getInt("color_GPS_Zag_fon", color_GPS_Zag_fon.getValue()));
		color_GPS_Zag_fon.setSummary(color_GPS_Zag_fon.convertToARGB(color_GPS_Zag_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Zag_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Solve_text=(ColorPickerPreference) findPreference("color_GPS_Solve_text");
		color_GPS_Solve_text.onColorChanged(Options.getInt("color_GPS_Solve_text", color_GPS_Solve_text.getValue()));
		color_GPS_Solve_text.setSummary(color_GPS_Solve_text.convertToARGB(color_GPS_Solve_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Solve_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Solve_fon=(ColorPickerPreference) findPreference("color_GPS_Solve_fon");
		color_GPS_Solve_fon.onColorChanged(Options.getInt("color_GPS_Solve_fon", color_GPS_Solve_fon.getValue()));
		color_GPS_Solve_fon.setSummary(color_GPS_Solve_fon.convertToARGB(color_GPS_Solve_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Solve_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Value_text=(ColorPickerPreference) findPreference("color_GPS_Value_text");
		color_GPS_Value_text.onColorChanged(Options.getInt("color_GPS_Value_text", color_GPS_Value_text.getValue()));
		color_GPS_Value_text.setSummary(color_GPS_Value_text.convertToARGB(color_GPS_Value_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Value_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Value_fon=(ColorPickerPreference) findPreference("color_GPS_Value_fon");
		color_GPS_Value_fon.onColorChanged(Options.getInt("color_GPS_Value_fon", color_GPS_Value_fon.getValue()));
		color_GPS_Value_fon.setSummary(color_GPS_Value_fon.convertToARGB(color_GPS_Value_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Value_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The order of these blocks sets nothing on screen, since placement comes from opt_color;
		// each block depends only on its own key.
		color_Rez_Text=(ColorPickerPreference) findPreference("color_Rez_Text");
		color_Rez_Text.onColorChanged(Options.getInt("color_Rez_Text", color_Rez_Text.getValue()));
		color_Rez_Text.setSummary(color_Rez_Text.convertToARGB(color_Rez_Text.getValue()).toUpperCase(Locale.getDefault()));
		color_Rez_Text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Rez_Fon=(ColorPickerPreference) findPreference("color_Rez_Fon");
		color_Rez_Fon.onColorChanged(Options.getInt("color_Rez_Fon", color_Rez_Fon.getValue()));
		color_Rez_Fon.setSummary(color_Rez_Fon.convertToARGB(color_Rez_Fon.getValue()).toUpperCase(Locale.getDefault()));
		color_Rez_Fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Scale_text=(ColorPickerPreference) findPreference("color_GPS_Scale_text");
		color_GPS_Scale_text.onColorChanged(Options.getInt("color_GPS_Scale_text", color_GPS_Scale_text.getValue()));
		color_GPS_Scale_text.setSummary(color_GPS_Scale_text.convertToARGB(color_GPS_Scale_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Scale_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Scale_fon=(ColorPickerPreference) findPreference("color_GPS_Scale_fon");
		color_GPS_Scale_fon.onColorChanged(Options.getInt("color_GPS_Scale_fon", color_GPS_Scale_fon.getValue()));
		color_GPS_Scale_fon.setSummary(color_GPS_Scale_fon.convertToARGB(color_GPS_Scale_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Scale_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_LBU_text=(ColorPickerPreference) findPreference("color_GPS_LBU_text");
		color_GPS_LBU_text.onColorChanged(Options.getInt("color_GPS_LBU_text", color_GPS_LBU_text.getValue()));
		color_GPS_LBU_text.setSummary(color_GPS_LBU_text.convertToARGB(color_GPS_LBU_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_LBU_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_LBU_fon=(ColorPickerPreference) findPreference("color_GPS_LBU_fon");
		color_GPS_LBU_fon.onColorChanged(Options.getInt("color_GPS_LBU_fon", color_GPS_LBU_fon.getValue()));
		color_GPS_LBU_fon.setSummary(color_GPS_LBU_fon.convertToARGB(color_GPS_LBU_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_LBU_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Time_text=(ColorPickerPreference) findPreference("color_GPS_Time_text");
		color_GPS_Time_text.onColorChanged(Options.getInt("color_GPS_Time_text", color_GPS_Time_text.getValue()));
		color_GPS_Time_text.setSummary(color_GPS_Time_text.convertToARGB(color_GPS_Time_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Time_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Time_fon=(ColorPickerPreference) findPreference("color_GPS_Time_fon");
		color_GPS_Time_fon.onColorChanged(Options.getInt("color_GPS_Time_fon", color_GPS_Time_fon.getValue()));
		color_GPS_Time_fon.setSummary(color_GPS_Time_fon.convertToARGB(color_GPS_Time_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Time_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Info_text=(ColorPickerPreference) findPreference("color_GPS_Info_text");
		color_GPS_Info_text.onColorChanged(Options.getInt("color_GPS_Info_text", color_GPS_Info_text.getValue()));
		color_GPS_Info_text.setSummary(color_GPS_Info_text.convertToARGB(color_GPS_Info_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Info_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Info_fon=(ColorPickerPreference) findPreference("color_GPS_Info_fon");
		color_GPS_Info_fon.onColorChanged(Options.getInt("color_GPS_Info_fon", color_GPS_Info_fon.getValue()));
		color_GPS_Info_fon.setSummary(color_GPS_Info_fon.convertToARGB(color_GPS_Info_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Info_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_FL_text=(ColorPickerPreference) findPreference("color_GPS_FL_text");
		color_GPS_FL_text.onColorChanged(Options.getInt("color_GPS_FL_text", color_GPS_FL_text.getValue()));
		color_GPS_FL_text.setSummary(color_GPS_FL_text.convertToARGB(color_GPS_FL_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_FL_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_FL_fon=(ColorPickerPreference) findPreference("color_GPS_FL_fon");
		color_GPS_FL_fon.onColorChanged(Options.getInt("color_GPS_FL_fon", color_GPS_FL_fon.getValue()));
		color_GPS_FL_fon.setSummary(color_GPS_FL_fon.convertToARGB(color_GPS_FL_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_FL_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_R_text=(ColorPickerPreference) findPreference("color_GPS_R_text");
		color_GPS_R_text.onColorChanged(Options.getInt("color_GPS_R_text", color_GPS_R_text.getValue()));
		color_GPS_R_text.setSummary(color_GPS_R_text.convertToARGB(color_GPS_R_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_R_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_R_fon=(ColorPickerPreference) findPreference("color_GPS_R_fon");
		color_GPS_R_fon.onColorChanged(Options.getInt("color_GPS_R_fon", color_GPS_R_fon.getValue()));
		color_GPS_R_fon.setSummary(color_GPS_R_fon.convertToARGB(color_GPS_R_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_R_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_ILS_text=(ColorPickerPreference) findPreference("color_GPS_ILS_text");
		color_GPS_ILS_text.onColorChanged(Options.getInt("color_GPS_ILS_text", color_GPS_ILS_text.getValue()));
		color_GPS_ILS_text.setSummary(color_GPS_ILS_text.convertToARGB(color_GPS_ILS_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_ILS_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_ILS_calc=(ColorPickerPreference) findPreference("color_GPS_ILS_calc");
		color_GPS_ILS_calc.onColorChanged(Options.getInt("color_GPS_ILS_calc", color_GPS_ILS_calc.getValue()));
		color_GPS_ILS_calc.setSummary(color_GPS_ILS_calc.convertToARGB(color_GPS_ILS_calc.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_ILS_calc.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_ILS_fon=(ColorPickerPreference) findPreference("color_GPS_ILS_fon");
		color_GPS_ILS_fon.onColorChanged(Options.getInt("color_GPS_ILS_fon", color_GPS_ILS_fon.getValue()));
		color_GPS_ILS_fon.setSummary(color_GPS_ILS_fon.convertToARGB(color_GPS_ILS_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_ILS_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The BP Info pickers are loaded and saved here like every other picker, though no reset
		// branch restores them.
		color_BP_Info_text=(ColorPickerPreference) findPreference("color_BP_Info_text");
		color_BP_Info_text.onColorChanged(Options.getInt("color_BP_Info_text", color_BP_Info_text.getValue()));
		color_BP_Info_text.setSummary(color_BP_Info_text.convertToARGB(color_BP_Info_text.getValue()).toUpperCase(Locale.getDefault()));
		color_BP_Info_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_BP_Info_calc=(ColorPickerPreference) findPreference("color_BP_Info_calc");
		color_BP_Info_calc.onColorChanged(Options.getInt("color_BP_Info_calc", color_BP_Info_calc.getValue()));
		color_BP_Info_calc.setSummary(color_BP_Info_calc.convertToARGB(color_BP_Info_calc.getValue()).toUpperCase(Locale.getDefault()));
		color_BP_Info_calc.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_BP_Info_fon=(ColorPickerPreference) findPreference("color_BP_Info_fon");
		color_BP_Info_fon.onColorChanged(Options.getInt("color_BP_Info_fon", color_BP_Info_fon.getValue()));
		color_BP_Info_fon.setSummary(color_BP_Info_fon.convertToARGB(color_BP_Info_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_BP_Info_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The four PPM_Zag keys, together with Dano, Otvet and Rez, form the group that the ISR
		// reset restores.
		color_PPM_Zag=(ColorPickerPreference) findPreference("color_PPM_Zag");
		color_PPM_Zag.onColorChanged(Options.getInt("color_PPM_Zag", color_PPM_Zag.getValue()));
		color_PPM_Zag.setSummary(color_PPM_Zag.convertToARGB(color_PPM_Zag.getValue()).toUpperCase(Locale.getDefault()));
		color_PPM_Zag.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_PPM_Zag_Act=(ColorPickerPreference) findPreference("color_PPM_Zag_Act");
		color_PPM_Zag_Act.onColorChanged(Options.getInt("color_PPM_Zag_Act", color_PPM_Zag_Act.getValue()));
		color_PPM_Zag_Act.setSummary(color_PPM_Zag_Act.convertToARGB(color_PPM_Zag_Act.getValue()).toUpperCase(Locale.getDefault()));
		color_PPM_Zag_Act.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_PPM_Zag_Tar=(ColorPickerPreference) findPreference("color_PPM_Zag_Tar");
		color_PPM_Zag_Tar.onColorChanged(Options.getInt("color_PPM_Zag_Tar", color_PPM_Zag_Tar.getValue()));
		color_PPM_Zag_Tar.setSummary(color_PPM_Zag_Tar.convertToARGB(color_PPM_Zag_Tar.getValue()).toUpperCase(Locale.getDefault()));
		color_PPM_Zag_Tar.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_PPM_Zag_Act_Tar=(ColorPickerPreference) findPreference("color_PPM_Zag_Act_Tar");
		color_PPM_Zag_Act_Tar.onColorChanged(Options.getInt("color_PPM_Zag_Act_Tar", color_PPM_Zag_Act_Tar.getValue()));
		color_PPM_Zag_Act_Tar.setSummary(color_PPM_Zag_Act_Tar.convertToARGB(color_PPM_Zag_Act_Tar.getValue()).toUpperCase(Locale.getDefault()));
		color_PPM_Zag_Act_Tar.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The key here must match the string removed in the GPS reset branch, or a reset would
		// leave the stored value in place.
		color_Dialog_List_Act_text=(ColorPickerPreference) findPreference("color_Dialog_List_Act_text");
		color_Dialog_List_Act_text.onColorChanged(Options.getInt("color_Dialog_List_Act_text", color_Dialog_List_Act_text.getValue()));
		color_Dialog_List_Act_text.setSummary(color_Dialog_List_Act_text.convertToARGB(color_Dialog_List_Act_text.getValue()).toUpperCase(Locale.getDefault()));
		color_Dialog_List_Act_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Dano and Otvet each have a background picker and a separate _text picker; the ISR reset
		// gives both text colors 0xFFBEBEBE.
		color_Dano=(ColorPickerPreference) findPreference("color_Dano");
		color_Dano.onColorChanged(Options.getInt("color_Dano", color_Dano.getValue()));
		color_Dano.setSummary(color_Dano.convertToARGB(color_Dano.getValue()).toUpperCase(Locale.getDefault()));
		color_Dano.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Otvet=(ColorPickerPreference) findPreference("color_Otvet");
		color_Otvet.onColorChanged(Options.getInt("color_Otvet", color_Otvet.getValue()));
		color_Otvet.setSummary(color_Otvet.convertToARGB(color_Otvet.getValue()).toUpperCase(Locale.getDefault()));
		color_Otvet.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Dano_text=(ColorPickerPreference) findPreference("color_Dano_text");
		color_Dano_text.onColorChanged(Options.getInt("color_Dano_text", color_Dano_text.getValue()));
		color_Dano_text.setSummary(color_Dano_text.convertToARGB(color_Dano_text.getValue()).toUpperCase(Locale.getDefault()));
		color_Dano_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Otvet_text=(ColorPickerPreference) findPreference("color_Otvet_text");
		color_Otvet_text.onColorChanged(Options.getInt("color_Otvet_text", color_Otvet_text.getValue()));
		color_Otvet_text.setSummary(color_Otvet_text.convertToARGB(color_Otvet_text.getValue()).toUpperCase(Locale.getDefault()));
		color_Otvet_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Minute and distance marker colors; the GPS reset makes the distance one Color.rgb(64,
		// 64, 0), which is 0xFF404000.
		color_GPS_Minute_S=(ColorPickerPreference) findPreference("color_GPS_Minute_S");
		color_GPS_Minute_S.onColorChanged(Options.getInt("color_GPS_Minute_S", color_GPS_Minute_S.getValue()));
		color_GPS_Minute_S.setSummary(color_GPS_Minute_S.convertToARGB(color_GPS_Minute_S.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Minute_S.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Distance_S=(ColorPickerPreference) findPreference("color_GPS_Distance_S");
		color_GPS_Distance_S.onColorChanged(Options.getInt("color_GPS_Distance_S", color_GPS_Distance_S.getValue()));
		color_GPS_Distance_S.setSummary(color_GPS_Distance_S.convertToARGB(color_GPS_Distance_S.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Distance_S.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_ILS_Labels=(ColorPickerPreference) findPreference("color_ILS_Labels");
		color_ILS_Labels.onColorChanged(Options.getInt("color_ILS_Labels", color_ILS_Labels.getValue()));
		color_ILS_Labels.setSummary(color_ILS_Labels.convertToARGB(color_ILS_Labels.getValue()).toUpperCase(Locale.getDefault()));
		color_ILS_Labels.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_PPM_Segments=(ColorPickerPreference) findPreference("color_PPM_Segments");
		color_PPM_Segments.onColorChanged(Options.getInt("color_PPM_Segments", color_PPM_Segments.getValue()));
		color_PPM_Segments.setSummary(color_PPM_Segments.convertToARGB(color_PPM_Segments.getValue()).toUpperCase(Locale.getDefault()));
		color_PPM_Segments.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Tar=(ColorPickerPreference) findPreference("color_GPS_Tar");
		color_GPS_Tar.onColorChanged(Options.getInt("color_GPS_Tar", color_GPS_Tar.getValue()));
		color_GPS_Tar.setSummary(color_GPS_Tar.convertToARGB(color_GPS_Tar.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Tar.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Path=(ColorPickerPreference) findPreference("color_GPS_Path");
		color_GPS_Path.onColorChanged(Options.getInt("color_GPS_Path", color_GPS_Path.getValue()));
		color_GPS_Path.setSummary(color_GPS_Path.convertToARGB(color_GPS_Path.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Path.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Nadpis pickers come in text and background pairs, each keyed by its own field name.
		color_GPS_Text_Nadpis=(ColorPickerPreference) findPreference("color_GPS_Text_Nadpis");
		color_GPS_Text_Nadpis.onColorChanged(Options.getInt("color_GPS_Text_Nadpis", color_GPS_Text_Nadpis.getValue()));
		color_GPS_Text_Nadpis.setSummary(color_GPS_Text_Nadpis.convertToARGB(color_GPS_Text_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Text_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_Nadpis=(ColorPickerPreference) findPreference("color_GPS_Fon_Nadpis");
		color_GPS_Fon_Nadpis.onColorChanged(Options.getInt("color_GPS_Fon_Nadpis", color_GPS_Fon_Nadpis.getValue()));
		color_GPS_Fon_Nadpis.setSummary(color_GPS_Fon_Nadpis.convertToARGB(color_GPS_Fon_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_PPM_Nadpis=(ColorPickerPreference) findPreference("color_GPS_PPM_Nadpis");
		color_GPS_PPM_Nadpis.onColorChanged(Options.getInt("color_GPS_PPM_Nadpis", color_GPS_PPM_Nadpis.getValue()));
		color_GPS_PPM_Nadpis.setSummary(color_GPS_PPM_Nadpis.convertToARGB(color_GPS_PPM_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_PPM_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_PPM_Fon=(ColorPickerPreference) findPreference("color_GPS_PPM_Fon");
		color_GPS_PPM_Fon.onColorChanged(Options.getInt("color_GPS_PPM_Fon", color_GPS_PPM_Fon.getValue()));
		color_GPS_PPM_Fon.setSummary(color_GPS_PPM_Fon.convertToARGB(color_GPS_PPM_Fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_PPM_Fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_AP_Nadpis=(ColorPickerPreference) findPreference("color_GPS_AP_Nadpis");
		color_GPS_AP_Nadpis.onColorChanged(Options.getInt("color_GPS_AP_Nadpis", color_GPS_AP_Nadpis.getValue()));
		color_GPS_AP_Nadpis.setSummary(color_GPS_AP_Nadpis.convertToARGB(color_GPS_AP_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_AP_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_AP=(ColorPickerPreference) findPreference("color_GPS_Fon_AP");
		color_GPS_Fon_AP.onColorChanged(Options.getInt("color_GPS_Fon_AP", color_GPS_Fon_AP.getValue()));
		color_GPS_Fon_AP.setSummary(color_GPS_Fon_AP.convertToARGB(color_GPS_Fon_AP.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_AP.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_FIX_Nadpis=(ColorPickerPreference) findPreference("color_GPS_FIX_Nadpis");
		color_GPS_FIX_Nadpis.onColorChanged(Options.getInt("color_GPS_FIX_Nadpis", color_GPS_FIX_Nadpis.getValue()));
		color_GPS_FIX_Nadpis.setSummary(color_GPS_FIX_Nadpis.convertToARGB(color_GPS_FIX_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_FIX_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_FIX=(ColorPickerPreference) findPreference("color_GPS_Fon_FIX");
		color_GPS_Fon_FIX.onColorChanged(Options.getInt("color_GPS_Fon_FIX", color_GPS_Fon_FIX.getValue()));
		color_GPS_Fon_FIX.setSummary(color_GPS_Fon_FIX.convertToARGB(color_GPS_Fon_FIX.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_FIX.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_RNAV_Nadpis=(ColorPickerPreference) findPreference("color_GPS_RNAV_Nadpis");
		color_GPS_RNAV_Nadpis.onColorChanged(Options.getInt("color_GPS_RNAV_Nadpis", color_GPS_RNAV_Nadpis.getValue()));
		color_GPS_RNAV_Nadpis.setSummary(color_GPS_RNAV_Nadpis.convertToARGB(color_GPS_RNAV_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_RNAV_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_RNAV=(ColorPickerPreference) findPreference("color_GPS_Fon_RNAV");
		color_GPS_Fon_RNAV.onColorChanged(Options.getInt("color_GPS_Fon_RNAV", color_GPS_Fon_RNAV.getValue()));
		color_GPS_Fon_RNAV.setSummary(color_GPS_Fon_RNAV.convertToARGB(color_GPS_Fon_RNAV.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_RNAV.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_TWPT_Nadpis=(ColorPickerPreference) findPreference("color_GPS_TWPT_Nadpis");
		color_GPS_TWPT_Nadpis.onColorChanged(Options.getInt("color_GPS_TWPT_Nadpis", color_GPS_TWPT_Nadpis.getValue()));
		color_GPS_TWPT_Nadpis.setSummary(color_GPS_TWPT_Nadpis.convertToARGB(color_GPS_TWPT_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_TWPT_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_TWPT=(ColorPickerPreference) findPreference("color_GPS_Fon_TWPT");
		color_GPS_Fon_TWPT.onColorChanged(Options.getInt("color_GPS_Fon_TWPT", color_GPS_Fon_TWPT.getValue()));
		color_GPS_Fon_TWPT.setSummary(color_GPS_Fon_TWPT.convertToARGB(color_GPS_Fon_TWPT.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_TWPT.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_OBST_Nadpis=(ColorPickerPreference) findPreference("color_GPS_OBST_Nadpis");
		color_GPS_OBST_Nadpis.onColorChanged(Options.getInt("color_GPS_OBST_Nadpis", color_GPS_OBST_Nadpis.getValue()));
		color_GPS_OBST_Nadpis.setSummary(color_GPS_OBST_Nadpis.convertToARGB(color_GPS_OBST_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_OBST_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_OBST=(ColorPickerPreference) findPreference("color_GPS_Fon_OBST");
		color_GPS_Fon_OBST.onColorChanged(Options.getInt("color_GPS_Fon_OBST", color_GPS_Fon_OBST.getValue()));
		color_GPS_Fon_OBST.setSummary(color_GPS_Fon_OBST.convertToARGB(color_GPS_Fon_OBST.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_OBST.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_RNT_Nadpis=(ColorPickerPreference) findPreference("color_GPS_RNT_Nadpis");
		color_GPS_RNT_Nadpis.onColorChanged(Options.getInt("color_GPS_RNT_Nadpis", color_GPS_RNT_Nadpis.getValue()));
		color_GPS_RNT_Nadpis.setSummary(color_GPS_RNT_Nadpis.convertToARGB(color_GPS_RNT_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_RNT_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_RNT=(ColorPickerPreference) findPreference("color_GPS_Fon_RNT");
		color_GPS_Fon_RNT.onColorChanged(Options.getInt("color_GPS_Fon_RNT", color_GPS_Fon_RNT.getValue()));
		color_GPS_Fon_RNT.setSummary(color_GPS_Fon_RNT.convertToARGB(color_GPS_Fon_RNT.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_RNT.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_DME_Nadpis=(ColorPickerPreference) findPreference("color_GPS_DME_Nadpis");
		color_GPS_DME_Nadpis.onColorChanged(Options.getInt("color_GPS_DME_Nadpis", color_GPS_DME_Nadpis.getValue()));
		color_GPS_DME_Nadpis.setSummary(color_GPS_DME_Nadpis.convertToARGB(color_GPS_DME_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_DME_Nadpis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_DME=(ColorPickerPreference) findPreference("color_GPS_Fon_DME");
		color_GPS_Fon_DME.onColorChanged(Options.getInt("color_GPS_Fon_DME", color_GPS_Fon_DME.getValue()));
		color_GPS_Fon_DME.setSummary(color_GPS_Fon_DME.convertToARGB(color_GPS_Fon_DME.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_DME.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Route and runway-end label colors; the GPS reset uses 0xC0FFFFFF (white at alpha 192)
		// for the backgrounds here.
		color_GPS_Route_Text_MK=(ColorPickerPreference) findPreference("color_GPS_Route_Text_MK");
		color_GPS_Route_Text_MK.onColorChanged(Options.getInt("color_GPS_Route_Text_MK", color_GPS_Route_Text_MK.getValue()));
		color_GPS_Route_Text_MK.setSummary(color_GPS_Route_Text_MK.convertToARGB(color_GPS_Route_Text_MK.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Text_MK.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Route_Text_IK=(ColorPickerPreference) findPreference("color_GPS_Route_Text_IK");
		color_GPS_Route_Text_IK.onColorChanged(Options.getInt("color_GPS_Route_Text_IK", color_GPS_Route_Text_IK.getValue()));
		color_GPS_Route_Text_IK.setSummary(color_GPS_Route_Text_IK.convertToARGB(color_GPS_Route_Text_IK.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Text_IK.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Route_Fon_K=(ColorPickerPreference) findPreference("color_GPS_Route_Fon_K");
		color_GPS_Route_Fon_K.onColorChanged(Options.getInt("color_GPS_Route_Fon_K", color_GPS_Route_Fon_K.getValue()));
		color_GPS_Route_Fon_K.setSummary(color_GPS_Route_Fon_K.convertToARGB(color_GPS_Route_Fon_K.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Fon_K.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Route_Text_S=(ColorPickerPreference) findPreference("color_GPS_Route_Text_S");
		color_GPS_Route_Text_S.onColorChanged(Options.getInt("color_GPS_Route_Text_S", color_GPS_Route_Text_S.getValue()));
		color_GPS_Route_Text_S.setSummary(color_GPS_Route_Text_S.convertToARGB(color_GPS_Route_Text_S.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Text_S.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Route_Fon_S=(ColorPickerPreference) findPreference("color_GPS_Route_Fon_S");
		color_GPS_Route_Fon_S.onColorChanged(Options.getInt("color_GPS_Route_Fon_S", color_GPS_Route_Fon_S.getValue()));
		color_GPS_Route_Fon_S.setSummary(color_GPS_Route_Fon_S.convertToARGB(color_GPS_Route_Fon_S.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Fon_S.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Fon_RWY_END=(ColorPickerPreference) findPreference("color_GPS_Fon_RWY_END");
		color_GPS_Fon_RWY_END.onColorChanged(Options.getInt("color_GPS_Fon_RWY_END", color_GPS_Fon_RWY_END.getValue()));
		color_GPS_Fon_RWY_END.setSummary(color_GPS_Fon_RWY_END.convertToARGB(color_GPS_Fon_RWY_END.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Fon_RWY_END.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Text_RWY_END=(ColorPickerPreference) findPreference("color_GPS_Text_RWY_END");
		color_GPS_Text_RWY_END.onColorChanged(Options.getInt("color_GPS_Text_RWY_END", color_GPS_Text_RWY_END.getValue()));
		color_GPS_Text_RWY_END.setSummary(color_GPS_Text_RWY_END.convertToARGB(color_GPS_Text_RWY_END.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Text_RWY_END.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_curK_text=(ColorPickerPreference) findPreference("color_GPS_curK_text");
		color_GPS_curK_text.onColorChanged(Options.getInt("color_GPS_curK_text", color_GPS_curK_text.getValue()));
		color_GPS_curK_text.setSummary(color_GPS_curK_text.convertToARGB(color_GPS_curK_text.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_curK_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_curK_fon=(ColorPickerPreference) findPreference("color_GPS_curK_fon");
		color_GPS_curK_fon.onColorChanged(Options.getInt("color_GPS_curK_fon", color_GPS_curK_fon.getValue()));
		color_GPS_curK_fon.setSummary(color_GPS_curK_fon.convertToARGB(color_GPS_curK_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_curK_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The ki_13 pair appears in the GPS reset, where its text color is set fully transparent.
		color_ki_13_text=(ColorPickerPreference) findPreference("color_ki_13_text");
		color_ki_13_text.onColorChanged(Options.getInt("color_ki_13_text", color_ki_13_text.getValue()));
		color_ki_13_text.setSummary(color_ki_13_text.convertToARGB(color_ki_13_text.getValue()).toUpperCase(Locale.getDefault()));
		color_ki_13_text.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_ki_13_fon=(ColorPickerPreference) findPreference("color_ki_13_fon");
		color_ki_13_fon.onColorChanged(Options.getInt("color_ki_13_fon", color_ki_13_fon.getValue()));
		color_ki_13_fon.setSummary(color_ki_13_fon.convertToARGB(color_ki_13_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_ki_13_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_Text_1=(ColorPickerPreference) findPreference("color_label_Text_1");
		color_label_Text_1.onColorChanged(Options.getInt("color_label_Text_1", color_label_Text_1.getValue()));
		color_label_Text_1.setSummary(color_label_Text_1.convertToARGB(color_label_Text_1.getValue()).toUpperCase(Locale.getDefault()));
		color_label_Text_1.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_Text_2=(ColorPickerPreference) findPreference("color_label_Text_2");
		color_label_Text_2.onColorChanged(Options.getInt("color_label_Text_2", color_label_Text_2.getValue()));
		color_label_Text_2.setSummary(color_label_Text_2.convertToARGB(color_label_Text_2.getValue()).toUpperCase(Locale.getDefault()));
		color_label_Text_2.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_Fon=(ColorPickerPreference) findPreference("color_label_Fon");
		color_label_Fon.onColorChanged(Options.getInt("color_label_Fon", color_label_Fon.getValue()));
		color_label_Fon.setSummary(color_label_Fon.convertToARGB(color_label_Fon.getValue()).toUpperCase(Locale.getDefault()));
		color_label_Fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_D=(ColorPickerPreference) findPreference("color_label_D");
		color_label_D.onColorChanged(Options.getInt("color_label_D", color_label_D.getValue()));
		color_label_D.setSummary(color_label_D.convertToARGB(color_label_D.getValue()).toUpperCase(Locale.getDefault()));
		color_label_D.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_T=(ColorPickerPreference) findPreference("color_label_T");
		color_label_T.onColorChanged(Options.getInt("color_label_T", color_label_T.getValue()));
		color_label_T.setSummary(color_label_T.convertToARGB(color_label_T.getValue()).toUpperCase(Locale.getDefault()));
		color_label_T.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_label_RPU=(ColorPickerPreference) findPreference("color_label_RPU");
		color_label_RPU.onColorChanged(Options.getInt("color_label_RPU", color_label_RPU.getValue()));
		color_label_RPU.setSummary(color_label_RPU.convertToARGB(color_label_RPU.getValue()).toUpperCase(Locale.getDefault()));
		color_label_RPU.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// The three stripe colors that follow all reset to alpha 0x20 values in the GPS branch.
		color_R_KBK=(ColorPickerPreference) findPreference("color_R_KBK");
		color_R_KBK.onColorChanged(Options.getInt("color_R_KBK", color_R_KBK.getValue()));
		color_R_KBK.setSummary(color_R_KBK.convertToARGB(color_R_KBK.getValue()).toUpperCase(Locale.getDefault()));
		color_R_KBK.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Route_Polosa=(ColorPickerPreference) findPreference("color_GPS_Route_Polosa");
		color_GPS_Route_Polosa.onColorChanged(Options.getInt("color_GPS_Route_Polosa", color_GPS_Route_Polosa.getValue()));
		color_GPS_Route_Polosa.setSummary(color_GPS_Route_Polosa.convertToARGB(color_GPS_Route_Polosa.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Route_Polosa.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Trk_Polosa=(ColorPickerPreference) findPreference("color_GPS_Trk_Polosa");
		color_GPS_Trk_Polosa.onColorChanged(Options.getInt("color_GPS_Trk_Polosa", color_GPS_Trk_Polosa.getValue()));
		color_GPS_Trk_Polosa.setSummary(color_GPS_Trk_Polosa.convertToARGB(color_GPS_Trk_Polosa.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Trk_Polosa.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// No branch of onPreferenceClick restores the three Auto_Veter keys, so whatever Options
		// holds for them survives both resets.
		color_Auto_Veter_act=(ColorPickerPreference) findPreference("color_Auto_Veter_act");
		color_Auto_Veter_act.onColorChanged(Options.getInt("color_Auto_Veter_act", color_Auto_Veter_act.getValue()));
		color_Auto_Veter_act.setSummary(color_Auto_Veter_act.convertToARGB(color_Auto_Veter_act.getValue()).toUpperCase(Locale.getDefault()));
		color_Auto_Veter_act.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Auto_Veter_old=(ColorPickerPreference) findPreference("color_Auto_Veter_old");
		color_Auto_Veter_old.onColorChanged(Options.getInt("color_Auto_Veter_old", color_Auto_Veter_old.getValue()));
		color_Auto_Veter_old.setSummary(color_Auto_Veter_old.convertToARGB(color_Auto_Veter_old.getValue()).toUpperCase(Locale.getDefault()));
		color_Auto_Veter_old.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_Auto_Veter_fon=(ColorPickerPreference) findPreference("color_Auto_Veter_fon");
		color_Auto_Veter_fon.onColorChanged(Options.getInt("color_Auto_Veter_fon", color_Auto_Veter_fon.getValue()));
		color_Auto_Veter_fon.setSummary(color_Auto_Veter_fon.convertToARGB(color_Auto_Veter_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_Auto_Veter_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Tile colors are restored by the GPS reset.
		color_GPS_Tile_fon=(ColorPickerPreference) findPreference("color_GPS_Tile_fon");
		color_GPS_Tile_fon.onColorChanged(Options.getInt("color_GPS_Tile_fon", color_GPS_Tile_fon.getValue()));
		color_GPS_Tile_fon.setSummary(color_GPS_Tile_fon.convertToARGB(color_GPS_Tile_fon.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Tile_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Tile_line=(ColorPickerPreference) findPreference("color_GPS_Tile_line");
		color_GPS_Tile_line.onColorChanged(Options.getInt("color_GPS_Tile_line", color_GPS_Tile_line.getValue()));
		color_GPS_Tile_line.setSummary(color_GPS_Tile_line.convertToARGB(color_GPS_Tile_line.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Tile_line.setOnPreferenceChangeListener(frag_Opt_Color.this);

		// Satellite colors; the background one resets to 0x80FFFFFF, half-transparent white, like
		// the scale background.
		color_GPS_Sat_vis=(ColorPickerPreference) findPreference("color_GPS_Sat_vis");
		color_GPS_Sat_vis.onColorChanged(Options.getInt("color_GPS_Sat_vis", color_GPS_Sat_vis.getValue()));
		color_GPS_Sat_vis.setSummary(color_GPS_Sat_vis.convertToARGB(color_GPS_Sat_vis.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Sat_vis.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Sat_work=(ColorPickerPreference) findPreference("color_GPS_Sat_work");
		color_GPS_Sat_work.onColorChanged(Options.getInt("color_GPS_Sat_work", color_GPS_Sat_work.getValue()));
		color_GPS_Sat_work.setSummary(color_GPS_Sat_work.convertToARGB(color_GPS_Sat_work.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Sat_work.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Sat_acc=(ColorPickerPreference) findPreference("color_GPS_Sat_acc");
		color_GPS_Sat_acc.onColorChanged(Options.getInt("color_GPS_Sat_acc", color_GPS_Sat_acc.getValue()));
		color_GPS_Sat_acc.setSummary(color_GPS_Sat_acc.convertToARGB(color_GPS_Sat_acc.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Sat_acc.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Sat_bat=(ColorPickerPreference) findPreference("color_GPS_Sat_bat");
		color_GPS_Sat_bat.onColorChanged(Options.getInt("color_GPS_Sat_bat", color_GPS_Sat_bat.getValue()));
		color_GPS_Sat_bat.setSummary(color_GPS_Sat_bat.convertToARGB(color_GPS_Sat_bat.getValue()).toUpperCase(Locale.getDefault()));
		color_GPS_Sat_bat.setOnPreferenceChangeListener(frag_Opt_Color.this);

		color_GPS_Sat_fon=(ColorPickerPreference) findPreference("color_GPS_Sat_fon");
		color_GPS_Sat_fon.onColorChanged(Options.getInt("color_GPS_Sat_fon", color_GPS_Sat_fon.getValue()));
		color_GPS_Sat_fon.setSummary(color_GPS_Sat_fon.convertToARGB(color_GPS_Sat_fon.getValue()).toUpperCase(Locale.getDefault()));
		// Last picker wired; the fragment adds no further state once the loop of blocks ends.
		color_GPS_Sat_fon.setOnPreferenceChangeListener(frag_Opt_Color.this);

	 }

	 /**
	  * Runs on every resume, not only the first, so the activity title is set back to this
	  * screen's title after returning from another screen.
	  */
	 @Override
	 public void onResume() {
		 super.onResume();
		// getActivity() is non-null only while the fragment is attached, which holds during
		// onResume.
		getActivity().setTitle(getString(R.string.tl_ps_Color));
	 }

	 /**
	  * Change callback for every color picker: converts the new value to an int, updates the
	  * summary and saves the color to Options.
	  */
	 @Override 
	 public boolean onPreferenceChange (Preference preference, Object newValue) {

		 // An exact class-name match, so a subclass of ColorPickerPreference would fail this test
		 // and its change would be neither saved nor shown.
		 if(preference.getClass().getName().equals("ixsavio.colorpicker.ColorPickerPreference")) {
			 // Goes through text so that any newValue whose string form is a decimal int is
			 // accepted; e.g. an Integer of -65536 becomes "-65536" and parses back to 0xFFFF0000.
			 // Text that is not a decimal int makes parseInt throw NumberFormatException.
			 int color = Integer.parseInt(String.valueOf(newValue));
			 // Called through the class name here, unlike the instance calls in onCreate, because
			 // the parameter has the base Preference type.
			 preference.setSummary(ColorPickerPreference.convertToARGB(color).toUpperCase(Locale.getDefault()));
			 // Saves under the preference's own key, the same string onCreate reads with getInt,
			 // so the pick is seen the next time the screen is built; apply() writes without
			 // blocking the UI thread.
			 Options.edit().putInt(preference.getKey(), color).apply();
		 }

        // Returning false tells the Android preference framework not to store newValue into the
        // Preference itself, so the Options write above is the only record of the pick made here.
        return false;
	}

	// ------------- Restore default settings
	@Override
	public boolean onPreferenceClick(Preference preference){
		// ISR
		if( preference.equals(default_ISR_color) ) {
			// Color.YELLOW is 0xFFFFFF00, which is why the summary literal below reads
			// "#FFFFFF00".
			int defPPM_Zag = Color.YELLOW;
			color_PPM_Zag.onColorChanged(defPPM_Zag);
			// Summaries in both branches are fixed strings, not derived from the int, so a changed
			// default needs its literal changed too, e.g. 0xFF00F0F0 must be written "#FF00F0F0".
			color_PPM_Zag.setSummary("#FFFFFF00");
			// Removing the key rather than writing the default means the next onCreate reads
			// nothing and falls back to the picker's own getValue(); the default shown here
			// persists only as long as that value does.
			Options.edit().remove("color_PPM_Zag").apply();
			// Each reset follows the same three steps: apply the default int to the picker, set
			// its summary literal, remove its key from Options.
			int defPPM_Zag_Act = 0xFF00F0F0;
			color_PPM_Zag_Act.onColorChanged(defPPM_Zag_Act);
			color_PPM_Zag_Act.setSummary("#FF00F0F0");
			Options.edit().remove("color_PPM_Zag_Act").apply();
			// In ARGB each literal splits into bytes; 0xFFFF4040 is alpha FF (opaque), red FF,
			// green 40, blue 40, a light red.
			int defPPM_Zag_Tar = 0xFFFF4040;
			color_PPM_Zag_Tar.onColorChanged(defPPM_Zag_Tar);
			color_PPM_Zag_Tar.setSummary("#FFFF4040");
			Options.edit().remove("color_PPM_Zag_Tar").apply();
			int defPPM_Zag_Act_Tar = 0xFFF000F0;
			color_PPM_Zag_Act_Tar.onColorChanged(defPPM_Zag_Act_Tar);
			color_PPM_Zag_Act_Tar.setSummary("#FFF000F0");
			Options.edit().remove("color_PPM_Zag_Act_Tar").apply();
			// Dano and Otvet backgrounds are dark opaque green 0xFF006000 and dark blue
			// 0xFF000060; their text colors that follow are both 0xFFBEBEBE.
			int defDano = 0xFF006000;
			color_Dano.onColorChanged(defDano);
			color_Dano.setSummary("#FF006000");
			Options.edit().remove("color_Dano").apply();
			int defOtvet = 0xFF000060;
			color_Otvet.onColorChanged(defOtvet);
			color_Otvet.setSummary("#FF000060");
			Options.edit().remove("color_Otvet").apply();
			// Dano_text, Otvet_text and Rez_Text all reset to the same grey 0xFFBEBEBE.
			int defDano_text = 0xFFBEBEBE;
			color_Dano_text.onColorChanged(defDano_text);
			color_Dano_text.setSummary("#FFBEBEBE");
			Options.edit().remove("color_Dano_text").apply();
			int defOtvet_text = 0xFFBEBEBE;
			color_Otvet_text.onColorChanged(defOtvet_text);
			color_Otvet_text.setSummary("#FFBEBEBE");
			Options.edit().remove("color_Otvet_text").apply();
			int defRez_Text = 0xFFBEBEBE;
			color_Rez_Text.onColorChanged(defRez_Text);
			color_Rez_Text.setSummary("#FFBEBEBE");
			Options.edit().remove("color_Rez_Text").apply();
			// Rez_Fon is the last of the ten keys this branch resets; the Rez pair gets grey text
			// on 0xFF202020.
			int defRez_Fon = 0xFF202020;
			color_Rez_Fon.onColorChanged(defRez_Fon);
			color_Rez_Fon.setSummary("#FF202020");
			Options.edit().remove("color_Rez_Fon").apply();
			// The ISR click reports itself handled by returning true, while the GPS branch below
			// ends at the shared return false.
			return true;
		}
		// GPS
		else if( preference.equals(default_GPS_color) ) {
			// GPS branch: the header and solve backgrounds both reset to 0xC0808080, grey at alpha
			// 192 of 255, about 75% opaque.
			int defColor_Zag_text = 0xFFFFFF00;
			color_GPS_Zag_text.onColorChanged(defColor_Zag_text);
			color_GPS_Zag_text.setSummary("#FFFFFF00");
			Options.edit().remove("color_GPS_Zag_text").apply();
			int defColor_Zag_fon = 0xC0808080;
			color_GPS_Zag_fon.onColorChanged(defColor_Zag_fon);
			color_GPS_Zag_fon.setSummary("#C0808080");
			Options.edit().remove("color_GPS_Zag_fon").apply();
			int defColor_Solve_text = 0xFF00FFFF;
			color_GPS_Solve_text.onColorChanged(defColor_Solve_text);
			color_GPS_Solve_text.setSummary("#FF00FFFF");
			Options.edit().remove("color_GPS_Solve_text").apply();
			int defColor_Solve_fon = 0xC0808080;
			color_GPS_Solve_fon.onColorChanged(defColor_Solve_fon);
			color_GPS_Solve_fon.setSummary("#C0808080");
			Options.edit().remove("color_GPS_Solve_fon").apply();
			// White text on the 0xC00000FF blue background is reused for Value, LBU, Time, FL and
			// R text.
			int defColor_Value_text = 0xFFFFFFFF;
			color_GPS_Value_text.onColorChanged(defColor_Value_text);
			color_GPS_Value_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_Value_text").apply();
			int defColor_Value_fon = 0xC00000FF;
			color_GPS_Value_fon.onColorChanged(defColor_Value_fon);
			color_GPS_Value_fon.setSummary("#C00000FF");
			Options.edit().remove("color_GPS_Value_fon").apply();

			// Color.BLACK is 0xFF000000, matching the "#FF000000" literal.
			int defColor_Scale_text = Color.BLACK;
			color_GPS_Scale_text.onColorChanged(defColor_Scale_text);
			color_GPS_Scale_text.setSummary("#FF000000");
			Options.edit().remove("color_GPS_Scale_text").apply();
			// Alpha 0x80 is 128 of 255, so the scale background is about half transparent.
			int defColor_Scale_fon = 0x80FFFFFF;
			color_GPS_Scale_fon.onColorChanged(defColor_Scale_fon);
			color_GPS_Scale_fon.setSummary("#80FFFFFF");
			Options.edit().remove("color_GPS_Scale_fon").apply();
			int defColor_LBU_text = Color.WHITE;
			color_GPS_LBU_text.onColorChanged(defColor_LBU_text);
			color_GPS_LBU_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_LBU_text").apply();
			int defColor_LBU_fon = 0xC00000FF;
			color_GPS_LBU_fon.onColorChanged(defColor_LBU_fon);
			color_GPS_LBU_fon.setSummary("#C00000FF");
			Options.edit().remove("color_GPS_LBU_fon").apply();
			int defColor_Time_text = Color.WHITE;
			color_GPS_Time_text.onColorChanged(defColor_Time_text);
			color_GPS_Time_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_Time_text").apply();
			int defColor_Time_fon = 0xC00000FF;
			color_GPS_Time_fon.onColorChanged(defColor_Time_fon);
			color_GPS_Time_fon.setSummary("#C00000FF");
			Options.edit().remove("color_GPS_Time_fon").apply();
			// Color.YELLOW again, 0xFFFFFF00, matching the summary "#FFFFFF00".
			int defColor_Info_text = Color.YELLOW;
			color_GPS_Info_text.onColorChanged(defColor_Info_text);
			color_GPS_Info_text.setSummary("#FFFFFF00");
			Options.edit().remove("color_GPS_Info_text").apply();
			int defColor_Info_fon = 0xC00000FF;
			color_GPS_Info_fon.onColorChanged(defColor_Info_fon);
			color_GPS_Info_fon.setSummary("#C00000FF");
			Options.edit().remove("color_GPS_Info_fon").apply();
			int defColor_FL_text = Color.WHITE;
			color_GPS_FL_text.onColorChanged(defColor_FL_text);
			color_GPS_FL_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_FL_text").apply();
			// FL and R backgrounds share alpha 0xC0 with different hues: 0xC000A000 is green and
			// 0xC0905000 is brown-orange.
			int defColor_FL_fon = 0xC000A000;
			color_GPS_FL_fon.onColorChanged(defColor_FL_fon);
			color_GPS_FL_fon.setSummary("#C000A000");
			Options.edit().remove("color_GPS_FL_fon").apply();
			int defColor_R_text = Color.WHITE;
			color_GPS_R_text.onColorChanged(defColor_R_text);
			color_GPS_R_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_R_text").apply();
			// Literals may use lowercase hex, such as 0xffffffff on the next lines; the value is
			// the same and the summary literal stays uppercase.
			int defColor_R_fon = 0xC0905000;
			color_GPS_R_fon.onColorChanged(defColor_R_fon);
			color_GPS_R_fon.setSummary("#C0905000");
			Options.edit().remove("color_GPS_R_fon").apply();
			int defColor_ILS_text = 0xffffffff;
			color_GPS_ILS_text.onColorChanged(defColor_ILS_text);
			color_GPS_ILS_text.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_ILS_text").apply();
			int defColor_ILS_calc = 0xff00ffff;
			color_GPS_ILS_calc.onColorChanged(defColor_ILS_calc);
			color_GPS_ILS_calc.setSummary("#FF00FFFF");
			Options.edit().remove("color_GPS_ILS_calc").apply();
			int defColor_ILS_fon = 0xc00000ff;
			color_GPS_ILS_fon.onColorChanged(defColor_ILS_fon);
			color_GPS_ILS_fon.setSummary("#C00000FF");
			Options.edit().remove("color_GPS_ILS_fon").apply();
			int defColor_Minute_S = 0xff0000ff;
			color_GPS_Minute_S.onColorChanged(defColor_Minute_S);
			color_GPS_Minute_S.setSummary("#FF0000FF");
			Options.edit().remove("color_GPS_Minute_S").apply();
			// Color.rgb(64, 64, 0) gives an opaque int: 64 is 0x40, so the result is 0xFF404000,
			// as the summary says.
			int defColor_Distance_S = Color.rgb(64, 64, 0);
			color_GPS_Distance_S.onColorChanged(defColor_Distance_S);
			color_GPS_Distance_S.setSummary("#FF404000");
			Options.edit().remove("color_GPS_Distance_S").apply();
			// Color.rgb(64, 96, 0): 96 is 0x60, giving 0xFF406000; PPM_Segments below gets the
			// same value.
			int defColor_ILS_Labels = Color.rgb(64, 96, 0);
			color_ILS_Labels.onColorChanged(defColor_ILS_Labels);
			color_ILS_Labels.setSummary("#FF406000");
			Options.edit().remove("color_ILS_Labels").apply();
			int defColor_PPM_Segments = Color.rgb(64, 96, 0);
			color_PPM_Segments.onColorChanged(defColor_PPM_Segments);
			color_PPM_Segments.setSummary("#FF406000");
			Options.edit().remove("color_PPM_Segments").apply();
			// 0xa0ff00ff is magenta at alpha 160 of 255, about 63% opaque.
			int defColor_Path = 0xa0ff00ff;
			color_GPS_Path.onColorChanged(defColor_Path);
			color_GPS_Path.setSummary("#A0FF00FF");
			Options.edit().remove("color_GPS_Path").apply();
			// Alpha 0x40 (64 of 255) leaves this red at 25% opacity.
			int defColor_Tar = 0x40FF0000;
			color_GPS_Tar.onColorChanged(defColor_Tar);
			color_GPS_Tar.setSummary("#40FF0000");
			Options.edit().remove("color_GPS_Tar").apply();
			// Color.rgb(128, 0, 128) is 0xFF800080, as the literal shows; the FIX label uses the
			// same call.
			int defColor_Text_Nadpis = Color.rgb(128, 0, 128);
			color_GPS_Text_Nadpis.onColorChanged(defColor_Text_Nadpis);
			color_GPS_Text_Nadpis.setSummary("#FF800080");
			Options.edit().remove("color_GPS_Text_Nadpis").apply();
			// Every Nadpis background in this branch, Fon_Nadpis and the AP, FIX, RNAV, TWPT,
			// OBST, RNT and DME ones, resets to 0x80808080, half-transparent grey.
			int defColor_Fon_Nadpis = 0x80808080;
			color_GPS_Fon_Nadpis.onColorChanged(defColor_Fon_Nadpis);
			color_GPS_Fon_Nadpis.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_Nadpis").apply();
			int defColor_AP = 0xffff00ff;
			color_GPS_AP_Nadpis.onColorChanged(defColor_AP);
			color_GPS_AP_Nadpis.setSummary("#FFFF00FF");
			Options.edit().remove("color_GPS_AP_Nadpis").apply();
			int defColor_Fon_Nadpis_AP = 0x80808080;
			color_GPS_Fon_AP.onColorChanged(defColor_Fon_Nadpis_AP);
			color_GPS_Fon_AP.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_AP").apply();
			int defColor_FIX = Color.rgb(128, 0, 128);
			color_GPS_FIX_Nadpis.onColorChanged(defColor_FIX);
			color_GPS_FIX_Nadpis.setSummary("#FF800080");
			Options.edit().remove("color_GPS_FIX_Nadpis").apply();
			int defColor_Fon_Nadpis_FIX = 0x80808080;
			color_GPS_Fon_FIX.onColorChanged(defColor_Fon_Nadpis_FIX);
			color_GPS_Fon_FIX.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_FIX").apply();
			// 0xffff4000 splits into red FF and green 40: an opaque orange-red.
			int defColor_RNAV = 0xffff4000;
			color_GPS_RNAV_Nadpis.onColorChanged(defColor_RNAV);
			color_GPS_RNAV_Nadpis.setSummary("#FFFF4000");
			Options.edit().remove("color_GPS_RNAV_Nadpis").apply();
			int defColor_Fon_Nadpis_RNAV = 0x80808080;
			color_GPS_Fon_RNAV.onColorChanged(defColor_Fon_Nadpis_RNAV);
			color_GPS_Fon_RNAV.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_RNAV").apply();
			int defColor_TWPT_Nadpis = 0xff0040ff;
			color_GPS_TWPT_Nadpis.onColorChanged(defColor_TWPT_Nadpis);
			color_GPS_TWPT_Nadpis.setSummary("#FF0040FF");
			Options.edit().remove("color_GPS_TWPT_Nadpis").apply();
			int defColor_Fon_Nadpis_TWPT = 0x80808080;
			color_GPS_Fon_TWPT.onColorChanged(defColor_Fon_Nadpis_TWPT);
			color_GPS_Fon_TWPT.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_TWPT").apply();
			int defColor_OBST_Nadpis = 0xff800080;
			color_GPS_OBST_Nadpis.onColorChanged(defColor_OBST_Nadpis);
			color_GPS_OBST_Nadpis.setSummary("#FF800080");
			Options.edit().remove("color_GPS_OBST_Nadpis").apply();
			int defColor_Fon_Nadpis_OBST = 0x80808080;
			color_GPS_Fon_OBST.onColorChanged(defColor_Fon_Nadpis_OBST);
			color_GPS_Fon_OBST.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_OBST").apply();
			// 0xff805d00 contains lowercase d; the summary literal spells it "#FF805D00" in
			// uppercase.
			int defColor_RNT_Nadpis = 0xff805d00;
			color_GPS_RNT_Nadpis.onColorChanged(defColor_RNT_Nadpis);
			color_GPS_RNT_Nadpis.setSummary("#FF805D00");
			Options.edit().remove("color_GPS_RNT_Nadpis").apply();
			int defColor_Fon_Nadpis_RNT = 0x80808080;
			color_GPS_Fon_RNT.onColorChanged(defColor_Fon_Nadpis_RNT);
			color_GPS_Fon_RNT.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_RNT").apply();
			int defColor_DME_Nadpis = 0xff008000;
			color_GPS_DME_Nadpis.onColorChanged(defColor_DME_Nadpis);
			color_GPS_DME_Nadpis.setSummary("#FF008000");
			Options.edit().remove("color_GPS_DME_Nadpis").apply();
			int defColor_Fon_Nadpis_DME = 0x80808080;
			color_GPS_Fon_DME.onColorChanged(defColor_Fon_Nadpis_DME);
			color_GPS_Fon_DME.setSummary("#80808080");
			Options.edit().remove("color_GPS_Fon_DME").apply();
			int defColor_Route_Text_MK = 0xffff0000;
			color_GPS_Route_Text_MK.onColorChanged(defColor_Route_Text_MK);
			color_GPS_Route_Text_MK.setSummary("#FFFF0000");
			Options.edit().remove("color_GPS_Route_Text_MK").apply();
			int defColor_Route_Text_IK = 0xff0000ff;
			color_GPS_Route_Text_IK.onColorChanged(defColor_Route_Text_IK);
			color_GPS_Route_Text_IK.setSummary("#FF0000FF");
			Options.edit().remove("color_GPS_Route_Text_IK").apply();
			// Route and runway-end backgrounds reset to 0xc0ffffff, white at 75% opacity.
			int defColor_Route_Fon_K = 0xc0ffffff;
			color_GPS_Route_Fon_K.onColorChanged(defColor_Route_Fon_K);
			color_GPS_Route_Fon_K.setSummary("#C0FFFFFF");
			Options.edit().remove("color_GPS_Route_Fon_K").apply();
			int defColor_Route_Text_S = 0xff000000;
			color_GPS_Route_Text_S.onColorChanged(defColor_Route_Text_S);
			color_GPS_Route_Text_S.setSummary("#FF000000");
			Options.edit().remove("color_GPS_Route_Text_S").apply();
			int defColor_Route_Fon_S = 0xc0ffffff;
			color_GPS_Route_Fon_S.onColorChanged(defColor_Route_Fon_S);
			color_GPS_Route_Fon_S.setSummary("#C0FFFFFF");
			Options.edit().remove("color_GPS_Route_Fon_S").apply();
			int defColor_Fon_RWY_END = 0xc0ffffff;
			color_GPS_Fon_RWY_END.onColorChanged(defColor_Fon_RWY_END);
			color_GPS_Fon_RWY_END.setSummary("#C0FFFFFF");
			Options.edit().remove("color_GPS_Fon_RWY_END").apply();
			int defColor_Text_RWY_END = 0xff0000ff;
			color_GPS_Text_RWY_END.onColorChanged(defColor_Text_RWY_END);
			color_GPS_Text_RWY_END.setSummary("#FF0000FF");
			Options.edit().remove("color_GPS_Text_RWY_END").apply();
			int defColor_curK_text = 0xffff00ff;
			color_GPS_curK_text.onColorChanged(defColor_curK_text);
			color_GPS_curK_text.setSummary("#FFFF00FF");
			Options.edit().remove("color_GPS_curK_text").apply();
			int defColor_curK_fon = 0xffffffff;
			color_GPS_curK_fon.onColorChanged(defColor_curK_fon);
			color_GPS_curK_fon.setSummary("#FFFFFFFF");
			Options.edit().remove("color_GPS_curK_fon").apply();
			// Alpha 00 makes this text color fully transparent, whatever its color bytes hold.
			int defColor_ki_13_text = 0x00000000;
			color_ki_13_text.onColorChanged(defColor_ki_13_text);
			color_ki_13_text.setSummary("#00000000");
			Options.edit().remove("color_ki_13_text").apply();
			// Half-transparent white, alpha 0x80 = 128.
			int defColor_ki_13_fon = 0x80ffffff;
			color_ki_13_fon.onColorChanged(defColor_ki_13_fon);
			color_ki_13_fon.setSummary("#80FFFFFF");
			Options.edit().remove("color_ki_13_fon").apply();
			int defColor_label_Text_1 = 0xff000000;
			color_label_Text_1.onColorChanged(defColor_label_Text_1);
			color_label_Text_1.setSummary("#FF000000");
			Options.edit().remove("color_label_Text_1").apply();
			int defColor_label_Text_2 = 0xff000000;
			color_label_Text_2.onColorChanged(defColor_label_Text_2);
			color_label_Text_2.setSummary("#FF000000");
			Options.edit().remove("color_label_Text_2").apply();
			int defColor_label_T = 0xff0000ff;
			color_label_T.onColorChanged(defColor_label_T);
			color_label_T.setSummary("#FF0000FF");
			Options.edit().remove("color_label_T").apply();
			int defColor_label_D = 0xff0000ff;
			color_label_D.onColorChanged(defColor_label_D);
			color_label_D.setSummary("#FF0000FF");
			Options.edit().remove("color_label_D").apply();
			// 0x80c0c0c0 is a light grey at alpha 128, about half opaque.
			int defColor_label_Fon = 0x80c0c0c0;
			color_label_Fon.onColorChanged(defColor_label_Fon);
			color_label_Fon.setSummary("#80C0C0C0");
			Options.edit().remove("color_label_Fon").apply();
			int defColor_label_RPU = 0xff00c000;
			color_label_RPU.onColorChanged(defColor_label_RPU);
			color_label_RPU.setSummary("#FF00C000");
			Options.edit().remove("color_label_RPU").apply();
			// Alpha 0x20 is 32 of 255, about 12.5%, so this orange shows only faintly.
			int defColor_R_KBK = 0x20FF8000;
			color_R_KBK.onColorChanged(defColor_R_KBK);
			color_R_KBK.setSummary("#20FF8000");
			Options.edit().remove("color_R_KBK").apply();


			// Same faint alpha 0x20, with a slightly different orange than R_KBK: green byte 60
			// instead of 80.
			int defColor_Route_Polosa = 0x20FF6000;
			color_GPS_Route_Polosa.onColorChanged(defColor_Route_Polosa);
			color_GPS_Route_Polosa.setSummary("#20FF6000");
			Options.edit().remove("color_GPS_Route_Polosa").apply();

			int defColor_Trk_Polosa = 0x20FF0060;
			color_GPS_Trk_Polosa.onColorChanged(defColor_Trk_Polosa);
			color_GPS_Trk_Polosa.setSummary("#20FF0060");
			Options.edit().remove("color_GPS_Trk_Polosa").apply();

			// This local feeds the Tile_fon picker; its value 0xFFD8D0D0 is an opaque light grey.
			int defolor_Auto_Veter_fon = 0xFFD8D0D0;
			color_GPS_Tile_fon.onColorChanged(defolor_Auto_Veter_fon);
			color_GPS_Tile_fon.setSummary("#FFD8D0D0");
			Options.edit().remove("color_GPS_Tile_fon").apply();

			int defolor_Auto_Veter_line = 0xFFC8C0C0;
			color_GPS_Tile_line.onColorChanged(defolor_Auto_Veter_line);
			color_GPS_Tile_line.setSummary("#FFC8C0C0");
			Options.edit().remove("color_GPS_Tile_line").apply();

			// Dialog_List_Act_text belongs to this branch even though it is declared among the
			// non-GPS fields.
			int defColor_Dialog_List_Act_text = 0xFFFFA000;
			color_Dialog_List_Act_text.onColorChanged(defColor_Dialog_List_Act_text);
			color_Dialog_List_Act_text.setSummary("#FFFFA000");
			Options.edit().remove("color_Dialog_List_Act_text").apply();

			// Sput
			int defColor_GPS_Sat_vis = Color.BLUE;
			// Color.BLUE is 0xFF0000FF, matching "#FF0000FF".
			color_GPS_Sat_vis.onColorChanged(defColor_GPS_Sat_vis);
			color_GPS_Sat_vis.setSummary("#FF0000FF");
			Options.edit().remove("color_GPS_Sat_vis").apply();

			int defColor_GPS_Sat_work = 0xFF008000;
			color_GPS_Sat_work.onColorChanged(defColor_GPS_Sat_work);
			color_GPS_Sat_work.setSummary("#FF008000");
			Options.edit().remove("color_GPS_Sat_work").apply();

			int defColor_GPS_Sat_acc = 0xFF808000;
			color_GPS_Sat_acc.onColorChanged(defColor_GPS_Sat_acc);
			color_GPS_Sat_acc.setSummary("#FF808000");
			Options.edit().remove("color_GPS_Sat_acc").apply();

			int defColor_GPS_Sat_bat = 0xFFFF0080;
			color_GPS_Sat_bat.onColorChanged(defColor_GPS_Sat_bat);
			color_GPS_Sat_bat.setSummary("#FFFF0080");
			Options.edit().remove("color_GPS_Sat_bat").apply();

			// Last key reset by the GPS branch; after this, control falls through to return false.
			int defColor_GPS_Sat_fon = 0x80FFFFFF;
			color_GPS_Sat_fon.onColorChanged(defColor_GPS_Sat_fon);
			color_GPS_Sat_fon.setSummary("#80FFFFFF");
			Options.edit().remove("color_GPS_Sat_fon").apply();
		}
		// Reached after the GPS reset and for any other preference clicked; false reports the
		// click as not handled, so the framework still does its default handling.
		return false;
	}
}
