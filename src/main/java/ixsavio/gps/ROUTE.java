/*
 * Builds the drawn track line for a route of PPM waypoints. set_LZP walks the legs in order and,
 * where a turn is taken before a waypoint, shortens the leg so the turn starts early. Where a turn
 * is taken after a waypoint, it traces the arc in 1-degree chords. It also adds a point every 5 km
 * and writes each waypoint's leg length S, course K and arc exit point dop_GP back into the PPM
 * objects. getR turns bank angle and speed into a turn radius, taking them from gps_Map settings,
 * the waypoint or measured values. set_LZP calls get_4PT_GPs only when rebuild4pt is set; it
 * reshapes the approach to the last-but-one waypoint into a four-point manoeuvre whose arc set_LZP
 * splices in before the final point. Bank angles that set_LZP raises to make turns fit are written
 * into PPM.Kren and listed in one toast.
 */
package ixsavio.gps;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.ras.Vist;

// ================ Класс маршрута
public class ROUTE {
    public String name = "";
    /**
     * Waypoints in flight order; set_LZP writes S, K, dop_GP, Kren and label positions back into
     * them, and get_4PT_GPs can replace the last-but-one's GP.
     */
    public ArrayList<PPM> ppms;
    public int rou_Active = -1,                                        // активный маршрут
            ppm_Active = -1,                                        // активная ППМ
            polosa = 0,
            dx = 0,
            dx_type = 0;
    public boolean vis = true;                                        // видимость маршрута  true - видно
    /**
     * Set by get_4PT_GPs: true when the current position is closer to the computed turn centre
     * than the turn radius, and then no four-point arc is built.
     */
    public boolean go_4PT = false;
    /**
     * Rebuilt on every set_LZP call in the same list object, so anyone holding the reference sees
     * the new points.
     */
    ArrayList<GeoPoint> GPs_LZP;                                    // точки ЛЗП
    /**
     * Four-point arc, ordered from its start toward the last-but-one waypoint's dop_GP; kept
     * between calls.
     */
    private ArrayList<GeoPoint> GPs_4PT;                            // Четырехточечный манёвр

    public ROUTE() {
    }

    public void set_LZP(Context context) {
        set_LZP(context, false);
    }


