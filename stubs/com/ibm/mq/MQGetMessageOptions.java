/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

/**
 * Options of MQQueue.get.
 */
public class MQGetMessageOptions {
  /** MQGMO options; with no MQGMO_WAIT (1) bit, get does not wait */
  public int options;
  /** Wait interval in milliseconds when MQGMO_WAIT is set */
  public int waitInterval;
}
