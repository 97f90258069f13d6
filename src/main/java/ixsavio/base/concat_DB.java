/*
 * Merges several SQLite databases, given as file paths, into one new database under the GPSMap
 * folder. The tables copied are waypoints, airways, airports with their runway ends, and areas
 * with their boundary points. Each record is read by column position and written to the target
 * through the load_Objects add methods, all inside one transaction. While it works it posts
 * progress messages to frag_Dialog_Load_DB.handler: a type 0 header with a label, then type 1
 * messages with a cur_1 position and a cur_2 count. After the commit it deletes the sources,
 * closes and clears gps_Map.nav_dbs, and sends an end message that carries the outcome.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

public class concat_DB extends AsyncTaskLoader<String>{

    /**
     * Source database paths from the "list_db" key; null when no bundle or no such key is given,
     * which loadInBackground treats as invalid input.
     */
    private ArrayList<String> al_names;
    /**
     * Base name of the target file, without folder or extension; it defaults to "" so that a
     * missing name is rejected.
     */
    private String sName="";
    /**
     * Labels resolved once from resources in the constructor and used only in the per-table
     * progress headers.
     */
    private String st_WP,st_AP,st_Area,st_AW;

    public concat_DB(Context context,Bundle data) {
        super(context);
        st_WP=context.getString(R.string.db_Own_WP);
        st_AP=context.getString(R.string.db_Own_AP);
        st_Area=context.getString(R.string.db_Own_Area);
        st_AW=context.getString(R.string.st_AWs);
        if (data!=null){
            sName=data.getString("name","");
            al_names=data.getStringArrayList("list_db");
        }
    }

    @Override
    public String loadInBackground() {
        // Both a non-empty source list and a non-empty name are required; otherwise only the end
        // message with "error" is sent, and the method returns "" rather than "error".
        if (al_names!=null&&(al_names.size()>=1)&&(sName.length()>=1)){
            try {
                // The target is IxsaVio.pathIxsaVio + "GPSMap/" + sName + ".pnd"; a name of "base"
                // becomes ".../GPSMap/base.pnd".
                SQLiteDatabase db=load_Objects.createDB(IxsaVio.pathIxsaVio+"GPSMap/"+sName+".pnd");
                // A single transaction covers every source, so setTransactionSuccessful is reached
                // only if all sources are copied without an exception.
                db.beginTransaction();
                for (String s:al_names){
                    // openOrCreateDatabase creates an empty file for a missing path, and its first
                    // query then finds no wps table and throws, so the run ends in "error".
                    SQLiteDatabase db_tmp = SQLiteDatabase.openOrCreateDatabase(s, null);
                    // Every progress message is skipped when the static handler is null, so the
                    // merge runs the same without a dialog.
                    if (frag_Dialog_Load_DB.handler!=null){
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        // A type 0 message carries the header text and resets both counters to
                        // zero before a table's records are counted.
                        b.putInt("type",0);
                        b.putString("msg","DB: "+new File(s).getName()+"\n"+st_WP+":");
                        b.putInt("cur_1",0);b.putInt("cur_2",0);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    //сохраняем ППМ
                    Cursor cursor=db_tmp.rawQuery("SELECT * FROM wps",null);
                    // Columns come from SELECT * by position, so the source table's column order
                    // must match: index 0 is skipped and 1 to 10 fill Name through show.
                    if (cursor.moveToFirst()){
                        do {
                            WP WP=new WP();
                            WP.Name=cursor.getString(1);WP.Sign=cursor.getString(2);WP.Freq=cursor.getString(3);
                            WP.Type=cursor.getString(4);WP.Usage=cursor.getString(5);WP.GP=new GeoPoint(cursor.getDouble(6),cursor.getDouble(7));
                            WP.H=cursor.getInt(8);WP.Info=cursor.getString(9);WP.show=cursor.getInt(10);
                            load_Objects.add_WP_to_DB(db,WP,-1);
                            if (frag_Dialog_Load_DB.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type",1);
                                // cur_1 is the zero-based cursor position, so three rows report
                                // 0/3, 1/3 and 2/3.
                                b.putInt("cur_1",cursor.getPosition());b.putInt("cur_2",cursor.getCount());
                                msg.setData(b);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        }while (cursor.moveToNext());
                    }
                    //сохраняем воздушные трассы
                    if (frag_Dialog_Load_DB.handler!=null){
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putInt("type",0);
                        b.putString("msg","DB: "+new File(s).getName()+"\n"+st_AW+":");
                        b.putInt("cur_1",0);b.putInt("cur_2",0);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    cursor=db_tmp.rawQuery("SELECT * FROM aws",null);
                    if (cursor.moveToFirst()){
                        do {
                            AW AW=new AW();
                            // way_2 is true only when the stored value is 2; any other value, for
                            // example 1, gives false.
                            AW.Name=cursor.getString(1);AW.way_2=cursor.getInt(2)==2;
                            AW.Usage=cursor.getString(3);AW.Info=cursor.getString(4);AW.P1=cursor.getString(5);AW.P2=cursor.getString(6);
                            AW.GP1=new GeoPoint(cursor.getDouble(7),cursor.getDouble(8));AW.GP2=new GeoPoint(cursor.getDouble(9),cursor.getDouble(10));
                            AW.color=cursor.getInt(11);AW.width=cursor.getInt(12);AW.show=cursor.getInt(13);
                            load_Objects.add_AW_to_DB(db, AW, -1);
                            if (frag_Dialog_Load_DB.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type",1);
                                b.putInt("cur_1",cursor.getPosition());b.putInt("cur_2",cursor.getCount());
                                msg.setData(b);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        }while (cursor.moveToNext());
                    }
                    //сохраняем аэродромы
                    if (frag_Dialog_Load_DB.handler!=null){
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putInt("type",0);
                        b.putString("msg","DB: "+new File(s).getName()+"\n"+st_AP+":");
                        b.putInt("cur_1",0);b.putInt("cur_2",0);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // An explicit column list fixes the indexes 0 to 12 whatever the table's own
                    // column order; _id at index 0 is used only to find this airport's runway
                    // ends.
                    cursor = db_tmp.rawQuery("SELECT _id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, show FROM airports",null);
                    if (cursor.moveToFirst()){
                        do {
                            AP AP=new AP();
                            AP.iD=cursor.getString(1);AP.Name=cursor.getString(2);AP.Town=cursor.getString(3);
                            AP.GP=new GeoPoint(cursor.getDouble(4),cursor.getDouble(5));AP.H=cursor.getInt(6);
                            AP.Type=cursor.getString(7);AP.Usage=cursor.getString(8);AP.Info=cursor.getString(9);AP.Com=cursor.getString(10);AP.UTC=cursor.getString(11);
                            AP.show=cursor.getInt(12);
                            //сохраняем ВПП
                            Cursor cur_rwes=db_tmp.rawQuery("SELECT * FROM rwy_ends WHERE id_ap = "+cursor.getString(0),null);
                            // Runway ends are matched by id_ap against the airport's _id read as
                            // text. Row n fills slot RWEs[n], so more rows than the array holds
                            // throw and end the run in "error".
                            if (cur_rwes.moveToFirst()){
                                do {
                                    int pas=cur_rwes.getPosition();
                                    // An existing slot object is reused and only null slots get a
                                    // new RWE.
                                    if (AP.RWEs[pas]==null) AP.RWEs[pas]=new RWE();
                                    AP.RWEs[pas].iD=cur_rwes.getString(2);
                                    AP.RWEs[pas].GP=new GeoPoint(cur_rwes.getDouble(3),cur_rwes.getDouble(4));
                                    AP.RWEs[pas].H=cur_rwes.getDouble(5);AP.RWEs[pas].L=cur_rwes.getInt(6);
                                    AP.RWEs[pas].UNG=cur_rwes.getString(7);AP.RWEs[pas].MK=cur_rwes.getInt(8);AP.RWEs[pas].IK=cur_rwes.getDouble(9);
                                    AP.RWEs[pas].dL=cur_rwes.getInt(10);
                                    AP.RWEs[pas].Info=cur_rwes.getString(11);
                                }while (cur_rwes.moveToNext());
                            }
                            cur_rwes.close();
                            // The airport is written only after its runway ends are filled, so
                            // they are stored with it.
                            load_Objects.add_AP_to_DB(db,AP,-1L);
                            if (frag_Dialog_Load_DB.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type",1);
                                b.putInt("cur_1",cursor.getPosition());b.putInt("cur_2",cursor.getCount());
                                msg.setData(b);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }

                        }while (cursor.moveToNext());
                    }
                    //сохраняем районы
                    if (frag_Dialog_Load_DB.handler!=null){
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putInt("type",0);
                        b.putString("msg","DB: "+new File(s).getName()+"\n"+st_Area+":");
                        b.putInt("cur_1",0);b.putInt("cur_2",0);
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    cursor=db_tmp.rawQuery("SELECT * FROM areas",null);
                    if (cursor.moveToFirst()){
                        do {
                            AREA A=new AREA();
                            // GP must exist before setLatitude and setLongitude are called on it
                            // below.
                            A.GP=new GeoPoint(0.0,0.0);
                            A.Name=cursor.getString(1);A.Type=cursor.getString(2);A.Info=cursor.getString(3);
                            A.GP.setLatitude(cursor.getDouble(4));A.GP.setLongitude(cursor.getDouble(5));
                            A.width=cursor.getInt(6);A.color=cursor.getInt(7);A.show=cursor.getInt(8);
                            // The boundary points of each area are matched by id_area against the
                            // area's _id, with no ORDER BY, so vertices keep the order SQLite
                            // returns them in.
                            Cursor cur_points=db_tmp.rawQuery("SELECT Lat, Lon FROM areas_points WHERE id_area = "+cursor.getString(0),null);
                            ArrayList<GeoPoint> gps=new ArrayList<>();
                            if (cur_points.moveToFirst()){
                                do {
                                    gps.add(new GeoPoint(cur_points.getDouble(0),cur_points.getDouble(1)));
                                }while (cur_points.moveToNext());
                            }
                            cur_points.close();
                            // An area with no points gets a zero-length array, not null.
                            A.GPs=gps.toArray(new GeoPoint[gps.size()]);
                            load_Objects.add_Area_to_DB(db,A,-1L);
                            if (frag_Dialog_Load_DB.handler!=null){
                                Message msg=new Message();
                                Bundle b=new Bundle();
                                b.putInt("type",1);
                                b.putInt("cur_1",cursor.getPosition());b.putInt("cur_2",cursor.getCount());
                                msg.setData(b);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        }while (cursor.moveToNext());
                    }
                    cursor.close();
                    // Each source is closed before the next one is opened.
                    db_tmp.close();
                }
                // The commit comes before close, so every record from every source is committed
                // together.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                // Source files are deleted only after the merged database has been committed.
                for (String s:al_names){
                    // deleteDatabase removes the database file along with its journal files.
                    SQLiteDatabase.deleteDatabase(new File(s));
                }
                // Any databases held in gps_Map.nav_dbs are closed one by one, skipping null
                // entries, and the list is then set to null.
                if (gps_Map.nav_dbs!=null){
                    for (SQLiteDatabase dB :gps_Map.nav_dbs){
                        if (dB!=null) dB.close();
                    }
                }
                gps_Map.nav_dbs=null;
                endLoad("ok");
                return "ok";
            }catch (Exception ex){
                // An exception anywhere, even in the last source, reports "error"; the sources are
                // not deleted because deletion follows the commit.
                endLoad("error");
                return "error";
            }

        }else endLoad("error");
        // Reached only from the invalid-input branch, since both paths in the try return earlier.
        return "";
    }

    /**
     * Sends the final message: "end" set to true and end_data holding the state, with no type key;
     * nothing is sent when no handler exists.
     */
    private void endLoad(String state){
        if (frag_Dialog_Load_DB.handler!=null){
            Message msg=new Message();
            Bundle b=new Bundle();
            b.putBoolean("end",true);
            b.putString("end_data",state);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

}
