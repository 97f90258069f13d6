package ixsavio.gps;

/**
 * One wind or track sample: direction Az (degrees, navigational), speed U, height H and time T
 * in ms, where T = -1 marks a sample that is kept but not used.
 */
public class VETER
{
	private double Az, U, H;
	private long T;
	/**
	 * Info is never null when built with the four-argument constructor; it stays empty.
	 */
	private String Info = "";

	public VETER(double Az, double U, double H, long T) {
		this.Az = Az; this.U = U; this.H = H; this.T = T;
	}

	public VETER(double Az, double U, double H, long T, String Info) {
		// T = -1 is kept as given, so any reader of get_T must check it before using it as a time.
		this(Az, U, H, T);
		this.Info = Info;
	}

	public double get_Az() { return Az; }
	public void set_Az(double Az) { this.Az = Az; }
	public double get_U() { return U; }
	public long get_T() { return T; }
	public String get_Info() { return Info; }
}
