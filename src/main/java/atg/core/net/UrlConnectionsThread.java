/*
 * Runs one worker that asks its owner for URLs until it gets null, fetching each one, reading the
 * whole response and counting successes, errors and elapsed milliseconds. The constructor starts
 * the thread at once, and join() blocks until run() has returned.
 */
package atg.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A thread that keeps requesting the URLs handed out by its PageHammer
 * owner, recording successes, errors and total request time.
 */

class UrlConnectionsThread implements PageHammerConsts, Runnable {
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/PageHammer.java#2 $$Change: 651448 $";
  protected PageHammer mOwner;
  protected int mThreadIndex;

  protected int mNumSuccess;
  protected int mNumErrors;
  protected long mTotalTime;
  protected byte mBuf[] = new byte[1024];
  protected int mOutputLevel;
  protected PrintStream mLogFile;

  protected Thread mThread;

  public UrlConnectionsThread(PageHammer pOwner, int pThreadIndex, int pOutputLevel, PrintStream pLogFile) {
    mOwner = pOwner;
    mThreadIndex = pThreadIndex;
    mOutputLevel = pOutputLevel;
    mLogFile = pLogFile;

    // All fields are set before start(), so run() sees them from its first loop.
    mThread = new Thread(this);
    mThread.start();
  }

  public void join() {
    boolean done = false;
    while (!done) {
      try {
        // An interrupt is swallowed and the wait retried, so join() only returns once the worker
        // has ended.
        mThread.join();
        done = true;
      }
      catch (InterruptedException exc) { }
    }
  }

  public void run() {
    String nextUrl;

    while ((nextUrl = mOwner.getNextURL()) != null) {
      long startTime = System.currentTimeMillis();

      InputStream in = null;

      try {
        URL url = new URL(nextUrl);
        URLConnection connection = url.openConnection();
        in = connection.getInputStream();

        int len;
        // The body is read to the end so the timing covers the whole download; the bytes are
        // dropped unless the level is 3.
        while ((len = in.read(mBuf)) > 0) {
          // output level 3 dumps the page contents
          if (mOutputLevel == 3)
            mLogFile.write(mBuf, 0, len);
        }

        long timeDiff = System.currentTimeMillis() - startTime;

        if (mOutputLevel >= 2) {
          mLogFile.println("[" + mThreadIndex + "]" + nextUrl + "   " + timeDiff + " msec");
          mLogFile.flush();
        }

        mTotalTime += timeDiff;
        mNumSuccess++;
      }
      catch (MalformedURLException exc) {
        System.err.println("MalformedURLException: " + exc);
        // A bad URL stops this thread for good; no later URLs are fetched and no counter changes.
        return;
      }
      catch (IOException exc) {
        if (mOutputLevel >= 2) {
          mLogFile.println("[" + mThreadIndex + "]" + nextUrl + "   ERROR");
          mLogFile.flush();
        }
        // An I/O failure counts one error and moves on to the next URL.
        mNumErrors++;
      }
      finally {
        if (in != null) {
          try {
            in.close();
          }
          catch (IOException exc) { }
        }
      }
    }
  }
}
