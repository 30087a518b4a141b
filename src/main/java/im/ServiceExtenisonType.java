/*
 * Maps six service extension operations to fixed integer codes for Thrift, with findByValue doing
 * the reverse lookup.
 */
package im;

import org.apache.thrift.TEnum;

public enum ServiceExtenisonType implements TEnum {
  SendNavigation(503), 

  SendConversationInfo(512), 

  SendTemplateMessage(550), 

  SubscribeConversation(1100), 

  SubscribeBatch(1101), 

  StopSubscribe(1102);

  private final int value;

  private ServiceExtenisonType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Returns null for any code that is not listed, for example 504.
   */
  public static ServiceExtenisonType findByValue(int value) {
    switch (value) {
    case 503:
      return SendNavigation;
    case 512:
      return SendConversationInfo;
    case 550:
      return SendTemplateMessage;
    case 1100:
      return SubscribeConversation;
    case 1101:
      return SubscribeBatch;
    case 1102:
      return StopSubscribe;
    }
    return null;
  }
}
