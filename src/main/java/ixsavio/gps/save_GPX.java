/*
 * Writes GPX files on a background thread from the shared map state in gps_Map. In mode 2 it
 * writes the recorded track read from the trk_cache database. In modes 0 and 1 it writes one route
 * or all routes, and can append pins and pelengs. The constructor reads the target and mode from
 * the Bundle and decides whether pins and pelengs are included; loadInBackground then calls
 * save_TRK or save_Route. Each builds the whole XML text in memory and passes it to
 * Files.writeFile. Progress goes to frag_Dialog_Load_Files.handler whenever it is non-null: a type
 * 0 message per file, a type 1 message per point, and a final "end" message carrying the summary.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * The String result is the summary text: a "Save:" header plus one "name - status" line per file.
 * endLoad also posts the same text to the dialog handler.
 */
public class save_GPX extends AsyncTaskLoader<String>
{
    /**
     * f_trk is the output path used only by save_TRK. st_err and st_ok are the localized status
     * words appended to each file line. loadInBackground also searches the summary for st_err to
     * decide overall success.
     */
    private String f_trk,st_err,st_ok;
    /**
     * 0 saves the active route, 1 saves every named route, 2 saves the track. Any other value
     * matches no case, so the result is just the header, which then gets the "ok" prefix
     * ("okSave:").
     */
    private int mode;
    /**
     * Holds the same list object as gps_Map.zakrep, not a copy, or null when pins must not be
     * written; save_Route checks for null before the pin block.
     */
    private ArrayList<ZAKREP> zakrep;
    /**
     * Holds the same list object as gps_Map.pelengs, or null when bearings are skipped; handled
     * the same way as zakrep.
     */
    private ArrayList<AREA> pelengs;

    /**
     * Reads everything it needs from args and the global options once, at construction, so
     * loadInBackground works only with fields and the gps_Map state.
     */
    public save_GPX(Context context, Bundle args)
    {
        super(context);
        st_err=context.getString(R.string.st_Error);
        st_ok=context.getString(R.string.st_Ok);
        if(args!=null)
        {
            // With a null Bundle, mode stays 0 and f_trk stays null; f_trk is only read in mode 2.
            f_trk=args.getString("name","");
            mode=args.getInt("mode",0);
        }
        // Pins are attached only for route modes (0 and 1), only when the route_Save_ZT option is
        // on, and only if the list is non-empty now. If the list is empty at construction, pins
        // are skipped even if some are added before the save runs.
        if(mode<2 && IxsaVio.Options.getBoolean("route_Save_ZT",false) && gps_Map.zakrep.size()>0)
            zakrep=gps_Map.zakrep; else zakrep=null;
        // Same rule for bearings under the route_Save_Peleng option: route modes only, and a
        // non-empty list at construction.
        if(mode<2 && IxsaVio.Options.getBoolean("route_Save_Peleng",false) && gps_Map.pelengs.size()>0)
            pelengs=gps_Map.pelengs; else pelengs=null;
    }

    /**
     * Runs on the loader's worker thread. It collects one status line per written file, then
     * reports the whole summary through endLoad before returning it.
     */
    @Override
    public String loadInBackground()
    {
        // The "Save:" header is always present, so the result is never empty even when nothing is
        // written.
        StringBuilder rez=new StringBuilder("Save:\n");
        switch (mode)
        {
            // The first source that is set wins. The route at N_rou_Active is used if that index
            // is not -1; otherwise the route indexed by dp_Route.rou_Active; otherwise ils_Route,
            // saved with the SID marker. Num and Tot are 1 and 1, so the dialog shows file 1 of 1.
            // If none is set, nothing is appended.
            case 0: if(gps_Map.N_rou_Active>-1)rez.append(save_Route(gps_Map.routes.get(gps_Map.N_rou_Active),1,1,false));
                     else if(gps_Map.dp_Route!=null)rez.append(save_Route(gps_Map.routes.get(gps_Map.dp_Route.rou_Active),1,1,false));
                      else if (gps_Map.ils_Route!=null)rez.append(save_Route(gps_Map.ils_Route,1,1,true));
                    break;
            // Routes with an empty name are skipped, and Num is the zero-based index. With three
            // routes, progress reports 0, 1 and 2 of 3. A named ILS route then follows as 4 of 4.
            case 1: int row_count=gps_Map.routes.size();
                    for(int a=0;a<row_count;a++)if(!gps_Map.routes.get(a).name.isEmpty())
                            rez.append(save_Route(gps_Map.routes.get(a),a,row_count,false));
                    // The ILS route is saved only if it exists and has a name, and with ils=true
                    // so its file carries rou_type SID.
                    if(gps_Map.ils_Route!=null)if(!gps_Map.ils_Route.name.isEmpty())
                        rez.append(save_Route(gps_Map.ils_Route,row_count+1,row_count+1,true));
                    break;
            case 2: rez.append(save_TRK());
                    break;
        }
        // Success means no file line contains st_err. One failed file among several leaves the
        // summary without the "ok" prefix, and so does a run that only failed.
        if(!rez.toString().contains(st_err))rez.insert(0,"ok");
        // trim drops the trailing newline of the last file line, and the handler receives the same
        // text as the loader result.
        endLoad(rez.toString().trim());
        return rez.toString().trim();
    }

