/*
 * Shows a dialog that lists forecast rows scraped from an HTML page kept in a static Bundle under
 * the key "GFS". Each row becomes a list item labelled with its date, weekday, UTC hour and local
 * hour, plus the hour at the waypoint's Freq offset when Freq is set. init must run first to fill
 * the static bun and curWP, which all instances share. onSaveInstanceState writes both back into
 * the saved state and onCreateDialog rebuilds them from it. Tapping an item passes that row's HTML
 * to getGFS, which turns its cells into a Russian text report that is shown in Rez.
 */
package ixsavio.pog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Rez;

public class frag_Dialog_GFS extends DialogFragment {

	/**
	 * Set true by init and by a list tap, and set false only by the Close button.
	 */
	public static boolean visible = false;
	/**
	 * Static copy of the input bundle, shared by every instance; the code reads the keys "GFS",
	 * "title" and "begin" from it.
	 */
	static Bundle bun;
	/**
	 * onCreateDialog, getGFS and onSaveInstanceState dereference this without checks, so init or a
	 * saved state must supply it before the dialog is built.
	 */
	static WP curWP;
	/**
	 * After onCreateDialog finishes, this holds only the rows that produced a list item, so a list
	 * index picks the matching row.
	 */
	ArrayList<String> aGFS;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String body="";
		String[] aParams={};
        
        // Определяем, нет ли сохранённого состояния
        if(savedInstanceState!=null){
        	// The saved state already contains bun's own entries (see onSaveInstanceState), so
        	// copying it restores the page data too. The waypoint is rebuilt from the wp_* keys,
        	// with empty strings and zeros as defaults.
        	bun=new Bundle(savedInstanceState);
        	curWP=new WP();
        	curWP.Sign=bun.getString("wp_iD", "");
        	curWP.Name=bun.getString("wp_Name", "");
        	curWP.Freq=bun.getString("wp_Freq", "");
        	curWP.GP=new GeoPoint(bun.getDouble("wp_Lat", 0), bun.getDouble("wp_Lon", 0));
        	curWP.H=bun.getInt("wp_H", 0);
        }
        
        // Парсим прогноз
        aGFS=new ArrayList<>();
        // Forecast rows are table rows of height 30. DOTALL lets a row span lines, and the
        // non-greedy group stops at the first closing tr.
        Pattern pattern=Pattern.compile("<tr height=\"30\">(.+?)</tr>", Pattern.DOTALL);
		Matcher matcher=pattern.matcher(bun.getString("GFS",""));
        while(matcher.find()){
            body=matcher.group(1);
            // Bold tags are stripped first; the br pattern does not match them, so the next line
            // turns line breaks into commas, giving the comma lists later read from cells 9, 13,
            // 17 and 22.
            body=body.replaceAll("</?[bB]>","");
            body=body.replaceAll("<[bB][rR]>",",");
            body=body.trim();
            aGFS.add(body);
        }
        
