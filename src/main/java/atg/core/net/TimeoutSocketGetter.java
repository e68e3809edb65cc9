package atg.core.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/***************************************************************************
 * Returns a requested socket within a specified timeout period.  The
 * socket is opened on a separate thread; if it is not opened in time,
 * that thread is abandoned (any socket it opens later is closed) and a
 * <code>SocketGetterTimeoutException</code>
 * is thrown.
 **************************************************************************/

public class TimeoutSocketGetter {
  /***********************************************************************
   * Class version string
   **********************************************************************/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/TimeoutSocketGetter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  // 0: hostname/port, 1: address/port,
  // 2: hostname/port/local address/local port,
  // 3: address/port/local address/local port
  int mType;
  /**
   * Only the fields that belong to mType are set; the rest stay null or 0. mType decides which
   * ones the connect and the timeout message read.
   */
  String mHostname;
  InetAddress mAddress;
  int mPort;
  InetAddress mLocalAddress;
  int mLocalPort;

  /**
   * In milliseconds. The static getSocket methods never build an instance with 0, because 0 means
   * a plain blocking connect on the caller's thread.
   */
  long mTimeout;
  /**
   * Null means sockets are opened with the plain Socket constructors.
   */
  SocketFactory mSocketFactory;

  //-------------------------------------
  // Nested classes
  //-------------------------------------

  /***********************************************************************
   * This class is used to allow another thread in the same
   * JVM to try to open the socket and to wait until the other
   * thread finishes.
   *
   **********************************************************************/
  class SocketWaiter {
    /*************************************************************************
     * Class version string
     ************************************************************************/

    public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/TimeoutSocketGetter.java#2 $$Change: 651448 $";

    // Member variables
    IOException mThrowable;
    /**
     * Each run reports once, setting either mSocket or mThrowable. Both stay null while the
     * attempt is still running.
     */
    Socket mSocket;
    /**
     * Set when the waiter gives up; later reports are dropped and a late socket is closed.
     */
    boolean mAbandoned;

    /*************************************************************************
     * Waits for a period of time not to exceed <CODE>timeout</CODE> for
     * a socket to become available
     *
     * @param pTimeout the timeout specified in milliseconds
     *
     ************************************************************************/
    public synchronized void waitForSocket(long pTimeout) {
      long startTime;

      // Loops because wait can return early; each pass subtracts the time already spent. Example:
      // with a 5000 ms timeout and a wakeup after 1200 ms, it waits again for 3800 ms. The
      // pTimeout > 0 test also keeps wait(0), which would block with no limit, from ever being
      // called.
      while (pTimeout > 0 && mSocket == null && mThrowable == null) {
        startTime = System.currentTimeMillis();

        try {
          wait(pTimeout);
        }
        catch (InterruptedException exc) {}

        // An interrupt does not end the wait. The loop resumes with whatever time is left.
        pTimeout -= System.currentTimeMillis() - startTime;
      }

      if (mSocket == null && mThrowable == null)
        mAbandoned = true;
    }

    /*************************************************************************
     * Interrupts whoever is currently waiting on this object with the
     * specified response
     ************************************************************************/
    public synchronized void reportSuccess(Socket pSocket) {
      if (mAbandoned) {
        if (pSocket != null) {
          try { pSocket.close(); } catch (IOException exc) {}
        }
        return;
      }
      // Set while holding the monitor, so the waiter sees the value when it wakes inside
      // waitForSocket.
      mSocket = pSocket;

      // Wake any and all threads waiting for the socket
      notifyAll();
    }

    /*************************************************************************
     * Interrupts whoever is currently waiting on this object with the
     * specified error
     ************************************************************************/
    public synchronized void reportError(IOException pThrowable) {
      if (mAbandoned)
        return;
      mThrowable = pThrowable;

      // Wake any and all threads waiting for the socket
      notifyAll();
    }
  }

  //-------------------------------------

  static int mThreadIdCounter = 0;

  /**
   * Synchronized so concurrent callers get distinct numbers for thread names. The counter wraps to
   * negative after Integer.MAX_VALUE.
   */
  static synchronized int createThreadId() { return mThreadIdCounter++; }

  //-------------------------------------
  // Constructor
  //-------------------------------------

  TimeoutSocketGetter(String pHostname, int pPort, long pTimeout) {
    mType = 0;
    mHostname = pHostname;
    mPort = pPort;
    mTimeout = pTimeout;
  }

  TimeoutSocketGetter(String pHostname, int pPort, long pTimeout,
                      SocketFactory pSocketFactory) {
    mType = 0;
    mHostname = pHostname;
    mPort = pPort;
    mTimeout = pTimeout;

    mSocketFactory = pSocketFactory;
  }

  TimeoutSocketGetter(InetAddress pAddress, int pPort, long pTimeout) {
    mType = 1;
    mAddress = pAddress;
    mPort = pPort;
    mTimeout = pTimeout;
  }

