/*
 * Static helpers for a flight-calculation app, most of them reading the user's chosen units and
 * formats from the shared IxsaVio.Options preferences at call time. Each getX method turns a
 * stored option index into a unit label, and the matching toX converter compares label strings and
 * scales the value, returning it unchanged when either label is not recognised. Angle, time and
 * coordinate text is parsed by parseDeg and written by TimeToStr, DegToStr and RoundToStr. The
 * sunrise, sunset and twilight searches step through hours, minutes and seconds, calling alt and
 * azm, which share universalTime and julianDayNumber. There is also a bracket-expression
 * calculator, clipping of a segment to a rectangle, magnetic declination from spherical-harmonic
 * tables, a wind-triangle solver and two dialog and input helpers.
 */
package ixsavio.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

/**
 * Holds only static members and no instance state; the only changing input most methods see is
 * IxsaVio.Options, read again on every call, so a changed setting takes effect on the next call.
 */
public class F {

    public static final double G = 9.80665;// стандартное ускорение свободного падения
    public static final double msP = -0.19026643566373183;
    /**
     * 1 / -0.19026643566373183 ≈ -5.25579, so this value and msP must be changed together.
     */
    public static final double sP = -5.2557877405521705;// единица, деленная на msP
    /**
     * Shared text pieces for building output. s_ZERO is also the default passed to every
     * Options.getString lookup of a unit index, so a missing preference selects option "0".
     */
    public static final String s_2DOT_SPS = ": ";
    public static final String s_ENT = "\n";
    public static final String s_GRD = "°";
    public static final String s_MNS = "-";
    public static final String s_PLS = "+";
    public static final String s_SPS = " ";
    public static final String s_ZERO = "0";
    public static final String s_ZPT = ", ";

    // Возвращает единицу измерения скорости согласно настройкам
    public static String getV(Context context){
        // Returns the km/h label before settings are loaded, so the method can run before
        // IxsaVio.Options is set.
        if(IxsaVio.Options == null) return context.getString(R.string.st_kmh);

        // The default label sits with case "0", so any stored value other than "1", "2" or "3"
        // also gives km/h. If the returned label is passed to toV, it must equal one of toV's
        // literal labels, or toV hands the value back unchanged.
        switch (IxsaVio.Options.getString("V", s_ZERO)) {
            default:
            case "0":
                return context.getString(R.string.st_kmh);
            case "1":
                return context.getString(R.string.st_ms);
            case "2":
                return context.getString(R.string.st_mph);
            case "3":
                return context.getString(R.string.st_knots);
        }
    }

    // Конвертер скоростей
    public static double toV(double val, String from, String to){

        // Every speed branch goes through km/h. For example, 100 km/h to knots is 100 / 1.852 ≈
        // 54.0, and to mph is 100 / 1.6093472 ≈ 62.1.
        if (from.equals("км/ч") || from.equals("km/h")) {
            if (to.equals("км/ч") || to.equals("km/h"))
                return val;
            if (to.equals("м/с") || to.equals("m/s"))
                return val / 3.6;
            if (to.equals("mph"))
                return val / 1.6093472;
            if (to.equals("knots"))
                return val / 1.852;
        }
        // m/s is first multiplied by 3.6 to get km/h and then divided by the target's factor. For
        // example, 10 m/s is 36 km/h, and to knots is 36 / 1.852 ≈ 19.44.
        if (from.equals("м/с") || from.equals("m/s")) {
            if (to.equals("км/ч") || to.equals("km/h"))
                return val * 3.6;
            if (to.equals("м/с") || to.equals("m/s"))
                return val;
            if (to.equals("mph"))
                return val * 3.6 / 1.6093472;
            if (to.equals("knots"))
                return val * 3.6 / 1.852;
        }
        // mph is turned into km/h by multiplying by 1.6093472. For example, 60 mph ≈ 96.56 km/h ≈
        // 26.82 m/s ≈ 52.14 knots.
        if (from.equals("mph")) {
            if (to.equals("км/ч") || to.equals("km/h"))
                return val * 1.6093472;
            if (to.equals("м/с") || to.equals("m/s"))
                return val * 1.6093472 / 3.6;
            if (to.equals("mph"))
                return val;
            if (to.equals("knots"))
                return val * 1.6093472 / 1.852;
        }
        // For example, 100 knots = 185.2 km/h ≈ 51.44 m/s ≈ 115.08 mph.
        if (from.equals("knots")) {
            if (to.equals("км/ч") || to.equals("km/h"))
                return val * 1.852;
            if (to.equals("м/с") || to.equals("m/s"))
                return val * 1.852 / 3.6;
            if (to.equals("mph"))
                return val * 1.852 / 1.6093472;
            if (to.equals("knots"))
                return val;
        }
        // Reached when the source label is unknown, or when a known source has an unknown target.
        // No error is raised, so a label that does not match exactly returns the input as it is.
        return val;
    }

    // Возвращает единицу измерения расстояния согласно настройкам
    public static String getS(Context context) {
        // Same early return as getV, with kilometres as the default label.
        if(IxsaVio.Options == null) return context.getString(R.string.st_km);

        // "0" to "3" select km, m, mi and nm, and any other stored value falls to km.
        switch (IxsaVio.Options.getString("S", s_ZERO)) {
            default:
            case "0":
                return context.getString(R.string.st_km);
            case "1":
                return context.getString(R.string.st_m);
            case "2":
                return context.getString(R.string.st_mi);
            case "3":
                return context.getString(R.string.st_nm);
        }
    }

    // Конвертер расстояний
    public static double toS(double val, String from, String to){
        // Kilometre branches use factors per kilometre. For example, 10 km = 10000 m ≈ 6.21 mi ≈
        // 5.40 nm.
        if (from.equals("км") || from.equals("km")) {
            if (to.equals("км") || to.equals("km"))
                return val;
            if (to.equals("м") || to.equals("m"))
                return val * 1000;
            if (to.equals("mi"))
                return val / 1.6093472;
            if (to.equals("nm"))
                return val / 1.852;
        }
        // The metre branches use the kilometre factors times 1000 (1609.3472 and 1852). For
        // example, 5000 m / 1852 ≈ 2.70 nm.
        if (from.equals("м") || from.equals("m")) {
            if (to.equals("км") || to.equals("km"))
                return val / 1000;
            if (to.equals("м") || to.equals("m"))
                return val;
            if (to.equals("mi"))
                return val / 1609.3472;
            if (to.equals("nm"))
                return val / 1852;
        }
        // Miles to nautical miles go through kilometres: 1 mi = 1.6093472 / 1.852 ≈ 0.869 nm.
        if (from.equals("mi")) {
            if (to.equals("км") || to.equals("km"))
                return val * 1.6093472;
            if (to.equals("м") || to.equals("m"))
                return val * 1609.3472;
            if (to.equals("mi"))
                return val;
            if (to.equals("nm"))
                return val * 1.6093472 / 1.852;
        }
        // For example, 1 nm = 1.852 km = 1852 m ≈ 1.151 mi.
        if (from.equals("nm")) {
            if (to.equals("км") || to.equals("km"))
                return val * 1.852;
            if (to.equals("м") || to.equals("m"))
                return val * 1852;
            if (to.equals("mi"))
                return val * 1.852 / 1.6093472;
            if (to.equals("nm"))
                return val;
        }
        return val;
    }

    // Возвращает единицу измерения высоты согласно настройкам
    public static String getH(Context context) {
        // Metres when settings are missing or the stored value is not "1"; "1" selects feet.
        if(IxsaVio.Options == null) return context.getString(R.string.st_m);

        switch (IxsaVio.Options.getString("H", s_ZERO)) {
            default:
            case "0":
                return context.getString(R.string.st_m);
            case "1":
                return context.getString(R.string.st_ft);
        }
    }

    // Конвертер высот
    public static double toH(double val, String from, String to){
        // Uses 0.3048 m per foot in both directions. For example, 1000 m / 0.3048 ≈ 3280.8 ft, and
        // 10000 ft × 0.3048 = 3048 m.
        if (from.equals("м") || from.equals("m")) {
            if (to.equals("м") || to.equals("m")) return val;
            if (to.equals("фт") || to.equals("ft")) return val / 0.3048;
        }
        if (from.equals("фт") || from.equals("ft")){
            if (to.equals("м") || to.equals("m")) return val * 0.3048;
            if (to.equals("фт") || to.equals("ft")) return val;
        }
        return val;
    }

    // Возвращает единицу измерения вертикальной скорости согласно настройкам
    public static String getVy(Context context) {
        // "0" or any unknown value gives m/s; "1" gives the label from st_ftm.
        if(IxsaVio.Options == null) return context.getString(R.string.st_ms);

        switch (IxsaVio.Options.getString("Vy", s_ZERO)) {
            default:
            case "0":
                return context.getString(R.string.st_ms);
            case "1":
                return context.getString(R.string.st_ftm);
        }
    }

    // Конвертер вертикальной скорости
    public static double toVy(double val, String from, String to){
        // 196.850393701 equals 60 / 0.3048: seconds per minute over metres per foot. For example,
        // 5 m/s ≈ 984.25 ft/min, and dividing gives the reverse.
        if ((from.equals("м/с") || from.equals("m/s"))){
            if (to.equals("м/с") || to.equals("m/s")) return val;
            if (to.equals("фт/м") || to.equals("ft/m")) return val * 196.850393701;
        }
        if ((from.equals("фт/м") || from.equals("ft/m"))){
            if (to.equals("м/с") || to.equals("m/s")) return val / 196.850393701;
            if (to.equals("фт/м") || to.equals("ft/m")) return val;
        }
        return val;
    }

    // Возвращает единицу измерения курса и ветра согласно настройкам
    public static String getVeter(Context context) {
        // Unlike the other getters, missing settings and unknown stored values give the "met"
        // label here; only "0" gives "nav".
        if(IxsaVio.Options == null) return context.getString(R.string.st_met);

        switch (IxsaVio.Options.getString("Veter", s_ZERO)) {
            case "0":
                return context.getString(R.string.st_nav);
            default:
            case "1":
                return context.getString(R.string.st_met);
        }
    }

    // Конвертер курса и направления ветра
    public static double toVeter(double val, String from, String to){
        // The two direction conventions differ by 180°, so both cross conversions add 180 and wrap
        // with to360. For example, 270 nav becomes 450 and then 90 met.
        if (from.equals("нав") || from.equals("nav")) {
            if (to.equals("нав") || to.equals("nav")) return val;
            if (to.equals("мет") || to.equals("met")) return to360(val + 180);
        }
        if (from.equals("мет") || from.equals("met")){
            if (to.equals("нав") || to.equals("nav")) return to360(val + 180);
            if (to.equals("мет") || to.equals("met")) return val;
        }
        return val;
    }

    // Возвращает единицу измерения скорости ветра согласно настройкам
    public static String getU(Context context) {
        // Offers m/s, km/h and knots ("0", "1", "2"); anything else gives m/s.
        if(IxsaVio.Options == null) return context.getString(R.string.st_ms);

        switch (IxsaVio.Options.getString("U", s_ZERO)) {
            default:
            case "0":
                return context.getString(R.string.st_ms);
            case "1":
                return context.getString(R.string.st_kmh);
            case "2":
                return context.getString(R.string.st_knots);
        }
    }

    // Конвертер скорости ветра
    public static double toU(double val, String from, String to){
        // Wind speed reuses the speed converter, so a wind label must be one of toV's labels to be
        // converted.
        return toV(val, from, to);
    }

