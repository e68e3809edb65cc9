package atg.service.util;

import java.util.Date;

/**
 * A unit of time (second, day, month...) by which ChunkedTimeInterval
 * divides the time line.
 */
interface TimeInterval
{
  /** The unit's name */
  public String getName();

  /** The names the unit is known by (singular and plural) */
  public String[] getNameVariants();

  /**
   * The start and end of the chunk of pChunkSize units that holds the time.
   */
  public Date[] calculate(long pTime, int pChunkSize);
}
