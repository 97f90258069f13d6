/*
 * Draws an overlay View on top of the map: translucent warning bands, an ILS-style approach
 * indicator with course and glide bars, a heading scale strip, and a sighting grid with an
 * optional aircraft icon. The constructor calls initScr_FL, which reads settings from
 * IxsaVio.Options into fields. On every frame, onDraw reads navigation state from static fields of
 * gps_Map and overlayRoute and refills gps_Map.aa_ILS with text lines. The static diagonal, the
 * screen diagonal in pixels, scales line widths, tick lengths and the icon. The static getPlane
 * and drawDefaultPlane share it and compute it themselves if it is still below 1.
 */
package ixsavio.gps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Screen_FL extends View {
    /**
     * diagonal is static, so every instance and the static icon helpers share it; a value below 1
     * means it has not been computed yet.
     */
    Context ctx;	static float diagonal;
	Bitmap bmp_Plane, bmp_ILS;
	RectF rF = new RectF();
	Paint paint = new Paint();
	Rect bounds = new Rect();
	String[] s_ils;
//	Settings Setka:
	int color_Line, color_Rad, color_Dec, w_Line, w_Rad, w_Dec;	//     Лично для этой формы
	/**
	 * width_ILS_2 is always twice width_ILS; it is the dot radius and the bar stroke of the ILS
	 * indicator.
	 */
	float ki_13_grad, ki_13_size_font, width_ILS, width_ILS_2, ILS_mode_size_font;
	/**
	 * Pixel offset of the top of the heading strip, derived from a percentage setting times the
	 * view height.
	 */
	static float ki_13_dY;
	int ki_13_M_krat, ki_13_L_krat, ki_13_W_Line_1, ki_13_W_Line_5, ki_13_W_Line_10, ki_13_L_Line_1, ki_13_L_Line_5, ki_13_L_Line_10, color_ki_13;
	boolean bSetka_Rad =true, bVert_Line =true, bHor_Line =true, bSetka_Dec =true, show_Plane=false, show_ILS=false;
	/**
	 * A_KRM and A_GRM are the full-scale course and glide deflections in degrees; size_ILS is half
	 * the side of the ILS bitmap once drawILS has run.
	 */
	double MPR, ZPU, A_KRM, A_GRM;	int size_ILS;
	/**
	 * Flags that pick the band colour and position in onDraw; when several are set, the later
	 * colour assignment wins.
	 */
	boolean bo_Sign_1 =false, bo_Sign_2 =false, bo_Sign_3 =false, bo_Sign_B_1 =false, bo_Sign_B_2 =false, bo_Sign_B_3 =false;
	boolean bo_Sign_RWE_1 =false, bo_Sign_RWE_2 =false,  bo_Sign_RWE_3 =false;
   
	public Screen_FL(Context context, AttributeSet attrs) {
		super(context, attrs); 
		ctx=context;
		// Screen diagonal in pixels, e.g. 1080x1920 gives about 2203.
		diagonal= (float) Math.sqrt((getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().widthPixels)+
									(getResources().getDisplayMetrics().heightPixels * getResources().getDisplayMetrics().heightPixels));
		// Indexed by gps_Map.mode_ILS (0 to 3) to label the active height source.
		s_ils = new String [] {ctx.getString(R.string.ils_GPS_Ht), ctx.getString(R.string.ils_GPS_Hs), ctx.getString(R.string.ils_QFE), ctx.getString(R.string.ils_QNH)};
		// Needs ctx and diagonal already set, because the settings derive sizes from both.
		initScr_FL();
	}

	@Override 
	protected void onDraw(Canvas canvas) { super.onDraw(canvas);

		
		paint.setStyle(Paint.Style.FILL);
		// Each later check overrides the colour, so level 3 beats 2 and 2 beats 1.
		if (bo_Sign_1 || bo_Sign_RWE_1) paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_1", -2147418368));
		if (bo_Sign_2 || bo_Sign_RWE_2) paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_2", -2130706688));
		if (bo_Sign_3 || bo_Sign_RWE_3)	paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_3", - R.array.AW));
		// Top band covering a fifth of the height; with the heading strip enabled it starts below
		// twice the longest tick so the strip stays visible.
		if (bo_Sign_1 || bo_Sign_2 || bo_Sign_3 || bo_Sign_RWE_1 || bo_Sign_RWE_2 || bo_Sign_RWE_3)
			canvas.drawRect(0, IxsaVio.Options.getBoolean("sw_Ki_13", false) ? ki_13_L_Line_10*2 : 0, getWidth(), getHeight()/5f, paint);
		if ((bo_Sign_B_1)) paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_1", -2147418368));
		if ((bo_Sign_B_2)) paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_2", -2130706688));
		if ((bo_Sign_B_3)) paint.setColor(IxsaVio.Options.getInt("color_Svet_Sign_3", - R.array.AW));
		// The side band is drawn only when the host is gps_Map; this else pairs with the inner
		// text check, giving the left fifth if tv_LBU_L has text and the right fifth otherwise.
		if ((bo_Sign_B_1 || bo_Sign_B_2 || bo_Sign_B_3) && ((Activity) ctx).getClass().equals(gps_Map.class))
			if (((gps_Map) ctx).tv_LBU_L.getText().length()>0){
				canvas.drawRect(0, IxsaVio.Options.getBoolean("sw_Ki_13", false) ? ki_13_L_Line_10*2 : 0, getWidth()/5f, getHeight(), paint);
			} else {
				canvas.drawRect(getWidth()*4/5f, IxsaVio.Options.getBoolean("sw_Ki_13", false) ? ki_13_L_Line_10*2 : 0, getWidth(), getHeight(), paint);
			}
		// The ILS block runs only when the last point of ils_Route is active, N_rou_Active is
		// negative, the lateral offset and distance are under their limits, reverse flight is not
		// excluded by sp_ILS_MKobr, and the height above that point is below ILS_H_RWE.
		if (gps_Map.ils_Route != null && gps_Map.N_rou_Active<0 && gps_Map.N_ppm_Active==gps_Map.ils_Route.ppms.size()-1 &&	// Глиссада
				  Math.abs(overlayRoute.S_lbu)<IxsaVio.Options.getInt("ILS_LBU", 1200) && overlayRoute.D_os<IxsaVio.Options.getInt("ILS_D", 30000) &&	// Курсовая
				  !(IxsaVio.Options.getBoolean("sp_ILS_MKobr", false) && Math.abs(overlayRoute.Co)>90.) && // Курс на ППМ совпадает с текущим курсом
				  gps_Map.cur_H-gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size()-1).H<IxsaVio.Options.getInt("ILS_H_RWE", 900)) {   // Высота над конечной ППМ меньше ILS_H_RWE
			// The bitmap is built once, sized from the view at that moment; move_ILS centres its
			// 2*size_ILS width horizontally.
			if (bmp_ILS==null) drawILS(getHeight(), getWidth());	float move_ILS = (getWidth()-size_ILS*2)/2f;
			// The following computations run even when show_ILS is false, so the aa_ILS text is
			// still refreshed.
			show_ILS=gps_Map.bo_ILS;
			if (show_ILS) canvas.drawBitmap(bmp_ILS, move_ILS, 0, paint);	//Основа картинки
			PPM pp = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size()-1);
			// Lateral angle from offset over distance plus 3000, e.g. S_lbu 100 and D_os 2000 give
			// asin(0.02), about 1.15 degrees, then clamped to plus or minus A_KRM.
			double A_i = Math.toDegrees(Math.asin(overlayRoute.S_lbu/(overlayRoute.D_os+3e3)));		// АзимутАнгл
			if (A_i<-A_KRM) A_i = -A_KRM; if (A_i>A_KRM) A_i = A_KRM;
			paint.setStrokeWidth(width_ILS_2); paint.setColor(Color.MAGENTA);
			// Zero deviation maps to size_ILS (centre), +A_KRM to 0 and -A_KRM to 2*size_ILS; with
			// A_KRM 2, 1.15 degrees lands at about 0.43*size_ILS.
			float pos_A_KRM = (float) (size_ILS*(1.-A_i/A_KRM));				//0 - Лево, size - Право
			if (show_ILS) canvas.drawLine(pos_A_KRM+move_ILS, size_ILS/4f, pos_A_KRM+move_ILS, size_ILS*7/4f, paint);

			double dY_1 =1e8, dV_1, r_Go, r_Gs, r_Gd;
			long d_i;
			// Each mode takes a different height source for the current angle to a point 3000
			// beyond; dY_1 is the route point's Vy minus that angle. Every branch assigns dY_1, so
			// its 1e8 start value is never used.
			switch (gps_Map.mode_ILS) {
				case 3:  r_Gd = Math.toDegrees(Math.atan((gps_Map.cur_H_bar - pp.U) / (overlayRoute.D_os + gps_Map.D_PTP + 3000.)));
					dY_1 = pp.Vy-r_Gd;	break;
				case 2:  r_Gs = Math.toDegrees(Math.atan((gps_Map.cur_H_bar + 3e3*Math.tan(Math.toRadians(pp.Vy)))/(overlayRoute.D_os+gps_Map.D_PTP+3e3)));
					dY_1 = pp.Vy - r_Gs;	break;
				case 1:  r_Go = Math.toDegrees(Math.atan((gps_Map.cur_H + gps_Map.dH + 3e3*Math.tan(Math.toRadians(pp.Vy)))/(overlayRoute.D_os+gps_Map.D_PTP+3e3)));
					dY_1 = pp.Vy - r_Go;	break;
				case 0: default:  r_Go = Math.toDegrees(Math.atan((gps_Map.cur_H - pp.U)/(overlayRoute.D_os+gps_Map.D_PTP+3000.)));
					dY_1 = pp.Vy - r_Go;

			}
			// Height error is the horizontal distance times tan(dY_1), e.g. 5000 and 0.5 degrees
			// give about 43.6 m before conversion.
			d_i = Math.round(1e0 * F.toH((overlayRoute.D_os+gps_Map.D_PTP+3000.)*Math.tan(Math.toRadians(dY_1)), "m", F.getH(ctx)));
			dV_1 = F.toVy(gps_Map.Vy_r - gps_Map.cur_Vy, "m/s", F.getVy(ctx));		// Вертикальная скорость
			// The list is rebuilt each frame in the order D, DL (only when pp.Gt is positive), dH,
			// dVy.
			if (gps_Map.aa_ILS.getCount()>0) gps_Map.aa_ILS.clear();
			// A minus prefix marks distance when flying away (|Co| over 90) and ILS_Minus_D is on;
			// D subtracts pp.Gt from the distance.
			gps_Map.aa_ILS.add(String.format(Locale.ROOT, "D=\u2220%s%.1f", Math.abs(overlayRoute.Co)>90 && IxsaVio.Options.getBoolean("ILS_Minus_D", false) ? "-" : "",
					F.toS(overlayRoute.D_os-pp.Gt, "m", F.getS(ctx))));	//\u00b0 - знак градуса, \u2220 - знак угла
			if (pp.Gt>0)  gps_Map.aa_ILS.add(String.format(Locale.ROOT, "DL=\u2220%s%.1f", Math.abs(overlayRoute.Co)>90 && IxsaVio.Options.getBoolean("ILS_Minus_D", false) ? "-" : "",
					F.toS(overlayRoute.D_os, "m", F.getS(ctx))));
			gps_Map.aa_ILS.add("dH=\u2220"+ (d_i>0 ? "+" : "")+ d_i);
			// Values below 100 go through F.RoundToStr with 10, larger ones are rounded to whole
			// numbers; positive values get a plus sign.
			gps_Map.aa_ILS.add("dVy=\u2220"+ (dV_1>0 ? "+" : "")+ (dV_1<100 ? F.RoundToStr(dV_1, 10) : Math.round(dV_1)));

			if (dY_1 < -A_GRM) dY_1 = -A_GRM; if (dY_1 > A_GRM) dY_1 = A_GRM;
			// +A_GRM maps to the top (0) and -A_GRM to the bottom (2*size_ILS); with A_GRM 0.25 a
			// deviation of 0.125 lands at half of size_ILS.
			float pos_A_GRM = (float) (size_ILS*(1.-dY_1/A_GRM));					//0 - ВВерх, size - Вниз
			if (show_ILS) {canvas.drawLine(size_ILS/4f+move_ILS, pos_A_GRM, size_ILS*7/4f+move_ILS, pos_A_GRM, paint);
				paint.setTextSize(ILS_mode_size_font);
				// The mode label sits at x 0, near the bottom of the ILS area, in a colour per
				// mode.
				switch (gps_Map.mode_ILS) {
					case 3: paint.setColor(Color.BLUE);	canvas.drawText(s_ils[3], 0, size_ILS * 2 - 10, paint); break;
					case 2: paint.setColor(Color.rgb(0, 96,0));		canvas.drawText(s_ils[2], 0, size_ILS*2-10, paint);	break;
					case 1: paint.setColor(Color.rgb(32,64,16));	canvas.drawText(s_ils[1], 0, size_ILS*2-10, paint); break;
					case 0: paint.setColor(Color.rgb(64,64,0));		canvas.drawText(s_ils[0], 0, size_ILS*2-10, paint);
				}
			}
		} else show_ILS=false;

		if (((Activity) ctx).getClass().equals(gps_Map.class) && gps_Map.aa_ILS!= null && gps_Map.aa_ILS.getCount()>0)	((gps_Map) ctx).setWrapWidthILS();
		// The heading strip needs the setting on, a gps_Map host and a non-null tv_dM, whose text
		// colour may be borrowed below.
		if (IxsaVio.Options.getBoolean("sw_Ki_13", false) && ((Activity) ctx).getClass().equals(gps_Map.class) && ((gps_Map) ctx).tv_dM!=null) {
			// The width spans 2*ki_13_grad degrees, e.g. 1080 px and 30 degrees give 18 px per
			// degree.
			float pxG = getWidth()/ki_13_grad/2f;
			float left_deg = (float) F.to360((gps_Map.cur_K -gps_Map.dM)-ki_13_grad);
            // i is the first whole degree right of the left edge and ost its x, e.g. left_deg
            // 347.3 gives i 348 and ost 0.7*18 = 12.6.
            int i= (int) (1+left_deg);
			float ost =(i -left_deg)*pxG;

			paint.setTextSize(ki_13_size_font);
			paint.getTextBounds("0", 0, 1, bounds);
			paint.setColor(IxsaVio.Options.getInt("color_ki_13_fon", -2130706433));
			// Background band tall enough for the longest tick, a 7 px gap and one digit height.
			canvas.drawRect(0, ki_13_dY, getWidth(), ki_13_dY + ki_13_L_Line_10+7+bounds.height(), paint);
			while (ost<getWidth()){
				float koef_L_Line = ki_13_L_Line_1;
				paint.setStrokeWidth(ki_13_W_Line_1);
				// Tick size checks run in order, so multiples of 10 override multiples of 5, which
				// override single degrees.
				if (i%5==0){
					koef_L_Line = ki_13_L_Line_5;
					paint.setStrokeWidth(ki_13_W_Line_5);
				}
				if (i%10==0){
					koef_L_Line = ki_13_L_Line_10;
					paint.setStrokeWidth(ki_13_W_Line_10);
				}
				// Ticks appear only on multiples of ki_13_L_krat; a fully transparent colour
				// setting (the default 0) falls back to tv_dM's text colour.
				if (i%ki_13_L_krat==0){
					if (Color.alpha(color_ki_13)<1)
						paint.setColor(((gps_Map) ctx).tv_dM.getCurrentTextColor());
					else
						paint.setColor(color_ki_13);
					canvas.drawLine(ost, ki_13_dY, ost, ki_13_dY + koef_L_Line, paint);
				}
				// The ZPU marker is drawn in the one step where it lies between i and i+1, shifted
				// by the fraction times pxG; a negative ZPU hides it.
				if (ZPU >= 0 && (float) (ZPU - i)<=1 && (float) (ZPU - i)>=0){
					paint.setStrokeWidth(ki_13_W_Line_10*1.2f);
					paint.setColor(gps_Map.color_Route);
					canvas.drawLine(ost+ (float) (ZPU - i)*pxG, ki_13_dY, ost+ (float) (ZPU - i)*pxG, ki_13_dY + ki_13_L_Line_10, paint);
				}
				if (MPR >= 0 && (float) (MPR - i)<=1 && (float) (MPR - i)>=0) {
					paint.setStrokeWidth(ki_13_W_Line_10*1.2f);
					paint.setColor(gps_Map.color_Peleng);
					canvas.drawLine(ost+ (float) (MPR - i)*pxG, ki_13_dY, ost+ (float) (MPR - i)*pxG, ki_13_dY + ki_13_L_Line_10, paint);
				}
				// Labels every ki_13_M_krat degrees, zero-padded to three digits (5 becomes 005°),
				// with a 5/6 font off the tens.
				if (i % ki_13_M_krat == 0) {
					float tmp = ki_13_L_Line_10 + 5 + ki_13_dY;
					if (i % 10 == 0)  paint.setTextSize(ki_13_size_font); else	paint.setTextSize(ki_13_size_font *5/6);
					paint.getTextBounds("0", 0, 1, bounds);
					if (Color.alpha(color_ki_13)<1)
						paint.setColor(((gps_Map) ctx).tv_dM.getCurrentTextColor());
					else
						paint.setColor(color_ki_13);
					canvas.drawText((i < 100 ? "0" : "") + (i < 10 ? "0" : "") + i + "°", ost, tmp + bounds.height() + 1, paint);
				}
				// The loop ends once ost passes the view width.
				ost = ost + pxG;		i = F.to360(i + 1);
			}
		}

		// cX serves as the grid radius and, in the default layout, as the centre's y; cY is the
		// centre's x.
		float cX = overlayInfo.h2, cY = overlayInfo.w2, centerY;
		paint.setStyle(Paint.Style.STROKE); paint.setColor(color_Line); paint.setStrokeWidth(w_Line);
			// In this mode the grid centres on the current position projected to screen pixels,
			// and the canvas is rotated by cur_K for the rest of this draw; the horizontal line is
			// extended by cY on both sides to cover the rotated span.
			if (((Activity) ctx).getClass().equals(gps_Map.class) && gps_Map.bo_sever) {
				Point p = ((gps_Map) ctx).mapView.getProjection().toPixels(gps_Map.cur_GP, null);
				float pX = p.x;	centerY = p.y;
				canvas.rotate((float) gps_Map.cur_K, pX, centerY);		// Поворачиваем на текущий курс
				if (bHor_Line) canvas.drawLine(-cY, centerY, getWidth() + cY, centerY, paint);
				cY = pX;
			} else {
				if (bHor_Line) canvas.drawLine(0, cX, getWidth(), cX, paint);
				centerY = cX;
			}
		
		// Runs from one radius above the centre down to the bottom edge.
		if (bVert_Line) canvas.drawLine(cY, centerY - cX, cY, getHeight(), paint);   // Вертикальная
		if (bSetka_Dec) {
			paint.setColor(color_Dec); 	paint.setStrokeWidth(w_Dec);
			// Nine short ticks at tenths of the radius above the centre, each diagonal/120 to
			// either side.
			for (int i=1; i<10; i++)
				canvas.drawLine(cY - diagonal/120f, centerY - i*cX/10f, cY + diagonal/120f, centerY - i*cX/10f, paint);
		}		// Каждая десятка
		if (bSetka_Rad) {
			paint.setColor(color_Rad);				paint.setStrokeWidth(w_Rad);
			// Steps of 15 degrees from -15 to 195; i%6 skips 0, 90 and 180 degrees (i = 0, 6, 12),
			// which the straight lines already cover.
			for (int i = -1; i < 14; i++) {
				if (i % 6!=0)
					canvas.drawLine(cY, centerY, cY - (float) Math.cos(Math.toRadians(15d*i)) * cX, centerY - (float) Math.sin(Math.toRadians(15d*i)) * cX, paint);
			}
			// Both arcs sweep 210 degrees from 165, matching the spokes, at full and half radius.
			rF.set(cY - cX, centerY - cX, cY + cX, centerY + cX);
			canvas.drawArc(rF, 165, 210, false, paint);
			rF.set(cY - cX/2, centerY - cX/2, cY + cX/2, centerY + cX/2);
			canvas.drawArc(rF, 165, 210, false, paint);
		}
		// The cast to gps_Map is evaluated only when sw_Plane_Setka is off.
		if (show_Plane &&(IxsaVio.Options.getBoolean("sw_Plane_Setka", true) || ((gps_Map) ctx).iv_To.getVisibility()==View.INVISIBLE))
			canvas.drawBitmap(bmp_Plane, cY - (float) bmp_Plane.getWidth() / 2, centerY - (float) bmp_Plane.getHeight() / 2, paint);

	}

	/**
	 * Builds the ILS background once: the side is min(height, width), then size_ILS is halved to
	 * the radius, e.g. 1080 gives dots at 180, 270, 360 and 450 px from centre on both axes, plus
	 * circles of radius 540 and 90. It leaves paint in STROKE style, which onDraw resets before
	 * use.
	 */
	void drawILS(int hScr, int wScr) {
		size_ILS = Math.min(hScr, wScr);
		bmp_ILS = Bitmap.createBitmap(size_ILS, size_ILS, Bitmap.Config.ARGB_8888);
		size_ILS/=2;
		Canvas cls = new Canvas(bmp_ILS);
		paint.setColor(Color.argb(64,0,0,0)); paint.setStyle(Paint.Style.FILL);   cls.drawRect(0, 0, bmp_ILS.getWidth(), bmp_ILS.getHeight(), paint);
		paint.setColor(Color.WHITE);
		for (int i = 2; i < 6; i++) {
			cls.drawCircle(size_ILS - i * size_ILS/6f, size_ILS, width_ILS_2, paint);	cls.drawCircle(size_ILS + i * size_ILS/6f, size_ILS, width_ILS_2, paint);
			cls.drawCircle(size_ILS, size_ILS - i * size_ILS/6f, width_ILS_2, paint); 	cls.drawCircle(size_ILS, size_ILS + i * size_ILS/6f, width_ILS_2, paint);
		}
		paint.setStyle(Paint.Style.STROKE);		paint.setStrokeWidth(width_ILS);
		cls.drawCircle(size_ILS, size_ILS, size_ILS, paint);				cls.drawCircle(size_ILS, size_ILS, size_ILS/6f, paint);
	}
	static Bitmap drawDefaultPlane(Context ctx) {
		if (diagonal<1)	diagonal = (float) Math.sqrt((ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels) +
				(ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels));
		int w_Plane = (int) (diagonal * IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f));
		// Covers a zero or negative size setting.
		if (w_Plane < 1)  w_Plane = (int) (diagonal * 0.05f);
		float scW = w_Plane/12f;	int lin_Plane=(int) scW; if ((lin_Plane & 1) ==0) lin_Plane++; if (lin_Plane<3) lin_Plane=3;
		Paint paint = new Paint();			paint.setAntiAlias(true);
		Bitmap bmp_DescrAeroport;
		bmp_DescrAeroport = Bitmap.createBitmap(w_Plane, w_Plane, Bitmap.Config.ARGB_8888);
		Canvas cls = new Canvas(bmp_DescrAeroport);
		paint.setStrokeWidth(Math.round(lin_Plane/2f)*2-1);		paint.setColor(Color.DKGRAY);
		cls.drawLine(w_Plane/2f, w_Plane/5f, w_Plane/2f, w_Plane, paint);						// Oy
		cls.drawLine(w_Plane/5f, w_Plane/2f, w_Plane*4/5f, w_Plane/2f, paint);					// Ox
		cls.drawLine(w_Plane*3/8f, w_Plane*7/8f, w_Plane*5/8f, w_Plane*7/8f, paint);		// Ox
		paint.setStrokeWidth(1);		paint.setColor(Color.BLUE);
		cls.drawLine(w_Plane/2f, w_Plane/4f, w_Plane/2f, w_Plane, paint);						// Oy
		cls.drawLine(w_Plane/5f, w_Plane/2f, w_Plane*4/5f, w_Plane/2f, paint);					// Ox
		cls.drawLine(w_Plane*3/8f, w_Plane*7/8f, w_Plane*5/8f, w_Plane*7/8f, paint);		// Ox

		return bmp_DescrAeroport;
	}
	/**
	 * Loads a .png icon from the icon folder under pathIxsaVio, pads it to a square so rotation
	 * stays centred, and scales it to diagonal times icon_Plane_Size. Any other name gives the
	 * drawn default; on a decode error or OutOfMemoryError it stores the default name in the
	 * settings and also falls back.
	 */
	public static Bitmap getPlane(String sPlaneName, Context ctx){			//Возвращает готовую Bitmap
		if (diagonal<1)	diagonal = (float) Math.sqrt((ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels) +
									(ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels));
		if (sPlaneName==null || !sPlaneName.endsWith(".png")) return drawDefaultPlane(ctx);
		try {					// Изображение само собой нужно маштабировать до целочисленного масштаба относительно исходного размера - много обработки у BitmapFactory
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size, so no pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(IxsaVio.pathIxsaVio + "GPSMap/Icons/"+sPlaneName, options);
			int H = options.outWidth, W = options.outHeight, inSampleSize = 1;

			// The do-while halves at least once, so inSampleSize is at least 2, e.g. 1200x800
			// becomes 600x400 and then 300x200, giving 4.
			do { //Ниже за один вызов масштабирования 2^n раз
				H /= 2;		W /= 2;		inSampleSize *= 2;	 } while (H > 500 || W > 500);				// Запихивает картинку в 500х500
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			Bitmap b_Plane = BitmapFactory.decodeFile(IxsaVio.pathIxsaVio + "GPSMap/Icons/"+sPlaneName, options);

			int DD = Math.max(b_Plane.getWidth(), b_Plane.getHeight());
			Bitmap bmpPlane = Bitmap.createBitmap(DD, DD, Bitmap.Config.ARGB_8888);  // Создаем квадратную битмеп, чтобы все повороты вокруг центра кружка у нас были безошибочны
			Canvas canvas = new Canvas(bmpPlane);
			Paint paint = new Paint();			paint.setAntiAlias(true);
			canvas.drawBitmap(b_Plane, (bmpPlane.getWidth()-b_Plane.getWidth())/2f, (bmpPlane.getHeight()-b_Plane.getHeight())/2f, paint);	// Картинка в центре квадрата
			DD = (int) (diagonal*IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f));
			// A non-positive size setting keeps the padded bitmap unscaled.
			return (DD>0) ? Bitmap.createScaledBitmap(bmpPlane, DD, DD, true) : bmpPlane;
		} catch (OutOfMemoryError e) { System.gc(); IxsaVio.Options.edit().putString("icon_Plane_Name", ctx.getString(R.string.st_Default)).apply(); }
		catch (Exception e) {  IxsaVio.Options.edit().putString("icon_Plane_Name", ctx.getString(R.string.st_Default)).apply(); }
		return drawDefaultPlane(ctx);
	}
	void initScr_FL(){
		paint.setAntiAlias(true); paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// Example: diagonal 2203 gives width_ILS about 8.16; small screens are held at 3 px.
		width_ILS=diagonal/270f; 	if (width_ILS<3) width_ILS=3; width_ILS_2=width_ILS*2;
		// Font sizes are multiplied by density so they stay the same physical size on any screen.
		ILS_mode_size_font=16*ctx.getResources().getDisplayMetrics().density;
		bSetka_Rad = IxsaVio.Options.getBoolean("cbp_GPS_Setka", true);
		bVert_Line = IxsaVio.Options.getBoolean("sw_Vert_Line", true);
		bHor_Line = IxsaVio.Options.getBoolean("sw_Hor_Line", true);
		bSetka_Dec = IxsaVio.Options.getBoolean("sw_Setka_Dec", true);
		bmp_Plane = getPlane(IxsaVio.Options.getString("icon_Plane_Name", "default"), ctx);
		
		color_Line = IxsaVio.Options.getInt("color_Setka_Line", Color.BLACK);
		color_Rad = IxsaVio.Options.getInt("color_Setka_Rad", Color.BLACK);
		color_Dec = IxsaVio.Options.getInt("color_Setka_Dec", Color.BLACK);
		w_Line = IxsaVio.Options.getInt("Width_Setka_Line", 1);
		w_Rad = IxsaVio.Options.getInt("Width_Setka_Rad", 1);
		w_Dec = IxsaVio.Options.getInt("Width_Setka_Dec", 1);
		ki_13_grad = IxsaVio.Options.getInt("ki_13_Grad", 30);
		ki_13_M_krat = IxsaVio.Options.getInt("ki_13_M_Krat", 5);
		ki_13_L_krat = IxsaVio.Options.getInt("ki_13_L_Krat", 1);
		// During construction the view has not been laid out, so getHeight() returns 0 here.
		ki_13_dY = IxsaVio.Options.getFloat("ki_13_dPx", 0)/100*getHeight();
		ki_13_size_font = IxsaVio.Options.getInt("ki_13_Size_Font", 12)* ctx.getResources().getDisplayMetrics().density;
		ki_13_W_Line_1 = IxsaVio.Options.getInt("ki_13_W_Line_1", 1);
		ki_13_W_Line_5 = IxsaVio.Options.getInt("ki_13_W_Line_5", 3);
		ki_13_W_Line_10 = IxsaVio.Options.getInt("ki_13_W_Line_10", 5);
		// Default tick lengths scale with the diagonal, e.g. 2203 gives 18, 24 and 37 px.
		ki_13_L_Line_1 = IxsaVio.Options.getInt("ki_13_L_Line_1", Math.round(diagonal/120));
		ki_13_L_Line_5 = IxsaVio.Options.getInt("ki_13_L_Line_5", Math.round(diagonal/90));
		ki_13_L_Line_10 = IxsaVio.Options.getInt("ki_13_L_Line_10", Math.round(diagonal/60));
		// The default 0 has alpha 0, which makes onDraw use tv_dM's text colour.
		color_ki_13 = IxsaVio.Options.getInt ("color_ki_13_text", 0x0);
		// Negative values keep both bearing markers off the heading strip.
		MPR = ZPU = -1;
		A_KRM = IxsaVio.Options.getFloat("ILS_Max_A_KRM", 2.0f);
		A_GRM = IxsaVio.Options.getFloat("ILS_Max_A_GRM", 0.25f);
	}
}
