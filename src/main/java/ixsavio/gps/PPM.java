/*
 * Public-field record with a LABEL list that starts null, two GeoPoints, a name, many double
 * values starting at zero, three ints and two flags, vis_Name true and target false.
 */
package ixsavio.gps;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class PPM
{
	public ArrayList<LABEL> labels;
	public GeoPoint GP;
	public GeoPoint dop_GP;
	public String Name = "";
	public String th = "";
	public double V = 0;
	public double H = 0;
	public double Kren = 0;
	public double Hr_min = 0;
	public double Hr_max = 0;
	public double dHpr = 0;
	public double U = 0;
	public double Vy = 0;
	public double dH = 0;
	public double dD = 0;
	public double Gt = 0;
	public double K = 0;
	public double t_pol = 0;
	public double d_ost = 0;
	public double t_ost = 0;
	public int Turn = 0;
	public int Vet = 0;
	public int S = 0;
	public boolean vis_Name = true;
	public boolean target = false;
}
