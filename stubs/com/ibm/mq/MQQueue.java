/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

import java.util.LinkedList;

/**
 * An opened queue of a queue manager.
 */
public class MQQueue {
  /** The queue name */
  public String name;

  final MQQueueManager mManager;
  final LinkedList<Object[]> mMessages;
  final int mOpenOptions;

  MQQueue(MQQueueManager pManager, String pName, LinkedList<Object[]> pMessages, int pOpenOptions) {
    mManager = pManager;
    name = pName;
    mMessages = pMessages;
    mOpenOptions = pOpenOptions;
  }

  /**
   * Puts a copy of the message on the queue.
   */
  public void put(MQMessage pMessage, MQPutMessageOptions pOptions) throws MQException {
    mManager.checkConnected();
    long expires = pMessage.expiry < 0 ? Long.MAX_VALUE
      : System.currentTimeMillis() + pMessage.expiry * 100L;
    synchronized (mMessages) {
      mMessages.addLast(new Object[] { pMessage.body().clone(), Long.valueOf(expires) });
      mMessages.notifyAll();
    }
  }

  /**
   * Takes the oldest unexpired message off the queue into pMessage.
   * Without the MQGMO_WAIT option an empty queue throws at once with
   * reason 2033; with it, get waits up to waitInterval milliseconds.
   */
  public void get(MQMessage pMessage, MQGetMessageOptions pOptions) throws MQException {
    mManager.checkConnected();
    boolean wait = (pOptions.options & 1) != 0;
    long until = System.currentTimeMillis() + Math.max(0, pOptions.waitInterval);
    synchronized (mMessages) {
      for (;;) {
        long now = System.currentTimeMillis();
        while (!mMessages.isEmpty()) {
          Object[] entry = mMessages.removeFirst();
          if (((Long) entry[1]).longValue() > now) {
            pMessage.setBody((byte[]) entry[0]);
            return;
          }
        }
        if (!wait || now >= until)
          throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_NO_MSG_AVAILABLE, this);
        try {
          mMessages.wait(until - now);
        }
        catch (InterruptedException e) {
          throw new MQException(MQException.MQCC_FAILED, MQException.MQRC_NO_MSG_AVAILABLE, this);
        }
      }
    }
  }

  /** Closes the queue */
  public void close() throws MQException {
  }
}
