package atg.rview;

import java.util.Vector;

/**
 * This is the rowmap table template.  See the
 * <a href="package-summary.html#templates">package description</a>.
 **/
class RowmapTables {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RowmapTables.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /** 
   * The number of tables that this object manages information about.
   **/
  public int getTableCount() { return mTables.size(); }
  /**
   * Tables keep the order in which they were added, and the same entry may be added more than
   * once.
   */
  Vector mTables = new Vector();

  //---------------------------------------
  /**
   * Get's the information about a table.
   * @param pIndex The index of the table. Should be >= 0 and
   * < getTableCount().
   * @return A RowmapTableEntry.
   **/
  public RowmapTableEntry getTable(int pIndex) { 
    // An index outside 0..getTableCount()-1 throws ArrayIndexOutOfBoundsException.
    return (RowmapTableEntry) mTables.elementAt(pIndex);
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public RowmapTables() {
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  public void addTable(RowmapTableEntry pTable) {
    mTables.addElement(pTable);
  }
}
