/*
 * Adds two counts to the platform Location, filled by the NMEA parser in this package: satellites
 * in view and satellites used in the fix.
 */
package ixsavio.gps.bluetooth;

import android.location.Location;

public class EXT_Location extends Location{
	private int vis_S = 0;
	private int use_S = 0;
	/**
	 * Constructs a new Location with the given provider.
	 */
	EXT_Location(String provider) {
		super(provider);
	}		
	void set_Vis_S(int _in){ vis_S = _in; }
	void set_Use_S(int _in){ use_S = _in; }
	public int get_Vis_S(){ return vis_S; }
	public int get_Use_S(){ return use_S; }
}
