/*
 * Plain holder for one pair of receive and transmit audio levels, filled by SoftPhone's level
 * queries.
 */
package cn.rennevex.vp;

/**
 * 呼叫音量
 */
public class CallLevel {
    // 接收音量
    private int rxLevel;
    public int getRxLevel() { return rxLevel; }
    public void setRxLevel(int value) { rxLevel = value; }

    // 发送音量
    private int txLevel;
    public int getTxLevel() { return txLevel; }
    public void setTxLevel(int value) { txLevel = value; }
}
