package ixsavio.gps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.osmdroid.util.GeoPoint;

/**
 * Elevation grid read from a file: a 40-byte header of five doubles, then row-major 2-byte
 * heights.
 */
public class ALT
{
	private RandomAccessFile raf;
	private int col;

	//definition du pas
	private double dA;

	private int row;
	double lat_min;
	double lon_min;
	double lat_max;
	double lon_max;
	//constructeur normal
	ALT(File hgtfile)
	{
		try
		{
			raf = new RandomAccessFile(hgtfile, "r");

			//lecture de l'entete de la carte
			raf.seek(0);
			col = (int)raf.readDouble(); //nombre de colonnes de la grille
			raf.seek(8);
			row = (int)raf.readDouble(); //nombre de lignes de la grille
			raf.seek(16);
			lat_min = raf.readDouble(); //latitude min de la carte
			raf.seek(24);
			lon_min = raf.readDouble(); //longitude min de la carte
			raf.seek(32);
			dA = raf.readDouble(); //pas de la grille en degres

			// Bounds follow from the header, e.g. lat_min 45, row 1000, dA 0.001 gives lat_max 46.
			lat_max = lat_min + row * dA;
			lon_max = lon_min + col * dA;
		}
		catch(Exception e)
		{
			// A failed open leaves raf null and col -1 as the unusable marker.
			raf = null;
			col = -1;
		}
	}

	//récupération de l'altitude à une coordonnée donné
	public double getAlt(double lat, double lon)
	{
		try
		{
			//les lignes sont stockees du nord au sud, 2 octets par cellule apres un entete de 40 octets
			long line = (long)(row - (lat - lat_min) / dA);
			if (lon < lon_min || lon >= lon_max) return -9999;
			raf.seek((line * col + (long)((lon - lon_min) / dA)) * 2 + 40);
			return raf.readShort();
		}
		catch (IOException e)
		{
			// Read failures return -9999; a null raf or other runtime errors still propagate.
			return -9999;
		}
	}

	//surcharge
	public double getAlt(GeoPoint gp)
	{
		return getAlt(gp.getLatitude(), gp.getLongitude());
	}

	//récupération du pas
	public double get_dA()
	{
		return dA;
	}
}
