package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

public class gps_Map extends Activity implements LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener,
        SensorEventListener, GPS_NMEAListener
{
    public static ArrayList<Map<String, String>> listGPS;
    static SimpleAdapter sa_GPS;

    public static SQLiteDatabase trk_cache = null;
    public static boolean write_track = false;                      //флаг разрешения записи трека в БД

    public MapView mapView;

    public EXT_GPS ext_GPS = null;

    public static int N_rou_Active = -1;                            //номер активного маршрута
    public static int N_ppm_Active = 0;                             //номер активного ППМ

    public static int R_Orbita = 0;                                 //признак полёта на круг R - орбита

    public static boolean bo_sever = false;                         //развёрнутое изображение (два экрана для стрелки)

    public static ArrayList<ROUTE> routes = new ArrayList<>();      //список загруженных маршрутов
    public static int mode_ILS = 0;

    public static double[] Vy = {0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d};       //список для расчёта ВС

    public static double cur_H, cur_P;                              //текущая высота по GPS и статическому давлению
    public static double cur_Vy;                                    //ВС абсолютная, ВС относительная
    static double Vy_r;
    public static ROUTE dp_Route, hp_Route, ils_Route;              //маршруты, по которым летят
    public static int type_H = 0;                                   //тип высоты: 0 - по Гринвичу, 1 - радиовысотомер,
    // 2 - относительная (Н), 3 - абсолютная (РБЭ) 4 - барометрическая (высота по атмосферному давлению Po)
    public int type_H_ras = 0;                                      //тип высоты для поля расчётной высоты
    public static double Po = 1013.25;                              //текущее значение давления Po

    public static int track_Auto_W = 0;                             //автозапись трека

    SharedPreferences Options;
    public static double H_rel = 9999.0;                            //текущая Н рел, 9000 и более - нет значения
    public static double cur_H_bar;
    public static double dH;                                        //перепад высот между по Гринвичу и барометр.
    String st_ind = "ind";                                          //префикс ключей настроек с номером поля

    public TextView tv_LBU_L, tv_LBU_R;                                     //текстовое поле с значением ЛБУ
    String s_LBU_Left, s_LBU_Right;                                 //значения, проставляемые до или после цифрового значения ЛБУ
    boolean mode_LBU = true;                                        //режим отображения ЛБУ (в метрах  в градусах)

    public static GeoPoint GP_opor = null;
    ImageView iv_Compas;
    Canvas can_comp;
    Paint p_comp;
    Bitmap bmp_comp, bmp_comp_Fon, bmp_comp_Strel,
            bmp_comp_N, bmp_comp_Blue, bmp_comp_USB, bmp_comp_UDP, bmp_comp_R_blue
            , bmp_comp_R_red, bmp_comp_A_rec, bmp_comp_Off;

    int b_w2, b_h2;
    public Screen_FL scr_FL;
    boolean bo_auto_Arrow = false;
    Bitmap bmp_auto_Arrow;
    VETER cur_Vet;
    TextView tv_curK;

    public void setH() {
        int a = 0;
        // The target row is the first of nine slots whose stored index setting equals 7; a slot
        // with no saved value defaults to its own position, so slot 7 matches by default.
        for (a = 0; a < 9; a++)                                             //назначение куда у нас высота
        {
            if (Options.getInt(st_ind + a, a) == 7) break;
        }
        // If no slot holds code 7, a ends at 9, and if the list is shorter than the chosen slot
        // the row is not written.
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        String	s_gww =	"";
        // Priority for the planned height: active route point first, then the dp, hp and ils
        // routes; all share N_ppm_Active, so it must be a valid index in whichever route is used.
        if(N_rou_Active>=0 && N_ppm_Active <routes.get(N_rou_Active).ppms.size()) {
			s_gww=String.valueOf(Math.round(F.toH(routes.get(N_rou_Active).ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(dp_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(dp_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(hp_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(hp_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        else if(ils_Route!=null){
			s_gww=String.valueOf(Math.round(F.toH(ils_Route.ppms.get(N_ppm_Active).H, "m", F.getH(this))));
        }
        // s_gww stays empty when no route applies, and the cases below fall back to current height
        // data or "---".
        switch (type_H_ras)
        {
            case 0:                                                     //высота по Гринвичу
                if(!s_gww.isEmpty()){                                   //передать значение High Data
                    row1.put("S", s_gww);
                }
                else if (H_rel < 9000){
                    row1.put("S", String.valueOf(Math.round(F.toH(Math.abs(H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 1:                                                     //радиовысотомер
                if(!s_gww.isEmpty()){                                   //передать значение High Data
					row1.put("S", s_gww);
                }
                else {
					row1.put("S", String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));
                }
                break;
            case 2:                                                     //Н рел, если нет, то, как с радиовысотомером
				if(!s_gww.isEmpty()){                                   //передать значение High Data
					row1.put("S", s_gww);
                }
				else if(H_rel <9000) {
					row1.put("S", String.valueOf(Math.round(F.toH(cur_H + H_rel, "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 3:                                                     //абсолютная, если нет, то как Н
                if (H_rel < 9000) {
                    row1.put("S", String.valueOf(Math.round(F.toH(Math.abs(H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            case 4:                                                     //высота по давлению с аэродрома посадки
                row1.put("S", String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));
                break;
            case 5:                                                     //Hрел абс
                if (H_rel < 9000) {
                    row1.put("S", String.valueOf(Math.round(F.toH((cur_H + H_rel), "m", F.getH(this)))));
                }
                else row1.put("S", "---");
                break;
            default:                                                    //к этой ситуации не должно попасть
                row1.put("S", "");
        }

        // The ILS offset mode applies only with an ILS route, mode_ILS 0, no active route and the
        // sp_H_ILS option on.
        int Sw_ils_h = 0;
        if(ils_Route !=null && mode_ILS == 0 && N_rou_Active <0 && Options.getBoolean("sp_H_ILS", false)){
            Sw_ils_h = 1;
        }
        switch (type_H)
        {
            case 0:                                                     //высота по Гринвичу
                if(Sw_ils_h ==1){
                    row1.put("Z", "(H)"+ F.getH(this));
                    // Height is shown relative to the last point of the ILS route, taken as the
                    // threshold elevation.
                    row1.put("V", String.valueOf(Math.round(F.toH((cur_H-ils_Route.ppms.get(ils_Route.ppms.size()-1).H), "m", F.getH(this)))));
                }
                else {
					row1.put("Z", "H " + F.getH(this));
					// dH is the difference between GPS and barometric height, added to bring the
					// reading onto the same reference.
					row1.put("V", String.valueOf(Math.round(F.toH((cur_H + dH), "m", F.getH(this)))));
                }
                break;
            case 1:                                                     //радиовысотомер
                if (H_rel < 9000 || Sw_ils_h ==1)
                    row1.put("Z", "(H)"+ F.getH(this));
				else row1.put("Z", "H " + F.getH(this));
                if(Sw_ils_h ==1)row1.put("V", String.valueOf(Math.round(F.toH((cur_H - ils_Route.ppms.get(ils_Route.ppms.size()-1).H), "m", F.getH(this)))));
                else row1.put("V", String.valueOf(Math.round(F.toH((cur_H + dH), "m", F.getH(this)))));
                break;
            case 2:                                                     //относительная
                // Label carries the set pressure Po converted to the user's pressure unit, e.g.
                // 1013.25 hPa prints as H1013.
                row1.put("Z", String.format(Locale.ROOT, "H%1.0f %2s", F.toP(Po, "hPa", F.getP(this)), F.getH(this)));
                row1.put("V", String.valueOf(Math.round(F.toH(cur_H_bar, "m", F.getH(this)))));
                break;
            case 3:                                                     //абсолютная
                row1.put("Z", String.format(Locale.ROOT, "(H)%1.0f %2s", F.toP(Po, "hPa", F.getP(this)), F.getH(this)));
                row1.put("V", String.valueOf(Math.round(F.toH((cur_H_bar + dH), "m", F.getH(this)))));
                break;
            case 4:                                                     //высота по давлению
                row1.put("Z", "P " + F.getP(this));
                row1.put("V", String.format(Locale.ROOT, "%.1f", F.toP(cur_P, "hPa", F.getP(this))));
                break;
            default:                                                    //к этой ситуации не должно попасть

        }
        // Replacing the whole row map, then notifying the adapter, is what makes the list redraw
        // the field.
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setVy(double VyM, long dt) {
        int a;
        for (a = 0; a < 9; a++)                                             //назначение куда у нас вертикальная скорость
            if (Options.getInt(st_ind + a, a) == 3) break;
        // Without a slot configured for code 3 the history above is not updated either, because
        // the method returns first.
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        row1.put("Z", "Vy " + F.getVy(this));
        cur_Vy = 0;
        Vy[2] = Vy[1];
        Vy[1] = Vy[0];
        Vy[0] = VyM;
        Vy[5] = Vy[4];
        Vy[4] = Vy[3];
        Vy[3] = dt;
        // Vy[0..2] hold the last three vertical readings (newest first) and Vy[3..5] their
        // timestamps; the shift order must stay newest-last so older values are copied before
        // being overwritten.
        if(Vy[4]-Vy[3] == 0 || Vy[5]-Vy[4] == 0) cur_Vy =  0;
        else cur_Vy =   ((Vy[0] - Vy[1])*1000d / (Vy[3] - Vy[4])  +  (Vy[1] - Vy[2])*1000d / (Vy[4] - Vy[5]))/2;  //среднее по двум последним интервалам

        double d = F.toVy(cur_Vy, "m/s", F.getVy(this));
        // Values below 100 in magnitude keep one decimal, larger ones are rounded to whole units;
        // a plus sign is added only for positive values.
        if(Math.abs(d)<100){
            row1.put("V", (d>0?"+":"")+ F.RoundToStr(d, 10));
        }
        else row1.put("V", (d>0?"+":"")+ Math.round(d));
        // The required rate Vy_r only has meaning while flying a route or an ILS approach;
        // otherwise the field is blank.
        if (N_rou_Active > -1 || ils_Route != null) {
            d = F.toVy(Vy_r, "m/s", F.getVy(this));
            if(Math.abs(d)<100){
                row1.put("S", (d >0 ? "+" : "")+ F.RoundToStr(d, 10));
            }
            else row1.put("S", (d >0 ? "+" : "")+ Math.round(d));
        }
        else {
			row1.put("S", "");
        }
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setDistance(String pnt, double distance, double time) {
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 5) break;
        }
        if (a >= listGPS.size()) return;
        // NaN inputs are treated as zero so formatting never prints NaN.
        if (Double.isNaN(distance)) distance = 0;
        int S_round = -1, T_round = -1;
        // 4e7 m acts as an upper bound: distances at or above it keep S_round at -1 and display
        // "---".
        if(distance<4e7){
            distance=F.toS(distance, "m",F.getS(this));
            // Short distances (under 100 display units) or the rounding option give one decimal
            // place.
            if(distance <100 || Options.getBoolean("GPS_Round_D", false))S_round = 10;
            else S_round = 0;
        }
        if (Double.isNaN(time)) time = 0;
        // Time is converted with the same distance helper, so its display unit follows the
        // distance unit setting. Precision grows as the magnitude shrinks: below 10 three
        // decimals, below 100 two, below 1000 one.
        if(time<4e7){
            time=F.toS(time, "m", F.getS(this));
            if(Options.getBoolean("GPS_Round_D", false))T_round = 10;
            else{
                T_round = 0;
                if(Math.abs(time)<1000)T_round = 10;
                if(Math.abs(time)<100)T_round = 100;
                if(Math.abs(time)<10)T_round = 1000;
            }
        }
        Map<String, String> row1 = new HashMap<>();
        row1.put("Z", pnt + F.getS(this));
        row1.put("S", S_round<0?"---":F.RoundToStr(distance, S_round));
        row1.put("V", T_round>=0 ?  F.RoundToStr(time, T_round) : "---");
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setBearing(double bear, double reverse) {
        // With the sw_Ki_13 option the flight screen receives the required and reverse bearings as
        // well.
        if (Options.getBoolean("sw_Ki_13", false)) {
            scr_FL.ZPU = bear;
            scr_FL.MPR = reverse;
        }
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 1) break;      //пеленг
        }
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        // In orbit mode with fewer than two route points the field shows bank instead of track;
        // this reads the active route, so R_Orbita > 0 requires N_rou_Active to be valid.
        if (R_Orbita > 0 && routes.get(N_rou_Active).ppms.size() < 2) row1.put("Z", getString(R.string.st_Kren));
        else {
            switch (Options.getInt("sw_Type_Kurs", 0)) {
                case 0:
                    row1.put("Z", getString(R.string.GPS_ZIPU));
                    break;
                case 1:
                    row1.put("Z", getString(R.string.GPS_ZMPU));
                    break;
                case 2:
                    row1.put("Z", getString(R.string.GPS_ZUPU));
                    break;
            }
        }
        String format="%03.0f°";
        // A negative bearing marks no value and prints "---°".
        if(bear < 0){
            row1.put("S", "---°");
        }
        else {
            // The forward bearing defaults to whole degrees and gets a decimal only when rounding
            // is off; the reverse bearing below applies the option the usual way round.
            if (!Options.getBoolean("GPS_Round_MK", false))format = "%05.1f°";
            row1.put("S", String.format(Locale.ROOT, format, bear));
        }
        if(reverse < 0){
            row1.put("V", "---°");
        }
        else {
            format = "%05.1f°";

            if (Options.getBoolean("GPS_Round_MK", false))format = "%03.0f°";
            row1.put("V", String.format(Locale.ROOT, format, reverse));      //обратный
        }
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setCourse(double cur, String sDist) {
        String format = "%05.1f°";
        if (Options.getBoolean("GPS_Round_MK", false))format = "%03.0f°";
        String scur = String.format(Locale.ROOT, format, cur);
        if (Options.getBoolean("sw_Ki_13_curK", false)) {
            tv_curK.setText(scur);
        }
		// Compass drawing is skipped entirely while the compass view is hidden.
		if(iv_Compas.getVisibility() != View.VISIBLE);
        else {
			// The bitmap is cleared and redrawn each time, so every overlay below has to be drawn
			// again on every call.
			can_comp.drawColor(0, PorterDuff.Mode.CLEAR);
			can_comp.drawBitmap(bmp_comp_Fon, 0, 0, p_comp);    //круг на которм крутится стрелка
			if(!bo_sever){
				// In heading-up mode only the arrow turns; the canvas is rotated back right after
				// so later icons stay upright.
				can_comp.rotate((float) -cur, b_w2, b_h2);          //крутится только стрелка
			}
			can_comp.drawBitmap(bmp_comp_Strel, 0, 0, p_comp);      //стрелка
			if(!bo_sever){
				can_comp.rotate((float) cur, b_w2, b_h2);
            }
			else can_comp.drawBitmap(bmp_comp_N, 0, 0, p_comp);                     //метка севера
			// Recording icons: red while writing to an open cache, blue while the cache is open
			// but paused, and the auto-record mark only when no cache is open.
			if (trk_cache != null && write_track)    //разрешена запись с текущами данными
				can_comp.drawBitmap(bmp_comp_R_red, 0, can_comp.getHeight() - bmp_comp_R_red.getHeight() - 2, p_comp);

			if (trk_cache != null && !write_track) {          //запись активирована
				can_comp.drawBitmap(bmp_comp_R_blue, 0, can_comp.getHeight() - bmp_comp_R_blue.getHeight() - 2, p_comp);
			}
			if (trk_cache== null && track_Auto_W >0){          //автозапись трека
				can_comp.drawBitmap(bmp_comp_A_rec, 0, can_comp.getHeight() - bmp_comp_A_rec.getHeight() - 2, p_comp);
			}

			if (ext_GPS != null && ext_GPS.work) {
            switch (Options.getInt("type_GPS", 0)) {
                case 1:    //bluetooth
						 can_comp.drawBitmap(bmp_comp_Blue, bmp_comp.getWidth() - bmp_comp_Blue.getWidth() - 2, 4, p_comp);
						break;
					case 2:   //USB
						 can_comp.drawBitmap(bmp_comp_USB, bmp_comp.getWidth() - bmp_comp_USB.getWidth() - 2, 4, p_comp);
						break;
					case 3:   //UdpServer
						can_comp.drawBitmap(bmp_comp_UDP, bmp_comp.getWidth() - bmp_comp_UDP.getWidth() - 2, 4, p_comp);
						break;
					default:
						break;

                }

            }

			// Offline mark appears when data connection is off but the map uses an online tile
			// source.
			if (!mapView.useDataConnection() && mapView.getTileProvider().getTileSource() instanceof OnlineTileSourceBase) {
				can_comp.drawBitmap(bmp_comp_Off, bmp_comp.getWidth() - bmp_comp_Off.getWidth() - 2, bmp_comp.getHeight() - bmp_comp_Off.getHeight() - 2, p_comp);
			}

			if (bo_auto_Arrow)if (cur_Vet != null && cur_Vet.get_U() > 0) {                 //стрелка для текущего ветра
				// The wind arrow angle is the wind azimuth relative to current course, kept within
				// 0 to 360.
				float ar_a = (float) F.to360(cur_Vet.get_Az() - cur);
				if (!bo_sever)can_comp.rotate(ar_a, b_w2, b_h2);
				can_comp.drawBitmap(bmp_auto_Arrow, 0, 0, p_comp);
				if (!bo_sever)can_comp.rotate(-ar_a, b_w2, b_h2);
			}

			iv_Compas.setImageBitmap(bmp_comp);
        }

        // The flight screen is redrawn when it shows course data or in north-up mode.
        if (Options.getBoolean("sw_Ki_13", false)|| bo_sever) scr_FL.invalidate();
        int a;
        for (a = 0; a < 9; a++) {
            if (Options.getInt(st_ind + a, a) == 2) break;
        }
        if (a >= listGPS.size()) return;
        Map<String, String> row1 = new HashMap<>();
        // With a reference point set, the field is labelled for that point instead of the course
        // type.
        if (GP_opor!=null) row1.put("Z", getString(R.string.GPS_FOPU));
        else {
            switch (Options.getInt("sw_Type_Kurs", 0)) {
                case 0:
                    row1.put("Z", getString(R.string.GPS_FIPU));
                    break;
                case 1:
                    row1.put("Z", getString(R.string.GPS_FMPU));
                    break;
                case 2:
                    row1.put("Z", getString(R.string.GPS_FUPU));
                    break;
            }
        }
        row1.put("S", sDist);
        row1.put("V", scur);      //текущий курс
        listGPS.set(a, row1);
        sa_GPS.notifyDataSetChanged();
    }

    public void setLBU(double lbu) {
        String s;
        if (mode_LBU) {
            int k_Round = 0;
            // Precision grows as the deviation shrinks: below 10 three decimals, below 100 two,
            // below 1000 one, otherwise whole units.
            if(Math.abs(lbu)<1000)k_Round = 10;
            if(Math.abs(lbu)<100)k_Round = 100;
            if(Math.abs(lbu)<10)k_Round = 1000;
            // LBU_LZP flips which side a sign maps to; a negative value goes to the right field by
            // default, a positive one to the left.
            if (lbu < 0 && (Options.getBoolean("LBU_LZP", true)) || lbu > 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_L.setText("");
                tv_LBU_R.setText(F.RoundToStr(Math.abs(lbu), k_Round));
                if (Options.getBoolean("LBU_km", true))
                    tv_LBU_R.append(F.getS(this));
                tv_LBU_R.append(s_LBU_Right);
            } else if (lbu > 0 && (Options.getBoolean("LBU_LZP", true)) || lbu < 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_R.setText("");
                tv_LBU_L.setText(s_LBU_Left.concat(F.RoundToStr(Math.abs(lbu), k_Round)));
                if (Options.getBoolean("LBU_km", true))
                    tv_LBU_L.append(F.getS(this));
            } else {
                tv_LBU_L.setText("0".concat(F.getS(this)).concat(s_LBU_Left));
                tv_LBU_R.setText(s_LBU_Right.concat("0").concat(F.getS(this)));
            }
        } else {
			// Angular mode uses the same side rules but prints degrees, whole or with one decimal
			// per the rounding option.
			if (Options.getBoolean("GPS_Round_MK", false)){
				s = String.format(java.util.Locale.ROOT, "%03.0f°", Math.abs(lbu));
            }
            else s = String.format(java.util.Locale.ROOT, "%05.1f°", Math.abs(lbu));
            if (lbu < 0 && (Options.getBoolean("LBU_LZP", true)) || lbu > 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_R.setText("");
                tv_LBU_L.setText(s_LBU_Left);
                tv_LBU_L.append(s);
            } else if (lbu > 0 && (Options.getBoolean("LBU_LZP", true)) || lbu < 0 && !(Options.getBoolean("LBU_LZP", true))) {
                tv_LBU_L.setText("");
                tv_LBU_R.setText(s);
                tv_LBU_R.append(s_LBU_Right);
            } else {
                tv_LBU_L.setText(s);
                tv_LBU_L.append(s_LBU_Left);
                tv_LBU_R.setText(s_LBU_Right);
                tv_LBU_R.append(s);
            }
        }
    }

}
