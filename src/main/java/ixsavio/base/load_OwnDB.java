/*
 * Builds a navigation SQLite database, named by the bundle's "name", from the CSV and KML files
 * under NavData/Own_DB, keeping only records whose region code matches the bundle's FIR list.
 * loadInBackground runs its phases in a fixed order. First come airports with their runways,
 * frequencies, ILS data and terminal or RNAV waypoints. Next navaids and fixes are read into
 * al_WPs only, and airways then resolve their end points against that buffer. The buffered points
 * are written after that, and airspace areas come last. Progress and the final result go to
 * frag_Dialog_Load_DB.handler as Bundle messages, and the bundle's flags decide which phases run
 * and which records are written.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/**
 * Runs as an AsyncTaskLoader, so the whole import happens inside loadInBackground on a worker
 * thread.
 */
public class load_OwnDB extends AsyncTaskLoader<String> {

	/**
	 * Scratch point shared by the C-record, navaid and fix branches; their error handlers read its
	 * Name.
	 */
	private WP wp = new WP();
	/**
	 * Airports from airports.csv, kept for the whole airport phase so later runway, frequency and
	 * ILS rows can find their airport.
	 */
	private ArrayList<AP> al_APs = new ArrayList<AP>();
	/**
	 * Navaids and fixes, buffered so the airways phase can resolve end points before the points
	 * themselves are written.
	 */
	private ArrayList<WP> al_WPs = new ArrayList<WP>();
	
	/**
	 * FIR selection and database name from the bundle, plus localized labels for progress and
	 * error messages.
	 */
	private String stFIRs="", sName="", st_err, st_empty, st_err_db, st_ap, st_aw, st_rnt, st_wp,
			st_area, st_zapret;
	
	/**
	 * Selection flags from the bundle; AW, WP and RNT also pull in files that other phases depend
	 * on.
	 */
	private boolean bo_AP, bo_RNT, bo_WP, bo_RNAV, bo_TWPT, bo_AW;
	private boolean bo_P, bo_D, bo_R, bo_M, bo_CTR, bo_CTA, bo_TMA, bo_ZC, bo_Un;

	/**
	 * Copies flags, FIR list and database name out of the bundle and caches localized labels, so
	 * loadInBackground only needs these fields. With a null bundle every flag stays false and
	 * stFIRs stays empty, so loading stops at the first check.
	 */
	public load_OwnDB(Context context, Bundle b) {
		super(context);
		if (b != null) {
			bo_AP = b.getBoolean("AP", true);
			bo_RNT = b.getBoolean("RNT", true);
			bo_WP = b.getBoolean("WP", true);
			bo_RNAV = b.getBoolean("RNAV", true);
			bo_TWPT = b.getBoolean("TWPT", true);
			bo_AW = b.getBoolean("AW", false);
			bo_P = b.getBoolean("Proh", false);
			bo_D = b.getBoolean("Dang", false);
			bo_R = b.getBoolean("Rest", false);
			bo_M = b.getBoolean("Mil", false);
			bo_CTR = b.getBoolean("CTR", false);
			bo_CTA = b.getBoolean("CTA", false);
			bo_TMA = b.getBoolean("TMA", false);
			bo_ZC = b.getBoolean("ZC", false);
			bo_Un = b.getBoolean("UnKnow", false);
			stFIRs = b.getString("FIR", "");
			sName = b.getString("name", "");
			st_err = context.getString(R.string.st_Error);
			st_empty = context.getString(R.string.ownDB_err_emty_Country);
			st_err_db = context.getString(R.string.DB_null_Name_DB);
			st_ap = context.getString(R.string.db_Own_AP)+":";
			st_aw = context.getString(R.string.st_AWs)+":"; 
			st_rnt = context.getString(R.string.db_OurAP_RNT)+":";
			st_wp = context.getString(R.string.db_Own_WP)+":";
			st_area = context.getString(R.string.db_Own_Area)+":";
			st_zapret = context.getString(R.string.file_Read_Error);
		}
	}

