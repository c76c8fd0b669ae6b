/*
 * Reads whitespace-separated integers from the file named by the first argument and hands them to
 * EcgAlgo one sample at a time. It then prints one summary line of counts, rates and flags. Alarms
 * raised while feeding are printed as characters as they arrive, and numeric data callbacks are
 * ignored.
 */
import com.brimedex.smct.EcgAlgo;
import com.brimedex.smct.ISmctAlgoCallback;
import java.io.File;
import java.util.Scanner;

/** Prints what EcgAlgo finds in a file of raw 500 Hz ECG samples. */
public class Example {
    public static void main(String[] args) throws Exception {
        EcgAlgo algo = new EcgAlgo();
        // Registered before any sample is added, so alarms raised while feeding reach it.
        algo.setISmctAlgoCallback(new ISmctAlgoCallback() {
            public void algoData(int dataType, int dataValue) { }
            public void algoData(int dataType, double dataValue) { }
            public void algoAlarm(int alarmType) {
                System.out.println("alarm " + (char) alarmType);
            }
        });
        Scanner in = new Scanner(new File(args[0]));
        // Stops at the first token that is not an int, leaving the rest of the file unread.
        while (in.hasNextInt())
            algo.addECGData(in.nextInt());
        System.out.println("beats " + algo.getBeatNumber() + ", bpm " + algo.getAvrHeartRate() + " (now "
                + algo.getInsHeartRate() + ", " + algo.getMinHeartRate() + "-" + algo.getMaxHeartRate() + "), RR "
                + algo.getAvrRR() + " ms, T " + algo.getTach() + ", B " + algo.getBrad() + ", PVC " + algo.getPVC()
                + ", APB " + algo.getAPB() + ", missed " + algo.getMissedBeats() + ", rhythm " + algo.getRhyFlag()
                + ", breaths/min " + algo.getAvrRespRate() + " (now " + algo.getInsResp() + ", "
                + algo.getRespWarnFlag() + "), health " + algo.getHealthScore(100, 60));
    }
}
