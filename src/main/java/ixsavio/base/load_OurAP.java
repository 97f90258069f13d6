/*
 * Builds a map database from airport, runway, frequency and navaid CSV files in a background
 * loader, reporting progress and the outcome only through messages to frag_Dialog_Load_DB.handler.
 * Airports, runways and frequencies are first filtered into a temporary SQLite database. Airports
 * go in first, because runway and frequency rows are kept only when their airport ident is already
 * stored. A second pass reads each stored airport back with its runway ends and frequencies,
 * converts feet to metres, computes runway length and bearings, and writes it to the target
 * database through load_Objects. When bo_RNT is set, navaids are written straight to the target
 * database inside the same transaction, and the temporary file is deleted at the end.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/***** Загрузка аэродромов из ourAirports в базу GPS-карты. *****/
public class load_OurAP extends AsyncTaskLoader<String> {

    /**
     * Filter flags taken from the constructor bundle; with a null bundle they all stay false.
     */
    private boolean bo_Sea;
    private boolean bo_Hel;
    private boolean bo_small_AP;
    private boolean bo_mid_AP;
    private boolean bo_big_AP;
    private boolean bo_civ_AP;
    private boolean bo_mil_AP;
    private boolean bo_RNT;
    private boolean bo_dirt_RWY;

    /**
     * FIR list searched with contains("[ " + code), so each accepted country code must appear in
     * it after "[ ". If it is empty, loadInBackground stops before touching any file.
     */
    private String stFIRs="";
    /**
     * File name of the target database, without the ".pnd" extension; an empty name aborts the
     * load.
     */
    private String sName ="";
    /**
     * Texts for the error and stage messages, resolved from resources once here so the background
     * thread only concatenates them.
     */
    private String st_err;
    private String st_empty_rpi;
    private String st_emty_name;

    private String st_ap;       // Airports
    private String st_vpp;      // Runways
    private String st_freq;     // Frequencies
    private String st_ap_write; // Airports write to DB
    private String st_rnt;      // Navaids

///// Конструктор
    public load_OurAP(Context c, Bundle inBb){
        super(c);
        // All fields are filled only when a bundle is given; otherwise stFIRs and sName stay ""
        // and the load ends at its first check.
        if (inBb!=null){
            bo_Sea    = inBb.getBoolean("Sea", true);
            bo_Hel    = inBb.getBoolean("Hel", false);
            bo_small_AP = inBb.getBoolean("small_AP", true);
            bo_mid_AP   = inBb.getBoolean("mid_AP", true);
            bo_big_AP   = inBb.getBoolean("big_AP", true);
            bo_civ_AP = inBb.getBoolean("civ_AP", true);
            bo_mil_AP = inBb.getBoolean("mil_AP", true);
            bo_RNT    = inBb.getBoolean("RNT", true);
            bo_dirt_RWY = inBb.getBoolean("dirt_RWY", true);

            stFIRs  = inBb.getString("FIR", "");
            sName   = inBb.getString("name", "");

            st_err        = c.getString(R.string.st_Error);
            st_empty_rpi  = c.getString(R.string.ownDB_err_emty_Country);
            st_emty_name  = c.getString(R.string.DB_null_Name_DB);

            st_ap = c.getString(R.string.ourAP_read_Airports);
            st_vpp = c.getString(R.string.ourAP_read_RWY);
            st_freq = c.getString(R.string.ourAP_read_Freq);
            st_ap_write = c.getString(R.string.ourAP_write_Airports);
            st_rnt = c.getString(R.string.ourAP_write_RNT);

        }
    }

// Загрузка данных

    @Override
    public String loadInBackground() {

        // Both checks report through endLoad rather than the return value, which is always "".
        if (stFIRs.length()<1){endLoad (st_err + "\n" + st_empty_rpi); return "";} //Пустой список стран
        if (sName.length()<1){endLoad (st_err + "\n" + st_emty_name); return "";} //Пустое имя?


        String datRow;
        String[] splitRow;
        try{

//========================== Create DB ==========================
            SQLiteDatabase mDB = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + sName + ".pnd");
            // Создание временной базы
            SQLiteDatabase tDB = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "NavData/OurARPTs/db_temp.db", null);

