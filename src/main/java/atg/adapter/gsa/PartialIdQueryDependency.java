package atg.adapter.gsa;

import atg.repository.PropertiesChangedEvent;
import atg.repository.query.IdQueryDependency;

/**
 * The dependency of a cached query on items of a composite id type selected by one part of
 * their id: a change to an item whose id has one of the given values in that part invalidates
 * the query.
 */
public class PartialIdQueryDependency
  extends IdQueryDependency
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/PartialIdQueryDependency.java#2 $$Change: 651448 $";

  Object[] mValues;
  GSAPropertyDescriptor mProperty;

  public PartialIdQueryDependency(GSAItemDescriptor pDescriptor, Object[] pValues, GSAPropertyDescriptor pProperty) {
    super(pDescriptor);
    mValues = pValues;
    mProperty = pProperty;
  }

  public PartialIdQueryDependency(GSAItemDescriptor pDescriptor, Object pValue, GSAPropertyDescriptor pProperty) {
    this(pDescriptor, new Object[] { pValue }, pProperty);
  }

  /** true if the changed item's id holds one of the values in the property's id parts */
  public boolean idsMatch(PropertiesChangedEvent pEvent) {
    String id = pEvent.getRepositoryId();
    if (id == null || mProperty.getIdPartIndices() == null)
      return true;
    for (int i = 0; i < mValues.length; i++) {
      if (mValues[i] != null && id.indexOf(mValues[i].toString()) >= 0)
        return true;
    }
    return false;
  }
}
