package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

// Торец ВПП
public class RWE {
    public GeoPoint GP; // координаты торца ВПП
    public int L=0;     // длина ВПП
    /**
     * Offset of the runway end, in metres.
     */
    public int dL=0;    // смещение торца ВПП, м
    public String iD="";// идентификатор торца ВПП
    public String UNG="3.0";
    public String Info=""; // информация о полосе
    /**
     * Threshold elevation in metres.
     */
    public double H=0; // превышение порога, м
    public double MK=400;
    public double IK=400;
}
