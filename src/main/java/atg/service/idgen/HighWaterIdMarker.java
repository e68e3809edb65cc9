package atg.service.idgen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Use to explicitly set the lowest numbers of legal ids to be generated
 * in an id space.
 *
 * For each id space mentioned to this class, we'll track the highest id
 * we've been told about, then when time is right, we'll make an update to
 * the parent IdGenerator's seed to ensure that any new numbers are greater
 * those we've been told about.
 */
public
class HighWaterIdMarker extends IdMarker
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/HighWaterIdMarker.java#2 $$Change: 651448 $";

  /**
   * Pending marks are keyed by space name and hold the highest id seen so far.
   */
  AbstractSequentialIdGenerator mIdGenerator;
  Map mHighWaterMarks;

  /**
   * constructor
   */
  HighWaterIdMarker(AbstractSequentialIdGenerator pIdGenerator)
  {
    mIdGenerator = pIdGenerator;
    mHighWaterMarks = new HashMap(29);
  }

  //-------------------------------------
  /**
   * Tell an id generator to not use this id number again.
   * The id is stripped of the space's prefix and suffix, and the
   * remaining part is parsed as the numeric value.  Ids that do not
   * match the space's prefix and suffix, or whose remaining part is not
   * a number, are ignored.
   *
   * If the id generator is set to auto-create id spaces and the space
   * does not exist, the space is created: the prefix is everything before
   * the first digit, the numeric part is the first run of digits, and the
   * suffix is the rest.
   */
  public synchronized void markId(String pIdSpaceName, String pId)
  {
    // getIdSpace returns a copy, so only its prefix and suffix are read here.
    IdSpace space = mIdGenerator.getIdSpace(pIdSpaceName);
    if (space == null && mIdGenerator.isAutoCreate()) {
      // Split the id into prefix, numeric part and suffix:
      // state 1 = prefix, state 2 = digits, state 3 = suffix.
      int length = pId.length();
      // "AB123x45" splits into prefix "AB", digits "123" and suffix "x45". Only the first run of
      // digits counts.
      int state = 1;

      StringBuffer prefix = new StringBuffer(length);
      StringBuffer seed = new StringBuffer(length);
      StringBuffer suffix = new StringBuffer(length);
      for (int i = 0; i < length; ++i) {
        char c = pId.charAt(i);
        boolean digit = Character.isDigit(c);
        switch (state) {
          case 1 :
            if (digit) {
              seed.append(c);
              state = 2;
            }
            else prefix.append(c);
            break;
          case 2 :
            if (digit) seed.append(c);
            else {
              suffix.append(c);
              state = 3;
            }
            break;
          case 3 :
            suffix.append(c);
            break;
          default:
            break;
        }
      }
      long highWaterMark;
      try {
        // An id with no digits leaves an empty string, which fails to parse, so nothing is created
        // or marked. Digits beyond the long range fail the same way.
        highWaterMark = Long.parseLong(seed.toString());
      } catch (NumberFormatException nfe) {
        return;
      }

      // The seed is one past the number found, so 123 gives a space starting at 124.
      space = new IdSpace(pIdSpaceName, highWaterMark + 1);
      space.setPrefix(prefix.toString());
      space.setSuffix(suffix.toString());
      try {
        mIdGenerator.addIdSpace(space);
      } catch (IdGeneratorException ige) { return; }
      // If another space with this name was added meanwhile, addIdSpace returned false and this
      // fetches that one.
      space = mIdGenerator.getIdSpace(pIdSpaceName);
    }
    if (space == null) return;

    String prefix = space.getPrefix();
    // A null prefix or suffix matches anything.
    if (prefix == null) prefix = "";
    if (!pId.startsWith(prefix)) return;
    String suffix = space.getSuffix();
    if (suffix == null) suffix = "";
    if (!pId.endsWith(suffix)) return;

    int start = prefix.length();
    // Prefix "AB", suffix "x" and id "AB77x" leave "77".
    int end = pId.length() - suffix.length();
    if (end < start) return;
    String numericPart = pId.substring(start, end);
    long id;
    try {
      id = Long.parseLong(numericPart);
    } catch (NumberFormatException nfe) {
      return;
    }
    markId(pIdSpaceName, id);
  }
  //-------------------------------------
  /**
   * Tell an id generator to not use this id number again.
   */
  public synchronized void markId(String pIdSpaceName, long pId)
  {
    Long currentMark = (Long) mHighWaterMarks.get(pIdSpaceName);

    // Only the highest id per space is kept; lower or equal ids change nothing.
    if (currentMark == null || pId > currentMark.longValue())
      mHighWaterMarks.put(pIdSpaceName, new Long(pId));
  }
  //-------------------------------------
  /**
   * Communicate to the id generator the cumulative effect of all the
   * markId's that have been performed since this marker was constructed
   * or since the last commitChanges or clearChanges operation.
   */
  public synchronized void commitChanges()
    throws IdGeneratorException
  {
    Map.Entry entry;
    Iterator i = mHighWaterMarks.entrySet().iterator();
    while (i.hasNext()) {
      entry = (Map.Entry) i.next();
      String name = (String) entry.getKey();
      long mark = ((Long) entry.getValue()).longValue();
      // If setHighWaterMark throws, clearChanges is not reached and every mark stays pending.
      mIdGenerator.setHighWaterMark(name, mark);
    }
    clearChanges();
  }
  //-------------------------------------
  /**
   * Clear the effects of the markID's that have been performed
   * up to now.
   */
  public synchronized void clearChanges()
  {
    mHighWaterMarks.clear();
  }

  //-------------------------------------
  /**
   * toString
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer(300);

    b.append("++HighWaterIdMarker++");
    b.append("\nIdGenerator = " + mIdGenerator);
    b.append("\nHighWaterMarks = " + mHighWaterMarks);
    return b.toString();
  }



} // class HighWaterIdMarker