  TimeoutSocketGetter(InetAddress pAddress, int pPort, long pTimeout,
                      SocketFactory pSocketFactory) {
    mType = 1;
    mAddress = pAddress;
    mPort = pPort;
    mTimeout = pTimeout;

    mSocketFactory = pSocketFactory;
  }

  TimeoutSocketGetter(String pHostname, int pPort, InetAddress pLocalAddress,
                      int pLocalPort, long pTimeout) {
    mType = 2;
    mHostname = pHostname;
    mPort = pPort;
    mLocalAddress = pLocalAddress;
    mLocalPort = pLocalPort;
    mTimeout = pTimeout;
  }

  TimeoutSocketGetter(String pHostname, int pPort, InetAddress pLocalAddress,
                      int pLocalPort, long pTimeout,
                      SocketFactory pSocketFactory) {
    mType = 2;
    mHostname = pHostname;
    mPort = pPort;
    mLocalAddress = pLocalAddress;
    mLocalPort = pLocalPort;
    mTimeout = pTimeout;

    mSocketFactory = pSocketFactory;
  }

  TimeoutSocketGetter(InetAddress pAddress, int pPort,
                      InetAddress pLocalAddress, int pLocalPort, long pTimeout)
 {
    mType = 3;
    mAddress = pAddress;
    mPort = pPort;
    mLocalAddress = pLocalAddress;
    mLocalPort = pLocalPort;
    mTimeout = pTimeout;
  }

  TimeoutSocketGetter(InetAddress pAddress, int pPort,
                      InetAddress pLocalAddress, int pLocalPort, long pTimeout,
                      SocketFactory pSocketFactory) {
    mType = 3;
    mAddress = pAddress;
    mPort = pPort;
    mLocalAddress = pLocalAddress;
    mLocalPort = pLocalPort;
    mTimeout = pTimeout;

    mSocketFactory = pSocketFactory;
  }

  //---------------------------------------------------------------------------

  Socket getSocket() throws IOException, SocketGetterTimeoutException {
    // One waiter per call. It is final so the local SocketGetter class can report into it from the
    // connecting thread.
    final SocketWaiter waiter = new SocketWaiter();

    /***********************************************************************
     * Opens the socket on a different thread and reports back the
     * results so that the main thread will know when the socket opens
     * (or throws an exception).
     **********************************************************************/
    class SocketGetter implements Runnable {
      /***********************************************************************
       * Class version string
       **********************************************************************/

      public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/TimeoutSocketGetter.java#2 $$Change: 651448 $";

      //---------------------------------------

      public SocketGetter() {
        // Do nothing
      }

      //------------------------------

      public void run() {
        // A normal run makes exactly one report. Unchecked exceptions other than ThreadDeath are
        // not caught, so they end the thread without a report, and the caller sees a timeout.
        try {
          Socket s = null;

          switch (mType) {
            case 0:
              if (mSocketFactory == null)
                s = new Socket(mHostname, mPort);
              else
                s = mSocketFactory.createSocket(mHostname, mPort);

              break;

            case 1:
              if (mSocketFactory == null)
                s = new Socket(mAddress, mPort);
              else
                s = mSocketFactory.createSocket(mAddress, mPort);
              break;

            case 2:
              if (mSocketFactory == null)
                s = new Socket(mHostname, mPort, mLocalAddress, mLocalPort);
              else
                s = mSocketFactory.createSocket(mHostname, mPort,
                                            mLocalAddress, mLocalPort);
              break;

            case 3:
              if (mSocketFactory == null)
                s = new Socket(mAddress, mPort, mLocalAddress, mLocalPort);
              else
                s = mSocketFactory.createSocket(mAddress, mPort,
                                            mLocalAddress, mLocalPort);
              break;
          }

          waiter.reportSuccess(s);
        }
        catch (ThreadDeath exc) {
          // If the current thread is being killed we should throw this
          // exception again
          throw exc;
        }
        catch (IOException exc) {
          // Failures such as an unknown host or a refused connection reach the caller through the
          // waiter instead of ending with this thread.
          waiter.reportError(exc);
        }
      }
      //------------------------------
    }

    //---------------------------------------

    Socket s;
    SocketGetter sg = new SocketGetter();

    Thread t = new Thread(sg, "TimeoutSocketGetter-" + createThreadId());
    // From here the caller blocks for at most mTimeout ms, while the connect itself runs on t.
    t.start();

    // Wait for the request to timeout or be fulfilled
    waiter.waitForSocket(mTimeout);

    // If the socket given returned an I/O exception, throw that back to
    // the user.  If the wait timed out, this variable will be null
    if (waiter.mThrowable != null)
      throw waiter.mThrowable;

    // If no exception was generated, the socket opening succeeded
    s = waiter.mSocket;

    // If no socket was returned (and no exception thrown), the socket
    // open operation must have timed out
    if (s == null) {
      // The socket opener cannot be stopped; the waiter closes any
      // socket it opens after this point
      t.interrupt();

      // Reached only when nothing was reported within mTimeout, after the waiter was abandoned.
      StringBuffer buf = new StringBuffer("Unable to open connection to ");

      // Types 0 and 2 name the host, and types 1 and 3 name the address. The local binding is not
      // part of the message.
      switch (mType) {
        case 0:
          buf.append(mHostname + ":" + mPort);
          break;

        case 1:
          buf.append(""+mAddress+":"+mPort);
          break;

        case 2:
          buf.append(mHostname + ":" + mPort);
          break;

        case 3:
          buf.append(""+mAddress+":"+mPort);
          break;
      }

      buf.append(".  Connection attempt timed out after specified " +
                 mTimeout + " msec");

      // This type tells a timeout apart from a connect failure, which is rethrown as the original
      // IOException.
      throw new SocketGetterTimeoutException(buf.toString());
    }

    return s;
  }

