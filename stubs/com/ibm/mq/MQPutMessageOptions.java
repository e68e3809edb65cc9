/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

/**
 * Options of MQQueue.put.
 */
public class MQPutMessageOptions {
  /** MQPMO options */
  public int options;
}
