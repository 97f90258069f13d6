/*
 * Plain public-field record: a GeoPoint, 24 RWE slots that start null, and string fields that
 * default to empty.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class AP
{
	public RWE[] RWEs = new RWE[24];
	public GeoPoint GP;
	public int H = 0;
	public int show = 0;
	public String Name = "";
	public String Town = "";
	public String iD = "";
	public String Type = "";
	public String Usage = "";
	public String Com = "";
	public String Info = "";
	public String UTC = "";
}
