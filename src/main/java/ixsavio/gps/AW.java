/*
 * Public-field record joining two GeoPoints, with text fields, a color, a width, a show flag and
 * way_2 defaulting true.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class AW
{
	public GeoPoint GP1;
	public GeoPoint GP2;
	public String Name = "";
	public String Usage = "";
	public String P1 = "";
	public String P2 = "";
	public String Info = "";
	public int color = 0xF00000FF;
	public int width = 7;
	public int show = 0;
	public boolean way_2 = true;
}
