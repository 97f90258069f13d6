/*
 * Public-field record with two GeoPoints, int and double values that start at zero, two texts and
 * three boolean flags.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class LABEL
{
	public GeoPoint GP;
	public GeoPoint tr_GP;
	public int Type = 0;
	public int n_ppm = 0;
	public int D = 0;
	public boolean posle_PPM = true;
	public boolean ppm_Vy = false;
	public String Text_1 = "";
	public String Text_2 = "";
	public double d_ost = 0;
	public double t_ost = 0;
	public boolean show_D_Time = true;
}
