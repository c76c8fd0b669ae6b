/*
 * Wraps a native ECG analysis library. Samples are pushed one at a time through addECGData, and
 * the algorithm's state is read back through getters that each call a matching native method.
 * After every sample, when a callback is registered, the peak, beat and breathing flags are polled
 * and any hits are forwarded to it. The two-argument constructor initializes the native side at
 * rate 500 with 2 channels and refuses to return an object if that fails.
 */
package com.brimedex.smct;

public class EcgAlgo {

    /**
     * Stays null until setISmctAlgoCallback is called; while it is null, addECGData only feeds the
     * sample and queries no flags.
     */
    private ISmctAlgoCallback mISmctAlgoCallback;

    static {
        // Runs once, when the class is first initialized, so every Native* method below can bind
        // to this library; if the library cannot be loaded, the JVM throws UnsatisfiedLinkError.
        System.loadLibrary("smct_ecg");
    }

    public native int  NativeBeatNum();

    public int getBeatNumber() {
        return NativeBeatNum();
    }

    public native char NativeGetBeatFlag();

    public char getBeatFlag() {
        return NativeGetBeatFlag();
    }

    public native int  NativeGetAvrHeartRate();

    public int getAvrHeartRate() {
        return NativeGetAvrHeartRate();
    }

    public native void NativeAddECGParam(int val);

    public void addECGData(int val) {
        // The sample goes to the native side first, so the flags polled below reflect the state
        // after this sample.
        NativeAddECGParam(val);
        if (mISmctAlgoCallback != null) {
            // Flags are checked in a fixed order: peak, then heart-rate alarm, then breathing. One
            // sample can therefore produce up to three callback calls in that sequence.
            if (getEcgPeakFlag() == PEAK)
                mISmctAlgoCallback.algoData(PEAK, getInsHeartRate());
            // The char flag widens to int so it can be compared with the int constants; for
            // example, 'T' becomes 84 and matches TACH_ONSET.
            int flag = getBeatFlag();
            if (flag == TACH_ONSET || flag == BRAD_ONSET || flag == NORMAL_RHYTHM_ONSET)
                mISmctAlgoCallback.algoAlarm(flag);
            if (getRespFlag() == RESP_REFRESH)
                mISmctAlgoCallback.algoData(RESP_REFRESH, getInsResp());
        }
    }

    /**
     * Delegates to addECGData, so callbacks fire exactly as they do there.
     */
    public void addECGParam(int i) {
        addECGData(i);
    }

    public native int initNativeECGParam(int rate, int channels, int offset, String package_name);

    public native void NativeAlgoReset();

    public void algoReset() {
        NativeAlgoReset();
    }

    public native int NativeGetTach();

    public int getTach() {
        return NativeGetTach();
    }

    public native int NativeGetBrad();

    public int getBrad() {
        return NativeGetBrad();
    }

    public native int NativeGetPVC();

    public int getPVC() {
        return NativeGetPVC();
    }

    public native int NativeGetAPB();

    public int getAPB() {
        return NativeGetAPB();
    }

    public native int NativeGetAvrRR();

    public int getAvrRR() {
        return NativeGetAvrRR();
    }

    public native int NativeInsHeartRate();

    public int getInsHeartRate() {
        return NativeInsHeartRate();
    }

    public native char NativeGetRespFlag();

    public char getRespFlag() {
        return NativeGetRespFlag();
    }

    public native char NativeGetRespWarnFlag();

    public char getRespWarnFlag() {
        return NativeGetRespWarnFlag();
    }

    public native int NativeGetInsResp();

    public int getInsResp() {
        return NativeGetInsResp();
    }

    public native int NativeGetAvrRespRate();

    public int getAvrRespRate() {
        return NativeGetAvrRespRate();
    }

    public native char NativeGetEcgPeakFlag();

    public char getEcgPeakFlag() {
        return NativeGetEcgPeakFlag();
    }

    public native char NativeGetRhyFlag();

    public char getRhyFlag() {
        return NativeGetRhyFlag();
    }

    public native int NativeGetMissedBeats();

    public int getMissedBeats() {
        return NativeGetMissedBeats();
    }

    public native int NativeGetHealthScore(int inputMaxHR, int inputMinHR);

    public int getHealthScore(int inputMaxHR, int inputMinHR) {
        return NativeGetHealthScore(inputMaxHR, inputMinHR);
    }

    public native int NativeGetMaxHeartRate();

    public int getMaxHeartRate() {
        return NativeGetMaxHeartRate();
    }

    public native int NativeGetMinHeartRate();

    public int getMinHeartRate() {
        return NativeGetMinHeartRate();
    }

    /**
     * Returns the native result unchanged; the two-argument constructor treats 0 as failure.
     */
    public int initAlgo(int rate, int channels, int offset, String package_name) {

        return  initNativeECGParam(rate, channels, offset, package_name);

    }

    /**
     * addECGData reports peaks, heart-rate alarms and new breathing rates to this callback.
     */
    public void setISmctAlgoCallback(ISmctAlgoCallback mISmctAlgoCallback) {
        this.mISmctAlgoCallback = mISmctAlgoCallback;
    }

    public EcgAlgo()
    {
    }

    /**
     * Passes authorizedCode as the package_name argument and xx as the offset. A result of 0
     * throws, so no half-initialized instance escapes; the no-argument constructor skips
     * initialization entirely.
     */
    public EcgAlgo(String authorizedCode, int xx)
    {
        int ret = initAlgo(500, 2, xx, authorizedCode);
        if (ret == 0)
            throw new IllegalArgumentException("The package name is not reasonable.");
    }

    /**
     * Declared as int so they compare directly with the widened flag in addECGData and can be
     * passed as the alarm or data type.
     */
    private final int TACH_ONSET                    = 'T';     /* 快速心率事件追溯标志*/
    private final int BRAD_ONSET                    = 'B';     /* 心动过缓事件追溯标志 */
    private final int NORMAL_RHYTHM_ONSET           = 'N';     /* 恢复正常心律事件追溯标志*/
    private final int RESP_REFRESH                  = 'n';     /* 呼吸模块事件追溯标志*/

    private final char RESP_LOW                     = 'L';     /*呼吸率的状态，低呼*/
    private final char RESP_NORMAL                  = 'N';     /*呼吸率的状态，正常*/
    private final char RESP_HIGH                    = 'H';     /*呼吸率的状态，高呼*/

    private final char VENTRICULAR_PREMATURE_BEAT   = 'V';     /*室性早搏*/
    private final char ATRIAL_PREMATURE_BEAT        = 'A';     /*房性早搏*/
    private final char LONG_STOP                    = 'S';     /*长停播*/

    /**
     * Compared against the char from getEcgPeakFlag, so it matches character code 11, not the
     * digit '1'. It is also sent as the dataType with the instantaneous heart rate.
     */
    private final int PEAK                          = 11;

}
