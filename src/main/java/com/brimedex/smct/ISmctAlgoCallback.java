package com.brimedex.smct;

public interface ISmctAlgoCallback {

    /**
     * @param dataType kind of value reported by the algorithm
     */
    void algoData(int dataType, int dataValue);

    /**
     * This overload differs from the one above only in taking a double value.
     */
    void algoData(int dataType, double dataValue);
    /**
     * @param alarmType event flag raised by the algorithm
     */
    void algoAlarm(int alarmType);

}