  //-------------------------------------

  public static Socket getSocket(String pHostname, int pPort,
                                 long pTimeout)
       throws IOException, SocketGetterTimeoutException
  {
    // A timeout of exactly 0 connects directly on the caller's thread, with no limit. Any other
    // value, even a negative one, goes through the worker thread. A negative timeout gets no wait
    // at all and is reported as a timeout unless the worker has already reported.
    if (pTimeout == 0)
      return new Socket(pHostname, pPort);
    else
      return new TimeoutSocketGetter(pHostname, pPort, pTimeout).getSocket();
  }

  //-------------------------------------

  public static Socket getSocket(String pHostname, int pPort,
                                 long pTimeout, SocketFactory pSocketFactory)
       throws IOException, SocketGetterTimeoutException
  {
    // With timeout 0, a null factory falls back to a plain Socket, just as the worker thread does.
    if (pTimeout == 0 ) {
      if (pSocketFactory == null ) {
        return new Socket(pHostname, pPort);
      }
      else {
        return pSocketFactory.createSocket(pHostname, pPort);
      }
    } else {
      return new TimeoutSocketGetter(pHostname, pPort, pTimeout, pSocketFactory).getSocket();
    }
  }

  //-------------------------------------

  public static Socket getSocket(InetAddress pAddress, int pPort, long pTimeout)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0)
      return new Socket(pAddress, pPort);
    else
      return new TimeoutSocketGetter(pAddress, pPort, pTimeout).getSocket();
  }

  //-------------------------------------

  public static Socket getSocket(InetAddress pAddress, int pPort, long pTimeout,
                                 SocketFactory pSocketFactory)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0 ) {
      if (pSocketFactory == null ) {
        return new Socket(pAddress, pPort);
      }
      else {
        return pSocketFactory.createSocket(pAddress, pPort);
      }
    } else {
      return new TimeoutSocketGetter(pAddress, pPort, pTimeout, pSocketFactory).getSocket();
    }
  }

  //-------------------------------------

  public static Socket getSocket(String pHostname, int pPort,
                                 InetAddress pLocalAddress, int pLocalPort,
                                 long pTimeout)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0)
      return new Socket(pHostname, pPort, pLocalAddress, pLocalPort);
    else {
      return new TimeoutSocketGetter(pHostname, pPort,
                                     pLocalAddress, pLocalPort, pTimeout).getSocket();
    }
  }

  //-------------------------------------

  public static Socket getSocket(String pHostname, int pPort,
                                 InetAddress pLocalAddress, int pLocalPort,
                                 long pTimeout,
                                 SocketFactory pSocketFactory)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0 ) {
      if (pSocketFactory == null ) {
        return new Socket(pHostname, pPort, pLocalAddress, pLocalPort);
      }
      else {
        return pSocketFactory.createSocket(pHostname, pPort,
                                           pLocalAddress, pLocalPort);
      }
    } else {
      return new TimeoutSocketGetter(pHostname, pPort,
                                     pLocalAddress, pLocalPort, pTimeout, pSocketFactory).getSocket();
    }
  }

  //-------------------------------------

  public static Socket getSocket(InetAddress pAddress, int pPort,
                                 InetAddress pLocalAddress, int pLocalPort,
                                 long pTimeout)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0)
      return new Socket(pAddress, pPort, pLocalAddress, pLocalPort);
    else {
      return new TimeoutSocketGetter(pAddress, pPort,
                                     pLocalAddress, pLocalPort, pTimeout).getSocket();
    }
  }

  //-------------------------------------

  public static Socket getSocket(InetAddress pAddress, int pPort,
                                 InetAddress pLocalAddress, int pLocalPort,
                                 long pTimeout, SocketFactory pSocketFactory)
       throws IOException, SocketGetterTimeoutException
  {
    if (pTimeout == 0 ) {
      if (pSocketFactory == null ) {
        return new Socket(pAddress, pPort, pLocalAddress, pLocalPort);
      }
      else {
        return pSocketFactory.createSocket(pAddress, pPort,
                                           pLocalAddress, pLocalPort);
      }

    } else {
      return new TimeoutSocketGetter(pAddress, pPort,
                                     pLocalAddress, pLocalPort, pTimeout, pSocketFactory).getSocket();
    }
  }

}
