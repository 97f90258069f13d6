package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

//**********************************************************
// AsyncTaskLoader for load H_rel in PPMs
//**********************************************************
public class load_H_rel extends AsyncTaskLoader<String>
{

	private int				dL,dX;				// Half-width, step for Nrel-calculate
	private String			st_err,st_H;		// Error, height units

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public load_H_rel(Context context, Bundle bn)
	{
		super(context);
		st_err=context.getString(R.string.st_Error);
		// Unit text used to convert and label heights in the status dialog.
		st_H=F.getH(context);
		if (bn != null)
		{
			dL=bn.getInt("dL",25000);
			// Default -1 makes loadInBackground stop at once; without a bundle dL stays 0.
			dX=bn.getInt("dX",-1);
		}
		else dX=-1;

		return;
	}

	//-------------------------------------------------
	// Do work!
	//-------------------------------------------------
	@Override
	public String loadInBackground()
	{

		ArrayList<GeoPoint> 	trL=new ArrayList<GeoPoint>(); // Points across the leg behind current point
		GeoPoint				trP1,trP2,					// Side points across the leg
								trP3,trP4;					// Side points moved along the leg
		GeoPoint				trW;						// WP-point for search
		double					bBack;						// Bearing from next point to current
		double					bL,bW;						// Bearing along leg, across leg
		double					aW;							// Half-angle of search width
		double					dLeg;						// Leg length plus dL
		double					minLat,maxLat,minLon,maxLon;// Limits for search
		int						minH,maxH,dHpr;				// Min, max height, d_height previous for each leg
		int						H;							// Height for last point
		int						dS;							// Distance of step
		Cursor					curs;						// Cursor for maps
		int						i,j;

		// If step not set => finish
		if (dX < 1)
		{
			endLoad(st_err);
			return st_err;
		}

		// Leg i runs from point i to point i+1 and its results are stored on point i. The last
		// point is never written, and fewer than two points means no work.
		ArrayList<PPM> PPms=gps_Map.routes.get(gps_Map.N_rou_Active).ppms;

		// Loop for all rou_points
		for (i=0;i<(PPms.size()-1);i++)
		{

			// Info in load status dialog
			send_Msg(PPms.get(i).Name+" -> "+PPms.get(i+1).Name,0,0,0);

			// Bearing and distance (plus dL) from next point back to current
			bBack=PPms.get(i+1).GP.bearingTo(PPms.get(i).GP);
			// Measured from the next point, so the far end lies dL beyond the current point.
			dLeg=PPms.get(i+1).GP.distanceTo(PPms.get(i).GP)+dL;
			bL=PPms.get(i+1).GP.destinationPoint(dLeg,(float) bBack).bearingTo(PPms.get(i+1).GP);

			// Side points dL off the leg line behind current point
			aW=Math.toDegrees(Math.atan(dL/dLeg));
			trP1=PPms.get(i+1).GP.destinationPoint(dLeg,(float) (bBack+aW));
			trP2=PPms.get(i+1).GP.destinationPoint(dLeg,(float) (bBack-aW));
			bW=trP1.bearingTo(trP2);

			// Calculate start points across the leg
			trL.clear();
			trL.add(trP1);
			// Samples every dX metres across the strip, stopping before 2*dL; trP2 is then added
			// as the exact far edge.
			for (dS=dX;dS<(dL+dL);dS+=dX)
			{
				trL.add(trP1.destinationPoint(dS,(float) bW));
			}
			trL.add(trP2);

			maxH=-2000;minH=10000;
			for (j=0;j<trL.size();j++)
			{

				// min, max H on leg-begin
				H=getH(trL.get(j));
				minH=Math.min(minH,H);
				maxH=Math.max(maxH,H);
				// Walks each cross point along bL for dL+dLeg, so together the heights form a grid
				// over the whole strip.
				for (dS=dX;dS<(dL+dLeg);dS+=dX)
				{
					H=getH(trL.get(j).destinationPoint(dS,(float) bL));
					minH=Math.min(minH,H);
					maxH=Math.max(maxH,H);
				} // for dS

				// min, max H on leg-end
				H=getH(trL.get(j).destinationPoint(dL+dLeg,(float) bL));
				minH=Math.min(minH,H);
				maxH=Math.max(maxH,H);
				send_Msg(PPms.get(i).Name+" -> "+PPms.get(i+1).Name,minH,maxH,0);
			} // for j

			// Search rectangle for databases with maps
			trW=new GeoPoint(0.0,0.0);
			// The four corners give the lat/lon box used to pre-filter waypoints.
			trP3=trP2.destinationPoint(dL+dLeg,(float) bL);
			trP4=trP1.destinationPoint(dLeg+dL,(float) bL);
			minLat=Math.min(Math.min(trP1.getLatitude(),trP2.getLatitude()),Math.min(trP3.getLatitude(),trP4.getLatitude()));
			maxLat=Math.max(Math.max(trP1.getLatitude(),trP2.getLatitude()),Math.max(trP3.getLatitude(),trP4.getLatitude()));
			minLon=Math.min(Math.min(trP1.getLongitude(),trP2.getLongitude()),Math.min(trP3.getLongitude(),trP4.getLongitude()));
			maxLon=Math.max(Math.max(trP1.getLongitude(),trP2.getLongitude()),Math.max(trP3.getLongitude(),trP4.getLongitude()));

			dHpr=0;
			if ((gps_Map.nav_dbs != null) && (gps_Map.nav_dbs.size()>0)) 
			for (SQLiteDatabase nav_map_db : gps_Map.nav_dbs)

			{
				curs=nav_map_db.rawQuery("SELECT Lat, Lon, H FROM wps WHERE Lat BETWEEN "+minLat+" AND + "+maxLat+" AND Lon BETWEEN "+minLon+" AND "+maxLon,null);
				if (curs.moveToFirst())
				{
					do
					{
						trW.setCoords(curs.getDouble(0),curs.getDouble(1));

						// Check lateral distance of WP from the leg
						if (Math.abs(PPms.get(i).GP.distanceTo(trW)*Math.sin(Math.toRadians(PPms.get(i).GP.bearingTo(trW)-PPms.get(i).GP.bearingTo(PPms.get(i+1).GP))))<dL)
						{
							// The largest amount by which ground plus waypoint height exceeds the
							// strip maximum; it starts at 0, so it is never negative.
							dHpr=Math.max(dHpr,getH(trW)+(curs.getInt(2))-maxH);
							send_Msg(PPms.get(i).Name+" -> "+PPms.get(i+1).Name,minH,maxH,dHpr);
						}
					}
					while (curs.moveToNext());
				}
				curs.close();
			} // for databases with maps

			PPms.get(i).Hr_min=minH;PPms.get(i).Hr_max=maxH;PPms.get(i).dHpr=dHpr;
		} // for i

		endLoad("ok");

		return "ok";

	}

