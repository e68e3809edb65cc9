/*
 * Describes one database column (name, type code from AccessConstants, size, scale and constraint
 * flags) and renders it as SQL text for a given SQLDialect. Callers build a column with a
 * constructor and chain unique(), notNull() and references() to set constraints.
 * columnSpecification then assembles the whole column clause of a create statement, calling
 * columnDescription for the type text. fullName and the REFERENCES clause read the owning
 * AccessTable through mTable, so they need the column, or the referenced column, attached to a
 * table first; columns flagged special report only their bare name.
 */
package atg.common.access;

/**
 * Descibes a column of a table in a database used by an application.  This is
 * the basic class used to describe the database.
 */

public class
AccessColumn
  implements AccessConstants, Cloneable
{
  //---------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessColumn.java#2 $$Change: 651448 $";

  //-------------------------------------  the mTable this object is IN for
  protected AccessTable mTable         = null;

  //--------------------------------------------------------  column type
  protected int         mType          = kUndefinedType;

  /**
   * Size is the length for char and varchar types or the precision for decimal; scale is the count
   * of digits after the point and is used only for decimal, where a size of zero makes
   * columnDescription omit the parentheses entirely.
   */
  protected int         mSize          = 0;
  protected int         mScale         = 0;

  //------------------------------------------------  this column's name
  protected String      mName          = null;

  //--------------------------  this column's place in the mTable it's in
  protected int         mIndex         = 0;

  //-----------------  some column can only have unique values in them
  protected boolean     mUnique        = false;

  //--------------------------------------  whether null values are allowed
  protected boolean     mNullable      = true;

  //-----------------------------  this column is the primary key for row
  protected boolean     mIsPrimaryKey  = false;

  //---------------------  if any reference to some column in some mTable
  protected AccessColumn     mForeignKey    = null;

  //--------------------------------------  not a regular mTable mColumn
  protected boolean     mSpecial       = false;

  //-----------------------------------------
  public
  AccessColumn (String iName, int iType)
  {
    mName = iName;
    mType = iType;
  }

  //-----------------------------------------
  public
  AccessColumn (String iName, int iType, int iSize)
  {
    mName = iName;
    mType = iType;
    mSize = iSize;
  }

  //-----------------------------------------
  public
  AccessColumn (String iName, int iType, int iSize, int iScale)
  {
    mName  = iName;
    mType  = iType;
    mSize  = iSize;
    mScale = iScale;
  }

  //-----------------------------------------
  public
  AccessColumn (AccessColumn iColumn)
  {
    // Copies every attribute except mTable and mIndex, which keep their defaults, so the copy
    // belongs to no table until one is set; the foreign key column object is shared with the
    // source, not duplicated.
    mName       = iColumn.mName;
    mType       = iColumn.mType;
    mSize       = iColumn.mSize;
    mUnique     = iColumn.mUnique;
    mNullable   = iColumn.mNullable;
    mIsPrimaryKey = iColumn.mIsPrimaryKey;
    mForeignKey = iColumn.mForeignKey;
    mSpecial    = iColumn.mSpecial;
    mScale      = iColumn.mScale;
  }

  //------------------------------------------------
  public final AccessColumn
  unique ()
  {
    // Returns this so constraints can be chained, e.g. new AccessColumn("id",
    // kIntType).unique().notNull().
    mUnique = true;
    return this;
  }

  //------------------------------------------------
  public final AccessColumn
  notNull ()
  {
    mNullable = false;
    return this;
  }

  //------------------------------------------------
  public final AccessColumn
  references (AccessColumn iColumn)
  {
    // Keeps the given column object itself; its mTable and mName are read only later, when
    // columnSpecification writes the REFERENCES clause.
    mForeignKey = iColumn;
    return this;
  }

  //----------------------------------------------------
  public String
  fullName ()
  {
    // Special columns are never qualified; otherwise the table's fullName() is prefixed with a
    // dot, so a table named X and column c give "X.c", and mTable must be set for that branch.
    if (mSpecial)
      return mName;
    else
      return mTable.fullName() + '.' + mName;
  }

  //----------------------------------------------
  public String
  getName ()
  {
    return mName;
  }

  //----------------------------------
  public int
  index ()
  {
    return mIndex;
  }

  //----------------------------------
  public int
  size ()
  {
    return mSize;
  }

  //----------------------------------
  public final boolean
  isPrimaryKey ()
  {
    return mIsPrimaryKey;
  }

  //-----------------------------------------
  public final AccessColumn
  getReference ()
  {
    return mForeignKey;
  }

  //-----------------------------------------------------------
  public String
  columnDescription (SQLDialect iDialect)
    throws AccessException
  {
    switch (mType) {
    case kCharType:
      // Char and varchar append the size in parentheses, e.g. varchar with size 32 gives the
      // dialect's varchar name followed by (32).
      return iDialect.mChar + "(" + mSize + ")";

    case kIntType:
      return iDialect.mInteger;

    case kVarcharType:
      return iDialect.mVarchar + "(" + mSize + ")";

    case kTimestampType:
      return iDialect.mDate;

    case kRealType:

      return iDialect.mReal;

    case kDecimalType:
      // Size 0 means no precision was given, so the bare decimal name is used; size 10 with scale
      // 2 gives the decimal name followed by (10,2).
      if (mSize == 0)
        return iDialect.mDecimal;
      return iDialect.mDecimal + "(" + mSize + "," + mScale + ")";

    case kTextType:
      return iDialect.mLongVarchar;

    case kImageType:
      return iDialect.mLongBinary;

    default:
      // Reached for kUndefinedType and for any code other than the eight handled types.
      throw new AccessException ("Invalid column type information: " + mName);
    }
  }

  //-----------------------------------------------------------
  public String
  columnSpecification (SQLDialect iDialect)
    throws AccessException
  {
    StringBuffer spec = new StringBuffer();

    // for informix, the pk comes last and NULL is not written
    boolean isInformix = iDialect instanceof SQLInformixDialect;

    // column name
    spec.append (mName);
    // The name and the type text are separated by four spaces.
    spec.append ("    ");

    // column type
    spec.append (columnDescription (iDialect));

    // options
    if (mUnique)
      spec.append (" UNIQUE");

    // Placement of PRIMARY KEY depends on the dialect: for non-Informix it follows UNIQUE, for
    // Informix it follows the nullability clause; e.g. a non-Informix primary key column id of int
    // type marked notNull gives "id    " plus the dialect's integer name plus " PRIMARY KEY NOT
    // NULL".
    if (mIsPrimaryKey && ! isInformix)
      spec.append (" PRIMARY KEY");

    if (mNullable) {
      // Nullable columns get no keyword at all under Informix.
      if (! isInformix)
        spec.append (" NULL");
    } else {
        spec.append (" NOT NULL");
    }

    if (mIsPrimaryKey && isInformix)
      spec.append (" PRIMARY KEY");

    // The referenced column must belong to a table, because its mTable.fullName() is read here to
    // name the target table.
    if (mForeignKey != null) {
      spec.append (" REFERENCES ");
      spec.append (mForeignKey.mTable.fullName());
      spec.append ('(');
      spec.append (mForeignKey.mName);
      spec.append (')');
    }

    return spec.toString();
  }
}
