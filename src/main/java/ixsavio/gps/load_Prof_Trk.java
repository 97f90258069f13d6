/*
 * Draws an altitude and speed profile of the open track database on a background loader and saves
 * it as a 2000x1200 PNG beside the database file. loadInBackground makes three passes over the trk
 * rows: the first finds the maximum altitude, the maximum speed and the total length; the second
 * paints terrain columns through put_H_GP; the third draws the altitude and speed lines over a
 * labelled grid. canvas, paint and H_max are fields so put_H_GP can draw with the same scale, and
 * it must run only after H_max is set and the canvas exists. Progress and the final result go to
 * frag_Dialog_Load_DB.handler whenever that handler is set.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

public class load_Prof_Trk extends AsyncTaskLoader<String> {

    private String st_err;
    private String st_V;
    private String st_H;
    /**
     * Output PNG path, made by replacing ".db" with ".png" in the track database path; it is empty
     * when no track is open.
     */
    private String sName;

    private Canvas canvas = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bound;

    /**
     * Largest altitude in whole meters, the scale divisor for every altitude: y = 1100 -
     * h*1000/H_max, so H_max lands at y=100 and 0 at y=1100.
     */
    private int H_max;

    private Calendar calendar_start;
    private SimpleDateFormat df_Track;
    private SimpleDateFormat df_Time;

    public load_Prof_Trk(Context context) {
        super(context);
        st_err = context.getString(R.string.trk_Error_View);

        st_V= F.getV(context);
        st_H=F.getH(context);

        if (gps_Map.trk_view!=null )
            sName=gps_Map.trk_view.getPath().replace(".db",".png");
        else
            sName="";

        bound = new Rect();

        // The 'Z' is a literal, so UTC column text is parsed in the device's default time zone.
        df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.getDefault());
        df_Time = new SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault());
        calendar_start = Calendar.getInstance();


    }

    @Override
    public String loadInBackground() {

        if (gps_Map.trk_view==null) {
            endLoad(st_err);
            return st_err;
        }

        // x spans the whole track length in 2000 px; y 100..1100 is the plot band, and 1100..1200
        // holds the terrain base and time labels.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Running distance in meters during the terrain pass.
        int sum=0;
        double H_Last_Lat,H_Last_Lon;

        double speed_max=0.0;
        float speed;

        int H, tmp_H, cur_track;
        GeoPoint geop_1 = new GeoPoint(0.0,0.0);


        paint.setColor(0xffaaf0ff);
        canvas.drawPaint(paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);

        H_max=0;

        // Column indexes used below: 0 Lat, 1 Lon, 2 last_Lat, 3 last_Lon, 4 W (read as speed in
        // m/s), 5 H altitude, 6 UTC text.
        Cursor cur = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon, W, H, UTC FROM trk", null);

        // Tracks with fewer than 3 rows end with the error text and no image.
        if (cur.getCount() < 3) {
            cur.close();
            endLoad(st_err);
            return st_err;
        }

        // A type 0 message starts the progress dialog with the file name and row count; type 1
        // messages later report the row position.
        if (frag_Dialog_Load_DB.handler !=null) {
            Message msg = new Message();
            Bundle bnd = new Bundle();
            bnd.putInt("type",0);
            bnd.putString("msg",sName.substring(sName.lastIndexOf(File.separator)+1));
            bnd.putInt("cur_1",0);
            bnd.putInt("cur_2",cur.getCount());
            msg.setData(bnd);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }

        // First pass: maximum altitude, maximum speed and total track length
        int last_w=0;
        if (cur.moveToFirst()) {
            do {
                // Altitude and speed are stored as text and parsed; every row counts toward the
                // maxima, including rows skipped for distance below.
                H_max = Math.max(H_max, Math.round(Float.parseFloat(cur.getString(5))));
                speed_max  = Math.max(speed_max, Double.parseDouble(cur.getString(4)));

                H_Last_Lat = cur.getDouble(2);
                H_Last_Lon = cur.getDouble(3);

                // Previous coordinates above 360 are treated as no previous point, so the row adds
                // no distance.
                if ((H_Last_Lat>360.0)||(H_Last_Lon>360.0))
                    continue;

                geop_1.setCoords(cur.getDouble(0), cur.getDouble(1));
                // Added to an int, so each step's distance is cut to whole meters.
                last_w += geop_1.distanceTo(new GeoPoint(H_Last_Lat, H_Last_Lon));

                if (frag_Dialog_Load_DB.handler !=null) {
                    Message msg = new Message();
                    Bundle bnd = new Bundle();
                    bnd.putInt("type",1);
                    bnd.putInt("cur_1",cur.getPosition());
                    bnd.putInt("cur_2",cur.getCount());
                    msg.setData(bnd);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

            } while (cur.moveToNext());
        }
        else {
            speed_max=0;
            H_Last_Lat=400;
            H_Last_Lon=400;
        }

        long utc_time_point = 0;
        try {
            // calendar_start becomes the first fix time and utc_time_point the span to the last
            // fix in ms; if either parse fails, start falls back to now and the span stays 0 when
            // the last parse did not run.
            if (cur.moveToFirst())
                calendar_start.setTimeInMillis(df_Track.parse(cur.getString(6)).getTime());
            else
                calendar_start = Calendar.getInstance();

            if (cur.moveToLast())
                utc_time_point = df_Track.parse(cur.getString(6)).getTime() - calendar_start.getTimeInMillis();

            // Shifts the start by the zone's raw offset only, without daylight saving.
            calendar_start.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());

        } catch (ParseException e){
            calendar_start = Calendar.getInstance();
        }

        // Terrain sampling step along the track
        int dHz = last_w / 4000;
        if (dHz < 1)
            dHz=1;

        cur_track=0;
        if (cur.moveToFirst()) {
            do {

                // Row 0 has no segment before it; continue still advances through moveToNext.
                if (cur.getPosition()<1)
                    continue;

                // Set before the skip test so that after the loop these hold the last row's
                // position, used for the closing column.
                H_Last_Lat = cur.getDouble(0);
                H_Last_Lon = cur.getDouble(1);
                if ((cur.getDouble(2)>360.0)||(cur.getDouble(3)>360.0))
                    continue;
                geop_1.setCoords(cur.getDouble(2), cur.getDouble(3));

                H = geop_1.distanceTo(new GeoPoint(H_Last_Lat, H_Last_Lon));

                // Long segments are filled at every dHz meters along the bearing; e.g. H=10, dHz=3
                // adds columns 3, 6 and 9 m past the previous point, at cur_track+3, +6, +9.
                if (H>dHz) {
                    double bit = geop_1.bearingTo(new GeoPoint(H_Last_Lat, H_Last_Lon));
                    for (int ix = dHz; ix < H; ix += dHz)
                        put_H_GP(geop_1.destinationPoint(ix, (float) bit), cur_track + ix, last_w);
                }

                // Column at the previous point, at its cumulative distance.
                put_H_GP(geop_1,cur_track,last_w);

                sum += H;
                cur_track = sum;

                if (frag_Dialog_Load_DB.handler !=null) {
                    Message msg = new Message();
                    Bundle bnd = new Bundle();
                    bnd.putInt("type",1);
                    bnd.putInt("cur_1",cur.getPosition());
                    bnd.putInt("cur_2",cur.getCount());
                    msg.setData(bnd);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

            } while (cur.moveToNext());
        }

        // Closing column at the track end, x = 2000; the 400 values from the empty-cursor branch
        // skip it.
        if  ((H_Last_Lat<400)&&(H_Last_Lon<400)) {
            geop_1.setCoords(H_Last_Lat, H_Last_Lon);
            put_H_GP(geop_1,last_w,last_w);
        }

        paint.setStrokeWidth(1.0f);
        paint.setTextSize(14.0f);

        // Grid with altitude, speed and time labels
        for (int y=100;y<1100;y+=100) {
            paint.setColor(0xff000000);
            canvas.drawLine(0,y,2000,y,paint);

            // Altitude label at the left, converted by F.toH from meters to the unit st_H.
            String hh=String.valueOf(Math.round(F.toH((H_max*(11-y/100f))/10f,"m",st_H)))+st_H;
            paint.getTextBounds(hh, 0, hh.length(), bound);
            paint.setColor(0xffffffff);
            canvas.drawRect(0, y - bound.height()-2, bound.width()+2, y+2, paint);
            paint.setColor(0xff00a000);
            canvas.drawText(hh, 1, y+1, paint);

            // Speed label at the right, the same fraction of speed_max converted by F.toV from m/s
            // to st_V.
            String hv1=String.valueOf(Math.round(F.toV((speed_max*(11-y/100f))/10,"m/s",st_V)))+st_V;
            paint.getTextBounds(hv1, 0, hv1.length(), bound);
            paint.setColor(0xffffffff);
            canvas.drawRect(1998-bound.width(), y - bound.height() - 2, 2000, y + 2, paint);
            paint.setColor(0xff0000b0);
            canvas.drawText(hv1, 1999-bound.width(), y+1, paint);

            // Vertical lines and time labels only for y up to 900, at x 200..1800.
            if (y>900)
                continue;

            paint.setColor(0xff000000);
            canvas.drawLine(y*2,0,y*2,1200,paint);

            // Extra labels put the start time at the left edge and the end time at the right edge.
            if (y==100) {
                String htm=df_Time.format(calendar_start.getTimeInMillis());
                paint.getTextBounds(htm, 0, htm.length(), bound);
                paint.setColor(0xffffffff);
                canvas.drawRect(0, 1200 - bound.height() - 2, bound.width() + 2, 1200, paint);
                paint.setColor(0xff000000);
                canvas.drawText(htm, 1, 1199, paint);
            } else if (y==900) {
                String htm=df_Time.format(calendar_start.getTimeInMillis()+utc_time_point);
                paint.getTextBounds(htm, 0, htm.length(), bound);
                paint.setColor(0xffffffff);
                canvas.drawRect(2000-bound.width()-2, 1200 - bound.height() - 2, 2000, 1200, paint);
                paint.setColor(0xff000000);
                canvas.drawText(htm, 2000-bound.width()-1, 1199, paint);
            }

            // Each vertical line gets a centered time at fraction y/1000 of the span; e.g. y=500
            // is x=1000 with start plus half the span.
            String htm=df_Time.format(calendar_start.getTimeInMillis()+Math.round((y/100f)*utc_time_point/10f));
            paint.getTextBounds(htm, 0, htm.length(), bound);
            paint.setColor(0xffffffff);
            canvas.drawRect(y*2-bound.width()/2-2, 1200 - bound.height() - 2, y*2+bound.width()/2+2, 1200, paint);
            paint.setColor(0xff000000);
            canvas.drawText(htm, y*2-bound.width()/2-1, 1199, paint);

        }

        paint.setColor(0xff0000ff);
        paint.setStrokeWidth(3.0f);
        // Thick baseline at y=1100, where altitude and speed are zero.
        canvas.drawLine(0,1100,2000,1100,paint);

        paint.setStrokeWidth(1.0f);

        // Altitude and speed curves
        cur_track=0;
        tmp_H=0;
        if (cur.moveToFirst()) {
            // Despite the names, these hold the previous row's altitude and speed y values; row 0
            // seeds them.
            float H_tmp_Lat = 1100f - Float.parseFloat(cur.getString(5)) * 1000f / H_max;
            float H_tmp_Lon = 1100f - (Float.parseFloat(cur.getString(4)) * 1000f) / (float) speed_max;
            do {

                float H_cur = 1100f - Float.parseFloat(cur.getString(5)) * 1000f / H_max;
                speed = 1100f - (Float.parseFloat(cur.getString(4)) * 1000f) / (float) speed_max;

                if (cur.getPosition()<1)
                    continue;

                geop_1.setCoords(cur.getDouble(0), cur.getDouble(1));

                H_Last_Lat = cur.getDouble(2);
                H_Last_Lon = cur.getDouble(3);

                // A row with no previous point begins a new segment: no line and no distance, only
                // the previous y values reset.
                if ((H_Last_Lat>360.0)||(H_Last_Lon>360.0)) {
                    H_tmp_Lat=H_cur;
                    H_tmp_Lon=speed;
                    continue;
                }

                // cur_track is the distance at the previous point and tmp_H at this one; both map
                // to x as d*2000/last_w.
                cur_track=tmp_H;
                tmp_H += geop_1.distanceTo(new GeoPoint(H_Last_Lat, H_Last_Lon));

                paint.setColor(0xff00a000);
                canvas.drawLine((tmp_H * 2000f / last_w), H_cur, (cur_track * 2000f / last_w), H_tmp_Lat, paint);
                paint.setColor(0xff0000a0);
                canvas.drawLine((tmp_H * 2000f / last_w), speed, (cur_track * 2000f / last_w), H_tmp_Lon, paint);

                H_tmp_Lat=H_cur;
                H_tmp_Lon=speed;

                if (frag_Dialog_Load_DB.handler !=null) {
                    Message msg = new Message();
                    Bundle bnd = new Bundle();
                    bnd.putInt("type",1);
                    bnd.putInt("cur_1",cur.getPosition());
                    bnd.putInt("cur_2",cur.getCount());
                    msg.setData(bnd);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }

            } while (cur.moveToNext());
        }

        cur.close();

        try {
            // Any failure while writing the PNG ends the load with "error".
            FileOutputStream fos = new FileOutputStream(new File(sName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            endLoad("error");
            return "error";
        }

        // The end message carries "ok" plus the PNG path so the receiver can find the image; the
        // caller only gets "ok".
        endLoad("ok"+sName);
        return "ok";
    }

    // Draws the terrain column at the given distance along the track
    private void put_H_GP(GeoPoint geop, float cur_H_LP, float last_H_LP)
    {
        ArrayList<ALT> alt_dbs = gps_Map.alt_dbs;
        double H_GP=-9999;

        if (alt_dbs != null) {
            for (int i = 0; i < alt_dbs.size(); i++) {
                H_GP = alt_dbs.get(i).getAlt(geop.getLatitude(), geop.getLongitude());
                if (H_GP>-5000.0 ) break;
            }
        }

        float H_per=cur_H_LP*2000f/last_H_LP;
        if (H_GP>-5000)  {
            H_GP=1100-(float)H_GP*1000f/H_max;
            paint.setColor(0xff8b4512);
            canvas.drawLine(H_per,(float)H_GP,H_per,1200,paint);
        }
        else {
            paint.setColor(0xffff0000);
            canvas.drawLine(H_per,1100,H_per,1200,paint);
        }
    }


    /**
     * Sends the end flag and result text to the dialog handler when it is set, for both failures
     * and success.
     */
    private void endLoad(String str)
    {
        if (frag_Dialog_Load_DB.handler !=null) {
            Message msg = new Message();
            Bundle bnd = new Bundle();
            bnd.putBoolean("end",true);
            bnd.putString("end_data",str);
            msg.setData(bnd);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

}