	//-------------------------------------------------
	// Update status-dialog on main activity
	//-------------------------------------------------
	private void send_Msg(String msg,int minH,int maxH,int dHpr)
	{
		Message 				dlgMsg;
		Bundle					b_Msg;

		if (frag_Dialog_Load_DB.handler != null)
		{
			dlgMsg=new Message();
			b_Msg=new Bundle();
			b_Msg.putInt("type",0);
			// Heights are in metres and converted to st_H units and rounded only for display.
			b_Msg.putString("msg",msg+"\n"+"\u041d\u0440\u0435\u043b \u043c\u0438\u043d="+Math.round(F.toH(minH,"m",st_H))+st_H
					+", \u041d\u0440\u0435\u043b \u043c\u0430\u0445="+Math.round(F.toH(maxH,"m",st_H))+st_H
					+", d\u041d\u043f\u0440="+Math.round(F.toH(dHpr,"m",st_H))+st_H);
			b_Msg.putInt("cur_1",0);
			b_Msg.putInt("cur_2",0);
			dlgMsg.setData(b_Msg);
			frag_Dialog_Load_DB.handler.sendMessage(dlgMsg);
		}
	}

	//-------------------------------------------------
	// Find height in alt databases for point
	//-------------------------------------------------
	private int getH(GeoPoint trP)
	{
		double dH;
		dH=-9999.0;
		// Alt databases are tried in order, and the first value above -5000 wins. Lower values
		// mean no data, and if none has data (or the list is empty) the result is 0.
		for (ALT alt_db : gps_Map.alt_dbs)
		{
			dH=alt_db.getAlt(trP.getLatitude(),trP.getLongitude());
			if (dH>-5000.0) break;
		}
		if (dH<-5000.0) dH=0.0;
		return (int)dH;
	}

	//-------------------------------------------------
	// Send loading complete message to handler
	//-------------------------------------------------
	private void endLoad(String result)
	{
		Message msg;
		Bundle b_Msg;
		if (frag_Dialog_Load_DB.handler != null)
		{
			msg=new Message();
			b_Msg=new Bundle();
			b_Msg.putBoolean("end",true);
			b_Msg.putString("end_data",result);
			msg.setData(b_Msg);
			frag_Dialog_Load_DB.handler.sendMessage(msg);
		}
	}

} // class load_H_rel
