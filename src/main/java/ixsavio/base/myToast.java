/*
 * Builds toasts with a coloured, rounded background and white text, using static factories that
 * take either a string or a string resource id. show() reads the DarkTheme preference, which
 * defaults to true. When it is set, the custom view is shown; otherwise a standard system toast
 * appears with the same text and duration but none of the colours.
 */
package ixsavio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class myToast {

	/**
	 * These values equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so the duration is passed to
	 * Toast unchanged.
	 */
	public static final int SHORT = 0;
	public static final int LONG = 1;

	private Context ctx;
	private String toastMsg;
	private int duration;
	private int textColor;
	private int backgroundColor;
	private SharedPreferences Options;

	private myToast(Context ctx, String toastMsg, int duration, int textColor, int backgroundColor) {
		// Only the application context is kept, so the toast holds no reference to the calling
		// activity.
		this.ctx = ctx.getApplicationContext();
		Options = PreferenceManager.getDefaultSharedPreferences(ctx);

		this.toastMsg = toastMsg;
		this.duration = duration;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}

	private View getToastLayout() {

		// The 14 dp value serves as both the corner radius and the horizontal padding, which keeps
		// the text clear of the rounded corners. The 7 dp value is the vertical padding.
		int corner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, ctx.getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, ctx.getResources().getDisplayMetrics());

		RelativeLayout toastLayout = new RelativeLayout(ctx);
		toastLayout.setPadding(corner, padding, corner, padding);
		// View.setBackground needs API 16 or later, so older versions get a square background in
		// the same colour.
		if (Build.VERSION.SDK_INT >= 16) {
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(corner);
			shape.setStroke(1, backgroundColor);
			shape.setColor(backgroundColor);
			toastLayout.setBackground(shape);
		} else {
			toastLayout.setBackgroundColor(backgroundColor);
		}

		toastLayout.addView(getTextView());

		return toastLayout;
	}

	private TextView getTextView() {
		TextView text = new TextView(ctx);
		text.setText(toastMsg);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(textColor);
		// Long messages wrap onto at most 20 lines.
		text.setMaxLines(20);
		return text;
	}

	public static myToast make_Red(Context ctx, String toastMsg, int duration) {
		// The six factories differ only in background colour and in whether the message is a
		// string or a resource id. The text colour is white in every one.
		return new myToast(ctx, toastMsg, duration, 0xFFFFFFFF, 0xF0A00000);
	}

	public static myToast make_Red(Context ctx, int resToastMsg, int duration) {
		// The resource overloads turn the id into text once, when the toast is created.
		return new myToast(ctx, ctx.getString(resToastMsg), duration, 0xFFFFFFFF, 0xF0A00000);
	}

	public static myToast make_Green(Context ctx, String toastMsg, int duration) {
		return new myToast(ctx, toastMsg, duration, 0xFFFFFFFF, 0xF000A000);
	}

	public static myToast make_Green(Context ctx, int resToastMsg, int duration) {
		return new myToast(ctx, ctx.getString(resToastMsg), duration, 0xFFFFFFFF, 0xF000A000);
	}

	public static myToast make_Blue(Context ctx, String toastMsg, int duration) {
		return new myToast(ctx, toastMsg, duration, 0xFFFFFFFF, 0xF00000A0);
	}

	public static myToast make_Blue(Context ctx, int resToastMsg, int duration) {
		return new myToast(ctx, ctx.getString(resToastMsg), duration, 0xFFFFFFFF, 0xF00000A0);
	}

	public void show() {
		if (Options.getBoolean("DarkTheme", true)) {
			Toast toast = new Toast(ctx);
			toast.setView(getToastLayout());
			toast.setDuration(duration);
			toast.show();
		} else {
			Toast.makeText(ctx, toastMsg, duration).show();
		}
	}
}
