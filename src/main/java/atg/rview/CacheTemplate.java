package atg.rview;

import java.sql.SQLException;

/**
 * What a cache holds: its name, the properties its keys are made of (the last
 * <code>secondaryKeyCount</code> of them are secondary), the tables whose changes invalidate it,
 * and the size calculation of its values.
 */
class CacheTemplate
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheTemplate.java#2 $$Change: 651448 $";

  String mName;
  String[] mKeyProperties;
  int mSecondaryKeyCount;
  String[] mDependentTables;
  SizeCalculator[] mSizeCalculators;

  public CacheTemplate(String pName, String[] pKeyProperties, int pSecondaryKeyCount,
                       String[] pDependentTables, SizeCalculator[] pSizeCalculators) {
    mName = pName;
    mKeyProperties = (pKeyProperties == null) ? new String[0] : pKeyProperties;
    mSecondaryKeyCount = pSecondaryKeyCount;
    mDependentTables = (pDependentTables == null) ? new String[0] : pDependentTables;
    mSizeCalculators = pSizeCalculators;
  }

  public String getName() { return mName; }
  public String[] getKeyProperties() { return mKeyProperties; }
  public int getSecondaryKeyCount() { return mSecondaryKeyCount; }
  public String[] getDependentTables() { return mDependentTables; }

  /** whether a change to the table invalidates the cache */
  public boolean dependsOn(String pTableName) {
    for (int i = 0; i < mDependentTables.length; i++)
      if (mDependentTables[i].equalsIgnoreCase(pTableName))
        return true;
    return false;
  }

  /**
   * The size of an entry: its key values, and its value, which is a bean or an array of beans
   * measured by the size calculators of their properties.
   */
  public int calculateEntrySize(CacheKey pKey, Object pValue) throws SQLException {
    int size = ObjectSize.OBJECT_OVERHEAD;
    Object[] key = pKey.getKey();
    for (int i = 0; i < key.length; i++)
      size += (key[i] == null) ? ObjectSize.REFERENCE_SIZE : new ObjectSize(key[i].getClass()).calculateObjectSize(key[i]);
    if (pValue instanceof Object[]) {
      Object[] rows = (Object[])pValue;
      size += ObjectSize.OBJECT_OVERHEAD + rows.length * ObjectSize.REFERENCE_SIZE;
      for (int i = 0; i < rows.length; i++)
        size += rowSize(rows[i]);
    }
    else {
      size += rowSize(pValue);
    }
    return size;
  }

  int rowSize(Object pRow) throws SQLException {
    if (pRow == null)
      return 0;
    if (mSizeCalculators == null)
      return new ObjectSize(pRow.getClass()).calculateObjectSize(pRow) - ObjectSize.REFERENCE_SIZE;
    int size = ObjectSize.OBJECT_OVERHEAD;
    for (int i = 0; i < mSizeCalculators.length; i++)
      size += mSizeCalculators[i].calculateSize(pRow);
    return size;
  }

  public String toString() { return "CacheTemplate(" + mName + ")"; }
}
