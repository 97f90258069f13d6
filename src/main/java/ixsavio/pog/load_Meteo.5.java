package ixsavio.pog;

import android.content.AsyncTaskLoader;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsavio.base.F;
import ixsavio.gps.WP;

public class load_Meteo extends AsyncTaskLoader<String> {


	private WP wp;
	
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
