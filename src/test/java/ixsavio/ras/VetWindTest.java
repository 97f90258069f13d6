/*
 * Checks four wind-finding screens, each working from a different measurement: heading, drift, TAS
 * and ground speed; heading, track, TAS and ground speed; two tracks with their drift angles; and
 * two tracks with their ground speeds. Each good case asserts the title line and the wind as a nav
 * direction in m/s. The other cases expect "Error in input data!" for an empty or unreadable field
 * and "No solution." where the geometry allows no wind.
 */
package ixsavio.ras;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixsavio.base.R;

/**
 * Wind calculators DISS, VetW, Vet2US, Vet2W. Expected winds are the ones the inputs were made
 * from (ground vector = air vector + wind), units as set by default: km/h, m/s, nav.
 */
@RunWith(RobolectricTestRunner.class)
public class VetWindTest {
    @Test
    public void windByDoppler() {
        // MK 40°, drift +8.4°, TAS 420, GS 436 km/h: wind 300° met = 120° nav at 18 m/s
        Vet_DISS a = CalcRun.open(R.string.menu_Navig_DISS);
        CalcRun.type(a, R.id.etDISS_MK, "40");
        CalcRun.type(a, R.id.etDISS_US, "8.4");
        CalcRun.type(a, R.id.etDISS_V, "420");
        CalcRun.type(a, R.id.etDISS_W, "436");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Wind by Doppler\n"));
        // Track is heading plus drift, 40 + 8.4 = 48.4, printed as 48.
        assertTrue(rez, rez.contains("MT = 48°.\n"));
        // A wind from 300° met blows to 120°, the nav direction the report gives.
        assertTrue(rez, rez.contains("Wind = 120°nav.\nU = 18m/s."));
    }

    @Test
    public void windByDopplerEmptyField() {
        Vet_DISS a = CalcRun.open(R.string.menu_Navig_DISS);
        CalcRun.type(a, R.id.etDISS_MK, "40");
        CalcRun.type(a, R.id.etDISS_US, "8.4");
        CalcRun.type(a, R.id.etDISS_V, "420");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        // Without ground speed, the report ends with the error.
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }

    @Test
    public void windByHeadingAndGroundSpeed() {
        // MK 200°, track 196°, TAS 300, GS 261 km/h: drift -4°, headwind 38 km/h, wind 45° nav at 12 m/s
        Vet_W a = CalcRun.open(R.string.menu_Navig_VetW);
        CalcRun.type(a, R.id.etVetW_MK, "200");
        CalcRun.type(a, R.id.et_ZMPU, "196");
        CalcRun.type(a, R.id.etVetW_V, "300");
        CalcRun.type(a, R.id.etVetW_W, "261");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Wind by heading and ground speed\n"));
        // Drift is 196 - 200 = -4°, and dU = 261 - 300·cos 4° = 261 - 299.3 = -38.3 km/h.
        assertTrue(rez, rez.contains("DA = -4°.\ndU = -38km/h.\nWind = 45°nav.\nU = 12m/s."));
    }

    @Test
    public void windByHeadingAndGroundSpeedUnreadableField() {
        Vet_W a = CalcRun.open(R.string.menu_Navig_VetW);
        // The letter O in place of zeros makes the heading unreadable, and the report shows the
        // error rather than failing.
        CalcRun.type(a, R.id.etVetW_MK, "2OO");
        CalcRun.type(a, R.id.et_ZMPU, "196");
        CalcRun.type(a, R.id.etVetW_V, "300");
        CalcRun.type(a, R.id.etVetW_W, "261");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }

