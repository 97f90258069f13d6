package ixsavio.ras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ixsavio.base.F;
import ixsavio.base.R;

/**
 * Таблица эшелонов: команда карты 97 и пункт меню menu_H_FL (IxsaVio) показывают ее одним
 * окном.
 */
public class FL_Tabl {

	/** Текст таблицы: эшелоны для 0°-179° и 180°-359° с высотами в метрах. */
	public static String table() {
		StringBuilder strBuilder = new StringBuilder();
		int e = 1, fl;
		// Below FL400 the levels run in 20 steps: odd tens (FL10, 30, … 390) for 0–179°
		// and the next ten up for 180–359°. The padding space keeps one- and two-digit
		// levels lined up.
		for (int i = 0; i < 20; i++) {
			strBuilder.append("FL");
			fl = e * 10;
			e += 2;
			strBuilder.append(fl);
			if (i < 5) strBuilder.append(" ");
			strBuilder.append(" ( 0° - 179° ) - ");
			strBuilder.append(F.FL(fl));
			strBuilder.append("м.\n");
			strBuilder.append("FL");
			strBuilder.append(fl + 10);
			// Here the limit is i < 4, since at i = 4 the level is already FL100.
			if (i < 4) strBuilder.append(" ");
			strBuilder.append(" (180°-359°) - ");
			strBuilder.append(F.FL(fl + 10));
			strBuilder.append("м.\n");
		}
		// Выше FL400 эшелоны идут через 40
		e = 41;
		// Nine pairs from FL410: FL410/430, FL450/470, … FL730/750.
		for (int i = 0; i < 9; i++) {
			strBuilder.append("FL");
			fl = e * 10;
			e += 4;
			strBuilder.append(fl);
			strBuilder.append(" ( 0° - 179° ) - ");
			strBuilder.append(F.FL(fl));
			strBuilder.append("м.\n");
			strBuilder.append("FL");
			// The opposite direction sits 20 higher, e.g. FL410 and FL430.
			strBuilder.append(fl + 20);
			strBuilder.append(" (180°-359°) - ");
			strBuilder.append(F.FL(fl + 20));
			strBuilder.append("м.\n");
		}
		strBuilder.append("и т.д. ...");
		return strBuilder.toString();
	}

	/** Показывает таблицу в окне с заголовком menu_H_FL. */
	public static void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.menu_H_FL)
				.setMessage(table())
				.setNegativeButton(R.string.st_Close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setCancelable(false).create().show();
	}
}