    /**
     * Writes the whole trk table as one trkseg and returns that file's status line. Any exception,
     * including from the query or from writing the file, yields the error line instead, and the
     * text built so far is discarded.
     */
    private String save_TRK()
    {
        XmlSerializer xml= Xml.newSerializer();
        StringWriter write_xml = new StringWriter();
        Cursor cur;
        Handler handler = frag_Dialog_Load_Files.handler;
        // The .gpx suffix is added to the field itself, so a second call on the same loader does
        // not add it twice.
        if(!f_trk.endsWith(".gpx"))f_trk=f_trk+".gpx";
        File Fl = new File(f_trk);
        try
        {
            xml.setOutput(write_xml);
            // The flush before each write to write_xml forces the serializer's pending markup into
            // the StringWriter first. Without it, the hand-written line breaks and indentation
            // could land before text the serializer has not yet emitted.
            xml.startDocument("UTF-8",true);
            xml.flush();
            write_xml.write("\r\n");
            xml.startTag("","gpx");
            xml.attribute("","xmlns","http://www.topografix.com/GPX/1/1");
            xml.attribute("","creator",IxsaVio.version);
            xml.flush();
            // Indentation rule used throughout: before a start tag, pad with Files.getTab for the
            // current getDepth(), which counts the open ancestors. Before an end tag, use
            // getDepth()-1, because the element being closed is still counted. For a trkpt inside
            // gpx/trk/trkseg, the depth is 3 before the start tag and 4 before the end tag, so
            // both get getTab(3).
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
            xml.startTag("","trk");
            xml.flush();
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
            xml.startTag("","name");
            // The track name is the file name without its directories, taken after the .gpx suffix
            // was added.
            xml.text(Fl.getName());
            xml.endTag("","name");
            xml.flush();
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
            xml.startTag("","trkseg");
            // The column order Lat, Lon, W, K, H, UTC fixes the indexes read below: 0 and 1 become
            // attributes, 5 becomes time, 2 speed, 3 course and 4 ele.
            cur = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, W, K, H, UTC FROM trk",null);
            // An empty table skips the loop, and the file is still written with an empty trkseg.
            if(cur.moveToFirst())
            {
                // The start message sets point progress to 0 of the row count, and file progress
                // to 1 of 1 since the track is always a single file.
                if(handler!=null)
                {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    bundle.putString("msg", Fl.getName());
                    bundle.putInt("cur_1", 0);
                    bundle.putInt("tot_1", cur.getCount());
                    bundle.putInt("cur_2", 1);
                    bundle.putInt("tot_2", 1);
                    msg.setData(bundle);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }//засылаем информацию, если ДИА активен
                do
                {
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("","trkpt");
                    // Latitude and longitude both go through F.Round with the same factor before
                    // being concatenated into the attribute text.
                    xml.attribute("","lat",""+F.Round(cur.getDouble(0), 100000000));
                    xml.attribute("","lon",""+F.Round(cur.getDouble(1), 100000000));
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "time");
                    xml.text(cur.getString(5));
                    xml.endTag("", "time");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "speed");
                    xml.text(cur.getString(2));
                    xml.endTag("", "speed");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "course");
                    xml.text(cur.getString(3));
                    xml.endTag("", "course");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "ele");
                    xml.text(cur.getString(4));
                    xml.endTag("", "ele");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("","trkpt");
                    // Sent after every point with the zero-based cursor position, so for N rows
                    // the last message carries N-1.
                    if(frag_Dialog_Load_Files.handler!=null)
                    {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",1);
                        bundle.putInt("cur_1",cur.getPosition());
                        msg.setData(bundle);
                        frag_Dialog_Load_Files.handler.sendMessage(msg);
                    }
                }while(cur.moveToNext());
                cur.close();
            }
            // Closes trkseg, trk and gpx in order, each padded with getDepth()-1 per the
            // closing-tag rule.
            xml.flush();
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
            xml.endTag("", "trkseg");
            xml.flush();
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
            xml.endTag("","trk");
            xml.flush();
            write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
            xml.endTag("", "gpx");
            xml.endDocument();
            // The file is written only after the whole document has been serialized, so a failure
            // during serialization leaves any existing file untouched.
            Files.writeFile(Fl, write_xml.toString());
            return Fl.getName().concat(" - ").concat(st_ok).concat("\n");

        } catch (Exception e) {return Fl.getName().concat(" - ").concat(st_err).concat("\n");}
    }

    /**
     * Writes one route and returns its status line. Num and Tot are only used for the dialog's
     * file progress. ils adds a rou_type SID element. Pins and bearings, when enabled, are written
     * inside every saved route's rte element.
     */
    private String save_Route(ROUTE route,int Num, int Tot, boolean ils)
    {
        XmlSerializer xml= Xml.newSerializer();
        StringWriter write_xml = new StringWriter();
        // Modifies the shared route object: the name keeps the .gpx suffix and has every colon
        // turned into a dash, and both changes persist after saving. For example, "dir/10:30"
        // becomes "dir/10-30.gpx". The colon replacement applies to the whole path.
        if(!route.name.endsWith(".gpx"))route.name=route.name+".gpx";
        route.name=route.name.replaceAll(":","-");
        File Fl = new File(route.name);
        try
        {
            // The parent directory must exist or be created; otherwise control falls through to
            // the error return at the end. A bare file name has no parent, so getParentFile
            // returns null, the call throws, and the catch returns the error line.
            if(Fl.getParentFile().exists() || Fl.getParentFile().mkdirs())
            {
                xml.setOutput(write_xml);
                xml.startDocument("UTF-8",true);
                xml.flush();
                write_xml.write("\r\n");
                xml.startTag("","gpx");
                xml.attribute("","xmlns","http://www.topografix.com/GPX/1/1");
                xml.attribute("","creator",IxsaVio.version);
                xml.flush();
                write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                // Sent once per file, before rte starts. tot_1 is the number of route points, and
                // cur_2/tot_2 carry the Num/Tot passed in.
                if(frag_Dialog_Load_Files.handler!=null)
                {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",0);
                    bundle.putString("msg",Fl.getName());
                    bundle.putInt("cur_1",0);
                    bundle.putInt("tot_1",route.ppms.size());
                    bundle.putInt("cur_2", Num);
                    bundle.putInt("tot_2", Tot);
                    msg.setData(bundle);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }//засылаем информацию, если ДИА активен
                xml.startTag("","rte");
                xml.flush();
                write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                xml.startTag("","name");
                xml.text(Fl.getName());
                xml.endTag("","name");

                // The SID marker is the only trace in the file that this was the ILS route.
                if (ils)
                {
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "rou_type");
                    xml.text("SID");
                    xml.endTag("", "rou_type");
                }

                // lane, dx_type and dx are written only when positive. Zero or negative values are
                // left out, so a reader has to supply its own default when they are absent.
                if(route.polosa>0)
                {
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("","lane");
                    xml.text(String.valueOf(route.polosa));
                    xml.endTag("","lane");
                }

                if(route.dx_type>0)
                {
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("","dx_type");
                    xml.text(String.valueOf(route.dx_type));
                    xml.endTag("","dx_type");
                }

                if(route.dx>0)
                {
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("","dx");
                    xml.text(String.valueOf(route.dx));
                    xml.endTag("","dx");
                }

                // Each point becomes one rtept with a fixed sequence of child elements; the order
                // of the child elements is fixed here.
                for(int i =0;i<route.ppms.size();i++)
                {
                    PPM ppm=route.ppms.get(i);
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "rtept");
                    xml.attribute("", "lat", String.valueOf(ppm.GP.getLatitude()));
                    xml.attribute("", "lon", String.valueOf(ppm.GP.getLongitude()));
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    // An empty name is written as a single space, so the element always has text
                    // content; the same is done for th, text_1 and text_2.
                    xml.text(ppm.Name.length() < 1 ? " " : ppm.Name);
                    xml.endTag("", "name");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "speed");
                    // ppm.V is passed to F.toV with "km/h" and "m/s", and the result is rounded
                    // through F.Round with factor 1000 before being written.
                    xml.text(String.valueOf(F.Round(F.toV(ppm.V, "km/h", "m/s"), 1000)));
                    xml.endTag("", "speed");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "ele");
                    xml.text(String.valueOf(ppm.H));
                    xml.endTag("", "ele");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "vy");
                    xml.text(""+F.Round(ppm.Vy, 1000));
                    xml.endTag("", "vy");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "dh");
                    xml.text(String.valueOf(ppm.dH));
                    xml.endTag("", "dh");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "dd");
                    xml.text(String.valueOf(ppm.dD));
                    xml.endTag("", "dd");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "kren");
                    xml.text(""+ppm.Kren);
                    xml.endTag("", "kren");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "turn");
                    xml.text(""+ppm.Turn);
                    xml.endTag("", "turn");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "gt");
                    xml.text(String.valueOf(ppm.Gt));
                    xml.endTag("", "gt");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "th");
                    xml.text(ppm.th.length() < 1 ? " " : ppm.th);
                    xml.endTag("", "th");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "vet");
                    xml.text(String.valueOf(ppm.Vet));
                    xml.endTag("", "vet");
                    xml.flush();
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "u");
                    xml.text(String.valueOf(F.Round(ppm.U, 1000)));
                    xml.endTag("", "u");
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "hr_min");
                    xml.text(String.valueOf(ppm.Hr_min));
                    xml.endTag("", "hr_min");
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "hr_max");
                    xml.text(String.valueOf(ppm.Hr_max));
                    xml.endTag("", "hr_max");
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "dh_pr");
                    xml.text(String.valueOf(ppm.dHpr));
                    xml.endTag("", "dh_pr");
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "tar");
                    xml.text(String.valueOf(ppm.target));
                    xml.endTag("", "tar");
                    xml.flush();
                    write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                    xml.startTag("", "vis");
                    xml.text(String.valueOf(ppm.vis_Name));
                    xml.endTag("", "vis");
                    xml.flush();

                    // Only labels whose ppm_Vy flag is false are written, each as a mark element
                    // nested inside the point. The flush at the end of the previous block means no
                    // extra flush is needed before the line break.
                    if(ppm.labels!=null)for(int a=0;a<ppm.labels.size();a++)if(!ppm.labels.get(a).ppm_Vy)
                    {
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("","mark");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        xml.startTag("", "type");
                        xml.text(String.valueOf(ppm.labels.get(a).Type));
                        xml.endTag("", "type");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        // A label with a tr_GP position stores lat and lon; otherwise it stores
                        // its distance D in dist, so each mark has exactly one of the two forms.
                        if(ppm.labels.get(a).tr_GP!=null)
                        {
                            xml.startTag("", "lat");
                            xml.text(String.valueOf(ppm.labels.get(a).tr_GP.getLatitude()));
                            xml.endTag("", "lat");
                            xml.flush();
                            write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                            xml.startTag("", "lon");
                            xml.text(String.valueOf(ppm.labels.get(a).tr_GP.getLongitude()));
                            xml.endTag("", "lon");
                        }
                        else
                        {
                            xml.startTag("", "dist");
                            xml.text(String.valueOf(ppm.labels.get(a).D));
                            xml.endTag("","dist");
                        }
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        xml.startTag("","posle");
                        xml.text(String.valueOf(ppm.labels.get(a).posle_PPM));
                        xml.endTag("","posle");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        xml.startTag("", "text_1");
                        xml.text(ppm.labels.get(a).Text_1.length() < 1 ? " " : ppm.labels.get(a).Text_1);
                        xml.endTag("", "text_1");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        xml.startTag("", "text_2");
                        xml.text(ppm.labels.get(a).Text_2.length() < 1 ? " " : ppm.labels.get(a).Text_2);
                        xml.endTag("", "text_2");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()));
                        xml.startTag("", "d_time");
                        xml.text(String.valueOf(ppm.labels.get(a).show_D_Time));
                        xml.endTag("","d_time");
                        xml.flush();
                        write_xml.write("\r\n" + Files.getTab(xml.getDepth()-1));
                        xml.endTag("", "mark");
                        xml.flush();
                    }

                    // No flush is needed here because both paths above end with one.
                    write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("","rtept");

                    // Per-point progress uses the loop index i, zero-based, matching the tot_1
                    // sent in the start message.
                    if(frag_Dialog_Load_Files.handler!=null)
                    {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",1);
                        bundle.putInt("cur_1",i);
                        msg.setData(bundle);
                        frag_Dialog_Load_Files.handler.sendMessage(msg);
                    }
                }
                //БЛОК ВЫВОДА ПИНОВ
                if(zakrep!=null) for(int i =0;i<zakrep.size();i++)
                {
                    // A pin is written only when isWarn, isNear_AP and isNear_WP are all false;
                    // any one of them being true skips the pin.
                    if(!zakrep.get(i).isWarn() && !zakrep.get(i).isNear_AP()  && !zakrep.get(i).isNear_WP())
                    {
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "pin");
                        // The pin name is an attribute, while the four get_Vid values (indexes 0
                        // to 3) and the coordinates are child elements.
                        xml.attribute("", "name", zakrep.get(i).get_Name());
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "vid_1");
                        xml.text("" + zakrep.get(i).get_Vid(0));
                        xml.endTag("", "vid_1");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "vid_2");
                        xml.text("" + zakrep.get(i).get_Vid(1));
                        xml.endTag("", "vid_2");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "vid_3");
                        xml.text("" + zakrep.get(i).get_Vid(2));
                        xml.endTag("", "vid_3");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "vid_4");
                        xml.text("" + zakrep.get(i).get_Vid(3));
                        xml.endTag("", "vid_4");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "lat");
                        xml.text("" + zakrep.get(i).GP.getLatitude());
                        xml.endTag("", "lat");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                        xml.startTag("", "lon");
                        xml.text("" + zakrep.get(i).GP.getLongitude());
                        xml.endTag("", "lon");
                        xml.flush();
                        write_xml.write("\r\n".concat(Files.getTab(xml.getDepth()-1)));
                        xml.endTag("", "pin");
                    }
                }
                //БЛОК ВЫВОДА ПЕЛЕНГОВ
                if(pelengs!=null) for(int i =0;i<pelengs.size();i++)
                {
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "peleng");
                    // Each bearing keeps only its first and last points from GPs as the beg and
                    // end coordinates. With a single-point GPs array, both pairs are the same
                    // point.
                    xml.attribute("", "name", pelengs.get(i).Name);
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "type");
                    xml.text(pelengs.get(i).Type);
                    xml.endTag("", "type");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "info");
                    xml.text(pelengs.get(i).Info);
                    xml.endTag("", "info");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "lat_beg");
                    xml.text("" + pelengs.get(i).GPs[0].getLatitude());
                    xml.endTag("", "lat_beg");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "lon_beg");
                    xml.text("" + pelengs.get(i).GPs[0].getLongitude());
                    xml.endTag("", "lon_beg");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "lat_end");
                    xml.text("" + pelengs.get(i).GPs[pelengs.get(i).GPs.length-1].getLatitude());
                    xml.endTag("", "lat_end");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "lon_end");
                    xml.text("" + pelengs.get(i).GPs[pelengs.get(i).GPs.length-1].getLongitude());
                    xml.endTag("", "lon_end");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "color");
                    // The color is written as unpadded uppercase hex. 0xFF00FF00 becomes
                    // "#FF00FF00", but 0x0000FF00 becomes "#FF00" because toHexString drops
                    // leading zeros.
                    xml.text(String.format("#%s",Integer.toHexString(pelengs.get(i).color).toUpperCase()));
                    xml.endTag("", "color");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "width");
                    xml.text("" + pelengs.get(i).width);
                    xml.endTag("", "width");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    xml.startTag("", "show");
                    xml.text("" + pelengs.get(i).show);
                    xml.endTag("", "show");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth())));
                    // The radius value is stored under the tag name mark, which here differs from
                    // the label mark elements inside rtept.
                    xml.startTag("", "mark");
                    xml.text("" + pelengs.get(i).radius);
                    xml.endTag("", "mark");
                    xml.flush();
                    write_xml.write("\r\n".concat(Files.getTab(xml.getDepth()-1)));
                    xml.endTag("", "peleng");
                }
                // Closes rte and gpx with the getDepth()-1 padding used for end tags.
                xml.flush();
                write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
                xml.endTag("","rte");
                xml.flush();
                write_xml.write("\r\n"+Files.getTab(xml.getDepth()-1));
                xml.endTag("", "gpx");
                xml.endDocument();
                Files.writeFile(Fl, write_xml.toString());
                return Fl.getName().concat(" - ").concat(st_ok).concat("\n");
            }
        }catch (Exception e) {return Fl.getName().concat(" - ").concat(st_err).concat("\n");}
        // Reached only when the parent directory neither existed nor could be created.
        return Fl.getName().concat(" - ").concat(st_err).concat("\n");
    }

    /**
     * Posts the final message to the dialog handler if one is set. It carries end=true and the
     * summary text but no type key, so the receiver has to check end separately from the progress
     * types.
     */
    private void endLoad(String end_data)
    {
        Handler handler = frag_Dialog_Load_Files.handler;
        if(handler!=null)
        {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("end", true);
            bundle.putString("end_data", end_data);
            msg.setData(bundle);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }
    }

}