            // Each table is created if missing and then emptied, so rows left over from an earlier
            // run never mix with this one.
            tDB.execSQL("create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT,ident TEXT, ICAO TEXT, Name TEXT, Town TEXT, Type TEXT, Usage TEXT,Lat TEXT, Lon TEXT, H TEXT);");
            tDB.delete("airports", null, null); //Очистка базы
            tDB.execSQL("create table if not exists rw_end (_id INTEGER PRIMARY KEY AUTOINCREMENT,ident TEXT, iD TEXT, Lat1 TEXT, Lon1 TEXT,Lat2 TEXT, Lon2 TEXT, H TEXT, W TEXT, dL TEXT, Info TEXT);");
            tDB.delete("rw_end", null, null); //Очистка базы
            tDB.execSQL("create table if not exists freq (_id INTEGER PRIMARY KEY AUTOINCREMENT,ident TEXT, Info TEXT);");
            tDB.delete("freq", null, null); //Очистка базы

//========================== Airports ==========================
            int i = 0;
            // i counts rows accepted so far and ii counts lines read; both go into every progress
            // message.
            int ii = 0;
            // One transaction covers all three temporary tables and is committed only after the
            // last CSV is read.
            tDB.beginTransaction();

// Открываем файл airports.csv

            FileReader fReadA = new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/airports.csv");
            BufferedReader htmlReaderA = new BufferedReader(fReadA);

            // A type 0 message opens a stage, with its title in "msg" and cur_1 and cur_2 set to
            // zero because the line count is not known yet.
            if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                Message msg = new Message();
                Bundle bb = new Bundle();
                bb.putInt("type", 0);    //Индикатор
                bb.putString("msg", st_ap); // Название стадии
                bb.putInt("cur_1", 0);    //Текущее значение
                bb.putInt("cur_2", 0);    //Предполагаемое максимальное значение
                msg.setData(bb);
// Отправляем сообщение
                frag_Dialog_Load_DB.handler.sendMessage(msg);
            }
