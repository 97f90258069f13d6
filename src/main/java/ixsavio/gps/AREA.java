/*
 * Public-field record: one GeoPoint, a GeoPoint array that starts null, text fields, radius, width
 * and color.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class AREA
{
	public GeoPoint GP;
	public GeoPoint[] GPs;
	public String Type = "";
	public String Name = "";
	public String Info = "";
	public double radius = 0;
	public int width = 7;
	public int color = 0xFF484848;
	public int show = 0;
}
