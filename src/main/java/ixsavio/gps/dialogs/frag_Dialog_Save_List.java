/*
 * Asks for a file name and writes the map's pinned points and bearing lines to an XML file in the
 * app's GPSMap folder, then stores that name in gps_Map.list_name. init must set stName before the
 * dialog is shown, and the field is prefilled from it when it is not empty. saveList builds the
 * whole document in a StringWriter with an XmlSerializer, inserting its own line breaks and
 * indentation between elements. It writes the file only after the text is complete, and any
 * exception along the way ends in a red error toast.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Xml;
import android.widget.EditText;
import android.widget.Toast;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Save_List extends DialogFragment {
    EditText    etC;
    /**
     * Must be non-null when the dialog is created, because length() is called on it.
     */
    static  String stName;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        etC = new EditText(getActivity());
        if(stName.length()>0)   etC.setText(stName);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.List_Name_File).setView(etC).setIcon(android.R.drawable.ic_menu_save)
            .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String stFileName=etC.getText().toString();
                    // An empty name returns without saving, but the dialog still closes, since a
                    // positive button click dismisses an AlertDialog.
                    if(stFileName.length()<1) return;

                    saveList(stFileName);

                    // This is set even when saveList failed, because saveList reports errors by
                    // toast and does not rethrow.
                    gps_Map.list_name=stFileName;
                }
            })
            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .setCancelable(false);
        return b.create();
    }

    public static void init(String stName){
        frag_Dialog_Save_List.stName=stName;
    }

    private void saveList(String stFileName){
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            // Each flush pushes the serializer's pending output into the writer and closes any
            // open start tag, so the raw "\r\n" written right after lands after the '>' and not
            // inside the tag.
            xmlSerializer.flush();
            writer.write("\r\n");
            // After this startTag the depth is 1, so every item and peleng element is indented
            // with getTab(1).
            xmlSerializer.startTag("", "data");
            xmlSerializer.attribute("", "creator", IxsaVio.version+" - http://app-home.example/ixsavio.htm");
            xmlSerializer.flush();
            // A null list is skipped. When both are null, the file holds only the empty data
            // element.
            if(gps_Map.zakrep!=null)
                for (int i=0; i<gps_Map.zakrep.size(); i++) {
                    // Entries flagged by isWarn, isNear_AP or isNear_WP are left out of the file.
                    if(gps_Map.zakrep.get(i).isWarn()||gps_Map.zakrep.get(i).isNear_AP()||gps_Map.zakrep.get(i).isNear_WP())
                        continue;
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "item");
                    xmlSerializer.attribute("", "name", gps_Map.zakrep.get(i).get_Name());
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "vid_1");
                    // The get_Vid indexes 0 to 3 map to the one-based tags vid_1 to vid_4.
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).get_Vid(0));
                    xmlSerializer.endTag("","vid_1");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "vid_2");
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).get_Vid(1));
                    xmlSerializer.endTag("","vid_2");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "vid_3");
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).get_Vid(2));
                    xmlSerializer.endTag("","vid_3");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "vid_4");
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).get_Vid(3));
                    xmlSerializer.endTag("","vid_4");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "lat");
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).GP.getLatitude());
                    xmlSerializer.endTag("","lat");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "lon");
                    xmlSerializer.text(""+gps_Map.zakrep.get(i).GP.getLongitude());
                    xmlSerializer.endTag("","lon");
                    xmlSerializer.flush();
                    // An item opened at depth 1 sits at depth 2 before its endTag, so depth-1
                    // gives the closing tag the same getTab(1) as its opening tag.
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()-1));
                    xmlSerializer.endTag("","item");
                    xmlSerializer.flush();
                }
            if(gps_Map.pelengs!=null)
                for (int i=0; i<gps_Map.pelengs.size(); i++) {
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "peleng");
                    xmlSerializer.attribute("", "name", gps_Map.pelengs.get(i).Name);
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "type");
                    xmlSerializer.text(gps_Map.pelengs.get(i).Type);
                    xmlSerializer.endTag("","type");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "info");
                    xmlSerializer.text(gps_Map.pelengs.get(i).Info);
                    xmlSerializer.endTag("","info");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    // The beg values come from the first element of GPs and the end values from
                    // the last. A one-element array writes the same coordinates twice, and an
                    // empty array throws, which lands in the catch block.
                    xmlSerializer.startTag("", "lat_beg");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).GPs[0].getLatitude());
                    xmlSerializer.endTag("","lat_beg");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "lon_beg");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).GPs[0].getLongitude());
                    xmlSerializer.endTag("","lon_beg");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "lat_end");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).GPs[gps_Map.pelengs.get(i).GPs.length-1].getLatitude());
                    xmlSerializer.endTag("","lat_end");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "lon_end");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).GPs[gps_Map.pelengs.get(i).GPs.length-1].getLongitude());
                    xmlSerializer.endTag("","lon_end");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "color");
                    // The hex form has no zero padding: 0xFFFF0000 is written as "#FFFF0000", but
                    // 0x0000FF00 becomes "#FF00".
                    xmlSerializer.text(String.format("#%s", Integer.toHexString(gps_Map.pelengs.get(i).color).toUpperCase()));
                    xmlSerializer.endTag("","color");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "width");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).width);
                    xmlSerializer.endTag("","width");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    xmlSerializer.startTag("", "show");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).show);
                    xmlSerializer.endTag("","show");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()));
                    // The radius field is stored under the tag name "mark".
                    xmlSerializer.startTag("", "mark");
                    xmlSerializer.text(""+gps_Map.pelengs.get(i).radius);
                    xmlSerializer.endTag("","mark");
                    xmlSerializer.flush();
                    writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()-1));
                    xmlSerializer.endTag("","peleng");
                    xmlSerializer.flush();
                }
            // The data element sits at depth 1 before its endTag, so this line uses getTab(0).
            writer.write("\r\n"+Files.getTab(xmlSerializer.getDepth()-1));
            xmlSerializer.endTag("","data"); // data
            xmlSerializer.endDocument();

            // The suffix check is case-sensitive, so "list.XML" is saved as "list.XML.xml".
            stFileName += stFileName.endsWith(".xml")?"":".xml";
            Files.writeFile(IxsaVio.pathIxsaVio+"GPSMap/"+stFileName,writer.toString());
            myToast.make_Green(getActivity(),"Save: "+stFileName,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            myToast.make_Red(getActivity(),getString(R.string.st_Error),Toast.LENGTH_SHORT).show();
        }
    }
}
