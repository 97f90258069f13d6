/*
 * Builds the joined track in memory with an XmlSerializer over a StringWriter. The document has a
 * gpx root, one trk with a name element and one trkseg. Every trkpt of each source file is
 * appended in list order, re-emitted with lat, lon and the four children time, speed, course and
 * ele. Each flush is followed by a CRLF and indentation written straight to the writer, which
 * gives the output its layout. The finished text is written to sName through Files.writeFile.
 * Progress and the outcome go to frag_Dialog_Load_DB.handler using the same message keys as the
 * database merge.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;

/**
 * Background loader that joins the track points of several GPX files into one trk/trkseg and
 * deletes the source files once the joined file is written.
 */
public class concat_TRK extends AsyncTaskLoader<String>{

    /**
     * The constructor replaces this list with the "list_trk" value, which is null if the key is
     * missing; a null list makes the loop throw and ends in "error".
     */
    private ArrayList<String> al_names=new ArrayList<>();
    /**
     * Used as a full output path, unlike the database merge, which prepends a folder itself.
     */
    private String sName="";

    public concat_TRK(Context context,Bundle data) {
        super(context);
        if (data!=null){
            sName=data.getString("name","");
            al_names=data.getStringArrayList("list_trk");

        }
    }

    @Override
    public String loadInBackground() {
        if (sName.length()<1) {
            endLoad("error");
            return "";
        }
        // ".gpx" is appended when missing, for example "/t/all" becomes "/t/all.gpx".
        if (!sName.endsWith(".gpx")) sName=sName+".gpx";
        try {
            XmlSerializer xs= Xml.newSerializer();
            StringWriter writer=new StringWriter();
            xs.setOutput(writer);
            xs.startDocument("UTF-8",true);
            // The flush pushes the serializer's pending output into the writer first, so the
            // hand-written line break lands after it and not in the middle of a tag.
            xs.flush();writer.write("\r\n");
            //tag gpx
            xs.startTag("","gpx");
            xs.attribute("","xmlns","http://www.topografix.com/GPX/1/1");
            xs.attribute("","creator",IxsaVio.version+" - http://app.example/index.htm");
            // After each flush, a line break and the padding from Files.getTab for the current
            // depth are written.
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
            //tag trk
            xs.startTag("","trk");
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
            //tag name
            xs.startTag("","name");
            // Only the part after the last separator is used, so "/t/all.gpx" gives the name
            // "all.gpx" with its extension.
            xs.text(sName.substring(sName.lastIndexOf(File.separator)+1));
            xs.endTag("","name");
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
            //tag trkseg
            xs.startTag("","trkseg");
            for (String path:al_names){
                if (frag_Dialog_Load_DB.handler!=null){
                    Message msg=new Message();
                    Bundle b=new Bundle();
                    b.putInt("type",0);
                    b.putString("msg","TRK - "+path.substring(path.lastIndexOf(File.separator)+1)+": ");
                    b.putInt("cur_1",0);b.putInt("cur_2",0);
                    msg.setData(b);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                // The whole file is parsed into a DOM. getElementsByTagName finds trkpt at any
                // depth, so points from every trk and trkseg of a source end up in the one output
                // trkseg.
                Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(path));
                NodeList nodeList=doc.getElementsByTagName("trkpt");
                // These values are reset per file, not per point, so a point without a time child
                // repeats the previous point's time; before any match they are "" and yield empty
                // elements.
                String time="";String ele="";String speed="";String course="";
                for (int i=0;i<nodeList.getLength();i++){
                    // A trkpt without a lat or lon attribute makes getNamedItem return null, which
                    // throws and ends the run in "error".
                    String lat=nodeList.item(i).getAttributes().getNamedItem("lat").getNodeValue();
                    String lon=nodeList.item(i).getAttributes().getNamedItem("lon").getNodeValue();
                    NodeList ndl_param=nodeList.item(i).getChildNodes();
                    for (int j=0;j<ndl_param.getLength();j++){
                        // Matching uses the start of the tag name, so for example "elevation"
                        // would also count as ele. An empty matched child gives an empty string.
                        speed=ndl_param.item(j).getNodeName().startsWith("speed")?ndl_param.item(j).getTextContent():speed;
                        course=ndl_param.item(j).getNodeName().startsWith("course")?ndl_param.item(j).getTextContent():course;
                        ele=ndl_param.item(j).getNodeName().startsWith("ele")?ndl_param.item(j).getTextContent():ele;
                        time=ndl_param.item(j).getNodeName().startsWith("time")?ndl_param.item(j).getTextContent():time;
                    }
                    if (frag_Dialog_Load_DB.handler!=null){
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putInt("type",1);
                        b.putInt("cur_1",i);b.putInt("cur_2",nodeList.getLength());
                        msg.setData(b);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Every point is written with all four children in the fixed order time,
                    // speed, course, ele, even when they are empty.
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
                    xs.startTag("","trkpt");
                    xs.attribute("","lat",lat);
                    xs.attribute("","lon",lon);
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
                    //tag time
                    xs.startTag("","time");
                    xs.text(time);
                    xs.endTag("","time");
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
                    //tag speed
                    xs.startTag("","speed");
                    xs.text(speed);
                    xs.endTag("","speed");
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
                    //tag course
                    xs.startTag("","course");
                    xs.text(course);
                    xs.endTag("","course");
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()));
                    //tag ele
                    xs.startTag("","ele");
                    xs.text(ele);
                    xs.endTag("","ele");
                    // The end tag has not been emitted yet, so depth minus one lines the closing
                    // tag up with its opening tag.
                    xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()-1));
                    xs.endTag("","trkpt");
                }
            }
            // The three closing tags use the same depth-minus-one padding before each endTag.
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()-1));
            xs.endTag("","trkseg");
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()-1));
            xs.endTag("","trk");
            xs.flush();writer.write("\r\n"+Files.getTab(xs.getDepth()-1));
            xs.endTag("","gpx");
            xs.endDocument();
            //текст для записи
            Files.writeFile(sName, writer.toString());
            // The sources are deleted once the joined track is written, all but the one it replaced.
            for (String path:al_names) if (!new File(path).equals(new File(sName))) Files.deleteDirOrFile(new File(path));
            // The method returns "" on both success and failure; the outcome reaches the dialog
            // only through end_data.
            endLoad("ok");
            return "";
        } catch (Exception e) {
            endLoad("error");
            return "";
        }
    }

    /**
     * Posts the end flag and state, and does nothing when no handler exists.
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
