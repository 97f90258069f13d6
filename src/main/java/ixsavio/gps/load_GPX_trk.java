/*
 * Parses every trkpt element of a GPX file and rebuilds the trk table of the shared track-view
 * database from them, one row per point, inside one transaction. Each row holds the point's
 * coordinates, the previous point's coordinates, and the text of child elements for speed, course,
 * height and time. Progress goes to the load-files dialog handler: a start message with the point
 * total, one message per point, then an end message carrying the same string the loader returns.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

//**********************************************************
// AsyncTaskLoader for load GPX-track into track view database
//**********************************************************
public class load_GPX_trk extends AsyncTaskLoader<String>
{

	private String			f_trk;					// Path to GPX-track-file
	private String			st_err,st_ok;			// Error, Ok

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public load_GPX_trk(Context context, Bundle bn)
	{
		super(context);
		f_trk="";
		// With no bundle or no name key the path stays empty, so opening the file fails and the
		// load ends through the error branch.
		if (bn != null) f_trk=bn.getString("name","");
		st_err=context.getString(R.string.st_Error);
		st_ok =context.getString(R.string.st_Ok);
		return;
	}

	//-------------------------------------------------
	// Do work!
	//-------------------------------------------------
	@Override
	public String loadInBackground()
	{

		NodeList		trkList;
		int				i,j;
		double			cLat,cLon,pLat,pLon;
		ContentValues values;
		Message			msg;
		Bundle			b_Msg;

		String trkName;

		// lastIndexOf gives -1 when there is no separator, so +1 yields 0 and the whole path is
		// kept; for "/a/b.gpx" the name is "b.gpx".
		trkName=f_trk.substring(f_trk.lastIndexOf(File.separator)+1);

		try
		{

			trkList=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(f_trk)).getElementsByTagName("trkpt");

			// The handle goes into the static gps_Map.trk_view, so other code reads the rows
			// through it.
			gps_Map.trk_view=SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio+"Tracks"+File.separator+"view_trk.db",null);
			gps_Map.trk_view.execSQL("create table if not exists trk ("+
					"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"Lat REAL, Lon REAL, last_Lat REAL, last_Lon REAL,"+
					" W TEXT, K TEXT, H TEXT, UTC TEXT);");
			gps_Map.trk_view.execSQL("CREATE INDEX IF NOT EXISTS indx_lat ON trk (Lat)");
			gps_Map.trk_view.execSQL("CREATE INDEX IF NOT EXISTS indx_lon ON trk (Lon)");
			// Both deletes run before the transaction starts, so the old rows are gone even if
			// parsing later fails, and _id restarts at 1.
			gps_Map.trk_view.execSQL("delete from trk");
			gps_Map.trk_view.execSQL("delete from sqlite_sequence where name = 'trk'");
			values=new ContentValues();
			gps_Map.trk_view.beginTransaction();

			// The first row gets 400.0 for last_Lat and last_Lon, a value beyond any valid
			// coordinate.
			pLat=pLon=400.0;

			// Send initial message to handler (max - all trackpoints)
			if (frag_Dialog_Load_Files.handler != null)
			{
				msg=new Message();
				b_Msg=new Bundle();
				b_Msg.putInt("type",0);
				b_Msg.putString("msg",trkName);
				b_Msg.putInt("cur_1",0);
				b_Msg.putInt("tot_1",trkList.getLength());
				b_Msg.putInt("cur_2",1);
				b_Msg.putInt("tot_2",1);
				msg.setData(b_Msg);
				frag_Dialog_Load_Files.handler.sendMessage(msg);
			}

			// Loop for all trackpoints
			for (i=0;i<trkList.getLength();i++)
			{
				// Clearing is needed because W, K, H and UTC are only put when the child element
				// exists; without it a point would inherit the previous point's values.
				values.clear();
				values.put("last_Lat",pLat);
				values.put("last_Lon",pLon);

				// A trkpt lacking a lat or lon attribute throws here, which sends the whole load
				// to the error branch.
				cLat=Double.parseDouble(trkList.item(i).getAttributes().getNamedItem("lat").getNodeValue());
				cLon=Double.parseDouble(trkList.item(i).getAttributes().getNamedItem("lon").getNodeValue());
				values.put("Lat",cLat);
				values.put("Lon",cLon);
				pLat=cLat;pLon=cLon;

				NodeList nl=trkList.item(i).getChildNodes();
				for (j=0;j<nl.getLength();j++)
				{
					// startsWith also matches longer names beginning with these words, and a later
					// matching child overwrites an earlier one.
					if (nl.item(j).getNodeName().startsWith("speed"))  values.put("W",nl.item(j).getTextContent());
					if (nl.item(j).getNodeName().startsWith("course")) values.put("K",nl.item(j).getTextContent());
					if (nl.item(j).getNodeName().startsWith("ele"))    values.put("H",nl.item(j).getTextContent());
					if (nl.item(j).getNodeName().startsWith("time"))   values.put("UTC",nl.item(j).getTextContent());
				} // for j

				// Send message to handler
				if (frag_Dialog_Load_Files.handler != null)
				{
					msg=new Message();
					b_Msg=new Bundle();
					b_Msg.putInt("type",1);
					// cur_1 is the zero-based index, so the last progress message reports the
					// total minus one.
					b_Msg.putInt("cur_1",i);
					msg.setData(b_Msg);
					frag_Dialog_Load_Files.handler.sendMessage(msg);
				}

				gps_Map.trk_view.insert("trk",null,values);

			} // for i

			// Without marking success, endTransaction would roll back every insert.
			gps_Map.trk_view.setTransactionSuccessful();
			gps_Map.trk_view.endTransaction();
		} // try

		// Error reading data
		catch (Exception Ex)
		{
			// Ending the transaction unmarked discards the inserts made so far, leaving the table
			// empty.
			if (gps_Map.trk_view != null && gps_Map.trk_view.isOpen() && gps_Map.trk_view.inTransaction()) gps_Map.trk_view.endTransaction();
			endLoad("Load:\n"+trkName+" - "+st_err);
			return "Load:\n"+trkName+" - "+st_err;
		}

		endLoad("okLoad:\n"+trkName+" - "+st_ok);
		return "okLoad:\n"+trkName+" - "+st_ok;

	}

	//-------------------------------------------------
	// Send loading complete message to handler
	//-------------------------------------------------
	private void endLoad(String result)
	{
		Message msg;
		Bundle b_Msg;
		if (frag_Dialog_Load_Files.handler != null)
		{
			msg=new Message();
			b_Msg=new Bundle();
			// The end flag, rather than a type value, tells the dialog that loading has finished.
			b_Msg.putBoolean("end",true);
			b_Msg.putString("end_data",result);
			msg.setData(b_Msg);
			frag_Dialog_Load_Files.handler.sendMessage(msg);
		}
	}

} // class load_GPX_trk
