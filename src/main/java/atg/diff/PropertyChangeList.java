package atg.diff;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

import java.util.List;

/**
 * The difference of two beans, property by property: a MapChangeList
 * whose keys are property names and whose changes read and write the
 * properties through {@link DynamicBeans}.
 *
 * @see PropertyChangeFinder
 * @version $Id: //product/DAS/Java/atg/diff/PropertyChangeList.java $
 */
public class PropertyChangeList extends MapChangeList
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/PropertyChangeList.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  /**
   * @param pChanges the PropertyChanges, one per changed property
   */
  public PropertyChangeList(List pChanges) {
    super(pChanges);
  }

  //-------------------------------------
  public MapChange getMapChange(Object pKey) {
    if (getKeys().contains(pKey)) return super.getMapChange(pKey);
    return new PropertyChange(Changes.EMPTY_CHANGE, (String) pKey);
  }

  //-------------------------------------
  public MergedChange mergeWith(Change pBeta) {
    MergedChange merged = super.mergeWith(pBeta);
    if (pBeta instanceof MapChangeList && merged instanceof MapChangeList)
      return new PropertyChangeList(((MapChangeList) merged).getChanges());
    return merged;
  }

  //-------------------------------------
  public String toString() {
    return "[PropertyChangeList: " + getChanges() + ']';
  }

  //-------------------------------------
  /**
   * The change of one property of a bean: the property's value is read,
   * changed and written back.
   */
  public static class PropertyChange extends MapEntryChange {
    static final long serialVersionUID = 1L;

    public PropertyChange(Change pValueChange, String pPropertyName) {
      super(pValueChange, pPropertyName);
    }

    Object get(Object pBean) {
      try {
        return DynamicBeans.getPropertyValue(pBean, (String) getKey());
      }
      catch (PropertyNotFoundException exc) {
        throw new IllegalArgumentException(exc.toString());
      }
    }

    void set(Object pBean, Object pValue) {
      try {
        DynamicBeans.setPropertyValue(pBean, (String) getKey(), pValue);
      }
      catch (PropertyNotFoundException exc) {
        throw new IllegalArgumentException(exc.toString());
      }
    }

    public void applyChange(Object pValue, Change pChange) {
      set(pValue, pChange.apply(get(pValue)));
    }

    public void applyChange(Object pValue, MergedChange pChange, MergeMode pMergeMode) {
      set(pValue, pChange.apply(get(pValue), pMergeMode));
    }

    public MergedChange mergeWith(Change pBeta) {
      if (pBeta instanceof MapEntryChange)
        return new PropertyChange(getValueChange().mergeWith(((MapEntryChange) pBeta).getValueChange()),
                                  (String) getKey());
      return super.mergeWith(pBeta);
    }

    public String toString() {
      return "[PropertyChange: property=" + getKey() + ", change=" + getValueChange() + ']';
    }
  }
}
