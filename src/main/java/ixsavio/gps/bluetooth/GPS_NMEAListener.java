package ixsavio.gps.bluetooth;

import java.util.ArrayList;

import ixsavio.gps.SPUTNIK;

/**
 * NMEA lines are delivered on the reader thread; the satellite list comes on each timer tick.
 */
public interface GPS_NMEAListener {
	/**
	 * This is called when a new data from the GPS (NMEA)
	 */
	void on_GPS_NMEA_String(String NMEA);
	/**
	 * This is called when a new data from the GPS (Skyview)
	 */
	void on_GPS_ChangeSputnik(ArrayList<SPUTNIK> sputniki);
}