//---------------------- DataRows ----------------------
            ContentValues cv = new ContentValues(); // для начального заполнения
            while ((datRow=htmlReaderA.readLine())!=null){
                ii++;

                // A type 1 message is sent for every line, before any filtering, so skipped lines
                // still move the progress.
                if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                    Message msg = new Message();
                    Bundle bb = new Bundle();
                    bb.putInt("type", 1);    //Индикатор
                    bb.putInt("cur_1", i);    //Текущее значение
                    bb.putInt("cur_2", ii);    //Предполагаемое максимальное значение
                    msg.setData(bb);
// Отправляем сообщение
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                // The whole line is searched, so a row that has "closed" or "Delete" in any field
                // is dropped, and the header row is dropped by its "elevation_ft" column name.
                if (!datRow.contains(",")||datRow.contains("closed")||datRow.contains("elevation_ft")||datRow.contains("Delete")){continue;} //Запись без разделителя, или не наша
                // String.split drops trailing empty fields; appending " ," turns an empty last
                // column into " ", so the indexes used below stay inside the array. The last real
                // column therefore carries a trailing space.
                datRow=datRow+" ,";
                datRow=datRow.replaceAll("\"","");
                splitRow = datRow.split(",");

                //Контроль FIR, Тип, использование
                //Не наш FIR, или FIR пуст
                if(stFIRs.contains("[ "+splitRow[8])&&splitRow[8].length()>=1
                        &&(!splitRow[2].contains("heli")||bo_Hel)                  //Вертолётный
                        &&(!splitRow[2].contains("sea")||bo_Sea)                   //Морской
                        &&(!splitRow[2].contains("large")||bo_big_AP)              //Большой
                        &&(!splitRow[2].contains("medium")||bo_mid_AP)             //Средний
                        &&(!splitRow[2].contains("small")||bo_small_AP))           //Малый
                {
                    String AP_Use="";    //Seabase, Helicopter,
                    String AP_Type="Civil";

                    // Seaplane and heliport types get a usage label; every other type keeps an
                    // empty usage.
                    if (splitRow[2].contains("seaplane")){AP_Use="Seabase";}
                    if (splitRow[2].contains("heli"))    {AP_Use="Helicopter";}

                    // A name with "Base" that is not a seaplane base marks the field as military.
                    // "North Air Base" becomes Military, while "Lake Seaplane Base" stays Civil.
                    if (splitRow[3].contains("Base")&&!splitRow[3].contains("Seaplane")){AP_Type="Military";}  // Найдено Base, но не Seaplane Base

                    // A second filter runs on the derived type and usage, so disabling civil or
                    // military fields takes effect here and not in the column 2 test.
                    if (!(AP_Type.contains("Mil")&&!bo_mil_AP)             //Both mil & civ, if one is false
                            &&!(AP_Type.contains("Civ")&&!bo_civ_AP)
                            &&!(AP_Use.contains("Sea")&&!bo_Sea)
                            &&!(AP_Use.contains("Hel")&&!bo_Hel)
                            ){

                        cv.clear();
                        // The longer words must be removed before "Air" and "Field". Otherwise
                        // "Airport" would leave "port" behind. Example: "Lake Field Airport" loses
                        // "Airport", then "Field", and trims to "Lake".
                        splitRow[3] = splitRow[3].replaceAll("Airfield", "");
                        splitRow[3] = splitRow[3].replaceAll("Airport", "");
                        splitRow[3] = splitRow[3].replaceAll("Aerodrom", "");
                        splitRow[3] = splitRow[3].replaceAll("Airstrip", "");
                        splitRow[3] = splitRow[3].replaceAll("Naval", "");

                        splitRow[3] = splitRow[3].replaceAll("Air", "");
                        splitRow[3] = splitRow[3].replaceAll("Base", "");
                        splitRow[3] = splitRow[3].replaceAll("Force", "");
                        splitRow[3] = splitRow[3].replaceAll("Field", "");

                        splitRow[3] = splitRow[3].trim();

                        // Column 12 is used as the short code; when it is empty, the cleaned name
                        // takes its place.
                        if (splitRow[12].length()<1){splitRow[12]=splitRow[3];} // Если нет кода, берем Название
                        cv.put("ident", splitRow[1]);               // Уник номер
                        cv.put("ICAO",  splitRow[12]);              // Сокращение
                        cv.put("Name",  splitRow[3]);               // Название
                        cv.put("Town",  splitRow[10].length()>0
                                ?splitRow[10]
                                :splitRow[3]);               // Если пусто, то берем Название
                        cv.put("Type", AP_Type);                    // Тип
                        cv.put("Usage",AP_Use);                     // Использование
                        cv.put("Lat",   splitRow[4]);               // Широта
                        cv.put("Lon",   splitRow[5]);               // Долгота
                        // An empty elevation is stored as "0", because the second pass parses it
                        // as a number and skips any airport whose value fails to parse.
                        cv.put("H",     splitRow[6].length()>0?splitRow[6]:"0"); // Высота

                        tDB.insert("airports", null, cv); // Вставляем запись
                        i++;
                    }
                }

            }

//========================== Runway ==========================

// Открываем файл Runway.csv

            FileReader fReadR = new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/runways.csv");
            BufferedReader htmlReaderR = new BufferedReader(fReadR);

            if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                Message msg = new Message();
                Bundle bb = new Bundle();
                bb.putInt("type", 0);    //Индикатор
                bb.putString("msg", st_vpp); // Название стадии
                bb.putInt("cur_1", 0);    //Текущее значение
                bb.putInt("cur_2", 0);    //Предполагаемое максимальное значение
                msg.setData(bb);
// Отправляем сообщение
                frag_Dialog_Load_DB.handler.sendMessage(msg);
            }

