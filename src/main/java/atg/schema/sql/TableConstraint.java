/*
 * Base for constraints owned by a table: it keeps a reference to that table and writes the common
 * "constraint <name> " prefix of the constraint clause.
 */
package atg.schema.sql;

/**
 * Abstract superclass of table constraints.
 **/
public abstract class TableConstraint extends Element
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/TableConstraint.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  protected Table mTable;

  //---------------------------------------------------------------------
  public void setTable (Table pTable)
  {
    mTable = pTable;
  }

  //---------------------------------------------------------------------
  public Table getTable ()
  {
    return mTable;
  }

  //---------------------------------------------------------------------
  public void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException
  {
    pBuffer.append ( "constraint " );
    pBuffer.append ( getName() );
    // The trailing space separates the name from whatever is appended to the buffer next.
    pBuffer.append ( ' ' );
  }
}
