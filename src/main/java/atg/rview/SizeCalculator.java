/*
 * Computes a size for a value pulled out of a source object: subclasses implement
 * getValueFromSource, and calculateSize hands its result to calculateObjectSize from the
 * superclass, with the object type passed up through the constructor.
 */
package atg.rview;

import java.sql.SQLException;

abstract class SizeCalculator extends ObjectSize {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SizeCalculator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SizeCalculator(Class pObjectType) {
    super(pObjectType);
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  public int calculateSize(Object pSource) throws SQLException {
    // A null source counts as size 0 and never reaches getValueFromSource.
    if (pSource==null) return 0;
    Object val=getValueFromSource(pSource);
    return calculateObjectSize(val);
  }
  public abstract Object getValueFromSource(Object pSource) throws SQLException;
}
