/*
 * Loads weather forecast data for the active route in gps_Map in the background, in one of two
 * modes chosen by pos_meteo. With a negative pos_meteo it downloads the forecast for the route's
 * first point and returns one display string per forecast time found. Otherwise it downloads the
 * forecast for every point, picks forecast block number pos_meteo, interpolates wind direction,
 * speed and temperature between the two levels that bracket the point's H value, and writes the
 * results into the point itself. Progress goes to frag_Dialog_Load_Meteo.handler as Bundles with a
 * "msg" text, and the last message also carries "end".
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Load_Meteo;

public class load_Meteo extends AsyncTaskLoader<ArrayList<String>> {
    /**
     * Result list. It is cleared at the start of every load, and only the negative-pos_meteo mode
     * fills it.
     */
    private ArrayList<String> al_rez = new ArrayList<>();
    private String St_zapros;
    private int pos_meteo;
    private boolean bo_Vet, bo_U, bo_t;
    /**
     * Level heights in rising order, paired by index with the key suffixes in mFL. Index 0 is the
     * surface level and has an empty suffix.
     */
    private final int[] mH = {	0,
                600,
                900,
                1500,
                3050,
                5500,
                7300,
                9450,
                10650,
                11900};
    private final String[] mFL = {	"",
                    "_FL20",
                    "_FL30",
                    "_FL50",
                    "_FL100",
                    "_FL180",
                    "_FL240",
                    "_FL310",
                    "_FL350",
                    "_FL390"};
    private String St_Err, St_Ok, St_Load;
    /**
     * Bundle keys are "pos", "Vet", "U" and "t". A null Bundle gives the same values as missing
     * keys: list mode, with all three outputs enabled.
     */
    public load_Meteo(Context context, Bundle bu) {
        super(context);
        if(bu != null){
            pos_meteo = bu.getInt("pos", -1);
            bo_Vet = bu.getBoolean("Vet", true);
            bo_U = bu.getBoolean("U", true);
            bo_t = bu.getBoolean("t", true);
        }
        else{
            pos_meteo = -1;
            bo_Vet = true;
            bo_U = true;
            bo_t = true;
        }

        // The resource strings are read here, so the background thread never has to touch the
        // Context.
        St_zapros = context.getString(R.string.st_Tl_Dialog_pd_spin);
        St_Err = context.getString(R.string.st_Error);
        St_Ok = context.getString(R.string.st_Ok);
        St_Load = context.getString(R.string.st_Dialog_pd_hor_msg);
    }

    @Override
    public ArrayList<String> loadInBackground() {
        al_rez.clear();
        if(pos_meteo < 0) {
            int i, ii;
            Message msg;
            Bundle bun;
            // Messages are sent only while the dialog's static handler is set, so a load with no
            // dialog still runs.
            if (frag_Dialog_Load_Meteo.handler != null) {
                msg = new Message();
                bun = new Bundle();
                bun.putString("msg", St_zapros);
                msg.setData(bun);
                frag_Dialog_Load_Meteo.handler.sendMessage(msg);
            }
            try {
                // Uses the first point of the active route, so the route needs at least one point.
                String imyaFayla = "http://meteocenter.asia/?m=jsn&Lat="+String.valueOf(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.getLatitude())+"&Lon="+String.valueOf(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.getLongitude());
                URL osmurl = new URL(imyaFayla);
                HttpURLConnection urlConnection = (HttpURLConnection) osmurl.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String westOwner;
                StringBuilder rez = new StringBuilder();
                while ((westOwner = reader.readLine()) != null) {
                    rez.append(westOwner).append("\n");
                }
                reader.close();
                urlConnection.disconnect();
                Date dDate = null;
                SimpleDateFormat mSDTF = new SimpleDateFormat("EEEE", Locale.getDefault());
                SimpleDateFormat mSDF = new SimpleDateFormat("dd.MM.y", Locale.getDefault());
                // Captures the date as dd.MM.yyyy and the two-digit UTC hour of each forecast
                // entry, in the order they appear in the response.
                Pattern p2 = Pattern.compile("Day_p\":\"(\\d{2}\\.\\d{2}\\.\\d{4})\",\"Hour_p\":\"(\\d{2})", Pattern.DOTALL);
                Matcher m2 = p2.matcher(rez.toString());
                while (m2.find()) {
                    // getRawOffset leaves out daylight saving, and the integer division drops
                    // partial hours. For example, +5:30 gives 5. With hour 21 and offset +3, ii is
                    // 24, which wraps to 0 and shows as "00". With hour 02 and offset -5, the
                    // result is -3, which wraps to 21.
                    ii = Integer.parseInt(m2.group(2)) + (TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));
                    i = ii;
                    if (i > 23)
                        i = i - 24;
                    if (i < 0)
                        i = 24 + i;
                    dDate = null;
                    // If the date cannot be parsed, the weekday is simply left out of the entry.
                    try {
                        dDate = mSDF.parse(m2.group(1));
                    } catch (ParseException e) {
                    }
                    al_rez.add(m2.group(1) + (dDate == null ? "" : ", " + mSDTF.format(dDate)) + ",\n" + m2.group(2) + ":00(UTC) " + (i < 10 ? "0" : "") + Integer.toString(i) + ":00(местное)");
                }
                if (frag_Dialog_Load_Meteo.handler != null) {
                    msg = new Message();
                    bun = new Bundle();
                    bun.putString("msg", "");
                    bun.putString("end", "end");
                    // The bundle is given the same list object that is then returned.
                    bun.putStringArrayList("data", al_rez);
                    msg.setData(bun);
                    frag_Dialog_Load_Meteo.handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // Any I/O failure discards the partial entries, so the load returns an empty list.
                al_rez.clear();
            }
        }
        else{
            int ii, iii;
            String mStr;
            Message msg;
            Bundle bun;
            if (frag_Dialog_Load_Meteo.handler != null) {
                msg = new Message();
                bun = new Bundle();
                bun.putString("msg", St_Load);
                msg.setData(bun);
                frag_Dialog_Load_Meteo.handler.sendMessage(msg);
            }
            // Makes one request per point. An I/O failure on one point is reported and the loop
            // moves on to the next point, so other points can still be updated.
            for (ii = 0; ii < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); ii++) {
                try {
                    String imyaFayla = "http://meteocenter.asia/?m=jsn&Lat="+String.valueOf(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).GP.getLatitude())+"&Lon="+String.valueOf(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).GP.getLongitude());
                    URL osmurl = new URL(imyaFayla);
                    HttpURLConnection urlConnection = (HttpURLConnection) osmurl.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    String westOwner;
                    StringBuilder rez = new StringBuilder();
                    while ((westOwner = reader.readLine()) != null) {
                        rez.append(westOwner).append("\n");
                    }
                    reader.close();
                    urlConnection.disconnect();
                    if (frag_Dialog_Load_Meteo.handler != null) {
                        msg = new Message();
                        bun = new Bundle();
                        // The success message is sent as soon as the download finishes, before any
                        // parsing.
                        bun.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).Name+" - "+St_Ok);
                        msg.setData(bun);
                        frag_Dialog_Load_Meteo.handler.sendMessage(msg);
                    }
                    iii = 0;
                    mStr = "";
                    // Each match is one forecast block, from "Day_p" up to the next closing brace.
                    // The loop stops after match pos_meteo+1, so mStr is block pos_meteo counting
                    // from 0, the same order as the list mode. For example, with pos 2 it breaks
                    // at the third match. If there are fewer blocks, the last one is kept. If
                    // there are none, mStr is empty and every value below falls back to its
                    // default.
                    Pattern p3 = Pattern.compile("Day_p\":\"(.+?)[}]", Pattern.DOTALL);
                    Matcher m3 = p3.matcher(rez.toString());
                    while (m3.find()) {
                        iii++;
                        mStr = m3.group(1);
                        if(iii > pos_meteo){
                            break;
                        }
                    }
                    PPM pp = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii);
                    int i;
                    // Finds the highest level in mH that is not above the point height H. A height
                    // below 0 takes the lowest level.
                    for(i = 9; i>0; i--){
                        if(mH[i] > gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).H) continue;
                        break;
                    }
                    // The upper level is the next one, except at the top level, where both are the
                    // same. Then deltaH is 1, so that level's values are taken as they are.
                    int ii2 = i + (i < 9 ? 1 : 0);
                    double deltaH = i < 9 ? mH[ii2] - mH[i] : 1;
                    // The lowest level has no suffix and so matches the surface key. Both patterns
                    // accept a two- or three-digit direction.
                    Pattern p4 = Pattern.compile("ddd" + mFL[i] + "\":\"?(\\d\\d\\d?)", Pattern.DOTALL);
                    Matcher m4 = p4.matcher(mStr);
                    double dPred = 0, dSled = 0;
                    if (m4.find()) {
                        dPred = Double.parseDouble(m4.group(1));
                    }
                    // The upper level's direction. At the top level both patterns match the same
                    // key, so the difference is 0.
                    p4 = Pattern.compile("ddd" + mFL[ii2] + "\":\"?(\\d\\d\\d?)", Pattern.DOTALL);
                    m4 = p4.matcher(mStr);
                    if (m4.find()) {
                        dSled = Double.parseDouble(m4.group(1));
                    }
                    // Takes the shorter way around the circle. For example, 350 to 10 gives -340,
                    // which becomes 20.
                    double delta_Deg = dSled - dPred;
                    if (delta_Deg > 180)
                        delta_Deg = -(360 - delta_Deg);

                    if (delta_Deg < -180)
                        delta_Deg = 360 - Math.abs(delta_Deg);

                    // Linear interpolation by height. For example, with H 2000 the level search
                    // gives i=3 (1500) and ii2=4 (3050), so deltaH is 1550 and the fraction is
                    // 500/1550, about 0.32. With 350 and 10, the result is 350 + 0.32*20.
                    double dir_H = dPred + (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).H - mH[i]) / deltaH * delta_Deg;
                    dir_H = F.to360(dir_H);

                    if (bo_Vet) {
                        // The point's field is overwritten only when the matching flag is set, and
                        // the same holds for U and th below.
                        pp.Vet = (int) Math.round(F.toVeter(dir_H, "мет", "нав"));
                    }
                    /*
                    * skorost'
                    */
                    Pattern p_p2 = Pattern.compile("ff" + mFL[i]+"\":\"?(\\d\\d?\\d?)", Pattern.DOTALL);
                    Matcher m_m2 = p_p2.matcher(mStr);
                    double ff_ff1 = 0, ff_ff2 = 0;
                    if (m_m2.find()) {
                        ff_ff1 = Double.parseDouble(m_m2.group(1));
                    }
                    // Only the surface value (level 0) is passed through F.toU before
                    // interpolation. The upper value is used as it was read.
                    if(i<1)
                        ff_ff1 = F.toU(ff_ff1, "м/с", "км/ч");
                    p_p2 = Pattern.compile("ff" + mFL[ii2]+"\":\"?(\\d\\d?\\d?)", Pattern.DOTALL);
                    m_m2 = p_p2.matcher(mStr);
                    if (m_m2.find()) {
                        ff_ff2 = Double.parseDouble(m_m2.group(1));
                    }
                    ff_ff1 = ff_ff1 + (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).H - mH[i]) / deltaH * (ff_ff2 - ff_ff1);

                    if (bo_U) {
                        pp.U = F.toU(ff_ff1, "km/h", "m/s");
                    }
                /*
                * temperatura
                */
                    double TMPm1 = 0, TMPm1p = 0, TMPp1 = 0;
                    // The lower pattern also accepts an optional "2" and "m" after "TMP", so it
                    // can match the surface key. The upper pattern uses plain "TMP" only.
                    Pattern p_p3 = Pattern.compile("TMP2?m?" + mFL[i]+"\":\"?(-?\\d\\d?)", Pattern.DOTALL);
                    Matcher m_m3 = p_p3.matcher(mStr);
                    if (m_m3.find()) {
                        // Values are shifted by 300 and the shift is taken off again after
                        // interpolation, so a missing reading counts as 0. For example, -5 below
                        // and -15 above, with a fraction of 0.5: 295 + 0.5*(-10) - 300 = -10.
                        TMPm1 = Double.parseDouble(m_m3.group(1)) + 300;
                    }
                    else{
                        TMPm1 = 300;
                    }
                    p_p3 = Pattern.compile("TMP" + mFL[ii2]+"\":\"?(-?\\d\\d?)", Pattern.DOTALL);
                    m_m3 = p_p3.matcher(mStr);
                    if (m_m3.find()) {
                        TMPp1 = Double.parseDouble(m_m3.group(1)) + 300;
                    }
                    else{
                        TMPp1 = 300;
                    }
                    TMPm1p = TMPm1 + ((gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).H - mH[i]) / deltaH * (TMPp1 - TMPm1) - 300);
                    if (bo_t) {
                        pp.th = String.valueOf(Math.round(F.toT(TMPm1p, "C", F.getT())));
                    }
                    // Writes the updated point back at the same index in the active route.
                    gps_Map.routes.get(gps_Map.N_rou_Active).ppms.set(ii, pp);
                } catch (IOException e) {
                    if (frag_Dialog_Load_Meteo.handler != null) {
                        msg = new Message();
                        bun = new Bundle();
                        bun.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(ii).Name+" - "+St_Err);
                        msg.setData(bun);
                        frag_Dialog_Load_Meteo.handler.sendMessage(msg);
                    }
                }
                /*
                * konec dlia każdoj točki
                */
            }
            /*
            * konec dlia wsiech toček
            */
            if (frag_Dialog_Load_Meteo.handler != null) {
                // Unlike the list mode, the end message carries no data. In this mode the returned
                // list stays empty and the results live in the route's points.
                msg = new Message();
                bun = new Bundle();
                bun.putString("msg", "");
                bun.putString("end", "end");
                msg.setData(bun);
                frag_Dialog_Load_Meteo.handler.sendMessage(msg);
            }

        }
        return al_rez;
    }
}
