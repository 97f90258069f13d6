/*
 * Plain mutable waypoint record: strings start empty, H and show start at 0, GP starts null.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class WP
{
	public GeoPoint GP;
	public int H = 0;
	public int show = 0;
	public String Name = "";
	public String Sign = "";
	public String Type = "";
	public String Usage = "";
	public String Freq = "";
	public String Info = "";
}
