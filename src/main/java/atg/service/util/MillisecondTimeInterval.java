/*
 * Fixed-length intervals (second through week) that split time into equal millisecond blocks
 * counted from the Unix epoch, independent of time zone. Equality and hashing go by name alone.
 */
package atg.service.util;

import java.util.Date;
import java.util.Map;

class MillisecondTimeInterval extends AbstractTimeInterval
{
  private final int mCalendarType;
  private final long mMilliseconds;

  public MillisecondTimeInterval(Map<String, TimeInterval> pIntervals, String pName, int pCalendarType, long pMillis)
  {
    super(pIntervals, pName);

    this.mCalendarType = pCalendarType;
    this.mMilliseconds = pMillis;
  }

  public Date[] calculate(long pTime, int pChunkSize)
  {
    long units = pTime / getMilliseconds();
    // Example: hours with chunk 6 at 100,000,000 ms gives units 27, rounded down to 24 hours, so
    // the window is 86,400,000 to 108,000,000 ms.
    long startCount = units / pChunkSize * pChunkSize * getMilliseconds();
    // pChunkSize is widened to long before multiplying, so large chunks do not overflow int.
    long endCount = startCount + pChunkSize * getMilliseconds();

    return new Date[] { new Date(startCount), new Date(endCount) };
  }

  /**
   * Stored for callers; calculate uses only the millisecond length.
   */
  public int getCalendarType() {
    return this.mCalendarType;
  }
  
  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }

  @Override
  public boolean equals(Object pObj)
  {
    return pObj instanceof MillisecondTimeInterval && getName().equals(((MillisecondTimeInterval) pObj).getName());
  }

  protected long getMilliseconds() {
    return this.mMilliseconds;
  }
}
