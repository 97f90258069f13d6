package ixsavio.gps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ixsavio.base.F;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;

public class gps_Map extends Activity implements
		LocationListener, GPS_ChangeLocationListener, View.OnLongClickListener,
		SensorEventListener, GPS_NMEAListener
{

	public static ROUTE ils_Route = null;

	public static boolean bo_ILS = false; // mode: ILS;
	public ImageView iv_PPM_Plus, iv_PPM_Minus;
	public static int N_ppm_Target = -1;
	public static int N_rou_Active = -1; // n route to be flown, -1: none
	SharedPreferences Options;
	public MapView mapView;


	public static double[] Vy = new double[6];

	public static PPM ppm_beg = new PPM(), ppm_end = new PPM();


	public void create_ILS(RWE re, int zak, String name, boolean act, boolean id_Target) {
		// The route object is reused between calls, and only its point list is cleared. Anything
		// holding ils_Route keeps seeing the same instance.
		if (ils_Route == null) {
			ils_Route = new ROUTE();
			ils_Route.ppms = new ArrayList<PPM>();
		} else ils_Route.ppms.clear();
		// When act is set, the active route is dropped, which makes the set_Near_PPM call further
		// down run.
		if (act) N_rou_Active =  -1;
		// zaxBk selects the turn-compensated placement of 1PT to 3PT and sets their Turn to 2;
		// otherwise Turn is 3.
		boolean zaxBk = Options.getBoolean("zax_BK_R", false);
		//
		ppm_end = new PPM();
		ppm_end.Gt = re.dL;
		// The end point lies re.dL along course re.IK from re.GP. dop_GP keeps its own copy of
		// re.GP, so later changes to re.GP do not move it.
		ppm_end.GP = re.GP.destinationPoint(re.dL, re.IK);
		ppm_end.dop_GP = new GeoPoint(re.GP);
		ppm_end.Kren = re.IK;
		ppm_end.Vy =  F.parseDeg(re.UNG);
		ppm_end.H = re.H;
		ppm_end.Name = name;
		// With no re.iD, the rounded re.MK becomes the label and Hr_min is set to 1. When re.iD is
		// present, Hr_min keeps its default.
		if (re.iD.isEmpty()) {
			ppm_end.th = String.valueOf(Math.round(re.MK));
			ppm_end.Hr_min = 1;
		} else {
			ppm_end.th = re.iD;
		}
		// U is H lowered by the glide slope over 3000 m. Example: with Vy = 3 deg, tan = 0.0524,
		// so U = H - 157.2.
		ppm_end.U = re.H - Math.tan(Math.toRadians(ppm_end.Vy)) * 3000;
		ppm_end.target = id_Target;
		// Every generated point except the end point copies this flag, so one option hides all
		// their labels.
		boolean vis_Name = Options.getBoolean("sw_ILS_Vis_PPM", true);
		// Cases come in pairs that differ only in the side of the pattern. Cases 1, 3 and 7 offset
		// toward re.IK - 90 or use bearing + 0.1. Cases 2, 4 and 8 use re.IK + 90 or bearing -
		// 0.1. Cases 5 and 6 form the same kind of pair, with 5 at - 0.1 and 6 at + 0.1. Any other
		// zak value builds a plain two-point approach.
		switch(zak) {
		case 1: // ILS_BK_4_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			// 4PT lies Vet metres behind re.GP, on the reciprocal course re.IK + 180. Its position
			// is stored in dop_GP, not in GP.
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm = new PPM();
			ppm_thm.GP = re.GP.destinationPoint(re.L, re.IK);
			ppm_thm.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm.H = Options.getFloat("ILS_H", 300);
			ppm_thm.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm.Turn = zaxBk ? 2 :3;
			ppm_thm.Name = "THM";
			ppm_thm.vis_Name = vis_Name;
			PPM ppm1PT = new PPM();
			ppm1PT.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm1PT.H = Options.getFloat("ILS_H", 300);
			ppm1PT.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm1PT.Turn = zaxBk ? 2 :3;
			ppm1PT.Name = "1PT";
			ppm1PT.vis_Name = vis_Name;
			// turn radius: V[km/h]^2 / 3.6^2 / g / tan(bank)
			double r1 = ppm1PT.V * ppm1PT.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm1PT.Kren));
			if (zaxBk) ppm1PT.GP = ppm_thm.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), re.IK);
			else 	   ppm1PT.GP = ppm_thm.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), re.IK);
			//
			PPM ppm2PT = new PPM();
			ppm2PT.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT.H = Options.getFloat("ILS_H", 300);
			ppm2PT.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT.Turn = zaxBk ? 2 :3;
			ppm2PT.Name = "2PT";
			ppm2PT.vis_Name = vis_Name;
			double r2 = ppm2PT.V * ppm2PT.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm2PT.Kren));
			double d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			// With zaxBk, 2PT is first moved forward by the 1PT turn radius r1. It is then moved
			// sideways by d2 - r2, so that the turn at 2PT ends on the d2 offset line. Without
			// zaxBk, 2PT sits d2 to the side of 1PT.
			if (zaxBk) ppm2PT.GP = ppm1PT.GP.destinationPoint(r1, re.IK).destinationPoint(d2 - r2, re.IK - 90);
			else 	   ppm2PT.GP = ppm1PT.GP.destinationPoint(d2, re.IK - 90);
			//
			PPM ppm3PT = new PPM();
			ppm3PT.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT.H = Options.getFloat("ILS_H", 300);
			ppm3PT.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT.Turn = zaxBk ? 2 :3;
			ppm3PT.Name = "3PT";
			ppm3PT.vis_Name = vis_Name;
			double r3 = ppm3PT.V * ppm3PT.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm3PT.Kren));
			// r4 uses the 4PT speed and bank, so ppm_beg must be filled in before this line.
			double r4 = ppm_beg.V * ppm_beg.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm_beg.Kren));
			// With zaxBk, 3PT is shifted along course by r3 - r4, the difference between the two
			// turn radii. Without zaxBk, it is pulled back r4 behind 4PT. In both cases it is then
			// placed d2 to the side.
			if (zaxBk) ppm3PT.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, re.IK).destinationPoint(d2, re.IK - 90);
			else 	   ppm3PT.GP = ppm_beg.dop_GP.destinationPoint(r4, re.IK + 180).destinationPoint(d2, re.IK - 90);
			//
			ils_Route.ppms.add(0, ppm3PT);
			ils_Route.ppms.add(0, ppm2PT);
			ils_Route.ppms.add(0, ppm1PT);
			ils_Route.ppms.add(0, ppm_thm);
			break;
		case 2: // ILS_BK_4_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			//
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm2 = new PPM();
			ppm_thm2.GP = re.GP.destinationPoint(re.L, re.IK);
			ppm_thm2.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm2.H = Options.getFloat("ILS_H", 300);
			ppm_thm2.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm2.Turn = zaxBk ? 2 :3;
			ppm_thm2.Name = "THM";
			ppm_thm2.vis_Name = vis_Name;
			//
			PPM ppm1PT2 = new PPM();
			ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), re.IK);
			ppm1PT2.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm1PT2.H = Options.getFloat("ILS_H", 300);
			ppm1PT2.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm1PT2.Turn = zaxBk ? 2 :3;
			ppm1PT2.Name = "1PT";
			ppm1PT2.vis_Name = vis_Name;
			r1 = ppm1PT2.V * ppm1PT2.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm1PT2.Kren));
			if (zaxBk) ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), re.IK);
			else 	   ppm1PT2.GP = ppm_thm2.GP.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), re.IK);
			PPM ppm2PT2 = new PPM();
			ppm2PT2.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT2.H = Options.getFloat("ILS_H", 300);
			ppm2PT2.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT2.Turn = zaxBk ? 2 :3;
			ppm2PT2.Name = "2PT";
			ppm2PT2.vis_Name = vis_Name;
			r2 = ppm2PT2.V * ppm2PT2.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm2PT2.Kren));
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			if (zaxBk) ppm2PT2.GP = ppm1PT2.GP.destinationPoint(r1, re.IK).destinationPoint(d2 - r2, re.IK + 90);
			else 	   ppm2PT2.GP = ppm1PT2.GP.destinationPoint(d2, re.IK + 90);
			//
			PPM ppm3PT2 = new PPM();
			ppm3PT2.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT2.H = Options.getFloat("ILS_H", 300);
			ppm3PT2.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT2.Turn = zaxBk ? 2 :3;
			ppm3PT2.Name = "3PT";
			ppm3PT2.vis_Name = vis_Name;
			r3 = ppm3PT2.V * ppm3PT2.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm3PT2.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT2.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, re.IK).destinationPoint(d2, re.IK + 90);
			else 	   ppm3PT2.GP = ppm_beg.dop_GP.destinationPoint(r4, re.IK + 180).destinationPoint(d2, re.IK + 90);
			//
			ils_Route.ppms.add(0, ppm3PT2);
			ils_Route.ppms.add(0, ppm2PT2);
			ils_Route.ppms.add(0, ppm1PT2);
			ils_Route.ppms.add(0, ppm_thm2);
			break;
		case 3: // ILS_MK_1_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm3 = new PPM();
			// THM here lies ILS_MK_1_D behind the threshold rather than re.L ahead, and no 1PT is
			// built. 2PT is therefore offset directly from THM.
			ppm_thm3.GP = re.GP.destinationPoint(Options.getInt("ILS_MK_1_D", 4000), re.IK + 180);
			ppm_thm3.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm3.H = Options.getFloat("ILS_H", 300);
			ppm_thm3.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm3.Turn = zaxBk ? 2 :3;
			ppm_thm3.Name = "THM";
			ppm_thm3.vis_Name = vis_Name;
			//
			PPM ppm2PT3 = new PPM();
			ppm2PT3.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT3.H = Options.getFloat("ILS_H", 300);
			ppm2PT3.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT3.Turn = zaxBk ? 2 :3;
			ppm2PT3.Name = "2PT";
			ppm2PT3.vis_Name = vis_Name;
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			r2 = ppm2PT3.V * ppm2PT3.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm2PT3.Kren));
			if (zaxBk) ppm2PT3.GP = ppm_thm3.GP.destinationPoint(d2 - r2, re.IK - 90);
			else 	   ppm2PT3.GP = ppm_thm3.GP.destinationPoint(d2, re.IK - 90);
			//
			PPM ppm3PT3 = new PPM();
			ppm3PT3.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT3.H = Options.getFloat("ILS_H", 300);
			ppm3PT3.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT3.Turn = zaxBk ? 2 :3;
			ppm3PT3.Name = "3PT";
			ppm3PT3.vis_Name = vis_Name;
			r3 = ppm3PT3.V * ppm3PT3.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm3PT3.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT3.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, re.IK).destinationPoint(d2, re.IK - 90);
			else 	   ppm3PT3.GP = ppm_beg.dop_GP.destinationPoint(r4, re.IK + 180).destinationPoint(d2, re.IK - 90);
			//
			ils_Route.ppms.add(0, ppm3PT3);
			ils_Route.ppms.add(0, ppm2PT3);
			ils_Route.ppms.add(0, ppm_thm3);
			break;
		case 4: // ILS_MK_1_D
			ppm_end.Vet = Options.getInt("ILS_BK_4_D", 21000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_BK_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_BK_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm4 = new PPM();
			ppm_thm4.GP = re.GP.destinationPoint(Options.getInt("ILS_MK_1_D", 4000), re.IK + 180);
			ppm_thm4.V = Options.getFloat("ILS_BK_1_V", 300);
			ppm_thm4.H = Options.getFloat("ILS_H", 300);
			ppm_thm4.Kren = Options.getInt("ILS_BK_1_Kren", 20);
			ppm_thm4.Turn = zaxBk ? 2 :3;
			ppm_thm4.Name = "THM";
			ppm_thm4.vis_Name = vis_Name;
			//
			PPM ppm2PT4 = new PPM();
			ppm2PT4.V = Options.getFloat("ILS_BK_2_V", 300);
			ppm2PT4.H = Options.getFloat("ILS_H", 300);
			ppm2PT4.Kren = Options.getInt("ILS_BK_2_Kren", 20);
			ppm2PT4.Turn = zaxBk ? 2 :3;
			ppm2PT4.Name = "2PT";
			ppm2PT4.vis_Name = vis_Name;
			d2 = (double)Options.getInt("ILS_BK_Sh", 12000);
			r2 = ppm2PT4.V * ppm2PT4.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm2PT4.Kren));
			if (zaxBk) ppm2PT4.GP = ppm_thm4.GP.destinationPoint(d2 - r2, re.IK + 90);
			else 	   ppm2PT4.GP = ppm_thm4.GP.destinationPoint(d2, re.IK + 90);
			//
			PPM ppm3PT4 = new PPM();
			ppm3PT4.V = Options.getFloat("ILS_BK_3_V", 300);
			ppm3PT4.H = Options.getFloat("ILS_H", 300);
			ppm3PT4.Kren = Options.getInt("ILS_BK_3_Kren", 20);
			ppm3PT4.Turn = zaxBk ? 2 :3;
			ppm3PT4.Name = "3PT";
			ppm3PT4.vis_Name = vis_Name;
			r3 = ppm3PT4.V * ppm3PT4.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm3PT4.Kren));
			r4 = ppm_beg.V * ppm_beg.V / 12.96 / 9.80665 / Math.tan(Math.toRadians(ppm_beg.Kren));
			if (zaxBk) ppm3PT4.GP = ppm_beg.dop_GP.destinationPoint(r3 - r4, re.IK).destinationPoint(d2, re.IK + 90);
			else 	   ppm3PT4.GP = ppm_beg.dop_GP.destinationPoint(r4, re.IK + 180).destinationPoint(d2, re.IK + 90);
			//
			ils_Route.ppms.add(0, ppm3PT4);
			ils_Route.ppms.add(0, ppm2PT4);
			ils_Route.ppms.add(0, ppm_thm4);
			break;
		case 5: // ILS_180_4_D
			ppm_end.Vet = Options.getInt("ILS_180_4_D", 15000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_180_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_180_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm5 = new PPM();
			ppm_thm5.GP = re.GP.destinationPoint(re.L, re.IK);
			ppm_thm5.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_thm5.H = Options.getFloat("ILS_H", 300);
			ppm_thm5.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_thm5.Turn = 2;
			ppm_thm5.Name = "THM";
			ppm_thm5.vis_Name = vis_Name;
			PPM ppm_1PT = new PPM();
			// 1PT lies on the line from 4PT through the end point, Vet + re.L + ILS_180_1_D from
			// 4PT. The 0.1 deg bearing tweak sets which side the point falls on.
			ppm_1PT.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet + re.L + Options.getInt("ILS_180_1_D", 5000), ppm_beg.dop_GP.bearingTo(ppm_end.GP) - 0.1);
			ppm_1PT.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_1PT.H = Options.getFloat("ILS_H", 300);
			ppm_1PT.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_1PT.Turn = 2;
			ppm_1PT.Name = "1PT";
			ppm_1PT.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_1PT);
			ils_Route.ppms.add(0, ppm_thm5);
			break;
		case 6: // ILS_180_4_D
			ppm_end.Vet = Options.getInt("ILS_180_4_D", 15000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_180_4_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_180_4_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm6 = new PPM();
			ppm_thm6.GP = re.GP.destinationPoint(re.L, re.IK);
			ppm_thm6.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_thm6.H = Options.getFloat("ILS_H", 300);
			ppm_thm6.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_thm6.Turn = 2;
			ppm_thm6.Name = "THM";
			ppm_thm6.vis_Name = vis_Name;
			PPM ppm_1PT6 = new PPM();
			// This is the mirror of case 5, with the bearing at + 0.1. The ILS_180_1_D fallback
			// here is 10000 rather than 5000.
			ppm_1PT6.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet + re.L + Options.getInt("ILS_180_1_D", 10000), ppm_beg.dop_GP.bearingTo(ppm_end.GP) + 0.1);
			ppm_1PT6.V = Options.getFloat("ILS_180_1_V", 300);
			ppm_1PT6.H = Options.getFloat("ILS_H", 300);
			ppm_1PT6.Kren = Options.getInt("ILS_180_1_Kren", 20);
			ppm_1PT6.Turn = 2;
			ppm_1PT6.Name = "1PT";
			ppm_1PT6.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_1PT6);
			ils_Route.ppms.add(0, ppm_thm6);
			break;
		case 7: // ILS_RU_4_D
			ppm_end.Vet = Options.getInt("ILS_RU_4_D", 12000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_RU_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm_r1 = new PPM();
			// THM lies between 4PT and the end point, Vet - ILS_RU_1_D from 4PT. If ILS_RU_1_D is
			// larger than Vet, the distance becomes negative.
			ppm_thm_r1.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet - Options.getInt("ILS_RU_1_D", 4000), ppm_beg.dop_GP.bearingTo(ppm_end.GP) + 0.1);
			ppm_thm_r1.V = Options.getFloat("ILS_RU_V", 300);
			ppm_thm_r1.H = Options.getFloat("ILS_H", 300);
			ppm_thm_r1.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_thm_r1.Turn = 2;
			ppm_thm_r1.Name = "THM";
			ppm_thm_r1.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_thm_r1);
			break;
		case 8: // ILS_RU_4_D
			ppm_end.Vet = Options.getInt("ILS_RU_4_D", 12000);
			ppm_beg = new PPM();
			ppm_beg.dop_GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_RU_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			PPM ppm_thm_r2 = new PPM();
			ppm_thm_r2.GP =  ppm_beg.dop_GP.destinationPoint(ppm_end.Vet - Options.getInt("ILS_RU_1_D", 4000), ppm_beg.dop_GP.bearingTo(ppm_end.GP) - 0.1);
			ppm_thm_r2.V = Options.getFloat("ILS_RU_V", 300);
			ppm_thm_r2.H = Options.getFloat("ILS_H", 300);
			ppm_thm_r2.Kren = Options.getInt("ILS_RU_Kren", 20);
			ppm_thm_r2.Turn = 2;
			ppm_thm_r2.Name = "THM";
			ppm_thm_r2.vis_Name = vis_Name;
			ils_Route.ppms.add(0, ppm_thm_r2);
			break;
		default:
			ppm_end.Vet = Options.getInt("ILS_L", 21000);
			ppm_beg = new PPM();
			// Only this branch stores the 4PT position in GP instead of dop_GP. It also reads the
			// ILS_L, ILS_V and ILS_Kren keys.
			ppm_beg.GP = re.GP.destinationPoint(ppm_end.Vet, re.IK + 180);
			ppm_beg.V = Options.getFloat("ILS_V", 300);
			ppm_beg.H = Options.getFloat("ILS_H", 300);
			ppm_beg.Kren = Options.getInt("ILS_Kren", 20);
			ppm_beg.Turn = 2;
			ppm_beg.Name = "4PT";
			ppm_beg.vis_Name = vis_Name;
			ils_Route.ppms.add(ppm_beg);
			ils_Route.ppms.add(ppm_end);
			break;
		}
		// The target index is reset for every new approach, before the nearest point is chosen.
		N_ppm_Target = -1; // Reset. Finish target
		// The nearest point is searched only when no route is active, either because act cleared
		// it or because none was set.
		if (N_rou_Active < 0) set_Near_PPM();
		ils_Route.name = "";
		// set_LZP gets the route only after the point list is complete, so it must come after the
		// switch.
		ils_Route.set_LZP(this, true);
		// ILS mode follows id_Target, which is the same flag stored on ppm_end.target.
		bo_ILS = id_Target; // on/off mode: ILS;
		setH(); setTitleText(); set_GP_opor();
		// Resetting D_last before invalidate makes the overlay redraw the new route from scratch.
		overlayRoute.D_last = 0.; mapView.invalidate();
		// The point plus and minus controls are shown once an approach route exists.
		iv_PPM_Plus.setVisibility(View.VISIBLE);
		iv_PPM_Minus.setVisibility(View.VISIBLE);
	}

}
