/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

/**
 * A connection to a queue manager. Queue managers live in this JVM: every
 * connection to the same name sees the same queues, which are made on first
 * access.
 */
public class MQQueueManager {
  /** The queues of each queue manager, by manager name and queue name */
  static final Map<String, Map<String, LinkedList<Object[]>>> sManagers =
    new HashMap<String, Map<String, LinkedList<Object[]>>>();

  final String mName;
  final Hashtable mProperties;
  boolean mConnected = true;

  /**
   * Connects to the named queue manager. The properties (transport,
   * hostname, port, channel) are kept but nothing is contacted.
   */
  public MQQueueManager(String pName, Hashtable pProperties) throws MQException {
    if (pName == null)
      throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_Q_MGR_NAME_ERROR, null);
    mName = pName.trim();
    mProperties = pProperties;
  }

  /**
   * Opens a queue (made if it does not exist yet).
   */
  public MQQueue accessQueue(String pQueueName, int pOpenOptions) throws MQException {
    checkConnected();
    synchronized (sManagers) {
      Map<String, LinkedList<Object[]>> queues = sManagers.get(mName);
      if (queues == null) {
        queues = new HashMap<String, LinkedList<Object[]>>();
        sManagers.put(mName, queues);
      }
      LinkedList<Object[]> messages = queues.get(pQueueName);
      if (messages == null) {
        messages = new LinkedList<Object[]>();
        queues.put(pQueueName, messages);
      }
      return new MQQueue(this, pQueueName, messages, pOpenOptions);
    }
  }

  /** True until disconnect */
  public boolean isConnected() {
    return mConnected;
  }

  /** Returns the queue manager's description */
  public String getDescription() throws MQException {
    checkConnected();
    return "In-memory queue manager " + mName;
  }

  /** Closes the connection */
  public void disconnect() throws MQException {
    mConnected = false;
  }

  void checkConnected() throws MQException {
    if (!mConnected)
      throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
  }
}
