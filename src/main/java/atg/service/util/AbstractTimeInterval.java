/*
 * Base for named time intervals: each instance registers itself in the caller's map under its name
 * and its name plus "s", so lookups accept singular or plural.
 */
package atg.service.util;

import java.util.Map;

abstract class AbstractTimeInterval
  implements TimeInterval
{
  private final String mName;

  public AbstractTimeInterval(Map<String, TimeInterval> pIntervals, String pName)
  {
    this.mName = pName;
    for (String name : getNameVariants()) {
      pIntervals.put(name, this);
    }
  }

  public String getName()
  {
    return this.mName;
  }

  public String[] getNameVariants()
  {
    return new String[] { getName(), getName() + "s" };
  }
}
