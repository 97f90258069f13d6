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
 		    	metar = m.group(1).replaceAll("\n ", "");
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
 				m36.append(m.group(1).replaceAll("\n ", ""));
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
}
