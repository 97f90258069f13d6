/*
 * Offers the saved .xml lists in the GPSMap folder under pathIxsaVio, sorted by name. A picked
 * file is parsed with DOM and replaces gps_Map's static zakrep and pelengs lists. Each "item"
 * element becomes a ZAKREP with up to four vid values and a position. Each "peleng" element
 * becomes an AREA whose start-to-end line gets a point every 10 km. The map view is invalidated
 * after a load whether it worked or failed, and with no saved files only a message and a Close
 * button are shown.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AREA;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Load_List extends DialogFragment {
	/**
	 * Names are stored without the extension. The item listener indexes this list by position, so
	 * its order must stay the same as the array passed to setItems.
	 */
	ArrayList<String>slNames = new ArrayList<String>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cleared so that a second onCreateDialog on the same fragment doesn't append every name
		// twice.
		slNames.clear();
		// File.list() returns null when the folder is missing or unreadable. In that case slNames
		// stays empty and the "no saved lists" dialog is built.
		String[] files = new File(IxsaVio.pathIxsaVio + "GPSMap").list();
		if (files != null)
		for (String s : files){
    		// The name is cut at the first ".xml", e.g. "home.xml" becomes "home". Files with
    		// other extensions are ignored.
    		if (s.endsWith(".xml")) slNames.add(s.substring(0, s.indexOf(".xml")));
		}
		// Plain String ordering, so uppercase names sort before lowercase ones.
		Collections.sort(slNames);
		if(slNames.size()>0){
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.GPS_Load_List)
			.setItems(slNames.toArray(new String[]{}), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The path is rebuilt from the stripped name, so it only matches files
						// whose name ends in a single ".xml".
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(IxsaVio.pathIxsaVio + "GPSMap/"+ slNames.get(which) +".xml"));
						//Находим закрепленных вид
						NodeList nodes = doc.getElementsByTagName("item");
						// Old points are emptied before parsing, so entries from a previous list
						// never mix with the new ones.
						if (gps_Map.zakrep !=null) gps_Map.zakrep.clear(); else gps_Map.zakrep = new ArrayList<ZAKREP>();
						for (int i=0; i<nodes.getLength(); i++){
							// Every item needs a "name" attribute; without one the
							// NullPointerException goes to the catch below.
							ZAKREP z = new ZAKREP(nodes.item(i).getAttributes().getNamedItem("name").getNodeValue());
							NodeList child = nodes.item(i).getChildNodes();
							for(int j=0; j<child.getLength(); j++) {
								// Child tags are matched by prefix, and vid_N fills index N-1.
								// Whitespace text nodes match no prefix and are skipped, but a
								// matching element with no text makes getFirstChild() null and
								// aborts the whole load.
								if (child.item(j).getNodeName().startsWith("vid_1")) { z.set_Vid(0, Integer.parseInt(child.item(j).getFirstChild().getNodeValue())); }
								if (child.item(j).getNodeName().startsWith("vid_2")) { z.set_Vid(1, Integer.parseInt(child.item(j).getFirstChild().getNodeValue())); }
								if (child.item(j).getNodeName().startsWith("vid_3")) { z.set_Vid(2, Integer.parseInt(child.item(j).getFirstChild().getNodeValue())); }
								if (child.item(j).getNodeName().startsWith("vid_4")) { z.set_Vid(3, Integer.parseInt(child.item(j).getFirstChild().getNodeValue())); }
								if (child.item(j).getNodeName().startsWith("lat")) z.GP.setLatitude(Double.parseDouble(child.item(j).getFirstChild().getNodeValue()));
								if (child.item(j).getNodeName().startsWith("lon")) z.GP.setLongitude(Double.parseDouble(child.item(j).getFirstChild().getNodeValue()));
							}
							gps_Map.zakrep.add(z);
							// list_name is set only inside the loop, so a file with no items
							// leaves the previous name in place.
							gps_Map.list_name = slNames.get(which);
						}
						((gps_Map)getActivity()).check_All_Valid_Vids();
						// Находим пеленги
						nodes = doc.getElementsByTagName("peleng");
						if (gps_Map.pelengs !=null) gps_Map.pelengs.clear(); else gps_Map.pelengs = new ArrayList<AREA>();
						ArrayList<GeoPoint> linePeleng = new ArrayList<GeoPoint>();
						for (int i=0; i<nodes.getLength(); i++){
							AREA pel = new AREA();
							pel.Name = nodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
							NodeList child = nodes.item(i).getChildNodes();
							// 400 lies outside any valid coordinate and marks a value the file
							// never set. The check below then drops that peleng.
							double latBeg=400, lonBeg=400, latEnd=400, lonEnd=400;
							for(int j=0; j<child.getLength(); j++) {
								if (child.item(j).getNodeName().startsWith("type")) pel.Type = child.item(j).getFirstChild().getNodeValue();
								if (child.item(j).getNodeName().startsWith("info")) pel.Info = child.item(j).getFirstChild().getNodeValue();
								if (child.item(j).getNodeName().startsWith("lat_beg")) latBeg = Double.parseDouble(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("lon_beg")) lonBeg = Double.parseDouble(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("lat_end")) latEnd = Double.parseDouble(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("lon_end")) lonEnd = Double.parseDouble(child.item(j).getFirstChild().getNodeValue());
								// Color.parseColor throws IllegalArgumentException on an unknown
								// colour string, which ends up in the catch.
								if (child.item(j).getNodeName().startsWith("color")) pel.color = Color.parseColor(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("width")) pel.width = Integer.parseInt(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("show")) pel.show = Integer.parseInt(child.item(j).getFirstChild().getNodeValue());
								if (child.item(j).getNodeName().startsWith("mark")) pel.radius = Double.parseDouble(child.item(j).getFirstChild().getNodeValue());
							}
							// Only values above 360 are rejected, so negative coordinates pass
							// through.
							if (latBeg>360 || latEnd>360 || lonBeg>360 || lonEnd>360) continue; // пропустить неверно заданный участок
							// The buffer is reused for every peleng. toArray copies it into a new
							// array, so clearing it on the next pass leaves the stored GPs intact.
							linePeleng.clear();
							GeoPoint Beg = new GeoPoint(latBeg,lonBeg);
							linePeleng.add(Beg);
							GeoPoint End = new GeoPoint(latEnd,lonEnd);
							// distanceTo gives whole metres and bearingTo gives degrees, which are
							// used to step along the line.
							int dlina = Beg.distanceTo(End);
							double rumb = Beg.bearingTo(End);
							// For example, dlina = 25000 adds points at 10000 and 20000 m, giving
							// Beg, two points and End. A line of 10000 m or less gets no
							// intermediate points.
							for (int iii=10000; iii<dlina; iii +=10000) linePeleng.add(Beg.destinationPoint(iii, (float) rumb)); // точки через 10 км
							linePeleng.add(End);
							pel.GPs = linePeleng.toArray(new GeoPoint[]{});
							gps_Map.pelengs.add(pel);
						}
					} catch (Exception e) {
						// Any failure, including XML parsing, ends here. zakrep is emptied, but
						// pelengs keeps either the previous list (if the failure was among the
						// items) or the pelengs parsed before the failure.
						myToast.make_Red(getActivity(), getActivity().getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
						if (gps_Map.zakrep != null) gps_Map.zakrep.clear();
					}
					((gps_Map)getActivity()).mapView.invalidate();
				}
			})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.setCancelable(false)
			.create();
		}else{
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.GPS_Load_List)
			.setMessage(R.string.st_No_Saved_Lists)
			.setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.setCancelable(false)
			.create();
		}
	}
}
