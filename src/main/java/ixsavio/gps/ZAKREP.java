package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

/**
 * A pinned point. Kind 0 user pin, 1 obstacle warning, 2 nearest airport/runway, 3 nearest WP.
 * Each of the 4 display slots holds a view kind 1..6 (bearing, reciprocal, relative bearing,
 * distance, time to go, ETA) or -1.
 */
public class ZAKREP
{
	/**
	 * The name-only constructor leaves the pin at 0,0 until GP is set.
	 */
	public GeoPoint GP = new GeoPoint(0d, 0d);
	private String Name;
	private int kind = 0;
	/**
	 * A new pin shows bearing, reciprocal, relative bearing and distance in slots 0..3.
	 */
	private int[] Vid = {1, 2, 3, 4};

	public ZAKREP(String Name) {
		this.Name = Name;
	}

	public ZAKREP(String Name, GeoPoint GP, int kind) {
		this.Name = Name;
		this.GP = GP;
		this.kind = kind;
	}

	public boolean isWarn() { return kind == 1; }
	public boolean isNear_AP() { return kind == 2; }
	public boolean isNear_WP() { return kind == 3; }
	public String get_Name() { return Name; }
	public void set_Name(String Name) { this.Name = Name; }
	/**
	 * slot must be 0..3, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public int get_Vid(int slot) { return Vid[slot]; }
	public void set_Vid(int slot, int vid) { Vid[slot] = vid; }
}