		ArrayList<String> splGFS=new ArrayList<>(), shown=new ArrayList<>();
		// sdf parses the row's date and sdf_aa formats it as a full weekday name in the device
		// locale.
		SimpleDateFormat sdf_aa=new SimpleDateFormat("EEEE",Locale.getDefault()),
				sdf=new SimpleDateFormat("dd.MM.y",Locale.getDefault());
		for(String el : aGFS){
			// The pattern takes the first two-digit cell as the UTC hour and the next dd.MM.yyyy
			// cell as the date. Rows that do not match get no list item and are dropped from aGFS.
			pattern=Pattern.compile(">(\\d{2})<.+?>(\\d{2}\\.\\d{2}\\.\\d{4})<",  Pattern.DOTALL);
			matcher=pattern.matcher(el);
			if(matcher.find()){
				Date dat=null;
				try {
					dat=sdf.parse(matcher.group(2));
				}catch(ParseException e){}
				double curT=Double.parseDouble(matcher.group(1));
				// getRawOffset ignores daylight saving, so this is the standard offset in hours.
				// Example: UTC hour 21 with offset +7 gives 28, which the loop below turns into 4.
				float fc=(float)TimeZone.getDefault().getRawOffset()/3600000;
				curT+=fc;
				while(curT>24)curT-=24.0d;
				while(curT<0)curT+=24.0d;
				String aa=matcher.group(2)+(dat!=null?", "+sdf_aa.format(dat):getString(R.string.st_Date)+"-"+getString(R.string.st_Error))+",\n"+matcher.group(1)+":00(UTC), "+F.TimeToStr(curT,2, true)+"(местного)";
				if(!curWP.Freq.isEmpty()){
					// The airfield hour adds the offset from F.parseTime(curWP.Freq) to the raw
					// UTC hour and wraps it the same way.
					curT=Double.parseDouble(matcher.group(1))+F.parseTime(curWP.Freq);
					while(curT>24)curT-=24.0d;
					while(curT<0)curT+=24.0d;
					aa+=", "+F.TimeToStr(curT,2, true)+"(аэродром)";
				}
				splGFS.add(aa);
				shown.add(el);
			}
		}
		// Keeps list positions and aGFS indices aligned for the item click handler.
		aGFS=shown;
		
		body="";
		// The first date and time inside the page title are used as the forecast issue time;
		// without them the title shows "n/d".
		pattern=Pattern.compile("<title>.*?(\\d{2}\\.\\d{2}\\.\\d{4}) (\\d{2}:\\d{2}).*?</title>", Pattern.DOTALL);
		matcher=pattern.matcher(bun.getString("GFS",""));
		if(matcher.find()){
			body=matcher.group(1)+", "+matcher.group(2)+"(UTC)";
		}else{
			body=" от n/d";
		}
		
