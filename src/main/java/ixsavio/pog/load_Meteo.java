package ixsavio.pog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.gps.WP;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;
import java.util.TimeZone;
import ixsavio.base.F;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Background loader that downloads a weather page and always returns "" to the caller; the
 * extracted text goes to frag_Dialog_Load_Meteo through endLoad, and a copy is saved under
 * Weather/ when something was found.
 */
public class load_Meteo extends AsyncTaskLoader<String>{

    private Bundle bun;
    private WP wp;

public load_Meteo(Context context, Bundle b, WP wp) {
	super(context);

    // The bundle is copied, so later changes to the caller's bundle do not affect this load.
    bun = new Bundle(b);
    this.wp = wp;
}

	@Override
	public String loadInBackground() {

	    // The trailing space makes a match require the whole name followed by a space, so a name
	    // is not found inside a longer word.
	    String name = bun.getString("name","default") + " ";
		
	    StringBuilder s = new StringBuilder(); 
		try {
	      URL url = new URL(bun.getString("url",""));
	      HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	      BufferedReader reader = null;
	      // The page is decoded as windows-1251.
	      reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"windows-1251"));
	      String buf;
	      // Lines are collected from a matching line up to the next end marker
	      boolean add = false;
	      while ((buf = reader.readLine())!= null) {
			  // An id below 4 collects from the line holding the name, id 4 from a table row or
			  // the title, and a higher id from a PRE tag.
			  if(bun.getInt("id") < 4 && buf.contains(name)) add = true;
			  if(bun.getInt("id") == 4 && (buf.contains("<tr height=\"30\">") || buf.contains("<title>"))) add = true;
			  if(bun.getInt("id") > 4 && buf.contains("<PRE>")) add = true;
				  if(add) {s.append(buf); s.append("\n");}
				// This check runs after the append, so the line holding the end marker is still
				// kept.
				if(buf.contains("</PRE>") || buf.contains("<br/>") || buf.contains("<hr") || buf.contains("</tr>") || buf.contains("</title>")) add = false;
			}
	      urlConnection.disconnect();
	      reader.close();

		String gotFile = "";
		String name_ = name.trim();
        String temp, temp_;
	    Pattern p;
	    Matcher m;
	    String t = s.toString();
		switch (bun.getInt("id",-1)) {
		
		case 0: //METAR
	 		// The lazy match stops at the first '<', so only the text before the next tag is
	 		// taken.
	 		p = Pattern.compile("("+name_+" .+?)<",Pattern.DOTALL);
 			m = p.matcher(t);
			if(m.find()) {
			gotFile = "METAR " + m.group(1).trim() + "\n\n";
			temp = m.group(1).replaceAll("\n ", " ").trim();
			p = Pattern.compile(" [QA]\\d{4}");
	 		m = p.matcher(temp);
			if(m.find()) {
				// The slice ends after the pressure group; the tail starts one character earlier
				// so that it begins with the space before the group.
				temp_ = temp.substring(0,m.end());
				gotFile += begMETAR(temp_) + endMETAR(temp.substring(m.end()-1) + " ");
 			} else {
 		    	gotFile += begMETAR(temp);				
			}
		      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/METAR-" + name_ + ".txt", gotFile);
				endLoad(gotFile);
	 		  return "";
			}
			endLoad(gotFile);
	 		  return "";

		case 1: //TAF
	 		p = Pattern.compile("TAF ("+name_+" .+?)</",Pattern.DOTALL);
 			m = p.matcher(t);
			if(m.find()) {
			// Each break followed by two non-breaking spaces becomes a newline indented by five
			// spaces, which keeps TAF change groups on separate lines.
			temp = m.group(1).replaceAll("<br/>&nbsp;&nbsp;", "\n     ");
			gotFile = "TAF " + temp.trim() + "\n\n";					
			// PROB groups are joined back onto the previous line before decoding.
			gotFile += TAF(temp.replaceAll("\n {5}PROB", " PROB").trim() + " ");
			  
		      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/TAF-" + name_ + ".txt", gotFile);
				endLoad(gotFile);
		      return "";
			}
			endLoad(gotFile);
	 		  return "";

		case 2: //METAR + TAF
			String taf, metar;
			gotFile = "";
			taf = "";
			metar = "";	 		
			p = Pattern.compile("("+ name_ + " .+?)<", Pattern.DOTALL);
 			m = p.matcher(t);
			if(m.find()) {
 		    	metar = m.group(1).replaceAll("\n ", " ");
			}
			p = Pattern.compile("TAF ("+name_+" .+?)</",Pattern.DOTALL);
 			m = p.matcher(t);
			if(m.find()) {
				taf = m.group(1).replaceAll("<br/>&nbsp;&nbsp;", "\n     ");							
			}
			if(metar.length() > 0) {
				gotFile = "METAR " + metar.trim() + "\n\n";
				temp = metar.replaceAll("\n", " ").trim();
				p = Pattern.compile(" [QA]\\d{4}");
		 		m = p.matcher(temp);
				if(m.find()) {
					temp_ = temp.substring(0,m.end());
					gotFile += begMETAR(temp_) + endMETAR(temp.substring(m.end()-1) + " ");
	 			} else {
	 		    	gotFile += begMETAR(temp);				
				}
 			}
			if(taf.length() > 0) {
				gotFile += "\nTAF " + taf.trim() + "\n\n";					
				gotFile += TAF(taf.replaceAll("\n {5}PROB", " PROB").trim() + " ");
			}
			// An empty gotFile is still written when neither report is found.
			gotFile = gotFile.trim();
		      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/MT-" + name_ + ".txt", gotFile);
				endLoad(gotFile);
	 		  return "";
	 		  
		case 3: //M-36
			p = Pattern.compile("("+name_+" .+?)<",Pattern.DOTALL);
 			m = p.matcher(t);
 			StringBuilder m36 = new StringBuilder();
			while(m.find()) {
 				m36.append(m.group(1).replaceAll("\n ", " "));
 				m36.append("\n\n");
 			}
			// No file is written when nothing matched, but endLoad still receives the empty text.
			if(m36.toString().trim().length() > 0) {
		      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/M36-" + name_ + ".txt", m36.toString().trim());
			}
			endLoad(m36.toString().trim());
	 		return "";
	 		
		case 4: //GFS
	      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/GFS-" + name_ + ".txt", t);
			endLoad(t);
	 		return "";
		case 5: //at
			p = Pattern.compile("PRE>(.+?)</PRE>",Pattern.DOTALL);
 			m = p.matcher(t);
 			if(m.find()) {
			      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/AT48-" + name_ + ".txt", m.group(1));
					endLoad(m.group(1));
	 		} else endLoad("");			
	 		return "";
		case 6: //NOTAM
			p = Pattern.compile("PRE>(.+?)</PRE>",Pattern.DOTALL);
 			m = p.matcher(t);
 			StringBuilder NOTAM = new StringBuilder();
			while(m.find()) {
 				NOTAM.append(m.group(1)); 
 				NOTAM.append("\n\n");
 			}
			if(NOTAM.toString().trim().length() > 0) {
		      Files.writeFile(IxsaVio.pathIxsaVio+"Weather/NOTAM-" + name_ + ".txt", NOTAM.toString().trim());
			}
			endLoad(NOTAM.toString().trim());
	 		return "";
	 		  
		}
		return "";
		} catch (IOException e) {
			// Any read failure reports the literal text "Error" to the dialog.
			endLoad("Error");
			return "";			
	   	} 		
		}