    // Возвращает единицу измерения взлетной массы согласно настройкам
    public static String getG(Context context) {
        String s_g;

        try {
            // The stored option is used as an index into R.array.G_opt. Only a
            // NumberFormatException is caught, and it picks the first entry.
            s_g = context.getResources().getStringArray(R.array.G_opt)[Integer.parseInt(IxsaVio.Options.getString("G", s_ZERO))];
        } catch (NumberFormatException e) {
            s_g = context.getResources().getStringArray(R.array.G_opt)[0];
        }

        // An entry with a parenthesised part yields the text between its first "(" and its last
        // character. For example, "Kilograms (kg)" gives "kg"; an entry without "(" is returned
        // whole.
        if(s_g.contains("("))
            return s_g.substring(s_g.indexOf("(") + 1, s_g.length()-1);
        else
            return s_g;
    }

    // Конвертер взлетной массы
    public static double toG(double val, String from, String to){
        // Mass branches use 0.45359237 kg per pound and 453.59237 kg per thousand pounds. For
        // example, 1000 kg ≈ 2204.62 lb ≈ 2.205 klb.
        if ((from.equals("кг") || from.equals("kg"))) {
            if (to.equals("кг") || to.equals("kg")) return val;
            if (to.equals("т") || to.equals("tons")) return val / 1000;
            if (to.equals("lb")) return val / 0.45359237;
            if (to.equals("klb")) return val / 453.59237;
        }
        // Tonnes to pounds divides by 0.00045359237 (tonnes per pound), so 2 t ≈ 4409.2 lb.
        if ((from.equals("т") || from.equals("tons"))) {
            if (to.equals("кг") || to.equals("kg")) return val * 1000;
            if (to.equals("т") || to.equals("tons")) return val;
            if (to.equals("lb")) return val / 0.00045359237;
            if (to.equals("klb")) return val / 0.45359237;
        }
        if ((from.equals("lb"))) {
            if (to.equals("кг") || to.equals("kg")) return val * 0.45359237;
            if (to.equals("т") || to.equals("tons")) return val * 0.00045359237;
            if (to.equals("lb")) return val;
            if (to.equals("klb")) return val / 1000;
        }
        // For example, 2 klb = 907.18 kg ≈ 0.907 t = 2000 lb.
        if ((from.equals("klb"))) {
            if (to.equals("кг") || to.equals("kg")) return val * 453.59237;
            if (to.equals("т") || to.equals("tons")) return val * 0.45359237;
            if (to.equals("lb")) return val * 1000;
            if (to.equals("klb")) return val;
        }
        return val;
    }

    // Возвращает единицу измерения расхода согласно настройкам
    public static String getGt(Context context) {
        // Unlike getG, there is no try around the parse, so the stored value must be empty or a
        // decimal index into R.array.Gt_opt.
        String opts = IxsaVio.Options.getString("Gt", s_ZERO);
        String s_gt;
        // An empty stored string is treated like "0" and picks the first entry.
        if(opts == null || opts.isEmpty()) s_gt = context.getResources().getStringArray(R.array.Gt_opt)[0];
        else s_gt = context.getResources().getStringArray(R.array.Gt_opt)[Integer.parseInt(opts)];

        // Same extraction as getG: the text inside the trailing parentheses, or the whole entry.
        if(s_gt.contains("("))
            return s_gt.substring(s_gt.indexOf("(") + 1, s_gt.length()-1);
        else
            return s_gt;
    }

    // Конвертер расхода
    public static double toGt(double val, String from, String to){
        // Hourly flow uses the same factors as toG. For example, 3000 kg/h ≈ 6613.9 lb/h ≈ 6.61
        // klb/h = 3 t/h.
        if ((from.equals("кг/ч") || from.equals("kg/h"))) {
            if (to.equals("кг/ч") || to.equals("kg/h")) return val;
            if (to.equals("т/ч") || to.equals("tons/h")) return val / 1000;
            if (to.equals("lb/h")) return val / 0.45359237;
            if (to.equals("klb/h")) return val / 453.59237;
        }
        if ((from.equals("т/ч") || from.equals("tons/h"))) {
            if (to.equals("кг/ч") || to.equals("kg/h")) return val * 1000;
            if (to.equals("т/ч") || to.equals("tons/h")) return val;
            if (to.equals("lb/h")) return val / 0.00045359237;
            if (to.equals("klb/h")) return val / 0.45359237;
        }
        if ((from.equals("lb/h"))) {
            if (to.equals("кг/ч") || to.equals("kg/h")) return val * 0.45359237;
            if (to.equals("т/ч") || to.equals("tons/h")) return val * 0.00045359237;
            if (to.equals("lb/h")) return val;
            if (to.equals("klb/h")) return val / 1000;
        }
        if ((from.equals("klb/h"))) {
            if (to.equals("кг/ч") || to.equals("kg/h")) return val * 453.59237;
            if (to.equals("т/ч") || to.equals("tons/h")) return val * 0.45359237;
            if (to.equals("lb/h")) return val * 1000;
            if (to.equals("klb/h")) return val;
        }

        // километровый расход пересчитывается только в lb/km, в остальных случаях возвращается как есть
        if ((from.equals("кг/км") || from.equals("kg/km"))) {
            if (to.equals("кг/ч")) return val;
            if (to.equals("kg/km")) return val;
            // For example, 1 kg/km / 0.45359237 ≈ 2.205 lb/km. Any other target from kg/km falls
            // through and returns the value unchanged.
            if (to.equals("lb/km")) return val / 0.45359237;
        }
        return val;
    }

    // Возвращает единицу измерения температуры согласно настройкам
    public static String getT() {
        // Returns the literal letters that toT compares against, so no Context or string resource
        // is needed.
        if(IxsaVio.Options == null) return "C";

        switch (IxsaVio.Options.getString("T", s_ZERO)) {
            default:
            case "0":
                return "C";
            case "1":
                return "F";
        }
    }

    // Конвертер температуры
    public static double toT(double val, String from, String to){
        // For example, 15 C gives 15 × 1.8 + 32 = 59 F and 288.15 K.
        if ((from.equals("C"))) {
            if (to.equals("C")) return val;
            if (to.equals("F")) return (val * 1.8 + 32);
            if (to.equals("K")) return (val + 273.15);
        }
        if ((from.equals("F"))) {
            // (val - 32) * 5 / 9 is evaluated left to right in double, so the 5/9 is never integer
            // division. For example, 212 F gives 100 C.
            if (to.equals("C")) return ((val - 32) * 5 / 9);
            if (to.equals("F")) return val;
            if (to.equals("K")) return ((val - 32) * 5 / 9 + 273.15);
        }
        if ((from.equals("K"))) {
            // For example, 300 K gives 26.85 C and 80.33 F.
            if (to.equals("C")) return (val - 273.15);
            if (to.equals("F")) return (((val - 273.15) * 1.8) + 32);
            if (to.equals("K")) return val;
        }
        return val;
    }

    // Возвращает единицу измерения давления согласно настройкам
    public static String getP(Context context) {
        String s_p;

        try {
            // Same index lookup as getG, here into R.array.P_opt using the "P" option, with the
            // first entry on a parse failure.
            s_p = context.getResources().getStringArray(R.array.P_opt)[Integer.parseInt(IxsaVio.Options.getString("P", s_ZERO))];
        } catch (NumberFormatException e) {
            s_p = context.getResources().getStringArray(R.array.P_opt)[0];
        }

        // Returns the unit text inside the trailing parentheses, for toP to match against its
        // labels.
        if(s_p.contains("("))
            return s_p.substring(s_p.indexOf("(") + 1, s_p.length()-1);
        else
            return s_p;
    }

    // Конвертер давления
    public static double toP(double val, String from, String to){
        // mmHg and hPa are linked by 760 mmHg = 1013.25 hPa, and inHg divides millimetres by 25.4.
        // For example, 750 mmHg ≈ 999.92 hPa, and 760 mmHg ≈ 29.92 inHg.
        if ((from.equals("мм.рт.ст.") || from.equals("mm of mer."))) {
            if (to.equals("мм.рт.ст.") || to.equals("mm of mer.")) return val * 1;
            if (to.equals("гПа") || to.equals("hPa")) return val * 1013.25 / 760;
            if (to.equals("Па") || to.equals("Pa")) return val * 101325 / 760;
            if (to.equals("inHg")) return val / 25.4;
        }
        // For example, 1013.25 hPa gives 760 mmHg, 101325 Pa and 760 / 25.4 ≈ 29.92 inHg.
        if ((from.equals("гПа") || from.equals("hPa"))) {
            if (to.equals("мм.рт.ст.") || to.equals("mm of mer.")) return val * 760 / 1013.25;
            if (to.equals("гПа") || to.equals("hPa")) return val * 1;
            if (to.equals("Па") || to.equals("Pa")) return val * 100;
            if (to.equals("inHg")) return (val * 760 / 1013.25) / 25.4;
        }
        // Pa goes to mmHg through 101325 Pa = 760 mmHg. For example, 101325 Pa = 1013.25 hPa ≈
        // 29.92 inHg.
        if ((from.equals("Па") || from.equals("Pa"))) {
            if (to.equals("мм.рт.ст.") || to.equals("mm of mer.")) return val * 760 / 101325;
            if (to.equals("гПа") || to.equals("hPa")) return val / 100;
            if (to.equals("Па") || to.equals("Pa")) return val * 1;
            if (to.equals("inHg")) return (val * 760 / 101325) / 25.4;
        }
        // inHg is first turned into mmHg with × 25.4. For example, 29.92 inHg ≈ 759.97 mmHg ≈
        // 1013.2 hPa.
        if ((from.equals("inHg"))) {
            if (to.equals("мм.рт.ст.") || to.equals("mm of mer.")) return val * 25.4;
            if (to.equals("гПа") || to.equals("hPa")) return (val * 25.4 * 1013.25 / 760);
            if (to.equals("Па") || to.equals("Pa")) return (val * 25.4 * 101325 / 760);
            if (to.equals("inHg")) return val * 1;
        }
        return val * 1;
    }

    // Приведение угла к диапазону [0, 360)
    public static int to360(int g){
        // Wraps through the float overload and rounds back to int. For example, -30 gives 330 and
        // 725 gives 5.
        return Math.round(to360((float)g));
    }

    // Округление чисел до заданной точности (десятичных знаков)
    public static double Round(double d_in, int count){
        // count is a scale factor such as 10 or 100, not a digit count. For example,
        // Round(3.14159, 100) = floor(314.159 + 0.5) / 100 = 3.14. The floor(x + 0.5) form rounds
        // halves upward, so Round(-0.25, 10) gives -0.2.
        if (count < 1) return Math.round(d_in);
        else return Math.floor((d_in * count) + 0.5) / count;
    }

    // Округление чисел до заданной точности (десятичных знаков) Выдает результат в String
    public static String RoundToStr(double d_in, int count){
        String temp;
        // A count below 1 gives the whole rounded number with no decimal point.
        if (count < 1) return ((Long)Math.round(d_in)).toString();
        // Zero and NaN give "0." followed by the digits of count after its first. For example,
        // count 100 gives "0.00".
        if (d_in == 0 || Double.isNaN(d_in)) return s_ZERO + "." + String.valueOf(count).substring(1);
        // Splits the rounded value into a truncated integer part and a fraction. The fraction is
        // rounded again to drop floating-point leftovers, then its absolute value is printed and
        // its leading "0" removed. For example, 3.14159 with 100 gives c_int 3 and ".14".
        double d_round = Round(d_in, count);
        int c_int = (int)(d_round);
        Double c_double = Round((d_round - (double)c_int), count);
        StringBuilder string = new StringBuilder(String.valueOf(Math.abs(c_double)).substring(1));
        // Pads with zeros until the text holds "." plus log10(count) digits. For example, 2.5 with
        // count 100 gives ".5" and then ".50", so "2.50"; 3.0 gives ".0" and then "3.00".
        while (string.length() < Math.log10(count) + 1) // приведение количества знаков после запятой к заданному
            string.append(s_ZERO);
        temp = "";
        // Between -1 and 0 the integer part prints as "0" with no sign, so the minus is added
        // here. For example, -0.5 with 10 gives "-0.5". For -2.5, c_int is -2 and already carries
        // the sign: "-2" + ".5".
        if (d_round < 0 && d_round > -1) temp = s_MNS; // если дробная часть меньше нуля, но целая часть равна нулю
        return temp + c_int + string;
    }

