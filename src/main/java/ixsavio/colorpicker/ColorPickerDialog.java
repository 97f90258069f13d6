package ixsavio.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ixsavio.base.R;

/**
 * Plain colour picker: four sliders (A, R, G, B, 0..255) and two panels, the starting colour
 * (old_color_panel) beside the colour being built (new_color_panel). The listener gets the
 * ARGB colour only when OK is pressed; Cancel or Back closes the dialog without a call.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    /** Receives the colour chosen with OK. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private final View newColorPanel;
    private final LinearLayout ll_A;
    private final SeekBar sb_A, sb_R, sb_G, sb_B;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);

        // The throwaway parent supplies layout params for the root without attaching it; setView
        // attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, new LinearLayout(context), false);
        newColorPanel = view.findViewById(R.id.new_color_panel);
        view.findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
        ll_A = view.findViewById(R.id.ll_A);
        sb_A = view.findViewById(R.id.sb_A);
        sb_R = view.findViewById(R.id.sb_R);
        sb_G = view.findViewById(R.id.sb_G);
        sb_B = view.findViewById(R.id.sb_B);

        // Progress is set before the listeners are attached, so no onProgressChanged fires here;
        // the panel is painted once below instead.
        sb_A.setProgress(Color.alpha(initialColor));
        sb_R.setProgress(Color.red(initialColor));
        sb_G.setProgress(Color.green(initialColor));
        sb_B.setProgress(Color.blue(initialColor));
        newColorPanel.setBackgroundColor(getColor());

        sb_A.setOnSeekBarChangeListener(this);
        sb_R.setOnSeekBarChangeListener(this);
        sb_G.setOnSeekBarChangeListener(this);
        sb_B.setOnSeekBarChangeListener(this);

        // The alpha row is hidden until setAlphaSliderVisible(true); the alpha of the starting
        // colour is then kept as it is.
        ll_A.setVisibility(View.GONE);

        setTitle(R.string.Color_Picker);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.st_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The colour is read from the sliders at the moment OK is pressed.
                if (mListener != null) mListener.onColorChanged(getColor());
            }
        });
        // The cast selects the listener overload of setButton; a null listener still closes the
        // dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.st_Cancel), (DialogInterface.OnClickListener) null);
    }

    public void setAlphaSliderVisible(boolean visible) {
        ll_A.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    // Цвет, собранный из положений ползунков
    private int getColor() {
        // Color.argb packs the four 0..255 values into one int, e.g. 255, 255, 0, 0 gives opaque
        // red 0xFFFF0000.
        return Color.argb(sb_A.getProgress(), sb_R.getProgress(), sb_G.getProgress(), sb_B.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redrawn for every change, whether it comes from the user or from code.
        newColorPanel.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
