/*
 * Builds an elevation profile of the active route in gps_Map in a background loader. It samples
 * ground heights every dX metres along the route's GPs_LZP points and can write them as a CSV
 * table, draw them on a 2000x1200 PNG, or both. Heights come from gps_Map.alt_dbs through
 * put_H_GP, which appends one CSV row and draws one vertical tick per sample using the shared bmp,
 * cv and pnt, so the bitmap and the CSV header must exist before sampling starts. Progress and the
 * final result are posted as Bundles to frag_Dialog_Load_DB.handler, the final one by endLoad.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

public class load_Prof_Route extends AsyncTaskLoader<String>
{
	private Bitmap bmp = null;
	private Canvas cv = null;
	private Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sampling step in metres; -1 marks missing arguments and makes loadInBackground fail at once.
	 */
	private float dX;
	/**
	 * Spacing of the horizontal height grid lines on the PNG; 0 or less draws no grid.
	 */
	private float dH;
	private boolean bo_PNG;
	private boolean bo_CSV;
	/**
	 * Height drawn 1000 pixels above the baseline, so a height H maps to y = 1100 - H*1000/H_max.
	 */
	private float H_max;
	private String st_err;
	/**
	 * Sum of S over the route points; every distance is scaled by it so the route spans the
	 * 2000-pixel width.
	 */
	private float D_rou;
	/**
	 * sName is the route point name written into each CSV row for the samples that follow it.
	 */
	private String st_PPM, st_Route, st_S, sName;
	/**
	 * Rows are appended only when this builder is non-empty, that is, only when the header was
	 * added.
	 */
	private StringBuilder sb_csv;
	
	public load_Prof_Route(Context context, Bundle args)
	{
		super(context);
		if (args!=null)
		{
			// Missing keys give dX -1, which is rejected later, and dH 0, which draws no grid.
			dX       = args.getInt    ("dX", -1);
			dH       = args.getInt    ("dH", 0);
			bo_PNG   = args.getBoolean("bo_PNG", true);
			bo_CSV   = args.getBoolean("bo_CSV", true);
			st_err   = context.getString(R.string.st_Error);
			st_PPM   = context.getString(R.string.GPS_PPM_Type);
			st_Route = context.getString(R.string.GPS_Route);
			st_S     = F.getS(context);
			sb_csv   = new StringBuilder();
		}
		else
		{
			dX = -1;
		}
	}
	
	/**************************************************************************************
	 *      Загрузка в фоновом режиме
	 **************************************************************************************/
	@Override
	public String loadInBackground()
	{
		// Fails when arguments are missing, when the step is below one metre (which would also
		// stop the sampling loop from advancing), or when the route has fewer than two points.
		if (dX<1 || gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()<2)
		{
			endLoad(st_err);
			return st_err;
		}
		
		float dS = 0, H;
		int S=0, H_i=0;
		if (bo_PNG)
		{
			bmp = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
			cv = new Canvas(bmp);
			pnt.setColor(0xFFAAF0FF);
			cv.drawPaint(pnt);
			pnt.setStyle(Paint.Style.FILL);
			pnt.setStrokeWidth(1);
		}
		if (bo_CSV)
		{
			sb_csv.append(st_PPM).append(",D_").append(st_PPM).append(",D_").append(st_Route).append(",H");			
		}
		// D_rou sums S and H_max takes the largest H over every route point except the last, the
		// same range the drawing loop walks later.
		D_rou = 0; H_max=0;
		for (int i=0; i<gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1 ; i++)
		{
			D_rou += gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S;
			H_max = (float)Math.max(H_max, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H);
		}
		// A zero H_max would divide by zero in every height scaling, so 1000 is used instead.
		if (H_max==0) H_max=1000;
		dS=0;
		// distance of the last processed segment, used for the final point
		int dist=0;
		for (int i=0; i<gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.size()-1; i++)
		{
			if (gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).getAltitude()>0)
			{
            	// A positive altitude on a GPs_LZP point is read as the 1-based index of the route
            	// point starting there; for example, altitude 3 selects ppms index 2.
            	H_i = (int) gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).getAltitude()-1;
            	sName = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(H_i).Name;
            	// S grows by the previous point's S, so it holds the route distance up to this
            	// point, while dS restarts at zero.
            	if (H_i>0) S += gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(H_i-1).S;
            	android.os.Message msg = new android.os.Message();
            	Bundle b = new Bundle();
            	b.putInt("type", 0);
            	b.putString("msg", sName);
            	b.putInt("cur_1", S);
            	b.putInt("cur_2", Math.round(D_rou));
            	msg.setData(b);
            	if (frag_Dialog_Load_DB.handler != null) frag_Dialog_Load_DB.handler.sendMessage(msg);
            	dS=0;
			}
			dist = gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).distanceTo(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i+1));
			double t = gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).bearingTo(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i+1));
			// Samples every dX metres along the bearing, from 0 up to but not including dist; e.g.
			// dist 250 and dX 100 samples 0, 100 and 200. The segment end is covered by the next
			// segment or by the final point. A sample's distance counts from the segment's start.
			for (int j=0; j<dist ; j=(int)(j+dX))
			{
				put_H_GP(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(i).destinationPoint(j, (float) t), dS+j, S+dS+j);
			}			
			// dS accumulates segment lengths since the last marked point, so the sample distance
			// dS+j counts from that point.
			dS += dist;
			// Type 1 messages only refresh the progress figures once per segment.
			if (frag_Dialog_Load_DB.handler != null)
    		{
    			android.os.Message msg = new android.os.Message();
    			Bundle b = new Bundle();
    			b.putInt("type", 1);
    			b.putInt("cur_1", S);
    			b.putInt("cur_2", Math.round(D_rou));
    			msg.setData(b);
    			frag_Dialog_Load_DB.handler.sendMessage(msg);
    		}
		}
		
		sName = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1).Name;
		// The last GPs_LZP point is sampled at the full distance D_rou, so its tick falls at
		// x=2000.
		put_H_GP(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.get(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP.size()-1), dS, D_rou);
		if (bo_CSV)
		{
			try
			{
				// The CSV keeps the route name with its extension replaced by "(H).csv".
				Files.writeFile(gps_Map.routes.get(gps_Map.N_rou_Active).name.replaceAll("\\.[^./]*$", "(H).csv"), sb_csv.toString());				
			}
			catch (IOException ioe)
			{
				endLoad("error");
				return "error";				
			}
		}
		if (bo_PNG && bmp!=null)
		{
			pnt.setColor(0xFF0000FF);
			pnt.setStrokeWidth(3);
			// Baseline for height 0; the 100-pixel strip below it holds the distance labels.
			cv.drawLine(0, 1100, 2000, 1100, pnt);
			if (dH>0)
			{
				pnt.setStrokeWidth(1);
				pnt.setColor(0xFF0000A0);
				// For example, dH 100 and H_max 450 draw lines at heights 100 to 400, at y of
				// about 878, 656, 433 and 211.
				for (float i=dH; i<H_max ; i = i+dH)
				{
					cv.drawLine(0, 1100-i*1000/H_max, 2000, 1100-i*1000/H_max, pnt);
				}
			}
			pnt.setTextSize(28);
			// distance along the route up to the current point
			float D_cur=0;
			Rect bounds  = new Rect();
			Rect bounds2 = new Rect();
			for (int i=0; i<gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-1 ; i++)
			{
				// Reset because the previous iteration's profile line leaves the stroke width at
				// 5.
				pnt.setStrokeWidth(1);
				pnt.setColor(0xFF008000);
				// H is reused as the x of the segment start; for example, D_cur 500 of D_rou 2000
				// gives x 500.
				H=2000*D_cur/D_rou;
				cv.drawLine(H, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max, H, 1200, pnt);
				D_cur+=(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S;
				float X2 = 2000*D_cur/D_rou;
				pnt.getTextBounds(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name, 0, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name.length(), bounds);
				// Segment length converted from metres to the unit st_S by F.toS, printed without
				// decimals and followed by the unit.
				String st=String.format(Locale.ROOT, "%.0f"+st_S, F.toS(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).S, "m", st_S));				
				pnt.getTextBounds(st, 0, st.length(), bounds2);
				pnt.setColor(0xFFFFFFFF);
				// The first name is left-aligned at its x so it starts inside the image; the
				// others are centred on their point.
				if (i==0)
				{
					pnt.setTextAlign(Paint.Align.LEFT);
					cv.drawRect(H-1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max-bounds.height()-7,
				            H+bounds.width()+1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max-3, pnt);
					// White boxes go behind the text: the name box sits from 7 to 3 pixels above
					// the point's height, and the distance box sits at the bottom edge.
					cv.drawRect((H+X2)/2-1-bounds2.width()/2, 1200-bounds2.height()-1, (H+X2)/2+bounds2.width()/2+1, 1200, pnt);
				}
				else
				{
					pnt.setTextAlign(Paint.Align.CENTER);
					cv.drawRect(H-bounds.width()/2-1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max-bounds.height()-7,
				                H+bounds.width()/2+1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max-3, pnt);
					cv.drawRect((H+X2)/2-bounds2.width()/2-1, 1200-bounds2.height()-1, (H+X2)/2+bounds2.width()/2+1, 1200, pnt);
				}
				pnt.setColor(0xFF000000);
				cv.drawText(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).Name, H,
						1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max-5, pnt);
				// Under left alignment the distance text is shifted back by half its width so it
				// stays centred on the segment midpoint (H+X2)/2.
				if (i==0) cv.drawText(st, (H+X2)/2-bounds2.width()/2, 1199, pnt);
				else	  cv.drawText(st, (H+X2)/2, 1199, pnt);
				// Only after the last segment is the final point's name drawn, right-aligned at X2
				// so it ends inside the image.
				if (i==gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()-2)
				{
					pnt.setTextAlign(Paint.Align.RIGHT);
					pnt.getTextBounds(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name, 0, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name.length(), bounds);
					pnt.setColor(0xFFFFFFFF);
					cv.drawRect(X2-bounds.width()-1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000/H_max-bounds.height()-7,
			                    X2+1, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000/H_max-3, pnt); 
					pnt.setColor(0xFF000000);
					cv.drawText(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).Name, X2,
							1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000/H_max-5, pnt);
				}
				pnt.setColor(0xFF008000);
				cv.drawLine(X2, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000/H_max, X2, 1200, pnt);
				pnt.setStrokeWidth(5);
				pnt.setColor(0xFFFF0080);
				// The thick line joins the route points' heights and is drawn over this segment's
				// sample ticks.
				cv.drawLine(H, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).H*1000/H_max,
						    X2, 1100-(float)gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i+1).H*1000/H_max, pnt);
			}			
			try
		    {
		        // The PNG takes the route name with its extension replaced by ".png".
		        FileOutputStream out = new FileOutputStream(new File(gps_Map.routes.get(gps_Map.N_rou_Active).name.replaceAll("\\.[^./]*$", ".png")));
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		        out.flush();
		        out.close();
		    }
		    catch (Exception e)
		    {
		        endLoad("error");
				return "error";				
		    }
			// end_data is "ok" followed by the PNG path, while the returned string is just "ok".
			endLoad("ok"+gps_Map.routes.get(gps_Map.N_rou_Active).name.replaceAll("\\.[^./]*$", ".png"));
			return "ok";
		}
		// Reached when no PNG is made.
		endLoad("ok");
		return "ok";
	}
	
	/**
	 * Looks up the ground height at gp in each altitude database in turn, keeping the first result
	 * above -5000; dS is the distance from the current marked point and S is the distance from the
	 * route start.
	 */
	private void   put_H_GP(GeoPoint gp, float dS, float S)
	{
		// Stays -9999 when there are no databases or every lookup returns -5000 or less, which
		// selects the no-height branch.
		double H=-9999;
		if (gps_Map.alt_dbs!=null)
		{
			for (int i=0; i<gps_Map.alt_dbs.size(); i++)
			{
				H = gps_Map.alt_dbs.get(i).getAlt(gp.getLatitude(), gp.getLongitude());
				if (H>-5000) break;
			}
		}		
		if (H>-5000)
		{
			// Each row is name, dS, S and the height rounded to a whole number.
			if (sb_csv.length()>0) sb_csv.append("\n").append(sName).append(",").append(dS).append(",").append(S).append(",").append(Math.round(H));
			if (bo_PNG && bmp!=null)
			{
				// For example, S 750 of D_rou 3000 gives x 500, and height 300 with H_max 600
				// reaches y 600.
				float H_gr = S*2000/D_rou;
				pnt.setColor(0xFF8B4512);
				cv.drawLine(H_gr, 1100-(float)H*1000/H_max, H_gr, 1200, pnt);
			}
		}
		else
		{
			// A sample without a height is written as N and drawn as a red tick through the label
			// strip below the baseline.
			if (sb_csv.length()>0) sb_csv.append("\n").append(sName).append(",").append(dS).append(",").append(S).append(",N");
			if (bo_PNG && bmp!=null)
			{
				float H_gr = S*2000/D_rou;
				pnt.setColor(0xFFFF0000);
				cv.drawLine(H_gr, 1100, H_gr, 1200, pnt);
			}
		}								
	}
	
	/**
	 * Posts a final message with end=true and the result string; nothing is sent while the dialog
	 * handler is null.
	 */
	private void endLoad(String st)
	{
		if (frag_Dialog_Load_DB.handler!=null)
		{
			android.os.Message msg = new android.os.Message();
			Bundle b = new Bundle();
			b.putBoolean("end", true);
			b.putString ("end_data", st);
			msg.setData(b);
			frag_Dialog_Load_DB.handler.sendMessage(msg);
		}		
	}
}
