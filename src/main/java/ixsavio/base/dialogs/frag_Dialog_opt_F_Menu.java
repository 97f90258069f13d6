/*
 * Builds a non-cancelable settings dialog for the fast menu. It loads text and background colours,
 * font size, four display switches and a comma-separated list of command indices from
 * IxsaVio.Options. The list is edited in memory through two linked spinners: sp_Num picks a slot,
 * and sp_Com shows or changes the command index stored in that slot. The Add, Delete and
 * Delete-all buttons reshape the slots, and put_Data_to_Adapter rebuilds the slot labels
 * afterwards. Colour pickers change only the held colours and their previews; Save writes the
 * settings back to Options, and Cancel leaves the stored values as they were.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Registered as the click listener for the three list buttons and for both colour swatches and
 * their labels; onClick dispatches on the view id.
 */
public class frag_Dialog_opt_F_Menu extends DialogFragment implements View.OnClickListener {

    EditText et_Size;     // Размер шрифта
    Switch sw_Port, sw_Land, sw_Trans, sw_Bold;
    /**
     * One command index per slot, kept as decimal strings in slot order; "0" marks a slot with no
     * command, and such entries are dropped on save.
     */
    ArrayList<String> list_com;
    int color_1;          // Цвет текста
    int color_2;          // Цвет фона
    TextView tv_color_1, tv_color_2;
    Button bt_color_1, bt_color_2;
    Spinner sp_Com;
    Spinner sp_Num;
    /**
     * Slot labels for sp_Num, kept at one label per list_com entry so that a spinner position is
     * also a list index.
     */
    ArrayAdapter<String> a_num;
    /**
     * Holds the most recently opened colour picker; each swatch click replaces it.
     */
    ColorPickerDialog cpd;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Разметка диалога настроек быстрого меню
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_opt_f_menu, new LinearLayout(getActivity()), false);

        // Without stored values the dialog starts with white text on a black background.
        color_1 = IxsaVio.Options.getInt("color_F_Menu_Text", Color.WHITE);
        color_2 = IxsaVio.Options.getInt("color_F_Menu_Fon", Color.BLACK);
        // Цвет текста (палитра)
        tv_color_1 = view.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = view.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString adds no leading zeros, so white shows as " #FFFFFFFF" but a fully
        // transparent 0x00FF0000 shows as " #FF0000".
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
        // Цвет фона (палитра)
        tv_color_2 = view.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = view.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
        // Размер шрифта
        et_Size = view.findViewById(R.id.et_Size_Font);
        // Font size defaults to 14 when none is stored.
        et_Size.setText(String.valueOf(IxsaVio.Options.getInt("F_Menu_Size_Font", 14)));
        // Кнопки управления
        // Добавить
        view.findViewById(R.id.bt_Add).setOnClickListener(this);
        // Удалить текущий
        view.findViewById(R.id.bt_Del).setOnClickListener(this);
        // Удалить все
        view.findViewById(R.id.bt_Del_All).setOnClickListener(this);
        // Показать в портретном режиме
        sw_Port = view.findViewById(R.id.sw_Port);
        sw_Port.setChecked(IxsaVio.Options.getBoolean("show_F_Menu_P", false));
        // Показать в пейзаже
        sw_Land = view.findViewById(R.id.sw_Land);
        sw_Land.setChecked(IxsaVio.Options.getBoolean("show_F_Menu_L", false));

        // Полная прозрачность
        sw_Trans = view.findViewById(R.id.sw_Transparent);
        sw_Trans.setChecked(IxsaVio.Options.getBoolean("trans_Fast_Menu", false));

        // Полужирный
        sw_Bold = view.findViewById(R.id.sw_Bold);
        sw_Bold.setChecked(IxsaVio.Options.getBoolean("bold_Fast_Menu", false));

        // The length check matters because splitting an empty string yields one empty element,
        // which would later fail parseInt; an empty list instead gets a single "0" slot from
        // put_Data_to_Adapter. "3,7" becomes ["3","7"].
        String str = IxsaVio.Options.getString("com_Fast_Menu", "");
        if (str.length() > 0) {
            list_com = new ArrayList<>(Arrays.asList(str.split(",")));
        } else list_com = new ArrayList<>();
        // Список строк для быстрых команд
        sp_Com = view.findViewById(R.id.sp_Com);
        // Command names come from R.array.list_Commands, and a value stored in list_com is a
        // position in that array.
        sp_Com.setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_Commands)) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        // The closed spinner shows text at size 16 in a fixed opaque colour;
                        // dropdown rows use size 20 with 5 px of bottom padding.
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view).setTextSize(16);
                        ((TextView) view).setTextColor(0xFFFF8000);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view).setTextSize(20);
                        view.setPadding(0, 0, 0, 5);
                        return view;
                    }
                }
        );
        sp_Com.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Writes the chosen position into the slot selected in sp_Num. The
                        // comparison skips the write when sp_Com was only moved by sp_Num's
                        // listener to the value already stored there.
                        if (Integer.parseInt(list_com.get(sp_Num.getSelectedItemPosition())) != position) {
                            list_com.set(sp_Num.getSelectedItemPosition(), position + "");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Список номеров команд
        sp_Num = view.findViewById(R.id.sp_Num);
        // Filled only by put_Data_to_Adapter rather than from a resource array.
        a_num = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item
        ) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(18);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(22);
                view.setPadding(0, 0, 0, 5);
                return view;
            }
        };
        sp_Num.setAdapter(a_num);
        sp_Num.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Shows the chosen slot's command, for example with ["3","7"] choosing
                        // slot 2 selects command position 7.
                        sp_Com.setSelection(Integer.parseInt(list_com.get(position)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Has to run after a_num exists; it guarantees at least one slot, so position 0 in sp_Num
        // always has a matching list entry.
        put_Data_to_Adapter();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Fast)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Удалить все нулевые элементы
                        while (list_com.contains("0"))
                            list_com.remove("0");
                        // Сохранить строку быстрого меню
                        if (list_com.size() > 0) {
                            // The zeros are removed first, so a list holding only empty slots
                            // deletes the key, and the next opening starts with one empty slot.
                            // The join puts a comma before each entry and then drops the first
                            // character: ["3","0","7"] becomes ["3","7"], then ",3,7", then "3,7".
                            StringBuilder sb = new StringBuilder();
                            for (String obj : list_com) {
                                sb.append(",").append(obj);
                            }
                            sb.deleteCharAt(0);
                            IxsaVio.Options.edit().putString("com_Fast_Menu", sb.toString()).apply();
                        } else IxsaVio.Options.edit().remove("com_Fast_Menu").apply();
                        // Отметка_1 - портрет
                        IxsaVio.Options.edit().putBoolean("show_F_Menu_P", sw_Port.isChecked()).apply();
                        // Отметка_2 - пейзаж
                        IxsaVio.Options.edit().putBoolean("show_F_Menu_L", sw_Land.isChecked()).apply();
                        // Режим отображения "Прозрачный"
                        IxsaVio.Options.edit().putBoolean("trans_Fast_Menu", sw_Trans.isChecked()).apply();
                        // Полужирный
                        IxsaVio.Options.edit().putBoolean("bold_Fast_Menu", sw_Bold.isChecked()).apply();
                        // Размер шрифта
                        try {
                            IxsaVio.Options.edit().putInt("F_Menu_Size_Font", Integer.parseInt(et_Size.getText().toString())).apply();
                        } catch (NumberFormatException e) {
                            // An empty or out-of-range entry keeps the stored size
                        }
                        // Цвет текста
                        IxsaVio.Options.edit().putInt("color_F_Menu_Text", color_1).apply();
                        // Цвет фона
                        IxsaVio.Options.edit().putInt("color_F_Menu_Fon", color_2).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing is written; the next opening reloads every value from
                                // Options.
                                dialog.cancel();
                            }
                        })
                .setCancelable(false)
                .create();
    }

    // Обработчик всех кнопок и нажатий
    @Override
    public void onClick(View v) {
        // The slot index is read before any change, because Delete needs it to know which entry to
        // remove and where to land afterwards.
        int t = sp_Num.getSelectedItemPosition();
        switch ((v.getId())) {
            // Кнопки управления
            // Добавить
            case R.id.bt_Add:
                // A new slot starts empty as "0". Selecting the last slot fires sp_Num's listener,
                // which moves sp_Com to position 0.
                list_com.add("0");
                put_Data_to_Adapter();
                sp_Num.setSelection(list_com.size() - 1);
                break;
            // Удалить текущий
            case R.id.bt_Del:
                // When the only slot is removed, put_Data_to_Adapter adds a fresh "0", so
                // list_com.get(t) below still has an entry.
                list_com.remove(t);
                put_Data_to_Adapter();
                // Clamps to the last remaining slot. With three slots, deleting index 2 leaves a
                // count of 2, so t becomes 1 and sp_Com shows that slot's command.
                t = t > (a_num.getCount() - 1) ? (a_num.getCount() - 1) : t;
                sp_Com.setSelection(Integer.parseInt(list_com.get(t)));
                break;
            // Удалить все
            case R.id.bt_Del_All:
                // The rebuild after clearing leaves one "0" slot, which matches selecting command
                // 0.
                list_com.clear();
                put_Data_to_Adapter();
                sp_Com.setSelection(0);
                break;
            case R.id.tv_color_1:
            case R.id.bt_color_1:    // Цвет текста
                // The picker opens on the current text colour with an alpha slider. Each change
                // updates color_1, the swatch and the hex label, but Options is written only on
                // Save.
                cpd = new ColorPickerDialog(v.getContext(), color_1);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(
                        new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                color_1 = color;
                                bt_color_1.setBackgroundColor(color_1);
                                tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                            }
                        }
                );
                cpd.show();
                break;
            case R.id.tv_color_2:
            case R.id.bt_color_2:    // Цвет фона
                // Works the same way as the text colour picker, but for the background colour in
                // color_2.
                cpd = new ColorPickerDialog(v.getContext(), color_2);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(
                        new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                color_2 = color;
                                bt_color_2.setBackgroundColor(color_2);
                                tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                            }
                        }
                );
                cpd.show();
                break;
        }
    }

    // Заполнение пунктов адаптера номеров комманд
    void put_Data_to_Adapter() {
        // Returns early on a null list, since list_com is only assigned inside onCreateDialog.
        if (list_com == null) return;
        // An empty list gets one "0" slot so sp_Num is never empty and its positions stay aligned
        // with list_com.
        if (list_com.size() < 1) list_com.add("0");
        a_num.clear();
        for (int k = 0; k < list_com.size(); k++)
            a_num.add("№-" + (k + 1));
        a_num.notifyDataSetChanged();
    }
}
