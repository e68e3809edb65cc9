package atg.common.access;

import java.util.ArrayList;
import java.util.List;

/**
 * A database table of the access layer: a name (with an optional owner,
 * or schema) and its columns in order.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/AccessTable.java $
 */
public class AccessTable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/AccessTable.java $";

  /** the owner (schema), or null */
  protected String mOwner;

  /** the table name */
  protected String mName;

  /** the columns in order */
  protected List mColumns = new ArrayList();

  //-------------------------------------
  public AccessTable(String pName) {
    this(null, pName);
  }

  //-------------------------------------
  public AccessTable(String pOwner, String pName) {
    mOwner = pOwner;
    mName = pName;
  }

  //-------------------------------------
  /** Adds the column at the end, making it a column of this table. */
  public void addColumn(AccessColumn pColumn) {
    pColumn.mTable = this;
    pColumn.mIndex = mColumns.size();
    mColumns.add(pColumn);
  }

  //-------------------------------------
  /** Returns the name qualified with the owner: "owner.name". */
  public String fullName() {
    return mOwner == null ? mName : mOwner + "." + mName;
  }

  //-------------------------------------
  /** Returns the number of columns. */
  public int size() {
    return mColumns.size();
  }
}