    @Test
    public void windByTwoDriftAngles() {
        // TAS 300 km/h, wind 120° nav at 15 m/s gives drift +9.0° on track 60° and -5.2° on 150°
        Vet_2US a = CalcRun.open(R.string.menu_Navig_Vet2US);
        CalcRun.type(a, R.id.etVet2US_Z1, "60");
        CalcRun.type(a, R.id.etVet2US_US1, "9.0");
        CalcRun.type(a, R.id.etVet2US_Z2, "150");
        CalcRun.type(a, R.id.etVet2US_US2, "-5.2");
        CalcRun.type(a, R.id.etVet2US_V, "300");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Wind by 2 drift angles\n"));
        // The wind must come back as the one the two drifts were built from.
        assertTrue(rez, rez.endsWith("Wind = 120°nav.\nU = 15m/s."));
    }

    @Test
    public void windByTwoDriftAnglesOnParallelTracks() {
        Vet_2US a = CalcRun.open(R.string.menu_Navig_Vet2US);
        // Tracks 90° and 270° are reciprocal, so both drifts describe only the crosswind, and the
        // wind along the track stays undetermined.
        CalcRun.type(a, R.id.etVet2US_Z1, "90");
        CalcRun.type(a, R.id.etVet2US_US1, "5");
        CalcRun.type(a, R.id.etVet2US_Z2, "270");
        CalcRun.type(a, R.id.etVet2US_US2, "-5");
        CalcRun.type(a, R.id.etVet2US_V, "300");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("No solution."));
    }

    @Test
    public void windByTwoDriftAnglesEmptyField() {
        Vet_2US a = CalcRun.open(R.string.menu_Navig_Vet2US);
        CalcRun.type(a, R.id.etVet2US_Z1, "60");
        CalcRun.type(a, R.id.etVet2US_US1, "9.0");
        CalcRun.type(a, R.id.etVet2US_Z2, "150");
        // The drift on the second track is missing.
        CalcRun.type(a, R.id.etVet2US_V, "300");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }

    @Test
    public void windByTwoGroundSpeeds() {
        // TAS 250 km/h, wind 250° nav at 20 m/s gives GS 206 on track 10° and 185 on 100°
        Vet_2W a = CalcRun.open(R.string.menu_Navig_Vet2W);
        CalcRun.type(a, R.id.etVet2W_Z1, "10");
        CalcRun.type(a, R.id.etVet2W_W1, "206");
        CalcRun.type(a, R.id.etVet2W_Z2, "100");
        CalcRun.type(a, R.id.etVet2W_W2, "185");
        CalcRun.type(a, R.id.etVet2W_V, "250");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.startsWith("Wind by 2 ground speeds\n"));
        assertTrue(rez, rez.endsWith("Wind = 250°nav.\nU = 20m/s."));
    }

    @Test
    public void windByTwoGroundSpeedsTooFarApartForTheAirspeed() {
        // the ground speed vectors are 800 km/h apart, no wind puts both within TAS 100 of it
        Vet_2W a = CalcRun.open(R.string.menu_Navig_Vet2W);
        // Each ground vector must lie within TAS of the air-relative origin, and 400 + 400 exceeds
        // 2 × 100, so no wind fits both.
        CalcRun.type(a, R.id.etVet2W_Z1, "0");
        CalcRun.type(a, R.id.etVet2W_W1, "400");
        CalcRun.type(a, R.id.etVet2W_Z2, "180");
        CalcRun.type(a, R.id.etVet2W_W2, "400");
        CalcRun.type(a, R.id.etVet2W_V, "100");
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("No solution."));
    }

    @Test
    public void windByTwoGroundSpeedsEmptyField() {
        Vet_2W a = CalcRun.open(R.string.menu_Navig_Vet2W);
        CalcRun.type(a, R.id.etVet2W_Z1, "10");
        CalcRun.type(a, R.id.etVet2W_W1, "206");
        CalcRun.type(a, R.id.etVet2W_Z2, "100");
        CalcRun.type(a, R.id.etVet2W_W2, "185");
        // TAS is missing, and the other four fields are valid.
        String rez = CalcRun.calc(a, R.id.menu_calc);
        assertTrue(rez, rez.endsWith("Error in input data!"));
    }
}
