package ixsavio.pog;

import android.content.AsyncTaskLoader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.gps.WP;

/**
 * Loader that produces decoded weather text for the waypoint held in wp; endMETAR reads wp.Sign,
 * wp.GP and wp.Freq, so wp must be set before it runs.
 */
public class load_Meteo extends AsyncTaskLoader<String>{
    private WP wp;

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
					+ (Pressure + 1000)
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

}
