package ixsavio.base;

/**
 * Положение и события Солнца и Луны по упрощённым формулам малой точности (Астрономический
 * ежегодник, Meeus): точность по Солнцу около 0.01°, по Луне около 0.3°, по времени событий - около
 * минуты. Моменты (sunTransit, moonRise, moonSet) - юлианские дни всемирного времени (UT); если
 * события нет, там NaN. Углы moonAz (от севера по часовой) и moonEl - в радианах, на заданный
 * момент, топоцентрические, без рефракции.
 */
public class SunMoonCalculator {

    /** Юлианский день 2000-01-01 12:00 UT */
    private static final double J2000 = 2451545.0;
    /** Средний синодический месяц, сутки */
    private static final double SYNODIC_MONTH = 29.530588853;
    /** Среднее движение Луны относительно Солнца, градусы в сутки */
    private static final double ELONG_RATE = 360.0 / SYNODIC_MONTH;
    /** Рефракция на горизонте, градусы */
    private static final double REFRACTION = 34.0 / 60.0;

    /** Момент расчёта, юлианский день UT */
    private final double jd;
    private final double lat, lon;

    /** Момент верхней кульминации Солнца, ближайший к заданному */
    public double sunTransit = Double.NaN;
    /** Восход и заход Луны в пределах суток с центром в заданном моменте */
    public double moonRise = Double.NaN, moonSet = Double.NaN;
    /** Возраст Луны (от новолуния), сутки */
    public double moonAge;
    /** Азимут и высота Луны на заданный момент, радианы */
    public double moonAz, moonEl;

    /**
     * Дата и время - всемирное (UT); часы могут выходить за 0..23, тогда момент сдвигается на
     * соседние сутки. Широта и долгота (восточная положительна) - в радианах.
     */
    public SunMoonCalculator(int day, int month, int year, int h, int m, int s, double latRad, double lonRad) {
        // The time of day becomes a fraction of a day. For example, h=12 adds 0.5, and h=25 moves
        // into the next day.
        jd = toJulianDay(year, month, day) + (h + m / 60.0 + s / 3600.0) / 24.0;
        lat = latRad;
        lon = lonRad;
    }

    public void calcSunAndMoon() {
        // Солнце: кульминация - часовой угол равен нулю
        double t = jd;
        for (int i = 0; i < 5; i++) {
            double[] sun = sunEquatorial(t);
            // Hour angle is normalised to -180..180, so the iteration converges on the transit
            // nearest to jd and not one a day away.
            double ha = norm180(Math.toDegrees(lst(t) - sun[0]));
            // часовой угол растёт на 360.9856° в сутки
            t -= ha / 360.9856;
        }
        sunTransit = t;

        // Луна на заданный момент
        double[] azEl = moonAzEl(jd);
        moonAz = azEl[0];
        moonEl = azEl[1];

        // Возраст Луны: ищем момент, когда элонгация по долготе была равна нулю
        double age = norm360(elongation(jd)) / ELONG_RATE;
        // The first guess uses elongation 0..360°. For example, 90° gives 90/12.19 ≈ 7.4 days.
        // Each pass then corrects the guess by the elongation left at jd - age.
        for (int i = 0; i < 5; i++) {
            age += norm180(elongation(jd - age)) / ELONG_RATE;
        }
        // The correction can push age slightly below zero; adding a month keeps it in 0..29.53.
        moonAge = age < 0 ? age + SYNODIC_MONTH : age;

        // Восход и заход Луны: просматриваем сутки шагом 20 минут и уточняем пересечение
        final double step = 1.0 / 72.0;
        // The scan covers jd-0.5..jd+0.5 in 72 steps of 1/72 day, which is 20 minutes each.
        double t0 = jd - 0.5;
        double f0 = moonAltOverHorizon(t0);
        for (int i = 1; i <= 72; i++) {
            double t1 = jd - 0.5 + i * step;
            double f1 = moonAltOverHorizon(t1);
            // Only the first rise and the first set in the window are kept. A value of exactly 0
            // counts as below the horizon.
            if (f0 <= 0 && f1 > 0 && Double.isNaN(moonRise)) {
                moonRise = crossing(t0, t1, f0);
            } else if (f0 > 0 && f1 <= 0 && Double.isNaN(moonSet)) {
                moonSet = crossing(t0, t1, f0);
            }
            t0 = t1;
            f0 = f1;
        }
    }

    /** Время момента instant (юлианский день UT) в часовом поясе tzHours, "ч:мм:сс" */
    public static String getTime(double instant, double tzHours) {
        // A missing event gives fixed text instead of a time.
        if (Double.isNaN(instant)) return "нет";
        // Julian days start at noon, hence the +0.5. For example, 2451545.0 at tzHours 0 gives
        // 12:00:00.
        double d = instant + 0.5 + tzHours / 24.0;
        double hours = (d - Math.floor(d)) * 24.0;
        // округление до секунды не должно давать 24:00:00
        if (hours > 24.0 - 0.5 / 3600.0) hours = 0;
        return F.TimeToStr(hours, 3);
    }

    // ------------------------------------------------------------------------------------------

