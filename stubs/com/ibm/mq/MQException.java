/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

/**
 * An MQ call failed: completion and reason codes as in MQ.
 */
public class MQException extends Exception {
  /** Completion code: the call failed */
  public static final int MQCC_FAILED = 2;
  /** Reason: no message on the queue */
  public static final int MQRC_NO_MSG_AVAILABLE = 2033;
  /** Reason: the connection is closed */
  public static final int MQRC_CONNECTION_BROKEN = 2009;
  /** Reason: the queue manager name is not valid */
  public static final int MQRC_Q_MGR_NAME_ERROR = 2058;

  public int completionCode;
  public int reasonCode;

  public MQException(int pCompletionCode, int pReasonCode, Object pSource) {
    super("MQJE001: Completion Code " + pCompletionCode + ", Reason " + pReasonCode);
    completionCode = pCompletionCode;
    reasonCode = pReasonCode;
  }
}