	/**
	 * Each phase reads one file. A failure that escapes a record's own handler ends the load with
	 * the read-error text and returns at once, and transactions committed by earlier phases stay
	 * in place.
	 */
	@Override
	public String loadInBackground() {
		
		StringBuilder sBErr = new StringBuilder();
		String line, fn="";

		BufferedReader read;
		FileReader fR; 
		int nLoaded = 0, nRead = 0, ind = 0;
		Message msg;
		Bundle b;
		
		// An empty FIR list or database name ends the load at once with an error message to the
		// dialog.
		if (stFIRs.length()<1) {
			endLoad(st_err+"\n"+st_empty);
			return "";
		}
			
		if (sName.length()<1) {
			endLoad(st_err+"\n"+st_err_db);
			return "";
		}

		SQLiteDatabase db;
		try {
			// The database file is GPSMap/<name>.pnd under the app folder; if it cannot be
			// created, the load ends with the read-error text.
			db = load_Objects.createDB(IxsaVio.pathIxsaVio+"GPSMap/"+sName+".pnd");
		} catch (Exception e) {
			endLoad(st_err+"\n"+st_zapret);
			return "";
		}

		// All record types share one file and are told apart by the letters in field 2. Every
		// branch before the last ends with continue, so later type checks are not reached.
		if(bo_AP||bo_RNAV||bo_TWPT){
			try {
				db.beginTransaction();
				fn = IxsaVio.pathIxsaVio+"NavData/Own_DB/airports.csv";
				fR = new FileReader(fn);
				read = new BufferedReader(fR);
				// Rebuilt here because runway, frequency and ILS rows attach to airports collected
				// earlier in the same file.
				al_APs.clear();	
				AP ap = new AP();
				nLoaded=0;
				nRead=0;
				// A type 0 message opens a phase with its label and zeroed counters. Type 1
				// messages, sent for every line read, update cur_1 (records loaded) and cur_2
				// (lines read).
				if (frag_Dialog_Load_DB.handler!=null) {
					msg = new Message();
					b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", st_ap);
					b.putInt("cur_1", nLoaded);
					b.putInt("cur_2", nRead);
					msg.setData(b);
					frag_Dialog_Load_DB.handler.sendMessage(msg);
				}				
				while ((line = read.readLine()) != null) {
					nRead++;
					if (frag_Dialog_Load_DB.handler!=null) {
						msg = new Message();
						b = new Bundle();
						b.putInt("type", 1);
						b.putInt("cur_1", nLoaded);
						b.putInt("cur_2", nRead);
						msg.setData(b);
						frag_Dialog_Load_DB.handler.sendMessage(msg);
					}
					if (line.contains(";")) {
						String[] st; st=line.split(";");
						if (st.length>=2) {
							// A record passes when the FIR list holds "[ " followed by its region
							// code, or its first letter alone as "[ X ]"; a list containing "[ U
							// ]" admits every code starting with U.
							if (stFIRs.contains("[ "+st[1])
									||stFIRs.contains("[ "+(st[1]).substring(0, 1)+" ]")) {
								// A parse failure inside a record, such as a missing column or a
								// bad number, appends the line's first ten characters to the error
								// list and moves on to the next line.
								try {
									// Аэропорты
									if (st[2].contains("A")&&bo_AP){
										ap = new AP();
										ap.iD=st[0].trim();
										// Field 8 is read as town, space, slash, space, name. For
										// "TOWN / FIELD" the slash is at 5, so Town is
										// substring(0,4) "TOWN" and Name is substring(7) "FIELD".
										// With no slash, or a slash in the last two characters,
										// the text minus slashes serves as both.
										ind=st[8].indexOf("/");
										if ((ind<0)||(ind>st[8].length()-2)) {
											ap.Name=st[8].replace("/","").trim();
											ap.Town=ap.Name;
										} else {
											ap.Name=st[8].substring(ind+2).trim();
											ap.Town=st[8].substring(0, ind-1).trim();
										}
										// Airports whose iD starts with ET are typed Mil; all
										// others are Civ.
										if (ap.iD.startsWith("ET")) ap.Type="Mil";
										else ap.Type="Civ";
										// Hemisphere letters and spaces are stripped, with S or W
										// turned into a minus sign, before F.parseDeg reads the
										// value.
										ap.GP = new GeoPoint(
												F.parseDeg(st[4].replaceAll("[N ]", "").replaceAll("S","-")),
												F.parseDeg(st[5].replaceAll("[E ]", "").replaceAll("W","-")));
										// Field 7 is in feet and is rounded to whole metres: 600
										// ft is 182.88 m, stored as 183.
										ap.H = (int)Math.round(0.3048*Double.parseDouble(st[7].trim()));
										al_APs.add(ap);
										nLoaded++;
										continue;
									}
									// Сторон света ВПП
									if (st[2].contains("G")&&bo_AP){
										// Double spaces in field 13 are removed, not replaced,
										// before it goes into Info. get_N_AP only searches
										// airports already read, so the airport's A row must come
										// earlier in the file or this row is skipped.
										st[13] = st[13].replaceAll(" {2}", "");
										ind = get_N_AP(st[0].trim());
										if (ind<0) continue;
										ap = al_APs.get(ind);
										ind = -1;
										// The loop keeps the last null slot it sees, so runway
										// ends fill RWEs from the highest index down; when no slot
										// is free the row is dropped.
										for(int i=0; i<ap.RWEs.length; i++) if (ap.RWEs[i]==null) ind=i;
										if (ind<0) continue;
										ap.RWEs[ind] = new RWE();
										ap.RWEs[ind].iD = st[3].trim();
										ap.RWEs[ind].GP = new GeoPoint(
												F.parseDeg(st[6].replaceAll("[N ]", "").replaceAll("S","-")),
												F.parseDeg(st[7].replaceAll("[E ]", "").replaceAll("W","-")));
										ap.RWEs[ind].H = 0.3048*Double.parseDouble(st[8].trim());
										// Field 4 is converted to metres once, so the same value
										// goes into L and into the Info text.
										long L = Math.round(0.3048*Double.parseDouble(st[4].trim()));
										ap.RWEs[ind].L = (int) L;
										// Field 5 is divided by ten and rounded: 247 becomes 25,
										// and 65 becomes 7 because Math.round rounds 6.5 up.
										ap.RWEs[ind].MK = Math.round(Double.parseDouble(st[5].trim())/10.);
										ap.RWEs[ind].IK = Double.parseDouble(st[16].trim());
										// Example: a length of 9843 ft (3000.14 m) and a width of
										// 148 ft (45.1 m) give "RWY07: L-3000m, W-45m, " followed
										// by field 13.
										ap.RWEs[ind].Info = "RWY"+st[3].trim()
												+": L-"+L+"m, W-"+Math.round(0.3048*Double.parseDouble(st[11].trim()))+"m, "+st[13];
										continue;
									}
									// Частоты аэропорта
									if (st[2].contains("V")&&bo_AP){
										// A frequency row with an empty field 4 adds nothing; as
										// with runways, the airport must already be in al_APs.
										st[4]=st[4].trim();
										if (st[4].isEmpty()) continue;
										ind = get_N_AP(st[0].trim());
										if (ind<0) continue;
										ap = al_APs.get(ind);
										// Frequency field divided by 1000 and rounded to three
										// decimals, for example 118100 becomes "118.100". Each
										// frequency adds one line; the trim drops the leading
										// newline from the first one.
										ap.Com=ap.Com.concat("\n").concat(st[3]).concat(": ")
												.concat(F.RoundToStr(Double.parseDouble(st[4])/1000., 1000))
												.concat(" (").concat(st[5].trim()).concat(")");
										ap.Com=ap.Com.trim();
										continue;
									}
									// Параметры ILS
									if (st[2].contains("I")&&bo_AP){
										// Field 6 names the runway end and is compared with the iD
										// of each filled RWEs slot; only the first match is
										// updated.
										ind = get_N_AP(st[0].trim());
										if (ind<0) continue;
										ap = al_APs.get(ind);
										for(int i=0; i<ap.RWEs.length; i++) {
											if (ap.RWEs[i]==null) continue;
											if (st[6].trim().equals(ap.RWEs[i].iD)) {
												st[12] = st[12].trim();
												// Field 12 is divided by 100 and stored as text, so
												// 300 becomes "3.0"; an empty field leaves UNG
												// unchanged.
												if (st[12].length()>0)
													ap.RWEs[i].UNG = String.valueOf(Double.parseDouble(st[12])/100.);
												break;
											}
										}
										continue;
									}
									// Вейпоинты к аэропорту
									if (st[2].contains("C")){
										wp = new WP();
										wp.GP = new GeoPoint(
												Double.parseDouble(st[4].trim()),
												Double.parseDouble(st[5].trim()));
										// A digit anywhere in field 3 marks a terminal waypoint,
										// named from field 7 with field 3 as its Sign. Other C
										// rows are RNAV points named by field 3. Field 0 goes into
										// Info in both cases.
										if (Pattern.compile("[0-9]",Pattern.DOTALL).matcher(st[3].trim()).find()) {
											if (!bo_TWPT) continue;
											wp.Type="TWPT"; wp.Usage="TERM";
											wp.Name = st[7].trim(); wp.Sign = st[3].trim(); wp.Info = st[0].trim();
										} else {
											if (!bo_RNAV) continue;
											wp.Name = st[3].trim(); wp.Type="RNAV"; wp.Usage="RNAV"; wp.Info = st[0].trim();
										}
										// Unlike airports, these points are written at once inside
										// the open transaction, and only bo_TWPT or bo_RNAV gates
										// them.
										load_Objects.add_WP_to_DB(db, wp, -1);
									}
								} catch (Exception e) {sBErr.append(line.substring(0,Math.min(10, line.length())));sBErr.append("\n");}
							}
						} else continue;
					}
				}
				//Загрузка в БД
				
				for (AP ap2:al_APs)
					if (!ap2.iD.isEmpty()&&(ap2.GP!=null))
						load_Objects.add_AP_to_DB(db, ap2, -1);
				read.close();
				// Airports with an empty iD or no position were left out of the write loop above.
				// This commit also keeps the C-row waypoints written during the scan.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		}
		// Navaids are read whenever airways are wanted, even with bo_RNT off, because get_WP looks
		// up airway end points in al_WPs; bo_RNT decides later whether each one is written.
		if(bo_RNT||bo_AW){
			try {
				fn = IxsaVio.pathIxsaVio+"NavData/Own_DB/navaids.csv";
				fR = new FileReader(fn);
				read = new BufferedReader(fR);
				nLoaded=0;
				nRead=0;
				if (frag_Dialog_Load_DB.handler!=null) {
					msg = new Message();
					b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", st_rnt);
					b.putInt("cur_1", nLoaded);
					b.putInt("cur_2", nRead);
					msg.setData(b);
					frag_Dialog_Load_DB.handler.sendMessage(msg);
				}				
				while ((line = read.readLine()) != null) {
					nRead++;
					if (frag_Dialog_Load_DB.handler!=null) {
						msg = new Message();
						b = new Bundle();
						b.putInt("type", 1);
						b.putInt("cur_1", nLoaded);
						b.putInt("cur_2", nRead);
						msg.setData(b);
						frag_Dialog_Load_DB.handler.sendMessage(msg);
					}
					if (line.contains(";")) {
						String[] st; st=line.split(";");
						if (st.length>=2)
							if (stFIRs.contains("[ "+st[1])
									||stFIRs.contains("[ "+(st[1]).substring(0, 1)+" ]"))
							try {
								// Each record gets a fresh WP held in the shared field; on a parse
								// failure, its Name (if already set) goes into the error list.
								wp = new WP();
								wp.Name = st[9].trim();
								wp.Sign = st[2].trim();
								// Source type codes are mapped to display names. A terminal NDB
								// ("NTer") or a beacon named Rw, Lmm or Lom is marked TERM before
								// "NTer" is rewritten to "NDB".
								if (st[0].contains("V-D")) st[0]="VOR-DME";
								if (st[0].contains("V-T")) st[0]="VORTAC";
								if (st[0].contains("NTer")||st[9].contains("Rw")||st[9].contains("Lmm")||st[9].contains("Lom")) wp.Usage="TERM";
								if (st[0].contains("NTer")) st[0]="NDB";
								wp.Type=st[0].trim();
								// The Long round trip drops leading zeros, so "0113" is stored as
								// "113"; a non-numeric field fails the record.
								wp.Freq = ""+Long.valueOf(st[3].trim());
								wp.GP = new GeoPoint(
										Double.parseDouble(st[4].trim()),
										Double.parseDouble(st[5].trim()));
								wp.Info = st[1].trim();
								// Kept in memory only; the database write comes after the airways
								// phase.
								al_WPs.add(wp); nLoaded++;
							} catch (Exception e) {sBErr.append(wp.Name);sBErr.append(",");}
					}
				}
				read.close();
			} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		}
		// Fixes are read when bo_AW is set for the same reason as navaids: airways need them as
		// end points.
		if(bo_WP||bo_AW){
			try {
				fn = IxsaVio.pathIxsaVio+"NavData/Own_DB/waypoints.csv";
				fR = new FileReader(fn);
				read = new BufferedReader(fR);
				nLoaded=0;
				nRead=0;
				if (frag_Dialog_Load_DB.handler!=null) {
					msg = new Message();
					b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", st_wp);
					b.putInt("cur_1", nLoaded);
					b.putInt("cur_2", nRead);
					msg.setData(b);
					frag_Dialog_Load_DB.handler.sendMessage(msg);
				}				
				while ((line = read.readLine()) != null) {
					nRead++;
					if (frag_Dialog_Load_DB.handler!=null) {
						msg = new Message();
						b = new Bundle();
						b.putInt("type", 1);
						b.putInt("cur_1", nLoaded);
						b.putInt("cur_2", nRead);
						msg.setData(b);
						frag_Dialog_Load_DB.handler.sendMessage(msg);
					}
					if (line.contains(";")) {
						String[] st; st=line.split(";");
						if (st.length>=2)
							if (stFIRs.contains("[ "+st[1])
									||stFIRs.contains("[ "+(st[1]).substring(0, 1)+" ]"))
							try {
								wp = new WP();
								wp.Name = st[5].trim();
								// Fixes set no Sign, and the final write loop uses Sign to tell
								// them from navaids. Field 1 goes into Info, and get_WP compares
								// it with an airway's region field.
								wp.Type="FIX";
								wp.GP = new GeoPoint(
										Double.valueOf(st[2].trim()),
										Double.valueOf(st[3].trim()));
								wp.Info = st[1].trim();
								al_WPs.add(wp); nLoaded++;
							} catch (Exception e) {sBErr.append(wp.Name);sBErr.append(",");}
					}
				}
				read.close();
			} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		}
		// Runs for bo_WP or bo_RNT as well as bo_AW because get_WP updates Usage and Type on
		// matched points in al_WPs, which the later write stores. Airway rows themselves are
		// written only with bo_AW.
		if((bo_AW||bo_WP||bo_RNT)){
			try {
				db.beginTransaction();
				fn = IxsaVio.pathIxsaVio+"NavData/Own_DB/airways.csv";
				fR = new FileReader(fn);
				read = new BufferedReader(fR);
				nLoaded=0;
				nRead=0;
				if (frag_Dialog_Load_DB.handler!=null) {
					msg = new Message();
					b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", st_aw);
					b.putInt("cur_1", nLoaded);
					b.putInt("cur_2", nRead);
					msg.setData(b);
					frag_Dialog_Load_DB.handler.sendMessage(msg);
				}
				String fn_def="7", line_width=IxsaVio.Options.getString("width_def_AW", fn_def);
				int I = 7;
				// The default airway width is a string preference: an empty value keeps 7, and a
				// non-numeric one ends the phase through the outer catch.
				if ((line_width!=null)&&(!line_width.isEmpty())) I = Integer.parseInt(line_width);
				String line1=null, line2; String[] st1, st2; WP wp1, wp2; AW aw;
				// Each segment joins two consecutive lines, with line1 as the previous record and
				// line2 as the current one. Every branch that handles a line with a semicolon ends
				// with line1 = line2, so each adjacent pair of records is considered once.
				while ((line2 = read.readLine()) != null) {
					nRead++;
					if (frag_Dialog_Load_DB.handler!=null) {
						msg = new Message();
						b = new Bundle();
						b.putInt("type", 1);
						b.putInt("cur_1", nLoaded);
						b.putInt("cur_2", nRead);
						msg.setData(b);
						frag_Dialog_Load_DB.handler.sendMessage(msg);
					}
					if (line2.contains(";")) {
						if (line1==null) line1 = line2;
						else {
							st1=line1.split(";"); st2=line2.split(";");
							// Rows with fewer than six fields cannot be paired; the current row
							// simply becomes the previous one.
							if (st1.length<6||st2.length<6) {line1 = line2; continue;}
							// A pair is kept only when at least one end lies in a selected FIR
							// (region in field 3) and both rows carry the same airway name in
							// field 0.
							if (!(((stFIRs.contains("[ "+st1[3]))||(stFIRs.contains("[ "+(st1[3]).substring(0, 1)+" ]")))
									||(((stFIRs.contains("[ "+st2[3]))||(stFIRs.contains("[ "+(st2[3]).substring(0, 1)+" ]")))))
									||!st1[0].equals(st2[0])) {
								line1 = line2; continue;
							}
							// A pair is skipped when field 5 of its first row has E as its second
							// character.
							if (st1[5].substring(1, 2).equals("E")) {line1 = line2; continue;}
							try {
								// Both ends must resolve to points already in al_WPs; if either is
								// missing, no segment is made.
								wp1 = get_WP(st1);
								wp2 = get_WP(st2);
								if (wp1!=null&&wp2!=null) {
									aw = new AW();
									aw.Name = st1[0].trim();
									// Info joins fields 11 and 12 of the first row with a hyphen;
									// Usage is copied from the first end after get_WP has set it.
									aw.Info = st1[11].trim()+"-"+st1[12].trim();
										aw.Usage = wp1.Usage;
										aw.color = IxsaVio.Options.getInt("color_def_AW",0xF00000FF);
										aw.width = I;
										// show packs two preferences into one number, line_def
										// times ten plus show_def, so 1 and 2 give 12.
										aw.show = 10*IxsaVio.Options.getInt("line_def_AW",0)
												+IxsaVio.Options.getInt("show_def_AW",0);
										aw.P1 = st1[2].trim();
										aw.P2 = st2[2].trim();
										aw.GP1=wp1.GP; aw.GP2=wp2.GP;
										// nLoaded counts segments even when bo_AW is off and
										// nothing is written.
										if (bo_AW) load_Objects.add_AW_to_DB(db, aw, -1);
										nLoaded++;
									line1 = line2;
								} else line1 = line2;
							} catch (Exception e) {sBErr.append(wp.Name);sBErr.append(",");line1 = line2;}
						}
					}
				}
				read.close();
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		}
		try {
			db.beginTransaction();
			// Points with an empty Sign (fixes) are written when bo_WP is set, and points with a
			// Sign (navaids) when bo_RNT is set, carrying any Usage or Type the airways phase gave
			// them.
			for(WP wp1:al_WPs)
				if ((bo_WP&&(wp1.Sign.isEmpty()))||
					(bo_RNT&&(!wp1.Sign.isEmpty())))
						load_Objects.add_WP_to_DB(db, wp1, -1);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		// Airspace areas come from a KML file and are loaded only if at least one area flag is
		// set.
		if((bo_P)||(bo_D)||(bo_R)||(bo_M)||(bo_CTR)||(bo_CTA)||(bo_TMA)||(bo_ZC)||(bo_Un)){
			try {
				db.beginTransaction();
				if (frag_Dialog_Load_DB.handler!=null) {
					msg = new Message();
					b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", st_area);
					b.putInt("cur_1", 0);
					b.putInt("cur_2", 0);
					msg.setData(b);
					frag_Dialog_Load_DB.handler.sendMessage(msg);
				}
				fn = IxsaVio.pathIxsaVio+"NavData/Own_DB/areas.kml";
				fR = new FileReader(fn);
				read = new BufferedReader(fR);
				StringBuilder sBarNow = new StringBuilder();
				Matcher M;
				AREA a; int n;
				String fn_def="7", line_width=IxsaVio.Options.getString("width_def_Area_FIR",fn_def);
				int W_d_FIR = 7, W_d_CTR = 7, W_d_CTA = 7, W_d_TMA = 7, 
						W_d_P = 7, W_d_D = 7, W_d_R = 7, W_d_M = 7, W_d_U = 7;
				// Each area class has its own width preference; an empty value keeps 7.
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_FIR = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_CTR",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_CTR = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_CTA",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_CTA = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_TMA",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_TMA = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_P",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_P = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_D",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_D = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_R",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_R = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_M",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_M = Integer.parseInt(line_width);
				line_width=IxsaVio.Options.getString("width_def_Area_Un",fn_def);
				if ((line_width!=null)&&(!line_width.isEmpty())) W_d_U = Integer.parseInt(line_width);
				nLoaded=0;
				nRead=0;
				// Lines collect in sBarNow until it holds a whole Placemark. When one line closes
				// a placemark and opens the next, only the text before the new opening tag is
				// added here.
				while ((line = read.readLine()) != null) {
					if (line.contains("</Placemark>")&&line.contains("<Placemark>")) {
						sBarNow.append(line.substring(0, line.indexOf("<Placemark>")));
					} else {
						sBarNow.append(line);
						sBarNow.append("\n");
					}
					// nRead counts complete placemarks, not lines. sBarNow is reset before any
					// filter below can continue past this placemark.
					if (sBarNow.toString().contains("<Placemark>")&&sBarNow.toString().contains("</Placemark>")) {
						nRead++;
						if (frag_Dialog_Load_DB.handler!=null) {
							msg = new Message();
							b = new Bundle();
							b.putInt("type", 1);
							b.putInt("cur_1", nLoaded);
							b.putInt("cur_2", nRead);
							msg.setData(b);
							frag_Dialog_Load_DB.handler.sendMessage(msg);
						}
						String placemark = sBarNow.toString();
						sBarNow.setLength(0);
						// начало следующей метки в той же строке
						if (line.contains("</Placemark>")&&line.contains("<Placemark>")) {
							sBarNow.append(line.substring(line.indexOf("<Placemark>")));
							sBarNow.append("\n");
						}
						M=Pattern.compile("description>(.+?)</desc",Pattern.DOTALL).matcher(placemark); 
						if (M.find()) {
							String[] txts = M.group(1).split("\n");
							if (txts.length<4) { // FIR
								if (!bo_ZC) continue;
								// A FIR matches on the first two characters of its first line, for
								// example "UU" against "[ UU", or on its first letter.
								if (!(stFIRs.contains("[ "+txts[0].substring(0, 2))
										||stFIRs.contains("[ "+(txts[0]).substring(0, 1)+" ]"))) continue;
							} else if (txts.length<5||!(stFIRs.contains("[ "+txts[3])
											||stFIRs.contains("[ "+(txts[3]).substring(0, 1)+" ]"))
										||(txts[4].contains("Proh")&&!bo_P)
										||(txts[4].contains("Dang")&&!bo_D)
										||(txts[4].contains("Rest")&&!bo_R)
										||(txts[4].contains("Mil")&&!bo_M)
										||(txts[4].contains("UnKnow")&&!bo_Un)) continue;
							M=Pattern.compile("name>(.+?)</name",Pattern.DOTALL).matcher(placemark);
							String SS="";
							if (M.find()) SS=M.group(1);
							// A placemark with no name is skipped.
							if (SS.length()<1) continue;
							// Controlled areas are recognised by their name suffix, so these three
							// flags filter by name rather than by class.
							if ((!bo_CTR)&&(SS.endsWith(" CTR"))) continue;
							if ((!bo_CTA)&&(SS.endsWith(" CTA"))) continue;
							if ((!bo_TMA)&&(SS.endsWith(" TMA"))) continue;
							a = new AREA();
							if (txts.length<4) { // FIR
								a.Info=txts[1]+" / "+txts[2]+" ("+txts[0]+")";
								a.Name = SS; a.Type = "FIR";
								a.color = IxsaVio.Options.getInt("color_def_Area_FIR",0xFF00B000);
								a.width = W_d_FIR;
								a.show = 10*IxsaVio.Options.getInt("line_def_Area_FIR",0)
														+IxsaVio.Options.getInt("show_def_Area_FIR",0);
							} else {
							    // Each run of three spaces becomes one before the two limit lines
							    // are joined.
							    a.Info = txts[1].replaceAll(" {3}", " ")+" / "+txts[2].replaceAll(" {3}", " ");
							    // A one-character class marks a controlled area whose type comes
							    // from its name suffix; a longer class text marks one of the
							    // lettered area kinds below.
							    if (txts[4].length()<2) {
									a.Name = SS;
									if (a.Name.endsWith(" CTR")) {
										a.Type="CTR"; a.color = IxsaVio.Options.getInt("color_def_Area_CTR",0xFF800020);
										a.width = W_d_CTR; a.show = 10*IxsaVio.Options.getInt("line_def_Area_CTR",0)
																				+IxsaVio.Options.getInt("show_def_Area_CTR",0);
									}
									if (a.Name.endsWith(" CTA")) {
										a.Type="CTA"; a.color = IxsaVio.Options.getInt("color_def_Area_CTA",0xFF400080);
										a.width = W_d_CTA; a.show = 10*IxsaVio.Options.getInt("line_def_Area_CTA",0)
																				+IxsaVio.Options.getInt("show_def_Area_CTA",0);
									}
									if (a.Name.endsWith(" TMA")) {
										a.Type="TMA"; a.color = IxsaVio.Options.getInt("color_def_Area_TMA",0xFF800080);
										a.width = W_d_TMA; a.show = 10*IxsaVio.Options.getInt("line_def_Area_TMA",0)
																				+IxsaVio.Options.getInt("show_def_Area_TMA",0);
									}
									// When no suffix matched, Type keeps its initial value; if
									// that is empty, the area is skipped.
									if (a.Type.length()<1) continue;
									a.Info=a.Info.concat(" (Class-").concat(txts[4]).concat(")");
							    } else {
									// These areas are named region, hyphen, name and typed by the
									// class text; colour, width and show follow its first letter
									// (P, D, R, M or U).
									a.Name=txts[3]+"-"+SS;
									a.Type=txts[4];
									if (txts[4].startsWith("P")) {a.color = IxsaVio.Options.getInt("color_def_Area_P",0xFFFF0040);
											a.width = W_d_P; a.show = 10*IxsaVio.Options.getInt("line_def_Area_P",0)
													+IxsaVio.Options.getInt("show_def_Area_P",0);}
									if (txts[4].startsWith("D")) {a.color = IxsaVio.Options.getInt("color_def_Area_D",0xFFFF9900);
											a.width = W_d_D; a.show = 10*IxsaVio.Options.getInt("line_def_Area_D",0)
													+IxsaVio.Options.getInt("show_def_Area_D",0);}
									if (txts[4].startsWith("R")) {a.color = IxsaVio.Options.getInt("color_def_Area_R",0xFF0099FF);
											a.width = W_d_R; a.show = 10*IxsaVio.Options.getInt("line_def_Area_R",0)
													+IxsaVio.Options.getInt("show_def_Area_R",0);}
									if (txts[4].startsWith("M")) {a.color = IxsaVio.Options.getInt("color_def_Area_M",0xFFC90093);
											a.width = W_d_M; a.show = 10*IxsaVio.Options.getInt("line_def_Area_M",0)
													+IxsaVio.Options.getInt("show_def_Area_M",0);}
									if (txts[4].startsWith("U")) {a.color = IxsaVio.Options.getInt("color_def_Area_Un",0xFF484848);
											a.width = W_d_U; a.show = 10*IxsaVio.Options.getInt("line_def_Area_Un",0)
													+IxsaVio.Options.getInt("show_def_Area_Un",0);}
							    }
							}
						} else continue;
						M=Pattern.compile("coordinates>(.+?)</coordinates",Pattern.DOTALL).matcher(placemark);
						String[] txt = null;
						// KML coordinates come as "lon,lat,0" triples. Dropping ",0" before spaces or
						// newlines and turning
						// newlines and spaces into commas gives a flat lon,lat list, for example
						// "30,60,0 31,61,0" becomes 30,60,31,61. An odd trailing value is ignored
						// by the /2.
						if (M.find()) txt = M.group(1).trim().replaceAll(",0\\s+", ",").replaceAll("\n",",").replaceAll(" ",",").split(",");
						// With no coordinates element, txt stays null and the area is not stored.
						if (txt!=null&&txt.length>=1) {
							// Only whole pairs become points: seven values give three.
							a.GPs = new GeoPoint[txt.length/2];
							for(n=0; n<a.GPs.length; n++) {
								// KML lists longitude first, so each pair is swapped into "lat
								// lon" text for F.parseGP.
								a.GPs[n] = F.parseGP(txt[n*2+1].trim()+" "+txt[n*2].trim());
							}
							// Without a preset position, the centre is the mean of the vertices:
							// (60,30) and (62,32) give (61,31). Non-null points are summed and the
							// sum is divided by the array length.
							if (a.GP==null) {
								double lat=0, lng=0;
								for(n=0; n<a.GPs.length; n++)
									if (a.GPs[n]!=null) {
										lat = lat+a.GPs[n].getLatitude();
										lng = lng+a.GPs[n].getLongitude();
									}
								lat = lat/(double)a.GPs.length;
								lng = lng/(double)a.GPs.length;
								a.GP = new GeoPoint(lat, lng);
							}
							load_Objects.add_Area_to_DB(db, a, -1);
							nLoaded++;
						}
					}
				}
				// Areas are committed only after the whole file is read; an exception anywhere in
				// it abandons the phase.
				db.setTransactionSuccessful();
				db.endTransaction();
				read.close();
			} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
		}
		// The database is closed before the end message is sent, so the dialog hears the result
		// only after all writes are done.
		try {db.close();} catch (Exception e) {endLoad(st_err+"\n"+st_zapret); return "";}
	    // The end text is "ok", or the error label followed by the collected line fragments and
	    // point names.
	    if (sBErr.length()<1) endLoad("ok");
	    else endLoad(st_err+"\n"+sBErr.toString());
		// The loader's own result is always empty; the outcome reaches callers only through the
		// end message.
		return "";
	}
	
	/**
	 * Linear search by iD over the airports collected so far; returns the first matching index or
	 * -1.
	 */
	private int get_N_AP(String st) {
		for(int ii=0; ii<al_APs.size(); ii++) if (al_APs.get(ii).iD.equals(st)) return ii;
		return -1;
	}
	
	/**
	 * Finds the point that one airways.csv row refers to and tags it with field 7 (H, L or B
	 * become HIGH, LOW or BOTH). Field 2 is trimmed in place, so the caller's array changes too.
	 * Returns the first match or null.
	 */
	private WP get_WP(String[] st) {
		st[2]=st[2].trim();
		// EA in field 4 selects fixes, matched by Name and region; two trailing spaces in field 5
		// retype the fix as FIX-NR.
		if (st[4].equals("EA")) {
			for(WP wp:al_WPs)
				if (st[2].equals(wp.Name)&&(st[3].equals(wp.Info))) {
					if (st[5].endsWith("  ")) wp.Type = "FIX-NR";
					if (st[7] .equals("H")) wp.Usage = "HIGH";
					if (st[7] .equals("L")) wp.Usage = "LOW";
					if (st[7] .equals("B")) wp.Usage = "BOTH";
					return wp;
				}
			return null;
		}
		// Other rows match navaids by Sign and region, and field 5 must start with the first
		// letter of the point's Type, for example V for VOR-DME.
		for(WP wp:al_WPs)
			if (st[2].equals(wp.Sign)&&(st[3].equals(wp.Info))&&
					st[5].startsWith(wp.Type.substring(0, 1))) {
  				if (st[7] .equals("H")) wp.Usage = "HIGH";
				if (st[7] .equals("L")) wp.Usage = "LOW";
				if (st[7] .equals("B")) wp.Usage = "BOTH";
				return wp;
            }
        return null;
	}

	/**
	 * Sends the closing message with end set and the text; if no dialog handler is registered,
	 * nothing is sent.
	 */
	private void endLoad(String msgTxt) {
		Message msg;
		Bundle b;
		if (frag_Dialog_Load_DB.handler!=null) {
			msg = new Message();
			b = new Bundle();
			b.putBoolean("end", true);
			b.putString("end_data", msgTxt);
			msg.setData(b);
			frag_Dialog_Load_DB.handler.sendMessage(msg);
		}
	}
}