    /** Юлианский день на 0 ч UT даты григорианского календаря (Meeus, гл. 7) */
    private static double toJulianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year. Example: 2000-01-01
        // gives 2451544.5, which is J2000 minus half a day.
        if (month < 3) {
            year--;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** Наклон эклиптики, радианы */
    private static double obliquity(double t) {
        return Math.toRadians(23.439 - 0.0000004 * (t - J2000));
    }

    /** Эклиптическая долгота Солнца, градусы */
    private static double sunLongitude(double t) {
        double n = t - J2000;
        double l = 280.460 + 0.9856474 * n;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        return norm360(l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
    }

    /** Прямое восхождение и склонение Солнца, радианы */
    private static double[] sunEquatorial(double t) {
        double l = Math.toRadians(sunLongitude(t));
        double e = obliquity(t);
        return new double[]{
                Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l)),
                Math.asin(Math.sin(e) * Math.sin(l))};
    }

    /** Геоцентрические долгота, широта Луны и её горизонтальный параллакс, градусы */
    private static double[] moonEcliptic(double t) {
        double tc = (t - J2000) / 36525.0;
        double l = 218.32 + 481267.881 * tc
                + 6.29 * sinD(135.0 + 477198.87 * tc)
                - 1.27 * sinD(259.3 - 413335.36 * tc)
                + 0.66 * sinD(235.7 + 890534.22 * tc)
                + 0.21 * sinD(269.9 + 954397.74 * tc)
                - 0.19 * sinD(357.5 + 35999.05 * tc)
                - 0.11 * sinD(186.5 + 966404.03 * tc);
        double b = 5.13 * sinD(93.3 + 483202.02 * tc)
                + 0.28 * sinD(228.2 + 960400.89 * tc)
                - 0.28 * sinD(318.3 + 6003.15 * tc)
                - 0.17 * sinD(217.6 - 407332.21 * tc);
        double p = 0.9508
                + 0.0518 * cosD(135.0 + 477198.87 * tc)
                + 0.0095 * cosD(259.3 - 413335.36 * tc)
                + 0.0078 * cosD(235.7 + 890534.22 * tc)
                + 0.0028 * cosD(269.9 + 954397.74 * tc);
        return new double[]{norm360(l), b, p};
    }

    /** Элонгация Луны по долготе (Луна минус Солнце), градусы */
    private static double elongation(double t) {
        return moonEcliptic(t)[0] - sunLongitude(t);
    }

    /** Местное звёздное время, радианы */
    private double lst(double t) {
        double gmst = 280.46061837 + 360.98564736629 * (t - J2000);
        return Math.toRadians(norm360(gmst)) + lon;
    }

    /** Топоцентрические азимут и высота Луны, радианы; третий элемент - параллакс, градусы */
    private double[] moonAzEl(double t) {
        double[] ecl = moonEcliptic(t);
        double l = Math.toRadians(ecl[0]), b = Math.toRadians(ecl[1]);
        double e = obliquity(t);
        // геоцентрический вектор в экваториальных осях, в радиусах Земли
        double r = 1.0 / Math.sin(Math.toRadians(ecl[2]));
        // r = 1/sin(parallax) in Earth radii. For example, 0.9508° gives about 60.3.
        double x = r * Math.cos(b) * Math.cos(l);
        double y = r * (Math.cos(e) * Math.cos(b) * Math.sin(l) - Math.sin(e) * Math.sin(b));
        double z = r * (Math.sin(e) * Math.cos(b) * Math.sin(l) + Math.cos(e) * Math.sin(b));
        // переход к наблюдателю (Земля - шар)
        double st = lst(t);
        // This subtracts the observer's position on a unit-radius Earth to turn the geocentric
        // vector into a topocentric one.
        x -= Math.cos(lat) * Math.cos(st);
        y -= Math.cos(lat) * Math.sin(st);
        z -= Math.sin(lat);
        double ra = Math.atan2(y, x);
        double dec = Math.atan2(z, Math.sqrt(x * x + y * y));

        double ha = st - ra;
        double el = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha));
        // Azimuth is measured from north through east; negative results are wrapped into 0..2π.
        double az = Math.atan2(-Math.cos(dec) * Math.sin(ha),
                Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(ha));
        if (az < 0) az += 2 * Math.PI;
        return new double[]{az, el, ecl[2]};
    }

    /**
     * Высота верхнего края Луны над видимым горизонтом с учётом рефракции, градусы; больше нуля -
     * Луна видна.
     */
    private double moonAltOverHorizon(double t) {
        double[] azEl = moonAzEl(t);
        // топоцентрический полудиаметр: 0.2725 горизонтального параллакса
        double sd = 0.2725 * azEl[2];
        // Semidiameter and refraction are added, so zero means the upper limb is on the apparent
        // horizon.
        return Math.toDegrees(azEl[1]) + sd + REFRACTION;
    }

    /** Уточнение момента пересечения горизонта между t0 и t1 делением отрезка пополам */
    private double crossing(double t0, double t1, double f0) {
        // Twenty halvings shrink the 20-minute bracket to about a millisecond.
        for (int i = 0; i < 20; i++) {
            double tm = (t0 + t1) / 2;
            double fm = moonAltOverHorizon(tm);
            // The loop keeps the half whose ends differ in sign, so the crossing always stays
            // bracketed.
            if ((fm > 0) == (f0 > 0)) {
                t0 = tm;
                f0 = fm;
            } else {
                t1 = tm;
            }
        }
        return (t0 + t1) / 2;
    }

    private static double sinD(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cosD(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    private static double norm360(double deg) {
        // Java % keeps the dividend's sign, so -30 becomes -30 here and then 330.
        deg %= 360.0;
        return deg < 0 ? deg + 360.0 : deg;
    }

    private static double norm180(double deg) {
        deg = norm360(deg);
        // Results fall in (-180, 180]; exactly 180 is not turned into -180.
        return deg > 180.0 ? deg - 360.0 : deg;
    }
}
