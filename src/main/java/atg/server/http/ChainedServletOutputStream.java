/*
 * Routes text calls to a PrintWriter and byte writes straight to the underlying
 * ServletOutputStream, keeping both in one order by flushing the writer before every byte write.
 * flush and close act only on the writer. When a DrpServletOutputStream is supplied, its flushing
 * is disabled for the duration of each writer flush and enabled again afterwards.
 */
package atg.server.http;

import atg.server.drp.DrpServletOutputStream;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

/**
 * ServletOutputStream that sends text through a PrintWriter and bytes
 * to an underlying stream, flushing the writer before each byte write.
 */
public class ChainedServletOutputStream extends ServletOutputStream
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/ChainedServletOutputStream.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  ServletOutputStream mOut;
  PrintWriter mPrintWriter;
  /**
   * Optional; null when the two-argument constructor is used, in which case flushWriter skips the
   * enable toggling.
   */
  DrpServletOutputStream mDrpServletOutputStream;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public ChainedServletOutputStream (ServletOutputStream pSO, PrintWriter pO)
  {
    mOut = pSO;
    mPrintWriter = pO;
  }

  public ChainedServletOutputStream (ServletOutputStream pSO, PrintWriter pO, DrpServletOutputStream pDrpServletOutputStream)
  {
    mOut = pSO;
    mPrintWriter = pO;
    mDrpServletOutputStream = pDrpServletOutputStream;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  public void write (byte[] pBuf) throws IOException
  {
    // Pending writer text goes out first so that it precedes these bytes in the response.
    flushWriter ();
    mOut.write (pBuf, 0, pBuf.length);
  }

  public void write (int pVal) throws IOException
  {
    flushWriter ();
    mOut.write (pVal);
  }

  public void write (byte[] pBuf, int pOffset, int pLength) throws IOException
  {
    flushWriter ();
    mOut.write (pBuf, pOffset, pLength);
  }

  public void flush () throws IOException
  {
    // Flushes only the writer; mOut itself is not flushed here.
    mPrintWriter.flush ();
  }

  public void close () throws IOException
  {
    mPrintWriter.close ();
  }

  public void print (String pVal) throws IOException
  {
    mPrintWriter.print (pVal);
  }

  public void println (String pVal) throws IOException
  {
    mPrintWriter.println (pVal);
  }

  public void println () throws IOException
  {
    mPrintWriter.println ();
  }

  //-------------------------------------

  void flushWriter () throws IOException
  {
    // With no writer there is nothing to drain, so byte writes go straight to mOut.
    if (mPrintWriter == null)
       return;

    try {
      if (mDrpServletOutputStream != null)
        mDrpServletOutputStream.setFlushEnabled (false);

      mPrintWriter.flush ();
    } finally {
      // Runs in finally so flushing is enabled again even when the writer flush throws.
      if (mDrpServletOutputStream != null)
        mDrpServletOutputStream.setFlushEnabled (true);
    }
  }
}