//---------------------- DataRows ----------------------
            i=0;
            ii=0;
            while ((datRow=htmlReaderR.readLine())!=null){
                ii++;
                if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                    Message msg = new Message();
                    Bundle bb = new Bundle();
                    bb.putInt("type", 1);    //Индикатор
                    bb.putInt("cur_1", i);    //Текущее значение
                    bb.putInt("cur_2", ii);    //Предполагаемое максимальное значение
                    msg.setData(bb);
// Отправляем сообщение
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                if (!datRow.contains(",")){continue;} //Запись без разделителя
                datRow=datRow+" ,";
                datRow=datRow.replaceAll("\"","");

                splitRow = datRow.split(",");

                // A "1" in column 7 marks a closed runway, which is skipped.
                if (splitRow[7].contains("1")){continue;} // Маркер закрытой ВПП
                // Surfaces containing ASP or CON, in any case, always pass. Other surfaces pass
                // only when bo_dirt_RWY is set.
                if (!(splitRow[5].toUpperCase().contains("ASP")||splitRow[5].toUpperCase().contains("CON")||bo_dirt_RWY)){continue;} //Не бетон и не асфальт

                // Both ends need coordinates, since the second pass parses them to compute length
                // and bearing.
                if (splitRow[9].length()<1||splitRow[10].length()<1){continue;} //1-е Начало пустое
                if (splitRow[15].length()<1||splitRow[16].length()<1){continue;} //2-е Начало пустое

                // LIKE without wildcards acts as an ident match that ignores ASCII case. When no
                // airport matches, the runway belongs to a filtered airport and is dropped.
                Cursor cur = tDB.rawQuery("SELECT ident FROM airports WHERE ident LIKE ?", new String[]{splitRow[2]});
                if (!cur.moveToFirst()) {cur.close();continue;} // Not found AP -> continue

                // Each runway is stored as two rows, one per end. In each row, Lat1/Lon1 hold that
                // end's own coordinates and Lat2/Lon2 hold the opposite end.
                cv.clear();
                cv.put("ident", splitRow[2]);        // Уник Номер
                cv.put("iD", splitRow[8]);           // Идентификатор ВПП
                cv.put("Lat1",  splitRow[9]);        // Широта 1-е начало
                cv.put("Lon1",  splitRow[10]);       // Долгота 1-е начало
                cv.put("Lat2",  splitRow[15]);        // Широта 2-е начало
                cv.put("Lon2",  splitRow[16]);       // Долгота 2-е начало
                // Elevation and threshold offset are trimmed and default to "0", because the
                // second pass parses both.
                cv.put("H",     splitRow[11].trim().length()>0?splitRow[11].trim():"0"); // Высота
                cv.put("dL",    splitRow[13].trim().length()>0?splitRow[13].trim():"0"); // Смещение 1-го порога
                cv.put("W"  ,   splitRow[4]);       // Ширина
                cv.put("Info",  splitRow[5]);       // Покрытие

                tDB.insert("rw_end", null, cv); // Вставляем запись
                // cv is not cleared, so ident, W and Info carry over from the first end; only the
                // end-specific columns are replaced.
                cv.put("iD", splitRow[14]);        // Идентификатор 2-го конца ВПП
                cv.put("Lat1",  splitRow[15]);     // Широта 1-е начало
                cv.put("Lon1",  splitRow[16]);     // Долгота 1-е начало
                cv.put("Lat2",  splitRow[9]);       // Широта 2-е начало
                cv.put("Lon2",  splitRow[10]);      // Долгота 2-е начало
                cv.put("H",     splitRow[17].trim().length()>0?splitRow[17].trim():"0"); // Высота
                cv.put("dL",    splitRow[19].trim().length()>0?splitRow[19].trim():"0"); // Смещение 1-го порога

                tDB.insert("rw_end", null, cv); // Вставляем запись
                cur.close();
                i++;

            }

//========================== Frequencies ==========================
            double d_Freq;

// Открываем файл airport-frequencies.csv

            FileReader fReadF = new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/airport-frequencies.csv");
            BufferedReader htmlReaderF = new BufferedReader(fReadF);

            if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                Message msg = new Message();
                Bundle bb = new Bundle();
                bb.putInt("type", 0);    //Индикатор
                bb.putString("msg", st_freq); // Название стадии
                bb.putInt("cur_1", 0);    //Текущее значение
                bb.putInt("cur_2", 0);    //Предполагаемое максимальное значение
                msg.setData(bb);
// Отправляем сообщение
                frag_Dialog_Load_DB.handler.sendMessage(msg);
            }