    // Получение числа с плавающей точкой из строки
    public static double parseDeg(String deg){
        // если вводимая зона со знаком минус, то делаем и полученное время отрицательным (по умолчанию - плюс)
        double output = 0, temp, sign = 1;
        // The sign is read before trimming, so only a minus in the very first position makes the
        // result negative. Each part is then taken as an absolute value and multiplied by that
        // sign: "-1:30" gives -(1 + 30/60) = -1.5.
        if (deg.startsWith(s_MNS)) sign = -1;
        // Single spaces act like colons, so "10 30" reads as "10:30". Two spaces in a row leave an
        // empty part, which fails to parse and gives NaN.
        deg = deg.trim().replaceAll(s_SPS,":"); // убираем лишние пробелы, преобразуем пробел в двоеточие
        String[] sdeg;
        // An empty or all-blank string returns 0, not NaN.
        if (deg.length() < 1) return 0;
        try {
            sdeg = deg.trim().split(":"); // части, разделенные двоеточием (ч, мин, сек)
            for (int i = 0; i < sdeg.length; i++){
                temp = Math.abs(Double.valueOf(sdeg[i]));
                // Part i is divided by 60 to the power i, as degrees or hours, then minutes, then
                // seconds. For example, "10:30:36" gives 10 + 0.5 + 0.01 = 10.51. Fractions are
                // allowed in any part: "10:30.5" ≈ 10.50833.
                output += temp/Math.pow(60, i)*sign;
            }
            return output;
        }catch (Exception e){
            // Any part that does not parse gives NaN rather than an exception. In SolveVir the NaN
            // then carries into the arithmetic.
            return Double.NaN;
        }
    }

    // для работы c часовыми значениями
    public static double parseTime(String t){
        // Hours, minutes and seconds use the same base-60 parsing as degrees.
        return parseDeg(t);
    }

    // Получение координат точки из строки (ггммсс со стороной света и гггммсс со стороной света или "39.2432871 76.4761017")
    @Nullable
    private static double[] parseLatLon(String s){
        double d_lat = 0, d_lon = 0;
        try  {
            // Only lowercase hemisphere letters, Cyrillic or Latin, are looked for, anywhere in
            // the string. When one is found, the fixed layout is read: characters 0–5 hold
            // latitude ddmmss and characters 8–14 hold longitude dddmmss. For example, "554530n
            // 0373630e" gives 55 + 45/60 + 30/3600 ≈ 55.7583 and 37 + 36/60 + 30/3600 ≈ 37.6083.
            if (s.contains("с") || s.contains("ю") || s.contains("в") || s.contains("з") ||
                    s.contains("n") || s.contains("s") || s.contains("e") || s.contains("w")) { //если введены координаты со сторонами света
                d_lat = Double.parseDouble(s.substring(0, 2)) + Double.parseDouble(s.substring(2, 4)) / 60 + Double.parseDouble(s.substring(4, 6)) / 3600;//lat
                // A southern letter anywhere in the text makes the latitude negative, and a
                // western letter does the same for the longitude below.
                if (s.contains("ю") || s.contains("s")) d_lat *= -1;
                d_lon = Double.parseDouble(s.trim().substring(8, 11)) + Double.parseDouble(s.substring(11, 13)) / 60 + Double.parseDouble(s.substring(13, 15)) / 3600;//lon
                if (s.contains("з") || s.contains("w")) d_lon *= -1;
            } else { // если введены координаты через пробел, например "53.333333 14.5"
                // Otherwise the first two space-separated parts are read with parseDeg, so each
                // may be decimal or colon form such as "53:20 14:30". A missing second part throws
                // and gives null. A part that does not parse gives NaN rather than null.
                String[] gps = s.split(" ");
                d_lat = parseDeg(gps[0]);
                d_lon = parseDeg(gps[1]);
            }
            return new double[]{d_lat, d_lon};
        } catch (Exception e) {
            // Too short a string, or non-digits in the fixed layout, lands here as null.
            return null;
        }
    }

    /**
     * Returns null for an empty string or a string parseLatLon rejects; otherwise builds the point
     * as latitude, longitude. NaN parts from parseDeg are not filtered out.
     */
    @Nullable
    public static GeoPoint parseGP(String LatV){
        if (LatV.length() < 1) return null;
        double[] gps = parseLatLon(LatV);
        if (gps == null) return null;
        return new GeoPoint(gps[0], gps[1]); // широта, долгота
    }


    // Преобразование времени из часов в текстовые значения в int форматах с заданной точностью (минуты до сотых, секунды до сотых)
    public static String TimeToStr(double len, int n){
        // The hour part is not padded with a leading zero.
        return TimeToStr(len, n, false);
    }

    // Преобразование времени из часов в текстовые значения в int форматах с заданной точностью (минуты до сотых, секунды до сотых)
    public static String TimeToStr(double len, int n, boolean starsZeros){
        // n sets the precision. Below 2 gives rounded whole hours; 2 gives h:mm; 3 gives h:mm:ss;
        // above 3 gives seconds with 10^(n-3) as the Round scale. The sign is handled apart from
        // the digits, which come from the absolute value.
        if (n < 2) return ((Long) Math.round(len)).toString(); // если (0,1)
        double hours = Math.floor(Math.abs(len)); // часы
        double minutes = (Math.abs(len) - hours)*60; // минуты
        double seconds = (minutes - Math.floor(minutes))*60; // секунды
        if (n == 2) { //если надо показать только минуты
            double minutes2 = Math.round(minutes); // округляем минуты
            // For example, 1.9999 h has 59.994 minutes, which round to 60, so the output is "2:00"
            // and not "1:60".
            if (minutes2 == 60) {minutes2 = 0; hours += 1;} //если минуты после округления дошли до 60, то сбрасываем их и добавляем 1 час к часам
            return (len < 0 ? s_MNS : "") + ((hours < 10 && starsZeros) ? "0" : "") + Math.round(hours) + ":" + (minutes2 < 10 ? "0" : "") + Math.round(minutes2);
        } else {
            // With n = 3 the scale is 10^0 = 1, which rounds to whole seconds; n = 4 gives tenths.
            double seconds2 = Round(seconds, (int) Math.pow(10, n - 3)); // округляем секунды с требуемой точностью
            double minutes2 = Math.floor(minutes); // минуты
            if (seconds2 == 60){seconds2 = 0; minutes2 += 1;} //если секунды после округления дошли до 60, то сбрасываем их и добавляем 1 минуту к минутам
            if (minutes2 == 60) {minutes2 = 0; hours += 1;} //если минуты после округления дошли до 60, то сбрасываем их и добавляем 1 час к часам
            // For example, 2.5125 h has 30.75 minutes and 45 seconds, giving "2:30:45", or
            // "02:30:45" when starsZeros is set. For n above 3 the seconds come from Round as a
            // double, so 45 s prints as "45.0".
            if (n == 3)
                return (len < 0 ? s_MNS : "") + ((hours < 10 && starsZeros) ? "0" : "") + Math.round(hours) + ":" + (minutes2 < 10 ? "0" : "") + Math.round(minutes2) + ":" + (seconds2 < 10 ? "0" : "") + Math.round(seconds2);
            else
                return (len < 0 ? s_MNS : "") + ((hours < 10 && starsZeros) ? "0" : "") + Math.round(hours) + ":" + (minutes2 < 10 ? "0" : "") + Math.round(minutes2) + ":" + (seconds2 < 10 ? "0" : "") + Round(seconds2, (int) Math.pow(10, n - 3));
        }
    }

    // Преобразование градусов в текстовые значения в int форматах с заданной точностью (минуты до сотых, секунды до сотых)
    public static String DegToStr(double len, int n){
        // The default output uses the degree, minute and second symbols.
        return DegToStr(len, n, true);
    }

    // Преобразование градусов в текстовые значения в int форматах с заданной точностью (минуты до сотых, секунды до сотых)
    public static String DegToStr(double len, int n, boolean symbol) {
        // Without symbols the parts are separated by colons and the seconds get no suffix.
        String degree_sign = symbol ? s_GRD : ":";
        String min_sign = symbol ? "'" : ":";
        String sec_sign = symbol ? "\"" : "";
        double hours, minutes, seconds, seconds2, minutes2;
        if (n < 2) {
            String line = symbol ? degree_sign : "";
            // Locale.ROOT fixes the decimal point as "." on any device locale. For example, 55.5
            // gives "55.500000°".
            return String.format(Locale.ROOT, "%.6f%s", len, line);
        }// если мин или сек не нужны
        hours = Math.floor(Math.abs(len)); // градусы
        minutes = (Math.abs(len) - hours)*60; // минуты без целой части
        if (n == 2) {
            String line = symbol ? min_sign : "";
            // Whole degrees, then minutes with four decimals padded to width 7. For example,
            // 55.0925 gives 55°05.5500'.
            return ((int) hours)  + degree_sign + String.format(Locale.ROOT, "%07.4f", minutes) + line ; //если надо выдать минуты
        } else { // n>2 - minute+sec
            seconds = (minutes - Math.floor(minutes))*60; // секунды
            seconds2 = Round(seconds, (int) Math.pow(10, n - 3)); // округляем секунды с требуемой точностью
            minutes2 = Math.floor(minutes); // минуты
            // Uses >= where TimeToStr uses ==, so any rounded value of 60 or more carries into the
            // next unit.
            if (seconds2 >= 60) {seconds2 = 0; minutes2 += 1;} //если секунды после округления дошли до 60, то сбрасываем их и добавляем 1 минуту к минутам
            if (minutes2 >= 60) {minutes2 = 0; hours += 1;} //если минуты после округления дошли до 60, то сбрасываем их и добавляем 1 градус к градусам

            // For example, 37.6083333 has 36.5 minutes and 30 seconds, giving 37°36'30". For n
            // above 3, RoundToStr pads the seconds, so n = 4 gives "30.0".
            if (n == 3)
                return (len < 0 ? s_MNS : "") + Math.round(hours) + degree_sign + (minutes2 < 10 ? "0" : "") + Math.round(minutes2) + min_sign + (seconds2 < 10 ? "0" : "") + Math.round(seconds2) + sec_sign;
            else
                return (len < 0 ? s_MNS : "") + Math.round(hours) + degree_sign + (minutes2 < 10 ? "0" : "") + Math.round(minutes2) + min_sign + (seconds2 < 10 ? "0" : "") + RoundToStr(seconds2, (int) Math.pow(10, n - 3)) + sec_sign;
        }
    }

    public static String GeoPointToStr(GeoPoint gp, int n){
        // Passes latitude first, matching the order of the two-number overload.
        return GeoPointToStr(gp.getLatitude(), gp.getLongitude(), n);
    }

    // Преобразование пары координат в строку
    public static String GeoPointToStr(double latitude, double longitude, int n){
        // The hemisphere letter comes from the sign, and DegToStr gets the absolute value, so no
        // minus appears. Zero counts as N or E. For example, (-33.5, 151.25) with n = 3 gives
        // S33°30'00" E151°15'00".
        return (latitude < 0 ? "S" : "N") + DegToStr(Math.abs(latitude), n) + s_SPS +
                (longitude < 0 ? "W" : "E") + DegToStr(Math.abs(longitude), n);
    }


    // Получение высоты в м из эшелона полета
    public static int FL(int h){
        // 0.6096 × 50 = 30.48 m per level of 100 ft, and the result is rounded to a multiple of 50
        // m. For example, level 100 gives 60.96, rounded to 61, times 50 = 3050 m.
        return ((Math.round(h * 0.6096F))*50);
    }

    // Получение эшелона полета из м
    public static int toFL(int fl){
        // Divides metres by 30.48 and rounds. For example, 3050 m / 30.48 ≈ 100.07, which gives
        // 100.
        return Math.round(fl / 30.48F);
    }

