/*
 * Records named timestamps into a fixed-size buffer and prints them as HTML tables of elapsed
 * times, first across all entries and then once per thread. The constructor allocates every slot
 * and turns collection on. stamp fills the slots in order until the buffer is full, then switches
 * collection off. printReport reads only the filled slots, and createTimestamper replaces the
 * shared static instance.
 */
package atg.core.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Timestamper {

  //----------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/Timestamper.java#2 $$Change: 651448 $";

  //--------------------------------------------------
  // VARIABLES
  //--------------------------------------------------
  public static Timestamper sTimestamper = null;
  /**
   * Slots are allocated once up front, and each stamp overwrites the fields of the next unused
   * slot.
   */
  protected TimestamperData[] mData;
  protected int mDataIndex;
  protected boolean mCollectingData;

  //--------------------------------------------------
  // METHODS
  //--------------------------------------------------
  public Timestamper(int pSize)
  {
    mData = new TimestamperData[pSize];
    for (int i = 0; i < pSize; i++)
      mData[i] = new TimestamperData();
    mDataIndex = 0;
    collectData(true);
  }

  public void stamp(String pName)
  {
    if (mCollectingData)
    {
      // Once the buffer is full, the first extra stamp only turns collection off and is dropped.
      // mDataIndex is never reset, so calling collectData(true) again records nothing more.
      if (mDataIndex < mData.length)
        mData[mDataIndex++].set(pName);
      else
        collectData(false);
    }
  }

  public void collectData(boolean pCollectingData)
  {
    mCollectingData = pCollectingData;
  }

  public void printReport(OutputStream pOut)
  {
    PrintStream out = new PrintStream(pOut);
    out.println("<h3>Data for entire sequence:</h3>");
    // Passing 0 as the hash code matches every entry, which gives the combined sequence.
    printThreadReport(out, 0);
    int[] hashcodes = findThreadHashCodes();
    for (int i = 0; i < hashcodes.length; i++)
    {
      out.println("<h4>Data for thread: " + hashcodes[i] + "</h4>");
      printThreadReport(out, hashcodes[i]);
    }
  }

  protected void printThreadReport(PrintStream pOut, int pThreadHashCode)
  {
    TimestamperData data = null;
    pOut.println("<table>");
    for (int i = 0; i < mDataIndex; i++)
    {
      TimestamperData nextData = mData[i];
      if ((pThreadHashCode == 0) || (pThreadHashCode == nextData.mThreadHashCode))
      {
        // Each row pairs an entry with the gap to the next matching entry, so the last match gets
        // no row. For example, stamps at 100, 130 and 180 give rows showing 30 and 50.
        if (data != null)
          pOut.println("<tr><td>" + data.mThreadHashCode + "</td>" +
              "<td>" + data.mName + "</td>" +
              "<td>" + data.mTimeStamp + "</td>" +
              "<td>" + (nextData.mTimeStamp - data.mTimeStamp) + "</td>" +
              "</tr>");
        data = nextData;
      }
    }
    pOut.println("</table>");
  } // end printThreadReport()

  public int[] findThreadHashCodes()
  {
    // The Hashtable only removes duplicate codes, so the result follows the table's enumeration
    // order, not stamp order.
    Hashtable codes = new Hashtable();
    for (int i = 0; i < mDataIndex; i++)
    {
      Integer code = new Integer(mData[i].mThreadHashCode);
      codes.put(code, code);
    }
    int[] result = new int[codes.size()];
    int i = 0;
    for (Enumeration e = codes.elements(); e.hasMoreElements(); )
      result[i++] = ((Integer) e.nextElement()).intValue();
    return result;
  }

  public static void createTimestamper(int pSize)
  {
    sTimestamper = new Timestamper(pSize);
  }
}
