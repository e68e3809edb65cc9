/*
 * Holds one column's definition, with mNext chaining nodes into a singly linked list. The SQL type
 * string is derived from the owning TableColumns' database table info, the type code and the
 * length. It is built at construction and rebuilt whenever the type or length is changed through
 * setDataType.
 */
package atg.adapter.gsa;

class ColumnDefinitionNode 
  {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/Table.java#2 $$Change: 651448 $";

  String mColumnName;
  String mDataTypeString;
  boolean mIsRequired;
  boolean mIsUnique;
  ColumnDefinitionNode mNext;
  boolean mIsBoolean;
  private int mLength;
  private TableColumns mTableColumns;
  String mReferenced;

  /** Creates a new instance of ColumnDefinitionNode */
  ColumnDefinitionNode(String pColumnName, int pDataType, boolean pIsRequired, boolean pIsUnique,
                       TableColumns pTableColumns, int pLength, String pReferenced)
  {
    mColumnName = pColumnName;
    mIsRequired = pIsRequired;
    mIsUnique = pIsUnique;
    mLength = pLength;
    // Length and owner must be assigned before setDataType, which reads both; mTableColumns must
    // not be null.
    mTableColumns = pTableColumns;
    // data type code 5 marks a boolean column
    mIsBoolean = pDataType == 5;
    setDataType(pDataType);
    mReferenced = pReferenced;
    mNext = null;
  }

  ColumnDefinitionNode(String pColumnName, int pDataType, boolean pIsRequired, boolean pIsUnique,
                       TableColumns pTableColumns, int pLength)
  {
    this(pColumnName, pDataType, pIsRequired, pIsUnique, pTableColumns, pLength, null);
  }

  void setDataType(int pDataType)
  {
    mDataTypeString = GSAPropertyDescriptor.getTypeSQL(
        mTableColumns.getDatabaseTableInfo(), pDataType, mLength);
  }

  /**
   * Stores the length first so the rebuilt SQL type string uses it.
   */
  void setDataType(int pDataType, int pLength)
  {
    mLength = pLength;
    setDataType(pDataType);
  }
}
