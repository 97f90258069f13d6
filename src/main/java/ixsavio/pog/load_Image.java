/*
 * Runs as a background loader that downloads a picture to the file path given in the bundle,
 * reporting progress and the outcome to frag_Dialog_Load_Files through its static handler. A URL
 * on one particular host is handled specially: the loader reads a timestamp from a text reply,
 * fetches three PNG layers and merges them into one stamped image. If start and end markers are
 * given, it first scrapes a page for the real file link. Otherwise it streams the URL straight to
 * the file.
 */
package ixsavio.pog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * loadInBackground always returns "". The real result travels in the end message as either the
 * file path or "error " plus the path.
 */
public class load_Image extends AsyncTaskLoader<String> {
    private MAP map = new MAP();
    private boolean bo_offLine;
    private String msg_Title;

    public load_Image(Context context, Bundle B) {
        super(context);
        map.sName = B.getString("fName");
        map.sURL = B.getString("URL");
        map.sStart = B.getString("Start");
        map.sEnd = B.getString("End");
        map.sBegin = B.getString("Begin");
        msg_Title = B.getString("Title");
        bo_offLine = B.getBoolean("offLine", false);
    }

    /**
     * In offline mode no request is made, and the end message carries the plain path as if the
     * download had succeeded.
     */
    @Override
    public String loadInBackground() {
        if (bo_offLine) {
            endLoad(map.sName);
            return "";
        }
        try {
            // Type 0 messages set the caption and two progress levels: cur_1/tot_1 for bytes and
            // cur_2/tot_2 for steps out of 2. Type 1 messages update only cur_1.
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle bun = new Bundle();
                bun.putInt("type", 0);
                bun.putString("msg", msg_Title);
                bun.putInt("cur_1", 0);
                bun.putInt("tot_1", 100);
                bun.putInt("cur_2", 0);
                bun.putInt("tot_2", 2);
                msg.setData(bun);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            String link = map.sURL;
            URL url1 = new URL(link);

            if (map.sURL.contains("orm.mipt.ru:8000")) {
                HttpURLConnection connection1 = (HttpURLConnection) url1.openConnection();
                InputStream is1 = connection1.getInputStream();
                InputStreamReader r1 = new InputStreamReader(is1);
                BufferedReader buffR1 = new BufferedReader(r1);
                String str;
                // The port is everything after the first "port" in the URL. Example: a URL ending
                // "port12" gives 12. Any non-digit in that tail throws NumberFormatException,
                // which the outer catch reports as an error.
                int port = Integer.parseInt(map.sURL.substring(map.sURL.indexOf("port") +4));

                int year = 0;
                int month = 0;
                int day = 0;
                int hour = 0;
                int minute = 0;
                while ((str = buffR1.readLine()) != null) {
                    // Each date part is taken by deleting every non-digit from a line containing
                    // its key. Example: "'hour': 7," gives 7. A part whose key never appears stays
                    // 0.
                    if (str.contains("'year':")) year = Integer.parseInt(str.replaceAll("\\D",""));
                    if (str.contains("'month':")) month = Integer.parseInt(str.replaceAll("\\D",""));
                    if (str.contains("'day':")) day = Integer.parseInt(str.replaceAll("\\D",""));
                    if (str.contains("'hour':")) hour = Integer.parseInt(str.replaceAll("\\D",""));
                    if (str.contains("'minute':")) minute = Integer.parseInt(str.replaceAll("\\D",""));
                }
                connection1.disconnect();
                buffR1.close();

                String linkBase = "http://orm.mipt.ru/archive/port" + port + "/borders.png";
                InputStream inputBase = new URL(linkBase).openStream();
                Bitmap bitmapBase = BitmapFactory.decodeStream(inputBase);
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", msg_Title);
                    bun.putInt("cur_1", 0);
                    bun.putInt("tot_1", 100);
                    bun.putInt("cur_2", 1);
                    bun.putInt("tot_2", 2);
                    msg.setData(bun);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }

                String linkPlace = "http://orm.mipt.ru/archive/port" + port + "/placenames.png";
                InputStream inputPlace = new URL(linkPlace).openStream();
                Bitmap bitmapPlace = BitmapFactory.decodeStream(inputPlace);
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", msg_Title);
                    bun.putInt("cur_1", 0);
                    bun.putInt("tot_1", 100);
                    bun.putInt("cur_2", 1);
                    bun.putInt("tot_2", 2);
                    msg.setData(bun);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }

                String linkCloud = "http://orm.mipt.ru/archive/port" + port + "/" + year + "_" + month + "_"
                        + day + "_" + hour + "_" + minute +".png";
                InputStream inputCloud = new URL(linkCloud).openStream();
                Bitmap bitmapCloud = BitmapFactory.decodeStream(inputCloud);
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", msg_Title);
                    bun.putInt("cur_1", 0);
                    bun.putInt("tot_1", 100);
                    bun.putInt("cur_2", 2);
                    bun.putInt("tot_2", 2);
                    msg.setData(bun);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }

