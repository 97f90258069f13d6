package ixsavio.gps.bluetooth;

/**
 * Callbacks run on each timer tick, with the same location object each time.
 */
public interface GPS_ChangeLocationListener {
	/**
	 * This is called when a new location is received from the GPS (ExtLoc)
	 */
	void on_GPS_ChangeLocation(EXT_Location ExtLoc);
	/**
	 * This is called when data from the GPS stop being received
	 */
	void on_GPS_StopLocation();
}