		aParams=splGFS.toArray(new String[0]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // The "title" entry wins over the waypoint sign when present.
	    builder.setTitle(getString(R.string.Pog_GFS_Title)+" "+bun.getString("title",curWP.Sign)+"  от "+body);
	    builder
	    .setItems(aParams, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        	// Builds the report for the tapped row, prefixed with the bundle's "begin" text.
	        	// bo_activity is set only when the host's class is exactly gps_Map, not a
	        	// subclass.
	        	visible=true;
	        	Intent ints = new Intent(getActivity(), Rez.class);
				ints.putExtra("Title", "GFS - "+curWP.Sign+" "+curWP.Name);
				ints.putExtra("Rez", bun.getString("begin","")+getGFS(aGFS.get(id)));
				if(getActivity().getClass().equals(gps_Map.class))((gps_Map)getActivity()).bo_activity=true;
				startActivity(ints);
	        }
	    });
		// With setCancelable(false), back and outside taps do not dismiss, so the dialog closes
		// through this button or an item tap.
		builder.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				visible=false;
				dialog.cancel();
			}
		}).setCancelable(false);
		
		return builder.create();
    }
	

	@Override
	public void onSaveInstanceState (Bundle outState){
		// Сохраняем все входные параметры для восстановления диалога
		super.onSaveInstanceState(outState);
		// Copying bun first lets onCreateDialog recover the page text, title and prefix; the
		// waypoint fields are added under separate keys.
		outState.putAll(bun);
		outState.putString("wp_iD", curWP.Sign);
    	outState.putString("wp_Name", curWP.Name);
    	outState.putString("wp_Freq", curWP.Freq);
    	outState.putDouble("wp_Lat", curWP.GP.getLatitude());
    	outState.putDouble("wp_Lon", curWP.GP.getLongitude());
    	outState.putInt("wp_H", curWP.H);
	}
	

	/**
	 * The bundle is copied but the WP reference is kept as given, so later changes to that object
	 * show up here.
	 */
	public static void init(Bundle b,WP w) {
		bun=new Bundle(b);
		curWP=w;
        visible = true;
    }

	String getGFS(String aa){
		// Splitting after each cell end followed by a newline leaves roughly one td per piece,
		// read by fixed index. The code reads up to res[23], so a row with fewer pieces throws.
		String[] res=aa.split("d>\n");
		final StringBuilder stb=new StringBuilder();
		Pattern pattern;Matcher matcher;
		
		for(int i=0;i<res.length;i++){
			// Takes the text between the first td opening tag and the next closing tag. Pieces
			// with no match are kept as they are. The greedy anchor pattern then removes
			// everything from the first "<a" to the last ">" in the piece.
			pattern=Pattern.compile("<td.+?>(.*?)</t",  Pattern.DOTALL);
			matcher=pattern.matcher(res[i]);
			if(matcher.find())res[i]=matcher.group(1);
			res[i]=res[i].replaceAll("\n","").replaceAll("<a.*>","").trim();
		}
		//0 - часы, 1 - дата
		double curT=Double.parseDouble(res[0]);
		// Repeats the header logic of onCreateDialog: res[0] is the UTC hour and res[1] the date.
		float fc=(float)TimeZone.getDefault().getRawOffset()/3600000;
		curT+=fc;
		while(curT>24)curT-=24.0d;
		while(curT<0)curT+=24.0d;
		stb.append("Прогноз на ").append(res[1]).append(", ").append(res[0]).append(":00(UTC), ").append(F.TimeToStr(curT,2, true)).append("(местного)");
		if(!curWP.Freq.isEmpty()){
			curT=Double.parseDouble(res[0])+F.parseTime(curWP.Freq);
			while(curT>24)curT-=24.0d;
			while(curT<0)curT+=24.0d;
			stb.append(", ").append(F.TimeToStr(curT,2, true)).append("(аэродром)");
		}
		stb.append(".");
		//23 - Барическая система
		if(res[23].length()>0){
			stb.append("\nБарическая система: ");
			// Codes under five characters are decoded by position: the first letter gives the air
			// mass and the second the front type, so "УТ" gives "умеренный тёплый фронт." Longer
			// text is copied as it is.
			if(res[23].length()<5){
				if(res[23].indexOf("А")==0)stb.append("арктический ");
				if(res[23].indexOf("У")==0)stb.append("умеренный ");
				if(res[23].indexOf("П")==0)stb.append("полярный ");
				if(res[23].indexOf("Т")==0)stb.append("тропический ");
				if(res[23].indexOf("Т")==1)stb.append("тёплый");
				if(res[23].indexOf("Х")==1)stb.append("холодный");
				if(res[23].indexOf("М")==1)stb.append("малоподвижный");
				stb.append(" фронт.");
			}else stb.append(res[23]).append(".");
		}
		//3 - Ветер
		stb.append("\nВетер: ");
		try{
			// res[4] is the speed in m/s and res[3] the direction, or "НСТ" for variable. Below 1
			// m/s the text says calm but still appends the speed and its conversions. A parse
			// failure writes the no-data text instead.
			double wtm=Double.parseDouble(res[4]);
			if(wtm<1)stb.append("штиль.");
			else{
				if(res[3].contains("НСТ"))stb.append("неустойчивый - ");
				else stb.append(res[3]).append("° - ");
			}
			stb.append(Math.round(wtm)).append(getString(R.string.st_ms)).append(" (");
			// Conversions come from F.toU and are rounded to whole units.
			stb.append(Math.round(F.toU(wtm,"m/s","km/h"))).append(getString(R.string.st_kmh)).append(", ");
			stb.append(Math.round(F.toU(wtm,"m/s","knots"))).append("knots).");
		} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
		//5 - порывы макс. ветра (м/с)
		if(res[5].length()>0){
			stb.append("\nПорывы до: ");
			try{
				double gtm=Double.parseDouble(res[5]);
				stb.append(Math.round(gtm)).append(getString(R.string.st_ms)).append(" (");
				stb.append(Math.round(F.toU(gtm,"m/s","km/h"))).append(getString(R.string.st_kmh)).append(", ");
				stb.append(Math.round(F.toU(gtm,"m/s","knots"))).append("knots).");
			} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
		}
		//6 - гор. видимость
		//7 - мин. видимость
		stb.append("\nВидимость преобладающая: ");
		while(res[6].startsWith("0"))res[6]=res[6].substring(1);
		if(res[6].contains("9999"))stb.append("более 10").append(getString(R.string.st_km)).append(".");
		else stb.append(res[6]).append(getString(R.string.st_m)).append(".");
    	while(res[7].startsWith("0"))res[7]=res[7].substring(1);
    	// Because zeros are stripped first, an all-zero minimum visibility becomes empty and is
    	// omitted.
    	if(res[7].length()>0)stb.append(" Видимость минимальная (кратковременное ухудшение в локальных явлениях погоды): ").append(res[7]).append(getString(R.string.st_m)).append(".");
    	//8 - Явления
    	if(res[8].length()>0)stb.append("\nЯвления: ").append(res[8]).append(".");
    	//9 - Облачности
    	if(res[9].length()>0){
	    	// Each comma part with an "a/b" height pair adds an amount phrase and a cloud-type
	    	// phrase for every code it contains, so one part can add several. The second number is
	    	// printed as the lower base and the first as the upper.
	    	String[] vl=res[9].split(",");
	    	stb.append("\nОблачность: ");
	    	for(String ql : vl){
				// "ЯСНО" appends the clear-sky text whether or not the part also has heights.
				if(ql.contains("ЯСНО"))stb.append("безоблачно.");
				pattern=Pattern.compile("(\\d{1,5})/(\\d{1,5})",  Pattern.DOTALL);
				matcher=pattern.matcher(ql);
				if(matcher.find()){
					if(ql.contains("РЗБ"))stb.append("2-4 октанта (3-5 баллов), ");
					if(ql.contains("ЗНЧ"))stb.append("5-7 октантов (6-9 баллов), ");
					if(ql.contains("СПЛ"))stb.append("8 октантов (10 баллов), ");
					if(ql.contains("ИЗОЛ"))stb.append("1-3 октанта (1-4 балла), ");
					if(ql.contains("РЕДК"))stb.append("4-6 октантов (5-7 баллов), ");
					if(ql.contains("ЧАСТ"))stb.append("6-8 октантов (8-10 баллов), ");
					if(ql.contains("ВК"))stb.append("высоко-кучевая, ");
					if(ql.contains("ВС"))stb.append("высоко-слоистая, ");
					if(ql.contains("СК"))stb.append("слоисто-кучевая, ");
					if(ql.contains("СЛ"))stb.append("слоистая, ");
					if(ql.contains("СД"))stb.append("слоисто-дождевая, ");
					if(ql.contains("РД"))stb.append("разорванно-дождевая, ");
					if(ql.contains("КЧ"))stb.append("кучевая, ");
					if(ql.contains("МК"))stb.append("мощно-кучевая, ");
					if(ql.contains("КД"))stb.append("кучево-дождевая, ");
					stb.append("Ннго = ").append(matcher.group(2)).append(getString(R.string.st_m)).append(", Нвго = ").append(matcher.group(1)).append(getString(R.string.st_m)).append(". ");
				}
			}
	    }
		//10 - Температура
		double dTemp=400;
		stb.append("\nТемпература: ");
    	try{
    		dTemp=Double.parseDouble(res[10]);
    		// A plus sign is added for positive values, and the cell's own text follows.
    		stb.append(dTemp>0?"+":"").append(res[10]).append("°C.");
    	} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
    	//11 - Точка росы
    	stb.append(" Точка росы: ");
    	try{
    		// The dew point is parsed as an int, so decimal text fails here and the humidity part
    		// is lost as well.
    		stb.append(Integer.parseInt(res[11])>0?"+":"").append(res[11]).append("°C. Относительная влажность: ").append(res[12]).append("%.");
    	} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
    	//13 - Давление
    	stb.append("\nДавление QNH = Pприв к УМ: ");
    	double pQNH=0;
    	try{
    		// The pressure cell is a comma list and its second element is QNH in hPa. A missing
    		// element throws and leaves pQNH at 0, which also disables QFE.
    		String[] ga=res[13].split(",");
    		pQNH=Double.parseDouble(ga[1]);
    		stb.append(ga[1]).append(getString(R.string.st_gPa)).append(", ");
    		stb.append(F.Round(F.toP(pQNH, "гПа", "мм.рт.ст."),10)).append(getString(R.string.st_mm)).append(", ");
    		stb.append(F.Round(F.toP(pQNH, "гПа", "inHg"),100)).append("inHg.");
    	} catch(Exception e){
    		stb.append(getString(R.string.st_No_Data));
    		pQNH=0;
    	}
    	//Вычисление QFE
    	if(dTemp<300 && pQNH>1 && !curWP.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true)){
	    	double lK=0.003665d;
	    	double lStr=1+(dTemp*lK);
	    	// QFE = QNH / 10^(H / (18400·(1+0.003665·t))). Example: H=200 m and t=15 give a
	    	// divisor of about 1.024, so a QNH of 1013 hPa yields about 989.2 hPa.
	    	double pQFE=pQNH/Math.pow(10,(double)curWP.H/(lStr*18400d));
	    	stb.append("\nРасчетное QFE = Раэр (по Наэр=").append(Integer.toString(curWP.H)).append(getString(R.string.st_m)).append("): ").append(F.Round(pQFE,10)).append(getString(R.string.st_gPa)).append(", ");
	    	stb.append(F.Round(F.toP(pQFE, "гПа", "мм.рт.ст."),10)).append(getString(R.string.st_mm)).append(", ");
	    	stb.append(F.Round(F.toP(pQFE, "гПа", "inHg"),100)).append("inHg.");
    	}
    	//14 - вероятность осадков
    	if(res[14].length()>0)stb.append("\nВероятность осадков: ").append(res[14]).append("%.");
    	//15 - Количество осадков
    	if(res[15].length()>0 && !res[15].equals("0"))stb.append(" Количество осадков: ").append(res[15]).append("мм/3ч.");
    	//16 - макс количество конвективных осадков (локальные осадки в R=50км, при этом в данной точке их может и не быть)
    	if(res[16].length()>0)stb.append(" Мах кол-во конвективных осадков (локальные осадки в R=50км, при этом в данной точке их может и не быть): ").append(res[16]).append("мм/3ч.");
    	//17 - Индекс Вайтинга
    	if(res[17].length()>0){
    		// Cell 17 holds comma-separated values in the order Fateev, Whiting, Showalter,
    		// Lifted. A missing value is shown as no data or left out.
    		String[] oi=res[17].split(",", -1);
    		stb.append("\nИндекс Вайтинга: ");
    		try{
    			// Whiting bands: 28 falls in 25–30 and reports separate thunderstorms. Values
    			// below 20 say no storms, and values above 40 say storms everywhere.
    			int wic=Integer.parseInt(oi[1]);
    			stb.append(oi[1]).append(" ");
    			if(wic<20)stb.append("(гроз не ожидается).");
    			if(wic>=20 && wic<=25)stb.append("(изолированные грозы, менее 10% площади R~50км).");
    			if(wic>25 && wic<=30)stb.append("(отдельные грозы, до 20% площади R~50км).");
    			if(wic>30 && wic<=35)stb.append("(рассеяные грозы, до 50% площади R~50км).");
    			if(wic>35 && wic<=40)stb.append("(многочисленные грозы, до 70% площади R~50км).");
    			if(wic>40)stb.append("(грозы повсеместно, более 70% площади R~50км).");
    		} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
    		//Lifted Index
    		stb.append("\nLifted index: ");
    		try{
    			// Lifted index values above 3 mean no storms. Each integer from 3 down to -6 has
    			// its own text, with 0 and -1 sharing one, and anything below -6 gets the extreme
    			// text.
    			int wic=Integer.parseInt(oi[3]);
    			stb.append(oi[3]).append(" ");
    			if(wic>3)stb.append("(гроз не ожидается).");
    			if(wic==3)stb.append("(возможна изолированная мощно-кучевая облачность, вероятность грозы до 19%).");
    			if(wic==2)stb.append("(возможна отдельная мощно-кучевая облачность, вероятность грозы 19% – 32%).");
    			if(wic==1)stb.append("(возможны слабые ливни (отдельная кучево-дождевая облачность), вероятность грозы 32% – 45%).");
    			if(wic==0 || wic==-1)stb.append("(возможны слабые грозы, вероятность грозы 45% – 58%).");
    			if(wic==-2)stb.append("(слабые грозы почти повсеместно, возможны шквалы, вероятность грозы 58% – 71%).");
    			if(wic==-3)stb.append("(вероятность гроз высока: 71% – 84%, они могут быть умеренной силы).");
    			if(wic==-4)stb.append("(ожидаются сильные грозы: вероятность 84% – 100%, шквалы, возможен град).");
    			if(wic==-5)stb.append("(сильные грозы повсеместно, шквалы, град, глубокая конвекция).");
    			if(wic==-6)stb.append("(очень сильные грозы, формирование суперячеек, крупный град, возможны смерчи).");
    			if(wic<-6)stb.append("(взрывная конвекция, сильнейшие грозы, крупный град, вплоть до смерчей, наводнений, разрушительных шквалов, степень угрозы крайне высока).");
    		} catch(Exception e){stb.append(getString(R.string.st_No_Data));}
    		//F & SH индексы
    		if(oi[0].length()>0){
	    		stb.append("\nИндекс Фатеева: ");
	    		if(oi[0].contains("NAN"))stb.append(getString(R.string.st_No_Data));
	    		else stb.append(oi[0]).append(".");
    		}if(oi.length>2 && oi[2].length()>0){
	    		stb.append("\nИндекс Шоултера: ");
	    		if(oi[2].contains("NAN"))stb.append(getString(R.string.st_No_Data));
	    		else stb.append(oi[2]).append(".");
    		}
    	}
    	//18 - Вероятность грозы в сумме
    	if(res[18].length()>0){
    		stb.append("\nВероятность грозы (в сумме): ");
    		if(res[18].contains("NAN"))stb.append(getString(R.string.st_No_Data));
    		else stb.append(res[18]).append("%.");
    	}
    	//19 - Размер града
    	if(res[19].length()>0 && !res[19].equals("0")){
    		stb.append("\nПрогноз диаметра града: ").append(res[19]).append("см.");
    	}
    	//22 - Уровни
    	if(res[22].length()>0){
    		// Each comma part should start with a level label ending in ")" and then give
    		// direction/speed and temperature. Speed is read in km/h and converted to m/s and
    		// knots.
    		pattern=Pattern.compile("(FL.*?\\))",  Pattern.DOTALL);
    		Pattern pattern1=Pattern.compile("(FL.*?\\)) (\\d{3}|НСТ|NAN)/(\\d{1,3}|NAN) (-?\\d{1,2}|NAN)",  Pattern.DOTALL);
    		Matcher matcher1;
    		String[] vl=res[22].split(",");
    		stb.append("\nУсловия по высотам: ");
    		StringBuilder stbL=new StringBuilder();
    		for(int i=0;i<vl.length;i++){
    			stbL.setLength(0);
    			matcher=pattern.matcher(vl[i]);
    			if(matcher.find()){
	    			stbL.append("\n").append(matcher.group(1)).append(". ");
	    			matcher1=pattern1.matcher(vl[i]);
	    			if(matcher1.find()){
		    			stbL.append("Ветер: ");
		    			// "NAN" in the direction or speed gives no data, and "НСТ" marks a
		    			// variable direction.
		    			if(matcher1.group(2).contains("NAN") || matcher1.group(3).contains("NAN"))stbL.append(getString(R.string.st_No_Data));
		    			else{
			    			if(matcher1.group(2).contains("НСТ"))stbL.append("неустойчивый - ");
			    			else stbL.append(matcher1.group(2)).append("° - ");
			    			double wtm=Double.parseDouble(matcher1.group(3));
			    			if(wtm<1)stbL.append("штиль.");
			    			else{
				    			stbL.append(matcher1.group(3)).append(getString(R.string.st_kmh)).append(" (");
				    			stbL.append(Math.round(F.toU(wtm,"km/h","m/s"))).append(getString(R.string.st_ms)).append(", ");
				    			stbL.append(Math.round(F.toU(wtm,"km/h","knots"))).append("knots).");
			    			}
		    			}
		    			stbL.append(" t = ");
		    			if(matcher1.group(4).contains("NAN"))stbL.append(getString(R.string.st_No_Data));
		    			else{
		    				if(Double.parseDouble(matcher1.group(4))>0)stbL.append("+");
		    				stbL.append(matcher1.group(4)).append("°C.");
		    			}
	    			}else{
	    				stbL.append(getString(R.string.st_No_Data));
	    			}
	    			// Only parts with a level label are rewritten. Other parts keep their original
	    			// text and are still appended by the reverse loop.
	    			vl[i]=stbL.toString();
    			}
    		}
    		//Уровни выводятся в обратном порядке
    		for(int i=vl.length-1;i>=0;i--)stb.append(vl[i]);
    	}
    	// Sunrise and sunset are added only when the waypoint sign is empty, the opposite case
    	// from QFE. The dd.MM.yyyy date from res[1] is split into integers for F.Voshod and
    	// F.Zahod.
    	if(curWP.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true)){
			//Восход, заход
			String[] dParts=res[1].split("\\.");
			int iDay=Integer.parseInt(dParts[0]),
			iMonth=Integer.parseInt(dParts[1]),
			iYear=Integer.parseInt(dParts[2]);
			// F.Voshod and F.Zahod are called with offsets of 0, the raw local offset and, if Freq
			// is set, the airfield offset. Only the first comma field of each result is shown.
			String rTm=F.Voshod(curWP.GP, iDay, iMonth, iYear, 0d);
			String[] rTLL=rTm.split(",");
			stb.append("\nВосход (").append(res[1]).append(") - ").append(rTLL[0]).append("(UTC)");
			
			double tz=(double)TimeZone.getDefault().getRawOffset()/3600000d;
			rTm=F.Voshod(curWP.GP, iDay, iMonth, iYear, tz);
			rTLL=rTm.split(",");
			stb.append(", ").append(rTLL[0]).append("(местное)");
			if(curWP.Freq.length()>0){
				rTm=F.Voshod(curWP.GP, iDay, iMonth, iYear, F.parseTime(curWP.Freq));
				rTLL=rTm.split(",");
				stb.append(", ").append(rTLL[0]).append("(аэродром)");
			}
			rTm=F.Zahod(curWP.GP, iDay, iMonth, iYear, 0d);
			rTLL=rTm.split(",");
			stb.append(".\nЗаход (").append(res[1]).append(") - ").append(rTLL[0]).append("(UTC)");
			rTm=F.Zahod(curWP.GP, iDay, iMonth, iYear, tz);
			rTLL=rTm.split(",");
			stb.append(", ").append(rTLL[0]).append("(местное)");
			if(curWP.Freq.length()>0){
				rTm=F.Zahod(curWP.GP, iDay, iMonth, iYear, F.parseTime(curWP.Freq));
				rTLL=rTm.split(",");
				stb.append(", ").append(rTLL[0]).append("(аэродром).");
			}
    	}
		//Source
    	stb.append("\nПрогностическая модель: GFS-GEM-MOS.Corvus. По данным сайта: http://meteocenter.asia .");
		stb.append("\nПримечание: прогнозы обновляются 4 раза в сутки - в 01, 08, 13, 20 часов UTC. В течение часа до этого срока, время прогноза может отображаться некорректно, так как проводится обновление данных.");
		
		return stb.toString();
	}
}
