/*
 * Converts a point between SK-42, SK-95, PZ-90 and WGS-84 geodetic coordinates and Gauss-Krüger
 * rectangular coordinates. It does this both on an Android screen and through static helpers that
 * return an osmdroid GeoPoint. The screen's calculate menu item reads two fields, runs a chain of
 * datum steps that all pass through PZ-90, appends each result to a text report and opens the Rez
 * activity with it. Each datum step first loads the static parameter fields (shifts, rotations,
 * scale, mean ellipsoid and its deltas) and then calls dB and dL, which read those fields. So
 * parameters must be set before each pair of calls, and a later step overwrites the earlier one's.
 * The static results rezLat and rezLon are shared by the screen and the helpers.
 */
package ixsavio.ras;

import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class GK extends Activity {
    /**
     * Item ids for the options menu; onOptionsItemSelected switches on the same values.
     */
    final static private int MENU_RAS=1;
    final static private int MENU_OPT=2;
    final static private int MENU_BACK=3;
    /**
     * rbSK42 to rbWGS name the datum of the input degrees; rbPK means the two fields hold
     * Gauss-Krüger X and Y instead, and reverses the direction of the final projection block.
     */
    RadioButton rbSK42,rbSK95,rbPZ,rbWGS,rbPK;
    EditText etLat,etLon;
    /**
     * Display format code passed to F.DegToStr; it is the lpGP option plus one, so the default "0"
     * gives 1.
     */
    int GP_format;
    /**
     * Report text; MENU_RAS rebuilds it from scratch on each calculation and hands it to Rez.
     */
    String st;
    /**
     * Input and latest output in degrees; being static, the screen and the static helpers
     * overwrite each other's values.
     */
    static double Lat;
    static double Lon;
    static double rezLat;
    static double rezLon;
    /**
     * Parameters read by dB and dL. The shifts are divided by radii in dB and dL, so they are in
     * metres. The rotations are added straight to the arcsecond result, so they are arcseconds.
     * scale is multiplied by arcSecPerRad, so it is a plain ratio.
     */
    static double shiftX;
    static double shiftY;
    static double shiftZ;
    static double rotX;
    static double rotY;
    static double rotZ;
    static double scale;
//   Krasovskiy
   static double aSK=6378245.0, eSK=0.0033523300662636757, e2SK=eSK*2-eSK*eSK, dSemiMajor,dESquared, eSquared, semiMajor;
//   PZ90
   static double aPZ=6378136,ePZ=0.0033528036437928677,e2PZ=ePZ*2-ePZ*ePZ;
   /**
    * PZ-90 point of the current calculation; later steps start from it because each step
    * overwrites rezLat and rezLon.
    */
   static double pzLat,pzLon;
//   WGS84
   static double aWGS=6378137,eWGS=0.0033528106287121773,e2WGS=eWGS*2-eWGS*eWGS;
   /**
    * The a*, e* and e2* constants above are each ellipsoid's semi-major axis in metres, its
    * flattening f and its squared eccentricity 2f − f²; semiMajor, eSquared, dSemiMajor and
    * dESquared are rewritten by every datum step.
    */
   static double arcSecPerRad=206264.80624709636;

   /**
    * Adds the three items in the order calculate, options, back; returning true lets the menu
    * show.
    */
   @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_RAS, 0, R.string.st_Ras);
        menu.add(0, MENU_OPT, 0, R.string.st_Opt);
        menu.add(0, MENU_BACK, 0, R.string.st_Back);
        return true;
    }

   /**
    * Returns true for the three handled ids and false for anything else.
    */
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Обрабатываем нажатия на пункты меню
        switch (item.getItemId()) {
        case MENU_RAS:
            // One try wraps header, parsing and all conversions, so a failure anywhere keeps the
            // report built so far, appends the error text, and Rez is still opened.
            try{
            // The system line concatenates the text of each checked button, with an empty string
            // for unchecked ones.
            st=getString(R.string.st_Dano)+":"+
               "\nСистема координат: "+
               (rbSK42.isChecked()?rbSK42.getText():"")+
               (rbSK95.isChecked()?rbSK95.getText():"")+
               (rbPZ.isChecked()?rbPZ.getText():"")+
               (rbWGS.isChecked()?rbWGS.getText():"")+
               (rbPK.isChecked()?rbPK.getText():"")+
               "\nШирота = "+etLat.getText().toString()+".\nДолгота  = "+etLon.getText().toString()+".\n\n"+getString(R.string.st_Resh)+":"+"\n";

            // In PK mode these same calls read X and Y in metres, which the rectangular formulas
            // below then use directly.
            Lat=F.parseDeg(etLat.getText().toString());
            Lon=F.parseDeg(etLon.getText().toString());

            // SK-42 input takes three steps: SK-42 to PZ-90, PZ-90 to WGS-84, and PZ-90 back to
            // SK-95, each with its own parameter set loaded just before its dB/dL pair.
            if (rbSK42.isChecked()){
               shiftX = +23.93;
               shiftY = -141.03;
               shiftZ = -79.98;
               rotX = +0.00;
               rotY = -0.35;
               rotZ = -0.79;
               scale = -2.2e-7;

               // Molodensky-style step: dB and dL use the mean of the source and target ellipsoids
               // and their differences target minus source, here PZ-90 minus Krasovsky.
               semiMajor = (aSK+aPZ)/2;
               eSquared = (e2SK+e2PZ)/2;
               dSemiMajor = aPZ-aSK;
               dESquared = e2PZ-e2SK;

               // dB and dL take radians and return arcseconds, so dividing by 3600 gives degrees;
               // the PZ-90 result is also kept in pzLat/pzLon for the next two steps.
               pzLat=rezLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;
               pzLon=rezLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;

               st=st+rbPZ.getText()+":"+"\nШ(Lat) = " + (float)rezLat+"° = " + F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = " + F.DegToStr(rezLon, GP_format, true);
               // PZ-90 to WGS-84 has shifts only, no rotation or scale, so dB and dL reduce to
               // translation and ellipsoid-change terms.
               shiftX = -0.36;
               shiftY = 0.08;
               shiftZ = 0.18;
               rotX = 0.00;
               rotY = 0.00;
               rotZ = 0.00;
               scale = 0;

               semiMajor = (aPZ+aWGS)/2;
               eSquared = (e2PZ+e2WGS)/2;
               dSemiMajor = aWGS-aPZ;
               dESquared = e2WGS-e2PZ;

               // Both lines read pzLat/pzLon; rezLat is already overwritten when the longitude
               // line runs, so using pzLat keeps both corrections evaluated at the same point.
               rezLat = pzLat + dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;
               rezLon = pzLon + dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;

               st=st+".\n\n"+ rbWGS.getText() +":"+"\nШ(Lat) = " + (float)rezLat + "° = " + F.DegToStr(rezLat, GP_format, true) + ".\nД(Lon) = " + (float)rezLon + "° = " + F.DegToStr(rezLon, GP_format, true);
               shiftX = +24.83;
               shiftY = -130.97;
               shiftZ = -84.74;
               rotX = +0.00;
               rotY = +0.00;
               rotZ = -0.13;
               scale = -2.2e-7;

               // The reverse step to SK-95 keeps the forward-direction parameters and deltas PZ
               // minus SK, and gets its direction by subtracting the whole correction below.
               semiMajor = (aPZ+aSK)/2;
               eSquared = (e2PZ+e2SK)/2;
               dSemiMajor = aPZ-aSK;
               dESquared = e2PZ-e2SK;

               rezLat = pzLat - dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;
               rezLon = pzLon - dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;

               st=st+".\n\n" + rbSK95.getText() + ":"+"\nШ(Lat) = " + (float)rezLat+"° = " + F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = " + F.DegToStr(rezLon, GP_format, true)+".";

               }

            // Mirrors the SK-42 branch with the SK parameter sets swapped: SK-95 forward to PZ-90,
            // PZ-90 to WGS-84, then the SK-42 correction subtracted to reach SK-42.
            if (rbSK95.isChecked()){
               shiftX = +24.83;
               shiftY = -130.97;
               shiftZ = -84.74;
               rotX = +0.00;
               rotY = +0.00;
               rotZ = -0.13;
               scale = -2.2e-7;

               semiMajor = (aSK+aPZ)/2;
               eSquared = (e2SK+e2PZ)/2;
               dSemiMajor = aPZ-aSK;
               dESquared = e2PZ-e2SK;

               pzLat=rezLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;
               pzLon=rezLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;

               st=st+rbPZ.getText()+":"+"\nШ(Lat) = " + (float)rezLat+"° = " + F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = " + F.DegToStr(rezLon, GP_format, true);
               shiftX = -0.36;
               shiftY = 0.08;
               shiftZ = 0.18;
               rotX = 0.00;
               rotY = 0.00;
               rotZ = 0.00;
               scale = 0;

               semiMajor = (aPZ+aWGS)/2;
               eSquared = (e2PZ+e2WGS)/2;
               dSemiMajor = aWGS-aPZ;
               dESquared = e2WGS-e2PZ;

               rezLat = pzLat + dB(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;
               rezLon = pzLon + dL(Math.toRadians(pzLat), Math.toRadians(pzLon), 0) / 3600;

               st=st+".\n\n" + rbWGS.getText() + ":"+"\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               shiftX=+23.93;
               shiftY=-141.03;
               shiftZ=-79.98;
               rotX=+0.00;
               rotY=-0.35;
               rotZ=-0.79;
               scale=-2.2e-7;

               semiMajor=(aPZ+aSK)/2;
               eSquared=(e2PZ+e2SK)/2;
               dSemiMajor=aPZ-aSK;
               dESquared=e2PZ-e2SK;

               rezLat=pzLat-dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon-dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+".\n\n" + rbSK42.getText() + ":\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true)+".";

               }

            // PZ-90 input needs no first step. SK-42 and SK-95 are reached by subtracting each
            // forward correction, and WGS-84 by adding the PZ-to-WGS one.
            if (rbPZ.isChecked()){
               pzLat=Lat;
               pzLon=Lon;

               shiftX=+23.93;
               shiftY=-141.03;
               shiftZ=-79.98;
               rotX=+0.00;
               rotY=-0.35;
               rotZ=-0.79;
               scale=-2.2e-7;

               semiMajor=(aPZ+aSK)/2;
               eSquared=(e2PZ+e2SK)/2;
               dSemiMajor=aPZ-aSK;
               dESquared=e2PZ-e2SK;

               // The SK-to-PZ correction is evaluated at the PZ-90 point, not at the sought SK-42
               // point, so this reverse step is a single, non-iterated inverse.
               rezLat=pzLat-dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon-dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+rbSK42.getText()+":"+"\nШ(Lat) = " +(float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               shiftX=+24.83;
               shiftY=-130.97;
               shiftZ=-84.74;
               rotX=+0.00;
               rotY=+0.00;
               rotZ=-0.13;
               scale=-2.2e-7;

               semiMajor=(aPZ+aSK)/2;
               eSquared=(e2PZ+e2SK)/2;
               dSemiMajor=aPZ-aSK;
               dESquared=e2PZ-e2SK;

               rezLat=pzLat-dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon-dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+".\n\n" + rbSK95.getText() + ":"+"\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               shiftX=-0.36;
               shiftY=0.08;
               shiftZ=0.18;
               rotX=0;
               rotY=0;
               rotZ=0;
               scale=0;

               semiMajor=(aPZ+aWGS)/2;
               eSquared=(e2PZ+e2WGS)/2;
               dSemiMajor=aWGS-aPZ;
               dESquared=e2WGS-e2PZ;

               rezLat=pzLat+dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon+dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+".\n\n" + rbWGS.getText() + ":"+"\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true)+".";
               }

            // The WGS to PZ-90 step uses deltas PZ minus WGS and the PZ to WGS shifts with their
            // signs reversed, and adds the correction.
            if(rbWGS.isChecked()){
               shiftX=0.36;
               shiftY=-0.08;
               shiftZ=-0.18;
               rotX=0;
               rotY=0;
               rotZ=0;
               scale=0;

               semiMajor=(aWGS+aPZ)/2;
               eSquared=(e2WGS+e2PZ)/2;
               dSemiMajor=aPZ-aWGS;
               dESquared=e2PZ-e2WGS;

               // The WGS-to-PZ result becomes pzLat/pzLon, from which SK-42 and SK-95 follow
               // exactly as in the PZ-90 branch; the WGS input itself is not echoed.
               pzLat=rezLat=Lat+dB(Math.toRadians(Lat),Math.toRadians(Lon),0)/3600;
               pzLon=rezLon=Lon+dL(Math.toRadians(Lat),Math.toRadians(Lon),0)/3600;

               st=st+rbPZ.getText()+":"+"\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               shiftX=+23.93;
               shiftY=-141.03;
               shiftZ=-79.98;
               rotX=+0;
               rotY=-0.35;
               rotZ=-0.79;
               scale=-2.2e-7;

               semiMajor=(aPZ+aSK)/2;
               eSquared=(e2PZ+e2SK)/2;
               dSemiMajor=aPZ-aSK;
               dESquared=e2PZ-e2SK;

               rezLat=pzLat-dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon-dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+".\n\n" + rbSK42.getText() + ":"+"\nШ(Lat) = " + (float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = " + (float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               shiftX=+24.83;
               shiftY=-130.97;
               shiftZ=-84.74;
               rotX=+0.00;
               rotY=+0.00;
               rotZ=-0.13;
               scale=-2.2e-7;

               semiMajor=(aPZ+aSK)/2;
               eSquared=(e2PZ+e2SK)/2;
               dSemiMajor=aPZ-aSK;
               dESquared=e2PZ-e2SK;

               rezLat=pzLat-dB(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;
               rezLon=pzLon-dL(Math.toRadians(pzLat),Math.toRadians(pzLon),0)/3600;

               st=st+".\n\n"+rbSK95.getText()+":"+"\nШ(Lat) = "+(float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = "+(float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true);
               }

             // With rbPK the fields are X and Y and become latitude and longitude. With any other
             // choice the input degrees, as entered and not a converted datum, are also projected
             // to X and Y.
             if(rbPK.isChecked()){
                // Прямоугольные координаты Гаусса-Крюгера -> геодезические
                int Zone=(int)(Lon/1000000);
                // Dividing X by the meridian-arc factor of the forward formula gives a first
                // latitude in radians, which Bf refines with a sin(2Bi) series.
                double Bi=Lat/6367558.4968;
                double Bf=Bi+sin(2*Bi)*(0.00252588685-pow(sin(Bi),2)*0.0000149186+pow(sin(Bi),4)*0.00000011904);
                // The zone is Y's millions part: Y = 7 412 345 gives Zone 7 and L0 =
                // (7·10+5)·100000 = 7 500 000, the Y of that zone's central meridian.
                double L0=(Zone*10+5)*100000;
                // Distance from the central meridian over the parallel's radius cos(Bf)·aSK is a
                // first longitude difference in radians; l2 drives the series that follow.
                double l=(Lon-L0)/(cos(Bf)*aSK);
                double l2=l*l;
                rezLat=Math.toDegrees(Bf-l2*sin(2*Bf)*(0.251684631-pow(sin(Bf),2)*0.003369263+pow(sin(Bi),4)*0.000011276-(0.10500614-pow(sin(Bf),2)*0.04559916+pow(sin(Bf),4)*0.00228901-pow(sin(Bf),6)*0.00002987-(0.042858-pow(sin(Bf),2)*0.025318+pow(sin(Bf),4)*0.014346-pow(sin(Bf),6)*0.001264-(0.01672-pow(sin(Bf),2)*0.0063+pow(sin(Bf),4)*0.01188-pow(sin(Bf),2)*0.00328)*l2)*l2)*l2));
                // (Zone − 0.5)·6 degrees is the central meridian, turned to radians with
                // 57.29577951 degrees per radian: Zone 7 gives 39°, matching the forward block's
                // (7−1)·6+3.
                rezLon=Math.toDegrees((Zone-0.5)*6.0/57.29577951+l*(1-pow(sin(Bf),2)*0.0033467108-pow(sin(Bf),4)*0.0000056002-pow(sin(Bf),6)*0.0000000187-l2*(pow(sin(Bf),2)*0.16273586+0.16778975-pow(sin(Bf),4)*0.0005249-pow(sin(Bf),6)*0.00000846-(pow(sin(Bf),2)*0.1487407+0.0420025+pow(sin(Bf),4)*0.005942-pow(sin(Bf),6)*0.000015-(pow(sin(Bf),2)*0.09477+0.01225+pow(sin(Bf),4)*0.03282-pow(sin(Bf),6)*0.00034-(pow(sin(Bf),2)*0.0524+0.0038+pow(sin(Bf),4)*0.0482+pow(sin(Bf),6)*0.0032)*l2)*l2)*l2)));

                // This result is printed without a datum name, directly after the solution
                // heading.
                st=st+"\nШ(Lat) = "+(float)rezLat+"° = "+F.DegToStr(rezLat, GP_format, true)+".\nД(Lon) = "+(float)rezLon+"° = "+F.DegToStr(rezLon, GP_format, true)+".";
                }
             else{
                // Геодезические координаты -> прямоугольные Гаусса-Крюгера
                double B=Math.toRadians(Lat);
                // Lon = 37.6 gives (43.6/6) → Zone 7, central meridian (7−1)·6+3 = 39°, and l =
                // (37.6−39)/57.29577951 ≈ −0.02443 rad; for Lon ≥ 0 zone k spans 6(k−1) to 6k
                // degrees.
                int Zone=(int)((Lon+6.0)/6.0);
                double l=(Lon-((Zone-1)*6+3))/57.29577951;
                double l2=l*l;
                // X is the meridian arc 6367558.4968·B minus a sin(2B) series in l2; at l = 0 only
                // the arc terms remain.
                rezLat=6367558.4968*B-sin(2*B)*(pow(sin(B),2)*66.9607+16002.89+pow(sin(B),4)*0.3515-(pow(sin(B),2)*5336.535+1594561.25+pow(sin(B),4)*26.79+pow(sin(B),6)*0.149+(672483.4-pow(sin(B),2)*811219.9+pow(sin(B),4)*5420.0-pow(sin(B),6)*10.6+(278194.0-pow(sin(B),2)*830174.0+pow(sin(B),4)*572434.0-pow(sin(B),6)*16010.0+(109500.0-pow(sin(B),2)*574700.0+pow(sin(B),4)*863700.0-pow(sin(B),6)*398600.0)*l2)*l2)*l2)*l2);
                // Y starts at the zone's origin (Zone·10+5)·100000, 7 500 000 for zone 7, plus
                // cos(B)·l times a series led by aSK's value 6378245.0.
                rezLon=(Zone*10+5)*100000+cos(B)*l*(pow(sin(B),2)*21346.1415+6378245.0+pow(sin(B),4)*107.159+pow(sin(B),6)*0.5977+l2*(1070204.16-pow(sin(B),2)*2136826.66+pow(sin(B),4)*17.98-pow(sin(B),6)*11.99+(270806.0-pow(sin(B),2)*1523417.0+pow(sin(B),4)*1327645.0-pow(sin(B),6)*21701.0+(79690.0-pow(sin(B),2)*866190.0+pow(sin(B),4)*1730360.0-pow(sin(B),6)*945460.0)*l2)*l2));

                st=st+".\n\n"+rbPK.getText()+":\n";
                st=st+"X = "+ F.Round(rezLat,1000)+".\n"+"Y = "+ F.Round(rezLon,1000)+".";
                }
             }

             catch(Exception e){
                st+=getString(R.string.ras_msg_Err);
             }

             // Rez is started whether or not the calculation failed and receives the screen title
             // and the report under the keys Title and Rez.
             Intent intent=new Intent(this, ixsavio.ras.Rez.class);
             intent.putExtra("Title",this.getString(R.string.menu_Other_GK));
             intent.putExtra("Rez",st);
             startActivity(intent);

            return true;
        case MENU_OPT:
            // Запускаем Activity выбора опций
             startActivity(new Intent(this, Options.class));
            return true;
        case MENU_BACK:
            // Заканчиваем тек. Activity, возвращаемся на предыдущее Activity
            finish();
            return true;
        }
        return false;
    }//onOptionsItemSelected

    /**
     * Returns the latitude correction in arcseconds at latitude Bf and longitude Lf in radians and
     * height H0 in metres, using the static parameters last loaded. M and rN are the meridian and
     * prime-vertical radii of the mean ellipsoid. The bracketed ellipsoid and shift terms are
     * scaled to arcseconds by arcSecPerRad/(M+H0), while the rotation terms, already arcseconds,
     * are added outside it. Every caller here passes H0 = 0.
     */
    static double dB(double Bf, double Lf, double H0) {
        double dB;
        double rN;
        double M;

        M = semiMajor * (1 - eSquared) / (float) pow((1 - eSquared * sin(Bf) * sin(Bf)), 1.5);
        rN = semiMajor / sqrt(1 - eSquared * sin(Bf) * sin(Bf));

        dB = arcSecPerRad / (M + H0) * (rN / semiMajor * eSquared * sin(Bf) * cos(Bf) * dSemiMajor + (rN * rN / semiMajor / semiMajor + 1) * rN*sin(Bf) * cos(Bf) * dESquared / 2 - (shiftX * cos(Lf) + shiftY * sin(Lf)) * sin(Bf) + shiftZ * cos(Bf)) - rotX * sin(Lf) * (1 + eSquared * cos(2 * Bf)) + rotY * cos(Lf) * (1 + eSquared * cos(2 * Bf)) - arcSecPerRad * scale * eSquared * sin(Bf) * cos(Bf);

        return dB;
    }

    /**
     * Returns the longitude correction in arcseconds with the same inputs as dB. Shift terms are
     * divided by the parallel radius (rN+H0)·cos(Bf), rotX and rotY enter through tan(Bf), rotZ is
     * subtracted directly, and scale has no term. At a pole cos(Bf) is zero, giving an infinite or
     * NaN result.
     */
    static double dL(double Bf, double Lf, double H0) {
        double dL;
        double rN;

        rN = semiMajor / sqrt(1 - eSquared * sin(Bf) * sin(Bf));

        dL = arcSecPerRad / ((rN + H0) * cos(Bf)) * (-shiftX * sin(Lf) + shiftY * cos(Lf)) + tan(Bf) * (1 - eSquared) * (rotX * cos(Lf) + rotY * sin(Lf)) - rotZ;
        return dL;
    }

  /**
   * Binds the fields and buttons, reads the coordinate format, and checks rbSK42 so a datum is
   * chosen before the first calculation.
   */
  @Override
    public void onCreate(Bundle savedInstanceState){
       // Задаем тему пока родительское Activity еще не создано!
      if (IxsaVio.Options.getBoolean("DarkTheme", true))
                setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);// Всегда вызываем реализацию родителя!
        setContentView(R.layout.ras_gk);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Чтобы экран не гас при работе
        setTitle(R.string.menu_Other_GK);// Задаем текст, который будет показан в заголовке окна
        // Integer.parseInt throws if lpGP does not hold a number; adding one makes the default "0"
        // pass 1 to F.DegToStr.
        GP_format=Integer.parseInt(IxsaVio.Options.getString("lpGP","0"))+1;

        etLat=(EditText)findViewById(R.id.etGK_Lat);
        etLon=(EditText)findViewById(R.id.etGK_Lon);

        rbSK42=(RadioButton)findViewById(R.id.rbSK42);
        rbSK95=(RadioButton)findViewById(R.id.rbSK95);
        rbPZ=(RadioButton)findViewById(R.id.rbPZ);
        rbWGS=(RadioButton)findViewById(R.id.rbWGS);
        rbPK=(RadioButton)findViewById(R.id.rbPK);
        
        rbSK42.setChecked(true);

        }
  /**
   * Rereads lpGP on every return to the screen, so a change made in the Options activity opened
   * from the menu applies to the next calculation.
   */
  @Override
    protected void onResume(){
           super.onResume();
                   GP_format=Integer.parseInt(IxsaVio.Options.getString("lpGP","0"))+1;
                   }

  /**
   * Chains SK-42 to PZ-90 to WGS-84 in degrees with the same parameter sets as the screen's SK-42
   * branch. It overwrites the shared parameters and rezLat/rezLon, so it must not interleave with
   * another conversion using them.
   */
  static public GeoPoint SK42_to_WGS84(double Lat, double Lon){

   shiftX = +23.93;
      shiftY = -141.03;
      shiftZ = -79.98;
      rotX = +0.00;
      rotY = -0.35;
      rotZ = -0.79;
      scale = -2.2e-7;

      semiMajor = (aSK+aPZ)/2;
      eSquared = (e2SK+e2PZ)/2;
      dSemiMajor = aPZ-aSK;
      dESquared = e2PZ-e2SK;

      rezLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;
      rezLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;

      shiftX = -0.36;
      shiftY = 0.08;
      shiftZ = 0.18;
      rotX = 0.00;
      rotY = 0.00;
      rotZ = 0.00;
      scale = 0;

      semiMajor = (aPZ+aWGS)/2;
      eSquared = (e2PZ+e2WGS)/2;
      dSemiMajor = aWGS-aPZ;
      dESquared = e2WGS-e2PZ;

      rezLat = rezLat + dB(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600;
      rezLon = rezLon + dL(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600;
      return new GeoPoint(rezLat,rezLon);

      }

       /**
        * Same chain as SK42_to_WGS84; only the first step's shifts and rotations differ, while
        * both steps use the same ellipsoid pairs.
        */
       static public GeoPoint SK95_to_WGS84(double Lat, double Lon){

   shiftX = +24.83;
      shiftY = -130.97;
      shiftZ = -84.74;
      rotX = +0.00;
      rotY = +0.00;
      rotZ = -0.13;
      scale = -2.2e-7;

      semiMajor = (aSK+aPZ)/2;
      eSquared = (e2SK+e2PZ)/2;
      dSemiMajor = aPZ-aSK;
      dESquared = e2PZ-e2SK;

      rezLat = Lat + dB(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;
      rezLon = Lon + dL(Math.toRadians(Lat), Math.toRadians(Lon), 0) / 3600;

      shiftX = -0.36;
      shiftY = 0.08;
      shiftZ = 0.18;
      rotX = 0.00;
      rotY = 0.00;
      rotZ = 0.00;
      scale = 0;

      semiMajor = (aPZ+aWGS)/2;
      eSquared = (e2PZ+e2WGS)/2;
      dSemiMajor = aWGS-aPZ;
      dESquared = e2WGS-e2PZ;

      rezLat = rezLat + dB(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600;
      rezLon = rezLon + dL(Math.toRadians(rezLat), Math.toRadians(rezLon), 0) / 3600;
    return new GeoPoint(rezLat,rezLon);

      }

   /**
    * Single PZ-90 to WGS-84 step with shifts only; the input is in degrees, and the shared static
    * fields are overwritten as in the other helpers.
    */
   static public GeoPoint PZ90_to_WGS84(double Lat, double Lon){

       shiftX = -0.36;
      shiftY = 0.08;
      shiftZ = 0.18;
      rotX = 0.00;
      rotY = 0.00;
      rotZ = 0.00;
      scale = 0;

      semiMajor = (aPZ+aWGS)/2;
      eSquared = (e2PZ+e2WGS)/2;
      dSemiMajor = aWGS-aPZ;
      dESquared = e2WGS-e2PZ;

      rezLat=Lat+dB(Math.toRadians(Lat),Math.toRadians(Lon),0)/3600;
      rezLon=Lon+dL(Math.toRadians(Lat),Math.toRadians(Lon),0)/3600;

      return new GeoPoint(rezLat,rezLon);
      }

       /**
        * The input is Gauss-Krüger X (Lat) and zoned Y (Lon), as in the PK branch of the screen.
        * The SK-42 geodetic latitude and longitude found from them are taken on to WGS-84 by
        * SK42_to_WGS84.
        */
       static public GeoPoint PK_to_WGS84(double Lat, double Lon){

                // Same inverse series as the screen's PK branch, writing into the static
                // rezLat/rezLon, which SK42_to_WGS84 then overwrites with the WGS-84 result.
                int Zone=(int)(Lon/1000000);
                double Bi=Lat/6367558.4968;
                double Bf=Bi+sin(2*Bi)*(0.00252588685-pow(sin(Bi),2)*0.0000149186+pow(sin(Bi),4)*0.00000011904);
                double L0=(Zone*10+5)*100000;
                double l=(Lon-L0)/(cos(Bf)*aSK);
                double l2=l*l;
                rezLat=Math.toDegrees(Bf-l2*sin(2*Bf)*(0.251684631-pow(sin(Bf),2)*0.003369263+pow(sin(Bi),4)*0.000011276-(0.10500614-pow(sin(Bf),2)*0.04559916+pow(sin(Bf),4)*0.00228901-pow(sin(Bf),6)*0.00002987-(0.042858-pow(sin(Bf),2)*0.025318+pow(sin(Bf),4)*0.014346-pow(sin(Bf),6)*0.001264-(0.01672-pow(sin(Bf),2)*0.0063+pow(sin(Bf),4)*0.01188-pow(sin(Bf),2)*0.00328)*l2)*l2)*l2));
                rezLon=Math.toDegrees((Zone-0.5)*6.0/57.29577951+l*(1-pow(sin(Bf),2)*0.0033467108-pow(sin(Bf),4)*0.0000056002-pow(sin(Bf),6)*0.0000000187-l2*(pow(sin(Bf),2)*0.16273586+0.16778975-pow(sin(Bf),4)*0.0005249-pow(sin(Bf),6)*0.00000846-(pow(sin(Bf),2)*0.1487407+0.0420025+pow(sin(Bf),4)*0.005942-pow(sin(Bf),6)*0.000015-(pow(sin(Bf),2)*0.09477+0.01225+pow(sin(Bf),4)*0.03282-pow(sin(Bf),6)*0.00034-(pow(sin(Bf),2)*0.0524+0.0038+pow(sin(Bf),4)*0.0482+pow(sin(Bf),6)*0.0032)*l2)*l2)*l2)));
       return SK42_to_WGS84(rezLat,rezLon);
       }

}
