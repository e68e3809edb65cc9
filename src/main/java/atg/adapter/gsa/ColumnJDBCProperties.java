/*
 * Plain holder of one column's name, type code, length and primary-key flags, filled in by
 * callers; toString lists them all except mPrimaryKeyName.
 */
package atg.adapter.gsa;

class ColumnJDBCProperties
  {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/Table.java#2 $$Change: 651448 $";

  int mType;
  /**
   * Stays -1 until a length is assigned.
   */
  int mColumnLength = -1;
  boolean mIsPrimaryKey = false;
  boolean mIsPrimaryKeyKnown = false;
  String mPrimaryKeyName;
  String mName;


  @Override
  public String toString() {
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");
    strbuf.append("name=").append(mName);
    strbuf.append(", type=").append(mType);
    strbuf.append(", columnLength=").append(mColumnLength);
    strbuf.append(", isPrimaryKey=").append(mIsPrimaryKey);
    strbuf.append(", isPrimaryKeyKnown=").append(mIsPrimaryKeyKnown);
    strbuf.append(")");
    return strbuf.toString();
  }

  }
