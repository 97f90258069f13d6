package ixsavio.gps;

import ixsavio.base.R;

/**
 * One satellite of the sky view. Type codes: 1 GPS, 2 SBAS, 3 GLONASS, 4 QZSS, 5 BeiDou,
 * 6 Galileo, 0 unknown. The creation time lets stale satellites be dropped.
 */
public class SPUTNIK
{
	private int iD, Type, Power, Az, H;
	private boolean Use;
	/**
	 * Time is fixed when the object is built, so a satellite that is reported again must be stored
	 * as a new SPUTNIK to count as fresh.
	 */
	private final long Time = System.currentTimeMillis();

	public SPUTNIK(int iD, int Type, int Power, int Az, int H, boolean Use) {
		this.iD = iD; this.Type = Type; this.Power = Power; this.Az = Az; this.H = H; this.Use = Use;
	}

	public int get_iD() { return iD; }
	public int get_Type() { return Type; }
	public void set_Type(int Type) { this.Type = Type; }
	public boolean get_Use() { return Use; }
	public void set_Use(boolean Use) { this.Use = Use; }
	public int get_Power() { return Power; }
	public int get_Az() { return Az; }
	public int get_H() { return H; }
	public long get_Time() { return Time; }

	// Флаг системы спутника
	public int get_Flag() {
		// Any code outside 1..6, 0 included, gets the no-flag icon.
		switch (Type) {
			case 1: return R.drawable.ic_flag_usa;
			case 2: return R.drawable.ic_flag_sbas;
			case 3: return R.drawable.ic_flag_russia;
			case 4: return R.drawable.ic_flag_japan;
			case 5: return R.drawable.ic_flag_china;
			case 6: return R.drawable.ic_flag_galileo;
			default: return R.drawable.ic_flag_no;
		}
	}
}
