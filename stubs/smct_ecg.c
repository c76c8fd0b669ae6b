/* Stand-in for the maker's native smct_ecg library, which can't be had here: a small ECG
 * analysis for EcgAlgo at a fixed 500 Hz. It holds no licence, so initNativeECGParam refuses. */
#include <jni.h>
#include <math.h>

#define FS 500
#define PEAK 11
#define START {.rhy = 'N', .state = 'N'}
#define J(type, name, ...) JNIEXPORT type JNICALL \
    Java_com_brimedex_smct_EcgAlgo_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define GET(type, name, value) J(type, name) { return value; }

static struct State {
    long n, onset, last, breath;
    double base, slow, peak, amp;
    int above, rr[8], nrr, beats, ins, max, min, tach, brad, pvc, apb, missed, resp, avgResp, armed;
    int hist[300];
    char peakFlag, beatFlag, rhy, state, respFlag;
} s = START;

static int avgRR(void)
{
    int k = s.nrr < 8 ? s.nrr : 8, sum = 0;
    for (int i = 0; i < k; i++)
        sum += s.rr[i];
    return k ? (sum + k / 2) / k : 0;
}

static int perMinute(long period, int unit)
{
    return period ? (60 * unit + period / 2) / period : 0;
}

static void beat(int widthMs)
{
    s.peakFlag = PEAK;
    if (s.beats++) {
        int rr = (s.onset - s.last) * 1000 / FS, avg = avgRR();
        if (avg && rr > 1.8 * avg) {
            s.rhy = 'S';
            s.missed += (rr + avg / 2) / avg - 1;
        } else {
            if (avg && rr < 0.8 * avg) {
                s.rhy = widthMs > 50 ? 'V' : 'A';
                s.pvc += s.rhy == 'V';
                s.apb += s.rhy == 'A';
            } else {
                s.rhy = 'N';
                s.ins = perMinute(rr, 1000);
                s.max = s.ins > s.max ? s.ins : s.max;
                s.min = !s.min || s.ins < s.min ? s.ins : s.min;
                s.hist[s.ins < 300 ? s.ins : 299]++;
            }
            s.rr[s.nrr++ % 8] = rr;
            int hr = perMinute(avgRR(), 1000);
            char state = hr > 100 ? 'T' : hr < 60 ? 'B' : 'N';
            if (state != s.state) {
                s.beatFlag = s.state = state;
                s.tach += state == 'T';
                s.brad += state == 'B';
            }
        }
    }
    s.last = s.onset;
}

J(void, NativeAddECGParam, jint x)
{
    if (!s.n++)
        s.base = s.slow = x;
    s.peakFlag = s.beatFlag = s.respFlag = 0;
    double h = x - s.base;
    s.peak = fmax(s.peak * 0.9995, h);
    if (s.n > FS && h > s.peak / 2 && (s.above || s.n - s.last >= FS / 5)) {
        if (!s.above++)
            s.onset = s.n;
    } else if (s.above) {
        beat(s.above * 1000 / FS);
        s.above = 0;
    }
    if (!s.above)
        s.base += (x - s.base) / (FS / 2);
    s.slow += (s.base - s.slow) / (FS * 4);

    double d = s.base - s.slow;
    s.amp = fmax(s.amp * 0.9998, fabs(d));
    if (d < -s.amp / 4) {
        s.armed = 1;
    } else if (s.armed && d > s.amp / 4) {
        s.armed = 0;
        if (s.breath) {
            s.resp = perMinute(s.n - s.breath, FS);
            s.avgResp = s.avgResp ? (3 * s.avgResp + s.resp + 2) / 4 : s.resp;
            s.respFlag = 'n';
        }
        s.breath = s.n;
    }
}

J(jint, initNativeECGParam, jint rate, jint channels, jint offset, jstring name)
{
    return 0;
}

J(void, NativeAlgoReset)
{
    s = (struct State) START;
}

J(jint, NativeGetHealthScore, jint maxHR, jint minHR)
{
    int in = 0;
    for (int i = minHR < 0 ? 0 : minHR; i <= maxHR && i < 300; i++)
        in += s.hist[i];
    return s.beats ? in * 100 / s.beats : 0;
}

GET(jint, NativeBeatNum, s.beats)
GET(jchar, NativeGetBeatFlag, s.beatFlag)
GET(jint, NativeGetAvrHeartRate, perMinute(avgRR(), 1000))
GET(jint, NativeGetTach, s.tach)
GET(jint, NativeGetBrad, s.brad)
GET(jint, NativeGetPVC, s.pvc)
GET(jint, NativeGetAPB, s.apb)
GET(jint, NativeGetAvrRR, avgRR())
GET(jint, NativeInsHeartRate, s.ins)
GET(jchar, NativeGetRespFlag, s.respFlag)
GET(jchar, NativeGetRespWarnFlag, s.resp < 12 ? 'L' : s.resp > 20 ? 'H' : 'N')
GET(jint, NativeGetInsResp, s.resp)
GET(jint, NativeGetAvrRespRate, s.avgResp)
GET(jchar, NativeGetEcgPeakFlag, s.peakFlag)
GET(jchar, NativeGetRhyFlag, s.rhy)
GET(jint, NativeGetMissedBeats, s.missed)
GET(jint, NativeGetMaxHeartRate, s.max)
GET(jint, NativeGetMinHeartRate, s.min)
