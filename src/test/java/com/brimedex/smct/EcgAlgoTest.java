/*
 * Checks EcgAlgo against synthetic recordings built by feed: a sine baseline for breathing plus a
 * triangular spike for each beat, sent through addECGParam. The shared instance is reset before
 * each test. Each test then reads back beat counts, rates, event counts and flags, and one test
 * also checks callback data and alarms.
 */
package com.brimedex.smct;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class EcgAlgoTest {

    private final EcgAlgo algo = new EcgAlgo();

    @Before
    public void reset() {
        algo.algoReset();
    }

    /** Breathing of the given period (samples); a beat at 0.4 s, then one after each RR (ms; 0 is 800, wide if negative). */
    private void feed(int breath, int... rrs) {
        // Beat positions in samples, with each RR in ms halved; for example, rrs {0} gives at
        // {200, 600} and a loop of 800 samples.
        int[] at = new int[rrs.length + 1];
        at[0] = 200;
        for (int i = 0; i < rrs.length; i++)
            at[i + 1] = at[i] + (rrs[i] == 0 ? 800 : Math.abs(rrs[i])) / 2;
        for (int n = 0; n < at[rrs.length] + 200; n++) {
            double x = 2000 + 200 * Math.sin(2 * Math.PI * n / breath);
            for (int i = 0; i < at.length; i++) {
                // Spike half-width in samples is 40 after a negative RR and 5 otherwise; at[0] has
                // no RR, hence the i > 0 check. A 5-sample spike adds 1000 at its peak and 600 two
                // samples away.
                int w = i > 0 && rrs[i - 1] < 0 ? 40 : 5;
                x += 1000.0 * Math.max(0, w - Math.abs(n - at[i])) / w;
            }
            algo.addECGParam((int) x);
        }
    }

    @Test
    public void licenceIsRefused() {
        assertEquals(0, algo.initAlgo(500, 2, 0, "com.example"));
        assertThrows(IllegalArgumentException.class, () -> new EcgAlgo("com.example", 0));
    }

    @Test
    public void steadyRate() {
        // Twenty 800 ms intervals give 21 spikes, 20 counted beats and 60000 / 800 = 75 bpm.
        feed(2000, new int[20]);
        assertEquals(20, algo.getBeatNumber());
        assertEquals(800, algo.getAvrRR());
        assertEquals("75 75 75 75", algo.getAvrHeartRate() + " " + algo.getInsHeartRate() + " "
                + algo.getMaxHeartRate() + " " + algo.getMinHeartRate());
        assertEquals(0, algo.getTach() + algo.getBrad() + algo.getPVC() + algo.getAPB() + algo.getMissedBeats());
        assertEquals(95, algo.getHealthScore(100, 60));
        assertEquals(0, algo.getHealthScore(60, 100));
    }

    @Test
    public void rateChangesRaiseOnsetsThroughTheCallback() {
        StringBuilder alarms = new StringBuilder();
        int[] peaks = new int[1];
        algo.setISmctAlgoCallback(new ISmctAlgoCallback() {
            public void algoData(int dataType, int dataValue) {
                peaks[0] += dataType == 11 ? 1 : 0;
            }
            public void algoData(int dataType, double dataValue) { }
            public void algoAlarm(int alarmType) {
                alarms.append((char) alarmType);
            }
        });
        int[] rrs = new int[60];
        for (int i = 0; i < 60; i++)
            rrs[i] = i < 10 ? 0 : i < 18 ? 800 - 40 * (i - 9) : i < 30 ? 480 : i < 40 ? (int) (480 * Math.pow(1.1, i - 29)) : 1250;
        feed(2000, rrs);
        assertEquals(1, algo.getTach());
        assertEquals(1, algo.getBrad());
        assertEquals("TNB", alarms.toString());
        assertEquals(60, peaks[0]);
    }

    @Test
    public void prematureBeatsAndLongStop() {
        int[] rrs = new int[30];
        // 560 then 1040 sum to two 800 ms intervals; the narrow pair at 10 counts as APB, the wide
        // pair at 20 as PVC, and the 1600 ms gap at 29 as a missed beat.
        rrs[10] = 560;
        rrs[11] = 1040;
        rrs[20] = -560;
        rrs[21] = 1040;
        rrs[29] = 1600;
        feed(2000, rrs);
        assertEquals(1, algo.getAPB());
        assertEquals(1, algo.getPVC());
        assertEquals(1, algo.getMissedBeats());
        assertEquals('S', algo.getRhyFlag());
    }

    @Test
    public void breathingRateAndWarning() {
        feed(2000, new int[25]);
        // A 2000-sample period is 4 s, so 15 breaths per minute; the 1000-sample period fed later
        // gives 30.
        assertEquals(15, algo.getInsResp());
        assertEquals(15, algo.getAvrRespRate());
        assertEquals('N', algo.getRespWarnFlag());
        algo.algoReset();
        assertEquals(0, algo.getBeatNumber() + algo.getAvrRespRate() + algo.getAvrRR());
        assertEquals('L', algo.getRespWarnFlag());
        feed(1000, new int[25]);
        assertEquals('H', algo.getRespWarnFlag());
    }
}