    // ======================= Расчет ЛЗП
    public void set_LZP(Context context, boolean rebuild4pt) {
        if (GPs_LZP == null) {
            GPs_LZP = new ArrayList<>();
        } else {
            GPs_LZP.clear();
        }
        // With a positive orbit radius and one waypoint, the line is a circle of 361 points at
        // bearings 0 to 360, so the last point closes on the first.
        if (gps_Map.R_Orbita > 0 && ppms.size() == 1) {
            for (int i = 0; i < 361; i++) {
                GPs_LZP.add(ppms.get(0).GP.destinationPoint(gps_Map.R_Orbita, i));
            }
        }
        if (ppms.size() < 2) return;
        for (int i = 0; i < ppms.size(); i++) {
            // In a four-point rebuild the last two waypoints keep dop_GP, because get_4PT_GPs
            // derives the last-but-one's exit from the last one's.
            if (rebuild4pt == false || i < ppms.size() - 2)
                ppms.get(i).dop_GP = null;
            ppms.get(i).S = 0;
        }
        // A two-point rebuild omits the start here; the four-point points appended before the
        // final point then begin the line.
        if (rebuild4pt == false || ppms.size() > 2)
            GPs_LZP.add(ppms.get(0).GP);
        StringBuilder strKren = new StringBuilder();
        for (int i = 1; i < ppms.size(); i++) {
            // Radius 0 means a sharp corner: for Turn 1, or for Turn 0 when route speed is 0. With
            // Turn 0, a negative route speed acts like Turn 3 (turn before the waypoint) and a
            // positive one like Turn 2 (after it).
            double R = (gps_Map.cur_V_route == 0 && ppms.get(i).Turn == 0 || ppms.get(i).Turn == 1) ? 0d : Math.abs(getR(i, ppms, rebuild4pt)); // текущее значение радиуса разворота (Точнее ограничение на радиус)
            // The four-point points are computed once per rebuild, on the leg into the
            // third-from-last waypoint (or the first leg for two or three points), so they exist
            // when the last leg appends them.
            if (rebuild4pt && (ppms.size() == 2 || (ppms.size() == 3 && i == 1) || (ppms.size() > 3 && i == ppms.size() - 3))) get_4PT_GPs();
            // Each leg starts where the previous turn arc ended, if one was traced.
            GeoPoint GP2 = ppms.get(i - 1).dop_GP != null ? ppms.get(i - 1).dop_GP : ppms.get(i - 1).GP;
            GeoPoint GP1;
            if (((gps_Map.cur_V_route < 0 && ppms.get(i).Turn == 0) || ppms.get(i).Turn == 3) && i < ppms.size() - 1 && R != 0) {
                // точка начала разворота перед ППМ
                double Kback = ppms.get(i).GP.bearingTo(GP2);
                GeoPoint GPnext = ppms.get(i + 1).GP;
                // Ugol is the course change at the waypoint, then folded so it does not exceed 180
                // degrees.
                double Ugol = GPnext != null ? F.to360(Math.abs(F.to360(Kback + 180d) - ppms.get(i).GP.bearingTo(GPnext))) : 180d;
                if (Ugol > 180d) Ugol = 360d - Ugol;
                // Sr is the lead distance from turn start to the corner, e.g. Ugol 90 and R 1000 m
                // give tan 45° × 1000 = 1000 m; a 180-degree reversal gets no lead.
                double Sr = Math.abs(Ugol) == 180d ? 0d : Math.tan(Math.toRadians(Ugol / 2d)) * R;
                // If the next waypoint is also turned early, the next leg holds two leads, so only
                // half of it is available.
                double Sn = ((gps_Map.cur_V_route < 0 && ppms.get(i + 1).Turn == 0) || ppms.get(i + 1).Turn == 3) ? ppms.get(i).GP.distanceTo(ppms.get(i + 1).GP) / 2d : ppms.get(i).GP.distanceTo(ppms.get(i + 1).GP);
                double Smin = Math.min(Sn, ppms.get(i).GP.distanceTo(GP2));
                if (Smin <= Sr) {
                    // разворот не помещается на участке, увеличиваем крен
                    if (ppms.get(i).Kren == 0)
                        ppms.get(i).Kren = gps_Map.default_kren;
                    // Bank rises 1 degree at a time, shrinking R and Sr, until the lead fits the
                    // shorter adjacent leg or the route maximum is reached.
                    while (ppms.get(i).Kren < gps_Map.max_kren_route && Smin <= Sr) {
                        ppms.get(i).Kren += 1d;
                        R = getR(i, ppms, rebuild4pt);
                        Sr = Math.tan(Math.toRadians(Ugol / 2d)) * Math.abs(R);
                    }
                    if (Smin <= Sr) {
                        strKren.append("\n");
                        strKren.append(ppms.get(i).Name);
                        strKren.append(": ");
                        strKren.append(context.getString(ixsavio.base.R.string.st_Kren));
                        strKren.append(">Max!!!");
                        // Still too long: the lead is dropped and the corner becomes sharp with R
                        // 0.
                        Sr = 0d;
                    } else {
                        strKren.append("\n");
                        strKren.append(ppms.get(i).Name);
                        strKren.append(": ");
                        strKren.append(context.getString(ixsavio.base.R.string.st_Kren));
                        strKren.append("=");
                        strKren.append(Math.round(ppms.get(i).Kren));
                        strKren.append("°");
                    }
                }
                if (Sr == 0) {
                    GP1 = ppms.get(i).GP;
                    R = 0d;
                } else {
                    GP1 = ppms.get(i).GP.destinationPoint(Sr, (float) Kback);
                }
            } else {
                GP1 = ppms.get(i).GP;
            }
            if (GPs_4PT != null && rebuild4pt && i == ppms.size() - 1 && GPs_4PT.size() > 0) GPs_LZP.addAll(GPs_4PT);
            // The altitude field stores a waypoint index: every leg end gets i+1, and the starts
            // of the first two legs get i.
            if (i < 2) GP2.setAltitude(i);
            GP1.setAltitude(i + 1);
            // Leg length in whole metres is added to the previous waypoint's S, to which the arc
            // traced after that waypoint has already contributed.
            int Sdelta = GP2.distanceTo(GP1);
            ppms.get(i - 1).S += Sdelta;
            double K = GP2.bearingTo(GP1);
            ppms.get(i - 1).K = K;
            // Добавим промежуточные точки прямолинейного отрезка с шагом 5 км
            for (int S = 5000; S < Sdelta; S += 5000) GPs_LZP.add(GP2.destinationPoint(S, (float) K));
            GPs_LZP.add(GP1);
            if (i == ppms.size() - 1) break; // никакой радиус не рассчитываем для последней ППМ
            // No arc for a sharp corner, for Turn 1, or for the last-but-one waypoint when the
            // four-point arc already covers it.
            if (R == 0 || ppms.get(i).Turn == 1 || (rebuild4pt && i == ppms.size() - 2 && GPs_4PT.size() > 0)) continue;// если задан нулевой радиус, пропускаем
            // K is the inbound course at GP1 (reverse of the bearing back along the leg); KDela is
            // the change needed toward the next waypoint.
            K = F.to360(GP1.bearingTo(GP2) + 180d);
            double KDela = ppms.get(i + 1).GP != null ? K - GP1.bearingTo(ppms.get(i + 1).GP) : 1d; // угол различия курсов втечение и после поворота
            if (F.to360(KDela) >= 359d || F.to360(KDela) <= 1d) continue;// если курсы практически совпадают, пропускаем
            // Bringing KDela into -180..180 makes its sign give the shorter turn side.
            if (KDela < -180d) KDela += 360d;
            if (KDela > 180d) KDela -= 360d;
            GeoPoint oldgp1;
            if (gps_Map.cur_V_route > 0 && ppms.get(i).Turn == 0 || ppms.get(i).Turn == 2) {
                // A negative stored bank turns to the other side, the long way round; otherwise
                // the side opposite KDela's sign, the short way, is used.
                if (ppms.get(i).Kren < 0) {
                    KDela = Math.signum(KDela);
                } else {
                    KDela = Math.signum(KDela * -1d);
                    // Icentr is the turn centre, R from the waypoint at right angles to the
                    // inbound course.
                    GeoPoint Icentr = ppms.get(i).GP.destinationPoint(R, (float) (KDela > 0 ? 90d + K : K - 90d));
                    // An early-turning next waypoint leaves only half the distance from the centre
                    // to it.
                    double _Rk_ = ((gps_Map.cur_V_route < 0 && ppms.get(i + 1).Turn == 0) || ppms.get(i + 1).Turn == 3) ? 2d : 1d;
                    if (R >= Icentr.distanceTo(ppms.get(i + 1).GP) / _Rk_) {
                        // разворот не помещается до следующей ППМ, увеличиваем крен
                        if (ppms.get(i).Kren == 0)
                            ppms.get(i).Kren = (int) gps_Map.cur_Kr_route;
                        double Kc = ppms.get(i).GP.bearingTo(Icentr);
                        double Kr;
                        // The do-while raises bank at least once, starting from the route bank if
                        // none is set, and tests the centre moved along the same bearing for each
                        // new R.
                        do {
                            ppms.get(i).Kren += 1d;
                            R = getR(i, ppms, rebuild4pt);
                            Kr = ppms.get(i).GP.destinationPoint(R, (float) Kc).distanceTo(ppms.get(i + 1).GP) / _Rk_;
                        } while (ppms.get(i).Kren < gps_Map.max_kren_route && R >= Kr);
                        if (R >= Kr) {
                            strKren.append("\n");
                            strKren.append(ppms.get(i).Name);
                            strKren.append(": ");
                            strKren.append(context.getString(ixsavio.base.R.string.st_Kren));
                            strKren.append(">Max!!!");
                            // The turn cannot fit, so no arc is traced.
                            R = 0d;
                        } else {
                            strKren.append("\n");
                            strKren.append(ppms.get(i).Name);
                            strKren.append(": ");
                            strKren.append(context.getString(ixsavio.base.R.string.st_Kren));
                            strKren.append("=");
                            strKren.append(Math.round(ppms.get(i).Kren));
                            strKren.append("°");
                        }
                    }
                }
            }
            if (R != 0) {
                // Turn-before waypoints take the short-way side here; turn-after ones already hold
                // ±1.
                if ((gps_Map.cur_V_route < 0 && ppms.get(i).Turn == 0) || ppms.get(i).Turn == 3)
                    KDela = Math.signum(KDela * -1d);
                // eldeg is a signed 1-degree step in radians and RH the signed radius, so with a
                // positive R each chord 2·RH·sin(eldeg/2) has positive length.
                double RH = R * KDela, eldeg = Math.toRadians(KDela), offsetK;
                do {
                    // One chord per degree, flown on the mid course; e.g. R 2000 m gives chords of
                    // about 34.9 m.
                    GP1 = GP1.destinationPoint(2d * RH * Math.sin(eldeg / 2d), (float) (K + KDela / 2d));
                    ppms.get(i).S += GPs_LZP.get(GPs_LZP.size() - 1).distanceTo(GP1);
                    GPs_LZP.add(GP1);
                    K = F.to360(K + KDela);
                    offsetK = Math.abs(K - GP1.bearingTo(ppms.get(i + 1).GP));
                    if (offsetK > 359d) offsetK = 360d - offsetK;
                } while (offsetK > 1d);
                // A last partial chord covers the remaining angle, and its end becomes dop_GP, the
                // start of the next leg.
                oldgp1 = GP1.destinationPoint(2d * RH * Math.sin(Math.toRadians(offsetK) / 2d), (float) (K + offsetK / 2d));
                ppms.get(i).S += GPs_LZP.get(GPs_LZP.size() - 1).distanceTo(oldgp1);
                GPs_LZP.add(oldgp1);
                ppms.get(i).dop_GP = new GeoPoint(oldgp1);
            }
        }
        for (int i = 0; i < ppms.size(); i++) {
            if (ppms.get(i).labels == null) continue;
            for (int j = 0; j < ppms.get(i).labels.size(); j++) {
                // A label after the waypoint is measured from the arc exit when the turn is flown
                // after the waypoint, otherwise from the waypoint itself.
                GeoPoint GP2 = (ppms.get(i).labels.get(j).posle_PPM && (gps_Map.cur_V_route > 0 && ppms.get(i).Turn == 0 || ppms.get(i).Turn == 2)) ? (ppms.get(i).dop_GP != null ? ppms.get(i).dop_GP : ppms.get(i).GP) : ppms.get(i).GP;
                // After-labels lie along the next leg and the others along the leg back, so the
                // matching neighbour must exist; Sm is that leg's length.
                double K = ppms.get(i).labels.get(j).posle_PPM ? GP2.bearingTo(ppms.get(i + 1).GP) : ppms.get(i).GP.bearingTo(ppms.get(i - 1).dop_GP != null ? ppms.get(i - 1).dop_GP : ppms.get(i - 1).GP),
                        Sm = ppms.get(i).labels.get(j).posle_PPM ? GP2.distanceTo(ppms.get(i + 1).GP) : ppms.get(i).GP.distanceTo(ppms.get(i - 1).dop_GP != null ? ppms.get(i - 1).dop_GP : ppms.get(i - 1).GP);
                if (ppms.get(i).labels.get(j).tr_GP != null) {
                    double Kdela0 = K - GP2.bearingTo(ppms.get(i).labels.get(j).tr_GP);//куда отвернули трассу от курса??
                    while (Kdela0 < 0) Kdela0 += 360d;
                    // Projects the traced point onto the leg, e.g. 1000 m away at 60 degrees off
                    // course gives S = 500 m.
                    double S = GP2.distanceTo(ppms.get(i).labels.get(j).tr_GP) * Math.cos(Math.toRadians(Kdela0));
                    // Points behind the base or past the leg's end get no position, and D is set
                    // to -1.
                    if ((Kdela0 < 90 || Kdela0 > 270) && S < Sm)
                        ppms.get(i).labels.get(j).GP = GP2.destinationPoint(S, (float) K);
                    else
                        ppms.get(i).labels.get(j).D = -1;
                } else {
                    // Without a traced point, the label goes D metres along the leg.
                    ppms.get(i).labels.get(j).GP = GP2.destinationPoint(ppms.get(i).labels.get(j).D, (float) K);
                }
            }
        }
        // A single toast lists every waypoint whose bank was changed or could not be raised
        // enough.
        if (strKren.length() > 0)
            myToast.make_Blue(context, context.getString(R.string.st_Change) + strKren.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns V² / F.G / tan(bank) with V in m/s. Its sign follows the bank, and it is 0 for zero
     * bank or a bank of 90 degrees or more either way. Bank is the waypoint's Kren, else the route
     * bank, else the default for Turn above 1.
     */
    private double getR(int i, ArrayList<PPM> ppms, boolean rebuild4pt) {
        // Route speed is in km/h; dividing by 3.6 gives m/s, e.g. 360 km/h becomes 100 m/s.
        double Kr = ppms.get(i).Kren != 0 ? ppms.get(i).Kren : gps_Map.cur_Kr_route, V = (double) gps_Map.cur_V_route / 3.6d;
        if (Kr == 0 && ppms.get(i).Turn > 1) Kr = gps_Map.default_kren;

        // The waypoint's own speed applies except at the active waypoint while measured cur_W is
        // at least 2, unless this is a four-point rebuild without Wf_4rt.
        if (ppms.get(i).V > 0 && (i != gps_Map.N_ppm_Active || (rebuild4pt && !gps_Map.Wf_4rt) || gps_Map.cur_W < 2.0)) {
            V = ppms.get(i).V / 3.6d;
            double T = -1d;
            // A non-empty th turns the speed into true airspeed at height H; the four-point
            // rebuild skips this, and text that is not a number makes parseDouble throw.
            if (rebuild4pt == false && ppms.get(i).th.length() > 0) {
                double Th = Double.parseDouble(ppms.get(i).th);
                T = F.toT(Th, F.getT(), "K");
            }
            if (T > 0 && V > 0) {
                V = gps_Map.dVsj ? Vist.TAS(V, ppms.get(i).H, T, 0, false, null) : Vist.TAS(V, ppms.get(i).H, T, 0, true, null);
            }
        } else if (gps_Map.cur_W >= 2.0) {
            // cur_W is used as it is, without dividing by 3.6.
            V = gps_Map.cur_W;
        }
        // Falls back to the default route speed when no other source gave one.
        if (V == 0) V = gps_Map.default_V_route / 3.6d;
        return (Kr > -90 && Kr < 90 && Kr != 0) ? V * V / F.G / Math.tan(Math.toRadians(Kr)) : 0d;
    }

    private void get_4PT_GPs() { // Рассчитываем точки "четырехточечного" маневра
        if (GPs_4PT == null) GPs_4PT = new ArrayList<GeoPoint>();
        PPM last = ppms.get(ppms.size() - 1), ppm = ppms.get(ppms.size() - 2);
        // A missing exit point for the last-but-one is placed Vet metres from the last one's
        // dop_GP, on the bearing opposite its Kren value; the last one's dop_GP must then be set.
        if (ppm.dop_GP == null) ppm.dop_GP = last.dop_GP.destinationPoint(last.Vet, (float) (last.Kren + 180d));
        // Two points with the second active: the last-but-one simply moves to its exit, and the
        // manoeuvre is that one point.
        if (ppms.size() == 2 && gps_Map.N_ppm_Active == 1) {
            GPs_4PT.clear();
            ppm.GP = ppm.dop_GP;
            GPs_4PT.add(ppm.dop_GP);
            return;
        }
        // GP3 is where the approach comes from: the current position for two points, else the
        // third-from-last exit or waypoint.
        GeoPoint GP3 = ppms.size() < 3 ? overlayRoute.cur_GP : ppms.get(ppms.size() - 3).dop_GP != null ? ppms.get(ppms.size() - 3).dop_GP : ppms.get(ppms.size() - 3).GP;
        // Если не сможем сразу завернуть - придется заходить по "орбите" в "четырехточечном манёвре" : дугой и по прямой к ППМ.
        double R = Math.abs(getR(ppms.size() - 2, ppms, true));
        // K is the final course to the last waypoint; D is the signed change from the course
        // arriving from GP3.
        double K = ppm.dop_GP.bearingTo(last.GP), D = F.to360(ppm.dop_GP.bearingTo(GP3) + 180d) - K;
        double offsetK = F.to360(D);
        if (D < -180d) D += 360d;
        if (D > 180d) D -= 360d;
        // GP1 is the turn centre, R to the side the turn goes.
        GeoPoint GP1 = D < 0d ? ppm.dop_GP.destinationPoint(R, (float) (K + 90d)) : ppm.dop_GP.destinationPoint(R, (float) (K - 90d));
        go_4PT = overlayRoute.cur_GP.distanceTo(GP1) < R;
        if (go_4PT == false && R != 0d) {
            GPs_4PT.clear();
            K = F.to360(ppm.dop_GP.bearingTo(last.dop_GP) + 180d);
            double Dn = Math.signum(D), eldeg = Math.toRadians(Dn), RH = R * Dn;
            GeoPoint oldpt = new GeoPoint(ppm.dop_GP);
            // The arc is traced backward from dop_GP one degree per step, with each point inserted
            // at index 0 so the list reads in flying order; the last-but-one's S collects its
            // length.
            if (offsetK < 359d && offsetK > 1d) {
                GPs_4PT.add(oldpt);
                do {
                    oldpt = oldpt.destinationPoint(2d * RH * Math.sin(eldeg / 2d), (float) (K + Dn / 2d));
                    ppm.S += GPs_4PT.get(GPs_4PT.size() - 1).distanceTo(oldpt);
                    GPs_4PT.add(0, oldpt);
                    K = F.to360(K + Dn);
                    offsetK = Math.abs(K - oldpt.bearingTo(GP3));
                    if (offsetK > 359d) offsetK = 360d - offsetK;
                } while (offsetK > 1d);
                ppm.S += GPs_4PT.get(0).distanceTo(oldpt.destinationPoint(2d * RH * Math.sin(Math.toRadians(offsetK) / 2d), (float) (K + offsetK / 2d)));
                oldpt = oldpt.destinationPoint(2d * RH * Math.sin(Math.toRadians(offsetK) / 2d), (float) (K + offsetK / 2d));
            }
            // The last-but-one's GP moves to the arc start, so the leg into it ends where the arc
            // begins.
            ppm.GP = new GeoPoint(oldpt);
            // Достраиваем разворот на третьей с конца ППМ и заново трассируем дугу к предпоследней ППМ
            if (ppms.size() > 3 && (gps_Map.cur_V_route > 0 && ppms.get(ppms.size() - 3).Turn == 0 || ppms.get(ppms.size() - 3).Turn == 2)) {
                GPs_4PT.clear();
                ppm.S = 0;
                R = Math.abs(getR(ppms.size() - 3, ppms, true));
                oldpt = new GeoPoint(ppms.get(ppms.size() - 3).GP);
                GeoPoint GP2 = ppms.get(ppms.size() - 4).dop_GP != null ? ppms.get(ppms.size() - 4).dop_GP : ppms.get(ppms.size() - 4).GP;
                K = F.to360(oldpt.bearingTo(GP2) + 180);
                D = oldpt.bearingTo(ppm.GP) - K;
                offsetK = F.to360(D);
                if (R != 0 && offsetK < 359d && offsetK > 1d) {
                    if (D < -180d) D += 360d;
                    if (D > 180d) D -= 360d;
                    Dn = ppms.get(ppms.size() - 3).Kren > 0d ? Math.signum(D) : Math.signum(D * -1d);
                    eldeg = Math.toRadians(Math.signum(Dn));
                    RH = R * Dn;
                    do {
                        oldpt = oldpt.destinationPoint(2d * RH * Math.sin(eldeg / 2d), (float) (K + Dn / 2d));
                        K = F.to360(K + Dn);
                        offsetK = Math.abs(K - oldpt.bearingTo(ppm.GP));
                        if (offsetK > 359d) offsetK = 360d - offsetK;
                    } while (offsetK > 1d);
                    oldpt = oldpt.destinationPoint(2d * RH * Math.sin(Math.toRadians(offsetK) / 2d), (float) (K + offsetK / 2d));
                }
                GP3 = oldpt; // точка выхода из разворота на третьей с конца ППМ
                K = ppm.dop_GP.bearingTo(last.GP);
                D = F.to360(ppm.dop_GP.bearingTo(GP3) + 180d) - K;
                offsetK = F.to360(D);
                if (D < -180d) D += 360d;
                if (D > 180d) D -= 360d;
                // Reversed so the arc is traced backward from dop_GP.
                K = F.to360(K + 180d);
                Dn = Math.signum(D);
                eldeg = Math.toRadians(Dn);
                RH = Math.abs(getR(ppms.size() - 2, ppms, true)) * Dn;
                oldpt = new GeoPoint(ppm.dop_GP);
                if (offsetK < 359d && offsetK > 1d) {
                    GPs_4PT.add(oldpt);
                    do {
                        oldpt = oldpt.destinationPoint(2d * RH * Math.sin(eldeg / 2d), (float) (K + Dn / 2d));
                        ppm.S += GPs_4PT.get(GPs_4PT.size() - 1).distanceTo(oldpt);
                        GPs_4PT.add(0, oldpt);
                        K = F.to360(K + Dn);
                        offsetK = Math.abs(K - oldpt.bearingTo(GP3));
                        if (offsetK > 359d) offsetK = 360d - offsetK;
                    } while (offsetK > 1d);
                    oldpt = oldpt.destinationPoint(2d * RH * Math.sin(Math.toRadians(offsetK) / 2d), (float) (K + offsetK / 2d));
                    ppm.S += GPs_4PT.get(0).distanceTo(oldpt);
                }
                ppm.GP = new GeoPoint(oldpt);
            }
        }
    }
}
