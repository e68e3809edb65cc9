package atg.dms.patchbay;

import java.util.Timer;
import java.util.TimerTask;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Holds the messages whose ATG_JMS_DELIVERY_DATE lies in the future and
 * sends each through its output port when that date comes.
 */
class MessageLimbo
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageLimbo.java#1 $";

  PatchBayManager mManager;
  Timer mTimer;

  MessageLimbo(PatchBayManager pManager) {
    mManager = pManager;
  }

  /**
   * Keeps the message until its delivery date, then sends it on the
   * given output port of the given message source.
   */
  public synchronized void limboMessage(final String pSourceNucleusName, final String pPortName,
                                        final Message pMessage)
    throws JMSException
  {
    if (mTimer == null) mTimer = new Timer("PatchBayLimbo", true);
    long delay = pMessage.getLongProperty("ATG_JMS_DELIVERY_DATE") - System.currentTimeMillis();
    mTimer.schedule(new TimerTask() {
        public void run() {
          try {
            mManager.getElementManager(pSourceNucleusName).getOutputPort(pPortName).sendMessage(pMessage);
          }
          catch (Exception exc) {
            if (mManager.isLoggingError()) mManager.logError(exc);
          }
        }
      }, Math.max(0, delay));
  }

  public synchronized void stop() {
    if (mTimer != null) mTimer.cancel();
    mTimer = null;
  }
}