    // функции ВОСХОДА ЗАХОДА Солнца

    // число дней от эпохи J2000.0, время universalTimeValue во всемирном времени в часах
    private static double julianDayNumber(double yearValue, double monthValue, double dayValue, double universalTimeValue) {
        // The floor terms count days from the calendar date in whole-day steps, and
        // universalTimeValue / 24 adds the fraction of a day. Noon UT adds 0.5. Times below 0 or
        // above 24 shift into the neighbouring day.
        return (
                367 * yearValue
                        - Math.floor(
                        (Math.floor((monthValue + 9) / 12 + yearValue)) * 7 / 4
                )
                        + Math.floor(
                        275 * monthValue / 9) + dayValue - 730531.5 + (universalTimeValue / 24)
        );
    }

    // азимут солнца в любое время
    public static double azm(double longitude, double latitude, double year, double month, double day, double hourUTC, double minUTC, double secUTC, double timeZone) {
        // The clock time is taken in the zone offset timeZone hours and turned into UT by
        // subtracting that offset.
        double universalTime = universalTime(hourUTC,minUTC,secUTC,timeZone);
        double ro = julianDayNumber(year, month, day, universalTime);
        // Days are converted to Julian centuries, which the polynomial terms below expect.
        double to = ro/36525;

        double ms= 357.5291 + 35999.0503 * to - 0.0001559 * to * to - 0.00000045 * to * to * to; //средняя аномалия Солнца
        // % keeps the sign of a negative angle, which the sine terms below accept.
        ms%=360;
        double sv = 280.46645 + 36000.76983 * to + 0.0003032 * to * to;//средняя долгота
        sv%=360;
        // The correction uses the sines of one, two and three times the mean anomaly. Adding it to
        // the mean longitude gives the sun's ecliptic longitude l_s.
        double fc = + (1.9146 - 0.004817 * to - 0.000014 * to * to) * Math.sin(Math.toRadians(ms)) +
                (0.019993 - 0.000101 * to) * Math.sin(Math.toRadians(ms) * 2) +
                + Math.sin(Math.toRadians(ms) * 3) * 0.00029 ;

        double l_s = sv + fc;
        // en is the obliquity of the ecliptic, falling slowly with time. It turns ecliptic
        // longitude into declination delta and right ascension alfa, wrapped to [0, 360).
        double en = 23.43999 - 0.013 * to;
        double delta = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(l_s)) * Math.sin(Math.toRadians(en))));
        double alfa = (Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(en))* Math.sin(Math.toRadians(l_s)), Math.cos(Math.toRadians(l_s)))) + 360)%360;
        // Greenwich sidereal time in degrees. Longitude plus this value minus alfa is the local
        // hour angle used below.
        double star_time_0_gr = (280.46061837 + 360.98564736629  * ro + 0.000387933 * to * to - to * to * to / 38710000 + 360) % 360;
        // Azimuth from atan2(-sin H, cos φ tan δ - sin φ cos H), measured clockwise from north and
        // shifted into [0, 360).
        return ((0 + Math.toDegrees(Math.atan2(-Math.sin(Math.toRadians(longitude+star_time_0_gr-alfa)),
                Math.cos(Math.toRadians(latitude)) * Math.tan(Math.toRadians(delta)) -
                        Math.sin(Math.toRadians(latitude)) * Math.cos(Math.toRadians(longitude+star_time_0_gr-alfa))))) + 360) % 360;
    }

    // высота солнца в любое время
    public static double alt(GeoPoint gp, double year, double month, double day, double hourUTC, double minUTC, double secUTC, double timeZone) {
        // Passes longitude before latitude, the order the long overload takes.
        return alt(gp.getLongitude(), gp.getLatitude(), year, month, day, hourUTC, minUTC, secUTC, timeZone);
    }

    // высота солнца в любое время
    public static double alt(double longitude, double latitude, double year, double month, double day, double hourUTC, double minUTC, double secUTC, double timeZone) {
        double universalTime = universalTime(hourUTC,minUTC,secUTC,timeZone);
        double ro = julianDayNumber(year, month, day, universalTime);
        double to = ro/36525;

        double ms= 357.5291 + 35999.0503 * to - 0.0001559 * to * to - 0.00000045 * to * to * to; //средняя аномалия Солнца
        ms%=360;
        double sv = 280.46645 + 36000.76983 * to + 0.0003032 * to * to;//средняя долгота
        sv%=360;
        double fc = + (1.9146 - 0.004817 * to - 0.000014 * to * to) * Math.sin(Math.toRadians(ms)) +
                (0.019993 - 0.000101 * to) * Math.sin(Math.toRadians(ms) * 2) +
                Math.sin(Math.toRadians(ms) * 3) * 0.00029;

        double l_s = sv + fc;
        double en = 23.43999 - 0.013 * to;
        double delta = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(l_s)) * Math.sin(Math.toRadians(en))));
        double alfa = (Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(en))* Math.sin(Math.toRadians(l_s)), Math.cos(Math.toRadians(l_s)))) + 360)%360;
        double star_time_0_gr = (280.46063232421875 + 360.98565673828125  * ro + 0.0003879329888150096 * to * to - to * to * to / 38710000 + 360) % 360;
        // Altitude is asin(sin φ sin δ + cos φ cos δ cos H) in degrees, negative below the
        // horizon. The rise and set searches look for where its sign changes.
        return Math.toDegrees(Math.asin(Math.sin(Math.toRadians(latitude)) * Math.sin(Math.toRadians(delta)) +
                Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(delta)) * Math.cos(Math.toRadians(longitude+star_time_0_gr-alfa))));
    }

    // возвращает поправку из настроек для расчета по высоте солнца в градусах (рефракция и половина видимого диаметра)
    public static double get_d_H_Sun(){
        double d_top_sun;
        // Both settings are read as d:m:s text. With the defaults, 0:35:24 + 0:31:50 / 2 = 0.59 +
        // 0.26528 ≈ 0.855°, which is added to the altitude so that the zero crossing falls that
        // far below the horizon.
        d_top_sun = parseDeg(IxsaVio.Options.getString("Ref_Atm", "0:35:24")) +
                parseDeg(IxsaVio.Options.getString("Razm_Sun", "0:31:50"))/2;
        return d_top_sun;
    }

    // восход
    public static String Voshod(GeoPoint gp, int day1, int month1, int year1, double dUTC){
        String str_tm, str_az;
        double az, mini1, sec1, hUTC;
        double d_top_sun = get_d_H_Sun();
        double lon_s = gp.getLongitude();//долгота
        double lat_s = gp.getLatitude();//широта
        // The altitude at hour 0 is the starting value for finding a sign change.
        double al_= alt(lon_s, lat_s, year1, month1, day1, 0, 0, 0, dUTC) + d_top_sun;
        double al_old = al_;// высота солнца в 0 часов

        // The scan looks for the first hour where the corrected altitude changes sign from
        // negative to positive. When the sun is already up at hour 0, the scan starts 13 hours
        // earlier to catch a rise before midnight; a negative hour is wrapped by +24 below.
        for (hUTC = al_ > 0 ? -13 : 0; hUTC < 24; hUTC++) {
            al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC) + d_top_sun;
            if(Math.signum(al_) > Math.signum(al_old)) {
                break;
            }
            al_old = al_;
        }

        if(hUTC < 24) {
            // The crossing lies in the hour before hUTC, so that hour is scanned minute by minute,
            // starting from the altitude at its start.
            double al_old_m = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,0,0,dUTC) + d_top_sun;// высота солнца в конкретный час
            for (mini1 = 0.0; mini1 < 60; mini1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,0,dUTC) + d_top_sun;
                if(Math.signum(al_) > Math.signum(al_old_m)) {
                    break;
                }
                al_old_m = al_;
            }
            // Steps back to the last minute before the sign change, then scans its seconds. The
            // result is the first second with a positive corrected altitude.
            mini1--;
            double al_old_s = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,mini1,0,dUTC) + d_top_sun;// высота солнца в конкретную минуту
            for (sec1 = 0.0; sec1 < 60; sec1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,sec1,dUTC) + d_top_sun;
                if(Math.signum(al_) > Math.signum(al_old_s)) {
                    break;
                }
                al_old_s = al_;
            }
            // If the seconds or minutes scan ran through without a change, the value is carried
            // into the next unit. The hour is then taken back to the scanned hour and wrapped into
            // 0–23. For example, a break at hour 6, minute 23 and second 41 gives 05:22:41.
            if(sec1 > 59){ sec1 = 0; mini1+=1;}
            if(mini1 > 59){ mini1 = 0; hUTC+=1;}
            hUTC-=1;
            if(hUTC>23)hUTC-=24;
            if(hUTC<0)hUTC+=24;

            // The time precision is the "lpTime" option plus 2, so the default "1" gives n = 3,
            // h:mm:ss. The azimuth at that moment follows, for example "5:22:41, 63°".
            str_tm = TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
            str_az = ((Long) Math.round(az)).toString() + s_GRD;
            return str_tm + s_ZPT +
                    str_az;
        }
        else return (al_> 0? "полярный день" : "полярная ночь") + ", нет";
    }

    // заход
    public static String Zahod(GeoPoint gp, double day1, double month1, double year1, double dUTC){
        String str_tm, str_az;
        double az, mini1, sec1, hUTC;
        double d_top_sun = get_d_H_Sun();

        double al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,0,0,0,dUTC) + d_top_sun;
        double al_old = al_;// высота солнца в 0 часов

        // Looks for the first hour where the altitude changes from positive to negative. The scan
        // runs to hour 36, so a set after the next midnight is found and later wrapped by -24.
        for (hUTC = 0.0; hUTC < 37; hUTC++) {
            al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC) + d_top_sun;
            if(Math.signum(al_) < Math.signum(al_old)) {
                break;
            }
            al_old = al_;
        }
        if(hUTC < 37) {
            // The same hour, minute and second refinement as Voshod, with the opposite sign test.
            // The result is the first second the corrected altitude is negative.
            double al_old_m = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,0,0,dUTC) + d_top_sun;// высота солнца в конкретный час
            for (mini1 = 0.0; mini1 < 60; mini1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,0,dUTC) + d_top_sun;
                if(Math.signum(al_) < Math.signum(al_old_m)) {
                    break;
                }
                al_old_m = al_;
            }
            mini1--;
            double al_old_s = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,mini1,0,dUTC) + d_top_sun;// высота солнца в конкретную минуту
            for (sec1 = 0.0; sec1 < 60; sec1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,sec1,dUTC) + d_top_sun;
                if(Math.signum(al_) < Math.signum(al_old_s)) {
                    break;
                }
                al_old_s = al_;
            }
            if(sec1 > 59){ sec1 = 0; mini1+=1;}
            if(mini1 > 59){ mini1 = 0; hUTC+=1;}
            hUTC-=1;
            if(hUTC>23)hUTC-=24;
            if(hUTC<0)hUTC+=24;
            str_tm = TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
            str_az = ((Long) Math.round(az)).toString() + s_GRD;
            return str_tm + s_ZPT +
                    str_az;
        }
        else return (al_> 0? "полярный день" : "полярная ночь") + ", нет";
    }

    // рассвет
    public static String Rassvet(GeoPoint gp, double day1, double month1, double year1, double dUTC){
        String str_tm, str_az;
        double az, mini1, sec1, hUTC;
        // The twilight offset comes from the "Ugol_S" option, 6 by default, read with parseDeg so
        // that d:m:s is allowed. The crossing is therefore where the sun is that many degrees
        // below the horizon.
        double ugol_sem = parseDeg(IxsaVio.Options.getString("Ugol_S", "6"));

        double lon_s = gp.getLongitude();//долгота
        double lat_s = gp.getLatitude();//широта
        double al_= alt(lon_s,lat_s,year1,month1,day1,0,0,0,dUTC) + ugol_sem;
        double al_old = al_;// высота солнца в 0 часов

        // The same search as Voshod, including the 13-hour earlier start when the offset altitude
        // is already positive at hour 0.
        for (hUTC = al_ > 0 ? -13 : 0; hUTC < 24; hUTC++) {
            al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC) + ugol_sem;
            if(Math.signum(al_) > Math.signum(al_old)) {
                break;
            }
            al_old = al_;
        }
        if(hUTC < 24) {
            // The minute and second refinement mirror Voshod, with ugol_sem in place of the
            // refraction and half-diameter offset.
            double al_old_m = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,0,0,dUTC) + ugol_sem;// высота солнца в конкретный час
            for (mini1 = 0.0; mini1 < 60; mini1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,0,dUTC) + ugol_sem;
                if(Math.signum(al_) > Math.signum(al_old_m)) {
                    break;
                }
                al_old_m = al_;
            }
            mini1--;
            double al_old_s = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,mini1,0,dUTC) + ugol_sem;// высота солнца в конкретную минуту
            for (sec1 = 0.0; sec1 < 60; sec1++) {
                al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,sec1,dUTC) + ugol_sem;
                if(Math.signum(al_) > Math.signum(al_old_s)) {
                    break;
                }
                al_old_s = al_;
            }
            if(sec1 > 59){ sec1 = 0; mini1+=1;}
            if(mini1 > 59){ mini1 = 0; hUTC+=1;}
            hUTC-=1;
            if(hUTC>23)hUTC-=24;
            if(hUTC<0)hUTC+=24;

            str_tm = TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
            str_az = ((Long) Math.round(az)).toString() + s_GRD;
            return str_tm + s_ZPT +
                    str_az;
        }
        else return (al_> 0? "полярный день" : "полярная ночь") + ", нет";
    }

    // темнота
    public static String Temnota(GeoPoint gp, double day1, double month1, double year1, double dUTC){
        String str_tm, str_az;
        double az, mini1, sec1, hUTC;
        // Uses the same "Ugol_S" offset as Rassvet, but searches for the positive-to-negative
        // crossing as Zahod does.
        double ugol_sem = parseDeg(IxsaVio.Options.getString("Ugol_S", "6"));

        double al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,0,0,0,dUTC) + ugol_sem;
        double al_old = al_;// высота солнца в 0 часов

        // Scans up to hour 36 so that the end of twilight after midnight can still be found.
        for (hUTC = 0.0; hUTC < 37; hUTC++) {
            al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC) + ugol_sem;
            if(Math.signum(al_) < Math.signum(al_old)) {
                break;
            }
            al_old = al_;
        }
        if(hUTC < 37) {
                double al_old_m = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,0,0,dUTC) + ugol_sem;// высота солнца в конкретный час
                for (mini1 = 0.0; mini1 < 60; mini1++) {
                    al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,0,dUTC) + ugol_sem;
                    if(Math.signum(al_) < Math.signum(al_old_m)) {
                        break;
                    }
                    al_old_m = al_;
                }
                mini1--;
                double al_old_s = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1,mini1,0,dUTC) + ugol_sem;// высота солнца в конкретную минуту
                for (sec1 = 0.0; sec1 < 60; sec1++) {
                    al_= alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC-1, mini1,sec1,dUTC) + ugol_sem;
                    if(Math.signum(al_) < Math.signum(al_old_s)) {
                        break;
                    }
                    al_old_s = al_;
                }
                if(sec1 > 59){ sec1 = 0; mini1+=1;}
                if(mini1 > 59){ mini1 = 0; hUTC+=1;}
                hUTC-=1;
                if(hUTC>23)hUTC-=24;
                if(hUTC<0)hUTC+=24;
                str_tm = TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);
                az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
                str_az = ((Long) Math.round(az)).toString() + s_GRD;
            return str_tm + s_ZPT +
                    str_az;
        }
        else return (al_> 0? "полярный день" : "полярная ночь") + ", нет";
    }

    // Время прохождения солнцем азимутов POZ-15° и POZ+15° и средняя высота солнца в эти моменты
    public static String Stvor(GeoPoint gp, double day1, double month1, double year1, double dUTC, double POZ){
        String str;
        double az, mini1, sec1, hUTC, tmp2, POZ_otn0, POZ_otn1, alt1;
        // The first target azimuth is POZ - 15, wrapped into [0, 360) by the double overload.
        POZ_otn0 = to360(POZ - 15);
        tmp2 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,0,0,0,dUTC);
        for (hUTC = 0.0; hUTC < 37; hUTC++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC);
            // Finds the first hour whose azimuth has moved past the target. The first clause is a
            // plain crossing from below to above. The second covers passing north and then the
            // target when the target is below 90. The third covers a target above 270 that is
            // passed together with north in one step.
            if(((az > POZ_otn0) && (tmp2 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (tmp2 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (tmp2 > 270) && (tmp2 < POZ_otn0 ))) {
                break;
            }
            tmp2 = az;
        }
        // Goes back to the hour before the crossing; the minute scan then works inside that hour.
        hUTC-=1;
        POZ_otn1 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC);
        for (mini1 = 0.0; mini1 < 60; mini1++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC, mini1,0,dUTC);
            if(((az > POZ_otn0) && (POZ_otn1 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (POZ_otn1 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (POZ_otn1 > 270) && (POZ_otn1 < POZ_otn0 ))) {
                break;
            }
            POZ_otn1 = az;
        }

        // Steps back to the last minute before the crossing and scans its seconds with the same
        // three-clause test.
        mini1--;
        POZ_otn1 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,0,dUTC);
        for (sec1 = 0.0; sec1 < 60; sec1++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
            if(((az > POZ_otn0) && (POZ_otn1 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (POZ_otn1 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (POZ_otn1 > 270) && (POZ_otn1 < POZ_otn0 ))) {
                break;
            }
            POZ_otn1 = az;
        }
        if(sec1 > 59){ sec1 = 0; mini1+=1;}
        if(mini1 > 59){ mini1 = 0; hUTC+=1;}
        if(hUTC>23)hUTC-=24;
        if(hUTC<0)hUTC+=24;
        // The sun's altitude at the first crossing is kept for averaging with the second.
        alt1 = alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
        str = TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);

        // POZ - 15 + 30 gives the second target, POZ + 15, again wrapped into [0, 360).
        POZ_otn0 = to360(POZ_otn0 + 30);
        // The second search restarts from hour 0 with the same hour, minute and second refinement.
        POZ_otn1 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,0,0,0,dUTC);
        for (hUTC = 0.0; hUTC < 37; hUTC++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC);
            if(((az > POZ_otn0) && (POZ_otn1 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (POZ_otn1 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (POZ_otn1 > 270) && (POZ_otn1 < POZ_otn0 ))) {
                break;
            }
            POZ_otn1 = az;
        }
        hUTC-=1;
        POZ_otn1 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,0,0,dUTC);
        for (mini1 = 0.0; mini1 < 60; mini1++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC, mini1,0,dUTC);
            if(((az > POZ_otn0) && (POZ_otn1 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (POZ_otn1 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (POZ_otn1 > 270) && (POZ_otn1 < POZ_otn0 ))) {
                break;
            }
            POZ_otn1 = az;
        }

        mini1--;
        POZ_otn1 = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,0,dUTC);
        for (sec1 = 0.0; sec1 < 60; sec1++) {
            az = azm(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC);
            if(((az > POZ_otn0) && (POZ_otn1 < POZ_otn0 ))||((az < 90) && (POZ_otn0 < 90) && (POZ_otn1 > 270) && (az > POZ_otn0 )) || ((az < 90) && (POZ_otn0 > 270) && (POZ_otn1 > 270) && (POZ_otn1 < POZ_otn0 ))) {
                break;
            }
            POZ_otn1 = az;
        }
        if(sec1 > 59){ sec1 = 0; mini1+=1;}
        if(mini1 > 59){ mini1 = 0; hUTC+=1;}
        if(hUTC>23)hUTC-=24;
        if(hUTC<0)hUTC+=24;
        // Averages the altitudes at the two crossings.
        alt1 = (alt1 + alt(gp.getLongitude(),gp.getLatitude(),year1,month1,day1,hUTC,mini1,sec1,dUTC))/2;

        // The result is "time1,time2,altitude", with commas and no spaces and the altitude rounded
        // to whole degrees. For example, "6:12:05,9:41:30,23".
        str += ","+TimeToStr(hUTC+(mini1/60)+(sec1/3600),Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)+","+Math.round(alt1);
        return str;
    }

    /**
     * Returns null when the counts of "(" and ")" differ, or when any part cannot be evaluated;
     * otherwise returns the value of the whole expression.
     */
    @Nullable
    public static Double Solve(String s){// вычислитель многоуровневых скобочных выражений
        char kopened = '(';
        char kbracket = ')';

        // Only the counts are compared, not the order in which the brackets appear.
        int a =0, b=0;
        for (char ch: s.toCharArray())
        {
            if (ch== kopened)a++;
            if (ch== kbracket)b++;
        }
        if (a!=b)
            return null;

        while (s.contains(s_SPS))s = s.replace(s_SPS, "");

        // The content class holds no brackets, so only innermost pairs match. Each pass replaces
        // them with their value.
        Pattern p = Pattern.compile("\\(([\\d:.^+*-/]*)\\)");
        Matcher m ;
        Double pr;
        // Each pass of the outer loop removes one level of brackets. A bracket pair holding
        // something the pattern rejects gives null, as an expression that cannot be evaluated.
        while (s.contains("(")){//пока есть скобки выполняем вычисления в порядке убывания вложенности
            m = p.matcher(s);
            if (!m.find()) return null;
            do {                       // Проверяем на соответствие регулярному выражению
                if ((pr=SolveVir(m.group(1)))==null)
                    return null;
                // Every identical copy of the bracket text is replaced with the value's Double
                // text. For example, "2*(3+(4-1))" becomes "2*(3+3.0)", then "2*6.0", which gives
                // 12.0.
                s=s.replace(m.group(0), pr.toString());
            } while (m.find());
        }//нет скобочных выражений

        // With no brackets left, the flat expression is evaluated in one call.
        return SolveVir(s);//начинаем вычисление без скобок
    }

    @Nullable
    private static Double SolveVir(String s){//вычисление выражения без скобок
        // Operators are applied in passes: "^" first, then "*" and "/", then "+" and "-". A number
        // may be signed and may be in colon form, so "1:30" counts as 1.5 through parseDeg.
        Double out=null;
        try{
            // Base and exponent use the same number syntax. For example, "2^3" becomes "8.0".
            Pattern p = Pattern.compile("(-?\\d+\\.?:?\\d*:?\\d{0,2})(\\^)(-?\\d+\\.?:?\\d*:?\\d{0,2})");
            Matcher m;
            // An operator the pattern cannot read (a letter, a missing number) gives null.
            while (s.contains("^")) {
                m = p.matcher(s);
                if (!m.find()) return null;
                do {                       // Проверяем на соответствие регулярному выражению
                    out = Math.pow(parseDeg(m.group(1)), parseDeg(m.group(3)));
                    // The matcher keeps scanning the text it was built on. A match that overlaps
                    // an earlier replacement is handled on the next pass of the while loop.
                    s=s.replace(m.group(0),out.toString());
                } while (m.find());
            }
            // Works left to right. For example, "8/2*2" becomes "4.0*2" on the first pass and 8.0
            // on the second.
            p = Pattern.compile("(-?\\d+\\.?:?\\d*:?\\d{0,2})([/*])(-?\\d+\\.?:?\\d*:?\\d{0,2})");
            while (s.contains("*") || s.contains("/")) {
                m = p.matcher(s);
                if (!m.find()) return null;
                do {                       // Проверяем на соответствие регулярному выражению
                    if (m.group(2).contains("*"))
                        out = parseDeg(m.group(1))*parseDeg(m.group(3));
                    if (m.group(2).contains("/"))
                        out = parseDeg(m.group(1))/parseDeg(m.group(3));
                    if (out==null)
                        return null;
                    s=s.replace(m.group(0),out.toString());
                } while (m.find());
            }
            // The first number, with its sign, becomes the starting value for the additive pass.
            p = Pattern.compile("-?\\d+\\.?:?\\d*:?\\d{0,2}");
            m = p.matcher(s);
            if (m.find()) {                       // Проверяем на соответствие регулярному выражению
                out =  parseDeg(m.group());
            }
            // A leading minus would be counted twice, because the +/- pattern below matches it
            // again as "-" followed by the number. The start is therefore reset to 0 and the term
            // is subtracted once. For example, "-5+3" gives 0 - 5 + 3 = -2.
            if (s.startsWith(s_MNS)) out = 0.0;//если спереди стоит минус
            p = Pattern.compile("([+-])(-?\\d+\\.?:?\\d*:?\\d{0,2})");
            m = p.matcher(s);
            // Each signed term after the first is added or subtracted. For example, "10-4+1"
            // starts at 10, then gives 6 and 7.
            while (m.find()) {// Проверяем на соответствие регулярному выражению
                if (m.group(1).contains(s_PLS))
                    out +=parseDeg(m.group(2));
                if (m.group(1).contains(s_MNS))
                    out -=parseDeg(m.group(2));
            }
        }catch (Exception e){
            // Any parse or null-arithmetic failure gives null, like the other failure paths.
            return null;
        }

        return out;
    }

    /**
     * Intersection of segment P1P2 with an axis-parallel side P3P4. The side is treated as
     * vertical when P3.x equals P4.x and as horizontal otherwise. The point is truncated to int,
     * and null means no crossing.
     */
    @Nullable
    private static Point crossPoint(Point P1,Point P2,Point P3, Point P4){//точка пересечения отрезка P1P2 со стороной P3P4, null - если отрезки не пересекаются

        if(P3.x == P4.x){//вертикальная сторона
            if(P1.x == P2.x)//если наш вектор вертикальный то вернем null
                return null;

            // Y comes from the line through P1 and P2 at x = P3.x. For example, P1 (0,0), P2
            // (10,20) and a side at x = 5 give Y = 10.
            double aaa = (P2.y-P1.y)*(P3.x-P1.x);
            double bbb= P2.x-P1.x;
            double Y;
            if(P1.y == P2.y) Y = P1.y;
            else Y = P1.y+aaa/bbb;
            double X = P3.x;

            // The point must lie inside the bounding boxes of both segments. The comparisons are
            // inclusive, so a touch at an end counts as a crossing.
            if ((X>Math.max(P3.x,P4.x))||(X<Math.min(P3.x,P4.x))||(X>Math.max(P1.x,P2.x))||(X<Math.min(P1.x,P2.x))||(Y>Math.max(P3.y,P4.y))||(Y<Math.min(P3.y,P4.y))||(Y>Math.max(P1.y,P2.y))||(Y<Math.min(P1.y,P2.y))){ //если точка найденного пересечения не лежит на текущем отрезке
                return null;
            }
            return new Point((int)X,(int)Y);
        }else {//горизонтальная сторона
            if(P1.y == P2.y)//если наш вектор горизонтальный то вернем null
                return null;

            // X comes from the line through P1 and P2 at y = P3.y. For example, P1 (0,0), P2
            // (10,20) and a side at y = 10 give X = 5.
            double aaa = (P2.x-P1.x)*(P3.y-P1.y);
            double bbb= P2.y-P1.y;
            double Y = P3.y;
            double X ;
            if(P1.x== P2.x) X =  P1.x;
            else X = P1.x+aaa/bbb;

            if ((X>Math.max(P3.x,P4.x))||(X<Math.min(P3.x,P4.x))||(X>Math.max(P1.x,P2.x))||(X<Math.min(P1.x,P2.x))||(Y>Math.max(P3.y,P4.y))||(Y<Math.min(P3.y,P4.y))||(Y>Math.max(P1.y,P2.y))||(Y<Math.min(P1.y,P2.y))){ //если точка найденного пересечения не лежит на текущем отрезке
                return null;
            }
            return new Point((int)X,(int)Y);
        }
    }

    /**
     * Returns the two ends of the part of P1P2 inside B, or {null, null}. Rect.contains is true
     * for left ≤ x < right and top ≤ y < bottom, so a point exactly on the right or bottom edge
     * counts as outside.
     */
    public static Point[] getCrossRect (Point P1, Point P2, Rect B ){   //  Вычисляет часть отрезка, лежащую внутри прямоугольника

        if((P1 == null)||(P2 == null)){
            return new Point[]{null,null};
        }
        // When both ends are inside, the same Point objects are returned, not copies.
        if(B.contains(P1.x ,P1.y)&&B.contains(P2.x ,P2.y)){//обе точки в расчетной области
            return new Point[]{P1,P2};
        }

        if((!(B.contains(P1.x ,P1.y)))&&(!(B.contains(P2.x ,P2.y)))){//если обе точки вектора вне расчетного пространства
            // Both ends lie beyond the same side, so the segment cannot reach the rectangle.
            if(((P1.x)<(B.left)&& (P2.x)<(B.left))||((P1.x)>(B.right)&&(P2.x)>(B.right))||((P1.y)<(B.top)&&(P2.y)<(B.top))||((P1.y)>(B.bottom)&&(P2.y)>B.bottom))
                return new Point[]{null,null};


            Point temp1, temp2,out1 =null,out2 =null;
            // Sides are tried in the order top, right, bottom, left, keeping the first two
            // crossings. A segment through a corner can hit two sides at the same point, giving
            // two equal points.
            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.right,B.top));// расчет с верхней стороной
            if(temp1 != null)
                out1 =temp1;
            temp2 = crossPoint(P1,P2, new Point(B.right,B.top),new Point(B.right,B.bottom));// расчет с правой стороной
            if(temp2 != null){
                if(out1==null)
                    out1 = temp2;
                else
                    out2 =temp2;
            }
            if((out1!=null)&&(out2!=null))return new Point[]{out1,out2};// найдены обе точки пересечения

            temp1 = crossPoint(P1,P2, new Point(B.left,B.bottom),new Point(B.right,B.bottom));// расчет с нижней стороной
            if(temp1 != null){
                if(out1==null)out1 = temp1;
                else out2 = temp1;
            }
            if((out1!=null)&&(out2!=null))
                return new Point[]{out1,out2};// найдены обе точки пересечения

            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.left,B.bottom));// расчет по левой стороне
            if(temp1 != null){
                if(out1==null)
                    out1 = temp1;
                else
                    out2 = temp1;
            }
            if((out1!=null)&&(out2!=null)){
                return new Point[]{out1,out2};// найдены обе точки пересечения
            }
        }

        // With P1 outside and P2 inside, the first crossing found in side order replaces P1.
        if((!(B.contains(P1.x ,P1.y)))&&(B.contains(P2.x ,P2.y))){//если первая точка вне расчетной площади
            Point temp1;

            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.right,B.top));// расчет с верхней стороной
            if(temp1 != null) return new Point[]{temp1, P2};

            temp1 = crossPoint(P1,P2, new Point(B.right,B.top),new Point(B.right,B.bottom));
            if(temp1 != null)return new Point[]{temp1, P2};

            temp1 = crossPoint(P1,P2,new Point(B.left,B.bottom),new Point(B.right,B.bottom));// расчет c нижней стороной
            if(temp1 != null)return new Point[]{temp1, P2};

            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.left,B.bottom));// расчет по левой стороне
            if(temp1 != null)return new Point[]{temp1, P2};
        }

        // The mirror case: P2 is replaced by the first crossing found.
        if((B.contains(P1.x ,P1.y))&&(! B.contains(P2.x ,P2.y))){//если вторая точка вне расчетной площади
            Point temp1;

            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.right,B.top));// расчет с верхней стороной
            if(temp1 != null)
                return new Point[]{P1, temp1};

            temp1 = crossPoint(P1, P2, new Point(B.right,B.top),new Point(B.right,B.bottom));
            if(temp1 != null)return new Point[]{P1, temp1};

            temp1 = crossPoint(P1, P2, new Point(B.left,B.bottom),new Point(B.right,B.bottom));// расчет c нижней стороной
            if(temp1 != null)return new Point[]{P1, temp1};

            temp1 = crossPoint(P1,P2, new Point(B.left,B.top),new Point(B.left,B.bottom));// расчет по левой стороне
            if(temp1 != null)return new Point[]{P1, temp1};
        }
        // Reached when fewer than two crossings exist for an outside segment, or when no side test
        // matched.
        return new Point[]{null,null};// если ничего не получилось

    }

    // номер юлианского дня для даты григорианского календаря
    private static long JulianDay(int day, int month, int year) {
        // Integer arithmetic truncates toward zero, so a is -1 for January and February and 0 for
        // the other months. This moves those months to the end of the previous year in the
        // formula. magVar uses only the difference of two results.
        int a = (month - 14) / 12;
        return (long) (day - 32075 + (year + 4800 + a) * 1461 / 4) + (month - 2 - a * 12) * 367 / 12
                - (year + 4900 + a) / 100 * 3 / 4;
    }

    // Магнитное склонение в градусах по модели WMM (или IGRF, если model содержит "IGRF"), при ошибке возвращает 500
    // out (если задан): компоненты поля по r, theta, phi, затем X, Y, Z
    public static double magVar(double gpLat, double gpLong, double alt, int day, int month, int year, String model, @Nullable double [] out){

        // Rows hold degree n, order m, g, h and their yearly rates, in the column order of the
        // trailing comment. Rows are scattered into matrices by n and m, so their order matters
        // only for the last row.
        double [][] WMMCoeffs = {// n, m, g, h, dg/dt, dh/dt
                {1,      0,  -29496.6,       0,   11.6,       0},
                {1,      1,   -1586.3,    4944.4,   16.5,  -25.9},
                {2,      0,   -2396.6,       0,  -12.1,       0},
                {2,      1,    3026.1,   -2707.7,   -4.4,  -22.5},
                {2,      2,    1668.6,    -576.1,    1.9,  -11.8},
                {3,      0,    1340.1,       0,    0.4,       0},
                {3,      1,   -2326.2,    -160.2,   -4.1,    7.3},
                {3,      2,    1231.9,     251.9,   -2.9,   -3.9},
                {3,      3,     634.0,    -536.6,   -7.7,   -2.6},
                {4,      0,     912.6,       0,   -1.8,       0},
                {4,      1,     808.9,     286.4,    2.3,    1.1},
                {4,      2,     166.7,    -211.2,   -8.7,    2.7},
                {4,      3,    -357.1,     164.3,    4.6,    3.9},
                {4,      4,      89.4,    -309.1,   -2.1,   -0.8},
                {5,      0,    -230.9,       0,   -1.0,       0},
                {5,      1,     357.2,      44.6,    0.6,    0.4},
                {5,      2,     200.3,     188.9,   -1.8,    1.8},
                {5,      3,    -141.1,    -118.2,   -1.0,    1.2},
                {5,      4,    -163.0,       0,     0.9,    4.0},
                {5,      5,      -7.8,     100.9,    1.0,   -0.6},
                {6,      0,      72.8,       0,   -0.2,       0},
                {6,      1,      68.6,     -20.8,  -0.2,   -0.2},
                {6,      2,      76.0,      44.1,  -0.1,   -2.1},
                {6,      3,    -141.4,      61.5,   2.0,   -0.4},
                {6,      4,     -22.8,     -66.3,  -1.7,   -0.6},
                {6,      5,      13.2,       3.1,  -0.3,    0.5},
                {6,      6,     -77.9,      55.0,   1.7,    0.9},
                {7,      0,      80.5,       0,     0.1,      0},
                {7,      1,     -75.1,     -57.9,  -0.1,    0.7},
                {7,      2,      -4.7,     -21.1,  -0.6,    0.3},
                {7,      3,      45.3,       6.5,   1.3,   -0.1},
                {7,      4,      13.9,      24.9,   0.4,   -0.1},
                {7,      5,      10.4,       7.0,   0.3,   -0.8},
                {7,      6,       1.7,     -27.7,  -0.7,   -0.3},
                {7,      7,       4.9,      -3.3,   0.6,    0.3},
                {8,      0,      24.4,       0,    -0.1,      0},
                {8,      1,       8.1,      11.0,   0.1,   -0.1},
                {8,      2,     -14.5,     -20.0,  -0.6,    0.2},
                {8,      3,      -5.6,      11.9,   0.2,    0.4},
                {8,      4,     -19.3,     -17.4,  -0.2,    0.4},
                {8,      5,      11.5,      16.7,   0.3,    0.1},
                {8,      6,      10.9,       7.0,   0.3,   -0.1},
                {8,      7,     -14.1,     -10.8,  -0.6,    0.4},
                {8,      8,      -3.7,       1.7,   0.2,    0.3},
                {9,      0,       5.4,       0,    -0.0,      0},
                {9,      1,       9.4,     -20.5,  -0.1,   -0.0},
                {9,      2,       3.4,      11.5,   0.0,   -0.2},
                {9,      3,      -5.2,      12.8,   0.3,    0.0},
                {9,      4,       3.1,      -7.2,  -0.4,   -0.1},
                {9,      5,     -12.4,      -7.4,  -0.3,    0.1},
                {9,      6,      -0.7,       8.0,   0.1,   -0.0},
                {9,      7,       8.4,       2.1,  -0.1,   -0.2},
                {9,      8,      -8.5,      -6.1,  -0.4,    0.3},
                {9,      9,     -10.1,       7.0,  -0.2,    0.2},
                {10,     0,      -2.0,       0,     0.0,     0},
                {10,     1,      -6.3,       2.8,  -0.0,    0.1},
                {10,     2,       0.9,      -0.1,  -0.1,   -0.1},
                {10,     3,      -1.1,       4.7,   0.2,    0.0},
                {10,     4,      -0.2,       4.4,  -0.0,   -0.1},
                {10,     5,       2.5,      -7.2,  -0.1,   -0.1},
                {10,     6,      -0.3,      -1.0,  -0.2,   -0.0},
                {10,     7,       2.2,      -3.9,   0.0,   -0.1},
                {10,     8,       3.1,      -2.0,  -0.1,   -0.2},
                {10,     9,      -1.0,      -2.0,  -0.2,    0.0},
                {10,    10,      -2.8,      -8.3,  -0.2,   -0.1},
                {11,     0,       3.0,       0,     0.0,     0},
                {11,     1,      -1.5,       0.2,   0.0,   -0.0},
                {11,     2,      -2.1,       1.7,  -0.0,    0.1},
                {11,     3,       1.7,      -0.6,   0.1,    0.0},
                {11,     4,      -0.5,      -1.8,  -0.0,    0.1},
                {11,     5,       0.5,       0.9,   0.0,    0.0},
                {11,     6,      -0.8,      -0.4,  -0.0,    0.1},
                {11,     7,       0.4,      -2.5,  -0.0,    0.0},
                {11,     8,       1.8,      -1.3,  -0.0,   -0.1},
                {11,     9,       0.1,      -2.1,   0.0,   -0.1},
                {11,    10,       0.7,      -1.9,  -0.1,   -0.0},
                {11,    11,       3.8,      -1.8,  -0.0,   -0.1},
                {12,     0,      -2.2,       0,    -0.0,     0},
                {12,     1,      -0.2,      -0.9,   0.0,   -0.0},
                {12,     2,       0.3,       0.3,   0.1,    0.0},
                {12,     3,       1.0,       2.1,   0.1,   -0.0},
                {12,     4,      -0.6,      -2.5,  -0.1,    0.0},
                {12,     5,       0.9,       0.5,  -0.0,   -0.0},
                {12,     6,      -0.1,       0.6,   0.0,    0.1},
                {12,     7,       0.5,      -0.0,   0.0,    0.0},
                {12,     8,      -0.4,       0.1,  -0.0,    0.0},
                {12,     9,      -0.4,       0.3,   0.0,   -0.0},
                {12,    10,       0.2,      -0.9,   0.0,   -0.0},
                {12,    11,      -0.8,      -0.2,  -0.1,    0.0},
                {12,    12,       0.0,       0.9,   0.1,    0.0}
        };

        // The alternative table runs one degree higher, to 13, so the matrices built below are 14
        // by 14 instead of 13 by 13.
        double [][] IGRFCoeffs = {// n, m, g, h, dg/dt, dh/dt
                {1,      0,  -29496.5,       0,    11.4,      0},
                {1,      1,   -1585.9,    4945.1,   16.7,  -28.8},
                {2,      0,   -2396.6,       0,   -11.3,      0},
                {2,      1,    3026.0,   -2707.7,   -3.9,  -23.0},
                {2,      2,    1668.6,    -575.4,    2.7,  -12.9},
                {3,      0,    1339.7,       0,     1.3,      0},
                {3,      1,   -2326.3,    -160.5,   -3.9,    8.6},
                {3,      2,    1231.7,     251.7,   -2.9,   -2.9},
                {3,      3,     634.2,    -536.8,   -8.1,   -2.1},
                {4,      0,     912.6,       0,    -1.4,      0},
                {4,      1,     809.0,     286.4,    2.0,    0.4},
                {4,      2,     166.6,    -211.2,   -8.9,    3.2},
                {4,      3,    -357.1,     164.4,    4.4,    3.6},
                {4,      4,      89.7,    -309.2,   -2.3,   -0.8},
                {5,      0,    -231.1,       0,    -0.5,      0},
                {5,      1,     357.2,      44.7,    0.5,    0.5},
                {5,      2,     200.3,     188.9,   -1.5,    1.5},
                {5,      3,    -141.2,    -118.1,   -0.7,    0.9},
                {5,      4,    -163.1,       0.1,    1.3,    3.7},
                {5,      5,      -7.7,     100.9,    1.4,   -0.6},
                {6,      0,      72.8,       0,    -0.3,      0},
                {6,      1,      68.6,     -20.8,  -0.3,   -0.1},
                {6,      2,      76.0,      44.2,  -0.3,   -2.1},
                {6,      3,    -141.4,      61.5,   1.9,   -0.4},
                {6,      4,     -22.9,     -66.3,  -1.6,   -0.5},
                {6,      5,      13.1,       3.1,  -0.2,    0.8},
                {6,      6,     -77.9,      54.9,   1.8,    0.5},
                {7,      0,      80.4,       0,     0.2,      0},
                {7,      1,     -75.0,     -57.8,  -0.1,    0.6},
                {7,      2,      -4.7,     -21.2,  -0.6,    0.3},
                {7,      3,      45.3,       6.6,   1.4,   -0.2},
                {7,      4,      14.0,      24.9,   0.3,   -0.1},
                {7,      5,      10.4,       7.0,   0.1,   -0.8},
                {7,      6,       1.6,     -27.7,  -0.8,   -0.3},
                {7,      7,       4.9,      -3.4,   0.4,    0.2},
                {8,      0,      24.3,       0,    -0.1,      0},
                {8,      1,       8.2,      10.9,   0.1,    0.0},
                {8,      2,     -14.5,     -20.0,  -0.5,    0.2},
                {8,      3,      -5.7,      11.9,   0.3,    0.5},
                {8,      4,     -19.3,     -17.4,  -0.3,    0.4},
                {8,      5,      11.6,      16.7,   0.3,    0.1},
                {8,      6,      10.9,       7.1,   0.2,   -0.1},
                {8,      7,     -14.1,     -10.8,  -0.5,    0.4},
                {8,      8,      -3.7,       1.7,   0.2,    0.4},
                {9,      0,       5.4,       0,     0.0,     0},
                {9,      1,       9.4,     -20.5,   0.0,     0},
                {9,      2,       3.4,      11.6,   0.0,     0},
                {9,      3,      -5.3,      12.8,   0.0,     0},
                {9,      4,       3.1,      -7.2,   0.0,     0},
                {9,      5,     -12.4,      -7.4,   0.0,     0},
                {9,      6,      -0.8,       8.0,   0.0,     0},
                {9,      7,       8.4,       2.2,   0.0,     0},
                {9,      8,      -8.4,      -6.1,   0.0,     0},
                {9,      9,     -10.1,       7.0,   0.0,     0},
                {10,     0,      -2.0,       0,     0.0,     0},
                {10,     1,      -6.3,       2.8,   0.0,     0},
                {10,     2,       0.9,      -0.1,   0.0,     0},
                {10,     3,      -1.1,       4.7,   0.0,     0},
                {10,     4,      -0.2,       4.4,   0.0,     0},
                {10,     5,       2.5,      -7.2,   0.0,     0},
                {10,     6,      -0.3,      -1.0,   0.0,     0},
                {10,     7,       2.2,      -4.0,   0.0,     0},
                {10,     8,       3.1,      -2.0,   0.0,     0},
                {10,     9,      -1.0,      -2.0,   0.0,     0},
                {10,    10,      -2.8,      -8.3,   0.0,     0},
                {11,     0,       3.0,       0,     0.0,     0},
                {11,     1,      -1.5,       0.1,   0.0,     0},
                {11,     2,      -2.1,       1.7,   0.0,     0},
                {11,     3,       1.6,      -0.6,   0.0,     0},
                {11,     4,      -0.5,      -1.8,   0.0,     0},
                {11,     5,       0.5,       0.9,   0.0,     0},
                {11,     6,      -0.8,      -0.4,   0.0,     0},
                {11,     7,       0.4,      -2.5,   0.0,     0},
                {11,     8,       1.8,      -1.3,   0.0,     0},
                {11,     9,       0.2,      -2.1,   0.0,     0},
                {11,    10,       0.8,      -1.9,   0.0,     0},
                {11,    11,       3.8,      -1.8,   0.0,     0},
                {12,     0,      -2.1,       0,     0.0,     0},
                {12,     1,      -0.2,      -0.8,   0.0,     0},
                {12,     2,       0.3,       0.3,   0.0,     0},
                {12,     3,       1.0,       2.2,   0.0,     0},
                {12,     4,      -0.7,      -2.5,   0.0,     0},
                {12,     5,       0.9,       0.5,   0.0,     0},
                {12,     6,      -0.1,       0.6,   0.0,     0},
                {12,     7,       0.5,       0.0,   0.0,     0},
                {12,     8,      -0.4,       0.1,   0.0,     0},
                {12,     9,      -0.4,       0.3,   0.0,     0},
                {12,    10,       0.2,      -0.9,   0.0,     0},
                {12,    11,      -0.8,      -0.2,   0.0,     0},
                {12,    12,       0.0,       0.8,   0.0,     0},
                {13,     0,      -0.2,       0,     0.0,     0},
                {13,     1,      -0.9,      -0.8,   0.0,     0},
                {13,     2,       0.3,       0.3,   0.0,     0},
                {13,     3,       0.4,       1.7,   0.0,     0},
                {13,     4,      -0.4,      -0.6,   0.0,     0},
                {13,     5,       1.1,      -1.2,   0.0,     0},
                {13,     6,      -0.3,      -0.1,   0.0,     0},
                {13,     7,       0.8,       0.5,   0.0,     0},
                {13,     8,      -0.2,       0.1,   0.0,     0},
                {13,     9,       0.4,       0.5,   0.0,     0},
                {13,    10,       0.0,       0.4,   0.0,     0},
                {13,    11,       0.4,      -0.2,   0.0,     0},
                {13,    12,      -0.3,      -0.5,   0.0,     0},
                {13,    13,      -0.3,      -0.8,   0.0,     0}
        };

        final double a2 = 4.0680924985599995E07; // квадрат большой полуоси эллипсоида, км^2
        final double b2 = 4.040858483060056E07;  // квадрат малой полуоси эллипсоида, км^2

        // Scratch pair reused for the two square-root factors of the Legendre recurrence.
        double [] factor = new double[2];

        try {
            // Any model text containing "IGRF" switches tables; any other text, including an empty
            // one, keeps the WMM table.
            if (model.contains("IGRF"))
                WMMCoeffs = IGRFCoeffs;
            // The matrix size comes from the degree in the last row, so a table must end with its
            // highest degree.
            int size = (int) (WMMCoeffs[WMMCoeffs.length-1][0])+1;

            double [][] gCoeffs = new double[size][size];
            double [][] hCoeffs = new double[size][size];
            double [][] gDerivativeCoeffs = new double[size][size];
            double [][] hDerivativeCoeffs = new double[size][size];
            double [][] pLm = new double[size][size];
            double [][] dpLm = new double[size][size];

            // Entries missing from a table stay 0 and add nothing to the sums.
            for (double [] coeff : WMMCoeffs) {
                gCoeffs[(int) coeff[0]][(int) coeff[1]] = coeff[2];
                hCoeffs[(int) coeff[0]][(int) coeff[1]] = coeff[3];
                gDerivativeCoeffs[(int) coeff[0]][(int) coeff[1]] = coeff[4];
                hDerivativeCoeffs[(int) coeff[0]][(int) coeff[1]] = coeff[5];
            }

            double gPMInlongitude = Math.toRadians(gpLong);
            double gPMInlatitude = Math.toRadians(gpLat);

            double sinLat = Math.sin(gPMInlatitude);
            double cosLat = Math.cos(gPMInlatitude);

            double rc = Math.sqrt(cosLat * a2 * cosLat + b2 * sinLat * sinLat);
            // alt is in kilometres, since it is added to terms in km² under the square root below.
            double aa = alt * rc;

            double gPMInphi = Math.atan2(cosLat * (aa + a2), sinLat * (aa + b2)); // геоцентрическая коширота

            // геоцентрическое расстояние, км
            double gPMInradial_distance = Math.sqrt(alt * alt + alt * 2 * rc
                    + (1.654937657684014E15 - 2.208392967217225E13 * sinLat * sinLat)
                    / (a2 - 272340.15499943495 * sinLat * sinLat));

            double sinTheta = Math.sin(gPMInphi);
            double cosTheta = Math.cos(gPMInphi);

            // At a pole sinTheta is 0, so 1e-8 is used to avoid dividing by zero in the east
            // component.
            double OneOverSineTheta = 1 / (sinTheta == 0 ? 0.00000001 : sinTheta);

            // присоединенные функции Лежандра (нормировка Шмидта) и их производные
            pLm[0][0]  = 1;
            // Degree 0 and 1 seed values. The diagonal terms follow pLm[n][n] = pLm[n-1][n-1] ·
            // sinθ · √((2n-1)/2n), and their derivatives follow by the product rule.
            pLm[1][0]  = cosTheta;
            pLm[1][1]  = sinTheta;
            dpLm[0][0] = 0;
            dpLm[1][0] = -sinTheta;
            dpLm[1][1] = cosTheta;
            for (int n=2; n<pLm.length; n++)
            {
                double two_n = n * 2.0;
                pLm[n][n] = pLm[n-1][n-1] * sinTheta * Math.sqrt((two_n - 1) / two_n);
                dpLm[n][n] = (dpLm[n-1][n-1] * sinTheta + pLm[n-1][n-1] * cosTheta) * Math.sqrt((two_n - 1) / two_n);
            }
            for (int m=0; m<pLm.length; m++)
            {
                // Off-diagonal terms come from degrees n-1 and n-2 of the same order. n starts at
                // max(m+1, 2) because degree 1 and the diagonal are already filled.
                for (int n = Math.max(m + 1, 2); n < pLm.length; n++)
                {
                    double n_minus_one = n - 1.0;
                    double m2 = (double) m * m;
                    factor[0] = Math.sqrt(n_minus_one * n_minus_one - m2);
                    factor[1] = 1 / Math.sqrt((double) n * n - m2);
                    double two_n_minus_one = n * 2.0 - 1;
                    pLm[n][m] = (pLm[n - 1][m] * cosTheta * two_n_minus_one - pLm[n - 2][m] * factor[0]) * factor[1];
                    dpLm[n][m] = ((dpLm[n - 1][m] * cosTheta - pLm[n - 1][m] * sinTheta) * two_n_minus_one - dpLm[n - 2][m] * factor[0]) * factor[1];
                }
            }

            // поправка на вековой ход коэффициентов от эпохи 01.01.2010
            double dYearsCorrection = (JulianDay(day, month, year) - JulianDay(1, 1, 2010)) / 365.25;

            // Each coefficient is moved linearly by its yearly rate. Degree 0 is skipped because
            // the sums start at degree 1.
            for(int  n=1; n<gCoeffs.length; n++)
            {
                for(int m=0; m<gCoeffs.length; m++)
                {
                    gCoeffs[n][m] = gCoeffs[n][m] + gDerivativeCoeffs[n][m] * dYearsCorrection;
                    hCoeffs[n][m] = hCoeffs[n][m] + hDerivativeCoeffs[n][m] * dYearsCorrection;
                }
            }

            double [] sinMLongitude = new double[pLm.length];
            double [] cosMLongitude = new double[pLm.length];

            // sin and cos of m·λ are computed once here and reused for every degree.
            for  (int m=0; m<sinMLongitude.length; m++)
            {
                sinMLongitude[m] = Math.sin(m*gPMInlongitude);
                cosMLongitude[m] = Math.cos(m*gPMInlongitude);
            }

            // суммирование по степени и порядку
            double ratio = 6371.2 / gPMInradial_distance; // отношение среднего радиуса Земли (км) к расстоянию
            // power starts at ratio² and is multiplied again before each degree is used, so degree
            // n is weighted by ratio^(n+2).
            double power = ratio * ratio;
            double bRadial = 0, bTheta = 0, bPhi = 0;
            for(int  n=1; n<sinMLongitude.length; n++) {
                double sumRadial = 0, sumTheta = 0, sumPhi = 0;
                // Orders run from 0 to n, so only the lower triangle of each matrix is read.
                for(int m=0; m<n+1; m++) {
                    double gh = gCoeffs[n][m]*cosMLongitude[m] + hCoeffs[n][m]*sinMLongitude[m];
                    sumRadial += pLm[n][m] * gh;
                    sumTheta += gh * dpLm[n][m];
                    sumPhi += m * (gCoeffs[n][m]*sinMLongitude[m] - hCoeffs[n][m]*cosMLongitude[m]) * pLm[n][m];
                }
                power *= ratio;
                bRadial += (n + 1) * sumRadial * power;
                bTheta -= sumTheta * power;
                bPhi += sumPhi * power * OneOverSineTheta;
            }

            // переход к геодезическим компонентам
            double psi = gPMInphi - (Math.PI / 2 - gPMInlatitude);
            double sinPsi = Math.sin(psi);
            double cosPsi = Math.cos(psi);
            double X = -bTheta * cosPsi - bRadial * sinPsi;
            double Z = sinPsi * bTheta - cosPsi * bRadial;

            // out needs at least six elements. The east component is unchanged by the rotation, so
            // out[4] repeats bPhi.
            if (out!=null){
                out[0] = bRadial;
                out[1] = bTheta;
                out[2] = bPhi;
                out[3] = X;
                out[4] = bPhi;
                out[5] = Z;
            }

            // Declination is atan2(east, north) in degrees. If either component is exactly 0, the
            // result is 0.
            if ((X!=0)&&(bPhi!=0))
                return Math.toDegrees(Math.atan2(bPhi, X));
            else
                return 0.0;

        }catch (Exception e){
            // Any exception, for example an out array shorter than six, gives 500, a value no
            // declination can take.
            return 500.0;
        }
    }

    public static double[] getVet_W(double pvObZn, double track, double GS, double AirSpeed){
        // Shifting by 360 leaves the sine and cosine unchanged, so the adjustment shows only in
        // the first returned element and in WD.
        double wind_facing = track - pvObZn;
        if (wind_facing > 90) wind_facing-=360;
        if (wind_facing < -90) wind_facing+=360;

        // The speed difference along the direction of travel. For example, track equal to pvObZn,
        // GS 200 and AirSpeed 220 give wind_facing 0 and WindCross 20.
        double WindCross = AirSpeed - (Math.cos(Math.toRadians(wind_facing)) * GS);

        double WindDrift, WindDirection;
        // A zero difference would divide by zero, so the drift is set to ±90° from the sign of
        // wind_facing and the magnitude to GS · sin(wind_facing).
        if(WindCross == 0){
            WindDrift = Math.toRadians(90)*Math.signum(wind_facing);
            WindDirection = Math.sin(Math.toRadians(wind_facing))*GS;
        }else {
            WindDrift = Math.atan((Math.sin(Math.toRadians(wind_facing)) * GS) / WindCross);
            // WindCross / cos(atan(y / WindCross)) equals √(WindCross² + y²), carrying the sign of
            // WindCross. In the example above the drift is 0, the magnitude 20 and WD = pvObZn.
            WindDirection = WindCross / Math.cos(WindDrift);
        }


        double WD = pvObZn + wind_facing;
        // The drift is rounded to whole degrees before it is added into WD.
        double drift = Math.round(Math.toDegrees(WindDrift));
        // A negative magnitude turns WD by 180° and is then made positive.
        if (WindDirection < 0){
            WD = to360(WD + 180 + drift);
            WindDirection = Math.abs(WindDirection);
        } else
            WD = to360(WD + drift);

        // Returns, in order: wind_facing, WindCross, WD in [0, 360), and the non-negative
        // magnitude.
        return new double[]{wind_facing, WindCross, WD, WindDirection};
    }

    // Приведение угла к диапазону [0, 360)
    public static double to360(double g){
        while (g < 0) g += 360;
        while (g >= 360) g -= 360;
        // For example, -30 gives 330, 360 gives 0 and 725 gives 5. NaN fails both loop tests and
        // is returned as it is.
        return g;
    }

    // Приведение угла к диапазону [0, 360)
    public static float to360(float g){
        while (g < 0) g += 360;
        while (g >= 360) g -= 360;
        // Same wrapping in float, used by the int overload.
        return g;
    }

    // всемирное время в часах
    private static double universalTime(double hour, double min, double sec, double timeZone) {
        // For example, 8:30 in zone +3 gives 5.5. The result can fall below 0 or above 24;
        // julianDayNumber turns it into a day fraction, so it still moves the date correctly.
        return hour - timeZone + min / 60 + sec / 3600;
    }

    /**
     * The positive button of ad runs listener without closing the dialog, so a toast about an
     * input error leaves what was typed; the listener dismisses the dialog once it has saved.
     */
    public static AlertDialog keepOpen(final AlertDialog ad, final DialogInterface.OnClickListener listener) {
        // The positive button exists only once the dialog is shown, so the listener is set in
        // onShow. This call must come before show(), and it replaces any show listener set
        // earlier.
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                // Setting a View click listener replaces the dialog's own handler, which would
                // dismiss the dialog after the click.
                ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Passes ad and BUTTON_POSITIVE, so a listener written for an ordinary
                        // dialog click works unchanged.
                        listener.onClick(ad, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        // Returns the same dialog so the call can be chained before show().
        return ad;
    }

    /** Whether the text reads as a number; an empty field or a lone "." or "-" does not. */
    public static boolean isNum(CharSequence s) {
        try {
            // Double.parseDouble also accepts surrounding whitespace, exponents such as "1e3", and
            // "NaN" or "Infinity", so those count as numbers. A null s throws from toString and is
            // not caught.
            Double.parseDouble(s.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