                // The copy is made mutable because a Canvas can only draw on a mutable bitmap. The
                // decoded base may not be mutable.
                Bitmap bitmap2 = bitmapBase.copy(Bitmap.Config.ARGB_8888, true);

                Canvas cv = new Canvas(bitmap2);
                Paint pA = new Paint();
                pA.setAlpha(160);
                pA.setAntiAlias(true);
                // Each layer is centred on the base. Example: an 800-pixel-wide base and a
                // 600-pixel cloud layer give an x offset of (800 - 600) / 2 = 100. The cloud layer
                // is drawn at alpha 160, so borders show through, and place names are drawn fully
                // opaque on top.
                cv.drawBitmap(bitmapCloud, (bitmap2.getWidth() - bitmapCloud.getWidth()) / 2,
                        (bitmap2.getHeight() - bitmapCloud.getHeight()) / 2, pA);
                pA.setAlpha(255);
                cv.drawBitmap(bitmapPlace, (bitmap2.getWidth() - bitmapPlace.getWidth()) / 2,
                        (bitmap2.getHeight() - bitmapPlace.getHeight()) / 2, pA);
                pA.setTextSize(16);
                pA.setColor(Color.YELLOW);
                // Single-digit day, month, hour and minute get a leading zero. Example: hour 7 and
                // minute 5 give "07:05". The text is drawn with its baseline 2 pixels above the
                // bottom edge.
                String sT = ((day < 10) ? "0" : "") + day + "." + ((month < 10) ? "0" : "") + month
                        + "." + year + " " + ((hour < 10) ? "0" : "") + hour
                        + ":" + ((minute < 10) ? "0" : "") + minute + "msk";
                cv.drawText(sT, 2, bitmap2.getHeight() - 2, pA);

                String sName = map.sName;
                File file = new File(sName);
                FileOutputStream fOut = new FileOutputStream(file);
                bitmap2.compress(Bitmap.CompressFormat.PNG, 93, fOut);
                fOut.flush();
                fOut.close();
                endLoad(map.sName);
                return "";
            }

            // Both markers must be non-empty; this assumes Start and End were present in the
            // bundle. Only the first line containing both markers is used.
            if (map.sStart.length() >0 && map.sEnd.length() >0) {
                HttpURLConnection connection1 = (HttpURLConnection) url1.openConnection();
                InputStream is1 = connection1.getInputStream();
                InputStreamReader r1 = new InputStreamReader(is1);
                String str;
                BufferedReader buffR1 = new BufferedReader(r1);
                String sWeb = null;
                while ((str = buffR1.readLine()) != null) {
                    if (str.contains(map.sStart) && str.contains(map.sEnd)) {
                        sWeb = str;
                        break;
                    }
                }
                connection1.disconnect();
                buffR1.close();

                if (sWeb == null) {
                    endLoad("error " + map.sName);
                    return "";
                }
                Thread.sleep(2000);
                int i1 = sWeb.indexOf(map.sStart);
                // The link runs from the start marker to the end of the first end marker after it,
                // prefixed by Begin. Example: Start "img/", End ".png" and a line holding
                // "img/a.png" give Begin + "img/a.png".
                String link1 = map.sBegin + sWeb.substring(i1, sWeb.indexOf(map.sEnd, i1) + map.sEnd.length());
                url1 = new URL(link1);
            }

            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            // Asking for identity encoding keeps the content length equal to the bytes read.
            // Otherwise HttpURLConnection may unzip a gzip reply, and the length would no longer
            // match.
            connection.setRequestProperty("Accept-Encoding", "identity");
            InputStream is = connection.getInputStream();
            int lenghtOfFile = connection.getContentLength();

            String sName = map.sName;
            File file = new File(sName);
            FileOutputStream fOut = new FileOutputStream(file);
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle bun = new Bundle();
                bun.putInt("type", 0);
                bun.putString("msg", msg_Title);
                bun.putInt("cur_1", 0);
                // getContentLength is -1 when the size is unknown, and the integer division turns
                // that into a total of 0 KB.
                bun.putInt("tot_1", lenghtOfFile/1024);
                bun.putInt("cur_2", 2);
                bun.putInt("tot_2", 2);
                msg.setData(bun);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }

            byte data[] = new byte[4096];
            int count;
            int total = 0;

            // The loop ends when read returns -1. It sends a kilobyte count after every block of
            // up to 4096 bytes.
            while ((count = is.read(data)) >0) {
                fOut.write(data, 0, count);
                total += count;
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 1);
                    bun.putInt("cur_1", total/1024);
                    msg.setData(bun);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
            }
            fOut.flush();
            is.close();
            fOut.close();
            connection.disconnect();
            endLoad(map.sName);
            return "";
        } catch (Exception e) {
            endLoad("error " + map.sName);
            return "";
        }
    }

    /**
     * Without a registered handler, the outcome is dropped silently.
     */
    private void endLoad(String endData) {
        if (frag_Dialog_Load_Files.handler != null){
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putBoolean("end", true);
            bun.putString("end_data", endData);
            msg.setData(bun);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }
    }
}