//---------------------- DataRows ----------------------
            i=0;
            ii=0;
            while ((datRow=htmlReaderF.readLine())!=null){
                ii++;
                if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                    Message msg = new Message();
                    Bundle bb = new Bundle();
                    bb.putInt("type", 1);    //Индикатор
                    bb.putInt("cur_1", i);    //Текущее значение
                    bb.putInt("cur_2", ii);    //Предполагаемое максимальное значение
                    msg.setData(bb);
// Отправляем сообщение
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

                if (!datRow.contains(",")){continue;} //Запись без разделителя
                datRow=datRow+" ,";
                // Quotes and parentheses are stripped because the stored text wraps the
                // description in parentheses. Replacing ", " with a space keeps a comma followed
                // by a space inside a description from splitting the row.
                datRow=datRow.replaceAll("[\"()]","");
                datRow=datRow.replaceAll(", "," ");

                splitRow = datRow.split(",");
                Cursor cur = tDB.rawQuery("SELECT ident FROM airports WHERE ident LIKE ?", new String[]{splitRow[2]});
                if (!cur.moveToFirst()) {cur.close();continue;} // Not found AP -> continue

                cv.clear();
                cv.put("ident", splitRow[2]);               // Уник Номер
                // The frequency is taken from the last column and the description from the one
                // before it, counting from the end so that extra columns in the middle do not
                // matter. Because of the appended " ,", these reads rely on split dropping the
                // trailing empty field and on the last column holding a number. A row whose last
                // column is blank or not numeric is skipped.
                try {d_Freq = Double.parseDouble(splitRow[splitRow.length-1]);}
                catch (NumberFormatException e) {cur.close();continue;}
                // Stored text has the form "column 3: frequency (description)". The frequency is
                // formatted with F.RoundToStr(d_Freq, 1000).
                cv.put("Info", splitRow[3]+": "+F.RoundToStr(d_Freq,1000)+" ("+splitRow[splitRow.length-2]+")");
                tDB.insert("freq", null, cv); // Вставляем запись
                cur.close();
                i++;

            }


            // Committing here makes all three temporary tables complete before the second pass
            // queries them.
            tDB.setTransactionSuccessful();
            tDB.endTransaction();



//========================== Пишем аэродромы в рабочую базу ==========================

//Создние транзакции
            mDB.beginTransaction();

            GeoPoint aGP; // Координаты аэропорта

// Чтение таблицы airports
            Cursor curAP = tDB.rawQuery("SELECT * FROM airports", null);
            // The row count sets the maximum of the progress bar for this stage, so cur_2 stays
            // fixed while cur_1 grows.
            int n_AP = curAP.getCount(); //Количество строк


            AP tAP;

            StringBuilder sComb=new StringBuilder(); // Работаем через SB

            // Two mutable points are reused for every runway and navaid, which is why the runway
            // end position is copied into a new GeoPoint below.
            GeoPoint dGP_first =new GeoPoint(0.0,0.0);
            GeoPoint dGP_last =new GeoPoint(0.0,0.0);

            // Today's date, taken once, is passed to F.magVar for every runway.
            Calendar buf_date = Calendar.getInstance();


            if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                Message msg = new Message();
                Bundle bb = new Bundle();
                bb.putInt("type", 0);    //Индикатор
                bb.putString("msg", st_ap_write); // Название стадии
                bb.putInt("cur_1", 0);    //Текущее значение
                bb.putInt("cur_2", n_AP); //Предполагаемое максимальное значение
                msg.setData(bb);
