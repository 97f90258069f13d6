package ixsavio.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Preference holding an ARGB colour as an int. The colour is shown as a swatch in the widget
 * area; a click opens ColorPickerDialog (with the alpha slider).
 * android:defaultValue may be written as "#AARRGGBB", "#RRGGBB", "0xAARRGGBB" or a decimal int.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorChangedListener {

    /**
     * Used when nothing is persisted and no default is given.
     */
    private int mValue = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String s = a.getString(index);
        // parseColor takes "#RRGGBB" as opaque and "#AARRGGBB" as written.
        if (s.startsWith("#")) return Color.parseColor(s);
        // Decoded as long because "0xFF000000" is 4278190080, beyond int; intValue wraps it to
        // -16777216, which is Color.BLACK.
        return Long.decode(s).intValue();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Образец цвета справа от заголовка
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        // The frame is reused on every bind; clearing it keeps a single swatch.
        frame.removeAllViews();
        View swatch = new View(getContext());
        // 32 dp: at a density of 2.0 the swatch is 64 px square.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        swatch.setBackgroundColor(mValue);
        frame.addView(swatch);
        frame.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClick() {
        ColorPickerDialog cpd = new ColorPickerDialog(getContext(), mValue);
        cpd.setAlphaSliderVisible(true);
        cpd.setOnColorChangedListener(this);
        cpd.show();
    }

    /**
     * Sets the colour (from the picker, or from code) and shows it. The change listener is asked
     * first; the colour is persisted only if it accepts (or there is none).
     */
    @Override
    public void onColorChanged(int color) {
        mValue = color;
        if (callChangeListener(color)) persistInt(color);
        // Rebinds the view so the swatch shows the new value, which is set even if the change
        // listener refuses it.
        notifyChanged();
    }

    public int getValue() {
        return mValue;
    }

    /** The colour as "#AARRGGBB" (hex digits in lower case). */
    public static String convertToARGB(int color) {
        // A negative colour prints as unsigned: Color.BLACK gives "#ff000000", and %08 pads 0x80
        // to "#00000080".
        return String.format(Locale.ROOT, "#%08x", color);
    }
}
