/*
 * Models a primary key as an ordered set of columns and writes its primary key clause into a DDL
 * buffer, after an optional constraint-name prefix.
 */
package atg.schema.sql;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A primary key constraint over one or more columns of a table.
 */
public class PrimaryKey extends TableConstraint
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/PrimaryKey.java#2 $$Change: 651448 $";

  private LinkedHashSet mColumns = new LinkedHashSet ();

  public LinkedHashSet getColumns ()
  {
    return mColumns;
  }

  /** Appends "[constraint name ]primary key (col, ...)" */
  public void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException
  {
    // An empty key is refused before anything is appended; the error names the key, or its table
    // when one is set.
    if (mColumns.isEmpty ())
      throw Util.exception (RC.ERR_NO_PK_COLS, (mTable == null) ? getName () : mTable.getName ());
    // An unnamed key skips the superclass step and starts straight with primary key.
    if (getName () != null)
      super.generate (pDialect, pScriptForm, pBuffer);
    pBuffer.append ("primary key (");
    for (Iterator i = mColumns.iterator (); i.hasNext ();) {
      pBuffer.append (((Column) i.next ()).getName ());
      // Separators go only between names: columns A and B give primary key (A, B).
      if (i.hasNext ())
        pBuffer.append (", ");
    }
    pBuffer.append (')');
  }

  public String getFullyQualifiedName ()
  {
    return ((mTable == null) ? "" : mTable.getFullyQualifiedName ()) + '.' + getName ();
  }
}
