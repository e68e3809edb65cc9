/*
 * Exception for schema generation errors, carrying an error code and optional references to the
 * schema, table and column involved. The constructors set only the message and cause. The code and
 * the three element references start as null and are filled in through the setters; Util.exception
 * does this for the error code.
 */
package atg.schema.sql;

import atg.core.exception.ContainerException;

public class SchemaException extends ContainerException
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/SchemaException.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // properties
  private Schema mSchema;
  private Table mTable;
  private Column mColumn;
  /**
   * Package-private, so classes in this package can read or set the code directly as well as
   * through the accessors.
   */
  String mErrorCode;

  //=====================================
  public SchemaException ()
  {
  }

  //=====================================
  public SchemaException (String pMessage)
  {
    super (pMessage);
  }

  //---------------------------------------------------------------------
  public SchemaException (Throwable pException)
  {
    super (pException);
  }

  //---------------------------------------------------------------------
  public SchemaException (String pMessage, Throwable pException)
  {
    super (pMessage, pException);
  }

  //---------------------------------------------------------------------
  public void setSchema (Schema pSchema)
  {
    mSchema = pSchema;
  }

  //---------------------------------------------------------------------
  public Schema getSchema ()
  {
    return mSchema;
  }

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
  public void setColumn (Column pColumn)
  {
    mColumn = pColumn;
  }

  //---------------------------------------------------------------------
  public Column getColumn ()
  {
    return mColumn;
  }

  //---------------------------------------------------------------------
  public void setErrorCode (String pErrorCode)
  {
    // Util.exception stores here the same string it used as the message pattern.
    mErrorCode = pErrorCode;
  }

  //---------------------------------------------------------------------
  public String getErrorCode ()
  {
    return mErrorCode;
  }
}
