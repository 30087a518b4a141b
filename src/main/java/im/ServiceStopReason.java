/*
 * Lists eleven reasons a service session stops, each with a fixed integer code from 1 to 11;
 * getValue gives the code and findByValue maps a code back to its constant.
 */
package im;

import org.apache.thrift.TEnum;

public enum ServiceStopReason implements TEnum {
  CustomerClose(1), 

  AgentClose(2), 

  CustomerDisconnect(3), 

  AgentDisconnect(4), 

  AgentRefuse(5), 

  MonitorForce(6), 

  CustomerTimeout(7), 

  InitFinish(8), 

  QueueingFinish(9), 

  InitDisconnect(10), 

  QueueingDisconnect(11);

  private final int value;

  private ServiceStopReason(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null instead of throwing for 0, for negative codes or for codes above 11.
   */
  public static ServiceStopReason findByValue(int value) {
    switch (value) {
    case 1:
      return CustomerClose;
    case 2:
      return AgentClose;
    case 3:
      return CustomerDisconnect;
    case 4:
      return AgentDisconnect;
    case 5:
      return AgentRefuse;
    case 6:
      return MonitorForce;
    case 7:
      return CustomerTimeout;
    case 8:
      return InitFinish;
    case 9:
      return QueueingFinish;
    case 10:
      return InitDisconnect;
    case 11:
      return QueueingDisconnect;
    }
    return null;
  }
}