private void endLoad(String s) {
	 		// Results are dropped when no dialog handler is registered.
	 		if(frag_Dialog_Load_Meteo.handler != null) {
   		 		Message msg = new Message();
    	 		Bundle b = new Bundle();
	    		b.putBoolean("end", true);
				b.putString("end_data", s);
	    		msg.setData(b);
	    		frag_Dialog_Load_Meteo.handler.sendMessage(msg);
	    		}			
  }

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
                    double Es = 17.269 * (double) tocka / (tocka + 237.3);
                    Es = Math.exp(Es) / Math.exp(17.269 * temp / (temp + 237.3)) * 100;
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
            double pressure = Double.parseDouble(m.group(2));
            if (m.group(1).contains("Q"))
            {
                oblac = "Давление QNH (Pприв к УМ): " + Math.round(pressure) + "гПа, ";
                oblac = oblac + F.Round((F.toP(pressure, "гПа", "мм.рт.ст.")), 10) + "мм.рт.ст, ";
                oblac = oblac + F.Round((F.toP(pressure, "гПа", "inHg")), 100) + "inHg";
            }
            if (m.group(1).contains("A"))
            {
                pressure = pressure/100;
                double mmRT;
                oblac = "Давление устанавливаемое в высотомер: ";
                oblac = oblac + F.Round(pressure, 100) + "inHg, ";
                mmRT = F.toP(pressure, "inHg", "мм.рт.ст.");
                oblac = oblac + F.Round(mmRT, 10) + "мм.рт.ст, ";
                mmRT = F.toP(pressure, "inHg", "гПа");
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
                    QNH = pressure - (Hvzl/regt)/(1+0.00366*temp)/Math.log10(pressure/(pressure-1));
                    metar = metar + F.Round(QNH, 10) + "гПа, ";
                    metar = metar + F.Round((F.toP(QNH, "гПа", "мм.рт.ст.")), 10) + "мм.рт.ст, ";
                    metar = metar + F.Round((F.toP(QNH, "гПа", "inHg")), 100) + "inHg";
                }
                if (m.group(1).contains("A"))
                {
                    // The inHg value is first converted to hPa so that both branches use the same
                    // formula.
                    pressure = F.toP(pressure, "inHg", "гПа");
                    QNH = pressure - (Hvzl/regt)/(1+0.00366*temp)/Math.log10(pressure/(pressure-1));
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
            czs += TimeZone.getDefault().getRawOffset() / 3600000;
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
            czs += TimeZone.getDefault().getRawOffset()/3600000;
            czs = czs > 23 ? czs - 24 : czs;
            czs = czs < 0  ? czs + 24 : czs;
            prog = prog + m.group(4) + ":00" + codVr[0] + ", " +
                    (czs < 10 ? "0" : "") + czs + ":00" + codVr[1] + ".\n";

            metar = metar + prog;
        }

        return metar;
    }

	/**
	 * Decodes the trend groups, runway state and remarks of a METAR
	 *
	 * @param source
	 *            Whole METAR text
	 * @return decoded text
	 */

	private String endMETAR(String source) {

		// Begin of trend groups & begin of remarks in METAR string
		int begin = -1, end = -1;

		String Result = "";

		// Only NOSIG has a leading space and only INTER a trailing one, so TEMPO and BECMG also
		// match inside longer tokens; the first hit marks where the trend part starts.
		Pattern pattern = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER ");
		Matcher matcher = pattern.matcher(source);
		if (matcher.find()) {
			begin = matcher.start();
		}
		// Remarks start at " RMK "; without it the whole text counts as main part plus trends.
		end = source.indexOf(" RMK ");
		if (end < 0)
			end = source.length();
		// With no trend group the trend part is empty (begin == end) and the trend loop below
		// never runs.
		if (begin < 0)
			begin = end;

		// Padding with spaces lets every group pattern demand a space on both sides, including the
		// first and last token.
		String mainPart = " " + source.substring(0, begin) + " ";

		// Recent weather events
		String recentMetar = "";
		// from is kept one past the last match end so find(from - 1) resumes exactly at the
		// previous end; the first search starts at 0.
		int from = 1;
		pattern = Pattern.compile(" RE([+-]?[A-Z]{2,}) ");
		matcher = pattern.matcher(mainPart);
		String Begins = "Было в предыдущий час: ";
		// Each RE group gets its own search, so adjacent groups sharing one space are still found;
		// only the first gets the "Было в предыдущий час" prefix.
		while (matcher.find(from - 1)) {
			// weather() is given the code with two spaces on each side, the same padding it
			// expects for main-part tokens.
			recentMetar = weather("  " + matcher.group(1) + "  ");
			if (recentMetar.length() > 0) {
				Result += Begins + recentMetar + " ";
			}
			from = matcher.end();
			Begins = "";
		}
		// Only the last RE group decides the line break, so a trailing unknown code that decodes
		// to "" leaves the line unterminated.
		if (recentMetar.length() > 0) {
			Result += "\n";
		}
		// Wind shift " WS ALL RWY "
		pattern = Pattern
				.compile(" WS\\s?([ALPGTKOF]{0,4})\\s?R?W?Y?(\\d{0,2})([RL]{0,2}) ");
		matcher = pattern.matcher(mainPart);
		// Only the first WS group is reported. Later checks win: "RR" overrides "R" and "LL"
		// overrides "L", so the order of these ifs matters.
		if (matcher.find()) {
			String AllRWY = "";
			if (matcher.group(1).contains("ALL"))
				AllRWY = " на всех ВПП";
			if (matcher.group(1).contains("LDG"))
				AllRWY = " при посадке";
			if (matcher.group(1).contains("TKOF"))
				AllRWY = " на взлете";
			String side = "";
			if (matcher.group(3).contains("R"))
				side = " правая";
			if (matcher.group(3).contains("L"))
				side = " левая";
			if (matcher.group(3).contains("C"))
				side = " центральная";
			if (matcher.group(3).contains("RR"))
				side = " правее правой";
			if (matcher.group(3).contains("LL"))
				side = " левее левой";
			Result += "Сдвиг ветра"
					+ AllRWY
					+ ((matcher.group(2).length() > 0) ? " на ВПП"
							+ matcher.group(2) : matcher.group(2)) + side + ".\n";
		}
		if (source.contains("DENEB"))
			Result += "Проводятся работы по рассеиванию тумана.\n";
		String trends = "";

		// If begin were past end (a trend keyword found inside remarks) substring throws and
		// trends stays empty.
		try {
			trends = source.substring(begin, end);
		} catch (Exception ignored) {}
		int trendPos = 1;
		Matcher trendMatcher = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER")
				.matcher(trends);
		// Each pass decodes the text between this trend keyword and the next one as a separate
		// METAR fragment via begMETAR.
		while (trendMatcher.find(trendPos - 1)) {
			trendPos = trendMatcher.end();
			String Note = "";
			if (trendMatcher.group(0).contains("NOSIG"))
				Note = "В ближайшие 2 часа значительных изменений погоды не ожидается.";
			if (trendMatcher.group(0).contains("TEMPO"))
				Note = "Ожидается временами: ";
			if (trendMatcher.group(0).contains("BECMG"))
				Note = "Ожидается устойчиво: ";
			if (trendMatcher.group(0).contains("INTER"))
				Note = "Ожидается краткосрочно: ";

			// METARbeg first holds everything after the keyword, then is cut at the next keyword
			// and space-padded for the group patterns.
			String METARbeg = trends.substring(trendPos);
			Matcher matcherend = Pattern.compile(" NOSIG|TEMPO|BECMG|INTER")
					.matcher(METARbeg);
			int end1;
			if (matcherend.find())
				end1 = matcherend.start();
			else
				end1 = METARbeg.length();
			METARbeg = " " + METARbeg.substring(0, end1) + " ";
			// Часы действия TAF
			// TEMPO1817 BCFG
			// TEMPO 2107/2110
			pattern = Pattern.compile(" ([FMATL]{2})(\\d{2})(\\d{2}) ");
			matcher = pattern.matcher(METARbeg);
			if (matcher.find()) {
				if (matcher.group(1).contains("FM"))
					Note += "c ";
				if (matcher.group(1).contains("AT"))
					Note += "в ";
				if (matcher.group(1).contains("TL"))
					Note += "до ";
				int HourUTC = 0;
				// Local hour uses only the raw zone offset, whole hours, without daylight saving;
				// e.g. 22 UTC at +3 gives 25, wrapped to 01.
				HourUTC = Integer.parseInt(matcher.group(2))
						+ TimeZone.getDefault().getRawOffset() / 3600000;
				if (HourUTC > 23)
					HourUTC = HourUTC - 24;
				if (HourUTC < 0)
					HourUTC = 24 + HourUTC;
				Note += matcher.group(2) + ":" + matcher.group(3)
						+ "(UTC), " + ((HourUTC < 10) ? "0" : "") + HourUTC
						+ ":" + matcher.group(3) + "(местного):";
			}
			// Period form DDHH/DDHH keeps only the hours; e.g. 2107/2110 gives 07:00 to 10:00 UTC.
			pattern = Pattern.compile(" \\d{2}(\\d{2})/\\d{2}(\\d{2}) ");
			matcher = pattern.matcher(METARbeg);
			if (matcher.find()) {
				int HourUTC1 = 0, HourUTC2 = 0;
				HourUTC1 = Integer.parseInt(matcher.group(1))
						+ TimeZone.getDefault().getRawOffset() / 3600000;
				HourUTC2 = Integer.parseInt(matcher.group(2))
						+ TimeZone.getDefault().getRawOffset() / 3600000;
				if (HourUTC1 > 23)
					HourUTC1 = HourUTC1 - 24;
				if (HourUTC1 < 0)
					HourUTC1 = 24 + HourUTC1;
				if (HourUTC2 > 23)
					HourUTC2 = HourUTC2 - 24;
				if (HourUTC2 < 0)
					HourUTC2 = 24 + HourUTC2;
				Note += "c " + matcher.group(1) + ":00(UTC), "
						+ ((HourUTC1 < 10) ? "0" : "") + HourUTC1
						+ ":00(местного) по " + matcher.group(2) + ":00(UTC), "
						+ ((HourUTC2 < 10) ? "0" : "") + HourUTC2
						+ ":00(местного):";
			}
			Result += Note + "\n" + begMETAR(METARbeg);
		}

		// Сцепление на ВПП
		pattern = Pattern.compile(" SC(0\\.?\\d{1,2}) ");
		matcher = pattern.matcher(source);
		// notes tracks whether the remarks header was printed so it appears at most once.
		boolean notes = false;
		if (matcher.find()) {
			Result += "Примечания, дополнительная информация:\n";
			notes = true;
			Result += "Коэффициент сцепления на ВПП = "
					+ ((matcher.group(1).indexOf(".") > 0) ? matcher.group(1)
							: "0." + Integer.parseInt(matcher.group(1))) + "\n";
		}
		// Состояние ВПП
		// R05/CLO25NE 04/50/50
		pattern = Pattern
				.compile(" R?(\\d{2})([RCL]{0,2})/?([\\dCS/])([LN\\d/])([RDSOC\\d/]{2})([\\d/]{2}) ");
		matcher = pattern.matcher(source);
		// begin is reused as the scan position, with the same find(begin - 1) stepping as the RE
		// loop.
		begin = 1;
		while (matcher.find(begin - 1)) {
			// A depth field with exactly one "/" (e.g. "1/") is skipped; "//" and two-character
			// values are decoded.
			if (!(matcher.group(5).contains("/") && !(matcher.group(5)
					.contains("//")))) {
				if (!notes) {
					Result += "Примечания, дополнительная информация:\n";
					notes = true;
				}
				int fl = Integer.parseInt(matcher.group(1));
				String runway;
				// Runway numbers 50 and up name the right-hand runway of a parallel pair: 55 means
				// runway 05 right. 88 means all runways and 99 a repeated report.
				if (fl < 37)
					runway = "На ВПП" + (fl < 10 ? "0" : "") + fl
							+ (matcher.group(2).length() > 0 ? "" : " (левая?)");
				else
					runway = "На ВПП" + (fl - 50 < 10 ? "0" : "") + (fl - 50)
							+ (matcher.group(2).length() > 0 ? "" : " правая");
				if (fl == 88)
					runway = "На всех ВПП ";
				if (fl == 99)
					runway = "Информация по ВПП повторяется ";
				if (matcher.group(2).contains("R"))
					runway += " правая ";
				if (matcher.group(2).contains("L"))
					runway += " левая ";
				if (matcher.group(2).contains("C"))
					runway += " центральная ";
				if (matcher.group(2).contains("RR"))
					runway += " правее правой ";
				if (matcher.group(2).contains("LL"))
					runway += " левее левой ";
				String sostoyanie = "";
				if (matcher.group(3).contains("0"))
					sostoyanie = ", сухо, ";
				if (matcher.group(3).contains("1"))
					sostoyanie = ", влажно, ";
				if (matcher.group(3).contains("2"))
					sostoyanie = ", мокро (местами вода), ";
				if (matcher.group(3).contains("3"))
					sostoyanie = ", иней (изморозь), ";
				if (matcher.group(3).contains("4"))
					sostoyanie = ", сухой снег, ";
				if (matcher.group(3).contains("5"))
					sostoyanie = ", мокрый снег, ";
				if (matcher.group(3).contains("6"))
					sostoyanie = ", слякоть, ";
				if (matcher.group(3).contains("7"))
					sostoyanie = ", лед, ";
				if (matcher.group(3).contains("8"))
					sostoyanie = ", уплотненный (укатанный) снег, ";
				if (matcher.group(3).contains("9"))
					sostoyanie = ", замерзшая (неровная) поверхность, ";
				if (matcher.group(3).contains("/"))
					sostoyanie = ", условия покрытия не указаны, ";
				if (matcher.group(4).contains("1"))
					sostoyanie += "на 10% ВПП и менее, ";
				if (matcher.group(4).contains("2"))
					sostoyanie += "на 11%-25% ВПП, ";
				if (matcher.group(4).contains("3"))
					sostoyanie += "на 26%-50% ВПП, ";
				if (matcher.group(4).contains("9"))
					sostoyanie += "на 51%-100% ВПП,  ";
				// Missing extent is not reported for a dry runway because depth and extent mean
				// nothing there.
				if (matcher.group(4).contains("/")
						&& !sostoyanie.contains("сухо"))
					sostoyanie += "степень покрытия - нет данных, ";
				int toly = -1;
				String tolshina;
				// Any "C" in the group (CLRD, CLSD, CLO) means no numeric depth. Codes 92–98 are
				// 10–40 cm steps, 99 means clearing, and 1–90 are millimetres.
				if (!matcher.group(0).contains("C") && !matcher.group(5).contains("/")) {
					toly = Integer.parseInt(matcher.group(5));
					tolshina = "";
				} else
					tolshina = "толщина покрытия незначительна (не измерена), ";
				if (toly > 0)
					tolshina = "толщиной покрытия " + toly + "мм, ";
				if (toly == 0)
					tolshina = "толщиной покрытия менее 1мм, ";
				if (toly == 92)
					tolshina = "толщиной покрытия 10см, ";
				if (toly == 93)
					tolshina = "толщиной покрытия 15см, ";
				if (toly == 94)
					tolshina = "толщиной покрытия 20см, ";
				if (toly == 95)
					tolshina = "толщиной покрытия 25см, ";
				if (toly == 96)
					tolshina = "толщиной покрытия 30см, ";
				if (toly == 97)
					tolshina = "толщиной покрытия 35см, ";
				if (toly == 98)
					tolshina = "толщиной покрытия 40см, ";
				if (toly == 99)
					tolshina = "очистка";
				if (!sostoyanie.contains("сухо"))
					sostoyanie += tolshina;
				String soctentia;
				int kokcc = -1;
				// Friction 01–90 is printed as 0.NN, e.g. 45 gives 0.45; 91–95 are braking-action
				// classes that replace the number.
				if (!matcher.group(0).contains("CLO") && !matcher.group(6).contains("/")) {
					kokcc = Integer.parseInt(matcher.group(6));
					soctentia = "";
				} else
					soctentia = "к. сц не определен или ВПП не работает";
				if (kokcc > 0)
					soctentia = "к.сц. = 0." + kokcc + ".";
				if (kokcc == 91)
					soctentia = "эффективность торможения плохая (к.сц. = 0.25 и менее).";
				if (kokcc == 92)
					soctentia = "эффективность торможения плохая-средняя (к.сц. = 0.26-0.29).";
				if (kokcc == 93)
					soctentia = "эффективность торможения средняя (к.сц. = 0.30-0.35).";
				if (kokcc == 94)
					soctentia = "эффективность торможения средняя-хорошая (к.сц. = 0.36-0.39).";
				if (kokcc == 95)
					soctentia = "эффективность торможения хорошая (к.сц. = 0.40 и более).";
				String line = runway + sostoyanie + soctentia;
				// The rules below override each other in order: clearing, then CLRD, then closed,
				// then all closed, then snow closure.
				if (line.contains("очистка"))
					line = runway
							+ ", производится очистка или иные работы (ВПП не работает).";
				if (matcher.group(0).contains("CLRD"))
					line = runway + ", чисто, " + soctentia;
				if (matcher.group(0).contains("CLSD")
						|| matcher.group(0).contains("//////"))
					line = runway + ", закрыта (не работает)" + ".";
				if (line.contains("всех ВПП")
						&& (matcher.group(0).contains("CLSD") || matcher.group(
								0).contains("//////")))
					line = "Все ВПП закрыты (аэродром не работает)"
							+ ".";
				if (matcher.group(0).contains("SNOCLO"))
					line = runway + ", закрыта по снегу (не работает)"
							+ ".";
				if (line.contains("всех ВПП")
						&& matcher.group(0).contains("SNOCLO"))
					line = "Все ВПП закрыты по снегу (аэродром не работает)"
							+ ".";
				Result += line + "\n";
			}
			begin = matcher.end();
		}
		// Точная высота нижней границы облачности QBB042
		pattern = Pattern.compile(" QBB(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Точная высота нижней границы облачности: "
					+ matcher.group(1) + "м." + "\n";
		}
		// Давление QFE378/1319 QFE378/ QFE378
		pattern = Pattern.compile(" QFE(\\d{3})/?(\\d{0,4}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			String str = "Давление QFE (P порога ВПП): "
					+ matcher.group(1) + "мм рт.ст";
			Result += str
					+ (matcher.group(2).length() > 0 ? ", "
							+ Integer.parseInt(matcher.group(2)) + "гПа" : "")
					+ ".\n";
		}
		if (source.contains("OBST OBSC")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Искусственные препятствия в районе аэродрома закрыты облаками.\n";
		}
		if (source.contains("MAST OBSC")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Мачты (антенны) в районе аэродрома закрыты облаками.\n";
		}
		if (source.contains("MAST PT OBSC")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Мачты (антенны) в районе аэродрома частично закрыты облаками.\n";
		}
		if (source.contains("MT OBSC")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Горы в районе аэродрома закрыты облаками.\n";
		}
		if (source.contains("MT OP")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			Result += "Горы в районе аэродрома открыты.\n";
		}
		if (source.contains("MT OBST OBSC")) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
			}
			Result += "Горы и искусственные препятствия в районе аэродрома закрыты облаками.\n";
		}
		// SLP153 Давление приведенное к уровню моря
		double kk = 0;
		pattern = Pattern.compile(" SLP(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			kk = Double.parseDouble(matcher.group(1));
			double Pressure = kk / 10;
			Result += "Давление приведенное к уровню моря: "
					+ (Pressure + (kk >= 500 ? 900 : 1000))
					+ "гПа.\n";
		}
		// Максимальный ветер PK WND 320250/08
		pattern = Pattern
				.compile(" PK WND (\\d{3})(\\d{2,3})/(\\d{0,2})(\\d{2}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			String RealTime = "";
			if (matcher.group(3).length() > 0) {
				int HourUTC = 0;
				HourUTC = Integer.parseInt(matcher.group(3))
						+ TimeZone.getDefault().getRawOffset() / 3600000;
				if (HourUTC > 23)
					HourUTC = HourUTC - 24;
				if (HourUTC < 0)
					HourUTC = 24 + HourUTC;
				RealTime = matcher.group(3) + ":" + matcher.group(4)
						+ "(UTC), " + ((HourUTC < 10) ? "0" : "") + HourUTC
						+ ":" + matcher.group(4) + "(местного)";
			} else
				RealTime = matcher.group(4)
						+ "мин. текущего часа";
			Result += "Максимальное значение силы ветра наблюдалось в "
					+ RealTime + " " + matcher.group(1) + "° - "
					+ matcher.group(2) + "knots";
		}

		// Точная температура T01731094
		pattern = Pattern.compile(" T([01])(\\d{3})([01])(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			double Temp = 0;
			String Temperature = "";
			Temp = Double.parseDouble(matcher.group(2)) / 10;
			if (matcher.group(1).contains("1"))
				Temp = -Temp;
			Temperature = (Temp > 0 ? "+" : "")
					+ F.Round(Temp, 10)
					+ "°C, точка росы ";
			Temp = Double.parseDouble(matcher.group(4)) / 10;
			if (matcher.group(3).contains("1"))
				Temp = -Temp;
			Temperature += ((Temp > 0 ? "+" : "") + F
					.Round(Temp, 10));
			Result += "Точная температура (измеряется ежечасно): "
					+ Temperature + "°C.\n";
		}

		// Максимальная температура за последние 6 часов 10291
		pattern = Pattern.compile(" 1([01])(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			double Temp = Double.parseDouble(matcher.group(2)) / 10;
			if (matcher.group(1).contains("1"))
				Temp = -Temp;
			Result += "Максимальная температура за крайние 6 часов: "
					+ ((Temp > 0 ? "+" : "") + F.Round(Temp, 10))
					+ "°C.\n";
		}

		// Минимальная температура за последние 6 часов 20220
		pattern = Pattern.compile(" 2([01])(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			double Temp = Double.parseDouble(matcher.group(2)) / 10;
			if (matcher.group(1).contains("1"))
				Temp = -Temp;
			Result += "Минимальная температура за крайние 6 часов: "
					+ ((Temp > 0 ? "+" : "") + F.Round(Temp, 10))
					+ "°C.\n";
		}

		// Тенденция атмосферного давления за крайние три часа 54026
		pattern = Pattern.compile(" 5(\\d)(\\d{3}) ");
		matcher = pattern.matcher(source);
		if (matcher.find()) {
			if (!notes) {
				Result += "Примечания, дополнительная информация:\n";
				notes = true;
			}
			String ten = "Тенденция атмосферного давления: Р за крайние 3 часа в сумме ";
			if (matcher.group(1).contains("0"))
				ten = "Тенденция атмосферного давления: Р за крайние 3 часа в сумме "
						+
						"увеличилось или не изменилось (росло, затем убывало)";
			if (matcher.group(1).contains("1"))
				ten += "увеличилось (росло, затем рост замедлился или прекратился)";
			if (matcher.group(1).contains("2"))
				ten += "увеличилось (росло стабильно или неустойчиво)";
			if (matcher.group(1).contains("3"))
				ten += "увеличилось (убывало или было устойчиво, затем начало расти или росло и растет быстрее)";
			if (matcher.group(1).contains("4"))
				ten += "не изменилось";
			if (matcher.group(1).contains("5"))
				ten += "уменьшилось или не изменилось (убывало, затем росло)";
			if (matcher.group(1).contains("6"))
				ten += "уменьшилось (убывало, затем убывание замедлилось или прекратилось)";
			if (matcher.group(1).contains("7"))
				ten += "уменьшилось (убывало стабильно или неустойчиво)";
			if (matcher.group(1).contains("8"))
				ten += "уменьшилось (убывало стабильно или росло, затем начало убывать или убывало и убывает быстрее)";
			Result += ten
					+ " на "
					+ F.Round(
							Double.parseDouble(matcher.group(2)) / 10, 10)
					+ "гПа.\n";
		}

		// Colour state codes are matched only as whole space-bounded tokens; several may be
		// printed.
		if (source.contains(" RED ")) {
			Result += "Код - красный: Ннго = 200ft и/или видимость менее 800м.\n";
		}
		if (source.contains(" AMB ")) {
			Result += "Код - оранжевый: Ннго = 200ft-300ft и/или видимость 800м-1600м.\n";
		}
		if (source.contains(" YLO ")) {
			Result += "Код - желтый: Ннго = 300ft-700ft и/или видимость менее 1.6км-3.7км.\n";
		}
		if (source.contains(" YLO2 ")) {
			Result += "Код - желтый-2: Ннго = 300ft-500ft и/или видимость 1.6км-2.5км.\n";
		}
		if (source.contains(" YLO1 ")) {
			Result += "Код - желтый-1: Ннго = 500ft-700ft и/или видимость менее 2.5км-3.7км.\n";
		}
		if (source.contains(" GRN ")) {
			Result += "Код - зеленый: Ннго = 700ft-1500ft и/или видимость 3.7км-5км.\n";
		}
		if (source.contains(" WHI ")) {
			Result += "Код - белый: Ннго = 1500ft-2500ft и/или видимость 5км-8км.\n";
		}
		if (source.contains(" BLU ")) {
			Result += "Код - синий: Ннго = 2500ft и выше и/или видимость 8км и более.\n";
		}

		// Sunrise & Sunset
		if (!wp.Sign.isEmpty()
				&& IxsaVio.Options.getBoolean("rasMETAR", true)) {
			if (!notes)
				Result += "Примечания, дополнительная информация:\n";

			// Any failure in the sun calculations or in parsing wp.Freq as a time offset adds a
			// single error line and leaves the rest of the text intact.
			try {
				Result += "Восход ("
						+ (new SimpleDateFormat("dd.MM.yy", Locale.getDefault()))
								.format(Calendar.getInstance().getTime())
						+ ") - "
						+ F.Voshod(wp.GP,
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
								Calendar.getInstance().get(Calendar.MONTH) + 1,
								Calendar.getInstance().get(Calendar.YEAR), 0.0).split(
										",")[0] + "(UTC), "
						+ F.Voshod(wp.GP,
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
								Calendar.getInstance()
										.get(Calendar.MONTH) + 1,
								Calendar.getInstance().get(Calendar.YEAR),
								TimeZone.getDefault().getRawOffset() / 3600000.0)
								.split(",")[0] + "(местное)" + ((wp.Freq.length() > 0) ? (", " + 
										F.Voshod(wp.GP,
										Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
										Calendar.getInstance().get(Calendar.MONTH) + 1,
										Calendar.getInstance().get(Calendar.YEAR),
										F.parseTime(wp.Freq)).split(",")[0]
										+ "(аэродром)") : "")
								+ ".\nЗаход ("
						+ (new SimpleDateFormat("dd.MM.yy", Locale.getDefault()))
								.format(Calendar.getInstance().getTime())
						+ ") - "
						+ F.Zahod(wp.GP,
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
								Calendar.getInstance().get(Calendar.MONTH) + 1,
								Calendar.getInstance().get(Calendar.YEAR), 0.0).split(
										",")[0]
						+ "(UTC), "
						+ F.Zahod(wp.GP,
								(double) Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
								(double) (Calendar.getInstance().get(Calendar.MONTH) + 1),
								(double) Calendar.getInstance().get(Calendar.YEAR),
								TimeZone.getDefault().getRawOffset() / 3600000.0)
								.split(",")[0] + "(местное)" + ((wp.Freq.length() > 0) ? (", " + 
										F.Zahod(wp.GP,
										Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
										Calendar.getInstance().get(Calendar.MONTH) + 1,
										Calendar.getInstance().get(Calendar.YEAR),
										F.parseTime(wp.Freq)).split(",")[0] 
										+ "(аэродром)") : "") + ".\n";
			} catch (Exception e) {
				Result += "Расчет восхода/захода Солнца"
						+ " - ошибка!";
			}
			}
		
		// Returns "" when nothing is recognised; lines are joined with "\n".
		return Result;
	}

    //расшифровка погодных явлений
    private String weather(String weatheraw) {
        // Each check below is independent rather than an else-if chain, so every matching code
        // adds its own phrase. The result is the concatenation of all matches, possibly several
        // phrases for one report.
        String weather = "";
        // Every pattern is wrapped in single spaces, so only a whole space-delimited token
        // matches. A code at the very start or end of weatheraw is missed unless the caller pads
        // the string with spaces. Fragments inside longer groups, such as RA inside TSRA, are also
        // not matched.
        if (weatheraw.contains(" NSW ")) {
            weather = weather + "Ожидается прекращение ОЯП. "; // если в поле Weather есть слово NSW, которое сигнализирует о окончании явлений
        }
        // Phrases are appended with a trailing ". ", so a non-empty result always ends with a
        // space. Callers that display or join it get that trailing space.
        if (weatheraw.contains(" FLASHES ")) {
            weather = weather + "Зарница. "; // если в поле Weather есть слово FLASHES, которое сигнализирует о зарнице
        }
        if (weatheraw.contains(" UP ")) {
            weather = weather + "Осадки, тип не определен. "; // если в поле Weather есть слово UP, неясно, какие осадки
        }
        // The leading space in " -UP " means a plain " UP " check never fires on "-UP", and vice
        // versa. Light, plain and heavy forms are therefore mutually exclusive per token, because
        // the sign is part of the token.
        if (weatheraw.contains(" -UP ")) {
            weather = weather + "Слабые осадки, тип не определен. "; // если в поле Weather есть слово -UP, слабые осадки
        }
        if (weatheraw.contains(" +UP ")) {
            weather = weather + "Сильные осадки, тип не определен. "; // если в поле Weather есть слово +UP, сильные осадки
        }
        // TSUP is a separate whole token, so it does not also trigger the UP check above. A report
        // with both tokens gets both phrases.
        if (weatheraw.contains(" TSUP ")) {
            weather = weather + "Гроза, тип осадков не определен. "; // если в поле Weather есть слово TSUP, гроза
        }
        if (weatheraw.contains(" -TSUP ")) {
            weather = weather + "Слабая гроза, тип осадков не определен. ";// если в поле Weather есть слово -TSUP, слабая гроза
        }
        if (weatheraw.contains(" +TSUP ")) {
            weather = weather + "Сильная гроза тип осадков не определен. ";// если в поле Weather есть слово +TSUP, сильная гроза
        }
        if (weatheraw.contains(" SHUP ")) {
            weather = weather + "Ливень, тип осадков не определен. "; // если в поле Weather есть слово SHUP, ливень
        }
        if (weatheraw.contains(" -SHUP ")) {
            weather = weather + "Слабый ливень, тип осадков не определен. "; // если в поле Weather есть слово -SHUP, слабый ливень
        }
        if (weatheraw.contains(" +SHUP ")) {
            weather = weather + "Сильный ливень, тип осадков не определен. "; // если в поле Weather есть слово +SHUP, сильный ливень
        }
        if (weatheraw.contains(" FZUP ")) {
            weather = weather + "Переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово FZUP, переохлажденные осадки
        }
        if (weatheraw.contains(" -FZUP ")) {
            weather = weather + "Слабые переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово -FZUP, слабые переохлажденные осадки
        }
        if (weatheraw.contains(" +FZUP ")) {
            weather = weather + "Сильные переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово +FZUP, сильные переохлажденные осадки
        }


        // Precipitation and obscuration checks follow the unknown-precipitation block. Adding a
        // new code anywhere only affects where its phrase lands in the output.
        if (weatheraw.contains(" PY ")) {
            weather = weather + "Водяная пыль. "; //если в поле Weather есть слово PY, водяная пыль
        }
        if (weatheraw.contains(" -PY ")) {
            weather = weather + "Слабая водяная пыль. "; //если в поле Weather есть слово -PY, слабая водяная пыль
        }
        if (weatheraw.contains(" +PY ")) {
            weather = weather + "Сильная водяная пыль. "; //если в поле Weather есть слово +PY, сильная водяная пыль
        }
        if (weatheraw.contains(" DZ ")) {
            weather = weather + "Морось. "; //если в поле Weather есть слово DZ, морось
        }
        if (weatheraw.contains(" -DZ ")) {
            weather = weather + "Слабая морось. "; //если в поле Weather есть слово -DZ, слабая морось
        }
        if (weatheraw.contains(" +DZ ")) {
            weather = weather + "Сильная морось. "; //если в поле Weather есть слово +DZ, сильная морось
        }
        if (weatheraw.contains(" RA ")) {
            weather = weather + "Дождь. "; //если в поле Weather есть слово RA, дождь
        }
        if (weatheraw.contains(" -RA ")) {
            weather = weather + "Слабый дождь. "; //если в поле Weather есть слово -RA, слабый дождь
        }
        if (weatheraw.contains(" +RA ")) {
            weather = weather + "Сильный дождь. "; //если в поле Weather есть слово +RA, сильный дождь
        }
        // Combined groups like RADZ are matched as a single token. They do not add the separate
        // "RA" or "DZ" phrases, because those need their own space-delimited token.
        if (weatheraw.contains(" RADZ ")) {
            weather = weather + "Дождь, морось. "; //если в поле Weather есть слово RADZ, дождь, морось
        }
        if (weatheraw.contains(" -RADZ ")) {
            weather = weather + "Слабый дождь, морось. "; //если в поле Weather есть слово -RADZ, слабый дождь, морось
        }

        if (weatheraw.contains(" +RADZ ")) {
            weather = weather + "Сильный дождь, морось. "; //если в поле Weather есть слово +RADZ, сильный дождь, морось
        }
        if (weatheraw.contains(" DZRA ")) {
            weather = weather + "Морось, дождь. "; //если в поле Weather есть слово DZRA, морось, дождь
        }
        if (weatheraw.contains(" -DZRA ")) {
            weather = weather + "Слабая морось, дождь. "; //если в поле Weather есть слово -DZRA, слабая морось, дождь
        }
        if (weatheraw.contains(" +DZRA ")) {
            weather = weather + "Сильная морось, дождь. "; //если в поле Weather есть слово +DZRA, сильная морось, дождь
        }
        if (weatheraw.contains(" SN ")) {
            weather = weather + "Снег. "; //если в поле Weather есть слово SN, снег
        }
        if (weatheraw.contains(" -SN ")) {
            weather = weather + "Слабый снег. "; //если в поле Weather есть слово -SN, слабый снег
        }
        if (weatheraw.contains(" +SN ")) {
            weather = weather + "Сильный снег. "; //если в поле Weather есть слово +SN, сильный снег
        }
        if (weatheraw.contains(" RASN ")) {
            weather = weather + "Дождь со снегом. "; //если в поле Weather есть слово RASN, дождь со снегом
        }
        if (weatheraw.contains(" -RASN ")) {
            weather = weather + "Слабый дождь со снегом. "; //если в поле Weather есть слово -RASN, слабый дождь со снегом
        }
        if (weatheraw.contains(" +RASN ")) {
            weather = weather + "Сильный дождь со снегом. "; //если в поле Weather есть слово +RASN, сильный дождь со снегом
        }
        if (weatheraw.contains(" RASG ")) {
            weather = weather + "Дождь со снежными зернами. "; //если в поле Weather есть слово RASG, дождь со снежными зернами
        }
        if (weatheraw.contains(" -RASG ")) {
            weather = weather + "Слабый дождь со снежными зернами. "; //если в поле Weather есть слово -RASG, слабый дождь со снежными зернами
        }
        if (weatheraw.contains(" +RASG ")) {
            weather = weather + "Сильный дождь со снежными зернами. "; //если в поле Weather есть слово +RASG, сильный дождь со снежными зернами
        }
        if (weatheraw.contains(" SNRA ")) {
            weather = weather + "Снег с дождем. "; //если в поле Weather есть слово SNRA, снег с дождем
        }
        if (weatheraw.contains(" -SNRA ")) {
            weather = weather + "Слабый снег с дождем. "; //если в поле Weather есть слово -SNRA, слабый снег с дождем
        }
        if (weatheraw.contains(" +SNRA ")) {
            weather = weather + "Сильный снег с дождем. "; //если в поле Weather есть слово +SNRA, сильный снег с дождем
        }
        if (weatheraw.contains(" SG ")) {
            weather = weather + "Снежные зерна. "; //если в поле Weather есть слово SG, снежные зерна
        }
        if (weatheraw.contains(" -SG ")) {
            weather = weather + "Небольшие снежные зерна. "; //если в поле Weather есть слово -SG, небольшие снежные зерна
        }
        if (weatheraw.contains(" +SG ")) {
            weather = weather + " Большие снежные зерна. "; //если в поле Weather есть слово +SG, большие снежные зерна
        }
        // PE and PL produce identical text. A report carrying both tokens yields the same phrase
        // twice.
        if (weatheraw.contains(" PE ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово PE, ледяной дождь
        }
        if (weatheraw.contains(" -PE ")) {
            weather = weather + "Слабый ледяной дождь. "; // если в поле Weather есть слово -PE, слабый ледяной дождь
        }
        if (weatheraw.contains(" +PE ")) {
            weather = weather + "Сильный ледяной дождь. "; //если в поле Weather есть слово +PE, сильный ледяной дождь
        }
        if (weatheraw.contains(" PL ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово PL, ледяной дождь
        }
        if (weatheraw.contains(" -PL ")) {
            weather = weather + "Слабый ледяной дождь. "; //если в поле Weather есть слово -PL, слабый ледяной дождь
        }
        if (weatheraw.contains(" +PL ")) {
            weather = weather + "Сильный ледяной дождь. "; // если в поле Weather есть слово +PL, сильный ледяной дождь
        }
        // RAPL reuses the same wording as PE and PL, so it is indistinguishable from them in the
        // output.
        if (weatheraw.contains(" RAPL ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово RAPL, ледяной дождь
        }
        if (weatheraw.contains(" -RAPL ")) {
            weather = weather + "Слабый ледяной дождь. "; //если в поле Weather есть слово -RAPL, слабый ледяной дождь
        }
        if (weatheraw.contains(" +RAPL ")) {
            weather = weather + "Сильный ледяной дождь. "; //если в поле Weather есть слово +RAPL, сильный ледяной дождь
        }
        // IC, GS, SA, SQ, FC and BCFG have no intensity variants here. A "-" or "+" prefixed form
        // of these codes produces nothing.
        if (weatheraw.contains(" IC ")) {
            weather = weather + "Ледяные иглы. "; //если в поле Weather есть слово IC, ледяные иглы
        }
        if (weatheraw.contains(" GR ")) {
            weather = weather + "Град. "; //если в поле Weather есть слово GR, град
        }
        if (weatheraw.contains(" -GR ")) {
            weather = weather + "Слабый град. "; //если в поле Weather есть слово -GR, слабый град
        }
        if (weatheraw.contains(" +GR ")) {
            weather = weather + "Сильный град. "; //если в поле Weather есть слово +GR, сильный град
        }
        if (weatheraw.contains(" GS ")) {
            weather = weather + "Ледяная/снежная крупа. "; //если в поле Weather есть слово GS, ледяная/снежная крупа
        }
        if (weatheraw.contains(" FG ")) {
            weather = weather + "Туман. "; //если в поле Weather есть слово FG, туман
        }
        if (weatheraw.contains(" -FG ")) {
            weather = weather + "Слабый туман. "; //если в поле Weather есть слово -FG, слабый туман
        }
        if (weatheraw.contains(" +FG ")) {
            weather = weather + "Сильный туман. "; //если в поле Weather есть слово +FG, сильный туман
        }
        if (weatheraw.contains(" MIFG ")) {
            weather = weather + "Приземный туман. "; //если в поле Weather есть слово MIFG, приземный туман
        }
        if (weatheraw.contains(" -MIFG ")) {
            weather = weather + "Слабый приземный туман. "; // если в поле Weather есть слово -MIFG, слабый приземный туман
        }
        if (weatheraw.contains(" +MIFG ")) {
            weather = weather + "Сильный приземный туман. "; // если в поле Weather есть слово +MIFG, сильный приземный туман
        }
        // VC-prefixed codes are separate tokens from their base code. "VCFG" adds only the
        // near-runway phrase, not the plain fog phrase.
        if (weatheraw.contains(" VCFG ")) {
            weather = weather + "Туман вблизи ВПП. "; //если в поле Weather есть слово VCFG, туман вблизи ВПП
        }
        if (weatheraw.contains(" -VCFG ")) {
            weather = weather + "Слабый туман вблизи ВПП. "; //если в поле Weather есть слово -VCFG, слабый туман вблизи ВПП
        }
        if (weatheraw.contains(" +VCFG ")) {
            weather = weather + "Сильный туман вблизи ВПП. "; //если в поле Weather есть слово +VCFG, сильный туман вблизи ВПП
        }
        if (weatheraw.contains(" PRFG ")) {
            weather = weather + "Просвечивающий туман. "; //если в поле Weather есть слово PRFG, просвечивающий туман
        }
        if (weatheraw.contains(" -PRFG ")) {
            weather = weather + "Слабый просвечивающий туман. "; //если в поле Weather есть слово -PRFG, слабый просвечивающий туман
        }
        if (weatheraw.contains(" BCFG ")) {
            weather = weather + "Гряды тумана. "; // если в поле Weather есть слово BCFG, гряды тумана
        }
        if (weatheraw.contains(" BR ")) {
            weather = weather + "Дымка. "; //если в поле Weather есть слово BR, дымка
        }
        if (weatheraw.contains(" -BR ")) {
            weather = weather + "Слабая дымка. "; //если в поле Weather есть слово -BR, слабая дымка
        }
        if (weatheraw.contains(" +BR ")) {
            weather = weather + "Сильная дымка. "; //если в поле Weather есть слово +BR, сильная дымка
        }
        if (weatheraw.contains(" SA ")) {
            weather = weather + "Песок. "; // если в поле Weather есть слово SA, песок
        }
        if (weatheraw.contains(" DU ")) {
            weather = weather + "Пыльная мгла. "; //если в поле Weather есть слово DU, пыльная мгла
        }
        if (weatheraw.contains(" -DU ")) {
            weather = weather + "Слабая пыльная мгла. ";//если в поле Weather есть слово -DU, слабая пыльная мгла
        }
        if (weatheraw.contains(" +DU ")) {
            weather = weather + "Сильная пыльная мгла. "; //если в поле Weather есть слово +DU, сильная пыльная мгла
        }
        // HZ, -HZ and +HZ carry their own checks. As elsewhere, only the exact signed token
        // matches.
        if (weatheraw.contains(" HZ ")) // мгла парообразная
        {
            weather = weather + "Мгла. "; //если в поле Weather есть слово HZ, мгла
        }
        if (weatheraw.contains(" -HZ ")) // мгла парообразная
        {
            weather = weather + "Слабая мгла. "; //если в поле Weather есть слово -HZ, слабая мгла
        }
        if (weatheraw.contains(" +HZ ")) // мгла парообразная
        {
            weather = weather + "Сильная мгла. "; //если в поле Weather есть слово +HZ, сильная мгла
        }
        if (weatheraw.contains(" FU ")) {
            weather = weather + "Дым. "; // если в поле Weather есть слово FU, дым
        }
        if (weatheraw.contains(" -FU ")) {
            weather = weather + "Слабый дым. "; // если в поле Weather есть слово -FU, слабый дым
        }
        if (weatheraw.contains(" +FU ")) {
            weather = weather + "Сильный дым. "; // если в поле Weather есть слово +FU, сильный дым
        }
        if (weatheraw.contains(" VA ")) {
            weather = weather + "Вулканический пепел. "; // если в поле Weather есть слово VA, вулканический пепел
        }
        if (weatheraw.contains(" VCVA ")) {
            weather = weather + "Вулканический пепел вблизи ВПП. "; // если в поле Weather есть слово VCVA, вулканический пепел вблизи ВПП
        }
        if (weatheraw.contains(" PO ")) {
            weather = weather + "Пыльный вихрь. ";  // если в поле Weather есть слово PO, пыльный вихрь
        }
        if (weatheraw.contains(" VCPO ")) {
            weather = weather + "Пыльный вихрь вблизи ВПП. "; // если в поле Weather есть слово VCPO, пыльный вихрь вблизи ВПП
        }
        if (weatheraw.contains(" SQ ")) {
            weather = weather + "Шквал. "; // если в поле Weather есть слово SQ, шквал
        }
        if (weatheraw.contains(" FC ")) {
            weather = weather + "Смерч. "; // если в поле Weather есть слово FC, смерч
        }
        if (weatheraw.contains(" VCFC ")) {
            weather = weather + "Смерч вблизи ВПП. "; //если в поле Weather есть слово VCFC, смерч вблизи ВПП
        }
        if (weatheraw.contains(" DS ")) {
            weather = weather + "Пыльная буря. "; // если в поле Weather есть слово DS, пыльная буря
        }
        if (weatheraw.contains(" -DS ")) {
            weather = weather + "Слабая пыльная буря. "; // если в поле Weather есть слово -DS, слабая пыльная буря
        }
        if (weatheraw.contains(" +DS ")) {
            weather = weather + "Сильная пыльная буря. "; // если в поле Weather есть слово +DS, сильная пыльная буря
        }
        if (weatheraw.contains(" VCDS ")) {
            weather = weather + "Пыльная буря вблизи ВПП. "; // если в поле Weather есть слово VCDS, пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" -VCDS ")) {
            weather = weather + "Слабая пыльная буря вблизи ВПП. "; // если в поле Weather есть слово -VCDS, слабая пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" +VCDS ")) {
            weather = weather + "Сильная пыльная буря вблизи ВПП. "; // если в поле Weather есть слово +VCDS, сильная пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" SS ")) {
            weather = weather + "Песчаная буря. "; // если в поле Weather есть слово SS, песчаная буря
        }
        if (weatheraw.contains(" -SS ")) {
            weather = weather + "Слабая песчаная буря. "; // если в поле Weather есть слово -SS, слабая песчаная буря
        }
        if (weatheraw.contains(" +SS ")) {
            weather = weather + "Сильная песчаная буря. "; // если в поле Weather есть слово +SS, сильная песчаная буря
        }
        if (weatheraw.contains(" VCSS ")) {
            weather = weather + "Песчаная буря вблизи ВПП. "; // если в поле Weather есть слово VCSS, песчаная буря вблизи ВПП
        }
        if (weatheraw.contains(" -VCSS ")) {
            weather = weather + "Слабая песчаная буря вблизи ВПП. "; // если в поле Weather есть слово -VCSS, слабая песчаная буря вблизи ВПП
        }
        if (weatheraw.contains(" +VCSS ")) {
            weather = weather + "Сильная песчаная буря вблизи ВПП. "; // если в поле Weather есть слово +VCSS, сильная песчаная буря вблизи ВПП
        }
        // TS alone only matches a bare " TS " token. Thunderstorm groups with precipitation, such
        // as TSRA, are handled by their own checks further down.
        if (weatheraw.contains(" TS ")) {
            weather = weather + "Гроза, гром, осадков вблизи ВПП нет. "; // если в поле Weather есть слово TS, гроза, гром (Осадков вблизи ВПП нет)
        }
        if (weatheraw.contains(" VCTS ")) {
            weather = weather + "Гроза вблизи ВПП. "; // если в поле Weather есть слово VCTS, гроза вблизи ВПП
        }
        // VCTSRA and TSRA are distinct tokens, so a report with "VCTSRA" does not also get the
        // plain "TSRA" phrase.
        if (weatheraw.contains(" VCTSRA ")) {
            weather = weather + "Гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово VCTSRA, гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCTSRA ")) {
            weather = weather + "Слабая гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово -VCTSRA, слабая гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCTSRA ")) {
            weather = weather + "Сильная гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово +VCTSRA, сильная гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" TSRA ")) {
            weather = weather + "Гроза с дождем. "; // если в поле Weather есть слово TSRA, гроза с дождем
        }
        if (weatheraw.contains(" -TSRA ")) {
            weather = weather + "Слабая гроза с дождем. "; // если в поле Weather есть слово -TSRA, слабая гроза с дождем
        }
        if (weatheraw.contains(" +TSRA ")) {
            weather = weather + "Сильная гроза с дождем. "; // если в поле Weather есть слово +TSRA, сильная гроза с дождем
        }
        if (weatheraw.contains(" TSGR ")) {
            weather = weather + "Гроза с градом. "; // если в поле Weather есть слово TSGR, гроза с градом
        }
        if (weatheraw.contains(" -TSGR ")) {
            weather = weather + "Слабая гроза с градом. "; // если в поле Weather есть слово -TSGR, слабая гроза с градом
        }
        if (weatheraw.contains(" +TSGR ")) {
            weather = weather + "Сильная гроза с градом. "; // если в поле Weather есть слово +TSGR, сильная гроза с градом
        }
        // TSRAGR and TSGRRA map to the same plain-intensity wording. Either ordering of the group
        // gives the same plain-intensity text.
        if (weatheraw.contains(" TSRAGR ")) {
            weather = weather + "Гроза с дождем и градом. ";// если в поле Weather есть слово TSRAGR, гроза с дождем и градом
        }
        if (weatheraw.contains(" -TSRAGR ")) {
            weather = weather + "Слабая гроза с дождем и градом. "; // если в поле Weather есть слово -TSRAGR, слабая гроза с дождем и градом
        }
        if (weatheraw.contains(" +TSRAGR ")) {
            weather = weather + "Сильная гроза с дождем и градом. "; // если в поле Weather есть слово +TSRAGR, сильная гроза с дождем и градом
        }
        // Both orderings of rain and hail are recognised as separate tokens. Only the exact letter
        // sequence present in the input matches.
        if (weatheraw.contains(" TSGRRA ")) {
            weather = weather + "Гроза с дождем и градом. "; // если в поле Weather есть слово TSGRRA, гроза с дождем и градом
        }
        if (weatheraw.contains(" -TSGRRA ")) {
            weather = weather + "Слабая гроза с градом. "; // если в поле Weather есть слово -TSGRRA, слабая гроза с градом
        }
        if (weatheraw.contains(" +TSGRRA ")) {
            weather = weather + "Сильная гроза с градом. "; // если в поле Weather есть слово +TSGRRA, сильная гроза с градом
        }
        if (weatheraw.contains(" TSSHRA ")) {
            weather = weather + "Гроза с ливнеым дождем. "; // если в поле Weather есть слово TSSHRA, гроза с ливневым дождем
        }
        if (weatheraw.contains(" -TSSHRA ")) {
            weather = weather + "Слабая гроза с ливнеым дождем. "; // если в поле Weather есть слово -TSSHRA, слабая гроза с ливневым дождем
        }
        if (weatheraw.contains(" +TSSHRA ")) {
            weather = weather + "Сильная гроза с ливнеым дождем. "; // если в поле Weather есть слово +TSSHRA, сильная гроза с ливневым дождем
        }
        if (weatheraw.contains(" TSSHRAGR ")) {
            weather = weather + "Гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово TSSHRAGR, гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" -TSSHRAGR ")) {
            weather = weather + "Слабая гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово -TSSHRAGR, слабая гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" +TSSHRAGR ")) {
            weather = weather + "Сильная гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово +TSSHRAGR, сильная гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" TSGS ")) {
            weather = weather + "Гроза с ледяной крупой. "; // если в поле Weather есть слово TSGS, гроза с ледяной крупой
        }
        if (weatheraw.contains(" -TSGS ")) {
            weather = weather + "Слабая гроза с ледяной крупой. "; // если в поле Weather есть слово -TSGS, слабая гроза с ледяной крупой
        }
        if (weatheraw.contains(" +TSGS ")) {
            weather = weather + "Сильная гроза с ледяной крупой. "; // если в поле Weather есть слово +TSGS, сильная гроза с ледяной крупой
        }
        if (weatheraw.contains(" TSRAGS ")) {
            weather = weather + "Гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово TSRAGS, гроза с ливневым дождем и ледяной крупой
        }
        if (weatheraw.contains(" -TSRAGS ")) {
            weather = weather + "Слабая гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово -TSRAGS, слабая гроза с ливневым дождем и ледяной крупой
        }
        if (weatheraw.contains(" +TSRAGS ")) {
            weather = weather + "Сильная гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово +TSRAGS, сильная гроза с ливневым дождем и ледяной крупой
        }
        // Letter order matters: TSRAGS and TSSHRAGS are different tokens with different checks.
        if (weatheraw.contains(" TSSHRAGS ")) {
            weather = weather + "Гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово TSSHRAGS, гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" -TSSHRAGS ")) {
            weather = weather + "Слабая гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово -TSSHRAGS, слабая гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" +TSSHRAGS ")) {
            weather = weather + "Сильная гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово +TSSHRAGS, сильная гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" TSSN ")) {
            weather = weather + "Гроза со снегом. "; // если в поле Weather есть слово TSSN, гроза со снегом
        }
        if (weatheraw.contains(" -TSSN ")) {
            weather = weather + "Слабая гроза со снегом. "; // если в поле Weather есть слово -TSSN, слабая гроза со снегом
        }
        if (weatheraw.contains(" +TSSN ")) {
            weather = weather + "Сильная гроза со снегом. "; // если в поле Weather есть слово +TSSN, сильная гроза со снегом
        }
        if (weatheraw.contains(" TSPE ")) {
            weather = weather + "Гроза с ледяным дождем. "; // если в поле Weather есть слово TSPE, гроза с ледяным дождем
        }
        if (weatheraw.contains(" -TSPE ")) {
            weather = weather + "Слабая гроза с ледяным дождем. "; // если в поле Weather есть слово -TSPE, слабая гроза с ледяным дождем
        }
        if (weatheraw.contains(" +TSPE ")) {
            weather = weather + "Сильная гроза с ледяным дождем. "; // если в поле Weather есть слово +TSPE, сильная гроза с ледяным дождем
        }
        if (weatheraw.contains(" TSPL ")) {
            weather = weather + "Гроза с ледяным дождем. "; // если в поле Weather есть слово TSPL, гроза с ледяным дождем
        }
        if (weatheraw.contains(" -TSPL ")) {
            weather = weather + "Слабая гроза с ледяным дождем. "; // если в поле Weather есть слово -TSPL, слабая гроза с ледяным дождем
        }
        if (weatheraw.contains(" +TSPL ")) {
            weather = weather + "Сильная гроза с ледяным дождем. "; // если в поле Weather есть слово +TSPL, сильная гроза с ледяным дождем
        }
        // SHRA, VCSHRA and VCTSSHRA are all distinct tokens. Each whole token maps to exactly one
        // of these checks, chosen by its full letter sequence.
        if (weatheraw.contains(" SHRA ")) {
            weather = weather + "Ливневой дождь. "; // если в поле Weather есть слово SHRA, ливневой дождь
        }
        if (weatheraw.contains(" -SHRA ")) {
            weather = weather + "Слабый ливневой дождь. "; // если в поле Weather есть слово -SHRA, слабый ливневой дождь
        }
        if (weatheraw.contains(" +SHRA ")) {
            weather = weather + "Сильный ливневой дождь. "; // если в поле Weather есть слово +SHRA, сильный ливневой дождь
        }
        if (weatheraw.contains(" VCSHRA ")) {
            weather = weather + "Ливневой дождь вблизи ВПП. "; // если в поле Weather есть слово VCSHRA, ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRA ")) {
            weather = weather + "Слабый ливневой дождь вблизи ВПП. "; //если в поле Weather есть слово -VCSHRA, слабый ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRA ")) {
            weather = weather + "Сильный ливневой дождь вблизи ВПП. "; //если в поле Weather есть слово +VCSHRA, сильный ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" VCTSSHRA ")) {
            weather = weather + "Гроза с ливневым дождем вблизи ВПП. "; // если в поле Weather есть слово VCTSSHRA, гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCTSSHRA ")) {
            weather = weather + "Слабая гроза с ливневым дождем вблизи ВПП. "; // если в поле Weather есть слово -VCTSSHRA, слабая гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCTSSHRA ")) {
            weather = weather + "Сильная гроза с ливневым дождем вблизи ВПП. "; //если в поле Weather есть слово +VCTSSHRA, сильная гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" SHSN ")) {
            weather = weather + "Ливневой снег. "; // если в поле Weather есть слово SHSN, ливневой снег
        }
        if (weatheraw.contains(" -SHSN ")) {
            weather = weather + "Слабый ливневой снег. "; //если в поле Weather есть слово -SHSN, слабый ливневой снег
        }
        if (weatheraw.contains(" +SHSN ")) {
            weather = weather + "Сильный ливневой снег. "; //если в поле Weather есть слово +SHSN, сильный ливневой снег
        }
        if (weatheraw.contains(" VCSHSN ")) {
            weather = weather + "Ливневой снег вблизи ВПП. "; //если в поле Weather есть слово VCSHSN, ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHSN ")) {
            weather = weather + "Слабый ливневой снег вблизи ВПП. "; //если в поле Weather есть слово -VCSHSN, слабый ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHSN ")) {
            weather = weather + "Сильный ливневой снег вблизи ВПП. "; //если в поле Weather есть слово +VCSHSN, сильный ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" SHPE ")) {
            weather = weather + "Ливневой ледяной дождь. "; // если в поле Weather есть слово SHPE, ливневой ледяной дождь
        }
        if (weatheraw.contains(" -SHPE ")) {
            weather = weather + "Слабый ливневой ледяной дождь. "; //если в поле Weather есть слово -SHPE, слабый ливневой ледяной дождь
        }
        if (weatheraw.contains(" +SHPE ")) {
            weather = weather + "Сильный ливневой ледяной дождь. "; //если в поле Weather есть слово +SHPE, сильный ливневой ледяной дождь
        }
        if (weatheraw.contains(" SHPL ")) {
            weather = weather + "Ливневой ледяной дождь. "; //если в поле Weather есть слово SHPL, ливневой ледяной дождь
        }
        if (weatheraw.contains(" -SHPL ")) {
            weather = weather + "Слабый ливневой ледяной дождь. "; //если в поле Weather есть слово -SHPL, слабый ливневой ледяной дождь
        }
        if (weatheraw.contains(" +SHPL ")) {
            weather = weather + "Сильный ливневой ледяной дождь. "; //если в поле Weather есть слово +SHPL, сильный ливневой ледяной дождь
        }
        if (weatheraw.contains(" VCSHPL ")) {
            weather = weather + "Ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово VCSHPL, ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHPL ")) {
            weather = weather + "Слабый ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово -VCSHPL, слабый ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHPL ")) {
            weather = weather + "Сильный ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово +VCSHPL, сильный ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" SHRASN ")) {
            weather = weather + "Ливневой дождь со снегом. "; //если в поле Weather есть слово SHRASN, ливневой дождь со снегом
        }
        if (weatheraw.contains(" -SHRASN ")) {
            weather = weather + "Слабый ливневой дождь со снегом. "; //если в поле Weather есть слово -SHRASN, слабый ливневой дождь со снегом
        }
        if (weatheraw.contains(" +SHRASN ")) {
            weather = weather + "Сильный ливневой дождь со снегом. "; //если в поле Weather есть слово +SHRASN, сильный ливневой дождь со снегом
        }
        if (weatheraw.contains(" SHRASG ")) {
            weather = weather + "Ливневой дождь со снежными зернами. "; //если в поле Weather есть слово SHRASG, ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" -SHRASG ")) {
            weather = weather + "Слабый ливневой дождь со снежными зернами. "; //если в поле Weather есть слово -SHRASG, слабый ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" +SHRASG ")) {
            weather = weather + "Сильный ливневойдождь со снежными зернами. "; //если в поле Weather есть слово +SHRASG, сильный ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" VCSHRASN ")) {
            weather = weather + "Ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово VCSHRASN, ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRASN ")) {
            weather = weather + "Слабый ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово -VCSHRASN, слабый ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRASN ")) {
            weather = weather + "Сильный ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово +VCSHRASN, сильный ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" VCSHRASG ")) {
            weather = weather + "Ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово VCSHRASG, ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRASG ")) {
            weather = weather + "Слабый ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово -VCSHRASG, слабый ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRASG ")) {
            weather = weather + "Сильный ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово +VCSHRASG, сильный ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" SHSNRA ")) {
            weather = weather + "Ливневой снег с дождем. "; //если в поле Weather есть слово SHSNRA, ливневой снег с дождем
        }
        if (weatheraw.contains(" -SHSNRA ")) {
            weather = weather + "Слабый ливневой снег с дождем. "; //если в поле Weather есть слово -SHSNRA, слабый ливневой снег с дождем
        }
        if (weatheraw.contains(" +SHSNRA ")) {
            weather = weather + "Сильный ливневой снег с дождем. "; //если в поле Weather есть слово +SHSNRA, сильный ливневой снег с дождем
        }
        if (weatheraw.contains(" VCSHSNRA ")) {
            weather = weather + "Ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово VCSHSNRA, ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHSNRA ")) {
            weather = weather + "Слабый ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово -VCSHSNRA, слабый ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHSNRA ")) {
            weather = weather + "Сильный ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово +VCSHSNRA, сильный ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" SHGR ")) {
            weather = weather + "Ливневой град. "; // если в поле Weather есть слово SHGR, ливневой град
        }
        if (weatheraw.contains(" -SHGR ")) {
            weather = weather + "Слабый ливневой град. "; //если в поле Weather есть слово -SHGR, слабый ливневой град
        }
        if (weatheraw.contains(" +SHGR ")) {
            weather = weather + "Сильный ливневой град. "; //если в поле Weather есть слово +SHGR, сильный ливневой град
        }
        if (weatheraw.contains(" SHRAGR ")) {
            weather = weather + "Ливневой дождь с градом. "; //если в поле Weather есть слово SHRAGR, ливневой дождь с градом
        }
        if (weatheraw.contains(" -SHRAGR ")) {
            weather = weather + "Слабый ливневой дождь с градом. "; //если в поле Weather есть слово -SHRAGR, слабый ливневой дождь с градом
        }
        if (weatheraw.contains(" +SHRAGR ")) {
            weather = weather + "Сильный ливневой дождь с градом. "; //если в поле Weather есть слово +SHRAGR, сильный ливневой дождь с градом
        }
        if (weatheraw.contains(" VCSHRAGR ")) {
            weather = weather + "Ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово VCSHRAGR, ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRAGR ")) {
            weather = weather + "Слабый ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово -VCSHRAGR, слабый ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRAGR ")) {
            weather = weather + "Сильный ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово +VCSHRAGR, сильный ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" SHGS ")) {
            weather = weather + "Ливневая ледяная крупа. "; //если в поле Weather есть слово SHGS, ливневая ледяная крупа
        }
        if (weatheraw.contains(" -SHGS ")) {
            weather = weather + "Слабая ливневая ледяная крупа. "; //если в поле Weather есть слово -SHGS, слабая ливневая ледяная крупа
        }
        if (weatheraw.contains(" +SHGS ")) {
            weather = weather + "Сильная ливневая ледяная крупа. "; //если в поле Weather есть слово +SHGS, сильная ливневая ледяная крупа
        }
        if (weatheraw.contains(" SHRAGS ")) {
            weather = weather + "Ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово SHRAGS, ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" -SHRAGS ")) {
            weather = weather + "Слабый ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово -SHRAGS, слабый ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" +SHRAGS ")) {
            weather = weather + "Сильный ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово +SHRAGS, сильный ливневой дождь с ледяной крупой
        }
        // SHGSRA gives the same wording as SHRAGS, so both orderings read the same in the output.
        if (weatheraw.contains(" SHGSRA ")) {
            weather = weather + "Ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово SHGSRA, ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" -SHGSRA ")) {
            weather = weather + "Слабый ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово -SHGSRA, слабый ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" +SHGSRA ")) {
            weather = weather + "Сильный ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово +SHGSRA, сильный ливневой дождь с ледяной крупой
        }
        // VCSH is checked as a whole token. It does not fire for longer groups like VCSHRA, which
        // have their own checks above.
        if (weatheraw.contains(" VCSH ")) {
            weather = weather + "Ливень вблизи ВПП. "; //если в поле Weather есть слово VCSH, ливень вблизи ВПП
        }
        if (weatheraw.contains(" -VCSH ")) {
            weather = weather + "Слабый ливень вблизи ВПП. "; //если в поле Weather есть слово -VCSH, слабый ливень вблизи ВПП
        }
        if (weatheraw.contains(" +VCSH ")) {
            weather = weather + "Сильный ливень вблизи ВПП. "; //если в поле Weather есть слово +VCSH, сильный ливень вблизи ВПП
        }
        // The FZ fog and precipitation groups are matched only as complete tokens. A bare "FZ"
        // adds nothing, and FZFG does not also add the plain FG phrase.
        if (weatheraw.contains(" FZFG ")) {
            weather = weather + "Переохлажденный туман (гололед). "; //если в поле Weather есть слово FZFG, переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" -FZFG ")) {
            weather = weather + "Слабый переохлажденный туман (гололед). "; //если в поле Weather есть слово -FZFG, слабый переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" +FZFG ")) {
            weather = weather + "Сильный переохлажденный туман (гололед). "; //если в поле Weather есть слово +FZFG, сильный переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" VCFZFG ")) {
            weather = weather + "Переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово VCFZFG, переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" -VCFZFG ")) {
            weather = weather + "Слабый переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово -VCFZFG, слабый переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" +VCFZFG ")) {
            weather = weather + "Сильный переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово +VCFZFG, сильный переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" FZBCFG ")) {
            weather = weather + "Гряды переохлажденного тумана (гололед). "; //если в поле Weather есть слово FZBCFG, гряды переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" -FZBCFG ")) {
            weather = weather + "Гряды слабого переохлажденного тумана (гололед). "; //если в поле Weather есть слово -FZBCFG, гряды слабого переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" +FZBCFG ")) {
            weather = weather + "Гряды сильный переохлажденного тумана (гололед). "; //если в поле Weather есть слово +FZBCFG, гряды сильный переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" FZMIFG ")) {
            weather = weather + "Переохлажденный приземный туман. "; //если в поле Weather есть слово FZMIFG, переохлажденный приземный туман
        }
        if (weatheraw.contains(" -FZMIFG ")) {
            weather = weather + "Слабый переохлажденный приземный туман. "; //если в поле Weather есть слово -FZMIFG, слабый переохлажденный приземный туман
        }
        if (weatheraw.contains(" +FZMIFG ")) {
            weather = weather + "Сильный переохлажденный приземный туман. "; //если в поле Weather есть слово +FZMIFG, сильный переохлажденный приземный туман
        }
        if (weatheraw.contains(" FZDZ ")) {
            weather = weather + "Переохлажденная морось (гололед). "; //если в поле Weather есть слово FZDZ, переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" -FZDZ ")) {
            weather = weather + "Слабая переохлажденная морось (гололед). "; //если в поле Weather есть слово -FZDZ, слабая переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" +FZDZ ")) {
            weather = weather + "Сильная переохлажденная морось (гололед). "; //если в поле Weather есть слово +FZDZ, сильная переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" FZRA ")) {
            weather = weather + "Переохлажденный дождь (гололед). "; //если в поле Weather есть слово FZRA, переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" -FZRA ")) {
            weather = weather + "Слабый переохлажденный дождь (гололед). "; //если в поле Weather есть слово -FZRA, слабый переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" +FZRA ")) {
            weather = weather + "Сильный переохлажденный дождь (гололед). "; //если в поле Weather есть слово +FZRA, сильный переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" FZRASN ")) {
            weather = weather + "Переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово FZRASN, переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" -FZRASN ")) {
            weather = weather + "Слабый переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово -FZRASN, слабый переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" +FZRASN ")) {
            weather = weather + "Сильный переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово +FZRASN, сильный переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" FZRASG ")) {
            weather = weather + "Переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово FZRASG, переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" -FZRASG ")) {
            weather = weather + "Слабый переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово -FZRASG, слабый переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" +FZRASG ")) {
            weather = weather + "Сильный переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово +FZRASG, сильный переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" FZSHRA ")) {
            weather = weather + "Ливневой переохлажденный дождь. "; //если в поле Weather есть слово FZSHRA, ливневой переохлажденный дождь
        }
        if (weatheraw.contains(" -FZSHRA ")) {
            weather = weather + "Слабый ливневой переохлажденный дождь. "; //если в поле Weather есть слово -FZSHRA, слабый ливневой переохлажденный дождь
        }
        if (weatheraw.contains(" +FZSHRA ")) {
            weather = weather + "Сильный ливневой переохлажденный дождь. "; //если в поле Weather есть слово +FZSHRA, сильный ливневой переохлажденный дождь
        }
        // BL and DR groups are whole tokens. BLSN does not trigger the plain SN phrase, and DRSN
        // does not trigger BLSN.
        if (weatheraw.contains(" BLSN ")) {
            weather = weather + "Снежная метель. "; //если в поле Weather есть слово BLSN, снежная метель
        }
        if (weatheraw.contains(" -BLSN ")) {
            weather = weather + "Слабая снежная метель. "; //если в поле Weather есть слово -BLSN, слабая снежная метель
        }
        if (weatheraw.contains(" +BLSN ")) {
            weather = weather + "Сильная снежная метель. "; //если в поле Weather есть слово +BLSN, сильная снежная метель
        }
        if (weatheraw.contains(" DRSN ")) {
            weather = weather + "Низовая снежная метель (поземок). "; //если в поле Weather есть слово DRSN, низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" -DRSN ")) {
            weather = weather + "Слабая низовая снежная метель (поземок). "; //если в поле Weather есть слово -DRSN, слабая низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" +DRSN ")) {
            weather = weather + "Сильная низовая снежная метель (поземок). "; //если в поле Weather есть слово +DRSN, сильная низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" VCBLSN ")) {
            weather = weather + "Снежная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLSN, снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLSN ")) {
            weather = weather + "Слабая снежная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLSN, слабая снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLSN ")) {
            weather = weather + "Сильная снежная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLSN, сильная снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" BLDU ")) {
            weather = weather + "Пыльная метель. "; //если в поле Weather есть слово BLDU, пыльная метель
        }
        if (weatheraw.contains(" -BLDU ")) {
            weather = weather + "Слабая пыльная метель. "; //если в поле Weather есть слово -BLDU, слабая пыльная метель
        }
        if (weatheraw.contains(" +BLDU ")) {
            weather = weather + "Сильная пыльная метель. "; //если в поле Weather есть слово +BLDU, сильная пыльная метель
        }
        if (weatheraw.contains(" DRDU ")) {
            weather = weather + "Низовая пыльная метель (поземок). "; //если в поле Weather есть слово DRDU, низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" -DRDU ")) {
            weather = weather + "Слабая низовая пыльная метель (поземок). "; //если в поле Weather есть слово -DRDU, слабая низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" +DRDU ")) {
            weather = weather + "Сильная низовая пыльная метель (поземок). "; //если в поле Weather есть слово +DRDU, сильная низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" DRSA ")) {
            weather = weather + "Низовая песчаная метель (поземок). "; // если в поле Weather есть слово DRSA, низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" -DRSA ")) {
            weather = weather + "Слабая низовая песчаная метель (поземок). "; //если в поле Weather есть слово -DRSA, слабая низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" +DRSA ")) {
            weather = weather + "Сильная низовая песчаная метель (поземок). "; //если в поле Weather есть слово +DRSA, сильная низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" VCBLDU ")) {
            weather = weather + "Пыльная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLDU, пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLDU ")) {
            weather = weather + "Слабая пыльная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLDU, слабая пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLDU ")) {
            weather = weather + "Сильная пыльная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLDU, сильная пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" BLSA ")) {
            weather = weather + "Песчаная метель. "; //если в поле Weather есть слово BLSA, песчаная метель
        }
        if (weatheraw.contains(" -BLSA ")) {
            weather = weather + "Слабая песчаная метель. "; //если в поле Weather есть слово -BLSA, слабая песчаная метель
        }
        if (weatheraw.contains(" +BLSA ")) {
            weather = weather + "Сильная песчаная метель. "; //если в поле Weather есть слово +BLSA, сильная песчаная метель
        }
        if (weatheraw.contains(" VCBLSA ")) {
            weather = weather + "Песчаная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLSA, песчаная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLSA ")) {
            weather = weather + "Слабая песчаная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLSA, слабая песчаная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLSA ")) {
            weather = weather + "Сильная песчаная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLSA, сильная песчаная метель вблизи ВПП
        }

        // Returns the accumulated phrases with no trimming. Unrecognised tokens are silently
        // ignored rather than reported.
        return weather;

    }
	
	private String etTAF(String s){
		String r = "";
		Pattern zPattern = Pattern.compile(" (\\d{2})(\\d{2})(\\d{2})Z ");
		Matcher zMatcher = zPattern.matcher(s);
		if(zMatcher.find()){
			// Hours plus minutes as a fraction of an hour, so 1530Z gives 15.5; group 1 is the day
			// of the month.
			double tMin = Double.parseDouble(zMatcher.group(2)) + Double.parseDouble(zMatcher.group(3))/60; // время составления
			// getRawOffset is in milliseconds and leaves out daylight saving, so 10800000 ms gives
			// 3.0 hours; local time is shown at standard time only.
			double oBiasH = TimeZone.getDefault().getRawOffset()/1000f/60f/60f;
			tMin += oBiasH;	// коррекция смещения часового пояса от GMT
			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		r += "Сводка за " + zMatcher.group(1) + "-е число" + ", время: " + zMatcher.group(2) + ":" + zMatcher.group(3) + "(UTC), " + F.TimeToStr(tMin, 2, true) + "(местное)";
		// aerodrome
		if(!wp.Freq.isEmpty()){
			// wp.Freq is read by F.parseTime as an hour offset from UTC, and the aerodrome time is
			// then worked out from the same UTC value.
			double aduration = F.parseTime(wp.Freq);
			tMin = Double.parseDouble(zMatcher.group(2)) + Double.parseDouble(zMatcher.group(3))/60; // время составления по времени аэродрома

			tMin += aduration;
			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		
			r += ", " + F.TimeToStr(tMin, 2, true) + "(аэродром)";
		}
			r += ".\n";
			// Drops the header up to the issue time, so the FM and period patterns and begMETAR
			// see only the forecast body.
			s = s.substring(zMatcher.end());	// убираем начало с датой время
		}
		r += "Ожидается ";
		if(s.contains("BECMG")) r += "устойчиво ";
		if(s.contains("TEMPO")) r += "временами ";
		if(s.contains("INTER")) r += "кратковременно ";
		if(s.contains("PROB30 ")) r += "с вероятностью 30% ";
		if(s.contains("PROB40 ")) r += "с вероятностью 40% ";

		Pattern zPattern2 = Pattern.compile("FM(\\d{2})(\\d{2})(\\d{2}) ");
		Matcher zMatcher2 = zPattern2.matcher(s);
		if(zMatcher2.find()){
			double tMin = Double.parseDouble(zMatcher2.group(2)) + Double.parseDouble(zMatcher2.group(3))/60; // время начала изменений
			double oBiasH = TimeZone.getDefault().getRawOffset()/1000f/60f/60f;
			tMin += oBiasH;	// коррекция смещения часового пояса от GMT
			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		r += "с " + zMatcher2.group(1) + "-го числа" + ", " + zMatcher2.group(2) + ":" + zMatcher2.group(3) + "(UTC), " + F.TimeToStr(tMin, 2, true) + "(местного)";
		// aerodrome
		if(!wp.Freq.isEmpty()){
			double aduration = F.parseTime(wp.Freq);
			tMin = Double.parseDouble(zMatcher2.group(2)) + Double.parseDouble(zMatcher2.group(3))/60; // время начала изменений по времени аэродрома

			tMin += aduration;
			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		
			r += ", " + F.TimeToStr(tMin, 2, true) + "(аэродром)";
		}
			r += ":";
		}

		// A validity period in DDHH/DDHH form; only hours are given, so minutes are printed as
		// ":00".
		Pattern zPattern3 = Pattern.compile("(\\d{2})(\\d{2})/(\\d{2})(\\d{2}) ");
		Matcher zMatcher3 = zPattern3.matcher(s);
		if(zMatcher3.find()){
			double tMin = Double.parseDouble(zMatcher3.group(2)); // начало периода
			double oBiasH = TimeZone.getDefault().getRawOffset()/1000f/60f/60f;
			tMin += oBiasH;	// коррекция смещения часового пояса от GMT
			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		r += "с " + zMatcher3.group(1) + "-го числа" + ", " + zMatcher3.group(2) + ":00(UTC), " + F.TimeToStr(tMin, 2, true) + "(местного)";
		// aerodrome
		if(!wp.Freq.isEmpty()){
			double aduration = F.parseTime(wp.Freq);
			tMin = Double.parseDouble(zMatcher3.group(2)) + aduration; // начало периода по времени аэродрома

			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		
			r += ", " + F.TimeToStr(tMin, 2, true) + "(аэродром)";
		}
		tMin = Double.parseDouble(zMatcher3.group(4)); // конец периода
		oBiasH = TimeZone.getDefault().getRawOffset()/1000f/60f/60f;
		tMin += oBiasH;	// коррекция смещения часового пояса от GMT
		while(tMin > 24) tMin -= 24;
		while(tMin < 0) tMin += 24;
		r += " по " + zMatcher3.group(3) + "-е число" + ", " + zMatcher3.group(4) + ":00(UTC), " + F.TimeToStr(tMin, 2, true) + "(местного)";
		// aerodrome
		if(!wp.Freq.isEmpty()){
			double aduration = F.parseTime(wp.Freq);
			tMin = Double.parseDouble(zMatcher3.group(4)) + aduration; // конец периода по времени аэродрома

			while(tMin > 24) tMin -= 24;
			while(tMin < 0) tMin += 24;
		
			r += ", " + F.TimeToStr(tMin, 2, true) + "(аэродром)";
		}
		}
			
		r += ".\n";
		// The trailing space lets groups at the end of the text match patterns that need a
		// following space.
		r += begMETAR(s + " ");
		
		return r;
	}	
	private String TAF(String TAF){
		String result = "";
		// Everything from the first "RMK" on is cut, including any groups after it.
		if(TAF.contains("RMK")) TAF = TAF.substring(0, TAF.indexOf("RMK"));	// skip remarks
		// The trailing newline lets the loop below handle the last line too.
		TAF += "\n"; // filler of line divider
		int Beg = 0, End = 0;
// процедура для того, чтобы разбить сообщение на строки - перенос на каждую новую группу
	  String line = "", re = "", TAFLine;
	  // The loop stops at the first newline found at index 0, so a text that starts with a newline
	  // gives no lines here.
	  while(TAF.indexOf("\n", Beg) > 0){
		  End = TAF.indexOf("\n", Beg);
	  	line = TAF.substring(Beg, End);
	  	// Trims trailing spaces and newlines; an empty line stops the loop without error.
	  	for(; ; line = line.substring(0, line.length() - 1))
	  		if(  (!line.endsWith("\n")) && (!line.endsWith(" ")))  break;
	  	String lastPart = line; // остаток строки начиная с последней группы PROB
	  	Matcher m2;
		Pattern p2 = Pattern.compile(" PROB[34]0 ");
		m2 = p2.matcher(line);
		int BegPrev = 0;
		while(m2.find(BegPrev)){
			String TAFLine1 = line.substring(BegPrev, m2.start());	// вначале - от начала строки
			// BegPrev is the end of the previous " PROB30 " match, so going back 7 characters puts
			// "PROB30 " back at the start of this piece.
			if(BegPrev > 7) TAFLine1 = line.substring(BegPrev - 7, m2.start());
			// добавляем префикс вероятности
			TAFLine = re + TAFLine1;
			result += etTAF(TAFLine);
			// в прогнозе вероятность
			re = "";
			// re carries the probability into the next piece; an index of 3 or less means it was
			// only the prefix added from before.
			if(TAFLine.indexOf("PROB30") > 3) re = "PROB30 ";
			if(TAFLine.indexOf("PROB40") > 3) re = "PROB40 ";
			BegPrev = m2.end();
			lastPart = line.substring(m2.start());
		}
		TAFLine = re + lastPart;
		result += etTAF(TAFLine);
		re = "";
		if(TAFLine.indexOf("PROB30") > 3) re = "PROB30 ";
		if(TAFLine.indexOf("PROB40") > 3) re = "PROB40 ";
	  	Beg = End + 1;
	  	line = TAF.substring(Beg);
	  }
		// The input ends with a newline, so what is left here is usually empty and is skipped by
		// the length check.
		TAFLine = re + line;
		if(TAFLine.length() > 6)
		result += etTAF(TAFLine);
		return result;
		}
}