// Отправляем сообщение
                frag_Dialog_Load_DB.handler.sendMessage(msg);
            }

            if (curAP.moveToFirst()) {
                i=0;
                do {
                    if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                        Message msg = new Message();
                        Bundle bb = new Bundle();
                        bb.putInt("type", 1);    //Индикатор
                        bb.putInt("cur_1", i);    //Текущее значение
                        bb.putInt("cur_2", n_AP); //Предполагаемое максимальное значение
                        msg.setData(bb);
// Отправляем сообщение
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }


                    tAP = new AP();

                    sComb.setLength(0);

                    // Cursor columns follow the airports table order: 1 ident, 2 ICAO, 3 Name, 4
                    // Town, 5 Type, 6 Usage, 7 Lat, 8 Lon, 9 H.
                    tAP.iD   = curAP.getString(2);
                    tAP.Name = curAP.getString(3);
                    tAP.Town = curAP.getString(4);
                    tAP.Type = curAP.getString(5);
                    tAP.Usage = curAP.getString(6);

                    try {
                        // Feet are converted to metres and rounded, so 1000 ft gives 304.8 and is
                        // stored as 305. A parse failure skips the airport: continue in a do-while
                        // jumps to moveToNext, and i is not incremented.
                        aGP = new GeoPoint(Double.parseDouble(curAP.getString(7)), Double.parseDouble(curAP.getString(8)));
                        tAP.GP=aGP;
                        tAP.H = (int)Math.round(Double.parseDouble(curAP.getString(9)) * 0.3048);
                    }
                    catch (NumberFormatException e) {continue;}

///////// Чтение таблицы ВПП
                    Cursor curRW = tDB.rawQuery("SELECT * FROM rw_end WHERE ident LIKE ?", new String[]{curAP.getString(1)});
                    if (curRW.moveToFirst()) {

                        do {

                            // The cursor position, counted from 0 for each airport, indexes RWEs.
                            // Each runway adds two ends, so an airport with two runways fills
                            // indexes 0 to 3.
                            ii=curRW.getPosition();
                            tAP.RWEs[ii]=new RWE();

                            tAP.RWEs[ii].iD=curRW.getString(2);

                            dGP_first.setLatitude(Double.parseDouble(curRW.getString(3)));
                            dGP_first.setLongitude(Double.parseDouble(curRW.getString(4)));

                            dGP_last.setLatitude(Double.parseDouble(curRW.getString(5)));
                            dGP_last.setLongitude(Double.parseDouble(curRW.getString(6)));

                            tAP.RWEs[ii].GP=new GeoPoint(dGP_first);
                            tAP.RWEs[ii].H= Double.parseDouble(curRW.getString(7)) * 0.3048;

                            // The length is the distance in metres between the two thresholds.
                            long d_L =dGP_first.distanceTo(dGP_last); //Длина ВПП

                            tAP.RWEs[ii].L=(int)d_L;

                            // The true bearing from this end toward the opposite end becomes IK.
                            // MK is that bearing minus the F.magVar value at the end's position
                            // for today's date, rounded before F.to360 is applied.
                            double d_IK = dGP_first.bearingTo(dGP_last); //Значение ик

                            double d_AngleMK = d_IK - F.magVar(dGP_first.getLatitude(), dGP_first.getLongitude(), 0.0,
                                                             buf_date.get(Calendar.DATE), buf_date.get(Calendar.MONTH) + 1, buf_date.get(Calendar.YEAR),
                                                             "WMM", null);



                            tAP.RWEs[ii].MK = F.to360(Math.round(d_AngleMK));
                            tAP.RWEs[ii].IK = d_IK;

                            long d_W=0;
                            // An empty width gives 0. Width and threshold offset are converted
                            // from feet to metres.
                            if (curRW.getString(8).length()>0){d_W=Math.round(Double.parseDouble(curRW.getString(8)) * 0.3048);} //ширина
                            tAP.RWEs[ii].dL = Math.round(Float.valueOf(curRW.getString(9)) * 0.3048f); // Смещение 1- го порога
                            // Example Info: iD "09", a length of 2500 and 148 ft of width (45.1 m,
                            // rounded to 45) give "RWY09: L-2500m, W-45m, " followed by the
                            // surface text.
                            tAP.RWEs[ii].Info="RWY"+tAP.RWEs[ii].iD+": L-"+d_L+"m, W-"+d_W+"m, "+curRW.getString(10);


                        }while (curRW.moveToNext());

                    }

                    curRW.close();


////// Чтение FREQ
                    Cursor curFR = tDB.rawQuery("SELECT * FROM freq WHERE ident LIKE ?", new String[]{curAP.getString(1)});
                    if (curFR.moveToFirst()) {
                        do {
                                // Frequency lines are joined with newlines, and trim drops the
                                // final one. An airport with no frequencies gets an empty Com.
                                sComb.append(curFR.getString(2)).append("\n");
                        }while (curFR.moveToNext());
                    }
                    tAP.Com=sComb.toString().trim();
                    curFR.close();


                    load_Objects.add_AP_to_DB(mDB, tAP, -1L);
                    i++;

                } while (curAP.moveToNext());
            }

            curAP.close();
            // Пишем навиды, если включено в дилоге

            if (bo_RNT){
//========================== Navids ==========================
// Открываем файл navaids.csv

                FileReader fReadN = new FileReader(IxsaVio.pathIxsaVio + "NavData/OurARPTs/navaids.csv");
                htmlReaderF=new BufferedReader(fReadN);

                if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                    Message msg = new Message();
                    Bundle bb = new Bundle();
                    bb.putInt("type", 0);    //Индикатор
                    bb.putString("msg", st_rnt); // Название стадии
                    bb.putInt("cur_1", 0);    //Текущее значение
                    bb.putInt("cur_2", 0);    //Предполагаемое максимальное значение
                    msg.setData(bb);
// Отправляем сообщение
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

//---------------------- DataRows ----------------------
                i=0;
                ii=0;
                while ((datRow=htmlReaderF.readLine())!=null){
                    ii++;
                    if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
                        Message msg = new Message();
                        Bundle bb = new Bundle();
                        bb.putInt("type", 1);    //Индикатор
                        bb.putInt("cur_1", i);    //Текущее значение
                        bb.putInt("cur_2", ii);    //Предполагаемое максимальное значение
                        msg.setData(bb);
// Отправляем сообщение
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    if (!datRow.contains(",")){continue;} //Запись без разделителя
                    datRow=datRow + " ,";
                    datRow=datRow.replaceAll("\"", "");
                    splitRow = datRow.split(",");
                    //Контроль FIR

                    if(stFIRs.contains("[ " + splitRow[9])) //Наш

                    {

                        WP tWP = new WP(); // Временная ТЗ на ЗУ
                        tWP.Name = splitRow[3];      // Name
                        tWP.Sign = splitRow[2];      // iD
                        tWP.Type = splitRow[4];      // NDB / VORTAC, etc
                        // The usage text from column 17 is cut to at most four characters.
                        if (splitRow[17].length()>4){splitRow[17]=splitRow[17].substring(0,4);} //Отсекаем лишнее
                        tWP.Usage = splitRow[17];    // NAV
                        tWP.Freq = splitRow[5];      // Частота

                        dGP_first.setLatitude(Double.parseDouble(splitRow[6]));    //Широта
                        dGP_first.setLongitude(Double.parseDouble(splitRow[7]));   //Долгота

                        dGP_last.setLatitude(Double.parseDouble(splitRow[6]));
                        dGP_last.setLongitude(Double.parseDouble(splitRow[7]));

                        if (splitRow[12].length()>0&&!splitRow[6].contains(splitRow[12])&&splitRow[13].length()>0&&!splitRow[7].contains(splitRow[13])){
                            dGP_last.setLatitude(Double.parseDouble(splitRow[12]));
                            dGP_last.setLongitude(Double.parseDouble(splitRow[13]));
                        }

                        tWP.GP=dGP_first;
                        // A blank elevation gives 0; otherwise feet are converted to metres and
                        // rounded.
                        if (splitRow[8].trim().length()>0) {tWP.H = (int) Math.round(Double.parseDouble(splitRow[8]) * 0.3048);}  // H
                        else {tWP.H = 0;}

                        load_Objects.add_WP_to_DB(mDB, tWP, -1);
                        i++;
                    }

                }
            }
//==========================Close DBs ==========================
            mDB.setTransactionSuccessful();
            mDB.endTransaction();

            // htmlReaderF refers to the navaid reader when bo_RNT is set, and to the frequency
            // reader otherwise.
            htmlReaderF.close();

            tDB.close();
            mDB.close();

            // The temporary database is deleted only after tDB is closed.
            File fTDB = new File(IxsaVio.pathIxsaVio + "NavData/OurARPTs/db_temp.db");
            SQLiteDatabase.deleteDatabase(fTDB);

            // "ok" in end_data signals success; an IOException sends only the error text.
            endLoad ("ok"); // Closing load
        } catch (IOException e) {endLoad(st_err);}

        // The return value carries no result; the dialog learns the outcome only from endLoad.
        return "";
    }

    /**
     * Sends the end message carrying the flag "end" and the outcome text. Without a handler, the
     * outcome is lost.
     */
    private void endLoad(String st_in){
        if (frag_Dialog_Load_DB.handler != null) { // Handler не null?
// Отправляем сообщение
            Message msg = new Message();
            Bundle bb = new Bundle();
            bb.putBoolean("end", true);         //Признак окончания
            bb.putString("end_data", st_in);   //Готово или Ошибка
            msg.setData(bb);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

}
