package ixsavio.pog;

import android.content.AsyncTaskLoader;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.gps.WP;

/**
 * Loader for weather reports of the waypoint held in wp; begMETAR turns a raw METAR line into
 * Russian text, one sentence group per element found.
 */
public class load_Meteo extends AsyncTaskLoader<String> {

    private WP wp;

    // Расшифровка текста сводки METAR в читаемое описание
    private String begMETAR(String results) {
        // The result is built by appending each decoded element in the order of the checks below,
        // not in the order of the report.
        String metar = "", pre = "";
        // Index 0 labels UTC times and index 1 labels local times; the forecast temperature blocks
        // reuse both labels.
        String codVr[] = { "(UTC)", "(местное)" };

        // Время сводки
        Matcher m = Pattern.compile(" (\\d{2})(\\d{2})(\\d{2})Z ").matcher(results);
        // Only the first group of the form ddhhmmZ counts. The leading and trailing spaces in the
        // pattern keep it from matching inside longer tokens.
        if (m.find()) {
            if (results.indexOf("AUTO") > 0) pre = "(автоматическая)";
            // When both markers are present, COR wins because it is checked second.
            if (results.indexOf("COR") > 0) pre = "(исправленная)";

            double czs = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) / 60d,
                    utc = ((float) TimeZone.getDefault().getRawOffset()) / 3600000f; // Местное смещение времени
            // Czs is in decimal hours. Example: 1430Z with an offset of +3 gives 14.5 + 3 = 17.5,
            // printed as 17:30 local time.
            czs = czs + utc;
            while (czs > 24d) czs -= 24d;
            while (czs < 0d) czs += 24d;
            metar = "Сводка " + pre + " за " + m.group(1) + "-е число, время: " + m.group(2) + ":" + m.group(3) + codVr[0] + ", " + F.TimeToStr(czs, 2, true) + codVr[1];

            // The aerodrome time is shown only when wp.Freq is non-empty; here that field is read
            // as a time offset through F.parseTime.
            if (!wp.Freq.isEmpty()) {
                czs = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3)) / 60d +
                        F.parseTime(wp.Freq);
                while (czs > 24d) czs -= 24d;
                while (czs < 0d) czs += 24d;
                metar = metar + ", " + F.TimeToStr(czs, 2, true) + "(аэродром)";
            }
            metar = metar + ".\n";
        }

        // Направление и скорость ветра
        String gr = "°";
        String kmh = "км/ч";
        String m_s = "м/с";
        String kts = "knots";
        pre = "";
        // The pattern matches dddffGggUNIT, VRB or /// for direction, // for speed, an optional
        // gust and one of three units. Each token needs spaces around it, so the first or last
        // token of the string never matches.
        m = Pattern.compile(" (VRB|\\d{3}|/{3})(\\d{2}|/{2})G?(\\d?\\d?)(MPS|KMH|KT) ").matcher(results);

        if (m.find()) {
            int v;
            String ms;
            int veter = 0, polzcas = -1;

            // An unknown speed written as // stays at 0. Because of that the calm rule below fires
            // first, and the unknown-direction and unknown-speed texts replace or extend it.
            if (!m.group(2).contains("//")) veter = Integer.parseInt(m.group(2));
            if (m.group(4).contains("MPS")) {
                // Speeds are given in the other two units in brackets. Example: 5 m/s is about 18
                // km/h.
                pre = "(" + Math.round(F.toU(veter, m_s, kmh)) + kmh
                        + ", " + Math.round(F.toU(veter, m_s, kts)) + kts + ")";
                v = veter;
                ms = m_s;
            } else {
                v = veter;
                ms = "";
            }
            if (m.group(4).contains("KMH")) {
                pre = "(" + Math.round(F.toU(veter, kmh, m_s)) + m_s
                        + ", " + Math.round(F.toU(veter, kmh, kts)) + kts + ")";
                v = veter;
                ms = kmh;
            }
            if (m.group(4).contains("KT")) {
                pre = "(" + Math.round(F.toU(veter, kts, m_s)) + m_s
                        + ", " + Math.round(F.toU(veter, kts, kmh)) + kmh + ")";
                v = veter;
                ms = kts;
            }

            // The gust group may have 0, 1 or 2 digits; -1 means no gust was reported.
            if (m.group(3).length() > 0) polzcas = Integer.parseInt(m.group(3));

            String vetr = m.group(1) + gr + " - " + v + ms + pre + ".";
            if (m.group(1).contains("VRB")) vetr = "переменный, " + v + ms + pre + ".";
            // Calm replaces any direction text, including VRB.
            if (v == 0)  vetr = "Штиль.";
            // The unknown-direction text ends with a comma and space, so it expects the speed text
            // to follow.
            if (m.group(1).contains("///")) vetr = "направление неопределено, ";
            if (m.group(2).contains("//")) vetr = vetr + "скорость неопределена.";
            vetr = vetr + (polzcas != -1 ? " Порывы до " + polzcas + ms + "." : "");
            metar = metar + "Ветер: " + vetr + "\n";
        }

        // Смена направления ветра
        m = Pattern.compile(" (\\d{2}0)V(\\d{2}0) ").matcher(results);
        if (m.find())
            metar = metar + "Наблюдалось изменение направления ветра от " + m.group(1) + gr + " до " + m.group(2) + gr + ".\n";

        // Видимость
        m = Pattern.compile(" ([PM]?)(\\d{4})([NEWS]?[EDW]?V?) ").matcher(results);
        int start = 1;
        // Find(start - 1) backs up one character so that the leading space of the next token is
        // still available after the trailing space was used. Start begins at 1 so the first search
        // is from index 0.
        while (m.find(start - 1)) {
            int znach = Integer.parseInt(m.group(2));
            pre = m.group(3).contains("N") ? "на север " : "";
            pre = m.group(3).contains("E") ? "на восток " : pre;
            pre = m.group(3).contains("S") ? "на юг " : pre;
            pre = m.group(3).contains("W") ? "на запад " : pre;
            // Two-letter directions are checked after the single letters so that NE, for example,
            // overrides the earlier E.
            pre = m.group(3).contains("NE") ? "на северо-восток " : pre;
            pre = m.group(3).contains("NW") ? "на северо-запад " : pre;
            pre = m.group(3).contains("SE") ? "на юго-восток " : pre;
            pre = m.group(3).contains("SW") ? "на юго-запад " : pre;
            pre = m.group(3).contains("NDV") ? "во все стороны " : pre;
            String max = m.group(1).contains("P") ? "(max аппаратуры измерения)" : "";
            max = m.group(1).contains("M") ? "(min аппаратуры измерения)" : max;
            String vidim = pre + znach + "м." + max;
            // A value of 9999 means 10 km or more in every direction, and it replaces any
            // direction text.
            vidim = znach == 9999 ? "во все стороны более 10км." : vidim;
            metar = metar + "Видимость: " + vidim + "\n";
            start = m.end();
        }
        // Visibility in whole kilometres, 1 or 2 digits followed by KM.
        m = Pattern.compile(" (\\d?\\d)KM ").matcher(results);
        if (m.find()) {
            metar = metar + "Видимость: " + m.group(1) + "км.\n";
        }

        // Видимость в милях
        m = Pattern.compile(" ([MP]?)([12]?\\s?\\d?[/\\d]?\\d)SM ").matcher(results);
        if (m.find()) {
            String max = m.group(1).contains("P") ? "(max аппаратуры измерения)" : "";
            max = m.group(1).contains("M") ? "(min аппаратуры измерения)" : max;
            metar = metar + "Видимость: " + m.group(2) + " миль. " + max + "\n";
        }
        if (results.contains("CAVOK")) {
            metar = metar + "Видимость 10км и более, нет облаков ниже 1500м, нет опасных явлений.\n";
        }

        // RVR_1
        m = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/([PM]?)(\\d{4})([UDN]?) ").matcher(results);
        start = 1;
        while (m.find(start - 1)) {
            int znach = Integer.parseInt(m.group(4));
            pre = m.group(2).contains("R") ? "правая " : "";
            pre = m.group(2).contains("L") ? "левая " : pre;
            pre = m.group(2).contains("C") ? "центральная " : pre;
            // RR and LL are checked last so that they override the single R or L set above.
            pre = m.group(2).contains("RR") ? "правее правой " : pre;
            pre = m.group(2).contains("LL") ? "левее левой " : pre;
            String tend = "";
            tend = m.group(5).contains("N") ? "не изменилась" : tend;
            tend = m.group(5).contains("U") ? "улучшилась" : tend;
            tend = m.group(5).contains("D") ? "ухудшилась" : tend;

            String max = m.group(3).contains("P") ? "(max аппаратуры измерения)" : "";
            max = m.group(3).contains("M") ? "(min аппаратуры измерения)" : max;
            metar = metar + "Видимость на ВПП" + m.group(1) + " " + pre + znach + "м" +
                    (max.length() > 0 ? ", " + max : "") + (tend.length() > 0 ? ", " + tend : "") + ".\n";
            start = m.end();
        }

        // RVR_2 пример: R21/0100FT/U
        m = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/([PM]?)(\\d{4})FT/?([UDN]?) ").matcher(results);
        start = 1;
        while (m.find(start - 1)) {
            int znach = Integer.parseInt(m.group(4));
            pre = m.group(2).contains("R") ? "правая " : "";
            pre = m.group(2).contains("L") ? "левая " : pre;
            pre = m.group(2).contains("C") ? "центральная " : pre;
            pre = m.group(2).contains("RR") ? "правее правой " : pre;
            pre = m.group(2).contains("LL") ? "левее левой " : pre;

            String tend = "";
            tend = m.group(5).contains("N") ? "не изменилась" : tend;
            tend = m.group(5).contains("U") ? "улучшилась" : tend;
            tend = m.group(5).contains("D") ? "ухудшилась" : tend;

            // The trailing comma in these strings gives a double comma in the output, unlike the
            // metres form.
            String max = m.group(3).contains("P") ? "(max аппаратуры измерения)," : "";
            max = m.group(3).contains("M") ? "(min аппаратуры измерения)," : max;
            metar = metar + "Видимость на ВПП" + m.group(1) + " " + pre + znach + "ф" +
                    (max.length() > 0 ? ", " + max : "") + (tend.length() > 0 ? ", " + tend : "") + ".\n";
            start = m.end();
        }

        // RVR_3 пример: R21/0800V1200
        m = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/(\\d{4})V(\\d{4})([UDN]?) ").matcher(results);
        start = 1;
        while (m.find(start - 1)) {
            pre = m.group(2).contains("R") ? "правая" : "";
            pre = m.group(2).contains("L") ? "левая" : pre;
            pre = m.group(2).contains("C") ? "центральная" : pre;
            pre = m.group(2).contains("RR") ? "правее правой" : pre;
            pre = m.group(2).contains("LL") ? "левее левой" : pre;
            String tend = m.group(5).contains("N") ? ", не изменилась" : "";
            tend = m.group(5).contains("U") ? ", улучшилась" : tend;
            tend = m.group(5).contains("D") ? ", ухудшилась" : tend;
            int znach = Integer.parseInt(m.group(3));

            metar = metar + "Видимость на ВПП" + m.group(1) + " " + pre +
                    ", переменчивая от " + znach + "м, до " +
                    Integer.parseInt(m.group(4)) + "м" + tend + ".\n";
            start = m.end();
        }

        // RV_4 пример: R21/1000V1800FT/U. В этом случае видимость на этой полосе составляет от 1000 до 1800 футов
        m = Pattern.compile(" R(\\d\\d)([RLC]?[RL]?)/(\\d{4})V(\\d{4})FT/?([UDN]?) ").matcher(results);
        start = 1;
        while (m.find(start - 1)) {
            pre = m.group(2).contains("R") ? "правая" : "";
            pre = m.group(2).contains("L") ? "левая" : pre;
            pre = m.group(2).contains("C") ? "центральная" : pre;
            pre = m.group(2).contains("RR") ? "правее правой" : pre;
            pre = m.group(2).contains("LL") ? "левее левой" : pre;
            String tend = m.group(5).contains("N") ? ", не изменилась" : "";
            tend = m.group(5).contains("U") ? ", улучшилась" : tend;
            tend = m.group(5).contains("D") ? ", ухудшилась" : tend;
            int znach = Integer.parseInt(m.group(3));

            metar = metar + "Видимость на ВПП" + m.group(1) + " " + pre +
                    ", переменчивая от " + znach + "ф, до " +
                    Integer.parseInt(m.group(4)) + "ф" + tend + ".\n";
            start = m.end();
        }

        // Погодные явления
        String pogoda = weather(results);
        if (pogoda.length() > 0) metar = metar + "Явления: " + pogoda + "\n";

        // Облачность
        String oblac = "", oblacType2 = "", oblacType = "";
        // This matches cloud amount, height in hundreds of feet, and an optional cloud type or
        // slashes.
        m = Pattern.compile(" (FEW|SCT|BKN|OVC|///)(\\d{3}|/{3})([ATCNS/]?[BCUS/]?[U/]?) ").matcher(results);
        start = 1;
        while (m.find(start - 1))
        {
            // OblacType is not cleared between groups, but every match sets it because the amount
            // alternatives cover all cases.
            oblacType = m.group(1).contains("FEW") ? "1-2 октанта (1-3 балла)" : oblacType;
            oblacType = m.group(1).contains("SCT") ? "3-4 октанта (4-6 балла)" : oblacType;
            oblacType = m.group(1).contains("BKN") ? "5-7 октантов (7-9 баллов)" : oblacType;
            oblacType = m.group(1).contains("OVC") ? "8 октантов (10 баллов)" : oblacType;
            oblacType = m.group(1).contains("/") ? "Количество баллов не определено," : oblacType;

            oblacType2 = m.group(3).contains("CI") ? ", перистая" : "";
            oblacType2 = m.group(3).contains("CS") ? ", перистослоистая" : oblacType2;
            oblacType2 = m.group(3).contains("CC") ? ", перистокучевая" : oblacType2;
            oblacType2 = m.group(3).contains("AC") ? ", высококучевая" : oblacType2;
            oblacType2 = m.group(3).contains("AS") ? ", высокослоистая" : oblacType2;
            oblacType2 = m.group(3).contains("SC") ? ", слоистокучевая" : oblacType2;
            oblacType2 = m.group(3).contains("ST") ? ", слоистая" : oblacType2;
            oblacType2 = m.group(3).contains("NS") ? ", слоистодождевая" : oblacType2;
            oblacType2 = m.group(3).contains("CU") ? ", кучевая" : oblacType2;
            oblacType2 = m.group(3).contains("CB") ? ", кучево-дождевая" : oblacType2;
            // TCU is checked after CU so that it overrides it.
            oblacType2 = m.group(3).contains("TCU") ? ", мощно-кучевая" : oblacType2;
            oblacType2 = m.group(3).contains("/") ? ", вид не определен" : oblacType2;

            oblac = oblac + oblacType +
                    (m.group(2).contains("/") ? " НГО не определена" :
                            " на " + Integer.parseInt(m.group(2)) * 30 + "м") +
                    oblacType2 + ". ";
            start = m.end();
        }
        // These codes append text; they do not replace cloud groups that were already found.
        oblac = (results.contains(" SKC ") || results.contains(" NCD "))
                ? oblac + "Небо ясное." : oblac;
        oblac = results.contains(" CLR ") ?
                oblac + "Облаков ниже 3000м нет." : oblac;
        oblac = results.contains(" NSC ") || results.contains(" NSD ") ?
                oblac + "Кучевой облачности нет, облаков ниже 1500м нет." : oblac;

        if (oblac.length() > 0)
            metar = metar + "Облачность: " + oblac + "\n";

        // Вертикальная видимость
        m = Pattern.compile(" VV([\\d/][\\d/][\\d/]) ").matcher(results);
        if (m.find()) {
            oblac = m.group(1).contains("/") ? "Вертикальная видимость: " +
                    "не определена." : "Вертикальная видимость: " +
                    (Integer.parseInt(m.group(1)) * 30) + "м.";
            metar = metar + oblac + "\n";
        }

        // Температура и точка росы
        m = Pattern.compile(" (M?)(\\d{2})/(M?)(\\d{2}) ").matcher(results);
        // 300 marks temperature not found. The pressure calculation below runs only when temp <
        // 100.
        double temp = 300;
        if (m.find())
        {
            oblac = "Температура: ";
            try {
                temp = Double.parseDouble(m.group(2));
                temp = m.group(1).contains("M") ? temp * -1 : temp;

                int tocka = Integer.parseInt(m.group(4));
                tocka = m.group(3).contains("M") ? tocka * -1 : tocka;
                metar = metar + "Температура: " + (temp > 0 ? "+" : "") + (int) temp +
                        "°C, точка росы " + (tocka > 0 ? "+" : "") + tocka + "°C.";

                if (IxsaVio.Options.getBoolean("rasMETAR", true)) {
                    // This is the Magnus formula ratio: RH = exp(a*Td/(Td+b)) / exp(a*T/(T+b)) *
                    // 100. Example: T=20 and Td=10 give about 53%.
                    double Es = 17.269 * (double) tocka / (double) (tocka + 273.3);
                    Es = Math.exp(Es) / Math.exp(17.269 * temp / (temp + 273.3)) * 100;
                    metar = metar + " Относительная влажность: " + Math.round(Es) + "% (расчетная по точке росы).\n";
                } else {
                    metar = metar + "\n";
                }
            } catch (Exception e) {
                // Any parse failure prints "no data" for the rest of this line.
                metar = metar + "н/д.\n";
            }
        }
        // Давление
        m = Pattern.compile(" ([QA])(\\d{4})").matcher(results);
        if (m.find())
        {
            double beraja = Double.parseDouble(m.group(2));
            if (m.group(1).contains("Q"))
            {
                oblac = "Давление QNH (Pприв к УМ): " + Math.round(beraja) + "гПа, ";
                oblac = oblac + F.Round((F.toP(beraja, "гПа", "мм.рт.ст.")), 10) + "мм.рт.ст, ";
                oblac = oblac + F.Round((F.toP(beraja, "гПа", "inHg")), 100) + "inHg";
            }
            if (m.group(1).contains("A"))
            {
                beraja = beraja/100;
                double mmRT;
                oblac = "Давление устанавливаемое в высотомер: ";
                oblac = oblac + F.Round(beraja, 100) + "inHg, ";
                mmRT = F.toP(beraja, "inHg", "мм.рт.ст.");
                oblac = oblac + F.Round(mmRT, 10) + "мм.рт.ст, ";
                mmRT = F.toP(beraja, "inHg", "гПа");
                oblac = oblac + F.Round(mmRT, 10) + "гПа";
            }
            metar = metar + oblac + ".\n";

            // This runs only when the waypoint has a Sign, the option is on, and a temperature was
            // parsed.
            if (!wp.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true) && temp < 100)
            {
                double QNH, Hvzl, regt = 18400;
                Hvzl = wp.H;
                //------ Расчетное Раэр
                metar = metar + "Расчетное Раэр (по Наэр=" + wp.H + "м): ";
                if (m.group(1).contains("Q"))
                {
                    // The reported pressure is corrected to the aerodrome height wp.H with the
                    // barometric relation and a height scale of 18400 m, adjusted for temperature
                    // by 1+0.00366*t.
                    QNH = beraja - (Hvzl/regt)/(1+0.00366*temp)/Math.log10(beraja/(beraja-1));
                    metar = metar + F.Round(QNH, 10) + "гПа, ";
                    metar = metar + F.Round((F.toP(QNH, "гПа", "мм.рт.ст.")), 10) + "мм.рт.ст, ";
                    metar = metar + F.Round((F.toP(QNH, "гПа", "inHg")), 100) + "inHg";
                }
                if (m.group(1).contains("A"))
                {
                    // The inHg value is first converted to hPa so that both branches use the same
                    // formula.
                    beraja = F.toP(beraja, "inHg", "гПа");
                    QNH = beraja - (Hvzl/regt)/(1+0.00366*temp)/Math.log10(beraja/(beraja-1));
                    metar = metar + F.Round(QNH, 10) + "гПа, ";
                    metar = metar + F.Round((F.toP(QNH, "гПа", "мм.рт.ст.")), 10) + "мм.рт.ст, ";
                    metar = metar + F.Round(( F.toP(QNH, "гПа", "inHg")), 100) + "inHg";
                }
                metar += ".\n";
            }
        }

        // Болтанка
        m = Pattern.compile(" 5(\\d)(\\d{3})(\\d) ").matcher(results);
        if (m.find())
        {
            oblac = "Болтанка: ";
            // A digit 0 replaces the prefix text, while the other digits append to it. Only one
            // intensity digit exists, so only one branch fires.
            oblac = m.group(1).contains("0") ?
                    "Болтанка: " + "Отсутствует." : oblac;
            oblac = m.group(1).contains("1") ?
                    oblac + "Слабая" : oblac;
            oblac = m.group(1).contains("2") ?
                    oblac + "Умеренная при ясном небе, редкая" : oblac;
            oblac = m.group(1).contains("3") ?
                    oblac + "Умеренная при ясном небе, частая" : oblac;
            oblac = m.group(1).contains("4") ?
                    oblac + "Умеренная в облаках, редкая" : oblac;
            oblac = m.group(1).contains("5") ?
                    oblac + "Умеренная в облаках, частая" : oblac;
            oblac = m.group(1).contains("6") ?
                    oblac + "Сильная при ясном небе, редкая" : oblac;
            oblac = m.group(1).contains("7") ?
                    oblac + "Сильная при ясном небе, частая" : oblac;
            oblac = m.group(1).contains("8") ?
                    oblac + "Сильная в облаках, редкая" : oblac;
            oblac = m.group(1).contains("9") ?
                    oblac + "Сильная в облаках, частая" : oblac;

            oblac = m.group(2).contains("000") ? oblac :
                    oblac + ", от " + (Integer.parseInt(m.group(2)) * 30) + "м";
            oblac = m.group(3).contains("0") ?
                    oblac + ", до верхней границы облаков" :
                    oblac + ", в слое " + (Integer.parseInt(m.group(3)) * 300) + "м";

            metar = metar + oblac + ".\n";
        }

        // Обледенение
        m = Pattern.compile(" 6(\\d)(\\d{3})(\\d) ").matcher(results);
        if (m.find()) {
            oblac = "Обледенение: ";
            oblac = m.group(1).contains("0") ?
                    "Обледенение: " + "Отсутствует." : oblac;
            oblac = m.group(1).contains("1") ?
                    oblac + "Слабое" : oblac;
            oblac = m.group(1).contains("2") ?
                    oblac + "Слабое в облаках" : oblac;
            oblac = m.group(1).contains("3") ?
                    oblac + "Слабое в осадках" : oblac;
            oblac = m.group(1).contains("4") ?
                    oblac + "Умеренное" : oblac;
            oblac = m.group(1).contains("5") ?
                    oblac + "Умеренное  в облаках" : oblac;
            oblac = m.group(1).contains("6") ?
                    oblac + "Умеренное в осадках" : oblac;
            oblac = m.group(1).contains("7") ?
                    oblac + "Сильное" : oblac;
            oblac = m.group(1).contains("8") ?
                    oblac + "Сильное в облаках" : oblac;
            oblac = m.group(1).contains("9") ?
                    oblac + "Сильное в осадках" : oblac;

            oblac = m.group(2).contains("000") ? oblac :
                    oblac + ", от " + (Integer.parseInt(m.group(2)) * 30) + "м";
            oblac = m.group(3).contains("0") ?
                    oblac + ", до верхней границы облаков" :
                    oblac + ", в слое " + (Integer.parseInt(m.group(3)) * 300) + "м";

            metar = metar + oblac + ".\n";
        }

        // Прогноз Минимум и максимум температуры
        String prog = "";
        start = 1;
        // Forecast max or min temperature: TX or TN, an optional minus sign M, then the value, an
        // optional day and the hour Z.
        m = Pattern.compile(" T([XN])(M?)(\\d{2})/(\\d{2}?)(\\d{2})Z ").matcher(results);
        while (m.find(start - 1))
        {
            if (m.group(1).contains("X")) prog = prog + "Max";
            if (m.group(1).contains("N")) prog = prog + "Min";

            int progTemp = Integer.parseInt(m.group(3));
            progTemp = m.group(2).contains("M") ? progTemp * -1 : progTemp;
            prog = prog + " температура " + (progTemp > 0 ? "+" : "") + progTemp + "°C ожидается " +
                    (m.group(4).length() > 0 ? m.group(4) + "-го числа, " : "") + "в ";
            int czs = Integer.parseInt(m.group(5));
            // Whole hours are used here, so a fractional zone offset is truncated, and daylight
            // saving time is ignored.
            czs += (int) TimeZone.getDefault().getRawOffset() / 3600000;
            // A single correction is enough because the hour is at most 99 and the offset is
            // within ±14 hours. Two-digit hours above 23 still pass through only partly corrected.
            czs = czs > 23 ? czs - 24 : czs;
            czs = czs < 0  ? czs + 24 : czs;
            prog = prog + m.group(5) + ":00" + codVr[0] + ", " +
                    (czs < 10 ? "0" : "") + czs + ":00" + codVr[1] + ".\n";

            start = m.end();
        }
        metar = metar + prog;

        prog = "";
        // A single forecast temperature without X or N. Only the first one is used.
        m = Pattern.compile(" T(M?)(\\d{2})/(\\d{2})(\\d{2})Z ").matcher(results);
        if (m.find())
        {
            int minmax = Integer.parseInt(m.group(2));
            minmax = m.group(1).contains("M") ? minmax * -1 : minmax;
            prog = "Температура " + (minmax > 0 ? "+" : "") + minmax + "°C ожидается " +
                    (m.group(3).length() > 0 ? m.group(3) + "-го числа, " : ""	) + "в ";
            int czs = Integer.parseInt(m.group(4));
            czs += (int) TimeZone.getDefault().getRawOffset()/3600000;
            czs = czs > 23 ? czs - 24 : czs;
            czs = czs < 0  ? czs + 24 : czs;
            prog = prog + m.group(4) + ":00" + codVr[0] + ", " +
                    (czs < 10 ? "0" : "") + czs + ":00" + codVr[1] + ".\n";

            metar = metar + prog;
        }

        return metar;
    }
}
